/*
 * Sends a UsbPacket to the HID device named by its path. It first checks the packet, then looks
 * the device up in the DeviceCache, then copies the header and then the payload into a fixed
 * 63-byte buffer. It writes that buffer as an output report with report id 1. A write that returns
 * -1 makes it report the device to the cache as removed; that failure, like every other failure,
 * ends in UnableToSendUsbException.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.UsbSender;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;

import purejavahidapi.HidDevice;

/**
 * Prepare and send messages over Hid.
 */
public class UsbSenderImpl implements UsbSender {

    private byte FROM_WORKSTATION_REPORT_ID  = 1;

    private DeviceCache deviceCache;

    @Loggable
    Logger logger;

    /**
     * Send a packet over USB Hid.
     *
     * @param packet The packet to send.
     * @throws UnableToSendUsbException if packet is null, packet header or payload is invalid
     *  or an error occurred when sending the packet.
     */
    @Override
    public void send(UsbPacket packet) throws UnableToSendUsbException {
        // A null packet, a header shorter than 3 bytes or an empty payload is rejected before any
        // device lookup.
        if (!packetPassesIntegrity(packet)) {
            throw new UnableToSendUsbException();
        }
        HidDevice device = getDeviceUsingPacketPath(packet);
        byte[] messageBytes = buildMessageBytes(packet);
        // The whole 63-byte buffer is written, not just header plus payload.
        int bytesWritten = device.setOutputReport(FROM_WORKSTATION_REPORT_ID, messageBytes, messageBytes.length);

        if(bytesWritten == -1) {
            logger.severe(()->String.format("Failed to send data to device %s for %s",
                    packet.getPath(), packet.getMessageType().name()));
            // The device is reported to the cache as removed before the exception is thrown.
            deviceCache.onDeviceRemoval(device);
           throw new UnableToSendUsbException();
        }
    }

    private byte[] buildMessageBytes(UsbPacket packet) {
        // Bytes after the payload stay zero. For example, a heartbeat packet from UsbPacketFactory
        // has a 3-byte header and a 3-byte payload, so 6 bytes are filled and 57 stay zero. If
        // header plus payload exceed 63 bytes, arraycopy throws IndexOutOfBoundsException.
        final byte[] messageBytes = new byte[63];
        System.arraycopy(packet.getHeaderBytes(), 0, messageBytes, 0, packet.getHeaderBytes().length);
        System.arraycopy(packet.getPayload(), 0, messageBytes,
                packet.getHeaderBytes().length, packet.getPayload().length);
        return messageBytes;
    }

    private HidDevice getDeviceUsingPacketPath(UsbPacket packet) throws UnableToSendUsbException {
        HidDevice device = deviceCache.getDevice(packet.getPath());
        if (null == device) {
            logger.logp(Level.SEVERE, UsbSenderImpl.class.getName(), "send",
                    "Attempt to send packet to a device that no longer exists");
            throw new UnableToSendUsbException();
        }
        return device;
    }

    private boolean packetPassesIntegrity(UsbPacket packet) {
        if (null == packet) {
            logger.logp(Level.WARNING, UsbSenderImpl.class.getName(), "send",
                    "Attempt to send null packet");
            return false;
        }
        // UsbPacketFactory builds the header from bytes 0 to 2: padding, then the high and low
        // length bytes.
        if (packet.getHeaderBytes().length < 3) {
            logger.logp(Level.SEVERE, UsbSenderImpl.class.getName(), "send",
                    "Attempt to send packet containing no header");
            return false;
        }

        if (packet.getPayload().length == 0) {
            logger.logp(Level.SEVERE, UsbSenderImpl.class.getName(), "send",
                    "Attempt to send packet containing no payload");
            return false;
        }
        return true;
    }

    @Autowired
    public void setDeviceCache(DeviceCache deviceCache) {
        this.deviceCache = deviceCache;
    }
}
