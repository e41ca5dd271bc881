/*
 * Drives the analytics SDK through AnalyticsHelper, UserDataManager and InstallReferrer under
 * Robolectric. Stub collects the forms the test analytics server receives and writes the user
 * records it serves back. setUp starts that server once, fixes ANDROID_ID and clears AppState's
 * campaign. Most tests then call init, which waits for the user id and the install report.
 * Requests finish off the test thread, so results are checked by polling with Stub.await, or by a
 * short sleep before counting. Listener results collect in Result, whose first entry is the one
 * checked.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.aly.analysis.sdk.api.ALYSDKConstant;
import com.aly.analysis.utils.ErrorCodes;
import com.aly.analysis.utils.StorageUtils.Prefs;
import com.aly.sdk.ALYAnalysis;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.install.InstallReferrer;
import app.userdata.AbTestState;
import app.userdata.ResultCallback;
import app.userdata.UserDataManager;
import feature.user.layer.query.abtest.UserAbTestListener;
import feature.user.layer.query.ad.UserAdLayerListener;
import feature.user.layer.query.dl.UserDlLayerListener;
import feature.user.layer.query.pay.UserPayLayerListener;

/** The analytics SDK's jobs, started by the game's calls, against the analytics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Stub.server creates the server only once, so forms sent in earlier tests stay on record.
        // Checks therefore match on a value such as the uid or the event name rather than counting
        // from zero.
        Stub.server();
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes getAid and the install report's gdata field predictable.
        // initAndIds and installReport both expect this value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Clearing the campaign means a test that polls campaign() for a non-null value only sees
        // a reply fetched during that test.
        AppState.getInstance().setCampaign(null);
    }

    /**
     * AnalyticsRulesTest calls this too. With an empty productId the wait is skipped, because no
     * install report goes out without a product id. The returned id may then be null, or an id
     * kept from an earlier start.
     */
    static String init(Context context, String productId) throws Exception {
        AnalyticsHelper.initAnalytics(context, productId, "cust-1");
        if (!productId.isEmpty()) {
            // a first start also sends the install report once the user id arrives
            Stub.await("user id", () -> AnalyticsHelper.getUserId() != null && "1".equals(Prefs.getString(AppKeys.INSTALL_SENT)));
        }
        return AnalyticsHelper.getUserId();
    }

    /** Collects what a listener receives. */
    static class Result implements UserPayLayerListener, UserAdLayerListener, UserAbTestListener, UserDlLayerListener {
        /**
         * A synchronized list lets the test thread safely read callbacks added from another
         * thread.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());

        public void onSuccess(String result) {
            // The prefix lets one string show both the outcome and its text, for example "ok:3"
            // for a pay layer of 3.
            got.add("ok:" + result);
        }

        public void onFail(String errorInfo) {
            got.add("fail:" + errorInfo);
        }

        /**
         * Only the first result is returned. abTest checks got.size() separately to show that no
         * second callback came.
         */
        String await() throws Exception {
            Stub.await("listener", () -> !got.isEmpty());
            return got.get(0);
        }
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (up) {
            // The shadow connectivity manager now reports a connected Wi-Fi network. The
            // CONNECTIVITY_ACTION broadcast lets any receiver listening for network changes react.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            // Going offline only clears the active network and sends no broadcast.
            // NetworkUtils.isNetworkAvailable then returns false, because the network info is
            // null.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void eventLoggedBeforeInitArrivesAfterIt() throws Exception {
        // as in a new process, where no init has run yet
        Field appContext = AppState.class.getDeclaredField("context");
        appContext.setAccessible(true);
        appContext.set(AppState.getInstance(), null);
        AnalyticsHelper.logEvent("before_init");
        Thread.sleep(300);
        // The sleep gives a send time to happen. Zero matching forms shows the event was held
        // back.
        assertEquals(0, Stub.count("/event", "event", "before_init"));
        init(context, "prod-1");
        // Stub.form waits until the held event is delivered after init.
        Stub.form("/event", "event", "before_init");
    }

    @Test
    public void initAndIds() throws Exception {
        assertNotNull(init(context, "prod-1"));
        // The user id request carries the device's fid, and getDid must return that same value.
        Stub.form("/user/id", "fid", AnalyticsHelper.getDid(context));
        assertEquals("a1b2c3d4", AnalyticsHelper.getAid(context));
        assertEquals('7', AnalyticsHelper.getOpenId(context).charAt(14));
        assertEquals("prod-1", AnalyticsHelper.getProductId());
        assertEquals("cust-1", AnalyticsHelper.getCustomerId());
        AnalyticsHelper.setCustomerId("cust-2");
        assertEquals("cust-2", AnalyticsHelper.getCustomerId());
        // Debug mode sets all three ALYSDKConstant log flags together.
        AnalyticsHelper.enableDebugMode(true);
        assertTrue(ALYSDKConstant.sDebugLog && ALYSDKConstant.sLogEnabled && ALYSDKConstant.sConversionLog);
        AnalyticsHelper.enableDebugMode(false);
        AnalyticsHelper.disableAccessPrivacy();
        assertTrue(ALYAnalysis.isAccessPrivacyInformationDisabled());
        // Once privacy access is disabled, the aid, did and open id are all empty, so their
        // concatenation is the empty string.
        assertEquals("", AnalyticsHelper.getAid(context) + AnalyticsHelper.getDid(context) + AnalyticsHelper.getOpenId(context));
    }

    @Test
    public void eventsReachTheServer() throws Exception {
        String uid = init(context, "prod-1");
        AnalyticsHelper.logEvent("e_plain");
        AnalyticsHelper.logEventWithParam("e_param", "level_5");
        AnalyticsHelper.logEventMap("e_map", Collections.singletonMap("coins", "30"));
        List<Map<String, String>> list = Arrays.asList(Collections.singletonMap("a", "1"), Collections.singletonMap("b", "2"));
        AnalyticsHelper.logEventList("e_list", list);
        // The plain event carries init's uid plus the product and customer ids that were passed to
        // initAnalytics.
        Map<String, String> plain = Stub.form("/event", "event", "e_plain");
        assertEquals(uid, plain.get("uid"));
        assertEquals("prod-1|cust-1", plain.get("product_id") + "|" + plain.get("customer_id"));
        assertEquals("level_5", Stub.form("/event", "event", "e_param").get("value"));
        // A map is sent as a JSON object in the value field and a list as a JSON array. Index 1 of
        // the array is the second map, {"b":"2"}.
        assertEquals("30", new JSONObject(Stub.form("/event", "event", "e_map").get("value")).getString("coins"));
        JSONArray sent = new JSONArray(Stub.form("/event", "event", "e_list").get("value"));
        assertEquals("2", sent.getJSONObject(1).getString("b"));
    }

    @Test
    public void installReport() throws Exception {
        String uid = init(context, "prod-1");
        // The install report is found by uid. Its gdata field is the ANDROID_ID set in setUp.
        Map<String, String> report = Stub.form("/install", "uid", uid);
        assertEquals("store_main", report.get("source"));
        assertEquals("prod-1", report.get("product_id"));
        assertEquals("a1b2c3d4", report.get("gdata"));
        assertEquals("launch", InstallReferrer.getCampaignId());
        InstallReferrer.sendInstall();
        InstallReferrer.loadRemoteConfig();
        Thread.sleep(300);
        // Further sendInstall and loadRemoteConfig calls add no second report for this uid, so the
        // count stays at one.
        assertEquals(1, Stub.count("/install", "uid", uid));
        // offline, the report waits for the network
        Prefs.putString(AppKeys.INSTALL_SENT, "0");
        Prefs.putString(AppKeys.INSTALL_TASK_NAME + "_done", "0");
        network(false);
        InstallReferrer.sendInstall();
        Thread.sleep(300);
        // While offline, sendInstall posts nothing within the sleep, so the count is still one.
        assertEquals(1, Stub.count("/install", "uid", uid));
        network(true);
        // Bringing the network back, with no new call, sends the waiting report, making two in
        // total.
        Stub.await("report after network", () -> Stub.count("/install", "uid", uid) == 2);

        Method apply = InstallReferrer.class.getDeclaredMethod("applyReferrerEnabled", boolean.class);
        apply.setAccessible(true);
        // The private applyReferrerEnabled is invoked by reflection with false. It logs a D1 event
        // whose value is the source and the target joined by '_'.
        apply.invoke(null, false);
        assertEquals("store_main_https://game.example.com/play", Stub.form("/event", "event", "D1").get("value"));
    }

    @Test
    public void noProductIdSendsNoInstall() throws Exception {
        init(context, "");
        AppState.getInstance().setUserId("u-no-product");
        InstallReferrer.sendInstall();
        Thread.sleep(500);
        // With an empty product id, no install report goes out even after a user id is set.
        assertEquals(0, Stub.count("/install", "uid", "u-no-product"));
        // a later start has the user id kept in Prefs
        AppState.getInstance().getConfig().userId = null;
        init(context, "");
        assertEquals("u-no-product", AnalyticsHelper.getUserId());
    }

    @Test
    public void userId() throws Exception {
        final List<String> ids = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                // Each user id broadcast under ACTION_USER_ID is recorded, and the first must
                // equal the id from init.
                ids.add(intent.getStringExtra(AppKeys.EXTRA_USER_ID));
            }
        }, new IntentFilter(AppKeys.ACTION_USER_ID));
        String uid = init(context, "prod-1");
        Stub.await("broadcast", () -> !ids.isEmpty());
        assertEquals(uid, ids.get(0));
        // After a successful fetch, PREF_USER_ID_STATUS becomes "1" and an event with value
        // "success" is logged under the uid.
        Stub.await("status", () -> "1".equals(Prefs.getString(AppKeys.PREF_USER_ID_STATUS)));
        assertEquals("success", Stub.form("/event", "uid", uid).get("value"));

        // The failed count is taken first because the server keeps forms from all tests.
        // Initialising with no product id must then add at least one more "failed" event.
        final int failed = Stub.count("/event", "value", "failed");
        init(context, "");
        Stub.await("failed event", () -> Stub.count("/event", "value", "failed") > failed);
    }

    @Test
    public void campaignDeviceUserInfo() throws Exception {
        String uid = init(context, "prod-1");
        // Stub.data writes the server's records keyed by user id. The campaign reply is kept in
        // AppState as JSON, with the value at data.SCTYPE_CAMPAIGN_OUT.val.
        Stub.data("{\"" + uid + "\":{\"campaign\":\"summer\"}}");
        UserDataManager manager = new UserDataManager();
        manager.startCampaignRequest();
        Stub.await("campaign", () -> campaign() != null);
        assertEquals("summer", new JSONObject(campaign())
                .getJSONObject("data").getJSONObject("SCTYPE_CAMPAIGN_OUT").getString("val"));
        manager.startDeviceRequest(uid);
        assertNotNull(Stub.form("/user/device", "uid", uid).get("device_name"));
        manager.requestUserInfo("");
        manager.requestUserInfo(uid);
        Stub.form("/user/info", "afid", uid);
        // An empty afid sends no user info request, while the real uid does send one.
        assertEquals(0, Stub.count("/user/info", "afid", ""));
    }

    @Test
    public void layers() throws Exception {
        String uid = init(context, "prod-1");
        // One record feeds both layers, pay 3 and ad 2. Each comes back as a plain success string.
        Stub.data("{\"" + uid + "\":{\"pay_layer\":\"3\",\"ad_layer\":\"2\"}}");
        Result pay = new Result();
        Result ad = new Result();
        new UserDataManager().requestPayUserLayer(pay);
        new UserDataManager().requestAdUserLayer(ad);
        assertEquals("ok:3", pay.await());
        assertEquals("ok:2", ad.await());
    }

    @Test
    public void abTest() throws Exception {
        String uid = init(context, "prod-1");
        Stub.data("{\"" + uid + "\":{\"abtest\":{\"ab\":\"B\",\"reward\":\"double\"}}}");
        Result ab = new Result();
        new UserDataManager().requestAbTest("https://ab.analytics.example/abtest?exp=home", ab);
        // substring(3) strips "ok:". The listener gets the whole abtest object, and its ab field
        // is also kept in AbTestState.abValue.
        assertEquals("double", new JSONObject(ab.await().substring(3)).getString("reward"));
        assertEquals("B", AbTestState.abValue);

        // data without an ab field is still a success, and only one
        Stub.data("{\"" + uid + "\":{\"abtest\":{\"reward\":\"none\"}}}");
        Result noAb = new Result();
        new UserDataManager().requestAbTest("https://ab.analytics.example/abtest?exp=home", noAb);
        assertEquals("ok:{\"reward\":\"none\"}", noAb.await());
        // The sleep leaves time for a late second callback. A single entry means the listener was
        // called exactly once.
        Thread.sleep(200);
        assertEquals(1, noAb.got.size());
    }

    @Test
    public void conversionAndDl() throws Exception {
        init(context, "prod-1");
        String data = "{\"af_status\":\"Non-organic\",\"campaign\":\"spring\",\"deep_link_value\":\"level7\"}";
        Result conversion = new Result();
        Result dl = new Result();
        new UserDataManager().requestConversionData(data, conversion);
        new UserDataManager().requestDlLayer(data, dl);
        // The conversion query returns only the campaign name. The dl query returns a JSON object
        // that holds deep_link_value.
        assertEquals("ok:spring", conversion.await());
        assertEquals("level7", new JSONObject(dl.await().substring(3)).getString("deep_link_value"));

        Result empty = new Result();
        Result noStatus = new Result();
        new UserDataManager().requestConversionData("", empty);
        new UserDataManager().requestDlLayer("{\"campaign\":\"spring\"}", noStatus);
        // Empty data fails with code 90001, and data without af_status fails with 90002.
        // got.get(0) is read without waiting, so both failures are delivered before the request
        // calls return.
        assertEquals("fail:" + ErrorCodes.getMessage(90001), empty.got.get(0));
        assertEquals("fail:" + ErrorCodes.getMessage(90002), noStatus.got.get(0));
    }

    @Test
    public void networkBackRunsIdleTasks() throws Exception {
        network(false);
        AnalyticsHelper.initAnalytics(context, "prod-1", "cust-1");
        UserDataManager manager = new UserDataManager();
        manager.requestUserId();
        manager.startCampaignRequest();
        Thread.sleep(300);
        // Requests made while offline leave the user id null.
        assertEquals(null, AnalyticsHelper.getUserId());
        network(true);
        // Going online runs the waiting user id and campaign tasks without any new calls.
        Stub.await("user id", () -> AnalyticsHelper.getUserId() != null);
        Stub.await("campaign", () -> campaign() != null);
    }

    /**
     * Reads AppState's private campaign field by reflection. It stays null until a campaign reply
     * is stored.
     */
    private static String campaign() {
        return ReflectionHelpers.getField(AppState.getInstance(), "campaign");
    }
}
