/*
 * Connects to a server endpoint and puts every text message it receives into an unbounded queue,
 * so a test can send JSON and then block on next for each reply in turn. The closed latch lets a
 * test wait until the server ends the connection. Tests read messages and closed directly to check
 * that nothing else arrived.
 */
package com.melvetor.densicheck.server;

import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonObject;
import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.Session;

/**
 * A WebSocket client for the tests: it queues the messages it receives.
 */
@ClientEndpoint
public class QueueClient {

	final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
	final CountDownLatch closed = new CountDownLatch(1);
	private Session session;

	/**
	 * The session is stored only after connectToServer returns, so send and close work only on a
	 * client made by this method.
	 */
	static QueueClient connect(int port, String path) throws Exception {
		QueueClient client = new QueueClient();
		client.session = ContainerProvider.getWebSocketContainer().connectToServer(client,
				URI.create("ws://localhost:" + port + path));
		return client;
	}

	/** Writes single quotes as double ones, so JSON reads well in Java strings. */
	static String json(String text) {
		// Only single quotes are changed, so a test string cannot hold a literal apostrophe; for
		// example {'a':'b'} becomes {"a":"b"}.
		return text.replace('\'', '"');
	}

	@OnMessage
	public void onMessage(String message) {
		messages.add(message);
	}

	@OnClose
	public void onClose() {
		closed.countDown();
	}

	void send(String text) throws IOException {
		session.getBasicRemote().sendText(json(text));
	}

	JsonObject next() throws InterruptedException {
		// Waits up to five seconds and then fails the test through the assertion, so callers never
		// get null.
		String message = messages.poll(5, TimeUnit.SECONDS);
		assertNotNull("no message arrived", message);
		return Json.createReader(new StringReader(message)).readObject();
	}

	void close() throws IOException {
		session.close();
	}
}
