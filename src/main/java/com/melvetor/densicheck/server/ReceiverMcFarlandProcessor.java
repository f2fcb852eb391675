/*
 * Decodes a McFarland packet's payload into a McFarlandData and passes it to the injected
 * listener. The packet is skipped when it is null, when it is not of type MCFARLAND, or when its
 * payload is shorter than 27 bytes. Fields come from fixed offsets: two- and four-byte numbers
 * through the Cobbler helpers, three enums selected by ordinal, and flags that compare a byte
 * against 1.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.LedState;
import com.melvetor.densicheck.server.interfaces.ReceiverMcFarlandProcessorListener;
import com.melvetor.densicheck.server.interfaces.ReceiverMessageProcessor;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;

public class ReceiverMcFarlandProcessor extends Cobbler implements ReceiverMessageProcessor {

	/**
	 * Stays null until setListener runs; process calls it with no null check.
	 */
	private ReceiverMcFarlandProcessorListener listener;
	
	// Input data upper and lower indexes
	private static final int MCFARLAND_MESSAGE_LENGTH 				=27;
	private static final int SEQUENCE_MOST_SIGNIFICANT 		=  1;
	private static final int SEQUENCE_LEAST_SIGNIFICANT 		=  2;
	private static final int BASE_SERIAL_MOST_SIGNIFICANT 	=  3;
	private static final int BASE_SERIAL_2			 			=  4;
	private static final int BASE_SERIAL_3					 	=  5;
	private static final int BASE_SERIAL_LEAST_SIGNIFICANT	=  6;
	private static final int PUCK_MAC_ADDRESS_BEGIN 			=  7;
	private static final int MAC_ADDRESS_LENGTH 				=  6;
	private static final int MCFARLAND_MOST_SIGNIFICANT 		= 13;
	private static final int MCFARLAND_LEAST_SIGNIFICANT 		= 14;
	private static final int LED_STATE 		= 15;
	private static final int TUBE_STATE 		= 16;
	private static final int MCFARLAND_RANGE_CATEGORY 		= 17;
	private static final int IS_MCFARLAND_RECORDED = 18;
	private static final int RECORDED_MCFARLAND_MOST_SIGNIFICANT = 19;
	private static final int RECORDED_MCFARLAND_LEAST_SIGNIFICANT = 20;
	private static final int IS_PUCK_CALIBRATED = 21;
	private static final int IS_PUCK_ZEROING = 22;

	private static final int PAIRED_PUCK_SERIAL_MOST_SIGNIFICANT = 23;
	private static final int PAIRED_PUCK_SERIAL_2 = 24;
	private static final int PAIRED_PUCK_SERIAL_3 = 25;
	private static final int PAIRED_PUCK_SERIAL_LEAST_SIGNIFICANT = 26;

	@Override
	public void process(UsbPacket usbPacket) {
		if(null == usbPacket) return;
		if(!(UsbPacket.MessageType.MCFARLAND == usbPacket.getMessageType())) return;
		// The highest index read is 26, so the 27-byte minimum keeps every fixed read in range.
		if(null == usbPacket.getPayload() || usbPacket.getPayload().length < MCFARLAND_MESSAGE_LENGTH) 
			return;	
		
		
		byte[] payload = usbPacket.getPayload();
		byte[] macAddress = Arrays.copyOfRange(payload, PUCK_MAC_ADDRESS_BEGIN, PUCK_MAC_ADDRESS_BEGIN+MAC_ADDRESS_LENGTH);						
		int sequenceNumber = cobbleInteger(payload[SEQUENCE_MOST_SIGNIFICANT], payload[SEQUENCE_LEAST_SIGNIFICANT]);
		double mcFarlandValue = cobbleDouble(payload[MCFARLAND_MOST_SIGNIFICANT], payload[MCFARLAND_LEAST_SIGNIFICANT]);
		long baseSerial = cobbleLong(payload[BASE_SERIAL_MOST_SIGNIFICANT], payload[BASE_SERIAL_2], payload[BASE_SERIAL_3], payload[BASE_SERIAL_LEAST_SIGNIFICANT]);

		// A flag is true only when its byte is exactly 1; any other value, such as 2 or -1, reads
		// as false.
		boolean isMcFarlandRecorded = (1==payload[IS_MCFARLAND_RECORDED]);
		double recordedMcFarlandValue = cobbleDouble(payload[RECORDED_MCFARLAND_MOST_SIGNIFICANT], payload[RECORDED_MCFARLAND_LEAST_SIGNIFICANT]);
		
		// Each byte is used directly as an ordinal, so the wire value must follow the enum's
		// declaration order. Byte 2 selects the third constant, and a negative byte or one past
		// the last constant throws ArrayIndexOutOfBoundsException out of process.
		LedState ledState = LedState.values()[payload[LED_STATE]];
		McFarlandData.TubeState tubeState = McFarlandData.TubeState.values()[payload[TUBE_STATE]];
		McFarlandData.RangeCategory mcFarlandRangeCategory = McFarlandData.RangeCategory.values()[payload[MCFARLAND_RANGE_CATEGORY]];
		boolean isPuckCalibrated = 1 == payload[IS_PUCK_CALIBRATED];
		boolean isPuckZeroing = 1 == payload[IS_PUCK_ZEROING];
		long pairedPuckSerial = cobbleLong(payload[PAIRED_PUCK_SERIAL_MOST_SIGNIFICANT], 
				payload[PAIRED_PUCK_SERIAL_2], 
				payload[PAIRED_PUCK_SERIAL_3], 
				payload[PAIRED_PUCK_SERIAL_LEAST_SIGNIFICANT]);
		String path = usbPacket.getPath();
		
		// The macAddress slice is a fresh copy, so the record does not share storage with the
		// packet payload.
		McFarlandData mcfarlandData = new McFarlandData(sequenceNumber, baseSerial, mcFarlandValue, ledState, tubeState, mcFarlandRangeCategory, macAddress, 
				isMcFarlandRecorded, recordedMcFarlandValue, isPuckCalibrated, isPuckZeroing, path, pairedPuckSerial);
		listener.inform(mcfarlandData);
	}

	@Autowired
	public void setListener(ReceiverMcFarlandProcessorListener listener) {
		this.listener = listener;
	}
}
