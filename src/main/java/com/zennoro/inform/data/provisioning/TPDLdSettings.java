/*
 * Groups seven logical disk settings, each a TPDSetting reference that starts as null, behind
 * plain setters and getters, and makes the object cloneable. Unlike TPDLdData it is mutable: any
 * holder can replace a setting after creation, and nothing here checks the values.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

/**
 * TPD Logical Disk Settings Object
 *
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@class")
public class TPDLdSettings extends TPDNoStateNoIdBaseObject implements Cloneable {

    private static final long serialVersionUID = 1L;

    private TPDSetting raid = null;

    private TPDSetting setSize = null;

    private TPDSetting availability = null;

    private TPDSetting stepSize = null;

    private TPDSetting rowSize = null;

    private TPDSetting prefChunklets = null;

    private TPDSetting faultTolerance = null;

    /* ---------------------------------------------------------------------- */
    // SETTERS
    /* ---------------------------------------------------------------------- */

    public void setRaid(TPDSetting raid) {

        this.raid = raid;
    }

    public void setSetSize(TPDSetting setSize) {

        this.setSize = setSize;
    }

    public void setAvailability(TPDSetting availability) {

        this.availability = availability;
    }

    public void setStepSize(TPDSetting stepSize) {

        this.stepSize = stepSize;
    }

    public void setRowSize(TPDSetting rowSize) {

        this.rowSize = rowSize;
    }

    public void setPrefChunklets(TPDSetting prefChunklets) {

        this.prefChunklets = prefChunklets;
    }

    public void setFaultTolerance(TPDSetting faultTolerance) {

        this.faultTolerance = faultTolerance;
    }

    /* ---------------------------------------------------------------------- */
    // GETTERS
    /* ---------------------------------------------------------------------- */

    public TPDSetting getRaid() {

        return raid;
    }

    public TPDSetting getSetSize() {

        return setSize;
    }

    public TPDSetting getAvailability() {

        return availability;
    }

    public TPDSetting getStepSize() {

        return stepSize;
    }

    public TPDSetting getRowSize() {

        return rowSize;
    }

    public TPDSetting getPrefChunklets() {

        return prefChunklets;
    }

    public TPDSetting getFaultTolerance() {

        return faultTolerance;
    }

    /**
     * Made public so callers can copy a settings object. Implementing Cloneable lets Object.clone,
     * when the superclass chain reaches it, copy field by field, so the copy shares the same
     * TPDSetting instances rather than duplicates of them. The checked exception stays declared,
     * so callers must handle it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

}
