/*
 * Holds a report window and its records as given. The record list is stored and returned without a
 * copy, so changes made through it show in this object.
 */
package com.zennoro.inform.data.ao;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.List;

/**
 * Region IO density report: the time window it covers and its records
 * (TPDRegionIODensityInfoRecord).
 */
public class TPDRegionIODensityInfo extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = 1L;

	private long startTime = -1;
	private long endTime = -1;
	private List<TPDBaseObject> records;

	public TPDRegionIODensityInfo(long startTime, long endTime, List<TPDBaseObject> records) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.records = records;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public List<TPDBaseObject> getRecords() {
		return records;
	}
}
