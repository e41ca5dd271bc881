/*
 * Static entry points that a Unity game calls to reach the CServiceSdk customer-service screens
 * and requests, with results reported back to the game. Each entry point first secures an activity
 * through tryToGetGameActivity, which tries reflection on UnityPlayer and then falls back to
 * getCurrentActivity. Entry points that take a game object and function name store them in shared
 * static fields. SDK callbacks then go through polyProxyCallback, which wraps the outcome in JSON
 * and invokes the cached UnitySendMessage method on the cached player object. The names are
 * global, so the latest call that sets them decides where every later callback is delivered.
 */
package com.zaldavan.sdk.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.InitCallback;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CSSDKProxy extends CSSDKBaseProxy {
    /**
     * These tags go under callbackMessageKeyFunctionName, so one game-side receiver can tell which
     * operation a message reports.
     */
    public static final String Function_CSSDK_CustomFeedback_Fail = "CSSDK_CustomFeedback_Fail";
    public static final String Function_CSSDK_CustomFeedback_Success = "CSSDK_CustomFeedback_Success";
    public static final String Function_CSSDK_Init_Fail = "CSSDK_Init_Fail";
    public static final String Function_CSSDK_Init_Success = "CSSDK_Init_Success";
    public static final String Function_CSSDK_REPLY_Fail = "CSSDK_REPLY_Fail";
    public static final String Function_CSSDK_REPLY_Success = "CSSDK_REPLY_Success"; //"Y"/"N"

    /**
     * The player object and the send method are filled together, and only by ivokeUnityActivity
     * when it finds both. While the method stays null, invokeUnitySendMessage sends nothing.
     */
    private static Object sUnityPlayerObject = null;
    private static Method sUnitySendMessageMethod = null;
    /**
     * Target of every UnitySendMessage call. It is overwritten by initWithCallBack,
     * setNewReplayCallback and submitCustomQuestion.
     */
    private static String sGameObjectName = null;
    private static String sGameFunctionName = null;

    private static CSSDKProxyCallback polyProxyCallback = new CSSDKProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String functionName, String msg) {
            Method method = CSSDKProxy.getUnitySendMessageMethod();
            if (null != method) {
                try {
                    // the first param is the game object name
                    // the second param is the game function name
                    // the third param is the json message
                    JSONObject json = new JSONObject();
                    // For example, a new reply produces JSON whose callbackMessageKeyFunctionName
                    // is CSSDK_REPLY_Success and whose callbackMessageKeyParameter and msg are
                    // both Y.
                    json.put("callbackMessageKeyFunctionName", functionName);
                    json.put("callbackMessageKeyParameter", msg);
					json.put("msg", msg);
                    String para = json.toString();
                    // Any reflection or JSON failure is caught and only printed, so in that case
                    // the game receives nothing.
                    method.invoke(CSSDKProxy.getUnityPlayerObject(), getGameObjectName()
                            , sGameFunctionName, para);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
		/*
        添加额外消息（jsonString）
        注：传递的参数都为string，需自行转换。如留学传入{"reason":"status"}
        */
    };

    public static void addExtraMsg(String jsonString) {
        // Null or empty input is only logged. Otherwise the text goes through convertJsonToMap,
        // and the resulting map is handed to CServiceSdk.addExtraMsg. No activity is needed for
        // this.
        if (!TextUtils.isEmpty(jsonString)) {
            CServiceSdk.addExtraMsg(CSSDKBaseProxy.convertJsonToMap(jsonString));
        } else {
            Log.i("CSSDKProxy ===>", "---- addExtraMsg Fail----- msg is null");
        }
    }

    /**
     * feedback 反馈中心
     */
    public static void feedback() {
        tryToGetGameActivity();
        Activity activity = getActivity();
        // This is the same guard the other screen methods use: when no activity can be found, the
        // SDK call is skipped and only logged.
        if (null != activity) {
            CServiceSdk.feedback(getActivity());
        } else {
            Log.i("CSSDKProxy ===>", "---- feedback Fail----- activity is null");
        }
    }

    private static String getGameObjectName() {
        return sGameObjectName;
    }

    private static Object getUnityPlayerObject() {
        return sUnityPlayerObject;
    }

    private static Method getUnitySendMessageMethod() {
        return sUnitySendMessageMethod;
    }

    public static void init(String appid) {
        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null != activity) {
            // Unlike initWithCallBack, the outcome here is only written to the log and never sent
            // to the game.
            CServiceSdk.initSdk(getActivity(), appid, new InitCallback() {
                @Override
                public void onInitFailed(String msg) {
                    Log.i("CSSDKProxy ===>", "---- unity init Fail----- reason" + msg);
                }

                @Override
                public void onInitSuccess() {
                    Log.i("CSSDKProxy ===>", "---- unity init Susscess-----");
                }
            });
        } else {
            Log.i("CSSDKProxy ===>", "---- unity init Fail----- activity is null");
        }
    }

    public static void initWithCallBack(String appid, String objectName, String functionName) {
        unityLogi("initWithCallBack, sGameObjectName :" + objectName);
        unityLogi("initWithCallBack, sGameFunctionName :" + functionName);
        // The names are stored before the activity check, so they change even when initialization
        // is skipped.
        setGameObjectName(objectName);
        setGameFunctionName(functionName);
        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null != activity) {
            CServiceSdk.initSdk(getActivity(), appid, new InitCallback() {
                @Override
                public void onInitFailed(String msg) {
                    if (null != polyProxyCallback) {
                        polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_Init_Fail, msg);
                    }
                }

                @Override
                public void onInitSuccess() {
                    if (null != polyProxyCallback) {
                        polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_Init_Success, "success");
                    }
                }
            });
            // This is logged as soon as initSdk has been called. The actual result arrives later
            // through the callback.
            Log.i("CSSDKProxy ===>", "---- unity initWithCallBack  Susscess-----");
        } else {
            Log.i("CSSDKProxy ===>", "---- unity initWithCallBack  Fail----- activity is null");
        }
    }

    /**
     * Finds the game activity and the UnitySendMessage hook by reflection, so there is no
     * compile-time dependency on the Unity classes.
     */
    private static void ivokeUnityActivity() {
        try {
            unityLogi("try to load UnityPlayer");
            // If the class or the currentActivity field is missing, the exception lands in the
            // outer catch and nothing is set.
            final Class<?> unityPlayerClazz = Class.forName("com.unity3d.player.UnityPlayer");
            unityLogi("try to get currentActivity");
            final Field field = unityPlayerClazz.getDeclaredField("currentActivity");
            field.setAccessible(true);
            Object object = field.get(null);
            if (null != object && object instanceof Activity) {
                unityLogi("find the currentActivity");
                setsActivity((Activity) object);
            } else {
                unityLogi("will find the currentActivity in all fields.");
                Field[] fields = unityPlayerClazz.getDeclaredFields();
                if (null != fields) {
                    // The fallback matches only fields whose declared type is exactly
                    // android.app.Activity. It reads them as static fields and takes the first
                    // match.
                    for (Field declaredField : fields) {
                        String fieldType = declaredField.getType().getName();
                        unityLogi(fieldType);
                        if (fieldType.equals("android.app.Activity")) {
                            declaredField.setAccessible(true);
                            object = declaredField.get(null);
                            setsActivity((Activity) object);
                            unityLogi("has found the currentActivity");
                            break;
                        }
                    }
                }
            }
            if (null != getActivity()) {
                unityLogi("will find the avail unityplayer object.");
                Object playObject = null;
                // walks the whole class hierarchy; a superclass field found later wins
                for (Class<?> clazz = getActivity().getClass(); null != clazz; clazz = clazz.getSuperclass()) {
                    // Each class level is inspected inside its own try, so a failure on one level
                    // does not stop the walk.
                    try {
                        final Field[] fields = clazz.getDeclaredFields();
                        if (null != fields) {
                            for (Field declaredField : fields) {
                                final String fieldType = declaredField.getType().getName();
                                if ("com.unity3d.player.UnityPlayer".equals(fieldType)) {
                                    declaredField.setAccessible(true);
                                    playObject = declaredField.get(getActivity());
                                    unityLogi("has found the unityplayer object: " + playObject);
                                    break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (null != playObject) {
                    unityLogi("try to find the unityplayer UnitySendMessage method");
                    // Only methods declared on the player's runtime class are searched. The first
                    // one named UnitySendMessage is taken without checking its parameters.
                    Method[] methods = playObject.getClass().getDeclaredMethods();
                    if (null != methods) {
                        for (Method method : methods) {
                            String methodName = method.getName();
                            if (methodName.equals("UnitySendMessage")) {
                                method.setAccessible(true);
                                // The method and its receiver are cached together, so this path
                                // leaves either both set or neither.
                                setUnitySendMessageMethod(method);
                                setUnityPlayerObject(playObject);
                                unityLogi("has found the unityplayer UnitySendMessage method:" + getUnitySendMessageMethod());
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void setGameFunctionName(String functionName) {
        sGameFunctionName = functionName;
    }

    private static void setGameObjectName(String gameObjectName) {
        sGameObjectName = gameObjectName;
    }

    public static void setNewReplayCallback(String gameObjectName, String gameFunctionName) {
        // The names are replaced before the activity check. The activity itself is not passed to
        // the SDK, but without one the reply callback is never registered.
        setGameObjectName(gameObjectName);
        setGameFunctionName(gameFunctionName);
        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null != activity) {
            CServiceSdk.setNewReplayCallback(new CSSExistNewReplyCallback() {
                @Override
                public void hasNewReplyFail(String msg) {
                    polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_REPLY_Fail, msg);
                }

                @Override
                public void hasNewReplySuccess(boolean hasNewReply) {
                    // The boolean reaches the game as the text Y or N.
                    polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_REPLY_Success, hasNewReply ? "Y" : "N");
                }
            });
            Log.i("CSSDKProxy ===>", "---- unity setNewReplayCallback  Susscess-----");
        } else {
            Log.i("CSSDKProxy ===>", "---- unity setNewReplayCallback  Fail----- activity is null");
        }
    }

    private static void setUnityPlayerObject(Object unityPlayerObject) {
        sUnityPlayerObject = unityPlayerObject;
    }

    private static void setUnitySendMessageMethod(Method unitySendMessageMethod) {
        sUnitySendMessageMethod = unitySendMessageMethod;
    }

    // 显示反馈中心
    public static void showQuestion() {
        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null != activity) {
            CServiceSdk.showQuestion(getActivity());
        } else {
            Log.i("CSSDKProxy ===>", "---- showQuestion Fail----- activity is null");
        }
    }

    /**
     * 显示反馈中心 已登陆
     * area 游戏大区
     * server 游戏服务器
     * roleID 游戏角色
     */
    public static void showQuestionWithParameter(String area, String server, String roleID) {
        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null != activity) {
            CServiceSdk.showQuestionWithParameter(getActivity(), area, server, roleID);
        } else {
            Log.i("CSSDKProxy ===>", "---- showQuestionWithParameter Fail----- activity is null");
        }
    }

    public static void submitCustomQuestion(String subject, String description, String contactInfo, String category, String img, String extraInfo, String objectName, String callback) {
        setGameObjectName(objectName);
        setGameFunctionName(callback);
        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null != activity) {
            // Image paths arrive as one comma-separated string. "a.png,b.png" becomes two entries.
            // "a.png,," becomes one, because split drops trailing empty strings. Spaces around
            // entries are kept. Null or empty input gives a null list.
            List<String> imgList = null;
            if (!TextUtils.isEmpty(img)) {
                String[] imgs = img.split(",");
                imgList = Arrays.asList(imgs);
            }
            CServiceSdk.submitCustomQuestion(getActivity(), subject, description, contactInfo, category, imgList, extraInfo, new RequestCallback() {
                @Override
                public void onFail(String msg, int code) {
                    // The error code is only logged; the game receives just the message.
                    unityLogi("submitCustomQuestion, onFail, msg :" + msg + ", code :" + code);
                    if (null != polyProxyCallback) {
                        polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_CustomFeedback_Fail, msg);
                    }
                    Log.i("CSSDKProxy ===>", "---- unity submitCustomQuestion  fail-----" + msg);
                }

                @Override
                public void onSuccess(Object data) {
                    unityLogi("submitCustomQuestion, onSuccess");
                    if (null != polyProxyCallback) {
                        polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_CustomFeedback_Success, "success");
                    }
                    Log.i("CSSDKProxy ===>", "---- unity submitCustomQuestion  Susscess-----");
                }
            });
        } else {
            Log.i("CSSDKProxy ===>", "---- submitCustomQuestion Fail----- activity is null");
        }
    }

    private static void tryToGetGameActivity() {
        // Reflection runs while no activity or no UnitySendMessage method is known, so later calls
        // look for the method again until a lookup finds it.
        if (null == getActivity() || null == getUnitySendMessageMethod()) {
            ivokeUnityActivity();
        }
        if (null == getActivity()) {
            setsActivity(getCurrentActivity());
        }
    }

    /**
     * The single sink for every result sent back to the game. Its only implementation is the
     * static polyProxyCallback.
     */
    public interface CSSDKProxyCallback {
        void invokeUnitySendMessage(String functionName, String msg);
    }
}
