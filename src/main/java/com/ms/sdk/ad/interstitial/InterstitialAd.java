/*
 * Drives one interstitial placement from readiness check to display and close. isValidated reuses
 * a cached adapter or builds a request from the placement config and keeps the adapter named by
 * the first affiliate entry, if it is ready. show() applies an interval gate and a 2.5-second
 * guard, then posts playAd to TaskQueue. playAd attaches a fresh MsBaseAdListener and shows the
 * ad. That listener reports ad events and relays callbacks to the app listener, and on close it
 * destroys the ad and reloads. setLoadCallback reports success at once or schedules mLoadWrapper
 * once, three seconds later.
 */
package com.ms.sdk.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.e.config.AdConfig;
import com.ms.sdk.e.config.ConfigRefresher;
import com.ms.sdk.core.display.ShowingAdHolder;
import com.ms.sdk.core.request.AdRequestFactory;
import com.ms.sdk.e.settings.SdkSettings;
import com.ms.sdk.ad.AbstractAd;
import com.ms.sdk.ad.AbstractAd.AdEvent;
import com.ms.sdk.strings.AdConstants;

import com.ms.sdk.adapter.networkInit.RunWrapper;
import common.lib.core.base.consts.StrTab;
import common.lib.core.base.task.EventLogger;
import common.lib.core.base.task.TaskQueue;
import common.lib.core.util.Logger;
import common.lib.core.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

public class InterstitialAd extends AbstractAd<InterstitialLoadCallback> {
    /**
     * Held weakly so the Activity can still be collected; get() may return null by the time
     * isValidated passes it to findAdapter.
     */
    private WeakReference<Context> mContext;
    private InterstitialAdListener mMsInterstitialAdListener;
    private AdConfig mConfig;
    /**
     * Set by playAd and cleared by logShowNOK, so FAILED_SHOW is reported at most once per playAd.
     */
    private boolean mLogShowOk;
    /**
     * Time of the last playAd; show() ignores calls made within 2500 ms of it.
     */
    private long mLastShowingILTime;

    public InterstitialAd(Activity activity, String cpApId) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<>(activity);
        mCpPlacement = cpApId;
    }

    @Override
    public boolean isRewardCallback() {
        return false;
    }

    /**
     * Builds a new listener on every playAd; each callback reads mMsInterstitialAdListener when it
     * runs, so a listener set or cleared later is honoured.
     */
    private MsBaseAdListener getMsBaseAdListener() {
        return new MsBaseAdListener() {
            @Override
            public void onAdOpened() {
                resetAdPeekTemp();
                Logger.debug("MsInterstitial onAdOpened: " + mCpPlacement);
                TaskQueue.post(new RunWrapper(new Runnable() {
					public void run() {
                        if (mMsInterstitialAdListener != null) {
                            mMsInterstitialAdListener.onOpened();
                        }
                    }
                }));
                InterstitialAd.this.ReportAdEvent(AdEvent.TO_SHOW);
            }

            @Override
            public void onImpression(String impressData) {
            	InterstitialAd.this.impressData = impressData;
                InterstitialAd.this.ReportAdEvent(AdEvent.DID_SHOW);
            }

            @Override
            public void onAdClicked() {
            	resetAdPeekTemp();
                Logger.debug("MsInterstitial onAdClicked: " + mCpPlacement);
                TaskQueue.post(new RunWrapper(new Runnable() {
					public void run() {
                        if (mMsInterstitialAdListener != null) {
                            mMsInterstitialAdListener.onClicked();
                        }
                    }
                }));
                InterstitialAd.this.ReportAdEvent(AdEvent.CLICK);
            }

            @Override
            public void onAdClosed() {
                resetAdPeekTemp();
                Logger.debug("MsInterstitial onAdClosed: " + mCpPlacement);
                // Clears the showing key set by playAd.
                ShowingAdHolder.getInstance().setShowingKey(null);
                InterstitialAd.this.ReportAdEvent(AdEvent.CLOSE);
                // CLOSE is reported before destroy(); loadAfterClose starts the next load.
                // onClosed is then called directly, not posted through TaskQueue like the other
                // app callbacks.
                destroy();
                loadAfterClose();
                if (mMsInterstitialAdListener != null) {
                    mMsInterstitialAdListener.onClosed();
                }

            }

            @Override
            public void onAdOpenFail(String message) {
                Logger.debug("MsInterstitial onAdOpenFail: " + mCpPlacement + ", message: " + message);
                showFailReson = message;
                // Sends FAILED_SHOW only if a playAd set mLogShowOk and no failure has been
                // reported for it yet.
                logShowNOK();
                TaskQueue.post(new RunWrapper(new Runnable() {
					public void run() {
                        if (mMsInterstitialAdListener != null) {
                            mMsInterstitialAdListener.onOpenFailed(message);
                        }
                    }
                }));
                // An open failure also runs the full close path: the key is cleared, CLOSE is
                // reported, the ad is destroyed and reloaded, and onClosed is called.
                onAdClosed();
            }

            @Override
            public void onAdRewarded() {
                resetAdPeekTemp();
            }
        };
    }

    @Override
    public void setLoadCallback(InterstitialLoadCallback loadCallback) {
        mAdsCallback = loadCallback;
        if (isValidated()) {
            if (mAdsCallback != null ) {
                mAdsCallback.onLoadSucceeded(mCpPlacement);
            }
            if (mLoadCallCount.get() > 0) {
                mLoadCallCount.set(0);
                TaskQueue.remove(mLoadWrapper);
            }
        } else {
            if (mLoadCallCount.get() == 0) {
                mLoadCallCount.set(1);
                // The wrapper is removed before it is re-posted, so at most one copy is ever
                // queued.
                TaskQueue.remove(mLoadWrapper);
                TaskQueue.postDelayed(mLoadWrapper, 3000L);
            }
        }
    }

    @Override
    protected void loadSuccessFromLoadWrapper(InterstitialLoadCallback callBack) {
        callBack.onLoadSucceeded(mCpPlacement);
    }

    @Override
    protected void loadFailFromWrapper(InterstitialLoadCallback callBack) {
        callBack.onLoadFailed(mCpPlacement);
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public boolean isReady() {
        if (mShowingAdapter != null && mShowingAdapter.isShown()) {
            return false;
        }
        boolean isConnected = NetworkUtils.isNetworkAvailable(MsSDK.getContext());
        if (isConnected) {
            return isValidated() && isCanFill();
        }
        return isConnected;
    }

    @Override
    protected boolean isValidated() {
        try {
            boolean keyFound = false;
            if (mShowingAdapter != null && mShowingAdapter.isValid()) {
                if (!errorInCallBack()) {
                    return true;
                } else {
                    // Drops the cached adapter and its peek stamp so that a fresh one is looked up
                    // below.
                    mAdPeekStamp = 0;
                    mShowingAdapter = null;
                }
            }
            resetConfig();
            if (mConfig == null) {
                return false;
            }
            //开始做校验
            mRequest = AdRequestFactory.create(mConfig);
            if (mRequest == null) {
                return false;
            }

            // Only the first affiliate entry of the config is used; an adapter that is found but
            // not ready is discarded.
            mShowingAdapter = mRequest.findAdapter(mContext.get(), mConfig.getAffInfos().get(0).mAffName, true);
            keyFound = mShowingAdapter != null && mShowingAdapter.isReady();
            if (!keyFound) {
                mShowingAdapter = null;
            }
            // The request id and peek time are recorded only when an adapter was kept.
            if (mShowingAdapter != null) {
                mShowReqestId = mShowingAdapter.getRequestId();
                mAdPeekStamp = System.currentTimeMillis();
            }
            Logger.info("Inter ads :" + mCpPlacement + " isReady return " + keyFound);
            return keyFound;
        } catch (Throwable e) {
            Logger.info("Inter ads " + mCpPlacement + " isReady return false, exception happened :" + e.getMessage());

            return false;
        }
    }

    @Override
    protected void playAd() {
        ShowingAdHolder.getInstance().setShowingKey(mShowingAdapter.getAffInfo().getPrimaryKey());
        ConfigRefresher.getInstance().recordShow();
        mLogShowOk = true;
        mLastShowingILTime = System.currentTimeMillis();
        mShowingAdapter.setMsBaseAdListener(getMsBaseAdListener());
        mShowingAdapter.show();
        if (mRequest != null)  {
            mRequest.onShown(mShowingAdapter);
        }
    }

    @Override
    protected void resetConfig() {
        // The config key depends only on the ad type and a constant suffix, not on mCpPlacement,
        // so every instance reads the same placement config.
        String adPos = MsAdType.INTERSTITIAL + "_" + AdConstants.PLACEMENT_SUFFIX;

        mConfig = ConfigRefresher.getInstance().getConfig(adPos);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mMsInterstitialAdListener = listener;
    }

    /**
     * When the interval gate rejects the call, onOpenFailed is called synchronously. The showing
     * and 2500 ms checks, by contrast, return silently. For example, a playAd at t=10000 followed
     * by show() at t=11500 gives 1500 < 2500, so the call is ignored.
     */
    public void show() {
        if (!judgeShowByIntervalTime()) {
            if (mMsInterstitialAdListener != null) {
                mMsInterstitialAdListener.onOpenFailed("Click to play continuously, ignore clicks");
            }
            return;
        }
        markShow();
        // Because && binds tighter than ||, this reads as (an adapter is shown) or (the last
        // playAd was under 2500 ms ago).
        if (mShowingAdapter != null && mShowingAdapter.isShown() ||
                System.currentTimeMillis() - mLastShowingILTime < 2500) {
            Logger.log("IL Ad is showing now, please wait a moment.");
            return;
        }
        showAfterCheck();
    }

    private void showAfterCheck() {
        // Validates again right before showing, which may swap or null mShowingAdapter.
        if (!isValidated()) {
            Logger.info(" interads not ready");
            return;
        }
        TaskQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again at run time because the field can change between
                            // posting and running, for example through another isValidated call.
                            if (mShowingAdapter != null) {
                                // Stamps this instance's placement id into the affiliate info
                                // before it is played.
                                mShowingAdapter.getAffInfo().mCpApId = mCpPlacement;
                                playAd();
                            } else {
                                Logger.warn("inter ads " + mCpPlacement + "没有达到显示条件");
                            }
                        } catch (Throwable e) {
                            getMsBaseAdListener().onAdOpenFail("show failed: " + e.getMessage());
                        }
                    }
                });
    }

    private void logShowNOK() {
        if (!mLogShowOk) {
            return;
        }
        mLogShowOk = false;
        ReportAdEvent(AdEvent.FAILED_SHOW);
    }

    private void logIsReadyResult(boolean result, boolean isValid, String reason) {
        // Sends nothing for a true result or when SDK settings are disabled. The affiliate JSON is
        // URL-encoded, and it and the request id are included only when the check was valid and an
        // adapter is held.
        if (result || !SdkSettings.getInstance().isEnabled()) {
            return;
        }
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put(AdConstants.KEY_PLACEMENT, mCpPlacement);
            param.put(AdConstants.KEY_VALIDATED, isValid ? "1" : "0");
            if (isValid && mShowingAdapter != null) {
                if (mShowingAdapter.getAffInfo() != null && mShowingAdapter.getAffInfo().mAffJson != null) {
                    param.put(AdConstants.KEY_AFF_JSON, URLEncoder.encode(mShowingAdapter.getAffInfo().mAffJson, StrTab.ENCODING));
                }
                param.put(AdConstants.KEY_REQUEST_ID, mShowReqestId);
            }
            if (!TextUtils.isEmpty(reason)) {
                param.put(StrTab.REASON_KEY, reason);
            }
            EventLogger.getInstance().setEvent(AdConstants.EVENT_IS_READY_RESULT).setParams(param).send();
        } catch (Throwable e) {
        }
    }
}
