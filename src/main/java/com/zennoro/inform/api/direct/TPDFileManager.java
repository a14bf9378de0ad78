/*
 * Exposes file-services operations for storage arrays. It reads pools, virtual file servers, file
 * stores, shares, users, groups, quotas, snapshots, routes and policies from the inherited
 * dataStore, and forwards create, modify, remove and set requests to the TPDConnector that
 * apiAdapter returns for an array UID. Most mutating calls first run a matching edit or validate
 * method, which throws TPDException on missing input and fills absent names on the request from
 * the existing object, and only then look up the connector; with no connector they return -1, null
 * or nothing and never contact the array. Archive, legal-hold and usermap calls upload a local
 * file into a fixed import directory before sending the request, or download a result file and
 * then delete it on the array. Archive scans and usermap globals are served through per-key
 * UpdatingValue holders kept in concurrent maps, and FQDN lookups go through a static cache whose
 * entries expire five minutes after being written.
 */
package com.zennoro.inform.api.direct;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDFileManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDFileServiceFeatures;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileShare;
import com.zennoro.inform.data.file.TPDFileShareProtocol;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsAntivirusQuarantine;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsArchivePolicy;
import com.zennoro.inform.data.file.TPDFsArchiveResult;
import com.zennoro.inform.data.file.TPDFsArchiveScan;
import com.zennoro.inform.data.file.TPDFsAuditLog;
import com.zennoro.inform.data.file.TPDFsAuditPolicy;
import com.zennoro.inform.data.file.TPDFsAuditSmb;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsNode;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsQuotaType;
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFsUsermapEntry;
import com.zennoro.inform.data.file.TPDFsUsermapGlobals;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectProfile;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbGlobals;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.file.TPDVirtualIp;
import com.zennoro.inform.data.file.op.TPDCreateFileStoragePool;
import com.zennoro.inform.data.file.op.TPDCreateFileStore;
import com.zennoro.inform.data.file.op.TPDCreateFsGroup;
import com.zennoro.inform.data.file.op.TPDCreateFsRoute;
import com.zennoro.inform.data.file.op.TPDCreateFsSnap;
import com.zennoro.inform.data.file.op.TPDCreateFsUser;
import com.zennoro.inform.data.file.op.TPDCreateFtpShare;
import com.zennoro.inform.data.file.op.TPDCreateNfsShare;
import com.zennoro.inform.data.file.op.TPDCreateObjectShare;
import com.zennoro.inform.data.file.op.TPDCreateSmbShare;
import com.zennoro.inform.data.file.op.TPDCreateVirtualFileServer;
import com.zennoro.inform.data.file.op.TPDCreateVirtualIp;
import com.zennoro.inform.data.file.op.TPDFileStoragePoolOp;
import com.zennoro.inform.data.file.op.TPDGenerateUsermapList;
import com.zennoro.inform.data.file.op.TPDGetFsArchiveFiles;
import com.zennoro.inform.data.file.op.TPDInstallFileService;
import com.zennoro.inform.data.file.op.TPDModifyFileStoragePool;
import com.zennoro.inform.data.file.op.TPDModifyFileStore;
import com.zennoro.inform.data.file.op.TPDModifyFsGroup;
import com.zennoro.inform.data.file.op.TPDModifyFsRoute;
import com.zennoro.inform.data.file.op.TPDModifyFsUser;
import com.zennoro.inform.data.file.op.TPDModifyFtpShare;
import com.zennoro.inform.data.file.op.TPDModifyNfsShare;
import com.zennoro.inform.data.file.op.TPDModifyObjectShare;
import com.zennoro.inform.data.file.op.TPDModifySmbGlobals;
import com.zennoro.inform.data.file.op.TPDModifySmbShare;
import com.zennoro.inform.data.file.op.TPDModifyVirtualFileServer;
import com.zennoro.inform.data.file.op.TPDModifyVirtualIp;
import com.zennoro.inform.data.file.op.TPDRemoveFileService;
import com.zennoro.inform.data.file.op.TPDRemoveFsArchiveFiles;
import com.zennoro.inform.data.file.op.TPDRemoveFsArchiveRetention;
import com.zennoro.inform.data.file.op.TPDRemoveFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDRemoveFsSnap;
import com.zennoro.inform.data.file.op.TPDRemoveVirtualIp;
import com.zennoro.inform.data.file.op.TPDResumeFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDSetFileShare;
import com.zennoro.inform.data.file.op.TPDSetFsAd;
import com.zennoro.inform.data.file.op.TPDSetFsAntivirusPolicy;
import com.zennoro.inform.data.file.op.TPDSetFsAntivirusQuarantine;
import com.zennoro.inform.data.file.op.TPDSetFsAntivirusVSE;
import com.zennoro.inform.data.file.op.TPDSetFsArchiveLegalHold;
import com.zennoro.inform.data.file.op.TPDSetFsArchivePolicy;
import com.zennoro.inform.data.file.op.TPDSetFsArchiveRetention;
import com.zennoro.inform.data.file.op.TPDSetFsAuditPolicy;
import com.zennoro.inform.data.file.op.TPDSetFsAuditSmb;
import com.zennoro.inform.data.file.op.TPDSetFsAuth;
import com.zennoro.inform.data.file.op.TPDSetFsBondMode;
import com.zennoro.inform.data.file.op.TPDSetFsDns;
import com.zennoro.inform.data.file.op.TPDSetFsGateway;
import com.zennoro.inform.data.file.op.TPDSetFsLdap;
import com.zennoro.inform.data.file.op.TPDSetFsMtu;
import com.zennoro.inform.data.file.op.TPDSetFsNfsv4Domain;
import com.zennoro.inform.data.file.op.TPDSetFsNodeIp;
import com.zennoro.inform.data.file.op.TPDSetFsNtp;
import com.zennoro.inform.data.file.op.TPDSetFsQuota;
import com.zennoro.inform.data.file.op.TPDSetFsRfc2307;
import com.zennoro.inform.data.file.op.TPDSetObjectProfile;
import com.zennoro.inform.data.file.op.TPDStartFsAntivirusScan;
import com.zennoro.inform.data.file.op.TPDStartFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDStartFsSnapClean;
import com.zennoro.inform.data.file.op.TPDStartStopFileService;
import com.zennoro.inform.data.file.op.TPDStopFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDStopFsSnapClean;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.port.op.TPDAddDeleteFsPort;
import com.zennoro.inform.data.port.op.TPDSetPortStateFS;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.datastore.immutable.IList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * This class manages File services objects.
 */
public class TPDFileManager extends TPDNotificationManager implements TPDFileManagerIfc {

    /**
     * Upload target for the input files of legal hold, retention, archive-file fetch and
     * archive-file removal. Each caller builds the remote name as this directory plus an operation
     * tag, the fpg and vfs names and the local short name, so pool "fp1", vfs "vf1" and a local
     * file "C:\in\list.txt" for legal hold become
     * "/support/WORM/import/legalhold_fp1_vf1_list.txt".
     */
    public static final String WORM_IMPORT_DIR = "/support/WORM/import/";
    /**
     * Upload target for importFsUsermapFile, which appends only the local file's short name, so
     * two imports with the same short name write to the same remote path.
     */
    public static final String USERMAP_IMPORT_DIR = "/support/usermap/import/";

    /**
     * Registering here means each instance is subscribed to FILE_SERVICES notifications by the
     * tracker singleton as soon as it is constructed, with no separate start call.
     */
    public TPDFileManager() {
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.FILE_SERVICES);
    }

    @Override
    public TPDManagerType getLoadType() {
        // Reports FILE as this manager's type to the tracking layer.
        return TPDManagerType.FILE;
    }

    @Override
    public IList<TPDFileStoragePool> getFileStoragePools(TPDStorageArray array) {
        // Returns the store's pool list for the array UID as is; the array must be non-null
        // because its UID is read directly.
        return dataStore.get(TPDFileStoragePool.class, array.getUID());
    }

    @Override
    public TPDFileStoragePool getFileStoragePool(TPDStorageArray array, String fspname) {
        // A null name short-circuits to null before the store is read.
        if (fspname == null) {
            return null;
        }
        IList<TPDFileStoragePool> list = dataStore.get(TPDFileStoragePool.class, array.getUID());
        // Linear scan in store order; the first pool whose fsp name equals fspname is returned,
        // and null comes back when none matches.
        for (TPDFileStoragePool fsp : list) {
            if (fspname.equals(fsp.getFspName())) {
                return fsp;
            }
        }
        return null;
    }

    /**
     * Validation runs first and may change the request (an empty comment becomes null) before the
     * connector sees it; the result is the connector's task id, or -1 when no connector is
     * registered for the array UID.
     */
    @Override
    public long createFileStoragePool(TPDStorageArray array, TPDCreateFileStoragePool createFileStoragePool) throws TPDException {
        editCreateFileStoragePool(array, createFileStoragePool);

        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            long taskId = conn.createFileStoragePool(createFileStoragePool);
            return taskId;
        }
        return -1L;
    }

    /**
     * Throws TPDException for a null array, an array without a UID or a null request. A non-null
     * recover list selects recovery and must be non-empty, and then CPG, pool name and size are
     * not checked; otherwise all three are required. For example, an empty recover list throws,
     * while a null list with a CPG and a name but no size throws for the size.
     */
    public void editCreateFileStoragePool(TPDStorageArray array, TPDCreateFileStoragePool createFileStoragePool) throws TPDException {
        // ensure that we have an array
        if (array == null || array.getUID() == null) {
            throw new TPDException("createFileStoragePool requires a valid 'array' parameter");
        }
        // ensure createFileStoragePool is set
        if (createFileStoragePool == null) {
            throw new TPDException("createFileStoragePool requires parameter 'createFileStoragePool'");
        }
        // An empty comment is cleared to null so it is not forwarded as a comment value; any other
        // comment, including blanks, passes through unchanged.
        if ((createFileStoragePool.getComment() != null) && (createFileStoragePool.getComment().equals("")))
            createFileStoragePool.setComment(null);
        // The mode is chosen only by whether the recover list is null, so an empty list stays in
        // recovery mode and is rejected rather than falling through to the create checks.
        if (createFileStoragePool.getRecoverVVList() != null) // File services already exists, recovering existing FSP
        {
            if (createFileStoragePool.getRecoverVVList().isEmpty())
                throw new TPDException("createFileStoragePool -recover requires a VVList");
        } else // Creating a new FSP
        {
            if (createFileStoragePool.getCpgName() == null) {
                throw new TPDException("createFileStoragePool requires a CPG");
            }
            if (createFileStoragePool.getFspName() == null) {
                throw new TPDException("createFileStoragePool requires a name for the storage pool");
            }
            if (createFileStoragePool.getRequestedSize() == null) {
                throw new TPDException("createFileStoragePool requires a requested size");
            }
        }
    }

    @Override
    public long modifyFileStoragePool(TPDFileStoragePool fileStoragePool, TPDModifyFileStoragePool modifyFileStoragePool) throws TPDException {
        // Validation fills the pool name and display name on the request from the existing pool;
        // the connector is then found by the pool's parent UID rather than by an array object.
        editModifyFileStoragePool(fileStoragePool, modifyFileStoragePool);

        String arrayUID = fileStoragePool.getParentUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            long taskid = conn.modifyFileStoragePool(modifyFileStoragePool);
            return taskid;
        }
        return -1L;
    }

    /**
     * Names already set on the request win; only missing ones are copied from the existing pool,
     * and a pool lacking the needed name makes the call throw. After the first check the pool
     * argument is known to be non-null.
     */
    public void editModifyFileStoragePool(TPDFileStoragePool fileStoragePool, TPDModifyFileStoragePool modifyFileStoragePool) throws TPDException {
        // ensure that we have an file storage pool
        if (fileStoragePool == null || fileStoragePool.getParentUID() == null) {
            throw new TPDException("modifyFileStoragePool requires a valid 'fileStoragePool' parameter");
        }
        if (modifyFileStoragePool.getFspName() == null) {
            if ((fileStoragePool == null) || (fileStoragePool.getFspName() == null)) {
                throw new TPDException("modifyFileStoragePool requires a file storage pool name");
            }
            modifyFileStoragePool.setFspName(fileStoragePool.getFspName());
        }
        if (modifyFileStoragePool.getName() == null) {
            if ((fileStoragePool == null) || (fileStoragePool.getName() == null)) {
                throw new TPDException("modifyFileStoragePool requires a name");
            }
            modifyFileStoragePool.setName(fileStoragePool.getName());
        }
        // Unlike create, an empty comment on modify becomes an explicit remove request: the
        // comment is nulled and the remove flag is set, while a null comment leaves the existing
        // comment untouched.
        if ((modifyFileStoragePool.getComment() != null) && (modifyFileStoragePool.getComment().equals(""))) {
            modifyFileStoragePool.setComment(null);
            modifyFileStoragePool.setRemoveComment(true);
        }
    }

    @Override
    public long growFileStoragePool(TPDFileStoragePool fileStoragePool, TPDFileStoragePoolOp growFileStoragePool) throws TPDException {
        // Same flow as modify: validation fills names, the connector comes from the pool's parent
        // UID, and the task id or -1 is returned.
        editGrowFileStoragePool(fileStoragePool, growFileStoragePool);

        String arrayUID = fileStoragePool.getParentUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            long taskid = conn.growFileStoragePool(growFileStoragePool);
            return taskid;
        }
        return -1L;
    }

    /**
     * Rejects a null pool or one without a parent UID, then copies the fsp name and the display
     * name from the pool into the grow request when the request lacks them.
     */
    public void editGrowFileStoragePool(TPDFileStoragePool fileStoragePool, TPDFileStoragePoolOp growFileStoragePool) throws TPDException {
        // ensure that we have an file storage pool
        if (fileStoragePool == null || fileStoragePool.getParentUID() == null) {
            throw new TPDException("growFileStoragePool requires a valid 'fileStoragePool' parameter");
        }
        if (growFileStoragePool.getFspName() == null) {
            if ((fileStoragePool == null) || (fileStoragePool.getFspName() == null)) {
                throw new TPDException("growFileStoragePool requires a file storage pool name");
            }
            growFileStoragePool.setFspName(fileStoragePool.getFspName());
        }
        if (growFileStoragePool.getName() == null) {
            if ((fileStoragePool == null) || (fileStoragePool.getName() == null)) {
                throw new TPDException("modifyFileStoragePool requires a name");
            }
            growFileStoragePool.setName(fileStoragePool.getName());
        }
    }

    @Override
    public long removeFileStoragePool(TPDFileStoragePool fsp) throws TPDException {
        // Defaults to a plain removal without the forget flag.
        return this.removeFileStoragePool(fsp, false);
    }

    @Override
    public long removeFileStoragePool(TPDFileStoragePool fsp, Boolean forget) throws TPDException {
        // The forget argument is unboxed by the if below, so it must not be null.
        editRemoveFileStoragePool(fsp);

        String arrayUID = fsp.getParentUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // The remove op carries only the pool's fsp name; the forget flag is set only when
            // true, otherwise it keeps the op's default.
            TPDBaseOp baseOp = new TPDBaseOp(fsp.getFspName());
            if (forget) {
                baseOp.setForget(true);
            }
            long taskid = conn.removeFileStoragePool(baseOp);
            return taskid;
        }
        return -1L;
    }

    /**
     * Only the pool reference and its parent UID are checked; the fsp name is not.
     */
    public void editRemoveFileStoragePool(TPDFileStoragePool fsp) throws TPDException {
        // ensure that we have an file storage pool
        if (fsp == null || fsp.getParentUID() == null) {
            throw new TPDException("removeFileStoragePool requires a valid 'fsp' parameter");
        }
    }

    @Override
    public IList<TPDVirtualFileServer> getVirtualFileServers(String arrayUID) {
        // Returns every virtual file server stored under the UID, across all pools.
        return dataStore.get(TPDVirtualFileServer.class, arrayUID);
    }

    @Override
    public IList<TPDVirtualFileServer> getVirtualFileServers(TPDStorageArray array) {
        // Convenience overload that reads the array's UID and delegates.
        return getVirtualFileServers(array.getUID());
    }

    @Override
    public List<TPDVirtualFileServer> getVirtualFileServers(TPDStorageArray array, String fspname) {
        // A null pool name returns null, while a pool with no servers returns an empty list, so
        // callers must handle both.
        if (fspname == null) {
            return null;
        }
        List<TPDVirtualFileServer> rtnList = new ArrayList<TPDVirtualFileServer>();
        // Builds a new list of servers whose pool name equals fspname, in store order.
        IList<TPDVirtualFileServer> list = dataStore.get(TPDVirtualFileServer.class, array.getUID());
        for (TPDVirtualFileServer vfs : list) {
            if (fspname.equals(vfs.getFspName())) {
                rtnList.add(vfs);
            }
        }
        return rtnList;
    }

    @Override
    public TPDVirtualFileServer getVirtualFileServer(TPDStorageArray array, String fspname, String vfsname) {
        // A null server name returns null before any lookup.
        if (vfsname == null) {
            return null;
        }
        // Searches only the servers of the given pool and returns the first whose vfs name
        // matches, or null.
        List<TPDVirtualFileServer> list = getVirtualFileServers(array, fspname);
        for (TPDVirtualFileServer vfs : list) {
            if (vfsname.equals(vfs.getVfsName())) {
                return vfs;

            }
        }

        return null;
    }

    @Override
    public long createVirtualFileServer(TPDStorageArray array, TPDCreateVirtualFileServer createVirtualFileServer) throws TPDException {
        // Validation trims the server name on the caller's request and clears an empty comment
        // before the request is sent; the result is the task id or -1.
        editCreateVirtualFileServer(array, createVirtualFileServer);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            long taskid = conn.createVirtualFileServer(createVirtualFileServer);
            return taskid;
        }
        return -1L;
    }

    /**
     * Requires an array with a UID, a request and a server name. It also needs either a pool name
     * or both a size and a CPG: with no pool name, size 10 and no CPG it throws, while pool name
     * "fp1" alone passes.
     */
    public void editCreateVirtualFileServer(TPDStorageArray array, TPDCreateVirtualFileServer createVirtualFileServer) throws TPDException {
        // ensure that we have an array
        if (array == null || array.getUID() == null) {
            throw new TPDException("createVirtualFileServer requires a valid 'array' parameter");
        }
        // ensure createVirtualFileServer is set
        if (createVirtualFileServer == null) {
            throw new TPDException("createVirtualFileServer requires parameter 'createVirtualFileServer'");
        }
        if (createVirtualFileServer.getVfsName() == null) {
            throw new TPDException("createVirtualFileServer requires a name for the virtual file server");
        }
        // The trimmed name is written back onto the request, so " vf1 " reaches the connector as
        // "vf1"; the trim happens before the pool checks, so it sticks even if a later check
        // throws.
        createVirtualFileServer.setVfsName(createVirtualFileServer.getVfsName().trim());
        if ((createVirtualFileServer.getFspName() == null) &&
                ((createVirtualFileServer.getRequestedSize() == null) || (createVirtualFileServer.getCpgName() == null))) {
            throw new TPDException("createVirtualFileServer requires fspname or fspsize and cpg");
        }
        // An empty comment is dropped to null, matching the pool create path.
        if ((createVirtualFileServer.getComment() != null) && (createVirtualFileServer.getComment().equals("")))
            createVirtualFileServer.setComment(null);
    }

    @Override
    public void modifyVirtualFileServer(TPDVirtualFileServer vfs, TPDModifyVirtualFileServer modifyVirtualFileServer) throws TPDException {
        // No task id is returned; when no connector exists the change is dropped without an error.
        editModifyVirtualFileServer(vfs, modifyVirtualFileServer);
        String arrayUID = vfs.getParentUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyVirtualFileServer(modifyVirtualFileServer);
        }
    }

    /**
     * When the request has no vfs name, both the display name and the vfs name are copied from the
     * existing server; when it already has a vfs name, its display name is left as the caller set
     * it.
     */
    public void editModifyVirtualFileServer(TPDVirtualFileServer vfs, TPDModifyVirtualFileServer modifyVirtualFileServer) throws TPDException {
        // ensure that we have a virtual file server
        if (vfs == null || vfs.getParentUID() == null) {
            throw new TPDException("modifyVirtualFileServer requires a valid 'vfs' parameter");
        }
        if (modifyVirtualFileServer.getVfsName() == null) {
            if ((vfs == null) || (vfs.getVfsName() == null)) {
                throw new TPDException("modifyVirtualFileServer requires a virtual file server name");
            }
            modifyVirtualFileServer.setName(vfs.getName());
            modifyVirtualFileServer.setVfsName(vfs.getVfsName());
        }
    }

    @Override
    public void removeVirtualFileServer(TPDVirtualFileServer vfs) throws TPDException {
        // Validation only checks the server reference and its parent UID; the connector is looked
        // up afterwards.
        editRemoveVirtualFileServer(vfs);

        String arrayUID = vfs.getParentUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        // A fresh request is built carrying only the display, pool and server names, so the
        // connector receives exactly the identity of the server being removed.
        TPDModifyVirtualFileServer modifyVfs = new TPDModifyVirtualFileServer();
        modifyVfs.setName(vfs.getName());
        modifyVfs.setFspName(vfs.getFspName());
        modifyVfs.setVfsName(vfs.getVfsName());
        conn.removeVirtualFileServer(modifyVfs);
    }

    public void editRemoveVirtualFileServer(TPDVirtualFileServer vfs) throws TPDException {
        // ensure that we have a virtual file server
        if (vfs == null || vfs.getParentUID() == null) {
            throw new TPDException("removeVirtualFileServer requires a valid 'vfs' parameter");
        }
    }

    @Override
    public void createVirtualIp(TPDVirtualFileServer vfs, TPDCreateVirtualIp createVirtualIp) throws TPDException {
        // Unlike modify and remove of a server, this path looks up the connector by the server's
        // array UID instead of its parent UID.
        editCreateVirtualIp(vfs, createVirtualIp);

        String arrayUID = vfs.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createVirtualIp(createVirtualIp);
        }
    }

    /**
     * The request must already carry the vfs name, address and subnet mask; only the pool name is
     * filled from the server when absent, so a caller cannot rely on the vfs argument to supply
     * the vfs name.
     */
    public void editCreateVirtualIp(TPDVirtualFileServer vfs, TPDCreateVirtualIp createVirtualIp) throws TPDException {
        // ensure that we have a virtual file server
        if (vfs == null || vfs.getArrayUID() == null) {
            throw new TPDException("createVirtualIp requires a valid 'vfs' parameter");
        }
        // ensure createVirtualIp is set
        if (createVirtualIp == null) {
            throw new TPDException("createVirtualIp requires parameter 'createVirtualIp'");
        }
        if (createVirtualIp.getVfsName() == null) {
            throw new TPDException("createVirtualIp requires a vfsname");
        }
        if (createVirtualIp.getIpAddress() == null) {
            throw new TPDException("createVirtualIp requires an ip address");
        }
        if (createVirtualIp.getSubnetMask() == null) {
            throw new TPDException("createVirtualIp requires a subnet mask");
        }

        // set fspname from vfs
        if (createVirtualIp.getFspName() == null) {
            // The pool name is filled from the server only when the request lacks one, so an
            // explicit pool name is kept.
            createVirtualIp.setFspName(vfs.getFspName());
        }
    }

    @Override
    public long modifyVirtualIp(TPDVirtualFileServer vfs, TPDVirtualIp virtualIp, TPDModifyVirtualIp modifyVirtualIp)
            throws TPDException {
        // Validation copies the vfs name and policy id from the existing address; the result is
        // the connector's task id, or -1 with no connector.
        editModifyVirtualIp(vfs, virtualIp, modifyVirtualIp);

        String arrayUID = vfs.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            long taskid = conn.modifyVirtualIp(modifyVirtualIp);
            return taskid;
        }
        return -1L;
    }

    /**
     * The fallback values come from the existing address object, not from the vfs argument, and
     * the policy id is what identifies which address to change; a missing id on both request and
     * address throws.
     */
    public void editModifyVirtualIp(TPDVirtualFileServer vfs, TPDVirtualIp virtualIp, TPDModifyVirtualIp modifyVirtualIp) throws TPDException {
        // ensure that we have a virtual file server
        if (vfs == null || vfs.getArrayUID() == null) {
            throw new TPDException("modifyVirtualIp requires a valid 'vfs' parameter");
        }
        if (virtualIp == null) {
            throw new TPDException("modifyVirtualIp requires a valid 'virtualIp' parameter");
        }
        if (modifyVirtualIp.getVfsName() == null) {
            if ((virtualIp == null) || (virtualIp.getVfsName() == null)) {
                throw new TPDException("modifyVirtualIp requires a vfs name");
            }
            modifyVirtualIp.setVfsName(virtualIp.getVfsName());
        }

        if (modifyVirtualIp.getPolicyId() == null) {
            if ((virtualIp == null) || (virtualIp.getPolicyId() == null)) {
                throw new TPDException("modifyVirtualIp requires an address (policy) ID");
            }
            modifyVirtualIp.setPolicyId(virtualIp.getPolicyId());
        }
    }

    @Override
    public void removeVirtualIp(TPDVirtualFileServer vfs, TPDVirtualIp virtualIp) throws TPDException {
        // Validation guarantees a non-null policy id, which is copied into the remove request
        // below.
        editRemoveVirtualIp(vfs, virtualIp);

        String arrayUID = vfs.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        // The remove request takes the server and pool names from the vfs argument and only the
        // policy id from the address.
        TPDRemoveVirtualIp remVip = new TPDRemoveVirtualIp();
        remVip.setVfsName(vfs.getVfsName());
        remVip.setFspName(vfs.getFspName());
        remVip.setPolicyId(virtualIp.getPolicyId());
        conn.removeVirtualIp(remVip);
    }

    public void editRemoveVirtualIp(TPDVirtualFileServer vfs, TPDVirtualIp virtualIp) throws TPDException {
        // ensure that we have a virtual file server
        if (vfs == null || vfs.getArrayUID() == null) {
            throw new TPDException("removeVirtualIp requires a valid 'vfs' parameter");
        }
        if (virtualIp == null || virtualIp.getPolicyId() == null) {
            throw new TPDException("removeVirtualIp requires a valid 'virtualIp' parameter");
        }
    }

    @Override
    public List<TPDVirtualIp> getFreeVfsIps(TPDVirtualFileServer vfs) {
        // Returns the server's virtual addresses that no FTP share on the same server uses;
        // getFtpShares(vfs) limits shares to that server and pool. A null address list yields an
        // empty result, and the result keeps the addresses' order.
        List<TPDVirtualIp> vips = vfs.getVips();
        List<TPDVirtualIp> return_list = new ArrayList<TPDVirtualIp>();
        List<TPDFtpShare> ftps = getFtpShares(vfs);
        boolean in_use;
        if (vips != null) {
            for (TPDVirtualIp vip : vips) {
                // The flag is reset per address, and the inner loop stops at the first share that
                // uses it. Example: addresses a, b, c with one share listing "a, c" gives [a, c]
                // after the split, so only b is returned.
                in_use = false;
                for (TPDFtpShare ftp : ftps) {
                    // A virtual IP is in use when its address is one of an FTP share's addresses,
                    // so a share listing several addresses marks each of them.
                    if ((ftp.getShareIp() != null) && java.util.Arrays.asList(ftp.getShareIp().split("[\\s,]+")).contains(vip.getAddress())) {
                        in_use = true;
                        break;
                    }
                }
                if (!in_use) {
                    return_list.add(vip);
                }
            }
        }
        return return_list;
    }

    @Override
    public void setFsAuditPolicy(final TPDVirtualFileServer vfs, TPDSetFsAuditPolicy setfsauditpolicy) throws TPDException {
        // Pool and server names are always overwritten from the vfs, regardless of what the caller
        // set, and no validation runs before the connector calls.
        setfsauditpolicy.setFpgName(vfs.getFspName());
        setfsauditpolicy.setVfsName(vfs.getVfsName());
        String arrayUID = vfs.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // Up to four separate connector calls are made, each chosen by which fields are set. A
            // request with only a user name and a size makes two calls, user first, then policy; a
            // request with none of them sends nothing.
            if (setfsauditpolicy.getType() != null) {
                conn.setFsAuditClient(setfsauditpolicy);
            }
            if (setfsauditpolicy.getUserName() != null) {
                conn.setFsAuditUser(setfsauditpolicy);
            }
            // The policy call is made when any one of size, retention, format or time is set, and
            // sends the whole request.
            if ((setfsauditpolicy.getSize() != null) ||
                    (setfsauditpolicy.getRetention() != null) ||
                    (setfsauditpolicy.getFormat() != null) ||
                    (setfsauditpolicy.getTimeInMinutes() != null)) {
                conn.setFsAuditPolicy(setfsauditpolicy);
            }
            if (setfsauditpolicy.getReplicaEnable() != null) {
                conn.setFsAuditReplica(setfsauditpolicy);
            }
        }
    }

    @Override
    public IList<TPDFsAuditPolicy> getFsAuditPolicies(TPDStorageArray array) {
        // Returns all stored audit policies for the array UID.
        return dataStore.get(TPDFsAuditPolicy.class, array.getUID());
    }

    @Override
    public List<TPDFsAuditLog> getFsAuditLogList(TPDStorageArray array, String fpgName, String vfsName) {
        // Reads live from the connector, not the store; a null array or server name gives null,
        // while a null pool name is forwarded as is.
        if (array == null || vfsName == null) {
            return null;
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getFsAuditLogList(fpgName, vfsName);
        }
        return null;
    }

    @Override
    public TPDFsAuditPolicy getFsAuditPolicy(TPDStorageArray array, String fpgName, String vfsName) {
        // First policy whose pool and server names both match wins; equals is called on the
        // policy's names, so null arguments never match.
        IList<TPDFsAuditPolicy> fsAuditPolicies = this.getFsAuditPolicies(array);
        for (TPDFsAuditPolicy fsAuditPolicy : fsAuditPolicies) {
            if (fsAuditPolicy.getFspName().equals(fpgName) && fsAuditPolicy.getVfsName().equals(vfsName)) {
                return fsAuditPolicy;
            }
        }
        return null;
    }

    @Override
    public void setFsAuditSmb(TPDStorageArray array, TPDSetFsAuditSmb setFsAuditSmb) throws TPDException {
        // Sends the request unchanged; the caller must set the pool and server names.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsAuditSmb(setFsAuditSmb);
        }
    }

    @Override
    public void setFsAuditSmb(TPDVirtualFileServer virtualFileServer, TPDSetFsAuditSmb setFsAuditSmb) throws TPDException {
        // This overload always sets the pool and server names from the given server before
        // sending.
        setFsAuditSmb.setFpgName(virtualFileServer.getFspName());
        setFsAuditSmb.setVfsName(virtualFileServer.getVfsName());
        String arrayUID = virtualFileServer.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsAuditSmb(setFsAuditSmb);
        }
    }

    @Override
    public TPDFsAuditSmb getFsAuditSmb(TPDStorageArray array, String fpgName, String vfsName) {
        // Searches the stored SMB audit records for the first matching pool and server names, or
        // returns null.
        IList<TPDFsAuditSmb> fsAuditSmbList = this.getFsAuditSmbList(array);
        for (TPDFsAuditSmb fsAuditSmb : fsAuditSmbList) {
            if (fsAuditSmb.getFpgName().equals(fpgName) && fsAuditSmb.getVfsName().equals(vfsName)) {
                return fsAuditSmb;
            }
        }
        return null;
    }

    @Override
    public IList<TPDFsAuditSmb> getFsAuditSmbList(TPDStorageArray array) {
        return dataStore.get(TPDFsAuditSmb.class, array.getUID());
    }

    @Override
    public IList<TPDFileStore> getFileStores(TPDStorageArray array) {
        // Delegates to the UID overload.
        return getFileStores(array.getUID());
    }

    @Override
    public IList<TPDFileStore> getFileStores(String arrayuid) {
        // Returns every file store stored under the UID.
        return dataStore.get(TPDFileStore.class, arrayuid);
    }

    @Override
    public List<TPDFileStore> getFileStores(TPDStorageArray array, String fspname) {
        // A null pool name returns null rather than an empty list.
        if (fspname == null) {
            return null;
        }
        List<TPDFileStore> rtnList = new ArrayList<TPDFileStore>();
        // Keeps stores whose pool name matches, in store order.
        IList<TPDFileStore> list = dataStore.get(TPDFileStore.class, array.getUID());
        for (TPDFileStore fstore : list) {
            if (fspname.equals(fstore.getFspName())) {
                rtnList.add(fstore);
            }
        }
        return rtnList;
    }

    @Override
    public List<TPDFileStore> getFileStores(TPDStorageArray array, String fspname, String vfsname) {
        // Either name being null returns null; otherwise stores must match both names.
        if ((fspname == null) || (vfsname == null)) {
            return null;
        }
        List<TPDFileStore> rtnList = new ArrayList<TPDFileStore>();
        IList<TPDFileStore> list = dataStore.get(TPDFileStore.class, array.getUID());
        for (TPDFileStore fstore : list) {
            if (fspname.equals(fstore.getFspName()) && vfsname.equals(fstore.getVfsName())) {
                rtnList.add(fstore);
            }
        }
        return rtnList;
    }

    @Override
    public TPDFileStore getFileStore(TPDStorageArray array, String fspname, String vfsname, String fstorname) {
        // All three names are required; the first store matching store, server and pool names is
        // returned.
        if ((fspname == null) || (vfsname == null) || (fstorname == null)) {
            return null;
        }
        IList<TPDFileStore> list = dataStore.get(TPDFileStore.class, array.getUID());
        for (TPDFileStore fstore : list) {
            if (fstorname.equals(fstore.getFstoreName())  &&
                vfsname.equals(fstore.getVfsName()) &&
                fspname.equals(fstore.getFspName())) {
                return fstore;
            }
        }
        return null;
    }

    @Override
    public void createFileStore(TPDStorageArray array, TPDCreateFileStore createFileStore) throws TPDException {
        // Validation trims the store name before sending; no task id is returned.
        editCreateFileStore(array, createFileStore);

        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createFileStore(createFileStore);
        }
    }

    /**
     * Only the array, the request and the store name are checked; pool and server names go to the
     * connector as given.
     */
    public void editCreateFileStore(TPDStorageArray array, TPDCreateFileStore createFileStore) throws TPDException {
        // ensure that we have an array
        if (array == null || array.getUID() == null) {
            throw new TPDException("createFileStore requires a valid 'array' parameter");
        }
        // ensure createFileStore is set
        if (createFileStore == null) {
            throw new TPDException("createFileStore requires parameter 'createFileStore'");
        }
        if (createFileStore.getFstoreName() == null) {
            throw new TPDException("createFileStore requires a name for the file store");
        }
        // The trimmed name is written back into the caller's request.
        createFileStore.setFstoreName(createFileStore.getFstoreName().trim());
    }

    @Override
    public void modifyFileStore(TPDFileStore fileStore, TPDModifyFileStore modifyFileStore) throws TPDException {
        // Connector lookup uses the store's parent UID.
        editModifyFileStore(fileStore, modifyFileStore);

        String arrayUID = fileStore.getParentUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyFileStore(modifyFileStore);
        }
    }

    /**
     * Copies the store, pool and server names from the existing store into any that the request
     * lacks, throwing when neither side has them.
     */
    public void editModifyFileStore(TPDFileStore fstore, TPDModifyFileStore modifyFileStore) throws TPDException {
        // ensure that we have a file store
        if (fstore == null || fstore.getParentUID() == null) {
            throw new TPDException("modifyFileStore requires a valid 'fstore' parameter");
        }
        if (modifyFileStore.getFstoreName() == null) {
            if ((fstore == null) || (fstore.getFstoreName() == null)) {
                throw new TPDException("modifyFileStore requires a file store name");
            }
            modifyFileStore.setFstoreName(fstore.getFstoreName());
        }
        if (modifyFileStore.getFspName() == null) {
            if ((fstore == null) || (fstore.getFspName() == null)) {
                throw new TPDException("modifyFileStore requires a file storage pool name");
            }
            modifyFileStore.setFspName(fstore.getFspName());
        }
        if (modifyFileStore.getVfsName() == null) {
            if ((fstore == null) || (fstore.getVfsName() == null)) {
                throw new TPDException("modifyFileStore requires a virtual file server name");
            }
            modifyFileStore.setVfsName(fstore.getVfsName());
        }
        // The display name falls back to the store's fstore name rather than to its own display
        // name.
        if (modifyFileStore.getName() == null) {
            modifyFileStore.setName(fstore.getFstoreName());
        }
    }

    @Override
    public void removeFileStore(TPDFileStore fstore) throws TPDException {
        // Validation checks the store and its parent UID before any connector lookup.
        editRemoveFileStore(fstore);

        String arrayUID = fstore.getParentUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        // The remove request is built from the store's display, pool, server and store names only.
        TPDModifyFileStore modifyFstore = new TPDModifyFileStore();
        modifyFstore.setName(fstore.getName());
        modifyFstore.setFspName(fstore.getFspName());
        modifyFstore.setVfsName(fstore.getVfsName());
        modifyFstore.setFstoreName(fstore.getFstoreName());
        conn.removeFileStore(modifyFstore);
    }

    public void editRemoveFileStore(TPDFileStore fstore) throws TPDException {
        // ensure that we have a file store
        if (fstore == null || fstore.getParentUID() == null) {
            throw new TPDException("removeFileStore requires a valid 'fstore' parameter");
        }
    }

    @Override
    public IList<TPDNfsShare> getNfsShares(TPDStorageArray array) {
        // Queries the store by the "getArrayUID" getter with the array UID.
        return dataStore.get(TPDNfsShare.class, "getArrayUID", array.getUID());
    }

    @Override
    public IList<TPDNfsShare> getNfsShares(TPDFileStoragePool fsp) {
        // Queries by pool name only; the array UID is not part of this lookup.
        return dataStore.get(TPDNfsShare.class, "getFspName", fsp.getFspName());
    }

    @Override
    public List<TPDNfsShare> getNfsShares(TPDVirtualFileServer vfs) {
        // Looks up shares by server name, then removes from the cloned list those whose pool name
        // differs from the server's, since server names alone are matched by the lookup.
        List<TPDNfsShare> shares = dataStore.get(TPDNfsShare.class, "getVfsName", vfs.getVfsName()).cloneList();
        shares.removeIf(share -> !vfs.getFspName().equals(share.getFspName()));
        return shares;
    }

    @Override
    public List<TPDNfsShare> getNfsShares(TPDFileStore fstore) {
        // Looks up by store name, then keeps only shares whose pool and server names also match
        // the store's.
        IList<TPDNfsShare> shares = dataStore.get(TPDNfsShare.class, "getFstoreName", fstore.getFstoreName());
        List<TPDNfsShare> rtnshares = new ArrayList<TPDNfsShare>();
        for (TPDNfsShare share:shares) {
            if (fstore.getFspName().equals(share.getFspName()) && fstore.getVfsName().equals(share.getVfsName())) {
                rtnshares.add(share);
            }
        }
        return rtnshares;
    }

    @Override
    public TPDNfsShare getNfsShare(TPDStorageArray array, String sharename, String fspname, String vfsname, String fstorename) {
        // All four arguments are used as equals receivers, so each must be non-null; the first
        // share matching every name is returned.
        IList<TPDNfsShare> nfssharelist = getNfsShares(array);
        for (TPDNfsShare share : nfssharelist) {
            //sharename, fspname, vfsname, fstorename
            if (sharename.equals(share.getShareName()) && fspname.equals(share.getFspName()) && vfsname.equals(share.getVfsName())
                && fstorename.equals(share.getFstoreName())) {
                return share;
            }
        }
        return null;
    }

    @Override
    public void createNfsShare(TPDStorageArray array, TPDCreateNfsShare createNfsShare) throws TPDException {
        // Validation rejects missing array, request, server name or share name before the
        // connector is looked up.
        editCreateNfsShare(array, createNfsShare);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createNfsShare(createNfsShare);
        }
    }

    /**
     * Pool and store names are not required here; they reach the connector as the caller set them.
     */
    protected void editCreateNfsShare(TPDStorageArray array, TPDCreateNfsShare createNfsShare) throws TPDException {
        if ((array == null) || (array.getUID() == null)) {
            throw new TPDException("createNfsShare requires a valid 'array' parameter");
        }
        if (createNfsShare == null) {
            throw new TPDException("createNfsShare requires a valid 'createNfsShare' parameter");
        }
        if (createNfsShare.getVfsName() == null) {
            throw new TPDException("createNfsShare requires a valid VFS");
        }
        if ((createNfsShare.getShareName() == null)) {
            throw new TPDException("createNfsShare requires a valid share name");
        }
    }

    @Override
    public void removeNfsShare(TPDNfsShare nfsShare) throws TPDException {
        // Validation runs first; the remove request is then built from the share's names before
        // the connector check.
        editRemoveNfsShare(nfsShare);
        String arrayUID = nfsShare.getArrayUID();
        // The remove request carries pool, server, store, share and display names taken from the
        // existing share.
        TPDModifyNfsShare modifyNfsShare = new TPDModifyNfsShare();
        modifyNfsShare.setFspName(nfsShare.getFspName());
        modifyNfsShare.setVfsName(nfsShare.getVfsName());
        modifyNfsShare.setFstoreName(nfsShare.getFstoreName());
        modifyNfsShare.setShareName(nfsShare.getShareName());
        modifyNfsShare.setName(nfsShare.getName());
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        conn.removeNfsShare(modifyNfsShare);
    }

    /**
     * Requires the share to have a vfs name and an array UID; the vfs name check runs first.
     */
    public void editRemoveNfsShare(TPDNfsShare nfsShare) throws TPDException {
        if (nfsShare.getVfsName() == null)
            throw new TPDException("removeNfsShare requires a valid VFS");
        if (nfsShare == null || nfsShare.getArrayUID() == null) {
            throw new TPDException("removeNfsShare requires a valid nfsShare");
        }
    }

    @Override
    public void removeNfsShares(TPDFileStoragePool fsp) throws TPDException {
        // Removes shares one by one through removeNfsShare, iterating a cloned list; an exception
        // from one share stops the loop and leaves later shares in place.
        editRemoveNfsShares(fsp);
        String arrayUID = fsp.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        // The lookup is by pool name, so each share is removed through the connector of its own
        // array UID inside removeNfsShare.
        for (TPDNfsShare share : getNfsShares(fsp).cloneList()) {
            removeNfsShare(share);
        }
    }

    public void editRemoveNfsShares(TPDFileStoragePool fsp) throws TPDException {
        if (fsp == null || fsp.getArrayUID() == null) {
            throw new TPDException("removeNfsShares requires a valid 'fsp' parameter");
        }
    }

    @Override
    public void modifyNfsShare(TPDNfsShare nfsshare, TPDModifyNfsShare modifyNfsShare) throws TPDException {
        // Validation fills missing names from the existing share before sending.
        editModifyNfsShare(nfsshare, modifyNfsShare);
        String arrayUID = nfsshare.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyNfsShare(modifyNfsShare);
        }
    }

    /**
     * The existing share must have its array UID and all four names, so the fill below always has
     * values to copy.
     */
    public void editModifyNfsShare(TPDNfsShare nfsshare, TPDModifyNfsShare modifyNfsShare) throws TPDException {
        if ((nfsshare == null) || (nfsshare.getArrayUID() == null) ||
            (nfsshare.getShareName() == null) || (nfsshare.getFspName() == null) || (nfsshare.getVfsName() == null) || (nfsshare.getFstoreName() == null)) {
            throw new TPDException("modifyNfsShare requires valid 'nfsshare' parameter");
        }
        if (modifyNfsShare == null) {
            throw new TPDException("modifyNfsShare requires parameter 'modifyNfsShare'");
        }
        // Pool, server, store and display names are filled here; the NFS path does not set the
        // request's share-name field.
        fillShareNames(nfsshare, modifyNfsShare);
    }

    /** Fills each name missing from a share change (pool, server, store, trailing name) from the existing share. */
    private static void fillShareNames(final TPDFileShare share, final TPDSetFileShare change) {
        if (change.getFspName() == null) {
            change.setFspName(share.getFspName());
        }
        if (change.getVfsName() == null) {
            change.setVfsName(share.getVfsName());
        }
        if (change.getFstoreName() == null) {
            change.setFstoreName(share.getFstoreName());
        }
        // The display name falls back to the share's share name, not to its own display name.
        if (change.getName() == null) {
            change.setName(share.getShareName());
        }
    }

    @Override
    public TPDSmbGlobals getSmbGlobals(TPDStorageArray array) {
        // Reads the globals from the file-services record; that record must exist for the array,
        // because it is dereferenced without a check.
        TPDFileServices fsvc = getFileServices(array);
        return fsvc.getSmbGlobals();
    }

    @Override
    public void setSmbGlobals(TPDStorageArray array, TPDModifySmbGlobals modifySmbGlobals) throws TPDException {
        // Sends the request unchanged, with no validation.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setSmbGlobals(modifySmbGlobals);
        }
    }

    @Override
    public IList<TPDSmbShare> getSmbShares(TPDStorageArray array) {
        // Queries by the "getArrayUID" getter with the array UID.
        return dataStore.get(TPDSmbShare.class, "getArrayUID", array.getUID());
    }

    @Override
    public IList<TPDSmbShare> getSmbShares(TPDFileStoragePool fsp) {
        // Queries by pool name only; the array UID is not part of this lookup.
        return dataStore.get(TPDSmbShare.class, "getFspName", fsp.getFspName());
    }

    @Override
    public TPDSmbShare getSmbShare(TPDStorageArray array, String sharename, String fspname, String vfsname, String fstorename) {
        // All four arguments are equals receivers and must be non-null; the first full match wins.
        IList<TPDSmbShare> smbsharelist = getSmbShares(array);
        for (TPDSmbShare share : smbsharelist) {
            //sharename, fspname, vfsname, fstorename
            if (sharename.equals(share.getShareName()) && fspname.equals(share.getFspName()) && vfsname.equals(share.getVfsName()) && fstorename.equals(share.getFstoreName()))
                return share;
        }
        return null;
    }

    @Override
    public List<TPDSmbShare> getSmbShares(TPDVirtualFileServer vfs) {
        // Looks up by server name and then drops shares whose pool name differs from the server's.
        List<TPDSmbShare> shares = dataStore.get(TPDSmbShare.class, "getVfsName", vfs.getVfsName()).cloneList();
        shares.removeIf(share -> !vfs.getFspName().equals(share.getFspName()));
        return shares;
    }

    @Override
    public List<TPDSmbShare> getSmbShares(TPDFileStore fstore) {
        // Looks up by store name, then keeps only shares whose pool and server names also match.
        IList<TPDSmbShare> shares = dataStore.get(TPDSmbShare.class, "getFstoreName", fstore.getFstoreName());
        List<TPDSmbShare> rtnshares = new ArrayList<TPDSmbShare>();
        for (TPDSmbShare share:shares) {
            if (fstore.getFspName().equals(share.getFspName()) && fstore.getVfsName().equals(share.getVfsName())) {
                rtnshares.add(share);
            }
        }
        return rtnshares;
    }

    @Override
    public void createSmbShare(TPDStorageArray array, TPDCreateSmbShare createSmbShare) throws TPDException {
        // Validation checks the array, vfs name and share name before sending.
        editCreateSmbShare(array, createSmbShare);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createSmbShare(createSmbShare);
        }
    }

    /**
     * Only the vfs name and share name are required; pool and store names pass through as given.
     */
    public void editCreateSmbShare(TPDStorageArray array, TPDCreateSmbShare setSmbShare) throws TPDException {
        if (array == null || array.getUID() == null) {
            throw new TPDException("createSmbShare requires valid 'array' parameter");
        }
        if (setSmbShare.getVfsName() == null) {
            throw new TPDException("createSmbShare requires a vfs name");
        }
        if (setSmbShare.getShareName() == null) {
            throw new TPDException("createSmbShare requires a share name");
        }

    }

    @Override
    public void modifySmbShare(TPDSmbShare smbShare, TPDModifySmbShare modifySmbShare) throws TPDException {
        // Fills missing names from the existing share, then sends to the share's array connector.
        editModifySmbShare(smbShare, modifySmbShare);
        String arrayUID = smbShare.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifySmbShare(modifySmbShare);
        }
    }

    /**
     * The share name is filled first, throwing if neither the request nor the existing share has
     * one; then fillShareNames copies the pool, server, store and display names.
     */
    public void editModifySmbShare(TPDSmbShare smbShare, TPDModifySmbShare modifySmbShare) throws TPDException {
        if (smbShare == null || smbShare.getArrayUID() == null) {
            throw new TPDException("modifySmbShare requires a valid 'smbShare' parameter");
        }
        if (modifySmbShare.getShareName() == null) {
            if ((smbShare == null) || (smbShare.getShareName() == null)) {
                throw new TPDException("modifySmbShare requires a share name");
            }
            modifySmbShare.setShareName(smbShare.getShareName());
        }
        fillShareNames(smbShare, modifySmbShare);
    }

    @Override
    public void removeSmbShare(TPDSmbShare smbShare) throws TPDException {
        // The remove request is built from the existing share's five names once a connector is
        // found.
        editRemoveSmbShare(smbShare);
        String arrayUID = smbShare.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        TPDModifySmbShare removeSmbShare = new TPDModifySmbShare();
        removeSmbShare.setFspName(smbShare.getFspName());
        removeSmbShare.setVfsName(smbShare.getVfsName());
        removeSmbShare.setFstoreName(smbShare.getFstoreName());
        removeSmbShare.setShareName(smbShare.getShareName());
        removeSmbShare.setName(smbShare.getName());

        conn.removeSmbShare(removeSmbShare);
    }

    /**
     * Only the share reference and its array UID are checked.
     */
    public void editRemoveSmbShare(TPDSmbShare smbShare) throws TPDException {
        if (smbShare == null || smbShare.getArrayUID() == null) {
            throw new TPDException("removeSmbShare requires valid 'smbShare' parameter");
        }
    }

    @Override
    public void removeSmbShares(TPDFileStoragePool fsp) throws TPDException {
        // Removes each SMB share of the pool through removeSmbShare; an exception stops the
        // remaining removals.
        editRemoveSmbShares(fsp);
        String arrayUID = fsp.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        for (TPDSmbShare share : getSmbShares(fsp).cloneList()) {
            removeSmbShare(share);
        }
    }

    public void editRemoveSmbShares(TPDFileStoragePool fsp) throws TPDException {
        if (fsp == null || fsp.getArrayUID() == null) {
            throw new TPDException("removeSmbShares requires valid 'fsp' parameter");
        }
    }

    @Override
    public TPDObjectProfile getObjectProfile(TPDStorageArray array) {
        // Reads the profile from the file-services record, which must exist for the array.
        TPDFileServices fsvc = getFileServices(array);
        return fsvc.getObjectProfile();
    }

    @Override
    public void setObjectProfile(TPDStorageArray array, TPDSetObjectProfile setObjProf) throws TPDException {
        // Only the array is validated; the profile request is sent as given.
        editSetObjectProfile(array, setObjProf);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setObjectProfile(setObjProf);
        }
    }

    public void editSetObjectProfile(TPDStorageArray array, TPDSetObjectProfile setObjProf) throws TPDException {
        // ensure that we have an array
        if (array == null || array.getUID() == null) {
            throw new TPDException("setObject requires a valid 'array' parameter");
        }
    }

    @Override
    public IList<TPDObjectShare> getObjectShares(TPDStorageArray array) {
        // Queries by the "getArrayUID" getter with the array UID.
        return dataStore.get(TPDObjectShare.class, "getArrayUID", array.getUID());
    }

    @Override
    public IList<TPDObjectShare> getObjectShares(TPDFileStoragePool fsp) {
        // Queries by pool name only; the array UID is not part of this lookup.
        return dataStore.get(TPDObjectShare.class, "getFspName", fsp.getFspName());
    }

    @Override
    public TPDObjectShare getObjectShare(TPDStorageArray array, String sharename, String fspname, String vfsname, String fstorename) {
        // All four arguments are equals receivers and must be non-null; the first full match wins.
        IList<TPDObjectShare> objsharelist = getObjectShares(array);
        for (TPDObjectShare share : objsharelist) {
            //sharename, fspname, vfsname, fstorename
            if (sharename.equals(share.getShareName()) && fspname.equals(share.getFspName()) && vfsname.equals(share.getVfsName()) && fstorename.equals(share.getFstoreName()))
                return share;
        }
        return null;
    }

    @Override
    public List<TPDObjectShare> getObjectShares(TPDVirtualFileServer vfs) {
        // Looks up by server name, then drops shares on another pool with the same server name.
        List<TPDObjectShare> shares = dataStore.get(TPDObjectShare.class, "getVfsName", vfs.getVfsName()).cloneList();
        shares.removeIf(share -> !vfs.getFspName().equals(share.getFspName()));
        return shares;
    }

    @Override
    public List<TPDObjectShare> getObjectShares(TPDFileStore fstore) {
        // Looks up by store name, then keeps only shares whose pool and server names also match.
        IList<TPDObjectShare> shares = dataStore.get(TPDObjectShare.class, "getFstoreName", fstore.getFstoreName());
        List<TPDObjectShare> rtnshares = new ArrayList<TPDObjectShare>();
        for (TPDObjectShare share : shares) {
            if (fstore.getFspName().equals(share.getFspName()) && fstore.getVfsName().equals(share.getVfsName())) {
                rtnshares.add(share);
            }
        }
        return rtnshares;

    }

    @Override
    public void createObjectShare(TPDStorageArray array, TPDCreateObjectShare createObjectShare) throws TPDException {
        // Validation checks the array, vfs name and share name before sending.
        editCreateObjectShare(array, createObjectShare);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createObjectShare(createObjectShare);
        }
    }

    /**
     * Pool and store names are not required here and pass through as set.
     */
    public void editCreateObjectShare(TPDStorageArray array, TPDCreateObjectShare setObjectShare) throws TPDException {
        if (array == null || array.getUID() == null) {
            throw new TPDException("createObjectShare requires valid 'array' parameter");
        }
        if (setObjectShare.getVfsName() == null) {
            throw new TPDException("createObjectShare requires a vfs name");
        }
        if (setObjectShare.getShareName() == null) {
            throw new TPDException("createObjectShare requires a share name");
        }

    }

    @Override
    public void modifyObjectShare(TPDObjectShare objShare, TPDModifyObjectShare modifyObjectShare) throws TPDException {
        // Fills missing names from the existing object share before sending.
        editModifyObjectShare(objShare, modifyObjectShare);
        String arrayUID = objShare.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyObjectShare(modifyObjectShare);
        }
    }

    /**
     * Same rule as SMB: the share name is filled or required first, then the remaining names come
     * from fillShareNames.
     */
    public void editModifyObjectShare(TPDObjectShare objShare, TPDModifyObjectShare modifyObjectShare) throws TPDException {
        if (objShare == null || objShare.getArrayUID() == null) {
            throw new TPDException("modifyObjectShare requires a valid 'objShare' parameter");
        }
        if (modifyObjectShare.getShareName() == null) {
            if ((objShare == null) || (objShare.getShareName() == null)) {
                throw new TPDException("modifyObjectShare requires a share name");
            }
            modifyObjectShare.setShareName(objShare.getShareName());
        }
        fillShareNames(objShare, modifyObjectShare);
    }

    @Override
    public void removeObjectShare(TPDObjectShare objShare) throws TPDException {
        // The remove request carries the existing share's five names.
        editRemoveObjectShare(objShare);
        String arrayUID = objShare.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        TPDModifyObjectShare removeObjectShare = new TPDModifyObjectShare();
        removeObjectShare.setFspName(objShare.getFspName());
        removeObjectShare.setVfsName(objShare.getVfsName());
        removeObjectShare.setFstoreName(objShare.getFstoreName());
        removeObjectShare.setShareName(objShare.getShareName());
        removeObjectShare.setName(objShare.getName());
        conn.removeObjectShare(removeObjectShare);
    }

    public void editRemoveObjectShare(TPDObjectShare objShare) throws TPDException {
        if (objShare == null || objShare.getArrayUID() == null) {
            throw new TPDException("removeObjectShare requires valid 'objShare' parameter");
        }
    }

    @Override
    public void removeObjectShares(TPDFileStoragePool fsp) throws TPDException {
        // Removes each object share of the pool through removeObjectShare, stopping at the first
        // exception.
        editRemoveObjectShares(fsp);
        String arrayUID = fsp.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        for (TPDObjectShare share : getObjectShares(fsp).cloneList()) {
            removeObjectShare(share);
        }
    }

    public void editRemoveObjectShares(TPDFileStoragePool fsp) throws TPDException {
        if (fsp == null || fsp.getArrayUID() == null) {
            throw new TPDException("removeObjectShares requires valid 'fsp' parameter");
        }
    }

    @Override
    public IList<TPDFtpShare> getFtpShares(TPDStorageArray array) {
        // Queries by the "getArrayUID" getter with the array UID.
        return dataStore.get(TPDFtpShare.class, "getArrayUID",array.getUID());
    }

    @Override
    public IList<TPDFtpShare> getFtpShares(TPDFileStoragePool fsp) {
        // Queries by pool name only; the array UID is not part of this lookup.
        return dataStore.get(TPDFtpShare.class, "getFspName",fsp.getFspName());
    }

    @Override
    public TPDFtpShare getFtpShare(TPDStorageArray array, String sharename, String fspname, String vfsname, String fstorename) {
        // All four arguments are equals receivers and must be non-null; the first full match wins.
        IList<TPDFtpShare> ftpsharelist = getFtpShares(array);
        for (TPDFtpShare share : ftpsharelist) {
            //sharename, fspname, vfsname, fstorename
            if (sharename.equals(share.getShareName()) && fspname.equals(share.getFspName()) && vfsname.equals(share.getVfsName()) && fstorename.equals(share.getFstoreName()))
                return share;
        }
        return null;
    }

    @Override
    public List<TPDFtpShare> getFtpShares(TPDVirtualFileServer vfs) {
        // Looks up by server name, then drops shares whose pool differs; getFreeVfsIps relies on
        // this narrowing.
        List<TPDFtpShare> shares = dataStore.get(TPDFtpShare.class, "getVfsName", vfs.getVfsName()).cloneList();
        shares.removeIf(share -> !vfs.getFspName().equals(share.getFspName()));
        return shares;
    }

    @Override
    public List<TPDFtpShare> getFtpShares(TPDFileStore fstore) {
        // Looks up by store name, then keeps only shares whose pool and server names also match.
        IList<TPDFtpShare> shares = dataStore.get(TPDFtpShare.class, "getFstoreName", fstore.getFstoreName());
        List<TPDFtpShare> rtnshares = new ArrayList<TPDFtpShare>();
        for (TPDFtpShare share : shares) {
            if (fstore.getFspName().equals(share.getFspName()) && fstore.getVfsName().equals(share.getVfsName())) {
                rtnshares.add(share);
            }
        }
        return rtnshares;
    }

    @Override
    public void createFtpShare(TPDStorageArray array, TPDCreateFtpShare createFtpShare) throws TPDException {
        // Validation checks the array, vfs name and share name before sending.
        editCreateFtpShare(array, createFtpShare);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createFtpShare(createFtpShare);
        }
    }

    /**
     * Pool and store names are not required here and pass through as set.
     */
    public void editCreateFtpShare(TPDStorageArray array, TPDCreateFtpShare setFtpShare) throws TPDException {
        if (array == null || array.getUID() == null) {
            throw new TPDException("createFtpShare requires valid 'array' parameter");
        }
        if (setFtpShare.getVfsName() == null) {
            throw new TPDException("createFtpShare requires a vfs name");
        }
        if (setFtpShare.getShareName() == null) {
            throw new TPDException("createFtpShare requires a share name");
        }

    }

    @Override
    public void modifyFtpShare(TPDFtpShare ftpShare, TPDModifyFtpShare modifyFtpShare) throws TPDException {
        // Fills missing names from the existing FTP share before sending.
        editModifyFtpShare(ftpShare, modifyFtpShare);
        String arrayUID = ftpShare.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyFtpShare(modifyFtpShare);
        }
    }

    /**
     * The share name is filled or required first, then fillShareNames copies the pool, server,
     * store and display names.
     */
    public void editModifyFtpShare(TPDFtpShare ftpShare, TPDModifyFtpShare modifyFtpShare) throws TPDException {
        if (ftpShare == null || ftpShare.getArrayUID() == null) {
            throw new TPDException("modifyFtpShare requires a valid 'ftpShare' parameter");
        }
        if (modifyFtpShare.getShareName() == null) {
            if ((ftpShare == null) || (ftpShare.getShareName() == null)) {
                throw new TPDException("modifyFtpShare requires a share name");
            }
            modifyFtpShare.setShareName(ftpShare.getShareName());
        }
        fillShareNames(ftpShare, modifyFtpShare);
    }

    @Override
    public void removeFtpShare(TPDFtpShare ftpShare) throws TPDException {
        // The remove request carries the existing share's five names.
        editRemoveFtpShare(ftpShare);
        String arrayUID = ftpShare.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        TPDModifyFtpShare removeFtpShare = new TPDModifyFtpShare();
        removeFtpShare.setFspName(ftpShare.getFspName());
        removeFtpShare.setVfsName(ftpShare.getVfsName());
        removeFtpShare.setFstoreName(ftpShare.getFstoreName());
        removeFtpShare.setShareName(ftpShare.getShareName());
        removeFtpShare.setName(ftpShare.getName());
        conn.removeFtpShare(removeFtpShare);
    }

    public void editRemoveFtpShare(TPDFtpShare ftpShare) throws TPDException {
        if (ftpShare == null || ftpShare.getArrayUID() == null) {
            throw new TPDException("removeFtpShare requires valid 'ftpShare' parameter");
        }
    }

    @Override
    public List<TPDFileShare> getAllFileShares(TPDFileStoragePool fsp) {
        List<TPDFileShare> allShares = new ArrayList<TPDFileShare>();
        // The array comes from the inherited getStorageArray lookup, cast to TPDStorageArray;
        // shares of all four protocols on that array are then gathered.
        TPDStorageArray array = (TPDStorageArray)this.getStorageArray(fsp);
        IList<TPDNfsShare> nfsFileShares = getNfsShares(array);
        IList<TPDSmbShare> smbFileShares = getSmbShares(array);
        IList<TPDObjectShare> objFileShares = getObjectShares(array);
        IList<TPDFtpShare> ftpFileShares = getFtpShares(array);

        // Shares are appended in NFS, SMB, object, FTP order, which is the order of the result.
        List<TPDFileShare> tmpSharesList = new ArrayList<>();
        nfsFileShares.addTo(tmpSharesList);
        smbFileShares.addTo(tmpSharesList);
        objFileShares.addTo(tmpSharesList);
        ftpFileShares.addTo(tmpSharesList);

        String fspName = fsp.getFspName();

        // Null shares, null names and null pool names are logged and skipped, names containing
        // "IPC$" are skipped silently, and the rest are kept when their pool name matches. A share
        // named "IPC$" on the pool is dropped; one with no pool name is logged and dropped.
        for (TPDFileShare share : tmpSharesList) {
            if(share == null){
                logger.error("getAllFileShares encountered a null file share");
                continue;
            }
            if(share.getName() == null){
                logger.error("getAllFileShares encountered a file share with name==null");
                continue;
            }

            // skip IPC$ shares
            if (share.getName().contains("IPC$"))
                continue;

            if(share.getFspName() == null){
                logger.error("getAllFileShares encountered a file share with fspName==null");
                continue;
            }
            // compareTo returning zero is exact, case-sensitive string equality.
            if (share.getFspName().compareTo(fspName) == 0){
                allShares.add(share);
            }
        }
        return allShares;
    }

    @Override
    public IList<TPDFileShare> getFileShares(TPDStorageArray array) {
        // Concatenates all four protocols in NFS, SMB, object, FTP order into one new list wrapped
        // as an IList.
        IList<TPDNfsShare> nfsFileShares = getNfsShares(array);
        IList<TPDSmbShare> smbFileShares = getSmbShares(array);
        IList<TPDObjectShare> objFileShares = getObjectShares(array);
        IList<TPDFtpShare> ftpFileShares = getFtpShares(array);

        List<TPDFileShare> data = new ArrayList<>();
        nfsFileShares.addTo(data);
        smbFileShares.addTo(data);
        objFileShares.addTo(data);
        ftpFileShares.addTo(data);

        return IList.adapt(data);
    }

    @Override
    public <T extends TPDFileShare> IList<T> getFileShares(TPDStorageArray array, TPDFileShareProtocol protocol) {
        // A null protocol returns every share, an unmatched protocol returns an empty list, and
        // the raw casts are unchecked, so the caller's T must fit the protocol chosen.
        if (protocol == null) {
            return (IList<T>) (IList) getFileShares(array);
        }

        if (protocol == TPDFileShareProtocol.NFS) {
            return (IList<T>) (IList) getNfsShares(array);
        } else if (protocol == TPDFileShareProtocol.SMB) {
            return (IList<T>) (IList) getSmbShares(array);
        } else if (protocol == TPDFileShareProtocol.OBJECT) {
            return (IList<T>) (IList) getObjectShares(array);
        } else if (protocol == TPDFileShareProtocol.FTP) {
            return (IList<T>) (IList) getFtpShares(array);
        } 

        return IList.empty();
    }

    @Override
    public <T extends TPDFileShare> List<T> getFileShares(TPDStorageArray array, TPDFileStoragePool fsp, TPDFileShareProtocol protocol) {
        // Builds on the protocol overload, so a null protocol filters shares of all kinds.
        IList<T> shares = getFileShares(array, protocol);

        List<T> data = new ArrayList<>();

        // Every share must have a non-null name and pool name, since both are dereferenced; shares
        // whose name contains "IPC$" or whose pool differs are skipped.
        for (T fs : shares) {
            // skip IPC$ shares
            if (fs.getName().contains("IPC$"))
                continue;

            if (fs.getFspName().compareTo(fsp.getFspName()) != 0){
                continue;
            }

            data.add(fs);
        }

        return data;
    }

    @Override
    public void createFsGroup(TPDStorageArray array, TPDCreateFsGroup createGroup) throws TPDException {
        // Validation trims the group name before it is sent.
        editCreateFsGroup(array, createGroup);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createFsGroup(createGroup);
        }
    }

    /**
     * The name is required and trimmed in place on the request.
     */
    protected void editCreateFsGroup(TPDStorageArray array, TPDCreateFsGroup createGroup) throws TPDException {
        if ((array == null) || (array.getUID() == null))
            throw new TPDException("createFsGroup requires valid 'array' parameter");
        if (createGroup.getName() == null)
            throw new TPDException("createFsGroup requires a group name");
        createGroup.setName(createGroup.getName().trim());
    }

    @Override
    public void modifyFsGroup(TPDFsGroup group, TPDModifyFsGroup modifyGroup) throws TPDException {
        // The modify request goes out as validated; nothing is copied from the existing group.
        editModifyFsGroup(group, modifyGroup);
        String arrayUID = group.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyFsGroup(modifyGroup);
        }
    }

    /**
     * The request must carry the group name itself; it is not filled from the existing group.
     */
    public void editModifyFsGroup(TPDFsGroup group, TPDModifyFsGroup modifyGroup) throws TPDException {
        if ((group == null) || (group.getArrayUID() == null))
            throw new TPDException("modifyFsGroup requires a valid 'group' parameter");
        if (modifyGroup.getName() == null)
            throw new TPDException("modifyFsGroup requires a group name");
    }

    @Override
    public void removeFsGroup(TPDFsGroup group) throws TPDException {
        // The remove op is built from the group's name only.
        editRemoveFsGroup(group);
        String arrayUID = group.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        conn.removeFsGroup(new TPDBaseOp(group.getName()));
    }

    public void editRemoveFsGroup(TPDFsGroup group) throws TPDException {
        if ((group == null) || (group.getArrayUID() == null))
            throw new TPDException("removeFsGroup requires valid 'group' parameter");
    }

    @Override
    public IList<TPDFsGroup> getFsGroups(TPDStorageArray array) {
        // Returns all stored groups for the array UID.
        return dataStore.get(TPDFsGroup.class, array.getUID());
    }

    @Override
    public TPDFsGroup getFsGroup(TPDStorageArray array, String groupname) {
        // Skips groups without a name; a null groupname never matches, so null is returned.
        IList<TPDFsGroup> grouplist = getFsGroups(array);
        for (TPDFsGroup group: grouplist) {
            if ((group.getName() != null) && (group.getName().equals(groupname))) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void createFsUser(TPDStorageArray array, TPDCreateFsUser createUser) throws TPDException {
        // Validation trims the user name and requires a password before sending.
        editCreateFsUser(array, createUser);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createFsUser(createUser);
        }

    }

    /**
     * The name is trimmed before the password check, so the caller's request keeps the trimmed
     * name even when the missing password then throws.
     */
    protected void editCreateFsUser(TPDStorageArray array, TPDCreateFsUser createUser) throws TPDException {
        if ((array == null) || (array.getUID() == null))
            throw new TPDException("createFsUser requires valid 'array' parameter");
        if (createUser.getName() == null)
            throw new TPDException("creating a local user for file services requires a value for 'username'");
        createUser.setName(createUser.getName().trim());
        if (createUser.getPassword() == null) {
            throw new TPDException("creating a local user for file services requires a value for 'password'");
        }
    }

    @Override
    public void modifyFsUser(TPDFsUser user, TPDModifyFsUser modifyUser) throws TPDException {
        // The request is sent as validated; nothing is copied from the existing user.
        editModifyFsUser(user, modifyUser);
        String arrayUID = user.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyFsUser(modifyUser);
        }
    }

    /**
     * The request must carry the user name; it is not filled from the user object.
     */
    public void editModifyFsUser(TPDFsUser user, TPDModifyFsUser modifyUser) throws TPDException {
        if ((user == null) || (user.getArrayUID() == null))
            throw new TPDException("modifyFsUser requires a valid 'user' parameter");
        if (modifyUser.getName() == null)
            throw new TPDException("modifying a local user for file services requires a value for 'username'");
    }

    @Override
    public void removeFsUser(TPDFsUser user) throws TPDException {
        // The remove op is built from the user's name only.
        editRemoveFsUser(user);
        String arrayUID = user.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        conn.removeFsUser(new TPDBaseOp(user.getName()));
    }

    public void editRemoveFsUser(TPDFsUser user) throws TPDException {
        if ((user == null) || (user.getArrayUID() == null))
            throw new TPDException("removeFsUser requires valid 'user' parameter");
    }

    @Override
    public IList<TPDFsUser> getFsUsers(TPDStorageArray array) {
        // Returns all stored local users for the array UID.
        return dataStore.get(TPDFsUser.class, array.getUID());
    }

    @Override
    public TPDFsUser getFsUser(TPDStorageArray array, String username) {
        // Each stored user's name is the equals receiver, so every user must have a name; null
        // username never matches.
        IList<TPDFsUser> userlist = getFsUsers(array);
        for (TPDFsUser user: userlist) {
            if (user.getName().equals(username)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public void setFsQuota(TPDVirtualFileServer virtualFileServer, TPDSetFsQuota setQuota) throws TPDException {
        // Validation fills the pool and server names and checks the limits before sending.
        editSetFsQuota(virtualFileServer, setQuota);

        String arrayUID = virtualFileServer.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsQuota(setQuota);
        }
    }

    /**
     * Pool and server names come from the server only when missing. Type, key and at least one of
     * the four limits are required.
     */
    protected void editSetFsQuota(TPDVirtualFileServer vfs, TPDSetFsQuota setFsQuota) throws TPDException {
        if ((vfs == null) || (vfs.getArrayUID() == null))
            throw new TPDException("setFsQuota requires valid 'virtualFileServer' parameter");
        if (setFsQuota.getFspName() == null)
            setFsQuota.setFspName(vfs.getFspName());
        if (setFsQuota.getVfsName() == null)
            setFsQuota.setVfsName(vfs.getVfsName());
        TPDFsQuotaType type = setFsQuota.getType();
        if (type == null) {
            throw new TPDException("setting a quota requires a value for 'type'");
        }
        if (setFsQuota.getKey() == null) {
            throw new TPDException("setting a quota requires a value for 'key'");
        }
        if ((setFsQuota.getHardFile() == null) && (setFsQuota.getHardCapacity() == null) &&
            (setFsQuota.getSoftFile() == null) && (setFsQuota.getSoftCapacity() == null))
            throw new TPDException("setting a quota requires at least one of softSize, softFiles, hardSize, hardFiles");
        // Soft must not exceed hard when both are given, checked separately for files and
        // capacity: soft files 100 with hard files 50 throws, while soft capacity 10 with no hard
        // capacity passes.
        if ((setFsQuota.getHardFile() != null) && (setFsQuota.getSoftFile() != null) &&
                (setFsQuota.getSoftFile() > setFsQuota.getHardFile())) {
            throw new TPDException("Soft limit > Hard Limit");
        }
        if ((setFsQuota.getSoftCapacity() != null) && (setFsQuota.getHardCapacity() != null) &&
                (setFsQuota.getSoftCapacity() > setFsQuota.getHardCapacity())) {
            throw new TPDException("Soft limit > Hard Limit");
        }
    }

    @Override
    public void removeFsQuota(TPDFsQuota quota) throws TPDException {
        // Only the quota reference and its array UID are checked.
        editRemoveFsQuota(quota);

        String arrayUID = quota.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        // For GROUP and USER the key sent is the numeric id as text, otherwise the key name: a
        // USER quota with key 1001 sends "1001".
        String keyname = null;
        if ((quota.getType() == TPDFsQuotaType.GROUP) || (quota.getType() == TPDFsQuotaType.USER)) {
            keyname = Long.toString(quota.getKey());
        } else {
            keyname = quota.getKeyName();
        }
        // All four limits are null and the clear flag is set, so the request asks for removal
        // rather than new limits.
        TPDSetFsQuota removeQuota = new TPDSetFsQuota(quota.getType(),
            quota.getFspName(), quota.getVfsName(), keyname, null, null, null, null);
        removeQuota.setClear(true);
        // Deletion by id is flagged only for the id-keyed types, matching the key choice above.
        if ((quota.getType() == TPDFsQuotaType.GROUP) || (quota.getType() == TPDFsQuotaType.USER)) {
            removeQuota.setDeleteById(true);
        }
        conn.removeFsQuota(removeQuota);
    }

    public void editRemoveFsQuota(TPDFsQuota quota) throws TPDException {
        if ((quota == null) || (quota.getArrayUID() == null))
            throw new TPDException("removeFsQuota requires valid 'quota' parameter");
    }

    @Override
    public String archiveFsQuotas(TPDVirtualFileServer vfs) throws TPDException {
        // Returns the connector's string result, or null when no connector exists.
        editArchiveFsQuotas(vfs);

        String arrayUID = vfs.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return null;
        }
        // The request names only the pool and server; type, key and limits stay null.
        TPDSetFsQuota archiveQuotas = new TPDSetFsQuota(null,
            vfs.getFspName(), vfs.getVfsName(), null, null, null, null, null);
        return conn.archiveFsQuotas(archiveQuotas);
    }

    public void editArchiveFsQuotas(TPDVirtualFileServer vfs) throws TPDException {
        if ((vfs == null) || (vfs.getArrayUID() == null))
            throw new TPDException("archiveFsQuotas requires valid 'vfs' parameter");
    }

    @Override
    public void restoreFsQuotas(TPDVirtualFileServer vfs, String filename) throws TPDException {
        // The vfs and filename are validated before any connector lookup.
        editRestoreFsQuotas(vfs, filename);

        String arrayUID = vfs.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        TPDSetFsQuota restoreQuotas = new TPDSetFsQuota(null,
            vfs.getFspName(), vfs.getVfsName(), null, null, null, null, null);
        // The archive file path is set on a request naming only the pool and server.
        restoreQuotas.setArchiveFile(filename);
        conn.restoreFsQuotas(restoreQuotas);
    }

    // Restores quotas from the default export file of the vfs
    @Override
    public void restoreFsQuotas(TPDVirtualFileServer vfs) throws TPDException {
        // Pool "fp1" and server "vf1" give "/fp1/vf1/.admin/Quotas/quotas_fp1_vf1.exports".
        this.restoreFsQuotas(vfs, "/" + vfs.getFspName() + "/" + vfs.getVfsName() + "/.admin/Quotas/quotas_" + vfs.getFspName() + "_" + vfs.getVfsName() + ".exports");
    }

    /**
     * The vfs, its array UID and the filename must all be non-null.
     */
    public void editRestoreFsQuotas(TPDVirtualFileServer vfs, String filename) throws TPDException {
        if ((vfs == null) || (vfs.getArrayUID() == null) || (filename == null))
            throw new TPDException("restoreFsQuotas requires valid 'vfs' and 'filename' parameter");
    }

    @Override
    public IList<TPDFsQuota> getFsQuotas(TPDStorageArray array) {
        // Returns all stored quotas for the array UID.
        return dataStore.get(TPDFsQuota.class, array.getUID());
    }

    @Override
    public List<TPDFsQuota> getFsQuotas(TPDVirtualFileServer virtualFileServer) {
        // The server's parent UID is used as the array UID for the "getArrayUID" lookup, then
        // quotas are kept whose pool and server names equal the server's; each quota must have
        // both names set.
        String arrayUID = virtualFileServer.getParentUID();
        IList<TPDFsQuota> objectList = dataStore.get(TPDFsQuota.class, "getArrayUID", arrayUID);
        List<TPDFsQuota> returnList = new ArrayList<TPDFsQuota>();
        for (TPDFsQuota quota : objectList) {
            if ((quota.getFspName().equals(virtualFileServer.getFspName())) &&
                (quota.getVfsName().equals(virtualFileServer.getVfsName())))
                returnList.add(quota);
        }
        return returnList;
    }

    @Override
    public TPDFsQuota getFsQuotaByKeyName(TPDVirtualFileServer virtualFileServer, TPDFsQuotaType type, String keyname) {
        // Null-tolerant variant: quotas with any null field or mismatch are skipped, and the first
        // one matching pool, server, type and key name is returned.
        String arrayUID = virtualFileServer.getParentUID();
        IList<TPDFsQuota> objectList = dataStore.get(TPDFsQuota.class, "getArrayUID", arrayUID);
        for (TPDFsQuota quota : objectList) {
            if ((quota == null) || (quota.getFspName() == null) || (!quota.getFspName().equals(virtualFileServer.getFspName())) ||
                    (quota.getVfsName() == null) || (!quota.getVfsName().equals(virtualFileServer.getVfsName())) ||
                    (quota.getType() == null) || (!quota.getType().equals(type)) ||
                    (quota.getKeyName() == null) || (!quota.getKeyName().equals(keyname)))
                continue;
            return quota;
        }
        return null;
    }

    @Override
    public TPDFsQuota getFsQuotaWithNames(TPDStorageArray array, String fspname, String vfsname, TPDFsQuotaType type, String keyname) {
        // Every stored quota's pool, server, type and key name are equals receivers, so all must
        // be non-null; the first full match is returned.
        IList<TPDFsQuota> objectList = dataStore.get(TPDFsQuota.class, "getArrayUID", array.getUID());
        for (TPDFsQuota quota : objectList) {
            if ((quota.getFspName().equals(fspname)) &&
                (quota.getVfsName().equals(vfsname)) &&
               (quota.getType().equals(type)) &&
               (quota.getKeyName().equals(keyname))) {
               return quota;
            }
        }
        return null;
    }

    @Override
    public String createFsSnap(TPDStorageArray array, TPDCreateFsSnap createFsSnap) throws TPDException {
        // Returns the new snapshot's name from the connector, or null when no connector exists.
        editCreateFsSnap(array, createFsSnap);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        String newSnaphotName = null;
        if (conn != null) {
            newSnaphotName = conn.createFsSnap(createFsSnap);
        }
        return newSnaphotName;
    }

    @Override
    public void scheduleCreateFsSnap(TPDStorageArray array, TPDCreateFsSnap createFsSnap, TPDCreateSchedule createSchedule)
            throws TPDException {
        // Shares the snapshot validation with createFsSnap; the schedule itself is passed
        // unchecked.
        editCreateFsSnap(array, createFsSnap);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.scheduleCreateFsSnap(createFsSnap, createSchedule);
        }
    }

    @Override
    public TPDFsSnap getFsSnap(TPDStorageArray array, String snapname, String fspname, String vfsname, String fstorename) {
        // Pool, server and store names are required; StringUtils.equals makes the comparisons
        // null-safe, so a null snapname matches a snapshot whose name is null.
        if ((fspname == null) || (vfsname == null) || (fstorename == null)) {
            return null;
        }
        IList<TPDFsSnap> list = dataStore.get(TPDFsSnap.class, array.getUID());
        for (TPDFsSnap fsSnap : list) {
            if ( StringUtils.equals(snapname, fsSnap.getName()) &&
                 StringUtils.equals(vfsname, fsSnap.getVfsName()) &&
                 StringUtils.equals(fspname, fsSnap.getFspName()) &&
                 StringUtils.equals(fstorename, fsSnap.getFstoreName()) ) {
                return fsSnap;
            }
        }
        return null;
    }

    @Override
    public IList<TPDFsSnap> getFsSnaps(TPDStorageArray array) {
        // Returns all stored snapshots for the array UID.
        return dataStore.get(TPDFsSnap.class, array.getUID());
    }

    @Override
    public List<TPDFsSnap> getFsSnaps(TPDStorageArray array, String fspname, String vfsname) {
        // Either name null gives null; otherwise snapshots of every store of that server are
        // collected.
        if ((fspname == null) || (vfsname == null)) {
            return null;
        }

        IList<TPDFsSnap> list = dataStore.get(TPDFsSnap.class, array.getUID());
        List<TPDFsSnap> snaps = new ArrayList<TPDFsSnap>();
        for (TPDFsSnap fsSnap : list) {
            if (StringUtils.equals(vfsname, fsSnap.getVfsName()) &&
                StringUtils.equals(fspname, fsSnap.getFspName()) ) {
                snaps.add(fsSnap);
            }
        }
        return snaps;        
    }

    @Override
    public List<TPDFsSnap> getFsSnaps(TPDStorageArray array, String fspname, String vfsname, String fstorename) {
        // All three names are required; matching uses null-safe StringUtils.equals.
        if ((fspname == null) || (vfsname == null) || (fstorename == null)) {
            return null;
        }

        IList<TPDFsSnap> list = dataStore.get(TPDFsSnap.class, array.getUID());
        List<TPDFsSnap> snaps = new ArrayList<TPDFsSnap>();
        for (TPDFsSnap fsSnap : list) {
            if ( StringUtils.equals(vfsname, fsSnap.getVfsName()) &&
                 StringUtils.equals(fspname, fsSnap.getFspName()) &&
                 StringUtils.equals(fstorename, fsSnap.getFstoreName()) ) {
                snaps.add(fsSnap);
            }
        }
        return snaps;
    }

    /**
     * Requires a server name, a store name and a tag; the pool name is not checked.
     */
    public void editCreateFsSnap(TPDStorageArray array, TPDCreateFsSnap createFsSnap) throws TPDException {
        // ensure that we have an array
        if (array == null || array.getUID() == null) {
            throw new TPDException("createFsSnap requires a valid 'array' parameter");
        }
        // ensure createFsSnap is set
        if (createFsSnap == null) {
            throw new TPDException("createFsSnap requires parameter 'createFsSnap'");
        }
        if (createFsSnap.getVfsName() == null) {
            throw new TPDException("createFsSnap requires a name for the virtual file server");
        }
        if (createFsSnap.getFstoreName() == null) {
            throw new TPDException("createFsSnap requires a name for the file store to snapshot");
        }
        if (createFsSnap.getTag() == null) {
            throw new TPDException("createFsSnap requires a name for the tag used as suffix in snapshot name");
        }

    }

    @Override
    public void removeFsSnap(TPDStorageArray array, TPDRemoveFsSnap snap) throws TPDException {
        // Validation runs before the connector lookup; no connector means the removal is skipped.
        editRemoveFsSnap(array, snap);

        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        conn.removeFsSnap(snap);
    }

    @Override
    public void removeFsSnap(TPDStorageArray array, TPDFsSnap snap) throws TPDException {
        // Builds the remove request from the snapshot's pool, server, store and snapshot names, in
        // the constructor's argument order, then uses the validated path.
        String snapName = snap.getName();
        String fspname = snap.getFspName();
        String vfsname = snap.getVfsName();
        String fstoreName = snap.getFstoreName();
        TPDRemoveFsSnap removeFsSnap = new TPDRemoveFsSnap(fspname, vfsname, fstoreName, snapName);
        removeFsSnap(array, removeFsSnap);
    }

    @Override
    public void startFsSnapClean(TPDStorageArray array, TPDStartFsSnapClean startfssnap) throws TPDException {
        // Validates the request, then uses the array's getArrayUID for the connector, while the
        // scheduled variant uses getUID.
        editStartFsSnapClean(startfssnap);

        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.startFsSnapClean(startfssnap);
        }
    }

    @Override
    public void scheduleStartFsSnapClean(TPDStorageArray array, TPDStartFsSnapClean startfssnap, TPDCreateSchedule createSchedule)
            throws TPDException {
        // Same pool-name check as the immediate start; the schedule is passed unchecked.
        editStartFsSnapClean(startfssnap);

        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.scheduleStartFsSnapClean(startfssnap, createSchedule);
        }
    }

    /**
     * The request and its pool name are required.
     */
    private void editStartFsSnapClean(TPDStartFsSnapClean startfssnap) throws TPDException {
        if (startfssnap == null) {
            throw new TPDException("startFsSnapClean requires parameter 'startfssnap'");
        }
        if (startfssnap.getFspoolname() == null) {
            throw new TPDException("startFsSnapClean requires a valid 'fpg' parameter");
        }
    }

    @Override
    public void stopFsSnapClean(TPDStorageArray array, TPDStopFsSnapClean stopfssnap) throws TPDException {
        // Validation mirrors the start path; getArrayUID selects the connector.
        editStopFsSnapClean(stopfssnap);

        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.stopFsSnapClean(stopfssnap);
        }
    }

    /**
     * The request and its pool name are required.
     */
    private void editStopFsSnapClean(TPDStopFsSnapClean stopfssnap) throws TPDException {
        if (stopfssnap == null) {
            throw new TPDException("stopFsSnapClean requires parameter 'stopfssnap'");
        }
        if (stopfssnap.getFspoolname() == null) {
            throw new TPDException("stopFsSnapClean requires a valid 'fpg' parameter");
        }
    }

    @Override
    public List<TPDFsSnapClean> getFsSnapCleans(TPDStorageArray array, String fspname) {
        // Live query through the connector; null for missing arguments or connector.
        if ((array == null) || (fspname == null)) {
            return null;
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getFsSnapCleans(fspname);
        } else {
            return null;
        }

    }

    @Override
    public List<TPDFsSnapClean> getCachedFsSnapCleans(final TPDStorageArray array, final String fpgname) {
        // Like getFsSnapCleans but through the connector's cached variant.
        if ((array == null) || (fpgname == null)) {
            return null;
        }

        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getCachedFsSnapCleans(fpgname);
        } else {
            return null;
        }
    }

    /**
     * The snapshot request is checked first, then the array, then the server and store names; the
     * pool name is not required.
     */
    public void editRemoveFsSnap(TPDStorageArray array, TPDRemoveFsSnap snap) throws TPDException {
        if (snap == null) {
            throw new TPDException("removeFsSnap requires parameter 'removeFsSnap'");
        }
        // ensure that we have an array
        if (array == null || array.getUID() == null) {
            throw new TPDException("createFsSnap requires a valid 'array' parameter");
        }
        if (snap.getVfsName() == null) {
            throw new TPDException("removeFsSnap requires a name for the virtual file server");
        }
        if (snap.getFstoreName() == null) {
            throw new TPDException("removeFsSnap requires a name for the file store");
        }
    }

    @Override
    public IList<TPDFsAntivirusGlobal> getFsAntivirusGlobals(TPDStorageArray array) {
        // A null array returns null rather than an empty list.
        if (array == null) {
            return null;
        }
        return dataStore.get(TPDFsAntivirusGlobal.class, array.getUID());
    }

    @Override
    public void setFsAntivirusGlobals(TPDStorageArray array, TPDSetFsAntivirusVSE setVselist) throws TPDException {
        // Sends the request unchanged, with no validation.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsAntivirusGlobals(setVselist);
        }
    }

    @Override
    public void removeFsAntivirusGlobals(TPDStorageArray array, TPDSetFsAntivirusVSE setVselist) throws TPDException {
        // Sends the request to the connector's remove call unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.removeFsAntivirusGlobals(setVselist);
        }
    }

    @Override
    public TPDFsAntivirusPolicy getFsAntivirusPolicy(TPDStorageArray array, String fspName, String vfsName) {
        // A server-level policy is one with no store name; all policies of the pool and server are
        // fetched with the store filter off, and the first one without a store is returned. With
        // policies (store s1) and (no store), the second is returned.
        List<TPDFsAntivirusPolicy> pols = this.getFsAntivirusPolicies(array, fspName, vfsName, (String)null);
        if ((pols == null) || (pols.isEmpty())) {
            return null;
        }
        for (TPDFsAntivirusPolicy pol: pols) {
            if (pol.getFstoreName() == null) {
                return pol;
            }
        }
        return null;
    }

    @Override
    public TPDFsAntivirusPolicy getFsAntivirusPolicy(TPDStorageArray array, String fspName, String vfsName, String fstoreName) {
        // A null store name falls back to the server-level lookup; otherwise the first policy
        // matching all given names is returned.
        if (fstoreName == null) {
            return getFsAntivirusPolicy(array, fspName, vfsName);
        }
        List<TPDFsAntivirusPolicy> pols = this.getFsAntivirusPolicies(array, fspName, vfsName, fstoreName);
        if ((pols == null) || (pols.isEmpty())) {
            return null;
        }
        return pols.get(0);
    }

    @Override
    public List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray array, String vfsName) {
        // Matches on server name only, across all pools and stores.
        if ((array == null) || (vfsName == null)) {
            return null;
        }
        List<TPDFsAntivirusPolicy> rtnList = new ArrayList<TPDFsAntivirusPolicy>();
        IList<TPDFsAntivirusPolicy> list = dataStore.get(TPDFsAntivirusPolicy.class, array.getUID());
        for (TPDFsAntivirusPolicy pol : list) {
            if (vfsName.equals(pol.getVfsName())) {
                rtnList.add(pol);
            }
        }
        return rtnList;
    }

    @Override
    public List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray array, String vfsName, String fstoreName) {
        // All of array, server and store are required; pool names are not compared.
        if ((array == null) || (vfsName == null) || (fstoreName == null)) {
            return null;
        }
        List<TPDFsAntivirusPolicy> rtnList = new ArrayList<TPDFsAntivirusPolicy>();
        IList<TPDFsAntivirusPolicy> list = dataStore.get(TPDFsAntivirusPolicy.class, array.getUID());
        for (TPDFsAntivirusPolicy pol : list) {
            if (vfsName.equals(pol.getVfsName()) && fstoreName.equals(pol.getFstoreName())) {
                rtnList.add(pol);
            }
        }
        return rtnList;
    }

    @Override
    public List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray array, String fspName, String vfsName, String fstoreName) {
        // Only the array and server name are required; a null pool or store name acts as a
        // wildcard, so pool null, server "vf1" and store null return every policy of vf1 on any
        // pool.
        if ((array == null) || (vfsName == null)) {
            return null;
        }
        List<TPDFsAntivirusPolicy> rtnList = new ArrayList<TPDFsAntivirusPolicy>();
        IList<TPDFsAntivirusPolicy> list = dataStore.get(TPDFsAntivirusPolicy.class, array.getUID());
        for (TPDFsAntivirusPolicy pol : list) {
            if (!(((fspName == null) || (fspName.equals(pol.getFspName()))) &&
                  (vfsName.equals(pol.getVfsName())) &&
                  ((fstoreName == null) || (fstoreName.equals(pol.getFstoreName())))))
                continue;
            rtnList.add(pol);
        }
        return rtnList;
    }

    @Override
    public void setFsAntivirusPolicy(TPDStorageArray array, TPDSetFsAntivirusPolicy setPol) throws TPDException {
        // Sends the policy request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsAntivirusPolicy(setPol);
        }
    }

    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray array, String vfsName) {
        // Live query keyed by server name only; null for missing arguments or connector.
        if ((array == null) || (vfsName == null)) {
            return null;
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getFsAntivirusScans(vfsName);
        } 
        return null;
    }

    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray array, String vfsName, String fstoreName) {
        // A null store name is forwarded to the connector as is; only the array and server are
        // required.
        if ((array == null) || (vfsName == null)) {
            return null;
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getFsAntivirusScans(vfsName, fstoreName);
        } 

        return null;
    }

    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray array, String fspName, String vfsName, String fstoreName) {
        // Pool and store names may be null and are forwarded as is.
        if ((array == null) || (vfsName == null)) {
            return null;
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getFsAntivirusScans(fspName, vfsName, fstoreName);
        } 

        return null;
    }

    @Override
    public List<TPDFsAntivirusScan> getCachedFsAntivirusScans(TPDStorageArray array, String fspName, String vfsName, String fstoreName) {
        // Only the array is required; all names, even null ones, are forwarded to the connector's
        // cached query.
        if (array == null)
            return null;

        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getCachedFsAntivirusScans(fspName, vfsName, fstoreName);
        } 

        return null;
    }

    @Override
    public String startFsAntivirusScan(TPDStorageArray array, TPDStartFsAntivirusScan startscan) throws TPDException {
        // Bad input returns null instead of throwing: a missing request, array or server name, or
        // a resume request without a scan id.
        if ((startscan == null) || (array == null) || (startscan.getVfsName() == null) || (startscan.isResume() && startscan.getScanId() == null)) {
            return null;
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.startFsAntivirusScan(startscan);
        } 
        return null;
    }

    @Override
    public String startFsAntivirusScan(TPDStorageArray array, String fspName, String vfsName, String fstoreName, String path, Boolean resume, String scanId) throws TPDException {
        // Wraps the separate arguments in a start request and uses the same null-returning checks.
        return startFsAntivirusScan(array, new TPDStartFsAntivirusScan(fspName, vfsName, fstoreName, path, resume, scanId));
    }

    @Override
    public void scheduleStartFsAntivirusScan(TPDStorageArray array, TPDStartFsAntivirusScan startscan,
                                             TPDCreateSchedule createSchedule)
                                                throws TPDException {
        // Unlike the immediate start, missing input throws here, and getUID selects the connector.
        validateStartFsAntivirusScan(startscan);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.scheduleStartFsAntivirusScan(startscan, createSchedule);
        }
    }

    /**
     * Only the request and its server name are required; resume state is not checked.
     */
    private void validateStartFsAntivirusScan(TPDStartFsAntivirusScan startscan) throws TPDException {
        if (startscan == null) {
            throw new TPDException("scheduleStartFsAntivirusScan requires parameter 'startscan'");
        }
        if (startscan.getVfsName() == null) {
            throw new TPDException("scheduleStartFsAntivirusScan requires a valid 'vfs' parameter");
        }
    }

    @Override
    public void stopFsAntivirusScan(TPDStorageArray array, String fspName, String vfsName, String fstoreName, Boolean pause, String scanId) throws TPDException {
        // Returns silently when the array, scan id or server name is missing; pool and store names
        // may be null.
        if ((array == null) || (scanId == null) || (vfsName == null)) {
            return;
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.stopFsAntivirusScan(fspName, vfsName, fstoreName, pause, scanId);
        } 
    }

    @Override
    public void updateFsAntivirusDefinitions(TPDStorageArray array) throws TPDException {
        // Asks the array to update definitions; no connector means nothing happens.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.updateFsAntivirusDefinitions();
        }
    }

    @Override
    public void setFsAntivirusQuarantine(TPDStorageArray array, TPDSetFsAntivirusQuarantine setQuar) throws TPDException {
        // Sends the quarantine request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsAntivirusQuarantine(setQuar);
        }
    }

    @Override
    public TPDFsAntivirusQuarantine getFsAntivirusQuarantine(TPDStorageArray array, String fpgName, String vfsName) {
        TPDFsAntivirusQuarantine fsAvQuar = null;

        // Returns null unless array, pool and server names are all non-null and a connector
        // exists.
        if (array != null && fpgName != null && vfsName != null) {
            String arrayUID = array.getUID();
            TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
            if (conn != null) {
                fsAvQuar = conn.getFsAntivirusQuarantine(fpgName, vfsName);
            }
        }

        return fsAvQuar;
    }

    @Override
    public Optional<TPDFsAntivirusQuarantine> getCachedFsAntivirusQuarantines(TPDStorageArray array, String fpgName, String vfsName) {
        // The result is null, not an empty Optional, when arguments are missing or no connector
        // exists, so callers must null-check before using the Optional.
        Optional<TPDFsAntivirusQuarantine> fsAvQuars = null;

        if (array != null && fpgName != null && vfsName != null) {
            String arrayUID = array.getUID();
            TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
            if (conn != null) {
                fsAvQuars = conn.getCachedFsAntivirusQuarantines(fpgName, vfsName);
            }
        }

        return fsAvQuars;
    }

    @Override
    public void clearFsAntivirusQuarantineCount(TPDStorageArray array, String fpgName, String vfsName) throws TPDException {
        // Sends the pool and server names unchecked.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.clearFsAntivirusQuarantineCount(fpgName, vfsName);
        }
    }

    @Override
    public Boolean getFsAntivirusServiceStatus(TPDStorageArray array) {
        // The result is three-valued: the connector's status, or null when no connector exists.
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getFsAntivirusServiceStatus();
        } 
        return null;
    }

    @Override
    public Boolean getCachedFsAntivirusServiceStatus(TPDStorageArray array) {
        // Cached counterpart of the status call, with null for no connector.
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getCachedFsAntivirusServiceStatus();
        } 
        return null;
    }

    @Override
    public void startFsAntivirusService(TPDStorageArray array) throws TPDException {
        // Starts the service through the connector; no connector means no action.
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.startFsAntivirusService();
        } 
    }

    @Override
    public void stopFsAntivirusService(TPDStorageArray array) throws TPDException {
        // Stops the service through the connector; no connector means no action.
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.stopFsAntivirusService();
        } 
    }

    @Override
    public void createFsRoute(TPDStorageArray array, TPDCreateFsRoute createRoute) throws TPDException {
        // Only the array is validated; route fields are sent as given.
        editCreateFsRoute(array, createRoute);
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createFsRoute(createRoute);
        }
    }

    protected void editCreateFsRoute(TPDStorageArray array, TPDCreateFsRoute createRoute) throws TPDException {
        if ((array == null) || (array.getUID() == null))
            throw new TPDException("createFsRoute requires valid 'array' parameter");
    }

    @Override
    public void modifyFsRoute(TPDFsRoute route, TPDModifyFsRoute modifyRoute) throws TPDException {
        // After validation the request's name is always replaced by the route's name, so this call
        // cannot rename a route.
        editModifyFsRoute(route, modifyRoute);
        String arrayUID = route.getArrayUID();
        modifyRoute.setName(route.getName());
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyFsRoute(modifyRoute);
        }
    }

    public void editModifyFsRoute(TPDFsRoute route, TPDModifyFsRoute modifyRoute) throws TPDException {
        if ((route == null) || (route.getArrayUID() == null))
            throw new TPDException("modifyFsRoute requires a valid 'route' parameter");
    }

    @Override
    public void removeFsRoute(TPDFsRoute route) throws TPDException {
        // The remove op is built from the route's name only.
        editRemoveFsRoute(route);
        String arrayUID = route.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        conn.removeFsRoute(new TPDBaseOp(route.getName()));
    }

    public void editRemoveFsRoute(TPDFsRoute route) throws TPDException {
        if ((route == null) || (route.getArrayUID() == null))
            throw new TPDException("removeFsRoute requires valid 'route' parameter");
    }

    @Override
    public IList<TPDFsRoute> getFsRoutes(TPDStorageArray array) {
        // Returns all stored routes for the array UID.
        return dataStore.get(TPDFsRoute.class, array.getUID());
    }

    @Override
    public TPDFsRoute getFsRoute(TPDStorageArray array, String ipaddr, String subnet, int vlantag) {
        // Each route's address and mask are equals receivers; the VLAN tag must match as an int,
        // and the first full match is returned.
        IList<TPDFsRoute> routelist = getFsRoutes(array);
        for (TPDFsRoute route: routelist) {
            if ((route.getIpAddress().equals(ipaddr)) && (route.getSubnetMask().equals(subnet)) &&
                (route.getVlanTag() == vlantag)) {
                return route;
            }
        }
        return null;
    }

    @Override
    public long setFsArchivePolicy(TPDVirtualFileServer virtualFileServer, TPDSetFsArchivePolicy setpolicy) throws TPDException {
        // Validation fills the pool and server names and clears the store name, making this a
        // server-level policy; the result is the task id or -1.
        editSetFsArchivePolicy(virtualFileServer, setpolicy);
        String arrayUID = virtualFileServer.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.setFsArchivePolicy(setpolicy);
        }
        return -1;
    }

    /**
     * The overload is chosen at compile time by the argument type; the caller's names are kept
     * when set.
     */
    private void editSetFsArchivePolicy(TPDVirtualFileServer virtualFileServer, TPDSetFsArchivePolicy setpolicy) {
        if (setpolicy.getFpgName() == null)
            setpolicy.setFpgName(virtualFileServer.getFspName());
        if (setpolicy.getVfsName() == null)
            setpolicy.setVfsName(virtualFileServer.getVfsName());
        // Any store name the caller set is discarded so the policy always applies to the whole
        // server.
        setpolicy.setFstoreName(null); // vfs level policy has no fstore
    }

    @Override
    public long setFsArchivePolicy(TPDFileStore fileStore, TPDSetFsArchivePolicy setpolicy) throws TPDException {
        // The store overload also fills the store name, making this a store-level policy.
        editSetFsArchivePolicy(fileStore, setpolicy);
        String arrayUID = fileStore.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.setFsArchivePolicy(setpolicy);
        }
        return -1;
    }

    /**
     * Pool, server and store names come from the file store only when the request lacks them.
     */
    private void editSetFsArchivePolicy(TPDFileStore fileStore, TPDSetFsArchivePolicy setpolicy) {
        if (setpolicy.getFpgName() == null)
            setpolicy.setFpgName(fileStore.getFspName());
        if (setpolicy.getVfsName() == null)
            setpolicy.setVfsName(fileStore.getVfsName());
        if (setpolicy.getFstoreName() == null)
            setpolicy.setFstoreName(fileStore.getFstoreName());
    }

    @Override
    public IList<TPDFsArchivePolicy> getFsArchivePolicies(TPDStorageArray array) {
        // Returns all archive policies for the array UID, both server-level and store-level.
        return dataStore.get(TPDFsArchivePolicy.class, array.getUID());
    }

    @Override
    public TPDFsArchivePolicy getFsArchivePolicy(TPDStorageArray array, String fpgname, String vfsname) {
        IList<TPDFsArchivePolicy> policylist = getFsArchivePolicies(array);
        for (TPDFsArchivePolicy policy: policylist) {
            // Requires a null store name so a store-level policy for the same server is never
            // returned here.
            if ((policy.getFspName().equals(fpgname)) &&
                (policy.getVfsName().equals(vfsname)) && (policy.getFstoreName() == null)) { // Make sure fstore is null
                return policy;
            }
        }
        return null;
    }

    @Override
    public TPDFsArchivePolicy getFsArchivePolicy(TPDStorageArray array, String fpgname, String vfsname, String fstorename) {
        IList<TPDFsArchivePolicy> policylist = getFsArchivePolicies(array);
        for (TPDFsArchivePolicy policy: policylist) {
            // Requires a non-null store name equal to fstorename, so the server-level policy is
            // never returned here.
            if ((policy.getFstoreName() != null) &&
                (policy.getFspName().equals(fpgname)) &&
                (policy.getVfsName().equals(vfsname)) &&
                (policy.getFstoreName().equals(fstorename))) {
                return policy;
            }
        }
        return null;
    }

    @Override
    public long setFsArchiveLegalHold(TPDStorageArray array, TPDSetFsArchiveLegalHold legalhold) throws TPDException {
        // Validation forbids a file list together with an input file before anything is uploaded.
        editSetFsArchiveLegalHold(legalhold);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        // Upload infile if necessary
        if (conn != null && legalhold.getInputFile() != null) {
            int node = 0;
            String path = legalhold.getInputFile();
            String filename = extractFilename(path);
            String remote_path = WORM_IMPORT_DIR + "legalhold_" + legalhold.getFpgName() + "_" + legalhold.getVfsName() + "_" + filename;
            conn.xferFileToArrayFs(legalhold.getInputFile(), remote_path);
            legalhold.setInputFile(remote_path);
        }

        long taskid = -1;
        if (conn != null) {
            taskid = conn.setFsArchiveLegalHold(legalhold);
            return taskid;
        }

        return -1;
    }

    private String extractFilename(String fullpath) {
        // Backslashes become slashes only to find the last separator; the substring is taken from
        // the original string, which has the same length. "C:\dir\a.txt" gives "a.txt", "a.txt"
        // stays as is, and a trailing separator gives the empty string.
        int lastslash = fullpath.replaceAll("\\\\","/").lastIndexOf("/");
        return (lastslash >= 0 ? fullpath.substring(lastslash+1) : fullpath);
    }

    private void editSetFsArchiveLegalHold(TPDSetFsArchiveLegalHold legalhold) throws TPDException {
        // A request may name files directly or through an input file, not both.
        if ((legalhold.getFiles() != null) && (legalhold.getInputFile() != null)) {
            throw new TPDException("Cannot specify both files and inputfile");
        }
    }

    @Override
    public String getFsArchiveResults(TPDStorageArray array, long taskid, String localpath) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return null;
        }
        // Fetches the result record for the task, downloads its file to localpath plus
        // "results_<array name>_<taskid>.txt", and returns only the short name. Array "a1", task
        // 42 and localpath "out/" write "out/results_a1_42.txt" and return "results_a1_42.txt";
        // localpath needs its own trailing separator.
        TPDFsArchiveResult archResult = conn.getFsArchiveResult(taskid);
        String resultsfile = "results_" + array.getName() + "_" + taskid + ".txt";
        long numbytes = conn.xferFileFromArrayFs(archResult.getResultFileName(), localpath + resultsfile);
        // A negative byte count means the download failed, and the remote result file is then left
        // in place because the exception skips the removal.
        if (numbytes < 0) {
            throw new TPDException(" Unable to download file from server. ");
        }
        conn.removeFilefromArray(archResult.getResultFileName());
        return resultsfile;
    }

    @Override
    public long setFsArchiveRetention(TPDStorageArray array, TPDSetFsArchiveRetention retention) throws TPDException {
        // Same file-or-list rule as legal hold before any upload.
        editSetFsArchiveRetention(retention);

        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        // Upload infile if necessary
        if (conn != null && retention.getInputFile() != null) {
            int node = 0;
            String path = retention.getInputFile();
            String filename = extractFilename(path);            
            String remote_path = WORM_IMPORT_DIR + "retain_" + retention.getFpgName() + "_" + retention.getVfsName() + "_" + filename;
            conn.xferFileToArrayFs(retention.getInputFile(), remote_path);
            retention.setInputFile(remote_path);
        }

        if (conn != null) {
            return conn.setFsArchiveRetention(retention);
        }

        return -1;
    }

    @Override
    public long getFsArchiveFiles(TPDStorageArray array, TPDGetFsArchiveFiles archiveFiles) throws TPDException {
        // The file-or-list check is inline here, not in a separate edit method.
        if ((archiveFiles.getFiles() != null) && (archiveFiles.getInputFile() != null)) {
            throw new TPDException("Cannot specify both files and inputfile");
        }
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        // Upload infile if necessary
        if (conn != null && archiveFiles.getInputFile() != null) {
            int node = 0;
            String path = archiveFiles.getInputFile();
            String filename = extractFilename(path);
            String remote_path = WORM_IMPORT_DIR + "getarchive_" + archiveFiles.getFpgName() + "_" + archiveFiles.getVfsName() + "_" + filename;
            conn.xferFileToArrayFs(archiveFiles.getInputFile(), remote_path);
            archiveFiles.setInputFile(remote_path);
        }

        if (conn != null) {
            return conn.getFsArchiveFiles(archiveFiles);
        }

        return -1;
    }

    private void editSetFsArchiveRetention(TPDSetFsArchiveRetention retention) throws TPDException {
        if ((retention.getFiles() != null) && (retention.getInputFile() != null)) {
            throw new TPDException("Cannot specify both files and inputfile");
        }
    }

    @Override
    public long removeFsArchiveRetention(TPDStorageArray array, TPDRemoveFsArchiveRetention removereten) throws TPDException {
        // Same file-or-list rule before any upload.
        editRemoveFsArchiveRetention(removereten);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        // Upload infile if necessary
        if (conn != null && removereten.getInputFile() != null) {
            int node = 0;
            String path = removereten.getInputFile();
            String filename = extractFilename(path);
            String remote_path = WORM_IMPORT_DIR + "unretain_" + removereten.getFpgName() + "_" + removereten.getVfsName() + "_" + filename;
            conn.xferFileToArrayFs(removereten.getInputFile(), remote_path);
            removereten.setInputFile(remote_path);
        }

        if (conn != null) {
            return conn.removeFsArchiveRetention(removereten);
        }

        return -1;
    }

    private void editRemoveFsArchiveRetention(TPDRemoveFsArchiveRetention removereten) throws TPDException {
        if ((removereten.getFiles() != null) && (removereten.getInputFile() != null)) {
            throw new TPDException("Cannot specify both files and inputfile");
        }
    }

    @Override
    public long removeFsArchiveFiles(TPDStorageArray array, TPDRemoveFsArchiveFiles removefiles) throws TPDException {
        // Same file-or-list rule before any upload.
        editRemoveFsArchiveFiles(removefiles);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        // Upload infile if necessary
        if (conn != null && removefiles.getInputFile() != null) {
            int node = 0;
            String path = removefiles.getInputFile();
            String filename = extractFilename(path);
            String remote_path = WORM_IMPORT_DIR + "delete_" + removefiles.getFpgName() + "_" + removefiles.getVfsName() + "_"  + filename;
            conn.xferFileToArrayFs(removefiles.getInputFile(), remote_path);
            removefiles.setInputFile(remote_path);
        }

        if (conn != null) {
            return conn.removeFsArchiveFiles(removefiles);
        }

        return -1;
    }

    private void editRemoveFsArchiveFiles(TPDRemoveFsArchiveFiles removefiles) throws TPDException {
        if ((removefiles.getFiles() != null) && (removefiles.getInputFile() != null)) {
            throw new TPDException("Cannot specify both files and inputfile");
        }
    }

    @Override
    public long removeFsArchiveScan(TPDStorageArray array, TPDFsArchiveScan scan) throws TPDException {
        // Builds the remove request from the scan's job id and pool, server and store names; the
        // result is the task id or -1.
        TPDRemoveFsArchiveScan removescan = new TPDRemoveFsArchiveScan();
        removescan.setJobId(scan.getJobId());
        removescan.setFpgName(scan.getFpgName());
        removescan.setVfsName(scan.getVfsName());
        removescan.setFstoreName(scan.getFstoreName());
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.removeFsArchiveScan(removescan);
        }

        return -1;
    }

    @Override
    public long startFsArchiveScan(TPDStorageArray array, TPDStartFsArchiveScan startscan) throws TPDException {
        // Validation requires the array, the request, and server and store names; the result is
        // the task id or -1.
        editStartFsArchiveScan(array, startscan);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.startFsArchiveScan(startscan);
        } 
        return -1;
    }

    /**
     * The pool name is not required; server and store names are.
     */
    private void editStartFsArchiveScan(TPDStorageArray array, TPDStartFsArchiveScan startscan) throws TPDException {
        if ((array == null) || (array.getUID() == null)) {
            throw new TPDException("startFsArchiveScan requires a valid 'array' parameter");
        }
        if (startscan == null) {
            throw new TPDException("startFsArchiveScan requires a valid 'startscan' parameter");
        }
        if (startscan.getVfsName() == null) {
            throw new TPDException("startFsArchiveScan requires a valid 'vfs' parameter");
        }
        if (startscan.getFstoreName() == null) {
            throw new TPDException("startFsArchiveScan requires a valid 'fstore' parameter");
        }
    }

    @Override
    public void resumeFsArchiveScan(TPDStorageArray array, TPDFsArchiveScan scan) throws TPDException {
        // No validation: the job id and names are copied from the scan as they are.
        TPDResumeFsArchiveScan resumescan = new TPDResumeFsArchiveScan();
        resumescan.setJobId(scan.getJobId());
        resumescan.setFpgName(scan.getFpgName());
        resumescan.setVfsName(scan.getVfsName());
        resumescan.setFstoreName(scan.getFstoreName());
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.resumeFsArchiveScan(resumescan);
        }
    }

    @Override
    public void stopFsArchiveScan(TPDStorageArray array, TPDStopFsArchiveScan stopscan) throws TPDException {
        // Validation requires server and store names and a job id before the stop is sent.
        editStopFsArchiveScan(array, stopscan);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.stopFsArchiveScan(stopscan);
        }
    }

    /**
     * Requires the array, the request, the server and store names and the job id.
     */
    private void editStopFsArchiveScan(TPDStorageArray array, TPDStopFsArchiveScan stopscan) throws TPDException {
        if ((array == null) || (array.getUID() == null)) {
            throw new TPDException("stopFsArchiveScan requires a valid 'array' parameter");
        }
        if (stopscan == null) {
            throw new TPDException("stopFsArchiveScan requires a valid 'stopscan' parameter");
        }
        if (stopscan.getVfsName() == null) {
            throw new TPDException("startFsArchiveScan requires a valid 'vfs' parameter");
        }
        if (stopscan.getFstoreName() == null) {
            throw new TPDException("startFsArchiveScan requires a valid 'fstore' parameter");
        }
        if (stopscan.getJobId() == null) {
            throw new TPDException("startFsArchiveScan requires a valid 'jobid' parameter");
        }
    }

    @Deprecated
    @Override
    public List<TPDFsArchiveScan> getFsArchiveScans(TPDStorageArray array, String fpgname, String vfsname, String fstorename) {
        // Live query for each call; getCachedFsArchiveScans is the cached route.
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.getFsArchiveScans(fpgname, vfsname, fstorename);
        } 
        return null;
    }

    /**
     * One updating value per array/fpg/vfs/fstore key. A concurrent map is used so computeIfAbsent
     * creates each entry once when callers race.
     */
    protected Map<String, UpdatingValue<List<TPDFsArchiveScan>>> updatingFsArchiveScans = new ConcurrentHashMap<>();
    /**
     * Supplier bound to one array, fpg, vfs and store key; each get looks the connector up anew,
     * so a connector registered later is used on the next refresh, and null comes back while none
     * exists.
     */
    protected class ArchiveScans implements UpdatingValue.ExceptionalSupplier<List<TPDFsArchiveScan>> {
        String myarrayuid;
        String myfpgname;
        String myvfsname;
        String myfstorename;
        ArchiveScans(String arrayuid, String fpgname, String vfsname, String fstorename) {
            myarrayuid = arrayuid;
            myfpgname = fpgname;
            myvfsname = vfsname;
            myfstorename = fstorename;
        }
        @Override
        public List<TPDFsArchiveScan> get()  {
            TPDConnector conn = apiAdapter.getConnector(myarrayuid);
            if (conn != null) {
                return conn.getFsArchiveScans(myfpgname, myvfsname, myfstorename);
            } 
                return null;
        }
    }
    @Override
    public List<TPDFsArchiveScan> getCachedFsArchiveScans(final TPDStorageArray array, final String fpgname, final String vfsname, final String fstorename) {
        // The cache key is "arrayUID/fpg/vfs/fstore", so each array gets its own supplier and
        // address. A null name
        // becomes the text "null" in the key, so a null fstore gets its own entry.
        UpdatingValue<List<TPDFsArchiveScan>> updateArchiveScans
            = updatingFsArchiveScans.computeIfAbsent(array.getUID()+"/"+fpgname+"/"+vfsname+"/"+fstorename,
                    name -> UpdatingValue.create(new ArchiveScans(array.getUID(), fpgname, vfsname, fstorename),
                    "ArchiveScans", array.getIpAddress()));
        // getLatestValue may throw IOException, which is turned into null; an empty value also
        // comes back as null.
        try {
            return updateArchiveScans.getLatestValue().orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getFsArchiveScanResults(TPDStorageArray array, long jobid, TPDFileStore fstore) throws TPDException {
        // Fetches the path of the scan's result file, downloads it to "scanresults_<array
        // name>_<jobid>.txt" with no directory prefix, and returns that name; a negative byte
        // count throws with the count in the message.
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        String scanResultFile = conn.getFsArchiveScanResult(jobid, fstore);
        String resultsfile = "scanresults_" + array.getName() + "_" + jobid + ".txt";
        long numbytes = conn.xferFileFromArrayFs(scanResultFile, resultsfile);
        if (numbytes < 0) {
            throw new TPDException("Error from array on xferFileFromArrayFs: " + numbytes);
        }
        // The remote result file is deleted only after a successful download.
        conn.removeFilefromArray(scanResultFile);
        return resultsfile;
    }

    /**
     * One updating value per array UID; computeIfAbsent on the concurrent map creates each holder
     * once even when callers race.
     */
    protected Map<String, UpdatingValue<TPDFsUsermapGlobals>> updatingFsUsermapGlobals = new ConcurrentHashMap<>();
    /**
     * Supplier bound to one array UID; each get looks the connector up again and returns null
     * while none exists.
     */
    protected class FsUsermapGlobals implements UpdatingValue.ExceptionalSupplier<TPDFsUsermapGlobals> {
        String myarrayuid;
        FsUsermapGlobals(String arrayuid) {
            myarrayuid = arrayuid;
        }
        @Override
        public TPDFsUsermapGlobals get() {
            TPDConnector conn = apiAdapter.getConnector(myarrayuid);
            if (conn != null) {
                return conn.getFsUsermapGlobals();
            } 
            return null;
        }
    }
    @Override
    public TPDFsUsermapGlobals getCachedFsUsermapGlobals(TPDStorageArray array) {
        // The holder is created on first request for an array and reused afterwards; IOException
        // and an empty value both produce null.
        UpdatingValue<TPDFsUsermapGlobals> updateFsUsermapGlobals
            = updatingFsUsermapGlobals.computeIfAbsent(array.getUID(),
                    uid -> UpdatingValue.create(new FsUsermapGlobals(array.getUID()),
                    "FsUsermapGlobals", array.getIpAddress()));
        try {
            return updateFsUsermapGlobals.getLatestValue().orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public IList<TPDFsUsermapEntry> getFsUsermapEntries(TPDStorageArray array) {
        // Returns all stored usermap entries for the array UID.
        return dataStore.get(TPDFsUsermapEntry.class, array.getUID());
    }

    @Override
    public void importFsUsermapFile(TPDStorageArray array, String filename) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        // The file is uploaded first and the array is then told to use that remote path, so the
        // order of these two calls matters.
        if (conn != null) {
            String shortname = extractFilename(filename);            
            String remote_path = USERMAP_IMPORT_DIR + shortname;
            conn.xferFileToArrayFs(filename, remote_path);
            conn.setFsUsermapFile(remote_path);
        } 
    }

    @Override
    public void setFsUsermapEnable(TPDStorageArray array, boolean enable) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null)  {
            conn.setFsUsermapEnable(enable);
        } 
    }

    @Override
    public String exportFsUsermapFile(TPDStorageArray array, String localPath) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // Asks the array for its usermap file path, downloads the file to localPath plus its
            // short name, deletes the remote copy and returns the short name; the download's byte
            // count is not checked.
            String arrayfilename = conn.getFsUsermapFile();
            String shortname = extractFilename(arrayfilename);            
            String serverfilename = shortname;
            conn.xferFileFromArrayFs(arrayfilename, localPath + serverfilename);
            conn.removeFilefromArray(arrayfilename);
            return serverfilename;
        } 
        return null;
    }

    @Override
    public long generateUsermapList(TPDStorageArray array, TPDGenerateUsermapList genlist) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // Starts generation on the array and returns the task id, or -1 with no connector.
            long taskid = conn.generateUsermapList(genlist);
            return taskid;
        } 
        return -1;
    }

    @Override
    public String retrieveUsermapList(TPDStorageArray array, TPDGenerateUsermapList genlist) throws TPDException {
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // The file name is the lowercased provider text, an underscore and the type text with
            // ".txt": provider "ABC" and type "grp" give "abc_grp.txt" under
            // "/support/usermap/export/". It is downloaded to that bare name and then deleted on
            // the array.
            String shortname = "" + genlist.getProviderAsString().toLowerCase()+"_" + genlist.getTypeAsString()+".txt";
            String arrayfilename = "/support/usermap/export/" + shortname;
            conn.xferFileFromArrayFs(arrayfilename, shortname);
            conn.removeFilefromArray(arrayfilename);
            return shortname;
        }
        return null;
    }

    @Override
    public long installFileServices(TPDStorageArray array, TPDInstallFileService installfs) throws TPDException {
        // Runs the validate hook, then returns the connector's task id or -1.
        validateInstallFileServices(installfs);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.installFileServices(installfs);
        } 
        return -1;
    }

    @Override
    public long startFileServices(TPDStorageArray array, TPDStartStopFileService startfs) throws TPDException {
        // Runs the start hook, then returns the task id or -1.
        validateStartFileServices(startfs);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.startFileServices(startfs);
        } 
        return -1;
    }

    @Override
    public long stopFileServices(TPDStorageArray array, TPDStartStopFileService stopfs) throws TPDException {
        // Runs the stop hook, then returns the task id or -1.
        validateStopFileServices(stopfs);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.stopFileServices(stopfs);
        } 
        return -1;
    }

    @Override
    public long removeFileServices(TPDStorageArray array, TPDRemoveFileService removefs) throws TPDException {
        // Runs the remove hook, then returns the task id or -1.
        validateRemoveFileServices(removefs);
        String arrayUID = array.getArrayUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            return conn.removeFileServices(removefs);
        } 
        return -1;
    }

    /**
     * These hooks accept any input here; a subclass override can throw to reject a request before
     * the connector is reached.
     */
    public void validateInstallFileServices(TPDInstallFileService installfs) throws TPDException {
    }

    public void validateStartFileServices(TPDStartStopFileService startfs) throws TPDException {
    }

    public void validateRemoveFileServices(TPDRemoveFileService removefs) throws TPDException {
    }

    public void validateStopFileServices(TPDStartStopFileService stopfs) throws TPDException {
    }

    @Override
    public boolean isFileServicesAllowed(TPDStorageArray array) {
        // Checks run in order (license, feature flag, installed) and the first failure returns
        // false without evaluating the rest.
        if (!isFileServicesLicenseEnabled(array)) {
            return false;
        }
        else if (!isFileServicesTPDFeatureEnabled(array.getUID())) {
            return false;
        }
        else if (!isFileServicesInstalled(array)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isFileServicesTPDFeatureEnabled(String arrayUID) {
        // Delegates to the FILE feature's enabled check for the array UID.
        if (TPDFeature.FILE.isEnabled(arrayUID)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isFileServicesLicenseEnabled(TPDStorageArray array) {
        // The minimum version is rebuilt on each call; all four conditions must hold, and a null
        // array or license yields false.
        TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.2.1").setBuild("56").build();
        if (array != null &&
            array.getLicense() != null &&
            array.getLicense().isFileEnabled() &&
            array.getVersion().greaterThanEquals(minFileVersion)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isFileServicesInstalled(TPDStorageArray array) {
        // Installed simply means a file-services record exists in the store for the array.
        TPDFileServices fileServices = getFileServices(array);
        if (fileServices == null) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isFileServicesRunning(TPDStorageArray array) {
        // Reads the record and delegates; a missing record gives false.
        return isFileServicesRunning(getFileServices(array));
    }

    @Override
    public boolean isFileServicesRunning(TPDFileServices fsvc) {
        if (fsvc == null) {
            return false;
        }

        // One running node and one active node suffice, and they need not be the same node: node 1
        // running but inactive with node 2 shut off but active returns true. An empty node list
        // returns false.
        boolean anyNodesRunning = false;
        boolean anyNodesActive = false;

        List<TPDFsNode> nodes = fsvc.getFsNodes();
        for (TPDBaseObject o : nodes) {
            TPDFsNode node = (TPDFsNode)o;
            // State comparison ignores case; every node must have a non-null state.
            if (node.getState().equalsIgnoreCase(TPDFsNode.RUNNING)) {
                anyNodesRunning = true;
            }

            if (node.getActive()) {
                anyNodesActive = true;
            }
        }

        if (anyNodesRunning && anyNodesActive) {
            return true; 
        }
    
        return false;
    }

    @Override
    public boolean isFileServicesStopped(TPDStorageArray array) {
        // Reads the record and delegates; a missing record gives false.
        return isFileServicesStopped(getFileServices(array));
    }

    @Override
    public boolean isFileServicesStopped(TPDFileServices fsvc) {
        if (fsvc == null) {
            return false;
        }

        // Stopped means every node is shut off, or every node that is not shut off is in the
        // UNKNOWN state.
        boolean allNodesStopped = false;

        int numNodes = 0;
        int numNodesShutoff = 0;
        int numUnconfigured = 0;

        List<TPDFsNode> nodes = fsvc.getFsNodes();
        for (TPDBaseObject o : nodes) {
            numNodes++;

            TPDFsNode node = (TPDFsNode)o;
            if (node.getState().equalsIgnoreCase(TPDFsNode.SHUTOFF)) {
                numNodesShutoff++;
            }

            if (node.getState().equalsIgnoreCase(TPDFsNode.UNKNOWN)) {
                numUnconfigured++;
            }
        }

        // Three nodes with one shut off and two unknown give 2 == 3 - 1, so true; one shut off,
        // one unknown and one running give 1 != 2, so false. An empty node list gives 0 == 0, so
        // true.
        allNodesStopped = numNodes == numNodesShutoff ? true : numUnconfigured == (numNodes - numNodesShutoff);

        if (allNodesStopped) {
            return true; 
        }
    
        return false;
    }

    @Override
    public TPDFileServices getFileServices(TPDStorageArray array) {
        // A null array or an empty store list gives null; otherwise the first stored record is
        // returned.
        if (array == null) {
            return null;
        }

        IList<TPDFileServices> fileServices = dataStore.get(TPDFileServices.class, array.getUID());
        if (fileServices != null && !fileServices.isEmpty()) {
            return fileServices.getFirst();
        }

        return null;
    }

    @Override
    public TPDFileServiceFeatures getFileServiceFeatures(TPDStorageArray array) {
        if (array == null) {
            return null;
        }

        // Returns the first stored features record, or null when there is none.
        IList<TPDFileServiceFeatures> fileServiceFeatures = dataStore.get(TPDFileServiceFeatures.class, array.getUID());
        if (fileServiceFeatures.isEmpty()) {
            return null;
        }

        return fileServiceFeatures.getFirst();
    }

    @Override
    public void setFsNodeIp(TPDStorageArray array, TPDSetFsNodeIp setFsNodeIp) throws TPDException {
        // Sends the node address request unchanged; no connector means no action.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsNodeIp(setFsNodeIp);
        }
    }

    public void editSetFsNodeIp(TPDStorageArray array, TPDSetFsNodeIp setFsNodeIp) throws TPDException {
    }

    @Override
    public void setFsGateway(TPDStorageArray array, TPDSetFsGateway setFsGateway) throws TPDException {
        // Sends the gateway request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsGateway(setFsGateway);
        }
    }

    @Override
    public void setFsMtu(TPDStorageArray array, TPDSetFsMtu setFsMtu) throws TPDException {
        // Sends the MTU request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsMtu(setFsMtu);
        }
    }

    @Override
    public void setFsBondMode(TPDStorageArray array, TPDSetFsBondMode setFsBondMode) throws TPDException {
        // Sends the bond-mode request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsBondMode(setFsBondMode);
        }
    }

    @Override
    public void setFsRfc2307(TPDStorageArray array, TPDSetFsRfc2307 setFsRfc2307) throws TPDException {
        // Sends the RFC 2307 request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsRfc2307(setFsRfc2307);
        }
    }

    @Override
    public void setFsNfsV4Domain(TPDStorageArray array, TPDSetFsNfsv4Domain setFsNfsv4Domain) throws TPDException {
        // Sends the NFSv4 domain request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsNfsV4Domain(setFsNfsv4Domain);
        }
    }

    @Override
    public void removeFsNfsV4Domain(TPDStorageArray array) throws TPDException {
        // Asks the array to drop its NFSv4 domain; no connector means no action.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.removeFsNfsV4Domain();
        }
    }

    @Override
    public void setFsNtpServers(TPDStorageArray array, TPDSetFsNtp setFsNtp) throws TPDException {
        // Sends the NTP request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsNtpServers(setFsNtp);
        }
    }

    @Override
    public void setFsDns(TPDStorageArray array, TPDSetFsDns setFsDns) throws TPDException {
        // Sends the DNS request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsDns(setFsDns);
        }
    }
    
    /* Cache host lookups for 5 minutes */
    private static Cache<String, String> dnsResolveCache = 
        CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

    @Override
    public String resolveToFQDN(String arrayUID, String ipAddress) throws TPDException {
        // The cache is static and keyed by address alone, so an answer obtained through one
        // array's connector also serves lookups made for any other array on any instance.
        if (ipAddress == null)
            return null;

        // A cached miss is stored as the empty string, so for five minutes after a failed lookup
        // this returns that empty string instead of null.
        String fqdn = dnsResolveCache.getIfPresent(ipAddress);
        if (fqdn != null)
            return fqdn;

        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        // With no connector fqdn stays null, and that outcome is cached as a miss too.
        if (conn != null && ipAddress != null) {
            fqdn = conn.resolveToFQDN(ipAddress);
        }

        /*
         * Misses are cached too, as an empty string,
         * to reduce the number of lookups.
         */
        if (fqdn == null) {
            dnsResolveCache.put(ipAddress, "");
        } else {
            dnsResolveCache.put(ipAddress, fqdn);
        }

        return fqdn;
    }

    @Override
    public void setFsAd(TPDStorageArray array, TPDSetFsAd setFsAd) throws TPDException {
        // Validation clears the join fields on a leave request before it is sent.
        editSetFsAd(array, setFsAd);

        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsAd(setFsAd);
        }
    }

    private void editSetFsAd(TPDStorageArray array, TPDSetFsAd setFsAd) throws TPDException {
        if ((array == null) || (array.getUID() == null)) {
            throw new TPDException("setFsAd requires a valid 'array' parameter");
        }
        // A null leave flag counts as false; when it is true, domain, user and password are nulled
        // so they are not sent with the leave.
        if ((setFsAd.getLeave() != null) && (setFsAd.getLeave().booleanValue())) {
            setFsAd.setDomain(null); // Not needed for leave
            setFsAd.setUser(null);
            setFsAd.setPassword(null);
        }
    }

    @Override
    public void setFsLdap(TPDStorageArray array, TPDSetFsLdap setldap) throws TPDException {
        // Validation rejects enabling both secure modes before the connector is reached.
        editSetFsLdap(array, setldap);

        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsLdap(setldap);
        }
    }

    public void editSetFsLdap(TPDStorageArray array, TPDSetFsLdap setldap) throws TPDException {
        if ((array == null) || (array.getUID() == null)) {
            throw new TPDException("setFsLdap requires a valid 'array' parameter");
        }
        // ensure that both ldaps and starttls is not set
        if ((setldap.getUseSSL() != null) && (setldap.getUseSSL())) {
            if ((setldap.getUseTLS() != null) && (setldap.getUseTLS())) {
                throw new TPDException("setFsLdap: at most one of 'useSSL' and 'useTLS' can be 'true'");
            }
        }
    }

    @Override
    public void setFsAuth(TPDStorageArray array, TPDSetFsAuth setauth) throws TPDException {
        // Sends the auth request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setFsAuth(setauth);
        }
    }

    @Override
    public void setFsPortState(TPDStorageArray array, TPDSetPortStateFS setPortState) throws TPDException {
        // Forwards to the connector's generic port-state call.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setPortState(setPortState);
        }
    }

    @Override
    public void addDeleteFsPort(TPDStorageArray array, TPDAddDeleteFsPort addPort) throws TPDException {
        // Sends the add or delete port request unchanged.
        String arrayUID = array.getUID();
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.addDeleteFsPort(addPort);
        }
    }

    @Override
    public void checkScheduleBurstiness(String arrayUID, TPDCreateSchedule createSchedule) throws TPDException {
        // With no connector the check is skipped and no exception is thrown, so the schedule
        // passes.
        TPDConnector conn = this.apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }
        conn.checkScheduleBurstiness(createSchedule);
    }
}
