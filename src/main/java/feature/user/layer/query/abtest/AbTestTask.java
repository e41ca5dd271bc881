/*
 * Asks the A/B test URL it is given for the user's A/B values.
 */
package feature.user.layer.query.abtest;

import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

public class AbTestTask extends RemoteTask {
    private final String fullUrl;

    public AbTestTask(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    @Override
    public String getUrl() {
        return fullUrl;
    }

    @Override
    public Map<String, String> buildParams() {
        addParam(AppKeys.USER_ID, AppState.getInstance().getConfig().userId);
        addParam(AppKeys.PRODUCT_ID, AppState.getInstance().getConfig().productId);
        return params;
    }
}
