/*
 * Listener type that UserDataManager can hold for the user id; nothing calls it.
 */
package com.aly.analysis.sdk.api;

public interface GetUerIdListener {
}
