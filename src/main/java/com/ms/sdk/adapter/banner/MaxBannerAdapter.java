/*
 * The MAX banner: a MaxAdView for the entry's ad unit, made on the first load with the SDK's
 * context and kept across loads, so a reload refreshes the ad in place. A load answers the
 * callback of that load with the impression JSON of the ad, or with the MAX error code; a click
 * on the loaded ad goes to the banner listener. MAX's full-screen show events do not apply to a
 * banner, which is on screen while its view is.
 */
package com.ms.sdk.adapter.banner;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MaxBaseAdapter;

public class MaxBannerAdapter extends BannerAdapter {
    private MaxAdView mAdView;
    private MaxAd mLoadedAd;
    private MsBannerLoadCallback mLoadCallback;

    @Override
    public void load(MsBannerLoadCallback callback) {
        mLoadCallback = callback;
        if (mAdView == null) {
            mAdView = new MaxAdView(mAffInfo.mAffKey, MsSDK.getContext());
            mAdView.setListener(mAdListener);
        }
        mLoading = true;
        mAdView.loadAd();
    }

    @Override
    public boolean isValid() {
        return mAdView != null && mLoadedAd != null;
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void reload() {
        load(mLoadCallback);
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        mLoadedAd = null;
        mLoading = false;
    }

    private final MaxAdViewAdListener mAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            mLoadedAd = ad;
            mLoading = false;
            if (mLoadCallback != null) {
                mLoadCallback.onLoaded(MaxBaseAdapter.generateShowInfo(ad, mAffInfo));
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            mLoading = false;
            if (mLoadCallback != null) {
                mLoadCallback.onError(mBannerType + " failed with code: " + error.getCode());
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mBannerListener != null) {
                mBannerListener.onClicked();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }
    };
}
