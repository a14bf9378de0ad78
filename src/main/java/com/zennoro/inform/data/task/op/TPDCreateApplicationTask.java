/*
 * Collects the parameters for creating an application task: its type, owner, step count,
 * visibility, parent task and application type. For each of stop, pause and resume it also holds a
 * supported flag, a custom authorization check, an action and a custom-action flag. The shorter
 * constructors chain down to the six-argument one, which passes the name to the base operation,
 * and further settings are added afterwards through setters. Most setters return the object for
 * chaining, but the custom-action, sticky, scheduled-task and resource setters return void, so
 * such a chain must end before them. Nothing here checks that the related flags, checks and
 * actions agree with each other.
 */
package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.task.TPDApplicationTaskAction;
import com.zennoro.inform.data.task.TPDApplicationType;
import com.zennoro.inform.data.task.TPDTaskType;

import java.util.List;

public class TPDCreateApplicationTask extends TPDBaseOp {
	private static final long serialVersionUID = 9188334728602534666L;
	private TPDTaskType taskType = null;
	private boolean hidden = false;
	private String user = null;
	/**
	 * Stays -1 when the no-argument constructor is used; every other constructor overwrites it
	 * with the caller's maxStep.
	 */
	private int maxStep = -1;
	private boolean showOnlyToSession = false;
	private String sessionToken = null;
	private String parentTaskUID = null;
	/**
	 * Defaults to GENERAL, and because setApplicationType skips null, the setter never makes this
	 * field null.
	 */
	private TPDApplicationType applicationType = TPDApplicationType.GENERAL;
	private List<String> shadowResourceURIs = null;
	
	private boolean pauseSupported = false;
	private boolean resumeSupported = false;
	private boolean stopSupported = false;
	
	/**
	 * Each custom auth check is a free-form string stored as given, independent of the matching
	 * supported flag, and stays null until set.
	 */
	private String pauseCustomAuthCheck = null;
	private String resumeCustomAuthCheck = null;
	private String stopCustomAuthCheck = null;
	
	private TPDApplicationTaskAction stopAction = null;
	private boolean stopActionCustom = false;
	
	private TPDApplicationTaskAction pauseAction = null;
	private boolean pauseActionCustom = false;
	
	private TPDApplicationTaskAction resumeAction = null;
	private boolean resumeActionCustom = false;
	
	private boolean sticky = false;
	
	private boolean scheduledTask = false;
	private String resourceUID = null;
	
	private Class resourceClass = null;
	
	public TPDCreateApplicationTask() {}
	
	/**
	 * Delegates with hidden false; the five-argument form then adds a null parent UID, so ("x",
	 * type, "u", 3) ends with hidden false, parentTaskUID null and maxStep 3.
	 */
	public TPDCreateApplicationTask(String name, TPDTaskType taskType, String user, int maxStep) {
		this(name, taskType, false, user, maxStep);
	}
	
	public TPDCreateApplicationTask(String name, TPDTaskType taskType, boolean hidden, String user, int maxStep) {
		this(name, taskType, hidden, user, maxStep, null);
	}
	
	public TPDCreateApplicationTask(String name, TPDTaskType taskType, boolean hidden, String user, int maxStep, String parentTaskUID) {
		super(name);
		this.taskType = taskType;
		this.hidden = hidden;
		this.user = user;
		this.maxStep = maxStep;
		this.parentTaskUID = parentTaskUID;
	}
	
	public TPDTaskType getTaskType() {
		return taskType;
	}
	public TPDCreateApplicationTask setTaskType(TPDTaskType taskType) {
		this.taskType = taskType;
		return this;
	}
	public boolean isHidden() {
		return hidden;
	}
	public TPDCreateApplicationTask setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}
	public String getUser() {
		return user;
	}
	public TPDCreateApplicationTask setUser(String user) {
		this.user = user;
		return this;
	}
	public int getMaxStep() {
		return maxStep;
	}
	public TPDCreateApplicationTask setMaxStep(int maxStep) {
		this.maxStep = maxStep;
		return this;
	}
	public boolean isShowOnlyToSession() {
		return showOnlyToSession;
	}
	public TPDCreateApplicationTask setShowOnlyToSession(boolean showOnlyToSession) {
		this.showOnlyToSession = showOnlyToSession;
		return this;
	}
	public String getSessionToken() {
		return sessionToken;
	}
	public TPDCreateApplicationTask setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
		return this;
	}

	public String getParentTaskUID() {
		return parentTaskUID;
	}

	public TPDCreateApplicationTask setParentTaskUID(String parentTaskUID) {
		this.parentTaskUID = parentTaskUID;
		return this;
	}

	public List<String> getShadowResourceURIs() {
		return shadowResourceURIs;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through
	 * getShadowResourceURIs.
	 */
	public TPDCreateApplicationTask setShadowResourceURIs(List<String> shadowResourceURIs) {
		this.shadowResourceURIs = shadowResourceURIs;
		return this;
	}

	public TPDApplicationType getApplicationType() {
		return applicationType;
	}
	
	public TPDCreateApplicationTask setApplicationType(TPDApplicationType applicationType) {
		// A null argument is ignored and the previous type is kept, while the call still returns
		// this for chaining.
		if (applicationType != null) {
			this.applicationType = applicationType;
		}
		return this;
	}
	
	public boolean isPauseSupported() {
		return pauseSupported;
	}
	
	public TPDCreateApplicationTask setPauseSupported(boolean pauseSupported) {
		this.pauseSupported = pauseSupported;
		return this;
	}
	
	public boolean isResumeSupported() {
		return resumeSupported;
	}
	
	public TPDCreateApplicationTask setResumeSupported(boolean resumeSupported) {
		this.resumeSupported = resumeSupported;
		return this;
	}
	
	public boolean isStopSupported() {
		return stopSupported;
	}
	
	public TPDCreateApplicationTask setStopSupported(boolean stopSupported) {
		this.stopSupported = stopSupported;
		return this;
	}
	
	public String getPauseCustomAuthCheck() {
		return pauseCustomAuthCheck;
	}
	
	public TPDCreateApplicationTask setPauseCustomAuthCheck(String pauseCustomAuthCheck) {
		this.pauseCustomAuthCheck = pauseCustomAuthCheck;
		return this;
	}
	
	public String getResumeCustomAuthCheck() {
		return resumeCustomAuthCheck;
	}
	
	public TPDCreateApplicationTask setResumeCustomAuthCheck(String resumeCustomAuthCheck) {
		this.resumeCustomAuthCheck = resumeCustomAuthCheck;
		return this;
	}
	
	public String getStopCustomAuthCheck() {
		return stopCustomAuthCheck;
	}
	
	public TPDCreateApplicationTask setStopCustomAuthCheck(String stopCustomAuthCheck) {
		this.stopCustomAuthCheck = stopCustomAuthCheck;
		return this;
	}
	
	public TPDApplicationTaskAction getStopAction() {
		return stopAction;
	}
	
	/**
	 * Setting an action turns on neither stopSupported nor stopActionCustom; each of those has its
	 * own setter. The pause and resume actions behave the same way.
	 */
	public TPDCreateApplicationTask setStopAction(TPDApplicationTaskAction stopAction) {
		this.stopAction = stopAction;
		return this;
	}
	
	public TPDApplicationTaskAction getPauseAction() {
		return pauseAction;
	}
	
	public TPDCreateApplicationTask setPauseAction(TPDApplicationTaskAction pauseAction) {
		this.pauseAction = pauseAction;
		return this;
	}
	
	public TPDApplicationTaskAction getResumeAction() {
		return resumeAction;
	}
	
	public TPDCreateApplicationTask setResumeAction(TPDApplicationTaskAction resumeAction) {
		this.resumeAction = resumeAction;
		return this;
	}
	
	public boolean isStopActionCustom() {
		return stopActionCustom;
	}

	public boolean isPauseActionCustom() {
		return pauseActionCustom;
	}
	
	public boolean isResumeActionCustom() {
		return resumeActionCustom;
	}
	
	/**
	 * Returns void unlike the fluent setters above, so it cannot sit in the middle of a chain.
	 */
	public void setStopActionCustom(boolean stopActionCustom) {
		this.stopActionCustom = stopActionCustom;
	}

	public void setPauseActionCustom(boolean pauseActionCustom) {
		this.pauseActionCustom = pauseActionCustom;
	}
	
	public void setResumeActionCustom(boolean resumeActionCustom) {
		this.resumeActionCustom = resumeActionCustom;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
	
	public boolean isSticky() {
		return sticky;
	}
	
	public void setScheduledTask(boolean scheduledTask) {
		this.scheduledTask = scheduledTask;
	}
	
	public boolean isScheduledTask() {
		return scheduledTask;
	}
	
	public void setResourceUID(String resourceUID) {
		this.resourceUID = resourceUID;
	}
	
	public String getResourceUID() {
		return resourceUID;
	}
	
	/**
	 * Takes a raw Class and stores any class without checks.
	 */
	public void setResourceClass(Class resourceClass) {
		this.resourceClass = resourceClass;
	}
	
	public Class getResourceClass() {
		return resourceClass;
	}
}
