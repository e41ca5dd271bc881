/*
 * Report sink of interstitials: its events start with INTERSTITIAL.
 */
package com.ms.sdk.engine.report;

import com.ms.sdk.adapter.common.MsAdType;

public class InterstitialReportEvent extends ReportEventSink {
    public InterstitialReportEvent() {
        super(MsAdType.INTERSTITIAL.name());
    }
}
