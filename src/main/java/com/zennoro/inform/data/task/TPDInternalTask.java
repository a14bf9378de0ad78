/*
 * Records a task whose type and state are set directly rather than derived. It also holds a
 * scheduled start time, a list of result strings that grows with each call, and an HTTP status
 * code, location and body. The start time is stored as a TPDCalendar and turned back into a
 * Calendar on read. equalProperties checks the base fields, then type, state, start time and
 * results; the three HTTP fields take no part.
 */
package com.zennoro.inform.data.task;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Task that is running an <b>Atlas</b> task.
 *
 */
@Deprecated
public class TPDInternalTask extends TPDTask
{
    private static final long   serialVersionUID        = 1L;

    /**
     * Type and state start as UNKNOWN rather than null because equalProperties calls equals on
     * them directly, so setting either to null makes that comparison throw.
     */
    private TPDTaskType         type                    = TPDTaskType.UNKNOWN;
    private TPDTaskState        state                   = TPDTaskState.UNKNOWN;
    private TPDCalendar         scheduledStartTime;
    private List<String>        result;
    private int                 httpStatusCode;
    private String              httpLocation;
    private String              httpBody;

    public TPDInternalTask()
    {
        super();
    }

    public TPDInternalTask(String UID, String parentUID)
    {
        super(UID, parentUID);
    }

    public void setType(TPDTaskType type)
    {
        this.type = type;
    }

    public void setState(TPDTaskState state)
    {
        this.state = state;
    }

    public void setScheduledStartTime(Calendar scheduledStartTime)
    {
        this.scheduledStartTime = TPDCalendar.create(scheduledStartTime);
    }

    public void setResult(String result)
    {
        // Each call appends rather than replaces, and the list is created on first use. getResult
        // therefore returns null until the first call, and two calls with "a" and "b" give [a, b].
        if (this.result == null)
        {
            this.result = new ArrayList<String>();
        }

        this.result.add(result);
    }

    public TPDTaskType getType()
    {
        return type;
    }

    @Override
    public TPDTaskState getState()
    {
        // State is whatever was last set, not computed from other fields as in TPDArrayTask.
        return state;
    }

    public Calendar getScheduledStartTime()
    {
        return TPDCalendar.toCalendar(scheduledStartTime);
    }

    public List<String> getResult()
    {
        // Returns the stored list itself, so changes the caller makes show up in this task and in
        // later comparisons.
        return result;
    }

    public int getHttpStatusCode()
    {
        return this.httpStatusCode;
    }

    public String getHttpLocation()
    {
        return this.httpLocation;
    }

    public String getHttpBody()
    {
        return this.httpBody;
    }

    public void setHttpStatusCode(int httpStatusCode)
    {
        this.httpStatusCode = httpStatusCode;
    }

    public void setHttpLocation(String httpLocation)
    {
        this.httpLocation = httpLocation;
    }

    public void setHttpBody(String httpBody)
    {
        this.httpBody = httpBody;
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof TPDInternalTask))
        {
            return false;
        }

        if (!super.equalProperties(obj))
        {
            return false;
        }

        TPDInternalTask other = (TPDInternalTask) obj;

        if (!type.equals(other.type))
        {
            return false;
        }

        if (!state.equals(other.state))
        {
            return false;
        }

        if (!TPDCompareUtil.equals(scheduledStartTime, other.scheduledStartTime))
        {
            return false;
        }

        if (!TPDCompareUtil.equalsString(result, other.result))
        {
            return false;
        }

        return true;
    }
}
