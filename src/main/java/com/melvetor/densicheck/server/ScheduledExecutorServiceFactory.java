package com.melvetor.densicheck.server;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Each call creates a new scheduled executor with one core thread.
 */
public class ScheduledExecutorServiceFactory {

	public ScheduledExecutorService getScheduledExecutorService(){
		return Executors.newScheduledThreadPool(1);
	}
}
