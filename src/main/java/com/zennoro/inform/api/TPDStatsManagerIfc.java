/*
 * Declares the read-side statistics API for storage arrays. Most object kinds (disks, volumes,
 * LDs, VLUNs, iSCSI ports, compression stats) come in three shapes: a per-array list of typed
 * records, a single-object call returning TPDBaseObject, and a list call returning Map<String,
 * TPDBaseObject>. Cached usage and port getters throw NoSuchFieldException, and the rest throw
 * TPDException. A large family of getSRStats, getSRHistogram and getSRSpace overloads takes an
 * array plus an op object and returns TPDSysReporterResult. One call, getStats, runs raw commands
 * asynchronously, and growSRmodify is the only method that changes state.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfo;
import com.zennoro.inform.data.ao.op.TPDGetRegionIODensity;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDCacheType;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDISCSISession;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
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
import com.zennoro.inform.data.stats.TPDNodeLinksStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeXcbQueue;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDRCopyVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDResourceUsage;
import com.zennoro.inform.data.stats.TPDStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumesCmpStatsRecord;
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface TPDStatsManagerIfc {

  /**
   * The cached getters throw NoSuchFieldException, not TPDException, and take the array UID and
   * the port LPID as strings.
   */
  TPDBasePortStatsRecord getCachedPortStats(String arrayUID, String portLpid) throws
        NoSuchFieldException;

  /**
   * Mirrors getCachedPortStats in parameters, return type and exception, but is a separate entry
   * point.
   */
  TPDBasePortStatsRecord getOldCachedPortStats(String arrayUID, String portLpid) throws
        NoSuchFieldException;

  /**
   * Declares no checked exception, unlike the other per-array getters here.
   */
  List<TPDPortStatsRecord> getPeerPortsStats(TPDStorageArray storageArray);

  /**
   * Ports appear only in the list-to-Map form; port records otherwise come from the cached getters
   * above or from getPeerPortsStats.
   */
  Map<String, TPDBaseObject> getPortsStats(List<TPDPort> ports) throws TPDException;

  /**
   * Disks follow the three-shape pattern: a typed list per array, TPDBaseObject per disk, and a
   * String-keyed Map for a list.
   */
  List<TPDDiskStatsRecord> getDisksStats(TPDStorageArray storageArray) throws TPDException;

  TPDBaseObject getDiskStats(TPDSystemDisk pd) throws TPDException;

  Map<String, TPDBaseObject> getDisksStats(List<TPDSystemDisk> disks) throws TPDException;

  List<TPDVolumeStatsRecord> getVolumesStats(TPDStorageArray storageArray) throws TPDException;

  TPDBaseObject getVolumeStats(TPDVolume volume) throws TPDException;

  Map<String, TPDBaseObject> getVolumesStats(List<TPDVolume> volumes) throws TPDException;

  List<TPDLdStatsRecord> getLdsStats(TPDStorageArray storageArray) throws TPDException;

  TPDBaseObject getLdStats(TPDLd ld) throws TPDException;

  Map<String, TPDBaseObject> getLdsStats(List<TPDLd> lds) throws TPDException;

  List<TPDVlunStatsRecord> getVlunsStats(TPDStorageArray storageArray) throws TPDException;

  TPDBaseObject getVlunStats(TPDVlun vlun) throws TPDException;

  Map<String, TPDBaseObject> getVlunsStats(List<TPDVlun> vluns) throws TPDException;

  /**
   * Node links have a per-array list and a per-node typed record. A per-node form with a
   * TPDXlatType returns the more general TPDStatsRecord.
   */
  List<TPDNodeLinksStatsRecord> getNodesLinksStats(TPDStorageArray storageArray) throws
        TPDException;

  TPDNodeLinksStatsRecord getNodesLinksStats(TPDControllerNode node) throws TPDException;

  TPDStatsRecord getNodesLinksStats(TPDControllerNode node, TPDXlatType type) throws TPDException;

  /**
   * Takes a single controller node and returns a list, with no per-array form.
   */
  List<TPDNodeXcbQueue> getXcbQueues(TPDControllerNode node) throws TPDException;

  List<TPDVolumesCmpStatsRecord> getVolumesCmpStats(TPDStorageArray storageArray) throws
        TPDException;

  TPDBaseObject getVolumeCmpStats(TPDVolume volume) throws TPDException;

  Map<String, TPDBaseObject> getVolumesCmpStats(List<TPDVolume> volumes) throws TPDException;

  List<TPDIscsiStatsRecord> getIscsiStats(TPDStorageArray storageArray) throws TPDException;

  TPDBaseObject getIscsiStats(TPDISCSIPort iscsiPort) throws TPDException;

  Map<String, TPDBaseObject> getIscsiStats(List<TPDISCSIPort> ports) throws TPDException;

  List<TPDIscsiSessionStatsRecord> getIscsiSessionStats(TPDStorageArray storageArray) throws
        TPDException;

  /**
   * iSCSI sessions have four shapes: per array and per port give lists, one session gives a typed
   * record, and a list gives a Map whose values stay TPDIscsiSessionStatsRecord rather than
   * TPDBaseObject.
   */
  List<TPDIscsiSessionStatsRecord> getIscsiSessionStats(TPDISCSIPort port) throws TPDException;

  TPDIscsiSessionStatsRecord getIscsiSessionStats(TPDISCSISession session) throws TPDException;

  Map<String, TPDIscsiSessionStatsRecord> getIscsiSessionStats(List<TPDISCSISession> sessions) throws
        TPDException;

  /**
   * CPU usage can be asked per array or per node; the memory forms below take the same two targets
   * plus a TPDCacheType argument.
   */
  TPDResourceUsage getCachedCpuUsage(TPDStorageArray storageArray) throws NoSuchFieldException;

  TPDResourceUsage getCachedCpuUsage(TPDControllerNode node) throws NoSuchFieldException;

  TPDResourceUsage getCachedMemoryUsage(TPDStorageArray storageArray, TPDCacheType type) throws
        NoSuchFieldException;

  TPDResourceUsage getCachedMemoryUsage(TPDControllerNode node, TPDCacheType type) throws
        NoSuchFieldException;

  /**
   * The no-argument and per-cluster forms return lists of TPDBaseObject, while the per-array form
   * returns a single TPDBaseObject.
   */
  List<TPDBaseObject> getRemoteCopyLinksStats() throws TPDException;

  TPDBaseObject getRemoteCopyLinksStats(TPDStorageArray storageArray) throws TPDException;

  List<TPDBaseObject> getRemoteCopyLinksStats(TPDRemoteCopyCluster cluster) throws TPDException;

  /**
   * Needs both the TPDRemoteCopy and a TPDRCopyVolumeStatsParams object, and returns typed records
   * rather than TPDBaseObject.
   */
  List<TPDRCopyVolumeStatsRecord> getRemoteCopyVolumesStats(TPDRemoteCopy remoteCopy,
                                                           TPDRCopyVolumeStatsParams statsParams)
        throws TPDException;

  /**
   * The per-array form returns typed TPDFCoEStatsRecord entries, while the per-port overload takes
   * a TPDFCPort and returns TPDBaseObject.
   */
  List<TPDFCoEStatsRecord> getFCoEStats(TPDStorageArray storageArray) throws TPDException;

  TPDBaseObject getFCoEStats(TPDFCPort fCoEPport) throws TPDException;

  /**
   * Both overloads return one TPDRegionIODensityInfo, whether given a single TPDGetRegionIODensity
   * or a list of them.
   */
  TPDRegionIODensityInfo getRegionIODensityStats(TPDGetRegionIODensity params) throws
        TPDException;

  TPDRegionIODensityInfo getRegionIODensityStats(List<TPDGetRegionIODensity> paramsList) throws
        TPDException;

  /**
   * getSRHistogram and getSRStats are overloaded on the op parameter, so Java picks the method
   * from the op's static type at compile time. Each takes the array first and returns
   * TPDSysReporterResult.
   */
  TPDSysReporterResult getSRHistogram(TPDStorageArray storageArray, TPDGetSRHistPortOp params)
        throws TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatPortOp params) throws
        TPDException;

  TPDSysReporterResult getSRHistogram(TPDStorageArray storageArray, TPDGetSRHistVlunOp phvOp)
        throws TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatVlunOp params) throws
        TPDException;

  /**
   * The TPDGetSRStatFsNetOp goes through the same getSRStats name as the port and VLUN ops.
   */
  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatFsNetOp params) throws
        TPDException;

  TPDSysReporterResult getSRHistogram(TPDStorageArray storageArray, TPDGetSRHistLdOp phvOp)
        throws TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatLdOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatPdOp params) throws
        TPDException;

  TPDSysReporterResult getSRHistogram(TPDStorageArray storageArray, TPDGetSRHistPdOp srOp)
        throws TPDException;

  /**
   * getSRSpace has five overloads, chosen by TPDGetSRCpgSpaceOp, TPDGetSRLdSpaceOp,
   * TPDGetSRPdSpaceOp, TPDGetSRSysSpaceOp or TPDGetSRVVSpaceOp.
   */
  TPDSysReporterResult getSRSpace(TPDStorageArray storageArray, TPDGetSRCpgSpaceOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRSpace(TPDStorageArray storageArray, TPDGetSRLdSpaceOp srOp)
        throws TPDException;

  TPDSysReporterResult getSRSpace(TPDStorageArray storageArray, TPDGetSRPdSpaceOp srOp)
        throws TPDException;

  TPDSysReporterResult getSRSpace(TPDStorageArray storageArray, TPDGetSRSysSpaceOp srOp)
        throws TPDException;

  TPDSysReporterResult getSRSpace(TPDStorageArray storageArray, TPDGetSRVVSpaceOp srOp) throws
        TPDException;

  /**
   * getSRStatCpu and getSRStatCmp use their own method names instead of overloading getSRStats,
   * though they return the same TPDSysReporterResult.
   */
  TPDSysReporterResult getSRStatCpu(TPDStorageArray storageArray, TPDGetSRStatCpuOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRStatCmp(TPDStorageArray storageArray, TPDGetSRStatCmpOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatQosOp srOp) throws
        TPDException;

  /**
   * Has its own name, taking a TPDGetSRAoMovesOp, and returns the shared TPDSysReporterResult
   * type.
   */
  TPDSysReporterResult getSRAoMoves(TPDStorageArray storageArray, TPDGetSRAoMovesOp srOp) throws
        TPDException;

  /**
   * Both the array-wide form and the single-TPDQos form return a List of TPDBaseObject.
   */
  List<TPDBaseObject> getQosStats(TPDStorageArray storageArray) throws TPDException;

  List<TPDBaseObject> getQosStats(TPDStorageArray storageArray, TPDQos qos) throws TPDException;

  /**
   * The two remote-copy ops, TPDGetSRStatRCVVOp and TPDGetSRStatRCopyLinkOp, come from the rc.op
   * package but still overload getSRStats.
   */
  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatRCVVOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatRCopyLinkOp srOp)
        throws TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatFsSmbOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatFsFpgOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatFsCpuOp srOp) throws
        TPDException;

  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDGetSRStatFsNfsOp srOp) throws
        TPDException;

  /**
   * Unlike the other file-service ops, which overload getSRStats, TPDGetSRStatFsMemOp has its own
   * method name.
   */
  TPDSysReporterResult getSRStatFsMem(TPDStorageArray storageArray, TPDGetSRStatFsMemOp srOp)
        throws TPDException;

  /**
   * The TPDSysReporterFlashCache op also overloads getSRStats, so passing it picks this method.
   */
  TPDSysReporterResult getSRStats(TPDStorageArray storageArray, TPDSysReporterFlashCache srOp)
        throws TPDException;

  /**
   * Takes only the array and returns a TPDBaseObject.
   */
  TPDBaseObject getSystemReporterInfo(TPDStorageArray storageArray) throws TPDException;

  /**
   * Declares no checked exception, so failures can only surface through the returned future or as
   * unchecked exceptions. The commands varargs may be empty, which passes a zero-length array.
   */
  CompletableFuture<Map<String, TPDCliResponse>> getStats(TPDStorageArray array,
                                                          String... commands);

  /**
   * Returns nothing and takes the array together with a TPDSRGrowCapacity value.
   */
  void growSRmodify(TPDStorageArray array, TPDSRGrowCapacity cap) throws TPDException;
}
