/*
 * Connects to external source arrays and exposes their ports, hosts, volumes and sets so they can
 * be chosen for migration. Most array-specific calls go to an ISourceArray plugin chosen by array
 * type. Connected arrays are recorded in two static maps keyed by the upper-cased array id, one
 * for credentials and one for array details, and the ArrayDetailsReader heartbeat polls them on a
 * configured number of minutes to keep the stored connection state in step with reachability.
 * Migration-source queries resolve item names to ids, widen the selection to every volume linked
 * through shared hosts or host sets, apply eligibility rules, and build an OiuMigrationSourceItem
 * listing volumes, hosts, host sets, volume sets and the supported migration types. Present and
 * unpresent calls find or create the peer host on the source array, then refresh plugin caches
 * under a per-array lock that refreshCache also takes.
 */
package com.zennoro.inform.api.direct;

import com.google.common.collect.Sets;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.TPDPeerMotionManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDFederationManagerUtil;
import com.zennoro.inform.api.internal.util.TPDMigrationUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDConnectResponse;
import com.zennoro.inform.data.comm.TPDConnectionDetailState;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.oiu.OIUFederationPortPair;
import com.zennoro.inform.data.oiu.OIUFederationPortsMap;
import com.zennoro.inform.data.oiu.OIUPort;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.pm.TPDPMTarget;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.KeyValuePair;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.oiu.objects.CapacityUnit;
import com.zennoro.inform.oiu.objects.HostID;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.HostandHostset;
import com.zennoro.inform.oiu.objects.OIUTrustedCredentials;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.OiuMigrationHost;
import com.zennoro.inform.oiu.objects.OiuMigrationHostSet;
import com.zennoro.inform.oiu.objects.OiuMigrationSourceItem;
import com.zennoro.inform.oiu.objects.OiuMigrationSourceObject;
import com.zennoro.inform.oiu.objects.OiuMigrationVolume;
import com.zennoro.inform.oiu.objects.OiuMigrationVolumeSet;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApi;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApiConstants;
import com.zennoro.inform.oiu.oiusrctpar.ITparSourceArray;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApi;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApiConstants;
import com.zennoro.inform.oiu.plugin.ISourceArray;
import com.zennoro.inform.oiu.plugin.OIUContextListener;
import com.zennoro.inform.oiu.plugin.SourceArrayFactory;
import com.zennoro.inform.oiu.plugin.ValidateCertImpl;
import com.zennoro.inform.oiu.rules.RulesFactory;
import com.zennoro.inform.oiu.rules.RulesImpls;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.HostPortTypeEnum;
import com.zennoro.inform.oiu.utils.MigrationTypeEnum;
import com.zennoro.inform.oiu.utils.NodeTypeEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.OperationalStateEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.TextToEnumConverter;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDJobScheduler;
import com.zennoro.inform.util.TPDPeriodicJob;
import com.zennoro.inform.util.TPDThreadContext;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Everything that must outlive one instance is static: the connection maps, the heartbeat reader,
 * the plugin cache and the per-array cache locks. Because of this, every instance of this manager
 * sees the same connected arrays.
 */
public class TPDOiuManager extends TPDNotificationManager implements TPDOiuManagerIfc {
	protected static Logger logger = Logger.getLogger(TPDOiuManager.class);

	private TPDApiAdapter adapter = null;
	private TPDMigrationUtil migrationUtil = null;
	private Map<String, ReentrantLock> clustersLock = null;
	// Lookup map containing arrayId and credentials mapping
	private static Map<String, OIUTrustedCredentials> tpdTrustedCredentialsMap = new ConcurrentHashMap<>();
	// Lookup map used to keep array details against the arrayId
	private static Map<String, SrcArrayVO> arrayIdOIUStorageArrayMap = new ConcurrentHashMap<>();
	/**
	 * Guards paired updates of the credentials map and the array-details map, so that
	 * connectToExternalSource and removeAccessibleSystem change both maps together. Reads of
	 * either map do not take this lock.
	 */
	private static Object CONNECTION_SYNC_LOCK = new Object();
	/**
	 * One heartbeat job is shared by all instances. The constructor creates it lazily while
	 * holding heartbeatLock, so only the first instance to get there schedules it.
	 */
	private static ArrayDetailsReader arrayDetailsReader;
	private static Object heartbeatLock = new Object();
	/**
	 * Plugin cache filled by getSrcPlugin and keyed by the upper-cased array type text.
	 */
	private static Map<String, ISourceArray> iSourceArrayMap = new HashMap<>();
	/**
	 * Holds one monitor object per array id, handed out by getRefreshCacheLock. updateCache and
	 * refreshCache synchronize on it, so cache writes and full rebuilds for the same array run one
	 * at a time.
	 */
	private static Map<String, Object> refreshCacheLockMap = new ConcurrentHashMap<>();

	/**
	 * Category strings accepted by getOIUMigrationSourceObjects, getOiuItemUIDS and
	 * getOIUMigrationSourceItemDetails. Any other value falls into the default branch: the first
	 * method then returns null, the second an empty list, and the third throws.
	 */
	private static final String CATEGORY_VOLUMES 	= "virtual-volumes";
	private static final String CATEGORY_HOST 		= "hosts";
	private static final String CATEGORY_VVSETS 	= "vv-sets";
	private static final String CATEGORY_HOSTSETS 	= "host-sets";

	/**
	 * Certificate store behind the three certificate methods. storeValidatedCertificateAndConnect
	 * records a fingerprint here before it connects.
	 */
	private ValidateCertImpl validateCert = null;
	private TPDObjectSetManagerIfc objectSetManager = null;
	/**
	 * Rules from RulesFactory. The detailed migration view asks them for the supported host
	 * operating systems and migration types.
	 */
	private RulesImpls rules = null;

	/**
	 * Takes the shared adapter and the object-set manager, then starts the shared heartbeat reader
	 * if none exists yet. Its interval comes from connections.heartbeatInterval, default 5, and
	 * ArrayDetailsReader replaces non-positive values with 5. Source plugins are initialized
	 * before the rules are loaded.
	 */
	private TPDOiuManager() {
		adapter = TPDApiAdapter.getInstance();
		validateCert = new ValidateCertImpl();
		objectSetManager = TPDApi.getInstance().getObjectSetManager();
		synchronized(heartbeatLock) {
			if(arrayDetailsReader == null) {
				arrayDetailsReader = new ArrayDetailsReader(
						ServerConfig.getValueAsInteger("connections.heartbeatInterval", 5) /* min */);
			}
		}
		initSourcePlugins();
		this.rules = RulesFactory.getRules();
	}

	/**
	 * If plugin start-up throws any exception, the context is torn down again and only a warning
	 * is logged, so the constructor still completes.
	 */
	private static void initSourcePlugins() {
		try {
			//Calls contextInitialized() method from OIUContextListener.
			OIUContextListener.contextInitialized();
		} catch (Exception e) {
			OIUContextListener.contextDestroyed();
			logger.warn("Unable to initialize OIU Sourceplugins");
		}
	}

	/**
	 * Update notifications are ignored by this manager.
	 */
	@Override
	public void newUpdateNotification(TPDUpdateNotification update) {}

	@Override
	public TPDManagerType getLoadType() { return TPDManagerType.FEDERATION;	}

	/**
	 * Returns a new list holding the keys of the array-details map, which are the upper-cased ids
	 * stored by connectToExternalSource. The order follows the concurrent map's iteration order.
	 */
	@Override
	public Collection<String> getAccessibleOIUSystems() {
		List<String> arrayUIDs = new ArrayList<>();
		for (Map.Entry<String, SrcArrayVO> entry : arrayIdOIUStorageArrayMap.entrySet()) {
			arrayUIDs.add(entry.getKey());
		}
		return arrayUIDs;
	}

	/**
	 * Returns null for an id that is not in the array-details map. Otherwise it builds a new
	 * OIUStorageArray on every call. The lookup is exact, so the caller must pass the upper-cased
	 * key.
	 */
	@Override
	public OIUStorageArray getAccessibleOIUSystem(String arrayUID) {
		SrcArrayVO srcArrayVO = null;
		srcArrayVO = arrayIdOIUStorageArrayMap.get(arrayUID);
		if (srcArrayVO == null) {
			return null;
		}
		return convertSrcArrayVOToOIUStorageArray(srcArrayVO);
	}

	@Override
	public OIUTrustedCredentials getAccessibleOIUSystemCredentials(String arrayUID) {
		return tpdTrustedCredentialsMap.get(arrayUID);
	}


	/**
	 * Builds candidate federation port pairs from the cached host ports of one connected array.
	 * Precondition: arrayUID must be a key in both static maps, because the credentials and array
	 * details are dereferenced directly.
	 */
	@Override
	public OIUFederationPortsMap getAvailOIUSystemPorts(String arrayUID) {
		Map<String, List<OIUFederationPortPair>> availPortsMap = new HashMap<>();
		List<OIUFederationPortPair> oiuFederationPortPairs = new ArrayList<>();
		Map<Long, List<OIUPort>> controllerNodeOIUPortMap = new HashMap<>();
		OIUTrustedCredentials tpdTrustedCredentials = tpdTrustedCredentialsMap.get(arrayUID);
		SrcArrayVO oiuStorageArray = arrayIdOIUStorageArrayMap.get(arrayUID);
		Map<Long, HostPortVO> controllerHostPortsMap = new HashMap<>();
		List<HostPortVO> hostPortVOList = oiuStorageArray.getHostPorts();

		// Keeps only HOST_PORT entries that pass validateHostPortData, grouped by controller node
		// id. Example: valid ports a and b on node 0 and c on node 1 give {0:[a,b], 1:[c]}.
		Map<Long, List<HostPortVO>> hostControllerPortMap =
				hostPortVOList.stream()
						.filter(port -> port.getType().equals(HostPortTypeEnum.HOST_PORT) &&
								validateHostPortData(port, arrayUID, tpdTrustedCredentials.getOiuArrayType()))
						.map(p -> new KeyValuePair<Long, HostPortVO>(p.getControllerNodeID(), p))
						.collect(Collectors.groupingBy(kv-> kv.getKey(),
								Collectors.mapping(kv->kv.getValue(), Collectors.toList())));

		// For TPAR arrays, controllers 0 to 7 are scanned in order. Each valid port becomes an
		// OIUPort filed under its own controller. A port on an even controller that has a partner
		// WWN is then paired with a port on controller id+1; for example, a port on node 2 looks
		// for its partner on node 3.
		if(tpdTrustedCredentials.getOiuArrayType().equals(SourceArrayTypeEnum.TPAR)) {
			for(Long i=0L; i < 8; i++) {
				List<HostPortVO> hostPort = hostControllerPortMap.get(i);
				if(hostControllerPortMap.containsKey(i)) {
				hostControllerPortMap.get(i).forEach(hp -> {
					Long controllerId = hp.getControllerNodeID();
					Long partnerIndex = controllerId+1;
				// WWNs are stored with hyphens removed, the same form getOIUSystemPorts uses for
				// its keys.
				OIUPort oiuPort = new OIUPort(TPDPortType.FC, hp.getFriendlyName(), hp.getPortWWN().toString().replace("-", ""),
						hp.getNodeWWN().toString().replace("-", ""), oiuStorageArray.getName(), hp.getStatus(), hp.getIsReady(),
						hp.getIsOffline(), hp.getIsFree());
				
				if(!controllerNodeOIUPortMap.containsKey(controllerId)) {
					controllerNodeOIUPortMap.put(controllerId, new ArrayList<OIUPort>());
				}

				controllerNodeOIUPortMap.get(controllerId).add(oiuPort);
				// Pairs are only started from even controllers, so each node pair (0,1), (2,3) and
				// so on yields its pairs once, seen from the even side.
				if(controllerId%2 == 0 && hp.getPartnerPortWWN() != null) {
					if(hostControllerPortMap.containsKey(partnerIndex)) {
						// The partner WWN is rendered as upper-case hex and compared with each
						// odd-side port's hyphen-free WWN text. If nothing matches, the first port
						// of the odd controller is used as the partner instead.
						String partnerPortWWN = hp.getPartnerPortWWN().toString(16).toUpperCase();
						HostPortVO hostPortVOPartner = hostControllerPortMap.get(partnerIndex).stream()
								.filter(hpVo -> hpVo.getPortWWN().toString().replace("-", "").equals(partnerPortWWN)).findFirst().orElse(null);
						if(hostPortVOPartner == null) {
							hostPortVOPartner = hostControllerPortMap.get(partnerIndex).get(0);
						}
						OIUPort partnerPort = new OIUPort(TPDPortType.FC, hostPortVOPartner.getFriendlyName(), 
								hostPortVOPartner.getPortWWN().toString().replace("-", ""),
								hostPortVOPartner.getNodeWWN().toString().replace("-", ""),
								oiuStorageArray.getName(), hostPortVOPartner.getStatus(), hostPortVOPartner.getIsReady(),
								hostPortVOPartner.getIsOffline(), hostPortVOPartner.getIsFree());

						OIUFederationPortPair oiuFederationPortPair1 = new OIUFederationPortPair(oiuPort, partnerPort);
						oiuFederationPortPairs.add(oiuFederationPortPair1);
					}
				}
			});
			}
		}
		} else {
			// For all other array types, controller ids are ignored. Every valid port is flattened
			// into one list and paired with its neighbour. First members are filed under
			// controller 0 and second members under controller 1.
			Long controllerId0 = 0L;
			Long controllerId1 = 1L;
			List<HostPortVO> portList0 = new ArrayList<>();
			List<OIUPort> oiuPortList0 = new ArrayList<>();
			List<OIUPort> oiuPortList1 = new ArrayList<>();

			// The flattened order follows the HashMap's iteration order over controller ids.
			hostControllerPortMap.keySet().stream().forEach(
					k -> portList0.addAll(hostControllerPortMap.get(k))
			);
			
			// Pair every port with the next one, the last one wraps around to the first
			for(int i=0; i < portList0.size(); i++) {
				HostPortVO hp0 = portList0.get(i);
				// Example: ports [A,B,C] give the pairs A-B, B-C and C-A. With a single port,
				// index 0 is also the last index, so that port is paired with itself.
				HostPortVO hp1 = i == portList0.size()-1 ? portList0.get(0) : portList0.get((i+1));
				
				// Missing WWNs become empty strings here, and the isFree flag is set to false on
				// both sides of every pair.
				String nodeWWN0 = hp0.getNodeWWN() != null ? hp0.getNodeWWN().toString().replace("-", "") : "";
				String portWWN0 = hp0.getPortWWN() != null ? hp0.getPortWWN().toString().replace("-", "") : "";
				String nodeWWN1 = hp1.getNodeWWN() != null ? hp1.getNodeWWN().toString().replace("-", "") : "";
				String portWWN1 = hp1.getPortWWN() != null ? hp1.getPortWWN().toString().replace("-", "") : "";
				
				OIUPort oiuPort0 = new OIUPort(TPDPortType.FC, hp0.getFriendlyName(), portWWN0, nodeWWN0, 
						oiuStorageArray.getName(), hp0.getStatus(), hp0.getIsReady(), hp0.getIsOffline(), false); 
				OIUPort oiuPort1 = new OIUPort(TPDPortType.FC, hp1.getFriendlyName(), portWWN1, nodeWWN1,
						oiuStorageArray.getName(), hp1.getStatus(), hp1.getIsReady(), hp1.getIsOffline(), false); 				
				
				OIUFederationPortPair oiuFederationPortPair = new OIUFederationPortPair(oiuPort0, oiuPort1);
				oiuFederationPortPairs.add(oiuFederationPortPair);
				
				oiuPortList0.add(oiuPort0);
				oiuPortList1.add(oiuPort1);
			}
			
			// With n ports, each port appears once in the controller 0 list, as a first member,
			// and once in the controller 1 list, as a second member.
			controllerNodeOIUPortMap.put(controllerId0, oiuPortList0);
			controllerNodeOIUPortMap.put(controllerId1, oiuPortList1);
		}
		Map<String, List<OIUFederationPortPair>> tpdPortPair = new HashMap<>();
		tpdPortPair.put(arrayUID, oiuFederationPortPairs);
		Map<String, Map<Long, List<OIUPort>>> tpdOiuPorts = new HashMap<>();
		tpdOiuPorts.put(arrayUID, controllerNodeOIUPortMap);
		return new OIUFederationPortsMap(tpdPortPair, tpdOiuPorts);
	}
	
	/**
	 * Looks for a free, ready host port whose partner WWN equals hostPortUID, read as hex after
	 * its hyphens are removed, and returns that port. The WWNs in the result keep their own
	 * toString form with hyphens. Returns null when the array is unknown, has no credentials, or
	 * no port matches. A hostPortUID that is not hex makes the BigInteger constructor throw
	 * NumberFormatException.
	 */
	@Override
	public OIUPort validateOIUPort(String arrayUID, String hostPortUID) {
		SrcArrayVO srcArrayVO = null;
		OIUTrustedCredentials tpdTrustedCredentials = null;
		srcArrayVO = arrayIdOIUStorageArrayMap.get(arrayUID);
		tpdTrustedCredentials = tpdTrustedCredentialsMap.get(arrayUID);
		if(srcArrayVO != null && tpdTrustedCredentials != null) {
			for(HostPortVO hostPortVO : srcArrayVO.getHostPorts()) {
				if(hostPortVO.getPartnerPortWWN() != null && hostPortVO.getPartnerPortWWN().equals(new BigInteger(hostPortUID.replace("-", ""), 16))
						&& hostPortVO.getIsFree() && hostPortVO.getIsReady()) {
					String nodeWWN = hostPortVO.getNodeWWN() != null ? hostPortVO.getNodeWWN().toString() : "";
					String portWWN = hostPortVO.getPortWWN() != null ?  hostPortVO.getPortWWN().toString() : "";
					OIUPort oiuPort = new OIUPort(TPDPortType.FC, hostPortVO.getFriendlyName(), portWWN, nodeWWN,
							srcArrayVO.getName(), hostPortVO.getStatus(), hostPortVO.getIsReady(), hostPortVO.getIsOffline(), 
							hostPortVO.getIsFree());
					return oiuPort;
				}
			}
		}
		return null;
	}

	@Override
	public void configureMigrationOIUSystemPorts(String arrayUID, String hostPortUID, String hostPairedPortUID, boolean validateZone) {
		return;
	}

	@Override
	public List<TPDLpid> getOIUSystemHostPorts(String arrayUID) {
		return new ArrayList<>();
	}

	/**
	 * Returns the array's host ports whose hyphen-free WWN is listed in portUIDs, keyed by that
	 * WWN text. Collectors.toMap throws IllegalStateException if two ports share a WWN. The array
	 * must be connected, because its details are dereferenced directly.
	 */
	@Override
	public Map<String, OIUPort> getOIUSystemPorts(String arrayUID, List<String> portUIDs) {
		OIUTrustedCredentials tpdTrustedCredentials = tpdTrustedCredentialsMap.get(arrayUID);
		SrcArrayVO oiuStorageArray = arrayIdOIUStorageArrayMap.get(arrayUID);
		List<HostPortVO> hostPortVOList = oiuStorageArray.getHostPorts();
		Map<String, OIUPort> oiuPortMap = hostPortVOList.stream()
				.filter(hp -> hp.getPortWWN() != null && portUIDs.contains(hp.getPortWWN().toString().replace("-", "")))
				.map(hp -> new KeyValuePair<String, OIUPort>(hp.getPortWWN().toString().replace("-", ""),
						new OIUPort(TPDPortType.FC,
								hp.getFriendlyName(),
								hp.getPortWWN().toString().replace("-", ""),
								hp.getNodeWWN() != null ? hp.getNodeWWN().toString().replace("-", "") : "",
										oiuStorageArray.getName(),
										hp.getStatus(),
										hp.getIsReady(),
										hp.getIsOffline(),
										hp.getIsFree()))
						).collect(Collectors.toMap(KeyValuePair::getKey, KeyValuePair::getValue));
		return oiuPortMap;
	}

	@Override
	public void cleanup(final String arrayUID) {
	}

	/**
	 * Deletes from the source array every host with at least one port WWN in portWWNs, compared as
	 * hyphen-free text. The host list is fetched with cached=true. If that fetch throws an
	 * OIUException that is not rethrown, hostVOs stays null and no host is removed. An array id
	 * without stored credentials does nothing.
	 */
	@Override
	public void removeInformHost(final String arrayUID, final List<String> portWWNs) throws OIUException {
		OIUTrustedCredentials tpdTrustedCredentials = null;
		if (arrayUID != null && portWWNs != null) {
			logger.info("removeInformHost called for  arrayUID"+arrayUID+ "portWWNs" +portWWNs);
		}
		tpdTrustedCredentials = tpdTrustedCredentialsMap.get(arrayUID);
		if(tpdTrustedCredentials != null) {
			logger.info("tpdTrustedCredentials.getOiuArrayType()--" +tpdTrustedCredentials.getOiuArrayType());
			ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(tpdTrustedCredentials.getOiuArrayType());
			List<SrcHostVO> hostVOs = null;
			try {
				hostVOs = srcPluginImpl.getAllHosts(arrayUID, true);
			} catch (OIUException ex) {
				if (tpdTrustedCredentials.getOiuArrayType().equals("3PAR") && tpdTrustedCredentials.getOiuArrayType().equals("TPAR") &&
						ex.getMessage().contains(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00006"))) {
					throw ex;
				}
			}
			if (hostVOs != null) {
				for(SrcHostVO srcHostVO : hostVOs) {
					boolean removeHost = false;
					if (srcHostVO.getPortWWNs() != null) {
						for(WWN64 portWWN : srcHostVO.getPortWWNs() ) {
							if(portWWN != null && portWWNs.contains(portWWN.toNonHyphenString())) {
								removeHost = true;
							}
						}
						if(removeHost) {
							logger.info("removeInformHost for arrayUID"+arrayUID+"Host name"+ srcHostVO.getName());
							srcPluginImpl.removeHost(arrayUID, srcHostVO.getName());
						}
					}
				}
			}
		}
	}

	/**
	 * Collects peer WWNs from the map values, skipping blank strings, and target WWNs from the map
	 * keys. Example: {K1:[P1,P2], K2:[P3]} gives peers [P1,P2,P3] and targets [K1,K2]. A host is
	 * created only when getPeerHost finds no host already carrying the peers. After a successful
	 * create, the host's cache entry is refreshed, which waits 10 seconds inside updateCache.
	 */
	@Override
	public void createDestInformHost(final String arrayUID, final String hostName,
			final Map<String, List<String>> destPortMap)  throws OIUException {
		OIUTrustedCredentials tpdTrustedCredentials = null;
		tpdTrustedCredentials = tpdTrustedCredentialsMap.get(arrayUID);
		try {
			List<WWN64> 	peerPortWWNs = new ArrayList<>();
			WWN64 hostPortWWN = null;
			List<WWN64> 	targetPortIds = new ArrayList<>();
			for (Map.Entry<String, List<String>> entry : destPortMap.entrySet()) {
				for (String pWWN : entry.getValue()) {
					if(StringUtils.isNotEmpty(pWWN)) {
						WWN64 wwn64 = new WWN64(pWWN);
						peerPortWWNs.add(wwn64);
					}
				}
				String hostport = entry.getKey();
				hostPortWWN = new WWN64(hostport);
				targetPortIds.add(hostPortWWN);
			}
			logger.info("createDestInformHost for arrayUID"+arrayUID+ "peerPortWWNs." + peerPortWWNs
					+ "targetPortIds" +targetPortIds+ "OiuArrayType" + tpdTrustedCredentials.getOiuArrayType());
			ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(tpdTrustedCredentials.getOiuArrayType());
			SrcHostVO peerHost = null;
			peerHost = getPeerHost(arrayUID, peerPortWWNs, peerHost, srcPluginImpl);
			if(peerHost == null) {
				SrcHostVO newHost = srcPluginImpl.createHost(arrayUID, hostName, targetPortIds, peerPortWWNs, null);
				if(newHost != null) {					
					updateCache(arrayUID, "host", Sets.newHashSet(newHost.getName()), null, srcPluginImpl);
				} else {
					logger.warn("newHost is null in createDestInformHost() for arrayUID " + arrayUID);
				}
			}
			return ;
		}catch (Exception ex) {
			// Every failure, including a plugin OIUException, is turned into one of two localized
			// OIUExceptions. Which one is chosen depends on whether the original message contains
			// the text under key OIUERRAPP00006.
			if(ex.getLocalizedMessage().contains(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00006"))) {
				logger.error("Unable to create peer host as cache is getting refreshed for arrayUID: " +arrayUID, ex);
				throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRMS10014"));
			}
			logger.error("Unable to create: "+arrayUID, ex);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRMS10006"));
		}
	}

	/**
	 * Counts matching pairs across both lists, so duplicates count more than once, and null
	 * entries in inList are skipped. Example: inList [A,B] and checkList [B,C] give 1. Both
	 * callers only test whether the result is above zero.
	 */
	private int getNumberOfMatches(final List<WWN64> inList, final List<WWN64> checkList) {
		int matches = 0;
		for (WWN64 inwwn : inList) {
			for (WWN64 ckwwn : checkList) {
				if(inwwn !=null && ckwwn.equals(inwwn)) {
					matches++;
				}
			}
		}
		return matches;
	}

	/**
	 * Ids without stored credentials are ignored. Otherwise this delegates to
	 * disconnectExternalSource with the stored credentials. The lookup uses arrayUID as given, so
	 * it must be the upper-cased key.
	 */
	@Override
	public void deleteAuthentication(final String arrayUID) throws OIUException {
		OIUTrustedCredentials createCreds = null;
		createCreds = tpdTrustedCredentialsMap.get(arrayUID);
		if(createCreds != null) {
			disconnectExternalSource(createCreds);
		}
	}

	/**
	 * Registers an array with its plugin. On success, the array details and credentials are stored
	 * under the upper-cased id, the credentials are marked CONNECTED with a cache refresh pending,
	 * and the federation and migration utilities are told the array is up.
	 */
	@Override
	public TPDConnectResponse connectToExternalSource(final OIUTrustedCredentials createCreds) throws OIUException {
		try {
			logger.info("connectToExternalSource called for OiuArrayType :" +createCreds.getOiuArrayType());
			ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(createCreds.getOiuArrayType());
			String ipAddress = createCreds.getIpAddress();
			int port = createCreds.getPort();
			// The address may carry a suffix after '@', which is dropped. A host:port before it
			// overrides the port field; for example, "h:8443@x" gives address "h" and port 8443.
			if (ipAddress.contains("@")) {
				String[] tokens = ipAddress.split("@");
				if (tokens[0].contains(":")) {
					String[] hostAndPort = tokens[0].split(":");
					ipAddress = hostAndPort[0];
					port = Integer.parseInt(hostAndPort[1]);
				} else {
					ipAddress = tokens[0];
				}
			}
			logger.info("connectToExternalSource called for ipAddress :"+ipAddress+ "Port :"+port);
			List<SrcArrayVO> srcArrayVOs = srcPluginImpl.addSourceArray(ipAddress, createCreds.getUserName(),
					createCreds.getPassword(), createCreds.getOiuArrayId(), port, createCreds.isSecure(),
					TPDAuthenticationMethod.CLEAR);
			// A plugin that returns no arrays counts as a failed connection. The OIUException
			// thrown here goes through the same failure handling below.
			if (srcArrayVOs.size() <  1) {
				throw new OIUException("Failed to connect to the array");
			}
			SrcArrayVO srcArrayVO = srcArrayVOs.get(0);
			// Only for TPAR does the id reported by the array replace the id and UID in the
			// credentials. Other types keep the id the caller supplied, so their map keys come
			// from the request.
			if (createCreds.getOiuArrayType().equals(SourceArrayTypeEnum.TPAR)) {
				createCreds.setOiuArrayId(srcArrayVO.getArrayID());
				createCreds.setArrayUID(srcArrayVO.getArrayID());
			}

			createCreds.setConnectionState(TPDConnectionState.CONNECTED);
			createCreds.setConnectionDetailState(TPDConnectionDetailState.CACHE_REFRESH_NEEDED);
			// Without an array id nothing is stored, yet the response still reports CONNECTED.
			if (createCreds.getOiuArrayId()!=null) {
				synchronized(CONNECTION_SYNC_LOCK) {
					// Keys are upper-cased, so every later lookup must pass the upper-cased id.
					arrayIdOIUStorageArrayMap.put(createCreds.getOiuArrayId().toUpperCase(), srcArrayVO);
					tpdTrustedCredentialsMap.put(createCreds.getOiuArrayId().toUpperCase(), createCreds);
				}
			}
			logger.info("Successfully connected to the array with details : System address =  " + createCreds.getIpAddress()
			+ " , User = " + createCreds.getUserName()
			+ " , Secure mode = " + createCreds.isSecure()
			+ " , System Id = " + createCreds.getOiuArrayId());
			//refresh the cluster connection state
			TPDFederationManagerUtil.getInstance().updateFederationClusterStates(createCreds.getOiuArrayId(), true);
			//refresh the migration status for a connection
			TPDMigrationUtil.getInstance().OiuConnectionChange(createCreds.getArrayUID(), true);

			return new TPDConnectResponse(createCreds.getOiuArrayId(), TPDConnectionState.CONNECTED, TPDConnectionDetailState.CACHE_REFRESH_NEEDED);
		} catch(OIUException e) {
			logger.error("Failed to connect to the array with details : System address = " + createCreds.getIpAddress()
			+ " , User = " + createCreds.getUserName()
			+ " , Secure mode = " + createCreds.isSecure()
			+ " , System Id = " + createCreds.getOiuArrayId()
			+ " , with error :  " + e.getMessage());
			if (createCreds.getOiuArrayId() != null &&
					!e.getMessage().equalsIgnoreCase("External storage system is already added. If necessary remove the array and add it again.")) {
				arrayIdOIUStorageArrayMap.remove(createCreds.getOiuArrayId());
				TPDFederationManagerUtil.getInstance().updateFederationClusterStates(createCreds.getOiuArrayId(), false);
				TPDMigrationUtil.getInstance().OiuConnectionChange(createCreds.getOiuArrayId(), false);
			}
			throw e;
		}
	}

	/**
	 * Maps the operational state to an overall state. STARTING, GOOD, STOPPING, STOPPED and
	 * RELOCATING give NORMAL; FAILED, PREDICTIVE_FAILURE and LOST_COMMUNICATION give FAILED;
	 * anything else stays UNKNOWN. The array type is filled in only when credentials exist under
	 * the upper-cased id.
	 */
	private OIUStorageArray convertSrcArrayVOToOIUStorageArray(SrcArrayVO srcArrayVO) {
		TPDOverallState tpdOverallState = TPDOverallState.UNKNOWN;
		if (srcArrayVO.getOpState().equals(OperationalStateEnum.STARTING)) {
			tpdOverallState = TPDOverallState.NORMAL;
		}
		if (srcArrayVO.getOpState().equals(OperationalStateEnum.GOOD) ||
				srcArrayVO.getOpState().equals(OperationalStateEnum.STOPPING) ||
				srcArrayVO.getOpState().equals(OperationalStateEnum.STOPPED) ||
				srcArrayVO.getOpState().equals(OperationalStateEnum.RELOCATING)){
			tpdOverallState = TPDOverallState.NORMAL;
		}
		if (srcArrayVO.getOpState().equals(OperationalStateEnum.FAILED) ||
				srcArrayVO.getOpState().equals(OperationalStateEnum.PREDICTIVE_FAILURE) ||
				srcArrayVO.getOpState().equals(OperationalStateEnum.LOST_COMMUNICATION)) {
			tpdOverallState = TPDOverallState.FAILED;
		}

		OIUStorageArray oiuStorageArray = new OIUStorageArray(srcArrayVO.getArrayID().toUpperCase(), srcArrayVO.getName(),
				"HPE", srcArrayVO.getModelType(), srcArrayVO.getFwVersion(), "", true, tpdOverallState);

		OIUTrustedCredentials tpdTrustedCredentials = tpdTrustedCredentialsMap.get(srcArrayVO.getArrayID().toUpperCase());
		if(tpdTrustedCredentials != null) {
			oiuStorageArray.setArrayType(tpdTrustedCredentials.getOiuArrayType().name());

		}
		return oiuStorageArray;

	}

	/**
	 * Removes the array from its plugin, drops its credentials under the upper-cased id, and
	 * clears the plugin cache. The array-details map keeps its entry, so getAccessibleOIUSystems
	 * still lists the id. With the credentials gone, the heartbeat no longer checks this array.
	 */
	@Override
	public void disconnectExternalSource(final OIUTrustedCredentials createCreds) throws OIUException {
		logger.info("DisconnectExternalSource called for OiuArrayType =" +createCreds.getOiuArrayType() + " ArrayId  ="+ createCreds.getOiuArrayId() );
		ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(createCreds.getOiuArrayType());
		srcPluginImpl.removeArray(createCreds.getOiuArrayId());
		tpdTrustedCredentialsMap.remove(createCreds.getOiuArrayId().toUpperCase());
		logger.info("Removed array from tpdTrustedCredentialsMap");
		clearCache(createCreds.getOiuArrayType().name(), createCreds.getOiuArrayId());
		logger.info("cleared Cache successfully");
	}

	/**
	 * Forgets the array locally by removing both map entries together under the connection lock,
	 * then clears its cache. It does not call removeArray on the plugin.
	 */
	@Override
	public void removeAccessibleSystem(final OIUTrustedCredentials createCreds) throws OIUException {
		synchronized(CONNECTION_SYNC_LOCK) {
			tpdTrustedCredentialsMap.remove(createCreds.getOiuArrayId().toUpperCase());
			arrayIdOIUStorageArrayMap.remove(createCreds.getOiuArrayId().toUpperCase());
		}
		clearCache(createCreds.getOiuArrayType().name(), createCreds.getOiuArrayId());
	}

	/**
	 * The fingerprint is stored before connecting, so it stays stored even if the connection then
	 * fails.
	 */
	@Override
	public void storeValidatedCertificateAndConnect(final OIUTrustedCredentials trustedCreds) throws OIUException {
		validateCert.storeValidatedCertificate(trustedCreds.getCertFingerprint());
		connectToExternalSource(trustedCreds);
	}

	@Override
	public TPDCertificate getCertificateToValidate(final String certFingerprint) {
		return validateCert.getCertificateToValidate(certFingerprint);
	}

	@Override
	public void removeCertificate(final String certFingerprint) {
		validateCert.removeCertificate(certFingerprint);
	}

	/**
	 * Does nothing when the array has no stored credentials. After the plugin call, the host-set
	 * and volume-set cache entries are refreshed one after the other. Each updateCache waits 10
	 * seconds under the array's cache lock, so a successful call takes at least 20 seconds.
	 */
	@Override
	public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, String vvSetName) throws OIUException {
		try {
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				srcPluginImpl.unpresentVolumeSetFromHostSet(arrayId, hostSetName, vvSetName);
				updateCache(arrayId, "hostset", Sets.newHashSet(hostSetName), null, srcPluginImpl);
				updateCache(arrayId, "volumeset", Sets.newHashSet(vvSetName), null, srcPluginImpl);
			}
		}catch (OIUException ex) {
			logger.error("Unable to unpresent volume set from hostset : " +ex);
			throw ex;
		}		
	}

	/**
	 * Same flow as the volume-set variant, except that the host-set and single-volume cache
	 * entries are refreshed, again costing two 10-second waits.
	 */
	@Override
	public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, String volumeName) throws OIUException {
		try {
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				srcPluginImpl.unpresentVolumeFromHostSet(arrayId, hostSetName, volumeName);
				updateCache(arrayId, "hostset", Sets.newHashSet(hostSetName), null, srcPluginImpl);
				updateCache(arrayId, "volume", Sets.newHashSet(volumeName), null, srcPluginImpl);
			}
		}catch (OIUException ex) {
			logger.error("Unable to unpresent volume from hostset : " +ex);
			throw ex;
		}		
	}

	@Override
    public TPDBaseObject getDomainObject(String arrayId,String arrayType, String domainName) throws OIUException{
		// The domain is always read from the plugin with cached=true.
		ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
		return srcPluginImpl.getDomainObject(arrayId, domainName, true);
	}

	@Override
    public List<TPDDomain> getAllDomainObjects(String arrayId, String arrayType, boolean cached) throws OIUException {
		ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
		return srcPluginImpl.getAllDomainObjects(arrayId,cached);
	}

	/**
	 * Makes a heartbeat call to connected arrays
	 */
	private class ArrayDetailsReader extends TPDPeriodicJob {

		/**
		 * Interval in minutes (see getIntervalUnits). Zero or negative values are replaced by 5.
		 */
		private int heartbeatInterval;
		private Thread thread;

		/**
		 * Scheduling happens in the constructor, so creating a reader starts it. As an inner
		 * class, the reader keeps the manager that created it, and _run calls isConnected on that
		 * instance.
		 */
		public ArrayDetailsReader(final int heartbeatInterval) {
			this.heartbeatInterval = heartbeatInterval;
			if ( this.heartbeatInterval <= 0) {
				this.heartbeatInterval = 5;
			}
			TPDJobScheduler.getInstance().schedulePeriodicWithDelay(this);
		}

		@Override
		public String getThreadName() {
			return "Gets Source Array Details";
		}

		@Override
		public int getInterval() {
			return heartbeatInterval;
		}

		@Override
		public TimeUnit getIntervalUnits() {
			return TimeUnit.MINUTES;
		}

		@Override
		protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
			return context;
		}

		/**
		 * Walks every stored credential on each run. Reachability comes from isConnected, which
		 * treats plugin errors as not connected.
		 */
		@Override
		public void _run() {
			logger.debug("Connecting to Array for details.");
			for (Map.Entry<String, OIUTrustedCredentials> entry : tpdTrustedCredentialsMap.entrySet()) {
				OIUTrustedCredentials createCreds = entry.getValue();
				logger.info("Connecting to the array with details in ArrayDetailsReader -> Heartbeat thread : System address = " + createCreds.getIpAddress()
				+ " , User = " + createCreds.getUserName()
				+ " , Secure mode = " + createCreds.isSecure()
				+ " , System Id = " + createCreds.getOiuArrayId());
				boolean isConnected = TPDOiuManager.this.isConnected(createCreds.getOiuArrayType(), createCreds.getOiuArrayId());
				// True when the array is reachable but the stored state is not CONNECTED, or
				// unreachable but the stored state is not NOT_CONNECTED. The stored credentials
				// state is then updated to match.
				boolean updateState = (isConnected && (createCreds.getConnectionState() != TPDConnectionState.CONNECTED)) || 
						(!isConnected && (createCreds.getConnectionState() != TPDConnectionState.NOT_CONNECTED))   ? true : false ;
				// Notification comes before the stored state flips. Example: stored CONNECTED but
				// unreachable, so both utilities get false, then the state becomes NOT_CONNECTED.
				// The next run then sees no difference and does nothing more.
				if (updateState) {
					//refresh the cluster connection state
					TPDFederationManagerUtil.getInstance().updateFederationClusterStates(createCreds.getOiuArrayId(), isConnected);
					//refresh the migration status for a connection
					TPDMigrationUtil.getInstance().OiuConnectionChange(createCreds.getArrayUID(), isConnected);
					createCreds.setConnectionState(isConnected ? TPDConnectionState.CONNECTED : TPDConnectionState.NOT_CONNECTED);
				}
				
			}
		}
	}

	/**
	 * Returns the host system information
	 */
	@Override
    public List<SrcHostVO> getAllHosts(String arrayType, String arrayId, boolean cached) throws OIUException {
		// The plugin is chosen from the type text by getSrcPlugin. Failures are logged and
		// rethrown unchanged.
		List<SrcHostVO> srcHostVOs = new ArrayList<>();
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			srcHostVOs = srcPluginImpl.getAllHosts(arrayId, cached);
			return srcHostVOs;
		}catch (OIUException ex) {
			logger.error("Unable to fetch host information: " +ex);
			throw ex;
		}
	}

	/**
	 * Maps each volume presented to hostId to its LUN entries. This seeds the linked-volume
	 * expansion when a host is selected.
	 */
	private Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayType, String arrayId, String hostId, boolean cached) throws OIUException {
		Map<SrcVolumeVO, List<SrcLUNVO>> presentedVolumesMap = new HashMap<>();
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			presentedVolumesMap = srcPluginImpl.getAllPresentedVolumes(arrayId, hostId, cached);
			return presentedVolumesMap;
		} catch (OIUException ex) {
			logger.error("Unable to fetch volumes information for host: " +ex);
			throw ex;
		}
	}

	@Override
    public Map<String, ObjectSet> getAllHostSets(String arrayType, String arrayId, boolean cached) throws OIUException {
		Map<String, ObjectSet> hostSetMap = new HashMap<>();
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			hostSetMap = srcPluginImpl.getAllHostSets(arrayId, cached);
			return hostSetMap;
		} catch (OIUException ex) {
			logger.error("Unable to fetch hostsets information " +ex);
			throw  ex;
		}
	}

	@Override
    public List<TPDObjectSet> getAllDomainSets(String arrayType, String arrayId, boolean cached) throws OIUException {
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			return srcPluginImpl.getAllDomainSets(arrayId, cached);
		} catch (OIUException ex) {
			logger.error("Unable to fetch domain sets information " +ex);
			throw  ex;
		}
	}

	/**
	 * Same as the host variant, but for volumes presented to a host set. This seeds the expansion
	 * when a host set is selected.
	 */
	private Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumesForHostsets(String arrayType, String arrayId, String hostSetName, boolean cached) throws OIUException {
		Map<SrcVolumeVO, List<SrcLUNVO>> presentedVolumesMap = new HashMap<>();
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			presentedVolumesMap = srcPluginImpl.getAllPresentedVolumesForHostsets(arrayId, hostSetName, cached);
			return presentedVolumesMap;
		} catch (OIUException ex) {
			logger.error("Unable to fetch volumes information for hostset: " +ex);
			throw ex;
		}
	}

	@Override
	public List<SrcVolumeVO> getOIUAllSourceVolumes(String sourceArrayType, String sourceUID, boolean cached) throws OIUException {
		List<SrcVolumeVO> srcVolumeVos = new ArrayList<>();
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(sourceArrayType);
			srcVolumeVos = srcPluginImpl.getAllVolumes(sourceUID, cached);
			return srcVolumeVos;
		}catch (OIUException ex) {
			logger.error("Unable to fetch volumes information " +ex);
			throw  ex;
		}
	}

	/**
	 * Loads each named volume one by one and skips ids the plugin does not return. Any
	 * OIUException is replaced by a generic one, so the original message is lost.
	 */
	private List<SrcVolumeVO> getOIUSourceVolumesDetails(String sourceArrayType, String sourceUID, List<String> volumeList, boolean cached) throws OIUException {
		List<SrcVolumeVO> srcVolumeVos = new ArrayList<>();
		try {
			SrcVolumeVO srcVolumeVO = null;
			ISourceArray srcPluginImpl = getSrcPlugin(sourceArrayType);
			for (String volume: volumeList) {
				srcVolumeVO = srcPluginImpl.getVolume(sourceUID, volume, cached);
				if (srcVolumeVO != null) {
					srcVolumeVos.add(srcVolumeVO);
				}
			}
			return srcVolumeVos;
		}catch (OIUException ex) {
			logger.error("Unable to fetch volumes information " +ex);
			throw new OIUException("Unable to fetch volumes information");
		}
	}

	/**
	 * Widens a selection to every volume that shares a host or host set with it. Hosts owning any
	 * port in portWWNsToIgnore start out marked as visited, so their volumes are not pulled in.
	 * The result comes from a map keyed by volume id, so duplicates collapse and order is not
	 * kept. isSingleVV returns the input unchanged.
	 */
	private List<SrcVolumeVO> getLinkedVolumes (List<SrcVolumeVO> srcVols, Set<WWN64> portWWNsToIgnore, String sourceArrayType, String srcArrUID, boolean isSingleVV, boolean cached) throws OIUException {
		if (isSingleVV) {
			return srcVols;
		}
		ISourceArray srcPluginImpl = getSrcPlugin(sourceArrayType);
		Set<HostID> hostsToIgnore = getHostIDs(portWWNsToIgnore, srcPluginImpl, srcArrUID);
		Map<String, SrcVolumeVO> allVolsMap = new HashMap<>();
		enumerateVolumes (allVolsMap, srcVols, hostsToIgnore, srcPluginImpl, srcArrUID, cached);

		return new ArrayList<>(allVolsMap.values());
	}

	/*
	 * Collects the ids of the hosts having at least one of the given port WWNs.
	 */
	private Set<HostID> getHostIDs(Set<WWN64> portWWNs, ISourceArray srcArr, String srcArrUID) throws OIUException {
		// Uses the uncached host list. Host ids are gathered as strings first, so each host
		// appears once, and are then wrapped as HostID.
		Set<HostID> hostIds = new HashSet<>();
		Set<String> hostIdStrings = new HashSet<>();

		List<SrcHostVO> srcHosts = srcArr.getAllHosts(srcArrUID,false);
		if (srcHosts != null) {
			for (SrcHostVO srcHost : srcHosts) {
				List<WWN64> ports = srcHost.getPortWWNs();
				if (ports != null) {
					for (WWN64 wwn : ports) {
						for (WWN64 portWWN : portWWNs) {
							if (wwn != null && wwn.equals(portWWN)) {
								hostIdStrings.add(srcHost.getId());
								break;
							}
						}
					}
				}
			}
		}
		for (String id : hostIdStrings) {
			hostIds.add(new HostID(id));
		}

		return hostIds;
	}

	/**
	 * Depth-first walk. Each volume not yet in allVolsMap is added, then followed through the
	 * hosts it is presented to. Only when the plugin reports no presented hosts does the walk
	 * follow host sets named in the volume's own LUN entries. hostsToIgnore is the visited-host
	 * set and is changed in place; together with the id check on allVolsMap, this stops the
	 * recursion from revisiting hosts or volumes.
	 */
	private void enumerateVolumes(Map<String, SrcVolumeVO> allVolsMap, List<SrcVolumeVO> srcVols, Set<HostID> hostsToIgnore,
			ISourceArray srcArr, String srcArrUID, boolean cached) throws OIUException {

		if (srcVols == null || srcVols.isEmpty()) {
			return;
		}

		for (SrcVolumeVO srcVol : srcVols) {

			// Example: V1 is presented to H1 and H1 also sees V2. The recursive call adds V2, and
			// H1 is not expanded a second time.
			if(!allVolsMap.containsKey(srcVol.getObjectID().getId())) {
				allVolsMap.put(srcVol.getObjectID().getId(), srcVol);
				List<SrcVolumeVO> newVols = new ArrayList<>();
				Map<SrcHostVO, List<SrcLUNVO>> presMap = srcArr.getAllPresentedHosts(srcArrUID, srcVol.getObjectID().getId(), cached);
				if (presMap != null && presMap.size() > 0) {
					for (SrcHostVO srcHost : presMap.keySet()) {
						HostID hostId = new HostID(srcHost.getId());
						// Hosts not visited yet are marked and all volumes presented to them are pulled in
						if (hostsToIgnore != null && !hostsToIgnore.contains(hostId)) {
							hostsToIgnore.add(hostId);
							Map<SrcVolumeVO, List<SrcLUNVO>> preVolMap = srcArr.getAllPresentedVolumes(srcArrUID, hostId.getId(), cached);
							if (preVolMap != null) {
								newVols = new ArrayList<>(preVolMap.keySet());
							}
							//recusive call to get all Presented volumes which relates to Volumes of Host Id
							enumerateVolumes(allVolsMap, newVols, hostsToIgnore, srcArr, srcArrUID, cached);
						}
					}
					// Once presented hosts were found, the volume's host-set presentations are not
					// followed.
					continue;
				}

				List<SrcLUNVO> presentation = srcVol.getPresentations();
				Map<SrcVolumeVO, List<SrcLUNVO>> hsetPresentedVol = null;
				if (presentation != null && presentation.size() > 0) {
					for(SrcLUNVO srcLUNVO : presentation) {
						// Example: host name "set:HS1" gives the set name "HS1". Each match
						// overwrites hsetPresentedVol, so only the last host-set presentation with
						// a non-empty name is expanded.
						if (srcLUNVO.getHostName().contains("set:")) {
							String hostSetName = srcLUNVO.getHostName().substring(srcLUNVO.getHostName().indexOf("set:") + 4);
							if (StringUtils.isNotEmpty(hostSetName)) {
								hsetPresentedVol = srcArr.getAllPresentedVolumesForHostsets(srcArrUID, hostSetName, cached);
							}
						} 
					}
				}

				if (hsetPresentedVol != null) {
					//all Presented volumes for the Host Set
					newVols = new ArrayList<>(hsetPresentedVol.keySet());
					enumerateVolumes(allVolsMap, newVols, hostsToIgnore, srcArr, srcArrUID, cached);

				}
			}
		}
	}

	@Override
    public Map<String, ObjectSet> getAllVVSets(String arrayType, String arrayId, boolean cached) throws OIUException {
		Map<String, ObjectSet> vvSetMap = new HashMap<>();
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			vvSetMap = srcPluginImpl.getAllVVSets(arrayId, cached);
			return vvSetMap;
		}catch (OIUException ex) {
			logger.error("Unable to fetch vvsets information " +ex);
			throw  ex;
		}
	}
	private List<SrcVolumeVO> getAllVolumesForVVsets(String arrayType, String arrayId, String vvSetName, boolean cached) throws OIUException {
		List<SrcVolumeVO> volList = new ArrayList<>();
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			volList = srcPluginImpl.getVolsFromVolSet(arrayId, vvSetName, cached);
			return volList;
		} catch (OIUException ex) {
			logger.error("Unable to fetch volumes information for vvset: " +ex);
			throw ex;
		}
	}
	/**
	 * Upper-cases the type text and caches one plugin per type. A null plugin is returned but not
	 * cached, so the factory is asked again on the next call. A null arrayType throws
	 * NullPointerException at the upper-casing.
	 */
	private ISourceArray getSrcPlugin(String arrayType) throws OIUException {
		ISourceArray srcPluginImpl = null;
		arrayType = arrayType.toUpperCase();
		if (iSourceArrayMap.containsKey(arrayType)) {
			return iSourceArrayMap.get(arrayType);
		}
		srcPluginImpl = SourceArrayFactory.getSourceArray(TextToEnumConverter.getSourceArrayTypeEnum(arrayType));
		if (srcPluginImpl != null) {
			iSourceArrayMap.put(arrayType, srcPluginImpl);
		}
		return srcPluginImpl;
	}

	/**
	 * Builds a light OiuMigrationSourceObject without reading volumes. Each category goes through
	 * getOiuMigrationSourceItemObject with its own fixed display name and item type. Unknown
	 * categories return null.
	 */
	@Override
	public OiuMigrationSourceObject getOIUMigrationSourceObjects(final String arrayType, final String arrayUID, final String category, final List<String> itemUIDS, final Set<WWN64> portWWNsToIgnore) throws OIUException {
		OiuMigrationSourceObject oiuMigrationSourceItem = null;
		switch (category) {
		case CATEGORY_VOLUMES:
			oiuMigrationSourceItem = getOIUSourceVolumesDetailsForVolumeIdList(arrayType, arrayUID, itemUIDS, portWWNsToIgnore, CATEGORY_VOLUMES);
			break;

		case CATEGORY_HOST:
			oiuMigrationSourceItem = getOiuPresentationsForHosts(arrayType, arrayUID, itemUIDS, portWWNsToIgnore, CATEGORY_HOST);
			break;

		case CATEGORY_VVSETS:
			oiuMigrationSourceItem = getOiuVolumesForVvset(arrayType, arrayUID, itemUIDS, portWWNsToIgnore, CATEGORY_VVSETS);
			break;

		case CATEGORY_HOSTSETS:
			oiuMigrationSourceItem = getOiuPresentationsForHostsets(arrayType, arrayUID, itemUIDS, portWWNsToIgnore, CATEGORY_HOSTSETS);
			break;

		default:
			break;
		}
		return oiuMigrationSourceItem;
	}

	/**
	 * Any exception is wrapped as a generic OIUException and the original is only logged, so
	 * callers do not see the original error type.
	 */
	private OiuMigrationSourceObject getOiuPresentationsForHosts(final String sourceArrayType, final String sourceUID, final List<String> hostId, final Set<WWN64> portWWNsToIgnore, final String category) throws OIUException {
		try {
			OiuMigrationSourceObject oiuMigrationSourceItem = getOiuMigrationSourceItemObject("Host", "Host", sourceUID, sourceArrayType, hostId, portWWNsToIgnore, category);
			return oiuMigrationSourceItem;
		} catch (Exception ex) {
			logger.error("Unable to fetch presented volumes for host with hostId: " +hostId+" and array UID: "+sourceUID, ex);
			throw  new OIUException("Unable to fetch volumes");
		}
	}

	/**
	 * The display name is "Multiple" for more than one id and "Virtual Volume" otherwise. A null
	 * list returns null.
	 */
	private OiuMigrationSourceObject getOIUSourceVolumesDetailsForVolumeIdList(final String sourceArrayType, final String sourceUID, final List<String> itemUIDS, final Set<WWN64> portWWNsToIgnore, final String category) throws OIUException {
		OiuMigrationSourceObject oiuMigrationSourceItem  = null;
		try {
			if(itemUIDS != null) {
				String itemDisplayName;
				if(itemUIDS.size() > 1){
					itemDisplayName = "Multiple";
				} else {
					itemDisplayName = "Virtual Volume";
				}
				oiuMigrationSourceItem = getOiuMigrationSourceItemObject(itemDisplayName, "VV", sourceUID, sourceArrayType, itemUIDS, portWWNsToIgnore, category);
			}
			return oiuMigrationSourceItem;
		} catch (OIUException e) {
			logger.error("Unable to fetch source volume details for array UID:" +sourceUID, e);
			throw new OIUException("Unable to fetch volumes");
		}
	}

	private OiuMigrationSourceObject getOiuPresentationsForHostsets(final String sourceArrayType, final String sourceUID, final List<String> hostSetName, final Set<WWN64> portWWNsToIgnore, final String category) throws OIUException {
		try {
			OiuMigrationSourceObject oiuMigrationSourceItem = getOiuMigrationSourceItemObject("HostSet", "HostSet", sourceUID, sourceArrayType, hostSetName, portWWNsToIgnore, category);
			return oiuMigrationSourceItem;
		} catch (Exception ex) {
			logger.error("Unable to fetch presented volumes for hostSet: " +hostSetName+" and array UID: "+sourceUID, ex);
			throw  new OIUException("Unable to fetch volumes");
		}
	}

	private OiuMigrationSourceObject getOiuVolumesForVvset(final String sourceArrayType, final String sourceUID, final List<String> vvSetName, final Set<WWN64> portWWNsToIgnore, final String category) throws OIUException {
		try {
			OiuMigrationSourceObject oiuMigrationSourceItem = getOiuMigrationSourceItemObject("VolumeSet", "VVSet", sourceUID, sourceArrayType, vvSetName, portWWNsToIgnore, category);
			return oiuMigrationSourceItem;
		} catch (Exception ex) {
			logger.error("Unable to fetch volumes for vvSet: " +vvSetName+" and array UID: "+sourceUID, ex);
			throw  new OIUException("Unable to fetch volumes");
		}
	}

	/**
	 * Fills the header fields and offers offline, online and MDM without consulting the rules. The
	 * array must be connected, because the name is read from getAccessibleOIUSystem's result,
	 * which is null otherwise.
	 */
	private OiuMigrationSourceObject getOiuMigrationSourceItemObject(final String itemDisplayName, final String itemType, final String arrayUID, final String arrayType, final List<String> oiuSrcItemList, final Set<WWN64> portWWNsToIgnore, final String category) throws OIUException {
		OiuMigrationSourceObject oiuMigrationSourceItem = new OiuMigrationSourceObject();
		oiuMigrationSourceItem.setOiuArrayUid(arrayUID);
		oiuMigrationSourceItem.setItemDisplayName(itemDisplayName);
		oiuMigrationSourceItem.setItemType(itemType);
		OIUStorageArray oiuStorageArray = getAccessibleOIUSystem(arrayUID);
		oiuMigrationSourceItem.setOiuArrayName(oiuStorageArray.getName());
		oiuMigrationSourceItem.setOiuArrayType(arrayType);
		oiuMigrationSourceItem.setCategory(category);
		oiuMigrationSourceItem.setPortWWNsToIgnore(portWWNsToIgnore);
		oiuMigrationSourceItem.setItemId(oiuSrcItemList);
		List<String> supportedMigTypeList = new ArrayList<>();
		supportedMigTypeList.add("offline");
		supportedMigTypeList.add("online");
		supportedMigTypeList.add("MDM");
		oiuMigrationSourceItem.setMigrationTypes(supportedMigTypeList);
		return oiuMigrationSourceItem;
	}

	/**
	 * Translates names to ids for volumes and hosts by scanning the cached lists; set categories
	 * pass their names through. A name matching several objects adds several ids and an unknown
	 * name adds none. Example: ["v1","v2"] where only v1 exists gives one id, so the size check in
	 * getOIUMigrationSourceItemDetails fails.
	 */
	private List<String> getOiuItemUIDS(final String category, final List<String> itemUIDS, final String arrayType, final String arrayUID) throws OIUException {
		List<String> itemUIDList = new ArrayList<>();
		switch (category) {
		case CATEGORY_VOLUMES:
			List<SrcVolumeVO> srcVolumeVo = getOIUAllSourceVolumes(arrayType, arrayUID, true);
			if (srcVolumeVo != null) {
				for (String name : itemUIDS){
					for(SrcVolumeVO vo : srcVolumeVo){
						if(vo.getName().equals(name)) {
							itemUIDList.add(vo.getObjectID().getId());
						}
					}
				}
			}
			break;

		case CATEGORY_HOST:
			List<SrcHostVO> srcHostVo = getAllHosts( arrayType, arrayUID, true);
			if(srcHostVo != null){
				for (String name : itemUIDS){
					for(SrcHostVO vo : srcHostVo){
						if(vo.getName().equals(name)) {
							itemUIDList.add(vo.getId());
						}
					}
				}
			}
			break;

		case CATEGORY_VVSETS:
			itemUIDList.addAll(itemUIDS);
			break;

		case CATEGORY_HOSTSETS:
			itemUIDList.addAll(itemUIDS);
			break;
		default:
			break;
		}

		return itemUIDList;
	}

	/**
	 * Trims each name, resolves names to ids, and rejects the request unless exactly one id comes
	 * back per name. A null result from the chosen path is also reported as not found, using the
	 * same localized key.
	 */
	@Override
	public OiuMigrationSourceItem getOIUMigrationSourceItemDetails(final String arrayType, final String arrayUID, final String category, final List<String> itemUIDs, final Set<WWN64> portWWNsToIgnore, final boolean cached) throws OIUException {
		OiuMigrationSourceItem oiuMigrationSourceItem = null;
		List<String> modifiedItemUIDs = new ArrayList<String>();
		for(String item : itemUIDs) {
			modifiedItemUIDs.add(item.trim());
		}
		List<String> itemUIDS = getOiuItemUIDS(category, modifiedItemUIDs, arrayType, arrayUID);
		if (itemUIDS.size() < 1 || itemUIDS.size() != modifiedItemUIDs.size()) {
			logger.error("No source migration objects found");
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10005"));
		}
		switch (category) {
		case CATEGORY_VOLUMES:
			oiuMigrationSourceItem = getOIUSourceVolumesDetailsForVolumeIdList(arrayType, arrayUID, itemUIDS, portWWNsToIgnore, cached);
			break;

		case CATEGORY_HOST:
			// Host, volume-set and host-set selections use only the first id; the volume category
			// passes the whole list.
			oiuMigrationSourceItem = getOiuPresentationsForHosts(arrayType, arrayUID, itemUIDS.get(0), portWWNsToIgnore, cached);
			break;

		case CATEGORY_VVSETS:
			oiuMigrationSourceItem = getOiuVolumesForVvset(arrayType, arrayUID, itemUIDS.get(0), portWWNsToIgnore, cached);
			break;

		case CATEGORY_HOSTSETS:
			oiuMigrationSourceItem = getOiuPresentationsForHostsets(arrayType, arrayUID, itemUIDS.get(0), portWWNsToIgnore, cached);
			break;

		default:
			logger.error("Unexpected category: "+category);
			break;
		}

		if(oiuMigrationSourceItem == null) {
			logger.error("No source migration object details found");
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10005"));
		}
		return oiuMigrationSourceItem;
	}

	/**
	 * Gets the volumes presented to the host, widens them to linked volumes, requires at least one
	 * with a presentation, and builds the detailed view. Exceptions are logged and rethrown as
	 * they are.
	 */
	private OiuMigrationSourceItem getOiuPresentationsForHosts(final String sourceArrayType, final String sourceUID, final String hostId, final Set<WWN64> portWWNsToIgnore, final boolean cached) throws OIUException {
		try {
			Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = getAllPresentedVolumes(sourceArrayType, sourceUID, hostId, cached);
			logger.info("OiuMigrationSourceItem from host point.All allPresentedVolumes for  sourceArrayType "+sourceArrayType+
					"sourceUID "+sourceUID+"hostId "+hostId+"cached "+cached+"allPresentedVolumes :"+allPresentedVolumes.size());
			List<SrcVolumeVO> srcVolumeVOList = getLinkedVolumes(new ArrayList<SrcVolumeVO>(allPresentedVolumes.keySet()), portWWNsToIgnore, sourceArrayType, sourceUID, false, cached);
			logger.info("all volumes including linkedVolumes "+srcVolumeVOList.size());
			checkVolumeEligibilityForMigrationFromHostPerspective(srcVolumeVOList);
			OiuMigrationSourceItem oiuMigrationSourceItem = getOiuMigrationSourceItemDetailsViewWrapperV1("Host", "Host", sourceUID, sourceArrayType, srcVolumeVOList);
			return oiuMigrationSourceItem;
		} catch (Exception ex) {
			logger.error("Unable to fetch presented volumes for host with hostId: " +hostId+" and array UID: "+sourceUID, ex);
			throw ex;
		}
	}

	/**
	 * An empty list also fails this check, because the flag stays false.
	 */
	private void checkVolumeEligibilityForMigrationFromHostPerspective(List<SrcVolumeVO> oiuSrcVolumeList) throws OIUException {
		// At least one of the volumes must have a presentation
		boolean hasPresetationsFlag = false;
		for (SrcVolumeVO vol : oiuSrcVolumeList) {
			if (vol.getPresentations() != null && vol.getPresentations().size() > 0) {
				hasPresetationsFlag = true;
				break;
			}
		}		
		if (!hasPresetationsFlag) {
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10013"));
		}
	}

	/**
	 * Loads each volume by id without the cache, widens the selection to linked volumes, and
	 * applies the presentation rule to the original selection only.
	 */
	private OiuMigrationSourceItem getOIUSourceVolumesDetailsForVolumeIdList(final String sourceArrayType, final String sourceUID, final List<String> itemUIDS, final Set<WWN64> portWWNsToIgnore, final boolean cached) throws OIUException {
		OiuMigrationSourceItem oiuMigrationSourceItem  = null;
		try {
			if(itemUIDS != null) {
				List<SrcVolumeVO> oiuSrcVolumeList = getOIUSourceVolumesDetails(sourceArrayType, sourceUID, itemUIDS, false);
				logger.info("OiuMigrationSourceItem from Volume point. All oiuSrcVolumeList for  sourceArrayType "+sourceArrayType+
						"sourceUID "+sourceUID+"itemUIDS "+itemUIDS+"cached "+cached);
				List<SrcVolumeVO> srcVolumeVOList = getLinkedVolumes(oiuSrcVolumeList, portWWNsToIgnore, sourceArrayType, sourceUID, false, cached);
				checkVolumeEligibilityForMigration(oiuSrcVolumeList);
				ISourceArray srcPluginImpl = getSrcPlugin(sourceArrayType);
				for (SrcVolumeVO volVo : srcVolumeVOList) {
					for (SrcLUNVO srcLun : volVo.getPresentations()) {
						// LUN entries without port WWNs get their port WWNs, host id, host name,
						// LUN and persona copied from the matching entry in the uncached
						// presented-hosts map. If several entries match, the last one wins.
						if (srcLun.getPortWWNs() == null) {
							Map<SrcHostVO, List<SrcLUNVO>> preVolMap =  srcPluginImpl.getAllPresentedHosts(sourceUID, srcLun.getVolumeID().getId(), false);
							for (Map.Entry<SrcHostVO, List<SrcLUNVO>> entry : preVolMap.entrySet()) {
								List<SrcLUNVO> hostPresentations = entry.getValue();
								for (SrcLUNVO srcLunvo : hostPresentations) {
									if (srcLunvo.getVolumeID().equals(srcLun.getVolumeID())) {
										srcLun.setPortWWNs(srcLunvo.getPortWWNs());
										srcLun.setHostId(srcLunvo.getHostId());
										srcLun.setHostName(srcLunvo.getHostName());
										srcLun.setLun(srcLunvo.getLun());
										srcLun.setPersona(srcLunvo.getPersona());
									}
								}
							}

						}
					}
				}

				logger.info("OiuMigrationSourceItem from Volume point.LinkedVolumes size :"+srcVolumeVOList.size());

				String itemDisplayName;
				if(itemUIDS.size() > 1){
					itemDisplayName = "Multiple";
				} else {
					itemDisplayName = "Virtual Volume";
				}
				oiuMigrationSourceItem = getOiuMigrationSourceItemDetailsViewWrapperV1(itemDisplayName, "VV", sourceUID, sourceArrayType, srcVolumeVOList);
			}
			return oiuMigrationSourceItem;
		} catch (OIUException e) {
			// Errors built by the detailed view for over-long names end with the OIUERRMS10017
			// text; those are rethrown intact. All other errors become a generic message.
			if(e.getLocalizedMessage().contains(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10017"))) {
				throw e;
			}
			logger.error("Unable to fetch source volume details for array UID:" +sourceUID, e);
			throw new OIUException("Unable to fetch volumes");
		}
	}

	private void checkVolumeEligibilityForMigration(List<SrcVolumeVO> oiuSrcVolumeList) throws OIUException {
		// if there are more than 1 volume
		// in this case when first volume not having presentation and second volume having presentation, or first volume having presentation
		// and second volume not having presentation, then throw an error
		if (oiuSrcVolumeList.size() > 1) {
			SrcVolumeVO prevVolume = null;
			SrcVolumeVO currentVolume = null;
			// Comparing each neighbouring pair enforces that the whole list agrees. Example:
			// presentation counts [1,0] fail, while [0,0] or [2,1] pass.
			for(int i = 0; i < oiuSrcVolumeList.size()-1; i++) {
				prevVolume = oiuSrcVolumeList.get(i);
				currentVolume = oiuSrcVolumeList.get(i+1);
				if ((prevVolume.getPresentations().size() == 0 && currentVolume.getPresentations().size() > 0) ||
						(currentVolume.getPresentations().size() == 0 && prevVolume.getPresentations().size() > 0)) {
					throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10012"));
				}
			}
		}
	}
	/**
	 * Like the host path, but without the presentation check. All exceptions become a generic
	 * OIUException.
	 */
	private OiuMigrationSourceItem getOiuPresentationsForHostsets(final String sourceArrayType, final String sourceUID, final String hostSetName, final Set<WWN64> portWWNsToIgnore, final boolean cached) throws OIUException {
		try {
			Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = getAllPresentedVolumesForHostsets(sourceArrayType, sourceUID, hostSetName, cached);
			logger.info("OiuMigrationSourceItem from Hostsets point. All PresentedVolumes for  sourceArrayType "+sourceArrayType+
					"sourceUID "+sourceUID+"hostSetName "+hostSetName+"cached "+cached+"allPresentedVolumes :"+allPresentedVolumes.size());
			List<SrcVolumeVO> srcVolumeVOList = getLinkedVolumes(new ArrayList<SrcVolumeVO>(allPresentedVolumes.keySet()), portWWNsToIgnore, sourceArrayType, sourceUID, false, cached);
			logger.info("OiuMigrationSourceItem from Hostsets point LinkedVolumes :"+srcVolumeVOList.size());
			OiuMigrationSourceItem oiuMigrationSourceItem = getOiuMigrationSourceItemDetailsViewWrapperV1("HostSet", "HostSet", sourceUID, sourceArrayType, srcVolumeVOList);
			return oiuMigrationSourceItem;
		} catch (Exception ex) {
			logger.error("Unable to fetch presented volumes for hostSet: " +hostSetName+" and array UID: "+sourceUID, ex);
			throw  new OIUException("Unable to fetch volumes");
		}
	}

	/**
	 * Reads the set's members, widens them to linked volumes, checks overlap with other volume
	 * sets, then builds the view. The original set members, not the widened list, are compared
	 * against the other sets.
	 */
	private OiuMigrationSourceItem getOiuVolumesForVvset(final String sourceArrayType, final String sourceUID, final String vvSetName, final Set<WWN64> portWWNsToIgnore, final boolean cached) throws OIUException {
		try {
			List<SrcVolumeVO> allVolumesOfVvset = getAllVolumesForVVsets(sourceArrayType,sourceUID,vvSetName,cached);
			logger.info("OiuMigrationSourceItem from ForVvset point. All PresentedVolumes for  sourceArrayType "+sourceArrayType+
					"sourceUID "+sourceUID+"vvSetName "+vvSetName+"cached "+cached+"allVolumesForVVsets :"+allVolumesOfVvset.size());
			List<SrcVolumeVO> srcVolumeVOList = getLinkedVolumes(allVolumesOfVvset, portWWNsToIgnore, sourceArrayType, sourceUID, false, cached);
			logger.info("OiuMigrationSourceItem from ForVvset point LinkedVolumes "+srcVolumeVOList.size());
			checkVVsetEligibilityForMigration(sourceArrayType, sourceUID, srcVolumeVOList, vvSetName, allVolumesOfVvset);
			return getOiuMigrationSourceItemDetailsViewWrapperV1("VolumeSet", "VVSet", sourceUID, sourceArrayType, srcVolumeVOList);
		} catch (Exception ex) {
			logger.error("Unable to fetch volumes for vvSet: " +vvSetName+" and array UID: "+sourceUID, ex);
			throw  new OIUException("Unable to fetch volumes");
		}
	}

	/**
	 * Gathers every volume-set name carried by the widened volumes. Overlap is checked only when
	 * more than one set is involved.
	 */
	private void checkVVsetEligibilityForMigration(String sourceArrayType, 
			String sourceUID, List<SrcVolumeVO> srcVolumeVOList, String vvSetName, List<SrcVolumeVO> allVolumesOfSelVvset) throws OIUException {
		Set<String> implicitVVsetList = listOfImplicitVVset(sourceUID, srcVolumeVOList, sourceArrayType);
		logger.info("implicitVVsetList for the selected vvset --"+vvSetName+" "+implicitVVsetList.size());
		if(implicitVVsetList.size() > 1) {
			verifyLinkedVvsetMigEligibility(sourceUID, vvSetName, implicitVVsetList, sourceArrayType, allVolumesOfSelVvset);
		}

	}

	private void verifyLinkedVvsetMigEligibility(String srcArrId, String migVvsetName, 
			Set<String> linkedVvsetList, String sourceArrayType, List<SrcVolumeVO> allVolumesOfSelVvset) throws OIUException {
		// first get the detailed Map of the linkedVVset and its member
		Map<String, List<SrcVolumeVO>> linkedVVsetDetailMap = linkedVvsetDetailedMap(srcArrId, linkedVvsetList, sourceArrayType);
		logger.info(" size of the linkedVVsetDetailMap.."+linkedVVsetDetailMap.size()
		+ "where the vvset are "+linkedVVsetDetailMap.keySet()+ "and the members are "+linkedVVsetDetailMap.values());
		if(allVolumesOfSelVvset!=null && !allVolumesOfSelVvset.isEmpty()) {
			checkForPartiallyOrFullyContainedVvset(linkedVVsetDetailMap, migVvsetName, allVolumesOfSelVvset);		
		}
	}

	/**
	 * Loads the members of each linked set from the plugin's cached data.
	 */
	private Map<String, List<SrcVolumeVO>> linkedVvsetDetailedMap(String srcId, Set<String> linkedVvset, String sourceArrayType) throws OIUException {
		Map<String, List<SrcVolumeVO>> vvsetsMemberMap = new HashMap<>();
		for(String vvsetName : linkedVvset) {
			List<SrcVolumeVO> volList = new ArrayList<>();
			ISourceArray srcPluginImpl = getSrcPlugin(sourceArrayType);
			volList = srcPluginImpl.getVolsFromVolSet(srcId, vvsetName, true);
			vvsetsMemberMap.put(vvsetName, volList);
		}

		return vvsetsMemberMap;
	}

	/**
	 * For each other set, compared by name ignoring case: if it strictly contains every selected
	 * member and is exported as a set, the check fails with OIUERRVSET1001. Otherwise, if it is
	 * not a subset of the selection but shares a volume, it fails with OIUERRVSET1002. Example:
	 * selected {A,B}; exported {A,B,C} hits the first error, {B,D} hits the second, and {A}
	 * passes. Membership uses SrcVolumeVO.equals.
	 */
	private void checkForPartiallyOrFullyContainedVvset(Map<String, List<SrcVolumeVO>> linkedVVsetMap, String migVvsetName ,List<SrcVolumeVO> migVVsetMember) throws OIUException {
		for (Map.Entry<String, List<SrcVolumeVO>> vvsetMapEntry : linkedVVsetMap.entrySet()) {
			if(!migVvsetName.equalsIgnoreCase(vvsetMapEntry.getKey())) {
				List<SrcVolumeVO> linkedVvsetMember = vvsetMapEntry.getValue();
				if(linkedVvsetMember != null) {
					if(linkedVvsetMember.containsAll(migVVsetMember) && linkedVvsetMember.size() > migVVsetMember.size()) {
						logger.info("All the volumes of the volume set  "+migVvsetName+" is part of the volume set "+vvsetMapEntry.getKey());
						if(checkVvsetPresentation(linkedVvsetMember, vvsetMapEntry.getKey())) {
							logger.info("The volume set "+vvsetMapEntry.getKey()+ " is having export...");
							throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1001"));
						}
					} else if(!migVVsetMember.containsAll(linkedVvsetMember)) {
						logger.info("some of the volume of the volume set "+migVvsetName+" is part of the other volume set "+vvsetMapEntry.getKey());
						for(SrcVolumeVO migVol: migVVsetMember) {
							if(linkedVvsetMember.contains(migVol)) {
								throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1002"));
							}
						}
					}
				}
			}
		}

	}

	/**
	 * True when any member has a presentation whose volume name, ignoring case, is "set:" followed
	 * by the set name.
	 */
	private boolean checkVvsetPresentation(List<SrcVolumeVO> sourceVolumes, String linkedVVset) {
		for(SrcVolumeVO svol : sourceVolumes) {
			for(SrcLUNVO src : svol.getPresentations()) {
				if(src.getVolumeName().equalsIgnoreCase("set:"+linkedVVset)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the union of the volume-set names carried by the given volumes.
	 */
	private Set<String> listOfImplicitVVset(String migVvset, List<SrcVolumeVO> sourceVolumes, String arrayType) throws OIUException {
		Set<String> linkedVvsetList = new HashSet<>();
		for(SrcVolumeVO srcVol : sourceVolumes) {
			if(srcVol.getVvsetNames() != null) {
				for(String vvsetName : srcVol.getVvsetNames()) {
					linkedVvsetList.add(vvsetName);
				}
			}
		}
		return linkedVvsetList;
	}

	/**
	 * Turns source volumes into the migration view: one OiuMigrationVolume per volume, plus the
	 * hosts and host sets found in their LUN entries. It then picks the migration types from the
	 * hosts' operating systems and adds the volume sets. Both warning lists are left empty.
	 */
	private OiuMigrationSourceItem getOiuMigrationSourceItemDetailsViewWrapperV1(final String itemDisplayName, final String itemType, final String arrayUID, final String arrayType, final List<SrcVolumeVO> oiuSrcVolumeList) throws OIUException {
		OiuMigrationSourceItem oiuMigrationSourceItem = new OiuMigrationSourceItem();
		oiuMigrationSourceItem.setOiuArrayUid(arrayUID);
		oiuMigrationSourceItem.setItemDisplayName(itemDisplayName);
		oiuMigrationSourceItem.setItemType(itemType);
		OIUStorageArray oiuStorageArray = getAccessibleOIUSystem(arrayUID);
		oiuMigrationSourceItem.setOiuArrayName(oiuStorageArray.getName());
		oiuMigrationSourceItem.setOiuArrayType(arrayType);
		List<String>  warnings = new ArrayList<String>();
		List<String>  warningsNeedConfirmation = new ArrayList<String>();
		if(oiuSrcVolumeList != null) {
			Set<OiuMigrationVolume> oiuMigrationVolumeList = new HashSet<OiuMigrationVolume>();
			Set<OiuMigrationHost> oiuMigrationHostList = new HashSet<OiuMigrationHost>();
			Set<OiuMigrationHostSet> oiuMigrationHostSetList = new HashSet<OiuMigrationHostSet>();
			Set<OiuMigrationVolumeSet> oiuMigrationVolumeSetList = new HashSet<OiuMigrationVolumeSet>();
			Set<String> vvSetNameList = new HashSet<String>();

			List<SrcHostVO> srcHostList = null;
			Map<String, SrcHostVO> srcHostVOMap = new HashMap<String,SrcHostVO>();
			Map<String,String>oiuMigrationHostAndType = new HashMap<String,String>();
			List<String> oiuUnsupportedVolNames = new ArrayList<String>();
			List<String> oiuUnsupportedHostNames = new ArrayList<String>();
			for(SrcVolumeVO srcVO: oiuSrcVolumeList) {
				// The first policy-system volume aborts the whole build.
				if(srcVO.isPolicySystem()) {
					logger.info("PolicySystem volume name "+srcVO.getName());
					throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10011"));
				}
				else {
					OiuMigrationVolume oiuMigrationVolume = new OiuMigrationVolume();
					oiuMigrationVolume.setOiuSystemUid(arrayUID);
					oiuMigrationVolume.setVolumeId(srcVO.getObjectID().getId());
					// 31 is also the length convertNametoThreeParCompatibleName truncates to.
					// Over-long names are collected here and make the method throw after the loop,
					// instead of being shortened.
					if (null != srcVO.getName()) {
						if(srcVO.getName().length() > 31)
							oiuUnsupportedVolNames.add(srcVO.getName());
					}
					String tparCompatibleName = convertNametoThreeParCompatibleName(srcVO.getName());
					if (!tparCompatibleName.equals(srcVO.getName()))
						logger.warn("Source volume name: " + srcVO.getName() + ", is converted to TPARCompatible name: "
								+ tparCompatibleName);
					oiuMigrationVolume.setName(tparCompatibleName);
					oiuMigrationVolume.setOiuSystemType(arrayType);
					String wwn ="";
					// The 64-bit LUN WWID is preferred, with the other WWID form as fallback. The
					// same text becomes both the WWN and the UID.
					if(srcVO.getLun64WWID() != null ) {
						wwn = srcVO.getLun64WWID().toNonHyphenString();
					}else {
						wwn = srcVO.getLunWWID().toNoHyphenString();
					}
					oiuMigrationVolume.setWwn(wwn);
					oiuMigrationVolume.setUid(wwn);
					oiuMigrationVolume.setProvisioningType(srcVO.getProvisionType().name());
					oiuMigrationVolume.setSize(srcVO.getAllocatedSizeInGB());
					// Missing redundancy defaults to RAID5, which convertRaidType maps to
					// RAID_FIVE. Drive type and speed are fixed values, not read from the volume.
					String raidType = srcVO.getRedundancy() == null ? "RAID5" : srcVO.getRedundancy().name();
					//added for raid type conversion
					oiuMigrationVolume.setRaidType(convertRaidType(raidType));
					//added for drive type conversion
					oiuMigrationVolume.setDriveType(convertDeviceType("FC"));
					oiuMigrationVolume.setDriveSpeed("10 K");
					if(srcVO.getSizeInBytes() != null) {
						// The size goes through Double.valueOf and is truncated to a long.
						oiuMigrationVolume.setSizeInBytes(Double.valueOf(srcVO.getSizeInBytes()).longValue());
					}
					oiuMigrationVolume.setCapacityUnit(CapacityUnit.GiB);
					oiuMigrationVolume.setComment(srcVO.getComments());
					oiuMigrationVolume.setDomain(srcVO.getDomain());
					oiuMigrationVolume.setUsrCpgName(srcVO.getUserCpgName());
					oiuMigrationVolume.setUserCpgID(srcVO.getUserCpgID());
					oiuMigrationVolume.setCopyCpgName(srcVO.getCopyCpgName());
					oiuMigrationVolume.setCopyCpgID(srcVO.getCopyCpgID());
					logger.info("Source volume details :"+tparCompatibleName+" wwn "+wwn
							+"ProvisioningType :"+srcVO.getProvisionType().name()
							+"Domain "+srcVO.getDomain()
							+"UserCpgName "+srcVO.getUserCpgName());
					List<SrcLUNVO> srcLunVOList = srcVO.getPresentations();
					if(srcLunVOList != null) {
						Map<String, Long> hostExportsLunIdMap = new HashMap<String, Long>();
						Map<String, Long> hostSetExportsLunIdMap = new HashMap<String, Long>();
						logger.info("Source volume srcLunVOList size "+ srcLunVOList.size());
						for(SrcLUNVO srcLUNVO : srcLunVOList) {
							// A host name without "set:" is a direct host presentation. Its LUN is
							// recorded per host only when the volume name also lacks "set:", so
							// exports made through a volume set are left out of this map.
							if(!srcLUNVO.getHostName().contains("set:")) {
								if(!srcLUNVO.getVolumeName().contains("set:")) {
									hostExportsLunIdMap.put(srcLUNVO.getHostName(), srcLUNVO.getLun());									
								}								
								if(srcLUNVO.isHostInHostSet()){
									for(String hostSetName :srcLUNVO.getHostSetNames()){										
										OiuMigrationHostSet oiuMigrationHostSet = new OiuMigrationHostSet();
										oiuMigrationHostSet.setName(hostSetName);
										// Host-set members are read through the TPAR plugin,
										// whatever this array's type is.
										ITparSourceArray srcPluginImpl = SourceArrayFactory.getTparSourcePlugin();
										if(srcPluginImpl != null){
											List<String> hostSetMem = srcPluginImpl.getHostSetMembers(arrayUID, hostSetName, false);
											oiuMigrationHostSet.setHosts(hostSetMem);		
										}										
										oiuMigrationHostSetList.add(oiuMigrationHostSet);
									}
								}
								OiuMigrationHost oiuMigrationHost = new OiuMigrationHost();
								if (null != srcLUNVO.getHostName()) {
									if (srcLUNVO.getHostName().length() > 31)
										oiuUnsupportedHostNames.add(srcLUNVO.getHostName());
								}
								String tparCompatiblehostname = convertNametoThreeParCompatibleName(srcLUNVO.getHostName());
								if (!tparCompatiblehostname.equals(srcLUNVO.getHostName()))
									logger.warn("Source host name: " + srcLUNVO.getHostName()
											+ ", is converted to TPARCompatible name: " + tparCompatiblehostname);
								oiuMigrationHost.setName(tparCompatiblehostname);
								// The persona is cast to int. The LUN's host type is recorded
								// under the converted host name, for the migration-type decision
								// below.
								oiuMigrationHost.setPersona((int) srcLUNVO.getPersona());
								oiuMigrationHost.setWwpn(srcLUNVO.getPortWWNs());
								oiuMigrationHostList.add(oiuMigrationHost);
								oiuMigrationHostAndType.put(tparCompatiblehostname, srcLUNVO.getHostType());
							}
							else {
								// For host-set presentations, the set name is the text after
								// "set:". Each member host is looked up by name in an uncached
								// host list that is fetched once per call.
								String hostSetName = srcLUNVO.getHostName().substring(srcLUNVO.getHostName().indexOf("set:") + 4);
								if(srcLUNVO.getVolumeName().indexOf("set:") < 0) {
									hostSetExportsLunIdMap.put(hostSetName, srcLUNVO.getLun());
								}
								OiuMigrationHostSet oiuMigrationHostSet = new OiuMigrationHostSet();
								oiuMigrationHostSet.setName(hostSetName);
								oiuMigrationHostSet.setHosts(srcLUNVO.getHostSetMembers());
								if(srcLUNVO.getHostSetMembers()!=null) {
									ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
									if(srcHostList == null) {
										srcHostList = srcPluginImpl.getAllHosts(arrayUID, false);
										if(srcHostList != null && srcHostList.size() > 0) {
											for(SrcHostVO srcHostVO : srcHostList) {
												srcHostVOMap.put(srcHostVO.getName(), srcHostVO);
											}
										}
									}
									for(String hostName : srcLUNVO.getHostSetMembers()) {
										if(srcHostVOMap.get(hostName) != null) { 
											SrcHostVO srcHostVO = srcHostVOMap.get(hostName);
											OiuMigrationHost oiuMigrationHost = new OiuMigrationHost();
											oiuMigrationHost.setName(convertNametoThreeParCompatibleName(srcHostVO.getName()));
											// Here the persona is parsed from text, and the host's
											// operating system is turned into its string form for
											// the migration-type decision.
											if(srcHostVO.getPersona() != null) {
												oiuMigrationHost.setPersona(Integer.parseInt(srcHostVO.getPersona()));
											}
											List<String> portWWNStr = new ArrayList<String>();
											List<WWN64> portWWNs = srcHostVO.getPortWWNs();
											if(portWWNs != null){
												for (WWN64 portWWN : portWWNs) {
													portWWNStr.add(portWWN.toString());

												}

											}
											oiuMigrationHost.setWwpn(portWWNStr);;
											oiuMigrationHostList.add(oiuMigrationHost);
											if(srcHostVO.getOperatingSystem() != null) {
												oiuMigrationHostAndType.put(convertNametoThreeParCompatibleName(srcHostVO.getName()), 
														EnumToStringConverter.getOperatingSystemString(srcHostVO.getOperatingSystem()));
											}
										}
									}
								}

								oiuMigrationHostSetList.add(oiuMigrationHostSet);
							}
						}
						oiuMigrationVolume.setHostExportsLunIdMap(hostExportsLunIdMap);
						oiuMigrationVolume.setHostSetExportsLunIdMap(hostSetExportsLunIdMap);
					}
					oiuMigrationVolume.setThin(srcVO.isThp());
					oiuMigrationVolume.setDedup(srcVO.isDedupe());
					oiuMigrationVolume.setZeroDetect(srcVO.isZeroDetect());
					oiuMigrationVolume.setVvSets(srcVO.getVvsetNames());
					oiuMigrationVolumeList.add(oiuMigrationVolume);
					if(srcVO.getVvsetNames() != null) {
						vvSetNameList.addAll(srcVO.getVvsetNames());
					}
				}
			}
			// Both name checks run after every volume has been processed, so each message lists
			// all over-long names at once.
			if (oiuUnsupportedVolNames.isEmpty() == false) {
				throw new OIUException(
						TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10015", oiuUnsupportedVolNames.toString())
								+ TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10017"));
			}
			if (oiuUnsupportedHostNames.isEmpty() == false) {
				throw new OIUException(
						TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10016", oiuUnsupportedHostNames.toString())
								+ TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10017"));
			}
			
			List<MigrationTypeEnum> supportedMigTypes = null;
			List<String> supportedMigTypeList = new ArrayList<String>();
			boolean isCluster = false;
			String migrationType = "offline";

			List<String> hostTypes = null;
			
			if(oiuMigrationHostAndType != null) {
				logger.info("oiuMigrationHostAndType to detect migration type---oiuMigrationHost :"+oiuMigrationHostAndType.entrySet()+
						"oiuMigrationHost type :"+	oiuMigrationHostAndType.values());
				//This check is done to figure out of objects of more than one different OS type selected and which can not be migrated
				Set<String> hostTypeSet = new HashSet<String>(oiuMigrationHostAndType.values());
				logger.info("Size of the hostTypeSet to figure out different OS type :"+hostTypeSet.size());		
				if(hostTypeSet.size() > 1) {
					throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRMS10009"));
				}
				List<OperatingSystemsEnum> supportedOSes = this.rules.getMigrationSupportedOS(TextToEnumConverter.getSourceArrayTypeEnum(arrayType));
				String hostType= null;
				// hostType can be null when a recorded host type is null; then no rules are
				// consulted.
				if (hostTypeSet.size() > 0) {
					hostType = hostTypeSet.iterator().next();
				}
				if(hostType != null) {
					if (hostTypeSet.size() > 0 && !supportedOSes.contains(TextToEnumConverter.getOperatingSystem(hostType))) {
						throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRMS10010"));
					}
					// More than one host makes this a cluster. The rules then return migration
					// types for the array type, the first non-empty OS and the node type.
					if(oiuMigrationHostAndType.size() > 1) {
						isCluster = true;
					}else {
						isCluster = false;
					}
							
					hostTypes = new ArrayList<String>();
					for (HashMap.Entry<String, String> entry : oiuMigrationHostAndType.entrySet()) {						
						String hostOS = entry.getValue();
						if (StringUtils.isNotEmpty(hostOS)) {
							hostTypes.add(hostOS);
						}						
					}
					
					if (hostTypes.size() != 0) {
						supportedMigTypes = this.rules.getSupportedMigrationType(
								TextToEnumConverter.getSourceArrayTypeEnum(arrayType), 
								TextToEnumConverter.getOperatingSystem(hostTypes.get(0)), 
								isCluster ? NodeTypeEnum.CLUSTER : NodeTypeEnum.STANDALONE);
					}

				}
			}
			// Fallbacks: with no hosts at all, only "offline" is offered, the initial
			// migrationType value. With hosts whose OS was never read, all three types are
			// offered. If hostTypes was built but every entry was empty, the list stays empty.
			if (supportedMigTypes != null) {
				for (MigrationTypeEnum migType : supportedMigTypes) {
					migrationType = EnumToStringConverter.getMigrationTypeString(migType);
					if (StringUtils.isNotEmpty(migrationType)) {
						supportedMigTypeList.add(migrationType);
					}					
				}
				logger.info("Peer Motion type for the supported OS is :"+supportedMigTypeList);
			} else {
				if(oiuMigrationHostAndType.size() == 0) {
					supportedMigTypeList.add(migrationType);
				} else {
					//when the os type of the hosts could not be figured out
					if (hostTypes == null && oiuMigrationHostAndType.size() >= 1) {
						supportedMigTypeList.add("offline");
						supportedMigTypeList.add("online");
						supportedMigTypeList.add("MDM");
					}
				}
			}

			oiuMigrationSourceItem.setMigrationTypes(supportedMigTypeList);
			oiuMigrationSourceItem.setWarnings(warnings);
			oiuMigrationSourceItem.setWarningsNeedConfimation(warningsNeedConfirmation);
			oiuMigrationSourceItem.setVolumes(new ArrayList<OiuMigrationVolume>(oiuMigrationVolumeList));
			oiuMigrationSourceItem.setHosts(new ArrayList<OiuMigrationHost>(oiuMigrationHostList));
			oiuMigrationSourceItem.setHostSets(new ArrayList<OiuMigrationHostSet>(oiuMigrationHostSetList));
			// Volume sets start out empty and are filled by populateVVsetsAndMembers from the
			// names gathered above.
			List<OiuMigrationVolumeSet> oiuMigrationVolumeSetListList = new ArrayList<OiuMigrationVolumeSet>(oiuMigrationVolumeSetList);
			populateVVsetsAndMembers( arrayUID,  arrayType, oiuMigrationVolumeSetListList, oiuSrcVolumeList, vvSetNameList);
			oiuMigrationSourceItem.setVvSets(oiuMigrationVolumeSetListList);
		}
		return oiuMigrationSourceItem;
	}
	
	/**
	 * Keeps at most the first 31 characters. A leading '-' is dropped, and any character other
	 * than a letter, digit, '.', '-' or '_' becomes '_'. A name that is exactly "-" becomes "_".
	 * Example: "-my vol!" gives "my_vol_". A null name throws NullPointerException.
	 */
	private String convertNametoThreeParCompatibleName(String origName) {
		if (origName.equals("-")) {
			return "_";
		}
		int MAX_DEST_VOL_NAME_LEN = 31;
		StringBuilder sb = new StringBuilder();
		char[] chars = origName.toCharArray();
		for (int i = 0; (i < chars.length) && (i < MAX_DEST_VOL_NAME_LEN); i++) {
			if ((i == 0) && (chars[i] == '-'))
				continue;
			else if (((Character.isAlphabetic(chars[i]) || Character.isDigit(chars[i]) || (chars[i] == '.')
					|| (chars[i] == '-') || (chars[i] == '_')))) {
				sb.append(chars[i]);
			} else {
				sb.append('_');
			}
		}
		return sb.toString();
	}

	/**
	 * For each gathered set name, builds an OiuMigrationVolumeSet. Its volumes are the given
	 * volumes listing that set, using their source names. Its LUN maps come from the plugin's
	 * presentations for the set, split into host-set entries with the "set:" prefix stripped and
	 * plain host entries.
	 */
	private void populateVVsetsAndMembers(String arrayUID, String arrayType, List<OiuMigrationVolumeSet> oiuMigrationVolumeSetList,
			List<SrcVolumeVO> volumeList, Set<String> vvSetNameList) throws OIUException {
		if(volumeList != null) {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			Map<String, List<SrcLUNVO>> srcLunVOMap = srcPluginImpl.getPresentationsForVolumeSet(arrayUID,volumeList);
			getAllVVSets(arrayType, arrayUID, false);
			if(vvSetNameList !=  null) {
				for(String vvSetName : vvSetNameList) {
					OiuMigrationVolumeSet oiuMigrationVolumeSet = new OiuMigrationVolumeSet();
					oiuMigrationVolumeSet.setName(vvSetName);
					oiuMigrationVolumeSet.setOiuArrayUid(arrayUID);
					// The UID is this object's hashCode at this point, written as text.
					oiuMigrationVolumeSet.setUid(""+oiuMigrationVolumeSet.hashCode());
					
					if(volumeList != null) {
						Set<String> volumes = new HashSet<>();
						for(SrcVolumeVO srcVolumeVO : volumeList) {
							if(srcVolumeVO.getVvsetNames() != null) {
								for(String vvsetName : srcVolumeVO.getVvsetNames()) {
									if(vvsetName.equals(vvSetName)) {
										volumes.add(srcVolumeVO.getName());
									}
								}
							}
						}
						oiuMigrationVolumeSet.setVolumes(new ArrayList<>(volumes));
					}

					if(srcLunVOMap.containsKey(vvSetName)) {
						List<SrcLUNVO> srcLUNVOList = srcLunVOMap.get(vvSetName);
						if(srcLUNVOList!=null) {
							Map<String, Long> hostExportsLunIdMap = new HashMap<String, Long>();
							Map<String, Long> hostSetExportsLunIdMap = new HashMap<String, Long>();
							for(SrcLUNVO srcLUNVO : srcLUNVOList) {
								if(srcLUNVO.getHostName() != null && srcLUNVO.getHostName().contains("set:")) {
									String hostSetName = srcLUNVO.getHostName().substring(srcLUNVO.getHostName().indexOf("set:") + 4);
									hostSetExportsLunIdMap.put(hostSetName, srcLUNVO.getLun());
								}else {
									hostExportsLunIdMap.put(srcLUNVO.getHostName(), srcLUNVO.getLun());
								}
							}
							oiuMigrationVolumeSet.setHostExportsLunIdMap(hostExportsLunIdMap);
							oiuMigrationVolumeSet.setHostSetExportsLunIdMap(hostSetExportsLunIdMap);
						}
					}
					oiuMigrationVolumeSetList.add(oiuMigrationVolumeSet);
				}
			}
		}
	}

	/**
	 * Presents named volumes to the host found by hostID in cached data; a name matching several
	 * volumes adds each of them. Returns the plugin's per-volume failure map, or an empty map when
	 * the array has no stored credentials.
	 */
	@Override
	public Map<String, String>  presentVolumesToHost(String arrayId, String hostID,List<String> volumesName) throws OIUException {
		Map<String, String> volumeExceptionMap = new HashMap<>();
		try {
			OIUStorageArray storageArray = getAccessibleOIUSystem(arrayId);
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			List<SrcVolumeVO> presentVolumes= new ArrayList<>();
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				SrcHostVO srchostVo = srcPluginImpl.getHost(arrayId, hostID, true);
				List<SrcVolumeVO>  volumes = srcPluginImpl.getAllVolumes(arrayId, true);
				for(String volumeName :volumesName) {
					for(SrcVolumeVO volume : volumes) {
						if(volume.getName().equals(volumeName)){
							presentVolumes.add(volume);
						}
					}
				}
				volumeExceptionMap = srcPluginImpl.presentVolumesToHost(arrayId, srchostVo, presentVolumes);
			}
			return volumeExceptionMap; 
		}catch (OIUException ex) {
			logger.error("Unable to present volumes : " + ex);
			throw ex;
		}
	}

	@Override
	public void unpresentVolumesSetFromHost(String arrayId, String hostName, List<String> volumeSetNames) throws OIUException {

	}


	/**
	 * Mirror of the present call above, calling unpresentVolumesFromHost on the plugin.
	 */
	@Override
	public Map<String, String> unpresentVolumesFromHost(String arrayId, String hostID, List<String> volumesName) throws OIUException{
		Map<String, String> volumeExceptionMap = new HashMap<>();
		try {
			OIUStorageArray storageArray = getAccessibleOIUSystem(arrayId);
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			List<SrcVolumeVO> unpresentVolumes= new ArrayList<>();
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				SrcHostVO srchostVo = srcPluginImpl.getHost(arrayId, hostID, true);
				List<SrcVolumeVO>  volumes = srcPluginImpl.getAllVolumes(arrayId, true);
				for(String volumeName :volumesName) {
					for(SrcVolumeVO volume : volumes) {
						if(volume.getName().equals(volumeName)){
							unpresentVolumes.add(volume);
						}
					}
				}
				volumeExceptionMap = srcPluginImpl.unpresentVolumesFromHost(arrayId, srchostVo, unpresentVolumes);
			}
			return volumeExceptionMap;
		} catch (OIUException ex) {
			logger.error("Unable to unpresent volumes : " + ex);
			throw ex;
		}

	}

	/**
	 * Returns the hosts followed by the host sets, in one list. Hosts carry their WWNs, set names
	 * and membership flag. Host sets put their member names in the set-names field and always have
	 * the set flag false.
	 */
	@Override
	public List<HostandHostset> getAllHostnHostset(String arrayType, String arrayId) throws OIUException {
		List<SrcHostVO> srcHostVOs = null; 
		HostandHostset hostAndHostset = null;
		List<HostandHostset>srcHostnHostsetVOs =  new ArrayList<>();
		Map<String, ObjectSet> hostSets = null;
		try {
			ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
			srcHostVOs = srcPluginImpl.getAllHosts(arrayId, true);
			hostSets = srcPluginImpl.getAllHostSets(arrayId, true);
			if(srcHostVOs!=null){
				for(SrcHostVO hostvo: srcHostVOs){
					hostAndHostset = new HostandHostset();
					hostAndHostset.setName(hostvo.getName());
					hostAndHostset.setPortWWNs(hostvo.getPortWWNs());
					hostAndHostset.setSetNames(hostvo.getHostSetNames());
					hostAndHostset.setSet(hostvo.isInSet());
					srcHostnHostsetVOs.add(hostAndHostset);
				}
			}
			if(hostSets != null){
				for(Map.Entry<String, ObjectSet> entry : hostSets.entrySet()){
					hostAndHostset = new HostandHostset(); 	
					hostAndHostset.setName(entry.getKey());
					ObjectSet objectSet = entry.getValue();
					hostAndHostset.setSetNames(objectSet.getMembers());
					hostAndHostset.setSet(false);
					srcHostnHostsetVOs.add(hostAndHostset);
				}
			}
			return srcHostnHostsetVOs;
		}catch (OIUException ex) {
			logger.error("Unable to fetch host information: " +ex);
			throw ex;
		}

	}

	/**
	 * Returns the size of the first cached volume with exactly this name, or 0 when none matches
	 * or an OIUException occurs. The plugin is picked from the array type held in OIUStorageArray,
	 * which is set only when credentials exist.
	 */
	@Override
	public long getVolumeSizeInBytes(String arrayId, String volumeName) {
		try {
			for (SrcVolumeVO srcVolumeVO : getSrcPlugin(getAccessibleOIUSystem(arrayId).getArrayType()).getAllVolumes(arrayId, true)) {
				if (srcVolumeVO.getName().equals(volumeName)) {
					return Double.valueOf(srcVolumeVO.getSizeInBytes()).longValue();
				}
			}
			return 0L;
		} catch (OIUException ex) {
			logger.error("Unable to fetch volume size: " + ex);
			return 0L;
		}
	}

	/**
	 * Checks every field and logs each failure, rather than stopping at the first. Friendly name,
	 * controller node id and port WWN are always required; the node WWN is required only for TPAR.
	 */
	private boolean validateHostPortData(final HostPortVO hostPortVO, final String arrayID, final SourceArrayTypeEnum arrayType) {
		boolean isValid = true;
		if (hostPortVO == null) {
			logger.error("validateHostPortData:hostPortVO is null for OIU arrayID "+arrayID);
			return false;
		}
		if (hostPortVO.getFriendlyName() == null || hostPortVO.getFriendlyName().isEmpty()) {
			isValid = false;
			logger.error("validateHostPortData:hostPortVO.getFriendlyName() is either null or empty for OIU arrayID "+arrayID);	
		}
		if (hostPortVO.getControllerNodeID() == null) {
			isValid = false;
			logger.error("validateHostPortData:hostPortVO.getControllerNodeID() is null for OIU arrayID "+arrayID);
		}
		if (hostPortVO.getPortWWN() == null) {
			isValid = false;
			logger.error("validateHostPortData:hostPortVO.getPortWWN() is null for OIU arrayID "+arrayID);
		}
		if (arrayType.equals(SourceArrayTypeEnum.TPAR)) {
			if (hostPortVO.getNodeWWN() == null) {
				isValid = false;
				logger.error("validateHostPortData:hostPortVO.getNodeWWN() is null for OIU arrayID "+arrayID);
			}
		}
		return isValid;
	}

	/**
	 * List variant: all named sets go to the plugin in one call and are refreshed together in one
	 * cache update. The two 10-second waits therefore happen once per call, not once per set. The
	 * duration is logged in milliseconds only on success.
	 */
	@Override
	public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, List<String> vvSetName)  throws OIUException {
		logger.info("Start of Unresent vvSets " + vvSetName + " to Hostset: " + hostSetName + " for arrayId: " + arrayId);
		long startTime = System.nanoTime();
		try {
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				srcPluginImpl.unpresentVolumeSetFromHostSet(arrayId, hostSetName, vvSetName);
				updateCache(arrayId, "hostset", Sets.newHashSet(hostSetName), null, srcPluginImpl);
				updateCache(arrayId, "volumeset", new HashSet<>(vvSetName), null, srcPluginImpl);
			}
		}catch (OIUException ex) {
			logger.error("Unable to unpresent volume set from hostset : " +ex);
			throw ex;
		}
		long endTime = System.nanoTime();
		logger.info("End of Unpresent vvSets " + vvSetName + " to Hostset: " + hostSetName + " for arrayId: " + arrayId +
				", took " + ((endTime-startTime)/1000L/1000L) + " milli seconds");
	}

	/**
	 * List variant of the single-volume call. It refreshes the host set and all named volumes in
	 * two cache updates.
	 */
	@Override
	public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, List<String> volumeName) throws OIUException {
		logger.info("Start of Unpresent volumes " + volumeName + " to Hostset: " + hostSetName + " for arrayId: " + arrayId);
		long startTime = System.nanoTime();
		try {
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				srcPluginImpl.unpresentVolumeFromHostSet(arrayId, hostSetName, volumeName);
				updateCache(arrayId, "hostset", Sets.newHashSet(hostSetName), null, srcPluginImpl);
				updateCache(arrayId, "volume", new HashSet<>(volumeName), null, srcPluginImpl);
			}
		}catch (OIUException ex) {
			logger.error("Unable to unpresent volume from hostset : " +ex);
			throw ex;
		}	
		long endTime = System.nanoTime();
		logger.info("End of Unpresent volumes " + volumeName + " to Hostset: " + hostSetName + " for arrayId: " + arrayId +
				", took " + ((endTime-startTime)/1000L/1000L) + " milli seconds");

	}

	/**
	 * Presents volumes to the peer host that stands for the destination on the source array,
	 * creating that host when needed. Peer WWNs are taken from the destPortMap values. Returns
	 * null for a null or empty volume list and an empty map when credentials are missing.
	 * Otherwise it returns the plugin's failure map, keyed by converted volume names.
	 */
	@Override
	public Map<String, String>  presentVolumesToHost(String arrayId, String hostName, List<String> peerPortWWNs,
			List<String> volumesName, Map<String, List<String>> destPortMap) throws OIUException {
		logger.info("Start of Present volumes  :" + volumesName + " for arrayId : " +arrayId );
		Map<String, String> volumeExceptionMap = new HashMap<>();
		if (TPDCollectionUtil.nullOrEmpty(volumesName)) return null;
		try {
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			List<SrcVolumeVO> presentVolumes= new ArrayList<>();
			Set<String> presentVolumesNames= new HashSet<>();
			Set<String> presentVolumesIds = new HashSet<>();
			List<WWN64> 	peerPortWWN = new ArrayList<>();
			WWN64 hostPortWWN = null;
			for (Map.Entry<String, List<String>> entry : destPortMap.entrySet()) {
				for (String pWWN : entry.getValue()) {
					if(StringUtils.isNotEmpty(pWWN)){
						WWN64 wwn64 = new WWN64(pWWN);
						peerPortWWN.add(wwn64);
					}
				}
			}
			SrcHostVO peerHost = null;
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				peerHost = getPeerHost(arrayId, peerPortWWN, peerHost, srcPluginImpl);
				// If no host holds all peer WWNs, array types other than TPAR next try any host
				// sharing one WWN. createInformHost then returns that host, or creates a new one
				// when there is none.
				if(peerHost == null) {
					if (!credentials.getOiuArrayType().name().equalsIgnoreCase("3PAR")
							&& !credentials.getOiuArrayType().name().equalsIgnoreCase("TPAR")) {
						peerHost = getPeerHosts(arrayId, peerPortWWN, peerHost, srcPluginImpl);
					}
					peerHost  = createInformHost(arrayId,hostName,destPortMap, peerHost);

				}
				String domain = null;
				List<String> differentDomains = new ArrayList<String>();
				List<SrcVolumeVO>  volumes = srcPluginImpl.getAllVolumes(arrayId, false);
				for(String volumeName :volumesName) {
					for(SrcVolumeVO volume : volumes) {
						//We need to get the vol names with _ to match the converted names, hence converting and checking for volumeName.
						if(convertNametoThreeParCompatibleName(volume.getName()).equals(volumeName)) {
							presentVolumes.add(volume);
							presentVolumesNames.add(volume.getName());
							presentVolumesIds.add(volume.getObjectID().getId());
							// Each distinct domain of the matched volumes is collected. More than
							// one domain fails the request before anything is presented.
							if(!differentDomains.contains(volume.getDomain())) {
								differentDomains.add(volume.getDomain());
							}
						}
					}
				}
				//validate different domains
				if(differentDomains.size() > 1) {
					logger.error("Objects selected for Peer Motion belong to different domains. Ensure they belong to the same domain and retry the operation.");
					throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10007"));
				}
				// For TPAR, the peer host must end up in the volumes' domain. If volumes are
				// already presented to it, a domain change is refused; otherwise the host is moved
				// first. Example: volumes in D1 and an idle peer host in D2, so the host is moved
				// to D1.
				if(credentials.getOiuArrayType().equals(SourceArrayTypeEnum.TPAR)) {
					domain = differentDomains.get(0);

					if(domainToBeChangedCheck(domain, peerHost.getDomain()) && isThereOnGoingMigration(peerHost)) {
						logger.error("There is an active Peer Motion belonging to a different domain. Ensure the active Peer Motion is complete before triggering other Peer Motions. ");
						throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRMS10008"));
					}

					if(domainToBeChangedCheck(domain, peerHost.getDomain())  && !isThereOnGoingMigration(peerHost)) {	
						logger.info("Update domain called for peer host");
						// The domain comes from getDomainObject, which reads cached data. The host
						// is rebuilt as a TPDHost carrying its current name, domain and sets for
						// the move.
						TPDDomain domainObject = (TPDDomain)getDomainObject(credentials.getOiuArrayId(), credentials.getOiuArrayType().name(), domain);
						TPDHost tpdBaseObject = TPDHost.newBuilder().setArrayUID(peerHost.getArrayID()).setSetNames(peerHost.getHostSetNames()).
								setDomain(peerHost.getDomain()).setName(peerHost.getName()).build();
						srcPluginImpl.moveToDomain(credentials.getOiuArrayId(), domainObject, tpdBaseObject);
						logger.info("Update domain successful for peer host");
					}
				}
				logger.info("presentVolumesToHost called in TPDOiuManager for peerHost  :" + peerHost+"List of Volumes  :" + presentVolumes.size());
				for(SrcVolumeVO srcvolVO : presentVolumes){
					logger.info("List Volumes for present-- :" + srcvolVO.getName());
				}

				if(peerHost !=  null) {
					volumeExceptionMap = srcPluginImpl.presentVolumesToHost(arrayId, peerHost, presentVolumes);
				}
				// Failure keys are converted to compatible names, so callers can match them
				// against the names they passed in.
				if(volumeExceptionMap != null && volumeExceptionMap.size() > 0) {
					Map<String, String> convertedExceptionMap = new HashMap<String, String>();
					for(Map.Entry entry : volumeExceptionMap.entrySet()) {
						convertedExceptionMap.put(convertNametoThreeParCompatibleName((String)entry.getKey()), (String)entry.getValue());
					}
					volumeExceptionMap = convertedExceptionMap; 
				}
				logger.info("presentVolumesNames list for update cache :" + presentVolumesNames);
				//Update cache with presented volumes details
				if(credentials.getOiuArrayType().toString().equals("3PAR") || credentials.getOiuArrayType().toString().equals("TPAR")) {
					updateCache(arrayId, "host",Sets.newHashSet(peerHost.getName()), volumeExceptionMap, srcPluginImpl);
					updateCache(arrayId, "volume",presentVolumesNames, volumeExceptionMap, srcPluginImpl);
				}

			}
			return volumeExceptionMap; 
		}  catch (OIUException ex) {
			logger.error("Unable to present volumes : " + ex);
			throw ex;
		} catch (TPDException e) {
			logger.error("Unable to move the peer host to domain : " + e.getMessage());
			throw new OIUException(e.getMessage());
		}
	}

	/**
	 * Waits 10 seconds while holding the array's refresh lock, then tells the plugin which hosts,
	 * volumes, host sets or volume sets to refresh; any other type does nothing after the wait.
	 * For "volume", the failure-map keys are removed from objectNames in place, so the caller's
	 * set changes. Because refreshCache takes the same lock, updates and full rebuilds of one
	 * array never overlap.
	 */
	private void updateCache(String arrayId, String type, Set<String> objectNames, Map<String, String> volumeExceptionMap, ISourceArray srcPluginImpl) {
		synchronized(getRefreshCacheLock(arrayId)) {
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			logger.warn("Thread sleep got interrupted for arrayId: "+arrayId);
		}
		logger.info("updateCache called for arrayId"+arrayId +"type"+ type +"objectNames"+ objectNames);
		if (type.equalsIgnoreCase("host")) {
			srcPluginImpl.setHostsCacheData(arrayId,objectNames);
		} else if (type.equalsIgnoreCase("volume")) {
			if (volumeExceptionMap != null) {
				objectNames.removeAll(volumeExceptionMap.keySet());
			}
			srcPluginImpl.setVolumesCacheData(arrayId,objectNames);
		} else if (type.equalsIgnoreCase("hostset")) {
			srcPluginImpl.setHostsetsCacheData(arrayId,objectNames);
		} else if (type.equalsIgnoreCase("volumeset")) {
			srcPluginImpl.setVolumeSetsCacheData(arrayId, objectNames);
		}
		}
	}

	/**
	 * True when exactly one side is null, or both are set and differ; the comparison is
	 * case-sensitive. Example: ("D1", null) gives true, and (null, null) gives false.
	 */
	private boolean domainToBeChangedCheck(final String domain, final String peerHostDomain) {
		boolean domainTobeChanged = false;
		if (domain == null && peerHostDomain == null) {
			domainTobeChanged = false;
		} else if (domain != null && peerHostDomain == null) {
			domainTobeChanged = true;
		} else if (domain == null && peerHostDomain != null) {
			domainTobeChanged = true;
		} else if(!domain.equals(peerHostDomain)) {
			domainTobeChanged = true;
		}
		return domainTobeChanged;
	}

	/**
	 * Any volume already presented to the peer host counts as an ongoing migration.
	 */
	private boolean isThereOnGoingMigration(SrcHostVO peerHost) {
		if( peerHost.getPresentedVolumes() != null  && peerHost.getPresentedVolumes().size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the host by its port WWNs, first a host with all of them and then any host sharing
	 * one, unpresents the matched volumes and refreshes the caches. hostName appears only in the
	 * log.
	 */
	@Override
	public Map<String, String> unpresentVolumesFromHost(String arrayId, String hostName,
			List<String> portWWNs, List<String> volumesName)
					throws OIUException {
		long startTime = System.nanoTime();
		logger.info("Start of unpresentVolumesFromHost   :" + volumesName + " for arrayId : " +arrayId );


		Map<String, String> volumeExceptionMap = new HashMap<>();
		try {
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			List<SrcVolumeVO> unpresentVolumes= new ArrayList<>();
			Set<String> unpresentVolumesNames= new HashSet<>();
			Set<String> unpresentVolumesIds = new HashSet<>();
			List<WWN64> 	peerPortWWN = new ArrayList<>();
			WWN64 hostPortWWN = null;
			for (String pWWN : portWWNs) {
				if(StringUtils.isNotEmpty(pWWN)){
					WWN64 wwn64 = new WWN64(pWWN);
					peerPortWWN.add(wwn64);
				}
			}

			logger.info("unpresent host portWWNs  :" + peerPortWWN);
			SrcHostVO srcHost = null;
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				srcHost = getPeerHost(arrayId, peerPortWWN, srcHost, srcPluginImpl);
				if(srcHost == null ) {
					//apply the logic to find the peer Host
					srcHost = getPeerHosts(arrayId, peerPortWWN, srcHost,srcPluginImpl);
				}
				List<SrcVolumeVO>  volumes = srcPluginImpl.getAllVolumes(arrayId, false);
				for(String volumeName :volumesName) {
					for(SrcVolumeVO volume : volumes) {
						List<String> vvsetName = volume.getVvsetNames();
						// Volumes with a non-empty set list match when the requested name is one
						// of their sets or equals their name ignoring case. Volumes with a null
						// set list match on the converted name. Volumes with an empty set list
						// never match.
						if(vvsetName != null) {
							if(vvsetName.size() > 0) {
								if(vvsetName.contains(volumeName) || volume.getName().equalsIgnoreCase(volumeName)) {
									unpresentVolumes.add(volume);
									unpresentVolumesNames.add(volume.getName());
									unpresentVolumesIds.add(volume.getObjectID().getId());
								}
							}
						}
						//We need to get the vol names with _ to match the converted names, hence converting and checking for volumeName.
						else {
							if(convertNametoThreeParCompatibleName(volume.getName()).equals(volumeName)){
								unpresentVolumes.add(volume);
								unpresentVolumesNames.add(volume.getName());
								unpresentVolumesIds.add(volume.getObjectID().getId());
							}
						}
					}
				}
				logger.info("unpresentVolumesFromHost called in TPDOiuManager for peerHost " + srcHost + " List of Volumes :" +unpresentVolumes.size());
				for(SrcVolumeVO srcvolVO : unpresentVolumes){
					logger.info("List of Volumes for unpresent--" +srcvolVO.getName());
				}
				if(srcHost !=  null) {
					volumeExceptionMap = srcPluginImpl.unpresentVolumesFromHost(arrayId, srcHost, unpresentVolumes);
				}
				if(volumeExceptionMap != null && volumeExceptionMap.size() > 0) {
					Map<String, String> convertedExceptionMap = new HashMap<String, String>();
					for(Map.Entry entry : volumeExceptionMap.entrySet()) {
						convertedExceptionMap.put(convertNametoThreeParCompatibleName((String)entry.getKey()), (String)entry.getValue());
					}
					volumeExceptionMap = convertedExceptionMap; 
				}
				//Update cache with Unpresented volumes details
				if(credentials.getOiuArrayType().toString().equals("3PAR") || credentials.getOiuArrayType().toString().equals("TPAR")) {
					// The host cache is refreshed only when a host was found; the volume cache is
					// refreshed either way.
					if(srcHost != null) {
						updateCache(arrayId, "host", Sets.newHashSet(srcHost.getName()), volumeExceptionMap, srcPluginImpl);
					}
					updateCache(arrayId, "volume", unpresentVolumesNames, volumeExceptionMap, srcPluginImpl);
				}
			}
			long endTime = System.nanoTime();
			logger.info("End of Unpresent volumes " + volumesName + " from Host: " + hostName + " for arrayId: " + arrayId +
					", took " + ((endTime-startTime)/1000L/1000L) + " milli seconds");

			return volumeExceptionMap;
		} catch (OIUException ex) {
			logger.error("Unable to unpresent volumes : " +ex);
			throw ex;
		}


	}

	/**
	 * Returns the first host from the uncached list that shares at least one WWN with peerPortWWN.
	 * When none does, the srcHost argument is returned.
	 */
	private SrcHostVO getPeerHosts(String arrayId, List<WWN64> peerPortWWN,
			SrcHostVO srcHost, ISourceArray srcPluginImpl) throws OIUException {
		OIUStorageArray oiuStorageArray = getAccessibleOIUSystem(arrayId);
		List<SrcHostVO> srcHostVOs = srcPluginImpl.getAllHosts(arrayId, false);
		if(srcHostVOs != null){
			for(SrcHostVO hosts : srcHostVOs){
				if(getNumberOfMatches(hosts.getPortWWNs(), peerPortWWN) > 0){
					srcHost = hosts;
					break;
				}
			}
		}
		return srcHost;
	}
	/**
	 * Returns the first host from the uncached list that carries the peer WWNs, tested by array
	 * kind. For the XiV type, only GEN3 systems match, on any shared WWN, so other systems of that
	 * type match no host here. Models containing the P2000 name match on any shared WWN. Both
	 * kinds prime their static host-group map only while it is empty. All other arrays need a host
	 * holding every peer WWN, so an empty peer list matches the first host that has a port list.
	 */
	private SrcHostVO getPeerHost(String arrayId, List<WWN64> peerPortWWN,
			SrcHostVO srcHost, ISourceArray srcPluginImpl) throws OIUException {
		OIUStorageArray oiuStorageArray = getAccessibleOIUSystem(arrayId);
		String model = null;
		if (oiuStorageArray != null ) {
			model = oiuStorageArray.getModel();
		}
		List<SrcHostVO> srcHostVOs = srcPluginImpl.getAllHosts(arrayId, false);
		if(srcHostVOs != null){
			for(SrcHostVO hosts : srcHostVOs){
				if(model != null && oiuStorageArray.getArrayType().equalsIgnoreCase("XiV")) {
					if(XiVApi.getInstance().arrayIdType.get(arrayId) == XiVApiConstants.XiV_TYPE.GEN3 &&
							getNumberOfMatches(hosts.getPortWWNs(), peerPortWWN) > 0) {
						srcHost = hosts;
						if(XiVApi.gen3PeerHostGroupMap.isEmpty()) {
							XiVApi.getInstance().updatehostMapForGen3(arrayId, peerPortWWN);
						}
						break;
					}
				} else if(model != null && model.contains(MSAApiConstants.MSAModelType.P2000.name())) {
					if(getNumberOfMatches(hosts.getPortWWNs(), peerPortWWN) > 0) {
						srcHost = hosts;
						if(MSAApi.p2000HostGroupMap.isEmpty()) {
							MSAApi.getInstance().updatehostMapForp2000(arrayId, peerPortWWN);
						}
						break;
					}
				}
				else if(hosts.getPortWWNs() != null && hosts.getPortWWNs().containsAll(peerPortWWN)){
					srcHost = hosts;
					break;
				}
			}
		}
		return srcHost;
	}

	/**
	 * Runs only for HDS or XP source arrays. It looks up the destination array by UID and asks
	 * peer motion which WWNs each destination port can see. For a port that sees one of the
	 * destPortMap key WWNs, compared as hyphen-free text ignoring case, it triggers one
	 * control-port login for that WWN and then waits 3 seconds.
	 */
	@Override
	public void prepareForAdmitVolume(final String sourceArrayUID, final String destination3PARSystemWWN, final Map<String, List<String>> destPortMap) throws OIUException  {
		OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(sourceArrayUID);
		WWN64 hostPortWWN = null;
		List<WWN64>   sourcePortIds = new ArrayList<>();
		for (Map.Entry<String, List<String>> entry : destPortMap.entrySet()) {
			String hostport = entry.getKey();
			hostPortWWN = new WWN64(hostport);
			sourcePortIds.add(hostPortWWN);
		}

		if(credentials != null  && (credentials.getOiuArrayType().equals(SourceArrayTypeEnum.HDS) ||
				credentials.getOiuArrayType().equals(SourceArrayTypeEnum.XP))) {
			logger.info("Verifying remote ports for XP source array conenctions with dest array with id "+destination3PARSystemWWN);
			TPDArrayManagerIfc tpdStorageMgr = TPDApi.getInstance().getArrayManager();
			TPDPeerMotionManagerIfc pmMgr = TPDApi.getInstance().getPeerMotionManager();
			try {
				TPDStorageArray dstArray = getTPDStorageArrayObj(destination3PARSystemWWN);
				Map<TPDLpid , List<TPDPMTarget>>  remoteMap = pmMgr.getPeerPortVisibleWWNMappingsFromNS(dstArray);
				List<String > nspLoginList = new ArrayList<String>();                      
				if(remoteMap != null && remoteMap.size() > 0) {
					for(TPDLpid portLpid : remoteMap.keySet()) {
						// The node:slot:port key allows at most one login per destination port.
						// Example: port 0:1:2 logs in once, and later matches through 0:1:2 are
						// skipped.
						String nsp = portLpid.getNode()+":"+portLpid.getSlot()+":"+portLpid.getPort();
						if(!nspLoginList.contains(nsp)) {
							boolean nspFound = false;
							List<TPDPMTarget> tpdPMTargetObj = remoteMap.get(portLpid);
							for (TPDPMTarget targetObj : tpdPMTargetObj) {
								WWN64 wwn64 = new WWN64(targetObj.getPortWWN());
								for(WWN64 srcWWN: sourcePortIds) {
									if(srcWWN.toNonHyphenString().equalsIgnoreCase(wwn64.toNonHyphenString())){
										pmMgr.invokeControlPortLogin(dstArray, wwn64.toNonHyphenString(), portLpid);
										nspFound = true;
										nspLoginList.add(nsp);
										logger.info("invokeControlPortLogin Invoked for WWN : " +wwn64.toNonHyphenString() + " through n:s:p - "+nsp);
										try {
											Thread.sleep(3000);
										} catch (InterruptedException e) {
											logger.warn("Thread sleep got interrupted in prepareForAdmitVolume");
										}
										break;
									}
								}
								if(nspFound) {
									break;
								}
							}
						}
					}
				}
			}catch (TPDException ex) {
				logger.error("Array manager or array data could not be loaded", ex);
				throw new OIUException(ex.getMessage());
			}
		}
	}

	/**
	 * Returns null when there is no array manager, and throws TPDException when no array's UID
	 * equals id; the match is case-sensitive.
	 */
	private TPDStorageArray getTPDStorageArrayObj(String id) throws TPDException {
		TPDArrayManagerIfc arrMgr = TPDApi.getInstance().getArrayManager();
		if (arrMgr == null) {
			return null;
		}
		TPDStorageArray arr = null;
		for (TPDBaseObject obj : arrMgr.getAllArrays()) {
			if (obj.getUID().equals(id)) {
				arr = (TPDStorageArray) obj;

				break;
			}
		}
		if (arr == null) {
			throw new TPDException();

		}

		return arr;
	}



	/**
	 * Presents first, then runs the port logins for XP or HDS arrays. Returns null when there are
	 * no volumes. Credentials must exist, because their type is read after presenting.
	 */
	@Override
	public Map<String, String> presentVolumesAndPrepareForAdmitToHost(String arrayId, String hostName, List<String> peerPortWWNs,
			List<String> volumeNames, String destination3PARSystemWWN, Map<String, List<String>> destPortMap)	throws OIUException {
		if (TPDCollectionUtil.nullOrEmpty(volumeNames)) return null;
		logger.info("Start of Present volumes " + volumeNames + " to Host : " + hostName  + " for arrayId : " + arrayId);
		long startTime = System.nanoTime();
		OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
		Map<String, String> volumeExceptionMap = presentVolumesToHost(arrayId, hostName, peerPortWWNs, volumeNames, destPortMap);
		if (credentials.getOiuArrayType().equals(SourceArrayTypeEnum.XP) ||
				credentials.getOiuArrayType().equals(SourceArrayTypeEnum.HDS)) {
			prepareForAdmitVolume(arrayId, destination3PARSystemWWN, destPortMap);
		}
		long endTime = System.nanoTime();
		logger.info("End of Present volumes " + volumeNames + " to Host: " + hostName + " for arrayId : " + arrayId +
				", took " + ((endTime-startTime)/1000L/1000L) + " milli seconds");
		return volumeExceptionMap;
	}	

	/**
	 * Returns peerHost unchanged when one is given. Otherwise it builds peer and target WWNs the
	 * same way as createDestInformHost, creates the host, and returns it, possibly null. Failures
	 * map to the same two localized OIUExceptions.
	 */
	private SrcHostVO createInformHost(String arrayUID,	String hostName, Map<String, List<String>> destPortMap, SrcHostVO peerHost) throws OIUException {
		if(peerHost != null){
			return peerHost;
		}
		OIUTrustedCredentials tpdTrustedCredentials = null;
		tpdTrustedCredentials = tpdTrustedCredentialsMap.get(arrayUID);
		try {
			List<WWN64> 	peerPortWWNs = new ArrayList<>();
			WWN64 hostPortWWN = null;
			List<WWN64> 	targetPortIds = new ArrayList<>();
			for (Map.Entry<String, List<String>> entry : destPortMap.entrySet()) {
				for (String pWWN : entry.getValue()) {
					if(StringUtils.isNotEmpty(pWWN)){
						WWN64 wwn64 = new WWN64(pWWN);
						peerPortWWNs.add(wwn64);
					}
				}
				String hostport = entry.getKey();
				hostPortWWN = 	new WWN64(hostport);
				targetPortIds.add(hostPortWWN);
			}
			logger.info("createInformHost private  for arrayUID" +arrayUID+ "peerPortWWNs." + peerPortWWNs
					+ "targetPortIds" +targetPortIds+ "OiuArrayType" + tpdTrustedCredentials.getOiuArrayType());
			ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(tpdTrustedCredentials.getOiuArrayType());
			SrcHostVO newHost = srcPluginImpl.createHost(arrayUID, hostName, targetPortIds, peerPortWWNs,null);
			if (newHost != null
					&& (tpdTrustedCredentials.getOiuArrayType().equals("3PAR") || tpdTrustedCredentials.getOiuArrayType().equals("TPAR"))) {
				logger.info("createInformHost called in TPDOiuManager for newHost  :" + newHost);
				updateCache(arrayUID, "host", Sets.newHashSet(newHost.getName()), null, srcPluginImpl);
			}
			return newHost;
		}catch (Exception ex) {
			if(ex.getLocalizedMessage().contains(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00006"))) {
				logger.error("Unable to create peer host as cache is getting refreshed for arrayUID: " +arrayUID, ex);
				throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRMS10014"));
			}
			logger.error("Unable to create: "+arrayUID, ex);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRMS10006"));
		}
	}

	/**
	 * Returns null when the array has no stored credentials.
	 */
	@Override
	public List<TPDCpg> getAllCpgs(String arrayId, boolean cached) throws OIUException {
		OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
		if (credentials != null) {
			ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
			return srcPluginImpl.getAllCpgs(arrayId, cached);
		}
		return null;
	}

	/**
	 * After the plugin removes the volumes, each set and its listed volumes are refreshed
	 * separately. Each map entry therefore costs two 10-second waits: three entries mean six
	 * updates and at least 60 seconds.
	 */
	@Override
	public void removeSrcVolFromVvset(String arrayId, Map<String, List<String>> vvsetMap) throws OIUException {
		try {
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			if(credentials != null) {
				ISourceArray srcPluginImpl = SourceArrayFactory.getSourceArray(credentials.getOiuArrayType());
				srcPluginImpl.removeSrcVolFromVvset(arrayId, vvsetMap);
				for(Map.Entry<String, List<String>> vvsetMapEntry : vvsetMap.entrySet()) {
					updateCache(arrayId, "volumeset", Sets.newHashSet(vvsetMapEntry.getKey()), null, srcPluginImpl);
					updateCache(arrayId, "volume", Sets.newHashSet(vvsetMapEntry.getValue()), null, srcPluginImpl);
				}
			}
		}catch (OIUException ex) {
			logger.error("Unable to modify vvset: " +ex);
			throw ex;
		}
	}

	/**
	 * Maps RAID0, RAID1, RAID5 and RAID6 to RAID_ZERO through RAID_SIX. Any other text becomes
	 * RAID_FIVE, and null stays null.
	 */
	private String convertRaidType(String raidType) {
		String convertedRaidType = null;
		if(raidType != null) {
			switch(raidType) {
			case "RAID0":
				convertedRaidType = "RAID_ZERO";
				break;
			case "RAID1":
				convertedRaidType = "RAID_ONE";
				break;
			case "RAID5":
				convertedRaidType = "RAID_FIVE";
				break;
			case "RAID6":
				convertedRaidType = "RAID_SIX";
				break;
			default :
				convertedRaidType = "RAID_FIVE";
			}
		}
		return convertedRaidType;
	}
	/**
	 * Maps FC, NL and SSD to their DEVICE_TYPE names. Any other text becomes DEVICE_TYPE_FC, and
	 * null stays null.
	 */
	private String convertDeviceType(String deviceType) {
		String convertedDeviceType = null;
		if(deviceType != null) {
			switch(deviceType) {
			case "FC":
				convertedDeviceType = "DEVICE_TYPE_FC";
				break;
			case "NL":
				convertedDeviceType = "DEVICE_TYPE_NL";
				break;
			case "SSD":
				convertedDeviceType = "DEVICE_TYPE_SSD";
				break;
			default :
				convertedDeviceType = "DEVICE_TYPE_FC";
			}
		}
		return convertedDeviceType;
	}

	/**
	 * Calls the plugin getters with cached=false: volumes and hosts for every type, then host
	 * sets, domains, domain sets and CPGs for the two type names tested below, ignoring case. The
	 * duration is logged only on success.
	 */
	@Override
	public void createOIUDataCache(String sourceArrayType, String arrayId) throws OIUException {
		logger.info("Start of Create OIU cache for arrayId: "+ arrayId);
		long startTime = System.nanoTime();
		try {
			ISourceArray srcPluginImpl =  getSrcPlugin(sourceArrayType);
			logger.info("Creating all volumes cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
			srcPluginImpl.getAllVolumes(arrayId, false);
			logger.info("Created all volumes cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);

			logger.info("Creating all Hosts cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
			srcPluginImpl.getAllHosts(arrayId, false);
			logger.info("Created all Hosts cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);

			if(sourceArrayType.equalsIgnoreCase("3PAR") || sourceArrayType.equalsIgnoreCase("TPAR")) {
				logger.info("Creating all Hostsets cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
				srcPluginImpl.getAllHostSets(arrayId, false);
				logger.info("Created all Hostsets cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
				logger.info("Creating all Domains cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
				srcPluginImpl.getAllDomainObjects(arrayId, false);
				logger.info("Created all Domains cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
				logger.info("Creating all Domainsets cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
				srcPluginImpl.getAllDomainSets(arrayId, false);
				logger.info("Created all Domainsets cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
				srcPluginImpl.getAllCpgs(arrayId, false);
				logger.info("Created all CPGs cache for sourceArrayType: "+sourceArrayType+" ,arrayId: "+arrayId);
			}
		} catch (OIUException ex) {
			logger.error("Unable to fetch array information during cache creation for sourceArrayType: "+sourceArrayType+
					" ,arrayId: "+arrayId+" , " + ex);
			//If an exception occurs during the cache creation, clear all cache objects
			clearCache(sourceArrayType, arrayId);
			throw ex;
		} 
		long endTime = System.nanoTime();
		logger.info("End of Create OIU cache for arrayId: " + arrayId +
				", took " + ((endTime-startTime)/1000L/1000L) + " milli seconds");
	}

	/**
	 * When the type is null it is taken from the stored credentials. If it is still unknown, only
	 * an info message is logged and nothing is cleared.
	 */
	@Override
	public void clearCache(String sourceArrayType, String arrayId) throws OIUException {
		logger.info("Start of Clear OIU cache for arrayId: "+arrayId);
		long startTime = System.nanoTime();
		try {
			if(sourceArrayType == null) { // take the array type from the stored credentials if it is not known
				OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
				if(credentials != null) {
					sourceArrayType = credentials.getOiuArrayType().toString(); 
				}
			}
			if (sourceArrayType != null ) { //If the array type is known, clear the cache
				ISourceArray srcPluginImpl = getSrcPlugin(sourceArrayType);
				srcPluginImpl.clearCache(arrayId);
			} else {
				logger.info("Unable to identify the array type so cannot clear the cache");
			}			
		}catch (OIUException ex) {
			logger.error("Unable to clear array cache information " +ex);
			throw  ex;
		}
		long endTime = System.nanoTime();
		logger.info("End of Clear OIU cache for arrayId: " + arrayId +
				", took " + ((endTime-startTime)/1000L/1000L) + " milli seconds");
	}

	/**
	 * Clears, then rebuilds, the cache while holding the array's refresh lock, so updateCache
	 * calls for the same array wait until the rebuild ends. Unlike clearCache, an unknown type is
	 * an error here.
	 */
	@Override
	public void refreshCache(String sourceArrayType, String arrayId) throws OIUException {
		logger.info("Start of Refresh OIU cache for arrayId: "+arrayId);
		long startTime = System.nanoTime();
		if(sourceArrayType == null) { // take the array type from the stored credentials if it is not known
			OIUTrustedCredentials credentials = getAccessibleOIUSystemCredentials(arrayId);
			if(credentials != null) {
				sourceArrayType = credentials.getOiuArrayType().toString();
			}
		}
		if (sourceArrayType != null ) {			
			synchronized (getRefreshCacheLock(arrayId)) {
				clearCache(sourceArrayType, arrayId);
				createOIUDataCache(sourceArrayType, arrayId);
			}
		} else {
			logger.error("Unable to identify the array type so cannot refresh the cache");
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0061"));
		}
		long endTime = System.nanoTime();
		logger.info("End of Refresh OIU cache for arrayId: " + arrayId +
				", took " + ((endTime-startTime)/1000L/1000L) + " milli seconds");
	}

	/**
	 * Creates the per-array lock object on first request. The method is synchronized, so
	 * concurrent first requests on this instance receive one shared object.
	 */
	@Override
	public synchronized Object getRefreshCacheLock(String arrayId) {
		Object obj = refreshCacheLockMap.get(arrayId);
		if(obj == null) {
			obj = new Object();
			refreshCacheLockMap.put(arrayId, obj);
		}
		return refreshCacheLockMap.get(arrayId);
	}	

	/**
	 * Returns the raw cached details, whereas getAccessibleOIUSystem converts them to an
	 * OIUStorageArray.
	 */
	@Override
	public SrcArrayVO getOIUStorageArray(String arrayId) {
		return arrayIdOIUStorageArrayMap.get(arrayId);
	}

	@Override
	public List<TPDHostPath> getHostPaths(String arrayUID, String arrayType, String hostName) throws OIUException {		
		ISourceArray srcPluginImpl = getSrcPlugin(arrayType);
		return srcPluginImpl.getHostPathInfo(arrayUID,  hostName);

	}

	/**
	 * Any OIUException from the plugin counts as not connected. The heartbeat relies on this to
	 * mark unreachable arrays NOT_CONNECTED.
	 */
	@Override
	public boolean isConnected(SourceArrayTypeEnum oiuArrayType, String arrayId) {
		boolean isConnected = false;
		ISourceArray srcPluginImpl = null;
		
		try {
			srcPluginImpl = SourceArrayFactory.getSourceArray(oiuArrayType);
			isConnected = srcPluginImpl.isArrayConnected(arrayId);
		} catch (OIUException e) {			
			logger.info("isConnected for arrayId: " + arrayId +",failed"+e);
		}
		return isConnected;
	}	
	
}
