package com.zennoro.inform.oiu.oiusrcmsa;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.ArrayID;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.oiusrcmsa.managers.ArrayManager;
import com.zennoro.inform.oiu.oiusrcmsa.managers.HostManager;
import com.zennoro.inform.oiu.oiusrcmsa.managers.Ledger;
import com.zennoro.inform.oiu.oiusrcmsa.managers.LunIdFixer;
import com.zennoro.inform.oiu.oiusrcmsa.managers.MSAArrayResponse;
import com.zennoro.inform.oiu.oiusrcmsa.managers.MSAConnectionManager;
import com.zennoro.inform.oiu.oiusrcmsa.managers.MSAContainerObject;
import com.zennoro.inform.oiu.oiusrcmsa.managers.VolumeManager;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Singleton front of the MSA plugin. It keeps the connected arrays in connMgr and talks to them
 * through the XML API of the array, by way of the managers.
 */
public class MSAApi {

    protected static Logger logger = Logger.getLogger(MSAApi.class);

    /**
     * Created lazily. getInstance is synchronized so that two threads cannot create two instances.
     */
    private static MSAApi instance = null;

    /**
     * Connection (address, credentials, session key, model) of every connected array, keyed by
     * array id.
     */
    public static MSAConnectionManager connMgr = new MSAConnectionManager();

    /**
     * arrayId_hostID to the P2000 hosts created for the same peer ports. Like the XiV Gen3 map it
     * is not cleared, since present and unpresent refer to it.
     */
    public static Map<String, List<SrcHostVO>> p2000HostGroupMap = new ConcurrentHashMap<String, List<SrcHostVO>>();

    /**
     * Host and volume caches keyed by array id, filled by the uncached reads of all hosts and all
     * volumes.
     */
    private static volatile Map<String, List<SrcHostVO>> hostMap = new ConcurrentHashMap<String, List<SrcHostVO>>();
    /**
     * Volatile, but both maps are only read and replaced per key, never reassigned.
     */
    private static volatile Map<String, List<SrcVolumeVO>> volumeMap = new ConcurrentHashMap<String, List<SrcVolumeVO>>();

    protected MSAApi() {
    }

    public static synchronized MSAApi getInstance() {
        if (instance == null) {
            instance = new MSAApi();
        }
        return instance;
    }

    /**
     * Logs in to the array, checks that its serial number is the given UID and that its model and
     * firmware are supported, then registers it. Returns the id of the connected array.
     */
    public List<String> connect(String ipAddress, String userName, String password, String arrayUID, int port,
            boolean isSecure) throws OIUException {
        // The XML API logs in with the MD5 hash of "username_password"
        String credentials = DigestUtils.md5Hex(userName + "_" + password);
        // The serial check needs a session, so login comes first.
        String sessionKey = connMgr.getSessionKey(ipAddress, credentials, isSecure);
        MSAContainerObject system = ArrayManager.getSystemdetails(ipAddress, sessionKey, isSecure);
        // A null arrayUID throws here. The serial is compared ignoring case.
        if (!arrayUID.equalsIgnoreCase(system.getValue("midplane-serial-number"))) {
            logger.error("Connected to " + ipAddress + " but the array serial number is not " + arrayUID);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0057"));
        }
        String model = system.getValue("product-id");
        // Registered only after serial matches, so a mismatched array never enters connMgr.
        connMgr.addSrcArray(arrayUID, ipAddress, credentials, sessionKey, isSecure,
                MSAApiConstants.convertModelTypeToEnum(model));
        return new ArrayList<String>(Arrays.asList(arrayUID));
    }

    public void disconnect(String arrayId) throws OIUException {
        connMgr.getSrcArrayInfo(arrayId);
        connMgr.removeSrcArray(arrayId);
        // Clearing after removal makes a later cached read for this id fail instead of returning
        // stale data.
        clearCache(arrayId);
    }

    public List<SrcArrayVO> getSourceArrays() throws OIUException {
        List<SrcArrayVO> srcArrVOs = new ArrayList<SrcArrayVO>();
        // Iterates a copy of the ids, so changes to connMgr during the loop do not affect it.
        for (String arrayId : new ArrayList<String>(connMgr.getArrayIds())) {
            srcArrVOs.add(getSourceArray(arrayId));
        }
        return srcArrVOs;
    }

    public SrcArrayVO getSourceArray(String arrayId) throws OIUException {
        MSAContainerObject system = ArrayManager.getSystemdetails(arrayId);
        return new SrcArrayVO(new ArrayID(arrayId), system.getValue("system-name"), null,
                connMgr.getSrcArrayInfo(arrayId).getIp(), ArrayManager.getFirmwareVersion(arrayId),
                MSAApiConstants.mapOperationStatus(system.getValue("health")), system.getValue("health-reason"),
                system.getValue("product-id"), ArrayManager.getHostPorts(arrayId));
    }

    /**
     * Users of the array with their roles, e.g. "manage" and "monitor".
     */
    public Map<String, List<String>> getUsersAndPrivileges(String arrayId) throws OIUException {
        Map<String, List<String>> users = new HashMap<String, List<String>>();
        for (MSAContainerObject user : connMgr.executeRequest(arrayId, MSAApiConstants.SHOW_USERS).getSpecificObjects("users", false)) {
            // Roles split on commas with the spaces around them dropped, e.g. "manage, monitor"
            // gives [manage, monitor]. A repeated username keeps the last entry.
            users.put(user.getValue("username"), Arrays.asList(user.getValue("roles").split("\\s*,\\s*")));
        }
        return users;
    }

    /**
     * Roles of the user; empty when the array has no such user.
     */
    public List<String> getPrivilegesForUser(String arrayId, String userName) throws OIUException {
        List<String> roles = getUsersAndPrivileges(arrayId).get(userName);
        // A found list comes from Arrays.asList and is fixed-size; only the empty result is a new
        // ArrayList.
        return roles == null ? new ArrayList<String>() : roles;
    }

    public List<SrcVolumeVO> getVolumes(String arrayId, boolean getPresentations, boolean cached) throws OIUException {
        if (cached) {
            // Both caches must be filled, even for a volume-only read. The cached list itself is
            // returned, shared with other callers.
            isCacheFilled(arrayId);
            return volumeMap.get(arrayId);
        }
        List<SrcVolumeVO> volList = new ArrayList<SrcVolumeVO>();
        // An empty id asks for all volumes.
        for (MSAContainerObject volume : VolumeManager.getVolObject(arrayId, "").getSpecificObjects("volume", false)) {
            volList.add(VolumeManager.getVolumeDetails(arrayId, volume, getPresentations));
        }
        // Every uncached full read replaces the cache for this array.
        volumeMap.put(arrayId, volList);
        return volList;
    }

    /**
     * The volume with the given serial number, or null when there is none.
     */
    public SrcVolumeVO getVolume(String arrayId, String volumeID, boolean getPresentations, boolean cached)
            throws OIUException {
        if (cached) {
            for (SrcVolumeVO volume : getVolumes(arrayId, getPresentations, cached)) {
                // Ids match ignoring case, and the first match wins.
                if (volume.getObjectID().getId().equalsIgnoreCase(volumeID)) {
                    return volume;
                }
            }
            return null;
        }
        List<MSAContainerObject> volumes = VolumeManager.getVolObject(arrayId, volumeID).getSpecificObjects("volume", false);
        // Only the first returned object is used.
        return volumes.isEmpty() ? null : VolumeManager.getVolumeDetails(arrayId, volumes.get(0), getPresentations);
    }

    /**
     * Hosts of the array. On a P2000 every initiator is a host; on the other models these are the
     * hosts plus the initiators that belong to none of them.
     */
    public List<SrcHostVO> getAllHosts(String arrayId, boolean getPresentations, boolean cached) throws OIUException {
        if (cached) {
            isCacheFilled(arrayId);
            return hostMap.get(arrayId);
        }
        List<SrcHostVO> hosts = new ArrayList<SrcHostVO>();
        if (isP2000(arrayId)) {
            for (MSAContainerObject host : HostManager.getAllP2000Hosts(arrayId)) {
                hosts.add(HostManager.getP2000HostDetails(arrayId, host, getPresentations));
            }
        } else {
            List<WWN64> hostWWNs = new ArrayList<WWN64>();
            for (MSAContainerObject host : HostManager.getHostObjects(arrayId, "").getSpecificObjects("host", false)) {
                SrcHostVO hostVO = HostManager.getHostDetails(arrayId, host, getPresentations);
                hostWWNs.addAll(hostVO.getPortWWNs());
                hosts.add(hostVO);
            }
            for (MSAContainerObject initiator : HostManager.getInitiatorObjects(arrayId, "").getSpecificObjects("initiator", false)) {
                SrcHostVO initiatorVO = HostManager.getInitiatorDetails(arrayId, initiator, getPresentations);
                // An initiator is kept as its own host when one of its WWNs is in no host, or when
                // it has none. E.g. hosts hold A and B: an initiator with A is dropped, one with C
                // is kept.
                if (!hostWWNs.containsAll(initiatorVO.getPortWWNs()) || initiatorVO.getPortWWNs().isEmpty()) {
                    hosts.add(initiatorVO);
                }
            }
        }
        hostMap.put(arrayId, hosts);
        return hosts;
    }

    /**
     * The host with the given id (a host name, or an initiator id), or null when there is none.
     */
    public SrcHostVO getHost(String arrayId, String hostID, boolean getPresentations, boolean cached)
            throws OIUException {
        // On a P2000 every initiator is a host, so lookups always scan the full list. An uncached
        // scan also refreshes hostMap.
        if (cached || isP2000(arrayId)) {
            for (SrcHostVO host : getAllHosts(arrayId, getPresentations, cached)) {
                if (host.getId().equalsIgnoreCase(hostID)) {
                    return host;
                }
            }
            return null;
        }
        List<MSAContainerObject> hosts = HostManager.getHostObjects(arrayId, hostID).getSpecificObjects("host", false);
        // Hosts are searched before initiators, so a host whose id matches wins over an initiator
        // with the same id.
        if (!hosts.isEmpty()) {
            return HostManager.getHostDetails(arrayId, hosts.get(0), getPresentations);
        }
        List<MSAContainerObject> initiators = HostManager.getInitiatorObjects(arrayId, hostID).getSpecificObjects("initiator", false);
        return initiators.isEmpty() ? null : HostManager.getInitiatorDetails(arrayId, initiators.get(0), getPresentations);
    }

    public MigrationEligibilityStatusEnum isHostMigratable(String arrayId, String hostID, boolean cached)
            throws OIUException {
        SrcHostVO host = getHost(arrayId, hostID, false, cached);
        if (host != null) {
            return host.getMigStatus();
        }
        logger.error("isHostMigratable - Unable to find Host with host ID:" + hostID);
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10003"));
    }

    public MigrationEligibilityStatusEnum isVolumeMigratable(String arrayId, String volumeID, boolean cached)
            throws OIUException {
        SrcVolumeVO volume = getVolume(arrayId, volumeID, false, cached);
        if (volume != null) {
            return volume.getMigStatus();
        }
        logger.error("isVolumeMigratable - Unable to find the volume with volume ID:" + volumeID);
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10004"));
    }

    /**
     * Volumes presented to the host, each with the presentations to that host only.
     */
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayId, String hostID, boolean cached)
            throws OIUException {
        if (isP2000(arrayId)) {
            // The P2000 path ignores cached.
            return MSAP2000Api.getAllPresentedVolumes(arrayId, hostID);
        }
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();
        addPresentedVolumes(allPresentedVolumes, getVolumes(arrayId, true, cached), hostID);
        return allPresentedVolumes;
    }

    public Map<SrcVolumeVO, List<SrcLUNVO>> getPresentedVolumesForHosts(String arrayId, Set<SrcHostVO> srcHosts)
            throws OIUException {
        if (isP2000(arrayId)) {
            return MSAP2000Api.getPresentedVolumesForHosts(arrayId, srcHosts);
        }
        Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVolumes = new ConcurrentHashMap<SrcVolumeVO, List<SrcLUNVO>>();
        // Always an uncached read, which also replaces the volume cache.
        List<SrcVolumeVO> volumes = getVolumes(arrayId, true, false);
        for (SrcHostVO srcHost : srcHosts) {
            addPresentedVolumes(allPresentedVolumes, volumes, srcHost.getId());
        }
        return allPresentedVolumes;
    }

    private void addPresentedVolumes(Map<SrcVolumeVO, List<SrcLUNVO>> presentedVolumes, List<SrcVolumeVO> volumes,
            String hostID) {
        for (SrcVolumeVO volume : volumes) {
            for (SrcLUNVO lun : volume.getPresentations()) {
                // Ids match ignoring case. Presentations to other hosts are skipped.
                if (lun.getHostId().equalsIgnoreCase(hostID)) {
                    // Keys are by identity. Each volume object is added once here, because the
                    // list is read once.
                    presentedVolumes.computeIfAbsent(volume, k -> new ArrayList<SrcLUNVO>()).add(lun);
                }
            }
        }
    }

    /**
     * Hosts the volume is presented to, each with its presentations of that volume.
     */
    public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayId, String volumeID) throws OIUException {
        SrcVolumeVO volume = getVolume(arrayId, volumeID, true, false);
        // An unknown volume gives an empty map.
        return getPresentedHostsForVolumes(arrayId, volume == null ? new ArrayList<SrcVolumeVO>() : Arrays.asList(volume));
    }

    public Map<SrcHostVO, List<SrcLUNVO>> getPresentedHostsForVolumes(String arrayId, List<SrcVolumeVO> volList)
            throws OIUException {
        Map<SrcHostVO, List<SrcLUNVO>> allPresentedHosts = new ConcurrentHashMap<SrcHostVO, List<SrcLUNVO>>();
        List<SrcHostVO> hosts = getAllHosts(arrayId, false, false);
        for (SrcVolumeVO srcVolume : volList) {
            // Each volume is re-read uncached with presentations, so the presentations of the
            // passed-in object are not used. Volumes no longer found are skipped.
            SrcVolumeVO volume = getVolume(arrayId, srcVolume.getObjectID().getId(), true, false);
            if (volume == null) {
                continue;
            }
            for (SrcLUNVO lun : volume.getPresentations()) {
                for (SrcHostVO host : hosts) {
                    // Ids match ignoring case, so one LUN can go to several hosts whose ids differ
                    // only in case.
                    if (host.getId().equalsIgnoreCase(lun.getHostId())) {
                        allPresentedHosts.computeIfAbsent(host, k -> new ArrayList<SrcLUNVO>()).add(lun);
                    }
                }
            }
        }
        return allPresentedHosts;
    }

    /**
     * Returns the host that holds all the peer port WWNs, creating it when none does. On a P2000
     * each peer port is a host of its own; those hosts are named and grouped in p2000HostGroupMap.
     */
    public SrcHostVO createHost(String arrayId, String hostName, WWN64 hostPortWWN, List<WWN64> peerPortWWNs,
            String migrationId) throws OIUException {
        if (isP2000(arrayId)) {
            // Returns the first created host. The whole group is recorded in p2000HostGroupMap.
            return HostManager.createP2000Hosts(arrayId, hostName, peerPortWWNs, migrationId, p2000HostGroupMap).get(0);
        }
        // An existing host holding these initiators is reused and nothing is created.
        SrcHostVO host = HostManager.getHostWithSpecificInitiators(connMgr.getSrcArrayInfo(arrayId).getModelType(),
                getAllHosts(arrayId, false, false), peerPortWWNs);
        if (host != null) {
            return host;
        }
        String initiators = "";
        for (int i = 0; i < peerPortWWNs.size(); i++) {
            // Each initiator is named after the host and its position, e.g. "web_0", "web_1".
            HostManager.setInitiator(arrayId, hostName + "_" + i, peerPortWWNs.get(i));
            // Builds a comma list of WWNs without hyphens, e.g. "wwn0,wwn1".
            initiators += (i > 0 ? "," : "") + peerPortWWNs.get(i).toNonHyphenString();
        }
        MSAArrayResponse response = connMgr.executeRequest(arrayId,
                MSAApiConstants.CREATE_HOST + initiators + "/" + MSAApiConstants.handleSpaceInURL(hostName));
        // Only response type 0 counts as success. Initiators named above stay named if the create
        // fails.
        if (!"0".equals(response.getStatus().getValue("response-type-numeric"))) {
            logger.error("createHost failed: " + response.getStatus().getValue("response"));
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0051"));
        }
        // Re-read uncached by name, so the returned host has the array's own id.
        return getHost(arrayId, hostName, false, false);
    }

    /**
     * Groups the P2000 hosts of the peer port WWNs in p2000HostGroupMap, keeping a group already
     * recorded for a host.
     */
    public void updatehostMapForp2000(String arrayId, List<WWN64> peerPortWWNs) throws OIUException {
        List<SrcHostVO> hosts = new ArrayList<SrcHostVO>();
        for (MSAContainerObject host : HostManager.getAllP2000Hosts(arrayId)) {
            for (WWN64 peerPortWWN : peerPortWWNs) {
                // host-id holds the WWN without hyphens; compared ignoring case.
                if (peerPortWWN.toNonHyphenString().equalsIgnoreCase(host.getValue("host-id"))) {
                    hosts.add(HostManager.getP2000HostDetails(arrayId, host, false));
                }
            }
        }
        for (SrcHostVO host : hosts) {
            // Every host of the group maps to the same list. putIfAbsent keeps a group recorded
            // earlier for a host.
            p2000HostGroupMap.putIfAbsent(arrayId + "_" + host.getId(), hosts);
        }
    }

    /**
     * Presents the volumes to the host (on a P2000, to every host of its group), each on the LUN
     * of its current presentation, or on 1, 2, ... when it has none, moved to the lowest free LUN
     * when that one is taken. Volumes on consecutive LUNs go out in one request. Returns the
     * volumes that failed with the reason; an OIUException means none was presented.
     */
    public synchronized Map<String, String> presentVolumesToHost(String arrayId, SrcHostVO host, List<SrcVolumeVO> volumes)
            throws OIUException {
        // Failures from every host of the group are merged; a later failure under the same key
        // replaces the earlier reason.
        Map<String, String> failedVolumes = new HashMap<String, String>();
        for (SrcHostVO srcHost : getHostGroup(arrayId, host)) {
            // Collected per host, since each host has its own LUN numbers.
            ArrayList<Long> existingLunNumbers = new ArrayList<Long>();
            for (SrcVolumeVO presentedVolume : getAllPresentedVolumes(arrayId, srcHost.getId(), false).keySet()) {
                for (SrcLUNVO lun : presentedVolume.getPresentations()) {
                    existingLunNumbers.add(lun.getLun());
                }
            }
            ArrayList<Long> lunIDs = new ArrayList<Long>();
            // Volumes without a presentation get 1, 2, ... in order. E.g. [none, LUN 5, none]
            // gives [1, 5, 2] before fixing.
            long offlineLUNID = 1;
            for (SrcVolumeVO volume : volumes) {
                if (volume.getPresentations() == null || volume.getPresentations().isEmpty()) {
                    lunIDs.add(offlineLUNID++);
                } else {
                    lunIDs.add(volume.getPresentations().get(0).getLun());
                }
            }
            // Must return one id per volume in the same order, since the loop below pairs them by
            // index.
            lunIDs = new LunIdFixer().fixList(existingLunNumbers, lunIDs);

            TreeMap<Long, SrcVolumeVO> volumesByLun = new TreeMap<Long, SrcVolumeVO>();
            for (int i = 0; i < volumes.size(); i++) {
                // A repeated LUN would overwrite the earlier volume in the TreeMap, so the fixed
                // ids must be distinct.
                volumesByLun.put(lunIDs.get(i), volumes.get(i));
            }
            if (volumesByLun.isEmpty()) {
                continue;
            }
            // Ranges come from the sorted LUNs; e.g. 1, 2, 3, 7 gives one request for 1 to 3 and
            // one for 7.
            for (Ledger.Range.ContinuousRange range : new Ledger.Range(new ArrayList<Long>(volumesByLun.keySet())).getRange()) {
                List<SrcVolumeVO> chunk = new ArrayList<SrcVolumeVO>(
                        volumesByLun.subMap(range.getStart(), true, range.getEnd(), true).values());
                failedVolumes.putAll(VolumeManager.presentVolumesChunksToHost(arrayId, getMappingId(arrayId, srcHost), chunk, range.getStart()));
            }
        }
        return failedVolumes;
    }

    public synchronized Map<String, String> unpresentVolumesFromHost(String arrayId, SrcHostVO host, List<SrcVolumeVO> volumes)
            throws OIUException {
        Map<String, String> failedVolumes = new HashMap<String, String>();
        for (SrcHostVO srcHost : getHostGroup(arrayId, host)) {
            // Every host of the group gets the same volume list.
            failedVolumes.putAll(VolumeManager.unpresentVolumesChunksFromHost(arrayId, getMappingId(arrayId, srcHost), volumes));
        }
        return failedVolumes;
    }

    /**
     * On a P2000 the hosts grouped with this one, otherwise the host alone.
     */
    private List<SrcHostVO> getHostGroup(String arrayId, SrcHostVO host) throws OIUException {
        // Hosts not in the group map, and every non-P2000 host, are handled alone.
        if (isP2000(arrayId) && p2000HostGroupMap.containsKey(arrayId + "_" + host.getId())) {
            return p2000HostGroupMap.get(arrayId + "_" + host.getId());
        }
        return Arrays.asList(host);
    }

    /**
     * How the map commands name the host: "name.*" for all initiators of a host (a host's id is its
     * name), else the initiator id.
     */
    private String getMappingId(String arrayId, SrcHostVO host) throws OIUException {
        // A host whose id equals its name is a host, not an initiator. ".*" addresses all of its
        // initiators, e.g. "web" gives "web.*".
        if (!isP2000(arrayId) && host.getId().equals(host.getName())) {
            return host.getName() + ".*";
        }
        return host.getId();
    }

    private boolean isP2000(String arrayId) throws OIUException {
        return connMgr.getSrcArrayInfo(arrayId).getModelType().equals(MSAApiConstants.MSAModelType.P2000);
    }

    /**
     * Synchronized with the present and unpresent methods, but the cached reads are not
     * synchronized.
     */
    public synchronized void clearCache(String arrayId) {
        hostMap.remove(arrayId);
        volumeMap.remove(arrayId);
    }

    /**
     * Both caches must be filled before a cached read.
     */
    private void isCacheFilled(String arrayId) throws OIUException {
        if (hostMap.containsKey(arrayId) && volumeMap.containsKey(arrayId)) {
            return;
        }
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP00006"));
    }

    /**
     * Replaces the cached hosts with the given ids by fresh ones read from the array, adding those
     * not cached yet.
     */
    public void setHostsCacheData(String arrayId, Set<String> hostIDs) throws OIUException {
        if (hostIDs == null || hostIDs.isEmpty()) {
            return;
        }
        // A cached read, so this throws unless both caches are filled. The copy keeps the cached
        // list unchanged until the put below.
        List<SrcHostVO> hosts = new ArrayList<SrcHostVO>(getAllHosts(arrayId, false, true));
        for (String hostID : hostIDs) {
            // On a P2000 this is an uncached full read that replaces hostMap; the put below then
            // overwrites it with this list.
            SrcHostVO newHost = getHost(arrayId, hostID, true, false);
            // Exact id match here, unlike getHost, so an old entry whose id differs only in case
            // stays beside the fresh one.
            hosts.removeIf(host -> host.getId().equals(hostID));
            if (newHost != null) {
                hosts.add(newHost);
            }
        }
        hostMap.put(arrayId, hosts);
    }

    /**
     * Replaces the cached volumes with the given ids by fresh ones read from the array, adding
     * those not cached yet.
     */
    public void setVolumesCacheData(String arrayId, Set<String> volumeIDs) throws OIUException {
        if (volumeIDs == null || volumeIDs.isEmpty()) {
            return;
        }
        List<SrcVolumeVO> volumes = new ArrayList<SrcVolumeVO>(getVolumes(arrayId, false, true));
        for (String volumeID : volumeIDs) {
            // An uncached single-volume read leaves volumeMap untouched until the put below.
            SrcVolumeVO newVolume = getVolume(arrayId, volumeID, true, false);
            volumes.removeIf(volume -> volume.getObjectID().getId().equals(volumeID));
            if (newVolume != null) {
                volumes.add(newVolume);
            }
        }
        volumeMap.put(arrayId, volumes);
    }
}
