/*
 * Reads storage arrays through an SMI-S provider over CIM-XML and turns their CIM instances into
 * the source array, volume, host and presentation value objects used for migration, each with a
 * migration eligibility status. connect opens a WBEMClient and registers it under every array
 * serial it serves; all per-array methods fetch that client through getClient, so connect must
 * succeed first. Volume and host reads walk CIM associations between storage volumes, SCSI
 * protocol controllers, authorized privileges and storage hardware IDs. Static per-array host and
 * volume caches back the cached reads, which need both caches filled.
 */
package com.zennoro.inform.oiu.oiusrcxp;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.ArrayID;
import com.zennoro.inform.oiu.objects.HostID;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.objects.VolumeID;
import com.zennoro.inform.oiu.oiusrcxiv.CIMInfo;
import com.zennoro.inform.oiu.oiusrcxp.managers.ArrayManager;
import com.zennoro.inform.oiu.oiusrcxp.managers.HostManager;
import com.zennoro.inform.oiu.oiusrcxp.managers.RulesManager;
import com.zennoro.inform.oiu.oiusrcxp.managers.VolumeManager;
import com.zennoro.inform.oiu.rules.RulesFactory;
import com.zennoro.inform.oiu.rules.RulesImpls;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.HostPortTypeEnum;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
 * Holds one process-wide instance reached through getInstance; the connection maps belong to that
 * instance, while the host and volume caches are static and outlive destroy().
 */
public class XPApi {
    private static CIMDataType refDataType = new CIMDataType(14, 1);
    private static CIMDataType stringDataType = new CIMDataType(8, 1);
    private static CIMDataType stringArrayDataType = CIMDataType.STRING_ARRAY_T;
    private static CIMDataType uint16ArrayDataType = CIMDataType.UINT16_ARRAY_T;
    private static CIMDataType objectArrayDataType = CIMDataType.OBJECT_ARRAY_T;
    private static CIMDataType uint16DataType = new CIMDataType(2, 1);
    /**
     * The client opened by the most recent connect call; each connect overwrites it, and the other
     * methods read clients from the per-array map instead.
     */
    private WBEMClient client;
    private static XPApi instance = null;
    /**
     * Array serial to client; several serials found on one provider share the same client object,
     * which disconnect checks before closing it.
     */
    private Map<String, WBEMClient> managementInterfaceConnections = null;
    /**
     * Array serial to the management IP given to connect, reported back as the array's address in
     * each SrcArrayVO.
     */
    private Map<String, String> arrayManagementIpMap = null;
    protected static Logger logger = Logger.getLogger(XPApi.class);

    /**
     * Per-array caches filled by the uncached getAllHosts and getVolumes calls and patched by
     * setObjectsInCache; being static, they are shared by every XPApi and are not cleared by
     * destroy().
     */
    private static volatile Map<String, List<SrcHostVO>> hostMap = new ConcurrentHashMap<String, List<SrcHostVO>>();
    private static volatile Map<String, List<SrcVolumeVO>> volumeMap = new ConcurrentHashMap<String, List<SrcVolumeVO>>();

    /**
     * Starts with no client and empty maps; connect populates them.
     */
    protected XPApi() {
        this.client = null;
        this.managementInterfaceConnections = new HashMap<String, WBEMClient>();
        this.arrayManagementIpMap = new HashMap<String, String>();
    }

    /**
     * Creates the instance lazily on first call and returns the same one until destroy() drops it,
     * after which the next call builds a fresh instance with empty connection maps.
     */
    public static XPApi getInstance() {
        if (instance == null) {
            instance = new XPApi();
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Returns the live map, not a copy, so removals made through it, as in disconnect, change the
     * registered connections directly.
     */
    public Map<String, WBEMClient> getMgmtInterfaceConnections() {
        return this.managementInterfaceConnections;
    }

    /**
     * Opens a CIM-XML client to the provider at the given IP and port and returns the array
     * serials it will serve. An already registered arrayUID is put in the result first. When
     * arrayUID is given, only that array is looked up, and a serial match whose model lies outside
     * the requested family raises an OIUException. Every returned serial is then mapped to the new
     * client and the IP, replacing any earlier entry.
     */
    public List<String> connect(String ipAddress, String username, String password, String arrayUID, int port,
            XPApiConstants.HDSFAMILY_TYPE type, XPApiConstants.SecurityProtoEnum sec) throws OIUException {
        CIMInstance arr = null;
        List<String> arrayUIDs = new ArrayList<String>();
        // An already registered UID is added up front and may be added again below when the
        // provider returns it; a repeat only rewrites the same map entries at the end.
        if (this.managementInterfaceConnections.containsKey(arrayUID)
                && this.arrayManagementIpMap.containsKey(arrayUID)) {
            arrayUIDs.add(arrayUID);
        }
        try {
            // The scheme comes from XPApiConstants.mapPortSecurityString; a URL that cannot be
            // formed raises MalformedURLException, mapped below to its own message key.
            URL cimomUrl = new URL(XPApiConstants.mapPortSecurityString(sec) + "://" + ipAddress + ":"
                    + String.valueOf(port));
            this.client = WBEMClientFactory.getClient("CIM-XML");
            // The root object path carries only scheme, host and port, taken back from the parsed
            // URL; the remaining parts are null.
            CIMObjectPath path = new CIMObjectPath(cimomUrl.getProtocol(), cimomUrl.getHost(),
                    String.valueOf(cimomUrl.getPort()), null, null, null);
            // Credentials travel in a JAAS Subject: the user name as a UserPrincipal and the
            // password as a private PasswordCredential, as the WBEM client API expects.
            Subject subject = new Subject();
            subject.getPrincipals().add(new UserPrincipal(username));
            subject.getPrivateCredentials().add(new PasswordCredential(password));
            logger.info("Attempting to connect to SMIS provider: " + cimomUrl.toString());
            // Binds the client to the root path and credentials, offering every locale the JVM
            // knows.
            this.client.initialize(path, subject, Locale.getAvailableLocales());

            List<CIMInstance> arrays = new ArrayList<CIMInstance>();
            // With no arrayUID the arrays list stays empty, so only a previously registered UID
            // can be returned.
            if (arrayUID != null && !arrayUID.isEmpty()) {
                // When no array matches the serial, arr is null and nothing is added, so the
                // result holds at most the already registered UID.
                arr = ArrayManager.getArrayBySerial(this.client, arrayUID);
                if (arr != null) {
                    String tempArrayModel = null;
                    @SuppressWarnings("unchecked")
                    CIMProperty<String> instanceId = (CIMProperty<String>) arr.getProperty("Name");
                    // The model is the part of Name before the first dot; with no dot the model
                    // stays null and the family check receives null. For a Name of M1.500 the
                    // model is M1.
                    if (instanceId.getValue().contains(".")) {
                        String[] tokens = (instanceId.getValue()).toString().split("\\.");
                        tempArrayModel = tokens[0];
                    }
                    if (!ArrayManager.isFromArrayFamily(type, tempArrayModel)) {
                        logger.error("Array Serial Number is correct but array type seems to be wrong.");
                        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
                    }
                    arrays.add(arr);
                }
            }

            // For each found array the serial is returned only if the model prefix belongs to the
            // requested family; for M1.500 the model M1 is checked and 500 is returned. A Name
            // without a dot leaves both model and serial null.
            for (CIMInstance array : arrays) {
                String arrayserial = null;
                String arrayModel = null;
                @SuppressWarnings("unchecked")
                CIMProperty<String> instanceId = (CIMProperty<String>) array.getProperty("Name");
                // Name is "<model>.<serial>"
                if (instanceId.getValue().contains(".")) {
                    String[] tokens = (instanceId.getValue()).toString().split("\\.");
                    arrayModel = tokens[0];
                    arrayserial = tokens[1];
                }
                if (ArrayManager.isFromArrayFamily(type, arrayModel)) {
                    arrayUIDs.add(arrayserial);
                    logger.info("Found Array - " + arrayserial);
                }
            }
        } catch (MalformedURLException e1) {
            logger.error("Connect failed", e1);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0021"));
        } catch (IllegalArgumentException e) {
            logger.error("Connect failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0022"));
        } catch (WBEMException e) {
            logger.error("Connect failed", e);
            if (e.getID() == WBEMException.CIM_ERR_ACCESS_DENIED) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0026"));
            } else if (e.getID() == WBEMException.CIM_ERR_FAILED) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0025"));
            }
        }
        // Registers every serial with this connection's client and IP; a serial that was served by
        // another provider is moved to this one.
        for (String arrayID : arrayUIDs) {
            this.managementInterfaceConnections.put(arrayID, client);
            this.arrayManagementIpMap.put(arrayID, ipAddress);
        }
        return arrayUIDs;
    }

    /**
     * Drops the array's connection and IP entries. For an unknown arrayId the removed client is
     * null, closing it fails, and that failure surfaces as an OIUException through the catch-all.
     */
    public void disconnect(String arrayId) throws OIUException {
        try {
            WBEMClient client = this.getMgmtInterfaceConnections().remove(arrayId);
            // Close the connection only when no other array still shares it
            if (!this.getMgmtInterfaceConnections().containsValue(client)) {
                client.close();
                client = null;
            }
            this.arrayManagementIpMap.remove(arrayId);
        } catch (Exception e) {
            logger.error("Disconnect from array failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0000"));
        }
    }

    /**
     * Builds a SrcHostVO from a host-side instance (ElementName and HostMode) plus one storage
     * hardware ID (InstanceID, StorageID and IDType), so the host carries exactly one port WWN,
     * taken from StorageID. With getPresentations it also lists the host's volumes, keeping those
     * whose DeviceID matches volumeID ignoring case and resolving each LUN through
     * HostManager.getHostLunID. An iSCSI IDType marks the host HITACHI_ISCSI_PRESENTATION,
     * otherwise it is ELIGIBLE. WBEM failures become an OIUException.
     */
    private SrcHostVO getSrcHostVO(WBEMClient client, CIMInstance host, CIMInstance hostHardware, String arrayID,
            boolean getPresentations, String volumeID) throws OIUException {
        SrcHostVO hostVO = null;
        List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
        ArrayList<WWN64> portWWNs = new ArrayList<WWN64>();
        String hostName = null;
        String hostMode = null;
        @SuppressWarnings("unchecked")
        CIMProperty<String> hostUID = (CIMProperty<String>) hostHardware.getProperty("InstanceID");
        @SuppressWarnings("unchecked")
        CIMProperty<String> hostPortWWN = (CIMProperty<String>) hostHardware.getProperty("StorageID");
        @SuppressWarnings("unchecked")
        CIMProperty<UnsignedInteger16> idType = (CIMProperty<UnsignedInteger16>) hostHardware.getProperty("IDType");
        try {
            // The host instance passed in is either the resolved host or, in the presented-host
            // lookups, a protocol controller; its ElementName and HostMode are used either way.
            hostName = host.getProperty("ElementName").getValue().toString();
            hostMode = host.getProperty("HostMode").getValue().toString();
            if (getPresentations) {
                CloseableIterator<CIMInstance> hostVolumes = client.associatorInstances(host.getObjectPath(), "",
                        "HITACHI_StorageVolume", "", "", false, null);
                while (hostVolumes.hasNext()) {
                    CIMInstance vlun = hostVolumes.next();
                    @SuppressWarnings("unchecked")
                    CIMProperty<String> vlunName = (CIMProperty<String>) vlun.getProperty("ElementName");
                    @SuppressWarnings("unchecked")
                    CIMProperty<String> vlunID = (CIMProperty<String>) vlun.getProperty("DeviceID");
                    // An empty volumeID selects every volume of the host
                    if (vlunID.getValue().equalsIgnoreCase(volumeID) || (volumeID == "")) {
                        // Each presentation gets the single StorageID WWN of this hardware ID as
                        // its port list and the host mode name as its host type.
                        List<String> portWWNStr = new ArrayList<String>();
                        if ((hostPortWWN.getValue()).toString() != null) {
                            portWWNStr.add((hostPortWWN.getValue()).toString());
                        }
                        SrcLUNVO srcLunVo = new SrcLUNVO(vlunName.getValue(), hostName,
                                com.zennoro.inform.oiu.oiusrcxp.managers.HostManager.getHostLunID(client, arrayID, vlun,
                                        hostUID.getValue().toString()), new VolumeID(
                                        vlunID.getValue()), hostUID.getValue());
                        srcLunVo.setPortWWNs(portWWNStr);
                        srcLunVo.setHostType(HostManager.getHostModeEnum(hostMode).name());
                        presentations.add(srcLunVo);
                    }
                }
                hostVolumes.close();
            }
            portWWNs.add(new WWN64((hostPortWWN.getValue()).toString()));
            MigrationEligibilityStatusEnum migrationSatus = MigrationEligibilityStatusEnum.ELIGIBLE;
            // XPApiConstants.mapElementType turns the numeric IDType into a HostTypeEnum; only an
            // iSCSI result changes the migration status, while the VO is built with host type FC
            // and the HostMode enum from HostManager.
            HostTypeEnum hostTypeEnum = XPApiConstants.mapElementType(idType.getValue());
            if (hostTypeEnum.equals(HostTypeEnum.ISCSI)) {
                migrationSatus = MigrationEligibilityStatusEnum.HITACHI_ISCSI_PRESENTATION;
                logger.info("Volume is presented to iSCSI host");
            }
            hostVO = new SrcHostVO(hostUID.getValue(), arrayID, hostName, portWWNs,
                    HostManager.getHostModeEnum(hostMode), HostTypeEnum.FC, presentations, hostName, "", "",
                    migrationSatus);
        } catch (WBEMException e) {
            logger.error("Get Source Host failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        return hostVO;
    }

    /**
     * Turns one storage volume instance into a SrcVolumeVO, reading identity, RAID, status,
     * provisioning, size and usage, and walking its protocol controllers to build presentations.
     * Several checks can set the migration status and each later one overwrites the earlier:
     * external storage first, then an iSCSI hardware ID, then the size limits from the rules, then
     * DR membership. So a volume that is external, outside the size range and a DR volume ends up
     * DR_MEMBER when the rules do not allow DR.
     */
    private SrcVolumeVO getSrcVolumeVO(WBEMClient client, CIMInstance volume, String arrayId, boolean getPresentations,
            String hostId) throws OIUException {
        MigrationEligibilityStatusEnum migEligibility = MigrationEligibilityStatusEnum.ELIGIBLE;
        // OtherIdentifyingInfo is read as a string array whose first entry is parsed below as a
        // hexadecimal WWN.
        CIMProperty<?> volWWN = volume.getProperty("OtherIdentifyingInfo");
        CIMProperty<?> volName = volume.getProperty("ElementName");
        CIMProperty<?> volUID = volume.getProperty("DeviceID");
        CIMProperty<?> volRaid = volume.getProperty("ErrorMethodology");
        @SuppressWarnings("unchecked")
        CIMProperty<UnsignedInteger16[]> volStatus = (CIMProperty<UnsignedInteger16[]>) volume
                .getProperty("OperationalStatus");
        CIMProperty<Boolean> volPrivisioning = (CIMProperty<Boolean>) volume.getProperty("ThinlyProvisioned");
        // ConsistsOf is read as an integer code that getVolProvisionType maps, together with
        // ThinlyProvisioned, to a provisioning type.
        Integer volInterExternal = Integer.valueOf(volume.getProperty("ConsistsOf").getValue().toString());

        // An external volume is flagged here; the checks that follow may still replace this
        // status.
        if (getVolProvisionType(volPrivisioning.getValue(), volInterExternal) == VolumeProvisionTypeEnum.XP_EXTERNAL) {
            migEligibility = MigrationEligibilityStatusEnum.XP_EXTERNAL;
            logger.error("Volume : " + volName + " is part of External Storage");
        }
        CloseableIterator<CIMInstance> hosts = null;
        List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
        List<HostID> fcoePresentations = new ArrayList<HostID>();
        CIMInstance host = null;
        try {
            // Reference instances of HITACHI_SCSIPCForStorageVolume link the volume to each SCSI
            // protocol controller; Antecedent holds the controller's path and DeviceNumber the LUN
            // used through that controller.
            CloseableIterator<CIMInstance> hostsPC = client.referenceInstances(volume.getObjectPath(),
                    "HITACHI_SCSIPCForStorageVolume", "", true, null);
            while (hostsPC.hasNext()) {
                long hostLunID = 0;
                CIMInstance hstpcs = hostsPC.next();
                @SuppressWarnings("unchecked")
                CIMProperty<CIMObjectPath> hstpcProp = (CIMProperty<CIMObjectPath>) hstpcs.getProperty("Antecedent");
                CIMObjectPath hstpc = new CIMObjectPath(hstpcProp.getValue().toString());
                // DeviceNumber holds the host LUN in hex
                BigInteger bi = new BigInteger(hstpcs.getProperty("DeviceNumber").getValue().toString(), 16);
                // For a DeviceNumber of 1A the LUN is 26; longValue keeps only the low 64 bits of
                // larger values.
                hostLunID = bi.longValue();
                if (getPresentations) {
                    // From the controller, AuthorizedPrivilege instances lead to the
                    // StorageHardwareID entries allowed to see it; each hardware ID gives one
                    // presentation when its host can be resolved.
                    CloseableIterator<CIMInstance> hostsAP = client.associatorInstances(hstpc,
                            "HITACHI_AuthorizedTarget", "HITACHI_AuthorizedPrivilege", "", "", true, null);
                    while (hostsAP.hasNext()) {
                        CIMInstance hostAP = hostsAP.next();
                        CloseableIterator<CIMInstance> hostsHardwareID = client.associatorInstances(
                                hostAP.getObjectPath(), "HITACHI_AuthorizedSubject", "HITACHI_StorageHardwareID", "",
                                "", true, null);
                        while (hostsHardwareID.hasNext()) {
                            CIMInstance hostHardwareID = hostsHardwareID.next();
                            // The controller instance is re-read for each hardware ID and its
                            // ElementName becomes the host name of the presentation.
                            CIMInstance hstpcInst = client.getInstance(hstpc, false, true, null);
                            String hostName = hstpcInst.getProperty("ElementName").getValue().toString();
                            @SuppressWarnings("unchecked")
                            CIMProperty<String> hostUID = (CIMProperty<String>) hostHardwareID.getProperty("InstanceID");
                            @SuppressWarnings("unchecked")
                            CIMProperty<UnsignedInteger16> hostConnectionType = (CIMProperty<UnsignedInteger16>) hostHardwareID.getProperty("IDType");
                            List<String> portWWNStr = new ArrayList<String>();
                            HostManager.getHosts(client, arrayId);
                            // getHostnameANDOS resolves the host instance for this hardware ID;
                            // when it finds none, no SrcLUNVO is added for it, though the hardware
                            // ID is still recorded below.
                            CIMInstance hstpc1 = HostManager.getHostnameANDOS(client, arrayId, hostHardwareID);
                            if (hstpc1 != null) {
                                // A nested getSrcHostVO scoped to this volume's DeviceID supplies
                                // the host's port WWNs and operating system, which are copied into
                                // the presentation.
                                SrcHostVO hostVO = getSrcHostVO(client, hstpc1, hostHardwareID, arrayId, true, volUID
                                        .getValue().toString());
                                if (hostVO.getPortWWNs() != null) {
                                    for (WWN64 portWWn : hostVO.getPortWWNs()) {
                                        portWWNStr.add(portWWn.toString());
                                    }
                                }

                                SrcLUNVO srcLunVo = new SrcLUNVO(volName.getValue().toString(), hostName, hostLunID,
                                        new VolumeID(volUID.getValue().toString()), hostUID.getValue()
                                                .toString());
                                srcLunVo.setPortWWNs(portWWNStr);
                                srcLunVo.setHostType(EnumToStringConverter.getHostModes(hostVO.getOperatingSystem()));
                                presentations.add(srcLunVo);
                            }

                            // Every hardware ID found is recorded in fcoePresentations, whether or
                            // not a host instance was resolved for it.
                            fcoePresentations.add(new HostID((hostUID.getValue()).toString()));
                            HostTypeEnum hostTypeEnum = XPApiConstants.mapElementType(hostConnectionType.getValue());
                            if (hostTypeEnum.equals(HostTypeEnum.ISCSI)) {
                                migEligibility = MigrationEligibilityStatusEnum.HITACHI_ISCSI_PRESENTATION;
                                logger.info("Volume is presented to iSCSI host");
                            }
                        }
                        hostsHardwareID.close();

                    }
                    hostsAP.close();
                } else {
                    // Without presentations, each controller yields a LUN-only entry with null
                    // host name and host ID.
                    presentations.add(new SrcLUNVO(volName.getValue().toString(), null, hostLunID, new VolumeID(volUID
                            .getValue().toString()), null));
                }
            }
            hostsPC.close();
        } catch (WBEMException e) {
            logger.error(e.getLocalizedMessage());
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0000"));
        }
        // Size inputs come from ConsumableBlocks and BlockSize; Purpose is read as the property
        // object's string form.
        Long userSpace = Long.valueOf(volume.getProperty("ConsumableBlocks").getValue().toString());
        Integer blockSize = Integer.valueOf(volume.getProperty("BlockSize").getValue().toString());
        String comments = volume.getProperty("Purpose").toString();
        Integer usageDR = Integer.valueOf(volume.getProperty("Usage").getValue().toString());
        try {
            // Integer division truncates: 2,097,152 blocks of 512 bytes give 1,073,741,824 bytes,
            // so 1024 MB here and 1 GB in the size strings below. A volume just under 1 MB reports
            // 0 MB.
            long migratedDiskSzeInMB = userSpace.longValue() * blockSize.intValue() / 1024L / 1024L;
            RulesImpls rules = RulesFactory.getRules();
            if (migratedDiskSzeInMB < rules.getXPminSupporedSizeMB()
                    || migratedDiskSzeInMB > rules.getXPmaxSupporedSizeMB()) {
                migEligibility = MigrationEligibilityStatusEnum.XP_UNSUPPORTED_SIZE;
                logger.info("Volume : " + volName + " size is unsupported with volume size : " + migratedDiskSzeInMB);
            }

            // isDRVolume counts every Usage code outside its short list as DR, so the DR flag from
            // RulesFactory decides whether such volumes stay eligible.
            if (isDRVolume(usageDR) && !rules.isXPDRSuppored()) {
                migEligibility = MigrationEligibilityStatusEnum.DR_MEMBER;
                logger.info("Volume : " + volName + " is part of DR group");
            }
        } catch (Exception e) {
            logger.error("Error, Migrating ldev size is unsupported.: ", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0014"));
        }
        WWN128 lun128WWID = null;
        WWN64 lun64WWID = null;
        // Only the first OtherIdentifyingInfo entry is used; exactly one of the 64-bit and 128-bit
        // WWN fields ends up set and the other stays null.
        String[] val = ((String[]) volWWN.getValue());
        BigInteger bi = new BigInteger(val[0], 16);

        // A 64-bit WWN fits a long; anything else is kept as a 128-bit WWN
        if (bi.bitLength() == 63) {
            lun64WWID = new WWN64(bi.longValue());
        } else {
            lun128WWID = new WWN128(val[0]);
        }

        VolumeProvisionTypeEnum volumeProvisioning = VolumeProvisionTypeEnum.UNKNOWN;
        // Both size string arguments are the size in whole GB, truncated, and the provisioning
        // type is recomputed from the same inputs used for the external check.
        SrcVolumeVO vo = new SrcVolumeVO(volName.getValue().toString(), getVolRedundancy(volRaid.getValue().toString()),
                "",
                String.valueOf((userSpace.longValue() * blockSize.intValue() / 1024L / 1024L / 1024L)), arrayId,
                new VolumeID(volUID.getValue().toString()), lun128WWID, presentations, comments, getVolProvisionType(
                        volPrivisioning.getValue().booleanValue(), volInterExternal.intValue()),
                volName.getValue().toString(), "",
                String.valueOf((userSpace.longValue() * blockSize.intValue() / 1024L / 1024L / 1024L)), false,
                migEligibility, lun64WWID);
        // The exact byte count is kept as a string; the operational state is taken from the first
        // OperationalStatus entry only.
        vo.setSizeInBytes(String.valueOf(userSpace.longValue() * blockSize.intValue()));
        vo.setOperationalState(XPApiConstants.mapCIMStatus(volStatus.getValue()[0]).toString());

        vo.setFcoePresentations(fcoePresentations);
        vo.setPolicySystem(false);
        return vo;
    }

    /**
     * Finds the array instance and opens an iterator over its storage volumes, asking only for the
     * properties in XPApiConstants.volProps. A missing array and any provider error both give the
     * same OIUException. The caller owns the iterator and must close it.
     */
    private CloseableIterator<CIMInstance> getCIMIterator(WBEMClient client, String arrayId) throws OIUException {
        CIMInstance arr = null;
        CloseableIterator<CIMInstance> volumes;
        try {
            arr = ArrayManager.getArray(client, arrayId);
            volumes = null;
        } catch (WBEMException e1) {
            logger.error("CMI iterator failed", e1);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        if (arr == null) {
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        try {
            volumes = client.associatorInstances(arr.getObjectPath(), "", "HITACHI_StorageVolume", "", "", true,
                    XPApiConstants.volProps);
        } catch (WBEMException e1) {
            logger.error("Array Query failed", e1);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        return volumes;
    }

    /**
     * With cached true it returns the list stored for the array, throwing unless both the host and
     * volume caches hold it; the same list object is returned, so callers share later changes to
     * it. Otherwise it reads every volume from the array without host details, stores the new list
     * in volumeMap in place of any old one, and returns it.
     */
    public List<SrcVolumeVO> getVolumes(String arrayId, boolean cached, boolean getPresentations) throws OIUException {
        SrcVolumeVO srcVolume = null;
        List<SrcVolumeVO> srcList = new ArrayList<SrcVolumeVO>();
        if (cached) {
            isCacheFilled(arrayId);
            return volumeMap.get(arrayId);
        } else {

            WBEMClient client = getClient(arrayId);
            CloseableIterator<CIMInstance> volumes = getCIMIterator(client, arrayId);
            while (volumes.hasNext()) {
                CIMInstance volume = volumes.next();
                srcVolume = getSrcVolumeVO(client, volume, arrayId, false, "");
                if (srcVolume != null) {
                    srcList.add(srcVolume);
                }
            }
            volumes.close();
            // The fresh list is cached even when hostMap has no entry for the array yet; cached
            // reads still need getAllHosts to have run as well.
            volumeMap.put(arrayId, srcList);
            return srcList;
        }
    }

    /**
     * Finds one volume by ID. The cached path scans the cached list ignoring case and needs the
     * caches filled; the direct path asks VolumeManager for the instance and builds the VO with
     * full host presentations. Returns null when no volume matches.
     */
    public SrcVolumeVO getVolume(String arrayId, String volumeID, boolean cached) throws OIUException {
        if (cached) {
            List<SrcVolumeVO> volumeList = getVolumes(arrayId, cached, true);
            if (volumeList != null) {
                for (SrcVolumeVO volume : volumeList) {
                    if (volume.getObjectID().getId().equalsIgnoreCase(volumeID)) {
                        return volume;
                    }
                }
            }
        } else {
            WBEMClient client = getClient(arrayId);
            CIMInstance volInstance = VolumeManager.getVolume(client, arrayId, volumeID);
            if (volInstance != null) {
                logger.info("getVolume - " + CIMInfo.toString(volInstance));
                return getSrcVolumeVO(client, volInstance, arrayId, true, "");

            }
        }
        return null;
    }

    /**
     * Uses the cached volume list, so it throws from the cache check unless both caches were
     * filled for the array; an unknown volume ID is logged and reported with its own OIUException.
     */
    public MigrationEligibilityStatusEnum isVolumeMigratable(String arrayID, String volumeID) throws OIUException {
        SrcVolumeVO vol = this.getVolume(arrayID, volumeID, true);
        if (vol != null)
            return vol.getMigStatus();
        else
            logger.error("Unable to find the volume with volume ID:" + volumeID);
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10004"));
    }

    /**
     * Reads the host directly from the array rather than from the cache; a host not found is
     * logged and reported with its own OIUException.
     */
    public MigrationEligibilityStatusEnum isHostMigratable(String arrayID, String hostID) throws OIUException {
        SrcHostVO host = this.getHost(arrayID, hostID, false);
        if (host != null) {
            return host.getMigStatus();
        } else
            logger.error("Unable to find Host with host ID:" + hostID);
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10003"));
    }

    /**
     * Builds a SrcArrayVO for each entry in the connection map. For each array it splits Name into
     * model and serial, takes the status, reads the firmware version from the first storage
     * processor and lists the FC ports of all processors. A failure on any array aborts the whole
     * call with an OIUException.
     */
    public List<SrcArrayVO> getSourceArrays() throws OIUException {
        List<SrcArrayVO> srcArrVOs = new ArrayList<SrcArrayVO>();
        // Iteration order follows the connection HashMap, and several entries may share one
        // client.
        Iterator<Map.Entry<String, WBEMClient>> it = getMgmtInterfaceConnections().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WBEMClient> pairs = it.next();
            WBEMClient client = pairs.getValue();
            String arrayId = pairs.getKey();
            CIMInstance srcArr = null;
            try {
                srcArr = ArrayManager.getArray(client, arrayId);
            } catch (WBEMException e) {
                logger.error("Get Source Arrays failed, unable to find Array with the ID:" + arrayId);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
            if (srcArr == null) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
            String nodeSerial = null;
            String arrModel = null;
            String arrayVersion = null;
            @SuppressWarnings("unchecked")
            CIMProperty<String> arrName = (CIMProperty<String>) srcArr.getProperty("Name");
            if (arrName.getValue().contains(".")) {
                String[] tokens = (arrName.getValue()).toString().split("\\.");
                arrModel = tokens[0];
                nodeSerial = tokens[1];
            }
            @SuppressWarnings("unchecked")
            CIMProperty<UnsignedInteger16[]> opStatusInfos = (CIMProperty<UnsignedInteger16[]>) srcArr
                    .getProperty("OperationalStatus");
            @SuppressWarnings("unchecked")
            CIMProperty<String[]> opStatusDesc = (CIMProperty<String[]>) srcArr.getProperty("StatusDescriptions");
            // Only the first status code and the first status description are reported.
            UnsignedInteger16 arrOppStatus = opStatusInfos.getValue()[0];
            CloseableIterator<CIMInstance> storageProcessors = null;
            try {
                storageProcessors = client.associatorInstances(srcArr.getObjectPath(), "",
                        "HITACHI_StorageProcessorSystem", "", "", false, null);
            } catch (WBEMException e) {
                logger.error("Get Source Arrays failed", e);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
            List<HostPortVO> portList = new ArrayList<HostPortVO>();
            // The version flag makes getArraySoftware run once, on the first processor returned;
            // later processors contribute only ports.
            boolean version = false;
            while (storageProcessors.hasNext()) {
                CIMInstance storageProc = storageProcessors.next();
                try {
                    if (!version) {
                        arrayVersion = ArrayManager.getArraySoftware(client, storageProc,
                                (arrName.getValue()).toString());
                        version = true;
                    }
                    CloseableIterator<CIMInstance> fcPorts = client.associatorInstances(storageProc.getObjectPath(),
                            "CIM_SystemDevice", "HITACHI_FCPort", "", "", false, null);
                    while (fcPorts.hasNext()) {
                        CIMInstance fcPort = fcPorts.next();

                        @SuppressWarnings("unchecked")
                        CIMProperty<String> fcPortWWN = (CIMProperty<String>) fcPort.getProperty("PermanentAddress");
                        @SuppressWarnings("unchecked")
                        CIMProperty<String> fcPortName = (CIMProperty<String>) fcPort.getProperty("ElementName");
                        // Ports are built from PermanentAddress as a WWN64 and ElementName; unlike
                        // getSourceArray, no node ID or state flags are set here.
                        HostPortVO port = new HostPortVO(new WWN64(fcPortWWN.getValue()), null, fcPortName.getValue(),
                                HostPortTypeEnum.HOST_PORT);
                        portList.add(port);
                    }
                    fcPorts.close();
                } catch (WBEMException e) {
                    logger.error("Get Source Arrays failed", e);
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
                }
            }
            storageProcessors.close();
            ArrayID aid = new ArrayID(arrayId);
            // Name is passed whole along with the model prefix, and the management IP is the one
            // recorded by connect.
            SrcArrayVO srcArrVO = new SrcArrayVO(aid, arrName.getValue(), null, this.arrayManagementIpMap.get(arrayId),
                    arrayVersion, XPApiConstants.mapCIMStatus(arrOppStatus), opStatusDesc.getValue()[0], arrModel,
                    portList);
            srcArrVOs.add(srcArrVO);
        }
        return srcArrVOs;
    }

    /**
     * Returns the raw CIM instance for the array, or null when ArrayManager finds none; only
     * provider errors raise an OIUException.
     */
    public CIMInstance getSrcArray(String arrayId) throws OIUException {
        WBEMClient client = getClient(arrayId);
        CIMInstance srcArr = null;
        try {
            srcArr = ArrayManager.getArray(client, arrayId);
        } catch (WBEMException e) {
            logger.error("Get Source End Array failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        return srcArr;

    }

    /**
     * Same assembly as getSourceArrays for one array, with more detail per port: the controller
     * node ID from PortNumber and fixed online, ready and free flags. A missing array, like a
     * provider error, raises an OIUException; the result is logged before it is returned.
     */
    public SrcArrayVO getSourceArray(String arrayId) throws OIUException {
        WBEMClient client = getClient(arrayId);
        SrcArrayVO srcArrVO = null;
        CIMInstance srcArr = null;
        try {
            srcArr = ArrayManager.getArray(client, arrayId);
            if (srcArr == null) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
            logger.info(CIMInfo.toString(srcArr));
            String nodeSerial = null;
            String arrModel = null;
            String arrayVersion = null;
            @SuppressWarnings("unchecked")
            CIMProperty<String> arrName = (CIMProperty<String>) srcArr.getProperty("Name");
            if (arrName.getValue().contains(".")) {
                String[] tokens = (arrName.getValue()).toString().split("\\.");
                arrModel = tokens[0];
                nodeSerial = tokens[1];
            }
            @SuppressWarnings("unchecked")
            CIMProperty<UnsignedInteger16[]> opStatusInfos = (CIMProperty<UnsignedInteger16[]>) srcArr
                    .getProperty("OperationalStatus");
            @SuppressWarnings("unchecked")
            CIMProperty<String[]> opStatusDesc = (CIMProperty<String[]>) srcArr.getProperty("StatusDescriptions");
            UnsignedInteger16 arrOppStatus = opStatusInfos.getValue()[0];
            CloseableIterator<CIMInstance> storageProcessors = null;
            storageProcessors = client.associatorInstances(srcArr.getObjectPath(), "",
                    "HITACHI_StorageProcessorSystem", "", "", false, null);
            List<HostPortVO> portList = new ArrayList<HostPortVO>();
            boolean version = false;
            while (storageProcessors.hasNext()) {
                CIMInstance storageProc = storageProcessors.next();
                logger.info(CIMInfo.toString(storageProc));
                if (!version) {
                    arrayVersion = ArrayManager.getArraySoftware(client, storageProc, (arrName.getValue()).toString());
                    version = true;
                }
                CloseableIterator<CIMInstance> fcPorts = client.associatorInstances(storageProc.getObjectPath(),
                        "CIM_SystemDevice", "HITACHI_FCPort", "", "", false, null);
                while (fcPorts.hasNext()) {
                    CIMInstance fcPort = fcPorts.next();
                    @SuppressWarnings("unchecked")
                    CIMProperty<String> fcPortWWN = (CIMProperty<String>) fcPort.getProperty("PermanentAddress");
                    @SuppressWarnings("unchecked")
                    CIMProperty<String> fcPortName = (CIMProperty<String>) fcPort.getProperty("ElementName");
                    HostPortVO port = new HostPortVO(new WWN64(fcPortWWN.getValue()), null, fcPortName.getValue(),
                            HostPortTypeEnum.HOST_PORT);
                    // The node ID is PortNumber parsed as a long from its string form.
                    port.setControllerNodeID(Long.valueOf(fcPort.getProperty("PortNumber").getValue().toString()));
                    port.setIsOffline(false);
                    port.setIsReady(true);
                    port.setIsFree(true);
                    portList.add(port);
                }
                fcPorts.close();
            }
            storageProcessors.close();
            ArrayID aid = new ArrayID(arrayId);
            srcArrVO = new SrcArrayVO(aid, arrName.getValue(), null, this.arrayManagementIpMap.get(arrayId),
                    arrayVersion, XPApiConstants.mapCIMStatus(arrOppStatus), opStatusDesc.getValue()[0], arrModel,
                    portList);
        } catch (WBEMException e) {
            logger.error("Get Source End Array failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        logger.info(SrcVOInfo.objToString(srcArrVO));
        return srcArrVO;
    }

    /**
     * Returns null at once for a null hostID, a case createHost reaches when it found no host UID.
     * The cached path matches IDs ignoring case in the cached list; the direct path resolves the
     * hardware ID and then its host instance, returning null if either is missing. Hosts read
     * directly carry no presentations.
     */
    public SrcHostVO getHost(String arrayId, String hostID, boolean cached) throws OIUException {
        SrcHostVO hostVO = null;
        if (hostID == null)
            return null;
        if (cached) {
            List<SrcHostVO> hostList = getAllHosts(arrayId, cached, true);
            if (hostList != null) {
                for (SrcHostVO host : hostList) {
                    if (host.getId().equalsIgnoreCase(hostID))
                        return host;
                }
            }
        } else {
            WBEMClient client = getClient(arrayId);
            try {
                CIMInstance hostHardwareID = HostManager.getHost(client, arrayId, hostID);
                if (hostHardwareID != null) {
                    CIMInstance hstpc = HostManager.getHostnameANDOS(client, arrayId, hostHardwareID);
                    if (hstpc != null) {
                        logger.info(CIMInfo.toString(hstpc));
                        hostVO = getSrcHostVO(client, hstpc, hostHardwareID, arrayId, false, "");
                    }
                }

            } catch (WBEMException e) {
                logger.error("Get Host failed", e);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
        }
        return hostVO;
    }

    /**
     * Cached mode returns the stored list after the check that both caches exist. Otherwise each
     * storage hardware ID is resolved to its host instance and turned into a SrcHostVO without
     * presentations; IDs whose host cannot be resolved are skipped. The merged result replaces the
     * array's hostMap entry and is returned.
     */
    public List<SrcHostVO> getAllHosts(String arrayId, boolean cached, boolean getPresentations) throws OIUException {
        List<SrcHostVO> hostsList = new ArrayList<SrcHostVO>();
        if (cached) {
            isCacheFilled(arrayId);
            return hostMap.get(arrayId);
        } else {
            WBEMClient client = getClient(arrayId);
            try {
                HashMap<String, SrcHostVO> hostnameToHostMap = new HashMap<String, SrcHostVO>();
                List<CIMInstance> hostHardwareIDs = HostManager.getHosts(client, arrayId);
                for (CIMInstance hostHardwareID : hostHardwareIDs) {
                    CIMInstance hstpc = HostManager.getHostnameANDOS(client, arrayId, hostHardwareID);
                    if (hstpc != null) {
                        SrcHostVO newHost = getSrcHostVO(client, hstpc, hostHardwareID, arrayId, false, "");
                        // Hardware IDs of the same host name are merged into one host
                        if (hostnameToHostMap.containsKey(newHost.getName())) {
                            // The merge is case-sensitive on the name and keeps the first VO,
                            // appending the later one's WWNs; two hardware IDs of a host H give
                            // one H with two WWNs.
                            hostnameToHostMap.get(newHost.getName()).getPortWWNs().addAll(newHost.getPortWWNs());
                        } else {
                            hostnameToHostMap.put(newHost.getName(), newHost);
                        }
                    }

                }
                // HashMap order is not defined, so the order of hosts in the list may differ
                // between calls.
                for (SrcHostVO host : hostnameToHostMap.values()) {
                    hostsList.add(host);
                }

                hostMap.put(arrayId, hostsList);
            } catch (WBEMException e) {
                logger.error("Get All Hosts failed", e);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
        }
        return hostsList;
    }

    /**
     * Maps each host that can see the volume to its presentations of that volume. It walks volume
     * to protocol controllers to privileges to hardware IDs and passes the controller instance as
     * the host, so the controller's ElementName and HostMode name the host. A hardware ID whose
     * name matches an existing key ignoring case adds its WWNs to that key; one with another name
     * but a WWN already held is dropped.
     */
    public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayId, String volumeID) throws OIUException {
        Map<SrcHostVO, List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();

        WBEMClient client = getClient(arrayId);
        CIMInstance volume = VolumeManager.getVolume(client, arrayId, volumeID);
        try {
            CloseableIterator<CIMInstance> hostsPC = client.associatorInstances(volume.getObjectPath(),
                    "HITACHI_SCSIPCForStorageVolume", "", "", "", true, null);
            while (hostsPC.hasNext()) {
                CIMInstance hstpc = hostsPC.next();
                CloseableIterator<CIMInstance> hostsAP = client.associatorInstances(hstpc.getObjectPath(),
                        "HITACHI_AuthorizedTarget", "HITACHI_AuthorizedPrivilege", "", "", true, null);
                while (hostsAP.hasNext()) {
                    CIMInstance hostAP = hostsAP.next();
                    CloseableIterator<CIMInstance> hostsHardwareID = client.associatorInstances(hostAP.getObjectPath(),
                            "HITACHI_AuthorizedSubject", "HITACHI_StorageHardwareID", "", "", true, null);
                    while (hostsHardwareID.hasNext()) {
                        CIMInstance hostHardwareID = hostsHardwareID.next();
                        // The presentation lookup is scoped by volumeID, so each host's list holds
                        // only its LUNs for this volume.
                        SrcHostVO hostVO = getSrcHostVO(client, hstpc, hostHardwareID, arrayId, true, volumeID);
                        if (hostVO != null) {
                            boolean foundDuplicate = false;
                            for (Map.Entry<SrcHostVO, List<SrcLUNVO>> entry : allPresentedHosts.entrySet()) {
                                if (entry.getKey().getName().equalsIgnoreCase(hostVO.getName())) {
                                    entry.getKey().getPortWWNs().addAll(hostVO.getPortWWNs());
                                    foundDuplicate = true;
                                } else if (entry.getKey().getPortWWNs().contains(hostVO.getPortWWNs().get(0))) {
                                    logger.info("Ignoring duplicate host with different name but same wwn.");
                                    foundDuplicate = true;
                                }
                            }
                            if (!foundDuplicate) {
                                // The host's own presentation list becomes the map value, so later
                                // changes to one show in the other.
                                allPresentedHosts.put(hostVO, hostVO.getPresentedVolumes());
                                logger.info("Added to presented hosts " + hostVO.getName());
                            }
                        }
                    }
                    hostsHardwareID.close();
                }
                hostsAP.close();
            }
            hostsPC.close();
        } catch (WBEMException e) {
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }

        return allPresentedHosts;
    }

    /**
     * Runs the getAllPresentedHosts walk for each volume in volList and gathers the hosts into one
     * map, so a host seen for several volumes keeps one key under the same name-then-WWN matching.
     * Any provider error raises an OIUException for the whole call.
     */
    public Map<SrcHostVO, List<SrcLUNVO>> getPresentedHostsForVolumes(String arrayId, List<SrcVolumeVO> volList)
            throws OIUException {
        Map<SrcHostVO, List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
        WBEMClient client = getClient(arrayId);
        for (SrcVolumeVO srcVol : volList) {
            String volumeID = srcVol.getObjectID().getId();
            CIMInstance volume = VolumeManager.getVolume(client, arrayId, volumeID);
            try {
                CloseableIterator<CIMInstance> hostsPC = client.associatorInstances(volume.getObjectPath(),
                        "HITACHI_SCSIPCForStorageVolume", "", "", "", true, null);
                while (hostsPC.hasNext()) {
                    CIMInstance hstpc = hostsPC.next();
                    CloseableIterator<CIMInstance> hostsAP = client.associatorInstances(hstpc.getObjectPath(),
                            "HITACHI_AuthorizedTarget", "HITACHI_AuthorizedPrivilege", "", "", true, null);
                    while (hostsAP.hasNext()) {
                        CIMInstance hostAP = hostsAP.next();
                        CloseableIterator<CIMInstance> hostsHardwareID = client.associatorInstances(
                                hostAP.getObjectPath(), "HITACHI_AuthorizedSubject", "HITACHI_StorageHardwareID", "",
                                "", true, null);
                        while (hostsHardwareID.hasNext()) {
                            CIMInstance hostHardwareID = hostsHardwareID.next();
                            SrcHostVO hostVO = getSrcHostVO(client, hstpc, hostHardwareID, arrayId, true, volumeID);
                            if (hostVO != null) {
                                boolean foundDuplicate = false;
                                for (Map.Entry<SrcHostVO, List<SrcLUNVO>> entry : allPresentedHosts.entrySet()) {
                                    boolean entryMatched = false;
                                    if (entry.getKey().getName().equalsIgnoreCase(hostVO.getName())) {
                                        entry.getKey().getPortWWNs().addAll(hostVO.getPortWWNs());
                                        foundDuplicate = true;
                                        entryMatched = true;
                                    } else if (entry.getKey().getPortWWNs().contains(hostVO.getPortWWNs().get(0))) {
                                        logger.info("Ignoring duplicate host with different name but same wwn.");
                                        foundDuplicate = true;
                                        entryMatched = true;
                                    }
                                    // Merge this host's presentations into the already known host
                                    if (entryMatched) {
                                        List<SrcLUNVO> presentedVolumesAlreadyAdded = entry.getValue();
                                        List<SrcLUNVO> presentedVolumes = hostVO.getPresentedVolumes();

                                        boolean volumeAlreadyAdded = false;
                                        boolean volumeAdded = false;
                                        for (SrcLUNVO presentedVolumeAlreadyAdded : presentedVolumesAlreadyAdded) {
                                            for (SrcLUNVO presentedVolume : presentedVolumes) {
                                                if (presentedVolumeAlreadyAdded.getVolumeName().equalsIgnoreCase(
                                                        presentedVolume.getVolumeName())) {
                                                    volumeAlreadyAdded = true;
                                                } else {
                                                    entry.getValue().add(presentedVolume);
                                                    volumeAdded = true;
                                                }
                                            }
                                            if (volumeAdded) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!foundDuplicate) {
                                    allPresentedHosts.put(hostVO, hostVO.getPresentedVolumes());
                                    logger.info("Added to presented hosts " + hostVO.getName());
                                }
                            }
                        }
                        hostsHardwareID.close();
                    }
                    hostsAP.close();
                }
                hostsPC.close();
            } catch (WBEMException e) {
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
        }
        return allPresentedHosts;
    }

    /**
     * Returns true when both lists are non-null, the same size, and share at least one WWN,
     * compared as non-hyphen strings ignoring case. For [A, B] against [B, C] it returns true on
     * B; lists of sizes 2 and 3 give false without comparing.
     */
    private boolean compareLists(List<WWN64> prevList, List<WWN64> newHostVOList) {
        if (prevList != null && newHostVOList != null && (prevList.size() == newHostVOList.size())) {
            for (WWN64 HostVOList : newHostVOList) {
                for (WWN64 prevListdata : prevList) {
                    if (prevListdata.toNonHyphenString().equalsIgnoreCase((HostVOList.toNonHyphenString())))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * For each host, walks the reverse path: hardware ID to privileges, to protocol controllers,
     * to storage volumes. Each volume is built with full presentations and only entries whose host
     * ID equals the host's ID, ignoring case, are kept; volumes with none are left out. Any error,
     * not only a provider error, is wrapped into one OIUException and stops the remaining hosts.
     */
    public Map<SrcVolumeVO, List<SrcLUNVO>> getPresentedVolumesForHosts(String arrayID, Set<SrcHostVO> srcHosts)
            throws OIUException {
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();

        WBEMClient client = getClient(arrayID);
        for (SrcHostVO srcHost : srcHosts) {
            try {
                String hostID = srcHost.getId().toString();
                // The host ID is the storage hardware InstanceID, the same value getSrcVolumeVO
                // puts as host ID in each presentation.
                CIMInstance host = HostManager.getHost(client, arrayID, hostID);
                CloseableIterator<CIMInstance> volumePC = client.associatorInstances(host.getObjectPath(),
                        "HITACHI_AuthorizedSubject", "", "", "", true, null);
                while (volumePC.hasNext()) {
                    CIMInstance volpc = volumePC.next();
                    CloseableIterator<CIMInstance> volumesAP = client.associatorInstances(volpc.getObjectPath(),
                            "HITACHI_AuthorizedTarget", "HITACHI_SCSIProtocolController", "", "", true, null);
                    while (volumesAP.hasNext()) {
                        CIMInstance volumeAP = volumesAP.next();
                        CloseableIterator<CIMInstance> storageVolumes = client.associatorInstances(
                                volumeAP.getObjectPath(), "HITACHI_SCSIPCForStorageVolume", "HITACHI_StorageVolume",
                                "", "", true, XPApiConstants.volProps);
                        while (storageVolumes.hasNext()) {
                            CIMInstance storageVolume = storageVolumes.next();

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
                    volumesAP.close();
                }
                volumePC.close();
            } catch (Exception e) {
                logger.error("Failed to retrieve volumes presented to host", e);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
            }
        }
        return allPresentedVolumes;
    }

    /**
     * Single-host form of getPresentedVolumesForHosts, taking the hardware InstanceID directly;
     * presentVolumesToHost uses it to learn which LUN numbers are already in use.
     */
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayID, String hostID) throws OIUException {
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();
        WBEMClient client = getClient(arrayID);

        try {
            CIMInstance host = HostManager.getHost(client, arrayID, hostID);
            CloseableIterator<CIMInstance> volumePC = client.associatorInstances(host.getObjectPath(),
                    "HITACHI_AuthorizedSubject", "", "", "", true, null);
            while (volumePC.hasNext()) {
                CIMInstance volpc = volumePC.next();
                CloseableIterator<CIMInstance> volumesAP = client.associatorInstances(volpc.getObjectPath(),
                        "HITACHI_AuthorizedTarget", "HITACHI_SCSIProtocolController", "", "", true, null);
                while (volumesAP.hasNext()) {
                    CIMInstance volumeAP = volumesAP.next();
                    CloseableIterator<CIMInstance> storageVolumes = client.associatorInstances(volumeAP.getObjectPath(),
                            "HITACHI_SCSIPCForStorageVolume", "HITACHI_StorageVolume", "", "", true,
                            XPApiConstants.volProps);
                    while (storageVolumes.hasNext()) {
                        CIMInstance storageVolume = storageVolumes.next();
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
                volumesAP.close();
            }
            volumePC.close();
        } catch (Exception e) {
            logger.error("Failed to retrieve volumes presented to host", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }

        return allPresentedVolumes;
    }

    /**
     * Takes the text before the first '(' of ErrorMethodology and matches it ignoring case against
     * each VolumeRedundancyEnum's string form, so X(Y) is looked up as X. A value with no '('
     * gives one part and returns UNKNOWN even if the whole string would match, as does a value
     * ending right after '(', since split drops the trailing empty part.
     */
    private VolumeRedundancyEnum getVolRedundancy(String raidStr) {
        String[] raidInfo = raidStr.split("\\(");
        if (raidInfo != null && raidInfo.length > 1) {
            for (VolumeRedundancyEnum value : VolumeRedundancyEnum.values()) {
                if (raidInfo[0].equalsIgnoreCase(value.toString())) {
                    return value;
                }
            }
        }
        return VolumeRedundancyEnum.UNKNOWN;
    }

    /**
     * Gets volume provision type enum.
     * 
     * @param volPrivisioning
     *            the vol privisioning
     * @param volInterExternal
     *            the vol inter external
     * @return the vol provision type
     */
    public static VolumeProvisionTypeEnum getVolProvisionType(boolean volPrivisioning, int volInterExternal) {
        // Thin provisioning wins over ConsistsOf: a thin volume is XP_TP whatever its code, so
        // getSrcVolumeVO never flags it as external.
        if (volPrivisioning)
            return VolumeProvisionTypeEnum.XP_TP;

        VolumeProvisionTypeEnum volumeProvisioning = null;
        // ConsistsOf 1 is internal, 2 external and 3 a mixture; 0 and any other value give
        // UNKNOWN.
        switch (volInterExternal) {
            case 0:
                volumeProvisioning = VolumeProvisionTypeEnum.UNKNOWN;
                break;
            case 1:
                volumeProvisioning = VolumeProvisionTypeEnum.XP_INTERNAL;
                break;
            case 2:
                volumeProvisioning = VolumeProvisionTypeEnum.XP_EXTERNAL;
                break;
            case 3:
                volumeProvisioning = VolumeProvisionTypeEnum.XP_MIXTURE;
                break;
            default:
                volumeProvisioning = VolumeProvisionTypeEnum.UNKNOWN;
        }
        return volumeProvisioning;
    }

    /**
     * Returns false only for Usage 1, 2, 32768 and 32769; every other code, 0 and negatives
     * included, counts as DR.
     */
    public static boolean isDRVolume(int volUsage) {
        switch (volUsage) {
            case 1:
            case 2:
            case 32768:
            case 32769:
                return false;
        }
        return true;
    }

    /**
     * Makes sure an initiator exists for the peer WWNs and returns it as a SrcHostVO; synchronized
     * on this instance, so concurrent calls run one at a time. If a hardware ID already matches
     * the first peer WWN it is reused and no paths are exposed. Otherwise ExposePaths on the
     * controller configuration service creates it, a returned job is polled, and the initiator is
     * looked up again. peerPortWWNs must hold at least one WWN.
     */
    public synchronized SrcHostVO createHost(String arrayId, List<WWN64> hostPortlist, String name,
            List<WWN64> peerPortWWNs, String migrationId) throws OIUException {

        String hostUID = null;
        int methRetCode = -1;
        WBEMClient client = getClient(arrayId);
        try {
            // Only the first peer WWN, in non-hyphen form, is used to detect an existing
            // initiator.
            CIMInstance initiator = HostManager.getHostWithStorID(client, arrayId, peerPortWWNs.get(0)
                    .toNonHyphenString());
            logger.info("createHost parameters- ");
            logger.info("portIds Values : " + peerPortWWNs.toString());
            if (initiator != null) {
                // The existing initiator's InstanceID becomes the host UID for the final lookup.
                hostUID = ((CIMProperty<String>) initiator.getProperty("InstanceID")).getValue().toString();
                logger.info("Initiator already found during createHost.");
                logger.info("Initiator - " + CIMInfo.toString(initiator));
            } else {

                // The array's controller configuration service receives the ExposePaths call.
                CIMInstance controller = ArrayManager.getControllerConfigService(client, arrayId);

                ArrayList<String> peerPortIds = new ArrayList<String>();
                for (WWN64 port : peerPortWWNs) {
                    peerPortIds.add(port.toNonHyphenString());
                }
                ArrayList<String> targetPortIds = new ArrayList<String>();
                for (WWN64 targetPort : hostPortlist) {
                    targetPortIds.add(targetPort.toNonHyphenString());
                }

                // ExposePaths takes the initiator WWNs, the target port WWNs from hostPortlist and
                // a null ProtocolControllers reference, all in non-hyphen form; one output slot is
                // provided for the provider to fill.
                CIMArgument<?>[] in = new CIMArgument[3];
                CIMArgument<?>[] out = new CIMArgument[1];
                CIMObjectPath cpOutJob = null;
                CIMObjectPath cpOutProtocolControllers = null;

                in[0] = new CIMArgument<Object[]>("InitiatorPortIDs", stringArrayDataType, peerPortIds.toArray());
                in[1] = new CIMArgument<Object[]>("TargetPortIDs", stringArrayDataType, targetPortIds.toArray());
                in[2] = new CIMArgument<Void>("ProtocolControllers", new CIMDataType("CIM_SCSIProtocolController",
                        14), null);
                // invokeMethod fills the out array in place, and methRetVal is the method's return
                // code.
                Object methRetVal = client.invokeMethod(controller.getObjectPath(), "ExposePaths", in, out);
                logger.info("invokeMethod - ExposePaths for createHost result : " + methRetVal.toString());
                // The return value is parsed from its string form; any code other than the two
                // accepted ones raises an OIUException before outputs are read.
                methRetCode = Integer.parseInt(methRetVal.toString());
                // 0 means done, 4096 means a job was started
                if (methRetCode != 0 && methRetCode != 4096) {
                    logger.error("ERROR:createHost Failed as return code is not 0 nor 4096, It is : " + methRetCode);
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
                }

                if (out.length == 0) {
                    logger.error("ERROR: createHost Output Parameter is null");
                    return null;
                } else {
                    // Output arguments are matched by name substring: one containing Job gives the
                    // job path, one containing ProtocolControllers the controller path. Null slots
                    // are only logged.
                    for (int i = 0; i < out.length; i++) {
                        if (out[i] == null) {
                            logger.error("ERROR: createHost Out Parameter is having a null value: " + out[i]);
                        } else {
                            @SuppressWarnings("unchecked")
                            CIMArgument<CIMObjectPath> cp = (CIMArgument<CIMObjectPath>) out[i];
                            if (cp.getName().toString().contains("Job")) {
                                cpOutJob = cp.getValue();
                            }
                            if (cp.getName().toString().contains("ProtocolControllers")) {
                                cpOutProtocolControllers = cp.getValue();
                            }
                        }
                    }
                }
                // Without a job reference nothing is polled and hostUID stays null, so the final
                // getHost call returns null.
                if (cpOutJob != null) {
                    CIMInstance jobInst = null;

                    // Poll the job every 5 seconds for up to 600 seconds
                    int i = 0;
                    do {
                        try {
                            CIMProperty<UnsignedInteger16[]> cpOperationalStatus;
                            CIMProperty<String> cpJobStatus;
                            jobInst = client.getInstance(cpOutJob, false, true, null);
                            logger.info("\n Job Instance  : " + jobInst.toString());
                            cpOperationalStatus = (CIMProperty<UnsignedInteger16[]>) jobInst
                                    .getProperty("OperationalStatus");
                            cpJobStatus = (CIMProperty<String>) jobInst.getProperty("JobStatus");
                            // The job counts as done when OperationalStatus holds both CIM_OK and
                            // CIM_COMPLETED, or JobStatus contains COMPLETED; JobStatus containing
                            // FAILED aborts, and any other state sleeps and polls again.
                            if (Arrays.asList(cpOperationalStatus.getValue()).containsAll(
                                    Arrays.asList(XPApiConstants.CIM_OK, XPApiConstants.CIM_COMPLETED))) {
                                logger.info("\n createHost Job is completed. OperationalStatus: "
                                        + cpOperationalStatus.getValue()[0]);
                                break;
                            } else if (cpJobStatus.getValue().toString().contains("FAILED")) {
                                logger.error("ERROR:Error Occurred while createHost job is running, job failed");
                                logger.error("\n createHost Job is FAILED. JobStatus: " + cpJobStatus.getValue().toString());
                                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));

                            } else if (cpJobStatus.getValue().toString().contains("COMPLETED")) {
                                logger.info("\n createHost Job is completed. JobStatus: " + cpJobStatus.getValue().toString());
                                break;
                            } else {
                                logger.info("\nWaiting for the createHost Job to be completed...");
                                logger.info("Current createHost OperationalStatus: "
                                        + cpOperationalStatus.getValue()[0].toString());
                                Thread.sleep(5000);
                            }
                        } catch (Exception e) {
                            logger.error("Create Host failed", e);
                            logger.error("Exception Occurred: " + e);
                            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
                        }
                        i++;
                    } while ((i * 5) < XPApiConstants.XP_SMIS_CONCRETE_JOB_TIMEOUT);
                    // A job that ended without a matching hardware ID leaves hostUID null.
                    CIMInstance newInitiator = HostManager.getHostWithStorID(client, arrayId, peerPortWWNs.get(0)
                            .toNonHyphenString());
                    if (newInitiator != null) {
                        hostUID = ((CIMProperty<String>) newInitiator.getProperty("InstanceID")).getValue().toString();
                        logger.info("newInitiator - " + CIMInfo.toString(newInitiator));
                    }
                }
            }
        } catch (WBEMException e) {
            logger.error("createHost failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        // Reads the host straight from the array, not from the cache, so it carries no
        // presentations.
        return getHost(arrayId, hostUID, false);
    }

    /**
     * Checks that the array and its SMI-S provider meet the firmware rules: builds a RulesManager
     * on the array's client, loads the rules and the array details, then delegates; it returns
     * normally only if both checks pass.
     */
    public void applyArrayAddRules(String arrayId) throws OIUException {
        RulesManager rulesManager = new RulesManager(getClient(arrayId));
        RulesImpls rules = RulesFactory.getRules();
        SrcArrayVO srcArrayVO = getSourceArray(arrayId);
        executeArrayAddRules(rulesManager, rules, srcArrayVO);
    }

    /**
     * Picks the rule entry for the array's model, compares the provider version with the entry's
     * agent version and the array firmware with its firmware version under the entry's operator,
     * and throws an OIUException for the first check that fails. The firmware string needs at
     * least three dash-separated numeric parts such as 12-34-56; fewer parts or non-numbers throw
     * unchecked exceptions out of this method.
     */
    public void executeArrayAddRules(RulesManager rulesManager, RulesImpls rules, SrcArrayVO srcArrayVO)
            throws OIUException {
        // Non-alphanumerics are stripped from both sides, so a model AB-12 matches a key written
        // AB 12 or AB12.
        String arrayModel = srcArrayVO.getModelType().replaceAll("[^a-zA-Z0-9]", "");
        String ruleModel = null;
        // Prefer an exact model match, otherwise take the last partial match
        for (String modelKey : rules.getSourceXPSupportedFW().keySet()) {
            // Containment is tested against the array model, so key AB matches model AB12; when
            // several keys match, the one visited last wins unless an exact match stops the loop,
            // and visiting order is that of the rules map.
            if (arrayModel.contains(modelKey.replaceAll("[^a-zA-Z0-9]", ""))) {
                ruleModel = modelKey;
            }
            if (arrayModel.equals(modelKey.replaceAll("[^a-zA-Z0-9]", ""))) {
                break;
            }
        }
        if (ruleModel == null)
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0004"));

        // The parts are major, minor and release in that order: 12-34-56 gives 12, 34 and 56.
        Integer arrayFirmwareMajorVersion = Integer.valueOf(srcArrayVO.getFwVersion().split("\\-")[0]);
        Integer arrayFirmwareMinorVersion = Integer.valueOf(srcArrayVO.getFwVersion().split("\\-")[1]);
        Integer arrayFirmwareRelVersion = Integer.valueOf(srcArrayVO.getFwVersion().split("\\-")[2]);
        // Provider versions come from the RulesManager built on the array's client and are parsed
        // as integers.
        Integer providerMajorVersion = Integer.valueOf(rulesManager.getProviderMajorVersion());
        Integer providerMinorVersion = Integer.valueOf(rulesManager.getProviderMinorVersion());
        Integer ruleFirmwareMajorVersion = (rules.getSourceXPSupportedFW().get(ruleModel).getMajor());
        Integer ruleFirmwareMinorVersion = (rules.getSourceXPSupportedFW().get(ruleModel).getMinor());
        Integer ruleFirmwareRelVersion = (rules.getSourceXPSupportedFW().get(ruleModel).getRelease());
        Integer ruleAgentMajorVersion = (rules.getSourceXPSupportedFW().get(ruleModel).getAgentMajor());
        Integer ruleAgentMinorVersion = (rules.getSourceXPSupportedFW().get(ruleModel).getAgentMinor());

        OperatorEnum operator = (rules.getSourceXPSupportedFW().get(ruleModel).getOperator());

        boolean agentOK = false;
        boolean arrayFirmwareOK = false;
        boolean ArrayMinorFirmwareOK = false;
        boolean ArrayRelFirmwareOK = false;
        // A negative rule value for minor or release means "any"
        switch (operator) {
            // GE accepts a higher provider major outright; with equal majors the minor must be at
            // least the rule's. Firmware passes with a higher major, or an equal major and higher
            // minor, or else with major, minor and release each at least the rule's. For rule
            // 5-2-10, array 5-3-0 passes on the minor, 5-2-10 passes by the fallback and 5-2-9
            // fails on the release.
            case GE:
                agentOK = providerMajorVersion > ruleAgentMajorVersion
                        || (providerMajorVersion.intValue() == ruleAgentMajorVersion.intValue()
                        && (providerMinorVersion >= ruleAgentMinorVersion || ruleAgentMinorVersion < 0));
                arrayFirmwareOK = (arrayFirmwareMajorVersion > ruleFirmwareMajorVersion)
                        || (arrayFirmwareMajorVersion.intValue() == ruleFirmwareMajorVersion.intValue()
                        && arrayFirmwareMinorVersion > ruleFirmwareMinorVersion);
                if (!arrayFirmwareOK) {
                    arrayFirmwareOK = (arrayFirmwareMajorVersion >= ruleFirmwareMajorVersion)
                            && ((arrayFirmwareMinorVersion >= ruleFirmwareMinorVersion) || ruleFirmwareMinorVersion < 0)
                            && ((arrayFirmwareRelVersion >= ruleFirmwareRelVersion) || ruleFirmwareRelVersion < 0);
                }
                break;
            // GT compares each part on its own: the provider major must exceed the rule's and
            // every firmware part must exceed its counterpart, so against rule 5-2-10 the array
            // 6-3-11 passes while 6-2-11 fails on the minor.
            case GT:
                agentOK = providerMajorVersion > ruleAgentMajorVersion
                        && (providerMinorVersion >= ruleAgentMinorVersion || ruleAgentMinorVersion < 0);
                arrayFirmwareOK = (arrayFirmwareMajorVersion > ruleFirmwareMajorVersion)
                        && (arrayFirmwareMinorVersion > ruleFirmwareMinorVersion)
                        && ((arrayFirmwareRelVersion > ruleFirmwareRelVersion) || ruleFirmwareRelVersion < 0);
                break;
            // LE needs the provider major at or below the rule's with the provider minor still at
            // least the rule's, and each firmware part at or below its counterpart.
            case LE:
                agentOK = providerMajorVersion <= ruleAgentMajorVersion
                        && (providerMinorVersion >= ruleAgentMinorVersion || ruleAgentMinorVersion < 0);
                arrayFirmwareOK = (arrayFirmwareMajorVersion <= ruleFirmwareMajorVersion)
                        && (arrayFirmwareMinorVersion <= ruleFirmwareMinorVersion)
                        && ((arrayFirmwareRelVersion <= ruleFirmwareRelVersion) || ruleFirmwareRelVersion < 0);

                break;
            // LT is the strict form of LE for the majors and the firmware parts; the provider
            // minor test is unchanged.
            case LT:
                agentOK = providerMajorVersion < ruleAgentMajorVersion
                        && (providerMinorVersion >= ruleAgentMinorVersion || ruleAgentMinorVersion < 0);
                arrayFirmwareOK = (arrayFirmwareMajorVersion < ruleFirmwareMajorVersion)
                        && (arrayFirmwareMinorVersion < ruleFirmwareMinorVersion)
                        && ((arrayFirmwareRelVersion < ruleFirmwareRelVersion) || ruleFirmwareRelVersion < 0);
                break;
            case EQ:
                agentOK = providerMajorVersion == ruleAgentMajorVersion
                        && (providerMinorVersion >= ruleAgentMinorVersion || ruleAgentMinorVersion < 0);
                arrayFirmwareOK = (arrayFirmwareMajorVersion == ruleFirmwareMajorVersion)
                        && (arrayFirmwareMinorVersion == ruleFirmwareMinorVersion);
                break;
            // An operator outside these cases leaves both flags false, so the provider check below
            // fails first.
            default:
                break;
        }

        // The provider check comes first, so when both fail the provider message is the one
        // reported.
        if (!agentOK) {
            logger.error("Unsupported SMI-S XP Provider version version " + rulesManager.toString());
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0023"));
        }

        if (!arrayFirmwareOK) {
            logger.error("Unsupported array version " + srcArrayVO.getFwVersion());
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0004"));
        }

    }

    /**
     * Presents the volumes to the host through HostManager and returns the exception map it
     * produces. Existing LUN numbers are gathered first and passed along; they come from each
     * already presented volume's full presentation list in the map key, which also holds
     * presentations to other hosts. If the client lookup fails, every volume is entered in the map
     * with that error instead of throwing.
     */
    public Map<String, String> presentVolumesToHost(String arrayId, SrcHostVO host, List<SrcVolumeVO> volumes)
            throws OIUException {
        Map<String, String> exceptionMap = new HashMap<String, String>();
        ArrayList<Long> existingLunNumbers = new ArrayList<Long>();
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumestoHost = getAllPresentedVolumes(arrayId, host.getId());
        for (Map.Entry<SrcVolumeVO, List<SrcLUNVO>> entry : allPresentedVolumestoHost.entrySet()) {
            logger.info("Existing Volume Name: : " + entry.getKey().getName());
            List<SrcLUNVO> hostPresentations = entry.getKey().getPresentations();
            for (SrcLUNVO hostPresentation : hostPresentations) {
                // getLun is converted through Long.valueOf, and repeated LUN numbers are kept.
                existingLunNumbers.add(Long.valueOf(hostPresentation.getLun()));
                logger.info("Existing LUN Number: : " + hostPresentation.getLun());
            }

        }
        WBEMClient client;
        try {
            client = getClient(arrayId);
        } catch (OIUException e) {
            logger.error("Not able to get client for array Id: " + arrayId);
            HostManager.setExceptionMap(volumes, exceptionMap, e.getMessage());
            return exceptionMap;
        }
        exceptionMap = HostManager.presentVolumesToHost(client, arrayId, host, volumes, existingLunNumbers);
        // Retry once after a pause if any volume failed
        if (exceptionMap.size() > 0) {
            try {
                // The pause is 90,000 ms; the second attempt's map replaces the first, so only
                // entries that remain after the retry are returned. An interrupt is logged and the
                // retry still runs at once.
                Thread.sleep(90000);
            } catch (InterruptedException interruptedException) {
                logger.error("Thread got interrupted");
            }
            exceptionMap = HostManager.presentVolumesToHost(client, arrayId, host, volumes, existingLunNumbers);
        }
        return exceptionMap;
    }

    /**
     * Counterpart of presentVolumesToHost without the LUN scan: removes the volumes from the host
     * through HostManager, retries once after the same 90 second pause when the returned map is
     * not empty, and never throws; a missing client is reported through the map for every volume.
     */
    public Map<String, String> unpresentVolumesFromHost(String arrayId, SrcHostVO host, List<SrcVolumeVO> volumes) {
        Map<String, String> exceptionMap = new HashMap<String, String>();
        WBEMClient client;
        try {
            client = getClient(arrayId);
        } catch (OIUException e) {
            logger.error("Not able to get client for array Id: " + arrayId);
            HostManager.setExceptionMap(volumes, exceptionMap, e.getMessage());
            return exceptionMap;
        }
        exceptionMap = HostManager.unpresentVolumesFromHost(client, arrayId, host, volumes);
        // Retry once after a pause if any volume failed
        if (exceptionMap.size() > 0) {
            try {
                Thread.sleep(90000);
            } catch (InterruptedException interruptedException) {
                logger.error("Thread got interrupted");
            }

            exceptionMap = HostManager.unpresentVolumesFromHost(client, arrayId, host, volumes);
        }
        return exceptionMap;
    }

    /**
     * Looks up the client registered by connect for the array; an unknown or disconnected array
     * gives an OIUException, which makes every per-array read and write fail early.
     */
    public WBEMClient getClient(String arrayId) throws OIUException {
        WBEMClient client = this.managementInterfaceConnections.get(arrayId);
        if (client == null) {
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0000"));
        }
        return client;
    }

    /**
     * Drops both cached lists for the array, after which any cached read for it throws until
     * getAllHosts and getVolumes have run uncached again.
     */
    synchronized public void clearCache(String arrayId) throws OIUException {
        if (hostMap.containsKey(arrayId))
            hostMap.remove(arrayId);
        if (volumeMap.containsKey(arrayId))
            volumeMap.remove(arrayId);
    }

    /**
     * Refreshes, by host ID, the cached host entries named in the set.
     */
    public void setHostsCacheData(String arrayId, Set<String> hostNamesListToBeCopied) {
        setObjectsInCache(arrayId, "host", hostNamesListToBeCopied);
    }

    /**
     * Refreshes, by volume ID, the cached volume entries named in the set.
     */
    public void setVolumesCacheData(String arrayId, Set<String> volumeNamesListToBeCopied) {
        setObjectsInCache(arrayId, "volume", volumeNamesListToBeCopied);

    }

    /**
     * Replaces selected entries of an array's cached host or volume list with fresh copies read
     * from the array. The IDs are copied into a CopyOnWriteArraySet, whose iterator works on a
     * snapshot, so removing each ID inside the loop is allowed. A null or empty set does nothing.
     * Because the cached list is the object held in the map, removals show in the cache at once;
     * new objects are appended and the list is put back only when at least one was read. Errors,
     * an unfilled cache included, are logged and not thrown.
     */
    private void setObjectsInCache(String arrayId, String type, Set<String> objNamesToBeCopied) {
        try {
            if (null != objNamesToBeCopied && objNamesToBeCopied.size() > 0) {
                Set<String> objNamesToBeCopiedCopy = new CopyOnWriteArraySet<String>();
                objNamesToBeCopiedCopy.addAll(objNamesToBeCopied);

                List<Object> newObjListToBeCopied = new ArrayList<Object>();

                Collection<Object> allObjList = new ArrayList<Object>();
                boolean cached = true;

                // type must be exactly host or, ignoring case, volume; any other value leaves an
                // empty list and nothing is read or stored.
                if (type.equals("host"))
                    allObjList = (Collection) getAllHosts(arrayId, cached, false);
                else if (type.equalsIgnoreCase("volume"))
                    allObjList = (Collection) getVolumes(arrayId, cached, false);
                if (allObjList != null) {
                    // Refresh each requested object from the array and replace it in the cache
                    cached = false;
                    for (String objId : objNamesToBeCopiedCopy) {
                        Object newObj = null;
                        for (Object obj : allObjList) {
                            // IDs are matched case-sensitively here, unlike in getHost and
                            // getVolume. The old object is removed and the loop left at once, so
                            // the list is not changed while still being iterated.
                            if (type.equals("host") && (((SrcHostVO) obj).getId().equals(objId))) {
                                newObj = getHost(arrayId, objId, cached);
                                allObjList.remove(obj);
                                break;
                            } else if (type.equalsIgnoreCase("volume")
                                    && (((SrcVolumeVO) obj).getObjectID().getId().equals(objId))) {
                                // Fresh volumes come with full presentations and fresh hosts
                                // without, because of what the direct getVolume and getHost paths
                                // build.
                                newObj = getVolume(arrayId, objId, cached);
                                allObjList.remove(obj);
                                break;
                            }
                        }
                        // An ID not found in the cache is still read from the array, so it is
                        // added as a new entry if it exists there.
                        if (newObj == null) {
                            if (type.equals("host"))
                                newObj = getHost(arrayId, objId, cached);
                            else if (type.equalsIgnoreCase("volume"))
                                newObj = getVolume(arrayId, objId, cached);
                        }

                        if (newObj != null)
                            newObjListToBeCopied.add(newObj);
                        objNamesToBeCopiedCopy.remove(objId);
                    }
                    if (newObjListToBeCopied.size() > 0) {
                        allObjList.addAll(newObjListToBeCopied);
                        if (type.equalsIgnoreCase("host"))
                            hostMap.put(arrayId, (List) allObjList);
                        else if (type.equalsIgnoreCase("volume"))
                            volumeMap.put(arrayId, (List) allObjList);

                    }
                }
            }
        } catch (OIUException ex) {
            logger.error("Exception while updating cache in setHostsCacheData() for arrayId: " + arrayId
                    + " and objNamesToBeCopied: " + objNamesToBeCopied + " , " + ex);
        }
    }

    /**
     * Both caches must hold the array, even when only one is read, or an OIUException is thrown;
     * an array whose hosts were read uncached but whose volumes were not yet read fails both
     * cached getAllHosts and cached getVolumes.
     */
    private void isCacheFilled(String arrayId) throws OIUException {
        if (!hostMap.containsKey(arrayId) || !volumeMap.containsKey(arrayId))
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00006"));
    }
}
