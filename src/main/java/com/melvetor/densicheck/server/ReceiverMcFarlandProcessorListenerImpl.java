/*
 * Serialises each McFarlandData into a JSON text of the form {"name":"mcf","data":{...}} and sends
 * it through the bridge socket. inform builds the inner data object field by field, nests it under
 * "data", writes the whole object to a string, and makes one send call per record. Null records
 * are ignored.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.ReceiverMcFarlandProcessorListener;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public class ReceiverMcFarlandProcessorListenerImpl implements ReceiverMcFarlandProcessorListener {

	/**
	 * Injected lazily through the setter, so Spring supplies a proxy that resolves the socket bean
	 * on first use rather than at wiring time.
	 */
	private DensiCheckBridgeSocket densiCheckBridgeSocket;

	@Override
	public void inform(McFarlandData mcFarlandData) {
		if(null == mcFarlandData) return;

		JsonObjectBuilder dataBuilder = Json.createObjectBuilder();
		JsonObjectBuilder messageBuilder = Json.createObjectBuilder();

		dataBuilder.add("sequenceNumber", mcFarlandData.getSequenceNumber());
		dataBuilder.add("baseSerial", mcFarlandData.getBaseSerial());
		dataBuilder.add("mcFarlandValue", mcFarlandData.getMcfarlandValue());
		// Enum constants are sent by name, so renaming a constant changes the JSON that receivers
		// see.
		dataBuilder.add("ledState", mcFarlandData.getLedState().name());
		dataBuilder.add("tubeState", mcFarlandData.getTubeState().name());
		dataBuilder.add("rangeCategory", mcFarlandData.getRangeCategory().name());
		// Each byte is widened to a signed int, so 0xAB appears in the JSON as -85, not 171.
		dataBuilder.add("macAddress", toJSONArray(mcFarlandData.getMacAddress()));
		dataBuilder.add("isMcFarlandRecorded", mcFarlandData.isMcFarlandRecorded());
		dataBuilder.add("recordedMcFarlandValue", mcFarlandData.getRecordedMcfarlandValue());
		dataBuilder.add("isPuckCalibrated", mcFarlandData.isPuckCalibrated());
		dataBuilder.add("isPuckZeroing", mcFarlandData.isPuckZeroing());
		dataBuilder.add("pairedPuckSerial", mcFarlandData.getPairedPuckSerial());
		// javax.json's add throws NullPointerException for a null String value, so a packet
		// without a path fails here.
		dataBuilder.add("path", mcFarlandData.getPath());
		messageBuilder.add("name", "mcf");
		// Adding a builder nests the object as built at this point, so every field of data must be
		// added beforehand.
		messageBuilder.add("data", dataBuilder);
		StringWriter stringWriter = new StringWriter();
		JsonWriter jsonWriter = Json.createWriter(stringWriter);
		jsonWriter.writeObject(messageBuilder.build());
		densiCheckBridgeSocket.sendJSONMessage(stringWriter.toString());
	}

	@Autowired @Lazy
	public void setDensiCheckBridgeSocket(DensiCheckBridgeSocket densiCheckBridgeSocket) {
		this.densiCheckBridgeSocket = densiCheckBridgeSocket;
	}

	private JsonArray toJSONArray(byte[] macAddress){
		JsonArrayBuilder builder = Json.createArrayBuilder();
		for(int i=0; i< macAddress.length; ++i){
			builder.add(macAddress[i]);
		}
		return builder.build();
	}
}
