/*
 * Base schedule operation holding the noAlert flag, a recurrence and a runOnce flag, which the
 * create and modify schedule operations extend.
 */
package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.task.TPDScheduleRecurrence;

public class TPDScheduleOp extends TPDBaseOp {
	private static final long serialVersionUID = -57918381149920413L;
	
	private boolean noAlert = false;
	private TPDScheduleRecurrence recurrence = null;
	/**
	 * Protected so that subclass constructors can set it directly after calling super, since
	 * neither constructor here takes it.
	 */
	protected boolean runOnce = false;
	
	public TPDScheduleOp(TPDScheduleRecurrence recurrence) {
		this(false, recurrence);
	}
	
	public TPDScheduleOp(boolean noAlert, TPDScheduleRecurrence recurrence) {
		this.noAlert = noAlert;
		this.recurrence = recurrence;
	}
	
	public void setNoAlert(boolean noAlert) {
		this.noAlert = noAlert;
	}
	
	public void setRecurrence(TPDScheduleRecurrence recurrence) {
		this.recurrence = recurrence;
	}
	
	public boolean isNoAlert() {
		return noAlert;
	}

	public TPDScheduleRecurrence getRecurrence() {
		return recurrence;
	}
	public String getRecurrenceCmd() {
		// With no recurrence there is no cron text, so null is returned instead of calling
		// toCronString.
		if (recurrence == null) {
			return null;
		}
		return recurrence.toCronString();
	}
	
	public void setRunOnce(boolean runOnce) {
		this.runOnce = runOnce;
	}
	
	public boolean isRunOnce() {
		return runOnce;
	}
}
