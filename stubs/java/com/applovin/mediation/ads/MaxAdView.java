/*
 * Stand-in for MAX's banner view (AppLovin MAX mediation), an ad service that can't be had here:
 * a plain view for one ad unit. loadAd answers on the main looper: it fails with
 * SDK_NOT_INITIALIZED until AppLovinSdk is initialized, then it fills. A click on the view while
 * it holds an ad is that ad's click. destroy drops the ad and any load not yet answered.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends View {
    private static final String NETWORK = "stand-in";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd loadedAd;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedAd != null) {
                    listener.onAdClicked(loadedAd);
                }
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!AppLovinSdk.getInstance(null).isInitialized()) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.SDK_NOT_INITIALIZED));
                    return;
                }
                loadedAd = new MaxAd(adUnitId, NETWORK);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        loadedAd = null;
    }
}
