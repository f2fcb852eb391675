/*
 * Reads and discards an InputStream on a background executor until end of stream, so the caller
 * does not block on it. Each gobble call submits one task that reads byte by byte.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;

public class StreamGobbler {

	@Loggable Logger logger;
	private ExecutorFactory executorFactory;

	@SuppressWarnings("resource")
	public void gobble(final InputStream stream){

		// setExecutorFactory must have run before gobble, since the factory is used here without a
		// null check.
		ExecutorService singleThreadExecutor = executorFactory.getSingleThreadExecutor();
		singleThreadExecutor.execute(new Runnable(){
			@Override
			public void run() {

				// read() blocks until data arrives, so the task ends only at end of stream or on
				// an IOException; the stream is not closed here.
				try {
					// drain the stream until end of stream
					while(stream.read() != -1);

				} catch (IOException e) {
					// The warning is the only trace of a failed read; the rest of the stream stays
					// unread.
					logger.logp(Level.WARNING, StreamGobbler.class.getName(), "gobble", "IO Exception when reading stream");

				}
			}			
		});
	}
	@Autowired
	public void setExecutorFactory(ExecutorFactory executorFactory) {
		this.executorFactory = executorFactory;
	}

}
