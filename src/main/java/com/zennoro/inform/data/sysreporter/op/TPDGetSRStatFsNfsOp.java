/*
 * Describes a system reporter request for fs nfs statistics, optionally narrowed to a list of node
 * numbers. The constructor names the operation, getResultDataType fixes the result class, and
 * toString adds the node count before the superclass text.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsNfsStats;

import java.util.List;

/**
 * This class allows you to create an operation to view system reporter fs nfs stat data. <br/>
 * 
 * @see TPDSysReporterFsNfsStats
 */
public class TPDGetSRStatFsNfsOp
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = 7097320846220635934L;

    /**
     * Null means no node filter was set. The list is stored as given, not copied.
     */
    private List<Integer> nodeList;

    public TPDGetSRStatFsNfsOp()
    {
        super();
        setName( "GetSRStatFsNfs" );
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
        return TPDSysReporterFsNfsStats.class;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "TPDGetSRStatFsNfsOp{" );

        if ( nodeList != null )
        {
            sb.append( " number of nodes=" ).append( nodeList.size() );
        }

        sb.append( '}' );
        sb.append( super.toString() );

        return sb.toString();
    }

}
