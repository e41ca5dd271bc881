/*
 * Reports the outcome of a rewarded load; unlike the interstitial callback, it carries no
 * placement argument.
 */
package com.ms.sdk.ad.rewarded;

public interface RewardedLoadCallback {
    void onLoadSucceeded();

    void onLoadFailed();
}
