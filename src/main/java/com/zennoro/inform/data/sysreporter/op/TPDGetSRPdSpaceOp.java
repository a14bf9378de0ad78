/*
 * Describes a system reporter request for physical disk space data, filtered by disks, disk speeds
 * and disk types. A capacity flag decides which result class getResultDataType reports: the
 * capacity form or the plain space form. Setters store the caller's lists directly. toString
 * summarizes the list sizes and the flag, and equals and hashCode cover the three lists, the flag
 * and the superclass state.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.sysreporter.TPDSysReporterPdSpace;
import com.zennoro.inform.data.sysreporter.TPDSysReporterPdSpaceCapacity;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * This class allows you to create an operation to view system reporter physical disk space data.
 * <br/>
 * 
 * @see TPDSysReporterPdSpace
 * @see TPDSysReporterPdSpaceCapacity
 */
public class TPDGetSRPdSpaceOp
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = 8386162807874771894L;

    private List<TPDSystemDisk> systemDisksList;

    private List<TPDDevSpeed> diskSpeeds;

    private List<TPDSysReporterDiskType> diskTypes;

    /**
     * Defaults to false, so a new op reports TPDSysReporterPdSpace as its result type until
     * setCapacity(true) is called.
     */
    private boolean isCapacity;

    public List<TPDSystemDisk> getSystemDisksList()
    {
        return systemDisksList;
    }

    public void setSystemDisksList( List<TPDSystemDisk> systemDisksList )
    {
        this.systemDisksList = systemDisksList;
    }

    public List<TPDDevSpeed> getDiskSpeeds()
    {
        return diskSpeeds;
    }

    public void setDiskSpeeds( List<TPDDevSpeed> diskSpeeds )
    {
        this.diskSpeeds = diskSpeeds;
    }

    public List<TPDSysReporterDiskType> getDiskType()
    {
        return diskTypes;
    }

    public void setDiskType( List<TPDSysReporterDiskType> diskTypes )
    {
        this.diskTypes = diskTypes;
    }

    public boolean isCapacity()
    {
        return isCapacity;
    }

    public void setCapacity( boolean isCapacity )
    {
        this.isCapacity = isCapacity;
    }

    public TPDGetSRPdSpaceOp()
    {
        super();
        setName( "GetSRPdSpace" );
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType()
    {
        // The flag is read at call time, so it must be set before anything asks for the result
        // type; toggling it later changes the answer.
        if ( isCapacity )
        {
            return TPDSysReporterPdSpaceCapacity.class;
        }
        else
        {
            return TPDSysReporterPdSpace.class;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "TPDGetSRPdSpaceOp{" );

        if ( diskTypes != null )
        {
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
        // The flag is printed whether or not any list is set, unlike the list counts above; with
        // no lists set the text starts '{, isCapacity=false}'.
        sb.append( ", isCapacity=" ).append( isCapacity );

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
        // An exact class match keeps subclasses from ever comparing equal to this class.
        if ( o.getClass() != getClass() )
        {
            return false;
        }

        TPDGetSRPdSpaceOp rhs = (TPDGetSRPdSpaceOp) o;

        return new EqualsBuilder()
            .appendSuper( super.equals( rhs ) )
            .append( diskSpeeds, rhs.diskSpeeds )
            .append( diskTypes, rhs.diskTypes )
            .append( systemDisksList, rhs.systemDisksList )
            .append( isCapacity, rhs.isCapacity )
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // Objects.hash boxes the boolean. The fields match those compared in equals, so equal ops
        // hash alike.
        return Objects.hash( super.hashCode(), diskSpeeds, diskTypes, systemDisksList, isCapacity );
    }

}
