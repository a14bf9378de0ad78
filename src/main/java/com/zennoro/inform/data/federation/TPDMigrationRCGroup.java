/*
 * Keeps a serializable snapshot of a remote copy group for migration. The copying constructor
 * takes the names, array identity, domain, CPG names and role from a TPDRemoteCopyGroup; targets
 * and the sync start time are attached later with setters. The mode queries go through the
 * attached targets and ask each one about its mode. Two groups are equal only when every field
 * matches, while ordering uses the name alone.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class is used during the migration operations to persist additional
 * data about the Remote Copy Groups being migrated. This RC Groups are
 * those used during replication.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPDMigrationRCGroup implements Serializable, Comparable
{
    private static final long serialVersionUID = 1L;

    private String name                 = null;
    private String remoteName           = null;
    private String arrayUID             = null;
    private String arrayName            = null;
    /**
     * Defaults to true when the group is built empty; the copying constructor replaces it with
     * isNaturalSource from the source group.
     */
    private boolean naturalPrimary      = true;
    /**
     * The CPG names start as empty strings rather than null. A group built empty is therefore not
     * equal to one whose CPG names were set to null.
     */
    private String remoteUserCpgName    = "";
    private String remoteSnapCpgName    = "";
    private String domain               = null;
    /**
     * Stays null until setTargets is called; the mode checks treat null as having no targets.
     */
    private List <TPDMigrationRCGroupTarget> targets = null;
    private Calendar syncStartTime      = null;

    public TPDMigrationRCGroup () {}
    
    /**
     * rcGroup must be non-null. Targets and syncStartTime are not copied and stay null, so
     * isPeriodic and the other mode checks return false until they are set.
     */
    public TPDMigrationRCGroup (TPDRemoteCopyGroup rcGroup)
    {
        this.name                   = rcGroup.getName ();
        this.remoteName             = rcGroup.getRemoteName ();
        this.arrayUID               = rcGroup.getArrayUID ();
        this.arrayName              = rcGroup.getArrayName ();
        this.naturalPrimary         = rcGroup.isNaturalSource ();
        this.domain                 = rcGroup.getDomain ();
        this.remoteUserCpgName      = rcGroup.getRemoteUserCpgName ();
        this.remoteSnapCpgName      = rcGroup.getRemoteSnapCpgName ();
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getName ()
    {
        return this.name;
    }

    public void setRemoteName (String remoteName)
    {
        this.remoteName = remoteName;
    }

    public String getRemoteName ()
    {
        return this.remoteName;
    }

    public void setArrayUID (String arrayUID)
    {
        this.arrayUID = arrayUID;
    }

    public String getArrayUID ()
    {
        return this.arrayUID;
    }

    public void setArrayName (String arrayName)
    {
        this.arrayName = arrayName;
    }

    public String getArrayName ()
    {
        return this.arrayName;
    }

    public void setNaturalPrimary (boolean naturalPrimary)
    {
        this.naturalPrimary = naturalPrimary;
    }

    public boolean getNaturalPrimary ()
    {
        return this.naturalPrimary;
    }

    public String getRemoteUserCpgName ()
    {
        return this.remoteUserCpgName;
    }

    public void setRemoteUserCpgName (String remoteUserCpgName)
    {
        this.remoteUserCpgName = remoteUserCpgName;
    }

    public String getRemoteSnapCpgName ()
    {
        return this.remoteSnapCpgName;
    }

    public void setRemoteSnapCpgName (String remoteSnapCpgName)
    {
        this.remoteSnapCpgName = remoteSnapCpgName;
    }

    public void setDomain (String domain)
    {
        this.domain = domain;
    }

    public String getDomain ()
    {
        return this.domain;
    }
    
    /**
     * Stores the caller's list itself, so later changes to that list show up here and in equals
     * and hashCode.
     */
    public void setTargets (List <TPDMigrationRCGroupTarget> targets)
    {
        this.targets = targets;
    }
    
    public List <TPDMigrationRCGroupTarget> getTargets ()
    {
        return this.targets;
    }

    public Calendar getSyncStartTime ()
    {
        return syncStartTime;
    }

    public void setSyncStartTime (Calendar syncStartTime)
    {
        this.syncStartTime = syncStartTime;
    }

    /**
     * This method checks whether this Remote Copy Group
     * has one of its targets a periodic target
     * @return TRUE if any of it's targets is a periodic target
     */
    public boolean isPeriodic ()
    {
        // Returns true as soon as one target reports periodic; a null or empty list gives false.
        if (targets == null)
        {
            return false;
        }
        
        for (TPDMigrationRCGroupTarget target : targets)
        {
            if (target.isPeriodic ())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * This method checks whether this Remote Copy Group
     * has one of its targets a sync Remote Copy target
     * @return TRUE if any of this Remote Copy Group's target
     *         is a sync Remote Copy pair 
     */
    public boolean isSynchronous ()
    {
        // Each target decides from its mode's short description, matched to "sync" regardless of
        // case. One group can therefore report both synchronous and asynchronous when its targets
        // differ.
        if (targets == null)
        {
            return false;
        }
        
        for (TPDMigrationRCGroupTarget target : targets)
        {
            if (target.isSynchronous ())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * This method checks whether this Remote Copy Group
     * has one of its targets an async Remote Copy target
     * @return TRUE if any of this Remote Copy Group's target
     *         is am async Remote Copy pair 
     */
    public boolean isAsynchronous ()
    {
        // A target with no mode counts as neither periodic, sync nor async, so it never makes this
        // return true.
        if (targets == null)
        {
            return false;
        }
        
        for (TPDMigrationRCGroupTarget target : targets)
        {
            if (target.isAsynchronous ())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(Object) */
    public int compareTo(Object obj)
    {
        // A null argument gives 1 and another type gives -1. Null names sort first, and otherwise
        // String.compareTo decides, so "rcg1" against "rcg2" gives a negative result.
        if (obj == null)
        {
            return 1;
        }
        
        if (this == obj)
        {
            return 0;
        }
        
        if (!(obj instanceof TPDMigrationRCGroup))
        {
            return -1;
        }

        TPDMigrationRCGroup other = (TPDMigrationRCGroup) obj;
        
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
        
        if (!(obj instanceof TPDMigrationRCGroup))
        {
            return false;
        }
        
        TPDMigrationRCGroup other = (TPDMigrationRCGroup) obj;
        
        // The boolean is checked first, then the string fields with StringUtils.equals, where two
        // nulls count as a match.
        if (this.naturalPrimary != other.naturalPrimary)
        {
            return false;
        }

        if (!StringUtils.equals (this.arrayName, other.arrayName))
        {
            return false;
        }

        if (!StringUtils.equals (this.arrayUID, other.arrayUID))
        {
            return false;
        }

        if (!StringUtils.equals (this.domain, other.domain))
        {
            return false;
        }

        if (!StringUtils.equals (this.name, other.name))
        {
            return false;
        }

        if (!StringUtils.equals (this.remoteName, other.remoteName))
        {
            return false;
        }

        if (!StringUtils.equals (this.remoteSnapCpgName, other.remoteSnapCpgName))
        {
            return false;
        }

        if (!StringUtils.equals (this.remoteUserCpgName, other.remoteUserCpgName))
        {
            return false;
        }
        
        // The start time and the target list are compared through TPDCompareUtil, not their own
        // equals.
        if (!TPDCompareUtil.equals (this.syncStartTime, other.syncStartTime))
        {
            return false;
        }

        if (!TPDCompareUtil.equals (this.targets, other.targets))
        {
            return false;
        }

        return true;
    }

	@Override
	public int hashCode() {
		// Folds the same ten fields that equals checks, multiplying by 31 at each step;
		// naturalPrimary adds 1 or 0, and null fields add 0.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (remoteName != null ? remoteName.hashCode() : 0);
		result = 31 * result + (arrayUID != null ? arrayUID.hashCode() : 0);
		result = 31 * result + (arrayName != null ? arrayName.hashCode() : 0);
		result = 31 * result + (naturalPrimary ? 1 : 0);
		result = 31 * result + (remoteUserCpgName != null ? remoteUserCpgName.hashCode() : 0);
		result = 31 * result + (remoteSnapCpgName != null ? remoteSnapCpgName.hashCode() : 0);
		result = 31 * result + (domain != null ? domain.hashCode() : 0);
		// The List hashCode combines each target's hashCode, so changing a target's fields after
		// the group goes into a hash-based set changes the group's hash.
		result = 31 * result + (targets != null ? targets.hashCode() : 0);
		result = 31 * result + (syncStartTime != null ? syncStartTime.hashCode() : 0);
		return result;
	}
}
