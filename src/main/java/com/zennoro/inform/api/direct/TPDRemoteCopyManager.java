/*
 * Gives clients a single entry point to remote copy replication across storage arrays. Query
 * methods read remote copy objects, clusters, groups, links and tasks from the shared dataStore.
 * Operation methods turn a request into op objects and send each to the connector of the array
 * that owns the object; when an array has no connector, most of them send nothing and raise no
 * error. The FC port pairing for link setup is built by an inner supplier and kept in an
 * UpdatingValue cache, which is dropped whenever the set of candidate ports changes. Group create,
 * edit and start checks read cluster state: connectivity, readiness of targets, loaded
 * provisioning, and the sync or async mode of existing groups per pair of systems.
 */
package com.zennoro.inform.api.direct;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.TPDRemoteCopyManagerIfc;
import com.zennoro.inform.api.TPDRetryExecutable;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDConnectionShutdownException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRCopyConfigType;
import com.zennoro.inform.data.rc.TPDRCopyPortsMap;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDAddRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDCreateRCopy1toN;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDDisasterRecoveryOp;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyAllJournals;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTargetQW;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFailover;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupRestore;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupReverse;
import com.zennoro.inform.data.rc.op.TPDRecoverRCopyFPGVolumeOp;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDStartRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDStopRCopy;
import com.zennoro.inform.data.rc.op.TPDStopRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDSyncRCopyGroup;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.IOException;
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

import org.apache.commons.lang3.StringUtils;

/**
 * The {@link TPDRemoteCopyManager} class contains methods to load remote copy components from
 * InformOS such as remote copy configurations, clusters, links, groups, etc., and to run
 * remote copy operations (create, start, stop, enable, disable, failover, etc.).
 * <p/>
 */
public class TPDRemoteCopyManager extends TPDNotificationManager implements TPDRemoteCopyManagerIfc {

  /**
   * Source of per-array connectors and operation permission checks; set once in the constructor.
   */
  private TPDApiAdapter adapter = null;

  /**
   * Set during each createQuorumWitness call and read later in the same call to decide whether to
   * poll and how many start attempts to make; the value left from the previous call is cleared at
   * the start.
   */
  private boolean justCreated = false;

  /**
   * Holds at most one entry, under the fixed key used in getCachedRCFCPortMap, so a single pairing
   * cache serves every caller until the port set changes and the map is cleared.
   */
  private Map<String, UpdatingValue<Map<TPDFCPort, TPDFCPort>>> updatingRCFCPortMap = new ConcurrentHashMap<>();

  /**
   * Ports the current cached pairing was built for; read and replaced only inside the synchronized
   * block of getCachedRCFCPortMap.
   */
  private Set<TPDFCPort> updatingRCFCPortSet = new HashSet<>();

  static {
    // The field below is declared without an initializer, so the array assigned here is the value
    // it keeps after class initialization.
    COMP_RCGROUP_AND_TASK = new TPDEventComponentType[] {
        TPDEventComponentType.REMOTE_COPY,
        TPDEventComponentType.TASK,
    };
  }

  private static TPDEventComponentType[] COMP_RCGROUP_AND_TASK;

  // prevent creating an instance outside of this class
  private TPDRemoteCopyManager() {
    // Registers this manager for remote copy notifications as soon as the single instance is
    // built.
    adapter = TPDApiAdapter.getInstance();
    TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.REMOTE_COPY);
  }

  /**
   * Tells the load tracker which manager type this is, so its load state is recorded under
   * REMOTE_COPY.
   */
  @Override
  public TPDManagerType getLoadType() {
    return TPDManagerType.REMOTE_COPY;
  }

  /**
   * Convenience form that considers every storage array in the dataStore.
   */
  @Override
  public List<TPDBaseObject> getConfigurableSystems(boolean includeConfigured) {
    return getConfigurableSystems(includeConfigured,
                                  null);
  }

  /**
   * Builds the list of arrays on which remote copy can still be set up. With includeConfigured
   * false, an array is skipped once it has a remote copy object with a non-null target list. Every
   * remaining array must pass isRemoteCopyAllowed; an array whose connection is shutting down is
   * skipped instead of failing the whole call. Order of the result follows the order of the input
   * iterable.
   */
  @Override
  public List<TPDBaseObject> getConfigurableSystems(boolean includeConfigured,
                                                    Iterable<TPDStorageArray> filteredSystemsList) {
    List<TPDBaseObject> configurable = new ArrayList<>();
    // A null filter means all arrays known to the dataStore.
    if (filteredSystemsList == null) {
      filteredSystemsList = dataStore.get(TPDStorageArray.class);
    }
    // Example: arrays A (configured, with targets) and B (no remote copy object, allowed) with
    // includeConfigured false give [B]; with true, A is also returned if it passes the checks.
    for (TPDStorageArray array : filteredSystemsList) {
      if (!includeConfigured) {
        TPDRemoteCopy rcopy = getRemoteCopy(array.getUID());
        if (rcopy != null && rcopy.getTargets() != null) {
          continue; // already configured
        }
      }
      try {
        if (!isRemoteCopyAllowed(array)) {
          continue;
        }
      } catch (TPDConnectionShutdownException ex) {
        continue; // could be deleting connection
      }
      configurable.add(array);
    }
    return configurable;
  }

  /**
   * True only when exactly one remote copy object exists for the array, since the private lookup
   * returns null for zero or several.
   */
  @Override
  public boolean isRemoteCopyConfigured(String arrayUID) {
    TPDRemoteCopy rc = getRemoteCopy(arrayUID);
    return rc != null;
  }

  /**
   * Collects the ports that may carry new remote copy links and the pairs they may form. IP ports
   * are taken from every accessible array without filtering; FC ports are gathered only for arrays
   * in selSystems and only when excludeRCFC is false. An FC port counts as available when it is
   * ready and unused by remote copy, or when it is used by a local link that has no counterpart
   * link on the remote system. The last four constructor arguments of the result are left null.
   */
  @Override
  public TPDRCopyPortsMap getAvailableRCPorts(List<TPDBaseObject> accessibleArrays,
                                              List<TPDBaseObject> selSystems,
                                              boolean excludeRCFC) {

    // Indexes only the selected systems by ID and by UID, so findRemoteSystemLink can resolve the
    // far side of a link only when that system is also selected.
    Map<Long, TPDStorageArray> id2system = new HashMap<>();
    Map<String, TPDRemoteCopy> system2rc = new HashMap<>();

    // Each element of selSystems must be a TPDStorageArray, because of the cast.
    for (TPDBaseObject systemObj : selSystems) {
      TPDStorageArray system = (TPDStorageArray) systemObj;
      String systemUID = system.getUID();

      id2system.put(system.getID(),
                    system);

      TPDRemoteCopy rcopy = getRemoteCopy(systemUID);
      if (rcopy != null) {
        system2rc.put(systemUID,
                      rcopy);
      }
    }

    // populate ports that are available for remote copy (e.g. not used
    // yet, or used by a link that has no counterpart on the remote system)
    Map<String, List<TPDFCPort>> availRcfcPorts = new HashMap<>();
    // Keyed by system UID; each accessible array gets an entry, even when it has no IP ports.
    Map<String, List<TPDRCIPPort>> availRcipPorts = new HashMap<>();

    for (TPDBaseObject systemObj : accessibleArrays) {

      TPDStorageArray system = (TPDStorageArray) systemObj;
      String systemUID = system.getUID();
      TPDRemoteCopy rcopy = getRemoteCopy(systemUID);

      // Every IP port of the array is listed, whether or not remote copy already uses it.
      availRcipPorts.put(systemUID,
                         new ArrayList<TPDRCIPPort>());

      List<TPDRCIPPort> rcipPorts = system.getRCIPPorts();
      for (TPDRCIPPort port : rcipPorts) {
        availRcipPorts.get(systemUID).add(port);

      }

      // No need to check RC FC ports for secondary systems
      if (!excludeRCFC && selSystems.contains(systemObj)) {
        // An entry is created for each selected array that is checked, so a selected array with no
        // usable FC port still appears with an empty list.
        availRcfcPorts.put(systemUID,
                           new ArrayList<TPDFCPort>());
        List<TPDFCPort> rcfcPorts = system.getRCFCCapablePorts();

        for (TPDFCPort rcfc : rcfcPorts) {
          // A port with no remote copy object on its array is treated as unused.
          if (rcopy == null || !rcopy.isPortUsed(rcfc.getLpid())) {

            // FC port is not used by remote copy, but it still can be
            // used by just one remote copy from other systems
            if (rcfc.isReady()) {
              // Unused ports are offered only when ready; a not-ready unused port is left out.
              availRcfcPorts.get(systemUID).add(rcfc);
            }
          } else {
            // The port is in use, so its local link is looked up to see whether the peer system
            // still holds the matching link.
            TPDRemoteCopyLink localLink = rcopy.findLink(rcfc.getLpid());

            TPDRemoteCopyLink remoteLink = findRemoteSystemLink(rcopy,
                                                                localLink,
                                                                rcfc,
                                                                id2system,
                                                                system2rc);
            // No matching link on the peer means the in-use port is offered again, whatever its
            // ready state.
            if (remoteLink == null) {
              // This might be a shutdown replication path
              availRcfcPorts.get(systemUID).add(rcfc);
            }
          }
        }
      }
    }

    // Each IP port maps to every available IP port of every other system; see getMappedPorts.
    Map<TPDRCIPPort, List<TPDRCIPPort>> allowedRcipMapping = new HashMap<>();
    for (String systemUID : availRcipPorts.keySet()) {
      List<TPDRCIPPort> ports = availRcipPorts.get(systemUID);
      for (TPDRCIPPort port : ports) {
        allowedRcipMapping.put(port,
                               getMappedPorts(port,
                                              availRcipPorts,
                                              systemUID));
      }
    }

    // FC pairs come from the shared cache rather than being recomputed here.
    Map<TPDFCPort, TPDFCPort> allowedRcfcMapping = new HashMap<>();

    if (!excludeRCFC) {
      for (String systemUID : availRcfcPorts.keySet()) {
        // The same map of all systems' ports is passed on each pass, so every pass yields the same
        // pairing and putAll merges identical entries.
        Map<TPDFCPort, TPDFCPort> updatedRCFCPortMap = getCachedRCFCPortMap(availRcfcPorts);
        if (updatedRCFCPortMap != null) {
          allowedRcfcMapping.putAll(updatedRCFCPortMap);
        }
      }
    }

    // Ports, FC pairing and IP pairing are returned together; the four trailing arguments are
    // passed as null.
    return new TPDRCopyPortsMap(availRcfcPorts,
                                availRcipPorts,
                                allowedRcfcMapping,
                                allowedRcipMapping,
                                null,
                                null,
                                null,
                                null);
  }

  /**
   * Supplier given to UpdatingValue that computes the FC port pairing for a fixed map of available
   * ports. It reads the map captured at construction, so a cached value keeps reflecting the ports
   * of the call that created it.
   */
  protected class RCFCPortMap implements UpdatingValue.ExceptionalSupplier<Map<TPDFCPort, TPDFCPort>> {

    /**
     * System UID to available FC ports, as built by getAvailableRCPorts.
     */
    Map<String, List<TPDFCPort>> avRCFCPorts;

    RCFCPortMap(Map<String, List<TPDFCPort>> paramRCFCPorts) {

      this.avRCFCPorts = paramRCFCPorts;
    }

    /**
     * Every port of every system gets an entry: its matched port on another system, or a
     * placeholder port that carries only the original port's state. Callers can therefore tell an
     * unmatched port by a placeholder with no other fields set, instead of a missing key.
     */
    @Override
    public Map<TPDFCPort, TPDFCPort> get() {

      Map<TPDFCPort, TPDFCPort> retRCFCPortsMap = new HashMap<>();

      for (String systemUID : avRCFCPorts.keySet()) {

        List<TPDFCPort> ports = avRCFCPorts.get(systemUID);

        for (TPDFCPort port : ports) {
          // getMappedPort searches all other systems and needs a one-to-one WWN match in both
          // directions; see that method for the rules.
          TPDFCPort mappedRCFCPort = getMappedPort(port,
                                                   avRCFCPorts,
                                                   systemUID);
          if (mappedRCFCPort != null) {
            retRCFCPortsMap.put(port,
                                mappedRCFCPort);
          } else {

            // Placeholder for an unmatched port; only the state is copied so the caller can still
            // show why the port is unpaired.
            TPDFCPort emptyPort = new TPDFCPort();
            emptyPort.setState(port.getState());
            retRCFCPortsMap.put(port,
                                emptyPort);
          }
        }

      }

      return retRCFCPortsMap;
    }

  }

  /**
   * Returns the FC port pairing for the given available ports, keeping one cached UpdatingValue
   * under a fixed key. The set check and reset run under the instance lock so that two callers
   * cannot interleave clearing and refilling updatingRCFCPortSet. The cached value is dropped when
   * any given port was not in the previous set, or when ports of the previous set have gone away.
   */
  public Map<TPDFCPort, TPDFCPort> getCachedRCFCPortMap(Map<String, List<TPDFCPort>> paramRCFCPorts) {

    // The lock makes the compare, clear and refill of the port set one step, so a second caller
    // cannot see a half-refilled set.
    synchronized (this) {

      // the ports the cached map is to be built for
      Set<TPDFCPort> paramPortSet = new HashSet<>();
      // Ports of all systems are merged into one set; equality below uses the ports' own equals
      // and hashCode.
      for (String systemUID : paramRCFCPorts.keySet()) {

        paramPortSet.addAll(paramRCFCPorts.get(systemUID));
      }

      // the set of ports has changed (ports added or gone away) - drop the cached map
      if (!paramPortSet.equals(updatingRCFCPortSet)) {

        // Clearing forces the next lookup to build a new UpdatingValue around the new ports.
        // Example: the previous set {P1, P2} and a new set {P1, P3} differ, so the cache is
        // dropped; a repeated call with {P1, P2} keeps it.
        updatingRCFCPortMap.clear();
      }

      // The stored set is replaced on every call, matching or not, so the next comparison is
      // against the latest caller's ports.
      updatingRCFCPortSet.clear();
      updatingRCFCPortSet.addAll(paramPortSet);

    }

    // the cached map is created lazily on first use
    UpdatingValue<Map<TPDFCPort, TPDFCPort>> updateRCFCPortMap = updatingRCFCPortMap.computeIfAbsent("UpdatingValue", (key) -> {
      // Runs only when the key is absent, so the supplier captures the paramRCFCPorts of the first
      // call after a clear; later calls with an equal port set reuse that supplier.
      return UpdatingValue.create(new RCFCPortMap(paramRCFCPorts),
                                  "RCFCPortMap",
                                  "several",
                                  true);
    });

    try {
      // An empty Optional is returned to the caller as null.
      return updateRCFCPortMap.getLatestValue()
                              .orElse(null);
    } catch (IOException e) {

    }
    // Reached when getLatestValue throws IOException; the caller treats null as no FC pairing and
    // adds nothing.
    return null;

  }

  /**
   * All remote copy objects of all arrays in the dataStore.
   */
  @Override
  public IList<TPDRemoteCopy> getRemoteCopy() {
    return dataStore.get(TPDRemoteCopy.class);
  }

  @Override
  public TPDRemoteCopy getRemoteCopy(TPDStorageArray array) {
    return getRemoteCopy(array.getUID());
  }

  /**
   * A null array gives null; otherwise the lookup is limited to the given domains and must find
   * exactly one object.
   */
  @Override
  public TPDRemoteCopy getRemoteCopyByDomains(TPDStorageArray array,
                                              Set<String> domains) {
    return array == null ? null : getRemoteCopyByDomains(array.getUID(),
                                                         domains);
  }

  /**
   * Returns the array's groups whose names appear in names, in the order of the group list. A null
   * names list or an array without exactly one remote copy object gives an empty list; names that
   * match no group are ignored.
   */
  @Override
  public List<TPDBaseObject> getRemoteCopyGroups(TPDStorageArray array,
                                                 List<String> names) {
    List<TPDBaseObject> objects = new ArrayList<>();
    if (names == null) {
      return objects; // got no names - nothing to do
    }
    TPDRemoteCopy rc = getRemoteCopy(array.getUID());
    if (rc == null) {
      return objects; // no replications have been configured
    }
    List<TPDRemoteCopyGroup> all = rc.getGroups();
    if (all != null) {
      for (TPDBaseObject obj : all) {
        if (names.contains(obj.getName())) {
          objects.add(obj);
        }
      }
    }
    return objects;
  }

  /**
   * Every remote copy cluster, without domain filtering.
   */
  @Override
  public IList<TPDRemoteCopyCluster> getClusters() {
    return dataStore.get(TPDRemoteCopyCluster.class);
  }

  @Override
  public IList<TPDRemoteCopyCluster> getClustersByDomains(Set<String> domains) {
    return dataStore.getByDomains(TPDRemoteCopyCluster.class,
                                  domains);
  }

  /**
   * Returns the first cluster, in dataStore order, that contains the given remote copy, or null
   * when none does.
   */
  @Override
  public TPDBaseObject getCluster(TPDRemoteCopy rcopy) {

    IList<TPDRemoteCopyCluster> clusters = dataStore.get(TPDRemoteCopyCluster.class);
    if (clusters == null) {
      return null;
    }

    for (TPDRemoteCopyCluster cluster : clusters) {
      if (cluster.contains(rcopy)) {
        return cluster;
      }
    }
    return null;
  }

  /**
   * Resolves the remote copy on the other end of a target. It finds the remote copy that owns
   * srcTarget, takes its cluster, and returns the cluster member whose parent array has the ID
   * that srcTarget points to. Null comes back when the owner, its cluster, or a matching member is
   * not found.
   */
  @Override
  public TPDRemoteCopy findTargetRemoteCopy(TPDRemoteCopyTarget srcTarget) {

    TPDRemoteCopy srcRCopy = findRemoteCopy(srcTarget);
    if (srcRCopy == null) {
      return null;
    }

    TPDRemoteCopyCluster cluster = TPDDataStoreHelper.getCluster(srcRCopy);
    if (cluster == null) {
      return null;
    }

    List<TPDRemoteCopy> clusterRCopies = cluster.getRemoteCopies();

    // The source's own entry is skipped, so a target that points back at its own array cannot
    // match itself.
    for (TPDRemoteCopy clusterRCopy : clusterRCopies) {

      if (clusterRCopy.getUID()
                      .equals(srcRCopy.getUID())) {
        continue; // skip - same as srcRCopy
      }

      // Each member's array is looked up through its parent UID; members whose array is no longer
      // in the dataStore are passed over.
      TPDStorageArray clusterSystem = (TPDStorageArray) dataStore.get(clusterRCopy.getParentUID());
      long srcSystemID = srcTarget.getSystemID();
      if (clusterSystem != null && clusterSystem.getID() == srcSystemID) {
        return clusterRCopy;
      }
    }
    return null;
  }

  /**
   * Gathers the remote copy tasks of every array in the cluster into one list, one array after
   * another. A cluster with no array UIDs yields an empty list.
   */
  @Override
  public List<TPDBaseObject> getTasks(TPDRemoteCopyCluster cluster) {
    List<String> arrayUIDs = cluster.getArrayUIDs();
    List<TPDBaseObject> clusterTasks = new ArrayList<>();

    if (arrayUIDs == null || arrayUIDs.isEmpty()) {
      return clusterTasks; // got no systems - nothing to do
    }
    for (String arrayUID : arrayUIDs) {
      IList<TPDArrayTask> rcopyTasks = TPDDataStoreHelper.getRemoteCopyTasks(arrayUID);
      if (rcopyTasks != null && !rcopyTasks.isEmpty()) {
        rcopyTasks.addTo(clusterTasks);
      }
    }
    return clusterTasks;
  }

  /**
   * Falls back to searching clusters and remote copy objects when the base lookup finds nothing.
   * Search errors are logged and the method then returns whatever it holds, which may be null.
   */
  @Override
  public TPDBaseObject getObject(String UID) {
    TPDBaseObject obj = super.getObject(UID);
    try {
      if (obj == null) {
        obj = findComponent(UID);
      }
    } catch (TPDException ex) {
      logger.error("Failed to find component",
                   ex);
    }
    return obj;
  }

  /**
   * Returns the sources a cluster can start new work from. Remote copies are first limited to
   * those whose array permits group creation. For any configuration other than synchronous long
   * distance that list is returned as is. Otherwise only natural sources are kept that reach a
   * direct target, among the permitted ones, which in turn has a direct link back to the source.
   */
  @Override
  public List<TPDRemoteCopy> getSourcesWithAllLinks(TPDRemoteCopyCluster cluster) {

    List<TPDRemoteCopy> allRcopies = cluster.getRemoteCopies();

    List<TPDRemoteCopy> permitted = filterByPermission(allRcopies);

    if (!cluster.isSynchronousLongDistance()) {
      return permitted;
    }

    List<TPDRemoteCopy> filtered = new ArrayList<>();

    IList<TPDStorageArray> systems = dataStore.get(cluster.getArrayUIDs());

    // Natural sources are taken from the whole cluster, not from the permitted list, but their
    // targets are searched only among permitted remote copies.
    List<TPDRemoteCopy> allSource = cluster.getNaturalSource();

    // Example: with source S and targets T1, T2, S is kept when T1 or T2 lists S among its own
    // direct targets; S is dropped when it has no targets or none links back.
    for (TPDRemoteCopy source : allSource) {
      Set<TPDRemoteCopy> rcTargets = TPDSearchUtil.findDirectTargets(source,
                                                                     permitted,
                                                                     systems);
      if (rcTargets == null || rcTargets.isEmpty()) {
        continue; // source has no targets
      }
      // keep the source only if one of its targets links back to it
      boolean connected = false;
      for (TPDRemoteCopy target : rcTargets) {
        Set<TPDRemoteCopy> connectedRc = TPDSearchUtil.findDirectTargets(target,
                                                                         permitted,
                                                                         systems);
        if (connectedRc != null && connectedRc.contains(source)) {
          connected = true;
          break;
        }
      }
      if (connected) {
        filtered.add(source);
      }
    }

    return filtered;
  }

  /**
   * Applies a one-to-many setup in two phases: all targets on every array first, then all groups,
   * so groups are created only after the targets they need. Null target lists are skipped; a null
   * group map ends the call after the target phase. A missing connector in either phase throws,
   * and any targets created before that remain.
   */
  @Override
  public void create(TPDCreateRCopy1toN createRCopy) throws TPDException {
    Map<TPDStorageArray, List<TPDCreateRCopyTarget>> systemTargets = createRCopy.getSystemTargets();
    for (TPDStorageArray array : systemTargets.keySet()) {
      List<TPDCreateRCopyTarget> targets = systemTargets.get(array);
      if (targets == null) {
        continue;
      }
      for (TPDCreateRCopyTarget target : targets) {
        create(array,
               target);
      }
    }
    Map<TPDStorageArray, List<TPDCreateRCopyGroup>> systemGroups = createRCopy.getSystemGroups();
    if (systemGroups == null) {
      return;
    }
    for (TPDStorageArray array : systemGroups.keySet()) {
      String arrayUID = array.getUID();
      TPDConnector connector = adapter.getConnector(arrayUID);
      if (connector == null) {
        throw new TPDException("Failed to aquire connection to InServ " + array.getName());
      }
      List<TPDCreateRCopyGroup> createGroupList = systemGroups.get(array);
      // Each group list for an array is iterated directly, so a null list in the group map is not
      // allowed.
      for (TPDCreateRCopyGroup createGroup : createGroupList) {
        connector.createRemoteCopyGroup(createGroup,
                                        true);
      }
    }
  }

  /**
   * Starts remote copy on the array that owns the object; with no connector the call does nothing.
   */
  @Override
  public void start(TPDRemoteCopy rcopy) throws TPDException {
    String arrayUID = rcopy.getParentUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.startRemoteCopy();
    }
  }

  @Override
  public void stop(TPDRemoteCopy rcopy,
                   TPDStopRCopy stop) throws TPDException {
    String arrayUID = rcopy.getParentUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.stopRemoteCopy(stop);
    }
  }

  /**
   * Sends a target modification with only the name and enable flag set. With no connector nothing
   * is sent and no error is raised.
   */
  @Override
  public void enable(TPDRemoteCopyTarget target) throws TPDException {
    String arrayUID = target.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      TPDModifyRCopyTarget modify = new TPDModifyRCopyTarget();
      modify.setName(target.getName());
      modify.setEnable(Boolean.TRUE);
      conn.modifyRemoteCopyTarget(modify);
    }
  }

  @Override
  public void disable(TPDRemoteCopyTarget target) throws TPDException {
    String arrayUID = target.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      TPDModifyRCopyTarget modify = new TPDModifyRCopyTarget();
      modify.setName(target.getName());
      modify.setEnable(Boolean.FALSE);
      conn.modifyRemoteCopyTarget(modify);
    }
  }

  /**
   * The target's name is written into the caller's modify op before sending, overwriting any name
   * it carried.
   */
  @Override
  public void modify(TPDRemoteCopyTarget target,
                     TPDModifyRCopyTarget modifyTarget) throws TPDException {
    String arrayUID = target.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      modifyTarget.setName(target.getName());
      conn.modifyRemoteCopyTarget(modifyTarget);
    }
  }

  /**
   * Removes a target, optionally stopping its groups first. With stopGroups set, the groups of the
   * target are read from the remote copy at the far end, stopped with no snapshots, and removed
   * when the version check accepts the array. The target removal itself is sent last and passes
   * removeGroups on to the array. A null target is ignored.
   */
  @Override
  public void remove(TPDRemoteCopyTarget target,
                     boolean removeGroups,
                     boolean stopGroups) throws TPDException {
    if (target == null) {
      return;
    }
    String arrayUID = target.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (stopGroups) {

      // Groups are taken from the remote copy that findTargetRemoteCopy resolves, not from the one
      // that owns the target.
      TPDRemoteCopy rcopy = findTargetRemoteCopy(target);
      if (rcopy != null) {
        List<TPDRemoteCopyGroup> groups = rcopy.getGroups(target);
        if (groups != null) {
          // Each group is stopped through its own array's connector; true asks for no snapshots to
          // be taken.
          stopGroups(groups,
                     true);
        }

        if (groups != null && conn != null) {
          // Group removal here runs only when TPDValidationUtil.isValidVersion accepts the array
          // with the bounds null and "2.2.4"; otherwise the groups are only stopped.
          if (TPDValidationUtil.isValidVersion(arrayUID,
                                               null,
                                               "2.2.4")) {
            removeGroups(groups);
          }
        }
      }

    }
    if (conn != null) {
      conn.removeRemoteCopyTarget(new TPDRemoveRCopyTarget(target.getName(),
                                                           removeGroups));
    }
  }

  /**
   * Removes each target in order with the same flags; every element must be a TPDRemoteCopyTarget,
   * and a failure stops the loop, leaving earlier targets removed.
   */
  @Override
  public void removeTargets(
                            List<TPDBaseObject> targets,
                            boolean removeGroups,
                            boolean stopGroups) throws TPDException {
    if (targets == null) {
      return;
    }
    for (TPDBaseObject target : targets) {
      remove((TPDRemoteCopyTarget) target,
             removeGroups,
             stopGroups);
    }
  }

  /**
   * Sets up a quorum witness on a target and may start it. When witnessIp differs from the
   * target's current address, any existing witness is removed and a new one is created with
   * retries. When the address is unchanged and the witness already runs, auto start is turned off.
   * After a fresh create the array is polled so the cached target reflects it. witnessIp must not
   * be null, since equals is called on it.
   */
  @Override
  public void createQuorumWitness(
                                  TPDRemoteCopyTarget target,
                                  String witnessIp,
                                  boolean autoStart) throws TPDException {

    String arrayUID = target.getArrayUID();

    // Cleared on each call so a value left by an earlier call cannot trigger a poll or extra start
    // attempts.
    justCreated = false;
    if (!witnessIp.equals(target.getQwIp())) {
      // The old witness is removed first, because a target holds one witness address.
      if (target.getQwIp() != null) {
        removeQuorumWitness(target);
      }
      TPDConnector conn = adapter.getConnector(arrayUID);
      if (conn != null) {
        // The op is final so the anonymous retry body below can use it.
        final TPDModifyRCopyTargetQW modifyTarget = new TPDModifyRCopyTargetQW(target.getName(),
                                                                               TPDModifyRCopyTargetQW.TPDQwActionType.CREATE,
                                                                               witnessIp);

        TPDRetryExecutable createExe = new TPDRetryExecutable() {
          @Override
          public void run() throws TPDException {
            conn.modifyRemoteCopyTarget(modifyTarget);
          }
        };
        // The create is attempted up to 3 times, 5 seconds apart.
        createExe.execute(3,
                          5,
                          TimeUnit.SECONDS);

        // Set only after the retries return, so a create that fails on every attempt throws and
        // leaves justCreated false.
        justCreated = true;
      }
    } else if (target.isQuorumWitnessStarted()) {
      // Starting again is skipped for a witness that already runs at the same address.
      autoStart = false;
    }

    if (justCreated) {
      // The poll refreshes remote copy data for this array so the start step below can find the
      // new target state.
      TPDPollExecutorUtil.executePoll(arrayUID,
                                      TPDEventComponentType.REMOTE_COPY,
                                      -1);
    }

    if (autoStart) {
      final TPDRemoteCopyManager rcMgr = this;
      // The cluster is looked up from this array's single remote copy object.
      final TPDRemoteCopyCluster rCluster = (TPDRemoteCopyCluster) getCluster(rcMgr.getRemoteCopy(arrayUID));

      if (rCluster.isQWStartAllowed()) {

        // Auto start for this target is switched off in the cluster before the explicit start
        // below.
        rCluster.setQWAutoStart(target.getName(),
                                false);

        TPDRetryExecutable startExe = new TPDRetryExecutable() {
          @Override
          public void run() throws TPDException {

            // Each attempt reads the array's current target list, so a target that has gone away
            // is not started.
            String arrayUID = target.getArrayUID();
            List<TPDRemoteCopyTarget> arrayTargets = rcMgr.getRemoteCopy(arrayUID)
                                                          .getTargets();

            for (TPDRemoteCopyTarget refreshedTarget : arrayTargets) {
              if (refreshedTarget.getUID()
                                 .equals(target.getUID())) {
                // The start is sent for the passed-in target once its UID is found in the current
                // list.
                startQuorumWitness(target);
                break;
              }
            }
          }
        };
        // no retry unless just created
        startExe.execute(justCreated ? 3 : 1,
                         5,
                         TimeUnit.SECONDS);

      }

    }

  }

  /**
   * Sends a START witness action by target name; no address is needed. Nothing is sent when the
   * array has no connector.
   */
  @Override
  public void startQuorumWitness(TPDRemoteCopyTarget target) throws TPDException {
    String arrayUID = target.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      TPDModifyRCopyTargetQW modifyTarget = new TPDModifyRCopyTargetQW(target.getName(),
                                                                       TPDModifyRCopyTargetQW.TPDQwActionType.START,
                                                                       null);
      conn.modifyRemoteCopyTarget(modifyTarget);
    }
  }

  /**
   * Requests a remote copy poll for each target's array with the value 10. Targets on the same
   * array each cause their own poll.
   */
  @Override
  public void refreshQuroumWitness(List<TPDRemoteCopyTarget> targets) {
    for (TPDRemoteCopyTarget target : targets) {
      String arrayUID = target.getArrayUID();
      TPDPollExecutorUtil.executePoll(arrayUID,
                                      TPDEventComponentType.REMOTE_COPY,
                                      10);
    }
  }

  /**
   * Sends a STOP witness action by target name; no error when the array has no connector.
   */
  @Override
  public void stopQuorumWitness(TPDRemoteCopyTarget target) throws TPDException {
    String arrayUID = target.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      TPDModifyRCopyTargetQW modifyTarget = new TPDModifyRCopyTargetQW(target.getName(),
                                                                       TPDModifyRCopyTargetQW.TPDQwActionType.STOP,
                                                                       null);
      conn.modifyRemoteCopyTarget(modifyTarget);
    }
  }

  /**
   * Removes witnesses one target at a time; the first failure stops the loop.
   */
  @Override
  public void removeQuorumWitness(List<TPDRemoteCopyTarget> targets) throws TPDException {
    for (TPDRemoteCopyTarget target : targets) {
      removeQuorumWitness(target);
    }
  }

  /**
   * Removes a target's quorum witness. A running witness is stopped first and then gets 3 removal
   * attempts, 5 seconds apart; a witness that is not running gets a single attempt.
   */
  @Override
  public void removeQuorumWitness(TPDRemoteCopyTarget target) throws TPDException {
    String arrayUID = target.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      int maxAttempts = 1;

      if (target.isQuorumWitnessStarted()) {
        stopQuorumWitness(target);
        maxAttempts = 3;
      }

      final TPDModifyRCopyTargetQW modifyTarget = new TPDModifyRCopyTargetQW(target.getName(),
                                                                             TPDModifyRCopyTargetQW.TPDQwActionType.REMOVE,
                                                                             null);
      TPDRetryExecutable removeExe = new TPDRetryExecutable() {
        @Override
        public void run() throws TPDException {
          conn.modifyRemoteCopyTarget(modifyTarget);
        }
      };
      // retry just in case
      removeExe.execute(maxAttempts,
                        5,
                        TimeUnit.SECONDS);

    }
  }

  /**
   * Builds a key for a pair of systems that is the same in either direction, so groups going A to
   * B and B to A count as one pair. Example: ("B", "A") and ("A", "B") both give "A:B". Both names
   * must be non-null.
   */
  private String makeRemoteCopyNormalizedKey(String localSystemName,
                                             String targetSystemName) {
    // We might get sync group on the target, return the same opposed group pair normalized key
    // Use normalized system pair to track overall mode of group target combination
    // For 1:1, it will indicate whether two groups going between the same systems are of the same sync type
    // For 1:n, it will indicate whether multi groups between the systems have the same sync type
    if (localSystemName.compareTo(targetSystemName) < 0) {
      return localSystemName + ":" + targetSystemName;
    } else {
      return targetSystemName + ":" + localSystemName;
    }
  }

  /**
   * A cluster that passes the create and edit checks and has no primary groups always allows a new
   * group; otherwise the mix of group modes decides.
   */
  @Override
  public boolean isCreateGroupAllowed(TPDRemoteCopyCluster cluster) {

    if (isCreateEditGroupAllowed(cluster)) {

      if (cluster.getPrimaryGroups()
                 .size() == 0) { // no primary groups yet
        return true;
      }

      // if we reach here, then we at least have one primary group

      return isCreateGroupAllowedBasedOnRemoteCopyGroupModes(cluster);
    }
    return false;
  }

  /**
   * Decides from the modes of existing primary groups whether a new group may be created. A fully
   * connected one-to-one cluster with mixed mode enabled on all arrays allows it outright. For
   * one-to-one, many-to-one and one-to-many, each group is classed as sync or async under its
   * system pair key, and creation is allowed when at least one pair has groups of only one mode.
   * Other configuration types always allow it.
   */
  private boolean isCreateGroupAllowedBasedOnRemoteCopyGroupModes(TPDRemoteCopyCluster cluster) {

    /*
     * ONE_TO_ONE with mixed mode enabled on all systems allows sync and async groups together
     */
    if ((TPDRCopyConfigType.ONE_TO_ONE == cluster.getConfigType()) && cluster.isConnectedToAll()
        && (TPDFeature.RC_MIXED_MODE.isAllEnabled(cluster.getArrayUIDs())) && !cluster.isOneToOneMultiModeSameTarget()) {
      // Mixed mode lets sync and async groups share the same pair, so no per-pair check is needed.
      return true;
    }

    /*
     * Calculate the mode for each remote copy pair in the cluster
     */
    boolean allowed = false;

    switch (cluster.getConfigType()) {
      // The three cases fall through to the same per-pair counting.
      case ONE_TO_ONE:
      case N_TO_ONE:
      case ONE_TO_N:
        // Use storage system pair as we might get sync group at group targets
        HashSet<String> seenSyncForPair = new HashSet<>();
        // Sets hold each pair key at most once, so several groups of the same mode on a pair count
        // once.
        HashSet<String> seenAsyncForPair = new HashSet<>();

        List<TPDBaseObject> primaryGroups = cluster.getPrimaryGroups();
        for (TPDBaseObject primaryGroup : primaryGroups) {

          TPDRemoteCopyGroup remoteGroup = (TPDRemoteCopyGroup) primaryGroup;

          // Groups without targets are skipped and do not count toward any pair.
          if (remoteGroup.getTargets() == null || remoteGroup.getTargets()
                                                             .size() <= 0) {
            // more careful handling of null: simply skip this group, ie, assume it is in the right mode
            continue;
          }

          // Use the mode of the first target as we don't support mixed mode groups
          TPDRemoteCopyGroupTarget remoteTarget = (TPDRemoteCopyGroupTarget) remoteGroup.getTargets()
                                                                                        .get(0);

          // The first target decides the pair for the whole group.
          String key = makeRemoteCopyNormalizedKey(remoteTarget.getLocalSystemName(),
                                                   remoteTarget.getTargetSystemName());

          if (remoteGroup.isSynchronous()) { // sync group
            if (!seenSyncForPair.contains(key)) { // not yet seen
              seenSyncForPair.add(key);
            }
          } else { // async group
            if (!seenAsyncForPair.contains(key)) { // not yet seen
              seenAsyncForPair.add(key);
            }
          }
        }
        // Get overall mode of mixed group combinations
        for (String s : seenSyncForPair) {
          // Example: pairs "A:B" sync only and "A:C" both modes give true through "A:B". If every
          // pair has both modes, or no group had a target and both sets are empty, the result
          // stays false.
          if (!seenAsyncForPair.contains(s)) { // only sync groups between this system pair
            allowed = true;
            break;
          }
        }
        for (String s : seenAsyncForPair) {
          if (!seenSyncForPair.contains(s)) { // only async groups between this system pair
            allowed = true;
            break;
          }
        }
        break;

      default:
        allowed = true;
        break;
    }

    return allowed;
  }

  /**
   * Decides whether a group with the given mode may start on a system pair. It is blocked only
   * when another primary group on the same pair has the opposite mode and is started on any
   * target. A null or empty pair key allows it.
   */
  private boolean isStartGroupAllowedForPair(TPDRemoteCopyCluster cluster,
                                             String storageSystemPair,
                                             boolean isSynchronous) {
    boolean allowed = true;

    if (storageSystemPair == null || storageSystemPair.length() == 0) {
      return true;
    }

    // Used to start the new group under cluster which only has groups with the same sync type
    List<TPDBaseObject> primaryGroups = cluster.getPrimaryGroups();
    for (TPDBaseObject primaryGroup : primaryGroups) {

      TPDRemoteCopyGroup remoteGroup = (TPDRemoteCopyGroup) primaryGroup;

      if (remoteGroup.getTargets() == null || remoteGroup.getTargets()
                                                         .size() <= 0) {
        // more careful handling of null: simply skip this group, ie, assume it is in the right mode
        continue;
      }

      // As in the create check, the first target of each group gives its pair key.
      TPDRemoteCopyGroupTarget remoteTarget = (TPDRemoteCopyGroupTarget) remoteGroup.getTargets()
                                                                                    .get(0);
      String key = makeRemoteCopyNormalizedKey(remoteTarget.getLocalSystemName(),
                                               remoteTarget.getTargetSystemName());

      if (!storageSystemPair.equals(key)) {
        continue; // different storage system pair
      }

      // One pair cannot have mixed group mode, for now

      if (isSynchronous && !remoteGroup.isSynchronous() && remoteGroup.isStartedOnAnyTarget()) {
        // Example: starting a sync group on "A:B" while an async group on "A:B" runs on any target
        // returns false; a stopped async group there does not block it.
        allowed = false;
        break;
      }

      if (!isSynchronous && remoteGroup.isSynchronous() && remoteGroup.isStartedOnAnyTarget()) {
        allowed = false;
        break;
      }
    }
    return allowed;
  }

  /**
   * Creates a group on the owning array and optionally sets remote volume WWNs. When the auto-set
   * flag is on and volumes are listed, WWNs are copied and volumes added one by one; the group is
   * started if at least one volume succeeded. Any failed volumes are then reported by an
   * exception, after the start. With no connector nothing happens.
   */
  @Override
  public void create(TPDRemoteCopy rcopy,
                     TPDCreateRCopyGroup createGroup) throws TPDException {
    String arrayUID = rcopy.getParentUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.createRemoteCopyGroup(createGroup,
                                 true);

      // When the auto-set flag is on, getAddVolumes must return a non-null list, since isEmpty is
      // called on it.
      List<TPDAddRCopyVolume> addedVolumes = createGroup.getAddVolumes();
      List<String> failedVolumes = new ArrayList<>();

      if (createGroup.isAutoSetRemoteVolumeWWN() && !addedVolumes.isEmpty()) {
        failedVolumes = setGroupVolumes(addedVolumes);
        // Example: three volumes with one failure start the group and then throw naming that
        // volume; three failures skip the start and throw naming all three.
        if (failedVolumes.isEmpty() || (failedVolumes.size() < addedVolumes.size())) {
          startRemoteCopyGroup(rcopy,
                               createGroup);
        }
      }

      if (!failedVolumes.isEmpty()) {
        throw new TPDException("WWN setting of remote volume(s) failed, volume pair containing " + failedVolumes.toString()
                               + " volume(s) not added to RC groups");
      }
    }
  }

  /**
   * Prepares and adds each listed volume to its remote copy group. Unless the volume is
   * auto-created on the far side, the local volume's WWN is written onto the named remote volume
   * on the first target array, and also on the second one when it is given. The volume is then
   * added through the source array's connector. A TPDException on any step records the volume's
   * name and moves on; other exceptions end the loop. A null list gives an empty result.
   */
  public List<String> setGroupVolumes(List<TPDAddRCopyVolume> addedVolumes) throws TPDException {
    List<String> failedVolumes = new ArrayList<>();

    if (addedVolumes != null) {
      TPDStorageArray array = null;

      for (TPDAddRCopyVolume addVolume : addedVolumes) {
        try {
          // The local array comes from the volume op; the variable is reused below for each target
          // array.
          array = (TPDStorageArray) dataStore.get(addVolume.getLocalArrayUID());

          TPDConnector sourceConn = adapter.getConnector(array.getUID());

          if (!addVolume.isAutoCreateVV()) {
            TPDVolume localVolume = dataStore.getByName(TPDVolume.class,
                                                        array.getUID(),
                                                        addVolume.getName());

            // The local volume was read above, before the array variable is switched to the first
            // target.
            array = (TPDStorageArray) dataStore.get(addVolume.getTargetArrayUID1());

            TPDConnector destConn = adapter.getConnector(array.getUID());

            TPDVolume remoteVolume = dataStore.getByName(TPDVolume.class,
                                                         array.getUID(),
                                                         addVolume.getRemoteVolume1());

            // The remote volume takes the local volume's WWN, formatted by TPDStringUtil.
            destConn.setVolumeWwn(new TPDSingleParamOp(remoteVolume.getName(),
                                                       TPDStringUtil.getWWNString(localVolume.getWWN())));

            // A second target exists only for configurations that name TargetArrayUID2.
            if (addVolume.getTargetArrayUID2() != null) {
              array = (TPDStorageArray) dataStore.get(addVolume.getTargetArrayUID2());

              destConn = adapter.getConnector(array.getUID());
              remoteVolume = dataStore.getByName(TPDVolume.class,
                                                 array.getUID(),
                                                 addVolume.getRemoteVolume2());

              destConn.setVolumeWwn(new TPDSingleParamOp(remoteVolume.getName(),
                                                         TPDStringUtil.getWWNString(localVolume.getWWN())));
            }
          }

          // The add comes last, so a volume whose WWN step failed is never added.
          sourceConn.addRemoteCopyVolume(addVolume);
        } catch (TPDException ex) {
          // The name recorded is the op's name, which the callers put in their error text.
          failedVolumes.add(addVolume.getName());
        }
      }
    }
    return failedVolumes;
  }

  /**
   * Starts a newly created group according to its auto-start flags. A single-target group starts
   * without naming a target. Otherwise target 1 and target 2 are started separately, each with its
   * own no-initial-sync flag and target name, and only when its own flag is set.
   */
  public void startRemoteCopyGroup(TPDRemoteCopy rcopy,
                                   TPDCreateRCopyGroup createGroup) throws TPDException {
    String arrayUID = rcopy.getParentUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    String groupName = createGroup.getName();
    if (conn != null) {

      if (createGroup.isSingleTarget()) {
        if (createGroup.isAutoStart1()) {
          TPDStartRCopyGroup startGroup;
          startGroup = new TPDStartRCopyGroup(groupName,
                                              createGroup.isNoInitialSync1());
          conn.startRemoteCopyGroup(startGroup);
        }
      } else {
        if (createGroup.isAutoStart1()) {
          TPDStartRCopyGroup startGroup1;
          startGroup1 = new TPDStartRCopyGroup(groupName,
                                               createGroup.isNoInitialSync1(),
                                               createGroup.getTargetName1());
          conn.startRemoteCopyGroup(startGroup1);
        }

        if (createGroup.isAutoStart2()) {
          TPDStartRCopyGroup startGroup2;
          startGroup2 = new TPDStartRCopyGroup(groupName,
                                               createGroup.isNoInitialSync2(),
                                               createGroup.getTargetName2());
          conn.startRemoteCopyGroup(startGroup2);
        }
      }
    }
  }

  /**
   * Editing uses the same checks as creation, without the group mode rules.
   */
  @Override
  public boolean isEditGroupAllowed(TPDRemoteCopyCluster cluster) {

    return isCreateEditGroupAllowed(cluster);
  }

  /**
   * Sends a group modification under the group's name and passes onlineAddRmVVFlag through. With
   * auto-set WWN on, listed volumes are handled by setGroupVolumes after the modification, and any
   * failures are reported by an exception.
   */
  @Override
  public void modify(TPDRemoteCopyGroup group,
                     TPDModifyRCopyGroup modifyGroup,
                     boolean onlineAddRmVVFlag) throws TPDException {
    String arrayUID = group.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      // The group's own name overrides any name set on the caller's modify op.
      modifyGroup.setName(group.getName());
      conn.modifyRemoteCopyGroup(modifyGroup,
                                 onlineAddRmVVFlag);
      if (modifyGroup.isAutoSetRemoteVolumeWWN()) {
        List<TPDAddRCopyVolume> addedVolumes = modifyGroup.getAddVolumes();
        List<String> failedVolumes = setGroupVolumes(addedVolumes);
        if (!failedVolumes.isEmpty()) {
          throw new TPDException("WWN setting of remote volume(s) failed, volume pair containing " + failedVolumes.toString()
                                 + " volume(s) not added to RC groups");
        }
      }
    }
  }

  @Override
  public void start(TPDRemoteCopyGroup group,
                    boolean nosync) throws TPDException {
    String arrayUID = group.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.startRemoteCopyGroup(new TPDStartRCopyGroup(group.getName(),
                                                       nosync));
    }
  }

  /**
   * Starts one target of a group by giving both the group name and the target name.
   */
  @Override
  public void start(TPDRemoteCopyGroupTarget groupTarget,
                    boolean nosync) throws TPDException {
    String arrayUID = groupTarget.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.startRemoteCopyGroup(new TPDStartRCopyGroup(groupTarget.getGroupName(),
                                                       nosync,
                                                       groupTarget.getName()));
    }
  }

  /**
   * Starts each group target through its own array's connector. Targets on arrays without a
   * connector are skipped, and the first failure stops the loop.
   */
  @Override
  public void startTargets(
                           List<TPDBaseObject> groupTargets,
                           boolean nosync) throws TPDException {
    for (TPDBaseObject groupTargetObj : groupTargets) {
      TPDRemoteCopyGroupTarget groupTarget = (TPDRemoteCopyGroupTarget) groupTargetObj;
      String arrayUID = groupTarget.getArrayUID();
      TPDConnector conn = adapter.getConnector(arrayUID);
      if (conn != null) {
        conn.startRemoteCopyGroup(new TPDStartRCopyGroup(groupTarget.getGroupName(),
                                                         nosync,
                                                         groupTarget.getName()));
      }
    }
  }

  @Override
  public void stop(TPDRemoteCopyGroup group,
                   boolean noTakeSnapshots) throws TPDException {
    String arrayUID = group.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.stopRemoteCopyGroup(new TPDStopRCopyGroup(group.getName(),
                                                     noTakeSnapshots));
    }
  }

  /**
   * Stops each group through its own array's connector; arrays without a connector are skipped.
   */
  @Override
  public void stopGroups(List<TPDRemoteCopyGroup> groups, boolean noTakeSnapshots) throws TPDException {
    for (TPDRemoteCopyGroup group : groups) {
      String arrayUID = group.getArrayUID();
      TPDConnector conn = adapter.getConnector(arrayUID);
      if (conn != null) {
        conn.stopRemoteCopyGroup(new TPDStopRCopyGroup(group.getName(),
                                                       noTakeSnapshots));
      }
    }
  }

  @Override
  public void stop(TPDRemoteCopyGroupTarget groupTarget,
                   boolean noTakeSnapshots) throws TPDException {
    String arrayUID = groupTarget.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.stopRemoteCopyGroup(new TPDStopRCopyGroup(groupTarget.getGroupName(),
                                                     noTakeSnapshots,
                                                     groupTarget.getName()));
    }
  }

  /**
   * Stops each group target by group and target name; every element must be a
   * TPDRemoteCopyGroupTarget.
   */
  @Override
  public void stopTargets(List<TPDBaseObject> groupTargets, boolean noTakeSnapshots) throws TPDException {
    for (TPDBaseObject groupTargetObj : groupTargets) {
      TPDRemoteCopyGroupTarget groupTarget = (TPDRemoteCopyGroupTarget) groupTargetObj;
      String arrayUID = groupTarget.getArrayUID();
      TPDConnector conn = adapter.getConnector(arrayUID);
      if (conn != null) {
        conn.stopRemoteCopyGroup(new TPDStopRCopyGroup(groupTarget.getGroupName(),
                                                       noTakeSnapshots,
                                                       groupTarget.getName()));
      }
    }
  }

  /**
   * Single-group form that runs the same force logic as syncGroups.
   */
  @Override
  public void sync(TPDRemoteCopyGroup group,
                   boolean noResyncSave) throws TPDException {
    syncGroups(TPDCollectionUtil.create(group),
               noResyncSave);
  }

  /**
   * Sends a resync for each group and works out a force flag for each. Force is set when the
   * group's target returned by getTarget(true) is not yet synced, or when it is synced but its
   * destination counterpart in the cluster's group combo is synchronous and not synced. Groups
   * whose getTarget(true) returns null are synced without force.
   */
  @Override
  public void syncGroups(List<TPDBaseObject> groups,
                         boolean noResyncSave) throws TPDException {
    Set<String> arrayUIDs = new HashSet<>();

    for (TPDBaseObject groupObj : groups) {
      TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) groupObj;
      String arrayUID = group.getArrayUID();
      arrayUIDs.add(arrayUID);

      // Reset per group so one group's force never carries over to the next.
      boolean force = false;
      TPDRemoteCopyGroupTarget syncTarget = (TPDRemoteCopyGroupTarget) group.getTarget(true);

      if (syncTarget != null) {
        if (!syncTarget.isSynced()) {
          force = true;
        } else {
          // The sync target could already be synced while the opposite target is not. This could happen
          // when "setrcopygroup sync" is not performed and the opposite direction sync
          // group is started on the other side. In this case, "-force" is required if source not full synced.
          TPDRemoteCopyCluster cluster = findCluster(arrayUID);
          // The combo links this target to the matching target on the other side of the pair.
          TPDRemoteCopyGroupCombo combo = cluster.findGroupCombo(syncTarget.getParentUID());

          TPDRemoteCopyGroupTarget destTarget = combo.findGroupTargetDestination(syncTarget);

          // Example: the local target is synced but the opposite synchronous target is not, so
          // force is set.
          if (destTarget != null && destTarget.isSynchronous() && !destTarget.isSynced()) {
            force = true;
          }
        }
      }

      // With no connector the group is skipped after the force check has run.
      TPDConnector conn = adapter.getConnector(arrayUID);
      if (conn != null) {
        conn.syncRemoteCopyGroup(new TPDSyncRCopyGroup(group.getName(),
                                                       noResyncSave,
                                                       force));
      }
    }
  }

  /**
   * Target form of syncGroups: force is worked out only for synchronous targets, and the resync
   * names both group and target. Asynchronous targets are always synced without force.
   */
  @Override
  public void syncTargets(
                          List<TPDBaseObject> groupTargets,
                          boolean noResyncSave) throws TPDException {

    Set<String> arrayUIDs = new HashSet<>();

    for (TPDBaseObject groupTargetObj : groupTargets) {
      TPDRemoteCopyGroupTarget groupTarget = (TPDRemoteCopyGroupTarget) groupTargetObj;
      String arrayUID = groupTarget.getArrayUID();
      arrayUIDs.add(arrayUID);

      boolean force = false;

      if (groupTarget.isSynchronous()) {
        if (!groupTarget.isSynced()) {
          force = true;
        } else {
          // The sync target could already be synced while the opposite target is not. This could happen
          // when "setrcopygroup sync" is not performed and the opposite direction sync
          // group is started on the other side. In this case, "-force" is required if source not full synced.
          TPDRemoteCopyCluster cluster = findCluster(arrayUID);
          // Same combo lookup as in syncGroups; the cluster is found through the target's array.
          TPDRemoteCopyGroupCombo combo = cluster.findGroupCombo(groupTarget.getParentUID());

          TPDRemoteCopyGroupTarget destTarget = combo.findGroupTargetDestination(groupTarget);

          if (destTarget != null && destTarget.isSynchronous() && !destTarget.isSynced()) {
            force = true;
          }
        }
      }

      TPDConnector conn = adapter.getConnector(arrayUID);
      if (conn != null) {
        String groupName = groupTarget.getGroupName();
        String targetName = groupTarget.getName();

        conn.syncRemoteCopyGroup(new TPDSyncRCopyGroup(groupName,
                                                       noResyncSave,
                                                       force,
                                                       targetName));
      }
    }

  }

  /**
   * Removes a group by name on its own array; nothing happens without a connector.
   */
  @Override
  public void remove(TPDRemoteCopyGroup group) throws TPDException {
    String arrayUID = group.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.removeRemoteCopyGroup(new TPDBaseOp(group.getName()));
    }
  }

  /**
   * Removes each group through its own array's connector; the first failure stops the loop.
   */
  @Override
  public void removeGroups(List<TPDRemoteCopyGroup> groups) throws TPDException {
    for (TPDRemoteCopyGroup group : groups) {
      String arrayUID = group.getArrayUID();
      TPDConnector conn = adapter.getConnector(arrayUID);
      if (conn != null) {
        conn.removeRemoteCopyGroup(new TPDBaseOp(group.getName()));
      }
    }
  }

  /**
   * Sends failover in slices of up to 50 group names, reusing the one op for every slice. The
   * index map from getFromToIndexes drives the loop: each key is a start index and its value the
   * end of that slice. Example: if the map is 0 to 50, 50 to 100 and 100 to 120, three requests go
   * out with 50, 50 and 20 names. When the map has no entry for 0, nothing is sent.
   */
  @Override
  public void failover(TPDRCopyGroupFailover failover) throws TPDException {
    String arrayUID = failover.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      // The full list is taken before the loop, because setGroupNames below replaces the op's
      // names with each slice.
      List<String> groupNames = TPDCollectionUtil.copy(failover.getGroupNames());
      Map<Integer, Integer> fromToMap = TPDCollectionUtil.getFromToIndexes(groupNames,
                                                                           50);
      for (int fromIndex = 0, toIndex; fromToMap.containsKey(fromIndex); fromIndex = toIndex) {
        toIndex = fromToMap.get(fromIndex);
        // After the loop the op holds only the last slice's names, and a failure part way leaves
        // earlier slices already done.
        failover.setGroupNames(groupNames.subList(fromIndex,
                                                  toIndex));
        conn.failoverRemoteCopyGroup(failover);
      }
    }
  }

  /**
   * Same slicing as failover: up to 50 names per request on the one reused op.
   */
  @Override
  public void switchover(TPDRCopyGroupFailover switchover) throws TPDException {
    String arrayUID = switchover.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      List<String> groupNames = TPDCollectionUtil.copy(switchover.getGroupNames());
      Map<Integer, Integer> fromToMap = TPDCollectionUtil.getFromToIndexes(groupNames,
                                                                           50);
      for (int fromIndex = 0, toIndex; fromToMap.containsKey(fromIndex); fromIndex = toIndex) {
        toIndex = fromToMap.get(fromIndex);
        switchover.setGroupNames(groupNames.subList(fromIndex,
                                                    toIndex));
        conn.switchoverRemoteCopyGroup(switchover);
      }
    }
  }

  /**
   * Same slicing as failover, sending recover requests.
   */
  @Override
  public void recover(TPDDisasterRecoveryOp recover) throws TPDException {
    String arrayUID = recover.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      List<String> groupNames = TPDCollectionUtil.copy(recover.getGroupNames());
      Map<Integer, Integer> fromToMap = TPDCollectionUtil.getFromToIndexes(groupNames,
                                                                           50);
      for (int fromIndex = 0, toIndex; fromToMap.containsKey(fromIndex); fromIndex = toIndex) {
        toIndex = fromToMap.get(fromIndex);
        recover.setGroupNames(groupNames.subList(fromIndex,
                                                 toIndex));
        conn.recoverRemoteCopyGroup(recover);
      }
    }
  }

  /**
   * Same slicing as failover, sending restore requests.
   */
  @Override
  public void restore(TPDRCopyGroupRestore restore) throws TPDException {
    String arrayUID = restore.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      List<String> groupNames = TPDCollectionUtil.copy(restore.getGroupNames());
      Map<Integer, Integer> fromToMap = TPDCollectionUtil.getFromToIndexes(groupNames,
                                                                           50);
      for (int fromIndex = 0, toIndex; fromToMap.containsKey(fromIndex); fromIndex = toIndex) {
        toIndex = fromToMap.get(fromIndex);
        restore.setGroupNames(groupNames.subList(fromIndex,
                                                 toIndex));
        conn.restoreRemoteCopyGroup(restore);
      }
    }
  }

  /**
   * Same slicing as failover, sending reverse requests.
   */
  @Override
  public void reverse(TPDRCopyGroupReverse reverse) throws TPDException {
    String arrayUID = reverse.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      List<String> groupNames = TPDCollectionUtil.copy(reverse.getGroupNames());
      Map<Integer, Integer> fromToMap = TPDCollectionUtil.getFromToIndexes(groupNames,
                                                                           50);
      for (int fromIndex = 0, toIndex; fromToMap.containsKey(fromIndex); fromIndex = toIndex) {
        toIndex = fromToMap.get(fromIndex);
        reverse.setGroupNames(groupNames.subList(fromIndex,
                                                 toIndex));
        conn.reverseRemoteCopyGroup(reverse);
      }
    }
  }

  /**
   * Sends each journal change to the system named on it, so one call can touch several arrays; a
   * null argument is ignored.
   */
  @Override
  public void modifyRemoteCopyJournal(TPDModifyRCopyAllJournals modifyJournals) throws TPDException {
    if (modifyJournals == null) {
      return;
    } else {
      List<TPDModifyRCopyJournal> allJ = modifyJournals.getAllJournals();
      for (TPDModifyRCopyJournal aJournal : allJ) {
        String arrayUID = aJournal.getSystemUID();
        TPDConnector conn = adapter.getConnector(arrayUID);
        if (conn != null) {
          conn.modifyRemoteCopyJournal(aJournal);
        }
      }
    }
  }

  /**
   * Returns the list the connector gives for forgetting the group, or null when the array has no
   * connector.
   */
  @Override
  public List<Long> forgetFpg(TPDRemoteCopyGroup rcGroup) throws TPDException {
    String arrayUID = rcGroup.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      return conn.forgetRemoteCopyGroup(new TPDBaseOp(rcGroup.getName()));
    }
    return null;
  }

  /**
   * Recovers the group by name; nothing happens without a connector.
   */
  @Override
  public void recoverFpg(TPDRemoteCopyGroup rcGroup) throws TPDException {
    String arrayUID = rcGroup.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.recoverRemoteCopyGroup(new TPDBaseOp(rcGroup.getName()));
    }
  }

  /**
   * Passes the volume recovery op through unchanged to the array it names.
   */
  @Override
  public void recoverVolumes(TPDRecoverRCopyFPGVolumeOp recoverRCopyFPGVolumeOp) throws TPDException {
    String arrayUID = recoverRCopyFPGVolumeOp.getArrayUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      conn.recoverRemoteCopyFPGVolume(recoverRCopyFPGVolumeOp);
    }
  }

  /**
   * Returns the array's remote copy object only when exactly one exists; zero or several both give
   * null, so callers cannot tell these cases apart.
   */
  private TPDRemoteCopy getRemoteCopy(String arrayUID) {
    // a unique remote copy object is expected for each system
    IList<TPDRemoteCopy> list = dataStore.get(TPDRemoteCopy.class,
                                              arrayUID);
    if (list == null || list.size() != 1) {
      return null;
    }
    return list.getFirst();
  }

  /**
   * Same rule as getRemoteCopy, limited to the given domains.
   */
  private TPDRemoteCopy getRemoteCopyByDomains(String arrayUID,
                                               Set<String> domains) {
    // a unique remote copy object is expected for each system
    IList<TPDRemoteCopy> list = dataStore.getByDomains(TPDRemoteCopy.class,
                                                       arrayUID,
                                                       domains);
    if (list == null || list.size() != 1) {
      return null;
    }
    return list.getFirst();
  }

  /**
   * The array must have exactly one remote copy object, since the result of the lookup is used
   * without a null check.
   */
  private List<TPDRemoteCopyGroup> getPrimaryGroups(String arrayUID) {
    TPDRemoteCopy rcopy = getRemoteCopy(arrayUID);
    return rcopy.getPrimaryGroups(null);
  }

  /**
   * An array counts as started when any non-shadow remote copy object has it as parent; shadow
   * objects alone do not count.
   */
  private boolean isRemoteCopyStarted(String arrayUID) {
    IList<TPDRemoteCopy> list = dataStore.get(TPDRemoteCopy.class);
    for (TPDBaseObject obj : list) {
      if (obj.getParentUID()
             .equals(arrayUID)) {
        if (!obj.isShadowObject()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the first remote copy, in dataStore order, that has the given component as part of it.
   */
  private TPDRemoteCopy findRemoteCopy(TPDBaseObject rcComponent) {
    IList<TPDRemoteCopy> list = dataStore.get(TPDRemoteCopy.class);
    for (TPDRemoteCopy rcopy : list) {
      if (rcopy.isPartOf(rcComponent)) {
        return rcopy;
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected <T extends TPDBaseObject> String findArrayUID(T rcComponent) {
    // Remote copy components carry their array UID, so it is read directly rather than through a
    // lookup.
    return rcComponent.getArrayUID();
  }

  /**
   * @param compUID - remote copy component uuid to search for
   * @return a remote copy component, or null if none is found
   * @throws TPDException
   */
  private TPDBaseObject findComponent(String compUID) throws TPDException {
    // Clusters are searched before remote copy objects, so a UID present in both comes back from
    // its cluster.
    TPDBaseObject component = null;
    IList<TPDRemoteCopyCluster> clusters = getClusters();
    for (TPDRemoteCopyCluster cluster : clusters) {
      component = cluster.findComponent(compUID);
      if (component != null) {
        return component;
      }
    }
    IList<TPDRemoteCopy> rcopies = getRemoteCopy();
    for (TPDRemoteCopy rcopy : rcopies) {
      component = rcopy.findComponent(compUID);
      if (component != null) {
        return component;
      }
    }
    return null;
  }

  /**
   * With anyCluster true, answers whether any cluster is connected to all its systems; with false,
   * whether every cluster is. With no clusters the answers are false and true.
   */
  private boolean isConnectedToAllInCluster(boolean anyCluster) {
    IList<TPDRemoteCopyCluster> clusters = dataStore.get(TPDRemoteCopyCluster.class);
    for (TPDRemoteCopyCluster cluster : clusters) {
      if (cluster.isConnectedToAll() && anyCluster) {
        return true;
      }
      if (!cluster.isConnectedToAll() && !anyCluster) {
        return false;
      }
    }
    // if anyCluster is true - return false (can't find a cluster that is
    // connected to all)
    // if anyCluster is false - return true, all clusters are connected to all
    if (anyCluster) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Checks in order: connector, remote copy feature, license, the start, target create and link
   * add permissions, and remote copy ports. The first failure returns false. The permission checks
   * may throw TPDConnectionShutdownException, which getConfigurableSystems catches.
   */
  private boolean isRemoteCopyAllowed(TPDStorageArray array) {
    String arrayUID = array.getUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn == null) {
      return false; // no connection
    }
    if (!TPDFeature.REMOTE_COPY.isEnabled(arrayUID)) {
      return false; // remote copy feature not supported
    }
    // A missing license counts the same as one without remote copy.
    if ((array.getLicense() == null) ||
        !array.getLicense()
              .isRemoteCopyEnabled()) {
      return false; // no license for remote copy
    }
    if (!adapter.isOperationAllowed(arrayUID,
                                    TPDOperation.RC_START)) {
      return false; // start remote copy not allowed
    }
    if (!adapter.isOperationAllowed(arrayUID,
                                    TPDOperation.RC_TARGET_CREATE)) {
      return false; // create remote copy target not allowed
    }
    if (!adapter.isOperationAllowed(arrayUID,
                                    TPDOperation.RC_LINK_ADD)) {
      return false; // add remote copy link not allowed
    }
    if (!array.hasRemoteCopyPorts()) {
      return false; // no remote copy ports available
    }
    return true;
  }

  /**
   * Creates a target on an array, first starting remote copy there when no non-shadow remote copy
   * object exists for it yet. A missing connector throws with the array's name.
   */
  private void create(TPDStorageArray array,
                      TPDCreateRCopyTarget createTarget) throws TPDException {
    String arrayUID = array.getUID();
    TPDConnector connector = adapter.getConnector(arrayUID);
    if (connector == null) {
      throw new TPDException("Failed to aquire connection to InServ " + array.getName());
    }
    // The start step is skipped once remote copy is running, so repeated target creates on one
    // array start it only once.
    if (!isRemoteCopyStarted(arrayUID)) {
      connector.startRemoteCopy();
    }
    connector.createRemoteCopyTarget(createTarget);
  }

  /**
   * Target create for an array that already has remote copy; it does not start remote copy first.
   */
  private void create(TPDRemoteCopy rcopy,
                      TPDCreateRCopyTarget createTarget) throws TPDException {
    String arrayUID = rcopy.getArrayUID();
    TPDConnector connector = adapter.getConnector(arrayUID);
    if (connector == null) {
      throw new TPDException("Failed to aquire connection to InServ " + rcopy.getName());
    }
    connector.createRemoteCopyTarget(createTarget);
  }

  /**
   * Checks whether a volume may take part in group operations. The volume must exist, not be a
   * system policy volume, be on an array with object sets and exactly one remote copy object, and
   * pass TPDCalculateUtil's remote copy rules. For synchronous long distance the remote copy must
   * already have primary groups, and at least one link must be up.
   */
  private boolean isGroupOpAllowed(TPDVolume volume) {
    if (volume == null) {
      return false;
    }
    if (volume.isPolicySystem()) {
      return false;
    }
    String arrayUID = volume.getParentUID();
    if (!TPDFeature.OBJECTS_SET.isEnabled(arrayUID)) {
      return false;
    }
    TPDRemoteCopy rcopy = getRemoteCopy(arrayUID);
    if (rcopy == null) {
      return false;
    }
    // The version flag comes from apiAdapter with bounds "3.1.1" and null, and is passed on to the
    // remote copy rules.
    boolean isVersion311 = apiAdapter.isValidVersion(arrayUID,
                                                     "3.1.1",
                                                     null);
    // Only synchronous long distance is set here; every other setup is passed on as UNKNOWN.
    TPDRCopyConfigType cfgType = TPDRCopyConfigType.UNKNOWN;
    if (rcopy.isSynchronousLongDistance()) {
      cfgType = TPDRCopyConfigType.SYNC_LONG_DIST;
    }

    if (!TPDCalculateUtil.isAllowedForRemoteCopy(volume,
                                                 cfgType,
                                                 false,
                                                 isVersion311)) {
      return false;
    }
    if (rcopy.isSynchronousLongDistance() && !rcopy.hasPrimaryGroups()) {
      return false;
    }
    if (!rcopy.isAnyLinkUp(true)) {
      return false;
    }
    return true;
  }

  /**
   * For edits, the volume must also have some primary group on its array that is not already its
   * own.
   */
  private boolean isGroupOpAllowed(TPDVolume volume,
                                   boolean edit) {
    if (!isGroupOpAllowed(volume)) {
      return false;
    }
    if (edit) {
      List<TPDRemoteCopyGroup> groups = getPrimaryGroups(volume.getParentUID());
      return hasGroupsWithout(groups,
                              TPDCollectionUtil.create(volume.getRemoteCopyGroup()));
    }
    return true;
  }

  /**
   * Applies the per-volume checks to a list through getUsedGroupNames. For edits, the array of the
   * first volume must have more primary groups than the distinct group names the volumes use. An
   * empty or null list is refused.
   */
  private boolean isGroupOpAllowed(List<TPDVolume> volumes,
                                   boolean edit) {
    if (volumes == null || volumes.isEmpty()) {
      return false;
    }
    Collection<String> groupsNames = getUsedGroupNames(volumes);
    if (groupsNames == null) {
      return false; // operation is not permitted
    }
    if (edit) {
      List<TPDRemoteCopyGroup> groups = getPrimaryGroups(volumes.get(0)
                                                                .getParentUID());
      return hasGroupsWithout(groups,
                              groupsNames);
    }
    return true;
  }

  /**
   * Compares counts only. Example: 3 primary groups and volumes in 1 distinct group give true;
   * volumes spread over 3 groups give false. No groups at all give false, and a null name
   * collection with groups gives true.
   */
  private boolean hasGroupsWithout(List<TPDRemoteCopyGroup> groups,
                                   Collection<String> volGroupNames) {
    if (groups == null || groups.isEmpty()) {
      return false; // no available groups at all
    }
    if (volGroupNames == null || volGroupNames.size() < groups.size()) {
      return true; // one or more groups were not picked
    }
    return false; // for each of the volumes existing group is already picked
  }

  /**
   * Returns the distinct remote copy group names of the volumes, or null as soon as any volume is
   * on another array, in another domain than the first volume, or fails the per-volume check. The
   * list must not be empty, since the first element sets the array and domain.
   */
  private Collection<String> getUsedGroupNames(List<TPDVolume> volumes) {
    String arrayUID = volumes.get(0)
                             .getParentUID();
    String domainName = volumes.get(0)
                               .getDomain();
    Set<String> groupsNames = new HashSet<>();
    for (TPDVolume volume : volumes) {
      if (!TPDStringUtil.nonNullEquals(arrayUID,
                                       volume.getParentUID())) {
        // operation is not permitted for volumes on different arrays
        return null;
      }
      // StringUtils.equals treats two null domains as equal, so volumes with no domain pass
      // together.
      if (!StringUtils.equals(domainName,
                              volume.getDomain())) {
        // operation is not permitted for volumes under different domains
        return null;
      }
      if (!isGroupOpAllowed(volume)) {
        return null; // operation is not permitted
      }
      TPDCollectionUtil.addUnique(groupsNames,
                                  volume.getRemoteCopyGroup());
    }
    return groupsNames;
  }

  /**
   * Lists primary groups on the volumes' array that the volumes could join. The cluster of the
   * first volume's array must exist and be connected to all. A group qualifies when it is in the
   * first volume's domain and none of its volumes, across all targets, shares a base volume with
   * any given volume. Null comes back for an empty list or a missing or partly connected cluster.
   */
  private List<TPDRemoteCopyGroup> _getAllowedGroups(List<TPDVolume> volumes) {
    if (volumes == null || volumes.isEmpty()) {
      return null;
    }
    List<TPDRemoteCopyGroup> allowedGroups = new ArrayList<>();
    String arrayUID = volumes.get(0)
                             .getParentUID();
    String domain = volumes.get(0)
                           .getDomain();
    TPDRemoteCopyCluster cluster = TPDDataStoreHelper.getCluster(arrayUID);
    if (cluster == null) {
      return null;
    }
    if (!cluster.isConnectedToAll()) {
      return null;
    }
    // Volumes are indexed by ID so group volumes and snapshot parents can be resolved without
    // repeated lookups.
    Map<Long, TPDVolume> id2volume = dataStore.mapById(TPDVolume.class,
                                                       arrayUID);
    // Base volume names are compared, so a snapshot counts as its base volume.
    Set<String> baseVolumes = new HashSet<>();
    for (TPDBaseObject volume : volumes) {
      // get the base volumes from the snapshots
      TPDVolume baseVolume = TPDSearchUtil.findBaseParent((TPDVolume) volume,
                                                          id2volume);
      if (baseVolume != null) {
        baseVolumes.add(baseVolume.getName());
      }
    }
    List<TPDRemoteCopyGroup> groups = getPrimaryGroups(arrayUID);
    for (TPDRemoteCopyGroup group : groups) {
      if (!group.equalDomain(domain)) {
        continue; // skip - not in the same domain
      }
      boolean found = false;
      List<TPDRemoteCopyGroupVolume> groupVolumes = group.getAllTargetsVolumes();
      for (TPDRemoteCopyGroupVolume groupVolume : groupVolumes) {
        // Group volumes not found on this array by ID are ignored.
        TPDBaseObject volume = id2volume.get(groupVolume.getID());
        if (volume == null) {
          continue;
        }
        TPDVolume baseVolume = TPDSearchUtil.findBaseParent((TPDVolume) volume,
                                                            id2volume);
        if (baseVolume != null) {
          if (baseVolumes.contains(baseVolume.getName())) {
            // plan volumes belong to one of the group volumes
            found = true;
            break;
          }
        }
      }
      // Example: plan volume snap1 has base vol1; a group holding vol1 or another snapshot of vol1
      // is excluded, while a group with only unrelated volumes is kept.
      if (!found) {
        // none of the plan volumes belongs to the group volumes
        allowedGroups.add(group);
      }
    }

    return allowedGroups;
  }

  /**
   * Returns every available IP port of every system except the current one, so any IP port may
   * pair with any port on another system; the port argument does not affect the result.
   */
  private List<TPDRCIPPort> getMappedPorts(
                                           TPDRCIPPort port,
                                           Map<String, List<TPDRCIPPort>> availRcipPorts,
                                           String currentSystemUID) {
    List<TPDRCIPPort> mapped = new ArrayList<>();
    for (String systemUID : availRcipPorts.keySet()) {
      if (TPDStringUtil.nonNullEquals(currentSystemUID,
                                      systemUID)) {
        continue; // skip here
      }
      mapped.addAll(availRcipPorts.get(systemUID));
    }
    return mapped;
  }

  /**
   * Finds the FC port on another system that this port is wired to one-to-one. The port must see
   * exactly one remote WWN, the candidate must have that WWN, and the candidate must also see
   * exactly one remote WWN, which must be this port's. Example: P has WWN w1 and sees [w2]; Q has
   * WWN w2 and sees [w1], so Q is returned.
   */
  private TPDFCPort getMappedPort(
                                  TPDFCPort port,
                                  Map<String, List<TPDFCPort>> availRcfcPorts,
                                  String currentSystemUID) {
    // getRemotePortWWNs is given the system UID and port; null or anything but a single WWN means
    // no unique peer.
    List<BigInteger> portRemote = getRemotePortWWNs(currentSystemUID,
                                                    port);
    if (portRemote == null || portRemote.size() != 1) {
      return null;
    }
    // Speeds are compared by their IDs.
    long portSpeed = port.getActualSpeed()
                         .getID().longValue();
    BigInteger portWWN = port.getPortWWN();
    for (String systemUID : availRcfcPorts.keySet()) {
      if (TPDStringUtil.nonNullEquals(currentSystemUID,
                                      systemUID)) {
        continue; // skip here
      }
      List<TPDFCPort> systemPorts = availRcfcPorts.get(systemUID);
      for (TPDFCPort systemPort : systemPorts) {
        // Only the candidate carrying the single WWN this port sees can match.
        if (!portRemote.contains(systemPort.getPortWWN())) {
          continue; // port does not match
        }
        List<BigInteger> systemPortRemote = getRemotePortWWNs(systemUID,
                                                              systemPort);
        if (systemPortRemote == null || systemPortRemote.size() != 1) {
          continue; // remote port does not match for system port
        }
        if (systemPortRemote.contains(portWWN)) {
          long systemPortSpeed = systemPort.getActualSpeed()
                                           .getID().longValue();
          // The first mutual match decides the result: with speed IDs 8 and 2 in either order,
          // null is returned at once and no other candidate is tried.
          if ((portSpeed == 8 && systemPortSpeed == 2) || (portSpeed == 2 && systemPortSpeed == 8)) {
            // speed 8, does not match speed 2
            return null;
          }
          return systemPort;
        }
      }
    }
    return null;
  }

  /**
   * Group create and edit require, in order, a cluster connected to all its systems, provisioning
   * loaded on every array in it, and all targets ready.
   */
  private boolean isCreateEditGroupAllowed(TPDRemoteCopyCluster cluster) {

    if (!cluster.isConnectedToAll()) {
      return false; // group creation is allowed only for cluster for it is connected to all other systems
    }

    // allow create only if provisioning objects are already loaded on
    // all systems
    List<String> arrayUIDs = cluster.getArrayUIDs();
    // Provisioning data must be present on each array before a group can be built from its
    // volumes.
    TPDManagerLoadTracker loadTracker = TPDManagerLoadTracker.getInstance();
    for (String arrayUID : arrayUIDs) {
      if (!loadTracker.isLoaded(TPDManagerType.PROVISIONING,
                                arrayUID)) {
        return false; // one or more systems did not load PROVISIONING
      }
    }

    if (cluster.isAllTargetsReady()) {
      return true; // all targets are ready
    }

    return false;
  }

  /**
   * Adds an IP port to the system's list, creating the list on first use; a port already listed,
   * by equals, is not added twice.
   */
  private void add(Map<String, List<TPDRCIPPort>> rcipPorts,
                   String systemUID,
                   TPDRCIPPort port) {
    List<TPDRCIPPort> ports = rcipPorts.computeIfAbsent(systemUID,
                                                        key -> new ArrayList<>());
    if (!ports.contains(port)) {
      ports.add(port);
    }
  }

  /**
   * FC form of the same rule: list created on first use, duplicates skipped.
   */
  private void add(Map<String, List<TPDFCPort>> rcfcPorts,
                   String systemUID,
                   TPDFCPort port) {
    List<TPDFCPort> ports = rcfcPorts.computeIfAbsent(systemUID,
                                                      key -> new ArrayList<>());
    if (!ports.contains(port)) {
      ports.add(port);
    }
  }

  /**
   * Resolves a link's local port. An LPID node is looked up by its string form as a key; a numeric
   * node is matched against the node of each IP port's LPID. Any other node type, or a null link,
   * gives null.
   */
  private TPDPort findPort(Map<String, TPDPort> lpid2portMap,
                           TPDRemoteCopyLink link) {
    if (link == null) {
      return null;
    }
    Object nodeObj = link.getNode();

    if (nodeObj instanceof TPDLpid) {
      // this is a TPDFCPort
      return lpid2portMap.get(nodeObj.toString());
    } else if (nodeObj instanceof Long) {
      // this is a TPDRCIPPort
      for (TPDPort port : lpid2portMap.values()) {
        // Only IP ports are compared here; FC entries in the same map are passed over.
        if (port instanceof TPDRCIPPort) {
          if (port.getLpid()
                  .getNode() == ((Long) nodeObj).longValue()) {
            return port;
          }
        }
      }
    }
    return null;
  }

  /**
   * Looks for the link on the remote system that ends at the given local port. The local port is
   * identified by its active IP address or its FC WWN in base 16, which is the address used to
   * search the remote system's links. The remote system is the one the local link's target points
   * to and must be in id2system. Null comes back when the port, target, system or remote copy
   * cannot be resolved, or no link matches.
   */
  private TPDRemoteCopyLink findRemoteSystemLink(
                                                 TPDRemoteCopy localRcopy,
                                                 TPDRemoteCopyLink localLink,
                                                 TPDPort localPort,
                                                 Map<Long, TPDStorageArray> id2system,
                                                 Map<String, TPDRemoteCopy> system2rc) {

    if (localPort == null) {
      return null;
    }
    // A port of any other type leaves the address null for the final lookup.
    String localPortAddress = null;
    if (localPort instanceof TPDRCIPPort) {
      localPortAddress = ((TPDRCIPPort) localPort).getActiveIPAddress();
    } else if (localPort instanceof TPDFCPort) {
      localPortAddress = ((TPDFCPort) localPort).getPortWWN()
                                                .toString(16);
    }
    // localLink must not be null, since its target is read directly.
    TPDRemoteCopyTarget localTarget = localRcopy.findTarget(localLink.getTarget());
    if (localTarget == null) {
      return null;
    }
    // Only the selected systems are in id2system, so a target on an unselected system yields null,
    // which the caller treats as an unmatched link.
    TPDStorageArray remoteSystem = id2system.get(localTarget.getSystemID());
    if (remoteSystem == null) {
      return null; // shutdown connection?
    }
    TPDRemoteCopy remoteRcopy = system2rc.get(remoteSystem.getUID());
    if (remoteRcopy == null) {
      return null;
    }
    return remoteRcopy.findLink(localPortAddress);
  }

  /**
   * Returns the first cluster, in dataStore order, that contains the system, or null when none
   * does.
   */
  @Override
  public TPDRemoteCopyCluster findCluster(String systemUID) {

    IList<TPDRemoteCopyCluster> clusters = dataStore.get(TPDRemoteCopyCluster.class);

    if (clusters == null) {
      return null;
    }

    for (TPDRemoteCopyCluster cluster : clusters) {
      if (cluster.containsSystem(systemUID)) {
        return cluster;
      }
    }

    return null;
  }

  /**
   * Keeps the remote copies whose array allows group creation. An array whose connection is
   * shutting down is logged and left out instead of failing the filter.
   */
  private List<TPDRemoteCopy> filterByPermission(List<TPDRemoteCopy> allRcopies) {

    List<TPDRemoteCopy> permitted = new ArrayList<>();

    if (allRcopies == null || allRcopies.isEmpty()) {
      return permitted;
    }

    for (TPDRemoteCopy rcopy : allRcopies) {
      try {
        // The check runs through apiAdapter, a field this class uses but does not declare.
        if (apiAdapter.isOperationAllowed(rcopy.getArrayUID(),
                                          TPDOperation.RC_GROUP_CREATE)) {
          permitted.add(rcopy);
        }
      } catch (TPDConnectionShutdownException e) {
        // The connection to this storage system is currently shutting down.
        logger.warn("The connection to storage system " + rcopy.getName() + " is currently shutting down.");
      }
    }

    return permitted;

  }

  /**
   * Starts the given group targets with up to 3 attempts, 20 seconds apart, and reports success as
   * a boolean. The call goes through the manager held by the TPDApi singleton, not through this
   * instance directly. Any exception, including one from getting that manager, yields false;
   * targets started before a failure stay started.
   */
  @Override
  public boolean startTargetsWithRetry(List<TPDBaseObject> groupTargets) {

    try {
      final TPDRemoteCopyManagerIfc rcMan = TPDApi.getInstance()
                                                  .getRemoteCopyManager();

      // Each attempt restarts the whole list, so targets started in an earlier attempt are sent
      // again.
      int maxAttempts = 3;
      TPDRetryExecutable startExe = new TPDRetryExecutable() {
        @Override
        public void run() throws TPDException {
          rcMan.startTargets(groupTargets,
                             false);
        }
      };
      // 20 sec waiting in between attempts
      startExe.execute(maxAttempts,
                       20,
                       TimeUnit.SECONDS);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }
}
