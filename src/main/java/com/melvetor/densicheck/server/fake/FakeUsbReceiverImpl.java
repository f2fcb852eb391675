/*
 * Simulates a receiver by feeding two fixed byte packets to the ReceiverProcessor every 500 ms on
 * a scheduled executor. start takes the executor from the factory and schedules the task, and stop
 * shuts it down; each does nothing if already in that state. Each tick sends the status packet,
 * then the McFarland packet, with byte 17 cycled through eight values and a lock flag in byte 21
 * that flips every 9 seconds. Input reports from a real device are ignored.
 */
package com.melvetor.densicheck.server.fake;

import com.melvetor.densicheck.server.ScheduledExecutorServiceFactory;
import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.ReceiverProcessor;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;

import purejavahidapi.HidDevice;
import purejavahidapi.InputReportListener;

public class FakeUsbReceiverImpl implements InputReportListener {

	/**
	 * Index into LEAST_SIG_BYTES for the next tick; it wraps from 8 back to 0.
	 */
	private int mcFarlandIndex = 0;
	private ReceiverProcessor receiverProcessor;

	private ScheduledExecutorServiceFactory scheduledExecutorServiceFactory;

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * This array is static and each tick writes into it, so all instances share the same array.
	 */
	private static final byte[] MCFARLAND_BYTES = new byte[] { 0x00, 0x00,
			0x1B, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x12, 0x34, 0x56,
			0x78, (byte) 0x9A, (byte) 0xBC, 0x00, 0x00, 0x00, 0x01, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private static final byte[] LEAST_SIG_BYTES = new byte[] { 0x08, 0x0B,
			0x0E, 0x11, 0x14, 0x17, 0x1A, 0x1D };
	
	private static final byte[] STATUS_BYTES = new byte[] { 0x00, 0x00, 0x16,
			0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00, 0x01, 0x00,
			0x3F, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Lock flag sent on the previous tick, used to detect a rise from 0 to 1.
	 */
	private byte previousLockValue = 0x00;

	@Loggable
	Logger logger;


	public void start() {

		// Guards against scheduling a second periodic task while one is already running.
		if (null != scheduledExecutorService) {
			return;
		}

		scheduledExecutorService = scheduledExecutorServiceFactory.getScheduledExecutorService();
		
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {

				receiverProcessor.process(STATUS_BYTES, "path");

				MCFARLAND_BYTES[17] = LEAST_SIG_BYTES[mcFarlandIndex];

				// toggle the lock flag every 9 seconds
				MCFARLAND_BYTES[21] = (byte) ((System.currentTimeMillis()
						/ 9000 % 2 == 0) ? 0x00 : 0x01);
				
				// Only on the tick where the flag rises, bytes 16 and 17 are copied into 22 and
				// 23, so those bytes keep the value from the moment of locking until the next
				// rise.
				if (MCFARLAND_BYTES[21] == 0x01 && previousLockValue == 0x00) {
					MCFARLAND_BYTES[22] = MCFARLAND_BYTES[16];
					MCFARLAND_BYTES[23] = MCFARLAND_BYTES[17];
				}

				receiverProcessor.process(MCFARLAND_BYTES, "path");

				mcFarlandIndex++;

				if (mcFarlandIndex == LEAST_SIG_BYTES.length) {
					mcFarlandIndex = 0;
				}

				// Stored after sending, so the next tick compares against what was just sent.
				previousLockValue = MCFARLAND_BYTES[21];

			}

		}, 500, 500, TimeUnit.MILLISECONDS);

	}

	public void stop() {
		if (null == scheduledExecutorService) {
			return;
		}

		scheduledExecutorService.shutdown();

		// Clearing the field lets a later start create a fresh executor and schedule again.
		scheduledExecutorService = null;
	}

	@Override
	public void onInputReport(HidDevice hidDevice, byte id, byte[] data, int length) {

		// reports from a real device are ignored
	}

	@Autowired
	public void setScheduledExecutorServiceFactory(
			ScheduledExecutorServiceFactory scheduledExecutorServiceFactory) {
		this.scheduledExecutorServiceFactory = scheduledExecutorServiceFactory;
	}

	@Autowired
	public void setReceiverProcessor(ReceiverProcessor receiverProcessor)
	{
		this.receiverProcessor = receiverProcessor;
	}
}
