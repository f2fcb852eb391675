/*
 * Decodes a status packet's payload into a StatusData and hands it to the injected listener. The
 * packet is skipped when it is null, when it is not of type STATUS, or when its payload is shorter
 * than 22 bytes. Fields come from fixed offsets: a four-byte slice copied at offset 7, numbers
 * built through the Cobbler helpers, an LED state selected by ordinal, and flags true only when
 * their byte equals 1.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.LedState;
import com.melvetor.densicheck.server.interfaces.ReceiverMessageProcessor;
import com.melvetor.densicheck.server.interfaces.ReceiverStatusProcessorListener;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;

public class ReceiverStatusProcessor extends Cobbler implements ReceiverMessageProcessor {

	private ReceiverStatusProcessorListener listener;
	/**
	 * The highest index read is 21, so 22 bytes keeps every fixed read below in range.
	 */
	private static final int STATUS_MESSAGE_LENGTH 					=22;
	private static final int SEQUENCE_MOST_SIGNIFICANT 		=  1;
	private static final int SEQUENCE_LEAST_SIGNIFICANT 		=  2;
	private static final int BASE_SERIAL_MOST_SIGNIFICANT 	=  3;
	private static final int BASE_SERIAL_2			 			=  4;
	private static final int BASE_SERIAL_3					 	=  5;
	private static final int BASE_SERIAL_LEAST_SIGNIFICANT	=  6;
	private static final int FIRMWARE_VERSION_ADDRESS_BEGIN 			=  7;
	/**
	 * The slice runs from offset 7 to 10, ending just before CHARGING_ONLY at 11.
	 */
	private static final int FIRMWARE_VERSION_ADDRESS_LENGTH 				=  4;
	private static final int CHARGING_ONLY 		= 11;
	private static final int PAIRED 		= 12;
	private static final int LED_STATE 		= 13;
	private static final int PUCK_BATTERY_LEVEL 		= 14;
	private static final int IS_PUCK_CHARGING 		= 15;
	private static final int TUBE_LIGHT_INTENSITY 		= 16;
	private static final int BASE_SLEEP_TIME 		= 17;
	private static final int PAIRED_PUCK_SERIAL_MOST_SIGNIFICANT 		= 18;
	private static final int PAIRED_PUCK_SERIAL_2 		= 19;
	private static final int PAIRED_PUCK_SERIAL_3 		= 20;
	private static final int PAIRED_PUCK_SERIAL_LEAST_SIGNIFICANT 		= 21;

	@Override
	public void process(UsbPacket usbPacket) {
		if(null == usbPacket) return;
		if(!(UsbPacket.MessageType.STATUS == usbPacket.getMessageType())) return;
		if(null == usbPacket.getPayload() || usbPacket.getPayload().length < STATUS_MESSAGE_LENGTH) return;

		byte[] payload = usbPacket.getPayload();
		byte[] firmwareVersion = Arrays.copyOfRange(payload, FIRMWARE_VERSION_ADDRESS_BEGIN, FIRMWARE_VERSION_ADDRESS_BEGIN+FIRMWARE_VERSION_ADDRESS_LENGTH);

		int sequenceNumber = cobbleInteger(payload[SEQUENCE_MOST_SIGNIFICANT], payload[SEQUENCE_LEAST_SIGNIFICANT]);
		long baseSerial = cobbleLong(payload[BASE_SERIAL_MOST_SIGNIFICANT], payload[BASE_SERIAL_2], payload[BASE_SERIAL_3], payload[BASE_SERIAL_LEAST_SIGNIFICANT]);

		// The byte is used as an ordinal into LedState, so a negative value or one past the last
		// constant throws ArrayIndexOutOfBoundsException.
		LedState ledState = LedState.values()[payload[LED_STATE]];
		boolean chargingOnly = 1 == payload[CHARGING_ONLY];
		boolean paired = 1 == payload[PAIRED];

		String path = usbPacket.getPath();
		
		// Kept as a signed byte: 0xC8 stays -56 here and when widened into StatusData.
		byte puckBatteryLevel = payload[PUCK_BATTERY_LEVEL];
		boolean isCharging = 1 == payload[IS_PUCK_CHARGING];
		// Masking with 0xff reads the byte as unsigned, so 0xC8 becomes 200 and the range is 0 to
		// 255; the sleep time below is read the same way.
		int tubeLightIntensity = payload[TUBE_LIGHT_INTENSITY] & 0xff; 
		int baseSleepTime = payload[BASE_SLEEP_TIME]&0xff;
		long pairedPuckSerial = cobbleLong(payload[PAIRED_PUCK_SERIAL_MOST_SIGNIFICANT], 
				payload[PAIRED_PUCK_SERIAL_2], 
				payload[PAIRED_PUCK_SERIAL_3], 
				payload[PAIRED_PUCK_SERIAL_LEAST_SIGNIFICANT]);
		

		// The argument order differs from the field order: firmwareVersion comes before
		// baseSerial.
		StatusData statusData = new StatusData(sequenceNumber,firmwareVersion, baseSerial, ledState, paired, chargingOnly, path, puckBatteryLevel, isCharging,
				tubeLightIntensity, baseSleepTime, pairedPuckSerial);
		listener.inform(statusData);
	}

	@Autowired
	public void setListener(ReceiverStatusProcessorListener receiverStatusListener) {
		listener = receiverStatusListener;
	}
}
