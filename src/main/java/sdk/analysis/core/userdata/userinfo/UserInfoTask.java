/*
 * Asks the analytics server for what it knows of a user id (afid).
 */
package sdk.analysis.core.userdata.userinfo;

import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

public class UserInfoTask extends RemoteTask {
    private final String afid;

    public UserInfoTask(String afid) {
        this.afid = afid;
    }

    @Override
    public String getUrl() {
        return "https://api.analytics.example/user/info";
    }

    @Override
    public Map<String, String> buildParams() {
        addParam(AppKeys.AFID, afid);
        addParam(AppKeys.PRODUCT_ID, AppState.getInstance().getConfig().productId);
        return params;
    }
}
