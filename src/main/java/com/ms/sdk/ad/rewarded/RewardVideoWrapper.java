/*
 * Wraps one rewarded-video placement around a peek-then-show cycle. isReady and isValidated find a
 * ready adapter from the rewarded-video config and hold it in mPeekedRewardVideoAdapter. show
 * moves it into mShowingAdapter and runs playAd on the TaskQueue. The listener from
 * getMsBaseAdListener sends each adapter event through changeShowStatusAndReport and on to the
 * app's RewardedAdListener. Closing clears the showing tokens, destroys the wrapper and loads
 * again, while setLoadCallback either answers at once or schedules mLoadWrapper.
 */
package com.ms.sdk.ad.rewarded;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.ad.AbstractAd;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.strings.AdConstants;
import com.ms.sdk.e.config.AdConfig;
import com.ms.sdk.e.config.ConfigRefresher;
import com.ms.sdk.core.request.AdRequestFactory;
import com.ms.sdk.e.settings.SdkSettings;
import com.ms.sdk.core.display.ShowingAdHolder;
import com.ms.sdk.report.AdReporter;

import com.ms.sdk.adapter.networkInit.RunWrapper;
import common.lib.core.base.consts.StrTab;
import common.lib.core.base.task.EventLogger;
import common.lib.core.base.task.TaskQueue;
import common.lib.core.util.Logger;
import common.lib.core.util.NetworkUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class RewardVideoWrapper extends AbstractAd<RewardedLoadCallback> {
    /**
     * App listener set through setVideoAdListener; it may be null, so every callback checks it
     * first.
     */
    private RewardedAdListener mAdListener;
    private long videoTime = 0;
    /**
     * Last adapter event of the current show, written only by changeShowStatusAndReport.
     */
    private AdEvent mViewShowStatus;
    /**
     * Becomes true only on GIVEN_REWORD and goes back to false at the start of each playAd, so it
     * covers a single show.
     */
    private boolean isRewardCallback = false;

    private long mVideoStartTime;
    /**
     * Ready adapter found by isValidated but not yet shown; show hands it to mShowingAdapter and
     * nulls this field so it is used once.
     */
    private MsBaseAdapter mPeekedRewardVideoAdapter;
    private AdConfig mConfig;
    /**
     * Number of missing-config reports made so far, capped at 3 by canReportNTFound.
     */
    private int mConfigMissedCount;
    private boolean canReprotIsReay() {
        return false;
    }
    protected RewardVideoWrapper(Activity activity) {

        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
    }
    /**
     * Returns true for the first three null configs only, so NT_FOUND is reported at most three
     * times per instance. For example, a fourth miss leaves the count at 3 and returns false, and
     * the count is never reset here.
     */
    private boolean canReportNTFound(AdConfig config){
        if (config == null){
            if (mConfigMissedCount < 3){
                mConfigMissedCount++;
                return true;
            }
        }
        return false;
    }
    /**
     * Every adapter event passes through here. It clears the peek temp state, records the event,
     * sets the reward flag for GIVEN_REWORD and only then reports, so the flag is already set when
     * the report runs.
     */
    private void changeShowStatusAndReport(AdEvent adviewEvent) {
        resetAdPeekTemp();
        mViewShowStatus = adviewEvent;

        if (AdEvent.GIVEN_REWORD == adviewEvent) {
            isRewardCallback = true;
        }
        ReportAdEvent(adviewEvent);
    }
    private MsBaseAdListener getMsBaseAdListener() {
        // A fresh listener is built for each playAd; its callbacks read the wrapper's fields when
        // they fire, not when the listener is created.
        return new MsBaseAdListener() {
            @Override
            public void onAdClicked() {
                Logger.info("RewardVideo onAdClicked " + mCpPlacement);
                changeShowStatusAndReport(AdEvent.CLICK);
                if(mAdListener != null) {
                    mAdListener.onClicked();
                }
            }

            @Override
            public void onAdClosed() {
                Logger.info("RewardVideo onAdClosed " + mCpPlacement);
                changeShowStatusAndReport(AdEvent.CLOSE);

                // Clears the showing token that playAd set in ShowingAdHolder, and the ad token in
                // ConfigRefresher.
                resetAppStatusAndShowingAdToken();

                // The wrapper is destroyed before the next load starts, and the app hears onClosed
                // only after both.
                destroy();
                loadAfterClose();
                if (mAdListener != null){
                    mAdListener.onClosed();
                }
            }

            @Override
            public void onImpression(String jsonStr) {
                impressData = jsonStr;
                changeShowStatusAndReport(AdEvent.DID_SHOW);
            }

            @Override
            public void onAdOpenFail(String msg) {
                Logger.warn("RewardVideo onAdOpenFail: " + mCpPlacement + " reason : " + msg);
                // The fail reason is stored after the FAILED_SHOW report has been made.
                changeShowStatusAndReport(AdEvent.FAILED_SHOW);
                showFailReson = msg;
                if(mAdListener  != null) {
                    mAdListener.onShowFailed(msg);
                }
                Logger.error("RewardVideo onAdOpenFail, message: " + msg);
                // Sends a failed show down the full close path as well: CLOSE is reported, tokens
                // are cleared, a reload starts and the app also gets onClosed.
                onAdClosed();
            }

            @Override
            public void onAdOpened() {
                Logger.warn("RewardVideo onAdOpened: " + mCpPlacement);
                changeShowStatusAndReport(AdEvent.TO_SHOW);
                if(mAdListener  != null) {
                    mAdListener.onOpened();
                }
            }

            @Override
            public void onAdRewarded() {
                Logger.warn("RewardVideo onAdRewarded: " + mCpPlacement);
                changeShowStatusAndReport(AdEvent.GIVEN_REWORD);
                if(mAdListener  != null) {
                    mAdListener.onRewarded();
                }
            }
        };
    }
    /**
     * Sends IS_READY_EVENT only when the call did not come from the load wrapper and SDK settings
     * are enabled. A ready result also carries the URL-encoded aff JSON and the show request id
     * when a peeked adapter exists. Any exception is swallowed so logging cannot break the caller.
     */
    private void logIsReadyResult(boolean inLoadWrapper, boolean isReady, String ntreason) {
        if (!inLoadWrapper) {
            if (SdkSettings.getInstance().isEnabled()) {
                try {
                    HashMap<String, String> logMap = new HashMap<>();
                    logMap.put(AdConstants.IS_READY_RESULT, isReady ? "1" : "0");
                    if (isReady) {
                        if (mPeekedRewardVideoAdapter != null) {
                            if (mPeekedRewardVideoAdapter.getAffInfo() != null) {
                                String affJsonString = mPeekedRewardVideoAdapter.getAffInfo().mAffJson;
                                if (affJsonString != null) {
                                    logMap.put(AdConstants.AFF_JSON,
                                            URLEncoder.encode(affJsonString, StrTab.ENCODING));
                                }
                            }
                            logMap.put(AdConstants.REQUEST_ID, mShowReqestId);
                        }
                    }
                    if (!TextUtils.isEmpty(ntreason)) {
                        logMap.put(StrTab.REASON_KEY, ntreason);
                    }
                    EventLogger.getInstance().setEvent(AdConstants.IS_READY_EVENT).setParams(logMap).send();
                } catch (Throwable t) {

                }
            }
        }
    }
    private void notifyGiveReword() {
        if (mAdListener == null) {
            return;
        }
        // A failed show takes priority: it yields onRewardFailed even if the reward flag was set
        // earlier.
        if (mViewShowStatus == AdEvent.FAILED_SHOW) {
            mAdListener.onRewardFailed("Watch ads has error failed show");
            return;
        }
        if (isRewardCallback) {
            mAdListener.onRewarded();
        }
    }

    private void resetAppStatusAndShowingAdToken() {
        ConfigRefresher.getInstance().setAdToken(null);
        ShowingAdHolder.getInstance().setShowingKey(null);
    }

    private void judgeReward() {
    }

    /**
     * Returns milliseconds since playAd stamped the start, then zeroes the start so a second call
     * returns 0. For example, start 1000 and now 31000 give 30000.
     */
    private long getVideoTime() {
        videoTime = 0;
        if (mVideoStartTime > 0) {
            videoTime = System.currentTimeMillis() - mVideoStartTime;
            mVideoStartTime = 0;
        }
        return videoTime;
    }
    private void tryToGiveReward() {
        // Acts only when the show neither rewarded nor closed. It posts onRewardFailed followed by
        // onClosed, then destroys a still-visible adapter so playback stops.
        if (AdEvent.GIVEN_REWORD != mViewShowStatus && mViewShowStatus != AdEvent.CLOSE) {
            TaskQueue.post(new RunWrapper(new Runnable() {
                @Override
                public void run() {
                    if (mAdListener != null) {
                        mAdListener.onRewardFailed("ERROR: Abnormal return to the game!");
                        mAdListener.onClosed();
                    }
                    Logger.info(
                            "MsRewardVideoWrapper onAppStatusChange call onVideoAdClosed()");
                }
            }));

            //当前如果是播放中就要取消播放
            if (mShowingAdapter != null && mShowingAdapter.isShown()) {
                mShowingAdapter.destroy();
                mShowingAdapter = null;
            }
        }
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    /**
     * Key 如果有效并且可以拉取广告，则认为可以显示
     */
    @Override
    public boolean isReady() {
        boolean ready = false, isNet = false, keyValidated = false, isvalidated = false, canfill = false;
        if (mShowingAdapter != null) {
            return false;
        }

        isNet = NetworkUtils.isNetworkAvailable(MsSDK.getContext());
        if (!isNet) {
            return false;
        }
        keyValidated = isValidated();
        if (keyValidated) {
            canfill = isCanFill();
            isvalidated = keyValidated;
        }
        if (isvalidated && canfill) {
            ready = true;
        }
        return ready;
    }

    @Override
    public boolean isRewardCallback() {
        return isRewardCallback;
    }

    @Override
    protected boolean isValidated() {
        boolean keyFound = false;
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isValid()) {
            if (!errorInCallBack()) {
                return true;
            } else {
                mAdPeekStamp = 0;
                mPeekedRewardVideoAdapter = null;
            }
        }
        resetConfig();

        if (mConfig == null) {
            return false;
        }
        mRequest = AdRequestFactory.create(mConfig);
        if (mRequest == null) {
            return false;
        }

        // Only the first aff entry of the config is tried, so the config must list at least one.
        MsBaseAdapter adapter = mRequest.findAdapter(MsSDK.getContext(), mConfig.getAffInfos().get(0).mAffName, false);

        // 只保留已就绪的 adapter
        if (adapter != null && adapter.isReady()) {
            keyFound = true;
        } else {
            keyFound = false;
            adapter = null;
        }

        if (keyFound && adapter != null) {
            Logger.info("MsRewardVideoWrapper peek成功，key: "
                    + adapter.getAffInfo().mAffKey);
        } else {
            Logger.info("MsRewardVideoWrapper peek失败 ");
        }

        // A failed peek does not overwrite the field, so whatever mPeekedRewardVideoAdapter held
        // before is kept.
        if (adapter != null) {
            mPeekedRewardVideoAdapter = adapter;
            mAdPeekStamp = System.currentTimeMillis();
        }
        return keyFound;
    }
    @Override
    protected void playAd() {
        if (null != mShowingAdapter) {

            if (mShowingAdapter.getAffInfo() != null) {
                Logger.info("视频广告展示,key is ："
                        + mShowingAdapter.getAffInfo().mAffKey);
            }
            // 记录开始播放状态
            isRewardCallback = false;
            mAdPeekStamp = System.currentTimeMillis();
            mShowReqestId = mShowingAdapter.getRequestId();
            ShowingAdHolder.getInstance().setShowingKey(mShowingAdapter.getAffInfo().getPrimaryKey());
            mVideoStartTime = System.currentTimeMillis();

            ConfigRefresher.getInstance().startRefresh();
            // The listener is attached before show() so that callbacks fired during show are not
            // lost.
            mShowingAdapter.setMsBaseAdListener(getMsBaseAdListener());
             mShowingAdapter.show();
            if (mRequest != null) {
                mRequest.onShown(mShowingAdapter);
            }
        }
    }
    public void reportPluginShow(String error) {
        AdReporter.reportShow(mCpPlacement, getShowingAffinfoJson(), error, mShowReqestId);
    }
    public void reportPluginShowDid(String error) {
        AdReporter.reportShowDid(mCpPlacement, getShowingAffinfoJson(), error, mShowReqestId);
    }
    public void reportRDRewardCancel(String error) {
        AdReporter.reportRewardCancel(mCpPlacement, getShowingAffinfoJson(), error, mShowReqestId);
    }
    public void reportRDRewardClick(String error) {
        AdReporter.reportRewardClick(mCpPlacement, getShowingAffinfoJson(), error, mShowReqestId);
    }
    public void reportRDRewardClose(String error) {
        AdReporter.reportRewardClose(mCpPlacement, getShowingAffinfoJson(), error, mShowReqestId);
    }
    public void reportRDRewardGiven(String error) {
        AdReporter.reportRewardGiven(mCpPlacement, getShowingAffinfoJson(), error, mShowReqestId);
    }

    @Override
    protected void resetConfig() {
        // The config key is the ad type joined to the suffix with an underscore.
        String adType = MsAdType.REWARDVIDEO + "_" + AdConstants.CONFIG_KEY_SUFFIX;
        AdConfig ac = ConfigRefresher.getInstance().getConfig(adType);
        if (canReportNTFound(ac)){
            ReportAdEvent(AdEvent.NT_FOUND);
            Logger.error("视频广告位没有查询到有效配置，请稍后重试");
        }
        // Assigned even when null, so a missing config makes isValidated return false.
        mConfig = ac;
    }
    public void setVideoAdListener(RewardedAdListener adListener) {
        this.mAdListener = adListener;
    }
    /**
     * Ignores an empty placement. It gives up silently when no adapter can be peeked, and refuses
     * calls that come too close together with onShowFailed. The swap and play are done later on
     * the TaskQueue.
     */
    public void show(final String placement) {
        if (TextUtils.isEmpty(placement)) {
            Logger.debug(" invalidated placement");
            return;
        }
        mCpPlacement = placement;
        if(!isValidated()){
            return;
        }
        if(!judgeShowByIntervalTime()){
            if(mAdListener != null) {
                mAdListener.onShowFailed("Click to play continuously, ignore clicks");
            }
            return;
        }
        markShow();
        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again inside the task because the field can change between posting
                    // and running.
                    if (mPeekedRewardVideoAdapter != null) {
                        mShowingAdapter = mPeekedRewardVideoAdapter;
                        mPeekedRewardVideoAdapter = null;
                        MsAffInfo affInfo = mShowingAdapter.getAffInfo();
                        if (affInfo != null) {
                            // The caller's placement is written into the aff info before playing,
                            // so later reports carry it.
                            affInfo.mCpApId = mCpPlacement;
                        }
                        playAd();
                    } else {
                        Logger.debug("视频广告没有达到显示条件");
                    }
                } catch (Throwable t) {
                    getMsBaseAdListener().onAdOpenFail("show failed: " + t.getMessage());
                }
            }
        });
    }
    @Override
    protected void loadFailFromWrapper(RewardedLoadCallback localCallback) {
        localCallback.onLoadFailed();
    }
    @Override
    protected void loadSuccessFromLoadWrapper(RewardedLoadCallback adsCallback) {
        adsCallback.onLoadSucceeded();
    }
    @Override
    public void setLoadCallback(RewardedLoadCallback adsCallback) {
        this.mAdsCallback = adsCallback;
        if (isValidated()){
            if (null != mAdsCallback) {
                mAdsCallback.onLoadSucceeded();
                mAdsCallback = null;
            }
            if (mLoadCallCount.get() > 0) {
                mLoadCallCount.set(0);
                TaskQueue.remove(mLoadWrapper);
            }
        }else {
            if (mLoadCallCount.get() == 0) {
                mLoadCallCount.set(1);
                // Removing before posting keeps mLoadWrapper queued at most once.
                TaskQueue.remove(mLoadWrapper);
                TaskQueue.postDelayed(mLoadWrapper, 3*1000);
            }
        }
     }

}
