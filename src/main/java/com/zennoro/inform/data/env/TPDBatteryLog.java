/*
 * Records one battery test run: the node, power supply and battery it belongs to, when it started,
 * how long it lasted and whether it passed. It carries no state beyond these fields, and
 * TPDBattery compares its list of logs through this class's equalProperties.
 */
package com.zennoro.inform.data.env;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

public class TPDBatteryLog extends TPDNoStateBaseObject {
    private static final long serialVersionUID = 1L;
    /**
     * Every int field starts at -1 to mark it unset; result starts false until a test outcome is
     * stored.
     */
    private int primaryNodeID = -1;
    private int secondaryNodeID = -1;
    private int powerSupplyID = -1;
    private int batteryID = -1;
    private TPDCalendar startDate = null;
    private int duration = -1;
    private boolean result = false;

    public TPDBatteryLog() {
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

    public void setBatteryID(int batteryID) {
        this.batteryID = batteryID;
    }

    /**
     * The start time is stored as a TPDCalendar, and getStartDate converts it back to a Calendar.
     */
    public void setStartDate(Calendar startDate) {
        this.startDate = TPDCalendar.create(startDate);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setResult(boolean result) {
        this.result = result;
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

    public int getBatteryID() {
        return batteryID;
    }

    public Calendar getStartDate() {
        return TPDCalendar.toCalendar(startDate);
    }

    public int getDuration() {
        return duration;
    }

    public boolean getResult() {
        return result;
    }

    /**
     * Returns true only for another TPDBatteryLog whose superclass properties match and whose
     * node, power supply and battery IDs, start date, duration and result all match. The start
     * date is compared through TPDCompareUtil rather than by reference.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TPDBatteryLog == false) {
            return false;
        }
        if (super.equalProperties(obj) == false) {
            return false;
        }
        TPDBatteryLog other = (TPDBatteryLog) obj;
        if (primaryNodeID != other.primaryNodeID) {
            return false;
        }
        if (secondaryNodeID != other.secondaryNodeID) {
            return false;
        }
        if (powerSupplyID != other.powerSupplyID) {
            return false;
        }
        if (batteryID != other.batteryID) {
            return false;
        }
        if (TPDCompareUtil.equals(startDate, other.startDate) == false) {
            return false;
        }
        if (duration != other.duration) {
            return false;
        }
        if (result != other.result) {
            return false;
        }

        return true;
    }
}
