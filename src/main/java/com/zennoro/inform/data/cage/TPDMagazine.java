/*
 * Holds the state of a magazine in a disk or node cage: its cage type, the states of two loops (A
 * and B), a disk count, and the locate and safe-to-remove flags inherited from TPDMfgObject. The
 * overall state is not stored here; it is derived from the two loop states, and subclasses may
 * derive it another way. getComponentsStatesDescr builds its text from whichever result applies.
 * Jackson writes the concrete subclass under "@class", so a serialized magazine reads back as the
 * same subtype. Subclass equalProperties methods call this one first and then compare their own
 * fields.
 */
package com.zennoro.inform.data.cage;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Represents magazine for disk or node cage
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class TPDMagazine extends TPDMfgObject {

    private static final long serialVersionUID = 1L;

    /**
     * Cage type
     */
    private TPDCageType cageType;

    /**
     * State of the Loop A
     */
    private TPDComponentState stateLoopA = null;

    /**
     * State of the Loop B
     */
    private TPDComponentState stateLoopB = null;

    /**
     * Number of disks; it stays -1 until setDiskCount is called.
     */
    private int diskCount;

    /**
     * Both constructors start with an UNKNOWN cage type, no loop states and a disk count of -1.
     */
    protected TPDMagazine() {
    	this.cageType = TPDCageType.UNKNOWN;
    	this.stateLoopA = null;
    	this.stateLoopB = null;
    	this.diskCount = -1;
    }

    protected TPDMagazine(String UID, String parentUID) {
        super(UID, parentUID);
        this.cageType = TPDCageType.UNKNOWN;
        this.stateLoopA = null;
        this.stateLoopB = null;
        this.diskCount = -1;
    }

    public void setCageType(TPDCageType cageType) {
        this.cageType = cageType;
    }

    public void setStateLoopA(TPDComponentState stateLoopA) {
        this.stateLoopA = stateLoopA;
    }

    public void setStateLoopB(TPDComponentState stateLoopB) {
        this.stateLoopB = stateLoopB;
    }

    @Override
    public void setLocateON(boolean locateON) {
        // The modification time is stamped with the current time on every call, even when the flag
        // keeps its value.
        super.setAtlasModified(Calendar.getInstance());
        this.locateON = locateON;
    }

    @Override
    public void setSafeToRemove(boolean _safeToRemove) {
        super.setAtlasModified(Calendar.getInstance());
        this.safeToRemove = _safeToRemove;
    }

    public void setDiskCount(int diskCount) {
    	this.diskCount = diskCount;
    }

    /**
     * The overall state is derived from the loop states, so setting it is refused with a
     * RuntimeException.
     */
    @Override
    public void setOverallState(TPDOverallState overallState) {
        throw new RuntimeException("Not Supported");
    }

    public TPDCageType getCageType() {
        return cageType;
    }

    public TPDComponentState getStateLoopA() {
        return stateLoopA;
    }

    public TPDComponentState getStateLoopB() {
        return stateLoopB;
    }

    @Override
    public boolean getLocateON() {
        return locateON;
    }

    @Override
    public boolean getSafeToRemove() {
        return safeToRemove;
    }

    public int getDiskCount() {
        return diskCount;
    }

    /**
     * Returns a synchronized list that is empty when the overall state is NORMAL or
     * NOT_APPLICABLE. Otherwise it holds one entry: the localized magazine label built from name,
     * a space, then the state, for example the label followed by " DEGRADED".
     */
    public List<String> getComponentsStatesDescr() {
        List<String> states = Collections.synchronizedList(new ArrayList<String>());
        String magName = TPDI18N.formatWithBundle("LOCALIZED_API", "Magazine.name", name);
        TPDOverallState state = this.getOverallState();
        if (state != TPDOverallState.NORMAL && state != TPDOverallState.NOT_APPLICABLE) {
            states.add(magName + " " + state.toString());
        }
        return states;
    }

    /**
     * A loop counts as ok only when its overall state is NORMAL. Both ok gives NORMAL, exactly one
     * ok gives DEGRADED, and neither gives FAILED; for example, loop A NORMAL and loop B UNKNOWN
     * give DEGRADED. Both loop states must be set before this is called, since each is read
     * through getOverall().
     */
    @Override
    public TPDOverallState getOverallState() {
        TPDOverallState state = TPDOverallState.NORMAL;
        boolean loopAok = true;
        boolean loopBok = true;
        if (this.stateLoopA.getOverall() != TPDOverallState.NORMAL) {
            loopAok = false;
        }
        if (this.stateLoopB.getOverall() != TPDOverallState.NORMAL) {
            loopBok = false;
        }
        if (loopAok && loopBok) {
            state = TPDOverallState.NORMAL;
        } else if ((loopAok && !loopBok) || (!loopAok && loopBok)) {
            state = TPDOverallState.DEGRADED;
        } else if (!loopAok && !loopBok) {
            state = TPDOverallState.FAILED;
        }
        return state;
    }

    /**
     * Returns false unless obj is a TPDMagazine whose inherited properties match. Loop states are
     * compared through TPDCompareUtil, and cage type, flags and disk count are compared directly.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDMagazine)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDMagazine other = (TPDMagazine) obj;

        if (this.cageType != other.cageType) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.stateLoopA, other.stateLoopA)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.stateLoopB, other.stateLoopB)) {
            return false;
        }
        if (this.locateON != other.locateON) {
            return false;
        }
        if (this.safeToRemove != other.safeToRemove) {
            return false;
        }
        if (this.diskCount != other.diskCount) {
            return false;
        }
        return true;
    }
}
