package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * The workflow to move the migrated volumes, volume sets, host sets from the source system to the  
 * destination system as well as their associated host export data. The bulk of the work in this 
 * class is migrating the export data which is a complex task since there are a lot of scenarios while
 * trying to match up exports.  
 *  
 */
public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {
  
  /**
   * Shared by every instance; warnings are prefixed with logMigrationDataInfo() so they can be
   * traced to one migration.
   */
  private static final Logger                 logger                    = Logger.getLogger(TPDMigrationWorkflow.class);
  
  private TPDFederationManagerUtil            federationManagerUtil     = null;
  
  private TPDMigration                        migrationData             = null;
  
  /*
   * Once we have found the correct host to migrate exports to then we have to create a two-way map so 
   * we can find the hosts on the source from the destination and visa versa. If the hosts are in the 
   * map that means we are looking for the host with the same set of paths. If we do not find one and 
   * the map contains no value then that means there is no match. 
   */
  private Map<String, String>                 srcHostsMap               = new HashMap<String, String>();
  private Map<String, String>                 dstHostsMap               = new HashMap<String, String>();
  
  /**
   * Map key identifying one export attempt by volume (or "set:"-prefixed volume set) and host (or
   * "set:"-prefixed host set) name. Used to collect failed exports so they can be retried later.
   */
  private class ExportKey {
    private String volName;
    private String hostName;
    
    public ExportKey (String volName, String hostName) {
      this.volName = volName;
      this.hostName = hostName;
    }
    
    @Override
    public int hashCode() {
      // Sum of the two field hashes, so equal keys always hash equal; a null volume or host name
      // makes hashCode and equals throw, so both names must be non-null.
      return volName.hashCode() + hostName.hashCode();
    }
    
    @Override
    public boolean equals (Object obj) {
      if (obj instanceof ExportKey) {
        ExportKey key = (ExportKey)obj;
        return key.volName.equals(volName) && key.hostName.equals(hostName);
      }
      return false;
    }
    
    public String getVolName() {
      return this.volName;
    }
    
    public String getHostName() {
      return this.hostName;
    }
  }
  
  /**
   * Online import variant: host names come from the migration data maps and are translated with
   * getDstHostName, not matched by paths. Failures are recorded in expErrorsMap instead of thrown,
   * so one bad export does not stop the rest.
   */
  private void exportVVSet2HostsForOIU (String arrayUID, TPDMigrationVVSet vvSet, Map<ExportKey, String> expErrorsMap) {
    String systemName = getSystemName(arrayUID);
    
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    // Only a volume set migrated as an object set has its own exports to recreate; the loop over
    // member volumes below runs either way.
    if (vvSet.getObjectSetFlag()) {
      vvSet.getExportResult();
    
      String volumeSetName = vvSet.getName();
    
      //
      // Is the volume set exported to host?
      //
    
      for (Map.Entry<String, Long> hostLunIdMap: vvSet.getHostExportsLunIdMap().entrySet()) {
        String srcHostName = hostLunIdMap.getKey();
      
        String dstHostName = getDstHostName(srcHostName);
      
        Long srcLunID = hostLunIdMap.getValue();
      
        // A missing source LUN ID becomes -1, the same value exportVolumes2LunTakenHosts passes
        // when it retries without a fixed LUN.
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
        
        //
        // Is the destination volume set exported to the destination host?
        //
      
        TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, dstHostName, dstVluns);
      
        // Already exported on the destination, so rerunning the workflow does not export twice.
        if (dstVvSetLun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey("set:" + volumeSetName, dstHostName);
      
        try {
          exportVolume(arrayUID, srcLunID, "set:" + volumeSetName, dstHostName);
        } catch (Exception ex) {
          String errMsg = ex.getMessage();
        
          // An exception with an empty message is dropped silently and is never retried or
          // reported.
          if (StringUtils.isNotEmpty(errMsg)) {
          //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken" )) {
              // The raw message is kept because exportVolumes2LunTakenHosts picks retry candidates
              // by finding "is already taken" in the stored value.
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", vvSet.getName(), dstHostName, systemName, ex.getLocalizedMessage()));
            }
          }          
        }
      }
    
      //
      // Is the volume set exported to a host set?
      //
    
      for (Map.Entry<String, Long> hostLunIdMap: vvSet.getHostSetExportsLunIdMap().entrySet()) {
        // Host set names get the "set:" prefix so they match the host name form of vluns exported
        // to a host set.
        String hostSetName = "set:" + hostLunIdMap.getKey();
      
        Long srcLunID = hostLunIdMap.getValue();
      
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
      
        //
        // Is the destination volume set exported to the host set on the destination system?
        //
      
        TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, hostSetName, dstVluns);
      
        if (dstVvSetLun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey("set:" + volumeSetName, hostSetName);
      
        try {
          exportVolume(arrayUID, srcLunID, "set:" + volumeSetName, hostSetName);
        } catch (Exception ex) {
          String errMsg = ex.getMessage();
        
          if (StringUtils.isNotEmpty(errMsg)) {
            // 
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volumeSetName, hostSetName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
    }
    
    //
    // Export the other volume sets that the volumes in the volume set belong to.
    //    
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();
    
    for (TPDMigrationVolume vol: vols) {
      List<String> volumeSetNames = vol.getVVSets();
      
      if (TPDCollectionUtil.nullOrEmpty(volumeSetNames))
        continue;
      
      for (String volumeSetName: volumeSetNames) {
        if (volumeSetName.equals(vvSet.getName()))
          continue;
        
        // Assumes every volume set a member volume belongs to has an entry in both export maps; a
        // missing entry gives null here and the loop throws.
        Map<String, Long> hostLunIdsMap = (Map) migrationData.getVolumeSetHostExportsMap().get(volumeSetName);
        
        for (Map.Entry<String, Long> hostLunIdMap: hostLunIdsMap.entrySet()) {
          String srcHostName = hostLunIdMap.getKey();
        
          String dstHostName = getDstHostName(srcHostName);
        
          Long srcLunId = hostLunIdMap.getValue();
        
          if (srcLunId == null) {
            srcLunId = Long.valueOf(-1);
          }
        
          TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, dstHostName, dstVluns);
        
          if (dstVvSetLun != null) {
            continue;
          }
          
          ExportKey exportKey = new ExportKey("set:" + volumeSetName, dstHostName);
        
          // Only TPDException is caught in this loop, unlike the object set loops above, so other
          // exceptions end the whole method.
          try {
            exportVolume(arrayUID, srcLunId, "set:" + volumeSetName, dstHostName);
          } catch (TPDException ex) {
            String errMsg = ex.getMessage();

            if (StringUtils.isNotEmpty(errMsg)) {
              //
              // Check if the export failed because of LUN taken on the system
              //

              if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
                expErrorsMap.put(exportKey, errMsg);
              } else {
                expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volumeSetName, dstHostName, systemName, ex.getLocalizedMessage()));
              }
            }                
          }
        }            
        
        Map<String, Long> hostSetLunIdsMap = (Map) migrationData.getVolumeSetHostSetExportsMap().get(volumeSetName);
        
        for (Map.Entry<String, Long> hostSetLunIdMap: hostSetLunIdsMap.entrySet()) {
          String hostSetName = "set:" + hostSetLunIdMap.getKey();
        
          Long srcLunId = hostSetLunIdMap.getValue();
        
          if (srcLunId == null) {
            srcLunId = Long.valueOf(-1);
          }
        
          TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, hostSetName, dstVluns);
        
          if (dstVvSetLun != null) {
            continue;
          }
          
          ExportKey exportKey = new ExportKey("set:" + volumeSetName, hostSetName);
        
          try {
            exportVolume(arrayUID, srcLunId, "set:" + volumeSetName, hostSetName);
          } catch (TPDException ex) {
            String errMsg = ex.getMessage();

            if (StringUtils.isNotEmpty(errMsg)) {
              //
              // Check if the export failed because of LUN taken on the system
              //

              if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
                expErrorsMap.put(exportKey, errMsg);
              } else {
                expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volumeSetName, hostSetName, systemName, ex.getLocalizedMessage()));
              }
            }                
          }
        }            
      }
    }
    
  }
  
  /**
   * Exports each member volume under its destination name with the source LUN ID, first to hosts,
   * then to host sets. Existing destination exports are skipped.
   */
  private void exportVolumes2HostsForOIU (String arrayUID, TPDMigrationVVSet vvSet, Map<ExportKey, String> expErrorsMap) throws TPDException {   
    String systemName = getSystemName(arrayUID);
    
    //
    // Are the individual volumes exported to host?
    //    
        
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();
    
    for (TPDMigrationVolume vol: vols) {
      for (Map.Entry<String, Long> hostLunIdMap: vol.getHostExportsLunIdMap().entrySet()) {
        String srcVolName = vol.getName();
        
        String dstVolName = vol.getDestinationName();
        
        String srcHostName = hostLunIdMap.getKey();
        
        String dstHostName = getDstHostName(srcHostName);
        
        Long srcLunID = hostLunIdMap.getValue();
        
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
        
        TPDVlun dstVlun = getVlun(dstVolName, dstHostName, dstVluns);
        
        if (dstVlun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey(dstVolName, dstHostName);
        
        try {
          exportVolume(arrayUID, srcLunID, dstVolName, dstHostName);
        } catch (TPDException ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {            
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", dstVolName, dstHostName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
      
      //
      // Are individual volumes exported to host set?
      //
      
      for (Map.Entry<String, Long> hostLunIdMap: vol.getHostSetExportsLunIdMap().entrySet()) {
        String srcVolName = vol.getName();
        
        String dstVolName = vol.getDestinationName();
        
        String hostSetName = "set:" + hostLunIdMap.getKey();
        
        Long srcLunID = hostLunIdMap.getValue();
        
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
        
        TPDVlun dstVlun = getVlun(dstVolName, hostSetName, dstVluns);
        
        if (dstVlun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey(dstVolName, hostSetName);
        
        try {
          exportVolume(arrayUID, srcLunID, dstVolName, hostSetName);
        } catch (TPDException ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", dstVolName, hostSetName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
    }
  }

  /**
   * This checks the exports of the source system volume set to source system 
   * hosts, then checks the destination system volume set to see if it is 
   * exported to the matching destination system host.  If it is not then it 
   * is exported.  The export is done with the same LUN ID of the source 
   * export.
   * 
   *  The LUN ID is taken from the recorded export result of the volume set; 
   *  if it is not found there, the export of the volume set to the matching 
   *  host on the source system is used.
   *     
   * @param arrayUID
   * @param vvSet
   * @param srcArrayUID
   * @param expErrorsMap
   * @throws TPDException
   */
  private void exportVVSet2Hosts (String arrayUID, TPDMigrationVVSet vvSet, String srcArrayUID, Map<ExportKey, String> expErrorsMap) throws TPDException {
    //
    // Has the workflow been stopped?
    //
    
    checkStopWorkflow();
    
    //
    // Get the system name
    //
    
    String systemName = getSystemName(arrayUID);
    
    //
    // Get the destination system vluns
    //
    
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    //
    // Get the source system vluns
    //

    IList<TPDVlun> srcVluns = this.getTemplateVluns(srcArrayUID);
    
    //
    // Is the source volume set exported to host?
    //
    
    if (vvSet.getObjectSetFlag()) {
      TPDMigrationResult vvSetResult = vvSet.getExportResult();
    
      Map<ExportKey, Long> srcVvSetExportMap = null;
      
      if (vvSetResult != null) {
        srcVvSetExportMap = getSourceExportMap(vvSetResult.getData());
      }
      
      String vvSetName = "set:" + vvSet.getName();
      
      List<String> hostNames = vvSet.getExportHosts();
      
      for (String hostName: hostNames) {
        // The recorded export result wins; a negative value means no recorded LUN, so the source
        // system vluns are checked next.
        long lunID = getLunID (vvSetName, hostName, srcVvSetExportMap);
        
        if (lunID < 0) {
          // If neither source gives a LUN, lunID stays -1.
          lunID = findSourceLunID(srcArrayUID, vvSetName, hostName, srcVluns, false);
        }
        
        //
        // Skip if the volume set is already exported to the host on the destination system
        //
        
        TPDVlun dstVvSetLun = getVlun(vvSetName, hostName, dstVluns);
        
        if (dstVvSetLun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey(vvSetName, hostName);
        
        try {
          exportVolume(arrayUID, lunID, vvSetName, hostName);
        } catch (Exception ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", vvSet.getName(), hostName, systemName, ex.getLocalizedMessage()));
            }
          }          
        }
      }
    }
    
    //
    // Export the other volume sets that the volumes in the volume set belong to.
    //    
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();
    
    for (TPDMigrationVolume vol: vols) {
      List<String> volSetNames = vol.getVVSets();
      
      // Volumes in a remote copy group that also have a snapshot name are skipped, so their other
      // volume sets are not exported from here.
      if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup()) && StringUtils.isNotEmpty(vol.getSnapshotName())) {
        continue;
      }
      
      if (TPDCollectionUtil.nullOrEmpty(volSetNames)) {
        continue;
      }
      
      for (String volSetName: volSetNames) {
        if (volSetName.equals(vvSet.getName())) {
          continue;
        }
        
        // Unlike the OIU path, host names come from the source system's own vluns and are matched
        // to destination hosts by path set.
        List<TPDVlun> srcVolSetVluns = getVluns("set:" + volSetName, srcVluns);
        
        //
        // Is the volume set exported to any hosts?
        //
        
        if (TPDCollectionUtil.nullOrEmpty(srcVolSetVluns)) {
          continue;
        }
        
        //
        // Is the volume set exported to any destination hosts?
        //
        
        for (TPDVlun srcVolSetVlun: srcVolSetVluns) {
          Long srcLunID = srcVolSetVlun.getID();
          
          String hostName = srcVolSetVlun.getHostName();
          
          //
          // Find the destination host name with the same set of paths
          //
          
          String dstHostName = findHostNameInArray(arrayUID, hostName);
          
          // No destination host with the same paths means nothing to export to; the vlun is
          // skipped and no error is recorded.
          if (StringUtils.isNotEmpty(dstHostName)) {
            TPDVlun dstVvSetLun = getVlun("set:" + volSetName, dstHostName, dstVluns);
            
            if (dstVvSetLun != null) {
              continue;
            }
            
            ExportKey exportKey = new ExportKey("set:" + volSetName, dstHostName);
            
            try {
              exportVolume(arrayUID, srcLunID, "set:" + volSetName, dstHostName);
            } catch (TPDException ex) {
              String errMsg = ex.getMessage();
              
              if (StringUtils.isNotEmpty(errMsg)) {
                //
                // Check if the export failed because of LUN taken on the system
                //

                if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
                  expErrorsMap.put(exportKey, errMsg);
                } else {
                  expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volSetName, dstHostName, systemName, ex.getLocalizedMessage()));
                }
              }                
            }
          }
        }
      }
    }
  }  

  /**
   * This checks the exports of the source system volume to source system hosts, 
   * then checks the destination system volumes to see if it is exported to 
   * the matching destination system host.  If it is not then it is exported.  
   * The export is done with the same LUN ID of the source export.
   *  
   * @param arrayUID the destination system unique ID 
   * @param vvSet the destination system volume set
   * @param srcArrayUID the source system unique ID
   * @throws TPDException
   */  
  private void exportVolumes2Hosts (String arrayUID, TPDMigrationVVSet vvSet, String srcArrayUID, Map<ExportKey, String> expErrorsMap) throws TPDException {   
    String systemName = getSystemName(arrayUID);
    
    //
    // Get the source system vluns
    //
    
    IList<TPDVlun> srcVluns = this.getTemplateVluns(srcArrayUID);

    //
    // Get the destination system vluns
    //
    
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    //
    // Are the individual volumes exported to host?
    //    
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();

    for (TPDMigrationVolume vol: vols) {
      //
      // Has the workflow been stopped?
      //
      
      this.checkStopWorkflow();
      
      // Checked before reading the export result, so volumes with no export hosts cost nothing.
      if (TPDCollectionUtil.nullOrEmpty(vol.getExportHosts())) {
        continue;
      }
      
      Map<ExportKey, Long> srcVolExportMap = null;
      
      //
      // Get the recorded export result of the volume.
      //
      
      TPDMigrationResult result = vol.getMigrationResult(TPDMigrationPhase.EXPORTING_TO_HOST);
      
      if (result != null) {
        srcVolExportMap = getSourceExportMap(result.getData());      
      }
      
      for (String hostName: vol.getExportHosts()) {
        String srcVolName = vol.getName();
        
        String dstVolName = vol.getDestinationName();
        
        TPDVlun dstVlun = getVlun(dstVolName, hostName, dstVluns);
        
        if (dstVlun != null) {
          continue;
        }
        
        // Looked up by the destination volume name, but the fallback below searches source vluns
        // by the source name.
        long srcLunID = getLunID (dstVolName, hostName, srcVolExportMap);
        
        if (srcLunID < 0) {
          srcLunID = findSourceLunID(srcArrayUID, srcVolName, hostName, srcVluns, false);
        }
        
        ExportKey exportKey = new ExportKey(dstVolName, hostName);
        
        try {
          exportVolume(arrayUID, srcLunID, dstVolName, hostName);
        } catch (TPDException ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {            
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", dstVolName, hostName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
    }
  }
  
  /**
   * Second pass, run after the first exports: entries whose error says the LUN is taken are
   * retried with -1. Successes are removed; other failures replace the message with a localized
   * one, so the map ends up holding only errors to report.
   */
  private void exportVolumes2LunTakenHosts (String arrayUID, Map<ExportKey, String> expErrorsMap) throws TPDException {
    if (expErrorsMap.isEmpty()) {
      return;
    }
    
    String systemName = getSystemName(arrayUID);
    
    // The explicit iterator is needed because entries are removed while iterating; removing
    // through the map would throw ConcurrentModificationException.
    for (Iterator<Map.Entry<ExportKey, String>> it = expErrorsMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<ExportKey, String> entry = it.next();
      String expError = entry.getValue();
      
      if (StringUtils.isEmpty(expError) || !expError.contains("is already taken")) {
        continue;
      }
      
      ExportKey exportKey = entry.getKey();
      
      try {
        exportVolume(arrayUID, -1L, exportKey.getVolName(), exportKey.getHostName());
        
        it.remove();
      } catch (Exception ex) {
        // The "set:" prefixes are stripped so the message shows plain names. The volume set key is
        // used even for single volumes.
        entry.setValue(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", exportKey.getVolName().replace("set:", StringUtils.EMPTY), exportKey.getHostName().replace("set:", StringUtils.EMPTY), systemName, ex.getLocalizedMessage()));
      }
    }
  }
  
  /**
   * Returns the LUN ID of the source export matching the given destination host, or -1 if the
   * source vluns are empty, no source host has the same paths, or no vlun matches. Failures are
   * only logged.
   */
  private long findSourceLunID (String srcArrayUID, String srcVolName, String dstHostName, IList<TPDVlun> srcVluns, boolean templateOnly) {
    long lunID = -1;
    
    if (TPDCollectionUtil.nullOrEmpty(srcVluns)) {
      return lunID;
    }
    
    String srcHostName = findHostNameInArray(srcArrayUID, dstHostName);
    
    if (StringUtils.isEmpty(srcHostName)) {
      logger.warn(logMigrationDataInfo() + "Host that has same paths as destination host " + dstHostName + " is not found on source system");
    } else {      
      TPDVlun srcVlun = null;
      
      if (templateOnly) {
        List<TPDVlun> templateVluns = new ArrayList<TPDVlun>();
      
        for (TPDVlun vlun: srcVluns) {
          // An exact class match excludes TPDVlun subclasses, so only template vluns are searched.
          if (vlun.getClass() == TPDVlun.class) {
            templateVluns.add(vlun);
          }
        }
      
        srcVlun = getVlun (srcVolName, srcHostName, IList.adapt(templateVluns)); 
      } else {
        srcVlun = getVlun (srcVolName, srcHostName, srcVluns);
      }
      
      if (srcVlun != null) {
        lunID = srcVlun.getID();
      } else {
        logger.warn(logMigrationDataInfo() + "Volume/volume set " + srcVolName + " is not exported to host " + srcHostName + " on source system");
      }
    }
    
    return lunID;
  }
  
  /**
   * Finds the host on the other array with the same paths and domain, caching both directions. A
   * cached null means a known miss, so containsKey is checked rather than a non-null value. Host
   * set names are returned unchanged because they are not matched by paths.
   */
  private String findHostNameInArray (String arrayUID, String hostName) {
    if (StringUtils.isEmpty(arrayUID) || StringUtils.isEmpty(hostName)) {
      return null;
    }
    
    if (hostName.startsWith("set:")) {
      return hostName;
    }
    
    boolean findInDestination = true;
    
    String srcArrayUID = this.migrationData.getSrcArrayUID();
    
    // srcArrayUID here holds the array to read paths from: the source when searching the
    // destination, otherwise the destination.
    if (arrayUID.equals(srcArrayUID)) {
      findInDestination = false;
      srcArrayUID = this.migrationData.getDstArrayUID();
    }
    
    if (findInDestination) {
      if (this.srcHostsMap.containsKey(hostName)) {
        return this.srcHostsMap.get(hostName);
      }
    } else {
      if (this.dstHostsMap.containsKey(hostName)) {
        return this.dstHostsMap.get(hostName);
      }
    }
    
    //
    // Get the host's new name if it's in the new system.
    //
    
    IList<TPDHostPath> srcHostPaths = this.federationManagerUtil.getHostPathsByHostName(hostName, srcArrayUID);
    
    if (!TPDCollectionUtil.nullOrEmpty(srcHostPaths)) {
      List<TPDHostPath> dstHostPaths = this.federationManagerUtil.getHostPathsByPaths(srcHostPaths, arrayUID);
      
      if (isHostPathsSame(srcHostPaths, dstHostPaths)) {
        // The first destination path's host is taken as the match; the path sets have already been
        // checked to be identical.
        String foundHostName = dstHostPaths.get(0).getHostName();
        
        if (findInDestination) {
          this.srcHostsMap.put(hostName, foundHostName);
          this.dstHostsMap.put(foundHostName, hostName);
        } else {
          this.dstHostsMap.put(hostName, foundHostName);
          this.srcHostsMap.put(foundHostName, hostName);
        }
        
        return foundHostName;
      }
    }
    
    // Misses are cached too, so the path lookup is not repeated for the same host.
    if (findInDestination) {
      this.srcHostsMap.put(hostName, null);
    } else {
      this.dstHostsMap.put(hostName, null);
    }
    
    return null;
  }
  
  /**
   * Paths match only if the path sets are identical and the domains are equal, where null and
   * empty count as the same. The first element of each list stands for the whole host.
   */
  private boolean isHostPathsSame(IList<TPDHostPath> srcHostPaths, List<TPDHostPath> dstHostPaths) {
    if (this.federationManagerUtil.isHostPathIdentical(srcHostPaths, dstHostPaths) && srcHostPaths.getFirst() != null) {
      return TPDStringUtil.nullOrEmptyEquals(srcHostPaths.getFirst().getDomain(), dstHostPaths.get(0).getDomain());
    } else {
      return false;
    }
  }
  
  private boolean isHostPathsSame(IList<TPDHostPath> srcHostPaths, IList<TPDHostPath> dstHostPaths) {
    if (this.federationManagerUtil.isHostPathIdentical(srcHostPaths, dstHostPaths) && srcHostPaths.getFirst() != null && dstHostPaths.getFirst() != null) {
      return TPDStringUtil.nullOrEmptyEquals(srcHostPaths.getFirst().getDomain(), dstHostPaths.getFirst().getDomain());
    } else {
      return false;
    }
  }
  
  /**
   * Relies on isHostPathIdentical rejecting empty lists; otherwise get(0) throws.
   */
  private boolean isHostPathsSame(List<TPDHostPath> srcHostPaths, List<TPDHostPath> dstHostPaths) {
    if (this.federationManagerUtil.isHostPathIdentical(srcHostPaths, dstHostPaths)) {
      return TPDStringUtil.nullOrEmptyEquals(srcHostPaths.get(0).getDomain(), dstHostPaths.get(0).getDomain());
    } else {
      return false;
    }
  }

}
