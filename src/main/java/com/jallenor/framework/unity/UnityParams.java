/*
 * The JSON parameters of a Unity call. Bad JSON gives empty parameters, so every lookup falls back
 * to its default.
 */
package com.jallenor.framework.unity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityParams {
    private final JSONObject json;

    private UnityParams(JSONObject json) {
        this.json = json;
    }

    public static UnityParams parse(String json) {
        return parse(json, "couldn't parse params: " + json);
    }

    public static UnityParams parse(String json, String errorText) {
        try {
            return new UnityParams(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            Log.e(SGCross.TAG, errorText);
            return new UnityParams(new JSONObject());
        }
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public String getString(String key) {
        return json.optString(key);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }
}
