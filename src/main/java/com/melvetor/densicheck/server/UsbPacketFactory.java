package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates protocol packets for data received
 * from or sent to the USB HID device.
 */
public class UsbPacketFactory extends Cobbler {

    private static final int MESSAGE_ID = 3;
    private static final int LEAST_SIGNIFICANT = 2;
    private static final int MOST_SIGNIFICANT = 1;

    @Loggable
    Logger logger;

    /**
     * Unpack the raw data sent to and from the device. The packet
     * length, padding value and the payload are extracted from the raw data.
     * If the message type isn't recognized the packet will be null.
     *
     * @param incomingBytes The raw message data.
     * @param path The identifier of the device the message came from
     */
    public UsbPacket createPacket(byte[] incomingBytes, String path) {
        UsbPacket usbPacket = new UsbPacket();
        int payloadLength;
        byte mostSignificant = incomingBytes[MOST_SIGNIFICANT];
        byte leastSignificant = incomingBytes[LEAST_SIGNIFICANT];
        byte messageId = incomingBytes[MESSAGE_ID];
        //This catches an error where the UsbPacket.MessageType enum is missing an
        //entry for the ids
        try {
            UsbPacket.MessageType type = UsbPacket.MessageType.values()[messageId];
        }catch(IndexOutOfBoundsException e) {
            logger.logp(Level.WARNING, UsbPacketFactory.class.getName(), "createPacket",
                    "Attempt to create packet for unrecognized message type: " + messageId);
            return null;
        }

        payloadLength = cobbleInteger(mostSignificant, leastSignificant);
        usbPacket.setLength(payloadLength);
        usbPacket.setPayload(Arrays.copyOfRange(incomingBytes, MESSAGE_ID, MESSAGE_ID + payloadLength));
        usbPacket.setHeaderBytes(Arrays.copyOfRange(incomingBytes, 0, MESSAGE_ID));
        usbPacket.setPadding(incomingBytes[0]);
        usbPacket.setPath(path);

        return usbPacket;
    }
}
