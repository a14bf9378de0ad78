/*
 * Serves peer motion queries for a storage array through the connector that the API adapter finds
 * for the array's UID. It registers itself with the notification tracker for PEER_MOTION
 * notifications at construction. Each query first resolves the connector and returns an empty or
 * null result when none exists. Peer port discovery is preceded by a rescan, and control port
 * login is followed by one.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDPeerMotionManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDPeerMotionUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.pm.TPDPMTarget;
import com.zennoro.inform.data.port.TPDFCPort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TPDPeerMotionManager extends TPDNotificationManager implements 
TPDPeerMotionManagerIfc {    	
    private static final boolean FILTER_ACTIVE_VLUN_ONLY=false;
    private static final String STANDBY_VLUN="standby";
    
	private TPDPeerMotionManager() {
	    super();
	    TPDNotificationTracker.getInstance().addListener(this,TPDNotificationType.PEER_MOTION);
	}
	
    /**
     * Keys the inherited isInitialDataLoadComplete checks to the peer motion load state.
     */
    @Override
    public TPDManagerType getLoadType() {
        return TPDManagerType.PEER_MOTION;
    }
    
    @Override
    public Map<TPDLpid, List<TPDPMTarget>> getPeerPortVisibleWWNMappingsFromNS(TPDStorageArray stArr)
            throws TPDException {
        Map<TPDLpid, List<TPDPMTarget>> visibleWWNsMap = new HashMap<TPDLpid, List<TPDPMTarget>>();
        //Trigger ports rescan to check any new peer port.
        TPDPeerMotionUtil.rescanPeerPorts(stArr);

        // With no connector the rescan has still run, but the map comes back empty, not null.
        // Otherwise each peer port adds one entry keyed by its lpid, so two ports give two
        // entries, and whatever list the connector returns is stored as is.
        TPDConnector conn = apiAdapter.getConnector(stArr.getUID());
        if (conn != null) {
            List<TPDFCPort> peerPorts = stArr.getPeerMotionPorts();
            if (peerPorts != null) { // has the peer ports
                for (TPDFCPort dstPort : peerPorts) {
                    TPDLpid portId = dstPort.getLpid();
                    List<TPDPMTarget> remoteList = conn.getRemotePortWWNsFromNS(portId);
                    visibleWWNsMap.put(portId, remoteList);
                }
            }
        }
        return visibleWWNsMap;
    }

    /*
     * Returns the peer motion targets reported by the connector.
     * @see
     * com.zennoro.inform.api.TPDPeerMotionManagerIfc#getPMTarget(com.zennoro.inform.data
     * .array.TPDStorageArray)
     */
    @Override
    public List<TPDPMTarget> getPMTarget(TPDStorageArray stArr) throws TPDException {
        // Returns null when there is no connector, when the array reports no peer motion ports, or
        // when the connector returns null; the port list only gates the call and does not filter
        // the targets.
        TPDConnector conn = apiAdapter.getConnector(stArr.getUID());
        if (conn != null) {
            List<TPDFCPort> peerPortObjs = stArr.getPeerMotionPorts();
            if (peerPortObjs != null) {
                List<TPDPMTarget> obj = conn.getPMTarget();
                if (obj == null)
                    return null;
                else
                    return obj;
            }
        }
        return null;
    }
    
    @Override
    public void invokeControlPortLogin(TPDStorageArray stArr, String portWWN, TPDLpid lpid)
            throws TPDException {        
        // Without a connector nothing is done and no exception is raised; the rescan runs only
        // after the login returns normally.
        TPDConnector conn=apiAdapter.getConnector(stArr.getUID());
        if (conn != null) {            
            // Any exception from the login or the rescan is passed on to the caller.
            conn.invokeControlPortLogin(portWWN,lpid);
            TPDPeerMotionUtil.rescanPeerPorts(stArr);        
            
        }
    }

}
