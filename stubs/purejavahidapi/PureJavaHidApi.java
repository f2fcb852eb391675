// Stand-in for the HID library's entry point, written for the bridge server; see HidDevice.
package purejavahidapi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the devices: each folder inside the folder named by the system property
 * {@code purejavahidapi.devices} is one. There are none when the property is unset or names no
 * folder.
 */
public class PureJavaHidApi {

	/**
	 * @return the devices now present.
	 */
	public static List<HidDeviceInfo> enumerateDevices() {
		List<HidDeviceInfo> devices = new ArrayList<>();
		File[] folders = new File(System.getProperty("purejavahidapi.devices", "")).listFiles(File::isDirectory);
		for (File folder : folders == null ? new File[0] : folders) {
			devices.add(new HidDeviceInfo(folder));
		}
		return devices;
	}

	/**
	 * @param info the device to open
	 * @return the opened device, reading its input on a thread of its own
	 * @throws IOException when its folder is gone
	 */
	public static HidDevice openDevice(HidDeviceInfo info) throws IOException {
		if (!new File(info.getPath()).isDirectory()) {
			throw new IOException("No device at " + info.getPath());
		}
		return new HidDevice(info);
	}
}
