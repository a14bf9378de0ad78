/*
 * Compression states that a volume space query can filter on.
 */
package com.zennoro.inform.data.sysreporter.op;

public enum TPDSysReporterCompression {

    Yes,
    No,
    Off,
    NA,

}
