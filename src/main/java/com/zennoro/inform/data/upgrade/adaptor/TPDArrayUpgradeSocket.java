/*
 * Sends Tcl commands to an array and exposes its address, credentials and comm info. close is
 * redeclared without a throws clause, so try-with-resources needs no catch for it.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.data.comm.TPDCommInfo;

public interface TPDArrayUpgradeSocket extends AutoCloseable {

	TPDCliResponse sendCommandQuiet(String command);

	String getIpAddress();

	void closeSocket();

	void setParser(TPDTclParser parser);

	String getUsername();

	String getPassword();

	TPDCommInfo getCommInfo();

	@Override
	void close();

}
