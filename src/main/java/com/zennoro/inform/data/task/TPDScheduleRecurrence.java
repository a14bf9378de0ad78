/*
 * Describes a repeating schedule as five lists of TPDRecurrenceRange, one each for minutes, hours,
 * days of month, months and days of week. The cmd getters join each list with commas, and
 * toCronString joins the five results with spaces, so all five lists must be set before a cron
 * string is built. The localized to...String methods hand this object to a new
 * TPDScheduleTranslator on every call. equalProperties compares the lists without regard to order
 * and treats a null list like an empty one.
 */
package com.zennoro.inform.data.task;

import com.zennoro.inform.data.base.TPDComparable;
import com.zennoro.inform.data.task.translator.TPDScheduleTranslator;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TPDScheduleRecurrence implements TPDComparable
{
    private static final long   serialVersionUID    = 1L;

    /**
     * These are the same markers TPDRecurrenceRange uses: -99 for any value and -1 for an omitted
     * upper bound.
     */
    public static final int     ANY                 = -99;
    public static final int     NOT_SPECIFIED       = -1;

    /**
     * Allowed bounds for each field; neither the constructors nor the setters check values against
     * them.
     */
    public static final int     MINUTES_MIN         = 0;
    public static final int     MINUTES_MAX         = 59;

    public static final int     HOURS_MIN           = 0;
    public static final int     HOURS_MAX           = 23;

    public static final int     DAYSOFMONTH_MIN     = 1;
    public static final int     DAYSOFMONTH_MAX     = 31;

    /**
     * Months count from 1, while days of the week run from 0 for Sunday to 6 for Saturday.
     */
    public static final int     JANUARY             = 1;
    public static final int     FEBRUARY            = JANUARY + 1;
    public static final int     MARCH               = FEBRUARY + 1;
    public static final int     APRIL               = MARCH + 1;
    public static final int     MAY                 = APRIL + 1;
    public static final int     JUNE                = MAY + 1;
    public static final int     JULY                = JUNE + 1;
    public static final int     AUGUST              = JULY + 1;
    public static final int     SEPTEMBER           = AUGUST + 1;
    public static final int     OCTOBER             = SEPTEMBER + 1;
    public static final int     NOVEMBER            = OCTOBER + 1;
    public static final int     DECEMBER            = NOVEMBER + 1;
    public static final int     MONTH_MIN           = JANUARY;
    public static final int     MONTH_MAX           = DECEMBER;

    public static final int     SUNDAY              = 0;
    public static final int     MONDAY              = SUNDAY + 1;
    public static final int     TUESDAY             = MONDAY + 1;
    public static final int     WEDNESDAY           = TUESDAY + 1;
    public static final int     THURSDAY            = WEDNESDAY + 1;
    public static final int     FRIDAY              = THURSDAY + 1;
    public static final int     SATURDAY            = FRIDAY + 1;
    public static final int     DAYSOFWEEK_MIN      = SUNDAY;
    public static final int     DAYSOFWEEK_MAX      = SATURDAY;

    /**
     * Each list stays null until it is set, and makeCmdOption rejects a null list.
     */
    private List<TPDRecurrenceRange> minutes        = null;
    private List<TPDRecurrenceRange> hours          = null;
    private List<TPDRecurrenceRange> daysOfMonth    = null;
    private List<TPDRecurrenceRange> months         = null;
    private List<TPDRecurrenceRange> daysOfWeek     = null;

    public TPDScheduleRecurrence()
    {
    }

    /**
     * This allows for a singular value (eg. 2)
     */
    public TPDScheduleRecurrence(int minute, int hour, int dayOfMonth, int month, int dayOfWeek)
    {
        // Each field becomes a one-item list with an open upper bound; e.g. (30, 2, ANY, ANY, ANY)
        // yields the cron string "30 2 * * *".
        this.minutes    = make(minute);
        this.hours      = make(hour);
        this.daysOfMonth= make(dayOfMonth);
        this.months     = make(month);
        this.daysOfWeek = make(dayOfWeek);
    }

    /**
     * The setters keep the caller's list object, so later changes to that list change this
     * schedule.
     */
    public void setMinutes(List<TPDRecurrenceRange> minutes)
    {
        this.minutes = minutes;
    }

    public void setHours(List<TPDRecurrenceRange> hours)
    {
        this.hours = hours;
    }

    public void setDaysOfMonth(List<TPDRecurrenceRange> daysOfMonth)
    {
        this.daysOfMonth = daysOfMonth;
    }

    public void setMonths(List<TPDRecurrenceRange> months)
    {
        this.months = months;
    }

    public void setDaysOfWeek(List<TPDRecurrenceRange> daysOfWeek)
    {
        this.daysOfWeek = daysOfWeek;
    }

    public List<TPDRecurrenceRange> getMinutes()
    {
        return this.minutes;
    }

    public List<TPDRecurrenceRange> getHours()
    {
        return this.hours;
    }

    public List<TPDRecurrenceRange> getDaysOfMonth()
    {
        return this.daysOfMonth;
    }

    public List<TPDRecurrenceRange> getMonths()
    {
        return this.months;
    }

    public List<TPDRecurrenceRange> getDaysOfWeek()
    {
        return this.daysOfWeek;
    }

    public String getMinutesCmd()
    {
        return makeCmdOption(this.minutes);
    }

    public String getHoursCmd()
    {
        return makeCmdOption(this.hours);
    }

    public String getDaysOfMonthCmd()
    {
        return makeCmdOption(this.daysOfMonth);
    }

    public String getMonthsCmd()
    {
        return makeCmdOption(this.months);
    }

    public String getDaysOfWeekCmd()
    {
        return makeCmdOption(this.daysOfWeek);
    }

    /**
     * Writes the minute, hour, day-of-month, month and day-of-week fields in that order, separated
     * by single spaces. A null list makes makeCmdOption throw before any string is returned.
     */
    public String toCronString()
    {
        StringBuilder buf = new StringBuilder();

        buf.append(getMinutesCmd()).append(" ");
        buf.append(getHoursCmd()).append(" ");
        buf.append(getDaysOfMonthCmd()).append(" ");
        buf.append(getMonthsCmd()).append(" ");
        buf.append(getDaysOfWeekCmd());

        return buf.toString();
    }

    @Override
    public String toString()
    {
        // Localized text comes from a fresh translator built on this object each time, so it
        // reflects the lists as they stand at the call.
        return new TPDScheduleTranslator(this).toLocalizedString();
    }

    public String toMinutesString()
    {
        return new TPDScheduleTranslator(this).toLocalizedMinutesString();
    }

    public String toHoursString()
    {
        return new TPDScheduleTranslator(this).toLocalizedHoursString();
    }

    public String toDoMString()
    {
        return new TPDScheduleTranslator(this).toLocalizedDoMString();
    }

    public String toMonthsString()
    {
        return new TPDScheduleTranslator(this).toLocalizedMonthsString();
    }

    public String toDoWString()
    {
        return new TPDScheduleTranslator(this).toLocalizedDoWString();
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof TPDScheduleRecurrence))
        {
            return false;
        }

        TPDScheduleRecurrence other = (TPDScheduleRecurrence) obj;

        //Handles nulls
        if (!equals(minutes, other.minutes))
        {
            return false;
        }

        if (!equals(hours, other.hours))
        {
            return false;
        }

        if (!equals(daysOfMonth, other.daysOfMonth))
        {
            return false;
        }

        if (!equals(months, other.months))
        {
            return false;
        }

        if (!equals(daysOfWeek, other.daysOfWeek))
        {
            return false;
        }

        return true;
    }

    //HELPERS

    private List<TPDRecurrenceRange> make(int from)
    {
        return make(from,NOT_SPECIFIED);
    }

    private List<TPDRecurrenceRange> make(int from, int to)
    {
        List<TPDRecurrenceRange> list = new ArrayList<TPDRecurrenceRange>();

        list.add(new TPDRecurrenceRange(from,to));

        return list;
    }

    private String makeCmdOption(List<TPDRecurrenceRange> list)
    {
        // A null list throws. An empty list does not; it yields an empty field, which shows up as
        // two spaces in a row in toCronString.
        if (list == null)
        {
            throw new RuntimeException("All properties MUST be set"); //$NON-NLS-1$
        }

        StringBuilder buf = new StringBuilder();
        boolean first = true;

        // Ranges are written in list order, so [1-5, 10] becomes "1-5,10".
        for (TPDRecurrenceRange range:list)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                buf.append(","); //$NON-NLS-1$
            }

            buf.append(range.toString());
        }

        return buf.toString();
    }

    private boolean equals(Collection<TPDRecurrenceRange> listOne, Collection<TPDRecurrenceRange> listTwo)
    {
        // Null and empty count as the same, so a list left null equals one set to an empty list.
        boolean oneEmpty = TPDCollectionUtil.nullOrEmpty(listOne);
        boolean twoEmpty = TPDCollectionUtil.nullOrEmpty(listTwo);

        // Exactly one side empty means unequal; both empty means equal without looking further.
        if (oneEmpty && !twoEmpty || !oneEmpty && twoEmpty)
        {
            return false;
        }

        if (oneEmpty && twoEmpty)
        {
            return true;
        }

        // Sorted copies, ordered by compareTo, let the comparison ignore order without reordering
        // the caller's lists. [10, 1-5] matches [1-5, 10], while [5, 5] and [5] differ because
        // length counts.
        TPDRecurrenceRange[] oneArray = new TPDRecurrenceRange[listOne.size()];
        listOne.toArray(oneArray);
        Arrays.sort(oneArray);

        TPDRecurrenceRange[] twoArray = new TPDRecurrenceRange[listTwo.size()];
        listTwo.toArray(twoArray);
        Arrays.sort(twoArray);

        if (!Arrays.equals(oneArray,twoArray))
        {
            return false;
        }

        return true;
    }
}
