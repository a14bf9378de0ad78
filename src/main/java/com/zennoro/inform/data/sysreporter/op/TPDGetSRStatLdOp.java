package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;

import java.util.List;

/**
 * This class allows you to create an operation to view system reporter stat logical disk data.
 * <br/>
 * 
 * @see TPDSysReporterStats
 */
public class TPDGetSRStatLdOp
    extends
    TPDGetSRStatOp
{
    private static final long serialVersionUID = -5526062180789084374L;

    /**
     * These filters have no toString, equals or hashCode overrides here, so the superclass
     * versions ignore them.
     */
    private List<TPDLd> ldFilterList;

    private List<TPDCpg> cpgFilterList;

    private List<Integer> nodeList;

    public TPDGetSRStatLdOp()
    {

        super();
        setName( "GetSRStatLd" );
    }

    /**
     * Getter for the ldFilterList attribute.<br/>
     * 
     * @return List - filter of logical disks
     */
    public List<TPDLd> getLdFilterList()
    {
        return this.ldFilterList;
    }

    public void setLdFilterList( List<TPDLd> lds )
    {
        this.ldFilterList = lds;
    }

    /**
     * Getter for the cpgFilterList attribute.<br/>
     * 
     * @return List - filter of cpgs
     */
    public List<TPDCpg> getCpgFilterList()
    {
        return this.cpgFilterList;
    }

    public void setCpgFilterList( List<TPDCpg> cpgs )
    {
        this.cpgFilterList = cpgs;
    }

    public List<Integer> getNodeList()
    {
        return nodeList;
    }

    public void setNodeList( List<Integer> nodeList )
    {
        this.nodeList = nodeList;
    }
}
