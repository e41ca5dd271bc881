/*
 * The SDK's persistent storage. Prefs is one SharedPreferences file, bound to the context given to
 * init; before init, reads give null or 0 and writes are dropped.
 */
package com.aly.analysis.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtils {
    public static class Prefs {
        private static final String FILE_NAME = "aly_analysis";
        private static volatile SharedPreferences sPrefs;

        public static void init(Context context) {
            sPrefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        public static boolean isInitialized() {
            return sPrefs != null;
        }

        public static String getString(String key) {
            return sPrefs == null ? null : sPrefs.getString(key, null);
        }

        public static void putString(String key, String value) {
            if (sPrefs != null) {
                sPrefs.edit().putString(key, value).apply();
            }
        }

        public static int getInt(String key) {
            return sPrefs == null ? 0 : sPrefs.getInt(key, 0);
        }

        public static void putInt(String key, int value) {
            if (sPrefs != null) {
                sPrefs.edit().putInt(key, value).apply();
            }
        }
    }
}
