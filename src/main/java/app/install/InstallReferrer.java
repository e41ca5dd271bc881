/*
 * Decides whether an install report is sent, and sends it at most once. loadRemoteConfig reads a
 * JSON config file, stores the referrer on/off flag and any source and campaign ids in Prefs, and
 * switching the flag on calls sendInstall. sendInstall keeps one shared InstallTask. It starts the
 * task when the network is up and registers a listener that restarts it after connectivity
 * returns. A 200 result marks the install as sent in Prefs, which ends every later call early. The
 * getters cache Prefs values in static fields.
 */
package app.install;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.aly.analysis.sdk.api.ALYSDKConstant;
import com.aly.analysis.utils.StorageUtils.Prefs;
import com.aly.analysis.utils.LogUtil;
import com.aly.sdk.ALYAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import app.userdata.RemoteTask;
import app.userdata.TaskCallback;

import app.core.AppState;
import app.network.EventDispatcher;
import app.network.NetworkListener;
import app.constants.AppKeys;

import org.json.JSONObject;

public class InstallReferrer {
    /**
     * Static caches filled lazily by the getters; an empty string counts as unset, so the next
     * getter call rereads Prefs.
     */
    private static String channel;
    private static String sourceId;
    private static String campaignId;
    /**
     * Created under the class lock and cleared by its own callback, so a non-null value means a
     * report is pending or in flight.
     */
    private static InstallTask getterTask;
    private static boolean referrerEnabled;

    /**
     * The context argument is not read; the count comes only from Prefs.
     */
    public static int getRetryCount(Context context) {
        return Prefs.getInt(AppKeys.RETRY_COUNT);
    }

    public static void saveRetryCount(int count) {
        Prefs.putInt(AppKeys.RETRY_COUNT, count);
    }

    /**
     * Returns the cached id if non-empty, else loads it from Prefs and caches whatever comes back,
     * including null or empty.
     */
    public static String getSourceId() {
        if (!TextUtils.isEmpty(sourceId)) {
            return sourceId;
        }
        sourceId = Prefs.getString(AppKeys.SOURCE_ID);
        return sourceId;
    }

    /**
     * Updates cache and Prefs together, so getSourceId sees the new value without a reread.
     */
    private static void saveSourceId(String srcId) {
        sourceId = srcId;
        Prefs.putString(AppKeys.SOURCE_ID, srcId);
    }

    public static String getCampaignId() {
        if (!TextUtils.isEmpty(campaignId)) {
            return campaignId;
        }
        campaignId = Prefs.getString(AppKeys.CAMPAIGN_ID);
        return campaignId;
    }

    private static void saveCampaign(String campaign) {
        campaignId = campaign;
        Prefs.putString(AppKeys.CAMPAIGN_ID, campaign);
    }

    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = Prefs.getString(AppKeys.CHANNEL);
        return channel;
    }

    /**
     * Does nothing without a context or once the install is marked sent. The enabled flag is
     * applied, and may start the report, before the ids below are saved.
     */
    public static void loadRemoteConfig() {
        String config;
        if (AppState.getInstance().getContext() == null) {
            return;
        }
        String sent = Prefs.getString(AppKeys.INSTALL_SENT);
        boolean isSent = sent != null && sent.equals("1");
        if (isSent) {
            return;
        }
        config = readConfig(AppKeys.CONFIG_FILE, AppState.getInstance().getContext().getResources());
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject configJson = new JSONObject(config);
                // optString yields an empty string for a missing key, so an absent section skips
                // all updates.
                String referrerConfig = configJson.optString(AppKeys.REFERRER_CONFIG);
                if (!TextUtils.isEmpty(referrerConfig)) {
                    JSONObject adConfig = new JSONObject(referrerConfig);
                    // optBoolean is false for a missing key, so an absent flag switches the
                    // referrer off.
                    applyReferrerEnabled(adConfig.optBoolean(AppKeys.CONFIG_ENABLED));
                    String sourceId = adConfig.optString(AppKeys.CONFIG_SOURCE_ID);
                    // Empty ids keep the previously stored value rather than clearing it.
                    if (!TextUtils.isEmpty(sourceId)) {
                        saveSourceId(sourceId);
                    }
                    String campaignId = adConfig.optString(AppKeys.CONFIG_CAMPAIGN_ID);
                    if (!TextUtils.isEmpty(campaignId)) {
                        saveCampaign(campaignId);
                    }
                }
            } catch (Exception ex) {
                // Malformed JSON is only printed; updates already made by this call remain.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads Prefs on every call and refreshes the static field; null, empty or anything other than
     * "1" means disabled.
     */
    public static boolean isReferrerEnabled() {
        String result = Prefs.getString(AppKeys.REFERRER_ENABLED);
        referrerEnabled = result == null || result.isEmpty() ? false : result.equals("1");
        return referrerEnabled;
    }

    /**
     * When the flag goes from on to off, logs the source id joined with the second comma field of
     * the stored summary. Example: summary "s,t,m" logs sourceId_t; the "unknow" fallback has one
     * field, so the suffix is empty. The new flag is then persisted as "1" or "0", and sendInstall
     * runs only if it is on.
     */
    private static void applyReferrerEnabled(boolean enabled) {
        if (isReferrerEnabled() && !enabled) {
            String subsource;
            String params = loadReferrerParams();
            String[] args = params.split(",");
            if (args.length >= 2) {
                subsource = args[1];
            } else {
                subsource = "";
            }
            ALYAnalysis.log("D1", getSourceId() + "_" + subsource);
        }
        referrerEnabled = enabled;
        Prefs.putString(AppKeys.REFERRER_ENABLED, enabled ? "1" : "0");
        if (referrerEnabled) {
            sendInstall();
        }
    }

    /**
     * Guards run in order: already sent, no user id, task already running; each returns before any
     * state changes.
     */
    public static void sendInstall() {
        boolean isSend;
        String sent = Prefs.getString(AppKeys.INSTALL_SENT);
        if (sent != null && sent.equals("1")) {
            isSend = true;
        } else {
            isSend = false;
        }
        if (ALYSDKConstant.sLogEnabled) {
            LogUtil.debug("====> will sendInstall,isSend: " + isSend);
        }
        if (isSend) {
            return;
        }
        if (TextUtils.isEmpty(AppState.getInstance().getConfig().userId)) {
            return;
        }
        RemoteTask task = getterTask;
        if (task != null && task.isRunning()) {
            return;
        }
        // Double-checked creation so concurrent callers share one task; the callback clears the
        // field under the same lock.
        if (getterTask == null) {
            synchronized (InstallReferrer.class) {
                if (getterTask == null) {
                    getterTask = new InstallTask();
                }
            }
        }
        // The callback is replaced on every call, so the latest one wins.
        getterTask.setCallback(new TaskCallback() {
            @Override
            public void onComplete(String res, int code) {
                try {
                    if (ALYSDKConstant.sLogEnabled) {
                        LogUtil.debug("===> Reffer GetterTask result: " + res);
                    }
                    synchronized (InstallReferrer.class) {
                        // Cleared before the status check, so after a non-200 result the network
                        // listener has nothing to restart until sendInstall runs again.
                        InstallReferrer.getterTask = null;
                    }
                    // Only code 200 marks the install sent, resets both flags to "0" and stops
                    // listening for network changes.
                    if (code == 200) {
                        Prefs.putString(AppKeys.TARGET_FLAG, "0");
                        Prefs.putString(AppKeys.SECONDARY_FLAG, "0");
                        Prefs.putString(AppKeys.INSTALL_SENT, "1");
                        EventDispatcher.getInstance().unregister(InstallReferrer.networkListener);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String res, int code) {
            }
        });
        // Offline, the task is only created; the listener registered next starts it when the
        // network returns.
        if (AppState.getInstance().isNetworkConnected()) {
            getterTask.execute();
        }
        EventDispatcher.getInstance().register(networkListener);
    }

    /**
     * Returns the URL-decoded source,target,medium summary written by InstallTask, or "unknow"
     * when it is missing or fails to decode.
     */
    private static String loadReferrerParams() {
        try {
            String msg = Prefs.getString(AppKeys.REFERRER_SUMMARY);
            if (!TextUtils.isEmpty(msg))
                return URLDecoder.decode(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "unknow";
    }

    /**
     * Treats the empty-source marker and both spellings of "(not set)", with space or plus, as
     * unset; value must be non-null.
     */
    static boolean isUnsetSource(String value) {
        return value.equals(AppKeys.EMPTY_SOURCE) || value.equals("(not set)") || value.equals("(not+set)");
    }

    static boolean isUnsetMedium(String value) {
        return value.equals(AppKeys.EMPTY_MEDIUM) || value.equals("(not set)") || value.equals("(not+set)");
    }

    /**
     * Restarts only an existing, idle task and only when a user id exists; it never creates one,
     * so it depends on sendInstall having run.
     */
    private static NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(boolean enabled, boolean sim) {
            if (enabled && InstallReferrer.getterTask != null && !InstallReferrer.getterTask.isRunning() && !TextUtils.isEmpty(AppState.getInstance().getConfig().userId)) {
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("===> Reffer GetterTask will restart after network ok.");
                }
                InstallReferrer.getterTask.execute();
            }
        }
    };

    // Absolute paths are read from the file system, anything else from the assets.
    private static String readConfig(String fileName, Resources res) {
        try {
            // Backslash paths and paths under external storage also count as absolute. Any
            // failure, including a missing file, returns null, which loadRemoteConfig treats as no
            // config.
            boolean isAbsolute = false;
            if (fileName.startsWith("/")) {
                isAbsolute = true;
            } else if (fileName.startsWith("\\")) {
                isAbsolute = true;
            } else if (fileName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                isAbsolute = true;
            }
            InputStream inputStream;
            if (isAbsolute) {
                inputStream = new FileInputStream(new File(fileName));
            } else {
                inputStream = res.getAssets().open(fileName);
            }
            return readStream(inputStream);
        } catch (Exception e) {
            Log.i("===>", "Configuration file does not exist.");
        }
        return null;
    }

    /**
     * Copies byte by byte, decodes as UTF-8 and turns CRLF into LF; the stream is closed in every
     * case, and null is returned if reading fails.
     */
    private static String readStream(InputStream is) {
        ByteArrayOutputStream bos = null;
        String json = null;
        try {
            bos = new ByteArrayOutputStream();
            while (true) {
                int data = is.read();
                if (data == -1)
                    break;
                bos.write(data);
            }
            byte[] data = bos.toByteArray();
            json = new String(data, "UTF-8");
            json = json.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
