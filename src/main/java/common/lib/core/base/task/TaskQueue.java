/*
 * Runs tasks on the main looper through one shared Handler, at once or after a delay, and can take
 * a pending task back. isClassPresent tells whether a class can be loaded, for checks of which
 * SDKs are bundled.
 */
package common.lib.core.base.task;

import android.os.Handler;
import android.os.Looper;

public class TaskQueue {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }

    public static void postOnQueue(Runnable task) {
        post(task);
    }

    public static void remove(Runnable task) {
        if (task != null) {
            HANDLER.removeCallbacks(task);
        }
    }

    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, TaskQueue.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
