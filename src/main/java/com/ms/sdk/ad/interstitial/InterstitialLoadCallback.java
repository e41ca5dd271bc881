/*
 * Reports the outcome of a load, passing back the caller's placement id.
 */
package com.ms.sdk.ad.interstitial;

public interface InterstitialLoadCallback {
    void onLoadSucceeded(String placement);

    void onLoadFailed(String placement);
}
