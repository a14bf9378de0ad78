package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TPDFederationConsistencyUtil {

  private static boolean HOST_CHECK_INCLUDE_PATHS = true;

  /**
   * Bit flag tested in checkOptions. When it is set, ports already owned by a differently named
   * destination host still block the copy, but no message is added for them.
   */
  public final static Integer ALLOW_DIFF_HOSTNAME_SAME_WWPNS = 1;

  private final TPDHostManagerIfc hostManager;
  private final TPDUserManagerIfc userManager;
  private final TPDObjectSetManagerIfc objectSetManager;




  /**
   * Holds one destination system's port maps, used when deciding whether hosts can be copied to
   * it. The maps are built only when HOST_CHECK_INCLUDE_PATHS is set, and are null otherwise.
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
      if (HOST_CHECK_INCLUDE_PATHS){
        allUnassignedWwpnCountMap = new TreeMap<>();
        allUnassignedIscsiNameCountMap = new TreeMap<>();
        allWwpnHostMap = new HashMap<>();
        allIscsiNameHostMap = new HashMap<>();

        // Fills all four maps in one pass over the array, so they describe the same snapshot of
        // that system's paths.
        getArrayPathMaps(array, allUnassignedWwpnCountMap, allUnassignedIscsiNameCountMap,
                         allWwpnHostMap, allIscsiNameHostMap);
      }
    }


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

      Map<String, List<TPDStorageArray>> hostMap = new HashMap<>();

      for (TPDStorageArray array : arrayList)
      {
        IList<TPDHost> hostList = hostManager.getHosts(array);

        if (!TPDCollectionUtil.nullOrEmpty(hostList))
        {
          for (TPDHost host : hostList)
          {
            // System hosts and shadow objects are never counted, so they cannot create or add to a
            // conflict for a host name.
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

      Map<TPDStorageArray, ArrayMaps> allDstArrayMaps = new HashMap<>();

      // Each host name takes one of three paths: found on one system, found on two and compared
      // for conflicts, or found on three or more and compared all together.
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

          // Removing index 1 before index 0 keeps the indexes valid. If index 0 went first, the
          // destination entry would shift down to 0.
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
            // srcArray and dstArray were taken before the removals above, so both still refer to
            // the two systems that have a host with this name.
            HostMaps srcHostMaps = new HostMaps(srcArray, srcHost);
            okToCopy = !checkHostConflict(srcHostMaps, dstHost, checkOptions, result, dstArray, true);
          }
        } else {
          okToCopy = !checkHostConflict(hostName, arrayListInMap, checkOptions);
        }

        // Index 0 is the source for the copy, and the host is offered only to systems that have no
        // host with this name. A conflict among more than two systems is reported once, with no
        // destination.
        if (okToCopy) {
          TPDStorageArray srcArray = arrayListInMap.get(0);
          TPDHost srcHost = hostManager.getHost(srcArray, hostName);
          HostMaps srcHostMaps = new HostMaps(srcArray, srcHost);
          for (TPDStorageArray array : arrayList) {
            // UIDs are compared instead of object identity, so the source system is never chosen
            // as its own destination.
            if (!array.getUID().equals(srcArray.getUID()) && hostManager.getHost(array, hostName) == null) {
              ArrayMaps dstArrayMaps = null;
              // Each destination's path maps are built at most once per check and reused for every
              // host, so the scan of that system is not repeated.
              if (HOST_CHECK_INCLUDE_PATHS) {
                dstArrayMaps = allDstArrayMaps.get(array);
                if (dstArrayMaps == null) {
                  dstArrayMaps = new ArrayMaps(array);
                  allDstArrayMaps.put(array, dstArrayMaps);
                }
              }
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
    // All the checks below run even after one fails, so every reason a host cannot be copied is
    // recorded in the result and not only the first.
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



    // Port checks run only when path checking is on and the destination is not listed in
    // systemSmartSanPortsMap. For listed systems the WWPN and iSCSI checks are skipped entirely.
    if (HOST_CHECK_INCLUDE_PATHS && !systemSmartSanPortsMap.containsKey(dstArrayMaps.array.getUID()))
    {
      List<String> srcWwpnsNotInAllDstList = new ArrayList<>();
      List<String> srcWwpnCountsNotEnoughInAllDstList = new ArrayList<>();
      checkPortRedundancy(new CheckPortRedundancyParams(srcHostMaps.wwpnMap,
                                                        dstArrayMaps.allUnassignedWwpnCountMap)
                              .srcActiveMap(srcHostMaps.wwpnActiveMap)
                              .allDstHostMap(dstArrayMaps.allWwpnHostMap)
                              .notEnoughList(srcWwpnCountsNotEnoughInAllDstList)
                              .srcNotInDstList(srcWwpnsNotInAllDstList));

      if (!srcWwpnsNotInAllDstList.isEmpty()) {
        List<String> wwpnList = new ArrayList<>();
        List<String> hostList = new ArrayList<>();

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
        // No missing WWPN belongs to another host on the destination, so they are simply absent
        // there. Personas 7 and 13 skip this check, and it blocks the copy only when at least one
        // missing WWPN is active on the source.
        if (wwpnList.isEmpty()) {
          if (srcHostMaps.host.getPersona() != 7 && srcHostMaps.host.getPersona() != 13) {
            // The cast unboxes the map value, so a missing WWPN without an entry in wwpnActiveMap
            // would throw a NullPointerException here.
            boolean active = srcWwpnsNotInAllDstList.stream().filter(wwpn -> (Boolean) srcHostMaps.wwpnActiveMap.get(wwpn)).findFirst().isPresent();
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

      // Filled by checkPortRedundancy for WWPNs that are visible on the destination but on fewer
      // ports than needed; the message states at least 2.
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
        // Same rule as for WWPNs: absent iSCSI names block the copy only for personas other than 7
        // and 13, and only when one of them is active on the source.
        if (iscsiNameList.isEmpty()) {
          if (srcHostMaps.host.getPersona() != 7 && srcHostMaps.host.getPersona() != 13) {
            boolean active = srcIscsiNamesNotInAllDstList.stream().filter(iscsiName -> (Boolean) srcHostMaps.iscsiNameActiveMap.get(iscsiName)).findFirst().isPresent();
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
      // A domain given as "set:NAME" refers to a domain set. For example, "set:prod" is looked up
      // as domain set "prod" after the 4-character prefix is removed.
      if (srcHostDomain.startsWith("set:")) {
        String srcHostDomainSet = srcHostDomain.substring(4);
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


}
