package com.zennoro.inform.data.federation;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.internal.util.TPDMigrationUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson skips JSON properties this class does not map instead of failing on them. The
 * destination array is kept in the inherited arrayUID field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPDMigration extends TPDBaseObject
{
    private static final long serialVersionUID = 1L;

    private String userName;
    private String password;
    /**
     * Starts as CLEAR unless a setter changes it; equalProperties compares it by identity.
     */
    private TPDAuthenticationMethod authMethod = TPDAuthenticationMethod.CLEAR;
    private String srcArrayUID = null;
    private String srcItemName = null;
    private String srcItemType = null;
    private boolean srcItemCleanup = false;
    /**
     * Stays null until setMigrationVVSets runs. The getter hides that with an empty list, but
     * create, reset, isCancelable and isVolumeImported iterate this field directly, so it must be
     * set before they are called.
     */
    private List<TPDMigrationVVSet> migrationVVSets = null;
    private Map<String, String> srcDstHostsMap;
    /**
     * Nested string-keyed map with Long values. equalProperties compares it with Map.equals and
     * treats null as equal only to null.
     */
    private Map<String, Map<String, Long>> volumeSetHostExportsMap;
    private Map<String, Map<String, Long>> volumeSetHostSetExportsMap;
    /**
     * Both full constructors start this as an empty map, and the setter refuses null. The
     * no-argument constructor leaves it null.
     */
    private Map<String, String> vvSetCommentMap;
    private List<TPDMigrationRCGroup> migrationRCGroups = null;
    private Map<String, String> destRcGrpUserCpgNameMap;
    private Map<String, String> destRcGrpCopyCpgNameMap;
    private String destRcTargetName;
    private TPDMigrationState state;
    private TPDMigrationActivity currentActivity;
    /**
     * Keyed by activity name, so adding an activity whose name is already present replaces the
     * older entry, whatever its ID.
     */
    private Map<String, TPDMigrationActivity> activityMap;
    private String lastError;
    /**
     * hasConnectionError treats the values 1001, 1002 and 1003 as connection errors, but only when
     * lastError is also set.
     */
    private int lastErrorCode;
    private TPDMigrationType type;
    private boolean pausePeerMotion;
    private Calendar scheduledDateTime;
    private String ownerUID;
    private String ownerName;
    /**
     * The second full constructor overwrites this default; the first constructor and the
     * no-argument constructor keep it.
     */
    private String migrationSourceSystemType = "FED";
    private String usrCpg;
    private TPDTpType provisionType = TPDTpType.TPVV;
    private TPDMigrationPriority priority = TPDMigrationPriority.MEDIUM;
    private boolean compression = false;
    private boolean consistencyGroup = false;

    /**
     * One lock per instance, created inline, so even a deserialized record gets its own. Jackson
     * neither writes nor reads it, and nothing in this class takes it; callers share it through
     * getPriorityLock.
     */
    @JsonIgnore
    private final ReentrantLock priorityLock = new ReentrantLock();

    /**
     * Sets only state, type and the two flags. Every map, the activity map and the volume-set list
     * stay null until setters or create fill them.
     */
    public TPDMigration()
    {
        state = TPDMigrationState.UNKNOWN;
        type = TPDMigrationType.UNKNOWN;
        srcItemCleanup = false;
        pausePeerMotion = false;
    }

    /**
     * The destination UID goes into the inherited arrayUID field. A null CPG-name map becomes a
     * fresh empty map, so getters on an instance built here never return null for those maps. The
     * migration source system type keeps its "FED" default.
     */
    public TPDMigration(final String migrationName, final String migrationUID,
            final TPDMigrationType type, final String fedUUID, final String srcArrayUID,
            final String dstArrayUID, final String srcItemName, final String srcItemType,
            final Map<String, String> destRcGrpUserCpgNameMap,
            final Map<String, String> destRcGrpCopyCpgNameMap, final String destRcTargetName,
            final Calendar scheduledDateTime, final String ownerUID, final String ownerName)

    {
        super(migrationUID, fedUUID);
        this.name = migrationName;
        this.srcArrayUID = srcArrayUID;
        this.arrayUID = dstArrayUID;
        this.srcItemName = srcItemName;
        this.srcItemType = srcItemType;
        // A non-null map is stored by reference, not copied, so later changes by the caller show
        // through this record.
        if (destRcGrpUserCpgNameMap == null)
        {
            this.destRcGrpUserCpgNameMap = new HashMap<String, String>();
        }
        else
        {
            this.destRcGrpUserCpgNameMap = destRcGrpUserCpgNameMap;
        }
        if (destRcGrpCopyCpgNameMap == null)
        {
            this.destRcGrpCopyCpgNameMap = new HashMap<String, String>();
        }
        else
        {
            this.destRcGrpCopyCpgNameMap = destRcGrpCopyCpgNameMap;
        }
        this.destRcTargetName = destRcTargetName;
        this.state = TPDMigrationState.UNKNOWN;
        this.type = type;
        this.srcItemCleanup = false;
        this.pausePeerMotion = false;
        this.vvSetCommentMap = new HashMap<>();
        this.scheduledDateTime = scheduledDateTime;
        this.ownerUID = ownerUID;
        this.ownerName = ownerName;
    }

    /**
     * Takes no remote-copy target or CPG-name maps: both maps always start empty and
     * destRcTargetName stays null. It does take an explicit migration source system type.
     */
    public TPDMigration(final String migrationName, final String migrationUID,
            final TPDMigrationType type, final String fedUUID, final String srcArrayUID,
            final String dstArrayUID, final String srcItemName, final String srcItemType,
            final String migrationSourceSystemType, final Calendar scheduledDateTime,
            final String ownerUID, final String ownerName)
    {
        super(migrationUID, fedUUID);
        this.name = migrationName;
        this.srcArrayUID = srcArrayUID;
        this.arrayUID = dstArrayUID;
        this.srcItemName = srcItemName;
        this.srcItemType = srcItemType;
        this.destRcGrpUserCpgNameMap = new HashMap<String, String>();
        this.destRcGrpCopyCpgNameMap = new HashMap<String, String>();
        this.state = TPDMigrationState.UNKNOWN;
        this.type = type;
        this.srcItemCleanup = false;
        this.pausePeerMotion = false;
        this.vvSetCommentMap = new HashMap<>();
        this.migrationSourceSystemType = migrationSourceSystemType;
        this.scheduledDateTime = scheduledDateTime;
        this.ownerUID = ownerUID;
        this.ownerName = ownerName;
    }

    /**
     * Requires migrationVVSets to be set. Activities are created first, with IDs continuing after
     * the current highest ID. Each volume then gets a null result for all seven phases, and the
     * state becomes NEW. The created and modified stamps come from two separate
     * Calendar.getInstance calls, so they can differ by a few milliseconds.
     */
    public void create()
    {
        createMigrationActivities();
        for (final TPDMigrationVVSet vvSet : migrationVVSets)
        {
            for (final TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                // Recording a null result per phase marks the phase as not yet run. isCancelable
                // and isVolumeImported both treat a null result for their phase as not done.
                vol.setMigrationResult(TPDMigrationPhase.VALIDATING, null);
                vol.setMigrationResult(TPDMigrationPhase.EXPORTING_TO_SYSTEM, null);
                vol.setMigrationResult(TPDMigrationPhase.ADMITTING, null);
                vol.setMigrationResult(TPDMigrationPhase.ADDING_TO_VVSET, null);
                vol.setMigrationResult(TPDMigrationPhase.EXPORTING_TO_HOST, null);
                vol.setMigrationResult(TPDMigrationPhase.IMPORTING, null);
                vol.setMigrationResult(TPDMigrationPhase.POST_PROCESSING, null);
            }
        }
        // The previous state returned by updateState is discarded here.
        updateState(TPDMigrationState.NEW);
        this.setAtlasCreated(Calendar.getInstance());
        this.setAtlasModified(Calendar.getInstance());
    }

    /**
     * Uses the migration name as shown, with no extra formatting.
     */
    @Override
    @JsonIgnore
    public String getDisplayName()
    {
        return this.getName();
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public TPDAuthenticationMethod getAuthMethod()
    {
        return authMethod;
    }

    public void setAuthMethod(TPDAuthenticationMethod authMethod)
    {
        this.authMethod = authMethod;
    }

    /**
     * Scans every TPDFederationCluster in the data store for one whose fedUUID equals parentUID,
     * then caches that cluster's UID in federationUID. If none match, the value already held in
     * federationUID is returned unchanged. parentUID must be non-null, because equals is called on
     * it.
     */
    @Override
    public String getFederationUID()
    {
        for (final TPDBaseObject clusterObj : TPDDataStore.getInstance().get(
                TPDFederationCluster.class))
        {

            TPDFederationCluster cls = (TPDFederationCluster) clusterObj;
            if (parentUID.equals(cls.getFedUUID()))
            {
                federationUID = cls.getUID();
                // Stops at the first matching cluster, so if several clusters share a fedUUID, the
                // one met first in data-store order wins.
                break;
            }
        }
        return federationUID;
    }

    public String getOwnerUID()
    {
        return this.ownerUID;
    }

    public void setOwnerUID(final String ownerUID)
    {
        this.ownerUID = ownerUID;
    }

    public String getOwnerName()
    {
        return this.ownerName;
    }

    public void setOwnerName(final String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getSrcArrayUID()
    {
        return srcArrayUID;
    }

    public void setSrcArrayUID(final String srcArrayUID)
    {
        this.srcArrayUID = srcArrayUID;
    }

    /**
     * Reads and writes the inherited arrayUID field, so the destination UID and arrayUID are
     * always the same value.
     */
    public String getDstArrayUID()
    {
        return arrayUID;
    }

    public void setDstArrayUID(final String dstArrayUID)
    {
        this.arrayUID = dstArrayUID;
    }

    public String getSourceItemName()
    {
        return this.srcItemName;
    }

    public void setSourceItemName(final String srcItemName)
    {
        this.srcItemName = srcItemName;
    }

    public String getSourceItemType()
    {
        return this.srcItemType;
    }

    public void setSourceItemType(final String srcItemType)
    {
        this.srcItemType = srcItemType;
    }

    /**
     * Both CPG-name getters return the live map, so callers can change this record through them.
     */
    public Map<String, String> getDestRcGrpUserCpgNameMap()
    {
        return this.destRcGrpUserCpgNameMap;
    }

    public Map<String, String> getDestRcGrpCopyCpgNameMap()
    {
        return this.destRcGrpCopyCpgNameMap;
    }

    public String getDestRcTargetName()
    {
        return this.destRcTargetName;
    }

    public boolean getSourceItemCleanup()
    {
        return this.srcItemCleanup;
    }

    public void setSourceItemCleanup(final boolean srcItemCleanup)
    {
        this.srcItemCleanup = srcItemCleanup;
    }

    public boolean getPausePeerMotion()
    {
        return pausePeerMotion;
    }

    public void setPausePeerMotion(boolean pausePeerMotion)
    {
        this.pausePeerMotion = pausePeerMotion;
    }

    public Calendar getScheduledDateTime()
    {
        return this.scheduledDateTime;
    }

    /**
     * When the field is null this returns the immutable empty list, and adding to it throws
     * UnsupportedOperationException. Otherwise it returns the live list itself.
     */
    public List<TPDMigrationVVSet> getMigrationVVSets()
    {
        if (migrationVVSets == null)
        {
            return Collections.emptyList();
        }
        return this.migrationVVSets;
    }

    public void setMigrationVVSets(final List<TPDMigrationVVSet> migrationVVSets)
    {
        this.migrationVVSets = migrationVVSets;
    }

    public Map<String, String> getSrcDstHostsMap()
    {
        return srcDstHostsMap;
    }

    public void setSrcDstHostsMap(Map<String, String> srcDstHostsMap)
    {
        this.srcDstHostsMap = srcDstHostsMap;
    }

    public Map<String, Map<String, Long>> getVolumeSetHostExportsMap()
    {
        return volumeSetHostExportsMap;
    }

    public void setVolumeSetHostExportsMap(Map<String, Map<String, Long>> volumeSetHostExportsMap)
    {
        this.volumeSetHostExportsMap = volumeSetHostExportsMap;
    }

    public Map<String, Map<String, Long>> getVolumeSetHostSetExportsMap()
    {
        return volumeSetHostSetExportsMap;
    }

    public void setVolumeSetHostSetExportsMap(
            Map<String, Map<String, Long>> volumeSetHostSetExportsMap)
    {
        this.volumeSetHostSetExportsMap = volumeSetHostSetExportsMap;
    }

    public Map<String, String> getVvSetCommentMap()
    {
        return vvSetCommentMap;
    }

    /**
     * A null argument is ignored and the current map is kept, so this setter cannot clear the
     * field.
     */
    public void setVvSetCommentMap(Map<String, String> vvSetCommentMap)
    {
        if (vvSetCommentMap != null)
        {
            this.vvSetCommentMap = vvSetCommentMap;
        }
    }

    public TPDMigrationState getState()
    {
        return this.state;
    }

    public void setState(TPDMigrationState state)
    {
        this.state = state;
    }

    /**
     * Same assignment as setState but returns the state that was replaced, so a caller can compare
     * it or restore it.
     */
    public TPDMigrationState updateState(final TPDMigrationState state)
    {
        TPDMigrationState previousState = this.state;
        this.state = state;
        return previousState;
    }

    public TPDMigrationType getMigrationType()
    {
        return this.type;
    }

    public void setMigrationType(final TPDMigrationType type)
    {
        this.type = type;
    }

    /**
     * Same null handling as getMigrationVVSets: an immutable empty list, or the live list.
     */
    public List<TPDMigrationRCGroup> getMigrationRCGroups()
    {
        if (migrationRCGroups == null)
        {
            return Collections.emptyList();
        }
        return this.migrationRCGroups;
    }

    public void setMigrationRCGroups(final List<TPDMigrationRCGroup> migrationRCGroups)
    {
        this.migrationRCGroups = migrationRCGroups;
    }

    /**
     * Creates the list on first use. Duplicates and nulls are appended without any check.
     */
    public void addMigrationRCGroups(final TPDMigrationRCGroup migrationRCGroup)
    {
        if (migrationRCGroups == null){
            migrationRCGroups = new ArrayList<TPDMigrationRCGroup>();
        }
        migrationRCGroups.add(migrationRCGroup);
    }

    public String getUsrCpg()
    {
        return usrCpg;
    }

    public void setUsrCpg(String usrCpg)
    {
        this.usrCpg = usrCpg;
    }

    public TPDTpType getProvisionType()
    {
        return provisionType;
    }

    public void setProvisionType(TPDTpType provisionType)
    {
        this.provisionType = provisionType;
    }

    public TPDMigrationPriority getPriority()
    {
        return priority;
    }

    public void setPriority(TPDMigrationPriority priority)
    {
        this.priority = priority;
    }

    public boolean getCompression()
    {
        return compression;
    }

    public void setCompression(boolean compression)
    {
        this.compression = compression;
    }

    public boolean getConsistencyGroup()
    {
        return consistencyGroup;
    }

    public void setConsistencyGroup(boolean consistencyGroup)
    {
        this.consistencyGroup = consistencyGroup;
    }

    /**
     * The getter is hidden from JSON while the setter is explicitly bound to "lastError". Raw text
     * can therefore be read in, but on output the error travels only through encodedLastError.
     */
    @JsonIgnore
    public String getLastError()
    {
        return this.lastError;
    }

    @JsonProperty("lastError")
    public void setLastError(final String errorMsg)
    {
        this.lastError = errorMsg;
    }

    /**
     * Encodes and decodes through the shared migration utility. lastError itself always holds the
     * decoded text.
     */
    public String getEncodedLastError()
    {
        return TPDMigrationUtil.getInstance().encodeString(lastError);
    }

    public void setEncodedLastError(final String encodedLastError)
    {
        this.lastError = TPDMigrationUtil.getInstance().decodeString(encodedLastError);
    }

    public int getLastErrorCode()
    {
        return this.lastErrorCode;
    }

    public void setLastErrorCode(final int errorCode)
    {
        this.lastErrorCode = errorCode;
    }

    /**
     * Returns a fresh list on each call, so changing it does not touch the map. The order follows
     * HashMap iteration, not activity IDs.
     */
    public List<TPDMigrationActivity> getActivities()
    {
        if (this.activityMap == null)
        {
            return Collections.emptyList();
        }

        final List<TPDMigrationActivity> activities = new ArrayList<TPDMigrationActivity>(
                this.activityMap.size());

        activities.addAll(this.activityMap.values());

        return activities;
    }

    /**
     * The map is cleared before the null or empty check, so a null or empty argument leaves an
     * empty but non-null map. Each element must be non-null. A later element with the same name
     * replaces an earlier one.
     */
    public void setActivities(final List<TPDMigrationActivity> activities)
    {
        if (this.activityMap == null)
        {
            this.activityMap = new HashMap<String, TPDMigrationActivity>();
        }
        this.activityMap.clear();

        if (activities == null || activities.isEmpty())
        {
            return;
        }

        for (final TPDMigrationActivity act : activities)
        {
            this.activityMap.put(act.getName(), act);
        }
    }

    /**
     * Ignores null, creates the map on first use, and replaces any activity that already has the
     * same name.
     */
    public void addAcitivity(final TPDMigrationActivity activity)
    {
        if (activity == null)
        {
            return;
        }

        if (this.activityMap == null)
        {
            this.activityMap = new HashMap<String, TPDMigrationActivity>();
        }

        this.activityMap.put(activity.getName(), activity);

    }

    /**
     * Returns null both when no activities exist and when the name is unknown.
     */
    public TPDMigrationActivity getActivity(final String activityName)
    {
        if (this.activityMap == null)
        {
            return null;
        }
        return this.activityMap.get(activityName);
    }

    /**
     * Skips forward over completed activities by looking up ID + 1 and recursing. It stops at the
     * first activity not COMPLETED, or at completeMigration even if that one is completed. Example
     * with IDs 0–12: startMigration (0) and validateVolumes (1) are completed and
     * exportVolume2Destination (2) is RUNNING, so passing ID 0 returns ID 2. If ID + 1 matches no
     * activity, the result is null. activityMap must exist whenever the given activity is
     * completed.
     */
    public TPDMigrationActivity getActivityToRun(final TPDMigrationActivity activity)
    {
        if (activity == null)
        {
            return null;
        }
        if (activity.getState() == TPDMigrationState.COMPLETED
                && !TPDStringUtil.nonNullOrEmptyEquals(activity.getName(), "completeMigration"))
        {
            long nextActivityId = activity.getID() + 1;
            // Compares the next ID with the number of activities, which assumes IDs run without
            // gaps from 0. With 13 activities, only a completed activity with ID 13 or higher is
            // returned as is.
            if (nextActivityId > this.activityMap.size())
            {
                return activity;
            }
            for (final TPDMigrationActivity act : this.activityMap.values())
            {
                if (act.getID() == nextActivityId)
                {
                    return this.getActivityToRun(act);
                }
            }
            return null;
        }

        return activity;
    }

    public TPDMigrationActivity getCurrentActivity()
    {
        return this.currentActivity;
    }

    public void setCurrentActivity(final TPDMigrationActivity currentActivity)
    {
        this.currentActivity = currentActivity;
    }

    /**
     * Sets the current activity to null when no activity has that name.
     */
    public void setCurrentActivityByName(final String activityName)
    {
        this.currentActivity = this.getActivity(activityName);
    }

    public boolean hasConnectionError()
    {
        // A code in the 1001–1003 range with a null message does not count as a connection error.
        if (lastError != null
                && (lastErrorCode == 1001
                        || lastErrorCode == 1002
                || lastErrorCode == 1003))
        {
            return true;
        }
        return false;
    }

    /**
     * A null or empty ownerUID is never owned by this server. In that case every action predicate
     * below returns false, while isTakeOwnershipSupported returns true.
     */
    public boolean isOwnedByMe()
    {
        return StringUtils.isNotEmpty(this.ownerUID)
                && this.ownerUID.equals(TPDMigrationUtil.getInstance().getServerUID());
    }

    /**
     * Retry is offered only for SUSPENDED, COMPLETED_WITH_ERROR and FAILED, and only when this
     * server owns the migration.
     */
    public boolean isRetryable()
    {
        if (!isOwnedByMe())
        {
            return false;
        }
        return state == TPDMigrationState.SUSPENDED ||
                state == TPDMigrationState.COMPLETED_WITH_ERROR ||
                state == TPDMigrationState.FAILED;
    }

    /**
     * Exactly the opposite of isOwnedByMe, including records that have no owner at all.
     */
    public boolean isTakeOwnershipSupported()
    {
        return !isOwnedByMe();
    }

    /**
     * Resume applies only to the paused and operator-action states listed here, and again only for
     * the owner.
     */
    public boolean isResumable()
    {
        if (!isOwnedByMe())
        {
            return false;
        }
        return this.state == TPDMigrationState.RESCAN_NEEDED
                || this.state == TPDMigrationState.UNZONE_NEEDED
                || this.state == TPDMigrationState.RESCAN_AND_UNZONE_NEEDED
                || this.state == TPDMigrationState.SHUTDOWN_NEEDED
                || this.state == TPDMigrationState.PAUSED;
    }

    /**
     * Checks run in a fixed order: ownership, then state, then the current activity's position
     * relative to admitVirtualVolumes. Example with admission at ID 3: a current activity with ID
     * 1 returns true, ID 3 scans the volumes, and ID 5 returns false. The activities must already
     * exist whenever a current activity is set.
     */
    public boolean isCancelable()
    {
        if (!isOwnedByMe())
        {
            return false;
        }

        if (this.state == TPDMigrationState.RUNNING || this.state == TPDMigrationState.CANCELED)
        {
            return false;
        }

        // Looked up before the null check on currentActivity, but used only in the ID comparisons
        // below. It is null if create has not run.
        final TPDMigrationActivity admitActivity = getActivity("admitVirtualVolumes");
        if (currentActivity == null)
        {
            return false;
        }
        else if (currentActivity.getName().equals("cancelMigration"))
        {
            return true;
        }
        else if (currentActivity.getID() < admitActivity.getID())
        {
            return true;
        }
        else if (currentActivity.getID() == admitActivity.getID())
        {
            // Still cancelable while admission is running as long as no volume was admitted
            boolean noVolAdmitted = true;
            // Returns false as soon as any volume in any set reports ADMITTING as OK. A volume
            // with no ADMITTING result yet counts as not admitted.
            for (final TPDMigrationVVSet vvSet : migrationVVSets)
            {
                for (final TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    final TPDMigrationResult result = vol
                            .getMigrationResult(TPDMigrationPhase.ADMITTING);
                    if (result != null && result.getState() == TPDMigrationVolumeState.OK)
                    {
                        noVolAdmitted = false;
                    }
                }
            }
            return noVolAdmitted;
        }

        // Any current activity with a higher ID than admission is past the point of cancelling.
        return false;
    }

    /**
     * Same result as isCancelable.
     */
    public boolean isCancelActionSupported()
    {
        return isCancelable();
    }

    /**
     * Any state other than RUNNING can be deleted by the owner, including NEW and FAILED.
     */
    public boolean isDeletable()
    {
        if (!isOwnedByMe())
        {
            return false;
        }
        return this.state != TPDMigrationState.RUNNING;
    }

    /**
     * Calls equals on state, so the state must be non-null. Priority can change in any
     * non-terminal state; COMPLETED, COMPLETED_WITH_ERROR, CANCELED and FAILED are excluded.
     */
    public boolean isChangePrioritySupported()
    {
        if (!isOwnedByMe())
        {
            return false;
        }
        return (!state.equals(TPDMigrationState.COMPLETED))
        && (!state.equals(TPDMigrationState.COMPLETED_WITH_ERROR))
        && (!state.equals(TPDMigrationState.CANCELED))
        && (!state.equals(TPDMigrationState.FAILED));
    }

    /**
     * Resets every activity, clears each set's export result and replaces each volume's results
     * with null. It leaves state, currentActivity and lastError unchanged. migrationVVSets must be
     * set.
     */
    public void reset()
    {
        if (this.activityMap != null && this.activityMap.values() != null)
        {
            for (final TPDMigrationActivity activity : this.activityMap.values())
            {
                activity.reset();
            }
        }
        for (final TPDMigrationVVSet vvSet : this.migrationVVSets)
        {
            vvSet.setExportResult(null);
            for (final TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                vol.setMigrationResults(null);
            }
        }
    }

    /**
     * Callers that need to serialize priority changes on this record share this lock; this class
     * never locks it itself.
     */
    @JsonIgnore
    public ReentrantLock getPriorityLock()
    {
        return priorityLock;
    }

    // Activities get consecutive IDs after the highest existing one, in execution order
    private void createMigrationActivities()
    {
        // With an empty map the highest ID is −1, so IDs start at 0. A fresh map gets 13
        // activities numbered 0–12. If the names already exist they are replaced, and the new IDs
        // continue after the old highest ID.
        long id = getMaxActivityID() + 1;
        if (activityMap == null)
        {
            activityMap = new HashMap<String, TPDMigrationActivity>();
        }
        activityMap.put("startMigration", new TPDMigrationActivity(id++, "startMigration",
                "Start Peer Motion ...", "startMigration"));
        activityMap.put("validateVolumes", new TPDMigrationActivity(id++, "validateVolumes",
                "Validate volumes to be migrated", "validateVolumes"));
        activityMap.put("exportVolume2Destination", new TPDMigrationActivity(id++,
                "exportVolume2Destination", "Export volumes to destination host",
                "exportVolume2Destination"));
        activityMap.put("admitVirtualVolumes", new TPDMigrationActivity(id++,
                "admitVirtualVolumes", "Admit volumes on destination", "admitVirtualVolumes"));
        activityMap.put("addVolume2VVSets", new TPDMigrationActivity(id++, "addVolume2VVSets",
                "Add virtual volume to VV Sets in destination", "addVolume2VVSets"));
        // type must be non-null. For MDM, completePreMigration takes ID 5, before
        // exportVolume2Hosts at ID 6. For all other types the two swap, giving 5 and 6 the other
        // way round.
        if (type.equals(TPDMigrationType.MDM))
        {
            activityMap.put("completePreMigration", new TPDMigrationActivity(id++,
                    "completePreMigration", "Pre Peer Motion complete",
                    "completePreMigration"));
        }
        activityMap.put("exportVolume2Hosts", new TPDMigrationActivity(id++,
                "exportVolume2Hosts", "Export admitted virtual volumes to hosts",
                "exportVolume2Hosts"));
        if (!type.equals(TPDMigrationType.MDM))
        {
            activityMap.put("completePreMigration", new TPDMigrationActivity(id++,
                    "completePreMigration", "Pre Peer Motion complete",
                    "completePreMigration"));
        }
        activityMap.put("oiuUnexportVirtualVolumes", new TPDMigrationActivity(id++,
                "oiuUnexportVirtualVolumes", "Unexport volumes from source",
                "oiuUnexportVirtualVolumes"));
        activityMap.put("startDataMovement", new TPDMigrationActivity(id++, "startDataMovement",
                "Start data movement ...", "startDataMovement"));
        activityMap.put("scheduleVirtualVolumes", new TPDMigrationActivity(id++,
                "scheduleVirtualVolumes", "Schedule virtual volumes for import",
                "scheduleVirtualVolumes"));
        activityMap.put("importVirtualVolumes", new TPDMigrationActivity(id++,
                "importVirtualVolumes", "Import virtual volumes",
                "importVirtualVolumes"));
        activityMap.put("postMigrationProcess", new TPDMigrationActivity(id++,
                "postMigrationProcess", "Post Peer Motion",
                "postMigrationProcess"));
        // Added last, so it always gets the highest ID. getActivityToRun stops at this name.
        activityMap.put("completeMigration", new TPDMigrationActivity(id++, "completeMigration",
                "Peer Motion complete", "completeMigration"));
    }

    /**
     * Returns −1 for a missing or empty map, which makes the next generated ID 0.
     */
    public long getMaxActivityID()
    {
        long maxActivityID = -1;
        if (this.activityMap == null || this.activityMap.isEmpty())
        {
            return maxActivityID;
        }
        for (final TPDMigrationActivity activity : this.activityMap.values())
        {
            if (activity.getID() > maxActivityID)
            {
                maxActivityID = activity.getID();
            }
        }
        return maxActivityID;
    }

    /**
     * COMPLETED, COMPLETED_WITH_ERROR and CANCELED report 100 outright; FAILED falls through to
     * the average. No volume sets gives 0. Otherwise the result is the rounded mean of the per-set
     * percentages.
     */
    public int getPercentCompleted()
    {
        int total = 0;
        int cnt = 0;
        if (state.equals(TPDMigrationState.COMPLETED)
                || state.equals(TPDMigrationState.COMPLETED_WITH_ERROR)
                || state.equals(TPDMigrationState.CANCELED))
        {
            return 100;
        }
        if (TPDCollectionUtil.nullOrEmpty(migrationVVSets))
        {
            return 0;
        }
        for (TPDMigrationVVSet migrationVvSet : migrationVVSets)
        {
            total += migrationVvSet.getPercentCompleted();
            cnt++;
        }
        // Float division before rounding. Sets at 100, 50 and 0 give 150/3 = 50; sets at 33 and 34
        // give 33.5, which Math.round turns into 34.
        return Math.round(((float) total / (float) cnt));
    }

    /**
     * True only if every volume has an IMPORTING result with a non-null entity ID. It returns
     * false at the first volume without one. With no sets or no volumes it returns true.
     */
    public boolean isVolumeImported()
    {
        for (final TPDMigrationVVSet vvSet : migrationVVSets)
        {
            for (final TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                final TPDMigrationResult result = vol
                        .getMigrationResult(TPDMigrationPhase.IMPORTING);
                if (result == null)
                {
                    return false;
                }
                if (result.getEntityID() == null)
                {
                    return false;
                }
            }
        }
        return true;
    }

    public String getMigrationSourceSystemType()
    {
        return migrationSourceSystemType;
    }

    public void setMigrationSourceSystemType(final String migrationSourceSystemType)
    {
        this.migrationSourceSystemType = migrationSourceSystemType;
    }

    /**
     * Identity, type and base-class checks come first, then field by field. Strings use null-safe
     * StringUtils.equals, lists and Calendar values use TPDCompareUtil, and maps use Map.equals
     * with null matching only null. usrCpg, provisionType, priority, compression, consistencyGroup
     * and srcDstHostsMap are not compared.
     */
    @Override
    public boolean equalProperties(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof TPDMigration))
        {
            return false;
        }
        if (!super.equalProperties(obj))
        {
            return false;
        }

        TPDMigration other = (TPDMigration) obj;
        try
        {
            if (lastErrorCode != other.lastErrorCode)
            {
                return false;
            }
            if (pausePeerMotion != other.pausePeerMotion)
            {
                return false;
            }
            if (srcItemCleanup != other.srcItemCleanup)
            {
                return false;
            }

            // Compares the lists built by getActivities, so two records with no activity map both
            // yield empty lists and match.
            if (!TPDCompareUtil.equals(this.getActivities(), other.getActivities()))
            {
                return false;
            }
            if (authMethod != other.authMethod)
            {
                return false;
            }
            // Uses the activity's own equals, not the name, and null matches only null.
            if (currentActivity != null ? !currentActivity.equals(other.currentActivity)
                    : other.currentActivity != null)
            {
                return false;
            }
            if (destRcGrpCopyCpgNameMap != null ? !destRcGrpCopyCpgNameMap
                    .equals(other.destRcGrpCopyCpgNameMap) : other.destRcGrpCopyCpgNameMap != null)
            {
                return false;
            }
            if (destRcGrpUserCpgNameMap != null ? !destRcGrpUserCpgNameMap
                    .equals(other.destRcGrpUserCpgNameMap)
                    : other.destRcGrpUserCpgNameMap != null)
            {
                return false;
            }
            if (!StringUtils.equals(lastError, other.lastError))
            {
                return false;
            }
            if (!StringUtils.equals(destRcTargetName, other.destRcTargetName))
            {
                return false;
            }
            if (!TPDCompareUtil.equals(migrationRCGroups, other.migrationRCGroups))
            {
                return false;
            }
            if (!StringUtils.equals(migrationSourceSystemType, other.migrationSourceSystemType))
            {
                return false;
            }
            if (!TPDCompareUtil.equals(migrationVVSets, other.migrationVVSets))
            {
                return false;
            }
            if (!StringUtils.equals(ownerName, other.ownerName))
            {
                return false;
            }
            if (!StringUtils.equals(ownerUID, other.ownerUID))
            {
                return false;
            }
            if (!StringUtils.equals(password, other.password))
            {
                return false;
            }
            if (!TPDCompareUtil.equals(scheduledDateTime, other.scheduledDateTime))
            {
                return false;
            }
            if (!StringUtils.equals(srcArrayUID, other.srcArrayUID))
            {
                return false;
            }
            if (!StringUtils.equals(srcItemName, other.srcItemName))
            {
                return false;
            }
            if (!StringUtils.equals(srcItemType, other.srcItemType))
            {
                return false;
            }
            if (state != other.state)
            {
                return false;
            }
            if (type != other.type)
            {
                return false;
            }
            if (!StringUtils.equals(userName, other.userName))
            {
                return false;
            }
            if (vvSetCommentMap != null ? !vvSetCommentMap.equals(other.vvSetCommentMap)
                    : other.vvSetCommentMap != null)
            {
                return false;
            }
            if (volumeSetHostExportsMap != null ? !volumeSetHostExportsMap
                    .equals(other.volumeSetHostExportsMap) : other.volumeSetHostExportsMap != null)
            {
                return false;
            }
            if (volumeSetHostSetExportsMap != null ? !volumeSetHostSetExportsMap
                    .equals(other.volumeSetHostSetExportsMap)
                    : other.volumeSetHostSetExportsMap != null)
            {
                return false;
            }
            // The modification stamp is checked last, so records that differ only in that stamp
            // are not equal.
            if (TPDCompareUtil.equals(getAtlasModified(), other.getAtlasModified()))
            {
                return true;
            }
            return false;
        }
        catch (final Exception e)
        {
            // Any exception thrown by the comparisons is logged with the migration name, and the
            // two records are reported as not equal.
            Logger.getLogger(TPDMigration.class).error(
                    "Error in equalsProperties for " + getName(), e);
            return false;
        }
    }
}
