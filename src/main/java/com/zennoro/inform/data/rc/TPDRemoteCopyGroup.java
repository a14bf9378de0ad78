/*
 * Models a remote copy group as seen from one system: its role, its list of per-system targets,
 * pending-task flags and settings for the remote CPG and group names. The role is derived from two
 * flags (rolePrimary, naturalPrimary) in getRole. Predicates such as isNaturalSource,
 * isDisasterRecovery and calculatePrimaryName all go through that derivation. Target queries cast
 * each entry of targets to TPDRemoteCopyGroupTarget and combine the per-target answers as "any" or
 * "all", treating a null list as having no targets, though the null results differ between
 * methods. equalProperties checks the superclass first and then compares most local fields one by
 * one.
 */
package com.zennoro.inform.data.rc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.provisioning.TPDRCopyVolumeAccess;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holder class for TPD Remote Copy Group
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDRemoteCopyGroup extends TPDRemoteCopyComponent implements Shadowable {
    private static final long serialVersionUID = 1L;
    private boolean rolePrimary = false; // true when we are primary, false for secondary
    private boolean naturalPrimary = false; // true original primary, false for original secondary
    /**
     * Stays null until setTargets is called. Every query casts its entries to
     * TPDRemoteCopyGroupTarget, so a list holding any other TPDRemoteCopyComponent subtype fails
     * with ClassCastException when it is queried, not when it is set.
     */
    private List<TPDRemoteCopyComponent> targets = null;
    /**
     * The task flags are changed only through setters that return true when the stored value
     * actually changes.
     */
    private boolean failoverTasks = false;
    private boolean recoverTasks = false;
    private boolean restoreTasks = false;
    private boolean reverseTasks = false;
    private boolean syncTasks = false;
    /**
     * Read only by isSwitchFailoverTasks; it is not part of isDisasterRecoveryTasks,
     * isRemoteCopyTasks or equalProperties.
     */
    private boolean switchFailoverTask = false;

    // sham object properties
    private long userCpgId = -1;
    /**
     * -1 is the initial value and also what the getters report for ids above Integer.MAX_VALUE.
     */
    private long snapCpgId = -1;
    private String remoteUserCpgName = "";
    private String remoteSnapCpgName = "";
    /**
     * Group-name suffix removed at its last occurrence by calculateOriginalPrimaryName and
     * calculatePrimaryName.
     */
    private static final String GRP_SUFFIX = ".r";
    private static final String ZERO_PREFIX = "0";

    public Long getUserCpgId() {
        // Only the upper bound is checked: 3000000000 is reported as -1 and 5 stays 5, while a
        // value below Integer.MIN_VALUE passes through unchanged.
        return (userCpgId > Integer.MAX_VALUE) ? -1 : userCpgId;
    }

    public Long getSnapCpgId() {
        return (snapCpgId > Integer.MAX_VALUE) ? -1 : snapCpgId;
    }

    public String getRemoteUserCpgName() {
        return remoteUserCpgName;
    }

    public String getRemoteSnapCpgName() {
        return remoteSnapCpgName;
    }

    public void setUserCpgId(long cpgId) {
        this.userCpgId = cpgId;
    }

    public void setSnapCpgId(long cpgId) {
        this.snapCpgId = cpgId;
    }

    public void setRemoteUserCpgName(String cpgName) {
        this.remoteUserCpgName = cpgName;
    }

    public void setRemoteSnapCpgName(String cpgName) {
        this.remoteSnapCpgName = cpgName;
    }

    /**
     * The field written here is declared further down the class, which Java allows for instance
     * fields.
     */
    public void setShadowObjectTargetMode(String mode) {
        this.shadowObjectTargetMode = mode;
    }

    public String getShadowObjectTargetMode() {
        return shadowObjectTargetMode;
    }


    // This is the mapping to the name of the fields in "remote group name"

    private String remoteName = "";

    private String shadowObjectTargetMode = "";
    /**
     * Starts as null, unlike the other string fields, which start empty; callers reading it must
     * handle null.
     */
    private String asyncJournalName = null;

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setAsyncJournalName(String asyncJournalName) {
        this.asyncJournalName = asyncJournalName;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getAsyncJournalName() {
        return asyncJournalName;
    }

    public TPDRemoteCopyGroup() {
        // Every group sets the inherited domainAllowed flag to true when it is constructed.
        domainAllowed = true;
    }

    public void setRolePrimary(boolean rolePrimary) {
        this.rolePrimary = rolePrimary;
    }

    public void setNaturalPrimary(boolean naturalPrimary) {
        this.naturalPrimary = naturalPrimary;
    }

    public boolean isNaturalPrimary() {
        return naturalPrimary;
    }

    public <T extends TPDRemoteCopyComponent> void setTargets(List<T> targets) {
        // The caller's list is stored as given, so later changes to that list are seen by this
        // group; the unchecked cast accepts any subtype list.
        this.targets = (List<TPDRemoteCopyComponent>) targets;
    }

    /**
     * Returns whether the flag changed. With failoverTasks false, setFailoverTasks(true) returns
     * true, and a second call with true returns false and changes nothing.
     */
    public boolean setFailoverTasks(boolean failoverTasks) {
        if (this.failoverTasks == failoverTasks) {
            return false;
        }
        this.failoverTasks = failoverTasks;
        return true;
    }

    public boolean setRecoverTasks(boolean recoverTasks) {
        if (this.recoverTasks == recoverTasks) {
            return false;
        }
        this.recoverTasks = recoverTasks;
        return true;
    }

    public boolean setRestoreTasks(boolean restoreTasks) {
        if (this.restoreTasks == restoreTasks) {
            return false;
        }
        this.restoreTasks = restoreTasks;
        return true;
    }

    public boolean setReverseTasks(boolean reverseTasks) {
        if (this.reverseTasks == reverseTasks) {
            return false;
        }
        this.reverseTasks = reverseTasks;
        return true;
    }

    public boolean setSyncTasks(boolean syncTasks) {
        if (this.syncTasks == syncTasks) {
            return false;
        }
        this.syncTasks = syncTasks;
        return true;
    }

    public boolean setSwitchFailoverTasks(boolean switchFailoverTasks) {
        if (this.switchFailoverTask == switchFailoverTasks) {
            return false;
        }
        this.switchFailoverTask = switchFailoverTasks;
        return true;
    }

    /**
     * rolePrimary and naturalPrimary map as true/true to PRIMARY, true/false to PRIMARY_REV,
     * false/true to SECONDARY_REV and false/false to SECONDARY.
     */
    public TPDRCopyGroupRole getRole() {
        if (rolePrimary) {
            if (naturalPrimary) {
                return TPDRCopyGroupRole.PRIMARY;
            }
            return TPDRCopyGroupRole.PRIMARY_REV;
        }
        if (naturalPrimary) {
            return TPDRCopyGroupRole.SECONDARY_REV;
        }
        return TPDRCopyGroupRole.SECONDARY;
    }

    public <T extends TPDRemoteCopyComponent> List<T> getTargets() {
        // Unchecked cast: the type chosen by the caller is not verified, so a wrong T fails only
        // when an element is used.
        return (List<T>) targets;
    }

    /**
     * Returns the first target whose isSynchronous matches the argument, so false yields the first
     * non-synchronous target; null if none match or there are no targets.
     */
    public TPDBaseObject getTarget(boolean synchronous) {
        if (targets == null) {
            return null;
        }
        for (TPDBaseObject target : targets) {
            if (((TPDRemoteCopyGroupTarget) target).isSynchronous() == synchronous) {
                return target;
            }
        }
        return null;
    }

    public boolean isFailoverTasks() {
        return failoverTasks;
    }

    public boolean isRecoverTasks() {
        return recoverTasks;
    }

    public boolean isRestoreTasks() {
        return restoreTasks;
    }

    public boolean isReverseTasks() {
        return reverseTasks;
    }

    public boolean isSyncTasks() {
        return syncTasks;
    }

    public boolean isSwitchFailoverTasks() {
        return switchFailoverTask;
    }

    /**
     * Counts only failover, recover, restore and reverse; sync and switch-failover flags do not
     * make this true.
     */
    public boolean isDisasterRecoveryTasks() {
        return failoverTasks || recoverTasks || restoreTasks || reverseTasks;
    }

    public boolean isRemoteCopyTasks() {
        return isDisasterRecoveryTasks() || syncTasks;
    }

    public boolean isPrimaryRole() {
        return rolePrimary;
    }

    public boolean isSecondaryRole() {
        // There is no third state: any group that is not primary is reported as secondary.
        return !rolePrimary;
    }

    /**
     * PRIMARY and SECONDARY_REV are exactly the roles with naturalPrimary set, so this returns the
     * naturalPrimary flag whatever the current role.
     */
    public boolean isNaturalSource() {
        TPDRCopyGroupRole role = getRole();
        if (role == TPDRCopyGroupRole.PRIMARY) {
            return true;
        }
        if (role == TPDRCopyGroupRole.SECONDARY_REV) {
            return true;
        }
        return false;
    }

    /**
     * SECONDARY and PRIMARY_REV are the roles with naturalPrimary clear, so this is always the
     * opposite of isNaturalSource.
     */
    public boolean isNaturalBackup() {
        TPDRCopyGroupRole role = getRole();
        if (role == TPDRCopyGroupRole.SECONDARY) {
            return true;
        }
        if (role == TPDRCopyGroupRole.PRIMARY_REV) {
            return true;
        }
        return false;
    }

    public List<TPDRemoteCopyGroupVolume> getAllTargetsVolumes() {
        // A new synchronized list is built on each call; targets with null volume lists are
        // skipped and volumes shared between targets appear once per target.
        List<TPDRemoteCopyGroupVolume> allVolumes = Collections.synchronizedList(new ArrayList<TPDRemoteCopyGroupVolume>());
        if (targets == null) {
            return allVolumes;
        }

        for (TPDRemoteCopyComponent target : targets) {
            List<TPDRemoteCopyGroupVolume> volumes = ((TPDRemoteCopyGroupTarget) target).getVolumes();
            if (volumes != null) {
                allVolumes.addAll(volumes);
            }
        }
        return allVolumes;
    }

    /**
     * Every target must report volumes; an empty non-null list returns true, while a null list
     * returns false.
     */
    public boolean hasVolumes() {
        if (targets == null) {
            return false;
        }
        for (TPDBaseObject obj : targets) {
            TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) obj;
            if (!target.hasVolumes()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasTarget(TPDRemoteCopyTarget target) {
        if (targets == null) {
            return false;
        }
        // The argument's name must be non-null, because equals is called on it; targets are
        // matched by name only.
        String targetName = target.getName();
        for (TPDBaseObject targetObj : targets) {
            TPDRemoteCopyGroupTarget grpTarget = (TPDRemoteCopyGroupTarget) targetObj;
            if (targetName.equals(grpTarget.getName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isPeriodic() {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (((TPDRemoteCopyGroupTarget) target).isPeriodic()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSynchronous() {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (((TPDRemoteCopyGroupTarget) target).isSynchronous()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAsynchronous() {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (((TPDRemoteCopyGroupTarget) target).isAsynchronous()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSyncing() {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (((TPDRemoteCopyGroupTarget) target).isSyncing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for the two reversed roles, that is, whenever rolePrimary and naturalPrimary differ.
     */
    public boolean isDisasterRecovery() {
        TPDRCopyGroupRole role = getRole();
        if ((role == TPDRCopyGroupRole.PRIMARY_REV) || (role == TPDRCopyGroupRole.SECONDARY_REV)) {
            return true;
        }
        return false;
    }

    public boolean isSynchronousLongDistance() {
        // Decided purely by the count of exactly two targets; the targets' modes are not
        // inspected.
        if ((targets != null) && (targets.size() == 2)) {
            return true;
        }
        return false;
    }

    public boolean isStartedOnAnyTarget() {
        if (targets != null) {
            for (TPDBaseObject targetObj : targets) {
                TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) targetObj;
                if (target.isStarted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null list gives false, but an empty list gives true because no target fails the check.
     */
    public boolean isStartedOnAllTargets() {
        if (targets != null) {
            for (TPDBaseObject targetObj : targets) {
                TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) targetObj;
                if (!target.isStarted()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isStopped() {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (((TPDRemoteCopyGroupTarget) target).isStopped()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isStartedOnAllTargets: null gives false, empty gives true.
     */
    public boolean isStoppedOnAllTargets() {
        if (targets != null) {
            for (TPDBaseObject targetObj : targets) {
                TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) targetObj;
                if (!target.isStopped()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isStoppedOnAnyTarget() {
        if (targets != null) {
            for (TPDBaseObject targetObj : targets) {
                TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) targetObj;
                if (target.isStopped()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other all-targets checks, a null list gives true here.
     */
    public boolean isNewOnAllTargets() {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (!((TPDRemoteCopyGroupTarget) target).isNew()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isNew() {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (((TPDRemoteCopyGroupTarget) target).isNew()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Volumes are writable only while this side holds the primary role; either secondary role
     * gives read-only.
     */
    public TPDRCopyVolumeAccess getVolumesAccess() {
        TPDRCopyVolumeAccess access = TPDRCopyVolumeAccess.READ_WRITE;
        if (!rolePrimary) {
            access = TPDRCopyVolumeAccess.READ_ONLY;
        }
        return access;
    }

    /**
     * Returns the first target whose system name matches, in list order; null when nothing
     * matches.
     */
    public TPDRemoteCopyGroupTarget findTarget(String systemName) {
        if (targets == null) {
            return null;
        }
        for (TPDBaseObject obj : targets) {
            TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) obj;
            if (TPDStringUtil.nonNullEquals(target.getTargetSystemName(), systemName)) {
                return target;
            }
        }
        return null;
    }

    public TPDRemoteCopyGroupTarget findTarget(long systemID) {
        if (targets == null) {
            return null;
        }
        for (TPDBaseObject obj : targets) {
            TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) obj;
            // Compares the primitive system id directly, so the first target with an equal id
            // wins.
            if (target.getTargetSystemID() == systemID) {
                return target;
            }
        }
        return null;
    }

    /**
     * Return the name of the primary group based on the current group master name and remote name. This calculation assumes current view is from
     * the disaster recovery perspective.
     */
    public String calculateOriginalPrimaryName() {
        // Of name and remoteName, the one nullCompare orders first is taken as the original
        // primary name.
        String originalPrimaryName = null;

        // check if this is original primary or secondary
        int comp = TPDStringUtil.nullCompare(name, remoteName);
        if (comp < 0) {
            originalPrimaryName = name;
        } else if (comp > 0) {
            originalPrimaryName = remoteName;
        } else {
            // names compare equal: strip the ".r" group suffix, if present, to get the primary name
            int index = name.lastIndexOf(GRP_SUFFIX);
            originalPrimaryName = index == -1 ? name : name.substring(0, index);
        }
        return originalPrimaryName;
    }

    /**
     * Return the name of the original remote group.
     */
    public String calculateOriginalRemoteName() {
        String originalRemoteName;

        // check it this is remote primary or secondary
        if (TPDStringUtil.nullCompare(name, remoteName) > 0) {
            originalRemoteName = name;
        } else {
            originalRemoteName = remoteName;
        }
        return originalRemoteName;
    }

    /**
     * Return the name of the volume group based on the current group master name and role.
     * 
     * If this is the natural source, then this method will return the current master name. Otherwise it will return the master name with
     * the trailing group suffix removed.
     */
    public String calculatePrimaryName() {
        return calculatePrimaryName(name, getRole());
    }

    /**
     * Used by the instance overload with the current name and role. For PRIMARY or SECONDARY_REV
     * the name is returned unchanged; otherwise "vg.r" becomes "vg" and a name without ".r" is
     * returned as is. A null groupName throws here for those other roles.
     */
    public static String calculatePrimaryName(String groupName, TPDRCopyGroupRole groupRole) {
        if ((groupRole == TPDRCopyGroupRole.PRIMARY) || (groupRole == TPDRCopyGroupRole.SECONDARY_REV)) {
            return groupName;
        }

        // should remove the GRP_SUFFIX from DR primary volume group name
        int index = groupName.lastIndexOf(GRP_SUFFIX);
        if (index == -1) {
            return groupName;
        } else {
            return new String(groupName.substring(0, index));
        }
    }


    /**
     * Each target is checked by its own UID first and then asked about the components below it, so
     * a match at either level returns true.
     */
    public boolean isPartOf(String compUID) {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (TPDStringUtil.nonNullEquals(target.getUID(), compUID)) {
                    return true;
                }
                if (((TPDRemoteCopyGroupTarget) target).isPartOf(compUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches targets in list order, checking each target's own UID before its nested components,
     * and returns the first hit or null.
     */
    public TPDBaseObject findComponent(String compUID) {
        if (targets != null) {
            for (TPDBaseObject target : targets) {
                if (TPDStringUtil.nonNullEquals(target.getUID(), compUID)) {
                    return target;
                }
                TPDBaseObject obj = ((TPDRemoteCopyGroupTarget) target).findComponent(compUID);
                if (obj != null) {
                    return obj;
                }
            }
        }
        return null;
    }

    @Override
    public TPDComponentState getComponentState() {
        // Builds the state translation from the numeric value and text of the inherited
        // overallState, so overallState must be non-null.
        TPDXlatType stateXlat = TPDXlatType.build(BigInteger.valueOf(overallState.getStateValue()), overallState.toString());
        TPDComponentState compState = TPDComponentState.build(stateXlat, overallState);
        return compState;
    }


    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof TPDRemoteCopyGroup)) {
            return false;
        }

        // The superclass comparison runs first, so inherited fields are checked before the local
        // ones.
        if (!super.equalProperties(obj)) {
            return false;
        }
        TPDRemoteCopyGroup other = (TPDRemoteCopyGroup) obj;

        // check local fields
        if (rolePrimary != other.rolePrimary) {
            return false;
        }
        if (naturalPrimary != other.naturalPrimary) {
            return false;
        }
        // Target lists are compared through TPDCompareUtil, so their element properties decide
        // equality, not object identity.
        if (!TPDCompareUtil.equalProperties(targets, other.targets)) {
            return false;
        }
        if (failoverTasks != other.failoverTasks) {
            return false;
        }
        if (recoverTasks != other.recoverTasks) {
            return false;
        }
        if (restoreTasks != other.restoreTasks) {
            return false;
        }
        if (reverseTasks != other.reverseTasks) {
            return false;
        }
        if (syncTasks != other.syncTasks) {
            return false;
        }

        // sham object properties
        if (userCpgId != other.userCpgId) {
            return false;
        }
        if (snapCpgId != other.snapCpgId) {
            return false;
        }
        if (!StringUtils.equals(remoteUserCpgName, other.remoteUserCpgName)) {
            return false;
        }
        if (!StringUtils.equals(remoteSnapCpgName, other.remoteSnapCpgName)) {
            return false;
        }
        // remoteName is compared, but shadowObjectTargetMode, asyncJournalName and
        // switchFailoverTask are not, so groups differing only in those still count as equal.
        if (!StringUtils.equals(remoteName, other.remoteName)) {
            return false;
        }

        return true;
    }

}
