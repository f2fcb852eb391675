/*
 * Enumerates four send failures: set range, heartbeat, prepare for update and base configuration.
 */
package com.melvetor.densicheck.server.enums;

public enum ErrorCode {
	CANNOT_SEND_SET_RANGE,
	CANNOT_SEND_HEARTBEAT,
	CANNOT_SEND_PREPARE_FOR_UPDATE,
	CANNOT_SEND_BASE_CONFIGURATION
}
