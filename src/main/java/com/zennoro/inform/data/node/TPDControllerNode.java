/*
 * Models one controller node as a plain data holder: status flags, firmware versions, LED states,
 * and lists of internal components, ports, power supplies, a battery and an mcu. The port setters
 * keep only the ports whose parent UID matches this node's UID at call time, so the UID should be
 * set, normally through the two-argument constructor, before any port list is assigned. The query
 * methods work on that state. They merge the six port lists in a fixed order, filter them by type
 * or connection role, and pass the result to TPDSearchUtil.findWorstState. isPartOf, findParent
 * and findComponent walk the lists in a fixed order and step into some ports and power supplies.
 * equalProperties compares the whole state one field at a time.
 */
package com.zennoro.inform.data.node;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDArrayType;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDHpSaleableMfgObject;
import com.zennoro.inform.data.base.TPDLedState;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDFan;
import com.zennoro.inform.data.env.TPDNodePowerSupply;
import com.zennoro.inform.data.port.TPDCNAPort;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.port.TPDFSPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.port.TPDSASPort;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDControllerNode extends TPDHpSaleableMfgObject {

    private static final long serialVersionUID = 1L;
    private boolean master = false;
    private boolean online = false;
    private boolean inCluster = false;
    private TPDVersion kernelVersion = null;
    private TPDVersion biosVersion = null;
    private TPDLedState systemLED = TPDLedState.OFF;
    private TPDLedState serviceLED = TPDLedState.OFF;
    /**
     * Starts at -1 and keeps that value until setCacheEnabled is called; the field is only stored,
     * returned and compared in equalProperties.
     */
    private short cacheEnabled = -1;
    /**
     * Filled by the caller; getComponentsStatesDescr adds the description of each entry, failed
     * ones before degraded ones.
     */
    private TPDXlatType failedStates[] = null;
    private TPDXlatType degradedStates[] = null;
    private TPDXlatType systemType = null;
    private TPDCalendar uptime = null;
    /**
     * Each component list stays null until its setter runs; every lookup below checks for null
     * first and then gives null, an empty collection, zero or false.
     */
    private List<TPDInternalDrive> ideDrives = null;
    private List<TPDPhysicalMemory> mems = null;
    private List<TPDControllerCPU> cpus = null;
    private List<TPDPCICard> pciCards = null;
    /**
     * Holds FC, RCFC and FCOE ports together; getFCPorts, getRCFCPorts and getFCoEPorts split them
     * by TPDPortType.
     */
    private List<TPDFCPort> fcPorts = null;
    private List<TPDRCIPPort> rcipPorts = null;
    private List<TPDISCSIPort> iscsiPorts = null;
    private List<TPDCNAPort> cnaPorts = null;
    private List<TPDSASPort> sasPorts = null;
    private List<TPDFSPort> fsPorts = null;
    /**
     * May hold supplies shared with other nodes; each method decides whether it keeps supplies by
     * primary node ID, by primary or secondary ID, or keeps them all.
     */
    private List<TPDNodePowerSupply> powerSupplies = null;
    private TPDBattery battery = null;
    private TPDMicroControllerUnit mcu = null;

    /**
     * The only slot in this set is 9, so isSlotLocatable is false for slot 9 and true for every
     * other slot number.
     */
    private static final Set<Integer> NON_REMOVABLE_HBA_SLOTS = new HashSet<>(Arrays.asList(9));

    /**
     * Each row pairs an array type with a PCI slot count. getTotalPCICardSlots scans the rows from
     * top to bottom and stops at the first match, so row order decides the result if more than one
     * row matches a description.
     */
    private static final Object TOTAL_PCI_SLOTS[][] = {
        {TPDArrayType.INSERV_E, 4},
        {TPDArrayType.INSERV_S, 7},
        {TPDArrayType.INSERV_T, 7},
        {TPDArrayType.INSERV_F, 4},
        {TPDArrayType.INSERV_V, 10},
        {TPDArrayType.INSERV_X_CHxxx, 8},
        {TPDArrayType.INSERV_X_20xxx, 8},
        {TPDArrayType.INSERV_X_9xxx, 8},
        {TPDArrayType.INSERV_A_7xxx, 4},
        {TPDArrayType.INSERV_A_8xxx, 4},
        {TPDArrayType.INSERV_O, 4},
        {TPDArrayType.INSERV_O_5xxx, 4}
    };

    public TPDControllerNode() {}

    public TPDControllerNode(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setInCluster(boolean inCluster) {
        this.inCluster = inCluster;
    }

    public void setKernelVersion(TPDVersion version) {
        this.kernelVersion = version;
    }

    public void setBiosVersion(TPDVersion version) {
        this.biosVersion = version;
    }

    public void setSystemLED(TPDLedState systemLED) {
        this.systemLED = systemLED;
    }

    public void setServiceLED(TPDLedState serviceLED) {
        this.serviceLED = serviceLED;
    }

    public void setCacheEnabled(short cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setFailedStates(TPDXlatType[] failedStates) {
        this.failedStates = failedStates;
    }

    public void setDegradedStates(TPDXlatType[] degradedStates) {
        this.degradedStates = degradedStates;
    }

    public void setSystemType(TPDXlatType systemType) {
        this.systemType = systemType;
    }

    public void setUptime(Calendar uptime) {
        // The Calendar is stored wrapped in a TPDCalendar; getUptime turns it back into a
        // Calendar, and getAtlasCreated reads it from there.
        this.uptime = TPDCalendar.create(uptime);
    }

    @Override
    public void setLocateON(boolean locateON) {
        // The modification time is stamped before the flag is stored, and it is stamped even when
        // the new value equals the old one.
        super.setAtlasModified(Calendar.getInstance());
        this.locateON = locateON;
    }

    @Override
    public void setSafeToRemove(boolean safeToRemove) {
        // Same order as setLocateON: the modified time is refreshed on every call, whether or not
        // the value changes.
        super.setAtlasModified(Calendar.getInstance());
        this.safeToRemove = safeToRemove;
    }

    public void setIDEDrives(List<TPDInternalDrive> ideDrives) {
        this.ideDrives = ideDrives;
    }

    public void setPhysicalMems(List<TPDPhysicalMemory> mems) {
        this.mems = mems;
    }

    public void setCPUs(List<TPDControllerCPU> cpus) {
        this.cpus = cpus;
    }

    public void setPCICards(List<TPDPCICard> pciCards) {
        this.pciCards = pciCards;
    }

    public void setFCPorts(List<TPDFCPort> ports) {
        // filterPorts may store null rather than an empty list when no port belongs to this node,
        // so the plain port getters below can return null.
        this.fcPorts = filterPorts(ports);
    }

    public void setRCIPPorts(List<TPDRCIPPort> ports) {
        this.rcipPorts = filterPorts(ports);
    }

    public void setISCSIPorts(List<TPDISCSIPort> ports) {
        this.iscsiPorts = filterPorts(ports);
    }

    public void setCNAPorts(List<TPDCNAPort> ports) {
        this.cnaPorts = filterPorts(ports);
    }

    public void setSASPorts(List<TPDSASPort> ports) {
        this.sasPorts = filterPorts(ports);
    }

    public void setFSPorts(List<TPDFSPort> ports) {
        this.fsPorts = filterPorts(ports);
    }

    public void setPowerSupplies(List<TPDNodePowerSupply> powerSupplies) {
        this.powerSupplies = powerSupplies;
    }

    public void setBattery(TPDBattery battery) {
        this.battery = battery;
        // The battery is tagged with this node's UID as it stands now, so a battery set before the
        // UID is known carries the older value.
        if (this.battery != null) {
            this.battery.setNodeUID(this.UID);
        }
    }

    public void setMcu(TPDMicroControllerUnit mcu) {
        this.mcu = mcu;
    }

    public boolean isMaster() {
        return this.master;
    }

    public boolean isOnline() {
        return this.online;
    }

    public boolean isInCluster() {
        return this.inCluster;
    }

    public TPDVersion getKernelVersion() {
        return this.kernelVersion;
    }

    public TPDVersion getBiosVersion() {
        return this.biosVersion;
    }

    public TPDLedState getSystemLED() {
        return this.systemLED;
    }

    public TPDLedState getServiceLED() {
        return this.serviceLED;
    }

    public short getCacheEnabled() {
        return this.cacheEnabled;
    }

    public TPDXlatType[] getFailedStates() {
        return this.failedStates;
    }

    public TPDXlatType[] getDegradedStates() {
        return this.degradedStates;
    }

    public Calendar getUptime() {
        return TPDCalendar.toCalendar(uptime);
    }

    public List<TPDInternalDrive> getIDEDrives() {
        return this.ideDrives;
    }

    @Override
    public boolean getLocateON() {
        return locateON;
    }

    @Override
    public boolean getSafeToRemove() {
        return safeToRemove;
    }

    /**
     * Linear scan by numeric ID; the first drive with that ID wins, and null means either no list
     * or no match.
     */
    public TPDInternalDrive getIDEDrive(long driveID) {
        if (this.ideDrives == null) {
            return null;
        }
        for (TPDBaseObject ideDrive : ideDrives) {
            if (ideDrive.getID() == driveID) {
                return (TPDInternalDrive) ideDrive;
            }
        }
        return null;
    }

    public List<TPDPhysicalMemory> getPhysicalMems() {
        return this.mems;
    }

    public TPDPhysicalMemory getPhysicalMem(String slotID) {
        if (this.mems == null) {
            return null;
        }
        for (TPDPhysicalMemory mem : mems) {
            // Memory is matched by slot ID string through TPDStringUtil.nonNullEquals, not by
            // numeric ID as CPUs and drives are.
            if (TPDStringUtil.nonNullEquals(mem.getSlotID(), slotID)) {
                return mem;
            }
        }
        return null;
    }

    public List<TPDControllerCPU> getCPUs() {
        return this.cpus;
    }

    public TPDControllerCPU getCPU(long cpuID) {
        if (this.cpus == null) {
            return null;
        }
        for (TPDControllerCPU cpu : cpus) {
            if (cpu.getID() == cpuID) {
                return cpu;
            }
        }
        return null;
    }

    public List<TPDPCICard> getPCICards() {
        return this.pciCards;
    }

    /**
     * Returns -1 when the system type is unknown or when no table row matches. For example, a type
     * whose description the INSERV_V row accepts gives 10, provided no row above it matched first.
     */
    public int getTotalPCICardSlots() {
        if (this.systemType == null) {
            return -1;
        }
        for (Object[] pair : TOTAL_PCI_SLOTS) {
            TPDArrayType pairModel = (TPDArrayType) pair[0];
            // The match goes through the type's description string, which
            // TPDArrayType.containsArrayType tests against each model in turn.
            if (pairModel.containsArrayType(systemType.getDescription())) {
                return (int) pair[1];
            }
        }
        return -1;
    }

    public static boolean isSlotLocatable(int slot) {
        return !NON_REMOVABLE_HBA_SLOTS.contains(slot);
    }

    /**
     * Free slots are the table total minus the number of installed cards; with a total of 10 and 3
     * cards the result is 7.
     */
    public int getFreePCICardSlots() {
        if (this.pciCards == null) {
            return -1;
        }
        return getTotalPCICardSlots() - this.pciCards.size();
    }

    /**
     * Groups cards by their type in list order. Cards with equal types share one list, so three
     * cards of two types give a map with two keys, one of them holding two cards.
     */
    public Map<TPDXlatType, List<TPDBaseObject>> getPCICardsByType() {
        Map<TPDXlatType, List<TPDBaseObject>> map = Collections.synchronizedMap(new HashMap<>());
        if (pciCards == null) {
            return map;
        }
        for (TPDPCICard card : pciCards) {
            TPDXlatType type = card.getType();
            // The list for a type is created the first time that type is seen, and each later card
            // with the same type is appended to that same list.
            if (!map.containsKey(type)) {
                map.put(type, new ArrayList<>());
            }
            map.get(type).add(card);
        }
        return map;
    }

    /**
     * The slot is compared as a long against each card's slot; the first card found in that slot
     * is returned.
     */
    public TPDPCICard getPCICard(long slot) {
        if (this.pciCards == null) {
            return null;
        }
        for (TPDPCICard pciCard : pciCards) {
            if (pciCard.getSlot() == slot) {
                return pciCard;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, in the order FC, RCIP, iSCSI, CNA, SAS, FS. Lookups such as
     * findPort therefore prefer an earlier group when two ports would match, and changes to the
     * returned list do not reach the fields.
     */
    public List<TPDPort> getPorts() {
        List<TPDPort> ports = Collections.synchronizedList(new ArrayList<>());
        if (this.fcPorts != null) {
            ports.addAll(fcPorts);
        }
        if (this.rcipPorts != null) {
            ports.addAll(rcipPorts);
        }
        if (this.iscsiPorts != null) {
            ports.addAll(iscsiPorts);
        }
        if (this.cnaPorts != null) {
            ports.addAll(cnaPorts);
        }
        if (this.sasPorts != null) {
            ports.addAll(sasPorts);
        }
        if (this.fsPorts != null) {
            ports.addAll(fsPorts);
        }
        return ports;
    }

    /**
     * Only ports typed exactly FC are kept; the RCFC and FCOE ports stored in the same list are
     * left to their own getters.
     */
    public List<TPDFCPort> getFCPorts() {
        List<TPDFCPort> filtered = Collections.synchronizedList(new ArrayList<>());
        if (fcPorts == null) {
            return filtered;
        }
        for (TPDFCPort port : this.fcPorts) {
            if (port.getType() == TPDPortType.FC) {
                filtered.add(port);
            }
        }
        return filtered;
    }

    public List<TPDRCIPPort> getRCIPPorts() {
        return this.rcipPorts;
    }

    public List<TPDISCSIPort> getISCSIPorts() {
        return this.iscsiPorts;
    }

    public List<TPDFCPort> getRCFCPorts() {
        List<TPDFCPort> filtered = Collections.synchronizedList(new ArrayList<>());
        if (fcPorts == null) {
            return filtered;
        }
        for (TPDFCPort port : this.fcPorts) {
            if (port.getType() == TPDPortType.RCFC) {
                filtered.add(port);
            }
        }
        return filtered;
    }

    public List<TPDCNAPort> getCNAPorts() {
        return this.cnaPorts;
    }

    public List<TPDSASPort> getSASPorts() {
        return this.sasPorts;
    }

    public List<TPDFSPort> getFSPorts() {
        return this.fsPorts;
    }

    public List<TPDFCPort> getFCoEPorts() {
        List<TPDFCPort> filtered = Collections.synchronizedList(new ArrayList<>());
        if (fcPorts == null) {
            return filtered;
        }
        for (TPDFCPort port : this.fcPorts) {
            if (port.getType() == TPDPortType.FCOE) {
                filtered.add(port);
            }
        }
        return filtered;
    }

    /**
     * Dispatches on the type to the matching getter. FC, RCFC and FCOE results are newly built
     * lists, the others are the stored lists and may be null, and any type not listed here, such
     * as UNKNOWN, gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends TPDPort> List<T> getPorts(TPDPortType type) {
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
            default:
                return null;
        }
    }

    /**
     * UNKNOWN works as a wildcard: with it no type filter is applied and the result equals
     * getFreePorts(). Any other type keeps only free ports of exactly that type.
     */
    public List<TPDPort> getFreePorts(TPDPortType type) {
        List<TPDPort> freePorts = Collections.synchronizedList(new ArrayList<>());
        List<TPDPort> allPorts = getPorts();
        if (allPorts == null) {
            return freePorts;
        }
        for (TPDPort port : allPorts) {
            if ((type != TPDPortType.UNKNOWN) && (port.getType() != type)) {
                continue;
            }
            if (port.isFree()) {
                freePorts.add(port);
            }
        }
        return freePorts;
    }

    public List<TPDPort> getFreePorts() {
        List<TPDPort> freePorts = Collections.synchronizedList(new ArrayList<>());
        List<TPDPort> allPorts = getPorts();
        if (allPorts == null) {
            return freePorts;
        }
        for (TPDPort port : allPorts) {
            if (port.isFree()) {
                freePorts.add(port);
            }
        }
        return freePorts;
    }

    /**
     * Keeps every port, from all six groups, that reports a host connection; the result feeds the
     * "Host" case of getWorstDeviceConnectedState.
     */
    public List<TPDPort> getHostPorts() {
        List<TPDPort> hostPorts = Collections.synchronizedList(new ArrayList<>());
        List<TPDPort> allPorts = getPorts();
        if (allPorts == null) {
            return hostPorts;
        }
        for (TPDPort port : allPorts) {
            if (port.isHostConnected()) {
                hostPorts.add(port);
            }
        }
        return hostPorts;
    }

    /**
     * Same pattern as getHostPorts, keeping ports that report a disk connection, for the "Disk"
     * case.
     */
    public List<TPDPort> getDiskPorts() {
        List<TPDPort> diskPorts = Collections.synchronizedList(new ArrayList<>());
        List<TPDPort> allPorts = getPorts();
        if (allPorts == null) {
            return diskPorts;
        }
        for (TPDPort port : allPorts) {
            if (port.isDiskConnected()) {
                diskPorts.add(port);
            }
        }
        return diskPorts;
    }

    /**
     * This method collects peer ports, and getRCopyPorts below collects remote-copy ports.
     */
    public List<TPDPort> getPeerPorts() {
        // Same collect-and-filter pattern as getHostPorts, testing isPeer on every port from
        // getPorts().
        List<TPDPort> peerPorts = Collections.synchronizedList(new ArrayList<>());
        List<TPDPort> allPorts = getPorts();
        if (allPorts == null) {
            return peerPorts;
        }
        for (TPDPort port : allPorts) {
            if (port.isPeer()) {
                peerPorts.add(port);
            }
        }
        return peerPorts;
    }

    /**
     * Keeps ports whose isRCopy flag is set; this is what the "RC" case in
     * getWorstDeviceConnectedState evaluates.
     */
    public List<TPDPort> getRCopyPorts() {
        List<TPDPort> rcopyPorts = Collections.synchronizedList(new ArrayList<>());
        List<TPDPort> allPorts = getPorts();
        if (allPorts == null) {
            return rcopyPorts;
        }
        for (TPDPort port : allPorts) {
            if (port.isRCopy()) {
                rcopyPorts.add(port);
            }
        }
        return rcopyPorts;
    }

    /**
     * Compares each port's Lpid with equals and returns the first match in getPorts() order, or
     * null.
     */
    public TPDPort findPort(TPDLpid lpid) {
        List<TPDPort> all = getPorts();
        for (TPDPort port : all) {
            if (port.getLpid().equals(lpid)) {
                return port;
            }
        }
        return null;
    }

    public TPDPort findPort(String lpid) {
        List<TPDPort> all = getPorts();
        for (TPDPort port : all) {
            // The string form of each port's Lpid, from toString, is compared with the argument,
            // so the caller must pass the same text form.
            if (TPDStringUtil.nonNullEquals(port.getLpid().toString(), lpid)) {
                return port;
            }
        }
        return null;
    }

    /**
     * Builds one entry per distinct combination of port type, connected device and actual speed,
     * and each port adds one to its entry. For example, two FC host ports at the same speed and
     * one FC disk port give two entries.
     */
    public List<TPDPortsCountByTypes> getPortsCountByTypes() {
        List<TPDPortsCountByTypes> countList = Collections.synchronizedList(new ArrayList<>());
        List<TPDPort> ports = getPorts();
        if (ports != null) {
            for (TPDPort port : ports) {
                // findPortsCount either finds an existing entry or appends a new one to countList,
                // and returns null only for ports whose type is null or UNKNOWN, which are left
                // out of the counts.
                TPDPortsCountByTypes countObj = findPortsCount(port, countList);
                if (countObj != null) {
                    countObj.count++;
                }
            }
        }
        return countList;
    }

    public List<TPDNodePowerSupply> getPowerSupplies() {
        // Keeps supplies where this node is either primary or secondary, so a supply shared by two
        // nodes appears in both nodes' results.
        List<TPDNodePowerSupply> filtered = Collections.synchronizedList(new ArrayList<>());
        if (this.powerSupplies == null) {
            return filtered;
        }
        for (TPDNodePowerSupply ps : this.powerSupplies) {
            if ((ps.getPrimaryNodeID() == this.id) || (ps.getSecondaryNodeID() == this.id)) {
                filtered.add(ps);
            }
        }
        return filtered;
    }

    /**
     * Searches the full supply list by ID, without the node filter used by getPowerSupplies.
     */
    public TPDNodePowerSupply getPowerSupply(long psID) {
        if (this.powerSupplies == null) {
            return null;
        }
        for (TPDNodePowerSupply powerSupply : powerSupplies) {
            if (powerSupply.getID() == psID) {
                return powerSupply;
            }
        }
        return null;
    }

    /**
     * Collects the SFP of every port in the FC list, whatever its FC, RCFC or FCOE type; ports
     * without an SFP are skipped.
     */
    public List<TPDFCPortSFP> getSFPs() {
        List<TPDFCPortSFP> list = Collections.synchronizedList(new ArrayList<>());
        if (fcPorts == null) {
            return list;
        }
        for (TPDFCPort port : fcPorts) {
            TPDFCPortSFP sfp = port.getSFP();
            if (sfp != null) {
                list.add(sfp);
            }
        }
        return list;
    }

    /**
     * A battery set directly on the node takes precedence and is returned alone. Only when it is
     * absent are the batteries of this node's supplies, as filtered by getPowerSupplies, gathered
     * instead.
     */
    public List<TPDBattery> getBatteries() {
        List<TPDBattery> batteries = new ArrayList<>();
        if (battery != null) {
            batteries.add(battery);
            return batteries;
        }
        List<TPDNodePowerSupply> psupplies = getPowerSupplies();
        if (psupplies == null) {
            return null;
        }
        for (TPDNodePowerSupply ps : psupplies) {
            TPDBattery psBattery = ps.getBattery();
            if (psBattery != null) {
                batteries.add(psBattery);
            }
        }
        return batteries;
    }

    public TPDMicroControllerUnit getMcu() {
        return mcu;
    }

    /**
     * Each getWorst method gathers a list and passes it to TPDSearchUtil.findWorstState, so all of
     * them rank states in the same way.
     */
    public TPDOverallState getWorstPortsState() {
        List<TPDPort> ports = getPorts();
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstPortsState(TPDPortType type) {
        List<TPDPort> ports = getPorts(type);
        return TPDSearchUtil.findWorstState(ports);
    }

    public TPDOverallState getWorstSFPsState() {
        List<TPDFCPortSFP> sfps = getSFPs();
        return TPDSearchUtil.findWorstState(sfps);
    }

    public TPDOverallState getWorstPowerSuppliesState() {
        List<TPDNodePowerSupply> psupplies = getPowerSupplies();
        return TPDSearchUtil.findWorstState(psupplies);
    }

    public TPDOverallState getWorstBatteriesState() {
        List<TPDBattery> batteries = getBatteries();
        return TPDSearchUtil.findWorstState(batteries);
    }

    /**
     * With no mcu the result is UNKNOWN; otherwise it is the mcu's own overall state, since there
     * is only one.
     */
    public TPDOverallState getWorstMcuState() {
        if (mcu == null) {
            return TPDOverallState.UNKNOWN;
        }
        return mcu.getOverallState();
    }

    public TPDOverallState getWorstNodeFansState(long psID) {
        // The supply is found by ID among all supplies, including those whose primary is another
        // node, and then its fans are ranked.
        TPDNodePowerSupply powerSupply = getPowerSupply(psID);

        List<TPDFan> nodeFans = powerSupply.getFans();
        return TPDSearchUtil.findWorstState(nodeFans);
    }

    public TPDOverallState getWorstDeviceConnectedState(String connectedType) {
        List<TPDPort> ports = null;
        // The keys are exact, case-sensitive strings: "Host", "Disk", "RC", "Peer" and "Free". Any
        // other text gives UNKNOWN, and a null key throws NullPointerException, as a switch on a
        // String does.
        switch (connectedType) {
            case "Host":
                ports = getHostPorts();
                return TPDSearchUtil.findWorstState(ports);
            case "Disk":
                ports = getDiskPorts();
                return TPDSearchUtil.findWorstState(ports);
            case "RC":
                ports = getRCopyPorts();
                return TPDSearchUtil.findWorstState(ports);
            case "Peer":
                ports = getPeerPorts();
                return TPDSearchUtil.findWorstState(ports);
            case "Free":
                ports = getFreePorts();
                return TPDSearchUtil.findWorstState(ports);
            default:
                return TPDOverallState.UNKNOWN;
        }
    }

    /**
     * Descriptions are added in a fixed order: failed states, degraded states, each power supply
     * in the full unfiltered list, the battery's descriptions, then the mcu. The mcu is included
     * only when its overall state is DEGRADED or FAILED.
     */
    public List<String> getComponentsStatesDescr() {
        List<String> states = Collections.synchronizedList(new ArrayList<>());
        if (failedStates != null) {
            for (TPDXlatType xlat : failedStates) {
                states.add(xlat.getDescription());
            }
        }
        if (degradedStates != null) {
            for (TPDXlatType xlat : degradedStates) {
                states.add(xlat.getDescription());
            }
        }
        if (powerSupplies != null) {
            for (TPDNodePowerSupply ps : powerSupplies) {
                String stateDescr = ps.getComponentsStatesDescr();
                // A supply gives null when it has nothing to report, and that null is left out of
                // the list.
                if (stateDescr != null) {
                    states.add(stateDescr);
                }
            }
        }
        if (battery != null) {
            states.addAll(battery.getStatesDescr());
        }
        if (mcu != null) {
            TPDOverallState mcuOverall = mcu.getOverallState();
            if ((mcuOverall == TPDOverallState.DEGRADED) || (mcuOverall == TPDOverallState.FAILED)) {
                states.add(mcu.getState().getDescription());
            }
        }
        return states;
    }

    public boolean isPartOf(TPDBaseObject component) {
        return isPartOf(component.getUID());
    }

    /**
     * Checks the component UID against every direct child in a fixed order and stops at the first
     * hit. It also asks FC ports, iSCSI ports and supplies for their own children; RCIP, CNA, SAS
     * and FS ports are matched only on their own UID. The node's own UID is not matched.
     */
    public boolean isPartOf(String compUID) {
        if (ideDrives != null) {
            for (TPDBaseObject obj : ideDrives) {
                if (TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (mems != null) {
            for (TPDBaseObject obj : mems) {
                if (TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (cpus != null) {
            for (TPDBaseObject obj : cpus) {
                if (TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (pciCards != null) {
            for (TPDPCICard card : pciCards) {
                if (TPDStringUtil.nonNullEquals(card.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (fcPorts != null) {
            for (TPDFCPort port : fcPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return true;
                }
                if (port.isPartOf(compUID)) {
                    return true;
                }
            }
        }
        if (rcipPorts != null) {
            for (TPDRCIPPort port : rcipPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (iscsiPorts != null) {
            for (TPDISCSIPort port : iscsiPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return true;
                }
                if (port.isPartOf(compUID)) {
                    return true;
                }
            }
        }
        if (cnaPorts != null) {
            for (TPDCNAPort port : cnaPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (sasPorts != null) {
            for (TPDSASPort port : sasPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (this.fsPorts != null) {
            for (TPDFSPort port : fsPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (powerSupplies != null) {
            for (TPDNodePowerSupply ps : powerSupplies) {
                // Only supplies whose primary node is this one count as parts here, so a supply
                // shared as secondary belongs to exactly one node.
                if (ps.getPrimaryNodeID() != this.id) {
                    continue;
                }
                if (TPDStringUtil.nonNullEquals(ps.getUID(), compUID)) {
                    return true;
                }
                if (ps.isPartOf(compUID)) {
                    return true;
                }
            }
        }
        if ((battery != null) && (TPDStringUtil.nonNullEquals(battery.getUID(), compUID))) {
            return true;
        }
        if ((mcu != null) && (TPDStringUtil.nonNullEquals(mcu.getUID(), compUID))) {
            return true;
        }

        return false;
    }

    /**
     * Resolves the object a child hangs under by its parent UID. The node itself is tried first,
     * then supplies whose primary is this node, then each port group. Drives, memory, CPUs, cards,
     * battery and mcu are never returned as parents.
     */
    public TPDBaseObject findParent(TPDBaseObject child) {
        String childParentUID = child.getParentUID();
        if (TPDStringUtil.nonNullEquals(this.UID, childParentUID)) {
            return this;
        }
        if (powerSupplies != null) {
            for (TPDNodePowerSupply ps : powerSupplies) {
                if (ps.getPrimaryNodeID() != this.id) {
                    continue;
                }
                if (TPDStringUtil.nonNullEquals(ps.getUID(), childParentUID)) {
                    return ps;
                }
            }
        }
        if (fcPorts != null) {
            for (TPDFCPort port : fcPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), childParentUID)) {
                    return port;
                }
            }
        }
        if (rcipPorts != null) {
            for (TPDRCIPPort port : rcipPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), childParentUID)) {
                    return port;
                }
            }
        }
        if (iscsiPorts != null) {
            for (TPDISCSIPort port : iscsiPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), childParentUID)) {
                    return port;
                }
            }
        }
        if (cnaPorts != null) {
            for (TPDCNAPort port : cnaPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), childParentUID)) {
                    return port;
                }
            }
        }
        if (sasPorts != null) {
            for (TPDSASPort port : sasPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), childParentUID)) {
                    return port;
                }
            }
        }
        if (this.fsPorts != null) {
            for (TPDFSPort port : fsPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), childParentUID)) {
                    return port;
                }
            }
        }
        return null;
    }

    /**
     * Defaults to the non-event search, which ignores supplies whose primary is another node.
     */
    public <T extends TPDBaseObject> T findComponent(String compUID) {
        return findComponent(compUID, false);
    }

    @SuppressWarnings("unchecked")
    public <T extends TPDBaseObject> T findComponent(String compUID, boolean forEvents) {
        if (ideDrives != null) {
            for (TPDInternalDrive drive : ideDrives) {
                if (TPDStringUtil.nonNullEquals(drive.getUID(), compUID)) {
                    return (T) drive;
                }
            }
        }
        if (mems != null) {
            for (TPDPhysicalMemory memory : mems) {
                if (TPDStringUtil.nonNullEquals(memory.getUID(), compUID)) {
                    return (T) memory;
                }
            }
        }
        if (cpus != null) {
            for (TPDControllerCPU cpu : cpus) {
                if (TPDStringUtil.nonNullEquals(cpu.getUID(), compUID)) {
                    return (T) cpu;
                }
            }
        }
        if (pciCards != null) {
            for (TPDPCICard card : pciCards) {
                if (TPDStringUtil.nonNullEquals(card.getUID(), compUID)) {
                    return (T) card;
                }
            }
        }
        if (fcPorts != null) {
            for (TPDFCPort port : fcPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return (T) port;
                }
                T obj = port.findComponent(compUID);
                if (obj != null) {
                    return obj;
                }
            }
        }
        if (rcipPorts != null) {
            for (TPDRCIPPort port : rcipPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return (T) port;
                }
            }
        }
        if (iscsiPorts != null) {
            for (TPDISCSIPort port : iscsiPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return (T) port;
                }
                T obj = port.findComponent(compUID);
                if (obj != null) {
                    return obj;
                }
            }
        }
        if (cnaPorts != null) {
            for (TPDCNAPort port : cnaPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return (T) port;
                }
            }
        }
        if (sasPorts != null) {
            for (TPDSASPort port : sasPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return (T) port;
                }
                T obj = port.findComponent(compUID);
                if (obj != null) {
                    return obj;
                }
            }
        }
        if (this.fsPorts != null) {
            for (TPDFSPort port : fsPorts) {
                if (TPDStringUtil.nonNullEquals(port.getUID(), compUID)) {
                    return (T) port;
                }
            }
        }
        if (powerSupplies != null) {
            for (TPDNodePowerSupply ps : powerSupplies) {
                // With forEvents set, supplies whose primary is another node are searched too, so
                // an event raised on a shared supply can be traced from either node.
                if ((ps.getPrimaryNodeID() != this.id) && (!forEvents)) {
                    continue;
                }
                if (TPDStringUtil.nonNullEquals(ps.getUID(), compUID)) {
                    return (T) ps;
                }
                T obj = ps.findComponent(compUID);
                if (obj != null) {
                    return obj;
                }
            }
        }
        if ((battery != null) && (TPDStringUtil.nonNullEquals(battery.getUID(), compUID))) {
            return (T) battery;
        }
        if ((mcu != null) && (TPDStringUtil.nonNullEquals(mcu.getUID(), compUID))) {
            return (T) mcu;
        }
        return null;
    }

    /**
     * Adds up the sizes of the six stored port lists, giving the same number as getPorts().size()
     * without building the list.
     */
    public int getPortsCount() {
        int count = 0;
        if (this.fcPorts != null) {
            count += this.fcPorts.size();
        }
        if (this.rcipPorts != null) {
            count += this.rcipPorts.size();
        }
        if (this.iscsiPorts != null) {
            count += this.iscsiPorts.size();
        }
        if (this.cnaPorts != null) {
            count += this.cnaPorts.size();
        }
        if (this.sasPorts != null) {
            count += this.sasPorts.size();
        }
        if (this.fsPorts != null) {
            count += this.fsPorts.size();
        }
        return count;
    }

    /**
     * Sums the sizes of memory modules of the given cache type; two CONTROL modules of size 8 give
     * 16. getMemoryCount would give 2 for them and getMemorySize 8.
     */
    public long getTotalMemory(TPDCacheType type) {
        long size = 0;
        if (mems != null) {
            for (TPDBaseObject obj : mems) {
                TPDPhysicalMemory mem = (TPDPhysicalMemory) obj;
                if (mem.getCacheType() == type) {
                    size += mem.getSize();
                }
            }
        }
        return size;
    }

    public int getCpuCount() {
        if (cpus != null) {
            return cpus.size();
        }
        return 0;
    }

    /**
     * The speed and model are read from the first CPU only, so they stand for the whole node; an
     * empty or missing list gives 0 or null.
     */
    public int getCpuSpeed() {
        if ((cpus != null) && (cpus.size() > 0)) {
            return cpus.get(0).getSpeed();
        }
        return 0;
    }

    public String getCpuModel() {
        if ((cpus != null) && (cpus.size() > 0)) {
            return cpus.get(0).getModel();
        }
        return null;
    }

    public int getMemoryCount(TPDCacheType type) {
        int count = 0;
        if (mems != null) {
            for (TPDBaseObject obj : mems) {
                TPDPhysicalMemory mem = (TPDPhysicalMemory) obj;
                if (mem.getCacheType() == type) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the size of the first module of the given type, not a total; use getTotalMemory for
     * the sum.
     */
    public long getMemorySize(TPDCacheType type) {
        if (mems != null) {
            for (TPDBaseObject obj : mems) {
                TPDPhysicalMemory mem = (TPDPhysicalMemory) obj;
                if (mem.getCacheType() == type) {
                    return mem.getSize();
                }
            }
        }
        return 0;
    }

    /**
     * Skips non-CONTROL modules and CONTROL modules with no type, and returns the description of
     * the first one that has a type.
     */
    public String getControlMemoryType() {
        if (mems != null) {
            for (TPDPhysicalMemory mem : mems) {
                if (mem.getCacheType() != TPDCacheType.CONTROL) {
                    continue;
                }
                if (mem.getType() != null) {
                    return mem.getType().getDescription();
                }
            }
        }

        return null;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDControllerNode)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        TPDControllerNode other = (TPDControllerNode) obj;
        if (this.master != other.master) {
            return false;
        }
        if (this.online != other.online) {
            return false;
        }
        if (this.inCluster != other.inCluster) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.kernelVersion, other.kernelVersion)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.biosVersion, other.biosVersion)) {
            return false;
        }
        if (this.systemLED != other.systemLED) {
            return false;
        }
        if (this.serviceLED != other.serviceLED) {
            return false;
        }
        if (this.locateON != other.locateON) {
            return false;
        }
        if (this.safeToRemove != other.safeToRemove) {
            return false;
        }
        if (this.cacheEnabled != other.cacheEnabled) {
            return false;
        }
        if (this.overallState != other.overallState) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.failedStates, other.failedStates)) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.degradedStates, other.degradedStates)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.systemType, other.systemType)) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.uptime, other.uptime)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.ideDrives, other.ideDrives)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.mems, other.mems)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.cpus, other.cpus)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.pciCards, other.pciCards)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.fcPorts, other.fcPorts)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.rcipPorts, other.rcipPorts)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.iscsiPorts, other.iscsiPorts)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.cnaPorts, other.cnaPorts)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.sasPorts, other.sasPorts)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.fsPorts, other.fsPorts)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.powerSupplies, other.powerSupplies)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.battery, other.battery)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.mcu, other.mcu)) {
            return false;
        }
        return true;
    }

    private TPDPortsCountByTypes findPortsCount(TPDPort port, List<TPDPortsCountByTypes> countList) {
        TPDPortType type = port.getType();
        // Ports of unknown or missing type get no entry; the null return tells
        // getPortsCountByTypes to skip them.
        if ((type == null) || (type == TPDPortType.UNKNOWN)) {
            return null;
        }
        TPDXlatType devConn = port.getDeviceConnected();
        TPDXlatType speed = port.getActualSpeed();
        for (TPDPortsCountByTypes countObj : countList) {
            // An entry matches only when the type is identical and both the connected device and
            // the speed compare equal by properties; any difference starts a new entry.
            if ((countObj.type == type) && (TPDCompareUtil.equalProperties(countObj.deviceConnected, devConn)) && (TPDCompareUtil.equalProperties(countObj.speed, speed))) {
                return countObj;
            }
        }
        TPDPortsCountByTypes countObj = new TPDPortsCountByTypes(type, devConn, speed);
        countList.add(countObj);
        return countObj;
    }

    // Keeps only the ports whose parent is this node; null when none remain.
    private <T extends TPDPort> List<T> filterPorts(List<T> ports) {
        // A null input stays null, and a non-null input with no port parented to this UID also
        // becomes null, so callers see no empty lists from the setters.
        if (ports == null) {
            return null;
        }
        List<T> filtered = Collections.synchronizedList(new ArrayList<>());
        for (T port : ports) {
            if (TPDStringUtil.nonNullEquals(this.UID, port.getParentUID())) {
                filtered.add(port);
            }
        }
        if (filtered.isEmpty()) {
            return null;
        }
        return filtered;
    }

    @Override
    public Calendar getAtlasCreated() {
        return getUptime();
    }

    @Override
    public void setAtlasCreated(Calendar created) {
    }

    public TPDPort findPortByUID(String uid) {
        // A null UID returns null at once. Port UIDs are compared with uid.equals, so a port with
        // a null UID never matches.
        if (uid == null) {
            return null;
        }

        List<TPDPort> ports = getPorts();
        return ports.stream().filter(p -> uid.equals(p.getUID())).findAny().orElse(null);
    }

    public TPDBattery findBatteryByUID(String uid) {
        if (uid == null) {
            return null;
        }

        // Searches whatever getBatteries returns: the node's own battery if set, otherwise the
        // batteries of this node's supplies.
        List<TPDBattery> batteries = getBatteries();
        return batteries.stream().filter(b -> uid.equals(b.getUID())).findAny().orElse(null);
    }

    public TPDNodePowerSupply findPowerSupplyByUID(String uid) {
        if ((powerSupplies == null) || (uid == null)) {
            return null;
        }

        // Unlike getPowerSupplies, this search covers every supply in the list, including those
        // that belong to other nodes.
        return powerSupplies.stream().filter(p -> uid.equals(p.getUID())).findAny().orElse(null);
    }

    public TPDInternalDrive findInternalDriveByUID(String uid) {
        if ((ideDrives == null) || (uid == null)) {
            return null;
        }

        // Matches drive UIDs exactly; a missing list or a null UID gives null.
        return ideDrives.stream().filter(d -> uid.equals(d.getUID())).findAny().orElse(null);
    }

}
