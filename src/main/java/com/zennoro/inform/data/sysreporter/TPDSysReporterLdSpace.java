package com.zennoro.inform.data.sysreporter;

/**
 * Logical disk space sample.
 */
public class TPDSysReporterLdSpace extends TPDSysReporterData {
    /**
     * Adds nothing to TPDSysReporterData; the type alone marks the sample kind.
     */
    private static final long serialVersionUID = 1L;
}
