// Stand-in for the HID library's listener type, written for the bridge server; see HidDevice.
package purejavahidapi;

/**
 * Receives the input reports of a device.
 */
public interface InputReportListener {

	/**
	 * @param source the device that sent the report
	 * @param id     the report id
	 * @param data   the report's bytes after the id
	 * @param length the number of bytes in data
	 */
	void onInputReport(HidDevice source, byte id, byte[] data, int length);
}
