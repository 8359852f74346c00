package com.ralmetro.fingerprint.proxy;

/**
 * What the fingerprint service hears from the daemon.
 */
public interface IGFDaemonCallback {
    void onDaemonMessage(long devId, int msgType, int param, byte[] data);

    void onDaemonDied();
}
