/*
 * Exposes a /mockery WebSocket endpoint. Opening a connection stores it as the SessionManager's
 * session, and each text message goes unparsed to the "mockeryProcessor" bean.
 */
package com.melvetor.densicheck.server.fake;

import com.melvetor.densicheck.server.SessionManager;
import com.melvetor.densicheck.server.config.CustomConfigurator;
import com.melvetor.densicheck.server.interfaces.WorkStationProcessor;

import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@ServerEndpoint(value = "/mockery", configurator = CustomConfigurator.class)
public class MockerySocket {

	private SessionManager sessionManager;

	private WorkStationProcessor mockeryProcessor;

	@Autowired
	public void setSessionManager(final SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	@Autowired
	@Qualifier("mockeryProcessor")
	public void setMockeryProcessor(final WorkStationProcessor mockeryProcessor) {
		this.mockeryProcessor = mockeryProcessor;
	}

	/**
	 *
	 * @param session
	 *            the opened client session
	 */
	@OnOpen
	public void onOpen(final Session session) {
		// The newest opened session replaces whatever session was held before.
		sessionManager.setSession(session);
	}

	@OnClose
	public void onClose(final Session session) {
		// Only the current session is cleared; an older one closing leaves the newer one held.
		if (session.equals(sessionManager.getSession())) {
			sessionManager.setSession(null);
		}
	}

	@OnMessage
	public void onMessage(final String jsonString) {
		mockeryProcessor.process(jsonString);
	}
}
