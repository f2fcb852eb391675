/*
 * Turns each CalibrationCheckData it is informed of into a JSON text message shaped
 * {"name":"calibrationCheck","data":{...}} and sends it through DensiCheckBridgeSocket to the
 * connected client. Both dates become ISO 8601 strings with milliseconds and offset, and the MAC
 * address becomes a JSON array of numbers. A null input is ignored, and the socket is injected
 * lazily.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.ReceiverCalibrationCheckListener;

import java.io.StringWriter;
import java.text.SimpleDateFormat;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public class ReceiverCalibrationCheckListenerImpl implements ReceiverCalibrationCheckListener {

	private DensiCheckBridgeSocket densiCheckBridgeSocket;

	@Override
	public void inform(CalibrationCheckData calibrationCheckData) {
		if (null == calibrationCheckData) {
			return;
		}

		JsonObjectBuilder dataBuilder = Json.createObjectBuilder();
		JsonObjectBuilder messageBuilder = Json.createObjectBuilder();

		// build date component pattern object
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// stringify expiration date
		String calibrationReferenceExpirationDate = simpleDateFormat
				.format(calibrationCheckData.getCalibrationReferenceExpirationDate());
		// Both dates are formatted in the JVM default time zone, where XXX writes the offset as Z
		// for UTC or as +02:00 style otherwise. A null date makes format throw
		// NullPointerException, so no message is sent.
		String calibrationReferenceManufactureDate = simpleDateFormat
				.format(calibrationCheckData.getCalibrationReferenceManufactureDate());

		dataBuilder.add("sequenceNumber", calibrationCheckData.getSequenceNumber());
		dataBuilder.add("baseSerial", calibrationCheckData.getBaseSerial());
		dataBuilder.add("targetMcFarland", calibrationCheckData.getTargetMcFarland());
		dataBuilder.add("upperThreshold", calibrationCheckData.getUpperThreshold());
		dataBuilder.add("lowerThreshold", calibrationCheckData.getLowerThreshold());
		dataBuilder.add("referenceGauge", calibrationCheckData.getReferenceGauge());
		dataBuilder.add("lotNumber", calibrationCheckData.getReferenceLotNumber());
		dataBuilder.add("macAddress", this.toJSONArray(calibrationCheckData.getMacAddress()));
		dataBuilder.add("calibrationReferenceExpirationDate", calibrationReferenceExpirationDate);
		dataBuilder.add("calibrationReferenceManufactureDate", calibrationReferenceManufactureDate);
		dataBuilder.add("referenceManufactureSite", calibrationCheckData.getReferenceManufactureSite());
		dataBuilder.add("referenceSerialNumber", calibrationCheckData.getReferenceSerialNumber());
		// JsonObjectBuilder.add rejects a null String value with NullPointerException, so path
		// must be non-null for the message to be built.
		dataBuilder.add("path", calibrationCheckData.getPath());
		dataBuilder.add("pairedPuckSerial", calibrationCheckData.getPairedPuckSerial());

		messageBuilder.add("name", "calibrationCheck");
		messageBuilder.add("data", dataBuilder);
		StringWriter stringWriter = new StringWriter();
		JsonWriter jsonWriter = Json.createWriter(stringWriter);
		jsonWriter.writeObject(messageBuilder.build());
		// Sent whether or not a client is connected; with none, sendJSONMessage logs the message
		// and discards it.
		densiCheckBridgeSocket.sendJSONMessage(stringWriter.toString());
	}

	@Autowired
	@Lazy
	public void setDensiCheckBridgeSocket(DensiCheckBridgeSocket densiCheckBridgeSocket) {
		this.densiCheckBridgeSocket = densiCheckBridgeSocket;
	}

	private JsonArray toJSONArray(byte[] macAddress) {
		JsonArrayBuilder builder = Json.createArrayBuilder();
		for (int i = 0; i < macAddress.length; i++) {
			// Each signed byte is widened to int, so bytes above 0x7F appear as negative numbers;
			// for example, 0xAB is written as -85. A null array throws NullPointerException at the
			// length check.
			builder.add(macAddress[i]);
		}
		return builder.build();
	}
}
