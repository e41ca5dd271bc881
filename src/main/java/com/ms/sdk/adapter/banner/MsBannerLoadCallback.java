/*
 * Result of one banner load: onLoaded with the impression data of the ad, onError with the
 * reason.
 */
package com.ms.sdk.adapter.banner;

public interface MsBannerLoadCallback {
    void onLoaded(String impressData);

    void onError(String reason);
}
