/*
 * Holds one snapshot of an array's upgrade status (versions, identity, uptime, check messages,
 * flags and a final result) and saves it as a JSON file. setAndWriteToDiskStartState and
 * setAndWriteToDiskFinishState both go through one shared routine. That routine refills the array
 * and run fields from a storage array and the upgrade info, then writes the whole object under a
 * generated filename. TPDArrayUpgradeUtilsIO later finds such files and reads them back into this
 * class. The other fields are plain properties that callers set themselves, and a write does not
 * change them.
 */
package com.zennoro.inform.data.upgrade.io;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessages;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

/**
 * 
 * Class defines a check point during upgrade process.
 */
public class TPDArrayUpgradeCheckpoint {
    
    /**
     * Plain flags for callers; nothing in this class reads or changes errFlag or missingFlag
     * except their accessors, and both start false.
     */
    private boolean errFlag = false;
    
    public boolean isErrFlag() {
        return errFlag;
    }

    public void setErrFlag(boolean errFlag) {
        this.errFlag = errFlag;
    }
    
    private boolean missingFlag = false;
    
    public boolean isMissingFlag() {
        return missingFlag;
    }

    public void setMissingFlag(boolean missingFlag) {
        this.missingFlag = missingFlag;
    }
    
 // wait info if retry is to use
    private int retryWaitSec = 0;
    /**
     * Both wait values start at 0 and are only stored and returned here; the class itself never
     * waits on them.
     */
    private int totalWaitSec = 0;
    
    public int getRetryWaitSec() {
        return retryWaitSec;
    }

    public void setRetryWaitSec(int retryWaitSec) {
        this.retryWaitSec = retryWaitSec;
    }

    public int getTotalWaitSec() {
        return totalWaitSec;
    }

    public void setTotalWaitSec(int totalWaitSec) {
        this.totalWaitSec = totalWaitSec;
    }
    
    /**
     * Package-private, unlike the other fields; tpdversion is the array version at the latest
     * write, and tpdversionAtStart is copied from the start checkpoint held by the upgrade info.
     */
    TPDVersion tpdversion = null;
    TPDVersion tpdversionAtStart = null;
    private String upgradePkg = null;

    /**
     * Refilled at each write from the array's uptime in milliseconds, or set to 0 when there is no
     * array or no uptime.
     */
    private long uptimeMilliSec = 0;
    private TPDArrayUpgradeMessage spMessage = null;  // sp version check
    private TPDArrayUpgradeMessage arrayMessage = null;  // array version check
    private TPDArrayUpgradeMessage arrayMessageDetail = null;  // array version check details info
    private TPDArrayUpgradeMessage versionMessage = null; // version check
    private TPDArrayUpgradeMessage checkMessage = null; // pre-check or post-upgrade-check
    
 // NOTE: this field is only for historical and may not be set anymore.
    private String markerArray = null;
    
    private long timestamp = 0;
    /**
     * Starts at 0, and no code here keeps it in step with nodeList.
     */
    private int nodeCount = 0;
    
 // hold the error message from the pre-processing command
    private TPDArrayUpgradeMessage preProcessingCmdErrorMessage = null;
    
    public TPDArrayUpgradeMessage getPreProcessingCmdErrorMessage() {
        return preProcessingCmdErrorMessage;
    }

    public void setPreProcessingCmdErrorMessage(TPDArrayUpgradeMessage preProcessingCmdErrorMessage) {
        this.preProcessingCmdErrorMessage = preProcessingCmdErrorMessage;
    }
    
    private String arrayCommandData = null;
    
    public String getArrayCommandData() {
        return arrayCommandData;
    }

    public void setArrayCommandData(String arrayCommandData) {
        this.arrayCommandData = arrayCommandData;
    }
    
    private String serialNumber = null;
    private String model = null;
    private String name2 = null;
    private String ipAddress = null;
    
 // holds node id between two hyphens and hyphen separate the two node-id
    private String nodeList = "";
    
    public String getNodeList() {
        return nodeList;
    }

    public void setNodeList(String nodeList) {
        this.nodeList = nodeList;
    }
    
    public int getNodeCount() {
        return nodeCount;
    }

    public void setNodeCount(int nodeCount) {
        this.nodeCount = nodeCount;
    }
    
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public String getMarkerArray() {
        return markerArray;
    }

    public void setMarkerArray(String markerArray) {
        this.markerArray = markerArray;
    }
    
    public TPDArrayUpgradeMessage getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(TPDArrayUpgradeMessage checkMessage) {
        this.checkMessage = checkMessage;
    }
    
 // verbosed detail of check results if extra details available,
    // such as what is the current version of
    // the partition, what is the array version...and etc..
    private TPDArrayUpgradeMessages checkDetails = null;
    
    public TPDArrayUpgradeMessages getCheckDetails() {
        return checkDetails;
    }

    public void setCheckDetails(TPDArrayUpgradeMessages checkDetails) {
        this.checkDetails = checkDetails;
    }
    
    public TPDArrayUpgradeMessage getVersionMessage() {
        return versionMessage;
    }

    public void setVersionMessage(TPDArrayUpgradeMessage versionMessage) {
        this.versionMessage = versionMessage;
    }
    
    public TPDArrayUpgradeMessage getArrayMessageDetail() {
        return arrayMessageDetail;
    }

    public void setArrayMessageDetail(TPDArrayUpgradeMessage arrayMessageDetail) {
        this.arrayMessageDetail = arrayMessageDetail;
    }

    public TPDArrayUpgradeMessage getArrayMessage() {
        return arrayMessage;
    }

    public void setArrayMessage(TPDArrayUpgradeMessage arrayMessage) {
        this.arrayMessage = arrayMessage;
    }
    
    public long getUptimeMilliSec() {
        return uptimeMilliSec;
    }

    public void setUptimeMilliSec(long uptimeMilliSec) {
        this.uptimeMilliSec = uptimeMilliSec;
    }
    
    public TPDArrayUpgradeMessage getSpMessage() {
        return spMessage;
    }

    public void setSpMessage(TPDArrayUpgradeMessage spMessage) {
        this.spMessage = spMessage;
    }
    
     /**
      * Records the state under the CHECKPOINT_START file type and returns the name of the file
      * written.
      */
     public String setAndWriteToDiskStartState(TPDStorageArray array, TPDArrayUpgradeInfo info, String ipaddress) 
     {     
		return setAndWriteToDiskCore(array, info, ipaddress, TPDArrayUpgradeUtils.OpFileType.CHECKPOINT_START);
     }
     
     /**
      * Same as the start variant but writes under CHECKPOINT_STOP, so lookups by type can tell the
      * two files apart.
      */
     public String setAndWriteToDiskFinishState(TPDStorageArray array, TPDArrayUpgradeInfo info, String ipaddress) 
     {     
		return setAndWriteToDiskCore(array, info, ipaddress, TPDArrayUpgradeUtils.OpFileType.CHECKPOINT_STOP);     	
     }
    
     /**
      * Overwrites the run fields, then writes the whole object. array may be null, which leaves
      * the identity and version fields null and uptime 0. info must not be null, because its
      * target version is read without a check.
      */
     private String setAndWriteToDiskCore(TPDStorageArray array, TPDArrayUpgradeInfo info, String ipaddress, TPDArrayUpgradeUtils.OpFileType opFileType) 
     {     
         // Wall-clock time of this write; it is also passed to genFilename below.
         this.timestamp = System.currentTimeMillis();
         this.uptimeMilliSec = (array != null && array.getUptime() != null) ? array.getUptime().getTimeInMillis() : 0;
         this.tpdversion = ((array != null && array.getVersion() != null) ? array.getVersion() : null);
         this.upgradePkg = info.getTargetVersionStr();
         
     //   TODO: clean up. this need to use the targetVersion object, if it works.
         this.tpdversionAtStart = ((info.getCheckpointStart() != null) ? info.getCheckpointStart().getTpdversion() : null);
         
         this.serialNumber = array != null ? array.getSerialNumber() : null;
         this.model = array != null ? array.getModel() : null;
         this.name2 = array != null ? array.getName() : null;
         this.ipAddress = ipaddress;
         // Takes the file type from info, not from the opFileType argument, which only chooses the
         // filename.
         this.fileType = info.getOpFileType();
         
         // The name is built from the address, the checkpoint type, the timestamp held by info and
         // this write's timestamp. getCheckpointStart and getCheckpointStop in
         // TPDArrayUpgradeUtilsIO search by address, type and a timestamp.
         String filename = TPDArrayUpgradeUtils.genFilename(ipaddress, opFileType, info.getTimestamp(), this.timestamp);
         TPDArrayUpgradeUtils.writeJson(filename, this);
         return filename;
     }

	private TPDArrayUpgradeUtils.OpFileType fileType = TPDArrayUpgradeUtils.OpFileType.NA; 

	public TPDVersion getTpdversion() {
		return tpdversion;
	}

	public void setTpdversion(TPDVersion tpdversion) {
		this.tpdversion = tpdversion;
	}

	public String getUpgradePkg() {
		return upgradePkg;
	}

	public void setUpgradePkg(String upgradePkg) {
		this.upgradePkg = upgradePkg;
	}

	public TPDArrayUpgradeUtils.OpFileType getFileType() {
		return fileType;
	}

	public void setFileType(TPDArrayUpgradeUtils.OpFileType fileType) {
		this.fileType = fileType;
	}
	
	/**
	 * Outcome codes recorded in the checkpoint; in this class finalRC changes only through its
	 * setter.
	 */
	public enum FinalRC
    {
        SUCCESS,
        FAIL,
         UNDEFINED,
        INTERNAL_ERROR,
        NA,
        CONTINUE,
        ADVANCED_UPGRADE_ABORT_OK,
        RECOVERY_UPGRADE_ABORT_OK,
        INTERRUPT,
        NO_BITS_ABORT_UPGRADE_OK,
        OPERATION_ABORT
    }

    /**
     * Starts as SUCCESS, so a checkpoint whose result is never set reads as successful.
     */
    private FinalRC finalRC = FinalRC.SUCCESS;
	
    public FinalRC getFinalRC() {
        return finalRC;
    }
	
    public void setFinalRC(FinalRC finalRC) {
        this.finalRC = finalRC;
    }

	/**
	 * Last errors reported by the upgrade system, held only for callers and for the JSON file.
	 */
	private TPDArrayUpgradeMessages upgradesysLastErr = null;
	
	// upgradeStateMsg: field will behold DPX messages report from Upgrade Status
	private String upgradeStateMsg = null;
	
	public String getUpgradeStateMsg() {
        return upgradeStateMsg;
    }

    public void setUpgradeStateMsg(String upgradeStateMsg) {
        this.upgradeStateMsg = upgradeStateMsg;
    }
	
    public TPDArrayUpgradeMessages getUpgradesysLastErr() {
        return upgradesysLastErr;
    }

    public void setUpgradesysLastErr(TPDArrayUpgradeMessages upgradesysLastErr) {
        this.upgradesysLastErr = upgradesysLastErr;
    }


}
