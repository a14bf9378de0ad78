package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks whether hosts and host sets on a source system can be copied to destination systems
 * without conflicting with what is already there, and records each decision in a result object.
 */
public class TPDFederationConsistencyUtil {
    private final TPDHostManagerIfc hostManager;
    private final TPDUserManagerIfc userManager;
    private final TPDObjectSetManagerIfc objectSetManager;
    private static boolean HOST_CHECK_INCLUDE_PATHS = true;
    
    /**
     * Returns true when the source host must not be copied onto the destination host that has the
     * same name. Every branch that finds a conflict also records a reason in result, so the return
     * value and the recorded reasons always agree.
     */
    private boolean checkOIUHostConflict(@Nonnull SrcHostVO srcHost, TPDHost dstHost, TreeMap<String, Integer> srcWwpnMap, 
    		CheckOIUFederationConsistencyResult result, OIUStorageArray srcArray, TPDStorageArray dstArray) {
    	
        boolean conflict = false;
        // A source name containing "SSMC_OIU_" marks a system host. This check runs before the
        // destination is looked at, so such a host is refused even when the destination host is an
        // ordinary one.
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
            // StringUtils.equals treats two null domains as equal, so a host that has no domain on
            // either side does not count as a domain mismatch.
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
            
            // The WWPN checks run even after a domain conflict has been recorded, so a single host
            // can collect several reasons for not being copied.
            if (HOST_CHECK_INCLUDE_PATHS) {
                
                //Check WWPN compatibility
                final TreeMap<String, Integer> dstWwpnMap = new TreeMap<String, Integer>();
                final Map<String, Boolean> dstWwpnActiveMap = new HashMap<String, Boolean>();
                // Only the WWPN-to-path-count map and the active map are filled for the
                // destination. The null arguments skip the other two outputs.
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
                // When WWPNs are missing on both sides, one combined message is recorded instead
                // of two separate one-sided messages.
                if (!srcWwpnNotInDstList.isEmpty() && !dstWwpnNotInSrcList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffWwpnsInHostBothSrcAndDst", "At least 1 WWPN of host %1 is assigned to system %2 but not found in system %4: %3; in system %4 but not found in system %2: %5.", srcHost.getName(), srcArray.getName(), joinMax3(srcWwpnNotInDstList), dstArray.getName(), joinMax3(dstWwpnNotInSrcList));
                    conflict = true;
                } else if (!dstWwpnNotInSrcList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "srcHostAlreadyExistsOnDst", "Host %1 already exists on system %2.", srcHost.getName(), dstArray.getName());
                    conflict = true;
                } else if (!srcWwpnNotInDstList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "diffWwpnsInHostSrcOnly", "At least 1 WWPN of host %1 is assigned to system %3 but not found in system %2: %4.", srcHost.getName(), dstArray.getName(), srcArray.getName(), joinMax3(srcWwpnNotInDstList));
                    conflict = true;
                }
                
                // When the WWPN sets match exactly, the host already exists on the destination.
                // This is reported even if a path count difference was recorded just above, so
                // both reasons can be stored.
                if (srcWwpnNotInDstList.isEmpty() && dstWwpnNotInSrcList.isEmpty()) {
                    result.addHostNotToBeCopied(srcHost, srcArray, dstArray, true, "srcHostAlreadyExistsOnDst", "Host %1 already exists on system %2.", srcHost.getName(), dstArray.getName());
                    conflict = true;
                }
            }
        }
        return conflict;
    }
    
    /**
     * Checks each non-shadow host set on the source against the destination. A set missing from
     * the destination is a copy candidate. A set present on both sides goes through the conflict
     * check.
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
                        // A domain blocks the copy only when it is absent on the destination and
                        // is not already planned to be copied there.
                        if (userManager.getDomain(dstArray, srcHostSet.getDomain()) == null
                                && !result.isDomainToBeCopied(srcHostSet.getDomain(), srcArray, dstArray)) {
                            result.addHostSetNotToBeCopied(srcHostSet, srcArray, dstArray, false, "srcHostSetDomainNotInDst", "Host set %1 in domain %2 in system %3, but domain %2 not found in system %4.", srcHostSet.getName(), srcHostSet.getDomain(), srcArray.getName(), dstArray.getName());
                            okToCopy = false;
                        }
                    }
                    
                    List<String> hostNameListNotToBeCopied = result.getHostNameListNotToBeCopied(srcArray, dstArray);
                    // The names are the members of the source set, looked up by name on the
                    // destination.
                    List<String> dstHostNameList = getObjectSetMembers(srcHostSet);
                    List<String> hostNameListCannotCopy = new ArrayList<String>();
                    if (!TPDCollectionUtil.nullOrEmpty(dstHostNameList)) {
                        List<String> dstHostList = new ArrayList<String>();
                        for(String dstHostName : dstHostNameList) {
                            TPDHost dstHost = hostManager.getHost(dstArray, dstHostName);
                            // A member host that is missing on the destination only blocks the set
                            // if that host was already refused for copying. Otherwise the host is
                            // expected to be copied along with the set.
                            if (dstHost == null) {
                                if (hostNameListNotToBeCopied.contains(dstHostName)) {
                                    hostNameListCannotCopy.add(dstHostName);
                                }
                                continue;
                            }
                            // A member host that already exists on the destination must be in the
                            // same domain as the set. StringUtils.equals counts null and null as a
                            // match.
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
     * Does the same check for an OIU source. For a 3PAR-type source, the host set list passed in
     * is ignored and every host set on the source is used instead.
     */
    private void checkOIUHostSetConsistency(OIUStorageArray srcArray, TPDStorageArray dstArray, CheckOIUFederationConsistencyResult result,
    		List<ObjectSet> objectSetList) throws OIUException {
    	
    	TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
    	Map<String, ObjectSet> srcHostSetAllListMap = oiuManager.getAllHostSets(srcArray.getArrayType(), srcArray.getArrayUID(), true);
    	
    	if(srcArray.getArrayType()!=null && srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())){
    		objectSetList = new ArrayList<ObjectSet>();
    		objectSetList.addAll(srcHostSetAllListMap.values());
    	}
    	
    	Set<ObjectSet> srcHostSetListToBeConsidered = new HashSet<>();
    	
    	for(ObjectSet objectSet : objectSetList){
    		// Sets named in the list but not found on the source are skipped silently. The HashSet
    		// removes duplicate names that resolve to the same set.
    		if(srcHostSetAllListMap.containsKey(objectSet.getName())){
    			srcHostSetListToBeConsidered.add(srcHostSetAllListMap.get(objectSet.getName()));
    		}
    	}
        
        if (!TPDCollectionUtil.nullOrEmpty(srcHostSetListToBeConsidered)) {
            for(ObjectSet srcHostSet : srcHostSetListToBeConsidered) {
                TPDObjectSet dstHostSet = objectSetManager.getObjectSet(dstArray, srcHostSet.getName(), TPDObjectSetType.HOST);
                if (dstHostSet == null) {
                    boolean okToCopy = true;
                    List<String> hostNameListNotToBeCopied = result.getOIUHostNameListNotToBeCopied(srcArray, dstArray);
                    List<String> dstHostNameList = srcHostSet.getMembers()==null ? new ArrayList<String>() : new ArrayList<String>(srcHostSet.getMembers());
                    List<String> hostNameListCannotCopy = new ArrayList<String>();
                    if (!TPDCollectionUtil.nullOrEmpty(dstHostNameList)) {
                        List<String> dstHostList = new ArrayList<String>();
                        for(String dstHostName : dstHostNameList) {
                            TPDHost dstHost = hostManager.getHost(dstArray, dstHostName);
                            // No domain comparison is made here, so dstHostList stays empty and
                            // only refused member hosts can block the copy.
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
                	checkOIUHostSetConflict(srcHostSet, dstHostSet, result, srcArray, dstArray);
                }
            }
        }
    }
    
    /**
     * Federation-wide check. It groups host sets by name across all arrays, then decides for each
     * name whether it can be copied to the arrays that lack it.
     */
    private void checkHostSetConsistency(List<TPDStorageArray> arrayList, int checkOptions, CheckFederationConsistencyResult result) {
        if (!TPDCollectionUtil.nullOrEmpty(arrayList)) {
            Map<String, List<TPDStorageArray>> hostSetMap = new HashMap<String, List<TPDStorageArray>>();
            for(TPDStorageArray array : arrayList) {
                IList<TPDObjectSet> hostSetList = objectSetManager.getObjectSets(array, TPDObjectSetType.HOST);
                if (!TPDCollectionUtil.nullOrEmpty(hostSetList)) {
                    for(TPDObjectSet hostSet : hostSetList) {
                        // hostSetMap maps each host set name to the arrays that hold it, in the
                        // order of arrayList.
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
                // A name found on only one array has nothing to conflict with, so that array
                // becomes the copy source.
                if (arrayListInMap.size() == 1) {
                    okToCopy = true;
                } else if (arrayListInMap.size() == 2) {
                    TPDStorageArray srcArray = arrayListInMap.get(0);
                    TPDStorageArray dstArray = arrayListInMap.get(1);
                    TPDObjectSet srcHostSet = objectSetManager.getObjectSet(srcArray, hostSetName, TPDObjectSetType.HOST);
                    TPDObjectSet dstHostSet = objectSetManager.getObjectSet(dstArray, hostSetName, TPDObjectSetType.HOST);
                    // This re-checks the lookup. Index 1 is removed before index 0 so that
                    // removing one entry does not shift the other index.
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
                        // Both sets exist, so the copy is allowed only when they do not conflict.
                        okToCopy = !checkHostSetConflict(srcHostSet, dstHostSet, checkOptions, srcArray, dstArray, result, true);
                    }
                } else {
                    // With three or more arrays, each array's set is compared with the first set
                    // that was found.
                    okToCopy = !checkHostSetConflict(hostSetName, arrayListInMap, checkOptions, result);
                }
                if (okToCopy) {
                    // The first array left in the list is the copy source. Every other array that
                    // lacks the set becomes a target.
                    TPDStorageArray srcArray = arrayListInMap.get(0);
                    TPDObjectSet srcHostSet = objectSetManager.getObjectSet(srcArray, hostSetName, TPDObjectSetType.HOST);
                    for(TPDStorageArray array : arrayList) {
                        if (array.getUID().equals(srcArray.getUID())) {
                            continue;
                        }
                        if (objectSetManager.getObjectSet(array, hostSetName, TPDObjectSetType.HOST) == null) {
                            // A set whose domain is missing on the target, and is not planned to
                            // be copied there, is skipped for that array only. The other arrays
                            // still receive it.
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
     * Uses the first array that actually holds the set as the reference. It stops at the first
     * conflict, so later arrays are not checked or recorded once one conflict is found. Returns
     * false when fewer than two arrays hold the set.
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
}
