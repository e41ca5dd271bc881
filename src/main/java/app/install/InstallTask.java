/*
 * Builds the install report parameters for a persistent, non-repeating remote task that runs only
 * with network and fewer than six attempts. buildParams collects device, app and config values
 * through addParam and returns null if product id, user id or Google data is missing. Otherwise it
 * adds source fields, taken either from the stored install referrer string or from the flag and id
 * kept by InstallReferrer. Before returning it saves a source,target,medium summary to Prefs,
 * which InstallReferrer reads back when the referrer is switched off.
 */
package app.install;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aly.analysis.sdk.api.ALYSDKConstant;
import com.aly.analysis.utils.security.SignUtils;
import com.aly.analysis.utils.StorageUtils.Prefs;
import com.aly.analysis.utils.LogUtil;
import com.aly.analysis.utils.DeviceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import app.userdata.RemoteTask;

import app.core.AppState;
import app.constants.AppKeys;

public class InstallTask extends RemoteTask {
    /**
     * Both helpers map null or empty to an empty string and use the platform-default charset forms
     * of URLEncoder and URLDecoder.
     */
    private String encodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLEncoder.encode(value);
        }
        return "";
    }

    private String decodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLDecoder.decode(value);
        }
        return "";
    }

    @Override
    public String getTaskName() {
        return AppKeys.INSTALL_TASK_NAME;
    }

    @Override
    public String getUrl() {
        return "https://stat.analytics.example/install";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    /**
     * Once getAttemptCount() reaches 6 the task no longer runs, even with network.
     */
    @Override
    public boolean shouldExecute() {
        return getAttemptCount() < 6 && AppState.getInstance().isNetworkConnected();
    }

    /**
     * A missing required value only sets a flag, so every optional parameter is still collected
     * before the null return; the result is the inherited params map.
     */
    @Override
    public Map buildParams() {
        Context context = AppState.getInstance().getContext();
        boolean notEnoughParameters = false;
        String isGms = isGmsAvailable(context) ? "1" : "0";
        addParam(AppKeys.GMS_AVAILABLE, isGms);
        String referrerString = getReferrerPlaceholder(context);
        addParam(AppKeys.REFERRER_VALUE, referrerString);
        String adid = Prefs.getString(AppKeys.ADID);
        addParam(AppKeys.ADID, adid);
        String gpsadid = Prefs.getString(AppKeys.GPS_ADID);
        addParam(AppKeys.GPS_ADID, gpsadid);
        String bundle = context.getPackageName();
        if (!TextUtils.isEmpty(bundle)) {
            addParam(AppKeys.BUNDLE_ID, bundle);
        }
        // Sent with an empty value on every call.
        addParam(AppKeys.PLACEHOLDER, "");
        int versionCode = DeviceUtils.getVersionCode(context);
        addParam(AppKeys.VERSION_CODE, versionCode + "");
        addParam(AppKeys.RESERVED, "");
        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            addParam(AppKeys.LANGUAGE, lang);
        }
        String pdtid = AppState.getInstance().getConfig().productId;
        if (TextUtils.isEmpty(pdtid)) {
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("===> pdtid notEnoughParameters");
            }
            notEnoughParameters = true;
        } else
            addParam(AppKeys.PRODUCT_ID, pdtid);
        int separate = AppState.getInstance().getConfig().separate;
        addParam(AppKeys.SEPARATE, separate + "");
        String useidValue = AppState.getInstance().getConfig().userId;
        if (TextUtils.isEmpty(useidValue)) {
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("===> getUseId notEnoughParameters");
            }
            notEnoughParameters = true;
        } else
            addParam(AppKeys.USER_ID, useidValue);
        String googleData = DeviceUtils.getGoogleData(context);
        if (TextUtils.isEmpty(googleData)) {
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("===> par1 notEnoughParameters");
            }
            notEnoughParameters = true;
        } else
            addParam(AppKeys.GOOGLE_DATA, googleData);
        String ibidV7 = DeviceUtils.getIbidV7(context);
        if (!TextUtils.isEmpty(ibidV7))
            addParam(AppKeys.IBID_V7, ibidV7);
        String deviceName = DeviceUtils.getDeviceName();
        if (!TextUtils.isEmpty(deviceName))
            addParam(AppKeys.DEVICE_NAME, deviceName);
        String androidId = DeviceUtils.getAndroidId();
        if (!TextUtils.isEmpty(androidId))
            addParam(AppKeys.ANDROID_ID, androidId);
        // String.valueOf of an int is never empty, so width is always added, unlike height.
        String screenW = String.valueOf(DeviceUtils.getScreenWidth());
        if (!TextUtils.isEmpty(screenW))
            addParam(AppKeys.SCREEN_WIDTH, screenW);
        String screenH = DeviceUtils.getScreenHeight();
        if (!TextUtils.isEmpty(screenH))
            addParam(AppKeys.SCREEN_HEIGHT, screenH);
        addParam("o", "");
        String baseUrl = AppState.getInstance().getConfig().baseUrl;
        if (!TextUtils.isEmpty(baseUrl))
            addParam(AppKeys.BASE_URL, baseUrl);
        // Waits at most three times 200 ms, 600 ms in total; the post-increment allows exactly
        // three rereads after the first, and an interrupt is swallowed so the loop goes on.
        String fid = DeviceUtils.getFid(context);
        int count = 0;
        // retry up to three times while the id is not yet available
        while (TextUtils.isEmpty(fid) &&
                count++ < 3) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ie) {
            }
            fid = DeviceUtils.getFid(context);
        }
        if (!TextUtils.isEmpty(fid))
            addParam(AppKeys.FID, fid);
        String orgin = DeviceUtils.getOrigin();
        if (!TextUtils.isEmpty(orgin))
            addParam(AppKeys.ORIGIN, orgin);
        // Reports the count stored by InstallReferrer.saveRetryCount.
        int restryCount = InstallReferrer.getRetryCount(context);
        addParam(AppKeys.RETRY_TIMES, restryCount + "");
        // The check comes only here, so params is already filled when null is returned.
        if (notEnoughParameters)
            return null;
        String referrerParams = Prefs.getString(AppKeys.INSTALL_REFERRER);
        String sourceFlagStr = Prefs.getString(AppKeys.TARGET_FLAG);
        // Only the exact string "1" counts as set; InstallReferrer resets it to "0" after a
        // successful send.
        boolean hasTargetFlag = sourceFlagStr != null && sourceFlagStr
                .equals("1");
        String separator = AppKeys.SEPARATOR;
        // Without a stored referrer, the target and its signature are added only when a base URL
        // is set and the referrer is enabled; the signature covers userId + separator + baseUrl.
        if (TextUtils.isEmpty(referrerParams)) {
            String sourceId = InstallReferrer.getSourceId();
            if (!TextUtils.isEmpty(baseUrl) && InstallReferrer.isReferrerEnabled()) {
                addParam(AppKeys.TARGET, baseUrl);
                String sign = SignUtils.sign(AppKeys.SIGN_KEY, AppState.getInstance().getConfig().userId + separator + baseUrl);
                addParam(AppKeys.SIGN, sign);
            }
            // Enabled with an empty id gives SOURCE_DEFAULT, enabled with an id gives that id,
            // disabled gives SOURCE_NORMAL; the type is SOURCE_NORMAL either way.
            if (!hasTargetFlag) {
                sourceId = InstallReferrer.isReferrerEnabled() ? TextUtils.isEmpty(sourceId) ? AppKeys.SOURCE_DEFAULT : sourceId : AppKeys.SOURCE_NORMAL;
                addParam(AppKeys.SOURCE, sourceId);
                addParam(AppKeys.SOURCE_TYPE, AppKeys.SOURCE_NORMAL);
            } else {
                // With the flag set, disabled falls back to SOURCE_FLAGGED, and the type is
                // SOURCE_REFERRED when enabled, SOURCE_FLAGGED otherwise.
                sourceId = InstallReferrer
                        .isReferrerEnabled() ? TextUtils.isEmpty(sourceId) ? AppKeys.SOURCE_DEFAULT : sourceId : AppKeys.SOURCE_FLAGGED;
                addParam(AppKeys.SOURCE, sourceId);
                addParam(AppKeys.SOURCE_TYPE, InstallReferrer.isReferrerEnabled() ? AppKeys.SOURCE_REFERRED : AppKeys.SOURCE_FLAGGED);
            }
        } else {
            // Each pair with exactly two non-empty parts is copied into params; pairs lacking a
            // value or holding an extra separator are skipped.
            String referrerData = decodeValue(referrerParams);
            String[] params = referrerData.split(AppKeys.PARAM_SEPARATOR);
            boolean unSource = false;
            boolean unMedium = false;
            boolean shouldUpdateSource = false;
            for (String param : params) {
                String[] values = param.split(AppKeys.VALUE_SEPARATOR);
                if (values.length == 2) {
                    String key = values[0];
                    String value = values[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils
                            .isEmpty(value)) {
                        // Keys are compared trimmed but stored as given.
                        if (key.trim().equals(AppKeys.SOURCE.trim())) {
                            shouldUpdateSource = true;
                        } else if (key.trim().equals(AppKeys.SIGN.trim())) {
                            // A sign pair is replaced by a signature keyed by its own value over
                            // userId + separator.
                            value = SignUtils.sign(value, AppState.getInstance().getConfig().userId + separator);
                        } else if (AppKeys.REFERRER_SOURCE.equals(key.trim())) {
                            // A later pair for the same key overwrites the earlier verdict.
                            unSource = InstallReferrer.isUnsetSource(value);
                        } else if (AppKeys.REFERRER_MEDIUM.equals(key.trim())) {
                            unMedium = InstallReferrer.isUnsetMedium(value);
                        }
                        addParam(key, value);
                    }
                    // Logged for every two-part pair, including skipped empty ones.
                    if (ALYSDKConstant.sDebugLog)
                        LogUtil.debug("===> sendAppsflyer referrers key:" + key + "=" + value);
                }
            }
            if (!shouldUpdateSource)
                addParam(AppKeys.SOURCE, "unkown");
            // When source and medium are both unset, SOURCE is added again with the normal or
            // flagged value. Example: source=(not set), medium=(not+set) and flag "1" give type
            // SOURCE_FLAGGED; with only one unset the type is SOURCE_REFERRED.
            if (!hasTargetFlag) {
                if (unSource && unMedium)
                    addParam(AppKeys.SOURCE, AppKeys.SOURCE_NORMAL);
                addParam(AppKeys.SOURCE_TYPE, AppKeys.SOURCE_NORMAL);
            } else {
                if (unSource && unMedium)
                    addParam(AppKeys.SOURCE, AppKeys.SOURCE_FLAGGED);
                addParam(AppKeys.SOURCE_TYPE, (unSource && unMedium) ? AppKeys.SOURCE_FLAGGED : AppKeys.SOURCE_REFERRED);
            }
        }
        // Missing target or medium become empty fields, so source s alone saves the encoded "s,,".
        String source = decodeValue(this.params.get(AppKeys.SOURCE));
        String target = TextUtils.isEmpty(this.params.get(AppKeys.TARGET)) ? "" : decodeValue(this.params.get(AppKeys.TARGET));
        String medium = TextUtils.isEmpty(this.params.get(AppKeys.MEDIUM)) ? "" : decodeValue(this.params.get(AppKeys.MEDIUM));
        String res = source + "," + target + "," + medium;
        Prefs.putString(AppKeys.REFERRER_SUMMARY, encodeValue(res));
        return this.params;
    }

    /**
     * Status codes 1, 3 and 9 count as unavailable, any other code as available; any throwable
     * gives false.
     */
    public boolean isGmsAvailable(Context context) {
        try {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            return (status != ConnectionResult.SERVICE_MISSING && status !=
                    ConnectionResult.SERVICE_DISABLED && status != ConnectionResult.SERVICE_INVALID);
        } catch (Throwable t) {
            if (ALYSDKConstant.sDebugLog)
                t.printStackTrace();
            Log.i("jdoe_tasdk", "isGMSExist: has error " + t.getMessage());
            return false;
        }
    }

    /**
     * Always returns "-1"; the context is not read.
     */
    private String getReferrerPlaceholder(Context context) {
        return "-1";
    }
}
