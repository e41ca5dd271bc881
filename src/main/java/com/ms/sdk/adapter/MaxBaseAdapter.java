/*
 * Base of the MAX adapters: turns a MAX ad into the impression JSON that the show reports carry
 * (network, ad unit and the app's placement).
 */
package com.ms.sdk.adapter;

import com.applovin.mediation.MaxAd;
import com.ms.sdk.adapter.common.MsAffInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MaxBaseAdapter extends MsBaseAdapter {
    protected String generateShowInfo(MaxAd ad) {
        return generateShowInfo(ad, mAffInfo);
    }

    /** The same for a given entry, for the MAX banner, which is no MsBaseAdapter. */
    public static String generateShowInfo(MaxAd ad, MsAffInfo affInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("network", ad.getNetworkName());
            json.put("ad_unit_id", ad.getAdUnitId());
            json.put("placement", affInfo == null ? null : affInfo.mCpApId);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
