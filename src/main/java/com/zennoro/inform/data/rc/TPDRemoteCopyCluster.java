/*
 * Keeps the remote copy members of one cluster keyed by UID, with each member's RCIP and RCFC port
 * maximum, and derives cached facts about the cluster from them: member count, natural source and
 * backup counts, whether every target points back into the cluster, and a configuration type. The
 * add and remove methods change the maps and then call setInternalProperties, which recomputes
 * those cached fields; isAddTargetAllowed, isAddLinkAllowed and the QW checks read them
 * afterwards. Group combos are stored by setGroupsCombo without recalculation, so they affect the
 * config type only from the next add, remove or resetInternalProperties. Almost every query works
 * on the sorted snapshot list from getRemoteCopies rather than on the live map.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoIdBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Represents a cluster for remote copy systems.
 * </p>
 */

public class TPDRemoteCopyCluster extends TPDNoIdBaseObject {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Members keyed by their UID; add, remove and getRemoteCopies change or copy it under this
	 * object's lock, while isEmpty reads it without the lock.
	 */
	private Map<String, TPDRemoteCopy> rcopiesMap;
	/**
	 * Port maxima keyed by member UID, filled by add; isAddLinkAllowed unboxes the entries for the
	 * given copy and each resolved target, so those UIDs are expected to have been added.
	 */
	private Map<String, Long> maxRcipPortsMap;
	private Map<String, Long> maxRcfcPortsMap;
	
	/**
	 * Cached map size from the last recalculation, not a live count.
	 */
	private int rcopiesCount;	
	private List<TPDRemoteCopyGroupCombo> groupsCombo;
	private boolean connectedToAll;
	private int naturalSourcesCount;
	private int naturalBackupsCount;
	private TPDRCopyConfigType configType;
	/**
	 * The two fan-out limits and maxSystems use -1 for never set; setInternalProperties overwrites
	 * them only when it is passed a oneToNmaxN other than -1.
	 */
	private long oneToNmaxN;
	private long NtoOneMaxN;
	/**
	 * The larger fan-out limit plus one; for example oneToNmaxN 4 and NtoOneMaxN 2 give 5.
	 */
	private long maxSystems;
	
	/**
	 * Created on the first setQWAutoStart; until then every lookup answers false.
	 */
	private Map<String, Boolean> qwAutoStart;
	
	/**
	 * Upper bounds on the per-system port maxima while the cluster is in 1:1 mixed mode.
	 */
	static final int MAX_MIXED_MODE_LINKS_PER_IPTYPE = 2;
	static final int MAX_MIXED_MODE_LINKS_PER_FCTYPE = 2;
		
	public TPDRemoteCopyCluster() {
		rcopiesMap = new ConcurrentHashMap<String, TPDRemoteCopy>();
		maxRcipPortsMap = new HashMap<String, Long>();
		maxRcfcPortsMap = new HashMap<String, Long>();
				
		rcopiesCount = 0;		
		groupsCombo = null;
		connectedToAll = false;
		naturalSourcesCount = 0;
		naturalBackupsCount = 0;
		configType = TPDRCopyConfigType.UNKNOWN;
		oneToNmaxN = -1;
		NtoOneMaxN = -1;
		maxSystems = -1;
		
		qwAutoStart = null;
	}
	
	
	/**
	 * Answers only for the 1:N and N:1 types; the centre is taken to be the member with the most
	 * targets, and its array UID is returned.
	 */
	public String getCenterOfConfigurationFor_1toN_or_Nto1() {
		
		if ((!getConfigType().equals(TPDRCopyConfigType.N_TO_ONE)) && (!getConfigType().equals(TPDRCopyConfigType.ONE_TO_N)))
			return null;
				
		TPDRemoteCopy rc = (TPDRemoteCopy)getMostTargetsRemoteCopy();
		
		return (rc != null) ? rc.getArrayUID() : null;
	}	

		
	// 1:1 Mixed mode check
	public boolean isOneToOneMixedMode() {
		
		// Mixed mode needs exactly two members with the same number of targets, 2 or 3, where all
		// targets of each copy name one system and each copy's targets name the other copy;
		// swapping the two copies gives the same result, so the sort order does not matter.
		if(!getConfigType().equals(TPDRCopyConfigType.ONE_TO_ONE))
			return false;
		
		if(getRemoteCopies().size() != 2)
			return false;
		
		TPDRemoteCopy rc1 = getRemoteCopies().get(0);
		List <TPDRemoteCopyTarget> targets1 = rc1.getTargets();
		TPDRemoteCopy rc2 = getRemoteCopies().get(1);
		List <TPDRemoteCopyTarget> targets2 = rc2.getTargets();
		
		if(targets1.size() != targets2.size())
			return false;
		if(targets1.size() < 2 || targets1.size() > 3)
			return false;
		if(targets2.size() < 2 || targets2.size() > 3)
			return false;
		
		TPDRemoteCopyTarget source1 = targets1.get(0);
		TPDRemoteCopyTarget source2 = targets1.get(1);
		TPDRemoteCopyTarget target1 = targets2.get(0);
		TPDRemoteCopyTarget target2 = targets2.get(1);
		TPDRemoteCopyTarget source3 = null;
		TPDRemoteCopyTarget target3 = null;
		
		if(targets1.size() == 3) {
			source3 = targets1.get(2);
			target3 = targets2.get(2);
		}
		if((targets1.size() == 2) && (!source1.getSystemName().equals(source2.getSystemName()) || !target1.getSystemName().equals(target2.getSystemName())))
			return false;
		if((targets1.size() == 3)&& (!source1.getSystemName().equals(source2.getSystemName()) ||
				!source1.getSystemName().equals(source3.getSystemName()) ||
				!target1.getSystemName().equals(target2.getSystemName()) ||
				!target1.getSystemName().equals(target3.getSystemName())))
			return false;
		// With all system names already shown to be equal per side, checking the first target of
		// each side settles the cross-reference.
		if((source1.getSystemName().equals(rc2.getName())) &&
				(target1.getSystemName().equals(rc1.getName())))
			return true;				
		else
			return false;
	
	}
	
	@Override
	public String getName() {
		// The resource key is built from the runtime class, for example
		// "TPDRemoteCopyCluster.NAME", so a subclass looks up its own key.
		String key = this.getClass().getSimpleName() + ".NAME";
		
		return TPDI18N.getLocalizedString(key);
	}
	
	
	public int getRCopiesCount() {
		return this.rcopiesCount;
	}
	
	public  boolean isSystemAllowed(TPDBaseObject system) {
		
		// Wraps the single system so one version rule serves both entry points.
		List<TPDBaseObject> systems = TPDCollectionUtil.create(system);
		
		return isSystemsAllowed(systems);
	}
	
	public boolean isSystemsAllowed(List<TPDBaseObject> systems) {
		
		// Find the lowest system version in the current RC Cluster
		TPDVersion current = null;
		// If the cluster is empty, current stays null and every system is allowed.
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		for (TPDBaseObject rcopy : rcopies) {
			TPDVersion rcVersion = ((TPDRemoteCopy)rcopy).getSystemVersion();
			if (current == null) {
				current = rcVersion;
				continue;
			}
			if (rcVersion.lessThan(current))
				current = rcVersion;
		}
		
		if (current == null)
			return true;
		
		// Reject the systems if a base version differs and either side runs '2.2.4'
		for (TPDBaseObject system : systems) {
			// Each candidate must be a TPDStorageArray, or this cast fails.
			TPDVersion sysVersion = ((TPDStorageArray)system).getVersion();
			if (current.compareBase(sysVersion) == 0)
				continue;
			
			// A differing base blocks the candidate only when 2.2.4 is involved; for example a
			// cluster whose lowest version is 2.3.1 accepts a 3.1.2 system, but one whose lowest
			// is 2.2.4 rejects it.
			if (current.isBaseEquals("2.2.4") || (sysVersion.isBaseEquals("2.2.4")))
				return false;
			
		}
		
		return true;
	}
	
	// *** LOAD ***
	
	public synchronized boolean add(TPDRemoteCopy remoteCopy, long oneToNmaxN, long NtoOneMaxN, long maxRcipPorts, long maxRcfcPorts) {
		
		// Re-adding a UID that is already present replaces the member and returns true; a new UID
		// returns false.
		boolean update = false;
		
		String rcopyUID = remoteCopy.getUID();
		if (rcopiesMap.containsKey(rcopyUID)) {
			rcopiesMap.remove(rcopyUID);
			update = true;
		}
		
		rcopiesMap.put(rcopyUID, remoteCopy);
		// Must follow the put so the recalculated counts include this member; passing -1 for
		// oneToNmaxN keeps the limits already stored.
		setInternalProperties(oneToNmaxN, NtoOneMaxN);
		
		// The port maxima are not read by the recalculation, so storing them afterwards does not
		// change the cached values.
		maxRcipPortsMap.put(rcopyUID, maxRcipPorts);
		maxRcfcPortsMap.put(rcopyUID, maxRcfcPorts);

		
		return update;
	}
	
	public boolean remove(TPDBaseObject remoteCopy) {
		return remove(remoteCopy.getUID());
	}
	
	public synchronized boolean remove(String rcopyUID) {
		
		boolean removed = false;
		if (rcopiesMap.containsKey(rcopyUID)) {
			rcopiesMap.remove(rcopyUID);
			// Passing -1 keeps the stored fan-out limits and only recomputes counts, connectivity
			// and type.
			setInternalProperties(-1, -1);
			removed = true;
		}
		
		// The port entries are dropped even when the UID was not a member, and this does not
		// change the return value.
		maxRcipPortsMap.remove(rcopyUID);
		maxRcfcPortsMap.remove(rcopyUID);
		
		
		return removed;
	}
	
	public void setGroupsCombo(List<TPDRemoteCopyGroupCombo> groupsCombo) {
		// No recalculation here; call resetInternalProperties if the config type should reflect
		// the new combos.
		this.groupsCombo = groupsCombo;
	}
	
	// *** GET ***
	public List<TPDRemoteCopy> getRemoteCopies() {
		return getRemoteCopies(null);
	}

	/**
	 * Returns a fresh list each time, so callers may change it freely; the map itself is never
	 * exposed.
	 */
	public synchronized List<TPDRemoteCopy> getRemoteCopies(Comparator<TPDBaseObject> sorter) {
		List<TPDRemoteCopy> copy = new ArrayList<TPDRemoteCopy>();
		copy.addAll(rcopiesMap.values());
		
		if (sorter == null) {
			// The default order puts members with primary groups first; Collections.sort is
			// stable, so ties keep the map's iteration order, which a ConcurrentHashMap does not
			// fix.
			sorter = new Comparator<TPDBaseObject>() {
				@Override
				public int compare(TPDBaseObject o1, TPDBaseObject o2) {
					
					TPDRemoteCopy rcopy1 = (TPDRemoteCopy)o1;
					TPDRemoteCopy rcopy2 = (TPDRemoteCopy)o2;

					boolean rc1primary = rcopy1.hasPrimaryGroups(true);
					boolean rc2primary = rcopy2.hasPrimaryGroups(true);

					if ((rc1primary) && (!rc2primary))
						return -1;
					else if ((!rc1primary) && (rc2primary))
						return 1;
					else
						return 0;
				}
			};
		}
		
		Collections.sort(copy, sorter);
		
		return copy;
	}
	
	// Returns the Remote Copy containing most number targets
	public TPDBaseObject getMostTargetsRemoteCopy() {
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return null;
		
		TPDRemoteCopy rcReturn = null;
		for (TPDBaseObject rcObject : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy) rcObject;
			// The >= keeps the earlier member on ties, so with target counts 2, 3, 3 the first
			// member with 3 in sorted order is returned.
			if ((rcReturn != null) && (rcReturn.getTargetsCount() >= rcopy.getTargetsCount())) 
				continue;
				
			rcReturn = rcopy;
		}
		
		return rcReturn;
	}
	
	public synchronized boolean contains(TPDBaseObject remoteCopy) {
		return rcopiesMap.containsKey(remoteCopy.getUID());
	}
	
	public synchronized boolean containsSystem (String systemUID) {
		
		Collection<TPDRemoteCopy> rcopies = rcopiesMap.values();
		for(TPDBaseObject rcopy : rcopies) {
			// A member's parent UID is the system UID that is matched here.
			if (TPDStringUtil.nonNullEquals(rcopy.getParentUID(), systemUID))
				return true;
		}
		
		return false;
	}
	
	public boolean isEmpty() {
		return ((rcopiesMap == null) || (rcopiesMap.size() == 0));
	}
	
	public String getRemoteCopyUID(long systemID) {
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return null;
		
		for (TPDBaseObject rcopy : rcopies) {
			// Linear scan by numeric ID; the first member whose ID matches wins.
			if (rcopy.getID() == systemID)
				return rcopy.getUID();
		}
		
		return null;
	}
	
	public boolean isConnectedToAll() {
		return connectedToAll;
	}
	
	public TPDRCopyConfigType getConfigType() {
		return configType;
	}
	
	public boolean isSynchronousLongDistance() {
		return (configType == TPDRCopyConfigType.SYNC_LONG_DIST);
	}
	
	public boolean isAllTargetsReady() {
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		for (TPDBaseObject rcopy : rcopies) {
			if (!((TPDRemoteCopy)rcopy).isAllTargetsReady())
				return false;
		}
		
		return true;
	}
	
	/**
	 * True only if every member's version lies within min and max as TPDCompareUtil judges it; an
	 * empty cluster yields true.
	 */
	private boolean isValidVersion(String min, String max){
		boolean ret = true;
		for(TPDBaseObject rc:getRemoteCopies()){
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rc;
			TPDVersion ver = rcopy.getSystemVersion();
			if(!TPDCompareUtil.isValidVersion(ver, min, max)){
				ret = false;
				break;
			}
		}
		return ret;
	}
	
	public boolean isAddTargetAllowed() {
		
		// Full system count, sync long distance or a broken cluster refuses before any
		// type-specific rule.
		if (!isAddTargetAllowedGeneric())
			return false;
		
		if (configType == TPDRCopyConfigType.ONE_TO_ONE) {
			boolean is224MU3orHigher = isValidVersion("2.2.4.126", null);

			if (is224MU3orHigher) {
				boolean is231orHigher = isValidVersion("2.3.1", null);
				boolean is312orHigher = isValidVersion("3.1.2", null);
								
				if (!is312orHigher) {
					if (is231orHigher) {
						if (isTargetsIP()) {
							if (hasSynchronousGroups())
								return false;
						}
					} else if (hasSynchronousGroups()) {
						return false;
					}
				}
			}

			return isAddTargetAllowedBasedOnLinkCountFor1to1();

		} else if (configType == TPDRCopyConfigType.ONE_TO_N) {
			// For 1:N and N:1 the only refusal is reaching the limit plus one members; for example
			// oneToNmaxN 4 refuses at 5 members and allows any smaller count.
			if (rcopiesCount == (oneToNmaxN + 1))
				return false;
			
			if (naturalBackupsCount < oneToNmaxN)
				return true;
			
		} else if (configType == TPDRCopyConfigType.N_TO_ONE) {
			if (rcopiesCount == (NtoOneMaxN + 1))
				return false;
			
			if (naturalSourcesCount < NtoOneMaxN)
				return true;
		}
		
		return true;
	}
	
	/**
	 * On 3.1.2 and above, FC and IP links are summed against a limit of 4, so 2 FC plus 2 IP
	 * refuses; below 3.1.2 only FC links count.
	 */
	private boolean isAddTargetAllowedBasedOnLinkCountFor1to1() {		
		boolean is312orHigher = isValidVersion("3.1.2", null);
		
		boolean allowed = true;
		
		if (is312orHigher) {
			List<TPDRemoteCopy> rcopies = getRemoteCopies();

			for (TPDBaseObject rcopy : rcopies) {
				int fcLinkCount = ((TPDRemoteCopy) rcopy).getLinksCount(TPDPortType.RCFC, true);
				int ipLinkCount = ((TPDRemoteCopy) rcopy).getLinksCount(TPDPortType.RCIP, true);
				int  totalLinkCount = fcLinkCount + ipLinkCount;
				
				// Each pass overwrites allowed, so the result is the verdict for the last member
				// in sorted order.
				allowed = (totalLinkCount < 4) ? true : false;

			}
		} else {
			List<TPDRemoteCopy> rcopies = getRemoteCopies();
			
			for (TPDBaseObject  rcopy : rcopies) {
				int linkCount = ((TPDRemoteCopy)rcopy).getLinksCount(TPDPortType.RCFC, true);

				allowed = (linkCount < 4) ? true : false;
			}
		}
		
		return allowed;
	}
	
	/**
	 * Every branch after the cluster-wide check returns true, so the result equals
	 * isAddTargetAllowed().
	 */
	public boolean isAddTargetAllowed(TPDRemoteCopy rcopy) {
		if (!isAddTargetAllowed())
			return false;
		
		if (configType == TPDRCopyConfigType.ONE_TO_ONE)
			return true;
		
		if (configType == TPDRCopyConfigType.ONE_TO_N) {
			if (rcopy.isNaturalSource())
				return true;
		} else if (configType == TPDRCopyConfigType.N_TO_ONE) {
			if (rcopy.isNaturalBackup())
				return true;
		}
		
		return true;
	}
	
	/**
	 * True as soon as any single member may take another link.
	 */
	public boolean isAddLinkAllowed() {
		if (!connectedToAll)
			return false;
	
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		
		for (TPDBaseObject obj : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)obj;
			if(isAddLinkAllowed(rcopy))
				return true;
		}
		return false;
	}
	
	public synchronized boolean isAddLinkAllowed(TPDRemoteCopy rcopy) {
		
		if (!connectedToAll)
			return false;
		
		String sysRcUID = rcopy.getUID();
		
		long maxSrcRcipPorts = 0;
		long maxSrcRcfcPorts = 0;
		
		// The source's own maxima limit every link it could add, whichever target the link goes
		// to.
		maxSrcRcipPorts = maxRcipPortsMap.get(sysRcUID);
		maxSrcRcfcPorts = maxRcfcPortsMap.get(sysRcUID);
		
		
		boolean isOneToOneMixedMode = isOneToOneMixedMode();
		
		// In mixed mode both sides are capped at 2 links per transport; for example a maximum of 4
		// IP ports is treated as 2.
		if (isOneToOneMixedMode) {
			maxSrcRcipPorts = Math.min(maxSrcRcipPorts, MAX_MIXED_MODE_LINKS_PER_IPTYPE);
			maxSrcRcfcPorts = Math.min(maxSrcRcfcPorts, MAX_MIXED_MODE_LINKS_PER_FCTYPE);
		}
		
		boolean allowed = false;
		List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
		for (TPDRemoteCopyTarget target : targets) {
			
			// Targets whose system is not a member of this cluster are skipped, since there are no
			// port maxima to compare against.
			String targetRcUID = getRemoteCopyUID(target.getSystemID());
			if (targetRcUID == null)
				continue;
			
			long linksCount = rcopy.getLinksCount(target, true);
			long maxTrgRcipPorts = 0;
			long maxTrgRcfcPorts = 0;
			
			maxTrgRcipPorts = maxRcipPortsMap.get(targetRcUID);
			maxTrgRcfcPorts = maxRcfcPortsMap.get(targetRcUID);			
			
			if (isOneToOneMixedMode) {
				maxTrgRcipPorts = Math.min(maxTrgRcipPorts, MAX_MIXED_MODE_LINKS_PER_IPTYPE);
				maxTrgRcfcPorts = Math.min(maxTrgRcfcPorts, MAX_MIXED_MODE_LINKS_PER_FCTYPE);
			}
						
			// A link is allowed when the existing links to this target stay below both ends'
			// maxima for its transport; with a source IP maximum of 4, a target IP maximum of 2
			// and 2 existing links, it is refused.
			if (target.isFC()) {
				if ((linksCount < maxSrcRcfcPorts) && (linksCount < maxTrgRcfcPorts))
					allowed = true;
			} else if (target.isIP()) {
				if ((linksCount < maxSrcRcipPorts) && (linksCount < maxTrgRcipPorts))
					allowed = true;
			}
			
			if (allowed)
				break;
		}
		
		return allowed;
	}
	
	public List<TPDBaseObject> getPrimary() {
		List<TPDBaseObject> primary = new ArrayList<TPDBaseObject>();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return primary;
		
		for (TPDBaseObject member : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)member;
			if (rcopy.hasPrimaryGroups())
				primary.add(rcopy);
		}
		
		return primary;
	}
	
	/**
	 * When no member is a natural source, every member is returned, so the cached count is never 0
	 * for a non-empty cluster.
	 */
	public List<TPDRemoteCopy> getNaturalSource() {
		List<TPDRemoteCopy> natural = new ArrayList<TPDRemoteCopy>();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return natural;
		
		for (TPDRemoteCopy rcopy : rcopies) {
			if (rcopy.isNaturalSource())
				natural.add(rcopy);
		}
		
		if (natural.isEmpty())
			natural.addAll(rcopies);
		
		return natural;
	}
	
	/**
	 * Same fallback as getNaturalSource: no natural backups means every member is returned.
	 */
	public List<TPDBaseObject> getNaturalBackup() {
		List<TPDBaseObject> natural = new ArrayList<TPDBaseObject>();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return natural;
		
		for (TPDBaseObject member : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)member;
			if (rcopy.isNaturalBackup())
				natural.add(rcopy);
		}
		
		if (natural.isEmpty())
			natural.addAll(rcopies);
		
		return natural;
	}
	
	public List<TPDBaseObject> getPrimaryGroups() {
		return getGroups(true, null);
	}
	
	public List<TPDBaseObject> getSecondaryGroups() {
		return getGroups(false, null);
	}
	
	public List<TPDBaseObject> getPrimaryGroups(TPDRemoteCopyMode mode) {
		return getGroups(true, mode);
	}
	
	public List<TPDBaseObject> getSecondaryGroups(TPDRemoteCopyMode mode) {
		return getGroups(false, mode);
	}
	
	
	public List<TPDBaseObject> getPrimaryGroups(TPDRemoteCopyTarget target) {
		return getGroups(target, true, null);
	}
	
	public List<TPDBaseObject> getSecondaryGroups(TPDRemoteCopyTarget target) {
		return getGroups(target, false, null);
	}	
	
	public List<TPDBaseObject> getPrimaryGroups(TPDRemoteCopyTarget target, TPDRemoteCopyMode mode) {
		return getGroups(target, true, mode);
	}	
	
	public List<TPDBaseObject> getSecondaryGroups(TPDRemoteCopyTarget target, TPDRemoteCopyMode mode) {
		return getGroups(target, false, mode);
	}
	
	public Map<TPDBaseObject, List<TPDBaseObject>> getGroupsMap() {
		return getGroupsMap(null);
	}

	public Map<TPDBaseObject, List<TPDBaseObject>> getGroupsMap(TPDRemoteCopyMode mode) {
		Map<TPDBaseObject, List<TPDBaseObject>> map = new HashMap<TPDBaseObject, List<TPDBaseObject>> ();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return map;
		
		for (TPDBaseObject rcObj : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rcObj;
			
			List<TPDRemoteCopyTarget>  targets = rcopy.getTargets();
			if (targets == null)
				continue;
			
			for (TPDRemoteCopyTarget target : targets) {
				// Targets are map keys, so targets that are equal by their own equals share one
				// list even when they come from different members.
				if (!map.containsKey(target))
					map.put(target, new ArrayList<TPDBaseObject>());
				
				List<TPDRemoteCopyGroup> groups = rcopy.getGroups(target, TPDRCopyGroupRole.UNKNOWN, mode);
				if (groups == null)
					continue;
				
				// With the periodic, sync or async mode set, only groups of that mode are kept; any
				// other mode keeps every group. Every target still gets an entry, even when it ends
				// up empty.
				map.get(target).addAll(groups);
			}
		}
		
		return map;
	}
	
	public List<TPDBaseObject> getVolumes() {
		List<TPDBaseObject> volumes = new ArrayList<TPDBaseObject>();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return volumes;
		
		for (TPDBaseObject rcObj : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rcObj;
			volumes.addAll(rcopy.getVolumes());
		}
		
		return volumes;
	}
	
	public List<String> getArrayUIDs() {
		List<String> arrayUIDs = new ArrayList<String> ();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return arrayUIDs;
		
		for (TPDBaseObject rcopy : rcopies)
			arrayUIDs.add(rcopy.getParentUID());
		
		return arrayUIDs;
	}
	
	public TPDRemoteCopyLink findLink(TPDDevicePos devicePos) {
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return null;
		
		for (TPDBaseObject rcObject : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rcObject;
			
			TPDRemoteCopyLink link = rcopy.findLink(devicePos.toString());
			if (link != null)
				return link;
		}
		
		return null;
	}
	
	public List<TPDRemoteCopyGroupCombo> getGroupCombo(){
		return this.groupsCombo;
	}
	
	/**
	 * Returns null when no combos were set, and an empty list for a null or other mode; a combo
	 * that passes more than one mode test would be added more than once.
	 */
	public List<TPDBaseObject> getGroupCombo(TPDRemoteCopyMode mode) {
		if (groupsCombo == null)
			return null;
		
		List<TPDBaseObject> filtered = new ArrayList<TPDBaseObject> ();
		for (TPDBaseObject comboObj : groupsCombo) {
			
			TPDRemoteCopyGroupCombo combo = (TPDRemoteCopyGroupCombo)comboObj;
			
			// Filter out based on the mode
			if ((mode == TPDRemoteCopyMode.PERIODIC) && (combo.isPeriodic()))
				filtered.add(combo);
			
			if ((mode == TPDRemoteCopyMode.SYNC) && (combo.isSynchronous()))
				filtered.add(combo);
			
			if ((mode == TPDRemoteCopyMode.ASYNC) && (combo.isAsynchronous()))
				filtered.add(combo);
		}
		
		return filtered;
	}
	
	/**
	 * Returns the first combo, in list order, that contains the group UID.
	 */
	public TPDRemoteCopyGroupCombo findGroupCombo(String groupUID) {
		
		if (groupsCombo == null)
			return null;
		
		for (TPDBaseObject comboObj : groupsCombo) {
			
			TPDRemoteCopyGroupCombo combo = (TPDRemoteCopyGroupCombo)comboObj;
			if (combo.contains(groupUID))
				return combo;
		}

		return null;
	}
	
	/**
	 * Matches the combo's own UID, not the UIDs of groups inside it.
	 */
	public TPDBaseObject findComponent(String compUID) {
		if (groupsCombo != null) {
			for (TPDBaseObject combo : groupsCombo) {
				if (TPDStringUtil.nonNullEquals(combo.getUID(), compUID))
					return combo;
			}
		}
			
		return null;
	}
			
	// *** PRIVATE ***	
	
	private List<TPDBaseObject> getGroups(boolean primary, TPDRemoteCopyMode mode) {
		
		List<TPDBaseObject> groups = new ArrayList<TPDBaseObject>();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return groups;
		
		for (TPDBaseObject member : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)member;
			
			if (primary)
				groups.addAll(rcopy.getPrimaryGroups(mode));
			else
				groups.addAll(rcopy.getSecondaryGroups(mode));
		}
		
		return groups;
	}
	
	private List<TPDBaseObject> getGroups(TPDRemoteCopyTarget target, boolean primary, TPDRemoteCopyMode mode) {
		
		List<TPDBaseObject> groups = new ArrayList<TPDBaseObject>();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return groups;
		
		for (TPDBaseObject member : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)member;
			
			if (primary)
				groups.addAll(rcopy.getPimaryGroups(target, mode));
			else
				groups.addAll(rcopy.getSecondaryGroups(target, mode));
		}
		
		return groups;
	}

	/**
	 * Flattens every member's targets into one list, skipping members whose target list is null.
	 */
	private List<TPDBaseObject> getTargets() {
		List<TPDBaseObject> targets = new ArrayList<TPDBaseObject>();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return targets;
		
		for (TPDBaseObject member : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)member;
			
			List<TPDRemoteCopyTarget> rcopyTargets = rcopy.getTargets();
			if (rcopyTargets != null)
				targets.addAll(rcopyTargets);
		}
		
		return targets;
	}

	/**
	 * Connected means at least two members, and every target of every member names a system ID
	 * that belongs to a member; A→B with B→A passes, but A→B and B→C fail when C is not a member.
	 */
	private boolean calculateConnectedToAll() {
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		if (rcopies == null)
			return false;
		
		int size = rcopies.size();
		if (size < 2)
			return false;
		
		for (TPDBaseObject rcopyObj : rcopies) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rcopyObj;
			
			List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
			if (targets == null)
				continue;
			
			for (TPDRemoteCopyTarget target : targets) {
				if(!isConnectedTo(target))
					return false;
			}
		}

		return true;
	}
	
	/**
	 * Compares the target's system ID with each member's ID.
	 */
	private boolean isConnectedTo(TPDRemoteCopyTarget target) {
		long targetID = target.getSystemID();
		
		List<TPDRemoteCopy> rcopies = getRemoteCopies();
		for (TPDBaseObject rcopy : rcopies) {
			if (rcopy.getID() == targetID)
				return true;
		}
		
		return false;
	}
	
	/**
	 * True when no target is FC, including when there are no targets at all.
	 */
	private boolean isTargetsIP() {
		List<TPDBaseObject> targets = getTargets();
		
		for (TPDBaseObject targetObj : targets) {
			TPDRemoteCopyTarget target = (TPDRemoteCopyTarget)targetObj;
			if (target.isFC())
				return false;
		}

		return true;
	}
	
	private boolean hasSynchronousGroups() {
		// Only primary groups are examined, across all modes.
		List<TPDBaseObject> groups = getGroups(true, null);
		
		for (TPDBaseObject groupObj : groups) {
			TPDRemoteCopyGroup group = (TPDRemoteCopyGroup)groupObj;
			if (group.isSynchronous())
				return true;
		}
		
		return false;
	}
	
	// Calculate internal properties
	private void setInternalProperties(long oneToNmaxN, long NtoOneMaxN) {
		
		// Limits are applied before the counts because maxSystems is derived from them and the
		// type rules below compare target counts with oneToNmaxN.
		if (oneToNmaxN != -1) {
			this.oneToNmaxN = oneToNmaxN;
			this.NtoOneMaxN = NtoOneMaxN;
			
			maxSystems = oneToNmaxN + 1;
			if (NtoOneMaxN + 1  > maxSystems)
				maxSystems = (NtoOneMaxN + 1);
		}
		
		rcopiesCount = rcopiesMap.size();
		
		List<TPDRemoteCopy> naturalSources = getNaturalSource();
		if (naturalSources != null)
			naturalSourcesCount = naturalSources.size();
		
		List<TPDBaseObject> naturalBackups = getNaturalBackup();
		if (naturalBackups != null)
			naturalBackupsCount =  naturalBackups.size();
		
		// Connectivity must be known before the type rules, which test it first.
		connectedToAll = calculateConnectedToAll();
		
		// Set initial config type
		
		if (connectedToAll && (rcopiesCount == 3)) {
			
			if (groupsCombo != null) {
				configType = TPDRCopyConfigType.MANY_TO_MANY;
				// Each copy's flag is cleared and then read back; SYNC_LONG_DIST is chosen if any
				// copy still reports sync long distance.
				for(TPDBaseObject rcopyObj : rcopiesMap.values()){
					TPDRemoteCopy rcopy = (TPDRemoteCopy)rcopyObj;
					rcopy.setSynchronousLongDistance(false);
					if(rcopy.isSynchronousLongDistance()){
						configType = TPDRCopyConfigType.SYNC_LONG_DIST;
						break;
					}
				}
			} else 
				configType = TPDRCopyConfigType.MANY_TO_MANY;
		}
		
		//Normalize sync long dist
		if(configType == TPDRCopyConfigType.SYNC_LONG_DIST){
			for(TPDBaseObject rcopyObj : rcopiesMap.values()){
				TPDRemoteCopy rcopy = (TPDRemoteCopy)rcopyObj;
				rcopy.setSynchronousLongDistance(true);
			}
			return;
		}
		
		for(TPDBaseObject rcopyObj : rcopiesMap.values()){
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rcopyObj;
			rcopy.setSynchronousLongDistance(false);
		}
		
		// A cluster whose targets leave the membership has no known topology.
		if (!connectedToAll) {
			configType = TPDRCopyConfigType.UNKNOWN;
			return;
		}
		
		if (rcopiesCount == 2) {
			configType = TPDRCopyConfigType.ONE_TO_ONE;
			return;
		}
		
		// More than five members is always MANY_TO_MANY, whatever the targets.
		if (rcopiesCount > 5) {
			configType = TPDRCopyConfigType.MANY_TO_MANY;
			return;
		}
		
		int rcCountWithMultiTarget = 0;	
		for (TPDBaseObject rcopyObj : rcopiesMap.values()) {
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rcopyObj;
			if (rcopy.getTargetsCount() > 1)
				rcCountWithMultiTarget++;
			
			// Two members with several targets each cannot be a star, so the type is MANY_TO_MANY.
			if (rcCountWithMultiTarget > 1) {
				configType = TPDRCopyConfigType.MANY_TO_MANY;
				return;
			}
		}
		
		// Only the single member with two or more targets is classified here; if none has two,
		// configType keeps its earlier value.
		for (TPDBaseObject rcopyObj : rcopiesMap.values()) {
			
			TPDRemoteCopy rcopy = (TPDRemoteCopy)rcopyObj;
			
			int targetCount = rcopy.getTargetsCount();
			
			if (targetCount < 2)
				continue;
			
			// For example, a hub with 3 targets and oneToNmaxN 2 gives N_TO_ONE.
			if (targetCount > oneToNmaxN) {
				configType = TPDRCopyConfigType.N_TO_ONE;
				return;
			} 
			
			// The hub's per-role target counts are compared with oneToNmaxN: an exact match at
			// index 0 gives ONE_TO_N, and otherwise index 1 at or above it gives N_TO_ONE.
			int[] tgtCounts = rcopy.getTargetsCountByRole();
			if (tgtCounts[0] == oneToNmaxN) {
				configType = TPDRCopyConfigType.ONE_TO_N;
				return;
			} else if (tgtCounts[1] >= oneToNmaxN) {
				configType = TPDRCopyConfigType.N_TO_ONE;
				return;
			}
		}
	}
	
	private boolean isAddTargetAllowedGeneric() {
		
		// maxSystems is -1 until limits are supplied, so before then it never matches a member
		// count.
		if (maxSystems == rcopiesCount)
			return false;
		
		if (configType == TPDRCopyConfigType.SYNC_LONG_DIST)
			return false;
		
		if (!connectedToAll)
			return false;
	
		return true;
	}
	
	/**
	 * Unknown targets and a never-created map both answer false.
	 */
	public boolean isQWAutoStart(String target) {
		if (this.qwAutoStart == null)
			return false;

		if (this.qwAutoStart.containsKey(target))
			return qwAutoStart.get(target);
		
		return false;
		
	}
	
	public void setQWAutoStart(String target, boolean autoStart) {
		
		// The map is created lazily, so callers need no setup before the first set.
		if (this.qwAutoStart == null)
			this.qwAutoStart = new HashMap<String, Boolean>();
		
		this.qwAutoStart.put(target, autoStart);
		
		return;
	}
	
	// If ALL targets has quorum witness not started; return true; i.e if ANY target has started quorum witness return false
	public boolean isQWStartAllowed() {
		List<TPDBaseObject> targets = this.getTargets();
		
		if (targets.isEmpty())
			return false;
		
		for (TPDBaseObject targetObj : targets) {
			TPDRemoteCopyTarget target = (TPDRemoteCopyTarget)targetObj;
			
			if(!target.isQuorumWitnessNotStarted())
				return false;
		}
		
		return true;
	}

	public boolean isOneToOneMultiModeSameTarget() { //Check whether this non-mixed 1:1 cluster has primary groups of more than one mode.
		
		boolean syncGroup = false;
		boolean periodicGroup = false;
		boolean asyncGroup = false;
		
		if (isOneToOneMixedMode())
			return false;
		
		if (configType == TPDRCopyConfigType.ONE_TO_ONE) {
			List <TPDBaseObject> groups = getPrimaryGroups();
			
			for (TPDBaseObject groupObj : groups) {
				TPDRemoteCopyGroup group = (TPDRemoteCopyGroup)groupObj;
				
				// A group is recorded under the first matching mode, in sync, periodic, async
				// order, and the result is true once any two modes are present.
				if (group.isSynchronous())
					syncGroup = true;
				else if (group.isPeriodic())
					periodicGroup = true; 
				else if (group.isAsynchronous())
					asyncGroup = true;
			}
			
			if (syncGroup && periodicGroup)
				return true;
			
			if (syncGroup && asyncGroup)
				return true;
			
			if (periodicGroup && asyncGroup)
				return true;
		}
		
		return false;
	}


	/**
	 * A mesh here means exactly three members, each with exactly two targets.
	 */
	private boolean isThreeSystemMesh() {
		boolean mesh = true;
		if (getRCopiesCount() ==3) {
			List<TPDRemoteCopy> snRemotecopies = getRemoteCopies();
			for(TPDBaseObject snRemoteCopy : snRemotecopies) {
				if (((TPDRemoteCopy)snRemoteCopy).getTargetsCount() !=2) {
					mesh = false;
					break;
				}
			}
		}
		else 
			mesh = false;
		return mesh;
	}
	
	/*only allow quorum witness for 2 systems, for mesh with 3 systems and if there are two leaf systems for 3 or 4 systems */ 
	public boolean isQwAllowed() {
		int rcopycount = getRCopiesCount();
		if (rcopycount == 2)
				return true;
		if (isThreeSystemMesh())
			return true;
		else if (rcopycount == 4 || rcopycount ==3) {
			// A leaf is a member whose targets all name one system; for example in A–B–C only A
			// and C are leaves, giving the two that allow a quorum witness.
			int leafSystems = 0;
			boolean isLeaf;
			List<TPDRemoteCopy> snRemotecopies = getRemoteCopies();
			for(TPDBaseObject snRemoteCopy : snRemotecopies) {
				isLeaf = true;
				Iterator<TPDRemoteCopyTarget> targets = ((TPDRemoteCopy)snRemoteCopy).getTargets().iterator();
				// next() is called without hasNext(), so each member is expected to have at least
				// one target when this branch runs.
				long remoteSystemId = targets.next().getSystemID();
				while(targets.hasNext() && isLeaf)
					isLeaf = (targets.next().getSystemID() == remoteSystemId);
				leafSystems += (isLeaf)?1:0;
			}
			if (leafSystems == 2)
				return true;
		}
		
		return false;
	}
	
	/*
	 *  This method recalculates the internal properties of the remote copy cluster
	 *  with the last known fan-out limits, e.g. after its data was updated manually.
	 */
	public void resetInternalProperties() {
		// Reuses the stored limits; while they are still -1, maxSystems stays unset, but counts,
		// connectivity and config type are recomputed.
		setInternalProperties(this.oneToNmaxN, this.NtoOneMaxN);
	}
	
}
