/*
 * Hears the banner events of UnityBridge: the event name, its argument and the placement.
 */
package com.ms.sdk.unity;

public interface UnityEventListener {
    void onEvent(String eventName, String arg, String placement);
}
