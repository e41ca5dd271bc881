/*
 * Checks the rules behind the analytics jobs one call at a time. These cover the install
 * parameters InstallTask builds from Prefs flags and the stored referrer, device ids read before
 * Prefs is bound, and the error strings for failed replies. They also cover InstallTask's attempt
 * limit and what happens when its params are null. Most tests get a user id through
 * AnalyticsJobsTest.init, then write Prefs values directly and inspect buildParams or callback
 * results.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.aly.analysis.utils.ErrorCodes;
import com.aly.analysis.utils.StorageUtils.Prefs;
import com.aly.analysis.utils.security.SignUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.constants.AppKeys;
import app.install.InstallTask;
import app.userdata.TaskCallback;
import app.userdata.UserDataManager;

/** The rules the analytics jobs rest on: install report sources, referrer pairs, reply parsing, task limits. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Stub.server();
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /**
     * Builds the params without sending them. The referrer-enabled and target flags together
     * decide source and source_type.
     */
    private Map<String, String> install(String enabled, String flag) {
        Prefs.putString(AppKeys.REFERRER_ENABLED, enabled);
        Prefs.putString(AppKeys.TARGET_FLAG, flag);
        return new InstallTask().buildParams();
    }

    @Test
    public void installSourceAndSourceType() throws Exception {
        // The installer package set here comes back as the origin parameter.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        String uid = AnalyticsJobsTest.init(context, "prod-1");
        // With referrer on and flag 0, the result is store_main/organic with a target and a sign
        // over uid|target. Referrer off gives organic with no target. Flag 1 gives referred, or
        // flagged when referrer is off.
        Map<String, String> p = install("1", "0");
        assertEquals("store_main|organic", p.get("source") + "|" + p.get("source_type"));
        assertEquals("https://game.example.com/play", p.get("target"));
        assertEquals(SignUtils.sign(AppKeys.SIGN_KEY, uid + "|https://game.example.com/play"), p.get("sign"));
        assertEquals("com.android.vending", p.get("origin"));
        p = install("0", "0");
        assertEquals("organic|organic|null", p.get("source") + "|" + p.get("source_type") + "|" + p.get("target"));
        p = install("1", "1");
        assertEquals("store_main|referred", p.get("source") + "|" + p.get("source_type"));
        p = install("0", "1");
        assertEquals("flagged|flagged", p.get("source") + "|" + p.get("source_type"));
    }

    @Test
    public void referrerPairs() throws Exception {
        String uid = AnalyticsJobsTest.init(context, "prod-1");
        // The referrer is stored URL-encoded. Its pairs include (not set) values, a sign key, an
        // empty value and a value that contains '='.
        Prefs.putString(AppKeys.INSTALL_REFERRER,
                URLEncoder.encode("utm_source=(not set)&utm_medium=(not+set)&sign=k1&empty=&a=b=c&source=s1", "UTF-8"));
        Map<String, String> p = install("1", "1");
        assertEquals("flagged|flagged", p.get("source") + "|" + p.get("source_type"));
        // With a referrer present, the sign uses the referrer's key k1 over the uid followed by
        // '|'.
        assertEquals(SignUtils.sign("k1", uid + "|"), p.get("sign"));
        // Neither the empty pair nor the a=b=c pair becomes a parameter.
        assertFalse(p.containsKey("empty") || p.containsKey("a"));
        // REFERRER_SUMMARY is stored URL-encoded and decodes to "flagged,,(not set)".
        assertEquals("flagged,,(not set)", URLDecoder.decode(Prefs.getString(AppKeys.REFERRER_SUMMARY), "UTF-8"));

        Prefs.putString(AppKeys.INSTALL_REFERRER, URLEncoder.encode("utm_source=(none)&utm_medium=cpc", "UTF-8"));
        p = install("1", "1");
        // A utm_source of (none) gives the source "unkown" whatever the flag, and utm_medium
        // passes through. The flag still picks referred or organic.
        assertEquals("unkown|referred|cpc", p.get("source") + "|" + p.get("source_type") + "|" + p.get("utm_medium"));
        p = install("1", "0");
        assertEquals("unkown|organic", p.get("source") + "|" + p.get("source_type"));
    }

    @Test
    public void deviceIdsBeforeInitAreKept() throws Exception {
        // as in a new process: Prefs not bound yet
        ReflectionHelpers.setStaticField(Prefs.class, "sPrefs", null);
        String ids = AnalyticsHelper.getDid(context) + AnalyticsHelper.getOpenId(context);
        assertEquals(ids, AnalyticsHelper.getDid(context) + AnalyticsHelper.getOpenId(context));
        AnalyticsJobsTest.init(context, "prod-1");
        assertEquals(ids, AnalyticsHelper.getDid(context) + AnalyticsHelper.getOpenId(context));
    }

    @Test
    public void replyErrors() throws Exception {
        String uid = AnalyticsJobsTest.init(context, "prod-1");
        AnalyticsJobsTest.Result unknown = new AnalyticsJobsTest.Result();
        AnalyticsJobsTest.Result abUnknown = new AnalyticsJobsTest.Result();
        AnalyticsJobsTest.Result badPath = new AnalyticsJobsTest.Result();
        new UserDataManager().requestPayUserLayer(unknown);
        new UserDataManager().requestAbTest("https://ab.analytics.example/abtest", abUnknown);
        new UserDataManager().requestAbTest("https://ab.analytics.example/nothing", badPath);
        // A pay layer request for a uid with no record fails with code 30001 plus " : 404". The
        // abtest path fails the same way, while an unknown path gives the message for code 404.
        assertEquals("fail:" + ErrorCodes.getMessage(30001) + " : 404", unknown.await());
        assertEquals("fail:" + ErrorCodes.getMessage(30001) + " : 404", abUnknown.await());
        assertEquals("fail:" + ErrorCodes.getMessage(404) + " : 404", badPath.await());

        Stub.data("{\"" + uid + "\":{\"pay_layer\":null}}");
        AnalyticsJobsTest.Result noKey = new AnalyticsJobsTest.Result();
        AnalyticsJobsTest.Result noVal = new AnalyticsJobsTest.Result();
        new UserDataManager().requestAdUserLayer(noKey);
        new UserDataManager().requestPayUserLayer(noVal);
        // The record has pay_layer set to null. The ad layer fails with 90004 because its key is
        // absent, and the pay layer fails with 99999 because its value is null.
        assertEquals("fail:" + ErrorCodes.getMessage(90004), noKey.await());
        assertEquals("fail:" + ErrorCodes.getMessage(99999), noVal.await());
    }

    /**
     * Records InstallTask's TaskCallback results directly. A complete entry keeps the HTTP code
     * and an error entry keeps the message.
     */
    static class Outcome implements TaskCallback {
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());

        public void onComplete(String response, int code) {
            got.add("complete:" + code);
        }

        public void onError(String message, int code) {
            got.add("error:" + message);
        }
    }

    @Test
    public void installTaskAttemptLimit() throws Exception {
        AnalyticsJobsTest.init(context, "prod-1");
        // init has sent the report already
        Prefs.putString(AppKeys.INSTALL_TASK_NAME + "_done", "0");
        Prefs.putInt(AppKeys.INSTALL_TASK_NAME, 6);
        InstallTask task = new InstallTask();
        task.execute();
        // With done reset and the stored attempt count at 6, execute does not start the task.
        assertFalse(task.isRunning());

        Prefs.putInt(AppKeys.INSTALL_TASK_NAME, 5);
        final Outcome outcome = new Outcome();
        task.setCallback(outcome);
        task.execute();
        Stub.await("install result", () -> !outcome.got.isEmpty());
        assertEquals("complete:200", outcome.got.get(0));
        // At 5 the task runs once, completes with 200 and raises the stored count to 6.
        assertEquals(6, task.getAttemptCount());

        // not repeatable: after a 200 it does not run again, whatever the count
        Prefs.putInt(AppKeys.INSTALL_TASK_NAME, 0);
        task.execute();
        assertFalse(task.isRunning());
    }

    @Test
    public void nullParamsEndInError() throws Exception {
        AnalyticsJobsTest.init(context, "");
        // Without a product id, buildParams returns null. execute then reports an error and counts
        // no attempt.
        assertNull(new InstallTask().buildParams());
        final Outcome outcome = new Outcome();
        InstallTask task = new InstallTask();
        task.setCallback(outcome);
        task.execute();
        Stub.await("install error", () -> !outcome.got.isEmpty());
        assertTrue(outcome.got.get(0).startsWith("error:"));
        assertEquals(0, task.getAttemptCount());
    }
}
