package com.melvetor.densicheck.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps executor service so that it is testable
 *
 *
 */
public class ExecutorFactory {

	/**
	 * Create a single thread executor service
	 * 
	 * @return ExecutorService
	 */
	public ExecutorService getSingleThreadExecutor() {
		return Executors.newSingleThreadExecutor();
	}

}
