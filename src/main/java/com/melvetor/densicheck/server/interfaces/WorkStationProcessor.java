/*
 * Accepts raw string data and registers WorkStationMessageProcessor handlers for it.
 */
package com.melvetor.densicheck.server.interfaces;

public interface WorkStationProcessor {
    void process(String data);

    void addMessageProcessor(WorkStationMessageProcessor messageProcessor);
}
