/*
 * Reads hosts, host groups, initiators and their volume mappings from an MSA or P2000 array
 * through MSAApi.connMgr requests and turns them into SrcHostVO objects carrying SrcLUNVO
 * presentations. Each get method builds a request path from an MSAApiConstants prefix plus an
 * identifier, and the detail builders read the returned container and base objects by property
 * name. iSCSI hosts get no WWNs or presentations and are flagged MSA_ISCSI_PRESENTATION instead.
 * The P2000 methods use their own paths and property names, and createP2000Hosts and
 * getHostWithSpecificInitiators match existing hosts against a list of peer port WWNs.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.VolumeID;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApi;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApiConstants;
import com.zennoro.inform.oiu.oiusrcmsa.SrcVOInfo;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HostManager {
    protected static Logger logger = Logger.getLogger(HostManager.class);


    /**
     * A non-empty name fetches that one host. An empty name fetches all hosts and groups, then
     * calls this method once per member of each real group and appends that member's host object,
     * so a listing with three grouped hosts costs four requests. hostName must not be null, as
     * equals is called on it.
     */
    public static MSAArrayResponse getHostObjects(String arrayId, String hostName) throws OIUException {
        MSAArrayResponse response;
        String url;
        if (!hostName.equals("")) {
            hostName = MSAApiConstants.handleSpaceInURL(hostName);
            url = MSAApiConstants.SHOW_HOST + hostName;
        } else {
            url = MSAApiConstants.SHOW_HOSTS_AND_GROUPS;
            response = MSAApi.connMgr.executeRequest(arrayId, url);

            List<MSAContainerObject> hostContainerObjects = response.getObjects();

            // add the hosts of every real host group to the ungrouped hosts
            for (MSAContainerObject hostGroupObjects : response.getSpecificObjects("host-group", false)) {

                if(hostGroupObjects.getValue("serial-number").equals("UNGROUPEDHOSTS")){
                    continue;
                }

                for (MSABaseObject hostInHostGroupObject : hostGroupObjects.getBaseObjects()) {

                    // Only the first host object of each single-host response is taken, so every
                    // member name must return at least one.
                    MSAContainerObject hostObject = getHostObjects(arrayId, hostInHostGroupObject.getValue("name")).getSpecificObjects("host").get(0);

                    hostContainerObjects.add(hostObject);

                }
            }

            // The list from getObjects is changed in place and set back, so the response holds the
            // original objects followed by the fetched group members.
            response.setObjects(hostContainerObjects);
            return response;
        }

        response = MSAApi.connMgr.executeRequest(arrayId, url);
        return response;
    }

    public static MSAArrayResponse getHostGroupObjects(String arrayId, String hostGroupName) throws OIUException {
        hostGroupName = MSAApiConstants.handleSpaceInURL(hostGroupName);
        return MSAApi.connMgr.executeRequest(arrayId, MSAApiConstants.SHOW_HOST_GROUP + hostGroupName);
    }

    public static MSAArrayResponse getInitiatorObjects(String arrayId, String initName) throws OIUException {
        initName = MSAApiConstants.handleSpaceInURL(initName);
        String url = MSAApiConstants.SHOW_INITIATORS;
        url = url + initName;
        return MSAApi.connMgr.executeRequest(arrayId, url);
    }

    /**
     * The .*.* wildcard suffix goes after the encoded group name. Only the volume-view entries of
     * the first host-group-view are returned, and an empty list comes back when there is no such
     * view.
     */
    public static List<MSABaseObject>  getVolMappedToHostGroup(String arrayId, String hostGroupName) throws OIUException{
    	hostGroupName = MSAApiConstants.handleSpaceInURL(hostGroupName);
    	String url = MSAApiConstants.SHOW_HOST_MAPS + hostGroupName + ".*.*";

    	List<MSAContainerObject> hostGroupMappedObject = MSAApi.connMgr.executeRequest(arrayId, url).getSpecificObjects("host-group-view", false);

        List<MSABaseObject> volMappedToHostGroup = new ArrayList<>() ;
        if(hostGroupMappedObject.size()>0){
        	volMappedToHostGroup = hostGroupMappedObject.get(0).getSpecificBaseObjects("volume-view", false);
        }

    	return volMappedToHostGroup;
    }

    public static MSAArrayResponse getHostMap(String arrayId, String hostId) throws OIUException {
        hostId = MSAApiConstants.handleSpaceInURL(hostId);
        String url = MSAApiConstants.SHOW_HOST_MAPS + hostId;
        return MSAApi.connMgr.executeRequest(arrayId, url);
    }

    /**
     * Builds a SrcHostVO for a single initiator, using its id both as the host id and as its one
     * WWN, and its nickname as the name. For FC, presentations are read only when requested and
     * mapped is Yes. The host map for the id is fetched and the initiator-view with that id is
     * picked. Each entry with a LUN becomes a SrcLUNVO whose last argument is the initiator id.
     */
    public static SrcHostVO getInitiatorDetails(String arrayId, MSAContainerObject hostObjects, boolean getPresentations) throws OIUException  {

    	List<SrcLUNVO> presentations = new ArrayList<>();
        List<WWN64> wwns = new ArrayList<>();
        MigrationEligibilityStatusEnum  migStatus = MigrationEligibilityStatusEnum.ELIGIBLE;
        String mapped = hostObjects.getValue("mapped");
        String id = hostObjects.getValue("id");
        String name = hostObjects.getValue("nickname");
        HostTypeEnum hosttype = MSAApiConstants.getHostType(hostObjects.getValue("host-bus-type"));

        if(hosttype.equals(HostTypeEnum.ISCSI)){
        	migStatus = MigrationEligibilityStatusEnum.MSA_ISCSI_PRESENTATION;
        }else{
        	wwns.add(SrcVOInfo.convStrToWWN64(id));
         	if (getPresentations && mapped.equals("Yes")) {
         		MSAContainerObject initiatorObj = getHostMap(arrayId, id).getSpecificPropertyValueObject("initiator-view", "id",id, false);
         		for (MSABaseObject baseObj : initiatorObj.getBaseObjects()) {
	                    String lun = baseObj.getValue("lun");
	                    // Entries without a LUN number are skipped, so Integer.parseInt is never
	                    // given an empty string.
	                    if (lun.isEmpty()) {
	                        continue;
	                    }
	                    int lunid = Integer.parseInt(lun);
	                    String volumeId = baseObj.getValue("volume-serial");
	                    SrcLUNVO srcLUNVO = new SrcLUNVO(baseObj.getValue("volume"), name, lunid,new VolumeID(volumeId), id);
	                    srcLUNVO.setHostType(OperatingSystemsEnum.UNKNOWN.name());
	                    List<String> wwnsStr = new ArrayList<>();
	                    wwnsStr.add(SrcVOInfo.convStrToWWN64(id).toNonHyphenString());
	                    presentations.add(srcLUNVO);
	                }
	        }

      	}
         logger.info("Returning MSA Initiator");
        return new SrcHostVO(id, arrayId, name, wwns, OperatingSystemsEnum.UNKNOWN,hosttype, presentations, name, "", "", migStatus);
    }

    /**
     * Appends one SrcLUNVO per volume entry that has a LUN, named after the host and keyed by the
     * volume serial. Each gets a port WWN list built from all initiators of hostObjects: two
     * initiators and three volumes give three entries, each with both hyphen-free WWNs. Callers
     * pass in their own list, so repeated calls add to it.
     */
    public static void preparePresentationList(List<MSABaseObject> volumeMappedObject, List<SrcLUNVO> presentations, String hostName, MSAContainerObject hostObjects ) throws OIUException{
    	for (MSABaseObject baseObj : volumeMappedObject) {
            String lun = baseObj.getValue("lun");
            if (lun.isEmpty()) {
                continue;
            }
            int lunid = Integer.parseInt(lun);
            String volumeId = baseObj.getValue("volume-serial");
            SrcLUNVO srcLUNVO = new SrcLUNVO(baseObj.getValue("volume"), hostName, lunid,new VolumeID(volumeId), volumeId);
            srcLUNVO.setHostType(OperatingSystemsEnum.UNKNOWN.name());

            // The WWN list is rebuilt for every volume, so each SrcLUNVO holds its own list
            // instance.
            List<MSABaseObject> initiators = hostObjects.getBaseObjects();
            List<String> wwnsStr = new ArrayList<>();
            for (MSABaseObject initiator: initiators){

            	wwnsStr.add(SrcVOInfo.convStrToWWN64(initiator.getValue("id")).toNonHyphenString());
            }
            srcLUNVO.setPortWWNs(wwnsStr);
            presentations.add(srcLUNVO);
        }
    }

   /**
    * Builds a SrcHostVO for a named host whose initiators are its child objects, with the host
    * name serving as both id and display name. The bus type comes from the first initiator, so the
    * host needs at least one. For FC, every initiator id becomes a WWN. The host's mappings are
    * read with a hostName.* pattern, both to check consistency and, when requested, to collect
    * presentations from the host and its group.
    */
   public static SrcHostVO getHostDetails(String arrayId, MSAContainerObject hostObjects, boolean getPresentations) throws OIUException  {

       List<SrcLUNVO> presentations = new ArrayList<>();
   		List<WWN64> wwns = new ArrayList<>();
   		HostTypeEnum hosttype = HostTypeEnum.UNKNOWN;
   		String hostName = hostObjects.getValue("name");
   		List<MSABaseObject> initiators = hostObjects.getBaseObjects();
        hosttype = MSAApiConstants.getHostType(initiators.get(0).getValue("host-bus-type"));
        MigrationEligibilityStatusEnum migStatus = MigrationEligibilityStatusEnum.ELIGIBLE;


        if(hosttype.equals(HostTypeEnum.ISCSI)){
        	migStatus = MigrationEligibilityStatusEnum.MSA_ISCSI_PRESENTATION;
        }else{
        	for (MSABaseObject initiator: initiators){
        		wwns.add(SrcVOInfo.convStrToWWN64(initiator.getValue("id")));
         	}

	        MSAArrayResponse resp;
	    	resp = getHostMap(arrayId, hostName+".*");
	    	// The hosts-view is picked by the same pattern string that was sent, and the volume
	    	// and initiator lookups below read from that view.
	    	MSAContainerObject volMap = resp.getSpecificPropertyValueObject("hosts-view", "host-name", hostName + ".*", false);

	    	// Any initiator-view, whether nested in the host's view or at the top level of the
	    	// response, sets MSA_INCONSISTENT_HOST_GROUP_MAPPING. Presentations are still
	    	// collected afterwards.
	    	if(volMap.getSpecificBaseObjects("initiator-view", false).size()>0 || resp.getSpecificObjects("initiator-view", false).size() > 0){
	    		logger.info("Inconsistent mapping between Initiators of same host group: " + hostName);
	    		migStatus = MigrationEligibilityStatusEnum.MSA_INCONSISTENT_HOST_GROUP_MAPPING;
	    	}

		    if (getPresentations) {

		    	// get volumes mapped to hosts
		    	preparePresentationList(volMap.getSpecificBaseObjects("volume-view", false),presentations,hostName, hostObjects );

		    	// get volumes mapped to hostgroups
		    	String hostGroupId = hostObjects.getValue("host-group");
		    	// For UNGROUPEDHOSTS only the host's own mappings are collected.
		    	if(!hostGroupId.equals("UNGROUPEDHOSTS")){
		    		// The host-group value is a serial number, so the group name is found by
		    		// scanning a full host and group listing, which itself costs one extra request
		    		// per grouped host.
		    		String hostGroupName = HostManager.getHostObjects(arrayId, "").getSpecificPropertyValueObject("host-group", "serial-number",hostGroupId).getValue("name");
		    		List<MSABaseObject> hostGroupMapObject = getVolMappedToHostGroup(arrayId, hostGroupName);
		    		preparePresentationList(hostGroupMapObject,presentations,hostName, hostObjects );
		    	}
		   }
	   }
        logger.info("Returning MSA Host ");
		return new SrcHostVO(hostName, arrayId, hostName, wwns, OperatingSystemsEnum.UNKNOWN,hosttype, presentations, hostName, "", "", migStatus);
    }


    /**
     * Synchronized on the class, so concurrent calls in this process send their requests one at a
     * time. The name and the hyphen-free WWN are placed in the SET_INITIATOR path.
     */
    public synchronized static void setInitiator(String arrayId, String Name, WWN64 initiatorWWN) throws OIUException {
        String url;
        url = MSAApiConstants.SET_INITIATOR + Name + "/id/" + initiatorWWN.toNonHyphenString();
        MSAApi.connMgr.executeRequest(arrayId, url);
    }


    /**
     * Each returned hosts object is later matched on its host-id value.
     */
    public static List<MSAContainerObject> getAllP2000Hosts(String arrayId) throws OIUException {
        return MSAApi.connMgr.executeRequest(arrayId, MSAApiConstants.SHOW_P2000_INITIATORS).getSpecificObjects("hosts");

    }

    public static MSAArrayResponse getP2000HostMap(String arrayId, String hostId) throws OIUException {
        String url = MSAApiConstants.SHOW_P2000_HOST_MAPS + hostId;
        return MSAApi.connMgr.executeRequest(arrayId, url);
    }

    /**
     * Works like getInitiatorDetails but reads host-id, host-name and host-mapped, and takes the
     * host-view with the matching id from SHOW_P2000_HOST_MAPS. Each SrcLUNVO also gets the host's
     * own WWN as its single port WWN.
     */
    public static SrcHostVO getP2000HostDetails(String arrayId, MSAContainerObject hostObjects, boolean getPresentations) throws OIUException  {

    	MigrationEligibilityStatusEnum  migStatus = MigrationEligibilityStatusEnum.ELIGIBLE;
    	List<WWN64> wwns = new ArrayList<>();
    	List<SrcLUNVO> presentations = new ArrayList<>();
        String mapped = hostObjects.getValue("host-mapped");
        String id = hostObjects.getValue("host-id");
        String name = hostObjects.getValue("host-name");

        HostTypeEnum hosttype = MSAApiConstants.getHostType(hostObjects.getValue("host-bus-type"));

        if(hosttype.equals(HostTypeEnum.ISCSI)){
        	migStatus = MigrationEligibilityStatusEnum.MSA_ISCSI_PRESENTATION;
        }else{
        	wwns.add(SrcVOInfo.convStrToWWN64(id));
         	if (getPresentations && mapped.equals("Yes")) {
         	    MSAArrayResponse arrayResponse = MSAApi.connMgr.executeRequest(arrayId, MSAApiConstants.SHOW_P2000_HOST_MAPS+id);
                MSAContainerObject initiatorObj = arrayResponse.getSpecificPropertyValueObject("host-view", "id",id, false);
         		for (MSABaseObject baseObj : initiatorObj.getBaseObjects()) {
	                    String lun = baseObj.getValue("lun");
	                    if (lun.isEmpty()) {
	                        continue;
	                    }
	                    int lunid = Integer.parseInt(lun);
                        String volumeId = baseObj.getValue("volume-serial");
                        SrcLUNVO srcLUNVO = new SrcLUNVO(baseObj.getValue("volume-name"), name, lunid,new VolumeID(volumeId), id);
                        srcLUNVO.setHostType(OperatingSystemsEnum.UNKNOWN.name());
                        List<String> wwnsStr = new ArrayList<>();
                        wwnsStr.add(SrcVOInfo.convStrToWWN64(id).toNonHyphenString());
                        srcLUNVO.setPortWWNs(wwnsStr);
	                    presentations.add(srcLUNVO);
	            }

	        }

      	}
         logger.info("Returning MSA Initiator");
        return new SrcHostVO(id, arrayId, name, wwns, OperatingSystemsEnum.UNKNOWN,hosttype, presentations, name, "", "", migStatus);
    }

    /**
     * Scans the full P2000 listing for the host-id and returns that host without presentations.
     * When nothing matches, it logs and throws OIUException with OIUERRMSA0077.
     */
    public static SrcHostVO getSpecificP2000Host(String arrayId, String hostID) throws OIUException{

		List<MSAContainerObject> hostObjs = getAllP2000Hosts(arrayId);
        for (MSAContainerObject host : hostObjs) {
        	if(host.getValue("host-id").equals(hostID)){
        		return getP2000HostDetails(arrayId, host, false);
        	}
        }
    	logger.error("Host " + hostID + " does not exist for array "+ arrayId);
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMSA0077"));

    }
    /**
     * Returns the first examined host whose WWNs include every peer port WWN, or null when no
     * examined host holds any of them. A host holding some but not all of them throws
     * OIUERRMSA0075 at once, even if a later host would match fully. With an empty peer list, the
     * first examined host matches, since zero found equals zero wanted.
     */
    public static SrcHostVO getHostWithSpecificInitiators(MSAApiConstants.MSAModelType model, List<SrcHostVO> hosts, List<WWN64> peerPortWWNs) throws OIUException{
        for (SrcHostVO srcHost : hosts) {
            List<WWN64> initiatorsInHost = srcHost.getPortWWNs();
            String hostName = srcHost.getName();
            String hostId = srcHost.getId();
            // single initiators without a host of their own are skipped, except on P2000
            if(initiatorsInHost.size() != 1 || hostName.equals(hostId) || model.equals(MSAApiConstants.MSAModelType.P2000)){
                int peerPortsInExistingHost = 0;
                for (WWN64 peerPortWWN : peerPortWWNs) {
                	if (initiatorsInHost.contains(peerPortWWN)) {
                        peerPortsInExistingHost++;
                    }
                }
                if (peerPortsInExistingHost == peerPortWWNs.size()) {
                    return srcHost;
                }
                if (peerPortsInExistingHost != 0) {
                    logger.error("One of the Peer Port Initiator is already a part of some host.");
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMSA0075"));
                }
            }
        }
        return null;
    }

	/**
	 * Finds the P2000 hosts whose host-id equals a peer port WWN, names any unnamed one through
	 * SET_P2000_HOST_NAME, and returns their details without presentations. The map is
	 * case-insensitive, so a host-id in another letter case still matches the hyphen-free WWN
	 * string. Finding none throws OIUERRMSA0077.
	 */
	public static List<SrcHostVO> createP2000Hosts(String arrayId, String hostName, List<WWN64> peerPortWWNs, String migrationId, Map<String, List<SrcHostVO>> p2000HostGroupMap) throws OIUException {
		Map<String, WWN64> wwnMapping = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		logger.info("MSAMSA In p2000 create host");
        for (WWN64 portWWN : peerPortWWNs) {
            wwnMapping.put(portWWN.toNonHyphenString(), portWWN);
        }
        logger.info("MSAMSA peer port WWNs are " + wwnMapping.keySet().toString());
        List<SrcHostVO> hosts = new ArrayList<>();
        List<MSAContainerObject> hostObjs = getAllP2000Hosts(arrayId);
        for (MSAContainerObject hostObj : hostObjs) {
            String hostWWN = hostObj.getValue("host-id");
            logger.info("MSAMSA hostWWN is "+ hostWWN);
            if (wwnMapping.containsKey(hostWWN)) {
            	if(hostObj.getValue("host-name").equals("")){
            		String url = MSAApiConstants.SET_P2000_HOST_NAME + hostWWN+"/";
            		// name the unnamed host from the first 12 characters of the host name and three characters of its WWN
                    url = url + hostName.substring(0,12) + hostWWN.substring(1,4);
					// For example, hostName migrationhost01 with host-id 21000024FF000001 gives
					// migrationhos100. hostName needs at least 12 characters and the host-id at
					// least 4.
					logger.info("create host url is : " + url);
                    MSAApi.connMgr.executeRequest(arrayId, url);
            	}
            	logger.info("MSAMSA getting host details");
                hosts.add(getP2000HostDetails(arrayId, hostObj, false));
            }
        }
        if (hosts.size() > 0) {
         	for (SrcHostVO host : hosts) {
        		// Every arrayId_hostId key maps to the same list instance, so each host can reach
        		// all hosts created with it.
        		p2000HostGroupMap.put(arrayId+"_"+host.getId(), hosts);
        	}
            return hosts;
        }else{
       	 	logger.error("Could not get 3PAR host for array " + arrayId);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMSA0077"));
        }
	}

}
