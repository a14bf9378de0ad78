/*
 * Turns parsed tpdtcl responses (TclObjectList trees) into the array's data objects, and turns
 * operation requests back into TCL commands. Most create methods follow one path:
 * XmlObjectTranslator builds objects from a list using getXlatMetaData(), TPDUidUtil gives each
 * one a UID under a parent UID, and version or model checks on the inherited client then patch
 * single fields. Per-instance synchronized maps cache name-to-UID lookups for volumes, hosts and
 * their sets; they are filled both by lazy CLI queries and as a side effect of createHosts,
 * createVolumes, createObjSets and createVvolDetails. A static per-array LD settings cache is
 * shared by all instances and dropped on disconnect. On the outbound side, operation XML elements
 * drive reflection on a data object to produce parameter names and values, and sendOperation runs
 * the command on a socket from the factory, turning a failed state into TPDOperationException.
 */
package com.zennoro.inform.comm.tcl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.comm.tcl.processor.xml.TPDClassMethodTracker;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.CpgsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.LdsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.VolumesCreator;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.comm.tcl.util.TPDXmlUtil;
import com.zennoro.inform.comm.tcl.xml.TPDTclOperationsDefsXMLReader;
import com.zennoro.inform.comm.tcl.xml.TPDTclOperationsXMLReader;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDLicenseFeature;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDDiskPosition;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.cage.TPDCageDisk;
import com.zennoro.inform.data.cage.TPDCageInterfaceCard;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPort;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPortSFP;
import com.zennoro.inform.data.cage.TPDCageType;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.cage.TPDMagazine;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDBatteryLog;
import com.zennoro.inform.data.env.TPDCageCoolingFan;
import com.zennoro.inform.data.env.TPDCageFan;
import com.zennoro.inform.data.env.TPDCagePowerSupply;
import com.zennoro.inform.data.env.TPDFan;
import com.zennoro.inform.data.env.TPDNodeFan;
import com.zennoro.inform.data.env.TPDNodePowerSupply;
import com.zennoro.inform.data.env.TPDSystemFan;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.node.TPDControllerCPU;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.TPDInternalDrive;
import com.zennoro.inform.data.node.TPDMicroControllerUnit;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.node.TPDPhysicalMemory;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetSummary;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.opdef.TPDParamBoolean;
import com.zennoro.inform.data.opdef.TPDParamChap;
import com.zennoro.inform.data.opdef.TPDParamDateTime;
import com.zennoro.inform.data.opdef.TPDParamIP;
import com.zennoro.inform.data.opdef.TPDParamISCSIName;
import com.zennoro.inform.data.opdef.TPDParamLDSetting;
import com.zennoro.inform.data.opdef.TPDParamLPID;
import com.zennoro.inform.data.opdef.TPDParamList;
import com.zennoro.inform.data.opdef.TPDParamLongList;
import com.zennoro.inform.data.opdef.TPDParamNum;
import com.zennoro.inform.data.opdef.TPDParamPersonaList;
import com.zennoro.inform.data.opdef.TPDParamRange;
import com.zennoro.inform.data.opdef.TPDParamText;
import com.zennoro.inform.data.opdef.TPDParamWWN;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.port.TPDAllInitiator;
import com.zennoro.inform.data.port.TPDCNAPort;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDFCoEData;
import com.zennoro.inform.data.port.TPDFSPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDISCSISession;
import com.zennoro.inform.data.port.TPDISCSIVLAN;
import com.zennoro.inform.data.port.TPDNetPort;
import com.zennoro.inform.data.port.TPDNetPortIPv4;
import com.zennoro.inform.data.port.TPDNetPortIPv6;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortLESB;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCFCData;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.port.TPDSASPort;
import com.zennoro.inform.data.port.TPDSFPMonitor;
import com.zennoro.inform.data.port.TPDZone;
import com.zennoro.inform.data.port.TPDZoneMember;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDLdData;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDLdUsage;
import com.zennoro.inform.data.provisioning.TPDRCopyVolumeAccess;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSetting;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.provisioning.TPDTemplateValue;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeCpg;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeCpgList;
import com.zennoro.inform.data.provisioning.compact.TPDCompactLdData;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLd;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCondition;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.util.DeDuper;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDLdSettingsUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.dom4j.Element;

/**
 * Abstract class that translates CLI (TCL session) data into data objects and builds TCL
 * commands for operations.
 */
public abstract class TPDCliDataTranslator extends TPDCliClient {

    /* logger */
    private static final Logger logger = Logger.getLogger(TPDCliDataTranslator.class);

    /* name->UID maps */
    private Map<String, String> volNameUidMap = null;
    /**
     * All four name maps stay null when the protected no-argument constructor is used; only the
     * public constructor creates them. Each maps a plain or set-prefixed name to the UID built for
     * it, and entries are only ever added or overwritten, never removed, for the life of the
     * translator.
     */
    private Map<String, String> hostNameUidMap = null;
    private Map<String, String> volSetNameUidMap = null;
    private Map<String, String> hostSetNameUidMap = null;
    /**
     * Read only by createPorts and changed only through treatLossSyncAsNormal(boolean). When true,
     * ports created afterwards whose actual numeric state is 4 get overall state NORMAL; ports
     * already created keep the state they were given.
     */
    private boolean treatLossSyncAsNormal = false;

    /**
     * Static, so it is shared by every translator instance in the process. It is keyed by array
     * UID, filled lazily by makeLdSettings through computeIfAbsent, and the entry for one array is
     * removed in disconnect. Callers never receive the cached object itself, because
     * makeLdSettings returns the result of clone().
     */
    private static ConcurrentMap<String, TPDLdSettings> ldSettingsMap =
            new ConcurrentHashMap<String, TPDLdSettings>();

    /**
     * Name prefixes tested with startsWith in createLds and createCompactLds. They mark an LD as a
     * system LD only when its usage did not already do so.
     */
    private static final String[] SYSTEM_LDNAME_PREFIXES = {".srdata.", "admin."};

    /**
     * Creates a new TCL data translator. This constructor is protected and should be accessed by
     * subclasses only.
     */
    protected TPDCliDataTranslator() {

    }

    /**
     * Creates a new TCL data translator.
     * 
     * @param connection the connection data
     * @param tempConnection if true, a new TCL session will be established immediately
     * @param validateCert a certificate validation interface
     */
    public TPDCliDataTranslator(final TPDCommInfo connection, final boolean tempConnection,
            TPDValidateCertificateIfc validateCert) {
        // The parent sets up the connection first, so the maps below are created after the client
        // exists; nothing here talks to the array.
        super(connection, tempConnection, validateCert);
        // Each map is wrapped with Collections.synchronizedMap so single get, put and containsKey
        // calls are synchronized. The maps start empty and are filled on demand by the UID lookups
        // and by the create methods.
        volNameUidMap = Collections.synchronizedMap(new HashMap<String, String>());
        hostNameUidMap = Collections.synchronizedMap(new HashMap<String, String>());
        volSetNameUidMap = Collections.synchronizedMap(new HashMap<String, String>());
        hostSetNameUidMap = Collections.synchronizedMap(new HashMap<String, String>());
    }

    @Override
    public void disconnect() {
        // The array UID is read before super.disconnect() so the cached LD settings for this array
        // can be removed by key while it is still known.
        final String arrayUID = getArrayUID();
        // A null UID is skipped because ConcurrentHashMap.remove rejects null keys; in that case
        // the static cache is left as it is.
        if (arrayUID != null) {
            ldSettingsMap.remove(arrayUID);
        }
        super.disconnect();
    }

    /**
     * If set to true, loss of sync will be treated as normal state. The argument and the old value
     * must be different to set the flag.
     * 
     * @param treatAsNormal specify how to treat loss of sync
     * @return true if new value was set
     */
    public boolean treatLossSyncAsNormal(boolean treatAsNormal) {
        // Returns true only when the value really changes. Example: calling with true while the
        // flag is false sets it and returns true; calling with true again returns false and
        // changes nothing.
        if (treatLossSyncAsNormal != treatAsNormal) {
            treatLossSyncAsNormal = treatAsNormal;
            return true;
        }
        return false;
    }

    /**
     * Gets the UID of the given volume. If the volume is not found in the cache of UIDs, a new
     * query is sent to the CLI. The given socket is used only for volume set lookups.
     * 
     * @param cliSocket socket to use for volume set queries
     * @param volumeName the volume name
     * @return the volume UID
     */
    protected String getVolumeUID(TPDCliSocket cliSocket, String volumeName) {
        // Lookup order: a null name gives null, a set-prefixed name is handed to getVolumeSetUID,
        // and a plain name is answered from the cache. Only on a miss is one GET_VV query for that
        // single volume sent, using the inherited sendCommandQuiet rather than cliSocket.
        if (volumeName == null) {
            return null;
        }

        // check if it's a volume set
        if (TPDObjectSet.isObjectSet(volumeName)) {
            return getVolumeSetUID(cliSocket, volumeName);
        }

        // If the query fails or yields no usable name and ID, updateNameUidMap stores nothing, so
        // this call returns null and the next call for the same name queries again.
        if (!volNameUidMap.containsKey(volumeName)) {
            TPDCliResponse getvv =
                    sendCommandQuiet(TclDynamicCommands.GET_VV.get().objectName(volumeName)
                            .build());
            updateNameUidMap(volNameUidMap, getvv, "getvvInd");
        }
        return volNameUidMap.get(volumeName);
    }

    /**
     * Gets the UID of the given host.
     * 
     * @param cliSocket socket to use
     * @param hostName host name
     * @return UID of the host
     */
    protected String getHostUID(TPDCliSocket cliSocket, String hostName) {
        // Same pattern as getVolumeUID: null gives null, set names go to getHostSetUID, and a
        // cache miss sends one GET_HOST query for the single host.
        if (hostName == null) {
            return null;
        }

        // check if it's a host set
        if (TPDObjectSet.isObjectSet(hostName)) {
            return getHostSetUID(cliSocket, hostName);
        }

        // A host that cannot be resolved leaves no entry, so each later call repeats the query and
        // returns null until the host appears.
        if (!hostNameUidMap.containsKey(hostName)) {
            TPDCliResponse gethost =
                    sendCommandQuiet(TclDynamicCommands.GET_HOST.get().objectName(hostName)
                            .build());
            updateNameUidMap(hostNameUidMap, gethost, "gethostInd");
        }
        return hostNameUidMap.get(hostName);
    }

    /**
     * Gets the UID of the volume set. Getting the set information is only permitted if the array is
     * running 2.3.1 or newer.
     * 
     * @param cliSocket socket to use
     * @param setName set name to look up
     * @return the UID of the set, null if not found
     */
    private String getVolumeSetUID(TPDCliSocket cliSocket, String setName) {
        // The null and prefix checks repeat the caller's so the method gives null for any input
        // that is not a set name, without querying.
        if (setName == null) {
            return null;
        }

        if (!TPDObjectSet.isObjectSet(setName)) {
            return null;
        }

        // only 2.3.1 can get this info
        if (!super.isValidVersion("2.3.1", null)) {
            return null;
        }

        // On a miss the whole GET_VV_SET listing is fetched, not just the one set, so a single
        // query fills the cache for every volume set the array reports. A set that is still absent
        // afterwards returns null.
        if (!volSetNameUidMap.containsKey(setName)) {
            TPDCliResponse getset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);
            updateNameUidMap(volSetNameUidMap, getset, "getsetInd");
        }
        return volSetNameUidMap.get(setName);
    }

    /**
     * Gets the UID of the host set. Getting the set information is only permitted if the array is
     * running 2.3.1 or newer.
     * 
     * @param cliSocket socket to use
     * @param setName set name to look up
     * @return the UID of the set, null if not found
     */
    private String getHostSetUID(TPDCliSocket cliSocket, String setName) {
        // Host-set counterpart of getVolumeSetUID, with the same prefix check and the same 2.3.1
        // version gate.
        if (setName == null) {
            return null;
        }

        if (!TPDObjectSet.isObjectSet(setName)) {
            return null;
        }

        // only 2.3.1 can get this info
        if (!super.isValidVersion("2.3.1", null)) {
            return null;
        }

        // A miss fetches every host set with GET_HOST_SET, filling the cache for all of them in
        // one query.
        if (!hostSetNameUidMap.containsKey(setName)) {
            TPDCliResponse getset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
            updateNameUidMap(hostSetNameUidMap, getset, "getsetInd");
        }
        return hostSetNameUidMap.get(setName);
    }

    /**
     * Updates name to UID map based on a get volume/host response.
     * 
     * @param nameUidMap the map to update
     * @param response the response
     * @param getifc interface for the response
     */
    private void updateNameUidMap(Map<String, String> nameUidMap, TPDCliResponse response,
            String getifc) {

        // A null response or a non-OK state leaves the map untouched; the caller then sees a miss
        // and returns null.
        if (response == null || !response.isStateOK()) {
            return;
        }

        updateNameUidMap(nameUidMap, response.getObjectsList(), getifc);
    }

    /**
     * Updates name to UID map based on a list of objects.
     * 
     * @param nameUidMap the map to update
     * @param objectsList the list of objects
     * @param getifc interface for the objects
     */
    private void updateNameUidMap(Map<String, String> nameUidMap, List<TclObjectList> objectsList,
            String getifc) {

        // An empty or null list is a no-op, so a response with no objects never clears earlier
        // entries.
        if (objectsList == null || objectsList.isEmpty()) {
            return;
        }

        // No UID can be built without the array UID, so nothing is cached until the client knows
        // which array it is connected to.
        final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return;

        }
        // Each object list is one volume, host or set record from the response.
        objectsList.forEach(objectList -> {

            // getifc chooses both the interface index used to read the name and which UID builder
            // runs below. Any getifc other than the three handled values leaves UID null, so
            // nothing is stored.
            String name = TclXlatUtil.getString(getTclIfcDataTracker(), objectList, getifc, "name");
            if (name != null) {
                String UID = null;

                if (getifc.equals("getvvInd")) {
                    UID = makeVolumeUID(objectList, arrayUID);
                } else if (getifc.equals("gethostInd")) {
                    UID = makeHostUID(objectList, arrayUID);
                } else if (getifc.equals("getsetInd")) {
                    // add the set prefix to the name before adding the UID to the map
                    name = TPDObjectSet.addPrefix(name);
                    // Set names are stored with the set prefix added, matching the prefixed form
                    // that getVolumeUID and getHostUID receive and test with isObjectSet.
                    UID = makeObjSetUID(objectList, arrayUID);
                }

                // A record with no name or an ID of -1 yields a null UID from the builders and is
                // skipped.
                if (UID != null) {
                    // DeDuper.intern shares equal strings across many cached entries. A later
                    // record for the same name overwrites the earlier UID, so the newest response
                    // wins.
                    nameUidMap.put(DeDuper.intern(name, "updateNameUidMap:name"),
                            DeDuper.intern(UID, "updateNameUidMap:UID"));
                }

            }
        });
    }

    /**
     * Update the name->UID map based on the given list of volumes
     * 
     * @param nameUidMap the map to update
     * @param volumes the volumes
     */
    private void updateNameUidMap(Map<String, String> nameUidMap, List<TPDVolume> volumes) {

        // Used by createVolumes to refresh the volume cache from already translated volumes
        // instead of raw lists.
        if (volumes == null || volumes.isEmpty()) {
            return;
        }

        final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return;
        }

        for (TPDVolume vol : volumes) {
            String name = vol.getName();
            long id = vol.getID();

            // Volumes with no name or an ID of -1 are skipped. The UID comes from TPDUuidTracker
            // keyed by the volume class, array UID, name and ID, the same key shape as
            // makeVolumeUID.
            if (name != null && id != -1) {
                String UID =
                        TPDUuidTracker.getInstance().getUUID(TPDVolume.class, arrayUID, name, id);
                if (UID != null) {
                    nameUidMap.put(DeDuper.intern(name, "updateNameUidMap:name"),
                            DeDuper.intern(UID, "updateNameUidMap:UID"));
                }

            }
        }
    }

    /**
     * Creates a new storage array object.
     * 
     * @param getsysList the getsys list
     * @param versionsList the versions list
     * @param goldenLicense true if golden license should be created
     * @param getlicList the getlic list
     * @param getlicrawList the getlicraw list
     * @param getnetList the getnet list
     * @return the full TPDStorageArray object
     */
    protected TPDStorageArray createStorageArray(final TclObjectList getsysList,
            final List<TclObjectList> versionsList, final boolean goldenLicense,
            final TclObjectList getlicList, final TclObjectList getlicrawList,
            final TclObjectList getnetList) {

        // The array is translated from the getsys list. Its UID, set by TPDUidUtil below, becomes
        // the parent UID for every child built in this method.
        TPDStorageArray array =
                XmlObjectTranslator.makeObject(getArrayUID(), TPDStorageArray.class,
                        getsysList, getXlatMetaData());

        TPDUidUtil.setUID(array);
        String arrayUID = array == null ? null : array.getUID();
        // If translation failed or no UID could be set, the whole array is abandoned and null is
        // returned, so callers must handle a null array.
        if (arrayUID == null) {
            return null;
        }

        // Uptime comes from the inherited client rather than from getsys, and ipAddress is the
        // inherited connection field.
        array.setUptime(super.getSystemUptime());
        array.setIpAddress(ipAddress);

        // The manufacturer is a fixed string rather than a value read from the array.
        array.setManufacturer("3PAR");
        array.setSystemFans(createSystemFans(getsysList, arrayUID));
        // Admin network ports are only set when a getnet list was supplied.
        if (getnetList != null) {
            array.setAdminPorts(createNetPorts(getnetList, arrayUID));
        }

        // versions
        if (versionsList != null) {
            // main version
            array.setVersion(TclXlatUtil.getVersion(arrayUID, null, versionsList.get(0)));

            // other components
            List<TPDVersion> temp = new ArrayList<TPDVersion>();
            // Entry 0 of versionsList is the main system version and entries 1 onward are
            // component versions, so a non-null versionsList must have at least one entry because
            // get(0) is called without a size check.
            boolean v231 = super.isValidVersion("2.3.1", null);
            for (int i = 1; i < versionsList.size(); i++) {
                TPDVersion version =
                        TclXlatUtil.getVersion(arrayUID, getTclIfcDataTracker(), versionsList.get(i));
                // skip the GUI component version on 2.3.1 and newer
                boolean addVersion = !v231 || !version.getName().toUpperCase().contains("GUI");
                // Example: on an array that passes the 2.3.1 check, a component whose name
                // uppercases to contain GUI is dropped; on an array that fails the check v231 is
                // false and every component is kept with a UID under the array.
                if (addVersion) {
                    TPDUidUtil.setUID(arrayUID, version);
                    temp.add(version);
                }
            }
            array.setCompVersions(temp);
        }

        // license
        if (getlicList != null) {
            TPDLicense license = null;

            if (goldenLicense) {
                license = new TPDLicense();
                license.setParentUID(arrayUID);
                license.setRaw(getlicList.toString());

                // store all types of license enabled
                license.setDomainsEnabled(true);
                license.setRemoteCopyEnabled(true);
                license.setThinProvEnabled(true);
                license.setThinConvEnabled(true);
                license.setVirtCopyEnabled(true);
                license.setDynOptEnabled(true);

                if (super.isValidVersion("2.3.1.136", null)) {
                    license.setVirtLockEnabled(true);
                }

                if (super.isValidVersion("3.1.2.110", null)) {
                    license.setAOEnabled(true);
                }

                if (super.isValidVersion("3.1.2", null)) {
                    license.setSREnabled(true);
                }
                // A single 3.1.1 check turns on peer motion, online import and storage federation
                // together.
                if (super.isValidVersion("3.1.1", null)) {
                    license.setPeerMotionEnabled(true);
                    license.setOnlineImportEnabled(true);
                    license.setStorageFederationEnabled(true);
                }

                if (super.isValidVersion("3.1.2.203", null)) {
                    license.setQOSEnabled(true);
                }

                if (super.isValidVersion("3.1.2.336", null)) {
                    license.setDAREncryptionEnabled(true);
                }

                if (super.isValidVersion("3.1.3.6", null)) {
                    license.setFileEnabled(true);
                }

            } else {
                // standard method of getting license
                license =
                        XmlObjectTranslator.makeObject(arrayUID, TPDLicense.class,
                                getlicList, getXlatMetaData());
                // The raw license text is attached only when both the translated license and the
                // getlicraw list exist; otherwise a warning records which of the two was null.
                if (license != null && getlicrawList != null) {
                    // add the raw license
                    license.setRaw(getlicrawList.toStringNoBrackets());
                } else {
                    logger.warnf(
                            "Could not set the raw license, because the license is %s and the raw license is %s",
                            license == null ? "null" : "not null", (getlicrawList == null)
                                    ? "null" : "not null");
                }
            }
            // license is ready
            TPDUidUtil.setUID(arrayUID, license);

            // set feature UIDs and remove Unknown feature names
            List<TPDLicenseFeature> features = license.getFeatures();
            // A missing feature list is replaced by an empty list stored on the license, so the
            // suite entry and the filtering below always work on a list the license holds.
            if (features == null) {
                features = new ArrayList<TPDLicenseFeature>();
                license.setFeatures(features);
            }

            // The golden license gets one extra feature named from the API resource bundle key
            // License.SUITE.
            if (goldenLicense) {
                TPDLicenseFeature suite = new TPDLicenseFeature();
                suite.setName(TPDI18N.getString("API", "License.SUITE"));

                features.add(suite);
            }

            // Runs after the suite feature is added, so that entry also receives a UID under the
            // license UID; Unknown Feature entries are removed here.
            setUIDAndRemoveUnknownFeatures(license.getUID(), features);

            // DynOpt is also turned on when the feature list names the tuner feature, even if
            // translation left the flag off. The check runs after Unknown Feature entries were
            // removed.
            if (!license.isDynOptEnabled()) {
                if (license.containsFeature("System Tuner & Dynamic Optimization")) {
                    license.setDynOptEnabled(true);
                }
            }

            // set in array
            array.setLicense(license);
        }

        // Model flags come from the inherited client and are set whether or not a license list was
        // given.
        array.setTitan(isTitan());
        array.setEOS(isEOS());

        return array;
    }

    /**
     * Walks with an explicit Iterator so matching entries can be removed during the loop. Names
     * equal to "Unknown Feature", ignoring case, are dropped, and every other feature gets a UID
     * under parentUid. Example: [A, unknown feature, B] leaves [A, B], both with UIDs. The list
     * must be modifiable.
     */
    protected void setUIDAndRemoveUnknownFeatures(String parentUid, List<TPDLicenseFeature> features) {
        Iterator<TPDLicenseFeature> featuresIt = features.iterator();
        while (featuresIt.hasNext()) {
            TPDLicenseFeature feature = featuresIt.next();
            if (TPDStringUtil.nonNullEqualsIgnoreCase(feature.getName(), "Unknown Feature")) {
                featuresIt.remove();
            } else {
                TPDUidUtil.setUID(parentUid, feature);
            }
        }
    }

    /**
     * Creates controller nodes.
     * 
     * @param cliSocket socket to use
     * @param nodesList the nodes list
     * @param arrayUID the unique ID of the array
     * @param includeComp create node components
     * @param includeEnv create node power supplies and battery
     * @return list of nodes
     */
    protected List<TPDControllerNode> createNodes(TPDCliSocket cliSocket,
            List<TclObjectList> nodesList, String arrayUID, boolean includeComp, boolean includeEnv) {

        // get environmental components
        List<TPDBattery> batteries = null;
        // Battery and battery-log queries are sent once for all nodes, not per node, and only when
        // includeEnv is set.
        List<TPDBatteryLog> batLogs = null;
        if (includeEnv) {
            TPDCliResponse getbat = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_BATTERY);
            TPDCliResponse getbatlog =
                    cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_BATTERY_LOG);

            // A null or non-OK response leaves the list null, which findBattery treats as no
            // batteries at all.
            if (getbat != null && getbat.isStateOK()) {
                batteries =
                        XmlObjectTranslator.makeObjects(arrayUID, TPDBattery.class,
                                getbat.getObjectsList(), getXlatMetaData());
            }
            if (getbatlog != null && getbatlog.isStateOK()) {
                batLogs =
                        XmlObjectTranslator.makeObjects(arrayUID, TPDBatteryLog.class,
                                getbatlog.getObjectsList(), getXlatMetaData());
            }
        }

        // process nodes
        List<TPDControllerNode> nodes = new ArrayList<TPDControllerNode>();
        // nodesList must not be null. Null or empty entries, and nodes that fail to translate or
        // get no UID, are skipped without a log.
        for (TclObjectList nodeList : nodesList) {
            if (nodeList == null || nodeList.isEmpty()) {
                continue;
            }

            TPDControllerNode node = createNode(nodeList, arrayUID);
            if (node == null) {
                continue;
            }

            // Component and environment work is skipped once the socket factory reports it is
            // disconnecting, but nodes already created are still returned, possibly without those
            // parts.
            if (includeComp && !cliSocketFactory.isDisconnecting()) {
                // set components
                setNodeComponents(node, nodeList);
            }

            if (includeEnv && !cliSocketFactory.isDisconnecting()) {
                // When isTitan() and isChimera() are both false, each power supply is matched to a
                // battery by node and power-supply ID. Otherwise power supplies get no battery,
                // and one battery is found per node with psID -1, which skips the power-supply
                // match.
                if (!super.isTitan() && !super.isChimera()) {
                    // set power supplies & batteries
                    node.setPowerSupplies(createNodePowerSupplies(nodeList, batteries, batLogs,
                            node.getID(), node.getUID()));
                } else {
                    // power supplies are created without batteries; the battery is not tied to
                    // a power supply and is set on the node instead
                    node.setPowerSupplies(createNodePowerSupplies(nodeList, null, null,
                            node.getID(), node.getUID()));

                    TPDBattery battery =
                            findBattery(batteries, batLogs, node.getID(), -1L, node.getUID());
                    // The found battery has its power supply ID cleared to -1 and onNode set;
                    // inside this branch isTitan() or isChimera() is true, so setOnNode always
                    // receives true here.
                    if (battery != null) {
                        battery.setPowerSupplyID(-1);
                        battery.setOnNode(super.isTitan() || super.isChimera());
                    }
                    node.setBattery(battery);

                }
            }

            // Runs for every node, including ones without components; it only acts on arrays
            // passing the 3.1.1 check that are neither Titan nor Chimera.
            resetNonTitanComponents(node);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Each component list is translated from the same node list and given UIDs under the node UID,
     * so node.getUID() must already be set; createNode returns null otherwise, which keeps such
     * nodes from reaching here.
     */
    private void setNodeComponents(TPDControllerNode node, TclObjectList nodeList) {

        // PCI cards
        List<TPDPCICard> pciObjs =
                XmlObjectTranslator.makeObjects(node.getArrayUID(), TPDPCICard.class,
                        nodeList, getXlatMetaData());
        for (TPDBaseObject pciObj : pciObjs) {
            TPDUidUtil.setUID(node.getUID(), (TPDPCICard) pciObj);
        }
        node.setPCICards(pciObjs);

        // controller CPUs
        List<TPDControllerCPU> cpuObjs =
                XmlObjectTranslator.makeObjects(node.getArrayUID(),
                        TPDControllerCPU.class, nodeList, getXlatMetaData());
        for (TPDControllerCPU cpuObj : cpuObjs) {
            TPDUidUtil.setUID(node.getUID(), cpuObj);
        }
        node.setCPUs(cpuObjs);

        // physical memory
        List<TPDPhysicalMemory> memObjs =
                XmlObjectTranslator.makeObjects(node.getArrayUID(),
                        TPDPhysicalMemory.class, nodeList, getXlatMetaData());
        for (TPDBaseObject memObj : memObjs) {
            TPDUidUtil.setUID(node.getUID(), (TPDPhysicalMemory) memObj);
        }
        node.setPhysicalMems(memObjs);

        // internal drives
        List<TPDInternalDrive> ideObjs =
                XmlObjectTranslator.makeObjects(node.getArrayUID(),
                        TPDInternalDrive.class, nodeList, getXlatMetaData());
        for (TPDInternalDrive ideObj : ideObjs) {
            TPDUidUtil.setUID(node.getUID(), ideObj);
        }
        node.setIDEDrives(ideObjs);

        // micro controller unit
        if (super.isValidVersion("3.1.1", null)) {
            // Only the first translated MCU is used. Its UID is set under the node, its
            // manufacturer is a fixed string and its ID is forced to 0.
            List<TPDMicroControllerUnit> mcuObjs =
                    XmlObjectTranslator.makeObjects(node.getArrayUID(), TPDMicroControllerUnit.class,
                            nodeList, getXlatMetaData());
            if (!(mcuObjs == null || mcuObjs.isEmpty())) {
                TPDMicroControllerUnit mcu = mcuObjs.get(0);

                // set UID
                TPDUidUtil.setUID(node.getUID(), mcu);
                mcu.setManufacturer("3PAR");
                mcu.setID(0L);

                TPDOverallState overallState = TPDOverallState.UNKNOWN;
                // Maps the MCU's actual state ID to an overall state: 0 and 4 give FAILED, 5 and 6
                // give DEGRADED, and every other value gives NORMAL. Example: state ID 5 gives
                // DEGRADED. mcu.getState() and its ID must be non-null here or this line throws.
                switch (mcu.getState().getID().intValue()) {
                    case 0:
                    case 4:
                        overallState = TPDOverallState.FAILED;
                        break;
                    case 5:
                    case 6:
                        overallState = TPDOverallState.DEGRADED;
                        break;
                    default:
                        overallState = TPDOverallState.NORMAL;
                        break;
                }

                mcu.setOverallState(overallState);
                node.setMcu(mcu);

            }
        }

    }

    /**
     * Sets service LED values to null on PCI cards, internal drives, node power supplies and their
     * batteries, so those fields carry no value. Only arrays passing the 3.1.1 check that are
     * neither Titan nor Chimera are touched; other models keep the translated values.
     */
    private void resetNonTitanComponents(TPDControllerNode node) {

        if (super.isValidVersion("3.1.1", null) && !super.isTitan() && !super.isChimera()) {

            List<TPDPCICard> pciCards = node.getPCICards();
            if (pciCards != null) {
                for (TPDPCICard pciCard : pciCards) {
                    pciCard.setServiceLED(null);
                }
            }

            List<TPDInternalDrive> ideDrives = node.getIDEDrives();
            if (ideDrives != null) {
                for (TPDInternalDrive ideDrive : ideDrives) {
                    ideDrive.setServiceLED(null);
                }
            }

            List<TPDNodePowerSupply> powerSupplies = node.getPowerSupplies();
            if (powerSupplies != null) {
                for (TPDNodePowerSupply powerSupply : powerSupplies) {
                    powerSupply.setServiceLED(null);
                    TPDBattery battery = powerSupply.getBattery();
                    if (battery != null) {
                        battery.setServiceLED(null);
                    }
                }
            }
        }

    }

    /**
     * Each node entry wraps its data under the getnodeInd interface's nodeList field, and the
     * first inner list holds the node's own fields. A missing level, a failed translation or a
     * missing UID returns null, which createNodes skips.
     */
    private TPDControllerNode createNode(TclObjectList nodeList, String arrayUID) {
        // get the proper object list of nodes
        TclObjectList nodeInfo =
                TclXlatUtil.getObjectList(getTclIfcDataTracker(), nodeList, "getnodeInd",
                        "nodeList");
        if (nodeInfo == null || nodeInfo.isEmpty()) {
            return null;
        }

        // get the actual nodes
        TclObjectList objectList = nodeInfo.getList(0);
        if (objectList == null) {
            return null;
        }

        // make the node
        TPDControllerNode node =
                XmlObjectTranslator.makeObject(arrayUID, TPDControllerNode.class,
                        objectList, getXlatMetaData());
        if (node == null) {
            return null;
        }

        // set UID
        TPDUidUtil.setUID(arrayUID, node);
        if (node.getUID() == null) {
            return null;
        }

        return node;
    }

    /**
     * Fans with ID -1 get no UID and no name; the others are named from their ID, e.g. ID 2
     * becomes "System Fan 2".
     */
    private List<TPDSystemFan> createSystemFans(TclObjectList getsysList, String arrayUID) {

        List<TPDSystemFan> objects =
                XmlObjectTranslator
                        .makeObjects(arrayUID, TPDSystemFan.class, getsysList, getXlatMetaData());
        for (TPDBaseObject object : objects) {
            TPDSystemFan fan = (TPDSystemFan) object;
            long id = fan.getID();
            if (id != -1) {
                TPDUidUtil.setUID(arrayUID, fan);
                fan.setName("System Fan " + id);
            }

            // Both branches run for every fan, including those with ID -1.
            if (super.isTitan()) {
                // the secondary node ID is ambiguous here, so clear it
                fan.setSecondaryNodeID(-1);
            } else {
                // Service LED state not visible from tpdtcl
                fan.setServiceLED(null);
            }

        }
        return objects;
    }

    /**
     * Returns the first battery whose primary or secondary node ID equals nodeID and, when psID is
     * not -1, whose power supply ID equals psID. Example: nodeID 1 with psID -1 matches a battery
     * whose secondary node is 1 on any power supply.
     */
    private TPDBattery findBattery(List<TPDBattery> batteries, List<TPDBatteryLog> batLogs,
            long nodeID, long psID, String parentUID) {
        if (batteries == null) {
            return null;
        }

        for (TPDBattery battery : batteries) {
            // get battery for this node and power supply
            if (battery.getPrimaryNodeID() != nodeID && battery.getSecondaryNodeID() != nodeID) {
                continue;
            }

            if (psID != -1 && psID != battery.getPowerSupplyID()) {
                continue;
            }

            // found battery!
            TPDUidUtil.setUID(parentUID, battery);
            if (batLogs == null) {
                return battery;
            }
            // add logs
            List<TPDBatteryLog> logs = new ArrayList<TPDBatteryLog>();
            for (TPDBatteryLog batLog : batLogs) {
                if (batLog.getPrimaryNodeID() != nodeID && batLog.getSecondaryNodeID() != nodeID) {
                    continue;
                }

                if (psID != -1 && psID != batLog.getPowerSupplyID()) {
                    continue;
                }
                TPDUidUtil.setUID(battery.getUID(), batLog);
                logs.add(batLog);
            }
            // set battery logs
            battery.setLogs(logs);
            return battery;
        }
        return null;
    }

    /**
     * Translates every power supply from the node list, then keeps only those tied to nodeID as
     * primary or secondary node; power supplies with primary node -1 are dropped first.
     */
    private List<TPDNodePowerSupply> createNodePowerSupplies(TclObjectList nodeList,
            List<TPDBattery> batteries, List<TPDBatteryLog> batLogs, long nodeID, String nodeUID) {

        // get the power supplies
        List<TPDNodePowerSupply> objects =
                XmlObjectTranslator.makeObjects(getArrayUID(), TPDNodePowerSupply.class,
                        nodeList, getXlatMetaData());

        // for each power supply, set fans and batteries
        List<TPDNodePowerSupply> filtered = new ArrayList<TPDNodePowerSupply>();
        for (TPDNodePowerSupply ps : objects) {

            // get power supply for this node
            if (ps.getPrimaryNodeID() == -1) {
                // not associated with a node
                continue;
            }
            if (ps.getPrimaryNodeID() != nodeID && ps.getSecondaryNodeID() != nodeID) {
                continue;
            }

            // set UID for power supply
            TPDUidUtil.setUID(nodeUID, ps);

            // set fan UIDs
            List<TPDFan> fans = ps.getFans();
            // Fans get UIDs under the node UID, not the power supply UID, and their array UID is
            // reset to this translator's array. The cast assumes every fan on a node power supply
            // is a TPDNodeFan.
            if (fans != null) {
                for (TPDFan fan : fans) {

                    // set fan UID
                    TPDUidUtil.setUID(nodeUID, (TPDNodeFan) fan);

                    // fix parent UID
                    fan.setArrayUID(getArrayUID());
                }
            }

            // get associated battery
            TPDBattery battery = findBattery(batteries, batLogs, nodeID, ps.getID(), ps.getUID());
            // set battery on power supply
            ps.setBattery(battery);
            // add power supply to list
            filtered.add(ps);
        }
        return filtered;
    }

    /**
     * Given all the ports in the array, extract and fill data for FC ports.
     * 
     * @param cliSocket socket to use
     * @param allPorts all the ports
     * @param rcfcList list of RCFC ports
     * @param fcoeList list of FCoE ports
     * @return list of TPDFCPort objects
     */
    protected List<TPDPort> filterPortsFC(TPDCliSocket cliSocket, List<TPDPort> allPorts,
            List<TclObjectList> rcfcList, List<TclObjectList> fcoeList) {

        // Returns null for a null port list but an empty list when no FC ports are found.
        List<TPDPort> finalPorts = new ArrayList<TPDPort>();
        if (allPorts == null) {
            return null;
        }

        // make RCFC objects
        List<TPDRCFCData> rcfcObjects = null;
        // RCFC and FCoE overlays are translated once and matched to ports by LPID in the loop
        // below.
        if (rcfcList != null) {
            rcfcObjects =
                    XmlObjectTranslator.makeObjects(getArrayUID(), TPDRCFCData.class,
                            rcfcList, getXlatMetaData());
        }

        // make FCoE objects
        List<TPDFCoEData> fcoeObjects = null;
        if (fcoeList != null) {
            fcoeObjects =
                    XmlObjectTranslator.makeObjects(getArrayUID(), TPDFCoEData.class,
                            fcoeList, getXlatMetaData());
        }

        // get FC ports from all ports list
        for (TPDPort portObj : allPorts) {
            // Only TPDFCPort instances are handled; other port types are skipped without a log.
            if (!(portObj instanceof TPDFCPort)) {
                continue;
            }

            TPDFCPort port = (TPDFCPort) portObj;
            TPDLpid lpid = port.getLpid();

            // get this port's node UID
            String nodeUID = getNodeUid(lpid.getNode());
            // A port whose node has no UID in TPDUuidTracker cannot be given a UID, so it is
            // logged and left out of the result.
            if (nodeUID == null) {
                logger.warn(getIpAddress() + ":"
                        + "No mapping for node UID exists for port " + lpid.toString());
                continue;
            }

            // set port UID
            TPDUidUtil.setUID(nodeUID, port);
            // port type
            port.setType(TPDPortType.FC);
            // Offline and editable flags both come from the port state; see isPortOffline and
            // isConnectionModeEditable.
            port.setOffline(isPortOffline(port));
            port.setConnectionModeEditable(isConnectionModeEditable(port));

            // see if it's an RCFC port
            if (rcfcObjects != null) {
                // An RCFC match changes the type from FC to RCFC. If the same LPID also has FCoE
                // data, the FCoE loop below runs afterwards and the type ends as FCOE.
                for (TPDRCFCData rcfc : rcfcObjects) {
                    if (rcfc.getLpid().equals(port.getLpid())) {
                        TPDUidUtil.setUID(port.getUID(), rcfc);
                        port.setRCFC(rcfc);
                        port.setType(TPDPortType.RCFC);
                        break;
                    }
                }
            }

            // see if it's an FCoE port
            if (fcoeObjects != null) {
                for (TPDFCoEData fcoe : fcoeObjects) {
                    if (fcoe.getLpid().equals(port.getLpid())) {
                        TPDUidUtil.setUID(port.getUID(), fcoe);
                        port.setFCoE(fcoe);
                        port.setType(TPDPortType.FCOE);
                        break;
                    }
                }
            }

            // set SFP UIDs
            TPDUidUtil.setUIDs(port, port.getSFP());

            // port is validated and ready
            finalPorts.add(port);
        }

        // Zones are fetched only on arrays passing the 3.2.2 check, and only for the FC ports kept
        // above.
        if (isValidVersion("3.2.2", null)) {
            setZones(cliSocket, finalPorts);
        }
        return finalPorts;
    }

    private void setZones(TPDCliSocket cliSocket, List<TPDPort> fcPorts) {
        // One GET_ZONE query per call; a null or non-OK response means no port gets a zone from
        // this call.
        TPDCliResponse response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_ZONE);

        if (response == null || !response.isStateOK()) {
            return;
        }

        List<TPDZone> zones = XmlObjectTranslator.makeObjects(getArrayUID(), TPDZone.class,
                response.getObjectsList(), getXlatMetaData());

        TPDTclInterfaceDataTracker ifcTracker = getTclIfcDataTracker();

        // Each zone is attached to at most one port, the first whose LPID equals the zone's, and
        // is rebuilt with members queried for that port before receiving a UID under the array.
        for (TPDZone zone : zones) {
            for (TPDPort fcPort : fcPorts) {
                if (Objects.equals(fcPort.getLpid(), zone.getLpid())) {
                    TPDZone zoneWithMembers = TPDZone.newBuilder(zone)
                            .setZoneMembers(getZoneMembers(cliSocket, ifcTracker, fcPort)).build();
                    TPDUidUtil.setUID(getArrayUID(), zoneWithMembers);
                    ((TPDFCPort) fcPort).setZone(zoneWithMembers);
                    // A one-second pause follows each matched zone, so a call with N matched zones
                    // takes at least N seconds. An interrupt ends that pause early and the loop
                    // continues.
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                    break;
                }
            }
        }
    }

    /**
     * Per-instance memory between polls, keyed by port LPID: whether each port was not ready at
     * its last poll, and the zone member names seen then. Both maps are read and written only by
     * isPollZonesDetails.
     */
    private Map<TPDLpid, Boolean> portWasDown = new ConcurrentHashMap<>();
    private Map<TPDLpid, Set<String>> portZoneMemberNames = new ConcurrentHashMap<>();

    /**
     * On arrays passing 3.3.1 the member query gets an extra type argument of 1, and the detail
     * query runs only when isPollZonesDetails reports a change; older arrays query details every
     * time. When details are skipped the port is flagged to copy its previous members and an empty
     * list is returned.
     */
    private List<TPDZoneMember> getZoneMembers(TPDCliSocket cliSocket, TPDTclInterfaceDataTracker ifcTracker, TPDPort port) {
        List<TPDZoneMember> zoneMembers = new ArrayList<>();

        boolean pollDetails = true;
        TclCommandBuilder command = TclDynamicCommands.GET_ZONE_MEMBER.get().parameter(port.getLpid());
        int zoneMemberIndex = 3;
        if (isValidVersion("3.3.1", null)) {
            int type = 1;
            command.parameter(type);
            zoneMemberIndex = 4;

            pollDetails = isPollZonesDetails(cliSocket, ifcTracker, port);
        }
        if (pollDetails == true) {
            // The copy flag is cleared before the query, so even a failed query that returns the
            // empty list leaves the flag false.
            port.setCopyZoneMembers(false);

            TPDCliResponse response = cliSocket.sendCommandQuiet(command.build());
            if (response == null || !response.isStateOK() || response.isEmpty()) {
                return zoneMembers;
            }
            // Members are read from the first response object under gettzonememberInd/zone_member,
            // and each gets a UID under the array UID.
            List<TclObjectList> zoneMemberLists = TclXlatUtil.getObjectLists(getTclIfcDataTracker(),
                response.getObjectList(0), "gettzonememberInd", "zone_member");            
            zoneMembers = XmlObjectTranslator.makeObjects(getArrayUID(), TPDZoneMember.class,
                    zoneMemberLists, getXlatMetaData());

            for (TPDZoneMember zoneMember : zoneMembers) {
                TPDUidUtil.setUID(getArrayUID(), zoneMember);
            }            
        } else {
            port.setCopyZoneMembers(true);
        }
        return zoneMembers;
    }

    /**
     * Two triggers ask for a detail poll: the port turning ready after being not ready last time,
     * where an unseen port counts as previously down, and a change in the set of member names from
     * a lighter query with type 0. Example: a port first seen ready returns true; the next call
     * with the same names returns false.
     */
    private boolean isPollZonesDetails(TPDCliSocket cliSocket, TPDTclInterfaceDataTracker ifcTracker, TPDPort port) {
        // Only poll for details if something has changed
        boolean pollDetails = false;

        // Get the last seen state, default to DOWN
        final boolean wasPortDown = portWasDown.getOrDefault(port.getLpid(), true);

        // If the port was down when last polled, but is now up,
        // make a note that we want to poll for details
        if (wasPortDown && port.isReady()) {
            logger.debug("ZONES: PORT WAS DOWN, NOW IT IS UP - " + port.getLpid().toString());
            pollDetails = true;
        }

        // Stores whether the port is not ready now, so the next call compares against this poll's
        // state.
        portWasDown.put(port.getLpid(), !port.isReady());

        TPDCliResponse response = cliSocket.sendCommandQuiet(
            TclDynamicCommands.GET_ZONE_MEMBER.get().parameter(port.getLpid()).parameter(0).build());
        // If the name query fails, the stored names are left as they were and only the readiness
        // trigger counts.
        if (response == null || !response.isStateOK()) {
            return pollDetails;
        }

        // Get the new list of names
        Set<String> newMemberNames = buildZoneMemberNames(ifcTracker, response.getObjectsList());
        // Get the old list of names
        Set<String> oldMemberNames = portZoneMemberNames.getOrDefault(port.getLpid(), ImmutableSet.of());
        // Have they changed? Must. Poll. Details.
        if (!Objects.equals(newMemberNames, oldMemberNames)) {
            logger.debug("ZONES: PORT ZONE MEMBERS LIST HAS CHANGED - " + port.getLpid().toString());
            pollDetails = true;
        }

        // Update the new list of names for next poll
        portZoneMemberNames.put(port.getLpid(), newMemberNames);

        return pollDetails;
    }

    private Set<String> buildZoneMemberNames(TPDTclInterfaceDataTracker ifcTracker,
            List<TclObjectList> objectsList) {
        if (objectsList == null || objectsList.isEmpty()) {
            return ImmutableSet.of();
        }

        // The member-list and member-name positions come from the interface tracker, so this
        // depends on the tracker knowing gettzonememberInd.
        int memeberIndex = ifcTracker.getInterfaceIndex("gettzonememberInd", "zone_member");
        int nameIndex = ifcTracker.getInterfaceIndex("gettzonememberInd", "zone_member,name");
        ImmutableSet.Builder<String> memberNames = ImmutableSet.builder();
        final Set<String> buildNames;
        // Names from every response object are gathered into one immutable set, so order and
        // duplicates do not affect the equality test in isPollZonesDetails.
        objectsList.forEach(zl -> memberNames.addAll(buildNames(zl.getLists(memeberIndex), nameIndex)));
        buildNames = memberNames.build();

        return buildNames;
    }

    /**
     * Reads the string at index from each list. Every list must yield a non-null string there,
     * since ImmutableSet.Builder.add rejects null.
     */
    protected Set<String> buildNames(List<TclObjectList> objectsList, int index) {
        if (objectsList == null || objectsList.isEmpty()) {
            return ImmutableSet.of();
        }

        ImmutableSet.Builder<String> namesSet = ImmutableSet.builder();
        objectsList.forEach(ol -> namesSet.add(ol.getString(index)));
        return namesSet.build();
    }

    /**
     * Given all the ports in the array, extract and fill data for CNA ports.
     * 
     * @param cliSocket socket to use
     * @param allPorts all the ports
     * @return list of TPDPort objects
     */
    protected List<TPDPort> filterPortsCNA(TPDCliSocket cliSocket, List<TPDPort> allPorts) {
        // Returns null for a null port list and an empty list when no CNA ports are present.
        List<TPDPort> finalPorts = new ArrayList<TPDPort>();
        if (allPorts == null) {
            return null;
        }

        // get CNA ports from all ports list
        for (TPDBaseObject portObj : allPorts) {
            // Only TPDCNAPort instances are kept; others are skipped without a log.
            if (!(portObj instanceof TPDCNAPort)) {
                continue;
            }

            TPDCNAPort port = (TPDCNAPort) portObj;
            TPDLpid lpid = port.getLpid();

            // get this port's node UID
            String nodeUID = getNodeUid(lpid.getNode());
            // Ports on a node with no known UID are logged and left out.
            if (nodeUID == null) {
                logger.warn(getIpAddress() + ":"
                        + "No mapping for node UID exists for port " + lpid.toString());
                continue;
            }

            // set port UID
            TPDUidUtil.setUID(nodeUID, port);
            // port type
            port.setType(TPDPortType.CNA);
            port.setOffline(isPortOffline(port));
            port.setConnectionModeEditable(isConnectionModeEditable(port));

            // set NoDeviceConnect xlat
            TPDXlatType devConXlat =
                    TPDXlatType.build(BigInteger.ZERO, "Free", "free");
            // Every CNA port gets the same device-connected value, built with ID 0 and the
            // description "Free", replacing whatever was translated.
            port.setDeviceConnected(devConXlat);
            // port is ready
            finalPorts.add(port);
        }

        return finalPorts;
    }

    /**
     * Given all the ports in the array, extract and fill data for SAS ports.
     * 
     * @param cliSocket socket to use
     * @param allPorts all the ports
     * @return list of TPDPort objects
     */
    protected List<TPDPort> filterPortsSAS(TPDCliSocket cliSocket, List<TPDPort> allPorts) {
        // Returns null for a null port list and an empty list when no SAS ports are present.
        List<TPDPort> finalPorts = new ArrayList<TPDPort>();
        if (allPorts == null) {
            return null;
        }

        // get SAS ports from all ports list
        for (TPDBaseObject portObj : allPorts) {
            // Any port that is a TPDFCPort is left out even if it is also a TPDSASPort; such ports
            // belong to filterPortsFC.
            if (portObj instanceof TPDFCPort) {
                continue;
            }
            if (!(portObj instanceof TPDSASPort)) {
                continue;
            }

            TPDSASPort port = (TPDSASPort) portObj;
            TPDLpid lpid = port.getLpid();

            // get this port's node UID
            String nodeUID = getNodeUid(lpid.getNode());
            // Ports on a node with no known UID are logged and left out.
            if (nodeUID == null) {
                logger.warn(getIpAddress() + ":"
                        + "No mapping for node UID exists for port " + lpid.toString());
                continue;
            }

            // set port UID
            TPDUidUtil.setUID(nodeUID, port);
            // port type
            port.setType(TPDPortType.SAS);
            port.setOffline(isPortOffline(port));
            port.setConnectionModeEditable(isConnectionModeEditable(port));

            // set SFP UIDs
            TPDUidUtil.setUIDs(port, port.getSFP());
            // port is ready
            finalPorts.add(port);
        }

        return finalPorts;
    }

    /**
     * Creates the ISCSI ports and fills in their sessions and VLANs.
     * 
     * @param portsList list of ports
     * @param sessionsList list of iSCSI sessions
     * @param vlansList list of iSCSI VLANs
     * @return list of TPDPort objects
     */
    protected List<TPDPort> createPortsISCSI(List<TclObjectList> portsList,
            List<TclObjectList> sessionsList, List<TclObjectList> vlansList) {

        // Translates every entry with createPorts and then expects each to be an iSCSI port; any
        // other class is logged and skipped.
        List<TPDPort> finalPorts = new ArrayList<TPDPort>();

        // get all ports, all types
        List<TPDPort> createdPorts = createPorts(portsList);
        if (createdPorts == null) {
            return null;
        }

        // make sessions
        List<TPDISCSISession> allSessions = null;
        // Sessions and VLANs are translated once and then filtered per port by LPID.
        if (sessionsList != null) {
            allSessions =
                    XmlObjectTranslator.makeObjects(getArrayUID(), TPDISCSISession.class,
                            sessionsList, getXlatMetaData());
        }

        // make VLANs
        List<TPDISCSIVLAN> allVlans = null;
        if (vlansList != null) {
            allVlans =
                    XmlObjectTranslator.makeObjects(getArrayUID(), TPDISCSIVLAN.class,
                            vlansList, getXlatMetaData());
        }

        // get iSCSI ports
        for (TPDBaseObject portObj : createdPorts) {
            if (!(portObj instanceof TPDISCSIPort)) {
                logger.warn(getIpAddress() + ":"
                        + "Expected TPDISCSIPort port object, got " + portObj.getClass().getName());
                continue;
            }

            TPDISCSIPort port = (TPDISCSIPort) portObj;
            TPDLpid lpid = port.getLpid();

            // get this port's node UID
            String nodeUID = getNodeUid(lpid.getNode());
            // Ports on a node with no known UID are logged and left out.
            if (nodeUID == null) {
                logger.warn(getIpAddress() + ":"
                        + "No mapping for node UID exists for port " + lpid.toString());
                continue;
            }

            // set port UID
            TPDUidUtil.setUID(nodeUID, port);
            // port type
            port.setType(TPDPortType.ISCSI);
            port.setOffline(isPortOffline(port));
            port.setConnectionModeEditable(isConnectionModeEditable(port));
            // A port that is DEGRADED, offline and not configured is reset to NORMAL overall while
            // the rest of its state is kept. Example: an unused offline iSCSI port no longer
            // counts as degraded.
            if (port.getOverallState() == TPDOverallState.DEGRADED
                    && port.isOffline()
                    && !port.isConfigured()) {
                port.setState(TPDComponentState.newBuilder(port.getState())
                        .setOverall(TPDOverallState.NORMAL)
                        .build());
            }

            // Ports keep their translated sessions when none were supplied; a supplied list with
            // no match for this LPID gives the port an empty session list.
            if (allSessions != null && !allSessions.isEmpty()) {
                List<TPDISCSISession> portSessions = new ArrayList<TPDISCSISession>();
                allSessions.forEach(session -> {
                    if (port.getLpid().equals(session.getLpid())) {
                        TPDUidUtil.setUID(port.getUID(), session);
                        portSessions.add(session);
                    }
                });

                port.setSessions(portSessions);
            }

            // VLANs follow the same rule as sessions: matched by LPID and given UIDs under the
            // port.
            if (allVlans != null && !allVlans.isEmpty()) {
                List<TPDISCSIVLAN> portVlans = new ArrayList<TPDISCSIVLAN>();
                allVlans.forEach(vlan -> {
                    if (port.getLpid().equals(vlan.getLpid())) {
                        TPDUidUtil.setUID(port.getUID(), vlan);
                        portVlans.add(vlan);
                    }
                });
                port.setVLANList(portVlans);
            }

            // SFP UIDs are only set when the port has an SFP.
            if (port.getSfp() != null) {
                TPDUidUtil.setUIDs(port, port.getSfp());
            }
            // port is ready
            finalPorts.add(port);
        }

        return finalPorts;
    }

    protected List<TPDPort> createPortsRCIP(List<TclObjectList> portsList, TclObjectList getrcList) {
        List<TPDPort> finalPorts = new ArrayList<TPDPort>();

        // get all ports, all types
        List<TPDPort> createdPorts = createPorts(portsList);

        // A null result from createPorts is passed back as null.
        if (createdPorts == null) {
            return null;
        }

        // create links
        List<TPDRemoteCopyLink> rcLinks = null;
        // Remote copy links come from the linkinfo lists of the getrcopy data and are used only to
        // fill each port's connected-to addresses.
        if (getrcList != null) {
            List<TclObjectList> rclinksList =
                    TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getrcList, "getrcopyInd",
                            "linkinfo");
            rcLinks =
                    XmlObjectTranslator.makeObjects(getArrayUID(),
                            TPDRemoteCopyLink.class, rclinksList, getXlatMetaData());

        }

        // get RCIP ports
        for (TPDPort portObj : createdPorts) {
            // Entries that are not RCIP ports are logged with their class and name and skipped.
            if (!(portObj instanceof TPDRCIPPort)) {
                logger.warn(getIpAddress()
                        + ":"
                        + "Expected TPDRCIPPort port object, got " + portObj.getClass().getName()
                        + "( " + portObj.getName() + " )");
                continue;
            }

            TPDRCIPPort port = (TPDRCIPPort) portObj;
            TPDLpid lpid = port.getLpid();

            // get this port's node UID
            String nodeUID = getNodeUid(lpid.getNode());
            if (nodeUID == null) {
                logger.warn(getIpAddress() + ":"
                        + "No mapping for node UID exists for port " + lpid.toString());
                continue;
            }

            // set port UID
            TPDUidUtil.setUID(nodeUID, port);
            // port type
            port.setType(TPDPortType.RCIP);
            port.setOffline(isPortOffline(port));
            port.setConnectionModeEditable(isConnectionModeEditable(port));
            // Same rule as for iSCSI ports: DEGRADED, offline and unconfigured becomes NORMAL
            // overall.
            if (port.getOverallState() == TPDOverallState.DEGRADED
                    && port.isOffline()
                    && !port.isConfigured()) {
                // since OL is ok and port is not configured, don't mark RCIP port degraded
                port.setState(TPDComponentState.newBuilder(port.getState())
                        .setOverall(TPDOverallState.NORMAL)
                        .build());
            }

            // With 2.3.1 as the upper bound of the version check, missing speeds are parsed from
            // the raw rate and cfgrate strings of the matching port list.
            if (isValidVersion(null, "2.3.1")) {
                if (port.getActualSpeed() == null || port.getConfiguredSpeed() == null) {

                    // The raw list is found again by LPID because createPorts did not keep which
                    // list each port came from.
                    TclObjectList portObjectList = findPortList(portsList, port.getLpid());
                    if (portObjectList != null) {
                        if (port.getActualSpeed() == null) {
                            port.setActualSpeed(makeRcipPortRate(TclXlatUtil.getString(
                                    getTclIfcDataTracker(), portObjectList, "getportInd", "rate")));
                        }

                        if (port.getConfiguredSpeed() == null) {
                            port.setConfiguredSpeed(makeRcipPortRate(TclXlatUtil.getString(
                                    getTclIfcDataTracker(), portObjectList, "getportInd", "cfgrate")));
                        }
                    }
                }
            }

            // ensure port is set to full duplex
            if (!port.isConfigured()) {
                // Unconfigured RCIP ports are reported as full duplex regardless of what was
                // translated.
                port.setFullDuplex(true);
            }

            // if necessary, set remote IPs
            if (rcLinks != null) {
                // Only called when link data was supplied; the port's connected-to list changes
                // only if the new addresses differ.
                setRemoteIPs(port, rcLinks);
            }

            // port is ready
            finalPorts.add(port);
        }

        return finalPorts;
    }

    protected List<TPDPort> createPortsFS(List<TclObjectList> portsList) {

        List<TPDPort> finalPorts = new ArrayList<TPDPort>();
        // The empty list created here is replaced straight away by the result of createPorts.
        List<TPDPort> createdPorts = new ArrayList<TPDPort>();

        // get all ports, all types
        createdPorts = createPorts(portsList);

        if (createdPorts == null) {
            return null;
        }

        // get FSIP ports
        for (TPDBaseObject portObj : createdPorts) {
            if (!(portObj instanceof TPDFSPort)) {
                logger.warn(getIpAddress()
                        + ": " + "Expected TPDFSPort port object, got "
                        + portObj.getClass().getName());
                continue;
            }

            final TPDFSPort port = (TPDFSPort) portObj;
            final TPDLpid lpid = port.getLpid();

            // get this port's node UID
            String nodeUID = getNodeUid(lpid.getNode());
            if (nodeUID == null) {
                // Ports on a node with no known UID are logged and left out.
                logger.warn(getIpAddress() + ":" + "No mapping for node UID exists for port " + lpid.toString());
                continue;
            }

            // set port UID
            TPDUidUtil.setUID(nodeUID, port);

            // A port is kept as FSIP when its other type is "fs", or when its card maker does not
            // start with "Intel" and it is not a DustDevil card; everything else is dropped
            // without a log. Example: other type "iscsi" on an Intel card is dropped.
            // getOtherType() and getCardmfg() must be non-null here.
            boolean isDustDevilCard = TPDPCICard.isDustDevilCard(port.getCardmfg(), port.getCardtype());
            if (port.getOtherType().equalsIgnoreCase("fs") || (!port.getCardmfg().startsWith("Intel") && !isDustDevilCard)) {

                // port type
                port.setType(TPDPortType.FSIP);

                port.setOffline(isPortOffline(port));
                port.setConnectionModeEditable(isConnectionModeEditable(port));
                // Same degraded-to-normal rule as the iSCSI and RCIP paths.
                if (port.getOverallState() == TPDOverallState.DEGRADED && port.isOffline() && !port.isConfigured()) {
                    // since OL is ok and port is not configured, don't mark the port degraded
                    port.setState(TPDComponentState.newBuilder(port.getState()).setOverall(TPDOverallState.NORMAL).build());
                }

                // ensure port is set to full duplex
                if (!port.isConfigured()) {
                    port.setFullDuplex(true);
                }

                finalPorts.add(port);
            }
        }

        return finalPorts;
    }

    /**
     * Collects the addresses of send-side links, skipping receive links, whose node matches the
     * port: a Long node matches on node number alone, while a TPDLpid must equal the whole LPID.
     * Example: links on node 0 and node 1 with a port on node 1 keep only the node 1 address.
     */
    private boolean setRemoteIPs(TPDRCIPPort port, List<TPDRemoteCopyLink> links) {
        if (links == null || links.size() == 0) {
            return false;
        }

        List<String> remoteIPs = new ArrayList<String>();

        // look for links whose node matches port lpid
        for (TPDRemoteCopyLink link : links) {

            if (link.isReceive()) {
                continue;
            }

            final Object nodeObj = link.getNode();
            if (nodeObj instanceof Long) {
                long node = (Long) nodeObj;
                if (port.getLpid().getNode() == node) {
                    remoteIPs.add(link.getAddress());
                }
            } else if (nodeObj instanceof TPDLpid) {
                TPDLpid lpid = (TPDLpid) nodeObj;

                if (port.getLpid().equals(lpid)) {
                    remoteIPs.add(link.getAddress());
                }
            }

        }

        // Returns true only when the converted list differs from the port's current connected-to
        // list and was stored; no matches leave the port unchanged.
        if (!remoteIPs.isEmpty()) {
            List<TPDDevicePos> newConnectedTo = TPDCalculateUtil.makeDevicePos(remoteIPs);
            if (!TPDCompareUtil.equals(port.getConnectedTo(), newConnectedTo)) {
                port.setConnectedTo(newConnectedTo);
                return true;
            }
        }

        return false;
    }

    /**
     * Linear search by the lpid field under getportInd; lists whose LPID cannot be read are passed
     * over, and null means no match.
     */
    private TclObjectList findPortList(List<TclObjectList> portsObjectList, TPDLpid portLpid) {
        for (TclObjectList portObjectList : portsObjectList) {

            final TPDLpid lpid =
                    TclXlatUtil.getLpid(getTclIfcDataTracker(), portObjectList, "getportInd", "lpid");
            if (lpid != null) {
                if (portLpid.equals(lpid)) {
                    return portObjectList;
                }
            }

        }
        return null;
    }

    /**
     * Parses strings such as "1000Mbps": the digits before "Mbps" become the ID, the description
     * becomes "1000 Mbps", and the raw string is kept as the third value.
     */
    private TPDXlatType makeRcipPortRate(String strRate) {
        if (strRate == null) {
            return null;
        }

        int index = strRate.indexOf("Mbps");
        if (index == -1) {
            return null;
        }

        // Any parse failure gives null. Example: " 100Mbps" or "100 Mbps" fail because
        // Long.parseLong rejects spaces, and "n/a" has no Mbps at all.
        try {
            long rateNum = Long.parseLong(strRate.substring(0, index));
            final TPDXlatType rateXlat =
                    TPDXlatType.build(BigInteger.valueOf(rateNum), rateNum + " Mbps", strRate);
            return rateXlat;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * createPortsISCSI, createPortsRCIP and createPortsFS all translate through here, so the
     * loss-sync flag applies to them.
     */
    protected List<TPDPort> createPorts(List<TclObjectList> dataList) {
        List<TPDPort> ports = XmlObjectTranslator.makeObjects(
                getArrayUID(), TPDPort.class, dataList, getXlatMetaData());
        if(treatLossSyncAsNormal) {
            for(TPDPort port : ports) {
                if(port == null) {
                    continue;
                }
                TPDComponentState state =port.getState();
                // With the flag set, a port whose actual numeric state is 4 gets overall NORMAL;
                // every other state is left as translated.
                if (state != null && state.getActualNumeric() == 4) {
                    port.setState(TPDComponentState.newBuilder(port.getState())
                            .setOverall(TPDOverallState.NORMAL)
                            .build());
                }
            }
        }
        return ports;
    }

    /**
     * True only when the actual numeric state is exactly 0x8002. A null state, or a
     * NullPointerException raised while reading it, counts as not offline.
     */
    private boolean isPortOffline(TPDPort port) {
        try {
            TPDComponentState state = port.getState();
            if (state == null) {
                return false;
            }

            long stateID = state.getActualNumeric();
            if (stateID != 0x8002) {
                return false;
            }

            return true;
        } catch (NullPointerException ex) {
            // state may be null
        }

        return false;
    }

    private boolean isConnectionModeEditable(TPDPort port) {
        // With 2.2.4 as the upper bound of the version check every port is editable.
        if (isValidVersion(null, "2.2.4")) {
            return true;
        }

        final TPDComponentState state = port.getState();
        if (state == null) {
            return false;
        }

        final long actualState = state.getActualNumeric();
        // On other versions a null state or an actual state of 3 makes the mode not editable.
        // Example: actual state 4 gives true.
        if (actualState == 3) {
            return false;
        }

        return true;
    }

    /**
     * Creates a list of Drive Cages.
     */
    protected List<TPDDriveCage> createCages(List<TclObjectList> cagesList, String arrayUID) {
        // Each cage entry is read through getcageapiInd: cageList holds the cage and ifcList its
        // interface cards, while magazines, disks, power supplies and cooling fans are translated
        // from the whole entry.
        List<TPDDriveCage> cages = new ArrayList<TPDDriveCage>();

        for (TclObjectList cageInfo : cagesList) {
            if (cageInfo == null || cageInfo.isEmpty()) {
                continue;
            }

            // get the proper object list of cages
            TclObjectList cageList =
                    TclXlatUtil.getObjectList(getTclIfcDataTracker(), cageInfo,
                            "getcageapiInd", "cageList");
            if (cageList == null || cageList.isEmpty()) {
                continue;
            }

            // Any exception while building one cage is logged and only that cage is dropped, so
            // one bad entry does not lose the rest.
            try {
                // create the cage from the list above
                TPDDriveCage cage = createCage(cageList, arrayUID);
                if (cage == null) {
                    continue;
                }

                // The name is read before children are built so every cage power supply can carry
                // it.
                String cageName = cage.getName();
                // create interface cards
                List<TclObjectList> cardsList =
                        TclXlatUtil.getObjectLists(getTclIfcDataTracker(), cageInfo,
                                "getcageapiInd", "ifcList");
                // A cage with no interface card lists keeps whatever cards translation gave it.
                if (cardsList != null) {
                    cage.setInterfaceCards(createIFCCards(
                            cardsList, cage.getID(), cage.getUID(), arrayUID));
                }

                // create magazines
                List<TPDMagazine> magObjs =
                        XmlObjectTranslator.makeObjects(arrayUID, TPDMagazine.class,
                                cageInfo, getXlatMetaData());
                for (TPDMagazine magObj : magObjs) {
                    TPDUidUtil.setUID(cage.getUID(), magObj);
                }
                cage.setMagazines(magObjs);

                // create cage disks (enclosures)
                List<TPDCageDisk> diskObjs =
                        XmlObjectTranslator.makeObjects(arrayUID, TPDCageDisk.class,
                                cageInfo, getXlatMetaData());
                for (TPDCageDisk diskObj : diskObjs) {
                    TPDUidUtil.setUID(cage.getUID(), diskObj);
                }
                cage.setDisks(diskObjs);

                // cage power supplies
                List<TPDCagePowerSupply> pss =
                        XmlObjectTranslator.makeObjects(arrayUID, TPDCagePowerSupply.class,
                                cageInfo, getXlatMetaData());
                for (TPDCagePowerSupply ps : pss) {

                    // set cage name
                    ps.setCageName(cageName);
                    TPDUidUtil.setUID(cage.getUID(), ps);

                    // fix fans
                    List<TPDFan> fans = ps.getFans();
                    // Cage fans get UIDs under the power supply UID, one level below the cage.
                    if (fans != null) {
                        for (TPDFan fan : fans) {
                            TPDUidUtil.setUID(ps.getUID(), (TPDCageFan) fan);
                        }
                    }
                }
                cage.setPowerSupplies(pss);

                // cage cooling fans
                List<TPDCageCoolingFan> fanObjs =
                        XmlObjectTranslator.makeObjects(arrayUID, TPDCageCoolingFan.class,
                                cageInfo, getXlatMetaData());
                for (TPDCageCoolingFan fanObj : fanObjs) {
                    TPDUidUtil.setUID(cage.getUID(), fanObj);
                }
                cage.setCoolingFans(fanObjs);

                // add cage
                cages.add(cage);
            } catch (Exception ex) {
                logger.error(getIpAddress() + ": Failed to create a cage on array due to error:", ex);
            }
        }
        return cages;
    }

    /**
     * Available device types come from the inherited client keyed by cage ID; the EOS flag is the
     * array-wide value.
     */
    private TPDDriveCage createCage(TclObjectList cageList, String arrayUID) {
        TPDDriveCage cage =
                XmlObjectTranslator.makeObject(arrayUID, TPDDriveCage.class,
                        cageList, getXlatMetaData());
        if (cage == null) {
            return null;
        }

        TPDUidUtil.setUID(arrayUID, cage);
        cage.setAvailDevTypes(super.getCageAvailableDevType(cage.getID()));
        cage.setEOS(isEOS());
        return cage;
    }

    private List<TPDCageInterfaceCard> createIFCCards(List<TclObjectList> cardsList, long cageID,
            String cageUID, String arrayUID) {
        // Null or empty input gives an empty list, never null; null cards and cards that fail to
        // translate are skipped.
        List<TPDCageInterfaceCard> cards = new ArrayList<TPDCageInterfaceCard>();
        if (TPDCollectionUtil.nullOrEmpty(cardsList)) {
            return cards;
        }

        for (TclObjectList cardList : cardsList) {
            if (cardList == null) {
                continue;
            }

            TPDCageInterfaceCard card =
                    XmlObjectTranslator.makeObject(arrayUID, TPDCageInterfaceCard.class,
                            cardList, getXlatMetaData());
            if (card == null) {
                continue;
            }

            TPDUidUtil.setUID(cageUID, card);

            List<TPDCageInterfaceCardPort> ports =
                    XmlObjectTranslator.makeObjects(arrayUID,
                            TPDCageInterfaceCardPort.class, cardList, getXlatMetaData());
            for (TPDCageInterfaceCardPort port : ports) {
                TPDUidUtil.setUID(card.getUID(), port);

                // SFPs and their monitors get UIDs only when the card's cage type supports SFPs;
                // otherwise ports keep their translated SFP as it is.
                TPDCageType cageType = card.getCageType();
                if (TPDCageType.isSfpSupported(cageType)) {
                    TPDCageInterfaceCardPortSFP sfp = port.getSFP();
                    if (sfp != null) {
                        TPDUidUtil.setUID(port.getUID(), sfp);

                        List<TPDSFPMonitor> monitors = sfp.getMonitors();
                        if (monitors != null) {
                            for (TPDSFPMonitor monitor : monitors) {
                                // monitor UID uses the SFP UID plus card name and port ID
                                String cardPortName =
                                        String.format("%s-%s", card.getName(), port.getID());
                                // Example: card "A" with port 2 gives "A-2" as the extra name
                                // passed with the SFP UID for each of its monitors.
                                TPDUidUtil.setUID(sfp.getUID(), cardPortName, monitor);
                            }
                        }

                        // The port's SFP is replaced by a copy carrying the cage ID; the UID work
                        // above was done on the SFP the copy starts from.
                        TPDCageInterfaceCardPortSFP modifiedSfp =
                                TPDCageInterfaceCardPortSFP.newBuilder(sfp).setCageID(cageID)
                                        .build();
                        port.setSFP(modifiedSfp);
                    }
                }
            }

            card.setPorts(ports);
            cards.add(card);
        }

        return cards;
    }

    /**
     * Positions are checked with checkDiskPosition: a bad current position is cleared and the last
     * known position is tried, marked as last when valid or cleared too. Example: current cage -1
     * but last cage 3 gives no position and a last position flagged as last.
     */
    protected List<TPDSystemDisk> createSysDisks(List<TclObjectList> pdsList, String arrayUID) {
        List<TPDSystemDisk> systemDisks =
                XmlObjectTranslator.makeObjects(arrayUID, TPDSystemDisk.class,
                        pdsList, getXlatMetaData());
        for (TPDSystemDisk disk : systemDisks) {
            TPDDiskPosition pos = disk.getPosition();
            if (!checkDiskPosition(pos)) {
                disk.setPosition(null);
                pos = disk.getLastPosition();
                if (!checkDiskPosition(pos)) {
                    disk.setLastPosition(null);
                } else {
                    pos.setLast(true);
                }
            }

            // The UID is set after the position checks, on the disk as it now stands.
            TPDUidUtil.setUID(arrayUID, disk);

            // Only an UNKNOWN overall state is recomputed: any failed states give FAILED,
            // otherwise any degraded states give DEGRADED, otherwise NORMAL.
            if (disk.getOverallState() == TPDOverallState.UNKNOWN) {
                TPDOverallState overall = TPDOverallState.NORMAL;
                if (disk.getFailedStates() != null) {
                    overall = TPDOverallState.FAILED;
                } else if (disk.getDegradedStates() != null) {
                    overall = TPDOverallState.DEGRADED;
                }

                disk.setOverallState(overall);
            }

            // The quad-port flag is the array-wide value from the client, the same for every disk.
            disk.setQuadPort(isQuadPort());
        }

        return systemDisks;
    }

    /**
     * Create list of admin network ports.
     * 
     * @param getnetList the getnet list
     * @param arrayUID the unique identifier of the array
     * @return list of TPDNetPort objects
     */
    protected List<TPDNetPort> createNetPorts(TclObjectList getnetList, String arrayUID) {
        // Returns an empty list, never null, for missing getnet data or a missing iplist.
        List<TPDNetPort> netPorts = new ArrayList<TPDNetPort>();
        if (getnetList == null) {
            return netPorts;
        }

        // global info
        String defaultRoute =
                TclXlatUtil.getIpAddress(getTclIfcDataTracker(), getnetList, "getnetInd",
                        "default_route");
        if (defaultRoute != null && defaultRoute.equals("0.0.0.0")) {
            defaultRoute = null;
        }
        String defaultRouteIPv6 =
                TclXlatUtil.getIpAddress(getTclIfcDataTracker(), getnetList, "getnetInd",
                        "default_route_ipv6");
        if (defaultRouteIPv6 != null && defaultRouteIPv6.equals("::")) {
            defaultRouteIPv6 = null;
        }
        // NTP and DNS servers are global values copied onto every port below.
        String ntpServer =
                TclXlatUtil.getIpAddress(getTclIfcDataTracker(), getnetList, "getnetInd",
                        "ntp_server");
        String dnsServer =
                TclXlatUtil.getIpAddress(getTclIfcDataTracker(), getnetList, "getnetInd",
                        "dns_server");

        List<TclObjectList> portsObjectList =
                TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getnetList, "getnetInd",
                        "iplist");
        if (portsObjectList == null) {
            return netPorts;
        }

        // process all port information into port objects
        for (TclObjectList portObjectList : portsObjectList) {
            boolean isIPv6 = true;
            String test =
                    TclXlatUtil.getString(getTclIfcDataTracker(), portObjectList, "getnetIPInd",
                            "netmask");
            if (test.contains(".")) {
                isIPv6 = false;
            }

            // create port (IPv6 or IPv4)
            TPDNetPort port = null;
            if (isIPv6) {
                port = new TPDNetPortIPv6();
            } else {
                port = new TPDNetPortIPv4();
            }

            // this node is an active node
            port.setActiveNode(TclXlatUtil.getInteger(getTclIfcDataTracker(), portObjectList,
                    "getnetIPInd", "conn"));
            // network speed
            port.setSpeed(TclXlatUtil.getInteger(getTclIfcDataTracker(), portObjectList,
                    "getnetIPInd", "speed"));
            // full duplex?
            String duplex =
                    TclXlatUtil.getString(getTclIfcDataTracker(), portObjectList, "getnetIPInd",
                            "duplex");
            // Anything other than "Full", ignoring case, including a missing value, sets full
            // duplex to false.
            if (duplex != null && duplex.equalsIgnoreCase("Full")) {
                port.setFullDuplex(true);
            } else {
                port.setFullDuplex(false);
            }
            // auto sense?
            port.setAutoSense(TclXlatUtil.getBoolean(getTclIfcDataTracker(), portObjectList,
                    "getnetIPInd", "autoneg"));

            // internal state based on status field
            String status =
                    TclXlatUtil.getString(getTclIfcDataTracker(), portObjectList, "getnetIPInd",
                            "status");
            // The status text becomes the port state: Inactive is ID 0 and Unverified ID 3, both
            // DEGRADED; Active 1, Changing 2 and Verified 4 are NORMAL. Any other text keeps its
            // description with no ID set and counts as NORMAL. A missing status leaves the state
            // unset.
            if (status != null) {

                final TPDXlatType.Builder xlatState = TPDXlatType.newBuilder();
                xlatState.setDescription(status);

                TPDOverallState overall = TPDOverallState.NORMAL;

                if (status.equalsIgnoreCase("Inactive")) {
                    xlatState.setId(BigInteger.valueOf(0));
                    overall = TPDOverallState.DEGRADED;
                } else if (status.equalsIgnoreCase("Active")) {
                    xlatState.setId(BigInteger.valueOf(1));
                } else if (status.equalsIgnoreCase("Changing")) {
                    xlatState.setId(BigInteger.valueOf(2));
                } else if (status.equalsIgnoreCase("Unverified")) {
                    xlatState.setId(BigInteger.valueOf(3));
                    overall = TPDOverallState.DEGRADED;
                } else if (status.equalsIgnoreCase("Verified")) {
                    xlatState.setId(BigInteger.valueOf(4));
                }

                final TPDComponentState.Builder state = new TPDComponentState.Builder();
                state.setActual(xlatState.build());
                state.setOverall(overall);
                port.setState(state.build());

            }

            // set route info
            port.setDefaultRoute(defaultRoute);
            port.setDefaultRouteIPv6(defaultRouteIPv6);
            port.setNtpServer(ntpServer);
            port.setDnsServer(dnsServer);

            // port address and mask (IPv6 or IPv4)
            if (isIPv6) {
                TPDNetPortIPv6 ipv6port = (TPDNetPortIPv6) port;
                ipv6port.setIpAddress(TclXlatUtil.getString(getTclIfcDataTracker(),
                        portObjectList, "getnetIPInd", "ipaddr"));
                ipv6port.setPrefix(TclXlatUtil.getInteger(getTclIfcDataTracker(), portObjectList,
                        "getnetIPInd", "netmask"));
            } else {
                TPDNetPortIPv4 ipv4port = (TPDNetPortIPv4) port;
                ipv4port.setIpAddress(TclXlatUtil.getIpAddress(getTclIfcDataTracker(),
                        portObjectList, "getnetIPInd", "ipaddr"));
                ipv4port.setSubnetMask(TclXlatUtil.getIpAddress(getTclIfcDataTracker(),
                        portObjectList, "getnetIPInd", "netmask"));
            }

            // set the UID for the network port
            TPDUidUtil.setUID(arrayUID, port);

            // add the network port to our list
            netPorts.add(port);
        }

        return netPorts;
    }

    /**
     * Build a LESB (Link Error Status Block) object for each given object in list.
     * 
     * @param portLesbList list of LESB ports
     * @param lpid LPID to use for LESBs
     * @return list of TPDPortLESB objects
     */
    protected List<TPDPortLESB> createPortLESB(List<TclObjectList> portLesbList, TPDLpid lpid) {
        // Every LESB gets the given LPID and a UID under that LPID's node UID; lpid must not be
        // null.
        String nodeUID = getNodeUid(lpid.getNode());
        List<TPDPortLESB> objects =
                XmlObjectTranslator.makeObjects(getArrayUID(), TPDPortLESB.class,
                        portLesbList, getXlatMetaData());

        // fix objects: set UID and LPID
        Iterator<TPDPortLESB> it = objects.listIterator();

        while (it.hasNext()) {
            TPDPortLESB lesb = it.next();

            // device names containing '<' mark bad objects
            if (lesb.getDeviceName() != null && lesb.getDeviceName().contains("<")) {
                // remove it
                it.remove();
            } else {
                // fix LESB
                lesb.setLpid(lpid);
                TPDUidUtil.setUID(nodeUID, lesb);
            }
        }

        return objects;
    }

    /**
     * Create host objects from TCL data and set map of name->UID.
     * 
     * @param hostsList hosts list
     * @param gethostsetList host set list
     * @param arrayUID the array UID
     * @return list of hosts
     */
    protected List<TPDHost> createHosts(List<TclObjectList> hostsList,
            List<TclObjectList> gethostsetList, String arrayUID) {

        // create map(string -> list) of host names to set names
        Map<String, List<String>> host2setNames = mapSetNames(gethostsetList);
        // create map (string -> string) of set names to set uids
        Map<String, String> setname2uid = mapSetName2UIDs(gethostsetList);
        // Set membership and set UIDs both come from the host set list; the host name→UID cache is
        // refreshed from the raw host lists at the same time.
        List<TPDHost> hosts =
                XmlObjectTranslator.makeObjects(arrayUID, TPDHost.class, hostsList,
                        getXlatMetaData());

        // update host host name->UID map
        updateNameUidMap(hostNameUidMap, hostsList, "gethostInd");

        Iterator<TPDHost> it = hosts.listIterator();
        while (it.hasNext()) {
            final TPDHost host = it.next();
            final String hostName = host.getName();
            // Hosts with no name or an ID of -1 are removed from the returned list.
            if (hostName == null || host.getID() == -1) {
                it.remove();
            } else {
                TPDUidUtil.setUID(arrayUID, host);
                // set the set names to the host
                if (host2setNames != null && !host2setNames.isEmpty()) {
                    // setUIDs keeps the order of setNames; a set name missing from setname2uid
                    // adds a null entry at that position.
                    host.setSetNames(host2setNames.get(hostName));
                    if (host.getSetNames() != null) {
                        List<String> setUIDs = new ArrayList<String>();
                        host.getSetNames().forEach(setName -> {
                            setUIDs.add(setname2uid.get(setName));
                        });
                        host.setSetUIDs(setUIDs);
                    }

                }
            }
        }

        return hosts;
    }

    /**
     * Returns null when the name is missing or the ID is -1; otherwise TPDUuidTracker keyed by
     * host class, array, name and ID. The host name cache, host paths and host agents all use
     * this, so they share one host UID.
     */
    private String makeHostUID(TclObjectList hostList, String arrayUID) {

        long id =
                TclXlatUtil.getHostID(getTclIfcDataTracker(), hostList, "gethostInd",
                        "id");
        String name =
                TclXlatUtil.getName(getTclIfcDataTracker(), hostList, "gethostInd", "name");
        if (name == null || id == -1) {
            return null;
        }

        return TPDUuidTracker.getInstance().getUUID(TPDHost.class, arrayUID, name, id);
    }

    protected List<TPDHostPath> createHostPaths(List<TclObjectList> hostsList, String arrayUID) {

        List<TPDHostPath> paths = new ArrayList<TPDHostPath>();
        if (TPDCollectionUtil.nullOrEmpty(hostsList)) {
            return paths;
        }

        // For each host, its UID, name and optional agent UID are worked out once and copied onto
        // every path; paths are the lists starting at the pstart position of the host list.
        hostsList.forEach(hostList -> {

            final String hostUID = makeHostUID(hostList, arrayUID);
            final String hostName =
                    TclXlatUtil.getName(getTclIfcDataTracker(), hostList, "gethostInd", "name");
            String hostAgentUID = null;

            TPDHostAgent agent = makeHostAgent(hostList, arrayUID);
            if (agent != null) {
                // The agent UID is only computed when an agent with a name exists; otherwise every
                // path of that host carries a null agent UID.
                hostAgentUID = makeHostAgentUID(hostList, arrayUID, agent.getName());
            }

            final List<TclObjectList> pathLists =
                    TclXlatUtil.getObjectListsStartingAt(getTclIfcDataTracker(), hostList,
                            "gethostInd", "pstart");

            List<TPDHostPath> objects =
                    XmlObjectTranslator.makeObjects(arrayUID, TPDHostPath.class, pathLists,
                            getXlatMetaData());

            for (TPDHostPath path : objects) {
                TPDUidUtil.setUID(arrayUID, path);
                path.setHostUID(hostUID);
                path.setHostName(hostName);
                path.setHostAgentUID(hostAgentUID);
                paths.add(path);
            }

        });

        return paths;
    }

    protected List<TPDHostAgent> createHostAgents(List<TclObjectList> hostsList, String arrayUID) {

        List<TPDHostAgent> agents = new ArrayList<TPDHostAgent>();
        // A null list gives an empty result; hosts whose agent has no name are skipped.
        if (hostsList == null) {
            return agents;
        }

        hostsList.forEach(hostList -> {
            TPDHostAgent agent = makeHostAgent(hostList, arrayUID);
            if (agent != null) {
                agents.add(agent);
            }
        });

        return agents;
    }

    /**
     * An agent is made only when translation yields one with a name. It then gets its UID from
     * makeHostAgentUID, plus the host UID, host ID, domain and the array as parent, all read from
     * the same host list.
     */
    private TPDHostAgent makeHostAgent(TclObjectList hostList, String arrayUID) {

        TPDHostAgent agent =
                XmlObjectTranslator.makeObject(arrayUID, TPDHostAgent.class, hostList,
                        getXlatMetaData());

        if (agent == null || agent.getName() == null) {
            return null;
        }

        final String hostUID = makeHostUID(hostList, arrayUID);
        final String agentUID = makeHostAgentUID(hostList, arrayUID, agent.getName());

        final long hostID =
                TclXlatUtil.getHostID(getTclIfcDataTracker(), hostList, "gethostInd", "id");
        final String domain =
                TclXlatUtil.getString(getTclIfcDataTracker(), hostList, "gethostInd", "domain");

        agent.setUID(agentUID);
        agent.setHostUID(hostUID);
        agent.setHostID(hostID);
        agent.setDomain(domain);
        agent.setParentUID(arrayUID);

        return agent;
    }

    /**
     * The index name combines the host and agent names, the ID is fixed at -1, and the agent's
     * hostid from the ha sublist is passed as an extra key.
     */
    private String makeHostAgentUID(TclObjectList hostList, String arrayUID, String agentName) {
        String hostName =
                TclXlatUtil.getName(getTclIfcDataTracker(), hostList, "gethostInd", "name");
        TclObjectList haList =
                TclXlatUtil.getObjectList(getTclIfcDataTracker(), hostList, "gethostInd", "ha");

        final String agentID =
                TclXlatUtil.getString(getTclIfcDataTracker(), haList, "gethostInd", "ha,hostid");

        return TPDUuidTracker.getInstance().getUUID(TPDHostAgent.class, arrayUID,
                TPDUidUtil.makeIndexName(hostName, agentName), -1L, agentID);
    }

    protected List<TPDAllInitiator> createSmartSanInitiators(List<TclObjectList> dataLists,
            String arrayUID) {

        // Returns an empty list for null or empty input; initiators without a name are dropped.
        final List<TPDAllInitiator> initiators = new ArrayList<TPDAllInitiator>();
        if (TPDCollectionUtil.nullOrEmpty(dataLists)) {
            return initiators;
        }

        dataLists.forEach(dataList -> {
            final TPDAllInitiator initiator =
                    XmlObjectTranslator.makeObject(arrayUID, TPDAllInitiator.class, dataList,
                            getXlatMetaData());
            if (initiator != null && initiator.getName() != null) {
                TPDUidUtil.setUID(arrayUID, initiator);
                initiators.add(initiator);
            }
        });

        return initiators;
    }

    protected String getVlunVolumeUID(TPDCliSocket cliSocket, String volumeName) {
        // Falls back to the volume name when no UID resolves, so the result is null only when
        // volumeName itself is null.
        String volumeUID = getVolumeUID(cliSocket, volumeName);
        if (volumeUID == null) {
            volumeUID = volumeName;
        }

        return volumeUID;
    }

    protected String getVlunHostUID(TPDCliSocket cliSocket, String hostName) {
        // a host UID will never be null or empty, unless we're looking up
        // '-'
        String hostUID = null;
        // A null name stays null; a name that does not resolve falls back to the name itself.
        if (hostName != null) {
            hostUID = getHostUID(cliSocket, hostName);
            if (hostUID == null) {
                // fall back to the host name if the UID can't be resolved
                hostUID = hostName;
            }
        }

        return hostUID;
    }

    /**
     * Create a CPG object from a single TCL list.
     * 
     * @param cpgList list containing 1 CPG
     * @param arrayUID parent array UID
     * @param objectCreator object creator object, not null
     * @return the CPG, null if it fails to create
     */
    protected TPDCpg createCpg(final TclObjectList cpgList, final String arrayUID,
            final CpgsCreator objectCreator) {
        // basically just create the one CPG from the list of CPGs
        List<TPDCpg> cpgs =
                createCpgs(Lists.newArrayList(cpgList), arrayUID, objectCreator);
        // Wrapping the single list lets the CPG go through the same UID and LD settings work as
        // createCpgs; an empty or null result gives null.
        if (cpgs == null || cpgs.isEmpty()) {
            return null;
        }
        return cpgs.get(0);
    }

    /**
     * Given a TCL list (list of CPGs), create a collection of CPGs.
     * 
     * @param cpgsList list of TCL list of CPGs
     * @param arrayUID parent array UID
     * @param objectCreator object creator object, not null
     * @return list of CPGs, possibly null
     */
    protected List<TPDCpg> createCpgs(final List<TclObjectList> cpgsList, final String arrayUID,
            final CpgsCreator objectCreator) {

        // objectCreator must not be null and must return a non-null list.
        final List<TPDCpg> objects = objectCreator.makeObjects(cpgsList);
        for (TPDCpg cpg : objects) {
            TPDUidUtil.setUID(arrayUID, cpg); // set UID

            final TPDLdData.Builder adminLdBuilder =
                    TPDLdData.newBuilder(cpg.getSALdSettings());
            // Admin (SA) LD settings are completed with the snap-grow-admin disk params, whose -ch
            // option can pick preferred chunklets; getSnapGrowAdmin() must not be null.
            fixLdSettings(adminLdBuilder, false, cpg.getSnapGrowAdmin().getParams());
            cpg.setSALdSettings(adminLdBuilder.build());

            final TPDLdData.Builder snapLdBuilder =
                    TPDLdData.newBuilder(cpg.getSDLdSettings());
            // When the snap-data (SD) LD data is empty, fresh defaults from makeDefaultLdSettings
            // replace it instead of completing it; otherwise the snap-grow-data params are used as
            // for the admin side.
            if (snapLdBuilder.isLDDataNull()) {
                // no snap LD data, use default settings
                cpg.setSDLdSettings(makeDefaultLdSettings());
            } else {
                fixLdSettings(snapLdBuilder, false, cpg.getSnapGrowData().getParams());
                cpg.setSDLdSettings(snapLdBuilder.build());
            }

        }

        return objects;
    }

    protected Map<Long, Long> getLatestVolumeDdrScanTimePerCPG(final TPDCliSocket cliSocket) {
        // Below the 3.2.1 check the raw, immutable Collections.EMPTY_MAP is returned, so callers
        // must not add to the result.
        if (super.isValidVersion("3.2.1", null)) {
            return getLatestVolumeDdrScanTimePerCPG_Chunked(cliSocket);
        } else {
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Map of CPG -> timestamp, this is determined by looking at the volumes who's CPGs are
     * specified in either the VV CPG ID or the VV User CPG ID. If the timestamp is -1 or 0, it is
     * not stored in the map (scan hasn't finished on CPG).
     * 
     * @param cliSocket socket to use
     * @return map CPG -> timestamp
     */
    private Map<Long, Long> getLatestVolumeDdrScanTimePerCPG_Chunked(final TPDCliSocket cliSocket) {
        final Map<Long, Long> latestScanTime = new HashMap<Long, Long>();

        // A null socket gives an empty, modifiable map.
        if (cliSocket == null) {
            return latestScanTime;
        }

        // process volumes in chunks
        long cursorId = 0;
        TPDCliResponse getvv = null;
        // Pages through volumes with a cursor: each GET_VV slice returns two objects, the volume
        // list and the next cursor, and the loop ends when the cursor is 0.
        do {
            // send chunked command
            getvv =
                    cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV.get()
                        .slicing(null, cursorId)
                            .build());
            // Any failed slice discards results gathered so far and returns the immutable empty
            // map, logging the response text.
            if (getvv == null || !getvv.isStateOK()) {
                logger.warn(getIpAddress()
                        + ":Failed to get vv's in getVolumeDdrScanTimeMap : "
                        + (getvv != null ? getvv.toStringNoBrackets() : "null response"));
                return Collections.EMPTY_MAP;
            }

            // parse the volume list
            final List<TclObjectList> objectsList = getvv.getObjectsList();
            if (objectsList == null || objectsList.size() != 2) {
                continue;
            }

            final List<TclObjectList> volumesList = objectsList.get(0).getLists();
            for (final TclObjectList volumeList : volumesList) {

                final String volumeName =
                        TclXlatUtil.getString(getTclIfcDataTracker(), volumeList, "getvvInd",
                                "name");

                // get scan time
                final long ddrscanTime =
                        TclXlatUtil.getLong(getTclIfcDataTracker(), volumeList, "getvvInd",
                                "ddrscan_ts");

                // either stored in VV's CPG ID OR VV's User CPG ID (in case of
                // TPVV)
                final long userCpgID =
                        TclXlatUtil.getDiskID(getTclIfcDataTracker(), volumeList,
                                "getvvInd", "cpgid");
                // Each volume's scan time is counted for the CPG in its cpgid field and again for
                // the one in its usrcpgid field.
                updateScanTime(userCpgID, ddrscanTime, latestScanTime);

                final long copyCpgID =
                        TclXlatUtil.getDiskID(getTclIfcDataTracker(), volumeList,
                                "getvvInd", "usrcpgid");
                updateScanTime(copyCpgID, ddrscanTime, latestScanTime);
            }

            // dereference the cursor (to grab next batch)
            cursorId = objectsList.get(1).getLong(0);

        } while (cursorId != 0);

        // updated is done, we have our results
        return latestScanTime;
    }

    /**
     * Keeps the largest valid time per CPG. Example: times 100, then 90, then 0 for CPG 3 leave
     * 100; any entry with CPG ID -1 is ignored.
     */
    private void updateScanTime(long cpgID, long time, Map<Long, Long> latestScanTime) {
        // store only valid scan times, keeping the latest one per CPG
        if (cpgID == -1 || time == -1 || time == 0) {
            return;
        }

        if (!latestScanTime.containsKey(cpgID)) {
            latestScanTime.put(cpgID, time);
        } else {
            long savedTime = latestScanTime.get(cpgID);
            if (savedTime < time) {
                latestScanTime.put(cpgID, time);
            }
        }
    }

    /**
     * Rows of numeric ID, display text and command option text; makeRCopyState matches the third
     * column exactly.
     */
    private static final Object[][] VOL_RC_STATES = new Object[][] { // value, short-desc, cmd-option
            {new Long(1), "Primary", "primary"}, {new Long(2), "Secondary", "secondary"},
            {new Long(16), "Snapshot", "snap"},
            {new Long(20), "Synchronization Snapshot", "sync"},
            {new Long(24), "Delete Snapshot", "delete"},};

    /**
     * Example: "sync" gives ID 20 with description "Synchronization Snapshot"; unknown or
     * differently cased text gives null.
     */
    private TPDXlatType makeRCopyState(String textRCopyState) {
        if (textRCopyState == null) {
            return null;
        }

        for (Object[] state : VOL_RC_STATES) {
            if (state[2].equals(textRCopyState)) {
                TPDXlatType rcStateXlat =
                        TPDXlatType.build(BigInteger.valueOf(((Long) state[0]).longValue()),
                                (String) state[1], (String) state[2]);
                return rcStateXlat;
            }
        }

        return null;
    }

    /**
     * Create volume objects from TCL lists.
     * 
     * @param volsList TCL lists for volumes
     * @param vvsetList vvset list if any, may be null
     * @param getcpgList cpg list
     * @param getvvcpgList list of volume CPGs
     * @param arrayUID parent array UID
     * @param objectCreator vv creator, not null
     * @return the volumes
     */
    protected List<TPDVolume> createVolumes(final List<TclObjectList> volsList,
            List<TclObjectList> vvsetList, List<TclObjectList> getcpgList, List<TclObjectList> getvvcpgList, // list of volume CPGs
            final String arrayUID, final VolumesCreator objectCreator) {

        // create map(string -> list) of volume names to set names
        Map<String, List<String>> volume2setNames = mapSetNames(vvsetList);
        // create map (string -> string) of set names to set uids
        Map<String, String> setname2uid = mapSetName2UIDs(vvsetList);

        // create volumes
        final List<TPDVolume> objects = objectCreator.makeObjects(volsList);

        // When translation yields no volumes the same empty list is returned; otherwise a new list
        // of rebuilt volumes is returned.
        final List<TPDVolume> volumeList = new ArrayList<>();

        if (objects.isEmpty()) {
            return objects;
        }

        // DDS volumes are removed before the name cache is updated, so they get no cached UID and
        // are not returned.
        filterDdsVolumes(objects);

        // track all created volumes and return this
        updateNameUidMap(volNameUidMap, objects);
        // id2vol starts with the translated volumes, is updated with rebuilt physical parents
        // below, and is read in the final pass to fill copy-of names.
        Map<Long, TPDVolume> id2vol = TPDMapUtil.makeIdMap(objects);

        // 2SD support is detected by whether the getvv interface has an awarn2 field; it controls
        // the CPG ID swap and the space rewrite below.
        boolean supports2sd = getTclIfcDataTracker().hasInterfaceIndex("getvvInd", "awarn2");

        Map<String, List<TPDVolumeCpg>> volname2volumeCpgs = null;

        // Volume CPG details are grouped by volume name; each list is detached from its holder
        // after being mapped, and a later entry with the same name replaces the earlier list.
        if (getvvcpgList != null && !getvvcpgList.isEmpty()) {
            // Create list of TPDVolumeCpgList from TPDVolumeCpg details
            List<TPDVolumeCpgList> volumeCpgsList =
                    XmlObjectTranslator.makeObjects(arrayUID, TPDVolumeCpgList.class,
                            getvvcpgList, getXlatMetaData());
            // Create intermediary structure to map volume name and list of volume cpg details
            volname2volumeCpgs = new HashMap<String, List<TPDVolumeCpg>>();
            for (TPDVolumeCpgList volumeCpgs : volumeCpgsList) {

                String volumeName = volumeCpgs.getName();
                if (volumeName == null)
                    continue;

                List<TPDVolumeCpg> list = volumeCpgs.getVolumeCpgs();

                volname2volumeCpgs.put(DeDuper.intern(volumeName, "createVolumes:volumeName"), list);

                volumeCpgs.setVolumeCpgs(null);
            }

        }

        // store info for each volume - name, UID and CPG info
        for (TPDVolume vol : objects) {
            final String volName = vol.getName();
            // Each volume is edited through a builder and the built result is collected into
            // volumeList.
            final TPDVolume.Builder volBuilder = TPDVolume.newBuilder(vol);

            // special handling for magic_ volumes
            if (volName.startsWith("magic_")) {
                // pick up ID encoded in name: magic_<ID>_<something else>
                String[] nameANDid = volName.split("_");
                // Example: "magic_12_x" splits into [magic, 12, x] and sets ID 12; a second part
                // that is not a number throws NumberFormatException.
                final long id = Long.parseLong(nameANDid[1]);
                volBuilder.setID(id);
            }

            TPDUidUtil.setUID(arrayUID, volBuilder);
            final String volUID = volBuilder.getUID();

            volBuilder.setSupports2SD(supports2sd);
            // Swaps user and copy CPG IDs for TPVV volumes without 2SD; see fixVolumeCpgIDs.
            fixVolumeCpgIDs(volBuilder, vol, supports2sd);

            if (getcpgList != null && getcpgList.size() > 0) {
                // CPG names are found by scanning the CPG list for the volume's copy and user CPG
                // IDs.
                fixVolumeCpgNames(volBuilder, getcpgList);
            }

            // set LD settings on the volumes
            final TPDLdData.Builder adminLdBuilder =
                    TPDLdData.newBuilder(vol.getAdminLdSettings());
            // vv=true allows the volume-only RAID 5 set size adjustment; no disk params are
            // passed, so preferred chunklets are left as translated.
            fixLdSettings(adminLdBuilder, true, null);
            volBuilder.setAdminLdSettings(adminLdBuilder.build());

            final TPDLdData.Builder snapLdBuilder =
                    TPDLdData.newBuilder(vol.getSnapLdSettings());
            fixLdSettings(snapLdBuilder, true, null);
            volBuilder.setSnapLdSettings(snapLdBuilder.build());

            final TPDLdData.Builder userLdBuilder =
                    TPDLdData.newBuilder(vol.getUserLdSettings());
            fixLdSettings(userLdBuilder, true, null);
            volBuilder.setUserLdSettings(userLdBuilder.build());

            // fix virt/user space for TPVV if < 2SD
            if (!supports2sd) {
                // Without 2SD, virtual space is rebuilt from the user space total and raw total,
                // and TPVV user space is zeroed.
                final TPDVolumeSpace userSpace = vol.getUserSpace();
                if (userSpace != null) {

                    // virtual space is total
                    final TPDSpace virtSpace =
                            TPDSpace.newBuilder()
                                    .setTotal(userSpace.getTotal())
                                    .setTotalRaw(userSpace.getTotalRaw())
                                    .build();
                    volBuilder.setVirtualSpace(virtSpace);

                    // pre-2SD TPVV have a helper LV which had confusing space info
                    if (vol.getTpType() == TPDTpType.TPVV) {

                        // user space is all zero
                        volBuilder.setUserSpace(TPDVolumeSpace
                                .newBuilder(userSpace)
                                .setTotal(0)
                                .setFree(0)
                                .setUsed(0)
                                .build());
                    }
                }
            }

            // Volumes that are not virtual copies get used = total − free, held at 0 or above;
            // virtual copies get total and free set to -1 instead. Example: total 100, free 30
            // gives used 70; total 20, free 30 gives 0.
            if (vol.getType() != TPDVolumeType.VIRT_COPY) {
                // update used space where applicable
                volBuilder.setAdminSpace(updateUsedSpace(vol.getAdminSpace()));
                volBuilder.setSnapSpace(updateUsedSpace(vol.getSnapSpace()));
                volBuilder.setUserSpace(updateUsedSpace(vol.getUserSpace()));
            } else {
                // NULL space and adj total virtual copy space
                volBuilder.setAdminSpace(fixVCopySpace(vol.getAdminSpace()));
                volBuilder.setSnapSpace(fixVCopySpace(vol.getSnapSpace()));
                volBuilder.setUserSpace(fixVCopySpace(vol.getUserSpace()));
            }

            if (volume2setNames != null && !volume2setNames.isEmpty()) {
                volBuilder.setSetNames(volume2setNames.get(volName));
                if (vol.getSetNames() != null) {
                    List<String> setUIDs = new ArrayList<>();
                    for (String setName : vol.getSetNames()) {
                        setUIDs.add(setname2uid.get(setName));
                    }
                    volBuilder.setSetUIDs(setUIDs);
                }
            }

            // remote copy data about volume
            volBuilder.setRemoteCopyState(makeRCopyState(vol.getTextRCopyState()));
            // Remote copy state comes from makeRCopyState on the text state; volumes not in remote
            // copy get NOT_APPLICABLE access.
            if (!vol.isRemoteCopy()) {
                volBuilder.setRemoteCopyAccess(TPDRCopyVolumeAccess.NOT_APPLICABLE);
            }

            // virtual copy
            if (super.isValidVersion(null, "2.2.4")) {
                // With 2.2.4 as the upper bound, a virtual copy records its parent as copy-of, and
                // its physical parent in id2vol is rebuilt to point back at this volume's ID.
                if(vol.getType() == TPDVolumeType.VIRT_COPY) {
                    long parentID = vol.getParentID();
                    volBuilder.setCopyOfID(parentID);

                    long physParentID = vol.getPhysParentID();
                    if (physParentID != -1L) {
                        final TPDVolume physParent = id2vol.get(physParentID);
                        final TPDVolume.Builder physParentBuilder = TPDVolume.newBuilder(physParent);
                        if (physParent != null) {
                            physParentBuilder.setCopyOfID(vol.getID());
                            id2vol.put(physParentID, physParentBuilder.build());
                        }
                    }
                }
            }

            // Add VolumeCPGs into TPDVolume
            if (volname2volumeCpgs != null && volname2volumeCpgs.containsKey(volName)) {
                // Only CPG entries with a name are kept, each given a UID under the volume UID; a
                // list with no named entries leaves the distribution unset.
                List<TPDVolumeCpg> volumeCpgs = volname2volumeCpgs.get(volName);
                if (volumeCpgs != null) {
                    List<TPDBaseObject> filtered = new ArrayList<TPDBaseObject>();
                    for (TPDVolumeCpg volumeCpg : volumeCpgs) {
                        // Just add CPGs that have a name associated
                        if (volumeCpg.getName() != null) {
                            TPDUidUtil.setUID(volUID, volumeCpg);
                            filtered.add(volumeCpg);
                        }
                    }
                    // Add list of volumeCPGs into the volume
                    if (!filtered.isEmpty()) {
                        volBuilder.setCpgSpaceDistribution(filtered);
                    }

                }
            }

            volumeList.add(volBuilder.build());
        }

        // once all copy-of IDs are resolved, populate the copy-of names
        final List<TPDVolume> finalVolumeList = new ArrayList<>();
        // A second pass is needed because copy-of IDs can point at volumes rebuilt later in the
        // first pass; names come from id2vol, which holds the translated or rebuilt-parent
        // objects.
        for (TPDBaseObject obj : volumeList) {
            final TPDVolume vol = (TPDVolume) obj;
            final TPDVolume.Builder volBuilder = TPDVolume.newBuilder(vol);
            final TPDVolume copyOf = id2vol.get(vol.getCopyOfID());
            if (copyOf != null) {
                volBuilder.setCopyOfName(copyOf.getName());
            }
            finalVolumeList.add(volBuilder.build());
        }

        return finalVolumeList;
    }

    /**
     * The list must be modifiable, since removeIf works in place.
     */
    private void filterDdsVolumes(List<TPDVolume> volumes) {
        volumes.removeIf(TPDVolume::isDDsVolume);
    }

    /**
     * Create compact volume objects from TCL lists.
     * 
     * @param volsList TCL lists for volumes
     * @param arrayUID parent array UID
     * @param getvvSlicingFields slicing fields if any
     * @return the compact volumes
     */
    protected List<TPDCompactedVolume> createCompactVolumes(final List<TclObjectList> volsList,
            final String arrayUID, List<String> getvvSlicingFields) {

        // When slicing fields are given, the tracker's local copy of this interface map is
        // narrowed to them for the translation and cleared in finally, so later translations see
        // the full interface even after an exception.
        final String interfaceName = getInterfaceName(TPDCompactedVolume.class);

        // restrict the interface to the slicing fields
        if (getvvSlicingFields != null) {
            getTclIfcDataTracker().modifyLocalCopyInterfaceMap(interfaceName, getvvSlicingFields);
        }
        try { // creating volumes
            final List<TPDCompactedVolume> objects =
                    XmlObjectTranslator.makeObjects(arrayUID, TPDCompactedVolume.class,
                            volsList, getXlatMetaData());

            if (objects.isEmpty()) {
                return objects;
            }

            TPDMapUtil.makeIdMap(objects);

            boolean supports2sd = getTclIfcDataTracker().hasInterfaceIndex("getvvInd", "awarn2");

            // store info for each volume - name, UID and CPG info
            for (TPDCompactedVolume vol : objects) {

                TPDUidUtil.setUID(arrayUID, vol);
                final String volUID = vol.getUID();

                vol.setSupports2SD(supports2sd);
                // Same TPVV CPG ID swap as for full volumes, done in place.
                fixVolumeCpgIDs(vol, supports2sd);

                // set LD settings on the volumes
                TPDCompactLdData adminLd = vol.getAdminLdSettings();
                // Compact LD data is changed in place; unlike the builder version, no speed,
                // availability or preferred chunklet defaults are set.
                fixLdSettings(adminLd, true, null);

                TPDCompactLdData snapLd = vol.getSnapLdSettings();
                fixLdSettings(snapLd, true, null);

                TPDCompactLdData userLd = vol.getUserLdSettings();
                fixLdSettings(userLd, true, null);

                // fix user space for TPVV if < 2SD
                if (!supports2sd) {
                    TPDSpace userSpace = vol.getUserSpace();
                    if (userSpace != null) {

                        // pre-2SD TPVV have a helper LV which had confusing space info
                        if (vol.getTpType() == TPDTpType.TPVV) {
                            // Only the total of a pre-2SD TPVV's user space is zeroed here; free
                            // and used stay as translated.
                            vol.setUserSpace((TPDVolumeSpace) TPDSpace.newBuilder(userSpace).setTotal(0).build());
                        }
                    }
                }

                // Virtual copies get their space totals set to -1, as in createVolumes.
                if (vol.getType() == TPDVolumeType.VIRT_COPY) {
                    vol.setAdminSpace((TPDVolumeSpace) fixVCopySpace(vol.getAdminSpace()));
                    vol.setSnapSpace((TPDVolumeSpace) fixVCopySpace(vol.getSnapSpace()));
                    vol.setUserSpace((TPDVolumeSpace) fixVCopySpace(vol.getUserSpace()));
                }
            }

            return objects;
        } finally {
            if (getvvSlicingFields != null) {
                getTclIfcDataTracker().clearLocalCopyInterfaceMap(interfaceName);
            }
        }
    }

    /**
     * Same key shape as makeHostUID: volume class, array UID, name and ID; a missing name or ID -1
     * gives null.
     */
    private String makeVolumeUID(TclObjectList volumeList, String arrayUID) {

        final long id =
                TclXlatUtil.getLong(getTclIfcDataTracker(), volumeList, "getvvInd", "id");
        final String name =
                TclXlatUtil.getName(getTclIfcDataTracker(), volumeList, "getvvInd", "name");

        if (id == -1 || name == null) {
            return null;
        }

        return TPDUuidTracker.getInstance().getUUID(TPDVolume.class, arrayUID, name, id);
    }

    /**
     * Only TPVV volumes on arrays without 2SD are changed, and the two CPG IDs are swapped.
     * Example: user 5 and copy 7 become user 7 and copy 5.
     */
    private void fixVolumeCpgIDs(final TPDVolume.Builder volumeBuilder, final TPDVolume volume,
            final boolean supports2sd) {

        if (volume.getTpType() != TPDTpType.TPVV) {
            return;
        }

        if (supports2sd) {
            return;
        }

        // For TPVV without 2SD support the CPG IDs come back swapped. In the case of thick
        // volumes these are both -1, so we're safe to just switch them around here.
        final long userID = volume.getCopyCpgID();
        final long copyID = volume.getUserCpgID();

        volumeBuilder.setUserCpgID(userID);
        volumeBuilder.setCopyCpgID(copyID);
    }

    /**
     * Same swap as the builder version, written straight onto the compact volume.
     */
    private void fixVolumeCpgIDs(final TPDCompactedVolume volume, final boolean supports2sd) {

        if (volume.getTpType() != TPDTpType.TPVV) {
            return;
        }

        if (supports2sd) {
            return;
        }

        // For TPVV without 2SD support the CPG IDs come back swapped. In the case of thick
        // volumes these are both -1, so we're safe to just switch them around here.
        final long userID = volume.getCopyCpgID();
        final long copyID = volume.getUserCpgID();

        volume.setUserCpgID(userID);
        volume.setCopyCpgID(copyID);
    }

    /**
     * Stops early when both IDs are -1. Each CPG entry whose ID matches fills the copy or user
     * name, and the loop breaks once both names are set, which can only happen when both IDs are
     * real. The builder is built again to read the names back.
     */
    private void fixVolumeCpgNames(final TPDVolume.Builder volumeBuilder,
            final List<TclObjectList> getcpgList) {

        if (getcpgList == null)
            return;

        TPDVolume volume = volumeBuilder.build();

        long copyCpgID = volume.getCopyCpgID();
        long userCpgID = volume.getUserCpgID();

        if (copyCpgID == -1 && userCpgID == -1) {
            return;
        }

        for (TclObjectList cpgList : getcpgList) {
            int id = TclXlatUtil.getInteger(getTclIfcDataTracker(), cpgList, "getcpgInd",
                    "id");
            String name =
                    TclXlatUtil.getName(getTclIfcDataTracker(), cpgList, "getcpgInd", "name");
            if (copyCpgID == id) {
                volumeBuilder.setCopyCpgName(name);
            }
            if (userCpgID == id) {
                volumeBuilder.setUserCpgName(name);
            }

            if (copyCpgID != -1 && volumeBuilder.build().getCopyCpgName() != null
                    && userCpgID != -1 && volumeBuilder.build().getUserCpgName() != null) {
                break;
            }
        }
    }

    /**
     * A total or free of -1 leaves used as translated; otherwise used is recomputed.
     */
    private TPDVolumeSpace updateUsedSpace(TPDVolumeSpace space) {
        if (space == null) {
            return null;
        }

        long total = space.getTotal();
        long free = space.getFree();
        TPDVolumeSpace.Builder builder = TPDVolumeSpace.newBuilder(space);

        if (total != -1 && free != -1) {
            long used = total - free;

            // if used ends up less than zero, this is bogus
            return builder.setUsed(used < 0 ? 0 : used).build();
        }

        return builder.build();
    }

    /**
     * -1 marks the totals as not applicable for virtual copies; the TPDSpace overload below resets
     * only the total.
     */
    private TPDVolumeSpace fixVCopySpace(TPDVolumeSpace space) {
        if (space == null) {
            return null;
        }

        return TPDVolumeSpace.newBuilder(space).setTotal(-1).setFree(-1).build();
    }

    private TPDSpace fixVCopySpace(TPDSpace space) {
        if (space == null) {
            return null;
        }

        return TPDSpace.newBuilder(space).setTotal(-1).build();
    }

    /**
     * Create LD objects from TCL lists.
     * 
     * @param ldsList list of LDs
     * @param arrayUID parent array UID
     * @param objectCreator ld creator, not null
     * @return the LDs
     */
    protected List<TPDLd> createLds(final List<TclObjectList> ldsList, final String arrayUID,
            final LdsCreator objectCreator) {
        // Usage LOGGING, PRESERVED or PRESERVED_META marks a system LD; otherwise a name starting
        // with ".srdata." or "admin." does. Example: "admin.usr.0" is a system LD and "data.0" is
        // not.
        final List<TPDLd> objects = objectCreator.makeObjects(ldsList);
        for (TPDLd ld : objects) {
            TPDUidUtil.setUID(arrayUID, ld); // set UID

            // mark LDs of various types as system LDs
            final TPDLdUsage usage = ld.getUsage();
            if (usage == TPDLdUsage.LOGGING || usage == TPDLdUsage.PRESERVED
                    || usage == TPDLdUsage.PRESERVED_META) {
                ld.setSystem(true);
            } else {
                // mark admin. and .srdata. LDs as system LDs
                final String ldName = ld.getName();
                if (ldName != null) {
                    for (String prefix : SYSTEM_LDNAME_PREFIXES) {
                        if (ldName.startsWith(prefix)) {
                            ld.setSystem(true);
                            break;
                        }
                    }
                }
            }
        }

        return objects;
    }

    /**
     * Create compact LD objects from TCL lists.
     * 
     * @param ldsList list of LDs
     * @param arrayUID parent array UID
     * @param getldSlicingFields slicing fields
     * @return the compact LDs
     */
    protected List<TPDCompactedLd> createCompactLds(final List<TclObjectList> ldsList,
            final String arrayUID, List<String> getldSlicingFields) {

        // Same interface narrowing and finally cleanup as createCompactVolumes, with the same
        // system LD rules as createLds.
        final String interfaceName = getInterfaceName(TPDCompactedLd.class);

        // restrict the interface to the slicing fields
        if (getldSlicingFields != null) {
            getTclIfcDataTracker().modifyLocalCopyInterfaceMap(interfaceName, getldSlicingFields);
        }

        // creating LDs
        try {
            final List<TPDCompactedLd> objects =
                    XmlObjectTranslator.makeObjects(arrayUID, TPDCompactedLd.class, ldsList,
                            getXlatMetaData());
            for (TPDCompactedLd ld : objects) {
                TPDUidUtil.setUID(arrayUID, ld); // set UID

                // mark LDs of various types as system LDs
                final TPDLdUsage usage = ld.getUsage();
                if (usage == TPDLdUsage.LOGGING || usage == TPDLdUsage.PRESERVED
                        || usage == TPDLdUsage.PRESERVED_META) {
                    ld.setSystem(true);
                } else {
                    // mark admin. and .srdata. LDs as system LDs
                    final String ldName = ld.getName();
                    if (ldName != null) {
                        for (String prefix : SYSTEM_LDNAME_PREFIXES) {
                            if (ldName.startsWith(prefix)) {
                                ld.setSystem(true);
                                break;
                            }
                        }
                    }
                }
            }

            return objects;
        } finally {
            if (getldSlicingFields != null) {
                getTclIfcDataTracker().clearLocalCopyInterfaceMap(interfaceName);
            }
        }
    }

    protected TPDLdSettings makeLdSettings() {
        // Uses this translator's array UID as the cache key.
        return makeLdSettings(getArrayUID());
    }

    protected static TPDLdSettings makeLdSettings(final String myArrayUID) {
        // computeIfAbsent builds the settings once per array UID from the tracker data, sets step
        // size display texts to KiB and updates availability importance; later calls reuse the
        // cached object. myArrayUID must not be null, since ConcurrentHashMap rejects null keys.
        TPDLdSettings ldSettings =
                ldSettingsMap.computeIfAbsent(myArrayUID, uid -> {
                    // get the raw data for the LD settings
                    final TclObjectList ldSettingsDataList =
                            TPDTclDataTrackerFactory.getInstance().getLdSettings(uid).getLdSettings();

                    TPDLdSettings settings =
                            XmlObjectTranslator.makeObject(myArrayUID, TPDLdSettings.class,
                                    ldSettingsDataList, new TranslationMetaData(myArrayUID));

                    TPDUidUtil.setUID(uid, settings);

                    // display step sizes in KiB instead of KB
                    final TPDSetting stepSize = settings.getStepSize();
                    if (stepSize != null) {
                        final List<TPDSettingValue> values = stepSize.getValues();
                        if (values != null) {
                            for (final TPDSettingValue value : values) {
                                final String display = value.getDisplay();
                                // Example: "128 KB" becomes "128 KiB"; every display text must be
                                // non-null here.
                                if (display.contains("KB")) {
                                    value.setDisplay(display.replace("KB", "KiB"));
                                }
                            }
                        }
                    }

                    final TPDSetting avail = settings.getAvailability();
                    TPDTclXlatUtil.updateAvailabilityImportance(avail);

                    return settings;
                });

        try {
            // A clone is returned each time so callers can change it without touching the cache;
            // null is returned if cloning fails.
            return (TPDLdSettings) ldSettings.clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(myArrayUID + ": Failed to clone LD Settings object", ex);
        }

        return null;
    }

    protected List<TPDDomain> createDomains(List<TclObjectList> domsList,
            List<TclObjectList> getdomsetList, String arrayUID) {
        // create map(string -> list) of domain names to set names
        Map<String, List<String>> domain2setNames = mapSetNames(getdomsetList);
        // create map (string -> string) of set names to set uids
        Map<String, String> setname2uid = mapSetName2UIDs(getdomsetList);
        // Set names and UIDs are matched as in createHosts; each domain gets its array UID after
        // its own UID.
        final List<TPDDomain> domains =
                XmlObjectTranslator.makeObjects(arrayUID, TPDDomain.class, domsList,
                        getXlatMetaData());
        for (TPDDomain domain : domains) {
            TPDUidUtil.setUID(arrayUID, domain);
            domain.setArrayUID(arrayUID);
            if (domain2setNames != null && !domain2setNames.isEmpty()) {
                domain.setSetNames(domain2setNames.get(domain.getName()));
                if (domain.getSetNames() != null) {
                    List<String> setUIDs = new ArrayList<>();
                    for (String setName : domain.getSetNames()) {
                        setUIDs.add(setname2uid.get(setName));
                    }
                    domain.setSetUIDs(setUIDs);
                }
            }
        }

        return domains;
    }

    protected List<TPDArrayUser> createUsers(final List<TclObjectList> usrsList, final String arrayUID) {
        final List<TPDArrayUser> users =
                XmlObjectTranslator.makeObjects(arrayUID, TPDArrayUser.class, usrsList,
                        getXlatMetaData());
        // The 3.1.1 comparison is made once for all users and decides how setRole resolves each
        // role.
        boolean versionGtOrEq311 = getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.1.1")); 

        for (TPDArrayUser user : users) {
            TPDUidUtil.setUID(arrayUID, user);
            List<TPDDomainPriv> privs = user.getDomainPriv();
            if (privs != null) {
                String userUID = user.getUID();
                // Each domain privilege gets the user as parent and UID root, and its role
                // resolved.
                for (TPDBaseObject privObj : privs) {
                    final TPDDomainPriv priv = (TPDDomainPriv) privObj;
                    priv.setParentUID(userUID);
                    setRole(priv.getUserRole(), versionGtOrEq311);
                    TPDUidUtil.setUID(userUID, priv);
                }
            }
        }
        return users;
    }

    /**
     * From 3.1.1 the role is looked up as an RBAC role through the auth tracker, skipped when
     * there is no tracker; before that the role name maps to a static enum. role must not be null.
     */
    protected void setRole(TPDUserRole role, boolean isVersionGtOrEq311) {
        final String roleName = role.getName();
        if (isVersionGtOrEq311) {
            if(getTclAuthTracker() != null) {
                final TPDRbacRole rbacRole = getTclAuthTracker().getRbacRole(roleName);
                role.setRbacRole(rbacRole);
            }
        } else {
            final TPDStaticRole staticRole = TPDStaticRole.getEnum(roleName);
            role.setStaticRole(staticRole);
        }
        setUID(role);
    }

    protected List<TPDObjectSet> createObjSets(List<TclObjectList> setsList,
            List<TclObjectList> setsSummaryList, final String arrayUID) {
        // Volume and host sets also update the set name→UID caches, keyed by the set's command
        // name.
        List<TPDObjectSet> objectSets =
                XmlObjectTranslator.makeObjects(arrayUID, TPDObjectSet.class, setsList,
                        getXlatMetaData());
        boolean addObject = true;
        TPDObjectSet updatedObjectSet = null;
        List<TPDObjectSet> finalListOfObjectSets = new ArrayList<TPDObjectSet>();
        Map<String, TPDObjectSetSummary> summaryObjects = null;
        if (setsSummaryList != null && setsSummaryList.size() > 0) {
            summaryObjects = createObjSetsSummary(setsSummaryList, arrayUID);
        }

        for (TPDObjectSet objectSet : objectSets) {
            addObject = true;
            TPDUidUtil.setUID(arrayUID, objectSet);

            if (objectSet.getType() == TPDObjectSetType.VOLUME) {
                volSetNameUidMap.put(objectSet.getCmdName(), objectSet.getUID());

                if (summaryObjects != null) {
                    // A volume set with a summary of the same name is replaced by a copy carrying
                    // flash cache, QoS and VVol container flags; other sets are added as
                    // translated.
                    TPDObjectSetSummary sumObj = summaryObjects.get(objectSet.getName());
                    if (sumObj != null) {
                        updatedObjectSet =
                                TPDObjectSet
                                        .newBuilder(objectSet)
                                        .setbFlashCache(
                                                sumObj.getSetServiceTypes().getFlashCache())
                                        .setbQos(sumObj.getSetServiceTypes().getQos())
                                        .setbVVolSC(
                                                sumObj.getSetServiceTypes().getVVolContainer())
                                        .build();
                        finalListOfObjectSets.add(updatedObjectSet);
                        addObject = false;
                    }
                }
            } else if (objectSet.getType() == TPDObjectSetType.HOST) {
                hostSetNameUidMap.put(objectSet.getCmdName(), objectSet.getUID());
            }
            if (addObject) {
                finalListOfObjectSets.add(objectSet);
            }
        }
        return finalListOfObjectSets;
    }

    /**
     * Every summary is forced to VOLUME type and keyed by name; a later duplicate name replaces
     * the earlier one.
     */
    protected Map<String, TPDObjectSetSummary> createObjSetsSummary(List<TclObjectList> setsList,
            final String arrayUID) {
        List<TPDObjectSetSummary> objectSetSummaries =
                XmlObjectTranslator.makeObjects(arrayUID, TPDObjectSetSummary.class, setsList,
                        getXlatMetaData());
        Map<String, TPDObjectSetSummary> vvNameToSetSummaryObject =
                new HashMap<String, TPDObjectSetSummary>();
        for (TPDObjectSetSummary objectSetSummary : objectSetSummaries) {
            objectSetSummary.setType(TPDObjectSetType.VOLUME);
            vvNameToSetSummaryObject.put(objectSetSummary.getName(), objectSetSummary);
        }
        return vvNameToSetSummaryObject;
    }

    /**
     * The numeric type field is turned into a set type and passed with the name and ID to
     * TPDUidUtil.
     */
    private String makeObjSetUID(TclObjectList objsetList, String arrayUID) {
        int typeInt =
                TclXlatUtil.getInteger(getTclIfcDataTracker(), objsetList, "getsetInd", "type");
        TPDObjectSetType setType = TPDObjectSetType.getState(typeInt);

        long id = TclXlatUtil.getLong(getTclIfcDataTracker(), objsetList, "getsetInd", "id");
        String name =
                TclXlatUtil.getName(getTclIfcDataTracker(), objsetList, "getsetInd", "name");
        return TPDUidUtil.makeObjectSetUID(arrayUID, setType, name, id);
    }

    /**
     * Synchronized on the translator, so operations through one instance run one at a time; the
     * socket comes from the factory and is closed by try-with-resources.
     */
    protected synchronized TPDCliResponse sendOperation(final TclServerCommand command)
            throws TPDOperationException {
        TPDCliResponse response = null;

        // get socket from factory
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {

            response = cliSocket.sendCommandQuiet(command);
            if (response != null) {
                // A non-OK response always becomes TPDOperationException carrying the response
                // state and array UID.
                if (!response.isStateOK()) {
                    String error = null;

                    // New-style responses render their own text; older ones go through the data
                    // list helper.
                    if (response.isNewTranslation()) {
                        error = response.toStringNoBrackets(true);
                    } else {
                        error = TPDTclXlatUtil.getStringNoBrackets(response.getDataList(), true);
                    }

                    // Example: "bad name<BR>try again" becomes an exception with two messages.
                    if (error != null && error.contains("<BR>")) {
                        List<String> errors = new ArrayList<String>();

                        String[] tokens = error.split("<BR>");
                        errors.addAll(Arrays.asList(tokens));

                        throw new TPDOperationException(errors, response.getState().getiState(),
                                getArrayUID()); // split on brs
                    } else {
                        throw new TPDOperationException(error,
                                response.getState().getiState(), getArrayUID());
                    }
                }
            } else {
                // A null response raises an inactive-connection error only when the socket is
                // disconnecting or fails its ping; otherwise null is returned.
                if (cliSocket.isDisconnecting() || !cliSocket.isPingOk()) {
                    throw new TPDOperationException(TPDI18N.formatWithBundle("LOCALIZED_API",
                            "Error.INACTIVE_CONN", getArrayName()));
                }
            }
        }
        return response;
    }

    protected synchronized long sendTaskOperation(final String uniqueName, final Object data)
            throws TPDOperationException {
        // Returns the first long of the first result object as the task ID, or -1 when the
        // response is null or empty; failures still throw from sendOperation.
        TPDCliResponse response = sendOperation(uniqueName, data, false);
        if (response != null && response.isStateOK() && !response.isEmpty()) {
            return response.getObjectList(0).getLong(0);
        }
        return -1L;
    }

    protected synchronized List<Long> sendMultiTaskOperation(final String uniqueName,
            final Object data) throws TPDOperationException {
        // Every token of the first result object must be numeric. Example: "12 13" gives [12, 13],
        // while "12 error" throws with the whole object's text.
        TPDCliResponse response = sendOperation(uniqueName, data, false);
        if (response != null && response.isStateOK() && !response.isEmpty()) {
            ImmutableList.Builder<Long> taskIDs = ImmutableList.builder();
            TclObjectList dataList = response.getObjectList(0);
            List<String> dataTokens = dataList.getStringList(false);
            for (String token : dataTokens) {
                if (StringUtils.isNumeric(token)) {
                    taskIDs.add(Long.parseLong(token));
                } else {
                    throw new TPDOperationException(dataList.toStringNoBrackets());
                }
            }
            return taskIDs.build();
        }
        return ImmutableList.of();
    }

    protected synchronized TPDCliResponse sendOperation(final String uniqueName,
            final Object data, int timeoutMillis) throws TPDException {
        // This overload declares TPDException and passes its timeout on; the others use -1.
        TclServerCommand command = makeTclCommand(uniqueName, data, false, timeoutMillis, true);
        return sendOperation(command);
    }

    protected synchronized TPDCliResponse sendOperation(final String uniqueName, final Object data)
            throws TPDOperationException {
        TclServerCommand command = makeTclCommand(uniqueName, data);
        return sendOperation(command);
    }

    protected synchronized TPDCliResponse sendOperation(final String uniqueName,
            final Object data, final boolean interactive) throws TPDOperationException {
        // The interactive flag is passed to the command builder; brackets stay on.
        TclServerCommand command = makeTclCommand(uniqueName, data, interactive, -1, true);
        return sendOperation(command);
    }

    protected TclServerCommand makeTclCommand(final String uniqueName, final Object data)
            throws TPDOperationException {
        // Non-interactive, no timeout, with start and end brackets.
        return makeTclCommand(uniqueName, data, false, -1, true);
    }

    protected TclServerCommand makeTclCommand(final String uniqueName, final Object data,
            boolean startEndBrackets) throws TPDOperationException {
        // Lets callers drop the start and end brackets while keeping the other defaults.
        return makeTclCommand(uniqueName, data, false, -1, startEndBrackets);
    }

    private TclServerCommand makeTclCommand(final String uniqueName, final Object data,
            final boolean interactive, final int timeoutMillis, boolean startEndBrackets)
            throws TPDOperationException {
        return makeTclCommandBuilder(uniqueName, data, interactive, timeoutMillis, startEndBrackets).build();
    }

    private TclCommandBuilder makeTclCommandBuilder(final String uniqueName, final Object data,
        final boolean interactive, final int timeoutMillis, boolean startEndBrackets) throws TPDOperationException {
        // The operation element looked up by uniqueName gives the tpdtcl command name from its
        // tpdtcl-name attribute; each child element then adds parameters read from data. An
        // unknown name throws TPDOperationException.
        final TPDTclOperationsXMLReader xmlOperReader = TPDTclOperationsXMLReader.getInstance();

        // get to operation element
        Element element = xmlOperReader.getOperationElement(uniqueName);
        if(element == null) {
            throw new TPDOperationException("Unable to find XML element to format an operation: " + uniqueName);
        }

        String commandName = element.attributeValue("tpdtcl-name");

        final TclCommandBuilder commandBuilder =
                TclCommandBuilder.newBuilder(commandName, timeoutMillis).interactive(interactive)
                        .noStartEndBrackets(!startEndBrackets);
        appendParameters(getArrayUID(), commandBuilder, element, data);

        return commandBuilder;
    }

    protected String makeCliCommand(String uniqueName, Object data, boolean includeForce)
            throws TPDOperationException {
        // Builds the same command as the operation path, then optionally adds the force parameter
        // and renders CLI text instead of sending it.
        TclCommandBuilder command = makeTclCommandBuilder(uniqueName, data, false, -1, true);
        command.forceParameter(includeForce);
        return command.build().toCliCommand();
    }

    /**
     * Each child element yields a name and values: a name with one value adds them as a pair, a
     * name with several values adds the name then each value, a name alone adds only the name,
     * values alone add each value, and an empty pair adds nothing. Order follows the XML.
     */
    private static void appendParameters(String arrayUID, final TclCommandBuilder builder,
            final Element element, final Object mainObject) {

        @SuppressWarnings(value = "unchecked")
        Iterator<Element> parametersIterator = element.elementIterator();
        while (parametersIterator.hasNext()) {
            final Element parameterElement = parametersIterator.next();
            final Pair<String, List<String>> parameterNameValue =
                    getNameValuePair(arrayUID, parameterElement, mainObject);
            if (parameterNameValue.getLeft() != null && !parameterNameValue.getRight().isEmpty()) {
                // 0 or 1 value
                if (parameterNameValue.getRight().size() == 1) {
                    builder.parameter(parameterNameValue.getLeft(), parameterNameValue.getRight()
                            .get(0));
                } else {
                    // > 1 value
                    builder.parameter(parameterNameValue.getLeft());
                    parameterNameValue.getRight().forEach(value -> builder.parameter(value));
                }
            } else if (parameterNameValue.getLeft() != null) {
                // no values
                builder.parameter(parameterNameValue.getLeft());
            } else if (!parameterNameValue.getRight().isEmpty()) {
                // only values
                parameterNameValue.getRight().forEach(value -> builder.parameter(value));
            }
        }
    }

    /**
     * Shared result meaning nothing to add; its value list is the immutable empty list, so it must
     * never be changed.
     */
    private static final Pair<String, List<String>> EMPTY_PAIR = Pair
            .<String, List<String>>of(null, Collections.<String>emptyList());

    private static Pair<String, List<String>> getNameValuePair(String arrayUID, Element parameterElement,
            final Object mainObject) {
        String parameterElementName = parameterElement.getName();

        // Elements outside the array's version range add nothing.
        if (!TPDXmlUtil.isValidVersion(parameterElement, getVersion(arrayUID))) {
            return EMPTY_PAIR;
        }

        Object object = getParametersObject(parameterElement, mainObject);
        if (object == null) {
            return EMPTY_PAIR;
        }

        Class objectClass = object.getClass();

        // An unspecified template value is kept even with a null or -1 value, so the option can
        // send "-".
        boolean unspecified =
                (object instanceof TPDTemplateValue) ? ((TPDTemplateValue) object)
                        .isUnspecified() : false;

        String methodName = parameterElement.attributeValue("method-name");
        Object methodValue = getValue(objectClass, methodName, object);

        // A null value drops the parameter, except for option-empty and option-multi, which do not
        // rely on a getter result.
        if (methodValue == null && !unspecified && !parameterElementName.equalsIgnoreCase("option-empty")
                && !parameterElementName.equalsIgnoreCase("option-multi")) {
            return EMPTY_PAIR;
        }

        // -1 in any Number type means not set. Example: a getter returning Long -1 leaves the
        // option out.
        if (methodValue instanceof Number && ((Number)methodValue).longValue() == -1 && !unspecified) {
            return EMPTY_PAIR;
        }

        String parameterName = parameterElement.attributeValue("name");
        List<String> parameterValues = new ArrayList<String>();
        if (parameterElementName.equalsIgnoreCase("option")) {
            // get optional fix additions
            String prefix = parameterElement.attributeValue("prefix");
            String suffix = parameterElement.attributeValue("suffix");


            // Arrays give one value per element, each with prefix and suffix.
            if(methodValue != null && methodValue.getClass().isArray()){
                for(Object value : (Object[])methodValue){
                    parameterValues.add(buildValue(prefix, suffix, value));
                }
            } else if (methodValue != null && methodValue instanceof List) {
                // list-sep joins the list into one value; without it each element becomes its own
                // value. list-valuefunc names a no-argument getter applied to each element.
                final String separator = parameterElement.attributeValue("list-sep");
                final String valueGetter = parameterElement.attributeValue("list-valuefunc");
                List<Object> valuesList = (List<Object>) methodValue;
                // A list with no values leaves the option out, as the boolean and enum options do.
                if (valuesList.isEmpty()) {
                    return EMPTY_PAIR;
                }
                if (separator == null) {
                    for (Object obj : valuesList) {
                        parameterValues.add(buildValue(prefix, suffix, getValue(obj, valueGetter)));
                    }
                } else {
                    parameterValues.add(buildValue(prefix, suffix, buildValue(valuesList, separator, valueGetter
                    )));
                }
                
            } else if(methodValue != null && methodValue instanceof TPDSettingValue){
                // optionally use the actual value instead of the command value
                boolean useActual = false;
                // use-actual sends the setting's numeric actual value instead of its command text;
                // a null XML name takes the option name from the setting's cmd option.
                if(StringUtils.equals(parameterElement.attributeValue("use-actual"), "true")){
                    useActual = true;
                }

                TPDSettingValue setting = (TPDSettingValue)methodValue;
                // special case: TCL option name is found in setting, not XML
                if (parameterName == null) {
                    parameterName = setting.getCmdOption();
                }

                // An unspecified template value sends "-" in place of the value.
                if (!unspecified){
                    String value = useActual ? Integer.toString(setting.getActual()) : setting.getCmd();
                    parameterValues.add(buildValue(prefix, suffix, value));
                } else {
                    parameterValues.add("-");
                }
                
            } else if(methodValue != null && methodValue instanceof String) {
                boolean split = false;
                // split-str breaks the string on single spaces into separate values with no prefix
                // or suffix. Example: "a b" gives two values.
                if(StringUtils.equals(parameterElement.attributeValue("split-str"), "true")){
                    split = true;
                }

                if(split) {
                    String [] tokens = String.valueOf(methodValue).split(" ");
                    parameterValues.addAll(Arrays.asList(tokens));
                } else {
                    parameterValues.add(buildValue(prefix, suffix, methodValue));
                }
            } else {
                parameterValues.add(buildValue(prefix, suffix, methodValue));
            }

        } else if (StringUtils.equalsIgnoreCase(parameterElementName, "option-bool")) {

            // option-bool: true sends val-true; false or null sends val-false when defined, and
            // nothing otherwise.
            String trueValue = parameterElement.attributeValue("val-true");
            String falseValue = parameterElement.attributeValue("val-false");

            if (methodValue != null && ((Boolean) methodValue).booleanValue()) {
                parameterValues.add(trueValue);
            } else if (falseValue != null) {
                parameterValues.add(falseValue);
            }

            if (parameterValues.isEmpty()) {
                return EMPTY_PAIR;
            }

        } else if (StringUtils.equalsIgnoreCase(parameterElementName, "option-enum")) {
            // option-enum: nested elements map enum constant names to command values, the first
            // equal constant wins, and no match drops the parameter. Every nested name must be a
            // constant of the value's enum, since Enum.valueOf throws otherwise.
            @SuppressWarnings(value = "unchecked")
            Enum<?> enumValue = (Enum<?>) methodValue;
            @SuppressWarnings(value = "unchecked")
            Class enumClass = enumValue.getDeclaringClass();
            // read all nested options
            @SuppressWarnings(value = "unchecked")
            Iterator<?> enumsIt = parameterElement.elementIterator();
            if (enumsIt != null) {
                while (enumsIt.hasNext()) {
                    Element enumElement = (Element) enumsIt.next();
                    String enumName = enumElement.attributeValue("name");
                    @SuppressWarnings(value = "unchecked")
                    Enum<?> temp = Enum.valueOf(enumClass, enumName);
                    if (temp.equals(enumValue)) {
                        parameterValues.add(enumElement.attributeValue("value"));
                        break;
                    }
                }
            }

            if (parameterValues.isEmpty()) {
                return EMPTY_PAIR;
            }
        } else if(StringUtils.equalsIgnoreCase(parameterElementName, "option-empty")) {
            // option-empty always sends its fixed value attribute.
            parameterValues.add(parameterElement.attributeValue("value"));
        } else if(StringUtils.equalsIgnoreCase(parameterElementName, "option-multi")){
            // option-multi resolves its children against the same object and collects each child's
            // name and values in order, joined with option-sep when given. Example: children
            // giving -a 1 and -b 2 with sep "," yield "-a,1,-b,2".
            String separator = parameterElement.attributeValue("option-sep");
            List<String> multiValues = new ArrayList<String>();
            @SuppressWarnings("unchecked")
            Iterator<Element> multiParametersIterator = parameterElement.elementIterator();
            while(multiParametersIterator.hasNext()){
                Element multiParameterElement = multiParametersIterator.next();
                Pair<String, List<String>> multiValue = getNameValuePair(arrayUID, multiParameterElement, mainObject);
                if(multiValue.getLeft() != null){
                    multiValues.add(multiValue.getLeft());
                }

                if(!multiValue.getRight().isEmpty()){
                    multiValues.addAll(multiValue.getRight());
                }
            }

            if (multiValues.isEmpty()) {
                return EMPTY_PAIR;
            }

            if(separator != null) {
                parameterValues.add(StringUtils.join(multiValues, separator));
            } else {
                parameterValues.addAll(multiValues);
            }
        }

        // Null values, such as a missing val-true, are removed last, which can turn a pair into a
        // name alone.
        parameterValues.removeIf(Objects::isNull);
        return Pair.<String, List<String>>of(parameterName, parameterValues);
    }

    /**
     * class-method-name, when present, names a getter on the main object whose result is used
     * instead; a null result drops the parameter in the caller.
     */
    private static Object getParametersObject(final Element parameterElement,
            final Object mainObject) {
        String classMethodName = parameterElement.attributeValue("class-method-name");

        if (classMethodName == null) {
            return mainObject;
        }

        return getValue(mainObject.getClass(), classMethodName, mainObject);
    }

    /**
     * A null value is appended as "null". Example: prefix "-x=" with value 5 gives "-x=5".
     */
    private static String buildValue(String prefix, String suffix, Object value) {
        StringBuilder valueBuilder = new StringBuilder();
        if (prefix != null) {
            valueBuilder.append(prefix);
        }

        valueBuilder.append(value);
        if (suffix != null) {
            valueBuilder.append(suffix);
        }

        return valueBuilder.toString();
    }

    /**
     * Methods are found through TPDClassMethodTracker; a missing method or a failed invoke gives
     * null, which drops the parameter.
     */
    private static Object getValue(Class objectClass, final String methodName, final Object object) {
        Method method = TPDClassMethodTracker.getInstance().findMethod(objectClass, methodName);
        if (method == null) {
            return null;
        }

        try {
            return method.invoke(object, (Object[]) null);
        } catch (Exception ex) {
            logger.error("Failed to invoke " + objectClass.getName() + "." + methodName, ex);
        }
        return null;
    }

    /**
     * Joins element values with the separator, which is switched on only after the first element
     * that is not a TPDThresholdAlertCondition. Example: a, b, c of other types with "," give
     * "a,b,c"; a list of only threshold conditions is concatenated with no separator.
     */
    private static String buildValue(List<Object> objectsList, final String separator, final String valueGetter) {
        StringBuilder valueBuilder = new StringBuilder();
        boolean addSeparator = false;
        for (Object object : objectsList) {
            String value = getValue(object, valueGetter);
            if (addSeparator) {
                valueBuilder.append(separator);
            } else if (!(object instanceof TPDThresholdAlertCondition)) {
                addSeparator = true;
            }
            valueBuilder.append(value);
        }

        return valueBuilder.toString();
    }

    /**
     * Any reflection failure, including a null result, falls back to String.valueOf(object).
     */
    private static String getValue(Object object, final String valueGetter) {
        if (StringUtils.isNotEmpty(valueGetter)) {
            try {
                return object.getClass().getMethod(valueGetter).invoke(object).toString();
            } catch (Exception e) {
                return String.valueOf(object);
            }
        }
        return String.valueOf(object);
    }

    /**
     * Determines whether a given parameter is allowed in the current version.
     * 
     * @param opName the operation name
     * @param subCmd1 level 1 subcommand string (e.g. createcpg)
     * @param subCmd2 level 2 subcommand string (e.g. -sax)
     * @param paramName the parameter element name (e.g. <option-bool> or <option-xlat>)
     * @return true if parameter is allowed
     */
    public boolean isAllowed(String opName, String subCmd1, String subCmd2, String paramName) {
        // Uses this translator's array UID for the version checks.
        return isAllowed(getArrayUID(), opName, subCmd1, subCmd2, paramName);
    }

    /**
     * Determines whether a given parameter is allowed in the current version.
     * 
     * @param arrayUID the UID of the array
     * @param opName the operation name
     * @param subCmd1 level 1 subcommand string (e.g. createcpg)
     * @param subCmd2 level 2 subcommand string (e.g. -sax)
     * @param paramName the parameter element name (e.g. <option-bool> or <option-xlat>)
     * @return true if parameter is allowed
     */
    public static boolean isAllowed(String arrayUID, String opName, String subCmd1, String subCmd2,
            String paramName) {
        // A parameter is allowed when the operation exists, the subcommand, if found, is valid for
        // the array's version, and at least one matching parameter element is valid for that
        // version. Without a subcommand element, parameters are looked up on the operation element
        // itself.
        final TPDTclOperationsDefsXMLReader xmlOperDefReader =
                TPDTclOperationsDefsXMLReader.getInstance();
        final Element opElement = xmlOperDefReader.getOperationDefElement(opName);

        if (opElement == null) {
            return false;
        }

        Element subElement = xmlOperDefReader.getSubCommandElement(opElement, subCmd1, subCmd2);

        List<Element> paramElements = null;
        if (subElement != null) {
            // ensure subcommand is valid
            if (!TPDXmlUtil.isValidVersion(subElement, getVersion(arrayUID))) {
                return false;
            }

            paramElements = xmlOperDefReader.getParameterElement(subElement, paramName);
        } else {
            paramElements = xmlOperDefReader.getParameterElement(opElement, paramName);
        }

        if (paramElements != null) {
            for (Element paramElement : paramElements) {
                if (TPDXmlUtil.isValidVersion(paramElement, getVersion(arrayUID))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Every static version check in this class goes through here, so those calls throw
     * TPDInvalidArrayStateException for an array with no identifiers.
     */
    private static TPDVersion getVersion(String arrayUID){
        TPDArrayIdentifiersImpl identifiers = TPDArrayIdentifiers.INSTANCE.get(arrayUID);
        if (identifiers == null) {
            final TPDCommInfo comm = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
            TPDInvalidArrayStateException e = new TPDInvalidArrayStateException(comm != null ? comm.getConnectionIP() : arrayUID,
                "identifiers must not be null in isValidVersion");
            logger.error(comm != null ? comm.getConnectionIP() : arrayUID
                + " : identifiers was null in isValidVersion: ", e);
            throw e;
        }

        return identifiers.getVersion();
    }

    /**
     * Gets the TPD-defined Java parameter types for the given parameter name in the given
     * sub-command name.
     * 
     * @param opName the operation name
     * @param subCmd1 level 1 subcommand string (e.g. createcpg)
     * @param subCmd2 level 2 subcommand string (e.g. -sax)
     * @param paramName the parameter element name (e.g. <option-bool> or <option-xlat>)
     * @return a TPD-defined parameter object
     */
    public Object getParameterValue(String opName, String subCmd1, String subCmd2, String paramName) {
        // Uses this translator's array UID.
        return getParameterValue(getArrayUID(), opName, subCmd1, subCmd2, paramName);
    }

    /**
     * Gets the TPD-defined Java parameter types for the given parameter name in the given
     * sub-command name.
     * 
     * @param arrayUID the array UID
     * @param opName the operation name
     * @param subCmd1 level 1 subcommand string (e.g. createcpg)
     * @param subCmd2 level 2 subcommand string (e.g. -sax)
     * @param paramName the parameter element name (e.g. <option-bool> or <option-xlat>)
     * @return a TPD-defined parameter object
     */
    public static Object getParameterValue(String arrayUID, String opName, String subCmd1,
            String subCmd2, String paramName) {
        // Unlike isAllowed, the subcommand's own version is not checked here; the first
        // version-valid parameter element decides the type by its element name. Unknown names, no
        // valid element, or an LD setting type that matches nothing give null.
        final TPDTclOperationsDefsXMLReader xmlOperDefReader =
                TPDTclOperationsDefsXMLReader.getInstance();
        final Element opElement = xmlOperDefReader.getOperationDefElement(opName);

        if (opElement == null) {
            return null;
        }

        Element subElement = xmlOperDefReader.getSubCommandElement(opElement, subCmd1, subCmd2);

        List<Element> paramElements = null;
        if (subElement != null) {
            paramElements = xmlOperDefReader.getParameterElement(subElement, paramName);
        } else {
            paramElements = xmlOperDefReader.getParameterElement(opElement, paramName);
        }

        // check version of each param version
        Element paramElement = null;
        if (paramElements != null) {
            for (Element temp : paramElements) {
                // keep iterating until we find valid element
                if (TPDXmlUtil.isValidVersion(temp, getVersion(arrayUID))) {
                    paramElement = temp;
                    break;
                }
            }
        }

        boolean optional = false;
        boolean multiple = false;
        if (paramElement != null) {
            optional = getBooleanAttribute(paramElement.attributeValue("optional"));
            multiple = getBooleanAttribute(paramElement.attributeValue("multiple"));

            // param-num: default and disable values come from getParameterNumeric, -1 when absent.
            if (paramElement.getName().equals("param-num")) {
                // look for constant first
                long def = getParameterNumeric(arrayUID, paramElement.element("default"));
                long dis = getParameterNumeric(arrayUID, paramElement.element("disable"));

                return new TPDParamNum(def, dis, optional);
            } else if (paramElement.getName().equals("param-ip")) {
                return new TPDParamIP(optional, multiple);
            } else if (paramElement.getName().equals("param-lpid")) {
                return new TPDParamLPID(optional, multiple);
            } else if (paramElement.getName().equals("param-wwn")) {
                return new TPDParamWWN(optional, multiple);
            } else if (paramElement.getName().equals("param-iscsi-name")) {
                return new TPDParamISCSIName(optional, multiple);
            } else if (paramElement.getName().equals("param-range")) {
                long min = getParameterNumeric(arrayUID, paramElement.element("minimum"));
                long max = getParameterNumeric(arrayUID, paramElement.element("maximum"));
                long def = getParameterNumeric(arrayUID, paramElement.element("default"));
                long dis = getParameterNumeric(arrayUID, paramElement.element("disable"));

                return new TPDParamRange(min, max, def, dis, optional);
            } else if (paramElement.getName().equals("param-text")) {
                // A missing minimum length reads as -1 and is raised to 0.
                long minLength = getParameterNumeric(arrayUID, paramElement.element("min-length"));
                if (minLength == -1) {
                    minLength = 0;
                }
                long maxLength = getParameterNumeric(arrayUID, paramElement.element("max-length"));

                return new TPDParamText(minLength, maxLength, optional, multiple);
            } else if (paramElement.getName().equals("param-chap")) {
                long minLength = getParameterNumeric(arrayUID, paramElement.element("min-length"));
                if (minLength == -1) {
                    minLength = 0;
                }
                long maxLength = getParameterNumeric(arrayUID, paramElement.element("max-length"));
                long hexLength = getParameterNumeric(arrayUID, paramElement.element("hex-length"));
                return new TPDParamChap(minLength, maxLength, hexLength, optional);
            } else if (paramElement.getName().equals("param-xlat")) {
                List<TPDOpXlatType> opXlatList = null;
                String xlatMapName = paramElement.attributeValue("xlat-map");

                // either merge a named xlat map with the XML entries, or build from the XML only
                @SuppressWarnings("unchecked")
                Iterator<?> opXlatsIt = paramElement.elementIterator("xlat-value");
                // With a named xlat map the values come from the xlat tracker and the XML only
                // supplies command options and the default ID; without one the list is built from
                // version-valid xlat-value elements alone.
                if (xlatMapName != null) {

                    // always look at the default value off the enclosing <param-xlat> element
                    long defaultValue =
                            TclObjectList.parseLong(paramElement.attributeValue("default-value"));

                    // rely on the xlat defined in the API XML
                    opXlatList = getTclXlatDataTracker(arrayUID).getOpXlats(xlatMapName, true);

                    // merge xlat data received from tpdtcl with info from the XML
                    if (opXlatList != null) {
                        List<TPDOpXlatType> fixed = new ArrayList<TPDOpXlatType>(opXlatList.size());
                        for (TPDOpXlatType opXlatType : opXlatList) {
                            TPDOpXlatType.Builder builder = opXlatType.buildFrom();

                            // we'll have one xlat value entry per TPDOpXlatType
                            BigInteger id = opXlatType.getID();
                            // getXlatElement advances the same iterator on each call, so matching
                            // relies on the XML listing entries in the tracker's order; an element
                            // passed while searching for one ID is not seen for later IDs.
                            Element xlatElem = getXlatElement(opXlatsIt, id);
                            if (xlatElem != null) {
                                // use cmdOpt to set command defined in the XML
                                // (if defined)
                                String cmdOption = xlatElem.attributeValue("cmd-option");
                                builder.setCmdOption(cmdOption);

                            } else {
                                // Without an XML entry the short description becomes the command
                                // option.
                                builder.setCmdOption(opXlatType.getShortDescription());
                            }

                            // mark the default option
                            if (id.longValue() == defaultValue) {
                                builder.setDeefault(true);
                            }

                            fixed.add(builder.build());
                        }

                        // set the array
                        opXlatList = fixed;
                    }
                } else {
                    // we can build just from the XML
                    opXlatList = new ArrayList<TPDOpXlatType>();
                    while (opXlatsIt.hasNext()) {
                        Element xlatElem = (Element) opXlatsIt.next();

                        if (!TPDXmlUtil.isValidVersion(xlatElem, getVersion(arrayUID))) {
                            continue;
                        }

                        // values not defined in tpdtcl.xml, in our XML
                        BigInteger id = new BigInteger(xlatElem.attributeValue("id"));
                        String description = xlatElem.attributeValue("description");
                        String cmdOption = xlatElem.attributeValue("cmd-option");

                        TPDOpXlatType.Builder opXlatType = TPDOpXlatType.newBuilder();
                        opXlatType.setId(id).setDescription(description).setCmdOption(cmdOption);

                        // mark the default option
                        if (getBooleanAttribute(xlatElem.attributeValue("default"))) {
                            opXlatType.setDeefault(true);
                        }

                        opXlatList.add(opXlatType.build());
                    }
                }

                return new TPDParamXlatList(opXlatList, optional);
            } else if (paramElement.getName().equals("param-boolean")) {
                boolean defaultValue = getBooleanAttribute(paramElement.attributeValue("default"));

                return new TPDParamBoolean(defaultValue, optional);
            } else if (paramElement.getName().equals("param-persona")) {
                // Type "Port" gives port personas; any other or missing type gives host personas.
                String type = paramElement.attributeValue("type");
                if (type != null && type.equalsIgnoreCase("Port")) {
                    return new TPDParamPersonaList(getTclPersonaTracker(arrayUID).getPortPersonas(true),
                            optional);
                } else {
                    return new TPDParamPersonaList(getTclPersonaTracker(arrayUID).getHostFiltPersonas(),
                            optional);
                }
            } else if (paramElement.getName().equals("param-ldsetting")) {
                String type = paramElement.attributeValue("type");
                // The LD setting chosen by type comes from the cached per-array settings clone; an
                // unmatched type falls through to null.
                TPDLdSettings settings = makeLdSettings(arrayUID);
                if (type != null && settings != null) {
                    if (type.equalsIgnoreCase("Raid")) {
                        return new TPDParamLDSetting(settings.getRaid(), optional);
                    } else if (type.equalsIgnoreCase("SetSize")) {
                        return new TPDParamLDSetting(settings.getSetSize(), optional);
                    } else if (type.equalsIgnoreCase("Availability")) {
                        return new TPDParamLDSetting(settings.getAvailability(), optional);
                    } else if (type.equalsIgnoreCase("StepSize")) {
                        return new TPDParamLDSetting(settings.getStepSize(), optional);
                    } else if (type.equalsIgnoreCase("RowSize")) {
                        return new TPDParamLDSetting(settings.getRowSize(), optional);
                    } else if (type.equalsIgnoreCase("PrefChunklets")) {
                        return new TPDParamLDSetting(settings.getPrefChunklets(), optional);
                    }
                }
            } else if (paramElement.getName().equals("param-num-list")) {
                // Each list-index value must parse as a long; the default stays -1 unless an entry
                // is marked default, and the last marked entry wins.
                List<Long> longList = new ArrayList<Long>();
                // default is -1
                Long defValue = Long.parseLong("-1");

                // always need to look at sub-elements for listbox elements
                @SuppressWarnings("unchecked")
                Iterator<?> listIt = paramElement.elementIterator("list-index");
                while (listIt.hasNext()) {
                    Element listElem = (Element) listIt.next();
                    Long value = Long.parseLong(listElem.attributeValue("value"));
                    boolean isDefault = TclObjectList.parseBoolean(listElem.attributeValue("default"));
                    if (isDefault) {
                        defValue = value;
                    }
                    longList.add(value);
                }
                // the default stays -1 when no list entry is marked as default
                return new TPDParamLongList(longList, optional, defValue);
            } else if (paramElement.getName().equals("param-datetime")) {
                return new TPDParamDateTime(optional, multiple);
            } else if (paramElement.getName().equals("param-list")) {
                return new TPDParamList(optional, multiple);
            }
        }

        // this may be okay
        return null;
    }

    /**
     * Advances the passed iterator until an id attribute equals id; returns null when it is
     * exhausted.
     */
    private static Element getXlatElement(Iterator<?> xlatsIt, BigInteger id) {
        // the xlat values are optional, so their defn may be null
        if (xlatsIt == null) {
            return null;
        }

        // iterate until we find the match element
        while (xlatsIt.hasNext()) {
            Element xlatElem = (Element) xlatsIt.next();
            BigInteger temp = new BigInteger(xlatElem.attributeValue("id"));
            if (temp.equals(id)) {
                return xlatElem;
            }
        }

        // oh well, return null
        return null;
    }

    /**
     * A named constant from the interface tracker is tried first; when it is -1 or Long.MAX_VALUE,
     * or no constant is named, the literal value attribute is used if present. Example: no
     * constant and value "8" gives 8; neither gives -1.
     */
    private static long getParameterNumeric(String arrayUID, Element element) {
        long value = -1;
        if (element == null) {
            return value;
        }

        // check for a named constant first, fall back to the literal value
        final String constName = element.attributeValue("constant-name");
        if (constName != null) {
            value = getTclIfcDataTracker(arrayUID).getNumericConstant(constName).longValue();
        }

        if (value == -1 || value == Long.MAX_VALUE) {
            String strValue = element.attributeValue("value");
            if (strValue != null) {
                return Long.parseLong(strValue);
            }
        }
        return value;

    }

    /**
     * Only "true", ignoring case, is true; null is false.
     */
    private static boolean getBooleanAttribute(String value) {
        if (value != null && value.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     * A position is valid unless its cage is negative or equals the tracker's nojbod constant.
     */
    private boolean checkDiskPosition(TPDDiskPosition pos) {
        long noJbod = getTclIfcDataTracker().getNumericConstant("nojbod").longValue();
        if (pos.getCage() < 0 || pos.getCage() == noJbod) {
            return false;
        }

        return true;
    }

    /**
     * Builds LD data entirely from defaults: RAID from the cached settings, availability and
     * configured availability from the hajbod xlats for that RAID with importance updated, device
     * type and speed from the client defaults, then set size, step size and preferred chunklets
     * for that RAID.
     */
    private TPDLdData makeDefaultLdSettings() {

        final TPDLdData.Builder ldDataBuilder = TPDLdData.newBuilder();

        TPDLdSettings newldSettings = makeLdSettings(getArrayUID());

        final TPDRaid raid =
                TPDLdSettingsUtil.getDefaultRaid(newldSettings);
        ldDataBuilder.setRaid(raid);

        List<TPDXlatType> availXlats = getTclXlatDataTracker().getXlats("hajbod", true);
        ldDataBuilder.setAvailability(TPDLdSettingsUtil.getDefaultAvailability(newldSettings,
                availXlats, raid));
        if (ldDataBuilder.getAvailability() != null) {
            TPDXlatType.Builder availabilityBuilder = ldDataBuilder.getAvailability().buildFrom();
            TPDTclXlatUtil.updateAvailabilityImportance(availabilityBuilder);
            ldDataBuilder.setAvailability(availabilityBuilder.build());
        }

        List<TPDXlatType> cfgAvailXlats = getTclXlatDataTracker().getXlats("hajbod", true);
        ldDataBuilder.setConfigAvailability(TPDLdSettingsUtil.getDefaultAvailability(
            newldSettings, cfgAvailXlats, raid));
        if (ldDataBuilder.getConfigAvailability() != null) {
            final TPDXlatType.Builder builder = ldDataBuilder.getConfigAvailability().buildFrom();
            TPDTclXlatUtil.updateAvailabilityImportance(builder);
            ldDataBuilder.setConfigAvailability(builder.build());
        }

        final TPDDevType devType = getDefaultDevType();
        ldDataBuilder.setDevType(devType);

        ldDataBuilder.setSpeed(getDefaultDevSpeed(devType));

        ldDataBuilder.setSetSize(TPDLdSettingsUtil.getDefaultSetSize(newldSettings, raid));

        ldDataBuilder.setStepSize(TPDLdSettingsUtil.getDefaultStepSize(newldSettings, raid,
                devType));

        ldDataBuilder.setPreferredChunklets(TPDLdSettingsUtil.getDefaultPreferredChunklets(
                newldSettings, raid));

        return ldDataBuilder.build();
    }

    /**
     * Fills only missing fields: null or UNKNOWN device type and RAID, speed null or -1, set size
     * and step size -1, null availabilities and null preferred chunklets. RAID and device type are
     * settled before the set size, step size and availability defaults that depend on them.
     */
    private void fixLdSettings(final TPDLdData.Builder ldDataBuilder, final boolean vv,
            final String diskParams) {

        if (ldDataBuilder.isLDDataNull()) {
            // nothing to fix
            return;
        }

        // adjust RAID 5 set size for volumes on older versions
        if (vv && isValidVersion(null, "2.2.4")) {
            // Example: a volume with RAID FIVE and set size 3 becomes 4 on these versions; -1
            // stays -1 so the default is used later.
            if (ldDataBuilder.getSetSize() != -1 && ldDataBuilder.getRaid() == TPDRaid.FIVE) {
                ldDataBuilder.setSetSize(ldDataBuilder.getSetSize() + 1);
            }

        }

        if (ldDataBuilder.getDevType() == null || ldDataBuilder.getDevType() == TPDDevType.UNKNOWN) {
            final TPDDevType defDevType = getDefaultDevType();
            if (defDevType != null) {
                ldDataBuilder.setDevType(defDevType);
            }
        }

        // now add speed type
        if (ldDataBuilder.getSpeed() == null || ldDataBuilder.getSpeed().getSpeed() == -1) {
            final TPDDevSpeed defDevSpeed = getDefaultDevSpeed(ldDataBuilder.getDevType());
            if (defDevSpeed != null) {
                ldDataBuilder.setSpeed(defDevSpeed);
            }
        }

        // Without cached LD settings only the device type and speed steps above apply.
        TPDLdSettings newldSettings = makeLdSettings(getArrayUID());

        if (newldSettings == null) {
            return;
        }
        if (ldDataBuilder.getRaid() == null || ldDataBuilder.getRaid() == TPDRaid.UNKNOWN) {
            ldDataBuilder.setRaid(TPDLdSettingsUtil.getDefaultRaid(newldSettings));
        }

        final TPDRaid raid = ldDataBuilder.getRaid();
        final TPDDevType devType = ldDataBuilder.getDevType();

        if (ldDataBuilder.getSetSize() == -1) {
            ldDataBuilder
                    .setSetSize(TPDLdSettingsUtil.getDefaultSetSize(newldSettings, raid));
        }

        final TPDSetting setSizeSetting = newldSettings.getSetSize();
        if (setSizeSetting != null) {
            // The display form of the set size is looked up by actual value and RAID; no match
            // leaves the display unset.
            final TPDSettingValue setSizeValue =
                    setSizeSetting.findByActual(ldDataBuilder.getSetSize(), ldDataBuilder.getRaid()
                            .getStateValue());
            if (setSizeValue != null) {
                final TPDXlatType setSizeXlat =
                        TPDXlatType.build(BigInteger.valueOf(setSizeValue.getActual()),
                                setSizeValue.getDisplay());
                ldDataBuilder.setSetSizeDisplay(setSizeXlat);
            }
        }

        // calculate availability
        if (ldDataBuilder.getAvailability() == null) {
            List<TPDXlatType> availXlats = getTclXlatDataTracker().getXlats("hajbod", true);
            ldDataBuilder.setAvailability(TPDLdSettingsUtil.getDefaultAvailability(
                    newldSettings, availXlats, raid));
        }
        if (ldDataBuilder.getAvailability() != null) {
            TPDXlatType.Builder availabilityBuilder = ldDataBuilder.getAvailability().buildFrom();
            TPDTclXlatUtil.updateAvailabilityImportance(availabilityBuilder);
            ldDataBuilder.setAvailability(availabilityBuilder.build());

        }

        if (ldDataBuilder.getConfigAvailability() == null) {
            final List<TPDXlatType> availXlats =
                    getTclXlatDataTracker().getXlats("hajbod", true);
            ldDataBuilder.setConfigAvailability(TPDLdSettingsUtil.getDefaultAvailability(
                newldSettings, availXlats, raid));
        }
        if (ldDataBuilder.getConfigAvailability() != null) {
            final TPDXlatType.Builder configAvailabilityBuilder = ldDataBuilder.getConfigAvailability().buildFrom();
            TPDTclXlatUtil.updateAvailabilityImportance(configAvailabilityBuilder);
            ldDataBuilder.setConfigAvailability(configAvailabilityBuilder.build());
        }

        if (ldDataBuilder.getStepSize() == -1) {
            ldDataBuilder.setStepSize(TPDLdSettingsUtil.getDefaultStepSize(newldSettings, raid,
                    devType));
        }

        // Preferred chunklets are derived only when disk params were passed: -ch followed by
        // "last" gives 0, anything else after -ch gives 1, and -ch as the last token leaves -1.
        // Example: "-ch first -p" gives 1.
        if (ldDataBuilder.getPreferredChunklets() == null && diskParams != null) {
            if (diskParams.contains("-ch")) {
                // LAST = 0, 1ST = 1, ANY = 2 but UI means 1st or last only
                int prefChValue = -1;

                String[] tokens = diskParams.split(" ");
                for (int i = 0; i < tokens.length; i++) {
                    if (!tokens[i].equals("-ch")) {
                        continue;
                    }

                    // ensure we're not checking outside the bounds of the
                    // array
                    if (i + 1 < tokens.length) {
                        // if we find last, great, it's 0, any other
                        // parameter, assume it's 1ST (1)
                        if (tokens[i + 1].equals("last")) {
                            prefChValue = 0;
                        } else {
                            prefChValue = 1;
                        }
                    }
                    break;
                }

                ldDataBuilder.setPreferredChunklets(TPDLdSettingsUtil.getPreferredChunklets(
                        newldSettings, prefChValue));
            } else {
                // just use the default values
                ldDataBuilder.setPreferredChunklets(TPDLdSettingsUtil
                        .getDefaultPreferredChunklets(newldSettings, ldDataBuilder.getRaid()));
            }
        }
    }

    /**
     * In-place counterpart for compact LD data; it stops after the set size default.
     */
    private void fixLdSettings(final TPDCompactLdData ldData, final boolean vv,
            final String diskParams) {

        if (ldData == null) {
            return;
        }

        // adjust RAID 5 set size for volumes on older versions
        if (vv && isValidVersion(null, "2.2.4")) {
            if (ldData.getSetSize() != -1 && ldData.getRaid() == TPDRaid.FIVE) {
                ldData.setSetSize(ldData.getSetSize() + 1);
            }
        }

        if (ldData.getDevType() == null || ldData.getDevType() == TPDDevType.UNKNOWN) {
            final TPDDevType defDevType = getDefaultDevType();
            if (defDevType != null) {
                ldData.setDevType(defDevType);
            }
        }

        TPDLdSettings newldSettings = makeLdSettings(getArrayUID());

        if (newldSettings == null) {
            return;
        }
        if (ldData.getRaid() == null || ldData.getRaid() == TPDRaid.UNKNOWN) {
            ldData.setRaid(TPDLdSettingsUtil.getDefaultRaid(newldSettings));
        }

        final TPDRaid raid = ldData.getRaid();
        ldData.getDevType();

        if (ldData.getSetSize() == -1) {
            ldData.setSetSize(TPDLdSettingsUtil.getDefaultSetSize(newldSettings, raid));
        }
    }

    /**
     * nodeID must not be null; it is unboxed and looked up by node class and array UID.
     */
    protected String getNodeUid(Long nodeID) {
        return TPDUuidTracker.getInstance().getUUID(TPDControllerNode.class, getArrayUID(),
                nodeID.longValue());
    }

    /**
     * Builds member→set names: a member of two sets maps to both, in list order. Example: sets S1
     * {a,b} and S2 {b} give a→[S1] and b→[S1,S2].
     */
    private Map<String, List<String>> mapSetNames(List<TclObjectList> getsetList) {
        HashMap<String, List<String>> member2sets = new HashMap<>();
        if (getsetList == null || getsetList.isEmpty()) {
            return member2sets;
        }
        getsetList.forEach(getset -> {
            List<String> members =
                    TclXlatUtil.getStringList(getTclIfcDataTracker(), getset, "getsetInd", "members");
            if (members != null) {
                String setName =
                        TclXlatUtil.getName(getTclIfcDataTracker(), getset, "getsetInd", "name");
                for (String member : members) {
                    if (!member2sets.containsKey(member)) {
                        member2sets.put(member, new ArrayList<String>());
                    }
                    member2sets.get(member).add(setName);
                }
            }
        });
        return member2sets;
    }

    /**
     * Empty entries are skipped; a later set with the same name replaces the earlier UID.
     */
    private Map<String, String> mapSetName2UIDs(List<TclObjectList> getsetList) {
        HashMap<String, String> setname2uid = new HashMap<String, String>();
        if (getsetList == null || getsetList.isEmpty()) {
            return setname2uid;
        }
        getsetList.forEach(getset -> {
            if (getset.isEmpty()) {
                return;
            }
            String setUID = makeObjSetUID(getset, getArrayUID());
            String setName =
                    TclXlatUtil.getName(getTclIfcDataTracker(), getset, "getsetInd", "name");
            setname2uid.put(setName, setUID);
        });

        return setname2uid;
    }

    /**
     * Create list of TPD Peer Objects.
     * 
     * @param peersList the peers list
     * @param arrayUID the array UID
     * @return List of TPDPeer objects
     */
    protected List<TPDPeer> createPeers(List<TclObjectList> peersList, String arrayUID) {
        // A peer is kept when it has a peer name or, failing that, a node WWN; the fallback is
        // used only for this test and is not stored.
        final List<TPDPeer> peers =
                XmlObjectTranslator.makeObjects(arrayUID, TPDPeer.class, peersList, getXlatMetaData());
        Iterator<TPDPeer> it = peers.listIterator();
        while (it.hasNext()) {
            final TPDPeer peer = it.next();
            String peerName = peer.getPeerName();
            if(peerName == null) {
                peerName = peer.getNodewwn();
            }
            if (peerName == null) {
                it.remove();
            } else {
                TPDUidUtil.setUID(arrayUID, peer);
            }
        }
        return peers;
    }

    protected List<TPDStorageContainer> createStorageContainers(final List<TclObjectList> scList,
            final String arrayUID) {
        // Unnamed containers are removed; the rest get a UID and the array name, read once before
        // the loop.
        String arrayName = getArrayName();
        List<TPDStorageContainer> vvolSCs = XmlObjectTranslator.makeObjects(arrayUID, TPDStorageContainer.class, scList
                                                                         , getXlatMetaData());
        Iterator<TPDStorageContainer> it = vvolSCs.listIterator();
        while(it.hasNext()) {
            final TPDStorageContainer vvolSC = it.next();
            if(vvolSC.getName() == null) {
                it.remove();
            } else {
                TPDUidUtil.setUID(arrayUID, vvolSC);
                vvolSC.setArrayName(arrayName);
            }
        }
        return vvolSCs;
    }
    
    protected List<TPDVirtualMachine> createVirtualMachines(final List<TclObjectList> vmList, final String arrayUID) {
        // Each named VM's vvols get UIDs under the array, the array UID and name, and the VM's UID
        // as their parent VM.
        String arrayName = getArrayName();
        List<TPDVirtualMachine> vvolVMs = XmlObjectTranslator.makeObjects(arrayUID, TPDVirtualMachine.class, vmList , getXlatMetaData());
        Iterator<TPDVirtualMachine> it = vvolVMs.listIterator();
        while(it.hasNext()) {
            final TPDVirtualMachine vvolVM = it.next();
            if(vvolVM.getName() == null) {
                it.remove();
            } else {
                TPDUidUtil.setUID(arrayUID, vvolVM);
                vvolVM.setArrayName(arrayName);
                List<TPDVvol> vvols = vvolVM.getVvols();
                if(vvols == null) { continue;}
                for(TPDVvol vvol : vvols) {
                    TPDUidUtil.setUID(arrayUID, vvol);
                    vvol.setArrayUID(arrayUID);
                    vvol.setArrayName(arrayName);
                    vvol.setVirtualMachineUID(vvolVM.getUID());
                }
            }
        }
        return vvolVMs;
    }

    protected List<TPDVvolDetail> createVvolDetails(final List<TclObjectList> vvolList, final String arrayUID) {
        // Returns rebuilt copies, not the translated objects; each named detail also enters the
        // volume name→UID cache, so getVolumeUID can resolve vvols without a query.
        boolean supports2sd = getTclIfcDataTracker().hasInterfaceIndex("getvvInd", "awarn2");
        String arrayName = getArrayName();
        List<TPDVvolDetail> vvolDetails = XmlObjectTranslator.makeObjects(arrayUID, TPDVvolDetail.class,
                vvolList , getXlatMetaData());
        Iterator<TPDVvolDetail> it = vvolDetails.listIterator();
        List<TPDVvolDetail> vvolDetailsUpdated = new ArrayList<TPDVvolDetail>();

        while(it.hasNext()) {
            final TPDVvolDetail vvolDetail = it.next();
            if(vvolDetail.getName() == null) {
                it.remove();
            } else {
                TPDUidUtil.setUID(arrayUID, vvolDetail);
                
                TPDVvolDetail.Builder vvolDetailUpdatedBuilder = TPDVvolDetail.newBuilder(vvolDetail);
                vvolDetailUpdatedBuilder.setArrayName(arrayName);
                vvolDetailUpdatedBuilder.setSupports2SD(supports2sd);
                                
                volNameUidMap.put(DeDuper.intern(vvolDetail.getName(), "updateNameUidMap:name"),
                        DeDuper.intern(vvolDetail.getUID(), "updateNameUidMap:UID"));
                
                vvolDetailsUpdated.add(vvolDetailUpdatedBuilder.build());
            }
        }
        return vvolDetailsUpdated;
    }

    /**
     * Matches volume sets to containers by exact name; a set with no members leaves the container
     * as it is, and only the first container with that name is updated.
     */
    protected void setStorageContainerVvolMembers(List<TPDStorageContainer> vvolSCs, List<TclObjectList> getvvsetList) {
        if (getvvsetList == null || getvvsetList.isEmpty()) {
            return;
        }
        
        getvvsetList.forEach(vvset -> {
            if (vvset.isEmpty()) {
                return;
            }
            String setName = TclXlatUtil.getName(getTclIfcDataTracker(), vvset, "getsetInd", "name");
            List<String> members =
                    TclXlatUtil.getStringList(getTclIfcDataTracker(), vvset, "getsetInd", "members");
            if (members == null || members.isEmpty()) {
                return;
            }
            for (TPDStorageContainer vvolSC : vvolSCs) {
                if (StringUtils.equals(vvolSC.getName(), setName)) {
                    vvolSC.setVvolMembers(members);
                    break;
                }
            }
        });
    }

}
