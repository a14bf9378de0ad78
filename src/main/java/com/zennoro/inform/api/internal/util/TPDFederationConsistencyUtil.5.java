package com.zennoro.inform.api.internal.util;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class TPDFederationConsistencyUtil {

	/**
	 * This is a static flag and never changes in the code shown. When true, both the copy check
	 * and the conflict check also compare host paths, WWPNs and iSCSI names.
	 */
	private static boolean HOST_CHECK_INCLUDE_PATHS = true;;

	private final TPDHostManagerIfc hostManager;

	private boolean canOIUHostBeCopied(@Nonnull SrcHostVO srcHost, TreeMap<String, Integer> srcWwpnMap,
			TreeMap<String, Integer> allDstUnassignedWwpnCountMap, Map<String, String> allDstWwpnHostMap,
			CheckOIUFederationConsistencyResult result, OIUStorageArray srcArray, TPDStorageArray dstArray)
			throws OIUException {
		// All failing rules are recorded in the result rather than stopping at the first, except
		// the system-host rule, which skips the path rules.
		boolean hostToBeCopied = true;

		//// RULE 1: SRC HOST IS NOT A SYSTEM HOST
		if ((srcHost.getName() != null && srcHost.getName().contains("SSMC_OIU_"))) {
			result.addHostNotToBeCopied(srcHost, srcArray, dstArray, false, "srcHostIsSystemHostInSrc",
					"Host %1 is a system host on system %2.", srcHost.getName(), srcArray.getName());
			hostToBeCopied = false;
		} else if (HOST_CHECK_INCLUDE_PATHS) {
			//// RULE 2: DESTINATION ARRAY HAS ENOUGH PATHS ON SRC HOST
			List<String> srcWwpnsNotInAllDstList = new ArrayList<>();
			List<String> srcWwpnCountsNotEnoughInAllDstList = new ArrayList<>();
			// compare source host and destination host paths
			checkPortRedundancy(new CheckPortRedundancyParams(srcWwpnMap, allDstUnassignedWwpnCountMap)
					.notEnoughList(srcWwpnCountsNotEnoughInAllDstList).srcNotInDstList(srcWwpnsNotInAllDstList));

			//// SRC HOST WWPNS NOT FOUND AMONG THE UNASSIGNED DESTINATION WWPNS
			if (!srcWwpnsNotInAllDstList.isEmpty()) {

				List<String> wwpnList = new ArrayList<>();
				List<String> hostList = new ArrayList<>();
				for (String wwpn : srcWwpnsNotInAllDstList) {
					if (allDstWwpnHostMap.containsKey(wwpn)) {
						// Both lists keep each WWPN and each owning host only once, so a host
						// owning several missing WWPNs is named only once in the message.
						if (!wwpnList.contains(wwpn))
							wwpnList.add(wwpn);
						if (!hostList.contains(allDstWwpnHostMap.get(wwpn)))
							hostList.add(allDstWwpnHostMap.get(wwpn));
					}
				}

				// An empty list means every missing WWPN is simply absent from the destination.
				// None of them is taken by another destination host.
				if (wwpnList.isEmpty()) {//// none of the missing WWPNs is assigned to a destination host
					// The persona is held as a string and must parse as an integer, or
					// NumberFormatException escapes the method. Hosts with persona 7 or 13 skip
					// the missing-WWPN check entirely, so they stay copyable on this rule.
					int hostPersona = Integer.parseInt(srcHost.getPersona());
					if (hostPersona != 7 && hostPersona != 13) {
						//// 3PAR sources: only WWPNs with an active path block the copy
						if (srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())) {

							Map<String, Boolean> wwpnActivePathMap = checkForActivePath(srcHost, srcArray);

							// Only source WWPNs with an active path block the copy. An
							// unresolvable WWPN gives null from the map, and unboxing null in the
							// filter throws NullPointerException, so every WWPN in the missing
							// list must appear in the path map.
							boolean active = srcWwpnsNotInAllDstList.stream().filter(wwpn -> wwpnActivePathMap.get(wwpn)).findFirst()
									.isPresent();

							if (active) {
								result.addHostNotToBeCopied(srcHost, srcArray, dstArray, false,
										"srcWwpnsNotInDst",
										"WWPNs %3 are assigned to host %1 on system %2 but the WWPNs are not found on system %4.",
										srcHost.getName(), srcArray.getName(), joinMax3(srcWwpnsNotInAllDstList),
										dstArray.getName());
								hostToBeCopied = false;
							}

						} else {

							result.addHostNotToBeCopied(srcHost, srcArray, dstArray, false,
									"srcWwpnsNotInDst",
									"WWPNs %3 are assigned to host %1 on system %2 but the WWPNs are not found on system %4.",
									srcHost.getName(), srcArray.getName(), joinMax3(srcWwpnsNotInAllDstList),
									dstArray.getName());
							hostToBeCopied = false;

						}
					} 
				} else {//// some of the missing WWPNs are assigned to destination hosts
					// This tests whether every source WWPN is already owned by some destination
					// host. If only part of them are owned, the rest are absent from the
					// destination, and the hybrid message below reports both groups.
					if (wwpnList.containsAll(srcWwpnMap.keySet())) {
						//// ALL SRC HOST WWPNs CONNECTED TO DIFFERENT DST HOSTS
						result.addHostNotToBeCopied(srcHost, srcArray, dstArray, false,
								"srcWwpnsHostConnected",
								"WWPNs %3 are assigned to host %1 on system %2 but are assigned to hosts %4 on system %5.",
								srcHost.getName(), srcArray.getName(), joinMax3(srcWwpnsNotInAllDstList),
								joinMax3(hostList), dstArray.getName());
						hostToBeCopied = false;
					} else {
						//// (HYBRID) SOME SRC HOST WWPNs CONNECTED TO DIFFERENT DST HOSTS,
						//// THE OTHERS NOT AVAILABLE IN DST
						result.addHostNotToBeCopied(srcHost, srcArray, dstArray, false,
								"srcWwpnsNotInDstHostConnected",
								"WWPNs %3 are assigned to host %1 on system %2 but the WWPNs are not available on system %4.  WWPNs %5 are assigned to hosts %6.",
								srcHost.getName(), srcArray.getName(), joinMax3(srcWwpnsNotInAllDstList),
								dstArray.getName(), joinMax3(wwpnList), joinMax3(hostList));
						hostToBeCopied = false;
					}

				}
			}

			//// RULE 3: SRC HOST PORTS DO NOT REACH MINIMUM REDUNDANT REQUIREMENT - 2 PORTS
			if (!srcWwpnCountsNotEnoughInAllDstList.isEmpty()) {
				result.addHostNotToBeCopied(srcHost, srcArray, dstArray, false, "srcWwpnCountsNotInDst",
						"At least 1 WWPN of host %1 in system %2 not able to find at least 2 ports in system %4: %3.",
						srcHost.getName(), srcArray.getName(),
						joinMax3(srcWwpnCountsNotEnoughInAllDstList), dstArray.getName());
				hostToBeCopied = false;
			}
		}

		return hostToBeCopied;
	}

	/**
	 * Looks up the FC paths of the source host through the OIU host path service
	 * and maps each WWPN to whether its path has a port (is active).
	 * @param srcHost
	 * @param srcArray
	 * @throws OIUException
	 */
	private Map<String,Boolean> checkForActivePath(SrcHostVO srcHost, OIUStorageArray srcArray) throws OIUException {

		// Active means the FC path has a port. Non-FC paths are ignored, so an iSCSI-only host
		// yields an empty map.
		TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
		Map<String,Boolean> wwpnActiveMap = new HashMap<>();
		
		List<TPDHostPath> srcHostPaths = oiuManager.getHostPaths(srcArray.getArrayUID(), srcArray.getArrayType(), srcHost.getName());

		for (TPDHostPath hostPath : srcHostPaths) {
			if (hostPath instanceof TPDFCHostPath){
				String hostWWN = TPDStringUtil.getWWNString(((TPDFCHostPath) hostPath).getHostWWN());
				// The WWN is normalised with getWWNString so keys match the WWPN strings used
				// elsewhere. A duplicate WWN keeps the value from its last path.
				wwpnActiveMap.put(hostWWN, hostPath.getPort() != null);
			}
		}

		return wwpnActiveMap;
	}

	/**
	 * check if the host on the first array holding it conflicts with the same
	 * host on any of the other arrays
	 * 
	 * @param hostName
	 * @param arrayList
	 */
	private boolean checkHostConflict(String hostName, List<TPDStorageArray> arrayList, int checkOptions) {
		// The first array in list order that has the host becomes the reference. Every later
		// holder is compared against it, not against each other.
		TPDHost srcHost = null;
		TPDStorageArray srcArray = null;
		HostMaps srcHostMaps = null;
		for (TPDStorageArray array : arrayList) {
			TPDHost host = hostManager.getHost(array, hostName);
			if (host != null) {
				if (srcHost == null) {
					srcHost = host;
					srcArray = array;
					srcHostMaps = new HostMaps(srcArray, srcHost);
					continue;
				}
				// No result is passed and saveResult is false, so the comparison returns at the
				// first conflict. This gives a yes-or-no answer only.
				if (checkHostConflict(srcHostMaps, host, checkOptions, null, array, false))
					return true;
			}
		}
		// This is also false when the host exists on fewer than two arrays.
		return false;
	}

	/**
	 * With saveResult true and a non-null result, every failing rule after the system-host check
	 * is recorded and conflict is returned at the end. Otherwise the method returns true at the
	 * first failing rule.
	 */
	private boolean checkHostConflict(HostMaps srcHostMaps, TPDHost dstHost, int checkOptions,
			CheckFederationConsistencyResult result, TPDStorageArray dstArray, boolean saveResult) {

		boolean conflict = false;

		//// RULE 1: NEITHER SRC NOR DST MAY BE A SYSTEM HOST
		if (isInformHost(srcHostMaps.host)) {
			if (saveResult && result != null) {
				//// if both are system hosts
				if (isInformHost(dstHost)) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"srcHostIsSystemHostInBothSrcAndDst",
							"Host %1 is a system host on both system %2 and system %3.",
							srcHostMaps.host.getName(), srcHostMaps.array.getName(), dstArray.getName());
				}
				////only src is a system host, dst is not
				else {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"srcHostIsSystemHostInSrc", "Host %1 is a system host on system %2.",
							srcHostMaps.host.getName(), srcHostMaps.array.getName());
				}
				return true;
			}
			return true;
		} else if (isInformHost(dstHost)) {
			if (saveResult && result != null) {
				result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
						"srcHostIsSystemHostInDst", "Host %1 is a system host on system %2.",
						srcHostMaps.host.getName(), dstArray.getName());
				return true;
			}
			return true;
		}

		//// BOTH SRC AND DST DOMAIN NAME MUST BE THE SAME
		if (!StringUtils.equals(srcHostMaps.host.getDomain(), dstHost.getDomain())) {
			if (saveResult && result != null) {
				if (isNoDomain(srcHostMaps.host.getDomain())) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffDomainOfHostNoSrcDomain",
							"Host %1 is not in any domain on system %2 but is in domain %4 on system %3.",
							srcHostMaps.host.getName(), srcHostMaps.array.getName(), dstArray.getName(),
							getDomainName(dstHost.getDomain()));
				} else if (isNoDomain(dstHost.getDomain())) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffDomainOfHostNoDstDomain",
							"Host %1 is in domain %3 on system %2 but is not in any domain on system %4.",
							srcHostMaps.host.getName(), srcHostMaps.array.getName(),
							getDomainName(srcHostMaps.host.getDomain()), dstArray.getName());
				} else {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffDomainOfHost",
							"Host %1 is in domain %3 on system %2 but is in domain %5 on system %4.",
							srcHostMaps.host.getName(), srcHostMaps.array.getName(),
							getDomainName(srcHostMaps.host.getDomain()), dstArray.getName(),
							getDomainName(dstHost.getDomain()));
				}
				conflict = true;
			} else
				return true;
		}

		//// BOTH SRC AND DST PERSONA MUST BE THE SAME
		if (srcHostMaps.host.getPersona() != dstHost.getPersona()) {
			if (saveResult && result != null) {
				result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
						"diffPersonaOfHost",
						"Different persona of host %1 in system %2: %3; system %4: %5.", srcHostMaps.host.getName(),
						srcHostMaps.array.getName(), srcHostMaps.host.getPersona(), dstArray.getName(),
						dstHost.getPersona());
				conflict = true;
			} else
				return true;
		}

		if (HOST_CHECK_INCLUDE_PATHS) {
			// check the map similarity

			HostMaps dstHostMaps = new HostMaps(dstArray, dstHost);

			//// WWPN PORT REDUNDANCY
			List<String> srcWwpnNotInDstList = new ArrayList<>();
			List<String> dstWwpnNotInSrcList = new ArrayList<>();
			List<String> diffWwpnPathCountList = new ArrayList<>();
			checkPortRedundancy(new CheckPortRedundancyParams(srcHostMaps.wwpnMap, dstHostMaps.wwpnMap)
					.srcActiveMap(srcHostMaps.wwpnActiveMap)
					.dstActiveMap(dstHostMaps.wwpnActiveMap)
					.allSrcHostMap(srcHostMaps.allWwpnHostMap)
					.allDstHostMap(dstHostMaps.allWwpnHostMap)
					.diffCountList(diffWwpnPathCountList)
					.srcNotInDstList(srcWwpnNotInDstList)
					.dstNotInSrcList(dstWwpnNotInSrcList));

			if (!diffWwpnPathCountList.isEmpty()) {
				if (saveResult && result != null) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffWwpnPortsInHostBothSrcAndDst",
							"Either the number of connected ports on WWPN's %2 on host %1 on system %3 and system %4 are less than 2.",
							srcHostMaps.host.getName(), joinMax3(diffWwpnPathCountList), srcHostMaps.array.getName(),
							dstArray.getName());
					conflict = true;
				} else
					return true;
			}

			//// SRC AND DST WWPNS CROSS CHECK

			//// WWPNS MISSING ON BOTH SIDES
			if (!srcWwpnNotInDstList.isEmpty() && !dstWwpnNotInSrcList.isEmpty()) {
				if (saveResult && result != null) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffWwpnsInHostBothSrcAndDst",
							"At least 1 WWPN of host %1 is assigned to system %2 but not found in system %4: %3; in system %4 but not found in system %2: %5.",
							srcHostMaps.host.getName(),
							srcHostMaps.array.getName(), joinMax3(srcWwpnNotInDstList), dstArray.getName(),
							joinMax3(dstWwpnNotInSrcList));
					conflict = true;
				} else
					return true;
			}

			//// SOME DST WWPNS NOT EXIST IN SRC
			else if (!dstWwpnNotInSrcList.isEmpty()) {
				if (saveResult && result != null) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffWwpnsInHostDstOnly",
							"At least 1 WWPN of host %1 is assigned to system %3 but not found in system %2: %4.",
							srcHostMaps.host.getName(), srcHostMaps.array.getName(), dstArray.getName(),
							joinMax3(dstWwpnNotInSrcList));
					conflict = true;
				} else
					return true;
			}

			//// SOME SRC WWPNS NOT EXIST IN DST
			else if (!srcWwpnNotInDstList.isEmpty()) {
				if (saveResult && result != null) {
					// The argument order is swapped compared with the destination-only case, so %3
					// is the source array and %2 the destination. This keeps one message template
					// working for both directions.
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffWwpnsInHostSrcOnly",
							"At least 1 WWPN of host %1 is assigned to system %3 but not found in system %2: %4.",
							srcHostMaps.host.getName(), dstArray.getName(), srcHostMaps.array.getName(),
							joinMax3(srcWwpnNotInDstList));
					conflict = true;
				} else
					return true;
			}

			//// ISCSI NAME PORT REDUNDANCY
			List<String> diffIscsiPathCountList = new ArrayList<>();
			List<String> srcIscsiPathNotInDstList = new ArrayList<>();
			List<String> dstIscsiPathNotInSrcList = new ArrayList<>();
			
			// The iSCSI checks run after the WWPN checks even when a WWPN conflict was recorded,
			// so a saved result can hold both kinds.
			checkPortRedundancy(new CheckPortRedundancyParams(srcHostMaps.iscsiNameMap, dstHostMaps.iscsiNameMap)
					.srcActiveMap(srcHostMaps.iscsiNameActiveMap)
					.dstActiveMap(dstHostMaps.iscsiNameActiveMap)
					.allSrcHostMap(srcHostMaps.allIscsiNameHostMap)
					.allDstHostMap(dstHostMaps.allIscsiNameHostMap)
					.diffCountList(diffIscsiPathCountList)
					.srcNotInDstList(srcIscsiPathNotInDstList)
					.dstNotInSrcList(dstIscsiPathNotInSrcList));

			if (!diffIscsiPathCountList.isEmpty()) {
				if (saveResult && result != null) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffIscsiPortsInHostBothSrcAndDst",
							"Either the number of connected ports on iSCSI names %2 on host %1 on system %3 and system %4 are less than 2.",
							srcHostMaps.host.getName(), joinMax3(diffIscsiPathCountList), srcHostMaps.array.getName(),
							dstArray.getName());
					conflict = true;
				} else
					return true;
			}

			//// SRC AND DST ISCSI CROSS CHECK

			//// ISCSI NAMES MISSING ON BOTH SIDES
			if (!srcIscsiPathNotInDstList.isEmpty() && !dstIscsiPathNotInSrcList.isEmpty()) {
				if (saveResult && result != null) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffIscsisInHostBothSrcAndDst",
							"At least 1 iSCSI name of host %1 is assigned to system %2 but not found in system %4: %3; assigned to system %4 but not found in system %2: %5.",
							srcHostMaps.host.getName(),
							srcHostMaps.array.getName(), joinMax3(srcIscsiPathNotInDstList), dstArray.getName(),
							joinMax3(dstIscsiPathNotInSrcList));
					conflict = true;
				} else
					return true;
			}

			//// SOME DST ISCSI NOT EXIST IN SRC
			else if (!dstIscsiPathNotInSrcList.isEmpty()) {
				if (saveResult && result != null) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffIscsisInHostDstOnly",
							"At least 1 iSCSI name of host %1 is assigned to system %3 but not found in system %2: %4.",
							srcHostMaps.host.getName(), srcHostMaps.array.getName(), dstArray.getName(),
							joinMax3(dstIscsiPathNotInSrcList));
					conflict = true;
				} else
					return true;
			}

			//// SOME SRC ISCSI NOT EXIST IN DST
			else if (!srcIscsiPathNotInDstList.isEmpty()) {
				if (saveResult && result != null) {
					result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArray, true,
							"diffIscsisInHostSrcOnly",
							"At least 1 iSCSI name of host %1 is assigned to system %3 but not found in system %2: %4.",
							srcHostMaps.host.getName(), dstArray.getName(), srcHostMaps.array.getName(),
							joinMax3(srcIscsiPathNotInDstList));
					conflict = true;
				} else
					return true;
			}
		}

		// This is reached only when saving results, or when every rule passed. In the second case
		// it is false.
		return conflict;
	}
}
