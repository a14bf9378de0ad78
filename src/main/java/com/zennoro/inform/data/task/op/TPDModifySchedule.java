/*
 * Schedule-modification operation that carries a new name on top of TPDScheduleOp's alert,
 * recurrence and run-once settings.
 */
package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.task.TPDScheduleRecurrence;

public class TPDModifySchedule extends TPDScheduleOp {
	private static final long serialVersionUID = -4131720684720590136L;

	private String newName = null;
	
	public TPDModifySchedule(String newName) {
		// Through the constructor chain, the recurrence becomes null and noAlert and runOnce both
		// become false.
		this(newName, null);
	}
	
	public TPDModifySchedule(String newName, TPDScheduleRecurrence recurrence) {
		this(newName, false, recurrence);
	}
	
	public TPDModifySchedule(String newName, boolean noAlert, TPDScheduleRecurrence recurrence) {
		this(newName, noAlert, false, recurrence);
	}
	
	public TPDModifySchedule(String newName, boolean noAlert, boolean runOnce, TPDScheduleRecurrence recurrence) {
		super(noAlert, recurrence);
		this.newName = newName;
		this.runOnce = runOnce;
	}
	
	public void setNewName(String newName) {
		this.newName = newName;
	}
	
	public String getNewName() {
		return newName;
	}
	
	@Override
	public String getName() {
		// Prefers the base operation's name and falls back to newName only when that is null, so
		// with no base name and newName "nightly" this returns "nightly".
		if (super.getName() == null) {
			return newName;
		} else {
			return super.getName();
		}
	}
}
