package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStatFlashCache;

import java.util.List;

/**
 * This class allows you to create an operation to view system reporter flash cache stat data. <br/>
 * 
 * @see TPDSysReporterStatFlashCache
 */
public class TPDSysReporterFlashCache
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = 1L;

    /**
     * The node list is not part of equals or hashCode, which come from the superclass.
     */
    private List<Integer> nodeList;

    public TPDSysReporterFlashCache()
    {
        super();
        // The operation name is GetSRStatCache, not taken from this class name, and is the same
        // for every instance.
        setName( "GetSRStatCache" );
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
        return TPDSysReporterStatFlashCache.class;
    }

}
