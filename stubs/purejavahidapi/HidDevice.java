// Stand-in for the HID library's device and for the device itself, written for the bridge server:
// this machine has no HID device. A device is a folder; output reports are appended to its file
// "output", and each line of its file "input" is an input report. A line is the report id, then
// the data bytes, as two-digit hex separated by spaces.
package purejavahidapi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * An opened device folder. Its own thread polls the file "input" for new lines until the device
 * is closed or its folder disappears.
 */
public class HidDevice {

	private static final long POLL_MS = 50;

	private final HidDeviceInfo info;
	private final Path folder;
	private volatile InputReportListener inputReportListener;
	private volatile DeviceRemovalListener deviceRemovalListener;
	private volatile boolean open = true;

	HidDevice(HidDeviceInfo info) {
		this.info = info;
		this.folder = Paths.get(info.getPath());
		Thread reader = new Thread(this::poll, "HidDevice-" + folder.getFileName());
		reader.setDaemon(true);
		reader.start();
	}

	public HidDeviceInfo getHidDeviceInfo() {
		return info;
	}

	public void setInputReportListener(InputReportListener listener) {
		inputReportListener = listener;
	}

	public void setDeviceRemovalListener(DeviceRemovalListener listener) {
		deviceRemovalListener = listener;
	}

	/**
	 * Appends one line to the file "output".
	 *
	 * @return length, or -1 when the folder is gone.
	 */
	public int setOutputReport(byte reportId, byte[] data, int length) {
		StringBuilder line = new StringBuilder(String.format("%02x", reportId));
		for (int i = 0; i < length; i++) {
			line.append(String.format(" %02x", data[i]));
		}
		try {
			Files.write(folder.resolve("output"), (line + "\n").getBytes(StandardCharsets.US_ASCII),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return length;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Ends the polling.
	 */
	public void close() {
		open = false;
	}

	private void report(InputReportListener listener, String line) {
		if (line.isEmpty()) {
			return;
		}
		String[] hex = line.split("\\s+");
		byte[] data = new byte[hex.length - 1];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex[i + 1], 16);
		}
		listener.onInputReport(this, (byte) Integer.parseInt(hex[0], 16), data, data.length);
	}

	private void poll() {
		int linesRead = 0;
		while (open) {
			if (!Files.isDirectory(folder)) {
				DeviceRemovalListener listener = deviceRemovalListener;
				if (null != listener) {
					listener.onDeviceRemoval(this);
				}
				return;
			}
			InputReportListener listener = inputReportListener;
			Path input = folder.resolve("input");
			if (null != listener && Files.isRegularFile(input)) {
				try {
					// The piece after the last line end is not whole yet: it is read on a later poll.
					String[] lines = new String(Files.readAllBytes(input), StandardCharsets.US_ASCII).split("\n", -1);
					for (; linesRead < lines.length - 1 && open; linesRead++) {
						report(listener, lines[linesRead].trim());
					}
				} catch (IOException e) {
					// The folder went away while it was read: the next poll tells the removal.
				}
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
