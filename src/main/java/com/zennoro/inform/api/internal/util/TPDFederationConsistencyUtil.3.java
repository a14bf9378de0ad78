package com.zennoro.inform.api.internal.util;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.federation.TPDFedPortInfo;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TPDFederationConsistencyUtil {
    private static boolean HOST_CHECK_INCLUDE_PATHS = true;

    private final TPDHostManagerIfc hostManager;
    private final TPDObjectSetManagerIfc objectSetManager;

    /**
     * Path maps of one array: unassigned WWPN / iSCSI name counts and the host owning each WWPN / iSCSI name.
     */
    public class ArrayMaps {
        private TPDStorageArray array;
        private TreeMap<String, Integer> allUnassignedWwpnCountMap;
        private TreeMap<String, Integer> allUnassignedIscsiNameCountMap;
        private Map<String, String> allWwpnHostMap;
        private  Map<String, String> allIscsiNameHostMap;

        public ArrayMaps(final TPDStorageArray array) {
            this.array = array;
            if (HOST_CHECK_INCLUDE_PATHS) {
                this.allUnassignedWwpnCountMap = new TreeMap<>();
                this.allUnassignedIscsiNameCountMap = new TreeMap<>();
                this.allWwpnHostMap = new HashMap<>();
                this.allIscsiNameHostMap = new HashMap<>();
                getArrayPathMaps(array, allUnassignedWwpnCountMap, allUnassignedIscsiNameCountMap, allWwpnHostMap, allIscsiNameHostMap);
            }
        }
    }


    private void checkDomainSetConsistency(
            final List<TPDStorageArray> arrayList,
            final CheckFederationConsistencyResult result) {
        if (TPDCollectionUtil.nullOrEmpty(arrayList)) {
            return;
        }
        final Map<String, List<TPDStorageArray>> domainSetMap = new HashMap<>();
        for (final TPDStorageArray array : arrayList) {
            for (final TPDObjectSet objectSet : objectSetManager.getObjectSets(array, TPDObjectSetType.DOMAIN)) {
                // The federation's own domain set is left out of the comparison and is never
                // proposed for copying.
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
        // Each domain set name maps to the arrays that hold a set of that name. The list order
        // follows arrayList, so the first entry is the earliest array.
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
                // The second lookup can return null even though the set was listed for that array.
                // Remove index 1 before index 0, so that index 0 still points at the source when
                // both are missing.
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
                    // Both arrays still hold the set here, so a member mismatch blocks copying.
                    // With saveResult true, the mismatch is also recorded in the result.
                    okToCopy = ! checkDomainSetConflict(srcDomainSet, dstDomainSet, srcArray, dstArray, result, true);
                }
            } else {
                // With three or more arrays, each array is compared with the first one that has
                // the set. Copying is allowed only if none of them differ.
                okToCopy = ! checkDomainSetConflict(domainSetName, arrayListInMap, result);
            }
            if (okToCopy) {
                //Take src domain set copy to all systems that do not have that domain set
                final TPDStorageArray srcArray = arrayListInMap.get(0);
                // Every other array in arrayList that lacks the set gets a copy from the source,
                // not just the arrays that were in the map.
                arrayList.stream()
                         .filter(array -> ! array.getUID().equals(srcArray.getUID()))
                         .filter(array -> objectSetManager.getObjectSet(array, domainSetName, TPDObjectSetType.DOMAIN) == null)
                         .forEach(array -> result.addDomainSetToBeCopied(objectSetManager.getObjectSet(srcArray, domainSetName, TPDObjectSetType.DOMAIN), srcArray, array));
            } else {
                // Only conflicts among more than two arrays are recorded here. The two-array case
                // has already saved its detailed mismatch inside checkDomainSetConflict.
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
     * Returns true as soon as one array's set differs from the first non-null set found, so any
     * later arrays are not compared. Arrays whose lookup returns null are skipped.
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
     * Returns true when the two member lists differ. The result is recorded only if saveResult is
     * set and result, srcArray and dstArray are all non-null. Both member lists may be extended by
     * the merge below.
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
            // A domain already queued for copying from src to dst only counts as a dst member if
            // it is also a src member of this set. This stops a pending copy from appearing as a
            // mismatch.
            List<String> domainNameList = result.getDomainNameListToBeCopied(srcArray, dstArray);
            if (! TPDCollectionUtil.nullOrEmpty(domainNameList)) {
                domainNameList.stream().filter(domainName -> srcMemberList.contains(domainName)).filter(domainName -> ! dstMemberList.contains(domainName)).forEach(domainName -> {
                    dstMemberList.add(domainName);
                });
            }
            // The same merge runs in the other direction, so domains queued from dst to src count
            // as src members.
            domainNameList = result.getDomainNameListToBeCopied(dstArray, srcArray);
            if (! TPDCollectionUtil.nullOrEmpty(domainNameList)) {
                domainNameList.stream().filter(domainName -> dstMemberList.contains(domainName)).filter(domainName -> ! srcMemberList.contains(domainName)).forEach(domainName -> {
                    srcMemberList.add(domainName);
                });
            }
        }

        final List<String> srcMembersNotInDstList = new ArrayList<>();
        final List<String> dstMembersNotInSrcList = new ArrayList<>();

        // The TreeSets drop duplicate members and sort them. A name listed twice on one side still
        // matches a single entry on the other side.
        getMismatchedStrings(new TreeSet<>(srcMemberList), new TreeSet<>(dstMemberList), srcMembersNotInDstList, dstMembersNotInSrcList);

        if (srcMembersNotInDstList.isEmpty() && dstMembersNotInSrcList.isEmpty()) {
            return false;
        } else {
            if (saveResult  && (result != null) && (srcArray != null) && (dstArray != null)) {
                // Three message variants cover members on both sides, members only on dst, and
                // members only on src. Each list is shortened with joinMax3.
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
     * This is the OIU form of the conflict check. The result is always recorded, and pending
     * copies are merged in only from src to dst.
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
                    // The source domain is looked up through the OIU manager. It counts toward dst
                    // only if its set names include this set, and a null domain or null set-name
                    // list leaves dst unchanged.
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


    private void checkHostConsistency(
            final Map<TPDHost, HostMaps> srcArrayHostMaps,
            final TPDStorageArray dstArray,
            final int checkOptions,
            final Map<String, List<String>> systemSmartSanPortsMap,
            final CheckFederationConsistencyResult result) {
        // A null or empty source map means nothing is checked.
        if (srcArrayHostMaps != null && ! srcArrayHostMaps.isEmpty()) {
            ArrayMaps dstArrayMaps = null;
            for (final TPDHost srcHost : srcArrayHostMaps.keySet()) {

                // Inform hosts and shadow objects are never copied or compared.
                if (isInformHost(srcHost) || srcHost.isShadowObject()) {
                    // Inform host is excluded from federation
                    continue;
                }

                final HostMaps srcHostMaps = srcArrayHostMaps.get(srcHost);

                final TPDHost dstHost = hostManager.getHost(dstArray, srcHost.getName());
                if (dstHost == null) {
                    //for copy of host, take into consideration of system SmartSan Ports Map, path count
                    // initialize dst array maps only if needed
                    if (dstArrayMaps == null) {
                        dstArrayMaps = new ArrayMaps(dstArray);
                    }
                    if (canHostBeCopied(srcHostMaps, dstArrayMaps, checkOptions, systemSmartSanPortsMap, result)) {
                        result.addHostToBeCopied(srcHost, srcHostMaps.array, dstArray);
                    }
                } else {
                    // A host with the same name on the destination is compared instead of copied.
                    // The result is recorded with saveResult true.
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
        final TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        // For TPAR sources, the full host list from the OIU manager replaces the srcHostVOList
        // that was passed in.
        List<SrcHostVO> allSrcHostList = oiuManager.getAllHosts(srcArray.getArrayType(), srcArray.getArrayUID(), true);
        if (srcArray.getArrayType() != null && srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())) {
            srcHostVOList = allSrcHostList;
        }

        Map<String, SrcHostVO> oiuHostMap = new HashMap<>();
        if (srcHostVOList != null) {

            //hosts using a federation peer port are to be ignored
            Set<String> toBeIgnoredPortWWNs = getToBeIgnoredHostNames();
            // A host is dropped when any of its port WWNs matches a federation peer port. Hosts
            // are keyed by name, so a later host with the same name replaces an earlier one.
            for (SrcHostVO oiuHost : srcHostVOList) {
                boolean ignoreHost = false;
                //check to see if the wwpns are to be ignored before putting into hostmap
                if (oiuHost.getPortWWNs() != null) {
                    for (WWN64 wwn64 : oiuHost.getPortWWNs()) {
                        if (toBeIgnoredPortWWNs.contains(wwn64.toNonHyphenString())) {
                            ignoreHost = true;
                        }
                    }
                }
                if (!ignoreHost) {
                    oiuHostMap.put(oiuHost.getName(), oiuHost);
                }
            }

            //dst array maps, initialized when first needed
            TreeMap<String, Integer> allDstUnassignedWwpnCountMap = null;
            Map<String, String> allDstWwpnHostMap = null;

            // This loop runs over srcHostVOList rather than the map, so ignored hosts are skipped
            // by the null check. A duplicate name is processed once for each entry, both times
            // using the last stored entry.
            for (SrcHostVO srcHost : srcHostVOList) {
                //get valid host from hostMap
                SrcHostVO fullSrcHostInfo = oiuHostMap.get(srcHost.getName());

                if (fullSrcHostInfo != null) {
                    // for TPAR, make sure host descriptor has all the fields populated, including domain info, etc.
                    if (srcArray.getArrayType() != null && srcArray.getArrayType().equalsIgnoreCase(SourceArrayTypeEnum.TPAR.name())) {
                        // Descriptors passed in for TPAR are filled in from the full listing
                        // before any comparison is made.
                        srcHost.setOperatingSystem(fullSrcHostInfo.getOperatingSystem());
                        srcHost.setPersona(fullSrcHostInfo.getPersona());
                        srcHost.setDomain(fullSrcHostInfo.getDomain());
                    }


                    TreeMap<String, Integer> srcWwpnMap = null;
                    // When path checking is off, srcWwpnMap stays null and so do the destination
                    // maps. Both downstream checks must accept null.
                    if (HOST_CHECK_INCLUDE_PATHS) {
                        srcWwpnMap = new TreeMap<>();
                        List<WWN64> srcHostPathList = srcHost.getPortWWNs();
                        if (! TPDCollectionUtil.nullOrEmpty(srcHostPathList)) {
                            for (final WWN64 srcHostPath : srcHostPathList) {
                                // Counts how often each non-hyphenated WWPN appears on the host,
                                // so a repeated path yields a count of 2.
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
                        checkOIUHostConflict(srcHost, dstHost, srcWwpnMap, result, srcArray, dstArray);
                    }
                }
            }
        }
    }

    /**
     * Collects the peer port WWNs of every member of every federation. These values are later
     * compared with source WWNs in non-hyphenated form.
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

}
