/*
 * Reports and changes the flash cache of storage arrays. Capability is decided from data store
 * contents alone: the array is looked up by UID, then model, firmware version, capacity device
 * types and node count are checked in turn, and the first failing check sets the result. State is
 * read from the data store with a placeholder fallback, or fetched live through the connector when
 * the array is capable. Create, remove, policy and maximum-size calls are forwarded to the array's
 * connector, and each throws TPDConnectionException when none exists.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFlashCacheManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDFlashCacheState;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.op.TPDFlashCacheCapability;
import com.zennoro.inform.data.base.op.TPDFlashCacheCreateOp;
import com.zennoro.inform.data.base.op.TPDFlashCachePolicyOp;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TPDFlashCacheManager extends TPDNotificationManager implements TPDFlashCacheManagerIfc {
	
	/**
	 * Applied with find and anchored at the end, so a model ending in one character from the
	 * bracketed class followed by exactly three digits counts as incompatible.
	 */
	private static final Pattern FLASH_CACHE_PATTERN = Pattern.compile("[F|T]\\d{3}$"); 

	@Override
	public TPDFlashCacheCapability getFlashCacheCapability(String storageArrayUid) {
		TPDStorageArray stArray = getStorageArray(storageArrayUid);
		
		// An unknown UID yields UNKNOWN before any other check is made.
		if (stArray == null) {
			return TPDFlashCacheCapability.UNKNOWN;
		}
		
		// The order of checks decides which reason is reported: an array with both too-old
		// firmware and a single node returns INCAPABLE_FW_VERSION.
		if (!arrayClassSupportsFlashCache(stArray)) {
			return TPDFlashCacheCapability.INCAPABLE_ARRAY_CLASS;
		}

		if (!arrayVersionSupportsFlashCache(stArray)) {
			return TPDFlashCacheCapability.INCAPABLE_FW_VERSION;
		}
		
		if (!arrayAllSsdDevices(stArray)) {
			return TPDFlashCacheCapability.INCAPABLE_ALL_SSD;
		}
		
		
		if (!arrayHasEnoughNodesForFlashCache(stArray)) {
			return TPDFlashCacheCapability.INCAPABLE_NOT_ENOUGH_NODES;
		}

		return TPDFlashCacheCapability.CAPABLE;
	}
	
	private boolean arrayVersionSupportsFlashCache(TPDStorageArray stArray) {
		TPDVersion arrayFwVersion = stArray.getVersion();
		TPDVersion minFwVersion = TPDVersion.newBuilder().setBase("3.2.1").build();
		// A missing version counts as unsupported; the comparison is inclusive, so a version equal
		// to the minimum passes.
		return (arrayFwVersion != null && arrayFwVersion.greaterThanEquals(minFwVersion));
	}
	
	private boolean arrayHasEnoughNodesForFlashCache(TPDStorageArray stArray) {
		List<TPDControllerNode> nodes = stArray.getNodes();
		// At least two controller nodes are needed; a null list or a single node fails.
		return (nodes != null && nodes.size() > 1);
	}
	
	private boolean arrayAllSsdDevices(TPDStorageArray stArray) {
		boolean allSSD = true;
		
        // Reads the array's non-domain capacity entries; the loop stops at the first entry whose
        // device type is not SSD.
        IList<TPDCapacity> objs = dataStore.get(TPDCapacity.class, stArray.getUID(), "isDomainCapacity", Boolean.valueOf(false));
        
        for ( TPDBaseObject obj: objs) {
        	TPDCapacity capacity = (TPDCapacity)obj;
        	 
        	 if (!TPDDevType.SSD.equals(capacity.getDevType())) {
        		 allSSD = false;
        		 break;
        	 }
        }

		return !allSSD;
	}

	private boolean arrayClassSupportsFlashCache(TPDStorageArray stArray) {

		boolean compatible = true;
		String model = stArray.getModel();
		// A null model is treated as compatible.
		if ( model != null) {
			Matcher m = FLASH_CACHE_PATTERN.matcher(model);
			compatible = ! m.find();
		}

		return compatible;
	}

	private TPDStorageArray getStorageArray(String storageArrayUid) {
		TPDStorageArray stArray = null;
		// A linear scan with an exact UID match over all stored arrays; it returns null when
		// nothing matches.
		IList<TPDStorageArray> allArrays = dataStore.get(TPDStorageArray.class);
		if ( allArrays != null ) {
			for (TPDStorageArray array: allArrays) {
				if (array.getUID().equals(storageArrayUid)) {
					stArray = array;
					break;
				}
			}
		}

		return stArray;
	}
	
	@Override
	public TPDFlashCacheState getFlashCacheState(String storageArrayUid) throws TPDException {

		// return the first one
		IList<TPDFlashCacheState> states = dataStore.get(TPDFlashCacheState.class, storageArrayUid);

		// When several states are stored, the first one is returned; with none, a placeholder
		// state is built instead.
		if ((states != null) && !states.isEmpty()) {
			return states.getFirst();
		}
		return getUnsupportedState(storageArrayUid);
	}

	@Override
	public TPDFlashCacheState getFlashCacheStateDirectFromArray(String storageArrayUid) throws TPDException {
		TPDFlashCacheState state = null;
		
		// Arrays that are not capable skip the connector and get a blank state, so a missing
		// connector only throws for capable arrays.
		if (getFlashCacheCapability(storageArrayUid).equals(TPDFlashCacheCapability.CAPABLE)){
			
			TPDConnector conn = apiAdapter.getConnector(storageArrayUid);
			if (conn == null) {
				throw new TPDConnectionException(storageArrayUid, "No connector for array " + storageArrayUid);
			}
			
			state = conn.getFlashCacheState();
		}

		if (state == null) {
			state = new TPDFlashCacheState();
		}

		TPDStorageArray array = getStorageArray(storageArrayUid);
		String arrayName = (array != null) ? array.getName() : null;
		
		// Both paths initialise the state with the UID and the array name, and the name is null
		// when the array is not in the data store.
		state.init(storageArrayUid, arrayName);
				
		return state;
	}

	@Override
	public void createFlashCache(String storageArrayUid, TPDFlashCacheCreateOp op) throws TPDException {

		// Fails fast with a connection exception instead of returning quietly when the array has
		// no connector.
		TPDConnector conn = apiAdapter.getConnector(storageArrayUid);
		if (conn == null) {
			throw new TPDConnectionException(storageArrayUid, "No connector for array " + storageArrayUid);
		}
		conn.createFlashCache(op);
	}

	@Override
	public void removeFlashCache(String storageArrayUid) throws TPDException {

		TPDConnector conn = apiAdapter.getConnector(storageArrayUid);
		if (conn == null) {
			throw new TPDConnectionException(storageArrayUid, "No connector for array " + storageArrayUid);
		}
		conn.removeFlashCache();
	}

	@Override
	public void setFlashCachePolicy(String storageArrayUid, TPDFlashCachePolicyOp op) throws TPDException {

		TPDConnector conn = apiAdapter.getConnector(storageArrayUid);
		if (conn == null) {
			throw new TPDConnectionException(storageArrayUid, "No connector for array " + storageArrayUid);
		}
		conn.setFlashCachePolicy(op);
	}

	@Override
	public long getMaxFlashCacheSize(String storageArrayUid) throws TPDException {

		TPDConnector conn = apiAdapter.getConnector(storageArrayUid);
		if (conn == null) {
			throw new TPDConnectionException(storageArrayUid, "No connector for array " + storageArrayUid);
		}
		return conn.getMaxFlashCacheSize();
	}

	@Override
	public TPDManagerType getLoadType() {
		return null;
	}

	@Override
	public TPDFlashCacheState getUnsupportedState(String arrayUID) {
		TPDFlashCacheState newFlashCacheState = new TPDFlashCacheState();
		String arrayName = null;
		// A TPDException from the lookup is swallowed and leaves the name null, so this method
		// never propagates it.
		try {
			arrayName = (TPDApi.getStorageArrayByUID(arrayUID) != null) ? TPDApi.getStorageArrayByUID(arrayUID).getName() : null;
		} catch (TPDException ex) {
			arrayName = null;
		}
		newFlashCacheState.init(arrayUID, arrayName);
		return newFlashCacheState;
	}
}
