/*
 * Decodes a calibration-check packet's payload, read at fixed byte offsets, into a
 * CalibrationCheckData and hands it to the injected listener. process ignores null packets, other
 * message types and payloads shorter than 37 bytes. Otherwise it reads two- and four-byte fields
 * through the inherited Cobbler helpers, copies a six-byte slice starting at offset 7, and turns
 * two day counts into Dates counted from 1 January 2000. It passes the packet path through
 * unchanged. setListener has to run before process, because process calls the listener without
 * checking it for null.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.ReceiverCalibrationCheckListener;
import com.melvetor.densicheck.server.interfaces.ReceiverMessageProcessor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

public class ReceiverCalibrationCheckProcessor extends Cobbler implements ReceiverMessageProcessor {
	/**
	 * Receives every decoded record; stays null until Spring calls setListener.
	 */
	private ReceiverCalibrationCheckListener listener;
	
	// Input data upper and lower indexes
	private static final int SEQUENCE_MOST_SIGNIFICANT 		=  1;
	/**
	 * Offsets start at 1, so byte 0 of the payload is never read by this processor.
	 */
	private static final int SEQUENCE_LEAST_SIGNIFICANT 		=  2;
	private static final int BASE_SERIAL_MOST_SIGNIFICANT 	=  3;
	private static final int BASE_SERIAL_2			 			=  4;
	private static final int BASE_SERIAL_3					 	=  5;
	private static final int BASE_SERIAL_LEAST_SIGNIFICANT	=  6;
	private static final int PUCK_MAC_ADDRESS_BEGIN 			=  7;
	/**
	 * With the start at 7, the slice covers bytes 7 to 12, and the next field begins at 13.
	 */
	private static final int MAC_ADDRESS_LENGTH 				=  6;
	private static final int TARGET_MOST_SIGNIFICANT 			= 13;
	private static final int TARGET_LEAST_SIGNIFICANT 		= 14;
	private static final int LOWER_THRESHOLD_MOST_SIGNIFICANT = 15;
	private static final int LOWER_THRESHOLD_LEAST_SIGNIFICANT= 16;
	private static final int UPPER_THRESHOLD_MOST_SIGNIFICANT = 17;
	private static final int UPPER_THRESHOLD_LEAST_SIGNIFICANT= 18;
	private static final int REFERENCE_GAUGE_MOST_SIGNIFICANT = 19;
	private static final int REFERENCE_GAUGE_LEAST_SIGNIFICANT= 20;
	
	private static final int CALIBRATION_REFERENCE_MANUFACTURE_DATE_MOST_SIGNIFICANT = 21;
	private static final int CALIBRATION_REFERENCE_MANUFACTURE_DATE_LEAST_SIGNIFICANT = 22;
	private static final int CALIBRATION_REFERENCE_EXPIRATION_DATE_MOST_SIGNIFICANT = 23;
	private static final int CALIBRATION_REFERENCE_EXPIRATION_DATE_LEAST_SIGNIFICANT = 24;
	private static final int LOT_NUMBER_MOST_SIGNIFICANT = 25;
	private static final int LOT_NUMBER_2			 	= 26;
	private static final int LOT_NUMBER_3					 	= 27;
	private static final int LOT_NUMBER_LEAST_SIGNIFICANT	= 28;
	private static final int CALIBRATION_REFERENCE_MANUFACTURE_SITE_MOST_SIGNIFICANT = 29;
	private static final int CALIBRATION_REFERENCE_MANUFACTURE_SITE_LEAST_SIGNIFICANT = 30;
	private static final int CALIBRATION_REFERENCE_SERIAL_NUMBER_MOST_SIGNIFICANT = 31;
	private static final int CALIBRATION_REFERENCE_SERIAL_NUMBER_LEAST_SIGNIFICANT = 32;
	private static final int PAIRED_PUCK_SERIAL_MOST_SIGNIFICANT = 33;
	private static final int PAIRED_PUCK_SERIAL_2 = 34;
	private static final int PAIRED_PUCK_SERIAL_3 = 35;
	private static final int PAIRED_PUCK_SERIAL_LEAST_SIGNIFICANT = 36;
	/**
	 * The highest index read is 36, so 37 is the smallest payload for which every fixed index
	 * below is in range; extra trailing bytes are ignored.
	 */
	private static final int CALIBRATION_MESSAGE_LENGTH				=37;
	
	@Override
	public void process(UsbPacket usbPacket) {
		
		if(null == usbPacket) return;
		
		if(UsbPacket.MessageType.CALIBRATION_CHECK != usbPacket.getMessageType()) return;
		
		// This check is what keeps the fixed-index reads below from throwing
		// ArrayIndexOutOfBoundsException on short payloads.
		if(null == usbPacket.getPayload() || usbPacket.getPayload().length < CALIBRATION_MESSAGE_LENGTH)  
			return;
		
		byte[] payload = usbPacket.getPayload();
				
		// copyOfRange excludes its end index, so 7 + 6 = 13 yields exactly bytes 7 to 12 as a new
		// array, separate from the payload.
		byte[] macAddress = Arrays.copyOfRange(payload, PUCK_MAC_ADDRESS_BEGIN, PUCK_MAC_ADDRESS_BEGIN+MAC_ADDRESS_LENGTH);

		// Each two-byte field is passed most significant byte first; how the pair becomes a double
		// is defined in Cobbler.
		double targetMcFarland = cobbleDouble(payload[TARGET_MOST_SIGNIFICANT], payload[TARGET_LEAST_SIGNIFICANT]);
		double lowerThreshold = cobbleDouble(payload[LOWER_THRESHOLD_MOST_SIGNIFICANT], payload[LOWER_THRESHOLD_LEAST_SIGNIFICANT]);
		double upperThreshold = cobbleDouble(payload[UPPER_THRESHOLD_MOST_SIGNIFICANT], payload[UPPER_THRESHOLD_LEAST_SIGNIFICANT]);
		double referenceGauge = cobbleDouble(payload[REFERENCE_GAUGE_MOST_SIGNIFICANT], payload[REFERENCE_GAUGE_LEAST_SIGNIFICANT]);
		
		int sequenceNumber = cobbleInteger(payload[SEQUENCE_MOST_SIGNIFICANT], payload[SEQUENCE_LEAST_SIGNIFICANT]);
		// Four-byte fields pass their bytes in order, from the most to the least significant
		// offset.
		long baseSerial = cobbleLong(payload[BASE_SERIAL_MOST_SIGNIFICANT], payload[BASE_SERIAL_2], payload[BASE_SERIAL_3], payload[BASE_SERIAL_LEAST_SIGNIFICANT]);
		
		long lotNumber = cobbleLong(payload[LOT_NUMBER_MOST_SIGNIFICANT], payload[LOT_NUMBER_2], payload[LOT_NUMBER_3], payload[LOT_NUMBER_LEAST_SIGNIFICANT]);
		
		int expirationDateDays = cobbleInteger(payload[CALIBRATION_REFERENCE_EXPIRATION_DATE_MOST_SIGNIFICANT], payload[CALIBRATION_REFERENCE_EXPIRATION_DATE_LEAST_SIGNIFICANT]);
		int manufactureDateDays = cobbleInteger(payload[CALIBRATION_REFERENCE_MANUFACTURE_DATE_MOST_SIGNIFICANT], payload[CALIBRATION_REFERENCE_MANUFACTURE_DATE_LEAST_SIGNIFICANT]);
		int calibrationReferenceManufactureSite = cobbleInteger(payload[CALIBRATION_REFERENCE_MANUFACTURE_SITE_MOST_SIGNIFICANT], payload[CALIBRATION_REFERENCE_MANUFACTURE_SITE_LEAST_SIGNIFICANT]);
		int calibrationReferenceSerial = cobbleInteger(payload[CALIBRATION_REFERENCE_SERIAL_NUMBER_MOST_SIGNIFICANT], payload[CALIBRATION_REFERENCE_SERIAL_NUMBER_LEAST_SIGNIFICANT]);
		long pairedPuckSerial = cobbleLong(payload[PAIRED_PUCK_SERIAL_MOST_SIGNIFICANT], payload[PAIRED_PUCK_SERIAL_2], payload[PAIRED_PUCK_SERIAL_3], payload[PAIRED_PUCK_SERIAL_LEAST_SIGNIFICANT]);
		// Both dates are decoded as day offsets from the same 1 January 2000 base, so the two
		// values can be compared directly.
		Date calibrationReferenceExpirationDate = getDateForDaysSinceJan2000(expirationDateDays);
		Date calibrationReferenceManufactureDate = getDateForDaysSinceJan2000(manufactureDateDays);
		
		CalibrationCheckData calibrationCheckData = new CalibrationCheckData(sequenceNumber, baseSerial, macAddress, targetMcFarland, 
				calibrationReferenceExpirationDate, upperThreshold,	lowerThreshold, referenceGauge, lotNumber, 
				calibrationReferenceManufactureDate, calibrationReferenceManufactureSite, calibrationReferenceSerial,
				usbPacket.getPath(), pairedPuckSerial );
		
		// Called synchronously on the caller's thread; any exception thrown by the listener
		// propagates out of process.
		listener.inform(calibrationCheckData);
	}

	@Autowired
	public void setListener(ReceiverCalibrationCheckListener receiverCalibrationCheckListener) {
		listener = receiverCalibrationCheckListener;
	}
	
	/**
	 * Adds the day count to midnight on 1 January 2000 in the default time zone, rolling over
	 * months and years. For example, 366 gives 1 January 2001, because 2000 is a leap year, and a
	 * negative count gives a date before 2000.
	 */
	private Date getDateForDaysSinceJan2000(int days){
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day and milliseconds that getInstance carries, so the
		// result falls exactly at midnight.
		calendar.clear();
		// Month 0 is January in Calendar's zero-based months.
		calendar.set(2000, 0, 1);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

}
