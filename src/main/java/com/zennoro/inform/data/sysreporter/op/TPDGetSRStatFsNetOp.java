/*
 * Describes a system reporter request for fs net statistics, narrowed by node numbers and by
 * ethernet device names given as strings. The constructor names the operation, getResultDataType
 * fixes the result class, and both lists are stored as given. toString prints their counts under
 * the label TPDGetSRStatFSNetOp. equals and hashCode compare both lists along with the superclass
 * state.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsNetStats;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * This class allows you to create an operation to view system reporter fs net stat data. <br/>
 * 
 * @see TPDSysReporterFsNetStats
 */
public class TPDGetSRStatFsNetOp
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = 2183360529874567507L;

    private List<Integer> nodeFilterList;

    /**
     * Devices are filtered by name strings, not by port objects.
     */
    private List<String> ethDevNameList;

    public TPDGetSRStatFsNetOp()
    {
        super();
        setName( "GetSRStatFsNet" );
    }

    public List<Integer> getNodeFilterList()
    {
        return nodeFilterList;
    }

    public void setNodeFilterList( List<Integer> nodeFilterList )
    {
        this.nodeFilterList = nodeFilterList;
    }

    public List<String> getEthDevNameList()
    {
        return ethDevNameList;
    }

    public void setEthDevNameList( List<String> ethDevNameList )
    {
        this.ethDevNameList = ethDevNameList;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType()
    {
        return TPDSysReporterFsNetStats.class;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "TPDGetSRStatFSNetOp{" );

        if ( nodeFilterList != null )
        {
            sb.append( " number of nodes = " ).append( nodeFilterList.size() );
        }

        // With 1 node and 2 devices the text reads '{ number of nodes = 1, number of ethernet
        // devices = 2}', followed by the superclass text.
        if ( ethDevNameList != null )
        {
            sb.append( ", number of ethernet devices = " ).append( ethDevNameList.size() );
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
        // The exact class check keeps subclasses unequal to this class even when the lists match.
        if ( o.getClass() != getClass() )
        {
            return false;
        }

        TPDGetSRStatFsNetOp rhs = (TPDGetSRStatFsNetOp) o;

        return new EqualsBuilder().appendSuper( super.equals( rhs ) ).append( nodeFilterList, rhs.nodeFilterList )
            .append( ethDevNameList, rhs.ethDevNameList ).isEquals();
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two lists that equals compares, so equal ops give equal hashes.
        return Objects.hash( super.hashCode(), nodeFilterList, ethDevNameList );
    }

}
