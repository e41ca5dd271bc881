/*
 * Holds process-wide SDK settings in a lazily created singleton: retry count, per-retry timeouts,
 * expiry, channel and an enabled flag. It also keeps a static SdkCore reference that is set
 * separately from the instance.
 */
package com.ms.sdk.e.settings;

import com.ms.sdk.adapter.common.MsInnerAdInfo;
import com.ms.sdk.core.SdkCore;

import java.util.ArrayList;

public class SdkSettings {

    private int retryCount;
    private long expireTime;
    /**
     * Starts as 1000 zero entries, so getTimeout returns 0 until setTimeouts replaces the array.
     */
    private long[] timeouts = new long[1000];
    private String channel;
    private boolean enabled;
    private static SdkCore sdkContext;

    private ArrayList<MsInnerAdInfo> adInfos = new ArrayList<>();

    public static void setSdkContext(SdkCore sdkCore) {
        sdkContext = sdkCore;
    }

    public static SdkCore getSdkContext() {
        return sdkContext;
    }

    //静态内部类实现单例
    private static class InstanceHolder{
        private static SdkSettings instance = new SdkSettings();
    }

    public static SdkSettings getInstance(){
        return InstanceHolder.instance;
    }

    //构造方法私有化
    private SdkSettings(){
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTimeouts(long[] timeouts) {
        // Copies the array, so later edits by the caller do not change the stored timeouts.
        this.timeouts = timeouts.clone();
    }

    public boolean isEnabled(){
        return enabled;
    }

    public static String getVersion(){
        return "MsSDK_4.0.0.4";
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimeout(int retry){
        if(null != timeouts && timeouts.length  > 0){
            // Retries past the end reuse the last entry: with timeouts {1000, 3000, 5000}, retry 7
            // gives index min(7, 2) = 2, which is 5000.
            return timeouts[Math.min(retry,timeouts.length-1)];
        }
        // The fallback of 300000 ms (five minutes) applies only to a null or empty array.
        return 5 * 60 * 1000;
    }




}
