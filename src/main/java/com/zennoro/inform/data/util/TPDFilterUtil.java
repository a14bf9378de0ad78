/*
 * Selection helpers that pick volumes, VLUNs, CPGs, ports, reservations, object sets and remote
 * copy group combos out of larger collections by type, state, name or relationship. Most of them
 * build and return a new list and leave the input unchanged. filterExportableVolumes and
 * filterRemoteCopySnapshots instead remove entries from the passed collection through its
 * iterator. filterCpgsWithAoConfigured returns a lazy stream, and the IList overloads wrap their
 * results with IList.adapt or a collector.
 */
package com.zennoro.inform.data.util;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLdData;
import com.zennoro.inform.data.provisioning.TPDReservation;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public abstract class TPDFilterUtil {

	/**
	 * Returns all vluns that are for the passed volumes.
	 * 
	 * @param volumes
	 * @return
	 */
	public static List<TPDVlun> filterVluns(final Collection<TPDVlun> allVluns, final Collection<TPDVolume> volumes) {
		List<TPDVlun> filtered = new ArrayList<TPDVlun>();

		Set<String> volNames = TPDCollectionUtil.makeNamesSet(volumes);

		// An empty list is returned when there are no VLUNs. The volume name set has already been
		// built by this point.
		if (allVluns == null || allVluns.isEmpty()) {
			return filtered;
		}

		for (TPDVlun vlun : allVluns) {
			String vlunVolName = vlun.getVolumeName();
			if (vlunVolName != null && volNames.contains(vlunVolName)) {
				filtered.add(vlun);
			}
		}

		return filtered;
	}

	/**
	 * Every element is cast to TPDVlun. A VLUN is kept when it shares the host's parent UID and
	 * has the host's name, and each VLUN is added only once.
	 */
	public static List<TPDBaseObject> filterVluns(final Collection<TPDBaseObject> allVluns, final TPDHost host) {
		List<TPDBaseObject> vluns = new ArrayList<TPDBaseObject>();

		String hostParentUID = host.getParentUID();
		String hostName = host.getName();
		for (TPDBaseObject objVlun : allVluns) {

			// This calls equals on the VLUN's parent UID, so each element must have a non-null
			// parent UID.
			if (!objVlun.getParentUID().equals(hostParentUID)) {
				continue;
			}

			TPDVlun vlun = (TPDVlun) objVlun;
			String vlunHostName = vlun.getHostName();
			if (vlunHostName != null) {
				if (vlunHostName.equals(hostName)) {
					if (!vluns.contains(vlun)) {
						vluns.add(vlun);
					}
				}
			}
		}

		return vluns;
	}

	/**
	 * A VLUN must have the path's parent UID. Beyond that, the VLUN's own flags decide which
	 * attribute must match, as the branches below show.
	 */
	public static List<TPDVlun> filterVluns(final Collection<TPDVlun> allVluns, final TPDHostPath hostPath) {
		List<TPDVlun> vluns = new ArrayList<TPDVlun>();

		String pathParentUID = hostPath.getParentUID();
		String pathHostName = hostPath.getHostName();
		TPDLpid pathLpid = hostPath.getPort();
		for (TPDVlun vlun : allVluns) {

			if (!vlun.getParentUID().equals(pathParentUID)) {
				continue;
			}

			String vlunHostName = vlun.getHostName();
			TPDLpid vlunLpid = vlun.getLpid();

			boolean hostEq = false;
			boolean portEq = false;

			if (vlunHostName != null && pathHostName != null) {
				if (vlunHostName.equals(pathHostName)) {
					hostEq = true;
				}
			}

			if (vlunLpid != null && pathLpid != null) {
				if (vlunLpid.equals(pathLpid)) {
					portEq = true;
				}
			}

			// The flags are checked in order: host-sees VLUNs match on host name only,
			// port-present VLUNs match on lpid only, and all others match on either. For example,
			// a host-sees VLUN with a matching port but a different host name is left out.
			if (vlun.isHostSees()) {
				if (hostEq && !vluns.contains(vlun)) {
					vluns.add(vlun);
				}
				continue;
			} else if (vlun.isPortPresent()) {
				if (portEq && !vluns.contains(vlun)) {
					vluns.add(vlun);
				}
				continue;
			} else {
				if (hostEq || portEq) {
					if (!vluns.contains(vlun)) {
						vluns.add(vlun);
					}
				}
			}
		}

		return vluns;
	}

	/**
	 * Filters out all non-exportable volumes
	 * 
	 * @param volumes
	 */
	public static void filterExportableVolumes(final Collection<TPDVolume> volumes) {
		Iterator<TPDVolume> it = volumes.iterator();

		while (it.hasNext()) {
			TPDVolume volume = it.next();
			if (volume == null || !volume.isExportable()) {
				it.remove();
			}
		}
	}

	/**
	 * Returns all cpgs that match the passed dev type and speed
	 * 
	 * @param all
	 * @param devType
	 * @param devSpeed
	 * @return
	 */
	public static List<TPDCpg> filterCpgs(final Iterable<TPDCpg> all, final TPDDevType devType, final TPDDevSpeed devSpeed) {
		List<TPDCpg> cpgs = new ArrayList<TPDCpg>();

		// A null devType falls back to FC.
		TPDDevType type = TPDDevType.FC;

		if (devType != null) {
			type = devType;
		}

		for (TPDCpg cpg : all) {
			TPDLdData ldData = cpg.getSDLdSettings();

			// A CPG without SD LD settings is kept only when the requested type is FC or UNKNOWN
			// and no speed is requested.
			if (ldData == null) {
				if ((type == TPDDevType.FC || type == TPDDevType.UNKNOWN) && devSpeed == null) {
					cpgs.add(cpg);
				} else {
					continue;
				}
			} else if ((type == TPDDevType.UNKNOWN || type == ldData.getDevType()) && (devSpeed == null || ldData.getSpeed().equals(devSpeed))) {
				cpgs.add(cpg);
			} else {
				continue;
			}
		}

		return cpgs;
	}

	/**
	 * Filters all the reservations that do not belong to the given volume
	 * 
	 * @param volume
	 * @param allReservations
	 * @return
	 * @throws TPDException
	 */
	public static List<TPDBaseObject> filterReservations(final TPDVolume volume,
			final Collection<TPDBaseObject> allReservations) throws TPDException {

		List<TPDBaseObject> reservations = new ArrayList<TPDBaseObject>();

		// Every element is cast to TPDReservation. The match is an exact, case-sensitive
		// comparison of volume names.
		for (TPDBaseObject obj : allReservations) {
			TPDReservation rsv = (TPDReservation) obj;
			if (rsv.getVolumeName().equals(volume.getName())) {
				reservations.add(rsv);
			}
		}

		return reservations;
	}

	public static List<TPDObjectSet> filterObjectSets(final Iterable<TPDObjectSet> objSets,
			final TPDObjectSetType type) {
		List<TPDObjectSet> filtered = new ArrayList<>();

		for (TPDObjectSet set : objSets) {
			// Null sets are skipped. The type is compared with equals on the set's own type.
			if (set != null && set.getType().equals(type)) {
				filtered.add(set);
			}
		}

		return filtered;
	}

	public static IList<TPDVolume> filterRCopyVolumes(final IList<TPDVolume> volumes) {
		List<TPDVolume> filtered = new ArrayList<>();

		for (TPDVolume volume : volumes) {
			if (volume != null) {
				if (volume.isRemoteCopy()) {
					filtered.add(volume);
				}
			}
		}

		return IList.adapt(filtered);
	}

	public static List<TPDVolume> filterRCopyVolumes(final Iterable<TPDVolume> volumes) {
		List<TPDVolume> filtered = new ArrayList<>();

		for (TPDVolume volume : volumes) {
			if (volume != null) {
				if (volume.isRemoteCopy()) {
					filtered.add(volume);
				}
			}
		}

		return filtered;
	}

	public static List<TPDVolume> filterBaseVolumes(final Collection<TPDVolume> volumes) {
		List<TPDVolume> filtered = new ArrayList<>();

		if (volumes == null) {
			return filtered;
		}

		for (TPDVolume volume : volumes) {
			if (volume != null && volume.getType() == TPDVolumeType.BASE) {
				// Only BASE volumes are kept, and only those that are thin, fully or TDVV
				// provisioned.
				if (volume.isThinProvisioned() || volume.isFullyProvisioned() || volume.isTdvvProvisioned()) {
					filtered.add(volume);
				}
			}
		}

		return filtered;
	}

	public static IList<TPDVolume> filterThinVolumes(final IList<TPDVolume> volumes) {
		if (volumes == null) {
			// A null input gives the shared IList.EMPTY instead of a new list.
			return IList.EMPTY;
		}

		return volumes.stream()
					  .filter(TPDVolume::isThinProvisioned)
					  .collect(IList.collector());
	}

	/**
	 * Filters out all tdvv volumes
	 * 
	 * @param volumes
	 * @return
	 */
	public static List<TPDBaseObject> filterTdvvVolumes(final Collection<TPDBaseObject> volumes) {
		List<TPDBaseObject> filtered = new ArrayList<>();

		if (volumes == null) {
			return filtered;
		}

		// Every element is cast to TPDVolume. Nulls and TDVV-provisioned volumes are dropped, and
		// all other volumes are kept.
		for (TPDBaseObject obj : volumes) {
			TPDVolume volume = (TPDVolume) obj;
			if (volume != null && !volume.isTdvvProvisioned()) {
				filtered.add(volume);
			}
		}

		return filtered;
	}

	public static List<TPDBaseObject> filterAllThinVolumes(final Collection<TPDBaseObject> volumes) {
		List<TPDBaseObject> filtered = new ArrayList<>();

		if (volumes == null) {
			return filtered;
		}

		for (TPDBaseObject obj : volumes) {
			TPDVolume volume = (TPDVolume) obj;
			// Every volume that is not fully provisioned is kept, whatever its other provisioning
			// flags.
			if (volume != null && !volume.isFullyProvisioned()) {
				filtered.add(volume);
			}
		}

		return filtered;
	}

	public static List<TPDPort> filterConnectedDiskOrHostPorts(final Collection<TPDPort> allPorts, final boolean host,
			final TPDPortType type) {
		List<TPDPort> filtered = new ArrayList<>();

		for (TPDPort port : allPorts) {
			// UNKNOWN accepts every port type. The host flag chooses which connection is required:
			// true needs a host connection and false needs a disk connection.
			if ((type != TPDPortType.UNKNOWN && port.getType() != type) || (host && !port.isHostConnected()) || (!host && !port.isDiskConnected())) {
				continue;
			}

			filtered.add(port);
		}

		return filtered;
	}

	/**
	 * Filters out any ports that do not contain one of the passed lpids
	 * 
	 * @param allPorts
	 * @param lpids
	 * @return
	 */
	public static List<TPDPort> filterPorts(final Collection<TPDPort> allPorts, final Collection<TPDLpid> lpids,
			final TPDPortType type) {
		List<TPDPort> filtered = new ArrayList<>();

		for (TPDPort port : allPorts) {
			// As above, UNKNOWN matches any type here. Ports without an lpid are skipped.
			if (type == TPDPortType.UNKNOWN || port.getType() == type) {
				TPDLpid lpid = port.getLpid();
				if (lpid != null && lpids.contains(lpid)) {
					filtered.add(port);
				}
			}
		}

		return filtered;
	}

	public static <T extends TPDPort> List<T> filterPorts(final Collection<T> portList, final boolean includeFreePorts,
			final TPDPortType portType) {
		return filterPorts(portList, includeFreePorts, new TPDPortType[] { portType });
	}

	/**
	 * In this overload UNKNOWN has no wildcard meaning, so only the listed types match. A null
	 * portTypes array leaves the set empty and returns nothing. Free ports are kept only when
	 * includeFreePorts is true.
	 */
	public static <T extends TPDPort> List<T> filterPorts(final Collection<T> portList, final boolean includeFreePorts,
			final TPDPortType... portTypes) {
		List<T> filtered = new ArrayList<T>();

		Set<TPDPortType> portTypeSet = new HashSet<TPDPortType>();
		if (portTypes != null) {
			portTypeSet.addAll(Arrays.asList(portTypes));
		}

		if (portList == null || portList.isEmpty()) {
			return filtered;
		}

		for (TPDPort port : portList) {
			TPDPortType portType = port.getType();
			if (portTypeSet.contains(portType)) {
				if (!port.isFree() || includeFreePorts) {
					// The cast to T holds because every port comes from portList, which is typed
					// Collection<T>.
					filtered.add((T) port);
				}
			}
		}

		return filtered;
	}

	/**
	 * Returns the combos that contain at least one of the passed in groups, optionally only the
	 * complete ones.
	 * 
	 * @param groupCombo
	 * @param groups
	 * @return
	 */
	public static List<TPDRemoteCopyGroupCombo> filterGroupCombos(final List<TPDRemoteCopyGroupCombo> groupCombo,
			final List<TPDRemoteCopyGroup> groups, final boolean completed) {

		List<TPDRemoteCopyGroupCombo> filtered = new ArrayList<>();

		for (TPDRemoteCopyGroupCombo combo : groupCombo) {
			for (TPDRemoteCopyGroup group : groups) {

				// The completeness test sits inside the group loop, so it skips every group of an
				// incomplete combo when completed is true.
				if (completed && !combo.isComplete()) {
					continue;
				}

				// The contains check keeps a combo that holds several of the passed groups from
				// being added more than once.
				if (combo.contains(group) && !filtered.contains(combo)) {
					filtered.add(combo);
				}
			}
		}

		return filtered;
	}

	private final Predicate NOTNULL = new Predicate() {
		@Override
		public boolean test(final Object o) {
			return o != null;
		}
	};

	/**
	 * Selects a subset of volumes from list based on their exported state
	 * 
	 * @param volumes
	 * @param exported
	 * @return
	 */
	public static IList<TPDVolume> filterExportedVolumes(final IList<TPDVolume> volumes, final boolean exported) {
		List<TPDVolume> filtered = new ArrayList<>();

		for (TPDVolume volume : volumes) {
			if (volume == null) {
				continue;
			}

			// The boolean chooses the side: true keeps exported volumes and false keeps unexported
			// ones. Null entries are skipped either way.
			if (exported == volume.isExported()) {
				filtered.add(volume);
			}
		}

		return IList.adapt(filtered);
	}

	/**
	 * Keeps only the remote copy specific snapshots in the list
	 * 
	 * @param volumes
	 */
	public static void filterRemoteCopySnapshots(final Collection<TPDBaseObject> volumes) {
		Iterator<TPDBaseObject> it = volumes.iterator();

		while (it.hasNext()) {
			// Every element is cast to TPDVolume. Nulls and non-snapshot volumes are removed in
			// place, so the collection's iterator must support remove.
			TPDVolume volume = (TPDVolume) it.next();
			if (volume == null || !volume.isRemoteCopySnapshot()) {
				it.remove();
			}
		}
	}

	public static Stream<TPDCpg> filterCpgsWithAoConfigured(final IList<TPDCpg> cpgsin) {
		// A sequential stream is returned without running it. The isPartOfAoConfiguration test
		// runs only when the caller applies a terminal operation, and it keeps CPGs for which that
		// test is false.
		Stream<TPDCpg> stream = StreamSupport.stream(cpgsin.spliterator(), false);
		return stream.filter(c -> !c.isPartOfAoConfiguration());
	}

	/**
	 * Returns all cpgs that match a given name pattern. This is a contains search, no regex.
	 * 
	 * @param all
	 * @param cpgPattern
	 * @return
	 */
	public static List<TPDCpg> filterCpgsWithNamePattern(final List<TPDCpg> all, final String cpgPattern) {
		List<TPDCpg> cpgs = new ArrayList<TPDCpg>();
		ListIterator<TPDCpg> listIt = all.listIterator();
		while (listIt.hasNext()) {
			TPDCpg cpg = listIt.next();
			// The match is a case-sensitive substring test through String.contains, so a pattern
			// of "ssd" does not match a CPG named "SSD_r6".
			if (cpg.getName().contains(cpgPattern)) {
				cpgs.add(cpg);
			}
		}
		return cpgs;
	}
}
