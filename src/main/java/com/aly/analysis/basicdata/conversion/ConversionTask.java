/*
 * Sends encoded conversion data (ConversionEncoder) and gets back the campaign it names.
 */
package com.aly.analysis.basicdata.conversion;

import java.util.Map;

import app.constants.AppKeys;
import app.core.AppState;
import app.userdata.RemoteTask;

/**
 * Keeps the RemoteTask defaults: not persistent and repeatable, so every execute while online
 * sends again.
 */
public class ConversionTask extends RemoteTask {
    private final String data;

    public ConversionTask(String data) {
        this.data = data;
    }

    @Override
    public String getUrl() {
        return "https://api.analytics.example/conversion";
    }

    @Override
    public Map<String, String> buildParams() {
        // addParam turns a null value into "", so a conversion sent before a user id is known
        // carries an empty uid.
        addParam(AppKeys.DATA, data);
        addParam(AppKeys.USER_ID, AppState.getInstance().getConfig().userId);
        return params;
    }
}
