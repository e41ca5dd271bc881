/*
 * Adapts one MAX interstitial placement to the SDK's adapter contract. load checks that the shared
 * MaxInitManager has finished and that an affiliate key exists, and then loadAd builds a fresh
 * MaxInterstitialAd on the Activity held in MsAdInitManager.mActRef and starts loading. The inner
 * listener records the loaded ad, which makes isReady true, and reports the load result through
 * the LoadCallback saved by load. It also forwards display, click and close events to
 * mMsBaseAdListener. Hiding or failing to display calls destroy, so each ad object serves one show
 * and a new load is needed afterward.
 */
package com.ms.sdk.adapter.interstitial;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ms.sdk.adapter.MaxBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;

import common.lib.core.util.Logger;

public class MaxInterstitalAdapter extends MaxBaseAdapter {
  /**
   * Replaced on every loadAd and cleared on load failure or destroy; show acts only while both
   * this and mLoadedAd are non-null.
   */
  private MaxInterstitialAd mInterstitialAd = null;
  private LoadCallback<String> mLoadCallback;
  /**
   * Set by onAdLoaded to the MaxAd from the latest successful load; it is the second half of the
   * isReady check.
   */
  private MaxAd mLoadedAd;

  /**
   * Any throwable from building or starting the load becomes an onError on the given callback
   * instead of propagating; asynchronous outcomes arrive later through mAdListener.
   */
  private void loadAd(LoadCallback<String> loadCallback) {
    loadStart();
    try {
      // mActRef is a weak reference, so get() returns null once the Activity has been collected.
      mInterstitialAd = new MaxInterstitialAd(mAffInfo.mAffKey, MsAdInitManager.mActRef.get());
      mInterstitialAd.setListener(mAdListener);
      mInterstitialAd.loadAd();
    } catch (Throwable throwable) {
      if (loadCallback != null) {
        loadCallback.onError(mAffInfo.getPrimaryKey(),
            getAdType() + " load failed with throwable: " + throwable.getMessage());
      }
    }

  }

  @Override
  public void recycleForPreload() {
  }

  @Override
  public void restoreForPreload() {
  }

  @Override
  public void destroy() {

    // Clearing both references makes isReady false until the next successful load.
    mInterstitialAd = null;
    mLoadedAd = null;
    Logger.info(" destroy exec in" + getAdType() + " affinfo " + mAffInfo.mAffKey);
  }

  @Override
  public MsAdType getAdType() {
    return MsAdType.INTERSTITIAL;
  }

  @Override
  public boolean isReady() {
    return mInterstitialAd != null && mLoadedAd != null;

  }

  @Override
  public void load(LoadCallback<String> loadCallback) {

    // Stored before the checks so that the listener's later callbacks report to the caller of this
    // load.
    mLoadCallback = loadCallback;
    // Before the manager finishes initializing, the call reports through onError with a fixed
    // message and never starts a request.
    if (!MaxInitManager.getInstance().isMgrInited()) {
      Logger.info("not inited " + this.getClass().getSimpleName());
      mLoadCallback.onError(null, "not inited");
      return;
    }

    // A null affiliate info or an empty key also ends the load through onError.
    if (mAffInfo == null) {
      mLoadCallback.onError(null, "no affinfo");
      return;
    }

    if (TextUtils.isEmpty(mAffInfo.mAffKey)) {
      Logger.warn("config of inter has error,no affkey");
      mLoadCallback.onError(mAffInfo.getPrimaryKey(), "no affkey");
      return;
    }
    loadAd(loadCallback);
  }

  @Override
  public void show() {
    if (!isReady()) {
      return;
    }
    if (mInterstitialAd != null) {
      mInterstitialAd.showAd();
    }
  }

  private MaxAdListener mAdListener = new MaxAdListener() {
    @Override
    public void onAdLoaded(MaxAd ad) {
      // Stored before notifying, so a caller that checks isReady inside onLoaded already sees
      // true.
      MaxInterstitalAdapter.this.mLoadedAd = ad;
      if (mLoadCallback != null) {
        mLoadCallback.onLoaded(mAffInfo.getPrimaryKey());
      }
      MaxInterstitalAdapter.this.generateShowInfo(ad);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
      // Clearing the ad object keeps isReady false after a failed load.
      mInterstitialAd = null;
      if (mLoadCallback != null){
        mLoadCallback.onError(mAffInfo.getPrimaryKey(),
            getAdType() + " failed with code: " + error.getCode());
      }

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
      // Marks the adapter as shown before the external listener hears onAdOpened and the
      // impression.
      didShown();
      if (mMsBaseAdListener != null) {
        mMsBaseAdListener.onAdOpened();
        mMsBaseAdListener.onImpression(MaxInterstitalAdapter.this.generateShowInfo(ad));
      }

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
      // A display failure is reported to the show listener as an open failure, and destroy then
      // clears the ad so show does nothing until the next load.
      if (mMsBaseAdListener != null) {
        mMsBaseAdListener.onAdOpenFail("show failed with code: " + error.getCode());
      }
      destroy();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
      Log.d("TAG", getAdType() + "was hidden.");
      // Shown state is reset before onAdClosed, and destroy follows, so the closed ad can never be
      // shown twice.
      MaxInterstitalAdapter.this.resetShown();

      if (mMsBaseAdListener != null) {
        mMsBaseAdListener.onAdClosed();
      }
      destroy();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
      if (mMsBaseAdListener != null) {
        mMsBaseAdListener.onAdClicked();
      }
    }
  };
}
