package com.zennoro.inform.comm.tcl;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.translator.creators.ObjectsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.CpgsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.VlunsCreator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostOsPersona;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.port.TPDNetPort;
import com.zennoro.inform.data.port.TPDPortLESB;
import com.zennoro.inform.data.port.TPDPortPersona;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.util.TPDStringUtil;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

	@Override
	public Map<TPDLpid, List<BigInteger>> getRemotePortWWNsNS(List<TPDLpid> lpids) {
		Map<TPDLpid, List<BigInteger>> retMap = new HashMap<>();
		List<BigInteger> remotePortWWNs;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			for (TPDLpid lpid : lpids) {
				remotePortWWNs = getRemotePortWWNsNS(cliSocket, lpid);
				// A null result means the command failed or returned nothing, so each port gets
				// one more attempt on the same socket. Ports that still fail are left out of the
				// map.
				if (remotePortWWNs == null) { //retry once
					remotePortWWNs = getRemotePortWWNsNS(cliSocket, lpid);
				}
				if (remotePortWWNs != null) {
					retMap.put(lpid, remotePortWWNs);
				}
			}
		}
		return retMap;
	}

	/**
	 * Returns null when the command fails or returns no rows. Otherwise it maps each virtual port
	 * WWN to the remote port WWNs seen behind it, in response order.
	 */
	private Map<BigInteger, List<BigInteger>> getRemoteVPortWWNs(TPDCliSocket cliSocket, TPDLpid lpid) {
		Map<BigInteger, List<BigInteger>> remotePortWWNsMap = new HashMap<>();

		//getportdev -all <port>
		TPDCliResponse getportdev = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_ALL.get().objectName(lpid).build());
		if (getportdev == null || !getportdev.isStateOK() || getportdev.isEmpty()) {
			return null;
		}

		//iterate the getportdev responses
		List<TclObjectList> objectLists = getportdev.getObjectsList();
		for (TclObjectList objectList : objectLists) {
			BigInteger virtualPortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList, "getportdevInd", "vpwwn");
			BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList, "getportdevInd", "portwwn");

			// Rows missing either WWN are skipped, so a virtual WWN with no complete row never
			// gets a key.
			if (remotePortWWN != null && virtualPortWWN != null) {
				if (!remotePortWWNsMap.containsKey(virtualPortWWN)) {
					remotePortWWNsMap.put(virtualPortWWN, new ArrayList<BigInteger>());
				}
				remotePortWWNsMap.get(virtualPortWWN).add(remotePortWWN);
			}

		}

		return remotePortWWNsMap;
	}

	@Override
	public Map<BigInteger, List<BigInteger>> getRemoteVPortWWNs(TPDLpid lpid) {
		Map<BigInteger, List<BigInteger>> remotePortWWNsMap = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			remotePortWWNsMap = getRemoteVPortWWNs(cliSocket, lpid);
		}
		return remotePortWWNsMap;
	}

	@Override
	public Map<TPDLpid, Map<BigInteger, List<BigInteger>>> getRemoteVPortWWNs(List<TPDLpid> portLpidList) {
		Map<TPDLpid, Map<BigInteger, List<BigInteger>>> retMap = new HashMap<>();
		Map<BigInteger, List<BigInteger>> remotePortWWNsMap;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			for (TPDLpid lpid : portLpidList) {
				remotePortWWNsMap = getRemoteVPortWWNs(cliSocket, lpid);
				// Ports whose query failed are omitted rather than mapped to null, so callers must
				// check for a missing key.
				if (remotePortWWNsMap != null) {
					retMap.put(lpid, remotePortWWNsMap);
				}
			}
		}
		return retMap;
	}

	
	/**
	 * Returns null when the array UID is unknown or the getpd command fails.
	 */
	@Override
	public List<TPDSystemDisk> getDisks() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse getpd = sendCommandQuiet(TclDynamicCommands.GET_PD.build());
		if (getpd != null && getpd.isStateOK()) {
			return createSysDisks(getpd.getObjectsList(), arrayUID);
		}
		return null;
	}

	@Override
	public List<TPDNetPort> getNetPorts() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse getnet = sendCommandQuiet(TclPrebuiltCommands.GET_NET);
		if (getnet != null && getnet.isStateOK()) {
			// Only the first object list of the getnet response is translated.
			return createNetPorts(getnet.getObjectList(0), arrayUID);
		}
		return null;
	}


	@Override
	public List<TPDPortLESB> getPortLESB(TPDLpid lpid) {
		TPDCliResponse getportlesb = sendCommandQuiet(TclDynamicCommands.GET_PORT_LESB.get().objectName(lpid).build());
		if (getportlesb != null && getportlesb.isStateOK()) {
			return createPortLESB(getportlesb.getObjectsList(), lpid);
		}
		return null;
	}

	@Override//Can return null if not available on a particular platform
	public Table<String, TPDDevType, TPDCapacity> getAllCapacity() {
		// The table is keyed by domain name and device type. A later row with the same pair
		// replaces the earlier one.
		Table<String, TPDDevType, TPDCapacity> all = HashBasedTable.create();
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse getsys = sendCommandQuiet(TclPrebuiltCommands.GET_SYS_CAPACITY);
		if (getsys == null || !getsys.isStateOK() || getsys.isEmpty()) {
			return null;
		}

		//TODO See if we should improve valid devType checking
		List<TPDDevType> availableDevTypes = super.getAvailableDevType();
		List<TclObjectList> domainCapacityLists = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getsys.getObjectList(0), "getsysInd", "capacity");

		if (domainCapacityLists == null) {
			return null;
		}

		domainCapacityLists.forEach((domainCapacityList) -> {
			boolean domainCapacity = true;
			String domainName = domainCapacityList.getName(0);

			// A "NODOMAIN" row carries the system-wide totals: it is flagged as not a domain
			// capacity and stored under the overall-domain key further down.
			if (TPDStringUtil.nonNullEquals(domainName, "NODOMAIN")) {
				domainCapacity = false;
				domainName = null;
			}
			else if (domainName == null) {
				domainName = TPDDomain.NAME_NONE;
			}

			// Index 0 of each domain list holds the domain name, so the per-device-type sublists
			// start at index 1.
			for (int j = 1; j < domainCapacityList.getPropertiesCount(); j++) {
				TclObjectList perDevTypeList = domainCapacityList.getList(j);
				if (perDevTypeList != null) {
					String devTypeTxt = perDevTypeList.getName(0);
					TPDDevType devType = getCapacityDevType(devTypeTxt);
					// UNKNOWN is the "SUM" summary row and is kept even though it never appears in
					// the available device types. Any other type is kept only when the array
					// reports it as available.
					if (devType != null && (devType == TPDDevType.UNKNOWN || availableDevTypes.contains(devType))) {
						// Each per-device-type list holds the type name at index 0 and its
						// capacity data list at index 1.
						TclObjectList perDevTypeDataList = perDevTypeList.getList(1);
						if (perDevTypeDataList != null) {
							TPDCapacity capacity = XmlObjectTranslator.makeObject(arrayUID, TPDCapacity.class, perDevTypeDataList, getXlatMetaData());
							capacity.setDevType(devType);
							capacity.setDomain(domainName);
							capacity.setDomainCapacity(domainCapacity);
							capacity.setArrayUID(arrayUID);
							TPDUidUtil.setUID(arrayUID, capacity);

							// A null domain name can only come from the "NODOMAIN" row, because a
							// missing name was already replaced by TPDDomain.NAME_NONE above.
							if (domainName == null) {
								all.put("SYSTEM_###_OVERALL_DOMAIN", devType, capacity);
							}
							else if(!domainName.trim().isEmpty()){
								all.put(domainName, devType, capacity);
							}
						}
					}
				}
			}
		});
		return all;
	}

	/**
	 * Always returns null; getAllCapacity supplies capacity data instead.
	 */
	@Override
	@Deprecated
	public List<TPDCapacity> getCapacity() {
		return null;
	}

	/**
	 * Always returns null; domain capacities appear as rows of getAllCapacity.
	 */
	@Override
	@Deprecated
	public List<TPDBaseObject> getDomainCapacity() {
		return null;
	}

	/**
	 * Maps the device-type text of a capacity row. Unrecognised text returns null so that row is
	 * skipped, while "SUM" becomes UNKNOWN so the summary row is kept.
	 */
	private TPDDevType getCapacityDevType(String devTypeTxt) {
		if (devTypeTxt == null) {
			return null;
		}
		switch (devTypeTxt) {
			case "FC":
				return TPDDevType.FC;
			case "NL":
				return TPDDevType.NL;
			case "SSD":
				return TPDDevType.SSD;
			case "SUM":
				// "SUM" value belongs to devtype value of Summary Capacity Row
				return TPDDevType.UNKNOWN;
			default:
				return null;
		}
	}

	@Override
	public List<TPDPortPersona> getPortPersona() {
		return getTclPersonaTracker().getPortPersonas(false);
	}

	@Override
	public List<TPDHost> getHosts() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = null;
		List<TclObjectList> gethostsetList = null;
		
		// Both commands share one socket that is closed before the responses are translated. A
		// failed gethostset only leaves the host-set list null, and the hosts are still returned.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			gethost = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_HOST_VERBOSE.build());
			if (super.isValidVersion("2.3.1", null)) { // gethostset command available in 2.3.1+
				TPDCliResponse gethostset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
				if (gethostset != null && gethostset.isStateOK()) {
					gethostsetList = gethostset.getObjectsList();
				}
			}
		}

		if (gethost != null && gethost.isStateOK()) {
			return createHosts(gethost.getObjectsList(), gethostsetList, arrayUID);
		}
		return null;
	}

	@Override
	public TPDHost getHost(String hostName) {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = null;
		List<TclObjectList> gethostsetList = null;
		
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			gethost = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_HOST_VERBOSE.get().objectName(hostName).build());
			if (super.isValidVersion("2.3.1", null)) { // gethostset command available in 2.3.1+
				TPDCliResponse gethostset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
				if (gethostset != null && gethostset.isStateOK()) {
					gethostsetList = gethostset.getObjectsList();
				}
			}
		}

		if (gethost != null && gethost.isStateOK()) {
			List<TPDHost> objs = createHosts(gethost.getObjectsList(), gethostsetList, arrayUID);
			// The host name filters the command to one host, so only the first created host is
			// returned. An empty result becomes null.
			if(objs == null || objs.size() == 0){
				return null;
			}
			return objs.get(0);
		}
		return null;
	}

	@Override
	public List<TPDHostPersona> getHostPersona() {
		return getTclPersonaTracker().getHostPersonas();
	}

	@Override
	public List<TPDHostOsPersona> getHostOs2PersonaList() {
		return getTclPersonaTracker().getHostOsPersonaMapping();
	}

	@Override
	public List<TPDHostPath> getHostPaths() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = sendCommandQuiet(TclDynamicCommands.GET_HOST.build());
		if (gethost != null && gethost.isStateOK()) {
			return createHostPaths(gethost.getObjectsList(), arrayUID);
		}
		return null;
	}

	@Override
	public List<TPDHostAgent> getHostAgents() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = sendCommandQuiet(TclDynamicCommands.GET_HOST.build());
		if (gethost != null && gethost.isStateOK()) {
			return createHostAgents(gethost.getObjectsList(), arrayUID);
		}
		return null;
	}

	/**
	 * Host, path and agent objects are all built from one verbose gethost response. Paths and
	 * agents are added only when non-empty, and the whole map is null if gethost fails.
	 */
	@Override
    @SuppressWarnings({"unchecked"})
	public <T extends TPDBaseObject> Map<Class, List<T>> getBatchedHostData() {
        Map<Class, List<T>> map = null;
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = null;
		List<TclObjectList> gethostsetList = null;
		
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			gethost = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_HOST_VERBOSE.build());
			if (super.isValidVersion("2.3.1", null)) { // gethostset command available in 2.3.1+
				TPDCliResponse gethostset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
				if (gethostset != null && gethostset.isStateOK()) {
					gethostsetList = gethostset.getObjectsList();
				}
			}
		}

		if (gethost != null && gethost.isStateOK()) {
			map = new HashMap<>();
			List<TPDHost> hosts = createHosts(gethost.getObjectsList(), gethostsetList, arrayUID);
			map.put(TPDHost.class, (List<T>)TPDCollectionUtil.convert(hosts));
			List<TPDHostPath> paths = createHostPaths(gethost.getObjectsList(), arrayUID);
			// createHostPaths and createHostAgents must return non-null lists here, or this
			// throws.
			if (!paths.isEmpty()) {
				map.put(TPDHostPath.class, (List<T>)paths);
			}
			List<TPDHostAgent> agents = createHostAgents(gethost.getObjectsList(), arrayUID);
			if (!agents.isEmpty()) {
				map.put(TPDHostAgent.class, (List<T>)agents);
			}
		}
		
        return map;
    }

	@Override
	public List<TPDVlun> getVluns(boolean active) {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		if (isValidVersion("3.1.3.60", null)) {
			return getVlunsScaled(arrayUID, active);
		}
		return getVluns(arrayUID, active);
	}

	private List<TPDVlun> getVluns(String arrayUID, boolean active) {
		TPDCliResponse getvlun = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			getvlun = cliSocket.sendCommandQuiet(active ? TclDynamicCommands.GET_VLUN_ACTIVE.build() : TclDynamicCommands.GET_VLUN_TEMPLATE.build());
			if (getvlun == null || !getvlun.isStateOK()) {
				return null;
			}

			ObjectsCreator<TPDVlun> objectsCreator = new VlunsCreator(arrayUID, getXlatMetaData());
			List<TPDVlun> objects = objectsCreator.makeObjects(getvlun.getObjectsList());
			setUIDs(cliSocket, objects, arrayUID);
			return objects;
		}
	}

	private List<TPDVlun> getVlunsScaled(String arrayUID, boolean active) {
		return getVlunsScaled(arrayUID, active, false);
	}

	private List<TPDVlun> getVlunsScaled(String arrayUID, boolean active, boolean vvolVlun) {
		List<TPDVlun> totalObjects = new ArrayList<>();
		long cursorId = 0;
		TPDCliResponse getvlun = null;
		ObjectsCreator<TPDVlun> objectsCreator = new VlunsCreator(arrayUID, getXlatMetaData());
		
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			// page through the results until the server returns a zero cursor
			do {
				TclServerCommand command = formatGetVlunsCommand(active, vvolVlun, objectsCreator.getSlicingFields(), cursorId);
				getvlun = cliSocket.sendCommandQuiet(command);
				if (getvlun != null && getvlun.isStateOK()) {
					List<TclObjectList> objectsLists = getvlun.getObjectsList();

					//TODO - refactor
					if (objectsLists != null && !objectsLists.isEmpty()) {
						TclObjectList objectsList = objectsLists.get(0);
						List<TPDVlun> objects = objectsCreator.makeObjects(objectsList.getLists(0));
						if (!objects.isEmpty()) {
							setUIDs(cliSocket, objects, arrayUID);
							totalObjects.addAll(objects);
						}
						// Element 1 of the first object list holds the next cursor. If a page has
						// no object lists, the cursor stays unchanged and the same command is sent
						// again.
						cursorId = objectsList.getLong(1);
					}
				} else {
					return null;
				}
			}
			while (cursorId != 0);
		}
		
		return totalObjects;
	}


	/**
	 * Volume and host UIDs are looked up on the caller's socket, so this must run while that
	 * socket is still open.
	 */
	private void setUIDs(TPDCliSocket cliSocket, List<TPDVlun> objects, String arrayUID) {

		for (TPDVlun object : objects) {
			TPDUidUtil.setUID(arrayUID, object, getVlunVolumeUID(cliSocket, object.getVolumeName()), getVlunHostUID(cliSocket, object.getHostName()));
		}
	}

	private TclServerCommand formatGetVlunsCommand(boolean active, boolean includeVvol, List<String> slicingFields, long cursorId) {

		TclCommandBuilder command = active ? TclDynamicCommands.GET_VLUN_ACTIVE.get() : TclDynamicCommands.GET_VLUN_TEMPLATE.get();

		// The sub-LUN filter is only added from 3.2.2 on. Older arrays get no filter, so vvolVlun
		// has no effect there.
		if (isValidVersion("3.2.2", null)) {
			if (includeVvol) {
				command.parameter("-filter", "issublun=Yes");
			}
			else {
				command.parameter("-filter", "issublun=No");
			}
		}

		command.slicing(slicingFields, cursorId);
		return command.build();
	}

	@Override
	public List<TPDCpg> getCpgs() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse getcpg = null;
		
		// The CPG creator needs the latest volume scan time per CPG, which is read on the same
		// open socket before the CPGs are translated.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			getcpg = cliSocket.sendCommandQuiet(buildgetcpgcommand());
			if (getcpg != null && getcpg.isStateOK()) {
				CpgsCreator objectCreator = new CpgsCreator(arrayUID, getXlatMetaData(), getLatestVolumeDdrScanTimePerCPG(cliSocket));
				return createCpgs(getcpg.getObjectsList(), arrayUID, objectCreator);
			}
		}
		
		return null;
	}

}
