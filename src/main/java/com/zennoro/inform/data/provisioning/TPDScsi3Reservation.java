/*
 * Holds a SCSI-3 reservation, adding a key, type, persistence flag, generation and registration
 * list to the inherited reservation data. equalProperties checks the inherited fields first, then
 * each of these in turn, and returns false at the first difference.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;
import java.util.List;

public class TPDScsi3Reservation extends TPDReservation {
    
    private static final long serialVersionUID = 1L;
        
    private BigInteger key = null;
    private TPDXlatType type = null;
    private boolean persistent = false;
    /**
     * -1 is the value before setGeneration is called, and equalProperties compares it as a plain
     * int.
     */
    private int generation = -1;
    /**
     * setRegistrations stores the caller's list reference as is, so later edits to that list show
     * through getRegistrations.
     */
    private List<TPDBaseObject> registrations = null;
    
    public TPDScsi3Reservation() {
        rsvType = TPDReservationType.SCSI3;
    }

    public TPDScsi3Reservation(String UID, String parentUID) {
        super(UID, parentUID);
        // As in the no-argument constructor, rsvType is set to SCSI3 after the base constructor
        // runs.
        rsvType = TPDReservationType.SCSI3;
    }

    public void setKey(BigInteger key) {
        this.key = key;
    }

    public void setType(TPDXlatType type) {
        this.type = type;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public void setRegistrations(List<TPDBaseObject> registrations) {
        this.registrations = registrations;
    }

    public BigInteger getKey() {
        return key;
    }

    public TPDXlatType getType() {
        return type;
    }

    public boolean getPersistent() {
        return persistent;
    }

    public int getGeneration() {
        return generation;
    }

    public List<TPDBaseObject> getRegistrations() {
        return registrations;
    }

    @Override
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDScsi3Reservation)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDScsi3Reservation other = (TPDScsi3Reservation) obj;

        if (!TPDCompareUtil.equals(this.key, other.key)) {
            return false;
        }
        // key goes through TPDCompareUtil.equals, but the translated type and the registration
        // list go through TPDCompareUtil.equalProperties.
        if (!TPDCompareUtil.equalProperties(this.type,
                                            other.type)) {
            return false;
        }
        if (this.persistent != other.persistent) {
            return false;
        }
        // Two reservations that differ only in generation, e.g. 3 and 4, are unequal.
        if (this.generation != other.generation) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.registrations,
                                            other.registrations)) {
            return false;
        }
        return true;
    }
}
