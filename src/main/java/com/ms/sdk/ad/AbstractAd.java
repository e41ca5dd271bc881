/*
 * Holds the state and reporting logic shared by ad formats; subclasses supply the ad type, the
 * readiness check and the callback handling. Report events build ReportEntity objects from the
 * showing adapter, the placement and the request id, and pass them to a report sink chosen once in
 * the constructor from getAdType. Loading is tracked by mLoadWrapper, which polls isValidated
 * every three seconds and hands the pending callback to loadSuccessFromLoadWrapper or
 * loadFailFromWrapper at most once. After a close, loadAfterClose starts a new load on the same
 * request.
 */
package com.ms.sdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.engine.report.InterstitialReportEvent;
import com.ms.sdk.engine.report.ReportEntity;
import com.ms.sdk.engine.report.ReportEventSink;
import com.ms.sdk.engine.report.RewardVideoReportEvent;
import com.ms.sdk.engine.request.AdRequest;
import com.ms.sdk.strings.AdConstants;

import com.ms.sdk.adapter.networkInit.RunWrapper;
import common.lib.core.base.task.TaskQueue;
import common.lib.core.util.Logger;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract  class AbstractAd<T> {


    /**
     * Each constant selects one report call in ReportAdEvent. NT_FOUND is the only one that sends
     * the placement without building a ReportEntity.
     */
    public enum AdEvent{
        TO_SHOW,
        DID_SHOW,
        GIVEN_REWORD,
        FAILED_SHOW,
        NT_FOUND,
        CLICK,
        CLOSE
    }


   protected static final int MAX_DEFAULT_ADD_TIME = 45000;
   protected static final int MAX_DEFAULT_MIN_TIME = 5000;
   protected static final int MIN_INTERVAL_CLICK_TIME = 1;

    public MsBaseAdapter mShowingAdapter;

    protected AdRequest<MsBaseAdapter> mRequest;


    protected String mCpPlacement = "";

    /**
     * Zero means no show is being timed, and errorInCallBack ignores the stamp until it is
     * positive.
     */
    protected long mAdPeekStamp;

    /**
     * Longest time in ms after the ad peek before the callback counts as an error
     */
    private static final int MAX_DELAY_SHOW_TIME = 5000 ;

    protected long mLastShowClickTime;




    /**
     * This must be non-empty, like mCpPlacement, for createReportEntityWithImpressData to produce
     * an entity.
     */
    protected String mShowReqestId;
    /**
     * Counts the polls made by mLoadWrapper. It is set back to 0 on success and on final failure,
     * so the next load starts with the full retry budget.
     */
    protected AtomicInteger mLoadCallCount = new AtomicInteger(0);

    /**
     * The pending load callback; it is taken and set to null before it is invoked, so each
     * callback is answered at most once.
     */
    protected T mAdsCallback;

    protected int mDefaultMinFillTime = 5000;

    protected long mLastFillTime;

    protected int mCallFillCount;

    private ReportEventSink iReportEvent ;


    /**
     * showFailReson is the payload of FAILED_SHOW reports, and impressData is attached to
     * DID_SHOW, CLICK and GIVEN_REWORD reports.
     */
    protected String showFailReson;
    protected String impressData;


    protected abstract void resetConfig();
    public abstract boolean isReady();
    public abstract void setLoadCallback(T callBack);
    public abstract MsAdType getAdType();
    protected abstract void playAd();

    /**
     * Polled repeatedly by mLoadWrapper; returning true ends the polling and leads to the success
     * callback.
     */
    protected abstract boolean isValidated();
    protected abstract void loadFailFromWrapper(T callBack);
    protected abstract void loadSuccessFromLoadWrapper(T callBack);
    public abstract boolean isRewardCallback();





    /**
     * getAdType runs here before subclass fields are initialized, so it must not depend on them.
     * For types other than INTERSTITIAL and REWARDVIDEO, iReportEvent stays null, and
     * ReportAdEvent needs it to be set.
     */
    public AbstractAd(){
        if(getAdType() == MsAdType.INTERSTITIAL){
            iReportEvent =  new InterstitialReportEvent();
        }else  if(getAdType() == MsAdType.REWARDVIDEO){
            this.iReportEvent = new RewardVideoReportEvent();
        }
    }

    /**
     * Returns an empty string when everything is present, otherwise the reason for the first
     * problem found. For example, an empty first param gives "0 param is null ".
     */
    private String checkParams(MsBaseAdapter adapter,String... params){
        if(adapter == null){
            return " adapter is null";
        }
        for (int i = 0; i < params.length; i++) {
            if(TextUtils.isEmpty(params[i])){
               return i+" param is null ";
            }
        }
        return "";
    }
    /**
     * Joins the ready names with "|||" and drops the leading separator: {a, b} becomes "|||a|||b"
     * and then "a|||b", while an empty set gives "". The order follows HashSet iteration, and
     * mRequest must be set.
     */
    private String getReadyAffNames() {
        HashSet<String> readyAffNames = mRequest.getReadyAffNames();
        StringBuilder joined = new StringBuilder();
        for (String name: readyAffNames) {
            joined.append("|||"+name);
        }
        return (joined.length()<3)? "": joined.substring(3);
    }

    /**
     * 暴露给外部的上报接口
     * */
    public void ReportAdEvent(AdEvent adEvent) {
         switch (adEvent){
             case TO_SHOW:// 点击广告准备show拉去广告参数时候的上报
                 this.iReportEvent.reportToShow(createReportEntity(getReadyAffNames()));
                 break;
             case FAILED_SHOW:// 广告show失败的上报
                 this.iReportEvent.reportShowFailed(createReportEntity(showFailReson));
                 break;
             case DID_SHOW: //显示发生后会调用上报 didSHow上报
                 this.iReportEvent.reportDidShow(createReportEntityWithImpressData(impressData));
                 break;
             case NT_FOUND:
                 if(getAdType() == MsAdType.REWARDVIDEO){// 没有可用于显示RewardVideo广告的广告上报
                     this.iReportEvent.reportNotFound(AdConstants.REWARDVIDEO_NOT_FOUND, mCpPlacement);
                 }else if(getAdType() == MsAdType.INTERSTITIAL){// 没有可用于显示插屏广告的广告，上报
                     this.iReportEvent.reportNotFound(AdConstants.INTERSTITIAL_NOT_FOUND, mCpPlacement);
                 }
                 break;
             case CLICK:// 点击广告时候的上报
               this.iReportEvent.reportClick(createReportEntityWithImpressData(impressData));
                 break;
             case CLOSE: //用户关闭广告后调用。关闭插屏或视频广告
               // CLOSE carries "1" or "0" as its custom payload, depending on isRewardCallback.
               this.iReportEvent.reportClose(createReportEntity( (isRewardCallback())? "1":"0"));
                 break;
             case GIVEN_REWORD://RewardVideo用户应该获得奖励时候的上报
                this.iReportEvent.reportReward(createReportEntityWithImpressData(impressData));
                 break;
         }
    }




    /**
     * @param moreJson 自定义的上报上报参数，
     */
    public  ReportEntity createReportEntity(String moreJson){
        // Null and empty payloads both become "" before the entity is built. The whole result is
        // null when there is no showing adapter or no aff info.
        if(TextUtils.isEmpty(moreJson)){
            moreJson = "";
        }
         return (mShowingAdapter != null && mShowingAdapter.getAffInfo()!= null)?
                      new ReportEntity(mShowingAdapter.getAffInfo(),mCpPlacement,
                     mShowReqestId,moreJson):null;
    }

    public  ReportEntity createReportEntity(){
        // Unlike the overload above, this one does no null checks, so mShowingAdapter must be set.
        return   new ReportEntity(mShowingAdapter.getAffInfo(),mCpPlacement, mShowReqestId);
    }
    public  ReportEntity createReportEntityWithImpressData(String impressData){
        // Checks the adapter, placement and request id, and on the first problem logs it and
        // returns null. The impressData argument itself is not checked.
        String errMsg = checkParams(mShowingAdapter,mCpPlacement,mShowReqestId);
        if(!TextUtils.isEmpty(errMsg)){
            Logger.error("createReportEntityWithImpressData has error :"+ errMsg);
            return null;
        }
        ReportEntity entity =  new ReportEntity(mShowingAdapter.getAffInfo(),mCpPlacement,
                mShowReqestId);
        entity.setImpressData(impressData);
        return entity;
    }

    /**
     * Ignores a show click that follows the previous one within a second.
     */
    protected boolean judgeShowByIntervalTime(){
        // Example: with the last accepted click at 10000 ms and now at 10600 ms, 600 < 1000, so
        // the click is ignored. mLastShowClickTime starts at 0, so the first click passes; only
        // markShow updates it.
        if(System.currentTimeMillis() - mLastShowClickTime < 1000){
            Logger.warn(" \u8fde\u7eed\u70b9\u51fb\u64ad\u653e\uff0c\u5ffd\u7565\u6b64\u6b21\u70b9\u51fb");
            return false;
        }
        return true;
    }

    protected void markShow(){
        mLastShowClickTime = System.currentTimeMillis();
    }

    protected void resetAdPeekTemp(){
        mAdPeekStamp = 0;
    }



    protected boolean errorInCallBack() {
        // Example: a stamp of 1000 and a current time of 7000 give 6000 > 5000, so the result is
        // true. Exactly 5000 ms elapsed still returns false.
        return mAdPeekStamp > 0 && System.currentTimeMillis() - mAdPeekStamp >
                 MAX_DELAY_SHOW_TIME ;
    }

    protected String getShowingAffinfoJson() {
        return (this.mShowingAdapter == null || this.mShowingAdapter.getAffInfo()== null)?
                "": this.mShowingAdapter.getAffInfo().mAffJson;
    }


    protected void destroy(){
        if(null != mShowingAdapter){
            // Any exception from the adapter is discarded and the reference is cleared either way,
            // so a second destroy does nothing.
            try{
                mShowingAdapter.destroy();
            }catch (Throwable t){  }
            mShowingAdapter = null;
        }
    }

    protected  boolean isCanFill(){
        // Always true here; subclasses can override it to limit filling.
        return true;
    }

    /**
     * Reloads ads one second after the ad is closed.
     */
    protected final void loadAfterClose(){
        if(mRequest == null){
            return;
        }
        // The context is read now and captured, so the delayed load uses the context present when
        // it was scheduled.
        final Context context = MsSDK.getContext();
        if(context == null){
            return;
        }
        TaskQueue.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRequest.load(context);
            }
        }, 1000);
    }

    protected RunWrapper mLoadWrapper =
            new RunWrapper(new Runnable() {
                @Override
                public void run() {
                    if(isValidated()){
                        Logger.info(getAdType()+" onLoadSuccessed");

                        //clear state  to avoid influence on next load
                        mLoadCallCount.set(0);
                        // Reading and clearing mAdsCallback inside the posted task means the
                        // callback is answered once, and nothing happens if no callback is
                        // pending.
                        TaskQueue.post(new Runnable() {
                            @Override
                            public void run() {
                                T callBack = mAdsCallback;
                                mAdsCallback = null;
                                if(callBack != null ){
                                    loadSuccessFromLoadWrapper(callBack);
                                }
                            }
                        });
                    }
                    else {
                        // retry up to 20 times, every 3 seconds
                        if(mLoadCallCount.getAndAdd(1) < 20 ){
                            // getAndAdd returns the value before the increment, so polls that see
                            // 0 through 19 reschedule and the one that sees 20 fails, about 60
                            // seconds after the first check. The RunWrapper itself is posted
                            // again, not the inner Runnable.
                            TaskQueue.postDelayed(mLoadWrapper,3000);
                            return;
                        }
                        Logger.warn(getAdType()+"LoadCallback, onLoadFailed");
                        //clear state  to avoid influence on next load
                        mLoadCallCount.set( 0);
                        TaskQueue.post(new Runnable() {
                            @Override
                            public void run() {
                                T callBack = mAdsCallback;
                                mAdsCallback = null;
                                if(callBack != null){
                                    loadFailFromWrapper(callBack);
                                }
                            }
                        });
                    }
                }
            });

}
