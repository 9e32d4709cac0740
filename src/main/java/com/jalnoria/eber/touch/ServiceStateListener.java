package com.jalnoria.eber.touch;

/**
 * Told by BaseAppCompatActivity's receiver when the network or the location provider changes.
 */
public interface ServiceStateListener {
    void onConnectionChanged(boolean isConnected);

    void onGpsStatusChanged(boolean isEnabled);

    /**
     * available is true while both the network and GPS are on, which a ride needs.
     */
    void onServiceStateChanged(boolean available);
}
