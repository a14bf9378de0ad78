/*
 * Builds, for a P2000 array, a map from each volume mapped to the given hosts to its LUN
 * presentations. Both methods first fetch all volume maps once and record for every host whether
 * its bus type is iSCSI. They then walk each host's mapped volume serials, build a SrcVolumeVO
 * through VolumeManager, attach the LUN list built from that volume's map entry, and store the
 * migration status VolumeManager reports after that build. getPresentedVolumesForHosts differs by
 * fetching the volume list once and indexing it by serial instead of querying per volume.
 */
package com.zennoro.inform.oiu.oiusrcmsa;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.oiusrcmsa.managers.HostManager;
import com.zennoro.inform.oiu.oiusrcmsa.managers.MSAArrayResponse;
import com.zennoro.inform.oiu.oiusrcmsa.managers.MSABaseObject;
import com.zennoro.inform.oiu.oiusrcmsa.managers.MSAContainerObject;
import com.zennoro.inform.oiu.oiusrcmsa.managers.VolumeManager;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MSAP2000Api {
	protected static Logger logger = Logger.getLogger(MSAP2000Api.class);
	
	public static Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayID,String hostID) throws OIUException {
		logger.info("Getting volume for specific host "+hostID);
		// Neither the volume nor its presentations list may be null, since ConcurrentHashMap
		// rejects nulls.
		Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVols = new ConcurrentHashMap<>();
		
		List<MSABaseObject> hostMaps = new ArrayList<>();
		// Only the first host-view object is read; each of its base objects carries a
		// volume-serial. An empty host-view list makes get(0) throw IndexOutOfBoundsException.
		hostMaps = HostManager.getP2000HostMap(arrayID, hostID).getSpecificObjects("host-view").get(0).getBaseObjects();
		
		MSAArrayResponse allmaps = VolumeManager.getMaps(arrayID);
		
		Map<String,Boolean> iscsiHostBusTypes = new HashMap<>();
		for(MSAContainerObject host:HostManager.getAllP2000Hosts(arrayID)){
			// The bus type is lower-cased before the contains test, so "iSCSI" and "ISCSI" both
			// record true and "FC" records false.
			iscsiHostBusTypes.put(host.getValue("host-id"), host.getValue("host-bus-type").toLowerCase().contains("iscsi"));
		}
		
		for(MSABaseObject hostMap:hostMaps){
			String volume = hostMap.getValue("volume-serial");
			// One volume query per mapped serial, taking the first volume object returned.
			MSAContainerObject volResp = VolumeManager.getVolObject(arrayID, volume)
					.getSpecificObjects("volume").get(0);
			SrcVolumeVO vol = VolumeManager.getVolumeDetails(arrayID, volResp, false);
			MSAContainerObject volMap = allmaps.getSpecificPropertyValueObject("volume-view", "volume-serial", volume);
			// The migration status is passed to the LUN details build and the status it ends with
			// is written back, so an iSCSI presentation marks the volume.
			MigrationEligibilityStatusEnum migstatus = vol.getMigStatus();
			vol.setPresentations(VolumeManager.getP2000LUNDetails(volMap,iscsiHostBusTypes,migstatus));
			// Kept right after getP2000LUNDetails so the status taken is the one from this
			// volume's LUN build.
			vol.setMigStatus(VolumeManager.takeLunDetailsStatus());
			allPresentedVols.put(vol, vol.getPresentations());
		}
		logger.info("Returning " +allPresentedVols.size()+" volume for specific host "+hostID);
		return allPresentedVols;
	}

	public static Map<SrcVolumeVO, List<SrcLUNVO>> getPresentedVolumesForHosts(String arrayID,Set<SrcHostVO> srcHosts) throws OIUException {
		Map<SrcVolumeVO, List<SrcLUNVO>> allPresentedVols = new ConcurrentHashMap<>();
		
		MSAArrayResponse allmaps = VolumeManager.getMaps(arrayID);
		
		// Indexed by serial-number so each host's mapped volume-serial is found locally.
		List<MSAContainerObject> allVolumes = VolumeManager.getVolObject(arrayID, "").getSpecificObjects("volume");
		Map<String, MSAContainerObject> volNameObjMap = new HashMap<>();
		for(MSAContainerObject vol:allVolumes){
			volNameObjMap.put(vol.getValue("serial-number"), vol);
		}
		
		Map<String,Boolean> iscsiHostBusTypes = new HashMap<>();
		for(MSAContainerObject host:HostManager.getAllP2000Hosts(arrayID)){
			iscsiHostBusTypes.put(host.getValue("host-id"), host.getValue("host-bus-type").toLowerCase().contains("iscsi"));
		}
        
		// A volume mapped to several of these hosts is built again for each host; whether those
		// entries collapse into one depends on SrcVolumeVO equality.
		for(SrcHostVO srcHost:srcHosts){
			String hostID = srcHost.getId();
			List<MSABaseObject> hostMaps = new ArrayList<>();
			hostMaps = HostManager.getP2000HostMap(arrayID, hostID).getSpecificObjects("host-view").get(0).getBaseObjects();
			
			for(MSABaseObject hostMap:hostMaps){
				String volume = hostMap.getValue("volume-serial");
				MSAContainerObject volResp = volNameObjMap.get(volume);
				SrcVolumeVO vol = VolumeManager.getVolumeDetails(arrayID, volResp, false);
				MSAContainerObject volMap = allmaps.getSpecificPropertyValueObject("volume-view", "volume-serial", volume);
				MigrationEligibilityStatusEnum migstatus = vol.getMigStatus();
				vol.setPresentations(VolumeManager.getP2000LUNDetails(volMap,iscsiHostBusTypes,migstatus));
				vol.setMigStatus(VolumeManager.takeLunDetailsStatus());
				allPresentedVols.put(vol, vol.getPresentations());
			}
		}
		return allPresentedVols;
	}
	
	
	
}
