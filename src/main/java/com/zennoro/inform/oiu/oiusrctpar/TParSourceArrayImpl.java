/*
 * Adapts a connected storage array to the migration tool's source-array interface. It connects to
 * arrays and checks them, reads their hosts, volumes, sets, VLUNs, domains and CPGs, converts them
 * into the tool's value objects, and creates or removes hosts, paths and presentations. Connectors
 * and login details are kept per array UID in static maps, so all instances share them;
 * getTPDConnector reads these maps and reconnects when a connector has lost its array UID. Most
 * reads take a cached flag: false fetches through the connector and stores the list in a static
 * per-array map, and true reads that map back after isCacheFilled has checked it. An array must
 * first be added through addSourceArray or connect, or getTPDConnector throws; several queries go
 * through the library's singleton managers instead and first wait for their initial data load.
 */
package com.zennoro.inform.oiu.oiusrctpar;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDNotificationManagerIfc;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.TPDCliConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostDescriptors;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.aggregate.TPDExported;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.op.TPDMoveToDomain;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.objects.ArrayID;
import com.zennoro.inform.oiu.objects.AuthVO;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.HostPresentationVO;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.objects.TParCertificateVO;
import com.zennoro.inform.oiu.objects.VolumeDetailsViewVO;
import com.zennoro.inform.oiu.objects.VolumeID;
import com.zennoro.inform.oiu.plugin.ValidateCertImpl;
import com.zennoro.inform.oiu.rules.RulesFactory;
import com.zennoro.inform.oiu.rules.RulesImpls;
import com.zennoro.inform.oiu.utils.AppConfigReader;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.HostPortTypeEnum;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.MigrationServiceUtil;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.OperationalStateEnum;
import com.zennoro.inform.oiu.utils.OperatorEnum;
import com.zennoro.inform.oiu.utils.PluginTypeEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.VolumeProvisionTypeEnum;
import com.zennoro.inform.oiu.utils.VolumeRedundancyEnum;
import com.zennoro.inform.oiu.utils.WWN128;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class TParSourceArrayImpl implements ITparSourceArray {

    /**
     * Connection records that isConnected searches and syncConnectedEntries marks as disconnected.
     * Both methods touch the list while holding CONNECTION_SYNC_LOCK.
     */
    private static List<TParConnectionVO> connections = new ArrayList<TParConnectionVO>();
    
    /**
     * One connector per array UID. addSourceArray and removeArray read and write it under
     * CONNECTION_SYNC_LOCK, and getTPDConnector replaces an entry after a reconnect.
     */
    private static Map<String, TPDConnector> arrayIdTPDConnectorMap = new HashMap<String, TPDConnector>();
    
    /**
     * Login details per array UID, stored beside the connector by addSourceArray. getTPDConnector
     * uses them to rebuild a connector whose array UID has gone null, and removeArray drops them.
     */
    private static Map<String, AuthVO> credentialsArrayIdMap = new HashMap<String, AuthVO>();
    
    protected static Logger logger = Logger.getLogger(TParSourceArrayImpl.class);
    
    /**
     * Monitor held wherever this class synchronizes access to connections and to the connector and
     * credential maps.
     */
    private static Object CONNECTION_SYNC_LOCK = new Object(); 
    
    /**
     * Application name and version handed to every TPDCommInfo this class builds, for first
     * connections and reconnects alike.
     */
    private static String appName = "OIU"; //$NON-NLS-1$
    private static String appVersion = "3.0.0"; //$NON-NLS-1$
    /**
     * Passed with the source firmware base version to MigrationServiceUtil.isInformHostSupported
     * when createHost picks the OS for a new host.
     */
    private static String destinationArrayVersion = "3.2.2"; //$NON-NLS-1$
	/**
	 * Role name that isSuperUser compares, ignoring case, against each domain privilege of the
	 * connecting user.
	 */
	private static final String SUPER_USER = "super"; //$NON-NLS-1$
    /**
     * Certificate validator handed to TPDCliConnector.getInstance for both addSourceArray and the
     * reconnect in getTPDConnector.
     */
    private ValidateCertImpl validateCert = new ValidateCertImpl();
    
    /**
     * Per-array object caches keyed by array ID. Non-cached reads and setObjectsInCache fill them,
     * cached reads read them and clearCache empties them. They are static, so every instance sees
     * the same data; volatile covers only the map references, not the lists inside.
     */
    private static volatile Map<String, List<TPDHost>> hostMap = new ConcurrentHashMap<String, List<TPDHost>>();
    private static volatile Map<String, List<TPDVolume>> volumeMap = new ConcurrentHashMap<String, List<TPDVolume>>();
    private static volatile Map<String, List<TPDObjectSet>> hostsetMap = new ConcurrentHashMap<String, List<TPDObjectSet>>();
    private static volatile Map<String, List<TPDObjectSet>> volumesetMap = new ConcurrentHashMap<String, List<TPDObjectSet>>();
    private static volatile Map<String, List<TPDVlun>> vlunMap = new ConcurrentHashMap<String, List<TPDVlun>>(); // Key of this Map is array ID
    private static volatile Map<String, List<TPDDomain>> tpdDomainMap = new ConcurrentHashMap<String, List<TPDDomain>>(); // Key of this Map is array ID
    private static volatile Map<String, List<TPDObjectSet>> tpdDomainObjectSetMap = new ConcurrentHashMap<String, List<TPDObjectSet>>(); // Key of this Map is array ID    
    private static volatile Map<String, List<TPDCpg>> tpdCPGMap = new ConcurrentHashMap<String, List<TPDCpg>>(); // Key of this Map is array ID

    @Override
    public String getName() {
        return EnumToStringConverter.getSourceArrayTypeString(SourceArrayTypeEnum.TPAR);
    }

    @Override
    public String getType() {
        return EnumToStringConverter.getPluginServiceType(PluginTypeEnum.SOURCE);
    }

    @Override
    public List<SrcArrayVO> getDiscoveredArrays(String ipAddress, String userName, String password, long port,
            boolean isSecure) throws OIUException {
        // This source type does no discovery; callers get null rather than an empty list.
        return null;
    }

    /**
     * Connects to an array, or reuses the connector already stored under uid, checks that the user
     * holds super rights and that model and firmware are supported, then stores connector and
     * login details under the array's own UID. The result is a one-element list describing the
     * array. Library failures become an OIUException with the library message; the privilege and
     * support checks throw their own localized errors.
     */
    @Override
    public List<SrcArrayVO> addSourceArray(String ipAddress,
            String userName, String password, String uid, long port, 
            boolean isSecure, TPDAuthenticationMethod authMethod) throws OIUException {
        // The AuthVO keeps the port as passed, before it is replaced below. getTPDConnector later
        // rebuilds connections from this object, and there it gives TPDCommInfo -1 instead of this
        // port.
        AuthVO authVO = new AuthVO(ipAddress, userName, password, (int)port, 0, uid, Integer.valueOf((int)port), isSecure, authMethod);
        // Reuse the connector of an already added array
        TPDConnector tpdConnector = null;
        // With the mimicker enabled the connector comes from TPDConnectorFactory by IP address,
        // and the stored-connector lookup by uid is skipped.
        if (TPDConnectorFactory.mimickerEnabled) {
            tpdConnector = TPDConnectorFactory.getMimicker(ipAddress);
        } else {
            synchronized (CONNECTION_SYNC_LOCK) {
                // The lookup key is the uid argument, while the maps below are written under the
                // UID the array itself reports; a second add reuses the connector only when the
                // two match.
                tpdConnector = arrayIdTPDConnectorMap.get(uid);                          
            }
        }
        
        try {
            if (isSecure) {
                // The port argument is overwritten here, so the connection uses the CLI port
                // constant for the isSecure flag whatever port was passed.
                port = TPDCommInfo.CLI_PORT_SSL; // secure port
            } else {
                port = TPDCommInfo.CLI_PORT;
            }
            // A new session is opened when no connector is stored or nullOrEmptyEquals finds no
            // array UID on it. A reused connector skips the login and the super-user check.
            if (tpdConnector == null || TPDStringUtil.nullOrEmptyEquals(tpdConnector.getArrayUID(), null)) {
                TPDCommInfo tpdCommInfo = new TPDCommInfo(ipAddress, isSecure , (int) port, appName, appVersion); 
                // Trust store name and path for the certificate check; getTPDConnector sets the
                // same pair when it reconnects.
                tpdCommInfo.setTrustStoreName("OIU-MC-TrustStore");
                tpdCommInfo.setTrustStorePath("oiu");
                tpdConnector = TPDCliConnector.getInstance(tpdCommInfo, true, validateCert);
                // Logging in loads the array trackers, which getUsers, getArray, getNodes and
                // getPorts below then read from this connector.
                tpdConnector.connectAndLoadArrayTrackers(userName, password, authMethod);
                // A user without a super role is disconnected before the exception, so the session
                // is neither left open nor stored in the maps.
                if (!isSuperUser(userName, tpdConnector)) {
                    tpdConnector.disconnect();
                    logger.error("Cannot connect to the array IP Address : " + ipAddress + ":" + port + "With credentials : " + userName //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + "as the user does not have super user privileges");
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1003"));
                }
            }
            // Nodes and ports are attached to the array object before conversion, because the
            // conversion reads the array's host ports.
            TPDStorageArray srcArr = tpdConnector.getArray();
            srcArr.setNodes(tpdConnector.getNodes());
            srcArr.setPorts(tpdConnector.getPorts( 
                    TPDPortType.UNKNOWN));

            // Conversion runs applyArrayAddRules first, so an unsupported model or firmware throws
            // here, before the connector and credentials enter the maps.
            SrcArrayVO srcArrVO = getSrcArrayVOFromTPDStorageArray(srcArr);            
            List<SrcArrayVO> srcArrayVOs = new ArrayList<SrcArrayVO>();
            srcArrayVOs.add(srcArrVO);
            synchronized (CONNECTION_SYNC_LOCK) {
                // Both maps are keyed by the UID the array reports, which is the array ID every
                // other method receives.
                arrayIdTPDConnectorMap.put(srcArr.getArrayUID(),tpdConnector);
                credentialsArrayIdMap.put(srcArr.getArrayUID(), authVO);
            }
            return srcArrayVOs;
        } catch (TPDException ex) {
            // Only TPDException is translated here; an OIUException raised inside the try, such as
            // the super-user refusal, passes through unchanged.
            logger.error("Connection status of 3PAR , IP Address : " + ipAddress + ":" + port + "For credentials : " + userName , new Object[]{ex.getLocalizedMessage()});
            throw new OIUException(ex.getMessage());
        }       
    }
    
	/**
	 * Scans every array user whose name equals userName ignoring case and returns true at the
	 * first domain privilege whose role name is super, again ignoring case. A matching user with a
	 * null privilege list, or no matching user, gives false. Example: user ADMIN holding browse in
	 * domain A and super in domain B matches userName admin and returns true at the second
	 * privilege.
	 */
	private boolean isSuperUser(String userName, TPDConnector tpdConnector) {
		List<TPDArrayUser> tpdArrayUsers =  tpdConnector.getUsers();
		List<TPDDomainPriv> tpdDomainPrivs = null;
		boolean isSuperUser = false;
		for (TPDArrayUser tpdArrayUser : tpdArrayUsers) {
			if (tpdArrayUser.getName().equalsIgnoreCase(userName)) {
				tpdDomainPrivs = tpdArrayUser.getDomainPriv();
				if (tpdDomainPrivs != null) {
					for (TPDDomainPriv tpdDomainPriv : tpdDomainPrivs) {
						if (tpdDomainPriv.getUserRole().getName().equalsIgnoreCase(SUPER_USER)) {
							isSuperUser = true;
							return isSuperUser;
						}
					}
				}
			}
		}
		return isSuperUser;
	}

	/**
	 * Builds the value object returned by addSourceArray. Only host ports that are TPDFCPort
	 * instances are listed; each one carries port and node WWNs, partner WWNs, free, offline and
	 * ready flags, its controller node and its state. Operational status comes from the overall
	 * state text through getOperationalStatus.
	 */
	private SrcArrayVO getSrcArrayVOFromTPDStorageArray(TPDStorageArray srcArr)throws OIUException {
		// Throws for an unsupported model or firmware before any value object is built.
		applyArrayAddRules(srcArr);
		
		List<HostPortVO> portList = new ArrayList<HostPortVO>();
		for (TPDBaseObject portObj : srcArr.getHostPorts()) {
		  	if (portObj instanceof TPDFCPort) {
				TPDFCPort fcPort = (TPDFCPort) portObj;
				HostPortVO hostPortVO = new HostPortVO(new WWN64(fcPort.getPortWWN()), new WWN64(fcPort.getNodeWWN()),
						fcPort.getName(),HostPortTypeEnum.HOST_PORT);
				hostPortVO.setPartnerNodeWWN(fcPort.getPartnerNodeWWN());
				hostPortVO.setPartnerPortWWN(fcPort.getPartnerPortWWN());
				hostPortVO.setIsFree(fcPort.isFree());
				hostPortVO.setIsOffline(fcPort.isOffline());
				hostPortVO.setIsReady(fcPort.isReady());
				hostPortVO.setControllerNodeID(fcPort.getLpid().getNode());
				hostPortVO.setStatus(fcPort.getOverallState());
				portList.add(hostPortVO);
			}
		}
		ArrayID aid = new ArrayID(srcArr.getUID());
		// BigInteger.toString(16) writes the array WWN as lowercase hex with no leading zeros.
		SrcArrayVO srcArrayVo = new SrcArrayVO(aid, srcArr.getName(),
				srcArr.getWWN().toString(16), srcArr.getIpAddress(), srcArr.getVersion()
					.toString(),
                getOperationalStatus(srcArr.getOverallState().toString()),
                srcArr.getOverallState().toString(), 
				srcArr.getModel(), portList);
		return srcArrayVo;
	}

    /**
     * Lists every array the library's array manager knows, after waiting for its first data load,
     * and maps each to a SrcArrayVO with its FC ports. A null manager means nothing has been added
     * yet and gives an empty list; any failure is logged and rethrown as one generic error.
     */
    @Override
    public List<SrcArrayVO> getSourceArrays() throws OIUException {        
        List<SrcArrayVO> srcList = new ArrayList<SrcArrayVO>();
        try {            
            TPDArrayManagerIfc arrMgr = TPDApi.getInstance().getArrayManager();            
            if (arrMgr == null) { // nothing has been added at 3par
                return srcList;
            }
            // Blocks until the manager reports any initial load complete, within the retry count
            // from 3par_num_retry_anydata_load; a timeout does not throw, so reads go on with what
            // is loaded.
            waitForMgrLoad(arrMgr);            
            SrcArrayVO vo = null;
            // Clears the connected flag on records whose management server is no longer in the
            // library's connected list before the arrays are read.
            syncConnectedEntries();            
            for (TPDBaseObject str : arrMgr.getAllArrays()) {                
                TPDStorageArray srcArr = (TPDStorageArray)str;
                List <WWN64> peerPorts = new ArrayList<WWN64>();
                List <WWN64> fcPorts = new ArrayList<WWN64>();                                
                List<HostPortVO> portList = new ArrayList<HostPortVO>(); 
                for (TPDBaseObject port : srcArr.getPeerPorts()) {
                    TPDFCPort fcPort = (TPDFCPort)port;
                    peerPorts.add(new WWN64(fcPort.getPortWWN().toString(16)));
                }    
                for (TPDBaseObject port : srcArr.getPorts(TPDPortType.FC)) {
                    TPDFCPort fcPort = (TPDFCPort)port;
                    fcPorts.add(new WWN64(fcPort.getPortWWN().toString(16)));
                }    
                
                for (TPDBaseObject portObj : srcArr.getFCPorts()) {
                    TPDFCPort fcPort = (TPDFCPort)portObj; 
                    // isPMPort decides the role of each FC port: true gives PEER_PORT, false gives
                    // HOST_PORT.
                    HostPortVO port = new HostPortVO(new WWN64(fcPort.getPortWWN()),new WWN64(fcPort.getNodeWWN()),fcPort.getName(), fcPort.isPMPort()?HostPortTypeEnum.PEER_PORT:HostPortTypeEnum.HOST_PORT);
                    portList.add(port);                                    
                }
                ArrayID aid = new ArrayID(srcArr.getUID());
                vo = new SrcArrayVO(aid, 
                        srcArr.getName(), 
                        srcArr.getWWN().toString(16),
                        srcArr.getIpAddress(),
                        srcArr.getVersion().toString(),
                        OperationalStateEnum.GOOD,
                        srcArr.getOverallState().toString(),
                        srcArr.getModel(),
                        portList);
                srcList.add(vo);
            }                         
        } catch (Exception e) {            
            // Every failure, cast errors included, leaves as the same OIUERRDST0003 message; the
            // cause survives only in the log.
            logger.error("Exception while getting source arrays", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }        
        return srcList;
    }    
    
    /**
     * Builds one SrcArrayVO as getSourceArrays does, but with the operational state derived by
     * getOperationalStatus. A null manager throws before the try; an unknown ID makes
     * getTPDStorageArrayObj throw inside it, and the catch turns that into the generic load error.
     */
    @Override
    public SrcArrayVO getSourceArray(String arrayId) throws OIUException {        
        logger.info("Going to get details of array with id " + arrayId);
        SrcArrayVO srcArrVO = null;
        TPDArrayManagerIfc arrMgr = TPDApi.getInstance().getArrayManager();
        if (arrMgr == null) {
            logger.error("Array manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }        
        try {
            waitForMgrLoad(arrMgr);
            syncConnectedEntries();
            
            TPDStorageArray srcArr = getTPDStorageArrayObj(arrayId);
            List<HostPortVO> portList = new ArrayList<HostPortVO>();
             for (TPDBaseObject portObj : srcArr.getFCPorts()) {
                 TPDFCPort fcPort = (TPDFCPort)portObj; 
                 HostPortVO port = new HostPortVO(new WWN64(fcPort.getPortWWN()),new WWN64(fcPort.getNodeWWN()),fcPort.getName(), fcPort.isPMPort()?HostPortTypeEnum.PEER_PORT:HostPortTypeEnum.HOST_PORT);
                 portList.add(port);                         
             }
             
            ArrayID aid = new ArrayID(srcArr.getUID());
            srcArrVO = new SrcArrayVO(aid,
                    srcArr.getName(),
                    srcArr.getWWN().toString(16),
                    srcArr.getIpAddress(),
                    srcArr.getVersion().toString(),
                    getOperationalStatus(srcArr.getOverallState().toString()),
                    srcArr.getOverallState().toString(),
                    srcArr.getModel(),
                    portList);
        } catch (Exception e) {
            logger.error("Array manager or array data could not be loaded", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        } 
        return srcArrVO;
    }
    
    /**
     * Disconnects and forgets one array. The connector is read under the lock, disconnected
     * outside it, and then both maps lose the entry. If disconnect throws, the method throws and
     * the entries stay, so a retry finds the same connector. A connector without array UID is not
     * disconnected but is still removed. The object caches are not touched; clearCache does that.
     */
    @Override
    public boolean removeArray(String arrayID) throws OIUException {        
        TPDConnector tpdConnector = null;
                
        synchronized (CONNECTION_SYNC_LOCK) {
            tpdConnector = arrayIdTPDConnectorMap.get(arrayID); 
        }
        
        try {			
            if (tpdConnector != null && !TPDStringUtil.nullOrEmptyEquals(tpdConnector.getArrayUID(), null))   {
                tpdConnector.disconnect();
            }
        } catch (Exception e) {
                logger.error("Could not remove Source array Id: " + arrayID); //$NON-NLS-1$
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
        }
        synchronized (CONNECTION_SYNC_LOCK) {
            arrayIdTPDConnectorMap.remove(arrayID);
            credentialsArrayIdMap.remove(arrayID);
        }
        return true;
    }
    
    /**
     * Converts the volume list of one array, from cache or from the array per the flag. A null or
     * empty list gives an empty result, and system volumes are dropped during conversion.
     */
    @Override
    public List<SrcVolumeVO> getAllVolumes(String arrayId, boolean cached) throws OIUException {
        List<SrcVolumeVO> srcList = new ArrayList<SrcVolumeVO>();
        try {
            List<TPDVolume> tpdVolumeList = getTpdVolumes(arrayId, cached);
	    	if(tpdVolumeList != null && tpdVolumeList.size()> 0) {
	    		convertTPDVolumeToSrcVolumeVO(arrayId, srcList, tpdVolumeList, cached);
	    	}
        } catch(OIUException e) {
	    	logger.error("Unable to get all volumes for arrayId: " + arrayId, e);
	    	throw e;
		}
		
		return srcList;
	}

	/**
	 * Cached mode throws through isCacheFilled when the array has no entry in any cache, and can
	 * still return null when only other maps were filled. Non-cached mode reads through the
	 * connector and replaces the volumeMap entry, so later cached reads see this list.
	 */
	private List<TPDVolume> getTpdVolumes(String arrayId, boolean cached) throws OIUException {
		List<TPDVolume> tpdVolumeList = new CopyOnWriteArrayList<TPDVolume>();
		if (cached) {
		    isCacheFilled(arrayId);
		    tpdVolumeList = volumeMap.get(arrayId);
		} else {
			TPDConnector tpdConnector = getTPDConnector(arrayId);
		    tpdVolumeList = tpdConnector.getVolumes();
		    volumeMap.put(arrayId, tpdVolumeList);
		}
		return tpdVolumeList;
	}

	/**
	 * Appends one SrcVolumeVO per non-system volume to srcList. VLUNs, host paths, host sets and
	 * port WWNs are each loaded on first need and reused for the rest of the call, so N volumes
	 * cost one fetch of each. Eligibility starts as ELIGIBLE, may become TPAR_ISCSI_PRESENTATION,
	 * and is then overwritten by DR_MEMBER when that applies, so the DR status wins when both
	 * hold. Each volume's presentations mix host-set and single-host VLUNs.
	 */
	private void convertTPDVolumeToSrcVolumeVO(String arrayId, List<SrcVolumeVO> srcList, List<TPDVolume> tpdVolumeList,
	    boolean cached) throws OIUException {
		
	    Map<String, List<TPDHostPath>> tpdHostPathForHostListMap = null;
	    Map<String, List<TPDVlun>> tpdVlunsForVolumeListMap = null;
	    Map<String, TPDObjectSet> hostSetMap = null;
	    Map<String, List<WWN64>> portWWNMap = null;
	    Map<String, ObjectSet> volSetMap=null;
	    List<String> volSetMembers=null;
	    if(tpdVolumeList!=null){
	        for (TPDBaseObject obj : tpdVolumeList) {
	            TPDVolume vol = (TPDVolume) obj;
	            
	            // A volume with no policy counts as non-system.
	            boolean isSystemVolume = vol.getPolicy() != null ? vol.getPolicy().isSystem() : false;
	    
	            if (isSystemVolume) {
	                continue;    
	            }
	            
	            TPDTpType provType = vol.getTpType();
	            RulesImpls rule = RulesFactory.getRules();
	            MigrationEligibilityStatusEnum migEligibility = MigrationEligibilityStatusEnum.ELIGIBLE;
	    
	            List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
	            boolean isInVVSet=false;
	            String vvsetName=null;
	            // Only the first set name goes into the LUN records; it is also the hint used
	            // below to decide whether the volume may be presented through a set.
	            if(vol.isInSet()){
	            	isInVVSet=true;
	            	vvsetName=vol.getSetNames().get(0);
	            }
	            // Map from volume name to VLUNs, built from cache or array per the flag; set
	            // presentations appear under set:<set name>.
	            if(tpdVlunsForVolumeListMap == null) {
	                tpdVlunsForVolumeListMap = getVlunsForVolumes(arrayId, cached);
	            }
	            List<TPDVlun> tpdVlunList=null;
	            // When the volume's first set has a set-level VLUN, every volume set is scanned
	            // and the VLUNs of a presented set listing this volume are taken; if several
	            // presented sets hold it, the last in map iteration order wins. The volume's
	            // direct VLUNs are then not read. Example: vol1 in vs1, with VLUNs keyed set:vs1,
	            // gets the set:vs1 list.
	            if(vvsetName!=null&&tpdVlunsForVolumeListMap.containsKey("set:"+vvsetName)){//$NON-NLS-1$
	                /*The volume is presented through a vvset: take the vluns of the presented vvset
	                 * that contains this volume.*/
	                volSetMap= getAllVVSets(arrayId, cached);
	                for (Map.Entry<String, ObjectSet> volSetName : volSetMap.entrySet()){
	                    if(tpdVlunsForVolumeListMap.containsKey("set:"+volSetName.getKey())){//$NON-NLS-1$
	                        volSetMembers=volSetName.getValue().getMembers();
	                        if(volSetMembers!=null && !volSetMembers.isEmpty()){
	                            for(String hName:volSetMembers ){
	                                if(hName!=null && hName.equals(vol.getName())){
	                                    tpdVlunList=tpdVlunsForVolumeListMap.get("set:"+volSetName.getKey());//$NON-NLS-1$
	                                }
	                            }
	                        }
	                    }
	                }
	            }else{
	            	// Otherwise only the VLUNs naming this volume directly are used, even if the
	            	// volume also sits in a presented set other than its first.
	            	tpdVlunList = tpdVlunsForVolumeListMap.get(vol.getName());
	            }
	            if (tpdVlunList != null) {
	                
	                // Host paths are fetched once, on the first volume that has VLUNs.
	                if (tpdHostPathForHostListMap == null) {
	                    tpdHostPathForHostListMap = getHostPaths(arrayId);
	                }
	                for (TPDVlun tpdVlun : tpdVlunList) {
	                    TPDHost host = null;
	                    if(tpdVlun.getHostName()!=null){
	                        // Host set
	                        if(tpdVlun.getHostName().contains("set:")){//$NON-NLS-1$
	                            if (hostSetMap == null) {
	                                // Host sets are read from the cache whatever the cached
	                                // argument, so getObjectSets throws here when the array has no
	                                // cache entry at all.
	                                List<TPDObjectSet> hostSetList = getObjectSets(arrayId,TPDObjectSetType.HOST, true);
	                                hostSetMap = new HashMap<String, TPDObjectSet>();
	                                if (hostSetList != null) {
	                                    for (TPDObjectSet tpdObject : hostSetList) {
	                                        hostSetMap.put(tpdObject.getName(), tpdObject);
	                                    }
	                                }
	                            }
	                            // Cuts through the prefix: set:hs1 gives hs1. A host-set VLUN
	                            // whose set is not known produces no LUN record.
	                            String hostSetName=tpdVlun.getHostName().substring(tpdVlun.getHostName().indexOf("set:")+4);//$NON-NLS-1$
	                            if (hostSetMap.containsKey(hostSetName)) {
	                                TPDObjectSet tpdObjectSet = hostSetMap.get(hostSetName);
	                                // For a host set, the LUN record carries the set's UID in the
	                                // host ID position, and setHostInHostSet plus the member list
	                                // mark it as a set presentation.
	                                SrcLUNVO srcLunVO= new SrcLUNVO(tpdVlun.getVolumeName(),
	                                        tpdVlun.getHostName(), tpdVlun.getID(),new VolumeID(
	                                                vol.getUID()),tpdObjectSet.getUID(),isInVVSet,vvsetName);
	                                srcLunVO.setHostInHostSet(true);
	                                srcLunVO.setHostSetMembers(tpdObjectSet.getMembers());
	                                presentations.add(srcLunVO);
	                            }
	                        }else{
	                            //Host not in the set
	                            host = getTPDHost(arrayId, tpdVlun.getHostName(), cached);
	                            // The host named by the VLUN has to resolve through getTPDHost,
	                            // since its UID, persona and descriptors are read here and below.
	                            SrcLUNVO  srcLunVO = new SrcLUNVO(tpdVlun.getVolumeName(),tpdVlun.getHostName(),tpdVlun.getID(),new VolumeID(vol.getUID()),host.getUID(),isInVVSet,vvsetName);
	                            if(portWWNMap==null){
	                                portWWNMap=getPortWWNs(arrayId);
	                            }
	                            /*Port WWNs are kept as strings.*/
	                            List<String> portWWNStr=new ArrayList<String>();
	                            // WWNs go into the LUN record as WWN64.toString() strings; a host
	                            // with no FC paths gets an empty list.
	                            List<WWN64> portWWNs=portWWNMap.containsKey(host.getName()) ? portWWNMap.get(host.getName()) : new ArrayList<WWN64>();
	                            if(portWWNs!=null){
	                                for(WWN64 portWWN:portWWNs){
	                                    portWWNStr.add(portWWN.toString());	
	                                }
	                            }
	                            srcLunVO.setPortWWNs(portWWNStr);
	                            srcLunVO.setPersona(host.getPersona());
	                            srcLunVO.setHostType(host.getDescriptors().getOS());
	                            srcLunVO.setHostInHostSet(host.isInSet());
	                            if(host.getSetNames()!=null){
	                                srcLunVO.setHostSetNames(host.getSetNames());
	                            }
	                            presentations.add(srcLunVO);
	                        }
	                        // Checks the VLUN host's paths for the ISCSI type; if the rules do not
	                        // list ISCSI among supported host types, the volume becomes
	                        // TPAR_ISCSI_PRESENTATION. Only host names present in the host-path
	                        // map are checked.
	                        if(tpdHostPathForHostListMap.containsKey(tpdVlun.getHostName())){
	                            for (TPDBaseObject baseObj : tpdHostPathForHostListMap
	                                    .get(tpdVlun.getHostName())) {
	                                TPDHostPath path = (TPDHostPath) baseObj;
	                                List<HostTypeEnum> hostList = rule.getSupportedHostTypeList();
	                                if (path.getType().name()
	                                        .equalsIgnoreCase("ISCSI")) { //$NON-NLS-1$
	                                    if (!hostList.contains(HostTypeEnum.ISCSI)) {
	                                        migEligibility = MigrationEligibilityStatusEnum.TPAR_ISCSI_PRESENTATION;
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        
	            // An unset user CPG leaves the disk group as the empty string.
	            String diskGroup="";//$NON-NLS-1$
	            if (vol.getUserCpgName() != null) {
	                diskGroup = vol.getUserCpgName();
	            }
	            WWN128 lun128WWID = null;
	            WWN64 lun64WWID = null;
	            boolean is128=false;
	            // A WWN whose highest set bit is bit 62 (bitLength 63) is kept as a 64-bit WWN;
	            // any other length becomes a 128-bit WWN built from its hex text. Exactly one of
	            // the two is non-null in the value object.
	            if (vol.getWWN().bitLength() == 63) {
	                lun64WWID = new WWN64(vol.getWWN());
	            } else {
	                lun128WWID = new WWN128(vol.getWWN().toString(16)); 
	                is128=true;
	            }
	            
	            // Remote-copy volumes and remote-copy snapshots count as DR volumes; unless the
	            // rules allow them, DR_MEMBER replaces any earlier status.
	            boolean isDRVol = false;
	            if (vol.isRemoteCopy() || vol.isRemoteCopySnapshot()) {
	                isDRVol = true;
	            }
	            if (isDRVol && !rule.isDRSupporedTpar()) {
	                migEligibility = MigrationEligibilityStatusEnum.DR_MEMBER;
	            }
	            // Virtual size in bytes, shown in GiB with two decimals: 10737418240 bytes gives
	            // 10.00. The user-space figure passed below uses integer division instead, so
	            // 1610612736 bytes there gives 1.
	            long virtual = vol.getVirtualSpace().getTotal();
	            String size = null;
	            double sizeInGB = virtual / 1024.0 / 1024.0 / 1024.0;
	            size = String.format("%.2f", sizeInGB); //$NON-NLS-1$
	            SrcVolumeVO vo = new SrcVolumeVO(vol.getName(),
	                    getVolRedundancy(vol.getRaid()), diskGroup, size, arrayId,
	                    new VolumeID(vol.getUID()), lun128WWID,      
	                    presentations, vol.getComments(), getVolProvisionType(provType),                
	                    vol.getName(),
	                    "",
	                    String.valueOf(vol.getUserSpace().getTotal() / 1024 / 1024 / 1024),
	                    provType.equals(TPDTpType.TPVV),
	                    migEligibility,lun64WWID);
	            vo.setSizeInBytes(String.valueOf(virtual));
	            vo.setDomain(vol.getDomain());
	            // A TPVV volume gets the thin flag in the constructor and a TDVV volume the dedupe
	            // flag; a BASE volume has neither.
	            vo.setDedupe(provType.equals(TPDTpType.TDVV));
	            // A volume with no policy is treated as not zero-detect, like the system flag
	            // above.
	            vo.setZeroDetect(vol.getPolicy() != null && vol.getPolicy().isZeroDetect());
	            vo.setUserCpgID(vol.getUserCpgID());
	            vo.setUserCpgName(vol.getUserCpgName());
	            vo.setCopyCpgName(vol.getCopyCpgName());
	            vo.setCopyCpgID(vol.getCopyCpgID());
	            vo.setPolicySystem(isSystemVolume);
	            // All set names are copied onto the volume, while its LUN records carry only the
	            // first.
	            if (vol.isInSet()) {
	                vo.setInVVSet(true);
	                vo.setVvsetNames(vol.getSetNames());
	            } else
	                vo.setInVVSet(false);
	            srcList.add(vo);
	        }
	    }
	}

    /**
     * Groups the array's host paths by host name, read through the connector rather than the
     * static caches. Paths without a host name are dropped. Example: paths (h1,p1), (h1,p2) and
     * (null,p3) give {h1: [p1, p2]}.
     */
    private Map<String, List<TPDHostPath>> getHostPaths(String arrayId) throws OIUException {
        
    	TPDConnector tpdConnector = getTPDConnector(arrayId);
        List<TPDHostPath> tpdHostPathList = tpdConnector.getHostPaths();
        Map<String, List<TPDHostPath>> tpdHostPathForHostListMap = new HashMap<String, List<TPDHostPath>>();
        if (tpdHostPathList != null) {
            for (TPDHostPath tpdHostPath : tpdHostPathList) {
                if (tpdHostPath.getHostName() != null) {
                    List <TPDHostPath> tpdHostPathHostList;
                    if (!tpdHostPathForHostListMap.containsKey(tpdHostPath.getHostName())) {
                        tpdHostPathHostList = new ArrayList <TPDHostPath>();
                    } else {
                        tpdHostPathHostList = tpdHostPathForHostListMap.get(tpdHostPath.getHostName());
                    }
                    tpdHostPathHostList.add(tpdHostPath);
                    tpdHostPathForHostListMap.put(tpdHostPath.getHostName(), tpdHostPathHostList);
                }
            }
        }
        return tpdHostPathForHostListMap;
    }

    /**
     * Finds the first volume whose UID equals volumeID and converts it alone. The result is null
     * when nothing matches or the match is a system volume, since the converter skips those. The
     * connector lookup at the top throws early for an array that was never added, even in cached
     * mode.
     */
    @Override
	public SrcVolumeVO getVolume(String arrayID, String volumeID, boolean cached) throws OIUException {
	    SrcVolumeVO srcvo = null;
	    String diskGroup="";//$NON-NLS-1$
	    try {
	    	TPDConnector tpdConnector = getTPDConnector(arrayID);
	        List<TPDVolume> tpdVolumeList = getTpdVolumes(arrayID, cached);	               
	        Map<String, List<TPDVlun>> vlunsForVolumesMap = null;
	        List<TPDVolume> tpdVolList = new ArrayList<TPDVolume>();
	        TPDVolume vol = null;
	        if (tpdVolumeList != null) {
	            for (TPDBaseObject obj : tpdVolumeList) {
	                vol = (TPDVolume) obj;
	                if(vol.getUID().equals(volumeID)){
	                	tpdVolList.add(vol);
	                	break;
	                }
	            }
	        }
	        List<SrcVolumeVO> srcList = new ArrayList<SrcVolumeVO>();
	        convertTPDVolumeToSrcVolumeVO(arrayID, srcList, tpdVolList, cached);
	        if(srcList.size() > 0) {
	        	return srcList.get(0);
	        }
	    } catch(OIUException e) {
	    	logger.error("Unable to get volume for arrayId: " + arrayID, e);
	    	throw e;
		}
		return srcvo;
	}

    /**
     * Builds one SrcHostVO per host with its presentations, FC port WWNs, OS mode and
     * migratability. The VLUN map, host sets and port WWNs are fetched once and reused for every
     * host. A VLUN that presents a volume set becomes one LUN record per member volume.
     */
    @Override
    public List<SrcHostVO> getAllHosts(String arrayId, boolean cached)
        throws OIUException {        
    	List<SrcHostVO> dstList = new ArrayList<SrcHostVO>();

    	try {
	        List<TPDHost> tpdHostList = getTpdHosts(arrayId, cached);
	        Map<String, List<TPDVlun>> tpdPresentationsMap = null;
	        Map<String, List<WWN64>> portWWNMap = null;
	        Map<String, ObjectSet> hostSetMap = null;
	        List<String> hostSetMembers=null;
	        if (tpdHostList != null ) {
	            for (TPDHost host : tpdHostList) {
	                List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
	                List<TPDVlun> tpdVlunList = new ArrayList<TPDVlun> ();
	                if(tpdPresentationsMap == null) {
	                    tpdPresentationsMap = getVlunsForHosts(arrayId, cached);
	                }
	                /*A host in a host set gets the vluns presented to that host set.*/
	                if(host.isInSet()){
	                    if(hostSetMap == null) {
	                        hostSetMap= getAllHostSets(arrayId, cached);
	                    }
	                    // A host in a set takes the VLUN list of the last presented host set that
	                    // names it, in map iteration order.
	                    for (Map.Entry<String, ObjectSet> hostSet : hostSetMap.entrySet()){
	                    	if(tpdPresentationsMap.containsKey("set:"+hostSet.getKey())){//$NON-NLS-1$
			                    hostSetMembers=hostSet.getValue().getMembers();
			                    if(hostSetMembers!=null && !hostSetMembers.isEmpty()){
			                        for(String hName:hostSetMembers ){
			                            if(hName!=null && hName.equals(host.getName())){
			                                tpdVlunList=tpdPresentationsMap.get("set:"+hostSet.getKey());//$NON-NLS-1$
			                            }
			                        }
			                    }
	                    	}
	                    }
	                }
	                // A host with its own VLUNs uses those and drops any host-set list chosen
	                // above.
	                if(tpdPresentationsMap.containsKey(host.getName())){
	                	tpdVlunList=tpdPresentationsMap.get(host.getName());
	                }
	                for (TPDBaseObject lun : tpdVlunList) {
	                    TPDVlun vlun = (TPDVlun) lun;
	                    /*A vvset presentation is expanded into its member volumes.*/
	                    if(!vlun.getVolumeName().startsWith("set:")){
			                // Direct VLUN: a volume that does not resolve gives no record;
			                // otherwise the record carries the volume's first set name, if any.
			                TPDVolume vol = getTPDVolume(arrayId, vlun.getVolumeName(), cached);
			                boolean isInVVSet=false;
			                String vvsetName=null;
			                if(vol!=null){
				                if(vol!=null && vol.isInSet()){
				                	isInVVSet=true;
				                	vvsetName=vol.getSetNames().get(0);
				                }
				                if(vol != null){
				                presentations.add(new SrcLUNVO(vlun.getVolumeName(),
				                        vlun.getHostName(), vlun.getID(),new VolumeID(vol.getUID()),host.getUID(),isInVVSet,vvsetName));
				                }
			                }
	                    }else{
		                    // fetchVolumesFromVVset cuts the set: prefix and returns null for an
		                    // unknown set; null entries among the members are skipped below.
		                    List<TPDVolume> vol=fetchVolumesFromVVset(arrayId, vlun.getVolumeName(), cached);
		                    if(vol!=null && !vol.isEmpty()){
                                for(TPDVolume volume:vol){
                                    if(volume!=null){
                                        boolean isInVVSet=true;
                                        presentations.add(new SrcLUNVO(vlun.getVolumeName(),
                                                vlun.getHostName(), vlun.getID(),new VolumeID(volume.getUID()),host.getUID(),isInVVSet,volume.getSetNames().get(0)));
                                    }
                                }
                            }
	                    }
	                }
	                
	                if (portWWNMap == null) {
	                    portWWNMap = getPortWWNs(arrayId);
	                }
	                // A host without FC paths gets an empty WWN list.
	                List<WWN64> portWWNs = portWWNMap.containsKey(host.getName()) ? portWWNMap.get(host.getName()) : new ArrayList<WWN64>();
	                // Persona is passed once as a decimal string and once as its value; the last
	                // argument comes from isHostMigratable, which reports ELIGIBLE.
	                SrcHostVO vo = new SrcHostVO(host.getUID(), arrayId, host.getName(), 
	                		portWWNs, 
	                        getHostModeEnum(host.getDescriptors().getOS()), HostTypeEnum.FC,
	                        Long.toString(host.getPersona()),
	                        presentations, host.getName(), String.valueOf(host
	                                .getPersona()), host.getDescriptors()
	                                .getComment(), isHostMigratable(host.getUID(), arrayId));		
	                    vo.setDomain(host.getDomain());
	                    vo.setInSet(host.isInSet());
	                    if(host.isInSet()){
	                        vo.setHostSetNames(host.getSetNames());
	                    }else{
	                        vo.setHostSetNames(null);
	                    }
	                    dstList.add(vo);
	            }
	
	        }
    	} catch(OIUException ex){
    		logger.error("Unable to get all Hosts for arrayId: " + arrayId, ex);
        	throw ex;
        }
    	
    	return dstList;
    }

    /**
     * Same caching rules as getTpdVolumes, for hosts and hostMap.
     */
    private List<TPDHost> getTpdHosts(String arrayId, boolean cached) throws OIUException {
        List<TPDHost> tpdHostList = new ArrayList<TPDHost>();
        if (cached) {
            isCacheFilled(arrayId);
            tpdHostList = hostMap.get(arrayId);
        } else {
        	TPDConnector tpdConnector = getTPDConnector(arrayId);
            tpdHostList = tpdConnector.getHosts();
            hostMap.put(arrayId, tpdHostList);
        }
        return tpdHostList;
    }

    /**
     * Throws OIUERRAPP00006 only when the array has no entry in any of the seven object caches;
     * vlunMap is not consulted. One filled map is enough to pass, so the map the caller reads next
     * can still lack the array and return null.
     */
    private void isCacheFilled(String arrayId) throws OIUException {
        if(!hostMap.containsKey(arrayId) && !volumeMap.containsKey(arrayId) && !hostsetMap.containsKey(arrayId) 
                && !volumesetMap.containsKey(arrayId) && !tpdDomainMap.containsKey(arrayId) && !tpdDomainObjectSetMap.containsKey(arrayId) && !tpdCPGMap.containsKey(arrayId)) {
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00006"));
        }
    }
    
    /**
     * Finds a host by exact name, from hostMap when cached or through the connector otherwise, and
     * builds its SrcHostVO. Presentations come only from VLUNs keyed by the host's own name, so
     * host-set presentations are not listed, and a VLUN whose volume does not resolve is skipped.
     * Port WWNs are read through the connector. Returns null when no host matches.
     */
    @Override
    public SrcHostVO getHost(String arrayId, String hostName, boolean cached)
        throws OIUException {
    	SrcHostVO hostVo = null;
    	try {
	        TPDBaseObject obj = null;
	        Map<String, List<TPDVlun>> tpdVlunForHostMap = null;
	        // VLUNs are loaded before the host lookup and follow the cached flag through getVluns.
	        tpdVlunForHostMap = getVlunsForHosts(arrayId, cached);
	        if (cached) {            
	            // Cached mode needs hostMap to hold this array.
	            List<TPDHost> tpdHostListForArrayId = hostMap.get(arrayId);
	            for (TPDHost host : tpdHostListForArrayId) {
	                if (host.getName().equals(hostName)) {
	                    obj = host;
	                    break;
	                }
	            }
	        } else {
	            TPDConnector tpdConnector = getTPDConnector(arrayId);
	            obj = tpdConnector.getHost(hostName);
	
	        }
	        TPDHost host = (TPDHost) obj;
	        // The name check also guards the non-cached path, where the connector's answer is not
	        // assumed to match the requested name.
	        if (host != null && host.getName().equals(hostName)){
	            List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
	            if (tpdVlunForHostMap.containsKey(host.getName())) {                
	                List<TPDVlun> luns = tpdVlunForHostMap.get(host.getName());
	                for (TPDBaseObject lun : luns) {
	                    boolean isInVVSet=false;
	                    String vvsetName=null;
	                    TPDVlun vlun = (TPDVlun) lun;            
	                    TPDVolume vol = getTPDVolume(arrayId, vlun.getVolumeName(), cached);
	                    if(vol!=null){
		                    if(vol!=null && vol.isInSet()){
		                    	isInVVSet=true;
		                    	vvsetName=vol.getSetNames().get(0);
		                    }
		                    presentations.add(new SrcLUNVO(vlun.getVolumeName(),
		                            vlun.getHostName(), vlun.getID(),new VolumeID(vol.getUID()),host.getUID(),isInVVSet,vvsetName));
	                    }
	                }
	            }
	            hostVo = new SrcHostVO(host.getUID(), arrayId, host.getName(), getPortWWNs(arrayId, host), 
	                    getHostModeEnum(host.getDescriptors().getOS()), HostTypeEnum.FC,
	                    Long.toString(host.getPersona()),
	                    presentations, host.getName(), String.valueOf(host
	                            .getPersona()), host.getDescriptors()
	                            .getComment(), isHostMigratable(host.getUID(), arrayId));
	            hostVo.setDomain(host.getDomain());
	            hostVo.setInSet(host.isInSet());
	            if(host.isInSet()){
	                hostVo.setHostSetNames(host.getSetNames());
	            }else{
	                hostVo.setHostSetNames(null);
	            }
	        }
        } catch(OIUException e) {
        	logger.error("Unable to get Host for hostName: " + hostName + " and arrayId: " + arrayId, e);
        	throw e;
		}
        return hostVo;
    }    
    
    /**
     * Returns the stored list whenever cached is set or vlunMap already holds the array, so once
     * VLUNs have been fetched a non-cached request reuses them; only setVlunsInCache and
     * clearCache replace that entry. In cached mode with no entry the result is null. The active
     * flag matters only when a fetch actually happens.
     */
    private List<TPDVlun> getVluns(String arrayId, boolean active, boolean cached) throws OIUException {
        List<TPDVlun> tpdVlunList = null;
        if (cached || vlunMap.containsKey(arrayId)) {
            tpdVlunList = vlunMap.get(arrayId);
        } else {
            tpdVlunList = getTpdVlunsFromArray(arrayId, active);
        }
        return tpdVlunList;
    }
    
    /**
     * Fetches VLUNs through the connector and replaces the vlunMap entry for the array.
     */
    private List<TPDVlun> getTpdVlunsFromArray(String arrayId, boolean active) throws OIUException {
    	TPDConnector tpdConnector = getTPDConnector(arrayId);
        List<TPDVlun> tpdVlunList = tpdConnector.getVluns(active);
        vlunMap.put(arrayId, tpdVlunList);        
        return tpdVlunList;
    }    

    /**
     * Groups VLUNs by volume name and skips those without one; VLUNs of a volume set fall under
     * set:<set name>. Example: (vol1,h1), (vol1,h2) and (set:vs,h1) give {vol1: 2 VLUNs, set:vs: 1
     * VLUN}.
     */
    private Map<String, List<TPDVlun>> getVlunsForVolumes(String arrayId,
            boolean cached) throws OIUException {
        List<TPDVlun> tpdVlunList = getVluns(arrayId, false, cached);
        Map<String, List<TPDVlun>> tpdVlunsForVolumeListMap = new HashMap<String, List<TPDVlun>>();
            if (tpdVlunList != null) {
                for (TPDVlun tpdVlun : tpdVlunList) {
                	if(tpdVlun.getVolumeName() != null) {
	                    List <TPDVlun> tpdVlunsForVolumeList;
	                    if (!tpdVlunsForVolumeListMap.containsKey(tpdVlun.getVolumeName())) {
	                        tpdVlunsForVolumeList = new ArrayList <TPDVlun>();
	                    } else {
	                        tpdVlunsForVolumeList = tpdVlunsForVolumeListMap.get(tpdVlun.getVolumeName());
	                    }
	                    tpdVlunsForVolumeList.add(tpdVlun);
	                    tpdVlunsForVolumeListMap.put(tpdVlun.getVolumeName(), tpdVlunsForVolumeList);
                	}
                }
            }        

        return tpdVlunsForVolumeListMap;
    }

    /**
     * Same grouping keyed by host name; VLUNs of a host set fall under set:<host set>.
     */
    private Map<String, List<TPDVlun>> getVlunsForHosts(String arrayId, boolean cached) throws OIUException {
        List<TPDVlun> tpdVlunList = getVluns(arrayId, false, cached);
        Map<String, List<TPDVlun>> tpdVlunsForHostListMap = new HashMap<String, List<TPDVlun>>();                
            if (tpdVlunList != null) {
                for (TPDVlun tpdVlun : tpdVlunList) {
                	if(tpdVlun.getHostName() != null) {
	                    List <TPDVlun> tpdVlunsForHostList;
	                    if (!tpdVlunsForHostListMap.containsKey(tpdVlun.getHostName())) {
	                        tpdVlunsForHostList = new ArrayList <TPDVlun>();
	                    } else {
	                        tpdVlunsForHostList = tpdVlunsForHostListMap.get(tpdVlun.getHostName());
	                    }
	                    tpdVlunsForHostList.add(tpdVlun);
	                    tpdVlunsForHostListMap.put(tpdVlun.getHostName(), tpdVlunsForHostList);
                	}
                }
            }
        return tpdVlunsForHostListMap;
    }
    
    /**
     * Like getVlunsForHosts but keeps only volume names, repeats included: two VLUNs of vol1 to h1
     * give {h1: [vol1, vol1]}.
     */
    private Map<String, List<String>> getPresentedVolumesForHosts(String arrayId, boolean cached) throws OIUException {
        List<TPDVlun> tpdVlunList = getVluns(arrayId, false, cached);
        Map<String, List<String>> presentedVolumesForHostListMap = new HashMap<String, List<String>>();                
            if (tpdVlunList != null) {
                for (TPDVlun tpdVlun : tpdVlunList) {
                	if(tpdVlun.getHostName() != null) {
	                    List <String> tpdVlunsForHostList;
	                    if (!presentedVolumesForHostListMap.containsKey(tpdVlun.getHostName())) {
	                        tpdVlunsForHostList = new ArrayList <String>();
	                    } else {
	                        tpdVlunsForHostList = presentedVolumesForHostListMap.get(tpdVlun.getHostName());
	                    }
	                    tpdVlunsForHostList.add(tpdVlun.getVolumeName());
	                    presentedVolumesForHostListMap.put(tpdVlun.getHostName(), tpdVlunsForHostList);
                	}
                }
            }
        return presentedVolumesForHostListMap;
    }
    

    /**
     * Resolves the host by UID, collects the volumes presented to its own name, with volume sets
     * expanded into members, converts them and maps each volume to its presentations. Those lists
     * come from the converter, so they hold every presentation of the volume, not just those to
     * this host. VLUNs presented to a host set holding this host are not collected.
     */
    @Override
    public Map<SrcVolumeVO,List<SrcLUNVO>> getAllPresentedVolumes(String arrayID,
	    String hostID, boolean cached) throws OIUException {
	logger.info("Going to get volume at array with id " + arrayID
		+ "for the host " + hostID);
	List<SrcVolumeVO> srcList = new ArrayList<SrcVolumeVO>();
	Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();
	Set<String> volumesSet = new HashSet<String>();
	// Need to get the volumes and vvset list corresponding to the host ID
	Map<String, List<TPDVlun>> tpdVlunsForHostListMap = getVlunsForHosts(arrayID, cached);
	Map<String, TPDHost> tpdHostMap = getAllHostsWithHostIdKey(arrayID, cached);
	if (tpdVlunsForHostListMap != null) {
	    // The host ID must be a known host UID; the name is needed because VLUNs are keyed by host
	    // name.
	    TPDHost tpdHost=tpdHostMap.get(hostID);
	    List<TPDVlun> tpdVlunList = tpdVlunsForHostListMap.get(tpdHost.getName());
	    if (tpdVlunList != null) {
		for (TPDVlun tpdVlun : tpdVlunList) {
		    String volName=tpdVlun.getVolumeName();
		    // set:vs1 becomes vs1 and is replaced by its members; the HashSet keeps one copy when
		    // a volume is presented both directly and through a set.
		    if(volName.contains("set:")){//$NON-NLS-1$
			volName=volName.substring(volName.indexOf("set:")+4);//$NON-NLS-1$
			volumesSet.addAll(getVolSetMembers(arrayID, volName, cached));
		    }else {                                 
			volumesSet.add(volName);
		    }
		}
	    }
	}
	if (volumesSet != null) {
	    List<TPDVolume> tpdVolumeList = new ArrayList<TPDVolume>();
	    for (String volName : volumesSet) {
		// Names that no longer resolve to a volume are dropped before conversion.
		TPDVolume tpdVolume = getTPDVolume(arrayID, volName, cached);
		if (tpdVolume != null) {
		    tpdVolumeList.add(tpdVolume);
		}
	    }
	    try {
		convertTPDVolumeToSrcVolumeVO(arrayID, srcList,
			tpdVolumeList, cached);
	    }catch(Exception e) {
		// A conversion failure is wrapped with the original exception as its cause.
		throw new OIUException(e); 
		
	    }
	    
	    for (SrcVolumeVO srcVolumeVO : srcList) {
		allPresentedVolumes.put(srcVolumeVO, srcVolumeVO.getPresentations());
	    }
	}
	return allPresentedVolumes;
    }
    
    /**
     * For each host that sees any listed volume, returns one LUN record: the first direct
     * presentation found, or, when there is none, the last set presentation, flagged as a
     * template. Example: [set:vs1 LUN 5, vol1 LUN 3] keeps vol1; [set:a, set:b] keeps set:b as
     * template. Host OS and ID come from the cached host; any failure becomes the generic load
     * error.
     */
    @Override
    public Map<SrcHostVO,List<SrcLUNVO>> getAllLUNs(String arrayId, List<SrcVolumeVO> volList, boolean cached)
        throws OIUException {
    	Map<SrcHostVO,List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
    	try {
    		Map<TPDHost, List<SrcLUNVO>> pressentationMap = getPresentationsForVolume(arrayId, volList, cached);        
        for(TPDHost host : pressentationMap.keySet()){
        	SrcHostVO srcHostVO = new SrcHostVO();
            srcHostVO.setName(host.getName());
            // Cached lookup of the full host, only to copy its OS and ID into the slim key object.
            SrcHostVO hostDetails = getHost(arrayId, host.getName(), true);
            srcHostVO.setOperatingSystem(hostDetails.getOperatingSystem());
            srcHostVO.setId(hostDetails.getId());
            List<SrcLUNVO> pres = new ArrayList<SrcLUNVO>();
            allPresentedHosts.put(srcHostVO, pres);
            boolean activeLunAdded = false;
            SrcLUNVO templateLun = null;
            for (SrcLUNVO hostPresentation : pressentationMap.get(host)){
            	// isObjectSet classifies a presentation as set-level by its volume name.
            	if (!TPDObjectSet.isObjectSet(hostPresentation.getVolumeName())) {
                    activeLunAdded = true;
                    pres.add(hostPresentation);
                    break;
                } else {
                    templateLun = hostPresentation;
                }
            }
            if (!activeLunAdded && templateLun != null) {
                templateLun.setTemplate(true);
                pres.add(templateLun);
            }
        }    	
    	 } catch (Exception e) {
 	        logger.error("Host manager or array data could not be loaded", e);
 	        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
 	    } 
        return allPresentedHosts;
    }
    
    /**
     * Same selection as the list overload for one volume, first found by ID in the cache and then
     * matched by name against the provisioning manager's volumes.
     */
    @Override
    public Map<SrcHostVO,List<SrcLUNVO>> getAllLUNs(String arrayId, String volumeID, boolean cached)
        throws OIUException {
    	logger.info("Going to get presentations for volume id: " + volumeID + " and array id: " + arrayId);
    	Map<SrcHostVO, List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
    	try {
    		// Cached lookup; a volume missing from the cache makes the next line fail, and the
    		// catch reports that as the generic load error.
    		SrcVolumeVO srcVolumeVO = getVolume(arrayId, volumeID, true);
    		Map<TPDHost, List<SrcLUNVO>> pressentationMap = getPresentationsForVolume(arrayId, srcVolumeVO.getName(), cached);
	        for(TPDHost host : pressentationMap.keySet()){
	        	SrcHostVO srcHostVO = new SrcHostVO();
	            srcHostVO.setName(host.getName());
	            SrcHostVO hostDetails = getHost(arrayId, host.getName(), true);
	            srcHostVO.setOperatingSystem(hostDetails.getOperatingSystem());
	            srcHostVO.setId(hostDetails.getId());
	            List<SrcLUNVO> pres = new ArrayList<SrcLUNVO>();
	            allPresentedHosts.put(srcHostVO, pres);
	            boolean activeLunAdded = false;
	            SrcLUNVO templateLun = null;
	            for (SrcLUNVO hostPresentation : pressentationMap.get(host)){
	            	if (!TPDObjectSet.isObjectSet(hostPresentation.getVolumeName())) {
	                    activeLunAdded = true;
	                    pres.add(hostPresentation);
	                    break;
	                } else {
	                    templateLun = hostPresentation;
	                }
	            }
	            if (!activeLunAdded && templateLun != null) {
	                templateLun.setTemplate(true);
	                pres.add(templateLun);
	            }
	        }
    	} catch (Exception e) {
 	        logger.error("Host manager or array data could not be loaded", e);
 	        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
 	    } 
    	return allPresentedHosts;  	
    }

    /**
     * Returns every host with at least one presentation of the volume, keyed by a full SrcHostVO.
     * Hosts, VLUNs and volumes are loaded once and indexed by name and by UID. A direct VLUN
     * counts when its volume has this UID; a set VLUN counts when the volume is in a set whose
     * name occurs in the VLUN's volume name, the first such set being used.
     */
    @Override
    public Map<SrcHostVO,List<SrcLUNVO>> getAllPresentedHosts(String arrayId, String volumeID,
        boolean cached) throws OIUException {
        logger.info("Going to get hosts at array with id " + arrayId + "For the volume " + volumeID);
        SrcHostVO hostVo = null;
        Map<SrcHostVO,List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
        try {
            Map<String, List<TPDVlun>> tpdVlunsForHostListMap = null;
            Map<String, TPDVolume> volumeMapWithVolumeNameKey = null;
            Map<String, TPDVolume> volumeMapWithIdKey = null;
            for(Map.Entry<String, TPDHost> entry : getAllTpdHosts(arrayId, cached).entrySet()){
            	TPDHost host = entry.getValue();
	            List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
            	
	            if (tpdVlunsForHostListMap == null) {
                    tpdVlunsForHostListMap = getVlunsForHosts(arrayId, cached);
                }
	            // Both volume indexes are built together on the first host and reused for the
	            // rest.
	            if (volumeMapWithVolumeNameKey == null || volumeMapWithIdKey == null) {
                    List<TPDVolume> tpdVolumeList = getTpdVolumes(arrayId, cached);
                    volumeMapWithVolumeNameKey = new HashMap<String, TPDVolume>();
                    volumeMapWithIdKey = new HashMap<String, TPDVolume>();
                    if (tpdVolumeList != null) {
                    	for (TPDVolume tpdVolume : tpdVolumeList) {
                    		volumeMapWithVolumeNameKey.put(tpdVolume.getName(), tpdVolume);
                    		volumeMapWithIdKey.put(tpdVolume.getUID(), tpdVolume);
                        }
                    }
                }
	            List<TPDVlun> luns = tpdVlunsForHostListMap.get(host.getName());
	            if (luns != null) {
            		for (TPDBaseObject lun : luns) {
		                TPDVlun vlun = (TPDVlun) lun;
		                boolean isInVVSet=false;
		                if(!vlun.getVolumeName().contains("set:")){ //$NON-NLS-1$
		                    TPDVolume vol = volumeMapWithVolumeNameKey.get(vlun.getVolumeName());
		                    List<String> vvsetNameList=null;
		                    String vvsetName1=null;
		                    if(vol!=null && vol.isInSet()){
		                        isInVVSet=true;
		                        vvsetName1=vol.getSetNames().get(0);
		                    }
		                    if(vol !=null && vol.getUID().equals(volumeID)){
		                        presentations.add(new SrcLUNVO(vlun.getVolumeName(),
		                                vlun.getHostName(), vlun.getID(),new VolumeID(vol.getUID()),host.getUID(),isInVVSet,vvsetName1));
		                    }
		                }else{
		                    // For a set VLUN the requested volume is taken from the UID index, so
		                    // volumeID must be a known UID.
		                    TPDVolume volume = volumeMapWithIdKey.get(volumeID);
		                    List<String> vvsetNameList=null;
		                    if(volume.isInSet()){
		                        isInVVSet=true;
		                        vvsetNameList=volume.getSetNames();
		                        for(String vvsetName:vvsetNameList){
		                            if(vlun.getVolumeName().contains(vvsetName)) {
		                                presentations.add(new SrcLUNVO(vlun.getVolumeName(),
		                                        vlun.getHostName(), vlun.getID(),new VolumeID(volumeID),host.getUID(),isInVVSet,vvsetName));
		                                break;
		                            }
		                        }
		                    }
		                }
            		}
	            }
	            // Hosts without a matching presentation are left out of the map.
	            if(presentations.size() > 0){
            	hostVo = new SrcHostVO(host.getUID(), arrayId, host.getName(), 
                		getPortWWNs(arrayId, host), 
                        getHostModeEnum(host.getDescriptors().getOS()), HostTypeEnum.FC,
                        Long.toString(host.getPersona()),
                        presentations, host.getName(), String.valueOf(host
                                .getPersona()), host.getDescriptors()
                                .getComment(), isHostMigratable(host.getUID(), arrayId));
	            hostVo.setDomain(host.getDomain());
	            hostVo.setInSet(host.isInSet());
	            if(host.isInSet()){
	            	hostVo.setHostSetNames(host.getSetNames());
	            }else{
	            	hostVo.setHostSetNames(null);
	            }
	            allPresentedHosts.put(hostVo, presentations);
	            }
	        }
    	} catch (Exception e) {
	        logger.error("Host manager or array data could not be loaded", e);
	        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }    
    	return allPresentedHosts;	
    }

    /**
     * Every host is reported ELIGIBLE, whatever the arguments.
     */
    @Override
    public MigrationEligibilityStatusEnum isHostMigratable(String arrayID, String hostID)
            throws OIUException {
        return MigrationEligibilityStatusEnum.ELIGIBLE;
    }

    /**
     * Reads the status computed by convertTPDVolumeToSrcVolumeVO from the cached volume list; a
     * missing or system volume throws the generic error.
     */
    @Override
    public MigrationEligibilityStatusEnum isVolumeMigratable(String arrayID,
        String volumeID) throws OIUException {
        SrcVolumeVO vol = getVolume(arrayID, volumeID, true);
        if (vol != null) {
            return vol.getMigStatus();
        }
        logger.error("Unable to find the volume with volume ID:" + volumeID);
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
    }

    /**
     * If a host with this name exists, adds the peer WWNs it lacks as paths and returns it.
     * Otherwise creates the host on the array in the array's domain, with the peer WWNs as paths,
     * a persona from the chosen OS and descriptors carrying the array's model and IP. The returned
     * VO then holds only array ID, name and OS. hostPortWWN is only logged.
     */
    @Override
    public SrcHostVO createHost(String arrayID, String name,
            List<WWN64> hostPortWWN, List<WWN64> peerPortWWNs, String migrationId) throws OIUException {
        logger.info("Going to create host with hostPortWWN " + hostPortWWN + "peerPortWWNs " + peerPortWWNs);
		try {            
		    TPDConnector tpdConnector = getTPDConnector(arrayID);
	        SrcHostVO srcHostVo = null;
	        boolean found = false;
	        // Non-cached lookup, so a host created outside this tool is still found.
	        srcHostVo = getHost(arrayID, name, false);
	        if(srcHostVo != null) {
	        	// host already exists: add the peer port paths it does not have yet
	        	addPath(name, peerPortWWNs, srcHostVo, arrayID);
	        	return srcHostVo;
	        }
		    // WWNs are sent as strings without hyphens.
		    String[] peerPortsWWNsArr = new String[0];
		    peerPortsWWNsArr = new String[peerPortWWNs.size()];
            int i = 0;
            for (WWN64 pWWN : peerPortWWNs) {
                peerPortsWWNsArr[i] = pWWN.toNonHyphenString();
                i++;
            }
        
		    TPDAddPath paths= new TPDAddPath(name, peerPortsWWNsArr, false, false);                
		    // LINUX is the fallback, and getHostPersona has no entry for it, so the host is
		    // created with a null persona unless INFORM is chosen below.
		    OperatingSystemsEnum osEnum = OperatingSystemsEnum.LINUX; // default OS
		    TPDStorageArray srcArr = tpdConnector.getArray();
            TPDHostDescriptors tpdHostDescriptors =  TPDHostDescriptors.newBuilder()
                    .setModel(srcArr.getModel())
                    .setIpAddress(srcArr.getIpAddress()).build();            
		    // INFORM is chosen when MigrationServiceUtil accepts the source firmware base against
		    // destinationArrayVersion; getHostPersona gives it ID 2.
		    if (MigrationServiceUtil.isInformHostSupported(TParSourceArrayImpl.destinationArrayVersion, srcArr.getVersion().getBase())) {
		        osEnum = OperatingSystemsEnum.INFORM;
		    }
		        
		    TPDCreateHost newHost = 
			        new TPDCreateHost(name, srcArr.getDomain(), 
			        		getHostPersona(osEnum) , tpdHostDescriptors, paths, null, null, null);
		        // The create op carries the UID of the array this connector is bound to.
		        newHost.setArrayUID(srcArr.getArrayUID()); 
		        tpdConnector.createHost(newHost);		        
		        SrcHostVO srcHostVO = new SrcHostVO(); 
		        srcHostVO.setArrayID(arrayID);
		        srcHostVO.setName(name);
		        srcHostVO.setOperatingSystem(osEnum);
		        return srcHostVO;
		} catch (TPDException ex) {
			logger.error("Unable to get all Hosts for arrayId: " + arrayID, ex);
			throw new OIUException(ex.getMessage());
		}
    }        

    private void addPath(String name, List<WWN64> peerPortWWNs, SrcHostVO hostVO, 
    		String arrayID) throws OIUException {
		List<WWN64> portWWNs = hostVO.getPortWWNs();
		// Keeps only peer WWNs the host does not already list; removeAll edits the caller's list
		// in place. Example: peers [A, B] with host ports [B] sends only A.
		peerPortWWNs.removeAll(portWWNs);
		String[] peerPortsWWNs = new String[0];
		if (peerPortWWNs != null) {
			peerPortsWWNs = new String[peerPortWWNs.size()];
			int i = 0;
			for (WWN64 pWWN : peerPortWWNs) {
				peerPortsWWNs[i] = pWWN.toNonHyphenString();
				i++;
			}
		}
		TPDAddPath paths = new TPDAddPath(name, peerPortsWWNs, 
				false, false);
		TPDConnector tpdConnector = getTPDConnector(arrayID);
		try {
			tpdConnector.addPath(paths);
		} catch (TPDException ex) {
			throw new OIUException(ex.getMessage());
		}
	}

    /**
     * Returns the first cached host whose port WWNs include all the given ones, or null when none
     * does.
     */
    private SrcHostVO verifyHostExistence(String arrayID,
            List<WWN64> peerPortWWNs) throws OIUException {
        TPDHostManagerIfc hostMgr = TPDApi.getInstance().getHostManager();
        if(hostMgr == null) {
            logger.error("Host manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }
        try {
            waitForMgrLoad(hostMgr);
            syncConnectedEntries();
            List<SrcHostVO> hostsList = getAllHosts(arrayID, true);
            for (SrcHostVO hostVO : hostsList) {
                // containsAll on an empty list is true, so with no peer WWNs the first host listed
                // is returned.
                if (hostVO.getPortWWNs().containsAll(peerPortWWNs)) {
                    return hostVO;
                }
            }
        } catch (Exception e) {
            logger.error("Host manager or array data could not be loaded", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        } 
        return null;
    }

    /**
     * Creates VLUNs through the provisioning manager in one of three ways. Without force, one VLUN
     * with LUN "0+" is created for the volume. With force and no volume set, one VLUN per recorded
     * presentation reuses that presentation's LUN number. With force and a volume set, the same
     * LUN numbers are used but the target is the volume's first set. Any failure ends as the
     * generic load error, and VLUNs created before it remain.
     */
    @Override
    public void presentVolumeToHost(String arrayId, SrcHostVO hostID,
        SrcVolumeVO volumeID) throws OIUException {
        logger.info("Going to get present volume to a host at array with id "
                + arrayId);
        TPDProvisioningManagerIfc provMgr = TPDApi.getInstance()
                .getProvisioningManager();
        if (provMgr == null) {
            logger.error("Array or Prov manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }
        try {
            waitForMgrLoad(provMgr);
            syncConnectedEntries();
            TPDStorageArray arr = getTPDStorageArrayObj(arrayId);
            if (!volumeID.isForce()) {
                TPDCreateVlun vlun = new TPDCreateVlun(volumeID.getName(), 1,
                        "0+", null, hostID.getName(), false, false); //$NON-NLS-1$
                try {
                    provMgr.createVLUN(arr, vlun);
                } catch (TPDException e) {
                    logger.error("Array manager or array data could not be loaded", e);
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
                }
            } else if (!volumeID.isInVVSet()) {
                // Forced presentation reproduces each recorded LUN number on the given host.
                List<SrcLUNVO> presentations = volumeID.getPresentations();
                for (SrcLUNVO luns : presentations) {
                    TPDCreateVlun vlun = new TPDCreateVlun(volumeID.getName(),
                            1, Long.toString(luns.getLun()), null, hostID
                                    .getName(), false, false); //$NON-NLS-1$
                    try {
                        provMgr.createVLUN(arr, vlun);
                    } catch (TPDException e) {
                        logger.error(
                                "Array manager or array data could not be loaded", e);
                        throw new OIUException(
                                TPDI18N.formatWithBundle("LOCALIZED_API",
                                        "OIUERRDST0003"));
                    }
                }
            } else {
                // Forced presentation of a volume in a set presents the set, once per recorded LUN
                // number.
                List<SrcLUNVO> presentations = volumeID.getPresentations();
                for (SrcLUNVO luns : presentations) {
                    // Here the volume's first vvset name is used, with the "set:"
                    // prefix.
                    TPDCreateVlun vlun = new TPDCreateVlun("set:" + volumeID.getVvsetNames().get(0), //$NON-NLS-1$
                            1, Long.toString(luns.getLun()), null, hostID
                                    .getName(), false, false); //$NON-NLS-1$
                    try {
                        provMgr.createVLUN(arr, vlun);
                    } catch (TPDException e) {
                        logger.error(
                                "Array manager or array data could not be loaded", e);
                        throw new OIUException(
                                TPDI18N.formatWithBundle("LOCALIZED_API",
                                        "OIUERRDST0003"));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Array manager or array data could not be loaded", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }
    }

    /**
     * Removes, in one removeVLUNs call, every VLUN tying the volume, directly or through its
     * volume sets, to the host, directly or through its host sets. VLUNs are read from the
     * provisioning manager. An error ending in "export not found" is logged as a warning and
     * ignored; other errors become the generic load error.
     */
    @Override
    public void unpresentVolumeFromHost(String arrayId, SrcHostVO srcHostVO, 
            SrcVolumeVO srcVolVO) throws OIUException {
        logger.info("Going to get un-export volume: " + srcVolVO.getName() + " from host: " + srcHostVO.getName());
        TPDProvisioningManagerIfc provMgr = TPDApi.getInstance().getProvisioningManager();
        if (provMgr == null) {
            logger.error("Prov manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }
        try {
            waitForMgrLoad(provMgr);
            syncConnectedEntries();
            TPDStorageArray arr = getTPDStorageArrayObj(arrayId);
            try {
                IList<TPDVlun> list = provMgr.getVluns(arr);
                List<TPDVlun> lunList = new ArrayList<TPDVlun>();
                for (TPDVlun lun : list) {
                    // Both in sets: a set-to-set VLUN matches when both names after set: appear
                    // among the VO's set names; otherwise a plain volume VLUN to one of the host's
                    // sets matches.
                    if (srcVolVO.isInVVSet() && srcHostVO.isInSet()) {
                        if (TPDObjectSet.isObjectSet(lun.getVolumeName()) && TPDObjectSet.isObjectSet(lun.getHostName())) {
                            if (srcVolVO.getVvsetNames().contains(lun.getVolumeName().substring(4))
                                    && srcHostVO.getHostSetNames().contains(lun.getHostName().substring(4))) {
                                lunList.add(lun);
                                continue;
                            }
                        } else if (srcHostVO.isInSet()) {
                            for (String name : srcHostVO.getHostSetNames()) {
                                if (lun.getVolumeName().equals(srcVolVO.getName())
                                        && lun.getHostName().equals(TPDObjectSet.addPrefix(name))) {
                                    lunList.add(lun);
                                    break;
                                }
                            }
                        }
                    } else if (srcVolVO.isInVVSet()) {
                        // Volume in a set, host alone: a VLUN from one of the volume's sets to the
                        // host's name matches.
                        for (String name : srcVolVO.getVvsetNames()) {
                            if (lun.getVolumeName().equals(TPDObjectSet.addPrefix(name))
                                    && lun.getHostName().equals(srcHostVO.getName())) {
                                lunList.add(lun);
                                break;
                            }
                        }
                    } else if (srcHostVO.isInSet()) {
                        // Host in a set, volume alone: the volume's VLUN to one of the host's sets
                        // matches.
                        for (String name : srcHostVO.getHostSetNames()) {
                            if (lun.getVolumeName().equals(srcVolVO.getName())
                                    && lun.getHostName().equals(TPDObjectSet.addPrefix(name))) {
                                lunList.add(lun);
                                break;
                            }
                        }
                    }

                    // The direct volume-to-host test runs for every VLUN after the branches above,
                    // except when the set-to-set branch matched and used continue.
                    if (lun.getVolumeName().equals(srcVolVO.getName()) && lun.getHostName().equals(srcHostVO.getName())) {
                        lunList.add(lun);
                    }
                }
                logger.info("Going to call removeVLUNs with size: " + lunList.size());
                for (TPDVlun lun : lunList) {
                    logger.info("vvol: " + lun.getVolumeName() + "host: " + lun.getHostName() + " lunid: " + lun.getID());
                }
                if (lunList.size() > 0) {
                    provMgr.removeVLUNs(lunList, false);
                }
            } catch (TPDException e) {
                // Tolerating an export that is already gone lets the call be repeated.
                if (e.getMessage().endsWith("export not found")) { //$NON-NLS-1$
                    logger.warn("Skiping the exception for export not found"); //$NON-NLS-1$
                } else {
                    logger.error(
                            "Array manager or array data could not be loaded", e);
                    throw new OIUException(
                            TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "OIUERRDST0003"));
                }

            }
        } catch (Exception e) {
            logger.error("Array manager or array data could not be loaded", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRDST0003"));
        }
    }

    /**
     * Returns 0 for either flag; addSourceArray chooses its own port constant.
     */
    @Override
    public long getDefaultPort(boolean isSecure) throws OIUException {
        return 0;
    }
    
    /**
     * Checks the array against the first source firmware rule. The model must contain one of the
     * rule's model names, ignoring case; with no rule the model list is empty and every array is
     * rejected. The first firmware entry serves as minimum and the last as maximum: GE requires
     * minimum <= version <= maximum, GT requires version > minimum, and LE and LT compare with the
     * minimum only. Other operators or an empty firmware list pass. Example: list [A, B] with GE
     * rejects versions above B.
     */
    private void applyArrayAddRules(TPDStorageArray srcArr)
            throws OIUException {
        RulesImpls rules = RulesFactory.getRules();
        List<String> firmWares = new ArrayList<String>();
        List<String> srcModels = new ArrayList<String>();
        OperatorEnum operator = null;
        if (null != rules.getSourceTparSupportedFW()
                && null != rules.getSourceTparSupportedFW().get(0)
                && null != rules.getSourceTparSupportedFW().get(0)
                        .getFirmware()) {
            firmWares = rules.getSourceTparSupportedFW().get(0).getFirmware();
            operator = rules.getSourceTparSupportedFW().get(0).getOperator();
            srcModels = rules.getSourceTparSupportedFW().get(0)
                    .getSourceModels();
        }
        String model = srcArr.getModel();
        // The model is checked before the firmware, so a model mismatch is reported even when the
        // firmware is supported.
        validateSourceArrayModel(srcModels, model);

        // The count defaults to 100 when the property is absent; a non-numeric value throws
        // NumberFormatException from the conversion below, which sits outside the try.
        String strCount = AppConfigReader
                .getProperty("3par_num_retry_reqdata_load"); //$NON-NLS-1$
        if (strCount == null) {
            strCount = "100"; //$NON-NLS-1$
        }
        int count = new Integer(strCount);
        TPDVersion version = srcArr.getVersion();
        try {
            // With a positive count the check runs once and returns; a zero or negative count
            // skips the check, sleeps one second and returns.
            if (count > 0) {
                if (firmWares.size() > 0 && operator != null) {
                    TPDVersion minSupportedVer = TPDVersion.newBuilder()
                    .setBase(firmWares.get(0)).build();
                    TPDVersion maxSupportedVer = TPDVersion.newBuilder()
                            .setBase(firmWares.get(firmWares.size() - 1)).build();
                    switch (operator) {
                    case GE:
                        if (!(version.greaterThanEquals(minSupportedVer))) {
                            logger.error("Unsupported array version " + version);
                            throw new OIUException(
                                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "OIUERRDST0004"));
                        } 
                        if (version.greaterThan(maxSupportedVer))
                        {
                            logger.error("Unsupported array version " + version);
                            throw new OIUException(
                                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "OIUERRDST0004"));
                        }
                        return;
                    case GT:
                        if (!version.greaterThan(minSupportedVer)) {
                            logger.error("Unsupported array version " + version);
                            throw new OIUException(
                                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "OIUERRDST0004"));
                        }
                        return;
                    case LE:
                        if (!version.lessThanEquals(minSupportedVer)) {
                            logger.error("Unsupported array version " + version);
                            throw new OIUException(
                                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "OIUERRDST0004"));
                        }
                        return;
                    case LT:
                        if (!version.lessThan(minSupportedVer)) {
                            logger.error("Unsupported array version " + version);
                            throw new OIUException(
                                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "OIUERRDST0004"));
                        }
                        return;
                    default:
                        return;
                    }
                } 
                return;
            }
            count--;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                logger.error("Exception in sleeping.", ie);
            }
        } catch (Exception e) {
            // OIUExceptions from the checks are rethrown with the same OIUERRDST0004 text; any
            // other exception is only logged, and the method returns as if the array passed.
            logger.error("Unable to get arrays. ", e); //$NON-NLS-1$
            if (e instanceof OIUException) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                        "OIUERRDST0004"));
            }
        }
    }

	/**
	 * Returns the isConnected flag of the first record whose source array ID equals id, or false
	 * when no record matches.
	 */
	private boolean isConnected(String id) {
    	synchronized(CONNECTION_SYNC_LOCK) {
	        boolean connected = false;
	        for(TParConnectionVO conn : connections) {
	            if (conn.getSrcVO().getArrayID().equals(id)) {
	                connected = conn.isConnected;
	                break;
	            }
	        }
	        return connected;
    	}
    }

    /**
     * Matches when the lowercased model contains a lowercased rule name, so rule name "abc"
     * accepts model "XYZ-ABC100". An empty rule list rejects every model.
     */
    private void validateSourceArrayModel(List<String> srcModels, String model)
        throws OIUException {
        boolean validModel = false;
        for (String srcModel : srcModels) {
            if (model.toLowerCase().contains(srcModel.toLowerCase())) {
                validModel = true;
                break;
            }
        }
        if (!validModel) {
            logger.error("Source array model not supported. ");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0004"));
        }
    }

    /**
     * Polls once a second until the manager reports any initial data load complete. The loop stops
     * when the count drops below zero, so the default of 100 allows up to 101 sleeps; on timeout
     * it returns normally. A null manager throws the generic error.
     */
    private void waitForMgrLoad(TPDNotificationManagerIfc mgr)
            throws OIUException, InterruptedException, TPDException {
        if (mgr == null) {
            logger.error("waiForMgrLoad for null mgr object");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRDST0003"));
        }
        String strCount = AppConfigReader
                .getProperty("3par_num_retry_anydata_load"); //$NON-NLS-1$
        if (strCount == null) {
            strCount = "100"; //$NON-NLS-1$
        }
        int count = new Integer(strCount);
        while (!mgr.isAnyInitialDataLoadComplete()) {
            count--;
            Thread.sleep(1000);
            if (count < 0) {
                break;
            }
        }
    }
    
    /**
     * Clears the connected flag of each record whose management server IP is missing from the
     * library's connected list; no flag is set back to true here.
     */
    private void syncConnectedEntries() {
    	synchronized(CONNECTION_SYNC_LOCK) {
    		List<String> connIpList = TPDApi.getInstance().getConnectedIPs(); 
    		for (TParConnectionVO conn : connections) {
    			if(!connIpList.contains(conn.getSrcVO().getMgmtServer())) {
    				conn.setConnected(false);
    			}
    		}
    	}
    }
    
    /**
     * Finds the array by UID among the array manager's arrays after its initial load. A null
     * manager gives null; an unknown UID throws an OIUException without a message, which callers
     * wrap in their own errors.
     */
    private TPDStorageArray getTPDStorageArrayObj(String id) throws OIUException,
    InterruptedException, TPDException {
    	TPDArrayManagerIfc arrMgr = TPDApi.getInstance().getArrayManager();
        if (arrMgr == null) {
            return null;
        }
        waitForMgrLoad(arrMgr);
        TPDStorageArray arr = null;
        for (TPDBaseObject obj : arrMgr.getAllArrays()) {
            if (obj.getUID().equals(id)) {
                arr = (TPDStorageArray)obj;
                break;
            }
        }
        if(arr == null) {
        	throw new OIUException();
        }
        
        return arr;
     }     
    
    /**
     * Checks the upper-cased state for NORMAL, then DEGRADED, then FAILED, and returns on the
     * first hit: "Degraded" gives DEGRDED, and text containing none of them gives UNKNOWN.
     */
    public static OperationalStateEnum getOperationalStatus(String state) {
        if (state.toUpperCase().contains("NORMAL")) { //$NON-NLS-1$
            return OperationalStateEnum.GOOD;
        } else if (state.toUpperCase().contains("DEGRADED")) { //$NON-NLS-1$
            return OperationalStateEnum.DEGRDED;
        } else if (state.toUpperCase().contains("FAILED")) { //$NON-NLS-1$
            return OperationalStateEnum.FAILED;
        } 
        return OperationalStateEnum.UNKNOWN;
    }
    /**
     * RAID levels other than five, one, zero and six give UNKNOWN.
     */
    public static VolumeRedundancyEnum getVolRedundancy(TPDRaid r) {
        switch (r) {
        case FIVE:
            return VolumeRedundancyEnum.RAID5;
        case ONE:
            return VolumeRedundancyEnum.RAID1;
        case ZERO:
            return VolumeRedundancyEnum.RAID0;
        case SIX:
            return VolumeRedundancyEnum.RAID6;
        default:
            return VolumeRedundancyEnum.UNKNOWN;
        }
    }

    /**
     * Types not listed, TDVV among them, give UNKNOWN; dedupe is reported by the converter through
     * a separate flag.
     */
    public static VolumeProvisionTypeEnum getVolProvisionType(TPDTpType type) {
        switch (type) {
        case BASE:
            return VolumeProvisionTypeEnum.TPAR_BASE;
        case CPVV:
            return VolumeProvisionTypeEnum.TPAR_CPVV;
        case TPVV:
            return VolumeProvisionTypeEnum.TPAR_TPVV;
        case TPVV_SD1:
            return VolumeProvisionTypeEnum.TPAR_TPVV_SD1;
        case PEER:
            return VolumeProvisionTypeEnum.TPAR_PEER;
        case FP:
            return VolumeProvisionTypeEnum.TPAR_FP;
        default:
            return VolumeProvisionTypeEnum.UNKNOWN;
        }
    }
    
    /**
     * Maps each host name to the WWNs of its FC paths, from a host-path read through the
     * connector. Non-FC paths are skipped, so a host with only such paths has no entry. Repeated
     * WWNs are kept.
     */
    private Map<String, List<WWN64>> getPortWWNs(String arrayId)
            throws OIUException {

        Map<String, List<WWN64>> tpdPortWWNForHostListMap = new HashMap<String, List<WWN64>>();
        Map<String, List<TPDHostPath>> tpdHostPathForHostListMap = getHostPaths(arrayId);
        if (tpdHostPathForHostListMap != null) {
            for (Map.Entry<String, List<TPDHostPath>> entry : tpdHostPathForHostListMap
                    .entrySet()) {
                List<TPDHostPath> hostPathList = entry.getValue();
                String hostName = entry.getKey();
                for (TPDHostPath hPath : hostPathList) {
                    if (hPath.getHostName() != null
                            && hPath.getHostName().equals(hostName)) {
                        if (hPath instanceof TPDFCHostPath) {
                            List<WWN64> portWWNs;
                            if (!tpdPortWWNForHostListMap.containsKey(hostName)) {
                                portWWNs = new ArrayList<WWN64>();
                            } else {
                                portWWNs = tpdPortWWNForHostListMap.get(hostName);
                            }

                            TPDFCHostPath fcHPath = (TPDFCHostPath) hPath;
                            // toString(16) drops leading zeros; prefixing 16 zeros and cutting off
                            // as many characters as the raw text has leaves its last 16 digits.
                            // Example: 2100aabbccdd (12 digits) becomes 00002100aabbccdd.
                            String rawWWN = fcHPath.getHostWWN().toString(16);
                            // Left-pad the hex WWN with zeros to 16 digits
                            portWWNs.add(new WWN64(
                                    ("0000000000000000" + rawWWN).substring( //$NON-NLS-1$
                                            rawWWN.length())));
                            tpdPortWWNForHostListMap
                                    .put(hostName, portWWNs);
                        }
                    }
                }
            }
        }
        return tpdPortWWNForHostListMap;
    }
    
    /**
     * Same WWN rule for one host, collected in a HashSet so a WWN reached through several paths
     * appears once; list order is then the set's iteration order.
     */
    private List<WWN64> getPortWWNs(String arrayId, TPDHost host) throws OIUException {

    	Set<WWN64> portWWNs = new HashSet<WWN64>();
    	TPDConnector tpdConnector = getTPDConnector(arrayId);
        List<TPDHostPath> tpdHostPathList = tpdConnector.getHostPaths();
        for (TPDHostPath hPath : tpdHostPathList) {
        	if (hPath.getHostName() != null
                    && hPath.getHostName().equals(host.getName())) {
        		if (hPath instanceof TPDFCHostPath) {
        			TPDFCHostPath fcHPath = (TPDFCHostPath) hPath;
        			String rawWWN = fcHPath.getHostWWN().toString(16);

                    // Left-pad the hex WWN with zeros to 16 digits
        			portWWNs.add(new WWN64(
        					("0000000000000000" + rawWWN).substring( //$NON-NLS-1$
        							rawWWN.length())));
        		}
        	}
        }
        return new ArrayList<WWN64>(portWWNs);
    }
  
    /**
     * Maps an OS to a persona ID, with WINDOWS_SERVER_2008 and INFORM both getting 2. Null and any
     * OS not listed here, LINUX included, give null.
     */
    private TPDHostPersona getHostPersona(OperatingSystemsEnum osEnum) {
    	if(osEnum == null) {
    		return null;
    	}
    	
    	TPDHostPersona persona = new TPDHostPersona();
    	switch (osEnum) {
        case VMWARE:
        	persona.setID(11L);
            break;
        case WINDOWS_SERVER_2008:
        	persona.setID(2L);
        	break;
        case HP_UX:
        	persona.setID(7L);
            break;
        case INFORM:
        	persona.setID(2L);
            break;
        case IBM_AIX:
        	persona.setID(8L);
            break;
        default:
            return null;
    	}
    	return persona;
    }

    /**
     * Looks up a host by name, from the cached list or through the connector. Returns it when the
     * name matches exactly; otherwise, if the host is in a set and set:<first set name> equals the
     * requested name, returns it as well. Anything else gives null. The cached loop picks exact
     * name matches only, so the set rule applies just to what the connector returns.
     */
    private TPDHost getTPDHost(String arrayId, String hostName, boolean cached) throws OIUException {
    	try {
    	    TPDHost host = null;
    	    if(cached) {
    	        List<TPDHost> tpdHostListForArrayId = getTpdHosts(arrayId, cached);
    	        if(tpdHostListForArrayId != null) {
        	        for (TPDHost tpdHost : tpdHostListForArrayId) {
                        if (tpdHost.getName().equals(hostName)) {
                            host = tpdHost;
                            break;
                        }
                    }
    	        }
    	    } else {
                TPDConnector tpdConnector = getTPDConnector(arrayId);
    	        TPDBaseObject obj = tpdConnector.getHost(hostName);
    	        host = (TPDHost) obj;
    	    }
    	    if(host == null) {
    	        return null;
    	    }
    	    if (host.getName().equals(hostName)){
    	        return host;
    	    } else if (host.isInSet()) {
        	    List<String> hostSetList = host.getSetNames();
        	    String hostNameInCaseOfSet = "set:" + hostSetList.get(0);
        	    if(hostNameInCaseOfSet.equals(hostName)) {
        	    	return host;
        	    }
    	    } else {
    	    	return null;
    	    }
        } catch(OIUException e) {
        	logger.error("Unable to get Host for hostName: " + hostName + " and arrayId: " + arrayId, e);
        	throw e;
		}
		return null;
    }
    
    /**
     * Same rules as getTPDHost for volumes: exact name, or set:<first set name> for a volume the
     * connector returns; anything else gives null.
     */
    private TPDVolume getTPDVolume(String arrayId, String volName, boolean cached) throws OIUException {
    	try {
    	    TPDVolume vol = null;
    	    if(cached) {
    	        List<TPDVolume> tpdVolumeList = getTpdVolumes(arrayId, cached);
    	        if(tpdVolumeList != null) {
        	        for (TPDVolume tpdVol : tpdVolumeList) {
                        if (tpdVol.getName().equals(volName)) {
                            vol = tpdVol;
                            break;
                        }
                    }
    	        }
    	    } else {
	        	TPDConnector tpdConnector = getTPDConnector(arrayId);
	            vol = tpdConnector.getVolume(volName);
    	    }
    	    String volNameInCaseOfSet = null;
    	    if(vol == null) {
    	        return null;
    	    }
            if (vol.getName().equals(volName)){
    	        return vol;
    	    } else if (vol.isInSet()) {
        	    List<String> vlunSetList = vol.getSetNames();
        	    volNameInCaseOfSet = "set:" + vlunSetList.get(0);
        	    if(volNameInCaseOfSet.equals(volName)) {
        	        return vol;
        	    }
    	    } else {
    	    	return null;
    	    }
        } catch(OIUException e) {
        	logger.error("Unable to get volume for volName: " + volName + " and arrayId: " + arrayId, e);
        	throw e;
		}
		return null;
    }
    
    /**
     * Groups one volume's presentations by host. The volume is the first from the provisioning
     * manager whose name matches, or whose set:<first set> equals the name; its VLUNs are read and
     * each host is resolved from the cache, with unknown hosts skipped. The scan stops after the
     * first matching volume.
     */
    private Map<TPDHost, List<SrcLUNVO>> getPresentationsForVolume(
        String arrayId, String volName, boolean cached) throws OIUException {
    	logger.info("Going to get presentations for volume: " + volName + " and array id: " + arrayId);
        TPDProvisioningManagerIfc provMgr = TPDApi.getInstance()
                .getProvisioningManager();
        Map<TPDHost,List<SrcLUNVO>> retMap = new ConcurrentHashMap<TPDHost,List<SrcLUNVO>>();
        String volNameInCaseOfSet = null;
        if (provMgr == null) {
            logger.error("Array or Prov manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }
        try {
            waitForMgrLoad(provMgr);
            syncConnectedEntries();
            TPDStorageArray arr = getTPDStorageArrayObj(arrayId);
            boolean found = false;
            for (TPDBaseObject obj : provMgr.getVolumes(arr)) {
                TPDVolume vol = (TPDVolume)obj;
                if (vol.getName().equals(volName)){
                    found = true;
                } else if (vol.isInSet()) {
                	List<String> vlunSetList = vol.getSetNames();
               	    volNameInCaseOfSet = "set:" + vlunSetList.get(0);
               	    if(volNameInCaseOfSet.equals(volName)) {
               	    	found = true;
               	    }
                }
                if (found) {
                    List<TPDVlun> luns = provMgr.getVluns(vol);
                    boolean isInVVSet=false;
                    String vvsetName=null;
                    if(vol.isInSet()){
                    	isInVVSet=true;
                    	vvsetName=vol.getSetNames().get(0);
                    }
                    for (TPDBaseObject lun : luns) {
                        TPDVlun vlun = (TPDVlun) lun;
                        TPDHost host = getTPDHost(arrayId, vlun.getHostName(), true);
                        if(host != null)
                        {
                            // computeIfAbsent creates a host's list at its first VLUN and appends
                            // to that list afterwards.
                            List<SrcLUNVO> presentations=retMap.computeIfAbsent(host, k -> new ArrayList<SrcLUNVO>());
                            presentations.add( new SrcLUNVO(vlun
                                    .getVolumeName(), vlun.getHostName(), vlun
                                    .getID(), new VolumeID(vol.getUID()),host.getUID(),isInVVSet,vvsetName));
                        }
                    }
                    break;
                }
            }
    	} catch (Exception e) {
	        logger.error("Host manager or array data could not be loaded", e);
	        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }    
    	return retMap;	
    }
    
    /**
     * Tests the upper-cased OS text against keywords in order and returns the first hit; null
     * gives UNKNOWN. Earlier keywords win, so text containing both AIX and LINUX gives IBM_AIX.
     * The Windows 2003 test is case-sensitive, so "WINDOWS 2003" gives WINDOWS_SERVER_2008. macosx
     * and tru64 must match the whole text, ignoring case.
     */
    public static OperatingSystemsEnum getHostModeEnum(String os) {
        if (os == null)
            return OperatingSystemsEnum.UNKNOWN;
        if (os.toUpperCase().contains("HPUX")) { //$NON-NLS-1$
            return OperatingSystemsEnum.HP_UX;
        } else if (os.toUpperCase().contains("HP-UX")) { //$NON-NLS-1$
            return OperatingSystemsEnum.HP_UX;
        } else if (os.toUpperCase().contains("AIX")) { //$NON-NLS-1$
            return OperatingSystemsEnum.IBM_AIX;
        } else if (os.toUpperCase().contains("VMWARE")) { //$NON-NLS-1$
            return OperatingSystemsEnum.VMWARE;
        } else if (os.toUpperCase().contains("ESX")) { //$NON-NLS-1$
            return OperatingSystemsEnum.VMWARE;
        } else if (os.toUpperCase().contains("LINUX")) { //$NON-NLS-1$
            return OperatingSystemsEnum.LINUX;
        } else if (os.toUpperCase().contains("RED HAT ENTERPRISE LINUX")) { //$NON-NLS-1$
            return OperatingSystemsEnum.LINUX;
        } else if (os.toUpperCase().contains("RHE")) { //$NON-NLS-1$
            return OperatingSystemsEnum.LINUX;
        } else if (os.toUpperCase().contains("SUSE")) { //$NON-NLS-1$
            return OperatingSystemsEnum.LINUX;
        } else if (os.toUpperCase().contains("SOLARIS")) { //$NON-NLS-1$
            return OperatingSystemsEnum.SOLARIS;
        } else if (os.toUpperCase().contains("VMS")) { //$NON-NLS-1$
            return OperatingSystemsEnum.OPENVMS;
        } else if (os.toUpperCase().contains("WINDOWS")) { //$NON-NLS-1$
            if (os.contains("Windows 2003")) {
                return OperatingSystemsEnum.WINDOWS;
            } else {
                return OperatingSystemsEnum.WINDOWS_SERVER_2008;
            }
        } else if (os.equalsIgnoreCase("macosx")) { //$NON-NLS-1$
            return OperatingSystemsEnum.APPLE_MAC_OS_X;
        } else if (os.equalsIgnoreCase("tru64")) { //$NON-NLS-1$
            return OperatingSystemsEnum.TRU64_UNIX;
        }
        return OperatingSystemsEnum.UNKNOWN;
    }

    @Override
    public int getMaxVolumeNameSize() {
        return 31;
    }

    @Override
    public int getMaxHostNameSize() {
        return 31;
    }
    
    /**
     * Deletes the host on the array if the array still has it, then drops it from hostMap and
     * refreshes the volumes and volume sets it had in the cache. A host already absent changes
     * nothing. Any failure becomes REMOVE_HOST_FAILED_EXPORTS with host name and array UID.
     */
    @Override
    public void removeHost(String arrayUID, String hostName) throws OIUException {
        try {
            TPDConnector tpdConnector = getTPDConnector(arrayUID);
            tpdConnector.getArray();
            TPDBaseOp host = new TPDBaseOp( hostName );  
            host.setArrayUID(arrayUID);
            if (tpdConnector.getHost(hostName) != null) {
                tpdConnector.deleteHost(host);
                // Runs after the delete; the helper reads the host's presentations from hostMap
                // before removing it there.
                removeObjsFromCache(arrayUID, hostName, true);
            }
        } catch (Exception e) {
        	logger.error("Unable to delete host: " + hostName, e);
        	throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_HOST_FAILED_EXPORTS", hostName, arrayUID));
        } 
	}

    /**
     * Acts only when the array has cached hosts. The host's presentations are read from the cache
     * first, because after removeHostObjInCache getHost can no longer find it. With the flag set,
     * the presented volumes and volume sets are then refetched into the cache, which also
     * refetches the VLUN cache.
     */
    private void removeObjsFromCache(String arrayUID, String hostName, boolean removeAndUpdateLinkedObjs) throws OIUException {
        if(hostMap.containsKey(arrayUID)) {
            SrcHostVO host = getHost(arrayUID, hostName, true);
            List<SrcLUNVO> luns = host.getPresentedVolumes();
            removeHostObjInCache(arrayUID, hostName);
            if (removeAndUpdateLinkedObjs) {
                if (luns != null) {
                    Set<String> volumeNames = new HashSet<String>();
                    Set<String> volumesetNames = new HashSet<String>();
                    for (SrcLUNVO lun : luns) {
                        // Names with the set: prefix go to the volume-set refresh and the rest to
                        // the volume refresh.
                        if (!lun.getVolumeName().contains("set:")) {
                            volumeNames.add(lun.getVolumeName());
                        } else {
                            volumesetNames.add(lun.getVolumeName());
                        }
                    }
                    setVolumesCacheData(arrayUID, volumeNames);
                    setVolumeSetsCacheData(arrayUID, volumesetNames);
                }
            }
        }
    }

	/**
	 * Reads the host set through the object-set manager and returns each member as a cached
	 * SrcHostVO, in member order. A member missing from the cached host list comes back as a null
	 * entry. Every exception, the missing-set one included, leaves as the generic load error.
	 */
	@Override
	public List<SrcHostVO> getHostsFromHostSet(String arrayID, String setName)
        throws OIUException {
	    List<SrcHostVO> hostList = new ArrayList<SrcHostVO>();
		try {
		    TPDStorageArray array = getTPDStorageArrayObj(arrayID);
		    TPDObjectSetManagerIfc objectSetManager = TPDApi.getInstance().getObjectSetManager(); 
		    TPDObjectSet tPDObjectSet = objectSetManager.getObjectSet(array, setName, TPDObjectSetType.HOST);
		    if(tPDObjectSet == null) {
		    	logger.error("Host set "+setName+" not present at source");
	            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10023"));
		    }
		    List<String> hostlist = tPDObjectSet.getMembers();
		    if(hostlist != null && hostlist.size() > 0) {
                for (String hostName : hostlist) {
                	// Each member is looked up by its host name.
                	SrcHostVO srcHostVO = getHost(arrayID, hostName, true);
                	hostList.add(srcHostVO);
		    	}
            }
        } catch (Exception e) {
            logger.error("Array manager or array data could not be loaded", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRDST0003"));
        }
		
		return hostList;
	}
	
	/**
	 * Returns the members of the volume set with this name, the last match winning; an unknown
	 * name gives an empty list. Failures become the generic load error.
	 */
	@Override
    public List<String> getVolSetMembers(String arrayID, String setName, boolean cached) throws OIUException {
	    List<String> volumelist = new ArrayList<String>();
        try {
            List<TPDObjectSet> vvSetList = getObjectSets(arrayID, TPDObjectSetType.VOLUME, cached); 
            if (vvSetList != null) {
                for (TPDObjectSet vvsetSet : vvSetList) {
                    if(vvsetSet.getName().equals(setName)) {
                        volumelist = vvsetSet.getMembers();
                    }
                }
            }
        } catch (Exception e) {            
            logger.error("Unable to fetch volumes for the volumeset: " + setName, e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }    
        return volumelist;
    }

    /**
     * Converts each host set into an ObjectSet listing the volumes presented to its members and to
     * the set itself. Volume-set names in that union are replaced by their members, so the list
     * holds plain volume names. Example: member h1 sees vol1 and set:hs1 sees set:vs1, whose
     * members are a and b, giving [vol1, a, b] in set order.
     */
    @Override
    public Map<String, ObjectSet> getAllHostSets(String arrayID, boolean cached) throws OIUException {
        Map<String, ObjectSet> hostSetMap = new HashMap<String, ObjectSet>();
        try {
            List<TPDObjectSet> hostSetList = getObjectSets(arrayID, TPDObjectSetType.HOST, cached);
            List<TPDObjectSet> volumeSetList = getObjectSets(arrayID, TPDObjectSetType.VOLUME, cached);
            Map<String, List<String>> presentedVolumesForHostListMap = getPresentedVolumesForHosts(arrayID, cached);
            if(hostSetList != null) {
                for (TPDObjectSet hostSet : hostSetList) {
                    ObjectSet objectSet = new ObjectSet();
                    objectSet.setId(hostSet.getID());
                    objectSet.setUid(hostSet.getUID());
                    objectSet.setType("HostSet");
                    objectSet.setDomain(hostSet.getDomain());
                    objectSet.setName(hostSet.getName());
                    objectSet.setMembers(hostSet.getMembers());
                    Set<String> presentedVolumes = new HashSet<String>();
                    if (hostSet.getMembers() != null) {
                        for (String host : hostSet.getMembers()) {
                            List<String> presentedVolumeList = presentedVolumesForHostListMap.get(host);
                            if (presentedVolumeList != null) {
                                presentedVolumes.addAll(presentedVolumeList);
                            }
                        }
                    }
                    if (presentedVolumesForHostListMap.containsKey("set:" + hostSet.getName())) {
                        if (presentedVolumesForHostListMap.get("set:" + hostSet.getName()) != null) {
                            presentedVolumes.addAll(presentedVolumesForHostListMap.get("set:" + hostSet.getName()));
                        }
                    }
                    // The true flag removes each expanded set name, leaving only volume names.
                    Set<String> allVolumes = getAllVolumes(presentedVolumes, volumeSetList, true);
                    objectSet.setPresentedVolumes(new ArrayList<String>(allVolumes));
                    hostSetMap.put(hostSet.getName(), objectSet);
                }
            }
        } catch(Exception e) {
            logger.error("Unable to get Hostsets for arrayId: " + arrayID, e);
            // Java's precise rethrow allows this catch of Exception under the OIUException clause,
            // since no other checked exception can come from the try.
            throw e;
        }
        return hostSetMap;
    }

    /**
     * Expands set:<name> entries of the given set in place, using the given volume sets, and
     * returns that same set. Members equal to "--" are skipped. With ignoreVolumeSets the expanded
     * set names are removed; a set name with no matching set stays. Example: {vol1, set:vs} with
     * vs = [a, --, b] becomes {vol1, a, b}.
     */
    private Set<String> getAllVolumes(Set<String> volumesList, List<TPDObjectSet> volumeSetList, boolean ignoreVolumeSets) {
        if (volumesList != null) {
            Set<String> volumesToAdd = new HashSet<String>();
            Set<String> volumesToRemove = new HashSet<String>();
            if (volumesList != null) {
                for (String volume : volumesList) {
                    if (volume.contains("set:")) {
                        for (TPDObjectSet volumeSet : volumeSetList) {
                            if (volume.equals("set:" + volumeSet.getName()) && volumeSet.getMembers() != null) {
                                for (String member : volumeSet.getMembers()) {
                                    if (!member.equals("--")) {
                                        volumesToAdd.add(member);
                                    }
                                }
                                if (ignoreVolumeSets) {
                                    volumesToRemove.add(volume);
                                }
                                break;
                            }
                        }
                    }
                }        
                // Additions and removals are gathered first and applied after the loop, because
                // the set cannot change while it is being iterated.
                volumesList.addAll(volumesToAdd);
                volumesList.removeAll(volumesToRemove);
            }            
        }
        return volumesList;
    }

	/**
	 * Cached mode reads the map for HOST, VOLUME or DOMAIN after isCacheFilled. Otherwise all sets
	 * are fetched through the connector, filtered by type and, for those three types, stored in
	 * the matching map. Any other type is fetched even with cache set and is never stored.
	 */
	private List<TPDObjectSet> getObjectSets(String arrayID, TPDObjectSetType setType, boolean cache)
        throws OIUException {
		List<TPDObjectSet> setList = new ArrayList<TPDObjectSet>();
		if (setType.equals(TPDObjectSetType.HOST) && cache){
		    isCacheFilled(arrayID);
		    setList = hostsetMap.get(arrayID);
		} else if (setType.equals(TPDObjectSetType.VOLUME) && cache) {
		    isCacheFilled(arrayID);
		    setList = volumesetMap.get(arrayID);
		} else if (setType.equals(TPDObjectSetType.DOMAIN) && cache) {
            isCacheFilled(arrayID);
		    setList = tpdDomainObjectSetMap.get(arrayID);
        } else {
            TPDConnector tpdConnector = getTPDConnector(arrayID);
            List<TPDObjectSet> tpdObjectSetList = tpdConnector.getObjSets();
            for(TPDObjectSet tpdObjectSet : tpdObjectSetList) {
                if(tpdObjectSet.getType().equals(setType)) {
                    setList.add(tpdObjectSet);
                }
            }
            if (setType.equals(TPDObjectSetType.HOST)) {
                hostsetMap.put(arrayID, setList);
            } else if (setType.equals(TPDObjectSetType.VOLUME)){
                volumesetMap.put(arrayID, setList);
            } else if (setType.equals(TPDObjectSetType.DOMAIN)) {
                tpdDomainObjectSetMap.put(arrayID, setList);
            }
        }

		return setList;
	}

    /**
     * Fetches through the connector whatever is cached and returns the last set matching both type
     * and name, or null.
     */
    private TPDObjectSet getObjectSetFromArray(String arrayID, String name, TPDObjectSetType setType)
            throws OIUException {
        TPDObjectSet objectSet = null;
        List<TPDObjectSet> setList = new ArrayList<TPDObjectSet>();
        TPDConnector tpdConnector = getTPDConnector(arrayID);
        List<TPDObjectSet> tpdObjectSetList = tpdConnector.getObjSets();
        for (TPDObjectSet tpdObjectSet : tpdObjectSetList) {
            if (tpdObjectSet.getType().equals(setType) && tpdObjectSet.getName().equals(name)) {
                objectSet = tpdObjectSet;
            }
        }
        return objectSet;
	}

	/**
	 * Collects the volumes presented to the members of the named host set and to the set itself,
	 * expands volume sets, converts the volumes and maps each to its presentations. An unknown set
	 * name throws OIUERRHS0001 when a set list exists; a null list skips that check. Names that do
	 * not resolve to a volume are skipped.
	 */
	@Override
	public Map<SrcVolumeVO,List<SrcLUNVO>> getAllPresentedVolumesForHostsets(String arrayID, String hostSetName, boolean cached) throws OIUException {
		Map<SrcVolumeVO,List<SrcLUNVO>> presentedVolumesForHostsetsMap = new HashMap<SrcVolumeVO,List<SrcLUNVO>>();
        try {
        	VolumeDetailsViewVO volumeDetailsViewVO = new VolumeDetailsViewVO();
            Set<String> exportedHosts =  new HashSet<String>();
            Set<String> presentedVolumes = new HashSet<String>();
	        Map<String, List<String>> presentedVolumesForHostListMap = getPresentedVolumesForHosts(arrayID, cached);
	        List<TPDObjectSet> hostSetList = getObjectSets(arrayID, TPDObjectSetType.HOST, cached);
	        List<String> hostSetMemebersList = null;
	        boolean hostSetFound = false;
	        if (hostSetList != null) {
                for (TPDObjectSet hostSet : hostSetList) {
                    if (hostSet.getName().equals(hostSetName)) {
                        hostSetFound = true;
                        hostSetMemebersList = hostSet.getMembers();
                        break;
                    }
                }
                if (!hostSetFound) {
                    logger.error("Host set '"+hostSetName+"' not found");
	                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRHS0001", hostSetName));
	            }
	        }
	        if (hostSetMemebersList != null) {
                exportedHosts.addAll(hostSetMemebersList);
                for (String host : hostSetMemebersList) {
                    List<String> presentedVolumeList = presentedVolumesForHostListMap.get(host);
                    if (presentedVolumeList != null) {
                        presentedVolumes.addAll(presentedVolumeList);
                    }
                }
            }
	        // Lists in this map are never null, because each is created together with its first
	        // VLUN.
	        if (presentedVolumesForHostListMap.containsKey("set:" + hostSetName)) {
	            List<String> presentedVolumesList = presentedVolumesForHostListMap.get("set:" + hostSetName);
	            presentedVolumes.addAll(presentedVolumesList);
            }
            List<TPDObjectSet> volumeSetList = getObjectSets(arrayID, TPDObjectSetType.VOLUME, cached);
            Set<String> allVolumes = getAllVolumes(presentedVolumes, volumeSetList, true);
            List<TPDVolume> tpdVolumeList = new ArrayList<TPDVolume>();
            for (String presentedVolume : allVolumes) {
                // A name that resolves to no volume is skipped.
                TPDVolume vol = getTPDVolume(arrayID, presentedVolume, cached); 
                if (vol != null) tpdVolumeList.add(vol);
	        }
            List<SrcVolumeVO> srcVolumeVOList = new ArrayList<SrcVolumeVO>();
            convertTPDVolumeToSrcVolumeVO(arrayID, srcVolumeVOList, tpdVolumeList, cached);
            for (SrcVolumeVO srcVolumeVO : srcVolumeVOList) {
                presentedVolumesForHostsetsMap.put(srcVolumeVO, srcVolumeVO.getPresentations());
            }
            volumeDetailsViewVO.setExportedHosts(exportedHosts);
            volumeDetailsViewVO.setVolumeVOListMap(presentedVolumesForHostsetsMap);
        } catch (OIUException e) {
            logger.error("Unable to get presented volumes for arrayId: " + arrayID + " and Hostset name: " + hostSetName, e);
            throw e;
        }
		return presentedVolumesForHostsetsMap;	
	}

	/**
	 * Maps host name to host, a later host of the same name replacing an earlier one. The
	 * connector lookup makes an array that was never added throw, even in cached mode.
	 */
	private Map<String, TPDHost> getAllTpdHosts(String arrayId, boolean cached) throws OIUException {
		Map<String, TPDHost> tpdHostMap = new HashMap<String, TPDHost>();
		TPDConnector tpdConnector = getTPDConnector(arrayId);
		List<TPDHost> tpdHostList = getTpdHosts(arrayId, cached);
		if(tpdHostList != null) {
			for (TPDHost tpdHost : tpdHostList) {
				tpdHostMap.put(tpdHost.getName(), tpdHost);
			}
		}
		return tpdHostMap;
	}
	
	/**
	 * Same as getAllTpdHosts but keyed by host UID.
	 */
	private Map<String, TPDHost> getAllHostsWithHostIdKey(String arrayId, boolean cached) throws OIUException {
        Map<String, TPDHost> tpdHostMap = new HashMap<String, TPDHost>();
        TPDConnector tpdConnector = getTPDConnector(arrayId);
        List<TPDHost> tpdHostList = getTpdHosts(arrayId, cached);
        if(tpdHostList != null) {
            for (TPDHost tpdHost : tpdHostList) {
                tpdHostMap.put(tpdHost.getUID(), tpdHost);
            }
        }
        return tpdHostMap;
    }

    /**
     * Returns the member names of the host set with this name, the last match winning; an unknown
     * name gives an empty list.
     */
    @Override
    public List<String> getHostSetMembers(String arrayID, String setName, boolean cached)
            throws OIUException {
        List<String> hsList = new ArrayList<String>();
        try {
            List<TPDObjectSet> hostSetLists = getObjectSets(arrayID, TPDObjectSetType.HOST, cached);
            if (hostSetLists != null) {
                for (TPDObjectSet hostSet : hostSetLists) {
                    if(hostSet.getName() != null && hostSet.getName().equals(setName)) {
                        hsList = hostSet.getMembers();
                    }
                }
            }
        } catch (OIUException e) {
            logger.error("Unable to get hostsets for arrayId: " + arrayID, e);
            throw e;
        }
        return hsList;
    }

    @Override
    public boolean installTPDCert(AuthVO authVO, String appName, boolean isReinstall) throws OIUException {
        // Certificate installation is not checked here
        return true;
    }

    /**
     * Copies each certificate the library returns for the IP into a TParCertificateVO. A null
     * array from the library gives null rather than an empty list; any exception becomes
     * OIUERRCER0002.
     */
    @Override
    public List<TParCertificateVO> getCertificatebyIP(String ipAddress) throws OIUException {
        List<TParCertificateVO> tParCertificateVOList = new ArrayList<TParCertificateVO>();
        try {
            TPDCertificate certificate []= TPDApi.getInstance()
                    .getCertificate(ipAddress);
            if (certificate == null) {
                return null; 
            }
            for (TPDCertificate tpdCertificate  : certificate) { 
                TParCertificateVO tParCertificateVO = new TParCertificateVO();
                tParCertificateVO.setFingerPrint(tpdCertificate
                        .getFingerprint());
                tParCertificateVO
                        .setIssuedBy(tpdCertificate.getIssuedBy());
                tParCertificateVO.setIssuedByOrganization(tpdCertificate
                        .getIssuedByOrganization());
                tParCertificateVO.setIssuedTo(tpdCertificate.getIssuedTo());
                tParCertificateVO.setIssuedToOrganization(tpdCertificate
                        .getIssuedToOrganization());
                tParCertificateVO.setSignatureAlgo(tpdCertificate
                        .getSignatureAlgorithm());
                tParCertificateVO.setVersion(tpdCertificate.getVersion());
                tParCertificateVOList.add(tParCertificateVO);
            }

        } catch (Exception e) {
            logger.error(
                    "Exception during fetching the certificate details for array : "
                            + ipAddress);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRCER0002"));
        }
        return tParCertificateVOList;
    }

    /**
     * For each volume-set name among the map's keys, lists the hosts or host sets it is exported
     * to, with their LUN IDs; the map's values are not read. The array must be connected, and
     * object sets are polled once before reading. Errors are logged and swallowed, so the caller
     * gets whatever was gathered so far, possibly an empty map.
     */
    @Override
	public Map<String, List<HostPresentationVO>> getVVsetPresentationAtSrc(
			Map<String, List<String>> vvsetMap, String srcArrayID) {
    	 
		Map<String, List<HostPresentationVO>> vvSetPresentationMap = new HashMap<String, List<HostPresentationVO>>();
		try {
			this.syncConnectedEntries();
			if (!isArrayConnected(srcArrayID)) {
				// A bare Exception jumps to the catch below, so an array that is not connected
				// gives an empty map.
				throw new Exception();
			}
			TPDStorageArray array = getTPDStorageArrayObj(srcArrayID);
			if (array != null){
				TPDObjectSetManagerIfc objMgr = TPDApi.getInstance()
						.getObjectSetManager();
				if (objMgr == null) {
					logger.error("Object set manager object is null"); //$NON-NLS-1$
					throw new OIUException(TPDI18N.formatWithBundle(
							"LOCALIZED_API", "OIUERRDST0003")); //$NON-NLS-1$
				}
				waitForMgrLoad(objMgr);
				TPDApiAdapter.getInstance();
				// Triggers a poll of the array's object sets so the exports read below reflect the
				// array.
				TPDPollExecutorUtil.executePoll(array.getUID(), TPDEventComponentType.OBJECT_SET, 2);
				TPDProvisioningManagerIfc provisioningManager = TPDApi.getInstance().getProvisioningManager();
				for(Map.Entry<String, List<String>> vvsetEntry : vvsetMap.entrySet()){
					TPDBaseObject vvSetObj = objMgr.getObjectSet(array, vvsetEntry.getKey(), TPDObjectSetType.VOLUME);
					if (vvSetObj instanceof TPDObjectSet) {
						TPDExported exported =  provisioningManager.getExportedHostsAndSets((TPDObjectSet)vvSetObj);
						// Every exported volume set gets a list, even when no LUN is found for it.
						vvSetPresentationMap.putIfAbsent(vvsetEntry.getKey(), new ArrayList<HostPresentationVO>());
						List<TPDBaseObject> hosts = exported.getObjects();
						List<TPDObjectSet> hostSets = exported.getSets();
						// Hosts are used only when no host sets are exported; for each host the
						// first VLUN of set:<vvset> gives the LUN ID.
						if(hosts != null & hostSets.isEmpty()){
							for(TPDBaseObject host :hosts){
								IList<TPDVlun> vluns =  provisioningManager.getVluns((TPDHost)host);
								for(TPDBaseObject vlun : vluns){
									TPDVlun tpdVlun = (TPDVlun)vlun;
									if(tpdVlun.getVolumeName().equals("set:"+vvsetEntry.getKey())){
										HostPresentationVO hostPresentation = new HostPresentationVO();
										hostPresentation.setHostName(host.getName());
										hostPresentation.setLunId(tpdVlun.getID());
										vvSetPresentationMap.get(vvsetEntry.getKey()).add(hostPresentation);
										break;
									}
								}
							}
						}else {
							// Otherwise each exported host set adds the first VLUN pairing
							// set:<host set> with set:<vvset>, searched among all VLUNs of the
							// provisioning manager.
							if(hostSets != null && !hostSets.isEmpty()){
								for(TPDBaseObject hostSet : hostSets){

									IList<TPDVlun> vluns =  provisioningManager.getVluns();
									for(TPDBaseObject vlun : vluns){
										TPDVlun tpdVlun = (TPDVlun)vlun;
										if(tpdVlun.getHostName().equals("set:" + hostSet.getName())
										     && tpdVlun.getVolumeName().equals("set:" + vvsetEntry.getKey())){
											HostPresentationVO hostPresentation = new HostPresentationVO();
											hostPresentation.setHostName(tpdVlun.getHostName());
											hostPresentation.setLunId(tpdVlun.getID());
											vvSetPresentationMap.get(vvsetEntry.getKey()).add(hostPresentation);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception while checking for vvset to host presentation ",
					e);
		}

		return vvSetPresentationMap;
	}
    
    /**
     * Presents each volume with LUN "0+", then retries those still pending up to three times,
     * three seconds apart; an interrupted sleep is logged and the retries go on. The private
     * overload fills and trims the pending map. The result is the error map of the last attempt
     * only, so a volume that failed at first but succeeded on a retry is absent from it.
     */
    @Override
    public Map<String, String> presentVolumesToHost(String arrayId,
            SrcHostVO hostID, List<SrcVolumeVO> volumeIDs) {
        Map<String, String> exceptionMap = new HashMap<String, String>();
        Map<String, SrcVolumeVO> srcVolumeVOMap = new HashMap<String, SrcVolumeVO>();
        exceptionMap = presentVolumesToHost(arrayId, hostID, volumeIDs, srcVolumeVOMap);
        // Retry up to 3 times with 3 sec between attempts while volumes remain
        for (int i = 0; i < 3 && srcVolumeVOMap.size() > 0; i++) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException interruptedException) {
                logger.error("Thread got interrupted");
            }
            exceptionMap = presentVolumesToHost(arrayId, hostID,
                    new ArrayList<SrcVolumeVO>(srcVolumeVOMap.values()), srcVolumeVOMap);
        }
        return exceptionMap;
    }

    /**
     * Resets srcVolumeVOMap to the given volumes, then removes each one whose VLUN is created;
     * what stays is what failed. A TPDException for one volume is recorded and the loop moves on;
     * any other failure, such as a missing connector, records the same message for every volume.
     */
    private Map<String, String> presentVolumesToHost(String arrayId,
            SrcHostVO hostID, List<SrcVolumeVO> volumeIDs, Map<String, SrcVolumeVO> srcVolumeVOMap) {
        Map<String, String> exceptionMap = new HashMap<String, String>();
        
        if (volumeIDs != null) {
            srcVolumeVOMap.clear();
            for (SrcVolumeVO vol : volumeIDs) {
                srcVolumeVOMap.put(vol.getName(), vol);
            }
        }
        
        try {
            TPDConnector tpdConnector = getTPDConnector(arrayId);
            List<TPDCreateVlun> vluns = new ArrayList<TPDCreateVlun>();
            for (SrcVolumeVO vvol : volumeIDs) {
                try {
                    TPDCreateVlun vlun = new TPDCreateVlun(vvol.getName(), 1,
                            "0+", null, hostID.getName(), false, false); //$NON-NLS-1$
                    tpdConnector.createVLUN(vlun);
                    if (srcVolumeVOMap.containsKey(vvol.getName())) {
                        srcVolumeVOMap.remove(vvol.getName());
                    }
                } catch (TPDException e) {
                    logger.error("Unable to present volume: " + vvol.getName() + " to host with ID: " + hostID.getName() + " for arrayId: " + arrayId, e);
                    // Errors are keyed by volume name, so a later attempt replaces the whole map
                    // rather than merging into it.
                    exceptionMap.put(vvol.getName(), e.getMessage()); 
                }
            }
        } catch (Exception e) {
            logger.error("Array manager or array data could not be loaded", e);
            if (volumeIDs != null) {
                for (SrcVolumeVO vol : volumeIDs) {
                    exceptionMap.put(vol.getName(), e.getMessage()); 
                }
            }
        }
        return exceptionMap;
    }
    
    /**
     * Same retry scheme as presentVolumesToHost, applied to removal.
     */
    @Override
    public Map<String, String> unpresentVolumesFromHost(String arrayId,
            SrcHostVO hostID, List<SrcVolumeVO> volumeIDs) {
        Map<String, String> exceptionMap = new HashMap<String, String>();
        Map<String, SrcVolumeVO> srcVolumeVOMap = new HashMap<String, SrcVolumeVO>();
        exceptionMap = unpresentVolumesFromHost(arrayId, hostID, volumeIDs, srcVolumeVOMap);
        for(int i = 0; i < 3 && srcVolumeVOMap.size() > 0; i++)
        {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException interruptedException) {
                logger.error("Thread got interrupted");
            }
            exceptionMap = unpresentVolumesFromHost(arrayId, hostID, new ArrayList<SrcVolumeVO>(srcVolumeVOMap.values()), srcVolumeVOMap);
        }
        return exceptionMap;
    }

    /**
     * Finds each requested volume's VLUNs to the host, by the same set rules as
     * unpresentVolumeFromHost, and removes them one at a time. A removed VLUN clears the pending
     * entry keyed by its volume name. Failures for single VLUNs are recorded by volume name; a
     * failure before the removals, such as a missing connector, records the message for every
     * volume.
     */
    private Map<String, String> unpresentVolumesFromHost(String arrayId, SrcHostVO hostID,
            List<SrcVolumeVO> volumeIDs, Map<String, SrcVolumeVO> srcVolumeVOMap) {
        Map<String, String> exceptionMap = new HashMap<String, String>();
        try {
            if (volumeIDs != null) {
                srcVolumeVOMap.clear();
                for (SrcVolumeVO vol : volumeIDs) {
                    srcVolumeVOMap.put(vol.getName(), vol);
                }
            }
            TPDConnector tpdConnector = getTPDConnector(arrayId);
            List<TPDVlun> list = tpdConnector.getVluns(false);
            // A HashSet keeps one copy of a VLUN that several requested volumes or rules match, so
            // it is removed once.
            Set<TPDVlun> lunList = new HashSet<TPDVlun>();
            if(list!=null){
                for (TPDBaseObject obj : list) {
                    TPDVlun lun = (TPDVlun) obj;
                    for(SrcVolumeVO srcVolVO : volumeIDs ) {
                        if (srcVolVO.isInVVSet() && hostID.isInSet()) {
                            if (TPDObjectSet.isObjectSet(lun.getVolumeName()) && TPDObjectSet.isObjectSet(lun.getHostName())) {
                                if (srcVolVO.getVvsetNames().contains(lun.getVolumeName().substring(4))
                                        && hostID.getHostSetNames().contains(lun.getHostName().substring(4))) {
                                    lunList.add(lun);
                                    // A set-to-set match ends the scan of requested volumes for
                                    // this VLUN.
                                    break;
                                }
                            } else if (hostID.isInSet()) {
                                for (String name : hostID.getHostSetNames()) {
                                    if (lun.getVolumeName().equals(srcVolVO.getName())
                                            && lun.getHostName().equals(TPDObjectSet.addPrefix(name))) {
                                        lunList.add(lun);
                                        break;
                                    }
                                }
                            }
                            if (srcVolVO.isInVVSet()) {
                                for (String name : srcVolVO.getVvsetNames()) {
                                    if (lun.getVolumeName().equals(TPDObjectSet.addPrefix(name))
                                            && lun.getHostName().equals(hostID.getName())) {
                                        lunList.add(lun);
                                        break;
                                    }
                                }
                            }
                        } else if (srcVolVO.isInVVSet()) {
                            for (String name : srcVolVO.getVvsetNames()) {
                                if (lun.getVolumeName().equals(TPDObjectSet.addPrefix(name))
                                        && lun.getHostName().equals(hostID.getName())) {
                                    lunList.add(lun);
                                    break;
                                }
                            }
                        } else if (hostID.isInSet()) {
                            for (String name : hostID.getHostSetNames()) {
                                if (lun.getVolumeName().equals(srcVolVO.getName())
                                        && lun.getHostName().equals(TPDObjectSet.addPrefix(name))) {
                                    lunList.add(lun);
                                    break;
                                }
                            }
                        }

                        if (lun.getVolumeName().equals(srcVolVO.getName()) && lun.getHostName().equals(hostID.getName())) {
                            lunList.add(lun);
                        }
                    }
                }
            }
            logger.info("Going to call removeVLUNs with size: " + lunList.size());
            
            for (TPDVlun lun : lunList) {                
                logger.info("vvol: " + lun.getVolumeName() + "host: " 
                        + lun.getHostName() + " lunid: " + lun.getID());
            }

            if (lunList.size() > 0) {
                for (TPDVlun vlun : lunList) {
                    try {
                        TPDVlun lun = vlun;
                        logger.info("vvol: " + lun.getVolumeName() + "host: " 
                                + lun.getHostName() + " lunid: " + lun.getID());
                        TPDRemoveVlun removeVlun = new TPDRemoveVlun(vlun, true);
                        tpdConnector.removeVLUN(removeVlun);
                        if (srcVolumeVOMap.containsKey(lun.getVolumeName())) {
                            srcVolumeVOMap.remove(lun.getVolumeName());
                        }
                    } catch (TPDException e) {
                        // An export that is already gone is logged as a warning and not put in the
                        // error map.
                        if (e.getMessage().endsWith("export not found")) { //$NON-NLS-1$
                            // The exception is being ignored 
                            logger.warn("Skiping the exception for export not found"); //$NON-NLS-1$
                        } else {                            
                            exceptionMap.put(vlun.getVolumeName(), e.getMessage());
                        }
                    } catch (Exception e) {
                        logger.error("Exception occured during unpresentation", e);
                        exceptionMap.put(vlun.getVolumeName(), e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Array manager or array data could not be loaded", e);
            if (volumeIDs != null) {
                for (SrcVolumeVO vol : volumeIDs) {
                    exceptionMap.put(vol.getName(), e.getMessage()); 
                }
            }
        }
        return exceptionMap;
    }

	/**
	 * For each volume set named in the map, removes the listed volumes in one modify call. Sets
	 * come from the cache, which must be filled. When no cached set has the name, the checks run
	 * against a newly built TPDObjectSet. An empty cached set list skips the entry.
	 */
	@Override
	public void removeSrcVolFromVvset(String srcArrayID,
			Map<String, List<String>> vvsetMap) throws OIUException {
		try {
			logger.info("Going to remove volume from vvset for the source  "
					+ srcArrayID
					+ " for partial volume Peer Motion for the vvset "
					+ vvsetMap.entrySet() + "where the values are  "//$NON-NLS-1$
					+ vvsetMap.values());
			TPDConnector tpdConnector = getTPDConnector(srcArrayID);
			TPDObjectSet vvSetObj = null;
			for(Map.Entry<String, List<String>> vvsetMapEntry : vvsetMap.entrySet()) {
				List<TPDObjectSet> vvSetObjs = getObjectSets(srcArrayID, TPDObjectSetType.VOLUME, true);
				vvSetObj = TPDObjectSet.newBuilder().build();
				if (vvSetObjs.size() > 0) {
					for (TPDObjectSet vvsetSet : vvSetObjs) {
						if (vvsetSet.getName() != null
								&& vvsetSet.getName().equals(
										vvsetMapEntry.getKey())) {
							vvSetObj = vvsetSet;
							break;
						}
					}
					List<String> removeVolList = vvsetMapEntry.getValue();
					List<String> volumelist = vvSetObj.getMembers();
					if (volumelist != null) {
						// All or nothing per set: if any listed volume is not a member, that set
						// is left unchanged and only a log line is written.
						if (volumelist.containsAll(removeVolList)) {
							String[] removeVolArr = new String[removeVolList
									.size()];
							removeVolList.toArray(removeVolArr);
							// The set type is translated into the connector's op value for
							// set_type from the VOLUME state value.
							TPDOpXlatType findSetTypesOpXlat = tpdConnector
									.getOpXlatValue("set_type", BigInteger
													.valueOf(TPDObjectSetType.VOLUME
															.getStateValue()));
							TPDSetObjectSet setObjSet = new TPDSetObjectSet(
									vvSetObj.getName(), findSetTypesOpXlat, "", null, null, //$NON-NLS-1$ 
									null);
							setObjSet.setObjectsRemove(removeVolArr);
							setObjSet.setName(vvSetObj.getName());
							try {
								tpdConnector.modifyObjectSet(setObjSet);
							} catch (TPDException ex) {
								logger
										.info("TPD Exception in OIU modify object set "
												+ ex);
								// A failed modify throws and leaves the remaining sets
								// unprocessed.
								throw new OIUException(ex.getMessage());
							}
						} else {
							logger
									.info("The volume is not part of the vvset ");
						}
					}
				}
			}
		} catch (OIUException e) {
			logger.error("Failed to remove  volumes from the VVset", e);
			throw e;
		}
	}

	/**
	 * Rebuilds the connection from stored login details through the full add path, including the
	 * privilege and model and firmware checks.
	 */
	@Override
	public void connect(AuthVO avo)
			throws OIUException {
        addSourceArray(avo.getIpAddress(), avo.getUserName(),
                avo.getPassword(), avo.getUid(),
                                avo.getPort(), avo.isSecure(), avo
                                        .getAuthMethod());
	}

	/**
	 * For each host from the host manager, collects the VLUNs that present any listed volume,
	 * either directly by UID or through a set whose name occurs in the VLUN's volume name. VLUNs
	 * whose volume does not resolve are skipped. Only hosts with matches are returned.
	 */
	@Override
    public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayId,
            List<SrcVolumeVO> volList, boolean cached) throws OIUException {
        SrcHostVO hostVo = null;
        Map<SrcHostVO, List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
        TPDHostManagerIfc hostMgr = TPDApi.getInstance().getHostManager();
        if (hostMgr == null) {
            logger.error("Host manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRDST0003"));
        }
        TPDProvisioningManagerIfc provMgr = TPDApi.getInstance()
                .getProvisioningManager();
        if (provMgr == null) {
            logger.error("Array or Prov manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRDST0003"));
        }
        try {
            this.syncConnectedEntries();
            TPDStorageArray arr = getTPDStorageArrayObj(arrayId);

            for (TPDBaseObject obj : hostMgr.getHosts(arr)) {
                TPDHost host = (TPDHost) obj;
                List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
                IList<TPDVlun> luns = provMgr.getVluns(host);
                for (TPDVlun lun : luns) {
                    TPDVolume vol = getTPDVolume(arrayId, lun.getVolumeName(),
                            cached);
                    boolean isInVVSet = false;
                    List<String> vvsetNameList = null;
                    String vvsetName1 = null;
                    if (vol != null && vol.isInSet()) {
                        isInVVSet = true;
                        vvsetName1 = vol.getSetNames().get(0);
                    }
                    if (vol == null) {
                        continue;
                    }

                    for (SrcVolumeVO srcVol : volList) {
                        if (vol.getUID().equals(srcVol.getObjectID().getId())) {
                            presentations.add(new SrcLUNVO(lun.getVolumeName(),
                                    lun.getHostName(), lun.getID(),
                                    new VolumeID(vol.getUID()), host.getUID(),
                                    isInVVSet, vvsetName1));
                        } else {
                            // For a UID that differs, the listed volume is read again by ID from
                            // the cache to get its set names.
                            SrcVolumeVO srcVolumeVO = getVolume(arrayId,
                                    srcVol.getObjectID().getId(), true);
                            TPDVolume volume = getTPDVolume(arrayId,
                                    srcVolumeVO.getName(), cached);
                            if (volume.isInSet()) {
                                vvsetNameList = volume.getSetNames();
                                for (String vvsetName : vvsetNameList) {
                                    if (lun.getVolumeName().contains(vvsetName)) {
                                        presentations
                                                .add(new SrcLUNVO(lun
                                                        .getVolumeName(), lun
                                                        .getHostName(), lun
                                                        .getID(),
                                                        new VolumeID(srcVol
                                                                .getObjectID()
                                                                .getId()), host
                                                                .getUID(),
                                                        isInVVSet, vvsetName));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Hosts without a matching presentation are left out of the map.
                if (presentations.size() > 0) {
                    hostVo = new SrcHostVO(host.getUID(), arrayId,
                            host.getName(), getPortWWNs(arrayId, host),
                            getHostModeEnum(host.getDescriptors().getOS()),
                            HostTypeEnum.FC,
                            Long.toString(host.getPersona()), presentations,
                            host.getName(),
                            String.valueOf(host.getPersona()), host
                                    .getDescriptors().getComment(),
                            isHostMigratable(host.getUID(), arrayId));
                    hostVo.setDomain(host.getDomain());
                    hostVo.setInSet(host.isInSet());
                    if (host.isInSet()) {
                        hostVo.setHostSetNames(host.getSetNames());
                    } else {
                        hostVo.setHostSetNames(null);
                    }
                    allPresentedHosts.put(hostVo, presentations);
                }
            }
        } catch (Exception e) {
            logger.error("Host manager or array data could not be loaded", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRDST0003"));
        }
        return allPresentedHosts;
    }

	/**
	 * List form of getPresentationsForVolume: each listed name is matched, directly or as
	 * set:<first set>, against the provisioning manager's volumes, and the presentations of all
	 * matches are merged per host.
	 */
	private Map<TPDHost, List<SrcLUNVO>> getPresentationsForVolume(
        String arrayId, List<SrcVolumeVO> volList, boolean cached) throws OIUException {
        TPDProvisioningManagerIfc provMgr = TPDApi.getInstance()
                .getProvisioningManager();
        Map<TPDHost,List<SrcLUNVO>> retMap = new ConcurrentHashMap<TPDHost,List<SrcLUNVO>>();
        String volNameInCaseOfSet = null;
        if (provMgr == null) {
            logger.error("Array or Prov manager object is null");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }
        try {
            waitForMgrLoad(provMgr);
            syncConnectedEntries();
            TPDStorageArray arr = getTPDStorageArrayObj(arrayId);
            for(SrcVolumeVO volName : volList) {
                logger.info("Going to get presentations for volume: " + volName + " and array id: " + arrayId);
                boolean found = false;
                for (TPDBaseObject obj : provMgr.getVolumes(arr)) {
                    TPDVolume vol = (TPDVolume)obj;
                    if (vol.getName().equals(volName.getName())){
                        found = true;
                    } else if (vol.isInSet()) {
                        List<String> vlunSetList = vol.getSetNames();
                        volNameInCaseOfSet = "set:" + vlunSetList.get(0);
                        if(volNameInCaseOfSet.equals(volName.getName())) {
                            found = true;
                        }
                    }
                    if (found) {
                        List<TPDVlun> luns = provMgr.getVluns(vol);
                        boolean isInVVSet=false;
                        String vvsetName=null;
                        if(vol.isInSet()) {
                            isInVVSet=true;
                            vvsetName=vol.getSetNames().get(0);
                        }
                        for (TPDBaseObject lun : luns) {
                            TPDVlun vlun = (TPDVlun) lun;
                            TPDHost host = getTPDHost(arrayId, vlun.getHostName(), true);
                            if(host != null)
                            {
                                List<SrcLUNVO> presentations=retMap.computeIfAbsent(host, k -> new ArrayList<SrcLUNVO>());
                                presentations.add( new SrcLUNVO(vlun
                                        .getVolumeName(), vlun.getHostName(), vlun
                                        .getID(), new VolumeID(vol.getUID()),host.getUID(),isInVVSet,vvsetName));
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Host manager or array data could not be loaded", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0003"));
        }
        return retMap;
    }
    
    /**
     * Scans every cached volume's presentations for each given host. A record counts when its host
     * ID equals the host's ID, or when the host is in a set and the record's host name contains
     * one of its set names. Volumes with matches are mapped to the records found.
     */
    @Override
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(
            String srcArrUID, Set<SrcHostVO> srcHosts, boolean cached)
            throws OIUException {
        SrcVolumeVO srcvo = null;
        String diskGroup="";//$NON-NLS-1$
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();
        List<SrcVolumeVO> srcVols = getAllVolumes(srcArrUID, true);
        for (SrcHostVO hostID : srcHosts) {
            for (SrcVolumeVO vol : srcVols) {
                List<SrcLUNVO> lunList = new ArrayList<SrcLUNVO>();
                for (SrcLUNVO lun : vol.getPresentations()) {
                    // lun.getHostId() is compared with the host's ID.
                    if (lun.getHostId().equals(hostID.getId())) {
                        lunList.add(lun);
                    } else {
                        // Host details are read from the cache for each non-matching record, to
                        // learn the host's set names.
                        SrcHostVO srcHostVO = getHost(srcArrUID, hostID.getName(), true);
                        List<String> hostSetNames = null;
                        if(srcHostVO.isInSet()) {
                            hostSetNames = srcHostVO.getHostSetNames();
                            for (String hostSetName : hostSetNames) {
                                if (lun.getHostName() != null && !lun.getHostName().isEmpty() && lun.getHostName().contains(hostSetName)) {
                                    lunList.add(lun);
                                }
                            }
                        }
                    }
                }
                if (!lunList.isEmpty()) {
                    allPresentedVolumes.put(vol, lunList);
                }
            }
        }
        return allPresentedVolumes;
    }
    
    /**
     * Maps each requested name to the cached host of that name, or to a host whose set:<first set
     * name> equals it; when several hosts share that first set, the last one read wins.
     */
    private Map<String, TPDHost> getHosts(String arrayId, Set<String> hostNames) throws OIUException {
        TPDHost host = null;        
        String hostNameInCaseOfSet = null;
        Map<String, TPDHost> tpdHostsMap = new HashMap<String, TPDHost>();
        List<TPDHost> tpdHostList;
        try {
            tpdHostList = getTpdHosts(arrayId, true);        
            if(tpdHostList != null) {
                for (TPDBaseObject obj : tpdHostList) {
                    host = (TPDHost) obj;
                    if(host != null) {
                        for (String hostName : hostNames) {
                           if (host.getName().equals(hostName)) {
                               tpdHostsMap.put(hostName, host);
                           } else if (host.isInSet()) {
                                List<String> hostSetList = host.getSetNames();
                                hostNameInCaseOfSet = "set:"+hostSetList.get(0);
                                if(hostNameInCaseOfSet.equals(hostName)) {
                                    tpdHostsMap.put(hostName, host);
                                }
                            } 
                        }
                    }
                }
            }
        } catch (OIUException e) {
            logger.error("Unable to get Hosts: ", e);
            throw e;
        }
        return tpdHostsMap;
    }
    
    /**
     * Returns the array's connector, reconnecting with the stored login details when the stored
     * connector reports a null array UID; the new connector replaces the old one in the map. No
     * stored connector, or a reconnect without stored details, throws OIUERRCER0002. Login
     * failures during the reconnect are logged and throw the same error.
     */
    private TPDConnector getTPDConnector(String arrayId)
			throws OIUException {
		AuthVO authVO = credentialsArrayIdMap.containsKey(arrayId) ? credentialsArrayIdMap
				.get(arrayId) : null;
		TPDConnector tpdConnector;
		if (TPDConnectorFactory.mimickerEnabled) {
			// In mimicker mode the stored login details must exist, since their IP selects the
			// mimicker.
			tpdConnector = TPDConnectorFactory.getMimicker(authVO.getIpAddress());
		} else {
			tpdConnector = arrayIdTPDConnectorMap.containsKey(arrayId) ? arrayIdTPDConnectorMap
					.get(arrayId) : null;
		}

		if (tpdConnector != null) {
			// A null array UID is read as a timed-out session, as the log line states.
			if (tpdConnector.getArrayUID() == null) {
                logger.info(
                        "OIU temporary TPDConnector object timed out. So creating new temporary TPD connection for arrayId: " + arrayId);
				if (authVO == null) {
					logger.error("TPD Connector connection doesn't exists for arrayId "
							+ arrayId + " , Connection doesn't exists");
					throw new OIUException(TPDI18N.formatWithBundle(
							"LOCALIZED_API", "OIUERRCER0002"));
				}
				try {
					// -1 lets TPDCommInfo pick the default CLI port for the secure flag.
					TPDCommInfo tpdCommInfo = new TPDCommInfo(
							authVO.getIpAddress(), authVO.isSecure(),
							-1, appName, appVersion); 
					tpdCommInfo.setTrustStoreName("OIU-MC-TrustStore");
					tpdCommInfo.setTrustStorePath("oiu");
					tpdConnector = TPDCliConnector.getInstance(tpdCommInfo, true, validateCert);
					// The reconnect uses the authentication method the array was originally
					// added with.
					tpdConnector.connectAndLoadArrayTrackers(
							authVO.getUserName(), authVO.getPassword(),
							authVO.getAuthMethod());
					// The fresh connector replaces the old entry, so the next call finds the live
					// session.
					arrayIdTPDConnectorMap.put(arrayId,tpdConnector);
				} catch (TPDException e) {
					logger.error(
							"Connection status of 3PAR , IP Address : "
									+ authVO.getIpAddress() + ":"
									+ authVO.getPort() + "For credentials : "
									+ authVO.getUserName(),
							new Object[] { e.getLocalizedMessage() });
					throw new OIUException(TPDI18N.formatWithBundle(
							"LOCALIZED_API", "OIUERRCER0002"));
				}
			}
		} else {
			logger.error("TPD Connector is null for arrayId "
					+ arrayId + " , Connection doesn't exists");
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRCER0002"));
		}
		return tpdConnector;
	}
    
    /**
     * Converts each volume set to an ObjectSet whose presentation count is the number of VLUNs
     * keyed set:<name>, written as a string: two set VLUNs give "2", none gives "0".
     */
    @Override
    public Map<String, ObjectSet> getAllVVSets(String arrayID, boolean cached) throws OIUException {
        Map<String, ObjectSet> vvSetMap = new HashMap<String, ObjectSet>();
        try {
            List<TPDObjectSet> vvSetList = getObjectSets(arrayID, TPDObjectSetType.VOLUME, cached); 
            Map<String, List<TPDVlun>> tpdVlunsForVolumeListMap = null;
            if (vvSetList != null) {
                // VLUNs are loaded only when there is at least one set, which is also the only
                // case in which the loop reads them.
                if(vvSetList.size() > 0) {
                    tpdVlunsForVolumeListMap = getVlunsForVolumes(arrayID, cached);
                }
                for (TPDObjectSet vvsetSet : vvSetList) {
                    ObjectSet objectSet = new ObjectSet();
                    objectSet.setName(vvsetSet.getName());
                    objectSet.setMembers(vvsetSet.getMembers());
                    objectSet.setType("VVSet");
                    objectSet.setDomain(vvsetSet.getDomain());
                    List<TPDVlun> tpdVLunList = tpdVlunsForVolumeListMap.get("set:"+vvsetSet.getName());
                    objectSet.setNoOfPresentations("" + (tpdVLunList != null ? tpdVLunList.size() : 0));
                    vvSetMap.put(vvsetSet.getName(), objectSet);
                }
            }
        } catch (OIUException e) {            
            logger.error("Unable to get vvsets for arrayId: " + arrayID, e);
            throw e;
        }    
        return vvSetMap;
    }

    /**
     * Converts the members of the named volume set, skipping names that do not resolve. A set with
     * a null member list throws OIUERRVVS0002; an unknown name throws OIUERRVVS0001 when a set
     * list exists.
     */
    @Override
    public List<SrcVolumeVO> getVolsFromVolSet(String arrayID, String setName, boolean cached)
            throws OIUException {
        List<SrcVolumeVO> volList = new ArrayList<SrcVolumeVO>();
        try {
            List<TPDObjectSet> vvSetList = getObjectSets(arrayID, TPDObjectSetType.VOLUME, cached);
            boolean vvSetFound = false;
            if (vvSetList != null) {
                for (TPDObjectSet vvsetSet : vvSetList) {
                    if (vvsetSet.getName() != null && vvsetSet.getName().equals(setName)) {
                        vvSetFound = true;
                        List<String> volumelist = vvsetSet.getMembers();
                        if (volumelist != null) {
                            List<TPDVolume> tpdVolumeList = new ArrayList<TPDVolume>();
                            for (String volName : volumelist) {
                                TPDVolume volume = getTPDVolume(arrayID, volName, cached);
                                if (volume != null) tpdVolumeList.add(volume);
                            }
                            convertTPDVolumeToSrcVolumeVO(arrayID, volList, tpdVolumeList, cached);
                        } else {
                            logger.error("No volumes found for volume set "+setName);
                            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVVS0002"));
                        }
                    }
                }
                if (!vvSetFound) {
                    logger.error("Volume set '"+setName+"' not found");
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVVS0001",setName));
                }
            }
        } catch (OIUException e) {
            logger.error("Unable to get vvsets for arrayId: " + arrayID, e);
            throw e;
        }
        return volList;
    }
    
    /**
     * For each volume in a set, maps each of its set names to LUN records built from the VLUNs
     * keyed set:<name>, with volume and host IDs left null. VLUNs come from vlunMap when it holds
     * the array, otherwise from the array. A set shared by several volumes is rebuilt for each
     * with the same content. When the array has no VLUNs the result is empty.
     */
    @Override
    public Map<String, List<SrcLUNVO>> getPresentationsForVolumeSet(String arrayID, List<SrcVolumeVO> volumeVOList)
        throws OIUException {
        Map<String, List<SrcLUNVO>> volumeSetPresentationMap = new HashMap<String, List<SrcLUNVO>>();
        if (volumeVOList != null) {
            Map<String, List<TPDVlun>> tpdVlunsForVolumeListMap = getVlunsForVolumes(arrayID, false);
            if(tpdVlunsForVolumeListMap.size() > 0) {
                for (SrcVolumeVO volVO : volumeVOList) {
                    if (volVO.isInVVSet() && volVO.getVvsetNames() != null) {
                        for (String vvSetName : volVO.getVvsetNames()) {
                            List<SrcLUNVO> srcLunVOList = new ArrayList<SrcLUNVO>();
                            List<TPDVlun> tpdVlunList = tpdVlunsForVolumeListMap.get("set:" + vvSetName);
                            if (tpdVlunList != null) {
                                for (TPDVlun vlun : tpdVlunList) {
                                    SrcLUNVO srcLUNVO = new SrcLUNVO(vlun.getVolumeName(), vlun.getHostName(), vlun.getID(), null, null, true, vvSetName);
                                    srcLunVOList.add(srcLUNVO);
                                }
                            }
                            volumeSetPresentationMap.put(vvSetName, srcLunVOList);
                        }
                    }
                }
            }
        }
        return volumeSetPresentationMap;
    }

	/**
	 * Maps each requested name to the used size of the first cached volume of that name, cast to a
	 * byte; names with no volume are left out.
	 */
	@Override
	public Map<String, Byte> getVolumeNameSize(String arrayId, List<String> volNames)
			throws OIUException {
		Map<String, Byte> volNameSizeMap = new HashMap<String, Byte>();		
		try {
			List<TPDVolume> tpdVolumeList = getTpdVolumes(arrayId, true);
			if(volNames != null) {
				for(String volName : volNames) {
					 if(tpdVolumeList != null) {
				            for (TPDBaseObject obj : tpdVolumeList) {
				                TPDVolume vol = (TPDVolume) obj;
				                if(vol != null && vol.getName().equals(volName)) {
				                	volNameSizeMap.put(vol.getName(), (byte)vol.getUsedSize());
				                    break;
				                }
				            }
				        }
				}
			}
		} catch (OIUException e) {
			logger.error("Unable to get volume for volName: " + volNames + " and arrayId: " + arrayId, e);
	    	throw e;
		}
		return volNameSizeMap;
	}

	/**
	 * Removes every VLUN pairing set:<vvSetName> with set:<hostSetName>. The first TPDException
	 * stops the loop, so later matches remain.
	 */
	@Override
    public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, String vvSetName) throws OIUException {
		logger.info("Going to unpresent volumeset"+vvSetName+" from hostset"+hostSetName+" with id " + arrayId);
    	TPDConnector tpdConnector = getTPDConnector(arrayId);
    	try {
    		List<TPDVlun> list = tpdConnector.getVluns(false);
    		if (list != null) {
    			for(TPDBaseObject obj : list) {
    				TPDVlun lun = (TPDVlun)obj;
    				if(lun.getVolumeName().equals("set:"+vvSetName)&& lun.getHostName().equals("set:" +hostSetName)){
    					TPDRemoveVlun removeVlun = new TPDRemoveVlun(lun, true);
    					tpdConnector.removeVLUN(removeVlun);
    				}
    			}
    		}
    	} catch(TPDException e){
    		logger.error("Unable to unexport vvset from Hostset",e);
    		throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API"," OIUERRAPP00005 "));
    	}
	}
	
	/**
	 * List form; a null list removes nothing, and each VLUN is tested against every set name.
	 */
	@Override
    public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, List<String> vvSetNames) throws OIUException {
		logger.info("Going to unpresent volumeset" + vvSetNames + " from hostset" + hostSetName + " with id " + arrayId);
    	TPDConnector tpdConnector = getTPDConnector(arrayId);
    	try {
    		List<TPDVlun> list = tpdConnector.getVluns(false);
    		if (list != null) {
    			for(TPDBaseObject obj : list) {
    				TPDVlun lun = (TPDVlun)obj;
    				if (vvSetNames != null) {
    					for (String setName : vvSetNames ){
    						if (lun.getVolumeName().equals("set:" + setName)
    								&& lun.getHostName().equals("set:" + hostSetName)) {
    							TPDRemoveVlun removeVlun = new TPDRemoveVlun(lun, true);
    							tpdConnector.removeVLUN(removeVlun);
    						}
    					}
    				}
    			}
    		}
    	} catch(TPDException e){
    		logger.error("Unable to unexport vvset from Hostset",e);
    		throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", " OIUERRAPP00005 "));
    	}
	}
	
	/**
	 * Removes the plain volume's VLUNs to set:<hostSetName>; the first failure stops the loop.
	 */
	@Override
    public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, String vvlName) throws OIUException {
		logger.info("Going to unpresent volume"+vvlName+" from hostset"+hostSetName+" with id " + arrayId);
    	TPDConnector tpdConnector = getTPDConnector(arrayId);
    	try {
    		List<TPDVlun> list = tpdConnector.getVluns(false);
    		if (list != null) {
    			for(TPDBaseObject obj : list) {
    				TPDVlun lun = (TPDVlun)obj;
    				if(lun.getVolumeName().equals(vvlName)&& lun.getHostName().equals("set:" +hostSetName)) {
    					TPDRemoveVlun removeVlun = new TPDRemoveVlun(lun, true);
    					tpdConnector.removeVLUN(removeVlun);
    				}
    			}
    		}
    	} catch(TPDException e){
    		logger.error("Unable to unexport volume from Hostset",e);
    		throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", " OIUERRAPP00005 "));
    	}    	
    }
	
	/**
	 * List form of the plain-volume removal; a null list removes nothing.
	 */
	@Override
    public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, List <String> vvlName) throws OIUException {
        logger.info("Going to unpresent volume" + vvlName + " from hostset" + hostSetName + " with id " + arrayId);
        TPDConnector tpdConnector = getTPDConnector(arrayId);
        try {
            List<TPDVlun> list = tpdConnector.getVluns(false);
            if (list != null) {
                for(TPDBaseObject obj : list) {
                    TPDVlun lun = (TPDVlun)obj;
                    if (vvlName != null) {
                        for (String volName : vvlName) {
                            if (lun.getVolumeName().equals(volName)
                                    && lun.getHostName().equals("set:" + hostSetName)) {
                                TPDRemoveVlun removeVlun = new TPDRemoveVlun(lun, true);
                                tpdConnector.removeVLUN(removeVlun);
                            }
                        }
                    }
                }
            }
        } catch(TPDException e){
            logger.error("Unable to unexport volume from Hostset",e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    " OIUERRAPP00005 "));
        }       
    }
	
	/**
	 * setName must carry the four-character set: prefix, which substring(4) cuts off. Returns null
	 * when no set matches or the match has a null member list; members that do not resolve appear
	 * as null entries. With two sets of the same name, the last one's members are returned.
	 */
	private List<TPDVolume> fetchVolumesFromVVset(String arrayID, String setName, boolean cached) throws OIUException {
	    List<TPDVolume> tpdVolumeList = null;
	    String setNames = setName.substring(4, setName.length());
	    try {
	        List<TPDObjectSet> vvSetList = getObjectSets(arrayID, TPDObjectSetType.VOLUME, cached); 
	        if (vvSetList != null) {
	            for (TPDObjectSet vvsetSet : vvSetList) {
	                if(vvsetSet.getName() != null && vvsetSet.getName().equals(setNames)) {
	                    List<String> volumelist = vvsetSet.getMembers();
	                    if (volumelist != null) {
	                        tpdVolumeList = new ArrayList<TPDVolume>();
	                        for (String volName : volumelist) {
	                            TPDVolume volume = getTPDVolume(arrayID, volName, cached);
	                            tpdVolumeList.add(volume);
	                        }
	                    } else {
	                        logger.info("No volumes found for volume set "+setName);
	                    }
	                }
	            }
	        }
	    } catch (OIUException e) {            
	        logger.error("Unable to get vvsets for arrayId: " + arrayID, e);
	        throw e;
	    }            
	    return tpdVolumeList;
	}

	/**
	 * Cached mode expects tpdDomainMap to hold the array, since isCacheFilled is not called, and
	 * returns the last domain with this name. Otherwise the connector fetches the domain by name.
	 * Null when none is found.
	 */
	@Override
    public TPDBaseObject getDomainObject(String arrayId, String domainName, boolean cached) throws OIUException {
		logger.info("Going to get domain object for  volume"+arrayId+" for domain "+domainName);
		TPDBaseObject tpdBaseObject = null;
		if(cached) {
			List<TPDDomain> tpdDomainList =	tpdDomainMap.get(arrayId);
				for(TPDDomain domain : tpdDomainList) {
					if(domain.getName().equals(domainName)) {
						tpdBaseObject = domain;
					}
				}
		} else {
		    TPDConnector tpdConnector = getTPDConnector(arrayId);
		    tpdBaseObject = tpdConnector.getDomain(domainName);
		}
		return tpdBaseObject;	
	}
	
	/**
	 * Non-cached mode stores the list only when the connector returns one; cached mode goes
	 * through isCacheFilled first.
	 */
	@Override
	public List<TPDDomain> getAllDomainObjects(String arrayId, boolean cached) throws OIUException {
		List<TPDDomain> tpdDomainList = new ArrayList<TPDDomain>();
		if(cached) {
		    isCacheFilled(arrayId);
		    tpdDomainList = tpdDomainMap.get(arrayId);
		} else {
		    TPDConnector tpdConnector = getTPDConnector(arrayId);
		    tpdDomainList = tpdConnector.getDomains();
			if(tpdDomainList != null) {
				tpdDomainMap.put(arrayId, tpdDomainList);
			} else {
			    logger.info("No domains present in the array: " + arrayId);
			}
		}
		return tpdDomainList;		
	}
	
	/**
	 * Domain sets, cached per the flag, minus the sets for which isVVolSC() is true.
	 */
	@Override
	public List<TPDObjectSet> getAllDomainSets(String arrayId, boolean cached) throws OIUException {
		List<TPDObjectSet> tpdObjectSets = new ArrayList<TPDObjectSet>();
		tpdObjectSets = getObjectSets(arrayId, TPDObjectSetType.DOMAIN, cached);
		tpdObjectSets=	filterVvolStorageContainerFromSets(tpdObjectSets);
		return tpdObjectSets;		
	}
	
	/**
	 * Drops null entries and sets whose isVVolSC() is true; a null input gives an empty list.
	 */
	private static List<TPDObjectSet> filterVvolStorageContainerFromSets(
			Collection<TPDObjectSet> objSets) {
		List<TPDObjectSet> filtered = new ArrayList<TPDObjectSet>();
		if (objSets != null) {
			for (TPDObjectSet set : objSets) {
				if (set != null && !set.isVVolSC()) {
					filtered.add(set);	
				}
			}
		}
		return filtered;
	}
	
    /**
     * Cached mode needs isCacheFilled to pass; non-cached mode replaces the tpdCPGMap entry with
     * the connector's list.
     */
    @Override
    public List<TPDCpg> getAllCpgs(String arrayID, boolean cached) throws OIUException {
        logger.info("Going to get all cpgs for array : " + arrayID + "cache " +  cached);
        List<TPDCpg> tpdCPGList = new ArrayList<TPDCpg>();
        if (cached) {
            isCacheFilled(arrayID);
            tpdCPGList = tpdCPGMap.get(arrayID);
        } else {
            TPDConnector tpdConnector = getTPDConnector(arrayID);
            tpdCPGList = tpdConnector.getCpgs();
            tpdCPGMap.put(arrayID, tpdCPGList);
        }
        logger.info("cpg list from the array " + tpdCPGList);
        return tpdCPGList;              
    }
	
	/**
	 * Sets exactly one of the volume, CPG and host flags from the object's type; null or any other
	 * type throws TPDOperationException before an op is built.
	 */
	private TPDMoveToDomain makeMoveToDomain(String domainName, TPDBaseObject object, boolean check, boolean remove) throws TPDException
	{
		String objName = object != null ? object.getName() : null;
		boolean volume = false,  cpg = false, host = false;
		
		if ( object instanceof TPDVolume )      volume = true;
		else if ( object instanceof TPDCpg )  	cpg = true;
		else if ( object instanceof TPDHost )   host = true;
		else throw new TPDOperationException ( TPDI18N.getLocalizedString("Error.INV_OBJ_MOVE") );		
		
		return new TPDMoveToDomain(domainName, objName, volume, cpg, host, check, remove);
		
	}
	
	/**
	 * Moves a volume, CPG or host into a domain; a null domain sends an empty domain name. The op
	 * carries the connector's array UID.
	 */
	@Override
	public void moveToDomain(String arrayID, TPDDomain domain, TPDBaseObject object) throws TPDException, OIUException  {
		
		TPDConnector conn = getTPDConnector(arrayID);
		conn.getArrayUID();		
		
		if (conn == null) return;
		
		String domainName = domain != null ? domain.getName() : "";
		
		TPDMoveToDomain move2domain = makeMoveToDomain(domainName, object, false, false);
		move2domain.setArrayUID (conn.getArrayUID());	
		conn.domainMove(move2domain);
	}
	
	/**
	 * Drops every cached list for the array, VLUNs included; connector and login details stay, so
	 * the next non-cached read refills the cache.
	 */
	@Override
    public void clearCache(String arrayId) throws OIUException{
	    if(hostMap.containsKey(arrayId)) {
	        hostMap.remove(arrayId);
	    }
	    if(volumeMap.containsKey(arrayId)) {
	        volumeMap.remove(arrayId);
	    }
	    if(hostsetMap.containsKey(arrayId)) {
	        hostsetMap.remove(arrayId);
	    }
	    if(volumesetMap.containsKey(arrayId)) {
	        volumesetMap.remove(arrayId);
	    }
	    if(vlunMap.containsKey(arrayId)) {
	        vlunMap.remove(arrayId);
	    }
	    if(tpdDomainMap.containsKey(arrayId)) {
	        tpdDomainMap.remove(arrayId);
	    }
	    if(tpdDomainObjectSetMap.containsKey(arrayId)) {
	        tpdDomainObjectSetMap.remove(arrayId);
	    }
	    if(tpdCPGMap.containsKey(arrayId)) {
	        tpdCPGMap.remove(arrayId);
	    }
    }
	
	/**
	 * Refreshes just the named hosts in the cache from the array.
	 */
	@Override
    public void setHostsCacheData(String arrayId, Set<String> hostNamesListToBeCopied) {
        setObjectsInCache(arrayId, "host", hostNamesListToBeCopied);
    }
	    
	@Override
    public void setHostsetsCacheData(String arrayId, Set<String> hostsetList) {
        setObjectsInCache(arrayId, "hostset", hostsetList);
    }
    
	/**
	 * Refetches all VLUNs through the connector, with the active flag false, into vlunMap.
	 */
	private void setVlunsInCache(String arrayId) throws OIUException {
	    getTpdVlunsFromArray(arrayId, false);
	}
	
    /**
     * Refreshes named objects of one type in the cached list. The cached list is read first
     * (isCacheFilled must pass); then each named object is fetched from the array, its old entry
     * removed and the fresh one appended. getTpdHosts and the other readers return the live cached
     * list, so removals show at once and the put below stores that same list. Failures are logged
     * and not thrown.
     */
    private void setObjectsInCache(String arrayId, String type, Set<String> objNamesToBeCopied) {
        try {
            if (objNamesToBeCopied != null && objNamesToBeCopied.size() > 0) {
                // Copied so names can be removed during iteration without touching the caller's
                // set.
                Set<String> objNamesToBeCopiedCopy = new CopyOnWriteArraySet<String>();
                objNamesToBeCopiedCopy.addAll(objNamesToBeCopied);
                List<Object> newObjListToBeCopied = new ArrayList<Object>();
                Collection<Object> allObjList = new ArrayList<Object>();
                boolean cached = true;
                if (type.equals("host")) {
                    allObjList = (Collection<Object>) (Collection) getTpdHosts(arrayId, cached);
                } else if (type.equalsIgnoreCase("volume")) {
                    allObjList = (Collection<Object>) (Collection) getTpdVolumes(arrayId, cached);
                } else if (type.equalsIgnoreCase("hostset")) {
                    allObjList = (Collection<Object>) (Collection) getObjectSets(arrayId, TPDObjectSetType.HOST, cached);
                } else if (type.equalsIgnoreCase("volumeset")) {
                    allObjList = (Collection<Object>) (Collection) getObjectSets(arrayId, TPDObjectSetType.VOLUME, cached);
                } else if (type.equalsIgnoreCase("domain")) {
                    allObjList = (Collection<Object>) (Collection) getAllDomainObjects(arrayId, cached);
                } else if (type.equalsIgnoreCase("domianset")) {
                    allObjList = (Collection<Object>) (Collection) getObjectSets(arrayId, TPDObjectSetType.DOMAIN, cached);
                }
                if (allObjList != null) {
                    // From here every lookup goes through the connector, so each object is fetched
                    // fresh.
                    cached = false;
                    for(String objId : objNamesToBeCopiedCopy) {
                        Object newObj = null;
                        for (Object obj : allObjList) {
                            if (type.equals("host") && ((TPDHost)obj).getName().equals(objId)) {
                                newObj = getTPDHost(arrayId, objId, cached);
                                allObjList.remove(obj);
                                break;
                            } else if (type.equalsIgnoreCase("volume") && ((TPDVolume)obj).getName().equals(objId)){
                                newObj = getTPDVolume(arrayId, objId, cached);    
                                allObjList.remove(obj);
                                break;
                            } else if (type.equalsIgnoreCase("hostset") && ((TPDObjectSet)obj).getName().equals(objId)){
                                newObj = getObjectSetFromArray(arrayId, objId, TPDObjectSetType.HOST);                        
                                allObjList.remove(obj);
                                break;
                            } else if (type.equalsIgnoreCase("volumeset") && ((TPDObjectSet)obj).getName().equals(objId)) {
                                newObj = getObjectSetFromArray(arrayId, objId, TPDObjectSetType.VOLUME);
                                allObjList.remove(obj);
                                break;
                            } else if (type.equalsIgnoreCase("domain") && ((TPDDomain)obj).getName().equals(objId)){
                                newObj = getDomainObject(arrayId, objId, cached);
                                allObjList.remove(obj);
                                break;
                            } else if (type.equalsIgnoreCase("domianset") && ((TPDObjectSet) obj).getName().equals(objId)) {
                                newObj = getObjectSetFromArray(arrayId, objId, TPDObjectSetType.DOMAIN);
                                allObjList.remove(obj);
                                break;
                            }
                        }
                        // A name with no cached entry is still fetched and added for hosts and
                        // volumes; for sets and domains it is skipped.
                        if (newObj == null) {
                            if (type.equals("host")) {
                                newObj = getTPDHost(arrayId, objId, cached);
                            } else if (type.equalsIgnoreCase("volume")) {
                                newObj = getTPDVolume(arrayId, objId, cached);    
                            }
                        }
                        
                        if (newObj != null) {
                            newObjListToBeCopied.add(newObj);
                        }
                        objNamesToBeCopiedCopy.remove(objId);
                    }
                    if (newObjListToBeCopied.size() > 0) {
                        allObjList.addAll(newObjListToBeCopied);
                        if(type.equalsIgnoreCase("host")) {
                            // Hosts, volumes and their sets affect presentations, so the VLUN
                            // cache is refetched after storing them.
                            hostMap.put(arrayId, (List) allObjList);
                            setVlunsInCache(arrayId);
                        } else if (type.equalsIgnoreCase("volume")) {
                            volumeMap.put(arrayId, (List) allObjList);
                            setVlunsInCache(arrayId);
                        } else if (type.equalsIgnoreCase("hostset")) {
                            hostsetMap.put(arrayId, (List) allObjList);
                            setVlunsInCache(arrayId);
                        } else if (type.equalsIgnoreCase("volumeset")) {
                            volumesetMap.put(arrayId, (List) allObjList);
                            setVlunsInCache(arrayId);
                        } else if (type.equalsIgnoreCase("domain")) {
                            tpdDomainMap.put(arrayId, (List) allObjList);
                        } else if (type.equalsIgnoreCase("domianset")) {
                            tpdDomainObjectSetMap.put(arrayId, (List) allObjList);
                        } else if (type.equalsIgnoreCase("cpg")) {
                            tpdCPGMap.put(arrayId, (List) allObjList);
                            setVlunsInCache(arrayId);
                        }
                    }
                }
            }
            
        } catch (OIUException ex) {
            logger.error("Exception while updating cache in setHostsCacheData() for arrayId: " + arrayId + " and objNamesToBeCopied: " + objNamesToBeCopied + " , " + ex);
        } 
    }    
    
    /**
     * removeIf edits the cached list in place; an array without cached hosts is ignored.
     */
    private void removeHostObjInCache(String arrayId, String name) {
        List<TPDHost> tpdhostList = hostMap.get(arrayId);
        if (tpdhostList != null) {
        	tpdhostList.removeIf(host -> host.getName().equals(name));
        }
    }
    
    @Override
    public void setVolumesCacheData(String arrayId, Set<String> volumeNamesListToBeCopied) {
        setObjectsInCache(arrayId, "volume", volumeNamesListToBeCopied);
    }
    
    @Override
    public void setVolumeSetsCacheData(String arrayId, Set<String> volumeSetsList) {
        setObjectsInCache(arrayId, "volumeset", volumeSetsList);
    }

    @Override
    public void setDomainsCacheData(String arrayId, Set<String> domainsList) {
        setObjectsInCache(arrayId, "domain", domainsList);
    }
    
    /**
     * Passes the type string domianset, which must match the spelling setObjectsInCache compares
     * against.
     */
    @Override
    public void setDomainsetsMap(String arrayId, Set<String> domainsetsList) {
        setObjectsInCache(arrayId, "domianset", domainsetsList);
    }

    /**
     * Reads host paths through the connector and returns those whose host name equals hostName, or
     * an empty list.
     */
    @Override
    public List<TPDHostPath> getHostPathInfo(String arrayId, String hostName) throws OIUException {
        TPDConnector tpdConnector = getTPDConnector(arrayId);
        List<TPDHostPath> tpdHostPathList = tpdConnector.getHostPaths();
        List<TPDHostPath> tpdHostPathHostList = new ArrayList<TPDHostPath>();
        if (tpdHostPathList != null) {
            for (TPDHostPath tpdHostPath : tpdHostPathList) {
                if (tpdHostPath.getHostName() != null && tpdHostPath.getHostName().equals(hostName)) {
                    tpdHostPathHostList.add(tpdHostPath);
                }
            }

        }
        return tpdHostPathHostList;
    }

    /**
     * getTPDConnector already reconnects when the stored connector has no array UID, so false
     * means even the fresh connector reports none; an array with no stored connector throws
     * instead of returning false.
     */
    @Override
    public boolean isArrayConnected(String arrayId) throws OIUException {
        boolean connected = false;
        TPDConnector tpdConnector = getTPDConnector(arrayId);
        if (tpdConnector.getArrayUID() != null) {
            connected = true;
        }
        return connected;
    }

}
