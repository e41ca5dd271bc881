/*
 * Device facts for the analytics requests. The ids (fid, the UUID v7, the Google data and
 * ANDROID_ID) are empty once access to privacy information is disabled; fid and the UUID v7 are
 * made once and kept in Prefs.
 */
package com.aly.analysis.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.aly.analysis.utils.StorageUtils.Prefs;
import com.aly.sdk.ALYAnalysis;

import java.security.SecureRandom;
import java.util.UUID;

import app.constants.AppKeys;
import app.core.AppState;

public class DeviceUtils {
    /**
     * synchronized on the class together with getIbidV7, so two threads cannot each create and
     * store a different id.
     */
    public static synchronized String getFid(Context context) {
        if (ALYAnalysis.isAccessPrivacyInformationDisabled()) {
            return "";
        }
        String fid = Prefs.getString(AppKeys.FID);
        // Before Prefs.init, getString gives null and putString is dropped, so each call then
        // makes a new UUID that is never kept.
        if (TextUtils.isEmpty(fid)) {
            fid = UUID.randomUUID().toString();
            Prefs.putString(AppKeys.FID, fid);
        }
        return fid;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getScreenHeight() {
        return String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    // The package that installed the app, empty when unknown.
    public static String getOrigin() {
        Context context = AppState.getInstance().getContext();
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    // A time-ordered UUID (version 7): 48 bits of milliseconds, then random bits.
    public static synchronized String getIbidV7(Context context) {
        if (ALYAnalysis.isAccessPrivacyInformationDisabled()) {
            return "";
        }
        String id = Prefs.getString(AppKeys.PREF_IBID_V7);
        if (TextUtils.isEmpty(id)) {
            SecureRandom random = new SecureRandom();
            // The milliseconds fill the top 48 bits, 0x7000 sets version 7 and 12 random bits
            // follow: millis 0x18F0A1B2C3D with random 0xABC gives the leading
            // "018f0a1b-2c3d-7abc".
            long msb = (System.currentTimeMillis() << 16) | 0x7000L | (random.nextInt() & 0x0fffL);
            // The mask clears the top two bits and the OR sets the highest one, giving the variant
            // bits 10.
            long lsb = (random.nextLong() & 0x3fffffffffffffffL) | 0x8000000000000000L;
            id = new UUID(msb, lsb).toString();
            Prefs.putString(AppKeys.PREF_IBID_V7, id);
        }
        return id;
    }

    public static String getGoogleData(Context context) {
        if (ALYAnalysis.isAccessPrivacyInformationDisabled()) {
            return "";
        }
        String gpsAdid = Prefs.getString(AppKeys.GPS_ADID);
        // A null or empty stored id falls back to ANDROID_ID, which is itself "" without a
        // context.
        return TextUtils.isEmpty(gpsAdid) ? getAndroidId() : gpsAdid;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getAndroidId() {
        Context context = AppState.getInstance().getContext();
        // The context is null until AppState.init has run.
        if (context == null || ALYAnalysis.isAccessPrivacyInformationDisabled()) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
