package com.zennoro.inform.api;

import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.aggregate.TPDAOSummaryTaskInfo;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.task.TPDAllTaskDetails;
import com.zennoro.inform.data.task.TPDApplicationTask;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDInternalTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.TPDTask;
import com.zennoro.inform.data.task.TPDTaskType;
import com.zennoro.inform.data.task.op.TPDModifySchedule;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;

/**
 * Task queries and operations for managed arrays; results come back as immutable lists, and most
 * methods that talk to an array declare TPDException for connection or command failures.
 */
public interface TPDTaskManagerIfc extends TPDNotificationManagerIfc {

    /**
     * Collects all tasks available on Array instance (for each array separately and each domain).<br>
     * These are set internal and these are present, when some operation is not possible due internally running some task (that task can be a
     * scheduled one or a not-tracked background cleanup process).<br>
     * Here comes the question, how many operations a scheduled tasks prohibits. In this particular case the table is contain information about those
     * situations.
     * 
     */
    @Deprecated
    IList<TPDInternalTask> getAllInternalTasks();

    /**
     * Returns all internal tasks for particular array.
     * 
     * @param array
     * @return
     * @see #getAllInternalTasks()
     */
    @Deprecated
    IList<TPDInternalTask> getInternalTasks(TPDStorageArray array);

    /**
     * Returns all internal tasks for array with given UID.
     * 
     * @param arrayUID
     * @return
     * @see #getAllInternalTasks()
     */
    @Deprecated
    IList<TPDInternalTask> getInternalTasks(String arrayUID);

    /**
     * This method is searching for internal tasks with no binding to a real object.<br>
     * 
     * @param lookFor
     *            see {@link TPDTaskType} fields for proper values or fields of the particular subclasses.
     * @return <code>TRUE</code> in case that task was not found
     */
    @Deprecated
    boolean isInternalTasksDone(TPDTaskType lookFor);

    /**
     * Each server side task may have subtasks assigned.<br>
     * For example compactCPG can differ in tasks for each node in an array.<br>
     * Here we collect all tasks executed in an array combined for each domain (with exception for domains with no access).
     * 
     * @return
     */
    IList<TPDApplicationTask> getApplicationTasks();

    /**
     * Returns all recent tasks for single array only.
     * 
     * @param array
     * @return
     * @see #getApplicationTasks()
     */
    IList<TPDApplicationTask> getApplicationTasks(TPDStorageArray array);

    /**
     * This method allows users to include hidden tasks.
     * 
     * @param array
     * @param includeHidden
     * @return
     * @see #getApplicationTasks(TPDStorageArray)
     */
    IList<TPDApplicationTask> getApplicationTasks(TPDStorageArray array, boolean includeHidden);

    /**
     * @see #getApplicationTasks(TPDStorageArray, boolean)
     * @param arrayUID
     * @param includeHidden
     * @return
     */
    IList<TPDApplicationTask> getApplicationTasks(String arrayUID, boolean includeHidden);

    /**
     * @see #getApplicationTasks(TPDStorageArray)
     * @param arrayUID
     * @return
     */
    IList<TPDApplicationTask> getApplicationTasks(String arrayUID);

    /**
     * Returns a list of subtasks, for tasks for which upper layers are generating tasks too (e.g.: Compact or scheduler).
     * 
     * @param task
     * @return
     */
    IList<TPDApplicationTask> getSubTasks(TPDTask task);

    /**
     * Returns tasks from each managed array.
     * 
     * @return
     * @throws TPDException
     */
    IList<TPDArrayTask> getAllArrayTasks() throws TPDException;

    /**
     * Asks for a task details in a single array.
     * 
     * @param array
     * @return
     */
    IList<TPDArrayTask> getArrayTasks(TPDStorageArray array) throws TPDException;

    /**
     * Asks for one of provisioning tasks (tune volume, compact CPG and so on).
     * 
     * @see #getArrayTasks(TPDStorageArray)
     * @param array
     * @param taskId
     * @return <code>NULL</code>, when given id has not been found
     * @throws TPDException
     */
    TPDArrayTask getArrayTaskById(TPDStorageArray array, long taskId) throws TPDException;

    /**
     * Returns only tasks started within the given number of hours in each array.
     * 
     * @param array
     * @param hours
     * @return
     */
    IList<TPDArrayTask> getArrayTasks(TPDStorageArray array, long hours) throws TPDException;

    /**
     * Returns tasks from each managed array.
     * 
     * @param includeSystem
     *            <code>TRUE</code> to include system tasks
     * @return
     * @throws TPDException
     */
    IList<TPDArrayTask> getArrayTasks(boolean includeSystem) throws TPDException;

    /**
     * @see #getArrayTasks(boolean)
     * @param array
     * @param includeSystem
     * @return
     * @throws TPDException
     */
    IList<TPDArrayTask> getArrayTasks(TPDStorageArray array, boolean includeSystem) throws TPDException;

    /**
     * @see #getArrayTasks(TPDStorageArray, long)
     * @param array
     * @param hours
     * @param includeSystem
     * @return
     * @throws TPDException
     */
    IList<TPDArrayTask> getArrayTasks(TPDStorageArray array, long hours, boolean includeSystem) throws TPDException;

    /**
     * Returns a task detail for selected task; note that this method shows only task details, each subtask have to get the details separately as they
     * could have different task orders.<br>
     * For a single array only.
     * 
     * @param task
     * @return
     * @throws TPDException
     */
    String getArrayTaskDetails(TPDArrayTask task) throws TPDException;

    /**
     * Special method, to be used solely for dedup arrays, which is collecting task details for all nodes from a single dedup node.<br>
     * The details collected from each node consists of number of ASGs (allocation groups) and their processing step.
     * 
     * @param task
     * @return
     * @throws TPDException
     */
    TPDAllTaskDetails getTaskDetailsWithDedup(TPDArrayTask task) throws TPDException;

    /**
     * Removes simple task (e.g.: scheduler task or other normally completed task).<br>
     * For these tasks the cancel option won't be possible.
     * 
     * @param task
     */
    void removeTask(TPDTask task) throws TPDException;

    /**
     * see {@link #removeTask(TPDTask)}
     * 
     * @param tasks
     */
    void removeTasks(List<TPDTask> tasks) throws TPDException;

    /**
     * Kills task if running, removes waiting tasks from a queue to not-started(n).<br>
     * For Cleanup role is fine, for Edit role you have to mind the consequences (e.g.: deleted VV_set means tune VV contain not all VVs in set).
     * 
     * @param task
     */
    void cancelTask(TPDArrayTask task) throws TPDException;

    /**
     * Like task type, and if it is scheduled or not, this method controls some attributes of given task.<br>
     * Allowed operations are:
     * <ul>
     * <li>{@link TPDOpXlatType#RESUME_TASK}</li>
     * <li>{@link TPDOpXlatType#PAUSE_TASK}</li>
     * <li>{@link TPDOpXlatType#UPDATE_TASK} if the task is without VVsets</li>
     * <li>{@link TPDOpXlatType#CANCEL_TASK}</li>
     * </ul>
     * Pause and Resume are applicable only to a scheduled task (running task cannot be paused !). Update can be applied only to a tune volume task
     * without VVsets (VVsets and default volumes aren't assigned)
     * 
     * @param task
     * @param operation
     */
    void setTask(TPDArrayTask task, TPDOpXlatType operation) throws TPDException;

    /**
     * Testing if given volume has attached tune task.<br>
     * The detail search on a volume tags further determine the relation between this attributes and tune task objects.
     * 
     * @param volume
     * @param copySpace
     * @return
     */
    TPDArrayTask findTuneTask(TPDVolume volume, boolean copySpace);

    /**
     * Helper searching only recent tasks
     * 
     * @param volume
     * @param copySpace
     * @return
     * @see #findTuneTask(TPDVolume, boolean)
     */
    TPDArrayTask findRecentTuneTask(TPDVolume volume, boolean copySpace);

    /**
     * Compact task is searching for the last compact task executed on CPG and its progress in case that is in progress.
     * 
     * @param cpg
     * @return
     */
    TPDArrayTask findCompactTask(TPDCpg cpg);

    /**
     * Finds a specific task, which is attached to a scheduler for an array.<br>
     * In general there is complicated query needed after we query for the all tasks on an array. First we should examine if there is a relation
     * between particular scheduler and task name, otherwise should non-running task considered as if it were not running; Also there is one more
     * condition, that the tuneTask should happen after the completed date of last successful scheduled task.
     * 
     * @param array
     * @param name
     *            May be <code>NULL</code>, it is searching for a single scheduler task
     * @param system
     *            Defines if we are searching for a system schedule task rather than a user one.
     * @return
     */
    TPDArrayTask findSchedulerTask(TPDStorageArray array, String name, boolean system);

    /**
     * Gathers all schedule tasks.
     * 
     * @return
     * @throws TPDException
     */
    IList<TPDScheduleTask> getAllScheduleTasks() throws TPDException;

    /**
     * @see #getAllScheduleTasks()
     * @param array
     * @return
     */
    IList<TPDScheduleTask> getScheduleTasks(TPDStorageArray array);

    /**
     * Gets a schedule tasks by name
     * 
     * @param name
     * @return
     */
    TPDBaseObject getScheduleByName(TPDStorageArray array, String name);

    /**
     * Collects all operations for scheduled tasks for given storage array.
     * 
     * @param array
     * @return
     * @throws TPDException
     */
    List<TPDOperation> getAllowedScheduleOperations(TPDStorageArray array) throws TPDException;

    /**
     * Generic operation for schedule editing or creating (empty object).<br>
     * <br>
     * Precondition: (opType == {@link TPDOpXlatType#EDIT_SCHEDULE}), such edit task cannot contain any parent tasks.<br>
     * 
     * @param schedule
     * @param modifySchedule
     * @throws TPDException
     */
    void modifySchedule(TPDScheduleTask schedule, TPDModifySchedule modifySchedule) throws TPDException;

    /**
     * Pauses all active schedules on given array
     * 
     * @param array
     * @throws TPDException
     */
    void pauseSchedules(TPDStorageArray array) throws TPDException;

    /**
     * Unpause active schedules on given storage array. It is expected that schedule is paused at this moment
     * 
     * @param array
     * @throws TPDException
     */
    void resumeSchedules(TPDStorageArray array) throws TPDException;

    /**
     * Pauses a single schedule; the array-wide variant is pauseSchedules, which applies only to
     * active schedules.
     */
    void pauseSchedule(TPDScheduleTask schedule) throws TPDException;

    /**
     * Resumes a single schedule; like resumeSchedules, it expects the schedule to be paused at
     * this point.
     */
    void resumeSchedule(TPDScheduleTask schedule) throws TPDException;

    /**
     * Removes a single schedule task from its array.
     */
    void removeSchedule(TPDScheduleTask schedule) throws TPDException;

    /**
     * Finds tasks created by Adaptive Optimization based on AO Configuration. So the task name is matching the name specified in configuration.
     * 
     * @param config
     *            AO config used to create the task instance
     * @return These task instances aren't children of the parent schedule config; Tasks attached to a schedule are in fact results in form of
     *         scheduled task
     * @throws TPDException
     */
    List<TPDArrayTask> getAdaptiveOptimizationScheduledTasks(TPDAOConfiguration config) throws TPDException;

    /**
     * Look for the specific schedule tasks. The ID of these is sharing a key with {@see TPDArrayTask} and having a type
     * {@link TPDTaskType#TUNE_VOLUME_AO}.
     * 
     * @param config
     * @return
     * @throws TPDException
     */
    List<TPDScheduleTask> getAdaptiveOptimizationSchedules(TPDAOConfiguration config) throws TPDException;

    /**
     * Returns the Adaptive Optimization tasks for one array.
     */
    List<TPDArrayTask> getAdaptiveOptimizationTasks(TPDStorageArray array) throws TPDException;

    /**
     * Domain-scoped variant of the Adaptive Optimization scheduled task lookup, alongside the
     * configuration-based overload above.
     */
    List<TPDArrayTask> getAdaptiveOptimizationScheduledTasks(TPDDomain domain) throws TPDException;

    /**
     * Same lookup as the domain overload, but the domain is given by name.
     */
    List<TPDArrayTask> getAdaptiveOptimizationScheduledTasks(String domainName) throws TPDException;

    /**
     * Aggregated task information for the tasks that belong to one Adaptive Optimization
     * configuration.
     */
    TPDAOSummaryTaskInfo getTaskSummaryForAdaptiveOptimizationConfig(TPDAOConfiguration config) throws TPDException;

    /**
     * Finds a parent schedule based on task ID of found in AO Config
     * 
     * @param schedule
     *            Task created by AO, so the task id is matching schedule id
     * @return AO Config instance created by ALLOCATE_AO job.
     */
    TPDAOConfiguration getAdaptiveOptimizationConfig(TPDScheduleTask schedule) throws TPDException;

    /**
     * Reverse lookup from a scheduled task to the Adaptive Optimization configuration that
     * produced it; the schedule-based variant above matches task ID to schedule ID.
     */
    TPDAOConfiguration getAdaptiveOptimizationConfigForScheduledTask(TPDTask scheduledTask) throws TPDException;

    /**
     * This method requires a schedule, with given updates, to check schedule periodicity, and tries to fix it.
     * 
     * @param arrayUID
     *            Array UID
     * @param scheduleUpdate
     *            ModifySchedule operation object
     */
    void checkScheduleBurstiness(String arrayUID, TPDModifySchedule scheduleUpdate) throws TPDException;

    /**
     * Default age window, in hours, for array tasks; constants declared in an interface are
     * implicitly public static final, so the modifiers here are redundant but harmless.
     */
    public static final int DEF_HOURS_ARRAY_TASKS = 24;

}
