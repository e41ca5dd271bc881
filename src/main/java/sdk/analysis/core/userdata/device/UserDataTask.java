/*
 * Sends the device's facts for a user id to the analytics server.
 */
package sdk.analysis.core.userdata.device;

import com.aly.analysis.utils.DeviceUtils;

import java.util.Locale;
import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

public class UserDataTask extends RemoteTask {
    private final String uid;

    /**
     * The user id is passed in rather than read from AppState, so the caller chooses which id the
     * device facts are filed under.
     */
    public UserDataTask(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUrl() {
        return "https://api.analytics.example/user/device";
    }

    @Override
    public Map<String, String> buildParams() {
        addParam(AppKeys.USER_ID, uid);
        addParam(AppKeys.PRODUCT_ID, AppState.getInstance().getConfig().productId);
        addParam(AppKeys.DEVICE_NAME, DeviceUtils.getDeviceName());
        addParam(AppKeys.SCREEN_WIDTH, String.valueOf(DeviceUtils.getScreenWidth()));
        addParam(AppKeys.SCREEN_HEIGHT, DeviceUtils.getScreenHeight());
        // The language is the default locale's language code at the time params are built, for
        // example "en" under an English locale.
        addParam(AppKeys.LANGUAGE, Locale.getDefault().getLanguage());
        return params;
    }
}
