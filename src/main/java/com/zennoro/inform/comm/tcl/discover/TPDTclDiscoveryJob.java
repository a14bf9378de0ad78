package com.zennoro.inform.comm.tcl.discover;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.util.TPDTclUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.util.TPDThreadContext;
import com.zennoro.inform.util.TPDThreadPoolJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Job for discovering a single system and adding it to the discovery pool... if it is valid
 */
@Deprecated
public class TPDTclDiscoveryJob extends TPDThreadPoolJob {
	
    private TPDDiscoveredInfo systemInfo = null;
    private Logger logger = null;
    private String ipAddress= null;
    private CountDownLatch latch = null;
    
    /**
     * Default constructor 
     * 
     * @param ipAddress the ip addess of the system to discover
     * @param latch the countdown latch that signifies how many hosts are left to discover
     */
    public TPDTclDiscoveryJob(String ipAddress, CountDownLatch latch) {
        // A null latch is allowed and means the job is run directly rather than counted by a
        // batch.
        logger = Logger.getLogger(TPDTclDiscoveryJob.class);
        this.ipAddress= ipAddress;
        this.latch = latch;
    }

    /**
     * Return unique key for the job since it is not associated with an array yet
     * @return unique key for job
     */
	@Override
	public String getUniqueKey() {
		// The address is the only identity available before the system answers, so it is the job
		// key.
		return ipAddress;
	}

	/**
	 * Array UID is not yet known
	 * @return null
	 */
	@Override
	public String getArrayUID() {
		return null;
	}
	
	/**
	 * Get array IP address for the job
	 * @return ip Address of array that job relates to
	 */
	@Override
	public String getArrayIP() {
		return ipAddress;
	}
	
	/**
	 * Updates the thread context with the fact it's related to an array IP
	 * @param context thread context with array IP
	 */
	@Override
	protected TPDThreadContext updateThreadContext(TPDThreadContext context)  {
		context.arrayIP = getArrayIP();
		return context;		
	}
	
	/**
	 * Stops job being executed
	 */
	@Override
	public void stopJob() {
	    // do nothing, cannot stop
	}
	
    /**
     * Run method to try and discover a system at the specified ip address
     * 
     */
    @Override
    public void _run() {
    	// The latch is released by the pool once it has stored the result, so the result is in
    	// place before the waiting caller can wake.
    	systemInfo = findSystem();
    }

    /**
     * Releases the latch; called by the pool after it has stored this job's result
     */
    void countDown() {
        // The latch is null when findSystem is called directly from
        // TPDTclDiscovery.discover(String).
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Access method for the system information retrieved, will be null if not a valid system or an error occurred
     * @return system information
     */
    public TPDDiscoveredInfo getSystemInfo() {
        return systemInfo;
    }

    /** 
     * Logs in and identifies system by its unique id
     * 
     * @return discovered information for this system, or null if failed
     */
    TPDDiscoveredInfo findSystem() {
        
        // The port is -1 and there are no credentials, so TPDCommInfo carries only the address and
        // a true flag.
        TPDCliSocket socket;
        try {
            socket = new TPDCliSocket(new TPDCommInfo(ipAddress, true, -1, null, null), null);
        } catch (TPDException ex) {
            // an unusable trust store: no system can be found, as for a failed login below
            logger.error("Failed to find system", ex);
            return null;
        }
        // A 2000 timeout keeps an unreachable address from holding a pool thread for long.
        socket.setTimeout(2000);

        TPDCliResponse loginResponse = null;

        try {
        	loginResponse = socket.makeConnection("3parcim", "<password>", "", TPDAuthenticationMethod.CLEAR);

            // A null login response means no connection was made. This is treated as "no system
            // here" and nothing is logged.
            if (loginResponse == null) {
                return null;
            }
            
            // Failures are reported as a TPDException, which the catch below turns into a null
            // result.
            TPDTclUtil.validateLoginResponse(ipAddress, loginResponse, "3parcim");
            
            // The socket must still be open at this point. The finally block closes it only after
            // the data has been gathered.
            return makeDiscoveryData(socket);
        } catch (TPDException ex) {
        	logger.error("Failed to find system", ex);
        	return null;
        } finally {
            // Runs on every path, including the early null return and exceptions, so each attempt
            // releases its socket.
            socket.closeSocket();
        }
    }


        /**
     * Populate discovery data object
     * @param socket the open socket connected to the system
     * @return populated discovery data
     */
    private TPDDiscoveredInfo makeDiscoveryData(TPDCliSocket socket) {

        // The interface description must be fetched first, because it gives the field positions
        // used to read the later responses.
        TPDCliResponse gettpdinterface = socket.sendCommandQuiet(
        		TclDynamicCommands.GET_TPD_IFC.build());
        
        // Any failed or empty command makes the whole address count as not a system. No partial
        // record is returned.
        if (gettpdinterface == null || !gettpdinterface.isStateOK()) {
            return null;
        }
                
        Map<String, Map<String, Integer>> interfaceMap = TPDTclUtil.makeInterfacesMap(gettpdinterface.getObjectsList());
        if (interfaceMap == null) {
            return null;
        }

        TPDCliResponse getnet = socket.sendCommandQuiet(TclPrebuiltCommands.GET_NET);
        if (getnet == null || !getnet.isStateOK()) {
            return null;
        }
        TPDCliResponse getsys = socket.sendCommandQuiet(TclDynamicCommands.GET_SYS_NOPSBAT.build());
        if (getsys == null || !getsys.isStateOK()) {
            return null;
        }
        
        TPDCliResponse getversion = socket.sendCommandQuiet(
        		TclDynamicCommands.GET_VERSION.build());
        if (getversion == null || !getversion.isStateOK()) {
            return null;
        }
        
        TPDDiscoveredInfo discoveredInfo = new TPDDiscoveredInfo();
        
        // Each property is looked up by position. A missing interface or property gives -1, and
        // that field is then left unset instead of failing.
        int ipListIndex = getInterfaceIndex(interfaceMap, "getnetInd", "iplist");
        if (ipListIndex != -1) {
            TclObjectList getnetData = getnet.getObjectList(0);
            // Each entry of the IP list is one port record. Its address sits at the position given
            // by getnetIPInd/ipaddr.
            List<TclObjectList> portsList = getnetData.getLists(ipListIndex);
            if (portsList != null) {
                int ipAddrIndex = getInterfaceIndex(interfaceMap, "getnetIPInd", "ipaddr");
                List<String> addresses = new ArrayList<>();
                if (ipAddrIndex != -1) {
                    portsList.forEach(portList -> {
                        String address = portList.getString(ipAddrIndex);
                        if (address != null) {
                            addresses.add(address);
                        }
                    });
                }
                // The address list is set even when it is empty, as long as the IP list itself was
                // present.
                discoveredInfo.setMgmtAddress(addresses);
            }
        }
        
        // Only the first object of each response is read.
        TclObjectList getsysData = getsys.getObjectList(0);
        
        int wwnIndex = getInterfaceIndex(interfaceMap, "getsysInd", "wwn");
        if (wwnIndex != -1) {
            // The WWN becomes the parent UID, and line 289 derives the UID from it.
            discoveredInfo.setParentUID(getsysData.getString(wwnIndex));
        }
        
        int nameIndex = getInterfaceIndex(interfaceMap, "getsysInd", "name");
        if (nameIndex != -1) {
            discoveredInfo.setName(getsysData.getString(nameIndex));
        }
        
        int serrialNumberIndex = getInterfaceIndex(interfaceMap, "getsysInd", "sernum");
        if (serrialNumberIndex != -1) {
            discoveredInfo.setSerial(getsysData.getString(serrialNumberIndex));
        }
        
        int modelIndex = getInterfaceIndex(interfaceMap, "getsysInd", "systemmodel");
        if (modelIndex != -1) {
            discoveredInfo.setModel(getsysData.getString(modelIndex));
        }
    
        TclObjectList getversionData = getversion.getObjectList(0);
        String version = getversionData.getString(0);
        if (version != null) {
            discoveredInfo.setVersion(version);
        }
        
        // The pool keys its results on the UID set here, so two addresses of one array produce a
        // single entry.
        TPDUidUtil.setUID(discoveredInfo.getParentUID(), discoveredInfo);
        
        return discoveredInfo;
    }

    /**
     * Returns index of a particular property for an interface, or -1 if it does not exist
     * 
     * @param interfaceMap map containing details of the interface of each type
     * @param ifcName name of interface to find index of property for
     * @param propName name of property to find index of
     * @return index of the property request for the interface requested, or -1 if it doesn't exist
     */
    private int getInterfaceIndex(Map<String, Map<String, Integer>> interfaceMap, String ifcName, String propName) {
        // The outer key is the interface name and the inner map goes from property name to
        // position. For example, getsysInd/name maps to 3 when name is the fourth field.
        Map<String, Integer> ifc = interfaceMap.get(ifcName);
        if (ifc == null) {
            if (logger.isDebugEnabled()) {
                logger.debug(ipAddress + ":" + ifcName + " interface doesn't exist");
            }
            return -1;
        }
        if (!ifc.containsKey(propName)) {
            if (logger.isDebugEnabled()) {
                logger.debug(ipAddress + ":" + ifcName + " interface doesn't have property " + propName);
            }
            return -1;
        }
        
        // The containsKey check above means this unboxing only meets a null when a null position
        // is stored in the map.
        return ifc.get(propName);
    }
}
