/*
 * Schedule object kinds whose toString gives a display name, e.g. SYSTEM_REPORTER prints
 * "SystemReporter".
 */
package com.zennoro.inform.data.sysreporter.schedule;

public enum ScheduleObjectType {
    SYSTEM("System"), SYSTEM_REPORTER("SystemReporter");

    private String type;

    ScheduleObjectType(String type) {
        this.type = type;
    }

    public String toString() {
        return this.type;
    }

}
