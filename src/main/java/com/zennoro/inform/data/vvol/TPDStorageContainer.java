/*
 * Holds one storage container's identity, comment, creation time, VM and vvol counts, three size
 * figures and string lists of VM and vvol members, as a TPDBaseObject that is also Shadowable.
 * Every constructor marks the object as domain-allowed. update copies another container's state
 * into this one after the base class copies its own. equalProperties compares the same fields
 * after the base comparison, so a field added here needs a line in both methods to keep copying
 * and comparison in step.
 */
package com.zennoro.inform.data.vvol;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDStorageContainer extends TPDBaseObject implements Shadowable
{
    private static final long serialVersionUID = 1L;
    private String uuid;
    private String comment;
    private Calendar creationTime;
    /**
     * Counts and sizes start at zero and the member lists start as null until a setter runs, so
     * readers of the lists must allow for null.
     */
    private int vmCount = 0;
    private int vvolCount = 0;
    private long usingSize = 0;
    private long provisionSize = 0;
    private long totalSize = 0;
    private List<String> vmMembers = null;
    private List<String> vvolMembers = null;
    
    public TPDStorageContainer()
    {
        setDomainAllowed(true);
    }

    /**
     * Sets the inherited name field directly; unlike the two-argument form, it passes no UID or
     * parent UID to the base class.
     */
    public TPDStorageContainer(String name)
    {
        this.name = name;
        setDomainAllowed(true);
    }

    public TPDStorageContainer(String UID, String parentUID)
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

    public String getComment()
    {
        return this.comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public Calendar getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Calendar creationTime)
    {
        this.creationTime = creationTime;
    }

    public int getVmCount()
    {
        return vmCount;
    }

    public void setVmCount(int vmCount)
    {
        this.vmCount = vmCount;
    }

    public int getVvolCount()
    {
        return vvolCount;
    }

    public void setVvolCount(int vvolCount)
    {
        this.vvolCount = vvolCount;
    }

    public long getUsingSize()
    {
        return usingSize;
    }

    public void setUsingSize(long usingSize)
    {
        this.usingSize = usingSize;
    }

    public long getProvisionSize()
    {
        return provisionSize;
    }

    public void setProvisionSize(long provisionSize)
    {
        this.provisionSize = provisionSize;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    public List<String> getVmMembers()
    {
        return vmMembers;
    }

    public void setVmMembers(List<String> vmMembers)
    {
        this.vmMembers = vmMembers;
    }

    public List<String> getVvolMembers()
    {
        return vvolMembers;
    }

    public void setVvolMembers(List<String> vvolMembers)
    {
        this.vvolMembers = vvolMembers;
    }

    /**
     * Overwrites this container with another's state. A null argument is ignored, and any other
     * type throws IllegalArgumentException before anything here or in the base class is changed.
     */
    @Override
    public void update(Object obj)
    {
        if (obj == null)
            return;
        if (!(obj instanceof TPDStorageContainer))
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
        super.update(obj);
        TPDStorageContainer other = (TPDStorageContainer)obj;

        uuid = other.uuid;
        comment = other.comment;
        creationTime = other.creationTime;
        vmCount = other.vmCount;
        vvolCount = other.vvolCount;
        usingSize = other.usingSize;
        provisionSize = other.provisionSize;
        totalSize = other.totalSize;
        // The member lists are assigned by reference, so after update both containers hold the
        // same list objects and a change made through one is seen through the other.
        vmMembers = other.vmMembers;
        vvolMembers = other.vvolMembers;
    }

    /**
     * Returns true at once for the same instance, checks the base properties next, then returns
     * false at the first field that differs.
     */
    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof TPDStorageContainer))
            return false;
        if (!super.equalProperties(obj))
            return false;
        TPDStorageContainer other = (TPDStorageContainer)obj;

        // Any exception thrown while comparing the fields below is logged with this container's
        // name and treated as a mismatch instead of reaching the caller.
        try {
            if (!StringUtils.equals(uuid, other.uuid))
                return false;
            if (!StringUtils.equals(comment, other.comment))
                return false;
            if (vmCount != other.vmCount)
                return false;
            if (vvolCount != other.vvolCount)
                return false;
            if (usingSize != other.usingSize)
                return false;
            if (provisionSize != other.provisionSize)
                return false;
            if (totalSize != other.totalSize)
                return false;

            // Calendars
            if (!TPDCompareUtil.equals(creationTime, other.creationTime))
                return false;
            
            if (!TPDCompareUtil.equalsString(vmMembers, other.vmMembers))
                return false;
            if (!TPDCompareUtil.equalsString(vvolMembers, other.vvolMembers))
                return false;
        } catch (Exception e) {
           Logger.getLogger(TPDStorageContainer.class).error("Error in equalsProperties for "+getName(), e);
           return false;
        }
        return true;
    }
}
