/*
 * Runs a fixed-rate background scan that enumerates HID devices. Each device with the matching
 * vendor and product IDs whose trimmed path is not yet cached is opened and added to the
 * DeviceCache. startPolling and stopPolling share the scheduledExecutorService field, where
 * non-null means polling is running, so a second start is ignored. stop flushes the cache, shuts
 * the executor down and clears the field so polling can start again.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.DeviceManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import purejavahidapi.HidDeviceInfo;

/**
 * Polls for available devices. If a genPuck HID device is available, adds it to
 * the device cache.
 *
 *
 */
public class DeviceManagerImpl implements DeviceManager {

	private final static short VENDOR_ID = 0x2E92;
	private final static short PRODUCT_ID = 0x1000;
	private ScheduledExecutorServiceFactory scheduledExecutorServiceFactory;
	private HidDeviceProvider hidDeviceProvider;
	private DeviceCache deviceCache;
	private ScheduledExecutorService scheduledExecutorService;

	@Value("${pollingDelay:5}")
	String pollingDelay;

	@Override
	public void startPolling() {
		// pollingDelay is in seconds, defaults to 5, and serves as both the initial delay and the
		// period; for example, 5 gives scans at 5 s, 10 s and 15 s after start. A non-numeric
		// value throws NumberFormatException before anything is scheduled.
		long delay = Long.parseLong(pollingDelay);
		if (null != this.scheduledExecutorService) {
			return;
		}
		this.scheduledExecutorService = this.scheduledExecutorServiceFactory.getScheduledExecutorService();
		this.scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				for (HidDeviceInfo info : hidDeviceProvider.getDevices()) {
					if (info.getVendorId() == VENDOR_ID && info.getProductId() == PRODUCT_ID
							&& !deviceCache.containsPath(info.getPath().trim())) {
						// HidDeviceProvider.open returns null on an I/O failure and addDevice
						// ignores null, so that device is tried again on the next scan.
						deviceCache.addDevice(hidDeviceProvider.open(info));
					}
				}
			}
		}, delay, delay, TimeUnit.SECONDS);
	}

	@Override
	public void stopPolling() {
		// Flushes the cache even if polling never started, which closes any devices opened
		// earlier.
		this.deviceCache.flush();
		if (null == this.scheduledExecutorService) {
			return;
		}
		// shutdown stops further scheduled scans, and clearing the field lets a later startPolling
		// create a fresh executor.
		this.scheduledExecutorService.shutdown();
		this.scheduledExecutorService = null;

	}

	@Autowired
	public void setScheduledExecutorServiceFactory(ScheduledExecutorServiceFactory scheduledExecutorServiceFactory) {
		this.scheduledExecutorServiceFactory = scheduledExecutorServiceFactory;
	}

	@Autowired
	public void setHidDeviceProvider(HidDeviceProvider hidDeviceProvider) {
		this.hidDeviceProvider = hidDeviceProvider;
	}

	@Autowired
	public void setDeviceCache(DeviceCache deviceCache) {
		this.deviceCache = deviceCache;
	}
}
