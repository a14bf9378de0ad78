package com.zennoro.inform.data.sysreporter;

/**
 * System space sample, the result of a system space request.
 */
public class TPDSysReporterSystemSpace extends TPDSysReporterData {
    /**
     * Adds nothing to TPDSysReporterData; the type alone marks the sample kind.
     */
    private static final long serialVersionUID = 1L;
}
