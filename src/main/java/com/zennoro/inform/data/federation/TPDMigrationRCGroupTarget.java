package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class is used during the migration operations to persist additional
 * data about the {@link TPDRemoteCopyGroupTarget} from the migrated Remote
 * Copy Groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPDMigrationRCGroupTarget implements Comparable, Serializable
{
    private static final long serialVersionUID = 1L;

    private String name = null;
    private boolean polAutoRecover = false;
    private boolean polFailWriteOnError = false;
    /**
     * By default the over-period alert and zero detect policies are on, and every other policy is
     * off.
     */
    private boolean polOverPerAlert = true;
    private boolean polZeroDetect = true;
    private boolean polAutoFailover = false;
    private boolean polPathManagement = false;
    private String policyOptions = null;
    private TPDXlatType mode = null;
    private TPDXlatType type = null;
    /**
     * The value -1 marks an interval, frequency or system ID that has not been set.
     */
    private long syncInterval = -1;
    private long asyncSnapFreq = -1;
    private String groupName = null;
    private long targetSystemID = -1;
    private long localSystemID = -1;
    /**
     * Maps each local volume name to its remote volume name.
     */
    private Map<String, String> volumesMap = null;
    private String domain = null;
    
    public TPDMigrationRCGroupTarget () {}

    /** 
     * Creates an instance of the {@link TPDMigrationRCGroupTarget} class
     * with values from the given group target and remote target type
     * @param groupTarget the {@link TPDRemoteCopyGroupTarget} from
     *                    which data is required to be persisted
     * @param targetType the {@link TPDXlatType} type of the remote
     *                   copy target
     * */
    public TPDMigrationRCGroupTarget (TPDRemoteCopyGroupTarget groupTarget,
                                      TPDXlatType targetType)
    {
        // The type comes from targetType rather than from groupTarget. groupTarget and its volume
        // list must both be non-null.
        this.name                = groupTarget.getName ();
        this.polAutoRecover      = groupTarget.isPolAutoRecover ();
        this.polFailWriteOnError = groupTarget.isPolFailWriteOnError ();
        this.polOverPerAlert     = groupTarget.isPolOverPerAlert ();
        this.polZeroDetect       = groupTarget.isPolZeroDetect ();
        this.polAutoFailover     = groupTarget.isPolAutoFailover ();
        this.polPathManagement   = groupTarget.isPolPathManagement ();
        this.policyOptions       = groupTarget.getPolicyOptions ();
        this.mode                = groupTarget.getMode ();
        this.type                = targetType;
        this.syncInterval        = groupTarget.getSyncInterval ();
        this.asyncSnapFreq       = groupTarget.getAsyncSnapFreq ();
        this.groupName           = groupTarget.getGroupName ();
        this.targetSystemID      = groupTarget.getTargetSystemID ();
        this.localSystemID       = groupTarget.getLocalSystemID ();

        this.volumesMap = new HashMap <String, String> ();
        
        // Every entry is cast to TPDRemoteCopyGroupVolume, and any other type throws
        // ClassCastException. If a local name repeats, the last remote name wins.
        for (TPDBaseObject obj : groupTarget.getVolumes ())
        {
            TPDRemoteCopyGroupVolume volume = (TPDRemoteCopyGroupVolume) obj;
            this.volumesMap.put (volume.getName (), volume.getRemoteName ());
        }
    }
    
    /** gets the name */
    public String getName ()
    {
        return this.name;
    }

    /** sets the name*/
    public void setName (String name)
    {
        this.name = name;
    }

    /** gets the policy auto recover */
    public boolean getPolAutoRecover ()
    {
        return this.polAutoRecover;
    }

    /** sets the policy auto recover */
    public void setPolAutoRecover (boolean polAutoRecover)
    {
        this.polAutoRecover = polAutoRecover;
    }

    /** gets the policy fail write on error */
    public boolean getPolFailWriteOnError ()
    {
        return this.polFailWriteOnError;
    }

    /** sets the policy fail write on error */
    public void setPolFailWriteOnError (boolean polFailWriteOnError)
    {
        this.polFailWriteOnError = polFailWriteOnError;
    }

    /** gets the policy max over period alert */
    public boolean getPolOverPerAlert ()
    {
        return this.polOverPerAlert;
    }

    /** sets the policy max over period alert */
    public void setPolOverPerAlert (boolean polOverPerAlert)
    {
        this.polOverPerAlert = polOverPerAlert;
    }

    /** gets the policy zero detect */
    public boolean getPolZeroDetect ()
    {
        return this.polZeroDetect;
    }

    /** sets the policy zero detect */
    public void setPolZeroDetect (boolean polZeroDetect)
    {
        this.polZeroDetect = polZeroDetect;
    }

    /** gets the policy auto failover */
    public boolean getPolAutoFailover ()
    {
        return this.polAutoFailover;
    }

    /** sets the policy auto failover */
    public void setPolAutoFailover (boolean polAutoFailover)
    {
        this.polAutoFailover = polAutoFailover;
    }
    
    /** gets the policy options */
    public String getPolicyOptions ()
    {
        return this.policyOptions;
    }

    /** sets the policy options */
    public void setPolicyOptions (String policyOptions)
    {
        this.policyOptions = policyOptions;
    }

    /** gets the policy path management */
    public boolean getPolPathManagement ()
    {
        return this.polPathManagement;
    }

    /** sets the policy path management */
    public void setPolPathManagement (boolean polPathManagement)
    {
        this.polPathManagement = polPathManagement;
    }
    
    /** gets the mode */
    public TPDXlatType getMode ()
    {
        return this.mode;
    }

    /** sets the mode */
    public void setMode (TPDXlatType mode)
    {
        this.mode = mode;
    }

    /** gets the remote copy type */
    public TPDXlatType getType ()
    {
        return this.type;
    }

    /** sets the remote copy type */
    public void setType (TPDXlatType type)
    {
        this.type = type;
    }

    /** gets the sync interval */
    public long getSyncInterval ()
    {
        return this.syncInterval;
    }

    /** sets the sync interval */
    public void setSyncInterval (long syncInterval)
    {
        this.syncInterval = syncInterval;
    }

    /** gets the asynchronous snapshot frequency */
    public long getAsyncSnapFreq ()
    {
        return this.asyncSnapFreq;
    }

    /** sets the asynchronous snapshot frequency */
    public void setAsyncSnapFreq (long asyncSnapFreq)
    {
        this.asyncSnapFreq = asyncSnapFreq;
    }

    /** gets the group name */
    public String getGroupName ()
    {
        return this.groupName;
    }

    /** sets the group name */
    public void setGroupName (String groupName)
    {
        this.groupName = groupName;
    }

    /** gets the target system ID */
    public long getTargetSystemID ()
    {
        return this.targetSystemID;
    }

    /** sets the target system ID */
    public void setTargetSystemID (long targetSystemID)
    {
        this.targetSystemID = targetSystemID;
    }

    /** gets the local system ID */
    public long getLocalSystemID ()
    {
        return this.localSystemID;
    }

    /** sets the local system ID */
    public void setLocalSystemID (long localSystemID)
    {
        this.localSystemID = localSystemID;
    }
    
    /** gets the volumes map */
    public Map <String, String> getVolumesMap ()
    {
        return this.volumesMap;
    }

    /** sets the volumes map */
    public void setVolumesMap (Map <String, String> volumesMap)
    {
        this.volumesMap = volumesMap;
    }

    public String getDomain ()
    {
        return domain;
    }

    public void setDomain (String domain)
    {
        this.domain = domain;
    }

    /**
     * This method checks whether this Remote Copy Group target
     * is a periodic target
     * @return TRUE if this target is a periodic target
     */
    public boolean isPeriodic ()
    {
        // A null mode makes all three mode checks return false.
        if (mode == null)
        {
            return false;
        }

        // The match on the short description ignores case, so "Periodic" and "PERIODIC" both
        // qualify.
        String descr = mode.getShortDescription ();
        return ((descr != null) && descr.equalsIgnoreCase ("periodic"));
    }

    /**
     * This method checks whether this Remote Copy Group
     * is a sync Remote Copy target
     * @return TRUE if this target is a sync Remote Copy pair 
     */
    public boolean isSynchronous ()
    {
        if (mode == null)
        {
            return false;
        }

        String descr = mode.getShortDescription ();
        return ((descr != null) && descr.equalsIgnoreCase ("sync"));
    }

    /**
     * This method checks whether this Remote Copy Group
     * is an async Remote Copy target
     * @return TRUE if this target is an async Remote Copy pair 
     */
    public boolean isAsynchronous ()
    {
        if (mode == null)
        {
            return false;
        }

        String descr = mode.getShortDescription ();
        return ((descr != null) && descr.equalsIgnoreCase ("async"));
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(Object) */
    public int compareTo(Object obj)
    {
        // Ordering uses the name only. Null names sort first, a null argument sorts before this,
        // and other types sort after it.
        if (obj == null)
        {
            return 1;
        }
        
        if (this == obj)
        {
            return 0;
        }
        
        if (!(obj instanceof TPDMigrationRCGroupTarget))
        {
            return -1;
        }

        TPDMigrationRCGroupTarget other = (TPDMigrationRCGroupTarget) obj;
        
        if (getName () == null)
        {
            return other.getName () == null ? 0 : -1; 
        }
        else
        {
            return other.getName () == null ? 1 : 
                   getName ().compareTo (other.getName ());
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object) */
    public boolean equals (Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        
        if (this == obj)
        {
            return true;
        }
        
        if (!(obj instanceof TPDMigrationRCGroupTarget))
        {
            return false;
        }
        
        TPDMigrationRCGroupTarget other = (TPDMigrationRCGroupTarget) obj;

        if (this.asyncSnapFreq != other.asyncSnapFreq)
        {
            return false;
        }

        if (this.localSystemID != other.localSystemID)
        {
            return false;
        }

        if (this.polAutoFailover != other.polAutoFailover)
        {
            return false;
        }

        if (this.polAutoRecover != other.polAutoRecover)
        {
            return false;
        }

        if (this.polFailWriteOnError != other.polFailWriteOnError)
        {
            return false;
        }

        if (this.polOverPerAlert != other.polOverPerAlert)
        {
            return false;
        }

        if (this.polPathManagement != other.polPathManagement)
        {
            return false;
        }

        if (this.polZeroDetect != other.polZeroDetect)
        {
            return false;
        }

        if (this.syncInterval != other.syncInterval)
        {
            return false;
        }

        if (this.targetSystemID != other.targetSystemID)
        {
            return false;
        }

        if (!StringUtils.equals (this.domain, other.domain))
        {
            return false;
        }

        if (!StringUtils.equals (this.groupName, other.groupName))
        {
            return false;
        }
        
        // Mode and type are compared through TPDCompareUtil property comparison, not by reference.
        if (!TPDCompareUtil.equalProperties (this.mode, other.mode))
        {
            return false;
        }
        
        if (!StringUtils.equals (this.name, other.name))
        {
            return false;
        }

        if (!StringUtils.equals (this.policyOptions, other.policyOptions))
        {
            return false;
        }

        if (!TPDCompareUtil.equalProperties (this.type, other.type))
        {
            return false;
        }

        // Map equality compares entries regardless of insertion order, and a null map equals only
        // another null map.
        if (this.volumesMap != null ? 
            !this.volumesMap.equals (other.volumesMap) : 
             other.volumesMap != null)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        int result;
        result = name != null ? name.hashCode() : 0;
        // Each boolean adds 1 when true and 0 when false, mixed in by multiplying by 31.
        result =
            31 * result + (polAutoRecover ? 1:0);
        result =
            31 * result + (polFailWriteOnError ? 1:0);
        result =
            31 * result + (polOverPerAlert ? 1:0);
        result =
            31 * result + (polZeroDetect ? 1:0);
        result =
            31 * result + (polAutoFailover ? 1:0);
        result =
            31 * result + (polPathManagement ? 1:0);
        result =
            31 * result + (policyOptions != null ? policyOptions.hashCode() : 0);
        result =
            31 * result + (mode != null ? mode.hashCode() : 0);
        result =
            31 * result + (type != null ? type.hashCode() : 0);
        // Long fields fold to 32 bits by XOR of their halves. The unset value -1 folds to 0, the
        // same as a null field.
        result =
            31 * result + (int) (syncInterval ^ (syncInterval >>> 32));
        result =
            31 * result + (int) (asyncSnapFreq ^ (asyncSnapFreq >>> 32));
        result =
            31 * result + (groupName != null ? groupName.hashCode() : 0);
        result =
            31 * result + (int) (targetSystemID ^ (targetSystemID >>> 32));
        result =
            31 * result + (int) (localSystemID ^ (localSystemID >>> 32));
        // The map hash depends only on its entries, so maps that compare equal hash alike.
        result =
            31 * result + (volumesMap != null ? volumesMap.hashCode() : 0);
        result =
            31 * result + (domain != null ? domain.hashCode() : 0);

        return result;
    }
}
