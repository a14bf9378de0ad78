package com.zennoro.inform.comm.tcl;
import com.google.common.collect.ImmutableSet;
import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.port.TPDAllInitiator;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDSwitch;
import com.zennoro.inform.data.port.TPDSwitchPort;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class TPDCliConnector
        extends TPDCliDataTranslator
        implements TPDConnector {

    private Logger logger;

    @Override
    public Map<TPDPortType, List<TPDPort>> getPorts(final TPDPortType type) {

        // RCFC and FCoE lists are only fetched to help filter FC ports and are never returned
        // under their own key, so asking for them directly is rejected.
        if (type == TPDPortType.RCFC || type == TPDPortType.FCOE) {
            throw new RuntimeException("Invalid port type passed " + type.toString());
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            List<TclObjectList> getportList = null;
            List<TclObjectList> getrcfcList = null;
            List<TclObjectList> getfcoeList = null;
            /* get port info needed for FC or CNA or SAS or ALL types */
            if (type == TPDPortType.FC || type == TPDPortType.CNA || type == TPDPortType.SAS || type == TPDPortType.UNKNOWN) {
                TclServerCommand getportCmd = TclPrebuiltCommands.GET_PORT;

                // Arrays at 3.1.2 or later support the variant of the port command that also
                // returns SFP data.
                if (super.isValidVersion("3.1" + ".2", null)) {
                    getportCmd = TclPrebuiltCommands.GET_PORT_SFP;
                }

                TPDCliResponse getport = cliSocket.sendCommandQuiet(getportCmd);
                if (getport != null && getport.isStateOK()) {
                    getportList = getport.getObjectsList();
                }

                TPDCliResponse getrcfc = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_RCFC);
                if (getrcfc != null && getrcfc.isStateOK()) {
                    getrcfcList = getrcfc.getObjectsList();
                }

                if (super.isValidVersion("3.1" + ".1", null)) {
                    // get FCoE ports
                    TPDCliResponse getfcoe = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FCOE);
                    if (getfcoe != null && getfcoe.isStateOK()) {
                        getfcoeList = getfcoe.getObjectsList();
                    }
                }
            }

            /* get iSCSI port info needed for iSCSI or ALL types */
            List<TclObjectList> getiscsiList = null;
            List<TclObjectList> getsessList = null;
            List<TclObjectList> getvlanList = null;
            if (type == TPDPortType.ISCSI || type == TPDPortType.UNKNOWN) {
                TPDCliResponse getiscsi = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_ISCSI_PORT);
                if (getiscsi != null && getiscsi.isStateOK()) {
                    getiscsiList = getiscsi.getObjectsList();
                }

                TPDCliResponse getsess = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_ISCSI_SESSION);
                if (getsess != null && getsess.isStateOK()) {
                    getsessList = getsess.getObjectsList();
                }

                if (super.isValidVersion("3.2" + ".2", null)) {
                    TPDCliResponse getvlans = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_ISCSI_VLANS);
                    if (getvlans != null && getvlans.isStateOK()) {
                        getvlanList = getvlans.getObjectsList();
                    }
                }
            }

            /* get RCIP port info needed for RCIP or ALL types */
            List<TclObjectList> getrcipList = null;
            TclObjectList getrcList = null;
            if (type == TPDPortType.RCIP || type == TPDPortType.UNKNOWN) {
                TPDCliResponse getrcip = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_RC_PORT);
                if (getrcip != null && getrcip.isStateOK()) {
                    getrcipList = getrcip.getObjectsList();
                }

                // Remote copy settings are only fetched when at least one RC port exists; only the
                // first object of that reply is kept.
                if (getrcipList != null && !getrcipList.isEmpty()) {
                    TPDCliResponse getrc = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_RCOPY);
                    if (getrc != null && getrc.isStateOK() && !getrc.isEmpty()) {
                        getrcList = getrc.getObjectList(0);
                    }
                }
            }

            /* get FS port info needed for FSIP or ALL types */
            List<TclObjectList> getFsPortsList = null;
            if (super.isValidVersion("3.2" + ".1", null) && (type == TPDPortType.FSIP || type == TPDPortType.UNKNOWN)) {
                final TPDCliResponse getfs = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_NONRC_PORT);
                if (getfs != null && getfs.isStateOK()) {
                    getFsPortsList = getfs.getObjectsList();

                    // Non-RC ports with an Intel or DustDevil card that are not of card type "fs"
                    // are also added to the RCIP list. This only happens when RC ports were read
                    // successfully; a null RCIP list drops them, while an empty one still takes
                    // them.
                    for (final TclObjectList fsPort : getFsPortsList) {
                        if (!fsPort.isEmpty()) {
                            // Positions 16 to 18 of a non-RC port entry are read as card type,
                            // vendor and model.
                            final String cardType = fsPort.getString(16);
                            final String vendor = fsPort.getString(17);
                            final String model = fsPort.getString(18);
                            boolean isDustDevilCard = TPDPCICard.isDustDevilCard(vendor, model);
                            if ((org.apache.commons.lang3.StringUtils.startsWith(vendor, "Intel") || isDustDevilCard) &&
                                    !org.apache.commons.lang3.StringUtils.equalsIgnoreCase(cardType, "fs")) {
                                if (getrcipList != null) {
                                    getrcipList.add(fsPort);
                                }
                            }
                        }
                    }
                }
            }

            Map<TPDPortType, List<TPDPort>> portsMap = new HashMap<>();

            /* create all FC, CNA and SAS ports */
            List<TPDPort> allFcCnaSasPorts = null;
            if (getportList != null) {
                allFcCnaSasPorts = createPorts(getportList);
            }

            // FC, CNA and SAS ports all come from the same port list; each filter picks its own
            // type from it. A type whose filtered list is empty gets no entry in the map.
            if (allFcCnaSasPorts != null && (type == TPDPortType.FC || type == TPDPortType.UNKNOWN)) {
                List<TPDPort> ports = filterPortsFC(cliSocket, allFcCnaSasPorts, getrcfcList, getfcoeList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.FC, ports);
                }
            }

            if (allFcCnaSasPorts != null && (type == TPDPortType.CNA || type == TPDPortType.UNKNOWN)) {
                List<TPDPort> ports = filterPortsCNA(cliSocket, allFcCnaSasPorts);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.CNA, ports);
                }
            }

            if (allFcCnaSasPorts != null && (type == TPDPortType.SAS || type == TPDPortType.UNKNOWN)) {
                List<TPDPort> ports = filterPortsSAS(cliSocket, allFcCnaSasPorts);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.SAS, ports);
                }
            }

            if (getiscsiList != null) {
                List<TPDPort> ports = createPortsISCSI(getiscsiList, getsessList, getvlanList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.ISCSI, ports);
                }
            }

            if (getrcipList != null) {
                final List<TPDPort> ports = createPortsRCIP(getrcipList, getrcList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.RCIP, ports);
                }
            }

            if (getFsPortsList != null) {
                final List<TPDPort> ports = createPortsFS(getFsPortsList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.FSIP, ports);
                }
            }

            return portsMap;

        }
    }

    @Override
    public List<TPDSwitch> getSwitches() {
        String arrayUID = getArrayUID();

        // The switch walk depends on FC and RCFC ports already loaded into the data store for this
        // array, and returns null when those are missing.
        TPDStorageArray array = (TPDStorageArray) TPDDataStore.getInstance().get(arrayUID);

        List<TPDFCPort> ports = null;
        if (array != null) {
            ports = array.getFCPorts();
            // This appends into the list returned by getFCPorts, so that list must be a modifiable
            // one.
            ports.addAll(array.getRCFCPorts());
        }

        Set<String> switchNames = new HashSet<>();

        /*
         * The service can not collect the data unless the ports are known
         */
        if (arrayUID == null || ports == null || ports.size() == 0) {
            return null;
        }

        List<TPDSwitch> switches = new ArrayList<>();

        for (TPDFCPort p : ports) {
            TPDCliResponse response = null;

            /*
             * Skip any port that isn't connected via a topology of Point
             */
            if (p.getConnectionType() != null && !p.getConnectionType().equalDescription("Point", false)) {
                continue;
            }

            /*
             * Skip all ports that are Failed Over
             */
            if (p.getFailoverState().equalDescription("failed_over", true)) {
                continue;
            }

            /*
             * Skip if port is not ready
             */
            if (!p.isReady()) {
                continue;
            }

            /*
             * Using a TPDFCPort, get all switch IE objects
             */
            try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
                // A separate socket is opened for each port and for each switch port lookup; only
                // the response is used once the socket is closed.
                response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_FABRIC_IE.get().parameter(p.getLpid()).build());
            }
            if (response != null && response.isStateOK()) {

                /*
                 * Skip any switch name that already is in the list
                 */
                for (TclObjectList objectList : response.getObjectsList()) {
                    TPDSwitch object = XmlObjectTranslator.makeObject(arrayUID, TPDSwitch.class, objectList, getXlatMetaData());

                    /*
                     * Validation: The logical name must not be null or duplicate and the port count must be greater than zero
                     */
                    if (object.getLogicalName() == null || switchNames.contains(object.getLogicalName())
                            || object.getPortCount() <= 0) {
                        continue;
                    }

                    /*
                     * Set the UID of the switch
                     */
                    TPDUidUtil.setUID(arrayUID, object);

                    /*
                     * Using a TPDFCPort, and now a TPDSwitchPort, get the TPDSwitchPort object for all switch port connections
                     */
                    List<TPDSwitchPort> collectedSwitchPorts = new ArrayList<>(object.getPortConnections().size());
                    for (TPDSwitchPort sp : object.getPortConnections()) {
                        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
                            response = cliSocket
                                    .sendCommandQuiet(TclDynamicCommands.GET_FABRIC_PORT.get().parameter(sp.getSwitchPortWWN())
                                            .parameter(p.getLpid()).build());
                        }
                        // Switch ports whose lookup fails are left out, so the connections list
                        // that is stored may be shorter than the one reported by the switch.
                        if (response != null && response.isStateOK()) {
                            TPDSwitchPort switchPort = XmlObjectTranslator.makeObject(arrayUID, TPDSwitchPort.class,
                                    response.getObjectList(0), getXlatMetaData());
                            /*
                             * This object is missing the switch port type, get it from the switch port owner
                             */
                            switchPort.setSwitchPortType(sp.getSwitchPortType());
                            collectedSwitchPorts.add(switchPort);
                        }
                    }
                    object.setPortConnections(collectedSwitchPorts);

                    switches.add(object);
                    switchNames.add(object.getLogicalName());
                }
            }
        }
        return switches;
    }

    private Map<TPDLpid, Boolean> portWasDown = new ConcurrentHashMap<>();
    private Map<TPDLpid, Set<String>> portInitiatorNames = new ConcurrentHashMap<>();

    /**
     * Fills SmartSAN initiator data, only on arrays at version 3.3.1 or later and only for ports
     * whose SmartSAN type short description is exactly "enabled"; other ports are left untouched.
     */
    private void setPortInitiators(final TPDCliSocket cliSocket, final List<TPDPort> ports) {

        if (!isValidVersion("3.3" + ".1", null)) {
            return;
        }

        final TPDTclInterfaceDataTracker ifcTracker = getTclIfcDataTracker();

        for (final TPDPort port : ports) {
            if (port.getSmartSANType() == null || !port.getSmartSANType().getShortDescription().equals("enabled")) {
                continue;
            }

            final boolean pollDetails = isPollInititatorsDetails(cliSocket, ifcTracker, port);

            // Detailed poll (parameter 1) replaces the port's initiators; otherwise the port is
            // flagged to copy initiators it already holds, so the list is not cleared just because
            // no fetch was made.
            if (pollDetails) {
                port.setCopyInititators(false);
                TPDCliResponse response = cliSocket.sendCommandQuiet(
                    TclDynamicCommands.GET_ALL_INITIAT_PORT.get().parameter(port.getLpid()).parameter(1).build());
                if (response != null && response.isStateOK() && !response.isEmpty()) {
                    final List<TPDAllInitiator> initiators =
                            createSmartSanInitiators(response.getObjectsList(), port.getArrayUID());
                    if (!TPDCollectionUtil.nullOrEmpty(initiators)) {
                        port.setInitiators(initiators);
                    }
                }

                // 1 second delay between each port details poll
                try {
                    // Spaces out detailed polls so a run of ports does not send them back to back;
                    // an interruption only cuts the pause short and the loop goes on.
                    TimeUnit.SECONDS.sleep(1);
                }
                catch (InterruptedException e) {
                }
            }
            else {
                port.setCopyInititators(true);
            }

        }
    }

    private boolean isPollInititatorsDetails(final TPDCliSocket cliSocket, final TPDTclInterfaceDataTracker ifcTracker,
            final TPDPort port) {
        boolean pollDetails = false;
        final boolean wasPortDown = portWasDown.getOrDefault(port.getLpid(), true);
        if (wasPortDown && port.isReady()) {
            logger.debug("INITIATORS: PORT WAS DOWN, NOW IT IS UP - " + port.getLpid().toString());
            pollDetails = true;
        }
        // Record the current readiness after the check, so the next call compares against this
        // poll, not an older one.
        portWasDown.put(port.getLpid(), !port.isReady());

        TPDCliResponse response = cliSocket
                .sendCommandQuiet(TclDynamicCommands.GET_ALL_INITIAT_PORT.get().parameter(port.getLpid()).parameter(0).build());
        if (response != null && response.isStateOK()) {
            final int nameIndex = ifcTracker.getInterfaceIndex("getallinitiatorportInd", "initiator,name");
            final Set<String> newInitiatorNames = buildNames(response.getObjectsList(), nameIndex);
            // An lpid with no recorded names compares against an empty set, so a first poll that
            // returns any initiator names is treated as a change.
            final Set<String> oldInitiatorNames = portInitiatorNames.getOrDefault(port.getLpid(), ImmutableSet.of());
            if (!Objects.equals(newInitiatorNames, oldInitiatorNames)) {
                logger.debug("INITIATORS: PORT INITIATORS LIST HAS CHANGED - " + port.getLpid().toString());
                pollDetails = true;
            }
            // Names are only stored when the summary call (parameter 0) succeeds; on a failed
            // response the previous set is kept and only the down-to-up transition can trigger a
            // detailed poll.
            portInitiatorNames.put(port.getLpid(), newInitiatorNames);
        }
        return pollDetails;
    }

    /**
     * Returns null when the portdev query fails or is empty, and a possibly empty list otherwise.
     * The first reply entry holds counts only, so it is skipped.
     */
    private List<BigInteger> getRemotePortWWNs(TPDCliSocket cliSocket, TPDLpid lpid) {

        List<BigInteger> remotePortWWNs = new ArrayList<>();

        TPDCliResponse getportdev = cliSocket
                .sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_ALL.get().objectName(lpid).build());
        if (getportdev != null && getportdev.isStateOK() && !getportdev.isEmpty()) {
            // skip index 0 since it just contains counts
            List<TclObjectList> objectLists = getportdev.getObjectsList();
            objectLists.stream().skip(1).forEach(objectList -> {
                BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList,
                        "getportdevInd", "portwwn");
                if (remotePortWWN != null) {
                    remotePortWWNs.add(remotePortWWN);
                }
            });
        } else {
            return null;
        }

        return remotePortWWNs;
    }

    /**
     * The size is taken from the fifth whitespace-separated field of the first staging listing
     * line that contains the package name. For example, "-rw-r--r-- 1 root root 52428800 pkg.tgz"
     * gives 52428800. The result is -1 when no line matches. A matching line with fewer than five
     * fields makes the index lookup throw an out-of-bounds error, not a TPDException.
     */
    @Override
    public long getPackageSizeInBytes(long node, String packageName) throws TPDException {
        // Default value to signify file size was not found (i.e. Check for result > -1)
        long sizeInBytes = -1;

        TPDCliResponse getFileSizes = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            getFileSizes = cliSocket.sendCommandQuiet(
                    TclDynamicCommands.SHOW_FILE.get().parameter(node).parameter("/common/staging").build());
        }

        // If response is good, parse for containing string
        if (getFileSizes == null || getFileSizes.isEmpty() || !getFileSizes.isStateOK()) {
            throw new TPDException("Unknown internal error while reading package size on the array.");
        }

        // Sanitize string return
        String dataString = getFileSizes.toStringNoBrackets();
        for (String line : dataString.split("\n")) {
            // Remove whitespace before and after the line
            line = line.trim();

            // Found our file!
            if (line.contains(packageName)) {
                try {
                    sizeInBytes = Long.parseLong(line.split("\\s+")[4]);
                    break; // Exit after we find the package we were looking for
                }
                catch (NumberFormatException e) {
                    throw new TPDException("Unexpected data format while reading package size on the array.");
                }
            }
        }

        return sizeInBytes;
    }

    @Override
    public List<BigInteger> getRemotePortWWNs(TPDLpid lpid) {
        List<BigInteger> remotePortWWNs = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            remotePortWWNs = getRemotePortWWNs(cliSocket, lpid);
        }
        return remotePortWWNs;
    }

    protected Map<TPDLpid, UpdatingValue<List<BigInteger>>> updatingRemotePortWWNs = new ConcurrentHashMap<>();

    /**
     * Index positions used when reading the nested capacity lists: position 0 is the domain, and
     * position 1 holds the per-device-type entries, each a pair of device type and data.
     */
    private static final int CAPACITY_INDEX_DOMAIN = 0;

    private static final int CAPACITY_INDEX_DOMAIN_PERDEVTYPE = 1;
    private static final int CAPACITY_INDEX_DOMAIN_PERDEVTYPE_DEVTYPE = 0;
    private static final int CAPACITY_INDEX_DOMAIN_PERDEVTYPE_DATA = 1;

    protected class RemotePortWWNs implements UpdatingValue.ExceptionalSupplier<List<BigInteger>> {

        TPDLpid lpid;

        RemotePortWWNs(TPDLpid lpid) {
            this.lpid = lpid;
        }

        @Override
        public List<BigInteger> get() {
            return getRemotePortWWNs(lpid);
        }
    }

    @Override
    public List<BigInteger> getCachedRemotePortWWNs(final TPDLpid llpid) {
        // One updating value is created for each lpid and reused on later calls; the cached value
        // is built through the public lookup, which opens its own socket.
        UpdatingValue<List<BigInteger>> updateRemotePortWWNs = updatingRemotePortWWNs.computeIfAbsent(llpid, key -> {
            return UpdatingValue.create(new RemotePortWWNs(llpid), "RemovePortWWNs",
                    getCommInfo().getConnectionIP());
        });

        try {
            // An empty result and an IOException both give null to the caller.
            return updateRemotePortWWNs.getLatestValue().orElse(null);
        } catch (IOException e) {
        }
        // Unexpected.
        return null;
    }

    /**
     * Shares one socket for every lpid; lpids whose query fails get no entry in the map, while
     * those with no devices map to an empty list.
     */
    @Override
    public Map<TPDLpid, List<BigInteger>> getRemotePortWWNs(List<TPDLpid> portLpidList) {

        Map<TPDLpid, List<BigInteger>> retMap = new HashMap<TPDLpid, List<BigInteger>>();

        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            for (TPDLpid lpid : portLpidList) {
                List<BigInteger> remotePortWWNs = getRemotePortWWNs(cliSocket, lpid);
                if (remotePortWWNs != null) {
                    retMap.put(lpid, remotePortWWNs);
                }
            }
        }

        return retMap;
    }
    
    /**
     * Unlike the ALL variant, a reply holding a single entry is taken to mean no devices and
     * returns null, and when there is more than one entry, every entry, the first included, is
     * scanned for a port WWN.
     */
    private List<BigInteger> getRemotePortWWNsNS(TPDCliSocket cliSocket, TPDLpid lpid) {

        List<BigInteger> remotePortWWNs = new ArrayList<>();

        TPDCliResponse getportdev = cliSocket
                .sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_NS.get().objectName(lpid.toString()).build());
        if (getportdev != null && getportdev.isStateOK() && !getportdev.isEmpty()) {
            if (getportdev.getObjectsListSize() == 1) {
                return null;
            }
            List<TclObjectList> objectLists = getportdev.getObjectsList();
            
            for (TclObjectList objectList : objectLists) {
                BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList,
                        "getportdevInd", "portwwn");
                if (remotePortWWN != null) {
                    remotePortWWNs.add(remotePortWWN);
                }
            }
            
        } else {
            return null;
        }

        return remotePortWWNs;
    }

}
