package com.melvetor.densicheck.server;

/**
 * Contains methods to put together (cobble) messages from byte arrays received
 * from BLE Basesensor.
 *
 *
 */
public class Cobbler {

	/**
	 * Cobble two 8-bit quantities into double with 100X multiplier.
	 * 
	 * @param mostSignificant  - most significant 8-bits
	 * @param leastSignificant - least significant 8-bits
	 * @return double value
	 */
	protected double cobbleDouble(byte mostSignificant, byte leastSignificant) {
		return cobbleInteger(mostSignificant, leastSignificant) / 100.0;
	}

	/**
	 * Cobble two 8-bit quantities into integer.
	 * 
	 * @param mostSignificant  - most significant 8-bits
	 * @param leastSignificant - least significant 8-bits
	 * @return integer value
	 */
	protected int cobbleInteger(byte mostSignificant, byte leastSignificant) {
		return ((mostSignificant & 0x000000ff) << 8) | (leastSignificant & 0x000000ff);
	}

	/**
	 * Cobble four 8-bit quantities into long.
	 * 
	 * @param firstByte  - most significant byte
	 * @param secondByte - second most significant byte
	 * @param thirdByte  - third most significant byte
	 * @param fourthByte - least significant byte
	 * @return long value
	 */
	protected long cobbleLong(byte firstByte, byte secondByte, byte thirdByte, byte fourthByte) {
		return ((firstByte & 0x00000000000000ffL) << 24) | ((secondByte & 0x00000000000000ffL) << 16)
				| ((thirdByte & 0x00000000000000ffL) << 8) | (fourthByte & 0x00000000000000ffL);
	}
}
