/*
 * Accepts raw bytes with a path and registers ReceiverMessageProcessor handlers.
 */
package com.melvetor.densicheck.server.interfaces;

public interface ReceiverProcessor {
    void process(byte[] data, String path);

    void addProcessor(ReceiverMessageProcessor messageProcessor);
}
