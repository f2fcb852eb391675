/*
 * Keeps the opened HID devices keyed by their trimmed path in a synchronized map. The polling task
 * adds devices to it, and device-removal callbacks take them out. Each added device gets this
 * cache as its removal listener and the injected input-report listener, so that listener must be
 * set before devices are added. flush closes every cached device and empties the map.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;

import purejavahidapi.DeviceRemovalListener;
import purejavahidapi.HidDevice;
import purejavahidapi.InputReportListener;

public class DeviceCache implements DeviceRemovalListener {

	@Loggable
	Logger logger;
	private Map<String, HidDevice> deviceMap = Collections.synchronizedMap(new HashMap<String, HidDevice>());
	/**
	 * Listener interface that receives input reports.
	 */
	private InputReportListener inputReportListener;

	public DeviceCache() {
	}

	public void addDevice(HidDevice hidDevice) {
		if (null == hidDevice) {
			return;
		}
		// Keys are trimmed paths. getDevice and containsPath do no trimming themselves, so callers
		// must pass trimmed paths to get a match.
		deviceMap.put(hidDevice.getHidDeviceInfo().getPath().trim(), hidDevice);
		hidDevice.setDeviceRemovalListener(this);
		hidDevice.setInputReportListener(inputReportListener);
		logger.logp(Level.INFO, DeviceCache.class.getName(), "addDevice",
				"Added device at path: " + hidDevice.getHidDeviceInfo().getPath().trim());
	}

	public HidDevice getDevice(String path) {
		return deviceMap.get(path);
	}

	public void flush() {
		// Iterating a synchronized map needs its lock, so no add or removal runs meanwhile.
		synchronized (deviceMap) {
			for (HidDevice hidDevice : deviceMap.values()) {
				hidDevice.close();
			}
			deviceMap.clear();
		}
	}

	public void onDeviceRemoval(HidDevice source) {
		// Removes by value: the source device is matched by equality against the map's values
		// rather than looked up by its path.
		deviceMap.values().remove(source);
		logger.logp(Level.INFO, DeviceCache.class.getName(), "removeDevice",
				"removed at path: " + source.getHidDeviceInfo().getPath().trim());
	}

	@Autowired
	public void setInputReportListener(InputReportListener inputReportListener) {
		this.inputReportListener = inputReportListener;
	}

	public boolean containsPath(String path) {
		return deviceMap.containsKey(path);
	}
}
