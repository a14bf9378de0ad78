/*
 * Holds one volume's migration settings and progress: names and WWNs, target CPGs, provisioning
 * type, export hosts, volume sets, capability pairs, capacities and a result map keyed by phase
 * value. The constructors and setters normalize their input. A null priority becomes MEDIUM, a
 * blank destination name falls back to the volume name, and several provisioning types are mapped
 * to others. getPercentCompleted reads the result map and, while importing, uses getTaskByID to
 * fetch the array task from the data store and turn its step counter into an overall percentage.
 * equals and hashCode cover the same fields, while compareTo orders by name alone.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored when binding, so payloads with extra fields still
 * deserialize.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPDMigrationVolume extends TPDBaseOp implements Comparable<Object>
{
    private static final long serialVersionUID = 1L;

    private String            domain;
    /**
     * The full constructor seeds this with the volume name, and setDestinationName restores that
     * name whenever it is given null or empty.
     */
    private String            dstName              = null;
    private String            volumeWWN            = null;
    private String            snapshotName         = null;
    private String            snapshotWWN          = null;

    /**
     * A null argument to the constructor or to setPriority becomes MEDIUM, so this stays non-null
     * on those paths.
     */
    private TPDMigrationPriority  priority         = TPDMigrationPriority.MEDIUM;
    /**
     * Only setPriority sets this to true, on every call, even a null or unchanged priority. The
     * constructors leave it false and only setPriorityChanged clears it.
     */
    private boolean           priorityChanged      = false;

    private String            userCpg;
    private String            snapCpg;

    /**
     * The TPVV initializer only survives the no-argument constructor; the other constructors store
     * whatever setProvisionType maps formatType to.
     */
    private TPDTpType             provisionType        = TPDTpType.TPVV;

    private boolean           confirmRescan        = false;
    private boolean           needCompression      = false;

    private String            remoteCopyGroup;

    /**
     * These may stay null; the getters then return an immutable empty list, so callers must go
     * through the setters instead of adding to what the getters return.
     */
    private List<String>      exportHosts;
    private List<String>      vvSets;

    private Map<String, String>   capabilityMap;

    // Migration result (Integer key is the phase's value)
    private Map<Integer, TPDMigrationResult> migrationResults;

    private Calendar          importStartTime;
    private Calendar          scheduledDateTime;

    // capacity
    private long              sizeInBytes          = 0;
    private long              usedSizeInBytes      = 0;
    /**
     * Unlike the other two sizes, this one takes no part in equals or hashCode.
     */
    private long              reservedSizeInBytes;

    // host name - lun ID
    private Map<String, Long> hostExportsLunIdMap;
    // host set - lun ID
    private Map<String, Long> hostSetExportsLunIdMap;

    // Constructor
    public TPDMigrationVolume()
    {
    }

    // Constructor
    public TPDMigrationVolume(String name, String volumeWWN, String arrayUID, String userCpg,
            TPDMigrationPriority priority, TPDTpType formatType)
    {
        this(name, volumeWWN, arrayUID, userCpg, priority, formatType, false);
    }

    // Constructor
    public TPDMigrationVolume(String name, String volumeWWN, String arrayUID, String userCpg,
            TPDMigrationPriority priority, TPDTpType formatType, boolean needCompression)
    {
        super(name);
        this.arrayUID = arrayUID;

        // Starting the destination at the volume name means getDestinationName has a value before
        // any rename.
        this.dstName = name;

        this.volumeWWN = volumeWWN;
        this.userCpg = userCpg;

        if (priority == null)
            this.priority = TPDMigrationPriority.MEDIUM;
        else
            this.priority = priority;

        // Going through the setter applies the type mapping; a null formatType is stored as null.
        setProvisionType(formatType);

        this.needCompression = needCompression;
    }

    public void setDestinationName(String dstName)
    {
        // The fallback reads the inherited name at call time, so the name must already be set for
        // the fallback to give a useful value.
        if (dstName == null || dstName.isEmpty())
            this.dstName = name;
        else
            this.dstName = dstName;
    }

    public String getDestinationName()
    {
        return dstName;
    }

    public void setVolumeWWN(String volumeWWN)
    {
        this.volumeWWN = volumeWWN;
    }

    public String getVolumeWWN()
    {
        return volumeWWN;
    }

    public void setSnapshotName(String snapshotName)
    {
        this.snapshotName = snapshotName;
    }

    public String getSnapshotName()
    {
        return snapshotName;
    }

    public void setSnapshotWWN(String snapshotWWN)
    {
        this.snapshotWWN = snapshotWWN;
    }

    public String getSnapshotWWN()
    {
        return snapshotWWN;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getDomain()
    {
        return domain;
    }

    public TPDMigrationPriority getPriority()
    {
        return priority;
    }

    public void setPriority(TPDMigrationPriority priority)
    {
        if (priority == null)
            this.priority = TPDMigrationPriority.MEDIUM;
        else
            this.priority = priority;

        priorityChanged = true;
    }

    public boolean getPriorityChanged()
    {
        return priorityChanged;
    }

    public void setPriorityChanged(boolean value)
    {
        priorityChanged = value;
    }

    public String getUserCpg()
    {
        return userCpg;
    }

    public void setUserCpg(String userCpg)
    {
        this.userCpg = userCpg;
    }

    public String getSnapCpg()
    {
        return snapCpg;
    }

    public void setSnapCpg(String snapCpg)
    {
        this.snapCpg = snapCpg;
    }

    public void setProvisionType(TPDTpType provisionType)
    {
        // For example, CPVV is stored as FP, TPVV_SD1 as TPVV and DEDUP as TDVV; every other
        // value, null included, is stored unchanged.
        if (provisionType == TPDTpType.BASE || provisionType == TPDTpType.CPVV)
        {
            provisionType = TPDTpType.FP;
        }
        else if (provisionType == TPDTpType.TPVV_SD1)
        {
            provisionType = TPDTpType.TPVV;
        }
        else if(provisionType == TPDTpType.DEDUP)
        {
            provisionType = TPDTpType.TDVV;
        }

        this.provisionType = provisionType;
    }

    public TPDTpType getProvisionType()
    {
        return provisionType;
    }

    public void setConfirmRescan(boolean confirmRescan)
    {
        this.confirmRescan = confirmRescan;
    }

    public boolean getConfirmRescan()
    {
        return confirmRescan;
    }

    public void setNeedCompression(boolean value)
    {
        this.needCompression = value;
    }

    public boolean getNeedCompression()
    {
        return this.needCompression;
    }

    public void setRemoteCopyGroup(String remoteCopyGroup)
    {
        this.remoteCopyGroup = remoteCopyGroup;
    }

    public String getRemoteCopyGroup()
    {
        return remoteCopyGroup;
    }

    public void setExportHosts(List<String> exportHosts)
    {
        this.exportHosts = exportHosts;
    }

    public List<String> getExportHosts()
    {
        if (exportHosts == null)
            return Collections.emptyList();

        return exportHosts;
    }

    public void setVVSets(List<String> vvSets)
    {
        this.vvSets = vvSets;
    }

    public List<String> getVVSets()
    {
        if (vvSets == null)
            return Collections.emptyList();

        return vvSets;
    }

    public void setCapabilityMap(Map<String, String> value)
    {
        this.capabilityMap = value;
    }

    public Map<String, String> getCapabilityMap()
    {
        if (capabilityMap == null)
            return Collections.emptyMap();

        return capabilityMap;
    }

    public void addCapability(String name, String value)
    {
        // The map is created before the name check. A call with an empty name therefore still
        // turns a null map into an empty one, and equals then sees this instance as different from
        // one whose map is still null.
        if (this.capabilityMap == null)
            this.capabilityMap = new HashMap<String, String>();

        // Null or empty names are dropped silently, while a null value is stored under a valid
        // name.
        if (name == null || name.isEmpty())
            return;

        this.capabilityMap.put(name, value);
    }

    // If data is NULL, always return a valid empty Map instead of NULL.
    public Map<Integer, TPDMigrationResult> getMigrationResults()
    {
        if (migrationResults == null)
            return Collections.emptyMap();

        return migrationResults;
    }

    public void setMigrationResults(Map<Integer, TPDMigrationResult> value)
    {
        this.migrationResults = value;
    }

    public TPDMigrationResult getMigrationResult(TPDMigrationPhase phase)
    {
        if (migrationResults == null)
            return null;

        // The key is the phase's numeric value; a null phase throws NullPointerException here.
        return migrationResults.get(phase.getPhaseValue());
    }

    public void setMigrationResult(TPDMigrationPhase phase, TPDMigrationResult result)
    {
        // The map is created on first use, and a second result for the same phase replaces the
        // first.
        if (migrationResults == null)
            this.migrationResults = new HashMap<Integer, TPDMigrationResult>();

        migrationResults.put(phase.getPhaseValue(), result);
    }

    public void setImportStartTime(Calendar value)
    {
        importStartTime = value;
    }

    public Calendar getImportStartTime()
    {
        return importStartTime;
    }

    public void setScheduledDateTime(Calendar value)
    {
        scheduledDateTime = value;
    }

    public Calendar getScheduledDateTime()
    {
        return scheduledDateTime;
    }

    /**
     * Checks phases from the furthest, POST_PROCESSING, down to VALIDATING, and the first phase
     * that has a result decides the value even if earlier phases have none. The fixed values are
     * 2, 4, 6, 8, 9 and 10, then 10 plus 80% of import progress while importing, and 100 after
     * post-processing. A null or empty map gives 0.
     */
    public int getPercentCompleted()
    {
        int percentCompleted = 0;
        if (migrationResults == null)
        {
            percentCompleted = 0;
        }
        else if (migrationResults.get(TPDMigrationPhase.POST_PROCESSING.getPhaseValue()) != null)
        {
            percentCompleted = 100;
        }
        else if (migrationResults.get(TPDMigrationPhase.IMPORTING.getPhaseValue()) != null)
        {
            // We will assume that import process is 80% of total workload
            TPDMigrationResult migrationResult = getMigrationResult(TPDMigrationPhase.IMPORTING);

            int importCompleted = 0;
            // Without a task ID no lookup is tried and the volume reports 10, the same as the
            // scheduling phase.
            if (migrationResult == null || migrationResult.getEntityID() == null)
            {
                percentCompleted = 10;
            }
            else
            {
                // The inherited arrayUID serves as the system UID for the data store lookup.
                TPDArrayTask task = getTaskByID(migrationResult.getEntityID(), arrayUID);
                if (task == null)
                {
                    percentCompleted = 10;
                }
                else
                {
                    // A maxStep of 0 skips the division and leaves importCompleted at 0.
                    if (task.getMaxStep() != 0)
                    {
                        // For example, step 30 of maxStep 40 gives 100 * 30 / 40 = 75.
                        importCompleted = Math.round((100 * task.getStep())
                                / task.getMaxStep());
                    }

                    TPDTaskState taskState = task.getState();
                    // COMPLETED overrides the step ratio with 100, which yields 90 overall; only a
                    // POST_PROCESSING result reaches 100.
                    if (taskState == TPDTaskState.COMPLETED)
                    {
                        importCompleted = 100;
                    }
                    else if ((taskState == TPDTaskState.NEW) || (taskState == TPDTaskState.STARTING))
                    {
                        // NEW and STARTING ignore the step ratio. 11 becomes round(8.8) = 9, plus
                        // 10 gives 19.
                        importCompleted = 11;
                    }
                    else
                    {
                        // A state other than RUNNING with zero step progress gets 20, so 16 + 10 =
                        // 26. A RUNNING task at zero stays at 0, so it reports 10.
                        if (taskState != TPDTaskState.RUNNING && importCompleted == 0)
                            importCompleted = 20;
                    }

                    // Import progress fills the band from 10 to 90. For example, 75 gives
                    // round(60.0) = 60, plus 10 gives 70.
                    percentCompleted = (int) (Math.round(0.8 * importCompleted)) + 10;
                }
            }
        }
        else if (migrationResults.get(TPDMigrationPhase.SCHEDULING.getPhaseValue()) != null)
        {
            percentCompleted = 10;
        }
        else if (migrationResults.get(TPDMigrationPhase.EXPORTING_TO_HOST.getPhaseValue()) != null)
        {
            percentCompleted = 9;
        }
        else if (migrationResults.get(TPDMigrationPhase.ADDING_TO_VVSET.getPhaseValue()) != null)
        {
            percentCompleted = 8;
        }
        else if (migrationResults.get(TPDMigrationPhase.ADMITTING.getPhaseValue()) != null)
        {
            percentCompleted = 6;
        }
        else if (migrationResults.get(TPDMigrationPhase.EXPORTING_TO_SYSTEM.getPhaseValue()) != null)
        {
            percentCompleted = 4;
        }
        else if (migrationResults.get(TPDMigrationPhase.VALIDATING.getPhaseValue()) != null)
        {
            percentCompleted = 2;
        }
        else
        {
            percentCompleted = 0;
        }

        return percentCompleted;
    }

    /**
     * Returns null for a null, non-numeric or negative ID instead of throwing. Otherwise it loads
     * the task from the data store singleton by class, system UID and numeric ID.
     */
    private TPDArrayTask getTaskByID(String taskId, String systemUID)
    {
        if (taskId == null)
        {
            return null;
        }

        long id = 0;
        try
        {
            id = Long.parseLong(taskId);
        }
        catch (NumberFormatException e)
        {
            // Setting -1 on a parse failure lets the single id < 0 check below reject bad text and
            // negative numbers alike.
            id = -1;
        }

        if (id < 0)
        {
            return null;
        }

        return TPDDataStore.getInstance().getById(TPDArrayTask.class, systemUID, id);
    }

    public Map<String, Long> getHostExportsLunIdMap()
    {
        return hostExportsLunIdMap;
    }

    public void setHostExportsLunIdMap(Map<String, Long> hostExportsLunIdMap)
    {
        this.hostExportsLunIdMap = hostExportsLunIdMap;
    }

    public Map<String, Long> getHostSetExportsLunIdMap()
    {
        return hostSetExportsLunIdMap;
    }

    public void setHostSetExportsLunIdMap(Map<String, Long> hostSetExportsLunIdMap)
    {
        this.hostSetExportsLunIdMap = hostSetExportsLunIdMap;
    }

    public long getSizeInBytes()
    {
        return sizeInBytes;
    }

    public void setSizeInBytes(long sizeInBytes)
    {
        this.sizeInBytes = sizeInBytes;
    }

    public long getUsedSizeInBytes()
    {
        return usedSizeInBytes;
    }

    public void setUsedSizeInBytes(long usedSizeInBytes)
    {
        this.usedSizeInBytes = usedSizeInBytes;
    }

    public long getReservedSizeInBytes()
    {
        return reservedSizeInBytes;
    }

    public void setReservedSizeInBytes(long reservedSizeInBytes)
    {
        this.reservedSizeInBytes = reservedSizeInBytes;
    }

    /**
     * Compares only the fields declared here: super.equals is not called, so inherited fields such
     * as name and arrayUID are not compared, and reservedSizeInBytes is also left out.
     */
    @Override
    public boolean equals(Object other0)
    {
        if (other0 == null)
        {
            return false;
        }

        if (this == other0)
        {
            return true;
        }

        if (!(other0 instanceof TPDMigrationVolume))
        {
            return false;
        }

        TPDMigrationVolume other = (TPDMigrationVolume) other0;

        if (confirmRescan != other.confirmRescan)
        {
            return false;
        }

        if (needCompression != other.needCompression)
        {
            return false;
        }

        if (priorityChanged != other.priorityChanged)
        {
            return false;
        }

        if (sizeInBytes != other.sizeInBytes)
        {
            return false;
        }

        if (usedSizeInBytes != other.usedSizeInBytes)
        {
            return false;
        }

        // Null-safe map checks: a null map equals only a null map, so an empty map and a null map
        // differ.
        if (capabilityMap != null ? !capabilityMap.equals(other.capabilityMap)
                : other.capabilityMap != null)
        {
            return false;
        }

        if (!StringUtils.equals(domain, other.domain))
        {
            return false;
        }

        if (!StringUtils.equals(dstName, other.dstName))
        {
            return false;
        }

        // The lists go through TPDCompareUtil.equalsString and the Calendars through
        // TPDCompareUtil.equals, rather than their own equals methods.
        if (!TPDCompareUtil.equalsString(exportHosts, other.exportHosts))
        {
            return false;
        }

        if (hostExportsLunIdMap != null ? !hostExportsLunIdMap.equals(other.hostExportsLunIdMap)
                : other.hostExportsLunIdMap != null)
        {
            return false;
        }

        if (hostSetExportsLunIdMap != null ? !hostSetExportsLunIdMap
                .equals(other.hostSetExportsLunIdMap) : other.hostSetExportsLunIdMap != null)
        {
            return false;
        }

        if (!TPDCompareUtil.equals(importStartTime, other.importStartTime))
        {
            return false;
        }

        if (migrationResults != null ? !migrationResults.equals(other.migrationResults)
                : other.migrationResults != null)
        {
            return false;
        }

        // The enum fields are compared by identity, which is exact for enum constants.
        if (priority != other.priority)
        {
            return false;
        }

        if (provisionType != other.provisionType)
        {
            return false;
        }

        if (!StringUtils.equals(remoteCopyGroup, other.remoteCopyGroup))
        {
            return false;
        }

        if (!TPDCompareUtil.equals(scheduledDateTime, other.scheduledDateTime))
        {
            return false;
        }

        if (!StringUtils.equals(snapCpg, other.snapCpg))
        {
            return false;
        }

        if (!StringUtils.equals(snapshotName, other.snapshotName))
        {
            return false;
        }

        if (!StringUtils.equals(snapshotWWN, other.snapshotWWN))
        {
            return false;
        }

        if (!StringUtils.equals(userCpg, other.userCpg))
        {
            return false;
        }

        if (!StringUtils.equals(volumeWWN, other.volumeWWN))
        {
            return false;
        }

        if (!TPDCompareUtil.equalsString(vvSets, other.vvSets))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // The hash starts from zero and then mixes in each field with the usual
        // multiplier of 31.
        int result = 0;
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (dstName != null ? dstName.hashCode() : 0);
        result = 31 * result + (volumeWWN != null ? volumeWWN.hashCode() : 0);
        result = 31 * result + (snapshotName != null ? snapshotName.hashCode() : 0);
        result = 31 * result + (snapshotWWN != null ? snapshotWWN.hashCode() : 0);
        result = 31 * result + (priority != null ? priority.hashCode() : 0);
        result = 31 * result + (priorityChanged ? 1 : 0);
        result = 31 * result + (userCpg != null ? userCpg.hashCode() : 0);
        result = 31 * result + (snapCpg != null ? snapCpg.hashCode() : 0);
        result = 31 * result + (provisionType != null ? provisionType.hashCode() : 0);
        result = 31 * result + (confirmRescan ? 1 : 0);
        result = 31 * result + (needCompression ? 1 : 0);
        result = 31 * result + (remoteCopyGroup != null ? remoteCopyGroup.hashCode() : 0);
        result = 31 * result + (exportHosts != null ? exportHosts.hashCode() : 0);
        result = 31 * result + (vvSets != null ? vvSets.hashCode() : 0);
        result = 31 * result + (capabilityMap != null ? capabilityMap.hashCode() : 0);
        result = 31 * result + (migrationResults != null ? migrationResults.hashCode() : 0);
        result = 31 * result + (importStartTime != null ? importStartTime.hashCode() : 0);
        result = 31 * result + (scheduledDateTime != null ? scheduledDateTime.hashCode() : 0);
        result = 31 * result + (hostExportsLunIdMap != null ? hostExportsLunIdMap.hashCode() : 0);
        result = 31 * result + (hostSetExportsLunIdMap != null ? hostSetExportsLunIdMap.hashCode()
                : 0);
        // A long is folded to an int by XOR of its high and low halves. For example, 2^32 + 5
        // gives 1 XOR 5 = 4.
        result = 31 * result + (int) (sizeInBytes ^ (sizeInBytes >>> 32));
        result = 31 * result + (int) (usedSizeInBytes ^ (usedSizeInBytes >>> 32));
        return result;
    }

    /**
     * Orders by name only, so two volumes with the same name compare as 0 even when equals returns
     * false; a sorted set keyed on this order keeps only one of them.
     */
    @Override
    public int compareTo(Object other0)
    {
        if (other0 == null)
            return 1;

        if (this == other0)
            return 0;

        // Any object that is not a TPDMigrationVolume sorts after this volume.
        if (!(other0 instanceof TPDMigrationVolume))
            return -1;

        TPDMigrationVolume other = (TPDMigrationVolume) other0;
        // Null names sort before non-null names, and two null names compare as equal.
        if (getName() == null)
            return other.getName() == null ? 0 : -1;
        return other.getName() == null ? 1 : getName().compareTo(other.getName());
    }
}
