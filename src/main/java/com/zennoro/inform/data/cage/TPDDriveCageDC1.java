/*
 * Represents a drive cage whose interface cards carry their own firmware and a loop A or B role,
 * plus left and right side flags. Revisions A and B come from the first card on the matching loop,
 * and the firmware version is gathered from all cards. equalProperties extends the inherited
 * comparison with the two side flags. Each element of the inherited interfaceCards list must be a
 * TPDCageInterfaceCardDC1, since every lookup casts to that type.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.List;

/**
 * Contains interface cards and its sub components
 */
public class TPDDriveCageDC1 extends TPDDriveCage {

    private static final long serialVersionUID = 1L;

    private boolean leftSide = false;
    private boolean rightSide = false;

    /**
     * Constructor
     */
    public TPDDriveCageDC1() {
        super();
    }

    public TPDDriveCageDC1(final String uid, final String parentUid) {
        super(uid, parentUid);

        this.leftSide = false;
        this.rightSide = false;
    }

    public void setLeftSide(final boolean leftSide) {
        this.leftSide = leftSide;
    }

    public void setRightSide(final boolean rightSide) {
        this.rightSide = rightSide;
    }

    public boolean getLeftSide() {
        return leftSide;
    }

    public boolean getRightSide() {
        return rightSide;
    }

    /**
     * No SFPs in a DC1
     * {@inheritDoc}
     */
    @Override
    public List<TPDCageInterfaceCardPortSFP> getSFPs() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public String getRevisionA() {
        // A null card list, or no card on loop A, yields null. If several cards are on loop A,
        // only the first in list order is used.
        if (interfaceCards != null) {
            for (TPDBaseObject obj : interfaceCards) {
                final TPDCageInterfaceCardDC1 card = (TPDCageInterfaceCardDC1) obj;
                if (card.isLoopA()) {
                    return card.getFWVersion();
                }
            }
        }
        return null;
    }

    @Override
    public String getRevisionB() {
        if (interfaceCards != null) {
            for (TPDBaseObject obj : interfaceCards) {
                final TPDCageInterfaceCardDC1 card = (TPDCageInterfaceCardDC1) obj;
                if (card.isLoopB()) {
                    return card.getFWVersion();
                }
            }
        }
        return null;
    }

    @Override
    public String getFWVersion() {
        final StringBuilder fwVersion = new StringBuilder();

        // Requires interfaceCards to be non-null, since the loop reads it directly.
        for (TPDBaseObject obj : interfaceCards) {
            final TPDCageInterfaceCardDC1 card = (TPDCageInterfaceCardDC1) obj;

            final String temp = card.getFWVersion();
            if (temp != null) {
                // Skips any version already contained in the text, matching by substring. Cards
                // reporting 2.1, 2.1 and 3.0 give "2.1,3.0".
                if (fwVersion.indexOf(temp) == -1) {
                    if (fwVersion.length() != 0) {
                        fwVersion.append(",");
                    }
                    fwVersion.append(temp);
                }
            }
        }
        // Returns null instead of an empty string when no card reported a version.
        if (fwVersion.length() != 0) {
            return fwVersion.toString();
        }

        return null;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDDriveCageDC1)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDDriveCageDC1 other = (TPDDriveCageDC1) obj;

        if (leftSide != other.leftSide) {
            return false;
        }
        if (rightSide != other.rightSide) {
            return false;
        }

        return true;
    }
}
