/*
 * The rewarded video the game creates: the wrapper's protected constructor made public.
 */
package com.ms.sdk.ad.rewarded;

import android.app.Activity;

public class RewardedAd extends RewardVideoWrapper {
    public RewardedAd(Activity activity) {
        super(activity);
    }
}
