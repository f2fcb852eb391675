/*
 * Turns a "mcfarlandControl" JSON object into a 30-byte McFarland packet and passes it, with the
 * JSON "path" string, to the ReceiverProcessor. Values go into big-endian bytes, enum names become
 * ordinals and booleans become 0x01 or 0x00. Other types, or null data, are dropped.
 */
package com.melvetor.densicheck.server.fake;

import com.melvetor.densicheck.server.McFarlandData;
import com.melvetor.densicheck.server.UsbPacket;
import com.melvetor.densicheck.server.enums.LedState;
import com.melvetor.densicheck.server.interfaces.ReceiverProcessor;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;

import javax.json.JsonArray;
import javax.json.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;

public class MockeryMcFarlandMessageProcessor implements WorkStationMessageProcessor {

	private static final String MCFARLAND_CONTROL = "mcfarlandControl";
	private static final int TO_PC_REPORT_ID = 0x02;

	private ReceiverProcessor receiverProcessor;

	@Override
	public void process(final String type, final JsonObject data) {

		if (!MCFARLAND_CONTROL.equals(type)) {
			return;
		}

		if (null == data) {
			return;
		}


		// 30 array bytes minus the first three gives 27; the sequence number is always zero.
		final byte SIZE_HIGH = 0, SIZE_LOW = 27, SEQ_HIGH = 0, SEQ_LOW = 0;

		
		final JsonArray macAddress = data.getJsonArray("macAddress");

		final int mcFarlandValue = data.getJsonNumber("value").intValue();
		final int recordedMcFarlandValue = data.getJsonNumber("recordedMcFarlandValue").intValue();
		// big endian
		final byte MCFARLAND_H = (byte) ((mcFarlandValue >> 8) & 0xFF), MCFARLAND_L = (byte) (mcFarlandValue & 0xFF);
		// The name must match a constant exactly, or valueOf throws IllegalArgumentException. The
		// ordinal is what gets sent.
		final byte LEDSTATE = (byte) (LedState.valueOf(data.getString("ledState"))).ordinal();
		final byte TUBESTATE = (byte) (McFarlandData.TubeState.valueOf(data.getString("tubeState"))).ordinal();
		final byte RANGECATEGORY = (byte) (McFarlandData.RangeCategory.valueOf(data.getString("rangeCategory"))).ordinal();

		// getBoolean throws if the key is missing or is not a JSON boolean.
		final byte ISMCFARLANDRECORDED = (byte) (data.getBoolean("isMcFarlandRecorded") ? 0x01 : 0x00);
		final byte ISCALIBRATED = (byte) (data.getBoolean("isCalibrated") ? 0x01 : 0x00);
		
		// big endian
		final byte RECORDEDMCFARLAND_H = (byte) ((recordedMcFarlandValue >> 8) & 0xFF), RECORDEDMCFARLAND_L = (byte) (recordedMcFarlandValue & 0xFF);
		
		// Read with intValue; all 32 bits are written, high byte first.
		final int baseSerialParam = data.getJsonNumber("baseSerial").intValue();
		// big endian
		final byte BASESERIAL_HH = (byte) ((baseSerialParam >> 24) & 0xFF),
				BASESERIAL_HL = (byte) ((baseSerialParam >> 16) & 0xFF), BASESERIAL_LH = (byte) ((baseSerialParam >> 8) & 0xFF),
				BASESERIAL_LL = (byte) (baseSerialParam & 0xFF);
		final byte ISPUCKZEROING = (byte) (data.getBoolean("isPuckZeroing") ? 0x01 : 0x00);
		final long pairedPuckSerial = data.getJsonNumber("pairedPuckSerial").longValue();
		// big endian
		final byte PAIREDPUCKSERIAL_HH = (byte) ((pairedPuckSerial >> 24) & 0xFF),
				PAIREDPUCKSERIAL_HL = (byte) ((pairedPuckSerial >> 16) & 0xFF),
				PAIREDPUCKSERIAL_LH = (byte) ((pairedPuckSerial >> 8) & 0xFF),
				PAIREDPUCKSERIAL_LL = (byte) (pairedPuckSerial & 0xFF);
		
		final String path = data.getString("path");

		// Byte order here defines the packet layout. The type byte is the ordinal of
		// MessageType.MCFARLAND, and the six MAC entries are cut to single bytes.
		final byte[] mcFarlandProbe = new byte[] { 0x00, SIZE_HIGH, SIZE_LOW, (byte) UsbPacket.MessageType.MCFARLAND.ordinal(), SEQ_HIGH,
				SEQ_LOW, BASESERIAL_HH, BASESERIAL_HL, BASESERIAL_LH, BASESERIAL_LL, (byte) macAddress.getInt(0),
				(byte) macAddress.getInt(1), (byte) macAddress.getInt(2), (byte) macAddress.getInt(3),
				(byte) macAddress.getInt(4), (byte) macAddress.getInt(5), MCFARLAND_H, MCFARLAND_L, LEDSTATE, 
				TUBESTATE, RANGECATEGORY, ISMCFARLANDRECORDED, RECORDEDMCFARLAND_H,
				RECORDEDMCFARLAND_L,ISCALIBRATED, ISPUCKZEROING, PAIREDPUCKSERIAL_HH, PAIREDPUCKSERIAL_HL, PAIREDPUCKSERIAL_LH, PAIREDPUCKSERIAL_LL };

		receiverProcessor.process(mcFarlandProbe, path);
	}

	@Autowired
	public void setReceiverProcessor(final ReceiverProcessor receiverProcessor)
	{
		this.receiverProcessor = receiverProcessor;
	}
}
