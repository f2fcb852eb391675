/*
 * Sends one UsbPacket and reports failure with the checked UnableToSendUsbException.
 */
package com.melvetor.densicheck.server.interfaces;

import com.melvetor.densicheck.server.UnableToSendUsbException;
import com.melvetor.densicheck.server.UsbPacket;

public interface UsbSender {
    void send(UsbPacket packet) throws UnableToSendUsbException;
}
