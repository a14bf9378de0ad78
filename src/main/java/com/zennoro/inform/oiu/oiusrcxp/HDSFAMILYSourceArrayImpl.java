/*
 * Shared base for HDS-family source-array plugins, implementing ISourceArray by forwarding array,
 * host, volume, presentation and cache calls to the XPApi singleton. Subclasses supply the naming
 * and connection methods. Single-volume present and unpresent and the certificate calls are
 * refused with a localized OIUException. The LUN lookups reuse the presented-hosts queries. This
 * class holds no state besides its logger, so per-array data lives behind XPApi, keyed by the
 * array ID passed in.
 */
package com.zennoro.inform.oiu.oiusrcxp;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.AuthVO;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.objects.TParCertificateVO;
import com.zennoro.inform.oiu.plugin.ISourceArray;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.metricshub.wbem.javax.cim.CIMInstance;

public abstract class HDSFAMILYSourceArrayImpl implements ISourceArray 
{

    /**
     * This logger is static and used by this class's methods; a subclass field with the same name
     * hides it only inside that subclass.
     */
    protected static Logger logger = Logger.getLogger(HDSFAMILYSourceArrayImpl.class);

    /**
     * Returns discovered XP arrays, which are the source arrays already added.
     * 
     * @param ipAddress - XP array configuration access IP address.
     * @param userName - XP array userName used for configuration access.
     * @param password - XP array password used for configuration access.
     * @param port - Port.
     * @param isSecure - true if the secure port (https) to perform SMI-S communication with the XP array is configured.
     * @return
     * @throws OIUException
     */
    @Override
    public List<SrcArrayVO> getDiscoveredArrays(String ipAddress, String userName, String password, long port, boolean isSecure)
            throws OIUException
    {
        // The connection details are ignored, and the result is the list of arrays already added,
        // as from getSourceArrays.
        return getSourceArrays();
    }

    /**
     * Returns a list of source arrays that are add to OIU
     * 
     * @return - List of SrcArrayVOs
     */
    @Override
    public List<SrcArrayVO> getSourceArrays() throws OIUException
    {
        return XPApi.getInstance().getSourceArrays();
    }

    /**
     * Returns array specific information
     * 
     * @param arrayId - Source Array UID
     * @return - Instance of SrcArrayVO
     * @throws OIUException
     */
    @Override
    public SrcArrayVO getSourceArray(String arrayId) throws OIUException
    {
        // Looks the array up by UID through XPApi; subclasses call this after connecting to build
        // each SrcArrayVO they return.
        return XPApi.getInstance().getSourceArray(arrayId);
    }

    /**
     * Removes Source array from OIU. Array Specific connections to the array will be terminated.
     * 
     * @param arrayId - Source Array UID.
     * @return - boolean
     * @throws OIUException
     */
    @Override
    public boolean removeArray(String arrayId) throws OIUException
    {
        try
        {
            // Any failure, not only an OIUException, is reported as a localized OIUException. The
            // caught exception itself is neither logged nor chained.
            XPApi.getInstance().disconnect(arrayId);
            return true;
        }
        catch (Exception e)
        {
            logger.error("Could not remove Source array Id: " + arrayId);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
        }
    }

    @Override
    /**
     * This API returns all the volumes for the specified Source array UID
     * @param arrayId
     * @return list of SrcVolumeVO
     */
    public List<SrcVolumeVO> getAllVolumes(String arrayID, boolean cached) throws OIUException
    {
		// The third argument to XPApi.getVolumes is fixed at false here, as it is for getAllHosts
		// below.
		return XPApi.getInstance().getVolumes(arrayID, cached, false);
    }

    @Override
    public SrcVolumeVO getVolume(String arrayID, String volumeID, boolean cached) throws OIUException
    {
    	return XPApi.getInstance().getVolume(arrayID, volumeID, cached);
    }

    @Override
    public List<SrcHostVO> getAllHosts(String arrayID, boolean cached) throws OIUException
    {
        return XPApi.getInstance().getAllHosts(arrayID, cached, false);
    }

    @Override
    public SrcHostVO getHost(String arrayID, String hostID, boolean cached) throws OIUException
    {
        return XPApi.getInstance().getHost(arrayID, hostID, cached);
    }

    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayID, Set<SrcHostVO> hostList) throws OIUException
    {
    	return XPApi.getInstance().getPresentedVolumesForHosts(arrayID, hostList);
    }

    @Override
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String arrayID, String hostID, boolean cached) throws OIUException
    {
    	// The cached flag is accepted for the interface but not passed on to XPApi, as also in
    	// both getAllPresentedHosts overloads.
    	return XPApi.getInstance().getAllPresentedVolumes(arrayID, hostID);
    }

    @Override
    public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayID, List<SrcVolumeVO> volList, boolean cached) throws OIUException
    {
    	return XPApi.getInstance().getPresentedHostsForVolumes(arrayID, volList);
    }
    
    @Override
    public Map<SrcHostVO, List<SrcLUNVO>> getAllPresentedHosts(String arrayID, String volumeID, boolean cached) throws OIUException
    {
    	return XPApi.getInstance().getAllPresentedHosts(arrayID, volumeID);
    }
    
    @Override
    public MigrationEligibilityStatusEnum isHostMigratable(String arrayID, String hostID) throws OIUException
    {
    	return XPApi.getInstance().isHostMigratable(arrayID, hostID);
    }
    
    @Override
    public MigrationEligibilityStatusEnum isVolumeMigratable(String arrayID, String volumeID) throws OIUException
    {
    	return XPApi.getInstance().isVolumeMigratable(arrayID, volumeID);
    }

    @Override
    public SrcHostVO createHost(String arrayID, String name, List<WWN64> hostPortWWN, List<WWN64> peerPortWWNs, String migId)
            throws OIUException
    {
        logger.info("XP/HDS creating hosts");
        // XPApi.createHost takes the WWN list before the name, the reverse of this method's
        // parameter order, so keep the arguments aligned when editing.
        return XPApi.getInstance().createHost(arrayID, hostPortWWN, name, peerPortWWNs, migId);
    }

    @Override
    public void presentVolumeToHost(String arrayId, SrcHostVO hostID, SrcVolumeVO volumeID) throws OIUException
    {
        // Single-volume presentation is refused here, and the same holds for unpresenting;
        // presentVolumesToHost below is the supported route.
        logger.warn("Currently presentVolumeToHost method is not supported for this plugin ");
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0056"));
    }

    @Override
    public void unpresentVolumeFromHost(String arrayId, SrcHostVO hostID, SrcVolumeVO volumeID) throws OIUException
    {
        logger.warn("Currently unpresentVolumeFromHost method is not supported for this plugin ");
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0056"));
    }
    
    @Override
    public Map<String, String> presentVolumesToHost(String arrayId, SrcHostVO hostID, List<SrcVolumeVO> volumeIDs) throws OIUException
    {
        return XPApi.getInstance().presentVolumesToHost(arrayId, hostID, volumeIDs);
    }

    @Override
    public Map<String, String> unpresentVolumesFromHost(String arrayId, SrcHostVO hostID, List<SrcVolumeVO> volumeIDs) 
    {
        // This method declares no checked exception, so the XPApi call it forwards to cannot throw
        // OIUException either.
        return XPApi.getInstance().unpresentVolumesFromHost(arrayId, hostID, volumeIDs);        
    }    

    @Override
    public long getDefaultPort(boolean isSecure) throws OIUException
    {
        // Chooses between the secure and unsecured SMI-S default ports from XPApiConstants; the
        // subclass uses this when no port is given.
        if (isSecure)
            return XPApiConstants.XP_SMIS_DEFAULT_SEC_PORT;
        else
            return XPApiConstants.XP_SMIS_DEFAULT_UNSEC_PORT;
    }

    @Override
    public int getMaxVolumeNameSize()
    {
        // This is a fixed limit shared with getMaxHostNameSize, and it does not depend on the
        // array.
        return 31;
    }

    @Override
    public int getMaxHostNameSize()
    {
        return 31;
    }

    @Override
    public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId, List<SrcVolumeVO> volList, boolean cached) throws OIUException
    {
        // Both getAllLUNs overloads only call the matching getAllPresentedHosts, so overriding
        // that method in a subclass changes these results too.
        return getAllPresentedHosts(arrayId, volList, cached);
    }

    @Override
    public Map<SrcHostVO, List<SrcLUNVO>> getAllLUNs(String arrayId, String volumeID, boolean cached) throws OIUException
    {
        return getAllPresentedHosts(arrayId, volumeID, cached);
    }

    @Override
    public boolean installTPDCert(AuthVO authVO, String certName, boolean overwrite) throws OIUException
    {
        logger.warn("Currently this method is not supported for this plugin ");
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
    }

    @Override
    public List<TParCertificateVO> getCertificatebyIP(String ipAddress) throws OIUException
    {
        logger.warn("Currently this method is not supported for this plugin ");
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
    }

    @Override
    public void removeSrcVolFromVvset(String arrayId, Map<String, List<String>> vvsetMap) throws OIUException
    {

    }

    @Override
    public void clearCache(String arrayId) throws OIUException
    {
        // XPApi owns all cache handling, including the two setters below, and keys it by array ID.
        XPApi.getInstance().clearCache(arrayId);
    }

    @Override
    public void setHostsCacheData(String arrayId, Set<String> hostList)
    {
        XPApi.getInstance().setHostsCacheData(arrayId, hostList);
    }

    @Override
    public void setVolumesCacheData( String arrayId, Set<String> volumesList ) {
    	XPApi.getInstance().setVolumesCacheData( arrayId, volumesList );
    }
    @Override
    public boolean isArrayConnected( String arrayId ) throws OIUException {
    	boolean connected = false;
		// Connection is judged only by whether XPApi returns a non-null CIM instance for the ID.
		// Any exception from getSrcArray propagates rather than yielding false.
		CIMInstance srcArr = XPApi.getInstance().getSrcArray( arrayId );
		if( srcArr != null ) {
			connected = true;
		}
		return connected;
    }
}
