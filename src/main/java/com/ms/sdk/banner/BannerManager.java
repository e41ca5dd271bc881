/*
 * Singleton front end over UnityBridge that lets a host show, hide and destroy banners by
 * placement, one at a time or all at once, with state 1 meaning show and 0 hide. bindActivity
 * attaches the Activity and installs a listener that turns bridge events into per-placement
 * BannerAdListener callbacks, so listeners set before or after binding both receive them.
 */
package com.ms.sdk.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.unity.UnityBridge;
import com.ms.sdk.unity.UnityEventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BannerManager extends UnityBridge{
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BannerManager instance;

    public static BannerManager getInstance() {
        if (instance == null){
            synchronized (BannerManager.class){
                if (instance == null){
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }
    private Map<String, BannerAdListener> listeners = new ConcurrentHashMap<>(2);
    private UnityEventListener unityListener = new UnityEventListener() {

        // Drops events with an empty name or placement, or for a placement with no listener; only
        // the show and click event names are passed on, others are ignored. Exceptions from host
        // callbacks are printed, not rethrown.
        @Override
        public void onEvent(String eventName, String arg, String placement) {
            try {
                if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(placement) || !listeners.containsKey(placement)) {
                    return;
                }
                BannerAdListener listener = listeners.get(placement);
                if (listener == null) {
                    return;
                }
                if ("banner_didshow".equals(eventName)) {
                    listener.onShown();
                } else if ("banner_didclick".equals(eventName)) {
                    listener.onClicked();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Replaces any earlier listener; a null listener just removes it, which also keeps nulls out
     * of the ConcurrentHashMap.
     */
    public void setListener(String placement, BannerAdListener listener) {
        this.listeners.remove(placement);
        if (listener != null) {
            this.listeners.put(placement, listener);
        }
    }

    public void showBanners() {
        setAllBannerState(1);
    }

    public void hideBanners() {
        setAllBannerState(0);
    }

    public void bindActivity(Activity activity) {
        attachActivity(activity);
        setEventListener(unityListener);
    }

    public void removeListener(String placement) {
        this.listeners.remove(placement);
    }

    public void destroyBanner(String placement) {
        releaseBanner(placement);
    }

    @Deprecated
    public void setBannerMode(int mode) {
        applyBannerMode(mode);
    }

    public void showBanner(String placement) {
        setBannerState(placement, 1);
    }

    public void hideBanner(String placement) {
        setBannerState(placement, 0);
    }
}
