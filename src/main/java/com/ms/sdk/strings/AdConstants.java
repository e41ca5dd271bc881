/*
 * Names the SDK uses in plain text: the assets config file, config key suffixes, report event
 * names (each starts with its ad type) and the keys of report parameters.
 */
package com.ms.sdk.strings;

/**
 * Holds the plain-text names the SDK shares: the assets config file, the config key suffixes, the
 * report event names and the keys of report parameters. The event suffixes from EVENT_TO_SHOW to
 * EVENT_REWARD begin with an underscore, so an ad type joined in front of them makes a full event
 * name, as the banner events at the end show. AdReporter sends the REWARDVIDEO_ events with
 * KEY_PLACEMENT, KEY_AFF_JSON and KEY_REQUEST_ID.
 */
public class AdConstants {
    public static final String CONFIG_FILE = "ad_config.json";
    public static final String PLACEMENT_SUFFIX = "default";
    public static final String CONFIG_KEY_SUFFIX = "default";

    public static final String EVENT_TO_SHOW = "_TO_SHOW";
    public static final String EVENT_DID_SHOW = "_DID_SHOW";
    public static final String EVENT_SHOW_FAILED = "_SHOW_FAILED";
    public static final String EVENT_CLICK = "_CLICK";
    public static final String EVENT_CLOSE = "_CLOSE";
    public static final String EVENT_REWARD = "_REWARD";
    public static final String INTERSTITIAL_NOT_FOUND = "INTERSTITIAL_NOT_FOUND";
    public static final String REWARDVIDEO_NOT_FOUND = "REWARDVIDEO_NOT_FOUND";
    public static final String EVENT_IS_READY_RESULT = "INTERSTITIAL_IS_READY";
    public static final String IS_READY_EVENT = "REWARDVIDEO_IS_READY";
    public static final String EVENT_PLUGIN_SHOW = "REWARDVIDEO_PLUGIN_SHOW";
    public static final String EVENT_PLUGIN_SHOW_DID = "REWARDVIDEO_PLUGIN_SHOW_DID";
    public static final String EVENT_REWARD_CANCEL = "REWARDVIDEO_REWARD_CANCEL";
    public static final String EVENT_REWARD_CLICK = "REWARDVIDEO_REWARD_CLICK";
    public static final String EVENT_REWARD_CLOSE = "REWARDVIDEO_REWARD_CLOSE";
    public static final String EVENT_REWARD_GIVEN = "REWARDVIDEO_REWARD_GIVEN";

    public static final String KEY_PLACEMENT = "__s_placement";
    public static final String KEY_AFF_JSON = "__s_aff_json";
    public static final String KEY_REQUEST_ID = "__s_request_id";
    public static final String KEY_VALIDATED = "__s_validated";
    public static final String KEY_MORE = "__s_more";
    public static final String KEY_IMPRESS = "__s_aff_info";
    /**
     * These two are aliases with the same values as KEY_AFF_JSON and KEY_REQUEST_ID, so either
     * name writes the parameter under the same key.
     */
    public static final String AFF_JSON = KEY_AFF_JSON;
    public static final String REQUEST_ID = KEY_REQUEST_ID;
    public static final String IS_READY_RESULT = "__s_is_ready";

    /**
     * Same value as PLACEMENT_SUFFIX, the text "default".
     */
    public static final String DEFAULT_PLACEMENT = PLACEMENT_SUFFIX;
    public static final String KEY_PLACEMENT_ID = "__s_placement_id";
    /**
     * The name is joined from constants, so "BANNER" plus EVENT_TO_SHOW gives BANNER_TO_SHOW; the
     * next two give BANNER_DID_SHOW and BANNER_CLICK.
     */
    public static final String EVENT_BANNER_SHOW = "BANNER" + EVENT_TO_SHOW;
    public static final String EVENT_BANNER_SHOW_OK = "BANNER" + EVENT_DID_SHOW;
    public static final String EVENT_BANNER_CLICK = "BANNER" + EVENT_CLICK;
}
