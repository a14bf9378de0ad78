package com.zennoro.inform.api.internal.util;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.util.TPDCompareUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TPDFederationConsistencyUtil {
	private static boolean RBACROLE_CHECK_NAMES_ONLY = true;
	/**
	 * Bit flag tested in checkOptions; it enables pairing hosts of different names by their paths.
	 */
	public static final Integer ALLOW_DIFF_HOSTNAME_SAME_WWPNS = 1;
	private final TPDHostManagerIfc hostManager;
	private final TPDUserManagerIfc userManager;

	private class DomainPrivComparator<T> implements Comparator<T> {
		private TPDStorageArray array;

		private DomainPrivComparator(TPDStorageArray array) {
			this.array = array;
		}

		@Override
		public int compare(T object1, T object2) {
			// Domain ids are resolved on the array given to the constructor, so one comparator
			// instance must only sort privileges of that array. Privileges whose domain is missing
			// sort last.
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

	private static class IgnoreCaseComparator<T> implements Comparator<T> {
		@Override
		public int compare(T object1, T object2) {
			return object1.toString().compareToIgnoreCase(object2.toString());
		}
	}

	private boolean checkUserConflict(TPDArrayUser srcUser, TPDArrayUser dstUser, TPDStorageArray srcArray, TPDStorageArray dstArray, List<TPDDomainPriv> srcUserDomainPrivList, CheckFederationConsistencyResult result) {
		int compareValue = 0;
		TPDDomainPriv srcUserDomainPriv = null;
		TPDDomainPriv dstUserDomainPriv = null;
		String srcUserDomain = null;
		String dstUserDomain = null;
		boolean conflict = false;

		// A reserved user on either side is always a conflict and the domain comparison is
		// skipped. With a null result the method returns at the first conflict, which makes it a
		// plain yes/no check.
		if (isReservedUser(srcUser)) {
			if (result == null) {
				return true;
			}
			if (isReservedUser(dstUser)) {
				result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "srcUserIsReservedInBothSrcAndDst",
						"User %1 is a reserved user on both system %2 and system %3.", srcUser.getName(), srcArray.getName(), dstArray.getName());
			} else {
				result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "srcUserIsReservedInSrc", "User %1 is a reserved user on system %2.",
						srcUser.getName(), srcArray.getName());
			}
			conflict = true;
		} else if (isReservedUser(dstUser)) {
			if (result == null) {
				return true;
			}
			result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "srcUserIsReservedInDst", "User %1 is a reserved user on system %2.",
					srcUser.getName(), dstArray.getName());
			conflict = true;
		} else {
			List<TPDDomainPriv> dstUserDomainPrivList = dstUser.getDomainPriv();

			// This sorts the list returned by getDomainPriv in place; the merge below depends on
			// this name order.
			Collections.sort(dstUserDomainPrivList, new DomainPrivComparator(dstArray));

			Iterator<TPDDomainPriv> srcIterator = srcUserDomainPrivList.iterator();
			Iterator<TPDDomainPriv> dstIterator = dstUserDomainPrivList.iterator();

			while (true) {
				// Merge walk over two lists sorted by domain name: a negative compareValue
				// advances only the source side, a positive one only the destination side, and
				// zero advances both. The source list is expected to be sorted with
				// DomainPrivComparator already; only the destination list is sorted here.
				if (compareValue <= 0 && srcIterator.hasNext()) {
					srcUserDomainPriv = srcIterator.next();

					TPDDomain domain = userManager.getDomain(srcArray, srcUserDomainPriv.getDomainID());
					if (domain == null) {
						srcUserDomain = null;
					} else {
						srcUserDomain = domain.getName();
					}
				}
				if (compareValue >= 0 && dstIterator.hasNext()) {
					dstUserDomainPriv = dstIterator.next();

					TPDDomain domain = userManager.getDomain(dstArray, dstUserDomainPriv.getDomainID());
					if (domain == null) {
						dstUserDomain = null;
					} else {
						dstUserDomain = domain.getName();
					}
				}
				// A slot is set to null once its entry is consumed, so both slots null means both
				// iterators are exhausted. An exhausted side compares as greater, so the remaining
				// entries of the other side are reported as unmatched.
				if (srcUserDomainPriv == null && dstUserDomainPriv == null) {
					break;
				} else if (srcUserDomainPriv == null) {
					compareValue = 1;
				} else if (dstUserDomainPriv == null) {
					compareValue = -1;
				} else {
					// An unresolved domain sorts after every named one, matching
					// DomainPrivComparator, and two unresolved domains count as the same domain.
					if (srcUserDomain == null && dstUserDomain == null) {
						compareValue = 0;
					} else if (srcUserDomain == null) {
						compareValue = 1;
					} else if (dstUserDomain == null) {
						compareValue = -1;
					} else {
						compareValue = srcUserDomain.compareTo(dstUserDomain);
					}
				}
				if (compareValue == 0) {
					TPDRbacRole srcRbacRole = srcUserDomainPriv.getUserRole().getRbacRole();
					TPDRbacRole dstRbacRole = dstUserDomainPriv.getUserRole().getRbacRole();

					if (!matchedRbacRole(srcRbacRole, dstRbacRole)) {
						if (result == null) {
							return true;
						}
						if (isNoDomain(srcUserDomain)) {
							result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "sameNoDomainDiffRoleOfUser",
									"User %1 is not in any domain but roles do not match.  " + "Detail: The role of " + "user %1 is %3 on system %2 but is %5 on system %4.", srcUser.getName(), srcArray.getName(), srcRbacRole.getName(), dstArray.getName(),
									dstRbacRole.getName());
						} else {
							result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "sameDomainDiffRoleOfUser",
									"User %1 is in the same domain %2 but roles do not match.  " + "Detail: The role of " + "user %1 is %4 on system %3 but is %6 on system %5.",
									srcUser.getName(), getDomainName(srcUserDomain), srcArray.getName(), srcRbacRole.getName(), dstArray.getName(), dstRbacRole.getName());
						}
						conflict = true;
					}

					// Both entries are consumed together so the next pass advances both iterators.
					srcUserDomainPriv = dstUserDomainPriv = null;
				} else if (compareValue < 0) {
					if (srcUserDomainPriv != null) {
						if (result == null) {
							return true;
						}
						if (isNoDomain(srcUserDomain)) {
							result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "srcUserNotInDstNoDomain",
									"User %1 is in all domain on system %2 but user %1 is not in all domain on system %3.",
									srcUser.getName(), srcArray.getName(), dstArray.getName());
						} else {
							result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "srcUserNotInDstDomain",
									"User %1 is in domain %2 on system %3 but user %1 is not in domain %2 on system %4.",
									srcUser.getName(), getDomainName(srcUserDomain), srcArray.getName(), dstArray.getName());
						}
						conflict = true;
						srcUserDomainPriv = null;
					}
				} else {
					if (dstUserDomainPriv != null) {
						if (result == null) {
							return true;
						}
						if (isNoDomain(dstUserDomain)) {
							result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "dstUserNotInSrcNoDomain",
									"User %1 is in all domain on system %2 but user %1 is not in all domain on system %3.",
									srcUser.getName(), dstArray.getName(), srcArray.getName());
						} else {
							result.addUserNotToBeCopied(srcUser, srcArray, dstArray, true, "dstUserNotInSrcDomain",
									"User %1 is in domain %2 on system %3 but user %1 is not in domain %2 on system %4.",
									srcUser.getName(), getDomainName(dstUserDomain), dstArray.getName(), srcArray.getName());
						}
						conflict = true;
						dstUserDomainPriv = null;
					}
				}
			}
		}
		return conflict;
	}

	private void getMismatchedHosts(TreeSet<String> srcMemberSet, TreeSet<String> dstMemberSet, TPDStorageArray srcArray, TPDStorageArray dstArray, List<String> srcMembersNotInDstList, List<String> dstMembersNotInSrcList, int checkOptions) {
		int compareValue = 0;
		String srcMember = null;
		String dstMember = null;
		Set<String> srcUnCheckedMemberSet = new HashSet<String>(srcMemberSet);
		Set<String> dstUnCheckedMemberSet = new HashSet<String>(dstMemberSet);
		String matchedHost = null;
		Iterator<String> srcIterator = srcMemberSet.iterator();
		Iterator<String> dstIterator = dstMemberSet.iterator();

		// Same merge walk as in checkUserConflict, over two name-sorted host sets. The unchecked
		// sets track names not yet matched, so a host paired by equal paths is not matched or
		// reported a second time.
		while (true) {
			if (compareValue <= 0 && srcIterator.hasNext()) {
				srcMember = srcIterator.next();
			}
			if (compareValue >= 0 && dstIterator.hasNext()) {
				dstMember = dstIterator.next();
			}
			if (srcMember == null && dstMember == null) {
				break;
			} else if (srcMember == null) {
				compareValue = 1;
			} else if (dstMember == null) {
				compareValue = -1;
			} else {
				compareValue = srcMember.compareTo(dstMember);
			}
			if (compareValue == 0) {
				srcUnCheckedMemberSet.remove(srcMember);
				srcMember = null;
				dstUnCheckedMemberSet.remove(dstMember);
				dstMember = null;
			} else if (compareValue < 0) {
				// With ALLOW_DIFF_HOSTNAME_SAME_WWPNS set, a source name missing on the
				// destination may still pair with a destination host of another name whose paths
				// do not conflict.
				if (!isBitSet(checkOptions, ALLOW_DIFF_HOSTNAME_SAME_WWPNS)) {
					if (srcMembersNotInDstList != null) {
						srcMembersNotInDstList.add(srcMember);
					}
				} else {
					matchedHost = findHostWithSamePaths(srcMember, dstUnCheckedMemberSet, srcArray, dstArray, checkOptions);

					if (matchedHost == null) {
						if (srcMembersNotInDstList != null) {
							srcMembersNotInDstList.add(srcMember);
						}
					} else {
						dstUnCheckedMemberSet.remove(matchedHost);
						// If the paired host is the destination name now waiting in the slot, that
						// slot is cleared so the host is not later reported as missing from the
						// source.
						if (dstMember.equals(matchedHost)) {
							dstMember = null;
						}
					}
				}
				// The source name is consumed whether it was paired or reported.
				srcUnCheckedMemberSet.remove(srcMember);
				srcMember = null;
			} else {
				if (!isBitSet(checkOptions, ALLOW_DIFF_HOSTNAME_SAME_WWPNS)) {
					if (dstMembersNotInSrcList != null) {
						dstMembersNotInSrcList.add(dstMember);
					}
				} else {
					matchedHost = findHostWithSamePaths(dstMember, srcUnCheckedMemberSet, dstArray, srcArray, checkOptions);

					if (matchedHost == null) {
						if (dstMembersNotInSrcList != null) {
							dstMembersNotInSrcList.add(dstMember);
						}
					} else {
						srcUnCheckedMemberSet.remove(matchedHost);
						if (srcMember.equals(matchedHost)) {
							srcMember = null;
						}
					}
				}
				dstUnCheckedMemberSet.remove(dstMember);
				dstMember = null;
			}
		}
	}

	/**
	 * Returns the first destination name, in set iteration order, whose host has no path conflict
	 * with the source host. It returns null when the source host is not found, and destination
	 * names whose host is not found are skipped.
	 */
	private String findHostWithSamePaths(String srcHostName, Set<String> dstHostNameSet, TPDStorageArray srcArray, TPDStorageArray dstArray, int checkOptions) {
		TPDHost srcHost = hostManager.getHost(srcArray, srcHostName);
		if (srcHost == null) {
			return null;
		}

		boolean matched = false;
		HostMaps srcHostMaps = new HostMaps(srcArray, srcHost);

		for (String dstMember : dstHostNameSet) {
			TPDHost dstHost = hostManager.getHost(dstArray, dstMember);
			if (dstHost != null && !checkHostConflict(srcHostMaps, dstHost, checkOptions, null, dstArray, false)) {
				return dstMember;
			}
		}
		return null;
	}

	/**
	 * Merge walk over two sorted sets with natural String order. Either output list may be null,
	 * and unmatched entries for a null list are dropped.
	 */
	private static void getMismatchedStrings(TreeSet<String> srcSet, TreeSet<String> dstSet, List<String> srcNotInDstList, List<String> dstNotInSrcList) {
		int compareValue = 0;
		String srcStr = null;
		String dstStr = null;
		Iterator<String> srcIterator = srcSet.iterator();
		Iterator<String> dstIterator = dstSet.iterator();

		while (true) {
			if (compareValue <= 0 && srcIterator.hasNext()) {
				srcStr = srcIterator.next();
			}
			if (compareValue >= 0 && dstIterator.hasNext()) {
				dstStr = dstIterator.next();
			}
			if (srcStr == null && dstStr == null) {
				break;
			} else if (srcStr == null) {
				compareValue = 1;
			} else if (dstStr == null) {
				compareValue = -1;
			} else {
				compareValue = srcStr.compareTo(dstStr);
			}
			if (compareValue == 0) {
				srcStr = dstStr = null;
			} else if (compareValue < 0) {
				if (srcNotInDstList != null) {
					srcNotInDstList.add(srcStr);
				}
				srcStr = null;
			} else {
				if (dstNotInSrcList != null) {
					dstNotInSrcList.add(dstStr);
				}
				dstStr = null;
			}
		}
	}

	private static void checkPortRedundancy(CheckPortRedundancyParams params) {
		int compareValue = 0;
		String srcKey = null;
		String dstKey = null;
		// A null map is treated as empty. The key sets must iterate in sorted order for the merge
		// walk to be correct.
		Set<String> srcKeySet = params.srcMap == null ? new HashSet<String>() : params.srcMap.keySet();
		Set<String> dstKeySet = params.dstMap == null ? new HashSet<String>() : params.dstMap.keySet();
		Iterator<String> srcIterator = srcKeySet.iterator();
		Iterator<String> dstIterator = dstKeySet.iterator();

		while (true) {
			if (compareValue <= 0 && srcIterator.hasNext()) {
				srcKey = srcIterator.next();
			}
			if (compareValue >= 0 && dstIterator.hasNext()) {
				dstKey = dstIterator.next();
			}
			if (srcKey == null && dstKey == null) {
				break;
			} else if (srcKey == null) {
				compareValue = 1;
			} else if (dstKey == null) {
				compareValue = -1;
			} else {
				compareValue = srcKey.compareTo(dstKey);
			}
			if (compareValue == 0) {
				// Counts are capped at 2, so 3 ports against 2 match while 1 against 2 does not.
				// notEnough collects keys where the source side has more capped ports; diffCount
				// collects any capped difference.
				int srcPortCnt = Math.min(2, params.srcMap.get(srcKey));
				int dstPortCnt = Math.min(2, params.dstMap.get(dstKey));

				if (params.notEnoughList != null && srcPortCnt > dstPortCnt) {
					params.notEnoughList.add(srcKey);
				}
				if (params.diffCountList != null && srcPortCnt != dstPortCnt) {
					params.diffCountList.add(srcKey);
				}
				srcKey = null;
				dstKey = null;
			} else if (compareValue < 0) {
				// An inactive entry is skipped when an active one exists and the other system has no host of that name
				if (params.srcNotInDstList != null && (params.srcActiveMap == null || !params.srcActiveMap.containsKey(srcKey)
						|| params.srcActiveMap.get(srcKey) || !params.srcActiveMap.values().contains(true)
						|| params.allDstHostMap == null || params.allDstHostMap.containsKey(srcKey))) {
					params.srcNotInDstList.add(srcKey);
				}
				srcKey = null;
			} else {
				if (params.dstNotInSrcList != null && (params.dstActiveMap == null || !params.dstActiveMap.containsKey(dstKey)
						|| params.dstActiveMap.get(dstKey) || !params.dstActiveMap.values().contains(true)
						|| params.allSrcHostMap == null || params.allSrcHostMap.containsKey(dstKey))) {
					params.dstNotInSrcList.add(dstKey);
				}
				dstKey = null;
			}
		}
	}

	private static boolean checkLdapParameters(TPDLdapConfig srcLdapConfig, TPDLdapConfig dstLdapConfig, TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result) {
		int compareValue = 0;
		String srcKey = null;
		String dstKey = null;
		// Keys are copied into case-insensitive maps, so parameter names differing only in case
		// count as the same parameter. If two source keys differ only in case, one of them
		// replaces the other.
		TreeMap<String, List<String>> srcMap = new TreeMap<String, List<String>>(new IgnoreCaseComparator());
		srcMap.putAll(srcLdapConfig.getParams());
		TreeMap<String, List<String>> dstMap = new TreeMap<String, List<String>>(new IgnoreCaseComparator());
		dstMap.putAll(dstLdapConfig.getParams());
		Set<String> srcKeySet = srcMap.keySet();
		Set<String> dstKeySet = dstMap.keySet();
		Iterator<String> srcIterator = srcKeySet.iterator();
		Iterator<String> dstIterator = dstKeySet.iterator();
		List<String> paramList = new ArrayList<String>();

		while (true) {
			if (compareValue <= 0 && srcIterator.hasNext()) {
				srcKey = srcIterator.next();
			}
			if (compareValue >= 0 && dstIterator.hasNext()) {
				dstKey = dstIterator.next();
			}
			if (srcKey == null && dstKey == null) {
				break;
			} else if (srcKey == null) {
				compareValue = 1;
			} else if (dstKey == null) {
				compareValue = -1;
			} else {
				compareValue = srcKey.compareToIgnoreCase(dstKey);
			}
			if (compareValue == 0) {
				// Values are compared as sorted sets, so order and duplicates within one parameter
				// do not count as differences, but value case does.
				TreeSet<String> srcList = new TreeSet<String>(srcMap.get(srcKey));
				TreeSet<String> dstList = new TreeSet<String>(dstMap.get(dstKey));
				List<String> srcMembersNotInDstList = new ArrayList<String>();
				List<String> dstMembersNotInSrcList = new ArrayList<String>();

				getMismatchedStrings(srcList, dstList, srcMembersNotInDstList, dstMembersNotInSrcList);
				paramList.addAll(srcMembersNotInDstList);
				paramList.addAll(dstMembersNotInSrcList);
				// paramList gathers value differences and keys present on one side only. A null
				// result turns this into an early false at the first difference.
				if (!paramList.isEmpty() && result == null) {
					return false;
				}
				srcKey = null;
				dstKey = null;
			} else if (compareValue < 0) {
				if (result == null) {
					return false;
				}
				paramList.add(srcKey);
				srcKey = null;
			} else {
				if (result == null) {
					return false;
				}
				paramList.add(dstKey);
				dstKey = null;
			}
		}
		// Reaching this point with a null result means no difference was found.
		if (result == null) {
			return true;
		}

		if (!paramList.isEmpty()) {
			result.addSettingNotToBeCopied("LDAP", srcLdapConfig.getLdapServer(), srcArray, dstArray, true, "ldapConfiguredInDst",
					"LDAP is configured in %0 with different parameters: %1", dstArray.getName(), joinMax3(paramList));
		}
		// True only when both configurations have the same parameter names, ignoring case, and the
		// same value sets.
		return paramList.isEmpty();
	}

	private static boolean matchedRbacRole(TPDRbacRole srcRbacRole, TPDRbacRole dstRbacRole) {
		// In names-only mode two null roles match and one null role does not. Otherwise privileges
		// and rights must also be equal, and a null role there throws.
		if (RBACROLE_CHECK_NAMES_ONLY) {
			if (srcRbacRole == null && dstRbacRole == null) {
				return true;
			} else if (srcRbacRole == null || dstRbacRole == null) {
				return false;
			}
			return srcRbacRole.getName().equals(dstRbacRole.getName());
		}
		return srcRbacRole.getName().equals(dstRbacRole.getName()) && srcRbacRole.getActualPrivilege() == dstRbacRole.getActualPrivilege()
				&& srcRbacRole.getEffectivePrivilege() == dstRbacRole.getEffectivePrivilege() && srcRbacRole.getDomainPrivilege() == dstRbacRole.getDomainPrivilege() && TPDCompareUtil.equals(srcRbacRole.getRights(), dstRbacRole.getRights());
	}

	private static String getIscsiHostPathName(TPDISCSIHostPath iscsiHostPath) {
		String iscsiHostPathName = iscsiHostPath.getISCSIName();

		if (iscsiHostPath.getIPAddress() != null && !iscsiHostPath.getIPAddress().isEmpty()) {
			iscsiHostPathName += " (" + iscsiHostPath.getIPAddress() + ")";
		}
		return iscsiHostPathName;
	}
}
