/*
 * Holds the reported properties of one battery (node and power supply IDs, dates, life readings,
 * charge flags, failed and degraded state lists and test logs) and derives display values from
 * them. Setters store raw values, with calendars wrapped as TPDCalendar. Getters such as
 * getChargeLevel, getChargeState, getStatesDescr and getOverallState compute their results from
 * those fields at call time rather than storing them. getChargeState relies on getChargeLevel, so
 * both depend on isOnNode choosing between the reported level and the life/maxLife ratio.
 * equalProperties checks the superclass first and then compares field by field.
 */
package com.zennoro.inform.data.env;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDComponentStates;
import com.zennoro.inform.data.base.TPDHpSaleableMfgServiceObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDBattery extends TPDHpSaleableMfgServiceObject {
    private static final long serialVersionUID = 1L;
    /**
     * -1 marks an ID that has not been set; the other int fields below that start at -1 use the
     * same convention.
     */
    private int primaryNodeID = -1;
    private int secondaryNodeID = -1;
    private int powerSupplyID = -1;
    private TPDCalendar installDate = null;
    private TPDCalendar manufactureDate = null;
    private TPDCalendar expirationDate = null;
    /**
     * life and maxLife feed the percentage computed in getChargeLevel when the battery is not on a
     * node.
     */
    private int life = -1;
    private int maxLife = -1;
    private int timeToCharge = -1;
    private TPDCalendar chargeStart = null;
    private boolean testInProgress = false;
    private boolean fullyCharged = false;
    /**
     * A non-null array, even an empty one, makes getOverallState report FAILED; degradedStates
     * does the same for DEGRADED.
     */
    private TPDXlatType failedStates[] = null;
    private TPDXlatType degradedStates[] = null;
    private List<TPDBatteryLog> logs = null;
    private String chargeStatus = null;
    /**
     * Used as the charge percentage only when isOnNode is true; otherwise the level comes from
     * life and maxLife.
     */
    private int chargeLevel = 0;
    private boolean isOnNode = false;
    private String nodeUID = null;

    public TPDBattery() {
    }

    public TPDBattery(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public void setPrimaryNodeID(int primaryNodeID) {
        this.primaryNodeID = primaryNodeID;
    }

    public void setSecondaryNodeID(int secondaryNodeID) {
        this.secondaryNodeID = secondaryNodeID;
    }

    public void setPowerSupplyID(int powerSupplyID) {
        this.powerSupplyID = powerSupplyID;
    }

    /**
     * Dates are held as TPDCalendar and converted back to Calendar by the matching getters.
     */
    public void setInstallDate(Calendar installDate) {
        this.installDate = TPDCalendar.create(installDate);
    }

    /**
     * Changing the locate flag stamps the modification time with the current time before storing
     * the flag; setSafeToRemove below does the same.
     */
    @Override
    public void setLocateON(boolean locateON) {
        super.setAtlasModified(Calendar.getInstance());
        this.locateON = locateON;
    }

    @Override
    public void setSafeToRemove(boolean safeToRemove) {
        super.setAtlasModified(Calendar.getInstance());
        this.safeToRemove = safeToRemove;
    }

    public void setManufactureDate(Calendar mfgDate) {
        this.manufactureDate = TPDCalendar.create(mfgDate);
    }

    public void setExpirationDate(Calendar expDate) {
        this.expirationDate = TPDCalendar.create(expDate);
    }

    public void setLife(int life) {
        this.life = life;
    }

    public void setMaxLife(int maxLife) {
        this.maxLife = maxLife;
    }

    public void setTimeToCharge(int timeToCharge) {
        this.timeToCharge = timeToCharge;
    }

    public void setChargeStart(Calendar chargeStart) {
        this.chargeStart = TPDCalendar.create(chargeStart);
    }

    public void setTestInProgress(boolean testInProgress) {
        this.testInProgress = testInProgress;
    }

    public void setFullyCharged(boolean fullyCharged) {
        this.fullyCharged = fullyCharged;
    }

    public void setFailedStates(TPDXlatType[] failedStates) {
        this.failedStates = failedStates;
    }

    public void setDegradedStates(TPDXlatType[] degradedStates) {
        this.degradedStates = degradedStates;
    }

    public void setLogs(List<TPDBatteryLog> logs) {
        this.logs = logs;
    }

    public void setChargeStatus(String chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setNodeUID(String nodeUID) {
        this.nodeUID = nodeUID;
    }

    /**
     * Overall state is derived from failedStates and degradedStates in getOverallState, so setting
     * it directly throws a RuntimeException.
     */
    @Override
    public void setOverallState(TPDOverallState overallState) {
        throw new RuntimeException("Not Supported");
    }

    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = chargeLevel;
    }

    public void setOnNode(boolean isOnNode) {
        this.isOnNode = isOnNode;
    }

    public int getPrimaryNodeID() {
        return primaryNodeID;
    }

    public int getSecondaryNodeID() {
        return secondaryNodeID;
    }

    public int getPowerSupplyID() {
        return powerSupplyID;
    }

    public Calendar getInstallDate() {
        return TPDCalendar.toCalendar(installDate);
    }

    public Calendar getManufactureDate() {
        return TPDCalendar.toCalendar(manufactureDate);
    }

    public Calendar getExpirationDate() {
        return TPDCalendar.toCalendar(expirationDate);
    }

    @Override
    public boolean getLocateON() {
        return locateON;
    }

    @Override
    public boolean getSafeToRemove() {
        return safeToRemove;
    }

    public int getLife() {
        return life;
    }

    public int getMaxLife() {
        return maxLife;
    }

    public int getTimeToCharge() {
        return timeToCharge;
    }

    public Calendar getChargeStart() {
        return TPDCalendar.toCalendar(chargeStart);
    }

    public boolean getTestInProgress() {
        return testInProgress;
    }

    public boolean isFullyCharged() {
        return fullyCharged;
    }

    /**
     * Falls back to the localized text of UNKNOWN when no status string has been set.
     */
    public String getChargeStatus() {
        if (chargeStatus != null) {
            return chargeStatus;
        }
        return TPDBatteryChargeState.UNKNOWN.toString();
    }

    /**
     * Returns UNKNOWN when life is 0 and timeToCharge is 0 or unset (-1). Otherwise it returns
     * FULLY_CHARGED if the fully-charged flag is set or getChargeLevel yields 100, else CHARGING.
     * For example, life 50 and maxLife 100, off-node and not flagged, give level 50 and so
     * CHARGING.
     */
    public TPDBatteryChargeState getChargeState() {
        if (life == 0 && ((timeToCharge == 0) || (timeToCharge == -1))) {
            return TPDBatteryChargeState.UNKNOWN;
        }
        if (fullyCharged || getChargeLevel() == 100) {
            return TPDBatteryChargeState.FULLY_CHARGED;
        } else {
            return TPDBatteryChargeState.CHARGING;
        }
    }

    /**
     * Combines the failed and degraded arrays into a component-states summary via
     * TPDCalculateUtil.
     */
    public TPDComponentStates getStates() {
        return TPDCalculateUtil.calculateStates(failedStates, degradedStates);
    }

    /**
     * Builds one localized line per state: failed entries first, then degraded ones, then a
     * synthetic "Expired" entry with ID zero when the expiration date has passed. Each line is the
     * localized battery name, a space and the state description, collected in a synchronized list.
     */
    public List<String> getStatesDescr() {
        List<String> states = Collections.synchronizedList(new ArrayList<String>());
        if (failedStates != null) {
            for (TPDXlatType xlat : failedStates) {
                states.add(makeBatteryStateStr(xlat));
            }
        }
        if (degradedStates != null) {
            for (TPDXlatType xlat : degradedStates) {
                states.add(makeBatteryStateStr(xlat));
            }
        }
        if (TPDCalculateUtil.isExpired(this.expirationDate)) {
            TPDXlatType xlat = TPDXlatType.build(BigInteger.ZERO, "Expired");
            states.add(makeBatteryStateStr(xlat));
        }
        return states;
    }

    public TPDXlatType[] getFailedStates() {
        return failedStates;
    }

    public TPDXlatType[] getDegradedStates() {
        return degradedStates;
    }

    public List<TPDBatteryLog> getLogs() {
        return logs;
    }

    /**
     * On a node the stored chargeLevel is used. Otherwise the percentage is life * 100 / maxLife
     * in integer arithmetic, e.g. life 45 and maxLife 60 give 4500 / 60 = 75. A maxLife of 0
     * yields 0 instead of dividing by zero, and any result above 100 is capped, so life 130 of
     * maxLife 100 returns 100.
     */
    public int getChargeLevel() {
        int chargeLevelPerc = 0;
        if (isOnNode) {
            chargeLevelPerc = chargeLevel;
        } else {
            if (maxLife == 0) {
                chargeLevelPerc = 0;
            } else {
                chargeLevelPerc = life * 100 / maxLife;
            }
        }
        if (chargeLevelPerc > 100) {
            return 100;
        }
        return chargeLevelPerc;
    }

    /**
     * Reports absent only when some degraded state has ID 4; a null array, or no entry with that
     * ID, means present.
     */
    public boolean isPresent() {
        if (degradedStates != null) {
            for (TPDXlatType xlat : degradedStates) {
                if (xlat.getID().intValue() == 4) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Failed takes precedence over degraded. Only the null-ness of each array is tested, so an
     * empty array still counts.
     */
    @Override
    public TPDOverallState getOverallState() {
        if (failedStates != null) {
            return TPDOverallState.FAILED;
        } else {
            if (degradedStates != null) {
                return TPDOverallState.DEGRADED;
            } else {
                return TPDOverallState.NORMAL;
            }
        }
    }

    public String getNodeUID() {
        return nodeUID;
    }

    /**
     * Requires the same class and equal superclass properties, then compares each battery field.
     * Dates, state arrays and logs go through TPDCompareUtil, and the nullable charge status goes
     * through StringUtils. nodeUID is not part of the comparison.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TPDBattery == false) {
            return false;
        }
        if (super.equalProperties(obj) == false) {
            return false;
        }
        TPDBattery other = (TPDBattery) obj;
        if (primaryNodeID != other.primaryNodeID) {
            return false;
        }
        if (secondaryNodeID != other.secondaryNodeID) {
            return false;
        }
        if (powerSupplyID != other.powerSupplyID) {
            return false;
        }
        if (TPDCompareUtil.equals(installDate, other.installDate) == false) {
            return false;
        }
        if (TPDCompareUtil.equals(manufactureDate, other.manufactureDate) == false) {
            return false;
        }
        if (TPDCompareUtil.equals(expirationDate, other.expirationDate) == false) {
            return false;
        }
        if (life != other.life) {
            return false;
        }
        if (maxLife != other.maxLife) {
            return false;
        }
        if (timeToCharge != other.timeToCharge) {
            return false;
        }
        if (TPDCompareUtil.equals(chargeStart, other.chargeStart) == false) {
            return false;
        }
        if (testInProgress != other.testInProgress) {
            return false;
        }
        if (fullyCharged != other.fullyCharged) {
            return false;
        }
        if (TPDCompareUtil.equals(failedStates, other.failedStates) == false) {
            return false;
        }
        if (TPDCompareUtil.equals(degradedStates, other.degradedStates) == false) {
            return false;
        }
        if (TPDCompareUtil.equalProperties(logs, other.logs) == false) {
            return false;
        }
        if (StringUtils.equals(chargeStatus, other.chargeStatus) == false) {
            return false;
        }
        if (chargeLevel != other.chargeLevel) {
            return false;
        }
        if (isOnNode != other.isOnNode) {
            return false;
        }
        if (locateON != other.locateON) {
            return false;
        }
        if (safeToRemove != other.safeToRemove) {
            return false;
        }
        return true;
    }

    /**
     * The battery name comes from the LOCALIZED_API bundle and is followed by a space and the
     * state's description.
     */
    private String makeBatteryStateStr(TPDXlatType xlat) {
        StringBuilder buf = new StringBuilder();
        String batName = TPDI18N.formatWithBundle("LOCALIZED_API", "Battery.name");
        buf.append(batName);
        buf.append(" ");
        buf.append(xlat.getDescription());
        return buf.toString();
    }

    /**
     * The creation time reported for a battery is its install date. setAtlasCreated below ignores
     * its argument, so this value changes only through setInstallDate.
     */
    @Override
    public Calendar getAtlasCreated() {
        return getInstallDate();
    }

    @Override
    public void setAtlasCreated(Calendar created) { /* Do nothing. */
    }

}
