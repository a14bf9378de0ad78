/*
 * Turns a schedule recurrence into a five-field text form and a localized sentence. The
 * constructor copies the minutes, hours, days of month, months and days of week of the recurrence
 * into sorted lists of TPDRange. It then merges neighbouring ranges that createContiguousRange can
 * join, and every later call reads only those five lists. toString joins them into space-separated
 * fields of comma-listed ranges. toLocalizedString first checks that text against five fixed
 * patterns. Otherwise it builds a sentence from message keys, chosen by how many ranges each field
 * holds and by whether days of month, days of week or both are restricted.
 */
package com.zennoro.inform.data.task.translator;

import com.zennoro.inform.data.task.TPDRecurrenceRange;
import com.zennoro.inform.data.task.TPDScheduleRecurrence;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TPDScheduleTranslator {

    /**
     * Message keys looked up in the "LOCALIZED_API" bundle. The _PIT schedule keys are used when
     * the time is one minute and one hour; the others take separate minute and hour phrases.
     */
    private static final String TPDSchedule_NO_DAY_PIT = "TPDSchedule.NO_DAY_PIT"; //$NON-NLS-1$
    private static final String TPDSchedule_NO_DAY = "TPDSchedule.NO_DAY";
    private static final String TPDSchedule_DOW_PIT = "TPDSchedule.DOW_PIT";
    private static final String TPDSchedule_DOW = "TPDSchedule.DOW";
    private static final String TPDSchedule_DOM_PIT = "TPDSchedule.DOM_PIT";
    private static final String TPDSchedule_DOM = "TPDSchedule.DOM";
    private static final String TPDSchedule_DOM_DOW_PIT = "TPDSchedule.DOM_DOW_PIT";
    private static final String TPDSchedule_DOM_DOW = "TPDSchedule.DOM_DOW";
    private static final String TPDSchedule_YEARLY = "TPDSchedule.YEARLY";
    private static final String TPDSchedule_MONTHLY = "TPDSchedule.MONTHLY";
    private static final String TPDSchedule_WEEKLY = "TPDSchedule.WEEKLY";
    private static final String TPDSchedule_DAILY = "TPDSchedule.DAILY";
    private static final String TPDSchedule_HOURLY = "TPDSchedule.HOURLY";
    private static final String TPDSchedule_HHMM = "TPDSchedule.HHMM";
    /**
     * For each field group, the numeric suffix equals the number of range phrases passed as
     * arguments. The VARIOUS key takes no arguments and is used once a field has more ranges than
     * the numbered keys cover.
     */
    private static final String TPDMinutes_ANY = "TPDMinutes.ANY";
    private static final String TPDMinutes_1_SINGULAR = "TPDMinutes.1.SINGULAR";
    private static final String TPDMinutes_1_PLURAL = "TPDMinutes.1.PLURAL";
    private static final String TPDMinutes_2 = "TPDMinutes.2";
    private static final String TPDMinutes_3 = "TPDMinutes.3";
    private static final String TPDMinutes_4 = "TPDMinutes.4";
    private static final String TPDMinutes_5 = "TPDMinutes.5";
    private static final String TPDMinutes_VARIOUS = "TPDMinutes.VARIOUS";
    private static final String TPDHours_1 = "TPDHours.1";
    private static final String TPDHours_2 = "TPDHours.2";
    private static final String TPDHours_3 = "TPDHours.3";
    private static final String TPDHours_4 = "TPDHours.4";
    private static final String TPDHours_5 = "TPDHours.5";
    private static final String TPDHours_VARIOUS = "TPDHours.VARIOUS";
    private static final String TPDDoM_1 = "TPDDoM.1";
    private static final String TPDDoM_2 = "TPDDoM.2";
    private static final String TPDDoM_3 = "TPDDoM.3";
    private static final String TPDDoM_4 = "TPDDoM.4";
    private static final String TPDDoM_5 = "TPDDoM.5";
    private static final String TPDDoM_VARIOUS = "TPDDoM.VARIOUS";
    private static final String TPDMonths_1 = "TPDMonths.1";
    private static final String TPDMonths_2 = "TPDMonths.2";
    private static final String TPDMonths_3 = "TPDMonths.3";
    private static final String TPDMonths_4 = "TPDMonths.4";
    private static final String TPDMonths_5 = "TPDMonths.5";
    private static final String TPDMonths_VARIOUS = "TPDMonths.VARIOUS";
    private static final String TPDSchedule_WEEKANY = "TPDWEEK.ANY";
    private static final String TPDDoW_1 = "TPDDoW.1";
    private static final String TPDDoW_2 = "TPDDoW.2";
    private static final String TPDDoW_3 = "TPDDoW.3";
    private static final String TPDDoW_4 = "TPDDoW.4";
    private static final String TPDDoW_VARIOUS = "TPDDoW.VARIOUS";
    /**
     * Read only by the constructor; every other method works from the five lists below.
     */
    private TPDScheduleRecurrence schedule = null;
    /**
     * Each list is sorted and coalesced by the constructor. Later methods index element 0 without
     * a size check, so each list must hold at least one range.
     */
    private List<TPDRange> minutes = null;
    private List<TPDRange> hours = null;
    private List<TPDRange> daysOfMonth = null;
    private List<TPDRange> months = null;
    private List<TPDRange> daysOfWeek = null;

    /**
     * A null recurrence fails on the first getter call. An empty field makes coalesceRangeList
     * throw, so construction needs every field to have at least one range.
     */
    public TPDScheduleTranslator(TPDScheduleRecurrence sched) {
        this.schedule = sched;
        // Sorting happens inside the conversion and must come before coalescing, because
        // coalesceRangeList only compares neighbouring entries.
        this.minutes = convertToTPDRange(this.schedule.getMinutes());
        this.hours = convertToTPDRange(this.schedule.getHours());
        this.daysOfMonth = convertToTPDRange(this.schedule.getDaysOfMonth());
        this.months = convertToTPDRange(this.schedule.getMonths());
        this.daysOfWeek = convertToTPDRange(this.schedule.getDaysOfWeek());

        minutes = coalesceRangeList(minutes);
        hours = coalesceRangeList(hours);
        daysOfMonth = coalesceRangeList(daysOfMonth);
        months = coalesceRangeList(months);
        daysOfWeek = coalesceRangeList(daysOfWeek);
    }

    /**
     * Merges adjacent ranges of a sorted list into as few ranges as createContiguousRange allows
     * and returns a new list; the input list is left unchanged.
     */
    private List<TPDRange> coalesceRangeList(List<TPDRange> inList) {
        TPDRange newRange;
        List<TPDRange> outList = new ArrayList<TPDRange>();

        // An empty list throws here, because get(0) runs before the size test. When the first
        // range is an any range, all later ranges are dropped, so the field reads as that one
        // range.
        if (inList.get(0).isAny() || inList.size() == 1) {
            // Builds a fresh range from the first entry's from and to values rather than reusing
            // the input object.
            outList.add(new TPDRange(inList.get(0).getFrom(), inList.get(0).getTo()));
            return outList;
        }

        TPDRange[] rangeArray = new TPDRange[inList.size()];
        inList.toArray(rangeArray);

        // One left-to-right pass. When a pair merges, the merged range takes the right slot and
        // the left slot is nulled, so the merged range is then compared with the next entry.
        // Example: with A, B, C, if A and B merge into AB and AB merges with C, then after i=0 the
        // array is null, AB, C, and after i=1 it is null, null, ABC.
        for (int i = 0; i < rangeArray.length - 1; i++) {
            newRange = rangeArray[i].createContiguousRange(rangeArray[i + 1]);
            if (newRange != null) {
                rangeArray[i] = null;
                rangeArray[i + 1] = newRange;
            }
        }

        // Null slots mark ranges absorbed into a later one; the ranges that remain keep their
        // sorted order.
        for (int i = 0; i < rangeArray.length; i++) {
            if (rangeArray[i] != null)
                outList.add(rangeArray[i]);
        }

        return outList;
    }

    /**
     * Each getter returns the stored list itself, not a copy, so changes made by a caller show up
     * in later toString and localized output.
     */
    public List<TPDRange> getMinutes() {
        return minutes;
    }

    public List<TPDRange> getHours() {
        return hours;
    }

    public List<TPDRange> getDaysOfMonth() {
        return daysOfMonth;
    }

    public List<TPDRange> getMonths() {
        return months;
    }

    public List<TPDRange> getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Wraps each recurrence range in a TPDRange and sorts the result by TPDRange's natural
     * ordering. An empty input gives an empty list.
     */
    private List<TPDRange> convertToTPDRange(List<TPDRecurrenceRange> inList) {
        List<TPDRange> outList = new ArrayList<TPDRange>();

        for (TPDRecurrenceRange range : inList)
            outList.add(new TPDRange(range));

        Collections.sort(outList);

        return outList;
    }

    @Override
    public String toString() {
        // Field order is minutes, hours, days of month, months, days of week, separated by single
        // spaces. The fixed patterns in toLocalizedString depend on this order.
        StringBuffer buf = new StringBuffer();

        buf.append(rangeListToString(minutes) + " ");
        buf.append(rangeListToString(hours) + " ");
        buf.append(rangeListToString(daysOfMonth) + " ");
        buf.append(rangeListToString(months) + " ");
        buf.append(rangeListToString(daysOfWeek));

        return buf.toString();
    }

    /**
     * Joins the ranges with commas and no spaces, using each range's own toString; an empty list
     * gives an empty string.
     */
    private String rangeListToString(List<TPDRange> list) {
        StringBuffer buf = new StringBuffer();

        Iterator<TPDRange> iter = list.iterator();

        while (iter.hasNext()) {
            TPDRange range = iter.next();

            buf.append(range.toString());

            if (iter.hasNext())
                buf.append(",");
        }

        return buf.toString();
    }

    /**
     * Returns a fixed phrase when the five-field text equals a known pattern. Otherwise it fills a
     * template chosen by which day fields are restricted and whether the time is a single point.
     */
    public String toLocalizedString() {
        String localizedValue = "";

        // Each branch rebuilds the text with toString. Matching is exact string equality, so any
        // field rendered differently, for example with a second range, falls through to the
        // detailed path below.
        if (toString().equals("0 0 1 1 *")) {
            return TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_YEARLY);
        } else if (toString().equals("0 0 1 * *")) {
            return TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_MONTHLY);
        } else if (toString().equals("0 0 * * 0")) {
            return TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_WEEKLY);
        } else if (toString().equals("0 0 * * *")) {
            return TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_DAILY);
        } else if (toString().equals("0 * * * *")) {
            return TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_HOURLY);
        }

        // All phrases are built before the template is chosen, even though each template uses only
        // some of them. Each call reads the bundle once.
        String minutesStr = toLocalizedMinutesString();
        String hoursStr = toLocalizedHoursString();
        String DoMStr = toLocalizedDoMString();
        String monthsStr = toLocalizedMonthsString();
        String DoWStr = toLocalizedDoWString();

        // Reads only the first hour and minute range's from value, so it matches the schedule only
        // in the single-point case where it is actually used.
        String hoursMinutesStr = toLocalizedHoursAndMinutes();
        // A fixed phrase with no arguments; it is passed only to the day-of-week-only templates.
        String weeksStr = toLocalizedWeeksString();

        // The day case picks a pair of templates, and the time specification picks one of the
        // pair. The _PIT template takes the combined hour-and-minute phrase where the other takes
        // separate minute and hour phrases. Only the ONLY_DOW pair passes the weeks phrase instead
        // of days of month and months.
        switch (getDaySpecification()) {
        case NEITHER_DOM_NOR_DOW:
            if (getTimeSpecification().equals(TPDScheduleTimeSpecification.SINGLE_POINT_IN_TIME)) {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_NO_DAY_PIT,
                        hoursMinutesStr, DoMStr, monthsStr);
            } else {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_NO_DAY, minutesStr,
                        hoursStr, DoMStr, monthsStr);
            }
            break;
        case ONLY_DOW:
            if (getTimeSpecification().equals(TPDScheduleTimeSpecification.SINGLE_POINT_IN_TIME)) {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_DOW_PIT, hoursMinutesStr,
                        DoWStr, weeksStr);
            } else {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_DOW, minutesStr, hoursStr,
                        DoWStr, weeksStr);
            }
            break;
        case ONLY_DOM:
            if (getTimeSpecification().equals(TPDScheduleTimeSpecification.SINGLE_POINT_IN_TIME)) {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_DOM_PIT, hoursMinutesStr,
                        DoMStr, monthsStr);
            } else {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_DOM, minutesStr, hoursStr,
                        DoMStr, monthsStr);
            }
            break;
        // With both restricted, the template receives the day-of-month phrase, then the
        // day-of-week phrase, then months.
        case BOTH_DOM_AND_DOW:
            if (getTimeSpecification().equals(TPDScheduleTimeSpecification.SINGLE_POINT_IN_TIME)) {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_DOM_DOW_PIT,
                        hoursMinutesStr, DoMStr, DoWStr, monthsStr);
            } else {
                localizedValue = TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_DOM_DOW, minutesStr,
                        hoursStr, DoMStr, DoWStr, monthsStr);
            }
            break;
        }

        // getDaySpecification always returns one of the four handled values, so a template result
        // replaces the empty initial value.
        return localizedValue;
    }

    private String toLocalizedWeeksString() {
        return TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_WEEKANY);
    }

    /**
     * Hours come before minutes in the arguments, each padded to two digits: hour 9 and minute 5
     * become "09" and "05".
     */
    private String toLocalizedHoursAndMinutes() {
        return TPDI18N.formatWithBundle("LOCALIZED_API", TPDSchedule_HHMM,
                String.format("%02d", hours.get(0).getFrom()), String.format("%02d", minutes.get(0).getFrom()));
    }

    /**
     * Picks a key by the number of coalesced minute ranges. One to five ranges get a numbered key
     * with each range's own localized minute text; six or more get the VARIOUS key with no
     * arguments.
     */
    public String toLocalizedMinutesString() {
        String localizedMinutes = "";
        switch (minutes.size()) {
        case 1:
            // An any range gets its own key. The single minute 1 takes the singular key; every
            // other single range, including spans, takes the plural one.
            if (minutes.get(0).equals(TPDRange.ANY)) {
                localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_ANY);
            } else if (minutes.get(0).isSingleNumber() && minutes.get(0).getFrom() == 1) {
                localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_1_SINGULAR,
                        minutes.get(0).toLocalizedMinutesString());
            } else {
                localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_1_PLURAL,
                        minutes.get(0).toLocalizedMinutesString());
            }
            break;
        case 2:
            localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_2,
                    minutes.get(0).toLocalizedMinutesString(), minutes.get(1).toLocalizedMinutesString());
            break;
        case 3:
            localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_3,
                    minutes.get(0).toLocalizedMinutesString(), minutes.get(1).toLocalizedMinutesString(),
                    minutes.get(2).toLocalizedMinutesString());
            break;
        case 4:
            localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_4,
                    minutes.get(0).toLocalizedMinutesString(), minutes.get(1).toLocalizedMinutesString(),
                    minutes.get(2).toLocalizedMinutesString(), minutes.get(3).toLocalizedMinutesString());
            break;
        case 5:
            localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_5,
                    minutes.get(0).toLocalizedMinutesString(), minutes.get(1).toLocalizedMinutesString(),
                    minutes.get(2).toLocalizedMinutesString(), minutes.get(3).toLocalizedMinutesString(),
                    minutes.get(4).toLocalizedMinutesString());
            break;
        default:
            localizedMinutes = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMinutes_VARIOUS);
        }
        return localizedMinutes;
    }

    /**
     * Same count rule as minutes, but one hour range always uses the TPDHours_1 key, with no
     * special case for any or singular.
     */
    public String toLocalizedHoursString() {
        String localizedHours = "";
        switch (hours.size()) {
        case 1:
            localizedHours = TPDI18N.formatWithBundle("LOCALIZED_API", TPDHours_1,
                    hours.get(0).toLocalizedHoursString());
            break;
        case 2:
            localizedHours = TPDI18N.formatWithBundle("LOCALIZED_API", TPDHours_2,
                    hours.get(0).toLocalizedHoursString(), hours.get(1).toLocalizedHoursString());
            break;
        case 3:
            localizedHours = TPDI18N.formatWithBundle("LOCALIZED_API", TPDHours_3,
                    hours.get(0).toLocalizedHoursString(), hours.get(1).toLocalizedHoursString(),
                    hours.get(2).toLocalizedHoursString());
            break;
        case 4:
            localizedHours = TPDI18N.formatWithBundle("LOCALIZED_API", TPDHours_4,
                    hours.get(0).toLocalizedHoursString(), hours.get(1).toLocalizedHoursString(),
                    hours.get(2).toLocalizedHoursString(), hours.get(3).toLocalizedHoursString());
            break;
        case 5:
            localizedHours = TPDI18N.formatWithBundle("LOCALIZED_API", TPDHours_5,
                    hours.get(0).toLocalizedHoursString(), hours.get(1).toLocalizedHoursString(),
                    hours.get(2).toLocalizedHoursString(), hours.get(3).toLocalizedHoursString(),
                    hours.get(4).toLocalizedHoursString());
            break;
        default:
            localizedHours = TPDI18N.formatWithBundle("LOCALIZED_API", TPDHours_VARIOUS);
        }
        return localizedHours;
    }

    /**
     * Same count rule: one to five day-of-month ranges fill a numbered key, and more than five
     * fall back to the VARIOUS key.
     */
    public String toLocalizedDoMString() {
        String localizedDoM = "";
        switch (daysOfMonth.size()) {
        case 1:
            localizedDoM = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoM_1,
                    daysOfMonth.get(0).toLocalizedDoMString());
            break;
        case 2:
            localizedDoM = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoM_2,
                    daysOfMonth.get(0).toLocalizedDoMString(), daysOfMonth.get(1).toLocalizedDoMString());
            break;
        case 3:
            localizedDoM = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoM_3,
                    daysOfMonth.get(0).toLocalizedDoMString(), daysOfMonth.get(1).toLocalizedDoMString(),
                    daysOfMonth.get(2).toLocalizedDoMString());
            break;
        case 4:
            localizedDoM = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoM_4,
                    daysOfMonth.get(0).toLocalizedDoMString(), daysOfMonth.get(1).toLocalizedDoMString(),
                    daysOfMonth.get(2).toLocalizedDoMString(), daysOfMonth.get(3).toLocalizedDoMString());
            break;
        case 5:
            localizedDoM = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoM_5,
                    daysOfMonth.get(0).toLocalizedDoMString(), daysOfMonth.get(1).toLocalizedDoMString(),
                    daysOfMonth.get(2).toLocalizedDoMString(), daysOfMonth.get(3).toLocalizedDoMString(),
                    daysOfMonth.get(4).toLocalizedDoMString());
            break;
        default:
            localizedDoM = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoM_VARIOUS);
        }
        return localizedDoM;
    }

    /**
     * Same count rule for months: up to five ranges are listed, and more use the VARIOUS key.
     */
    public String toLocalizedMonthsString() {
        String localizedMonths = "";
        switch (months.size()) {
        case 1:
            localizedMonths = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMonths_1,
                    months.get(0).toLocalizedMonthsString());
            break;
        case 2:
            localizedMonths = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMonths_2,
                    months.get(0).toLocalizedMonthsString(), months.get(1).toLocalizedMonthsString());
            break;
        case 3:
            localizedMonths = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMonths_3,
                    months.get(0).toLocalizedMonthsString(), months.get(1).toLocalizedMonthsString(),
                    months.get(2).toLocalizedMonthsString());
            break;
        case 4:
            localizedMonths = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMonths_4,
                    months.get(0).toLocalizedMonthsString(), months.get(1).toLocalizedMonthsString(),
                    months.get(2).toLocalizedMonthsString(), months.get(3).toLocalizedMonthsString());
            break;
        case 5:
            localizedMonths = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMonths_5,
                    months.get(0).toLocalizedMonthsString(), months.get(1).toLocalizedMonthsString(),
                    months.get(2).toLocalizedMonthsString(), months.get(3).toLocalizedMonthsString(),
                    months.get(4).toLocalizedMonthsString());
            break;
        default:
            localizedMonths = TPDI18N.formatWithBundle("LOCALIZED_API", TPDMonths_VARIOUS);
        }
        return localizedMonths;
    }

    /**
     * Unlike the other fields, only one to four ranges get numbered keys; five or more day-of-week
     * ranges use the VARIOUS key.
     */
    public String toLocalizedDoWString() {
        String localizedDoW = "";
        switch (daysOfWeek.size()) {
        case 1:
            localizedDoW = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoW_1,
                    daysOfWeek.get(0).toLocalizedDoWString());
            break;
        case 2:
            localizedDoW = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoW_2,
                    daysOfWeek.get(0).toLocalizedDoWString(), daysOfWeek.get(1).toLocalizedDoWString());
            break;
        case 3:
            localizedDoW = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoW_3,
                    daysOfWeek.get(0).toLocalizedDoWString(), daysOfWeek.get(1).toLocalizedDoWString(),
                    daysOfWeek.get(2).toLocalizedDoWString());
            break;
        case 4:
            localizedDoW = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoW_4,
                    daysOfWeek.get(0).toLocalizedDoWString(), daysOfWeek.get(1).toLocalizedDoWString(),
                    daysOfWeek.get(2).toLocalizedDoWString(), daysOfWeek.get(3).toLocalizedDoWString());
            break;
        default:
            localizedDoW = TPDI18N.formatWithBundle("LOCALIZED_API", TPDDoW_VARIOUS);
        }
        return localizedDoW;
    }

    /**
     * A single point needs exactly one minute range and one hour range, each a single number, such
     * as minute 30 and hour 14. A span like minutes 0-15, or a second hour range, gives
     * MULTIPLE_POINTS_IN_TIME.
     */
    private TPDScheduleTimeSpecification getTimeSpecification() {
        if (minutes.size() == 1 && minutes.get(0).isSingleNumber() && hours.size() == 1 && hours.get(0).isSingleNumber())
            return TPDScheduleTimeSpecification.SINGLE_POINT_IN_TIME;

        return TPDScheduleTimeSpecification.MULTIPLE_POINTS_IN_TIME;
    }

    /**
     * Tests only the first range of each list. A field counts as unrestricted when that range is
     * any; for an any-first list, coalesceRangeList keeps only that one range.
     */
    private TPDScheduleDaySpecification getDaySpecification() {
        if (daysOfMonth.get(0).isAny() && daysOfWeek.get(0).isAny())
            return TPDScheduleDaySpecification.NEITHER_DOM_NOR_DOW;

        if (daysOfMonth.get(0).isAny() && !daysOfWeek.get(0).isAny())
            return TPDScheduleDaySpecification.ONLY_DOW;

        if (!daysOfMonth.get(0).isAny() && daysOfWeek.get(0).isAny())
            return TPDScheduleDaySpecification.ONLY_DOM;

        return TPDScheduleDaySpecification.BOTH_DOM_AND_DOW;
    }

    /**
     * Which of the two day fields are restricted; selects the template pair in toLocalizedString.
     */
    private enum TPDScheduleDaySpecification {
        ONLY_DOM, ONLY_DOW, BOTH_DOM_AND_DOW, NEITHER_DOM_NOR_DOW
    }

    /**
     * Whether the minute and hour fields name one moment, which selects the _PIT template, or
     * several moments.
     */
    private enum TPDScheduleTimeSpecification {
        SINGLE_POINT_IN_TIME, MULTIPLE_POINTS_IN_TIME
    }
}
