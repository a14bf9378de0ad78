package com.zennoro.inform.data.federation.op;

import com.zennoro.inform.data.task.TPDRecurrenceRange;
import com.zennoro.inform.data.task.TPDScheduleRecurrence;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;

import java.time.ZonedDateTime;
import java.util.Arrays;

/**
 * One-off schedule whose recurrence is pinned to a single month, day, hour and minute taken from a
 * date-time.
 */
public class TPDCreatePMSched extends TPDCreateSchedule {

    /**
     * Create schedule
     */
    public TPDCreatePMSched() {
        this(null);
    }

    /**
     * Create schedule with name
     * 
     * @param name The Name of the schedule
     */
    public TPDCreatePMSched(String name) {
        // All recurrence fields start at zero and are narrowed afterwards by the setters.
        super(name, true, true, new TPDScheduleRecurrence(0, 0, 0, 0, 0));

        // Without day-of-week restrictions.
        super.getRecurrence().setDaysOfWeek(Arrays.asList(new TPDRecurrenceRange(-99)));
    }

    /**
     * Create schedule with name and ZonedDateTime
     * 
     * @param name The Name of the schedule
     * @param scheduledDateTime The time the schedule runs at
     */
    public TPDCreatePMSched(String name, ZonedDateTime scheduledDateTime) {
        // The date-time only fills the recurrence fields; the year and time zone are dropped, so
        // the time is read as given in its own zone.
        this(name);
        this.setScheduledDateTime(scheduledDateTime);
    }

    /**
     * For example, a time of 14:05 on 7 March sets month 3, day 7, hour 14 and minute 5; each
     * setter replaces any earlier value.
     */
    public void setScheduledDateTime(ZonedDateTime newTime) {
        setDayOfMonth(newTime.getDayOfMonth());
        setMonth(newTime.getMonthValue());
        setHour(newTime.getHour());
        setMinute(newTime.getMinute());
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        getRecurrence().setDaysOfMonth(Arrays.asList(new TPDRecurrenceRange(dayOfMonth)));
    }

    public void setMonth(Integer month) {
        getRecurrence().setMonths(Arrays.asList(new TPDRecurrenceRange(month)));
    }

    public void setHour(Integer hour) {
        getRecurrence().setHours(Arrays.asList(new TPDRecurrenceRange(hour)));
    }

    public void setMinute(Integer minute) {
        getRecurrence().setMinutes(Arrays.asList(new TPDRecurrenceRange(minute)));
    }
}
