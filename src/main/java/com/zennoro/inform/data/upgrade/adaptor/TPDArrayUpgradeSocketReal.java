/*
 * Implements the upgrade socket by handing each call to the TPDCliSocket given at construction,
 * and logs every command it sends.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.data.comm.TPDCommInfo;

public class TPDArrayUpgradeSocketReal implements TPDArrayUpgradeSocket {

	private static final Logger logger = Logger.getLogger(TPDArrayUpgradeSocketReal.class);
	private TPDCliSocket socket = null;


	public TPDArrayUpgradeSocketReal(TPDCliSocket s) {
		socket = s;
	}

	@Override
	public TPDCliResponse sendCommandQuiet(String command) {
		// With trace enabled, the command is still logged at info level, but with a stack trace
		// that shows the caller.
		if (logger.isTraceEnabled()) {
			logger.info("Send TCL command: "+command, new Exception("Trace"));
		}
		else {
			logger.info("Send TCL command: "+command);
		}
		// The command text replaces the builder's whole command, so the text goes out exactly as
		// given.
		return socket.sendCommandQuiet(TclCommandBuilder.newBuilder().overrideFullCommand(command).build());
	}

	@Override
	public String getIpAddress() {
		return socket.getIpAddress();
	}

	@Override
	public void closeSocket() {
		socket.closeSocket();
	}

	@Override
	public void setParser(TPDTclParser parser) {
		socket.setParser(parser);
	}

	@Override
	public TPDCommInfo getCommInfo() {
		return socket.getCommInfo();
	}

	@Override
	public String getUsername() {
		return socket.getUsername();
	}

	@Override
	public String getPassword() {
		return socket.getPassword();
	}

	/**
	 * close and closeSocket call two different methods on the wrapped socket.
	 */
	@Override
	public void close() {
		socket.close();
	}

}
