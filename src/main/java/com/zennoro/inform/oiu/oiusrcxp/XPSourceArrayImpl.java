/*
 * Registers HDS XP source arrays through the XPApi singleton and returns them as SrcArrayVO
 * objects, while most other plugin operations return null, do nothing or throw. addSourceArray
 * drives the flow: it fills in a default port, requires a non-empty UID, connects to get the set
 * of array IDs, runs the user privilege check, then applies the add rules to each ID and loads its
 * value object through getSourceArray. connect(AuthVO) unpacks the credentials into that same
 * path. Both certificate operations always throw an OIUException built from the OIUERRCER0004
 * message key.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HDS XP source Array implementation class.
 */
public class XPSourceArrayImpl extends HDSFAMILYSourceArrayImpl {

    /**
     * The logger.
     */
    protected static Logger logger = Logger.getLogger(XPSourceArrayImpl.class);

    @Override
    public String getName() {
        // Reports the XP entry of SourceArrayTypeEnum as the plugin name, so the array model is
        // carried here rather than in getType.
        return EnumToStringConverter.getSourceArrayTypeString(SourceArrayTypeEnum.XP);
    }

    @Override
    public String getType() {
        // Identifies the plugin as a source-side service; the XP model is given by getName.
        return EnumToStringConverter.getPluginServiceType(PluginTypeEnum.SOURCE);
    }

    /**
     * Adds the source array.
     * @param ipAddress The IP address of the source array.
     * @param userName The user name.
     * @param password The password.
     * @param uid The source array unique ID.
     * @param port The server port; -1 selects the default port.
     * @param isSecure The security flag.
     * @param authMethod Authentication method.
     * @return List of SrcArrayVO objects.
     * @throws OIUException Array adding (registering) operation failed.
     */
    @Override
    public List<SrcArrayVO> addSourceArray(final String ipAddress, final String userName, final String password, final String uid,
            long port, final boolean isSecure, final TPDAuthenticationMethod authMethod) throws OIUException {

        // Set Port to default if not specified
        if (port == -1) {
            // A port of -1 means no port was given; the default depends on isSecure, so a secure
            // call and an insecure call without a port can end up on different ports.
            port = getDefaultPort(isSecure);
        }

        List<SrcArrayVO> addedArrays = new ArrayList<SrcArrayVO>();

        // A null or empty UID fails at once with OIUERRSRC0212, before any connection is
        // attempted.
        if ((uid != null) && !uid.isEmpty()) {
            // Create Array object
            SrcArrayVO arrayVO = null;
            // A set removes duplicate IDs returned by connect; HashSet iteration order is
            // unspecified, so the order of the returned list is unspecified too.
            Set<String> arrayIDs = new HashSet<String>();
            try {
                XPApiConstants.SecurityProtoEnum security = XPApiConstants.mapPortSecurity(isSecure);
                // The long port is narrowed to int, so a normal value such as 443 passes
                // unchanged, but a value above Integer.MAX_VALUE would wrap.
                arrayIDs.addAll(XPApi.getInstance().connect(ipAddress, userName, password, uid, (int) port,
                        XPApiConstants.HDSFAMILY_TYPE.XP, security));

                // Call it a failed array addition if the user is not a super user.

                if (!isSuperUser(userName)) {
                    // The check runs only after connect has succeeded, so arrayIDs is already
                    // filled when this error is raised; because isSuperUser returns true, this
                    // branch is not reached.
                    logger.error("Cannot connect to the array IP Address : " + ipAddress + ":" + port + "With credentials : " + userName
                            + "as the user does not have super user privileges");
                    throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1003"));

                }

            } catch (OIUException bae) {
                // Logs and then rethrows the same exception, so the caller sees the original
                // message key.
                logger.error("addSourceArray XP failed", bae);
                throw bae;
            }

            // Apply the array add rules; disconnect on failure
            for (String arrayId : arrayIDs) {
                try {
                    // Rules are applied one ID at a time; if one fails, only that ID is
                    // disconnected, and the exception ends the loop, so no list is returned.
                    XPApi.getInstance().applyArrayAddRules(arrayId);
                } catch (OIUException bae) {
                    XPApi.getInstance().disconnect(arrayId);
                    logger.error("addSourceArray XP failed", bae);
                    throw bae;
                }
                // getSourceArray runs only after the rules succeed for that ID, so each list entry
                // stands for an array whose add rules passed.
                arrayVO = getSourceArray(arrayId);
                addedArrays.add(arrayVO);
            }

            return addedArrays;

        } else {
            logger.error("XP Array Serial Number - UID not entered");
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRSRC0212"));
        }

    }

    /**
     * Returns whether the user is a super user or not.
     * @param userName the userName
     * @return result true or false
     */
    private boolean isSuperUser(String userName) {
        boolean isSuperUser = true;
        // The privilege check is not implemented; every user is treated as a super user.
        return isSuperUser;
    }

    @Override
    public void connect(final AuthVO avo) throws OIUException {
        // Delegates to addSourceArray with the AuthVO fields and discards the resulting list, so
        // success is signalled only by the absence of an exception.
        addSourceArray(avo.getIpAddress(), avo.getUserName(), avo.getPassword(), avo.getUid(), avo.getPort(), avo.isSecure(),
                avo.getAuthMethod());

    }

    @Override
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumes(final String srcArrUID, final Set<SrcHostVO> srcHosts,
            final boolean cached) throws OIUException {
        // Returns null rather than an empty map, so callers must treat null as no data for XP
        // arrays.
        return null;
    }

    @Override
    public boolean installTPDCert(final AuthVO authVO, final String certificateName, final boolean overwrite) throws OIUException {
        // Logs a warning and then throws OIUERRCER0004, so installing a certificate never succeeds
        // for this plugin.
        logger.warn("Currently this method is not supported for this plugin ");
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
    }

    @Override
    public List<TParCertificateVO> getCertificatebyIP(final String ipAddress) throws OIUException {
        // Throws the same OIUERRCER0004 error as installTPDCert, but without logging.
        throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0004"));
    }

    /**
     * Like the other set, presentation, domain and CPG queries in this class, this returns null
     * instead of an empty collection.
     */
    @Override
    public Map<String, ObjectSet> getAllHostSets(final String arrayID, final boolean cached) throws OIUException {

        return null;
    }

    @Override
    public Map<SrcVolumeVO, List<SrcLUNVO>> getAllPresentedVolumesForHostsets(final String arrayID, final String hostSetName,
            final boolean cached) throws OIUException {
        return null;
    }

    @Override
    public Map<String, ObjectSet> getAllVVSets(final String arrayID, final boolean cached) throws OIUException {
        return null;
    }

    @Override
    public List<SrcVolumeVO> getVolsFromVolSet(final String arrayID, final String setName, final boolean cached) throws OIUException {
        return null;
    }

    /**
     * Has an empty body, so the call returns normally without removing anything.
     */
    @Override
    public void removeHost(final String arrayUID, final String hostName) throws OIUException {

    }

    @Override
    public Map<String, List<SrcLUNVO>> getPresentationsForVolumeSet(final String arrayID, final List<SrcVolumeVO> volumeVOList)
            throws OIUException {
        return null;
    }

    @Override
    public Map<String, Byte> getVolumeNameSize(final String arrayId, final List<String> volNames) throws OIUException {
        return null;
    }

    /**
     * The unpresent overloads for single names and for lists all have empty bodies and return
     * without effect.
     */
    @Override
    public void unpresentVolumeSetFromHostSet(final String arrayId, final String hostSetName, final String vvSetName)
            throws OIUException {

    }

    @Override
    public void unpresentVolumeFromHostSet(final String arrayId, final String hostSetName, final String volumeName)
            throws OIUException {

    }

    @Override
    public void unpresentVolumeSetFromHostSet(final String arrayId, final String hostSetName, final List<String> vvSetName)
            throws OIUException {

    }

    @Override
    public void unpresentVolumeFromHostSet(final String arrayId, final String hostSetName, final List<String> volumeName)
            throws OIUException {

    }

    @Override
    public TPDBaseObject getDomainObject(final String arrayId, final String domainName, final boolean cached) throws OIUException {
        return null;
    }

    @Override
    public List<TPDDomain> getAllDomainObjects(final String arrayId, final boolean cached) throws OIUException {
        return null;
    }

    @Override
    public List<TPDObjectSet> getAllDomainSets(final String arrayID, final boolean cached) throws OIUException {
        return null;
    }

    @Override
    public List<TPDCpg> getAllCpgs(final String arrayID, final boolean cached) throws OIUException {
        return null;
    }

    @Override
    public void moveToDomain(final String arrayID, final TPDDomain domain, final TPDBaseObject object) throws TPDException,
            OIUException {

    }

    @Override
    public List<TPDHostPath> getHostPathInfo(final String arrayId, final String hostName) throws OIUException {
        return null;
    }

}
