/*
 * Runs on the thread pool to deliver one TPDConnectionEntry to cached TPDConnectionListener
 * objects. The entry's IP and ARRAYUID fill the thread context and the job's reported array
 * identity. Its TYPE picks which callback each chosen listener gets, and its DATA supplies the
 * payload.
 */
package com.zennoro.inform.api.direct;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDConnectionListener;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.util.TPDThreadContext;
import com.zennoro.inform.util.TPDThreadPoolJob;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

class TPDConnectionNotificationJob extends TPDThreadPoolJob{
	private static final Logger logger = Logger.getLogger(TPDConnectionNotificationJob.class);
	private TPDConnectionEntry  entry                          = null;
	private List<TPDConnectionListener> listeners              = null;
	private TPDStorageArray array = null;

	public TPDConnectionNotificationJob(TPDConnectionEntry entry, List<TPDConnectionListener> cachedListeners, TPDStorageArray array) {
		this.entry = entry;
		this.listeners = cachedListeners;
		this.array = array;
	}
	
	/**
	 * Built from the entry's toString, so it covers address, UID, remote flag, cache flag,
	 * listener and type but not DATA.
	 */
	public String getUniqueKey() {
		return entry.toString();
	}
	
	public void stopJob() {}

	@Override
    public String getArrayUID() {
	    return entry.ARRAYUID;
    }
    
	@Override
	public String getArrayIP() {
		return entry.IP;
	}

	protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
		context.arrayIP = entry.IP;
		context.arrayUID = entry.ARRAYUID;
		return context;
	}

	public void _run() {
		try{
		Iterator<TPDConnectionListener> iter = this.listeners.iterator();
		while(iter.hasNext()) {
			TPDConnectionListener in = iter.next();
			// A null target listener sends the event to every cached listener; otherwise only
			// listeners equal to it are called.
			if(entry.LISTENER == null || entry.LISTENER.equals(in)) {
				// UNKNOWN has no case, so such an entry calls nothing.
				switch(entry.TYPE) {
					case CONNECTED:
						in.connected(entry.IP, entry.ARRAYUID);
						break;
					case DISCONNECTED:
						// DATA is converted with toString here and in both link-lost cases, so a
						// null payload throws NullPointerException. The catch below logs it, and
						// any remaining listeners are skipped.
						in.disconnected(entry.IP, entry.ARRAYUID, entry.REMOTE, entry.DATA.toString());
						break;
					case LINK_LOST:
						in.linkLost(entry.IP, entry.ARRAYUID, entry.DATA.toString());
						break;
					case LINK_ESTABLISHED:
						in.linkEstablished(entry.IP, entry.ARRAYUID);
						break;
					case EVT_LINK_LOST:
						in.eventsLinkLost(entry.IP, entry.ARRAYUID, entry.DATA.toString());
						break;
					case EVT_LINK_ESTABLISHED:
						in.eventsLinkEstablished(entry.IP, entry.ARRAYUID);
						break;
					case RESTART_CONNECTION:
						in.restartConnection(entry.IP, entry.ARRAYUID, entry.DATA);
						break;
					case SHUTDOWN_CONNECTION:
						in.shutdownConnection(entry.IP, entry.ARRAYUID, entry.DATA);
						break;
					case USER_PASSWORD_CHANGE:
						// Requires a Pair whose left and right are both Strings; anything else
						// throws a RuntimeException that the NullPointerException handler does not
						// catch, so it leaves _run.
						if(entry.DATA instanceof Pair && ((Pair<?, ?>) entry.DATA).getLeft() instanceof String && ((Pair<?, ?>) entry.DATA).getRight() instanceof String){
							@SuppressWarnings("unchecked")
							Pair<String, String> data = (Pair<String, String>) entry.DATA;
							in.userPasswordChanged(data.getLeft(), data.getRight());
						}
						else {
							throw new RuntimeException("invalid data object found in user password change event");
						}
						break;
					case TRUSTED_CREDENTIAL_INVALID:
						in.trustedCredentialFailed(entry.IP, entry.ARRAYUID, entry.DATA);
						break;
					case USER_LOGIN_FAILED:
						// The payload must be a String; any other DATA throws out of _run.
						if(entry.DATA instanceof String){
							in.userLoginFailed(entry.IP, entry.ARRAYUID, (String) entry.DATA);
						}
						else {
							throw new RuntimeException("invalid data object found in user login failed event");
						}
						break;
				}
			}
		}
		}catch(NullPointerException ex){
			logger.error("Exception occured in connection job", ex);
		}
	}
}
