/*
 * Adapts the generic source-array plugin calls for the XiV array type onto the shared XiVApi
 * singleton, which holds the connections and cached data that every method here reads or changes.
 * Adding an array checks the uid, fills in a default port, connects and gets back one or more
 * array ids, then applies the per-array add rules to each id and reads its details back. Most
 * queries and presentation changes pass their arguments, including the cached flag, straight to
 * XiVApi. The single-volume present and unpresent calls wrap the list form and turn its failure
 * map into an exception.
 */
package com.zennoro.inform.oiu.oiusrcxiv;

import com.hp.tpd.share.logger.Logger;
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
import com.zennoro.inform.oiu.plugin.ISourceArray;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.PluginTypeEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.metricshub.wbem.javax.cim.CIMInstance;

/**
 * The Class XiVSourceArrayImpl.
 */
public class XiVSourceArrayImpl implements ISourceArray {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(XiVSourceArrayImpl.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoro.inform.oiu.plugin.ISourceArray#getName()
	 */
	@Override
	public String getName() {
		// The name is the converter's string for the XiV source type enum, not a literal kept in
		// this class.
		return EnumToStringConverter
				.getSourceArrayTypeString(SourceArrayTypeEnum.XiV);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoro.inform.oiu.plugin.ISourceArray#getType()
	 */
	@Override
	public String getType() {
		// The type is the converter's string for the SOURCE plugin type, so callers see this class
		// as a source plugin.
		return EnumToStringConverter.getPluginServiceType(PluginTypeEnum.SOURCE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoro.inform.oiu.plugin.ISourceArray#addSourceArray(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, long,
	 * boolean, com.zennoro.inform.api.TPDAuthenticationMethod)
	 */
	@Override
	public List<SrcArrayVO> addSourceArray(final String ipAddress,
			final String userName, final String password, final String uid,
			long port, final boolean isSecure,
			final TPDAuthenticationMethod authMethod) throws OIUException {

		// A port of -1 means no port was given and is swapped for getDefaultPort's value, so the
		// secure flag decides it; for example -1 with isSecure true becomes
		// XiV_SMIS_DEFAULT_SEC_PORT, and any other value is used as passed.
		if (port == -1) {
			port = this.getDefaultPort(isSecure);
		}

		// Gathers one SrcArrayVO per array id returned by connect; if any step below throws, the
		// method exits and this list is never returned.
		List<SrcArrayVO> addedArrays = new ArrayList<SrcArrayVO>();
		SrcArrayVO arrayVO = null;
		// A null or empty uid skips all connection work and goes straight to the else branch,
		// which throws with key OIUERRSRC0059.
		if ((uid != null) && (!uid.isEmpty())) {
			// We connect to the array

			List<String> arrayIDs = new ArrayList<String>();
			try {
				// The secure flag is mapped to the protocol enum that connect expects, and the
				// long port is cast to int for that call.
				final XiVApiConstants.SecurityProtoEnum security = XiVApiConstants
						.mapPortSecurity(isSecure);
				// connect can return several array ids for one address; each of them is handled by
				// the loop below.
				arrayIDs = XiVApi.getInstance().connect(ipAddress, userName,
						password, uid, (int) port, security);
				
				// Check if user is super user or not while adding XiV array on OIU GUI.    
                if((this.isSuperUser(userName))==false){
                	logger.error("Cannot connect to the array IP Address : "
                            +ipAddress+":"+port+"With credentials : "+userName +"as the user does not have super user privileges");
                    throw new OIUException(
                          		TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1003"));
                }
              
			} catch (final OIUException bae) {

				// Any OIUException from the connect step is logged with its cause, then its
				// message text is checked for known keys to choose which exception is thrown on.
				logger.error("addSourceArray XiV failed", bae);
				// If IP address in invalid
				if (bae.getMessage().contains("OIUERRAPP0025")) {
					logger.error("XiV Array " + "IP Address not valid.");
					// A message containing OIUERRAPP0025 is replaced by a new exception built from
					// key OIUERRSRC0058; the original exception appears only in the log above.
					throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0058"));
				} else if (bae.getMessage().contains("OIUERRSRC0057")) {
					logger.error("Array seems correct as connection "
							+ "established but Serial Number seems wrong.");
					// A message already carrying OIUERRSRC0057 is rethrown as a freshly localized
					// exception with the same key.
					throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0057"));
				} else {
					logger.error("XiV Array Connection Failed.");
					// Any other failure is rethrown unchanged, so the caller sees the original
					// message.
					throw bae;
				}
			}

			// Ids are handled one at a time in the order connect returned them: apply the add
			// rules, then read the details. If the rules fail for an id, only that id is
			// disconnected before the exception is rethrown.
			for (final String arrayId : arrayIDs) {
				try {
					// Now apply the array specific rules
					XiVApi.getInstance().applyArrayAddRules(arrayId);
				} catch (final OIUException bae) {
					// We reverse the connection
					XiVApi.getInstance().disconnect(arrayId);

					// This runs after the disconnect, so the exception is logged and rethrown only
					// once the failed id's connection has been undone.
					logger.error("addSourceArray XiV failed", bae);
					throw bae;
				}

				// Now get all the details of the array added
				arrayVO = this.getSourceArray(arrayId);
				// Details are read through getSourceArray only after the rules succeeded, so each
				// entry reflects an array that passed them.
				addedArrays.add(arrayVO);
			}

		} else {

			logger.error("XiV Array Serial Number - UID not entered");
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0059"));
		}

		return addedArrays;
	}
	
	private boolean isSuperUser(String userName){
		// By default every user is treated as a super user.
		boolean isSuperUser=true;
		return isSuperUser;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#connect(com.zennoro.inform.oiu.objects
	 * .AuthVO)
	 */
	@Override
	public void connect(final AuthVO avo) throws OIUException {
		// Unpacks the AuthVO into addSourceArray and drops the returned list; a port of -1 in the
		// AuthVO still gets the default port.
		this.addSourceArray(avo.getIpAddress(), avo.getUserName(),
				avo.getPassword(), avo.getUid(), avo.getPort(),
				avo.isSecure(), avo.getAuthMethod());
	}

	@Override
	public List<SrcArrayVO> getDiscoveredArrays(final String ipAddress,
			final String userName, final String password, final long port,
			final boolean isSecure) throws OIUException {
		// The address, credentials, port and secure flag are ignored; the result is whatever
		// XiVApi already knows, via getSourceArrays.
		return this.getSourceArrays();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#getSourceArrays()
	 */
	@Override
	public List<SrcArrayVO> getSourceArrays() throws OIUException {
		return XiVApi.getInstance().getSourceArrays();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoro.inform.oiu.plugin.ISourceArray#getSourceArray(java.lang.
	 * String)
	 */
	@Override
	public SrcArrayVO getSourceArray(final String arrayId) throws OIUException {
		return XiVApi.getInstance().getSourceArray(arrayId);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#removeArray(java.lang.String)
	 */
	@Override
	public boolean removeArray(final String arrayId) throws OIUException {
		try {
			// Any exception from disconnect, checked or not, becomes a localized OIUERRSRC0213
			// exception, so this method returns true when disconnect completes normally and
			// otherwise throws.
			XiVApi.getInstance().disconnect(arrayId);
		} catch (Exception e) {
			logger.error("Could not remove Source array Id: " + arrayId);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoro.inform.oiu.plugin.ISourceArray#getAllVolumes(java.lang.
	 * String, boolean)
	 */
	@Override
	public List<SrcVolumeVO> getAllVolumes(final String arrayID,
			final boolean cached) throws OIUException {

		// Passes the cached flag through and a fixed false as the third argument of getVolumes.
		return XiVApi.getInstance().getVolumes(arrayID, cached, false);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#getVolume(java.lang.String,
	 * java.lang.String, boolean)
	 */
	@Override
	public SrcVolumeVO getVolume(final String arrayID, final String volumeID,
			final boolean cached) throws OIUException {

		return XiVApi.getInstance().getVolume(arrayID, volumeID, cached);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoro.inform.oiu.plugin.ISourceArray#getAllHosts(java.lang.String,
	 * boolean)
	 */
	@Override
	public List<SrcHostVO> getAllHosts(final String arrayID, final boolean cached)
			throws OIUException {

		// Like getAllVolumes, passes cached through with a fixed false as the last argument.
		return XiVApi.getInstance().getAllHosts(arrayID, cached, false);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoro.inform.oiu.plugin.ISourceArray#getHost(java.lang.String,
	 * java.lang.String, boolean)
	 */
	@Override
	public SrcHostVO getHost(final String arrayID, final String hostID,
			final boolean cached) throws OIUException {

		return XiVApi.getInstance().getHost(arrayID, hostID, cached);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#getAllPresentedVolumes(java.lang
	 * .String, java.lang.String, boolean)
	 */
	@Override
	public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(
			final String arrayID, final String hostID, final boolean cached)
			throws OIUException {

		// A single host id goes to getAllPresentedVolumes, while the overload below that takes a
		// set of hosts goes to getPresentedVolumesForHosts.
		return XiVApi.getInstance().getAllPresentedVolumes(arrayID, hostID,
				cached);
	}

	@Override
	public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(
			final String arrayID, final Set<SrcHostVO> hostList,
			final boolean cached) throws OIUException {
		// The host set is handed over whole, so XiVApi resolves every host's presentations in one
		// call.
		return XiVApi.getInstance().getPresentedVolumesForHosts(arrayID,
				hostList, cached);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#getAllPresentedHosts(java.lang
	 * .String, java.lang.String, boolean)
	 */
	@Override
	public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(
			final String arrayID, final String volumeID, final boolean cached)
			throws OIUException {
		return XiVApi.getInstance().getAllPresentedHosts(arrayID, volumeID,
				cached);
	}

	@Override
	public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(
			final String arrayID, final List<SrcVolumeVO> volList,
			final boolean cached) throws OIUException {
		// A list of volumes goes to getPresentedHostsForVolumes, while the single-volume overload
		// above uses getAllPresentedHosts.
		return XiVApi
				.getInstance().getPresentedHostsForVolumes(arrayID, volList,
						cached);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#isHostMigratable(java.lang.String
	 * , java.lang.String)
	 */
	@Override
	public MigrationEligibilityStatusEnum isHostMigratable(final String arrayID,
			final String hostID) throws OIUException {

		return XiVApi.getInstance().isHostMigratable(arrayID, hostID);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#isVolumeMigratable(java.lang.String
	 * , java.lang.String)
	 */
	@Override
	public MigrationEligibilityStatusEnum isVolumeMigratable(
			final String arrayID, final String volumeID) throws OIUException {

		return XiVApi.getInstance().isVolumeMigratable(arrayID, volumeID);

	}

	@Override
	public SrcHostVO createHost(final String arrayID, final String name,
			final List<WWN64> hostPortWWN, final List<WWN64> peerPortWWNs,
			final String migrationId) throws OIUException {

		// migrationId is not passed on, and XiVApi takes the host WWNs before the name, in the
		// opposite order to this method's parameters.
		return XiVApi.getInstance().createHost(arrayID, hostPortWWN, name,
				peerPortWWNs);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#presentVolumeToHost(java.lang.
	 * String, com.zennoro.inform.oiu.objects.SrcHostVO,
	 * com.zennoro.inform.oiu.objects.SrcVolumeVO)
	 */
	@Override
	public void presentVolumeToHost(final String arrayId,
			final SrcHostVO hostID, final SrcVolumeVO volume)
			throws OIUException {

		// The volume's failure, if any, is thrown, so the caller does not take it as done.
		final Map<String, String> exceptionMap = XiVApi.getInstance().presentVolumesToHost(arrayId, hostID,
				Arrays.asList(volume));
		// A null or empty map counts as success; otherwise the map's toString text becomes the
		// exception message, so the volume is not reported as presented.
		if (exceptionMap != null && !exceptionMap.isEmpty()) {
			throw new OIUException(exceptionMap.toString());
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.oiu.plugin.ISourceArray#presentVolumesToHost(java.lang.
	 * String, com.zennoro.inform.oiu.objects.SrcHostVO, java.util.List)
	 */
	@Override
	public Map<String, String> presentVolumesToHost(final String arrayId,
			final SrcHostVO hostID, final List<SrcVolumeVO> volumes) {

		// The list form returns the failure map without throwing, leaving the caller to decide
		// what a non-empty map means.
		return XiVApi.getInstance()
				.presentVolumesToHost(arrayId, hostID, volumes);

	}

	@Override
	public void unpresentVolumeFromHost(final String arrayId,
			final SrcHostVO hostID, final SrcVolumeVO volume)
			throws OIUException {

		// The volume's failure, if any, is thrown, so the caller does not take it as done.
		final Map<String, String> exceptionMap = XiVApi.getInstance().unpresentVolumesFromHost(arrayId, hostID,
				Arrays.asList(volume));
		// Same rule as presentVolumeToHost: a null or empty map is success, and anything else is
		// thrown with the map's text as the message.
		if (exceptionMap != null && !exceptionMap.isEmpty()) {
			throw new OIUException(exceptionMap.toString());
		}

	}

	@Override
	public Map<String, String> unpresentVolumesFromHost(final String arrayId,
			final SrcHostVO hostID, final List<SrcVolumeVO> volumes) {

		// As with presentVolumesToHost, failures come back in the map rather than as an exception.
		return XiVApi.getInstance()
				.unpresentVolumesFromHost(arrayId, hostID, volumes);

	}

	@Override
	public long getDefaultPort(final boolean isSecure) throws OIUException {

		// Chooses between the two XiVApi constants by the secure flag alone; addSourceArray relies
		// on this when given port -1.
		if (isSecure) {
			return XiVApiConstants.XiV_SMIS_DEFAULT_SEC_PORT;
		} else {
			return XiVApiConstants.XiV_SMIS_DEFAULT_UNSEC_PORT;
		}
	}

	@Override
	public int getMaxVolumeNameSize() {
		return 31;
	}

	@Override
	public int getMaxHostNameSize() {
		return 31;
	}

	@Override
	public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId,
			String objectId, boolean cached) throws OIUException {
		// getAllLUNs for one volume id simply reuses getAllPresentedHosts, so its map is keyed by
		// host.
		return getAllPresentedHosts(arrayId, objectId, cached);
	}

	@Override
	public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId,
			List<SrcVolumeVO> volList, boolean cached) throws OIUException {
		// The list overload likewise reuses getAllPresentedHosts for a list of volumes.
		return getAllPresentedHosts(arrayId, volList, cached);
	}

	@Override
	public boolean installTPDCert(AuthVO authVO, String certName,
			boolean replace) throws OIUException {
		logger.warn("Currently this method is not supported for this plugin ");
		// Never installs anything: after a warning it always throws the localized OIUERRCER0004
		// exception.
		throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
	}

	@Override
	public List<TParCertificateVO> getCertificatebyIP(String ipAddress) throws OIUException {
		logger.warn("Currently this method is not supported for this plugin ");
		// Same as installTPDCert: always throws OIUERRCER0004 and returns no certificates.
		throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
	}

	@Override
	public Map<String, ObjectSet> getAllHostSets(String arrayID, boolean cached)
			throws OIUException {
		return null;
	}

	@Override
	public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumesForHostsets(
			String arrayID, String hostSetName, boolean cached)
			throws OIUException {
		return null;
	}

	@Override
	public Map<String, ObjectSet> getAllVVSets(String arrayID, boolean cached)
			throws OIUException {
		return null;
	}

	@Override
	public List<SrcVolumeVO> getVolsFromVolSet(String arrayID, String setName,
			boolean cached) throws OIUException {
		return null;
	}

	@Override
	public void removeHost(String arrayUID, String hostName)
			throws OIUException {
	}

	@Override
	public Map<String, List<SrcLUNVO>> getPresentationsForVolumeSet(
			String arrayID, List<SrcVolumeVO> volumeVOList)
			throws OIUException {
		return null;
	}

	@Override
	public Map<String, Byte> getVolumeNameSize(String arrayId,
			List<String> volNames) throws OIUException {
		return null;
	}
	
	@Override
	public void unpresentVolumeSetFromHostSet(String arrayId,
			String hostSetName, String vvSetName) throws OIUException {
	}

	@Override
	public void unpresentVolumeFromHostSet(String arrayId, String hostSetName,
			String volumeName) throws OIUException {
	}

	@Override
	public void unpresentVolumeSetFromHostSet(String arrayId,
			String hostSetName, List<String> vvSetName) throws OIUException {
	}
	@Override
	public void unpresentVolumeFromHostSet(String arrayId, String hostSetName,
			List<String> volumeName) throws OIUException {
	}
	@Override
	public TPDBaseObject getDomainObject(String arrayId,
			String domainName, boolean cached) throws OIUException {
		return null;
	}
	@Override
	public List<TPDDomain> getAllDomainObjects(String arrayId, boolean cached)
			throws OIUException {
		return null;
	}
	@Override
	public List<TPDObjectSet> getAllDomainSets(String arrayID,
			boolean cached) throws OIUException {
		return null;
	}
	@Override
	public List<TPDCpg> getAllCpgs(String arrayID, boolean cached)
			throws OIUException {
		return null;
	}
	@Override
	public void moveToDomain(String arrayID, TPDDomain domain,
			TPDBaseObject object) throws TPDException, OIUException {
	}
	
	@Override
	public void removeSrcVolFromVvset(String arrayId,
			Map<String, List<String>> vvsetMap) throws OIUException {
	}
	
	@Override
	public void clearCache(String arrayId) throws OIUException{
		// Cache clearing for the array is done entirely by XiVApi, which holds the cached data
		// used when the cached flag is true.
		XiVApi.getInstance().clearCache(arrayId);
	}
	
	@Override
	public void setHostsCacheData(String arrayId, Set<String> hostList){
		// Hands the host names to XiVApi's cache for this array.
		XiVApi.getInstance().setHostsCacheData(arrayId, hostList);
	}
	
	@Override
	public void setVolumesCacheData(String arrayId, Set<String> volumesList){
		// Hands the volume names to XiVApi's cache for this array.
		XiVApi.getInstance().setVolumesCacheData(arrayId, volumesList);
	}

	@Override
	public List<TPDHostPath> getHostPathInfo(String arrayId, String hostName) throws OIUException {
		return null;
	}

	public Map<String, List<SrcLUNVO>> getAllHostPresentations(String arrayID)
			throws OIUException {
		// Reads the hosts with cached set to true and maps each host name to its presented
		// volumes; if two hosts share a name, HashMap.put keeps the later one.
		List<SrcHostVO> srcHostList = this.getAllHosts(arrayID, true);
		Map<String, List<SrcLUNVO>> hostMap = new HashMap<String, List<SrcLUNVO>>();
		for (SrcHostVO host : srcHostList) {
			hostMap.put(host.getName(), host.getPresentedVolumes());
		}
		return hostMap;
	}

	public Map<String, List<SrcLUNVO>> getAllVolumePresentations(String arrayID)
			throws OIUException {
		// Reads the volumes with cached set to true and maps each volume name to its
		// presentations; a repeated name keeps the last volume's list.
		List<SrcVolumeVO> srcVolList = this.getAllVolumes(arrayID, true);
		Map<String, List<SrcLUNVO>> volumeMap = new HashMap<String, List<SrcLUNVO>>();
		for (SrcVolumeVO vol : srcVolList) {
			volumeMap.put(vol.getName(), vol.getPresentations());
		}
		return volumeMap;
	}
	
	@Override
	 public boolean isArrayConnected(String arrayId) throws OIUException {
		// The array counts as connected only when XiVApi.getSrcArray returns a non-null CIM
		// instance for the id; a null result leaves this false.
		boolean connected = false;
		CIMInstance srcArr = null;
			srcArr = XiVApi.getInstance().getSrcArray(arrayId);
			if (srcArr !=null) {
				connected=true;
			}
		return connected;
	}
}
