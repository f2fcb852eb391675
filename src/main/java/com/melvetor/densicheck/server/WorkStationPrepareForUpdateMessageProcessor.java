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
 * Processes messages to put the DensiCheck into a state for
 * updating the firmware.
 */
public class WorkStationPrepareForUpdateMessageProcessor implements WorkStationMessageProcessor {

    private static final String PREPARE_FOR_UPDATE = "prepareForUpdate";

    @Loggable
    Logger logger;

    private UsbSender usbSender;
    private UsbPacketFactory usbPacketFactory;
    private WorkStationErrorProcessor errorProcessor;

    private static final byte SEQUENCE_MOST_SIGNIFICANT = 0x00;
    private static final byte SEQUENCE_LEAST_SIGNIFICANT = 0x01;
    private static final byte PADDING = 0x00;
    private static final byte PREPARE_FOR_UPDATE_MESSAGE_LENGTH_MOST_SIGNIFICANT = 0x00;
    private static final byte PREPARE_FOR_UPDATE_MESSAGE_LENGTH_LEAST_SIGNIFICANT = 0x03;

    @Override
    public void process(String name, JsonObject data) {
        if (!PREPARE_FOR_UPDATE.equals(name)) {
            return;
        }
        if (null == data) {
            processError("Attempt to send message with no data");
            return;
        }
        String path = getPath(data);
        if ("".equals(path)) {
            processError("Attempt to send message with no path");
            return;
        }

        UsbPacket usbPacket = usbPacketFactory.createPacket(buildPayload(), path);

        try {
            usbSender.send(usbPacket);
        } catch (UnableToSendUsbException e) {
            processError("Unable to send prepare for update");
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
     * Notify the front end of an error and log it.
     *
     * @param error The error to process.
     */
    private void processError(String error) {
        logger.logp(Level.SEVERE, WorkStationPrepareForUpdateMessageProcessor.class.getName(),
                "process", error);
        errorProcessor.process(ErrorCode.CANNOT_SEND_PREPARE_FOR_UPDATE);
    }

    /**
     * Build the raw message bytes for the packet.
     *
     * @return a payload of data suitable for passing to the packet factory.
     */
    private byte[] buildPayload() {
        return new byte[]{
                PADDING,
                PREPARE_FOR_UPDATE_MESSAGE_LENGTH_MOST_SIGNIFICANT,
                PREPARE_FOR_UPDATE_MESSAGE_LENGTH_LEAST_SIGNIFICANT,
                (byte) UsbPacket.MessageType.PREPARE_FOR_UPDATE.ordinal(),
                SEQUENCE_MOST_SIGNIFICANT,
                SEQUENCE_LEAST_SIGNIFICANT
        };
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
