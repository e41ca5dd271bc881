/*
 * One log line per call over android.util.Log, under the SDK's tag; the short names (e, d, i, w)
 * are the same levels as the long ones.
 */
package common.lib.core.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "MsSDK";

    public static void error(String msg) { Log.e(TAG, msg); }

    public static void warn(String msg) { Log.w(TAG, msg); }

    public static void info(String msg) { Log.i(TAG, msg); }

    public static void debug(String msg) { Log.d(TAG, msg); }

    public static void log(String msg) { Log.v(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }

    public static void d(String msg) { Log.d(TAG, msg); }

    public static void i(String msg) { Log.i(TAG, msg); }

    public static void w(String msg, Throwable t) { Log.w(TAG, msg, t); }
}
