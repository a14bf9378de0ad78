/*
 * Connects to source storage arrays through a CIM-XML WBEM client and turns what their provider
 * reports into value objects for arrays, hosts, volumes and LUN presentations, and also creates
 * hosts and presents or unpresents volumes. connect registers each found array under its serial in
 * three maps: the client, the management IP and the generation. Most later calls fetch the client
 * with getClient and branch on the generation held in arrayIdType, where GEN2 takes one path and
 * every other value takes the Gen3 path. Uncached host and volume reads refill the static hostMap
 * and volumeMap, cached reads require both of them to hold the array, and setHostsCacheData and
 * setVolumesCacheData refresh single entries. For non-GEN2 arrays createHost records the pair of
 * hosts built from two peer WWNs in gen3PeerHostGroupMap, and presentVolumesToHost and
 * unpresentVolumesFromHost later act on every host in that pair.
 */
package com.zennoro.inform.oiu.oiusrcxiv;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.ArrayID;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.objects.VolumeID;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApiConstants.SecurityProtoEnum;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApiConstants.XiV_TYPE;
import com.zennoro.inform.oiu.oiusrcxiv.managers.ArrayManager;
import com.zennoro.inform.oiu.oiusrcxiv.managers.HostManager;
import com.zennoro.inform.oiu.rules.RulesFactory;
import com.zennoro.inform.oiu.rules.RulesImpls;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.HostPortTypeEnum;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.OperatorEnum;
import com.zennoro.inform.oiu.utils.VolumeProvisionTypeEnum;
import com.zennoro.inform.oiu.utils.VolumeRedundancyEnum;
import com.zennoro.inform.oiu.utils.WWN128;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMDataType;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.cim.UnsignedInteger16;
import javax.security.auth.Subject;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.PasswordCredential;
import org.metricshub.wbem.javax.wbem.client.UserPrincipal;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;
import org.metricshub.wbem.javax.wbem.client.WBEMClientFactory;

/**
 * This class has methods which provide the driver wrapper XiV Api to support the
 * peer controller.
 */
public class XiVApi {

    /**
     * Data types for CIMArgument values passed to extrinsic method calls. refDataType types the
     * HardwareID reference argument that createHost passes to the second hardware-ID call.
     */
    private static CIMDataType refDataType = new CIMDataType(14, 1);
    private static CIMDataType stringDataType = new CIMDataType(8, 1);
    /**
     * Types the ElementName, PortIDsToBeAdded and StorageID arguments that createHost passes to
     * the hardware ID management service.
     */
    private static CIMDataType stringArrayDataType = CIMDataType.STRING_ARRAY_T;
    private static CIMDataType uint16ArrayDataType = CIMDataType.UINT16_ARRAY_T;
    private static CIMDataType objectArrayDataType = CIMDataType.OBJECT_ARRAY_T;
    private static CIMDataType uint16DataType = new CIMDataType(2, 1);

    /**
     * Holds the client most recently built by connect. connect also stores that same instance in
     * managementInterfaceConnections for every array ID it returns, while the query methods take
     * their client from getClient.
     */
    private WBEMClient client;

    /**
     * Singleton reference, created lazily by getInstance and cleared by destroy.
     */
    private static XiVApi instance = null;
    /**
     * Array ID to WBEM client. connect can store one client under several array IDs, so disconnect
     * closes a client only after no other entry still refers to it.
     */
    private Map<String, WBEMClient> managementInterfaceConnections = null;
    /**
     * Array ID to the management IP given to connect. connect uses it to reject an array that is
     * already registered, and the array value objects report it as the host name or address.
     */
    private Map<String, String> array_mgmtipMap = null;
    /**
     * Array ID to the generation found at connect time. It is read before each host, presentation
     * and creation call to choose between the GEN2 and Gen3 CIM paths.
     */
    public Map<String, XiV_TYPE> arrayIdType = null;

    protected static Logger logger = Logger.getLogger(XiVApi.class);

    /** gen3PeerHostGroupMap - contains arrayId_hostID and its peer host list
     *  This will not be cleared as it will be referred in present/unpresent volume flow
     */
    public static Map<String, List<SrcHostVO>> gen3PeerHostGroupMap = null;

    /**
     * Per-array cache of merged host lists. Uncached getAllHosts and setObjectsInCache write it,
     * cached getAllHosts and getHost read it, and clearCache removes an entry. Because the field
     * is static it outlives destroy and is shared by every instance.
     */
    private static volatile Map<String, List<SrcHostVO>> hostMap = new ConcurrentHashMap<String, List<SrcHostVO>>();

    /**
     * Per-array cache of volume lists, filled by uncached getVolumes and by setObjectsInCache and
     * read by cached getVolumes and getVolume. It is static like hostMap and is emptied per array
     * by clearCache.
     */
    private static volatile Map<String, List<SrcVolumeVO>> volumeMap = new ConcurrentHashMap<String, List<SrcVolumeVO>>();

    /**
     * Lock object that guards writes to gen3PeerHostGroupMap in updatehostMapForGen3.
     */
    private Object obj = new Object();

    /**
     * Assigns fresh empty maps. The static gen3PeerHostGroupMap is reassigned here as well, so an
     * instance built after destroy starts with no peer groups, while hostMap and volumeMap keep
     * their contents.
     */
    protected XiVApi() {
        client = null;

        managementInterfaceConnections = new HashMap<String, WBEMClient>();
        array_mgmtipMap = new HashMap<String, String>();
        arrayIdType = new HashMap<String, XiV_TYPE>();
        gen3PeerHostGroupMap = new HashMap<String, List<SrcHostVO>>();
    }

    /**
     * Gets the instance of XiVApi.
     *
     * @return instance of XiVApi
     */
    public static XiVApi getInstance(){
        // The first call builds the instance, and each later call returns that same object until
        // destroy clears it.
        if(instance == null) {
            instance = new XiVApi();
        }
        return instance;
    }

    public static void destroy() {
        // Drops only the reference, so the next getInstance builds new connection, IP, type and
        // peer-group maps, while the static host and volume caches stay as they are.
        XiVApi.instance = null;
    }

    /**
     * Gets the connection for all connected arrays of the driver.
     *
     * @return the connection for all connected arrays of driver.
     */
    public Map<String, WBEMClient> getMgmtInterfaceConnections() {
        // Returns the map field itself rather than a copy, so disconnect and getSourceArrays read
        // and change the live registrations through it.
        return this.managementInterfaceConnections;
    }

    /**.
     * @param ipAddress The management ip address for the controller node.
     * @param username The connection session name
     * @param password The connection session password
     * @param arrayUID The device UID from the array from which we pull the information
     * @param port The connection port number
     * @param sec  The security protocol to be enabled
     * @return the ids of the arrays found
     * @exception OIUException if the connection fails
     */
    public List<String> connect(String ipAddress, String username, String password, String arrayUID,
                        int port, SecurityProtoEnum sec) throws OIUException {

        // Collects the serials this call registers and returns, and modelType is stored for each
        // of them once connect succeeds.
        List<String> arrayUIDs = new ArrayList<String>();
        XiV_TYPE modelType = XiV_TYPE.UNKNOWN;

        // An array UID that is already registered is rejected before any network work, so a second
        // connect for the same array fails instead of replacing the first client.
        if (array_mgmtipMap.containsKey(arrayUID)) {
            logger.error("Array with same uid already added.");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRDST0002"));
        }

        if (managementInterfaceConnections.containsKey(arrayUID)
            && array_mgmtipMap.containsKey(arrayUID)) {
            arrayUIDs.add(arrayUID);
        }

        // The catch blocks below turn a malformed URL, a bad argument or any WBEM failure from the
        // steps in this block into a localized OIUException, and WBEM failures are further split
        // by their exception ID.
        try {

            /* Obtain the base url. */
            URL cimomUrl = new URL(XiVApiConstants.mapPortSecurityString(sec) + "://" + ipAddress
                + ":" + String.valueOf(port));

            /* Setup the client. */
            client = WBEMClientFactory.getClient("CIM-XML");

            /* Initialize the client with base url and object path. */
            CIMObjectPath path = new CIMObjectPath(cimomUrl.getProtocol(), cimomUrl.getHost(),
                String.valueOf(cimomUrl.getPort()), null, null, null);

            /* Initialize the client security information. */
            Subject subject = new Subject();
            // The user name and password go into a JAAS Subject, which is how the WBEM client
            // receives the credentials it uses for the provider session.
            subject.getPrincipals().add(new UserPrincipal(username));
            subject.getPrivateCredentials().add(new PasswordCredential(password));

            logger.info("Attempting to connect to SMIS provider: " + cimomUrl.toString());
            // A fixed en-US locale is handed to the client, so provider messages are requested in
            // that locale whatever the JVM default is.
            Locale l = new Locale("en", "US");
            // Binds the client to the provider URL and the credentials. Every query and method
            // call below goes through this client.
            client.initialize(path, subject, new Locale[] { l });

            List<CIMInstance> arrays = new ArrayList<CIMInstance>();

            // The serial number is needed to find the array. A null or empty UID fails here, after
            // the client is initialized but before anything is registered.
            if (arrayUID == null || arrayUID.isEmpty()) {
                logger.error("XiV Array UID serial Number not entered with add source command.");
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0059"));
            }

            // Looks up the storage system instance by serial. A null result means the provider
            // answered but has no array with that serial.
            CIMInstance arr = ArrayManager.getArrayBySerial(client, arrayUID);
            if (arr == null) {
                logger.error("Array seems correct as connection established but Serial Number seems wrong.");
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0057"));
            }

            // The array family is decided from the string form of the OtherIdentifyingInfo
            // property. UNKNOWN is rejected, and the chosen type is stored for every array ID
            // returned below.
            CIMProperty<String> identifyingInfo = (CIMProperty<String>) arr.getProperty("OtherIdentifyingInfo");
            modelType = ArrayManager.XiVArrayFamily(identifyingInfo.toString());
            if (modelType == XiVApiConstants.XiV_TYPE.UNKNOWN) {
                logger.error("Array Serial Number is correct but array type seems to be wrong.");
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
            }

            // The list holds only the one instance found by serial, so the loop runs once.
            arrays.add(arr);
            for (CIMInstance array : arrays) {
                String arrayserial = null;
                String arrayModel = null;
                // The system Name is expected to be hyphen-separated with the serial as its second
                // token, so a Name "a-b" gives serial "b". A Name without a hyphen leaves
                // arrayserial null. The ID returned and used as the map key is this parsed serial,
                // not the arrayUID argument.
                CIMProperty<String> instanceId = (CIMProperty<String>) array.getProperty("Name");
                if ((instanceId.getValue()).contains("-")) {
                    String[] tokens = instanceId.getValue().toString().split("\\-");
                    arrayserial = tokens[1];
                }

                CIMProperty<String> identifyingInfo1 = (CIMProperty<String>) array.getProperty("OtherIdentifyingInfo");
                // The type is computed again from the same instance, so it matches modelType, and
                // the parsed serial is added only when the family is known.
                XiV_TYPE arrayType = ArrayManager.XiVArrayFamily(identifyingInfo1.toString());
                if (arrayType != XiVApiConstants.XiV_TYPE.UNKNOWN) {
                    arrayUIDs.add(arrayserial);
                    logger.info("Found Array - " + arrayserial);
                }
            }
        } catch (MalformedURLException e1) {
            // A URL that cannot be built from the protocol, IP and port maps to its own message
            // key.
            logger.error("Connect failed", e1);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0021"));
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException, for example one thrown while the client is set up or
            // initialized, maps to a separate message key.
            logger.error("Connect failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0022"));
        } catch (WBEMException e) {
            logger.error("Connect failed", e);
            // Two specific WBEM exception IDs each map to their own message key, and every other
            // ID falls through to OIUERRAPP0020.
            if (e.getID() == 2) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0026"));
            } else if (e.getID() == 1) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0025"));
            } else {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
        }

        // Registration happens only after the whole lookup succeeds. Each returned ID gets the
        // same client, the IP given to connect and the detected generation.
        for (String arrayID : arrayUIDs) {
            managementInterfaceConnections.put(arrayID, client);
            array_mgmtipMap.put(arrayID, ipAddress);
            arrayIdType.put(arrayID, modelType);
        }

        return arrayUIDs;
    }

    /**
     * Disconnect the connection for the related array object id.
     *
     * @param arrayId the array object id
     * @exception OIUException if an error occurs
     */
    public void disconnect(String arrayId) throws OIUException {
        try {
            // Removing the entry returns the client it held. That client is closed only when no
            // other array ID still maps to it, because connect can share one client across IDs.
            WBEMClient client = getMgmtInterfaceConnections().remove(arrayId);
            if (!getMgmtInterfaceConnections().containsValue(client)) {
                client.close();
                client = null;
            }
            // The IP and generation entries are removed even if the client stays open for other
            // arrays.
            array_mgmtipMap.remove(arrayId);
            arrayIdType.remove(arrayId);
        } catch (Exception e) {
            logger.error("Disconnect from array failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00002"));
        }
    }

    /**
     * Gets the Source end host value object based on host id.
     *
     * @param client the client handle for the array whose host value object
     *          needs to be collected
     * @param host the host object
     * @param arrayID the array id
     * @param getPresentations true or false, obtain Hosts LUN Presentations if
     *          true, else, do not get presentations
     * @param volumeID the volume ID presented to this host or empty
     * @return the host value for source array
     * @exception OIUException if an error occurs
     */

    private SrcHostVO getSrcHostVO(WBEMClient client, CIMInstance host, String arrayID,
                boolean getPresentations, String volumeID) throws OIUException {

        CIMProperty<String> hostUID = (CIMProperty<String>) host.getProperty("InstanceID");
        // GEN2 arrays take the Gen2 builder. Every other value, including UNKNOWN or a missing
        // entry, takes the Gen3 builder.
        if (arrayIdType.get(arrayID) == XiV_TYPE.GEN2 ) {
            return getSrcHostVOGen2(client, host, arrayID, getPresentations, volumeID);
        }
        return getSrcHostVOGen3(client, host, arrayID, getPresentations, volumeID);
    }

    /**
     * Builds a host value object from a Gen3 hardware ID, which carries a single port WWN in
     * StorageID. The host name comes from the protocol controller that HostManager.getHostname
     * finds, and with getPresentations the volumes that controller exposes become LUN entries,
     * limited to volumeID unless the empty filter is passed. A null hostName is possible when no
     * controller is found.
     */
    private SrcHostVO getSrcHostVOGen3(WBEMClient client, CIMInstance host, String arrayID,
        boolean getPresentations, String volumeID) throws OIUException {

        SrcHostVO hostVO = null;
        List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
        ArrayList<WWN64> portWWNs = new ArrayList<WWN64>();
        String hostName = null;

        try {
            CIMProperty<String> hostUID = (CIMProperty<String>) host.getProperty("InstanceID");

            CIMProperty<String> hostPortWWN = (CIMProperty<String>) host.getProperty("StorageID");
            CIMProperty<UnsignedInteger16> idType = (CIMProperty<UnsignedInteger16>) host
                .getProperty("IDType");

            // The host's protocol controller supplies the display name through ElementName. Its
            // object path is also the starting point for the presentation query below.
            CIMInstance hstpc = HostManager.getHostname(client, arrayID, host);
            if (hstpc != null) {
                hostName = hstpc.getProperty("ElementName").getValue().toString();
            }
            // Follows the controller-to-unit association from the host's controller to the volumes
            // it exposes, one CIM round trip per call. The LUN number for each volume needs
            // another lookup in HostManager.getHostLunID.
            if (getPresentations) {
                CloseableIterator<CIMInstance> hostVolumes = client.associatorInstances(
                    hstpc.getObjectPath(),
                    "IBMTSDS_ProtocolControllerForSEUnit",
                    "IBMTSDS_SEVolume",
                    "",
                    "Dependent",
                    true,
                    null);

                while (hostVolumes.hasNext()) {
                    CIMInstance volume = hostVolumes.next();
                    CIMProperty<String> volumeName = (CIMProperty<String>) volume
                        .getProperty("ElementName");
                    CIMProperty<String> volID = (CIMProperty<String>) volume
                        .getProperty("DeviceID");

                    // Callers pass the literal "" to mean that every volume is kept. Otherwise
                    // only the volume whose DeviceID matches volumeID, ignoring case, becomes a
                    // presentation.
                    if ((volID.getValue()).equalsIgnoreCase(volumeID) || volumeID == "") {

                        // Each LUN entry takes the volume name, the controller-derived host name,
                        // the LUN number, the volume ID and the hardware ID's InstanceID as host
                        // ID.
                        presentations
                            .add(new SrcLUNVO(volumeName.getValue(),
                                    hostName,
                                HostManager.getHostLunID(client, arrayID, volume,
                                        hostUID.getValue().toString(), hstpc.getObjectPath()),
                                    new VolumeID(volID.getValue()),
                                    hostUID.getValue())); // host UID
                    }
                }
                // The association iterator is closed once it has been read through, which releases
                // the enumeration on the client.
                hostVolumes.close();
            }

            // A Gen3 hardware ID holds exactly one WWN, so the port list always has one entry
            // here, and getAllHosts later merges entries that share a host name.
            portWWNs.add(new WWN64(hostPortWWN.getValue()));
            // The status starts as eligible and switches to the iSCSI presentation status when the
            // hardware ID's IDType maps to ISCSI.
            MigrationEligibilityStatusEnum migrationSatus = MigrationEligibilityStatusEnum.ELIGIBLE;
            HostTypeEnum hostTypeEnum = XiVApiConstants.mapElementType(idType.getValue());
            if(hostTypeEnum.equals(HostTypeEnum.ISCSI)) {
                migrationSatus = MigrationEligibilityStatusEnum.HITACHI_ISCSI_PRESENTATION;
            }
            // Operating system UNKNOWN and host type FC are fixed here. The group name repeats the
            // host name, and the LUN group and SAN cluster IDs are empty.
            hostVO = new SrcHostVO(hostUID.getValue(), arrayID, hostName,
                portWWNs,
                OperatingSystemsEnum.UNKNOWN,
                HostTypeEnum.FC,
                presentations,
                hostName, //groupName,
                "", // lun group id
                "", // san cluster id 
                migrationSatus// host migration status
                );
        } catch (WBEMException e) {
            // Only WBEM failures are translated here. An OIUException raised inside HostManager
            // passes through unchanged.
            logger.error("getSrcHostVOGen3 failed - ", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0020"));
        }
        logger.info(SrcVOInfo.objToString(hostVO));
        return hostVO;
    }

    /**
     * Builds a host value object from a Gen2 hardware ID, which lists all of the host's port IDs
     * in PortIDs and encodes its controller in a hyphen-separated StorageID. It returns null for a
     * host without port IDs. Port IDs of exactly 16 characters are read as WWN64 values, and any
     * other length marks the host as having iSCSI ports.
     */
    private SrcHostVO getSrcHostVOGen2(WBEMClient client, CIMInstance host, String arrayID,
                    boolean getPresentations, String volumeID) throws OIUException {

        SrcHostVO hostVO = null;
        List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
        ArrayList<WWN64> portWWNs = new ArrayList<WWN64>();

        CIMProperty<String> hostUID = (CIMProperty<String>) host.getProperty("InstanceID");
        CIMProperty<String> StorageID = (CIMProperty<String>) host.getProperty("StorageID");
        // PortIDs is read as a String array and may be null. Both the per-LUN port list and the
        // host's WWN list below guard against that.
        String[] hostPortWWN = (String[]) host.getProperty("PortIDs").getValue();
        CIMProperty<UnsignedInteger16> idType = (CIMProperty<UnsignedInteger16>) host
            .getProperty("IDType");

        try {
            // ClientType is kept as a string. It becomes each LUN's host type and, through
            // HostManager.getHostModeEnum, the host's operating system.
            String hostName = host.getProperty("ElementName").getValue().toString();
            String hostMode = host.getProperty("ClientType").getValue().toString();

            HostTypeEnum hostTypeEnum = XiVApiConstants.mapElementType(idType.getValue());
            if (getPresentations) {
                String deviceID = null;
                String systemName = null;

                // StorageID is split on hyphens. The third token is parsed as a decimal long into
                // a WWN64, and the controller DeviceID is rebuilt as first-second-WWN, while
                // SystemName is first-second. For "a-b-10" that gives SystemName "a-b" and a
                // DeviceID ending in the unhyphenated form of WWN64(10). Without a hyphen both
                // stay null.
                if ((StorageID.getValue()).contains("-")) {
                    String[] tokens = StorageID.getValue().toString().split("\\-");
                    String hostDeviceID = tokens[2];
                    WWN64 lun64WWID = new WWN64(Long.valueOf(hostDeviceID));
                    deviceID = tokens[0] + "-" + tokens[1] + "-" + lun64WWID.toNonHyphenString();
                    systemName = tokens[0] + "-" + tokens[1];
                }

                // Builds the object path of the host's SCSI protocol controller from the rebuilt
                // DeviceID and SystemName. That path takes the place of the controller lookup used
                // on Gen3.
                String copString = ((("/root/ibm:IBMTSDS_SCSIProtocolController"
                    + ".CreationClassName=\"IBMTSDS_SCSIProtocolController\",DeviceID=\""
                    + deviceID + "\"")
                    + ",SystemCreationClassName=\"" + "IBMTSDS_StorageSystem" + "\"")
                    + ",SystemName=\"" + systemName + "\"");

                // The same controller-to-volume association as in the Gen3 builder, started from
                // the path built above.
                CloseableIterator<CIMInstance> hostVolumes = client.associatorInstances(
                    new CIMObjectPath(copString),
                    "IBMTSDS_ProtocolControllerForSEUnit",
                    "IBMTSDS_SEVolume",
                    "",
                    "Dependent",
                    true,
                    null);

                while (hostVolumes.hasNext()) {
                    CIMInstance volume = hostVolumes.next();
                    CIMProperty<String> volumeName = (CIMProperty<String>) volume
                        .getProperty("ElementName");
                    CIMProperty<String> volID = (CIMProperty<String>) volume
                        .getProperty("DeviceID");

                    if ((volID.getValue()).equalsIgnoreCase(volumeID) || volumeID == "") {

                        // Each LUN gets its own list of the host's 16-character port IDs in WWN64
                        // string form, and port IDs of any other length are left out.
                        List<String> portWWNStr = new ArrayList<String>();

                        if (hostPortWWN != null) {
                            for (int i = 0; i < hostPortWWN.length; i++) {
                                if (hostPortWWN[i].length() == 16) {
                                    portWWNStr.add(new WWN64(hostPortWWN[i]).toString());
                                }
                            }
                        }

                        SrcLUNVO srcLunVo = new SrcLUNVO(
                                volumeName.getValue(),
                                hostName,
                                HostManager.getHostLunID(client, arrayID, volume,
                                        hostUID.getValue().toString(), new CIMObjectPath(copString)),
                                new VolumeID(volID.getValue()),
                                hostUID.getValue());

                        // Port WWNs and host type go onto the LUN entry because the SrcLUNVO
                        // constructor takes neither.
                        srcLunVo.setPortWWNs(portWWNStr);
                        srcLunVo.setHostType(hostMode);
                        presentations.add(srcLunVo);
                    }
                }
                hostVolumes.close();
            }

            // Reads the port IDs in order and stops at the first one whose length is not 16, which
            // marks the host as having iSCSI ports. For the IDs [16-char X, 20-char Y, 16-char Z],
            // only X is added.
            boolean iSCSIPorts = false;
            if (hostPortWWN != null) {
                for (int i = 0; i < hostPortWWN.length; i++) {
                    if (hostPortWWN[i].length() != 16) {
                        iSCSIPorts = true;
                        break;
                    } else {
                        portWWNs.add(new WWN64(hostPortWWN[i]));
                    }
                }
            }

            // Check to see if there are no associated wwpn's
            // a host without WWNs represents a host cluster
            if (hostPortWWN == null || hostPortWWN.length == 0) {
                // valid case if array have CLUSTER hosts
                logger.info("getSrcHostVOGen2 - Looks like cluster host name hence no WWN...returning null for host : " + hostName);

                // hostVO is still null here, so callers such as getAllHosts and getSrcVolumeVO
                // skip this host, and any presentations fetched above are dropped.
                return hostVO;
            }

            // Either a non-16-character port ID or an IDType that maps to ISCSI sets the iSCSI
            // presentation status.
            MigrationEligibilityStatusEnum migrationSatus = MigrationEligibilityStatusEnum.ELIGIBLE;
            if(iSCSIPorts || hostTypeEnum.equals(HostTypeEnum.ISCSI)) {
                logger.info("getSrcHostVOGen2 - iSCSI ports are attached to host :  " + hostName);

                migrationSatus = MigrationEligibilityStatusEnum.HITACHI_ISCSI_PRESENTATION;
            }

            // Unlike Gen3, the operating system here comes from the host's ClientType through
            // HostManager.getHostModeEnum.
            hostVO = new SrcHostVO(hostUID.getValue(), arrayID, hostName, portWWNs,
                HostManager.getHostModeEnum(hostMode),
                HostTypeEnum.FC,
                presentations,
                hostName, //groupName,
                "", // lun group id
                "", // san cluster id
                migrationSatus); // host migration status

        } catch (WBEMException e) {
            // Only WBEM failures are translated here, and an OIUException from HostManager passes
            // through unchanged.
            logger.error("getSrcHostVOGen2 - Get Source Host failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                "OIUERRAPP0020"));
        }

        return hostVO;
    }

    /**
     * Gets the Source end volume value object based on volume id.
     *
     * @param client the client handle for the array whose volume value object
     *          needs to be collected
     * @param volume the volume object
     * @param hostId the host id
     * @param getPresentations true or false, get presented hosts if true
     * @param arrayId the array id
     * @return source array volume value object
     * @exception OIUException if an error occurs
     */
    private SrcVolumeVO getSrcVolumeVO(WBEMClient client, CIMInstance volume, String arrayId,
                        boolean getPresentations,
                        String hostId) throws OIUException {
        // The eligibility can change twice: an iSCSI presentation sets the iSCSI status, and a
        // size outside the rule limits then sets the unsupported-size status, which wins because
        // it is applied last.
        MigrationEligibilityStatusEnum migEligibility = MigrationEligibilityStatusEnum.ELIGIBLE;
        long hostLunID = 0;
        // The Name property holds the volume's WWN as a hex string, which is parsed further down
        // to choose between the 64-bit and 128-bit forms.
        String volWWN = volume.getProperty("Name").getValue().toString();
        CIMProperty<?> volName = volume.getProperty("ElementName");
        CIMProperty<?> volUID = volume.getProperty("DeviceID");
        CIMProperty<UnsignedInteger16[]> volStatus = (CIMProperty<UnsignedInteger16[]>) volume
            .getProperty("OperationalStatus");

        List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
        CIMInstance host = null;
        List<CIMInstance> storageHardwareIds = null;

        try {
            // Each reference instance of the controller-to-unit association is one mapping of this
            // volume to a host controller. It carries the LUN number in DeviceNumber and the
            // controller path in Antecedent.
            CloseableIterator<CIMInstance> hostsPC = client.referenceInstances(
                    volume.getObjectPath(),
                    "IBMTSDS_ProtocolControllerForSEUnit",
                    "",
                    true,
                    null);

            while (hostsPC.hasNext()) {
                // Reset for each mapping so the LUN from one controller never carries over to the
                // next.
                hostLunID = 0;
                CIMInstance hstpcForUnit = hostsPC.next();

                // DeviceNumber is parsed as a decimal long. A non-numeric value throws
                // NumberFormatException, which the WBEMException catch below does not handle.
                String bi =  hstpcForUnit.getProperty("DeviceNumber").getValue().toString();
                hostLunID = Long.parseLong(bi);

                // With getPresentations, each mapping is expanded into one LUN entry per hardware
                // ID of the mapped host. Without it, the mapping becomes a single LUN entry with
                // null host name and host ID.
                if(getPresentations) {

                    CIMProperty<CIMObjectPath> hstpcProp = (CIMProperty<CIMObjectPath>) hstpcForUnit
                        .getProperty("Antecedent");

                    // The Antecedent reference is turned back into an object path so the full
                    // controller instance can be fetched.
                    CIMObjectPath copString = new CIMObjectPath(hstpcProp.getValue().toString());
                    CIMInstance spcHostInstance = client.getInstance(copString, true, true, null);
                    if (spcHostInstance != null) {
                        // The LUN entry's host name is the controller's Name, not the name on the
                        // host value object built below.
                        String hostName = spcHostInstance.getProperty("Name").getValue().toString();

                        // Gen2 and Gen3 hosts map from controller to hardware IDs differently, so
                        // the generation stored by connect picks the HostManager conversion.
                        if(arrayIdType.get(arrayId) == XiV_TYPE.GEN2) {
                            storageHardwareIds = HostManager.convertHostSPCToHardwareIDForGen2(client, spcHostInstance);
                        } else {
                            storageHardwareIds = HostManager.convertHostSPCToHardwareIDForGen3(client, spcHostInstance);
                        }

                        for (CIMInstance hostHardwareID : storageHardwareIds) {
                            CIMProperty<String> hostUID = (CIMProperty<String>) hostHardwareID.getProperty("InstanceID");
                            CIMProperty<UnsignedInteger16> hostConnectionType = (CIMProperty<UnsignedInteger16>) hostHardwareID
                                .getProperty("IDType");

                            List<String> portWWNStr = new ArrayList<String>();

                            // Builds the host object with presentations filtered to this volume,
                            // which costs another association query per hardware ID. Only its port
                            // WWNs and operating system are used here.
                            SrcHostVO hostVO = getSrcHostVO(client, hostHardwareID, arrayId, true,
                                    volUID.getValue().toString());

                            // A null host from getSrcHostVO (a host without ports) is skipped.
                            if (hostVO == null) {
                                continue;
                            }
                            // The host's WWN64 ports are copied as strings onto this LUN entry.
                            if (hostVO.getPortWWNs() != null) {
                                for (WWN64 portWWn : hostVO.getPortWWNs()) {
                                    portWWNStr.add(portWWn.toString());
                                }
                            }

                            // The host ID on the LUN is the hardware ID's InstanceID, which is
                            // what getAllPresentedVolumes later compares against hostID.
                            SrcLUNVO srcLunVo = new SrcLUNVO(
                                volName.getValue().toString(),
                                hostName,
                                hostLunID,
                                new VolumeID(volUID.getValue().toString()),
                                hostUID.getValue().toString());
                                
                            srcLunVo.setPortWWNs(portWWNStr);
                            // The host type string is derived from the host's operating system
                            // through EnumToStringConverter.
                            srcLunVo.setHostType(EnumToStringConverter.getHostMode(hostVO
                                .getOperatingSystem()));
                            presentations.add(srcLunVo);

                            // Any one iSCSI hardware ID among the volume's presentations is enough
                            // to set the iSCSI status for the whole volume.
                            HostTypeEnum hostTypeEnum = XiVApiConstants.mapElementType(hostConnectionType.getValue());
                            if(hostTypeEnum.equals(HostTypeEnum.ISCSI)) {
                                migEligibility = MigrationEligibilityStatusEnum.XiV_ISCSI_PRESENTATION;
                                logger.info("getSrcVolumeVO - Volume  is presented to iSCSI host - " + volName);
                            }
                        }
                    }
                } else {
                    // Entries without presentations keep the LUN number and volume identity only,
                    // and getVolumes builds its list this way.
                    presentations.add(new SrcLUNVO(
                            volName.getValue().toString(), null, hostLunID,
                            new VolumeID(volUID.getValue().toString()), null));
                }
            }
            // Closes the mapping iterator after the last mapping is read.
            hostsPC.close();

        } catch(WBEMException e) {
            // WBEM failures while reading presentations map to OIUERRAPP0000, unlike most other
            // methods here.
            logger.error("getSrcVolumeVO error - " + e.getLocalizedMessage());
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                "OIUERRAPP0000"));
        }

        // Any exception in the size check, WWN parsing or object building, such as a missing
        // property or a non-hex Name, is reported as OIUERRAPP0014.
        try {
            // Size is in bytes and converted to MB by integer division. For example, 1073741824
            // bytes gives 1024 MB, and the capacity fields further down get "1" GB.
            Long size = Long.valueOf(volume.getProperty("Size").getValue().toString());
            long migratedDiskSzeInMB = size / 1024 / 1024;
            RulesImpls rules = RulesFactory.getRules();

            // The limits are inclusive, so a size equal to the minimum or maximum from the rules
            // stays eligible.
            if (migratedDiskSzeInMB < rules.getXiVminSupporedSizeMB()
                || migratedDiskSzeInMB > rules.getXiVmaxSupporedSizeMB()) {
                    migEligibility = MigrationEligibilityStatusEnum.XiV_UNSUPPORTED_SIZE;
                logger.error("Volume : " + volName + " size is unsupported with volume size : "
                    + migratedDiskSzeInMB);
            }

            WWN128 lun128WWID = null;
            WWN64 lun64WWID = null;
            // The hex Name is parsed as a BigInteger. Bit lengths 63 and 53 fill the WWN64 field,
            // and every other length fills the WWN128 field, so exactly one of the two is
            // non-null.
            BigInteger bi = new BigInteger(volWWN, 16);
            if(bi.bitLength() == 63 || bi.bitLength() == 53) {
                lun64WWID = new WWN64(volWWN);
            } else {
                lun128WWID = new WWN128(volWWN);
            }

            VolumeProvisionTypeEnum volumeProvisioning = VolumeProvisionTypeEnum.UNKNOWN;
            // Both the capacity and the allocated capacity are the size in whole GB, truncated.
            // Redundancy and provisioning are UNKNOWN, the pool and volume group IDs are empty,
            // and the volume group name repeats the volume name.
            SrcVolumeVO vo = new SrcVolumeVO(
                    volName.getValue().toString(),
                    VolumeRedundancyEnum.UNKNOWN,
                    "",
                    String.valueOf((size / 1024 / 1024 / 1024)),
                    arrayId,
                    new VolumeID(volUID.getValue().toString()),
                    lun128WWID,
                    presentations,
                    "", //pool id
                    VolumeProvisionTypeEnum.UNKNOWN, //provision type
                    volName.getValue().toString(), //volume group name
                    "", //volume group id 
                    String.valueOf((size / 1024 / 1024 / 1024)), //allocated capacity
                    false, //snapshot available
                    migEligibility, //volume migration status
                    lun64WWID);
            
            //Set operational state based on enumerate code
            vo.setSizeInBytes(String.valueOf(size));
            // Only the first OperationalStatus value sets the state. An empty status array throws
            // here and ends in the catch below.
            vo.setOperationalState(XiVApiConstants.mapCIMStatus(volStatus.getValue()[0]).toString());
            // add flag for setting system defined system
            //lets just set it false
            vo.setPolicySystem(false);
            
            return vo;
        } catch (Exception e) {
            // The message key covers every failure in this block, not only an unsupported size.
            logger.error("getSrcVolumeVO - Error, Migrating ldev size is unsupported.: ", e);
            throw new OIUException(
                TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0014"));
        }
    }

    /**
     * Gets the volume iterator list for source array.
     *
     * @param client the client handle for array whose volume list needs to be
     *          collected
     * @param arrayId the array id
     * @return the volume iterator list
     */
    private CloseableIterator<CIMInstance> getVolumeListIterator(WBEMClient client, String arrayId)
                                    throws OIUException {
        // The enumeration is not filtered by arrayId. It returns every SE volume the provider
        // reports through this client, with only the volProps properties, and the caller must
        // close the iterator.
        CloseableIterator<CIMInstance> volumes = null;
        try {
            volumes = client.enumerateInstances(new CIMObjectPath("/root/ibm:IBMTSDS_SEVolume"), true, false, true, XiVApiConstants.volProps);
        } catch (WBEMException e1) {
            logger.error("getVolumeListIterator - Array Query failed", e1);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0020"));
        }
        return volumes;
    }

    /**
     * Gets the volume list for source array.
     *
     * @param arrayId the array id
     * @return the volume list for array
     */
    //GET VOLUMES
    public List<SrcVolumeVO> getVolumes(String arrayId, boolean cached, boolean getPresentations) throws OIUException {
        // Uncached reads rebuild the whole list from the array and replace the cache entry, while
        // cached reads return the stored list object itself.
        List<SrcVolumeVO> volList = new ArrayList<SrcVolumeVO>();

        if (cached) {
            // Throws unless both the host and the volume caches hold this array, so a cached
            // volume read also needs an earlier uncached getAllHosts.
            isCacheFilled(arrayId);
            return volumeMap.get(arrayId);
        }

        WBEMClient client = getClient(arrayId);
        CloseableIterator<CIMInstance> volumes = getVolumeListIterator(client, arrayId);
        while (volumes.hasNext()) {
            CIMInstance volume = volumes.next();
            // Volumes are built without presentations, so the cached list holds LUN entries
            // without host names or host IDs.
            SrcVolumeVO srcVolume = getSrcVolumeVO(client, volume, arrayId, false, arrayId);
            if (srcVolume != null) {
                volList.add(srcVolume);
            }
        }
        volumes.close();

        // The cache entry is replaced only after the whole enumeration succeeds.
        volumeMap.put(arrayId, volList);
        return volList;
    }

    /**.
     * @param arrayId the id
     * @param volumeId The specific volume ID
     * @param cached true or false, cached is true get the volume list from cache, otherwise query
     *            via wbemclient
     * @return the volume value object with set volume UUID
     * @exception OIUException if an error occurs
     */
    public SrcVolumeVO getVolume(String arrayId, String volumeId, boolean cached) throws OIUException {
        // An uncached read fetches the single volume by its key properties and builds it with full
        // presentations. A cached read scans the cached list.
        if (!cached) {
            WBEMClient client = getClient(arrayId);
            try {
                // The volume path uses DeviceID plus a SystemName that
                // ArrayManager.buildSystemNameFromVolumeID derives from the volume ID.
                String cimString = "/root/ibm:IBMTSDS_SEVolume.CreationClassName=\"" + "IBMTSDS_SEVolume"+"\""
                        + ",DeviceID=\"" + volumeId+"\""
                        + ",SystemCreationClassName=\"" + "IBMTSDS_StorageSystem"+"\"" 
                        + ",SystemName=\"" +ArrayManager.buildSystemNameFromVolumeID(volumeId)+"\"";
                    
                CIMObjectPath cimOP = new CIMObjectPath(cimString);
                // A null instance means the provider does not know the volume, and the method
                // returns null instead of throwing.
                CIMInstance VolInstance = client.getInstance(cimOP, true, true, XiVApiConstants.volProps);
                if (VolInstance == null) {
                    return null;
                }
                
                logger.info("getVolume - " + CIMInfo.toString(VolInstance));

            // Presentations are requested with the empty host filter, so the returned value object
            // lists every host the volume is mapped to.
            return getSrcVolumeVO(client, VolInstance, arrayId, true, "");
            } catch (WBEMException e1) {
                logger.error("getVolume - Array Query failed for getVolume ", e1);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
        } else {
            List<SrcVolumeVO> volumeList;
            // The cached list usually holds volumes built without presentations by getVolumes,
            // except entries that setObjectsInCache replaced with uncached, fully built ones.
            volumeList = getVolumes(arrayId, cached, true);// we need volumes with presentation
            if (volumeList != null) {
                for (SrcVolumeVO volume : volumeList) {
                    // IDs are compared ignoring case, and the first match is returned.
                    if (volume.getObjectID().getId().equalsIgnoreCase(volumeId)) {
                        return volume;
                    }
                }
            }
        }

        return null;
    }

    /**.
     * @param arrayID The ID for the array
     * @param volumeID returns the ID of the volume
     * @return the migration eligibility status of the volume
     * @throws OIUException if failure
     */
    public MigrationEligibilityStatusEnum isVolumeMigratable(String arrayID, String volumeID)
                    throws OIUException {
        // Relies on the cache, so it fails with the cache-empty error unless both caches are
        // filled, and it fails with OIUERRMS10004 when the volume is not in the cached list.
        SrcVolumeVO vol = getVolume(arrayID, volumeID, true);//check with cache (true)
        if (vol != null) {
            return vol.getMigStatus();
        }
        logger.error("isVolumeMigratable - Unable to find the volume with volume ID:" + volumeID);
        throw new OIUException(
            TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10004"));
    }

    /**.
     * @param arrayID The ID for the array
     * @param hostID returns the ID of the host
     * @return the migration eligibility status of the host
     * @throws OIUException if failure
     */
    public MigrationEligibilityStatusEnum isHostMigratable(String arrayID, String hostID) throws OIUException {
        // Reads the host from the cache. A missing cache raises the cache-empty error, and a host
        // not in the cached list raises OIUERRMS10003.
        SrcHostVO host = getHost(arrayID, hostID, true); //check with cache (true)
        if (host != null) {
            return host.getMigStatus();
        }
        logger.error("isHostMigratable - Unable to find Host with host ID:" + hostID);
        throw new OIUException(
            TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10003"));
    }

    /**
     * Gets the source array list for driver.
     *
     * @return the source array list for driver.
     */
    public List<SrcArrayVO> getSourceArrays() throws OIUException {

        // Builds one array value object per registered array ID, and any failure for one array
        // aborts the whole list.
        List<SrcArrayVO> srcArrVOs = new ArrayList<SrcArrayVO>();
        CIMInstance srcArr = null;

        //iterate through all Managed ArrayID's and return SrcArrayVO's for each ManagedArrayID
        Iterator<Entry<String, WBEMClient>> it = getMgmtInterfaceConnections().entrySet().iterator();
        while (it.hasNext()) {

            //cycle through multiple array connections, reference clients and arrayID's for each managed array
            Entry<String, WBEMClient> pairs = it.next();
            WBEMClient client = pairs.getValue();
            String arrayId = pairs.getKey();

            //use client and arrayID to grab storageSubSystem array CIM instance
            srcArr = null;
            try {
                // The storage system instance is fetched again for each registered array, so the
                // result reflects the array's current state and code level.
                srcArr = ArrayManager.getArray(client, arrayId);
            } catch (WBEMException e) {
                logger.error("getSourceArrays - Get Source Arrays failed, unable to find Array with the ID:" + arrayId);
                throw new OIUException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API", "OIUERRAPP0020"));
            }
            // A registered array that the provider no longer reports aborts the call with the same
            // error key as a query failure.
            if (srcArr == null) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }

            String nodeSerial = null;
            String arrModel = null;
            CIMProperty<String> arrName = (CIMProperty<String>) srcArr.getProperty("Name");

                // The Name is split on hyphens, and the first token becomes the model. A Name
                // without a hyphen leaves the model null.
                if ((arrName.getValue()).contains("-")) {
                    String[] tokens = arrName.getValue().toString().split("\\-");
                    nodeSerial = tokens[1];
                    arrModel = tokens[0];
                }

            //We should map array's code level to FW
            //XIV Export method to map status
            CIMProperty<UnsignedInteger16[]> opStatusInfos = (CIMProperty<UnsignedInteger16[]>) srcArr.getProperty("OperationalStatus");
            // Only the first OperationalStatus value feeds both the service state and the health
            // description.
            UnsignedInteger16 arrOppStatus = opStatusInfos.getValue()[0];

            // CodeLevel is the version string that executeArrayAddRules later splits on dots.
            String arrayVersion = srcArr.getProperty("CodeLevel").getValue().toString();

            //create list of portWWNs to create HostPortVO for each source port
            List<HostPortVO> portList = new ArrayList<HostPortVO>();

            try {
                // Every FC port the provider reports through this client becomes a host port with
                // its PermanentAddress as WWN. Unlike getSourceArray, no online, ready, free or
                // controller-node values are set.
                CloseableIterator<CIMInstance> fcPorts = client.enumerateInstances(new CIMObjectPath("/root/ibm:IBMTSDS_FCPort"), true, false, true, null);

                while ( fcPorts.hasNext()) {
                    CIMInstance fcPort = fcPorts.next();
                    CIMProperty<String> fcPortWWN = (CIMProperty<String>) fcPort.getProperty("PermanentAddress");
                    CIMProperty<String> fcPortName = (CIMProperty<String>) fcPort.getProperty("ElementName");

                    HostPortVO port = new HostPortVO(new WWN64(fcPortWWN.getValue()), null, fcPortName.getValue(), HostPortTypeEnum.HOST_PORT);
                    portList.add(port);
                }
                fcPorts.close();

            } catch (WBEMException e) {
                logger.error("getSourceArrays - Get Source Arrays failed", e);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }

            // The array ID handed back is the registered key, and the management IP comes from
            // array_mgmtipMap.
            ArrayID aid = new ArrayID(arrayId);


            SrcArrayVO srcArrVO = new SrcArrayVO(aid, // array id
                    arrName.getValue(),
                    null, // System Serial
                    array_mgmtipMap.get(arrayId), // Host name or ipaddress
                    arrayVersion, // Version
                    XiVApiConstants.mapCIMStatus(arrOppStatus), // Service state
                    XiVApiConstants.mapCIMStatusDesc(arrOppStatus), // Health Status
                    arrModel, // Model
                    portList); // portList
            srcArrVOs.add(srcArrVO);
        }

        return srcArrVOs;
    }

    /**
     * Returns the raw storage system instance, which can be null if the provider no longer reports
     * the array.
     */
    public CIMInstance getSrcArray(String arrayId) throws OIUException {
        WBEMClient client = getClient(arrayId);
        CIMInstance srcArr = null;

        try {
            srcArr = ArrayManager.getArray(client, arrayId);
        } catch (WBEMException e) {
            logger.error("getSourceArray - Get Source End Array failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0020"));
        }

        return srcArr;
    }

    /**
     * Gets the source end array value object.
     *
     * @param arrayId the array id
     * @return the source end array value object
     * @exception OIUException if an error occurs
     */
    public SrcArrayVO getSourceArray(String arrayId) throws OIUException {
        // Builds a single array value object like getSourceArrays, but the model is set only when
        // the first Name token contains a dot, and each FC port gets port flags and a sequence
        // number.
        WBEMClient client = getClient(arrayId);
        SrcArrayVO srcArrVO = null;
        CIMInstance srcArr = null;

        try {
            srcArr = ArrayManager.getArray(client, arrayId);
            // This OIUException is not a WBEMException, so it leaves through the method rather
            // than through the catch below.
            if (srcArr == null) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0020"));
            }
            logger.info("getSourceArray - " + CIMInfo.toString(srcArr));

            String nodeSerial = null;
            String arrModel = null;
            CIMProperty<String> arrName = (CIMProperty<String>) srcArr.getProperty("Name");

            if ((arrName.getValue()).contains("-")) {
                String[] tokens = arrName.getValue().toString().split("\\-");
                nodeSerial = tokens[1];
                // A first token without a dot leaves arrModel null.
                if((tokens[0].contains("."))) {
                    arrModel = tokens[0];
                }
            }

            //We should map array's code level to FW
            CIMProperty<UnsignedInteger16[]> opStatusInfos = (CIMProperty<UnsignedInteger16[]>) srcArr.getProperty("OperationalStatus");
            UnsignedInteger16 arrOppStatus = opStatusInfos.getValue()[0];

            String arrayVersion = srcArr.getProperty("CodeLevel").getValue().toString();

            //create list of portWWNs to create HostPortVO for each source port
            List<HostPortVO> portList = new ArrayList<HostPortVO>();
            CloseableIterator<CIMInstance> fcPorts = client.enumerateInstances(new CIMObjectPath("/root/ibm:IBMTSDS_FCPort"), true, false, true, null);
            int count=0;
            while ( fcPorts.hasNext()) {
                CIMInstance fcPort = fcPorts.next();
                logger.info("getSourceArray - " + CIMInfo.toString(fcPort));

                CIMProperty<String> fcPortWWN = (CIMProperty<String>) fcPort.getProperty("PermanentAddress");
                CIMProperty<String> fcPortName = (CIMProperty<String>) fcPort.getProperty("ElementName");

                HostPortVO port = new HostPortVO(new WWN64(fcPortWWN.getValue()), null, fcPortName.getValue(), HostPortTypeEnum.HOST_PORT);
                port.setIsOffline(false);
                port.setIsReady(true);
                port.setIsFree(true);
                // Ports are numbered 0, 1, 2 and so on in enumeration order, and that number is
                // used as the controller node ID.
                port.setControllerNodeID((long) (count++));


                portList.add(port);
            }
            fcPorts.close();


            ArrayID aid = new ArrayID(arrayId);

            srcArrVO = new SrcArrayVO(aid, // array id
                    arrName.getValue(),
                    null, // System Serial
                    array_mgmtipMap.get(arrayId), // Host name or ipaddress
                    arrayVersion, // Version
                    XiVApiConstants.mapCIMStatus(arrOppStatus), // Service state
                    XiVApiConstants.mapCIMStatusDesc(arrOppStatus), // Health Status
                    arrModel, // Model
                    portList); // portList
        } catch (WBEMException e) {
            logger.error("getSourceArray - Get Source End Array failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0020"));
        }

        //Log entry to find out source state and health
        logger.info("getSourceArray - " + SrcVOInfo.objToString(srcArrVO));
        // The value object is null only if a failure has already thrown, so a normal return always
        // carries an object.
        return srcArrVO;
    }

    /**
     * Gets the source end host value object based on host id.
     *
     * @param arrayId the array id
     * @param hostID the host id of source host
     * @param cached true or false, get the host from cache if true, otherwise
     *          query via wbemclient
     * @return the source end host object value based on host id.
     * @exception OIUException if an error occurs
     */
    public SrcHostVO getHost(String arrayId, String hostID, boolean cached) throws OIUException {
        SrcHostVO hostVO = null;
        // A null ID returns null without any lookup, which is the case when updatehostMapForGen3
        // finds no initiator.
        if (hostID == null) {
            return null;
        }
        // Cached lookups scan the merged host list, ignoring case, and return null when nothing
        // matches. An unfilled cache throws through getAllHosts.
        if (cached) {
            List<SrcHostVO> hostList;
            hostList = getAllHosts(arrayId, cached, true);// presentation required as true
            if (hostList != null) {
                for (SrcHostVO host : hostList) {
                    if (host.getId().equalsIgnoreCase(hostID)) {
                        return host;
                    }
                }
            }
        } else {
            WBEMClient client = getClient(arrayId);

            // Get the host instance
            try {
                // The hardware ID is addressed by InstanceID alone, and the host is then built
                // without presentations, so a Gen2 host without ports still comes back as null.
                String copString = "/root/ibm:IBMTSDS_StorageHardwareID.InstanceID=\"" + hostID+"\"";
                CIMInstance hostInstance = client.getInstance(new CIMObjectPath(copString), true, true, null);
                if (hostInstance != null) {
                    logger.info("getHost - " + CIMInfo.toString(hostInstance));
                    hostVO = getSrcHostVO(client, hostInstance, arrayId, false, "");

                } 
            }catch (WBEMException e) {
                logger.error("getHost - Get Host failed", e);
                throw new OIUException(
                    TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
             
        }

        return hostVO;
    }

    /**
     * Gets the host value object list for source array.
     *
     * @param arrayId the array id of source array
     * @param getPresentations true or false, obtain Hosts LUN Presentations if
     *          true, else, do not get presentations.
     * @return List of host value object for source array.
     * @exception OIUException if an error occurs
     */
    public List<SrcHostVO> getAllHosts(String arrayId, boolean cached, boolean getPresentations) throws OIUException {
        // The uncached path reads every hardware ID from HostManager.getHosts, builds host objects
        // without presentations and merges those that share a name. The result then replaces the
        // cache entry.
        List<SrcHostVO> hostsList = new ArrayList<SrcHostVO>();

        if (cached) {
            isCacheFilled(arrayId);
            return hostMap.get(arrayId);
        }

        WBEMClient client = getClient(arrayId);
        try {
            HashMap<String, SrcHostVO> hostnameToHostMap = new HashMap<String, SrcHostVO>();
            
            List<CIMInstance> hosts = HostManager.getHosts(client, arrayId);


            for (CIMInstance host : hosts) {
                if (host != null) {
                    logger.info("getAllHosts = " + host.toString());
                    // A null result, such as a Gen2 host without ports, is skipped below.
                    SrcHostVO newHost = getSrcHostVO(client, host, arrayId, false, "");

                    if (newHost != null) {
                        // Hosts with the same name become one object. The later one's WWNs are
                        // added with addAll to the port list of the one kept, and the later object
                        // is discarded. Two Gen3 hardware IDs named h1 with WWNs A and B give one
                        // h1 with [A, B] and the first ID.
                        if(hostnameToHostMap.containsKey(newHost.getName())) {
                            hostnameToHostMap.get(newHost.getName()).getPortWWNs().addAll(newHost.getPortWWNs());
                        } else {
                            hostnameToHostMap.put(newHost.getName(), newHost);
                        }
                    }
                }
            }
            
            // The result follows the HashMap's order, so callers must not rely on any ordering of
            // hosts.
            for (final SrcHostVO host : hostnameToHostMap.values()) {
                hostsList.add(host);
            }
            
            // The merged list becomes the cache entry that cached getHost and getAllHosts read
            // later.
            hostMap.put(arrayId, hostsList);
        } catch (OIUException e) {
            // Any OIUException from building the hosts is replaced with the generic query error
            // key, so the original key appears only in the log.
            logger.error("getAllHosts - Get All Hosts failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }

        return hostsList;
    }

    /**
     * Gets list of source array presented hosts.
     *
     * @param arrayId the source array id
     * @param volumeID the volume id
     * @return list of source array presented hosts.
     * @exception OIUException if an error occurs
     */
    public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayId, String volumeID,
                    boolean cached) throws OIUException {
        // Finds every host controller mapped to the volume, expands each into hardware IDs and
        // builds each host with presentations limited to this volume. Each result host is a map
        // key whose value is that host's filtered LUN list.
        Map<SrcHostVO, List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
        List<CIMInstance> storageHardwareIds = null;
        
        try {
            WBEMClient client = getClient(arrayId);
            CloseableIterator<CIMInstance> iterSPC;
            // The volume path uses the same key properties as getVolume, with SystemName derived
            // from the volume ID.
            String cimString = "/root/ibm:IBMTSDS_SEVolume.CreationClassName=\"" + "IBMTSDS_SEVolume"+"\""
                + ",DeviceID=\"" + volumeID+"\""
                + ",SystemCreationClassName=\"" + "IBMTSDS_StorageSystem"+"\"" 
                + ",SystemName=\"" + ArrayManager.buildSystemNameFromVolumeID(volumeID)+"\"";
                
            CIMObjectPath cimOP = new CIMObjectPath(cimString);

            // get all the host protocol controllers for this volume
            iterSPC = client.associatorInstances(cimOP, "IBMTSDS_ProtocolControllerForSEUnit", "IBMTSDS_SCSIProtocolController", "", "Antecedent", true, null);

            while (iterSPC.hasNext()) {
                CIMInstance hostSPC1 = iterSPC.next();
                // The generation decides which HostManager conversion maps a controller to its
                // hardware IDs.
                if(arrayIdType.get(arrayId) == XiV_TYPE.GEN2) {
                    storageHardwareIds = HostManager.convertHostSPCToHardwareIDForGen2(client, hostSPC1);
                } else {
                    storageHardwareIds = HostManager.convertHostSPCToHardwareIDForGen3(client, hostSPC1);
                }

                for (CIMInstance hostHardwareID : storageHardwareIds) {
                    // Passing volumeID keeps each host's presentations limited to this volume.
                    SrcHostVO hostVO = getSrcHostVO(client, hostHardwareID, arrayId, true, volumeID);
                    if (hostVO != null) {
                        boolean foundDuplicate = false;
                        // Every entry is checked. A same-name match adds the WWNs, and more than
                        // one entry can match a single new host.
                        for (Map.Entry<SrcHostVO, List<SrcLUNVO>> entry : allPresentedHosts.entrySet()) {
                            if (entry.getKey().getName().equalsIgnoreCase(hostVO.getName())) {
                                entry.getKey().getPortWWNs().addAll(hostVO.getPortWWNs());
                                foundDuplicate = true;
                                continue;
                            }
                            // A host under another name whose first WWN is already known is
                            // dropped. This applies only when the new host has WWNs.
                            if (!hostVO.getPortWWNs().isEmpty() && entry.getKey().getPortWWNs().contains((hostVO.getPortWWNs().get(0)))) {
                                logger.info("getAllPresentedHosts - Ignoring duplicate host with different name but same wwn.");
                                foundDuplicate = true;
                                continue;
                            }
                        }

                        if (!foundDuplicate) {
                            // The LUN list stored as the value is the host's own presented-volumes
                            // list.
                            allPresentedHosts.put(hostVO, hostVO.getPresentedVolumes());
                            logger.info("getAllPresentedHosts - Added to presented hosts " + hostVO.getName());
                        }
                    }
                }
            }
            // Closes the controller iterator after every controller has been handled.
            iterSPC.close();
        }  catch (WBEMException e) {
            logger.error("getAllPresentedHosts - failed " + e.getMessage());
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        
        return allPresentedHosts;
    }

    /**
     * Gets list of source presented end volume value presented to host.
     *
     * @param arrayID the array id
     * @param hostID the host id
     * @return list of source presented end volume value presented to host.
     * @exception OIUException if an error occurs
     */
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayID, String hostID,
                    boolean cached) throws OIUException {
        // Resolves the host's protocol controller from its hardware ID, lists the volumes it
        // exposes and keeps, for each volume, only the LUN entries whose host ID equals hostID.
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();
        CIMObjectPath copString = null;
        WBEMClient client = getClient(arrayID);

        try {
            // On Gen2 HostManager returns the controller path directly. On Gen3 it returns an
            // instance whose path is taken.
            if(arrayIdType.get(arrayID) == XiV_TYPE.GEN2) {
                copString = HostManager.convertHardwareIDToHostSPCToForGen2(client, hostID);
            } else {
                copString = HostManager.convertHardwareIDToHostSPCToForGen3(client, hostID).getObjectPath();
            }

            CloseableIterator<CIMInstance> storageVolumes = client.associatorInstances(
                copString, 
                "IBMTSDS_ProtocolControllerForSEUnit",
                "IBMTSDS_SEVolume", 
                "",
                "Dependent",
                true,
                XiVApiConstants.volProps);
            
            while (storageVolumes.hasNext()) {
                CIMInstance storageVolume = storageVolumes.next();
                // Each volume is built with presentations for every host, which issues more
                // queries per volume before the list is filtered to this host.
                SrcVolumeVO srcVolumeVO = getSrcVolumeVO(client, storageVolume, arrayID, true, hostID);

                List<SrcLUNVO> allSrcLUNVO = null;
                for (SrcLUNVO srcLUNVO : srcVolumeVO.getPresentations()) {
                    // Only LUNs whose host ID equals hostID, ignoring case, are kept, and a volume
                    // with none is left out of the result.
                    if (srcLUNVO.getHostId().equalsIgnoreCase(hostID)) {
                        if (allSrcLUNVO == null) {
                            allSrcLUNVO = new ArrayList<SrcLUNVO>();
                        }
                        allSrcLUNVO.add(srcLUNVO);
                    }
                }
                if (allSrcLUNVO != null && allSrcLUNVO.size() > 0) {
                    allPresentedVolumes.put(srcVolumeVO, allSrcLUNVO);
                }
            }
            storageVolumes.close();
                             
        } catch (Exception e) {
            // Any exception, including runtime ones, becomes the generic query error.
            logger.error("getAllPresentedVolumes - Failed to retrieve volumes presented to host", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
       
        return allPresentedVolumes;
    }

    /**
     * Gets list of source presented hosts for source volume value.
     *
     * @param arrayId the source array id
     * @param volList the source volume value object
     * @return list of source presented hosts for source volume value.
     * @exception OIUException if an error occurs
     */
    public Map<SrcHostVO, List<SrcLUNVO>> getPresentedHostsForVolumes(String arrayId,
                    List<SrcVolumeVO> volList, boolean cached) throws OIUException {
        // Runs the per-volume host lookup of getAllPresentedHosts for each volume into one shared
        // map, so a host found for several volumes stays one entry whose LUN list grows.
        Map<SrcHostVO, List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
        List<CIMInstance> storageHardwareIds = null;
        
        try {
            WBEMClient client = getClient(arrayId);
            CloseableIterator<CIMInstance> iterSPC;
            for(SrcVolumeVO srcVol: volList) {
                String volumeID = srcVol.getObjectID().getId();
                String cimString = "/root/ibm:IBMTSDS_SEVolume.CreationClassName=\"" + "IBMTSDS_SEVolume"+"\""
                    + ",DeviceID=\"" + volumeID+"\""
                    + ",SystemCreationClassName=\"" + "IBMTSDS_StorageSystem"+"\"" 
                    + ",SystemName=\"" + ArrayManager.buildSystemNameFromVolumeID(volumeID)+"\"";
                
                    CIMObjectPath cimOP = new CIMObjectPath(cimString);
            
                // get all the host protocol controllers for this volume
                iterSPC = client.associatorInstances(cimOP, "IBMTSDS_ProtocolControllerForSEUnit", "IBMTSDS_SCSIProtocolController", "", "Antecedent", true, null);

                while (iterSPC.hasNext()) {
                    CIMInstance hostSPC1 = iterSPC.next();
                    if(arrayIdType.get(arrayId) == XiV_TYPE.GEN2) {
                        storageHardwareIds = HostManager.convertHostSPCToHardwareIDForGen2(client, hostSPC1);
                    } else {
                        storageHardwareIds = HostManager.convertHostSPCToHardwareIDForGen3(client, hostSPC1);
                    }

                    for (CIMInstance hostHardwareID : storageHardwareIds) {
                        SrcHostVO hostVO = getSrcHostVO(client, hostHardwareID, arrayId, true, volumeID);
                        if (hostVO != null) {
                            boolean foundDuplicate = false;
                            for (Map.Entry<SrcHostVO, List<SrcLUNVO>> entry : allPresentedHosts.entrySet()) {
                                // A host matches an entry either by name, ignoring case, in which
                                // case its WWNs are added, or by having its first WWN already
                                // listed under another name. The entry loop does not stop, so one
                                // host can match several entries.
                                boolean entryMatched = false;
                                if (entry.getKey().getName().equalsIgnoreCase(hostVO.getName())) {
                                    entry.getKey().getPortWWNs().addAll(hostVO.getPortWWNs());
                                    entryMatched = true;
                                } else if (!hostVO.getPortWWNs().isEmpty() && entry.getKey().getPortWWNs().contains((hostVO.getPortWWNs().get(0)))) {
                                    logger.info("Ignoring duplicate host with different name but same wwn.");
                                    entryMatched = true;
                                }
                                
                                if (entryMatched) {
                                    foundDuplicate = true;
                                    List<SrcLUNVO> presentedVolumesAlreadyAdded = entry.getValue();
                                    List<SrcLUNVO> presentedVolumes = hostVO.getPresentedVolumes();
                                    boolean volumeAlreadyAdded = false;
                                    boolean volumeAdded = false;
                                    // New LUN entries are compared by volume name against the
                                    // already-added entries, and the outer loop stops after the
                                    // first pass that appends anything. With the entry [v1] and
                                    // the new list [v2], the entry becomes [v1, v2]. Stopping
                                    // right after an append also keeps the outer loop from
                                    // advancing over the list it just grew.
                                    for (SrcLUNVO presentedVolumeAlreadyAdded : presentedVolumesAlreadyAdded) {
                                        for (SrcLUNVO presentedVolume : presentedVolumes) {
                                            if (presentedVolumeAlreadyAdded.getVolumeName().equalsIgnoreCase(presentedVolume.getVolumeName())) {
                                                volumeAlreadyAdded = true;
                                                continue;
                                            }
                                            entry.getValue().add(presentedVolume);
                                            volumeAdded = true;
                                        }
                                        if (volumeAdded) {
                                            break;
                                        }
                                    }
                                }
                            }

                            // A host that matched no entry is added with its own LUN list, which
                            // later volumes extend.
                            if (!foundDuplicate) {
                                allPresentedHosts.put(hostVO, hostVO.getPresentedVolumes());
                                logger.info("Added to presented hosts " + hostVO.getName());
                            }
                        }
                    }
                }
                // Each volume's controller iterator is closed before the next volume is queried.
                iterSPC.close();
            }
        }  catch (WBEMException e) {
            logger.error("getPresentedHostsForVolumes - Failed to retrieve hosts presented to volumes", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        
        return allPresentedHosts;
    }

    /**
     * Gets list of source presented end volume value presented to the host list.
     *
     * @param arrayID the array id
     * @param srcHosts the source end host list
     * @return list of source presented end volume value presented to the host list.
     * @exception OIUException if an error occurs
     */
    public Map<SrcVolumeVO, List<SrcLUNVO>> getPresentedVolumesForHosts(String arrayID,
                    Set<SrcHostVO> srcHosts, boolean cached) throws OIUException {
        // Runs the single-host lookup of getAllPresentedVolumes for each host in the set,
        // collecting every volume with LUN entries for that host into one map.
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();
        CIMObjectPath copString = null;
        WBEMClient client = getClient(arrayID);
        
        try {
            for (SrcHostVO srcHost : srcHosts) {
                // Each host's ID is used both to find its controller and to filter LUN entries by
                // host ID.
                String hostID = srcHost.getId().toString();

                if(arrayIdType.get(arrayID) == XiV_TYPE.GEN2) {
                    copString = HostManager.convertHardwareIDToHostSPCToForGen2(client, hostID);
                } else {
                    copString = HostManager.convertHardwareIDToHostSPCToForGen3(client, hostID).getObjectPath();
                }

                CloseableIterator<CIMInstance> storageVolumes = client.associatorInstances(
                    copString, 
                    "IBMTSDS_ProtocolControllerForSEUnit",
                    "IBMTSDS_SEVolume", 
                    "",
                    "Dependent",
                    true,
                    XiVApiConstants.volProps);
                    
                while (storageVolumes.hasNext()) {
                    CIMInstance storageVolume = storageVolumes.next();
                    
                    // The volume is built with all of its presentations, and the loop below keeps
                    // only this host's LUNs.
                    SrcVolumeVO srcVolumeVO = getSrcVolumeVO(client, storageVolume, arrayID, true, hostID);
                    List<SrcLUNVO> allSrcLUNVO = null;
                    
                    for (SrcLUNVO srcLUNVO : srcVolumeVO.getPresentations()) {
                        if (srcLUNVO.getHostId().equalsIgnoreCase(hostID)) {
                            if (allSrcLUNVO == null) {
                                allSrcLUNVO = new ArrayList<SrcLUNVO>();
                            }
                            allSrcLUNVO.add(srcLUNVO);
                        }
                    }
                    if (allSrcLUNVO != null && allSrcLUNVO.size() > 0) {
                        allPresentedVolumes.put(srcVolumeVO, allSrcLUNVO);
                    }
                }
                storageVolumes.close();
            }
                             
        } catch (Exception e) {
            // Any exception for any host aborts the whole call with the generic query error.
            logger.error("getPresentedVolumesForHosts - Failed to retrieve volumes presented to host", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
       
        return allPresentedVolumes;
    }

    /**
     * Creates source host based on target host and associate the IQN/WWPN peer array host Id.
     *
     * @param arrayId the source array for host creation
     * @param targetHostPortWWN the target host port WWNs
     * @param hostName the name of the host to create
     * @param peerPortWWNs the peer port WWNs to add to the host
     * @return the newly created source host
     * @exception OIUException if an error occurs
     */

    public synchronized SrcHostVO createHost(String arrayId, List<WWN64> targetHostPortWWN, String hostName, List<WWN64> peerPortWWNs)
                    throws OIUException {
        // Creates a host on the source array for the given peer WWNs, or reuses the hardware ID
        // already holding the first WWN. The method is synchronized, so it cannot overlap other
        // creations or presentation calls on this instance. It needs at least one WWN, and a Gen3
        // creation needs two.
        String hostUID = null;
        Object createRetVal = null;
        WBEMClient client = getClient(arrayId);
        try {
            // The first peer WWN, without hyphens, is the lookup key. When a hardware ID already
            // holds it, nothing is created and only its InstanceID is taken.
            CIMInstance initiator = HostManager.getHostWithStorID(client, arrayId, peerPortWWNs.get(0).toNonHyphenString(), arrayIdType.get(arrayId));
            logger.info("createHost parameters- ");
            logger.info("peerPortWWNs Values : " + peerPortWWNs.toString());

            if (initiator != null) {
                hostUID = initiator.getProperty("InstanceID").getValue().toString();
                logger.info("Initiator already found during createHost.");
                logger.info("Initiator - " + CIMInfo.toString(initiator));
            } else {

                // The hardware ID management service is the target of the create and modify
                // methods below.
                CIMInstance controller = ArrayManager.getStrHardwareIDMgmtSrv(client, arrayId);

                controller.getProperty("SystemName").getValue().toString();

                // Every peer WWN in unhyphenated form, used only by the Gen2 path to add all ports
                // at once.
                ArrayList<String> peerPortIds = new ArrayList<String>();

                for (WWN64 port : peerPortWWNs) {
                    peerPortIds.add(port.toNonHyphenString());
                }

                CIMArgument<?>[] in = new CIMArgument[1];
                CIMArgument<?>[] out = new CIMArgument[1];
                CIMObjectPath cpOutJob = null;
                CIMObjectPath cpOutProtocolControllers = null;

                // Gen2 creates an empty hardware ID named after the host, then calls
                // ModifyStorageHardwareID to add all peer port IDs, referring to the new ID
                // through the reference returned in out[0].
                if (arrayIdType.get(arrayId) == XiV_TYPE.GEN2) {
                    in[0] = new CIMArgument("ElementName", stringArrayDataType, hostName);
                    Object methRetVal = client.invokeMethod(controller.getObjectPath(), "CreateStorageHardwareID", in, out);
                    logger.info("invokeMethod - CreateStorageHardwareID for createHost result : " + methRetVal.toString());
                    int createRetCode = Integer.parseInt(methRetVal.toString());
                    
                    if (createRetCode == 0) {
                        CIMArgument<CIMObjectPath> cp = (CIMArgument<CIMObjectPath>) out[0];
                        CIMArgument<?>[] portIn = new CIMArgument[3];
                        CIMArgument<?>[] portOut = new CIMArgument[1];
                        
                        portIn[0] = new CIMArgument("ElementName", stringArrayDataType, hostName);
                        portIn[1] = new CIMArgument("PortIDsToBeAdded", stringArrayDataType, peerPortIds.toArray());
                        portIn[2] = new CIMArgument("HardwareID", refDataType, cp.getValue());
                        createRetVal = client.invokeMethod(controller.getObjectPath(), "ModifyStorageHardwareID", portIn, portOut);
                        logger.info("invokeMethod - ModifyStorageHardwareID for createHost result : " + createRetVal.toString()) ;
                    }
                } else {
                        // Gen3 creates one hardware ID for the first WWN, then a second for the
                        // second WWN that refers to the first through HardwareID. Only the first
                        // two peer WWNs are used.
                        CIMArgument<?>[] inGen3 = new CIMArgument[1];
                        CIMArgument<?>[] outGen3 = new CIMArgument[1];

                        inGen3[0] = new CIMArgument("StorageID", stringArrayDataType, peerPortWWNs.get(0).toNonHyphenString());
                        createRetVal = client.invokeMethod(controller.getObjectPath(), "CreateStorageHardwareID", inGen3, outGen3);
                        logger.info("invokeMethod - CreateStorageHardwareID for first createHost result : " + createRetVal.toString());
                        int createRetCode = Integer.parseInt(createRetVal.toString());
                    
                    if (createRetCode == 0) {
                        CIMArgument<CIMObjectPath> cp = (CIMArgument<CIMObjectPath>) outGen3[0];
                        CIMArgument<?>[] portIn = new CIMArgument[2];
                        CIMArgument<?>[] portOut = new CIMArgument[1];
                        portIn[0] = new CIMArgument("StorageID", stringArrayDataType, peerPortWWNs.get(1).toNonHyphenString());
                        portIn[1] = new CIMArgument("HardwareID", refDataType, cp.getValue());
                        createRetVal = client.invokeMethod(controller.getObjectPath(), "CreateStorageHardwareID", portIn, portOut);
                        logger.info("invokeMethod - CreateStorageHardwareID for second createHost result : " + createRetVal.toString()) ;
                    }
                }

                // Only the return code of the last method invoked is checked here, and a non-zero
                // code reports that adding the ports failed.
                int createRetCode = Integer.parseInt(createRetVal.toString());
                if (createRetCode != 0) {
                    logger.error("createHost failed while adding ports to newly created host object. Status code : " + createRetCode);
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0051"));
                }

                // The array is queried again by the first WWN to learn the new InstanceID, which
                // the Gen2 return below uses.
                CIMInstance newInitiator = HostManager.getHostWithStorID(client, arrayId, peerPortWWNs.get(0).toNonHyphenString(), arrayIdType.get(arrayId));
                if(newInitiator != null) {
                    hostUID = newInitiator.getProperty("InstanceID").getValue().toString();
                    logger.info("newInitiator - " + CIMInfo.toString(newInitiator));
                }
            }
        } catch (WBEMException e) {
            logger.error("createHost failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0051"));
        }

        // Gen2 returns the host fetched again without presentations, while Gen3 also records the
        // peer pair through updatehostMapForGen3.
        if (arrayIdType.get(arrayId) == XiV_TYPE.GEN2) {
            return getHost(arrayId, hostUID, false);
        } else {
            return updatehostMapForGen3(arrayId, peerPortWWNs);
        }
    }
    
    /**
     * Finds the hardware IDs holding the first and second peer WWNs, fetches each host without
     * presentations and records the list [host1, host2] under "arrayId_hostId" for both. For array
     * A with hosts h1 and h2, the keys A_h1 and A_h2 share that list. It returns the first host.
     */
    public SrcHostVO updatehostMapForGen3(String arrayId, List<WWN64> peerPortWWNs) throws OIUException {
        
        logger.info("portWWNS in updatehostMapForGen3 - "+ peerPortWWNs);
        String hostUID = null;
        WBEMClient client = getClient(arrayId);
        CIMInstance initiator = HostManager.getHostWithStorID(client, arrayId, peerPortWWNs.get(0).toNonHyphenString(), XiV_TYPE.GEN3);
        if (initiator != null) {
            hostUID = initiator.getProperty("InstanceID").getValue().toString();
            logger.info("Initiator already found during createHost.");
        }

        List<SrcHostVO> hosts = new ArrayList<SrcHostVO>();
        // getHost returns null when no initiator was found, and that null still goes into the
        // list.
        SrcHostVO host1 = getHost(arrayId, hostUID, false);
        hosts.add(host1);
        CIMInstance newInitiator2 = null;
        String hostUID2 = null;
        newInitiator2 = HostManager.getHostWithStorID(client, arrayId, peerPortWWNs.get(1).toNonHyphenString(), XiV_TYPE.GEN3);
        if(newInitiator2 != null) {
            hostUID2 = newInitiator2.getProperty("InstanceID").getValue().toString();
            logger.info("newInitiator2 - " + CIMInfo.toString(newInitiator2));
        }
        SrcHostVO host2 = getHost(arrayId, hostUID2, false);
        hosts.add(host2);
        logger.info("hosts in updatehostmapforgen3 "+hosts.size()+" hosts "+hosts);
        for(SrcHostVO host : hosts) {
            logger.info("hosts in updatehostmapforgen3 "+host.getName() + " id "+ host.getId());
            // Writes to the shared static map are serialized on obj, since this public method is
            // not itself synchronized.
            synchronized (obj){
                // A key that already exists keeps its first pairing, and a later pairing for the
                // same host is not recorded.
                if(!gen3PeerHostGroupMap.containsKey(arrayId+"_"+host.getId())) {
                    gen3PeerHostGroupMap.put(arrayId+"_"+host.getId(), hosts);
                }
            }
        }
        return host1; 
    }

    /**.
     * @param arrayId the id of the array to check
     * @throws OIUException if the array is not supported
     */
    public void applyArrayAddRules(String arrayId) throws OIUException {
        // Fetches the array fresh, without the cache, and checks its model and firmware against
        // the configured rules.
        RulesImpls rules = RulesFactory.getRules();
        SrcArrayVO srcArrayVO = getSourceArray(arrayId);
        
        executeArrayAddRules(rules, srcArrayVO);
    }

    /**.
     * @param rules the rules to check against
     * @param srcArrayVO Array value object
     * @throws OIUException if the array model or firmware is not supported
     */
    public void executeArrayAddRules(RulesImpls rules, SrcArrayVO srcArrayVO)
                    throws OIUException {
        // Model names are compared with every non-alphanumeric character removed. An array model
        // "A1.2" becomes "A12" and matches a rule key "A1" by containment or "A12" exactly.
        String arrayModel = srcArrayVO.getModelType().replaceAll("[^a-zA-Z0-9]", "");
        String ruleModel = null;

        // A key contained in the model becomes the candidate, and an exact match stops the search.
        // Without an exact match, the last containing key in the map's iteration order wins.
        for (String modelKey : rules.getSourceXiVSupportedFW().keySet()) {
            if (arrayModel.contains(modelKey.replaceAll("[^a-zA-Z0-9]", ""))) {
                ruleModel = modelKey;
            }

            if (arrayModel.equals(modelKey.replaceAll("[^a-zA-Z0-9]", ""))) {
                break;
            }
        }

        // A model matching no rule key is reported as unsupported.
        if (ruleModel == null) {
            throw new OIUException(
                TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0004"));
        }

        // The version must have at least three dot-separated integers: "11.4.2" gives major 11,
        // minor 4, release 2. Fewer parts or a non-numeric part throw a runtime exception that
        // this method does not catch.
        Integer arrayFirmwareMajorVersion = Integer.valueOf(srcArrayVO.getFwVersion().split("\\.")[0]);
        Integer arrayFirmwareMinorVersion = Integer.valueOf(srcArrayVO.getFwVersion().split("\\.")[1]);
        Integer arrayFirmwareRelVersion = Integer.valueOf(srcArrayVO.getFwVersion().split("\\.")[2]);

        Integer ruleFirmwareMajorVersion = rules.getSourceXiVSupportedFW().get(ruleModel).getMajor();
        Integer ruleFirmwareMinorVersion = rules.getSourceXiVSupportedFW().get(ruleModel).getMinor();
        Integer ruleFirmwareRelVersion = rules.getSourceXiVSupportedFW().get(ruleModel).getRelease();

        // The operator from the matching rule decides how the three version parts are compared
        // below.
        OperatorEnum operator = rules.getSourceXiVSupportedFW().get(ruleModel).getOperator();

        boolean arrayFirmwareOK = false;
        boolean ArrayMinorFirmwareOK = false;
        boolean ArrayRelFirmwareOK = false;
        switch (operator) {
        case GE:
            // GE accepts a higher major, or the same major with a higher minor. Otherwise every
            // part must be at least the rule's, where a negative rule minor or release accepts any
            // value. Against rule 11.4.2, 11.5.0 passes, 11.4.1 fails and 11.4.3 passes. The major
            // equality test uses intValue() so the numbers, not the Integer objects, are compared.
            arrayFirmwareOK = (arrayFirmwareMajorVersion > ruleFirmwareMajorVersion
                               || (arrayFirmwareMajorVersion.intValue() == ruleFirmwareMajorVersion.intValue() && arrayFirmwareMinorVersion > ruleFirmwareMinorVersion));
            if (!arrayFirmwareOK) {
                arrayFirmwareOK = (arrayFirmwareMajorVersion >= ruleFirmwareMajorVersion && (arrayFirmwareMinorVersion >= ruleFirmwareMinorVersion || ruleFirmwareMinorVersion < 0) && 
                                    (arrayFirmwareRelVersion >= ruleFirmwareRelVersion || ruleFirmwareRelVersion < 0));
            }
            break;

        case GT:
            // GT requires every part to be strictly greater, with a negative rule release
            // accepting any release. Against rule 11.4.0, 12.5.1 passes but 12.0.0 fails on the
            // minor.
            arrayFirmwareOK = (arrayFirmwareMajorVersion > ruleFirmwareMajorVersion && arrayFirmwareMinorVersion > ruleFirmwareMinorVersion && (arrayFirmwareRelVersion >ruleFirmwareRelVersion || ruleFirmwareRelVersion < 0));
            break;

        case LE:
            // LE and LT likewise compare each part separately against the rule, and a negative
            // rule release accepts any release value.
            arrayFirmwareOK = (arrayFirmwareMajorVersion <= ruleFirmwareMajorVersion && arrayFirmwareMinorVersion <= ruleFirmwareMinorVersion && (arrayFirmwareRelVersion <= ruleFirmwareRelVersion || ruleFirmwareRelVersion < 0));
            break;

        case LT:
            arrayFirmwareOK = (arrayFirmwareMajorVersion < ruleFirmwareMajorVersion && arrayFirmwareMinorVersion < ruleFirmwareMinorVersion && (arrayFirmwareRelVersion <ruleFirmwareRelVersion || ruleFirmwareRelVersion < 0));
            break;

        case EQ:
            // EQ compares only the major and minor parts and ignores the release.
            arrayFirmwareOK = (arrayFirmwareMajorVersion == ruleFirmwareMajorVersion
                               && (arrayFirmwareMinorVersion == ruleFirmwareMinorVersion));
            break;
        // Any other operator leaves the flag false, so the array is rejected below.
        default:
            break;
        }

        if (!arrayFirmwareOK) {
            logger.error("Unsupported XiV array version " + srcArrayVO.getFwVersion());
            throw new OIUException(
                TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0004"));
        }
    }


    
    /**
     * Presents the volumes to the host and returns per-volume error messages instead of throwing.
     * It is synchronized, so it waits for any running creation or unpresent call on this instance.
     */
    public synchronized Map<String, String> presentVolumesToHost(String arrayId, SrcHostVO host, List<SrcVolumeVO> volumes) {

       Map<String, String> exceptionMap = new HashMap<>();
        
        WBEMClient client = null;
        try {
            // Without a client, HostManager.setExceptionMap fills the result with the error for
            // the given volumes, and nothing is presented.
            client = getClient(arrayId);
        } catch (OIUException e) {
            logger.error("Not able to get client for array Id: " + arrayId);
            HostManager.setExceptionMap(volumes, exceptionMap, e.getMessage());
            return exceptionMap;
        }
        
        logger.info("Peer host details in XIV plugin--" + host.getName() + " Portwwn" + host.getPortWWNs());
        logger.info("Volumes in XIV plugin--" + volumes);
        
        ArrayList<Long> existingLunNumbers = new ArrayList<Long>();

        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumestoHost = null;
        try {
            // Reads the host's current presentations live from the array to learn which LUN
            // numbers are already in use.
            allPresentedVolumestoHost = getAllPresentedVolumes(arrayId, host.getId(), false);
        } catch (OIUException e) {
            logger.error("Not able to get presented volumes for host Id: " + host.getId() + " array Id: " + arrayId);
            HostManager.setExceptionMap(volumes, exceptionMap, e.getMessage());
            return exceptionMap;
        }
        
        // LUN numbers come from each volume's full presentation list, so they include LUNs those
        // volumes have on other hosts, not only on this one.
        for (Map.Entry<SrcVolumeVO, List<SrcLUNVO>> entry : allPresentedVolumestoHost.entrySet()) {
            logger.info("Existing Volume Name: : " + entry.getKey().getName());
            List<SrcLUNVO> hostPresentations = entry.getKey().getPresentations();

            for (SrcLUNVO hostPresentation : hostPresentations) {
                existingLunNumbers.add(hostPresentation.getLun());
                logger.info("Existing LUN Number: : " + hostPresentation.getLun());
            }
        }

        // The client was found, so connect also stored this array's generation and the lookup
        // returns a value.
        if (arrayIdType.get(arrayId).isXiVGen2()){
            exceptionMap = HostManager.presentVolumesToHostForGen2(client, arrayId, host, volumes, existingLunNumbers);
        } else {
            //gen3: present the volumes to all mapped peer hosts
            if(gen3PeerHostGroupMap.containsKey(arrayId+"_"+host.getId())) {
                // Gen3 presents the volumes to every host in the peer group, and the map collects
                // the results of all hosts. A host with no group gets nothing presented.
                for(SrcHostVO srcHost : gen3PeerHostGroupMap.get(arrayId+"_"+host.getId())) {
                    // Every peer host gets the same list of existing LUN numbers, computed from
                    // the given host only.
                    Map<String, String> hostExceptions = HostManager.presentVolumesToHostForGen3(client, arrayId, srcHost, volumes, existingLunNumbers);
                    if (hostExceptions != null) {
                        exceptionMap.putAll(hostExceptions);
                    }
                }
            }
        }
        return exceptionMap;
    }

    /**
     * Unpresents the volumes and returns the per-volume errors that are left. A failed attempt is
     * retried once after a 90-second sleep that holds this instance's lock, which blocks the other
     * synchronized methods meanwhile.
     */
    public synchronized Map<String, String> unpresentVolumesFromHost(String arrayId, SrcHostVO host, List<SrcVolumeVO> volumes) {
        Map<String, String> exceptionMap = new HashMap<>();
        WBEMClient client = null;
        try {
            // Without a client, every volume is reported with the client error and nothing is
            // unpresented.
            client = getClient(arrayId);
        } catch (OIUException e) {
            logger.error("Not able to get client for array Id: " + arrayId);
            HostManager.setExceptionMap(volumes, exceptionMap, e.getMessage());
            return exceptionMap;
        }
        
        if (arrayIdType.get(arrayId).isXiVGen2()) {
            exceptionMap = HostManager.unpresentVolumesFromHost(client, arrayId, host, volumes);
                if(exceptionMap!= null && exceptionMap.size() > 0) {
                    try {
                        // Waits 90 seconds (1000 * 1 * 90 ms) before the single retry, and the
                        // retry's errors replace the first attempt's.
                        Thread.sleep(1000 * 1 * 90);
                    }
                    catch (InterruptedException interruptedException) {
                        // An interrupted wait is only logged, and the retry still runs.
                        logger.error("Thread got interrupted");
                    }
                    logger.error("\n retrying unpresentVolumesFromHost.");
                    exceptionMap = HostManager.unpresentVolumesFromHost(client, arrayId, host, volumes);
                }
        }

        SrcHostVO srcHostCopy = null;
        // On Gen3 the peer group, when present, decides which hosts are unpresented, and the given
        // host itself is handled only if it is in its own group.
        if (!arrayIdType.get(arrayId).isXiVGen2()) {
            if (gen3PeerHostGroupMap.containsKey(arrayId+"_"+host.getId())) {
                // Each peer host in the Gen3 group is unpresented with its own wait-and-retry, and
                // the returned map collects what is left failed for every host.
                for (SrcHostVO srcHost : gen3PeerHostGroupMap.get(arrayId+"_"+host.getId())) {
                    srcHostCopy = srcHost;
                    // A null group member, which updatehostMapForGen3 can record, is skipped.
                    if(srcHostCopy != null) {
                        Map<String, String> hostExceptions = HostManager.unpresentVolumesFromHost(client, arrayId, srcHostCopy, volumes);
                        if(hostExceptions!= null && hostExceptions.size() > 0) {
                            try {
                                Thread.sleep(1000 * 1 * 90);
                            }
                            catch (InterruptedException interruptedException) {
                                logger.error("Thread got interrupted");
                            }
                            logger.error("\n retrying unpresentVolumesFromHost.");
                            hostExceptions = HostManager.unpresentVolumesFromHost(client, arrayId, srcHostCopy, volumes);
                        }
                        if (hostExceptions != null) {
                            exceptionMap.putAll(hostExceptions);
                        }
                    }
                }
            } else {
                // A Gen3 host without a group is unpresented once, and its result is returned.
                exceptionMap = HostManager.unpresentVolumesFromHost(client, arrayId, host, volumes);
            }
        }

        return exceptionMap;
    }

    /**
     * Every query and change for an array starts here. An array ID without a registered connection
     * raises OIUERRAPP0000.
     */
    public WBEMClient getClient(String arrayId) throws OIUException {
        WBEMClient client = managementInterfaceConnections.get(arrayId);
        if (client == null) {
            logger.error("Client connection for Array (" + arrayId + ") not found");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0000"));
        }
        return client;
    }

    /**
     * Removes both cache entries for the array. Cached reads then fail until uncached getAllHosts
     * and getVolumes fill both again.
     */
    public synchronized void clearCache(String arrayId) throws OIUException {
        if (hostMap.containsKey(arrayId)) {
            hostMap.remove(arrayId);
        }

        if (volumeMap.containsKey(arrayId)) {
            volumeMap.remove(arrayId);
        }
    }

    /**
     * Returns nothing and throws unless both caches hold the array, so a cached host read needs
     * the volume cache too. After only an uncached getAllHosts, a cached getAllHosts still throws.
     */
    private void isCacheFilled(String arrayId) throws OIUException {
        if (hostMap.containsKey(arrayId) && volumeMap.containsKey(arrayId)) {
            return;
        }
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00006"));
    }

    /**
     * Update the cache with the newly created host(s).
     */
    public void setHostsCacheData(String arrayId, Set<String> hostNamesListToBeCopied) {
        // The set holds host IDs, which are compared with getId, and each host is fetched again
        // from the array.
        setObjectsInCache(arrayId, "host", hostNamesListToBeCopied);
    }

    /**
     * Update the cache with the given volumes.
     */   
    public void setVolumesCacheData(String arrayId, Set<String> volumeNamesListToBeCopied) {
        // The set holds volume IDs, which are compared with the value object's ID, and each volume
        // is fetched again from the array.
        setObjectsInCache(arrayId, "volume", volumeNamesListToBeCopied );
    }

    /**
     * Refreshes selected cache entries: each ID found in the cached list is replaced by an object
     * fetched fresh from the array, and an ID not cached is fetched and appended. The cache list
     * is edited in place, because the cached getters return the stored list itself. With cache
     * [h1, h2] and IDs {h2}, the list becomes [h1, fresh h2].
     */
    private void setObjectsInCache (String arrayId, String type, Set<String> objNamesToBeCopied) {
        try {
                // A null or empty ID set leaves the cache unchanged.
                if ((objNamesToBeCopied != null) && (objNamesToBeCopied.size() > 0)) {
                    // The loop works on its own copy-on-write copy, so removing each handled ID
                    // does not disturb its iteration or the caller's set.
                    Set<String> objNamesToBeCopiedCopy = new CopyOnWriteArraySet<String>();
                    objNamesToBeCopiedCopy.addAll(objNamesToBeCopied);
                    
                    List<Object> newObjListToBeCopied = new ArrayList<Object>(); // list of new objects to be copied into cache
                    Collection<Object> allObjList = new ArrayList<Object>(); // filled below from cache
                    boolean cached = true; // cached is true get the host/volume list from cache, otherwise query via wbemclient
                    if (type.equals("host")) {
                        // Reading the cached list throws when the cache is not filled, which ends
                        // in the catch at the bottom, so nothing is refreshed.
                        allObjList = (Collection<Object>) (Collection) getAllHosts(arrayId, cached, false);
                    } else if (type.equalsIgnoreCase("volume")) {
                        allObjList = (Collection<Object>) (Collection) getVolumes(arrayId, cached, false);
                    }

                    // From here on the getters are called uncached, so each object is read from
                    // the array, and volumes come back with presentations while hosts come back
                    // without.
                    if (allObjList != null) {
                        cached = false; // fetch fresh objects from the array
                        for (String objId : objNamesToBeCopiedCopy) {
                            Object newObj = null;
                            // IDs are matched exactly, including case. The break right after
                            // remove is needed because the list being iterated was just changed.
                            for (Object obj : allObjList) { // replace the cached object with a fresh one
                                if (type.equals("host") && ((SrcHostVO) obj).getId().equals(objId)) {
                                    newObj = getHost(arrayId, objId, cached);
                                    allObjList.remove(obj);
                                    break;
                                } else if ((type.equalsIgnoreCase("volume") && ((SrcVolumeVO) obj).getObjectID().getId().equals(objId))) {
                                    newObj = getVolume(arrayId, objId, cached);
                                    allObjList.remove(obj);
                                    break;
                                }
                            }

                            // An ID that was not in the cache is still fetched, so new hosts or
                            // volumes are added.
                            if (newObj == null) { // object not in cache, fetch it from the array
                                if (type.equals("host")) {
                                    newObj = getHost(arrayId, objId, cached);
                                } else if (type.equalsIgnoreCase("volume")) {
                                    newObj = getVolume(arrayId, objId, cached);
                                }
                            }

                            // When the array no longer returns an object, it is not added back, so
                            // a removed cache entry stays removed.
                            if(newObj != null)
                                newObjListToBeCopied.add(newObj);
                            
                            objNamesToBeCopiedCopy.remove(objId);
                        }

                        // New objects are appended and the list is stored again. Removals already
                        // made to the stored list remain even when nothing new was fetched.
                        if(newObjListToBeCopied.size()>0) {
                            allObjList.addAll(newObjListToBeCopied);
                            if (type.equalsIgnoreCase("host")) {
                                hostMap.put(arrayId, (List) allObjList);
                            }
                            else if (type.equalsIgnoreCase("volume")) {
                                volumeMap.put(arrayId, (List) allObjList);
                            }
                        }
                    }
                }
            } catch (OIUException ex) {
            // Failures are only logged, so callers never learn that the cache was not refreshed.
            logger.error("Exception while updating cache in setHostsCacheData() for arrayId: " + arrayId + " and objNamesToBeCopied: " + objNamesToBeCopied + " , " + ex);
        }
    }
}
