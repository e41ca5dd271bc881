/*
 * Starts the SDK's user-data network tasks and turns their raw responses into results for the
 * caller. The layer, A/B test and conversion queries each build a new task wrapped in
 * CallbackAdapter, which checks the status code, parses the JSON and hands one value to the
 * caller's listener. The userId, campaign, device and user-info requests keep their task in a
 * field, skip a call while that task is running, and write results into AppState or discard them
 * instead of using a listener. Registering with EventDispatcher lets onNetworkChanged re-run the
 * userId and campaign tasks while they are idle.
 */
package app.userdata;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aly.analysis.basicdata.conversion.ConversionTask;
import com.aly.analysis.sdk.api.ALYSDKConstant;
import com.aly.analysis.sdk.api.GetUerIdListener;
import com.aly.analysis.utils.ErrorCodes;
import com.aly.analysis.utils.LogUtil;
import com.aly.analysis.utils.StorageUtils.Prefs;
import com.aly.sdk.ALYAnalysis;

import feature.user.layer.query.abtest.AbTestTask;

import sdk.analysis.core.encode.ConversionEncoder;
import app.constants.AppKeys;
import app.network.EventDispatcher;
import app.network.NetworkListener;
import app.core.AppState;
import sdk.analysis.core.userdata.campaign.AdLayerTask;
import sdk.analysis.core.userdata.device.UserDataTask;
import sdk.analysis.core.userdata.userid.UserIdTask;
import sdk.analysis.core.userdata.userinfo.UserInfoTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager implements NetworkListener {

    /**
     * Key of the data object in every parsed response; used as an adapter key, it also routes a
     * response to parseUserData instead of parseResult.
     */
    private final static String dataKey = "data";

    /**
     * Each of these names the entry inside data whose val parseResult extracts; the conversion
     * query reads the campaign entry.
     */
    private final static String campaignKey = "SCTYPE_CAMPAIGN_OUT";
    private final static String payLayerKey = "PAY_USER_LAYER_OUT_V1";
    private final static String adLayerKey = "AD_USER_LAYER_OUT_V1";
    private final static String dlParamsKey = "DL_PARAMS";



    /**
     * Kept between calls so requestUserId can skip while it runs and onNetworkChanged can re-execute
     * it; a completed response sets it back to null.
     */
    UserIdTask userIdTask;  // 获取userId的Task
    UserDataTask userDataTask;  // 客户端发送userData的Task
    UserInfoTask userInfoTask;  // 获取userInfo的Task
    /**
     * Follows the same lifecycle as userIdTask, driven by startCampaignRequest.
     */
    AdLayerTask adLayerTask;  // 获取campaign参数的Task
    /**
     * Each request below replaces its field with a new instance, so only the latest task of each
     * kind is referenced here.
     */
    ConversionTask conversionTask;
    AbTestTask abTestTask;

    feature.user.layer.query.dl.DlLayerTask dlLayerTask;
    feature.user.layer.query.ad.UserAdLayerTask userAdLayerTask;
    feature.user.layer.query.pay.PayUserLayerTask payUserLayerTask;

    private GetUerIdListener userIdListener;


    /**
     * 查询已付费用户分层
     */
    public void requestPayUserLayer(final feature.user.layer.query.pay.UserPayLayerListener listener){
        // A null listener is only logged, because every outcome would be delivered through it.
        if (listener == null) {
            LogUtil.error("PayUserLayerDataListener should not be null");
            return;
        }

        // There is no running check here, unlike requestUserId; each call builds and executes a
        // fresh task.
        payUserLayerTask = new feature.user.layer.query.pay.PayUserLayerTask();

        // The adapter extracts data.PAY_USER_LAYER_OUT_V1.val from the response and passes that
        // string to onSuccess.
        payUserLayerTask.setCallback(new CallbackAdapter(listener, payLayerKey));
        payUserLayerTask.execute();
    }

    /**
     * 查询广告用户分层
     */
    public void requestAdUserLayer(final feature.user.layer.query.ad.UserAdLayerListener listener){

        if (listener == null) {
            LogUtil.error("UserAdLayerDataListener should not be null");
            return;
        }

        // Same flow as requestPayUserLayer, but it reads the val under the ad layer key.
        userAdLayerTask = new feature.user.layer.query.ad.UserAdLayerTask();

        userAdLayerTask.setCallback(new CallbackAdapter(listener, adLayerKey));
        userAdLayerTask.execute();
    }

    /**
     * 设置获取userId的监听
     */
    public void setUserIdListener(final GetUerIdListener listener){
        // Null is ignored, so only clearUserIdListener removes a stored listener.
        if (listener != null) {
            this.userIdListener = listener;
        }
    }

    /**
     * canRunLater为true时，重新执行未在运行的userId和campaign任务
     */
    @Override
    public void onNetworkChanged(boolean canRunLater, boolean stopRightnow) {
        // A task whose field is null, because it completed or was never requested, is not
        // restarted, and a running task is left alone.
        if (canRunLater) {
            if (userIdTask != null && !userIdTask.isRunning()) {
                userIdTask.execute();
            }
            if (adLayerTask != null && !adLayerTask.isRunning()) {
                adLayerTask.execute();
            }
        }
    }

    public void requestAbTest(String abFullUrl, final feature.user.layer.query.abtest.UserAbTestListener listener){
        if (listener == null) {
            LogUtil.error("UserAbTestDataListener should not be null");
            return;
        }

        // Uses the data key, so the adapter hands the whole data object to parseUserData instead
        // of extracting a val.
        abTestTask = new AbTestTask(abFullUrl);

        abTestTask.setCallback(new CallbackAdapter(listener, dataKey));
        abTestTask.execute();
    }

    public void requestDlLayer(String conversionData, final feature.user.layer.query.dl.UserDlLayerListener listener) {
        if (listener == null) {
            LogUtil.error("UserDlLayerDataListener should not be null");
            return;
        }

        // Empty input fails with code 90001 in both the log and the listener, before any task is
        // created.
        if (TextUtils.isEmpty(conversionData)) {
            LogUtil.error(ErrorCodes.getMessage(90001));
            listener.onFail(ErrorCodes.getMessage(90001));
            return;
        }
        // Input without the af_status substring fails with code 90002; this check runs on the raw
        // text, before encoding.
        if (!conversionData.contains("af_status")) {
            LogUtil.error(ErrorCodes.getMessage(90002));
            listener.onFail(ErrorCodes.getMessage(90002));
            return;
        }

        // The raw and encoded data are logged only while the conversion log switch is on.
        if (ALYSDKConstant.sConversionLog) {
            LogUtil.debug("orignal conversion data " + conversionData);
        }
        // Only the encoded form reaches the task.
        conversionData = ConversionEncoder.encode(conversionData);

        if (ALYSDKConstant.sConversionLog) {
            LogUtil.debug("encode conversion data " + conversionData);
        }
        dlLayerTask = new feature.user.layer.query.dl.DlLayerTask(conversionData);

        // The result is the val under DL_PARAMS in the response's data object.
        dlLayerTask.setCallback(new CallbackAdapter(listener, dlParamsKey));
        dlLayerTask.execute();
    }

    /**
     * 请求campaign数据
     */
    public void startCampaignRequest() {
        // While a task is running, repeat calls do nothing; an idle leftover task is reused with a
        // new callback.
        if (adLayerTask != null && adLayerTask.isRunning()) {
            return;  //重复调用
        }

        if (adLayerTask == null) {
            adLayerTask = new AdLayerTask();
        }

        adLayerTask.setCallback(new TaskCallback() {
            @Override
            public void onComplete(String jsonString, int retCode) {
                // Clearing the field on success lets the next call build a new task and keeps
                // onNetworkChanged from re-running it; the empty error callback leaves the field set,
                // so onNetworkChanged can retry it.
                adLayerTask = null;
                // The raw response string is stored as it arrives; no status or JSON check is made
                // here.
                AppState.getInstance().setCampaign(jsonString);
            }

            @Override
            public void onError(String errMsg, int retCode) {

            }
        });
        // Registers this manager on every request so that onNetworkChanged can reach it.
        EventDispatcher.getInstance().register(this);
        adLayerTask.execute();
    }

    /**
     * 清除userId监听
     */
    public void clearUserIdListener() {
        if (userIdListener != null) {
            userIdListener = null;
        }
    }


    /**
     * 提交本地设备信息
     */
    public void startDeviceRequest(String uid) {
        // The uid is used only when no task exists yet; a leftover idle task keeps the uid it was
        // first built with.
        if (userDataTask != null && userDataTask.isRunning()) {
            return;  //重复调用
        }

        if (userDataTask == null) {
            userDataTask = new UserDataTask(uid);
        }
        // Both outcomes are ignored, and this field is never cleared, so every later call reuses
        // the first task.
        userDataTask.setCallback(new TaskCallback() {
            @Override
            public void onComplete(String jsonString, int retCode) {

            }

            @Override
            public void onError(String errMsg, int retCode) {

            }
        });

        userDataTask.execute();
    }


    /**
     * 请求用户信息
     */
    public void requestUserInfo(String afid) {
        // An empty afid is rejected before the running check, so it never disturbs a request
        // already in progress.
        if (TextUtils.isEmpty(afid)) {
            LogUtil.error("afid should not be null");
            return;
        }

        if (userInfoTask != null && userInfoTask.isRunning()) {
            return;  //重复调用
        }

        // Unlike the device request, a new task is built whenever the previous one is idle, so the
        // newest afid is always sent.
        userInfoTask = new UserInfoTask(afid);
        userInfoTask.setCallback(new TaskCallback() {
            @Override
            public void onComplete(String jsonString, int retCode) {

            }

            @Override
            public void onError(String errMsg, int retCode) {

            }
        });

        userInfoTask.execute();
    }

    /**
     * 请求userId
     */

    public void requestUserId() {
        // Any Throwable during setup or execute is caught and only logged through AppState.
        try {
            if (userIdTask != null && userIdTask.isRunning()) {
                return;  //重复调用
            }

            if (userIdTask == null){
                userIdTask = new UserIdTask();
            }
            userIdTask.setCallback(new TaskCallback() {
                @Override
                public void onComplete(String jsonString, int retCode) {

                    // Cleared first, so a later call starts over with a new task even if parsing
                    // below fails.
                    userIdTask = null;
                    if (ALYSDKConstant.sDebugLog) {
                        LogUtil.debug("UserId onHttpRequestCompleted: " + jsonString);
                    }
                    // An empty response is dropped silently: nothing is logged or reported.
                    if (!TextUtils.isEmpty(jsonString)) {
                        try {
                            // The callback's string is parsed as the JSON response; a missing key
                            // throws, and the catch below logs it but reports no event.
                            JSONObject jsonObject = new JSONObject(jsonString);
                            boolean isSysOk = jsonObject.getBoolean(AppKeys.KEY_SUCCESS);

                            // Only a true success flag leads to reading the user id.
                            if (isSysOk) {     //userId获取成功
                                String afid = jsonObject.getString(AppKeys.KEY_USER_ID);

                                //通过广播透出userId
                                Context context = AppState.getInstance().getContext();
                                Intent intent = new Intent(AppKeys.ACTION_USER_ID);
                                // The broadcast is limited to the host app's own package and
                                // carries the id as an extra.
                                context.sendBroadcast(intent.setPackage(context.getPackageName())
                                        .putExtra(AppKeys.EXTRA_USER_ID, afid));
                                // Prefs must be initialised before put, so it is set up here
                                // with the app context if needed.
                                if(!Prefs.isInitialized()) {
                                    Prefs.init(context);
                                }

                                AppState.getInstance().setUserId(afid);
                                // Example: result code 200 stores status "1", while any other
                                // code, such as 500, stores "0"; the success event is reported
                                // either way.
                                int resultCode = jsonObject.getInt(AppKeys.KEY_RESULT_CODE);
                                if (resultCode == 200) {
                                    Prefs.putString(AppKeys.PREF_USER_ID_STATUS, "1");
                                } else {
                                    Prefs.putString(AppKeys.PREF_USER_ID_STATUS, "0");
                                }
                                ALYAnalysis.log(AppKeys.EVENT_USER_ID, AppKeys.VALUE_SUCCESS);
                            } else {
                                // A false success flag logs an error and reports the failed event.
                                AppState.getInstance().logError("json has error");
                                ALYAnalysis.log(AppKeys.EVENT_USER_ID, AppKeys.VALUE_FAILED);
                            }
                        } catch (Exception e) {
                            AppState.getInstance().logError("json has error : " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(String errMsg, int retCode) {

                }
            });
            // Registered before execute, so onNetworkChanged can re-run this task while it is idle and
            // not yet completed.
            EventDispatcher.getInstance().register(this);
            userIdTask.execute();
        } catch (Throwable e) {
            AppState.getInstance().logError(e.getMessage());
        }
    }

    /**
     * Same validation and encoding as requestDlLayer, but the result is the val under
     * SCTYPE_CAMPAIGN_OUT.
     */
    public void requestConversionData(String conversionData, final ResultCallback callback) {
        if (callback == null) {
            LogUtil.error("AFConversionDataResultListener should not be null");
            return;
        }

        if (TextUtils.isEmpty(conversionData)) {
            LogUtil.error(ErrorCodes.getMessage(90001));
            callback.onFail(ErrorCodes.getMessage(90001));
            return;
        }
        if (!conversionData.contains("af_status")) {
            LogUtil.error(ErrorCodes.getMessage(90002));
            callback.onFail(ErrorCodes.getMessage(90002));
            return;
        }

        if (ALYSDKConstant.sConversionLog) {
            LogUtil.debug("orignal conversion data " + conversionData);
        }

        conversionData = ConversionEncoder.encode(conversionData);

        if (ALYSDKConstant.sConversionLog) {
            LogUtil.debug("encode conversion data " + conversionData);
        }
        conversionTask = new ConversionTask(conversionData);
        conversionTask.setCallback(new CallbackAdapter(callback, campaignKey));
        conversionTask.execute();

    }

    /**
     * Example: a body {"status":200,"data":{"PAY_USER_LAYER_OUT_V1":{"val":"3"}}} with that key
     * calls onSuccess("3"). Each level is read as a string and parsed again, so a level stored as
     * escaped JSON text is accepted.
     */
    private void parseResult(String responseBody, String key, ResultCallback callback) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseBody);
        // optInt gives 0 when status is missing, so such a body fails like any non-200 value, with
        // 0 appended to the 30001 message.
        int status = jsonObject.optInt(AppKeys.KEY_STATUS);

        if (status != 200) {
            callback.onFail(ErrorCodes.getMessage(30001) + " : " + status);
            return;
        }

        // A missing data object or a missing key fails with code 90004, and a missing val fails
        // with 99999.
        boolean hasData = jsonObject.has(dataKey);
        if (!hasData) {
            callback.onFail(ErrorCodes.getMessage(90004));
            return;
        } else {
            JSONObject jsData = new JSONObject(jsonObject.getString(dataKey));
            boolean hasKey = jsData.has(key);
            if (!hasKey) {
                callback.onFail(ErrorCodes.getMessage(90004));
                return;
            } else {
                JSONObject jsEntity = new JSONObject(jsData.getString(key));

                boolean hasVal = jsEntity.has("val");
                if (!hasVal) {
                    callback.onFail(ErrorCodes.getMessage(99999));
                    return;
                }
                // Only the val string reaches onSuccess; the rest of the entry is dropped.
                String val = jsEntity.getString("val");
                callback.onSuccess(val);
            }
        }
    }

    /**
     * Applies the same status and data checks as parseResult, but passes the whole data object,
     * serialised again, to onSuccess.
     */
    private void parseUserData(String responseBody, ResultCallback callback) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseBody);
        int status = jsonObject.optInt(AppKeys.KEY_STATUS);

        if (status != 200) {
            callback.onFail(ErrorCodes.getMessage(30001) + " : " + status);
            return;
        }

        boolean hasData = jsonObject.has(dataKey);
        if (!hasData) {
            callback.onFail(ErrorCodes.getMessage(90004));
            return;
        } else {
            JSONObject jsData = new JSONObject(jsonObject.getString(dataKey));
            callback.onSuccess(jsData.toString());

            // Data without an ab field leaves no A/B group.
            AbTestState.abValue = jsData.optString("ab", null);
        }
    }

    /**
     * Bridges a task's TaskCallback to a caller's ResultCallback and picks the parser by key;
     * failures, including parse exceptions, are reported through onFail with an error-code
     * message.
     */
    private class CallbackAdapter implements TaskCallback {
        private ResultCallback listener;
        private String key;

        public CallbackAdapter(ResultCallback listener, String key) {
            this.listener = listener;
            this.key = key;
        }

        @Override
        public void onComplete(String responseBody, int statusCode) {
            try {
                // A non-200 status skips parsing, and the status itself selects the message, so
                // 404 looks up ErrorCodes message 404.
                if (statusCode == 200) {
                    // The data key selects the whole-object parser; in this class only the A/B
                    // test request passes it.
                    if (key.equals(dataKey)) {
                        parseUserData(responseBody, listener);
                    } else {
                        parseResult(responseBody, key, listener);
                    }
                } else {
                    listener.onFail(ErrorCodes.getMessage(statusCode) + " : " + statusCode);
                }
            } catch (Exception e) {
                // Any exception, such as malformed JSON, maps to code 99999 with the exception's
                // message appended.
                listener.onFail(ErrorCodes.getMessage(99999) + " : " + e.getMessage());
            }
        }

        @Override
        public void onError(String errMsg, int code) {
            // A task error reports the looked-up message, the numeric code and the task's own
            // error text.
            listener.onFail(ErrorCodes.getMessage(code) + " code :" + code + " : " + errMsg);
        }
    }

}
