/*
 * Fixed two-value state for a vvol: Bound or Unbound.
 */
package com.zennoro.inform.data.sysreporter.op;

public enum TPDSysReporterVvolState {
    Bound,
    Unbound,
}
