/*
 * Report sink of rewarded videos: its events start with REWARDVIDEO.
 */
package com.ms.sdk.engine.report;

import com.ms.sdk.adapter.common.MsAdType;

public class RewardVideoReportEvent extends ReportEventSink {
    public RewardVideoReportEvent() {
        super(MsAdType.REWARDVIDEO.name());
    }
}
