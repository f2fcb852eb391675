/*
 * Carries one calibration-check reading: the target McFarland value with its upper and lower
 * thresholds, the reference gauge, and the reference standard's lot, serial number, site and
 * dates. It also carries identifiers of the sending base and the paired puck. Values are set only
 * through the constructor and read back through getters. ReceiverCalibrationCheckListenerImpl
 * turns such an object into a JSON "calibrationCheck" message.
 */
package com.melvetor.densicheck.server;

import java.util.Date;

public class CalibrationCheckData {
	private double targetMcFarland;
	private double upperThreshold;
	private double lowerThreshold;
	private double referenceGauge;
	private long referenceLotNumber;
	/**
	 * Stored exactly as passed, and getMacAddress returns this same array, so later changes to the
	 * caller's array show up here.
	 */
	private byte[] macAddress;
	private int sequenceNumber;
	private long baseSerial;
	private Date calibrationReferenceExpirationDate;
	private String path;
	private Date referenceManufactureDate;
	private int referenceManufactureSite;
	private int referenceSerialNumber;
	private long pairedPuckSerial;

	/**
	 * Parameter order differs from field order, and lotNumber is stored as referenceLotNumber.
	 * Several neighbouring parameters share a type, such as the three doubles after the expiration
	 * date and the two ints before path. Arguments must therefore be passed in exactly this
	 * sequence, because a swap still compiles.
	 */
	public CalibrationCheckData(int sequenceNumber, long baseSerial, byte[] macAddress, double targetMcFarland,
			Date calibrationReferenceExpirationDate, double upperThreshold, double lowerThreshold,
			double referenceGauge, long lotNumber, Date referenceManufactureDate, int referenceManufactureSite,
			int referenceSerialNumber, String path, long pairedPuckSerial) {
		super();

		this.sequenceNumber = sequenceNumber;
		this.baseSerial = baseSerial;
		this.macAddress = macAddress;
		this.targetMcFarland = targetMcFarland;
		this.calibrationReferenceExpirationDate = calibrationReferenceExpirationDate;
		this.upperThreshold = upperThreshold;
		this.lowerThreshold = lowerThreshold;
		this.referenceGauge = referenceGauge;
		this.referenceLotNumber = lotNumber;
		this.referenceManufactureDate = referenceManufactureDate;
		this.referenceManufactureSite = referenceManufactureSite;
		this.referenceSerialNumber = referenceSerialNumber;
		this.path = path;
		this.pairedPuckSerial = pairedPuckSerial;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public double getTargetMcFarland() {
		return targetMcFarland;
	}

	public long getBaseSerial() {
		return baseSerial;
	}

	public Date getCalibrationReferenceExpirationDate() {
		return calibrationReferenceExpirationDate;
	}

	/**
	 * Returns referenceManufactureDate even though the getter name says calibration reference. The
	 * JSON message reads it through this name for its calibrationReferenceManufactureDate field.
	 */
	public Date getCalibrationReferenceManufactureDate() {
		return referenceManufactureDate;
	}

	public double getUpperThreshold() {
		return upperThreshold;
	}

	public double getLowerThreshold() {
		return lowerThreshold;
	}

	public double getReferenceGauge() {
		return referenceGauge;
	}

	public long getReferenceLotNumber() {
		return referenceLotNumber;
	}

	public int getReferenceManufactureSite() {
		return referenceManufactureSite;
	}

	public int getReferenceSerialNumber() {
		return referenceSerialNumber;
	}

	public String getPath() {
		return path;
	}

	public long getPairedPuckSerial() {
		return pairedPuckSerial;
	}

}
