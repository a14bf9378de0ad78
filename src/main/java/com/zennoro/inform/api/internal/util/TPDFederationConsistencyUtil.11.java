package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import java.util.ArrayList;
import java.util.List;

public class TPDFederationConsistencyUtil {

    /**
     * Type keys are distinct powers of two (1, 2, 4, 8), so they can also be combined as a mask,
     * e.g. DOMAINS | HOSTS = 5.
     */
    public static final Integer DOMAINS = 1;
    public static final Integer DOMAINSETS = 2;
    public static final Integer HOSTS = 4;
    public static final Integer HOSTSETS = 8;

    public static class SystemNotToBeCopiedList {
        private Configuration system;
        private boolean objectExisted;
        private List<Reason> reasonList;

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

        /**
         * The existed flag is OR-ed in, so once any reason reports that the object already exists
         * on this system it stays true; every call adds one more reason.
         */
        public void add(boolean objectExisted, String msgKey, String msgTmpl, Object... msgArgs) {
            this.objectExisted |= objectExisted;
            getReasonList().add(new Reason(msgKey, msgTmpl, msgArgs));
        }
    }

    public static class ObjectToBeCopiedList {
        private Configuration object;
        private Configuration system;
        private List<Configuration> systemList;

        public ObjectToBeCopiedList() {
        }

        public ObjectToBeCopiedList(Configuration object, Configuration system) {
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

    public static class CheckOIUFederationConsistencyResult extends CheckFederationConsistencyResult {

        public void addObjectToBeCopied(Integer objectType, Configuration object, OIUStorageArray srcArray, TPDStorageArray dstArray) {
            // Entries are grouped by the bit-flag type constant; the list for a type is created on
            // first use, so a type with nothing added has no key at all.
            List<ObjectToBeCopiedList> objectList = (List) getToBeCopiedMap().get(objectType);
            if (objectList == null) {
                objectList = new ArrayList<>();
                getToBeCopiedMap().put(objectType, objectList);
            }
            Configuration srcSystem = new OIUConfiguration(srcArray);
            ObjectToBeCopiedList objectToBeCopiedList = null;
            // Entries are matched on the object and its source system, so copying the same object
            // from two source arrays gives two entries, each with its own destination list.
            for (ObjectToBeCopiedList wrapper : objectList) {
                if (wrapper.getObject().equals(object) && wrapper.getSystem().equals(srcSystem)) {
                    objectToBeCopiedList = wrapper;
                }
            }
            if (objectToBeCopiedList == null) {
                objectToBeCopiedList = new ObjectToBeCopiedList(object, srcSystem);
                objectList.add(objectToBeCopiedList);
            }
            // Destinations are appended without a duplicate check, so adding the same destination
            // twice lists it twice.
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
            // A null source array is allowed here, unlike in addObjectToBeCopied, and is kept as a
            // null source system on the entry.
            Configuration srcSystem = srcArray == null ? null : new OIUConfiguration(srcArray);
            ObjectNotToBeCopiedList objectNotToBeCopiedList = null;
            // Without a source array, only entries that have no source system match.
            for (ObjectNotToBeCopiedList wrapper : objectList) {
                // Matches an entry on both the object and the source system; a null source only
                // matches a null source, so an object refused without a source array is tracked
                // apart from the same object refused from a given array.
                if (wrapper.getObject().equals(object) && ((srcSystem == null && wrapper.getSystem() == null) || (srcSystem != null && (wrapper.getSystem() != null && wrapper.getSystem().equals(srcSystem))))) {
                    objectNotToBeCopiedList = wrapper;
                    break;
                }
            }
            if (objectNotToBeCopiedList == null) {
                objectNotToBeCopiedList = new ObjectNotToBeCopiedList(object, srcSystem);
                objectList.add(objectNotToBeCopiedList);
            }
            // One entry per object and source gathers every destination array together with the
            // reason it was refused there.
            objectNotToBeCopiedList.add(dstArray, objectExisted, msgKey, msgTmpl, msgArgs);
        }

        public List<String> getOIUHostNameListToBeCopied(OIUStorageArray srcArray, TPDStorageArray dstArray) {
            List<String> hostNameList = new ArrayList<>();
            List<ObjectToBeCopiedList> hostList = (List) getToBeCopiedMap().get(TPDFederationConsistencyUtil.HOSTS);
            if (!TPDCollectionUtil.nullOrEmpty(hostList)) {
                for (ObjectToBeCopiedList objectWrapper : hostList) {
                    // The source is matched by the OIU array UID and each destination by the
                    // storage array UID; a name is added at most once per entry, because the inner
                    // loop stops at the first matching destination.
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

        public List<String> getOIUHostNameListNotToBeCopied(OIUStorageArray srcArray, TPDStorageArray dstArray) {
            List<String> hostNameList = new ArrayList<>();
            List<ObjectNotToBeCopiedList> hostList = (List) getNotToBeCopiedMap().get(TPDFederationConsistencyUtil.HOSTS);
            if (!TPDCollectionUtil.nullOrEmpty(hostList)) {
                for (ObjectNotToBeCopiedList objectWrapper : hostList) {
                    // Entries recorded without a source system are skipped, so objects refused
                    // with no source array never show up in this list.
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

        public List<String> getDomainNameListToBeCopied(OIUStorageArray srcArray, TPDStorageArray dstArray) {
            List<String> domainNameList = new ArrayList<>();
            List<ObjectToBeCopiedList> domainList = (List) getToBeCopiedMap().get(TPDFederationConsistencyUtil.DOMAINS);
            if (!TPDCollectionUtil.nullOrEmpty(domainList)) {
                for (ObjectToBeCopiedList objectWrapper : domainList) {
                    // Only domains, not domain sets, are read here, since the lookup uses the
                    // DOMAINS key alone.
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
            // The binding is turned into a string only when present, so a missing binding gives
            // null instead of failing.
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

    public static class SnmpInArray {
        private TPDSNMPConfig snmpConfig;

        public SnmpInArray(TPDSNMPConfig snmpConfig) {
            this.snmpConfig = snmpConfig;
        }

        public List<String> getManagers() {
            List<String> managerList = new ArrayList<>();
            // Each manager is listed by its name, or by its IP address when it has no name, or
            // else by its community string, so the list has one entry per configured manager.
            for (TPDSNMPMgr manager : snmpConfig.getManagers()) {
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

    public static class DomainInArray {
        private String name;
        private boolean isSet;
        private List<String> setNames;

        /**
         * A domain set is marked as a set and has no set names of its own.
         */
        public DomainInArray(TPDObjectSet domainSet) {
            name = domainSet.getName();
            isSet = true;
            setNames = new ArrayList<>();
        }

        public DomainInArray(TPDDomain domain) {
            name = domain.getName();
            isSet = false;
            // A domain with no set names, or a null list, gets a new empty list, so getSetNames()
            // never returns null; a non-empty list is kept as the same list the domain returned.
            if (!TPDCollectionUtil.nullOrEmpty(domain.getSetNames())) {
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

    public static class HostInArray {
        private String name;
        private boolean isSet;
        private List<String> setNames;
        private long totalExportedSize;

        public HostInArray(TPDObjectSet hostSet) {
            name = hostSet.getName();
            isSet = true;
            setNames = new ArrayList<>();
            // The exported size starts at zero for both hosts and host sets, and nothing in this
            // class changes it.
            totalExportedSize = 0;
        }

        public HostInArray(TPDHost host) {
            name = host.getName();
            isSet = false;
            // As with domains, a host with no set names gets an empty list rather than null.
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

        public UserInArray(TPDStorageArray array, TPDArrayUser user) {
            name = user.getName();
            domains = new ArrayList<>();
            roles = new ArrayList<>();
            for (TPDDomainPriv domainPriv : user.getDomainPriv()) {
                // Each domain privilege is resolved by domain ID against the given array;
                // privileges whose domain is not found are skipped, so domains and roles stay the
                // same length and pair up by index.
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

        /**
         * Each setter replaces the earlier value rather than merging into it.
         */
        public void setLdap(TPDLdapConfig ldapConfig) {
            ldap = new LdapInArray(ldapConfig);
        }

        public NtpInArray getNtp() {
            return ntp;
        }

        public void setNtp(String ntpServer) {
            // A null or empty NTP server leaves the NTP entry unset, so getNtp() returns null in
            // that case rather than an empty entry.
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

        /**
         * The domain, host and user lists are created on first access, so these getters never
         * return null.
         */
        public List<DomainInArray> getDomains() {
            if (domains == null) {
                domains = new ArrayList<>();
            }
            return domains;
        }

        public void addDomain(TPDObjectSet domainSet) {
            boolean found = false;
            for (DomainInArray domainInArray : getDomains()) {
                // A set and a plain domain with the same name are kept as two entries; only an
                // entry of the same kind and name counts as a duplicate.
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
                // Plain domains are compared by name only among entries that are not sets.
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
                // Host sets and hosts are deduplicated separately by name, the same as domains.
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
                // Users are deduplicated by name alone; a second user with the same name is
                // ignored even if it comes from another array, and its domain privileges are then
                // never looked up.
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
