/*
 * Adds a schedule-type string to the no-state base object and exposes it as the object type. The
 * no-argument constructor leaves it null until setObjectType assigns one.
 */
package com.zennoro.inform.data.sysreporter.schedule;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;

public class TPDScheduleObjectType extends TPDNoStateBaseObject {

    private String scheduleType;

    public TPDScheduleObjectType() {
    }

    public TPDScheduleObjectType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getObjectType() {
        return scheduleType;
    }

    public void setObjectType(String scheduleType) {
        this.scheduleType = scheduleType;
    }
}
