/*
 * Parses each incoming JSON text into an event name and payload, then hands both to every
 * registered message processor in the order they were added. Blank input and input that fails to
 * parse are logged as warnings and dropped, and no processor is called for them. The processor
 * list is filled through addMessageProcessor and read on each call to process, so a processor
 * added later sees only later messages.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;
import com.melvetor.densicheck.server.interfaces.WorkStationProcessor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.stream.JsonParsingException;

public class WorkStationProcessorImpl implements WorkStationProcessor {

	@Loggable
    Logger logger;

	private List<WorkStationMessageProcessor> processors = new ArrayList<WorkStationMessageProcessor>();

	@Override
	public void process(String jsonString)
	{
		if (null == jsonString || "".equals(jsonString.trim()))
		{
			logger.logp(Level.WARNING, WorkStationProcessorImpl.class.getName(), "process", "Attempt to call process with no message");
			return;
		}
		try
		{
			JsonObject jsonData = extractJsonData(jsonString);
			String eventName = jsonData.getString("name");
			// getJsonObject yields null when there is no "data" key, so message processors can
			// receive a null payload and must check for it.
			JsonObject payload = jsonData.getJsonObject("data");
			broadcast(eventName, payload);
		}
		catch(JsonParsingException e)
		{
			logger.logp(Level.WARNING, WorkStationProcessorImpl.class.getName(), "process", "Attempt to call process with bad message: " + jsonString);
		}
	}

	private void broadcast(String eventName, JsonObject payload)
	{
		// Every processor is offered every event, and each one decides from the name whether to
		// act.
		for(WorkStationMessageProcessor messageProcessor : processors)
		{
			messageProcessor.process(eventName, payload);
		}
	}

	private JsonObject extractJsonData(String json) throws JsonParsingException
	{
		StringReader data = new StringReader(json);
		JsonReader reader = Json.createReader(data);
		return reader.readObject();
	}

	@Override
	public void addMessageProcessor(WorkStationMessageProcessor processor) {
		this.processors.add(processor);
	}

}
