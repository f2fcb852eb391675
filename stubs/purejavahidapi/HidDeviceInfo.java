// Stand-in for the HID library's device description, written for the bridge server; see HidDevice.
package purejavahidapi;

import java.io.File;

/**
 * Describes a device folder: its name starts with the vendor id and the product id in hex, joined
 * by '-', and its absolute path is the device path.
 */
public class HidDeviceInfo {

	private final short vendorId;
	private final short productId;
	private final String path;

	HidDeviceInfo(File folder) {
		String[] ids = folder.getName().split("-");
		vendorId = (short) Integer.parseInt(ids[0], 16);
		productId = (short) Integer.parseInt(ids[1], 16);
		path = folder.getAbsolutePath();
	}

	public short getVendorId() {
		return vendorId;
	}

	public short getProductId() {
		return productId;
	}

	public String getPath() {
		return path;
	}
}
