/*
 * Result of one adapter load: onLoaded with the adapter's key (or a note when nothing was
 * started), onError with the key and the reason.
 */
package com.ms.sdk.adapter.callback;

public interface LoadCallback<T> {
    void onLoaded(T result);

    void onError(String key, String message);
}
