/*
 * Carries one connection event, with its source address, UID, payload and optional target
 * listener, to TPDConnectionNotificationJob.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDConnectionListener;

class TPDConnectionEntry {
	public String                  IP             = null;
	public String                  ARRAYUID       = null;
	public boolean                 REMOTE         = false;
	public TPDConnectionListener   LISTENER       = null;
	public TPDConnNotifType        TYPE           = null;
	public boolean                 REMOVE_FROM_CACHE = false;
	public Object                  DATA		  = null;
	
	/**
	 * The authTicket argument is stored in ARRAYUID, which the job reports as the array UID.
	 */
	public TPDConnectionEntry(String ip, String authTicket, Object dataObj, boolean remote, boolean removeFromCache, TPDConnectionListener listener, TPDConnNotifType type) {
		IP = ip;
		ARRAYUID = authTicket;
		REMOTE   = remote;
		REMOVE_FROM_CACHE    = removeFromCache;
		LISTENER = listener;
		TYPE     = type;
		DATA	 = dataObj;
	}
	
	/**
	 * DATA is left out, so entries that differ only in payload print alike; the job uses this
	 * string as its unique key.
	 */
	public String toString() {
		return IP + ":" + ARRAYUID + ":" + REMOTE + ":" + REMOVE_FROM_CACHE + ":" + LISTENER + ":" + TYPE;
	}
}
