/*
 * Reports that the game's own plugin makes about a rewarded video (show asked, shown, reward
 * cancelled, clicked, closed, given), each an event with the placement, the shown entry's JSON
 * (URL-encoded, as in the other ad events), the error text and the request id.
 */
package com.ms.sdk.report;

import com.ms.sdk.strings.AdConstants;

import common.lib.core.base.consts.StrTab;
import common.lib.core.base.task.EventLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AdReporter {
    public static void reportShow(String placement, String affJson, String error, String requestId) {
        report(AdConstants.EVENT_PLUGIN_SHOW, placement, affJson, error, requestId);
    }

    public static void reportShowDid(String placement, String affJson, String error, String requestId) {
        report(AdConstants.EVENT_PLUGIN_SHOW_DID, placement, affJson, error, requestId);
    }

    public static void reportRewardCancel(String placement, String affJson, String error, String requestId) {
        report(AdConstants.EVENT_REWARD_CANCEL, placement, affJson, error, requestId);
    }

    public static void reportRewardClick(String placement, String affJson, String error, String requestId) {
        report(AdConstants.EVENT_REWARD_CLICK, placement, affJson, error, requestId);
    }

    public static void reportRewardClose(String placement, String affJson, String error, String requestId) {
        report(AdConstants.EVENT_REWARD_CLOSE, placement, affJson, error, requestId);
    }

    public static void reportRewardGiven(String placement, String affJson, String error, String requestId) {
        report(AdConstants.EVENT_REWARD_GIVEN, placement, affJson, error, requestId);
    }

    private static void report(String event, String placement, String affJson, String error, String requestId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AdConstants.KEY_PLACEMENT, placement);
        try {
            params.put(AdConstants.KEY_AFF_JSON, URLEncoder.encode(affJson, StrTab.ENCODING));
        } catch (UnsupportedEncodingException e) {
        }
        params.put(StrTab.REASON_KEY, error);
        params.put(AdConstants.KEY_REQUEST_ID, requestId);
        EventLogger.getInstance().setEvent(event).setParams(params).send();
    }
}
