/*
 * Mutable options for a Fibre Channel control port command, one instance per named port. Callers
 * set only the options they need, and untouched ones keep marker defaults: null for the translated
 * types and persona, false for forceMode, -1 for virtPortCount. equalProperties compares every
 * option plus the inherited name and arrayUID. isEmpty reuses it against a fresh instance to tell
 * whether any option was changed.
 */
package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.port.TPDPortPersona;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Container class for FC control port command(create)
 *
 */
public final class TPDControlPortFC extends TPDBaseOp {
    private static final long serialVersionUID = -5717041959731656139L;
    private TPDOpXlatType mode = null;
    /**
     * Because the default is a primitive false, calling setForceMode(false) cannot be told apart
     * from never calling it, and isEmpty still reports true.
     */
    private boolean forceMode = false;
    private TPDOpXlatType connectionType = null;
    private TPDOpXlatType class2Support = null;
    private TPDOpXlatType speed = null;
    private TPDOpXlatType vcn = null;
    private TPDPortPersona persona = null;
    private TPDOpXlatType interruptCoalesce = null;
    private TPDOpXlatType uniqueNodeWWN = null;
    /**
     * -1 marks the count as unset, so setting 0 counts as a change and makes isEmpty return false.
     */
    private int virtPortCount = -1;

    public TPDControlPortFC() {
    }

    public TPDControlPortFC(final String name) {
        super(name);
    }

    public void setMode(final TPDOpXlatType mode) {
        this.mode = mode;
    }

    public void setForceMode(final boolean forceMode) {
        this.forceMode = forceMode;
    }


    public void setConnectionType(final TPDOpXlatType connectionType) {
        this.connectionType = connectionType;
    }

    public void setClass2Support(final TPDOpXlatType class2Support) {
        this.class2Support = class2Support;
    }

    public void setSpeed(final TPDOpXlatType speed) {
        this.speed = speed;
    }

    public void setVCN(final TPDOpXlatType vcn) {
        this.vcn = vcn;
    }

    public void setPersona(final TPDPortPersona persona) {
        this.persona = persona;
    }

    public void setInterruptCoalesce(final TPDOpXlatType interruptCoalesce) {
        this.interruptCoalesce = interruptCoalesce;
    }

    public void setUniqueNodeWWN(final TPDOpXlatType uniqueNodeWWN) {
        this.uniqueNodeWWN = uniqueNodeWWN;
    }

    public void setVirtPortCount(final int virtPortCount) {
        this.virtPortCount = virtPortCount;
    }

    public TPDOpXlatType getMode() {
        return mode;
    }

    public boolean isForceMode() {
        return forceMode;
    }

    public TPDOpXlatType getConnectionType() {
        return connectionType;
    }

    public TPDOpXlatType getClass2Support() {
        return class2Support;
    }

    public TPDOpXlatType getSpeed() {
        return speed;
    }

    public TPDOpXlatType getVCN() {
        return vcn;
    }

    public TPDPortPersona getPersona() {
        return persona;
    }

    public TPDOpXlatType getInterruptCoalesce() {
        return interruptCoalesce;
    }

    public TPDOpXlatType getUniqueNodeWWN() {
        return uniqueNodeWWN;
    }

    public int getVirtPortCount() {
        return virtPortCount;
    }

    /**
     * An object of any other type, including the other control port classes, gives false. For
     * example, two ports with the same name and arrayUID whose only difference is virtPortCount 4
     * versus -1 are unequal.
     */
    public boolean equalProperties(final Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof TPDControlPortFC)) {
            return false;
        } else {
            final TPDControlPortFC otherControlPort = (TPDControlPortFC) object;
            return new EqualsBuilder()
                    .append(this.mode, otherControlPort.mode)
                    .append(this.forceMode, otherControlPort.forceMode)
                    .append(this.connectionType,
                            otherControlPort.connectionType)
                    .append(this.class2Support, otherControlPort.class2Support)
                    .append(this.speed, otherControlPort.speed)
                    .append(this.vcn, otherControlPort.vcn)
                    .append(this.persona, otherControlPort.persona)
                    .append(this.interruptCoalesce,
                            otherControlPort.interruptCoalesce)
                    .append(this.uniqueNodeWWN, otherControlPort.uniqueNodeWWN)
                    .append(this.virtPortCount, otherControlPort.virtPortCount)
                    .append(this.name, otherControlPort.name)
                    .append(this.arrayUID, otherControlPort.arrayUID)
                    .isEquals();
        }
    }

    /**
     * Builds a fresh instance with the same name and arrayUID and compares it, so this returns
     * true only when every option still holds its default.
     */
    public boolean isEmpty() {
        final TPDControlPortFC emptyControlPort = new TPDControlPortFC(this.getName());
        // Copying arrayUID makes it match by construction. Without this line, an instance whose
        // arrayUID differed from a fresh instance's would report non-empty even with every option
        // at its default.
        emptyControlPort.arrayUID = this.arrayUID;
        // Example: after only setSpeed with a non-null value, the speed comparison differs from
        // the fresh instance's null and isEmpty returns false.
        return emptyControlPort.equalProperties(this);
    }
}
