/*
 * Abstract base for tasks: it adds a start and end time to the base object and leaves the task
 * state to subclasses through getState. Times are held as TPDCalendar and exposed as Calendar. A
 * task is filled either through setters or through the nested Builder. The builder's generic self
 * type lets subclass builders chain setters before handing the builder to the protected
 * constructor. The start time also serves as the created time.
 */
package com.zennoro.inform.data.task;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import javax.annotation.Nonnull;

/**
 * Base class for tasks
 *
 */
public abstract class TPDTask extends TPDNoStateBaseObject
{
    private static final long serialVersionUID = 1L;

    private TPDCalendar         startTime               = null;
    private TPDCalendar         endTime                 = null;

    public TPDTask()
    {
        super();
    }

    // Constructor
    public TPDTask(String UID, String parentUID)
    {
        super(UID, parentUID);
    }

    /**
     * The times are read straight from the builder after the parent has taken its own fields, so
     * the builder must be fully populated before a subclass constructor calls this.
     */
    protected TPDTask(Builder builder)
    {
        super(builder);
        startTime = builder.startTime;
        endTime   = builder.endTime;
    }    

    public static Builder newBuilder()
    {
        return new Builder();
    }    

    public static Builder newBuilder(TPDTask copy)
    {
        // A null source gives an empty builder, which keeps null away from the Builder copy
        // constructor because that constructor dereferences its argument.
        if (copy == null)
        {
            return newBuilder();
        }
    
        return new Builder(copy);
    }       
    
    public void setStartTime(Calendar startTime)
    {
        this.startTime = TPDCalendar.create(startTime);
    }

    public void setEndTime(Calendar endTime)
    {
        this.endTime = TPDCalendar.create(endTime);
    }

    public Calendar getStartTime()
    {
        return TPDCalendar.toCalendar(startTime);
    }

    public Calendar getEndTime()
    {
        return TPDCalendar.toCalendar(endTime);
    }

    /**
     * Each subclass decides how its state is worked out; e.g. TPDArrayTask derives it from flags,
     * while TPDInternalTask returns a stored value.
     */
    public abstract TPDTaskState getState();    

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof TPDTask))
        {
            return false;
        }

        if (!super.equalProperties(obj))
        {
            return false;
        }

        TPDTask other = (TPDTask) obj;

        if (!TPDCompareUtil.equals(startTime, other.startTime)) { return false; }

        if (!TPDCompareUtil.equals(endTime, other.endTime)) { return false; }

        return true;
    }

    /**
     * The created time tracks the start time, so setting a start time also changes what this
     * returns.
     */
    @Override
    public Calendar getAtlasCreated()
    {
        return getStartTime();
    }

    /**
     * Incoming created times are dropped, since getAtlasCreated derives the value from the start
     * time.
     */
    @Override
    public void setAtlasCreated(Calendar created)
    {
        //Ignore...
    }

    /**
     * T is the concrete builder type. The unchecked casts return this as T, so chains such as
     * setStartTime(...).setEndTime(...) keep a subclass builder's own setters available.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder> extends TPDNoStateBaseObject.Builder<Builder>
    {
        private TPDCalendar startTime;
        private TPDCalendar endTime;
    
        public Builder(TPDTask copy)
        {
            super(copy);
            // The builder takes the source task's TPDCalendar references as they are rather than
            // creating new ones.
            startTime = copy.startTime;
            endTime   = copy.endTime;
        }
    
        /*
         * Used to create a new object in-code
         */
        public Builder()
        {
            super();
        }
    
        /*
         * ==============================================================================
         * Setters
         * ==============================================================================
         */
        @SuppressWarnings("hiding")
        @Nonnull
        public T setStartTime(@Nonnull TPDCalendar val)
        {
            startTime = val;
            return (T) this;
        }

        @SuppressWarnings("hiding")
        @Nonnull
        public T setEndTime(@Nonnull TPDCalendar val)
        {
            endTime = val;
            return (T) this;
        }

        @SuppressWarnings("hiding")
        @Nonnull
        public T setStartTime(Calendar instance)
        {
            // The Calendar overloads wrap the value with TPDCalendar.create and delegate, so both
            // paths store the same kind of value.
            return setStartTime(TPDCalendar.create(instance));
        }
    
        @SuppressWarnings("hiding")
        public T setEndTime(Calendar instance)
        {
            return setEndTime(TPDCalendar.create(instance));
        }
    
        public TPDCalendar getStartTime()
        {
            return this.startTime;
        }

    }
    
}
