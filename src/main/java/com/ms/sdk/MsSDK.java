/*
 * The ad SDK's start. init keeps the application context, reads the ad config and initializes
 * MAX with the config's network entry; once MAX is ready, every placement's request loads its
 * ads.
 */
package com.ms.sdk;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.adapter.networkInit.AdsInitCallback;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.core.request.AdRequestFactory;
import com.ms.sdk.e.config.AdConfig;
import com.ms.sdk.e.config.ConfigRefresher;

import common.lib.core.util.Logger;

public class MsSDK {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
        ConfigRefresher.getInstance().refresh();
        MaxInitManager manager = MaxInitManager.getInstance();
        manager.initAds(manager.getAffName(), activity,
                ConfigRefresher.getInstance().getNetwork(manager.getAffName()), new AdsInitCallback() {
                    @Override
                    public void onInitSuccess(String name) {
                        Logger.info(name + " ready, loading placements");
                        for (AdConfig config : ConfigRefresher.getInstance().getConfigs()) {
                            AdRequestFactory.create(config).load(sContext);
                        }
                    }

                    @Override
                    public void onInitFail(String name, String message) {
                        Logger.error(name + " init failed: " + message);
                    }
                });
    }
}
