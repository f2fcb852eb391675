/*
 * Turns a "setRange" workstation event into a seven-byte USB packet that sets the McFarland range
 * category, then sends it to the device at the payload's path. Other event names are ignored. A
 * missing payload, an empty path, an unknown category or a failed send is logged as severe and
 * reported through the error processor. The sender, packet factory and error processor are
 * injected by setters, and all three must be set before process is called.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.enums.ErrorCode;
import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.UsbSender;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;

public class WorkStationSetRangeMessageProcessor implements WorkStationMessageProcessor {

	private static final String RANGE_CATEGORY = "rangeCategory";
	private static final String SET_RANGE = "setRange";
	private static final byte RANGE_MESSAGE_LENGTH_MOST_SIGNIFICANT = 0;
	private static final byte RANGE_MESSAGE_LENGTH_LEAST_SIGNIFICANT = 4;
	private static final byte SEQUENCE_MOST_SIGNIFICANT = 0;
	private static final byte SEQUENCE_LEAST_SIGNIFICANT = 1;
	private static final byte PADDING = 0;
	private UsbSender usbSender;
	private UsbPacketFactory usbPacketFactory;
	private WorkStationErrorProcessor errorProcessor;

	@Loggable
    Logger logger;

	@Override
	public void process(String name, JsonObject data) {
		if (!SET_RANGE.equals(name))
		{
			return;
		}

		if (null == data)
		{
			processError("Attempt to send message with no data");
			return;
		}

		String path = getPath(data);

		// getPath turns a missing "path" key into the empty string, so this one check covers both
		// an absent path and an empty one.
		if ("".equals(path))
		{
			processError("Attempt to send message with no path");
			return;
		}

		String rangeCategoryString = data.getString(RANGE_CATEGORY, null);
		McFarlandData.RangeCategory rangeCategory = null;

		try
		{
			// Must match a RangeCategory constant name exactly, including case. Any other value, a
			// missing one or one that is not a string (null here) is reported, not sent.
			rangeCategory = McFarlandData.RangeCategory.valueOf(rangeCategoryString);
		}
		catch(IllegalArgumentException | NullPointerException e)
		{
			processError("Attempt to set invalid range: " + rangeCategoryString);
			return;
		}

		UsbPacket usbPacket = usbPacketFactory.createPacket(buildPayload(rangeCategory), path);
		try
		{
			usbSender.send(usbPacket);
		} catch (UnableToSendUsbException e)
		{
			processError("Unable to send set range");
		}
	}

	/**
	 * Every failure, whatever its cause, is reported with the same CANNOT_SEND_SET_RANGE code, and
	 * the text reaches only the log.
	 */
	private void processError(String error)
	{
		logger.logp(Level.SEVERE, WorkStationSetRangeMessageProcessor.class.getName(), "process", error);
		errorProcessor.process(ErrorCode.CANNOT_SEND_SET_RANGE);
	}

	@Autowired
	public void setUsbSender(UsbSender usbSender) {
		this.usbSender = usbSender;
	}

	@Autowired
	public void setUsbPacketFactory(UsbPacketFactory usbPacketFactory) {
		this.usbPacketFactory = usbPacketFactory;
	}

	@Autowired
	public void setErrorProcessor(WorkStationErrorProcessor errorProcessor) {
		this.errorProcessor = errorProcessor;
	}


	private byte[] buildPayload(McFarlandData.RangeCategory rangeCategory)
	{
		// The byte sent is the constant's position in the enum, so reordering or inserting
		// RangeCategory constants changes what the device receives; for example, the third
		// constant is sent as 2.
		byte rangeCategoryValue = (byte) rangeCategory.ordinal();
		// The bytes go in this order: length high, padding, length low, message type, sequence
		// high, sequence low, range value; for the third category that gives {0, 0, 4, type, 0, 1,
		// 2}.
		return new byte[]{RANGE_MESSAGE_LENGTH_MOST_SIGNIFICANT, PADDING, RANGE_MESSAGE_LENGTH_LEAST_SIGNIFICANT, (byte) UsbPacket.MessageType.SET_MCFARLAND_RANGE.ordinal(), SEQUENCE_MOST_SIGNIFICANT, SEQUENCE_LEAST_SIGNIFICANT, rangeCategoryValue};
	}

	private String getPath(JsonObject jsonData)
	{
		String path = "";
		try
		{
			path  = jsonData.getString("path");
		}
		catch(NullPointerException e)
		{
			// Do nothing; empty string for path.
		}
		return path;
	}

}
