/*
 * Keeps the primary key of the ad on screen; a format sets it when it shows and clears it (null)
 * when the ad closes.
 */
package com.ms.sdk.core.display;

public class ShowingAdHolder {
    private static final ShowingAdHolder INSTANCE = new ShowingAdHolder();
    private String mShowingKey;

    public static ShowingAdHolder getInstance() {
        return INSTANCE;
    }

    public void setShowingKey(String key) {
        mShowingKey = key;
    }
}
