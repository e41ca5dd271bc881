/*
 * Stand-in for the MAX rewarded-ad listener (AppLovin MAX mediation): the video's start, end and
 * the reward, besides the ad events.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
