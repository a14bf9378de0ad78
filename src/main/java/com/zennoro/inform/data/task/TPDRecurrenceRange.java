/*
 * Represents one item of a schedule field. It can be a single value, a from-to range, or the
 * wildcard -99 in 'from' with no upper bound. The constructor enforces those shapes, and toString
 * renders them as "*", "5" or "5-10". equals, hashCode and compareTo all use both bounds, so
 * sorting and equality agree.
 */
package com.zennoro.inform.data.task;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A range of values inclusive of start and end values and cannot be null
 *
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDRecurrenceRange implements Comparable<TPDRecurrenceRange>, Serializable
{
    private static final long serialVersionUID = 2472890436964531297L;

    /**
     * The wildcard instance pairs the -99 marker with the open upper bound -1; toString recognizes
     * ANY by comparing 'from' with this constant.
     */
    public static final TPDRecurrenceRange ANY = new TPDRecurrenceRange(-99,-1);

    /**
     * Leaves both bounds at -1 without passing through the constructor checks.
     */
    private TPDRecurrenceRange()
    {
    }

    int from = -1;
    int to = -1;

    //Constructor ('to' == -1 means no upper bound is given)
    public TPDRecurrenceRange(int from, int to)
    {

        // -99 is rejected as an upper bound, and when 'from' is -99 the only allowed 'to' is -1;
        // e.g. (-99, 5) throws while (-99, -1) is ANY.
        if (to == -99)
        {
            throw new RuntimeException("ANY value is only allowed in 'from'");
        }

        if (from == -99 && (to != -1))
        {
            throw new RuntimeException("If 'from' is ANY then 'to' must be -1");
        }

        // Equal bounds pass this check, so (3, 3) is accepted while (7, 2) throws; an open range
        // skips the check entirely.
        if ((to != -1) && (from > to))
        {
            throw new RuntimeException("'to' must be larger than 'from'");
        }

        this.from = from;
        this.to = to;
    }

    //Constructor ('to' defaults to -1)
    public TPDRecurrenceRange(int from)
    {
        this(from,-1);
    }

    public int getFrom()
    {
        return from;
    }

    public int getTo()
    {
        return to;
    }

    /**
     * Changes the upper bound without the constructor checks, and the hash code changes along with
     * it.
     */
    protected void setTo(int value)
    {
        to = value;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        // A range whose 'from' is -99 prints only "*", whatever 'to' holds.
        if (from == ANY.from)
        {
            buf.append("*");

            return buf.toString();
        }

        buf.append(from);

        if (to != -1)
        {
            buf.append("-").append(to);
        }

        return buf.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof TPDRecurrenceRange))
        {
            return false;
        }

        TPDRecurrenceRange other = (TPDRecurrenceRange) obj;

        if (from != other.from)
        {
            return false;
        }

        if (to != other.to)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = from;
        result = 31 * result + to;
        return result;
    }

    /**
     * Orders by 'from', then by 'to', so two ranges compare as equal only when equals() agrees.
     */
    @Override
    public int compareTo(TPDRecurrenceRange other)
    {
        // ANY sorts before every non-negative start because -99 is the lowest 'from'. For equal
        // starts an open range (to -1) sorts before a closed one, e.g. 4 before 4-6.
        int result = Integer.compare(from, other.from);
        return result != 0 ? result : Integer.compare(to, other.to);
    }
}
