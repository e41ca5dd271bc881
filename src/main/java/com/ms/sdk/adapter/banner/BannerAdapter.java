/*
 * One network's banner: a view that loads an ad into itself. BaseBannerAd gives it its config
 * entry, the banner type and a click listener, starts its loads and adds getAdView to its
 * container once a load succeeds. mLoading is set by the subclass from the start of a load until
 * its answer (or errorLoading, when load threw); isValid tells whether it holds a loaded ad.
 */
package com.ms.sdk.adapter.banner;

import android.view.View;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;

public abstract class BannerAdapter {
    protected MsAffInfo mAffInfo;
    protected MsAdType mBannerType;
    protected MsBannerListener mBannerListener;
    protected volatile boolean mLoading;

    public abstract void load(MsBannerLoadCallback callback);

    public abstract boolean isValid();

    public abstract View getAdView();

    /**
     * Loads a new ad into the same view, answering the callback of the last load.
     */
    public abstract void reload();

    public abstract void destroy();

    public MsAffInfo getAffInfo() {
        return mAffInfo;
    }

    public void setAffInfo(MsAffInfo affInfo) {
        mAffInfo = affInfo;
    }

    public void setBannerType(MsAdType bannerType) {
        mBannerType = bannerType;
    }

    public void setBannerListener(MsBannerListener listener) {
        mBannerListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void errorLoading() {
        mLoading = false;
    }
}
