/*
 * Shared part of the stand-in's full-screen MAX ads (AppLovin MAX mediation). loadAd answers on
 * the main looper: it fails with SDK_NOT_INITIALIZED until AppLovinSdk is initialized, then it
 * fills. showAd uses up the loaded ad: displayed (and, for a rewarded ad, its video and reward
 * events), then hidden in a later message, as when the user closes the ad.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class MaxFullscreenAd {
    private static final String NETWORK = "stand-in";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAd loadedAd;
    MaxAdListener listener;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                loadedAd = fill(adUnitId, listener, loadedAd);
            }
        });
    }

    /**
     * Answers one load of the ad unit: fails until AppLovinSdk is initialized (the ad held so far
     * is kept), then fills. Returns the ad held afterwards.
     */
    static MaxAd fill(String adUnitId, MaxAdListener listener, MaxAd held) {
        if (!AppLovinSdk.getInstance(null).isInitialized()) {
            listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.SDK_NOT_INITIALIZED));
            return held;
        }
        MaxAd ad = new MaxAd(adUnitId, NETWORK);
        listener.onAdLoaded(ad);
        return ad;
    }

    public void showAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                final MaxAd ad = loadedAd;
                loadedAd = null;
                if (ad == null) {
                    listener.onAdDisplayFailed(null, new MaxError(MaxError.NO_AD_LOADED));
                    return;
                }
                listener.onAdDisplayed(ad);
                played(ad);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdHidden(ad);
                    }
                });
            }
        });
    }

    /** What the ad does between displayed and hidden; nothing for an interstitial. */
    void played(MaxAd ad) {
    }
}
