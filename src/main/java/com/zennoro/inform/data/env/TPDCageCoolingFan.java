/*
 * Represents an enclosure cooling fan as a TPDFan with a single component state plus part number,
 * vendor and serial number. Its state is exposed through getState and turned into localized
 * display lines by getComponentsStatesDescr. Both overall-state accessors throw a
 * RuntimeException, so callers must work with the component state. Setting the locate or
 * safe-to-remove flag also stamps the modification time.
 */
package com.zennoro.inform.data.env;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDCageCoolingFan extends TPDFan {
    private static final long serialVersionUID = 1L;
    /**
     * The only health information this fan holds; it drives both the description lines and the
     * equality check.
     */
    private TPDComponentState state = null;
    private String partNumber;
    private String vendor;
    private String serialNumber;

    public TPDCageCoolingFan() {

    }

    public TPDCageCoolingFan(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public void setState(TPDComponentState state) {
        this.state = state;
    }

    /**
     * Neither setting nor reading an overall state is supported for this fan; getOverallState
     * below throws as well.
     */
    @Override
    public void setOverallState(TPDOverallState overallState) {
        throw new RuntimeException("Not Supported");
    }

    /**
     * Stamps the modification time with the current time before storing the flag; setSafeToRemove
     * does the same.
     */
    @Override
    public void setLocateON(boolean locateON) {
        super.setAtlasModified(Calendar.getInstance());
        this.locateON = locateON;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public void setSafeToRemove(boolean safeToRemove) {
        super.setAtlasModified(Calendar.getInstance());
        this.safeToRemove = safeToRemove;
    }

    public TPDComponentState getState() {
        return state;
    }

    public String getVendor() {
        return vendor;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public TPDOverallState getOverallState() {
        throw new RuntimeException("Not Supported");
    }

    @Override
    public boolean getLocateON() {
        return locateON;
    }

    @Override
    public boolean getSafeToRemove() {
        return safeToRemove;
    }

    /**
     * Produces at most one line, and only when TPDCalculateUtil gives a description for the state.
     * That line is the localized fan name, a space and the description. A set ID (anything but -1)
     * is passed into the name format, so fan 2 gets a numbered name, while ID -1 uses the
     * unnumbered form. With no description the list is empty.
     */
    public List<String> getComponentsStatesDescr() {
        List<String> states = Collections.synchronizedList(new ArrayList<String>());
        String localizedName = null;
        TPDI18N.getLocalizedString("EnclosureFan.name");
        String stateDescr = TPDCalculateUtil.getStateDescription(state);
        if (stateDescr != null) {
            String fanname = "";
            if (getID() != -1) {
                fanname = TPDI18N.formatWithBundle("LOCALIZED_API", "EnclosureFan.name", getID());
            } else {
                fanname = TPDI18N.formatWithBundle("LOCALIZED_API", "EnclosureFan.name");
            }
            states.add(fanname + " " + stateDescr);
        }
        return states;
    }

    /**
     * Requires the same class and matching superclass properties. It then compares the state via
     * TPDCompareUtil, the locate and safe-to-remove flags, and the vendor, part number and serial
     * number with null-tolerant StringUtils.equals.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TPDCageCoolingFan == false) {
            return false;
        }
        if (super.equalProperties(obj) == false) {
            return false;
        }
        TPDCageCoolingFan other = (TPDCageCoolingFan) obj;
        if (TPDCompareUtil.equalProperties(state, other.state) == false) {
            return false;
        }
        if (locateON != other.locateON) {
            return false;
        }
        if (StringUtils.equals(vendor, other.vendor) == false) {
            return false;
        }
        if (StringUtils.equals(partNumber, other.partNumber) == false) {
            return false;
        }
        if (StringUtils.equals(serialNumber, other.serialNumber) == false) {
            return false;
        }
        if (safeToRemove != other.safeToRemove) {
            return false;
        }
        return true;
    }
}
