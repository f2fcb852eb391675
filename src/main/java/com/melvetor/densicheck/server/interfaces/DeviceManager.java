/*
 * Contract for starting and stopping polling; implementations decide what is polled.
 */
package com.melvetor.densicheck.server.interfaces;

public interface DeviceManager {
    void startPolling();

    void stopPolling();
}
