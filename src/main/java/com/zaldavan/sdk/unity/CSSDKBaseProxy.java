/*
 * Shared state and helpers of CSSDKProxy: the activity the SDK calls run against, the fallback
 * that takes the Unity activity from SGCross, logging, and the JSON-to-map step of addExtraMsg.
 */
package com.zaldavan.sdk.unity;

import android.app.Activity;
import android.util.Log;

import com.jallenor.framework.unity.SGCross;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CSSDKBaseProxy {
    private static final String TAG = "CSSDKProxy ===>";
    private static Activity sActivity;

    /**
     * Every value becomes its string form ({"n":1} gives "1"); bad JSON gives an empty map.
     */
    public static Map<String, String> convertJsonToMap(String jsonString) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            unityLogi("convertJsonToMap, bad json: " + jsonString);
        }
        return map;
    }

    public static void unityLogi(String msg) {
        Log.i(TAG, msg);
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setsActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return SGCross.getUnityActivity();
    }
}
