package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.task.TPDInternalTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.task.op.TPDCreateInternalTask;
import com.zennoro.inform.data.task.op.TPDModifyInternalTask;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class consists of helper methods related to internal
 * tasks.
 *
 *
 */
@Deprecated
public abstract class TPDInternalTaskUtil {

    private static AtomicLong INTERNAL_ID = new AtomicLong();

    /**
     * Creates a new internal task based on the given information.
     *
     * @param arrayUID The array UID.
     * @param createTask The task creation data.
     * @return The new task.
     */
    public static TPDInternalTask create(
            String arrayUID,
            TPDCreateInternalTask createTask)
    {
        // Ids come from a process-wide counter starting at 1, so they are unique only within this
        // run and restart after a reload.
        final long id = INTERNAL_ID.incrementAndGet();
        final TPDInternalTask newTask = new TPDInternalTask();
        newTask.setID(id);
        newTask.setType(createTask.getTaskType());
        newTask.setName(createTask.getName());
        newTask.setState(TPDTaskState.NEW);
        newTask.setStartTime(Calendar.getInstance());
        // The UID must be set before the task is stored and before the notification is built,
        // since both use newTask.getUID().
        TPDUidUtil.setUID(arrayUID, newTask);

        // Storing comes before the notification so listeners that react to it can find the task.
        TPDDataStore.getInstance().put(newTask);

        final TPDUpdateNotification addNotif = TPDNotificationUtil
                .makeAddNotification(
                        arrayUID,
                        TPDNotificationSubType.TASK_INTERNAL,
                        newTask.getUID(),
                        null);

        TPDNotificationTracker.getInstance().addNotification(addNotif);

        return newTask;
    }

    /**
     * Modifies the specified internal task with the given state.
     *
     * @param taskUID The internal task's UID.
     * @param state The state.
     * @return The modified task.
     */
    public static TPDInternalTask modify(String taskUID, TPDTaskState state) {
        final TPDModifyInternalTask modify = new TPDModifyInternalTask(
                state);

        return modify(taskUID, modify);
    }

    /**
     * Modifies the specified internal task with the given state and result.
     *
     * @param taskUID The internal task's UID.
     * @param state The state.
     * @param result The result.
     * @return The modified task.
     */
    public static TPDInternalTask modify(
            String taskUID,
            TPDTaskState state,
            String result)
    {
        final TPDModifyInternalTask modify = new TPDModifyInternalTask(
                state,
                result);

        return modify(taskUID, modify);
    }

    /**
     * Modifies the specified internal task based on the given input.
     *
     * @param taskUID The internal task's UID.
     * @param updateTask The modification data.
     * @return The modified task.
     */
    public static TPDInternalTask modify(String taskUID, TPDModifyInternalTask updateTask)
    {
        final TPDInternalTask task = (TPDInternalTask) TPDDataStore
                .getInstance().get(taskUID);

        return modify(task, updateTask);
    }

    /**
     * Modifies the specified internal task based on the given input.
     *
     * @param task The original task.
     * @param updateTask The modification information.
     * @return The modified task.
     */
    public static TPDInternalTask modify(
            TPDInternalTask task,
            TPDModifyInternalTask updateTask)
    {
        // Null state or result leaves the current value as it is, so a partial update only changes
        // what it carries.
        if (updateTask.getState() != null) {
            task.setState(updateTask.getState());
        }
        if (updateTask.getResult() != null) {
            task.setResult(updateTask.getResult());
        }
        // A status code of 0 means no HTTP data; when it is non-zero, location and body are always
        // overwritten together, even with null.
        if (updateTask.getHTTPStatusCode() != 0) {
            task.setHttpStatusCode(updateTask.getHTTPStatusCode());
            task.setHttpLocation(updateTask.getHTTPLocation());
            task.setHttpBody(updateTask.getHTTPBody());
        }

        // The end time is reset on every update that leaves the task in a terminal state, not only
        // on the first change into one.
        switch (task.getState()) {
            case COMPLETED:
            case EXCEPTION:
            case KILLED:
                task.setEndTime(Calendar.getInstance());
                break;
            default:
                // This block intentionally left blank
                break;
        }

        TPDDataStore.getInstance().put(task);

        // The update notification uses the task's parent UID as the array, unlike create, which
        // uses the arrayUID it is given.
        final TPDUpdateNotification addNotif = TPDNotificationUtil
                .makeUpdateNotification(
                        task.getParentUID(),
                        TPDNotificationSubType.TASK_INTERNAL,
                        task.getUID(),
                        null);

        TPDNotificationTracker.getInstance().addNotification(addNotif);

        return task;
    }

    /**
     * Removes the specified internal task.
     *
     * @param arrayUID The array's UID.
     * @param taskUID The internal task's UID.
     */
    public static void remove(String arrayUID, String taskUID) {
        TPDDataStore.getInstance().remove(
                TPDInternalTask.class,
                taskUID);

        final TPDUpdateNotification addNotif = TPDNotificationUtil
                .makeRemoveNotification(
                        arrayUID,
                        TPDNotificationSubType.TASK_INTERNAL,
                        taskUID,
                        null);

        TPDNotificationTracker.getInstance().addNotification(addNotif);
    }

    /**
     * Removes the specified task.
     *
     * @param task The task.
     */
    public static void remove(final TPDInternalTask task) {
        // The parent UID is passed as the array UID so the remove notification matches the add.
        remove(task.getParentUID(), task.getUID());
    }
}
