/*
 * Handles one UsbPacket; these handlers are registered through ReceiverProcessor.addProcessor.
 */
package com.melvetor.densicheck.server.interfaces;

import com.melvetor.densicheck.server.UsbPacket;

public interface ReceiverMessageProcessor {
    void process(UsbPacket usbPacket);
}
