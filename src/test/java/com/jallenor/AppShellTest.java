/*
 * Robolectric tests of the Android shell around the game: the Application, deep-link relaunch,
 * calls from Unity through SGCross, alarms and notifications, push messages with WorkManager,
 * device ids and package queries. Replies to Unity are checked through the UnityOut rule, which
 * captures the printed send-message lines. System effects are checked through Robolectric shadows
 * of the alarm, notification and package managers and of started activities. Most tests first
 * start SGUnityActivity with startGame before calling SGCross.
 */
package com.jallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.jallenor.app.framework.SGApplication;
import com.jallenor.app.framework.SGLinkActivity;
import com.jallenor.app.framework.SGUnityActivity;
import com.jallenor.app.utils.DeviceUuidFactory;
import com.jallenor.app.utils.SGInstallationUtils;
import com.jallenor.firebase.MessagingService;
import com.jallenor.firebase.MyWorker;
import com.jallenor.framework.unity.SGCross;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * JUnit makes a new test instance, and so a new rule with an empty buffer, for each test, so
     * assertSent only sees that test's output.
     */
    @Rule
    public final UnityOut unity = new UnityOut();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup drives the activity through create, start and resume, as a launch would.
     */
    private SGUnityActivity startGame() {
        return Robolectric.buildActivity(SGUnityActivity.class).setup().get();
    }

    @Test
    public void appStartsWithWorkManager() {
        startGame();
        assertTrue(app instanceof SGApplication);
        assertNotNull(SGApplication.getContext());
        assertNotNull(WorkManager.getInstance(app));
    }

    @Test
    public void deepLinkRelaunchesGameWithMarker() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("sgunity://open/level?id=3"));
        // SGLinkActivity is expected to finish itself and hand the link on by starting
        // SGUnityActivity.
        SGLinkActivity link = Robolectric.buildActivity(SGLinkActivity.class, view).setup().get();
        Intent relaunch = shadowOf(link).getNextStartedActivity();
        assertTrue(link.isFinishing());
        assertEquals(SGUnityActivity.class.getName(), relaunch.getComponent().getClassName());

        ActivityController<SGUnityActivity> game = Robolectric.buildActivity(SGUnityActivity.class, relaunch).setup();
        unity.assertSent("onDeeplink", "sgunity://open/level?id=3");

        // Copying relaunch keeps its extras, marker included, while setData swaps only the URI;
        // newIntent then takes the path of a game that is already running.
        Intent later = new Intent(relaunch).setData(Uri.parse("sgunity://shop"));
        game.newIntent(later);
        unity.assertSent("onDeeplink", "sgunity://shop");
    }

    @Test
    public void intentWithoutMarkerSendsNothing() {
        // Neither an intent with no marker nor one whose sgdeeplink extra is other may forward its
        // data to Unity.
        ActivityController<SGUnityActivity> game = Robolectric.buildActivity(SGUnityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sgunity://x"))).setup();
        game.newIntent(new Intent().setData(Uri.parse("sgunity://y")).putExtra("sgdeeplink", "other"));
        assertFalse(unity.text().contains("onDeeplink"));
    }

    @Test
    public void initAndLoginReply() {
        startGame();
        SGCross.Init("{}");
        unity.assertSent("OnInitComplete", "{}");
        // Login echoes the caller's JSON back; input that does not parse still gets a reply, with
        // an empty object.
        SGCross.Login("{\"callback_id\":\"42\"}");
        unity.assertSent("OnLoginComplete", "{\"callback_id\":\"42\"}");
        SGCross.Login("not json");
        unity.assertSent("OnLoginComplete", "{}");
    }

    @Test
    public void keepScreenOnTogglesWindowFlag() {
        SGUnityActivity game = startGame();
        SGCross.KeepScreenOn("{\"isKeepScreenOn\":true}");
        // The window flag is checked only after idling the main looper, where the change is
        // expected to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        SGCross.KeepScreenOn("{\"isKeepScreenOn\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void registeredAlarmsPostTheirNotifications() {
        startGame();
        // alarm_infos holds the array as a JSON string inside the outer JSON, hence the doubled
        // escaping; two entries should give two alarms.
        SGCross.RegisterNotification("{\"alarm_infos\":\"[{\\\"id\\\":1,\\\"delay\\\":60,\\\"message\\\":\\\"Energy full\\\"},"
                + "{\\\"id\\\":2,\\\"delay\\\":120,\\\"message\\\":\\\"Come back\\\"}]\"}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());

        // Broadcasting the intent saved in the first alarm's PendingIntent stands in for the alarm
        // firing; idling delivers it to the receiver, which should post that entry's message.
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Energy full", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void emptyOrBadAlarmListSchedulesNothing() {
        startGame();
        // An empty array and a missing key must both schedule nothing and throw nothing.
        SGCross.RegisterNotification("{\"alarm_infos\":\"[]\"}");
        SGCross.RegisterNotification("{}");
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void sendEmailAndRateOnlyWhenAnAppResolves() throws Exception {
        SGUnityActivity game = startGame();
        shadowOf(app).checkActivities(true); // starting what no app resolves throws, as on a device
        SGCross.Rate("{}");
        SGCross.SendEmail("{\"email\":\"help@example.com\",\"title\":\"Bug\"}");
        // With no handler installed, both calls must start nothing instead of failing.
        assertNull(shadowOf(game).getNextStartedActivity());

        installApp(Intent.ACTION_SENDTO, "mailto", new ComponentName("org.mail", "org.mail.Compose"));
        SGCross.SendEmail("{\"email\":\"help@example.com\",\"title\":\"Bug\"}");
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("help@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        installApp(Intent.ACTION_VIEW, "market", new ComponentName("org.store", "org.store.Details"));
        SGCross.Rate("{}");
        // Rate opens the store's details page for the app's own package.
        assertEquals("market://details?id=com.up.analysis.unity", shadowOf(game).getNextStartedActivity().getDataString());
    }

    /** An installed app whose activity handles action on scheme. */
    private void installApp(String action, String scheme, ComponentName activity) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // Implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so without it
        // the handler would never resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void notificationStateSettingsAndCountry() {
        SGUnityActivity game = startGame();
        assertTrue(SGCross.NotificationsEnabled());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(SGCross.NotificationsEnabled());

        SGCross.OpenNotificationSetting();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.up.analysis.unity", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Expects US from the default test environment.
        assertEquals("US", SGCross.CountryCode());
    }

    @Test
    public void pushMessagesReachUnityAndNotifications() throws Exception {
        startGame();
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("gift", "gems").build());
        // Data messages reach Unity in Map.toString form, key=value inside braces.
        unity.assertSent("onPushNotificationsReceived", "{gift=gems}");
        WorkInfo.State state = null;
        // Polls for up to 400 turns of 50 ms, about 20 seconds, idling each turn, until the worker
        // tagged with MyWorker's class name succeeds; get(0) expects that work to be queued
        // already.
        for (int i = 0; i < 400 && state != WorkInfo.State.SUCCEEDED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            state = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get().get(0).getState();
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);

        Bundle notification = new Bundle();
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.notification.body", "Daily reward");
        // The gcm.n.e flag with a gcm.notification.body turns the bundle into a notification
        // message; its body should reach Unity and a posted notification.
        service.onMessageReceived(new RemoteMessage(notification));
        unity.assertSent("onPushNotificationsReceived", "Daily reward");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Daily reward", shadowOf(shadowOf(notifications).getNotification(0)).getContentText());

        service.onNewToken("tok-1");
        unity.assertSent("onDidRegisterForRemoteNotificationsWithDeviceToken", "tok-1");
    }

    @Test
    public void deviceIdComesFromAndroidIdAndIsKept() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // nameUUIDFromBytes gives the MD5-based UUID of the id's bytes.
        String expected = UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString();
        assertEquals(expected, DeviceUuidFactory.getInstant(app).getDeviceId());

        // Clearing the singleton forces a fresh lookup; the same id after ANDROID_ID changes shows
        // it is kept, not read again.
        ReflectionHelpers.setStaticField(DeviceUuidFactory.class, "instant", null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        assertEquals(expected, DeviceUuidFactory.getInstant(app).getDeviceId());
        ReflectionHelpers.setStaticField(DeviceUuidFactory.class, "instant", null);
        // With the kept id wiped and no ANDROID_ID, a UUID must still be produced.
        app.getSharedPreferences("device_id.xml", 0).edit().clear().commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertNotNull(DeviceUuidFactory.getInstant(app).getDeviceUuid());
        ReflectionHelpers.setStaticField(DeviceUuidFactory.class, "instant", null);

        // Build fields are static, so they are set through reflection; the mixed-case manufacturer
        // and lower-case model below are expected to match.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM-G9250");
        assertTrue(DeviceUuidFactory.issamsungS6());
        assertFalse(DeviceUuidFactory.isSonyL36H());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Sony");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "l36h");
        assertTrue(DeviceUuidFactory.isSonyL36H());
    }

    @Test
    public void installationQueries() throws Exception {
        startGame();
        // The lookup must ignore case, since the upper-case form of the app's own package counts
        // as installed.
        assertTrue(SGInstallationUtils.isAppInstalled("COM.UP.ANALYSIS.UNITY"));
        assertFalse(SGInstallationUtils.isAppInstalled("org.absent"));
        assertFalse(SGInstallationUtils.isGooglePlayInstalled());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // installPackage needs an ApplicationInfo on the PackageInfo, so it is filled in before
        // the store package is added.
        play.applicationInfo = new android.content.pm.ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        play.applicationInfo.nonLocalizedLabel = "Google Play Store";
        shadowOf(app.getPackageManager()).installPackage(play);
        assertTrue(SGInstallationUtils.isGooglePlayInstalled());
        assertFalse(SGInstallationUtils.isInstalledOnSdCard());

        ComponentName home = new ComponentName("org.home", "org.home.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        // The method is private and static, so it is called by reflection with a null receiver;
        // only the added home activity's package should be listed.
        java.lang.reflect.Method launchers = SGInstallationUtils.class.getDeclaredMethod("getAllLauncherPkgNames");
        launchers.setAccessible(true);
        assertEquals(java.util.Collections.singletonList("org.home"), launchers.invoke(null));
    }
}
