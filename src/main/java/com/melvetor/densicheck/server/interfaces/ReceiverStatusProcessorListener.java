/*
 * Callback that is handed a StatusData value through inform.
 */
package com.melvetor.densicheck.server.interfaces;

import com.melvetor.densicheck.server.StatusData;

public interface ReceiverStatusProcessorListener {
    void inform(StatusData statusData);
}
