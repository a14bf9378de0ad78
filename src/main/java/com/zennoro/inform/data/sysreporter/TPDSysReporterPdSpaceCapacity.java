package com.zennoro.inform.data.sysreporter;

/**
 * Physical disk capacity sample, the result of a PD space request with capacity set.
 */
public class TPDSysReporterPdSpaceCapacity extends TPDSysReporterData {
    /**
     * Adds nothing to TPDSysReporterData; the type alone marks the sample kind.
     */
    private static final long serialVersionUID = 1L;
}
