package com.zennoro.inform.api.internal.util;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.OIUException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class TPDFederationConsistencyUtil {
	/**
	 * Bit flags combined into the checkTypes mask and tested with isBitSet, so several settings
	 * can be checked in one call.
	 */
	public static final Integer LDAP = 32;
	public static final Integer SYSLOG = 64;
	public static final Integer SNMP = 128;
	public static final Integer NTP = 256;
	private final TPDUserManagerIfc userManager;
	private final TPDObjectSetManagerIfc objectSetManager;

	private void checkDomainSetConsistency(TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result) {
		IList<TPDObjectSet> srcDomainSetList = objectSetManager.getObjectSets(srcArray, TPDObjectSetType.DOMAIN);
		if (TPDCollectionUtil.nullOrEmpty(srcDomainSetList)) {
			return;
		}
		for (TPDObjectSet srcDomainSet: srcDomainSetList) {
			// The system federation domain set and shadow objects are never compared or copied.
			if (srcDomainSet.getName().equals(".sys_federation_domain_set") || srcDomainSet.isShadowObject()) {
				continue;
			}
			TPDObjectSet dstDomainSet = objectSetManager.getObjectSet(dstArray, srcDomainSet.getName(), TPDObjectSetType.DOMAIN);
			// A domain set missing on the destination is marked for copying. One that exists on
			// both sides is checked for conflicts instead.
			if (dstDomainSet == null) {
				result.addDomainSetToBeCopied(srcDomainSet, srcArray, dstArray);
				continue;
			}
			
			checkDomainSetConflict(srcDomainSet, dstDomainSet, srcArray, dstArray, result, true);
		}
	}
	
	private void checkOIUDomainSetConsistency(OIUStorageArray srcArray, TPDStorageArray dstArray, CheckOIUFederationConsistencyResult result) throws OIUException {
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
			
			checkOIUDomainSetConflict(srcDomainSet, dstDomainSet, result, srcArray, dstArray);
		}
	}
	
	private void checkSystemSettingConsistency(List<TPDStorageArray> arrayList, Integer checkTypes, CheckFederationConsistencyResult result) {
		TPDStorageArray srcArray = null, dstArray = null;
		TPDLdapConfig srcLdapConfig = null;
		TPDSNMPConfig srcSnmpConfig = null;
		boolean conflict = false;
		List<TPDStorageArray>noLdapConfigList = new ArrayList<TPDStorageArray>();
		List<TPDStorageArray>noSnmpConfigList = new ArrayList<TPDStorageArray>();
		if (isBitSet(checkTypes, LDAP)) {
			int numArrayWithConfigureLdap = 0;
			for (TPDStorageArray array: arrayList) {
				// An array whose LDAP lookup throws is not counted here and is skipped again in
				// the loops below, so it is neither source, target nor conflict.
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
				// The first array with an LDAP config becomes the reference. Every later one is
				// compared against it, and the loop stops at the first mismatch.
				if (srcArray == null) {
					srcArray = array;
					srcLdapConfig = tmpLdapConfig;
					continue;
				}
				dstArray = array;
				// Only when exactly two arrays have LDAP the pairwise check gets the arrays and
				// result, so the mismatch is reported as a difference between those two. With more
				// arrays it runs with nulls, and a conflict is reported per array after the loop
				// instead.
				if (numArrayWithConfigureLdap == 2) {
					conflict = ! checkLdapParameters(tmpLdapConfig, srcLdapConfig, srcArray, dstArray, result);
				} else {
					conflict = ! checkLdapParameters(tmpLdapConfig, srcLdapConfig, null, null, null);
				}
				if (conflict){
					break;
				}
			}
			
			if (conflict) {
				// With exactly two configured arrays the conflict was already recorded by
				// checkLdapParameters, so only the case of more than two is reported here.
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
				srcArray = aStorageArray;
				String srcNtpServer = srcArray.getNTPServer();
				if (StringUtils.isNotEmpty(srcNtpServer)) {
					// Splitting on whitespace and using a TreeSet removes duplicates and sorts.
					// For example "b a  a" becomes [a, b], shown as "a, b".
					TreeSet<String> srcNtpServerSet = new TreeSet<String>(Arrays.asList(srcNtpServer.split("\\s+")));
					for (TPDStorageArray alternativeArray: arrayList) {
						// Arrays are matched by UID, so an array is never compared with itself.
						if (srcArray.getArrayUID().equals(alternativeArray.getArrayUID())) {
							continue;
						}
						String dstNtpServer = alternativeArray.getNTPServer();
						if (StringUtils.isEmpty(dstNtpServer)) {
							result.addSettingToBeCopied("NTP", String.join(", ", srcNtpServerSet), srcArray, alternativeArray);
							continue;
						}
						List<String> srcMembersNotInDstList = new ArrayList<String>();
						// Only servers of the source that the destination lacks are collected;
						// extra servers on the destination are ignored here. Because every array
						// takes a turn as source, the other direction is covered when the roles
						// swap.
						getMismatchedStrings(srcNtpServerSet, new TreeSet<String>(Arrays.asList(dstNtpServer.split("\\s+"))), srcMembersNotInDstList, null);
						
						if (! srcMembersNotInDstList.isEmpty()) {
							result.addSettingToBeCopied("NTP", String.join(", ", srcMembersNotInDstList), srcArray, alternativeArray);
						}
					} // inner for	
				} // not empty
			} // outer for
		} // NTP case


		if (isBitSet(checkTypes, SNMP)) {
			// State left over from the LDAP block is reset so SNMP picks its own reference array.
			conflict = false;
			srcArray = null;
			noSnmpConfigList = new ArrayList<TPDStorageArray>();
			srcSnmpConfig = null;
			// This counts arrays by the same rule the loop below uses to skip one: a non-null
			// config with at least one manager. The count decides whether a conflict is reported
			// pairwise or per array.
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
					conflict = ! checkMismatchedSnmpParameters(srcSnmpConfig, snmpConfig, srcArray, dstArray, result);
				} else {
					conflict = ! checkMismatchedSnmpParameters(srcSnmpConfig, snmpConfig, null, null, null);
				}
				if (conflict) {
					break;
				}
			}
			if (conflict) {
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
					result.addSettingToBeCopied("SNMP", joinMax3(getSnmpManagerList(srcSnmpConfig)), srcArray, tmpArray);
				}
			}
		}

		if (isBitSet(checkTypes, SYSLOG)) {
			conflict = false;
			srcArray = null;
			// This list is reused here to hold the arrays that have no remote syslog host.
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
				if (! StringUtils.equals(srcRemoteSysLogHost, remoteSysLogHost)) {
					conflict = true;
					// Only with exactly two configured arrays is the difference reported naming
					// both hosts. With more, every configured array is listed below.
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
				// On conflict nothing is copied. This is the last block of the method, so
				// returning skips only the copy step.
				return;
			}
			
			if(srcRemoteSysLogHost != null) {
				// move settings here.
				for (TPDStorageArray tmpArray: noSnmpConfigList) {
					result.addSettingToBeCopied("SYSLOG", srcRemoteSysLogHost, srcArray, tmpArray);
				}
			}
			
		}
	}
	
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
				// Only a difference in maximum volume retention blocks a domain that exists on
				// both arrays. It is reported with the values from both systems.
				if (srcDomain.getMaxVolumeRetention() != dstDomain.getMaxVolumeRetention()) {
					result.addDomainNotToBeCopied(srcDomain, srcArray, dstArray, true, "diffMaxVolRetentionInDomain", 
					"Maximum volume retention set in domain %1 in system %2: %3; system %4: %5.",
					getDomainName(srcDomain.getName()), srcArray.getName(), srcDomain.getMaxVolumeRetention(),
					dstArray.getName(), dstDomain.getMaxVolumeRetention());
				}
			}
		}
	}
	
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
					result.addDomainNotToBeCopied(srcDomain, srcArray, dstArray, true, "diffMaxVolRetentionInDomain", "Maximum volume retention set in domain %1 in system %2: %3; system %4: %5.", getDomainName(srcDomain.getName()), srcArray.getName(), Long.valueOf(srcDomain.getMaxVolumeRetention()), dstArray.getName(), Long.valueOf(dstDomain.getMaxVolumeRetention()));
				}
			}
		}
	}
	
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
		for (String domainName: domainMap.keySet()) {
			List<TPDStorageArray> arrayListInMap = domainMap.get(domainName);
			boolean okToCopy = false;
			// A domain present on only one array is copied from it to every other array.
			if (arrayListInMap.size() == 1) {
				okToCopy = true;
			} else if (arrayListInMap.size() == 2) {
				TPDStorageArray array1 = arrayListInMap.get(0);
				TPDStorageArray array2 = arrayListInMap.get(1);
				// The domain is fetched again per array. If it is no longer found, that array is
				// dropped from the candidates.
				TPDDomain domain1 = userManager.getDomain(array1, domainName);
				TPDDomain domain2 = userManager.getDomain(array2, domainName);
				// Index 1 is removed before index 0 so that the second removal still refers to the
				// original first element.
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
						result.addDomainNotToBeCopied(domain1, array1, array2, true, "diffMaxVolRetentionInDomain", "Maximum volume retention set in domain %1 in system %2: %3; system %4: %5.", getDomainName(domain1.getName()), array1.getName(), domain1.getMaxVolumeRetention(), array2.getName(), domain2.getMaxVolumeRetention());
					}
					else{
						okToCopy = true;
					}
				}
			} else {
				// With three or more arrays holding the domain, it can be copied only when all of
				// them have the same maximum volume retention.
				okToCopy = ! checkDomainConflict(domainName, arrayListInMap);
			}
			
			if (okToCopy) {
				TPDStorageArray srcArray = arrayListInMap.get(0);
				// The first array in the list is the source, and the domain is copied only to
				// arrays where it does not exist yet.
				arrayList.stream().filter(array -> ! array.getArrayUID().equals(srcArray.getArrayUID())).filter(array -> userManager.getDomain(array, domainName) == null).forEach(array -> result.addDomainToBeCopied(userManager.getDomain(srcArray, domainName), srcArray, array));
			} else {
				// Two-array conflicts were already reported above with both arrays named, so only
				// the case of more than two is reported here.
				if (arrayListInMap.size() > 2) {
					// if there are more than 2 entries, show user conflict immediately.
					result.addDomainNotToBeCopied(userManager.getDomain(arrayListInMap.get(0), domainName), null, null, true, "multipleDomainSettings", "Domain %1 is found on more than 1 systems but with different roles.", domainName);
				}
			}
		}
	}
	
	/**
	 * Returns true as soon as any array's maximum volume retention differs from the first one's.
	 * Each array in the list was added because it reported this domain.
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
}
