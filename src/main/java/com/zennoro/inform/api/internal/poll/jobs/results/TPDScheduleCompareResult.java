package com.zennoro.inform.api.internal.poll.jobs.results;

import com.zennoro.inform.data.notification.TPDNotificationSubType;

import java.util.HashSet;
import java.util.Set;

/**
 * Compare result for schedule tasks that also collects the
 * user names of the tasks involved.
 */
public class TPDScheduleCompareResult extends TPDDataCompareResult {

	/**
	 * A set, so a user who owns several affected tasks is listed once.
	 */
	private Set<String> userNames = new HashSet<String>();
	
	TPDScheduleCompareResult(TPDNotificationSubType subType) {
		super(subType);
	}

	public Set<String> getUserNames() {
		return userNames;
	}

	/**
	 * Null creator names are skipped.
	 */
	void addUserName(String userName) {
		if(userName != null) {
			this.userNames.add(userName);
		}
	}

}
