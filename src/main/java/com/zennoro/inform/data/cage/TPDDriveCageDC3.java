/*
 * Represents a drive cage whose interface cards carry firmware and loop roles. The cage also
 * records temperature sensor, operator panel and audible alarm states, a temperature reading and
 * an enclosure id. Revisions come from the first card on each loop, and the firmware version joins
 * the distinct versions of all cards. getComponentsStatesDescr adds alarm, panel and temperature
 * lines to the inherited descriptions, and equalProperties extends the inherited comparison with
 * all six fields. Each interface card must be a TPDCageInterfaceCardDC3, since every lookup casts
 * to that type.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * Drive cage with temperature sensor, operator panel and audible alarm states
 *
 */
public class TPDDriveCageDC3 extends TPDDriveCage {

    private static final long serialVersionUID = 1L;

    private TPDComponentState tempSensorState = null;
    /**
     * Starts at -1, as does enclosureID, and keeps that value until its setter runs. The
     * no-argument constructor relies on these field initializers.
     */
    private short tempSensorValue = -1;
    private TPDComponentState tempSensorThreshold = null;
    private TPDComponentState operatorPanelState = null;
    private TPDComponentState audibleAlarmState = null;
    private short enclosureID = -1;

    /**
     * Constructor
     */
    public TPDDriveCageDC3() {
        super();
    }

    /**
     * Resets every field to the same values as the field initializers, so both constructors start
     * from the same state.
     */
    public TPDDriveCageDC3(final String uid, final String parentUid) {
        super(uid, parentUid);

        this.tempSensorState = null;
        this.tempSensorValue = -1;
        this.tempSensorThreshold = null;
        this.operatorPanelState = null;
        this.audibleAlarmState = null;
        this.enclosureID = -1;
    }

    public void setTempSensorState(final TPDComponentState tempSensorState) {
        this.tempSensorState = tempSensorState;
    }

    public void setTempSensorValue(final short tempSensorValue) {
        this.tempSensorValue = tempSensorValue;
    }

    public void setTempSensorThreshold(final TPDComponentState tempSensorThreshold) {
        this.tempSensorThreshold = tempSensorThreshold;
    }

    public void setOperatorPanelState(final TPDComponentState operatorPanelState) {
        this.operatorPanelState = operatorPanelState;
    }

    public void setAudibleAlarmState(final TPDComponentState audibleAlarmState) {
        this.audibleAlarmState = audibleAlarmState;
    }

    public void setEnclosureID(final short enclosureID) {
        this.enclosureID = enclosureID;
    }

    public TPDComponentState getTempSensorState() {
        return tempSensorState;
    }

    public short getTempSensorValue() {
        return tempSensorValue;
    }

    public TPDComponentState getTempSensorThreshold() {
        return tempSensorThreshold;
    }

    public TPDComponentState getOperatorPanelState() {
        return operatorPanelState;
    }

    public TPDComponentState getAudibleAlarmState() {
        return audibleAlarmState;
    }

    public short getEnclosureID() {
        return enclosureID;
    }

    /**
     * No SFPs in a DC3
     * 
     * {@inheritDoc}
     */
    @Override
    public List<TPDCageInterfaceCardPortSFP> getSFPs() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public String getRevisionA() {
        // A null card list, or no card on loop A, yields null. Among several loop A cards, the
        // first in list order wins.
        if (interfaceCards != null) {
            for (TPDBaseObject obj : interfaceCards) {
                final TPDCageInterfaceCardDC3 card = (TPDCageInterfaceCardDC3) obj;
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
                final TPDCageInterfaceCardDC3 card = (TPDCageInterfaceCardDC3) obj;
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
            final TPDCageInterfaceCardDC3 card = (TPDCageInterfaceCardDC3) obj;

            final String temp = card.getFWVersion();
            if (temp != null) {
                // Skips any version already contained in the text, matching by substring. Cards
                // reporting 1.0, 1.0 and 1.2 give "1.0,1.2".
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
    public List<String> getComponentsStatesDescr() {
        // Wraps a fresh list in a synchronized list. The order is the inherited descriptions, then
        // the alarm, panel and temperature lines. Each added line is the localized name, a space
        // and the state description.
        final List<String> states = Collections.synchronizedList(new ArrayList<String>());

        states.addAll(super.getComponentsStatesDescr());

        // audible alarm
        //
        String stateDescr = TPDCalculateUtil.getStateDescription(audibleAlarmState);
        // A component whose description comes back null is left out, so the list may hold none of
        // these three lines.
        if (stateDescr != null) {
            final String localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "AudAlarm.name");
            states.add(localizedName + " " + stateDescr);
        }

        // op panel
        //
        stateDescr = TPDCalculateUtil.getStateDescription(operatorPanelState);
        if (stateDescr != null) {
            final String localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "OpPanel.name");
            states.add(localizedName + " " + stateDescr);
        }

        // temperature
        //
        stateDescr = TPDCalculateUtil.getStateDescription(tempSensorThreshold);
        // The temperature line is built from tempSensorThreshold. tempSensorState and
        // tempSensorValue take part only in equalProperties.
        if (stateDescr != null) {
            final String localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "Temp.name");
            states.add(localizedName + " " + stateDescr);
        }

        return states;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDDriveCageDC3)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDDriveCageDC3 other = (TPDDriveCageDC3) obj;

        if (!TPDCompareUtil.equalProperties(tempSensorState, other.tempSensorState)) {
            return false;
        }

        // The reading must match exactly, so a cage still holding the initial -1 differs from one
        // that holds a reading.
        if (tempSensorValue != other.tempSensorValue) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(tempSensorThreshold, other.tempSensorThreshold)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(operatorPanelState, other.operatorPanelState)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(audibleAlarmState, other.audibleAlarmState)) {
            return false;
        }

        if (enclosureID != other.enclosureID) {
            return false;
        }

        return true;
    }
}
