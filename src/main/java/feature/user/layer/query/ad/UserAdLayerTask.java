/*
 * Asks the analytics server for the user's ad layer.
 */
package feature.user.layer.query.ad;

import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

/**
 * The user id is read from AppState's config each time buildParams runs, so a task built before
 * the id is known still sends the later value.
 */
public class UserAdLayerTask extends RemoteTask {
    @Override
    public String getUrl() {
        return "https://api.analytics.example/layer/ad";
    }

    @Override
    public Map<String, String> buildParams() {
        addParam(AppKeys.USER_ID, AppState.getInstance().getConfig().userId);
        return params;
    }
}
