package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDDevSpeed;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * This class allows you to create an operation to view system reporter stat physical disk data.
 * <br/>
 * 
 * @see TPDSysReporterStats
 */
public class TPDGetSRStatPdOp
    extends
    TPDGetSRStatOp
{

    private static final long serialVersionUID = -2962490119384628349L;

    private List<TPDDevSpeed> diskSpeeds;

    private List<TPDSysReporterDiskType> diskTypes;

    private List<TPDSystemDisk> systemDisksList;

    public TPDGetSRStatPdOp()
    {
        super();
        setName( "GetSRStatPd" );
    }

    /**
     * Getter for the diskType attribute. <br/>
     * 
     * @return List - information about the type of disk
     */
    public List<TPDSysReporterDiskType> getDiskTypes()
    {
        return diskTypes;
    }

    public void setDiskTypes( List<TPDSysReporterDiskType> diskTypes )
    {
        this.diskTypes = diskTypes;
    }

    /**
     * Getter for the systemDisksList attribute.<br/>
     * 
     * @return List - information about all the system disks
     */
    public List<TPDSystemDisk> getSystemDisksList()
    {
        return this.systemDisksList;
    }

    public void setSystemDisksList( List<TPDSystemDisk> systemDisksList )
    {
        this.systemDisksList = systemDisksList;
    }

    /**
     * Getter for the diskSpeeds attribute.<br/>
     * 
     * @return List - information about all the disk speeds
     */
    public List<TPDDevSpeed> getDiskSpeeds()
    {
        return diskSpeeds;
    }

    public void setDiskSpeeds( List<TPDDevSpeed> diskSpeeds )
    {
        this.diskSpeeds = diskSpeeds;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "TPDGetSRStatPdOp{" );

        if ( diskTypes != null )
        {
            // When the disk type filter is null, the output starts with ", ".
            sb.append( "number of diskTypes=" ).append( diskTypes.size() );
        }
        if ( systemDisksList != null )
        {
            sb.append( ", number of disks=" ).append( systemDisksList.size() );
        }
        if ( diskSpeeds != null )
        {
            sb.append( ", number of diskSpeeds=" ).append( diskSpeeds.size() );
        }

        sb.append( '}' );
        sb.append( super.toString() );

        return sb.toString();
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o == null )
        {
            return false;
        }
        if ( o == this )
        {
            return true;
        }
        if ( o.getClass() != getClass() )
        {
            return false;
        }

        TPDGetSRStatPdOp rhs = (TPDGetSRStatPdOp) o;

        // Disk speeds, types and disks are compared by List.equals, which depends on order and
        // treats null and empty as different.
        return new EqualsBuilder()
            .appendSuper( super.equals( rhs ) )
            .append( diskSpeeds, rhs.diskSpeeds )
            .append( diskTypes, rhs.diskTypes )
            .append( systemDisksList, rhs.systemDisksList )
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three lists that equals compares, along with the superclass hash.
        return Objects.hash( super.hashCode(), diskSpeeds, diskTypes, systemDisksList );
    }

}
