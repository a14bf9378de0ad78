/*
 * Serves storage-array statistics by looking up the TPDConnector for an array UID through
 * TPDApiAdapter and forwarding each request to it. When no connector exists, a method returns
 * null, or leaves that object out of a map result. Port, node CPU, node Cmp and node CPU-memory
 * statistics are also kept in per-array UpdatingValue holders stored in concurrent maps and
 * created on first use. Their latest and old values feed the CPU usage figure (change in busy
 * uptime over change in total uptime) and the memory usage figure (free versus total cache
 * memory). List-based methods group objects by parent array, fetch one bulk list per array, and
 * match records back to object UIDs. System-reporter, QoS, region IO density and async
 * stat-command calls are thin pass-throughs.
 */
package com.zennoro.inform.api.direct;

import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDStatsManagerIfc;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.api.definition.operation.provisioning.TPDSetQosDef;
import com.zennoro.inform.comm.AsyncConnector;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfo;
import com.zennoro.inform.data.ao.op.TPDGetRegionIODensity;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDCacheType;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDISCSISession;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunFC;
import com.zennoro.inform.data.provisioning.TPDVlunISCSI;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDGetQosStatsOp;
import com.zennoro.inform.data.provisioning.op.TPDGetSRStatFsFpgOp;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCVVOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCopyLinkOp;
import com.zennoro.inform.data.stats.TPDBasePortStatsRecord;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDFCoEStatsRecord;
import com.zennoro.inform.data.stats.TPDIscsiSessionStatsRecord;
import com.zennoro.inform.data.stats.TPDIscsiStatsRecord;
import com.zennoro.inform.data.stats.TPDLdStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuMemStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeLinksStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeXcbQueue;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDRCopyVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDRcipStatsRecord;
import com.zennoro.inform.data.stats.TPDResourceUsage;
import com.zennoro.inform.data.stats.TPDStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunFCStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunISCSIStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumesCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDXcbQueueStatsRecord;
import com.zennoro.inform.data.stats.op.TPDRCopyVolumeStatsParams;
import com.zennoro.inform.data.sysreporter.TPDSRGrowCapacity;
import com.zennoro.inform.data.sysreporter.TPDSysReporterResult;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRAoMovesOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRCpgSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistLdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistPortOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRLdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRPdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCmpOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsMemOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNetOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNfsOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsSmbOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatLdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPortOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatQosOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRSysSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRVVSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterFlashCache;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on TPDBaseManager for findArrayUID, the dataStore used to list arrays, and the apiAdapter
 * used by growSRmodify; every other connector lookup goes through the local adapter field.
 */
public class TPDStatsManager extends TPDBaseManager implements
		TPDStatsManagerIfc {
	/**
	 * Static, yet assigned in the constructor, so it holds whatever the latest construction set.
	 */
	private static Logger logger = null;
	/**
	 * Supplies the TPDConnector for an array UID; a null connector is treated everywhere as "no
	 * data" rather than as an error.
	 */
	private TPDApiAdapter adapter = null;
	/**
	 * Memo of XCB queue lists keyed by node UID; entries are never removed, so a node's list is
	 * fetched from the array at most once per manager instance.
	 */
	private Map<String, List<TPDNodeXcbQueue>> nodeQueueMap = null;
	/**
	 * One UpdatingValue per array UID; computeIfAbsent on this ConcurrentHashMap means concurrent
	 * first callers for the same array share one holder.
	 */
	private ConcurrentHashMap<String, UpdatingValue<List<TPDNodeCmpStatsRecord>>> updatingNodesCmpStats = new ConcurrentHashMap<>();
	/**
	 * Same per-array scheme as the Cmp map, for the list returned by getNodesCpuMemoryStats.
	 */
	private ConcurrentHashMap<String, UpdatingValue<List<TPDNodeCpuMemStatsRecord>>> updatingNodesCpuMemoryStats = new ConcurrentHashMap<>();
	/**
	 * Per-array holders whose latest and old values are compared to derive CPU usage.
	 */
	private ConcurrentHashMap<String, UpdatingValue<List<TPDNodeCpuStatsRecord>>> updatingNodesCpuStats = new ConcurrentHashMap<>();
	/**
	 * Per-array holders for the merged map from port Lpid to statistics that getPortsStats(String)
	 * builds.
	 */
	private ConcurrentHashMap<String, UpdatingValue<Map<String, TPDBasePortStatsRecord>>> updatingPortsStats = new ConcurrentHashMap<>();

	/**
	 * Private, so other classes cannot call it directly; it sets the logger and adapter and starts
	 * with an empty queue memo.
	 */
	private TPDStatsManager() {
		logger = Logger.getLogger(TPDStatsManager.class);
		adapter = TPDApiAdapter.getInstance();
		nodeQueueMap = new HashMap<String, List<TPDNodeXcbQueue>>();
	}

	/**
	 * Get all ports statistics data on the array.
	 * 
	 * @param arrayUID the UID of the array
	 * 
	 * @return {@code Map} of port LPID to Port statistics.
	 */
	private Map<String, TPDBasePortStatsRecord> getPortsStats(final String arrayUID) {
		// Keyed by the Lpid's string form so that getCachedPortStats can look up a port by the
		// Lpid string the caller passes.
		final Map<String, TPDBasePortStatsRecord> allPortsStats = new HashMap<>();
		TPDConnector connector = adapter.getConnector(arrayUID);
		// Without a connector the map stays empty rather than null, so the updating holder always
		// sees a map, even when no ports are in it.
		if (connector != null) {
			List<TPDPortStatsRecord> portsStats = connector.getPortsStats();
			if (portsStats != null) {
				for (TPDPortStatsRecord portStats : portsStats) {
					allPortsStats.put(portStats.getLpid().toString(), portStats);
				}
			}
			// RCIP records go in after the ordinary port records, so a record with an Lpid already
			// present replaces the earlier one.
			List<TPDRcipStatsRecord> rcipPortsStats = connector.getRcipPortsStats();
			if (rcipPortsStats != null) {
				for (TPDRcipStatsRecord rcipPortStats : rcipPortsStats) {
					allPortsStats.put(rcipPortStats.getLpid().toString(), rcipPortStats);
				}
			}
			// File-service port records are added last and take precedence for any Lpid that also
			// appears in the two earlier lists.
			List<TPDRcipStatsRecord> fsPortsStats = connector.getFsPortsStats();
			if (fsPortsStats != null) {
				for (TPDRcipStatsRecord fsPortStats : fsPortsStats) {
					allPortsStats.put(fsPortStats.getLpid().toString(), fsPortStats);
				}
			}
		}
		return allPortsStats;
	}

	/**
	 * get the updating value for port statistics data on the specified array.
	 * 
	 * @param arrayUID the UID of the array
	 * 
	 * @return updating value for port statistics data on the specified array.
	 */
	private UpdatingValue<Map<String, TPDBasePortStatsRecord>> getPortsStatsUpdatingValue(final String arrayUID) {
		// A new supplier is built on each call, but computeIfAbsent uses it only when this array
		// has no holder yet; otherwise the existing holder keeps its original supplier.
		UpdatingValue.ExceptionalSupplier<Map<String, TPDBasePortStatsRecord>> supplier = () -> {
			return getPortsStats(arrayUID);
		};

		// Each holder is created once per array UID and reused afterwards, so both the latest and
		// the old port maps come from the same holder.
		return updatingPortsStats.computeIfAbsent(arrayUID, x -> {
			UpdatingValue<Map<String, TPDBasePortStatsRecord>> updatingValue = UpdatingValue.create(supplier,
					"getPortsStats", arrayUID);

			// The port and node CPU holders set this initial frequency; the Cmp and CPU-memory
			// holders do not.
			updatingValue.setInitialUpdateFrequency(UpdatingValue.DEFAULT_INITIAL_UPDATE_FREQUENCY);

			return updatingValue;
		});
	}

	@Override
	public TPDBasePortStatsRecord getCachedPortStats(String arrayUID, String portLpid) throws NoSuchFieldException {
		// Creates the holder on the first call for this array, so that call may find no value yet
		// and throw.
		UpdatingValue<Map<String, TPDBasePortStatsRecord>> updatingValue = getPortsStatsUpdatingValue(arrayUID);
		try {
			// The latest value is read first and availability is checked afterwards; an
			// unavailable value raises NoSuchFieldException even when an Optional was returned.
			Optional<Map<String, TPDBasePortStatsRecord>> cachedPortsStats = updatingValue.getLatestValue();
			if (!updatingValue.isValueAvailable()) {
				throw new NoSuchFieldException("Cached port stats are not yet available.");
			}
			// Returns the record for the given Lpid string, or null when the map is empty or has
			// no such key.
			return cachedPortsStats.isPresent() ? cachedPortsStats.get().get(portLpid) : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public TPDBasePortStatsRecord getOldCachedPortStats(String arrayUID, String portLpid) throws NoSuchFieldException {
		UpdatingValue<Map<String, TPDBasePortStatsRecord>> updatingValue = getPortsStatsUpdatingValue(arrayUID);
		// Reads the value that came before the latest one; unlike the latest-value path, no
		// IOException is caught here.
		Optional<Map<String, TPDBasePortStatsRecord>> oldCachedPortsStats = updatingValue.getOldValue();
		// Availability of the old value is checked separately, so the latest value can be present
		// while this still throws NoSuchFieldException.
		if (updatingValue.isOldValueAvailable()) {
			return oldCachedPortsStats.isPresent() ? oldCachedPortsStats.get().get(portLpid) : null;
		} else {
			throw new NoSuchFieldException("Old cached port stats are not yet available.");
		}
	}

	@Override
	public List<TPDPortStatsRecord> getPeerPortsStats(final TPDStorageArray array) {
		// A live call with no caching; returns null rather than an empty list when the array has
		// no connector.
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn == null)
			return null;
		return conn.getPeerPortStats();
	}

	@Override
	public Map<String, TPDBaseObject> getPortsStats(List<TPDPort> ports)
			throws TPDException {
		// Result is keyed by port UID and not by Lpid, unlike the cached port map.
		Map<String, TPDBaseObject> map = new HashMap<String, TPDBaseObject>();
		for (TPDPort port : ports) {
			// Ports whose array UID cannot be resolved are skipped silently and get no key in the
			// result.
			String arrayUID = super.findArrayUID(port);
			if (arrayUID != null) {
				TPDConnector conn = adapter.getConnector(arrayUID);
				TPDPortType type = port.getType();
				if (conn != null) {
					// The port type chooses the connector query: RCIP and FSIP ports have their
					// own lookups, and every other type uses the general port query by Lpid.
					if (type == TPDPortType.RCIP) {
						map.put(port.getUID(),
								conn.getRcipPortStats(port.getLpid()));
					} else if (type == TPDPortType.FSIP) {
						map.put(port.getUID(), conn.getFsPortStats(port.getLpid()));
					} else {
						map.put(port.getUID(), conn.getPortStats(port.getLpid()));
					}
				} else {
					// A single port whose array has no connector makes the whole call return null,
					// throwing away entries already collected for other ports.
					return null;
				}
			}
		}
		return map;
	}

	@Override
	public List<TPDDiskStatsRecord> getDisksStats(TPDStorageArray array)
			throws TPDException {
		List<TPDDiskStatsRecord> disksStats = null;
		// Returns null, not an empty list, when the array has no connector.
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			disksStats = conn.getDisksStats();
		}
		return disksStats;
	}

	@Override
	public TPDBaseObject getDiskStats(TPDSystemDisk disk) throws TPDException {
		TPDBaseObject diskStats = null;
		// The disk's parent UID is used directly as the array UID, and the disk is looked up by
		// its ID rather than its UID.
		TPDConnector conn = adapter.getConnector(disk.getParentUID());
		if (conn != null) {
			diskStats = conn.getDiskStats(disk.getID());
		}
		return diskStats;
	}

	@Override
	public Map<String, TPDBaseObject> getDisksStats(List<TPDSystemDisk> disks)
			throws TPDException {
		// Unlike the volume and VLUN batch methods, this one issues a separate connector query for
		// each disk.
		Map<String, TPDBaseObject> map = new HashMap<String, TPDBaseObject>();
		for (TPDSystemDisk disk : disks) {
			TPDConnector conn = adapter.getConnector(disk.getParentUID());
			if (conn != null) {
				// A null answer from the connector is still stored, so a disk can map to null;
				// disks on arrays without a connector get no key.
				map.put(disk.getUID(), conn.getDiskStats(disk.getID()));
			}
		}
		return map;
	}

	@Override
	public List<TPDVolumeStatsRecord> getVolumesStats(TPDStorageArray array)
			throws TPDException {
		List<TPDVolumeStatsRecord> volumes = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			// Returns the array's whole volume list unfiltered; null when no connector is
			// available.
			volumes = conn.getVolumesStats();
		}
		return volumes;
	}

	@Override
	public TPDBaseObject getVolumeStats(TPDVolume volume) throws TPDException {
		TPDBaseObject vol = null;
		TPDConnector conn = adapter.getConnector(volume.getParentUID());
		if (conn != null) {
			// Volumes are looked up on the array by name, not by UID.
			vol = conn.getVolumeStats(volume.getName());
		}
		return vol;
	}

	@Override
	public Map<String, TPDBaseObject> getVolumesStats(List<TPDVolume> volumes)
			throws TPDException {
		Map<String, TPDBaseObject> map = new HashMap<String, TPDBaseObject>();
		// Grouping by parent UID lets each array be queried once for all its volumes instead of
		// once per volume.
		Map<String, List<TPDVolume>> parent2objs = mapVolumesToParentUID(volumes);
		for (String parentUID : parent2objs.keySet()) {
			List<TPDVolume> mapVolumes = parent2objs.get(parentUID);
			TPDConnector conn = adapter.getConnector(parentUID);
			if (conn != null) {
				// Fetches every volume's statistics on that array; records for volumes the caller
				// did not ask for are dropped by the UID match below.
				List<TPDVolumeStatsRecord> stats = conn.getVolumesStats();
				if (stats != null) {
					for (TPDBaseObject stat : stats) {
						// Records are matched to requested volumes by name only; for example, a
						// record for volume "v1" maps to the UID of the first requested volume
						// named "v1" on that array.
						String volUID = findVolumeUID(mapVolumes,
								(TPDVolumeStatsRecord) stat);
						if (volUID != null) {
							map.put(volUID, stat);
						}
					}
				}
			}
		}
		return map;
	}

	@Override
	public List<TPDLdStatsRecord> getLdsStats(TPDStorageArray array)
			throws TPDException {
		List<TPDLdStatsRecord> lds = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			// Pass-through for all LD statistics on the array; null when there is no connector.
			lds = conn.getLdsStats();
		}
		return lds;
	}

	@Override
	public TPDBaseObject getLdStats(TPDLd ld) throws TPDException {
		TPDBaseObject lds = null;
		TPDConnector conn = adapter.getConnector(ld.getParentUID());
		if (conn != null) {
			// LDs are looked up by name on their parent array.
			lds = conn.getLdStats(ld.getName());
		}
		return lds;
	}

	@Override
	public Map<String, TPDBaseObject> getLdsStats(List<TPDLd> lds)
			throws TPDException {
		Map<String, TPDBaseObject> map = new HashMap<String, TPDBaseObject>();
		for (TPDLd ld : lds) {
			TPDConnector conn = adapter.getConnector(ld.getParentUID());
			if (conn != null) {
				// One connector query per LD; null answers are stored under the LD's UID.
				map.put(ld.getUID(), conn.getLdStats(ld.getName()));
			}
		}
		return map;
	}

	@Override
	public List<TPDVlunStatsRecord> getVlunsStats(TPDStorageArray array)
			throws TPDException {
		List<TPDVlunStatsRecord> vluns = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			vluns = conn.getVlunsStats();
		}
		return vluns;
	}

	@Override
	public TPDBaseObject getVlunStats(TPDVlun vlun) throws TPDException {
		// Inactive VLUNs return null without contacting the array.
		if (!vlun.isActive()) {
			return null;
		}

		TPDBaseObject ret = null;
		TPDConnector conn = adapter.getConnector(vlun.getParentUID());
		if (conn != null) {
			// A VLUN record is identified on the array by Lpid, host name and volume name
			// together.
			ret = conn.getVlunStats(vlun.getLpid(), vlun.getHostName(),
					vlun.getVolumeName());
		}
		return ret;
	}

	@Override
	public Map<String, TPDBaseObject> getVlunsStats(List<TPDVlun> vluns)
			throws TPDException {
		Map<String, TPDBaseObject> map = new HashMap<String, TPDBaseObject>();
		// Inactive VLUNs are left out of the grouping, so they never get a key in the result.
		Map<String, List<TPDVlun>> parent2objs = mapActiveVlunsToParentUID(vluns);
		for (String parentUID : parent2objs.keySet()) {
			List<TPDVlun> mapVluns = parent2objs.get(parentUID);
			TPDConnector conn = adapter.getConnector(parentUID);
			if (conn != null) {
				// One bulk VLUN fetch per array; each record is then matched against that array's
				// active VLUNs by findVlunUID.
				List<TPDVlunStatsRecord> stats = conn.getVlunsStats();
				if (stats != null) {
					for (TPDBaseObject stat : stats) {
						String vlunUID = findVlunUID(mapVluns,
								(TPDVlunStatsRecord) stat);
						// Records that match no requested VLUN are discarded.
						if (vlunUID != null) {
							map.put(vlunUID, stat);
						}
					}
				}
			}
		}
		return map;
	}

	@Override
	public List<TPDNodeLinksStatsRecord> getNodesLinksStats(
			TPDStorageArray array) throws TPDException {
		List<TPDNodeLinksStatsRecord> data = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			data = conn.getNodesLinksStats();
		}
		return data;
	}

	@Override
	public TPDNodeLinksStatsRecord getNodesLinksStats(TPDControllerNode node)
			throws TPDException {
		TPDNodeLinksStatsRecord ret = null;
		List<TPDNodeLinksStatsRecord> list = null;
		// Returns null both when there is no connector and when the connector returns no list.
		TPDConnector conn = adapter.getConnector(node.getParentUID());
		if (conn == null) {
			return ret;
		} else {
			list = conn.getNodesLinksStats();
			if (list == null) {
				return ret;
			}
		}

		for (TPDBaseObject obj : list) {
			TPDNodeLinksStatsRecord record = (TPDNodeLinksStatsRecord) obj;
			// Picks the first record whose ID equals the node's ID; null if none matches.
			if (record.getID() == node.getID()) {
				ret = record;
				break;
			}
		}
		return ret;
	}

	@Override
	public TPDStatsRecord getNodesLinksStats(TPDControllerNode node,
			TPDXlatType queue) throws TPDException {
		List<TPDNodeLinksStatsRecord> list = null;
		TPDConnector conn = adapter.getConnector(node.getParentUID());
		if (conn == null) {
			return null;
		} else {
			list = conn.getNodesLinksStats();
			if (list == null) {
				return null;
			}
		}

		for (TPDBaseObject obj : list) {
			TPDNodeLinksStatsRecord record = (TPDNodeLinksStatsRecord) obj;
			// No break follows a match, so if several records carry the node's ID, each one's
			// queue stats are searched in order until the queue is found.
			if (record.getID() == node.getID()) {
				List<TPDXcbQueueStatsRecord> stats = record.getQueueStats();
				for (TPDXcbQueueStatsRecord stat : stats) {
					// Returns the record of the first queue stat equal to the requested queue;
					// null when no record for the node holds that queue.
					if (stat.getQueue().equals(queue)) {
						return stat.getRecord();
					}
				}
			}
		}
		return null;
	}

	@Override
	public List<TPDNodeXcbQueue> getXcbQueues(TPDControllerNode node)
			throws TPDException {
		long nodeID = node.getID();
		String nodeUID = node.getUID();
		// Only the first call per node UID reaches the array; a null list the connector returns is
		// memoized too, since containsKey is then true.
		if (!nodeQueueMap.containsKey(nodeUID)) {
			TPDConnector conn = adapter.getConnector(node.getParentUID());
			// With no connector nothing is stored, so a later call retries the lookup.
			if (conn != null) {
				nodeQueueMap.put(nodeUID, conn.getXcbQueue(nodeID));
			}
		}
		// Returns the memoized list, or null when it was never fetched.
		return nodeQueueMap.get(nodeUID);
	}

	@Override
	public List<TPDVolumesCmpStatsRecord> getVolumesCmpStats(TPDStorageArray array)
			throws TPDException {
		List<TPDVolumesCmpStatsRecord> ret = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			ret = conn.getVolumesCmpStats();
		}
		return ret;
	}

	@Override
	public TPDBaseObject getVolumeCmpStats(TPDVolume volume)
			throws TPDException {
		TPDBaseObject retData = null;
		TPDConnector conn = adapter.getConnector(volume.getParentUID());
		if (conn != null) {
			retData = conn.getVolumeCmpStats(volume.getName());
		}
		return retData;
	}

	@Override
	public Map<String, TPDBaseObject> getVolumesCmpStats(List<TPDVolume> volumes)
			throws TPDException {
		Map<String, TPDBaseObject> map = new HashMap<String, TPDBaseObject>();
		for (TPDVolume volume : volumes) {
			TPDConnector conn = adapter.getConnector(volume.getParentUID());
			if (conn != null) {
				map.put(volume.getUID(), conn.getVolumeCmpStats(volume.getName()));
			}
		}
		return map;
	}

	@Override
	public List<TPDIscsiStatsRecord> getIscsiStats(TPDStorageArray array)
			throws TPDException {
		List<TPDIscsiStatsRecord> ret = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			ret = conn.getIscsiStats();
		}
		return ret;
	}

	@Override
	public TPDBaseObject getIscsiStats(TPDISCSIPort port) throws TPDException {
		TPDBaseObject ret = null;
		// The array UID is resolved from the port object; an unresolved port gives null before any
		// connector lookup.
		String arrayUID = super.findArrayUID(port);
		if (arrayUID == null) {
			return null;
		}

		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			// Queries iSCSI statistics for the one port's Lpid.
			ret = conn.getIscsiStats(port.getLpid());
		}
		return ret;
	}

	@Override
	public Map<String, TPDBaseObject> getIscsiStats(List<TPDISCSIPort> ports)
			throws TPDException {
		Map<String, TPDBaseObject> map = new HashMap<String, TPDBaseObject>();
		for (TPDPort port : ports) {
			// Ports whose array cannot be resolved, or whose array has no connector, are left out
			// of the map instead of failing the call.
			String arrayUID = super.findArrayUID(port);
			if (arrayUID != null) {
				TPDConnector conn = adapter.getConnector(arrayUID);
				if (conn != null) {
					map.put(port.getUID(), conn.getIscsiStats(port.getLpid()));
				}
			}
		}

		return map;
	}

	@Override
	public List<TPDIscsiSessionStatsRecord> getIscsiSessionStats(
			TPDStorageArray array) throws TPDException {
		List<TPDIscsiSessionStatsRecord> ret = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			// Returns every iSCSI session record on the array.
			ret = conn.getIscsiSessionStats();
		}
		return ret;
	}

	@Override
	public List<TPDIscsiSessionStatsRecord> getIscsiSessionStats(
			TPDISCSIPort port) throws TPDException {
		List<TPDIscsiSessionStatsRecord> ret = null;
		String arrayUID = super.findArrayUID(port);
		if (arrayUID == null) {
			return null;
		}

		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			// Returns only the sessions under this port's Lpid, as a list.
			ret = conn.getIscsiSessionStats(port.getLpid());
		}
		return ret;
	}

	@Override
	public TPDIscsiSessionStatsRecord getIscsiSessionStats(
			TPDISCSISession session) throws TPDException {
		TPDIscsiSessionStatsRecord ret = null;
		// The array is resolved from the session's parent UID rather than from the session object.
		String arrayUID = super.findArrayUID(session.getParentUID());
		if (arrayUID == null) {
			return null;
		}

		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			// A session record is identified by its port Lpid plus its iSCSI name.
			ret = conn.getIscsiSessionStats(session.getLpid(),
					session.getIscsiName());
		}
		return ret;
	}

	@Override
	public Map<String, TPDIscsiSessionStatsRecord> getIscsiSessionStats(
			List<TPDISCSISession> sessions) throws TPDException {
		Map<String, TPDIscsiSessionStatsRecord> map = new HashMap<String, TPDIscsiSessionStatsRecord>();
		for (TPDISCSISession session : sessions) {
			String arrayUID = super.findArrayUID(session.getParentUID());
			if (arrayUID != null) {
				TPDConnector conn = adapter.getConnector(arrayUID);
				if (conn != null) {
					// Keyed by session UID, with one connector query per session; sessions on
					// unresolved arrays are skipped.
					map.put(session.getUID(), conn.getIscsiSessionStats(
							session.getLpid(), session.getIscsiName()));
				}
			}
		}
		return map;
	}

	/**
	 * Gets all nodes CPU statistics of a specified array.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return {@code List<TPDNodeCpuStatsRecord>} of all nodes on the array.
	 */
	private List<TPDNodeCpuStatsRecord> getNodesCpuStats(final String arrayUID) {
		List<TPDNodeCpuStatsRecord> ret = null;

		// The plain, uncached fetch that backs the per-array CPU holder; null when the array has
		// no connector.
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getNodesCpuStats();
		}
		return ret;
	}

	/**
	 * Gets updating value for all nodes CPU statistics of the specified array.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return updating value for all nodes CPU statistics of the specified array.
	 */
	private UpdatingValue<List<TPDNodeCpuStatsRecord>> getNodesCpuStatsUpdatingValue(final String arrayUID) {
		// This supplier runs only through the holder; getCachedNodesCpuStats and
		// getOldCachedNodesCpuStats both go through the same holder, so their latest and old
		// values stay paired.
		UpdatingValue.ExceptionalSupplier<List<TPDNodeCpuStatsRecord>> supplier = () -> {
			return getNodesCpuStats(arrayUID);
		};

		// A fixed label and the array UID are passed when the holder is created.
		return updatingNodesCpuStats.computeIfAbsent(arrayUID, x -> {
			UpdatingValue<List<TPDNodeCpuStatsRecord>> updatingValue = UpdatingValue.create(supplier,
					"GetNodesCpuStats", arrayUID);

			updatingValue.setInitialUpdateFrequency(UpdatingValue.DEFAULT_INITIAL_UPDATE_FREQUENCY);

			return updatingValue;
		});
	}

	/**
	 * Gets latest value for all nodes CPU statistics of a specified array.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return latest value for all nodes CPU statistics of a specified array.
	 */
	private List<TPDNodeCpuStatsRecord> getCachedNodesCpuStats(String arrayUID) throws NoSuchFieldException {
		// Creates the holder on first use, so early calls throw NoSuchFieldException until a value
		// has been produced.
		UpdatingValue<List<TPDNodeCpuStatsRecord>> updatingValue = getNodesCpuStatsUpdatingValue(arrayUID);
		try {
			Optional<List<TPDNodeCpuStatsRecord>> latestValue = updatingValue.getLatestValue();
			if (!updatingValue.isValueAvailable()) {
				throw new NoSuchFieldException("Cached node CPU stats are not yet available.");
			}

			// A present value may still be null inside, since getNodesCpuStats returns null with
			// no connector; orElse(null) covers an empty Optional.
			return latestValue.orElse(null);
		} catch (IOException e) {
			// An IOException becomes null, which callers handle the same way as a missing
			// connector.
			return null;
		}
	}

	/**
	 * Gets latest value for a specified node CPU statistics.
	 *
	 * @param node {@code TPDControllerNode}
	 * @return latest value for a specified node CPU statistics.
	 */
	private TPDNodeCpuStatsRecord getCachedNodeCpuStats(TPDControllerNode node) throws NoSuchFieldException {
		// Uses the node's array UID to reach the shared per-array list, then filters it by node
		// ID.
		List<TPDNodeCpuStatsRecord> cachedNodesCpuStats = getCachedNodesCpuStats(node.getArrayUID());
		if (cachedNodesCpuStats != null) {
			for (TPDNodeCpuStatsRecord record : cachedNodesCpuStats) {
				// Returns the first record with the node's ID; null when the list is null or holds
				// no such record.
				if (record.getID() == node.getID()) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Gets old value for all nodes CPU statistics of the specified array.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return Old value for all nodes CPU statistics of the specified array.
	 */
	private List<TPDNodeCpuStatsRecord> getOldCachedNodesCpuStats(final String arrayUID) throws NoSuchFieldException {
		// Reuses the same holder as the latest-value path, so the old list is the value that came
		// before the current one.
		UpdatingValue<List<TPDNodeCpuStatsRecord>> updatingValue = getNodesCpuStatsUpdatingValue(arrayUID);
		Optional<List<TPDNodeCpuStatsRecord>> oldValue = updatingValue.getOldValue();
		if (updatingValue.isOldValueAvailable()) {
			// Only the availability check can throw; a present-but-empty old value yields null.
			return oldValue.orElse(null);
		} else {
			throw new NoSuchFieldException("Old cached node CPU stats are not yet available.");
		}
	}

	/**
	 * Gets old value for a specified node CPU statistics.
	 *
	 * @param node {@code TPDControllerNode}
	 * @return Old value for a specified node CPU statistics.
	 */
	private TPDNodeCpuStatsRecord getOldCachedNodeCpuStats(TPDControllerNode node) throws NoSuchFieldException {
		// Throws the same NoSuchFieldException as the list version when no old value exists yet.
		List<TPDNodeCpuStatsRecord> oldCachedNodesCpuStats = getOldCachedNodesCpuStats(node.getArrayUID());
		if (oldCachedNodesCpuStats != null) {
			for (TPDNodeCpuStatsRecord record : oldCachedNodesCpuStats) {
				if (record.getID() == node.getID()) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Calculates total uptime for nodes.
	 *
	 * @param stats {@code List<TPDNodeCpuStatsRecord>} of all nodes on the array.
	 * @return total uptime for nodes.
	 */
	private long calculateTotalUptime(List<TPDNodeCpuStatsRecord> stats) {
		// Sums total uptime over all records; a null list gives 0, which the subtraction in
		// calculateCpuUsage relies on.
		long uptime = 0;
		if (stats != null) {
			for (TPDNodeCpuStatsRecord record : stats) {
				uptime += record.getTotalUptime();
			}
		}
		return uptime;
	}

	/**
	 * Calculates busy uptime for nodes.
	 *
	 * @param stats {@code List<TPDNodeCpuStatsRecord>} of all nodes on the array.
	 * @return busy uptime for nodes.
	 */
	private long calculateBusyUptime(List<TPDNodeCpuStatsRecord> stats) {
		// Busy time is user uptime plus system uptime, summed over all records; null gives 0.
		long uptime = 0;
		if (stats != null) {
			for (TPDNodeCpuStatsRecord record : stats) {
				uptime += record.getUserUptime();
				uptime += record.getSystemUptime();
			}
		}
		return uptime;
	}

	/**
	 * Calculates CPU (or CPUs) usage.
	 * 
	 * @param newStats   {@code List<TPDNodeCpuStatsRecord>} of all (or some) nodes
	 *                   on the array.
	 * @param oldStats   {@code List<TPDNodeCpuStatsRecord>} of all (or some) nodes
	 *                   on the array.
	 * @param totalSpeed the total speed of all (or some) CPUs on the array.
	 * @return {@code TPDResourceUsage}
	 */
	private TPDResourceUsage calculateCpuUsage(List<TPDNodeCpuStatsRecord> newStats,
			List<TPDNodeCpuStatsRecord> oldStats, long totalSpeed) {
		// Every uptime figure is a running total, so the difference between two snapshots is what
		// measures activity over the interval.
		long newTotalUptime = calculateTotalUptime(newStats);
		long newBusyUptime = calculateBusyUptime(newStats);

		long oldTotalUptime = calculateTotalUptime(oldStats);
		long oldBusyUptime = calculateBusyUptime(oldStats);

		long uptimeDifference = newTotalUptime - oldTotalUptime;
		// Percentage busy over the interval; for example, total uptime 8000 then 10000 and busy
		// 2240 then 3000 give 760 / 2000 * 100 = 38.0.
		double cpuBusy = (((double) (newBusyUptime - oldBusyUptime) / (double) uptimeDifference) * 100);

		// The cast truncates the percentage before multiplying, so 38.9 counts as 38; with
		// totalSpeed 8000 this gives 8000 * 38 / 100 = 3040 used.
		long usedSpeed = totalSpeed * (long) cpuBusy / 100;

		// The second argument is the unused capacity: 8000 - 3040 = 4960 in the example.
		return new TPDResourceUsage(totalSpeed, totalSpeed - usedSpeed);
	}

	/**
	 * Gets CPU usage of the specified array.
	 *
	 * @param array {@code TPDStorageArray}
	 * @return {@code TPDResourceUsage} of the specified array.
	 * @throws NoSuchFieldException if the cached CPU stats are not yet available.
	 */
	@Override
	public TPDResourceUsage getCachedCpuUsage(TPDStorageArray array) throws NoSuchFieldException {
		// The latest value is read first; if it is not available yet, NoSuchFieldException
		// propagates before the old value is read.
		List<TPDNodeCpuStatsRecord> cachedNodesCpuStats = getCachedNodesCpuStats(array.getUID());
		List<TPDNodeCpuStatsRecord> oldCachedNodesCpuStats = getOldCachedNodesCpuStats(array.getUID());

		if (cachedNodesCpuStats != null && oldCachedNodesCpuStats != null) {
			// Capacity is per-node CPU speed times node CPU count as reported by the array object;
			// for example, 2000 * 4 = 8000.
			long totalSpeed = array.getNodesCpuSpeed() * array.getNodesCpuCount();
			return calculateCpuUsage(cachedNodesCpuStats, oldCachedNodesCpuStats, totalSpeed);
		}

		// Returns null when either snapshot came back null, such as after an IOException or with
		// no connector.
		return null;
	}

	/**
	 * Gets CPU usage of the specified node.
	 *
	 * @param node {@code TPDControllerNode}
	 * @return {@code TPDResourceUsage} of the specified node.
	 * @throws NoSuchFieldException if the cached node CPU stats are not yet
	 *                              available.
	 */
	@Override
	public TPDResourceUsage getCachedCpuUsage(TPDControllerNode node) throws NoSuchFieldException {
		// Both snapshots must hold a record for this node ID, or the method returns null.
		TPDNodeCpuStatsRecord cachedNodeCpuStats = getCachedNodeCpuStats(node);
		TPDNodeCpuStatsRecord oldCachedNodeCpuStats = getOldCachedNodeCpuStats(node);

		if (cachedNodeCpuStats != null && oldCachedNodeCpuStats != null) {
			// Uses this node's own speed and CPU count, and wraps the single records in lists so
			// the array-wide calculation applies unchanged.
			long totalSpeed = node.getCpuSpeed() * node.getCpuCount();
			return calculateCpuUsage(Collections.singletonList(cachedNodeCpuStats),
					Collections.singletonList(oldCachedNodeCpuStats), totalSpeed);
		}

		return null;

	}

	/**
	 * Gets all nodes cache memory statistics to be used later for memory usage calculation.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return {@code List<TPDNodeCmpStatsRecord>} of all nodes on the array.
	 */
	private List<TPDNodeCmpStatsRecord> getNodesCmpStats(final String arrayUID) {
		List<TPDNodeCmpStatsRecord> ret = null;

		// Plain fetch behind the Cmp holder; null when there is no connector.
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getNodesCmpStats();
		}
		return ret;
	}

	/**
	 * Gets all nodes cache memory stats.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return {@code List<TPDNodeCmpStatsRecord>} of all nodes on the array.
	 */
	private List<TPDNodeCmpStatsRecord> getCachedNodesCmpStats(final String arrayUID)
			throws NoSuchFieldException {
		UpdatingValue.ExceptionalSupplier<List<TPDNodeCmpStatsRecord>> supplier = () -> {
			return getNodesCmpStats(arrayUID);
		};
		// The holder is created inline without setting an initial update frequency, unlike the
		// port and CPU holders.
		UpdatingValue<List<TPDNodeCmpStatsRecord>> updatingValue = updatingNodesCmpStats.computeIfAbsent(arrayUID, x -> UpdatingValue.create(supplier, "getNodesCmpStats", arrayUID));

		try {
			Optional<List<TPDNodeCmpStatsRecord>> latestValue = updatingValue.getLatestValue();
			// Throws until the holder reports a value, even though the Optional was already read.
			if (!updatingValue.isValueAvailable()) {
				throw new NoSuchFieldException("Cached node cmp stats are not yet available.");
			}

			return latestValue.orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Gets cache memory stats of a specified node.
	 *
	 * @param node {@code TPDControllerNode}
	 * @return {@code TPDNodeCmpStatsRecord} of the specified node.
	 */
	private TPDNodeCmpStatsRecord getCachedNodeCmpStats(TPDControllerNode node) throws NoSuchFieldException {
		// Filters the array's Cmp list down to the first record with the node's ID.
		List<TPDNodeCmpStatsRecord> cachedNodesCmpStats = getCachedNodesCmpStats(node.getArrayUID());
		if (cachedNodesCmpStats != null) {
			for (TPDNodeCmpStatsRecord record : cachedNodesCmpStats) {
				if (record.getID() == node.getID()) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Gets all nodes memory statistics to be used later for memory usage calculation.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return {@code List<TPDNodeCpuMemStatsRecord>} of all nodes on the array.
	 */
	private List<TPDNodeCpuMemStatsRecord> getNodesCpuMemoryStats(final String arrayUID) {

		List<TPDNodeCpuMemStatsRecord> ret = null;

		// Plain fetch behind the CPU-memory holder; null when there is no connector.
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getNodesCpuMemoryStats();
		}
		return ret;
	}

	/**
	 * Gets all nodes memory statistics.
	 *
	 * @param arrayUID {@code TPDArray} UID.
	 * @return {@code List<TPDNodeCpuMemStatsRecord>} of all nodes on the array.
	 */
	private List<TPDNodeCpuMemStatsRecord> getCachedNodesCpuMemoryStats(final String arrayUID)
			throws NoSuchFieldException {
		UpdatingValue.ExceptionalSupplier<List<TPDNodeCpuMemStatsRecord>> supplier = () -> {
			return getNodesCpuMemoryStats(arrayUID);
		};
		// Created inline with no initial update frequency; only getCachedMemoryUsage reads it.
		UpdatingValue<List<TPDNodeCpuMemStatsRecord>> updatingValue = updatingNodesCpuMemoryStats.computeIfAbsent(arrayUID, x -> UpdatingValue.create(supplier, "getNodesCpuMemory", arrayUID));

		try {
			Optional<List<TPDNodeCpuMemStatsRecord>> latestValue = updatingValue.getLatestValue();
			if (!updatingValue.isValueAvailable()) {
				throw new NoSuchFieldException("Cached node CPU memory stats are not yet available.");
			}

			return latestValue.orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Gets the amount of free and total cache memory on the specified array based on the specified cache type.
	 *
	 * @param array {@code TPDStorageArray}
	 * @param type  {@code TPDCacheType}
	 * @return {@code TPDResourceUsage}
	 * @throws NoSuchFieldException if the cached cache type stats are not yet available.
	 */
	@Override
	public TPDResourceUsage getCachedMemoryUsage(TPDStorageArray array, TPDCacheType type) throws NoSuchFieldException {

		long free = 0;
		// Total comes from the node objects' configured memory for the requested cache type; any
		// type other than DATA or CONTROL gives 0 and leaves free at 0.
		long total = getTotalDataCacheSize(array.getNodes(), type);
		if (type == TPDCacheType.DATA) {
			List<TPDNodeCmpStatsRecord> cachedNodesCmpStats = getCachedNodesCmpStats(array.getUID());
			// With no stats, or a total of 0, the branch falls back to reporting everything as
			// free.
			if (cachedNodesCmpStats != null && total > 0) {
				for (TPDNodeCmpStatsRecord record : cachedNodesCmpStats) {
					// Each free page counts as 16 * 1024; for example, 1000 free pages add
					// 16,384,000 to free.
					free += (record.getFreePages() * 16L * 1024L);
				}
			} else { // if there is no stats for the entire array, then let's presume no one is using the stats
				free = total;
			}
		} else if (type == TPDCacheType.CONTROL) {

			// Control-cache free memory comes from the CPU-memory statistics, summed over every
			// record on the array.
			List<TPDNodeCpuMemStatsRecord> cachedNodesCpuMemoryStats = getCachedNodesCpuMemoryStats(array.getUID());
			if (cachedNodesCpuMemoryStats != null && total > 0) {
				for (TPDNodeCpuMemStatsRecord record : cachedNodesCpuMemoryStats) {
					free += record.getFree();
				}
			} else { // if there is no stats for the entire array, then let's presume no one is using the stats
				free = total;
			}
		}
		return new TPDResourceUsage(total, free);
	}

	/**
	 * Gets the amount of free and total cache memory on the specified node based on the specified cache type.
	 *
	 * @param node {@code TPDControllerNode}
	 * @param type {@code TPDCacheType}
	 * @return {@code TPDResourceUsage}
	 * @throws NoSuchFieldException if the cached cache type stats are not yet available.
	 */
	@Override
	public TPDResourceUsage getCachedMemoryUsage(TPDControllerNode node, TPDCacheType type) throws NoSuchFieldException {

		long free = 0;
		// The same total calculation, applied to a one-node list.
		long total = getTotalDataCacheSize(Collections.singletonList(node), type);
		if (type == TPDCacheType.DATA) {
			// Throws NoSuchFieldException if the array's Cmp stats are not yet available, even
			// though only one node's record is used.
			TPDNodeCmpStatsRecord cachedNodeCmpStats = getCachedNodeCmpStats(node);
			if (cachedNodeCmpStats != null && total > 0) {
				// Replaces free rather than adding to it: 500 free pages give 8,192,000.
				free = (cachedNodeCmpStats.getFreePages() * 16L * 1024L);
			} else { // if there is no stats for the node, then let's presume no one is using the stats
				free = total;
			}
		} else if (type == TPDCacheType.CONTROL) {
			List<TPDNodeCpuMemStatsRecord> cachedNodesCpuMemoryStats = getCachedNodesCpuMemoryStats(node.getArrayUID());
			// Reads the whole array's CPU-memory list and keeps only the first record with this
			// node's ID.
			if (cachedNodesCpuMemoryStats != null && total > 0) {
				for (TPDNodeCpuMemStatsRecord record : cachedNodesCpuMemoryStats) {
					if (record.getID() == node.getID()) {
						// If no record has the node's ID, free stays 0 and the node is reported as
						// fully used.
						free = free + record.getFree();
						break;
					}
				}
			} else { // if there is no stats for the node, then let's presume no one is using the stats
				free = total;
			}
		}

		return new TPDResourceUsage(total, free);
	}

	/**
	 * Gets the total cache memory size of all nodes based on the specified cache type.
	 *
	 * @param nodes     {@code List<TPDControllerNode>} of nodes.
	 * @param cacheType {@code TPDCacheType}
	 * @return Total cache memory size of all nodes based on the specified cache type.
	 */
	private long getTotalDataCacheSize(List<TPDControllerNode> nodes, TPDCacheType cacheType) {
		long totalCacheSize = 0;

		// Only DATA and CONTROL are summed, and a null node list yields 0.
		if (nodes != null && (cacheType == TPDCacheType.DATA || cacheType == TPDCacheType.CONTROL)) {
			for (TPDControllerNode node : nodes) {
				totalCacheSize = totalCacheSize + node.getTotalMemory(cacheType);
			}
		}
		return totalCacheSize;
	}

	@Override
	public List<TPDBaseObject> getRemoteCopyLinksStats() throws TPDException {
		List<TPDBaseObject> stats = new ArrayList<TPDBaseObject>();

		// Covers every storage array in the data store; arrays that return null are left out, so
		// the list can be shorter than the array count or empty.
		IList<TPDStorageArray> arrays = dataStore.get(TPDStorageArray.class);
		for (TPDBaseObject array : arrays) {
			TPDBaseObject stat = getRemoteCopyLinksStats((TPDStorageArray) array);
			if (stat != null) {
				stats.add(stat);
			}
		}

		return stats;
	}

	@Override
	public TPDBaseObject getRemoteCopyLinksStats(TPDStorageArray array)
			throws TPDException {
		// Remote-copy link stats are requested only when the array has remote copy and it is
		// started; otherwise null, with no connector call.
		TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(array.getUID());
		if (rcopy == null || !rcopy.isStarted()) {
			return null;
		}

		TPDBaseObject stats = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			stats = conn.getRemoteCopyLinksStats();
		}
		return stats;
	}

	@Override
	public List<TPDBaseObject> getRemoteCopyLinksStats(
			TPDRemoteCopyCluster cluster) throws TPDException {
		List<TPDBaseObject> stats = new ArrayList<TPDBaseObject>();

		// A null remote-copy list gives an empty result rather than null.
		List<TPDRemoteCopy> rcList = cluster.getRemoteCopies();
		if (rcList != null) {
			for (TPDBaseObject obj : rcList) {
				TPDRemoteCopy rcopy = (TPDRemoteCopy) obj;
				if (!rcopy.isStarted()) {
					continue;
				}

				// Each remote copy's parent UID is used as the array UID for the connector lookup.
				String arrayUID = rcopy.getParentUID();
				TPDConnector conn = adapter.getConnector(arrayUID);
				if (conn != null) {
					TPDBaseObject stat = conn.getRemoteCopyLinksStats();
					if (stat != null) {
						stats.add(stat);
					}
				}
			}
		}
		return stats;
	}

	@Override
	public List<TPDRCopyVolumeStatsRecord> getRemoteCopyVolumesStats(
			TPDRemoteCopy rcopy, TPDRCopyVolumeStatsParams params)
			throws TPDException {
		String arrayUID = rcopy.getArrayUID();
		// The feature check runs first and uses the remote copy's array UID; a disabled feature
		// returns null before the started check.
		if (!TPDFeature.STAT_RC_VOLUME.isEnabled(arrayUID)) {
			return null;
		}

		// A remote copy that is not started yields null.
		if (!rcopy.isStarted()) { // must be started
			return null;
		}

		List<TPDRCopyVolumeStatsRecord> stats = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			stats = conn.getRemoteCopyVolumesStats(params);
		}
		return stats;
	}

	@Override
	public List<TPDFCoEStatsRecord> getFCoEStats(final TPDStorageArray array)
			throws TPDException {
		List<TPDFCoEStatsRecord> stats = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			stats = conn.getFCoEStats();
		}
		return stats;
	}

	@Override
	public TPDBaseObject getFCoEStats(final TPDFCPort port)
			throws TPDException {
		TPDBaseObject stats = null;

		// Only FCoE ports are queried; other port types return null at once.
		if (port.getType() != TPDPortType.FCOE) {
			return stats;
		}

		String arrayUID = super.findArrayUID(port);
		if (arrayUID == null) {
			return stats;
		}

		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			stats = conn.getFCoEStats(port.getLpid());
		}
		return stats;
	}

	@Override
	public TPDRegionIODensityInfo getRegionIODensityStats(
			TPDGetRegionIODensity params) throws TPDException {
		TPDRegionIODensityInfo stats = null;
		String arrayUID = params.getArrayUID();
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			stats = conn.getRegionIODensityStats(params);
		}
		return stats;
	}

	@Override
	public TPDRegionIODensityInfo getRegionIODensityStats(
			List<TPDGetRegionIODensity> paramsList) throws TPDException {
		// The array UID is taken from the first entry only, so all entries are sent to that
		// array's connector; an empty list makes get(0) throw IndexOutOfBoundsException.
		String arrayUID = paramsList.get(0).getArrayUID();
		TPDConnector conn = adapter.getConnector(arrayUID);
		TPDRegionIODensityInfo stats = null;
		if (conn != null) {
			stats = conn.getRegionIODensityStats(paramsList);
		}
		return stats;
	}

	/**
	 * Each system-reporter overload takes its own operation type, so Java picks the connector call
	 * at compile time from the params class; every one returns null when the array has no
	 * connector.
	 */
	@Override
	public TPDSysReporterResult getSRHistogram(TPDStorageArray array,
			TPDGetSRHistPortOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRHistogram(params);
		}
		return ret;
	}

	/**
	 * Port statistics request; forwarded unchanged to the connector.
	 */
	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatPortOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRHistogram(TPDStorageArray array,
			TPDGetSRHistVlunOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRHistogram(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatVlunOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatFsNfsOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	/**
	 * Uses the separately named getSRStatFsMem connector call instead of a getSRStats overload.
	 */
	@Override
	public TPDSysReporterResult getSRStatFsMem(TPDStorageArray array,
			TPDGetSRStatFsMemOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStatFsMem(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatFsNetOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRHistogram(TPDStorageArray array,
			TPDGetSRHistLdOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRHistogram(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatLdOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRHistogram(TPDStorageArray array,
			TPDGetSRHistPdOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRHistogram(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatPdOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	/**
	 * The getSRSpace overloads differ only in the space operation type passed through.
	 */
	@Override
	public TPDSysReporterResult getSRSpace(TPDStorageArray array,
			TPDGetSRCpgSpaceOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRSpace(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRSpace(TPDStorageArray array,
			TPDGetSRLdSpaceOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRSpace(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRSpace(TPDStorageArray array,
			TPDGetSRPdSpaceOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRSpace(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRSpace(TPDStorageArray array,
			TPDGetSRSysSpaceOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRSpace(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRSpace(TPDStorageArray array,
			TPDGetSRVVSpaceOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRSpace(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStatCpu(TPDStorageArray array,
			TPDGetSRStatCpuOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStatCpu(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStatCmp(TPDStorageArray array,
			TPDGetSRStatCmpOp params) throws TPDException {
		// Cmp reports go through getSRStatCmp on the connector.
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStatCmp(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRAoMoves(TPDStorageArray array,
			TPDGetSRAoMovesOp params) throws TPDException {
		// AO move reports go through getSRAoMoves on the connector.
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRAoMoves(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatQosOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDSysReporterFlashCache params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public List<TPDBaseObject> getQosStats(TPDStorageArray array)
			throws TPDException {
		// Passing null for the QoS asks for statistics without a target filter.
		return getQosStats(array, null);
	}

	@Override
	public List<TPDBaseObject> getQosStats(TPDStorageArray array, TPDQos qos)
			throws TPDException {
		List<TPDBaseObject> ret = null;
		TPDConnector conn = adapter.getConnector(array.getUID());
		if (conn != null) {
			// The operation always carries the array UID; target type and QoS ID are set only when
			// a QoS is given.
			TPDGetQosStatsOp op = new TPDGetQosStatsOp();
			op.setArrayUID(array.getUID());
			if (qos != null) {
				// Translates the QoS target type into the operation's type through the
				// TPDSetQosDef TARGET_TYPE definition for this array.
				TPDOpXlatType type = TPDOperationUtil.getOpXlatType(
						array.getUID(), TPDSetQosDef.TARGET_TYPE,
						qos.getTargetType());
				op.setTargetType(type);
				op.setQosId(qos.getID());
			}
			ret = conn.getQosStats(op);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatRCVVOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatRCopyLinkOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatFsSmbOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatFsFpgOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDStorageArray array,
			TPDGetSRStatFsCpuOp params) throws TPDException {
		String arrayUID = array.getUID();
		TPDSysReporterResult ret = null;
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			ret = conn.getSRStats(params);
		}
		return ret;
	}

	/**
	 * Groups nodes by parent UID, keeping the input order within each group; an empty input gives
	 * an empty map.
	 */
	private Map<String, List<TPDControllerNode>> mapArraysToNodes(
			List<TPDControllerNode> nodes) {
		Map<String, List<TPDControllerNode>> nodesByArray = new HashMap<String, List<TPDControllerNode>>();
		for (TPDControllerNode node : nodes) {
			String arrayUID = node.getParentUID();
			if (!nodesByArray.containsKey(arrayUID)) {
				nodesByArray.put(arrayUID, new ArrayList<TPDControllerNode>());
			}
			nodesByArray.get(arrayUID).add(node);
		}
		return nodesByArray;
	}

	/**
	 * Like mapVolumesToParentUID, but skips inactive VLUNs so they are never matched.
	 */
	private Map<String, List<TPDVlun>> mapActiveVlunsToParentUID(
			List<TPDVlun> vluns) {
		Map<String, List<TPDVlun>> map = new HashMap<String, List<TPDVlun>>();
		for (TPDVlun vlun : vluns) {
			if (!vlun.isActive()) {
				continue;
			}

			String parentUID = vlun.getParentUID();
			if (!map.containsKey(parentUID)) {
				map.put(parentUID, new ArrayList<TPDVlun>());
			}
			map.get(parentUID).add(vlun);
		}
		return map;
	}

	/**
	 * Groups volumes by parent UID so that each array is queried once.
	 */
	private Map<String, List<TPDVolume>> mapVolumesToParentUID(
			List<TPDVolume> volumes) {
		Map<String, List<TPDVolume>> map = new HashMap<String, List<TPDVolume>>();
		for (TPDVolume volume : volumes) {
			String parentUID = volume.getParentUID();
			if (!map.containsKey(parentUID)) {
				map.put(parentUID, new ArrayList<TPDVolume>());
			}
			map.get(parentUID).add(volume);
		}
		return map;
	}

	private String findVlunUID(List<TPDVlun> vluns, TPDVlunStatsRecord record) {
		String vlunUID = null;
		for (TPDVlun vlun : vluns) {
			// Any mismatch in ID, port type, host name, volume name or Lpid rules a candidate out;
			// StringUtils.equals treats two nulls as equal.
			if (record.getID() != vlun.getID()
					|| record.getPortType() != vlun.getPortType()
					|| !StringUtils.equals(record.getHostName(),
							vlun.getHostName())
					|| !StringUtils.equals(record.getVolumeName(),
							vlun.getVolumeName())
					|| !TPDCompareUtil.equalProperties(record.getLpid(),
							vlun.getLpid())) {
				continue;
			}

			// FC records are cast to the FC subtypes and must also match on WWN, so FC-typed VLUNs
			// and records must be TPDVlunFC and TPDVlunFCStatsRecord.
			if (record.getPortType() == TPDPortType.FC) {
				TPDVlunFC fcVlun = (TPDVlunFC) vlun;
				TPDVlunFCStatsRecord fcRecord = (TPDVlunFCStatsRecord) record;
				if (!TPDCompareUtil.equals(fcVlun.getWWN(), fcRecord.getWWN())) {
					continue;
				}
			}

			// iSCSI records must also match on the iSCSI name, with the same subtype requirement
			// for the casts.
			if (record.getPortType() == TPDPortType.ISCSI) {
				TPDVlunISCSI iscsiVlun = (TPDVlunISCSI) vlun;
				TPDVlunISCSIStatsRecord iscsiRecord = (TPDVlunISCSIStatsRecord) record;
				if (!StringUtils.equals(iscsiVlun.getISCSIName(),
						iscsiRecord.getISCSIName())) {
					continue;
				}
			}

			// The first VLUN that passes every check wins; null when none does.
			vlunUID = vlun.getUID();
			break;
		}

		return vlunUID;
	}

	private String findVolumeUID(List<TPDVolume> volumes,
			TPDVolumeStatsRecord record) {
		String volumeUID = null;
		for (TPDVolume volume : volumes) {
			// Matches on name only, within one array's volumes, and the first volume with that
			// name wins.
			if (!StringUtils.equals(record.getVolumeName(), volume.getName())) {
				continue;
			}
			volumeUID = volume.getUID();
			break;
		}
		return volumeUID;
	}

  @Override
  public TPDBaseObject getSystemReporterInfo(final TPDStorageArray array)
      throws TPDException {
    // Returns the connector's system-reporter info as is, or null when there is no connector.
    TPDBaseObject ret = null;
    String arrayUID = array.getUID();
    TPDConnector conn = adapter.getConnector(arrayUID);
    if (conn != null) {
      ret = conn.getSystemReporterInfo();
    }

    return ret;
  }

	@Override
	public CompletableFuture<Map<String, TPDCliResponse>> getStats(final TPDStorageArray array,
			final String... statCommands) {
		// Returns null rather than a future when there is no connector or no async connector, so
		// callers must check for null before chaining.
		CompletableFuture<Map<String, TPDCliResponse>> ret = null;
		String arrayUID = array.getUID();
		TPDConnector conn = adapter.getConnector(arrayUID);
		if (conn != null) {
			AsyncConnector asyncConnector = conn.async();
			if (asyncConnector != null) {
				// The stat commands are passed through as given; the future's map comes straight
				// from the async connector.
				ret = asyncConnector.getStats(statCommands);
			}
		}
		return ret;
	}

  @Override
  public void growSRmodify(TPDStorageArray array, TPDSRGrowCapacity growSysVal)
      throws TPDException {
    String arrayUID = array.getUID();
    // Looks up the connector through the inherited apiAdapter instead of the local adapter field;
    // without a connector the call does nothing.
    TPDConnector conn = apiAdapter.getConnector(arrayUID);
    if (conn != null) {
      conn.setGrowSR(growSysVal);
    }
  }
}
