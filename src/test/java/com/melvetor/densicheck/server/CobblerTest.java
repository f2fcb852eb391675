package com.melvetor.densicheck.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The byte order rule of the decoders: most significant byte first, every byte unsigned.
 */
public class CobblerTest {

	private final Cobbler cobbler = new Cobbler();

	@Test
	public void bytesJoinMostSignificantFirstWithoutSign() {
		assertEquals(0x80ff, cobbler.cobbleInteger((byte) 0x80, (byte) 0xff));
		assertEquals(0xfffefdfcL, cobbler.cobbleLong((byte) 0xff, (byte) 0xfe, (byte) 0xfd, (byte) 0xfc));
		assertEquals(655.35, cobbler.cobbleDouble((byte) 0xff, (byte) 0xff), 0);
	}
}
