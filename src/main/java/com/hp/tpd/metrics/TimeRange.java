/*
 * Defines the selectable reporting windows for metric charts, each holding its span in
 * milliseconds, a sample count, the spacing between samples and a display label.
 * getNormalizedTimeStamps turns an end time into an ascending grid of sample times.
 * ceilToNearestInterval first rounds that end time up to a boundary suited to the range, and the
 * grid then steps back from it by the spacing. Each range also lists which
 * TPDSysReporterResolution values may be used to sample it. CUSTOM has only a label, so its
 * numbers stay zero and its end time is left unrounded.
 */
package com.hp.tpd.metrics;

import com.zennoro.inform.data.sysreporter.op.TPDSysReporterResolution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public enum TimeRange {

    /*
     * list of time ranges at approximately following intervals: (values not exactly equal to the below)
     * 1 minute
     * 1 hour
     * 3 hours
     * 4 hours
     * 6 hours
     * 12 hours
     * 1 day
     * 3 days
     * 1 week
     * 2 weeks
     * 1 month
     * 3 months
     * 6 months
     * 12 months
     */

    ONE_MINUTE(60*1000, 60, 1000, "1 Minute") {
        // No sampling resolution is supported for this range.
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            throw new Exception("Unsupported operation");
        }
    },
    /**
     * Later constants build their values from the ms of earlier ones, so each must stay declared
     * after the constants it uses; a constant not yet created would be null when this one is
     * built.
     */
    ONE_HOUR(60*60*1000, 60, ONE_MINUTE.ms , "1 Hour") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HIRES);
        }
    },
    /**
     * For every fixed range the sample count times the spacing equals the span, e.g. 36 samples 5
     * minutes apart cover 180 minutes, or three hours.
     */
    THREE_HOURS (3*ONE_HOUR.ms, 36, 5*ONE_MINUTE.ms, "3 Hours") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HIRES, TPDSysReporterResolution.HOURLY);
        }
    },
    FOUR_HOURS (4*ONE_HOUR.ms, 48, 5*ONE_MINUTE.ms, "4 Hours") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HIRES, TPDSysReporterResolution.HOURLY);
        }
    },
    SIX_HOURS (6*ONE_HOUR.ms, 72, 5*ONE_MINUTE.ms, "6 Hours") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HIRES, TPDSysReporterResolution.HOURLY);
        }
    },
    TWELVE_HOURS(12*ONE_HOUR.ms, 72, 10*ONE_MINUTE.ms, "12 Hours") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HIRES, TPDSysReporterResolution.HOURLY);
        }
    },
    ONE_DAY (24*ONE_HOUR.ms, 48, 30*ONE_MINUTE.ms, "1 Day") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HIRES, TPDSysReporterResolution.HOURLY);
        }
    },
    THREE_DAYS (72*ONE_HOUR.ms, 72, 1*ONE_HOUR.ms, "3 Days") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.values());
        }
    },
    ONE_WEEK (7*ONE_DAY.ms, 84, 2*ONE_HOUR.ms , "1 Week") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HOURLY, TPDSysReporterResolution.DAILY);
        }
    },
    TWO_WEEKS(2*ONE_WEEK.ms, 84, 4*ONE_HOUR.ms , "2 Weeks") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HOURLY, TPDSysReporterResolution.DAILY);
        }
    },
    /**
     * A month is taken as 30 days, so THREE_MONTHS is 90 days and TWELVE_MONTHS 360 days; here 60
     * samples 12 hours apart cover the same 30 days.
     */
    ONE_MONTH (30*ONE_DAY.ms, 60, 12*ONE_HOUR.ms , "1 Month") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.HOURLY, TPDSysReporterResolution.DAILY);
        }
    },
    THREE_MONTHS (3*ONE_MONTH.ms, 90, 24*ONE_HOUR.ms , "3 Months") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.DAILY);
        }
    },
    SIX_MONTHS (6*ONE_MONTH.ms, 60, 3*ONE_DAY.ms, "6 Months") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.DAILY);
        }
    },
    TWELVE_MONTHS (12*ONE_MONTH.ms, 60, 6*ONE_DAY.ms, "12 Months") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.DAILY);
        }
    },
    /**
     * Built with the label-only constructor, so ms, numSamples and sampleInterval are 0: its start
     * times equal the given end, its timestamp grid is empty and ceilToNearestInterval falls
     * through to the default branch.
     */
    CUSTOM("Custom time") {
        @Override
        public List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception{
            return Arrays.asList(TPDSysReporterResolution.values());
        }
    };
  
    /**
     * Span of the range in milliseconds; 0 for CUSTOM.
     */
    private long ms;
    private String localizedString;
    /**
     * Number of points getNormalizedTimeStamps returns.
     */
    private int numSamples;
    /**
     * Gap in milliseconds between neighbouring points of that grid.
     */
    private long sampleInterval;

    private TimeRange(long ms, int numSamples, long sampleInterval, String localizedString) {
        this.ms = ms;
        this.localizedString = localizedString;
        this.numSamples = numSamples;
        this.sampleInterval = sampleInterval;
    }
    
    private TimeRange(String localizedString) {
        this.localizedString = localizedString;
    }
    
    public String getLocalizedString() {
        return localizedString;
    }
    
    /**
     * Start of a window ending now, e.g. ONE_HOUR gives the current time less 3,600,000 ms.
     */
    public long getStartIfStartNow() {
        return System.currentTimeMillis() - ms;
    }
    
    public long getStartIfEndingAt(long endTimestamp) {
        return endTimestamp - ms;
    }

    public long getTimePeriodInMS() {
        return this.ms;
    }
    
    /**
     * Every constant overrides this, but ONE_MINUTE throws instead of returning a list, so callers
     * that loop over all ranges must handle the exception.
     */
    public abstract List<TPDSysReporterResolution> getSupportedSamplingResolution() throws Exception;

    /**
     * The newest point is maxTimestamp rounded up, and each earlier point is one sampleInterval
     * before the previous one. For ONE_HOUR and 10:07:30 the ceiling is 10:08, so the 60 points
     * run from 09:09 to 10:08, one minute apart.
     */
    public ArrayList<Long> getNormalizedTimeStamps(long maxTimestamp) {
        long timestamp = ceilToNearestInterval(maxTimestamp);
        ArrayList<Long> rtn = new ArrayList<Long>(numSamples);
        for (int i = 0; i < numSamples; i++) {
            rtn.add(timestamp);
            timestamp -= this.sampleInterval;         
        }
        // Points are collected newest first, so reversing puts them in ascending order.
        Collections.reverse(rtn);
        return rtn;
    }
    
    /**
     * Rounds up to this range's boundary: whole seconds for ONE_MINUTE, minutes for ONE_HOUR, 5,
     * 10 or 30 minute steps up to a day, whole hours up to three months and whole days beyond.
     * Since the result is a ceiling, the grid's last point is never before the given time.
     */
    public long ceilToNearestInterval(long timestamp) {
        Date date = new Date(timestamp);

        switch (this) {
            case ONE_MINUTE:
                return DateUtils.ceiling(date, Calendar.SECOND).getTime();
            case ONE_HOUR:
                return DateUtils.ceiling(date, Calendar.MINUTE).getTime();
            case THREE_HOURS:
            case FOUR_HOURS:
            case SIX_HOURS:
                return ceilToNearestMinuteInterval(date, 5).getTime();
            case TWELVE_HOURS:
                return ceilToNearestMinuteInterval(date, 10).getTime();
            case ONE_DAY:
                return ceilToNearestMinuteInterval(date, 30).getTime();
            case THREE_DAYS:
            case ONE_WEEK:
            case TWO_WEEKS:
            case ONE_MONTH:
            case THREE_MONTHS:
                // Rounds to the hour even where the spacing is longer, e.g. ONE_WEEK with 2-hour
                // steps, so the points need not fall on even hours.
                return DateUtils.ceiling(date, Calendar.HOUR).getTime();
            case SIX_MONTHS:
            case TWELVE_MONTHS:
                return DateUtils.ceiling(date, Calendar.DATE).getTime();
            // Reached only by CUSTOM, whose timestamp is returned as given.
            default:
                return timestamp;
        }
    }
    
    /**
     * Rounds up to the next multiple of minuteInterval within the hour. With 5 and 10:07:30, the
     * minute ceiling is 10:08, the fraction is 8 minutes, which rounds to 10, giving 10:10.
     */
    private Date ceilToNearestMinuteInterval(Date start, int minuteInterval) {
        Date ceiling = DateUtils.ceiling(start, Calendar.MINUTE);
        
        // getFragmentInMinutes gets the minutes elapsed within the current hour
        int minutesAfterHour = (int) DateUtils.getFragmentInMinutes(ceiling, Calendar.HOUR_OF_DAY);
        
        // Uses the minutes of the minute ceiling, so 10:10:30 with an interval of 5 becomes
        // minute 11 and yields 10:15, never earlier than the input.
        minutesAfterHour = (int) ceilingToMultiple(minutesAfterHour, minuteInterval);
        
        
        // Minutes from 56 to 59 with an interval of 5 round to 60, which is not a valid minute
        // value. The next full hour is returned instead, e.g. 10:57 gives 11:00.
        if (minutesAfterHour == 60) {
            // 60 cannot be set as a minute value, so the next hour is built from minute 0
            return DateUtils.addHours(DateUtils.setMinutes(ceiling, 0), 1);
        } else {
            // Minutes below 60 are set directly; the minute ceiling has already cleared seconds
            // and milliseconds.
            return DateUtils.setMinutes(ceiling, minutesAfterHour);
        }
        
    }
    
    /**
     * Rounds value up to the nearest multiple and leaves exact multiples as they are: with 30, a
     * value of 30 stays 30, 31 gives 60 and 0 stays 0.
     */
    private double ceilingToMultiple(double value, int multiple) {
        return Math.ceil(value / (double) multiple) * (double) multiple;
    }
}
