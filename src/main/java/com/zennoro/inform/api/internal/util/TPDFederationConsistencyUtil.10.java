package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDUser;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Nested types that record objects and reasons for federation copy and consistency checks,
 * and the methods that queue, look up and list those objects per array.
 */
public class TPDFederationConsistencyUtil  {

	public static final Integer DOMAINS = 1 << 0;

	public static final Integer DOMAINSETS = 1 << 1;

	public static final Integer HOSTS = 1 << 2;

	public static final Integer HOSTSETS = 1 << 3;

	public static final Integer USERS = 1 << 4;

	public static final Integer SETTINGS =
			LDAP + SYSLOG + SNMP + NTP;

	public static class Reason {

		private String msgKey;

		private String msgTmpl;

		private Object[] msgArgs;

		public Reason(String msgKey,
		              String msgTmpl,
		              Object... msgArgs) {
			this.msgKey = msgKey;
			this.msgTmpl = msgTmpl;
			this.msgArgs = msgArgs;
		}

		public String getMsgKey() {
			return msgKey;
		}

		public void setMsgKey(String msgKey) {
			this.msgKey = msgKey;
		}

		public String getMsgTmpl() {
			return msgTmpl;
		}

		public void setMsgTmpl(String msgTmpl) {
			this.msgTmpl = msgTmpl;
		}

		public Object[] getMsgArgs() {
			return msgArgs;
		}

		public void setMsgArgs(Object[] msgArgs) {
			this.msgArgs = msgArgs;
		}
	}

	public static class SystemNotToBeCopiedList {

		private Configuration system;

		private boolean objectExisted;

		private List<Reason> reasonList;

		public SystemNotToBeCopiedList() {
		}

		public SystemNotToBeCopiedList(Configuration system) {
			this.system = system;
			this.objectExisted = false;
			this.reasonList = new ArrayList<>();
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

		public void add(boolean objectExisted,
		                String msgKey,
		                String msgTmpl,
		                Object... msgArgs) {
			this.objectExisted = this.objectExisted || objectExisted;
			getReasonList().add(new Reason(msgKey, msgTmpl, msgArgs));
		}

	}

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
			Configuration dstSystem = array == null ? new Configuration() : new Configuration(array);
			Optional<SystemNotToBeCopiedList> systemNotToBeCopiedListOptional = getSystemList().stream().filter(wrapper -> wrapper.getSystem().equals(dstSystem)).findFirst();
			SystemNotToBeCopiedList systemNotToBeCopiedList = systemNotToBeCopiedListOptional.isPresent() ? systemNotToBeCopiedListOptional.get() : null;
			if( systemNotToBeCopiedList == null){
				systemNotToBeCopiedList = new SystemNotToBeCopiedList(dstSystem);
				getSystemList().add(systemNotToBeCopiedList);
			}
			systemNotToBeCopiedList.add(objectExisted,msgKey,msgTmpl, msgArgs);
		}
	}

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
			return checkObjectTypes == 0 ? SETTINGS + RESOURCES : checkObjectTypes;
		}

		public Integer getCheckOptions() {
			return checkOptions;
		}

		public Map<String, List<String>> getSystemSmartSanPortsMap() {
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

	public static class CheckOIUFederationConsistency {

		private int checkObjectTypes;

		private OIUStorageArray srcArray;

		private List<TPDStorageArray> arrayList;

		public CheckOIUFederationConsistency() {
			this(0, null);
		}

		public CheckOIUFederationConsistency(int checkObjectTypes,
		                                     OIUStorageArray srcArray) {
			this.checkObjectTypes = checkObjectTypes;
			this.srcArray = srcArray;
			this.arrayList = new ArrayList<>();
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
			if (!arrayList.contains(array))
				arrayList.add(array);
		}

	}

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
			Configuration srcSystem = new Configuration(srcArray);
			Optional<ObjectToBeCopiedList> objectNotToBeCopiedListOptional = objectList.stream().filter(wrapper -> wrapper.getObject().equals(object) && wrapper.getSystem().equals(srcSystem)).findFirst();
			ObjectToBeCopiedList objectToBeCopiedList = objectNotToBeCopiedListOptional.isPresent() ? objectNotToBeCopiedListOptional.get() : null;
			if (objectToBeCopiedList == null) {
				objectToBeCopiedList = new ObjectToBeCopiedList(object, srcSystem);
				objectList.add(objectToBeCopiedList);
			}
			objectToBeCopiedList.add(dstArray);
		}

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

	public static class CheckFederationConsistencyResult extends SyncFederation {

		private String sourceArrayName;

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
			Configuration srcSystem = srcArray == null ? null: new Configuration(srcArray);
			ObjectNotToBeCopiedList objectNotToBeCopiedList = null;
			for( ObjectNotToBeCopiedList wrapper : objectList ){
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

}
