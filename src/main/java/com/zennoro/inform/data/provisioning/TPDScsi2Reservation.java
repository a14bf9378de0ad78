/*
 * Holds a SCSI-2 reservation, adding a third-party flag and a WWN to the inherited reservation
 * data, with a property comparison that covers both.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

public class TPDScsi2Reservation extends TPDReservation {
    
    private static final long serialVersionUID = 1L;
        
    private boolean thirdparty = false;
    private BigInteger thirdpartyWWN = null;
    
    public TPDScsi2Reservation() {
        // Both constructors set the inherited rsvType to SCSI2, so the type follows from the class
        // that is instantiated.
        rsvType = TPDReservationType.SCSI2;
    }

    public TPDScsi2Reservation(String UID, String parentUID) {
        super(UID, parentUID);
        rsvType = TPDReservationType.SCSI2;
    }

    public void setThirdparty(boolean thirdparty) {
        this.thirdparty = thirdparty;
    }

    public void setThirdpartyWWN(BigInteger thirdpartyWWN) {
        this.thirdpartyWWN = thirdpartyWWN;
    }

    public boolean getThirdparty() {
        return thirdparty;
    }

    public BigInteger getThirdpartyWWN() {
        return thirdpartyWWN;
    }

    @Override
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDScsi2Reservation)) {
            return false;
        }
        // Inherited fields are compared first, and any mismatch there ends the check before the
        // cast.
        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDScsi2Reservation other = (TPDScsi2Reservation) obj;

        if (this.thirdparty != other.thirdparty) {
            return false;
        }
        // thirdpartyWWN stays null unless setThirdpartyWWN is called, so two unset reservations
        // are compared through TPDCompareUtil with null on both sides.
        if (!TPDCompareUtil.equals(this.thirdpartyWWN,
                                   other.thirdpartyWWN)) {
            return false;
        }
        return true;
    }
}
