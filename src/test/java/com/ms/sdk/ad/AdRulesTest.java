/*
 * Checks, on Robolectric, rules the ad code keeps: how AbstractAd reports missing parameters and
 * joins ready network names, the millisecond edges of InterstitialAd's show-time checks, how
 * SdkSettings picks a timeout by index, and how MsAdInitManager and MaxInitManager start, answer
 * and time out a network init. Private members are reached through reflection. Time-sensitive
 * checks run inside within, so the clock cannot move between setting a stamp and reading it. Init
 * answers are written into calls as text, so each assertion compares the whole sequence of
 * outcomes, in order and in number.
 */
package com.ms.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.ad.interstitial.InterstitialAd;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.adapter.interstitial.MaxInterstitalAdapter;
import com.ms.sdk.adapter.networkInit.AdsInitCallback;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;
import com.ms.sdk.adapter.networkInit.RunWrapper;
import com.ms.sdk.e.config.AdConfig;
import com.ms.sdk.e.settings.SdkSettings;
import com.ms.sdk.engine.request.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the ad jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds every init answer as "ok name" or "fail name:message"; tests compare its toString, so
     * both the order and the count of answers matter.
     */
    final List<String> calls = new ArrayList<>();
    final AdsInitCallback callback = new AdsInitCallback() {
        public void onInitSuccess(String name) { calls.add("ok " + name); }
        public void onInitFail(String name, String message) { calls.add("fail " + name + ":" + message); }
    };

    /**
     * Builds a network entry that is always named "max" and carries the given key; an empty key
     * makes MaxInitManager fail before any init starts.
     */
    static MsAffInfo network(String key) {
        MsAffInfo info = new MsAffInfo();
        info.mAffName = "max";
        info.mAffKey = key;
        return info;
    }

    /**
     * Creates an object through its no-argument constructor, even a non-public one, so the test
     * works on a new instance with its own state.
     */
    static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void checkParamsNamesTheFirstMissingOneAndReadyNamesAreJoined() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "p");
        Method check = AbstractAd.class.getDeclaredMethod("checkParams", MsBaseAdapter.class, String[].class);
        check.setAccessible(true);
        // checkParams answers with text. A null adapter gives " adapter is null". With an adapter,
        // the first empty or null entry is named by its index, so index 1 ("") is reported ahead
        // of index 2 (null). An empty string means every parameter is present.
        assertEquals(" adapter is null", check.invoke(ad, null, new String[]{"a"}));
        assertEquals("1 param is null ", check.invoke(ad, new MaxInterstitalAdapter(), new String[]{"a", "", null}));
        assertEquals("", check.invoke(ad, new MaxInterstitalAdapter(), new String[]{"a", "b"}));

        final HashSet<String> ready = new HashSet<>();
        // The request is overridden so the test controls the set that getReadyAffNames reads.
        ad.mRequest = new AdRequest<MsBaseAdapter>(new AdConfig(MsAdType.INTERSTITIAL)) {
            @Override
            public HashSet<String> getReadyAffNames() {
                return ready;
            }
        };
        Method names = AbstractAd.class.getDeclaredMethod("getReadyAffNames");
        names.setAccessible(true);
        assertEquals("", names.invoke(ad));
        ready.addAll(Arrays.asList("a", "b"));
        // Names are joined with "|||" in the set's iteration order, which a HashSet does not fix,
        // so either order is accepted.
        assertTrue(Arrays.asList("a|||b", "b|||a").contains(names.invoke(ad)));
    }

    interface AtTime {
        boolean at(long now);
    }

    /** The check's result at one instant: retried until no millisecond passed while it ran. */
    static boolean within(AtTime check) {
        while (true) {
            long now = System.currentTimeMillis();
            boolean result = check.at(now);
            // If a millisecond passed during the check, the stamp is older than intended: now -
            // 5000 could be read as 5001 ms ago and flip the edge case, so the check is run again.
            if (System.currentTimeMillis() == now) {
                return result;
            }
        }
    }

    @Test
    public void showTimingEdges() {
        final InterstitialAd ad = new InterstitialAd(activity, "p");
        // A fresh ad reports no error. Once a peek stamp is set, errorInCallBack turns true only
        // when more than 5000 ms have passed: 5000 ms gives false and 5001 gives true.
        assertFalse(ad.errorInCallBack());
        assertFalse(within(now -> { ad.mAdPeekStamp = now - 5000; return ad.errorInCallBack(); }));
        assertTrue(within(now -> { ad.mAdPeekStamp = now - 5001; return ad.errorInCallBack(); }));

        // A fresh ad may show. Showing needs at least 1000 ms since the last show click: 999 ms
        // blocks it and 1000 ms allows it.
        assertTrue(ad.judgeShowByIntervalTime());
        assertFalse(within(now -> { ad.mLastShowClickTime = now - 999; return ad.judgeShowByIntervalTime(); }));
        assertTrue(within(now -> { ad.mLastShowClickTime = now - 1000; return ad.judgeShowByIntervalTime(); }));
    }

    @Test
    public void timeoutPastTheEndIsTheLastOne() throws Exception {
        SdkSettings settings = fresh(SdkSettings.class);
        // Index 1 gives 3000. Index 7 is past the end of three entries, so the last entry, 5000,
        // is used. With no entries at all the default of 300000 ms applies.
        settings.setTimeouts(new long[]{1000, 3000, 5000});
        assertEquals(3000, settings.getTimeout(1));
        assertEquals(5000, settings.getTimeout(7));
        settings.setTimeouts(new long[0]);
        assertEquals(300000, settings.getTimeout(0));
    }

    @Test
    public void initRunsOnceAndRepeatCallsReturn() {
        // The count lives in a one-element array so the anonymous subclass can change it.
        final int[] inits = {0};
        MsAdInitManager manager = new TestInitManager() {
            @Override
            protected void innerInit(Activity a, String key, AdsInitCallback c) {
                inits[0]++;
            }
        };
        // A call without a callback and a call without an activity start nothing, so the count is
        // still 0 after the looper runs.
        manager.initAds("test", activity, network("k"), null);
        manager.initAds("test", null, network("k"), callback);
        ShadowLooper.idleMainLooper();
        assertEquals(0, inits[0]);
        // Two complete calls made before any answer reach innerInit only once.
        manager.initAds("test", activity, network("k"), callback);
        manager.initAds("test", activity, network("k"), callback);
        ShadowLooper.idleMainLooper();
        assertEquals(1, inits[0]);
        // After the success answer, a further call does not init again. Idling 100 s, which is
        // past the 80 s timeout shown in the next test, brings no "Time Out", and two success
        // answers reach the callback in all.
        manager.onInitSuccess();
        manager.initAds("test", activity, network("k"), callback);
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        assertEquals(1, inits[0]);
        assertEquals("[ok test, ok test]", calls.toString());
    }

    @Test
    public void initFailsWithoutKeysOrAnswer() throws Exception {
        MaxInitManager max = fresh(MaxInitManager.class);
        // An empty key fails at once with "no serverAppKey". The manifest key is then removed, and
        // each of the next two calls fails with the missing-key message, so a failure does not
        // stop later calls from being checked again.
        max.initAds("max", activity, network(""), callback);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("applovin.sdk.key");
        max.initAds("max", activity, network("k"), callback);
        ShadowLooper.idleMainLooper();
        max.initAds("max", activity, network("k"), callback);
        ShadowLooper.idleMainLooper();
        assertEquals("[fail max: no serverAppKey, fail max:applovin.sdk.key  missing in  manifest, fail max:applovin.sdk.key  missing in  manifest]", calls.toString());

        calls.clear();
        // TestInitManager never answers, so only the timeout ends the init: nothing has arrived
        // after 79 s, and "Time Out" arrives at 80 s.
        new TestInitManager().initAds("test", activity, network("k"), callback);
        ShadowLooper.idleMainLooper(79, TimeUnit.SECONDS);
        assertEquals("[]", calls.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[fail test:Time Out]", calls.toString());
    }

    @Test
    public void runWrapperStatusAndCancel() {
        final RunWrapper[] self = new RunWrapper[1];
        final List<String> seen = new ArrayList<>();
        // The body reads its own wrapper's state through the array that holds it, and sees it
        // running.
        self[0] = new RunWrapper(() -> seen.add("running " + self[0].isRunnig()));
        assertTrue(self[0].isIDEL());
        self[0].run();
        assertTrue(self[0].isDone());
        RunWrapper cancelled = new RunWrapper(() -> seen.add("cancelled ran"));
        // A wrapper cancelled before run skips its body yet ends done. A wrapper whose body throws
        // also ends done, and run returns normally; seen holds only the first wrapper's entry.
        cancelled.cancel();
        cancelled.run();
        assertTrue(cancelled.isDone());
        RunWrapper failing = new RunWrapper(() -> { throw new IllegalStateException(); });
        failing.run();
        assertTrue(failing.isDone());
        assertEquals("[running true]", seen.toString());
    }

    /** A network whose init never answers. */
    static class TestInitManager extends MsAdInitManager {
        /**
         * Does nothing, so this network never reports success or failure itself; the manager's
         * timeout answers unless a test calls onInitSuccess.
         */
        protected void innerInit(Activity a, String key, AdsInitCallback c) {
        }
        public void setCCPA(Context context) {
        }
        public void setCOPPA(Context context) {
        }
        public void setGDPR(Context context) {
        }
        public String getMediationVersion() {
            return "1";
        }
        public String getNetWorkVersion() {
            return "1";
        }
        public String getAdapterVersion() {
            return "1";
        }
        public String getAffName() {
            return "test";
        }
    }
}
