/*
 * Callbacks an app registers for a rewarded ad's opening, reward, close, click, load failure and
 * open failure.
 */
package com.ms.sdk.ad.rewarded;

public interface RewardedAdListener {
    void onOpened();

    void onRewarded();

    void onClosed();
    @Deprecated
    void onClicked();

    void onLoadFailed(String message);
    /**
     * 广告打开失败
     * @param reason 失败原因
     */
    @Deprecated
    void onOpenFailed(String reason);

    void onShowFailed(String reason);

    void onRewardFailed(String reason);
}
