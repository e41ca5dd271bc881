/*
 * Reaches Unity's player by reflection, so the bridge has no compile-time tie to the engine.
 */
package com.jallenor.framework.unity;

import android.app.Activity;
import android.util.Log;

/**
 * Both methods look up the player class by name on every call. They log any failure and swallow
 * it, so callers get null or no send rather than an exception.
 */
public class UnityReflection {
    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

    public static Activity GetUnityActivity() {
        try {
            // currentActivity is a static field, hence get(null).
            return (Activity) Class.forName(UNITY_PLAYER).getField("currentActivity").get(null);
        } catch (Exception e) {
            Log.e(SGCross.TAG, "no Unity activity", e);
            return null;
        }
    }

    public static void SendMessage(String object, String method, String message) {
        try {
            // This is a static method taking the object name, method name and message.
            Class.forName(UNITY_PLAYER).getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, object, method, message);
        } catch (Exception e) {
            Log.e(SGCross.TAG, "couldn't send " + method + " to Unity", e);
        }
    }
}
