/*
 * Adapts an MSA storage array to the ISourceArray plugin contract by forwarding each call to the
 * MSAApi singleton, fetched afresh through getInstance on every call, which holds the connections,
 * the per-array data and the caches that the other methods read. addSourceArray must run first for
 * an array. It picks a port, installs the peer certificate for secure links, connects, and then
 * keeps only arrays on which the user holds the manage role. Volume presentation and
 * unpresentation calls retry a failed attempt once. Host-set, volume-set, domain, CPG and
 * host-path operations either return null or do nothing, so callers must allow for both.
 */
package com.zennoro.inform.oiu.oiusrcmsa;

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
import com.zennoro.inform.oiu.utils.InstallCert;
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

/**
 * MSA Source Array Implementation Class.
 */
public class MSASourceArrayImpl implements ISourceArray {

  /**
   * The LOGGER.
   */
  protected static Logger logger = Logger.getLogger(MSASourceArrayImpl.class);

  /**
   * Super user.
   */
  private static final String SUPER_USER = "manage";

  @Override
  public String getName() {
    return EnumToStringConverter.getSourceArrayTypeString(SourceArrayTypeEnum.MSA);
  }

  @Override
  public String getType() {
    return EnumToStringConverter.getPluginServiceType(PluginTypeEnum.SOURCE);
  }

  @Override
  public List<SrcArrayVO> getDiscoveredArrays(String ipAddress,
                                              String userName,
                                              String password,
                                              long port,
                                              boolean isSecure) throws OIUException {
      return getSourceArrays();
  }

  /**
   * Returns the same list as getSourceArrays and logs one line instead of two.
   */
  public List<SrcArrayVO> getSoureArrays() throws OIUException {
    logger.info("Getting all source arrays for MSA");
    return MSAApi.getInstance().getSourceArrays();
  }

  @Override
  public SrcArrayVO getSourceArray(String arrayId) throws OIUException {
    logger.info("Getting Source with Array Id : " + arrayId);
    return MSAApi.getInstance().getSourceArray(arrayId);
  }

  @Override
  public List<SrcArrayVO> addSourceArray(String ipAddress, String userName, String password, String uid, long port, boolean isSecure,
                                         TPDAuthenticationMethod authMethod) throws OIUException {
    logger.info("Adding MSA source Array " + uid);
    // A port of -1 asks for the default port. For example, isSecure true resolves to
    // MSA_REST_DEFAULT_SEC_PORT, and false resolves to MSA_REST_DEFAULT_UNSEC_PORT.
    if (port == -1) {
      port = getDefaultPort(isSecure);
    }
    List<SrcArrayVO> addedArrays = new ArrayList<SrcArrayVO>();
    // An empty string is rejected the same way as null, before any network contact is made.
    if (uid == null || uid.isEmpty()) {
      logger.error("MSA Array Serial Number - UID not entered");
      throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0212"));
    } else {
      SrcArrayVO arrayVO = null;
      List<String> arrayIDs = new ArrayList<String>();
      try {
        // The peer certificate is installed before connecting, and only if the OIU keystore already
        // trusts it; any non-OIUException from this block is reported as a certificate failure, even
        // if it came from connect.
        if (isSecure) {
          InstallCert.installCertificate(ipAddress, (int) port);
        }
        arrayIDs = MSAApi.getInstance().connect(ipAddress, userName, password, uid, (int) port, isSecure);
      } catch (OIUException bae) {
          logger.error("Adding MSA Source Array " + uid + " failed.", bae);
          throw bae;
      } catch (Exception e) {
        logger.error("Peer Certificate installation failed.", e);
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0003"));
      }
      // Each ID returned by connect is checked in order. If one fails the role check, only that
      // array is disconnected before the throw, and arrays accepted earlier in this loop stay
      // connected but are not returned. If connect returns an empty list, the method returns an
      // empty list without error.
      for (String arrayId : arrayIDs) {
        if (!isSuperUser(arrayId, userName)) {
          removeArray(arrayId);
          logger.error("Cannot connect to the array IP Address : " + ipAddress + ":" + port + "With credentials : " + userName
              + "as the user does not have super user privileges");
          throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1003"));
        }
        // Reads the array back from MSAApi, so the returned objects are the ones MSAApi now holds
        // for that ID.
        arrayVO = getSourceArray(arrayId);
        addedArrays.add(arrayVO);
      }
    }
    logger.info("Returning MSA source Array");
    return addedArrays;
  }

  /**
   * Asks MSAApi for the user's roles on that array and returns true at the first role equal to
   * "manage" in any letter case. For example, ["monitor", "Manage"] gives true, and an empty list
   * gives false.
   */
  private boolean isSuperUser(String arrayId, String userName) throws OIUException {
    List<String> roles = getPrivilegesForUser(arrayId, userName);
    for (String role : roles) {
      if (role.equalsIgnoreCase(MSASourceArrayImpl.SUPER_USER)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void connect(AuthVO avo) throws OIUException {
    addSourceArray(avo.getIpAddress(), avo.getUserName(), avo.getPassword(), avo.getUid(), avo.getPort(), avo.isSecure(),
        avo.getAuthMethod());
  }

  @Override
  public boolean removeArray(String arrayId) throws OIUException {
    try {
      MSAApi.getInstance().disconnect(arrayId);
      return true;
    } catch (Exception e) {
      logger.error("Could not remove Source array Id: " + arrayId);
      throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
    }
  }

  @Override
  public List<SrcVolumeVO> getAllVolumes(String arrayID, boolean cached) throws OIUException {
    // Passes true as the third argument to getVolumes, where getVolume below passes false; the
    // cached flag is passed through unchanged.
    return MSAApi.getInstance().getVolumes(arrayID, true, cached);
  }

  @Override
  public SrcVolumeVO getVolume(String arrayID, String volumeID, boolean cached) throws OIUException {
    return MSAApi.getInstance().getVolume(arrayID, volumeID, false, cached);
  }

  @Override
  public List<SrcHostVO> getAllHosts(String arrayID, boolean cached) throws OIUException {
    return MSAApi.getInstance().getAllHosts(arrayID, true, cached);
  }

  @Override
  public SrcHostVO getHost(String arrayID, String hostID, boolean cached) throws OIUException {
    logger.info("Getting MSA Hosts");
    SrcHostVO host = MSAApi.getInstance().getHost(arrayID, hostID, false, cached);
    logger.info("Returning MSA Host");
    return host;
  }

  @Override
  public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayID, String hostID, boolean cached) throws OIUException {
    return MSAApi.getInstance().getAllPresentedVolumes(arrayID, hostID, cached);
  }

  @Override
  public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayID, Set<SrcHostVO> hostList, boolean cached)
      throws OIUException {
    return MSAApi.getInstance().getPresentedVolumesForHosts(arrayID, hostList);
  }

  @Override
  public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayID, String volumeID, boolean cached) throws OIUException {
    logger.info("all presentables MSA");
    return MSAApi.getInstance().getAllPresentedHosts(arrayID, volumeID);
  }

  /**
   * Overload without a cache flag that the flagged overload and getAllLUNs both delegate to.
   */
  public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayID, List<SrcVolumeVO> volList) throws OIUException {
    logger.info("all presentable MSA for Volume List");
    return MSAApi.getInstance().getPresentedHostsForVolumes(arrayID, volList);
  }

  @Override
  public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayID, List<SrcVolumeVO> volList, boolean cache)
      throws OIUException {
    logger.info("all presentable MSA for Volume List");
    return getAllPresentedHosts(arrayID, volList);
  }

  @Override
  public MigrationEligibilityStatusEnum isHostMigratable(String arrayID, String hostID) throws OIUException {
    logger.info("Host Migratable MSA");
    return MSAApi.getInstance().isHostMigratable(arrayID, hostID, true);
  }

  @Override
  public MigrationEligibilityStatusEnum isVolumeMigratable(String arrayID, String volumeID) throws OIUException {
    logger.info("Vol Migratable MSA");
    return MSAApi.getInstance().isVolumeMigratable(arrayID, volumeID, true);
  }

  @Override
  public SrcHostVO createHost(String arrayID, String name, List<WWN64> hostPortWWN, List<WWN64> peerPortWWNs, String migrationId)
      throws OIUException {
    logger.info("MSA creating hosts");
    return MSAApi.getInstance().createHost(arrayID, name, hostPortWWN.get(0), peerPortWWNs, migrationId);
  }

  @Override
  public void presentVolumeToHost(String arrayId, SrcHostVO hostID, SrcVolumeVO volumeID) throws OIUException {
    logger.info("MSA volume presentations");
    // A non-empty result is retried once with the same single volume; a failure left after the
    // retry is thrown as an OIUException, and an OIUException of either call reaches the caller.
    Map<String, String> failedVolumes = MSAApi.getInstance().presentVolumesToHost(arrayId, hostID, Arrays.asList(volumeID));
    if (failedVolumes.size() > 0) {
      failedVolumes = MSAApi.getInstance().presentVolumesToHost(arrayId, hostID, Arrays.asList(volumeID));
      if (failedVolumes.size() > 0) {
        throw new OIUException(failedVolumes.toString());
      }
    }
  }

  @Override
  public void unpresentVolumeFromHost(String arrayId, SrcHostVO hostID, SrcVolumeVO volumeID) throws OIUException {
    logger.info("MSA volume unpresentations");
    // A non-empty result is retried once with the same single volume; a failure left after the
    // retry is thrown as an OIUException, and an OIUException of either call reaches the caller.
    Map<String, String> failedVolumes = MSAApi.getInstance().unpresentVolumesFromHost(arrayId, hostID, Arrays.asList(volumeID));
    if (failedVolumes.size() > 0) {
      failedVolumes = MSAApi.getInstance().unpresentVolumesFromHost(arrayId, hostID, Arrays.asList(volumeID));
      if (failedVolumes.size() > 0) {
        throw new OIUException(failedVolumes.toString());
      }
    }
  }

  @Override
  public Map<String, String> presentVolumesToHost(String arrayId, SrcHostVO hostID, List<SrcVolumeVO> volumes) {
    logger.info("MSA volumes presentations");
    try {
      Map<String, String> failedVolumes = MSAApi.getInstance().presentVolumesToHost(arrayId, hostID, volumes);
      if (failedVolumes.size() > 0) {
        failedVolumes = MSAApi.getInstance().presentVolumesToHost(arrayId, hostID, volumes);
      }
      return failedVolumes;
    } catch (OIUException e) {
      Map<String, String> failedVolumes = new HashMap<String, String>();
      volumes.stream().forEach(volume -> failedVolumes.put(volume.getName(), e.getMessage()));
      return failedVolumes;
    }
  }

  @Override
  public Map<String, String> unpresentVolumesFromHost(String arrayId, SrcHostVO hostID, List<SrcVolumeVO> volumes) {
    logger.info("MSA volumes unpresentations");
    try {
      Map<String, String> failedVolumes = MSAApi.getInstance().unpresentVolumesFromHost(arrayId, hostID, volumes);
      if (failedVolumes.size() > 0) {
        failedVolumes = MSAApi.getInstance().unpresentVolumesFromHost(arrayId, hostID, volumes);
      }
      return failedVolumes;
    } catch (OIUException e) {
      Map<String, String> failedVolumes = new HashMap<String, String>();
      volumes.stream().forEach(volume -> failedVolumes.put(volume.getName(), e.getMessage()));
      return failedVolumes;
    }
  }

  @Override
  public long getDefaultPort(boolean isSecure) throws OIUException {
    logger.info("MSA default ports");
    if (isSecure) {
      return MSAApiConstants.MSA_REST_DEFAULT_SEC_PORT;
    } else {
      return MSAApiConstants.MSA_REST_DEFAULT_UNSEC_PORT;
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
  public void removeHost(String arrayUID, String hostName) throws OIUException {
  }

  @Override
  public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId, String volumeID, boolean cached) throws OIUException {
    logger.info("MSA all Luns");
    return getAllPresentedHosts(arrayId, volumeID, false);
  }

  @Override
  public List<SrcVolumeVO> getVolsFromVolSet(String arrayID, String setName, boolean cached) throws OIUException {
    return null;
  }

  @Override
  public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId, List<SrcVolumeVO> volList, boolean cached) throws OIUException {
    return getAllPresentedHosts(arrayId, volList);
  }

  @Override
  public boolean installTPDCert(AuthVO authVO, String certificate, boolean overwrite) throws OIUException {
    logger.warn("Currently this method is not supported for this plugin ");
    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
  }

  @Override
  public List<TParCertificateVO> getCertificatebyIP(String ipAddress) throws OIUException {
    logger.warn("Currently this method is not supported for this plugin ");
    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
  }

  @Override
  public Map<String, ObjectSet> getAllHostSets(String arrayID, boolean cached) throws OIUException {
    return null;
  }

  @Override
  public List<TPDObjectSet> getAllDomainSets(String arrayID, boolean cached) throws OIUException {
    return null;
  }

  @Override
  public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumesForHostsets(String arrayID, String hostSetName, boolean cached)
      throws OIUException {
    return null;
  }

  @Override
  public Map<String, ObjectSet> getAllVVSets(String arrayID, boolean cached) throws OIUException {
    return null;
  }

  @Override
  public Map<String, List<SrcLUNVO>> getPresentationsForVolumeSet(String arrayID, List<SrcVolumeVO> volumeVOList)
      throws OIUException {
    return null;
  }

  @Override
  public Map<String, Byte> getVolumeNameSize(String arrayId, List<String> volNames) throws OIUException {
    return null;
  }

  @Override
  public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, String vvSetName) throws OIUException {
  }

  @Override
  public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, String volumeName) throws OIUException {
  }

  @Override
  public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, List<String> vvSetName) throws OIUException {
  }

  @Override
  public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, List<String> volumeName) throws OIUException {
  }

  @Override
  public TPDBaseObject getDomainObject(String arrayId, String domainName, boolean cached) throws OIUException {
    return null;
  }

  @Override
  public List<TPDDomain> getAllDomainObjects(String arrayId, boolean cached) throws OIUException {
    return null;
  }

  @Override
  public List<TPDCpg> getAllCpgs(String arrayID, boolean cached) throws OIUException {
    return null;
  }

  @Override
  public void moveToDomain(String arrayID, TPDDomain domain, TPDBaseObject object) throws TPDException, OIUException {
  }

  @Override
  public void removeSrcVolFromVvset(String arrayId, Map<String, List<String>> vvsetMap) throws OIUException {
  }

  @Override
  public void clearCache(String arrayId) throws OIUException {
    MSAApi.getInstance().clearCache(arrayId);
  }

  @Override
  public void setHostsCacheData(String arrayId, Set<String> hostList) {
    try {
      MSAApi.getInstance().setHostsCacheData(arrayId, hostList);
    } catch (OIUException e) {
      logger.error("Cannot get MSAApi Instance" + e);
    }
  }

  @Override
  public void setVolumesCacheData(String arrayId, Set<String> volumesList) {
    try {
      MSAApi.getInstance().setVolumesCacheData(arrayId, volumesList);
    } catch (OIUException e) {
      logger.error("Cannot get MSAApi Instance" + e);
    }
  }

  @Override
  public List<TPDHostPath> getHostPathInfo(String arrayId, String hostName) throws OIUException {
    return null;
  }

  @Override
  public List<SrcArrayVO> getSourceArrays() throws OIUException {
      logger.info("Getting MSA Source ArrYS");
      final List<SrcArrayVO> sourceArrays = MSAApi.getInstance().getSourceArrays();
      logger.info("Returning MSA Source ArrYS");
      return sourceArrays;
  }

  /**
   * Returns MSAApi's map for the array, keyed by user name with that user's role list as the
   * value, unchanged.
   */
  public Map<String, List<String>> getUsersAndPrivileges(String arrayId) throws OIUException {
    return MSAApi.getInstance().getUsersAndPrivileges(arrayId);
  }

  /**
   * Supplies the role list that isSuperUser searches for "manage".
   */
  public List<String> getPrivilegesForUser(String arrayId, String userName) throws OIUException {
    return MSAApi.getInstance().getPrivilegesForUser(arrayId, userName);
  }

  /**
   * Get All the Host Names and their Presentations in that Array.
   * 
   * @param arrayID
   *          Device UUID
   * @return MAP of Host names and presentations
   * @throws OIUException
   *           throws OIUException
   */
  public Map<String, List<SrcLUNVO>> getAllHostPresentations(String arrayID) throws OIUException {
    // Reads hosts with cached set to true. Each host's presented-volume list goes under its name,
    // and if two hosts share a name, the later one in the list replaces the earlier one.
    List<SrcHostVO> srcHostList = getAllHosts(arrayID, true);
    Map<String, List<SrcLUNVO>> hostMap = new HashMap<>();
    for(SrcHostVO host : srcHostList) {
      hostMap.put(host.getName(), host.getPresentedVolumes());
    }
    return hostMap;
  }

  /**
   * Get All the Volume Names and Presentations in that Array.
   * 
   * @param arrayID
   *          Device UUID
   * @return MAP of Volume names and presentations
   * @throws OIUException
   *           throws OIUException
   */
  public Map<String, List<SrcLUNVO>> getAllVolumePresentations(String arrayID) throws OIUException {
    // Reads volumes with cached set to true and keys each volume's presentation list by name. As
    // with hosts, a repeated name keeps only the last volume's list.
    List<SrcVolumeVO> srcVolList = getAllVolumes(arrayID, true);
    Map<String, List<SrcLUNVO>> volumeMap = new HashMap<>();
    for(SrcVolumeVO vol : srcVolList) {
      volumeMap.put(vol.getName(), vol.getPresentations());
    }
    return volumeMap;
  }

  @Override
  public boolean isArrayConnected(String arrayId) throws OIUException {
      // True exactly when getSourceArray returns a non-null value. An OIUException from that
      // lookup reaches the caller instead of producing false.
      boolean connected = false;
      final SrcArrayVO srcArr = getSourceArray(arrayId);
      if(srcArr != null) {
          connected = true;
      }
      return connected;
  }

}
