/*
 * Implements DeviceManager by passing startPolling and stopPolling on to a FakeUsbReceiverImpl,
 * which it takes from the injected InputReportListener bean.
 */
package com.melvetor.densicheck.server.fake;

import com.melvetor.densicheck.server.interfaces.DeviceManager;

import org.springframework.beans.factory.annotation.Autowired;

import purejavahidapi.InputReportListener;

public class FakeDeviceManager implements DeviceManager {

	private FakeUsbReceiverImpl fakeUsbReceiverImpl;

	@Override
	public void startPolling() {

		fakeUsbReceiverImpl.start();
	}

	@Override
	public void stopPolling() {

		fakeUsbReceiverImpl.stop();

	}
	
	@Autowired
	public void setInputReportListener(final InputReportListener inputReportListener)
	{
		// Any other listener type is ignored, leaving the receiver field unset.
		if(!(inputReportListener instanceof FakeUsbReceiverImpl)){
			return;
		}
		
		fakeUsbReceiverImpl = (FakeUsbReceiverImpl)inputReportListener;
	}

}
