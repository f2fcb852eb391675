/*
 * Entry point for raw incoming bytes: it drops null arrays and arrays shorter than 6 bytes, asks
 * the factory to turn the rest into a UsbPacket, and offers that packet to every registered
 * message processor. Each processor checks the message type itself.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.ReceiverMessageProcessor;
import com.melvetor.densicheck.server.interfaces.ReceiverProcessor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ReceiverProcessorImpl implements ReceiverProcessor{

	private static final int MINIMUM_MESSAGE_SIZE = 6;
	private UsbPacketFactory usbPacketFactory;
	/**
	 * Processors are called in registration order; the list has no duplicate check, so adding one
	 * processor twice makes it run twice.
	 */
	private List<ReceiverMessageProcessor> processors = new ArrayList<>();
	
	@Override
	public void process(byte[] incomingBytes, String path) {
		if (null == incomingBytes) return;
		if(incomingBytes.length < MINIMUM_MESSAGE_SIZE) return;
		
		UsbPacket usbPacket = usbPacketFactory.createPacket(incomingBytes, path);
		// A null from the factory means the bytes were not turned into a packet, so nothing is
		// dispatched.
		if(null != usbPacket){
			sendToProcessors(usbPacket);
		}
	}
	
	private void sendToProcessors(UsbPacket usbPacket){
		for(ReceiverMessageProcessor processor : processors)
			processor.process(usbPacket);
	}
	
	@Autowired
	public void setUsbPacketFactory(UsbPacketFactory usbPacketFactory) {
		this.usbPacketFactory = usbPacketFactory;
	}

	@Override
	public void addProcessor(ReceiverMessageProcessor processor) {
		processors.add(processor);
	}

}
