/*
 * Stand-in for MAX's banner view (AppLovin MAX mediation), an ad service that can't be had here:
 * a plain view for one ad unit. loadAd answers on the main looper, as MaxFullscreenAd's does. A
 * click on the view while it holds an ad is that ad's click. destroy drops the ad and any load not
 * yet answered.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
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
                loadedAd = MaxFullscreenAd.fill(adUnitId, listener, loadedAd);
            }
        });
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        loadedAd = null;
    }
}
