/*
 * Callbacks an app registers to hear that an interstitial opened, was clicked, closed or failed to
 * open.
 */
package com.ms.sdk.ad.interstitial;

public interface InterstitialAdListener {
    void onOpened();
    @Deprecated
    void onClicked();
    void onClosed();
    /**
     * 广告打开失败
     * @param reason 失败原因
     */
    void onOpenFailed(String reason);
}
