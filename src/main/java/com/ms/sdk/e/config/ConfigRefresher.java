/*
 * Holds the ad config read from the assets file (AdConstants.CONFIG_FILE): the SDK keys of the
 * networks, SdkSettings' values and one AdConfig per placement key (ad type, underscore, suffix
 * or placement), each with its network entries. Assets do not change while the app runs, so the
 * file is read once; later refreshes keep the same configs and with them the same requests. It
 * also notes shows and the current ad token, and registers listeners for network changes.
 */
package com.ms.sdk.e.config;

import android.content.Context;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.e.settings.SdkSettings;
import com.ms.sdk.strings.AdConstants;

import app.network.EventDispatcher;
import common.lib.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

public class ConfigRefresher {
    private static final ConfigRefresher INSTANCE = new ConfigRefresher();

    private final HashMap<String, AdConfig> mConfigs = new HashMap<>();
    private final HashMap<String, String> mNetworkKeys = new HashMap<>();
    private int mShowCount;
    private String mAdToken;

    public static ConfigRefresher getInstance() {
        return INSTANCE;
    }

    private ConfigRefresher() {
    }

    public synchronized void refresh() {
        Context context = MsSDK.getContext();
        if (!mConfigs.isEmpty() || context == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(AdConstants.CONFIG_FILE)) {
            JSONObject root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject settings = root.getJSONObject("settings");
            JSONArray timeouts = settings.getJSONArray("timeouts");
            long[] values = new long[timeouts.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = timeouts.getLong(i);
            }
            SdkSettings.getInstance().setTimeouts(values);
            SdkSettings.getInstance().setRetryCount(settings.getInt("retryCount"));
            SdkSettings.getInstance().setExpireTime(settings.getLong("expireTime"));
            SdkSettings.getInstance().setChannel(settings.getString("channel"));

            JSONObject networks = root.getJSONObject("networks");
            for (Iterator<String> it = networks.keys(); it.hasNext(); ) {
                String name = it.next();
                mNetworkKeys.put(name, networks.getString(name));
            }
            JSONObject placements = root.getJSONObject("placements");
            for (Iterator<String> it = placements.keys(); it.hasNext(); ) {
                String key = it.next();
                AdConfig config = new AdConfig(MsAdType.valueOf(key.substring(0, key.indexOf('_'))));
                JSONArray entries = placements.getJSONArray(key);
                ArrayList<MsAffInfo> affInfos = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    MsAffInfo affInfo = new MsAffInfo();
                    affInfo.mAffName = entry.getString("name");
                    affInfo.mAffKey = entry.getString("key");
                    affInfo.mAffJson = entry.toString();
                    affInfos.add(affInfo);
                }
                config.setAffInfos(affInfos);
                mConfigs.put(key, config);
            }
        } catch (IOException | JSONException e) {
            Logger.error("ad config not read: " + e);
        }
    }

    public void startRefresh() {
        refresh();
    }

    public synchronized AdConfig getConfig(String key) {
        return mConfigs.get(key);
    }

    public synchronized Collection<AdConfig> getConfigs() {
        return new ArrayList<>(mConfigs.values());
    }

    /**
     * The network's init entry: its name and the SDK key from the config (null when not
     * configured).
     */
    public synchronized MsAffInfo getNetwork(String name) {
        MsAffInfo network = new MsAffInfo();
        network.mAffName = name;
        network.mAffKey = mNetworkKeys.get(name);
        return network;
    }

    public synchronized void recordShow() {
        mShowCount++;
    }

    public synchronized void setAdToken(String token) {
        mAdToken = token;
    }

    public void addNetworkListener(NetworkChangeListener listener) {
        EventDispatcher.getInstance().register(listener);
    }

    public void removeNetworkListener(NetworkChangeListener listener) {
        EventDispatcher.getInstance().unregister(listener);
    }
}
