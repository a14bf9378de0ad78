/*
 * Holds the properties of a virtual volume as a mutable bean on top of TPDBaseObject: links to a
 * virtual machine and a storage container, sizes, flags, CPG names, space breakdowns and remote
 * copy state. Each field has plain accessors, and the boolean flags have both get and is forms.
 * update overwrites every field from another TPDVvol after the base class has copied its own.
 * equalProperties checks the base class first and then each field in turn, returning false at the
 * first difference or on any exception. All three constructors enable domain allowance.
 */
package com.zennoro.inform.data.vvol;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class TPDVvol extends TPDBaseObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The short field names vmUID, scUID and tptype are exposed as getVirtualMachineUID,
	 * getStorageContainerUID and getTpType, so the accessor names do not match the field names.
	 */
	private String vmUID = null;
	private String scUID = null;
	private String type = null;
	/**
	 * Stays -1 until setParentId is called, and equalProperties compares it with !=, so two
	 * volumes that never had it set compare equal on this field.
	 */
	private long parentId = -1;
	private long physicalSize = 0;
	private long logicalSize = 0;
	private String tptype = null;
	private boolean isMultiSpace = false;
	private boolean isSnapshotDisable = false;
	private Calendar creationTime;
	private boolean isTdvv = false;
	private int bindState = 0;
	private Calendar lastStateTime;
	private String userCpg = null;
	private String snapCpg = null;
	private String storagePolicy;
	private String copyofName = null;
	private long ddcSize = 0;
	private long ddsSize = 0;
	private long tdvvWrittenSize = 0;
	private TPDDevType devType = null;
	private TPDVolumeSpace adminSpace = null;
	private TPDVolumeSpace snapSpace = null;
	private TPDVolumeSpace userSpace = null;
	private TPDSpace virtualSpace = null;
	private String remoteCopyGroupName = null;
	private String remoteCopyRole = null;
	private String remoteCopyStatus = null;
	private Calendar remoteCopyLastSyncTime = null;

	/**
	 * Leaves every field at its declared default and only enables domain allowance.
	 */
	public TPDVvol() {
		setDomainAllowed(true);
	}

	/**
	 * Assigns the inherited name field directly and passes no UID to the base class.
	 */
	public TPDVvol(String name) {
		this.name = name;
		setDomainAllowed(true);
	}

	/**
	 * The parentUID string goes to the base class and is not linked to the numeric parentId field.
	 */
	public TPDVvol(String UID, String parentUID) {
		super(UID, parentUID);
		setDomainAllowed(true);
	}

	public String getVirtualMachineUID() {
		return vmUID;
	}

	public void setVirtualMachineUID(String vmUID) {
		this.vmUID = vmUID;
	}

	public String getStorageContainerUID() {
		return scUID;
	}

	public void setStorageContainerUID(String scUID) {
		this.scUID = scUID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getPhysicalSize() {
		return physicalSize;
	}

	public void setPhysicalSize(long physicalSize) {
		this.physicalSize = physicalSize;
	}

	public long getLogicalSize() {
		return logicalSize;
	}

	public void setLogicalSize(long logicalSize) {
		this.logicalSize = logicalSize;
	}

	public String getTpType() {
		return tptype;
	}

	public void setTpType(String tptype) {
		this.tptype = tptype;
	}

	public String getCopyofName() {
		return copyofName;
	}

	public void setCopyofName(String copyofName) {
		this.copyofName = copyofName;
	}

	/**
	 * Returns the same field as isMultiSpace below; the same get/is pairing is used for the
	 * snapshot-disable and Tdvv flags.
	 */
	public boolean getMultiSpace() {
		return isMultiSpace;
	}

	public void setMultiSpace(boolean isMultiSpace) {
		this.isMultiSpace = isMultiSpace;
	}

	public boolean isMultiSpace() {
		return isMultiSpace;
	}

	public boolean getSnapshotDisable() {
		return isSnapshotDisable;
	}

	public void setSnapshotDisable(boolean isSnapshotDisable) {
		this.isSnapshotDisable = isSnapshotDisable;
	}

	public boolean isSnapshotDisable() {
		return isSnapshotDisable;
	}

	public Calendar getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Calendar creationTime) {
		this.creationTime = creationTime;
	}

	public boolean getTdvv() {
		return isTdvv;
	}

	public void setTdvv(boolean isTdvv) {
		this.isTdvv = isTdvv;
	}

	public boolean isTdvv() {
		return isTdvv;
	}

	public int getBindState() {
		return bindState;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}

	public Calendar getLastStateTime() {
		return lastStateTime;
	}

	public void setLastStateTime(Calendar lastStateTime) {
		this.lastStateTime = lastStateTime;
	}

	public String getUserCpg() {
		return userCpg;
	}

	public void setUserCpg(String userCpg) {
		this.userCpg = userCpg;
	}

	public String getSnapCpg() {
		return snapCpg;
	}

	public void setSnapCpg(String snapCpg) {
		this.snapCpg = snapCpg;
	}

	public String getStoragePolicy() {
		return storagePolicy;
	}

	public void setStoragePolicy(String storagePolicy) {
		this.storagePolicy = storagePolicy;
	}

	public long getDDCSize() {
		return ddcSize;
	}

	public void setDDCSize(long ddcSize) {
		this.ddcSize = ddcSize;
	}

	public long getDDSSize() {
		return ddsSize;
	}

	public void setDDSSize(long ddsSize) {
		this.ddsSize = ddsSize;
	}

	public long getTdvvWrittenSize() {
		return tdvvWrittenSize;
	}

	public void setTdvvWrittenSize(long tdvvWrittenSize) {
		this.tdvvWrittenSize = tdvvWrittenSize;
	}

	public TPDDevType getDeviceType() {
		return devType;
	}

	public void setTPDDevType(TPDDevType devType) {
		this.devType = devType;
	}

	public void setAdminSpace(TPDVolumeSpace adminSpace) {
		this.adminSpace = adminSpace;
	}

	public TPDVolumeSpace getAdminSpace() {
		return adminSpace;
	}

	public void setSnapSpace(TPDVolumeSpace snapSpace) {
		this.snapSpace = snapSpace;
	}

	public TPDVolumeSpace getSnapSpace() {
		return snapSpace;
	}

	public void setUserSpace(TPDVolumeSpace userSpace) {
		this.userSpace = userSpace;
	}

	public TPDVolumeSpace getUserSpace() {
		return userSpace;
	}

	public void setVirtualSpace(TPDSpace virtualSpace) {
		this.virtualSpace = virtualSpace;
	}

	public TPDSpace getVirtualSpace() {
		return virtualSpace;
	}

	public String getRemoteCopyGroupName() {
		return remoteCopyGroupName;
	}

	public void setRemoteCopyGroupName(String remoteCopyGroupName) {
		this.remoteCopyGroupName = remoteCopyGroupName;
	}

	public String getRemoteCopyRole() {
		return remoteCopyRole;
	}

	public void setRemoteCopyRole(String remoteCopyRole) {
		this.remoteCopyRole = remoteCopyRole;
	}

	public String getRemoteCopyStatus() {
		return remoteCopyStatus;
	}

	public void setRemoteCopyStatus(String remoteCopyStatus) {
		this.remoteCopyStatus = remoteCopyStatus;
	}

	public Calendar getRemoteCopyLastSyncTime() {
		return remoteCopyLastSyncTime;
	}

	public void setRemoteCopyLastSyncTime(Calendar remoteCopyLastSyncTime) {
		this.remoteCopyLastSyncTime = remoteCopyLastSyncTime;
	}

	/**
	 * A null argument does nothing, and any type other than TPDVvol throws
	 * IllegalArgumentException before anything is changed.
	 */
	public void update(Object obj) {
		if (obj == null)
			return;
		if (!(obj instanceof TPDVvol)) {
			throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
		}
		// The base class copies its own state before the fields below are overwritten, so a full
		// refresh needs both steps.
		super.update(obj);
		TPDVvol other = (TPDVvol) obj;
		this.vmUID = other.vmUID;
		this.scUID = other.scUID;
		this.type = other.type;
		this.parentId = other.parentId;
		this.physicalSize = other.physicalSize;
		this.logicalSize = other.logicalSize;
		this.tptype = other.tptype;
		this.isMultiSpace = other.isMultiSpace;
		this.isSnapshotDisable = other.isSnapshotDisable;
		this.isTdvv = other.isTdvv;
		this.bindState = other.bindState;
		// Calendar and space objects are copied by reference, so after the update both volumes
		// share the same instances, and a later change to one is seen through the other.
		this.creationTime = other.creationTime;
		this.lastStateTime = other.lastStateTime;
		this.userCpg = other.userCpg;
		this.snapCpg = other.snapCpg;
		this.storagePolicy = other.storagePolicy;
		this.copyofName = other.copyofName;
		this.ddcSize = other.ddcSize;
		this.ddsSize = other.ddsSize;
		this.tdvvWrittenSize = other.tdvvWrittenSize;
		this.devType = other.devType;
		this.adminSpace = other.adminSpace;
		this.snapSpace = other.snapSpace;
		this.userSpace = other.userSpace;
		this.virtualSpace = other.virtualSpace;
		this.remoteCopyGroupName = other.remoteCopyGroupName;
		this.remoteCopyRole = other.remoteCopyRole;
		this.remoteCopyStatus = other.remoteCopyStatus;
		this.remoteCopyLastSyncTime = other.remoteCopyLastSyncTime;
	}

	/**
	 * The checks run in a fixed order: null gives false, the same instance gives true, a different
	 * type gives false, and a base-class mismatch gives false before any field here is read.
	 */
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!(obj instanceof TPDVvol))
			return false;
		if (!super.equalProperties(obj))
			return false;
		TPDVvol other = (TPDVvol) obj;
		// Every field comparison runs inside this try, so an exception from a helper is logged and
		// counts as not equal rather than reaching the caller.
		try {
			// StringUtils.equals counts two nulls as equal and a null against a non-null as
			// different.
			if (!StringUtils.equals(this.vmUID, other.vmUID))
				return false;
			if (!StringUtils.equals(this.scUID, other.scUID))
				return false;
			if (!StringUtils.equals(this.type, other.type))
				return false;
			if (this.parentId != other.parentId)
				return false;
			if (this.logicalSize != other.logicalSize)
				return false;
			if (this.physicalSize != other.physicalSize)
				return false;
			if (!StringUtils.equals(this.tptype, other.tptype))
				return false;
			if (this.isMultiSpace != other.isMultiSpace)
				return false;
			if (this.isSnapshotDisable != other.isSnapshotDisable)
				return false;
			if (this.isTdvv != other.isTdvv)
				return false;
			if (this.bindState != other.bindState)
				return false;
			// Calendar fields are compared through TPDCompareUtil.equals rather than by reference.
			if (!TPDCompareUtil.equals(this.creationTime, other.creationTime))
				return false;
			if (!TPDCompareUtil.equals(this.lastStateTime, other.lastStateTime))
				return false;
			if (!StringUtils.equals(this.userCpg, other.userCpg))
				return false;
			if (!StringUtils.equals(this.snapCpg, other.snapCpg))
				return false;
			if (!StringUtils.equals(this.storagePolicy, other.storagePolicy))
				return false;
			if (!StringUtils.equals(this.copyofName, other.copyofName))
				return false;
			if (this.ddcSize != other.ddcSize)
				return false;
			if (this.ddsSize != other.ddsSize)
				return false;
			if (this.tdvvWrittenSize != other.tdvvWrittenSize)
				return false;
			// Compared by reference, so both fields must hold the same instance or both be null.
			if (this.devType != other.devType)
				return false;
			// Space objects are compared with TPDCompareUtil.equalProperties rather than by
			// reference.
			if (!TPDCompareUtil.equalProperties(this.adminSpace, other.adminSpace))
				return false;
			if (!TPDCompareUtil.equalProperties(this.snapSpace, other.snapSpace))
				return false;
			if (!TPDCompareUtil.equalProperties(this.userSpace, other.userSpace))
				return false;
			if (!TPDCompareUtil.equalProperties(this.virtualSpace, other.virtualSpace))
				return false;
			if (!StringUtils.equals(this.remoteCopyGroupName, other.remoteCopyGroupName))
				return false;
			if (!StringUtils.equals(this.remoteCopyRole, other.remoteCopyRole))
				return false;
			if (!StringUtils.equals(this.remoteCopyStatus, other.remoteCopyStatus))
				return false;
			if (!TPDCompareUtil.equals(this.remoteCopyLastSyncTime, other.remoteCopyLastSyncTime))
				return false;
		} catch (Exception e) {
			// getName() may be null here, which only changes the log text.
			Logger.getLogger(TPDVvol.class).error("Error in equalsProperties for " + getName(), e);
			return false;
		}
		// Reached only when the base-class check and every field comparison above have matched.
		return true;
	}
}
