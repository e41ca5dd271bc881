/*
 * Every key the analytics SDK names: the assets config file and its fields, Prefs keys, request
 * parameters, response fields, the install report's source values and separators, and the user id
 * broadcast and events.
 */
package app.constants;

/**
 * Several constants here share one string: CONFIG_SOURCE_ID and SOURCE_ID, REFERRER_CONFIG and
 * REFERRER_VALUE, MEDIUM and REFERRER_MEDIUM, EMPTY_SOURCE and EMPTY_MEDIUM, and PREF_USER_ID,
 * KEY_USER_ID and EXTRA_USER_ID, so changing one value leaves its twin unchanged.
 */
public class AppKeys {
    // assets config file and its fields
    public static final String CONFIG_FILE = "aly_analysis_config.json";
    public static final String REFERRER_CONFIG = "referrer";
    public static final String CONFIG_ENABLED = "enabled";
    public static final String CONFIG_SOURCE_ID = "source_id";
    public static final String CONFIG_CAMPAIGN_ID = "campaign_id";
    /**
     * AppState.init reads this field with optString, so a config file without it leaves
     * config.baseUrl as "".
     */
    public static final String CONFIG_BASE_URL = "base_url";
    /**
     * Read with optInt, so a missing or non-numeric field gives config.separate 0.
     */
    public static final String CONFIG_SEPARATE = "separate";
    public static final String CONFIG_SERVER_URL = "server_url";

    // Prefs keys
    public static final String RETRY_COUNT = "retry_count";
    /**
     * A Prefs key with the same text as CONFIG_SOURCE_ID, which names a config-file field instead.
     */
    public static final String SOURCE_ID = "source_id";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String CHANNEL = "channel";
    public static final String INSTALL_SENT = "install_sent";
    public static final String REFERRER_ENABLED = "referrer_enabled";
    public static final String REFERRER_SUMMARY = "referrer_summary";
    public static final String INSTALL_REFERRER = "install_referrer";
    public static final String TARGET_FLAG = "target_flag";
    public static final String SECONDARY_FLAG = "secondary_flag";
    public static final String PREF_USER_ID_STATUS = "user_id_status";
    /**
     * AppState.init loads the user id from this key and setUserId rewrites it, so it stays null
     * until a first id is stored.
     */
    public static final String PREF_USER_ID = "user_id";
    /**
     * Only ever written as "1", and isAccessPrivacyInformationDisabled tests for exactly "1";
     * nothing shown clears it.
     */
    public static final String PREF_PRIVACY_DISABLED = "privacy_disabled";
    /**
     * DeviceUtils.getIbidV7 stores the UUID it makes here, so later calls return the same id.
     */
    public static final String PREF_IBID_V7 = "ibid_v7";
    /**
     * A persistent RemoteTask whose getTaskName returns this keeps its attempt count under the
     * Prefs key "install" and its done flag under "install_done".
     */
    public static final String INSTALL_TASK_NAME = "install";

    // request parameters (ADID and GPS_ADID are also the Prefs keys of those ids)
    public static final String GMS_AVAILABLE = "gms";
    public static final String REFERRER_VALUE = "referrer";
    public static final String ADID = "adid";
    /**
     * DeviceUtils.getGoogleData reads this Prefs key and falls back to ANDROID_ID when it is
     * empty.
     */
    public static final String GPS_ADID = "gps_adid";
    public static final String BUNDLE_ID = "bundle_id";
    public static final String PLACEHOLDER = "ph";
    public static final String VERSION_CODE = "version_code";
    public static final String RESERVED = "reserved";
    public static final String LANGUAGE = "lang";
    public static final String PRODUCT_ID = "product_id";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String SEPARATE = "separate";
    /**
     * The request parameter is "uid", while the Prefs key for the same id is "user_id".
     */
    public static final String USER_ID = "uid";
    public static final String GOOGLE_DATA = "gdata";
    public static final String IBID_V7 = "ibid";
    public static final String DEVICE_NAME = "device_name";
    public static final String ANDROID_ID = "android_id";
    public static final String SCREEN_WIDTH = "screen_w";
    public static final String SCREEN_HEIGHT = "screen_h";
    public static final String BASE_URL = "base_url";
    /**
     * Also the Prefs key under which DeviceUtils.getFid keeps its random UUID.
     */
    public static final String FID = "fid";
    public static final String ORIGIN = "origin";
    public static final String RETRY_TIMES = "retry_times";
    public static final String TARGET = "target";
    public static final String SIGN = "sign";
    public static final String SOURCE = "source";
    public static final String SOURCE_TYPE = "source_type";
    public static final String MEDIUM = "utm_medium";
    public static final String REFERRER_SOURCE = "utm_source";
    /**
     * Same string as MEDIUM, and params is a HashMap, so adding both to one task keeps only the
     * later value.
     */
    public static final String REFERRER_MEDIUM = "utm_medium";
    public static final String AFID = "afid";
    /**
     * ConversionTask sends its encoded conversion string under this parameter.
     */
    public static final String DATA = "data";
    public static final String EVENT = "event";
    public static final String VALUE = "value";
    /**
     * upload sends System.currentTimeMillis() under this key as a decimal string.
     */
    public static final String TIME = "time";

    // install report values and separators
    public static final String SIGN_KEY = "aly_install_sign";
    public static final String SEPARATOR = "|";
    public static final String PARAM_SEPARATOR = "&";
    public static final String VALUE_SEPARATOR = "=";
    public static final String EMPTY_SOURCE = "(none)";
    /**
     * Same text as EMPTY_SOURCE.
     */
    public static final String EMPTY_MEDIUM = "(none)";
    public static final String SOURCE_DEFAULT = "default";
    public static final String SOURCE_NORMAL = "organic";
    public static final String SOURCE_FLAGGED = "flagged";
    public static final String SOURCE_REFERRED = "referred";

    // response fields
    public static final String KEY_STATUS = "status";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_RESULT_CODE = "code";

    // user id broadcast and events
    public static final String ACTION_USER_ID = "com.aly.analysis.action.USER_ID";
    /**
     * The ALYAnalysis receiver takes the new user id from this extra of the ACTION_USER_ID
     * broadcast.
     */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EVENT_USER_ID = "sdk_user_id";
    public static final String VALUE_SUCCESS = "success";
    public static final String VALUE_FAILED = "failed";
}
