/*
 * Contract for connecting to an array by communication info, UID and IP, and for disconnecting.
 */
package com.zennoro.inform.comm.tcl.event.tpdtcl;

import com.zennoro.inform.data.comm.TPDCommInfo;

public interface SPEventServiceIfc {

	void connect(TPDCommInfo info, String arrayUID, String arrayIP);
	void disconnect(TPDCommInfo info);
}
