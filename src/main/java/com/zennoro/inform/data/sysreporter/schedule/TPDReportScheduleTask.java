/*
 * Holds one report schedule: the recurrence type, the minute, hour, month, day-of-week and
 * day-of-month lists, the pause, alert and email flags, and the next run time.
 * TPDReportScheduleUtil reads these lists to compute the next run, writes it back through
 * setNextRun, and then stores the task. For Java externalization the task is written as one JSON
 * string by the shared serializer mapper. On read, that string becomes a temporary instance, and
 * setBaseProperties copies its values onto this one. Equality and hashing look only at fields
 * declared in this class.
 */
package com.zennoro.inform.data.sysreporter.schedule;

import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;
import com.zennoro.inform.data.sysreporter.templates.JsonUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDReportScheduleTask extends TPDScheduleObjectType implements TPDPersistedBaseObject {
    private String command = null;
    private String createUser = null;
    private boolean paused = false;
    private boolean alert = false;
    /**
     * Epoch milliseconds of the next run, null until calculateDelayForNextRun sets it. That method
     * stores the computed time, or the current time when the type matches no known pattern.
     */
    private Long nextRun = null;
    private int scheduleStatus = 0;
    /**
     * Recurrence pattern name that calculateDelayForNextRun matches: hourly, later, daily, weekly,
     * advancedmonthly, advancedsingle or advancedmultiple. Any other value gets no computed time.
     * The scheduler calls equals on it, so it must not be null when scheduling.
     */
    private String type;
    /**
     * Most patterns read only element 0 of minutes, hours and the other lists they use, and
     * advancedmultiple walks every entry. Any list a pattern reads by index must hold at least one
     * element, or get(0) throws.
     */
    private List<Integer> minutes;
    private List<Integer> hours;
    /**
     * Months are 1-based: the once-later pattern subtracts 1 to get the Calendar month, so 3
     * becomes Calendar.MARCH (2).
     */
    private List<Integer> months;
    /**
     * Days are 0-based from Sunday: the scheduler adds 1 to get Calendar.DAY_OF_WEEK, so 0 maps to
     * SUNDAY (1) and 6 to SATURDAY (7).
     */
    private List<Integer> dayOfWeek;
    private List<Integer> dayOfMonths;
    private Boolean generateAlert;
    /**
     * Defaults to true, so a task built with the no-argument constructor sends notifications
     * unless this is cleared.
     */
    private boolean sendEmailNotification = true;
    private String scheduleResolution;
    private String localizedResolution;
    private String reportUID;
    private static final long serialVersionUID = 1L;

    /**
     * Fixes the object type to SYSTEM_REPORTER, starts every schedule list empty rather than null
     * so callers can add to it, and marks the task sticky.
     */
    public TPDReportScheduleTask() {
        super(ScheduleObjectType.SYSTEM_REPORTER.name());
        minutes = new ArrayList<>();
        hours = new ArrayList<>();
        months = new ArrayList<>();
        dayOfWeek = new ArrayList<>();
        dayOfMonths = new ArrayList<>();
        setStickyObject(true);
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public Long getNextRun() {
        return nextRun;
    }

    public void setNextRun(Long nextRun) {
        this.nextRun = nextRun;
    }

    public int getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(int scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Integer> getMinutes() {
        return minutes;
    }

    /**
     * Stores the caller's list itself, not a copy, and the getters likewise hand out the live
     * list. Later changes through either reference alter this task's equality and hash code, and
     * the other list setters behave the same way.
     */
    public void setMinutes(List<Integer> minutes) {
        this.minutes = minutes;
    }

    public List<Integer> getHours() {
        return hours;
    }

    public void setHours(List<Integer> hours) {
        this.hours = hours;
    }

    public List<Integer> getMonths() {
        return months;
    }

    public void setMonths(List<Integer> months) {
        this.months = months;
    }

    public List<Integer> getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(List<Integer> dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public List<Integer> getDayOfMonths() {
        return dayOfMonths;
    }

    public void setDayOfMonths(List<Integer> dayOfMonths) {
        this.dayOfMonths = dayOfMonths;
    }

    public Boolean getGenerateAlert() {
        return generateAlert;
    }

    public void setGenerateAlert(Boolean generateAlert) {
        this.generateAlert = generateAlert;
    }

    public String getReportUID() {
        return reportUID;
    }

    public void setReportUID(String reportUID) {
        this.reportUID = reportUID;
    }

    public boolean isSendEmailNotification() {
        return sendEmailNotification;
    }

    public void setSendEmailNotification(boolean sendEmailNotification) {
        this.sendEmailNotification = sendEmailNotification;
    }
    public String getScheduleResolution() {
        return scheduleResolution;
    }

    public void setScheduleResolution(String scheduleResolution) {
        this.scheduleResolution = scheduleResolution;
    }


    public void setLocalizedResolution(String localizedResolution) {
        this.localizedResolution = localizedResolution;
    }

    public String getLocalizedResolution() {
        return localizedResolution;
    }
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The whole task goes out as one string. writeUTF throws UTFDataFormatException when its
        // modified UTF-8 encoding exceeds 65535 bytes, so very long lists or strings fail here.
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        out.writeUTF(jsonEquivalent);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = in.readUTF();
        // Externalization fills an existing instance, so the JSON is first read into a separate
        // object and then copied onto this one. This must read exactly the single UTF string that
        // writeExternal wrote.
        TPDReportScheduleTask deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                TPDReportScheduleTask.class);
        setBaseProperties(deserializedObject);
    }

    /**
     * Copies every own field and the inherited UID, parent, array, name, ID, domain, state and
     * timestamp values from the given task. The lists are shared by reference, and the object type
     * is reset to SYSTEM_REPORTER whatever the source holds. A field added to this class must be
     * copied here, or readExternal drops it.
     */
    public void setBaseProperties(TPDReportScheduleTask reportSchedule) {
        this.command = reportSchedule.command;
        this.createUser = reportSchedule.createUser;
        this.paused = reportSchedule.paused;
        this.alert = reportSchedule.alert;
        this.nextRun = reportSchedule.nextRun;
        this.scheduleStatus = reportSchedule.scheduleStatus;
        this.type = reportSchedule.type;
        this.minutes = reportSchedule.minutes;
        this.hours = reportSchedule.hours;
        this.months = reportSchedule.months;
        this.dayOfWeek = reportSchedule.dayOfWeek;
        this.dayOfMonths = reportSchedule.dayOfMonths;
        this.generateAlert = reportSchedule.generateAlert;
        this.reportUID = reportSchedule.reportUID;
        this.sendEmailNotification = reportSchedule.sendEmailNotification;
        this.scheduleResolution = reportSchedule.scheduleResolution;
        this.localizedResolution = reportSchedule.localizedResolution;
        this.setObjectType(ScheduleObjectType.SYSTEM_REPORTER.name());
        this.setUID(reportSchedule.getUID());
        this.setParentUID(reportSchedule.getParentUID());
        this.setArrayUID(reportSchedule.getArrayUID());
        this.setName(reportSchedule.getName());
        this.setID(reportSchedule.getID());
        this.setDomain(reportSchedule.getDomain());
        this.setDomainAllowed(reportSchedule.isDomainAllowed());
        this.setOverallState(reportSchedule.getOverallState());
        this.setAtlasCreated(reportSchedule.getAtlasCreated());
        this.setAtlasModified(reportSchedule.getAtlasModified());
    }

    @Override
    public int hashCode() {
        // Hashes 14 of the 17 fields that equals compares, leaving out sendEmailNotification,
        // scheduleResolution and localizedResolution, so equal tasks still hash alike. nextRun is
        // included, so the hash changes each time the scheduler stores a new run time.
        return Objects.hash(command, createUser, paused, alert, nextRun, scheduleStatus, type, minutes, hours, months,
                dayOfWeek, dayOfMonths, generateAlert, reportUID);
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Defers to the superclass equals, not to the field-by-field comparison in this class's
        // equals.
        return super.equals(obj);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // TPDReportScheduleTask.
        if (obj.getClass() != getClass()) return false;

        TPDReportScheduleTask that = (TPDReportScheduleTask) obj;
        // Only fields declared here are compared, so two tasks with different UIDs, names or
        // domains but the same schedule fields are equal.
        return new EqualsBuilder()
                .append(command, that.command)
                .append(createUser, that.createUser)
                .append(paused, that.paused)
                .append(alert, that.alert)
                .append(nextRun, that.nextRun)
                .append(scheduleStatus, that.scheduleStatus)
                .append(type, that.type)
                .append(minutes, that.minutes)
                .append(hours, that.hours)
                .append(months, that.months)
                .append(dayOfWeek, that.dayOfWeek)
                .append(dayOfMonths, that.dayOfMonths)
                .append(generateAlert, that.generateAlert)
                .append(reportUID, that.reportUID)
                .append(sendEmailNotification, that.sendEmailNotification)
                .append(scheduleResolution, that.scheduleResolution)
                .append(localizedResolution, that.localizedResolution)
                .isEquals();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDReportScheduleTask{");
        // Null reference fields are skipped, while the primitive flags and status always print.
        // localizedResolution and all inherited fields never appear.
        if (command != null) sb.append("command='").append(command).append('\'');
        if (createUser != null) sb.append(", createUser='").append(createUser).append('\'');
        sb.append(", paused='").append(paused).append('\'');
        sb.append(", alert='").append(alert).append('\'');
        sb.append(", scheduleStatus='").append(scheduleStatus).append('\'');
        if (nextRun != null) sb.append(", nextRun='").append(nextRun).append('\'');
        if (type != null) sb.append(", type='").append(type).append('\'');
        if (minutes != null) sb.append(", minutes='").append(minutes).append('\'');
        if (hours != null) sb.append(", hours='").append(hours).append('\'');
        if (months != null) sb.append(", months='").append(months).append('\'');
        if (dayOfWeek != null) sb.append(", dayOfWeek='").append(dayOfWeek).append('\'');
        if (dayOfMonths != null) sb.append(", dayOfMonths='").append(dayOfMonths).append('\'');
        if (generateAlert != null) sb.append(", generateAlert='").append(generateAlert).append('\'');
        if (reportUID != null) sb.append(", reportUID='").append(reportUID).append('\'');
        sb.append(", sendEmailNotification='").append(sendEmailNotification).append('\'');
        if (scheduleResolution != null) sb.append(", scheduleResolution='").append(scheduleResolution).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void setOverallState(TPDOverallState overallState) {
        // overallState is declared in a superclass, and these overrides read and write it
        // directly.
        this.overallState = overallState;
    }

    @Override
    public TPDOverallState getOverallState() {
        return overallState;
    }
}
