/*
 * Concrete HDS source-array plugin. addSourceArray checks the serial number and connects through
 * XPApi with the HDS family type. It then runs the array-add rules on each array ID the connection
 * returns and gives back their SrcArrayVOs. connect(AuthVO) unpacks the AuthVO into that same
 * path. The other behaviour comes from the HDS-family base class or from overrides here that
 * return null or have empty bodies. The exceptions are the certificate calls, which throw with
 * their own message key.
 */
package com.zennoro.inform.oiu.oiusrcxp;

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
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.PluginTypeEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HDSSourceArrayImpl extends HDSFAMILYSourceArrayImpl
{

    /**
     * Hides the base class's logger, so code in this class logs under HDSSourceArrayImpl while
     * inherited methods still log under the base class.
     */
    protected static Logger logger = Logger.getLogger(HDSSourceArrayImpl.class);

    @Override
    public String getName()
    {
        // The name and type come from the shared enum converters, so they match the strings used
        // for the HDS source type and the source plugin type.
        return EnumToStringConverter.getSourceArrayTypeString(SourceArrayTypeEnum.HDS);
    }

    @Override
    public String getType()
    {
        return EnumToStringConverter.getPluginServiceType(PluginTypeEnum.SOURCE);
    }

    @Override
    public List<SrcArrayVO> addSourceArray(String ipAddress, String userName, String password, String uid, long port, boolean isSecure,
            TPDAuthenticationMethod authMethod) throws OIUException
    {
        
        // A port of -1 means none was given, and it is replaced by the secure or unsecured
        // default.
        if (port == -1)
            port = getDefaultPort(isSecure);
        List<SrcArrayVO> addedArrays = new ArrayList<SrcArrayVO>();
        
        // The serial number is checked before any connection is attempted, and both null and empty
        // values are refused.
        if ( uid == null || uid.isEmpty() )
        {
            logger.error("HDS Array Serial Number - UID not entered");
            throw new OIUException( TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0212"));
        }
        
        SrcArrayVO arrayVO = null;
        List<String> arrayIDs = new ArrayList<String>();
        try
        {
        	// Maps the secure flag onto XPApi's protocol enum before connecting.
        	XPApiConstants.SecurityProtoEnum security = XPApiConstants.mapPortSecurity(isSecure);
            // The port is narrowed to int for XPApi; connect returns a list of array IDs, which
            // drives the loop below.
            arrayIDs = XPApi.getInstance().connect( ipAddress, userName, password, uid, (int)port,
                XPApiConstants.HDSFAMILY_TYPE.HDS, security);
            
            if (!isSuperUser( userName ) ) { 
                logger.error("Cannot connect to the array IP Address : "+ipAddress+":"+port+"With credentials : " + userName + "as the user does not have super user privileges" );
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1003"));
            }            
        }
        catch (OIUException e)
        {
            // The error is logged here and then rethrown unchanged, so the caller sees the
            // original localized error.
            logger.error("addSourceArray HDS failed", e);
            throw e;
        }

		// Each ID must pass applyArrayAddRules before it is reported. When one fails, only that
		// array is disconnected and the exception is rethrown, so arrays handled earlier in the
		// loop stay connected and the partly built list is dropped.
		for (String arrayId : arrayIDs) {
			try {
				XPApi.getInstance().applyArrayAddRules(arrayId);
			} catch (OIUException e) {
				XPApi.getInstance().disconnect(arrayId);
				logger.error("addSourceArray HDS failed", e);
				throw e;
			}
			// Builds the result from XPApi's view of the array through the inherited
			// getSourceArray.
			arrayVO = getSourceArray(arrayId);
			addedArrays.add(arrayVO);
		}
			
        return addedArrays;
    }
    
    // TODO: This method has to be implemented.
    private boolean isSuperUser( String userName ) {
    	boolean isSuperUser = true;
    	return isSuperUser;
    }

    @Override
    public void connect(AuthVO avo) throws OIUException
    {
        // The list of added arrays is discarded, so callers of connect learn of failure only
        // through the exception.
        addSourceArray(avo.getIpAddress(), avo.getUserName(), avo.getPassword(), avo.getUid(), avo.getPort(), avo.isSecure(), avo.getAuthMethod());
    }

    /**
     * This three-argument form returns null; the base class's two-argument overload, which takes a
     * host set, is the one that queries XPApi.
     */
    @Override
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(String srcArrUID, Set<SrcHostVO> srcHosts, boolean cached)
            throws OIUException
    {
        return null;
    }

    @Override
    public boolean installTPDCert(AuthVO authVO, String certName, boolean overwrite) throws OIUException
    {
        logger.warn("Currently this method is not supported for this plugin ");
        // Overrides the base versions to use message key OIUERRSRC0213 instead of OIUERRCER0004;
        // getCertificatebyIP below does the same.
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
    }

    @Override
    public List<TParCertificateVO> getCertificatebyIP(String ipAddress) throws OIUException
    {
        logger.warn("Currently this method is not supported for this plugin ");
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0213"));
    }

    @Override
    public Map<String, ObjectSet> getAllHostSets(String arrayID, boolean cached) throws OIUException
    {
        return null;
    }

    @Override
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumesForHostsets(String arrayID, String hostSetName, boolean cached)
            throws OIUException
    {
        return null;
    }

    @Override
    public Map<String, ObjectSet> getAllVVSets(String arrayID, boolean cached) throws OIUException
    {
        return null;
    }

    @Override
    public List<SrcVolumeVO> getVolsFromVolSet(String arrayID, String setName, boolean cached) throws OIUException
    {
        return null;
    }

    @Override
    public void removeHost(String arrayUID, String hostName) throws OIUException
    {

    }

    @Override
    public Map<String, List<SrcLUNVO>> getPresentationsForVolumeSet(String arrayID, List<SrcVolumeVO> volumeVOList) throws OIUException
    {
        return null;
    }

    @Override
    public Map<String, Byte> getVolumeNameSize(String arrayId, List<String> volNames) throws OIUException
    {
        return null;
    }

    @Override
    public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, String vvSetName) throws OIUException
    {

    }

    @Override
    public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, String volumeName) throws OIUException
    {

    }

    @Override
    public void unpresentVolumeSetFromHostSet(String arrayId, String hostSetName, List<String> vvSetName) throws OIUException
    {

    }

    @Override
    public void unpresentVolumeFromHostSet(String arrayId, String hostSetName, List<String> volumeName) throws OIUException
    {

    }

    @Override
    public TPDBaseObject getDomainObject(String arrayId, String domainName, boolean cached)
    {
        return null;
    }

    @Override
    public List<TPDDomain> getAllDomainObjects(String arrayId, boolean cached) throws OIUException
    {
        return null;
    }

    @Override
    public List<TPDObjectSet> getAllDomainSets(String arrayID, boolean cached) throws OIUException
    {
        return null;
    }

    @Override
    public List<TPDCpg> getAllCpgs(String arrayID, boolean cached) throws OIUException
    {
        return null;
    }

    @Override
    public void moveToDomain(String arrayID, TPDDomain domain, TPDBaseObject object) throws TPDException, OIUException
    {
        
    }

	@Override
	public List<TPDHostPath> getHostPathInfo(String arrayId, String hostID)
			throws OIUException {
		return null;
	}
}
