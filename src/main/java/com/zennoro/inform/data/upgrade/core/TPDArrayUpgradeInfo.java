package com.zennoro.inform.data.upgrade.core;

import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.upgrade.adaptor.StoreServUpgradeParms;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChain;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorIf;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeNodeStateTracking;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdCommon;
import com.zennoro.inform.data.upgrade.tracker.TPDArrayUpgradeCheckStateHdr;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This contains all the information that is required to license and upgrade a node. This is a container class used
 * primarily for commands that are designed to work on a single node at a time.
 * <p/>
 */
public class TPDArrayUpgradeInfo implements Cloneable {
	/**
	 * Starts as NA rather than null, so a freshly built info carries a defined operation type
	 * until update() or the setter replaces it.
	 */
	private TPDArrayUpgradeUtils.OpFileType opFileType  = TPDArrayUpgradeUtils.OpFileType.NA;
	
	private StoreServUpgradeParms storeServUpgradeParms;

	private TPDArrayUpgradeTimeFrame timeFrame;

	private int taskSteps;

	/**
	 * Defaults to true; only the setter changes it, and clone() copies the current value.
	 */
	private boolean disableVersionCheckAfterUpgrade = true;
	
	private TPDArrayUpgradeNodeStateTracking nodeTracking=null;

	
	public TPDArrayUpgradeNodeStateTracking getNodeTracking() {
		return nodeTracking;
	}

	public void setNodeTracking(TPDArrayUpgradeNodeStateTracking nodeTracking) {
		this.nodeTracking = nodeTracking;
	}

	
	
	/**
	 * Unlike the abort and fs-enabled flags this is a plain field, so a clone gets its own copy
	 * and later changes are not seen by the original.
	 */
	private boolean upgradeInProgressFlag=false;

	public boolean isUpgradeInProgressFlag() {
		return upgradeInProgressFlag;
	}

	public void setUpgradeInProgressFlag(boolean upgradeInProgressFlag) {
		this.upgradeInProgressFlag = upgradeInProgressFlag;
	}

    private TPDArrayUpgradeCheckStateHdr chkHdr=null;
    
    
	public TPDArrayUpgradeCheckStateHdr getChkHdr() {
		return chkHdr;
	}

	public void setChkHdr(TPDArrayUpgradeCheckStateHdr chkHdr) {
		this.chkHdr = chkHdr;
	}

	public boolean isDisableVersionCheckAfterUpgrade() {
		return disableVersionCheckAfterUpgrade;
	}

	public void setDisableVersionCheckAfterUpgrade(boolean disableVersionCheckAfterUpgrade) {
		this.disableVersionCheckAfterUpgrade = disableVersionCheckAfterUpgrade;
	}

	public TPDArrayUpgradeTimeFrame getTimeFrame() {
		return timeFrame;
	}

	public void setTimeFrame(TPDArrayUpgradeTimeFrame timeFrame) {
		this.timeFrame = timeFrame;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	/**
	 * Zero until set; nothing in this class gives it a meaning or range.
	 */
	private int socketTimeout = 0;

	private TPDTclParser parser = null;

	public TPDTclParser getParser() {
		return parser;
	}

	public void setParser(TPDTclParser parser) {
		this.parser = parser;
	}

	public TPDVersion getTargetVersion() {
		return targetVersion;
	}

	public void setTargetVersion(TPDVersion targetVersion) {
		this.targetVersion = targetVersion;
	}

	private String targetVersionStr = null;

	private TPDVersion targetVersion = null;

	private String tclCmd = null;

	private TPDArrayUpgradeObjects.OpSema opSemaCmd = null;

	private TPDArrayUpgradeObjects.OpSema opSemaMonitor = null;

	private TPDCliConnectorUpgrades connUpgrades = null;

	private long serverId = 0;

	private long timestamp = 0;

	private TPDArrayUpgradeCheckpoint checkpointStart = null;

	private TPDArrayUpgradeChain chain = null;

	private TPDArrayUpgradeRetryBuffer retryBuffer = null;

	private String upgradeType = null;

	/**
	 * @return upgrade type
	 */
	public String getUpgradeType() {
		return upgradeType;
	}

	/**
	 * @param upgradeType
	 *            upgrade type used in upgrade UI and upgrade report to distinguish Normal/Rolling upgrade
	 */
	public void setUpgradeType(String upgradeType) {
		this.upgradeType = upgradeType;
	}

	/**
	 * @return chain to be executed as part of the task
	 */
	public TPDArrayUpgradeChain getChain() {
		return chain;
	}

	/**
	 * @param chain
	 *            chain to be executed as part of the task
	 */
	public void setChain(TPDArrayUpgradeChain chain) {
		this.chain = chain;
	}

	/**
	 * @return retry buffer to ease the retry when task failed
	 */
	public TPDArrayUpgradeRetryBuffer getRetryBuffer() {
		return retryBuffer;
	}

	/**
	 * @param retryBuffer
	 *            retry buffer to ease the retry when task failed
	 */
	public void setRetryBuffer(TPDArrayUpgradeRetryBuffer retryBuffer) {
		this.retryBuffer = retryBuffer;
	}

	/**
	 * Defaults to true, so a chain exits on error unless a caller turns this off.
	 */
	private boolean debugExitChainUponErrorFlag = true;

	/**
	 * Both user states start as the retry buffer's UNDEFINED marker rather than null.
	 */
	Character stateUser = TPDArrayUpgradeRetryBuffer.UNDEFINED;

	Character stateUserExt = TPDArrayUpgradeRetryBuffer.UNDEFINED;

	/**
	 * @return stateUser
	 */
	public Character getStateUser() {
		return stateUser;
	}

	/**
	 * @param stateUser
	 *            state string for user tasks
	 */
	public void setStateUser(Character stateUser) {
		this.stateUser = stateUser;
	}

	/**
	 * @return state string for user external tasks
	 */
	public Character getStateUserExt() {
		return stateUserExt;
	}

	/**
	 * @param stateUserExt
	 *            state string for user external tasks
	 */
	public void setStateUserExt(Character stateUserExt) {
		this.stateUserExt = stateUserExt;
	}

	/**
	 * @return flag used for debugging if want exit chain when error happens
	 */
	public boolean isDebugExitChainUponErrorFlag() {
		return debugExitChainUponErrorFlag;
	}

	/**
	 * @param debugExitChainUponErrorFlag
	 *            flag used for debugging if want exit chain when error happens
	 */
	public void setDebugExitChainUponErrorFlag(boolean debugExitChainUponErrorFlag) {
		this.debugExitChainUponErrorFlag = debugExitChainUponErrorFlag;
	}

	private boolean closeSocket = false;

	/**
	 * @return flag to indicate if cli connector should be 'reconnected' at the end of task chain
	 */
	public boolean isCloseSocket() {
		return closeSocket;
	}

	/**
	 * @param closeSocket
	 *            flag to indicate if cli connector should be 'reconnected' at the end of task chain
	 */
	public void setCloseSocket(boolean closeSocket) {
		this.closeSocket = closeSocket;
	}

	/**
	 * @return checkpoint used at start of current task chain
	 */
	public TPDArrayUpgradeCheckpoint getCheckpointStart() {
		return checkpointStart;
	}

	/**
	 * @param checkpointStart
	 *            checkpoint used at start of current task chain
	 */
	public void setCheckpointStart(TPDArrayUpgradeCheckpoint checkpointStart) {
		this.checkpointStart = checkpointStart;
	}

	private int sleepTime = 0;

	private boolean skipTargetVersionParsing = false;

	private boolean skipStartCmd = false;

	private TPDArrayUpgradeMonitorIf monitor = null;

	private TPDArrayUpgradeThreadCmdCommon cmd = null;
	
	
	
	   /**
	 * Dataset server Id.
	 */
	private long  datasetServerId = 0;
	
		
	/*
	 * Mutable holders for flags; a shallow clone shares the same holder instances.
	 */
	
	class BooleanHolder {
	    boolean value;
	}
	
	    /**
	     * volatile covers only the holder reference; reads and writes of value go through an
	     * ordinary field.
	     */
	    private volatile BooleanHolder operationAbortFlag = new BooleanHolder();

	    private volatile BooleanHolder fsEnabledFlag = new BooleanHolder();
	    
	    
	    /**
	     * Reads the holder shared with every shallow clone of this info.
	     */
	    public boolean getOperationAbortFlag() {
	    	
	    	return operationAbortFlag.value;
	    	
	    }
	    
	    /**
	     * There is no way to clear the abort flag, so once set on any clone it stays true for all
	     * infos sharing this holder.
	     */
	    public void setOperationAbortFlagToTrue() {
	    	
	    	operationAbortFlag.value =true;
	    	
	    }
	    
	    public boolean getFsEnabledFlag() {
	    	
	    	return fsEnabledFlag.value;
	    	
	    }
	    
	    /**
	     * Writes the shared holder, so the new value is seen by every clone made from this info.
	     */
	    public void setFsEnabledFlag(boolean flag) {
	    	
	    	
	    	   	  fsEnabledFlag.value =flag; 
	    	
	    	
	    }
	    
	    
	    /**
	     * Makes fresh holders set to false, which replace the ones created by the field
	     * initialisers. Only clones share holders; separately built infos never do.
	     */
	    public  TPDArrayUpgradeInfo() {
	    	
	    	this.operationAbortFlag = new BooleanHolder();
	    	 this.operationAbortFlag.value = false;
	    	 
	    	 
	    	 
	    	 this.fsEnabledFlag = new BooleanHolder();
	    	 this.fsEnabledFlag.value=false;
	    }
	    
	    
	    // Clones the given info and resets the skip-start-command flag on the copy.
	    
	    public static TPDArrayUpgradeInfo customClone(TPDArrayUpgradeInfo info ) {
	    	
	    	 TPDArrayUpgradeInfo tmp =   info.clone();
	    	 
	    	 // The copy must not inherit a skip of the start command; the source keeps its own
	    	 // value.
	    	 tmp.skipStartCmd = false;
	    	 
	    	 return tmp;
	    }
	
	
	
	
	/**
	 * @return adds a "join()" safe sleep time between ending the SSH (telnet) session and creating the monitor to retest the
	 *         connection after an OS upgrade. This is a "kludge" to make sure the socket has been completely freed up. By default
	 *         this is zero.
	 */
	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * @param sleepTime
	 *            adds a join() safe sleep time between ending the SSH (telnet) session and creating the monitor to retest the
	 *            connection after an OS upgrade. This is a "kludge" to make sure the socket has been completely freed up. By
	 *            default this is zero.
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return client Id.
	 */
	public long getServerId() {
		return serverId;
	}

	/**
	 * @param serverId
	 *            client Id.
	 */
	public void setServerId(long serverId) {
		this.serverId = serverId;
	}
	
	/**
	 * @return Dataset Server Id.
	 */
	public long getDatasetServerId() {
		return datasetServerId;
	}

	/**
	 * @param datasetServerId
	 *            The Dataset Server Id.
	 */
	public void setDatasetServerId(long datasetServerId) {
		this.datasetServerId = datasetServerId;
	}

	

	/**
	 * @return the {@code TPDArrayUpgradeMonitorIf} being used to monitor the TPDArrayUpgradeRunner to ascertain when it
	 *         completes its reboot after the upgrade. This is also used as an observer to providing messages back from the
	 *         runner, (e.g. {@link Console}) or GUI
	 */
	public TPDArrayUpgradeMonitorIf getMonitor() {
		return monitor;
	}

	/**
	 * @param monitor
	 *            the {@code TPDArrayUpgradeMonitorIf} being used to monitor the TPDArrayUpgradeRunner to ascertain when it
	 *            completes its reboot after the upgrade. This is also used as an observer to providing messages back from the
	 *            runner, (e.g. {@link Console}) or GUI
	 */
	public void setMonitor(TPDArrayUpgradeMonitorIf monitor) {
		this.monitor = monitor;
	}

	/**
	 * @return the 'hint' from the caller to the use low level checking to update in the target release. The parsing of the
	 *         {@code String targetVersionStr} is problematic since the checker has to be able to handle multiple platforms
	 *         (Windows, Linux) and multiple OSs (Posix, Windows, etc. Either the caller or the checker can set this based on the
	 *         termination point of the upgrade process. If it is not set then the checker should automatically parse
	 *         {@code targetVersionStr}
	 */
	public boolean isSkipTargetVersionParsing() {
		return skipTargetVersionParsing;
	}

	/**
	 * @param skipTargetVersionParsing
	 *            the 'hint' to the use low level checking to update in the target release. The parsing of the
	 *            {@code String targetVersionStr} is problematic since the checker has to be able to handle multiple platforms
	 *            (Windows, Linux) and multiple OSs (Posix, Windows, etc. Either the caller or the checker can set this based on
	 *            the termination point of the upgrade process. If it is not set then the checker should automatically parse
	 *            {@code targetVersionStr}
	 */
	public void setSkipTargetVersionParsing(boolean skipTargetVersionParsing) {
		this.skipTargetVersionParsing = skipTargetVersionParsing;
	}

	/**
	 * @return the {@link TPDArrayUpgradeObjects.OpSema} of the command
	 */
	public TPDArrayUpgradeObjects.OpSema getOpSemaCmd() {
		return opSemaCmd;
	}

	/**
	 * @param opSemaCmd
	 *            the {@link TPDArrayUpgradeObjects.OpSema} of the command
	 */
	public void setOpSemaCmd(TPDArrayUpgradeObjects.OpSema opSemaCmd) {
		this.opSemaCmd = opSemaCmd;
	}

	/**
	 * @return the {@link TPDArrayUpgradeObjects.OpSema} of the monitor
	 */
	public TPDArrayUpgradeObjects.OpSema getOpSemaMonitor() {
		return opSemaMonitor;
	}

	/**
	 * @param opSemaMonitor
	 *            the {@link TPDArrayUpgradeObjects.OpSema} of the monitor
	 */
	public void setOpSemaMonitor(TPDArrayUpgradeObjects.OpSema opSemaMonitor) {
		this.opSemaMonitor = opSemaMonitor;
	}

	/**
	 * @return the 'hot override' flag to the caller to tell the checker to override the default behavior and start the upgrade
	 *         at nodes 0, 1 automatically .
	 */
	public boolean isSkipStartCmd() {
		return skipStartCmd;
	}

	/**
	 * @param skipStartCmd
	 *            the 'hot override' flag to the caller to tell the checker to override the default behavior and start the
	 *            upgrade at nodes 0, 1 automatically .
	 */
	public void setSkipStartCmd(boolean skipStartCmd) {
		this.skipStartCmd = skipStartCmd;
	}

	/**
	 * @return the {@link TPDArrayUpgradeUtils.OpFileType} for the operation being performed.
	 */
	public TPDArrayUpgradeUtils.OpFileType getOpFileType() {
		return opFileType;
	}

	/**
	 * @param opFileType
	 *            the operation mode.
	 */
	public void setOpFileType(TPDArrayUpgradeUtils.OpFileType opFileType) {
		this.opFileType = opFileType;
	}

	/**
	 * @return the target version string that will be used to format the command to run the register the license for the node
	 *         being upgraded, e.g., "3.3.1 MU2".
	 */
	public String getTargetVersionStr() {
		return targetVersionStr;
	}

	/**
	 * @param targetVersionStr
	 *            the target version string that will be used to format the command to run the register the license for the node
	 *            being upgraded, e.g., "3.3.1 MU2".
	 */
	public void setTargetVersionStr(String targetVersionStr) {
		// The Exception is passed only so the trace shows the caller's stack; it is never thrown.
		logger.trace("Setting targetVersionStr = " + targetVersionStr, new Exception("TRACE"));
		this.targetVersionStr = targetVersionStr;
	}

	/**
	 * @return the TCL command used to update the node.
	 */
	public String getTclCmd() {
		return tclCmd;
	}

	/**
	 * @param tclCmd
	 *            the TCL command to upgrade the node.
	 */
	public void setTclCmd(String tclCmd) {
		this.tclCmd = tclCmd;
	}

	/**
	 * @return the SSH console for performing low level, (not TCL) NIX specific tasks on the array.
	 */
	public TPDCliConnectorUpgrades getConnUpgrades() {
		return connUpgrades;
	}

	/**
	 * @param connUpgrades
	 *            the SSH console for performing low level, (not TCL) NIX specific tasks on the array.
	 */
	public void setConnUpgrades(TPDCliConnectorUpgrades connUpgrades) {
		this.connUpgrades = connUpgrades;
	}

	/**
	 * @return the {@link TPDArrayUpgradeThreadCmdCommon} or runner that is being used to perform the upgrade. This can be used
	 *         to kill or stop the upgrade.
	 */
	public TPDArrayUpgradeThreadCmdCommon getCmd() {
		return cmd;
	}

	/**
	 * @param cmd
	 *            the {@link TPDArrayUpgradeThreadCmdCommon} or runner that is being used to perform the upgrade. This can be
	 *            used to kill or stop the upgrade.
	 */
	public void setCmd(TPDArrayUpgradeThreadCmdCommon cmd) {
		this.cmd = cmd;
	}

	/**
	 * Convenience method for updating all the {@code TPDArrayUpgradeInfo} fields necessary to kick off the upgrading.
	 * 
	 * @param targetVersionStr
	 *            New target version descriptor for this upgrade
	 * @param connUpgrades
	 *            new SSH console
	 * @param tclCmd
	 *            new TCL command used for upgrading
	 * @param monitor
	 *            new monitor used for observing this upgrade
	 * @param cmd
	 *            new runner or TCL command
	 * @param opFileType
	 *            new operation type
	 */
	public void update(String targetVersionStr, TPDCliConnectorUpgrades connUpgrades, String tclCmd, TPDArrayUpgradeMonitorIf monitor, TPDArrayUpgradeThreadCmdCommon cmd, TPDArrayUpgradeUtils.OpFileType opFileType) {
		this.opFileType = opFileType;
		this.targetVersionStr = targetVersionStr;
		this.connUpgrades = connUpgrades;
		this.tclCmd = tclCmd;
		this.monitor = monitor;
		this.cmd = cmd;
		this.skipStartCmd = false;
	}

	/**
	 * Static and initialised after the instance fields; it is used only from methods, so by then
	 * it is always set.
	 */
	private static Logger logger = LogManager.getLogger(TPDArrayUpgradeInfo.class);

	/**
	 * Creates a shallow copy of the object.
	 * 
	 * @return shallow copy of the object, or null if cloning fails
	 */
	@Override
	public TPDArrayUpgradeInfo clone() {
		try {
			return (TPDArrayUpgradeInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			logger.error("super.clone() FAILED: ExceptionStack", e);
			return null;
		}
	}


	public void setStoreServUpgradeParms(StoreServUpgradeParms storeServUpgradeParms) {
		this.storeServUpgradeParms = storeServUpgradeParms;
	}

	public StoreServUpgradeParms getStoreServUpgradeParms() {
		return storeServUpgradeParms;
	}

	public void setTaskSteps(int taskSteps) {
		this.taskSteps = taskSteps;
	}

	public int getTaskSteps() {
		return taskSteps;
	}

	/**
	 * Logging is best effort, and any failure is logged and swallowed. The parms call still runs
	 * when storeServUpgradeParms is null.
	 */
	public void logDetails() {
		try {
			TPDArrayUpgradeUtils.logObject(this, "TAG_INFO: TPDArrayUpgradeInfo");
		    TPDArrayUpgradeUtils.logObject(this.getStoreServUpgradeParms(), "TAG_INFO: StoreServUpgradeParms");
		}catch(Exception e) {
			logger.error("logInfo: ExceptionStack", e);
		}
	}


	/**
	 * Each instance starts with its own handler that prints to standard out, and clones share it.
	 */
	private TPDArrayUpgradeMessageHandler messageHandler = new TPDArrayUpgradeMessageHandler();

	public void setMessageHandler(TPDArrayUpgradeMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public TPDArrayUpgradeMessageHandler getMessageHandler() {
		return this.messageHandler;
	}
}
