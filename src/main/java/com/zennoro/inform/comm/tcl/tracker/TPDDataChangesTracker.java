/*
 * Caches the latest polled Tcl object lists for each change category and spots changes by
 * comparing an MD5 hex digest of each list. A poller passes freshly polled data to isDataChanged
 * or setCachedData. setCachedData replaces the stored list and digest only when the new digest
 * differs. One MessageDigest serves every hashing call under a lock, while the per-type maps are
 * concurrent. Marking a poller inactive drops that type's list and digest.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.exception.TPDConnectionException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.ConcurrentHashSet;

/**
 * TPD data tracker holds Tpd cached data.
 */

public class TPDDataChangesTracker extends TPDTclDataTracker {

    public static enum DataChangesType {
        Service_Alerts, 
        User_Connections, 
        Threshold_Alerts,
        Wsapi_Configuration,
        Vasa_Configuration,
        Cim_Configuration,
        Snmp_Managers,
        Snmp_Read_Password,
        Snmp_Write_Password,
        Snmp_ReadWrite_Password,
        Qos,
        Remote_Copy_Target,
        Auth_Params,
        Fpg_Cpacity, 
        File_Quotas, 
        Password_Length_Config,
    }

    /**
     * Keys match cachedDataHash; the stored value is the caller's own list object, not a copy.
     */
    private Map<DataChangesType,List<TclObjectList>> cachedData = new ConcurrentHashMap<DataChangesType,List<TclObjectList>>();

    private Map<DataChangesType,String> cachedDataHash = new ConcurrentHashMap<DataChangesType,String>();
    
    /**
     * MessageDigest keeps running state, so this single instance is only touched while
     * messageDigestLock is held.
     */
    private MessageDigest messageDigest = null;
    
    private final Lock messageDigestLock = new ReentrantLock();

    private Set<DataChangesType> pollerActive = new ConcurrentHashSet<DataChangesType>();

    public TPDDataChangesTracker(String ipAddress, String arrayUID) {
	super(ipAddress, arrayUID);
	try {
	    // A missing MD5 provider becomes an unchecked exception, so construction fails instead of
	    // leaving the digest null.
	    messageDigest = MessageDigest.getInstance("MD5");
	} catch (NoSuchAlgorithmException ex) {
	    throw new RuntimeException(ex);
	}

    }

    @Override
    public void validateTracker() throws TPDConnectionException {
	return;
    }
    
    public ArrayList<TclObjectList> getCachedData(DataChangesType type){
	// Returns null, not an empty list, for a type never stored or already dropped by
	// setPollerInactive.
	if(cachedData.containsKey(type) == false){
	    return null;
	}
	// Shallow copy: the caller may change the returned list without touching the cache, but the
	// TclObjectList elements are shared.
	ArrayList<TclObjectList> copy = new ArrayList<TclObjectList>();
	copy.addAll(this.cachedData.get(type));
	return copy;
    }
    
    public void setCachedData(DataChangesType type,List<TclObjectList> polledData) {
	String polledHashCode = this.buildHashCode(polledData);
	// With no stored digest, null never equals the hex string, so the first call always stores; an
	// equal digest keeps the older list instance.
	if(StringUtils.equals(this.cachedDataHash.get(type), polledHashCode)){
	    return;
	}
	this.cachedData.put(type, polledData);
	this.cachedDataHash.put(type, polledHashCode);
    }
    
    public boolean isDataChanged(DataChangesType type, List<TclObjectList> polledData){
	String polledHashCode = this.buildHashCode(polledData);
	// Only compares and leaves the cache as is; a type with no stored digest counts as changed.
	return !StringUtils.equals(this.cachedDataHash.get(type), polledHashCode);
    }
    
    /**
     * Feeds each element's original sequence as UTF-8 bytes into the digest in list order, so
     * reordering changes the result; a null list digests no input and hashes the same as an empty
     * list.
     */
    public String buildHashCode(List<TclObjectList> tclObjectLists){
	messageDigestLock.lock();
	try{
	    messageDigest.reset();
	    if(tclObjectLists != null){
		tclObjectLists.forEach((tclObjectList) -> {
		    try {
			messageDigest.update(tclObjectList.getOriginalSequence().toString().getBytes("UTF-8"));
		    } catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		    }
		});
	    }
	    return makeHexString(messageDigest.digest());
	}
	finally{
	    messageDigestLock.unlock();
	}
    }
    
    /**
     * Gives the same hex string as the list overload called with a one-element list holding this
     * object.
     */
    public String buildHashCode(TclObjectList tclObjectList){
	messageDigestLock.lock();
	try{
	    messageDigest.reset();
	    try {
		messageDigest.update(tclObjectList.getOriginalSequence().toString().getBytes("UTF-8"));
	    } catch (UnsupportedEncodingException ex) {
		throw new RuntimeException(ex);
	    }
	    return makeHexString(messageDigest.digest());
	}
	finally{
	    messageDigestLock.unlock();
	}
    }
    
    private static String makeHexString(byte[] digest){
	StringBuffer stringBuffer = new StringBuffer();
	for(int i=0;i<digest.length;++i){
	    // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving two
	    // zero-padded digits per byte: 0x05 becomes 261, "105", "05"; -1 becomes 255 + 256 = 511,
	    // "1ff", "ff". A 16-byte MD5 digest yields 32 characters.
	    stringBuffer.append(Integer.toString((digest[i]&0xff) + 0x100, 16).substring(1));
	}
	return stringBuffer.toString();
    }

    /**
     * @return whether the poller for the given type is active
     */
    public boolean isPollerActive(DataChangesType dataChangesType) {
	return this.pollerActive.contains(dataChangesType);
    }

    /**
     * @param dataChangesType type whose poller becomes active
     */
    public void setPollerActive(DataChangesType dataChangesType) {
	this.pollerActive.add(dataChangesType);
    }
    
    /**
     * @param dataChangesType type whose poller becomes inactive; its cached data is dropped
     */
    public void setPollerInactive(DataChangesType dataChangesType) {
	this.pollerActive.remove(dataChangesType);
	// Removing the digest as well makes the next setCachedData store even when the data matches
	// what was cached before.
	this.cachedData.remove(dataChangesType);
	this.cachedDataHash.remove(dataChangesType);
    }

}
