/*
 * Two-state status enum, ENABLED or DISABLED, with no string values or lookup.
 */
package com.zennoro.inform.data.sysreporter.alerts;

public enum TPDThresoldAlertStatus {
    ENABLED, DISABLED;
}
