/*
 * Holds one volume's remote copy status within a group: snapshot and iteration names, sync
 * progress as an offset and length, the remote counterpart, the target system and the group role.
 * State is read through its full description, matched exactly and case-sensitively, to decide
 * isSyncing and isSynced, and getSyncPercentage builds on isSyncing. Primary names come from
 * TPDRemoteCopyGroup.calculatePrimaryName, given either the group name or the volume name together
 * with groupRole. equalProperties compares every stored field after the parent's checks.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * A data object for a remote copy volume from InForm OS
 */
public class TPDRemoteCopyGroupVolume extends TPDRemoteCopyComponent {

	private static final long serialVersionUID = 1L;
	
	private String resyncSnapshot = null;
	private String syncSnapshot = null;
	private TPDXlatType state = null;
	/**
	 * Offset and length of the current sync; both start at -1 and feed getSyncPercentage.
	 */
	private long syncOffset = -1;
	private long syncLength = -1;
	private int remoteID = -1;
	private String remoteName = null;
	private TPDCalendar syncTime = null;
	private String iteration = null;
	private String syncIteration = null;
	private String resyncIteration = null;
	private String targetName = null;
	private String targetSystemName = null;
	private long targetSystemID = -1;
	private boolean primary = false;
	private String groupName = null;
	/**
	 * Starts as UNKNOWN rather than null, and equalProperties compares it with != .
	 */
	private TPDRCopyGroupRole groupRole = TPDRCopyGroupRole.UNKNOWN;
	/**
	 * The owning target's getAsyncPendingSize sums this value across its volumes when the target
	 * mode is async.
	 */
	private long asyncPendingSize = 0;
	
	public TPDRemoteCopyGroupVolume() {
		domainAllowed = true; // Store the domain for this object type
	}
	
	public void setResyncSnapshot(String resyncSnapshot) {
		this.resyncSnapshot = resyncSnapshot;
	}

	public void setSyncSnapshot(String syncSnapshot) {
		this.syncSnapshot = syncSnapshot;
	}

	public void setState(TPDXlatType state) {
		this.state = state;
	}

	public void setSyncOffset(long syncOffset) {
		this.syncOffset = syncOffset;
	}

	public void setSyncLength(long syncLength) {
		this.syncLength = syncLength;
	}

	public void setRemoteID(int remoteID) {
		this.remoteID = remoteID;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}
	
	/**
	 * Wrapped by TPDCalendar.create; unlike the group target, getSyncTime converts it back with no
	 * mode check.
	 */
	public void setSyncTime(Calendar syncTime) {
		this.syncTime = TPDCalendar.create(syncTime);
	}

	public void setIteration(String iteration) {
		this.iteration = iteration;
	}

	public void setSyncIteration(String syncIteration) {
		this.syncIteration = syncIteration;
	}

	public void setResyncIteration(String resyncIteration) {
		this.resyncIteration = resyncIteration;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public void setTargetSystemName(String targetSystemName) {
		this.targetSystemName = targetSystemName;
	}

	public void setTargetSystemID(long targetSystemID) {
		this.targetSystemID = targetSystemID;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public void setGroupRole(TPDRCopyGroupRole groupRole) {
		this.groupRole = groupRole;
	}

	public void setAsyncPendingSize(long asyncPendingSize) {
		this.asyncPendingSize = asyncPendingSize;
	}

	public String getResyncSnapshot() {
		return resyncSnapshot;
	}

	public String getSyncSnapshot() {
		return syncSnapshot;
	}

	public TPDXlatType getState() {
		return state;
	}

	public long getSyncOffset() {
		return syncOffset;
	}

	public long getSyncLength() {
		return syncLength;
	}

	public int getRemoteID() {
		return remoteID;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public Calendar getSyncTime() {
		return TPDCalendar.toCalendar(syncTime);
	}

	public String getIteration() {
		return iteration;
	}

	public String getSyncIteration() {
		return syncIteration;
	}

	public String getResyncIteration() {
		return resyncIteration;
	}

	/**
	 * Returns targetName, the same value as getTargetName, not targetSystemName.
	 */
	public String getSystemName() {
		return targetName;
	}

	public String getTargetSystemName() {
		return targetSystemName;
	}

	public String getTargetName() {
		return targetName;
	}

	public long getTargetSystemID() {
		return targetSystemID;
	}

	public long getAsyncPendingSize() {
		return asyncPendingSize;
	}

	public boolean isPrimary() {
		return primary;
	}

	public String getGroupName() {
		return groupName;
	}
	
	/**
	 * Derives the primary-side group name from groupName and groupRole; getPrimaryName does the
	 * same with the inherited name.
	 */
	public String getPrimaryGroupName() {
		return TPDRemoteCopyGroup.calculatePrimaryName(groupName, groupRole);
	}
	
	public TPDRCopyGroupRole getGroupRole() {
		return groupRole;
	}

	public String getPrimaryName() {
		return TPDRemoteCopyGroup.calculatePrimaryName(this.name, groupRole);
	}

	/**
	 * Matches the full description against "Syncing", case-sensitively, unlike the
	 * short-description checks on the group target. A null state or description gives false.
	 */
	public boolean isSyncing() {
		if(state != null && state.getDescription() != null) {
			if(state.getDescription().equals("Syncing"))
				return true;
			else
				return false;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Same test as isSyncing, against "Synced"; the group target's isSynced needs this to be true
	 * for every volume.
	 */
	public boolean isSynced() {
		if(state != null && state.getDescription() != null) {
			if(state.getDescription().equals("Synced"))
				return true;
			else
				return false;
		}
		else {
			return false;
		}
	}
			
	/**
	 * Gives -1 when not syncing, and 0 when the length is 0 so there is no division by zero.
	 * Otherwise integer division truncates: offset 333 of length 1000 gives 33.
	 */
	public long getSyncPercentage() {
		if(!isSyncing())
			return -1;
		
		if (syncLength == 0)
			return 0;
		
		return syncOffset * 100 / syncLength;
	}
	
	/**
	 * Combines this volume's state with the inherited overallState; the target's
	 * getWorstVolumeState ranks these results.
	 */
	@Override
	public TPDComponentState getComponentState() {
		TPDComponentState compState = TPDComponentState.build(state, overallState);
		return compState;
	}


	/**
	 * Runs the null, type and parent checks, then returns false at the first stored field that
	 * differs.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof TPDRemoteCopyGroupVolume)) {
			return false;
		}
		
		if(!super.equalProperties(obj)) {
			return false;
		}
		
		TPDRemoteCopyGroupVolume other = (TPDRemoteCopyGroupVolume)obj;
		if(!StringUtils.equals(this.resyncSnapshot, other.resyncSnapshot)) {
			return false;
		}
		if(!StringUtils.equals(this.syncSnapshot, other.syncSnapshot)) {
			return false;
		}
		if(!TPDCompareUtil.equalProperties(this.state, other.state)) {
			return false;
		}
		if(this.syncOffset != other.syncOffset) {
			return false;
		}
		if(this.syncLength != other.syncLength) {
			return false;
		}
		if(this.remoteID != other.remoteID) {
			return false;
		}
		if(!StringUtils.equals(this.remoteName, other.remoteName)) {
			return false;
		}
		if(!TPDCompareUtil.equals(this.syncTime, other.syncTime)) {
			return false;
		}
		if(!StringUtils.equals(this.iteration, other.iteration)) {
			return false;
		}
		if(!StringUtils.equals(this.syncIteration, other.syncIteration)) {
			return false;
		}
		if(!StringUtils.equals(this.resyncIteration, other.resyncIteration)) {
			return false;
		}
		if(!StringUtils.equals(this.targetName, other.targetName)) {
			return false;
		}
		if(!StringUtils.equals(this.targetSystemName, other.targetSystemName)) {
			return false;
		}
		if(this.targetSystemID != other.targetSystemID) {
			return false;
		}
		if(this.primary != other.primary) {
			return false;
		}
		if(!StringUtils.equals(this.groupName, other.groupName)) {
			return false;
		}
		if(this.groupRole != other.groupRole) {
			return false;
		}
		if(this.asyncPendingSize != other.asyncPendingSize) {
			return false;
		}
		
		// If we got this far, then we matched the two objects
		return true;
	}
}
