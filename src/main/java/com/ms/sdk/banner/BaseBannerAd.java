/*
 * Builds a banner slot that looks up an AdConfig for its ad type and placement, then, after a
 * short delay on the task queue, asks every configured network adapter to load in parallel. Each
 * successful load comes back through LoadBannerTask and LoadBannerCallback to addAdView on the UI
 * thread. There the adapter with the lowest list index wins and replaces any lower-priority view
 * in one shared RelativeLayout. Failures are retried per index with delays from SdkSettings, and
 * loading waits for a network change event when there is no connection. The host adds
 * getBannerView to its layout and calls destroy when done.
 */
package com.ms.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ms.sdk.MsSDK;
import com.ms.sdk.mediation.factory.BannerFactory;
import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.adapter.networkInit.RunWrapper;
import com.ms.sdk.e.config.ConfigRefresher;
import com.ms.sdk.e.config.AdConfig;
import com.ms.sdk.e.config.NetworkChangeListener;
import com.ms.sdk.e.settings.SdkSettings;
import com.ms.sdk.utils.DensityUtil;
import com.ms.sdk.strings.AdConstants;
import common.lib.core.util.NetworkUtils;
import common.lib.core.base.task.EventLogger;
import common.lib.core.base.task.TaskQueue;
import common.lib.core.util.Logger;
import base.framework.core.util.ThreadUtils;
import common.lib.core.base.consts.StrTab;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 横幅广告的具体实现抽象类
 */
abstract class BaseBannerAd implements NetworkChangeListener {
    /**
     * Index of the adapter currently shown; 99 means none, so the first loaded adapter with a
     * lower index wins the comparison in addAdView.
     */
    private int mIndex = 99;
    /**
     * Events sent by reportAdEvent: SHOW and SHOWOK are sent together by setBannerVisible, and
     * CLICK comes from each adapter's click listener.
     */
    enum AdEvent {
        SHOW,
        SHOWOK,
        CLICK
    }

    /**
     * Retry count per adapter index, read and raised by retryLoad and reset to 0 by LoadBannerCallback
     * on a successful load.
     */
    SparseIntArray mRetryMap = new SparseIntArray(5);
    /**
     * Weak so the banner does not hold the Activity; get() may return null once it has been
     * collected.
     */
    private WeakReference<Context> mContext;
    private BannerAdListener mMsBannerAdListener;
    private BannerAdapter mBannerAdapter;
    String mPlacement = null;
    private boolean isHiden;
    private AdConfig mConfig;
    private boolean isDestroied;
    /**
     * Set when loadBannerList found no connection; onNetworkChanged clears it and reposts the load
     * job.
     */
    private boolean isWaitNetworkAvailable;
    /**
     * Keeps the banner from registering with ConfigRefresher more than once while it waits.
     */
    private boolean isAddNetworkListener;
    /**
     * Data from the last onLoaded callback, URL-encoded into SHOWOK and CLICK events.
     */
    String impressData = "";
    /**
     * Container handed to the host; created lazily by initBannerAd or getBannerView and set to
     * null by destroy.
     */
    private RelativeLayout mParentView;

    protected BaseBannerAd(Activity activity, String placement){
        if (activity == null){
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<>(activity);
        mPlacement = placement;
        initBannerAd();
    }

    protected BaseBannerAd(Context context, String placement) {
        if (context == null){
            throw new IllegalArgumentException("context is null");
        }
        // A context that is not an Activity is swapped for the SDK context before it is stored.
        if (!(context instanceof Activity)) {
            context = MsSDK.getContext();
        }
        this.mContext = new WeakReference<>(context);
        this.mPlacement = placement;
        initBannerAd();
    }

    protected abstract MsAdType getAdType();

    /**
     * Runs on the UI thread via AddViewTask. A lower index means higher priority: with index 2
     * showing, a load from index 0 clears the container, destroys adapter 2 and shows adapter 0,
     * while a later load from index 3 is ignored. An equal index is ignored too, so a reload of
     * the adapter already shown does not add its view again. Visibility and show events follow
     * three seconds later, and any exception is swallowed.
     */
    final void addAdView(int affIndex, BannerAdapter baseAdapter) {
        try {
            // Nothing to attach to before the container exists or after destroy.
            if (mParentView == null || isDestroied){
                return;
            }
            if (affIndex < this.mIndex){
                mParentView.removeAllViews();
                if (this.mBannerAdapter != null){
                    this.mBannerAdapter.destroy();
                }
                this.mIndex = affIndex;
                this.mBannerAdapter = baseAdapter;
                // Fixed height of 50dp, converted to pixels for the stored context.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dipToPx(this.mContext.get(), 50));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                View view = baseAdapter.getAdView();
                mParentView.addView(view, params);
                ThreadUtils.postToUiDelayed(new RunWrapper(new Runnable() {
                    @Override
                    public void run() {
                        setBannerVisible();
                    }
                }), 3000);
            }
        }catch (Throwable e){
        }
    }

    /**
     * Looks up the config under the ad type and placement joined by an underscore, else under the
     * default placement; with no config the banner stays empty and getBannerView hides it.
     * Otherwise the first load is queued two seconds later unless the load job is already running.
     */
    private void initBannerAd() {
        try {
            if (TextUtils.isEmpty(mPlacement)) {
                mPlacement = AdConstants.DEFAULT_PLACEMENT;
            }

            mConfig = ConfigRefresher.getInstance().getConfig(getAdType() + "_" + mPlacement);
            if (mConfig == null) {
                mConfig = ConfigRefresher.getInstance().getConfig(getAdType() + "_" + AdConstants.DEFAULT_PLACEMENT);
            }

            if (mConfig == null) {
                Logger.i("没有配置banner广告 ");
                return;
            }

            if (mParentView == null){
                mParentView = new RelativeLayout(this.mContext.get());
            }
            if (!mRunnable.isRunnig()) {
                TaskQueue.postDelayed(mRunnable, 2000);
            }
        }catch (Throwable e){
            Logger.e("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试" + e.getMessage());
        }
    }

    /**
     * Shared load job, posted by initBannerAd and onNetworkChanged and removed by destroy; the
     * wrapper lets isRunnig tell whether it is executing.
     */
    private RunWrapper mRunnable = new RunWrapper(new Runnable() {
        @Override
        public void run() {
            try {
                loadBannerList();
            }catch (Throwable t){

            }
        }
    });

    /**
     * Creates one adapter per entry in the config's network list, in order, and starts each load;
     * the loop index becomes the priority used by addAdView. Entries for which the factory returns
     * null are skipped but still use up an index. With no connection it only registers for network
     * changes and returns.
     */
    private void loadBannerList() {
        if (!NetworkUtils.isNetworkAvailable(MsSDK.getContext())){
            isWaitNetworkAvailable = true;
            if (!isAddNetworkListener){
                isAddNetworkListener = true;
                ConfigRefresher.getInstance().addNetworkListener(this);
            }
            return;
        }
        ArrayList<MsAffInfo> affInfos = mConfig.getAffInfos();
        for (int i = 0; i < affInfos.size(); i++) {
            MsAffInfo affInfo = affInfos.get(i);
            final int affIndex = i;
            final BannerAdapter adapter = BannerFactory.create(affInfo.mAffName);
            if (adapter == null) {
                Logger.w("MsBannerFactory return null with: " + affInfo.mAffName, null);
                continue;
            }
            adapter.setAffInfo(affInfo);
            adapter.setBannerType(getAdType());
            // Clicks are passed to the host listener on the UI thread and reported as CLICK
            // events.
            adapter.setBannerListener(new MsBannerListener() {
                        @Override
                        public void onClicked() {
                            Logger.i("MsBannerAd: " + mPlacement + " onClicked " + adapter.getAffInfo().mAffName);
                            ThreadUtils.postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMsBannerAdListener != null) {
                                        mMsBannerAdListener.onClicked();
                                    }
                                }
                            });
                            reportAdEvent(AdEvent.CLICK);
                        }
                    });

            loadBanner(affIndex, adapter);
        }
    }

    /**
     * Skips adapters that already hold a valid ad or are still loading, so a retry or a repeat
     * pass cannot start a second load; otherwise runs LoadBannerTask on the task queue.
     */
    private void loadBanner(int affIndex, final BannerAdapter bannerAdapter) {
        if (bannerAdapter.isValid() || bannerAdapter.isLoading()){
            return;
        }
        TaskQueue.post(new LoadBannerTask(this, bannerAdapter,
                affIndex));
    }

    /**
     * Parameters come from the adapter currently shown, its network JSON URL-encoded, plus the
     * placement; every error, encoding failures included, is dropped.
     */
    private void reportAdEvent(AdEvent event){
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            if (mBannerAdapter != null && mBannerAdapter.getAffInfo() != null && mBannerAdapter.getAffInfo().mAffJson != null){
                params.put(AdConstants.KEY_AFF_JSON, URLEncoder.encode(mBannerAdapter.getAffInfo().mAffJson, StrTab.ENCODING));
            }

            params.put(AdConstants.KEY_PLACEMENT, mPlacement);
            params.put(AdConstants.KEY_PLACEMENT_ID, mPlacement);

            switch (event) {
                case SHOW:
                    EventLogger.getInstance().setEvent(AdConstants.EVENT_BANNER_SHOW).setParams(params).send();
                    break;
                case SHOWOK:
                    params.put("__s_aff_info", URLEncoder.encode(impressData,StrTab.ENCODING));
                    EventLogger.getInstance().setEvent(AdConstants.EVENT_BANNER_SHOW_OK).setParams(params).send();
                    break;
                case CLICK:
                    params.put("__s_aff_info", URLEncoder.encode(impressData,StrTab.ENCODING));
                    EventLogger.getInstance().setEvent(AdConstants.EVENT_BANNER_CLICK).setParams(params).send();
                    break;
            }
        }catch (Throwable t){}
    }

    /**
     * Schedules another load for one adapter index until the SdkSettings retry count is reached.
     * The wait is getTimeout for the current attempt number plus extraDelay. With a retry count of
     * 3, attempts 0, 1 and 2 are scheduled and the fourth failure returns at once; a success
     * resets the count in onLoaded. The delayed call still goes through loadBanner, so it does
     * nothing if the adapter became valid meanwhile.
     */
    final void retryLoad(final int affIndex, final BannerAdapter bannerAdapter, long extraDelay){
        int maxRetryCount = SdkSettings.getInstance().getRetryCount();
        int retryUpCount = 0;
        if (mRetryMap.indexOfKey(affIndex) >= 0){
            retryUpCount = mRetryMap.get(affIndex);
        }
        if (retryUpCount >= maxRetryCount){
            return;
        }
        long delayTime = SdkSettings.getInstance().getTimeout(retryUpCount);
        retryUpCount++;
        mRetryMap.put(affIndex, retryUpCount);

        ThreadUtils.postToBackgroundDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner(affIndex, bannerAdapter);
            }
        }, delayTime + extraDelay);
    }

    /**
     * try to show banner and report the show events.
     */
    private void setBannerVisible() {
        Logger.i("MsBannerAd: " + mPlacement + ", set banner to visible, isHiden:" + isHiden);
        // A hidden banner still fires onShown and the show events; only the view's visibility is
        // held back.
        if (!isHiden){
            mParentView.setVisibility(View.VISIBLE);
        }
        if (mMsBannerAdListener != null) {
            mMsBannerAdListener.onShown();
        }
        reportAdEvent(AdEvent.SHOW);
        reportAdEvent(AdEvent.SHOWOK);
    }
  
    /**
     * Marks the banner hidden and destroyed at once so addAdView and reloead stop acting, then
     * destroys the adapter and empties the container on the task queue. The pending load job, the
     * network listener and the retry counts are dropped right away.
     */
    public void destroy() {

        setHiden(true);
        isDestroied = true;
        TaskQueue.postOnQueue(new Runnable() {
            @Override
            public void run() {
                if (mBannerAdapter != null){
                    mBannerAdapter.destroy();
                    mBannerAdapter = null;
                }

                if (mParentView != null) {
                    mParentView.clearAnimation();
                    mParentView.setVisibility(View.GONE);
                    mParentView.removeAllViews();
                    mParentView = null;
                    Logger.i("MsBannerAd destroy() mParentView call removeAllViews() ");
                }
            }
        });
        TaskQueue.remove(mRunnable);
        ConfigRefresher.getInstance().removeNetworkListener(this);
        mRetryMap.clear();
        Logger.i("MsBannerAd destroy() at: " + mPlacement);
    }

    /**
     * Returns the container, creating it when needed. Off the UI thread it only logs a warning; on
     * the UI thread it also hides the container when no config was found.
     */
    public View getBannerView() {
        if (mParentView == null) {
            mParentView = new RelativeLayout(this.mContext.get());
        }
        if (!ThreadUtils.isUiThread()) {
            Log.w(SdkSettings.getVersion(), "请在UI线程调用关于banner广告的方法");
        } else {
            try {
                if (mConfig == null) {
                    mParentView.setVisibility(View.GONE);
                    return mParentView;
                }
            } catch (Throwable t) {}
        }
        return mParentView;
    }


    /**
     * Once the connection is back, reposts the load job after 300ms if a load was waiting, or if
     * the network changed and the job is not running; removing it first leaves one pending copy.
     * The listener then unregisters, so later changes are not seen until loadBannerList registers
     * again.
     */
    @Override
    public void onNetworkChanged(boolean available, boolean networkChange) {
        if (available) {
            if (isWaitNetworkAvailable) {
                isWaitNetworkAvailable = false;
                if (!mRunnable.isRunnig()){
                    TaskQueue.remove(mRunnable);
                    TaskQueue.postDelayed(mRunnable, 300);
                }
            }else if (networkChange && !mRunnable.isRunnig()){
                TaskQueue.remove(mRunnable);
                TaskQueue.postDelayed(mRunnable, 300);
            }
            isAddNetworkListener = false;
            ConfigRefresher.getInstance().removeNetworkListener(this);
        }
    }

    /**
     * Reloads only the adapter currently shown.
     */
    public void reloead() {
        if (mBannerAdapter != null && !isDestroied){
            mBannerAdapter.reload();
        }
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.mMsBannerAdListener = listener;
    }

    public void setHiden(boolean isHiden) {
        this.isHiden = isHiden;
    }
}
