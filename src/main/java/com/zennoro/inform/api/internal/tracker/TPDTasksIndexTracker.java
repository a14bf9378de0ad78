/*
 * Keeps one map, shared by every array, from task UID to the UID of the object the task works on.
 * updateIndex rebuilds it for one array; getObjectUID and getObject read it. By task type,
 * updateIndex parses node and remote copy volume ids from the task name, matches schedules by
 * name, maps system tasks to the array, resolves the startao background command through the
 * command text in the task details, and matches other listed types by name tokens through
 * addMapping. It then drops this array's entries whose tasks no longer exist and leaves other
 * arrays' entries alone.
 */
package com.zennoro.inform.api.internal.tracker;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton utility class for keeping a global map and indexing tasks to components.
 */
public final class TPDTasksIndexTracker
{

	//======================================================================
	/**
	 * Singleton holder class.
	 */
	private static class SingletonHolder
	{
		private static final TPDTasksIndexTracker INSTANCE = new TPDTasksIndexTracker();
	}

	public static TPDTasksIndexTracker getInstance()
	{
		return TPDTasksIndexTracker.SingletonHolder.INSTANCE;
	}

	//======================================================================

	private static final Pattern PATTERN = Pattern.compile("Executing \"(.+?)\"");
	
	// Map task UID to object UID. Usually there is a specific component
	// in the task name, for example: disk number, node number etc...
	// However, if we can't directly map to component we will map to array UID.
	private Map<String, String> task2objectMap = null;
	protected Logger logger = null;
	
	private TPDTasksIndexTracker()
	{
		// A ConcurrentHashMap lets updateIndex remove entries while other callers read or update
		// the map. The arguments are initial capacity 16, load factor 0.9 and concurrency level 4.
		task2objectMap = new ConcurrentHashMap<String, String>(16, 0.9f, 4);
		logger = Logger.getLogger(TPDTasksIndexTracker.class);
	}

	// task type to indexed class. Needed for grouping by object UID.
	private static Map<String, Class> TASKTYPE_2_CLASS = new ConcurrentHashMap<String, Class>();

	/**
	 * Task types missing here are skipped by updateIndex's last branch. getObject also reads this
	 * map to decide where to resolve an object UID.
	 */
	static
	{
		TASKTYPE_2_CLASS.put("compact_cpg", TPDCpg.class);
		TASKTYPE_2_CLASS.put("tune_sd", TPDVolume.class);
		TASKTYPE_2_CLASS.put("tune_vv", TPDVolume.class);
		TASKTYPE_2_CLASS.put("tune_vv_rollback", TPDVolume.class);
		TASKTYPE_2_CLASS.put("tune_vv_restart", TPDVolume.class);
		TASKTYPE_2_CLASS.put("vv_copy", TPDVolume.class);
		TASKTYPE_2_CLASS.put("promote_sv", TPDVolume.class);
		TASKTYPE_2_CLASS.put("remote_copy_sync", TPDRemoteCopyGroupVolume.class);
		TASKTYPE_2_CLASS.put("snapspace_accounting", TPDVolume.class);
		TASKTYPE_2_CLASS.put("phys_copy_resync", TPDVolume.class);
		TASKTYPE_2_CLASS.put("online_vv_copy", TPDVolume.class);
		TASKTYPE_2_CLASS.put("remote_copy_reverse", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("remote_copy_failover", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("remote_copy_recover", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("remote_copy_restore", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("import_vv", TPDVolume.class);
		TASKTYPE_2_CLASS.put("check_vv", TPDVolume.class);
		TASKTYPE_2_CLASS.put("node_rescue", TPDControllerNode.class);
		TASKTYPE_2_CLASS.put("convert_vv", TPDVolume.class);
		TASKTYPE_2_CLASS.put("repair_sync", TPDRemoteCopyGroupVolume.class);
		TASKTYPE_2_CLASS.put("remote_copy_swover", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("defragmentation", TPDVolume.class);
		TASKTYPE_2_CLASS.put("encryption_change", TPDStorageArray.class);
		TASKTYPE_2_CLASS.put("remote_copy_failsafe", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("tune_tpvv", TPDVolume.class);
		TASKTYPE_2_CLASS.put("remote_copy_chg_mode", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("async_css", TPDRemoteCopyGroup.class);
		TASKTYPE_2_CLASS.put("online_promote", TPDVolume.class);
	}

	// background_command to class. Needed for grouping by object UID.
	private static Multimap<String, Class> SCHEDULE_CMD_2_CLASS;

	/**
	 * A multimap, because one command can target several classes: updatevv a volume or an object
	 * set, setqos a remote copy group or a domain. HashMultimap.get returns an empty collection
	 * for an unlisted command.
	 */
	static
	{

		SCHEDULE_CMD_2_CLASS = HashMultimap.create();

		SCHEDULE_CMD_2_CLASS.put("checkhealth", TPDStorageArray.class);
		SCHEDULE_CMD_2_CLASS.put("moverelocpd", TPDStorageArray.class);
		SCHEDULE_CMD_2_CLASS.put("tunepd", TPDStorageArray.class);
		SCHEDULE_CMD_2_CLASS.put("tunesys", TPDStorageArray.class);
		SCHEDULE_CMD_2_CLASS.put("updatesnapspace", TPDStorageArray.class);

		SCHEDULE_CMD_2_CLASS.put("compactcpg", TPDCpg.class);

		SCHEDULE_CMD_2_CLASS.put("createsv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("creategroupsv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("createvvcopy", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("creategroupvvcopy", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("removevv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("setvv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("tunealdvv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("tunetpvv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("tunevv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("startao", TPDAOConfiguration.class);
		SCHEDULE_CMD_2_CLASS.put("syncrcopy", TPDRemoteCopyGroup.class);
		SCHEDULE_CMD_2_CLASS.put("updatevv", TPDVolume.class);
		SCHEDULE_CMD_2_CLASS.put("updatevv", TPDObjectSet.class);

		SCHEDULE_CMD_2_CLASS.put("setqos", TPDRemoteCopyGroup.class);
		SCHEDULE_CMD_2_CLASS.put("setqos", TPDDomain.class);
	}

	/**
	 * Checks only TASKTYPE_2_CLASS values, so a class reachable only through SCHEDULE_CMD_2_CLASS,
	 * such as TPDDomain, gives false.
	 */
	public boolean isPartOfIndexing(Class cls)
	{
		return TASKTYPE_2_CLASS.containsValue(cls);
	}

	/**
	 * Not locked. taskType2objectsByName caches name maps for this call only. id2node and id2rcvv
	 * are built the first time a task needs them.
	 */
	public void updateIndex(String arrayUID)
	{
		IList<TPDArrayTask> arrayTasks = TPDDataStore.getInstance().get(TPDArrayTask.class, arrayUID);
		Map<String, TPDScheduleTask> arraySchedules = TPDDataStore.getInstance().mapByName(TPDScheduleTask.class, arrayUID);
		
		Map<String, Map<String, TPDBaseObject>> taskType2objectsByName = new HashMap<String, Map<String, TPDBaseObject>>();
		Map<Long, TPDControllerNode> id2node = null;
		Map<Long, TPDBaseObject> id2rcvv = null;

		for (TPDArrayTask arrayTask : arrayTasks)
		{
			if (arrayTask.getType() == null)
			{
				// Tasks with no type are logged under the array's name and left unmapped.
				String arrayName = TPDArrayQuickIndexes.getInstance().getArrayName(arrayUID);
				logger.warn(arrayName + ": Array task type is null " + arrayTask.getName());

				continue;
			}

			String taskType = arrayTask.getType().getShortDescription();
			String taskName = arrayTask.getName();

			if (TPDStringUtil.nonNullEquals(taskType, "node_rescue"))
			{
				if (id2node == null)
				{
					TPDStorageArray array = (TPDStorageArray) TPDDataStore.getInstance().get(arrayUID);
					List<TPDControllerNode> nodes = array.getNodes();
					if (nodes != null)
					{
						id2node = TPDMapUtil.makeIdMap(nodes);
					}
				}

				// If the array has no node list, node_rescue tasks stay unmapped.
				if (id2node == null)
				{
					continue;
				}

				// extract the node id from the task name
				// example name: node_1_rescue
				for (Map.Entry<Long, TPDControllerNode> entry : id2node.entrySet())
				{
					// For a task named node_1_rescue, the node with id 1 matches because the
					// formatted text appears in the name.
					if (taskName.contains(String.format("node_%d_rescue", entry.getKey())))
					{
						task2objectMap.put(arrayTask.getUID(), entry.getValue().getUID());
						break;
					}
				}
			}
			else if (TPDStringUtil.nonNullEquals(taskType, "repair_sync"))
			{
				if (id2rcvv == null)
				{
					TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(arrayUID);
					List<TPDRemoteCopyGroup> groups = rcopy != null ? rcopy.getGroups() : null;
					if (groups != null)
					{
						// Collects the target volumes of every remote copy group, keyed by id.
						id2rcvv = new HashMap<Long, TPDBaseObject>();
						for (TPDRemoteCopyGroup groupObj : groups)
						{
							List<TPDRemoteCopyGroupVolume> volumes = groupObj.getAllTargetsVolumes();
							if (volumes == null)
							{
								continue;
							}
							id2rcvv.putAll(TPDMapUtil.makeIdMap(volumes));
						}
					}
				}

				if (id2rcvv == null)
				{
					continue;
				}

				// extract the remote copy volume id from the task name
				// example name: repair_sync vv_status_sync_2 -rcvv 92
				String[] nameTokens = taskName.split(" ");
				for (String nameToken : nameTokens)
				{
					if (StringUtils.isNumeric(nameToken))
					{
						long id = Long.parseLong(nameToken);
						if (id2rcvv.containsKey(id))
						{
							task2objectMap.put(arrayTask.getUID(), id2rcvv.get(id).getUID());
							break;
						}
					}
				}

			}
			else if (TPDStringUtil.nonNullEquals(taskType, "scheduled_task"))
			{
				// The schedule must have the same name as the task. If there is none, the task
				// stays unmapped.
				TPDScheduleTask scheduleTask = arraySchedules.get(taskName);
				if (scheduleTask == null)
				{
					continue;
				}

				task2objectMap.put(arrayTask.getUID(), scheduleTask.getUID());
			}
			else if (TPDStringUtil.nonNullEquals(taskType, "background_command")
					&& taskName.equals("startao"))
			{

				// The command word is tokens[0]. If no command is found, the localized UNKNOWN
				// text is split instead.
				String command = findTasksCommandString(arrayTask);
				String[] tokens = command.split(" ");

				// An unlisted command word gives an empty collection, so nothing is mapped.
				Collection<Class> indexClasses = SCHEDULE_CMD_2_CLASS.get(tokens[0]);
				if (indexClasses.contains(TPDStorageArray.class))
				{
					task2objectMap.put(arrayTask.getUID(), arrayUID);
				}
				else
				{
					for (Class indexClass : indexClasses)
					{
						// Here taskName is the cache key and the command text is searched for
						// object names. Tokens after the command word can therefore name the
						// target, and the first class that matches wins.
						if (addMapping(indexClass, arrayTask.getUID(),
								arrayUID, taskName, command, taskType2objectsByName))
						{
							break;
						}
					}
				}
			}
			else if (TPDStringUtil.nonNullEquals(taskType, "system_task")
					|| TPDStringUtil.nonNullEquals(taskType, "system_tuning"))
			{
				// system tasks are mapped directly to the array
				task2objectMap.put(arrayTask.getUID(), arrayUID);
			}
			else if (TPDStringUtil.nonNullEquals(taskType, "background_command"))
			{
				String objectUID = getObjectUID(arrayTask);
				if (objectUID == null)
				{
					// The array UID is used only when the task has no mapping yet, so an existing
					// mapping is kept.
					task2objectMap.put(arrayTask.getUID(), arrayUID);
				}
			}
			else
			{
				if (!TASKTYPE_2_CLASS.containsKey(taskType))
					continue;
				
				Class indexClass = TASKTYPE_2_CLASS.get(taskType);
				addMapping(indexClass, arrayTask.getUID(), arrayUID,
						taskType, taskName, taskType2objectsByName);
			}
		}

		// task2objectMap keeps references for many old tasks.
		// We need to clean all the old tasks after we have updated index.
		final Set<String> currentTasksUIDs = TPDCollectionUtil.makeUIDsSet(arrayTasks);
		// The iterator of a ConcurrentHashMap allows removal during iteration without
		// ConcurrentModificationException.
		Iterator<Map.Entry<String, String>> it = task2objectMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, String> entry = it.next();
			if (!currentTasksUIDs.contains(entry.getKey()))
			{

				// only remove stale tasks that belong to this array
				TPDArrayTask task = (TPDArrayTask) TPDDataStore.getInstance().get(entry.getKey());
				// An entry is removed only when the data store resolves its key to a task of this
				// array. Entries whose task lookup returns null are kept.
				if (task != null && arrayUID.equals(task.getArrayUID()))
				{
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Array-class tasks map straight to arrayUID. Otherwise the name map for taskType is built on
	 * first use: groups from the remote copy, volumes from all groups' target volumes, and
	 * anything else from the data store. A null or empty map is not cached, so the next call
	 * builds it again. Returns false when there is no remote copy, no map, or no matching token.
	 */
	private <T extends TPDBaseObject> boolean addMapping(Class indexClass,
			String taskUID,
			String arrayUID,
			String taskType,
			String taskName,
			Map<String, Map<String, T>> taskType2objectsByName)
	{

		if (indexClass.equals(TPDStorageArray.class))
		{ // map to array UID
			task2objectMap.put(taskUID, arrayUID);
			return true;
		}

		if (!taskType2objectsByName.containsKey(taskType))
		{

			Map<String, T> name2object = null;
			if (indexClass.equals(TPDRemoteCopyGroup.class))
			{
				TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(arrayUID);
				if (rcopy == null)
				{
					return false;
				}

				List<TPDRemoteCopyGroup> groups = rcopy.getGroups();
				if (groups != null)
				{
					name2object = TPDMapUtil.makeNameMap((List) groups);
				}
			}
			else if (indexClass.equals(TPDRemoteCopyGroupVolume.class))
			{
				TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(arrayUID);
				if (rcopy == null)
				{
					return false;
				}

				List<TPDRemoteCopyGroup> groups = rcopy.getGroups();
				if (groups != null)
				{
					name2object = new HashMap<String, T>();
					for (TPDRemoteCopyGroup groupObj : groups)
					{
						List<TPDRemoteCopyGroupVolume> volumes = groupObj.getAllTargetsVolumes();
						if (volumes == null)
						{
							continue;
						}
						name2object.putAll(TPDMapUtil.makeNameMap((List) volumes));
					}
				}
			}
			else
			{
				name2object = TPDDataStore.getInstance().mapByName(indexClass, arrayUID);
			}

			if (name2object != null && !name2object.isEmpty())
			{
				taskType2objectsByName.put(taskType, name2object);
			}
		}

		// find the object whose name appears as a token of the task name
		Map<String, T> name2object = taskType2objectsByName.get(taskType);
		if (name2object == null)
		{
			return false;
		}

		// Example: a task named "tunevv vol1" maps to a volume named vol1 through the token vol1.
		String[] nameTokens = taskName.split(" ");
		for (String nameToken : nameTokens)
		{
			if (name2object.containsKey(nameToken))
			{
				task2objectMap.put(taskUID, name2object.get(nameToken).getUID());
				return true;
			}
		}

		return false;
	}

	public String getObjectUID(TPDArrayTask arrayTask)
	{
		return task2objectMap.get(arrayTask.getUID());
	}

	/**
	 * Returns null when the task has no mapping. A node is found among its array's components.
	 * Remote copy groups and volumes are found in the array's remote copy, or null when there is
	 * none. Everything else, including types absent from TASKTYPE_2_CLASS, is fetched from the
	 * data store by UID.
	 */
	public TPDBaseObject getObject(TPDArrayTask task)
	{
		String objectUID = task2objectMap.get(task.getUID());
		if (objectUID == null)
		{
			return null;
		}

		String taskType = task.getType().getShortDescription();

		Class indexClass = TASKTYPE_2_CLASS.get(taskType);
		if (indexClass != null && indexClass.equals(TPDControllerNode.class))
		{
			TPDStorageArray array = (TPDStorageArray) TPDDataStore.getInstance().get(task.getArrayUID());
			return array.findComponent(objectUID);
		}
		else if (indexClass != null && (indexClass.equals(TPDRemoteCopyGroup.class)
				|| indexClass.equals(TPDRemoteCopyGroupVolume.class)))
		{

			TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(task.getArrayUID());
			if (rcopy == null)
			{
				return null;
			}
			return rcopy.findComponent(objectUID);
		}

		return TPDDataStore.getInstance().get(objectUID);
	}
	
	/**
	 * Returns the first quoted text after "Executing " in the task details; the lazy .+? stops at
	 * the first closing quote. A TPDException or no match gives TPDOperation.UNKNOWN's localized
	 * text.
	 */
	private String findTasksCommandString(TPDArrayTask arrayTask)
	{

		try
		{

			String details = TPDApi.getInstance().getTaskManager().getArrayTaskDetails(arrayTask);

			Matcher matcher = PATTERN.matcher(details);
			if (matcher.find())
			{
				return matcher.group(1);
			}
		}
		catch (TPDException ignore)
		{
		}

		return TPDOperation.UNKNOWN.toLocalizedString();
	}
}
