package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.ReceiverProcessor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import purejavahidapi.HidDevice;
import purejavahidapi.InputReportListener;

/**
 * Handles incoming messages from Hid devices.
 */
public class UsbReceiverImpl implements InputReportListener {

    private static final byte FROM_DEVICE_REPORT_ID = 2;

    private ReceiverProcessor receiverProcessor;
    protected ScheduledExecutorService usbReceiverMessageExecutor;

    @Loggable
    private Logger logger;

    /**
     * How long to wait for the executor service to complete
     * its work when the application is shutdown.
     */
    @Value("${usbReceiverShutdownTimeoutMs:5000}")
    private long usbReceiverShutdownTimeoutMs = 5000;

    /**
     * Construct an initialize the UsbReceiverImpl
     */
    public UsbReceiverImpl() {
        ThreadFactory usbReceivedThreadFactory = new BasicThreadFactory.Builder()
                .namingPattern("UsbReceiver-%d")
                .uncaughtExceptionHandler((t, e) -> logger.log(Level.WARNING,
                        "An exception occurred while processing a message from the device", e))
                .build();
        usbReceiverMessageExecutor = Executors.newSingleThreadScheduledExecutor(usbReceivedThreadFactory);
    }

    /**
     * Handle messages from the USB Device.
     * The messages are filtered by report ID.
     *
     * @param hidDevice device reporting the input.
     * @param id        report id for this device.
     * @param data      data sent from the device
     * @param length    length of the data
     */
    @Override
    public void onInputReport(HidDevice hidDevice, byte id, final byte[] data, int length) {
        if (FROM_DEVICE_REPORT_ID != id) {
            //Reports with any other id are dropped
            return;
        }
        usbReceiverMessageExecutor.submit(() -> {
            logger.fine(()->"Incoming USB message from " + (hidDevice != null && hidDevice.getHidDeviceInfo() != null ?
                    hidDevice.getHidDeviceInfo().getPath() : "???"));
            receiverProcessor.process(data, hidDevice.getHidDeviceInfo().getPath().trim());
        });
    }

    /**
     * Shut down this receiver's thread pool gracefully once the app no longer needs it.
     */
    @PreDestroy
    public void destroy() {
        usbReceiverMessageExecutor.shutdown();
        try {
            logger.info(() -> String.format("Waiting up to %dms for any pending USB packets to be processed",
                    usbReceiverShutdownTimeoutMs));
            usbReceiverMessageExecutor.awaitTermination(usbReceiverShutdownTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, "USB Receiver Thread Pool shutdown was interrupted");
            Thread.currentThread().interrupt();
        }
    }

    @Autowired
    public void setReceiverProcessor(ReceiverProcessor receiverProcessor) {
        this.receiverProcessor = receiverProcessor;
    }

}
