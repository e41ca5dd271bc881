/*
 * Sends encoded conversion data (ConversionEncoder) and gets back the deep-link values it holds.
 */
package feature.user.layer.query.dl;

import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

public class DlLayerTask extends RemoteTask {
    private final String data;

    public DlLayerTask(String data) {
        this.data = data;
    }

    @Override
    public String getUrl() {
        return "https://api.analytics.example/layer/dl";
    }

    @Override
    public Map<String, String> buildParams() {
        addParam(AppKeys.DATA, data);
        addParam(AppKeys.USER_ID, AppState.getInstance().getConfig().userId);
        return params;
    }
}
