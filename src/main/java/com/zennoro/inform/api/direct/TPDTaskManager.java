/*
 * Serves task and schedule queries and actions for storage arrays by reading cached task objects
 * from the inherited data store and sending changes to each array through its connector. Reads go
 * straight to the store, filtered by array UID, by a property value or by time, while cancels,
 * removals and schedule changes look up the connector for the object's parent array and quietly do
 * nothing when none is available. Application tasks are the exception: they are deleted from the
 * local store, together with their direct subtasks. A group of adaptive-optimization helpers
 * recognises AO schedules by their command text and joins schedules, their run tasks and AO
 * configurations by name.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.TPDTaskManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.aggregate.TPDAOSummaryTaskInfo;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDBaseXlatOpID;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.task.TPDAllTaskDetails;
import com.zennoro.inform.data.task.TPDApplicationTask;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDInternalTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.TPDTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.task.TPDTaskType;
import com.zennoro.inform.data.task.op.TPDModifySchedule;
import com.zennoro.inform.data.task.op.TPDRemoveTasks;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Registered in the constructor as a listener for task notifications; getLoadType reports this
 * manager as the task loader to the tracker.
 */
public class TPDTaskManager extends TPDNotificationManager implements TPDTaskManagerIfc {
    /**
     * Source of the per-array connectors used by every action method; it is taken from the adapter
     * singleton once, at construction.
     */
    private TPDApiAdapter adapter = null;
    /**
     * Command word that marks an adaptive-optimization schedule; the parsing helpers below compare
     * against the same literal text.
     */
    private static final String AO_TASK_COMMAND = "startao";
    /**
     * Private, so the manager is built only from inside this class; construction also subscribes
     * the new instance to TASK notifications.
     */
    private TPDTaskManager() {
        this.adapter = TPDApiAdapter.getInstance();
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.TASK);
    }
    @Override
    public TPDManagerType getLoadType() {
        return TPDManagerType.TASK;
    }
    @Override
    public IList<TPDInternalTask> getAllInternalTasks() {
        return this.dataStore.get(TPDInternalTask.class);
    }
    @Override
    public IList<TPDInternalTask> getInternalTasks(TPDStorageArray array) {
        return this.dataStore.get(TPDInternalTask.class, array.getUID());
    }
    @Override
    public IList<TPDInternalTask> getInternalTasks(String arrayUID) {
        return this.dataStore.get(TPDInternalTask.class, arrayUID);
    }
    @Override
    public boolean isInternalTasksDone(TPDTaskType type) {
        IList<TPDInternalTask> all = this.dataStore.get(TPDInternalTask.class);
        for (TPDInternalTask task : all) {
            if (task.getType() == type && task.getState() == TPDTaskState.RUNNING)
                return false;
        }
        return true;
    }
    @Override
    public IList<TPDApplicationTask> getApplicationTasks() {
        return this.dataStore.get(TPDApplicationTask.class);
    }
    @Override
    public IList<TPDApplicationTask> getApplicationTasks(TPDStorageArray array) {
        return this.dataStore.get(TPDApplicationTask.class, array.getUID());
    }
    @Override
    public IList<TPDApplicationTask> getApplicationTasks(TPDStorageArray array, boolean includeHidden) {
        return getApplicationTasks(array.getUID(), includeHidden);
    }
    @Override
    public IList<TPDApplicationTask> getApplicationTasks(String arrayUID, boolean includeHidden) {
        if (includeHidden)
            return this.dataStore.get(TPDApplicationTask.class, arrayUID);
        return this.dataStore.get(TPDApplicationTask.class, arrayUID, "isHidden", Boolean.valueOf(false));
    }
    @Override
    public IList<TPDApplicationTask> getApplicationTasks(String arrayUID) {
        return this.dataStore.get(TPDApplicationTask.class, arrayUID);
    }
    @Override
    public IList<TPDApplicationTask> getSubTasks(TPDTask task) {
        // For tasks whose array UID is GLOBAL-ALL, the store is queried with a null array key
        // instead of that UID.
        if (task.getArrayUID().equals("GLOBAL-ALL"))
            return this.dataStore.get(TPDApplicationTask.class, null, "getParentTaskUID", task.getUID());
        return this.dataStore.get(TPDApplicationTask.class, task.getArrayUID(), "getParentTaskUID", task.getUID());
    }
    @Override
    public IList<TPDArrayTask> getAllArrayTasks() throws TPDException {
        return this.dataStore.get(TPDArrayTask.class);
    }
    @Override
    public IList<TPDArrayTask> getArrayTasks(TPDStorageArray array) throws TPDException {
        return this.dataStore.get(TPDArrayTask.class, array.getUID());
    }
    @Override
    public TPDArrayTask getArrayTaskById(TPDStorageArray array, long taskid) throws TPDException {
        return this.dataStore.getById(TPDArrayTask.class, array.getUID(), taskid);
    }
    @Override
    public IList<TPDArrayTask> getArrayTasks(TPDStorageArray array, long hours) throws TPDException {
        IList<TPDArrayTask> tasks = getArrayTasks(array);
        // For example, hours = 2 gives 2 * 3600 * 1000 = 7,200,000 ms taken off the array's
        // current time in milliseconds.
        long searchTime = TPDApi.getInstance().getArrayManager().getCurrentDateInMillis(array.getUID()) - hours * 3600L * 1000L;
        // A task with no start time is always dropped, and a task that started exactly at the
        // cutoff is kept because the test is >=.
        IList<TPDArrayTask> filteredTasks = tasks.stream().filter(t -> (t.getStartTime() != null && t.getStartTime().getTimeInMillis() >= searchTime)).collect(IList.collector());
        return filteredTasks;
    }
    @Override
    public IList<TPDArrayTask> getArrayTasks(boolean includeSystem) throws TPDException {
        if (includeSystem)
            return this.dataStore.get(TPDArrayTask.class);
        // Asks the store for isSystem equal to false across all arrays, so system tasks are left
        // out.
        return this.dataStore.get(TPDArrayTask.class, "isSystem", Boolean.valueOf(false));
    }
    @Override
    public IList<TPDArrayTask> getArrayTasks(TPDStorageArray array, boolean includeSystem) throws TPDException {
        if (includeSystem)
            return this.dataStore.get(TPDArrayTask.class, array.getUID());
        return this.dataStore.get(TPDArrayTask.class, array.getUID(), "isSystem", Boolean.valueOf(false));
    }
    @Override
    public IList<TPDArrayTask> getArrayTasks(TPDStorageArray array, long hours, boolean includeSystem) throws TPDException {
        IList<TPDArrayTask> tasks = getArrayTasks(array, hours);
        if (includeSystem)
            return tasks;
        // Boolean.FALSE.equals also drops tasks whose isSystem is null, not only those flagged
        // true.
        return tasks.stream().filter(t -> Boolean.FALSE.equals(t.isSystem())).collect(IList.collector());
    }
    @Override
    public String getArrayTaskDetails(TPDArrayTask task) throws TPDException {
        String arrayUID = task.getParentUID();
        if (!TPDFeature.TASK.isEnabled(arrayUID))
            return null;
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return null;
        return conn.getTaskDetails(task.getID());
    }
    @Override
    public TPDAllTaskDetails getTaskDetailsWithDedup(TPDArrayTask task) throws TPDException {
        String arrayUID = task.getParentUID();
        if (!TPDFeature.TASK.isEnabled(arrayUID))
            return null;
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return null;
        return conn.getCachedTaskDetailsWithDedup(task.getID());
    }
    @Override
    public void removeTask(TPDTask task) throws TPDException {
        if (task.getState() == TPDTaskState.RUNNING)
            return;
        // Array tasks live on the array, so removal is a request to the array with the numeric ID
        // sent as text; the local copy is left for later notifications.
        if (task instanceof TPDArrayTask) {
            String arrayUID = task.getParentUID();
            TPDConnector conn = this.adapter.getConnector(arrayUID);
            if (conn == null)
                return;
            conn.removeTask(new TPDBaseOp(String.valueOf(task.getID())));
        } else {
            // Application tasks exist only in the local store, so the task and its direct subtasks
            // are deleted together in a single remove call.
            List<String> removeTaskList = new ArrayList<>();
            removeTaskList.add(task.getUID());
            IList<TPDApplicationTask> subtasks = getSubTasks(task);
            if (!subtasks.isEmpty())
                for (TPDApplicationTask obj : subtasks)
                    removeTaskList.add(obj.getUID());
            this.dataStore.remove(TPDApplicationTask.class, removeTaskList);
        } 
    }
    @Override
    public void removeTasks(List<TPDTask> tasks) throws TPDException {
        Map<String, List<TPDTask>> array2objects = TPDMapUtil.parent2Objects(tasks);
        for (String arrayUID : array2objects.keySet()) {
            List<TPDTask> taskList = array2objects.get(arrayUID);
            // The map holds list entries keyed by arrayTasks and applicationTasks; only the
            // arrayTasks list is sent to the array below.
            Map<String, List<String>> taskIds = getTaskUIDs(arrayUID, taskList);
            removeApplicationTasks(taskList);
            TPDConnector conn = this.adapter.getConnector(arrayUID);
            // Without a connector the application tasks of the group are still removed, but its
            // array tasks stay; the batch may also be empty.
            if (conn != null)
                conn.removeTasks(new TPDRemoveTasks(taskIds.get("arrayTasks")));
        } 
    }
    @Override
    public void cancelTask(TPDArrayTask task) throws TPDException {
        if (task.getState() != TPDTaskState.RUNNING)
            return;
        String arrayUID = task.getParentUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.cancelTask(new TPDBaseOp(String.valueOf(task.getID())));
    }
    @Override
    public void setTask(TPDArrayTask task, TPDOpXlatType operation) throws TPDException {
        String arrayUID = task.getParentUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.setTask(new TPDBaseXlatOpID(task.getID(), operation));
    }
    @Override
    public TPDArrayTask findTuneTask(TPDVolume volume, boolean copySpace) {
        return TPDDataStoreHelper.getActiveTuneTask(volume, copySpace);
    }
    @Override
    public TPDArrayTask findRecentTuneTask(TPDVolume volume, boolean copySpace) {
        return TPDDataStoreHelper.getTuneTask(volume, copySpace);
    }
    @Override
    public TPDArrayTask findCompactTask(TPDCpg cpg) {
        return TPDDataStoreHelper.getLastCompactCpgTask(cpg);
    }
    @Override
    public TPDArrayTask findSchedulerTask(TPDStorageArray array, String schedName, boolean system) {
        return TPDDataStoreHelper.getLastSchedulerTask(array.getUID(), schedName, system);
    }
    @Override
    public IList<TPDScheduleTask> getAllScheduleTasks() throws TPDException {
        return this.dataStore.get(TPDScheduleTask.class);
    }
    @Override
    public IList<TPDScheduleTask> getScheduleTasks(TPDStorageArray array) {
        return this.dataStore.get(TPDScheduleTask.class, array.getUID());
    }
    @Override
    public TPDBaseObject getScheduleByName(TPDStorageArray array, String name) {
        return this.dataStore.getByName(TPDScheduleTask.class, array.getUID(), name);
    }
    @Override
    public List<TPDOperation> getAllowedScheduleOperations(TPDStorageArray array) throws TPDException {
        List<TPDOperation> operations = null;
        TPDConnector conn = this.adapter.getConnector(array.getUID());
        if (conn != null) {
            List<String> commands = conn.getScheduleCommands();
            operations = Collections.synchronizedList(new ArrayList<>());
            for (String command : commands) {
                TPDOperation op = TPDOperation.getOperation(command);
                // Commands that map to no known operation are skipped instead of failing the call.
                if (op != null)
                    operations.add(op);
            }
        }
        return operations;
    }
    @Override
    public void modifySchedule(TPDScheduleTask schedule, TPDModifySchedule modifySched) throws TPDException {
        String arrayUID = schedule.getParentUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        // The schedule's own name is written into the request, so it always targets this schedule
        // whatever name the caller had set.
        modifySched.setName(schedule.getName());
        conn.modifySchedule(modifySched);
    }
    @Override
    public void pauseSchedules(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.pauseSchedules();
    }
    @Override
    public void resumeSchedules(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.resumeSchedules();
    }
    @Override
    public void pauseSchedule(TPDScheduleTask schedule) throws TPDException {
        // Already paused schedules are skipped, so repeated calls make no request; schedules are
        // addressed by name.
        if (schedule.isPaused())
            return;
        String arrayUID = schedule.getParentUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.pauseSchedule(new TPDBaseOp(schedule.getName()));
    }
    @Override
    public void resumeSchedule(TPDScheduleTask schedule) throws TPDException {
        // Only a paused schedule is sent a resume request; a running one returns at once.
        if (!schedule.isPaused())
            return;
        String arrayUID = schedule.getParentUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.resumeSchedule(new TPDBaseOp(schedule.getName()));
    }
    @Override
    public void removeSchedule(TPDScheduleTask schedule) throws TPDException {
        String arrayUID = schedule.getParentUID();
        TPDConnector conn = this.adapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.removeSchedule(new TPDBaseOp(schedule.getName()));
    }
    @Override
    public List<TPDArrayTask> getAdaptiveOptimizationScheduledTasks(TPDAOConfiguration config) throws TPDException {
        if (config == null)
            return null;
        List<TPDScheduleTask> schedules = getAdaptiveOptimizationSchedules(config);
        List<TPDArrayTask> tasks = getTasksForSchedules(schedules);
        return tasks;
    }
    @Override
    public List<TPDScheduleTask> getAdaptiveOptimizationSchedules(TPDAOConfiguration config) throws TPDException {
        if (config == null)
            return null;
        IList<TPDScheduleTask> schedulesForArray = this.dataStore.get(TPDScheduleTask.class, config.getParentUID());
        List<TPDScheduleTask> schedules = getAdaptiveOptimizationSchedules(schedulesForArray, config);
        return schedules;
    }
    @Override
    public List<TPDArrayTask> getAdaptiveOptimizationTasks(TPDStorageArray array) throws TPDException {
        IList<TPDScheduleTask> schedulesForArray = this.dataStore.get(TPDScheduleTask.class, array.getUID());
        List<TPDScheduleTask> schedules = getAdaptiveOptimizationSchedules(schedulesForArray, null);
        List<TPDArrayTask> scheduledTasks = getTasksForSchedules(schedules);
        IList<TPDArrayTask> tasksForArray = this.dataStore.get(TPDArrayTask.class, array.getUID());
        List<TPDArrayTask> onDemandTasks = getAdaptiveOptimizationOnDemandTasks(tasksForArray);
        scheduledTasks.addAll(onDemandTasks);
        return scheduledTasks;
    }
    @Override
    public List<TPDArrayTask> getAdaptiveOptimizationScheduledTasks(TPDDomain domain) throws TPDException {
        // The domain's array is looked up from the domain, and then each AO task on it is resolved
        // back to a config.
        TPDStorageArray array = (TPDStorageArray)getStorageArray(domain);
        List<TPDArrayTask> tasks = getAdaptiveOptimizationTasks(array);
        List<TPDArrayTask> tasksForDomain = new ArrayList<>();
        for (TPDArrayTask task : tasks) {
            TPDAOConfiguration config = getAdaptiveOptimizationConfigForScheduledTask(task);
            // A task whose name matches no schedule, or whose schedule is not an AO command,
            // resolves to null and is dropped, as are configs for other domains.
            if (config != null)
                if (domain.getName().equals(config.getDomain()))
                    tasksForDomain.add(task);
        }
        return tasksForDomain;
    }
    @Override
    public List<TPDArrayTask> getAdaptiveOptimizationScheduledTasks(String domainName) throws TPDException {
        List<TPDArrayTask> tasksForDomains = new ArrayList<>();
        IList<TPDStorageArray> arrays = TPDApi.getInstance().getArrayManager().getAllArrays();
        for (TPDStorageArray array : arrays) {
            TPDDomain domain = TPDApi.getInstance().getUserManager().getDomain(array, domainName);
            List<TPDArrayTask> tasks = getAdaptiveOptimizationScheduledTasks(domain);
            if (tasks != null)
                tasksForDomains.addAll(tasks);
        }
        return tasksForDomains;
    }
    private List<TPDArrayTask> getTasksForSchedules(List<TPDScheduleTask> schedules) {
        List<TPDArrayTask> tasks = new ArrayList<>();
        // For each schedule, the array tasks on the same array whose name equals the schedule name
        // are appended, in schedule order.
        for (TPDScheduleTask aoschedule : schedules)
            this.dataStore.get(TPDArrayTask.class, aoschedule.getParentUID()).stream()
                    .filter(at -> at.getName().equals(aoschedule.getName())).forEach(tasks::add);
        return tasks;
    }
    @Override
    public TPDAOSummaryTaskInfo getTaskSummaryForAdaptiveOptimizationConfig(TPDAOConfiguration config) throws TPDException {
        IList<TPDScheduleTask> schedulesForArray = this.dataStore.get(TPDScheduleTask.class, config.getParentUID());
        List<TPDScheduleTask> schedules = getAdaptiveOptimizationSchedules(schedulesForArray, config);
        List<TPDArrayTask> tasks = getAdaptiveOptimizationScheduledTasks(config);
        int numberOfScheduledTasks = tasks.size();
        int numberOfSuspendedSchedules = 0;
        for (TPDScheduleTask st : schedules) {
            if (st.isPaused())
                numberOfSuspendedSchedules++;
        }
        Calendar lastEndTime = null;
        // Keeps the latest end time among the tasks, skipping tasks with none; for end times
        // 10:00, none and 12:00 it gives 12:00, and null if no task has ended.
        for (TPDTask task : tasks) {
            if (task.getEndTime() != null)
                if (lastEndTime == null || task.getEndTime().compareTo(lastEndTime) > 0)
                    lastEndTime = task.getEndTime(); 
        }
        return new TPDAOSummaryTaskInfo(numberOfScheduledTasks, 
                numberOfSuspendedSchedules, schedules.size(), lastEndTime);
    }
    @Override
    public TPDAOConfiguration getAdaptiveOptimizationConfig(TPDScheduleTask schedule) throws TPDException {
        String command = schedule.getCommand();
        if (command == null)
            return null;
        // For example, "startao x cfgA" gives [startao, x, cfgA], so cfgA is looked up; split
        // drops trailing empty tokens, so a trailing space still leaves cfgA last.
        String[] tokens = command.split("\\s");
        // A bare "startao" gives one token and so yields no config.
        if (tokens == null || tokens.length < 2)
            return null;
        if (!tokens[0].equals("startao"))
            return null;
        TPDStorageArray array = (TPDStorageArray)getStorageArray(schedule);
        return TPDApi.getInstance().getProvisioningManager().getAdaptiveOptimizationConfigByName(array, tokens[tokens.length - 1]);
    }
    @Override
    public TPDAOConfiguration getAdaptiveOptimizationConfigForScheduledTask(TPDTask task) throws TPDException {
        String scheduleName = task.getName();
        TPDStorageArray array = (TPDStorageArray)getStorageArray(task);
        TPDScheduleTask schedule = (TPDScheduleTask)getScheduleByName(array, scheduleName);
        if (schedule != null)
            return getAdaptiveOptimizationConfig(schedule);
        return null;
    }
    /**
     * Applies the same command parsing as getAdaptiveOptimizationConfig; a null config accepts
     * every AO schedule instead of matching one name.
     */
    private List<TPDScheduleTask> getAdaptiveOptimizationSchedules(Iterable<TPDScheduleTask> possibleSchedules, TPDAOConfiguration config) throws TPDException {
        List<TPDScheduleTask> schedules = new ArrayList<>();
        for (TPDScheduleTask schedule : possibleSchedules) {
            String command = schedule.getCommand();
            if (command == null)
                continue;
            String[] tokens = command.split("\\s");
            if (tokens == null || tokens.length < 2)
                continue;
            if (!tokens[0].equals("startao"))
                continue;
            if (config == null || tokens[tokens.length - 1].equals(config.getName()))
                schedules.add(schedule);
        }
        return schedules;
    }
    /**
     * On-demand AO runs are told apart by a task name of exactly startao, not by a schedule.
     */
    private List<TPDArrayTask> getAdaptiveOptimizationOnDemandTasks(Iterable<TPDArrayTask> possibleTasks) throws TPDException {
        List<TPDArrayTask> tasks = new ArrayList<>();
        for (TPDArrayTask task : possibleTasks) {
            String name = task.getName();
            if (name == null || !name.equals("startao"))
                continue;
            tasks.add(task);
        }
        return tasks;
    }
    @Override
    public void checkScheduleBurstiness(String arrayUID, TPDModifySchedule modifySchedule) throws TPDException {
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null)
            return;
        conn.checkScheduleBurstiness(modifySchedule);
    }
    /**
     * RUNNING tasks are skipped in both lists, and an array task is kept only when it belongs to
     * the array being processed; IDs are stored as strings.
     */
    private Map<String, List<String>> getTaskUIDs(String arrayUID, List<TPDTask> tasks) {
        Map<String, List<String>> taskIds = new HashMap<>();
        List<String> arrayTasks = new ArrayList<>();
        List<String> applicationTasks = new ArrayList<>();
        for (TPDTask task : tasks) {
            if (task.getState() != TPDTaskState.RUNNING)
                if (task instanceof TPDArrayTask) {
                    if (task.getParentUID().equals(arrayUID))
                        arrayTasks.add(String.valueOf(task.getID()));
                } else {
                    applicationTasks.add(String.valueOf(task.getID()));
                }  
        } 
        taskIds.put("arrayTasks", arrayTasks);
        taskIds.put("applicationTasks", applicationTasks);
        return taskIds;
    }
    /**
     * A task with an empty UID is neither removed nor searched for subtasks; the store remove call
     * runs even when the list is empty.
     */
    private void removeApplicationTasks(List<TPDTask> tasks) {
        List<String> removeTaskList = new ArrayList<>();
        for (TPDTask task : tasks) {
            if (task instanceof TPDApplicationTask && task.getState() != TPDTaskState.RUNNING) {
                IList<TPDApplicationTask> subtasks = IList.empty();
                if (StringUtils.isNotEmpty(task.getUID())) {
                    removeTaskList.add(task.getUID());
                    subtasks = getSubTasks(task);
                }
                if (!subtasks.isEmpty())
                    for (TPDApplicationTask obj : subtasks)
                        removeTaskList.add(obj.getUID());
            } 
        } 
        this.dataStore.remove(TPDApplicationTask.class, removeTaskList);
    }
}
