package com.melvetor.densicheck.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 
 * Writes firmware file to storage
 *
 *
 */
public class FirmwareFileWriter {

	@Value("${firmwareStoragePath}")
	String firmwareStoragePath;
	private static final String MELVETOR_PROGRAMS = "MELVETOR_PROGRAMS";

	private EnvironmentVariableGetter environmentVariableGetter;

	/**
	 * Writes firmware image to storage
	 * 
	 * @param fileName name of firmware file
	 * @param data     file contents
	 * @return path on local storage of firmware image
	 * @throws IOException if file cannot be written
	 */
	public Path writeFirmwareFile(String fileName, byte[] data) throws IOException {
		String programsPath = environmentVariableGetter.get(MELVETOR_PROGRAMS);
		Path storageDirectory = Paths.get(programsPath, firmwareStoragePath).toAbsolutePath().normalize();
		Path firmwareFile = Paths.get(programsPath, firmwareStoragePath, fileName);
		Path normalizedFile = firmwareFile.toAbsolutePath().normalize();
		if (!normalizedFile.startsWith(storageDirectory) || normalizedFile.equals(storageDirectory)) {
			throw new IOException("Invalid firmware file name: " + fileName);
		}
		return Files.write(firmwareFile, data);
	}

	@Autowired
	public void setEnvironmentVariableGetter(EnvironmentVariableGetter environmentVariableGetter) {
		this.environmentVariableGetter = environmentVariableGetter;
	}
}
