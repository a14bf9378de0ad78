package com.zennoro.inform.api.direct;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.api.definition.operation.provisioning.TPDSetQosDef;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.aggregate.TPDExported;
import com.zennoro.inform.data.provisioning.op.TPDCheckVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDDescriptorsVolumeOp;
import com.zennoro.inform.data.provisioning.op.TPDSetQos;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.data.vvol.op.TPDCreateStorageContainer;
import com.zennoro.inform.data.vvol.op.TPDSCModifyFlag;
import com.zennoro.inform.data.vvol.op.TPDSetStorageContainer;
import com.zennoro.inform.datastore.PerRequestCache;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Default implementation of {@link TPDProvisioningManagerIfc}
 */
public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc    {
    
    private void createVlun(TPDConnector conn, TPDCreateVlun createVlun) throws TPDException, TPDMultipleException    {
        int count = createVlun.getCount();
        String volName = createVlun.getName();
        
        // A count above 1 expands a name of the form base.N into count names base.N, base.N+1 and
        // so on. For example, "vol.5" with count 3 gives vol.5, vol.6 and vol.7. A name without
        // exactly one dot, or whose suffix is not an integer, is rejected.
        if (count > 1 && volName != null)    {
            String[] toks = volName.split("\\.");
            
            if (toks.length != 2)    {
                throw new TPDException(TPDI18N.getLocalizedString("Error.VOL_NAME_FORMAT"));
            }
            
            String baseName = toks[0];
            int startIndex = -1;
            
            try    {
                startIndex = Integer.parseInt(toks[1]);
            } catch (NumberFormatException ex)    {
                throw new TPDException(TPDI18N.getLocalizedString("Error.VOL_NAME_FORMAT"));
            }
            
            String txtLunID = createVlun.getLunID();
            int lunID = -1;
            
            // A LUN ID that does not parse, including null, leaves lunID at -1. Each VLUN is then
            // sent with the original text unchanged instead of an incremented number.
            try    {
                lunID = Integer.parseInt(txtLunID);
            } catch (NumberFormatException e)    {
                //ignore
            }

            List<TPDException> exceptions = new ArrayList<TPDException>();
            List<Object> failed = new ArrayList<Object>();
            
            for (int i=0; i<count; ++i)    {
                String tempName = baseName + "." + (startIndex+i);
                
                if (lunID != -1)    {
                    // A numeric LUN ID is stepped along with the name: LUN 10 and count 3 give 10,
                    // 11 and 12.
                    createVlun.setLunID(Integer.toString(lunID+i));
                } else    {
                    createVlun.setLunID(txtLunID);
                }
                
                // The same request object is changed and resent on each pass, so after the loop it
                // holds the last name and LUN ID, not the caller's.
                createVlun.setName(tempName);
                
                try    {
                    conn.createVLUN(createVlun);
                } catch (TPDException ex)    {
                    exceptions.add(ex);
                    try {
                        // A copy is stored because createVlun keeps changing; storing the object
                        // itself would make every failed entry show the last values. If cloning is
                        // not supported, the failure is still recorded in exceptions but has no
                        // entry in failed.
                        failed.add(createVlun.clone());
                    } catch (CloneNotSupportedException e) {
                    }
                }
            }
            
            // Every VLUN in the range is attempted; failures are reported together only at the
            // end.
            if (!exceptions.isEmpty())    {
                throw new TPDMultipleException(exceptions, failed);
            }
        } else    {
            conn.createVLUN(createVlun);
        }
    }


    
    private static final String TPdObjectSetTypeHOSTString = TPDObjectSetType.HOST.toString();

    /**
     * Builds the export details for each volume key from host, host-set and host-path lookups,
     * each loaded at most once per request. Entries with a null key or null volume are skipped and
     * get no entry in the result.
     */
    private Map<String, TPDExported> makeExportedMap(String arrayUID, Map<String, TPDVolume> volumesMap)    throws TPDException {
        Map<String,TPDExported> exportedMap = new HashMap<>();
        Map<String,TPDHost> name2host = getName2Hosts(arrayUID);
        Map<String,TPDObjectSet> name2hostSet = getName2HostSets(arrayUID);
        Map<String, List<TPDHostPath>> name2hostPath = getName2HostPath(arrayUID);
        for (Map.Entry<String, TPDVolume> volEntry : volumesMap.entrySet()) {
            if (volEntry.getKey() != null && volEntry.getValue() != null){
                TPDVolume volume = volEntry.getValue();
                TPDExported exported = new TPDExported();
                exported.setObjects(getExported(volume.getExportHostNames(), name2host));
                exported.setSets(getExported(volume.getExportHostSetNames(), name2hostSet));
                exported.setPaths(getExportedFromList(volume.getExportHostPaths(), name2hostPath));
                exportedMap.put(volEntry.getKey(), exported);
            }
        }

        return exportedMap;
    }

    /**
     * Merges FC and iSCSI host paths by name, so one name can map to paths of both kinds. The
     * result is cached for the current request under the array UID.
     */
    private <T extends TPDHostPath> Map<String, List<TPDHostPath>> getName2HostPath(final String arrayUID) throws TPDException {

        try {
            return PerRequestCache.getOrCreate(new Callable<Map<String, List<TPDHostPath>>>() {
                @Override
                public Map<String, List<TPDHostPath>> call() throws Exception {
                    Map<String, List<TPDHostPath>> rtn = new HashMap<>();
                    Map<String, List<TPDFCHostPath>> fcpaths = dataStore.mapByNonUniqueName(TPDFCHostPath.class, arrayUID);
                    Map<String, List<TPDISCSIHostPath>> scsispaths = dataStore.mapByNonUniqueName(TPDISCSIHostPath.class, arrayUID);
                    // iSCSI paths are added before FC paths, so within each name's list iSCSI
                    // paths come first.
                    putAll(scsispaths, rtn);
                    putAll(fcpaths, rtn);
                    return rtn;
                }
            }  ,"mapByName", arrayUID);
        } catch (InvocationTargetException e) {
            throw new TPDException(e);
        }
    }

    private <T extends TPDHostPath> void putAll(Map<String, List<T>> scsispaths, Map<String, List<TPDHostPath>> rtn) {

        for (String s : scsispaths.keySet()) {
            // Lists are created on first use and appended to afterwards, so a name present in both
            // maps keeps the paths from both.
            List<TPDHostPath> tpdiscsiHostPaths = rtn.computeIfAbsent(s, k -> new ArrayList<>());
            tpdiscsiHostPaths.addAll(scsispaths.get(s));
        }
    }

    private Map<String, TPDObjectSet> getName2HostSets(final String arrayUID)throws TPDException {
        try {
            return PerRequestCache.getOrCreate(new Callable<Map<String, TPDObjectSet>>() {
                    @Override
                    public Map<String, TPDObjectSet> call() throws Exception {
                        return dataStore.mapByName(TPDObjectSet.class,arrayUID,"getType",TPDObjectSetType.HOST);

                    }
                } ,"mapByName", TPDObjectSet.class.toString(), arrayUID, "getType", TPdObjectSetTypeHOSTString);
        } catch (InvocationTargetException e) {
            throw new TPDException(e);
        }
    }

    private Map<String, TPDHost> getName2Hosts(final String arrayUID)throws TPDException {
        try {
            return PerRequestCache.getOrCreate(new Callable<Map<String, TPDHost>>() {

                @Override
                public Map<String, TPDHost> call() throws Exception {
                    return dataStore.mapByName(TPDHost.class, arrayUID);
                }
                
            } ,"name2host", arrayUID);
        } catch (InvocationTargetException e) {
            throw new TPDException(e);
        }
    }
    
    /*********************************************************
     *  QoS
     **********************************************************/
    
    @Override
    public IList<TPDQos> getQos(TPDStorageArray array)    {
    	return dataStore.get(TPDQos.class, array.getUID());
    }
    
    @Override
    public TPDQos getQosByVvSet(TPDObjectSet vvset)    {
    	return dataStore.getByName(TPDQos.class, vvset.getParentUID(), vvset.getName());
    }
    
    @Override
    public TPDQos getQoSByDomain(TPDBaseSetObject domain)    {
        return dataStore.getByName(TPDQos.class, domain.getParentUID(), domain.getName());
    }
    
    @Override
    public boolean hasQos(String arrayUID, String name)    {
    	return dataStore.containsWithName(TPDQos.class, arrayUID, name);    	
    }
    
    @Override
    public void createQos(TPDStorageArray array, TPDSetQos createQos) throws TPDException    {
        String arrayUID = array.getUID();
        TPDQos qos = dataStore.getByName(TPDQos.class, arrayUID, createQos.getName());
        
        // A shadow object with the same name does not block creation; only a real existing QoS
        // does.
        if (qos != null && !qos.isShadowObject())    {
            throw new TPDException("QOS already exists.");
        }
        
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        
        // With no connector, the call returns without doing anything and without an error.
        if (conn == null)    {
            return;
        }
        
        conn.createQos(createQos);
    }
    
    @Override
    public void modifyQos(TPDStorageArray array, TPDSetQos setQos) throws TPDException    {
        String arrayUID = array.getUID();
        if (!hasQos(arrayUID, setQos.getName()))    {
            throw new TPDException("QOS does not exist.");
        }
        
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        
        if (conn == null)    {
            return;
        }
        
        conn.modifyQos(setQos);
    }

    @Override
    public void removeQos(TPDQos qos) throws TPDException    {
    	String arrayUID = qos.getParentUID();
    	TPDConnector conn = apiAdapter.getConnector(arrayUID);
    	
    	if (conn == null)    {
    		return;
    	}
    	
    	TPDOpXlatType type = TPDOperationUtil.getOpXlatType(arrayUID, TPDSetQosDef.TARGET_TYPE, qos.getTargetType());
    	
    	// Removal is addressed by target type and name; the numeric -1 values and the false flag
    	// are placeholders for a remove request.
    	conn.removeQos(new TPDSetQos(type, qos.getName(), -1L, -1L, false, null));
    }
        
    @Override
    public void setComment(TPDVolume volume, String comments) throws TPDException {
        String arrayUID = volume.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        
        if (conn == null) {
            return;
        }
        
        String name = volume.getName();

        // A null comment sends nothing. An empty string is still sent.
        if (comments != null) {
            TPDDescriptorsVolumeOp setVol = new TPDDescriptorsVolumeOp(name, comments);
            conn.setComment(setVol);
        }
    }
    
    @Override
    public List<TPDObjectSet> getVVsetByVolume(TPDVolume volume)throws TPDException{
        List<TPDObjectSet> listVVSet = new ArrayList<TPDObjectSet>();
        String volName = volume.getName();
        String arrayUID = volume.getParentUID();
        IList<TPDObjectSet> vvSetList = TPDDataStoreHelper.getObjectSets(arrayUID,TPDObjectSetType.VOLUME);
        for(TPDObjectSet vvSet: vvSetList){
            if(vvSet.containsMember(volName)){
                listVVSet.add(vvSet);
            }
        }
        return listVVSet;
    }


    @Override
    public void checkDedupEstimateVolume(TPDVolume volume) throws TPDException    {
        checkDedupEstimateVolumes(TPDCollectionUtil.create((TPDBaseObject) volume));
    }
    
    @Override
    public void checkDedupEstimateVolumes(List<TPDBaseObject> volumes) throws TPDException  {
        Map<String, List<TPDBaseObject>> byParentMap = TPDMapUtil.parent2Objects(volumes);
        
        for(String parentUID : byParentMap.keySet())    {
            List<String> volumeNames = TPDCollectionUtil.makeNames(byParentMap.get(parentUID));

            if (volumeNames != null && !volumeNames.isEmpty())    {
                TPDConnector conn = apiAdapter.getConnector(parentUID);
                
                if (conn == null)    {
                    continue;
                }
                
                TPDCheckVolume checkVolume = new TPDCheckVolume();
                checkVolume.setVolumeNames(volumeNames);
                conn.checkDedupEstimateVolume(checkVolume);
          }
        }
    }


    @Override
    public void checkCompressionEstimateVolume(TPDVolume volume) throws TPDException    {
        checkCompressionEstimateVolumes(TPDCollectionUtil.create((TPDBaseObject) volume));
    }
    
    @Override
    public void checkCompressionEstimateVolumes(List<TPDBaseObject> volumes) throws TPDException  {
        Map<String, List<TPDBaseObject>> byParentMap = TPDMapUtil.parent2Objects(volumes);
        
        for(String parentUID : byParentMap.keySet())    {
        	List<String> volumeNames = TPDCollectionUtil.makeNames(byParentMap.get(parentUID));

            if (volumeNames != null && !volumeNames.isEmpty())    {
                TPDConnector conn = apiAdapter.getConnector(parentUID);
                
                if (conn == null)    {
                    continue;
                }
                
                TPDCheckVolume checkVolume = new TPDCheckVolume();
                checkVolume.setVolumeNames(volumeNames);
                conn.checkCompressionEstimateVolume(checkVolume);
                //pull changes into inform
                TPDPollExecutorUtil.executePoll(parentUID, TPDEventComponentType.TASK);
          }
        }
    }
    
    /*********************************************************
     *  FEDERATION
     **********************************************************/
    
    @Override
    public void refreshVolumeCpg(TPDCpg cpg, TPDVolume vol) throws TPDException    {
    	// The connector is used without a null check, so an array with no connector fails here
    	// with NullPointerException.
    	TPDConnector conn = apiAdapter.getConnector(vol.getArrayUID());   	
    	conn.refreshCpg(cpg,vol);    	
    }
    
    @Override
    public boolean atLeastOneSystemHasFederationLicense(Collection<String>  accessibleSystems){
        TPDArrayManagerIfc arrayMgr = TPDApi.getInstance().getArrayManager();
        for(String systemWWN : accessibleSystems){
            // Each WWN is expected to resolve to a storage array; a missing one causes
            // NullPointerException. An empty collection returns false.
            TPDStorageArray stArray = (TPDStorageArray)arrayMgr.getObject(systemWWN);
            if(stArray.getLicense()!= null && 
                (stArray.getLicense().isPeerMotionEnabled() || 
                 stArray.getLicense().isOnlineImportEnabled() ||
                 stArray.getLicense().isStorageFederationEnabled())){
                return true;
            }
        }
        return false;
   } 
   
    /*********************************************************
     *  vVOLs
     **********************************************************/
    
    @Override
    public IList<TPDVvol> getVVols()    {
    	return dataStore.get(TPDVvol.class);
    }
    
    @Override
    public IList<TPDVvol> getVVols(TPDStorageArray array)    {
    	return dataStore.get(TPDVvol.class, array.getUID());
    }
 
    @Override
    public IList<TPDVirtualMachine> getVirtualMachines()    {
    	return dataStore.get(TPDVirtualMachine.class);
    }
    
    @Override
    public IList<TPDVirtualMachine> getVirtualMachines(TPDStorageArray array)    {
        return dataStore.get(TPDVirtualMachine.class, array.getUID()); 
    }
        
    @Override
    public IList<TPDStorageContainer> getStorageContainers()    {
    	return dataStore.get(TPDStorageContainer.class);
    }
    
    @Override
    public IList<TPDStorageContainer> getStorageContainers(TPDStorageArray array)    {
    	return dataStore.get(TPDStorageContainer.class, array.getUID());
    }

	
	@Override
	public void createStorageContainer(TPDStorageArray array, TPDCreateStorageContainer createSC) throws TPDException    {
		if(array == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_ARRAY_REQ"));
		}
		
		if (createSC == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_CREATE_SC_REQ"));
	    }
		
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		
		if (conn == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.NO_CONN"));
	    }
		
		// A storage container is created as a volume set first, then marked as a storage container
		// in a second step.
		TPDOpXlatType setType = conn.getOpXlatValue("set_type", BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));
		TPDCreateObjectSet createSet = new TPDCreateObjectSet(createSC.getName(), createSC.getDomain(), setType, createSC.getComment(), null);
		
		conn.createObjectSet(createSet);
		
		// If marking the set fails, the new set is removed so no plain volume set is left behind.
		// The original modify error is always the one thrown, even if the removal also fails.
		try    {
			conn.modifyStorageContainer(new TPDSetStorageContainer(createSC.getName(), TPDSCModifyFlag.CREATE));
		} catch (TPDException modifySCException)    {
			try    {
				conn.removeObjectSet(new TPDObjectSetOp(createSC.getName(), setType));
			} catch(TPDException e)    {
				throw modifySCException;
			} finally    {
				throw modifySCException;
			}
		}
	}
	
	@Override
	public void updateStorageContainer(TPDStorageArray array, String scUID, String name, String newName, String comment) throws TPDException    {
		if(array == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_ARRAY_REQ"));
		}
		
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		
		if (conn == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.NO_CONN"));
	    }
		
		TPDOpXlatType setType = conn.getOpXlatValue("set_type", BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));
		TPDSetObjectSet setObjectSet = new TPDSetObjectSet(name, setType, comment, newName, null, null);
		conn.modifyObjectSet(setObjectSet);				
	}
	
	@Override
	public void deleteStorageContainer(TPDStorageContainer deleteSC) throws TPDException, TPDMultipleException    {
		if(deleteSC == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_SC_REQ"));
		}
		
		String arrayUID = deleteSC.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		
		if (conn == null)    {
	        throw new TPDException(TPDI18N.getLocalizedString("Error.NO_CONN"));
	    }
		
		TPDOpXlatType setType = conn.getOpXlatValue("set_type", BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));
		conn.removeObjectSet(new TPDObjectSetOp(deleteSC.getName(), setType));
	}
	
	/**
	 * Lists the names of a vvol's copies, deepest first, with the vvol's own name added last. A
	 * null vvol gives an empty list; a null or empty vvols gives just the vvol's name.
	 */
	private List<String> getAllVvolCopies(TPDVvolDetail vvol, List<TPDVvolDetail> vvols)    {
		if (vvol == null)    {
			return Collections.<String>emptyList();
		}
		
		List<String> allCopies = new ArrayList<String>();
		
		if (vvols != null && !vvols.isEmpty())    {
			List<TPDVvolDetail> children = getChildren(vvol, vvols);
			
			for(TPDVvolDetail child : children)    {
				allCopies.add(child.getName());
			}
		}
		
		allCopies.add(vvol.getName());
		
		return allCopies;
	}

	/**
	 * Returns every descendant of parentVvol found in vvols, linked by parent ID. Grandchildren
	 * come before their own parents, so in a list of names to remove, deeper copies precede the
	 * ones they hang from.
	 */
	private List<TPDVvolDetail> getChildren(TPDVvolDetail parentVvol, List<TPDVvolDetail> vvols)    {
		if (parentVvol == null || vvols == null || vvols.isEmpty())    {
			return Collections.<TPDVvolDetail>emptyList(); 
		}
		
		List<TPDVvolDetail> children = new ArrayList<TPDVvolDetail>();
		
		for(TPDVvolDetail vvol : vvols)    {
			// IDs are compared with ==, which compares values only if getID and getParentID return
			// primitives. A cycle in the parent links would recurse without end.
			if(vvol.getParentID() == parentVvol.getID())    {
				children.add(vvol);
			}
		}
		
		if (children.isEmpty())    {
			return children;
		}
		
		List<TPDVvolDetail> temp = new ArrayList<TPDVvolDetail>();
		
		for(TPDVvolDetail child : children)    {
			temp.addAll(getChildren(child, vvols));
		}
		
		// Direct children are added after all of their descendants, keeping the deepest-first
		// order.
		temp.addAll(children);
		
		return temp;
	}
	
    /**
     * Removes the named vvols in batches of at most MAX_VV_REMOVE per call for this array. Every
     * batch is attempted even when earlier ones fail.
     */
    private void removeVvols(TPDConnector conn, List<String> vvolsRemove) throws TPDException, TPDMultipleException    {
        int maxRemoves = TPDConstant.MAX_VV_REMOVE.getValue(conn.getArrayUID()).intValue();

        // A configured limit below 1 is raised to 1, so each batch holds at least one name and the
        // batching condition can always be met.
        if (maxRemoves < 1)    {
            maxRemoves = 1;
        }
        
        List<TPDException> exceptions = new ArrayList<TPDException>();
        int totalRemove = 0;
        // Batch buffer sized to the smaller of the batch limit and the input size; a null
        // vvolsRemove throws NullPointerException here.
        List<String> vvols = new ArrayList<String>(maxRemoves > vvolsRemove.size()? vvolsRemove.size(): maxRemoves);
        
        for(String vvolRemove : vvolsRemove)    {
            ++totalRemove;
            vvols.add(vvolRemove);
            
            // A batch is sent when it reaches maxRemoves or when the last name has been added, so
            // a final partial batch is still sent. With 7 names and maxRemoves 3, calls carry 3, 3
            // and 1 names.
            if (vvols.size() != maxRemoves && totalRemove != vvolsRemove.size())    {
                continue;
            }
            
            try    {
                conn.removeVvols(new TPDBaseListOp(vvols));
            } catch(TPDException ex) {
                // The cast assumes every TPDException thrown by removeVvols is a
                // TPDOperationException; any other subtype ends the method with
                // ClassCastException, and later batches are not sent.
                TPDOperationException ope = (TPDOperationException) ex;
                
                // One TPDException is recorded per message. A failure with no messages records
                // nothing, so that batch failing does not make this method throw.
                if (ope.getMessages() != null)    {
                    for (String exMessage : ope.getMessages())    {
                        exceptions.add(new TPDException(exMessage));
                    }
                }
            }
            
            // The buffer is reused for the next batch, so it is cleared after each send whether or
            // not the send failed.
            vvols.clear();
        }
        
        // One collected failure is rethrown as it is; two or more are wrapped together only after
        // every batch has been tried.
        if (exceptions.size() == 1)    {
            throw exceptions.get(0);
        } else if (exceptions.size() > 1)    {
            throw new TPDMultipleException(exceptions);
        }
    }

}
