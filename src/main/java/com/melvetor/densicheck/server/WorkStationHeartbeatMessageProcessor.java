package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.ErrorCode;
import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.UsbSender;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Process heartbeat messages.
 */
public class WorkStationHeartbeatMessageProcessor implements WorkStationMessageProcessor {

    private UsbSender usbSender;
    private UsbPacketFactory usbPacketFactory;
    private WorkStationErrorProcessor errorProcessor;

    private static final byte FROM_PC_REPORT_ID = 0x01;
    private static final byte SEQUENCE_MOST_SIGNIFICANT = 0x00;
    private static final byte SEQUENCE_LEAST_SIGNIFICANT = 0x01;
    private static final byte PADDING = 0x00;
    private static final byte HEARTBEAT_MESSAGE_LENGTH_MOST_SIGNIFICANT = 0x00;
    private static final byte HEARTBEAT_MESSAGE_LENGTH_LEAST_SIGNIFICANT = 0x03;
    private static final String HEARTBEAT = "heartbeat";

    @Loggable
    Logger logger;

    /**
     * Send a heartbeat to the device.
     *
     * @param name     name of the message; it must be <code>{@value #HEARTBEAT}</code>.
     * @param jsonData a json object containing path string.
     */
    @Override
    public void process(String name, JsonObject jsonData) {
        if (!HEARTBEAT.equals(name)) {
            return;
        }
        if (null == jsonData) {
            processMissingData();
            return;
        }
        String path = getPath(jsonData);
        if ("".equals(path)) {
            processMissingPath();
            return;
        }

        UsbPacket usbPacket = usbPacketFactory.createPacket(buildPayload(), path);

        try {
            usbSender.send(usbPacket);
        } catch (UnableToSendUsbException e) {
            logger.logp(Level.SEVERE, WorkStationHeartbeatMessageProcessor.class.getName(),
                    "process", "Unable to send heartbeat");
            errorProcessor.process(ErrorCode.CANNOT_SEND_HEARTBEAT);
        }
    }

    @Autowired
    public void setUsbSender(UsbSender usbSender) {
        this.usbSender = usbSender;
    }

    @Autowired
    public void setUsbPacketFactory(UsbPacketFactory usbPacketFactory) {
        this.usbPacketFactory = usbPacketFactory;
    }

    @Autowired
    public void setErrorProcessor(WorkStationErrorProcessor errorProcessor) {
        this.errorProcessor = errorProcessor;
    }

    /**
     * Build the raw message bytes for a heartbeat.
     *
     * @return The payload for the UsbPacket
     */
    private byte[] buildPayload() {
        return new byte[]{
                PADDING,
                HEARTBEAT_MESSAGE_LENGTH_MOST_SIGNIFICANT,
                HEARTBEAT_MESSAGE_LENGTH_LEAST_SIGNIFICANT,
                (byte) UsbPacket.MessageType.HEARTBEAT.ordinal(),
                SEQUENCE_MOST_SIGNIFICANT,
                SEQUENCE_LEAST_SIGNIFICANT
        };
    }

    /**
     * Logs a message and sends an error to the front end
     * when the json data is missing.
     */
    private void processMissingData() {
        logger.logp(Level.SEVERE, WorkStationHeartbeatMessageProcessor.class.getName(),
                "process", "Attempt to send a message with no data");
        errorProcessor.process(ErrorCode.CANNOT_SEND_HEARTBEAT);
    }

    /**
     * Logs a message and sends an error to the front end
     * when the path to the device is missing.
     */
    private void processMissingPath() {
        logger.logp(Level.SEVERE, WorkStationHeartbeatMessageProcessor.class.getName(),
                "process", "Attempt to send a message with no path");
        errorProcessor.process(ErrorCode.CANNOT_SEND_HEARTBEAT);
    }

    /**
     * Find the path in the json message.
     *
     * @param jsonData the Json data structure.
     * @return a string containing the path or an empty string if the path wasn't found.
     */
    private String getPath(JsonObject jsonData) {
        try {
            return jsonData.getString("path");
        } catch (NullPointerException e) {
            return "";
        }
    }
}
