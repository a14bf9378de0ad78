/*
 * Holds the progress and outcome of a task reported for an array: a type, phase and step counters
 * with their maxima, cancel and error markers, category flags, a detail text, a priority and a
 * user. Values arrive only through setters. getState folds the cancelled, errorID and done fields
 * into one TPDTaskState. equalProperties extends the base task comparison with every field
 * declared here.
 */
package com.zennoro.inform.data.task;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Task on array
 *
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDArrayTask extends TPDTask
{
    private static final long   serialVersionUID    = 1L;

    private TPDXlatType         type                = null;
    private boolean             done                = false;
    private boolean             cancelled           = false;
    /**
     * Starts at -1; getState treats only values above zero as an error, so both -1 and 0 read as
     * no error.
     */
    private long                errorID             = -1;
    /**
     * Phase and step counters and their maxima hold -1 until a setter is called; nothing in this
     * class checks that a counter stays within its maximum.
     */
    private int                 phase               = -1;
    private int                 maxPhase            = -1;
    private int                 step                = -1;
    private int                 maxStep             = -1;
    private boolean             system              = false;
    private boolean             remoteCopy          = false;
    private boolean             peerMotion          = false;
    private boolean				provisioning		= false;

    /** Details of the task */
    private String              detail				= null;

    /** Priority of the task */
    private TPDXlatType         priority            = null;

    /** User that executed the task */
    private String              user                = null;

    public void setType(TPDXlatType type)
    {
        this.type = type;
    }

    public void setDone(boolean done)
    {
        this.done = done;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public void setErrorID(long errorID)
    {
        this.errorID = errorID;
    }

    public void setPhase(int phase)
    {
        this.phase = phase;
    }

    public void setMaxPhase(int maxPhase)
    {
        this.maxPhase = maxPhase;
    }

    public void setStep(int step)
    {
        this.step = step;
    }

    public void setMaxStep(int maxStep)
    {
        this.maxStep = maxStep;
    }


    public void setSystem(boolean system)
    {
        this.system = system;
    }

    public void setRemoteCopy(boolean remoteCopy)
    {
        this.remoteCopy = remoteCopy;
    }


    public void setPeerMotion(boolean peerMotion)
    {
        this.peerMotion = peerMotion;
    }

    public void setPriority(TPDXlatType priority)
    {
        this.priority = priority;
    }

	public void setUser(String user)
    {
        this.user = user;
    }

    //============================================================


    public TPDXlatType getType()
    {
        return type;
    }

    public int getPhase()
    {
        return phase;
    }

    public int getMaxPhase()
    {
        return maxPhase;
    }

    public int getStep()
    {
        return step;
    }

    public int getMaxStep()
    {
        return maxStep;
    }

    @Override
    public TPDTaskState getState()
    {
        // The checks run in a fixed order, so cancellation wins over everything else; e.g.
        // cancelled=true, errorID=7 and done=true together give TERMINATED.
        if (cancelled)
        {
            return TPDTaskState.TERMINATED;
        }

        // An error outranks completion: errorID 12 with done=true yields EXCEPTION.
        if (errorID > 0)
        {
            return TPDTaskState.EXCEPTION;
        }

        if (done)
        {
            return TPDTaskState.COMPLETED;
        }

        // With none of the three markers set, which includes a freshly created object, the task
        // counts as RUNNING.
        return TPDTaskState.RUNNING;
    }

    public boolean isSystem()
    {
        return system;
    }

    public boolean isRemoteCopy()
    {
        return remoteCopy;
    }

    public boolean isPeerMotion()
    {
        return peerMotion;
    }

    public TPDXlatType getPriority()
    {
        return priority;
    }

    public String getUser()
    {
        return user;
    }
    
    public boolean isProvisioning()
    {
		return provisioning;
	}
    
    public void setProvisioning(boolean provisioning)
    {
    	this.provisioning = provisioning;
	}

    public String getDetail()
    {
        return detail;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof TPDArrayTask))
        {
            return false;
        }

        // The base task fields, including start and end time, must match before any field of this
        // class is looked at.
        if (!super.equalProperties(obj))
        {
            return false;
        }

        TPDArrayTask other = (TPDArrayTask) obj;

        // Type and priority are compared by their properties through
        // TPDCompareUtil.equalProperties.
        if (!TPDCompareUtil.equalProperties(type, other.type)) { return false; }

        if (done != other.done) { return false; }

        if (cancelled != other.cancelled) { return false; }

        if (errorID != other.errorID) { return false; }

        if (phase != other.phase) { return false; }

        if (maxPhase != other.maxPhase) { return false; }

        if (step != other.step) { return false; }

        if (maxStep != other.maxStep) { return false; }

        if (system != other.system) { return false; }

        if (remoteCopy != other.remoteCopy) { return false; }

        if (peerMotion != other.peerMotion) { return false; }

        if (provisioning != other.provisioning) { return false; }        

        // StringUtils.equals lets two null details match, while null against an empty string does
        // not.
        if (!StringUtils.equals(detail, other.detail)) { return false; }

        if (!TPDCompareUtil.equalProperties(priority, other.priority)) { return false; }

        if (!TPDUtil.objectEquals(user, other.user)) { return false; }

        return true;
    }    
}
