/*
 * Replaces the base connector's command core with playback of recorded files. It looks up the
 * simulated server registered for the info's server id and blocks until that server's queue for
 * the operation type yields a file. It then advances the server's task queue, dropping the server
 * from the registry when no task is left. Finally it reads the file from disk, parses it as a raw
 * Tcl list and stores the raw text and the built response on the header. Every failure sets a
 * status on the header and returns early, leaving any response unset.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.comm.tcl.util.TPDTclParserFactory;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr.Status;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeFile;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

public class TPDCliConnectorUpgradesHybrid extends TPDCliConnectorUpgrades {
	private Logger logger = Logger.getLogger(TPDCliConnectorUpgradesHybrid.class);

	public TPDCliConnectorUpgradesHybrid(TPDArrayUpgradeConnector conn) {
		super(conn);

	}

	@Override
	protected void runUpgradeTPDTclCmdCore(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeval,
			TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeSocket cliSocket, TPDArrayUpgradeInfo info) {

		// A null lookup means no server is registered for this id; it is reported as
		// INTERNAL_ERROR rather than thrown.
		TPDArrayUpgradeSimServer simServer =
			TPDArrayUpgradeSimServer.get( info.getServerId() );

		if (simServer == null) {
			logger.info("No server with serverId = " + info.getServerId());
			hdr.setStatus(Status.INTERNAL_ERROR);
			return;
		}
		TPDArrayUpgradeFile upFile = null;
		BlockingQueue<TPDArrayUpgradeFile> queue = simServer.getQueue(opFileType);
		if (queue == null) {
			logger.error("No File Type " + opFileType.toString());
			hdr.setStatus(Status.INTERNAL_ERROR);
			return;
		}
		try {
			logger.info("BEFORE: " + opFileType.toString());
			// take() blocks until a file of this type is queued; an interrupt while waiting ends
			// up in the catch below as EXCEPTION_ERROR.
			upFile = queue.take();
			try {
				// toStringDetail hashes and stats the file on disk, so an IOException here means
				// the recorded file cannot be read.
				logger.info("Processed File: " + upFile.toStringDetail(simServer.getIpAddress(), 0));
			} catch (IOException e) {
				hdr.setStatus(Status.EXCEPTION_ERROR);
				logger.error("runUpgradeTPDTclCmdCore-0: ExceptionStack", e);
				return;
			}
			if (simServer.amIDone(opFileType))
				logger.info("DONE: " + opFileType.toString());
			// Once removed, any later call with this server id takes the null branch above.
			if (simServer.queueNextTask() != true) {
				logger.info("REMOVING SERVER: " + simServer.getId());
				TPDArrayUpgradeSimServer.remove(simServer);
			}

		} catch (InterruptedException e) {
			logger.error("runUpgradeTPDTclCmdCore-1: ExceptionStack", e);
			hdr.setStatus(Status.EXCEPTION_ERROR);
			return;
		}

		TPDTclParser parser = null;
		ArrayList<Object> arrayList = null;
		String filename = TPDArrayUpgradeUtils.genFilepath(simServer.getIpAddress(), upFile.getFilename());

		try {
			// The file text must parse to a list whose element 0 is a numeric state string and
			// element 1 a nested list; a missing file, a parse error, a bad number, a wrong cast
			// or a short list all land in the catch as EXCEPTION_ERROR.
			String data = TPDArrayUpgradeUtils.readFromFile2(filename, false);
			parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.RAW);
			arrayList = parser.makeList(data);
			// Raw data is stored before the response is built so that the catch can log the parsed
			// buffer if building fails.
			hdr.setRawData(parser.getParserExt().getBuffer());
			TPDCliResponse resp = new TPDCliResponse(TclResponseState.getState(Integer.parseInt(
					(String) arrayList.get(0))), (ArrayList<Object>) arrayList.get(1));
			hdr.setRawData(parser.getParserExt().getBuffer());
			hdr.setResp(resp);
			if (logger.isDebugEnabled())
				logger.debug("rawData: " + hdr.getRawData());
		} catch (Exception e) {
			logger.error("runUpgradeTPDTclCmdCore-2: ExceptionStack", e);
			hdr.setStatus(Status.EXCEPTION_ERROR);
			logger.error("rawData: " + hdr.getRawData());
			return;
		}
	}
}
