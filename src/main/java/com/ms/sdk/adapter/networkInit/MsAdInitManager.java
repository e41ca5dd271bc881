/*
 * Base class that runs one network's initialization, lets at most one run at a time, and reports
 * the end to an AdsInitCallback. initAds checks the callback, key and Activity, and stores the
 * Activity weakly in the static mActRef that ad adapters read. It then arms a timeout and posts a
 * task that applies the GDPR, COPPA and CCPA settings before calling the subclass's innerInit. The
 * subclass must finish with onInitSuccess or onInitFail, and both remove the timeout task. If
 * neither arrives within loadTimeOut seconds, the timer reports "Time Out" to the callback.
 */
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.adapter.common.MsAffInfo;

import common.lib.core.base.task.TaskQueue;
import common.lib.core.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MsAdInitManager {
  public enum InitState {
    NOT_INIT,
    INIT_PENDING,
    INIT_SUCCESS,
    INIT_FAIL
  }

  /**
   * Overwritten by every initAds call and used as the platform name in callbacks.
   */
  String mMsAdPlatformName;


  /**
   * Static, so shared by all managers; each initAds call that gets past its checks replaces it.
   */
  public static WeakReference<Activity> mActRef;

  // 初始化
  private AtomicBoolean managerInited = new AtomicBoolean(false);
  /**
   * Together with managerInited, this makes a repeat initAds call return early while a run is in
   * progress or after success; onInitSuccess and onInitFail clear it, so a failed run can be
   * retried.
   */
  private AtomicBoolean managerIniting = new AtomicBoolean(false);

  public void initStart() {

  }

  public void initEnd() {

  }

  /**
   * Seconds; with the default of 80 the timer fires 80 * 1000 = 80000 ms after initAds.
   */
  protected int loadTimeOut = 80;
  private AdsInitCallback adsInitCallbacks;

  private RunWrapper timeOutRunnable;

  private void createLoadCutDownTimer() {

    // A timer whose body is executing is left alone; otherwise a new one is created, and the
    // reference to any pending one is replaced.
    if (timeOutRunnable != null && timeOutRunnable.isRunnig()) {
      // timer 已经创建，且正常执行了。 等待他执行完即可。
      return;
    }

    timeOutRunnable = new RunWrapper(new Runnable() {
      @Override
      public void run() {
        if (adsInitCallbacks != null) {
          onInitFail(mMsAdPlatformName, "Time Out");
        }
      }
    });

    TaskQueue.postDelayed(timeOutRunnable, loadTimeOut * 1000L);
  }

  /**
   * synchronized serializes concurrent calls, so checking the flags and setting managerIniting
   * happen as one step.
   */
  public synchronized void initAds(String msAdName, Activity act, MsAffInfo affInfo, AdsInitCallback adsInitCallback) {
    mMsAdPlatformName = msAdName;
    if (adsInitCallback == null) {
      Logger.error("AdsInitCallback is null ");
      return;
    }

    adsInitCallbacks = adsInitCallback;

    // affInfo must not be null; an empty key fails at once through the callback.
    if (TextUtils.isEmpty(affInfo.mAffKey)) {
      Logger.error("affInfo is null ");
      adsInitCallbacks.onInitFail(mMsAdPlatformName, " no serverAppKey");

      return;
    }

    // Calls that return here have already replaced adsInitCallbacks, so the newest callback
    // receives the result of the run in progress, or at once the success already reached.
    if (managerInited.get()) {
      Logger.info("has inited");
      adsInitCallbacks.onInitSuccess(mMsAdPlatformName);
      return;
    } else if (managerIniting.get()) {
      Logger.info("initing");
      return;
    }

    // A null Activity returns after the callback was stored but without reporting anything to it.
    if (act == null) {
      Logger.error("activity is null ");
      // 業務方不能傳null
      return;
    }
    mActRef = new WeakReference<Activity>(act);

    /**
     * 设置loadtimeout
     */
    createLoadCutDownTimer();

    // 開始初始化
    managerIniting.set(true);


    //**初始化
    TaskQueue.post(new RunWrapper(new Runnable() {
      @Override
      public void run() {

        try {
          int padLength = 0;
          // Pads the name to ten characters so version lines align; "max" has 3 characters and
          // gets 7 spaces.
          if (getAffName().length() < 10) {
            padLength = 10 - getAffName().length();
          }

          StringBuffer padding = new StringBuffer("");
          if (padLength != 0) {
            for (int i = 0; i < padLength; i++) {
              padding.append(" ");
            }
          }

          String versionLine = String.format(" %s\t---version---- %s", getAffName() + padding, getNetWorkVersion());

          Logger.info(versionLine);

          // gdpr
          setGDPR(act);
          // coppa
          setCOPPA(act);
          // ccpa
          setCCPA(act);

          // The privacy setters run first so the network has consent values before it starts.
          innerInit(act, affInfo.mAffKey, adsInitCallbacks);
        } catch (Throwable throwable) {
          Logger.error(" init has error" + throwable.getMessage());

          // A throwable from this task or thrown directly by innerInit goes through the same path
          // as an explicit failure.
          onInitFail(mMsAdPlatformName, throwable.getMessage());

        }


      }
    }));

  }

  // CCPA
  public abstract void setCCPA(Context context);

  // COPPA
  public abstract void setCOPPA(Context context);

  // GDPR
  public abstract void setGDPR(Context context);

  // 具体init逻辑
  protected abstract void innerInit(Activity applicationUseractivity, String serverAppKey, AdsInitCallback adsInitCallbackparam) throws Exception;

  public boolean isMgrInited() {
    return managerInited.get();
  }

  public  void onInitFail(String platformName, String errorMsg) {
    // Cancels the pending timeout so the callback does not also receive "Time Out".
    TaskQueue.remove(timeOutRunnable);
    managerIniting.set(false);
    if (adsInitCallbacks==null){
      return;
    }
    adsInitCallbacks.onInitFail(platformName, errorMsg);
    managerInited.set(false);
  }

  public  void onInitSuccess() {

    TaskQueue.remove(timeOutRunnable);

    managerIniting.set(false);
    // isMgrInited becomes true here, which is the check MaxInterstitalAdapter.load makes.
    managerInited.set(true);
    if (adsInitCallbacks==null){
      return;
    }
    adsInitCallbacks.onInitSuccess(mMsAdPlatformName);
  }


  public abstract String getMediationVersion();

  public abstract String getNetWorkVersion();

  public abstract String getAdapterVersion();

  public abstract String getAffName();

}
