/*
 * Static lookups over the TPDDataStore singleton: each method asks the store for objects of one or
 * more classes under an array UID, sometimes filtered by a getter name and a value, then narrows
 * or reshapes what comes back. VLUN queries turn active and template flags into a class list
 * through getVlunClasses and pass that list to the store. Task lookups scan every task of an array
 * and keep the highest-ID task of a given type whose name contains an object name as a whole word.
 * Schedule lookups split each scheduled command on whitespace and check tokens at fixed positions.
 * Apart from constants and a logger the class keeps no state, so calls need no particular order.
 */
package com.zennoro.inform.datastore;

import com.google.common.base.Preconditions;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunFC;
import com.zennoro.inform.data.provisioning.TPDVlunISCSI;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.data.vvol.TPDVlunVVol;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Declared abstract and holds only static members, so it is not meant to be instantiated directly.
 */
public abstract class TPDDataStoreHelper
{

    /**
     * First tokens that the schedule lookups below require in a scheduled command; the antivirus
     * lookup also requires the scan option as the second token.
     */
    private static final String CREATE_FSNAP_TASK_COMMAND = "createfsnap";
    private static final String START_FSNAP_CLEAN_TASK_COMMAND = "startfsnapclean";
    private static final String START_FS_ANTIVIRUS_TASK_COMMAND = "startfsav";
    private static final String START_FS_ANTIVIRUS_SCAN_TASK_OPTION = "scan";

    /**
     * Used only by containsNoneDomain to warn about redundant domain sets.
     */
    private static final Logger logger = Logger.getLogger(TPDDataStoreHelper.class);

    /**
     * Queries the store by the domain's parent UID and a domain name; the name is null for a
     * domain whose ID is 0, so such a domain is looked up by parent alone, whatever the store
     * makes of a null name.
     */
    @Nonnull
    @SuppressWarnings(value =
    { "unchecked", "serial" })
    public static <T extends TPDBaseObject> IList<T> getByDomain(final Class<T> cls, final TPDDomain domain)
    {
        String domainName = getDomainName(domain);
        // Look up by both parent and domain name
        if (domain.getID() != 0L)
        {
            domainName = domain.getName();
        }
        return TPDDataStore.getInstance().getByDomain(cls, domain.getParentUID(), domainName);
    }

    /**
     * Yields null for a domain with ID 0, and the domain's name otherwise.
     */
    private static String getDomainName(TPDDomain domain)
    {
        String domainName = null;
        if (domain.getID() != 0L)
        {
            domainName = domain.getName();
        }
        return domainName;
    }

    /**
     * Same as asking for both active and template VLUN classes.
     */
    @Nullable
    @SuppressWarnings("rawtypes")
    public static Class[] getVlunClasses()
    {
        return getVlunClasses(true, true);
    }

    /**
     * Maps the two flags to the classes the store is queried with: both flags give the base
     * TPDVlun class plus the FC and iSCSI subclasses, active alone gives only the FC and iSCSI
     * subclasses, and template alone gives only the base class.
     */
    @Nonnull
    @SuppressWarnings("rawtypes")
    public static <T extends TPDVlun> Class<T>[] getVlunClasses(final boolean active, final boolean template)
    {
        // Stays empty when both flags are false, so such a call queries the store with no classes
        // at all.
        Class[] classes = new Class[0];
        if (active && template)
        {
            classes = new Class[] { TPDVlun.class, TPDVlunFC.class, TPDVlunISCSI.class };
        }
        else if (active)
        {
            classes = new Class[] { TPDVlunFC.class, TPDVlunISCSI.class };
        }
        else if (template)
        {
            classes = new Class[] { TPDVlun.class };
        }
        return classes;
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getVluns()
    {
        // The raw Class array is cast to Class<T>[] without any runtime check, so the caller's
        // choice of T is not compared against the listed classes.
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(true, true);
        return TPDDataStore.getInstance().get(objClasses);
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getVluns(final String arrayUID)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(true, true);
        return TPDDataStore.getInstance().get(objClasses, arrayUID);
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getVlunsByDomains(final String arrayUID, final Set<String> domains)
    {

        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(true, true);
        // The domain set is passed through unchanged; how it is matched is left to the store's
        // getByDomains.
        return TPDDataStore.getInstance().getByDomains(objClasses, arrayUID, domains);
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getActiveVluns(final String arrayUID)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(true, false);
        return TPDDataStore.getInstance().get(objClasses, arrayUID);
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getTemplateVluns(final String arrayUID)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(false, true);
        return TPDDataStore.getInstance().get(objClasses, arrayUID);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getVlunsByHost(final String arrayUID, final String hostName)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses();
        // The store gets the getter name as a string together with the value to match, here the
        // single host name.
        return TPDDataStore.getInstance().get(objClasses, arrayUID, "getHostName", hostName);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getVlunsByHosts(final String arrayUID, final Collection<String> hostNames)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses();
        // The collection overload of the store's filtered get receives every host name at once
        // instead of one query per host.
        return TPDDataStore.getInstance()
                .get(objClasses, arrayUID, "getHostName", hostNames);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getActiveVlunsByHost(final String arrayUID, final String hostName)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(true, false);
        return TPDDataStore.getInstance().get(objClasses, arrayUID, "getHostName", hostName);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getTemplateVlunsByHost(final String arrayUID, final String hostName)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(false, true);
        return TPDDataStore.getInstance().get(objClasses, arrayUID, "getHostName", hostName);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getActiveVlunsByHosts(final String arrayUID,
            Collection<String> hostNames)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(true, false);
        return TPDDataStore.getInstance()
                .get(objClasses, arrayUID, "getHostName", hostNames);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getTemplateVlunsByHosts(final String arrayUID,
            Collection<String> hostNames)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(false, true);
        return TPDDataStore.getInstance()
                .get(objClasses, arrayUID, "getHostName", hostNames);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getActiveVlunsByVolumes(final String arrayUID,
            Collection<String> volNames)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(true, false);
        // Matches on the VLUN's volume name instead of its host name.
        return TPDDataStore.getInstance().get(objClasses, arrayUID, "getVolumeName", volNames);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getTemplateVlunsByVolumes(final String arrayUID,
            Collection<String> volNames)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(false, true);
        return TPDDataStore.getInstance()
                .get(objClasses, arrayUID, "getVolumeName", volNames);
    }

    /**
     * Returns null, not an empty list, for object sets that are neither HOST nor VOLUME sets. Host
     * sets match template VLUNs on host name and volume sets on volume name, using the set's
     * command name as the value and its parent UID as the array UID.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends TPDVlun> IList<T> getTemplateVlunsByObjectSet(TPDObjectSet objectSet)
    {
        final Class<T>[] objClasses = (Class<T>[]) getVlunClasses(false, true);
        if (objectSet.getType() == TPDObjectSetType.HOST)
        {
            return TPDDataStore.getInstance()
                    .get(objClasses, objectSet.getParentUID(), "getHostName", objectSet.getCmdName());
        }
        else if (objectSet.getType() == TPDObjectSetType.VOLUME)
        {
            return TPDDataStore.getInstance()
                    .get(objClasses, objectSet.getParentUID(), "getVolumeName", objectSet.getCmdName());
        }
        return null;
    }

    /**
     * Creates and returns a map of hosts to VLUNs mapped to that host
     *
     * @param arrayUID
     * @return non-null map
     */
    public static <T extends TPDVlun> Map<String, List<T>> mapVlunsByHost(final String arrayUID)
    {
        // The map is created before the empty check so callers always get a non-null, modifiable
        // map.
        final Map<String, List<T>> host2vluns = new HashMap<>();
        final IList<T> vluns = TPDDataStoreHelper.getVluns(arrayUID);
        if (vluns.isEmpty())
        {
            return host2vluns;
        }
        for (final T vlun : vluns)
        {
            final String hostName = vlun.getHostName();
            // VLUNs without a host name are left out of the map entirely.
            if (hostName == null)
            {
                continue;
            }
            // Creates the list the first time a host is seen; for VLUNs A and B on host h1 and C
            // with no host, the result is {h1=[A, B]}.
            if (!host2vluns.containsKey(hostName))
            {
                host2vluns.put(hostName, new ArrayList<T>());
            }
            host2vluns.get(hostName).add(vlun);
        }
        return host2vluns;
    }

    /**
     * Maps each active VLUN's UID to the total virtual space of the volume it exports, or of that
     * volume's base parent when the volume is a virtual copy.
     */
    public static Map<String, Long> mapVlunsExportedSize(final String arrayUID,
            final Iterable<TPDVlun> vluns)
    {

        final Map<String, Long> sizeMap = new HashMap<>();
        // Both lookup maps are built once up front so each VLUN costs only map lookups instead of
        // a store query.
        final Map<String, TPDVolume> volsByName = TPDDataStore.getInstance().mapByName(
                TPDVolume.class, arrayUID);
        final Map<Long, TPDVolume> volsById = TPDDataStore.getInstance().mapById(TPDVolume.class,
                arrayUID);

        for (final TPDVlun vlun : vluns)
        {
            // Inactive VLUNs get no entry at all, not a zero size.
            if (!vlun.isActive())
            {
                continue;
            }

            final String vlunVolName = vlun.getVolumeName();
            if (vlunVolName == null)
            {
                continue;
            }

            TPDVolume vlunVolume = volsByName.get(vlunVolName);

            if (vlunVolume == null)
            {
                // A VLUN naming a volume that is not in the store for this array is skipped.
                continue;
            }

            if (vlunVolume.getType() == TPDVolumeType.VIRT_COPY)
            {
                // A virtual copy is charged with the size of its base volume, found by walking
                // parents through the ID map.
                vlunVolume = TPDSearchUtil.findBaseParent(vlunVolume, volsById);
            }

            // If no base parent is resolved, the VLUN gets no entry.
            if (vlunVolume != null)
            {
                sizeMap.put(vlun.getUID(), vlunVolume.getVirtualSpace().getTotal());
            }
        }
        return sizeMap;
    }

    public static TPDRemoteCopyCluster getCluster(final TPDRemoteCopy rcopy)
    {
        return getCluster(rcopy.getArrayUID());
    }

    /**
     * Linear scan over every remote-copy cluster in the store; when more than one contains the
     * array, the first in list order wins, and null means none does.
     */
    public static TPDRemoteCopyCluster getCluster(final String arrayUID)
    {
        final IList<TPDRemoteCopyCluster> clusters = TPDDataStore.getInstance().get(
                TPDRemoteCopyCluster.class);
        for (final TPDRemoteCopyCluster cluster : clusters)
        {
            if (cluster.containsSystem(arrayUID))
            {
                return cluster;
            }
        }
        return null;
    }

    /**
     * Returns the first remote-copy object stored for the array, or null when there is none.
     */
    public static TPDRemoteCopy getRemoteCopy(final String arrayUID)
    {
        final IList<TPDRemoteCopy> objects = TPDDataStore.getInstance().get(TPDRemoteCopy.class,
                arrayUID);
        if (!objects.isEmpty())
        {
            return objects.getFirst();
        }
        return null;
    }

    public static IList<TPDArrayTask> getPeerMotionTasks(final String arrayUID)
    {
        // Filters array tasks on the boolean getter isPeerMotion being true.
        return TPDDataStore.getInstance().get(TPDArrayTask.class, arrayUID, "isPeerMotion",
                true);
    }

    public static IList<TPDArrayTask> getProvisioningTasks(final String arrayUID)
    {
        return TPDDataStore.getInstance().get(TPDArrayTask.class, arrayUID, "isProvisioning",
                true);
    }

    /**
     * @param groupUIDs null if not using groups
     * @param clusterUIDs
     * @return
     */
    public static Set<String> getGroupComboUIDs(final Collection<String> clusterUIDs,
            final Collection<String> groupUIDs)
    {
        // A null cluster collection gives null back, while an empty one gives an empty set.
        if (clusterUIDs == null)
        {
            return null;
        }

        Set<String> comboUIDs = new HashSet<>();

        for (String clusterUID : clusterUIDs)
        {
            // Cluster UIDs the store cannot resolve, and clusters without group combos, are
            // skipped silently.
            TPDRemoteCopyCluster cluster = TPDDataStore.getInstance().get(clusterUID);
            if (cluster == null)
            {
                continue;
            }
            final List<TPDRemoteCopyGroupCombo> combos = cluster.getGroupCombo();
            if (combos == null)
            {
                continue;
            }

            for (TPDRemoteCopyGroupCombo combo : combos)
            {
                // An empty group collection is treated like null, so every combo of each cluster
                // is collected; otherwise a combo is kept only if it contains at least one of the
                // given groups.
                if (groupUIDs == null || groupUIDs.isEmpty())
                {
                    // Combos reached through more than one cluster collapse into one entry because
                    // the result is a set.
                    comboUIDs.add(combo.getUID());
                }
                else
                {
                    if (combo.containsAny(groupUIDs))
                    {
                        comboUIDs.add(combo.getUID());
                    }
                }
            }
        }

        return comboUIDs;
    }

    /**
     * Find the tune task for a volume.
     *
     * Returns the task recorded on the volume, otherwise the last tune task if it is running
     *
     * @param volume Volume to find tune task for.
     * @return the tune task. Null if the last one is not running or there is no tune
     *         task.
     */
    public static TPDArrayTask getActiveTuneTask(final TPDVolume volume,
            final boolean copySpace)
    {
        // The volume records -1 when it holds no task ID; only then is the task list searched.
        long taskID = -1;
        if (copySpace)
        {
            taskID = volume.getCopyTuneTask();
        }
        else
        {
            taskID = volume.getUserTuneTask();
        }

        final String arrayUID = volume.getParentUID();
        if (taskID != -1)
        {
            // A recorded task is returned by ID without checking its state.
            return TPDDataStore.getInstance().getById(TPDArrayTask.class, arrayUID, taskID);
        }
        // Without a recorded task, the latest task of the matching tune type for this volume name
        // is taken, and it is returned only if it is still RUNNING.
        long taskType = 3; // copy space tune task type
        if (!copySpace)
        {
            taskType = 4; // user space tune task type
        }
        final IList<TPDArrayTask> tasks = TPDDataStore.getInstance()
                .get(TPDArrayTask.class, arrayUID);
        final TPDArrayTask task = findLastTask(tasks, taskType, volume.getName());
        if (task != null && task.getState() == TPDTaskState.RUNNING)
        {
            return task;
        }
        return null;
    }

    /**
     * Same two-step lookup as getActiveTuneTask: a task ID recorded on the volume wins, otherwise
     * the latest physical copy task naming the volume is returned only while RUNNING.
     */
    public static TPDArrayTask getActivePhysicalCopyTask(final TPDVolume volume)
    {
        final long taskID = volume.getPhysicalCopyTask();

        final String arrayUID = volume.getParentUID();
        if (taskID != -1)
        {
            return TPDDataStore.getInstance().getById(TPDArrayTask.class, arrayUID, taskID);
        }
        final long taskType = 7; // physical copy task type
        final IList<TPDArrayTask> tasks = TPDDataStore.getInstance()
                .get(TPDArrayTask.class, arrayUID);
        final TPDArrayTask task = findLastTask(tasks, taskType, volume.getName());
        if (task != null && task.getState() == TPDTaskState.RUNNING)
        {
            return task;
        }
        return null;
    }

    /**
     * Find the last tune task for a volume.
     *
     * @param volume Volume to find tune task for.
     * @return the last tune task.
     */
    public static TPDArrayTask getTuneTask(final TPDVolume volume,
            final boolean copySpace)
    {
        final String arrayUID = volume.getParentUID();

        long taskType = 3; // copy space tune task type
        if (!copySpace)
        {
            taskType = 4; // user space tune task type
        }
        final IList<TPDArrayTask> tasks = TPDDataStore.getInstance()
                .get(TPDArrayTask.class, arrayUID);
        final TPDArrayTask task = findLastTuneTask(tasks, taskType, volume.getName());
        if (task != null)
        {
            return task;
        }

        return null;
    }

    /**
     * Picks the highest-ID task of type ID 2 whose name contains the CPG name as a whole word,
     * whatever its state.
     */
    public static TPDArrayTask getLastCompactCpgTask(final TPDCpg cpg)
    {
        final IList<TPDArrayTask> tasks = TPDDataStore.getInstance().get(TPDArrayTask.class,
                cpg.getParentUID());
        return findLastTask(tasks, 2, cpg.getName());
    }

    /**
     * The system flag picks type ID 17 over 16; the schedule name must appear as a whole word in
     * the task name.
     */
    public static TPDArrayTask getLastSchedulerTask(final String arrayUID, final String schedName,
            final boolean system)
    {
        final IList<TPDArrayTask> tasks = TPDDataStore.getInstance().get(TPDArrayTask.class,
                arrayUID);
        if (system)
        {
            return findLastTask(tasks, 17, schedName);
        }
        else
        {
            return findLastTask(tasks, 16, schedName);
        }
    }

    /**
     * Returns the matching task with the highest ID, or null if none matches. Matching requires the
     * name to appear in the task name as a whole name, so a volume named "v1" does not match tasks
     * for "v10". The loop throws NullPointerException if a task with a non-null type has a null name.
     */
    private static TPDArrayTask findLastTask(final Iterable<TPDArrayTask> tasks, final long taskType,
            final String name)
    {
        if (tasks == null)
        {
            return null;
        }

        // Tasks with a null type are skipped before their name is read.
        TPDArrayTask task = null;
        for (final TPDArrayTask temp : tasks)
        {
            final TPDXlatType type = temp.getType();

            if (type == null)
            {
                continue;
            }
            if (type.getID().longValue() == taskType && containsName(temp.getName(), name))
            {
                if (task == null)
                {
                    task = temp;
                }
                else
                {
                    // Only a strictly greater ID replaces the current pick, so among equal IDs the
                    // first one seen is kept; for matching IDs 12, 40 and 33 the result is the
                    // task with ID 40.
                    if (task.getID() < temp.getID())
                    {
                        task = temp;
                    }
                }
            }
        }
        return task;
    }

    /**
     * Works like findLastTask but accepts three type IDs: the requested one plus the rollback and
     * restart IDs. The name is checked before the type here, so every task with a non-null type
     * has its name examined.
     */
    private static TPDArrayTask findLastTuneTask(final Iterable<TPDArrayTask> tasks, final long taskType,
            final String name)
    {
        // Type IDs also treated as part of a volume's tune history.
        final long TUNE_VV_ROLLBACK = 5;
        final long TUNE_VV_RESTART = 6;
        if (tasks == null)
        {
            return null;
        }

        TPDArrayTask task = null;
        for (final TPDArrayTask temp : tasks)
        {
            final TPDXlatType type = temp.getType();

            if (type == null)
            {
                continue;
            }
            if (containsName(temp.getName(), name))
            {
                if (type.getID().longValue() == taskType || type.getID().longValue() == TUNE_VV_ROLLBACK
                        || type.getID().longValue() == TUNE_VV_RESTART)
                {
                    if (task == null)
                    {
                        task = temp;
                    }
                    else
                    {
                        if (task.getID() < temp.getID()) { // later id means
                            // later task
                            task = temp;
                        }
                    }
                }
            }
        }
        return task;
    }

    private static boolean containsName(final String taskName, final String name)
    {
        // Slides the name across the task name and accepts the first place where it matches and is
        // bordered by a non-name character or the string's end on both sides. For name v1, "tune
        // v10" fails because the following 0 is a name character, while "tune v1 usr" matches at
        // index 5. A name longer than the task name never enters the loop, and an empty name
        // matches at index 0 of any task name.
        for (int i = 0; i + name.length() <= taskName.length(); i++)
        {
            final int end = i + name.length();
            if (taskName.regionMatches(i, name, 0, name.length())
                    && (i == 0 || !isNameChar(taskName.charAt(i - 1)))
                    && (end == taskName.length() || !isNameChar(taskName.charAt(end))))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isNameChar(final char c)
    {
        // Letters, digits, underscore, dot and hyphen count as part of a name, so v1.snap does not
        // contain the word v1; spaces, commas, slashes and other symbols act as boundaries.
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-';
    }

    /**
     * Collects this array's scheduled tasks whose command starts with createfsnap and has vfsName
     * third from the end and fstoreName second from the end; the last token is not checked.
     */
    public static List<TPDScheduleTask> getCreateFsSnapScheduledTasks(String arrayUID,
                                                                      String vfsName,
                                                                      String fstoreName)
    {
        List<TPDScheduleTask> schedules = new ArrayList<>();
        IList<TPDScheduleTask> possibleSchedules = TPDDataStore.getInstance().get(TPDScheduleTask.class, arrayUID);
        for (final TPDScheduleTask schedule : possibleSchedules)
        {
            String command = schedule.getCommand();
            if (command == null)
            {
                //task has no command to parse
                continue;
            }

            //split on whitespace
            final String[] tokens = command.split("\\s");

            // Four tokens are the fewest that keep the first token apart from the two positions
            // checked near the end.
            if (tokens.length < 4)
            {
                //not enough tokens to be a valid command
                continue;
            }
            int numTokens = tokens.length;
            //command had enough tokens, check the important ones
            if (!(tokens[0].equals(CREATE_FSNAP_TASK_COMMAND)) ||
                !(tokens[numTokens-3].equals(vfsName)) ||
                !(tokens[numTokens-2].equals(fstoreName))
                    )
            {
                //not an important command
                continue;
            }
            schedules.add(schedule);

        }
        return schedules;
    }

    /**
     * Like the three-argument overload, but the command must also carry -fpg followed by fspName
     * either at positions 1 and 2 or at positions 3 and 4.
     */
    public static List<TPDScheduleTask> getCreateFsSnapScheduledTasks(String arrayUID,
                                                                      String fspName,
                                                                      String vfsName,
                                                                      String fstoreName)
    {
        List<TPDScheduleTask> schedules = new ArrayList<>();
        IList<TPDScheduleTask> possibleSchedules = TPDDataStore.getInstance().get(TPDScheduleTask.class, arrayUID);
        for (final TPDScheduleTask schedule : possibleSchedules)
        {
            String command = schedule.getCommand();
            if (command == null)
            {
                //task has no command to parse
                continue;
            }

            //split on whitespace
            final String[] tokens = command.split("\\s");

            // Six tokens guarantee that index 4 exists for the second -fpg position and that the
            // tail checks do not reach the first token.
            if (tokens.length < 6)
            {
                //not enough tokens to be a valid command
                continue;
            }
            int numTokens = tokens.length;
            //command had enough tokens, check the important ones
            if (!(tokens[0].equals(CREATE_FSNAP_TASK_COMMAND)) ||
                !((tokens[1].equals("-fpg") && tokens[2].equals(fspName)) || (tokens[3].equals("-fpg") && tokens[4].equals(fspName))) ||
                !(tokens[numTokens-3].equals(vfsName)) ||
                !(tokens[numTokens-2].equals(fstoreName))
                    )
            {
                //not an important command
                continue;
            }
            schedules.add(schedule);

        }
        return schedules;
    }


    public static List<TPDScheduleTask> getStartFsCleanScheduledTasks(String arrayUID,
                                                                      String fspName)
    {
        List<TPDScheduleTask> schedules = new ArrayList<>();
        IList<TPDScheduleTask> possibleSchedules = TPDDataStore.getInstance().get(TPDScheduleTask.class, arrayUID);
        for (final TPDScheduleTask schedule : possibleSchedules)
        {
            String command = schedule.getCommand();
            if (command == null)
            {
                //task has no command to parse
                continue;
            }

            //split on whitespace
            final String[] tokens = command.split("\\s");

            // Three tokens are the fewest that hold the command name, -fpg and the pool name.
            if (tokens.length < 3)
            {
                //not enough tokens to be a valid command
                continue;
            }
            //command had enough tokens, check the important ones
            if (!(tokens[0].equals(START_FSNAP_CLEAN_TASK_COMMAND)) ||
                !(tokens[1].equals("-fpg") && tokens[2].equals(fspName))
                )
            {
                //not an important command
                continue;
            }
            schedules.add(schedule);

        }
        return schedules;
    }

    /**
     * Collects scheduled tasks whose command begins with startfsav scan and ends with -vfs
     * followed by vfsName.
     */
    public static List<TPDScheduleTask> getStartFsAntivirusScanScheduledTasks(String arrayUID, String vfsName)
    {
        List<TPDScheduleTask> schedules = new ArrayList<>();
        IList<TPDScheduleTask> possibleSchedules = TPDDataStore.getInstance().get(TPDScheduleTask.class, arrayUID);
        for (final TPDScheduleTask schedule : possibleSchedules)
        {
            String command = schedule.getCommand();
            if (command == null)
            {
                //task has no command to parse
                continue;
            }

            //split on whitespace
            final String[] tokens = command.split("\\s");

            // With at least four tokens the two leading and two trailing positions checked below
            // are all different tokens.
            if (tokens.length < 4)
            {
                // Not enough tokens to be a valid command
                continue;
            }
            // Command had enough tokens, check the important ones
            if (!(tokens[0].equals(START_FS_ANTIVIRUS_TASK_COMMAND)) ||
                !(tokens[1].equals(START_FS_ANTIVIRUS_SCAN_TASK_OPTION)) ||
                !(tokens[tokens.length - 2].equals("-vfs")) ||
                !(tokens[tokens.length - 1].equals(vfsName))
                )
            {
                // Not an important command
                continue;
            }

            schedules.add(schedule);
        }

        return schedules;
    }

    public static IList<TPDArrayTask> getRemoteCopyTasks(final String arrayUID)
    {
        // Filters array tasks on the boolean getter isRemoteCopy being true.
        return TPDDataStore.getInstance().get(TPDArrayTask.class, arrayUID, "isRemoteCopy",
                true);
    }

    public static Map<String, TPDObjectSet> mapObjectSets(final String arrayUID,
            final TPDObjectSetType setType)
    {
        // Keys the object sets of the given type by name; getObjectSets below returns the same
        // selection as a list.
        return TPDDataStore.getInstance().mapByName(TPDObjectSet.class, arrayUID, "getType",
                setType);
    }

    public static IList<TPDObjectSet> getObjectSets(final String arrayUID,
            final TPDObjectSetType setType)
    {
        return TPDDataStore.getInstance().get(TPDObjectSet.class, arrayUID, "getType", setType);
    }

    public static TPDFederation getFederation(final String arrayUID)
    {
        // Takes the first federation object stored for the array.
        return TPDDataStore.getInstance().get(TPDFederation.class, arrayUID).getFirst();
    }

    public static <T extends TPDVlun> IList<T> getVvolVluns(final String arrayUID)
    {
        // Queries only the VVol VLUN class, without the active and template split used for other
        // VLUNs.
        return TPDDataStore.getInstance().get(new Class[] { TPDVlunVVol.class }, arrayUID);
    }

    /**
     * For each VVol VLUN whose host name matches per TPDStringUtil.nonNullOrEmptyEquals, looks up
     * the VVol named by the VLUN's volume name and adds it when found.
     */
    public static List<TPDVvol> getExportedVvolsByHost(final String arrayUID,
            final String hostName)
    {
        final IList<TPDVlun> vvolVluns = getVvolVluns(arrayUID);
        if (TPDCollectionUtil.nullOrEmpty(vvolVluns))
        {
            // Returns an immutable empty list here, whereas the other path returns a new
            // ArrayList.
            return Collections.emptyList();
        }
        final List<TPDVvol> exportedVvols = new ArrayList<TPDVvol>();
        for (final TPDVlun vvolVlun : vvolVluns)
        {
            if (!TPDStringUtil.nonNullOrEmptyEquals(vvolVlun.getHostName(),
                    hostName))
            {
                continue;
            }
            final TPDVvol exportedVvol = TPDDataStore.getInstance().getByName(TPDVvol.class,
                    arrayUID,
                    vvolVlun.getVolumeName());
            if (exportedVvol != null)
            {
                // No duplicate check is made, so two matching VLUNs naming the same VVol add it
                // twice.
                exportedVvols.add(exportedVvol);
            }
        }
        return exportedVvols;
    }
    
    /**
     * Helper method to check for and log oddball situation when setting a domain object's domain set
     * 
     * @param domains domain set
     * @return true if the set contains the none domain
     */
    public static boolean containsNoneDomain(final Set<String> domains)
    {
        // A null set fails fast with a NullPointerException carrying this message instead of
        // returning false.
        Preconditions.checkNotNull(domains, "Domain can no longer be looked up by null.  If you mean the DOMAIN_NONE domain please use it");
        if (domains.contains("DOMAIN_###_NONE"))
        {
            // A set such as {DOMAIN_###_NONE, d1} logs a warning and still returns true; the
            // marker on its own returns true without logging.
            if (domains.size() > 1)
            {
                logger.warn("List of accessible domains contains DOMAIN_###_NONE, so there was no need to specify additional domains.");
            }
            return true;
        }
        return false;
    }
}
