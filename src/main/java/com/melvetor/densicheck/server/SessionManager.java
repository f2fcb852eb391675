package com.melvetor.densicheck.server;

import javax.websocket.Session;

/**
 * Holds the WebSocket session of the client now connected to an endpoint.
 */
public class SessionManager {

	private volatile Session session;

	/**
	 * @return the current session, or null when no client is connected.
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * @param session the new current session, or null when the client went away.
	 */
	public void setSession(Session session) {
		this.session = session;
	}
}
