package com.zennoro.inform.oiu.plugin;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.oiu.objects.AuthVO;
import com.zennoro.inform.oiu.objects.ObjectSet;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.objects.TParCertificateVO;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.WWN64;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Interface for source storage array operation. This interface provides
 * operations for source arrays.
 *
 */
public interface ISourceArray extends PluginService {

	/**
	 * Discover the arrays for given IP, credentials and port
	 * 
	 * @param arrayIP
	 *            : IP address of source array
	 * @param userName
	 *            : User name used to connect to the source array
	 * @param password
	 *            : Password used to connect to the source array
	 * @param port
	 *            : port used to connect to the source array
	 * @return return array of discovered source array with details like array
	 *         name, array id and ip
	 */
	public List<SrcArrayVO> getDiscoveredArrays(String arrayIP, String userName, String password, long port,
			boolean isSecure) throws OIUException;

	/**
	 * Get array details for the arrays added for OIU operations
	 * 
	 * @return array of source arrays with details like array name, array id and
	 *         ip
	 */
	public List<SrcArrayVO> getSourceArrays() throws OIUException;

	/**
	 * Get source array details for passed arrayId from the arrays added for OIU
	 * operations.
	 * 
	 * @param arrayId
	 *            : id of the source array
	 * @return source arrays with details like array name, array id and ip
	 */
	public SrcArrayVO getSourceArray(String arrayId) throws OIUException;

	/**
	 * Add source arrays.
	 * 
	 * @param arrayIP
	 *            : IP address of source array
	 * @param userName
	 *            : User name used to connect to the source array
	 * @param arrayPassword
	 *            : Password used to connect to the source array
	 * @param uid
	 *            : id of the source array
	 * @param port
	 *            : port used to connect to the source array
	 * @return returns the list of added source arrays
	 */
	public List<SrcArrayVO> addSourceArray(String arrayIP, String userName, String arrayPassword, String uid,
			long port, boolean isSecure, TPDAuthenticationMethod authMethod) throws OIUException;

	/**
	 * connect
	 * <p>
	 * Connect to source array.
	 * 
	 * @param authVO
	 *            connection details of the source array
	 */
	public void connect(AuthVO authVO) throws OIUException;

	/**
	 * This method removes all stored data(volume,luns,hosts) of the requested
	 * array from the cache. It also removes the requested array from the list.
	 * 
	 * @param arrayId
	 * @throws OIUException
	 * @return boolean : whether the array was removed
	 */
	public boolean removeArray(String arrayId) throws OIUException;

	/**
	 * This method get all the available volumes from the source array <br>
	 * <br>
	 * 
	 * @param arrayId
	 *            to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param cached
	 *            false to fetch new volume list from source array
	 * @return returns a list of volume available for requested XP array.
	 * @throws OIUException
	 *             if failed to retrieve and parse the VOLUMES from src array
	 */
	public List<SrcVolumeVO> getAllVolumes(String arrayId, boolean cached) throws OIUException;

	/**
	 * This method gets all volume object from XP cacheData
	 * <p>
	 * Reading data from api cache objects are unmodifiable.<br>
	 * on cached = true <br>
	 * <br>
	 * 
	 * on cached = false <br>
	 * <br>
	 * On cached = false if volume is already available, if that volume is used
	 * else return null + log warning
	 * 
	 * @param arrayId
	 *            to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param volumeID
	 *            to get the volume from XP cache data (LUN,VOL,HOSTS)
	 * @param cached
	 *            false to update the cache data
	 * @return Volume available for requested XP array, returns null when volume
	 *         is not available for cachedObjects
	 * @throws OIUException
	 *             if failed to retrieve and parse the VOLUMES from src array
	 */
	public SrcVolumeVO getVolume(String arrayId, String volumeID, boolean cached) throws OIUException;

	/**
	 * This method returns a list of source host available for requested XP
	 * array.
	 * <p>
	 * 
	 * @param arrayId
	 *            to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param cached
	 *            false to fetch new volume list from source array
	 * 
	 * @return returns a list of host available for requested XP array.
	 * @throws OIUException
	 *             if failed to retrieve and parse the Hosts from src array
	 */
	public List<SrcHostVO> getAllHosts(String arrayId, boolean cached) throws OIUException;

	/**
	 * This method gets the contains of host from src Array. If host is
	 * available in cache data then returns host from cache data else goes to
	 * source array, formats the host object using API to add more hosts into
	 * cache object
	 * <p>
	 * Reading data from api cache objects are unmodifiable.
	 * 
	 * @param arrayId
	 *            to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param name
	 *            : Host name or wwn uses to pick Host object from cache
	 * @param cached
	 *            when false, updates the cache in following cases (null means refresh) 1 -
	 *            Host is null, 2 - Host has LUN objects associated with it
	 * @return returns Host object from source array or cache
	 * @throws OIUException
	 *             if failed to retrieve and parse the Hosts from src array
	 */
	public SrcHostVO getHost(String arrayId, String name, boolean cached) throws OIUException;

	/**
	 * This method gets all present volumes for given hostID
	 * <p>
	 * Returns a presented volume for a host. refresh is done in following cases
	 * (null means refresh) 1 - This is when Host is present in cache but host
	 * does has LUN object 2 - This is when Host is present in cache, but LUN
	 * source object on each volume is null 3 - timestamp to describe freshness
	 * of data for host
	 * 
	 * @param arrayId
	 *            to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param hostID
	 * @param cached
	 *            when false, updates the cache in following cases (null means refresh) 1 -
	 *            Host is null, 2 - Host has LUN objects associated with it
	 * @return LUN list
	 * @throws OIUException
	 *             if Host is not available in source array or can not refresh
	 *             the cache
	 */
	public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayId, String hostID, boolean cached)
			throws OIUException;

	/**
	 * This method gets all present (lun) for a given set of hostName
	 * <p>
	 * Returns a presented volume for a host. refresh is done in following cases
	 * (null means refresh) 1 - This is when Host is present in cache but host
	 * does has LUN object 2 - This is when Host is present in cache, but LUN
	 * source object on each volume is null 3 - timestamp to describe freshness
	 * of data for host
	 * 
	 * @param arrayId
	 *            to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param srcHosts
	 *            Set of hosts
	 * @param cached
	 *            when false, updates the cache in following cases (null means refresh) 1 -
	 *            Host is null, 2 - Host has LUN objects associated with it
	 * @return LUN list
	 * @throws OIUException
	 *             if Host is not available in source array or can not refresh
	 *             the cache
	 */
	public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayId, Set<SrcHostVO> srcHosts, boolean cached)
			throws OIUException;

	/**
	 * This method gets all present hosts for a given list of volumes
	 * <p>
	 * Returns a host map for a volume version of the same. refresh is done in
	 * following cases (null means refresh) 1 - This is when host is present in
	 * cache but host does has LUN object 2 - This is when host is present in
	 * cache, but LUN source object on each volume is null 3 - timestamp to
	 * describe freshness of data for host
	 * 
	 * @param arrayId
	 * @param srcVolumes
	 * @param cached
	 * @return Map SrcHostVO, List SrcLUNVO>
	 * @throws OIUException
	 *             if Volume is not available in source array or can not refresh
	 *             the cache
	 */
	public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayId, List<SrcVolumeVO> srcVolumes,
			boolean cached) throws OIUException;

	/**
	 * This method gets all present hosts for a given volume
	 * <p>
	 * Returns a host map for a volume version of the same. refresh is done in
	 * following cases (null means refresh) 1 - This is when host is present in
	 * cache but host does has LUN object 2 - This is when host is present in
	 * cache, but LUN source object on each volume is null 3 - timestamp to
	 * describe freshness of data for host
	 * 
	 * @param arrayId
	 * @param volumeID
	 * @param cached
	 *            when false, updates the cache in following cases (null means refresh) 1 -
	 *            Host is null, 2 - Host has LUN objects associated with it
	 * @return Map SrcHostVO, List SrcLUNVO>
	 * @throws OIUException
	 *             if Volume is not available in source array or can not refresh
	 *             the cache
	 */
	public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayId, String volumeID, boolean cached)
			throws OIUException;
			
    /** 
     * Check if array is connected already and then decide on connection
     */
    public boolean isArrayConnected(String arrayId) throws OIUException;

	/**
	 * returns all the hosts to which argument volume is presented .
	 * 
	 * @param arrayId
	 * @param volumeID
	 * @param cached
	 *            when false, updates the cache in following cases (null means refresh) 1 -
	 *            Host is null, 2 - Host has LUN objects associated with it
	 * @return Map SrcHostVO, List SrcLUNVO>
	 * @throws OIUException
	 */
	public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId, String volumeID, boolean cached)
			throws OIUException;

	/**
	 * returns all the hosts all argument volumes are presented .
	 * 
	 * @param arrayId
	 * @param srcVolume
	 * @param cached
	 *            when false, updates the cache in following cases (null means refresh) 1 -
	 *            Host is null, 2 - Host has LUN objects associated with it
	 * @return Map SrcHostVO, List SrcLUNVO>
	 * @throws OIUException
	 */
	public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId, List<SrcVolumeVO> srcVolume, boolean cached)
			throws OIUException;

	/**
	 * @param arrayId
	 *            : id of the source array
	 * @param hostID
	 *            : Host to check the eligibility.
	 * @returns: returns the MigrationEligibilityStatusEnum for the provided
	 *           host.
	 * @throws OIUException
	 *             : if the Host passed for check eligibility is not present in
	 *             CacheData.
	 */
	public MigrationEligibilityStatusEnum isHostMigratable(String arrayId, String hostID) throws OIUException;

	/**
	 * @param arrayId
	 *            : id of the source array
	 * @param volumeID
	 *            : volume to check the eligibility.
	 * @returns: returns the MigrationEligibilityStatusEnum for the provided
	 *           volume.
	 * @throws OIUException
	 *             : if the Volume passed for check eligibility is not present in
	 *             CacheData.
	 */
	public MigrationEligibilityStatusEnum isVolumeMigratable(String arrayId, String volumeID) throws OIUException;

	/**
	 * create a host in the source array. also updated cachedata
	 * <p>
	 * 1 . uses API cache 1 .0 . check for valid of host input from user 2 .
	 * create a Host in Array 2.1 verify UID and array variation from user


	 * @param arrayId to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param hostName :to be created in source array
	 * @param hostPortWWN :to be added to host
	 * @param peerPortWWNs :to be added to host
	 * @param migrationId : migration id
	 * @throws OIUException : when arrayId is not added in import utility or host already exist in source or failed to create host in source array
	 */
	SrcHostVO createHost(String arrayId, String hostName, List<WWN64> hostPortWWN, List<WWN64> peerPortWWNs, String migrationId)
			throws OIUException;

	/**
	 * present a volume to a host in the source and store data in cache
	 * <p>
	 * 1 . updates api cache , uses API cache 1 . 0 . verify host and volume
	 * exist in cache data 1 . 0 . host and volume does not exist in import
	 * utility 2 . presents a volume to a host 2 . 1 .Ensure unique LUN for host
	 * and VV-wwn from SVM variation 
	 * exist, if community is not set to no shared lun 2 . 2 . get or verify host and volume for present
	 * call
	 * 
	 * @param arrayId
	 * @param srcHost
	 * @param srcVolume
	 * @throws OIUException
	 */
	void presentVolumeToHost(String arrayId, SrcHostVO srcHost, SrcVolumeVO srcVolume) throws OIUException;

	/**
	 * presents array of volume to a host in the source and store data in cache
	 * 
	 * @param arrayId
	 * @param srcHost
	 * @param srcVolume
	 * @return Map<String, String>
	 * @throws OIUException
	 */
	Map<String, String> presentVolumesToHost(String arrayId, SrcHostVO srcHost, List<SrcVolumeVO> srcVolume)
			throws OIUException;

	/**
	 * unpresent a volume from a host in the source
	 * 
	 * @param arrayId
	 *            to get the cached list from XP cache data (LUN,VOL,HOSTS)
	 * @param srcHost
	 * @param srcVolume
	 * @throws OIUException
	 */
	void unpresentVolumeFromHost(String arrayId, SrcHostVO srcHost, SrcVolumeVO srcVolume) throws OIUException;

	/**
	 * Unpresent array of volume from a host in the source
	 * 
	 * @param arrayId
	 * @param srcHost
	 * @param srcVolume
	 */
	Map<String, String> unpresentVolumesFromHost(String arrayId, SrcHostVO srcHost, List<SrcVolumeVO> srcVolume);

	/**
	 * Get Default Port for array
	 * 
	 * @param secure
	 * @return long
	 * @throws OIUException
	 */
	long getDefaultPort(boolean secure) throws OIUException;

	/**
	 * Method returns the maximum characters allowed for volume name
	 * @return int - Number of character allowed
	 */
	int getMaxVolumeNameSize();

	/**
	 * Method returns the maximum characters allowed for host name
	 * @return int - Number of character allowed
	 */
	int getMaxHostNameSize();

	
	/**
	 * install TPD certificates in the source array
	 * 
	 * @param authVO
	 * @param HostWWN
	 *            unique ID of install of TPD on host
	 * @param force
	 *            force install of certificate
	 * @return boolean
	 *             true certificate installed successfully or false failed 
	 * @throws OIUException
	 */
	public boolean installTPDCert(AuthVO authVO, String HostWWN, boolean force) throws OIUException;

	/**
	 * This method gets Certificate details from the source array
	 * @param ipAddress
	 *            IP address of the array
	 * @return Certificate list
	 * @throws OIUException
	 */
	public List<TParCertificateVO> getCertificatebyIP(String ipAddress) throws OIUException;

	/**
	 * get all hosts and their corresponding host-sets from source Array.<br>
	 * Based on cache, the volumes are stored, or else, it gets volumes from
	 * src array.<br>
	 * <br>
	 * 
	 * @cached as false forces a get-call to src array to get the list of
	 *          objectSets
	 * 
	 * @param arrayID
	 *            id of array
	 * @return returns hostSets list from source Array
	 * @throws OIUException
	 */
	Map<String, ObjectSet> getAllHostSets(String arrayID, boolean cached) throws OIUException;

	/**
	 * get all domains and their corresponding domain-sets from source Array.<br>
	 * Based on cache, the volumes are stored, or else, it gets volumes from
	 * src array.<br>
	 * <br>
	 * 
	 * @cached as false forces a get-call to src array to get the list of
	 *          objectSets
	 * 
	 * @param arrayID
	 *            id of array
	 * @return returns domaintSets list from source Array
	 * @throws OIUException
	 */
	List<TPDObjectSet> getAllDomainSets(String arrayID, boolean cached) throws OIUException;

	/**
	 * get all generic volume-sets(vvset) from source Array.<br>
	 * Based on cache, the volume-sets are stored, or else, it gets volume-sets
	 * from src array.<br>
	 * <br>
	 * 
	 * @cached as false forces a get-call to src array to get the list of
	 *          objectSets
	 * 
	 * @param arrayId
	 *            id of array
	 * @return returns GenericVolumeSets list from source Array
	 * @throws OIUException
	 */
	Map<String, ObjectSet> getAllVVSets(String arrayId, boolean cached) throws OIUException;

	/**
	 * gets the volumes matching with the volume-set name.
	 * 
	 * @param volumeSetName
	 *            source volume-set object
	 * @return returns volumes matching with argument object-set name; null
	 *         otherwise
	 * 
	 */
	List<SrcVolumeVO> getVolsFromVolSet(String arrayId, String volumeSetName, boolean cached) throws OIUException;

	/**
	 * Returns the host path entries of the named host on the given source array.
	 */
	List<TPDHostPath> getHostPathInfo(String arrayId, String hostName) throws OIUException;

	/**
	 * Get all present volume respect to host-sets
	 * 
	 * @param hostSetName
	 * @throws OIUException
	 */
	Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumesForHostsets(String arrayId, String hostSetName, boolean cached)
			throws OIUException;

	/**
	 * Get all presentations between volume-set and hosts-sets.
	 * 
	 * @param arrayID
	 * @param volumes
	 * @throws OIUException
	 */
	Map<String, List<SrcLUNVO>> getPresentationsForVolumeSet(String arrayID, List<SrcVolumeVO> volumes) throws OIUException;

	/**
	 * Retrieves the max number of characters that the given volume's name can
	 * contain
	 * 
	 * @param arrayID
	 * @param volumeNames
	 * @throws OIUException
	 */
	Map<String, Byte> getVolumeNameSize(String arrayID, List<String> volumeNames) throws OIUException;

	/**
	 * Unpresent a volume set from a host set
	 * 
	 * @param arrayID
	 * @param hostSetName
	 * @param volumeSetName
	 * @throws OIUException
	 */
	void unpresentVolumeSetFromHostSet(String arrayID, String hostSetName, String volumeSetName) throws OIUException;

	/**
	 * Unpresents one named volume from the named host set.
	 */
	void unpresentVolumeFromHostSet(String arrayID, String hostSetName, String volumeName) throws OIUException;

	/**
	 * List form: unpresents each named volume set from the host set.
	 */
	void unpresentVolumeSetFromHostSet(String arrayID, String srcHostSetName, List<String> volumeSetNames) throws OIUException;

	/**
	 * List form: unpresents each named volume from the host set.
	 */
	void unpresentVolumeFromHostSet(String arrayID, String srcHostSetName, List<String> volumeNameList) throws OIUException;

	/**
	 * Looks up a domain by name. With cached false the data is fetched again from
	 * the array.
	 */
	TPDBaseObject getDomainObject(String arrayID, String domainName, boolean cached) throws OIUException;

	/**
	 * Returns all domains of the array. cached has the same meaning as above.
	 */
	List<TPDDomain> getAllDomainObjects(String arrayID, boolean cached) throws OIUException;

	/**
	 * Returns all CPGs of the array. cached has the same meaning as above.
	 */
	List<TPDCpg> getAllCpgs(String arrayID, boolean cached) throws OIUException;

	/**
	 * Moves the given object into the given source domain. May throw TPDException as well as
	 * OIUException.
	 */
	void moveToDomain(String srcArrayID, TPDDomain srcDomainObj, TPDBaseObject obj) throws TPDException, OIUException;

	/**
	 * removes volumes from vvsets in the source array. The mapping is from
	 * vvset name to the list of volume names.
	 * 
	 * @param arrayId
	 * @param vvsetMap
	 * @throws OIUException
	 *             : failure while removing vv from vvset.
	 */
	void removeSrcVolFromVvset(String arrayId, Map<String, List<String>> vvsetMap) throws OIUException;
	
	/**
     * This method removes host from source array
     * 
     * @param arrayId
     *            : source array id
     * @param hostName
     *            : wwn or host name of host
     */
    void removeHost(String arrayId, String hostName) throws OIUException;

    /**
     * clear cache data for passed arrayId
     */
    public void clearCache(String arrayId) throws OIUException;
    
    /**
     * updates the hosts cached list from the UI with API cache.
     * @param arrayId - source array id
     * @param hosts - hosts from UI cached list
     */
    public void setHostsCacheData(String arrayId, final Set<String> hosts);

    /**
     * Optional hook. Implementations that keep no host set cache can leave it as it is.
     */
    public default void setHostsetsCacheData(String arrayId, final Set<String> hostsetList) {
    	// no-op by default
    }
    
    /**
     * updates the volumes cached list from the UI with API cache.
     * @param arrayId - source array id
     * @param volumes - volumes from UI cached list
     */
    public void setVolumesCacheData(String arrayId, final Set<String> volumes);

    /**
     * Optional hook for the volume set cache. It does nothing unless overridden.
     */
    public default void setVolumeSetsCacheData(String arrayId, final Set<String> volumeSetsList) {
    	// no-op by default
    }

    /**
     * Optional hook for the domain cache. It does nothing unless overridden.
     */
    public default void setDomainsCacheData(String arrayId, final Set<String> domainsList) {
    }

    /**
     * Optional hook for domain sets. It does nothing unless overridden.
     */
    public default void setDomainsetsMap(String arrayID, final Set<String> domainsetsList) {
    	// no-op by default
	}
}
