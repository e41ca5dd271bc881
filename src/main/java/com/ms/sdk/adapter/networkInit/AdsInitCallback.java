/*
 * End of one network's initialization, named by the network.
 */
package com.ms.sdk.adapter.networkInit;

public interface AdsInitCallback {
    void onInitSuccess(String name);

    void onInitFail(String name, String message);
}
