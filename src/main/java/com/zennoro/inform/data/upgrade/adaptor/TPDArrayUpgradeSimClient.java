/*
 * Consumes simulated upgrade files of one file type, running as a thread against a
 * TPDArrayUpgradeSimServer found by id. After each file it asks the server to release the next
 * task. Once no tasks of its type remain, it releases one more task, removes the server from the
 * registry if nothing was left, and exits.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeFile;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public class TPDArrayUpgradeSimClient implements Runnable {

	private static volatile long serverIdSeq = 0;
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeSimClient.class);
	private long serverId = 0;
	private TPDArrayUpgradeUtils.OpFileType opFileType = null;


	public TPDArrayUpgradeSimClient(long serverId2, TPDArrayUpgradeUtils.OpFileType opFileType) {
		this.serverId = serverId2;
		this.opFileType = opFileType;
	}

	@Override
	public void run() {
		TPDArrayUpgradeSimServer simServer = TPDArrayUpgradeSimServer.get(serverId);
		if (simServer == null) {
			logger.info("No server with serverId = "+ serverId);
			return;
		}

		BlockingQueue<TPDArrayUpgradeFile> queue = simServer.getQueue(opFileType);
		if (queue == null) {
			logger.error("Exiting; No File Type "+ opFileType.toString());
			return;
		}

		// An interrupt while waiting is only logged, and the loop waits again, so inside the loop
		// the thread ends only through the done branch.
		for (;;) {
			try {
				logger.info("BEFORE: "+ opFileType.toString());
				TPDArrayUpgradeFile upFile = queue.take();
				try {
					logger.info("Processed File: " + upFile.toStringDetail(simServer.getIpAddress(), 0));
				} catch (IOException e) {
					logger.error("run-1: ExceptionStack", e);
				}
				if (!simServer.amIDone(opFileType)) {
					simServer.queueNextTask();
				} else {
					// False means no tasks remain at all, so this client unregisters the server.
					if (!simServer.queueNextTask()) {
						logger.info("REMOVING SERVER: " + simServer.getId());
						TPDArrayUpgradeSimServer.remove(simServer);
					}
					logger.info("DONE: "+ opFileType.toString());
					return;
				}
			} catch (InterruptedException e) {
				logger.error("run-2: ExceptionStack", e);
			}
		}
	}
}
