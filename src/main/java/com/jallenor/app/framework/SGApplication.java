/*
 * The app's Application: keeps the application context for code that has no other way to reach
 * one, and initializes WorkManager once, which MessagingService uses for data messages.
 */
package com.jallenor.app.framework;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

public class SGApplication extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
    }
}
