package com.zennoro.inform.data.rc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Top level class for the remote copy component of a system. It holds the
 * general state of the component (mode, state, error, synchronous long
 * distance) together with the objects that represent its configuration:
 * targets, links, groups and journals.
 *
 * @see TPDRemoteCopyTarget
 * @see TPDRemoteCopyLink
 * @see TPDRemoteCopyGroup
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDRemoteCopy extends TPDBaseObject {

	/**
	 * Holds mode, state, error and flags plus target, link, group and journal lists; any list may
	 * be null and every query treats null as empty.
	 */
	private static final long serialVersionUID = 1L;

	private boolean badConfig = false;
	private TPDXlatType mode = null;
	private TPDXlatType state = null;
	private String error = null;
	private List<TPDRemoteCopyTarget> targets = null;
	private List<TPDRemoteCopyLink> links = null;
	private List<TPDRemoteCopyGroup> groups = null;
	private boolean synchronousLongDistance = false;
	private TPDVersion systemVersion = null;

	private boolean isAsyncEnabled = false;

	private List<TPDRemoteCopyJournal> journals = null;

	public void setBadConfig(boolean badConfig) {
		this.badConfig = badConfig;
	}

	public void setMode(TPDXlatType mode) {
		this.mode = mode;
	}

	public void setState(TPDXlatType state) {
		this.state = state;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setAsyncEnabled(boolean isAsyncEnabled) {
		this.isAsyncEnabled = isAsyncEnabled;
	}

	public void setTargets(List<TPDRemoteCopyTarget> targets) {
		this.targets = targets;
	}

	public void setLinks(List<TPDRemoteCopyLink> links) {
		this.links = links;
	}

	public void setGroups(List<TPDRemoteCopyGroup> groups) {
		this.groups = groups;
	}

	public void setJournals(List<TPDRemoteCopyJournal> journals) {
		this.journals = journals;
	}

	void setSynchronousLongDistance(boolean synchronousLongDistance) {
		this.synchronousLongDistance = synchronousLongDistance;
	}

	public void setSystemVersion(TPDVersion systemVersion) {
		this.systemVersion = systemVersion;
	}

	public boolean isBadConfig() {
		return badConfig;
	}

	public TPDXlatType getMode() {
		return mode;
	}

	public TPDXlatType getState() {
		return state;
	}

	public String getError() {
		return error;
	}

	public boolean isAsyncEnabled() {
		return isAsyncEnabled;
	}

	public List<TPDRemoteCopyTarget> getTargets() {
		return targets;
	}

	public List<TPDRemoteCopyLink> getLinks() {
		return links;
	}

	public List<TPDRemoteCopyGroup> getGroups() {
		return groups;
	}

	public TPDVersion getSystemVersion() {
		return systemVersion;
	}

	public List<TPDRemoteCopyJournal> getJournals() {
		return journals;
	}

	public int getTargetsCount() {
		return targets == null ? 0 : targets.size();
	}

	public boolean hasTargets() {
		return (targets != null && !targets.isEmpty());
	}

	public int getJournalsCount() {
		return journals == null ? 0 : journals.size();
	}

	public boolean hasJournals() {
		return (journals != null && !journals.isEmpty());
	}

	/**
	 * Returns integer arrays that holds the number of targets presented in each
	 * role from the local system. Position 0 of the array holds the number of
	 * targets having 'primary' role and position 1 the number of targets having
	 * 'backup' role
	 *
	 * @return array with the number of targets per role
	 */
	public int[] getTargetsCountByRole() {
		// Index 0 counts targets with at least one natural-source group, index 1 those with a
		// natural-backup group; one target can add to both, so the two values need not sum to the
		// target count.
		int[] count = new int[] { 0, 0 };
		if (targets == null)
			return count;
		for (TPDBaseObject targetObj : targets) {
			TPDRemoteCopyTarget target = (TPDRemoteCopyTarget) targetObj;
			// This overload passes UNKNOWN and a null mode, so every group holding the target
			// counts whatever its role or mode.
			List<TPDRemoteCopyGroup> tgtGroups = getGroups(target);
			boolean na_source = false;
			boolean na_backup = false;
			for (TPDBaseObject groupObj : tgtGroups) {
				TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) groupObj;
				if (group.isNaturalSource())
					na_source = true;
				if (group.isNaturalBackup())
					na_backup = true;
			}
			if (na_source)
				count[0]++;
			if (na_backup)
				count[1]++;
		}
		return count;
	}

	/**
	 * Returns a list of
	 * {@link TPDRemoteCopyGroup} from this object
	 * where their role is equal to given group role
	 *
	 * @param role
	 *            the role in which returned groups are of
	 * @return list of
	 *         {@link TPDRemoteCopyGroup} that are
	 *         of given role
	 */
	public List<TPDBaseObject> getGroups(TPDRCopyGroupRole role) {
		// Roles are compared with ==, so a null role matches only groups whose role is null.
		List<TPDBaseObject> roleGroups = Collections.synchronizedList(new ArrayList<TPDBaseObject>());
		if (groups == null)
			return roleGroups;
		for (TPDBaseObject obj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
			if (group.getRole() == role)
				roleGroups.add(group);
		}
		return roleGroups;
	}

	/**
	 * Returns a list of remote copy groups that are in 'primary' or
	 * 'primary-rev' role and of given mode (any mode if null)
	 *
	 * @param mode
	 *            the mode of the groups to returns
	 * @return list with primary {@link TPDRemoteCopyGroup} objects
	 */
	public List<TPDRemoteCopyGroup> getPrimaryGroups(TPDRemoteCopyMode mode) {
		List<TPDRemoteCopyGroup> priGroups = Collections.synchronizedList(new ArrayList<TPDRemoteCopyGroup>());
		if (groups == null)
			return priGroups;
		for (TPDRemoteCopyGroup group : groups) {
			// Both the natural and the reversed primary role count; a null mode keeps every such
			// group.
			if (group.getRole() == TPDRCopyGroupRole.PRIMARY || group.getRole() == TPDRCopyGroupRole.PRIMARY_REV) {
				if (mode == null) {
					priGroups.add(group);
				} else {
					// A mode other than PERIODIC, SYNC or ASYNC matches no group, so the list is
					// empty rather than unfiltered.
					if (mode == TPDRemoteCopyMode.PERIODIC && group.isPeriodic()) {
						priGroups.add(group);
					} else if (mode == TPDRemoteCopyMode.SYNC && group.isSynchronous()) {
						priGroups.add(group);
					} else if (mode == TPDRemoteCopyMode.ASYNC && group.isAsynchronous()) {
						priGroups.add(group);
					}
				}
			}
		}
		return priGroups;
	}

	/**
	 * Mirror of getPrimaryGroups for the SECONDARY and SECONDARY_REV roles, with the same mode
	 * filtering; the local list name is shared with that method but holds secondary groups.
	 */
	public List<TPDBaseObject> getSecondaryGroups(TPDRemoteCopyMode mode) {
		List<TPDBaseObject> priGroups = Collections.synchronizedList(new ArrayList<TPDBaseObject>());
		if (groups == null)
			return priGroups;
		for (TPDBaseObject obj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
			if (group.getRole() == TPDRCopyGroupRole.SECONDARY || group.getRole() == TPDRCopyGroupRole.SECONDARY_REV) {
				if (mode == null) {
					priGroups.add(group);
				} else {
					if (mode == TPDRemoteCopyMode.PERIODIC && group.isPeriodic()) {
						priGroups.add(group);
					} else if (mode == TPDRemoteCopyMode.SYNC && group.isSynchronous()) {
						priGroups.add(group);
					} else if (mode == TPDRemoteCopyMode.ASYNC && group.isAsynchronous()) {
						priGroups.add(group);
					}
				}
			}
		}
		return priGroups;
	}

	/**
	 * Returns a list of
	 * {@link TPDRemoteCopyGroup} from this object in which given target belongs to
	 *
	 * @param target
	 *            the target for which the groups returned must have it as
	 *            target
	 * @return list of remote copy groups having given target
	 */
	public List<TPDRemoteCopyGroup> getGroups(TPDRemoteCopyTarget target) {
		// UNKNOWN falls through both role branches of the private getGroups, so no role filter is
		// applied.
		return getGroups(target, TPDRCopyGroupRole.UNKNOWN, null);
	}

	/**
	 * Returns a list of
	 * {@link TPDRemoteCopyGroup} from this object in which given target
	 * belongs to AND are in defined role
	 *
	 * @param target
	 *            the target for which the groups returned must have it as
	 *            target AND are in primary role
	 * @return list of remote copy groups having given target and are in primary
	 *         role
	 */
	public List<TPDRemoteCopyGroup> getPimaryGroups(TPDRemoteCopyTarget target, TPDRemoteCopyMode mode) {
		return getGroups(target, TPDRCopyGroupRole.PRIMARY, mode);
	}

	/**
	 * Returns a list of
	 * {@link TPDRemoteCopyGroup} from this object in which given target
	 * belongs to AND are in defined role
	 *
	 * @param target
	 *            the target for which the groups returned must have it as
	 *            target AND are in secondary role
	 * @return list of remote copy groups having given target and are in
	 *         secondary role
	 */
	public List<TPDRemoteCopyGroup> getSecondaryGroups(TPDRemoteCopyTarget target, TPDRemoteCopyMode mode) {
		return getGroups(target, TPDRCopyGroupRole.SECONDARY, mode);
	}

	/**
	 * Returns true if there are any remote copy groups defined for this remote
	 * copy component and that are in primary role
	 *
	 * @return true if there are any remote copy groups in primary role
	 */
	public boolean hasPrimaryGroups() {
		if (groups == null)
			return false;
		for (TPDBaseObject obj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
			if (group.isPrimaryRole())
				return true;
		}
		return false;
	}

	/**
	 * Returns true if there are any remote copy groups defined for this remote
	 * copy component and that are in natural primary (or backup if natural is
	 * false) role
	 *
	 * @param natural
	 *            if true groups role to be checked for are 'primary' otherwise
	 *            'primary-rev'
	 * @return true if there are any remote copy groups in primary role
	 */
	public boolean hasPrimaryGroups(boolean natural) {
		if (groups == null)
			return false;
		for (TPDBaseObject obj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
			if (natural && group.getRole() == TPDRCopyGroupRole.PRIMARY)
				return true;
			if (!natural && group.getRole() == TPDRCopyGroupRole.PRIMARY_REV)
				return true;
		}
		return false;
	}

	/**
	 * Returns a list of synchronous long distance
	 * {@link TPDRemoteCopyGroup} objects that are of given role.
	 *
	 * @param primary
	 *            returned groups role to be primary (or backup) if true (false)
	 * @return list of remote copy groups
	 */
	public List<TPDBaseObject> getSynchLongDistanceGroups(boolean primary) {
		List<TPDBaseObject> sldGroups = Collections.synchronizedList(new ArrayList<TPDBaseObject>());
		if (groups == null)
			return sldGroups;
		for (TPDBaseObject obj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
			// The primary flag must equal the group's own isPrimaryRole result; groups for which
			// it is false all go to the false side.
			if (group.isPrimaryRole() != primary)
				continue;
			if (group.isSynchronousLongDistance())
				sldGroups.add(group);
		}
		return sldGroups;
	}

	/**
	 * Returns a list of remote copy links from this configuration where their
	 * target name matches given target name
	 *
	 * @param target
	 *            the target for which the returned links must have it as their
	 *            target
	 * @return list of remote copy links that have given RC target as their
	 *         target
	 */
	public List<TPDRemoteCopyLink> getLinks(TPDRemoteCopyTarget target) {
		List<TPDRemoteCopyLink> tgtLinks = Collections.synchronizedList(new ArrayList<TPDRemoteCopyLink>());
		if (links == null)
			return tgtLinks;
		// The target must be non-null with a non-null name, or this throws; links with a null
		// target name never match.
		String targetName = target.getName();
		for (TPDRemoteCopyLink link : links)
			if (targetName.equals(link.getTarget()) && !tgtLinks.contains(link))
				tgtLinks.add(link);
		return tgtLinks;
	}

	/**
	 * Returns the number of links associated with this remote copy
	 * configuration that are of given port type
	 *
	 * @param portType
	 *            the type of links to count
	 * @param ignoreReceive
	 *            if true receive links are not counted otherwise if false links
	 *            are counted regardless of their direction (i.e send/recv)
	 * @return the number of RC links of given type
	 */
	public int getLinksCount(TPDPortType portType, boolean ignoreReceive) {
		if (links == null)
			return 0;
		int count = 0;
		for (TPDBaseObject obj : links) {
			TPDRemoteCopyLink link = (TPDRemoteCopyLink) obj;
			// Receive links are skipped only when asked; a null portType matches links whose port
			// type is null.
			if (ignoreReceive && link.isReceive())
				continue;
			if (link.getPortType() == portType)
				count++;
		}
		return count;
	}

	/**
	 * Returns the number of links associated with given remote copy target
	 *
	 * @param target
	 *            target to get links count of
	 * @param ignoreReceive
	 *            true if receive (target) links are not counted(i.e. its target
	 *            link(s))
	 * @return number of links associated with given target
	 */
	public int getLinksCount(TPDRemoteCopyTarget target, boolean ignoreReceive) {
		// This list is never filled, so the contains test below always passes and duplicate
		// entries are each counted, unlike getLinks(target).
		List<TPDBaseObject> tgtLinks = Collections.synchronizedList(new ArrayList<TPDBaseObject>());
		if (links == null)
			return 0;
		int count = 0;
		String targetName = target.getName();
		for (TPDBaseObject obj : links) {
			TPDRemoteCopyLink link = (TPDRemoteCopyLink) obj;
			if (ignoreReceive && link.isReceive())
				continue;
			if (targetName.equals(link.getTarget()) && !tgtLinks.contains(link)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Searches on this RC component a RC link that its 'target' address
	 * matches given address
	 *
	 * @param address
	 *            target address of link to find
	 * @return link in this RC component that has given target address
	 */
	public TPDRemoteCopyLink findLink(String address) {
		if (links == null)
			return null;
		for (TPDBaseObject obj : links) {
			TPDRemoteCopyLink link = (TPDRemoteCopyLink) obj;
			// Only sending links are searched; the address comparison ignores case and never
			// matches a null on either side.
			if (link.isReceive())
				continue;
			if (TPDStringUtil.nonNullEqualsIgnoreCase(link.getAddress(), address))
				return link;
		}
		return null;
	}

	/**
	 * Returns the first non-receive RC link on this RC component that has
	 * given port as its LPID.
	 *
	 * @param portLpid
	 *            port LPID to match links of
	 * @return RC link on this RC component that matches given port or null if none
	 *         are found
	 */
	public TPDRemoteCopyLink findLink(TPDLpid portLpid) {
		if (links == null)
			return null;
		for (TPDBaseObject linkObj : links) {
			TPDRemoteCopyLink link = (TPDRemoteCopyLink) linkObj;
			if (link.isReceive())
				continue;
			// Receive links are skipped here too, unlike isPortUsed, which checks every link.
			if (TPDCompareUtil.equalProperties(portLpid, link.getLpid()))
				return link;
		}
		return null;
	}


	/**
	 * Returns the remote copy target by matching its name with given group target
	 *
	 * @param groupTarget
	 *            group target to search for on this remote copy component
	 * @return found RC target if any matches given group target name,
	 *         otherwise null
	 */
	public TPDRemoteCopyTarget findTarget(TPDRemoteCopyGroupTarget groupTarget) {
		if (targets == null)
			return null;
		for (TPDBaseObject obj : targets) {
			TPDRemoteCopyTarget target = (TPDRemoteCopyTarget) obj;
			// Names match exactly with case; a null name on either side never matches.
			if (TPDStringUtil.nonNullEquals(target.getName(), groupTarget.getName()))
				return target;
		}
		return null;
	}

	public TPDRemoteCopyTarget findTarget(String targetName) {
		if (targets == null)
			return null;
		for (TPDBaseObject obj : targets) {
			TPDRemoteCopyTarget target = (TPDRemoteCopyTarget) obj;
			if (TPDStringUtil.nonNullEquals(target.getName(), targetName))
				return target;
		}
		return null;
	}

	public boolean hasTargetWithSystemID(long systemID) {
		if (targets == null)
			return false;
		for (TPDBaseObject obj : targets) {
			TPDRemoteCopyTarget target = (TPDRemoteCopyTarget) obj;
			if (target.getSystemID() == systemID)
				return true;
		}
		return false;
	}

	/**
	 * Returns an array of various counts calculated at once:
	 * <ul>
	 * <li>0 - number of sync groups</li>
	 * <li>1 - number of periodic groups</li>
	 * <li>2 - number of groups that are in syncing state</li>
	 * <li>3 - number of disaster recovery groups</li>
	 * <li>4 - number of async groups</li>
	 * </ul>
	 *
	 * @return array with various counts of remote copy group types
	 */
	public int[] getGroupsCounts() {
		int[] counts = new int[5];
		// New int arrays already hold zeros, so this fill changes nothing.
		Arrays.fill(counts, 0);
		if (groups != null) {
			for (TPDBaseObject obj : groups) {
				TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
				// The tests are independent, so one group may add to several counts, e.g. a
				// synchronous group that is also syncing adds to index 0 and index 2.
				if (group.isSynchronous())
					counts[0]++;
				if (group.isPeriodic())
					counts[1]++;
				if (group.isSyncing())
					counts[2]++;
				if (group.isDisasterRecovery())
					counts[3]++;
				if (group.isAsynchronous())
					counts[4]++;
			}
		}
		return counts;
	}

	/**
	 * Returns a list of {@link TPDRemoteCopyGroupVolume} that are part of this
	 * remote copy component (i.e, belong to groups that are part of this RC component)
	 *
	 * @return list of RC volumes part of this remote copy component
	 */
	public List<TPDRemoteCopyGroupVolume> getVolumes() {
		List<TPDRemoteCopyGroupVolume> volumes = Collections.synchronizedList(new ArrayList<TPDRemoteCopyGroupVolume>());
		if (groups != null) {
			for (TPDRemoteCopyGroup group : groups) {
				// Volumes of all targets of all groups are appended in group order with no removal
				// of duplicates.
				volumes.addAll(group.getAllTargetsVolumes());
			}
		}
		return volumes;
	}

	/**
	 * Returns true if this remote copy component has any volumes defined
	 * in any of its groups
	 *
	 * @return true if this remote copy component has any volumes defined
	 */
	public boolean hasVolumes() {
		if (groups == null)
			return false;
		for (TPDBaseObject obj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
			if (group.hasVolumes())
				return true;
		}
		return false;
	}

	public boolean groupNameExists(String name) {
		if (groups != null) {
			for (TPDBaseObject group : groups) {
				// Null-safe comparison: a null name matches a group whose name is null.
				if (StringUtils.equals(name, group.getName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if this remote copy's mode is 'Started'
	 *
	 * @return true if this remote copy configuration is started
	 */
	public boolean isStarted() {
		if (mode != null) {
			String description = mode.getDescription();
			// The comparison ignores case, so "started" and "STARTED" both count.
			if (TPDStringUtil.nonNullEqualsIgnoreCase(description, "Started"))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if this remote copy configuration has all of its remote
	 * copy links up/online
	 *
	 * @return true if all of the links for this configuration are online/up
	 */
	public boolean isAllLinksUp() {
		// A null list gives false, but an empty list gives true because no link fails the check.
		if (links == null)
			return false;
		for (TPDBaseObject linkObj : links) {
			TPDRemoteCopyLink link = (TPDRemoteCopyLink) linkObj;
			if (!link.isLinkUp())
				return false;
		}
		return true;
	}


	/**
	 * Returns true if this remote copy configuration has any of its links up/online
	 *
	 * @param ignoreReceive
	 *            true if receive links will not be checked (to be up) for
	 *            determining if any link is up (true) or no link is up (all
	 *            are down)
	 * @return true if any of the links for this configuration is online/up
	 */
	public boolean isAnyLinkUp(boolean ignoreReceive) {
		if (links == null)
			return false;
		for (TPDBaseObject linkObj : links) {
			TPDRemoteCopyLink link = (TPDRemoteCopyLink) linkObj;
			if (ignoreReceive && link.isReceive())
				continue;
			if (link.isLinkUp())
				return true;
		}
		return false;
	}

	/**
	 * Returns true if any of the remote copy groups {@link TPDRemoteCopyGroup} in this
	 * component has configured as synchronous long distance.
	 *
	 * @return true if any remote copy group is synchronous long distance,
	 *         otherwise false. If there are no RC groups defined on this
	 *         component and {@link #synchronousLongDistance} is not set then
	 *         will return false
	 * @see TPDRemoteCopyGroup#isSynchronousLongDistance()
	 */
	public boolean isSynchronousLongDistance() {
		// The stored flag is used only when the group list is null or empty.
		if (groups == null || groups.isEmpty())
			return synchronousLongDistance;
		for (TPDBaseObject obj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
			if (group.isSynchronousLongDistance())
				return true;
		}
		return false;
	}

	/**
	 * Returns true if at least one of the remote copy groups defined on this
	 * remote copy component is a natural source. If no groups are defined and
	 * the component is synchronous long distance, the result is based on the
	 * targets (see {@link #isNaturalSourceByTargetsSLD()}).
	 *
	 * @return true if any of the groups is a natural source
	 */
	public boolean isNaturalSource() {
		// With no groups, null or empty, the answer falls back to the targets, and only for a
		// synchronous long distance component.
		if (groups != null && !groups.isEmpty()) {
			for (TPDBaseObject obj : groups) {
				TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
				if (group.isNaturalSource())
					return true;
			}
		} else {
			if (synchronousLongDistance)
				return isNaturalSourceByTargetsSLD();
		}
		return false;
	}

	/**
	 * Returns true if at least one of the remote copy groups defined on this
	 * remote copy component is a natural backup. If no groups are defined and
	 * the component is synchronous long distance, the result is the opposite
	 * of {@link #isNaturalSourceByTargetsSLD()}.
	 *
	 * @return true if any of the groups is a natural backup,
	 *         otherwise false
	 */
	public boolean isNaturalBackup() {
		if (groups != null && !groups.isEmpty()) {
			for (TPDBaseObject obj : groups) {
				TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) obj;
				if (group.isNaturalBackup())
					return true;
			}
		} else {
			if (synchronousLongDistance) {
				// For a synchronous long distance component without groups, exactly one of natural
				// source and natural backup is true.
				return !isNaturalSourceByTargetsSLD();
			}
		}
		return false;
	}

	/**
	 * Returns whether local system is the source of this Synchronous Long Distance (SLD)
	 * remote copy component. This method requires exactly two remote copy targets defined
	 * locally: one using FC protocol and one using IP.<br>
	 * <code>true</code> is returned if one target is IP and the other FC, in either order.
	 * If the component is not SLD, the local targets are both FC or both IP, or there are
	 * not exactly two targets configured <code>false</code> is returned.
	 *
	 * @return true if the targets identify the local system as SLD source
	 */
	public boolean isNaturalSourceByTargetsSLD() {
		if (!synchronousLongDistance)
			return false;
		if (targets == null)
			return false;
		// only two targets for this type of operation and they must be of different protocols (local)
		if (targets.size() != 2)
			return false;
		// Target order does not matter; one IP and one FC target in any order gives true.
		TPDRemoteCopyTarget target1 = targets.get(0);
		TPDRemoteCopyTarget target2 = targets.get(1);
		if ((target1.isIP() && target2.isFC()) || (target1.isFC() && target2.isIP()))
			return true;
		return false;
	}

	public boolean isPortUsed(TPDLpid portLpid) {
		if (links != null) {
			for (TPDBaseObject linkObj : links) {
				TPDRemoteCopyLink link = (TPDRemoteCopyLink) linkObj;
				if (TPDCompareUtil.equalProperties(portLpid, link.getLpid()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if any remote copy link of this component is on the given
	 * node. Links whose node is not known as a numeric ID are skipped.
	 *
	 * @param nodeID
	 *            node to search for links on
	 *
	 * @return true if at least one link is on given node
	 */
	public boolean isNodeOnlyUsed(long nodeID) {
		if (links != null) {
			for (TPDBaseObject linkObj : links) {
				TPDRemoteCopyLink link = (TPDRemoteCopyLink) linkObj;
				Object linkNode = link.getNode();
				if (linkNode == null)
					continue;
				// Nodes stored as any type other than Long, such as a string, are never matched.
				if (!(linkNode instanceof Long))
					continue;
				long node = (Long) linkNode;
				if (node == nodeID)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if all of the targets are in state 'Ready'
	 *
	 * @return true if targets are defined and all are ready, otherwise false
	 */
	public boolean isAllTargetsReady() {
		// A null list gives false, but an empty list gives true.
		if (targets == null)
			return false;
		for (TPDBaseObject obj : targets) {
			TPDRemoteCopyTarget target = (TPDRemoteCopyTarget) obj;
			if (!target.isReady())
				return false;
		}
		return true;
	}

	/**
	 * A null target list gives null here rather than an empty list, so callers must check for it.
	 */
	public List<TPDRemoteCopyTarget> getTargets(boolean ready) {
		if (targets == null)
			return null;
		List<TPDRemoteCopyTarget> filtered = new ArrayList<TPDRemoteCopyTarget>();
		for (TPDRemoteCopyTarget target : targets)
			if (target.isReady() == ready)
				filtered.add(target);
		return filtered;
	}

	/**
	 * Returns true if given component is part of this remote copy component. This will search
	 * for component not only by first-level configuration component (targets, groups and links)
	 * but also inside the groups
	 *
	 * @param component
	 *            the component to find in this remote copy component
	 * @return true if component is part of this remote copy component
	 */
	public boolean isPartOf(TPDBaseObject component) {
		// The component must be non-null; matching is by UID only.
		return isPartOf(component.getUID());
	}

	public boolean isPartOf(String compUID) {
		if (targets != null) {
			for (TPDBaseObject target : targets) {
				if (TPDStringUtil.nonNullEquals(target.getUID(), compUID))
					return true;
			}
		}
		if (links != null) {
			for (TPDBaseObject link : links) {
				if (TPDStringUtil.nonNullEquals(link.getUID(), compUID))
					return true;
			}
		}
		if (groups != null) {
			for (TPDBaseObject grpObj : groups) {
				TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) grpObj;
				// A group is checked itself before its contents, so a group UID match returns
				// before the nested search.
				if (TPDStringUtil.nonNullEquals(group.getUID(), compUID))
					return true;
				if (group.isPartOf(compUID))
					return true;
			}
		}
		return false;
	}

	/**
	 * Search order is targets, links, then groups and their contents; the first UID match wins.
	 */
	public TPDBaseObject findComponent(String compUID) {
		if (targets != null) {
			for (TPDBaseObject target : targets) {
				if (TPDStringUtil.nonNullEquals(target.getUID(), compUID))
					return target;
			}
		}
		if (links != null) {
			for (TPDBaseObject link : links) {
				if (TPDStringUtil.nonNullEquals(link.getUID(), compUID))
					return link;
			}
		}
		if (groups != null) {
			for (TPDBaseObject objGrp : groups) {
				TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) objGrp;
				if (TPDStringUtil.nonNullEquals(group.getUID(), compUID))
					return group;
				TPDBaseObject grpComp = group.findComponent(compUID);
				if (grpComp != null)
					return grpComp;
			}
		}
		return null;
	}

	public TPDBaseObject findParent(TPDBaseObject child) {
		String childParentUID = child.getParentUID();
		// UID is inherited from the base object; a child whose parent UID is this component's own
		// gets this object back.
		if (TPDStringUtil.nonNullEquals(UID, childParentUID))
			return this;
		if (groups != null) {
			// Only direct groups are checked, so children nested deeper than a group give null.
			for (TPDBaseObject group : groups) {
				if (TPDStringUtil.nonNullEquals(group.getUID(), childParentUID))
					return group;
			}
		}
		return null;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof TPDRemoteCopy))
			return false;
		// Base properties are compared before the general ones and then the four lists; the
		// synchronous long distance flag is not compared.
		if (!super.equalProperties(obj))
			return false;
		TPDRemoteCopy other = (TPDRemoteCopy) obj;
		if (!equalGeneralProperties(other))
			return false;
		if (!TPDCompareUtil.equalProperties(targets, other.targets))
			return false;
		if (!TPDCompareUtil.equalProperties(links, other.links))
			return false;
		if (!TPDCompareUtil.equalProperties(groups, other.groups))
			return false;
		if (!TPDCompareUtil.equalProperties(journals, other.journals))
			return false;

		return true;
	}

	/**
	 * Compares the general properties of two remote copy objects (bad config,
	 * mode, state, async enabled, error and system version)
	 *
	 * @param other
	 *            other remote copy component to compare general properties with
	 * @return true if both objects have the same set of general properties
	 */
	public boolean equalGeneralProperties(TPDRemoteCopy other) {
		if (other == null)
			return false;
		if (badConfig != other.badConfig)
			return false;
		if (!TPDCompareUtil.equalProperties(mode, other.mode))
			return false;
		if (!TPDCompareUtil.equalProperties(state, other.state))
			return false;
		// The comparison list leaves out the synchronous long distance flag, so two objects
		// differing only there compare equal.
		if (isAsyncEnabled() != other.isAsyncEnabled())
			return false;
		if (!StringUtils.equals(error, other.error))
			return false;
		if (!TPDCompareUtil.equalProperties(systemVersion, other.systemVersion))
			return false;
		return true;
	}

	// groups having given target; roles other than PRIMARY/SECONDARY match any role, null mode matches any mode
	List<TPDRemoteCopyGroup> getGroups(
				TPDRemoteCopyTarget target,
				TPDRCopyGroupRole role,
				TPDRemoteCopyMode mode) {
		List<TPDRemoteCopyGroup> tgtGroups = Collections.synchronizedList(new ArrayList<TPDRemoteCopyGroup>());
		if (groups == null)
			return tgtGroups;
		for (TPDRemoteCopyGroup group : groups) {
			if (role == TPDRCopyGroupRole.PRIMARY) {
				// PRIMARY also takes PRIMARY_REV and SECONDARY takes SECONDARY_REV; any other role
				// value skips role filtering.
				if (group.getRole() != role && group.getRole() != TPDRCopyGroupRole.PRIMARY_REV)
					continue;
			} else if (role == TPDRCopyGroupRole.SECONDARY) {
				if (group.getRole() != role && group.getRole() != TPDRCopyGroupRole.SECONDARY_REV)
					continue;
			}
			if (mode != null) {
				if (mode == TPDRemoteCopyMode.PERIODIC && !group.isPeriodic())
					continue;
				if (mode == TPDRemoteCopyMode.SYNC && !group.isSynchronous())
					continue;
				if (mode == TPDRemoteCopyMode.ASYNC && !group.isAsynchronous())
					continue;
			}
			// hasTarget decides membership; the contains check drops duplicates found in the group
			// list.
			if (group.hasTarget(target)) {
				if (!tgtGroups.contains(group))
					tgtGroups.add(group);
			}
		}
		return tgtGroups;
	}

}
