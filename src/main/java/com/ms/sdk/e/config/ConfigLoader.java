/*
 * Lazily created singleton whose refresh() only delegates to the ConfigRefresher singleton;
 * ResultListener declares a callback that receives a list of strings.
 */
package com.ms.sdk.e.config;

import java.util.List;

public class ConfigLoader {

    public static ConfigLoader getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ConfigLoader instance = new ConfigLoader();
    }

    public void refresh() {
       ConfigRefresher.getInstance().refresh();
    }

    private ConfigLoader() {
    }

    interface ResultListener {
        void onResult(List<String> excuteaffs);
    }
}
