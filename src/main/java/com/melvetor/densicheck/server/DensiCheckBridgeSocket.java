/*
 * WebSocket endpoint at /densicheck that tracks a single client session, stored in the shared
 * SessionManager. onOpen closes any other open session and registers the new one. onClose clears
 * the stored session only when that session is the one closing, so a late close of a replaced
 * session does not drop the current client. Incoming text is passed straight to the
 * WorkStationProcessor. sendJSONMessage pushes text asynchronously to whichever session is
 * currently stored and discards it when there is none. onOpen and onClose are synchronized
 * methods; sending and receiving are not.
 */
package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.config.CustomConfigurator;
import com.melvetor.densicheck.server.interfaces.Loggable;
import com.melvetor.densicheck.server.interfaces.WorkStationProcessor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@ServerEndpoint(value = "/densicheck", configurator = CustomConfigurator.class)
public class DensiCheckBridgeSocket {
	private SessionManager sessionManager;
	private WorkStationProcessor workStationProcessor;
	@Loggable
	private Logger logger;

	/**
	 * Sends json message to client.
	 *
	 * @param jsonString - jsonMessage to send to application client.
	 */
	public void sendJSONMessage(String jsonString) {
		// Only null is filtered here; an empty string goes on to be sent.
		if (null == jsonString) {
			logger.finer(() -> String.format("[Session %s] - detected attempt to sent empty message - discarded",
					getSessionId()));
			return;
		}
		Session session = sessionManager.getSession();
		// With no stored session or no async remote there is no client to reach, so the message is
		// logged and dropped rather than queued for later.
		if (null == session || null == session.getAsyncRemote()) {
			logger.fine(() -> String.format(
					"[Session %s] - detected attempt to send message but no clients are connected - discarded [%s]",
					getSessionId(session), jsonString));
			return;
		}

		logger.fine(() -> String.format("[Session %s] - sending message [%s]", getSessionId(), jsonString));
		// The returned Future is ignored, so this method returns without waiting and never learns
		// whether delivery succeeded.
		session.getAsyncRemote().sendText(jsonString);
	}

	@Autowired
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	@Autowired
	@Qualifier("workStationProcessor")
	public void setWorkStationProcessor(WorkStationProcessor workStationProcessor) {
		this.workStationProcessor = workStationProcessor;
	}

	/**
	 * Registers newly established connection. Terminates any existing connection to
	 * client application.
	 *
	 * @param newSession The newly established communication session.
	 * @throws IOException - an I/O related exception while terminating an existing
	 *                     session.
	 */
	@OnOpen
	public synchronized void onOpen(Session newSession) throws IOException {
		logger.fine(() -> String.format("Established connection [%s]", newSession));
		// The finally block registers the new session even if closing the old one throws. The
		// IOException still propagates, but the new client is recorded and given its timeout.
		try {
			Session currentSession = sessionManager.getSession();
			// clean up old session
			if (null != currentSession && currentSession.isOpen() && !currentSession.equals(newSession)) {
				currentSession.close();
			}
		} finally {
			sessionManager.setSession(newSession);
			// set maximum idle timeout
			newSession.setMaxIdleTimeout(Long.MAX_VALUE);
		}
	}

	/**
	 * callback for closing session.
	 *
	 * @param session closing session
	 */
	@OnClose
	public synchronized void onClose(Session session) {
		logger.fine(() -> String.format("[Session %s] - closing websocket connection...", getSessionId(session)));
		// Skips closes of sessions that are no longer the stored one, such as an old session
		// closed by onOpen after a newer one replaced it.
		if (!(session != null && session.equals(sessionManager.getSession()))) {
			return;
		}
		sessionManager.setSession(null);
	}

	@OnMessage
	public void onMessage(String message) {
		logger.fine(() -> String.format("[Session %s] - received message [%s]", getSessionId(), message));
		// The text is handed on unparsed. The session id in the log above comes from the stored
		// session, which may not be the one that sent this message.
		workStationProcessor.process(message);
	}

	@OnError
	public void onError(Session session, Throwable thr) throws IOException {
		// Every error is logged, but only socket timeouts also close the session.
		logger.log(Level.WARNING, thr,
				() -> String.format("[Session %s] - websocket communication error occurred", getSessionId(session)));
		// terminate session if socket time out occurred
		if (null != session && SocketTimeoutException.class.isAssignableFrom(thr.getClass())) {
			logger.warning(() -> String.format("	Terminating session: %s", session));
			session.close();
		}
	}

	private String getSessionId() {
		return getSessionId(sessionManager.getSession());
	}

	/**
	 * Returns "N/A" for a null session so that log formatting works when no client is connected.
	 */
	private String getSessionId(Session session) {
		if (session != null) {
			return session.getId();
		}

		return "N/A";
	}
}
