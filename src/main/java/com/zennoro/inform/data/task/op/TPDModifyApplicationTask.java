/*
 * Carries an update for an existing application task: a new state, a progress step, detail and
 * short messages, a reference UID, custom actions, a sticky flag, and a resource UID and class.
 * The state-only, state-with-message and step-with-message constructors all delegate to the
 * three-argument one. Only the state, step and detail message setters return this for chaining,
 * and the rest return void.
 */
package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.task.TPDApplicationTaskAction;
import com.zennoro.inform.data.task.TPDTaskState;

import java.util.List;

public class TPDModifyApplicationTask {
	private TPDTaskState state = null;
	/**
	 * The no-argument constructor leaves this at 0. The state-only and state-with-message
	 * constructors set it to -1, and the others use the caller's value.
	 */
	private int step = 0;
	private String detailMessage = null;
	private String shortMessage = null;
	private String refUID = null;
	private List<TPDApplicationTaskAction> customActions = null;
	/**
	 * A Boolean rather than a boolean, so its default of null is a third value distinct from true
	 * and false.
	 */
	private Boolean sticky = null;
	
	private String resourceUID = null;
	private Class resourceClass = null;

	public TPDModifyApplicationTask() {}
	
	public TPDModifyApplicationTask(TPDTaskState state) {
		this(state, -1, null);
	}
	
	public TPDModifyApplicationTask(TPDTaskState state, String detailMessage) {
		this(state, -1, detailMessage);
	}
	
	public TPDModifyApplicationTask(int step, String detailMessage) {
		// Passes a null state, so (5, "copying") gives state null, step 5 and detail message
		// "copying".
		this(null, step, detailMessage);
	}
	
	public TPDModifyApplicationTask(TPDTaskState state, int step, String detailMessage) {
		this.state = state;
		this.step = step;
		this.detailMessage = detailMessage;
	}
	
	public TPDTaskState getState() {
		return state;
	}
	public TPDModifyApplicationTask setState(TPDTaskState state) {
		this.state = state;
		return this;
	}
	public int getStep() {
		return step;
	}
	public TPDModifyApplicationTask setStep(int step) {
		this.step = step;
		return this;
	}
	public String getDetailMessage() {
		return detailMessage;
	}
	public TPDModifyApplicationTask setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
		return this;
	}
	
	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
	
	public String getRefUID() {
		return refUID;
	}

	public void setRefUID(String refUID) {
		this.refUID = refUID;
	}

	public List<TPDApplicationTaskAction> getCustomActions() {
		return customActions;
	}

	/**
	 * Stores the list reference as given, without copying it.
	 */
	public void setCustomActions(List<TPDApplicationTaskAction> customActions) {
		this.customActions = customActions;
	}
	
	public void setSticky(Boolean sticky) {
		this.sticky = sticky;
	}
	
	public Boolean isSticky() {
		return sticky;
	}
	
	public void setResourceUID(String resourceUID) {
		this.resourceUID = resourceUID;
	}
	
	public String getResourceUID() {
		return resourceUID;
	}
	
	public void setResourceClass(Class resourceClass) {
		this.resourceClass = resourceClass;
	}
	
	public Class getResourceClass() {
		return resourceClass;
	}
}
