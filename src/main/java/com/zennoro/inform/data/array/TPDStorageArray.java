/*
 * Models one storage array as a tree of drive cages, controller nodes, system disks, system fans
 * and admin network ports, alongside array-wide data such as version, license, parameters and
 * service configs. Callers fill it through setters, and the order matters: setSystemType before
 * setNodes so nodes inherit the type, setNodes before setPorts so ports reach the nodes, and
 * setDisks to rebuild the cached device-type and speed lists. Most query methods walk the nodes,
 * cages or disks afresh on each call, collect or filter their children into new synchronized
 * lists, and yield empty results when a collection is null. Health states, capacity figures and
 * remote copy rules are all derived from those collections together with the version and system
 * type. noCompsUpdate and equalProperties merge or compare two snapshots of the same array.
 */
package com.zennoro.inform.data.array;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Strings;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.data.base.TPDArrayType;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.cage.TPDCageDisk;
import com.zennoro.inform.data.cage.TPDCageInterfaceCard;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPort;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPortSFP;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.comm.TPDConnectionDetailState;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDCagePowerSupply;
import com.zennoro.inform.data.env.TPDNodePowerSupply;
import com.zennoro.inform.data.env.TPDSystemFan;
import com.zennoro.inform.data.node.TPDCacheType;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.port.TPDCNAPort;
import com.zennoro.inform.data.port.TPDEthPort;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.port.TPDFSPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDNetPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.port.TPDSASPort;
import com.zennoro.inform.data.rc.TPDRCopyConfigType;
import com.zennoro.inform.data.service.TPDCIMConfig;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.TPDWSAPIConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDFilterUtil;
import com.zennoro.inform.data.util.TPDLdSettingsUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.data.util.TPDUpdateUtil;
import com.zennoro.inform.util.TPDCapacityUnit;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Represents a TPD Storage Array.
 * </p>
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDStorageArray extends TPDMfgObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as a BigInteger; noCompsUpdate copies it by reference, and equalGeneralProperties
     * compares it through TPDCompareUtil.equals rather than equalProperties.
     */
    private BigInteger wwn = null;
    /**
     * The description of this type feeds isTypePartOf, which decides the remote copy node-count
     * rules and the shared host/RCFC slot rule. setNodes also pushes this value into each node it
     * stores.
     */
    private TPDXlatType systemType = null;
    private TPDVersion version = null;
    private String ipAddress = null;
    private String fcnetIpAddress = null;
    private String timeZone = null;

    /**
     * Starts true, so a newly built array reports CONNECTED until setConnectionAlive(false) or
     * setDisconnecting(true) is called.
     */
    private boolean connectionAlive = true;
    private String connectionError = null;
    private boolean eventsAlive = true;
    /**
     * Checked before connectionAlive in getConnectionDetailState. It is neither copied by
     * noCompsUpdate nor compared by equalGeneralProperties, so it stays local to this instance.
     */
    private boolean disconnecting = false;

    /**
     * When both sides hold descriptors, noCompsUpdate rebuilds this field from the other array
     * through the builder instead of updating it in place.
     */
    private TPDArrayDescriptors descriptors = null;
    private TPDLicense license = null;
    private boolean quadPort = false;
    private boolean titan = false;
    private boolean eos = false;
    /**
     * Read by getSupportsCompression, which needs both this object's compression flag and an SSD
     * among the available device types.
     */
    private TPDSystemParameters parameters = null;
    private TPDCalendar uptime = null;
    /**
     * Starts as an empty synchronized list, but setCompVersions and noCompsUpdate can swap in the
     * caller's list or null, so later readers see whatever list was stored last.
     */
    private List<TPDVersion> compVersions = Collections.synchronizedList(new ArrayList<TPDVersion>());
    /**
     * These two caches are derived from the disks and rebuilt only by updateDevTypesAndSpeeds,
     * which setDisks calls. Until then they are null, and the public readers return empty lists.
     */
    private List<TPDDevType> availDevTypes = null;
    private Map<TPDDevType, List<TPDDevSpeed>> availDevSpeeds = null;

    /**
     * Defaults to DEFAULT_CHSIZE, built from 256 MB; static fields are initialized when the class
     * loads, before any instance, so the later declaration of the constant is legal here.
     */
    private long chunkSize = DEFAULT_CHSIZE;
    private boolean supportsSTR = false;
    /**
     * A Boolean rather than a boolean so that null can mean never set. equalGeneralProperties
     * therefore compares it with Objects.equals.
     */
    private Boolean wrtbackSingleNodeActive = null;

    /**
     * Each component list may be null. Most readers below treat null as empty, but getOverallState
     * reports UNKNOWN for a null or empty cage, node or disk list, and getCages, getNodes and
     * getSystemFans hand back the null itself.
     */
    private List<TPDDriveCage> cages = null;
    private List<TPDControllerNode> nodes = null;
    private List<TPDSystemDisk> disks = null;
    private List<TPDSystemFan> systemFans = null;
    private List<TPDNetPort> adminPorts = null;

    /**
     * Leaves the UID and all inherited fields at their defaults.
     */
    public TPDStorageArray() {

    }

    /**
     * Hands the UID to the parent constructor with null as the second argument.
     */
    public TPDStorageArray(final String UID) {
        super(UID, null);
    }

    /**
     * sets the system type
     * 
     * @param systemType system type
     */
    public void setSystemType(final TPDXlatType systemType) {
        this.systemType = systemType;
    }

    /**
     * sets the wwn
     * 
     * @param wwn wwn
     */
    public void setWWN(final BigInteger wwn) {
        this.wwn = wwn;
    }

    /**
     * sets the version
     * 
     * @param version version
     */
    public void setVersion(@Nonnull final TPDVersion version) {
        this.version = version;
    }

    /**
     * sets the ipAddress
     * 
     * @param ipAddress ip address
     */
    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * sets the fcnetIpAddress
     * 
     * @param fcnetIpAddress fcnet ip address
     */
    @Deprecated
    public void setFcnetIpAddress(final String fcnetIpAddress) {
        this.fcnetIpAddress = fcnetIpAddress;
    }

    /**
     * sets the time zone
     * 
     * @param timeZone timeZone
     */
    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Passing false makes getConnectionState report NOT_CONNECTED and getConnectionDetailState
     * report LOST_CONNECTION, unless disconnecting is also set, which wins.
     */
    public void setConnectionAlive(final boolean connected) {
        connectionAlive = connected;
    }

    public void setConnectionError(final String error) {
        connectionError = error;
    }

    public void setEventsAlive(final boolean alive) {
        eventsAlive = alive;
    }

    /**
     * When true this overrides connectionAlive: the detail state becomes USER_DISCONNECTED even
     * while the connection is still alive.
     */
    public void setDisconnecting(final boolean disconnecting) {
        this.disconnecting = disconnecting;
    }

    /**
     * sets the descriptors
     * 
     * @param descriptors descriptors
     */
    public void setDescriptors(final TPDArrayDescriptors descriptors) {
        this.descriptors = descriptors;
    }

    public void setLicense(final TPDLicense license) {
        this.license = license;
    }

    public void setQuadPort(final boolean quadPort) {
        this.quadPort = quadPort;
    }

    public void setParameters(final TPDSystemParameters parameters) {
        this.parameters = parameters;
    }

    public void setUptime(final Calendar uptime) {
        // The Calendar is wrapped through TPDCalendar.create. getUptime converts it back, and
        // getAtlasCreated reports this same value as the creation time.
        this.uptime = TPDCalendar.create(uptime);
    }

    public void setCompVersions(final List<TPDVersion> versions) {
        // Stores the caller's list reference directly, replacing the synchronized list created
        // with the object.
        compVersions = versions;
    }

    public void setTitan(final boolean titan) {
        this.titan = titan;
    }

    public boolean isLocateON() {
        return locateON;
    }

    @Override
    public void setLocateON(final boolean locateON) {
        // The modification time is stamped with the current time before the flag changes, and it
        // moves on every call even when the value stays the same.
        super.setAtlasModified(Calendar.getInstance());
        this.locateON = locateON;
    }

    @Override
    public void setSafeToRemove(final boolean safeToRemove) {
        // Same ordering as setLocateON: the modification time is stamped first, on every call.
        super.setAtlasModified(Calendar.getInstance());
        this.safeToRemove = safeToRemove;
    }

    public void setSupportsSTR(final boolean supportsSTR) {
        this.supportsSTR = supportsSTR;
    }

    public void setWrtbackSingleNodeActive(final boolean wrtbackSingleNodeActive) {
        // Boxing the primitive into the Boolean field means that after any call the value is no
        // longer null.
        this.wrtbackSingleNodeActive = wrtbackSingleNodeActive;
    }

    public void setEOS(final boolean eos) {
        this.eos = eos;
    }

    public void setChunkSize(final long chunkSize) {
        // -1 is treated as no value and keeps the current size, which starts as DEFAULT_CHSIZE.
        // Any other number, including 0 or other negatives, is stored as given.
        if ((chunkSize != -1l)) {
            this.chunkSize = chunkSize;
        }
    }

    public <T extends TPDDriveCage> void setCages(final List<T> cages) {
        // Unchecked cast: the caller's list of some cage subtype is stored as is under
        // List<TPDDriveCage>, so later changes to that list show through getCages.
        this.cages = (List<TPDDriveCage>) cages;
    }

    /**
     * sets the nodes
     * 
     * @param nodes nodes
     */
    public void setNodes(final List<TPDControllerNode> nodes) {

        // Copies the array's current system type into each node before storing the list. Call
        // setSystemType first: a later setSystemType does not reach nodes already stored. A null
        // list simply clears the nodes.
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                node.setSystemType(systemType);
            }
        }

        this.nodes = nodes;
    }

    public <T extends TPDPort> void setPorts(final Map<TPDPortType, List<T>> portsMap) {
        // Does nothing until setNodes has run. Each node is handed the map's list object for each
        // type unchanged, so all nodes receive the same lists. In a map from getPortsMap, the FC
        // entry already merges plain FC, RCFC and FCoE ports, and all of them go to setFCPorts.
        if (nodes != null) {

            for (final TPDControllerNode node : nodes) {

                node.setFCPorts((List<TPDFCPort>) portsMap.get(TPDPortType.FC));
                node.setISCSIPorts((List<TPDISCSIPort>) portsMap.get(TPDPortType.ISCSI));
                node.setRCIPPorts((List<TPDRCIPPort>) portsMap.get(TPDPortType.RCIP));
                node.setCNAPorts((List<TPDCNAPort>) portsMap.get(TPDPortType.CNA));
                node.setSASPorts((List<TPDSASPort>) portsMap.get(TPDPortType.SAS));
                node.setFSPorts((List<TPDFSPort>) portsMap.get(TPDPortType.FSIP));

                // Runs after the port lists are replaced so that each PCI card's port count and
                // speed match the ports now on the node.
                updatePCICardPortsInfo(node);
            }
        }
    }

    /**
     * sets the disks
     * 
     * @param disks disks
     */
    public void setDisks(final List<TPDSystemDisk> disks) {
        this.disks = disks;
        // The device-type and speed caches are rebuilt right after the list is stored, so they
        // always reflect the disks from the latest call; getAvailableDevTypes,
        // getAvailableDevSpeeds and getSupportsCompression read them.
        updateDevTypesAndSpeeds();
    }

    public void setSystemFans(final List<TPDSystemFan> systemFans) {
        this.systemFans = systemFans;
    }

    public void setAdminPorts(final List<TPDNetPort> adminPorts) {
        this.adminPorts = adminPorts;
    }

    /**
     * @deprecated data encryption is deprecated
     */
    @Deprecated
    public void setEncryptionStatus(final TPDSysEncryptionStatus status) {
        encryptStatus = status;
    }

    /**
     * sets the wsapiConfig
     * 
     * @param config wsapiConfig
     */
    public void setWsapiConfig(final TPDWSAPIConfig config) {
        wsapiConfig = config;
    }

    public void setVasaConfig(final TPDVASAConfig config) {
        vasaConfig = config;
    }

    public void setCimConfig(final TPDCIMConfig config) {
        cimConfig = config;
    }

    public void setSnmpConfig(final TPDSNMPConfig config) {
        snmpConfig = config;
    }

    /**
     * returns systemType
     * 
     * @return system type
     */
    public TPDXlatType getSystemType() {
        return systemType;
    }

    /**
     * returns wwn
     * 
     * @return wwn
     */
    public BigInteger getWWN() {
        return wwn;
    }

    /**
     * returns ipAddress
     * 
     * @return IP Address
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * returns version
     * 
     * @return version
     */
    public TPDVersion getVersion() {
        return version;
    }

    /**
     * returns fcnetIpAddress
     * 
     * @return fcnet IpAddress
     */
    @Deprecated
    public String getFcnetIpAddress() {
        return fcnetIpAddress;
    }

    /**
     * returns timeZone
     * 
     * @return timeZone
     */
    public String getTimeZone() {
        return timeZone;
    }

    public boolean isConnectionAlive() {
        return connectionAlive;
    }

    public String getConnectionError() {
        return connectionError;
    }

    public boolean isEventsAlive() {
        return eventsAlive;
    }

    @Override
    public boolean getLocateON() {
        return locateON;
    }

    @Override
    public boolean getSafeToRemove() {
        return safeToRemove;
    }

    public boolean getSupportsSTR() {
        return supportsSTR;
    }

    public Boolean getWrtbackSingleNodeActive() {
        return wrtbackSingleNodeActive;
    }

    public TPDConnectionState getConnectionState() {
        // NOT_CONNECTED when either a disconnect is under way or the connection is lost;
        // eventsAlive plays no part in this result.
        TPDConnectionState state = TPDConnectionState.CONNECTED;
        if (disconnecting || !connectionAlive) {
            state = TPDConnectionState.NOT_CONNECTED;
        }
        return state;
    }

    public TPDConnectionDetailState getConnectionDetailState() {
        // Returns null while connected. disconnecting is tested first, so a user disconnect takes
        // precedence over a lost connection.
        TPDConnectionDetailState state = null;
        if (disconnecting) {
            state = TPDConnectionDetailState.USER_DISCONNECTED;
        }
        else if (!connectionAlive) {
            state = TPDConnectionDetailState.LOST_CONNECTION;
        }
        return state;
    }

    /**
     * returns descriptors
     * 
     * @return descriptors
     */
    public TPDArrayDescriptors getDescriptors() {
        return descriptors;
    }

    /**
     * @deprecated data encryption is deprecated
     */
    @Deprecated
    public TPDSysEncryptionStatus getEncryptionStatus() {
        return encryptStatus;
    }

    public TPDWSAPIConfig getWsapiConfig() {
        return wsapiConfig;
    }

    public TPDVASAConfig getVasaConfig() {
        return vasaConfig;
    }

    public TPDCIMConfig getCimConfig() {
        return cimConfig;
    }

    public TPDSNMPConfig getSnmpConfig() {
        return snmpConfig;
    }

    public TPDLicense getLicense() {
        return license;
    }

    public boolean isQuadPort() {
        return quadPort;
    }

    /**
     * returns parameters
     * 
     * @return parameters
     */
    public TPDSystemParameters getParameters() {
        return parameters;
    }

    public Calendar getUptime() {
        return TPDCalendar.toCalendar(uptime);
    }

    public List<TPDVersion> getCompVersions(final boolean all) {
        // With all set to true, the stored list itself is returned, so changes made by the caller
        // reach this array. Otherwise a new list holds only versions with show level 0; for levels
        // 0, 2 and 0 the result has two entries.
        if (all) {
            return compVersions;
        }
        final List<TPDVersion> list = Collections.synchronizedList(new ArrayList<TPDVersion>());
        for (final TPDVersion vv : compVersions) {
            if (vv.getShowLevel() == 0) {
                list.add(vv);
            }
        }
        return list;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public List<TPDPort> getAllPorts() {
        // Port gathering across nodes is delegated to TPDCalculateUtil.getPorts. The exportable,
        // host, disk, free-type filters and most worst-state queries below build on this result.
        return TPDCalculateUtil.getPorts(nodes);
    }

    public <T extends TPDPort> Map<TPDPortType, List<T>> getPortsMap() {

        // A new map is built on each call. It has six keys; RCFC and FCOE have none of their own
        // because their ports are folded into the FC key.
        final Map<TPDPortType, List<T>> portsMap = Collections.synchronizedMap(new HashMap<TPDPortType, List<T>>());

        final List<TPDFCPort> fcPorts = Collections.synchronizedList(new ArrayList<TPDFCPort>());
        // The FC list here concatenates plain FC, RCFC and FCoE ports, so it differs from
        // getFCPorts and from getPorts(FC), which return plain FC ports only.
        fcPorts.addAll(getFCPorts());
        fcPorts.addAll(getRCFCPorts());
        fcPorts.addAll(getFCoEPorts());
        portsMap.put(TPDPortType.FC, (List<T>) fcPorts);
        portsMap.put(TPDPortType.ISCSI, (List<T>) getISCSIPorts());
        portsMap.put(TPDPortType.RCIP, (List<T>) getRCIPPorts());
        portsMap.put(TPDPortType.CNA, (List<T>) getCNAPorts());
        portsMap.put(TPDPortType.SAS, (List<T>) getSASPorts());
        portsMap.put(TPDPortType.FSIP, (List<T>) getFSPorts());

        return portsMap;
    }

    public List<TPDFCPort> getFCPorts() {
        // The per-type getters share one pattern: a new synchronized list filled by concatenating
        // each node's list in node order, skipping nodes whose list is null. With no nodes the
        // result is empty, never null.
        final List<TPDFCPort> fcPorts = Collections.synchronizedList(new ArrayList<TPDFCPort>());
        if (nodes != null) {
            List<TPDFCPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getFCPorts();
                if (nodePorts != null) {
                    fcPorts.addAll(nodePorts);
                }
            }
        }
        return fcPorts;
    }

    public List<TPDRCIPPort> getRCIPPorts() {
        final List<TPDRCIPPort> rcipPorts = Collections.synchronizedList(new ArrayList<TPDRCIPPort>());
        if (nodes != null) {
            List<TPDRCIPPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getRCIPPorts();
                if (nodePorts != null) {
                    rcipPorts.addAll(nodePorts);
                }
            }
        }
        return rcipPorts;
    }

    public List<TPDISCSIPort> getISCSIPorts() {
        final List<TPDISCSIPort> iscsiPorts = Collections.synchronizedList(new ArrayList<TPDISCSIPort>());
        if (nodes != null) {
            List<TPDISCSIPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getISCSIPorts();
                if (nodePorts != null) {
                    iscsiPorts.addAll(nodePorts);
                }
            }
        }
        return iscsiPorts;
    }

    /**
     * @return list of rcfc ports that are in rcfc mode
     */
    public List<TPDFCPort> getRCFCPorts() {
        final List<TPDFCPort> fcPorts = Collections.synchronizedList(new ArrayList<TPDFCPort>());
        if (nodes != null) {
            List<TPDFCPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getRCFCPorts();
                if (nodePorts != null) {
                    fcPorts.addAll(nodePorts);
                }
            }
        }
        return fcPorts;
    }

    /**
     * @return list of rcfc capable ports
     */
    public List<TPDFCPort> getRCFCCapablePorts() {

        // Starts from the ports each node already has in RCFC mode, then adds FC ports from slots
        // that are entirely free for remote copy. A slot is ruled out when its PCI card's
        // manufacturer is qlogic or when any FC port in it is in use, as decided by the loop
        // below.
        final List<TPDFCPort> ports = Collections.synchronizedList(new ArrayList<TPDFCPort>());
        if (nodes != null) {

            for (final TPDControllerNode node : nodes) {

                // add rc fc ports.
                List<TPDFCPort> nodePorts = node.getRCFCPorts();
                if (nodePorts != null) {
                    ports.addAll(nodePorts);
                }

                // slots of qlogic pci cards hold no rcfc capable ports
                final List<TPDPCICard> pciCards = node.getPCICards();
                // The excluded slots are collected per node, so a slot excluded on one node does
                // not affect the same slot number on another node.
                final List<Long> invalidSlots = new ArrayList<>();
                if (pciCards != null) {
                    for (TPDPCICard card : pciCards) {
                        // Manufacturer names are matched case-insensitively; cards with a null
                        // manufacturer are not excluded by this check.
                        if (TPDStringUtil.nonNullEqualsIgnoreCase("qlogic", card.getManufacturer())) {
                            invalidSlots.add(card.getSlot());
                        }
                    }
                } // for

                // get fc ports
                final List<TPDFCPort> fcPorts = node.getFCPorts();
                // A node without FC ports contributes only its RCFC-mode ports, added above.
                if (fcPorts == null) {
                    continue;
                }

                for (final TPDFCPort port : fcPorts) {

                    // When the version check against 3.1.2 passes and the system type is in
                    // RC_SHARED_HOST_RCFC_PORT_NODE_TYPES, only a disk-connected port excludes its
                    // slot; otherwise a host connection excludes it too. Example: two FC ports in
                    // slot 2 on a type outside that list, one host connected and one free, exclude
                    // slot 2, so the free port is dropped as well.
                    if (TPDCompareUtil.isValidVersion(version, "3.1.2", null)
                            && isTypePartOf(RC_SHARED_HOST_RCFC_PORT_NODE_TYPES)) {
                        // host ports may be shared with rcfc, only disk ports rule out the slot
                        if (port.isDiskConnected()) {
                            invalidSlots.add(port.getLpid().getSlot());
                        }
                    }
                    else {
                        if (port.isDiskConnected() || port.isHostConnected()) {
                            invalidSlots.add(port.getLpid().getSlot());
                        }
                    }
                } // for

                // now, add ports
                for (final TPDFCPort port : fcPorts) {
                    // Exclusion is per slot, so every port sharing a slot with an in-use port is
                    // skipped, not only the in-use port.
                    if (invalidSlots.contains(port.getLpid().getSlot())) {
                        continue;
                    }

                    // Once the version check against 2.3.1 passes, a port counts as capable only
                    // if it is already configured for RCFC or allows a mode change; with the check
                    // failing, every port on an allowed slot is added.
                    if (TPDCompareUtil.isValidVersion(version, "2.3.1", null) && !port.isConfigModeRCFC()
                            && !port.isModeChangeAllowed()) {
                        continue;
                    }

                    ports.add(port);
                }
            }
        }
        return ports;
    }

    /**
     * @return list of cna ports
     */
    public List<TPDCNAPort> getCNAPorts() {
        final List<TPDCNAPort> cnaPorts = Collections.synchronizedList(new ArrayList<TPDCNAPort>());
        if (nodes != null) {
            List<TPDCNAPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getCNAPorts();
                if (nodePorts != null) {
                    cnaPorts.addAll(nodePorts);
                }
            }
        }
        return cnaPorts;
    }

    public List<TPDFCPort> getFCoEPorts() {
        final List<TPDFCPort> fcPorts = Collections.synchronizedList(new ArrayList<TPDFCPort>());
        if (nodes != null) {
            List<TPDFCPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getFCoEPorts();
                if (nodePorts != null) {
                    fcPorts.addAll(nodePorts);
                }
            }
        }
        return fcPorts;
    }

    public List<TPDSASPort> getSASPorts() {
        final List<TPDSASPort> sasPorts = Collections.synchronizedList(new ArrayList<TPDSASPort>());
        if (nodes != null) {
            List<TPDSASPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getSASPorts();
                if (nodePorts != null) {
                    sasPorts.addAll(nodePorts);
                }
            }
        }
        return sasPorts;
    }

    public List<TPDFSPort> getFSPorts() {
        final List<TPDFSPort> fsPorts = Collections.synchronizedList(new ArrayList<TPDFSPort>());
        if (nodes != null) {
            List<TPDFSPort> nodePorts = null;
            for (final TPDControllerNode node : nodes) {

                nodePorts = node.getFSPorts();
                if (nodePorts != null) {
                    fsPorts.addAll(nodePorts);
                }
            }
        }
        return fsPorts;
    }

    public <T extends TPDPort> List<T> getPorts(final TPDPortType type) {
        // FC here means plain FC ports only, unlike getPortsMap. UNKNOWN and any type without a
        // case, such as FSIP, fall through to a null result, which callers like
        // getWorstPortsState(type) pass on to findWorstState.
        switch (type) {
            case FC:
                return (List<T>) getFCPorts();

            case RCIP:
                return (List<T>) getRCIPPorts();

            case ISCSI:
                return (List<T>) getISCSIPorts();

            case RCFC:
                return (List<T>) getRCFCPorts();

            case CNA:
                return (List<T>) getCNAPorts();
            case FCOE:
                return (List<T>) getFCoEPorts();

            case SAS:
                return (List<T>) getSASPorts();

            case UNKNOWN:
                // NOTE: unknown is not valid!
        }
        return null;
    }

    /**
     * returns a list of all free (i.e. no host or disk connectivity)
     * ports.
     * 
     * @return free ports
     */
    public List<TPDPort> getFreePorts() {
        // UNKNOWN is handed down to each node's getFreePorts unchanged; the per-node filtering
        // happens there.
        return getFreePorts(TPDPortType.UNKNOWN);
    }

    public List<TPDPort> getFreePorts(TPDPortType type) {
        final List<TPDPort> ports = Collections.synchronizedList(new ArrayList<TPDPort>());
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                // Each node's getFreePorts result is added without a null check, so every node
                // must return a list.
                ports.addAll(node.getFreePorts(type));
            }
        }
        return ports;
    }

    /**
     * finds a port based on specific port ID.
     * 
     * @param lpid port lpid the port id
     * @return a port with the specific id if found, null otherwise
     */
    public TPDPort findPort(final TPDLpid lpid) {
        // Only the first node whose ID equals the lpid's node number is asked. If that node lacks
        // the port, null comes back without trying other nodes. A null lpid or a null node list
        // also yields null.
        if ((nodes != null) && (lpid != null)) {
            for (final TPDControllerNode node : nodes) {
                if (node.getID() == lpid.getNode()) {
                    return node.findPort(lpid);
                }
            }
        }
        return null;
    }

    public List<TPDPort> getPorts(Collection<TPDLpid> lpids, TPDPortType type) {
        // Filtering by lpids and type over all ports is delegated to TPDFilterUtil.filterPorts.
        return TPDFilterUtil.filterPorts(getAllPorts(), lpids, type);
    }

    /**
     * returns a list of allowed VLUN ports.
     * 
     * @return export dports
     */
    public List<TPDPort> getExportablePorts() {
        final List<TPDPort> allowed = Collections.synchronizedList(new ArrayList<TPDPort>());

        final List<TPDPort> all = getAllPorts();
        for (final TPDPort port : all) {
            // Keeps only host-connected ports, in the order getAllPorts returns them.
            if (!port.isHostConnected()) {
                continue;
            }
            allowed.add(port);
        }

        return allowed;
    }

    /**
     * @return list of ports that have host connectivity
     */
    public List<TPDPort> getHostPorts() {
        // The boolean picks host connectivity when true and disk connectivity when false; UNKNOWN
        // is the type passed to TPDFilterUtil.filterConnectedDiskOrHostPorts for the untyped
        // variants.
        return TPDFilterUtil.filterConnectedDiskOrHostPorts(getAllPorts(), true, TPDPortType.UNKNOWN);
    }

    /**
     * @return list of ports that have disk connectivity
     */
    public List<TPDPort> getDiskPorts() {
        return TPDFilterUtil.filterConnectedDiskOrHostPorts(getAllPorts(), false, TPDPortType.UNKNOWN);
    }

    /**
     * @return list of ports of specified type that have host connectivity
     */
    public List<TPDPort> getHostPorts(TPDPortType type) {
        return TPDFilterUtil.filterConnectedDiskOrHostPorts(getAllPorts(), true, type);
    }

    /**
     * @return list of ports of specifeid type that have disk connectivity
     */
    public List<TPDPort> getDiskPorts(TPDPortType type) {
        return TPDFilterUtil.filterConnectedDiskOrHostPorts(getAllPorts(), false, type);
    }

    /**
     * @return true if there are at least two rcip ports or two rcfc capable ports
     */
    public boolean hasRemoteCopyPorts() {

        // Either source alone needs at least two ports; the two counts are never added together.
        // RCIP ports are counted first, so the heavier capable-port scan runs only when fewer than
        // two RCIP ports exist. Example: one RCIP port and three capable FC ports gives true from
        // the second check.
        if (getRCIPPorts().size() >= 2) {
            return true;
        }

        if (getRCFCCapablePorts().size() >= 2) {
            return true;
        }

        return false;
    }

    /**
     * returns a list of remote copy ports. this package can return real remote copy ports OR rcfc capable
     * ports.
     * 
     * @param includeCapable include rc-fc capable ports
     * @return rcopy ports
     */
    public List<TPDPort> getRemoteCopyPorts(boolean includeCapable) {
        // RCIP ports come first in the result, followed by either the capable FC ports or only the
        // ports already in RCFC mode.
        final List<TPDPort> rcopy = Collections.synchronizedList(new ArrayList<TPDPort>());
        rcopy.addAll(getRCIPPorts());
        if (includeCapable) {
            rcopy.addAll(getRCFCCapablePorts());
        }
        else {
            rcopy.addAll(getRCFCPorts());
        }
        return rcopy;
    }

    public List<TPDFCPort> getPeerPorts() {
        final List<TPDFCPort> filtered = Collections.synchronizedList(new ArrayList<TPDFCPort>());

        // Only plain FC ports from getFCPorts are examined; RCFC and FCoE lists are not searched
        // for peer mode.
        final List<TPDFCPort> allPorts = getFCPorts();
        for (final TPDFCPort port : allPorts) {
            if (port.isConfigModePeer()) {
                filtered.add(port);
            }
        }
        return filtered;
    }

    /**
     * 
     * @return list of peer motion ports
     */
    public List<TPDFCPort> getPeerMotionPorts() {
        final List<TPDFCPort> filtered = Collections.synchronizedList(new ArrayList<TPDFCPort>());

        // A subset of getPeerPorts: a port must be in peer config mode and also report isPMPort.
        final List<TPDFCPort> peerPorts = getPeerPorts();
        for (final TPDFCPort port : peerPorts) {
            if (port.isPMPort()) {
                filtered.add(port);
            }
        }
        return filtered;
    }

    public Map<String, TPDPort> getRemoteCopyPortsMap() {

        // Keys are the lpid's string form. RCFC ports are inserted after RCIP ports, so if both
        // produced the same key, the FC port would replace the IP port in the map.
        final Map<String, TPDPort> lpid2port = new HashMap<String, TPDPort>();
        for (final TPDRCIPPort port : getRCIPPorts()) {
            lpid2port.put(port.getLpid().toString(), port);
        }
        for (final TPDFCPort port : getRCFCPorts()) {
            lpid2port.put(port.getLpid().toString(), port);
        }

        return lpid2port;
    }

    /**
     * retrieves fc port sfp for all fc ports.
     * 
     * @return list of fc port sfps
     */
    public List<TPDFCPortSFP> getSFPs() {
        final List<TPDFCPortSFP> list = Collections.synchronizedList(new ArrayList<TPDFCPortSFP>());

        // A null node list returns the empty list early; otherwise each node's SFP list is
        // appended in node order, and each node must return a non-null list.
        if (nodes == null) {
            return list;
        }

        List<TPDFCPortSFP> portSfps = null;
        for (final TPDControllerNode node : nodes) {
            portSfps = node.getSFPs();
            list.addAll(portSfps);
        }

        return list;
    }

    /**
     * gets a list of rcfc capable ports ONLY sfps.
     * 
     * @param includeCapable include rc-fc capable copy ports
     * @return list of fc port sfps for remote copy ports
     */
    public List<TPDFCPortSFP> getRemoteCopySFPs(boolean includeCapable) {
        final List<TPDFCPortSFP> list = Collections.synchronizedList(new ArrayList<TPDFCPortSFP>());

        List<TPDFCPort> ports = null;
        if (includeCapable) {
            // Ports without an SFP are skipped in the loop below, so the result can be shorter
            // than the chosen port list.
            ports = getRCFCCapablePorts();
        }
        else {
            ports = getRCFCPorts();
        }
        if (ports == null) {
            return list;
        }

        TPDFCPortSFP sfp = null;
        for (final TPDFCPort port : ports) {
            sfp = port.getSFP();
            if (sfp == null) {
                continue;
            }
            list.add(sfp);
        }

        return list;
    }

    public List<TPDDriveCage> getCages() {
        return cages;
    }

    /**
     * returns number of cages
     * 
     * @return cage count
     */
    public int getCagesCount() {
        // Returns 0 rather than failing when no cages have been set.
        return cages == null ? 0 : cages.size();
    }

    /**
     * creates a map of cages by name.
     * 
     * @return a map of cages by name
     */
    public Map<String, TPDDriveCage> cagesByName() {
        Map<String, TPDDriveCage> map = new HashMap<String, TPDDriveCage>();
        // Cages whose name is null are left out. If two cages share a name, the one later in the
        // list replaces the earlier entry.
        if (cages != null) {
            for (TPDDriveCage cage : cages) {
                String cageName = cage.getName();
                if (cageName != null) {
                    map.put(cage.getName(), cage);
                }
            }
        }
        return map;
    }

    /**
     * gets drive cage with specified name
     * 
     * @param cageName name of cage in system
     * @return cage with name
     */
    public TPDDriveCage getCage(String cageName) {
        // Returns the first cage in list order whose name matches; null when no cages are set or
        // nothing matches.
        if (cages == null) return null;

        for (TPDDriveCage cage : cages) {
            if (TPDStringUtil.nonNullEquals(cage.getName(), cageName)) {
                return cage;
            }
        }
        return null;
    }

    /**
     * returns nodes
     * 
     * @return nodes
     */
    public List<TPDControllerNode> getNodes() {
        return nodes;
    }

    /**
     * returns number of nodes
     * 
     * @return nodes count
     */
    public int getNodesCount() {
        // Returns 0 rather than failing when no nodes have been set.
        return nodes == null ? 0 : nodes.size();
    }

    /**
     * returns node with specified name
     * 
     * @param nodeName node name
     * @return the node found with the specified name, null if not found
     */
    public TPDControllerNode getNode(String nodeName) {
        // Returns the first node in list order whose name matches; null when no nodes are set or
        // nothing matches.
        if (nodes == null) return null;

        for (TPDControllerNode node : nodes) {
            if (TPDStringUtil.nonNullEquals(node.getName(), nodeName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * returns a list of all the system disks.
     * 
     * @return system disk list
     */
    public List<TPDSystemDisk> getDisks() {
        // Unlike getCages and getNodes, the field is passed through TPDCollectionUtil.copy instead
        // of being returned directly.
        return TPDCollectionUtil.copy(disks);
    }

    /**
     * returns number of system disks
     * 
     * @return the number of system disks
     */
    public int getDiskCount() {
        if (disks == null) {
            return 0;
        }
        return disks.size();
    }

    /**
     * returns system disks present on a specific cage.
     * 
     * @param cage cage
     * @return a list of system disks
     */
    public List<TPDSystemDisk> getDisks(final TPDDriveCage cage) {

        final List<TPDSystemDisk> cageDisks = Collections.synchronizedList(new ArrayList<TPDSystemDisk>());
        if (disks != null) {
            for (final TPDSystemDisk disk : disks) {

                // Membership is decided by each disk's isPartOf with the cage's ID; the cage
                // argument must not be null when disks are set.
                if (!disk.isPartOf(cage.getID())) {
                    continue;
                }
                cageDisks.add(disk);
            }
        }
        return cageDisks;
    }

    public List<TPDSystemDisk> getDisks(TPDDevType devType) {

        final List<TPDSystemDisk> devTypeDisks = Collections.synchronizedList(new ArrayList<TPDSystemDisk>());
        if (disks == null) {
            return devTypeDisks;
        }

        for (final TPDSystemDisk disk : disks) {

            // UNKNOWN works as a wildcard and returns every disk. Any other value, including null,
            // keeps only disks whose device type is that same value.
            if (devType == TPDDevType.UNKNOWN) {
                devTypeDisks.add(disk);
            }
            else if (disk.getDevType() == devType) {
                devTypeDisks.add(disk);
            }
        }

        return devTypeDisks;
    }

    /**
     * gets the disks of all cages
     * 
     * @return cage disks
     */
    public List<TPDCageDisk> getCageDisks() {
        final List<TPDCageDisk> cageDisks = Collections.synchronizedList(new ArrayList<TPDCageDisk>());

        List<TPDCageDisk> disksOnCage = null;
        if (cages != null) {
            for (final TPDDriveCage cage : cages) {

                disksOnCage = cage.getDisks();
                if (disksOnCage == null) {
                    continue;
                }
                cageDisks.addAll(disksOnCage);
            }
        }
        return cageDisks;
    }

    public List<TPDSystemFan> getSystemFans() {
        return systemFans;
    }

    public List<TPDSystemFan> getSystemFans(TPDControllerNode node) {
        // Returns null, not an empty list, when no fans are set; otherwise a new list of fans
        // whose primary node ID equals the node's ID.
        if (systemFans == null) return null;
        List<TPDSystemFan> nodeFans = new ArrayList<TPDSystemFan>();
        if (systemFans != null) {
            for (TPDSystemFan systemFan : systemFans) {
                if (systemFan.getPrimaryNodeID() == node.getID()) {
                    nodeFans.add(systemFan);
                }
            }
        }
        return nodeFans;
    }

    public List<TPDNetPort> getAdminPorts() {
        return adminPorts;
    }

    @Override
    public TPDOverallState getOverallState() {
        // The state starts at NORMAL and can only move to DEGRADED, or the method returns UNKNOWN
        // early. Each break only stops scanning that one collection, and the later null-or-empty
        // checks still run: with a degraded cage but an empty disk list the result is UNKNOWN, not
        // DEGRADED.
        TPDOverallState state = TPDOverallState.NORMAL;

        if (TPDCollectionUtil.nullOrEmpty(cages)) {
            return TPDOverallState.UNKNOWN;
        }

        for (TPDDriveCage cage : cages) {
            if (cage.getOverallState() != TPDOverallState.NORMAL) {
                state = TPDOverallState.DEGRADED;
                break;
            }
        }

        if (TPDCollectionUtil.nullOrEmpty(nodes)) {
            return TPDOverallState.UNKNOWN;
        }

        for (TPDControllerNode node : nodes) {
            if (node.getOverallState() != TPDOverallState.NORMAL) {
                state = TPDOverallState.DEGRADED;
                break;
            }

            // A node whose own state is NORMAL still degrades the array when it is not in the
            // cluster.
            if (!node.isInCluster()) {
                state = TPDOverallState.DEGRADED;
                break;
            }

        }

        if (TPDCollectionUtil.nullOrEmpty(disks)) {
            return TPDOverallState.UNKNOWN;
        }

        for (TPDSystemDisk disk : disks) {
            if (disk.getOverallState() != TPDOverallState.NORMAL) {
                state = TPDOverallState.DEGRADED;
                break;
            }
        }

        return state;
    }

    /**
     * returns number of ports
     * 
     * @return system ports count
     */
    public int getPortCount() {
        int count = 0;
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                // Sums each node's own port count; this can differ from the size of getAllPorts if
                // the two count ports differently.
                count += node.getPortsCount();
            }
        }
        return count;
    }

    /**
     * returns master node
     * 
     * @return the node with master status
     */
    public TPDControllerNode getMasterNode() {

        if (nodes != null) {
            // Returns the first node in list order that reports itself as master, or null when
            // none does.
            for (final TPDControllerNode node : nodes) {
                if (node.isMaster()) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * returns list of nodes that are online
     * 
     * @return online nodes
     */
    public List<TPDControllerNode> getOnlineNodes() {

        final List<TPDControllerNode> onlineNodes = Collections.synchronizedList(new ArrayList<TPDControllerNode>());
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                // The result is a new list, so adding to or removing from it does not change the
                // array's nodes.
                if (node.isOnline()) {
                    onlineNodes.add(node);
                }
            }
        }
        return onlineNodes;
    }

    /**
     * @return list of nodes that are in the cluster
     */
    public List<TPDControllerNode> getClusterNodes() {
        final List<TPDControllerNode> clusterNodes = Collections.synchronizedList(new ArrayList<TPDControllerNode>());

        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                if (node.isInCluster()) {
                    clusterNodes.add(node);
                }
            }
        }
        return clusterNodes;
    }

    /**
     * obtains disk IDs for a list of cage disks.
     * 
     * @param cageDisks cage disks
     * @return a table with id and diskID
     */
    public Map<String, Long> getDiskIDs(final List<TPDCageDisk> cageDisks) {

        final Map<String, Long> map = Collections.synchronizedMap(new HashMap<String, Long>());
        if (cageDisks != null) {
            for (final TPDCageDisk cageDisk : cageDisks) {

                Long diskID = null;
                final TPDSystemDisk sysDisk = findSystemDisk(cageDisk);
                if (sysDisk != null) {
                    // An ID of -1 is stored as null, the same as for a cage disk with no matching
                    // system disk, so callers cannot tell the two apart. If two cage disks share a
                    // UID, the later one overwrites the earlier entry.
                    diskID = sysDisk.getID() == -1 ? null : sysDisk.getID();
                }
                map.put(cageDisk.getUID(), diskID);
            }
        }
        return map;
    }

    private TPDSystemDisk findSystemDisk(final TPDCageDisk ref) {
        TPDSystemDisk disk = null;
        if (disks != null) {
            // How a cage disk is matched to a system disk is left to TPDSearchUtil.find.
            disk = TPDSearchUtil.find(disks, ref);
        }
        return disk;
    }

    /**
     * Retrieves a list of diskIDs for a specific dev type.
     * 
     * @param devType dev type
     * @return diskIDs
     */
    public List<Long> getDiskIDs(final TPDDevType devType) {

        final List<Long> diskIDs = Collections.synchronizedList(new ArrayList<Long>());
        if (disks != null) {
            for (final TPDSystemDisk disk : disks) {

                // null and UNKNOWN both return every disk's ID. Example: asking for SSD, a disk of
                // another type fails the first test and, since SSD is neither null nor UNKNOWN,
                // also fails the second, so it is left out.
                if ((devType != null) && (devType == disk.getDevType())) {
                    diskIDs.add(disk.getID());
                }
                else if ((devType == null) || (devType == TPDDevType.UNKNOWN))
                {
                    diskIDs.add(disk.getID());
                }
            }
        }
        return diskIDs;
    }

    /**
     * returns total space for a cage.
     * 
     * @param cage cage
     * @return a vector with 3 sizes, first is for all cage drivers, second and third refer to left and right
     *         loop, respectively.
     */
    public long[] getTotalSpace(TPDDriveCage cage) {
        return getTotalSpace(cage, TPDDevType.UNKNOWN);
    }

    /**
     * returns total space for a dev type in a particular cage.
     * 
     * @param cage cage
     * @param devType type to get for or 'unknown' for all dev types
     * @return a vector with 3 sizes, first is for all cage drivers, second and third refer to left and right
     *         loop, respectively.
     */
    public long[] getTotalSpace(TPDDriveCage cage, TPDDevType devType) {
        // Slot 0 sums all cage disks. Slots 1 and 2 stay 0 unless the loop is split; then they
        // come from cage.getDisks(true) and cage.getDisks(false). Each figure is the consumable
        // size of matching system disks, from calculateTotal.
        final long[] totals = new long[3];

        List<TPDCageDisk> cageDisks = cage.getDisks();
        if (cageDisks != null) {
            totals[0] = calculateTotal(cageDisks, devType);
        }
        if (cage.isLoopSplit()) {
            List<TPDCageDisk> leftCageDisks = cage.getDisks(true);
            if (leftCageDisks != null) {
                totals[1] = calculateTotal(leftCageDisks, devType);
            }

            List<TPDCageDisk> rightCageDisks = cage.getDisks(false);
            if (rightCageDisks != null) {
                totals[2] = calculateTotal(rightCageDisks, devType);
            }
        }

        return totals;
    }

    /**
     * returns free space for a cage.
     * 
     * @param cage cage
     * @return a vector with 3 sizes, first is for all cage drivers, second and third refer to left and right
     *         loop, respectively.
     */
    public long[] getFreeSpace(TPDDriveCage cage) {
        return getFreeSpace(cage, TPDDevType.UNKNOWN);
    }

    /**
     * returns free space for a dev type in a particular cage.
     * 
     * @param cage cage
     * @param devType type to get for or 'unknown' for all dev types
     * @return a vector with 3 sizes, first is for all cage drivers, second and third refer to left and right
     *         loop, respectively.
     */
    public long[] getFreeSpace(TPDDriveCage cage, TPDDevType devType) {
        // Same three-slot layout as getTotalSpace, but each figure comes from calculateFree, so
        // new disks count in full and failed disks not at all.
        final long[] totals = new long[3];

        List<TPDCageDisk> cageDisks = cage.getDisks();
        if (cageDisks != null) {
            totals[0] = calculateFree(cageDisks, devType);
        }
        if (cage.isLoopSplit()) {
            List<TPDCageDisk> leftCageDisks = cage.getDisks(true);
            if (leftCageDisks != null) {
                totals[1] = calculateFree(leftCageDisks, devType);
            }

            List<TPDCageDisk> rightCageDisks = cage.getDisks(false);
            if (rightCageDisks != null) {
                totals[2] = calculateFree(rightCageDisks, devType);
            }
        }

        return totals;
    }

    /**
     * obtains array maximum size
     * 
     * @return system max size or -1 if license is not set. this is the max virtual size that can be created.
     */
    public long getThinProvMaxSize() {

        // -1 means no license is set and 0 means thin provisioning is not enabled; they are kept
        // apart so callers can tell an unknown limit from a zero one.
        if (license == null) {
            return -1;
        }

        if (!license.isThinProvEnabled()) {
            return 0;
        }

        final List<TPDLicenseFeature> features = license.getFeatures();
        if (features != null) {
            for (final TPDLicenseFeature feature : features) {

                String featureName = feature.getName();
                if (featureName == null) {
                    continue;
                }

                // Only the first feature whose name starts with the thin provisioning prefix and
                // splits into exactly three space-separated tokens is used; later features are
                // never examined.
                if (!featureName.startsWith("Thin Provisioning")) {
                    continue;
                }

                String[] tokens = featureName.split(" ");
                if (tokens.length != 3) {
                    continue;
                }

                // The third token loses its first character and its last two before parsing; a
                // token shaped like "(1024G)" becomes "1024". A remainder that is not a plain
                // number makes Long.parseLong throw NumberFormatException, which is not caught
                // here.
                String gbValue = tokens[2].substring(1, tokens[2].length() - 2);
                long gbLong = Long.parseLong(gbValue);
                // The parsed count is read as gigabytes and converted through TPDCapacityUnit
                // before returning.
                return TPDCapacityUnit.B.valueOf(gbLong, TPDCapacityUnit.GB);
            }
        }

        // Also -1 when no feature matches, the same value as a missing license.
        return -1;
    }

    /**
     * 
     * @return true if remote copy is enabled
     */
    public boolean hasRemoteCopyLicense() {

        if (license == null) {
            return false;
        }

        return license.isRemoteCopyEnabled();
    }

    /**
     * 
     * @return true if peer motion is enabled
     */
    public boolean hasPeerMotionLicense() {
        if (license == null) {
            return false;
        }

        return license.isPeerMotionEnabled();
    }

    /**
     * determines whether rcopy configuration type is allowed according to system and software version.
     * 
     * @param configType config type
     * @return true if config type is ok
     */
    public boolean isAllowedForRCopy(TPDRCopyConfigType configType) {
        if (configType == TPDRCopyConfigType.SYNC_LONG_DIST) {
            // Only SYNC_LONG_DIST is restricted, by the version check against 2.3.1; every other
            // config type passes this overload.
            return TPDCompareUtil.isValidVersion(version, "2.3.1", null);
        }
        return true;
    }

    /**
     * Type lists for the fewer-than-four-node rules below, matched through isTypePartOf against
     * the system type description.
     */
    private static final TPDArrayType[] RC_Nto1_BACKUP_2_NODES = new TPDArrayType[] { TPDArrayType.INSERV_T,
            TPDArrayType.INSERV_F };
    private static final TPDArrayType[] RC_1toN_PRIMARY_2_NODES = new TPDArrayType[] { TPDArrayType.INSERV_S,
            TPDArrayType.INSERV_T, TPDArrayType.INSERV_F };

    /**
     * determines whether rcopy configuration is allowed for backup/primary array
     * 
     * @param configType config type
     * @param backup true if it's for backup array analysis
     * @return true if config type is ok
     */
    public boolean isAllowedForRCopy(TPDRCopyConfigType configType, boolean backup) {

        // The base version rule runs first, so a type refused there is refused here too.
        if (!isAllowedForRCopy(configType)) {
            return false;
        }

        if (backup && (configType == TPDRCopyConfigType.N_TO_ONE)) {

            // For a backup array in N_TO_ONE with fewer than four nodes, the version check against
            // 2.3.1 must pass and the type must be in RC_Nto1_BACKUP_2_NODES; with four or more
            // nodes only the base rule applies.
            if (getNodesCount() < 4) {

                if (!TPDCompareUtil.isValidVersion(version, "2.3.1", null)) {
                    return false;
                }

                if (!isTypePartOf(RC_Nto1_BACKUP_2_NODES)) {
                    return false;
                }
            }
        }
        else if (!backup && (configType == TPDRCopyConfigType.ONE_TO_N)) {
            // For a primary array in ONE_TO_N with fewer than four nodes, the type must be in
            // RC_1toN_PRIMARY_2_NODES. Other combinations of configType and backup skip both
            // branches and are allowed.
            if (getNodesCount() < 4) {

                if (!isTypePartOf(RC_1toN_PRIMARY_2_NODES)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isTypePartOf(TPDArrayType[] systemTypesPrefix) {
        // Each listed type decides a match through containsArrayType on the description; a null
        // system type or a null list yields false.
        if ((systemType != null) && (systemTypesPrefix != null)) {
            for (TPDArrayType type : systemTypesPrefix) {
                if (type.containsArrayType(systemType.getDescription())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * determines whether a rcopy link is allowed for the system/software version
     * 
     * @param configType config type
     * @param fc true if link is FC or false if it's iSCSI
     * @param sync true if link is sync or false if it's async
     * @return true if config type is ok
     */
    public boolean isRCopyLinkAllowed(TPDRCopyConfigType configType, boolean fc, boolean sync) {

        // For ONE_TO_N, a sync FC link needs the version check against 2.3.1 to pass and a sync
        // iSCSI link needs the check against 3.1.2. Async links are never refused by any rule
        // here.
        if (configType == TPDRCopyConfigType.ONE_TO_N) {
            if (fc && sync && (!TPDCompareUtil.isValidVersion(version, "2.3.1", null))) {
                return false;
            }

            if (!fc && sync && (!TPDCompareUtil.isValidVersion(version, "3.1.2", null))) {
                return false;
            }
        }
        // A separate if, not an else branch of the one above; since a config type has one value,
        // at most one of these branches ever applies. For N_TO_ONE, a sync iSCSI link needs the
        // check against 3.1.3.
        if (configType == TPDRCopyConfigType.N_TO_ONE) {
            if (!fc && sync && (!TPDCompareUtil.isValidVersion(version, "3.1.3", null))) {
                return false;
            }
        }
        else if (configType == TPDRCopyConfigType.SYNC_LONG_DIST) {
            // SYNC_LONG_DIST refuses sync iSCSI links outright, regardless of version.
            if (sync && !fc)// long distance sync does not support iscsi
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether an ip address is currently being used by a port other than the configuration port..
     * 
     * @param ipAddress ip address
     * @param configPort configuration port
     * @return true if another port in the system is currently assigned the ip address
     */
    public <T extends TPDPort> boolean isIpAddressUsed(final String ipAddress, final TPDPort configPort) {

        // The new list from getRCIPPorts is extended with iSCSI and FS ports, so the array's own
        // node lists are not changed. Every entry is later cast to TPDEthPort, so all three port
        // kinds must be Ethernet ports.
        final List<T> ports = (List<T>) getRCIPPorts();
        ports.addAll((Collection<? extends T>) getISCSIPorts());
        ports.addAll((Collection<? extends T>) getFSPorts());
        for (final T port : ports) {

            // skip config port
            if (port.equals(configPort)) {
                // The port being configured is skipped by equals, so its own current address never
                // counts as a conflict.
                continue;
            }

            // a port has the same ip address!, bad!
            final TPDEthPort ethPort = (TPDEthPort) port;
            final String portIp = ethPort.getActiveIPAddress();
            if (TPDStringUtil.nonNullEquals(ipAddress, portIp)) {
                return true;
            }
        }

        // ip address is not currently assigned to another port in the system.
        return false;
    }

    public boolean isTitan() {
        return titan;
    }

    public boolean isEOS() {
        return eos;
    }

    /**
     * returns a quick and easy solution to determine if a system is 'healthy'! it also returns known issues.
     * 
     * @return list of issues
     */
    public List<String> getComponentsStatesDescr() {
        // Messages are gathered in a fixed order: node component states, nodes not in cluster,
        // cage component states, disks, then fans.
        final List<String> states = Collections.synchronizedList(new ArrayList<String>());

        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {

                List<String> nodeStates = node.getComponentsStatesDescr();
                if (nodeStates != null) {
                    for (final String state : nodeStates) {
                        // Each node message goes through the Node.comp.state pattern with the node
                        // ID and the raw state text.
                        final String temp = TPDI18N.formatWithBundle("LOCALIZED_API", "Node.comp.state", node.getID(),
                                state);
                        states.add(temp);
                    }
                }

                if (!node.isInCluster()) {
                    // A node outside the cluster adds one localized NOT_IN_CLUSTER message in the
                    // same node format.
                    final String state = TPDI18N.getString("LOCALIZED_API", "State.NOT_IN_CLUSTER");
                    final String temp = TPDI18N.formatWithBundle("LOCALIZED_API", "Node.comp.state", node.getID(),
                            state);
                    states.add(temp);
                }
            }
        }

        if (cages != null) {
            for (final TPDDriveCage cage : cages) {

                List<String> cageStates = cage.getComponentsStatesDescr();
                if (cageStates != null) {
                    for (final String state : cageStates) {
                        final String temp = TPDI18N.formatWithBundle("LOCALIZED_API", "Cage.comp.state", cage.getID(),
                                state);
                        states.add(temp);
                    }
                }
            }
        }

        if (disks != null) {
            for (TPDSystemDisk disk : disks) {
                TPDOverallState state = disk.getOverallState();
                if (disk.isNew()) {
                    // A new disk adds the bare string New, neither localized nor tagged with its
                    // disk ID. A new disk that is also not NORMAL adds a second, detailed entry
                    // below.
                    states.add("New");
                }
                if (state != TPDOverallState.NORMAL) {
                    List<TPDXlatType> xlatStates = TPDCollectionUtil.combineStates(disk.getFailedStates(),
                            disk.getDegradedStates(), disk.getAdditionalStates());
                    // The entry starts with the localized disk name and then lists the combined
                    // failed, degraded and additional states. Example: states A and B give the
                    // disk name followed by " A, B", since only states after the first get a
                    // comma.
                    StringBuilder stateBuf = new StringBuilder();
                    stateBuf.append(TPDI18N.formatWithBundle("LOCALIZED_API", "Disk.name", disk.getID()));
                    boolean first = true;

                    for (TPDXlatType xlatState : xlatStates) {
                        if (first) {
                            first = false;
                        }
                        else {
                            stateBuf.append(",");
                        }
                        stateBuf.append(" ").append(xlatState.getDescription());
                    }
                    states.add(stateBuf.toString());
                }
            }
        }

        if (systemFans != null) {
            for (final TPDSystemFan fan : systemFans) {
                final TPDXlatType[] fanStates = fan.getStates();
                if (fanStates != null) {
                    for (TPDXlatType xlat : fanStates) {
                        // One entry is produced per fan state, filed under the fan's primary node
                        // ID, with the fan name placed before the state description.
                        String fanName = TPDI18N.formatWithBundle("LOCALIZED_API", "System.Fan.name", fan.getID());
                        String temp = TPDI18N.formatWithBundle("LOCALIZED_API", "Node.comp.state",
                                fan.getPrimaryNodeID(), fanName + " " + xlat.getDescription());
                        states.add(temp);
                    }
                }
            }
        }

        return states;
    }

    public TPDOverallState getWorstNodesState() {
        // The worst-state family each builds a list and defers to TPDSearchUtil.findWorstState;
        // the ranking of states lives there.
        return TPDSearchUtil.findWorstState(nodes);
    }

    public TPDOverallState getWorstCagesState() {
        return TPDSearchUtil.findWorstState(cages);
    }

    public TPDOverallState getWorstSysFansState() {
        return TPDSearchUtil.findWorstState(systemFans);
    }

    public TPDOverallState getWorstSysFansState(TPDControllerNode node) {
        // getSystemFans(node) returns null when no fans are set, so findWorstState receives null
        // in that case.
        return TPDSearchUtil.findWorstState(getSystemFans(node));
    }

    public TPDOverallState getWorstPortsState() {
        List<TPDPort> ports = getAllPorts();
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstPortsState(TPDPortType type) {
        // For UNKNOWN and FSIP, getPorts(type) returns null, which is passed on unchanged.
        List<TPDPort> ports = getPorts(type);
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstHostPortsState() {
        List<TPDPort> ports = getHostPorts();
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstHostPortsState(TPDPortType type) {
        List<TPDPort> ports = getHostPorts(type);
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstDiskPortsState() {
        List<TPDPort> ports = getDiskPorts();
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstDiskPortsState(TPDPortType type) {
        List<TPDPort> ports = getDiskPorts(type);
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstFreePortsState() {
        List<TPDPort> ports = getFreePorts();
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstFreePortsState(TPDPortType type) {
        List<TPDPort> ports = getFreePorts(type);
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstRCopyPortsState(boolean includeCapable) {
        List<TPDPort> ports = getRemoteCopyPorts(includeCapable);
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstHostPortsSfpState() {
        // The SFP variants look only at the SFPs of FC ports in the chosen list, through
        // calcWorstPortsSfpState; other port kinds add nothing.
        List<TPDPort> ports = getHostPorts();
        return calcWorstPortsSfpState(ports);
    }

    public TPDOverallState getWorstDiskPortsSfpState() {
        List<TPDPort> ports = getDiskPorts();
        return calcWorstPortsSfpState(ports);
    }

    public TPDOverallState getWorstFreePortsSfpState() {
        List<TPDPort> ports = getFreePorts();
        return calcWorstPortsSfpState(ports);
    }

    public TPDOverallState getWorstRCopyPortsSfpState(boolean includeCapable) {
        List<TPDPort> ports = getRemoteCopyPorts(includeCapable);
        return calcWorstPortsSfpState(ports);
    }

    public TPDOverallState getWorstDisksState(TPDDevType type) {
        return TPDSearchUtil.findWorstState(getDisks(type));
    }

    public TPDOverallState getWorstNodesSFPsState() {
        // Despite the name, node SFPs are read from all ports, through the same FC-only SFP
        // collection.
        List<TPDPort> ports = getAllPorts();
        return calcWorstPortsSfpState(ports);
    }

    public TPDOverallState getWorstCagesSFPsState() {
        // Cage SFPs come from each cage's own SFP list, gathered by getCageSpfs.
        List<TPDCageInterfaceCardPortSFP> sfps = getCageSpfs();
        return TPDSearchUtil.findWorstState(sfps);
    }

    public TPDOverallState getWorstDisksState() {
        // Uses getDisks, which passes the disk list through TPDCollectionUtil.copy first.
        return TPDSearchUtil.findWorstState(getDisks());
    }

    public TPDOverallState getWorstPeerMotionPortsState() {
        List<TPDFCPort> ports = getPeerMotionPorts();
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstNodePowerSuppliesState() {
        List<TPDNodePowerSupply> psupplies = getNodePowerSupplies();
        return TPDSearchUtil.findWorstState(psupplies);
    }

    public TPDOverallState getWorstNodeBatteriesState() {
        List<TPDBattery> batteries = getNodeBatteries();
        return TPDSearchUtil.findWorstState(batteries);
    }

    public TPDOverallState getWorstCagePowerSuppliesState() {
        List<TPDCagePowerSupply> psupplies = getCagePowerSupplies();
        return TPDSearchUtil.findWorstState(psupplies);
    }

    public boolean isPartOf(TPDBaseObject component) {
        // A null component yields false; otherwise the check runs on its UID.
        if (component == null) {
            return false;
        }

        return isPartOf(component.getUID());
    }

    public boolean isPartOf(String compUID) {
        // Cages and nodes match either by their own UID or recursively through their own isPartOf.
        // Disks, fans and admin ports match only by their own UID, since they are not searched
        // further.
        if (cages != null) {
            for (TPDDriveCage cage : cages) {
                if (TPDStringUtil.nonNullEquals(cage.getUID(), compUID)) {
                    return true;
                }
                if (cage.isPartOf(compUID)) {
                    return true;
                }
            }
        }

        if (nodes != null) {
            for (TPDControllerNode node : nodes) {
                if (TPDStringUtil.nonNullEquals(node.getUID(), compUID)) {
                    return true;
                }
                if (node.isPartOf(compUID)) {
                    return true;
                }
            }
        }

        if (disks != null) {
            for (TPDSystemDisk disk : disks) {
                if (TPDStringUtil.nonNullEquals(disk.getUID(), compUID)) {
                    return true;
                }
            }
        }

        if (systemFans != null) {
            for (TPDSystemFan fan : systemFans) {
                if (TPDStringUtil.nonNullEquals(fan.getUID(), compUID)) {
                    return true;
                }
            }
        }

        if (adminPorts != null) {
            for (TPDBaseObject port : adminPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return true;
                }
            }
        }

        return false;
    }

    public TPDBaseObject findParent(TPDBaseObject child) {
        if (child == null) {
            return null;
        }

        String childParentUID = child.getParentUID();
        // If the child's parent UID is this array's UID, the array itself is the parent. Otherwise
        // cages and then nodes are tried, each by direct UID match first and then by recursion;
        // disks, fans and admin ports are never returned as parents.
        if (TPDStringUtil.nonNullEquals(UID, childParentUID)) {
            return this;
        }

        if (cages != null) {
            for (TPDDriveCage cage : cages) {

                if (TPDStringUtil.nonNullEquals(cage.getUID(), childParentUID)) {
                    return cage;
                }

                TPDBaseObject obj = cage.findParent(child);
                if (obj != null) {
                    return obj;
                }
            }
        }

        if (nodes != null) {
            for (TPDControllerNode node : nodes) {

                if (TPDStringUtil.nonNullEquals(node.getUID(), childParentUID)) {
                    return node;
                }

                TPDBaseObject obj = node.findParent(child);
                if (obj != null) {
                    return obj;
                }
            }
        }

        return null;
    }

    public <T extends TPDBaseObject> T findComponent(String compUID) {
        return findComponent(compUID, false);
    }

    /**
     * Search order is cages, nodes, disks, fans, then admin ports, and the first hit wins. The
     * result is cast unchecked to T, so asking for the wrong type fails with ClassCastException at
     * the caller. forEvents reaches nodes only; cages use their one-argument lookup.
     */
    public <T extends TPDBaseObject> T findComponent(String compUID, boolean forEvents) {
        if (cages != null) {
            for (TPDDriveCage cage : cages) {
                if (TPDStringUtil.nonNullEquals(cage.getUID(), compUID)) {
                    return (T) cage;
                }
                T obj = cage.findComponent(compUID);
                if (obj != null) {
                    return obj;
                }
            }
        }

        if (nodes != null) {
            for (TPDControllerNode node : nodes) {
                if (TPDStringUtil.nonNullEquals(node.getUID(), compUID)) {
                    return (T) node;
                }
                T obj = node.findComponent(compUID, forEvents);
                if (obj != null) {
                    return obj;
                }
            }
        }

        if (disks != null) {
            for (TPDSystemDisk disk : disks) {
                if (TPDStringUtil.nonNullEquals(disk.getUID(), compUID)) {
                    return (T) disk;
                }
            }
        }

        if (systemFans != null) {
            for (TPDSystemFan fan : systemFans) {
                if (TPDStringUtil.nonNullEquals(fan.getUID(), compUID)) {
                    return (T) fan;
                }
            }
        }

        if (adminPorts != null) {
            for (TPDNetPort port : adminPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return (T) port;
                }
            }
        }

        return null;
    }

    /**
     * obtains disks capacity for all disks in the array
     * 
     * @return capacity
     */
    public TPDDisksCapacity getDisksCapacity() {
        // Each disk adds to one running total through setCapacity; with no disks every figure
        // stays at its initial value.
        final TPDDisksCapacity capacity = new TPDDisksCapacity();

        if (disks != null) {
            for (final TPDSystemDisk disk : disks) {
                setCapacity(capacity, disk);
            }
        }

        return capacity;
    }

    /**
     * obtains disks capacity for all disks in the array. it returns the capacity on a per dev type basis
     * 
     * @return capacity
     */
    public List<TPDDisksCapacityByTypes> getDisksCapacityByTypes() {
        final List<TPDDisksCapacityByTypes> capList = Collections
                .synchronizedList(new ArrayList<TPDDisksCapacityByTypes>());

        TPDDisksCapacityByTypes capObj = null;
        if (disks != null) {
            for (final TPDSystemDisk disk : disks) {

                // Disks without a usable type, speed or size get null back and are left out of
                // every bucket.
                capObj = findDisksCapacity(disk, capList);
                if (capObj == null) {
                    continue;
                }

                setCapacity(capObj, disk);
            }
        }

        return capList;
    }

    /**
     * determines what pci card is associated with a port.
     * 
     * @param port port
     * @return a pci card associated with a port or 'null' if not found
     */
    public TPDPCICard getPCICard(final TPDPort port) {

        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {

                // The owning node is found by comparing its UID with the port's parent UID. Within
                // it, the first card whose slot equals the lpid's slot is returned; a port without
                // an lpid matches no card.
                if (!node.getUID().equals(port.getParentUID())) {
                    continue;
                }

                final List<TPDPCICard> cards = node.getPCICards();
                if (cards == null) {
                    continue;
                }

                for (final TPDPCICard card : cards) {

                    if ((port.getLpid() == null) || (card.getSlot() != port.getLpid().getSlot())) {
                        continue;
                    }

                    return card;
                }
            }
        }

        return null;
    }

    public List<TPDDevType> getAvailableDevTypes() {
        final List<TPDDevType> devTypes = Collections.synchronizedList(new ArrayList<TPDDevType>());

        // Returns a new list filled from the cache, so callers cannot change the cached types.
        if (!TPDCollectionUtil.nullOrEmpty(availDevTypes)) {
            devTypes.addAll(availDevTypes);
        }

        return devTypes;
    }

    public List<TPDDevSpeed> getAvailableDevSpeeds() {
        return getAvailableDevSpeeds(null);
    }

    public List<TPDDevSpeed> getAvailableDevSpeeds(final TPDDevType devType) {

        final List<TPDDevSpeed> devSpeeds = Collections.synchronizedList(new ArrayList<TPDDevSpeed>());
        if (availDevSpeeds == null) {
            return devSpeeds;
        }

        // With a type present in the map, only that type's speeds are returned. With null or an
        // unseen type, every speed of every type is merged without duplicates, in the order of the
        // HashMap's values, which is not fixed.
        if ((devType != null) && availDevSpeeds.containsKey(devType)) {
            devSpeeds.addAll(availDevSpeeds.get(devType));
        }
        else {

            for (final List<TPDDevSpeed> speeds : availDevSpeeds.values()) {
                for (final TPDDevSpeed speed : speeds) {

                    if (devSpeeds.contains(speed)) {
                        continue;
                    }

                    devSpeeds.add(speed);
                }
            }
        }

        return devSpeeds;
    }

    /**
     * finds whether there is a cage connected to a fc port.
     * 
     * @param port port
     * @return a cage connected to a port or 'null' if not found
     */
    public TPDDriveCage getConnectedCage(final TPDFCPort port) {
        if (cages != null) {
            for (final TPDDriveCage cage : cages) {
                // Returns the first cage, in list order, that reports a connection to the port's
                // lpid.
                if (cage.isConected(port.getLpid())) {
                    return cage;
                }
            }
        }

        return null;
    }

    /**
     * returns total cpu count for all nodes.
     * 
     * @return total cpu count
     */
    public int getNodesCpuCount() {

        // Adds each node's own CPU count; 0 when no nodes are set.
        int count = 0;
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                count += node.getCpuCount();
            }
        }

        return count;
    }

    /**
     * returns node cpu speed. returns the first speed size found in a node.
     * 
     * @return cpu speed
     */
    public int getNodesCpuSpeed() {

        // Returns the first non-zero speed in node order, so nodes that report 0 are skipped; 0
        // when none reports a speed.
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                int speed = node.getCpuSpeed();
                if (speed != 0) {
                    return speed;
                }
            }
        }

        return 0;
    }

    /**
     * returns total memory count for all nodes.
     * 
     * @param type memory type (cache or control)
     * @return total memory count
     */
    public int getNodesMemoryCount(final TPDCacheType type) {
        // Adds each node's memory count for the given type; 0 when no nodes are set.
        int count = 0;
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                count += node.getMemoryCount(type);
            }
        }

        return count;
    }

    /**
     * returns node memory size. returns the first memory size found in a node.
     * 
     * @param type memory type (cache or control)
     * @return memory size in bytes
     */
    public long getNodesMemorySize(TPDCacheType type) {
        // Returns the first non-zero size in node order for that memory type; 0 when none reports
        // one.
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                long size = node.getMemorySize(type);

                if (size != 0) {
                    return size;
                }
            }
        }

        return 0l;
    }

    /**
     * returns total memory size for all nodes.
     * 
     * @param type memory type (cache or control)
     * @return total memory size for all nodes.
     */
    public long getNodesTotalMemory(final TPDCacheType type) {
        // Adds each node's total memory for that type across all nodes.
        long total = 0l;
        if (nodes != null) {
            for (final TPDControllerNode node : nodes) {
                total += node.getTotalMemory(type);
            }
        }

        return total;
    }

    public String getNTPServer() {
        // Returns the first non-empty value across admin ports. If none has one, the loop still
        // leaves the last port's value behind, which can be an empty string rather than null; null
        // only comes back with no admin ports or when the last port's value is null.
        String ntpServer = null;
        List<TPDNetPort> netPorts = getAdminPorts();
        if (netPorts != null) {
            for (final TPDNetPort adminPort : netPorts) {
                ntpServer = adminPort.getNtpServer();
                if (!Strings.isNullOrEmpty(ntpServer)) {
                    break;
                }
            }
        }
        return ntpServer;
    }

    public String getDNSServer() {
        String dnsServer = null;
        List<TPDNetPort> netPorts = getAdminPorts();
        if (netPorts != null) {
            for (final TPDNetPort adminPort : netPorts) {
                dnsServer = adminPort.getDnsServer();
                if (!Strings.isNullOrEmpty(dnsServer)) {
                    break;
                }
            }
        }
        return dnsServer;
    }

    /**
     * updates the array data, leaving cages, nodes and disks untouched. this method blindly updates all data.
     * 
     * @param obj array to update with
     */
    public void noCompsUpdate(final TPDStorageArray obj) {
        // A null argument leaves the array untouched.
        if (obj == null) {
            return;
        }

        // The parent's fields are merged first, then this class's own fields.
        super.update(obj);

        TPDStorageArray other = obj;
        wwn = other.wwn;
        systemType = other.systemType;
        // Merge pattern used below: when both sides hold an object, it is updated in place, so
        // references to it held elsewhere see the new values. Otherwise the field takes the other
        // array's reference, possibly null, and both arrays then share that object.
        if ((version != null) && (other.version != null)) {
            version.update(other.version);
        }
        else {
            version = other.version;
        }
        ipAddress = other.ipAddress;
        fcnetIpAddress = other.fcnetIpAddress;
        timeZone = other.timeZone;
        if ((descriptors != null) && (other.descriptors != null)) {
            // Descriptors are rebuilt from the other array's through the builder instead of being
            // updated in place.
            descriptors = TPDArrayDescriptors.newBuilder(other.descriptors).build();
        }
        else {
            descriptors = other.descriptors;
        }
        if ((encryptStatus != null) && (other.encryptStatus != null)) {
            encryptStatus.update(other.encryptStatus);
        }
        else {
            encryptStatus = other.encryptStatus;
        }
        if ((license != null) && (other.license != null)) {
            license.update(other.license);
        }
        else {
            license = other.license;
        }
        if ((compVersions != null) && (other.compVersions != null)) {
            TPDUpdateUtil.update(compVersions, other.compVersions);
        }
        else {
            compVersions = other.compVersions;
        }

        quadPort = other.quadPort;
        if ((parameters != null) && (other.parameters != null)) {
            parameters.update(other.parameters);
        }
        else {
            parameters = other.parameters;
        }
        // uptime and chunkSize are copied directly; chunkSize bypasses setChunkSize, so a -1 from
        // the other array is stored here.
        uptime = other.uptime;
        chunkSize = other.chunkSize;
        if ((systemFans != null) && (other.systemFans != null)) {
            TPDUpdateUtil.update(systemFans, other.systemFans);
        }
        else {
            systemFans = other.systemFans;
        }
        if ((adminPorts != null) && (other.adminPorts != null)) {
            TPDUpdateUtil.update(adminPorts, other.adminPorts);
        }
        else {
            adminPorts = other.adminPorts;
        }
        // Fields left unchanged by this merge include cages, nodes, disks, connectionAlive,
        // connectionError, eventsAlive, disconnecting, the WSAPI, VASA, CIM and SNMP configs,
        // isMimicker and the cached device types and speeds.
        titan = other.titan;
        eos = other.eos;
        locateON = other.locateON;
        safeToRemove = other.safeToRemove;
        supportsSTR = other.supportsSTR;
        wrtbackSingleNodeActive = other.wrtbackSingleNodeActive;
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Checks run from cheap to costly: type, parent properties, general properties, then the
        // component lists.
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDStorageArray)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDStorageArray other = (TPDStorageArray) obj;

        if (!equalGeneralProperties(other)) {
            return false;
        }

        // Cages, nodes, disks and admin ports are compared only here, not in
        // equalGeneralProperties; system fans are compared there instead.
        if (!TPDCompareUtil.equalProperties(cages, other.cages)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(nodes, other.nodes)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(disks, other.disks)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(adminPorts, other.adminPorts)) {
            return false;
        }

        return true;
    }

    /**
     * checks general properties (its own, but no ports and components!)
     * 
     * @param other array to check with
     * @return true if both have same general properties, false otherwise
     */
    public boolean equalGeneralProperties(final TPDStorageArray other) {

        // Fields that do not affect this result include disconnecting, wsapiConfig, vasaConfig,
        // isMimicker and the cached device types and speeds.
        if (other == null) {
            return false;
        }

        if (!TPDCompareUtil.equals(wwn, other.wwn)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(systemType, other.systemType)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(version, other.version)) {
            return false;
        }

        if (!StringUtils.equals(ipAddress, other.ipAddress)) {
            return false;
        }

        if (!StringUtils.equals(fcnetIpAddress, other.fcnetIpAddress)) {
            return false;
        }

        if (!StringUtils.equals(timeZone, other.timeZone)) {
            return false;
        }

        if (connectionAlive != other.connectionAlive) {
            return false;
        }

        if (!StringUtils.equals(connectionError, other.connectionError)) {
            return false;
        }

        if (eventsAlive != other.eventsAlive) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(descriptors, other.descriptors)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(cimConfig, other.cimConfig)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(encryptStatus, other.encryptStatus)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(license, other.license)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(compVersions, other.compVersions)) {
            return false;
        }

        if (quadPort != other.quadPort) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(parameters, other.parameters)) {
            return false;
        }

        // uptime is compared with TPDCompareUtil.equals on the stored TPDCalendar wrappers.
        if (!TPDCompareUtil.equals(uptime, other.uptime)) {
            return false;
        }

        if (chunkSize != other.chunkSize) {
            return false;
        }

        if (titan != other.titan) {
            return false;
        }

        if (eos != other.eos) {
            return false;
        }

        if (locateON != other.locateON) {
            return false;
        }

        if (safeToRemove != other.safeToRemove) {
            return false;
        }

        if (supportsSTR != other.supportsSTR) {
            return false;
        }

        if (!Objects.equals(wrtbackSingleNodeActive, other.wrtbackSingleNodeActive)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(snmpConfig, other.snmpConfig)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(systemFans, other.systemFans)) {
            return false;
        }

        return true;
    }

    @Nullable
    public TPDCageInterfaceCardPort findCagePort(final TPDPort nodePort) {
        // Walks every cage's interface cards and their ports, returning the first cage port whose
        // node port matches the given port's lpid by equalProperties; every cage must return a
        // non-null card list.
        if (cages != null) {
            for (TPDDriveCage cage : cages) {
                List<TPDCageInterfaceCard> cards = cage.getInterfaceCards();
                for (TPDCageInterfaceCard card : cards) {
                    List<TPDCageInterfaceCardPort> ifcPorts = card.getPorts();
                    if (ifcPorts != null) {
                        for (TPDCageInterfaceCardPort ifcport : ifcPorts) {
                            if (TPDCompareUtil.equalProperties(ifcport.getNodePort(), nodePort.getLpid())) {
                                return ifcport;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public TPDPort findSystemPort(final TPDCageInterfaceCardPort cagePort) {
        // The reverse of findCagePort: returns the first array port whose lpid matches the cage
        // port's node port.
        List<TPDPort> ports = getAllPorts();
        if (ports != null) {
            for (TPDPort port : ports) {
                if (TPDCompareUtil.equalProperties(cagePort.getNodePort(), port.getLpid())) {
                    return port;
                }
            }
        }
        return null;
    }

    /**
     * Sums consumable sizes for getTotalSpace. A null devType returns 0, cage disks without a
     * matching system disk are skipped, and UNKNOWN accepts every device type.
     */
    private long calculateTotal(final List<TPDCageDisk> cageDisks, final TPDDevType devType) {
        long total = 0l;

        TPDSystemDisk sysDisk = null;
        if ((cageDisks != null) && (devType != null)) {

            for (final TPDCageDisk cageDisk : cageDisks) {

                sysDisk = findSystemDisk(cageDisk);
                if (sysDisk == null) {
                    continue;
                }

                if ((devType != TPDDevType.UNKNOWN) && (sysDisk.getDevType() != devType)) {
                    continue;
                }

                total += sysDisk.getConsumableSize();
            }
        }

        return total;
    }

    /**
     * Free space uses the same disk matching and type filter as calculateTotal but counts only
     * what is still unused on each disk.
     */
    private long calculateFree(final List<TPDCageDisk> cageDisks, final TPDDevType devType) {
        long total = 0l;

        TPDSystemDisk sysDisk = null;
        if ((cageDisks != null) && (devType != null)) {
            for (final TPDCageDisk cageDisk : cageDisks) {

                sysDisk = findSystemDisk(cageDisk);
                if (sysDisk == null) {
                    continue;
                }

                if ((devType != TPDDevType.UNKNOWN) && (sysDisk.getDevType() != devType)) {
                    continue;
                }

                // A new disk counts with its full consumable size, before the failed check, so
                // even a new disk in FAILED state counts.
                if (sysDisk.isNew()) {
                    total += sysDisk.getConsumableSize();
                    continue;
                }

                // A failed disk that is not new adds nothing.
                if (sysDisk.getOverallState() == TPDOverallState.FAILED) {
                    continue;
                }

                long systemDiskChunkSize = sysDisk.getChunkSize();
                TPDDiskChunks chunks = sysDisk.getNormalChunks();
                if (chunks != null) {
                    // The disk's own chunk size is used, not the array's. Example: chunk size 1024
                    // with 10 unused free and 5 unused uninitialized chunks adds 1024 * 15 =
                    // 15360.
                    total += systemDiskChunkSize * (chunks.getUnusedFree() + chunks.getUnusedUninit());
                }
            }
        }

        return total;
    }

    private void updatePCICardPortsInfo(TPDControllerNode node) {
        List<TPDPCICard> pciCards = node.getPCICards();

        // The node's full port list is scanned once per card; it must not be null when the node
        // has PCI cards.
        List<TPDPort> nodePorts = node.getPorts();

        if (pciCards != null) {
            for (TPDPCICard pciCard : pciCards) {

                long pciSlot = pciCard.getSlot();
                int portsCount = 0;
                TPDXlatType maxSpeed = null;

                for (final TPDPort port : nodePorts) {
                    TPDLpid lpid = port.getLpid();
                    if ((lpid != null) && (lpid.getSlot() == pciSlot)) {
                        portsCount++;

                        // maxSpeed is the max speed of the first matching port found, not a
                        // maximum across the slot. Example: slot 3 with three ports gives a count
                        // of 3 and the first port's speed.
                        if (maxSpeed == null) {
                            maxSpeed = port.getMaxSpeed();
                        }
                    }
                }

                // Cards with no port in their slot are set to a count of 0 and a null speed.
                pciCard.setPortsMaxSpeed(maxSpeed);
                pciCard.setPortsCount(portsCount);
            }
        }
    }

    private void updateDevTypesAndSpeeds() {
        // Both caches are replaced with new empty collections before the null check, so
        // setDisks(null) leaves them empty rather than stale.
        availDevTypes = Collections.synchronizedList(new ArrayList<TPDDevType>());
        availDevSpeeds = Collections.synchronizedMap(new HashMap<TPDDevType, List<TPDDevSpeed>>());

        if (disks == null) {
            return;
        }

        TPDDevType devType = null;
        TPDDevSpeed devSpeed = null;
        for (final TPDSystemDisk disk : disks) {

            // new disks are left out
            if (disk.isNew()) {
                // New disks add neither a type nor a speed, so a newly added SSD alone does not
                // enable getSupportsCompression.
                continue;
            }

            devType = disk.getDevType();
            // The type is recorded before the speed is checked, so a disk with an unusable speed
            // still contributes its type; a null type is passed to addDeviceType as well.
            TPDLdSettingsUtil.addDeviceType(availDevTypes, devType);

            devSpeed = disk.getSpeed();
            // A speed is recorded only for a non-null type and a positive speed value; each type's
            // list holds each speed once, by contains.
            if ((devType == null) || (devSpeed == null) || (devSpeed.getSpeed() <= 0)) {
                continue;
            }

            if (!availDevSpeeds.containsKey(devType)) {
                availDevSpeeds.put(devType, Collections.synchronizedList(new ArrayList<TPDDevSpeed>()));
            }

            List<TPDDevSpeed> speeds = availDevSpeeds.get(devType);
            if (!speeds.contains(devSpeed)) {
                speeds.add(devSpeed);
            }
        }
    }

    private void setCapacity(final TPDDisksCapacity capacity, final TPDSystemDisk disk) {
        if ((disk == null) || (capacity == null)) {
            return;
        }

        // Each disk adds 1 to the count and its consumable, allocated, free and failed capacities
        // to the matching totals.
        capacity.count += 1;
        capacity.total += disk.getConsumableSize();
        capacity.allocated += disk.getAllocatedCapacity();
        capacity.free += disk.getFreeCapacity();
        capacity.failed += disk.getFailedCapacity();
    }

    private TPDDisksCapacityByTypes findDisksCapacity(final TPDSystemDisk disk,
            final List<TPDDisksCapacityByTypes> capList) {

        final TPDDevType devType = disk.getDevType();
        // Buckets are keyed by device type, speed and consumable size; disks with a null or
        // UNKNOWN type, a null speed, a speed of -1 or a size of -1 get no bucket.
        if ((devType == null) || (devType == TPDDevType.UNKNOWN)) {
            return null;
        }

        final TPDDevSpeed devSpeed = disk.getSpeed();
        if ((devSpeed == null) || (devSpeed.getSpeed() == -1)) {
            return null;
        }

        final long size = disk.getConsumableSize();
        if (size == -1) {
            return null;
        }

        TPDDisksCapacityByTypes capObj = null;
        if (capList != null) {
            for (final TPDDisksCapacityByTypes obj : capList) {
                // Speeds are compared with equals while type and size use identity and ==.
                // Example: three disks where two share type, speed and size give two buckets with
                // counts 2 and 1.
                if ((obj.devType == devType) && obj.devSpeed.equals(devSpeed) && (obj.size == size)) {
                    capObj = obj;
                    break;
                }
            }
        }

        if (capObj == null) {
            // A new bucket is appended to the caller's list before being returned, so setCapacity
            // then fills the instance held in the list.
            capObj = new TPDDisksCapacityByTypes(devType, devSpeed, size);
            if (capList != null) {
                capList.add(capObj);
            }
        }

        return capObj;
    }

    private TPDOverallState calcWorstPortsSfpState(final List<TPDPort> ports) {
        List<TPDFCPortSFP> sfps = getPortSfps(ports);
        return TPDSearchUtil.findWorstState(sfps);
    }

    private List<TPDFCPortSFP> getPortSfps(final List<TPDPort> ports) {
        final List<TPDFCPortSFP> sfps = Collections.synchronizedList(new ArrayList<TPDFCPortSFP>());

        if (ports != null) {
            for (final TPDPort port : ports) {

                // Only FC ports carry an SFP here; all other port kinds are skipped.
                if (!(port instanceof TPDFCPort)) {
                    continue;
                }

                final TPDFCPortSFP sfp = ((TPDFCPort) port).getSFP();
                if (sfp != null) {
                    sfps.add(sfp);
                }
            }
        }

        return sfps;
    }

    private List<TPDBattery> getNodeBatteries() {
        final List<TPDBattery> batteries = Collections.synchronizedList(new ArrayList<TPDBattery>());
        if (nodes != null) {
            List<TPDBattery> nodeBats = null;
            for (final TPDControllerNode node : nodes) {
                // Batteries from each node are appended in node order; nodes without a list are
                // skipped.
                nodeBats = node.getBatteries();
                if (nodeBats != null) {
                    batteries.addAll(nodeBats);
                }
            }
        }
        return batteries;
    }

    private List<TPDNodePowerSupply> getNodePowerSupplies() {
        final List<TPDNodePowerSupply> psupplies = Collections.synchronizedList(new ArrayList<TPDNodePowerSupply>());
        if (nodes != null) {
            List<TPDNodePowerSupply> nodePs = null;
            for (final TPDControllerNode node : nodes) {
                // Power supplies from each node are appended in node order; nodes without a list
                // are skipped.
                nodePs = node.getPowerSupplies();
                if (nodePs != null) {
                    psupplies.addAll(nodePs);
                }
            }
        }
        return psupplies;
    }

    private List<TPDCageInterfaceCardPortSFP> getCageSpfs() {
        final List<TPDCageInterfaceCardPortSFP> sfps = Collections
                .synchronizedList(new ArrayList<TPDCageInterfaceCardPortSFP>());

        if (cages != null) {

            List<TPDCageInterfaceCardPortSFP> cageSfps = null;
            for (final TPDDriveCage cage : cages) {
                // SFPs from each cage are appended in cage order; cages without a list are
                // skipped.
                cageSfps = cage.getSFPs();
                if (cageSfps != null) {
                    sfps.addAll(cageSfps);
                }
            }
        }

        return sfps;
    }

    private List<TPDCagePowerSupply> getCagePowerSupplies() {
        final List<TPDCagePowerSupply> psupplies = Collections
                .synchronizedList(new ArrayList<TPDCagePowerSupply>());
        if (cages != null) {
            for (final TPDDriveCage cage : cages) {
                // Power supplies from each cage are appended in cage order; cages without a list
                // are skipped.
                List<TPDCagePowerSupply> cagePs = cage.getPowerSupplies();
                if (cagePs != null) {
                    psupplies.addAll(cagePs);
                }
            }
        }
        return psupplies;
    }

    /**
     * The chunk size a new array starts with, built from 256 MB.
     */
    public static final long DEFAULT_CHSIZE = TPDCapacityUnit.B.valueOf(256l, TPDCapacityUnit.MB);

    /**
     * Max allowed STR locate time is 2 days.
     */
    public static final int maxLocateSTRTime = 60 * 60 * 24 * 2;

    /**
     * Max allowed 7/8xxx locate time is 1 hour.
     */
    public static final int maxLocate7or8xxxTime = 60 * 60 * 1;

    /**
     * Max allowed Non-STR locate time.
     */
    public static final int maxLocateTime = 255;

    /**
     * The default STR locate time (in seconds).
     */
    public static final int defaultLocateSTRTime = 60 * 60 * 1;

    /**
     * The default 7/8xxx locate time (in seconds).
     */
    public static final int defaultLocate7or8xxxTime = 60 * 15 * 1; // 15 mins.

    /**
     * The default Non-STR locate time (in seconds).
     */
    public static final int defaultLocateTime = 60 * 60 * 1; // 1 hour.

    /**
     * The default 10xxx locate time (in seconds).
     */
    public static final int DEFAULT_10XXX_LOCATE_TIME = 255;

    /**
     * Used by getRCFCCapablePorts: on these types, once the version check against 3.1.2 passes,
     * host ports may share a slot with RCFC ports.
     */
    private static final TPDArrayType[] RC_SHARED_HOST_RCFC_PORT_NODE_TYPES = new TPDArrayType[] {
            TPDArrayType.INSERV_A_7xxx, TPDArrayType.INSERV_A_8xxx };

    /**
     * These service configs change only through their setters. noCompsUpdate does not copy them,
     * and of them equalGeneralProperties compares only cimConfig, encryptStatus and snmpConfig.
     */
    private TPDSysEncryptionStatus encryptStatus = null;
    private TPDWSAPIConfig wsapiConfig = null;
    private TPDVASAConfig vasaConfig = null;
    private TPDCIMConfig cimConfig = null;
    private TPDSNMPConfig snmpConfig = null;

    @Override
    public Calendar getAtlasCreated() {
        // Creation time is reported from uptime, so it follows setUptime and the uptime copied in
        // noCompsUpdate.
        return getUptime();
    }

    @Override
    public void setAtlasCreated(Calendar created) {
        // creation time is derived from the uptime and can't be set
    }

    /**
     * Indicates whether or not the user can enabled Compression and Deduplication support.
     * 
     * @return True if at least one SSD Disk is available AND the Compression and Deduplication system
     * parameter is true.
     */
    public boolean getSupportsCompression() {
        boolean getSupportsCompression = false;

        // Both conditions must hold: the parameters flag and an SSD among the cached device types,
        // which come only from non-new disks set through setDisks.
        if ((getParameters() != null) && getParameters().getSupportsCompression()) {
            if (getAvailableDevTypes().contains(TPDDevType.SSD)) {
                getSupportsCompression = true;
            }
        }

        return getSupportsCompression;
    }

    /**
     * Indicates whether or not the user can edit the Host Data Integrity Field support
     * 
     * @return true if the system supports editing
     */
    public boolean getSupportsEditHostDataIntegrityField() {
        // getVersion and getSystemType must be non-null to reach this check. Once
        // greaterThanEquals against 3.3.1 holds, the array UID is tested through TPDOperationUtil,
        // and otherwise the system type must belong to INSERV_A_8xxx.
        if (getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.3.1"))) {
            // Editing this attribute is supported on Orion and Chimera arrays.
            if (TPDOperationUtil.isChimera(arrayUID) || TPDOperationUtil.isOrion(arrayUID)) {
                return true;
            }
            else {
                String systemTypeDescription = getSystemType().getDescription();
                if (TPDArrayType.INSERV_A_8xxx.containsArrayType(systemTypeDescription)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set only through setIsMimicker; not copied by noCompsUpdate and not compared by
     * equalGeneralProperties.
     */
    private boolean isMimicker = false;

    public void setIsMimicker(boolean simmed) {
        isMimicker = simmed;
    }

    public boolean isMimicker() {
        return isMimicker;
    }

    /**
     * @param uid UID of node
     * @return node with that uid
     */
    public TPDControllerNode findNodeByUID(String uid) {
        // A null UID or node list yields null. findAny gives no promise about which node is
        // returned if two share a UID.
        if (nodes != null && uid != null) {
            return nodes.stream()
                    .filter(n -> uid.equals(n.getUID()))
                    .findAny()
                    .orElse(null);
        }
        return null;
    }

    public TPDDriveCage findCageByUID(String uid) {
        // Same lookup as findNodeByUID, over the cages.
        if (cages != null && uid != null) {
            return cages.stream()
                    .filter(c -> uid.equals(c.getUID()))
                    .findAny()
                    .orElse(null);
        }
        return null;
    }

    public TPDPort findPortByUID(String uid) {
        // Each node searches its own ports in node order, and the first non-null result is
        // returned.
        if (nodes != null && uid != null) {
            for (TPDControllerNode node : nodes) {
                TPDPort port = node.findPortByUID(uid);
                if (port != null) {
                    return port;
                }
            }
        }
        return null;
    }

    public TPDSystemFan findSystemFanByUID(String uid) {
        // Same lookup as findNodeByUID, over the system fans.
        if (systemFans != null && uid != null) {
            return systemFans.stream()
                    .filter(f -> uid.equals(f.getUID()))
                    .findAny()
                    .orElse(null);
        }
        return null;
    }

    public TPDSystemDisk findSystemDiskByUID(String uid) {
        // Same lookup as findNodeByUID, over the system disks; this reads the field directly
        // rather than the list from getDisks.
        if (disks != null && uid != null) {
            return disks.stream()
                    .filter(d -> uid.equals(d.getUID()))
                    .findAny()
                    .orElse(null);
        }
        return null;
    }
}
