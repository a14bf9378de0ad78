/*
 * Creates, updates and removes application task records in the datastore, and queues an add,
 * update or remove notification for each change. create builds a NEW task from a
 * TPDCreateApplicationTask, using an id from an in-memory counter. modify copies only the fields a
 * TPDModifyApplicationTask sets onto the task. When the resulting state is terminal, modify either
 * deletes the task at once or keeps it on a bounded list of finished tasks, evicting the oldest
 * one once that list grows past its limit. hookupResourceDeleteListener registers a datastore
 * delete listener that unlinks tasks from deleted volumes, CPGs, hosts, object sets and threshold
 * alerts.
 */
package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.task.TPDApplicationTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.task.TPDTaskType;
import com.zennoro.inform.data.task.op.TPDCreateApplicationTask;
import com.zennoro.inform.data.task.op.TPDModifyApplicationTask;
import com.zennoro.inform.datastore.HasUID;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.Indexes;
import com.zennoro.inform.datastore.immutable.TransactionManager;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class TPDApplicationTaskUtil {
	/**
	 * The counter starts at zero and is read with incrementAndGet, so the first task gets id 1;
	 * ids are unique only within this process.
	 */
	private static AtomicLong INTERNAL_ID = new AtomicLong();
	private static Logger logger = Logger.getLogger(TPDApplicationTaskUtil.class);

	// list of finished tasks ordered by the time they finished
	private static LinkedList<TPDApplicationTask> deadTasks = new LinkedList<TPDApplicationTask>();

	/**
	 * Bounds the finished-task list (default 100); adding the 101st finished task evicts the one
	 * that finished earliest.
	 */
	private static final int MAX_ALLOWED_SIMUL_USER_TASKS = //
			ServerConfig.getValueAsInteger("system.maxUserTasks", 100);

	public static TPDApplicationTask create(String arrayUID, TPDCreateApplicationTask createTask) {
		// The default message "Created" becomes the task's first detail message.
		return create(arrayUID, createTask, "Created");
	}

	public static TPDApplicationTask create(String arrayUID, TPDCreateApplicationTask createTask,
			String createMessage) {
		long id = INTERNAL_ID.incrementAndGet();
		TPDApplicationTask.Builder newTask = TPDApplicationTask.newBuilder();
		newTask.setID(id);
		newTask.setParentUID(arrayUID);
		newTask.setUID();
		newTask.setType(createTask.getTaskType()).setName(createTask.getName());
		newTask.setState(TPDTaskState.NEW).setStartTime(Calendar.getInstance());
		newTask.setHidden(createTask.isHidden()).setUser(createTask.getUser()).setMaxStep(createTask.getMaxStep());
		newTask.addDetailMessage(createMessage);
		newTask.setArrayUID(arrayUID);
		newTask.setShowOnlyToSession(createTask.isShowOnlyToSession());
		newTask.setSessionToken(createTask.getSessionToken());
		newTask.setParentTaskUID(createTask.getParentTaskUID());
		newTask.setApplicationType(createTask.getApplicationType());
		newTask.setShadowResourceURIs(createTask.getShadowResourceURIs());

		newTask.setPauseSupported(createTask.isPauseSupported());
		newTask.setResumeSupported(createTask.isResumeSupported());
		newTask.setStopSupported(createTask.isStopSupported());
		newTask.setPauseCustomAuthCheck(createTask.getPauseCustomAuthCheck());
		newTask.setResumeCustomAuthCheck(createTask.getResumeCustomAuthCheck());
		newTask.setStopCustomAuthCheck(createTask.getStopCustomAuthCheck());
		newTask.setStopAction(createTask.getStopAction());
		newTask.setStopActionCustom(createTask.isStopActionCustom());
		newTask.setPauseAction(createTask.getPauseAction());
		newTask.setPauseActionCustom(createTask.isPauseActionCustom());
		newTask.setResumeAction(createTask.getResumeAction());
		newTask.setResumeActionCustom(createTask.isResumeActionCustom());
		newTask.setStickyObject(createTask.isSticky());

		newTask.setScheduledTask(createTask.isScheduledTask());

		newTask.setAssociatedResourceUID(createTask.getResourceUID());
		newTask.setAssociatedResourceClass(createTask.getResourceClass());

		// The task is stored before the add notification is queued, so the notification refers to
		// a UID that is already in the datastore.
		TPDApplicationTask builtTask = newTask.build();
		TPDDataStore.getInstance().put(builtTask);
		TPDUpdateNotification addNotif = TPDNotificationUtil.makeAddNotification(arrayUID,
				TPDNotificationSubType.TASK_INTERNAL, builtTask.getUID(), null);
		TPDNotificationTracker.getInstance().addNotification(addNotif);
		return builtTask;
	}

	public static TPDApplicationTask modify(TPDApplicationTask task, TPDTaskState state, String detailMessage) {
		TPDModifyApplicationTask modifyTask = new TPDModifyApplicationTask(state, detailMessage);
		return modify(task, modifyTask);
	}

	public static TPDApplicationTask modify(TPDApplicationTask task, int step, String detailMessage) {
		TPDModifyApplicationTask modifyTask = new TPDModifyApplicationTask(step, detailMessage);
		return modify(task, modifyTask);
	}

	public static TPDApplicationTask modify(TPDApplicationTask task, TPDTaskState state, int step,
			String detailMessage) {
		TPDModifyApplicationTask modifyTask = new TPDModifyApplicationTask(state, step, detailMessage);
		return modify(task, modifyTask);
	}

	public static TPDApplicationTask modify(TPDApplicationTask t, TPDModifyApplicationTask modifyTask) {
		if (t == null) {
			// A null task yields an empty built task that is neither stored nor announced.
			return TPDApplicationTask.newBuilder().build();
		}

		TPDApplicationTask.Builder bTask = TPDApplicationTask.newBuilder(t);
		TPDApplicationTask built = null;
		// A null state keeps the current state, and the switch below tests that resulting state.
		// So modifying a task that is already finished takes the terminal branch again: it
		// re-stamps the end time and handles the task as finished once more.
		if (modifyTask.getState() != null) {
			bTask.setState(modifyTask.getState());
		}

		// A step of -1 means the step is left unchanged.
		if (modifyTask.getStep() != -1) {
			bTask.setStep(modifyTask.getStep());
		}

		String detailMessage = modifyTask.getDetailMessage();
		if (detailMessage != null) {
			bTask.addDetailMessage(detailMessage);
		}

		String shortMessage = modifyTask.getShortMessage();
		if (shortMessage != null) {
			bTask.addShortMessage(shortMessage);
		}

		if (modifyTask.getRefUID() != null) {
			bTask.setRefUID(modifyTask.getRefUID());
		}

		if (modifyTask.getCustomActions() != null) {
			bTask.setCustomActions(modifyTask.getCustomActions());
		}

		if (modifyTask.isSticky() != null) {
			bTask.setStickyObject(modifyTask.isSticky());
		}

		// Resource UID and class are replaced together, but only when a UID is given; a null UID
		// never clears an existing link here.
		if (modifyTask.getResourceUID() != null) {
			bTask.setAssociatedResourceUID(modifyTask.getResourceUID());
			bTask.setAssociatedResourceClass(modifyTask.getResourceClass());
		}

		// The four terminal states end the task; any other state only rebuilds it and then stores
		// it and sends an update.
		switch (bTask.getState()) {
		case COMPLETED:
		case EXCEPTION:
		case KILLED:
		case TERMINATED:
			bTask.setEndTime(Calendar.getInstance());
			// Forces the progress to full, e.g. a task at step 3 of maxStep 5 ends at step 5.
			bTask.setStep(bTask.getMaxStep());
			// Hidden tasks other than USER_OPERATION are deleted right away. Returning here skips
			// the put and the update notification below, so only a remove notification is sent.
			if (bTask.isHidden() && !bTask.getType().equals(TPDTaskType.USER_OPERATION)) { // hidden tasks can be
																							// removed
																							// immediately

				built = bTask.build();
				remove(built);
				return built;
			} else { // other tasks are kept until space is needed in deadTasks
				built = bTask.build();
				// The task stays in the datastore, and the finished-task list decides when it is
				// finally deleted.
				addToDeadList(built);
			}
			break;
		default:
			built = bTask.build();
			break;
		}
		// Non-terminal tasks and kept finished tasks are both stored again, then announced to
		// listeners as updated.
		TPDDataStore.getInstance().put(built);
		TPDUpdateNotification addNotif = TPDNotificationUtil.makeUpdateNotification(built.getParentUID(),
				TPDNotificationSubType.TASK_INTERNAL, built.getUID(), null);
		TPDNotificationTracker.getInstance().addNotification(addNotif);
		return built;
	}

	public static void remove(String arrayUID, String taskUID) {
		TPDDataStore.getInstance().remove(TPDApplicationTask.class, taskUID);
		// The remove notification carries the array UID as the parent, the same value that create
		// uses for the add notification.
		TPDUpdateNotification addNotif = TPDNotificationUtil.makeRemoveNotification(arrayUID,
				TPDNotificationSubType.TASK_INTERNAL, taskUID, null);
		TPDNotificationTracker.getInstance().addNotification(addNotif);
	}

	public static void remove(TPDApplicationTask task) {
		// remove one
		remove(task.getParentUID(), task.getUID());
	}

	public static String makePollTaskName(String taskName, TPDCommInfo commInfo) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(taskName).append(" - ").append(commInfo.getConnectionIP());
		return buffer.toString();
	}

	// purge the oldest task that is on deadTasks
	private static void cleanOldestTask() {
		TPDApplicationTask removedTask = null;
		// Only the list change is guarded here. The datastore removal runs after the block,
		// although it still runs under the lock when addToDeadList is the caller.
		synchronized (deadTasks) {
			if (deadTasks == null || deadTasks.isEmpty()) {
				logger.warn("Attempted to clean the oldest task from an invalid or empty list.");
				return;
			}
			// The list is in finish order, so the first entry is the task that finished earliest.
			removedTask = deadTasks.removeFirst();
		}
		remove(removedTask);
	}

	private static void addToDeadList(TPDApplicationTask task) {
		// The lock is reentrant, so cleanOldestTask can take it again while this block holds it.
		synchronized (deadTasks) {
			deadTasks.addLast(task);
			// Each call adds one task, so the size goes over the limit by at most one, and a
			// single eviction brings it back within bounds.
			if (deadTasks.size() > MAX_ALLOWED_SIMUL_USER_TASKS) {
				cleanOldestTask();
			}
		}
	}

	// Clears the associated resource of tasks when a volume, cpg, host, object set,
	// or threshold alert is deleted
	public static void hookupResourceDeleteListener() {
		TransactionManager.addDeleteListener(new Consumer<HasUID>() {

			@Override
			public void accept(HasUID hasUID) {
				// Finds the tasks indexed under the deleted object's UID; the listener is
				// registered only for the five resource classes passed below.
				List<TPDApplicationTask> tasks = Indexes.APPTASKS_BY_RESOURCE_UID.get(hasUID.getUID());
				tasks.forEach(task -> {
					TPDApplicationTask.Builder updatedTask = TPDApplicationTask.newBuilder(task);
					updatedTask.setAssociatedResourceUID(null).setAssociatedResourceClass(null);
					// Replaces the stored task with a copy whose resource UID and class are both
					// null, so it no longer points at the deleted object.
					TPDDataStore.getInstance().put(updatedTask.build());
					// An update notification is sent because the task remains stored with its
					// resource link cleared.
					TPDUpdateNotification addNotif = TPDNotificationUtil.makeUpdateNotification(
							updatedTask.getArrayUID(), TPDNotificationSubType.TASK_INTERNAL, updatedTask.getUID(),
							null);
					TPDNotificationTracker.getInstance().addNotification(addNotif);
				});
			}

		}, TPDVolume.class, TPDCpg.class, TPDHost.class, TPDObjectSet.class, TPDThresholdAlert.class);

	}
}
