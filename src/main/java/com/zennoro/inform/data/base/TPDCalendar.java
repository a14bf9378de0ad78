/*
 * Immutable time value that keeps only a TimeZone and an epoch-millisecond instant, taken from a
 * java.util.Calendar and turned back into a new GregorianCalendar; other Calendar settings are not
 * kept. Jackson deserialises it through the Builder's setMs and setTz, while Java serialisation
 * writes the two final fields directly. The static create and toCalendar pass null through, so
 * holders can store an absent timestamp.
 */
package com.zennoro.inform.data.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.annotation.Nonnull;

@JsonDeserialize(builder = TPDCalendar.Builder.class)
public class TPDCalendar implements Serializable, Immutable {

    private static final long serialVersionUID = -5931740119182217559L;

    /**
     * equals and hashCode dereference tz, so it must be non-null for those calls.
     */
    private final TimeZone tz;
    private final long ms;

    /**
     * Construct from a generic Calendar.
     */
    private TPDCalendar(final Calendar c) {
        this.tz = c.getTimeZone();
        this.ms = c.getTimeInMillis();
    }

    /**
     * Constructor for Jackson deserialisation
     */
    private TPDCalendar(@JsonProperty(value = "tz") final TimeZone tz, @JsonProperty(value = "ms") final long ms) {
        this.tz = tz;
        this.ms = ms;
    }

    private TPDCalendar(final Builder builder) {
        this.tz = builder.tz;
        this.ms = builder.ms;
    }

    /**
     * Factory for a calendar.
     * 
     * @param c
     * @return The supplied calendar as TPDCalendar, null if the supplied object is null.
     */
    public static TPDCalendar create(final Calendar c) {
        if (c == null) {
            return null;
        }
        // Only the zone and instant of c are kept, so later changes to c do not affect the result.
        return new TPDCalendar(c);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(@Nonnull final TPDCalendar copy) {
        final Builder builder = new Builder();
        builder.ms = copy.ms;
        builder.tz = copy.tz;
        return builder;
    }

    /**
     * 
     * @param calendar
     * @return A Calendar for the supplied TPDCalendar, null if calendar is null.
     */
    public static Calendar toCalendar(final TPDCalendar calendar) {
        if (calendar == null) {
            return null;
        }
        return calendar.toCalendar();
    }

    /**
     * 
     * @return A new Calendar object equal to this TPDCalendar.
     */
    private Calendar toCalendar() {
        // Setting the zone after the millis keeps the instant; GregorianCalendar only recomputes
        // its field values in the new zone.
        final Calendar rtn = new GregorianCalendar();
        rtn.setTimeInMillis(this.ms);
        rtn.setTimeZone(this.tz);
        return rtn;
    }

    /**
     * The time zone of this TPDCalendar.
     * 
     * @return This calendar's TimeZone.
     */
    public TimeZone getTimeZone() {
        return this.tz;
    }

    // -------------------------------------------------------------//
    // Overrides
    // -------------------------------------------------------------//
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // getClass is compared, so a subclass instance never equals a plain TPDCalendar.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final TPDCalendar that = (TPDCalendar) o;

        if (ms != that.ms) {
            return false;
        }
        if (!tz.equals(that.tz)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = tz.hashCode();
        // Folds the long into an int, the same way Long.hashCode does: ms = 2^32 gives ms>>>32 =
        // 1, the XOR is 2^32+1, and the int cast keeps 1.
        result = 31 * result + (int) (ms ^ (ms >>> 32));
        return result;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static final class Builder {

        private TimeZone tz;
        private long ms;

        @Nonnull
        public Builder setMs(@Nonnull final long val) {
            ms = val;
            return this;
        }

        @Nonnull
        public Builder setTz(@Nonnull final TimeZone val) {
            tz = val;
            return this;
        }

        @Nonnull
        public TPDCalendar build() {
            return new TPDCalendar(this);
        }
    }

}
