package com.zennoro.inform.data.sysreporter.schedule;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.datastore.TPDDataStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TPDReportScheduleUtil {

    /**
     * Calculate delay for the next run in milliseconds.
     * <p>
     * Computes the next run time for the schedule's recurrence pattern, stores it
     * on the schedule and persists the schedule.
     *
     * @return delay for the next run in milliseconds
     */
    public static long calculateDelayForNextRun(TPDReportScheduleTask scheduleInfo,
                                                TPDStorageArray tpdStorageArray, boolean reScheduleIt) {
        // currentTime is in the array's time zone. The daily, hourly and other pattern methods
        // read and change it, and the "later" pattern writes its result straight into this object.
        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone(tpdStorageArray.getTimeZone()));
        long currentTimeInMillis = System.currentTimeMillis();
        long delayForNextRunInMillis = 0L;
        Calendar nextRunCalendar = null;

        String recurrencePattern = scheduleInfo.getType();

        // Throws NullPointerException when type is null. A type not listed here leaves
        // nextRunCalendar null, so nextRun becomes the current time and the delay stays 0.
        if (recurrencePattern.equals("hourly")) {
            nextRunCalendar = delayForHourlyPattern(scheduleInfo, currentTime, tpdStorageArray, reScheduleIt);
        } else if (recurrencePattern.equals("later")) {
            nextRunCalendar = delayForOnceLaterPattern(scheduleInfo, currentTime);
        } else if (recurrencePattern.equals("daily")) {
            nextRunCalendar = delayForDailyPattern(scheduleInfo, currentTime, tpdStorageArray, reScheduleIt);
        } else if (recurrencePattern.equals("weekly")) {
            nextRunCalendar = delayForWeeklyPattern(scheduleInfo, currentTime, tpdStorageArray, reScheduleIt);
        } else if (recurrencePattern.equals("advancedmonthly")) {
            nextRunCalendar = delayForAdvancedMonthlyPattern(scheduleInfo, currentTime, tpdStorageArray, reScheduleIt);
        } else if (recurrencePattern.equals("advancedsingle")) {
            nextRunCalendar = delayForAdvancedSingleDaily(scheduleInfo, currentTime, tpdStorageArray, reScheduleIt);
        } else if (recurrencePattern.equals("advancedmultiple")) {
            nextRunCalendar = delayForAdvancedMultipleDaily(scheduleInfo, currentTime, tpdStorageArray, reScheduleIt);
        }
        if (nextRunCalendar != null) {
            /* calculate difference in milliseconds */
            delayForNextRunInMillis = Math.max(0L, nextRunCalendar.getTimeInMillis() - currentTimeInMillis);
            scheduleInfo.setNextRun(nextRunCalendar.getTimeInMillis());
        } else {
            scheduleInfo.setNextRun(currentTime.getTimeInMillis());
        }
        // Every call saves the schedule, including when no pattern matched.
        TPDDataStore.getInstance().put(scheduleInfo);

        return delayForNextRunInMillis;
    }

    /** Now in the array's time zone, at second 0 of the minute: a run starts on its minute. */
    private static Calendar minuteNow(TPDStorageArray tpdStorageArray) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(tpdStorageArray.getTimeZone()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Calculate next run time for hourly pattern
     *
     * @param scheduleInfo
     * @param currentTime
     * @param tpdStorageArray
     * @param reSchedulingIt
     * @return next run time
     */
    private static Calendar delayForHourlyPattern(TPDReportScheduleTask scheduleInfo, Calendar currentTime,
                                                  TPDStorageArray tpdStorageArray, boolean reSchedulingIt) {
        int min = 0;
        currentTime.get(Calendar.MINUTE);
        int startingAtMinutes = scheduleInfo.getMinutes().get(0);
        Calendar nextRunCalendar = minuteNow(tpdStorageArray);
        nextRunCalendar.set(Calendar.MINUTE, startingAtMinutes);
        long differenceInTime = (currentTime.getTimeInMillis() - nextRunCalendar.getTimeInMillis());
        if (differenceInTime > min || reSchedulingIt == true) {

            /* Schedule in next hour */
            nextRunCalendar.set(Calendar.HOUR_OF_DAY, nextRunCalendar.get(Calendar.HOUR_OF_DAY) + 1);
        }
        return nextRunCalendar;
    }

    /**
     * Calculate delay for daily pattern
     *
     * @param scheduleInfo
     * @param currentTime
     * @param tpdStorageArray
     * @param reSchedulingIt
     * @return
     */
    private static Calendar delayForDailyPattern(TPDReportScheduleTask scheduleInfo, Calendar currentTime,
                                                 TPDStorageArray tpdStorageArray, boolean reSchedulingIt) {
        int min = 0;
        int startingAtMinutes = scheduleInfo.getMinutes().get(0);
        int startingAtHours = scheduleInfo.getHours().get(0);
        Calendar nextRunCalendar = minuteNow(tpdStorageArray);
        nextRunCalendar.set(Calendar.MINUTE, startingAtMinutes);
        nextRunCalendar.set(Calendar.HOUR_OF_DAY, startingAtHours);
        long differenceInTime = (currentTime.getTimeInMillis() - nextRunCalendar.getTimeInMillis());
        if (differenceInTime > min || reSchedulingIt == true) {
            nextRunCalendar.set(Calendar.DAY_OF_YEAR, nextRunCalendar.get(Calendar.DAY_OF_YEAR) + 1);
        }
        return nextRunCalendar;
    }

    /**
     * Calculate delay for weekly pattern
     *
     * @param scheduleInfo
     * @param currentTime
     * @param tpdStorageArray
     * @return
     */
    private static Calendar delayForWeeklyPattern(TPDReportScheduleTask scheduleInfo, Calendar currentTime,
                                                  TPDStorageArray tpdStorageArray, boolean reSchedulingIt) {

        int min = 0;
        int startingAtMinutes = scheduleInfo.getMinutes().get(0);
        int startingAtHours = scheduleInfo.getHours().get(0);
        int dayOfWeek = scheduleInfo.getDayOfWeek().get(0);

        Calendar nextRunCalendar = minuteNow(tpdStorageArray);
        nextRunCalendar.set(Calendar.MINUTE, startingAtMinutes);
        nextRunCalendar.set(Calendar.HOUR_OF_DAY, startingAtHours);
        // dayOfWeek is 0-based from Sunday, and Calendar.SUNDAY is 1. The set keeps the current
        // week, so a day earlier in the week falls in the past and moves on by one week.
        nextRunCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);
        long differenceInTime = (currentTime.getTimeInMillis() - nextRunCalendar.getTimeInMillis());
        if (differenceInTime > min || reSchedulingIt == true) {

            nextRunCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return nextRunCalendar;
    }

    /**
     * Calculate delay for once later pattern :
     * <p>
     * :logic : Same as without advanced pattern , just need to put the month
     * and day of month !
     *
     * @param scheduleInfo
     * @param currentTime
     * @return
     */
    private static Calendar delayForOnceLaterPattern(TPDReportScheduleTask scheduleInfo, Calendar currentTime) {

        int minuteToRun = scheduleInfo.getMinutes().get(0);
        int hourToRun = scheduleInfo.getHours().get(0);
        int monthToRun = scheduleInfo.getMonths().get(0);
        int dayOfMonthToRun = scheduleInfo.getDayOfMonths().get(0);

        currentTime.set(Calendar.MINUTE, minuteToRun);
        currentTime.set(Calendar.HOUR_OF_DAY, hourToRun);
        currentTime.set(Calendar.MONTH, monthToRun - 1);
        currentTime.set(Calendar.DAY_OF_MONTH, dayOfMonthToRun);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);

        return currentTime;
    }

    /***
     * Logic for calculating the delay / next run time for advanced monthly
     * pattern
     *
     * @param scheduleInfo
     * @param currentTime
     * @param tpdStorageArray
     * @return
     */
    private static Calendar delayForAdvancedMonthlyPattern(TPDReportScheduleTask scheduleInfo,
                                                           Calendar currentTime, TPDStorageArray tpdStorageArray,
                                                           boolean reSchedulingIt) {

        int min = 0;
        int startingAtMinutes = scheduleInfo.getMinutes().get(0);
        int startingAtHours = scheduleInfo.getHours().get(0);
        int dayOfMonth = scheduleInfo.getDayOfMonths().get(0);
        Calendar nextRunCalendar = minuteNow(tpdStorageArray);
        nextRunCalendar.set(Calendar.MINUTE, startingAtMinutes);

        nextRunCalendar.set(Calendar.HOUR_OF_DAY, startingAtHours);
        nextRunCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        long differenceInTime = (currentTime.getTimeInMillis() - nextRunCalendar.getTimeInMillis());

        if (differenceInTime > min || reSchedulingIt == true) {
            nextRunCalendar.set(Calendar.MONTH, nextRunCalendar.get(Calendar.MONTH) + 1);
        }

        return nextRunCalendar;
    }

    /***
     * Calculate the next run time for an advanced pattern with a single time of
     * day.
     * <p>
     * With no selected days this is the daily pattern, with one selected day the
     * weekly pattern. Otherwise the first selected day whose run time is still
     * ahead is used, or the first selected day of the next week. Selected days
     * are 0-based starting with Sunday, so 1 is added to get the
     * Calendar.DAY_OF_WEEK value (Calendar.SUNDAY = 1).
     *
     * @param scheduleInfo
     * @param currentTime
     * @param tpdStorageArray
     * @param reSchedulingIt
     * @return
     */

    private static Calendar delayForAdvancedSingleDaily(TPDReportScheduleTask scheduleInfo, Calendar currentTime,
                                                        TPDStorageArray tpdStorageArray, boolean reSchedulingIt) {
        int startingAtMinutes = scheduleInfo.getMinutes().get(0);
        int startingAtHours = scheduleInfo.getHours().get(0);
        Calendar nextRunCalendar = minuteNow(tpdStorageArray);
        if (scheduleInfo.getDayOfWeek().isEmpty()) {
            nextRunCalendar = delayForDailyPattern(scheduleInfo, currentTime, tpdStorageArray, reSchedulingIt);
        } else if (scheduleInfo.getDayOfWeek().size() == 1) {
            nextRunCalendar = delayForWeeklyPattern(scheduleInfo, currentTime, tpdStorageArray, reSchedulingIt);
        } else {
            nextRunCalendar.set(Calendar.MINUTE, startingAtMinutes);
            nextRunCalendar.set(Calendar.HOUR_OF_DAY, startingAtHours);
            boolean canBeScheduled = false;
            List<Integer> listOfDaysToRun = scheduleInfo.getDayOfWeek();
            for (int i = 0; i < listOfDaysToRun.size(); i++) {
                int dayOfWeek = listOfDaysToRun.get(i);
                nextRunCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);
                long differenceInTime = (currentTime.getTimeInMillis() - nextRunCalendar.getTimeInMillis());
                // Only a time strictly in the future counts. reSchedulingIt is not checked on this
                // branch. Days are tried in list order, so the list is expected to be sorted in
                // ascending order.
                if (differenceInTime < 0) {
                    canBeScheduled = true;
                    break;
                }
            }
            if (!canBeScheduled) {
                nextRunCalendar.set(Calendar.DAY_OF_WEEK, scheduleInfo.getDayOfWeek().get(0) + 1);
                // When no selected day is still ahead this week, the first listed day of the next
                // week is used.
                nextRunCalendar.add(Calendar.WEEK_OF_YEAR, 1);
            }
        }

        return nextRunCalendar;
    }

    /**
     * Calculate the next run time for an advanced pattern with multiple days and
     * times.
     * <p>
     * The first combination of selected day, hour and minute that is still ahead
     * is used; otherwise the first combination in the next week.
     *
     */
    private static Calendar delayForAdvancedMultipleDaily(TPDReportScheduleTask scheduleInfo, Calendar currentTime,
                                                          TPDStorageArray tpdStorageArray, boolean reSchedulingIt) {
        Calendar nextRunCalendar = minuteNow(tpdStorageArray);

        List<Integer> listOfMinutesToRun = scheduleInfo.getMinutes();
        List<Integer> listOfHoursToRun = scheduleInfo.getHours();
        List<Integer> listOfDaysToRun = scheduleInfo.getDayOfWeek();

        boolean canBeScheduled = false;

        // This is a nested search in list order, ending at the first day, hour and minute
        // combination still in the future. It relies on each list being sorted in ascending order.
        // An empty list skips the loops, and the fallback then throws on get(0).
        for (int daysIndex = 0; daysIndex < listOfDaysToRun.size(); daysIndex++) {

            for (int hoursIndex = 0; hoursIndex < listOfHoursToRun.size(); hoursIndex++) {

                for (int minutesIndex = 0; minutesIndex < listOfMinutesToRun.size(); minutesIndex++) {

                    int minutes = listOfMinutesToRun.get(minutesIndex);
                    int hours = listOfHoursToRun.get(hoursIndex);
                    int dayOfWeek = listOfDaysToRun.get(daysIndex);

                    nextRunCalendar.set(Calendar.MINUTE, minutes);
                    nextRunCalendar.set(Calendar.HOUR_OF_DAY, hours);
                    nextRunCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);

                    long differenceInTime = (currentTime.getTimeInMillis() - nextRunCalendar.getTimeInMillis());
                    if (differenceInTime < 0) {
                        canBeScheduled = true;
                        break;
                    }
                }

                if (canBeScheduled)
                    break;
            }
            if (canBeScheduled)
                break;
        }
        if (!canBeScheduled) {
            nextRunCalendar.set(Calendar.MINUTE, scheduleInfo.getMinutes().get(0));
            nextRunCalendar.set(Calendar.HOUR_OF_DAY, scheduleInfo.getHours().get(0));
            nextRunCalendar.set(Calendar.DAY_OF_WEEK, scheduleInfo.getDayOfWeek().get(0) + 1);
            nextRunCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return nextRunCalendar;
    }

    public static void deleteFile(String absoluteFilePath) throws Exception {
        if (absoluteFilePath != null) {
            Path filePath = Paths.get(absoluteFilePath);
            // Files.delete throws NoSuchFileException when the file is missing. A null path does
            // nothing.
            Files.delete(filePath);
        }
    }
}
