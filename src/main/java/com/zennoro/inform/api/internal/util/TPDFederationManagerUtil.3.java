package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationPort;
import com.zennoro.inform.data.federation.TPDFederationZoneElement;
import com.zennoro.inform.data.federation.TPDFederationZones;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.op.TPDAddMigrationSource;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.oiu.OIUPort;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.port.op.TPDResetPort;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TPDFederationManagerUtil
{

    private Logger                                 logger                            = null;

    /*
     * No fan-in constraint is currently applied.
     */
    private static final Integer MAX_ALLOWED_FANINS = Integer.MAX_VALUE;

    private static final Integer VIRT_PORT_NUMBER = 8;

    /**
     * States that waitForPortToUpdate can wait for: offline, ready, virtual port, and reset
     * finished.
     */
    private enum TPDFederationPortOps {
        OFFLINE, READY, VIRTUAL_PORT, RESET_PORT
    };

    /**
     * Builds two fabric zones from the cluster members. zone1 takes each member's peer and host
     * ports, and zone2 takes their paired ports. Returns null for a null or empty list. The ports
     * must be TPDFCPort, or the casts throw ClassCastException.
     */
    public TPDFederationZones getZoneRecommendation(List<TPDCreateClusterMember> members)
    {
        if ((members != null) && !members.isEmpty()) {
            TPDPort peerPort = null;
            TPDPort peerPairedPort = null;
            TPDPort hostPort = null;
            TPDPort hostPairedPort = null;

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();
            for (TPDCreateClusterMember createClusterMember : members) {
                String arrayName = createClusterMember.getStorageArray().getName();
                peerPort = createClusterMember.getPeerPortPair().getPort();
                peerPairedPort = createClusterMember.getPeerPortPair().getPairedPort();
                hostPort = createClusterMember.getHostPortPair().getPort();
                hostPairedPort = createClusterMember.getHostPortPair().getPairedPort();

                addPeerPortAndVirtPorts(zone1, arrayName, (TPDFCPort) peerPort);
                addPeerPortAndVirtPorts(zone2, arrayName, (TPDFCPort) peerPairedPort);

                zone1.add(new TPDFederationZoneElement(arrayName, hostPort.getName(), getPortWWN((TPDFCPort) hostPort, false)));
                zone2.add(new TPDFederationZoneElement(arrayName,
                                                       hostPairedPort.getName(),
                                                       getPortWWN((TPDFCPort) hostPairedPort, false)));
            }

            // Zones are returned only as a pair, so if either side is empty the result is null.
            if (!zone1.isEmpty() && !zone2.isEmpty()) {
                // Source and destination UIDs are null here because these zones span cluster
                // members, not a migration pair.
                return new TPDFederationZones(null, null, zone1, zone2);
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Builds a TPDFCPort from a federation port and copies only the name, LPID and WWN. A null
     * input gives null, which callers treat as a missing port.
     */
    private TPDFCPort convert(TPDFederationPort fedPort)
    {

        if (fedPort == null) {
            return null;
        }
        TPDFCPort port = new TPDFCPort();
        // The port name is the LPID text, so zone elements built from a converted port are named
        // by LPID.
        port.setName(fedPort.getPortLpid().toString());
        port.setLpid(fedPort.getPortLpid());
        // The federation WWN is parsed as hex. A non-hex string throws NumberFormatException, and
        // a null WWN fails too.
        port.setPortWWN(new BigInteger(fedPort.getPortWWN(), 16));

        return port;
    }

    /**
     * Same layout as getZoneRecommendation, but built from federated systems. A member with any of
     * its four ports missing is logged and left out entirely, so neither zone gets a partial entry
     * for it.
     */
    public TPDFederationZones getFedMemberZones(List<TPDFederatedSystem> members)
    {

        TPDFCPort peerPort = null;
        TPDFCPort peerPairedPort = null;
        TPDFCPort hostPort = null;
        TPDFCPort hostPairedPort = null;

        List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
        List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();
        for (TPDFederatedSystem member : members) {
            String arrayName = member.getName();
            TPDFederationPort fedPeerPort = member.getPeerPort();
            TPDFederationPort fedPeerPairedPort = member.getPeerPairedPort();
            TPDFederationPort fedHostPort = member.getHostPort();
            TPDFederationPort fedHostPairedPort = member.getHostPairedPort();

            peerPort = convert(fedPeerPort);
            if (peerPort == null) {
                logger.warn("Peer Port not found on system " + arrayName);
                continue;
            }

            peerPairedPort = convert(fedPeerPairedPort);
            if (peerPairedPort == null) {
                logger.warn("Peer Paired Port not found on system " + arrayName);
                continue;
            }

            hostPort = convert(fedHostPort);
            if (hostPort == null) {
                logger.warn("Host Port not found on system " + arrayName);
                continue;
            }

            hostPairedPort = convert(fedHostPairedPort);
            if (hostPairedPort == null) {
                logger.warn("Host Paired Port not found on system " + arrayName);
                continue;
            }

            addPeerPortAndVirtPorts(zone1, arrayName, peerPort);
            addPeerPortAndVirtPorts(zone2, arrayName, peerPairedPort);

            zone1.add(new TPDFederationZoneElement(arrayName, hostPort.getName(), getPortWWN(hostPort, false)));
            zone2.add(new TPDFederationZoneElement(arrayName, hostPairedPort.getName(), getPortWWN(hostPairedPort, false)));
        }

        if (!zone1.isEmpty() && !zone2.isEmpty()) {
            return new TPDFederationZones(null, null, zone1, zone2);
        }
        else {
            return null;
        }
    }

    /**
     * One zone pair per destination. The source host port goes in zone1 and its paired port goes
     * in zone2, followed by the destination's matching peer port.
     */
    public List<TPDFederationZones> getZoneRecommendationForOIU(TPDAddMigrationSource addMigrationSources)
    {

        TPDCreateClusterMember srcMember = addMigrationSources.getSourceMember();
        String srcArrayUID = srcMember.getArrayUID();
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        OIUStorageArray srcArrayOIU = oiuManager.getAccessibleOIUSystem(srcArrayUID);
        // Virtual ports are added only when the source is a reachable OIU system of the TPAR type.
        // An unreachable source gets the plain peer port only.
        boolean showVPorts = srcArrayOIU == null ? false : srcArrayOIU.getArrayType().equals(SourceArrayTypeEnum.TPAR.name());
        // Without an OIU record the UID stands in as the display name of the source.
        String srcArrayName = srcArrayOIU == null ? srcArrayUID : srcArrayOIU.getName();

        List<TPDCreateClusterMember> dstMembers = addMigrationSources.getDestinationMembers();

        OIUPort hostPort = srcMember.getHostPortPair().getOIUPort();
        OIUPort hostPairedPort = srcMember.getHostPortPair().getOIUPairedPort();

        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName, hostPort.getName(), hostPort.getPortWWN());
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPairedPort.getName(),
                                                                         hostPairedPort.getPortWWN());

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();
        for (TPDCreateClusterMember dstMember : dstMembers) {
            String dstArrayName = dstMember.getStorageArray().getName();
            TPDPort peerPort = dstMember.getPeerPortPair().getPort();
            TPDPort peerPairedPort = dstMember.getPeerPortPair().getPairedPort();

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();
            // The same source element object is shared by every destination's zone list.
            zone1.add(srcZone1);
            zone2.add(srcZone2);

            if (showVPorts) {
                addPeerPortAndVirtPorts(zone1, dstArrayName, (TPDFCPort) peerPort);
                addPeerPortAndVirtPorts(zone2, dstArrayName, (TPDFCPort) peerPairedPort);
            }
            else {
                String peerPortWWN = getPortWWN((TPDFCPort) peerPort, true);
                zone1.add(new TPDFederationZoneElement(dstArrayName, peerPort.getName(), peerPortWWN));

                String peerPairedPortWWN = getPortWWN((TPDFCPort) peerPairedPort, true);
                zone2.add(new TPDFederationZoneElement(dstArrayName, peerPairedPort.getName(), peerPairedPortWWN));
            }

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getStorageArray().getUID(), zone1, zone2);
            zones.add(zone);
        }

        // An empty destination list gives null, not an empty list.
        return zones.isEmpty() ? null : zones;
    }

    /**
     * Same as getZoneRecommendationForOIU, but from federation data. A destination with a missing
     * peer or paired peer port is logged and skipped, and the others still get zones.
     */
    public List<TPDFederationZones> getMigrationSourceZonesForOIU(TPDMigrationSystem migrationSystem,
                                                                  List<TPDFederatedSystem> dstFederatedSystems)
    {

        String srcArrayName = migrationSystem.getName();
        String srcArrayUID = migrationSystem.getArrayUID();
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        OIUStorageArray srcArrayOIU = oiuManager.getAccessibleOIUSystem(srcArrayUID);
        boolean showVPorts = srcArrayOIU == null ? false : srcArrayOIU.getArrayType().equals(SourceArrayTypeEnum.TPAR.name());

        TPDFederationPort fedHostPort = migrationSystem.getHostPort();
        TPDFederationPort fedHostPairedPort = migrationSystem.getHostPairedPort();

        // Source host WWNs are taken as stored and are not rebuilt through getPortWWN.
        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName,
                                                                         fedHostPort.getPortName(),
                                                                         fedHostPort.getPortWWN());
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         fedHostPairedPort.getPortName(),
                                                                         fedHostPairedPort.getPortWWN());

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();

        for (TPDFederatedSystem dstMember : dstFederatedSystems) {
            String dstArrayName = dstMember.getArrayName();
            TPDFederationPort fedPeerPort = dstMember.getPeerPort();
            TPDFederationPort fedPeerPairedPort = dstMember.getPeerPairedPort();

            TPDFCPort peerPort = convert(fedPeerPort);
            if (peerPort == null) {
                logger.warn("Peer Port not found on destination system " + dstArrayName);
                continue;
            }

            TPDFCPort peerPairedPort = convert(fedPeerPairedPort);
            if (peerPairedPort == null) {
                logger.warn("Peer Paired Port not found on destination system " + dstArrayName);
                continue;
            }

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();

            zone1.add(srcZone1);
            zone2.add(srcZone2);

            if (showVPorts) {
                addPeerPortAndVirtPorts(zone1, dstArrayName, peerPort);
                addPeerPortAndVirtPorts(zone2, dstArrayName, peerPairedPort);
            }
            else {
                String peerPortWWN = getPortWWN(peerPort, true);
                zone1.add(new TPDFederationZoneElement(dstArrayName, peerPort.getName(), peerPortWWN));

                String peerPairedPortWWN = getPortWWN(peerPairedPort, true);
                zone2.add(new TPDFederationZoneElement(dstArrayName, peerPairedPort.getName(), peerPairedPortWWN));
            }

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getArrayUID(), zone1, zone2);

            zones.add(zone);
        }

        return zones.isEmpty() ? null : zones;
    }

    /**
     * Zone pairs for migration into each destination. The virtual ports are always added, with no
     * check of the source array type.
     */
    public List<TPDFederationZones> getZoneRecommendation(TPDAddMigrationSource addMigrationSources)
    {

        TPDCreateClusterMember srcMember = addMigrationSources.getSourceMember();
        List<TPDCreateClusterMember> dstMembers = addMigrationSources.getDestinationMembers();

        String srcArrayName = srcMember.getStorageArray().getName();
        String srcArrayUID = srcMember.getArrayUID();
        TPDPort hostPort = srcMember.getHostPortPair().getPort();
        TPDPort hostPairedPort = srcMember.getHostPortPair().getPairedPort();

        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPort.getName(),
                                                                         getPortWWN((TPDFCPort) hostPort, false));
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPairedPort.getName(),
                                                                         getPortWWN((TPDFCPort) hostPairedPort, false));

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();

        for (TPDCreateClusterMember dstMember : dstMembers) {
            String dstArrayName = dstMember.getStorageArray().getName();
            TPDPort peerPort = dstMember.getPeerPortPair().getPort();
            TPDPort peerPairedPort = dstMember.getPeerPortPair().getPairedPort();

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();

            zone1.add(srcZone1);
            addPeerPortAndVirtPorts(zone1, dstArrayName, (TPDFCPort) peerPort);
            zone2.add(srcZone2);
            addPeerPortAndVirtPorts(zone2, dstArrayName, (TPDFCPort) peerPairedPort);

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getStorageArray().getUID(), zone1, zone2);

            zones.add(zone);
        }

        return zones.isEmpty() ? null : zones;
    }

    /**
     * A missing source host port ends the whole call with null, because no destination zone can be
     * built without it. Missing destination ports only skip that destination.
     */
    public List<TPDFederationZones> getMigrationSourceZones(TPDMigrationSystem migrationSystem,
                                                            List<TPDFederatedSystem> dstFederatedSystems)
    {

        String srcArrayName = migrationSystem.getName();
        String srcArrayUID = migrationSystem.getArrayUID();

        TPDFederationPort fedHostPort = migrationSystem.getHostPort();
        TPDFCPort hostPort = null;
        TPDFederationPort fedHostPairedPort = migrationSystem.getHostPairedPort();
        TPDFCPort hostPairedPort = null;

        hostPort = convert(fedHostPort);
        if (hostPort == null) {
            logger.warn("Host Port not found on system " + srcArrayName);
            return null;
        }
        hostPairedPort = convert(fedHostPairedPort);
        if (hostPairedPort == null) {
            logger.warn("Host Paired Port not found on system " + srcArrayName);
            return null;
        }

        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPort.getName(),
                                                                         getPortWWN(hostPort, false));
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPairedPort.getName(),
                                                                         getPortWWN(hostPairedPort, false));

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();

        for (TPDFederatedSystem dstMember : dstFederatedSystems) {
            String dstArrayName = dstMember.getName();
            TPDFederationPort fedPeerPort = dstMember.getPeerPort();
            TPDFederationPort fedPeerPairedPort = dstMember.getPeerPairedPort();

            TPDFCPort peerPort = null;
            TPDFCPort peerPairedPort = null;

            peerPort = convert(fedPeerPort);
            if (peerPort == null) {
                logger.warn("Peer Port not found on destination system " + dstArrayName);
                continue;
            }

            peerPairedPort = convert(fedPeerPairedPort);
            if (peerPairedPort == null) {
                logger.warn("Peer Paired Port not found on destination system " + dstArrayName);
                continue;
            }

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();

            zone1.add(srcZone1);
            addPeerPortAndVirtPorts(zone1, dstArrayName, peerPort);
            zone2.add(srcZone2);
            addPeerPortAndVirtPorts(zone2, dstArrayName, peerPairedPort);

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getArrayUID(), zone1, zone2);

            zones.add(zone);
        }

        return zones.isEmpty() ? null : zones;
    }

    /**
     * Adds the peer port and then its eight virtual ports to the zone, so each call appends nine
     * elements under the same array and port name.
     */
    private void addPeerPortAndVirtPorts(List<TPDFederationZoneElement> zone, String arrayName, TPDFCPort peerPort)
    {

        String peerPortWWN = getPortWWN(peerPort, true);
        zone.add(new TPDFederationZoneElement(arrayName, peerPort.getName(), peerPortWWN));

        List<String> vPortWWNs = getVirtualPortWWN(peerPortWWN);
        for (String wwn : vPortWWNs) {
            zone.add(new TPDFederationZoneElement(arrayName, peerPort.getName(), wwn));
        }
    }

    /**
     * Builds one WWN string per virtual port from the peer port's WWN. The result always has
     * exactly VIRT_PORT_NUMBER entries and never contains the peer WWN itself.
     */
    private List<String> getVirtualPortWWN(String peerPortWWN)
    {

        // Numbering starts at 1, so the loop runs VIRT_PORT_NUMBER times and Character.forDigit
        // stays in the single digits '1' to '8'.
        int vportNumber = 1;

        List<String> vportWWNs = new ArrayList<String>();

        while (vportNumber <= VIRT_PORT_NUMBER) {
            StringBuilder newPortwwn = new StringBuilder(peerPortWWN);
            // Overwrites the character at index 10 with the digits 1 to 8, so a peer WWN yields
            // eight virtual WWNs that differ from it and from each other only in that position.
            // The WWN must be at least 11 characters long, or setCharAt throws
            // StringIndexOutOfBoundsException.
            newPortwwn.setCharAt(10, Character.forDigit(vportNumber, 10));
            vportNumber++;
            vportWWNs.add(newPortwwn.toString());
        }

        return vportWWNs;
    }

    /**
     * Returns the port WWN as upper-case hex, or null for a null port. With isPeerPort set, the
     * result is the WWN the port would carry as a peer.
     */
    private String getPortWWN(TPDFCPort port, boolean isPeerPort)
    {

        if (port == null) {
            return null;
        }

        // BigInteger.toString(16) writes no leading zeros, so the character positions used below
        // count from the first non-zero hex digit. Upper case keeps the WWN strings in one form
        // for comparing and zoning.
        String portWWN = port.getPortWWN().toString(16).toUpperCase();
        // A peer WWN is derived only when the caller asks for a peer entry and the port is not
        // already in peer mode. A port that is already a peer keeps its own WWN.
        if (isPeerPort && !port.isPeer()) {
            StringBuilder newPortwwn = new StringBuilder(portWWN);
            // The character at index 5 becomes '2'. Virtual WWNs are then built from this
            // rewritten string, not from the port's stored WWN.
            newPortwwn.setCharAt(5, '2');
            portWWN = newPortwwn.toString();
        }

        return portWWN;
    }

    /**
     * Check if source array could reach the maximum fan ins.
     * 
     * @param arrayUID
     * @return true if reach the maximum, otherwise, false
     */

    public boolean reachMaxiumFanIns(String arrayUID)
    {

        // A null UID counts as not at the limit and never looks up peers.
        if (arrayUID == null) {
            return false;
        }
        IList<TPDPeer> peers = getPeers(arrayUID);
        // MAX_ALLOWED_FANINS is Integer.MAX_VALUE and size() is an int, so this returns false for
        // any peer count.
        return peers.size() > MAX_ALLOWED_FANINS;

    }


    /**
     * Runs one port reconfiguration on its own thread. Any failure is kept in exception for the
     * caller to read, not thrown.
     */
    private class configurePortThread implements Runnable
    {

        private Thread              thread     = null;
        private TPDPort             port       = null;
        private TPDConnector        conn       = null;
        private TPDControlPortFC    ctrlPort   = null;
        private TPDException        exception  = null;

        /********************
         * constructor
         *******************/
        configurePortThread(TPDConnector conn, TPDPort port, TPDControlPortFC ctrlPort){
            thread = new Thread(this);
            // The thread name carries the array UID and the port name so log lines can be matched
            // to the port.
            thread.setName("TPD FederationManager:ConfigurePort:" + conn.getArrayUID() + ":" + port.getName());
            this.conn = conn;
            this.port = port;
            this.ctrlPort = ctrlPort;
        }

        /******************************
         * fetch any exceptions caught.
         ******************************/
        private TPDException getException()
        {

            return exception;
        }

        /*******************
         * begin configuring.
         *******************/
        void beginConfig()
        {

            thread.start();
        }

        /*****************************
         * Configure the port.
         *****************************/
        public void run()
        {

            String newMode = ctrlPort.getMode().getCmdOption().toString().toLowerCase();
            // The port is taken offline first when it is online and is either moving to host mode
            // or moving to peer mode while not yet configured as a peer. An online port that is
            // already configured as a peer goes straight to configuration.
            if (!this.port.isOffline() && ((newMode.equals("host")) || ((newMode.equals("peer")) && !(((TPDFCPort) this.port).isConfigModePeer())))) {
                try {
                    conn.setPortOffline(new TPDBaseOp(this.port.getLpid().toString()));
                    // Waits for the offline state before reconfiguring, so the mode change is not
                    // sent to a port that is still online.
                    waitForPortToUpdate(this.port.getLpid(), TPDFederationPortOps.OFFLINE, this.port.getArrayUID());
                }
                catch (TPDException ex) {
                    logger.error("configurePortThread: offline port failed: " + this.port.getName(), ex);
                    exception = ex;
                }
            }

            // The configuration step is skipped when taking the port offline failed, so only the
            // first error is recorded.
            if (exception == null) {
                try {
                    // Peer mode goes through the virtual-port configuration call, and every other
                    // mode goes through the plain configure call.
                    if (ctrlPort.getMode().getCmdOption().toString().toLowerCase().equals("peer")) {
                        conn.configurePeerVirtPort(ctrlPort);
                    }
                    else {
                        conn.configurePort(ctrlPort);
                    }
                    // The run counts as successful only after the port reports ready again.
                    waitForPortToUpdate(this.port.getLpid(), TPDFederationPortOps.READY, this.port.getArrayUID());
                }
                catch (TPDException ex) {
                    logger.error("configurePortThread: configure port failed: " + this.port.getName(), ex);
                    exception = ex;
                }
            }


        }

    }


    /**
     * Resets one port on its own thread. The error is kept for the caller rather than thrown.
     */
    private class resetPortThread implements Runnable
    {

        private Thread            thread    = null;
        private TPDPort           port      = null;
        private TPDConnector      conn      = null;
        private TPDException      exception = null;

        /****************
         * constructor
         ****************/
        resetPortThread(TPDConnector conn, TPDPort port){
            thread = new Thread(this);
            thread.setName("TPD FederationManager:ResetPort:" + conn.getArrayUID() + ":" + port.getName());
            this.conn = conn;
            this.port = port;
        }

        /*******************
         * begin the reset.
         *******************/
        void beginResetPort()
        {

            thread.start();
        }

        /******************************
         * fetch any exceptions caught.
         ******************************/
        private TPDException getException()
        {

            return exception;
        }

        /*****************************
         * Reset the port.
         *****************************/
        public void run()
        {

            // Only an offline port is reset. For an online port this does nothing and records no
            // error.
            if (this.port.isOffline()) {
                
                try {
                    conn.resetPort(new TPDResetPort(this.port.getLpid().toString(), false));
                    waitForPortToUpdate(this.port.getLpid(), TPDFederationPortOps.RESET_PORT, this.port.getArrayUID());
                }
                catch (TPDException ex) {
                    logger.error("configurePortThread: reset port failed: " + this.port.getName(), ex);
                    exception = ex;
                }
            }
        }

    }

}
