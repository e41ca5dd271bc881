/*
 * The SDK's log lines, one tag for all of them.
 */
package com.aly.analysis.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ALYAnalysis";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
