/*
 * Asks the analytics server for the user's campaign.
 */
package sdk.analysis.core.userdata.campaign;

import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

public class AdLayerTask extends RemoteTask {
    @Override
    public String getUrl() {
        return "https://api.analytics.example/user/campaign";
    }

    @Override
    public Map<String, String> buildParams() {
        // This campaign request sends the product id as well as the user id. Both are read from
        // AppState's config when params are built, not when the task is created.
        addParam(AppKeys.USER_ID, AppState.getInstance().getConfig().userId);
        addParam(AppKeys.PRODUCT_ID, AppState.getInstance().getConfig().productId);
        return params;
    }
}
