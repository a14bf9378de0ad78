/*
 * Describes a system reporter request for fs cpu statistics, narrowed by node numbers and CPU
 * numbers. The constructor names the operation, getResultDataType fixes the result class, and both
 * integer lists are stored as given. toString shows only the list counts. equals and hashCode
 * compare both lists along with the superclass state.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsCpuStats;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * This class allows you to create an operation to view system reporter fs cpu stat data. <br/>
 * 
 * @see TPDSysReporterFsCpuStats
 */
public class TPDGetSRStatFsCpuOp
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = 7097320846220635935L;

    /**
     * Null means no node filter was set, and toString then leaves out its count.
     */
    private List<Integer> nodeList;

    private List<Integer> cpuList;

    public TPDGetSRStatFsCpuOp()
    {
        super();
        setName( "GetSRStatFsCpu" );
    }

    public List<Integer> getCpuList()
    {
        return cpuList;
    }

    public void setCpuList( List<Integer> cpuList )
    {
        this.cpuList = cpuList;
    }

    public List<Integer> getNodeList()
    {
        return nodeList;
    }

    public void setNodeList( List<Integer> nodeList )
    {
        this.nodeList = nodeList;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType()
    {
        return TPDSysReporterFsCpuStats.class;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "TPDGetSRStatFsCpuOp{" );

        if ( nodeList != null )
        {
            // No comma separates the two counts. With 2 nodes and 4 CPUs the text begins '{ number
            // of nodes = 2 number of Cpus = 4}'.
            sb.append( " number of nodes = " ).append( nodeList.size() );
        }

        if ( cpuList != null )
        {
            sb.append( " number of Cpus = " ).append( cpuList.size() );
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

        TPDGetSRStatFsCpuOp rhs = (TPDGetSRStatFsCpuOp) o;

        // Both lists use List equality, so order matters and a null list differs from an empty
        // one.
        return new EqualsBuilder().appendSuper( super.equals( rhs ) ).append( nodeList, rhs.nodeList )
            .append( cpuList, rhs.cpuList ).isEquals();
    }

    @Override
    public int hashCode()
    {
        // Uses the same two lists as equals plus the superclass hash, which keeps equal ops
        // hashing alike.
        return Objects.hash( super.hashCode(), nodeList, cpuList );
    }

}
