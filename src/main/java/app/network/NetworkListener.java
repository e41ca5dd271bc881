/*
 * Told by EventDispatcher whenever connectivity changes: enabled is whether a network is up, sim
 * whether it is a mobile one.
 */
package app.network;

public interface NetworkListener {
    void onNetworkChanged(boolean enabled, boolean sim);
}
