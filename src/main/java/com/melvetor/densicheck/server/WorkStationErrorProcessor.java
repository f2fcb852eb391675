package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.ErrorCode;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * Used to notify the front end of an error.
 */
public class WorkStationErrorProcessor {

    private DensiCheckBridgeSocket densiCheckBridgeSocket;

    /**
     * Passes a JSON object with, an error code, to the front end.
     *
     * @param errorCode the error code to send.
     */
    public void process(ErrorCode errorCode) {
        if (null == errorCode) {
            return;
        }
        JsonObjectBuilder dataBuilder = Json.createObjectBuilder();
        JsonObjectBuilder messageBuilder = Json.createObjectBuilder();

        dataBuilder.add("errorCode", errorCode.ordinal());
        messageBuilder.add("name", "error");
        messageBuilder.add("data", dataBuilder);

        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = Json.createWriter(stringWriter);
        jsonWriter.writeObject(messageBuilder.build());
        densiCheckBridgeSocket.sendJSONMessage(stringWriter.toString());
    }

    @Lazy
    @Autowired
    public void setDensiCheckBridgeSocket(final DensiCheckBridgeSocket densiCheckBridgeSocket) {
        this.densiCheckBridgeSocket = densiCheckBridgeSocket;
    }
}
