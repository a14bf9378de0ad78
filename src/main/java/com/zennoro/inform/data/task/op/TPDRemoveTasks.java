/*
 * Request to remove tasks, identified by a list of task IDs.
 */
package com.zennoro.inform.data.task.op;

import java.util.List;

public class TPDRemoveTasks {
	private List<String> taskIDs = null;
	
	public TPDRemoveTasks(List<String> taskIDs) {
		this.taskIDs = taskIDs;
	}
	
	public List<String> getTaskIDs() {
		return taskIDs;
	}
	
	public boolean isAllTasks() {
		// A null or empty ID list both count as targeting all tasks.
		if ((taskIDs == null) || (taskIDs.size() == 0)) {
			return true;
		} else {
			return false;
		}
	}
}
