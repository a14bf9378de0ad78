/*
 * Limits Peer Motion port rescans for each array: rescanPeerPorts asks the array's connector to
 * rescan and then polls its ports, but only when the array has a peer-port list and canRescan
 * allows it. The last allowed time for each array UID is kept in a shared static map.
 */
package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.port.TPDFCPort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TPDPeerMotionUtil
{
    /**
     * Ten seconds.
     */
    private static final long MINIMUM_RESCAN_INTERVAL_MS = 10 * 1000;
    
    static Map<String, Long> ourLastRescanTimes = new HashMap<String, Long> ();

    public static void rescanPeerPorts (TPDStorageArray stArray)
    {
        // Don't rescan until we have some peer ports, and not more often than the minimum interval.
        List<TPDFCPort> peerPorts = stArray.getPeerPorts ();
        String stArrayUID = stArray.getUID ();
        // canRescan stores the new time as soon as it agrees, even if no connector is found
        // afterwards.
        if (peerPorts != null && canRescan (stArrayUID))
        {
            TPDConnector conn = TPDConnectUtil.getConnector (stArrayUID);
            try
            {
                if (conn != null)
                {
                    conn.rescanForPM ();
                    TPDPollExecutorUtil.executePoll (stArrayUID, TPDEventComponentType.PORT);
                }
            }
            catch (TPDException ignore)
            {
            }            
        }
    }

    // Allows a rescan of the given array at most once per minimum rescan interval.
    static synchronized boolean canRescan (String uid)
    {
        long now = System.currentTimeMillis ();
        Long lastTime = ourLastRescanTimes.get (uid);
        // Example: last rescan at 1000 ms; a call at 11000 gives 10000, which is not above the
        // limit, so it is refused; at 11001 it is allowed and recorded.
        if (lastTime != null && now - lastTime <= MINIMUM_RESCAN_INTERVAL_MS)
        {
            return false;
        }
        ourLastRescanTimes.put (uid, now);
        return true;
    }
}
