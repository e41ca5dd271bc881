/*
 * Result of one adapter load: onLoaded with the adapter's key, onError with the key (or null) and
 * the reason, also when nothing was started.
 */
package com.ms.sdk.adapter.callback;

public interface LoadCallback<T> {
    void onLoaded(T result);

    void onError(String key, String message);
}
