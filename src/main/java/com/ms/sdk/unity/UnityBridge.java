/*
 * The banners a Unity game asks for, one BannerAd per placement, each laid over the attached
 * Activity, across its width, at the bottom of the screen or, in MODE_TOP, at the top. State 1
 * shows a placement's banner, making it on first use; it turns visible when its ad is shown, or at
 * once when it already holds an ad. State 0 hides it. Releasing a banner destroys it and takes
 * its view off the screen. A banner's show and click reach the event listener as banner_didshow
 * and banner_didclick with the placement. Calls may come from the game's thread: the work runs on
 * the Activity's UI thread.
 */
package com.ms.sdk.unity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.sdk.banner.BannerAd;
import com.ms.sdk.banner.BannerAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnityBridge {
    public static final int MODE_BOTTOM = 0;
    public static final int MODE_TOP = 1;
    private static final String EVENT_DID_SHOW = "banner_didshow";
    private static final String EVENT_DID_CLICK = "banner_didclick";

    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private volatile UnityEventListener mEventListener;
    private volatile int mMode = MODE_BOTTOM;
    private final Map<String, BannerAd> mBanners = new ConcurrentHashMap<>();

    protected void attachActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    protected void setEventListener(UnityEventListener listener) {
        mEventListener = listener;
    }

    protected void setAllBannerState(int state) {
        for (String placement : mBanners.keySet()) {
            setBannerState(placement, state);
        }
    }

    protected void setBannerState(final String placement, final int state) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                BannerAd banner = mBanners.get(placement);
                if (banner == null && state == 1) {
                    banner = newBanner(placement);
                }
                if (banner == null) {
                    return;
                }
                banner.setHiden(state != 1);
                ViewGroup view = (ViewGroup) banner.getBannerView();
                // An empty container has no shown ad yet: it turns visible when the ad is shown.
                view.setVisibility(state == 1 && view.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void releaseBanner(final String placement) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                BannerAd banner = mBanners.remove(placement);
                if (banner == null) {
                    return;
                }
                View view = banner.getBannerView();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                banner.destroy();
            }
        });
    }

    protected void applyBannerMode(int mode) {
        mMode = mode;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                for (BannerAd banner : mBanners.values()) {
                    banner.getBannerView().setLayoutParams(layoutParams());
                }
            }
        });
    }

    private BannerAd newBanner(final String placement) {
        Activity activity = mActivity.get();
        BannerAd banner = new BannerAd(activity, placement);
        banner.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onShown() {
                sendEvent(EVENT_DID_SHOW, placement);
            }

            @Override
            public void onClicked() {
                sendEvent(EVENT_DID_CLICK, placement);
            }
        });
        activity.addContentView(banner.getBannerView(), layoutParams());
        mBanners.put(placement, banner);
        return banner;
    }

    private FrameLayout.LayoutParams layoutParams() {
        int gravity = mMode == MODE_TOP ? Gravity.TOP : Gravity.BOTTOM;
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL);
    }

    private void sendEvent(String eventName, String placement) {
        UnityEventListener listener = mEventListener;
        if (listener != null) {
            listener.onEvent(eventName, "", placement);
        }
    }

    /**
     * Runs the task on the attached Activity's UI thread, at once when called there; without an
     * Activity it is dropped.
     */
    private void runOnUi(Runnable task) {
        Activity activity = mActivity.get();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }
}
