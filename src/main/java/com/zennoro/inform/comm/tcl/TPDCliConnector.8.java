package com.zennoro.inform.comm.tcl;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDComparator;
import com.zennoro.inform.comm.tcl.util.TPDListUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDLicenseFeature;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.op.TPDControlEncryptionMode;
import com.zennoro.inform.data.array.op.TPDLocateSys;
import com.zennoro.inform.data.array.op.TPDSetAuthMapParam;
import com.zennoro.inform.data.array.op.TPDSetSys;
import com.zennoro.inform.data.array.op.TPDSysEncryptionOp;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.ldap.TPDLdapParam;
import com.zennoro.inform.data.ldap.op.TPDUpdateLdapConfig;
import com.zennoro.inform.data.stats.TPDFCoEStatsRecord;
import com.zennoro.inform.data.stats.TPDRCopyVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDRemoteCopyLinkStats;
import com.zennoro.inform.data.stats.TPDRemoteCopyLinkStatsRecord;
import com.zennoro.inform.data.stats.op.TPDRCopyVolumeStatsParams;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

    private Logger logger;

    @Override
    public TPDRemoteCopyLinkStatsRecord getRemoteCopyLinksStats() {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // A failed, empty or null reply gives null, as does a missing array UID, so callers cannot
        // tell "no data" from "no array".
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_RCOPY);
        if (response != null && response.isStateOK() && !response.isEmpty()) {
            List<TPDRemoteCopyLinkStats> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDRemoteCopyLinkStats.class, response.getObjectsList(), getXlatMetaData());
            TPDRemoteCopyLinkStatsRecord record = new TPDRemoteCopyLinkStatsRecord();
            record.setLinkStats(objects);
            TPDUidUtil.setUID(arrayUID, record);
            return record;
        }
        return null;
    }

    @Override
    public List<TPDRCopyVolumeStatsRecord> getRemoteCopyVolumesStats(TPDRCopyVolumeStatsParams params) {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse response = null;
        // The socket is opened and closed around this one command, so a failure to get or use it
        // is logged and turned into null.
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            TclServerCommand command = makeTclCommand("GetStatRCopyVV", params);
            response = cliSocket.sendCommandQuiet(command);

        } catch (TPDException ex) {
            logger.warn(5, getIpAddress() + ":" + ex.getMessage(), ex);
            return null;
        }
        if (response != null && response.isStateOK() && !response.isEmpty()) {
            List<TPDRCopyVolumeStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDRCopyVolumeStatsRecord.class, response.getObjectsList(), getXlatMetaData());
            for (TPDRCopyVolumeStatsRecord object : objects) {
                TPDUidUtil.setUID(arrayUID, object);
            }
            return objects;
        }
        return null;
    }

    @Override
    public List<TPDFCoEStatsRecord> getFCoEStats() {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_FCOE.build());
        if (response != null && response.isStateOK() && !response.isEmpty()) {
            List<TPDFCoEStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDFCoEStatsRecord.class, response.getObjectsList(), getXlatMetaData());
            objects.forEach((record) -> {
                TPDUidUtil.setUID(arrayUID, record);
            });
            return objects;
        }
        return null;
    }

    @Override
    public TPDFCoEStatsRecord getFCoEStats(TPDLpid lpid) {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // The port masks restrict the query to one port, so only the first object of the reply is
        // used.
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_FCOE.get().portMasks(getXlatMetaData(), lpid).build());
        if (response != null && response.isStateOK() && !response.isEmpty()) {
            TPDFCoEStatsRecord record = XmlObjectTranslator.makeObject(arrayUID, TPDFCoEStatsRecord.class, response.getObjectList(0), getXlatMetaData());
            if (record != null) {
                TPDUidUtil.setUID(arrayUID, record);
            }
            return record;
        }
        return null;
    }

    @Override
    public List<TPDAOConfiguration> getAdaptiveOptimizationConfigs() {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_AO_CFG);
        // Unlike the stats getters, an empty OK reply is not rejected here; it is handed to the
        // translator, which may return null or an empty list.
        if (response != null && response.isStateOK()) {
            List<TPDAOConfiguration> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDAOConfiguration.class, response.getObjectsList(), getXlatMetaData());
            if (objects == null) {
                return null;
            }
            for (TPDBaseObject object : objects) {
                // Every AO configuration is marked as domain-allowed before it is returned.
                object.setDomainAllowed(true);
                TPDUidUtil.setUID(arrayUID, (TPDAOConfiguration) object);
            }
            return objects;
        }
        return null;
    }

    @Override
    public void locateArray(TPDLocateSys locate) throws TPDException {
        sendOperation("LocateSys", locate);
    }

    @Override
    public void setSystem(TPDSetSys setsys) throws TPDException {
        if (setsys.getDescriptors() != null) {
            sendOperation("SetSysDescr", setsys);
        }
        if (setsys.getNewName() != null) {
            sendOperation("SetSysName", setsys);
        }
        // -1 marks an integer field as unset; null does the same for object fields. Each field
        // that is set sends its own command, so a failure part-way leaves the earlier settings
        // applied.
        if (setsys.getRawSpaceAlertFC() != -1) {
            sendOperation("SetSysAlertFC", setsys);
        }
        if (setsys.getRawSpaceAlertNL() != -1) {
            sendOperation("SetSysAlertNL", setsys);
        }
        // Version-gated fields set on an older array are skipped without error.
        if (super.isValidVersion("2.3.1.138", null) && setsys.getRawSpaceAlertSSD() != -1) {
            sendOperation("SetSysAlertSSD", setsys);
        }
        if (setsys.isRemoteSysLog() != null) {
            sendOperation("SetRemoteSysLog", setsys);
        }
        if (setsys.getRemoteSysLogHost() != null) {
            sendOperation("SetRemoteSysLogHost", setsys);
        }
        if (super.isValidVersion("2.3.1", null) && setsys.isCopySpaceReclaim() != null) {
            sendOperation("SetCopySpaceReclaim", setsys);
        }
        if (super.isValidVersion("2.3.1", null) && setsys.getMaxVolumeRetention() != -1) {
            sendOperation("SetSysMaxVolRetention", setsys);
        }
        if (setsys.getNtpServer() != null) {
            // From 3.2.2 the NTP server uses a different command name.
            if (super.isValidVersion("3.2.2", null)) {
                sendOperation("SetSysNTPServer322Plus", setsys);
            } else {
                sendOperation("SetSysNTPServer", setsys);
            }
        }
        if (setsys.getDnsServer() != null) {
            sendOperation("SetSysDNSServer", setsys);
        }
        // This setting is gated by the per-array operation check instead of by version.
        if (TPDValidationUtil.isOperationAllowed(getArrayUID(), "setminpasswordlen") && setsys.getMinPasswordLength() != -1) {
            sendOperation("SetSysMinPwdLen", setsys);
        }
        if (super.isValidVersion("3.2.2", null) && setsys.getServiceProcessorId() != null) {
            sendOperation("SetSysServiceProcessorId", setsys);
        }
        if (super.isValidVersion("3.3.1.84", null) && setsys.getOverprovRatioLimit() != null) {
            sendOperation("SetSysOverprovRatioLimit", setsys);
        }
        if (super.isValidVersion("3.3.1.84", null) && setsys.getOverprovRatioWarning() != null) {
            sendOperation("SetSysOverprovRatioWarning", setsys);
        }
        if (super.isValidVersion("3.2.2.148", null) && setsys.getHostDIF() != null) {
            sendOperation("SetHostDIF", setsys);
        }
        if (super.isValidVersion("3.3.1.64", null) && setsys.getHostDIFTemplate() != null) {
            sendOperation("SetHostDIFTemplate", setsys);
        }
        if (super.isValidVersion("3.3.1.142", null) && setsys.getAllowWrtbackSingleNode() != -1) {
            sendOperation("SetSysAllowWrtbackSingleNode", setsys);
        }
        if (super.isValidVersion("3.3.1.142", null) && setsys.getAllowWrtbackUpgrade() != -1) {
            sendOperation("SetSysAllowWrtbackUpgrade", setsys);
        }
        if (super.isValidVersion("3.3.1.84", null) && setsys.isDisableDedup() != null) {
            sendOperation("SetDisableDedup", setsys);
        }
    }

    @Override
    public String controlEncryption(TPDSysEncryptionOp encrypt) throws TPDException {
        TPDCliResponse cntlEncrypt = sendOperation("ControlEncryption", encrypt);
        final String response = cntlEncrypt.toStringNoBrackets(false);
        // The reply text is read before the state check so it can be returned on success and used
        // as the exception message on failure.
        if (cntlEncrypt.isStateOK()) {
            return response;
        }
        throw new TPDException(response);
    }

    @Override
    public TPDSysEncryptionStatus getEncryptionStatus() throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // The encryption status query gets a 120000 ms timeout, well above what other calls in
        // this class use.
        TPDCliResponse encryptionStatusResponse = sendOperation("ControlEncryption", new TPDSysEncryptionOp(TPDControlEncryptionMode.STATUS), 120000);
        // Both a null reply and an empty reply are reported as an unknown internal error.
        if (encryptionStatusResponse != null && !encryptionStatusResponse.isEmpty()) {
            if (encryptionStatusResponse.isStateOK()) {
                TPDSysEncryptionStatus encryptState = XmlObjectTranslator.makeObject(arrayUID, TPDSysEncryptionStatus.class, encryptionStatusResponse.getObjectList(0), getXlatMetaData());
                TPDUidUtil.setUID(arrayUID, encryptState);
                return encryptState;
            } else {
                String errorMessage = "The response was not OK while getting the encryption status from the array. The data list is " + encryptionStatusResponse.toString() + ".";
                throw new TPDException(errorMessage);
            }
        } else {
            throw new TPDException("Unknown internal error while getting the encryption status from the array.");
        }
    }

    @Override
    public void setLicense(TPDBaseOp license) throws TPDException {
        // The key is stripped of unprintable characters and written back into the op, so the
        // comparison below and the SetLicense command both use the same cleaned text.
        String newLicense = license.getName();
        newLicense = TPDStringUtil.stripUnprintables(newLicense);
        license.setName(newLicense);

        List<TPDLicenseFeature> newFeatures = getLicenseFeatures(newLicense);
        int newDiskLimit = getLicenseDiskLimit(newLicense);

        // The current license is compared with the new one only when both can be read. If no raw
        // license or system license is available, the new key is sent without the identity check.
        String rawLicense = getRawLicense();
        if (rawLicense != null) {
            rawLicense = TPDStringUtil.stripUnprintables(rawLicense);
            TPDLicense oldLicense = getSystemLicense(rawLicense);
            if (oldLicense != null) {
                List<TPDLicenseFeature> oldFeatures = oldLicense.getFeatures();
                int oldDiskLimit = oldLicense.getDiskCountLimit();
                TPDListUtil<TPDLicenseFeature> listUtil = new TPDListUtil<>(new TPDComparator<TPDLicenseFeature>() {
                    @Override
                    public boolean equals(TPDLicenseFeature o1, TPDLicenseFeature o2) {
                        return o1.equalProperties(o2);
                    }
                });
                // Features are compared with equalProperties rather than equals, and the disk
                // limit must also match. Only when both are equal is the key rejected as
                // unchanged.
                if (listUtil.listEquals(oldFeatures, newFeatures) && oldDiskLimit == newDiskLimit) {
                    throw new TPDException("New license key is identical to the old one - Current license unchanged.");
                }
            }
        }
        sendOperation("SetLicense", license);
    }

    @Override
    public List<TPDLicenseFeature> getLicenseFeatures(String rawLicense) throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        if (rawLicense != null && !rawLicense.trim().isEmpty()) {
            rawLicense = TPDStringUtil.stripUnprintables(rawLicense);
            TPDCliResponse desclic = sendCommandQuiet(TclDynamicCommands.DESCRIBE_LICENSE.get().parameter(rawLicense).build());
            if (desclic != null && desclic.isStateOK() && !desclic.isEmpty()) {
                // The feature entries are expected as the second sub-list of the first returned
                // object.
                List<TclObjectList> featuresLists = desclic.getObjectList(0).getLists(1);
                if (featuresLists != null) {
                    List<TPDLicenseFeature> features = XmlObjectTranslator.makeObjects(arrayUID, TPDLicenseFeature.class, featuresLists, getXlatMetaData());
                    setUIDAndRemoveUnknownFeatures(arrayUID, features);
                    return features;
                }
            }
            // A reply that is not OK, is empty or lacks the feature list throws with the array's
            // text. Only a null reply reaches the generic error below.
            if (desclic != null) {
                throw new TPDException(desclic.toStringNoBrackets());
            }
        } else {
            return null;
        }
        throw new TPDException("Unknown Internal Error");
    }

    @Override
    public TPDLicense getSystemLicense(String rawLicense) throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse getlicense = sendCommandQuiet(TclPrebuiltCommands.GET_LICENSE);
        if (getlicense != null && getlicense.isStateOK() && !getlicense.isEmpty()) {
            TPDLicense license = XmlObjectTranslator.makeObject(arrayUID, TPDLicense.class, getlicense.getObjectList(0), getXlatMetaData());
            // The license object from GET_LICENSE does not carry the key text, so the caller's raw
            // string is attached here. It may be null.
            license.setRaw(rawLicense);
            TPDUidUtil.setUID(arrayUID, license);
            List<TPDLicenseFeature> features = license.getFeatures();
            if (features != null) {
                setUIDAndRemoveUnknownFeatures(arrayUID, features);
            }
            return license;
        }
        if (getlicense != null) {
            throw new TPDException(getlicense.toStringNoBrackets());
        }
        throw new TPDException("Unknown Internal Error");
    }

    @Override
    public int getLicenseDiskLimit(String rawLicense) throws TPDException {
        // -1 means no key was given or no array UID is known; 0 means the array reports no limit
        // or is below 3.1.2.
        if (rawLicense != null && !rawLicense.trim().isEmpty()) {
            String arrayUID = getArrayUID();
            if (arrayUID == null) {
                return -1;
            }
            rawLicense = TPDStringUtil.stripUnprintables(rawLicense);
            TPDCliResponse desclic = sendCommandQuiet(TclDynamicCommands.DESCRIBE_LICENSE.get().parameter(rawLicense).build());
            if (desclic != null && desclic.isStateOK() && !desclic.isEmpty()) {
                TclObjectList objectList = desclic.getObjectList(0);
                // The disk count is read from the third property and only on 3.1.2 or later with
                // more than two properties present. Negative or unparsable values become 0.
                if (super.isValidVersion("3.1.2", null) && objectList.getPropertiesCount() > 2) {
                    int count = 0;
                    try {
                        int temp = objectList.getInteger(2);
                        count = temp > 0 ? temp : 0;
                    } catch (Exception ex) {
                    }
                    return count;
                } else {
                    return 0;
                }
            }
            if (desclic != null) {
                throw new TPDException(desclic.toStringNoBrackets());
            }
        } else {
            return -1;
        }
        throw new TPDException("Unknown Internal Error");
    }

    @Override
    public String getRawLicense() throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse rawlic = sendCommandQuiet(TclPrebuiltCommands.GET_RAW_LICENSE);
        if (rawlic != null && rawlic.isStateOK() && !rawlic.isEmpty()) {
            // The key is taken from the first object with its brackets removed, so setLicense can
            // compare it with the stored license.
            return rawlic.getObjectList(0).toStringNoBrackets();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, List<String>> getAuthParams() throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // Below 3.1.1 the caller's role is checked here and a non-super user gets an exception
        // before the tracker is consulted; from 3.1.1 on no role check is made in this method.
        if (!super.isValidVersion("3.1.1", null)) { // Before 3.1.1 only super users may read the auth parameters.
            boolean hasSuper = super.getUser().containsUserRole("super");
            if (!hasSuper) {
                throw new TPDException("User does not have privilege to perform action");
            }
        }
        TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);
        List<TclObjectList> tclObjectLists = null;
        // Auth parameters are read only from the data-changes tracker's cache, never by sending a
        // command. If the Auth_Params poller is not active the result is null, the same as when no
        // array UID is known.
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Auth_Params)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Auth_Params);
        }
        if (tclObjectLists == null) {
            return null;
        }
        return TclXlatUtil.getMapOfEntries(tclObjectLists);
    }

    @Override
    public void setAuthParam(TPDSingleParamOp value) throws TPDException {
        sendOperation("SetAuthParam", value);
    }

    @Override
    public void setAuthParam(TPDSetAuthMapParam param) throws TPDException {
        sendOperation("SetAuthMapParam", param);
    }

    @Override
    public void clearAuthParams(TPDBaseListOp names) throws TPDException {
        // Only names the array currently reports are sent, so clearing a name that is absent is a
        // no-op rather than a CLI error. If getAuthParams returns null, nothing is cleared at all.
        Map<String, List<String>> params = getAuthParams();
        List<String> filteredNames = new ArrayList<>();
        if (params != null) {
            for (String name : names.getNames()) {
                if (params.containsKey(name)) {
                    filteredNames.add(name);
                }
            }
        }
        // An empty filtered list sends no command, so a request whose names are all unknown
        // succeeds silently.
        if (!filteredNames.isEmpty()) {
            sendOperation("ClearAuthParams", new TPDBaseListOp(filteredNames));
        }
    }

    @Override
    public void clearAuthParam(TPDBaseOp name) throws TPDException {
        Map<String, List<String>> params = getAuthParams();
        // A null parameter map or an unknown name skips the command, so this returns without
        // error.
        if (params != null && params.containsKey(name.getName())) {
            sendOperation("ClearAuthParam", name);
        }
    }

    @Override
    public void clearAllAuthParams() throws TPDException {
        sendOperation(TclPrebuiltCommands.CLEAR_AUTH_PARAMS);
    }

    @Override
    public boolean checkPassword(String user, String password, List<String> messages) throws TPDException {
        // The caller's list is emptied first, so it only ever holds messages from this check,
        // including on the early false return.
        messages.clear();
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return false;
        }
        TPDCliResponse paramResp = sendCommandQuiet(TclDynamicCommands.CHECK_PASSWORD.get().parameter(user).parameter(password).build());
        // On an OK reply the boolean and any messages come from the translated auth results; on a
        // failed reply the response text, if any, becomes the only message and the result is
        // false.
        if (paramResp != null && paramResp.isStateOK()) {
            return TclXlatUtil.getAuthResults(user, paramResp.getObjectsList(), messages);
        }
        if (paramResp != null && !paramResp.isEmpty()) {
            messages.add(paramResp.toStringNoBrackets());
        }
        return false;
    }

    @Override
    public String getPassword(String user) throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse paramResp = sendCommandQuiet(TclDynamicCommands.GET_EPASSWORD.get().objectName(user).build());
        if (paramResp != null && paramResp.isStateOK()) {
            // The whole reply is returned as text, brackets included, unlike the other readers
            // that strip them.
            return paramResp.toString();
        }
        return null;
    }

    @Override
    public void clearLdapConfig() throws TPDException {
        Map<String, List<String>> params = getAuthParams();
        if (params != null) {
            Set<String> keys = params.keySet();
            List<String> paramNames = new ArrayList<>();
            for (String key : keys) {
                if (TPDLdapParam.getApiNames().contains(key)) {
                    paramNames.add(key);
                }
            }
            // The filtered list may be empty; clearAuthParams then sends nothing.
            clearAuthParams(new TPDBaseListOp(paramNames));
        }
    }

    @Override
    public TPDLdapConfig getLdapConfig() throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        Map<String, List<String>> params = getAuthParams();
        // An empty parameter map is treated like a missing one, so no config object is built for
        // an array with no auth parameters.
        if (params == null || params.size() == 0) {
            return null;
        }
        TPDLdapConfig config = new TPDLdapConfig(params);        
        config.setArrayUID(arrayUID);
        TPDUidUtil.setUID(arrayUID, config);
        return config;
    }

    @Override
    public void saveLdapConfig(TPDUpdateLdapConfig config) throws TPDException {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return;
        }
        List<String> clearedParams = new ArrayList<>();
        // Only params marked dirty are touched. A dirty param with a null or empty value list is
        // cleared rather than set to an empty list, and clears are batched into one call after all
        // sets.
        for (String paramName : config.getDirtyParams()) {
            List<String> values = (List<String>) config.getParams().get(paramName);
            if (values != null && !values.isEmpty()) {
                setAuthParam(new TPDSetAuthMapParam(paramName, values));
            } else {
                clearedParams.add(paramName);
            }
        }
        if (!clearedParams.isEmpty()) {
            clearAuthParams(new TPDBaseListOp(clearedParams));
        }
        // Dirty marks are dropped only after every set and clear returned without throwing, so a
        // failed save leaves them in place for a retry.
        config.clearDirtyParams();
    }

}
