package com.melvetor.densicheck.server;

public class EnvironmentVariableGetter {

	/**
	 * Gets environment variable.
	 * 
	 * @param variableName - name of environment variable
	 * @return value of the environment variable
	 */
	public String get(String variableName) {
		return System.getenv(variableName);
	}

}
