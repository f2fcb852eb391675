package com.melvetor.densicheck.server;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for returning the version the app.
 */
@RestController
public class VersionController {

    @Value("${version}")
    String version;

    /**
     * Get the current version.
     *
     * @return current version.
     */
    @CrossOrigin
    @GetMapping("/version")
    public VersionInfo getVersion() {
        return new VersionInfo(version);
    }
}
