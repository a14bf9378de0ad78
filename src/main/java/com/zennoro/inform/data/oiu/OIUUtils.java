/*
 * Converts port data between the OIU classes and the TPD port classes in both directions, for
 * single ports, port pairs and host-keyed maps, and classifies a free-text operating system name
 * into an OperatingSystemsEnum value. Each conversion builds new port objects and new containers
 * and copies map keys unchanged. Going to TPD, a port's WWN becomes the UID, and its node WWN and
 * node name become the array UID and array name. Going back, each port is rebuilt as an FC port
 * with the ready and free flags false. The converters do not check for null and throw
 * NullPointerException on it.
 */
package com.zennoro.inform.data.oiu;

import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OIUUtils {

    /**
     * Maps both ports of the pair with the same field-by-field copy; the overall state is not
     * copied here, while the two map conversions below do copy it.
     */
    public static TPDFederationPortPair convertOIUPortPairToTPDPortPair(OIUFederationPortPair oiuPortPair) {
        OIUPort oiuPort = oiuPortPair.getPort();
        OIUPort oiuPairedPort = oiuPortPair.getPairedPort();
        // Starting from makeNone() leaves every field not set below at whatever that factory
        // returns.
        TPDPort tpdPort = TPDPort.makeNone();
        TPDPort tpdPairedPort = TPDPort.makeNone();
        tpdPort.setUID(oiuPort.getPortWWN());
        tpdPort.setName(oiuPort.getName());
        tpdPort.setType(oiuPort.getPortType());
        tpdPort.setArrayName(oiuPort.getNodeName());
        tpdPort.setArrayUID(oiuPort.getNodeWWN());
        tpdPort.setOffline(oiuPort.isOffline());
        
        tpdPairedPort.setUID(oiuPairedPort.getPortWWN());
        tpdPairedPort.setName(oiuPairedPort.getName());
        tpdPairedPort.setType(oiuPairedPort.getPortType());
        tpdPairedPort.setArrayName(oiuPairedPort.getNodeName());
        tpdPairedPort.setArrayUID(oiuPairedPort.getNodeWWN());
        tpdPairedPort.setOffline(oiuPairedPort.isOffline());
        
        return new TPDFederationPortPair(tpdPort, tpdPairedPort);
    }

    /**
     * Same six-field copy as each side of a pair, onto a fresh makeNone() port.
     */
    public static TPDPort convertOIUPortToTPDPort(OIUPort oiuPort) {
        TPDPort tpdPort = TPDPort.makeNone();
        tpdPort.setUID(oiuPort.getPortWWN());
        tpdPort.setName(oiuPort.getName());
        tpdPort.setType(oiuPort.getPortType());
        tpdPort.setArrayName(oiuPort.getNodeName());
        tpdPort.setArrayUID(oiuPort.getNodeWWN());
        tpdPort.setOffline(oiuPort.isOffline());
        return tpdPort;
    }

    /**
     * Same six fields as convertOIUPortToTPDPort, but the target is a new TPDFCPort; the ready,
     * free and controller node id values are not carried over.
     */
    public static TPDFCPort convertOIUPortToTPDFCPort(OIUPort oiuPort) {
        TPDFCPort tpdPort = new TPDFCPort();
        tpdPort.setUID(oiuPort.getPortWWN());
        tpdPort.setName(oiuPort.getName());
        tpdPort.setType(oiuPort.getPortType());
        tpdPort.setArrayName(oiuPort.getNodeName());
        tpdPort.setArrayUID(oiuPort.getNodeWWN());
        tpdPort.setOffline(oiuPort.isOffline());
        return tpdPort;
    }

	/**
	 * For each host key, converts every pair in list order into a TPDFederationPortPair, copying
	 * seven fields per port, overall state included. Example: a map {"h1": [p1, p2], "h2": []}
	 * yields {"h1": [t1, t2], "h2": []}, with t1 built from p1. The result is a HashMap, so its
	 * key iteration order may differ from the input's.
	 */
	public static Map<String, List<TPDFederationPortPair>> convertOIUAvailHostPortPairsMapToTPDMap(Map<String, List<OIUFederationPortPair>> availHostPortPairs) {
		// Only an alias; the input map is read and never modified.
		Map<String, List<OIUFederationPortPair>> oiuHostPortPairMap = availHostPortPairs; 
		Map<String, List<TPDFederationPortPair>> tpdHostPortPairMap = new HashMap<String, List<TPDFederationPortPair>>();
		Iterator<Map.Entry<String, List<OIUFederationPortPair>>> iterator = oiuHostPortPairMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<OIUFederationPortPair>> entry = iterator.next();
			String key = entry.getKey();
			List<OIUFederationPortPair> oiuHostPortPairsList = entry.getValue();
			List<TPDFederationPortPair> tpdHostPortPairsList = new ArrayList<TPDFederationPortPair>();
			Iterator<OIUFederationPortPair> oiuHostPortPairsListIterator = oiuHostPortPairsList.iterator();
			while (oiuHostPortPairsListIterator.hasNext()) {
				OIUFederationPortPair oiuHostPortPairs = oiuHostPortPairsListIterator.next();
				OIUPort oiuPort = oiuHostPortPairs.getPort();
				OIUPort oiuPairedPort = oiuHostPortPairs.getPairedPort();
				TPDPort tpdPort = TPDPort.makeNone();
				TPDPort tpdPairedPort = TPDPort.makeNone();
				tpdPort.setUID(oiuPort.getPortWWN());
				tpdPort.setName(oiuPort.getName());
				tpdPort.setType(oiuPort.getPortType());
				tpdPort.setOverallState(oiuPort.getStatus());
				tpdPort.setArrayName(oiuPort.getNodeName());
				tpdPort.setArrayUID(oiuPort.getNodeWWN());
				tpdPort.setOffline(oiuPort.isOffline());
				
				tpdPairedPort.setUID(oiuPairedPort.getPortWWN());
				tpdPairedPort.setName(oiuPairedPort.getName());
				tpdPairedPort.setType(oiuPairedPort.getPortType());
				tpdPairedPort.setOverallState(oiuPairedPort.getStatus());
				tpdPairedPort.setArrayName(oiuPairedPort.getNodeName());
				tpdPairedPort.setArrayUID(oiuPairedPort.getNodeWWN());
				tpdPairedPort.setOffline(oiuPairedPort.isOffline());

				TPDFederationPortPair tpdPortPair = new TPDFederationPortPair(tpdPort, tpdPairedPort);
				tpdHostPortPairsList.add(tpdPortPair);
			
			}
			
			// Put after the inner loop, so a key with an empty list still appears in the result.
			tpdHostPortPairMap.put(key, tpdHostPortPairsList);
		}
		
		return tpdHostPortPairMap;
	}

	/**
	 * Rebuilds the two-level map with the same keys. The offline flag is copied to each
	 * new port.
	 */
	public static Map<String, Map<Long, List<TPDPort>>> convertOIUAvailHostPortsMapToTPDMap(
			Map<String, Map<Long, List<OIUPort>>> availHostPorts) {
		
		Map<String, Map<Long, List<OIUPort>>> oiuHostPortMap = availHostPorts; 
		Map<String, Map<Long, List<TPDPort>>> tpdHostPortMap = new HashMap<String, Map<Long, List<TPDPort>>>();
		// Walks the outer host keys, then each inner Long key, and rebuilds each port list in the
		// same order.
		Iterator<Map.Entry<String, Map<Long, List<OIUPort>>>> iterator = oiuHostPortMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Map<Long, List<OIUPort>>> entry = iterator.next();
			String key = entry.getKey();
			Map<Long, List<OIUPort>> oiuPortMap = entry.getValue();
			Map<Long, List<TPDPort>> tpdPortMap = new HashMap<Long, List<TPDPort>>();
			Iterator<Map.Entry<Long, List<OIUPort>>> oiuPortMapIterator = oiuPortMap.entrySet().iterator();
			while (oiuPortMapIterator.hasNext()) {
				Map.Entry<Long, List<OIUPort>> entry2 = oiuPortMapIterator.next();
				Long key2 = entry2.getKey();
				List<OIUPort> oiuPortList = entry2.getValue();
				List<TPDPort> tpdPortList = new ArrayList<TPDPort>();
				for (OIUPort oiuPort : oiuPortList) {
					TPDPort tpdPort = TPDPort.makeNone();
					tpdPort.setUID(oiuPort.getPortWWN());
					tpdPort.setName(oiuPort.getName());
					tpdPort.setType(oiuPort.getPortType());
					// The overall state is copied here too, not only the offline flag.
					tpdPort.setOverallState(oiuPort.getStatus());
					tpdPort.setArrayName(oiuPort.getNodeName());
					tpdPort.setArrayUID(oiuPort.getNodeWWN());
					tpdPort.setOffline(oiuPort.isOffline());
					tpdPortList.add(tpdPort);
				}
				// Each inner Long key is carried over unchanged, and an empty port list still gets
				// an entry.
				tpdPortMap.put(key2, tpdPortList);
			}
			
			tpdHostPortMap.put(key, tpdPortMap);
		}
		
		return tpdHostPortMap;
	}

	/**
	 * Reverse of convertOIUAvailHostPortPairsMapToTPDMap: each port is rebuilt with type FC
	 * whatever its TPD type, with ready and free set to false, and with name, UIDs, array name,
	 * overall state and offline copied; the new pair then derives its own UID, name and array
	 * fields from these rebuilt ports.
	 */
	public static Map<String, List<OIUFederationPortPair>> convertTPDAvailHostPortPairsMapToOIUMap(Map<String, List<TPDFederationPortPair>> availHostPortPairs) {
		Map<String, List<TPDFederationPortPair>> tpdHostPortPairMap = availHostPortPairs;
		Map<String, List<OIUFederationPortPair>> oiuHostPortPairMap = new HashMap<String, List<OIUFederationPortPair>>();
		Iterator<Map.Entry<String, List<TPDFederationPortPair>>> iterator = tpdHostPortPairMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<TPDFederationPortPair>> entry = iterator.next();
			String key = entry.getKey();
			List<TPDFederationPortPair> tpdHostPortPairsList = entry.getValue();
			List<OIUFederationPortPair> oiuHostPortPairsList = new ArrayList<OIUFederationPortPair>();
			Iterator<TPDFederationPortPair> tpdHostPortPairsListIterator = tpdHostPortPairsList.iterator();
			while (tpdHostPortPairsListIterator.hasNext()) {
				TPDFederationPortPair tpdHostPortPairs = tpdHostPortPairsListIterator.next();
				TPDPort tpdPort = tpdHostPortPairs.getPort();
				TPDPort tpdPairedPort = tpdHostPortPairs.getPairedPort();
				// Arguments follow the OIUPort constructor order: the TPD UID goes to the port
				// WWN, the array UID to the node WWN and the array name to the node name.
				OIUPort oiuPort = new OIUPort(TPDPortType.FC, tpdPort.getName(), tpdPort.getUID(), tpdPort.getArrayUID(), tpdPort.getArrayName(), tpdPort.getOverallState(), false, tpdPort.isOffline(), false);
				OIUPort oiuPairedPort = new OIUPort(TPDPortType.FC, tpdPairedPort.getName(), tpdPairedPort.getUID(), tpdPairedPort.getArrayUID(), tpdPairedPort.getArrayName(), tpdPairedPort.getOverallState(), false, tpdPairedPort.isOffline(), false);

				// Must run after both ports exist, since the pair constructor reads their WWN,
				// name and node fields at once.
				OIUFederationPortPair oiuPortPair = new OIUFederationPortPair(oiuPort, oiuPairedPort);
				oiuHostPortPairsList.add(oiuPortPair);
				
			}
			
			oiuHostPortPairMap.put(key, oiuHostPortPairsList);
		}
		
		return oiuHostPortPairMap;
	}

	/**
	 * Applies the same FC, not-ready, not-free rebuild to every port of the two-level map; the
	 * Long keys are copied as keys only, so each new port's controller node id stays null.
	 */
	public static Map<String, Map<Long, List<OIUPort>>> convertTPDAvailHostPortsMapToOIUMap(
			Map<String, Map<Long, List<TPDPort>>> availHostPorts) {
		
		Map<String, Map<Long, List<TPDPort>>> tpdHostPortMap = availHostPorts; 
		Map<String, Map<Long, List<OIUPort>>> oiuHostPortMap = new HashMap<String, Map<Long, List<OIUPort>>>();
		Iterator<Map.Entry<String, Map<Long, List<TPDPort>>>> iterator = tpdHostPortMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Map<Long, List<TPDPort>>> entry = iterator.next();
			String key = entry.getKey();
			Map<Long, List<TPDPort>> tpdPortMap = entry.getValue();
			Map<Long, List<OIUPort>> oiuPortMap = new HashMap<Long, List<OIUPort>>();
			Iterator<Map.Entry<Long, List<TPDPort>>> tpdPortMapIterator = tpdPortMap.entrySet().iterator();
			while (tpdPortMapIterator.hasNext()) {
				Map.Entry<Long, List<TPDPort>> entry2 = tpdPortMapIterator.next();
				Long key2 = entry2.getKey();
				List<TPDPort> tpdPortList = entry2.getValue();
				List<OIUPort> oiuPortList = new ArrayList<OIUPort>();
				for (TPDPort tpdPort : tpdPortList) {
					OIUPort oiuPort = new OIUPort(TPDPortType.FC, tpdPort.getName(), tpdPort.getUID(), tpdPort.getArrayUID(), tpdPort.getArrayName(), tpdPort.getOverallState(), false, tpdPort.isOffline(), false);
					oiuPortList.add(oiuPort);
				}
				oiuPortMap.put(key2, oiuPortList);
			}
			
			oiuHostPortMap.put(key, oiuPortMap);
		}
		
		return oiuHostPortMap;
	}

    /**
     * Tests run top to bottom on the upper-cased text and the first substring match wins. Example:
     * "Red Hat Enterprise Linux 8" upper-cases to text containing "LINUX", so it returns LINUX;
     * "OpenVMS" matches none of the earlier tokens and reaches the "VMS" test, returning OPENVMS.
     */
    public static OperatingSystemsEnum getHostModeEnum(String os) {

        // Null is handled before any upper-casing, which would otherwise throw
        // NullPointerException.
        if (os == null) {
            return OperatingSystemsEnum.UNKNOWN;
        }

        if (os.toUpperCase().contains("HPUX"))
            return OperatingSystemsEnum.HP_UX;
        if (os.toUpperCase().contains("HP-UX"))
            return OperatingSystemsEnum.HP_UX;
        if (os.toUpperCase().contains("AIX"))
            return OperatingSystemsEnum.IBM_AIX;
        if (os.toUpperCase().contains("VMWARE"))
            return OperatingSystemsEnum.VMWARE;
        if (os.toUpperCase().contains("ESX"))
            return OperatingSystemsEnum.VMWARE;
        if (os.toUpperCase().contains("LINUX"))
            return OperatingSystemsEnum.LINUX;
        if (os.toUpperCase().contains("RED HAT ENTERPRISE LINUX"))
            return OperatingSystemsEnum.LINUX;
        // Catches names such as "RHEL 8" that contain none of the earlier tokens.
        if (os.toUpperCase().contains("RHE"))
            return OperatingSystemsEnum.LINUX;
        if (os.toUpperCase().contains("SUSE"))
            return OperatingSystemsEnum.LINUX;
        if (os.toUpperCase().contains("SOLARIS"))
            return OperatingSystemsEnum.SOLARIS;
        if (os.toUpperCase().contains("VMS"))
            return OperatingSystemsEnum.OPENVMS;
        // Only this inner test is case-sensitive and checks the original text: "Windows 2003
        // Server" gives WINDOWS, while "WINDOWS 2003" or "Windows Server 2012" gives
        // WINDOWS_SERVER_2008.
        if (os.toUpperCase().contains("WINDOWS"))
            if (os.contains("Windows 2003"))
                return OperatingSystemsEnum.WINDOWS;
            else
                return OperatingSystemsEnum.WINDOWS_SERVER_2008;
        // Unlike the tests above, these need the whole name to match, ignoring case: "MacOSX"
        // matches, while "Mac OS X 10.15" falls through to UNKNOWN.
        if (os.equalsIgnoreCase("macosx"))
            return OperatingSystemsEnum.APPLE_MAC_OS_X;
        if (os.equalsIgnoreCase("tru64"))
            return OperatingSystemsEnum.TRU64_UNIX;
        // Reached by non-null text that matched no token, for example "FreeBSD".
        return OperatingSystemsEnum.UNKNOWN;
    }
}
