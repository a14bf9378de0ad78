/*
 * Carries four alert times for a CPG snapshot: warning, limit, fail and warn percent. Each time is
 * stored as a TPDCalendar, which may be null when no time is known. Every time has two setters:
 * one takes a java.util.Calendar and converts it with TPDCalendar.create, and the "Tpd" variant
 * stores the given TPDCalendar reference as is. The getters convert back with
 * TPDCalendar.toCalendar on each call. equalProperties compares the four stored TPDCalendar values
 * pairwise through TPDCompareUtil.equals.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDCpgSnapAlert implements TPDUpdateable {
    /**
     * Serial version id required for serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * All four times start as null and stay null until a setter is called.
     */
    private TPDCalendar warningTime = null;

    private TPDCalendar limitTime = null;

    private TPDCalendar failTime = null;

    private TPDCalendar warnPercentTime = null;

    public void setWarningTime(Calendar warningTime) {
        // Conversion happens here at set time; the Tpd setter below skips it and keeps the
        // caller's instance.
        this.warningTime = TPDCalendar.create(warningTime);
    }

    public void setWarningTimeTpd(TPDCalendar warningTime) {
        this.warningTime = warningTime;
    }

    public void setLimitTime(Calendar limitTime) {
        this.limitTime = TPDCalendar.create(limitTime);
    }

    public void setLimitTimeTpd(TPDCalendar limitTime) {
        this.limitTime = limitTime;
    }

    public void setFailTime(Calendar failTime) {
        this.failTime = TPDCalendar.create(failTime);
    }

    public void setFailTimeTpd(TPDCalendar failTime) {
        this.failTime = failTime;
    }

    public void setWarnPercentTime(Calendar warnPercentTime) {
        this.warnPercentTime = TPDCalendar.create(warnPercentTime);
    }

    public void setWarnPercentTimeTpd(TPDCalendar warnPercentTime) {
        this.warnPercentTime = warnPercentTime;
    }

    public Calendar getWarningTime() {
        // A new Calendar conversion is made on every call; the stored TPDCalendar itself is never
        // handed out by these getters.
        return TPDCalendar.toCalendar(warningTime);
    }

    public Calendar getLimitTime() {
        return TPDCalendar.toCalendar(limitTime);
    }

    public Calendar getFailTime() {
        return TPDCalendar.toCalendar(failTime);
    }

    public Calendar getWarnPercentTime() {
        return TPDCalendar.toCalendar(warnPercentTime);
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (null == obj) {
            return false;
        } else if (!(obj instanceof TPDCpgSnapAlert)) {
            return false;
        }
        TPDCpgSnapAlert other = (TPDCpgSnapAlert) obj;
        // Compares the stored TPDCalendar forms, not the converted Calendars, with the first
        // mismatch ending the check.
        if (!TPDCompareUtil.equals(warningTime, other.warningTime)) {
            return false;
        } else if (!TPDCompareUtil.equals(limitTime, other.limitTime)) {
            return false;
        } else if (!TPDCompareUtil.equals(failTime, other.failTime)) {
            return false;
        } else if (!TPDCompareUtil.equals(warnPercentTime, other.warnPercentTime)) {
            return false;
        } else {
            return true;
        }
    }
}
