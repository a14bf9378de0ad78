/*
 * Records used IDs and, after each add, moves lowestAvailableID past any recorded IDs; the value
 * only goes up unless it is set directly, so with 0, 1 and 3 recorded it reads 2.
 */
package com.zennoro.inform.oiu.oiusrcxp.managers;

import java.util.HashSet;

public class Ledger {

	private long lowestAvailableID = 0;
	private HashSet<Long> ledgerIDs = new HashSet<Long>();


	public long getLowestAvailableID() {
		return this.lowestAvailableID;
	}

	public long setLowestAvailableID(long iD) {
		this.lowestAvailableID = iD;
		return this.lowestAvailableID;
	}

	// record the ID and recalculate lowestAvailableID
	public void add(long iD) {
		ledgerIDs.add(iD);
		calculateLowestAvailabeID();
	}

	// calculate the lowestAvailableID
	public void calculateLowestAvailabeID() {
		while (ledgerIDs.contains(this.lowestAvailableID)) {
			this.lowestAvailableID += 1;
		}
	}

}
