/*
 * Renumbers incoming LUN IDs so that none repeats an existing ID or an earlier incoming one.
 * fixList first records both lists in one shared Ledger. removeCollisions then swaps each clash
 * for the ledger's lowest free ID and records that ID.
 */
package com.zennoro.inform.oiu.oiusrcxiv.managers;

import java.util.ArrayList;
import java.util.HashSet;

public class LunIdFixer {

	private Ledger ledger = new Ledger();

	public LunIdFixer()
	{

	}

	public ArrayList<Long> fixList(ArrayList<Long> existingIDs, ArrayList<Long> newIDs)
	{
		addArrayToLedger(existingIDs);
		addArrayToLedger(newIDs);
		return removeCollisions(existingIDs, newIDs);
	}

	private void addArrayToLedger(ArrayList<Long> iDs)
	{
		HashSet<Long> cpyIdList = new HashSet<Long>(iDs);
		for(long item : cpyIdList)
		{
			ledger.add(item);
		}
	}

	public ArrayList<Long> removeCollisions(ArrayList<Long> existingIDs, ArrayList<Long> newIDs)
	{
		HashSet<Long> eIDs = new HashSet<Long>(existingIDs);
		ArrayList<Long> returnNewID = new ArrayList<Long>();
		for(int index=0; index < newIDs.size(); index++)
		{
			long ids = newIDs.get(index);
			// Example: with existing [0,1] and new [1,1,5], the ledger is free from 2 at this
			// point, so the result is [2,3,5].
			if(eIDs.contains(ids))
			{
				ids = ledger.getLowestAvailableID();
			}
			else if(returnNewID.contains(ids))
			{
				ids = ledger.getLowestAvailableID();
			}
			returnNewID.add(ids);
			ledger.add(ids);
		}
		return returnNewID;
	}
}
