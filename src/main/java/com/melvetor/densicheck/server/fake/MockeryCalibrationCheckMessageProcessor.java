/*
 * Turns a "calibrationControl" JSON object into a 40-byte calibration-check packet and passes it,
 * with the JSON "path" string, to the ReceiverProcessor as if a device had produced it. Numbers
 * are split into big-endian bytes, six MAC entries are copied as single bytes, and two timestamps
 * become counts of days from 2000-01-01 UTC stored in two bytes each. Messages of any other type,
 * or with null data, are dropped.
 */
package com.melvetor.densicheck.server.fake;

import com.melvetor.densicheck.server.UsbPacket;
import com.melvetor.densicheck.server.interfaces.ReceiverProcessor;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.json.JsonArray;
import javax.json.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;

public class MockeryCalibrationCheckMessageProcessor implements WorkStationMessageProcessor {
	private ReceiverProcessor receiverProcessor;

	@Override
	public void process(final String type, final JsonObject data) {
		if (!"calibrationControl".equals(type)) {
			return;
		}

		if (null == data) {
			return;
		}

		// The size counts the bytes after the first three: 40 in the array minus 3 gives 37. The
		// sequence number is always zero.
		final byte SIZE_HIGH = 0, SIZE_LOW = 37, SEQ_HIGH = 0, SEQ_LOW = 0;

		// A missing key makes getJsonNumber return null, so intValue throws and nothing is sent.
		final int targetMcFarland = data.getJsonNumber("targetMcFarland").intValue();
		
		// big endian
		final byte TMCFARLAND_H = (byte) ((targetMcFarland >> 8) & 0xFF), TMCFARLAND_L = (byte) (targetMcFarland & 0xFF);

		final int upperThreshold = data.getJsonNumber("upperThreshold").intValue();
		// big endian
		final byte UPPERTHRESHOLD_H = (byte) ((upperThreshold >> 8) & 0xFF),
				UPPERTHRESHOLD_L = (byte) (upperThreshold & 0xFF);

		final int lowerThreshold = data.getJsonNumber("lowerThreshold").intValue();
		// big endian
		final byte LOWERTHRESHOLD_H = (byte) ((lowerThreshold >> 8) & 0xFF),
				LOWERTHRESHOLD_L = (byte) (lowerThreshold & 0xFF);

		final int referenceGauge = data.getJsonNumber("referenceGauge").intValue();
		// big endian
		final byte REFGAUGE_H = (byte) ((referenceGauge >> 8) & 0xFF),
				REFGAUGE_L = (byte) (referenceGauge & 0xFF);

		// Read as a long, but only its low 32 bits reach the packet.
		final long lotNumber = data.getJsonNumber("lotNumber").longValue();
		
		// big endian
		final byte LOTNUMBER_HH = (byte) ((lotNumber >> 24) & 0xFF),
				LOTNUMBER_HL = (byte) ((lotNumber >> 16) & 0xFF), LOTNUMBER_LH = (byte) ((lotNumber >> 8) & 0xFF),
				LOTNUMBER_LL = (byte) (lotNumber & 0xFF);

		final long baseSerial = data.getJsonNumber("baseSerial").longValue();
		
		// big endian
		final byte BASESERIAL_HH = (byte) ((baseSerial >> 24) & 0xFF),
				BASESERIAL_HL = (byte) ((baseSerial >> 16) & 0xFF), BASESERIAL_LH = (byte) ((baseSerial >> 8) & 0xFF),
				BASESERIAL_LL = (byte) (baseSerial & 0xFF);

		// Needs at least six entries, since indexes 0 to 5 are read and each is cut to a byte; a
		// shorter array throws.
		final JsonArray macAddress = data.getJsonArray("macAddress");

		final int manufactureSite = data.getJsonNumber("calibrationReferenceManufactureSite").intValue();
		
		// big endian
		final byte MANUFACSITE_H = (byte) ((manufactureSite >> 8) & 0xFF),
				MANUFACSITE_L = (byte) (manufactureSite & 0xFF);

		final int serialNumberData = data.getJsonNumber("calibrationReferenceSerialNumber").intValue();
		
		// big endian
		final byte SERIALNUMBER_H = (byte) ((serialNumberData >> 8) & 0xFF),
				SERIALNUMBER_L = (byte) (serialNumberData & 0xFF);

		final String calibrationReferenceExpirationDate = data.getString("calibrationReferenceExpirationDate");
		
		long calibrationReferenceExpirationDateDays = 0;
						
		// A parse failure is printed and no packet is sent.
		try {
			calibrationReferenceExpirationDateDays = getDateDaysAsUnderstoodByDensicheck(
					getDateFromData(calibrationReferenceExpirationDate, data));
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		
		final String calibrationReferenceManufactureDate = data.getString("calibrationReferenceManufactureDate");

		long calibrationReferenceManufactureDateDays = 0;
		
		try {
			calibrationReferenceManufactureDateDays = getDateDaysAsUnderstoodByDensicheck(
					getDateFromData(calibrationReferenceManufactureDate, data));
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		
		// short big endian
		final byte CALIBRATIONREFERENCEEXPIRATIONDATE_H = (byte)((calibrationReferenceExpirationDateDays >> 8) & 0xFF), CALIBRATIONREFERENCEEXPIRATIONDATE_L = (byte)((calibrationReferenceExpirationDateDays) & 0xFF);
		final byte CALIBRATIONREFERENCEMANUFACTUREDATE_H = (byte)((calibrationReferenceManufactureDateDays >> 8) & 0xFF), CALIBRATIONREFERENCEMANUFACTUREDATE_L = (byte)((calibrationReferenceManufactureDateDays) & 0xFF);
		
		final String path = data.getString("path");

		final long pairedPuckSerial = data.getJsonNumber("pairedPuckSerial").longValue();
		
		// big endian
		final byte PAIREDPUCKSERIAL_HH = (byte) ((pairedPuckSerial >> 24) & 0xFF),
				PAIREDPUCKSERIAL_HL = (byte) ((pairedPuckSerial >> 16) & 0xFF),
				PAIREDPUCKSERIAL_LH = (byte) ((pairedPuckSerial >> 8) & 0xFF),
				PAIREDPUCKSERIAL_LL = (byte) (pairedPuckSerial & 0xFF);
		
		// Wire order differs from parse order: the lower threshold comes before the upper, and the
		// manufacture date before the expiration date. The type byte is an enum ordinal, so
		// reordering MessageType changes the packet.
		final byte[] calibrationCheckProbe = new byte[] { 0x00, SIZE_HIGH, SIZE_LOW, (byte) UsbPacket.MessageType.CALIBRATION_CHECK.ordinal(), SEQ_HIGH, SEQ_LOW,
				BASESERIAL_HH, BASESERIAL_HL, BASESERIAL_LH, BASESERIAL_LL, (byte) macAddress.getInt(0),
				(byte) macAddress.getInt(1), (byte) macAddress.getInt(2), (byte) macAddress.getInt(3),
				(byte) macAddress.getInt(4), (byte) macAddress.getInt(5), TMCFARLAND_H,
				TMCFARLAND_L, LOWERTHRESHOLD_H, LOWERTHRESHOLD_L, UPPERTHRESHOLD_H, UPPERTHRESHOLD_L, REFGAUGE_H,
				REFGAUGE_L, CALIBRATIONREFERENCEMANUFACTUREDATE_H, CALIBRATIONREFERENCEMANUFACTUREDATE_L, CALIBRATIONREFERENCEEXPIRATIONDATE_H, CALIBRATIONREFERENCEEXPIRATIONDATE_L, LOTNUMBER_HH, LOTNUMBER_HL,
				LOTNUMBER_LH, LOTNUMBER_LL, MANUFACSITE_H, MANUFACSITE_L, SERIALNUMBER_H, SERIALNUMBER_L, PAIREDPUCKSERIAL_HH, PAIREDPUCKSERIAL_HL, PAIREDPUCKSERIAL_LH, PAIREDPUCKSERIAL_LL };
	

		receiverProcessor.process(calibrationCheckProbe, path);
	}
	
	@Autowired
	public void setReceiverProcessor(final ReceiverProcessor receiverProcessor)
	{
		this.receiverProcessor = receiverProcessor;
	}
	
	private Date getDateFromData(final String date, final JsonObject data) throws ParseException {

		// Requires milliseconds and a zone suffix, as in yyyy-MM-ddTHH:mm:ss.SSS followed by Z;
		// any other shape throws ParseException.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");

		return simpleDateFormat.parse(date);
	}
	
	// number of days between the given date and 2000-01-01
	private long getDateDaysAsUnderstoodByDensicheck(final Date date) {

		
		// Calendar uses UTC; clear() zeroes the time fields so the reference is UTC midnight.
		final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		// Calendar months start at 0, so this is January 1.
		c.set(2000, 0, 1);
		final Date dateReference = c.getTime();
		
		// Because of abs, a date before 2000 gives the same count as a date equally far after it.
		// toDays truncates, so 36 hours gives 1.
		long diffInMillies = Math.abs(date.getTime() - dateReference.getTime());

		return TimeUnit.MILLISECONDS.toDays(diffInMillies);
		
	}
}
