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

/**
 * Compares federation settings and objects between storage arrays.
 */
public class TPDFederationConsistencyUtil {

	public static class CheckOIUFederationConsistency {
		private int checkObjectTypes;
		private OIUStorageArray srcArray;
		private List<TPDStorageArray> arrayList;

		public CheckOIUFederationConsistency() {
			// The defaults select no object types, so every isBitSet test fails and nothing is
			// compared until the type bits and source array are set.
			this(0, null);
		}

		public CheckOIUFederationConsistency(int checkObjectTypes, OIUStorageArray srcArray) {
			this.checkObjectTypes = checkObjectTypes;
			this.srcArray = srcArray;
			arrayList = new ArrayList<>();
		}

		/**
		 * The value is boxed on each call, so callers comparing results should use equals rather
		 * than ==.
		 */
		public Integer getCheckObjectTypes() {
			return checkObjectTypes;
		}

		public OIUStorageArray getSrcArray() {
			return srcArray;
		}

		public List<TPDStorageArray> getArrayList() {
			return arrayList;
		}

		/**
		 * Each array is kept once, so the same destination is never checked twice. Duplicate
		 * detection relies on TPDStorageArray.equals.
		 */
		public void addArray(TPDStorageArray array) {
			if (!arrayList.contains(array)) {
				arrayList.add(array);
			}
		}
	}

	private static boolean HOST_CHECK_INCLUDE_PATHS = true;
	private static boolean RBACROLE_CHECK_NAMES_ONLY = true;

	public static final Integer DOMAINS = 1;
	public static final Integer DOMAINSETS = 2;
	public static final Integer HOSTS = 4;
	public static final Integer HOSTSETS = 8;
	public static final Integer USERS = 16;
	/**
	 * Bit mask covering every object-type flag: 1 + 2 + 4 + 8 + 16 = 31. Each flag is a distinct
	 * power of two, so a caller can OR any subset into checkObjectTypes and test each one with
	 * isBitSet.
	 */
	public static final Integer RESOURCES = DOMAINS + DOMAINSETS + HOSTS + HOSTSETS + USERS;

	public static final Integer LDAP = 32;
	public static final Integer SYSLOG = 64;
	public static final Integer SNMP = 128;
	public static final Integer NTP = 256;
	/**
	 * Bit mask covering every system-setting flag: 32 + 64 + 128 + 256 = 480. These bits sit above
	 * RESOURCES, so a value of 511 selects every resource and every setting.
	 */
	public static final Integer SETTINGS = LDAP + SYSLOG + SNMP + NTP;

	/**
	 * This is an option bit for checkOptions, not an object-type bit, so it shares the value 1
	 * with DOMAINS without any clash.
	 */
	public static final Integer ALLOW_DIFF_HOSTNAME_SAME_WWPNS = 1;
	public static final String[] RESERVED_USERS = { "3paradm", "3parcim", "3parsvc", "root" };
	public static final List<String> RESERVED_USER_LIST = Arrays.asList(RESERVED_USERS);
	/**
	 * Domain sets with exactly this name are left out of collection and comparison.
	 */
	public static final String INFORM_DOMAINSET = ".sys_federation_domain_set";
	private final TPDArrayManagerIfc arrayManager;
	private final TPDHostManagerIfc hostManager;
	private final TPDUserManagerIfc userManager;
	private final TPDObjectSetManagerIfc objectSetManager;

	/**
	 * These fields are overwritten on every checkFederationConsistency call. Because the instance
	 * is a shared singleton, concurrent calls can see each other's credentials.
	 */
	private String sessionUserName;
	private String sessionPassword;
	private TPDAuthenticationMethod sessionAuthMethod;

	@SuppressWarnings("java:S1845")
	private static TPDFederationConsistencyUtil instance = null;
	private final Logger logger = Logger.getLogger(TPDFederationConsistencyUtil.class);

	private TPDFederationConsistencyUtil() {
		arrayManager = TPDApi.getInstance().getArrayManager();
		hostManager = TPDApi.getInstance().getHostManager();
		userManager = TPDApi.getInstance().getUserManager();
		objectSetManager = TPDApi.getInstance().getObjectSetManager();
	}

	/**
	 * The method is already synchronized on the class, so the inner block takes the same lock
	 * again; creation happens at most once.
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

		ItemsInArray items = new ItemsInArray();
		// 1. get all ldaps configured in the array
		TPDLdapConfig srcLdapConfig = userManager.getLdapConfig(array);
		if (srcLdapConfig != null) {
			items.setLdap(srcLdapConfig);
		}

		// 2. get all ntp server configured in the array
		String srcNtpServer = array.getNTPServer();
		// A null NTP server leaves the NTP entry unset instead of storing an empty list.
		if (srcNtpServer != null) {
			items.setNtp(showNtpServers(srcNtpServer));
		}

		// 3. get all snmp configured in the array
		TPDSNMPConfig srcSnmpConfig = array.getSnmpConfig();
		// An SNMP config with no managers counts as not configured.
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
			// Shadow objects are excluded from every object list gathered here.
			domainList.stream().filter(domain -> !domain.isShadowObject())
					.forEach(domain -> items.addDomain(domain));
		}

		// 6. get all domainSets configured in the array, skipping the system-reserved federation domain set
		IList<TPDObjectSet> domainSetList = objectSetManager.getObjectSets(array, TPDObjectSetType.DOMAIN);
		if (!TPDCollectionUtil.nullOrEmpty(domainSetList)) {
			domainSetList.stream().filter(domainSet -> !domainSet.getName().equals(INFORM_DOMAINSET))
					.filter(domainSet -> !domainSet.isShadowObject())
					.forEach(domainSet -> items.addDomain(domainSet));
		}

		// 7. get all hosts configured in the array
		IList<TPDHost> hostList = hostManager.getHosts(array);
		if (!TPDCollectionUtil.nullOrEmpty(hostList)) {
			hostList.stream().filter(host -> !isInformHost(host)).filter(host -> !host.isShadowObject())
					.forEach(host -> items.addHost(host));
		}

		// 8. get all hostSets configured in the array
		IList<TPDObjectSet> hostSetList = objectSetManager.getObjectSets(array, TPDObjectSetType.HOST);
		if (!TPDCollectionUtil.nullOrEmpty(hostSetList)) {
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
	public CheckFederationConsistencyResult checkFederationConsistency(
			final CheckFederationConsistency checkFederationConsistency, final String sessionUserName,
			final String sessionPassword, final TPDAuthenticationMethod sessionAuthMethod) throws TPDException {

		this.sessionUserName = sessionUserName;
		this.sessionPassword = sessionPassword;
		this.sessionAuthMethod = sessionAuthMethod;

		CheckFederationConsistencyResult result = new CheckFederationConsistencyResult();
		result.setSystemSmartSanPortsMap(checkFederationConsistency.getSystemSmartSanPortsMap());
		TPDStorageArray srcArray = checkFederationConsistency.getSrcArray();
		// With no source array, the arrays in the list are compared with one another instead of
		// against a single source.
		if (srcArray == null) {
			result.setSourceArrayName(null);
			List<TPDStorageArray> arrayList = checkFederationConsistency.getArrayList();
			if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
				// check system settings for arrays in the list
				checkSystemSettingConsistency(arrayList, checkFederationConsistency.getCheckObjectTypes(), result);

				// check domains for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINS)) {
					checkDomainConsistency(arrayList, result);
				}

				// check domainSets for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINSETS)) {
					checkDomainSetConsistency(arrayList, result);
				}

				// check hosts for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTS)) {
					// getCheckOptions is unboxed here, so a null value throws when host or host
					// set checks are requested.
					checkHostConsistency(arrayList, checkFederationConsistency.getCheckOptions().intValue(),
							checkFederationConsistency.getSystemSmartSanPortsMap(), result);
				}
				// check hostSets for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTSETS)) {
					checkHostSetConsistency(arrayList, checkFederationConsistency.getCheckOptions().intValue(), result);
				}

				// check users for arrays in the list
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), USERS)) {
					// Users from all arrays are gathered into one map before comparison, so each
					// array is queried once.
					Map<String, List<TPDArrayUser>> userListMap = getUserListMap(arrayList);
					checkUserConsistency(arrayList, userListMap, result);
				}
			}
		} else {
			result.setSourceArrayName(srcArray.getName());
			// check destination array list
			List<TPDStorageArray> arrayList = checkFederationConsistency.getArrayList();
			if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
				// Source host details are built once, outside the destination loop, and reused for
				// every destination. The map stays empty when HOSTS is not selected.
				Map<TPDHost, HostMaps> srcArrayHostMaps = new HashMap<>();
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), HOSTS)) {
					/*
					 * get WWPN, FCIP-ID and ISCSIIP-ID for all hosts in srcArray, we do not need to
					 * get paths info for hosts in srcArray.
					 */
					IList<TPDHost> srcHostList = hostManager.getHosts(srcArray);
					if (!TPDCollectionUtil.nullOrEmpty(srcHostList)) {
						srcHostList.stream().filter(host -> !isInformHost(host))
								.filter(host -> !host.isShadowObject())
								.forEach(host -> {
									HostMaps hostMaps = srcArrayHostMaps.put(host, new HostMaps(srcArray, host));
								});
					}
				}

				// fetch the source users once, before checking the destination arrays
				List<TPDArrayUser> srcUserList = null;
				if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), USERS)) {
					userManager.setCredential(sessionUserName, sessionPassword, sessionAuthMethod);
					srcUserList = userManager.getConnector(srcArray.getUID()).getUsers();
				}

				for (TPDStorageArray dstArray : arrayList) {
					// A destination equal to the source is skipped, so an array is never compared
					// with itself.
					if (srcArray.equals(dstArray)) {
						continue;
					}

					// check system settings for srcArray and dstArray
					checkSystemSettingConsistency(srcArray, dstArray, checkFederationConsistency.getCheckObjectTypes(),
							result);

					// check domain consistency between srcArray and dstArray
					if (isBitSet(checkFederationConsistency.getCheckObjectTypes(), DOMAINS)) {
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

		CheckOIUFederationConsistencyResult result = new CheckOIUFederationConsistencyResult();
		// Unlike checkFederationConsistency, a null source array here throws instead of switching
		// to list mode.
		result.setSourceArrayName(checkFederationConsistency.getSrcArray().getName());
		List<TPDStorageArray> arrayList = checkFederationConsistency.getArrayList();
		if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
			for (TPDStorageArray dstArray : arrayList) {
				// The OIU source is compared to each destination with equals, so a destination
				// that equals the source is skipped.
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
	 * Setting differences are recorded as copy candidates from srcArray to dstArray. Each setting
	 * is checked only when its bit is present in checkTypes.
	 */
	private void checkSystemSettingConsistency(final TPDStorageArray srcArray, final TPDStorageArray dstArray,
			final Integer checkTypes, final CheckFederationConsistencyResult result) {

		// handle LDAPs
		if (isBitSet(checkTypes, LDAP)) {
			// If reading either LDAP config fails, LDAP is silently left out of the result and the
			// other settings are still checked.
			try {
				TPDLdapConfig srcLdapConfig = userManager.getLdapConfig(srcArray);
				if (srcLdapConfig != null) {
					TPDLdapConfig dstLdapConfig = userManager.getLdapConfig(dstArray);
					// A destination with no LDAP gets a copy suggestion. Otherwise the individual
					// parameters are compared.
					if (dstLdapConfig == null) {
						result.addSettingToBeCopied("LDAP", srcLdapConfig.getLdapServer(), srcArray, dstArray);
					} else {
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
				// With no NTP server on the destination, the whole source server list is suggested
				// for copying.
				if (dstNtpServer == null) {
					result.addSettingToBeCopied("NTP", showNtpServers(srcNtpServer), srcArray, dstArray);
				} else {
					List<String> srcMembersNotInDstList = new ArrayList<>();

					// NTP values are whitespace-separated server lists. Putting them in sets
					// ignores order and duplicates, so "a b" matches "b a".
					TreeSet<String> srcNtpServerSet = new TreeSet<>(Arrays.asList(srcNtpServer.split("\\s+")));
					TreeSet<String> dstNtpServerSet = new TreeSet<>(Arrays.asList(dstNtpServer.split("\\s+")));
					getMismatchedStrings(srcNtpServerSet, dstNtpServerSet, srcMembersNotInDstList, null);
					// Only source servers that the destination lacks are reported. Servers present
					// only on the destination cause no entry.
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
				// A destination config with no managers is treated like a missing one.
				if ((dstSnmpConfig == null) || (TPDCollectionUtil.nullOrEmpty(dstSnmpConfig.getManagers()))) {
					// populates list of SNMP configuration objects
					result.addSettingToBeCopied("SNMP", joinMax3(getSnmpManagerList(srcSnmpConfig)), srcArray,
							dstArray);
				} else {
					checkMismatchedSnmpParameters(srcSnmpConfig, dstSnmpConfig, srcArray, dstArray, result);
				}
			}
		}

		// handle syslogs
		if (isBitSet(checkTypes, SYSLOG)) {
			String srcRemoteSysLogHost = srcArray.getParameters().getRemoteSysLogHost();
			// This unboxes isRemoteSysLog, so a null value throws here. In getItemsInArray, by
			// contrast, null is checked explicitly.
			boolean srcIsRemoteSysLog = srcArray.getParameters().isRemoteSysLog();

			// if the source array is not configured or disabled for remote system log host
			// setting, we just ignore it.
			if (srcIsRemoteSysLog && (srcRemoteSysLogHost != null) && !srcRemoteSysLogHost.equals("0.0.0.0")) {
				boolean dstIsRemoteSysLog = dstArray.getParameters().isRemoteSysLog();
				String dstRemoteSysLogHost = dstArray.getParameters().getRemoteSysLogHost();
				if (dstIsRemoteSysLog && (dstRemoteSysLogHost != null) && !dstRemoteSysLogHost.equals("0.0.0.0")) {
					// Host names are compared case-insensitively. Two different enabled hosts are
					// reported as not to be copied, so the destination keeps its own host.
					if (!srcRemoteSysLogHost.equalsIgnoreCase(dstRemoteSysLogHost)) {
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

}
