package com.zennoro.inform.api.internal.util;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.utils.OIUException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class TPDFederationConsistencyUtil {
	private final TPDUserManagerIfc userManager;

	private String sessionUserName;
	private String sessionPassword;
	private TPDAuthenticationMethod sessionAuthMethod;

	// Orders domain privileges by domain name; privileges whose domain is unknown go last.
	private class DomainPrivComparator<T> implements Comparator<T> {
		private TPDStorageArray array;

		private DomainPrivComparator(TPDStorageArray array) {
			this.array = array;
		}

		@Override
		public int compare(T object1, T object2) {
			TPDDomain domain1 = userManager.getDomain(array, ((TPDDomainPriv) object1).getDomainID());
			TPDDomain domain2 = userManager.getDomain(array, ((TPDDomainPriv) object2).getDomainID());
			if (domain1 == null && domain2 == null) {
				return 0;
			}
			if (domain1 == null) {
				return 1;
			}
			if (domain2 == null) {
				return -1;
			}
			return domain1.getName().compareTo(domain2.getName());
		}
	}

	private boolean checkHostSetConflict(TPDObjectSet srcHostSet, TPDObjectSet dstHostSet, int checkOptions,
			TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result,
			boolean saveResult) {
		boolean conflict = false;
		if (!StringUtils.equals(srcHostSet.getDomain(), dstHostSet.getDomain())) {
			// Without a result to record into, or when saveResult is false, the first difference
			// is reported at once and the member check is skipped.
			if (saveResult && result != null) {
				// diffDomainOfHostSet if both the src and dst host sets are in some domain.
				// diffDomainOfHostSetNoSrcDomain if the src host set is not in any domain while the dst one is.
				// diffDomainOfHostSetNoDstDomain if the src host set is in some domain while the dst one is not.
				if (isNoDomain(srcHostSet.getDomain())) {
					// No domain on src, some domain on dst
					result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true,
							"diffDomainOfHostSetNoSrcDomain",
							"Host set %1 is not in any domain on system %2 but is in domain %4 on system %3.",
							srcHostSet.getName(), srcArray.getName(), dstArray.getName(),
							getDomainName(dstHostSet.getDomain()));
				} else if (isNoDomain(dstHostSet.getDomain())) {
					// No domain on dst, some domain on src
					result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true,
							"diffDomainOfHostSetNoDstDomain",
							"Host set %1 is in domain %3 on system %2 but is not in any domain on system %4.",
							srcHostSet.getName(), srcArray.getName(),
							getDomainName(srcHostSet.getDomain()), dstArray.getName());
				} else {
					result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true,
							"diffDomainOfHostSet",
							"Host set %1 is in domain %3 on system %2 but is in domain %5 on system %4.",
							srcHostSet.getName(), srcArray.getName(),
							getDomainName(srcHostSet.getDomain()), dstArray.getName(),
							getDomainName(dstHostSet.getDomain()));
				}
				conflict = true;
			} else {
				return true;
			}
		}
		// Members that are already queued for copying in either direction count as present on the
		// other side. This keeps a pending host copy from being reported as a membership mismatch.
		// For example, if src holds {h1, h2}, dst holds {h1}, and h2 is queued from src to dst,
		// the sets compare as equal.
		List<String> srcMemberList = getObjectSetMembers(srcHostSet);
		List<String> srcFinalMemberList = new ArrayList<>(srcMemberList);
		List<String> dstMemberList = getObjectSetMembers(dstHostSet);
		List<String> dstFinalMemberList = new ArrayList<>(dstMemberList);
		if (result != null) {
			List<String> hostNameList = result.getHostNameListToBeCopied(srcArray, dstArray);
			if (!TPDCollectionUtil.nullOrEmpty(hostNameList)) {
				// Only queued hosts that belong to this source set are added, and a name already
				// present is never added twice.
				hostNameList.stream()
				.filter(p -> srcMemberList.contains(p))
				.filter(p -> !dstFinalMemberList.contains(p))
				.forEach(p -> dstFinalMemberList.add(p));
			}
			hostNameList = result.getHostNameListToBeCopied(dstArray, srcArray);
			if (!TPDCollectionUtil.nullOrEmpty(hostNameList)) {
				hostNameList.stream()
				.filter(p -> dstMemberList.contains(p))
				.filter(p -> !srcFinalMemberList.contains(p))
				.forEach(p -> srcFinalMemberList.add(p));
			}
		}

		List<String> srcMembersNotInDstList = new ArrayList<>();
		List<String> dstMembersNotInSrcList = new ArrayList<>();
		// The lists are wrapped in TreeSets, so duplicates collapse and both sides reach
		// getMismatchedHosts in sorted order.
		getMismatchedHosts(new TreeSet<>(srcFinalMemberList), new TreeSet<>(dstFinalMemberList), 
				srcArray, dstArray, srcMembersNotInDstList, dstMembersNotInSrcList, checkOptions );
		// Only one message is recorded per host set, and the case where both sides differ takes
		// precedence. joinMax3 keeps the host lists in the message short.
		if (!srcMembersNotInDstList.isEmpty() && !dstMembersNotInSrcList.isEmpty()) {
			if (saveResult && result != null) {
				result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true,
						"diffMembersInHostSetBothSrcAndDst",
						"Hosts in host set %1 not matched: hosts in system %4 but not in system %2: %3; hosts in system %2 but not in system %4: %5.",
						srcHostSet.getName(), srcArray.getName(), joinMax3(dstMembersNotInSrcList), dstArray.getName(),
						joinMax3(srcMembersNotInDstList));
				conflict = true;
			} else {
				return true;
			}
		} else if (!dstMembersNotInSrcList.isEmpty()) {
			if (saveResult && result != null) {
				result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true,
						"diffMembersInHostSetDstOnly",
						"Hosts in host set %1 not matched: hosts in system %2 but not in system %3: %4.",
						srcHostSet.getName(), dstArray.getName(), srcArray.getName(),
						joinMax3(dstMembersNotInSrcList));
				conflict = true;
			} else {
				return true;
			}
		} else if (!srcMembersNotInDstList.isEmpty()) {
			if (saveResult && result != null) {
				result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true,
						"diffMembersInHostSetSrcOnly",
						"Hosts in host set %1 not matched: hosts in system %2 but not in system %3: %4.",
						srcHostSet.getName(), srcArray.getName(), dstArray.getName(), joinMax3(srcMembersNotInDstList));
				conflict = true;
			} else {
				return true;
			}
		}
		
		// This is true when a domain difference or a membership difference was recorded while
		// saving results.
		return conflict;
	}

	/**
	 * Unlike checkHostSetConflict, this always records into result, so result must not be null.
	 * Domains are not compared here.
	 */
	private boolean checkOIUHostSetConflict(ObjectSet srcHostSet, TPDObjectSet dstHostSet,
			CheckOIUFederationConsistencyResult result, OIUStorageArray srcArray, TPDStorageArray dstArray) throws OIUException {
		boolean conflict = false;
		List<String> srcMemberList = (srcHostSet.getMembers() == null) ? new ArrayList<>()
				: new ArrayList<>(srcHostSet.getMembers());
		List<String> dstMemberList = (dstHostSet.getMembers() == null) ? new ArrayList<>()
				: new ArrayList<>(dstHostSet.getMembers());
		// A host queued for copying is counted as a member on dst only when the OIU source reports
		// it as belonging to this set by name.
		List<String> hostNameList = result.getOIUHostNameListToBeCopied(srcArray, dstArray);
		if (hostNameList != null) {
			TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
			List<SrcHostVO> srcHostVOList = oiuManager.getAllHosts(srcArray.getArrayType(), srcArray.getArrayUID(),
					true);
			Map<String, SrcHostVO> srcHostVOMap = new HashMap<>();
			// If hosts share a name, the last one listed wins in the map.
			if (srcHostVOList != null) {
				for (SrcHostVO srcHostVO: srcHostVOList) {
					srcHostVOMap.put(srcHostVO.getName(), srcHostVO);
				}
			}
			for (String hostName : hostNameList) {
				if (!dstMemberList.contains(hostName)) {
					SrcHostVO srcHost = srcHostVOMap.get(hostName);
					if (srcHost != null && srcHost.getHostSetNames() != null &&
							srcHost.getHostSetNames().indexOf(srcHostSet.getName()) >= 0) {
						dstMemberList.add(hostName);
					}
				}
			}
		}
		List<String> srcMembersNotInDstList = new ArrayList<>();
		List<String> dstMembersNotInSrcList = new ArrayList<>();
		getMismatchedStrings(new TreeSet<>(srcMemberList), new TreeSet<>(dstMemberList), srcMembersNotInDstList,
				dstMembersNotInSrcList);
		if (!srcMembersNotInDstList.isEmpty() && !dstMembersNotInSrcList.isEmpty()) {
			result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true, 
					"diffMembersInHostSetBothSrcAndDst",
					"Hosts in host set %1 not matched: hosts in system %4 but not in system %2: %3; hosts in system %2 but not in system %4: %5.",
					srcHostSet.getName(), srcArray.getName(), joinMax3(dstMembersNotInSrcList), dstArray.getName(),
					joinMax3(srcMembersNotInDstList));
			conflict = true;
		} else if (!dstMembersNotInSrcList.isEmpty()) {
			result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true,
					"diffMembersInHostSetDstOnly",
					"Hosts in host set %1 not matched: hosts in system %2 but not in system %3: %4.", srcHostSet.getName(),
					dstArray.getName(), srcArray.getName(), joinMax3(dstMembersNotInSrcList));
			conflict = true;
		} else if (!srcMembersNotInDstList.isEmpty()) {
			result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, true, "diffMembersInHostSetSrcOnly",
					"Hosts in host set %1 not matched: hosts in system %2 but not in system %3: %4.", srcHostSet.getName(),
					srcArray.getName(), dstArray.getName(), joinMax3(srcMembersNotInDstList));
			conflict = true;
		}
		return conflict;
	}

	/**
	 * Compares each copyable source user against dst by name. Users missing on dst are queued for
	 * copy when allowed, and users present on both are checked for conflicts.
	 */
	private void checkUserConsistency(TPDStorageArray srcArray, TPDStorageArray dstArray, List<TPDArrayUser> srcUserList,
			CheckFederationConsistencyResult result) throws TPDException {
		if (!TPDCollectionUtil.nullOrEmpty(srcUserList)) {
			Map<String, TPDArrayUser> dstUserMap = new HashMap<>();
			// The session credentials are set before the connector is fetched, so the dst user
			// listing runs under the caller's session.
			userManager.setCredential(sessionUserName, sessionPassword, sessionAuthMethod);
			List<TPDArrayUser> dstUserList = userManager.getConnector(dstArray.getUID()).getUsers();
			if (!TPDCollectionUtil.nullOrEmpty(dstUserList)) {
				dstUserList.forEach(p -> {
					// A later user with the same name replaces an earlier one.
					TPDArrayUser user = dstUserMap.put(p.getName(), p);
				});
			}

			for (TPDArrayUser srcUser : srcUserList) {
				if (!isReservedUser(srcUser) && !srcUser.isShadowObject()) {
					List<TPDDomainPriv> srcUserDomainPrivList = srcUser.getDomainPriv();
					// This sorts the user's own privilege list in place, so the order seen by
					// other holders of the list changes too.
					Collections.sort(srcUserDomainPrivList, new DomainPrivComparator<>(srcArray));
					TPDArrayUser dstUser = dstUserMap.get(srcUser.getName());
					if (dstUser == null) {
						if (canUserBeCopied(srcUser, srcArray, dstArray, srcUserDomainPrivList, result)) {
							result.addUserToBeCopied(srcUser, srcArray, dstArray);
						}
					} else {
						checkUserConflict(srcUser, dstUser, srcArray, dstArray, srcUserDomainPrivList, result);
					}
				}
			}
		}
	}

	// userListMap: array id -> userlist
	private void checkUserConsistency(List<TPDStorageArray> arrayList, Map<String, List<TPDArrayUser>> userListMap,
			CheckFederationConsistencyResult result) throws TPDException {
		if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
			Map<String, List<TPDStorageArray>> userMap = new HashMap<>();
			Map<TPDStorageArray, Map<String, TPDArrayUser>> arrayUserMap = new HashMap<>();
			for (TPDStorageArray array : arrayList) {
				List<TPDArrayUser> userList = userListMap.get(array.getArrayUID());
				// There must be an entry for every array UID, because a missing key gives a null
				// list and this line would fail.
				if (!userList.isEmpty()) {
					for (TPDArrayUser user : userList) {
						if (!isReservedUser(user) && !user.isShadowObject()) {
							List<TPDStorageArray> arrayListInMap = userMap.get(user.getName());
							if (arrayListInMap == null) {
								arrayListInMap = new ArrayList<>();
								userMap.put(user.getName(), arrayListInMap);
							}
							// Reserved and shadow users are left out of both maps. The size of
							// arrayListInMap therefore counts only the arrays where the user can
							// be copied.
							arrayListInMap.add(array);
							Map<String, TPDArrayUser> userMapInMap = arrayUserMap.get(array);
							if (userMapInMap == null) {
								userMapInMap = new HashMap<>();
								arrayUserMap.put(array, userMapInMap);
							}
							userMapInMap.put(user.getName(), user);
						}
					}
				}
			}
			for (String userName : userMap.keySet()) {
				List<TPDStorageArray> arrayListInMap = userMap.get(userName);
				boolean okToCopy = false;
				if (arrayListInMap.size() == 1) {
					// Only one array has the same user name
					okToCopy = true;
				} else if (arrayListInMap.size() == 2) {
					// Two arrays have the same user name
					TPDStorageArray srcArray = arrayListInMap.get(0);
					TPDStorageArray dstArray = arrayListInMap.get(1);
					// This looks the user up in the unfiltered list, so a reserved or shadow match
					// here still counts as present.
					Optional<TPDArrayUser> srcUserOptional = userListMap.get(srcArray.getArrayUID()).stream()
							.filter(p -> p.getName().equals(userName)).findFirst();
					Optional<TPDArrayUser> dstUserOptional = userListMap.get(dstArray.getArrayUID()).stream()
							.filter(p -> p.getName().equals(userName)).findFirst();
					// Index 1 is removed before index 0, so that removing 0 first does not shift
					// the element that should be dropped.
					if (!dstUserOptional.isPresent()) {
						// The user doesn't exist in dst array
						arrayListInMap.remove(1);
					}
					if (!srcUserOptional.isPresent()) {
						// The user doesn't exist in src array
						arrayListInMap.remove(0);
					}

					if (arrayListInMap.isEmpty()) {
						// No case, but still check
						continue;
					}

					if (arrayListInMap.size() == 1) {
						// The user exist in one array only
						okToCopy = true;
					} else {
						// The user exist in both the src and dst arrays
						TPDArrayUser srcUser = srcUserOptional.get();
						TPDArrayUser dstUser = dstUserOptional.get();
						List<TPDDomainPriv> srcUserDomainPrivList = srcUser.getDomainPriv();
						Collections.sort(srcUserDomainPrivList, new DomainPrivComparator<>(srcArray));
						okToCopy = !checkUserConflict(srcUser, dstUser, srcArray, dstArray, srcUserDomainPrivList,
								result);
						// user conflict checking has added the necessary entries to the result.
					}
				} else {
					// Three or more arrays have the same user name
					okToCopy = !checkUserConflict(userName, arrayListInMap, arrayUserMap);
				}
				if (okToCopy) {
					// The copy source is always the first array that holds the user. The user is
					// copied to every other array that lacks that name.
					TPDStorageArray srcArray = arrayListInMap.get(0);
					TPDArrayUser srcUser = arrayUserMap.get(srcArray).get(userName);
					List<TPDDomainPriv> srcUserDomainPrivList = srcUser.getDomainPriv();
					Collections.sort(srcUserDomainPrivList, new DomainPrivComparator<>(srcArray));
					for (TPDStorageArray array : arrayList) {
						// Arrays that hold the name only as a reserved or shadow user have no map
						// entry, so they are also treated as targets.
						if (!array.getUID().equals(srcArray.getUID()) &&
								(arrayUserMap.get(array) == null || arrayUserMap.get(array).get(userName) == null)) {
							if (canUserBeCopied(srcUser, srcArray, array, srcUserDomainPrivList, result)) {
								result.addUserToBeCopied(srcUser, srcArray, array);
							}
						}
					}
				} else if (arrayListInMap.size() > 2) {
					// A failed two-array check has already written its own entries, so only
					// conflicts across three or more arrays add this summary entry.
					result.addUserNotToBeCopied(arrayUserMap.get(arrayListInMap.get(0)).get(userName), null, null,
							true, "multipleUserSetups",
							"More than one different user setups found on all systems for user %1",
							userName);
				}
			}
		}
	}

	/**
	 * Every failing domain and role is recorded, with no early return, so the result lists all
	 * reasons. A privilege whose domain cannot be resolved on src is skipped without error.
	 */
	private boolean canUserBeCopied(TPDArrayUser srcUser, TPDStorageArray srcArray, TPDStorageArray dstArray,
			List<TPDDomainPriv> srcUserDomainPrivList, CheckFederationConsistencyResult result) {
		boolean ableToCopied = true;
		if (isReservedUser(srcUser)) {
			result.addUserNotToBeCopied(srcUser, srcArray, dstArray, false,
					"srcUserIsReservedInSrc", "User %1 is a reserved user in system %2.",
					srcUser.getName(), srcArray.getName());
			ableToCopied = false;
		} else if (srcUserDomainPrivList.isEmpty()) {
			result.addUserNotToBeCopied(srcUser, srcArray, dstArray, false,
					"srcUserHasNoDomainOrPrivileges",
					"User %1 does not have domain or privileges information on system %2.", srcUser.getName(),
					srcArray.getName());
			ableToCopied = false;
		} else {
			for (TPDDomainPriv srcUserDomainPriv : srcUserDomainPrivList) {
				boolean srcUserDomainInDst = false;
				TPDDomain srcUserDomain = userManager.getDomain(srcArray, srcUserDomainPriv.getDomainID());
				if (srcUserDomain != null) {
					String srcUserDomainName = srcUserDomain.getName();
					// A domain that is missing on dst is acceptable if it is already queued for
					// copying to dst.
					if ((userManager.getDomain(dstArray, srcUserDomainName) == null)
							&& !result.isDomainToBeCopied(srcUserDomainName, srcArray, dstArray)) {
						result.addUserNotToBeCopied(srcUser, srcArray, dstArray, false,
								"srcUserDomainNotInDst",
								"User %1 in domain %2 in system %3, but domain %2 not found in system %4.",
								srcUser.getName(), srcUserDomainName, srcArray.getName(), dstArray.getName());
						ableToCopied = false;
					}
					boolean srcUserRoleInDst = false;
					// The role check compares RBAC roles rather than role names, and runs for each
					// privilege even after a domain failure.
					for (TPDBaseObject dstArrayUserRoleObject : userManager.getUserRoles(dstArray)) {
						TPDUserRole dstArrayUserRole = (TPDUserRole) dstArrayUserRoleObject;
						if (matchedRbacRole(srcUserDomainPriv.getUserRole().getRbacRole(),
								dstArrayUserRole.getRbacRole())) {
							srcUserRoleInDst = true;
							break;
						}
					}
					if (!srcUserRoleInDst) {
						result.addUserNotToBeCopied(srcUser, srcArray, dstArray, false,
								"srcUserRoleNotInDst",
								"User %1 in role %2 in system %3, but role, privileges or rights %2 not found in system %4.",
								srcUser.getName(), srcUserDomainPriv.getUserRole().getName(), srcArray.getName(),
								dstArray.getName());
						ableToCopied = false;
					}
				}
			}
		}
		return ableToCopied;
	}

	/**
	 * Returns true at the first array whose user conflicts with the user on the first array.
	 * Passing a null result keeps the checks from recording entries.
	 */
	private boolean checkUserConflict(String userName, List<TPDStorageArray> arrayList,
			Map<TPDStorageArray, Map<String, TPDArrayUser>> arrayUserMap) throws TPDException {
		// The user on the first array is compared against the users on all other arrays.
		TPDArrayUser srcUser = null;
		TPDStorageArray srcArray = null;
		List<TPDDomainPriv> srcUserDomainPrivList = null;
		TPDApiAdapter apiAdapter = TPDApiAdapter.getInstance();
		// This is called before any connector-based comparison in the loop below.
		apiAdapter.getAllCommInfo();
		for (TPDStorageArray array : arrayList) {
			// Every array in the list must have a map entry holding userName, or the lookup fails
			// with a null.
			TPDArrayUser user = arrayUserMap.get(array).get(userName);
			if (srcUser == null) {
				srcUser = user;
				srcArray = array;
				srcUserDomainPrivList = srcUser.getDomainPriv();
				Collections.sort(srcUserDomainPrivList, new DomainPrivComparator<>(srcArray));
			} else if (checkUserConflict(srcUser, user, srcArray, array, srcUserDomainPrivList, null)) {
				return true;
			}
		}
		return false;
	}

}
