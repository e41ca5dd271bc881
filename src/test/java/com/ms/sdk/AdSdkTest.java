package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.aly.sdk.ALYAnalysis;
import com.ms.sdk.ad.interstitial.InterstitialAd;
import com.ms.sdk.ad.interstitial.InterstitialAdListener;
import com.ms.sdk.ad.interstitial.InterstitialLoadCallback;
import com.ms.sdk.ad.rewarded.RewardedAd;
import com.ms.sdk.ad.rewarded.RewardedAdListener;
import com.ms.sdk.ad.rewarded.RewardedLoadCallback;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.interstitial.MaxInterstitalAdapter;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;
import com.ms.sdk.adapter.video.MaxRewardVideoAdapter;
import com.ms.sdk.availability.NetworkAvailability;
import com.ms.sdk.core.request.AdRequestFactory;
import com.ms.sdk.e.config.AdConfig;
import com.ms.sdk.e.config.ConfigRefresher;
import com.ms.sdk.e.settings.SdkSettings;
import com.ms.sdk.strings.AdConstants;

import app.analytics.Stub;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The ad SDK's jobs as a game calls them, over the MAX stand-in; events are read at the analytics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * Assertions compare its toString, so both the order and the count of callbacks matter.
     */
    final List<String> calls = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** MaxInitManager lives for the process, as in the app: start each init from a MAX not yet initialized. */
    static void forgetMaxInit() throws Exception {
        // Both flags are looked up on MsAdInitManager, which declares them, and cleared on the
        // MaxInitManager singleton.
        for (String name : new String[]{"managerInited", "managerIniting"}) {
            Field f = MsAdInitManager.class.getDeclaredField(name);
            f.setAccessible(true);
            ((AtomicBoolean) f.get(MaxInitManager.getInstance())).set(false);
        }
    }

    static void idle(int seconds) {
        // Advances the main looper's clock and runs the tasks that fall due; idle(0) runs only
        // what is due now.
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    void startAds() throws Exception {
        Stub.server();
        ALYAnalysis.init(activity, "ads-test", "cust-1");
        MsSDK.init(activity);
        idle(0);
    }

    /** Waits for the ad event of that name and placement at the server and returns its parameters. */
    static JSONObject event(final String name, final String placement) throws Exception {
        // A one-element array lets the lambda hand back a result, since captured locals must be
        // effectively final.
        final JSONObject[] found = new JSONObject[1];
        Stub.await(name + " " + placement, () -> {
            for (Map<String, String> form : Stub.server().received("/event")) {
                if (name.equals(form.get("event"))) {
                    found[0] = new JSONObject(form.get("value"));
                    // Only an event whose placement also matches ends the wait; found[0] may hold
                    // another placement until then.
                    if (placement.equals(found[0].optString(AdConstants.KEY_PLACEMENT))) {
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void initReadsConfigAndInitializesMaxWithPrivacyFlags() throws Exception {
        forgetMaxInit();
        Stub.server();
        ALYAnalysis.init(activity, "ads-test", "cust-1");
        ALYAnalysis.disableAccessPrivacyInformation();
        // Counting before init means the wait below needs a new event, not one left from an
        // earlier test.
        final int done = Stub.count("/event", "event", "NEW_INIT_INNER_MEDIATION_DONE");
        // Requests live for the process: drop what earlier tests loaded, so only init can load it.
        for (AdConfig config : ConfigRefresher.getInstance().getConfigs()) {
            // Destroying any MAX adapter already loaded makes the readiness checks at the end
            // depend on this init alone.
            MsBaseAdapter loaded = AdRequestFactory.create(config).findAdapter(activity, "max", false);
            if (loaded != null) {
                loaded.destroy();
            }
        }
        MsSDK.init(activity);
        idle(0);
        assertEquals(3, SdkSettings.getInstance().getRetryCount());
        assertEquals(30000, SdkSettings.getInstance().getTimeout(2));
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertTrue(MaxInitManager.getInstance().isMgrInited());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        Stub.await("init event", () -> Stub.count("/event", "event", "NEW_INIT_INNER_MEDIATION_DONE") > done);
        // Both ads ready with no load call shows that init itself loads them.
        assertTrue(new InterstitialAd(activity, "start").isReady());
        assertTrue(new RewardedAd(activity).isReady());
    }

    @Test
    public void interstitialLoadsShowsAndReloads() throws Exception {
        startAds();
        InterstitialAd ad = new InterstitialAd(activity, "level_end");
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            public void onOpened() { calls.add("opened"); }
            public void onClicked() { calls.add("clicked"); }
            public void onClosed() { calls.add("closed"); }
            public void onOpenFailed(String reason) { calls.add("openFailed"); }
        });
        ad.setLoadCallback(loadCallback());
        // The ad was already loaded by startAds, so setting the callback reports success at once,
        // with no idle.
        assertEquals("[loaded level_end]", calls.toString());
        assertTrue(ad.isReady());
        ad.show();
        idle(0);
        // A second show without a reload is refused with openFailed.
        ad.show();
        assertEquals("[loaded level_end, opened, closed, openFailed]", calls.toString());
        event("INTERSTITIAL_TO_SHOW", "level_end");
        assertTrue(event("INTERSTITIAL_DID_SHOW", "level_end").getString(AdConstants.KEY_IMPRESS).contains("level_end"));
        assertEquals("0", event("INTERSTITIAL_CLOSE", "level_end").getString(AdConstants.KEY_MORE));

        calls.clear();
        // One second lets the reload run; a fresh object for the same placement then sees the
        // loaded ad.
        idle(1);
        new InterstitialAd(activity, "level_end").setLoadCallback(loadCallback());
        assertEquals("[loaded level_end]", calls.toString());
    }

    @Test
    public void interstitialLoadIsPolledUntilFilledOrFailed() throws Exception {
        startAds();
        InterstitialAd ad = new InterstitialAd(activity, "level_end");
        ad.setLoadCallback(loadCallback());
        ad.show();
        idle(0);
        // Showing used up the loaded ad; resetting init then makes both adapters refuse to load at
        // once, with not inited.
        forgetMaxInit();
        calls.clear();
        LoadCallback<String> adapterLoad = new LoadCallback<String>() {
            public void onLoaded(String key) { calls.add("loaded " + key); }
            public void onError(String key, String message) { calls.add(message); }
        };
        new MaxInterstitalAdapter().load(adapterLoad);
        new MaxRewardVideoAdapter().load(adapterLoad);
        assertEquals("[not inited, not inited]", calls.toString());
        calls.clear();
        ad.setLoadCallback(loadCallback());
        // The load is polled while MAX is uninitialized: nothing by 59 seconds, failure by 64.
        idle(59);
        assertEquals("[]", calls.toString());
        idle(5);
        assertEquals("[failed level_end]", calls.toString());
        calls.clear();
        ad.setLoadCallback(loadCallback());
        // Marking init done lets a new load succeed within 3 seconds.
        MaxInitManager.getInstance().onInitSuccess();
        idle(3);
        assertEquals("[loaded level_end]", calls.toString());
    }

    InterstitialLoadCallback loadCallback() {
        return new InterstitialLoadCallback() {
            public void onLoadSucceeded(String placement) { calls.add("loaded " + placement); }
            public void onLoadFailed(String placement) { calls.add("failed " + placement); }
        };
    }

    @Test
    public void rewardedLoadsShowsAndRewards() throws Exception {
        startAds();
        RewardedAd ad = new RewardedAd(activity);
        ad.setVideoAdListener(new RewardedAdListener() {
            public void onOpened() { calls.add("opened"); }
            public void onRewarded() { calls.add("rewarded"); }
            public void onClosed() { calls.add("closed"); }
            public void onClicked() { calls.add("clicked"); }
            public void onLoadFailed(String message) { calls.add("loadFailed"); }
            public void onOpenFailed(String reason) { calls.add("openFailed"); }
            public void onShowFailed(String reason) { calls.add("showFailed"); }
            public void onRewardFailed(String reason) { calls.add("rewardFailed"); }
        });
        ad.setLoadCallback(new RewardedLoadCallback() {
            public void onLoadSucceeded() { calls.add("loaded"); }
            public void onLoadFailed() { calls.add("failed"); }
        });
        // An empty placement must produce no listener calls; only the chest show counts.
        ad.show("");
        idle(0);
        ad.show("chest");
        idle(0);
        assertEquals("[loaded, opened, rewarded, closed]", calls.toString());
        for (String step : new String[]{"TO_SHOW", "DID_SHOW", "REWARD"}) {
            event("REWARDVIDEO_" + step, "chest");
        }
        assertEquals("1", event("REWARDVIDEO_CLOSE", "chest").getString(AdConstants.KEY_MORE));
        ad.reportPluginShow("a");
        ad.reportPluginShowDid("b");
        ad.reportRDRewardCancel("c");
        ad.reportRDRewardClick("d");
        ad.reportRDRewardClose("e");
        ad.reportRDRewardGiven("f");
        String[] events = {"PLUGIN_SHOW", "PLUGIN_SHOW_DID", "REWARD_CANCEL", "REWARD_CLICK", "REWARD_CLOSE", "REWARD_GIVEN"};
        for (int i = 0; i < events.length; i++) {
            // Each report sends its own event carrying its argument as reason, matched by
            // position: a for PLUGIN_SHOW through f for REWARD_GIVEN.
            assertEquals("abcdef".substring(i, i + 1), event("REWARDVIDEO_" + events[i], "chest").getString("reason"));
        }
        idle(1);
        assertTrue(ad.isReady());
    }

    @Test
    public void networkAvailabilityFindsMaxOnly() {
        assertTrue(NetworkAvailability.isApplovinAvailable());
        assertEquals("max", NetworkAvailability.getAdapterName());
        assertFalse(NetworkAvailability.isAdmobAvailable());
        // get(0) expects this warning to be the first MsSDK log entry of the test.
        assertEquals("admob has not improved, please check it ", ShadowLog.getLogsForTag("MsSDK").get(0).msg);
    }
}
