/*
 * Describes a scheduled job: the command it runs, who created it, system, paused and alert flags,
 * its TPDScheduleRecurrence and the next run time. The next run is stored as a TPDCalendar and
 * converted from and to Calendar at the setter and getter. equalProperties first requires the
 * parent's properties to match, then compares each field declared here.
 */
package com.zennoro.inform.data.task;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.sysreporter.schedule.TPDScheduleObjectType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDScheduleTask extends TPDScheduleObjectType
{
    private static final long serialVersionUID = 1L;

    private String              command             = null;
    private String              createUser          = null;
    private boolean             system              = false;
    private boolean             paused              = false;
    private boolean             alert               = false;

    /**
     * Stays null until set; nothing here requires a recurrence before the task is read or
     * compared.
     */
    private TPDScheduleRecurrence recurrence        = null;
    private TPDCalendar         nextRun             = null;

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void setCreateUser(String createUser)
    {
        this.createUser = createUser;
    }

    public void setSystem(boolean system)
    {
        this.system = system;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public void setAlert(boolean alert)
    {
        this.alert = alert;
    }

    public void setRecurrence(TPDScheduleRecurrence recurrence)
    {
        this.recurrence = recurrence;
    }

    public void setNextRun(Calendar nextRun)
    {
        // The Calendar is wrapped into a TPDCalendar on the way in and turned back in getNextRun,
        // so callers deal only with Calendar.
        this.nextRun = TPDCalendar.create(nextRun);
    }

    public String getCommand()
    {
        return command;
    }

    public String getCreateUser()
    {
        return createUser;
    }

    public boolean isSystem()
    {
        return system;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean isAlert()
    {
        return alert;
    }

    public TPDScheduleRecurrence getRecurrence()
    {
        return recurrence;
    }

    public Calendar getNextRun()
    {
        return TPDCalendar.toCalendar(nextRun);
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof TPDScheduleTask))
        {
            return false;
        }

        if (!super.equalProperties(obj))
        {
            return false;
        }

        TPDScheduleTask other = (TPDScheduleTask) obj;

        // StringUtils.equals treats two null commands as equal, but null and an empty string as
        // different.
        if (!StringUtils.equals(command, other.command)) { return false; }

        if (!StringUtils.equals(createUser, other.createUser)) { return false; }

        if (system != other.system) { return false; }

        if (paused != other.paused) { return false; }

        if (alert != other.alert) { return false; }

        // The recurrence is compared through TPDCompareUtil.equalProperties. TPDScheduleRecurrence
        // defines its own equalProperties, which ignores range order within each field.
        if (!TPDCompareUtil.equalProperties(recurrence, other.recurrence)) { return false; }

        if (!TPDCompareUtil.equals(nextRun, other.nextRun)) { return false; }

        return true;
    }
}
