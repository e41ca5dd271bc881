/*
 * Runs tasks on the UI thread through the task queue's main-looper Handler, at once or after a
 * delay, or after a delay on one shared background thread; isUiThread tells whether the caller
 * runs on the main looper.
 */
package base.framework.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import common.lib.core.base.task.TaskQueue;

public class ThreadUtils {
    private static Handler sBackground;

    public static void postToUi(Runnable task) {
        TaskQueue.post(task);
    }

    public static void postToUiDelayed(Runnable task, long delayMillis) {
        TaskQueue.postDelayed(task, delayMillis);
    }

    public static void postToBackgroundDelayed(Runnable task, long delayMillis) {
        background().postDelayed(task, delayMillis);
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static synchronized Handler background() {
        if (sBackground == null) {
            HandlerThread thread = new HandlerThread("ThreadUtils");
            thread.start();
            sBackground = new Handler(thread.getLooper());
        }
        return sBackground;
    }
}
