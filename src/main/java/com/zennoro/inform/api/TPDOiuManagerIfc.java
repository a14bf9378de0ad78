package com.zennoro.inform.api;

import com.hp.tpd.share.ServerConfig;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDConnectResponse;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.oiu.OIUFederationPortsMap;
import com.zennoro.inform.data.oiu.OIUPort;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.oiu.objects.HostandHostset;
import com.zennoro.inform.oiu.objects.OIUTrustedCredentials;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.OiuMigrationSourceItem;
import com.zennoro.inform.oiu.objects.OiuMigrationSourceObject;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides methods for operating between storage arrays from an 'existing' array to another 'existing'
 * array.
 *
 *
 */
public interface TPDOiuManagerIfc extends TPDNotificationManagerIfc {

	/**
	 * Read once from server config when the interface is loaded; defaults to false, so XP support
	 * stays off unless configured.
	 */
	boolean IS_XP_SUPPORTED =
			ServerConfig.getValueAsBoolean("federation.supportXP",
					false);

	/**
	 * Same pattern for MSA support: read once at load, false unless configured.
	 */
	boolean IS_MSA_SUPPORTED =
			ServerConfig.getValueAsBoolean("federation.supportmsa",
					false);

    /**
     * Returns a collection of accessible OIU systems that have been trusted
     * @return names of the accessible systems
     */
    Collection<String> getAccessibleOIUSystems();

    /**
     * Returns a system (OIUStorageArray) based on the specified system name
     * @param systemName The name of the system
     * @return {@link OIUStorageArray}
     */
    OIUStorageArray getAccessibleOIUSystem(String systemName);

    /**
     * Returns trusted credentials for the specified system name
     * @param systemName The name of the system
     * @return {@link OIUTrustedCredentials}
     */
    OIUTrustedCredentials getAccessibleOIUSystemCredentials(String systemName);

    /**
     * Returns a list of available ports for the specified storage system
     * @param systemName The name of the system
     * @return List of valid ports that can be used for the storage system
     */
    OIUFederationPortsMap getAvailOIUSystemPorts(String systemName);

    /**
     * Verifies that the specified port can be used for migration
     * @param systemName The system name associated with the port
     * @param portName The name of the port
     * @return The vaid port on success or null on failure
     */
    OIUPort validateOIUPort(String systemName, String portName);

    /**
     * Configures a system's ports for migration; the method string and newMgmt flag go through as
     * given.
     */
    void configureMigrationOIUSystemPorts(String systemName, String tpdSystem, String method, boolean newMgmt);

    /**
     * Retrieves the ports that can be used for migrating hosts
     * @param systemName The system name
     * @return
     */
    List<TPDLpid> getOIUSystemHostPorts(String systemName);

    /**
     * Ports of a system keyed by string; takes the node ports that already exist.
     */
    Map<String, OIUPort> getOIUSystemPorts(String systemName, List<String> existingNodePorts);

    /**
     * Reserved for cleanup. Do not use.
     * @param systemName The ID of the system
     */
    void cleanup(String systemName);

    /**
     * Remove the specified hosts which have a group parameter set as the migration method
     * This should be called upon completion, i.e. complete method of the migration method.
     * @param systemName
     * @param wwns
     * @throws OIUException
     */
    void removeInformHost(String systemName, List<String> wwns) throws OIUException;

    /**
     * Creates a dummy host in the destination system using the provided wwpns and host mode.
     *
     * @param systemName
     * @param hostMode
     * @param portPolicy
     * @throws OIUException
     */
    void createDestInformHost(String systemName, String hostMode, Map<String,List<String>>  portPolicy)
            throws OIUException;

    /**
     * Removes stored authentication for the named system.
     */
    void deleteAuthentication(String systemName) throws OIUException;

    /**
     * Connect to a system using the specified trusted credentials, e.g. authentication via username and
     * password or via server key.
     * 
     * @param credentials
     * @throws OIUException
     */
    TPDConnectResponse connectToExternalSource(OIUTrustedCredentials credentials)
            throws OIUException;

    /**
     * Disconnect from an external system but does not delete trusted credentials.
     * 
     * @param credentials
     * @throws OIUException
     */
    void disconnectExternalSource(OIUTrustedCredentials credentials)
            throws OIUException;

    /**
     * Removes an accessible system by its trusted credentials.
     */
    void removeAccessibleSystem(OIUTrustedCredentials credentials)
            throws OIUException;

    /**
     * Source-side queries for a named system and array; includeDetails asks for full details.
     */
    List<SrcHostVO> getAllHosts(String systemName,
                                           String arrayName, boolean includeDetails) throws OIUException;

    /**
     * Host sets keyed by string.
     */
    Map<String, ObjectSet> getAllHostSets(String systemName,
                                                          String arrayName, boolean includeDetails) throws OIUException;

    /**
     * Domain sets for the given system and array.
     */
    List<TPDObjectSet> getAllDomainSets(String systemName,
                                                   String arrayName, boolean includeDetails) throws OIUException;

    /**
     * Source volumes; takes a system id rather than a name.
     */
    List<SrcVolumeVO> getOIUAllSourceVolumes(String systemId, String sourceArrayName, boolean includeDetail) throws OIUException;

    /**
     * Volume sets keyed by string.
     */
    Map<String, ObjectSet> getAllVVSets(String systemName,
                                                        String arrayName, boolean includeDetails) throws OIUException;

    /**
     * Retrieves details for the specified object item. For example, if requesting a host then a list of
     * available source volumes and host paths will be retrieved. Details are separated into collections
     * if source arrays and / or volumes are found.
     * 
     * @param systemName
     * @param arrayName
     * @param objectItem
     * @param objectList
     * @param wwns
     * @param refresh
     * @return
     * @throws OIUException
     */
    OiuMigrationSourceItem getOIUMigrationSourceItemDetails(String systemName,
                                                            String arrayName, String objectItem,
                                                            List<String> objectList, Set<WWN64> wwns,
                                                            boolean refresh) throws OIUException;

    /**
     * Presents volumes to a host, returning a string map; the longer overload further down also
     * takes LUN numbers and host options.
     */
    Map<String, String> presentVolumesToHost(final String systemName,
                                             final String hostName, final List<String> volumes)
            throws OIUException;

    /**
     * Unpresents volumes from a host; an overload further down also takes LUN numbers.
     */
    Map<String, String> unpresentVolumesFromHost(String systemName,
                                                 String hostName, List<String> volumeList)
            throws OIUException;

    /**
     * Hosts and host sets together for one array.
     */
    List<HostandHostset> getAllHostnHostset(
            String systemName, String arrayName) throws OIUException;

    /**
     * Several unpresent variants follow, for volume or volume set against host or host set; each
     * takes a system name first.
     */
    void unpresentVolumesSetFromHost(String systemName, String name,
                                     List<String> hostsetList) throws OIUException;

    /**
     * Volume size in bytes; declares no checked exception.
     */
    long getVolumeSizeInBytes(String systemName, String volumeName);

    /**
     * Stores a certificate the caller has validated, then connects with the credentials.
     */
    void storeValidatedCertificateAndConnect(OIUTrustedCredentials trustCred)
            throws OIUException;

    /**
     * Fetches the certificate a caller must validate before storeValidatedCertificateAndConnect.
     */
    TPDCertificate getCertificateToValidate(String systemName);

    /**
     * Removes a stored certificate by id.
     */
    void removeCertificate(String id);

    /**
     * Unpresents a volume set from a host set.
     */
    void unpresentVolumeSetFromHostSet(String systemName, String agentName,
                                       String hostSetName) throws OIUException;

    /**
     * Unpresents a volume from a host set.
     */
    void unpresentVolumeFromHostSet(String systemName, String name,
                                    String hostSetName) throws OIUException;

    /**
     * Adds LUN numbers and static host options to the shorter overload.
     */
    Map<String, String> presentVolumesToHost(String systemName,
                                             String hostName, List<String> volumes, List<String> lunList, Map<String, List<String>> staticHostOptions)
            throws OIUException;

    /**
     * Adds LUN numbers to the shorter overload.
     */
    Map<String, String> unpresentVolumesFromHost(String systemName,
                                                 String hostName, List<String> volumeList, List<String> lunNumber)
            throws OIUException;

    /**
     * Takes a list of host sets.
     */
    void unpresentVolumeSetFromHostSet(String systemName, String name,
                                       List<String> hostsetList) throws OIUException;

    /**
     * Takes a list of volumes.
     */
    void unpresentVolumeFromHostSet(String systemName, String name,
                                    List<String> volumeList) throws OIUException;

    /**
     * Prepares a host for volume admission using the static host options.
     */
    void prepareForAdmitVolume(String systemName, String hostName,
                               Map<String, List<String>> staticHostOptions) throws OIUException;

    /**
     * Presents volumes with host LUNs, given both as a list and a formatted string, then prepares
     * for admission.
     */
    Map<String, String> presentVolumesAndPrepareForAdmitToHost(
            String systemName, String hostName, List<String> volumes,
            List<String> hlu, String formattedHlu,
            Map<String, List<String>> vlunOptions) throws OIUException;

    /**
     * Looks up one domain by name on the source array.
     */
    TPDBaseObject getDomainObject(String systemName,
                                                  String arrayName, String selectedDomain) throws OIUException;

    /**
     * Retrieves all domain objects for the specified system name and array name.
     * 
     * @param systemName
     * @param arrayName
     * @param withLDInfo
     * @return
     * @throws OIUException
     */
    List<TPDDomain> getAllDomainObjects(
            String systemName, String arrayName, boolean withLDInfo)
                    throws OIUException;

    /**
     * CPGs of the named system; includeDetails asks for full details.
     */
    List<TPDCpg> getAllCpgs(String systemName, boolean includeDetails) throws OIUException;

    /**
     * Removes source volumes from volume sets according to the given host options.
     */
    void removeSrcVolFromVvset(String systemId,
                               Map<String, List<String>> staticHostOptions) throws OIUException;

    /**
     * Cache methods act per system and array.
     */
    void createOIUDataCache(String systemName, String arrayName)
            throws OIUException;

    void clearCache(String systemName, String arrayName) throws OIUException;

    void refreshCache(String systemName, String arrayName) throws OIUException;

    /**
     * Returns a lock object for the named system's cache refresh, usable to synchronize refreshes.
     */
    Object getRefreshCacheLock(String systemName);

    /**
     * Source array by id.
     */
    SrcArrayVO getOIUStorageArray(String id);

    /**
     * Host paths for one host on a source array.
     */
    List<TPDHostPath> getHostPaths(String systemId, String arrayName,
                                                String hostName) throws OIUException;

    /**
     * Tests connection state for a source array of the given type and id.
     */
    boolean isConnected(SourceArrayTypeEnum sourceArrayType, String id)
            throws OIUException;

    /**
     * Migration source objects of a given type, limited to listed names and WWNs.
     */
    OiuMigrationSourceObject getOIUMigrationSourceObjects(
            String systemName, String arrayName, String objectType,
            List<String> objectList, Set<WWN64> wwns) throws OIUException;

}
