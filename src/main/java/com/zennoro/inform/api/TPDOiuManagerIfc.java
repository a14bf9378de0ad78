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
     * Returns a system (OIUStorageArray) based on the specified system UID
     * @param arrayUID The UID of the system
     * @return {@link OIUStorageArray}
     */
    OIUStorageArray getAccessibleOIUSystem(String arrayUID);

    /**
     * Returns trusted credentials for the specified system UID
     * @param arrayUID The UID of the system
     * @return {@link OIUTrustedCredentials}
     */
    OIUTrustedCredentials getAccessibleOIUSystemCredentials(String arrayUID);

    /**
     * Returns a list of available ports for the specified storage system
     * @param arrayUID The UID of the system
     * @return List of valid ports that can be used for the storage system
     */
    OIUFederationPortsMap getAvailOIUSystemPorts(String arrayUID);

    /**
     * Verifies that the specified port can be used for migration
     * @param arrayUID The system UID associated with the port
     * @param hostPortUID The WWN of the port
     * @return The vaid port on success or null on failure
     */
    OIUPort validateOIUPort(String arrayUID, String hostPortUID);

    /**
     * Configures a system's ports for migration; the host port, its paired port and the
     * validateZone flag go through as given.
     */
    void configureMigrationOIUSystemPorts(String arrayUID, String hostPortUID, String hostPairedPortUID, boolean validateZone);

    /**
     * Retrieves the ports that can be used for migrating hosts
     * @param arrayUID The system UID
     * @return
     */
    List<TPDLpid> getOIUSystemHostPorts(String arrayUID);

    /**
     * Ports of a system keyed by string; takes the UIDs of the ports wanted.
     */
    Map<String, OIUPort> getOIUSystemPorts(String arrayUID, List<String> portUIDs);

    /**
     * Reserved for cleanup. Do not use.
     * @param arrayUID The ID of the system
     */
    void cleanup(String arrayUID);

    /**
     * Remove the specified hosts which have a group parameter set as the migration method
     * This should be called upon completion, i.e. complete method of the migration method.
     * @param arrayUID
     * @param wwns
     * @throws OIUException
     */
    void removeInformHost(String arrayUID, List<String> wwns) throws OIUException;

    /**
     * Creates a dummy host in the destination system using the provided wwpns and host name.
     *
     * @param arrayUID
     * @param hostName
     * @param destPortMap
     * @throws OIUException
     */
    void createDestInformHost(String arrayUID, String hostName, Map<String,List<String>>  destPortMap)
            throws OIUException;

    /**
     * Removes stored authentication for the system with this UID.
     */
    void deleteAuthentication(String arrayUID) throws OIUException;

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
     * Source-side queries for an array type and array id; cached reads the plugin's cache.
     */
    List<SrcHostVO> getAllHosts(String arrayType,
                                           String arrayId, boolean cached) throws OIUException;

    /**
     * Host sets keyed by string.
     */
    Map<String, ObjectSet> getAllHostSets(String arrayType,
                                                          String arrayId, boolean cached) throws OIUException;

    /**
     * Domain sets for the given array type and array.
     */
    List<TPDObjectSet> getAllDomainSets(String arrayType,
                                                   String arrayId, boolean cached) throws OIUException;

    /**
     * Source volumes; takes the source array type and the source array id rather than a name.
     */
    List<SrcVolumeVO> getOIUAllSourceVolumes(String sourceArrayType, String sourceUID, boolean cached) throws OIUException;

    /**
     * Volume sets keyed by string.
     */
    Map<String, ObjectSet> getAllVVSets(String arrayType,
                                                        String arrayId, boolean cached) throws OIUException;

    /**
     * Retrieves details for the specified object item. For example, if requesting a host then a list of
     * available source volumes and host paths will be retrieved. Details are separated into collections
     * if source arrays and / or volumes are found.
     * 
     * @param arrayType
     * @param arrayUID
     * @param category
     * @param objectList
     * @param portWWNsToIgnore
     * @param cached
     * @return
     * @throws OIUException
     */
    OiuMigrationSourceItem getOIUMigrationSourceItemDetails(String arrayType,
                                                            String arrayUID, String category,
                                                            List<String> objectList, Set<WWN64> portWWNsToIgnore,
                                                            boolean cached) throws OIUException;

    /**
     * Presents volumes to a host, returning a string map; the longer overload further down also
     * takes peer port WWNs and the destination port map.
     */
    Map<String, String> presentVolumesToHost(final String arrayId,
                                             final String hostName, final List<String> volumes)
            throws OIUException;

    /**
     * Unpresents volumes from a host; an overload further down also takes port WWNs.
     */
    Map<String, String> unpresentVolumesFromHost(String arrayId,
                                                 String hostName, List<String> volumeList)
            throws OIUException;

    /**
     * Hosts and host sets together for one array.
     */
    List<HostandHostset> getAllHostnHostset(
            String arrayType, String arrayId) throws OIUException;

    /**
     * Several unpresent variants follow, for volume or volume set against host or host set; each
     * takes a system id first.
     */
    void unpresentVolumesSetFromHost(String arrayId, String hostName,
                                     List<String> volumeSetNames) throws OIUException;

    /**
     * Volume size in bytes; declares no checked exception.
     */
    long getVolumeSizeInBytes(String arrayId, String volumeName);

    /**
     * Stores a certificate the caller has validated, then connects with the credentials.
     */
    void storeValidatedCertificateAndConnect(OIUTrustedCredentials trustCred)
            throws OIUException;

    /**
     * Fetches the certificate a caller must validate before storeValidatedCertificateAndConnect.
     */
    TPDCertificate getCertificateToValidate(String certFingerprint);

    /**
     * Removes a stored certificate by id.
     */
    void removeCertificate(String id);

    /**
     * Unpresents a volume set from a host set.
     */
    void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName,
                                       String vvSetName) throws OIUException;

    /**
     * Unpresents a volume from a host set.
     */
    void unpresentVolumeFromHostSet(String arrayId, String hostSetName,
                                    String volumeName) throws OIUException;

    /**
     * Adds peer port WWNs and the destination port map to the shorter overload.
     */
    Map<String, String> presentVolumesToHost(String arrayId,
                                             String hostName, List<String> peerPortWWNs, List<String> volumesName, Map<String, List<String>> destPortMap)
            throws OIUException;

    /**
     * Adds the host's port WWNs to the shorter overload.
     */
    Map<String, String> unpresentVolumesFromHost(String arrayId,
                                                 String hostName, List<String> portWWNs, List<String> volumesName)
            throws OIUException;

    /**
     * Takes a list of volume sets.
     */
    void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName,
                                       List<String> vvSetName) throws OIUException;

    /**
     * Takes a list of volumes.
     */
    void unpresentVolumeFromHostSet(String arrayId, String hostSetName,
                                    List<String> volumeList) throws OIUException;

    /**
     * Prepares the destination system for volume admission using the destination port map.
     */
    void prepareForAdmitVolume(String sourceArrayUID, String destination3PARSystemWWN,
                               Map<String, List<String>> destPortMap) throws OIUException;

    /**
     * Presents volumes with the peer port WWNs and the destination port map, then prepares the
     * destination system for admission.
     */
    Map<String, String> presentVolumesAndPrepareForAdmitToHost(
            String arrayId, String hostName, List<String> peerPortWWNs,
            List<String> volumeNames, String destination3PARSystemWWN,
            Map<String, List<String>> destPortMap) throws OIUException;

    /**
     * Looks up one domain by name on the source array.
     */
    TPDBaseObject getDomainObject(String arrayId,
                                                  String arrayType, String selectedDomain) throws OIUException;

    /**
     * Retrieves all domain objects for the specified array id and array type.
     * 
     * @param arrayId
     * @param arrayType
     * @param cached
     * @return
     * @throws OIUException
     */
    List<TPDDomain> getAllDomainObjects(
            String arrayId, String arrayType, boolean cached)
                    throws OIUException;

    /**
     * CPGs of the system with this id; cached reads the plugin's cache.
     */
    List<TPDCpg> getAllCpgs(String arrayId, boolean cached) throws OIUException;

    /**
     * Removes source volumes from volume sets according to the given map of vvset name to volume
     * names.
     */
    void removeSrcVolFromVvset(String systemId,
                               Map<String, List<String>> vvsetMap) throws OIUException;

    /**
     * Cache methods act per source array type and array.
     */
    void createOIUDataCache(String sourceArrayType, String arrayId)
            throws OIUException;

    void clearCache(String sourceArrayType, String arrayId) throws OIUException;

    void refreshCache(String sourceArrayType, String arrayId) throws OIUException;

    /**
     * Returns a lock object for the given system's cache refresh, usable to synchronize refreshes.
     */
    Object getRefreshCacheLock(String arrayId);

    /**
     * Source array by id.
     */
    SrcArrayVO getOIUStorageArray(String id);

    /**
     * Host paths for one host on a source array.
     */
    List<TPDHostPath> getHostPaths(String systemId, String arrayType,
                                                String hostName) throws OIUException;

    /**
     * Tests connection state for a source array of the given type and id.
     */
    boolean isConnected(SourceArrayTypeEnum sourceArrayType, String id)
            throws OIUException;

    /**
     * Migration source objects of a given type, limited to listed names; hosts with the given
     * WWNs are ignored.
     */
    OiuMigrationSourceObject getOIUMigrationSourceObjects(
            String arrayType, String arrayUID, String objectType,
            List<String> objectList, Set<WWN64> portWWNsToIgnore) throws OIUException;

}
