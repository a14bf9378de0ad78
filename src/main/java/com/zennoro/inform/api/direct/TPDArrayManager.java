/*
 * Serves read and control requests for storage arrays and their cages, controller nodes and ports.
 * Reads come from the inherited dataStore cache, while changes go through the per-array
 * TPDConnector that apiAdapter returns, and most command methods quietly do nothing when no
 * connector exists. Port reconfiguration is chained: a mode switch is followed by a poll, a wait
 * until the port is no longer pending reset, and a forced offline before the new settings are
 * sent. Three concurrent maps hold UpdatingValue caches for the array date, the encryption status
 * and the check-EKM message; the Wait variants request an update and then poll the cache for up to
 * one second.
 */
package com.zennoro.inform.api.direct;

import com.google.common.base.Stopwatch;
import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.TPDRetryExecutable;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.array.aggregate.TPDPortDevice;
import com.zennoro.inform.data.array.op.TPDLocateCage;
import com.zennoro.inform.data.array.op.TPDLocateCageCoolingFan;
import com.zennoro.inform.data.array.op.TPDLocateCageIfCard;
import com.zennoro.inform.data.array.op.TPDLocateCageMag;
import com.zennoro.inform.data.array.op.TPDLocateCagePort;
import com.zennoro.inform.data.array.op.TPDLocateCagePsu;
import com.zennoro.inform.data.array.op.TPDLocateSys;
import com.zennoro.inform.data.array.op.TPDSetBattery;
import com.zennoro.inform.data.array.op.TPDSetCage;
import com.zennoro.inform.data.array.op.TPDSetSys;
import com.zennoro.inform.data.array.op.TPDSysEncryptionOp;
import com.zennoro.inform.data.array.op.TPDSyslogConfig;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.cage.TPDCageInterfaceCard;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPort;
import com.zennoro.inform.data.cage.TPDDaisyChain;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.node.op.TPDLocateNode;
import com.zennoro.inform.data.node.op.TPDLocateNodeComponent;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.port.TPDSASPort;
import com.zennoro.inform.data.port.TPDSwitch;
import com.zennoro.inform.data.port.TPDVirtPort;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.port.op.TPDControlPortISCSI;
import com.zennoro.inform.data.port.op.TPDControlPortRCIP;
import com.zennoro.inform.data.port.op.TPDPingPortISCSI;
import com.zennoro.inform.data.port.op.TPDPingPortRCIP;
import com.zennoro.inform.data.port.op.TPDResetPort;
import com.zennoro.inform.data.port.op.TPDSetPortStateRCIP;
import com.zennoro.inform.data.provisioning.op.TPDTuneSystem;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.op.TPDSetCimConfig;
import com.zennoro.inform.data.service.op.TPDSetWsapiConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.data.snmp.op.TPDUpdateSNMPConfig;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Uses dataStore, apiAdapter, logger, alertsTracker, findArray, findArrayUID and
 * getCachedRemotePortWWNs without declaring them, so they come from the TPDNotificationManager
 * superclass chain. Each public method resolves its array UID first, from the array, a component's
 * parent UID or the port UID, and then works against that one array.
 */
public class TPDArrayManager extends TPDNotificationManager implements TPDArrayManagerIfc {

    /**
     * Upper bound for the FC wait loop in setPortOffline: 2 minutes is 120000 ms, so with 2000 ms
     * sleeps the port list is read about 60 times before the method gives up.
     */
    private final long TIMEOUT_PORT_TO_OFFLINE_MS = TimeUnit.MINUTES.toMillis(2);

    /**
     * Upper bound for waitForPortReset, also 120000 ms, polled in 2000 ms steps.
     */
    private final long TIMEOUT_PORT_TO_RESET_MS = TimeUnit.MINUTES.toMillis(2);

    /**
     * One UpdatingValue per array UID, created lazily by getCachedCurrentDate. computeIfAbsent on
     * the concurrent map makes concurrent callers for the same UID share one instance, and this
     * class never removes entries.
     */
    private ConcurrentHashMap<String, UpdatingValue<Calendar>> updatingCurrentDate =
            new ConcurrentHashMap<>();
    /**
     * Keyed by array UID plus the hashCode of the session credentials current at lookup time, or
     * null when there are none. Each credentials set therefore gets its own cached encryption
     * status for the same array.
     */
    private ConcurrentHashMap<Pair<String, Integer>, UpdatingValue<TPDSysEncryptionStatus>> updatingEncryptionStatus =
            new ConcurrentHashMap<>();

    /**
     * Same array-plus-credentials keying as the encryption cache, but for the text returned by
     * checkEKMConfig.
     */
    private ConcurrentHashMap<Pair<String, Integer>, UpdatingValue<String>> updatingCheckEkmMessage =
            new ConcurrentHashMap<>();

    /**
     * The constructor is private, so instances cannot be made with new from other classes. Any
     * instance subscribes itself to SYSTEM notifications on the tracker singleton as soon as it
     * exists.
     */
    private TPDArrayManager() {
        // Listen for system notifications
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.SYSTEM);
    }

    @Override
    public TPDManagerType getLoadType() {
        // Reports this manager as the ARRAY type to code that works with TPDManagerType.
        return TPDManagerType.ARRAY;
    }

    @Override
    public IList<TPDStorageArray> getAllArrays() {
        // Returns the cached list straight from the data store with no connector call, so it
        // reflects the last poll rather than live array state.
        return dataStore.get(TPDStorageArray.class);
    }

    /**
     * Linear scan with an exact, case-sensitive name match. It returns the first match, or null
     * when the store holds no arrays or no name matches. A null arrayName throws
     * NullPointerException because equals is called on it.
     */
    @Override
    public TPDStorageArray getArray(String arrayName) {
        IList<TPDStorageArray> all = dataStore.get(TPDStorageArray.class);
        if (all != null) {
            for (TPDStorageArray array : all) {
                if (arrayName.equals(array.getName())) {
                    return array;
                }
            }
        }
        return null;
    }

    @Override
    public IList<TPDCapacity> getSystemCapacity(TPDStorageArray array) throws TPDException {
        // Capacity rows are filtered by array UID and by the isDomainCapacity attribute set to
        // false; getDomainCapacity below runs the same query with true.
        return dataStore.get(TPDCapacity.class, array.getUID(), "isDomainCapacity", false);
    }

    @Override
    public IList<TPDCapacity> getDomainCapacity(TPDStorageArray array) throws TPDException {
        return dataStore.get(TPDCapacity.class, array.getUID(), "isDomainCapacity", true);
    }

    /**
     * Builds a map from each connected-device position on the port to the object on the far side.
     * The mapper is chosen by what the port is attached to, checked in the order host, disk, peer,
     * remote copy. It returns null when the port's array is not found, when no branch applies, for
     * example a remote-copy port that is neither RCIP nor RCFC, or when the chosen mapper matches
     * nothing.
     */
    @Override
    public Map<TPDDevicePos, TPDPortDevice> mapPortDevices(TPDPort port) {
        Map<TPDDevicePos, TPDPortDevice> devicesMap = null;

        // Find the array corresponding to the localArrayUID
        TPDStorageArray array = findArray(port.getUID());

        if (array == null) {
            return devicesMap;
        }

        // Lookup the connected device given the local port array and local port LPID
        String arrayUID = array.getUID();

        TPDPortType portType = port.getType();

        // The order of these checks matters: a port flagged both host- and disk-connected is
        // mapped as a host port only.
        if (port.isHostConnected()) {
            devicesMap = mapHosts(arrayUID, port.getConnectedTo());
        } else if (port.isDiskConnected()) {
            devicesMap = mapCages(array, port.getConnectedTo());
        } else if (port.isPeer()) {
            // Peer and remote-copy mappings get every known array, because the far end may belong
            // to a different system than the local port.
            IList<TPDStorageArray> systems = dataStore.get(TPDStorageArray.class);
            devicesMap = mapPeerFC(arrayUID, array.getName(), port, systems);
        } else if (port.isRCopy()) {
            if (portType == TPDPortType.RCIP) {
                IList<TPDStorageArray> systems = dataStore.get(TPDStorageArray.class);
                devicesMap = mapRemoteCopyIP(arrayUID, port, systems);
            } else if (portType == TPDPortType.RCFC) {
                IList<TPDStorageArray> systems = dataStore.get(TPDStorageArray.class);
                devicesMap = mapRemoteCopyFC(arrayUID, port, systems);
            }
        }

        return devicesMap;
    }

    @Override
    public IList<TPDSwitch> getSwitches(TPDStorageArray array) {
        return dataStore.get(TPDSwitch.class, array.getUID());
    }

    @Override
    public TPDBaseObject getObject(String UID) {
        // Falls back from the superclass lookup to a walk through every array's components. A
        // TPDException from that walk is logged and swallowed, so callers get null rather than an
        // error.
        TPDBaseObject obj = super.getObject(UID);
        try {
            if (obj == null) {
                obj = findComponent(UID);
            }
        } catch (TPDException ex) {
            logger.error("Failed to find component", ex);
        }
        return obj;
    }

    @Override
    public List<TPDAlert> getMappedAlerts(TPDBaseObject object, boolean onlyNew) {
        // Retrieve the array UID from the given component UID
        String arrayUID = findArrayUID(object.getUID());
        // Get the alerts for this array
        IList<TPDAlert> alerts = dataStore.get(TPDAlert.class, arrayUID);

        return alertsTracker.getAlerts(object, alerts, onlyNew);
    }

    @Override
    public List<TPDAlert> getDisksAlerts(TPDStorageArray array, boolean onlyNew) {
        String arrayUID = array.getUID();

        // Get the alerts for this array
        IList<TPDAlert> alerts = dataStore.get(TPDAlert.class, arrayUID);

        // Same as getMappedAlerts, but matched by the component class TPDSystemDisk across the
        // whole array instead of by one object.
        return alertsTracker.getAlerts(TPDSystemDisk.class, arrayUID, alerts, onlyNew);
    }

    @Override
    public TPDOverallState getWorstArraysState() throws TPDException {
        IList<TPDStorageArray> arrays = getAllArrays();
        return TPDSearchUtil.findWorstState(arrays);
    }

    @Override
    public Integer getMaxDaisyChainLength(TPDStorageArray array, TPDPortType type) throws TPDException {
        // Limits come from per-array constants. Only FC and SAS are accepted and any other type
        // throws, so callers must check the port type first, as getDaisyChains does before
        // calling.
        if (type.equals(TPDPortType.FC)) {
            return TPDConstant.MAX_DAISY_CHAIN_LEN_FC.getValue(array.getUID()).intValue();
        } else if (type.equals(TPDPortType.SAS)) {
            return TPDConstant.MAX_DAISY_CHAIN_LEN_SAS.getValue(array.getUID()).intValue();
        } else {
            throw new TPDException("Unsupported port type in getMaxDaisyChainLength").setArrayIdentifier(array);
        }
    }

    @Override
    public List<TPDDaisyChain> getDaisyChains(TPDStorageArray array) throws TPDException {
        // Pairs of port lpid with respect to drive cage will help in constructing the daisy chain
        List<TPDDaisyChain> chains = new ArrayList<>();
        Map<TPDLpid, List<TPDBaseObject>> cageMap = new HashMap<>();
        List<TPDDriveCage> cages = array.getCages();

        // A missing cage list gives an empty chain list, never null.
        if (cages == null) {
            return chains;
        }

        for (TPDBaseObject cageObj : cages) {
            TPDDriveCage cage = (TPDDriveCage)(cageObj);
            List<TPDCageInterfaceCard> cards = cage.getInterfaceCards();
            for (TPDCageInterfaceCard card : cards) {
                List<TPDCageInterfaceCardPort> ports = card.getPorts();
                for (TPDCageInterfaceCardPort port : ports) {
                    TPDLpid portLpid = port.getNodePort();
                    if (portLpid == null) {
                        // A cage might not be connected to node port
                        continue;
                    }
                    // Get-or-create for the per-port list; put is called every time, which is
                    // harmless for a list that was already stored.
                    List<TPDBaseObject> cageList = cageMap.get(portLpid);
                    if (cageList == null) {
                        cageList = new ArrayList<>();
                    }
                    cageList.add(cage);
                    cageMap.put(portLpid, cageList);
                }
            }
        }

        // Construct the daisy chain for cages connected to ports
        Integer maxLengthFC = this.getMaxDaisyChainLength(array, TPDPortType.FC);
        Integer maxLengthSAS = this.getMaxDaisyChainLength(array, TPDPortType.SAS);
        for (TPDLpid portLpid : cageMap.keySet()) {
            List<TPDBaseObject> cageList = cageMap.get(portLpid);
            // Node ports not found on the array, and ports of any type other than FC or SAS, are
            // skipped without a warning.
            TPDPort port = array.findPort(portLpid);
            if (port != null) {
                TPDPortType type = port.getType();
                if (type.equals(TPDPortType.FC) || type.equals(TPDPortType.SAS)) {
                    TPDDaisyChain chain = null;
                    if (type.equals(TPDPortType.FC)) {
                        chain = new TPDDaisyChain(port, cageList, maxLengthFC);
                    } else {
                        chain = new TPDDaisyChain(port, cageList, maxLengthSAS);
                    }
                    // Set the UID to enable search function
                    TPDUidUtil.setUID(array.getUID(), chain);
                    chains.add(chain);
                }
            }
        }

        return chains;
    }

    @Override
    public void modify(TPDStorageArray array, TPDSetSys setSys) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setSystem(setSys);
            if (apiAdapter.isOperationAllowed(arrayUID, TPDOperation.SET_MIN_PASSWORD_LENGTH)) {
                if (setSys.getMinPasswordLength() != -1) {
                    TPDConstant.setMinPasswordLength(arrayUID, setSys.getMinPasswordLength());
                }
            }
        }
    }

    /**
     * Gets the current date from the array.
     *
     * @return Calendar current date
     * @throws TPDException
     * @see UpdatingValue
     */
    private Calendar getCurrentDate(String arrayUID) throws TPDException {
        // Uncached call to the array. It is the supplier for the date cache and the direct
        // fallback in getCurrentDateInMillis, and it returns null when no connector is available.
        TPDConnector connector = apiAdapter.getConnector(arrayUID);
        return (connector != null) ? connector.getCurrentDate() : null;
    }

    @Override
    public Calendar getCachedCurrentDate(String arrayUID) throws TPDException {
        //setup an exception supplier the UpdatingValue will use to retrieve the value
        //to be cached
        UpdatingValue.ExceptionalSupplier<Calendar> supplier = () -> {
            return getCurrentDate(arrayUID);
        };

        //attempt to retrieve the existing (paused or running) or a new updating value
        UpdatingValue<Calendar> updatingValue = updatingCurrentDate.computeIfAbsent(arrayUID,
                (x) -> {
                    return UpdatingValue.create(supplier,
                            "getCurrentDate",
                            arrayUID);
                });

        //attempt to get a value that may or may not be current
        try {
            return updatingValue.getLatestValue()
                    .orElse(null);
        } catch (IOException e) {
            throw new TPDOperationException(e.getMessage());
        }
    }

    @Override
    public Long getCurrentDateInMillis(String arrayUID) throws TPDException {
        Calendar time = null;

        time = getCachedCurrentDate(arrayUID);

        if (time == null) {
            time = getCurrentDate(arrayUID);
        }

        return (time != null) ? time.getTimeInMillis() : null;
    }

    @Override
    public void locateArray(TPDStorageArray array, TPDLocateSys locateOptions) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateArray(locateOptions);
        }
    }

    @Override
    public void setArrayName(TPDStorageArray array, String name) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setSystem(new TPDSetSys(name));
        }
    }

    /**
     * Uncached call to the array; it serves as the supplier for the encryption-status cache.
     */
    private TPDSysEncryptionStatus getEncryptionStatus(String arrayUID) throws TPDException {
        TPDConnector connector = apiAdapter.getConnector(arrayUID);
        return connector != null ? connector.getEncryptionStatus() : null;
    }

    /**
     * Looks up or creates the cache entry for this array and the current session. The credentials
     * are read from the TPDApiAdapter singleton at call time and handed to a new UpdatingValue
     * through setSessionCredentials. Because computeIfAbsent keeps the first instance, later
     * callers with the same key reuse its supplier and credentials.
     */
    private UpdatingValue<TPDSysEncryptionStatus>
            getEncryptionStatusUpdatingValue(String arrayUID) {
        TPDSessionCredentials sessionCredentials =
                TPDApiAdapter.getInstance().getSessionCredentials();
        Pair<String, Integer> key = Pair.of(arrayUID,
                sessionCredentials == null ? null : sessionCredentials.hashCode());
        //setup an exception supplier the UpdatingValue will use to retrieve the value
        //to be cached
        UpdatingValue.ExceptionalSupplier<TPDSysEncryptionStatus> supplier = () -> {
            return getEncryptionStatus(arrayUID);
        };
        //attempt to retrieve the existing (paused or running) or a new updating value
        return updatingEncryptionStatus.computeIfAbsent(key, (x) -> {
            UpdatingValue updatingValue = UpdatingValue.create(supplier,
                    "getEncryptionStatus",
                    arrayUID);
            updatingValue.setSessionCredentials(sessionCredentials);
            return updatingValue;
        });
    }

    @Override
    public TPDSysEncryptionStatus getCachedEncryptionStatus(String arrayUID)
            throws NoSuchFieldException {
        UpdatingValue<TPDSysEncryptionStatus> updatingValue =
                getEncryptionStatusUpdatingValue(arrayUID);
        //attempt to get a value that may or may not be current
        try {
            Optional<TPDSysEncryptionStatus> cachedEncryptionStatus =
                    updatingValue.getLatestValue();
            // Availability is asked separately from the Optional. Only isValueAvailable decides
            // whether NoSuchFieldException is thrown, and an empty Optional on an available value
            // is returned as null.
            if (!updatingValue.isValueAvailable()) {
                throw new NoSuchFieldException("Cached encryption status is not yet available.");
            }
            return cachedEncryptionStatus.isPresent() ? cachedEncryptionStatus.get() : null;
        } catch (IOException e) {
            logger.error(
                    "An unknown error was returned from the array for 'controlencryption status'."
                            + " There may be a problem with the array.",
                    e);
            Optional<TPDSysEncryptionStatus> oldEncryptionStatus = updatingValue.getOldValue();
            return oldEncryptionStatus.isPresent() ? oldEncryptionStatus.get() : null;
        }
    }

    @Override
    public TPDSysEncryptionStatus getCachedEncryptionStatusWait(String arrayUID)
            throws NoSuchFieldException {
        TPDSysEncryptionStatus encryptionStatus = null;
        TPDApi api = TPDApi.getInstance();
        // The update is requested before the timer starts, so the one-second window covers the
        // fetch triggered here.
        updateCachedEncryptionStatus(arrayUID);

        Stopwatch timer = Stopwatch.createStarted();

        // Wait up to one second for the cached value to become available
        while (timer.elapsed(TimeUnit.MILLISECONDS) < 1000L) {
            try {
                encryptionStatus = api.getArrayManager()
                        .getCachedEncryptionStatus(arrayUID);

                return encryptionStatus;
            } catch (NoSuchFieldException nsfe) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread()
                            .interrupt();
                    throw nsfe;
                }
            }
        }

        throw new NoSuchFieldException("Cached encryption status is not yet available.");
    }

    @Override
    public void updateCachedEncryptionStatus(String arrayUID) {
        UpdatingValue<TPDSysEncryptionStatus> updatingValue =
                getEncryptionStatusUpdatingValue(arrayUID);
        updatingValue.updateNow();
    }

    @Override
    public String controlEncryption(TPDStorageArray array, TPDSysEncryptionOp op)
            throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.controlEncryption(op);
        }
        return null;
    }

    @Override
    public void setLicense(TPDStorageArray array, String license) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setLicense(new TPDBaseOp(license));
        }
    }

    @Override
    public long tuneSystem(TPDStorageArray array, TPDTuneSystem tune) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return -1L;
        }
        return conn.tuneSystem(tune);
    }

    @Override
    public long refreshSnapspace(TPDStorageArray array) throws TPDException {
        TPDConnector conn = apiAdapter.getConnector(array.getArrayUID());
        if (conn == null) {
            return -1L;
        }
        // update snapspace
        return conn.updateSnapspace();
    }

    @Override
    public void setCageLocation(TPDDriveCage cage, String location) throws TPDException {
        String arrayUID = cage.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setCage(new TPDSetCage(cage.getName(), cage.getType()
                    .toString(), location, null));
        }
    }

    @Override
    public void locateCage(TPDDriveCage cage, TPDLocateCage locateCage) throws TPDException {
        String arrayUID = cage.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateCage(locateCage);
        }
    }

    @Override
    public void
            locateCagePort(TPDDriveCage cage, TPDLocateCagePort locateCagePort) throws TPDException {
        String arrayUID = cage.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateCage(locateCagePort);
        }
    }

    @Override
    public void locateInterfaceCard(TPDDriveCage cage, TPDLocateCageIfCard locateCageIfCard)
            throws TPDException {
        String arrayUID = cage.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateCage(locateCageIfCard);
        }
    }

    @Override
    public void locateCageCoolingFan(TPDDriveCage cage, TPDLocateCageCoolingFan locateCageCoolingFan)
            throws TPDException {
        String arrayUID = cage.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateCage(locateCageCoolingFan);
        }
    }

    @Override
    public void
            locateCagePowerSupply(TPDDriveCage cage, TPDLocateCagePsu locateCagePsu) throws TPDException {
        String arrayUID = cage.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateCage(locateCagePsu);
        }
        TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.CAGE);
    }

    @Override
    public void locateMagazine(TPDDriveCage cage, TPDLocateCageMag locateCageMag) throws TPDException {
        String arrayUID = cage.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateCage(locateCageMag);
        }
    }

    @Override
    public void locateNode(TPDControllerNode node, TPDLocateNode locateOptions) throws TPDException {
        String arrayUID = node.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateNode(locateOptions);
        }
    }

    @Override
    public void locateNodeBattery(TPDControllerNode node, TPDLocateNodeComponent locateOptions)
            throws TPDException {
        String arrayUID = node.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateNodeBattery(locateOptions);
        }
    }

    @Override
    public void
            locateNodeDrive(TPDControllerNode node, TPDLocateNodeComponent locateOptions) throws TPDException {
        String arrayUID = node.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateNodeDrive(locateOptions);
        }
    }

    @Override
    public void locateNodeFan(TPDControllerNode node, TPDLocateNodeComponent locateOptions)
            throws TPDException {
        String arrayUID = node.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateNodeFan(locateOptions);
        }
    }

    @Override
    public void locateNodePciSlot(TPDControllerNode node, TPDLocateNodeComponent locateOptions)
            throws TPDException {
        String arrayUID = node.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateNodePciSlot(locateOptions);
        }
    }

    @Override
    public void locateNodePowerSupply(TPDControllerNode node, TPDLocateNodeComponent locateOptions)
            throws TPDException {
        String arrayUID = node.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.locateNodePowerSupply(locateOptions);
        }
    }

    @Override
    public void resetBatteryLog(TPDControllerNode node) throws TPDException {
        String arrayUID = node.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setBattery(new TPDSetBattery(node.getID()));
        }
    }

    @Override
    public void resetPort(TPDPort port, boolean reloadFW) throws TPDException {
        TPDPortType type = port.getType();

        // Port reset is supported for FC, RCFC, FCoE, iSCSI, CNA and SAS ports only
        String arrayUID = findArrayUID(port.getUID());
        if (type != TPDPortType.FC && type != TPDPortType.RCFC && type != TPDPortType.FCOE &&
                type != TPDPortType.ISCSI && type != TPDPortType.CNA && type != TPDPortType.SAS) {
            throw new TPDException("Operation allowed for FC and iSCSI port only").setArrayIdentifier(arrayUID);
        }

        // Reset the specified port
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // The array identifies the port by the string form of its LPID; reloadFW is passed
            // along unchanged.
            conn.resetPort(new TPDResetPort(port.getLpid()
                    .toString(), reloadFW));
        }
    }

    @Override
    public void labelPort(TPDPort port, String label) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.labelPort(new TPDSingleParamOp(port.getLpid()
                    .toString(), label));
        }
    }

    @Override
    public TPDPort setPortOffline(TPDPort port) throws TPDException {
        // Find the array corresponding to the localArrayUID
        String arrayUID = findArrayUID(port.getUID());

        if (port.getType() != TPDPortType.FC && port.getType() != TPDPortType.RCFC &&
                port.getType() != TPDPortType.FCOE && port.getType() != TPDPortType.ISCSI && port.getType() != TPDPortType.SAS) {
            throw new TPDException("Operation allowed for FC, SAS and iSCSI port only").setArrayIdentifier(arrayUID);
        }

        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setPortOffline(new TPDBaseOp(port.getLpid()
                    .toString()));
            if (port.getType() == TPDPortType.FC) {
                long giveUpTime = System.currentTimeMillis() + TIMEOUT_PORT_TO_OFFLINE_MS;
                // Query the array down to the id level will force a data store update. Although the ports may be reset as part of this operation,
                // waiting here provides visual feedback that we are waiting on a response from the array for faster feeling response.
                do {
                    // Each pass fetches fresh port data from the array, not the cache. Matching by
                    // UID replaces the local port reference, so the offline check below sees the
                    // latest state; if no port matches, the previous object is checked again.
                    Map<TPDPortType, List<TPDPort>> portMap = conn.getPorts(TPDPortType.FC);
                    List<TPDPort> portList = portMap.get(TPDPortType.FC);
                    if (portList != null) {
                        for (TPDBaseObject portObj : portList) {
                            TPDFCPort p = (TPDFCPort) portObj;
                            if (p.getUID()
                                    .equals(port.getUID())) {
                                port = p;
                                break;
                            }
                        }
                    }
                    // Check if port has been reset or timer has expired. if not, sleep for 2000 msec.
                    if (port.isOffline()) {
                        break;
                    }
                    try {
                        // An interrupt ends the wait early; the check after the loop then decides
                        // whether to throw.
                        Thread.sleep(2000);
                    } catch (InterruptedException quit) {
                        break;
                    }
                } while (giveUpTime > System.currentTimeMillis());

                if (!port.isOffline()) {
                    // 120000 ms converts to 2, so the message reads as not offline within 2
                    // minutes.
                    long mins = TimeUnit.MINUTES.convert(TIMEOUT_PORT_TO_OFFLINE_MS, TimeUnit.MILLISECONDS);
                    throw new TPDException("ERROR: " + port.getName() + " could not be put offline within " +
                            Long.toString(mins) + " minutes").setArrayIdentifier(arrayUID);
                }
            }

            // kick off a poll for setportoffline
            // 60s behind
            TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.PORT, 60);

            // Returns the cached copy of the port. _configurePort treats a null result as a
            // failure to take the port offline.
            return refreshPortObjFromCache(port);
        }
        return null;
    }

    @Override
    public List<String> setPortOfflineWarnings(TPDPort port) {
        if (port.getType() != TPDPortType.FC && port.getType() != TPDPortType.RCFC &&
                port.getType() != TPDPortType.FCOE && port.getType() != TPDPortType.ISCSI && port.getType() != TPDPortType.SAS) {
            return new ArrayList<>();
        }
        return getPortOfflineWarnings(port);
    }

    private boolean configPort(String arrayUID, TPDFCPort port, TPDControlPortFC controlPort)
            throws TPDException {
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            controlPort.setName(port.getLpid()
                    .toString());
            conn.configurePort(controlPort);
            return true;
        }
        return false;
    }

    @Override
    public void configurePort(TPDFCPort port, TPDControlPortFC controlPort) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        configPort(arrayUID, port, controlPort);
    }

    /**
     * Configure virtual port of NPIV.
     *
     * @param port the physical FC port
     * @param controlPort the port configuration to apply
     * @throws TPDException if the virtual ports are not available after retrying
     */
    public void configureVirtPort(TPDFCPort port, TPDControlPortFC controlPort) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.configureVirtPort(controlPort);

            // After the virtual-port settings are sent, this check runs through TPDRetryExecutable
            // with 3 and 20 seconds, whose own rules decide how often it repeats. Each run
            // schedules a PORT poll and then throws unless the cached FC port with the same name
            // has exactly getVirtPortCount virtual ports, each with a port WWN.
            new TPDRetryExecutable() {
                @Override
                public void run() throws TPDException {
                    // Kick off a poll for virtual port information and wait for it
                    TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.PORT, 10);

                    TPDBaseObject arrayObj = dataStore.get(arrayUID);
                    if (arrayObj != null) {
                        TPDStorageArray stArr = (TPDStorageArray) arrayObj;
                        //Verify there are Virtual Ports created
                        List<TPDFCPort> allPorts = stArr.getFCPorts();
                        TPDFCPort peerPort = null;
                        for (TPDBaseObject pObj : allPorts) {
                            if (pObj.getName()
                                    .equals(port.getName())) {
                                peerPort = (TPDFCPort) pObj;
                                // With a requested count of zero or less, finding the port is
                                // enough and nothing is verified. If no port matches by name, the
                                // run also completes without an error.
                                if (controlPort.getVirtPortCount() > 0) {
                                    if (peerPort.getVirtPorts() == null) {
                                        throw new TPDException("All NPIV ports are not created yet or not available")
                                                .setArrayIdentifier(arrayUID);
                                    }
                                    if (peerPort.getVirtPorts()
                                            .size() != controlPort.getVirtPortCount()) {
                                        throw new TPDException("All NPIV ports are not created yet or not available")
                                                .setArrayIdentifier(arrayUID);
                                    }
                                    List<TPDVirtPort> virtPorts = peerPort.getVirtPorts();
                                    for (TPDVirtPort virtPort: virtPorts) {
                                        if (virtPort.getPortWWN() == null) {
                                            throw new TPDException("All NPIV PortWWN is not available")
                                                    .setArrayIdentifier(arrayUID);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        // A missing array fails the run in the same way as incomplete virtual
                        // ports.
                        throw new TPDException("Storage Array ID not found").setArrayIdentifier(arrayUID);
                    }
                }
            }.execute(3, 20L, TimeUnit.SECONDS);
        }
    }

    @Override
    public TPDFCPort configurePortAndWait(TPDFCPort port, TPDControlPortFC controlPort) throws TPDException {

        configurePort(port, controlPort);
        configureVirtPort(port, controlPort);

        TPDBaseObject portObj = null;
        String arrayUID = findArrayUID(port.getUID());

        TPDBaseObject arrayObj = dataStore.get(arrayUID);
        if (arrayObj != null) {
            TPDStorageArray stArr = (TPDStorageArray) arrayObj;
            List<TPDFCPort> allPorts = stArr.getFCPorts();
            for (TPDBaseObject pObj : allPorts) {
                if (pObj.getName()
                        .equals(port.getName())) {
                    portObj = pObj;
                    break;
                }
            }
        }

        return portObj == null ? null : (TPDFCPort) portObj;
    }

    @Override
    public List<String> configurePortWarnings(TPDFCPort port, TPDControlPortFC controlPort) {
        List<String> warnings = new ArrayList<>();
        String warn = null;
        boolean hostWarnSet = false;

        TPDXlatType mode = controlPort.getMode();
        if (mode != null) {
            TPDPort partner = findPartner(port);
            if (partner != null) {
                if (partner instanceof TPDSASPort) {
                    addActiveDiskWarning((TPDSASPort) partner, warnings, true);
                }
                addActiveHostWarning(partner, warnings, true);
            }
            addActiveDiskWarning(port, warnings, false);
            addActiveHostWarning(port, warnings, false);
            hostWarnSet = true;
        }

        // For LSI ports,If control port connection type is not the same as
        // its current connection type, we add a warning that both this port and
        // its partner will be affected.
        TPDXlatType ct = controlPort.getConnectionType();
        if (ct != null) {
            if (isPortLSI(port)) {
                // Compares type IDs rather than objects, so two instances of the same connection
                // type count as unchanged.
                if (!ct.getID()
                        .equals(port.getConnectionType()
                        .getID())) {
                    TPDPort partner = findPartner(port);

                    // Without a partner port no connection-type warning is added, even when the
                    // type changes.
                    if (partner != null) {
                        warn = TPDI18N.formatWithBundle("LOCALIZED_API", "Warning.PORT_CONN_TYPE",
                                port.getConnectionType()
                                        .getDescription(),
                                ct.getDescription(),
                                port.getLpid()
                                        .toString(),
                                partner.getLpid()
                                        .toString());
                        warnings.add(warn);
                    }
                }
            }
            if (!hostWarnSet) {
                addActiveHostWarning(port, warnings, false);
                hostWarnSet = true;
            }
        }

        if (controlPort.getClass2Support() != null
                || controlPort.getInterruptCoalesce() != null
                || controlPort.getVCN() != null
                || controlPort.getSpeed() != null) {
            if (!hostWarnSet) {
                addActiveHostWarning(port, warnings, false);
            }
        }

        return warnings;
    }

    @Override
    public void nameServerSync(TPDFCPort port) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.nameServerSync(new TPDBaseOp(port.getLpid()
                    .toString()));
        }
    }

    @Override
    public void loopInitPrimitive(TPDFCPort port, TPDDriveCage cage) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        String cageName = (cage == null) ? null : cage.getName();
        if (conn != null) {
            conn.loopInitPrimitive(new TPDSingleParamOp(port.getLpid()
                    .toString(), cageName));
        }
    }

    @Override
    public void configurePort(TPDRCIPPort port, TPDControlPortRCIP controlPort) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        controlPort.setName(port.getLpid()
                .toString());
        if (conn != null) {
            conn.configurePort(controlPort);
        }
    }

    @Override
    public void setPortState(TPDRCIPPort port, boolean stateUP) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setPortState(new TPDSetPortStateRCIP(port.getLpid()
                    .toString(), stateUP));
        }
    }

    @Override
    public void clearPort(TPDRCIPPort port) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);

        boolean update = false;

        // If gateway is set, reset it first
        if (port.getActiveGatewayAddress() != null) {
            TPDControlPortRCIP controlPort = new TPDControlPortRCIP();
            controlPort.setGwAddress("0.0.0.0");
            controlPort.setName(port.getLpid()
                    .toString());
            if (conn != null) {
                conn.configurePort(controlPort);
                update = true;
            }
        }

        // Now reset ip address
        if (port.getActiveIPAddress() != null || port.getActiveSubnetMask() != null) {
            TPDControlPortRCIP controlPort = new TPDControlPortRCIP();
            controlPort.setIpAddress("0.0.0.0");
            controlPort.setSubnetMask("0.0.0.0");
            controlPort.setName(port.getLpid()
                    .toString());
            if (conn != null) {
                conn.configurePort(controlPort);
                update = true;
            }
        }

    }

    @Override
    public String ping(TPDRCIPPort port, TPDPingPortRCIP pingPort) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            pingPort.setName(port.getLpid()
                    .toString());
            return conn.pingPort(pingPort);
        }
        return null;
    }

    @Override
    public void initializePort(TPDFCPort port) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.initializeRcfcPort(new TPDBaseOp(port.getLpid()
                    .toString()));
        }
    }

    @Override
    public void clearPort(TPDFCPort port) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.clearRcfcPort(new TPDBaseOp(port.getLpid()
                    .toString()));
        }
    }

    @Override
    public TPDISCSIPort configurePortAndWait(TPDISCSIPort port, TPDControlPortISCSI controlPort) throws TPDException {
        // This is required as DHCP and static IP address configuration is not supported at the same time
        if (controlPort.isDHCP() != null && controlPort.isDHCP()) {
            // Clear static IP address
            this.clearPort(port, null);
        }

        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        controlPort.setName(port.getLpid()
                .toString());
        if (conn != null) {
            conn.configurePort(controlPort);
            TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.PORT, 0);
        }

        return refreshPortObjFromCache(port);
    }

    private <T extends TPDPort> T refreshPortObjFromCache(T port) {
        // Passes null so the array UID is looked up from the port UID.
        return refreshPortObjFromCache(port, null);
    }

    private <T extends TPDPort> T refreshPortObjFromCache(T port, String arrayUID) {
        // Returns the port with the same LPID from the cached array. The passed object comes back
        // only when the array itself is not cached; if the array is cached but the port is
        // missing, the result is null. The cast to T is unchecked.
        if (arrayUID == null) {
            arrayUID = findArrayUID(port.getUID());
        }

        TPDBaseObject arrayObj = dataStore.get(arrayUID);
        if (arrayObj != null) {
            TPDStorageArray stArr = (TPDStorageArray) arrayObj;
            return (T) stArr.findPort(port.getLpid());
        }
        return port;
    }

    @Override
    public void clearPort(TPDISCSIPort port, String vlanId) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.clearIscsiPort(new TPDSingleParamOp(port.getLpid()
                    .toString(), vlanId));
        }
    }

    @Override
    public void ping(TPDISCSIPort port, TPDPingPortISCSI pingPort) throws TPDException {
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            pingPort.setName(port.getLpid()
                    .toString());
            conn.pingPort(pingPort);
        }
    }

    @Override
    public TPDPort configurePortAndWait(TPDFCPort port, TPDControlPortISCSI controlPort) throws TPDException {
        // CNA mode is configured when iSCSI port is being configured
        _configurePort(port, controlPort, 0);

        return refreshPortObjFromCache(port);
    }

    @Override
    public void configurePort(TPDISCSIPort port, TPDControlPortFC controlPort) throws TPDException {

        _configurePort(port, controlPort);

    }

    @Override
    public String getNTPServer(TPDStorageArray stArray) {
        return stArray.getNTPServer();
    }

    @Override
    public List<String> copyNTPServers(TPDStorageArray srcArray, TPDStorageArray dstArray)
            throws TPDException {
        List<String> copiedNTPServers = new ArrayList<>();
        String srcNTPServerStr = getNTPServer(srcArray);
        if (StringUtils.isNotEmpty(srcNTPServerStr)) {
            HashSet<String> srcNTPServers = new HashSet<>(Arrays.asList(srcNTPServerStr.split("\\s+")));
            String dstNTPServerStr = getNTPServer(dstArray);
            if (StringUtils.isNotEmpty(dstNTPServerStr)) {
                HashSet<String> dstNTPServers = new HashSet<>(Arrays.asList(dstNTPServerStr.split("\\s+")));
                srcNTPServers.removeAll(dstNTPServers);
            }

            List<String> exceptions = new ArrayList<>();
            if (!srcNTPServers.isEmpty()) {
                // HashSet iteration order is unspecified, so servers are sent in no guaranteed
                // order.
                for (String srcNTPServer : srcNTPServers) {
                    try {
                        // The cast selects the String constructor overload of TPDSetSys; only the
                        // NTP server field is set afterwards.
                        TPDSetSys setCmd = new TPDSetSys((String) null);
                        setCmd.setNtpServer(srcNTPServer);
                        modify(dstArray, setCmd);
                        copiedNTPServers.add(srcNTPServer);
                    } catch (TPDException e) {
                        exceptions.add(srcNTPServer + ": " + e.getLocalizedMessage());
                    }
                }
            }

            if (!exceptions.isEmpty()) {
                throw new TPDException(String.join("  ", exceptions)).setArrayIdentifier(srcArray);
            }
        }

        return copiedNTPServers;
    }

    @Override
    public TPDSyslogConfig previewCopySyslogConfig(TPDStorageArray src, TPDStorageArray dst)
            throws TPDException {
        TPDSyslogConfig config =
                new TPDSyslogConfig(src.getParameters()
                        .isRemoteSysLog(),
                        src.getParameters()
                                .getRemoteSysLogHost());
        return config.isEmpty() ? null : config;
    }

    @Override
    public TPDSyslogConfig copySyslogConfig(TPDStorageArray src, TPDStorageArray dst)
            throws TPDException {
        TPDSyslogConfig config = previewCopySyslogConfig(src, dst);
        if (config != null) {
            TPDSetSys setCmd = new TPDSetSys((String) null);
            setCmd.setRemoteSysLog(config.isRemSyslog());
            setCmd.setRemoteSysLogHost(config.getRemSyslogHost());
            modify(dst, setCmd);
        }

        return config;
    }

    @Override
    public TPDBaseObject getSNMPConfig(TPDStorageArray stArray) throws TPDException {
        TPDConnector conn = apiAdapter.getConnector(stArray.getUID());
        if (conn != null) {
            return conn.getSNMPConfig();
        }
        return null;
    }

    @Override
    public TPDVASAConfig getVASAConfig(TPDStorageArray stArray) throws TPDException {
        TPDConnector conn = apiAdapter.getConnector(stArray.getUID());
        if (conn != null) {
            return conn.getVasaConfig();
        }
        return null;
    }

    @Override
    public void setSNMPConfig(TPDStorageArray stArray, TPDUpdateSNMPConfig config)
            throws TPDException {
        TPDConnector conn = apiAdapter.getConnector(stArray.getUID());
        if (conn != null) {
            conn.setSNMPConfig(config);
        }
    }

    private TPDUpdateSNMPConfig getUpdateSNMPConfigChanges(TPDStorageArray src, TPDStorageArray dst)
            throws TPDException {
        TPDBaseObject srcConfig = getSNMPConfig(src);
        TPDBaseObject dstConfig = getSNMPConfig(dst);
        TPDUpdateSNMPConfig uConfig = null;

        // If dest doesn't have an SNMP config, return the config from the source
        if (dstConfig == null || ((TPDSNMPConfig) dstConfig).isEmpty()) {
            uConfig = new TPDUpdateSNMPConfig(((TPDSNMPConfig) srcConfig));
        } else if (srcConfig == null || ((TPDSNMPConfig) srcConfig).isEmpty()) {
            // Nothing to copy if the source config is missing or empty
            return null;
        } else {
            uConfig = new TPDUpdateSNMPConfig(((TPDSNMPConfig) srcConfig));

            TPDSNMPConfig dConf = (TPDSNMPConfig) dstConfig;
            List<TPDSNMPMgr> sManagers = uConfig.getManagers();
            List<TPDSNMPMgr> dManagers = dConf.getManagers();

            // Remove managers if already existing with same config in destination
            List<TPDSNMPMgr> mansToSet = new ArrayList<>();
            // Manager filtering runs only when both sides have managers; otherwise the source list
            // is kept whole.
            if (sManagers != null && !sManagers.isEmpty() && dManagers != null &&
                    !dManagers.isEmpty()) {
                for (TPDSNMPMgr sMan : sManagers) {
                    boolean atDest = false;
                    for (TPDSNMPMgr dMan : dManagers) {
                        // Managers match on IP address ignoring case plus an equal port; a
                        // different port on the same IP counts as new.
                        if (sMan.getIpAddress()
                                .equalsIgnoreCase(dMan.getIpAddress()) &&
                                sMan.getPort()
                                        .equals(dMan.getPort())) {
                            atDest = true;
                            break;
                        }
                    }

                    if (!atDest) {
                        mansToSet.add(sMan);
                    }
                }

                uConfig.setManagers(mansToSet);
            }

            // Remove community names that are already in destination
            if (uConfig.getCommunityReadPassword() != null &&
                    dConf.getCommunityReadPassword() != null &&
                    uConfig.getCommunityReadPassword()
                            .equals(dConf.getCommunityReadPassword())) {
                uConfig.setCommunityReadPassword(null);
            }
            if (uConfig.getCommunityWritePassword() != null &&
                    dConf.getCommunityWritePassword() != null &&
                    uConfig.getCommunityWritePassword()
                            .equals(dConf.getCommunityWritePassword())) {
                uConfig.setCommunityWritePassword(null);
            }
            if (uConfig.getCommunityReadWritePassword() != null &&
                    dConf.getCommunityReadWritePassword() != null &&
                    uConfig.getCommunityReadWritePassword()
                            .equals(dConf.getCommunityReadWritePassword())) {
                uConfig.setCommunityReadWritePassword(null);
            }

        }

        return uConfig;
    }

    @Override
    public TPDBaseObject copySNMPConfig(TPDStorageArray src, TPDStorageArray dst)
            throws TPDException {
        TPDUpdateSNMPConfig uConfig = getUpdateSNMPConfigChanges(src, dst);
        if (uConfig != null && !uConfig.isEmpty()) {
            setSNMPConfig(dst, uConfig);
        }
        return uConfig;
    }

    ///////////////////////// Private Methods ///////////////////////////////////////
    // Find the component with the given UID
    private TPDBaseObject findComponent(String compUID) throws TPDException {
        TPDBaseObject component = null;

        IList<TPDStorageArray> all = getAllArrays();
        for (TPDStorageArray array : all) {
            component = array.findComponent(compUID);
            if (component != null) {
                break;
            }
        }
        return component;
    }

    private boolean hasConnectedHosts(TPDPort port) throws TPDException {
        // True only for host-connected ports that report a nonzero connected count.
        if (port.isHostConnected()) {
            return port.getConnectedToCount() != 0;
        } else {
            return false;
        }
    }

    private boolean hasConnectedDisks(TPDSASPort port) throws TPDException {
        // Same test as hasConnectedHosts, but for disk-connected ports.
        if (port.isDiskConnected()) {
            return port.getConnectedToCount() != 0;
        } else {
            return false;
        }
    }

    private TPDPort findPartner(TPDPort port) {
        // find the partner port
        TPDStorageArray array = super.findArray(port);

        TPDLpid partnerLpid = port.getPartnerLpid();
        return partnerLpid != null ? (array.findPort(partnerLpid)) : null;
    }

    private boolean isPortLSI(TPDPort port) {
        return checkPortMfg(port, "LSI");
    }

    private boolean isPortQLOGIC(TPDPort port) {
        return checkPortMfg(port, "QLOGIC");
    }

    // Check whether the PCI card of this port is made by the given manufacturer
    private boolean checkPortMfg(TPDPort port, String mfg) {

        TPDStorageArray array = super.findArray(port);
        TPDPCICard card = array.getPCICard(port);

        if (card.getManufacturer()
                .compareToIgnoreCase(mfg) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * look for active hosts and in the case of an iSCSI port an active partner
     *
     * @param port - port to be set offline
     * @return warnings if any
     */
    private List<String> getPortOfflineWarnings(TPDPort port) {
        List<String> warnings = new ArrayList<>();

        // QLogic iSCSI ports affect their partner port when being set offline.
        if (isPortQLOGIC(port) && port.getType() == TPDPortType.ISCSI) {
            // add partner warning
            TPDPort partner = findPartner(port);
            if (partner != null) {
                addActiveHostWarning(partner, warnings, true);
            }
        }

        // add active disks for FC and SAS ports
        if ((port instanceof TPDFCPort) || (port instanceof TPDSASPort)) {
            addActiveDiskWarning((TPDSASPort) port, warnings, false);
        }
        addActiveHostWarning(port, warnings, false);

        return warnings;
    }

    // Adds an active host warning
    private void addActiveHostWarning(TPDPort port, List<String> warnings, boolean partner) {
        // Uses the partner message key when partner is true. No hosts means no warning, and a
        // TPDException is logged at debug level only, so it never reaches the caller.
        try {
            String key = "Warning.PORT_ACTIVE_HOSTS";
            if (partner) {
                key = "Warning.PRTNR_PORT_ACTIVE_HOSTS";
            }
            if (hasConnectedHosts(port)) {
                String warn =
                        TPDI18N.formatWithBundle("LOCALIZED_API", key, port.getLpid()
                                .toString());
                warnings.add(warn);
            }
        } catch (TPDException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(ex.getMessage(), ex);
            }
        }
    }

    // Adds an active disk warning
    private void addActiveDiskWarning(TPDSASPort port, List<String> warnings, boolean partner) {
        // Same pattern as addActiveHostWarning, for ports with disks connected.
        try {
            String key = "Warning.PORT_ACTIVE_DISKS";
            if (partner) {
                key = "Warning.PRTNR_PORT_ACTIVE_DISKS";
            }
            if (hasConnectedDisks(port)) {
                String warn =
                        TPDI18N.formatWithBundle("LOCALIZED_API", key, port.getLpid()
                                .toString());
                warnings.add(warn);
            }
        } catch (TPDException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(ex.getMessage(), ex);
            }
        }
    }

    private Map<TPDDevicePos, TPDPortDevice> mapHosts(String arrayUID, List<TPDDevicePos> devices) {
        // Looks up hosts by the string forms of the device positions in one data-store call, then
        // keeps the positions whose name resolves. Returns null instead of an empty map when
        // nothing matched.
        if (devices == null) {
            return null;
        }
        Map<String, TPDHost> name2objs =
                dataStore.mapByName(TPDHost.class, arrayUID, TPDCollectionUtil.toStrings(devices));
        if (name2objs == null) {
            return null;
        }

        Map<TPDDevicePos, TPDPortDevice> map = new HashMap<>();
        for (TPDDevicePos pos : devices) {
            TPDBaseObject object = name2objs.get(pos.toString());
            if (object != null) {
                map.put(pos, new TPDPortDevice(arrayUID, object));
            }
        }

        return !map.isEmpty() ? map : null;
    }

    private Map<TPDDevicePos, TPDPortDevice> mapCages(TPDStorageArray array, List<TPDDevicePos> devices) {
        // Same pattern as mapHosts, but against the array's own name-to-cage map.
        if (devices == null) {
            return null;
        }

        Map<String, TPDDriveCage> name2objs = array.cagesByName();
        if (name2objs == null) {
            return null;
        }

        String arrayUID = array.getUID();
        Map<TPDDevicePos, TPDPortDevice> map = new HashMap<>();
        for (TPDDevicePos pos : devices) {
            TPDDriveCage object = name2objs.get(pos.toString());
            if (object != null) {
                map.put(pos, new TPDPortDevice(arrayUID, object));
            }
        }

        return !map.isEmpty() ? map : null;
    }

    private Map<TPDDevicePos, TPDPortDevice> mapRemoteCopyIP(String arrayUID,
            TPDPort port,
            Iterable<TPDStorageArray> systems) {
        List<TPDDevicePos> devices = port.getConnectedTo();
        if (devices == null) {
            return null;
        }

        String portIP = ((TPDRCIPPort) port).getActiveIPAddress();
        Map<TPDDevicePos, TPDPortDevice> map = new HashMap<>();
        for (TPDStorageArray systemObj : systems) {
            String remoteArrayUID = systemObj.getUID();
            if (remoteArrayUID.equals(arrayUID)) {
                continue;
            }
            List<TPDRCIPPort> remotePorts = systemObj.getRCIPPorts();
            if (remotePorts == null) {
                continue;
            }
            for (TPDBaseObject remotePortObj : remotePorts) {
                TPDRCIPPort remotePort = (TPDRCIPPort) remotePortObj;
                for (TPDDevicePos pos : devices) {
                    if (isConnected(pos, portIP, remotePort)) {
                        map.put(pos, new TPDPortDevice(remoteArrayUID, remotePort));
                    }
                }
                if (map.size() == devices.size()) {
                    break;
                }
            }
        }

        return !map.isEmpty() ? map : null;
    }

    private boolean isConnected(TPDDevicePos pos, String localPortIP, TPDRCIPPort remotePort) {
        // Checks both directions: the remote port's active IP must equal the device on the local
        // position, and the remote port must list the local IP among its own connections. Device
        // values are cast to String, so positions here must hold String devices.
        String remoteIP = remotePort.getActiveIPAddress();
        if (TPDStringUtil.nonNullEquals(remoteIP,
                (String) (pos.getDevice()))) {
            List<TPDDevicePos> remoteDevices = remotePort.getConnectedTo();
            if (remoteDevices == null) {
                return false;
            }
            for (TPDDevicePos remotePos : remoteDevices) {
                if (TPDStringUtil.nonNullEquals(localPortIP, (String) (remotePos.getDevice()))) {
                    return true;
                }
            }
        }

        return false;
    }

    private Map<TPDDevicePos, TPDPortDevice> mapRemoteCopyFC(String arrayUID,
            TPDPort port,
            Iterable<TPDStorageArray> systems) {
        List<TPDDevicePos> devices = port.getConnectedTo();
        if (devices == null) {
            return null;
        }

        BigInteger portWWN = ((TPDFCPort) port).getPortWWN();
        Map<TPDDevicePos, TPDPortDevice> map = new HashMap<>();
        for (TPDStorageArray systemObj : systems) {
            String remoteArrayUID = systemObj.getUID();
            if (remoteArrayUID.equals(arrayUID)) {
                continue;
            }
            List<TPDFCPort> remotePorts = systemObj.getRCFCPorts();
            if (remotePorts == null) {
                continue;
            }
            for (TPDBaseObject remotePortObj : remotePorts) {
                TPDFCPort remotePort = (TPDFCPort) remotePortObj;
                for (TPDDevicePos pos : devices) {
                    if (isConnected(pos, portWWN, remotePort)) {
                        map.put(pos, new TPDPortDevice(remoteArrayUID, remotePort));
                    }
                }
                if (map.size() == devices.size()) {
                    break;
                }
            }
        }

        return !map.isEmpty() ? map : null;
    }

    private boolean isConnected(TPDDevicePos pos, BigInteger localPortWWN, TPDFCPort remotePort) {
        // Checks both directions with BigInteger WWNs: the remote WWN must equal the local
        // position's device, and the local WWN must appear among the remote port's connections.
        BigInteger remoteWWN = remotePort.getPortWWN();
        if (TPDCompareUtil.equals(remoteWWN,
                (BigInteger) (pos.getDevice()))) {
            List<TPDDevicePos> remoteDevices = remotePort.getConnectedTo();
            if (remoteDevices == null) {
                return false;
            }
            for (TPDDevicePos remotePos : remoteDevices) {
                if (TPDCompareUtil.equals(localPortWWN,
                        (BigInteger) (remotePos.getDevice()))) {
                    return true;
                }
            }
        }

        return false;
    }

    private void waitForPortReset(TPDPort port, TPDPortType portType) throws TPDException {
        // Polls the array every 2 s, up to TIMEOUT_PORT_TO_RESET_MS, matching the port by LPID in
        // the list for portType, until it is no longer pending reset. It returns quietly without a
        // connector and throws if the port is still pending when the loop ends. Callers pass the
        // type the port is being switched to.
        String arrayUID = findArrayUID(port.getUID());
        long giveUpTime = System.currentTimeMillis() + TIMEOUT_PORT_TO_RESET_MS;
        String portState = null;
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        do {
            // Query the array down to the id level will force a data store update. Although the
            // ports may be reset as part of this operation, waiting here provides visual feedback
            // that we are waiting on a response from the array for faster feeling response.
            Map<TPDPortType, List<TPDPort>> portMap = conn.getPorts(portType);
            List<TPDPort> portList = portMap.get(portType);
            if (portList != null) {
                for (TPDBaseObject portObj : portList) {
                    TPDPort p = (TPDPort) portObj;
                    if (p.getLpid()
                            .equals(port.getLpid())) {
                        port = p;
                        break;
                    }
                }
            }
            // Check if port has been reset or timer has expired. if not, sleep for 2000 msec.
            if (!port.isPendingReset()) {
                break;
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException quit) {
                break;
            }
        } while (giveUpTime > System.currentTimeMillis());

        if (port.isPendingReset()) {
            // The message gives the timeout in whole minutes, which is 2 here.
            long mins = TimeUnit.MINUTES.convert(TIMEOUT_PORT_TO_OFFLINE_MS, TimeUnit.MILLISECONDS);
            throw new TPDException(String.format("ERROR: Port %s was still in the pending reset state after %d minutes", port.getName(), mins)).setArrayIdentifier(arrayUID);
        }
    }

    private void _configurePort(TPDPort port, TPDControlPortISCSI controlPort, int waitTime) throws TPDException {
        // For CNA or FCoE ports, it first switches CNA mode with true, polls, refreshes the port
        // from the cache, waits out any pending reset, and takes the port offline, throwing if
        // that returns null. Only then is controlPort sent. A waitTime of 0 or more schedules a
        // PORT poll with that value; a negative one skips the poll.
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        controlPort.setName(port.getLpid()
                .toString());
        if (conn != null) {
            if (port.getType() == TPDPortType.CNA || port.getType() == TPDPortType.FCOE) {
                conn.configureCNA(port.getLpid(), true);
                TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.PORT, 0);
                //check port state
                port = refreshPortObjFromCache(port, arrayUID);
                if (port.isPendingReset()) {
                    waitForPortReset(port, TPDPortType.ISCSI);
                }
                if (setPortOffline(port) == null) {
                    throw new TPDException("Port could not be put offline for additional configuration after setting CNA mode").setArrayIdentifier(arrayUID);
                }
            }
            conn.configurePort(controlPort);
            if (waitTime >= 0) {
                TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.PORT, waitTime);
            }
        }
    }

    private void _configurePort(TPDPort port, TPDControlPortFC controlPort) throws TPDException {
        // Mirror of the iSCSI variant: for iSCSI or CNA ports it switches CNA mode with false and
        // waits in the FC port list, then sends the FC settings. No poll follows the
        // configuration.
        String arrayUID = findArrayUID(port.getUID());
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        controlPort.setName(port.getLpid()
                .toString());
        if (conn != null) {
            if (port.getType() == TPDPortType.ISCSI || port.getType() == TPDPortType.CNA) {
                conn.configureCNA(port.getLpid(), false);
                TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.PORT, 0);
                //check port state
                port = refreshPortObjFromCache(port, arrayUID);
                if (port.isPendingReset()) {
                    waitForPortReset(port, TPDPortType.FC);
                }
                if (setPortOffline(port) == null) {
                    throw new TPDException("Port could not be put offline for additional configuration after setting CNA mode").setArrayIdentifier(arrayUID);
                }
            }
            conn.configurePort(controlPort);
        }
    }

    private Map<TPDDevicePos, TPDPortDevice> mapPeerFC(String arrayUID,
            String systemName,
            TPDPort port,
            Iterable<TPDStorageArray> systems) {
        List<TPDDevicePos> devices = port.getConnectedTo();
        if (devices == null) {
            return null;
        }

        List<BigInteger> remotePortWWNs = getCachedRemotePortWWNs(arrayUID, port);
        if ((remotePortWWNs == null) || remotePortWWNs.isEmpty()) {
            return null;
        }

        Map<TPDDevicePos, TPDPortDevice> map = new HashMap<>();

        for (TPDDevicePos devicePos : devices) {
            Object posDevice = devicePos.getDevice();
            if (!(posDevice instanceof BigInteger)) {
                continue;
            }
            TPDStorageArray system =
                    TPDSearchUtil.findArray(systems, (BigInteger) (posDevice));
            if (system == null) {
                continue;
            }

            map.put(devicePos, new TPDPortDevice(system.getUID(), system));
        }

        return !map.isEmpty() ? map : null;
    }

    @Override
    public long getMinPasswordLength(TPDStorageArray storageArray) {
        long length = -1;
        if (storageArray.getVersion()
                .greaterThan(TPDCalculateUtil.makeTpdVersion("3.1.3"))) {
            try {
                TPDConnector conn = apiAdapter.getConnector(storageArray.getArrayUID());
                if (conn != null) {
                    length = conn.getMinPasswordLen();
                }
            } catch (TPDException ex) {
                // This command is not supported on the array
                length = -1;
            }
        } else {
            length =
                    TPDConstant.MIN_PSWD_LEN.getValue(storageArray.getArrayUID())
                            .longValue();
        }

        if (length < 0) {
            // Defaulting to 6
            return 6;
        } else {
            return length;
        }
    }

    @Override
    public long getMaxPasswordLength(TPDStorageArray storageArray, boolean isEncrypted) {
        // Picks the per-array encrypted or plain-text maximum constant according to isEncrypted.
        return isEncrypted ? TPDConstant.MAX_PSWD_LEN.getValue(storageArray.getArrayUID())
                .longValue() : TPDConstant.MAX_PSWD_TXT_LEN.getValue(storageArray.getArrayUID())
                .longValue();
    }

    @Override
    public void startVasa(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.startVasa();
        }
    }

    @Override
    public void stopVasa(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.stopVasa();
        }
    }

    @Override
    public void startWsapi(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.startWsapi();
        }
    }

    @Override
    public void stopWsapi(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.stopWsapi();
        }
    }

    @Override
    public void setWsapi(TPDStorageArray array, TPDSetWsapiConfig config) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setWsapi(config);
        }
    }

    @Override
    public void startCim(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.startCim();
        }
    }

    @Override
    public void stopCim(TPDStorageArray array) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.stopCim();
        }
    }

    @Override
    public void setCim(TPDStorageArray array, TPDSetCimConfig config) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setCim(config);
        }
    }

    @Override
    public void addSNMPMgr(TPDStorageArray array, TPDSNMPMgr config) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.addSNMPMgr(config);
        }
    }

    @Override
    public void removeSNMPMgr(TPDStorageArray array, TPDSNMPMgr config) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.removeSNMPMgr(config);
        }
    }

    @Override
    public void setSNMPMgr(TPDStorageArray array, TPDSNMPMgr config) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setSNMPMgr(config);
        }
    }

    @Override
    public String checkEKMConfig(TPDStorageArray array) throws TPDException {
        TPDConnector conn = apiAdapter.getConnector(array.getUID());
        if (conn != null) {
            return conn.checkEKMConfig();
        }
        return null;
    }

    private UpdatingValue<String> getCheckEkmMessageUpdatingValue(TPDStorageArray array) {
        // Uses the same array-plus-credentials key as the encryption cache, but labels the
        // UpdatingValue with the array's IP address instead of its UID. The supplier keeps the
        // TPDStorageArray object passed on first creation.
        TPDSessionCredentials sessionCredentials =
                TPDApiAdapter.getInstance().getSessionCredentials();
        Pair<String, Integer> key = Pair.of(array.getUID(),
                sessionCredentials == null ? null : sessionCredentials.hashCode());
        //setup an exception supplier the UpdatingValue will use to retrieve the value
        //to be cached
        UpdatingValue.ExceptionalSupplier<String> supplier = () -> {
            return checkEKMConfig(array);
        };
        //attempt to retrieve the existing (paused or running) or a new updating value
        return updatingCheckEkmMessage.computeIfAbsent(key, (x) -> {
            UpdatingValue updatingValue = UpdatingValue.create(supplier,
                    "getCheckEkmMessage",
                    array.getIpAddress());
            updatingValue.setSessionCredentials(sessionCredentials);
            return updatingValue;
        });
    }

    @Override
    public String getCachedCheckEkmMessage(TPDStorageArray array)
            throws NoSuchFieldException, TPDException {
        UpdatingValue<String> updatingValue = getCheckEkmMessageUpdatingValue(array);
        //attempt to get a value that may or may not be current
        try {
            Optional<String> cachedCheckEkmMessage = updatingValue.getLatestValue();
            if (!updatingValue.isValueAvailable()) {
                throw new NoSuchFieldException("Cached check EKM message is not yet available.");
            }
            return cachedCheckEkmMessage.isPresent() ? cachedCheckEkmMessage.get() : null;
        } catch (IOException e) {
            throw new TPDException("IO exception while getting the check EKM message from the array", e);
        }
    }

    @Override
    public String getCachedCheckEkmMessageWait(TPDStorageArray array)
            throws NoSuchFieldException, TPDException {
        String checkEKMMessage = null;
        TPDApi api = TPDApi.getInstance();
        updateCachedCheckEkmMessage(array);

        Stopwatch timer = Stopwatch.createStarted();

        // Wait up to one second for the cached value to become available
        while (timer.elapsed(TimeUnit.MILLISECONDS) < 1000L) {
            try {
                checkEKMMessage = api.getArrayManager()
                        .getCachedCheckEkmMessage(array);
                return checkEKMMessage;
            } catch (NoSuchFieldException nsfe) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread()
                            .interrupt();
                    throw nsfe;
                }
            }
        }

        throw new NoSuchFieldException("Cached check EKM message is not yet available.");
    }

    @Override
    public void updateCachedCheckEkmMessage(TPDStorageArray array) {
        UpdatingValue<String> updatingValue = getCheckEkmMessageUpdatingValue(array);
        updatingValue.updateNow();
    }

    @Override
    public void setEKMConfig(TPDStorageArray array, TPDSysEncryptionStatus encryptStatus)
            throws TPDException {
        TPDConnector conn = apiAdapter.getConnector(array.getUID());
        if (conn != null) {
            conn.setEKMConfig(encryptStatus);
        }
    }
}
