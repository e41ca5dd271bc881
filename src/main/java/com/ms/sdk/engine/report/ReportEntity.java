/*
 * What one ad report says: the shown network entry, the app's placement, the request id of the
 * shown load and, where the event has them, a custom payload and the impression data.
 */
package com.ms.sdk.engine.report;

import android.text.TextUtils;

import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.strings.AdConstants;

import common.lib.core.base.consts.StrTab;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ReportEntity {
    private final MsAffInfo affInfo;
    private final String placement;
    private final String requestId;
    private final String moreJson;
    private String impressData;

    public ReportEntity(MsAffInfo affInfo, String placement, String requestId) {
        this(affInfo, placement, requestId, null);
    }

    public ReportEntity(MsAffInfo affInfo, String placement, String requestId, String moreJson) {
        this.affInfo = affInfo;
        this.placement = placement;
        this.requestId = requestId;
        this.moreJson = moreJson;
    }

    public void setImpressData(String impressData) {
        this.impressData = impressData;
    }

    /**
     * The event parameters; the entry JSON is URL-encoded like in the other ad events, and empty
     * values are left out.
     */
    HashMap<String, String> toParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(AdConstants.KEY_PLACEMENT, placement);
        params.put(AdConstants.KEY_REQUEST_ID, requestId);
        try {
            if (affInfo != null && affInfo.mAffJson != null) {
                params.put(AdConstants.KEY_AFF_JSON, URLEncoder.encode(affInfo.mAffJson, StrTab.ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
        }
        if (!TextUtils.isEmpty(moreJson)) {
            params.put(AdConstants.KEY_MORE, moreJson);
        }
        if (!TextUtils.isEmpty(impressData)) {
            params.put(AdConstants.KEY_IMPRESS, impressData);
        }
        return params;
    }
}
