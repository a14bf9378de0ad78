package com.zennoro.inform.comm.tcl;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFileManagerIfc;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDCertificate;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.file.TPDVirtualIp;
import com.zennoro.inform.data.file.op.TPDCreateFileStore;
import com.zennoro.inform.data.file.op.TPDCreateFsGroup;
import com.zennoro.inform.data.file.op.TPDCreateFsSnap;
import com.zennoro.inform.data.file.op.TPDCreateFsUser;
import com.zennoro.inform.data.file.op.TPDCreateFtpShare;
import com.zennoro.inform.data.file.op.TPDCreateNfsShare;
import com.zennoro.inform.data.file.op.TPDCreateObjectShare;
import com.zennoro.inform.data.file.op.TPDCreateSmbShare;
import com.zennoro.inform.data.file.op.TPDCreateVirtualFileServer;
import com.zennoro.inform.data.file.op.TPDModifyFileStore;
import com.zennoro.inform.data.file.op.TPDModifyFsGroup;
import com.zennoro.inform.data.file.op.TPDModifyFsUser;
import com.zennoro.inform.data.file.op.TPDModifyFtpShare;
import com.zennoro.inform.data.file.op.TPDModifyNfsShare;
import com.zennoro.inform.data.file.op.TPDModifyObjectShare;
import com.zennoro.inform.data.file.op.TPDModifySmbShare;
import com.zennoro.inform.data.file.op.TPDModifyVirtualFileServer;
import com.zennoro.inform.data.file.op.TPDRemoveFsSnap;
import com.zennoro.inform.data.file.op.TPDSetFsAntivirusPolicy;
import com.zennoro.inform.data.file.op.TPDSetFsAntivirusVSE;
import com.zennoro.inform.data.file.op.TPDSetFsQuota;
import com.zennoro.inform.data.file.op.TPDStartFsSnapClean;
import com.zennoro.inform.data.file.op.TPDStopFsSnapClean;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.datastore.immutable.IList;
import java.util.ArrayList;
import java.util.List;

/**
 * CLI connector for file-service objects. Each getter returns null when the array UID is unknown
 * or the prebuilt command fails or is not OK; callers must treat null as "no data", distinct from
 * an empty list. Each returned object has its UID set under its parent so objects from different
 * arrays stay distinct.
 */
public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

    @Override
    public List<TPDFileStoragePool> getFileStoragePools() {
        // Without an array UID no child UID can be formed, so no command is sent at all.
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_FPG);
        if (response == null || !response.isStateOK()) {
            return null;
        }
        // The array UID is passed both to the translator and to setUID below; both must refer to
        // the same array or objects would be keyed inconsistently.
        final List<TPDFileStoragePool> filePools = XmlObjectTranslator.makeObjects(arrayUID, TPDFileStoragePool.class, response.getObjectsList(), this.getXlatMetaData());
        if (filePools != null) {
            for (final TPDFileStoragePool fpg : filePools) {
                // construct total "files" field, if possible
                if (fpg.getUsedFiles() != -1 && fpg.getFreeFiles() != -1) {
                    fpg.setFiles(fpg.getUsedFiles() + fpg.getFreeFiles());
                }
                // The UID is set after the files total so every field is filled before the object
                // is returned.
                TPDUidUtil.setUID(arrayUID, fpg);
            }
        }
        return filePools;
    }

    @Override
    public long createVirtualFileServer(final TPDCreateVirtualFileServer createVirtualFileServer) throws TPDException {
        // Unlike the other create calls, this one returns the long from sendTaskOperation rather
        // than a response.
        return sendTaskOperation("CreateVirtualFileServer", createVirtualFileServer);
    }

    @Override
    public void modifyVirtualFileServer(final TPDModifyVirtualFileServer modifyVirtualFileServer) throws TPDException {
        sendOperation("ModifyVirtualFileServer", modifyVirtualFileServer);
    }

    @Override
    public void removeVirtualFileServer(final TPDBaseOp removeVirtualFileServer) throws TPDException {
        sendOperation("RemoveVirtualFileServer", removeVirtualFileServer);
    }

    @Override
    public List<TPDVirtualFileServer> getVirtualFileServers() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_VFS);
        if (response != null && response.isStateOK()) {
            // Null from the translator is returned as-is after a successful command, so null can
            // mean either a failed command or an untranslatable reply.
            final List<TPDVirtualFileServer> virtualFileServers = XmlObjectTranslator.makeObjects(arrayUID, TPDVirtualFileServer.class, response.getObjectsList(), this.getXlatMetaData());
            if (virtualFileServers != null) {
                for (final TPDVirtualFileServer vfs : virtualFileServers) {
                    // The server's own UID must be set before its VIPs and certificates, since
                    // they derive their UIDs from vfs.getUID().
                    TPDUidUtil.setUID(arrayUID, vfs);
                    // VIP and certificate lists may be absent on a server; each is skipped when
                    // null.
                    if (vfs.getVips() != null) {
                        for (final TPDVirtualIp o : vfs.getVips()) {
                            TPDUidUtil.setUID(vfs.getUID(), o);
                        }
                    }
                    if (vfs.getCerts() != null) {
                        for (final TPDCertificate o : vfs.getCerts()) {
                            TPDUidUtil.setUID(vfs.getUID(), o);
                        }
                    }
                }
            }
            return virtualFileServers;
        }
        return null;
    }

    @Override
    public void createFileStore(final TPDCreateFileStore createFileStore) throws TPDException {
        sendOperation("CreateFileStore", createFileStore);
    }

    @Override
    public void modifyFileStore(final TPDModifyFileStore modifyFileStore) throws TPDException {
        sendOperation("ModifyFileStore", modifyFileStore);
    }

    @Override
    public void removeFileStore(final TPDBaseOp removeFileStore) throws TPDException {
        sendOperation("RemoveFileStore", removeFileStore);
    }

    @Override
    public List<TPDFileStore> getFileStores() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_STORE);
        if (response != null && response.isStateOK()) {
            final List<TPDFileStore> fileStores = XmlObjectTranslator.makeObjects(arrayUID, TPDFileStore.class, response.getObjectsList(), this.getXlatMetaData());
            if (fileStores != null) {
                for (final TPDFileStore object : fileStores) {
                    TPDUidUtil.setUID(arrayUID, object);
                }
            }
            return fileStores;
        }
        return null;
    }

    @Override
    public List<TPDNfsShare> getNfsShares() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_SHARE_NFS);
        if (response != null && response.isStateOK()) {
            final List<TPDNfsShare> nfsShares = XmlObjectTranslator.makeObjects(arrayUID, TPDNfsShare.class, response.getObjectsList(), this.getXlatMetaData());
            if (nfsShares != null) {
                for (final TPDNfsShare object : nfsShares) {
                    final String parentUID = arrayUID;
                    TPDUidUtil.setUID(parentUID, object);
                }
            }
            return nfsShares;
        }
        return null;
    }

    @Override
    public void createNfsShare(final TPDCreateNfsShare createNfsShare) throws TPDException {
        this.sendOperation("CreateNfsShare", createNfsShare);
    }

    @Override
    public void modifyNfsShare(final TPDModifyNfsShare modifyNfsShare) throws TPDException {
        this.sendOperation("ModifyNfsShare", modifyNfsShare);
    }

    @Override
    public void removeNfsShare(final TPDModifyNfsShare removeNfsShare) throws TPDException {
        // Removal takes the modify type as its argument, sharing its fields with modifyNfsShare.
        this.sendOperation("RemoveNfsShare", removeNfsShare);
    }

    @Override
    public void createSmbShare(final TPDCreateSmbShare createSmbShare) throws TPDException {
        this.sendOperation("CreateSmbShare", createSmbShare);
    }

    @Override
    public void removeSmbShare(final TPDModifySmbShare removeSmbShare) throws TPDException {
        this.sendOperation("RemoveSmbShare", removeSmbShare);
    }

    @Override
    public void removeSmbPermission(final TPDBaseOp removeSmbPermission) throws TPDException {
        this.sendOperation("RemoveSmbPermission", removeSmbPermission);
    }

    @Override
    public void removeSmbPermissions(final TPDBaseOp removeSmbPermissions) throws TPDException {
        this.sendOperation("RemoveSmbPermissions", removeSmbPermissions);
    }

    @Override
    public void modifySmbShare(final TPDModifySmbShare modifySmbShare) throws TPDException {
        this.sendOperation("ModifySmbShare", modifySmbShare);
    }

    @Override
    public List<TPDSmbShare> getSmbShares() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_SHARE_SMB);
        if (response != null && response.isStateOK()) {
            final List<TPDSmbShare> smbShares = XmlObjectTranslator.makeObjects(arrayUID, TPDSmbShare.class, response.getObjectsList(), this.getXlatMetaData());
            if (smbShares != null) {
                for (final TPDSmbShare object : smbShares) {
                    final String parentUID = arrayUID;
                    TPDUidUtil.setUID(parentUID, object);
                }
            }
            return smbShares;
        }
        return null;
    }

    @Override
    public void createObjectShare(final TPDCreateObjectShare createObjShare) throws TPDException {
        this.sendOperation("CreateObjectShare", createObjShare);
    }

    @Override
    public void removeObjectShare(final TPDModifyObjectShare removeObjShare) throws TPDException {
        this.sendOperation("RemoveObjectShare", removeObjShare);
    }

    @Override
    public void modifyObjectShare(final TPDModifyObjectShare modifyObjShare) throws TPDException {
        this.sendOperation("ModifyObjectShare", modifyObjShare);
    }

    @Override
    public List<TPDObjectShare> getObjectShares() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_SHARE_OBJ);
        if (response != null && response.isStateOK()) {
            final List<TPDObjectShare> objShares = XmlObjectTranslator.makeObjects(arrayUID, TPDObjectShare.class, response.getObjectsList(), this.getXlatMetaData());
            if (objShares != null) {
                for (final TPDObjectShare object : objShares) {
                    TPDUidUtil.setUID(arrayUID, object);
                }
            }
            return objShares;
        }
        return null;
    }

    @Override
    public void createFtpShare(final TPDCreateFtpShare createFtpShare) throws TPDException {
        sendOperation("CreateFtpShare", createFtpShare);
    }

    @Override
    public void removeFtpShare(final TPDModifyFtpShare removeFtpShare) throws TPDException {
        sendOperation("RemoveFtpShare", removeFtpShare);
    }

    @Override
    public void modifyFtpShare(final TPDModifyFtpShare modifyFtpShare) throws TPDException {
        sendOperation("ModifyFtpShare", modifyFtpShare);
    }

    @Override
    public List<TPDFtpShare> getFtpShares() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_SHARE_FTP);
        if (response != null && response.isStateOK()) {
            final List<TPDFtpShare> ftpShares = XmlObjectTranslator.makeObjects(arrayUID, TPDFtpShare.class, response.getObjectsList(), this.getXlatMetaData());
            // Here a null translation returns early; the effect matches the other getters, which
            // return the null list.
            if (ftpShares == null) {
                return null;
            }
            // Shares are keyed under the array UID, not under their file server.
            ftpShares.forEach(ftpShare -> {
                final String parentUID = arrayUID;
                TPDUidUtil.setUID(arrayUID, ftpShare);
            });
            return ftpShares;
        }
        return null;
    }

    @Override
    public void createFsGroup(final TPDCreateFsGroup createGroup) throws TPDException {
        sendOperation("CreateFsGroup", createGroup);
    }

    @Override
    public void modifyFsGroup(final TPDModifyFsGroup modifyGroup) throws TPDException {
        sendOperation("ModifyFsGroup", modifyGroup);
    }

    @Override
    public void removeFsGroup(final TPDBaseOp deleteGroup) throws TPDException {
        sendOperation("RemoveFsGroup", deleteGroup);
    }

    @Override
    public void createFsUser(final TPDCreateFsUser createUser) throws TPDException {
        sendOperation("CreateFsUser", createUser);
    }

    @Override
    public void modifyFsUser(final TPDModifyFsUser modifyUser) throws TPDException {
        sendOperation("ModifyFsUser", modifyUser);
    }

    @Override
    public void removeFsUser(final TPDBaseOp deleteUser) throws TPDException {
        sendOperation("RemoveFsUser", deleteUser);
    }

    @Override
    public void setFsQuota(final TPDSetFsQuota setQuota) throws TPDException {
        sendOperation("SetFsQuota", setQuota);
    }

    @Override
    public void removeFsQuota(final TPDSetFsQuota deleteQuota) throws TPDException {
        sendOperation("RemoveFsQuota", deleteQuota);
    }

    /**
     * On success the response text is returned without its brackets; a response that is null or
     * not OK yields null instead of a throw.
     */
    @Override
    public String archiveFsQuotas(final TPDSetFsQuota archiveQuotas) throws TPDException {
        final TPDCliResponse response = sendOperation("ArchiveFsQuotas", archiveQuotas);
        if (response != null && response.isStateOK()) {
            return response.toStringNoBrackets(false);
        }
        return null;
    }

    @Override
    public void restoreFsQuotas(final TPDSetFsQuota restoreQuotas) throws TPDException {
        sendOperation("RestoreFsQuotas", restoreQuotas);
    }

    @Override
    public List<TPDFsGroup> getFsGroups() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_GROUP);
        if (response != null && response.isStateOK()) {
            final List<TPDFsGroup> fsGroups = XmlObjectTranslator.makeObjects(arrayUID, TPDFsGroup.class, response.getObjectsList(), this.getXlatMetaData());
            if (fsGroups != null) {
                for (final TPDFsGroup object : fsGroups) {
                    TPDUidUtil.setUID(arrayUID, object);
                }
            }
            return fsGroups;
        }
        return null;
    }

    @Override
    public List<TPDFsUser> getFsUsers() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_USER);
        if (response != null && response.isStateOK()) {
            final List<TPDFsUser> fsUsers = XmlObjectTranslator.makeObjects(arrayUID, TPDFsUser.class, response.getObjectsList(), this.getXlatMetaData());
            if (fsUsers != null) {
                for (final TPDFsUser object : fsUsers) {
                    TPDUidUtil.setUID(arrayUID, object);
                }
            }
            return fsUsers;
        }
        return null;
    }

    @Override
    public String createFsSnap(final TPDCreateFsSnap createFsSnap) throws TPDException {
        // The created snapshot's response text is returned without brackets; null when the
        // response is null or not OK.
        final TPDCliResponse resp = sendOperation("CreateFsSnap", createFsSnap);
        if (resp != null && resp.isStateOK()) {
            return resp.toStringNoBrackets(false);
        }
        return null;
    }

    @Override
    public void scheduleCreateFsSnap(final TPDCreateFsSnap createFsSnap, final TPDCreateSchedule createSchedule) throws TPDException {
        // The CreateFsSnap command is only built as text and stored in the schedule, not run now;
        // the true flag differs from the false used for snap-clean scheduling.
        final String schedCommand = makeCliCommand("CreateFsSnap", createFsSnap, true);
        createSchedule.setCommand(schedCommand);
        // Only the CreateSchedule operation is sent; the snapshot runs when the schedule fires.
        sendOperation("CreateSchedule", createSchedule);
    }

    @Override
    public List<TPDFsSnap> getFsSnaps() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_SNAP);
        if (response != null && response.isStateOK()) {
            final List<TPDFsSnap> fsSnaps = XmlObjectTranslator.makeObjects(arrayUID, TPDFsSnap.class, response.getObjectsList(), this.getXlatMetaData());
            if (fsSnaps != null) {
                for (final TPDFsSnap fssnap : fsSnaps) {
                    final String parentUID = arrayUID;
                    TPDUidUtil.setUID(parentUID, fssnap);
                }
            }
            return fsSnaps;
        }
        return null;
    }

    @Override
    public void removeFsSnap(final TPDRemoveFsSnap deleteSnap) throws TPDException {
        sendOperation("RemoveFsSnap", deleteSnap);
    }

    @Override
    public void startFsSnapClean(final TPDStartFsSnapClean startfssnap) throws TPDException {
        sendOperation("StartFsSnapClean", startfssnap);
    }

    @Override
    public void scheduleStartFsSnapClean(final TPDStartFsSnapClean startfssnap, final TPDCreateSchedule createSchedule) throws TPDException {
        // The clean command is built with false, unlike the snapshot schedule which uses true.
        final String schedCommand = makeCliCommand("StartFsSnapClean", startfssnap, false);
        createSchedule.setCommand(schedCommand);
        sendOperation("CreateSchedule", createSchedule);
    }

    @Override
    public void stopFsSnapClean(final TPDStopFsSnapClean stopfssnap) throws TPDException {
        sendOperation("StopFsSnapClean", stopfssnap);
    }

    @Override
    public List<TPDFsSnapClean> getFsSnapCleans(final String fpgName) {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // The command is built per call because it names one storage pool; fpgName becomes its
        // object name.
        final String command = TclDynamicCommands.GET_FS_SNAP_CLEAN.get().objectName(fpgName).build();
        final TPDCliResponse response = this.sendCommandQuiet(command);
        if (response == null || !response.isStateOK()) {
            return null;
        }
        final List<TPDFsSnapClean> cleans = XmlObjectTranslator.makeObjects(arrayUID, TPDFsSnapClean.class, response.getObjectsList(), this.getXlatMetaData());
        if (cleans != null) {
            for (final TPDFsSnapClean clean : cleans) {
                // The pool name is copied onto each record because the translated objects carry it
                // only through the command argument; it is set before the UID so UID derivation
                // can see it.
                clean.setFspName(fpgName);
                final String parentUID = arrayUID;
                TPDUidUtil.setUID(parentUID, clean);
            }
        }
        return cleans;
    }

    @Override
    public List<TPDFsAntivirusGlobal> getFsAntivirusGlobals() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_AV);
        if (response != null && response.isStateOK()) {
            final List<TPDFsAntivirusGlobal> fsAvs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusGlobal.class, response.getObjectsList(), this.getXlatMetaData());
            if (fsAvs != null) {
                for (final TPDFsAntivirusGlobal fsav : fsAvs) {
                    fsav.setName(fsav.getVendorIPAddr() + "/" + fsav.getVendorPort());
                    final String parentUID = arrayUID;
                    TPDUidUtil.setUID(parentUID, fsav);
                }
            }
            return fsAvs;
        }
        return null;
    }

    @Override
    public void setFsAntivirusGlobals(final TPDSetFsAntivirusVSE setVselist) throws TPDException {
        sendOperation("SetFsAntivirusVSE", setVselist);
    }

    @Override
    public void addFsAntivirusGlobals(final TPDSetFsAntivirusVSE vselist) throws TPDException {
        sendOperation("AddFsAntivirusVSE", vselist);
    }

    @Override
    public void removeFsAntivirusGlobals(final TPDSetFsAntivirusVSE vselist) throws TPDException {
        sendOperation("RemoveFsAntivirusVSE", vselist);
    }

    @Override
    public List<TPDFsAntivirusPolicy> getFsAntivirusPolicies() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        final TPDCliResponse response = this.sendCommandQuiet(TclPrebuiltCommands.GET_FS_AV_POLICY);
        if (response != null && response.isStateOK()) {
            final List<TPDFsAntivirusPolicy> fsAvs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusPolicy.class, response.getObjectsList(), this.getXlatMetaData());
            if (fsAvs != null) {
                for (final TPDFsAntivirusPolicy fspol : fsAvs) {
                    // The name joins pool, virtual server and store, e.g. "fpg1/vfs1/fs1", giving
                    // one name per policy scope before the UID is set.
                    fspol.setName(fspol.getFspName() + "/" + fspol.getVfsName() + "/" + fspol.getFstoreName());
                    final String parentUID = arrayUID;
                    TPDUidUtil.setUID(parentUID, fspol);
                }
            }
            return fsAvs;
        }
        return null;
    }

    @Override
    public void setFsAntivirusPolicy(final TPDSetFsAntivirusPolicy setPol) throws TPDException {
        sendOperation("SetFsAntivirusPolicy", setPol);
    }

    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // Unlike the other getters, this returns an empty list rather than null when no server has
        // scans.
        final List<TPDFsAntivirusScan> scans = new ArrayList<>();
        // The server list comes from the file manager rather than from a fresh command, so scans
        // are gathered for the servers it already holds for this array.
        TPDFileManagerIfc fileMgr = TPDApi.getInstance().getFileManager();
        IList<TPDVirtualFileServer> vfsList = fileMgr.getVirtualFileServers(arrayUID);
        // Each server is queried in turn; one server's failure is not guarded here, so a null from
        // the per-server call would stop the whole loop.
        for (final TPDVirtualFileServer vfs : vfsList) {
            // The per-server query takes the server name; passing its UID would not match on the
            // array.
            for (final TPDFsAntivirusScan fsscan : getFsAntivirusScans(vfs.getName())) { // use name here, not UID
                // The name joins pool, server, store, path and reporting id, e.g.
                // "fpg1/vfs1/fs1/dir/7", so scans on the same store and path stay distinct.
                fsscan.setName(fsscan.getFspName() + "/" + fsscan.getVfsName() + "/" + fsscan.getFstoreName() + "/" + fsscan.getPath() + "/" + fsscan.getReportingId());
                final String parentUID = arrayUID;
                TPDUidUtil.setUID(parentUID, fsscan);
                scans.add(fsscan);
            }
        }
        return scans;
    }

    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans(final String vfsName) {
        // Only the server name is given; the first and last arguments stay null.
        return getFsAntivirusScans(null, vfsName, null);
    }

}
