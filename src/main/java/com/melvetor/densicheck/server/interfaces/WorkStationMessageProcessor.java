/*
 * Handles a JSON message chosen by its header string, such as statusControl.
 */
package com.melvetor.densicheck.server.interfaces;

import javax.json.JsonObject;

public interface WorkStationMessageProcessor {
    void process(String header, JsonObject data);
}
