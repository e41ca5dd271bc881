/*
 * A listener of the app's network watch that an ad registers through ConfigRefresher to hear
 * when the connection comes back.
 */
package com.ms.sdk.e.config;

import app.network.NetworkListener;

public interface NetworkChangeListener extends NetworkListener {
}
