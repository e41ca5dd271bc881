/*
 * Initializes AppLovin MAX as the "max" network for MsAdInitManager and maps the shared consent
 * statuses onto AppLovin privacy settings. The base class calls innerInit on a TaskQueue task
 * after setGDPR, setCOPPA and setCCPA, so the privacy flags are in place before initializeSdk
 * runs. innerInit first requires an applovin.sdk.key entry in the manifest meta-data and fails
 * through onInitFail without one. The SDK's callback calls onInitSuccess, which cancels the base
 * timeout and marks the manager ready for adapters. It then logs versions and sends an event
 * naming the network and its version.
 */
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ms.sdk.privacy.PrivacyManager;

import common.lib.core.base.task.EventLogger;
import common.lib.core.util.Logger;

import java.util.HashMap;

public class MaxInitManager extends MsAdInitManager {
  /**
   * The holder class is initialized only on the first getInstance call, and class initialization
   * guarantees the single instance is built once even across threads.
   */
  private static class Holder {

    private static final MaxInitManager INSTANCE = new MaxInitManager();
  }

  private MaxInitManager() {
  }

  public static MaxInitManager getInstance() {
    return MaxInitManager.Holder.INSTANCE;
  }

  @Override
  public String getAdapterVersion() {
    return "11.11.3.0";
  }

  @Override
  public String getMediationVersion() {
    return AppLovinSdk.VERSION;
  }

  @Override
  public String getNetWorkVersion() {
    return AppLovinSdk.VERSION;
  }

  @Override
  protected void innerInit(Activity activity, String serverAppKey, AdsInitCallback adsInitCallbackparam) throws Exception {
    try{
      // The key is only checked for presence here; its value is not passed to initializeSdk.
      ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      String sdkKey = applicationInfo.metaData.getString("applovin.sdk.key");
      if (TextUtils.isEmpty(sdkKey)) {
        Logger.error("applovin.sdk.key  is null in  manifest");
        this.onInitFail(getAffName(), "applovin.sdk.key  missing in  manifest");
        return;
      }
    }catch (Exception e){
      Logger.error("cant find applovin.sdk.key in manifest");
      this.onInitFail(getAffName(), "cant find applovin.sdk.key in manifest");

      return;
    }

    AppLovinSdk.getInstance(activity).setMediationProvider("max");
    AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {

      @Override
      public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        // Called first so adapters see isMgrInited as true before the logging and event work runs.
        onInitSuccess();
        Logger.info(getAffName() + " --initialized--- " + getNetWorkVersion());

        Logger.info(getAffName() + " --mssdk custom adapter version--- " + getAdapterVersion());

        HashMap<String, String> initInfo = new HashMap<>();
        initInfo.put("n", getAffName());
        initInfo.put("v", getNetWorkVersion());
        EventLogger.getInstance()
            .setEvent("NEW_INIT_INNER_MEDIATION_DONE")
            .setParams(initInfo)
            .send();

      }
    });

  }

  // CCPA
  @Override
  public void setCCPA(Context context) {
    PrivacyManager.ConsentStatus ccpaStatus = PrivacyManager.getStatus(context, PrivacyManager.Regulation.CCPA);
    // Only an explicit denied status opts out of sale; every other status leaves doNotSell false.
    boolean doNotSell = ccpaStatus == PrivacyManager.ConsentStatus.AccessPrivacyInfoStatusDenied;
    AppLovinPrivacySettings.setDoNotSell(doNotSell, context);
  }

  // COPPA
  @Override
  public void setCOPPA(Context context) {
    PrivacyManager.ConsentStatus coppaStatus = PrivacyManager.getStatus(context, PrivacyManager.Regulation.COPPA);
    // Likewise, only a denied status marks the user as age restricted.
    boolean isAgeRestrictedUser = coppaStatus == PrivacyManager.ConsentStatus.AccessPrivacyInfoStatusDenied;
    AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, context);
  }

  // GDPR
  @Override
  public void setGDPR(Context context) {
    PrivacyManager.ConsentStatus gdprStatus = PrivacyManager.getStatus(context, PrivacyManager.Regulation.GDPR);
    // The sense is inverted from the other two: consent is reported for every status except
    // denied, so an undecided user counts as consenting.
    boolean hasUserConsent = gdprStatus != PrivacyManager.ConsentStatus.AccessPrivacyInfoStatusDenied;
    AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
  }

  @Override
  public String getAffName() {
    return "max";
  }
}
