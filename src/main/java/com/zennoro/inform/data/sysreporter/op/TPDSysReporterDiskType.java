/*
 * Disk types that a system space query accepts as filters.
 */
package com.zennoro.inform.data.sysreporter.op;

public enum TPDSysReporterDiskType {

    FC,
    NL,
    SSD,

}
