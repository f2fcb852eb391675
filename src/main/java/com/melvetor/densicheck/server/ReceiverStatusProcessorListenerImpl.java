/*
 * Serialises each StatusData into a JSON text of the form {"name":"status","data":{...}} and sends
 * it through the bridge socket. inform fills the inner object from the record's getters, nests it
 * under "data", writes the result to a string, and makes one send call per record. Null records
 * are ignored.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.ReceiverStatusProcessorListener;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public class ReceiverStatusProcessorListenerImpl implements ReceiverStatusProcessorListener {

	private DensiCheckBridgeSocket densiCheckBridgeSocket;

	@Override
	public void inform(StatusData statusData) {
		if(null == statusData) return;
		
		JsonObjectBuilder dataBuilder = Json.createObjectBuilder();
		JsonObjectBuilder messageBuilder = Json.createObjectBuilder();

		dataBuilder.add("sequenceNumber", statusData.getSequenceNumber());
		dataBuilder.add("baseSerial", statusData.getBaseSerial());
		dataBuilder.add("ledState", statusData.getLedState().name());
		// Firmware bytes go out as signed ints; 0x80, for example, is written as -128.
		dataBuilder.add("firmwareVersion", toJSONArray(statusData.getFirmwareVersion()));
		dataBuilder.add("isChargingOnly", statusData.isChargingOnly());
		dataBuilder.add("isPaired", statusData.isPaired());
		// The battery level is stored from a signed byte, so values above 127 on the wire arrive
		// here as negatives.
		dataBuilder.add("puckBatteryLevel", statusData.getPuckBatteryLevel());
		dataBuilder.add("isCharging", statusData.isCharging());
		dataBuilder.add("tubeLightIntensity", statusData.getTubeLightIntensity());
		dataBuilder.add("baseSleepTime", statusData.getBaseSleepTime());
		dataBuilder.add("pairedPuckSerial", statusData.getPairedPuckSerial());
		// javax.json rejects a null String value with NullPointerException, so a missing path
		// stops the send.
		dataBuilder.add("path", statusData.getPath());
		messageBuilder.add("name", "status");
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
	
	private JsonArray toJSONArray(byte[] firmwareVersion){
		JsonArrayBuilder builder = Json.createArrayBuilder();
		for(int i=0; i< firmwareVersion.length; ++i){
			builder.add(firmwareVersion[i]);
		}
		return builder.build();
	}

}
