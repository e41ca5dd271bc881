package com.jallenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.analytics.AnalyticsHelper;

import com.jallenor.app.framework.SGLinkActivity;
import com.jallenor.framework.unity.SGCross;
import com.ms.sdk.MsSDK;
import com.zaldavan.sdk.unity.CSSDKProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import analytics.AnalyticsServer;
import stub.cservice.CServiceServer;

/**
 * Starts the app as Android would, under Robolectric: the Application and the launcher activity
 * from the manifest, a deep link through SGLinkActivity, then the game's first calls. What Unity
 * receives is printed by the Unity stand-in. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AnalyticsServer(AnalyticsServer.PORT, new File("stubs/server/analytics-users.json"));
        AnalyticsHelper.initAnalytics(app, "prod-1", "cust-1");
        // Resolves the MAIN/LAUNCHER activity named in the manifest; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sgunity://open?from=launcher"));
        SGLinkActivity linkActivity = Robolectric.buildActivity(SGLinkActivity.class, link).setup().get();
        // The intent SGLinkActivity started is built into a real activity, as Android would
        // deliver it; if nothing was started this is null and the next line throws.
        Intent relaunch = shadowOf(linkActivity).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(relaunch.getComponent().getClassName()).asSubclass(android.app.Activity.class), relaunch).setup();

        SGCross.Init("{}");
        MsSDK.init(SGCross.getUnityActivity());
        SGCross.Login("{\"callback_id\":\"1\"}");
        CServiceServer cs = new CServiceServer("cs-demo").start();
        CSSDKProxy.initWithCallBack("cs-demo", "CSSDKPlugin", "OnCSSDK");
        // Robolectric's main looper runs posted work only when idled. About one second of 20 ms
        // sleeps, each followed by an idle, lets replies from background threads reach the main
        // thread before the server stops.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        cs.stop();
    }
}
