/*
 * Callback that is handed a McFarlandData value through its single inform method.
 */
package com.melvetor.densicheck.server.interfaces;

import com.melvetor.densicheck.server.McFarlandData;

public interface ReceiverMcFarlandProcessorListener {

	void inform(McFarlandData mcFarlandData);

}
