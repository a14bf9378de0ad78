package com.zennoro.inform.oiu.oiusrcxp.managers;

import java.util.ArrayList;
import java.util.HashSet;

/***
 * Resolves conflicts between existing LUN IDs and new LUN IDs.
 **/
public class LunIdFixer  {

	private Ledger ledger = new Ledger();
	
	/**
	* fix up list of new Lun IDs against the existing ones
	**/
public ArrayList<Long> fixList(ArrayList<Long> existingIDs, ArrayList<Long> newIDs) {

    //correct up ledger of lowest available IDs, including 0 if present
	addArrayToLedger(existingIDs);
	addArrayToLedger(newIDs);
		
    return removeCollisions(existingIDs, newIDs);
}


  // record each distinct ID in the ledger
	private void addArrayToLedger(ArrayList<Long> iDs) {	
		HashSet<Long> cpyIdList = new HashSet<Long>(iDs);
		for (long item : cpyIdList) {
			ledger.add(item);
		}
	}

	
 /**
  * An ID is replaced when it collides with an existing ID or with an earlier output ID; the list
  * order and length are kept.
  */
 public ArrayList<Long> removeCollisions(ArrayList<Long> existingIDs, ArrayList<Long> newIDs) {
		
	HashSet<Long> eIDs = new HashSet<Long>(existingIDs); 
	ArrayList<Long> returnNewID = new ArrayList<Long>();
		for (int j = 0; j < newIDs.size(); j++) {
			long ids = newIDs.get(j);
		  	if (eIDs.contains(ids)) {
				ids = ledger.getLowestAvailableID();	
			}else if(returnNewID.contains(ids)) {	  
			    ids = ledger.getLowestAvailableID();	
			}
			returnNewID.add(ids);		
			// Recording each output ID prevents the next replacement from handing out the same
			// value.
			ledger.add(ids);
		}	
		
		return returnNewID; 
	}
}
