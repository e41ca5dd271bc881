/*
 * The analytics SDK's public entry. init binds Prefs and AppState to the app, starts the network
 * watch, sends the events logged before it, then asks for the user id and loads the install
 * referrer config; when the user id arrives, the install report goes out in the same run if the
 * referrer is enabled. Each log call uploads one event to the analytics server, with the user,
 * product and customer ids. The privacy denial is kept in Prefs, so it holds on later starts; one
 * made before init waits in a static flag until init stores it.
 */
package com.aly.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.aly.analysis.sdk.api.ALYSDKConstant;
import com.aly.analysis.utils.DeviceUtils;
import com.aly.analysis.utils.StorageUtils.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.install.InstallReferrer;
import app.network.EventDispatcher;
import app.userdata.RemoteTask;
import app.userdata.UserDataManager;

public class ALYAnalysis {
    private static final String EVENT_URL = "https://log.analytics.example/event";

    private static volatile String sCustomerId;
    // A privacy denial made before Prefs could store it.
    private static volatile boolean sPrivacyDisabled;
    // Events logged before init, as {name, value} pairs.
    private static final List<String[]> sPending = new ArrayList<>();

    public static void init(Context context, String productId, String customerId) {
        Context app = context.getApplicationContext();
        Prefs.init(app);
        if (sPrivacyDisabled) {
            Prefs.putString(AppKeys.PREF_PRIVACY_DISABLED, "1");
            sPrivacyDisabled = false;
        }
        sCustomerId = customerId;
        AppState.getInstance().init(app, productId);
        app.registerReceiver(EventDispatcher.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Sent just before UserDataManager stores the id, so the id is taken from the extra.
                AppState.getInstance().setUserId(intent.getStringExtra(AppKeys.EXTRA_USER_ID));
                if (InstallReferrer.isReferrerEnabled()) {
                    InstallReferrer.sendInstall();
                }
            }
        }, new IntentFilter(AppKeys.ACTION_USER_ID));
        List<String[]> pending;
        synchronized (sPending) {
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (String[] event : pending) {
            upload(event[0], event[1]);
        }
        new UserDataManager().requestUserId();
        InstallReferrer.loadRemoteConfig();
    }

    public static void log(String event) {
        send(event, "");
    }

    public static void log(String event, String value) {
        send(event, value);
    }

    public static void log(String event, Map<String, String> params) {
        send(event, params == null ? "" : new JSONObject(params).toString());
    }

    public static void log(String event, List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Map<String, String> params : list) {
                array.put(new JSONObject(params));
            }
        }
        send(event, array.toString());
    }

    private static void send(String event, String value) {
        synchronized (sPending) {
            if (AppState.getInstance().getContext() == null) {
                sPending.add(new String[]{event, value});
                return;
            }
        }
        upload(event, value);
    }

    private static void upload(String event, String value) {
        RemoteTask task = new RemoteTask() {
            @Override
            public String getUrl() {
                return EVENT_URL;
            }
        };
        task.addParam(AppKeys.EVENT, event);
        task.addParam(AppKeys.VALUE, value);
        task.addParam(AppKeys.USER_ID, getUserId());
        task.addParam(AppKeys.PRODUCT_ID, getProductId());
        task.addParam(AppKeys.CUSTOMER_ID, sCustomerId);
        task.addParam(AppKeys.TIME, String.valueOf(System.currentTimeMillis()));
        task.execute();
    }

    public static String getAid(Context context) {
        return DeviceUtils.getAndroidId();
    }

    public static String getDid(Context context) {
        if (!Prefs.isInitialized()) {
            Prefs.init(context);
        }
        return DeviceUtils.getFid(context);
    }

    public static String getOpenId(Context context) {
        if (!Prefs.isInitialized()) {
            Prefs.init(context);
        }
        return DeviceUtils.getIbidV7(context);
    }

    public static String getUserId() {
        return AppState.getInstance().getConfig().userId;
    }

    public static String getProductId() {
        return AppState.getInstance().getConfig().productId;
    }

    public static String getCustomerId() {
        return sCustomerId;
    }

    public static void setCustomerId(String customerId) {
        sCustomerId = customerId;
    }

    public static void enalbeDebugMode(boolean enable) {
        ALYSDKConstant.sDebugLog = enable;
        ALYSDKConstant.sConversionLog = enable;
        ALYSDKConstant.sLogEnabled = enable;
    }

    public static void disableAccessPrivacyInformation() {
        if (Prefs.isInitialized()) {
            Prefs.putString(AppKeys.PREF_PRIVACY_DISABLED, "1");
        } else {
            sPrivacyDisabled = true;
        }
    }

    public static boolean isAccessPrivacyInformationDisabled() {
        return sPrivacyDisabled || "1".equals(Prefs.getString(AppKeys.PREF_PRIVACY_DISABLED));
    }
}
