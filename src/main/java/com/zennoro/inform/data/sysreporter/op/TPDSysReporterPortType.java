/*
 * Fixed set of lower-case port type constants, used by name.
 */
package com.zennoro.inform.data.sysreporter.op;

public enum TPDSysReporterPortType {
    disk,
    host,
    iscsi,
    free,
    rcip,
    rcfc,
    peer,
    fs
}
