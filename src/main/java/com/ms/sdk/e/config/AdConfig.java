/*
 * The config of one placement as read from the assets ad config: its ad type and its network
 * entries, in the order they are tried.
 */
package com.ms.sdk.e.config;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.mediation.params.AdParams.ConfigParams;

public class AdConfig extends ConfigItem {
    private final MsAdType adType;
    private final ConfigParams params = new ConfigParams();

    public AdConfig(MsAdType adType) {
        this.adType = adType;
    }

    @Override
    public MsAdType getAdType() {
        return adType;
    }

    @Override
    public ConfigParams getParams() {
        return params;
    }
}
