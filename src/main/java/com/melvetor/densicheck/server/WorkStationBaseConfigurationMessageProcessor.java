package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.ErrorCode;
import com.melvetor.densicheck.server.enums.LedState;
import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.UsbSender;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Processes messages to set the DensiCheck's base configuration.
 */
public class WorkStationBaseConfigurationMessageProcessor implements WorkStationMessageProcessor {

    private static final String BASE_CONFIGURATION = "baseConfiguration";

    @Loggable
    Logger logger;

    private UsbSender usbSender;
    private UsbPacketFactory usbPacketFactory;
    private WorkStationErrorProcessor errorProcessor;

    private static final byte PADDING = 0x00;
    private static final byte BASE_CONFIGURATION_MESSAGE_LENGTH_MOST_SIGNIFICANT = 0x00;
    private static final byte BASE_CONFIGURATION_MESSAGE_LENGTH_LEAST_SIGNIFICANT = 0x06;
    private static final byte SEQUENCE_MOST_SIGNIFICANT = 0x00;
    private static final byte SEQUENCE_LEAST_SIGNIFICANT = 0x01;

    /**
     * Process the message to set the DensiCheck's base configuration.
     *
     * @param name name of the message; it must be {@value #BASE_CONFIGURATION}.
     * @param data a json object containing the base configuration data.
     */
    @Override
    public void process(String name, JsonObject data) {
        if (!BASE_CONFIGURATION.equals(name)) {
            return;
        }
        if (null == data) {
            processError("Attempt to send message with no data");
            return;
        }
        byte userLedState = 0;
        String ledState = data.getString("ledState");
        String path = getPath(data);
        if("".equals(path)) {
            processError("Attempt to send message with no path");
            return;
        }
        // Convert the user led state text to a byte value.
        try {
            userLedState = (byte) LedState.valueOf(ledState).ordinal();
        }catch(IllegalArgumentException e) {
            processError("Attempt to set invalid led state: " + ledState);
            return;
        }
        int tubeIntensity = data.getJsonNumber("tubeLightIntensity").intValue();
        if(!(tubeIntensity <= 100 && tubeIntensity >= 0)) {
            processError("Attempt to set tube light intensity (0 - 100) to bad value: " + tubeIntensity);
            return;
        }
        int baseSleepTime = data.getJsonNumber("baseSleepTime").intValue();
        if(!(baseSleepTime <= 255 && baseSleepTime >= 0)) {
            processError("Attempt to set base sleep time (0 - 255) to bad value: " + baseSleepTime);
            return;
        }

        //Build the packet
        UsbPacket usbPacket = usbPacketFactory.createPacket(buildPayload(userLedState, (byte)tubeIntensity, (byte)baseSleepTime), path);
        try {
            usbSender.send(usbPacket);
        } catch (UnableToSendUsbException e1) {
            processError("Unable to send base configuration");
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
     * Find the path in the json message.
     *
     * @param jsonData the Json data structure.
     * @return a string containing the path or an empty string if the path wasn't found.
     */
    private String getPath(JsonObject jsonData) {
        try {
            return jsonData.getString("path");
        }catch(NullPointerException e) {
            return "";
        }
    }

    /**
     * Build the raw message bytes for the packet.
     *
     * @param userLedState       ordinal of the user LED state.
     * @param tubeLightIntensity The tube light intensity from 0 - 100.
     * @param baseSleepTime      The sleep time from 0 - 255.
     * @return a payload of data suitable for passing to the packet factory.
     */
    private byte[] buildPayload(byte userLedState, byte tubeLightIntensity, byte baseSleepTime) {
        return new byte[]{
                PADDING,
                BASE_CONFIGURATION_MESSAGE_LENGTH_MOST_SIGNIFICANT,
                BASE_CONFIGURATION_MESSAGE_LENGTH_LEAST_SIGNIFICANT,
                (byte) UsbPacket.MessageType.SET_BASE_CONFIGURATION.ordinal(),
                SEQUENCE_MOST_SIGNIFICANT,
                SEQUENCE_LEAST_SIGNIFICANT,
                userLedState,
                tubeLightIntensity,
                baseSleepTime
        };
    }

    /**
     * Log an exception message and notify the server that
     * a message threw an error.
     *
     * @param msg An error message to log.
     */
    private void processError(String msg) {
        logger.logp(Level.SEVERE, WorkStationBaseConfigurationMessageProcessor.class.getName(),
                "process", msg);
        errorProcessor.process(ErrorCode.CANNOT_SEND_BASE_CONFIGURATION);
    }
}
