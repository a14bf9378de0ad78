/*
 * Decides, for storage arrays being federated, which system settings (LDAP, NTP, SNMP, remote
 * syslog) and which resources (domains, domain sets, hosts, host sets, users) can be copied from
 * one array to the others, and records a reason for each object that cannot. A singleton reads the
 * arrays through the host, user and object-set managers of TPDApi, and an OIU variant reads its
 * source through the OIU manager instead. With a source array, each destination is compared with
 * it pair by pair. Without one, each object name is grouped across all arrays and the first array
 * holding it acts as the source. Decisions pile up in a CheckFederationConsistencyResult keyed by
 * the object-type bit flags, and later checks read earlier decisions, so domains are checked
 * before domain sets, hosts, host sets and users, and hosts before host sets.
 */
package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.objects.OIUImportConfig;
import com.zennoro.inform.oiu.utils.OIUException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.data.federation.TPDFedPortInfo;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDUser;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.AbstractCollection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import javax.annotation.Nonnull;
import org.apache.commons.lang3.StringUtils;

/**
 * Compares federation settings and objects between storage arrays.
 *
 * Checks whether hosts and host sets on a source system can be copied to destination systems
 * without conflicting with what is already there, and records each decision in a result object.
 *
 * Nested types that record objects and reasons for federation copy and consistency checks,
 * and the methods that queue, look up and list those objects per array.
 */
public class TPDFederationConsistencyUtil {

	/**
	 * Request for checkOIUFederationConsistency: a bit mask built from the DOMAINS, DOMAINSETS,
	 * HOSTS and HOSTSETS flags, the OIU source array, and the destination arrays. Unlike
	 * CheckFederationConsistency, getCheckObjectTypes returns the mask unchanged, so a mask of 0
	 * selects no checks at all, and the settings and USERS bits are never read by the OIU path.
	 */
	public static class CheckOIUFederationConsistency {
		private int checkObjectTypes;
		private OIUStorageArray srcArray;
		private List<TPDStorageArray> arrayList;

		public CheckOIUFederationConsistency() {
			// The default request has mask 0 and no source array, so it selects nothing.
			// checkOIUFederationConsistency reads the source name first, so a usable request needs
			// the two-argument constructor.
			this(0, null);
		}

		public CheckOIUFederationConsistency(int checkObjectTypes, OIUStorageArray srcArray) {
			this.checkObjectTypes = checkObjectTypes;
			this.srcArray = srcArray;
			arrayList = new ArrayList<>();
		}

		public Integer getCheckObjectTypes() {
			return checkObjectTypes;
		}

		public OIUStorageArray getSrcArray() {
			return srcArray;
		}

		public List<TPDStorageArray> getArrayList() {
			return arrayList;
		}

		public void addArray(TPDStorageArray array) {
			// Duplicates are decided by TPDStorageArray.equals, so adding the same array twice
			// leaves one entry and the destination loop visits it once.
			if (!arrayList.contains(array)) {
				arrayList.add(array);
			}
		}
	}

    /** Whether host checks also collect and compare the host paths. */
    private static boolean HOST_CHECK_INCLUDE_PATHS = true;
	/**
	 * Read only by matchedRbacRole: true compares user roles by name alone, false also compares
	 * actual, effective and domain privileges and the rights.
	 */
	private static boolean RBACROLE_CHECK_NAMES_ONLY = true;

    /**
     * Object-type flags are distinct powers of two, so callers OR them into one mask and isBitSet
     * tests each one. The same Integer values also key the to-be-copied and not-to-be-copied maps
     * of the result.
     */
    public static final Integer DOMAINS = 1;
	public static final Integer DOMAINSETS = 2;
	public static final Integer HOSTS = 4;
	public static final Integer HOSTSETS = 8;
	public static final Integer USERS = 16;
	/**
	 * RESOURCES = 1 + 2 + 4 + 8 + 16 = 31, the mask that selects every resource check at once.
	 */
	public static final Integer RESOURCES = DOMAINS + DOMAINSETS + HOSTS + HOSTSETS + USERS;
	public static final Integer LDAP = 32;
	public static final Integer SYSLOG = 64;
	public static final Integer SNMP = 128;
	public static final Integer NTP = 256;
	/**
	 * SETTINGS = 32 + 64 + 128 + 256 = 480. All four settings are stored in the result under this
	 * single key, and SETTINGS + RESOURCES = 511 is the default mask.
	 */
	public static final Integer SETTINGS = LDAP + SYSLOG + SNMP + NTP;

	/**
	 * Bit in the separate check-options mask, not the object-type mask. When set, canHostBeCopied
	 * drops the reason for WWPNs already owned by other hosts but still refuses the copy, and
	 * getMismatchedHosts may pair host-set members with different names whose paths match.
	 */
	public static final Integer ALLOW_DIFF_HOSTNAME_SAME_WWPNS = 1;
	/**
	 * isReservedUser treats a user as reserved when the user manager says so or when the name is
	 * exactly one of these strings; such users are never copied or compared.
	 */
	public static final String[] RESERVED_USERS = { "3paradm", "3parcim", "3parsvc", "root" };
	public static final List<String> RESERVED_USER_LIST = Arrays.asList(RESERVED_USERS);
	/**
	 * Name of the domain set skipped by getItemsInArray; the other domain-set checks compare
	 * against the same literal written out in full.
	 */
	public static final String INFORM_DOMAINSET = ".sys_federation_domain_set";
	/**
	 * The four managers are read once in the private constructor and shared by every check, so
	 * TPDApi must already be able to supply them when getInstance is first called.
	 */
	private final TPDArrayManagerIfc arrayManager;
	private final TPDHostManagerIfc hostManager;
	private final TPDUserManagerIfc userManager;
	private final TPDObjectSetManagerIfc objectSetManager;

	/**
	 * These fields are overwritten on every checkFederationConsistency call. Because the instance
	 * is a shared singleton, that method is synchronized so concurrent calls run one at a time.
	 */
	private String sessionUserName;
	private String sessionPassword;
	private TPDAuthenticationMethod sessionAuthMethod;

	@SuppressWarnings("java:S1845")
	private static TPDFederationConsistencyUtil instance = null;
	private final Logger logger = Logger.getLogger(TPDFederationConsistencyUtil.class);

	private TPDFederationConsistencyUtil() {
		// Each manager comes from the TPDApi singleton. The instance keeps these references for
		// its lifetime, so later changes to TPDApi's managers are not seen.
		arrayManager = TPDApi.getInstance().getArrayManager();
		hostManager = TPDApi.getInstance().getHostManager();
		userManager = TPDApi.getInstance().getUserManager();
		objectSetManager = TPDApi.getInstance().getObjectSetManager();
	}

	/**
	 * Creation happens under the class lock, so concurrent first calls build only one instance.
	 * Every later call returns the same object, whose session fields are shared by all users.
	 */
	public static synchronized TPDFederationConsistencyUtil getInstance() {
		synchronized (TPDFederationConsistencyUtil.class) {
			if (instance == null) {
				instance = new TPDFederationConsistencyUtil();
			}
		}
		return instance;
	}

	/**
	 * Get the objects configured in the given array
	 *
	 * @param array
	 *            the reference of TPDStorageArray
	 * @param sessionUserName
	 *            the user name of the session on array
	 * @param sessionPassword
	 *            the password of the session on array
	 * @param sessionAuthMethod
	 *            the authentication method of the session on array
	 */
	public <T extends TPDBaseObject> ItemsInArray getItemsInArray(final TPDStorageArray array, final String sessionUserName,
			final String sessionPassword, final TPDAuthenticationMethod sessionAuthMethod) throws TPDException {

		// Unlike the consistency checks, this only collects. Each found item is wrapped in a
		// lightweight view, and shadow objects, hosts whose agent reports the OS "inform",
		// reserved users and the federation domain set are left out. A setting that is absent
		// simply leaves its field null in the returned summary.
		ItemsInArray items = new ItemsInArray();
		// 1. get all ldaps configured in the array
		TPDLdapConfig srcLdapConfig = userManager.getLdapConfig(array);
		if (srcLdapConfig != null) {
			items.setLdap(srcLdapConfig);
		}

		// 2. get all ntp server configured in the array
		String srcNtpServer = array.getNTPServer();
		if (srcNtpServer != null) {
			// The NTP string may name several servers separated by whitespace; showNtpServers
			// rewrites it for display, so "a b" becomes "a, b".
			items.setNtp(showNtpServers(srcNtpServer));
		}

		// 3. get all snmp configured in the array
		TPDSNMPConfig srcSnmpConfig = array.getSnmpConfig();
		// An SNMP configuration with no managers is treated as absent, the same rule
		// checkSystemSettingConsistency applies.
		if ((srcSnmpConfig != null) && !TPDCollectionUtil.nullOrEmpty(srcSnmpConfig.getManagers())) {
			items.setSnmp(srcSnmpConfig);
		}

		// 4. get the remote system log host configured in the array
		String srcRemoteSysLogHost = array.getParameters().getRemoteSysLogHost();
		Boolean srcIsRemoteSysLog = array.getParameters().isRemoteSysLog();

		if ((srcIsRemoteSysLog != null) && srcIsRemoteSysLog && (srcRemoteSysLogHost != null)
				&& !srcRemoteSysLogHost.equals("0.0.0.0")) {
			items.setSystemLog(srcIsRemoteSysLog, srcRemoteSysLogHost);
		}

		// 5. get all domains configured in the array
		IList<TPDDomain> domainList = userManager.getDomains(array);
		if (!TPDCollectionUtil.nullOrEmpty(domainList)) {
			// addDomain ignores a name already recorded as a plain domain, so repeated names in
			// the list do not produce duplicate entries.
			domainList.stream().filter(domain -> !domain.isShadowObject())
					.forEach(domain -> items.addDomain(domain));
		}

		// 6. get all domainSets configured in the array, skipping the system-reserved federation domain set
		IList<TPDObjectSet> domainSetList = objectSetManager.getObjectSets(array, TPDObjectSetType.DOMAIN);
		if (!TPDCollectionUtil.nullOrEmpty(domainSetList)) {
			// Domain sets go into the same list as domains but are marked as sets, so a domain and
			// a domain set sharing a name are both kept.
			domainSetList.stream().filter(domainSet -> !domainSet.getName().equals(INFORM_DOMAINSET))
					.filter(domainSet -> !domainSet.isShadowObject())
					.forEach(domainSet -> items.addDomain(domainSet));
		}

		// 7. get all hosts configured in the array
		IList<TPDHost> hostList = hostManager.getHosts(array);
		if (!TPDCollectionUtil.nullOrEmpty(hostList)) {
			// isInformHost asks the host manager for each host's agent, so this filter costs one
			// lookup per host.
			hostList.stream().filter(host -> !isInformHost(host)).filter(host -> !host.isShadowObject())
					.forEach(host -> items.addHost(host));
		}

		// 8. get all hostSets configured in the array
		IList<TPDObjectSet> hostSetList = objectSetManager.getObjectSets(array, TPDObjectSetType.HOST);
		if (!TPDCollectionUtil.nullOrEmpty(hostSetList)) {
			// Host sets share the hosts list with hosts, flagged as sets, following the same
			// pattern as domains.
			hostSetList.stream().filter(hostSet -> !hostSet.isShadowObject())
					.forEach(hostSet -> items.addHost(hostSet));
		}

		// 9. get all users configured in the array, skipping the reserved system users
		userManager.setCredential(sessionUserName, sessionPassword, sessionAuthMethod);
		List<TPDArrayUser> userList = userManager.getConnector(array.getUID()).getUsers();
		if (!TPDCollectionUtil.nullOrEmpty(userList)) {
			userList.stream().filter(user -> !isReservedUser(user)).filter(user -> !user.isShadowObject())
					.forEach(user -> items.addUser(array, user));
		}
		return items;
	}

	/**
	 * Check the federation consistency between the storage arrays to decide if some
	 * of the array's settings need to be copied to other arrays.
	 *
	 * @param checkFederationConsistency
	 *            include source array, array list and checked object types and
	 *            options
	 * @param sessionUserName
	 *            the user name of the session on srcArray and all arrays in the
	 *            arrayList
	 * @param sessionPassword
	 *            the password of the session on srcArray and all arrays in the
	 *            arrayList
	 * @param sessionAuthMethod
	 *            the authentication method of the session on srcArray and all
	 *            arrays in the arrayList
	 * @return the result of checking the federation consistency.
	 */
	public synchronized CheckFederationConsistencyResult checkFederationConsistency(
			final CheckFederationConsistency checkFederationConsistency, final String sessionUserName,
			final String sessionPassword, final TPDAuthenticationMethod sessionAuthMethod) throws TPDException {

		// These fields let getUserListMap and the pairwise checkUserConsistency set the same
		// credentials later in the call without passing them down; the method's synchronized
		// modifier keeps another call from replacing them midway.
		this.sessionUserName = sessionUserName;
		this.sessionPassword = sessionPassword;
		this.sessionAuthMethod = sessionAuthMethod;

		CheckFederationConsistencyResult result = new CheckFederationConsistencyResult();
		// The SmartSan map, keyed by array UID, is copied into the result and also handed to the
		// host checks, where a destination present in it skips the path comparison.
		result.setSystemSmartSanPortsMap(checkFederationConsistency.getSystemSmartSanPortsMap());
		TPDStorageArray srcArray = checkFederationConsistency.getSrcArray();
		// No source array: every array in the list is compared with every other, and for each
		// object name the first array that holds it acts as the source.
		if (srcArray == null) {
			result.setSourceArrayName(null);
			List<TPDStorageArray> arrayList = checkFederationConsistency.getArrayList();
			if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
				// check system settings for arrays in the list
				checkSystemSettingConsistency(arrayList, checkFederationConsistency.getCheckObjectTypes(), result);

				// check domains for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINS)) {
					// Domains go first because the domain-set, host, host-set and user checks ask
					// the result whether a missing domain is already queued for copy.
					checkDomainConsistency(arrayList, result);
				}

				// check domainSets for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINSETS)) {
					checkDomainSetConsistency(arrayList, result);
				}

				// check hosts for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTS)) {
					// Hosts must be decided before host sets, since the host-set check reads which
					// hosts are queued or refused for each pair of arrays.
					checkHostConsistency(arrayList, checkFederationConsistency.getCheckOptions().intValue(),
							checkFederationConsistency.getSystemSmartSanPortsMap(), result);
				}
				// check hostSets for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTSETS)) {
					checkHostSetConsistency(arrayList, checkFederationConsistency.getCheckOptions().intValue(), result);
				}

				// check users for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), USERS)) {
					// Users of every array are read once up front; arrays whose read fails have no
					// entry in the map.
					Map<String, List<TPDArrayUser>> userListMap = getUserListMap(arrayList);
					checkUserConsistency(arrayList, userListMap, result);
				}
			}
		} else {
			// With a source array, only pairs of source and destination are compared, and objects
			// found only on a destination are never proposed for copy.
			result.setSourceArrayName(srcArray.getName());
			// check destination array list
			List<TPDStorageArray> arrayList = checkFederationConsistency.getArrayList();
			if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
				// Source host maps are built once here and reused for every destination, so the
				// source paths are fetched only once per call.
				Map<TPDHost, HostMaps> srcArrayHostMaps = new HashMap<>();
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTS)) {
					/*
					 * get WWPN, FCIP-ID and ISCSIIP-ID for all hosts in srcArray, we do not need to
					 * get paths info for hosts in srcArray.
					 */
					IList<TPDHost> srcHostList = hostManager.getHosts(srcArray);
					if (!TPDCollectionUtil.nullOrEmpty(srcHostList)) {
						// Hosts whose agent reports "inform" and shadow hosts are excluded before
						// any destination is looked at.
						srcHostList.stream().filter(host -> !isInformHost(host))
								.filter(host -> !host.isShadowObject())
								.forEach(host -> {
									// Each HostMaps fetches the host's paths and all paths of the
									// source array when path checks are on.
									HostMaps hostMaps = srcArrayHostMaps.put(host, new HostMaps(srcArray, host));
								});
					}
				}

				// fetch the source users once, before checking the destination arrays
				List<TPDArrayUser> srcUserList = null;
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), USERS)) {
					userManager.setCredential(sessionUserName, sessionPassword, sessionAuthMethod);
					// Source users are fetched once, outside the destination loop; the pairwise
					// check then reads each destination's users itself.
					srcUserList = userManager.getConnector(srcArray.getUID()).getUsers();
				}

				for (TPDStorageArray dstArray : arrayList) {
					// The source may also appear in the destination list; comparing it with itself
					// is skipped.
					if (srcArray.equals(dstArray)) {
						continue;
					}

					// check system settings for srcArray and dstArray
					checkSystemSettingConsistency(srcArray, dstArray, checkFederationConsistency.getCheckObjectTypes(),
							result);

					// check domain consistency between srcArray and dstArray
					if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINS)) {
						// Within each destination the same order holds as in the list mode, so
						// domain decisions for this pair are in the result before hosts, host sets
						// and users of the same pair are checked.
						checkDomainConsistency(srcArray, dstArray, result);
					}

					// check domainSet consistency between srcArray and dstArray
					if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINSETS)) {
						checkDomainSetConsistency(srcArray, dstArray, result);
					}

					// check host consistency between srcArray and dstArray
					if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTS)) {
						checkHostConsistency(srcArrayHostMaps, dstArray,
								checkFederationConsistency.getCheckOptions().intValue(),
								checkFederationConsistency.getSystemSmartSanPortsMap(), result);
					}

					// check hostSet consistency between srcArray and dstArray
					if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTSETS)) {
						checkHostSetConsistency(srcArray, dstArray,
								checkFederationConsistency.getCheckOptions().intValue(), result);
					}

					// check user consistency between srcArray and dstArray
					if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), USERS)) {
						checkUserConsistency(srcArray, dstArray, srcUserList, result);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Check the federation consistency between an OIU source array and the
	 * destination storage arrays.
	 *
	 * @param checkFederationConsistency
	 *            include source array, array list and checked object types
	 * @param oiuImportConfig
	 *            the import configuration holding the source hosts and object sets
	 * @return the result of checking the federation consistency.
	 */
	public CheckOIUFederationConsistencyResult checkOIUFederationConsistency(
			final CheckOIUFederationConsistency checkFederationConsistency, final OIUImportConfig oiuImportConfig)
			throws TPDException, OIUException {

		// Unlike checkFederationConsistency, this method is not synchronized, sets no credentials,
		// and checks neither settings nor users.
		CheckOIUFederationConsistencyResult result = new CheckOIUFederationConsistencyResult();
		// The request must carry a source array: its name is read before anything else.
		result.setSourceArrayName(checkFederationConsistency.getSrcArray().getName());
		List<TPDStorageArray> arrayList = checkFederationConsistency.getArrayList();
		if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
			// Each destination is compared with the OIU source in the order domains, domain sets,
			// hosts, host sets, so later checks can see earlier copy decisions for the same pair.
			for (TPDStorageArray dstArray : arrayList) {
				if (checkFederationConsistency.getSrcArray().equals(dstArray)) {
					continue;
				}

				// check domain consistency between srcArray and dstArray
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINS)) {
					checkOIUDomainConsistency(checkFederationConsistency.getSrcArray(), dstArray, result);
				}

				// check domainSet consistency between srcArray and dstArray
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINSETS)) {
					checkOIUDomainSetConsistency(checkFederationConsistency.getSrcArray(), dstArray, result);
				}

				// check host consistency between srcArray and dstArray
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTS)) {
					// The caller's host list limits which source hosts are considered, except for
					// TPAR sources, where checkOIUHostConsistency replaces it with all hosts.
					checkOIUHostConsistency(checkFederationConsistency.getSrcArray(), dstArray, result,
							oiuImportConfig.getSrcHostVOList());
				}

				// check hostSet consistency between srcArray and dstArray
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTSETS)) {
					checkOIUHostSetConsistency(checkFederationConsistency.getSrcArray(), dstArray, result,
							oiuImportConfig.getObjectSetList());
				}
			}
		}
		return result;
	}

	/**
	 * Pairwise settings check: a setting is only ever proposed from source to destination. A
	 * setting missing on the source is ignored, one missing on the destination is queued for copy,
	 * and one present on both is compared.
	 */
	private void checkSystemSettingConsistency(final TPDStorageArray srcArray, final TPDStorageArray dstArray,
			final Integer checkTypes, final CheckFederationConsistencyResult result) {

		// handle LDAPs
		if (isBitSet(checkTypes, LDAP)) {
			// Only the LDAP block catches TPDException; a failed LDAP lookup on either array
			// silently leaves LDAP undecided for this pair.
			try {
				TPDLdapConfig srcLdapConfig = userManager.getLdapConfig(srcArray);
				if (srcLdapConfig != null) {
					TPDLdapConfig dstLdapConfig = userManager.getLdapConfig(dstArray);
					if (dstLdapConfig == null) {
						result.addSettingToBeCopied("LDAP", srcLdapConfig.getLdapServer(), srcArray, dstArray);
					} else {
						// Parameter differences are recorded inside checkLdapParameters, which
						// writes a single not-to-be-copied reason naming the differing keys or
						// values.
						checkLdapParameters(srcLdapConfig, dstLdapConfig, srcArray, dstArray, result);
					}
				}
			} catch (TPDException tpde) {
				// no action
			}
		}

		// handle NTPs
		if (isBitSet(checkTypes, NTP)) {
			String srcNtpServer = srcArray.getNTPServer();
			if (srcNtpServer != null) {
				String dstNtpServer = dstArray.getNTPServer();
				if (dstNtpServer == null) {
					result.addSettingToBeCopied("NTP", showNtpServers(srcNtpServer), srcArray, dstArray);
				} else {
					List<String> srcMembersNotInDstList = new ArrayList<>();

					// Server lists are split on whitespace into sorted sets so order and repeated
					// spacing do not matter. Only source servers missing on the destination are
					// proposed: source "a b" and destination "b c" queue "a", while the
					// destination's extra "c" is left alone.
					TreeSet<String> srcNtpServerSet = new TreeSet<>(Arrays.asList(srcNtpServer.split("\\s+")));
					TreeSet<String> dstNtpServerSet = new TreeSet<>(Arrays.asList(dstNtpServer.split("\\s+")));
					getMismatchedStrings(srcNtpServerSet, dstNtpServerSet, srcMembersNotInDstList, null);
					if (!srcMembersNotInDstList.isEmpty()) {
						result.addSettingToBeCopied("NTP", String.join(", ", srcMembersNotInDstList), srcArray,
								dstArray);
					}
				}
			}
		}

		// handle SNMPs
		if (isBitSet(checkTypes, SNMP)) {
			TPDSNMPConfig srcSnmpConfig = srcArray.getSnmpConfig();
			if ((srcSnmpConfig != null) && !TPDCollectionUtil.nullOrEmpty(srcSnmpConfig.getManagers())) {
				TPDSNMPConfig dstSnmpConfig = dstArray.getSnmpConfig();
				// A destination whose SNMP configuration has no managers counts as unconfigured,
				// so the whole source manager list is proposed.
				if ((dstSnmpConfig == null) || (TPDCollectionUtil.nullOrEmpty(dstSnmpConfig.getManagers()))) {
					// populates list of SNMP configuration objects
					result.addSettingToBeCopied("SNMP", joinMax3(getSnmpManagerList(srcSnmpConfig)), srcArray,
							dstArray);
				} else {
					// When both sides have managers the IP address sets must be equal; any
					// difference records one reason listing up to three managers of each side.
					checkMismatchedSnmpParameters(srcSnmpConfig, dstSnmpConfig, srcArray, dstArray, result);
				}
			}
		}

		// handle syslogs
		if (isBitSet(checkTypes, SYSLOG)) {
			String srcRemoteSysLogHost = srcArray.getParameters().getRemoteSysLogHost();
			boolean srcIsRemoteSysLog = srcArray.getParameters().isRemoteSysLog();

			// if the source array is not configured or disabled for remote system log host
			// setting, we just ignore it.
			if (srcIsRemoteSysLog && (srcRemoteSysLogHost != null) && !srcRemoteSysLogHost.equals("0.0.0.0")) {
				boolean dstIsRemoteSysLog = dstArray.getParameters().isRemoteSysLog();
				String dstRemoteSysLogHost = dstArray.getParameters().getRemoteSysLogHost();
				if (dstIsRemoteSysLog && (dstRemoteSysLogHost != null) && !dstRemoteSysLogHost.equals("0.0.0.0")) {
					// Hosts are compared ignoring case here; the multi-array variant compares them
					// case-sensitively.
					if (!srcRemoteSysLogHost.equalsIgnoreCase(dstRemoteSysLogHost)) {
						// Both arrays already have a remote log host, so the differing one is
						// reported with objectExisted true rather than overwritten.
						result.addSettingNotToBeCopied("SYSLOG", srcRemoteSysLogHost, srcArray, dstArray, true,
								"diffSyslogRemoteHost",
								"Remote system log host configured in system %1: %2; system %3: %4.",
								srcArray.getName(), srcRemoteSysLogHost, dstArray.getName(), dstRemoteSysLogHost);
					}
				} else {
					result.addSettingToBeCopied("SYSLOG", srcRemoteSysLogHost, srcArray, dstArray);
				}
			}
		}
	}

	/**
	 * Pairwise domain-set check: reserved and shadow sets on the source are skipped, sets missing
	 * on the destination are queued for copy, and sets present on both have their members
	 * compared.
	 */
	private void checkDomainSetConsistency(TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result) {
		IList<TPDObjectSet> srcDomainSetList = objectSetManager.getObjectSets(srcArray, TPDObjectSetType.DOMAIN);
		if (TPDCollectionUtil.nullOrEmpty(srcDomainSetList)) {
			return;
		}
		for (TPDObjectSet srcDomainSet: srcDomainSetList) {
			if (srcDomainSet.getName().equals(".sys_federation_domain_set") || srcDomainSet.isShadowObject()) {
				continue;
			}
			TPDObjectSet dstDomainSet = objectSetManager.getObjectSet(dstArray, srcDomainSet.getName(), TPDObjectSetType.DOMAIN);
			if (dstDomainSet == null) {
				result.addDomainSetToBeCopied(srcDomainSet, srcArray, dstArray);
				continue;
			}
			
			// saveResult true makes the member comparison record its reason; it also counts
			// domains already queued for this pair as members, so a set differing only by a domain
			// that will be copied does not conflict.
			checkDomainSetConflict(srcDomainSet, dstDomainSet, srcArray, dstArray, result, true);
		}
	}
	
	private void checkOIUDomainSetConsistency(OIUStorageArray srcArray, TPDStorageArray dstArray, CheckOIUFederationConsistencyResult result) throws OIUException {
		// The OIU source is read through the OIU manager, with the array type passed before the
		// UID for domain sets; the domain lookup below takes them in the other order.
		TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
		List<TPDObjectSet> srcDomainSetList = oiuManager.getAllDomainSets(srcArray.getArrayType(), srcArray.getArrayUID(), true);
		if (TPDCollectionUtil.nullOrEmpty(srcDomainSetList)) {
			return;
		}
		for (TPDObjectSet srcDomainSet: srcDomainSetList) {
			if (srcDomainSet.getName().equals(".sys_federation_domain_set") || srcDomainSet.isShadowObject()) {
				continue;
			}
			TPDObjectSet dstDomainSet = objectSetManager.getObjectSet(dstArray, srcDomainSet.getName(), TPDObjectSetType.DOMAIN);
			if (dstDomainSet == null) {
				result.addDomainSetToBeCopied(srcDomainSet, srcArray, dstArray);
				continue;
			}
			
			// Existing sets are compared with the OIU-specific conflict check, which folds in
			// queued domains in one direction only.
			checkOIUDomainSetConflict(srcDomainSet, dstDomainSet, result, srcArray, dstArray);
		}
	}
	
	/**
	 * Multi-array settings check without a source. LDAP, SNMP and SYSLOG follow one pattern: count
	 * the arrays that have the setting, take the first as reference, stop at the first differing
	 * array, and either copy the reference to arrays lacking it or report a conflict. NTP instead
	 * treats every array as a source for every other.
	 */
	private void checkSystemSettingConsistency(List<TPDStorageArray> arrayList, Integer checkTypes, CheckFederationConsistencyResult result) {
		TPDStorageArray srcArray = null, dstArray = null;
		TPDLdapConfig srcLdapConfig = null;
		TPDSNMPConfig srcSnmpConfig = null;
		boolean conflict = false;
		List<TPDStorageArray>noLdapConfigList = new ArrayList<TPDStorageArray>();
		List<TPDStorageArray>noSnmpConfigList = new ArrayList<TPDStorageArray>();
		if (isBitSet(checkTypes, LDAP)) {
			// The count decides how a conflict is reported: with exactly two configured arrays the
			// pair's reason is written during the comparison, with more than two every configured
			// array gets a "multipleLdapConfigs" entry afterwards.
			int numArrayWithConfigureLdap = 0;
			for (TPDStorageArray array: arrayList) {
				try {
				TPDLdapConfig tmpLdapConfig = userManager.getLdapConfig(array);
				if (tmpLdapConfig != null) {
					numArrayWithConfigureLdap ++;
				}
				}catch(TPDException tpde){
					// ignore any system with exceptions found.
					continue;
				}
			}
			
			for (TPDStorageArray array: arrayList) {
				TPDLdapConfig tmpLdapConfig;
				try {
					tmpLdapConfig = userManager.getLdapConfig(array);
				} catch (TPDException e) {
					// ignore it and continue.
					continue;
				}
				if (tmpLdapConfig == null) {
					noLdapConfigList.add(array);
					continue;
				}
				// The first array with LDAP becomes the reference; all later ones are compared
				// with it, not with each other.
				if (srcArray == null) {
					srcArray = array;
					srcLdapConfig = tmpLdapConfig;
					continue;
				}
				dstArray = array;
				if (numArrayWithConfigureLdap == 2) {
					// The later array's configuration is passed as the first argument, so the
					// recorded reason describes that array's server while the system arguments
					// remain the reference array followed by the later one.
					conflict = ! checkLdapParameters(tmpLdapConfig, srcLdapConfig, srcArray, dstArray, result);
				} else {
					// With more than two configured arrays the comparison runs silently (null
					// result) and only its verdict is used.
					conflict = ! checkLdapParameters(tmpLdapConfig, srcLdapConfig, null, null, null);
				}
				if (conflict){
					break;
				}
			}
			
			if (conflict) {
				// Exactly two configured arrays already have their reason; a conflict among three
				// or more is reported per configured array, with no source system.
				if(numArrayWithConfigureLdap > 2){
					for (TPDStorageArray array: arrayList) {
						TPDLdapConfig tmpLdapConfig;
						try {
							tmpLdapConfig = userManager.getLdapConfig(array);
						} catch (TPDException e) {
							// ignore any system with exceptions found.
							continue;
						}
						if (tmpLdapConfig != null) {
							result.addSettingNotToBeCopied("LDAP", tmpLdapConfig.getLdapServer(), null, array, true, "multipleLdapConfigs", "More than one different LDAP configurations found on all systems.");
						}
					}
				}
			} else if (srcLdapConfig != null) {
				// copy the LDAP setting to the systems without one
				for (TPDStorageArray tmpArray: noLdapConfigList) {
					result.addSettingToBeCopied("LDAP", srcLdapConfig.getLdapServer(), srcArray, tmpArray);
				}
			}

		}

		if (isBitSet(checkTypes, NTP)) {
			for (TPDStorageArray aStorageArray: arrayList) {
				// srcArray is reused as the loop variable here, and the SNMP block resets it
				// before use.
				srcArray = aStorageArray;
				String srcNtpServer = srcArray.getNTPServer();
				if (StringUtils.isNotEmpty(srcNtpServer)) {
					TreeSet<String> srcNtpServerSet = new TreeSet<String>(Arrays.asList(srcNtpServer.split("\\s+")));
					// Each array with NTP servers is checked against all others, so two arrays
					// with different servers propose copies both ways. Example: A has "n1", B has
					// "n2", C has none; A→B "n1", A→C "n1", B→A "n2" and B→C "n2" are queued, and
					// no conflict is ever reported for NTP.
					for (TPDStorageArray alternativeArray: arrayList) {
						// Arrays are told apart by getArrayUID, not by equals.
						if (srcArray.getArrayUID().equals(alternativeArray.getArrayUID())) {
							continue;
						}
						String dstNtpServer = alternativeArray.getNTPServer();
						// StringUtils.isEmpty treats both null and "" as unconfigured, unlike the
						// pairwise check, which tests only for null.
						if (StringUtils.isEmpty(dstNtpServer)) {
							result.addSettingToBeCopied("NTP", String.join(", ", srcNtpServerSet), srcArray, alternativeArray);
							continue;
						}
						List<String> srcMembersNotInDstList = new ArrayList<String>();
						getMismatchedStrings(srcNtpServerSet, new TreeSet<String>(Arrays.asList(dstNtpServer.split("\\s+"))), srcMembersNotInDstList, null);
						
						if (! srcMembersNotInDstList.isEmpty()) {
							result.addSettingToBeCopied("NTP", String.join(", ", srcMembersNotInDstList), srcArray, alternativeArray);
						}
					} // inner for	
				} // not empty
			} // outer for
		} // NTP case


		if (isBitSet(checkTypes, SNMP)) {
			conflict = false;
			srcArray = null;
			noSnmpConfigList = new ArrayList<TPDStorageArray>();
			srcSnmpConfig = null;
			// Counts the arrays whose SNMP configuration exists and has at least one manager; this
			// number picks the reporting mode exactly as for LDAP.
			int numArrayWithSnmpConfig = (int) arrayList.stream().map(array -> array.getSnmpConfig()).filter(Objects::nonNull).filter(snmpConfig -> !TPDCollectionUtil.nullOrEmpty(snmpConfig.getManagers())).count();
			for (TPDStorageArray array: arrayList) {
				TPDSNMPConfig snmpConfig = array.getSnmpConfig();
				if (snmpConfig == null || TPDCollectionUtil.nullOrEmpty(snmpConfig.getManagers())) {
					noSnmpConfigList.add(array);
					continue;
				}
				if (srcArray == null) {
					srcArray = array;
					srcSnmpConfig = snmpConfig;
					continue;
				}
				dstArray = array;
				
				if (numArrayWithSnmpConfig == 2) {
					// Here the reference configuration is the first argument, so the recorded
					// reason lists the reference's managers first.
					conflict = ! checkMismatchedSnmpParameters(srcSnmpConfig, snmpConfig, srcArray, dstArray, result);
				} else {
					conflict = ! checkMismatchedSnmpParameters(srcSnmpConfig, snmpConfig, null, null, null);
				}
				if (conflict) {
					break;
				}
			}
			if (conflict) {
				// More than two configured arrays with a difference: each configured array gets a
				// "multipleSnmpConfigs" entry listing up to three of its managers.
				if (numArrayWithSnmpConfig > 2) {
					for (TPDStorageArray array: arrayList) {
						TPDSNMPConfig snmpConfig = array.getSnmpConfig();
						if (snmpConfig != null && !TPDCollectionUtil.nullOrEmpty(snmpConfig.getManagers())) {
							result.addSettingNotToBeCopied("SNMP", joinMax3(getSnmpManagerList(snmpConfig)), null, array, true, "multipleSnmpConfigs", "More than one different SNMP configurations found on all systems");
						}
					}
				}
			} else if (srcSnmpConfig != null) {
				// move config here
				for (TPDStorageArray tmpArray: noSnmpConfigList) {
					// No conflict: arrays without managers are queued to receive the reference
					// configuration, described by up to three manager addresses.
					result.addSettingToBeCopied("SNMP", joinMax3(getSnmpManagerList(srcSnmpConfig)), srcArray, tmpArray);
				}
			}
		}

		if (isBitSet(checkTypes, SYSLOG)) {
			conflict = false;
			srcArray = null;
			// The list named for SNMP is reused here to hold arrays without a remote log host, the
			// copy targets of this block.
			noSnmpConfigList = new ArrayList<TPDStorageArray>();
			String srcRemoteSysLogHost = null;
			int numArrayWithSysLogHost = 0;
			for (TPDStorageArray array: arrayList) {
				boolean isRemoteSysLog = array.getParameters().isRemoteSysLog();
				String remoteSysLogHost = array.getParameters().getRemoteSysLogHost();
				if(isRemoteSysLog && remoteSysLogHost != null && ! remoteSysLogHost.equals("0.0.0.0")) {
					numArrayWithSysLogHost ++;
				}
			}
			
			for (TPDStorageArray array: arrayList) {
				boolean isRemoteSysLog = array.getParameters().isRemoteSysLog();
				String remoteSysLogHost = array.getParameters().getRemoteSysLogHost();
				if(! isRemoteSysLog || remoteSysLogHost == null || remoteSysLogHost.equals("0.0.0.0")) {
					noSnmpConfigList.add(array);
					continue;
				}
				if (srcArray == null) {
					srcArray = array;
					srcRemoteSysLogHost = remoteSysLogHost;
					continue;
				}
				dstArray = array;
				// StringUtils.equals compares case-sensitively, so hosts differing only in case
				// conflict here although the pairwise check accepts them.
				if (! StringUtils.equals(srcRemoteSysLogHost, remoteSysLogHost)) {
					conflict = true;
					// With exactly two configured arrays the pair's reason is recorded at once,
					// naming both systems and both hosts.
					if (numArrayWithSysLogHost == 2) {
						result.addSettingNotToBeCopied("SYSLOG", srcRemoteSysLogHost, srcArray, dstArray, true, "diffSyslogRemoteHost", "Remote system log host configured in system %1: %2; system %3: %4.", srcArray.getName(), srcRemoteSysLogHost, dstArray.getName(), remoteSysLogHost);
					}
					break;
				}
			}
			
			if (conflict) {
				if (numArrayWithSysLogHost > 2) {
					for (TPDStorageArray array: arrayList) {
						boolean isRemoteSysLog = array.getParameters().isRemoteSysLog();
						String remoteSysLogHost = array.getParameters().getRemoteSysLogHost();
						if(isRemoteSysLog && remoteSysLogHost != null && ! remoteSysLogHost.equals("0.0.0.0")) {
							result.addSettingNotToBeCopied("SYSLOG", remoteSysLogHost, null, array, true, "multipleSyslogs", "More than one different system log setups found on all systems");
						}
					}
				}
				// This is the last block, so returning after a conflict only skips queuing copies
				// for arrays without a log host.
				return;
			}
			
			if(srcRemoteSysLogHost != null) {
				// move settings here.
				for (TPDStorageArray tmpArray: noSnmpConfigList) {
					// No conflict: each array without a remote log host is queued to receive the
					// reference host.
					result.addSettingToBeCopied("SYSLOG", srcRemoteSysLogHost, srcArray, tmpArray);
				}
			}
			
		}
	}
	
	/**
	 * Pairwise domain check: domains missing on the destination are queued for copy. For a domain
	 * on both, the maximum volume retention is the only attribute compared; equal values record
	 * nothing.
	 */
	private void checkDomainConsistency(TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result) {
		IList<TPDDomain> srcDomainList = userManager.getDomains(srcArray);
		if (TPDCollectionUtil.nullOrEmpty(srcDomainList)) {
			return;
		}
		for (TPDDomain srcDomain: srcDomainList) {
			if (srcDomain.isShadowObject()) {
				continue;
			}
			TPDDomain dstDomain = userManager.getDomain(dstArray, srcDomain.getName());
			if (dstDomain == null) {
				result.addDomainToBeCopied(srcDomain, srcArray, dstArray);
			} else {
				// A retention difference is reported with objectExisted true because the domain is
				// already on the destination.
				if (srcDomain.getMaxVolumeRetention() != dstDomain.getMaxVolumeRetention()) {
					result.addDomainNotToBeCopied(srcDomain, srcArray, dstArray, true, "diffMaxVolRetentionInDomain", 
					"Maximum volume retention set in domain %1 in system %2: %3; system %4: %5.",
					getDomainName(srcDomain.getName()), srcArray.getName(), srcDomain.getMaxVolumeRetention(),
					dstArray.getName(), dstDomain.getMaxVolumeRetention());
				}
			}
		}
	}
	
	/**
	 * Same rule as the pairwise domain check, with source domains read from the OIU manager (UID
	 * before array type) and compared against destination domains fetched by name.
	 */
	private void checkOIUDomainConsistency(OIUStorageArray srcArray, TPDStorageArray dstArray, CheckOIUFederationConsistencyResult result) throws OIUException {
		TPDApi api = TPDApi.getInstance();
		TPDOiuManagerIfc oiuManager = api.getOiuManager();
		List<TPDDomain> srcDomainList = oiuManager.getAllDomainObjects(srcArray.getArrayUID(), srcArray.getArrayType(), true);
		if (TPDCollectionUtil.nullOrEmpty(srcDomainList)) {
			return;
		}
		for (TPDDomain srcDomain: srcDomainList) {
			if (srcDomain.isShadowObject()) {
				continue;
			}
			TPDDomain dstDomain = userManager.getDomain(dstArray, srcDomain.getName());
			if (dstDomain == null) {
				result.addDomainToBeCopied(srcDomain, srcArray, dstArray);
			} else {
				if (srcDomain.getMaxVolumeRetention() != dstDomain.getMaxVolumeRetention()) {
					// The retention values are boxed with Long.valueOf before going into the
					// message arguments.
					result.addDomainNotToBeCopied(srcDomain, srcArray, dstArray, true, "diffMaxVolRetentionInDomain", "Maximum volume retention set in domain %1 in system %2: %3; system %4: %5.", getDomainName(srcDomain.getName()), srcArray.getName(), Long.valueOf(srcDomain.getMaxVolumeRetention()), dstArray.getName(), Long.valueOf(dstDomain.getMaxVolumeRetention()));
				}
			}
		}
	}
	
	/**
	 * Multi-array domain check: domain names are grouped by the arrays holding them. One holder
	 * means copy; two holders compare retention directly; three or more use checkDomainConflict.
	 * Unlike the pairwise check, shadow domains are not filtered out here.
	 */
	private void checkDomainConsistency(List<TPDStorageArray> arrayList, CheckFederationConsistencyResult result) {
		if (TPDCollectionUtil.nullOrEmpty(arrayList)) {
			return;
		}
		
		Map<String, List<TPDStorageArray>> domainMap = new HashMap<String, List<TPDStorageArray>>();
		for (TPDStorageArray array: arrayList) {
			IList<TPDDomain> domainList = userManager.getDomains(array);
			for (TPDDomain domain: domainList) {
				List<TPDStorageArray> arrayListInMap = domainMap.get(domain.getName());
				if (arrayListInMap == null) {
					arrayListInMap = new ArrayList<TPDStorageArray>();
					domainMap.put(domain.getName(), arrayListInMap);
				}
				arrayListInMap.add(array);
			}
		}
		// The names come from a HashMap, so the order in which domains are decided, and the order
		// of their result entries, is not fixed.
		for (String domainName: domainMap.keySet()) {
			List<TPDStorageArray> arrayListInMap = domainMap.get(domainName);
			boolean okToCopy = false;
			if (arrayListInMap.size() == 1) {
				okToCopy = true;
			} else if (arrayListInMap.size() == 2) {
				TPDStorageArray array1 = arrayListInMap.get(0);
				TPDStorageArray array2 = arrayListInMap.get(1);
				TPDDomain domain1 = userManager.getDomain(array1, domainName);
				TPDDomain domain2 = userManager.getDomain(array2, domainName);
				if (domain2 == null) {
					arrayListInMap.remove(1);
				}
				if (domain1 == null) {
					arrayListInMap.remove(0);
				}
				if (arrayListInMap.isEmpty()) {
					continue;
				} else if (arrayListInMap.size() == 1) {
					okToCopy = true;
				} else if (domain1 != null && domain2 != null) {
					if (domain1.getMaxVolumeRetention() != domain2.getMaxVolumeRetention()) {
						okToCopy = false;
						// A retention difference is recorded for the pair with the first array as
						// source and the second as destination, and no copies are made.
						result.addDomainNotToBeCopied(domain1, array1, array2, true, "diffMaxVolRetentionInDomain", "Maximum volume retention set in domain %1 in system %2: %3; system %4: %5.", getDomainName(domain1.getName()), array1.getName(), domain1.getMaxVolumeRetention(), array2.getName(), domain2.getMaxVolumeRetention());
					}
					else{
						okToCopy = true;
					}
				}
			} else {
				// Three or more holders: any retention difference among them blocks the copy.
				okToCopy = ! checkDomainConflict(domainName, arrayListInMap);
			}
			
			if (okToCopy) {
				TPDStorageArray srcArray = arrayListInMap.get(0);
				// The first holder is the source and every other array lacking the domain, by
				// array UID, is queued. Example: domain D on A and C with equal retention is
				// copied from A to B.
				arrayList.stream().filter(array -> ! array.getArrayUID().equals(srcArray.getArrayUID())).filter(array -> userManager.getDomain(array, domainName) == null).forEach(array -> result.addDomainToBeCopied(userManager.getDomain(srcArray, domainName), srcArray, array));
			} else {
				if (arrayListInMap.size() > 2) {
					// if there are more than 2 entries, show user conflict immediately.
					result.addDomainNotToBeCopied(userManager.getDomain(arrayListInMap.get(0), domainName), null, null, true, "multipleDomainSettings", "Domain %1 is found on more than 1 systems but with different roles.", domainName);
				}
			}
		}
	}
	
	/**
	 * Returns true as soon as any holder's retention differs from the first holder's; every array
	 * in the list is expected to hold the domain, since the list came from the domain listing.
	 */
	private boolean checkDomainConflict(String domainName, List<TPDStorageArray> arrayList) {
		Long maxVolRetention = null;
		for (TPDStorageArray array: arrayList) {
			TPDDomain domain = userManager.getDomain(array, domainName);
			if (maxVolRetention == null) {
				maxVolRetention = domain.getMaxVolumeRetention();
			} else if (! maxVolRetention.equals(domain.getMaxVolumeRetention())) {
				return true;
			}
		}
		return false;
	}




  /**
   * Per-destination cache of path information used when deciding whether a host can be created
   * there. It is built once per destination and reused for every host, because each construction
   * reads all host paths of the array.
   */
  public class ArrayMaps {

    private TPDStorageArray array;

    /*
     * host WWPNs of destination systems
     */
    private TreeMap<String, Integer> allUnassignedWwpnCountMap;

    /*
     * host iSCSI names of destination systems
     */
    private TreeMap<String, Integer> allUnassignedIscsiNameCountMap;

    /*
     * host WWPNs cross systems.  Used to figure out which host is connected to wwpns
     */
    private Map<String, String> allWwpnHostMap;

    /*
     * host iSCSI names cross systems.  Used to figure out which host is connected to iscsiNames
     */
    private Map<String, String> allIscsiNameHostMap;

    public ArrayMaps(TPDStorageArray array)
    {
      this.array = array;
      // With path checks off the four maps stay null and only the array reference is set.
      if (HOST_CHECK_INCLUDE_PATHS){
        allUnassignedWwpnCountMap = new TreeMap<>();
        allUnassignedIscsiNameCountMap = new TreeMap<>();
        allWwpnHostMap = new HashMap<>();
        allIscsiNameHostMap = new HashMap<>();

        getArrayPathMaps(array, allUnassignedWwpnCountMap, allUnassignedIscsiNameCountMap,
                         allWwpnHostMap, allIscsiNameHostMap);
      }
    }


  }


    /**
     * Multi-array domain-set check, grouping set names across arrays. The reserved federation set
     * is excluded, shadow sets are not, and the member comparison takes queued domains into
     * account, so domains must be decided first.
     */
    private void checkDomainSetConsistency(
            final List<TPDStorageArray> arrayList,
            final CheckFederationConsistencyResult result) {
        if (TPDCollectionUtil.nullOrEmpty(arrayList)) {
            return;
        }
        final Map<String, List<TPDStorageArray>> domainSetMap = new HashMap<>();
        for (final TPDStorageArray array : arrayList) {
            for (final TPDObjectSet objectSet : objectSetManager.getObjectSets(array, TPDObjectSetType.DOMAIN)) {
                // Compared against the literal name, which equals INFORM_DOMAINSET.
                if (!objectSet.getName().equals(".sys_federation_domain_set")) {
                    List<TPDStorageArray> arrayListInMap = domainSetMap.get(objectSet.getName());
                    if (arrayListInMap == null) {
                        arrayListInMap = new ArrayList<>();
                        domainSetMap.put(objectSet.getName(), arrayListInMap);
                    }
                    arrayListInMap.add(array);
                }
            }
        }
        for (final String domainSetName : domainSetMap.keySet()) {
            final List<TPDStorageArray> arrayListInMap = domainSetMap.get(domainSetName);
            boolean okToCopy = false;
            if (arrayListInMap.size() == 1) {
                okToCopy = true;
            } else if (arrayListInMap.size() == 2) {
                final TPDStorageArray srcArray = arrayListInMap.get(0);
                final TPDStorageArray dstArray = arrayListInMap.get(1);
                final TPDObjectSet srcDomainSet = objectSetManager.getObjectSet(srcArray, domainSetName, TPDObjectSetType.DOMAIN);
                final TPDObjectSet dstDomainSet = objectSetManager.getObjectSet(dstArray, domainSetName, TPDObjectSetType.DOMAIN);
                // Removing index 1 before index 0 keeps the indices valid when both sets are gone.
                if (dstDomainSet == null) {
                    arrayListInMap.remove(1);
                }
                if (srcDomainSet == null) {
                    arrayListInMap.remove(0);
                }
                if (arrayListInMap.isEmpty()) {
                    continue;
                } else if (arrayListInMap.size() == 1) {
                    okToCopy = true;
                } else {
                    // With both sets present the member comparison records its own reason and
                    // decides whether the set may be copied.
                    okToCopy = ! checkDomainSetConflict(srcDomainSet, dstDomainSet, srcArray, dstArray, result, true);
                }
            } else {
                // Three or more holders: the first conflicting pair gets a detailed reason, and
                // the "multipleDomainSetSettings" entry below is added as well.
                okToCopy = ! checkDomainSetConflict(domainSetName, arrayListInMap, result);
            }
            if (okToCopy) {
                //Take src domain set copy to all systems that do not have that domain set
                final TPDStorageArray srcArray = arrayListInMap.get(0);
                // Arrays are matched by getUID here, while the domain check matches by
                // getArrayUID.
                arrayList.stream()
                         .filter(array -> ! array.getUID().equals(srcArray.getUID()))
                         .filter(array -> objectSetManager.getObjectSet(array, domainSetName, TPDObjectSetType.DOMAIN) == null)
                         .forEach(array -> result.addDomainSetToBeCopied(objectSetManager.getObjectSet(srcArray, domainSetName, TPDObjectSetType.DOMAIN), srcArray, array));
            } else {
                if (arrayListInMap.size() > 2){
                    result.addDomainSetNotToBeCopied(
                            objectSetManager.getObjectSet(arrayListInMap.get(0), domainSetName, TPDObjectSetType.DOMAIN),
                            null,
                            null,
                            true,
                            "multipleDomainSetSettings",
                            "Domain set %1 found on more than 1 systems but with different configurations.getA",
                            domainSetName);
                }
            }
        }
    }

    /**
     * Uses the first holder's set as reference and compares each later one with saveResult true,
     * so only the first conflicting pair's reason is recorded before returning true. Arrays where
     * the set no longer resolves are skipped.
     */
    private boolean checkDomainSetConflict(
            final String domainSetName,
            final List<TPDStorageArray> arrayList,
            final CheckFederationConsistencyResult result) {
        TPDObjectSet srcDomainSet = null;
        TPDStorageArray srcArray = null;
        for (final TPDStorageArray array : arrayList) {
            final TPDObjectSet domainSet = objectSetManager.getObjectSet(array, domainSetName, TPDObjectSetType.DOMAIN);
            if (domainSet == null) {
                continue;
            } else if (srcDomainSet == null) {
                srcDomainSet = domainSet;
                srcArray = array;
            } else if (checkDomainSetConflict(srcDomainSet, domainSet, srcArray, array, result, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the two sets' members differ. Member lists are fresh copies from
     * getObjectSetMembers, so the additions below change only the comparison, not the sets.
     * Reasons are recorded only when saveResult is true and the result and both arrays are given.
     */
    private boolean checkDomainSetConflict(
            final TPDObjectSet srcDomainSet,
            final TPDObjectSet dstDomainSet,
            final TPDStorageArray srcArray,
            final TPDStorageArray dstArray,
            final CheckFederationConsistencyResult result,
            final boolean saveResult) {
        final List<String> srcMemberList = getObjectSetMembers(srcDomainSet);
        final List<String> dstMemberList = getObjectSetMembers(dstDomainSet);

        // if there are domains saved in result that will be added during federation, they need to be added in the comparison list for the next level of domain set check
        if (result != null) {
            // Domains queued from source to destination that are source members count as
            // destination members, and the reverse for the other direction. Example: set S holds
            // {d1, d2} on A and {d1} on B; if d2 is queued A→B, B's list becomes {d1, d2} and no
            // conflict is found.
            List<String> domainNameList = result.getDomainNameListToBeCopied(srcArray, dstArray);
            if (! TPDCollectionUtil.nullOrEmpty(domainNameList)) {
                domainNameList.stream().filter(domainName -> srcMemberList.contains(domainName)).filter(domainName -> ! dstMemberList.contains(domainName)).forEach(domainName -> {
                    dstMemberList.add(domainName);
                });
            }
            domainNameList = result.getDomainNameListToBeCopied(dstArray, srcArray);
            if (! TPDCollectionUtil.nullOrEmpty(domainNameList)) {
                domainNameList.stream().filter(domainName -> dstMemberList.contains(domainName)).filter(domainName -> ! srcMemberList.contains(domainName)).forEach(domainName -> {
                    srcMemberList.add(domainName);
                });
            }
        }

        final List<String> srcMembersNotInDstList = new ArrayList<>();
        final List<String> dstMembersNotInSrcList = new ArrayList<>();

        // Sorted sets are needed because getMismatchedStrings walks both in order.
        getMismatchedStrings(new TreeSet<>(srcMemberList), new TreeSet<>(dstMemberList), srcMembersNotInDstList, dstMembersNotInSrcList);

        if (srcMembersNotInDstList.isEmpty() && dstMembersNotInSrcList.isEmpty()) {
            return false;
        } else {
            if (saveResult  && (result != null) && (srcArray != null) && (dstArray != null)) {
                // Members missing on both sides are reported together; otherwise only the side
                // with extra members is reported.
                if ((! srcMembersNotInDstList.isEmpty()) && (! dstMembersNotInSrcList.isEmpty())) {
                    result.addDomainSetNotToBeCopied(
                            srcDomainSet,
                            srcArray,
                            dstArray,
                            true,
                            "diffMembersInDomainSetBothSrcAndDst",
                            "The domains in domain set %1 on system %2 and system %4 do not match.  Detail: Domains %3 are in domain set %1 on system %2 only.  Domains %5 are in domain set %1 on system %4 only.",
                            srcDomainSet.getName(), srcArray.getName(), joinMax3(srcMembersNotInDstList), dstArray.getName(), joinMax3(dstMembersNotInSrcList));
                } else if (! dstMembersNotInSrcList.isEmpty()) {
                    result.addDomainSetNotToBeCopied(
                            srcDomainSet,
                            srcArray,
                            dstArray,
                            true,
                            "diffMembersInDomainSetDstOnly",
                            "Domains in domain set %1 in system %3 but not in system %2: %4",
                            srcDomainSet.getName(), srcArray.getName(), dstArray.getName(), joinMax3(dstMembersNotInSrcList));
                } else {
                    result.addDomainSetNotToBeCopied(
                            srcDomainSet,
                            srcArray,
                            dstArray,
                            true,
                            "diffMembersInDomainSetSrcOnly",
                            "Domains in domain set %1 in system %3 but not in system %2: %4",
                            srcDomainSet.getName(), srcArray.getName(), dstArray.getName(), joinMax3(srcMembersNotInDstList));
                }
            }
            return true;
        }
    }

    /**
     * OIU member comparison. Only domains queued from source to destination are folded in, and
     * only when the source domain, read from the OIU manager, lists this set among its set names.
     * The reason is always recorded.
     */
    private boolean checkOIUDomainSetConflict(
            final TPDObjectSet srcDomainSet,
            final TPDObjectSet dstDomainSet,
            final CheckOIUFederationConsistencyResult result,
            final OIUStorageArray srcArray,
            final TPDStorageArray dstArray) throws OIUException {
        final TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        final List<String> srcMemberList = getObjectSetMembers(srcDomainSet);
        final List<String> dstMemberList = getObjectSetMembers(dstDomainSet);

        // if there are domains saved in result that will be added during federation, they need to be added in the comparison list for the next level of domain set check
        List<String> domainNameList = result.getDomainNameListToBeCopied(srcArray, dstArray);
        if (! TPDCollectionUtil.nullOrEmpty(domainNameList)) {
            for (final String domainName : domainNameList) {
                if (! dstMemberList.contains(domainName)) {
                    // The OIU manager returns a general object that is cast to TPDDomain; a domain
                    // it cannot find leaves the destination list unchanged.
                    final TPDDomain srcDomain = (TPDDomain) oiuManager.getDomainObject(srcArray.getArrayUID(), srcArray.getArrayType(), domainName);
                    if (srcDomain != null) {
                        if (srcDomain.getSetNames() != null) {
                            if (srcDomain.getSetNames().indexOf(srcDomainSet.getName()) >= 0) {
                                dstMemberList.add(domainName);
                            }
                        }
                    }
                }
            }
        }

        final List<String> srcMembersNotInDstList = new ArrayList<>();
        final List<String> dstMembersNotInSrcList = new ArrayList<>();

        getMismatchedStrings(new TreeSet<>(srcMemberList), new TreeSet<>(dstMemberList), srcMembersNotInDstList, dstMembersNotInSrcList);

        if (srcMembersNotInDstList.isEmpty() && dstMembersNotInSrcList.isEmpty()) {
            return false;
        } else {
            // Same three outcomes as the non-OIU check, with a message that names both directions
            // when members are missing on each side.
            if ((! srcMembersNotInDstList.isEmpty()) && (! dstMembersNotInSrcList.isEmpty())) {
                result.addDomainSetNotToBeCopied(
                        srcDomainSet,
                        srcArray,
                        dstArray,
                        true,
                        "diffMembersInDomainSetBothSrcAndDst",
                        "Domains in domain set %1 in system %2 but not in system %4: %3; in system %4 but not in system %2: %5.",
                        srcDomainSet.getName(), srcArray.getName(), joinMax3(srcMembersNotInDstList), dstArray.getName(), joinMax3(dstMembersNotInSrcList));
            } else if (! dstMembersNotInSrcList.isEmpty()) {
                result.addDomainSetNotToBeCopied(
                        srcDomainSet,
                        srcArray,
                        dstArray,
                        true,
                        "diffMembersInDomainSetDstOnly",
                        "Domains in domain set %1 in system %3 but not in system %2: %4",
                        srcDomainSet.getName(), srcArray.getName(), dstArray.getName(), joinMax3(dstMembersNotInSrcList));
            } else {
                result.addDomainSetNotToBeCopied(
                        srcDomainSet,
                        srcArray,
                        dstArray,
                        true,
                        "diffMembersInDomainSetSrcOnly",
                        "Domains in domain set %1 in system %3 but not in system %2: %4",
                        srcDomainSet.getName(), srcArray.getName(), dstArray.getName(), joinMax3(srcMembersNotInDstList));
            }
            return true;
        }
    }


    /**
     * Pairwise host check for one destination. Each source host either does not exist there, and
     * then must pass canHostBeCopied, or exists and is compared with checkHostConflict with
     * reasons recorded.
     */
    private void checkHostConsistency(
            final Map<TPDHost, HostMaps> srcArrayHostMaps,
            final TPDStorageArray dstArray,
            final int checkOptions,
            final Map<String, List<String>> systemSmartSanPortsMap,
            final CheckFederationConsistencyResult result) {
        if (srcArrayHostMaps != null && ! srcArrayHostMaps.isEmpty()) {
            ArrayMaps dstArrayMaps = null;
            for (final TPDHost srcHost : srcArrayHostMaps.keySet()) {

                // The map is built from already filtered hosts; the test is repeated because the
                // map is a parameter.
                if (isInformHost(srcHost) || srcHost.isShadowObject()) {
                    // Inform host is excluded from federation
                    continue;
                }

                final HostMaps srcHostMaps = srcArrayHostMaps.get(srcHost);

                // Hosts are matched by name only; a destination host with another name but the
                // same WWPNs is seen only through the path maps.
                final TPDHost dstHost = hostManager.getHost(dstArray, srcHost.getName());
                if (dstHost == null) {
                    //for copy of host, take into consideration of system SmartSan Ports Map, path count
                    // initialize dst array maps only if needed
                    if (dstArrayMaps == null) {
                        // The destination's path maps are built lazily, at most once per call, and
                        // only if at least one source host is missing there.
                        dstArrayMaps = new ArrayMaps(dstArray);
                    }
                    if (canHostBeCopied(srcHostMaps, dstArrayMaps, checkOptions, systemSmartSanPortsMap, result)) {
                        result.addHostToBeCopied(srcHost, srcHostMaps.array, dstArray);
                    }
                } else {
                    checkHostConflict(srcHostMaps, dstHost, checkOptions, result, dstArray, true);
                }
            }
        }
    }

    /**
     * Compares the hosts of an OIU source array with the hosts of the destination array.
     */
    private void checkOIUHostConsistency(
            final OIUStorageArray srcArray,
            final TPDStorageArray dstArray,
            final CheckOIUFederationConsistencyResult result,
            List<SrcHostVO> srcHostVOList) throws OIUException {
        // All source hosts are read from the OIU manager; for TPAR sources this full list replaces
        // the caller's list.
        final TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        List<SrcHostVO> allSrcHostList = oiuManager.getAllHosts(srcArray.getArrayType(), srcArray.getArrayUID(), true);
        if (srcArray.getArrayType() != null && srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())) {
            srcHostVOList = allSrcHostList;
        }

        Map<String, SrcHostVO> oiuHostMap = new HashMap<>();
        if (srcHostVOList != null) {

            //hosts using a federation peer port are to be ignored
            Set<String> toBeIgnoredPortWWNs = getToBeIgnoredHostNames();
            for (SrcHostVO oiuHost : srcHostVOList) {
                boolean ignoreHost = false;
                //check to see if the wwpns are to be ignored before putting into hostmap
                if (oiuHost.getPortWWNs() != null) {
                    for (WWN64 wwn64 : oiuHost.getPortWWNs()) {
                        // WWNs are compared as exact strings, in the hyphen-free form of WWN64.
                        if (toBeIgnoredPortWWNs.contains(wwn64.toNonHyphenString())) {
                            ignoreHost = true;
                        }
                    }
                }
                if (!ignoreHost) {
                    // The map serves both as the filter and as the lookup of full host details by
                    // name; of several hosts sharing a name only the last is kept.
                    oiuHostMap.put(oiuHost.getName(), oiuHost);
                }
            }

            //dst array maps, initialized when first needed
            TreeMap<String, Integer> allDstUnassignedWwpnCountMap = null;
            Map<String, String> allDstWwpnHostMap = null;

            for (SrcHostVO srcHost : srcHostVOList) {
                //get valid host from hostMap
                SrcHostVO fullSrcHostInfo = oiuHostMap.get(srcHost.getName());

                // Hosts dropped by the peer-port filter are absent from the map and are skipped
                // silently, with no reason recorded.
                if (fullSrcHostInfo != null) {
                    // for TPAR, make sure host descriptor has all the fields populated, including domain info, etc.
                    if (srcArray.getArrayType() != null && srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())) {
                        // For TPAR sources the operating system, persona and domain of the
                        // processed entry are taken from the map entry of the same name.
                        srcHost.setOperatingSystem(fullSrcHostInfo.getOperatingSystem());
                        srcHost.setPersona(fullSrcHostInfo.getPersona());
                        srcHost.setDomain(fullSrcHostInfo.getDomain());
                    }


                    TreeMap<String, Integer> srcWwpnMap = null;
                    if (HOST_CHECK_INCLUDE_PATHS) {
                        // Counts how many times each WWN appears in the host's port list; port
                        // redundancy compares these counts, capped at 2.
                        srcWwpnMap = new TreeMap<>();
                        List<WWN64> srcHostPathList = srcHost.getPortWWNs();
                        if (! TPDCollectionUtil.nullOrEmpty(srcHostPathList)) {
                            for (final WWN64 srcHostPath : srcHostPathList) {
                                increment(srcWwpnMap, srcHostPath.toNonHyphenString());
                            }
                        }
                    }

                    final TPDHost dstHost = hostManager.getHost(dstArray, srcHost.getName());
                    if (dstHost == null) {
                        // initialize dst array maps only if needed
                        // if dst array map is already initialized (so that we don't need to do it everytime when we loop through the src host list), check globally unassigned wwpns
                        if (HOST_CHECK_INCLUDE_PATHS && allDstUnassignedWwpnCountMap == null) {
                            allDstUnassignedWwpnCountMap = new TreeMap<>();
                            allDstWwpnHostMap = new HashMap<>();
                            getArrayPathMaps(dstArray, allDstUnassignedWwpnCountMap, null, allDstWwpnHostMap, null);
                        }

                        if (canOIUHostBeCopied(srcHost, srcWwpnMap, allDstUnassignedWwpnCountMap, allDstWwpnHostMap, result, srcArray, dstArray)) {
                            result.addHostToBeCopied(srcHost, srcArray, dstArray);
                        }
                    } else {
                        // A destination host with the same name is always judged by
                        // checkOIUHostConflict, which records reasons whatever it finds.
                        checkOIUHostConflict(srcHost, dstHost, srcWwpnMap, result, srcArray, dstArray);
                    }
                }
            }
        }
    }

    /**
     * Collects the WWNs of the peer ports of every member system in every federation known to the
     * federation manager, skipping members with no peer-port list.
     */
    private Set<String> getToBeIgnoredHostNames() {
        final IList<TPDFederation> tpdFederations = TPDApi.getInstance().getFederationManager().getFederations();
        Set<String> toBeIgnoredPortWWNs = new HashSet<>();
        for (TPDFederation tpdFederation : tpdFederations) {
            List<TPDFedSystem> tpdFedSystems = tpdFederation.getFedMembers();
            for (TPDFedSystem tpdFedSystem : tpdFedSystems) {
                List<TPDFedPortInfo> tpdFedPortInfos = tpdFedSystem.getPeerPorts();
                if (tpdFedPortInfos != null) {
                    tpdFedPortInfos.forEach(tpdFedPortInfo -> {
                        toBeIgnoredPortWWNs.add(tpdFedPortInfo.getPortWWN());
                    });
                }
            }
        }
        return toBeIgnoredPortWWNs;
    }

  /**
   * Check hosts in systems.
   * If there is only one host in all systems, then it can be copied.
   * It there are two systems having the host, check if the two host configurations will conflict.
   * If there are more than two configurations for a host, then not to be copied.  Informational specified.
   */
  private void checkHostConsistency(List<TPDStorageArray> arrayList, int checkOptions, Map<String, List<String>> systemSmartSanPortsMap, CheckFederationConsistencyResult result)
  {
    if (!TPDCollectionUtil.nullOrEmpty(arrayList))
    {

      // Host names map to the arrays holding them; system hosts and shadow hosts are left out
      // before grouping.
      Map<String, List<TPDStorageArray>> hostMap = new HashMap<>();

      for (TPDStorageArray array : arrayList)
      {
        IList<TPDHost> hostList = hostManager.getHosts(array);

        if (!TPDCollectionUtil.nullOrEmpty(hostList))
        {
          for (TPDHost host : hostList)
          {
            if (!isInformHost(host) && !host.isShadowObject()) {
              List<TPDStorageArray> arrayListInMap = hostMap.get(host.getName());
              if (arrayListInMap == null) {
                arrayListInMap = new ArrayList<TPDStorageArray>();
                hostMap.put(host.getName(), arrayListInMap);
              }
              arrayListInMap.add(array);
            }
          }
        }
      }

      // Cache of destination path maps keyed by array object, so each destination's paths are read
      // at most once for all host names.
      Map<TPDStorageArray, ArrayMaps> allDstArrayMaps = new HashMap<>();

      for (String hostName : hostMap.keySet()) {
        List<TPDStorageArray> arrayListInMap = hostMap.get(hostName);
        boolean okToCopy = false;
        if (arrayListInMap.size() == 1) {
          okToCopy = true;
        } else if (arrayListInMap.size() == 2) {
          TPDStorageArray srcArray = arrayListInMap.get(0);
          TPDStorageArray dstArray = arrayListInMap.get(1);

          TPDHost srcHost = hostManager.getHost(srcArray, hostName);
          TPDHost dstHost = hostManager.getHost(dstArray, hostName);

          // Index 1 is removed before index 0 so the second removal still targets the first entry.
          if (dstHost == null) {
            arrayListInMap.remove(1);
          }

          if (srcHost == null) {
            arrayListInMap.remove(0);
          }

          if (arrayListInMap.isEmpty()) {
            continue;
          } else if (arrayListInMap.size() == 1)
          {
            okToCopy = true;
          } else {
            // With two holders the first array's host is compared with the second's, recording
            // every rule that fails.
            HostMaps srcHostMaps = new HostMaps(srcArray, srcHost);
            okToCopy = !checkHostConflict(srcHostMaps, dstHost, checkOptions, result, dstArray, true);
          }
        } else {
          // Three or more holders are compared silently; only the verdict is used, and a conflict
          // yields the single "multipleHostConfigurations" entry below.
          okToCopy = !checkHostConflict(hostName, arrayListInMap, checkOptions);
        }

        if (okToCopy) {
          TPDStorageArray srcArray = arrayListInMap.get(0);
          TPDHost srcHost = hostManager.getHost(srcArray, hostName);
          // The source host's maps are built once and reused for every destination lacking the
          // host.
          HostMaps srcHostMaps = new HostMaps(srcArray, srcHost);
          for (TPDStorageArray array : arrayList) {
            // Each array lacking the host is checked separately, so the host can be queued for
            // some destinations and refused for others.
            if (!array.getUID().equals(srcArray.getUID()) && hostManager.getHost(array, hostName) == null) {
              ArrayMaps dstArrayMaps = null;
              if (HOST_CHECK_INCLUDE_PATHS) {
                dstArrayMaps = allDstArrayMaps.get(array);
                if (dstArrayMaps == null) {
                  dstArrayMaps = new ArrayMaps(array);
                  allDstArrayMaps.put(array, dstArrayMaps);
                }
              }
              // canHostBeCopied records its own reasons for this destination, so a refused host
              // still shows why.
              if (canHostBeCopied(srcHostMaps, dstArrayMaps, checkOptions, systemSmartSanPortsMap, result)) {
                result.addHostToBeCopied(srcHost, srcArray, array);
              }
            }
          }
        } else if (arrayListInMap.size() > 2) {
          result.addHostNotToBeCopied(hostManager.getHost(arrayListInMap.get(0), hostName), null, null, true,
                                      "multipleHostConfigurations",
                                      "More than one different host configurations found on all systems for host %1",
                                      hostName);
        }

      }
    }
  }


  /**
   * Checks whether the source host can be copied to the destination system: ports, domain and persona.
   */
  private boolean canHostBeCopied(HostMaps srcHostMaps, ArrayMaps dstArrayMaps,
      int checkOptions,
      Map<String, List<String>> systemSmartSanPortsMap,
      CheckFederationConsistencyResult result)
  {
    // Checks run in a fixed order and, after the system-host test, each failed check records its
    // reason and clears the flag without stopping, so one host can collect several reasons for the
    // same destination.
    boolean hostToBeCopied = true;

    /*
     * System hosts are never copied
     */
    if (isInformHost(srcHostMaps.host))
    {
      result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array,
                                  false,
                                  "srcHostIsSystemHostInSrc",
                                  "Host %1 is a system host on system %2.",
                                  srcHostMaps.host.getName(), srcHostMaps.array.getName());
      return false;
    }



    // Destinations listed in the SmartSan map skip every FC and iSCSI path check; domain and
    // persona are still checked.
    if (HOST_CHECK_INCLUDE_PATHS && !systemSmartSanPortsMap.containsKey(dstArrayMaps.array.getUID()))
    {
      List<String> srcWwpnsNotInAllDstList = new ArrayList<>();
      List<String> srcWwpnCountsNotEnoughInAllDstList = new ArrayList<>();
      // Source WWPN path counts are compared with counts of paths on the destination not yet
      // assigned to any host. A WWPN missing there goes to the not-found list; one present but
      // with fewer paths, each count capped at 2, goes to the not-enough list.
      checkPortRedundancy(new CheckPortRedundancyParams(srcHostMaps.wwpnMap,
                                                        dstArrayMaps.allUnassignedWwpnCountMap)
                              .srcActiveMap(srcHostMaps.wwpnActiveMap)
                              .allDstHostMap(dstArrayMaps.allWwpnHostMap)
                              .notEnoughList(srcWwpnCountsNotEnoughInAllDstList)
                              .srcNotInDstList(srcWwpnsNotInAllDstList));

      if (!srcWwpnsNotInAllDstList.isEmpty()) {
        List<String> wwpnList = new ArrayList<>();
        List<String> hostList = new ArrayList<>();

        // Missing WWPNs that do appear on some destination path are collected with their owning
        // host names; since unassigned ones would have matched above, these are held by existing
        // hosts.
        for (String wwpn : srcWwpnsNotInAllDstList) {
          if (dstArrayMaps.allWwpnHostMap.containsKey(wwpn)) {
            if (!wwpnList.contains(wwpn)) {
              wwpnList.add(wwpn);
            }
            if (!hostList.contains(dstArrayMaps.allWwpnHostMap.get(wwpn))) {
              hostList.add(dstArrayMaps.allWwpnHostMap.get(wwpn));
            }
          }
        }
        // No missing WWPN appears anywhere on the destination. The copy is refused only for hosts
        // whose persona is neither 7 nor 13, and only when at least one missing WWPN has an active
        // path on the source.
        if (wwpnList.isEmpty()) {
          if (srcHostMaps.host.getPersona() != 7 && srcHostMaps.host.getPersona() != 13) {
            // The map value is unboxed, so a missing WWPN without an entry in wwpnActiveMap
            // would throw a NullPointerException here.
            boolean active = srcWwpnsNotInAllDstList.stream().filter(wwpn -> srcHostMaps.wwpnActiveMap.get(wwpn)).findFirst().isPresent();
            if (active) {
              result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                          "srcWwpnsNotInDst",
                                          "WWPNs %3 are assigned to host %1 on system %2 but the WWPNs are not found on system %4.",
                                          srcHostMaps.host.getName(), srcHostMaps.array.getName(), joinMax3(srcWwpnsNotInAllDstList),
                                          dstArrayMaps.array.getName());
              hostToBeCopied = false;
            }
          }
        } else if (wwpnList.containsAll(srcHostMaps.wwpnMap.keySet())) {
          if (!isBitSet(checkOptions, ALLOW_DIFF_HOSTNAME_SAME_WWPNS)) {
            result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                        "srcWwpnsHostConnected",
                                        "WWPNs %3 are assigned to host %1 on system %2 but are assigned to hosts %4 on system %5.",
                                        srcHostMaps.host.getName(), srcHostMaps.array.getName(), joinMax3(srcWwpnsNotInAllDstList), joinMax3(hostList),
                                        dstArrayMaps.array.getName());
          }
          hostToBeCopied = false;
        } else {
          result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                      "srcWwpnsNotInDstHostConnected",
                                      "WWPNs %3 are assigned to host %1 on system %2 but the WWPNs are not available on system %4.  WWPNs %5 are assigned to hosts %6.",
                                      srcHostMaps.host.getName(), srcHostMaps.array.getName(), joinMax3(srcWwpnsNotInAllDstList), dstArrayMaps.array.getName(), joinMax3(wwpnList), joinMax3(hostList));
          hostToBeCopied = false;
        }
      }

      // Example: a source WWPN with two paths and only one unassigned path on the destination
      // gives min(2, 2) = 2 against min(2, 1) = 1, so it is listed here.
      if (!srcWwpnCountsNotEnoughInAllDstList.isEmpty()) {
        result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                    "srcWwpnCountsNotInDst",
                                    "At least 1 WWPN of host %1 in system %2 not able to find at least 2 ports in system %4: %3.",
                                    srcHostMaps.host.getName(), srcHostMaps.array.getName(),
                                    joinMax3(srcWwpnCountsNotEnoughInAllDstList), dstArrayMaps.array.getName());
        hostToBeCopied = false;
      }

      List<String> srcIscsiNamesNotInAllDstList = new ArrayList<>();
      List<String> srcIscsiNameCountsNotEnoughInAllDstList = new ArrayList<>();
      // iSCSI names get the same treatment as WWPNs; their keys include the IP address when one is
      // set.
      checkPortRedundancy(new CheckPortRedundancyParams(srcHostMaps.iscsiNameMap,
                                                        dstArrayMaps.allUnassignedIscsiNameCountMap)
                              .srcActiveMap(srcHostMaps.iscsiNameActiveMap)
                              .allDstHostMap(dstArrayMaps.allIscsiNameHostMap)
                              .notEnoughList(srcIscsiNameCountsNotEnoughInAllDstList)
                              .srcNotInDstList(srcIscsiNamesNotInAllDstList));

      if (!srcIscsiNamesNotInAllDstList.isEmpty()) {
        List<String> iscsiNameList = new ArrayList<>();
        List<String> hostList = new ArrayList<>();

        for (String iscsiName : srcIscsiNamesNotInAllDstList) {
          if (dstArrayMaps.allIscsiNameHostMap.containsKey(iscsiName)) {
            if (!iscsiNameList.contains(iscsiName)) {
              iscsiNameList.add(iscsiName);
            }
            if (!hostList.contains(dstArrayMaps.allIscsiNameHostMap.get(iscsiName))) {
              hostList.add(dstArrayMaps.allIscsiNameHostMap.get(iscsiName));
            }
          }
        }
        if (iscsiNameList.isEmpty()) {
          if (srcHostMaps.host.getPersona() != 7 && srcHostMaps.host.getPersona() != 13) {
            boolean active = srcIscsiNamesNotInAllDstList.stream().filter(iscsiName -> srcHostMaps.iscsiNameActiveMap.get(iscsiName)).findFirst().isPresent();
            if (active) {
              result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                          "srcIscsisNotInDst",
                                          "iSCSI names %3 are assigned to host %1 on system %2 but the iSCSI names are not found on system %4",
                                          srcHostMaps.host.getName(), srcHostMaps.array.getName(),
                                          joinMax3(srcIscsiNamesNotInAllDstList), dstArrayMaps.array.getName());
              hostToBeCopied = false;
            }
          }
        } else if (iscsiNameList.containsAll(srcHostMaps.iscsiNameMap.keySet())) {
          if (!isBitSet(checkOptions, ALLOW_DIFF_HOSTNAME_SAME_WWPNS)) {
            result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                        "srcIscsisHostConnected",
                                        "iSCSI names %3 are assigned to host %1 on system %2 but are assigned to hosts %4 on system %5.",
                                        srcHostMaps.host.getName(), srcHostMaps.array.getName(), joinMax3(srcIscsiNamesNotInAllDstList), joinMax3(hostList),
                                        dstArrayMaps.array.getName());
          }
          hostToBeCopied = false;
        } else {
          result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                      "srcIscsisNotInDstHostConnected",
                                      "iSCSI names %3 are assigned to host %1 on system %2 but the iSCSI names are not available on system %4.  iSCSI names %5 are assigned to hosts %6.",
                                      srcHostMaps.host.getName(), srcHostMaps.array.getName(),
                                      joinMax3(srcIscsiNamesNotInAllDstList), dstArrayMaps.array.getName(), joinMax3(iscsiNameList), joinMax3(hostList));
          hostToBeCopied = false;
        }
      }

      if (!srcIscsiNameCountsNotEnoughInAllDstList.isEmpty()) {
        result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                    "srcIscsiCountsNotInDst",
                                    "iSCSI names %3 are assigned to host %1 on system %2 but there are less than 2 ports available on system %4 for the iSCSI names.",
                                    srcHostMaps.host.getName(), srcHostMaps.array.getName(), joinMax3(srcIscsiNameCountsNotEnoughInAllDstList), dstArrayMaps.array.getName());
        hostToBeCopied = false;
      }
    }



    //Host domain
    if (srcHostMaps.host.getDomain() != null) {
      String srcHostDomain = srcHostMaps.host.getDomain();
      // A host domain of the form "set:name" refers to a domain set; "set:prod" is looked up as
      // the domain set "prod".
      if (srcHostDomain.startsWith("set:")) {
        String srcHostDomainSet = srcHostDomain.substring(4);
        // The domain set must already exist on the destination or be queued for copy from this
        // source to this destination.
        if (objectSetManager.getObjectSet(dstArrayMaps.array, srcHostDomainSet, TPDObjectSetType.DOMAIN) != null) {
          //found, do nothing

        } else if (result.isDomainSetToBeCopied(srcHostDomainSet, srcHostMaps.array, dstArrayMaps.array)) {
          //copied, do nothing
        } else {
          result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                      "srcHostDomainSetNotInDst",
                                      "Domain set %1 of host not found in system %2.",
                                      srcHostDomainSet, dstArrayMaps.array.getName());
          hostToBeCopied = false;
        }
      } else {
        // A plain domain must exist on the destination by name or be queued for copy; this is why
        // domains are checked before hosts.
        if (userManager.getDomain(dstArrayMaps.array, srcHostDomain) != null) {
          //found, do nothing
        } else if (result.isDomainToBeCopied(srcHostDomain, srcHostMaps.array, dstArrayMaps.array)) {
          //copied, do nothing
        } else {
          result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                      "srcHostDomainNotInDst",
                                      "Domain %1 of host not found in system %2.",
                                      srcHostDomain, dstArrayMaps.array.getName());
          hostToBeCopied = false;
        }
      }
    }

    //Persona
    if (hostManager.getPersona(dstArrayMaps.array, srcHostMaps.host.getPersona()) == null) {
      result.addHostNotToBeCopied(srcHostMaps.host, srcHostMaps.array, dstArrayMaps.array, false,
                                  "srcPersonaNotInDst",
                                  "Persona %1 of host %2 not found in system %3.",
                                  srcHostMaps.host.getPersona(), srcHostMaps.host.getName(),
                                  dstArrayMaps.array.getName());
      hostToBeCopied = false;
    }

    return hostToBeCopied;
  }

	private boolean canOIUHostBeCopied(@Nonnull SrcHostVO srcHost, TreeMap<String, Integer> srcWwpnMap,
			TreeMap<String, Integer> allDstUnassignedWwpnCountMap, Map<String, String> allDstWwpnHostMap,
			CheckOIUFederationConsistencyResult result, OIUStorageArray srcArray, TPDStorageArray dstArray)
			throws OIUException {
		// OIU version of canHostBeCopied: only the system-host name test and FC WWPN checks apply.
		// Domain and persona are not checked here, and the ALLOW_DIFF_HOSTNAME_SAME_WWPNS option
		// is not consulted.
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
						if (!wwpnList.contains(wwpn))
							wwpnList.add(wwpn);
						if (!hostList.contains(allDstWwpnHostMap.get(wwpn)))
							hostList.add(allDstWwpnHostMap.get(wwpn));
					}
				}

				if (wwpnList.isEmpty()) {//// none of the missing WWPNs is assigned to a destination host
					// The OIU persona is a string and is parsed here; a value that is not a
					// decimal integer throws NumberFormatException.
					int hostPersona = Integer.parseInt(srcHost.getPersona());
					if (hostPersona != 7 && hostPersona != 13) {
						//// 3PAR sources: only WWPNs with an active path block the copy
						if (srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())) {

							// For TPAR sources a missing WWPN blocks the copy only when the source
							// path for it has a port; for other source types any missing WWPN
							// blocks it.
							Map<String, Boolean> wwpnActivePathMap = checkForActivePath(srcHost, srcArray);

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
					// containsAll is checked against all source WWPNs, not just the missing ones.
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

		TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
		Map<String,Boolean> wwpnActiveMap = new HashMap<>();
		
		List<TPDHostPath> srcHostPaths = oiuManager.getHostPaths(srcArray.getArrayUID(), srcArray.getArrayType(), srcHost.getName());

		for (TPDHostPath hostPath : srcHostPaths) {
			if (hostPath instanceof TPDFCHostPath){
				String hostWWN = TPDStringUtil.getWWNString(((TPDFCHostPath) hostPath).getHostWWN());
				// A path with a port counts as active; when several paths share a WWN, the last
				// one read decides.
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
		// Compares the first holder's host with each later holder silently (no result, saveResult
		// false), so it returns true at the first conflict and records nothing. Arrays where the
		// host no longer resolves are skipped.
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
				if (checkHostConflict(srcHostMaps, host, checkOptions, null, array, false))
					return true;
			}
		}
		return false;
	}

	/**
	 * Rules run in order: system host, domain, persona, then WWPN and iSCSI paths. In silent mode
	 * (saveResult false or no result) the first failing rule returns true. In saving mode every
	 * failing rule records a reason and the method returns true at the end, except the system-host
	 * rules, which return at once.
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
			// Both sides' active maps and array-wide path maps are given, so an inactive WWPN that
			// another active one backs up, and that the other array has no path for, is not listed
			// as missing.
			checkPortRedundancy(new CheckPortRedundancyParams(srcHostMaps.wwpnMap, dstHostMaps.wwpnMap)
					.srcActiveMap(srcHostMaps.wwpnActiveMap)
					.dstActiveMap(dstHostMaps.wwpnActiveMap)
					.allSrcHostMap(srcHostMaps.allWwpnHostMap)
					.allDstHostMap(dstHostMaps.allWwpnHostMap)
					.diffCountList(diffWwpnPathCountList)
					.srcNotInDstList(srcWwpnNotInDstList)
					.dstNotInSrcList(dstWwpnNotInSrcList));

			// Example: a WWPN with one path on the source and three on the destination compares
			// min(2, 1) = 1 with min(2, 3) = 2 and is listed; three against two compare 2 with 2
			// and are not.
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
			
			// iSCSI names are checked with the same count and cross checks after the WWPN checks,
			// so a host can collect reasons from both.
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

		return conflict;
	}
    
    private boolean checkOIUHostConflict(@Nonnull SrcHostVO srcHost, TPDHost dstHost, TreeMap<String, Integer> srcWwpnMap, 
    		CheckOIUFederationConsistencyResult result, OIUStorageArray srcArray, TPDStorageArray dstArray) {
    	
        // OIU conflict check, always recording reasons: system-host tests, then domain, then FC
        // WWPNs. Persona and iSCSI names are not compared.
        boolean conflict = false;
        // The source system-host test is a substring match on the name; the destination test uses
        // the host agent.
        if (srcHost.getName() != null && srcHost.getName().contains("SSMC_OIU_")) {
            if (isInformHost(dstHost)) {
                result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "srcHostIsSystemHostInBothSrcAndDst", "Host %1 is a system host on both system %2 and system %3.", srcHost.getName(), srcArray.getName(), dstArray.getName());
            } else {
                result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "srcHostIsSystemHostInSrc", "Host %1 is a system host on system %2.", srcHost.getName(), srcArray.getName());
            }
            conflict = true;
        } else if (isInformHost(dstHost)) {
            result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "srcHostIsSystemHostInDst", "Host %1 is a system host on system %2.", srcHost.getName(), dstArray.getName());
            conflict = true;
        } else {
            if (!StringUtils.equals(srcHost.getDomain(), dstHost.getDomain())) {
                if (isNoDomain(srcHost.getDomain())) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffDomainOfHostNoSrcDomain", "Host %1 is not in any domain on system %2 but is in domain %4 on system %3.", srcHost.getName(), srcArray.getName(), dstArray.getName(), getDomainName(dstHost.getDomain()));
                } else if (isNoDomain(dstHost.getDomain())) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffDomainOfHostNoDstDomain", "Host %1 is in domain %3 on system %2 but is not in any domain on system %4.", srcHost.getName(), srcArray.getName(),getDomainName( srcHost.getDomain()), dstArray.getName());
                } else {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffDomainOfHost", "Host %1 is in domain %3 on system %2 but is in domain %5 on system %4.", srcHost.getName(), srcArray.getName(), getDomainName(srcHost.getDomain()), dstArray.getName(), getDomainName(dstHost.getDomain()));
                }
                conflict = true;
            }
            
            if (HOST_CHECK_INCLUDE_PATHS) {
                
                //Check WWPN compatibility
                final TreeMap<String, Integer> dstWwpnMap = new TreeMap<String, Integer>();
                final Map<String, Boolean> dstWwpnActiveMap = new HashMap<String, Boolean>();
                // Only the FC count and active maps of the destination host are filled; the iSCSI
                // outputs are null.
                getHostPathMaps(dstHost, dstWwpnMap, null, dstWwpnActiveMap, null);
                final List<String> srcWwpnNotInDstList = new ArrayList<String>();
                final List<String> dstWwpnNotInSrcList = new ArrayList<String>();
                final List<String> diffWwpnPathCountList = new ArrayList<String>();
                checkPortRedundancy(new CheckPortRedundancyParams(srcWwpnMap, dstWwpnMap)
                    .diffCountList(diffWwpnPathCountList)
                    .srcNotInDstList(srcWwpnNotInDstList)
                    .dstNotInSrcList(dstWwpnNotInSrcList)
                    );
                if (!diffWwpnPathCountList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffWwpnPortsInHostBothSrcAndDst", "Either the number of connected ports on WWPN's %2 on host %1 on system %3 and system %4 are less than 2.", srcHost.getName(), joinMax3(diffWwpnPathCountList), srcArray.getName(), dstArray.getName());
                    conflict = true;
                }
                if (!srcWwpnNotInDstList.isEmpty() && !dstWwpnNotInSrcList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffWwpnsInHostBothSrcAndDst", "At least 1 WWPN of host %1 is assigned to system %2 but not found in system %4: %3; in system %4 but not found in system %2: %5.", srcHost.getName(), srcArray.getName(), joinMax3(srcWwpnNotInDstList), dstArray.getName(), joinMax3(dstWwpnNotInSrcList));
                    conflict = true;
                } else if (!dstWwpnNotInSrcList.isEmpty()) {
                    // A destination with WWPNs the source lacks is reported as the host already
                    // existing there.
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "srcHostAlreadyExistsOnDst", "Host %1 already exists on system %2.", srcHost.getName(), dstArray.getName());
                    conflict = true;
                } else if (!srcWwpnNotInDstList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffWwpnsInHostSrcOnly", "At least 1 WWPN of host %1 is assigned to system %3 but not found in system %2: %4.", srcHost.getName(), dstArray.getName(), srcArray.getName(), joinMax3(srcWwpnNotInDstList));
                    conflict = true;
                }
                
                // When neither side has a WWPN the other lacks, the host is already on the
                // destination, so it is reported and counted as a conflict; an existing host is
                // therefore never proposed for copy by this path.
                if (srcWwpnNotInDstList.isEmpty() && dstWwpnNotInSrcList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "srcHostAlreadyExistsOnDst", "Host %1 already exists on system %2.", srcHost.getName(), dstArray.getName());
                    conflict = true;
                }
            }
        }
        return conflict;
    }
    
    /**
     * Pairwise host-set check. A set missing on the destination is copied only if its domain is
     * available there and its member hosts can follow. A set on both sides is compared through
     * checkHostSetConflict, which relies on the host decisions already in the result.
     */
    private void checkHostSetConsistency(TPDStorageArray srcArray, TPDStorageArray dstArray, int checkOptions, CheckFederationConsistencyResult result) {
        IList<TPDObjectSet> srcHostSetList = objectSetManager.getObjectSets(srcArray, TPDObjectSetType.HOST);
        if (!TPDCollectionUtil.nullOrEmpty(srcHostSetList)) {
            for(TPDObjectSet srcHostSet : srcHostSetList) {
                if (srcHostSet.isShadowObject()) {
                    continue;
                }
                TPDObjectSet dstHostSet = objectSetManager.getObjectSet(dstArray, srcHostSet.getName(), TPDObjectSetType.HOST);
                if (dstHostSet == null) {
                    boolean okToCopy = true;
                    if (srcHostSet.getDomain() != null) {
                        // The domain must exist on the destination by name or already be queued
                        // for copy from this source.
                        if (userManager.getDomain(dstArray, srcHostSet.getDomain()) == null
                                && !result.isDomainToBeCopied(srcHostSet.getDomain(), srcArray, dstArray)) {
                            result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, false, "srcHostSetDomainNotInDst", "Host set %1 in domain %2 in system %3, but domain %2 not found in system %4.", srcHostSet.getName(), srcHostSet.getDomain(), srcArray.getName(), dstArray.getName());
                            okToCopy = false;
                        }
                    }
                    
                    // Hosts refused for this pair by the host check; a member that is missing on
                    // the destination and in this list cannot be added to the copied set.
                    List<String> hostNameListNotToBeCopied = result.getHostNameListNotToBeCopied(srcArray, dstArray);
                    // Despite its name, this list holds the source set's members.
                    List<String> dstHostNameList = getObjectSetMembers(srcHostSet);
                    List<String> hostNameListCannotCopy = new ArrayList<String>();
                    if (!TPDCollectionUtil.nullOrEmpty(dstHostNameList)) {
                        List<String> dstHostList = new ArrayList<String>();
                        for(String dstHostName : dstHostNameList) {
                            TPDHost dstHost = hostManager.getHost(dstArray, dstHostName);
                            // A missing member not refused is expected to arrive with the host
                            // copy, so it adds no reason.
                            if (dstHost == null) {
                                if (hostNameListNotToBeCopied.contains(dstHostName)) {
                                    hostNameListCannotCopy.add(dstHostName);
                                }
                                continue;
                            }
                            // A member already on the destination must be in the same domain as
                            // the set, compared null-safely by name.
                            if (!StringUtils.equals(dstHost.getDomain(), srcHostSet.getDomain())) {
                                dstHostList.add(dstHostName);
                            }
                        }
                        if (!dstHostList.isEmpty()) {
                            result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, false, "diffHostSetHostDomainInDst", "The hosts in host set %1 do not match.  Detail: Hosts %2 in host set %1 on system %3 are not in any host set and are in different domains on system %4.", srcHostSet.getName(), joinMax3(dstHostList), srcArray.getName(), dstArray.getName());
                            okToCopy = false;
                        }
                        if (!hostNameListCannotCopy.isEmpty()) {
                            result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, false, "hostSetHostsCannotCopy", "Hosts %1 in host set %2 cannot be copied from system %3 to system %4.", joinMax3(hostNameListCannotCopy), srcHostSet.getName(), srcArray.getName(), dstArray.getName());
                            okToCopy = false;
                        }
                    }
                    // All reasons use objectExisted false, because the set is not on the
                    // destination.
                    if (okToCopy) {
                        result.addHostSetToBeCopied(srcHostSet, srcArray, dstArray);
                    }
                } else {
                    checkHostSetConflict(srcHostSet, dstHostSet, checkOptions, srcArray, dstArray, result, true);
                }
            }
        }
    }
    
    /**
     * OIU host-set check: the source's sets come from the OIU manager as a name map, and only sets
     * named in the caller's list and present in that map are considered; for TPAR sources the list
     * is replaced by every set in the map.
     */
    private void checkOIUHostSetConsistency(OIUStorageArray srcArray, TPDStorageArray dstArray, CheckOIUFederationConsistencyResult result,
    		List<ObjectSet> objectSetList) throws OIUException {
    	
    	TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
    	Map<String, ObjectSet> srcHostSetAllListMap = oiuManager.getAllHostSets(srcArray.getArrayType(), srcArray.getArrayUID(), true);
    	
    	if(srcArray.getArrayType()!=null && srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())){
    		objectSetList = new ArrayList<ObjectSet>();
    		objectSetList.addAll(srcHostSetAllListMap.values());
    	}
    	
    	// A set named twice in the caller's list is considered once.
    	Set<ObjectSet> srcHostSetListToBeConsidered = new HashSet<>();
    	
    	for(ObjectSet objectSet : objectSetList){
    		if(srcHostSetAllListMap.containsKey(objectSet.getName())){
    			srcHostSetListToBeConsidered.add(srcHostSetAllListMap.get(objectSet.getName()));
    		}
    	}
        
        if (!TPDCollectionUtil.nullOrEmpty(srcHostSetListToBeConsidered)) {
            for(ObjectSet srcHostSet : srcHostSetListToBeConsidered) {
                TPDObjectSet dstHostSet = objectSetManager.getObjectSet(dstArray, srcHostSet.getName(), TPDObjectSetType.HOST);
                if (dstHostSet == null) {
                    boolean okToCopy = true;
                    // Hosts the OIU host check refused for this pair; a member that is both
                    // missing on the destination and refused blocks the set.
                    List<String> hostNameListNotToBeCopied = result.getOIUHostNameListNotToBeCopied(srcArray, dstArray);
                    List<String> dstHostNameList = srcHostSet.getMembers()==null ? new ArrayList<String>() : new ArrayList<String>(srcHostSet.getMembers());
                    List<String> hostNameListCannotCopy = new ArrayList<String>();
                    if (!TPDCollectionUtil.nullOrEmpty(dstHostNameList)) {
                        List<String> dstHostList = new ArrayList<String>();
                        for(String dstHostName : dstHostNameList) {
                            TPDHost dstHost = hostManager.getHost(dstArray, dstHostName);
                            if (dstHost == null && hostNameListNotToBeCopied.contains(dstHostName)) {
                                hostNameListCannotCopy.add(dstHostName);
                            }
                        }
                        if (!dstHostList.isEmpty()) {
                            result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, false, "diffHostSetHostDomainInDst", "The hosts in host set %1 do not match.  Detail: Hosts %2 in host set %1 on system %3 are not in any host set and are in different domains on system %4.", srcHostSet.getName(), joinMax3(dstHostList), srcArray.getName(), dstArray.getName());
                            okToCopy = false;
                        }
                        if (!hostNameListCannotCopy.isEmpty()) {
                            result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, false, "hostSetHostsCannotCopy", "Hosts %1 in host set %2 cannot be copied from system %3 to system %4.", joinMax3(hostNameListCannotCopy), srcHostSet.getName(), srcArray.getName(), dstArray.getName());
                            okToCopy = false;
                        }
                    }
                    if (okToCopy) {
                        result.addHostSetToBeCopied(srcHostSet, srcArray, dstArray);
                    }
                } else {
                	// Sets already on the destination are compared by member names only.
                	checkOIUHostSetConflict(srcHostSet, dstHostSet, result, srcArray, dstArray);
                }
            }
        }
    }
    
    /**
     * Multi-array host-set check. Set names are grouped across arrays without filtering shadow
     * sets. With two holders the pair is compared with reasons; with more the first conflicting
     * pair is reported and a "multipleHostSetConfigurations" entry is added.
     */
    private void checkHostSetConsistency(List<TPDStorageArray> arrayList, int checkOptions, CheckFederationConsistencyResult result) {
        if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
            Map<String, List<TPDStorageArray>> hostSetMap = new HashMap<String, List<TPDStorageArray>>();
            for(TPDStorageArray array : arrayList) {
                IList<TPDObjectSet> hostSetList = objectSetManager.getObjectSets(array, TPDObjectSetType.HOST);
                if (!TPDCollectionUtil.nullOrEmpty(hostSetList)) {
                    for(TPDObjectSet hostSet : hostSetList) {
                        List<TPDStorageArray> arrayListInMap = hostSetMap.get(hostSet.getName());
                        if (arrayListInMap == null) {
                            arrayListInMap = new ArrayList<TPDStorageArray> ();
                            hostSetMap.put(hostSet.getName(), arrayListInMap);
                        }
                        arrayListInMap.add(array);
                    }
                }
            }
            
            for(String hostSetName : hostSetMap.keySet()) {
                List<TPDStorageArray> arrayListInMap = hostSetMap.get(hostSetName);
                boolean okToCopy = false;
                if (arrayListInMap.size() == 1) {
                    okToCopy = true;
                } else if (arrayListInMap.size() == 2) {
                    TPDStorageArray srcArray = arrayListInMap.get(0);
                    TPDStorageArray dstArray = arrayListInMap.get(1);
                    TPDObjectSet srcHostSet = objectSetManager.getObjectSet(srcArray, hostSetName, TPDObjectSetType.HOST);
                    TPDObjectSet dstHostSet = objectSetManager.getObjectSet(dstArray, hostSetName, TPDObjectSetType.HOST);
                    // Index 1 is removed before index 0 so both removals refer to the original
                    // entries.
                    if (dstHostSet == null) {
                        arrayListInMap.remove(1);
                    }
                    if (srcHostSet == null) {
                        arrayListInMap.remove(0);
                    }
                    if (arrayListInMap.isEmpty()) {
                        continue; //no host set to consider
                    } else if (arrayListInMap.size() == 1) {
                        okToCopy = true;
                    } else {
                        okToCopy = !checkHostSetConflict(srcHostSet, dstHostSet, checkOptions, srcArray, dstArray, result, true);
                    }
                } else {
                    okToCopy = !checkHostSetConflict(hostSetName, arrayListInMap, checkOptions, result);
                }
                if (okToCopy) {
                    TPDStorageArray srcArray = arrayListInMap.get(0);
                    TPDObjectSet srcHostSet = objectSetManager.getObjectSet(srcArray, hostSetName, TPDObjectSetType.HOST);
                    for(TPDStorageArray array : arrayList) {
                        if (array.getUID().equals(srcArray.getUID())) {
                            continue;
                        }
                        if (objectSetManager.getObjectSet(array, hostSetName, TPDObjectSetType.HOST) == null) {
                            // Each target array needs the set's domain or a queued copy of it;
                            // otherwise the set is refused for that array only and the loop moves
                            // on.
                            if (srcHostSet.getDomain() != null) {
                                if (userManager.getDomain(array, srcHostSet.getDomain()) == null
                                        && !result.isDomainToBeCopied(srcHostSet.getDomain(), srcArray, array)) {
                                    result.addHostSetNotToBeCopied(srcHostSet, srcArray, array, false, "srcHostSetDomainNotInDst", "Host set %1 in domain %2 in system %3, but domain %2 not found in system %4.", srcHostSet.getName(), srcHostSet.getDomain(), srcArray.getName(), array.getName());
                                    continue;
                                }
                            }
                            result.addHostSetToBeCopied(srcHostSet, srcArray, array);
                        }
                    }
                } else if (arrayListInMap.size() > 2){
                    result.addHostSetNotToBeCopied(objectSetManager.getObjectSet(arrayListInMap.get(0), hostSetName, TPDObjectSetType.HOST), 
                            null, null, true, "multipleHostSetConfigurations", "More than one different host set configurations found on all systems for host set %1", hostSetName);
                }
            }
        }
    }
    
    /**
     * Compares each later holder's set with the first holder's, recording reasons, and returns
     * true at the first conflicting pair.
     */
    private boolean checkHostSetConflict(String hostSetName, List<TPDStorageArray> arrayList, int checkOptions, CheckFederationConsistencyResult result) {
        TPDObjectSet srcHostSet = null;
        TPDStorageArray srcArray = null;
        for(TPDStorageArray array : arrayList) {
            TPDObjectSet hostSet = objectSetManager.getObjectSet(array, hostSetName, TPDObjectSetType.HOST);
            if (hostSet != null) {
                if (srcHostSet == null) {
                    srcHostSet = hostSet;
                    srcArray = array;
                } else {
                    if (checkHostSetConflict(srcHostSet, hostSet, checkOptions, srcArray, array, result, true)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Orders domain privileges by the name of their domain on the given array, with privileges
     * whose domain ID does not resolve placed last. Both privilege lists are sorted this way so
     * checkUserConflict can walk them side by side. Each comparison does two domain lookups. The
     * class is an inner class so it can reach userManager.
     */
    private class DomainPrivComparator<T> implements Comparator<T>
    {
        private TPDStorageArray array;

        private DomainPrivComparator(TPDStorageArray array){
            this.array= array;
        }
        @Override
        public int compare(T object1, T object2)
        {
            TPDDomain domain1 = userManager.getDomain(array, ((TPDDomainPriv)object1).getDomainID());
            TPDDomain domain2 = userManager.getDomain(array, ((TPDDomainPriv)object2).getDomainID());
            if (domain1 == null && domain2 == null)
            {
                return 0;
            }
            else if (domain1 == null)
            {
                return 1;
            }
            else if (domain2 == null)
            {
                return -1;
            }
            else
            {
                // Names compare with String.compareTo, the same ordering the merge walk in
                // checkUserConflict uses.
                return domain1.getName().compareTo(domain2.getName());
            }
        }

    }

	/**
	 * Host-set comparison: the domain must match, then member names are compared after folding in
	 * hosts queued in each direction. In silent mode the first difference returns true; in saving
	 * mode each difference is recorded.
	 */
	private boolean checkHostSetConflict(TPDObjectSet srcHostSet, TPDObjectSet dstHostSet, int checkOptions,
			TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result,
			boolean saveResult) {
		boolean conflict = false;
		if (!StringUtils.equals(srcHostSet.getDomain(), dstHostSet.getDomain())) {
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
		List<String> srcMemberList = getObjectSetMembers(srcHostSet);
		// The final lists are copies, so the filters below still see the original memberships
		// while hosts are added.
		List<String> srcFinalMemberList = new ArrayList<>(srcMemberList);
		List<String> dstMemberList = getObjectSetMembers(dstHostSet);
		List<String> dstFinalMemberList = new ArrayList<>(dstMemberList);
		if (result != null) {
			// Example: set HS holds {h1, h2} on A and {h1} on B; if h2 is queued A→B, B's final
			// list becomes {h1, h2} and no conflict is found.
			List<String> hostNameList = result.getHostNameListToBeCopied(srcArray, dstArray);
			if (!TPDCollectionUtil.nullOrEmpty(hostNameList)) {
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
		// With the option bit set, differently named members whose host configurations match are
		// paired and not reported.
		getMismatchedHosts(new TreeSet<>(srcFinalMemberList), new TreeSet<>(dstFinalMemberList), 
				srcArray, dstArray, srcMembersNotInDstList, dstMembersNotInSrcList, checkOptions );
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
		
		return conflict;
	}

	/**
	 * OIU host-set comparison by member name only. Hosts queued from source to destination are
	 * added to the destination members when the source host, looked up by name among all OIU
	 * hosts, names this set in its host-set list. Set domains are not compared.
	 */
	private boolean checkOIUHostSetConflict(ObjectSet srcHostSet, TPDObjectSet dstHostSet,
			CheckOIUFederationConsistencyResult result, OIUStorageArray srcArray, TPDStorageArray dstArray) throws OIUException {
		boolean conflict = false;
		List<String> srcMemberList = (srcHostSet.getMembers() == null) ? new ArrayList<>()
				: new ArrayList<>(srcHostSet.getMembers());
		List<String> dstMemberList = (dstHostSet.getMembers() == null) ? new ArrayList<>()
				: new ArrayList<>(dstHostSet.getMembers());
		List<String> hostNameList = result.getOIUHostNameListToBeCopied(srcArray, dstArray);
		if (hostNameList != null) {
			TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
			List<SrcHostVO> srcHostVOList = oiuManager.getAllHosts(srcArray.getArrayType(), srcArray.getArrayUID(),
					true);
			Map<String, SrcHostVO> srcHostVOMap = new HashMap<>();
			if (srcHostVOList != null) {
				for (SrcHostVO srcHostVO: srcHostVOList) {
					srcHostVOMap.put(srcHostVO.getName(), srcHostVO);
				}
			}
			for (String hostName : hostNameList) {
				if (!dstMemberList.contains(hostName)) {
					SrcHostVO srcHost = srcHostVOMap.get(hostName);
					// indexOf on the set-name list is an exact string match.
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
	 * Pairwise user check. Destination users are indexed by name; a user name appearing twice
	 * keeps the last one. Each eligible source user is copied if allowed or compared if present.
	 */
	private void checkUserConsistency(TPDStorageArray srcArray, TPDStorageArray dstArray, List<TPDArrayUser> srcUserList,
			CheckFederationConsistencyResult result) throws TPDException {
		if (!TPDCollectionUtil.nullOrEmpty(srcUserList)) {
			Map<String, TPDArrayUser> dstUserMap = new HashMap<>();
			// Credentials come from the fields set by checkFederationConsistency.
			userManager.setCredential(sessionUserName, sessionPassword, sessionAuthMethod);
			List<TPDArrayUser> dstUserList = userManager.getConnector(dstArray.getUID()).getUsers();
			if (!TPDCollectionUtil.nullOrEmpty(dstUserList)) {
				dstUserList.forEach(p -> {
					TPDArrayUser user = dstUserMap.put(p.getName(), p);
				});
			}

			for (TPDArrayUser srcUser : srcUserList) {
				if (!isReservedUser(srcUser) && !srcUser.isShadowObject()) {
					List<TPDDomainPriv> srcUserDomainPrivList = srcUser.getDomainPriv();
					// The list returned by getDomainPriv is sorted in place, since
					// checkUserConflict and canUserBeCopied read it in domain-name order.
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
				// An array whose users could not be read has no entry, so its null list is
				// skipped here.
				if (!TPDCollectionUtil.nullOrEmpty(userList)) {
					for (TPDArrayUser user : userList) {
						if (!isReservedUser(user) && !user.isShadowObject()) {
							List<TPDStorageArray> arrayListInMap = userMap.get(user.getName());
							if (arrayListInMap == null) {
								arrayListInMap = new ArrayList<>();
								userMap.put(user.getName(), arrayListInMap);
							}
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
					// The pair is looked up in the raw per-array lists; both are found, since the
					// holders came from those lists.
					Optional<TPDArrayUser> srcUserOptional = userListMap.get(srcArray.getArrayUID()).stream()
							.filter(p -> p.getName().equals(userName)).findFirst();
					Optional<TPDArrayUser> dstUserOptional = userListMap.get(dstArray.getArrayUID()).stream()
							.filter(p -> p.getName().equals(userName)).findFirst();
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
					TPDStorageArray srcArray = arrayListInMap.get(0);
					TPDArrayUser srcUser = arrayUserMap.get(srcArray).get(userName);
					List<TPDDomainPriv> srcUserDomainPrivList = srcUser.getDomainPriv();
					Collections.sort(srcUserDomainPrivList, new DomainPrivComparator<>(srcArray));
					for (TPDStorageArray array : arrayList) {
						// An array with no entry in arrayUserMap, including one whose users could
						// not be read, counts as lacking the user and becomes a copy target.
						if (!array.getUID().equals(srcArray.getUID()) &&
								(arrayUserMap.get(array) == null || arrayUserMap.get(array).get(userName) == null)) {
							if (canUserBeCopied(srcUser, srcArray, array, srcUserDomainPrivList, result)) {
								result.addUserToBeCopied(srcUser, srcArray, array);
							}
						}
					}
				} else if (arrayListInMap.size() > 2) {
					result.addUserNotToBeCopied(arrayUserMap.get(arrayListInMap.get(0)).get(userName), null, null,
							true, "multipleUserSetups",
							"More than one different user setups found on all systems for user %1",
							userName);
				}
			}
		}
	}

	/**
	 * Collects every reason instead of stopping at the first. Reserved users and users without
	 * privileges are refused outright; otherwise each privilege whose domain resolves on the
	 * source needs that domain on the destination, or queued for it, plus a matching role among
	 * the destination's user roles.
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
				// A privilege whose domain ID does not resolve on the source is skipped, with no
				// domain or role check.
				if (srcUserDomain != null) {
					String srcUserDomainName = srcUserDomain.getName();
					if ((userManager.getDomain(dstArray, srcUserDomainName) == null)
							&& !result.isDomainToBeCopied(srcUserDomainName, srcArray, dstArray)) {
						result.addUserNotToBeCopied(srcUser, srcArray, dstArray, false,
								"srcUserDomainNotInDst",
								"User %1 in domain %2 in system %3, but domain %2 not found in system %4.",
								srcUser.getName(), srcUserDomainName, srcArray.getName(), dstArray.getName());
						ableToCopied = false;
					}
					boolean srcUserRoleInDst = false;
					// The destination's role list is fetched again for every privilege.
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
	 * The first holder's user, with privileges sorted, is the reference; each other holder's user
	 * is compared silently, and the first conflict returns true.
	 */
	private boolean checkUserConflict(String userName, List<TPDStorageArray> arrayList,
			Map<TPDStorageArray, Map<String, TPDArrayUser>> arrayUserMap) throws TPDException {
		// The user on the first array is compared against the users on all other arrays.
		TPDArrayUser srcUser = null;
		TPDStorageArray srcArray = null;
		List<TPDDomainPriv> srcUserDomainPrivList = null;
		TPDApiAdapter apiAdapter = TPDApiAdapter.getInstance();
		apiAdapter.getAllCommInfo();
		for (TPDStorageArray array : arrayList) {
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

    /**
     * Compares toString() values ignoring case. As a TreeMap comparator for LDAP parameters it
     * makes keys differing only in case share one entry, keeping the first key and the value put
     * last.
     */
    private static class IgnoreCaseComparator<T> implements Comparator<T> {
        @Override
        public int compare(T object1, T object2) {
            return object1.toString().compareToIgnoreCase(object2.toString());
        }
    }

	/**
	 * Returns true when the two users differ. Reserved users conflict outright. Otherwise both
	 * privilege lists, sorted by domain name, are walked together: same domain means the roles are
	 * compared, a domain on one side only is reported for that side. With a null result the first
	 * difference returns true immediately.
	 */
	private boolean checkUserConflict(TPDArrayUser srcUser, TPDArrayUser dstUser, TPDStorageArray srcArray, TPDStorageArray dstArray, List<TPDDomainPriv> srcUserDomainPrivList, CheckFederationConsistencyResult result) {
		int compareValue = 0;
		TPDDomainPriv srcUserDomainPriv = null;
		TPDDomainPriv dstUserDomainPriv = null;
		String srcUserDomain = null;
		String dstUserDomain = null;
		boolean conflict = false;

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

			// Only the destination list is sorted here; the caller must pass the source list
			// already sorted with the source array's comparator.
			Collections.sort(dstUserDomainPrivList, new DomainPrivComparator(dstArray));

			Iterator<TPDDomainPriv> srcIterator = srcUserDomainPrivList.iterator();
			Iterator<TPDDomainPriv> dstIterator = dstUserDomainPrivList.iterator();

			while (true) {
				// A compareValue of 0 or less advances the source side, 0 or more the destination
				// side; a consumed privilege is set to null so exhausted lists can be detected.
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
				if (srcUserDomainPriv == null && dstUserDomainPriv == null) {
					break;
				} else if (srcUserDomainPriv == null) {
					compareValue = 1;
				} else if (dstUserDomainPriv == null) {
					compareValue = -1;
				} else {
					// Privileges with unresolved domains compare as greater than named ones,
					// matching the comparator that put them last.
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
				// Example: source [d1:edit, d2:browse], destination [d1:edit, d3:browse]. d1
				// matches on role; d2 < d3 reports d2 as source-only; the source is exhausted, so
				// d3 is reported as destination-only, and then both sides are null and the loop
				// ends.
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

	/**
	 * Merge walk over two sorted host-name sets. Equal names match. Without the option bit an
	 * unmatched name is simply listed. With it, an unmatched name is first compared with the other
	 * side's still-unchecked hosts through findHostWithSamePaths, and a host found there counts as
	 * its match.
	 */
	private void getMismatchedHosts(TreeSet<String> srcMemberSet, TreeSet<String> dstMemberSet, TPDStorageArray srcArray, TPDStorageArray dstArray, List<String> srcMembersNotInDstList, List<String> dstMembersNotInSrcList, int checkOptions) {
		int compareValue = 0;
		String srcMember = null;
		String dstMember = null;
		Set<String> srcUnCheckedMemberSet = new HashSet<String>(srcMemberSet);
		Set<String> dstUnCheckedMemberSet = new HashSet<String>(dstMemberSet);
		String matchedHost = null;
		Iterator<String> srcIterator = srcMemberSet.iterator();
		Iterator<String> dstIterator = dstMemberSet.iterator();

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
						// If the matched host is the other side's current element, that element is
						// consumed too and compareValue is reset to 0 so both sides advance.
						// Example: source {hA}, destination {hB} with identical configurations; hA
						// < hB, hB is found as hA's match, and neither list receives a name.
						if (dstMember.equals(matchedHost)) {
							dstMember = null;
							compareValue = 0;
						}
					}
				}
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
							compareValue = 0;
						}
					}
				}
				dstUnCheckedMemberSet.remove(dstMember);
				dstMember = null;
			}
		}
	}

	/**
	 * Returns the first host name in the given set whose host does not conflict with the source
	 * host under the silent checkHostConflict, which covers domain and persona as well as paths.
	 * The set is a HashSet, so which match wins among several is not fixed. Returns null when the
	 * source host no longer resolves.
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
	 * Merge walk over two sorted sets that lists strings only in the source and strings only in
	 * the destination; either output list may be null to skip it. Example: source {a, c} and
	 * destination {b, c} give a as source-only and b as destination-only. null marks a consumed
	 * element, so the sets must not contain null.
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

	/**
	 * Merge walk over the sorted keys of two count maps; a null map counts as empty. For a key on
	 * both sides the counts are capped at 2: a source cap above the destination cap goes to
	 * notEnoughList, any unequal caps to diffCountList. Keys on one side go to the missing lists,
	 * subject to the active-path filter below.
	 */
	private static void checkPortRedundancy(CheckPortRedundancyParams params) {
		int compareValue = 0;
		String srcKey = null;
		String dstKey = null;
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
				// Capping at 2 means three paths against two compare as equal: redundancy is
				// judged only up to two paths.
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

	/**
	 * Compares two LDAP parameter maps, keys matched ignoring case. For keys on both sides, the
	 * differing values are collected; for keys on one side, the key itself. With a null result it
	 * returns false at the first difference; otherwise it records one reason listing up to three
	 * items and returns whether nothing differed.
	 */
	private static boolean checkLdapParameters(TPDLdapConfig srcLdapConfig, TPDLdapConfig dstLdapConfig, TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result) {
		int compareValue = 0;
		String srcKey = null;
		String dstKey = null;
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
				// Example: source {server: [a]}, destination {SERVER: [b], port: [p]}. The sorted
				// walk first sees port on the destination only, adding "port", then matches server
				// with SERVER and adds a and b, so the list is [port, a, b].
				compareValue = srcKey.compareToIgnoreCase(dstKey);
			}
			if (compareValue == 0) {
				TreeSet<String> srcList = new TreeSet<String>(srcMap.get(srcKey));
				TreeSet<String> dstList = new TreeSet<String>(dstMap.get(dstKey));
				List<String> srcMembersNotInDstList = new ArrayList<String>();
				List<String> dstMembersNotInSrcList = new ArrayList<String>();

				getMismatchedStrings(srcList, dstList, srcMembersNotInDstList, dstMembersNotInSrcList);
				paramList.addAll(srcMembersNotInDstList);
				paramList.addAll(dstMembersNotInSrcList);
				// paramList accumulates over all keys, so in silent mode any earlier difference
				// also ends the walk here.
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
		if (result == null) {
			return true;
		}

		if (!paramList.isEmpty()) {
			result.addSettingNotToBeCopied("LDAP", srcLdapConfig.getLdapServer(), srcArray, dstArray, true, "ldapConfiguredInDst",
					"LDAP is configured in %0 with different parameters: %1", dstArray.getName(), joinMax3(paramList));
		}
		return paramList.isEmpty();
	}

	/**
	 * In names-only mode two null roles match and one null role does not; in full mode both roles
	 * must be non-null.
	 */
	private static boolean matchedRbacRole(TPDRbacRole srcRbacRole, TPDRbacRole dstRbacRole) {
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

	/**
	 * Key used for iSCSI paths: the iSCSI name, followed by " (address)" when the path has a
	 * non-empty IP address. A name N with address A becomes "N (A)", so one name reached through
	 * two addresses counts as two keys.
	 */
	private static String getIscsiHostPathName(TPDISCSIHostPath iscsiHostPath) {
		String iscsiHostPathName = iscsiHostPath.getISCSIName();

		if (iscsiHostPath.getIPAddress() != null && !iscsiHostPath.getIPAddress().isEmpty()) {
			iscsiHostPathName += " (" + iscsiHostPath.getIPAddress() + ")";
		}
		return iscsiHostPathName;
	}


    /**
     * Compares the two sets of SNMP manager IP addresses; any difference in either direction
     * returns false. With a result given it also records a reason showing up to three managers of
     * each side.
     */
    private static boolean checkMismatchedSnmpParameters(TPDSNMPConfig srcSnmpConfig, TPDSNMPConfig dstSnmpConfig, TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result) {
        TreeSet<String> srcMgrList;
        TreeSet<String> dstMgrList;
        if (!TPDCollectionUtil.nullOrEmpty(srcSnmpConfig.getManagers())) {
            srcMgrList = new TreeSet<>(getSnmpManagerList(srcSnmpConfig));
        }
        else {
            srcMgrList = new TreeSet<>();
        }
        if (!TPDCollectionUtil.nullOrEmpty(dstSnmpConfig.getManagers())) {
            dstMgrList = new TreeSet<>(getSnmpManagerList(dstSnmpConfig));
        }
        else {
            dstMgrList = new TreeSet<>();
        }
        List<String> srcMgrNotInDstList = new ArrayList<>();
        List<String> dstMgrNotInSrcList = new ArrayList<>();
        getMismatchedStrings(srcMgrList, dstMgrList, srcMgrNotInDstList, dstMgrNotInSrcList);
        if (!srcMgrNotInDstList.isEmpty() || !dstMgrNotInSrcList.isEmpty()) {
            if (result != null) {
                result.addSettingNotToBeCopied("SNMP", joinMax3(srcMgrList), srcArray, dstArray, true, "snmpConfiguredInDst", "SNMP is configured in %0 with different SNMP managers: %1", dstArray.getName(), joinMax3(dstMgrList));
            }
            return false;
        }
        return true;
    }

    /**
     * Managers are identified by IP address here, while SnmpInArray shows a manager by name first.
     */
    private static List<String> getSnmpManagerList(TPDSNMPConfig snmpConfig) {
        List<String> mgrList = new ArrayList<>();
        if (!TPDCollectionUtil.nullOrEmpty(snmpConfig.getManagers())) {
            snmpConfig.getManagers().forEach(mgrObj -> mgrList.add(mgrObj.getIpAddress()));
        }
        return mgrList;
    }

    /**
     * The key joins the destination WWN and source WWN, in that order, with ";".
     */
    private static boolean isConflictCheckedAlready(Set<String> conflictSysetmsSet, TPDStorageArray srcArray, TPDStorageArray dstArray) {
        return conflictSysetmsSet.contains(dstArray.getWWN() + ";" + srcArray.getWWN());
    }

    /**
     * Counts occurrences of a key, starting at 1 the first time it is seen.
     */
    private static void increment(Map<String, Integer> map, String key) {
        Integer cnt = map.get(key);
        map.put(key, cnt == null ? 1 : cnt + 1);
    }

    /**
     * Joins at most three elements with ", " and appends "..." when there are four or more: [a, b,
     * c, d] gives "a, b, c...". Variables declared as TreeSet resolve to this overload, those
     * declared as List to the next one.
     */
    private static String joinMax3(AbstractCollection<? extends Object> collection) {
        if (collection.isEmpty()) {
            return "";
        }
        if (collection.size() < 4) {
            return StringUtils.join(collection, ", ");
        }
        return StringUtils.join(collection.toArray(new Object[collection.size()]), ", ", 0, 3) + "...";
    }

    private static String joinMax3(List<? extends Object> list) {
        if (list.isEmpty()) {
            return "";
        }
        if (list.size() < 4) {
            return StringUtils.join(list, ", ");
        }
        return StringUtils.join(list.toArray(new Object[list.size()]), ", ", 0, 3) + "...";
    }

    /**
     * Always returns a new mutable list, empty for a null set or a set without members, so callers
     * may add to it without touching the set.
     */
    private static List<String> getObjectSetMembers(TPDObjectSet objectSet) {
        if (objectSet != null && !TPDCollectionUtil.nullOrEmpty(objectSet.getMembers())) {
            return new ArrayList<>(objectSet.getMembers());
        }
        return new ArrayList<>();
    }

    private static boolean isNoDomain(TPDDomain domain) {
        // A domain with ID 0 counts as no domain, the same as null.
        return domain == null || domain.getID() == 0;
    }

    private static String getDomainName(TPDDomain domain) {
        // Messages show "all" instead of a domain name when there is no domain.
        return isNoDomain(domain) ? "all" : domain.getName();
    }

    private static boolean isNoDomain(String domainName) {
        // No domain is null, "" or TPDDomain.NAME_NONE; getDomainName below prints "all" for each.
        return domainName == null || domainName.isEmpty() || domainName.equals(TPDDomain.NAME_NONE);
    }

    private static String getDomainName(String domainName) {
        return isNoDomain(domainName) ? "all" : domainName;
    }

    private boolean isInformHost(TPDBaseObject hostObject) {
        return isInformHost(hostObject, this.hostManager);
    }

    /**
     * A host counts as a system host when its agent reports the OS "inform", ignoring case. A
     * TPDException from the agent lookup counts as not a system host. The argument is cast to
     * TPDHost, so only hosts may be passed. A null manager is replaced by TPDApi's.
     */
    public static boolean isInformHost(TPDBaseObject hostObject, TPDHostManagerIfc hostManager) {
        TPDHostAgent hostAgent;
        try {
            if (hostManager == null) {
                hostManager = TPDApi.getInstance().getHostManager();
            }
            hostAgent = hostManager.getHostAgentByHostID((TPDHost) hostObject);
        }
        catch (TPDException ex) {
            hostAgent = null;
        }
        return hostAgent != null && hostAgent.getOS() != null && hostAgent.getOS().equalsIgnoreCase("inform");
    }

    private static boolean isBitSet(int val, int bit) {
        // True only when every bit of the second argument is set: with val 12 (HOSTS + HOSTSETS)
        // the bit 4 tests true, and RESOURCES (31) tests false unless all five resource bits are
        // set.
        return (val & bit) == bit;
    }

    private static String showNtpServers(String ntpServerStr) {
        if (ntpServerStr == null) {
            return "";
        }
        // Splits on runs of whitespace and joins with ", "; an empty string returns "" because the
        // split yields one empty element.
        return String.join(", ", ntpServerStr.split("\\s+"));
    }

    private boolean isReservedUser(TPDBaseObject userObject) {
        TPDArrayUser user = (TPDArrayUser) userObject;
        // The argument is cast to TPDArrayUser; either test alone makes the user reserved.
        return this.userManager.isReservedUser(user) || RESERVED_USER_LIST.contains(user.getName());
    }

    private Map<String, List<TPDArrayUser>> getUserListMap(List<TPDStorageArray> arrayList) {
        Map<String, List<TPDArrayUser>> userListMap = new HashMap<>();
        // Credentials are set once for all arrays; each array's users are stored under its array
        // UID.
        this.userManager.setCredential(this.sessionUserName, this.sessionPassword, this.sessionAuthMethod);
        for (TPDStorageArray array : arrayList) {
            try {
                List<TPDArrayUser> userList = this.userManager.getConnector(array.getUID()).getUsers();
                userListMap.put(array.getArrayUID(), userList);
            }
            catch (TPDException e) {
            }
        }
        return userListMap;
    }

    /**
     * Fills only the maps passed non-null. FC paths are keyed by WWN string, iSCSI paths by name
     * plus address. Counts grow by one per path, and the active flag is whether the path has a
     * port, the last path per key deciding.
     */
    private void getHostPathMaps(TPDHost host, Map<String, Integer> wwpnMap, Map<String, Integer> iscsiNameMap, Map<String, Boolean> wwpnActiveMap, Map<String, Boolean> iscsiNameActiveMap) {
        IList<TPDHostPath> hostPathList = this.hostManager.getHostPaths(host);
        if (!TPDCollectionUtil.nullOrEmpty(hostPathList)) {
            for (TPDHostPath hostPath : hostPathList) {
                if (hostPath instanceof TPDFCHostPath) {
                    String hostWWN = TPDStringUtil.getWWNString(((TPDFCHostPath) hostPath).getHostWWN());
                    if (wwpnMap != null) {
                        increment(wwpnMap, hostWWN);
                    }
                    if (wwpnActiveMap != null) {
                        wwpnActiveMap.put(hostWWN, hostPath.getPort() != null);
                    }
                }
                else if (hostPath instanceof TPDISCSIHostPath) {
                    String iscsiHostPath = getIscsiHostPathName((TPDISCSIHostPath) hostPath);
                    if (iscsiNameMap != null) {
                        increment(iscsiNameMap, iscsiHostPath);
                    }
                    if (iscsiNameActiveMap != null) {
                        iscsiNameActiveMap.put(iscsiHostPath, hostPath.getPort() != null);
                    }
                }
            }
        }
    }

    /*
     * Maps the WWPNs or iSCSI names of all host paths on the array to the name of their host,
     * or to the WWN/iSCSI name itself when the path has no host name.
     *
     * Paths that are not assigned to a host are counted per WWPN or iSCSI name.
     */
    private void getArrayPathMaps(TPDStorageArray array, Map<String, Integer> allUnassignedWwpnCountMap, Map<String, Integer> allUnassignedIscsiNameCountMap, Map<String, String> allWwpnHostMap, Map<String, String> allIscsiNameHostMap) {
        IList<TPDHostPath> allHostPathList = this.hostManager.getHostPaths(array);
        for (TPDHostPath hostPath : allHostPathList) {
            if (hostPath instanceof TPDFCHostPath) {
                TPDFCHostPath fcHostPath = (TPDFCHostPath) hostPath;
                String hostWWN = TPDStringUtil.getWWNString(fcHostPath.getHostWWN());
                // A path with an empty host UID is unassigned and available for a new host; only
                // those are counted.
                if (allUnassignedWwpnCountMap != null && StringUtils.isEmpty(hostPath.getHostUID())) {
                    increment(allUnassignedWwpnCountMap, hostWWN);
                }
                if (allWwpnHostMap != null) {
                    if (StringUtils.isNotEmpty(hostPath.getHostName())) {
                        allWwpnHostMap.put(hostWWN, hostPath.getHostName());
                    }
                    else {
                        // A path without a host name maps its WWPN to itself, so a containsKey
                        // test still finds the WWPN.
                        allWwpnHostMap.put(hostWWN, hostWWN);
                    }
                }
            }
            else if (hostPath instanceof TPDISCSIHostPath) {
                TPDISCSIHostPath iscsiHostPath = (TPDISCSIHostPath) hostPath;
                String iscsiName = getIscsiHostPathName(iscsiHostPath);
                if (allUnassignedIscsiNameCountMap != null && StringUtils.isEmpty(hostPath.getHostUID())) {
                    increment(allUnassignedIscsiNameCountMap, iscsiName);
                }
                if (allIscsiNameHostMap != null) {
                    if (StringUtils.isNotEmpty(hostPath.getHostName())) {
                        allIscsiNameHostMap.put(iscsiName, hostPath.getHostName());
                    }
                    else {
                        allIscsiNameHostMap.put(iscsiName, iscsiName);
                    }
                }
            }
        }
    }

    /**
     * Path snapshot of one host on one array. Building it reads the host's paths and every path on
     * the array, so callers reuse instances where they can. With path checks off only the array
     * and host are set.
     */
    public class HostMaps
    {
        private TPDStorageArray array;

        private TPDHost host;

        /**
         * WWPN to number of paths of this host; sorted, as checkPortRedundancy requires.
         */
        private TreeMap<String, Integer> wwpnMap;

        private TreeMap<String, Integer> iscsiNameMap;

        /**
         * WWPN to whether its last path read has a port.
         */
        private Map<String, Boolean> wwpnActiveMap;

        private Map<String, Boolean> iscsiNameActiveMap;

        /**
         * WWPN of every path on the array mapped to its host name, or to itself when the path has
         * no host name.
         */
        private Map<String, String> allWwpnHostMap;

        private Map<String, String> allIscsiNameHostMap;

        public HostMaps(TPDStorageArray array, TPDHost host)
        {
            this.array = array;
            this.host = host;
            if (HOST_CHECK_INCLUDE_PATHS)
            {
                this.wwpnMap = new TreeMap<>();
                this.iscsiNameMap = new TreeMap<>();
                this.wwpnActiveMap = new HashMap<>();
                this.iscsiNameActiveMap = new HashMap<>();
                this.allWwpnHostMap = new HashMap<>();
                this.allIscsiNameHostMap = new HashMap<>();
                getHostPathMaps(host, wwpnMap,
                    iscsiNameMap,
                    wwpnActiveMap,
                    iscsiNameActiveMap);
                getArrayPathMaps(array,
                    null,
                    null,
                    allWwpnHostMap,
                    allIscsiNameHostMap);
            }
        }
    }

    /**
     * Parameter object for checkPortRedundancy. Only the two count maps are required; each fluent
     * setter returns this, and every output list left null is simply not filled. The count maps
     * are TreeMaps so their keys come out sorted for the merge walk.
     */
    public class CheckPortRedundancyParams
    {
        private TreeMap<String, Integer> srcMap;

        private TreeMap<String, Integer> dstMap;

        /**
         * Per-key active flags of the source; with the other array's host map they let an inactive
         * key go unreported when the source has an active one.
         */
        private Map<String, Boolean> srcActiveMap;

        private Map<String, Boolean> dstActiveMap;

        private Map<String, String> allSrcHostMap;

        private Map<String, String> allDstHostMap;

        private List<String> diffCountList;

        private List<String> notEnoughList;

        private List<String> srcNotInDstList;

        private List<String> dstNotInSrcList;

        public CheckPortRedundancyParams(TreeMap<String, Integer> srcMap,
            TreeMap<String, Integer> dstMap)
        {
            this.srcMap = srcMap;
            this.dstMap = dstMap;
        }

        public CheckPortRedundancyParams srcActiveMap(Map<String, Boolean> srcActiveMap)
        {
            this.srcActiveMap = srcActiveMap;
            return this;
        }

        public CheckPortRedundancyParams dstActiveMap(Map<String, Boolean> dstActiveMap)
        {
            this.dstActiveMap = dstActiveMap;
            return this;
        }

        public CheckPortRedundancyParams allSrcHostMap(Map<String, String> allSrcHostMap)
        {
            this.allSrcHostMap = allSrcHostMap;
            return this;
        }

        public CheckPortRedundancyParams allDstHostMap(Map<String, String> allDstHostMap)
        {
            this.allDstHostMap = allDstHostMap;
            return this;
        }

        public CheckPortRedundancyParams diffCountList(List<String> diffCountList)
        {
            this.diffCountList = diffCountList;
            return this;
        }

        public CheckPortRedundancyParams notEnoughList(List<String> notEnoughList)
        {
            this.notEnoughList = notEnoughList;
            return this;
        }

        public CheckPortRedundancyParams srcNotInDstList(List<String> srcNotInDstList)
        {
            this.srcNotInDstList = srcNotInDstList;
            return this;
        }

        public CheckPortRedundancyParams dstNotInSrcList(List<String> dstNotInSrcList)
        {
            this.dstNotInSrcList = dstNotInSrcList;
            return this;
        }
    }

    /**
     * Identity of an object or system in the result. Two entries are the same when id, name, uid
     * and wwn are all equal, which is how repeated additions are merged.
     */
    public static class Configuration
    {
        private Long id;
        private String uid;
        private String wwn;
        private String name;

        public Configuration()
        {
            // The default has id 0 and null uid, wwn and name.
            this(0L, null, null, null);
        }

        public Configuration(long id, String uid, String wwn, String name)
        {
            this.id = id;
            this.uid = uid;
            this.wwn = wwn;
            this.name = name;
        }

        public Configuration(TPDStorageArray system)
        {
            // A system's wwn is its WWN formatted as a string; the other constructors reuse the
            // UID as wwn.
            this(system.getID(),
                system.getUID(),
                TPDStringUtil.getWWNString(system.getWWN()),
                system.getName());
        }

        public Configuration(TPDLdapConfig ldapConfig)
        {
            this(0,
                ldapConfig.getUID(),
                ldapConfig.getUID(),
                ldapConfig.getLdapServer());
        }

        public Configuration(TPDDomain domain)
        {
            this(domain.getID(),
                domain.getUID(),
                domain.getUID(),
                domain.getName());
        }

        public Configuration(TPDObjectSet objectSet)
        {
            this(objectSet.getID(),
                objectSet.getUID(),
                objectSet.getUID(),
                objectSet.getName());
        }

        public Configuration(TPDHost host)
        {
            this(host.getID(),
                host.getUID(),
                host.getUID(),
                host.getName());
        }

        public Configuration(TPDUser user)
        {
            this(0L,
                user.getUID(),
                user.getUID(),
                user.getName());
        }

        public Long getId()
        {
            return id;
        }

        public String getUid()
        {
            return uid;
        }

        public String getWwn()
        {
            return wwn;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public boolean equals(Object object)
        {
            if (object instanceof Configuration)
            {
                Configuration configuration = (Configuration) object;
                // Called on the argument's fields, so the argument's id, name, uid and wwn must
                // all be non-null.
                return configuration.getId().equals(getId()) &&
                    configuration.getName().equals(getName()) &&
                    configuration.getUid().equals(getUid()) &&
                    configuration.getWwn().equals(getWwn());
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return getId().hashCode() +
                getUid().hashCode() + getWwn().hashCode() + getName().hashCode();
        }
    }

    /**
     * Configuration for OIU sources. Most constructors fix the base id to 1 and keep the OIU
     * object's own string id separately. Host OS name and persona are carried along but are not
     * part of equality.
     */
    public static class OIUConfiguration extends Configuration
    {
        /**
         * This String id is separate from the inherited Long id; getObjectId returns this one and
         * getId the inherited one.
         */
        private String id;
        private String hostOSName;
        private String hostPersona;


        public OIUConfiguration()
        {
            super(0L, null, null, null);
        }

        public OIUConfiguration(String id, String uid, String wwn,String name,String hostOSName, String hostPersona)
        {
            super(1L, uid, wwn,name);
            this.id = id;
            this.hostOSName =hostOSName;
            this.hostPersona =hostPersona;
        }

        public OIUConfiguration(OIUStorageArray system)
        {
            super(1,
            	system.getArrayUID(),
            	system.getArrayUID(),
            	system.getName());
        }

        public OIUConfiguration(TPDDomain domain)
        {
            super(domain.getID(),
                domain.getUID(),
                domain.getUID(),
                domain.getName());
        }

        public OIUConfiguration(ObjectSet objectSet)
        {
            super(1L,
                objectSet.getUid(),
                objectSet.getUid(),
                objectSet.getName());
        }

        public OIUConfiguration(SrcHostVO host)
        {
            // The OS name falls back to the operating system's toString() when no OS string is
            // set, so one of the two must be present.
            this(host.getId(),
                host.getId(),
                host.getId(),
                host.getName(),
                host.getOperatingSystemStr() != null ? host.getOperatingSystemStr() : host.getOperatingSystem().toString(), host.getPersona());
        }

        public String getObjectId()
        {
            return id;
        }
        public String getHostOSName()
        {
            return hostOSName;
        }
        public String getHostPersona()
        {
            return hostPersona;
        }

        @Override
        public boolean equals(Object object)
        {
            if (object instanceof OIUConfiguration)
            {
                OIUConfiguration configuration = (OIUConfiguration) object;
                // Only another OIUConfiguration can be equal; the comparison uses the inherited
                // id, name, uid and wwn.
                return configuration.getId().equals(getId()) &&
                    configuration.getName().equals(getName()) &&
                    configuration.getUid().equals(getUid()) &&
                    configuration.getWwn().equals(getWwn());
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return getId().hashCode() +
                getUid().hashCode() + getWwn().hashCode() + getName().hashCode();
        }
    }

    /**
     * One reason an object cannot be copied: a message key, a template with numbered placeholders,
     * and the arguments for them. This class only stores them; filling the template happens
     * elsewhere.
     */
    public static class Reason
    {
        private String msgKey;
        private String msgTmpl;
        private Object[] msgArgs;

        public Reason(String msgKey, String msgTmpl, Object... msgArgs)
        {
            this.msgKey = msgKey;
            this.msgTmpl = msgTmpl;
            this.msgArgs = msgArgs;
        }

        public String getMsgKey()
        {
            return this.msgKey;
        }

        public void setMsgKey(String msgKey)
        {
            this.msgKey = msgKey;
        }

        public String getMsgTmpl()
        {
            return this.msgTmpl;
        }

        public void setMsgTmpl(String msgTmpl)
        {
            this.msgTmpl = msgTmpl;
        }

        public Object[] getMsgArgs()
        {
            return this.msgArgs;
        }

        public void setMsgArgs(Object[] msgArgs)
        {
            this.msgArgs = msgArgs;
        }
    }

    /**
     * All reasons for one object and one destination system. objectExisted is ORed over the added
     * reasons, so once one says the object already exists there it stays true.
     */
    public static class SystemNotToBeCopiedList {
        private Configuration system;
        private boolean objectExisted;
        private List<Reason> reasonList;

        /**
         * This constructor leaves the reason list null, so add cannot be used on such an instance.
         */
        public SystemNotToBeCopiedList() {
        }

        public SystemNotToBeCopiedList(Configuration system) {
            this.system = system;
            this.objectExisted = false;
            reasonList = new ArrayList<>();
        }

        public Configuration getSystem() {
            return system;
        }

        public Boolean isObjectExisted() {
            return objectExisted;
        }

        public List<Reason> getReasonList() {
            return reasonList;
        }

        public void add(boolean objectExisted, String msgKey, String msgTmpl, Object... msgArgs) {
            this.objectExisted |= objectExisted;
            getReasonList().add(new Reason(msgKey, msgTmpl, msgArgs));
        }
    }

	/**
	 * Refusals for one object from one source system, grouped by destination. A null source system
	 * stands for entries recorded without a source, as the multi-array conflict entries are.
	 */
	public static class ObjectNotToBeCopiedList {

		private Configuration object;

		private Configuration system;

		private List<SystemNotToBeCopiedList> systemList;

		public ObjectNotToBeCopiedList() {
		}

		public ObjectNotToBeCopiedList(Configuration object,
		                               Configuration system) {
			this.object = object;
			this.system = system;
			this.systemList = new ArrayList<>();
		}

		public Configuration getObject() {
			return object;
		}

		public Configuration getSystem() {
			return system;
		}

		public List<SystemNotToBeCopiedList> getSystemList() {
			return systemList;
		}

		public void add(TPDStorageArray array,
		                boolean objectExisted,
		                String msgKey,
		                String msgTmpl,
		                Object... msgArgs) {
			// A null destination maps to the default Configuration, so destination-less reasons
			// share one group.
			Configuration dstSystem = array == null ? new Configuration() : new Configuration(array);
			// An existing group is found by Configuration equality, so repeated reasons for the
			// same destination go into one list.
			Optional<SystemNotToBeCopiedList> systemNotToBeCopiedListOptional = getSystemList().stream().filter(wrapper -> wrapper.getSystem().equals(dstSystem)).findFirst();
			SystemNotToBeCopiedList systemNotToBeCopiedList = systemNotToBeCopiedListOptional.isPresent() ? systemNotToBeCopiedListOptional.get() : null;
			if( systemNotToBeCopiedList == null){
				systemNotToBeCopiedList = new SystemNotToBeCopiedList(dstSystem);
				getSystemList().add(systemNotToBeCopiedList);
			}
			systemNotToBeCopiedList.add(objectExisted,msgKey,msgTmpl, msgArgs);
		}
	}

	/**
	 * One object from one source system with the destinations it should be copied to; destinations
	 * are appended as given, with no duplicate check.
	 */
	public static class ObjectToBeCopiedList {

		private Configuration object;

		private Configuration system;

		private List<Configuration> systemList;

		public ObjectToBeCopiedList() {
		}

		public ObjectToBeCopiedList(Configuration object,
		                            Configuration system) {
			this.object = object;
			this.system = system;
			this.systemList = new ArrayList<>();
		}

		public Configuration getObject() {
			return object;
		}

		public Configuration getSystem() {
			return system;
		}

		public List<Configuration> getSystemList() {
			return systemList;
		}

		public void add(TPDStorageArray array) {
			getSystemList().add(new Configuration(array));
		}
	}

	/**
	 * Request for checkFederationConsistency: object-type mask, options mask, SmartSan map,
	 * optional source array and the arrays to check.
	 */
	public static class CheckFederationConsistency {

		private int checkObjectTypes;

		private int checkOptions;

		private Map<String, List<String>> systemSmartSanPortsMap;

		private TPDStorageArray srcArray;

		private List<TPDStorageArray> arrayList;

		public CheckFederationConsistency(int checkObjectTypes,
		                                  int checkOptions,
		                                  Map<String, List<String>> systemSmartSanPortsMap,
		                                  TPDStorageArray srcArray) {
			this.checkObjectTypes = checkObjectTypes;
			this.checkOptions = checkOptions;
			this.systemSmartSanPortsMap = systemSmartSanPortsMap;
			this.srcArray = srcArray;
			this.arrayList = new ArrayList<>();
		}

		public Integer getCheckObjectTypes() {
			// A mask of 0 means everything: SETTINGS + RESOURCES = 511.
			return checkObjectTypes == 0 ? SETTINGS + RESOURCES : checkObjectTypes;
		}

		public Integer getCheckOptions() {
			return checkOptions;
		}

		public Map<String, List<String>> getSystemSmartSanPortsMap() {
			// A null map yields a fresh empty map on each call, so changes to it are not kept.
			return systemSmartSanPortsMap == null ? new HashMap<>() : systemSmartSanPortsMap;
		}

		public TPDStorageArray getSrcArray() {
			return srcArray;
		}

		public List<TPDStorageArray> getArrayList() {
			return arrayList;
		}

		public void addArray(TPDStorageArray array) {
			if (!arrayList.contains(array))
				arrayList.add(array);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof CheckFederationConsistency)) return false;

			CheckFederationConsistency that = (CheckFederationConsistency) o;

			if (checkObjectTypes != that.checkObjectTypes) return false;
			if (checkOptions != that.checkOptions) return false;
			if (systemSmartSanPortsMap != null ? !systemSmartSanPortsMap.equals(that.systemSmartSanPortsMap) : that.systemSmartSanPortsMap != null)
				return false;
			if (arrayList != null ? !arrayList.equals(that.arrayList) : that.arrayList != null) return false;
			return !(srcArray != null ? !srcArray.equals(that.srcArray) : that.srcArray != null);
		}

		@Override
		public int hashCode() {
			int result = checkObjectTypes;
			result = 31 * result + checkOptions;
			result = 31 * result + (systemSmartSanPortsMap != null ? systemSmartSanPortsMap.hashCode() : 0);
			result = 31 * result + (srcArray != null ? srcArray.hashCode() : 0);
			result = 31 * result + (arrayList != null ? arrayList.hashCode() : 0);
			return result;
		}
	}

	/**
	 * To-be-copied part of a check result: for each object-type flag, the objects to copy with
	 * their source system and destinations. All settings share the SETTINGS key and are told apart
	 * by their Configuration.
	 */
	public static class SyncFederation {

		private String federationClusterUID;

		private String sourceArrayName;

		private Map<Integer, List<ObjectToBeCopiedList>> toBeCopiedMap = new HashMap<>();

		private Map<String, List<String>> systemSmartSanPortsMap;

		public String getFederationClusterUID() {
			return federationClusterUID;
		}

		public void setFederationClusterUID(String federationClusterUID) {
			this.federationClusterUID = federationClusterUID;
		}

		public String getSourceArrayName() {
			return sourceArrayName;
		}

		public void setSourceArrayName(String sourceArrayName) {
			this.sourceArrayName = sourceArrayName;
		}

		public Map<String, List<String>> getSystemSmartSanPortsMap() {
			return systemSmartSanPortsMap;
		}

		public void setSystemSmartSanPortsMap(Map<String, List<String>> systemSmartSanPortsMap) {
			this.systemSmartSanPortsMap = systemSmartSanPortsMap;
		}

		public Boolean isToBeCopiedMapEmpty() {
			return toBeCopiedMap.isEmpty();
		}

		public Map<Integer, List<ObjectToBeCopiedList>> getToBeCopiedMap() {
			return this.toBeCopiedMap;
		}

		public void addSettingToBeCopied(String setting,
		                                 String description,
		                                 TPDStorageArray srcArray,
		                                 TPDStorageArray dstArray) {
			// A setting's Configuration has id 0, the setting name as uid and wwn, and the
			// description as name, so the same setting with different values makes separate
			// entries.
			addObjectToBeCopied(SETTINGS, new Configuration(0L, setting, setting, description), srcArray, dstArray);
		}

		public void addDomainToBeCopied(TPDDomain domain,
				TPDStorageArray srcArray,
		                                TPDStorageArray dstArray) {
			addObjectToBeCopied(DOMAINS, new Configuration(domain), srcArray, dstArray);
		}

		public void addDomainSetToBeCopied(TPDObjectSet domainSet,
		                                   TPDStorageArray srcArray,
		                                   TPDStorageArray dstArray) {
			addObjectToBeCopied(DOMAINSETS, new Configuration(domainSet), srcArray, dstArray);
		}

		public void addHostToBeCopied(TPDHost host,
		                              TPDStorageArray srcArray,
		                              TPDStorageArray dstArray) {
			addObjectToBeCopied(HOSTS, new Configuration(host), srcArray, dstArray);
		}

		public void addHostSetToBeCopied(TPDObjectSet hostSet,
		                                 TPDStorageArray srcArray,
		                                 TPDStorageArray dstArray) {
			addObjectToBeCopied(HOSTSETS, new Configuration(hostSet), srcArray, dstArray);
		}

		public void addUserToBeCopied(TPDArrayUser user,
		                              TPDStorageArray srcArray,
		                              TPDStorageArray dstArray) {
			addObjectToBeCopied(USERS, new Configuration(user), srcArray, dstArray);
		}

		public void addObjectToBeCopied(Integer objectType,
		                                Configuration object,
		                                TPDStorageArray srcArray,
		                                TPDStorageArray dstArray) {
			List<ObjectToBeCopiedList> objectList = getToBeCopiedMap().get(objectType);
			if (objectList == null) {
				objectList = new ArrayList<>();
				getToBeCopiedMap().put(objectType, objectList);
			}
			// Entries are merged by both object and source system; the same object from two
			// sources stays in two entries.
			Configuration srcSystem = new Configuration(srcArray);
			Optional<ObjectToBeCopiedList> objectNotToBeCopiedListOptional = objectList.stream().filter(wrapper -> wrapper.getObject().equals(object) && wrapper.getSystem().equals(srcSystem)).findFirst();
			ObjectToBeCopiedList objectToBeCopiedList = objectNotToBeCopiedListOptional.isPresent() ? objectNotToBeCopiedListOptional.get() : null;
			if (objectToBeCopiedList == null) {
				objectToBeCopiedList = new ObjectToBeCopiedList(object, srcSystem);
				objectList.add(objectToBeCopiedList);
			}
			objectToBeCopiedList.add(dstArray);
		}

		/**
		 * True when a domain set of this name is queued from this source to this destination,
		 * matched by source UID, set name and destination UID. Host checks use it to accept a
		 * domain set that will arrive with the copy.
		 */
		public boolean isDomainSetToBeCopied(String domainSetName,
		                                     TPDStorageArray srcArray,
		                                     TPDStorageArray dstArray){
			List<ObjectToBeCopiedList> domainSetList = getToBeCopiedMap().get(DOMAINSETS);
			if( !TPDCollectionUtil.nullOrEmpty(domainSetList) ) {
				for (ObjectToBeCopiedList objectWrapper : domainSetList) {
					if (objectWrapper.getSystem().getUid().equals(srcArray.getUID()) &&
							objectWrapper.getObject().getName().equals(domainSetName)) {
					  Optional<Configuration> systemWrapperOptional = objectWrapper.getSystemList().stream().filter( systemWrapper->systemWrapper.getUid().equals(dstArray.getUID())).findFirst();
					  if( systemWrapperOptional.isPresent() )
					  	return true;
                    }
                }
			}
			return false;
		}

		/**
		 * Same lookup for domains, used by the host, host-set and user checks.
		 */
		public boolean isDomainToBeCopied(String domainName,
		                                     TPDStorageArray srcArray,
		                                     TPDStorageArray dstArray){
			List<ObjectToBeCopiedList> domainList = getToBeCopiedMap().get(DOMAINS);
			if( !TPDCollectionUtil.nullOrEmpty(domainList) ) {
				for (ObjectToBeCopiedList objectWrapper : domainList) {
					if (objectWrapper.getSystem().getUid().equals(srcArray.getUID()) &&
							objectWrapper.getObject().getName().equals(domainName)) {
					  Optional<Configuration> systemWrapperOptional = objectWrapper.getSystemList().stream().filter( systemWrapper->systemWrapper.getUid().equals(dstArray.getUID())).findFirst();
					  if( systemWrapperOptional.isPresent() )
						return true;
                    }
                }
			}
			return false;
		}
	}

	/**
	 * Full result of a check: the inherited copy map plus, per object-type flag, the objects that
	 * cannot be copied with their reasons per destination.
	 */
	public static class CheckFederationConsistencyResult extends SyncFederation {

		private String sourceArrayName;

		/**
		 * Keyed by the same flags as the to-be-copied map.
		 */
		private Map<Integer,List<ObjectNotToBeCopiedList>> notToBeCopiedMap = new HashMap<>();

		public Boolean isNotToBeCopiedMapEmpty() {
			return notToBeCopiedMap.isEmpty();
		}

		public Map<Integer,List<ObjectNotToBeCopiedList>> getNotToBeCopiedMap() {
			return this.notToBeCopiedMap;
		}

		public void addSettingNotToBeCopied(String setting,
		                                    String description,
		                                    TPDStorageArray srcArray,
		                                    TPDStorageArray dstArray,
		                                    boolean objectExisted,
		                                    String msgKey,
		                                    String msgTmpl, Object... msgArgs ) {
			addObjectNotToBeCopied(SETTINGS, new Configuration(0L, setting, setting, description), srcArray, dstArray, objectExisted, msgKey, msgTmpl, msgArgs );
		}


		public void addDomainNotToBeCopied(TPDDomain domain,
		                                   TPDStorageArray srcArray,
		                                   TPDStorageArray dstArray,
		                                   boolean objectExisted,
		                                   String msgKey,
		                                   String msgTmpl, Object... msgArgs )
		{
			addObjectNotToBeCopied(DOMAINS,new Configuration(domain),srcArray, dstArray,objectExisted,msgKey,msgTmpl,msgArgs);
		}

		public void addDomainSetNotToBeCopied(TPDObjectSet domainSet,
		                                      TPDStorageArray srcArray,
		                                      TPDStorageArray dstArray,
		                                      boolean objectExisted,
		                                      String msgKey,
		                                      String msgTmpl, Object... msgArgs )
		{
			addObjectNotToBeCopied(DOMAINSETS,new Configuration(domainSet),srcArray, dstArray,objectExisted,msgKey,msgTmpl,msgArgs);
		}

		public void addHostNotToBeCopied(TPDHost host,
		                                 TPDStorageArray srcArray,
		                                 TPDStorageArray dstArray,
                                         boolean objectExisted,
                                         String msgKey,
                                         String msgTmpl, Object... msgArgs )
		{
			addObjectNotToBeCopied(HOSTS, new Configuration(host), srcArray, dstArray,objectExisted,msgKey,msgTmpl,msgArgs);
		}

		public void addHostSetNotToBeCopied(TPDObjectSet hostSet,
		                                    TPDStorageArray srcArray,
		                                    TPDStorageArray dstArray,
                                            boolean objectExisted,
                                            String msgKey,
                                            String msgTmpl, Object... msgArgs )
		{
			addObjectNotToBeCopied(HOSTSETS, new Configuration(hostSet), srcArray, dstArray,objectExisted,msgKey,msgTmpl,msgArgs);
		}

		public void addUserNotToBeCopied(TPDUser user,
		                                 TPDStorageArray srcArray,
		                                 TPDStorageArray dstArray,
		                                 boolean objectExisted,
		                                 String msgKey,
		                                 String msgTmpl, Object... msgArgs)
		{
			addObjectNotToBeCopied(USERS, new Configuration(user), srcArray, dstArray,objectExisted,msgKey,msgTmpl,msgArgs);
		}

		public void addObjectNotToBeCopied(Integer objectType,
		                                   Configuration object,
		                                   TPDStorageArray srcArray,
		                                   TPDStorageArray dstArray,
		                                   boolean objectExisted,
		                                   String msgKey,
		                                   String msgTmpl,
		                                   Object... msgArgs )
		{
			List<ObjectNotToBeCopiedList> objectList = getNotToBeCopiedMap().get(objectType);
			if( objectList == null ){
				objectList = new ArrayList<>();
				getNotToBeCopiedMap().put(objectType,objectList);
			}
			// A null source array gives a null source system, used by the multi-array conflict
			// entries.
			Configuration srcSystem = srcArray == null ? null: new Configuration(srcArray);
			ObjectNotToBeCopiedList objectNotToBeCopiedList = null;
			for( ObjectNotToBeCopiedList wrapper : objectList ){
				// A null source matches only entries that also have none; otherwise the two source
				// systems must be equal.
				if( wrapper.getObject().equals(object) && ((srcSystem == null && wrapper.getSystem() == null) || (srcSystem != null && wrapper.getSystem() != null && wrapper.getSystem().equals(srcSystem)))){
					objectNotToBeCopiedList = wrapper;
					break;
				}
			}
			if( objectNotToBeCopiedList == null){
				objectNotToBeCopiedList = new ObjectNotToBeCopiedList(object,srcSystem);
				objectList.add(objectNotToBeCopiedList);
			}
			objectNotToBeCopiedList.add(dstArray,objectExisted,msgKey,msgTmpl, msgArgs);
		}

		/**
		 * Names of domains queued from the source to the destination, matched by UID; the
		 * domain-set comparison treats these as future members.
		 */
		public List<String> getDomainNameListToBeCopied(TPDStorageArray srcArray, TPDStorageArray dstArray){
			List<String> domainNameList = new ArrayList<>();
			List<ObjectToBeCopiedList> domainList = getToBeCopiedMap().get(DOMAINS);
			if( !TPDCollectionUtil.nullOrEmpty(domainList) ) {
				for (ObjectToBeCopiedList objectWrapper : domainList) {
					if (objectWrapper.getSystem().getUid().equals(srcArray.getUID())) {
						boolean match = false;
						for( Configuration systemWrapper : objectWrapper.getSystemList() ){
							if( systemWrapper.getUid().equals(dstArray.getUID())) {
								match = true;
								break;
							}
						}
						if( match )
							domainNameList.add(objectWrapper.getObject().getName());
					}
				}
			}
			return domainNameList;
		}

		/**
		 * Names of hosts queued from the source to the destination; the host-set comparison adds
		 * them to the members.
		 */
		public List<String> getHostNameListToBeCopied(TPDStorageArray srcArray, TPDStorageArray dstArray){
			List<String> hostNameList = new ArrayList<>();
			List<ObjectToBeCopiedList> hostList = getToBeCopiedMap().get(HOSTS);
			if( !TPDCollectionUtil.nullOrEmpty(hostList) ) {
				for (ObjectToBeCopiedList objectWrapper : hostList) {
					if (objectWrapper.getSystem().getUid().equals(srcArray.getUID())) {
						boolean match = false;
						for( Configuration systemWrapper : objectWrapper.getSystemList() ){
							if( systemWrapper.getUid().equals(dstArray.getUID())) {
								match = true;
								break;
							}
						}
						if( match )
							hostNameList.add(objectWrapper.getObject().getName());
					}
				}
			}
			return hostNameList;
		}

		/**
		 * Names of hosts refused from the source to the destination; a host set holding one of
		 * them cannot be copied.
		 */
		public  List<String> 	getHostNameListNotToBeCopied(TPDStorageArray srcArray, TPDStorageArray dstArray){
			List<String> hostNameList = new ArrayList<>();
			List<ObjectNotToBeCopiedList> hostList = getNotToBeCopiedMap().get(HOSTS);
			if( !TPDCollectionUtil.nullOrEmpty(hostList) ) {
				for (ObjectNotToBeCopiedList objectWrapper : hostList) {
					// entries added without a source array have no source system
					if (objectWrapper.getSystem() != null && objectWrapper.getSystem().getUid().equals(srcArray.getUID())) {
						boolean match = false;
						for( SystemNotToBeCopiedList systemNotToBeCopiedList : objectWrapper.getSystemList() ){
							if( systemNotToBeCopiedList.getSystem().getUid().equals(dstArray.getUID())) {
								match = true;
								break;
							}
						}
						if( match )
							hostNameList.add(objectWrapper.getObject().getName());
					}
				}
			}
			return hostNameList;
		}



	}

    /**
     * Result for OIU checks. Its overloads take an OIUStorageArray source, stored as an
     * OIUConfiguration built from the array UID, and its lookups match sources by getArrayUID.
     */
    public static class CheckOIUFederationConsistencyResult extends CheckFederationConsistencyResult {

        public void addObjectToBeCopied(Integer objectType, Configuration object, OIUStorageArray srcArray, TPDStorageArray dstArray) {
            List<ObjectToBeCopiedList> objectList = (List) getToBeCopiedMap().get(objectType);
            if (objectList == null) {
                objectList = new ArrayList<>();
                getToBeCopiedMap().put(objectType, objectList);
            }
            Configuration srcSystem = new OIUConfiguration(srcArray);
            ObjectToBeCopiedList objectToBeCopiedList = null;
            // The search does not stop at a match, so the last matching entry receives the
            // destination.
            for (ObjectToBeCopiedList wrapper : objectList) {
                if (wrapper.getObject().equals(object) && wrapper.getSystem().equals(srcSystem)) {
                    objectToBeCopiedList = wrapper;
                }
            }
            if (objectToBeCopiedList == null) {
                objectToBeCopiedList = new ObjectToBeCopiedList(object, srcSystem);
                objectList.add(objectToBeCopiedList);
            }
            objectToBeCopiedList.add(dstArray);
        }

        public void addHostToBeCopied(SrcHostVO host, OIUStorageArray srcArray, TPDStorageArray dstArray) {
            this.addObjectToBeCopied(TPDFederationConsistencyUtil.HOSTS, new OIUConfiguration(host), srcArray, dstArray);
        }

        public void addHostNotToBeCopied(SrcHostVO host, OIUStorageArray srcArray, TPDStorageArray dstArray, boolean objectExisted, String msgKey, String msgTmpl, Object... msgArgs) {
            this.addObjectNotToBeCopied(TPDFederationConsistencyUtil.HOSTS, new OIUConfiguration(host), srcArray, dstArray, objectExisted, msgKey, msgTmpl, msgArgs);
        }

        public void addHostSetToBeCopied(ObjectSet hostSet, OIUStorageArray srcArray, TPDStorageArray dstArray) {
            this.addObjectToBeCopied(TPDFederationConsistencyUtil.HOSTSETS, new OIUConfiguration(hostSet), srcArray, dstArray);
        }

        public void addHostSetNotToBeCopied(ObjectSet hostSet, OIUStorageArray srcArray, TPDStorageArray dstArray, boolean objectExisted, String msgKey, String msgTmpl, Object... msgArgs) {
            this.addObjectNotToBeCopied(TPDFederationConsistencyUtil.HOSTSETS, new OIUConfiguration(hostSet), srcArray, dstArray, objectExisted, msgKey, msgTmpl, msgArgs);
        }

        public void addDomainToBeCopied(TPDDomain domain, OIUStorageArray srcArray, TPDStorageArray dstArray) {
            this.addObjectToBeCopied(TPDFederationConsistencyUtil.DOMAINS, new Configuration(domain), srcArray, dstArray);
        }

        public void addDomainNotToBeCopied(TPDDomain domain, OIUStorageArray srcArray, TPDStorageArray dstArray, boolean objectExisted, String msgKey, String msgTmpl, Object... msgArgs) {
            this.addObjectNotToBeCopied(TPDFederationConsistencyUtil.DOMAINS, new Configuration(domain), srcArray, dstArray, objectExisted, msgKey, msgTmpl, msgArgs);
        }

        public void addDomainSetToBeCopied(TPDObjectSet domainSet, OIUStorageArray srcArray, TPDStorageArray dstArray) {
            this.addObjectToBeCopied(TPDFederationConsistencyUtil.DOMAINSETS, new Configuration(domainSet), srcArray, dstArray);
        }

        public void addDomainSetNotToBeCopied(TPDObjectSet domainSet, OIUStorageArray srcArray, TPDStorageArray dstArray, boolean objectExisted, String msgKey, String msgTmpl, Object... msgArgs) {
            this.addObjectNotToBeCopied(TPDFederationConsistencyUtil.DOMAINSETS, new Configuration(domainSet), srcArray, dstArray, objectExisted, msgKey, msgTmpl, msgArgs);
        }

        public void addObjectNotToBeCopied(Integer objectType, Configuration object, OIUStorageArray srcArray, TPDStorageArray dstArray, boolean objectExisted, String msgKey, String msgTmpl, Object... msgArgs) {
            List<ObjectNotToBeCopiedList> objectList = (List) getNotToBeCopiedMap().get(objectType);
            if (objectList == null) {
                objectList = new ArrayList<>();
                getNotToBeCopiedMap().put(objectType, objectList);
            }
            Configuration srcSystem = srcArray == null ? null : new OIUConfiguration(srcArray);
            ObjectNotToBeCopiedList objectNotToBeCopiedList = null;
            // Without a source array, only entries that have no source system match.
            for (ObjectNotToBeCopiedList wrapper : objectList) {
                if (wrapper.getObject().equals(object) && ((srcSystem == null && wrapper.getSystem() == null) || (srcSystem != null && (wrapper.getSystem() != null && wrapper.getSystem().equals(srcSystem))))) {
                    objectNotToBeCopiedList = wrapper;
                    break;
                }
            }
            if (objectNotToBeCopiedList == null) {
                objectNotToBeCopiedList = new ObjectNotToBeCopiedList(object, srcSystem);
                objectList.add(objectNotToBeCopiedList);
            }
            objectNotToBeCopiedList.add(dstArray, objectExisted, msgKey, msgTmpl, msgArgs);
        }

        /**
         * Hosts queued from the OIU source to the destination; the OIU host-set comparison adds
         * them to the destination members.
         */
        public List<String> getOIUHostNameListToBeCopied(OIUStorageArray srcArray, TPDStorageArray dstArray) {
            List<String> hostNameList = new ArrayList<>();
            List<ObjectToBeCopiedList> hostList = (List) getToBeCopiedMap().get(TPDFederationConsistencyUtil.HOSTS);
            if (!TPDCollectionUtil.nullOrEmpty(hostList)) {
                for (ObjectToBeCopiedList objectWrapper : hostList) {
                    if (objectWrapper.getSystem().getUid().equals(srcArray.getArrayUID())) {
                        for (Configuration systemWrapper : objectWrapper.getSystemList()) {
                            if (systemWrapper.getUid().equals(dstArray.getUID())) {
                                hostNameList.add(objectWrapper.getObject().getName());
                                break;
                            }
                        }
                    }
                }
            }
            return hostNameList;
        }

        /**
         * Hosts refused from the OIU source to the destination, skipping entries recorded without
         * a source.
         */
        public List<String> getOIUHostNameListNotToBeCopied(OIUStorageArray srcArray, TPDStorageArray dstArray) {
            List<String> hostNameList = new ArrayList<>();
            List<ObjectNotToBeCopiedList> hostList = (List) getNotToBeCopiedMap().get(TPDFederationConsistencyUtil.HOSTS);
            if (!TPDCollectionUtil.nullOrEmpty(hostList)) {
                for (ObjectNotToBeCopiedList objectWrapper : hostList) {
                    if (objectWrapper.getSystem() != null && objectWrapper.getSystem().getUid().equals(srcArray.getArrayUID())) {
                        for (SystemNotToBeCopiedList systemNotToBeCopiedList : objectWrapper.getSystemList()) {
                            if (systemNotToBeCopiedList.getSystem().getUid().equals(dstArray.getUID())) {
                                hostNameList.add(objectWrapper.getObject().getName());
                                break;
                            }
                        }
                    }
                }
            }
            return hostNameList;
        }

        /**
         * Domains queued from the OIU source to the destination, read by the OIU domain-set
         * comparison.
         */
        public List<String> getDomainNameListToBeCopied(OIUStorageArray srcArray, TPDStorageArray dstArray) {
            List<String> domainNameList = new ArrayList<>();
            List<ObjectToBeCopiedList> domainList = (List) getToBeCopiedMap().get(TPDFederationConsistencyUtil.DOMAINS);
            if (!TPDCollectionUtil.nullOrEmpty(domainList)) {
                for (ObjectToBeCopiedList objectWrapper : domainList) {
                    if (objectWrapper.getSystem().getUid().equals(srcArray.getArrayUID())) {
                        for (Configuration systemWrapper : objectWrapper.getSystemList()) {
                            if (systemWrapper.getUid().equals(dstArray.getUID())) {
                                domainNameList.add(objectWrapper.getObject().getName());
                                break;
                            }
                        }
                    }
                }
            }
            return domainNameList;
        }
    }
	
	/**
	 * Read-only view of an LDAP configuration in getItemsInArray's summary; the binding is shown
	 * as text, or null when absent.
	 */
	public static class LdapInArray {
        private TPDLdapConfig ldapConfig;

        public LdapInArray(TPDLdapConfig ldapConfig) {
            this.ldapConfig = ldapConfig;
        }

        public String getLdapServer() {
            return ldapConfig.getLdapServer();
        }

        public String getLdapServerName() {
            return ldapConfig.getLdapServerHostName();
        }

        public String getBinding() {
            return ldapConfig.getBinding() == null ? null : ldapConfig.getBinding().toString();
        }
    }

    public static class NtpInArray {
        private String ntpServer;

        public NtpInArray(String ntpServer) {
            this.ntpServer = ntpServer;
        }

        public String getNtpServer() {
            return ntpServer;
        }
    }

    /**
     * View of an SNMP configuration; getManagers builds a new list on each call.
     */
    public static class SnmpInArray {
        private TPDSNMPConfig snmpConfig;

        public SnmpInArray(TPDSNMPConfig snmpConfig) {
            this.snmpConfig = snmpConfig;
        }

        public List<String> getManagers() {
            List<String> managerList = new ArrayList<>();
            for (TPDSNMPMgr manager : snmpConfig.getManagers()) {
                // Each manager is shown by name, else by IP address, else by community string.
                if (manager.getName() != null) {
                    managerList.add(manager.getName());
                } else if (manager.getIpAddress() != null) {
                    managerList.add(manager.getIpAddress());
                } else {
                    managerList.add(manager.getCommunityString());
                }
            }
            return managerList;
        }

        public void addManager(String manager) {
            getManagers().add(manager);
        }
    }

    public static class SystemLogInArray {
        private boolean isRemoteSysLog;
        private String remoteSysLogHost;

        public SystemLogInArray(Boolean isRemoteSysLog, String remoteSysLogHost) {
            this.isRemoteSysLog = isRemoteSysLog != null && isRemoteSysLog && remoteSysLogHost != null && !remoteSysLogHost.equals("0.0.0.0");
            this.remoteSysLogHost = remoteSysLogHost;
        }

        public boolean isRemoteSysLog() {
            return isRemoteSysLog;
        }

        public String getRemoteSysLogHost() {
            return remoteSysLogHost;
        }
    }

    /**
     * Entry of the summary's domain list, either a domain or a domain set; sets have an empty
     * set-name list.
     */
    public static class DomainInArray {
        private String name;
        private boolean isSet;
        private List<String> setNames;

        public DomainInArray(TPDObjectSet domainSet) {
            name = domainSet.getName();
            isSet = true;
            setNames = new ArrayList<>();
        }

        public DomainInArray(TPDDomain domain) {
            name = domain.getName();
            isSet = false;
            if (!TPDCollectionUtil.nullOrEmpty(domain.getSetNames())) {
                // The domain's own set-name list is kept, not copied.
                setNames = domain.getSetNames();
            } else {
                setNames = new ArrayList<>();
            }
        }

        public String getName() {
            return name;
        }

        public Boolean isSet() {
            return isSet;
        }

        public List<String> getSetNames() {
            return setNames;
        }
    }

    /**
     * Entry of the summary's host list, either a host or a host set; totalExportedSize is 0 in
     * both constructors.
     */
    public static class HostInArray {
        private String name;
        private boolean isSet;
        private List<String> setNames;
        private long totalExportedSize;

        public HostInArray(TPDObjectSet hostSet) {
            name = hostSet.getName();
            isSet = true;
            setNames = new ArrayList<>();
            totalExportedSize = 0;
        }

        public HostInArray(TPDHost host) {
            name = host.getName();
            isSet = false;
            if (!TPDCollectionUtil.nullOrEmpty(host.getSetNames())) {
                setNames = host.getSetNames();
            } else {
                setNames = new ArrayList<>();
            }
            totalExportedSize = 0;
        }

        public String getName() {
            return name;
        }

        public Boolean isSet() {
            return isSet;
        }

        public List<String> getSetNames() {
            return setNames;
        }

        public long getTotalExportedSize() {
            return totalExportedSize;
        }
    }

    public static class UserInArray {
        private String name;
        private List<String> domains;
        private List<String> roles;

        /**
         * Domains and roles are parallel lists: index i holds the domain name and role name of the
         * same privilege. Privileges whose domain does not resolve on the array are left out of
         * both.
         */
        public UserInArray(TPDStorageArray array, TPDArrayUser user) {
            name = user.getName();
            domains = new ArrayList<>();
            roles = new ArrayList<>();
            for (TPDDomainPriv domainPriv : user.getDomainPriv()) {
                TPDDomain domain = TPDApi.getInstance().getUserManager().getDomain(array, domainPriv.getDomainID());
                if (domain != null) {
                    domains.add(domain.getName());
                    roles.add(domainPriv.getUserRole().getName());
                }
            }
        }

        public String getName() {
            return name;
        }

        public List<String> getDomains() {
            return domains;
        }

        public List<String> getRoles() {
            return roles;
        }
    }

    /**
     * Summary returned by getItemsInArray. The lists are created on first access; each add method
     * skips an entry whose name is already present with the same kind (plain or set).
     */
    public static class ItemsInArray {
        private LdapInArray ldap;
        private NtpInArray ntp;
        private SnmpInArray snmp;
        private SystemLogInArray systemLog;
        private List<DomainInArray> domains;
        private List<HostInArray> hosts;
        private List<UserInArray> users;

        public LdapInArray getLdap() {
            return ldap;
        }

        public void setLdap(TPDLdapConfig ldapConfig) {
            ldap = new LdapInArray(ldapConfig);
        }

        public NtpInArray getNtp() {
            return ntp;
        }

        public void setNtp(String ntpServer) {
            if (ntpServer != null && !ntpServer.isEmpty()) {
                ntp = new NtpInArray(ntpServer);
            }
        }

        public SnmpInArray getSnmp() {
            return snmp;
        }

        public void setSnmp(TPDSNMPConfig snmpConfig) {
            snmp = new SnmpInArray(snmpConfig);
        }

        public SystemLogInArray getSystemLog() {
            return systemLog;
        }

        public void setSystemLog(Boolean isRemoteSysLog, String remoteSysLogHost) {
            systemLog = new SystemLogInArray(isRemoteSysLog, remoteSysLogHost);
        }

        public List<DomainInArray> getDomains() {
            if (domains == null) {
                domains = new ArrayList<>();
            }
            return domains;
        }

        public void addDomain(TPDObjectSet domainSet) {
            boolean found = false;
            for (DomainInArray domainInArray : getDomains()) {
                // Only sets are compared here, so a plain domain of the same name does not block
                // adding the set.
                if (domainInArray.isSet() && domainInArray.getName().equals(domainSet.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                getDomains().add(new DomainInArray(domainSet));
            }
        }

        public void addDomain(TPDDomain domain) {
            boolean found = false;
            for (DomainInArray domainInArray : getDomains()) {
                if (!domainInArray.isSet() && domainInArray.getName().equals(domain.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                getDomains().add(new DomainInArray(domain));
            }
        }

        public List<HostInArray> getHosts() {
            if (hosts == null) {
                hosts = new ArrayList<>();
            }
            return hosts;
        }

        public void addHost(TPDObjectSet hostSet) {
            boolean found = false;
            for (HostInArray hostInArray : getHosts()) {
                if (hostInArray.isSet() && hostInArray.getName().equals(hostSet.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                getHosts().add(new HostInArray(hostSet));
            }
        }

        public void addHost(TPDHost host) {
            boolean found = false;
            for (HostInArray hostInArray : getHosts()) {
                if (!hostInArray.isSet() && hostInArray.getName().equals(host.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                getHosts().add(new HostInArray(host));
            }
        }

        public List<UserInArray> getUsers() {
            if (users == null) {
                users = new ArrayList<>();
            }
            return users;
        }

        public void addUser(TPDStorageArray array, TPDArrayUser user) {
            boolean found = false;
            for (UserInArray userInArray : getUsers()) {
                // Users are deduplicated by name alone.
                if (userInArray.getName().equals(user.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                getUsers().add(new UserInArray(array, user));
            }
        }
    }
}
