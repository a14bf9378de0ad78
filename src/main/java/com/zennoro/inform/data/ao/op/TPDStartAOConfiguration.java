/*
 * Carries the options for starting an AO configuration run, named through the base class. The
 * options are a dry-run flag, a maximum run time in hours, a time window in seconds, a compaction
 * mode, a minimum IOPS value and a filter list. Each object option starts as null, meaning unset.
 */
package com.zennoro.inform.data.ao.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

public class TPDStartAOConfiguration extends TPDBaseOp {

	private static final long serialVersionUID = 5497198685411512551L;
	
	private boolean isDryRun = false;
	/**
	 * Boxed so that null means unset; the setters take primitives, so once set, a value cannot be
	 * cleared back to null.
	 */
	private Integer maxRunHours = null;
	private Long beginTimeSeconds = null;
	private Long endTimeSeconds = null;
	/**
	 * Has no initializer, so it stays null until setCompactCpgMode is called.
	 */
	private TPDCompactCpgMode compactMode;
	private Long minIOPS = null;
	/**
	 * Stored as passed, without a copy; null means no filter.
	 */
	private List<String> filterByList = null;

	public TPDStartAOConfiguration(String name) {
		super(name);
	}

	public boolean isDryRun() {
		return isDryRun;
	}

	public void setDryRun(boolean dryRun) {
		this.isDryRun = dryRun;
	}

	public Integer getMaxRunHours() {
		return maxRunHours;
	}

	public void setMaxRunHours(int maxRunHours) {
		this.maxRunHours = maxRunHours;
	}

	public Long getBeginTimeSeconds() {
		return beginTimeSeconds;
	}

	public void setBeginTimeSeconds(long beginTimeSeconds) {
		this.beginTimeSeconds = beginTimeSeconds;
	}

	public Long getEndTimeSeconds() {
		return endTimeSeconds;
	}

	public void setEndTimeSeconds(long endTimeSeconds) {
		this.endTimeSeconds = endTimeSeconds;
	}

	public TPDCompactCpgMode getCompactCpgMode() {
		return compactMode;
	}

	public void setCompactCpgMode(TPDCompactCpgMode compactMode) {
		this.compactMode = compactMode;
	}

	public Long getMinIOPS() {
		return minIOPS;
	}

	public void setMinIOPS(long minIOPS) {
		this.minIOPS = minIOPS;
	}

	public List<String> getFilterByList() {
		return filterByList;
	}

	public void setFilterByList(List<String> filterByList) {
		this.filterByList = filterByList;
	}
	
}
