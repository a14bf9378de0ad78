package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.util.DeDuper;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Extends the provisioning object with:<br> 
 * VVName, HostName, LUN, Type, PortType, VolumeWWN, MultipathType, FailedPathPolicy,<br>
 * MonitorInterval, HostDeviceName, Status<br>
 * If Type is not VLUN then PortType is not applicable and set to &lt;unknown&gt; <br>
 * The Status will only be set if Active is true. </p>
 */
public class TPDVlun extends TPDProvisioningObject {

    private static final long serialVersionUID = 1L;

    // Volume Name (active) OR template name (template)
    private String volumeName = null;

    // Host name.
    private String hostName = null;

    // LPID. Only present on active.
    private TPDLpid lpid = null;

    // Active mode?
    private boolean active = false;

    // Type: active, host, template, matched set 
    private TPDXlatType type = null;

    // Port type.
    private TPDPortType portType = TPDPortType.UNKNOWN;

    // Volume WWN as hex text, null if not set.
    private String volumeWwn = null;

    // Multipath type.
    private TPDXlatType multiPathType = null;

    // Failed path policy.
    private TPDXlatType failedPathPolicy = null;

    // monitor interval. -1 for unknown
    private int monitorInterval = -1;

    // Host device name. MultiPathDevice(name) or null.
    private String hostDeviceName = null;

    // Status: online, offline, error, unknown. null if not active.
    private TPDXlatType status = null;

    // The Active UID list.
    private List<String> activeUIDs = null;

    // Remote copy volume access. None, read_only, read_write or unknown
    private TPDRCopyVolumeAccess remoteCopyAccess = TPDRCopyVolumeAccess.UNKNOWN;

    // Properties associated with the mount point
    // Volume Manager (name) or null.
    private String volumeManager = null;

    // Volume manager: Raw Volume name
    private String rawVolume = null;

    // Volume manager: Disk Partition
    private String diskPartition = null;

    // Volume manager: Volume Group
    private String volumeGroup = null;

    // Volume manager: Mount point directory. (something like /disk0)
    private String mountPoint = null;

    // Volume manager: Used Space (MB)
    private long usedSpace = -1;

    // Volume manager: Mount Point FSAU (File System available unit)
    private long mountPointFsau = -1;

    // Device WWNS.  0 WWN or more separated by |  , null if not reported.
    private String deviceWwns = null;

    // System report, host path report Types Only: VV reserved user space (MB)
    private long vvReservedUserSpace = -1;

    // System report, host path report Types Only: VV size
    private long vvSize = -1;

    /**
     * Default Constructor sets all values to defaults.
     */
    public TPDVlun() {
        super();
    }

    /**
     * Partial constructor, for collecting and generating reports
     * 
     * @param UID
     * @param parentUID
     */
    public TPDVlun(final String UID, final String parentUID) {
        super(UID, parentUID);
    }

    /**
     * Set the volume name OR template name (whatever the vlun refers to as the volume).
     * 
     * @param vvName
     */
    public void setVolumeName(final String vvName) {
        this.volumeName = vvName;
    }

    /**
     * Set the host name (if applicable). May contain wildcards. Not null if active, passed by caller
     * 
     * @param hostName
     */
    public void setHostName(final String hostName) {
        // Host names are interned, so equal names share one String instance across the many VLUN
        // objects built for a report; null stays null.
        this.hostName = (hostName != null) ? hostName.intern() : null;
    }

    /**
     * Set the LPID (active ones only). Not null if active, passed by caller
     * 
     * @param lpid
     */
    public void setLpid(final TPDLpid lpid) {
        this.lpid = lpid;
    }

    /**
     * Set the Active. Passed by caller.
     * 
     * @param active
     */
    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * <p>Set the Type (always Not null, passed by the caller).</p> 
     * <p>(active, host, template, matched set) </p>
     * @param type
     */
    public void setType(final TPDXlatType type) {
        this.type = type;
    }

    /**
     * Set the port type (VLUN only, otherwise UNKNOWN is set)
     * 
     * @param portType
     */
    public void setPortType(final TPDPortType portType) {
        this.portType = portType;
    }

    /**
     * Set the volume WWN (active only) as hex text. Not null if active and port, passed by caller. 
     * @param volumeWwn
     */
    public void setVolumeWwn(final String volumeWwn) {
        this.volumeWwn = volumeWwn;
    }

    /**
     * Set the multipath type. Always set (passed by calling context)
     * 
     * @param multiPathType
     */
    public void setMultiPathType(final TPDXlatType multiPathType) {
        this.multiPathType = multiPathType;
    }

    /**
     * Set the failed path policy. Not null if active, passed by caller
     * 
     * @param failedPathPolicy
     */
    public void setFailedPathPolicy(final TPDXlatType failedPathPolicy) {
        this.failedPathPolicy = failedPathPolicy;
    }

    /**
     * Set the monitor interval. -1 if not active, passed by caller.
     * 
     * @param monitorInterval
     */
    public void setMonitorInterval(final int monitorInterval) {
        this.monitorInterval = monitorInterval;
    }

    /**
     * Set the host device name (linux). Null if not active or not linux.
     * 
     * @param hostDeviceName
     */
    public void setHostDeviceName(final String hostDeviceName) {
        this.hostDeviceName = hostDeviceName;
    }

    /**
     * Set the status (hostpath report only). Null if not active, passed by caller.
     * 
     * @param status
     */
    public void setStatus(final TPDXlatType status) {
        this.status = status;
    }

    /**
     * Set the UID list (only used for Host Path reports). If null, null is set.
     * 
     * @param activeUIDs
     */
    public void setActiveUIDs(final List<String> activeUIDs) {
        // The list is copied element by element into a new ArrayList, so later changes to the
        // caller's list do not reach this object. Each UID goes through DeDuper.intern under a
        // shared bucket name.
        if (activeUIDs != null) {
            this.activeUIDs = new ArrayList<>();
            for (final String activeUID : activeUIDs) {
                this.activeUIDs.add(DeDuper.intern(activeUID, "TPDVlun:activeUids"));
            }
        } else {
            // A null argument keeps the field null rather than an empty list, so getActiveCount
            // still returns 0 and equality can tell "not reported" apart from "reported empty".
            this.activeUIDs = null;
        }
    }

    /**
     * Sets Remote Copy Volume Access. Defaults to UNKNOWN
     * 
     * @param remoteCopyAccess
     */
    public void setRemoteCopyAccess(final TPDRCopyVolumeAccess remoteCopyAccess) {
        this.remoteCopyAccess = remoteCopyAccess;
    }

    /**
     * Set the volume Manager (linux). Null if null (probably not linux).
     * 
     * @param volumeManager
     */
    public void setVolumeManager(final String volumeManager) {
        this.volumeManager = volumeManager;
    }

    /**
     * Set the rawVolume (linux). Null if null.
     * 
     * @param rawVolume
     */
    public void setRawVolume(final String rawVolume) {
        this.rawVolume = rawVolume;
    }

    /**
     * Set the disk partition. Null if null.
     * 
     * @param diskPartition
     */
    public void setDiskPartition(final String diskPartition) {
        this.diskPartition = diskPartition;
    }

    /**
     * Set the volume group. Null if null.
     * 
     * @param volumeGroup
     */
    public void setVolumeGroup(final String volumeGroup) {
        this.volumeGroup = volumeGroup;
    }

    /**
     * Set the mount point. Null if null.
     * 
     * @param mountPoint
     */
    public void setMountPoint(final String mountPoint) {
        this.mountPoint = mountPoint;
    }

    /**
     * Set the used space (MB). < 0 if null (not reported).
     * 
     * @param usedSpace
     */
    public void setUsedSpace(final long usedSpace) {
        this.usedSpace = usedSpace;
    }

    /**
     * Set the mount point FSAU. < 0 if null (not reported).
     * 
     * @param mountPointFsau
     */
    public void setMountPointFsau(final long mountPointFsau) {
        this.mountPointFsau = mountPointFsau;
    }

    /**
     * Set the device WWNS (hostpath and vluns), or null if none. Intended to hold 0 to many.
     * 
     * @param deviceWwns
     */
    public void setDeviceWwns(final String deviceWwns) {
        this.deviceWwns = deviceWwns;
    }

    /**
     * Set the VV reserved User space (MB) (host path reports only).
     * 
     * @param vvReservedUserSpace
     */
    public void setVvReservedUserSpace(final long vvReservedUserSpace) {
        this.vvReservedUserSpace = vvReservedUserSpace;
    }

    /**
     * Set the VV size (MB) (host path reports only).
     * 
     * @param vvSize
     */
    public void setVvSize(final long vvSize) {
        this.vvSize = vvSize;
    }

    // Getters

    /**
     * Get the volume name
     * 
     * @return String
     */
    public String getVolumeName() {
        return volumeName;
    }

    /**
     * get the host name
     * 
     * @return String
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Get the LPID
     * 
     * @return TPDLpid
     */
    public TPDLpid getLpid() {
        return lpid;
    }

    /**
     * Get the Active
     * 
     * @return boolean
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Get the Type
     * 
     * @return TPDXlatType
     */
    public TPDXlatType getType() {
        return type;
    }

    /**
     * Get the port type
     * 
     * @return TPDPortType
     */
    public TPDPortType getPortType() {
        return portType;
    }

    /**
     * Get the VolumeWWN. BigInt is parsed from HEX .Use toString(16));
     * 
     * @return BigInteger
     */
    public BigInteger getVolumeWwn() {
        // The stored text is parsed as base 16 on every call, e.g. "1F" gives 31. A null WWN
        // returns the -1 default, and text that is not valid hex throws NumberFormatException at
        // this point, not in the setter.
        return volumeWwn == null ? DefaultValues.BIG_INT_NEG_1 : new BigInteger(volumeWwn, 16);
    }

    /**
     * Return the multipath Type
     * 
     * @return multiPathType
     */
    public TPDXlatType getMultiPathType() {
        return multiPathType;
    }

    /**
     * Get the failed path policy
     * 
     * @return TPDXlatType
     */
    public TPDXlatType getFailedPathPolicy() {
        return failedPathPolicy;
    }

    /**
     * get the monitor interval
     * 
     * @return int
     */
    public int getMonitorInterval() {
        return monitorInterval;
    }

    /**
     * Get the host device name (linux)
     * 
     * @return String
     */
    public String getHostDeviceName() {
        return hostDeviceName;
    }

    /**
     * Get the status (host path type reports)
     * 
     * @return TPDXlatType
     */
    public TPDXlatType getStatus() {
        return status;
    }

    /**
     * Get the active UIDs (host path reports only). Note may be NULL (default) if not used.
     * 
     * @return List&lt;String&gt;
     */
    public List<String> getActiveUIDs() {
        return activeUIDs;
    }

    /**
     * Get remote copy volume access.
     * 
     * @return TPDRCopyVolumeAccess
     */
    public TPDRCopyVolumeAccess getRemoteCopyAccess() {
        return remoteCopyAccess;
    }

    /**
     * Get the volume manager (linux)
     * 
     * @return String
     */
    public String getVolumeManager() {
        return volumeManager;
    }

    /**
     * Get the raw volume (linux)
     * 
     * @return String
     */
    public String getRawVolume() {
        return rawVolume;
    }

    /**
     * Get the disk partition (linux)
     * 
     * @return String
     */
    public String getDiskPartition() {
        return diskPartition;
    }

    /**
     * Get the volume group (linux)
     * 
     * @return String
     */
    public String getVolumeGroup() {
        return volumeGroup;
    }

    /**
     * Get the mount point (linux)
     * 
     * @return String
     */
    public String getMountPoint() {
        return mountPoint;
    }

    /**
     * Get the used space (linux)
     * 
     * @return long
     */
    public long getUsedSpace() {
        return usedSpace;
    }

    /**
     * Get the mount point FSAU (linux)
     * 
     * @return long
     */
    public long getMountPointFsau() {
        return mountPointFsau;
    }

    /**
     * Get the Device WWNS as one string.
     * 
     * @return String
     */
    public String getDeviceWwns() {
        return deviceWwns;
    }

    /**
     * Get the VV reserved user space (MB)
     * 
     * @return long
     */
    public long getVvReservedUserSpace() {
        return vvReservedUserSpace;
    }

    /**
     * get the VV size (MB)
     * 
     * @return long
     */
    public long getVvSize() {
        return vvSize;
    }

    /**
     * get the active path count (0 if none)
     * 
     * @return int
     */
    public int getActiveCount() {
        // A null list counts as zero paths, so callers need no null check.
        return (activeUIDs == null) ? 0 : activeUIDs.size();
    }


    /** 
     * Returns true if this object is a Host, not a Port
     * @return boolean 
     */
    public boolean isHostSees() {
        // This matches the type's short description against "host", ignoring case. A null type
        // gives false.
        return checkType("host");
    }

    /** 
     * Returns true if this object is a Port, not a Host
     * @return boolean 
     */
    public boolean isPortPresent() {
        // This matches against "port" in the same way, so at most one of isHostSees and
        // isPortPresent can be true for a given type.
        return checkType("port");
    }

    @Override
    public TPDDevType getDeviceType() {
        return TPDDevType.UNKNOWN;
    }

    @Override
    public TPDDevSpeed getDeviceSpeed() {
        return null;
    }

    @Override
    public TPDRaid getRaid() {
        return TPDRaid.UNKNOWN;
    }

    /**
     * The check runs in this order: type, then base-class properties, then this class's general
     * fields. The instanceof test makes the later cast in equalGeneralProperties safe.
     */
    @Override
    public boolean equalProperties(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDVlun)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }    
        if (!this.equalGeneralProperties((TPDProvisioningObject) obj)) {
            return false;
        }    
        return true;
    }


    @Override
    public boolean equalGeneralProperties(TPDProvisioningObject obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDVlun)) {
            return false;
        }
        // Never null at this stage..
        if (!super.equalGeneralProperties(obj)) {
            return false;
        }

        final TPDVlun other = (TPDVlun) obj;
        // Only the identity, path and status fields are compared. The volume-manager fields, the
        // device WWNs and the space sizes are left out, so two VLUNs that differ only in those
        // count as equal.
        if (!StringUtils.equals(volumeName, other.volumeName)) {
            return false;
        }
        if (!StringUtils.equals(hostName, other.hostName)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(lpid, other.lpid)) {
            return false;
        }
        if (active != other.active) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(type, other.type)) {
            return false;
        }
        if (portType != other.portType) {
            return false;
        }
        if (!StringUtils.equals(volumeWwn, other.volumeWwn)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(multiPathType, other.multiPathType)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(failedPathPolicy, other.failedPathPolicy)) {
            return false;
        }
        if (monitorInterval != other.monitorInterval) {
            return false;
        }
        if (!StringUtils.equals(hostDeviceName, other.hostDeviceName)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(status, other.status)) {
            return false;
        }
        if (!TPDCompareUtil.equalsString(activeUIDs, other.activeUIDs)) {
            return false;
        }
        if (remoteCopyAccess != other.remoteCopyAccess) {
            return false;
        }

        return true;
    }

    /**
     * Make and return the host path reports SUM UID for this vlun.
     * 
     * @return String
     */
    public String makeVlunPathSumUID() {
        // A path summary UID is only defined for active VLUNs. Any other state throws an unchecked
        // exception rather than returning a partial id.
        if (!active) {
            throw new RuntimeException("Only allowed for active VLUNs");
        }
        // The UID has the form parentUID-hostName-volumeName-id, e.g. "vv1-hostA-vol7-3". A null
        // part is appended as the text "null".
        final StringBuilder uuidBuilder = new StringBuilder(parentUID);
        uuidBuilder.append("-").append(hostName).append("-");
        uuidBuilder.append(volumeName).append("-").append(id);
        return uuidBuilder.toString();
    }


    private boolean checkType(final String txtType) {
        if (type == null) {
            return false;
        }
        // Comparison is on the short description text of the type, not on its identity, so a
        // change to those descriptions changes the result.
        final String descr = type.getShortDescription();
        return TPDStringUtil.nonNullEqualsIgnoreCase(descr, txtType);
    }

    /**
     * Returns ACTIVE for active VLUNs, otherwise TEMPLATE.
     * @return TPDExportState
     */
    public TPDExportState getExportState() {
        // Every VLUN that is not active is reported as TEMPLATE. No third state is produced.
        return active ? TPDExportState.ACTIVE : TPDExportState.TEMPLATE;
    }

}
