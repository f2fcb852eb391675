/*
 * Carries one McFarland update from a base. It holds the live value and a separately recorded
 * value with its flag, the range category, the LED and tube states, and the puck's calibration and
 * zeroing flags. It also holds the base serial, path and paired puck serial. All values are fixed
 * by the constructor and exposed through getters. The two nested enums list the range categories
 * and tube states a reading can carry.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.LedState;

/**
 * Communication object for containing individual genComm MCFarland data updates.
 *
 *
 */
public class McFarlandData {
	
	public static enum RangeCategory {
		GN_GP, YST_BCL, CBC_NH_ANC, NONE, CLEAR_LOCKED_RANGE
	}

	public static enum TubeState {
		NONE,
		STANDARD,
		CALIBRATION
	}
	
	private double mcFarlandValue;
	private int sequenceNumber;
	private RangeCategory rangeCategory;
	private LedState ledState;
	private TubeState tubeState;
	/**
	 * Stored as passed and returned as the same array by getMacAddress, so later changes to the
	 * caller's array show up here.
	 */
	private byte[] macAddress;
	private boolean isMcFarlandRecorded;
	/**
	 * Held apart from mcFarlandValue, so one update can report both the current reading and a
	 * recorded one.
	 */
	private double recordedMcFarlandValue;
	private long baseSerial;
	private String path;
	private boolean isPuckCalibrated;
	private boolean isPuckZeroing;	
	private long pairedPuckSerial; 
	
	/**
	 * mcFarlandRangeCategory is stored as rangeCategory. Neighbouring parameters share types, such
	 * as the two doubles split by enums and the booleans isPuckCalibrated and isPuckZeroing.
	 * Arguments must therefore follow this exact order, because a swap still compiles.
	 */
	public McFarlandData(int sequenceNumber, long baseSerial, double mcFarlandValue, LedState ledState,
			TubeState tubeState, RangeCategory mcFarlandRangeCategory, byte[] macAddress, boolean isMcFarlandRecorded,
			double recordedMcFarlandValue, boolean isPuckCalibrated, boolean isPuckZeroing,
			String path, long pairedPuckSerial) {
		super();
		this.sequenceNumber = sequenceNumber;
		this.baseSerial = baseSerial;
		this.mcFarlandValue = mcFarlandValue;
		this.ledState = ledState;
		this.tubeState = tubeState;
		this.rangeCategory = mcFarlandRangeCategory;
		this.macAddress = macAddress;
		this.isMcFarlandRecorded = isMcFarlandRecorded;
		this.recordedMcFarlandValue = recordedMcFarlandValue;
		this.isPuckCalibrated = isPuckCalibrated;
		this.isPuckZeroing = isPuckZeroing;
		this.path = path;
		this.pairedPuckSerial = pairedPuckSerial;
	}
	
	/**
	 * The getter spells it "Mcfarland" with a lower-case f, unlike the field, and
	 * getRecordedMcfarlandValue does the same.
	 */
	public double getMcfarlandValue() {
		return mcFarlandValue;
	}
	
	public int getSequenceNumber() { return sequenceNumber; }

	public RangeCategory getRangeCategory() {
		return rangeCategory;
	}

	public LedState getLedState() {
		return ledState;
	}
	
	public TubeState getTubeState() {
		return tubeState;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}	
	
	public boolean isMcFarlandRecorded() { return isMcFarlandRecorded; }
	
	public double getRecordedMcfarlandValue() { return recordedMcFarlandValue; }
	
	public long getBaseSerial() { return baseSerial; }
	
	public String getPath() { return path; }

	public boolean isPuckCalibrated() {
		return isPuckCalibrated;
	}

	public boolean isPuckZeroing() {
		return isPuckZeroing;
	}

	public long getPairedPuckSerial() {
		return pairedPuckSerial;
	}
	
	
}
