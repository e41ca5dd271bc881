/*
 * Detects which ad SDKs and mediation adapters are bundled in the app by asking
 * TaskQueue.isClassPresent whether a marker class from each one can be found. Every check is
 * stateless and runs again on each call; none caches its answer. Most checks also log a message
 * when the class is missing, at error, warning or debug level depending on the network, while a
 * few return silently. getAdapterName picks this SDK's adapter flavour by checking which
 * BuildConfig class exists.
 */
package com.ms.sdk.availability;

import common.lib.core.base.task.TaskQueue;
import common.lib.core.util.Logger;

/**
 * 通过类是否存在判断各广告平台SDK是否已集成
 */
public class NetworkAvailability {

    /**
     * 适配器名称
     */
    public static String getAdapterName(){
        // The admob check runs first, so if both BuildConfig classes are present the result is
        // "admob"; if neither is present it stays "unknown".
        String tag = "unknown";
        if(TaskQueue.isClassPresent("com.ms.sdk.adapter.admob.BuildConfig")){
            tag = "admob";
        }else if(TaskQueue.isClassPresent("com.ms.sdk.adapter.max.BuildConfig")){
            tag = "max";
        }
        return tag;
    }

    public static boolean isGoogleMediationAdapterAvailable(){
        // Looks for the MAX-side adapter class that bridges to Google mediation, which is separate
        // from the Google Mobile Ads SDK check below.
        return TaskQueue.isClassPresent("com.applovin.mediation.adapters.GoogleMediationAdapter");
    }

    /**
     * admob 平台判定
     */
    public static boolean isAdmobAvailable(){
        // Uses a mediation configuration class from the Google Mobile Ads SDK as the marker.
        boolean result = TaskQueue.isClassPresent("com.google.android.gms.ads.mediation.MediationAdConfiguration");
        if(!result){
            Logger.e("admob has not improved, please check it ");
        }
        return result;
    }

    public static boolean isAdmobFacebookAvailable(){
        // On a miss this logs the same message as isAdmobAvailable, so the log alone cannot tell
        // the two checks apart.
        boolean result = TaskQueue.isClassPresent("com.google.ads.mediation.facebook.FacebookAdapter");
        if(!result){
            Logger.e("admob has not improved, please check it ");
        }
        return result;
    }

    public static boolean isMediationTestSuiteAvailable(){
        // Returns without logging on a miss, unlike most checks here.
        return TaskQueue.isClassPresent("com.google.android.ads.mediationtestsuite.MediationTestSuite");
    }

    public static boolean isMopubAvailable(){
        boolean result = TaskQueue.isClassPresent("com.mopub.common.AdapterConfigurationManager");
        if(!result){
            // Logged at debug level, so a miss here is less visible than in the error-level
            // checks.
            Logger.d("mopub  has not improved, check please");
        }
        return result;
    }

    public static boolean isIronSourceMediationAvailable(){
        boolean result = TaskQueue.isClassPresent("com.ironsource.mediationsdk.MediationInitializer");
        if(!result){
            Logger.d("ironsrc  has not improved, check please");
        }
        return result;
    }

    public static boolean isAdColonyAvailable(){
        boolean result = TaskQueue.isClassPresent("com.adcolony.sdk.AdColony");
        if(!result){
            Logger.warn("adcolony has not improved, please check it ");
        }
        return result;
    }

    public static boolean isVungleAvailable(){
        boolean result = TaskQueue.isClassPresent("com.vungle.warren.AdLoader");
        if(!result){
            Logger.e("vungle has not improved, please check it ");
        }
        return result;
    }

    public static boolean isTikTokAvailable(){
        return TaskQueue.isClassPresent("com.bytedance.sdk.openadsdk.TTAdSdk");
    }

    public static boolean isInMobiAvailable(){
        // The marker is an OMID ad-session class packaged under the InMobi namespace.
        boolean result = TaskQueue.isClassPresent("com.iab.omid.library.inmobi.adsession.AdSession");
        if(!result){
            Logger.e("inmobi has not improved, please check it ");
        }
        return result;
    }

    public static boolean isApplovinAvailable(){
        // Checks for the MAX core class that MaxRewardVideoAdapter uses; nothing is logged on a
        // miss.
        return TaskQueue.isClassPresent("com.applovin.mediation.MaxAd");
    }

    public static boolean isIronSourceAvailable(){
        // Uses a different class than isIronSourceMediationAvailable, so the two checks can
        // disagree.
        boolean result = TaskQueue.isClassPresent("com.ironsource.sdk.IronSourceNetwork");
        if(!result){
            Logger.e("ironsource has not improved, please check it ");
        }
        return result;
    }

    public static boolean isUnityAvailable(){
        boolean result = TaskQueue.isClassPresent("com.unity3d.ads.UnityAds");
        if(!result){
            Logger.e("unity has not improved, please check it ");
        }
        return result;
    }

    public static boolean isChartboostAvailable(){
        boolean result = TaskQueue.isClassPresent("com.chartboost.sdk.Chartboost");
        if(!result){
            Logger.e("chartboost has not improved, please check it ");
        }
        return result;
    }

    public static boolean isFyberAvailable(){
        boolean result = TaskQueue.isClassPresent("com.fyber.marketplace.fairbid.bridge.MarketplaceBridge");
        if(!result){
            Logger.e("fyber has not improved, please check it ");
        }
        return result;
    }

}
