// Stand-in for the HID library's listener type, written for the bridge server; see HidDevice.
package purejavahidapi;

/**
 * Learns that a device went away.
 */
public interface DeviceRemovalListener {

	/**
	 * @param source the device that went away
	 */
	void onDeviceRemoval(HidDevice source);
}
