package com.zennoro.inform.api.direct;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.TPDCliConnector;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDCreateAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDModifyAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDSmartModifyAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDStartAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDComponentID;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLdIfc;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDRemoveLd;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCommandUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc
{
	private Map<String, TPDLdSettings> settingsMap = null;

    private List<TPDVolume> getAllCopies(TPDVolume vol)
    {
        List<TPDVolume> copies = new ArrayList<TPDVolume>();
        getAllCopies(vol, copies);
        return copies;
    }
    
    /**
	 * @param removeLds
	 *            if false none of the ld of the volumes will be deleted
	 * @param cascade
	 *            if false will try to remove snapshots and base volume, if true will try to remove base volume and all
	 *            its copies
	 */
    @Override
    public void removeVolumes(List<TPDVolume> vols, boolean removeLds, boolean cascade)
            throws TPDException, TPDMultipleException
    {
        // group volumes by array
        Map<String, List<TPDBaseObject>> volumesMap = new HashMap<String, List<TPDBaseObject>>();
        // lds to remove once the volumes are gone
        Set<TPDBaseObject> lds = new HashSet<TPDBaseObject>();
        // Only the last array seen is kept, so the later ld removal goes to that single array; lds
        // of volumes from other arrays in the same call are sent there too.
        String arraysUID = null;
        for (TPDVolume vol : vols)
        {
            // for every volume update the table
            String arrayUID = vol.getParentUID();
            arraysUID = arrayUID;
            if (!volumesMap.containsKey(arrayUID))
                volumesMap.put(arrayUID, new ArrayList<TPDBaseObject>());
            // Without cascade, a volume with a parent already in the list goes just before that
            // parent. Index 0 inserts at the head; otherwise it goes at index - 1, so with the
            // parent at 3 the volume lands at 2, two slots ahead of the parent.
            if (!cascade)
            {
                TPDBaseObject parent = getParent(vol);
                if (null == parent)
                    volumesMap.get(arrayUID).add(vol);
                else
                {
                    // add in front of the parent
                    int index = volumesMap.get(arrayUID).indexOf(parent);
                    if (-1 == index)
                        volumesMap.get(arrayUID).add(vol);
                    else
                    {
                        // add in front of the parent volume
                        volumesMap.get(arrayUID).add(index == 0 ? index : index - 1, vol);
                    }
                }
            }
            else
            {
                // With cascade, the volume's copies come from getAllCopies and are queued in the
                // order that call filled the list.
                List<TPDVolume> copies = getAllCopies(vol);
                volumesMap.get(arrayUID).addAll(copies);
            }
        }
        // for each array remove the volumes
        List<TPDException> multipleEx = new ArrayList<TPDException>();
        for (Map.Entry<String, List<TPDBaseObject>> entry : volumesMap.entrySet())
        {
            String arrayUID = entry.getKey();
            List<TPDBaseObject> volumes = entry.getValue();
            Set<TPDComponentID> compIDs = TPDCollectionUtil.makeComponentIDs(volumes);
            Map<String, Set<TPDBaseObject>> vol2lds = Collections.emptyMap();
            // get list of ld to remove before actual volume removal
            if (removeLds && !compIDs.isEmpty())
            {
                vol2lds = getLdsToRemove(arrayUID, compIDs);
            }

            // Each pass asks the array to remove what is still in the list; the loop repeats while
            // checkContinueRemove says another pass is worth making, and exits through the break
            // once it returns 0. Errors are only recorded on that last pass, so a failure that a
            // later pass clears is never reported.
            while (true)
            {
                int lastTotal = volumes.size();
                try
                {
                    // remove volume from array
                    removeVolumes(arrayUID, volumes, cascade);
                    lastTotal = checkContinueRemove(volumes, lastTotal);
                    if (0 != lastTotal)
                        continue;
                }
                catch (TPDException ex)
                {
                    lastTotal = checkContinueRemove(volumes, lastTotal);
                    if (0 != lastTotal)
                        continue;
                    multipleEx.add(ex);
                }
                catch (TPDMultipleException ex)
                {
                    lastTotal = checkContinueRemove(volumes, lastTotal);
                    if (0 != lastTotal)
                        continue;
                    multipleEx.addAll(ex.getExceptions());
                }

                // find out which volumes were removed
                Set<String> volNamesSet = TPDCollectionUtil.makeNamesSet(volumes);

                // find out which cmpids were removed
                Set<TPDComponentID> removedCompIDs = new HashSet<TPDComponentID>();
                // An empty name set means every volume was removed, so every component ID counts
                // as removed; otherwise an ID counts as removed only if its name no longer appears
                // in the list.
                if (volNamesSet.isEmpty())
                    removedCompIDs.addAll(compIDs);
                else
                {
                    for (TPDComponentID compID : compIDs)
                    {
                        if (!volNamesSet.contains(compID.getName()))
                            removedCompIDs.add(compID);
                    }
                }

                // and collect the lds of the removed volumes
                if (removeLds && !removedCompIDs.isEmpty())
                {
                    for (TPDComponentID removedCompID : removedCompIDs)
                    {
                        if (vol2lds.containsKey(removedCompID.getName()))
                            lds.addAll(vol2lds.get(removedCompID.getName()));
                    }
                }
                break;

            }

        }

        // after removing all the volumes this is the second step to actually remove lds
        if (removeLds && !lds.isEmpty())
        {
            Map<String, Long> ldName2id = TPDMapUtil.makeNameIdMap(lds);
            try
            {
                removeLds(arraysUID, lds);
            }
            catch (TPDException ex)
            {
                multipleEx.add(ex);
            }
            catch (TPDMultipleException ex)
            {
                multipleEx.addAll(ex.getExceptions());
            }
           
            // The removed ld IDs are worked out in the same way as the removed component IDs, from
            // the names left in the set.
            Set<String> ldNamesSet = TPDCollectionUtil.makeNamesSet(lds);
			Set<Long> removedLdIDs = new HashSet<Long>();

            if (ldNamesSet.isEmpty())
                removedLdIDs.addAll(ldName2id.values());
            else
            {
                for (Map.Entry<String, Long> name2idEntry : ldName2id.entrySet())
                {
                    if (!ldNamesSet.contains(name2idEntry.getKey()))
                        removedLdIDs.add(name2idEntry.getValue());
                }
            }
        }

        // A single error is rethrown as it is; two or more are wrapped together, so no failure is
        // lost.
        if (multipleEx.size() == 1)
        {
            throw multipleEx.get(0);
        }
        else if (multipleEx.size() > 1)
        {
            throw new TPDMultipleException(multipleEx);
        }
    }

    @Override
    public void removeTemplate(TPDTemplate template)
            throws TPDException
    {
        String arrayUID = template.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.removeTemplate(new TPDBaseOp(template.getName()));
        }
    }

    @Override
    public void createVolumeTemplate(TPDStorageArray array, TPDCreateSetTemplateVolumeBase createVolTemplate)
            throws TPDException
    {
        String arrayUID = array.getUID();
        TPDLdSettings ldSettings = getLdSettings(arrayUID);
        updateSettingValue(ldSettings, createVolTemplate);
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.createTemplate(createVolTemplate);
        }
    }


    @Override
    public void createVolumeTemplate(TPDStorageArray array, TPDCreateSetTemplateVolumeTPVV createVolTemplate)
            throws TPDException
    {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.createTemplate(createVolTemplate);
        }
    }

    @Override
    public void modifyVolumeTemplate(TPDTemplateVolume  template,  TPDCreateSetTemplateVolumeTPVV setVolTemplate)
            throws TPDException
    {
        String arrayUID = template.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.modifyTemplate(setVolTemplate);
        }
    }
    
    @Override
    public void createAdaptiveOptimizationConfig(TPDStorageArray array, TPDCreateAOConfiguration createAoConfig)
            throws TPDException
    {
    	String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.createAdaptiveOptimizationConfig(createAoConfig);
        }
    }

    @Override
    public void modifyAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig,  TPDModifyAOConfiguration modifyAoConfig)
            throws TPDException
    {
    	String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
        	TPDSmartModifyAOConfiguration smartConfig = new TPDSmartModifyAOConfiguration(modifyAoConfig, aoConfig);
        	// A dirty count of 3 or more is refused before anything is sent to the array.
        	if(smartConfig.getDirtyCPGCount() >= 3)
        	{
        		throw new TPDException("Cannot modify 3 cpg's at the same time");
        	}
            conn.modifyAdaptiveOptimizationConfig(smartConfig);
        }
    }
    
    @Override
    public void removeAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig)
            throws TPDException
    {
        String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.removeAdaptiveOptimizationConfig(new TPDBaseOp(aoConfig.getName()));
        }
    }
    
    @Override
    public long startAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig, TPDStartAOConfiguration startAOConfig)
            throws TPDException
    {
        String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        // The task ID stays -1 when no connector is found for the array.
        long taskID = -1L;
        if (conn != null)
        {
        	// The start request carries the configuration's name, which overwrites any name the
        	// caller set on it.
        	startAOConfig.setName(aoConfig.getName());
            taskID = conn.startAdaptiveOptimizationConfig(startAOConfig);
        }
        return taskID;
    }
    
    @Override
    public void scheduleStartAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig, TPDStartAOConfiguration startAOConfig, TPDCreateSchedule createSchedule)
            throws TPDException
    {
        String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null)
        	return;
        	
        startAOConfig.setName(aoConfig.getName());
        conn.scheduleStartAdaptiveOptimizationConfig(startAOConfig, createSchedule);
    }

    
    /**
     * Settings are fetched once per array and cached in settingsMap. The map starts out null, so
     * it has to be assigned before this runs. When the mimicker is enabled the settings come from
     * the array's connector, otherwise from the CLI connector.
     */
    private TPDLdSettings getLdSettings(String arrayUID)
    {
        TPDLdSettings settings = settingsMap.get(arrayUID);
        if (null == settings)
        {
            if (!TPDConnectorFactory.mimickerEnabled)
                settings = TPDCliConnector.getLdsettings(arrayUID);
            else
            {
                TPDConnector conn = apiAdapter.getConnector(arrayUID);
                settings = conn.getLdSettings();
            }
            settingsMap.put(arrayUID, settings);
        }
        return settings;
    }
    

    private Map<String, Set<TPDBaseObject>> getLdsToRemove(String arrayUID, Collection<TPDComponentID> compIDs)
            throws TPDException
    {
        Map<String, Set<TPDBaseObject>> removeLdsMap = new HashMap<String, Set<TPDBaseObject>>();
        for (TPDComponentID compID : compIDs)
        {
            String name = compID.getName();

            Iterable<TPDBaseObject> volumeLds = getLds2remove(arrayUID, name);
            for (TPDBaseObject ldObj : volumeLds)
            {
                TPDCompactedLdIfc ld = (TPDCompactedLdIfc) ldObj;
                // Only lds with no CPG (ID -1) or with user space usage are picked; lds belonging
                // to a CPG are left in place.
                if (ld.getCpgID() == -1 || ld.getSpaceUsage() == TPDVolSpaceUsage.USER)
                {
                    if (!removeLdsMap.containsKey(name))
                        removeLdsMap.put(name, new HashSet<TPDBaseObject>());
                    removeLdsMap.get(name).add(ldObj);
                }
            }
        }
        return removeLdsMap;
    }

    private void removeVolumes(String arrayUID, List<TPDBaseObject> volumes, boolean cascade)
            throws TPDMultipleException, TPDException
    {
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (null == conn)
            return;

        List<TPDException> multipleEx = new ArrayList<TPDException>();
        List<TPDBaseObject> removeVolumes = new ArrayList<TPDBaseObject>();
        List<String> removeNames = new ArrayList<String>();
        Map<String, Long> name2id = new HashMap<String, Long>();
        Map<String, Long> hiddenPdIds = new HashMap<String, Long>();
        for (TPDBaseObject volume : volumes)
        {
            TPDVolume vol = (TPDVolume) volume;
            String volumeName = volume.getName();
            // A name that shows up twice is handled only once, so the same volume is never removed
            // twice.
            if (removeNames.contains(volumeName))
            {
                continue;
            }
            boolean skip = false;
            // For a peer volume, its hidden PD is looked up before removal, because once the
            // volume is gone the hidden PD can no longer be found by its WWN. A volume that is
            // still importing is refused; so is one that is exported when cascade is off.
            if (vol.isPeer())
            {
                try
                {
                    if (vol.isImporting())
                    {
                        throw new TPDException("Cannot remove peer volume '" + volumeName + "' while importing.");
                    }
                    List<TPDSystemDisk> pdObjs = conn.getAdmittedVolHiddenPD(vol.getWWN());
                    if (null != pdObjs && !pdObjs.isEmpty())
                    {
                        long pdID = pdObjs.get(0).getID();
                        if (pdID > 0)
                        {
                            if (!cascade && vol.isExported())
                                throw new TPDException("Cannot remove peer volume '" + volumeName + "' while exported.");
                            hiddenPdIds.put(volumeName, pdID);
                        }
                    }
                }
                catch (TPDException ex)
                {
                    // A "not found" error skips the volume quietly. Any other error is logged and
                    // recorded. Either way the volume is not removed.
                    if (!ex.getMessage().contains("not found"))
                    {
                        logger.error("Unable to get hidden PD for admitted volume '" + volumeName + "' : " + ex.getMessage(), ex);
                        multipleEx.add(ex);
                    }
                    skip = true;
                }
            }
            if (!skip)
            {
                removeVolumes.add(volume);
                removeNames.add(volumeName);
                name2id.put(volumeName, volume.getID());
            }
        }

        // With cascade, the volume is taken out of its sets and its vluns are removed first, so
        // nothing on the array still refers to it.
        if (cascade)
        {
            cascadeRemoveVolume(conn, removeVolumes);
        }

        // maxVolumes is fixed at 1, so the batched branch below never runs and each volume is
        // removed with its own call.
        int maxVolumes = 1;
        Set<Long> removedIDs = new HashSet<Long>();

        if (maxVolumes > 1)
        {
            int toIndex = 0, fromIndex = 0;
            int listSize = removeNames.size();
            do
            {
                toIndex = fromIndex + maxVolumes;
                if (toIndex > listSize)
                    toIndex = listSize;
                List<String> subRemoveNames = removeNames.subList(fromIndex, toIndex);

                // now remove this subList of volumes
                List<String> exMessages = null;
                try
                {
                    conn.removeVolumes(new TPDBaseListOp(subRemoveNames));
                }
                catch (TPDException ex)
                {
                    // The cast assumes every failure here is a TPDOperationException. A volume
                    // counts as not removed when one of the messages contains its name with a
                    // space on either side.
                    TPDOperationException opEx = (TPDOperationException) ex;
                    exMessages = opEx.getMessages();
                    for (String exMessage : exMessages)
                    {
                        multipleEx.add(new TPDException(exMessage));
                    }
                }
                for (String subRemoveName : subRemoveNames)
                {
                    if (null != exMessages)
                    {
                        // find out which volume wasn't removed
                        boolean notRemoved = false;
                        for (String exMessage : exMessages)
                        {
                            if (exMessage.contains(" " + subRemoveName + " "))
                            {
                                notRemoved = true;
                                break;                            }
                        }
                        if (notRemoved)
                            continue;
                    }
                    removedIDs.add(name2id.get(subRemoveName));
                }

                // move to next sublist
                fromIndex = toIndex;
            }
            while (fromIndex != listSize);
        }
        else
        {
            for (String removeName : removeNames)
            {
                try
                {
                    conn.removeVolume(new TPDBaseOp(removeName));
                    removedIDs.add(name2id.get(removeName));
                }
                catch (TPDException ex)
                {
                    // A "not found" error means the volume is already gone, but its ID is not
                    // added to removedIDs, so it stays in the caller's list.
                    if (!ex.getMessage().contains("not found"))
                        multipleEx.add(ex);
                }
            }
        }
        // Hidden lds are removed before their hidden PD. This runs after the volume removal
        // whether or not that removal succeeded.
        for (String vName : hiddenPdIds.keySet())
        {
            try
            {
                long pdID = hiddenPdIds.get(vName);
                Set<String> ldNames = conn.getAdmittedVolHiddenLDNames(pdID);
                for (String ldName : ldNames)
                {
                    conn.removeHiddenLD(ldName);
                }
                conn.removeHiddenPD(pdID);
            }
            catch (TPDException ex)
            {
                if (!ex.getMessage().contains("not found"))
                {
                    logger.error("Unable to clean hidden objects for admitted volume '" + vName + "' : " + ex.getMessage(), ex);
                    multipleEx.add(ex);
                }
            }
        }
        // Only volumes whose removal succeeded leave the caller's list, so the list it gets back
        // holds what is still on the array; that remaining count is what the caller's retry loop
        // compares against.
        volumes.removeIf(candidate -> removedIDs.contains(candidate.getID()));
        if (multipleEx.size() == 1)
        {
            throw multipleEx.get(0);
        }
        else if (multipleEx.size() > 1)
        {
            throw new TPDMultipleException(multipleEx);
        }
    }
    
    private void cascadeRemoveVolume(TPDConnector conn, List<TPDBaseObject> removeVolumes)
            throws TPDException
    {
        // remove this volume from all assigned sets
        for (TPDBaseObject vol : removeVolumes)
        {
            TPDVolume volume = (TPDVolume) vol;
            List<String> setNames = volume.getSetNames();
            if (null != setNames)
            {
                int typeID = TPDObjectSetType.VOLUME.getStateValue();
                // The set type is translated through the connector once per volume, and the volume
                // is then dropped from each set it belongs to.
                TPDOpXlatType typeOpXlat = conn.getOpXlatValue("set_type", BigInteger.valueOf(typeID));
                for (String setName : setNames)
                {
                    TPDSetObjectSet modify = new TPDSetObjectSet(setName, typeOpXlat, null, null, null,
                            new String[] { volume.getName() });
                    conn.modifyObjectSet(modify);
                }
            }

            // and remove all its vluns
            List<TPDVlun> vlunTemplates = getVluns(volume, false, true, false);
            for (TPDVlun vlun : vlunTemplates)
            {
                TPDRemoveVlun remove = TPDCommandUtil.makeRemove(vlun, false);
                conn.removeVLUN(remove);
            }
        }
    }

    private void removeLds(String arrayUID, Collection<TPDBaseObject> lds)
            throws TPDMultipleException, TPDException
    {
    
        List<TPDException> multipleEx = new ArrayList<TPDException>();

        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (null != conn)
        {
            Iterator<TPDBaseObject> ldsIt = lds.iterator();
            while (ldsIt.hasNext())
            {
                TPDBaseObject ld = ldsIt.next();
                try
                {
                    conn.removeLd(new TPDRemoveLd(ld.getName(), false));
                }
                catch (TPDException ex)
                {
                    // Lds that are already gone or still in use are skipped without an error.
                    if (!ex.getMessage().contains("not found") && !ex.getMessage().contains("is in use"))
                    {
                        multipleEx.add(ex);
                    }
                }
            }
        }
        if (multipleEx.size() == 1)
        {
            throw multipleEx.get(0);
        }
        else if (multipleEx.size() > 1)
        {
            throw new TPDMultipleException(multipleEx);
        }
    }

    /**
     * Finds the lowest free LUN from minLUN up. For example, with LUNs {0,1,3} and minLUN 0 it
     * returns 2. With {0,1,2} it returns 3. With no vluns, maxLUN stays -1 and minLUN is returned.
     */
    private long calcNextLunNumber(Iterable<TPDVlun> vluns, long minLUN)
    {
        long maxLUN = -1;
        String arrayUID = null;
        Set<Long> allIDs = new HashSet<Long>(); 
        if (null != vluns)
        {
            for (TPDVlun vlun : vluns)
            {
                if (null == arrayUID)
                {
                    arrayUID = vlun.getParentUID();
                }
                long lun = vlun.getID();
                if (lun > maxLUN)
                    maxLUN = lun;
                allIDs.add(lun);
            }
        }
  
        long nextLUN = minLUN;
        
        // check for holes
        while (nextLUN < maxLUN && allIDs.contains(nextLUN))
            nextLUN++;
            
        // if no hole found, point to the next one
        if (nextLUN == maxLUN)
            nextLUN++;
        
        // if this is out of range for this array, then start again at min
        if (null != arrayUID && nextLUN > TPDConstant.MAX_LUN_ID.getValue(arrayUID))
            nextLUN = minLUN;
            
        return nextLUN;
    }

    private boolean isValidLunID(TPDBaseObject object, long lunID)
    {
        String arrayUID = null;
        if (object instanceof TPDFCPort)
            arrayUID = findArrayUID(object);
        else
            arrayUID = object.getParentUID();
          
        if (lunID > TPDConstant.MAX_LUN_ID.getValue(arrayUID))
            return false;
            
        if (object instanceof TPDFCPort)
        {
            TPDFCPort port = (TPDFCPort) object;
            short persona = port.getPersona();
            // LUN 0 is refused for ports with persona 5 or 8 and for hosts with persona 7.
            if ((persona == 5 || persona == 8) && lunID == 0L)
                return false;
        }
        else if (object instanceof TPDHost)
        {
            TPDHost host = (TPDHost) object;
            long persona = host.getPersona();
            if (persona == 7 && lunID == 0L)
                return false;
        }
        else if (object instanceof TPDObjectSet)
        {
            TPDObjectSet set = (TPDObjectSet) object;
            // Only host sets are accepted, and LUN 0 is refused if any member host has persona 7.
            if (set.getType() != TPDObjectSetType.HOST)
                return false;
                
            Iterable<TPDHost> hosts = dataStore.getByNames(TPDHost.class, arrayUID, set.getMembers());
            for (TPDHost host : hosts)
            {
                long persona = host.getPersona();
                if (persona == 7 && lunID == 0L)
                    return false;
            }
        }
        return true;
    }
    

}
