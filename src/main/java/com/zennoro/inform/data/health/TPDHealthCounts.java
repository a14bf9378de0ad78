/*
 * Groups one overall-state tally and two alert tallies into a single holder. All three are created
 * in the constructor and never replaced, so the getters never return null and callers update the
 * returned objects in place.
 */
package com.zennoro.inform.data.health;

public class TPDHealthCounts {

	private TPDOverallStateCounts stateCounts = null;
	private TPDAlertCounts newAlertCounts = null;
	private TPDAlertCounts allAlertCounts = null;
	
	public TPDHealthCounts() {
		this.stateCounts = new TPDOverallStateCounts();
		this.newAlertCounts = new TPDAlertCounts();
		this.allAlertCounts = new TPDAlertCounts();
	}
	
	public TPDOverallStateCounts getStateCounts() {
		return this.stateCounts;
	}
	
	public TPDAlertCounts getNewAlertCounts() {
		return this.newAlertCounts;
	}
	
	public TPDAlertCounts getAllAlertCounts() {
		return this.allAlertCounts;
	}
}
