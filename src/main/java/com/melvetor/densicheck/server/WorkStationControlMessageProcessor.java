package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.DeviceManager;
import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Processes messages to control the USB device receiver.
 */
public class WorkStationControlMessageProcessor implements WorkStationMessageProcessor {

    private static final String START_SERVICES = "startServices";
    private static final String STOP_SERVICES = "stopServices";
    private static final String RECEIVER_CONTROL = "receiverControl";

    private DeviceManager deviceManager;

    @Loggable
    Logger logger;
    /**
     * Process the message to set turn the USB receiver on or off
     *
     * @param name name of the message; it must be {@value #RECEIVER_CONTROL}.
     * @param jsonObject a json object containing the command to turn polling on or off.
     */
    @Override
    public void process(String name, JsonObject jsonObject) {
        if (!RECEIVER_CONTROL.equals(name) || null == jsonObject) {
            return;
        }
        String action = jsonObject.getString("action");

        if(STOP_SERVICES.equals(action)) {
            logger.logp(Level.INFO, WorkStationControlMessageProcessor.class.getName(),
                    "process", "Stopping the usb receiver");
            deviceManager.stopPolling();
        }else if (START_SERVICES.equals(action)) {
            logger.logp(Level.INFO, WorkStationControlMessageProcessor.class.getName(),
                    "process", "Starting the usb receiver");
            deviceManager.startPolling();
        }
    }

    @Autowired
    public void setDeviceManager(final DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

}
