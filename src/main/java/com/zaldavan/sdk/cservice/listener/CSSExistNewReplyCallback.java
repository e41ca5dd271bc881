/*
 * Result of CServiceSdk.setNewReplayCallback: whether the server holds a reply the user has not
 * fetched yet, or the reason it could not be asked.
 */
package com.zaldavan.sdk.cservice.listener;

public interface CSSExistNewReplyCallback {
    void hasNewReplyFail(String msg);

    void hasNewReplySuccess(boolean hasNewReply);
}
