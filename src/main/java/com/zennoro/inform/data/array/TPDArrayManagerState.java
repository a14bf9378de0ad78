/*
 * Keeps an identifier plus a map from array UID to the TPDCommInfo used for that array. The
 * default map is a synchronized Hashtable, so each single put, get, remove and containsKey call is
 * synchronized on its own. The reverse lookup from a TPDCommInfo back to its UID holds the map's
 * lock for the whole scan. setArrayUIDServerMap replaces the map wholesale, and
 * getArrayUIDServerMap hands out the live map, so changes made through either path are seen by the
 * other methods.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.comm.TPDCommInfo;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TPDArrayManagerState
{
    private String                        m_UID               = null;

    // map is <array_uuid,server3par>
    private Map<String, TPDCommInfo> m_arrayUidServerMap     = Collections.synchronizedMap(new Hashtable<String, TPDCommInfo>());

    // ----------
    
    public TPDArrayManagerState()
    {
       // nothing
    }

    public TPDArrayManagerState(String UID)
    {
        m_UID = UID;
    }
    
    // ----------
    
    public void setUID(String UID)
    {
        m_UID = UID;
    }
    
    public void setArrayUIDServerMap(Map<String, TPDCommInfo> uidServerMap)
    {
        // Replaces the map object itself; from then on the reverse lookup locks the caller's map,
        // and null keys or values are accepted only if that map accepts them.
        m_arrayUidServerMap = uidServerMap;
    }
    
    public void addToArrayUIDServerMap(String arrayUID, TPDCommInfo object)
    {
        // With the default Hashtable-backed map, a null key or value throws NullPointerException;
        // an existing key has its value replaced.
        m_arrayUidServerMap.put(arrayUID, object);
    }
    
    // ----------

    public String getUID()
    {
        return m_UID;
    }

    public Map<String, TPDCommInfo> getArrayUIDServerMap()
    {
        // Returns the live map, not a copy; code that iterates it should synchronize on it the way
        // the reverse lookup does.
        return m_arrayUidServerMap;
    }

    public TPDCommInfo getFromArrayUIDServerMap(String arrayUID)
    {
        return m_arrayUidServerMap.get(arrayUID);
    }

    public String getFromArrayUIDServerMap(TPDCommInfo object)
    {
        String key = null;
        // Reads the field once so the lock and the iteration use the same map even if
        // setArrayUIDServerMap swaps the field meanwhile; the variable is a second reference, not
        // a copy.
        Map<String, TPDCommInfo> uidServerCopy = m_arrayUidServerMap;
        // Iterating a synchronizedMap view is not itself locked, so the scan holds the map's own
        // lock to keep a concurrent put or remove out.
        synchronized (uidServerCopy)
        {
            Set<Map.Entry<String, TPDCommInfo>> set = uidServerCopy.entrySet();
            Iterator<Map.Entry<String, TPDCommInfo>> it = set.iterator();
            while (it.hasNext())
            {
                Map.Entry<String, TPDCommInfo> entry = it.next();
                // Linear scan using equals where the first match wins; Hashtable order is
                // unspecified, so which UID comes back when two keys hold equal values is not
                // fixed. No match leaves key null.
                if (entry.getValue().equals(object))
                {
                    key = entry.getKey();
                    break;
                }
            }
        }

        return key;
    }

    public TPDCommInfo delFromArrayUIDServerMap(String arrayUID)
    {
        // Returns the removed entry, or null if the UID was not present.
        return m_arrayUidServerMap.remove(arrayUID);
    }

    public boolean contains(String arrayUID)
    {
        return m_arrayUidServerMap.containsKey(arrayUID);
    }
}
