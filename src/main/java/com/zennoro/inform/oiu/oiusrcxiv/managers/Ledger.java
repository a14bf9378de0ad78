/*
 * Records used numeric IDs and keeps lowestAvailableID at the smallest free value at or above its
 * current one; with 1, 2 and 4 recorded, it reads 3.
 */
package com.zennoro.inform.oiu.oiusrcxiv.managers;

import java.util.HashSet;

public class Ledger 
{
	private long lowestAvailableID = 1;

	private HashSet<Long> ledgerIDs = new HashSet<Long>();

	public long getLowestAvailableID() {
		return lowestAvailableID;
	}

	public long setLowestAvailableID(long ID) {
		lowestAvailableID  = ID;
		return lowestAvailableID;
	}

	public void add(long ID)
	{
		ledgerIDs.add(ID);
		calculateLowestAvailabeID();
	}

	public void calculateLowestAvailabeID()
	{
		while(ledgerIDs.contains(lowestAvailableID))
		{
			lowestAvailableID++;
		}
	}
}
