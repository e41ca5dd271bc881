/*
 * Stand-in for AppLovin's SDK entry point (MAX mediation), an ad service that can't be had here.
 * One instance per process; initializeSdk answers its listener on the main looper, and from then
 * on the ads of the stand-in fill.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** The SDK version the adapters were written for (MaxInitManager's adapter version). */
    public static final String VERSION = "11.11.3";

    private static AppLovinSdk instance;
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** The stand-in mediates for nobody else: the provider name changes nothing. */
    public void setMediationProvider(String provider) {
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }
}
