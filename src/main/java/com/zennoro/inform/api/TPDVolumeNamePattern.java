/*
 * Lists the placeholder tokens allowed in a volume name pattern and pairs each with a localized
 * label and a live sample value. getValue gives the raw token, and toString looks up a display
 * label through TPDI18N. getSample renders what the token would produce right now from a fresh
 * Calendar, using Joda-Time for names and ISO fields and formatNumber for zero padding. Each
 * constant holds only its token, so no state is shared between calls.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.util.TPDI18N;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;

public enum TPDVolumeNamePattern {

    /**
     * Tokens are wrapped in @ signs; most use a single letter, and count and vvname are spelled
     * out.
     */
    VV_COUNT("@count@"),
    VV_NAME("@vvname@"),
    ABBREVIATED_WEEKDAY_NAME("@a@"),
    FULL_WEEKDAY_NAME("@A@"),
    ABBREVIATED_MONTH_NAME("@b@"),
    FULL_MONTH_NAME("@B@"),
    FIRST_TWO_DIGIT_YEAR("@C@"),
    DAY_OF_MONTH("@d@"),
    DAY_OF_MONTH_NO_ZEROS("@e@"),
    TWO_DIGIT_ISO8601_YEAR("@g@"),
    FOUR_DIGIT_ISO8601_YEAR("@G@"),
    ABBREVIATED_MONTH_NAME_2("@h@"),
    HOUR_IN_24_FORMAT("@H@"),
    HOUR_IN_12_FORMAT("@I@"),
    DAY_OF_YEAR("@j@"),
    HOUR_IN_24_FORMAT_NO_ZEROS("@k@"),
    HOUR_IN_12_FORMAT_NO_ZEROS("@l@"),
    MONTH_NUMBER("@m@"),
    MINUTE("@M@"),
    AM_PM("@p@"),
    COUNT_OF_SECONDS("@s@"),
    SECONDS("@S@"),
    WEEKDAY_NO("@u@"),
    WEEK_OF_YEAR("@U@"),
    WEEK_OF_YEAR_ISO8601("@V@"),
    WEEKDAY_NUMBER_START_ZERO("@w@"),
    WEEK_OF_YEAR_START_MONDAY("@W@"),
    YEAR_NO_CENTURY("@y@"),
    YEAR_WITH_CENTURY("@Y@"),
    TIME_ZONE_NAME("@Z@");

    private String m_value;

    private TPDVolumeNamePattern(String pattern) {
        m_value = pattern;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * Builds the key from the enum's simple class name and the constant name, e.g.
     * "TPDVolumeNamePattern.VV_COUNT", and resolves it in the "API" bundle; use name() or
     * getValue(), not toString(), where a stable identifier is needed.
     */
    @Override
    public String toString() {
        String key = this.getClass().getSimpleName() + '.' + super.toString();
        return TPDI18N.getString("API", key);
    }

    /**
     * Every call reads the current time in the default zone and locale, so two tokens sampled one
     * after the other may reflect different instants.
     */
    public String getSample() {
        Calendar cal = Calendar.getInstance();
        if (this.equals(VV_COUNT)) {
            return String.valueOf(1);
        } else if (this.equals(VV_NAME)) {
            return "vvname";
        } else if (this.equals(ABBREVIATED_WEEKDAY_NAME)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            return datetime.dayOfWeek().getAsShortText();
        } else if (this.equals(FULL_WEEKDAY_NAME)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            return datetime.dayOfWeek().getAsText();
        } else if (this.equals(ABBREVIATED_MONTH_NAME)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            return datetime.monthOfYear().getAsShortText();
        } else if (this.equals(FULL_MONTH_NAME)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            return datetime.monthOfYear().getAsText();
        } else if (this.equals(FIRST_TWO_DIGIT_YEAR)) {
            // Takes the first two digits of the four-digit year, e.g. 2024 gives "20".
            String val = String.valueOf(cal.get(Calendar.YEAR));
            return val.substring(0, 2);
        } else if (this.equals(DAY_OF_MONTH)) {
            return formatNumber(cal.get(Calendar.DAY_OF_MONTH), 2);
        } else if (this.equals(DAY_OF_MONTH_NO_ZEROS)) {
            return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        } else if (this.equals(TWO_DIGIT_ISO8601_YEAR)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            // The result is not zero-padded: 2005 gives "5".
            return datetime.yearOfCentury().getAsShortText();
        } else if (this.equals(FOUR_DIGIT_ISO8601_YEAR)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            return datetime.year().getAsString();
        } else if (this.equals(ABBREVIATED_MONTH_NAME_2)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            return datetime.monthOfYear().getAsShortText();
        } else if (this.equals(HOUR_IN_24_FORMAT)) {
            return formatNumber(cal.get(Calendar.HOUR_OF_DAY), 2);
        } else if (this.equals(HOUR_IN_12_FORMAT)) {
            // Calendar.HOUR runs 0 to 11, so noon and midnight both show "00".
            return formatNumber(cal.get(Calendar.HOUR), 2);
        } else if (this.equals(DAY_OF_YEAR)) {
            return formatNumber(cal.get(Calendar.DAY_OF_YEAR), 3);
        } else if (this.equals(HOUR_IN_24_FORMAT_NO_ZEROS)) {
            return String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        } else if (this.equals(HOUR_IN_12_FORMAT_NO_ZEROS)) {
            return String.valueOf(cal.get(Calendar.HOUR));
        } else if (this.equals(MONTH_NUMBER)) {
            // Calendar months are zero-based
            return formatNumber(cal.get(Calendar.MONTH) + 1, 2);
        } else if (this.equals(MINUTE)) {
            return formatNumber(cal.get(Calendar.MINUTE), 2);
        } else if (this.equals(AM_PM)) {
            int ampm = cal.get(Calendar.AM_PM);
            // Calendar.AM is 0.
            return (ampm == 0) ? "AM" : "PM";
        } else if (this.equals(COUNT_OF_SECONDS)) {
            // Integer division truncates milliseconds to whole seconds since the epoch.
            return String.valueOf(cal.getTimeInMillis() / 1000);
        } else if (this.equals(SECONDS)) {
            return formatNumber(cal.get(Calendar.SECOND), 2);
        } else if (this.equals(WEEKDAY_NO)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            // Joda numbers days 1 (Monday) to 7 (Sunday).
            return datetime.dayOfWeek().getAsString();
        } else if (this.equals(WEEK_OF_YEAR)) {
            // Changing the first weekday affects only this call's local Calendar, and the week
            // number depends on it.
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            return formatNumber(cal.get(Calendar.WEEK_OF_YEAR), 2);
        } else if (this.equals(WEEK_OF_YEAR_ISO8601)) {
            DateTime datetime = new DateTime(cal.getTimeInMillis());
            return datetime.weekOfWeekyear().getAsString();
        } else if (this.equals(WEEKDAY_NUMBER_START_ZERO)) {
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 with
            // Sunday as 0.
            return String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
        } else if (this.equals(WEEK_OF_YEAR_START_MONDAY)) {
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            return formatNumber(cal.get(Calendar.WEEK_OF_YEAR), 2);
        } else if (this.equals(YEAR_NO_CENTURY)) {
            // Drops the century, e.g. 2024 gives "24".
            return String.valueOf(cal.get(Calendar.YEAR)).substring(2);
        } else if (this.equals(YEAR_WITH_CENTURY)) {
            return String.valueOf(cal.get(Calendar.YEAR));
        } else if (this.equals(TIME_ZONE_NAME)) {
            // The first argument asks for the daylight-saving short name whether or not it is in
            // effect.
            return cal.getTimeZone().getDisplayName(true, TimeZone.SHORT);
        }
        // Reached only by a constant that has no branch above.
        return null;
    }

    /**
     * Left-pads with zeros up to preferredLength: formatNumber(7, 3) gives "007", while a longer
     * value such as 123 with length 2 stays "123".
     */
    private static String formatNumber(int number, int preferredLength) {
        String val = String.valueOf(number);

        StringBuilder sb = new StringBuilder();
        int stringLength = val.length();

        if (preferredLength > stringLength) {
            for (int i = 0; i < preferredLength - stringLength; i++) {
                sb.append("0");
            }
        }

        sb.append(val);

        return sb.toString();
    }
}
