/*
 * Static queries against a storage array through the shared MSAApi.connMgr, where each method
 * requests one command URL and picks named object groups out of the parsed response. getHostPorts
 * combines two queries. It reads controllers first to map each controller ID to its node WWN, then
 * builds a HostPortVO for each FC port, tied to its controller's node WWN. The methods keep no
 * state of their own.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApi;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApiConstants;
import com.zennoro.inform.oiu.oiusrcmsa.SrcVOInfo;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.WWN64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrayManager {

	/**
	 * Connects with an explicit address, session key and secure flag rather than an array ID.
	 * get(0) assumes at least one system-information object and throws IndexOutOfBoundsException
	 * on an empty list.
	 */
	public static MSAContainerObject getSystemdetails(String ip, String sessionKey, boolean secure) throws OIUException {

		String url = MSAApiConstants.SHOW_SYSTEM_DETAILS;
		MSAArrayResponse msa = MSAApi.connMgr.execRequest(ip, url, sessionKey, secure);

		return msa.getSpecificObjects("system-information").get(0);

	}

	/**
	 * Runs the same query addressed by array ID through executeRequest, and has the same
	 * first-object assumption.
	 */
	public static MSAContainerObject getSystemdetails(String arrayId) throws OIUException {

		String url = MSAApiConstants.SHOW_SYSTEM_DETAILS;
		MSAArrayResponse msa = MSAApi.connMgr.executeRequest(arrayId, url);

		return msa.getSpecificObjects("system-information").get(0);

	}

	public static List<MSAContainerObject> getControllers(String arrayId) throws OIUException {
		String url = MSAApiConstants.SHOW_CONTROLLERS;
		MSAArrayResponse msa = MSAApi.connMgr.executeRequest(arrayId, url);

		return msa.getSpecificObjects("controllers");

	}

	public static List<MSAContainerObject> getPorts(String arrayId) throws OIUException {
		String url = MSAApiConstants.SHOW_PORTS;
		MSAArrayResponse msa = MSAApi.connMgr.executeRequest(arrayId, url);

		return msa.getSpecificObjects("ports");

	}

	public static List<HostPortVO> getHostPorts(String arrayId) throws OIUException {

		List<HostPortVO> hostPorts = new ArrayList<HostPortVO>();

		Map<String, WWN64> ctrlWWNs = new HashMap<>();

		// Controllers must be read first, because each port finds its node WWN in this map by
		// controller name.
		List<MSAContainerObject> ctrlobjs = getControllers(arrayId);
		for (MSAContainerObject ctrlobj : ctrlobjs) {
			String ctrlName = ctrlobj.getValue("controller-id");
			WWN64 nodeWWN = SrcVOInfo.convStrToWWN64(ctrlobj.getValue("node-wwn"));
			ctrlWWNs.put(ctrlName, nodeWWN);
		}

		List<MSAContainerObject> objs = getPorts(arrayId);
		int count = 0;
		for (MSAContainerObject msa : objs) {
			// A port with no port-type passes the check below and is still reported.
			String portType = msa.getValue("port-type");

			// Only FC ports are reported as host ports.
			if (portType != null && !portType.contains("FC")) {
				continue;
			}

			com.zennoro.inform.oiu.objects.HostPortVO port = null;
			String friendlyName = msa.getValue("durable-id");

			String controller = msa.getValue("controller");

			// This is null when the port names a controller that was not listed. The port WWN
			// below is null when target-id is not 16 characters.
			WWN64 nodeWWN = ctrlWWNs.get(controller);

			WWN64 portWWN = SrcVOInfo.convStrToWWN64(msa.getValue("target-id"));

			com.zennoro.inform.oiu.utils.HostPortTypeEnum hostportenum = com.zennoro.inform.oiu.utils.HostPortTypeEnum.HOST_PORT;

			port = new HostPortVO(portWWN, nodeWWN, friendlyName, hostportenum);

			// The ID is a running index over reported ports only, so skipped non-FC ports do not
			// advance it and the third FC port gets 2. Every port is marked online, ready and
			// free.
			port.setControllerNodeID((long) (count++));
			port.setIsOffline(false);
			port.setIsReady(true);
			port.setIsFree(true);
			hostPorts.add(port);

		}
		return hostPorts;
	}

	public static String getFirmwareVersion(String arrayId) throws OIUException {
		String versionUrl = MSAApiConstants.SHOW_VERSIONS;

		MSAArrayResponse httpresponseversion = MSAApi.connMgr.executeRequest(arrayId, versionUrl);	
		// The bundle version comes from the first controller-a-versions object only, and an empty
		// list throws IndexOutOfBoundsException.
		return httpresponseversion.getSpecificObjects("controller-a-versions").get(0).getValue("bundle-version");
		
	}

}
