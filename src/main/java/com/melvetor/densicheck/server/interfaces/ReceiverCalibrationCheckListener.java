/*
 * Callback that is handed a CalibrationCheckData value through inform.
 */
package com.melvetor.densicheck.server.interfaces;

import com.melvetor.densicheck.server.CalibrationCheckData;

public interface ReceiverCalibrationCheckListener {
    void inform(CalibrationCheckData calibrationCheckData);
}
