/*
 * Result of a request to the customer-service server: the server's answer on success, otherwise
 * the reason with the HTTP status (-1 when the server could not be reached).
 */
package com.zaldavan.sdk.cservice.business;

public interface RequestCallback {
    void onFail(String msg, int code);

    void onSuccess(Object data);
}
