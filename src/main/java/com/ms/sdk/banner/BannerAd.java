/*
 * Concrete banner that reports MsAdType.BANNER, which picks the config key and the adapters'
 * banner type.
 */
package com.ms.sdk.banner;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.adapter.common.MsAdType;

public class BannerAd extends BaseBannerAd {

	public BannerAd(Activity activity, String placement) {
		super(activity, placement);
	}

	/**
	 * A context that is not an Activity is replaced by the SDK context in the base constructor.
	 */
	@Deprecated
	public BannerAd(Context context, String placement) {
		super(context, placement);
	}

    @Override
    public MsAdType getAdType() {
        return MsAdType.BANNER;
    }
}
