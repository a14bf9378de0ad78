package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDUser;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class TPDFederationConsistencyUtil
{

    /** Whether host checks also collect and compare the host paths. */
    private static boolean HOST_CHECK_INCLUDE_PATHS = true;

    public static final List<String> RESERVED_USER_LIST = Arrays.asList(TPDFederationConsistencyUtil.RESERVED_USERS);

    private final TPDHostManagerIfc hostManager;

    private final TPDUserManagerIfc userManager;

    private String sessionUserName;

    private String sessionPassword;

    private TPDAuthenticationMethod sessionAuthMethod;


    /**
     * Compares the SNMP manager IP addresses of two arrays as sets, so order and duplicates are
     * ignored. Returns true when both sets match, including when neither array has managers. A
     * mismatch is added to the result only when a result is given, but false is returned either
     * way.
     */
    private static boolean checkMismatchedSnmpParameters(TPDSNMPConfig srcSnmpConfig, TPDSNMPConfig dstSnmpConfig, TPDStorageArray srcArray, TPDStorageArray dstArray, CheckFederationConsistencyResult result) {
        TreeSet<String> srcMgrList;
        TreeSet<String> dstMgrList;
        // Missing or empty managers count as an empty set, so two arrays without SNMP managers
        // match.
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
                // The template fills %0 with the destination name and %1 with up to three
                // destination managers. The source managers are reported as the value of the
                // setting.
                result.addSettingNotToBeCopied("SNMP", joinMax3(srcMgrList), srcArray, dstArray, true, "snmpConfiguredInDst", "SNMP is configured in %0 with different SNMP managers: %1", dstArray.getName(), joinMax3(dstMgrList));
            }
            return false;
        }
        return true;
    }

    private static List<String> getSnmpManagerList(TPDSNMPConfig snmpConfig) {
        List<String> mgrList = new ArrayList<>();
        if (!TPDCollectionUtil.nullOrEmpty(snmpConfig.getManagers())) {
            snmpConfig.getManagers().forEach(mgrObj -> mgrList.add(mgrObj.getIpAddress()));
        }
        return mgrList;
    }

    private static boolean isConflictCheckedAlready(Set<String> conflictSysetmsSet, TPDStorageArray srcArray, TPDStorageArray dstArray) {
        // The key is destination then source, so this is true only when the pair was already
        // recorded in the reverse direction (source;destination) and need not be reported twice.
        return conflictSysetmsSet.contains(dstArray.getWWN() + ";" + srcArray.getWWN());
    }

    /**
     * Counts occurrences: the first sighting stores 1, and each later one adds 1.
     */
    private static void increment(Map<String, Integer> map, String key) {
        Integer cnt = map.get(key);
        map.put(key, cnt == null ? 1 : cnt + 1);
    }

    /**
     * Joins at most the first three elements in iteration order and adds "..." when there are
     * more. For example, [a, b, c, d] gives "a, b, c..." and [a, b] gives "a, b". An empty
     * collection gives "".
     */
    private static String joinMax3(AbstractCollection<? extends Object> collection) {
        if (collection.isEmpty()) {
            return "";
        }
        if (collection.size() < 4) {
            return StringUtils.join(collection, ", ");
        }
        // Converts to an array because the range form of join needs indexed access. Indexes 0 to 3
        // (exclusive) pick exactly three elements.
        return StringUtils.join(collection.toArray(new Object[collection.size()]), ", ", 0, 3) + "...";
    }

    /**
     * Same output as the collection form. This overload takes lists and keeps their order.
     */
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
     * may change it freely.
     */
    private static List<String> getObjectSetMembers(TPDObjectSet objectSet) {
        if (objectSet != null && !TPDCollectionUtil.nullOrEmpty(objectSet.getMembers())) {
            return new ArrayList<>(objectSet.getMembers());
        }
        return new ArrayList<>();
    }

    /**
     * Orders privileges by the name of their domain on the given array. The domains are looked up
     * again on every comparison. Privileges whose domain cannot be found sort after all named
     * ones. Non-static because it uses the enclosing userManager.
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
            // Elements must be TPDDomainPriv; anything else fails the cast.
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
                return domain1.getName().compareTo(domain2.getName());
            }
        }

    }

    private static boolean isNoDomain(TPDDomain domain) {
        // Domain ID 0 is treated like a missing domain, and both are shown as "all".
        return domain == null || domain.getID() == 0;
    }

    private static String getDomainName(TPDDomain domain) {
        return isNoDomain(domain) ? "all" : domain.getName();
    }

    private static boolean isNoDomain(String domainName) {
        // A null name, an empty name and TPDDomain.NAME_NONE all mean no domain.
        return domainName == null || domainName.isEmpty() || domainName.equals(TPDDomain.NAME_NONE);
    }

    private static String getDomainName(String domainName) {
        return isNoDomain(domainName) ? "all" : domainName;
    }

    private static class IgnoreCaseComparator<T> implements Comparator<T> {
        @Override
        public int compare(T object1, T object2) {
            // Compares by toString() ignoring case, so "abc" and "ABC" are equal. Null elements
            // are not allowed.
            return object1.toString().compareToIgnoreCase(object2.toString());
        }
    }

    private boolean isInformHost(TPDBaseObject hostObject) {
        return isInformHost(hostObject, this.hostManager);
    }

    /**
     * True only when the host has a host agent whose OS is "inform", in any letter case.
     */
    public static boolean isInformHost(TPDBaseObject hostObject, TPDHostManagerIfc hostManager) {
        TPDHostAgent hostAgent;
        try {
            if (hostManager == null) {
                // With no manager given, the one from the global TPDApi instance is used.
                hostManager = TPDApi.getInstance().getHostManager();
            }
            hostAgent = hostManager.getHostAgentByHostID((TPDHost) hostObject);
        }
        catch (TPDException ex) {
            // A failed lookup counts as "not an inform host" rather than an error.
            hostAgent = null;
        }
        return hostAgent != null && hostAgent.getOS() != null && hostAgent.getOS().equalsIgnoreCase("inform");
    }

    private static boolean isBitSet(int val, int bit) {
        // True only when every bit set in the mask is also set in val. For example, isBitSet(6, 2)
        // is true and isBitSet(4, 6) is false. A mask of 0 is always true.
        return (val & bit) == bit;
    }

    private static String showNtpServers(String ntpServerStr) {
        if (ntpServerStr == null) {
            return "";
        }
        // Turns a whitespace-separated server list into a comma list, so "a  b" becomes "a, b".
        // Leading whitespace gives an empty first entry: " a" becomes ", a".
        return String.join(", ", ntpServerStr.split("\\s+"));
    }

    private boolean isReservedUser(TPDBaseObject userObject) {
        TPDArrayUser user = (TPDArrayUser) userObject;
        // A user is reserved if the user manager says so or if the name is in the fixed reserved
        // list.
        return this.userManager.isReservedUser(user) || RESERVED_USER_LIST.contains(user.getName());
    }

    private Map<String, List<TPDArrayUser>> getUserListMap(List<TPDStorageArray> arrayList) {
        Map<String, List<TPDArrayUser>> userListMap = new HashMap<>();
        // The session credentials must be set before connectors are used to read users.
        this.userManager.setCredential(this.sessionUserName, this.sessionPassword, this.sessionAuthMethod);
        for (TPDStorageArray array : arrayList) {
            try {
                // Arrays whose users cannot be read are left out of the map, not stored with an
                // empty list. The connector is found by getUID(), while the map key is
                // getArrayUID().
                List<TPDArrayUser> userList = this.userManager.getConnector(array.getUID()).getUsers();
                userListMap.put(array.getArrayUID(), userList);
            }
            catch (TPDException e) {
            }
        }
        return userListMap;
    }

    /**
     * Any map argument may be null to skip collecting that data. Counts go up once per path, so a
     * WWPN reached over two paths counts 2.
     */
    private void getHostPathMaps(TPDHost host, Map<String, Integer> wwpnMap, Map<String, Integer> iscsiNameMap, Map<String, Boolean> wwpnActiveMap, Map<String, Boolean> iscsiNameActiveMap) {
        IList<TPDHostPath> hostPathList = this.hostManager.getHostPaths(host);
        if (!TPDCollectionUtil.nullOrEmpty(hostPathList)) {
            for (TPDHostPath hostPath : hostPathList) {
                if (hostPath instanceof TPDFCHostPath) {
                    // WWNs are turned into strings so that keys match between arrays.
                    String hostWWN = TPDStringUtil.getWWNString(((TPDFCHostPath) hostPath).getHostWWN());
                    if (wwpnMap != null) {
                        increment(wwpnMap, hostWWN);
                    }
                    if (wwpnActiveMap != null) {
                        // A path counts as active when it has a port. For a name seen on several
                        // paths, the last path read wins.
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
        // Unlike the per-host variant, a null path list is not checked here.
        for (TPDHostPath hostPath : allHostPathList) {
            if (hostPath instanceof TPDFCHostPath) {
                TPDFCHostPath fcHostPath = (TPDFCHostPath) hostPath;
                String hostWWN = TPDStringUtil.getWWNString(fcHostPath.getHostWWN());
                // A path with an empty host UID is counted as not assigned to any host.
                if (allUnassignedWwpnCountMap != null && StringUtils.isEmpty(hostPath.getHostUID())) {
                    increment(allUnassignedWwpnCountMap, hostWWN);
                }
                if (allWwpnHostMap != null) {
                    if (StringUtils.isNotEmpty(hostPath.getHostName())) {
                        allWwpnHostMap.put(hostWWN, hostPath.getHostName());
                    }
                    else {
                        // Falls back to the WWN itself so that every path has a display value.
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

    public class HostMaps
    {
        private TPDStorageArray array;

        private TPDHost host;

        private TreeMap<String, Integer> wwpnMap;

        private TreeMap<String, Integer> iscsiNameMap;

        private Map<String, Boolean> wwpnActiveMap;

        private Map<String, Boolean> iscsiNameActiveMap;

        private Map<String, String> allWwpnHostMap;

        private Map<String, String> allIscsiNameHostMap;

        public HostMaps(TPDStorageArray array, TPDHost host)
        {
            this.array = array;
            this.host = host;
            // When path checks are turned off, all path maps stay null.
            if (HOST_CHECK_INCLUDE_PATHS)
            {
                this.wwpnMap = new TreeMap<>();
                this.iscsiNameMap = new TreeMap<>();
                this.wwpnActiveMap = new HashMap<>();
                this.iscsiNameActiveMap = new HashMap<>();
                this.allWwpnHostMap = new HashMap<>();
                this.allIscsiNameHostMap = new HashMap<>();
                // Collects counts and activity for this host's own paths. The array-wide name maps
                // are used to name the owners of other paths; the unassigned counts are not needed
                // here and are skipped by passing null.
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

    public class ArrayMaps
    {
        private TPDStorageArray array;

        private TreeMap<String, Integer> allUnassignedWwpnCountMap;

        private TreeMap<String, Integer> allUnassignedIscsiNameCountMap;

        private Map<String, String> allWwpnHostMap;

        private Map<String, String> allIscsiNameHostMap;

        public ArrayMaps(TPDStorageArray array)
        {
            this.array = array;
            if (HOST_CHECK_INCLUDE_PATHS)
            {
                this.allUnassignedWwpnCountMap = new TreeMap<>();
                this.allUnassignedIscsiNameCountMap = new TreeMap<>();
                this.allWwpnHostMap = new HashMap<>();
                this.allIscsiNameHostMap = new HashMap<>();
                // Collects the unassigned counts and the owner names over all paths of the array.
                getArrayPathMaps(array,
                    allUnassignedWwpnCountMap,
                    allUnassignedIscsiNameCountMap,
                    allWwpnHostMap,
                    allIscsiNameHostMap);
            }
        }
    }

    /**
     * Groups the inputs and output lists of a port redundancy check. Each setter returns this so
     * that calls can be chained.
     */
    public class CheckPortRedundancyParams
    {
        private TreeMap<String, Integer> srcMap;

        private TreeMap<String, Integer> dstMap;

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

    public static class Configuration
    {
        private Long id;
        private String uid;
        private String wwn;
        private String name;

        public Configuration()
        {
            // uid, wwn and name stay null here. equals and hashCode call methods on every field,
            // so they need all four values to be non-null.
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
            this(system.getID(),
                system.getUID(),
                TPDStringUtil.getWWNString(system.getWWN()),
                system.getName());
        }

        public Configuration(TPDLdapConfig ldapConfig)
        {
            // Objects without a WWN use their UID for both uid and wwn.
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

        /**
         * Users have no numeric ID, so 0 is used.
         */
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
     * The superclass id (a Long) is fixed at 1 or comes from a domain. The string id is kept
     * separately and is read through getObjectId().
     */
    public static class OIUConfiguration extends Configuration
    {
        private String id;
        private String hostOSName;
        private String hostPersona;


        public OIUConfiguration()
        {
            super(0L, null, null, null);
        }

        public OIUConfiguration(String id, String uid, String wwn,String name,String hostOSName, String hostPersona)
        {
            // Every OIU object built this way has superclass id 1, so equality rests on uid, wwn
            // and name.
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
                // getId() here returns the superclass Long id. The string id, OS name and persona
                // do not take part in equality or the hash.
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
     * A message key with a fallback template and its arguments, filled in later for display.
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
}
