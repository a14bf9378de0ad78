/*
 * Holds a task manager's UID and its current numeric ID, with MAX_ID set to 999999; currentID
 * stays -1 until setCurrentID is called.
 */
package com.zennoro.inform.data.task;

public class TPDTaskManagerState {
	public static final long MAX_ID = 999999;
	
	private String UID = null;
	private long currentID = -1;
	
	public TPDTaskManagerState() {}
	
	public TPDTaskManagerState(String UID) {
		this.UID = UID;
	}

	// Setters
	public void setUID(String UID) {
		this.UID = UID;
	}

	public void setCurrentID(long currentID) {
		this.currentID = currentID;
	}
	
	// Getters
	public String getUID() {
		return UID;
	}

	public long getCurrentID() {
		return currentID;
	}				
}
