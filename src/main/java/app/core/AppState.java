/*
 * The analytics SDK's shared state: the application context, the config read from the assets
 * config file (with the product id given to init and the user id kept in Prefs), the campaign
 * reply and the network check.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.aly.analysis.utils.LogUtil;
import com.aly.analysis.utils.StorageUtils.Prefs;

import java.io.InputStream;
import java.util.Scanner;

import app.constants.AppKeys;

import org.json.JSONObject;

public class AppState {
    private static final AppState sInstance = new AppState();

    private volatile Context context;
    private final Config config = new Config();
    private volatile String campaign;

    public static class Config {
        public volatile String userId;
        public volatile String productId;
        public volatile int separate;
        public volatile String baseUrl;
        public volatile String serverUrl;
    }

    public static AppState getInstance() {
        return sInstance;
    }

    /**
     * Called by ALYAnalysis.init after Prefs.init: keeps the application context, reads the
     * config file and the stored user id.
     */
    public void init(Context ctx, String productId) {
        context = ctx.getApplicationContext();
        config.productId = productId;
        config.userId = Prefs.getString(AppKeys.PREF_USER_ID);
        try (InputStream is = context.getAssets().open(AppKeys.CONFIG_FILE)) {
            JSONObject json = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
            config.separate = json.optInt(AppKeys.CONFIG_SEPARATE);
            config.baseUrl = json.optString(AppKeys.CONFIG_BASE_URL);
            config.serverUrl = json.optString(AppKeys.CONFIG_SERVER_URL);
        } catch (Exception e) {
            logError("config file unreadable: " + e.getMessage());
        }
    }

    public Context getContext() {
        return context;
    }

    public Config getConfig() {
        return config;
    }

    public boolean isNetworkConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void logError(String msg) {
        LogUtil.error(msg);
    }

    public void setUserId(String userId) {
        config.userId = userId;
        Prefs.putString(AppKeys.PREF_USER_ID, userId);
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }
}
