package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

/**
 * Provides instance of available hid devices.
 *
 *
 */
public class HidDeviceProvider {
	@Loggable
	private Logger logger;

	/**
	 * Gets a list of the hid-devices attached to the system.
	 * 
	 * @return - a list of {@link HidDeviceInfo}
	 */
	public List<HidDeviceInfo> getDevices() {
		return PureJavaHidApi.enumerateDevices();
	}

	/**
	 * Opens a HidDevice for communication.
	 * 
	 * @param hidDevice - device to try to open
	 * @return instance of {@link HidDevice} or null if an I/O errors occurs.
	 */
	public HidDevice open(HidDeviceInfo hidDevice) {
		try {
			return PureJavaHidApi.openDevice(hidDevice);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to open USB device for communication", e);
			return null;
		}
	}
}
