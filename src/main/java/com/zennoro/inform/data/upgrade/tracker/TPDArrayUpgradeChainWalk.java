/*
 * Follows the chain file written for one array upgrade run and executes each element it lists. The
 * constructor captures the connector, the run timestamp, the address and array UID from the
 * connector's connection, and the upgrade info. exec rereads the chain every five seconds and
 * sends each new non-internal element to a wrap and tracker chosen by its file type. It keeps
 * looping until the chain's exit flag is set, then returns the last element's RC. The two check
 * trackers share the info's check state header, so results recorded by a pre-check and a
 * post-check land in the same object.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDConnectionShutdownException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChain;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChainElement;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeUtilsIO;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapAdmithw;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapAdvancedUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapOfflineUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPatchUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPostCheck;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPreCheck;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapRevertMUUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapRevertPatchUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapSimpleUpgrade;

public class TPDArrayUpgradeChainWalk implements Runnable {
	
	static private Logger logger = Logger.getLogger(TPDArrayUpgradeChainWalk.class);

	private TPDCliConnectorUpgrades connUpgrades = null;
	/**
	 * Run timestamp; together with ipaddress it names the chain file, and it is also passed to
	 * getCheckpointStart.
	 */
	private Long ts = 0L;
	/**
	 * Read once at construction so the reconnect in exec still has the UID after the connection
	 * has been shut down.
	 */
	private final String arrayUID;
	private String ipaddress = null;
	private TPDArrayUpgradeInfo info = null;
	
	public TPDArrayUpgradeChainWalk(TPDCliConnectorUpgrades obj, Long ts, TPDArrayUpgradeInfo info) {
		this.connUpgrades = obj;
		this.ts = ts;
		this.ipaddress = obj.getConnUpgrades().getIpAddress();
		this.info = info;
		this.arrayUID = obj.getConnUpgrades().arrayUID();
	}
	
	/**
	 * Any exception from exec is only logged, and the RC exec returns is dropped, so a caller that
	 * needs the result has to call exec directly.
	 */
	public void run() {
		try {
			exec();
		} catch (Exception e) {
			logger.error("run: ExceptionStack", e);
		}
	}
	
	/**
	 * Returns only when a verified chain read has its exit flag set. A null read or a nonzero
	 * verify RC skips that pass and retries after the sleep. Exceptions from reconnect or from a
	 * tracker propagate out.
	 */
	public TPDArrayUpgradeChainElement.RCType exec() throws Exception {
		int sleepSec = 5;
		
		// Will wait for the chain File Checkpoint to be written
		TPDArrayUpgradeUtilsIO.getCheckpointStart(this.ts, this.ipaddress, 10, 2);
		
		TPDArrayUpgradeChain chain = TPDArrayUpgradeChain.readFromDisk(TPDArrayUpgradeUtils.genFilenameChain(this.ipaddress, this.ts));

		int loopCount = 0;
		int errCountChainNull = 0;
		int errCountVerifyChainFile = 0;
		// High-water mark of element timestamps already dispatched. For example, after elements
		// 100 and 200 have run, a reread that still lists them skips both and runs only 300. Any
		// element added later with a timestamp at or below the mark is never run.
		Long lastTimestampProcessed = 0L;
		
		logger.info("---> CHAIN: TPDArrayUpgradeChain. ipaddress: " + this.ipaddress + " ts: " + this.ts);
		
		for (;;) {
			
			// No sleep on the first pass, so the chain is handled at once; later passes wait 5 ×
			// 1000 = 5000 ms.
			if (loopCount > 0) {
				Thread.sleep(sleepSec * 1000);
			}
			loopCount++;
			
			// Reread the chain file
			chain = TPDArrayUpgradeChain.readFromDisk(TPDArrayUpgradeUtils.genFilenameChain(this.ipaddress, this.ts));
			
			if (chain == null) {
				logger.warn("TPDArrayUpgradeChain.readFromDisk null. ipaddress: " + this.ipaddress + " ts: " + this.ts + " loopCount: " + loopCount);
				errCountChainNull++;
				continue;
			} else
				if (chain.getVerifyRC() != 0) {
					logger.warn("TPDArrayUpgradeChain.readFromDisk chain.getVerifyRC");
					errCountVerifyChainFile++;
					continue;
				}
			
			for (int i = 0; i < chain.getChainElement().size(); i++) {
				TPDArrayUpgradeChainElement element = chain.getChainElement().get(i);
				
				// Internal elements are skipped without moving the mark.
				if (element.getType() == TPDArrayUpgradeChainElement.ElementType.INTERNAL) {
					logger.info("** skipping Internal element : " + element.getTimestamp());
					continue;
				}
				if (lastTimestampProcessed >= element.getTimestamp()) {
					logger.info("** skipping stale element : " + element.getTimestamp());
					continue;
				}
				logger.info("ChainElementID: " + element.toString());
				
				TPDArrayUpgradeChainExecutionTrackerCommon tracker;
				TPDArrayUpgradeWrap wrap;
				
				// The mark moves before dispatch, so an element that hits the default branch is
				// also not retried on later passes.
				lastTimestampProcessed = element.getTimestamp();
				
				// Calling arrayUID is a liveness probe. Only TPDConnectionShutdownException
				// triggers a reconnect, which happens before the wrap is built on the connector.
				// Any other exception leaves exec.
				try {
					this.connUpgrades.getConnUpgrades().arrayUID();
				} catch (TPDConnectionShutdownException e) {
					logger.debug("Connection closed, reconnect");
					logger.error("exec.. connUpgrades.reconnect: ExceptionStack", e);
					this.connUpgrades.reconnect(this.arrayUID);
				}
				switch (element.getFileType()) {
				case PRE_CHECK:
					
					// Only the pre-check wrap receives the upgrade type and target version from
					// info.
					wrap = new TPDArrayUpgradeWrapPreCheck(this.connUpgrades, this.info.getUpgradeType(), this.info.getTargetVersionStr());					
					tracker = getTrackerChecks(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler(),  this.info.getChkHdr());
					tracker.execute();				
					break;
					
				case POST_CHECK:
					wrap = new TPDArrayUpgradeWrapPostCheck(this.connUpgrades);
					tracker = getTrackerChecks(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler(), this.info.getChkHdr());
					tracker.execute();
					break;
					
				case UPGRADE_OFFLINE:
					wrap = new TPDArrayUpgradeWrapOfflineUpgrade(this.connUpgrades);
					// All upgrade and revert types share one tracker kind and differ only in the
					// wrap they get.
					tracker = getTrackerUpgrade(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler());
					tracker.execute();
					break;
					
				case UPGRADE_SIMPLE:
					wrap = new TPDArrayUpgradeWrapSimpleUpgrade(this.connUpgrades);
					tracker = getTrackerUpgrade(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler());
					tracker.execute();
					break;
					
				case UPGRADE_ADVANCED:
					wrap = new TPDArrayUpgradeWrapAdvancedUpgrade(this.connUpgrades);
					tracker = getTrackerUpgrade(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler());
					tracker.execute();
					break;
					
				case UPGRADE_PATCH:
					wrap = new TPDArrayUpgradeWrapPatchUpgrade(this.connUpgrades);
					tracker = getTrackerUpgrade(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler());
					tracker.execute();
					break;
										
				case UPGRADE_REVERT_MU:
					wrap = new TPDArrayUpgradeWrapRevertMUUpgrade(this.connUpgrades);
					tracker = getTrackerUpgrade(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler());
					tracker.execute();
					break;
					
				case UPGRADE_REVERT_PATCH:
					wrap = new TPDArrayUpgradeWrapRevertPatchUpgrade(this.connUpgrades);
					tracker = getTrackerUpgrade(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler());
					tracker.execute();
					break;
					
				case ADMITHW:
					wrap = new TPDArrayUpgradeWrapAdmithw(this.connUpgrades);
					tracker = getTrackerAdmithw(this.ipaddress, wrap, element.getTimestamp(), this.info.getMessageHandler());
					tracker.execute();
					break;
										
				default:
					logger.error("!!!! **** !!!! Unsupported File Type = " + element.getFileType().toString());
					break;
				}
			}
			
			// Checked only after every element of the current read has been handled, so elements
			// listed alongside the exit flag still run before returning.
			if (chain.isExitFlag()) {
				// Got all the files
				logger.info("Done Processing Chain");
				return chain.getLastElementRC();
			}
		}
	}
	
	/**
	 * The tracker takes the header from info rather than from checkState; exec passes that same
	 * header, so both are the same object there. These factories are protected, so a subclass can
	 * override them to supply other trackers.
	 */
	protected TPDArrayUpgradeChainExecutionTrackerCommon getTrackerChecks(String ipaddress, TPDArrayUpgradeWrap wrap, Long ts, 
			TPDArrayUpgradeMessageHandler msgHandler, TPDArrayUpgradeCheckStateHdr checkState) {
		
		TPDArrayUpgradeChainExecutionTrackerCommon tracker = new TPDArrayUpgradeChainExecutionTrackerChecks(ipaddress, wrap, ts, msgHandler, this.info.getChkHdr());
		return tracker;
	}
	
	protected TPDArrayUpgradeChainExecutionTrackerCommon getTrackerUpgrade(String ipaddress, TPDArrayUpgradeWrap wrap, Long ts, TPDArrayUpgradeMessageHandler msgHandler) {
		TPDArrayUpgradeChainExecutionTrackerCommon tracker = new TPDArrayUpgradeChainExecutionTrackerUpgrade(ipaddress, wrap, ts, msgHandler);
		return tracker;
	}

	protected TPDArrayUpgradeChainExecutionTrackerCommon getTrackerAdmithw(String ipaddress, TPDArrayUpgradeWrap wrap, Long ts, TPDArrayUpgradeMessageHandler msgHandler) {
		TPDArrayUpgradeChainExecutionTrackerCommon tracker = new TPDArrayUpgradeChainExecutionTrackerAdmithw(ipaddress, wrap, ts, msgHandler);
		return tracker;
	}
}
