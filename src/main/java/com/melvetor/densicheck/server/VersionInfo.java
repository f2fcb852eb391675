/*
 * Holds the version string given at construction and returns it unchanged.
 */
package com.melvetor.densicheck.server;

/**
 * For serializing the app version.
 */
public class VersionInfo {

    private String version;

    public VersionInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
