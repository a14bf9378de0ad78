package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.sysreporter.TPDSysReporterLdSpace;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import java.util.List;

/**
 * This class allows you to create an operation to view system reporter logical disk space data.
 * <br/>
 * 
 * @see TPDSysReporterLdSpace
 */
public class TPDGetSRLdSpaceOp
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = 359518693617142467L;

    /**
     * None of these filters take part in equals or hashCode, which come from the superclass, so
     * two ops differing only in filters may compare equal.
     */
    private List<TPDSysReporterDiskType> diskTypes;

    private List<TPDRaid> raidTypes;

    private List<TPDCpg> cpgFilterList;

    private List<TPDLd> ldFilterList;

    /**
     * Getter for the cpgFilterList attribute.<br/>
     * 
     * @return List - filter of cpgs to be used.
     */
    public List<TPDCpg> getCpgFilterList()
    {
        return this.cpgFilterList;
    }

    /**
     * Setter for the cpgFilterList attribute.<br/>
     * 
     * @param cpgs
     *        - a list of cpgs to filter.
     */
    public void setCpgFilterList( List<TPDCpg> cpgs )
    {
        this.cpgFilterList = cpgs;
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

    public List<TPDSysReporterDiskType> getDiskType()
    {
        return diskTypes;
    }

    public void setDiskType( List<TPDSysReporterDiskType> diskTypes )
    {
        this.diskTypes = diskTypes;
    }

    public List<TPDRaid> getRaidType()
    {
        return raidTypes;
    }

    /**
     * Converts the RAID filter to its integer codes. What null or empty input gives is decided by
     * TPDCalculateUtil.
     */
    public List<Integer> getRaidTypeValues()
    {
        return TPDCalculateUtil.getRaidTypeValues( raidTypes );
    }

    public void setRaidType( List<TPDRaid> raidTypes )
    {
        this.raidTypes = raidTypes;
    }

    public TPDGetSRLdSpaceOp()
    {
        super();
        setName( "GetSRLdSpace" );
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType()
    {
        // The result type is fixed, unlike the physical disk space op, which picks it from a flag.
        return TPDSysReporterLdSpace.class;
    }

}
