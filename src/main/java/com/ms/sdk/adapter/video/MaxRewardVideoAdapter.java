/*
 * Wraps an AppLovin MAX rewarded ad as a rewarded-video adapter. load() checks that the MAX
 * manager is initialised and that an ad-unit key is configured, then loadAd() gets the MAX
 * instance for the current activity and starts loading. Results arrive later through mAdListener,
 * which records the loaded ad, reports to the stored load callback, and forwards open, impression,
 * reward, click, close and display-failure events to the base listener. The adapter counts as
 * ready only while it holds both the MAX instance and a loaded ad. Closing the ad or a display
 * failure clears both through destroy(), so a new load is needed before the next show.
 */
package com.ms.sdk.adapter.video;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ms.sdk.adapter.MaxBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;

import common.lib.core.util.Logger;

public class MaxRewardVideoAdapter extends MaxBaseAdapter {

    /**
     * Set by loadAd and cleared on load failure and in destroy(); when it is null, isReady() is
     * false.
     */
    private MaxRewardedAd rewardedAd = null;
    /**
     * The ad delivered by onAdLoaded; isReady() checks only that it is present, not what it holds.
     */
    private MaxAd mLoadedAd;
    /**
     * Kept so the listener can report load results to the caller of the most recent load().
     */
    private LoadCallback<String> mLoadCallback;

    /**
    * 开始加载
    *
    */
    private void loadAd(LoadCallback<String> loadCallback){
        loadStart();
        // Any exception while getting, configuring or starting the ad is reported to the callback
        // as a load error instead of propagating.
        try {
            rewardedAd = MaxRewardedAd.getInstance(mAffInfo.mAffKey,MsAdInitManager.mActRef.get());
            // Set before loadAd() so the load outcome reaches mAdListener.
            rewardedAd.setListener(mAdListener);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    // Revenue callbacks also call generateShowInfo with the paid ad; the returned
                    // info is discarded here.
                    generateShowInfo(maxAd);
                }
            });
            // Returns at once; the outcome arrives later in onAdLoaded or onAdLoadFailed.
            rewardedAd.loadAd();
        }catch (Throwable throwable){
            if(null != loadCallback){
                loadCallback.onError(mAffInfo.getPrimaryKey(),getAdType() + " load failed with throwable: " + throwable.getMessage());
            }
        }
    }

    @Override
    public void destroy() {
        // Drops both references so isReady() becomes false; the listener also calls this after the
        // ad closes or fails to display.
        rewardedAd = null;
        mLoadedAd = null;
        Logger.info(" destroy exec in" + getAdType() + " affinfo " + mAffInfo.mAffKey);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null && mLoadedAd != null; // 表示封装类的对象还存在，以及广告加载成功，才算是ready
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {

        // Stored before the checks, so the not-initialised path and the listener report to the
        // same callback.
        mLoadCallback = loadCallback;

        if(!MaxInitManager.getInstance().isMgrInited()){
            Logger.info("not inited " + getClass().getSimpleName());
            // When MAX is not initialised, the callback gets onError with the text "not inited",
            // and no load is started.
            mLoadCallback.onError(null, "not inited");
            return;
        }

        // With no mAffInfo, or an empty ad-unit key below, the load ends through onError too.
        if(null == mAffInfo){
            mLoadCallback.onError(null, "no affinfo");
            return;
        }

        if(TextUtils.isEmpty(mAffInfo.mAffKey)){
            Logger.warn("config of inter has error,no affkey");
            mLoadCallback.onError(mAffInfo.getPrimaryKey(), "no affkey");
            return;
        }
        loadAd(loadCallback);
    }

    @Override
    public void show() {
        // Does nothing unless a loaded ad is held, so show() before onAdLoaded or after a close
        // has no effect.
        if(!isReady()){
            return;
        }
        rewardedAd.showAd();
    }

    private MaxRewardedAdListener mAdListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {
            // Marks the shown state before notifying; onAdHidden later calls resetShown() to undo
            // it.
            didShown();
            if(null != mMsBaseAdListener){
                mMsBaseAdListener.onAdOpened();
                mMsBaseAdListener.onImpression(generateShowInfo(maxAd));
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {

        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            if(null != mMsBaseAdListener){
                // The reward is forwarded without the MaxReward details.
                mMsBaseAdListener.onAdRewarded();
            }
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // The ad is stored before the callback runs, so isReady() is already true inside it.
            mLoadedAd = maxAd;
            if(null != mLoadCallback){
                mLoadCallback.onLoaded(mAffInfo.getPrimaryKey());
            }

            generateShowInfo(maxAd);

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            // Clearing the instance keeps isReady() false, and the next load calls getInstance
            // again.
            rewardedAd = null;
            if(null != mLoadCallback){
                mLoadCallback.onError(mAffInfo.getPrimaryKey(),getAdType() + "load failed with code: " + maxError.getCode());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if(null != mMsBaseAdListener){
                mMsBaseAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            Log.d("TAG", getAdType() + "was hidden.");
            // Close order: reset the shown state, tell the base listener, then drop the ad so a
            // fresh load is required.
            resetShown();
            if(null != mMsBaseAdListener){
                mMsBaseAdListener.onAdClosed();
            }
            destroy();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

            if(null != mMsBaseAdListener){
                // A display failure goes to the base listener as an open failure, and carries only
                // the MAX error code.
                mMsBaseAdListener.onAdOpenFail("show failed with code: " + maxError.getCode());
            }
            destroy();
        }
    };
}
