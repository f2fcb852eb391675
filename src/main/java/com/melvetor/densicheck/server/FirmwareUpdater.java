/*
 * Installs a firmware image in three steps. It writes the image to storage through
 * FirmwareFileWriter, then runs the configured updater program with the written file's path as its
 * single argument, then waits for that program to exit. The updater's error and output streams are
 * both handed to StreamGobbler before waiting. An IOException or InterruptedException, including a
 * file name the writer rejects, turns into a return value of -1.
 */
package com.melvetor.densicheck.server;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Updates firmware of system.
 *
 *
 */
public class FirmwareUpdater {

	private static final String MELVETOR_PROGRAMS = "MELVETOR_PROGRAMS";

	@Value("${firmwareUpdaterPath}")
	String firmwareUpdaterPath;
	private FirmwareFileWriter firmwareFileWriter;
	private RuntimeFactory runtimeFactory;
	private EnvironmentVariableGetter environmentVariableGetter;
	private StreamGobbler streamGobbler;

	/**
	 * Updates system firmware.
	 * 
	 * @param fileName - name of file containing firmware image.
	 * @param data     - firmware image
	 * @return exit code of firmware update or -1 if an error occurred
	 */
	public int update(String fileName, byte[] data) {
		Path filePath = null;
		try {
			String programsPath = environmentVariableGetter.get(MELVETOR_PROGRAMS);
			filePath = firmwareFileWriter.writeFirmwareFile(fileName, data);
			// The program path is the MELVETOR_PROGRAMS value joined directly to
			// firmwareUpdaterPath with no separator added, so the configured path must include its
			// own leading separator.
			Process process = runtimeFactory.getRuntime().exec(new String[] { programsPath + this.firmwareUpdaterPath, filePath.toString() });
			streamGobbler.gobble(process.getErrorStream());
			streamGobbler.gobble(process.getInputStream());
			// Blocks until the updater exits, then returns the updater's own exit code.
			return process.waitFor();
		} catch (IOException | InterruptedException e) {
			// A rejected file name, a failed exec and an interrupted wait all end up here.
			return -1;
		}
	}

	@Autowired
	public void setFirmwareFileWriter(FirmwareFileWriter firmwareFileWriter) {
		this.firmwareFileWriter = firmwareFileWriter;
	}

	@Autowired
	public void setRuntimeFactory(RuntimeFactory runtimeFactory) {
		this.runtimeFactory = runtimeFactory;
	}

	@Autowired
	public void setEnvironmentVariableGetter(EnvironmentVariableGetter environmentVariableGetter) {
		this.environmentVariableGetter = environmentVariableGetter;
	}

	@Autowired
	public void setStreamGobbler(StreamGobbler streamGobbler) {
		this.streamGobbler = streamGobbler;
	}
}
