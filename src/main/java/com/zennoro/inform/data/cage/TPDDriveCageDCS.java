/*
 * Represents a drive cage that stores its own firmware version and firmware state while taking its
 * loop A and B revisions from its interface cards. getFWVersion returns only the stored version,
 * not the card versions. getComponentsStatesDescr appends a midplane firmware line to the
 * inherited descriptions. equalProperties extends the inherited comparison with the version and
 * the state. Jackson writes the concrete class into an "@class" property, so this subtype survives
 * a round trip.
 */
package com.zennoro.inform.data.cage;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDDriveCageDCS extends TPDDriveCage {

    private static final long serialVersionUID = 1L;

    private String fwVersion = null;
    private TPDComponentState fwState = null;

    /**
     * Public no-argument constructor, usable by Jackson for deserialization.
     */
    public TPDDriveCageDCS() {
        super();
    }

    public TPDDriveCageDCS(final String uid, final String parentUid) {
        super(uid, parentUid);

        this.fwVersion = null;
        this.fwState = null;
    }

    public void setFWVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setFWState(TPDComponentState fwState) {
        this.fwState = fwState;
    }

    @Override
    public String getFWVersion() {
        return fwVersion;
    }

    public TPDComponentState getFWState() {
        return fwState;
    }

    @Override
    public String getRevisionA() {
        // Each card must be a TPDCageInterfaceCardDCS. A null list, or no card on loop A, yields
        // null, and the first loop A card in list order wins.
        if (interfaceCards != null) {
            for (TPDBaseObject obj : interfaceCards) {
                final TPDCageInterfaceCardDCS card = (TPDCageInterfaceCardDCS) obj;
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
                final TPDCageInterfaceCardDCS card = (TPDCageInterfaceCardDCS) obj;
                if (card.isLoopB()) {
                    return card.getFWVersion();
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getComponentsStatesDescr() {
        // Wraps a fresh list in a synchronized list and fills it with the inherited descriptions
        // before the firmware line.
        final List<String> states = Collections.synchronizedList(new ArrayList<String>());

        states.addAll(super.getComponentsStatesDescr());

        final String localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "Midplane.name");

        // firmware
        //
        final String localizedFirmwareLabel = TPDI18N.getLocalizedString("Firmware.name");

        String stateDescr = TPDCalculateUtil.getStateDescription(fwState);
        // The firmware line reads as midplane name, firmware label and state description,
        // separated by spaces. It is left out when the description is null.
        if (stateDescr != null) {
            states.add(localizedName + " " + localizedFirmwareLabel + " " + stateDescr);
        }

        return states;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDDriveCageDCS)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDDriveCageDCS other = (TPDDriveCageDCS) obj;

        // StringUtils.equals is null-safe: two null versions match, but a null against a value
        // does not.
        if (!StringUtils.equals(fwVersion, other.fwVersion)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(fwState, other.fwState)) {
            return false;
        }

        return true;
    }
}
