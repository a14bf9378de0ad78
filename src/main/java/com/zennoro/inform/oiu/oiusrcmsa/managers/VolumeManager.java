/*
 * Reads volume, pool and mapping data from an MSA array through MSAApi.connMgr and turns it into
 * source volume and LUN value objects, picking P2000 or newer request URLs from the array's model
 * type; it also maps and unmaps a batch of volumes to one host in a single request.
 * getVolumeDetails drives the read path: it derives an eligibility status from replication and
 * size rules, parses the WWN, optionally fetches the volume map and calls getLUNDetails or
 * getP2000LUNDetails, then reads their status back through takeLunDetailsStatus. The thread-local
 * status is the only shared state, so a LUN-details call must be followed by takeLunDetailsStatus
 * on the same thread. The present and unpresent methods report failures as a
 * volume-name-to-message map instead of throwing.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.objects.VolumeID;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApi;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApiConstants;
import com.zennoro.inform.oiu.oiusrcmsa.SrcVOInfo;
import com.zennoro.inform.oiu.rules.RulesFactory;
import com.zennoro.inform.oiu.rules.RulesImpls;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.VolumeProvisionTypeEnum;
import com.zennoro.inform.oiu.utils.WWN128;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VolumeManager {
	protected static Logger logger = Logger.getLogger(VolumeManager.class);
	/**
	 * Carries the final status out of the LUN-details methods, which return only the presentation
	 * list; it is set at the end of each such call and left unset if the call throws.
	 */
	private static final ThreadLocal<MigrationEligibilityStatusEnum> lunDetailsStatus = new ThreadLocal<MigrationEligibilityStatusEnum>();

	/**
	 * The status the last getLUNDetails or getP2000LUNDetails call on this thread ended with
	 * (MSA_ISCSI_PRESENTATION for an iSCSI presentation, else the status passed in); it is cleared.
	 */
	public static MigrationEligibilityStatusEnum takeLunDetailsStatus() {
		MigrationEligibilityStatusEnum status = lunDetailsStatus.get();
		// Removing the value means a later take on the same thread gets null rather than a stale
		// status.
		lunDetailsStatus.remove();
		return status;
	}

	/**
	 * Appends volId to the model's map-listing command, then picks the "volume-view" object whose
	 * "volume-serial" equals volId.
	 */
	public static MSAContainerObject getVolumeMap(String arrayId, String volId) throws OIUException 
	{
		Boolean isP2000Model;
		MSAApiConstants.MSAModelType model;
		
		model = MSAApi.connMgr.getSrcArrayInfo(arrayId).getModelType();
		isP2000Model = model.equals(MSAApiConstants.MSAModelType.P2000);
		
		String url = isP2000Model ? MSAApiConstants.SHOW_P2000_VOLUME_MAPS : MSAApiConstants.SHOW_MAPS;
		url += volId;
		MSAArrayResponse msa = MSAApi.connMgr.executeRequest(arrayId, url);
		return msa.getSpecificPropertyValueObject("volume-view", "volume-serial", volId, false);
	}

	public static MSAArrayResponse getPools(String arrayId) throws OIUException 
	{
		String url = MSAApiConstants.SHOW_POOLS;
		return MSAApi.connMgr.executeRequest(arrayId, url);
		
	}

	/**
	 * The pool name goes through handleSpaceInURL before being appended; get(0) takes the first
	 * "pools" object and throws IndexOutOfBoundsException if there is none.
	 */
	public static MSAContainerObject getPool(String arrayId, String poolName) throws OIUException 
	{
		poolName= MSAApiConstants.handleSpaceInURL(poolName);
		String url = MSAApiConstants.SHOW_POOLS + poolName;
		return MSAApi.connMgr.executeRequest(arrayId, url).getSpecificObjects("pools").get(0);
		
	}
	
	public static MSAArrayResponse getVolObject(String arrayId, String volumeId) throws OIUException 
	{
		String url = MSAApiConstants.SHOW_ALL_VOLUMES+volumeId;
		return MSAApi.connMgr.executeRequest(arrayId, url);
		
	}
	
	public static MSAArrayResponse getMaps(String arrayId) throws OIUException {
		Boolean isP2000Model;
		MSAApiConstants.MSAModelType model;
		
		model = MSAApi.connMgr.getSrcArrayInfo(arrayId).getModelType();
		isP2000Model = model.equals(MSAApiConstants.MSAModelType.P2000);

		String url = isP2000Model ? MSAApiConstants.SHOW_P2000_VOLUME_MAPS : MSAApiConstants.SHOW_MAPS;
		return MSAApi.connMgr.executeRequest(arrayId, url);
	}

	/**
	 * Builds one SrcLUNVO per mapped host for each map entry that has a LUN number. The mapping
	 * kind is chosen by the entry's nickname suffix, and any iSCSI host bus type switches the
	 * status to MSA_ISCSI_PRESENTATION. The status goes into the thread-local slot, not the return
	 * value.
	 */
	public static List<SrcLUNVO> getLUNDetails(MSAContainerObject volMap,
			MSAArrayResponse hostObjects, MSAArrayResponse initiatorObjects,
			MigrationEligibilityStatusEnum migStatus) throws OIUException {
		String volName = volMap.getValue("volume-name");
		String volUID = volMap.getValue("volume-serial");
		List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
		for (MSABaseObject baseObj : volMap.getBaseObjects()) {
			String lun = baseObj.getValue("lun");
			// Entries with no LUN are unmapped and skipped; a non-numeric LUN makes parseInt throw
			// NumberFormatException.
			if (lun.isEmpty()) {
				continue;
			}
			int lunid = Integer.parseInt(lun);
			String nickname = baseObj.getValue("nickname");
			if (!nickname.equals("")) {
				// Branches are tried in order: "all other " prefix (adds nothing), then ".*.*",
				// then ".*", then a single initiator. ".*.*" must be tested before ".*" because
				// every ".*.*" name also ends with ".*".
				if (nickname.startsWith("all other ")) {
					if (baseObj.getValue("access-numeric").equals("0")) {
					}
				} else if (nickname.endsWith(".*.*")) {
					// host group mapping: one presentation per host in the group
					String hostGroupNickname = nickname.substring(0, nickname.length() - 4);
					// Dropping the four-character suffix turns "grp1.*.*" into the group name
					// "grp1".
					MSAContainerObject hostGroupObject = hostObjects
							.getSpecificPropertyValueObject("host-group", "name",
									hostGroupNickname);
					for (MSABaseObject hostInHostGroupObject : hostGroupObject
							.getBaseObjects()) {
						String hostName = hostInHostGroupObject.getValue("name");
						MSAContainerObject hostContainerObject = hostObjects
								.getSpecificPropertyValueObject("host", "name",
										hostName);
						// Port WWNs are every property named "id" (any case) across all of the
						// host's base objects.
						List<String> portWWNs=new ArrayList<>();
						for(MSABaseObject obj:hostContainerObject.getBaseObjects()){
							for (MSAProperty msaProperty:obj.getProperty()){
	                            if(msaProperty.getName().equalsIgnoreCase("id"))
	                                portWWNs.add(msaProperty.getValue());

	                        }
	                   }
						// Unlike the host branch, the SrcLUNVO keeps the full nickname with its
						// ".*.*" suffix as both host name and last argument.
						SrcLUNVO srcLUNVO = new SrcLUNVO(volName, nickname, lunid,
								new VolumeID(volUID),nickname);
						srcLUNVO.setPortWWNs(portWWNs);
						srcLUNVO.setHostType(OperatingSystemsEnum.UNKNOWN.name());
						presentations.add(srcLUNVO);
						// The bus type comes from the host's first base object; once any host sets
						// the iSCSI status, later hosts cannot reset it.
						String hostType=hostContainerObject.getBaseObjects().get(0).getValue("host-bus-type");
						if (hostType.toLowerCase().contains("iscsi")){
							 migStatus = MigrationEligibilityStatusEnum.MSA_ISCSI_PRESENTATION;
						}
					}
				} 
				else if (nickname.endsWith(".*")) {
					// host mapping
					nickname = nickname.substring(0, nickname.length() - 2);
					// Here the suffix was stripped first, so "hostA.*" is looked up and recorded
					// as "hostA".
					MSAContainerObject host = hostObjects
							.getSpecificPropertyValueObject("host", "name",
									nickname);
					String hostType=host.getBaseObjects().get(0).getValue("host-bus-type");
					List<String> portWWNs=new ArrayList<>();
					for(MSABaseObject obj:host.getBaseObjects()){
						for (MSAProperty msaProperty:obj.getProperty()){
                            if(msaProperty.getName().equalsIgnoreCase("id"))
                                portWWNs.add(msaProperty.getValue());

                        }
                   }
					SrcLUNVO srcLUNVO = new SrcLUNVO(volName, nickname, lunid, new VolumeID(volUID),nickname);
					srcLUNVO.setPortWWNs(portWWNs);
					srcLUNVO.setHostType(OperatingSystemsEnum.UNKNOWN.name());
					presentations.add(srcLUNVO);
					if (hostType.toLowerCase().contains("iscsi")){
						 migStatus = MigrationEligibilityStatusEnum.MSA_ISCSI_PRESENTATION;
					}
				} else {
					// single initiator mapping
					nickname = baseObj.getValue("identifier");
					// The identifier is matched against the initiator's "id"; its bus type is read
					// from the container itself rather than a base object.
					MSAContainerObject host = initiatorObjects
							.getSpecificPropertyValueObject("initiator", "id", 
									nickname);
					String hostType = host.getValue("host-bus-type");
					List<String> portWWNs=new ArrayList<>();
					for(MSABaseObject obj:host.getBaseObjects()){
						for (MSAProperty msaProperty:obj.getProperty()){
                            if(msaProperty.getName().equalsIgnoreCase("id"))
                                portWWNs.add(msaProperty.getValue());

                        }
                   }
					SrcLUNVO srcLUNVO = new SrcLUNVO(volName, nickname, lunid, new VolumeID(volUID),nickname);
					srcLUNVO.setHostType(OperatingSystemsEnum.UNKNOWN.name());
					srcLUNVO.setPortWWNs(portWWNs);
					presentations.add(srcLUNVO);
					if (hostType.toLowerCase().contains("iscsi")){
						 migStatus = MigrationEligibilityStatusEnum.MSA_ISCSI_PRESENTATION;
					}
				}
			}

		}
		// Stores the status passed in, unless an iSCSI presentation replaced it.
		lunDetailsStatus.set(migStatus);
		return presentations;
	}

	/**
	 * P2000 map entries are keyed by port WWN: "all other hosts" entries are skipped, and each
	 * other entry yields one SrcLUNVO named by its nickname, with the port WWN as both last
	 * argument and sole list entry.
	 */
	public static List<SrcLUNVO> getP2000LUNDetails(MSAContainerObject volMap,
			Map<String, Boolean> iscsiHostBusTypes,
			MigrationEligibilityStatusEnum migStatus) throws OIUException {
		String volName = volMap.getValue("volume-name");
		String volUID = volMap.getValue("volume-serial");
		List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
		for (MSABaseObject baseObj : volMap.getBaseObjects()) {
			String lun = baseObj.getValue("lun");
			if (lun.isEmpty()) {
				continue;
			}
			int lunid = Integer.parseInt(lun);
			String portwwn = baseObj.getValue("port-wwn");
			if (!portwwn.equals("all other hosts")) {
				String hostName = baseObj.getValue("nickname");
				SrcLUNVO srcLUNVO = new SrcLUNVO(volName, hostName, lunid,
						new VolumeID(volUID),portwwn);
				srcLUNVO.setHostType(OperatingSystemsEnum.UNKNOWN.name());
				List<String> portWWNStr=new ArrayList<>();portWWNStr.add(portwwn);
				srcLUNVO.setPortWWNs(portWWNStr);
				presentations.add(srcLUNVO);
				// Each non-empty port WWN must be a key of iscsiHostBusTypes, because a missing
				// key gives null and unboxing it throws NullPointerException.
				if (StringUtils.isNotEmpty(portwwn) && 
						iscsiHostBusTypes.get(portwwn)) {
					migStatus = MigrationEligibilityStatusEnum.MSA_ISCSI_PRESENTATION;
				}
			}
		}
		lunDetailsStatus.set(migStatus);
		return presentations;
	}

	public static SrcVolumeVO getVolumeDetails(String arrayId, MSAContainerObject volObjects, boolean getPresentation) throws OIUException {
		SrcVolumeVO vo;
		logger.info("Getting volume details MSA");
		Boolean isP2000Model;
		MSAApiConstants.MSAModelType model;
		
		model = MSAApi.connMgr.getSrcArrayInfo(arrayId).getModelType();
		isP2000Model = model.equals(MSAApiConstants.MSAModelType.P2000);
		
		String volName = volObjects.getValue("volume-name");
		String sizeStr = volObjects.getValue("size");
		String volUID = volObjects.getValue("serial-number");
		String raidStr = volObjects.getValue("raidtype");
		String replication = volObjects.getValue("replication-set");
		
		// Later checks overwrite the status in this order: replication, then size, then the iSCSI
		// result from the LUN details.
		MigrationEligibilityStatusEnum migStatus = MigrationEligibilityStatusEnum.ELIGIBLE;
		
		if (!replication.equals("")){
			migStatus = MigrationEligibilityStatusEnum.MSA_REPLICATION_UNSUPPORTED;
		}

		float sizeinMB = SrcVOInfo.convSizeStrToMB(sizeStr);
		// The display size is in GB with a 1024 divisor, e.g. 2048 MB gives "2.0".
		sizeStr = new Float(sizeinMB/1024).toString();
		
		RulesImpls rules = RulesFactory.getRules();		
		// Both bounds are strict, so a size equal to the minimum or maximum is accepted.
		if (sizeinMB < rules.getMSAminSupporedSizeMB() 
				|| sizeinMB > rules.getMSAmaxSupporedSizeMB()){
			migStatus = MigrationEligibilityStatusEnum.MSA_UNSUPPORTED_SIZE;
			logger.warn("Volume : " + volName + 
					" size is unsupported with volume size : " + sizeinMB);
		}
		
		String wwn = volObjects.getValue("wwn");
		WWN64 lun64WWID=null;
		WWN128 lun128WWID=null;
		// Sixteen characters give a 64-bit WWN and thirty-two a 128-bit one, so at most one of the
		// two is set; any other length throws, and a null WWN leaves both null.
		if (wwn != null) {
			if (wwn.length() == 16) {
				lun64WWID = SrcVOInfo.convStrToWWN64(wwn);
			} else if (wwn.length() == 32) {
				lun128WWID = SrcVOInfo.convStrToWWN128(wwn);
			} else {
				logger.info("Invalid WWN " + wwn);
				throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
						"OIUERRAPP0001"));
			}
		}

		List<SrcLUNVO> presentations = new ArrayList<SrcLUNVO>();
		if (getPresentation) {
			// The map is looked up by the volume's serial number.
			MSAContainerObject volMap = getVolumeMap(arrayId, volUID);
			if (isP2000Model) {
				// Maps each host-id to whether its bus type contains "iscsi", e.g. "iSCSI" maps to
				// true.
				Map<String, Boolean> iscsiHostBusTypes = new HashMap<String, Boolean>();
				for (MSAContainerObject host : HostManager
						.getAllP2000Hosts(arrayId)) {
					iscsiHostBusTypes.put(host.getValue("host-id"), host
							.getValue("host-bus-type").toLowerCase().contains(
									"iscsi"));
				}
				presentations = getP2000LUNDetails(volMap, iscsiHostBusTypes,
						migStatus);

			} else {
				MSAArrayResponse hostObjects = HostManager.getHostObjects(
						arrayId, "");
				MSAArrayResponse initiatorObjects = HostManager
						.getInitiatorObjects(arrayId, "");
				presentations = getLUNDetails(volMap, hostObjects,
						initiatorObjects, migStatus);
			}
			// Taking the status right away clears the thread slot; it replaces the earlier status
			// only through what the LUN-details call stored.
			migStatus = takeLunDetailsStatus();
		}
		raidStr = "RAID0";
		VolumeProvisionTypeEnum provType = VolumeProvisionTypeEnum.MSA_THICK;
		if (isP2000Model) {
			// On P2000 the RAID type comes from the first "virtual-disk" object of the volume's
			// virtual disk.
			String url = MSAApiConstants.SHOW_VDISKS
					+ volObjects.getValue("virtual-disk-name");
			raidStr = MSAApi.connMgr.executeRequest(arrayId, url)
					.getSpecificObjects("virtual-disk").get(0).getValue(
							"raidtype");
		} else {
			raidStr = volObjects.getValue("raidtype");
			// A volume is thin only if its storage type is "Virtual" and its pool has overcommit
			// "Enabled"; otherwise it stays thick, and P2000 volumes are always thick.
			String storageClass = volObjects.getValue("storage-type");
			if (storageClass.equals("Virtual")) {
				MSAContainerObject pool = getPool(arrayId, volObjects
						.getValue("storage-pool-name"));
				if (pool.getValue("overcommit").equals("Enabled")) {
					provType = VolumeProvisionTypeEnum.MSA_THIN;
				}
			}
		}
		vo=new SrcVolumeVO(volName, MSAApiConstants.getVolRedundancyStatus(raidStr),
				"", sizeStr, arrayId, new VolumeID(volUID), lun128WWID,  
				presentations, "", provType, volName, "", sizeStr, false, 
				migStatus, lun64WWID);
		// Bytes use a decimal factor of one million per MB, e.g. 2048 MB gives "2.048E9".
		vo.setSizeInBytes(Float.toString(sizeinMB * 1000 * 1000));
		logger.info("Returning volume details MSA");
		return vo;
	}

	/**
	 * Sends one request that maps all volumes to the host at one LUN, e.g. object IDs v1 and v2
	 * with LUN 5 give ".../host/lun/5/v1,v2". Because the request is shared, any error marks every
	 * volume failed; an empty map means success. Being static synchronized, it cannot run
	 * alongside the unpresent method.
	 */
	public synchronized static Map<String, String> presentVolumesChunksToHost(
			String arrayId, String hostId, List<SrcVolumeVO> volumes, long lunid) {
		Map<String, String> failedVolumes = new HashMap<String, String>();
		hostId = MSAApiConstants.handleSpaceInURL(hostId);
		MSAApiConstants.MSAModelType model = null;
		String url = "";
		try{
			model = MSAApi.connMgr.getSrcArrayInfo(arrayId).getModelType();
			url = (model.equals(MSAApiConstants.MSAModelType.P2000)?
					MSAApiConstants.MAP_P2000_VOLUME	
					:MSAApiConstants.MAP_VOLUME)
					+hostId+"/lun/"+lunid+"/";
		}catch(OIUException e){
			// If the model lookup fails, no request is sent and every volume is reported failed
			// with that message.
			volumes.stream().forEach(volume -> {
				failedVolumes.put(volume.getName(), e.getMessage());
				});
			return failedVolumes;
		}
		for (SrcVolumeVO volume : volumes) {
			url += volume.getObjectID().toString() + ",";
		}
		// Drops the trailing comma; with no volumes there is none and the URL ends at "/".
		if (url.endsWith(",")) {
			url = url.substring(0, url.length() - 1);
		}
		logger.info("\nUrls : " + url + "\n");
		try {
			MSAArrayResponse response = MSAApi.connMgr.executeRequest(
					arrayId, url);
			List<MSAContainerObject> status = response
					.getSpecificObjects("status");
			// Every status is logged; each error overwrites all entries with its response text, so
			// the last error wins, and volumes sharing a name share one entry.
			for (MSAContainerObject obj : status) {
				if (obj.getValue("response-type").equalsIgnoreCase("Error")) {
					volumes.stream().forEach(volume -> {
						failedVolumes.put(volume.getName(), obj.getValue("response"));
						});
				}
				logger.info(obj.getValue("response"));
			}
		} catch (OIUException e) {
			volumes.stream().forEach(volume -> {
				failedVolumes.put(volume.getName(), e.getMessage());
				});
		}
		return failedVolumes;
	}

	/**
	 * Works like presentVolumesChunksToHost but without a LUN: the URL is the model's unmap
	 * command, the host, "/" and the comma-joined object IDs.
	 */
	public synchronized static Map<String, String> 
	unpresentVolumesChunksFromHost(String arrayId, String hostId, 
			List<SrcVolumeVO> volumes) {
		Map<String, String> failedVolumes = new HashMap<String, String>();
		hostId = MSAApiConstants.handleSpaceInURL(hostId);
		String url = "";
		try{
			MSAApiConstants.MSAModelType model = MSAApi.connMgr.getSrcArrayInfo(arrayId).getModelType();
			url = (model.equals(MSAApiConstants.MSAModelType.P2000)?
					MSAApiConstants.UNMAP_P2000_VOLUME:
						MSAApiConstants.UNMAP_VOLUME)
						+hostId+"/";
		}catch(OIUException e){
			volumes.stream().forEach(volume -> {
				failedVolumes.put(volume.getName(), e.getMessage());
				});
			return failedVolumes;
		}
		for (SrcVolumeVO volume : volumes) {
			url += volume.getObjectID().toString() + ",";
		}
		if (url.endsWith(",")) {
			url = url.substring(0, url.length() - 1);
		}
		try {
			MSAArrayResponse response = MSAApi.connMgr.executeRequest(
					arrayId, url);
			List<MSAContainerObject> status = response
					.getSpecificObjects("status");
			// As in presenting, one error status marks every volume in the batch failed with that
			// response text.
			for (MSAContainerObject obj : status) {
				if (obj.getValue("response-type").equalsIgnoreCase("Error")) {
					volumes.stream().forEach(volume -> {
						failedVolumes.put(volume.getName(), obj.getValue("response"));
						});
				}
				logger.info(obj.getValue("response"));
			}
		} catch (OIUException e) {
			volumes.stream().forEach(volume -> {
				failedVolumes.put(volume.getName(), e.getMessage());
				});
		}
		return failedVolumes;
	}

}
