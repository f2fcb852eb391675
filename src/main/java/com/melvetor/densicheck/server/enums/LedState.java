/*
 * Lists LED colours; packets carry the ordinal, so constant order matters.
 */
package com.melvetor.densicheck.server.enums;

public enum LedState {
	OFF,
	RED,
	YELLOW,
	GREEN,
	CYAN,
	BLUE,
	VIOLET,
	WHITE
}
