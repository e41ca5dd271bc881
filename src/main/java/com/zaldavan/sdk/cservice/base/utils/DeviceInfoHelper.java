/*
 * Device facts for the customer-service SDK: the status bar height StatusBarView takes, and the id
 * under which this device's questions are kept on the server (made once, kept in preferences).
 */
package com.zaldavan.sdk.cservice.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceInfoHelper {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cservice_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
