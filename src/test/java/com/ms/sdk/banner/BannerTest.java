/*
 * Drives BannerAd and BannerManager end to end after MsSDK.init. The MAX banner depends on
 * AppLovinSdk's initialized flag, which the test can switch off, and analytics events are read
 * back from the Stub server that ALYAnalysis sends to. Time moves only through idle, which
 * advances the main looper and drains the "ThreadUtils" background looper where retries wait, so
 * each test can state exactly how many milliseconds a load, show or retry takes. Listener
 * callbacks are collected in calls, and some tests reach package-level state such as mRetryMap,
 * addAdView and the config map to set up edge cases.
 */
package com.ms.sdk.banner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinSdk;
import com.aly.sdk.ALYAnalysis;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.e.config.ConfigRefresher;
import com.ms.sdk.unity.UnityBridge;

import app.analytics.Stub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Banners over the MAX banner stand-in, after MsSDK.init; events are read at the analytics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    final List<String> calls = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void startAds() throws Exception {
        // Starts the event server and the SDK before each test; idle(0) runs the work that init
        // posted, so every test starts from the same point.
        Stub.server();
        ALYAnalysis.init(activity, "banner-test", "cust-1");
        MsSDK.init(activity);
        idle(0);
    }

    /** Idles the main looper for ms, then lets the retries due on ThreadUtils' background thread reach it. */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("ThreadUtils".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        // A last main-looper pass handles whatever the background thread posted back, so its
        // results appear within the same idle call.
        shadowOf(getMainLooper()).idle();
    }

    BannerAdListener listener(final String name) {
        return new BannerAdListener() {
            public void onShown() { calls.add("shown " + name); }
            public void onClicked() { calls.add("clicked " + name); }
        };
    }

    static int events(String name) throws Exception {
        return Stub.count("/event", "event", name);
    }

    /**
     * Waits until more than before events of that name have arrived, then scans backward and
     * returns the value JSON of the newest one. The open loop relies on the wait having found at
     * least one.
     */
    static JSONObject awaitEvent(final String name, final int before) throws Exception {
        Stub.await(name, () -> events(name) > before);
        List<Map<String, String>> sent = Stub.server().received("/event");
        for (int i = sent.size() - 1; ; i--) {
            if (name.equals(sent.get(i).get("event"))) {
                return new JSONObject(sent.get(i).get("value"));
            }
        }
    }

    /**
     * Sets AppLovinSdk's private initialized flag. False makes banner loads fail, which the retry
     * test relies on; any test that clears it sets it back in finally so later tests load
     * normally.
     */
    static void setMaxInitialized(boolean initialized) throws Exception {
        Field f = AppLovinSdk.class.getDeclaredField("initialized");
        f.setAccessible(true);
        f.setBoolean(AppLovinSdk.getInstance(null), initialized);
    }

    @Test
    public void bannerLoadsShowsAfterThreeSecondsAndReportsClicks() throws Exception {
        // Counts already on the server are taken first, because the server is shared across tests
        // and only newer events prove this show and this click.
        int shows = events("BANNER_TO_SHOW"), showOks = events("BANNER_DID_SHOW"), clicks = events("BANNER_CLICK");
        BannerAd ad = new BannerAd(activity, "home");
        ad.setBannerAdListener(listener("home"));
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        ViewGroup view = (ViewGroup) ad.getBannerView();
        layout.addView(view);
        // The ad view is in place 2000 ms after the banner joins the layout, but the show waits.
        // Nothing is reported at 4999 ms; at 5000 ms the container is made visible again, even
        // though the test hid it, and onShown fires.
        idle(2000);
        assertEquals(1, view.getChildCount());
        idle(2999);
        assertEquals("[]", calls.toString());
        view.setVisibility(View.INVISIBLE);
        idle(1);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("[shown home]", calls.toString());
        awaitEvent("BANNER_TO_SHOW", shows);
        // BANNER_DID_SHOW carries the placement under "__s_placement".
        assertEquals("home", awaitEvent("BANNER_DID_SHOW", showOks).getString("__s_placement"));

        view.getChildAt(0).performClick();
        idle(0);
        assertEquals("[shown home, clicked home]", calls.toString());
        // The click event names the network unit inside "__s_aff_info".
        assertTrue(awaitEvent("BANNER_CLICK", clicks).getString("__s_aff_info").contains("sg-banner-unit"));

        // destroy removes the ad view and sets the container to GONE.
        ad.destroy();
        idle(0);
        assertEquals(0, view.getChildCount());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void bannerWithoutConfigIsGone() throws Exception {
        // Removing "BANNER_default" from the config map shows that a banner without config gives a
        // GONE view. The finally block puts the entry back, since the map outlives the test.
        Field f = ConfigRefresher.class.getDeclaredField("mConfigs");
        f.setAccessible(true);
        Map<String, ?> configs = (Map<String, ?>) f.get(ConfigRefresher.getInstance());
        Object config = configs.remove("BANNER_default");
        try {
            assertEquals(View.GONE, new BannerAd(activity, "home").getBannerView().getVisibility());
        } finally {
            ((Map<String, Object>) configs).put("BANNER_default", config);
        }
    }

    @Test
    public void failedLoadIsRetriedPerSettingsUntilTheRetryCount() throws Exception {
        // With MAX not initialized every load fails. The first try happens by 2000 ms, the second
        // at 7000 ms (not at 6999) and the third 10000 ms later. After 30000 ms more, and then an
        // hour with MAX working again, no view is ever added, so retries end at the retry count.
        setMaxInitialized(false);
        try {
            BannerAd ad = new BannerAd(activity, "home");
            ViewGroup view = (ViewGroup) ad.getBannerView();
            idle(2000);
            assertEquals(1, ad.mRetryMap.get(0));
            idle(4999);
            assertEquals(1, ad.mRetryMap.get(0));
            idle(1);
            assertEquals(2, ad.mRetryMap.get(0));
            idle(10000);
            assertEquals(3, ad.mRetryMap.get(0));
            idle(30000);
            setMaxInitialized(true);
            idle(3600000);
            assertEquals(0, view.getChildCount());
        } finally {
            setMaxInitialized(true);
        }
    }

    @Test
    public void offlineLoadWaitsForTheNetwork() {
        // With no active network the banner has not loaded even after 60 s. Restoring the network
        // and sending the connectivity broadcast makes it load within 300 ms, so the load follows
        // that broadcast.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BannerAd ad = new BannerAd(activity, "home");
        ViewGroup view = (ViewGroup) ad.getBannerView();
        idle(60000);
        assertEquals(0, view.getChildCount());
        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(300);
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void bannerManagerShowsHidesPlacesAndDestroysByPlacement() {
        // BannerManager is a shared instance keyed by placement; after bindActivity, showBanner
        // adds one container per placement to the content view.
        BannerManager manager = BannerManager.getInstance();
        manager.bindActivity(activity);
        manager.setListener("home", listener("home"));
        manager.showBanner("home");
        manager.showBanner("shop");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // home and shop are the last two children because they were shown in that order.
        ViewGroup home = (ViewGroup) content.getChildAt(content.getChildCount() - 2);
        ViewGroup shop = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // As with a single BannerAd, home is still GONE at 2000 ms and is shown at 5000 ms.
        idle(2000);
        assertEquals(View.GONE, home.getVisibility());
        idle(3000);
        assertEquals("[shown home]", calls.toString());
        assertEquals(View.VISIBLE, home.getVisibility());
        // hideBanner changes only its own placement, while hideBanners and showBanners change
        // every placement.
        manager.hideBanner("home");
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, shop.getVisibility());
        manager.hideBanners();
        assertEquals(View.GONE, shop.getVisibility());
        manager.showBanners();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.VISIBLE, shop.getVisibility());

        // Banners sit at the bottom by default; MODE_TOP moves an existing one to the top by
        // changing its layout gravity.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) home.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        manager.setBannerMode(UnityBridge.MODE_TOP);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) home.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);

        // Both banners are clicked, but only home has a listener, so only its click is reported.
        home.getChildAt(0).performClick();
        shop.getChildAt(0).performClick();
        idle(0);
        assertEquals("[shown home, clicked home]", calls.toString());
        // destroyBanner removes only home's container from the content view and empties it; shop
        // stays attached.
        manager.destroyBanner("home");
        idle(0);
        assertNull(home.getParent());
        assertEquals(0, home.getChildCount());
        assertEquals(content, shop.getParent());
    }

    /**
     * An adapter that never finishes a load: load only counts calls, isValid is false and destroy
     * sets a flag, so tests can see when a retry or a replacement happens. The name placed in
     * mAffInfo decides which error rules apply.
     */
    static class FakeAdapter extends BannerAdapter {
        final View view;
        int loads;
        boolean destroyed;

        FakeAdapter(Context context, String name) {
            view = new View(context);
            mAffInfo = new MsAffInfo();
            mAffInfo.mAffName = name;
        }

        public void load(MsBannerLoadCallback callback) { loads++; }
        public boolean isValid() { return false; }
        public View getAdView() { return view; }
        public void reload() {}
        public void destroy() { destroyed = true; }
    }

    @Test
    public void facebookLoadErrorsAddTheirWaitToTheRetry() {
        BannerAd ad = new BannerAd(activity, "home");
        // Each case holds a network name, an error message and an extra wait in minutes. The retry
        // comes 5000 ms after the error plus that wait: a facebook "No fill" retries at 5000 + 45
        // × 60000 = 2705000 ms, with no load one ms earlier. "Timeout", and any message from max,
        // add nothing.
        Object[][] cases = {
                {"facebook_banner", "Ad was re-loaded too frequently", 35}, {"facebook_banner", "No fill", 45},
                {"facebook_banner", "Application is blocked", 15}, {"facebook_banner", "Timeout", 0}, {"max", "No fill", 0}};
        for (int i = 0; i < cases.length; i++) {
            FakeAdapter adapter = new FakeAdapter(activity, (String) cases[i][0]);
            new LoadBannerCallback(new LoadBannerTask(ad, adapter, 10 + i)).onError((String) cases[i][1]);
            idle(5000 + (int) cases[i][2] * 60000L - 1);
            assertEquals(cases[i][1] + "", 0, adapter.loads);
            idle(1);
            assertEquals(cases[i][1] + "", 1, adapter.loads);
        }
    }

    @Test
    public void addAdViewKeepsTheLowestIndex() {
        BannerAd ad = new BannerAd(activity, "home");
        ViewGroup view = (ViewGroup) ad.getBannerView();
        FakeAdapter second = new FakeAdapter(activity, "max"), first = new FakeAdapter(activity, "max"),
                third = new FakeAdapter(activity, "max"), again = new FakeAdapter(activity, "max");
        // addAdView keeps only the view from the lowest index. Index 2 is shown first; index 0
        // then replaces it and destroys its adapter. Later calls with index 3 and with index 0
        // again leave the first index 0 view in place, so an equal index does not replace it.
        ad.addAdView(2, second);
        assertEquals(second.view, view.getChildAt(0));
        ad.addAdView(0, first);
        ad.addAdView(3, third);
        ad.addAdView(0, again);
        assertEquals(1, view.getChildCount());
        assertEquals(first.view, view.getChildAt(0));
        assertTrue(second.destroyed);
    }
}
