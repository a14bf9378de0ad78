/*
 * Holds one remote copy group's view of a single target system: policy flags, replication mode,
 * timing values and the group volumes on that target. The mode and state are TPDXlatType values.
 * Their short descriptions are matched case-insensitively against "sync", "async", "periodic",
 * "started", "stopped", "backup" and "new" to answer the is-checks. Several answers come from the
 * volume list: async pending bytes are summed, syncing means any volume is syncing, synced means
 * all are, and the worst component state is picked. equalProperties compares the stored fields
 * after the parent's checks.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A data object for a remote copy group target from InForm OS
 */
public class TPDRemoteCopyGroupTarget extends TPDRemoteCopyComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Read only through its short description by isBackup, isStarted, isStopped and isNew, and
	 * passed to TPDComponentState.build.
	 */
	private TPDXlatType state = null;
	private boolean polAutoRecover = false;
	private boolean polFailWriteOnError = false;
	private boolean polOverPerAlert = true;
	private boolean polZeroDetect = true;
	private boolean polAutoFailover = false;
	private boolean polPathManagement = false;
	/**
	 * isPolPathManagement and isPolMTPeerPersistent search this text for substrings instead of
	 * reading their stored flags.
	 */
	private String policyOptions = null;
	/**
	 * Its short description selects sync, async or periodic behavior; "async" makes
	 * getAsyncPendingSize sum the volumes.
	 */
	private TPDXlatType mode = null;
	private long syncInterval = -1;
	private long asyncSnapFreq = -1;
	/**
	 * Holds the last value set or summed; getAsyncPendingSize overwrites it in async mode, so
	 * equalProperties sees whatever was last computed.
	 */
	private long asyncPendingSize = 0;
	private long asyncRPO = 0;
	private TPDCalendar syncTime = null;
	private String groupName = null;
	private String targetSystemName = null;
	private String localSystemName = null;
	private long targetSystemID = -1;
	private long localSystemID = -1;
	/**
	 * Each element is cast to TPDRemoteCopyGroupVolume in the loops below; both null and empty are
	 * handled.
	 */
	private List<TPDRemoteCopyGroupVolume> volumes = null;
	/**
	 * Identifies this target in place of the inherited ID, whose accessors throw.
	 */
	private long targetID = -1;
	private boolean polMTPeerPersistent = false;

	public TPDRemoteCopyGroupTarget() {
		// Leave blank
	}
	
	public void setState(TPDXlatType state) {
		this.state = state;
	}

	public void setPolAutoRecover(boolean polAutoRecover) {
		this.polAutoRecover = polAutoRecover;
	}

	public void setPolFailWriteOnError(boolean polFailWriteOnError) {
		this.polFailWriteOnError = polFailWriteOnError;
	}

	public void setPolOverPerAlert(boolean polOverPerAlert) {
		this.polOverPerAlert = polOverPerAlert;
	}

	public void setPolZeroDetect(boolean polZeroDetect) {
		this.polZeroDetect = polZeroDetect;
	}

	public void setMode(TPDXlatType mode) {
		this.mode = mode;
	}

	public void setSyncInterval(long syncInterval) {
		this.syncInterval = syncInterval;
	}

	public void setAsyncSnapFreq(long asyncSnapFreq) {
		this.asyncSnapFreq = asyncSnapFreq;
	}

	public void setAsyncPendingSize(long asyncPendingSize) {
		this.asyncPendingSize = asyncPendingSize;
	}

	public void setAsyncRPO(long asyncRPO) {
		this.asyncRPO = asyncRPO;
	}

	/**
	 * Wrapped by TPDCalendar.create; getSyncTime converts it back with TPDCalendar.toCalendar.
	 */
	public void setSyncTime(Calendar syncTime) {
		this.syncTime = TPDCalendar.create(syncTime);
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setTargetSystemName(String targetSystemName) {
		this.targetSystemName = targetSystemName;
	}

	public void setLocalSystemName(String localSystemName) {
		this.localSystemName = localSystemName;
	}

	public void setTargetSystemID(long targetSystemID) {
		this.targetSystemID = targetSystemID;
	}

	public void setLocalSystemID(long localSystemID) {
		this.localSystemID = localSystemID;
	}

	public void setVolumes(List<TPDRemoteCopyGroupVolume> volumes) {
		this.volumes = volumes;
	}

	public void setTargetID(long targetID) {
		this.targetID = targetID;
	}
	
	/**
	 * Targets do not use the generic ID; this throws RuntimeException, so callers must use
	 * setTargetID.
	 */
	@Override
	public void setID(long id) {
		throw new RuntimeException("Not Supported");
	}

	public TPDXlatType getState() {
		return state;
	}

	public boolean isPolAutoRecover() {
		return polAutoRecover;
	}

	public boolean isPolFailWriteOnError() {
		return polFailWriteOnError;
	}

	public boolean isPolOverPerAlert() {
		return polOverPerAlert;
	}

	public boolean isPolZeroDetect() {
		return polZeroDetect;
	}

	public boolean isPolAutoFailover() {
		return polAutoFailover;
	}

	public void setPolAutoFailover(boolean polAutoFailover) {
		this.polAutoFailover = polAutoFailover;
	}

	public TPDXlatType getMode() {
		return mode;
	}

	public void setPolPathManagement(boolean polPathManagement) {
		this.polPathManagement = polPathManagement;
	}

	public void setPolMTPeerPersistent(boolean polMTPeerPersistent) {
		this.polMTPeerPersistent = polMTPeerPersistent;
	}

	public void setPolicyOptions(String policyOptions) {
		this.policyOptions = policyOptions;
	}

	public String getPolicyOptions() {
		return policyOptions;
	}

	/**
	 * Any option text containing "path_management" gives true, whatever was passed to
	 * setPolPathManagement.
	 */
	public boolean isPolPathManagement() {
		// Derived from the policy options text rather than the stored flag
		if(policyOptions == null)
			return false;
		
		return policyOptions.contains("path_management");
	}

	public boolean isPolMTPeerPersistent() {
		// Derived from the policy options text rather than the stored flag
		if(policyOptions == null)
			return false;
		
		return policyOptions.contains("mt_pp");
	}

	public long getSyncInterval() {
		return syncInterval;
	}

	public long getAsyncSnapFreq() {
		return asyncSnapFreq;
	}

	/**
	 * In async mode the stored value is reset and rebuilt from the volumes: volumes reporting 100
	 * and 250 give 350, and that total is written back to the field. A null volume list gives 0.
	 * In any other mode, or with no mode, the value last passed to setAsyncPendingSize is returned
	 * unchanged.
	 */
	public long getAsyncPendingSize() {
		if(mode != null) {
			String descr = mode.getShortDescription();
			if(descr != null && descr.equalsIgnoreCase("async")) {
				asyncPendingSize = 0;
								
				if(volumes != null) {
					for(TPDBaseObject volumeObj: volumes) {
						TPDRemoteCopyGroupVolume volume = (TPDRemoteCopyGroupVolume) volumeObj;
						asyncPendingSize += volume.getAsyncPendingSize();
					}
				}
			}
		}
		return asyncPendingSize;
	}

	public long getAsyncRPO() {
		return asyncRPO;
	}

	/**
	 * Synchronous groups report no sync time, so null is returned for them even when one was set.
	 */
	public Calendar getSyncTime() {
		if(isSynchronous())
			return null;
		
		return TPDCalendar.toCalendar(syncTime);
	}

	public String getGroupName() {
		return groupName;
	}

	public String getTargetSystemName() {
		return targetSystemName;
	}

	public String getLocalSystemName() {
		return localSystemName;
	}

	public long getTargetSystemID() {
		return targetSystemID;
	}

	public long getLocalSystemID() {
		return localSystemID;
	}

	/**
	 * The caller picks T, and the unchecked cast returns the same list object. A mismatched T only
	 * fails with ClassCastException when an element is read as the wrong type.
	 */
	public <T extends TPDBaseObject> List<T> getVolumes() {
		return (List<T>) (List) volumes;
	}
	
	public boolean hasVolumes() {
		return volumes != null && !volumes.isEmpty();
	}

	public boolean isBackup() {
		if(state == null)
			return false;
		String descr = state.getShortDescription();
		return descr != null && descr.equalsIgnoreCase("backup");
	}
	
	public boolean isStarted() {
		if(state == null)
			return false;
		String descr = state.getShortDescription();
		return descr != null && descr.equalsIgnoreCase("started");
	}
	
	public boolean isStopped() {
		if(state == null)
			return false;
		String descr = state.getShortDescription();
		return descr != null && descr.equalsIgnoreCase("stopped");
	}
	
	public boolean isNew() {
		if(state == null)
			return false;
		
		String descr = state.getShortDescription();
		return descr != null && descr.equalsIgnoreCase("new");
	}
	
	public boolean isPeriodic() {
		if(mode == null)
			return false;
		
		String descr = mode.getShortDescription();
		return descr != null && descr.equalsIgnoreCase("periodic");
	}
	
	public boolean isSynchronous() {
		if(mode == null)
			return false;
		
		String descr = mode.getShortDescription();
		return descr != null && descr.equalsIgnoreCase("sync");
	}
	
	public boolean isAsynchronous() {
		if(mode == null)
			return false;
		
		String descr = mode.getShortDescription();
		return descr != null && descr.equalsIgnoreCase("async");
	}
	
	/**
	 * A null or empty list gives false, and the first syncing volume ends the scan.
	 */
	public boolean isSyncing() {
		if(volumes == null)
			return false;
		
		// Syncing if any volume is syncing
		for(TPDBaseObject volumeObj: volumes) {
			TPDRemoteCopyGroupVolume volume = (TPDRemoteCopyGroupVolume) volumeObj;
			if(volume.isSyncing())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Empty is checked explicitly because the all-volumes loop would otherwise return true for a
	 * group with no volumes.
	 */
	public boolean isSynced() {
		if(volumes == null || volumes.isEmpty())
			return false;
		
		// Synced only if every volume is synced
		for(TPDBaseObject volumeObj: volumes) {
			TPDRemoteCopyGroupVolume volume = (TPDRemoteCopyGroupVolume) volumeObj;
			if(!volume.isSynced())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Combines this target's state with the inherited overallState.
	 */
	@Override
	public TPDComponentState getComponentState() {
		TPDComponentState compState = TPDComponentState.build(state, overallState);
		return compState;
	}
	
	/**
	 * Returns null for a null or empty list. Otherwise the first volume's state seeds the result,
	 * and a later state replaces it only when worseThan returns true, so on ties the earlier
	 * volume's state is kept.
	 */
	public TPDComponentState getWorstVolumeState() {
		if(volumes == null)
			return null;
		
		TPDComponentState worst = null;
		for(TPDBaseObject volumeObj: volumes) {
			TPDRemoteCopyGroupVolume volume = (TPDRemoteCopyGroupVolume) volumeObj;
			TPDComponentState volState = volume.getComponentState();
			if(worst == null) {
				worst = volState;
			} else {
				if(volState.worseThan(worst))
					worst = volState;
			}
		}
		
		return worst;
	}
	
	public long getTargetID() {
		return targetID;
	}
	
	/**
	 * As with setID, targets are identified by getTargetID, and this throws RuntimeException.
	 */
	@Override
	public long getID() {
		throw new RuntimeException("Not supported");
	}
	
	/**
	 * Compares the UID with each volume's UID through TPDStringUtil.nonNullEquals; only volumes
	 * are searched.
	 */
	public boolean isPartOf(String compUID) {
		if(volumes != null) {
			for(TPDBaseObject volume: volumes) {
				if(TPDStringUtil.nonNullEquals(volume.getUID(), compUID)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same search as isPartOf, but returns the first matching volume, or null when none matches.
	 */
	public TPDBaseObject findComponent(String compUID) {
		if(volumes != null) {
			for(TPDBaseObject volume: volumes) {
				if(TPDStringUtil.nonNullEquals(volume.getUID(), compUID)) {
					return volume;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Runs the null, type and parent checks, then compares each stored field and returns false at
	 * the first difference. Fields are read directly, so the results of derived getters such as
	 * isPolPathManagement and getSyncTime play no part.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof TPDRemoteCopyGroupTarget)) {
			return false;
		}
		
		if(!super.equalProperties(obj)) {
			return false;
		}
		
		TPDRemoteCopyGroupTarget other = (TPDRemoteCopyGroupTarget)obj;
		if(!TPDCompareUtil.equalProperties(this.state, other.state)) {
			return false;
		}
		if(this.polAutoRecover != other.polAutoRecover) {
			return false;
		}
		if(this.polFailWriteOnError != other.polFailWriteOnError) {
			return false;
		}
		if(this.polOverPerAlert != other.polOverPerAlert) {
			return false;
		}
		if(this.polZeroDetect != other.polZeroDetect) {
			return false;
		}
		if(this.polAutoFailover != other.polAutoFailover) {
			return false;
		}
		if(this.polPathManagement != other.polPathManagement) {
			return false;
		}
		if(!StringUtils.equals(this.policyOptions, other.policyOptions)) {
			return false;
		}
		if(!TPDCompareUtil.equalProperties(this.mode, other.mode)) {
			return false;
		}
		if(this.syncInterval != other.syncInterval) {
			return false;
		}
		if(this.asyncSnapFreq != other.asyncSnapFreq) {
			return false;
		}
		if(this.asyncPendingSize != other.asyncPendingSize) {
			return false;
		}
		if(this.asyncRPO != other.asyncRPO) {
			return false;
		}
		if(!TPDCompareUtil.equals(this.syncTime, other.syncTime)) {
			return false;
		}
		if(!StringUtils.equals(this.groupName, other.groupName)) {
			return false;
		}
		if(!StringUtils.equals(this.targetSystemName, other.targetSystemName)) {
			return false;
		}
		if(!StringUtils.equals(this.localSystemName, other.localSystemName)) {
			return false;
		}
		if(this.targetSystemID != other.targetSystemID) {
			return false;
		}
		if(this.localSystemID != other.localSystemID) {
			return false;
		}
		if(!TPDCompareUtil.equalProperties(this.volumes, other.volumes)) {
			return false;
		}
		if(this.polMTPeerPersistent != other.polMTPeerPersistent) {
			return false;
		}
		
		// If we got this far, then we matched the two objects
		return true;
	}
}
