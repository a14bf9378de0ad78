/*
 * Pairs one TPDCpg with the time it applies to; the time is stored as a TPDCalendar and handed
 * back as a Calendar.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDCalendar;

import java.util.Calendar;

public class TPDCpgHistory {
	private TPDCalendar time = null;
	private TPDCpg cpg = null;

	public TPDCpgHistory() {}

	public void setTime(final Calendar time) {
		this.time = TPDCalendar.create(time);
	}
	public void setCpg(final TPDCpg cpg) {
		this.cpg = cpg;
	}
	public Calendar getTime() {
		return TPDCalendar.toCalendar(time);
	}
	public TPDCpg getCpg() {
		return cpg;
	}
}
