package com.melvetor.densicheck.server;

/**
 * Represents a packet of data sent to, or received from, the DensiCheck device.
 */
public class UsbPacket {

    public enum MessageType {
        STATUS,
        MCFARLAND,
        CALIBRATION_CHECK,
        SET_MCFARLAND_RANGE,
        HEARTBEAT,
        PREPARE_FOR_UPDATE,
        SET_BASE_CONFIGURATION

    }

    private int length;
    private byte padding;
    private byte[] payload;
    private String path;
    private byte[] headerBytes;

    /**
     * Get the type of this message.
     * If the payload is empty, this is a status message.
     *
     * @return The type of message this represents
     */
    public MessageType getMessageType() {
        if(null == payload || payload.length == 0) {
            return MessageType.STATUS;
        }
        return MessageType.values()[payload[0]];
    }

    /**
     * @return The packet's padding byte.
     */
    public byte getPadding() {
        return padding;
    }

    /**
     * Packet length is only the length of the payload.
     *
     * @return number of bytes in the payload.
     */
    public int getPacketLength() {
        return length;
    }

    /**
     * @return The packet's payload.
     */
    public byte[] getPayload() {
        return payload;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPadding(byte padding) {
        this.padding = padding;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHeaderBytes(byte[] headerBytes) {
        this.headerBytes = headerBytes;
    }

    public byte[] getHeaderBytes() {
        return headerBytes;
    }
}
