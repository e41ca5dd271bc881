/*
 * Result of CServiceSdk.initSdk: success once the server knows the app id, otherwise the reason.
 */
package com.zaldavan.sdk.cservice;

public interface InitCallback {
    void onInitFailed(String msg);

    void onInitSuccess();
}
