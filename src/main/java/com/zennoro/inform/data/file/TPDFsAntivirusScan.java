/*
 * Records one antivirus scan job: host and reporting id, start, end and last-update times, a
 * completion flag, and per-job text such as state, error, location, path, duration and inode and
 * throughput figures. Times go in as epoch milliseconds and are stored as Calendar objects through
 * millisToCalendar. The fsp, vfs and fstore accessors read and write the fields fileSystem, mTree
 * and sTree. equalProperties compares every field, while toString prints only part of them.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsAntivirusScan extends TPDBaseObject {

	private static final long serialVersionUID = 1L;

	// Generic Properties
	private String hostName = null;
	private String reportingId = null;
	/**
	 * Times stay null until a setter receives a positive millisecond value. Getters return the
	 * stored Calendar itself, so changing the returned Calendar changes this scan.
	 */
	private Calendar startTime = null;
	private Calendar endTime = null;
	private Calendar lastUpdatedTime = null;
	private boolean isCompleted = false;

	// Specific Properties
	private String state;
	private String error ;
	private String fileSystem;
	private String mTree ;
	private String sTree ;
	private String path;
	private String duration;
	/**
	 * Counts, sizes and rates are kept as unparsed text, so "1.5" and "1.50" compare as different
	 * values.
	 */
	private String numDentriesScanned ;
	private String noOfInodesScanned ;
	private String noOfInodesSkipped ;
	private String avgFileSizeKb ;
	private String avgMbps ;
	private String jobStopReason ;

	public TPDFsAntivirusScan() {
		super();
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getReportingId() {
		return reportingId;
	}

	public void setReportingId(String reportingId) {
		this.reportingId = reportingId;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	/**
	 * A start time of 0 or less stores null, so setStartTime(0) clears any earlier time rather
	 * than setting the epoch.
	 */
	public void setStartTime(long startTimeMillis) {
		this.startTime = millisToCalendar(startTimeMillis);
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTimeMillis) {
		this.endTime = millisToCalendar(endTimeMillis);
	}

	public Calendar getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(long lastUpdatedTimeMillis) {
		this.lastUpdatedTime = millisToCalendar(lastUpdatedTimeMillis);
	}

	/**
	 * Because the getter is named getIsCompleted rather than isCompleted, bean introspection sees
	 * a property called isCompleted.
	 */
	public boolean getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * The fsp name is stored in fileSystem, which equalProperties compares and toString does not
	 * print.
	 */
	public String getFspName() {
		return fileSystem;
	}

	public void setFspName(String fspName) {
		this.fileSystem = fspName;
	}

	/**
	 * Stored in mTree; toString prints it under the label vfsName.
	 */
	public String getVfsName() {
		return mTree;
	}

	public void setVfsName(String vfsName) {
		this.mTree = vfsName;
	}

	public String getFstoreName() {
		return sTree;
	}

	public void setFstoreName(String fstoreName) {
		this.sTree = fstoreName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getNumDentriesScanned() {
		return numDentriesScanned;
	}

	public void setNumDentriesScanned(String numDentriesScanned) {
		this.numDentriesScanned = numDentriesScanned;
	}

	public String getNoOfInodesScanned() {
		return noOfInodesScanned;
	}

	public void setNoOfInodesScanned(String noOfInodesScanned) {
		this.noOfInodesScanned = noOfInodesScanned;
	}

	public String getNoOfInodesSkipped() {
		return noOfInodesSkipped;
	}

	public void setNoOfInodesSkipped(String noOfInodesSkipped) {
		this.noOfInodesSkipped = noOfInodesSkipped;
	}

	public String getAvgFileSizeKb() {
		return avgFileSizeKb;
	}

	public void setAvgFileSizeKb(String avgFileSizeKb) {
		this.avgFileSizeKb = avgFileSizeKb;
	}

	public String getAvgMbps() {
		return avgMbps;
	}

	public void setAvgMbps(String avgMbps) {
		this.avgMbps = avgMbps;
	}

	public String getJobStopReason() {
		return jobStopReason;
	}

	public void setJobStopReason(String jobStopReason) {
		this.jobStopReason = jobStopReason;
	}

	@Override
	public boolean equalProperties(Object obj) {
		// A null argument returns false before the identity test. The exact class test means a
		// subclass instance never matches.
		if (obj == null)
			return false;

		if (this == obj)
			return true;

		if (this.getClass() != obj.getClass())
			return false;

		TPDFsAntivirusScan other = (TPDFsAntivirusScan) obj;
		// Calendar fields compare with Calendar.equals, which checks the time zone and calendar
		// settings as well as the instant. The same millisecond value set under two different
		// default time zones therefore compares unequal.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(this.hostName, other.hostName)
				.append(this.reportingId, other.reportingId)
				.append(this.state, other.state)
				.append(this.duration, other.duration)
				.append(this.numDentriesScanned, other.numDentriesScanned)
				.append(this.noOfInodesScanned, other.noOfInodesScanned)
				.append(this.noOfInodesSkipped, other.noOfInodesSkipped)
				.append(this.avgFileSizeKb, other.avgFileSizeKb)
				.append(this.avgMbps, other.avgMbps)
				.append(this.jobStopReason, other.jobStopReason)
				.append(this.error, other.error)
				.append(this.fileSystem, other.fileSystem)
				.append(this.mTree, other.mTree)
				.append(this.sTree, other.sTree)
				.append(this.path, other.path)
				.append(this.startTime, other.startTime)
				.append(this.endTime, other.endTime)
				.append(this.lastUpdatedTime, other.lastUpdatedTime)
				.append(this.isCompleted, other.isCompleted)
				.isEquals();
	}

	@Override
	public String toString() {
		// Host, fsp name, error, duration, entry count, job stop reason, the three times and the
		// completion flag are left out, so two scans that print the same can still be unequal.
		StringBuilder buf = new StringBuilder();
		buf.append("\nFsAntivirusScan{" + "name=" + this.getName() 
				+ "; vfsName=" + this.getVfsName() 
				+ "; fstoreName=" + this.getFstoreName()
				);
		buf.append("; reportingId=" + this.getReportingId() 
				+ "; state=" + this.getState()
				+ "; noOfInodesScanned=" + this.getNoOfInodesScanned()
				+ "\n");
		buf.append("; noOfInodesSkipped=" + this.getNoOfInodesSkipped()
				+ "; avgFileSizeKb=" + this.getAvgFileSizeKb()
				+ "; avgMbps=" + this.getAvgMbps()
				+ "; path=" + this.getPath()
				+ "\n");
		buf.append("; ID=" + this.getID() + "; UID=" + this.getUID() + "; parentUID=" + this.getParentUID()
				+ "; arrayUID=" + this.getArrayUID() + "}\n");
		return buf.toString();
	}


	// non-positive times are treated as unset and give null
	private Calendar millisToCalendar(long timeValue) {
		// Calendar.getInstance takes the JVM's default time zone and locale; an input of 1000
		// yields one second past the epoch in that zone.
		Calendar calendar = null;

		if (timeValue > 0) {
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeValue);
		}

		return calendar;
	}

}
