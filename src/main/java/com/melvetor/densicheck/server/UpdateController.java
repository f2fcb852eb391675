/*
 * Accepts a multipart upload at POST /update, hands the file's original name and its bytes to the
 * injected FirmwareUpdater, and returns the updater's integer result as the plain response text.
 */
package com.melvetor.densicheck.server;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@RestController
public class UpdateController {

    /**
     * Set through setFirmwareUpdater by Spring setter injection.
     */
    private FirmwareUpdater firmwareUpdater;

    @CrossOrigin
    @PostMapping("/update")
    public String handleFileUpload(@RequestParam("file") MultipartFile file, RedirectAttributes redirectAttributes) {
        try {
            // Reading the upload with getBytes can throw IOException; that case is answered with
            // the text "-1".
            int result = firmwareUpdater.update(file.getOriginalFilename(), file.getBytes());
            return Integer.toString(result);
        } catch (IOException e) {
            return "-1";
        }
    }

    @Autowired
    public void setFirmwareUpdater(FirmwareUpdater firmwareUpdater) {
        this.firmwareUpdater = firmwareUpdater;
    }
}
