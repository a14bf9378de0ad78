/*
 * Models a virtual machine as a provisioning object: its UUID, guest OS, storage container
 * references, state, binding host and timestamps, CPGs, sizes, storage policy, vvols and
 * remote-copy details. Remote-copy group names, roles, statuses and last sync times are kept as
 * separate lists that grow through add methods, beside single overall values for role, status and
 * sync time. Device type, speed and RAID come from fixed overrides rather than stored data. update
 * and equalProperties walk the same fields after their base-class versions, so a new field must be
 * added to both.
 */
package com.zennoro.inform.data.vvol;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDVirtualMachine extends TPDProvisioningObject
{
    private static final long serialVersionUID = 1L;
    private String uuid = null;
    private String guestOS = null;
    /**
     * The list fields start as empty ArrayLists, so the add and clear methods work on a new object
     * without any setter call; the Calendar fields and the storage policy start as null.
     */
    private List<String> scUUIDs = new ArrayList<String>();
    private List<String> scUIDs = new ArrayList<String>();
	private int vmState = 0;
    private String lastBindHost = null;
    private Calendar creationTime;
    private long domainId = 0;
    private Calendar lastStateTime;
    private Calendar lastPwrTime;
    private String userCpg = null;
    private String snapCpg = null;
    private int physicalSize = 0;
    private int logicalSize = 0;
    private TPDStoragePolicy storagePolicy;
    private int snapCount = 0;
    private int vvolCount = 0;
    private List<TPDVvol> vvols = new ArrayList<TPDVvol>();
    private List<String> remoteCopyGroupNames = new ArrayList<String>();
    private String overallRemoteCopyRole = null;
    private List<String> remoteCopyRoles = new ArrayList<String>();
    private String overallRemoteCopyStatus = null;
    private List<String> remoteCopyStatuses = new ArrayList<String>();
    private Calendar overallRemoteCopyLastSyncTime = null;
    private List<Calendar> remoteCopyLastSyncTimes = new ArrayList<Calendar>();

    public TPDVirtualMachine()
    {
        setDomainAllowed(true);
    }

    /**
     * Sets the inherited name field directly; unlike the two-argument form, it passes no UID or
     * parent UID to the base class.
     */
    public TPDVirtualMachine(String name)
    {
        this.name = name;
        setDomainAllowed(true);
    }

    public TPDVirtualMachine(String UID, String parentUID)
    {
        super(UID, parentUID);
        setDomainAllowed(true);
    }

    public String getUUID()
    {
        return uuid;
    }

    public void setUUID(String uuid)
    {
        this.uuid = uuid;
    }

    public String getGuestOS()
    {
        return guestOS;
    }

    public void setGuestOS(String guestOS)
    {
        this.guestOS = guestOS;
    }

    /**
     * Gets the storage container identifiers for this VM.
     * @return storage container identifiers for this VM
     */
    public List<String> getStorageContainerUUIDs()
    {
        return scUUIDs;
    }

    /**
     * Appends instead of replacing: calling it with "a" and then "b" leaves the list as [a, b],
     * and passing the same value twice stores it twice.
     */
    public void setStorageContainerUUID(String scUUID)
    {
        addStorageContainerUUID(scUUID);
    }

    public void addStorageContainerUUID(String scUUID)
    {
        scUUIDs.add(scUUID);
    }

    /**
     * UIDs are kept in a list of their own, separate from the UUIDs above, and only this list has
     * a clear method.
     */
    public List<String> getStorageContainerUIDs()
    {
        return scUIDs;
    }

    public void addStorageContainerUID(String scUID)
    {
        scUIDs.add(scUID);
    }

    public void clearStorageContainerUIDs()
    {
        scUIDs.clear();
    }

    public int getVmState()
    {
        return vmState;
    }
    
    public void setVmState(int vmState)
    {
        this.vmState = vmState;
    }

    public Calendar getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Calendar creationTime)
    {
        this.creationTime = creationTime;
    }

    public long getDomainId()
    {
        return domainId;
    }

    /**
     * Takes an int and widens it into the long field, so only values in int range can be set here
     * even though getDomainId returns a long.
     */
    public void setDomainId(int domainId)
    {
        this.domainId = domainId;
    }

    public String getLastBindHost()
    {
        return lastBindHost;
    }

    public void setLastBindHost(String lastBindHost)
    {
        this.lastBindHost = lastBindHost;
    }

    public Calendar getLastStateTime()
    {
        return lastStateTime;
    }

    public void setLastStateTime(Calendar lastStateTime)
    {
        this.lastStateTime = lastStateTime;
    }

    public Calendar getLastPowerTime()
    {
        return lastPwrTime;
    }

    public void setLastPowerTime(Calendar lastPwrTime)
    {
        this.lastPwrTime = lastPwrTime;
    }

    public String getUserCpg()
    {
        return userCpg;
    }

    public void setUserCpg(String userCpg)
    {
        this.userCpg = userCpg;
    }

    public String getSnapCpg()
    {
        return snapCpg;
    }

    public void setSnapCpg(String snapCpg)
    {
        this.snapCpg = snapCpg;
    }

    public int getPhysicalSize()
    {
        return physicalSize;
    }

    public void setPhysicalSize(int physicalSize)
    {
        this.physicalSize = physicalSize;
    }

    public int getLogicalSize()
    {
        return logicalSize;
    }

    public void setLogicalSize(int logicalSize)
    {
        this.logicalSize = logicalSize;
    }

    public int getSnapCount()
    {
    	return snapCount;
    }
    
    public void setSnapCount(int snapCount)
    {
    	this.snapCount = snapCount;
    }
    
    public int getVvolCount()
    {
    	return vvolCount;
    }
    
    public void setVvolCount(int vvolCount)
    {
        this.vvolCount = vvolCount;
    }

    public TPDStoragePolicy getStoragePolicy()
    {
    	return storagePolicy;
    }
    
    public void setStoragePolicy(TPDStoragePolicy storagePolicy)
    {
    	this.storagePolicy = storagePolicy;
    }
    
    public List<TPDVvol> getVvols()
    {
        return vvols;
    }
    
    /**
     * Stores the caller's list object itself, and the getter returns that same object, so changes
     * made through either are seen by this VM.
     */
    public void setVvols(List<TPDVvol> vvols)
    {
    	this.vvols = vvols;
    }
    
    public List<String> getRemoteCopyGroupNames()
    {
    	return remoteCopyGroupNames;
    }
    
    /**
     * Group names, roles, statuses and sync times are appended to independent lists; nothing here
     * keeps them the same length or ties entry i of one list to entry i of another.
     */
    public void addRemoteCopyGroupName(String remoteCopyGroupName)
    {
    	remoteCopyGroupNames.add(remoteCopyGroupName);
    }
    
    public String getOverallRemoteCopyRole()
    {
    	return overallRemoteCopyRole;
    }
    
    public void setOverallRemoteCopyRole(String overallRemoteCopyRole)
    {
    	this.overallRemoteCopyRole = overallRemoteCopyRole;
    }

    public List<String> getRemoteCopyRoles()
    {
    	return remoteCopyRoles;
    }
    
    public void addRemoteCopyRole(String remoteCopyRole)
    {
    	remoteCopyRoles.add(remoteCopyRole);
    }
    
    public String getOverallRemoteCopyStatus()
    {
    	return overallRemoteCopyStatus;
    }
    
    public void setOverallRemoteCopyStatus(String overallRemoteCopyStatus)
    {
    	this.overallRemoteCopyStatus = overallRemoteCopyStatus;
    }
    
    public List<String> getRemoteCopyStatuses()
    {
    	return remoteCopyStatuses;
    }
    
    public void addRemoteCopyStatus(String remoteCopyStatus)
    {
    	remoteCopyStatuses.add(remoteCopyStatus);
    }
    
    public Calendar getOverallRemoteCopyLastSyncTime()
    {
    	return overallRemoteCopyLastSyncTime;
    }
    
    public void setOverallRemoteCopyLastSyncTime(Calendar overallRemoteCopyLastSyncTime)
    {
    	this.overallRemoteCopyLastSyncTime = overallRemoteCopyLastSyncTime;
    }
    
    public List<Calendar> getRemoteCopyLastSyncTimes()
    {
    	return remoteCopyLastSyncTimes;
    }
    
    public void addRemoteCopyLastSyncTime(Calendar remoteCopyLastSyncTime)
    {
    	remoteCopyLastSyncTimes.add(remoteCopyLastSyncTime);
    }
    
    /**
     * Device type and RAID are reported as UNKNOWN constants rather than read from stored state.
     */
    @Override
    public TPDDevType getDeviceType()
    {
        return TPDDevType.UNKNOWN;
    }
    /**
     * Returns null, so any caller asking a VM for its device speed must handle a null result.
     */
    @Override
    public TPDDevSpeed getDeviceSpeed()
    {
        return null;
    }
    @Override
    public TPDRaid getRaid()
    {
        return TPDRaid.UNKNOWN;
    }

    /**
     * A null argument is ignored, and a non-VM argument throws IllegalArgumentException before the
     * base fields or any field here are changed.
     */
    @Override
    public void update(Object obj)
    {
        if (obj == null)
            return;
        if (!(obj instanceof TPDVirtualMachine))
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
        super.update(obj);
        TPDVirtualMachine other = (TPDVirtualMachine)obj;

        uuid = other.uuid;
        guestOS = other.guestOS;
        // Every list field and the storage policy are assigned by reference, so after update both
        // VMs share those objects and a later add or clear on one shows on the other.
        scUUIDs = other.scUUIDs;
        scUIDs = other.scUIDs;
        vmState = other.vmState;
        lastBindHost = other.lastBindHost;
        creationTime = other.creationTime;
        domainId =other.domainId;
        lastStateTime = other.lastStateTime;
        lastPwrTime = other.lastPwrTime;
        userCpg = other.userCpg;
        snapCpg = other.snapCpg;
        physicalSize = other.physicalSize;
        logicalSize = other.logicalSize;
        storagePolicy = other.storagePolicy;
        snapCount = other.snapCount;
        vvolCount = other.vvolCount;
        vvols = other.vvols;
        remoteCopyGroupNames = other.remoteCopyGroupNames;
        overallRemoteCopyRole = other.overallRemoteCopyRole;
        remoteCopyRoles = other.remoteCopyRoles;
        overallRemoteCopyStatus = other.overallRemoteCopyStatus;
        remoteCopyStatuses = other.remoteCopyStatuses;
        overallRemoteCopyLastSyncTime = other.overallRemoteCopyLastSyncTime;
        // Reads through the getter, which returns the same field, so this line has the same effect
        // as the direct assignments above.
        remoteCopyLastSyncTimes = other.getRemoteCopyLastSyncTimes();
    }

    /**
     * Checks identity and type first, then the base properties, then each field in turn, returning
     * false at the first difference.
     */
    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof TPDVirtualMachine))
            return false;
        if (!super.equalProperties(obj))
            return false;
        TPDVirtualMachine other = (TPDVirtualMachine)obj;

        // An exception from any comparison below is logged with the VM's name and turned into
        // false instead of being passed to the caller.
        try {
            if (!StringUtils.equals(uuid, other.uuid))
                return false;
            if (!StringUtils.equals(guestOS, other.guestOS))
                return false;
            // String lists, here and in the remote-copy checks below, are compared through
            // TPDCompareUtil.equalsString rather than through List.equals.
            if (!TPDCompareUtil.equalsString(scUUIDs, other.scUUIDs))
                return false;
            if (!TPDCompareUtil.equalsString(scUIDs, other.scUIDs))
                return false;
            if (vmState != other.vmState)
                return false;
            if (!StringUtils.equals(lastBindHost, other.lastBindHost))
                return false;
            if (domainId != other.domainId)
                return false;

            // Calendars
            if (!TPDCompareUtil.equals(creationTime, other.creationTime))
                return false;
            if (!TPDCompareUtil.equals(lastStateTime, other.lastStateTime))
                return false;
            if (!TPDCompareUtil.equals(lastPwrTime, other.lastPwrTime))
                return false;

            if (!StringUtils.equals(userCpg, other.userCpg))
                return false;
            if (!StringUtils.equals(snapCpg, other.snapCpg))
                return false;
            if (logicalSize != other.logicalSize)
                return false;
            if (physicalSize != other.physicalSize)
                return false;
            
            // Storage Policy
            if (!TPDCompareUtil.equalProperties(storagePolicy, other.storagePolicy))
                return false;
            
            // The snapshot and vvol counts are stored numbers compared on their own, apart from
            // the vvols list checked next, so two VMs can match on one and differ on the other.
            if (snapCount != other.snapCount)
            	return false;
            
            if (vvolCount != other.vvolCount)
            	return false;
            
            // Vvols
            if (!TPDCompareUtil.equalProperties(vvols, other.vvols))
            	return false;
            
            // Remote copy
            if (!TPDCompareUtil.equalsString(remoteCopyGroupNames, other.remoteCopyGroupNames))
            	return false;
            if (!StringUtils.equals(overallRemoteCopyRole, other.overallRemoteCopyRole))
            	return false;
            if (!TPDCompareUtil.equalsString(remoteCopyRoles, other.remoteCopyRoles))
                return false;
            if (!StringUtils.equals(overallRemoteCopyStatus, other.overallRemoteCopyStatus))
            	return false;
            if (!TPDCompareUtil.equalsString(remoteCopyStatuses, other.remoteCopyStatuses))
            	return false;
            // The overall sync time and the list of sync times are compared through
            // TPDCompareUtil.equals, like the other Calendar fields, rather than as strings.
            if (!TPDCompareUtil.equals(overallRemoteCopyLastSyncTime, other.overallRemoteCopyLastSyncTime))
            	return false;
            if (!TPDCompareUtil.equals(remoteCopyLastSyncTimes, other.remoteCopyLastSyncTimes))
            	return false;
            
        } catch (Exception e) {
           Logger.getLogger(TPDVirtualMachine.class).error("Error in equalsProperties for "+getName(), e);
           return false;
        }
        return true;
    }
}
