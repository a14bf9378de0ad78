package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStatFsMem;

import java.util.List;

/**
 * This class allows you to create an operation to view system reporter fs memory stat data. <br/>
 * 
 * @see TPDSysReporterStatFsMem
 */
public class TPDGetSRStatFsMemOp
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = 1L;

    /**
     * The node list is not part of equals or hashCode, which come from the superclass.
     */
    private List<Integer> nodeList;

    public TPDGetSRStatFsMemOp()
    {
        super();
        // The name is set in the constructor, so every instance carries the same operation name,
        // and results come back as the type below.
        setName( "GetSRStatFsMem" );
    }

    public List<Integer> getNodeList()
    {
        return nodeList;
    }

    public void setNodeList( List<Integer> nodeList )
    {
        // The list is kept by reference, not copied, so later changes by the caller show in the
        // op.
        this.nodeList = nodeList;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType()
    {
        return TPDSysReporterStatFsMem.class;
    }

}
