/*
 * Static helpers that derive values from inventory objects: component states and their
 * descriptions, flat port and RAID lists, remote-copy array UIDs, parsed versions, set members,
 * worst states, expiry checks and generated names. Version parsing is cached in one shared
 * concurrent map, which also remembers strings that failed to parse. The worst-state helpers stop
 * early at FAILED and skip objects whose state read throws.
 */
package com.zennoro.inform.data.util;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDComponentStates;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.rc.TPDRCopyConfigType;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDCalculateUtil {
	/**
	 * Degraded entries are copied before failed ones, so overall ends FAILED whenever failedStates
	 * is non-null, even if it is empty. Both arrays null give an empty array and NORMAL. Example:
	 * one degraded and two failed give three entries, with the failed ones last, and FAILED.
	 */
	public static TPDComponentStates calculateStates(TPDXlatType[] failedStates,
			                                         TPDXlatType[] degradedStates) {
		TPDComponentStates states = new TPDComponentStates();
		TPDXlatType[] actual = null;
		TPDOverallState overall = TPDOverallState.NORMAL;
		
		int total = 0;
		if(failedStates != null)
			total += failedStates.length;
		if(degradedStates != null)
			total += degradedStates.length;
		
		actual = new TPDXlatType[total];
		
		int index = 0;
		if(degradedStates != null) {
			for(TPDXlatType xlat : degradedStates)
				actual[index++] = xlat;
			overall = TPDOverallState.DEGRADED;
		}
		if(failedStates != null) {
			for(TPDXlatType xlat : failedStates)
				actual[index++] = xlat;
			overall = TPDOverallState.FAILED;
		}
		
		states.setActual(actual);
		states.setOverall(overall);
		
		return states;
	}
	
	/**
	 * NORMAL gives null, UNKNOWN gives the localized unknown text, and DEGRADED and FAILED give
	 * the localized not-current text. Any other overall state falls back to the actual state's
	 * description.
	 */
	public static String getFWStateDescription(TPDComponentState state) {
		if(state == null)
			return null;
		
		TPDOverallState firmwareState = state.getOverall();
		String mappedString = null;
		
		switch(firmwareState) {
		case NORMAL:
			// Nothing to do.
			break;
		case UNKNOWN:
			mappedString = TPDI18N.getLocalizedString("Comp.state.Unknown");
			break;
		case DEGRADED:
		case FAILED:
			mappedString = TPDI18N.getLocalizedString("Comp.fwState.NotCurrent");
			break;
		default:
			TPDXlatType xlat = state.getActual();
			if(xlat != null)
				mappedString = xlat.getDescription();
		}
		
		return mappedString;
	}
	
	/**
	 * Only states other than NORMAL and UNKNOWN use the actual state's description. UNKNOWN gives
	 * the localized unknown text, and NORMAL or a missing actual state gives null.
	 */
	public static String getStateDescription(TPDComponentState state) {
		String mappedString = null;
		
		if(state == null)
			return mappedString;
		
		if((state.getOverall() != TPDOverallState.NORMAL) &&
		   (state.getOverall() != TPDOverallState.UNKNOWN)) {
			TPDXlatType xlat = state.getActual();
			if(xlat != null) {
				mappedString = xlat.getDescription();
				return mappedString;
			}
		}
		else if(state.getOverall() == TPDOverallState.UNKNOWN)
			return TPDI18N.getLocalizedString("Comp.state.Unknown");

		return mappedString;
	}
	
	/**
	 * The cast is unchecked: T is whatever the caller names, and a port of another subtype fails
	 * only when it is read as T. Null nodes give an empty list.
	 */
	public static <T extends TPDPort> List<T> getPorts(List<TPDControllerNode> nodes) {
		List<T> ports = new ArrayList<T>();
		
		if(nodes != null) {
			for(TPDControllerNode node : nodes) {
				ports.addAll((Collection<? extends T>)(Collection)node.getPorts());
			}
		}
		
		return ports; 
	}
	
	/**
	 * Null input gives null, not an empty list.
	 */
	public static List<Integer> getRaidTypeValues(List<TPDRaid> raidTypes) {
		List<Integer> raidValues = null;
		
		if(raidTypes != null) {
			raidValues = new ArrayList<Integer>();
			
			for(TPDRaid raid : raidTypes) {
				Integer raidVal = new Integer(raid.getStateValue());
				raidValues.add(raidVal);
			}
		}
		
		return raidValues;
	}
	
	/**
	 * Every element is cast to a remote-copy group volume, and its target system is looked up by
	 * name in arrays. The map goes from array name to UID, keeps the first UID per name and skips
	 * targets that are not found. Null rcVolumes give an empty map.
	 */
	public static <T extends TPDBaseObject> Map<String, String> calculateRCVolumesArrayUIDs(Collection<TPDBaseObject> rcVolumes,
			                                                                                Collection<T> arrays) {
		Map<String, String> map = new HashMap<String, String>();
		String arrayName;

		if(rcVolumes == null)
			return map;

		for(TPDBaseObject object : rcVolumes) {
			TPDRemoteCopyGroupVolume rcVolume = (TPDRemoteCopyGroupVolume) object;
			TPDBaseObject system = TPDSearchUtil.findByName(arrays, rcVolume.getTargetSystemName());
			if(system != null) {
				arrayName = system.getName();
				if(!map.containsKey(arrayName))
					map.put(system.getName(), system.getUID());
			}
		}
		
		return map;
	}

	/**
	 * Cached for strings that fail to parse, because computeIfAbsent stores nothing when the
	 * function returns null, so each such string would be parsed again.
	 */
	static TPDVersion NULLMARKER = TPDVersion.newBuilder().build();
	
	static ConcurrentHashMap<String, TPDVersion> versionCache = new ConcurrentHashMap<>();

	public static TPDVersion makeTpdVersion(String versionStr) {
		if (versionStr == null) {
			return null;
		}
		TPDVersion cachedVersion = versionCache.computeIfAbsent(versionStr, vs -> {
			TPDVersion tpdVersion = _makeTpdVersion(vs);
			if (tpdVersion == null) {
				return NULLMARKER;
			}

			return tpdVersion;
		});
		if (cachedVersion == NULLMARKER) {
			return null;
		}
		return cachedVersion;
	}
	
	private static TPDVersion _makeTpdVersion(@Nonnull String versionStr) {
		String patches = null;
		int extraStartIndex = versionStr.lastIndexOf("(P");
		if (extraStartIndex != -1) {
			int extraEndIndex = versionStr.indexOf(")", extraStartIndex);
			patches = versionStr.substring(extraStartIndex + 1, extraEndIndex);
			versionStr = versionStr.substring(0, extraStartIndex).trim();
		}
		String release = null;
		extraStartIndex = versionStr.lastIndexOf("(MU");
		if (extraStartIndex != -1) {
			int extraEndIndex = versionStr.indexOf(")", extraStartIndex);
			release = versionStr.substring(extraStartIndex + 1, extraEndIndex);
			versionStr = versionStr.substring(0, extraStartIndex).trim();
		}
		final String DEVEL = "(DEVEL";
		extraStartIndex = versionStr.lastIndexOf(DEVEL);
		if (extraStartIndex != -1) {
			int extraEndIndex = versionStr.indexOf(")", extraStartIndex);
			release = versionStr.substring(extraStartIndex + 1, extraEndIndex);
			versionStr = versionStr.substring(0, extraStartIndex).trim();
		}
		extraStartIndex = versionStr.lastIndexOf("(GA");
		if (extraStartIndex != -1) {
			int extraEndIndex = versionStr.indexOf(")", extraStartIndex);
			release = versionStr.substring(extraStartIndex + 1, extraEndIndex);
			versionStr = versionStr.substring(0, extraStartIndex).trim();
		}
		String[] tokens = versionStr.split("\\.");
		if (tokens.length < 2)
			return null;
		// copyOf pads with null, so a two-token string gets "0" as its third part: "5.2" gives
		// base "5.2.0". A single token such as "5" returned null above. Longer strings keep only
		// their first three tokens in the base.
		String[] baseTokens = Arrays.copyOf(tokens, 3);
		if (tokens.length == 2) {
			baseTokens[2] = "0";
		}

		com.zennoro.inform.data.base.TPDVersion.Builder version = TPDVersion.newBuilder();
		version.setTpd(true);
		String base = StringUtils.join(baseTokens, ".");
		version.setBase(base.toString());
		// 113.5.11.2
		if ((tokens.length == 4) && (StringUtils.isNumeric(tokens[3])))
			version.setBuild(tokens[3]);
		// 119.1.0.47.181227
		else if (tokens.length == 5)
			version.setBuild(StringUtils.join(tokens, ".", 3, 5));
		if (release != null)
			version.setRelease(release);
		if (patches != null)
			version.setPatches(patches);

		return version.build();
	}

	/**
	 * Merges the members of every non-empty set into one HashSet, so a name found in several sets
	 * appears once.
	 */
	public static Set<String> getObjectSetMembers(IList<TPDObjectSet> objectSets) {
		Set<String> names = new HashSet<String>();

		if((objectSets == null) || (objectSets.isEmpty()))
			return names;

		for(TPDObjectSet objectSet : objectSets) {
			if(objectSet.getMemberCount() == 0)
				continue;
			TPDCollectionUtil.addUnique(names, objectSet.getMembers());
		}

		return names;
	}
	
	/**
	 * Starts at NORMAL and keeps any state that worseThan ranks higher, returning as soon as
	 * FAILED is reached. A RuntimeException from a null element, a null state or the read itself
	 * skips that object.
	 */
	public static TPDOverallState findWorstState(List<TPDBaseObject> objects) {
		TPDOverallState worst = TPDOverallState.NORMAL;
		TPDOverallState state;

		if((objects == null) || (objects.isEmpty()))
			return worst;

		for(TPDBaseObject object : objects) {
			try {
				state = object.getOverallState();
				if(state.worseThan(worst))
					worst = state;
				if(worst == TPDOverallState.FAILED)
					return worst;
			}
			catch(RuntimeException e) { }
		}

		return worst;
	}
	
	/**
	 * Ranks states the same way, but looks each name up in objectsByName and skips names with no
	 * entry. A null map or empty names give NORMAL.
	 */
	public static TPDOverallState findWorstState(Map<String, TPDBaseObject> objectsByName, List<String> names) {
		TPDOverallState worst = TPDOverallState.NORMAL;
		TPDOverallState state;

		if(objectsByName == null)
			return worst;
		
		if((names == null) || (names.isEmpty()))
			return worst;

		for(String name : names) {
			TPDBaseObject object = objectsByName.get(name);
			if(object != null) {
				try {
					state = object.getOverallState();
					if(state.worseThan(worst))
						worst = state;
					if(worst == TPDOverallState.FAILED)
						return worst;
				}
				catch(RuntimeException e) { }
			}
		}

		return worst;
	}
	
	/**
	 * Drops one prefix before a colon: "vvset:web" gives "web". "a:b:c" or a name with no colon
	 * comes back whole, and so does "vvset:", because split drops the trailing empty token. A null
	 * name throws.
	 */
	public static String parseSetName(String setName) {
		String[] tokens = setName.split(":");
		
		if(tokens.length == 2)
			return new String(tokens[1]);
		else
			return new String(setName);
	}
	
	/**
	 * Policy-system and remote-copy volumes are refused. A base volume qualifies only if it is
	 * CPVV, thin or TDVV provisioned and has copy space. A virtual copy qualifies only with
	 * rwSnapsAllowed when it is not read-only.
	 */
	public static boolean isAllowedForRemoteCopy(TPDVolume volume, 
			                                     TPDRCopyConfigType rcConfig, 
			                                     boolean backup, 
			                                     boolean rwSnapsAllowed) {
		TPDVolumeType type;
		TPDTpType tpType;
		
		if(volume.isPolicySystem() || volume.isRemoteCopy())
			return false;
		
		// we don't allow a Backup vv that is exported
		if(backup && volume.isExported())
			return false;
		
		type = volume.getType();
		if(type == TPDVolumeType.BASE) {
			tpType = volume.getTpType();
			if((tpType == TPDTpType.CPVV) ||
				volume.isThinProvisioned() || volume.isTdvvProvisioned()) {
				if(!volume.hasCopySpace())
					return false;
				else
					return true;
			}
			else
				return false;
		}
		else if(rwSnapsAllowed && (type == TPDVolumeType.VIRT_COPY)) {
			if(!volume.isReadOnly())
				return true;
		}

		return false;
	}

	public static boolean isExpired(TPDCalendar date) {
		if(date == null)
			return false;
		
		return isExpired(TPDCalendar.toCalendar(date));
	}

	/**
	 * Takes the current time in the date's own zone and reports expired when the date is before
	 * it; null counts as not expired.
	 */
	public static boolean isExpired(Calendar date) {
		if(date == null)
			return false;
		
		TimeZone zone = date.getTimeZone();
		Calendar now = GregorianCalendar.getInstance(zone);

		return date.before(now);
	}

	/**
	 * Each device name becomes an entry at position 0, in iteration order; null input gives null.
	 */
	public static List<TPDDevicePos> makeDevicePos(Collection<String> devices) {
		if(devices == null)
			return null;

		List<TPDDevicePos> devicePos = new ArrayList<TPDDevicePos>();
		for(String device : devices) {
			TPDDevicePos pos = TPDDevicePos.newBuilder().
					setDevice(device).
					setPosition(0).
					build();
			devicePos.add(pos);
		}

		return devicePos;
	}
	
	public static String makeVirtualCopyName(String originalName, String pattern, int count) {
		String name = pattern.replace("@vvname@", originalName);
		return name.replace("@count@",  Integer.toString(count));
	}
}
