/*
 * Holds the counters, start and end times, status and log-level text, pool name, strategy and
 * state of one cleaning task as a plain bean. Two string setters turn incoming text into the
 * strategy and state enums, and each handles text it cannot match in its own way. equalProperties
 * compares every field on top of the base-class properties, while toString prints only identifying
 * fields. Jackson writes the concrete class name into an "@class" property, so JSON read back can
 * be rebuilt as this type.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsSnapClean extends TPDBaseObject {	
	private static final long serialVersionUID = 1L;
	/**
	 * Every long field starts at -1 and every String at null. An object whose values were never
	 * set therefore compares unequal in equalProperties to one whose counters were set to 0.
	 */
	private long avgFileSizeKb = -1;
	private long endTime = -1;
	private String exitStatus = null;
	private String logLevel = null;
	private long numErrors = -1;
	private long numDentriesReclaimed = -1;
	private long numDentriesScanned = -1;
	private long numInodesReclaimed = -1;
	private long numInodesSkipped = -1;
	private long spaceRecoveredCumulative = -1;
	private long startTime = -1;
	private String fspoolname = null;
	/**
	 * strategy and taskState have no initial value, so they stay null until a setter runs.
	 */
	private TPDFsSnapCleanStrategy strategy;
	private String taskId = null;
	private TPDFsSnapCleanState taskState;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	/**
	 * @return the avgFileSizeKb
	 */
	public long getAvgFileSizeKb() {
		return avgFileSizeKb;
	}
	/**
	 * @param avgFileSizeKb the avgFileSizeKb to set
	 */
	public void setAvgFileSizeKb(long avgFileSizeKb) {
		this.avgFileSizeKb = avgFileSizeKb;
	}
	/**
	 * @return the endTime
	 */
	public long getEndTime() {
		return endTime;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	/**
	 * @return the exitStatus
	 */
	public String getExitStatus() {
		return exitStatus;
	}
	/**
	 * @param exitStatus the exitStatus to set
	 */
	public void setExitStatus(String exitStatus) {
		this.exitStatus = exitStatus;
	}
	/**
	 * @return the logLevel
	 */
	public String getLogLevel() {
		return logLevel;
	}
	/**
	 * @param logLevel the logLevel to set
	 */
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
	/**
	 * @return the numErrors
	 */
	public long getNumErrors() {
		return numErrors;
	}
	/**
	 * @param numErrors the numErrors to set
	 */
	public void setNumErrors(long numErrors) {
		this.numErrors = numErrors;
	}
	/**
	 * @return the numDentriesReclaimed
	 */
	public long getNumDentriesReclaimed() {
		return numDentriesReclaimed;
	}
	/**
	 * @param numDentriesReclaimed the numDentriesReclaimed to set
	 */
	public void setNumDentriesReclaimed(long numDentriesReclaimed) {
		this.numDentriesReclaimed = numDentriesReclaimed;
	}
	/**
	 * @return the numDentriesScanned
	 */
	public long getNumDentriesScanned() {
		return numDentriesScanned;
	}
	/**
	 * @param numDentriesScanned the numDentriesScanned to set
	 */
	public void setNumDentriesScanned(long numDentriesScanned) {
		this.numDentriesScanned = numDentriesScanned;
	}
	/**
	 * @return the numInodesReclaimed
	 */
	public long getNumInodesReclaimed() {
		return numInodesReclaimed;
	}
	/**
	 * @param numInodesReclaimed the numInodesReclaimed to set
	 */
	public void setNumInodesReclaimed(long numInodesReclaimed) {
		this.numInodesReclaimed = numInodesReclaimed;
	}
	/**
	 * @return the numInodesSkipped
	 */
	public long getNumInodesSkipped() {
		return numInodesSkipped;
	}
	/**
	 * @param numInodesSkipped the numInodesSkipped to set
	 */
	public void setNumInodesSkipped(long numInodesSkipped) {
		this.numInodesSkipped = numInodesSkipped;
	}
	/**
	 * @return the spaceRecoveredCumulative
	 */
	public long getSpaceRecoveredCumulative() {
		return spaceRecoveredCumulative;
	}
	/**
	 * @param spaceRecoveredCumulative the spaceRecoveredCumulative to set
	 */
	public void setSpaceRecoveredCumulative(long spaceRecoveredCumulative) {
		this.spaceRecoveredCumulative = spaceRecoveredCumulative;
	}
	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public TPDFsSnapCleanStrategy getStrategy() {
		return strategy;
	}
	
	/**
	 * Returns the enum's overridden toString, which is text looked up through TPDI18N under a key
	 * such as TPDFsSnapCleanStrategy.MAXSPEED, not the constant name. strategy must already be
	 * set.
	 */
	public String getStrategyAsString() {
		return strategy.toString();
	}
	
	public void setStrategy(TPDFsSnapCleanStrategy strategy) {
		this.strategy = strategy;
	}
	
	/**
	 * Matches case-insensitively against each constant's toString text, not its name, so the input
	 * must match the looked-up text. Only null clears the field. Any other string that matches
	 * neither constant ends up as MAXSPEED.
	 */
	public void setStrategyFromString(String strategy) {
		if (strategy == null) {
			this.strategy = null;
		} else if (strategy.equalsIgnoreCase(TPDFsSnapCleanStrategy.MAXSPACE.toString())) {
			this.strategy = TPDFsSnapCleanStrategy.MAXSPACE;
		} else if (strategy.equalsIgnoreCase(TPDFsSnapCleanStrategy.MAXSPEED.toString())) {
			this.strategy = TPDFsSnapCleanStrategy.MAXSPEED;
		} else {
			this.strategy = TPDFsSnapCleanStrategy.MAXSPEED;
		}
	}

	/**
	 * @return the taskId
	 */
	public String getTaskId() {
		return taskId;
	}
	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	/**
	 * @return the taskState
	 */
	public TPDFsSnapCleanState getTaskState() {
		return taskState;
	}
	/**
	 * @param taskState the taskState to set
	 */
	public void setTaskState(TPDFsSnapCleanState taskState) {
		this.taskState = taskState;
	}
	
	/**
	 * Unlike setStrategyFromString, this matches the constant name through valueOf,
	 * case-sensitively, after turning each space into an underscore. For example, "RESUME FAILED"
	 * becomes RESUME_FAILED, while "resume failed" raises IllegalArgumentException and leaves the
	 * field null.
	 */
	public void setTaskStateFromString(String taskState) {
		if (taskState == null) {
			this.taskState = null;
		} else {
			try {
				this.taskState = TPDFsSnapCleanState.valueOf(taskState.replaceAll(" ", "_"));
			} catch (IllegalArgumentException badTask) {
				this.taskState = null;
			}
		}
	}
	
	public String getFspName() {		
		return fspoolname;
	}
	
	public void setFspName(String fspoolname) {
		this.fspoolname = fspoolname;
	}
	
	/**
	 * Returns true only when obj is exactly this class, so a subclass instance fails the getClass
	 * test. The base-class equalProperties must also agree, and all fifteen fields here must
	 * match. Longs compare by value, strings and enums by equals, and two nulls count as equal.
	 */
	public boolean equalProperties(Object obj) {
	    if ((obj == null)) {
	      return false;
	    }
	    if (this == obj) {
	      return true;
	    }
	    if (getClass() != obj.getClass()) {
	      return false;
	    }
	    TPDFsSnapClean other = (TPDFsSnapClean) obj;		
	    return new EqualsBuilder()
	    		.appendSuper(super.equalProperties(obj))
				.append(avgFileSizeKb, other.avgFileSizeKb)
				.append(endTime, other.endTime)
				.append(exitStatus, other.exitStatus)
				.append(logLevel, other.logLevel)
				.append(numErrors, other.numErrors)
				.append(numDentriesReclaimed, other.numDentriesReclaimed)
				.append(numDentriesScanned, other.numDentriesScanned)
				.append(numInodesReclaimed, other.numInodesReclaimed)
				.append(numInodesSkipped, other.numInodesSkipped)
				.append(spaceRecoveredCumulative, other.spaceRecoveredCumulative)
				.append(startTime, other.startTime)
				.append(fspoolname, other.fspoolname)
				.append(strategy, other.strategy)
				.append(taskId, other.taskId)
				.append(taskState, other.taskState)
				.isEquals();
	}
	
	  /**
	   * Prints only taskId, name, pool name and the base identifiers, leaving out counters, times
	   * and state. The text begins and ends with a newline so it sits on its own line when
	   * appended to other text.
	   */
	  @Override
	  public String toString()
	  {
	    StringBuilder buf = new StringBuilder();
	    buf.append("\nFsSnapClean{taskId=" + getTaskId() +	"; name=" + getName() + "; fspName=" + getFspName());
	    buf.append("; ID="+getID() + "; UID="+getUID() + "; parentUID="+getParentUID() + "; arrayUID="+getArrayUID() +"}\n");
	    return buf.toString();
	  }
}
