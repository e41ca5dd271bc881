/*
 * One message to Unity: a method name and the JSON of the values put, sent through SGCross.
 */
package com.jallenor.framework.unity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessage {
    private final String name;
    private final JSONObject json = new JSONObject();

    public UnityMessage(String name) {
        this.name = name;
    }

    public UnityMessage put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public void send() {
        SGCross.SentUnityMessage(name, json.toString());
    }
}
