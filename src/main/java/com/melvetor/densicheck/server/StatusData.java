/*
 * Holds one decoded status report, built by ReceiverStatusProcessor and read by
 * ReceiverStatusProcessorListenerImpl. Values are set only in the constructor, and the class
 * offers getters alone.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.LedState;

public class StatusData {
	private int sequenceNumber;
	private long baseSerial;
	/**
	 * The array reference is stored and returned as given, so a change made through either
	 * reference shows in both.
	 */
	private byte[] firmwareVersion;
	private LedState ledState;
	private boolean paired;
	private boolean chargingOnly;
	private String path;
	/**
	 * Filled from a signed byte, so it holds -128 to 127.
	 */
	private int puckBatteryLevel;
	private boolean isCharging;
	private int baseSleepTime;
	/**
	 * Filled from a masked byte, so it holds 0 to 255; baseSleepTime has the same range.
	 */
	private int tubeLightIntensity;
	private long pairedPuckSerial;

	/**
	 * tubeLightIntensity comes before baseSleepTime here; both are ints, so swapping them still
	 * compiles.
	 */
	public StatusData(int sequenceNumber, byte[] firmwareVersion, long baseSerial, LedState ledState, boolean paired, 
			boolean chargingOnly, String path, int puckBatteryLevel, boolean isCharging, int tubeLightIntensity, int baseSleepTime,
			long pairedPuckSerial) {
		this.sequenceNumber = sequenceNumber;
		this.firmwareVersion = firmwareVersion;
		this.ledState = ledState;
		this.paired = paired;
		this.baseSerial = baseSerial;
		this.chargingOnly = chargingOnly;
		this.path = path;
		this.puckBatteryLevel = puckBatteryLevel;
		this.isCharging = isCharging;
		this.tubeLightIntensity = tubeLightIntensity;
		this.baseSleepTime = baseSleepTime;
		this.pairedPuckSerial = pairedPuckSerial;
	}
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	public byte[] getFirmwareVersion() {
		return firmwareVersion;
	}
	public LedState getLedState() {
		return ledState;
	}
	public boolean isPaired() {
		return paired;
	}
	public long getBaseSerial() {
		return baseSerial;
	}
	public boolean isChargingOnly() {
		return chargingOnly;
	}
	public String getPath() {
		return path;
	}
	public int getPuckBatteryLevel() {
		return puckBatteryLevel;
	}
	public boolean isCharging() {
		return isCharging;
	}
	public int getTubeLightIntensity() {
		return tubeLightIntensity;
	}
	public int getBaseSleepTime() {
		return baseSleepTime;
	}
	public long getPairedPuckSerial() {
		return pairedPuckSerial;
	}


}
