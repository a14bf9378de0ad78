/*
 * Carries an aggregate summary of three counts: scheduled tasks, suspended schedules and
 * schedules, plus the time the last run ended. The end time is held as a TPDCalendar. The
 * constructor and the setter convert an incoming Calendar through TPDCalendar.create, and the
 * getter converts back through TPDCalendar.toCalendar, so callers only ever deal in Calendar
 * values.
 */
package com.zennoro.inform.data.ao.aggregate;

import com.zennoro.inform.data.base.TPDCalendar;

import java.util.Calendar;

public class TPDAOSummaryTaskInfo {

    int numberOfScheduledTasks = 0;
    int numberOfSuspendedSchedules = 0;
    int numberOfSchedules = 0;
    /**
     * Written only through TPDCalendar.create in both the constructor and setLastEndTime, so it
     * always holds the converted form rather than the caller's Calendar.
     */
    private TPDCalendar lastEndTime = null;

    public TPDAOSummaryTaskInfo(int numberOfTasks, int numberOfSuspendedSchedules, int numberOfSchedules, Calendar lastEndTime) {
        this.numberOfScheduledTasks = numberOfTasks;
        this.numberOfSuspendedSchedules = numberOfSuspendedSchedules;
        this.numberOfSchedules = numberOfSchedules;
        this.lastEndTime = TPDCalendar.create(lastEndTime);
    }

    public int getNumberOfScheduledTasks() {
        return numberOfScheduledTasks;
    }

    public void setNumberOfScheduledTasks(int numberOfScheduledTasks) {
        this.numberOfScheduledTasks = numberOfScheduledTasks;
    }

    public int getNumberOfSuspendedSchedules() {
        return numberOfSuspendedSchedules;
    }

    public void setNumberOfSuspendedSchedules(int numberOfSuspendedSchedules) {
        this.numberOfSuspendedSchedules = numberOfSuspendedSchedules;
    }

    public int getNumberOfSchedules() {
        return numberOfSchedules;
    }

    public void setNumberOfSchedules(int numberOfSchedules) {
        this.numberOfSchedules = numberOfSchedules;
    }

    public Calendar getLastEndTime() {
        // Builds a Calendar from the stored TPDCalendar on every call instead of returning the
        // field itself.
        return TPDCalendar.toCalendar(lastEndTime);
    }

    public void setLastEndTime(Calendar lastEndTime) {
        this.lastEndTime = TPDCalendar.create(lastEndTime);
    }

}
