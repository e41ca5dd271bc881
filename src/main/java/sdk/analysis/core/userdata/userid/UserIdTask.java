/*
 * Asks the analytics server for this device's user id (the device is known by its fid).
 */
package sdk.analysis.core.userdata.userid;

import com.aly.analysis.utils.DeviceUtils;

import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

public class UserIdTask extends RemoteTask {
    @Override
    public String getUrl() {
        return "https://api.analytics.example/user/id";
    }

    @Override
    public Map<String, String> buildParams() {
        addParam(AppKeys.PRODUCT_ID, AppState.getInstance().getConfig().productId);
        addParam(AppKeys.FID, DeviceUtils.getFid(AppState.getInstance().getContext()));
        return params;
    }
}
