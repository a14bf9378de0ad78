package com.zennoro.inform.api.internal.util;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

	private TPDFederationManagerUtil federationManagerUtil = null;
    
    private TPDMigration migrationData = null;
    
	private TPDDataStoreInterface dataStore = null;
	
    private void createCoordinatedRcSnapshot(String srcSystemUID, String tgtSystemUID, TPDRemoteCopyGroup rcGroup, Map<String, String> volumePairs) throws TPDException {
    	// With no volume pairs there is nothing to snapshot, so no copy is requested.
    	if (volumePairs == null || volumePairs.isEmpty()) {
    		return;
    	}

    	List<String> copyNames = new ArrayList<String>();
    	for (Map.Entry<String, String> entry : volumePairs.entrySet()) {
	        copyNames.add(entry.getKey() + ".pm");
	    }
    	
    	// Returning when the snapshots already exist keeps a rerun of the phase from issuing a
    	// second coordinated copy on the same group.
    	if (coordinatedRcSnapshotExist(srcSystemUID, tgtSystemUID, copyNames)) {
    		return;
    	}
    	
    	// create coordinated RC snapshot.
    	TPDCreateVirtualCopy createVc = new TPDCreateVirtualCopy("@vvname@.pm", 0L, 0L, null, false, rcGroup);
    	TPDConnector srcConn = getConnector(srcSystemUID);
    	srcConn.createCopy(createVc);
    	srcConn = null;    	
    	// wait for the snapshots to appear on the source and target side
    	waitForVolumesAppear(copyNames, srcSystemUID, 1800000L);
    	waitForVolumesAppear(copyNames, tgtSystemUID, 1800000L);
    }

	/**
	 * Maps each remote-copy target volume to its source volume's ".pm" snapshot; for example pair
	 * "vvA" -> "vvA_t" makes migration volume "vvA_t" use snapshot "vvA.pm". The WWN is taken from
	 * the cache of arrayUID and is left unset if that snapshot is not cached there yet.
	 */
	private void setMigrationVolSnapshots(String arrayUID, Map<String, String> rcVolPairs) throws TPDException {
    	Map<String, String> volSnapshotPairs = new HashMap<String, String>();
    	
    	for (Map.Entry<String, String> entry : rcVolPairs.entrySet()) {
    		String rcSrcVolume = entry.getKey();
    		String rcTargetVolume = entry.getValue();
    		volSnapshotPairs.put(rcTargetVolume, rcSrcVolume + ".pm");
    	}
    	
    	for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
    		for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
    			String volCopyName = volSnapshotPairs.get(vol.getName());
    			if (volCopyName != null) {
    				vol.setSnapshotName(volCopyName);
    				TPDVolume cacheVolume = dataStore.getByName(TPDVolume.class, arrayUID, volCopyName);
    				if (cacheVolume != null) {
    					// The WWN is stored in hexadecimal (radix 16); admitVirtualVolumes later
    					// passes it as the WWN to admit.
    					vol.setSnapshotWWN(cacheVolume.getWWN().toString(16));
    				}
    			}
    		}
    	}
    }
    
    /**
     * Returns null if any volume in the group still lacks a snapshot name, so callers can't
     * mistake a partial list for a complete one; it also returns null when no volume belongs to
     * the group.
     */
    private List<String> getMigrationVolSnapshots(String groupName) {
    	List<String> snapshotNames = null;
    	
    	for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
    		for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
    			String rcGroupName = vol.getRemoteCopyGroup();
    			if (rcGroupName != null && rcGroupName.equals(groupName)) {
					String snapshotName = vol.getSnapshotName();
    				if (snapshotName == null) {
    					return null;
    				} else {
    					if (snapshotNames == null) {
    						snapshotNames = new ArrayList<String>();
    					}
    					snapshotNames.add(snapshotName);
    				}
    			}
    		}
    	}
    	
    	return snapshotNames;
    }
	
	public void exportVolume2Destination() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.EXPORTING_TO_SYSTEM;
		phaseProcessingInit(currentPhase);

		String dstHostName = null;
		String srcArrayName = null;
		boolean suspendWorkflow = false;
		List<String> peerPortWWNs = null;
		String dstSystemWWN = null;
		Map<String, List<String>> destPortMap = null;
		String srcArrayUID = migrationData.getSrcArrayUID();
		
		// OIU sources are presented through the OIU manager using a port map; other sources are
		// exported through a host created or validated on the source array.
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			// map the source host ports to the destination peer ports
			srcArrayName = getOIUSourceArray().getName();
			dstHostName = migrationData.getDstArrayUID();
			TPDFederationCluster fedCluster = federationManagerUtil.getFederationClusterByUUID(migrationData.getParentUID());
	    	TPDMigrationSystem srcSystem = fedCluster.getMigrationSystem(migrationData.getSrcArrayUID());
	    	TPDFederatedSystem dstSystem = fedCluster.getFederatedSystem(migrationData.getDstArrayUID());
	    	
	    	dstSystemWWN = migrationData.getDstArrayUID();
	    	
			destPortMap = new HashMap<String, List<String>> ();
	    	
	    	OIUStorageArray stArray = getOIUSourceArray();
	    	String peerPort = dstSystem.getPeerPort().getPortWWN();
	    	String peerPairedPort = dstSystem.getPeerPairedPort().getPortWWN();
	    	peerPortWWNs = new ArrayList<String>(Arrays.asList(peerPort, peerPairedPort));
	    	// For a TPAR source the destination host paths are grouped by the path value of each
	    	// peer port, so every destination port sharing that path is mapped, not only the peer
	    	// port itself.
	    	if(stArray!= null && stArray.getArrayType().equals(SourceArrayTypeEnum.TPAR.name()))
	    	{
	    		Map<String, TPDLpid> destHostPathsMap = this.federationManagerUtil.getDestinationHostPaths(srcArrayUID, migrationData.getDstArrayUID(), fedCluster);
	    		List<String> destPeerPorts = destHostPathsMap.entrySet().stream().filter(e -> e.getValue().equals(destHostPathsMap.get(peerPort))).map(e -> e.getKey()).collect(Collectors.toList());
	    		List<String> destPeerPairedPorts = destHostPathsMap.entrySet().stream().filter(e -> e.getValue().equals(destHostPathsMap.get(peerPairedPort))).map(e -> e.getKey()).collect(Collectors.toList());
	    		destPortMap.put(srcSystem.getHostPort().getPortWWN(), destPeerPorts);
	    		destPortMap.put(srcSystem.getHostPairedPort().getPortWWN(), destPeerPairedPorts);
	    	}
	    	else
	    	{
	    		destPortMap.put(srcSystem.getHostPort().getPortWWN(), new ArrayList<String>(Collections.singletonList(peerPort)));
	    		destPortMap.put(srcSystem.getHostPairedPort().getPortWWN(), new ArrayList<String>(Collections.singletonList(peerPairedPort)));
	    	}

		} else {
			srcArrayName = getSourceArray().getName();

			// get federation cluster.
			TPDFederationCluster fedCluster;
			TPDConnector conn;

			try 
			{			
				fedCluster = validateAndGetFederationCluster();
				
				Map<String, TPDLpid> destHostPathsMap = this.federationManagerUtil.getDestinationHostPaths(srcArrayUID, migrationData.getDstArrayUID(), fedCluster);
				
				dstHostName = this.federationManagerUtil.getDestInFormHost(srcArrayUID, migrationData.getDstArrayUID());
							
				conn = getConnector(srcArrayUID);
				List<String> dstArrayUIDs = new ArrayList<String>();
				dstArrayUIDs.add(migrationData.getDstArrayUID());
				
				// A missing destination host is created; an existing one is recreated when its
				// paths no longer match the destination host paths.
				if(dstHostName == null) {
					//create
					dstHostName = this.federationManagerUtil.createDestInformHosts(conn, dstArrayUIDs, fedCluster).get(0);
				}
				else {
					
					
					TPDHost host = this.federationManagerUtil.getHostByName(dstHostName, srcArrayUID);
					
					boolean validatePaths = this.federationManagerUtil.validateHostPaths(srcArrayName, destHostPathsMap, host);
					if(!validatePaths) {
						dstHostName = this.federationManagerUtil.createDestInformHosts(conn, dstArrayUIDs, fedCluster).get(0);
					}
				}
				
				
			} catch (TPDMultipleException exs) 
			{
				// Several failures are folded into one TPDException so the caller sees a single
				// error.
				throw TPDFederationManagerUtil.consolidateMultiException(exs);
			}
			conn = null;
			
			// Called here for its effect only; each export pass fetches the VLUNs again itself.
			getTemplateVluns(srcArrayUID, dstHostName);
		}//end inner else
		
		for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
				if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
					if (exportVolumes2DestinationForOIU(vvSet.getMigrationVolumes(), dstHostName, peerPortWWNs, dstSystemWWN, destPortMap, currentPhase)) {
						suspendWorkflow = true;
					}
				} else {
					exportVolumes2Destination(srcArrayUID, vvSet.getMigrationVolumes(), dstHostName, currentPhase);
				}
		}
		// Non-OIU exports record failures per volume instead of returning a flag, so the suspend
		// decision is derived afterwards from the recorded results.
		if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
			suspendWorkflow = checkExportVolumes2DestinationResult(srcArrayUID, dstHostName, currentPhase);
		}
		
		// make sure all volumes are present in the PM of the target.
		rescanForPM(migrationData.getDstArrayUID());
		
		if (suspendWorkflow) {
			String error = migrationData.getLastError();
			if (StringUtils.isEmpty(error)) {
				// A generic message is used only when no more specific error was recorded during
				// the phase.
				error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUMES_FAILED", 
					getSystemName(srcArrayUID));
			}
			throw new TPDException(error);
		}
		
	}
	
	/**
	 * Volumes that already have a VLUN to the host are marked OK without being exported again, so
	 * the phase can be repeated. A failed create leaves the volume RUNNING with an error message
	 * rather than aborting the rest of the set.
	 */
	private void exportVolumes2Destination(String arrayUID, List<TPDMigrationVolume> migrationVols, String dstHostName,
			TPDMigrationPhase currentPhase) throws TPDException {
		IList<TPDVlun> srcVluns = getTemplateVluns(arrayUID, dstHostName);
		
		for (TPDMigrationVolume vol : migrationVols) {
			checkStopWorkflow();
			TPDMigrationResult result = vol.getMigrationResult(currentPhase);
			String volName = vol.getName();
			// Remote-copy volumes with a snapshot export the snapshot instead of the live volume.
			if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup()) && StringUtils.isNotEmpty(vol.getSnapshotName())) {
				volName = vol.getSnapshotName();
			}
			TPDVlun srcVlun = getVlun(volName, dstHostName, srcVluns);
			if (srcVlun != null) {
				setMigrationResult(result, TPDMigrationVolumeState.OK,
	    				String.format("%s;%d;%s", vol.getName(), srcVlun.getID(), dstHostName), "");
	        	vol.setMigrationResult(currentPhase, result);
	        	continue;
			}
	        
	        try {
	        	TPDCreateVlun createVlun = new TPDCreateVlun(volName, 1, "0+", null, dstHostName, false, true);
	            createVLUN(arrayUID, createVlun);
	        } catch (TPDException ex) {
	        	setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, 
	        		TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", 
	        			volName, dstHostName, getSystemName(arrayUID), ex.getLocalizedMessage()));
	        	vol.setMigrationResult(currentPhase, result);	  
	        }
		}
	}		

	/**
	 * Only volumes not yet OK are sent to the OIU manager, but results are rewritten for every
	 * volume in the set. Volumes named in the returned exception map are SUSPENDED; an
	 * OIUException suspends every volume. Returns true when anything was suspended.
	 */
	private boolean exportVolumes2DestinationForOIU(List<TPDMigrationVolume> migVolumes, String dstHostName, List<String> peerPortWWNs, String dstSystemWWN, Map<String, List<String>> destPortMap, TPDMigrationPhase currentPhase) throws TPDException {
		checkStopWorkflow();
		String arrayUID = migrationData.getSrcArrayUID();
		
		List<String> migVolumeNames = new ArrayList<String>();
		
				
		for (TPDMigrationVolume migVolume : migVolumes)
		{
			if(!migVolume.getMigrationResult(currentPhase).getState().equals(TPDMigrationVolumeState.OK))
			{
				migVolumeNames.add(migVolume.getName());
			}
		}
		
		boolean suspendWorkflow = false;
		TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
		
		Map<String, String> volumeExceptionMap = null;
		
		try 
		{
			volumeExceptionMap = oiuManager.presentVolumesAndPrepareForAdmitToHost(arrayUID, dstHostName, peerPortWWNs, migVolumeNames, dstSystemWWN, destPortMap);
			
			for (TPDMigrationVolume migVolume : migVolumes)
			{
				TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
				if (volumeExceptionMap != null && volumeExceptionMap.containsKey(migVolume.getName())) {
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, volumeExceptionMap.get(migVolume.getName()));
		       	 	migVolume.setMigrationResult(currentPhase, result);
		       	 	suspendWorkflow = true;
				} else {
					setMigrationResult(result, TPDMigrationVolumeState.OK,
			    				String.format("%s;%d;%s", migVolume.getName(), 0, dstHostName), "");
			        migVolume.setMigrationResult(currentPhase, result);
				}
			}
		} catch (OIUException ex) {
			suspendWorkflow = true;
			for (TPDMigrationVolume migVolume : migVolumes)
			{
	        	TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
	        	setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, 
		        		TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", 
		        			migVolume.getName(), dstHostName, getSystemName(arrayUID), ex.getLocalizedMessage()));
		       	 migVolume.setMigrationResult(currentPhase, result);
			}
		}
		
		return suspendWorkflow;
	}
	
	
	/**
	 * Admit virtual volume as peer volume in destination array.
	 */
	public void admitVirtualVolumes() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.ADMITTING;
		phaseProcessingInit(currentPhase);

		// Only one of oiuArray and srcArray is set; for OIU, srcArray stays null and the source is
		// identified by its UID on the operation instead.
		OIUStorageArray oiuArray = null;
		TPDStorageArray srcArray = null;
		
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			oiuArray = getOIUSourceArray();
		} else {
			srcArray = getSourceArray();
		}

		TPDStorageArray dstArray = getDestinationArray();
		String dstArrayUID = dstArray.getUID();
		
		for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
			admitVirtualVolumes(srcArray, dstArray, vvSet.getMigrationVolumes(), currentPhase);
		}
		
		checkAdmitVirtualVolumesResult(dstArrayUID, currentPhase);
	}
	
	/**
	 * A destination volume that already exists as PEER counts as admitted; one of any other type
	 * is SUSPENDED and excluded. All remaining volumes are admitted in one batched operation, and
	 * a failure marks each of them RUNNING with the error.
	 */
	private void admitVirtualVolumes(TPDStorageArray srcArray, TPDStorageArray dstArray, List<TPDMigrationVolume> migrationVols, 
			TPDMigrationPhase currentPhase) throws TPDException {
		String dstArrayUID = dstArray.getUID();
		String systemName = getSystemName(dstArrayUID);
		TPDPMOperation pmOperation = new TPDPMOperation(srcArray, dstArray);
		
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			pmOperation.setOIUStorageArrayUID(migrationData.getSrcArrayUID());
		}
		
		List<String> volumesToAdmit = new ArrayList<String>();
		HashMap<String,String> wwnsToAdmitMap = new HashMap<String,String>();
		Map<String, String> domainToAdmitMap = new HashMap<String, String>();
		
		for (TPDMigrationVolume vol : migrationVols) {
			checkStopWorkflow();
			TPDMigrationResult result = vol.getMigrationResult(currentPhase);
			String dstVolName = vol.getDestinationName();
			TPDVolume dstVolObj = dataStore.getByName(TPDVolume.class, dstArrayUID, dstVolName);
			if (dstVolObj != null) {
				if (dstVolObj.getTpType() == TPDTpType.PEER) {
					setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
		        	vol.setMigrationResult(currentPhase, result);
		        	continue;
				}
				setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, 
					TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_NOT_PEER_TYPE", dstVolName, systemName));
				continue;
			}
	        volumesToAdmit.add(dstVolName);
	        
	        // Remote-copy volumes are admitted under their snapshot's WWN, matching the snapshot
	        // exported in the previous phase.
	        if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup()) && StringUtils.isNotEmpty(vol.getSnapshotName())) {
	        	wwnsToAdmitMap.put(dstVolName, vol.getSnapshotWWN());
	        } else {
	        	wwnsToAdmitMap.put(dstVolName, vol.getVolumeWWN());
	        }
	        
	        // Volumes without a domain are left out of the domain map.
	        if (vol.getDomain() != null && !vol.getDomain().isEmpty()) {
	        	domainToAdmitMap.put(dstVolName, vol.getDomain());
	        }
		}
		
		if (volumesToAdmit != null && !volumesToAdmit.isEmpty()) {
	        try {
	        	pmOperation.setVolumesToMigrate(volumesToAdmit);
	        	pmOperation.setWwnToAdmitMap(wwnsToAdmitMap);
	        	pmOperation.setDomainToAdmitMap(domainToAdmitMap);
	        	pmOperation.setSingleVVMigration(false);
	        	admitVolume(dstArrayUID, pmOperation);
	        } catch (TPDException ex) {
	        	for (TPDMigrationVolume vol : migrationVols) {
	        		if (volumesToAdmit.contains(vol.getDestinationName())) {    	
			        	TPDMigrationResult result = vol.getMigrationResult(currentPhase);
			        	setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, 
			        		TPDI18N.formatWithBundle("LOCALIZED_API", "Error.ADMIT_VOLUME_FAILED", 
			        			vol.getDestinationName(), systemName, ex.getLocalizedMessage()));
			        	vol.setMigrationResult(currentPhase, result);	        			
	        		}
	        	}
	        }
		}
	}
	

}
