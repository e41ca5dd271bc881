/*
 * Stand-in for Unity's player view: Unity is the engine that hosts this app and can't be had here.
 * currentActivity is the activity Unity runs in; UnitySendMessage prints what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println(object + "." + method + "(" + message + ")");
    }
}
