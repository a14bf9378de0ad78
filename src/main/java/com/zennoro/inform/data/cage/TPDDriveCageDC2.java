/*
 * Represents a drive cage that keeps one midplane firmware version plus states for the midplane
 * firmware and CPU, all null until set. That single version answers getFWVersion and both revision
 * getters, with no interface card lookup. getComponentsStatesDescr appends the midplane CPU and
 * firmware states to the inherited descriptions. equalProperties extends the inherited comparison
 * with the three fields.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Drive cage with midplane firmware and CPU states
 *
 */
public class TPDDriveCageDC2 extends TPDDriveCage {

    private static final long serialVersionUID = 1L;

    private String fwVersion = null;
    private TPDComponentState fwState = null;
    private TPDComponentState cpuState = null;

    /**
     * Constructor
     */
    public TPDDriveCageDC2() {
        super();
    }

    public TPDDriveCageDC2(final String uid, final String parentUid) {
        super(uid, parentUid);

        this.fwVersion = null;
        this.fwState = null;
        this.cpuState = null;
    }

    public void setFWVersion(final String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setFWState(final TPDComponentState fwState) {
        this.fwState = fwState;
    }

    public void setCpuState(final TPDComponentState cpuState) {
        this.cpuState = cpuState;
    }

    @Override
    public String getFWVersion() {
        return fwVersion;
    }

    public TPDComponentState getFWState() {
        return fwState;
    }

    public TPDComponentState getCpuState() {
        return cpuState;
    }

    /**
     *
     * {@inheritDoc}
     *
     * Both revisions report the single firmware version.
     *
     */
    @Override
    public String getRevisionA() {
        return fwVersion;
    }

    @Override
    public String getRevisionB() {
        return fwVersion;
    }

    @Override
    public List<String> getComponentsStatesDescr() {
        // Wraps a fresh list in a synchronized list. The inherited descriptions come first, then
        // the CPU line, then the firmware line.
        final List<String> states = Collections.synchronizedList(new ArrayList<String>());

        states.addAll(super.getComponentsStatesDescr());

        // Both added lines start with this midplane prefix. Each line reads as midplane name,
        // component label and state description, joined by single spaces.
        final String localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "Midplane.name");

        // cpu
        //
        final String localizedCPULabel = TPDI18N.getLocalizedString("CPU.name");
        String stateDescr = TPDCalculateUtil.getStateDescription(cpuState);
        // When getStateDescription returns null, that component is left out of the list.
        if (stateDescr != null) {
            states.add(localizedName + " " + localizedCPULabel + " " + stateDescr);
        }

        // firmware
        //
        final String localizedFirmwareLabel = TPDI18N.getLocalizedString("Firmware.name");

        stateDescr = TPDCalculateUtil.getStateDescription(fwState);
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
        if (!(obj instanceof TPDDriveCageDC2)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDDriveCageDC2 other = (TPDDriveCageDC2) obj;

        // StringUtils.equals treats two null versions as equal and a null against a value as
        // different.
        if (!StringUtils.equals(fwVersion, other.fwVersion)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(fwState, other.fwState)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(cpuState, other.cpuState)) {
            return false;
        }

        return true;
    }
}
