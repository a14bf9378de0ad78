/*
 * Keeps the state shared by the check trackers: the ordered list of check names, an iteration
 * counter, display and finish flags, and, for each check name, the distinct outcomes seen so far.
 * add records an outcome only when it differs from those already stored for that name, and stamps
 * it with the current iteration. dump logs the stored outcomes in checkList order.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TPDArrayUpgradeCheckStateHdr {
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeCheckStateHdr.class);
	
	private int iteration = 0;
	
	public int getIteration() {
		return iteration;
	}

	/**
	 * Only outcomes added after this call get the new iteration; states already stored keep
	 * theirs.
	 */
	public void incrIteration() {
		this.iteration++;
	}

	private boolean finishFlag = false;
	
	private boolean displayChecksTotalFlag = true;
	private boolean displayResultsFlag = true;
	
	public boolean isDisplayChecksTotalFlag() {
		return displayChecksTotalFlag;
	}

	public void setDisplayChecksTotalFlag(boolean displayChecksTotalFlag) {
		this.displayChecksTotalFlag = displayChecksTotalFlag;
	}

	public boolean isDisplayResultsFlag() {
		return displayResultsFlag;
	}

	public void setDisplayResultsFlag(boolean displayResultsFlag) {
		this.displayResultsFlag = displayResultsFlag;
	}

	private List<String> checkList = null;
	
	private Map<String, Integer> checkListMap = null;
	
	
	public Map<String, Integer> getCheckListMap() {
		return checkListMap;
	}

	public void setCheckListMap(Map<String, Integer> checkListMap) {
		this.checkListMap = checkListMap;
	}

	public List<String> getCheckList() {
		return checkList;
	}
	public void setCheckList(List<String> checkList) {
		this.checkList = checkList;
	}
	public boolean isFinishFlag() {
		return finishFlag;
	}
	public void setFinishFlag(boolean finishFlag) {
		this.finishFlag = finishFlag;
	}

	
	
	/**
	 * add and dump read this map directly, so a map passed to setCheckStatusMap must be non-null
	 * and mutable.
	 */
	private Map<String, List<TPDArrayUpgradeCheckState>> checkStatusMap = new HashMap<String, List<TPDArrayUpgradeCheckState>>();
	
	public void setCheckStatusMap(Map<String, List<TPDArrayUpgradeCheckState>> checkStatusMap) {
		this.checkStatusMap = checkStatusMap;
	}
	
	private TPDArrayUpgradeCheckState addElement(List<TPDArrayUpgradeCheckState> list, String checkName, Integer rc, TPDArrayUpgradeMessage msg, int iteration) {
		
		TPDArrayUpgradeCheckState element = null;
		
		element = new TPDArrayUpgradeCheckState(checkName, rc, iteration);
		element.setMessage(msg);
		list.add(element);
		
		return element;
	}
	
	/**
	 * Returns the new state, or null when it counts as a duplicate. A duplicate has the same RC as
	 * a stored state where the new message is null, the stored message is null, or the two are
	 * equal. With [rc 0, msg A] stored, add(0, B) appends, add(0, null) returns null, and add(1,
	 * null) appends.
	 */
	public TPDArrayUpgradeCheckState add(String checkName, Integer rc, TPDArrayUpgradeMessage msg) {
		
		List<TPDArrayUpgradeCheckState> list = checkStatusMap.get(checkName);
		
		TPDArrayUpgradeCheckState element = null;
		
		// The first outcome for a name is always stored, even with a null RC or message.
		if (list == null) {
			list = new ArrayList<TPDArrayUpgradeCheckState>();
			checkStatusMap.put(checkName, list);
			
			// This is the first entry for this checkName
			return addElement(list, checkName, rc, msg, this.iteration);
		}
		
		// list had been created
		// is the RC in the list
		for (int i = 0; i < list.size(); i++) {
			element = list.get(i);
			// Objects.equals lets a null RC match a stored null RC. A match whose messages differ
			// does not stop the loop, since a later entry may still match.
			if (Objects.equals(element.getRc(), rc)) {
				// RC already in List - do not add to list (order of RCs do not matter)
				
				// found RC in list
				
				if (msg == null)
					// current msg == null
					return null;
				
				if (element.getMessage() == null)
					// current msg != null and current Element msg == null
					return null;
				
				// Entry in list has a msg
				if (msg.equals(element.getMessage()))
					// message is similar to current - no need to add
					return null;
			}
		}
		
		// add an element to list
		return addElement(list, checkName, rc, msg, this.iteration);
		
	}
	
	/**
	 * Walks checkList rather than the map, so states stored under names missing from checkList are
	 * never logged. A name with no states logs only its name.
	 */
	public void dump(String tag) {
		logger.info("TAG_CHK_HDR: " + tag);
		
		if (checkList == null) {
			logger.error("checkList null");
			return;
		}
		
		logger.info("Total Number of Checks: " + checkList.size());
		
		for (int i = 0; i < checkList.size(); i++) {
			logger.info("Processing Check: " + checkList.get(i));
			List<TPDArrayUpgradeCheckState> checkStateList = checkStatusMap.get(checkList.get(i));
			if (checkStateList != null) {
				logger.info("Total Number of States for Check: " + checkStateList.size());
				for (int j = 0; j < checkStateList.size(); j++) {
					TPDArrayUpgradeCheckState chkState = checkStateList.get(j);
					chkState.dump();
				}
			}
			
		}
		
	}

}
