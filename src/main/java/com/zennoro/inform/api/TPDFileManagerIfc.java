package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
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
import com.zennoro.inform.data.file.TPDFsArchiveScan;
import com.zennoro.inform.data.file.TPDFsAuditLog;
import com.zennoro.inform.data.file.TPDFsAuditPolicy;
import com.zennoro.inform.data.file.TPDFsAuditSmb;
import com.zennoro.inform.data.file.TPDFsGroup;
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
import com.zennoro.inform.data.file.op.TPDRemoveFsSnap;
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
import com.zennoro.inform.data.port.op.TPDAddDeleteFsPort;
import com.zennoro.inform.data.port.op.TPDSetPortStateFS;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.Optional;

/**
 * File services manager contract for one storage array: pools, virtual file servers, stores,
 * shares, users, groups, quotas, snapshots, antivirus, archive, usermap and network settings.
 * Every mutating method declares TPDException, even where an implementation may never throw it, so
 * callers always handle failure the same way. The RedundantThrows suppression keeps the inspection
 * from flagging those declarations. The interface constants -1 and -2 are reserved task return
 * values, so a real operation id is never expected to equal either. Methods marked deprecated have
 * cached counterparts, such as getCachedFsSnapCleans and getCachedFsAntivirusScans, which new
 * callers should prefer.
 */
@SuppressWarnings("RedundantThrows")
public interface TPDFileManagerIfc
    extends TPDNotificationManagerIfc {

  // error return value of array tasks
  int ARRAY_TASK_ERROR_RETURN = -1;

  // faux return value of array tasks
  int ARRAY_TASK_FAUX_RETURN = -2;

  /**
   * Returns list of all File Storage Pool on the array
   *
   * @param storageArray array to gather file storage pools from
   * @return list of all File Storage Pool on the array
   */
  IList<TPDFileStoragePool> getFileStoragePools(TPDStorageArray storageArray);

  /**
   * Returns file storage pool associated to given name
   *
   * @param storageArray array to retrieve file storage pool from
   * @param name         pool name
   * @return file storage pool associated to given name
   */
  TPDFileStoragePool getFileStoragePool(TPDStorageArray storageArray,
                                        String name);

  /**
   * Creates file storage pool
   *
   * @param storageArray  array to create file storage pool on
   * @param createOp create file storage pool object passed to rest api
   * @return operation id of task
   * @throws TPDException invalid option or failed to complete operation
   */
  long createFileStoragePool(TPDStorageArray storageArray,
                             TPDCreateFileStoragePool createOp) throws TPDException;

  /**
   * Modify file storage pool
   *
   * @param pool         file storage pool
   * @param modifyOp modify file storage pool object passed to rest api
   * @return operation id of task
   * @throws TPDException invalid option or failed to complete operation
   */
  long modifyFileStoragePool(TPDFileStoragePool pool,
                             TPDModifyFileStoragePool modifyOp) throws TPDException;

  /**
   * Add/Grow file storage pool
   *
   * @param pool      file storage pool
   * @param growOp grow file storage pool object passed to rest api
   * @return operation id of task
   * @throws TPDException invalid option or failed to complete operation
   */
  long growFileStoragePool(TPDFileStoragePool pool,
                           TPDFileStoragePoolOp growOp) throws TPDException;

  /**
   * Removes file storage pool
   *
   * @param pool file storage pool
   * @return operation id of task
   * @throws TPDException invalid option or failed to complete operation
   */
  long removeFileStoragePool(TPDFileStoragePool pool) throws TPDException;

  /**
   * Removes file storage pool
   *
   * @param pool file storage pool
   * @param forget true to forget the pool
   * @return operation id of task
   * @throws TPDException invalid option or failed to complete operation
   */
  long removeFileStoragePool(TPDFileStoragePool pool,
                             Boolean forget) throws TPDException;

  /**
   * Returns list of all virtual file servers on the array
   *
   * @param arrayUID  array UID to gather virtual file servers from
   * @return list of all virtual file servers on the array
   */
  IList<TPDVirtualFileServer> getVirtualFileServers(String arrayUID);

  /**
   * Returns list of all virtual file servers on the array
   *
   * @param storageArray array to gather virtual file servers from
   * @return list of all virtual file servers on the array
   */
  IList<TPDVirtualFileServer> getVirtualFileServers(
      TPDStorageArray storageArray);

  /**
   * Returns list of all virtual file servers on the array file storage pool
   *
   * @param storageArray array to gather virtual file servers from
   * @param poolName     storage pool name
   * @return list of all virtual file servers on the array file storage pool
   */
  List<TPDVirtualFileServer> getVirtualFileServers(TPDStorageArray storageArray,
                                                   String poolName);

  /**
   * Returns virtual file server associated to given name
   *
   * @param storageArray array to get virtual file server from
   * @param poolName     pool to choose server from
   * @param name         server name to associate to the virtual file server
   * @return virtual file server associated to given name
   */
  TPDVirtualFileServer getVirtualFileServer(TPDStorageArray storageArray,
                                            String poolName,
                                            String name);

  /**
   * Creates virtual file server
   *
   * @param storageArray      array to create on
   * @param createServerOp create virtual file server object passed to rest api
   * @return operation id of task
   * @throws TPDException invalid option or failed to complete operation
   */
  long createVirtualFileServer(TPDStorageArray storageArray,
                               TPDCreateVirtualFileServer createServerOp) throws TPDException;

  /**
   * Modifies virtual file server
   *
   * @param server      file server to modify
   * @param modifyServerOp modify virtual file server object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyVirtualFileServer(TPDVirtualFileServer server,
                               TPDModifyVirtualFileServer modifyServerOp) throws TPDException;

  /**
   * Removes virtual file server
   *
   * @param server file server to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeVirtualFileServer(TPDVirtualFileServer server) throws TPDException;

  /**
   * Creates virtual ip
   *
   * @param server         virtual file server to create ip on
   * @param createIpOp create virtual ip object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createVirtualIp(TPDVirtualFileServer server,
                       TPDCreateVirtualIp createIpOp) throws TPDException;

  /**
   * Modifies virtual ip
   *
   * @param server        virtual file server to modify ip on
   * @param ipAddress     virtual ip to modify
   * @param modifyIpOp modify virtual ip object passed to rest api
   * @return operation id of task
   * @throws TPDException invalid option or failed to complete operation
   */
  long modifyVirtualIp(TPDVirtualFileServer server,
                       TPDVirtualIp ipAddress,
                       TPDModifyVirtualIp modifyIpOp) throws TPDException;

  /**
   * Removes ip to virtual file server
   *
   * @param server    virtual file server to remove ip from
   * @param ipAddress virtual ip to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeVirtualIp(TPDVirtualFileServer server,
                       TPDVirtualIp ipAddress) throws TPDException;

  /**
   * Sets FS audit policy
   *
   * @param fileServer file server to set audit policy on
   * @param setPolicyOp file server audit policy set object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsAuditPolicy(TPDVirtualFileServer fileServer,
                        TPDSetFsAuditPolicy setPolicyOp) throws TPDException;

  /**
   * Gets FS audit polices
   *
   * @param storageArray array to get FS audit policy from
   * @return FS audit policies on the array
   */
  IList<TPDFsAuditPolicy> getFsAuditPolicies(TPDStorageArray storageArray);

  /**
   * Get a specific FS audit policy
   *
   * @param storageArray       array to get FS audit policy from
   * @param fpgName            pool associated to FS audit policy
   * @param vfsName            file server associated to FS audit policy
   * @return a specific FS audit policy
   */
  TPDFsAuditPolicy getFsAuditPolicy(TPDStorageArray storageArray,
                                    String fpgName,
                                    String vfsName);

  /**
   * Sets FS audit SMB to given array
   *
   * @param storageArray              array to set audit SMB on
   * @param setAuditSmbOp file server audit SMB setting object passed to rest api
   */
  void setFsAuditSmb(TPDStorageArray storageArray,
                     TPDSetFsAuditSmb setAuditSmbOp) throws TPDException;

  /**
   * Sets the SMB audit settings for one virtual file server, where the other overload takes the
   * whole array. It uses the same TPDSetFsAuditSmb object and throws TPDException on an invalid
   * option or a failed operation.
   */
  void setFsAuditSmb(TPDVirtualFileServer virtualFileServer,
                     TPDSetFsAuditSmb setAuditSmbOp) throws TPDException;

  /**
   * Gets given FS audit SMB
   *
   * @param storageArray      array to get audit SMB from
   * @param fpgName           pool associated to FS audit SMB
   * @param vfsName           file server associated to FS audit SMB
   * @return given FS audit SMB
   */
  TPDFsAuditSmb getFsAuditSmb(TPDStorageArray storageArray,
                              String fpgName,
                              String vfsName);

  /**
   * Gets FS audit SMB records from given array
   *
   * @param storageArray array to get audit SMBs from
   * @return array FS audit SMB records
   */
  IList<TPDFsAuditSmb> getFsAuditSmbList(TPDStorageArray storageArray);

  /**
   * Get FS audit log list
   *
   * @param storageArray      array to get audit log entries associated to
   * @param fpgName           pool to get audit log entries associated to
   * @param vfsName           file server to get audit log entries associated to
   * @return FS audit log list
   */
  List<TPDFsAuditLog> getFsAuditLogList(TPDStorageArray storageArray,
                                        String fpgName,
                                        String vfsName);

  /**
   * Gets unassigned virtual IPs associated to given virtual file server
   *
   * @param virtualFileServer file server to get unassigned virtual IPs from
   * @return unassigned virtual IPs associated to given virtual file server
   */
  List<TPDVirtualIp> getFreeVfsIps(TPDVirtualFileServer virtualFileServer);

  /**
   * Returns list of all file storages on the array
   *
   * @param storageArray array to gather file storages from
   * @return list of all file storages on the array
   */
  IList<TPDFileStore> getFileStores(TPDStorageArray storageArray);

  /**
   * Returns list of all file storages on the array
   *
   * @param arrayuid  array UID to gather file storages from
   * @return list of all file storages on the array
   */
  IList<TPDFileStore> getFileStores(String arrayuid);

  /**
   * Returns list of all file stores on the array file storage pool
   *
   * @param storageArray array to gather file stores from
   * @param fspname      file storage pool name
   * @return list of all file stores on the array file storage pool
   */
  List<TPDFileStore> getFileStores(TPDStorageArray storageArray,
                                   String fspname);

  /**
   * Returns list of all file stores on the array virtual file server pool
   *
   * @param storageArray array to gather file stores from
   * @param fspname      pool name
   * @param vfsname      file server
   * @return list of all file stores on the array virtual file server pool
   */
  List<TPDFileStore> getFileStores(TPDStorageArray storageArray,
                                   String fspname,
                                   String vfsname);

  /**
   * Returns file store associated to given name
   *
   * @param storageArray array to retrieve file store from
   * @param fspname      pool name
   * @param vfsname      server name
   * @param storeName    store name
   * @return file store associated to given name
   */
  TPDFileStore getFileStore(TPDStorageArray storageArray,
                            String fspname,
                            String vfsname,
                            String storeName);

  /**
   * Creates file store
   *
   * @param storageArray  array to create file store on
   * @param createStoreOp create file store object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createFileStore(TPDStorageArray storageArray,
                       TPDCreateFileStore createStoreOp) throws TPDException;

  /**
   * Modifies file store
   *
   * @param fileStore      file store to modify
   * @param modifyStoreOp modify file store object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyFileStore(TPDFileStore fileStore,
                       TPDModifyFileStore modifyStoreOp) throws TPDException;

  /**
   * Removes file store
   *
   * @param fileStore file store
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFileStore(TPDFileStore fileStore) throws TPDException;

  /**
   * Returns list of all NFS shares on the array
   *
   * @param storageArray array to gather NFS shares from
   * @return list of all NFS shares on the array
   */
  IList<TPDNfsShare> getNfsShares(TPDStorageArray storageArray);

  /**
   * Returns list of all NFS shares on the file storage pool
   *
   * @param fileStoragePool file storage pool to gather NFS shares from
   * @return list of all NFS shares on the file storage pool
   */
  IList<TPDNfsShare> getNfsShares(TPDFileStoragePool fileStoragePool);

  /**
   * Returns list of all NFS shares on the virtual file server
   *
   * @param virtualFileServer file server to gather NFS shares from
   * @return list of all NFS shares on the file server
   */
  List<TPDNfsShare> getNfsShares(TPDVirtualFileServer virtualFileServer);

  /**
   * Returns list of all NFS shares on the file store
   *
   * @param fileStore file store to gather NFS shares from
   * @return list of all NFS shares on the file store
   */
  List<TPDNfsShare> getNfsShares(TPDFileStore fileStore);

  /**
   * Returns NFS share associated to given name
   *
   * @param storageArray  array to retrieve NFS share from
   * @param sharename         NFS share name
   * @param fspname           file storage pool
   * @param vfsname           file storage server
   * @param fstorename        file store
   * @return NFS share associated to given name
   */
  TPDNfsShare getNfsShare(TPDStorageArray storageArray,
                          String sharename,
                          String fspname,
                          String vfsname,
                          String fstorename);

  /**
   * Creates NFS share
   *
   * @param storageArray     array to create NFS share on
   * @param createShareOp create NFS share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createNfsShare(TPDStorageArray storageArray,
                      TPDCreateNfsShare createShareOp) throws TPDException;

  /**
   * Removes NFS share
   *
   * @param nfsShare NFS share to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeNfsShare(TPDNfsShare nfsShare) throws TPDException;

  /**
   * Removes NFS shares
   *
   * @param fileStoragePool file storage pool
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeNfsShares(TPDFileStoragePool fileStoragePool) throws TPDException;

  /**
   * Modifies NFS share
   *
   * @param nfsShare NFS share to modify
   * @param modifyShareOp modify NFS share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyNfsShare(TPDNfsShare nfsShare,
                      TPDModifyNfsShare modifyShareOp) throws TPDException;

  /**
   * Gets SMB globals on given array
   *
   * @param storageArray array to retrieve SMB globals from
   * @return SMB globals on given array
   */
  TPDSmbGlobals getSmbGlobals(TPDStorageArray storageArray);

  /**
   * Set SMB globals on given array
   *
   * @param storageArray   array to set SMB globals on
   * @param modifyGlobalsOp modify SMB globals object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setSmbGlobals(TPDStorageArray storageArray,
                     TPDModifySmbGlobals modifyGlobalsOp) throws TPDException;

  /**
   * Returns list of all SMB shares on the array
   *
   * @param storageArray array to gather SMB shares from
   * @return list of all SMB shares on the array
   */
  IList<TPDSmbShare> getSmbShares(TPDStorageArray storageArray);

  /**
   * Returns list of all SMB shares on file storage pool
   *
   * @param fileStoragePool file storage pool to gather SMB shares from
   * @return list of all SMB shares on file storage pool
   */
  IList<TPDSmbShare> getSmbShares(TPDFileStoragePool fileStoragePool);

  /**
   * Returns list of all SMB shares on virtual file server
   *
   * @param virtualFileServer file server to gather SMB shares from
   * @return list of all SMB shares on virtual file server
   */
  List<TPDSmbShare> getSmbShares(TPDVirtualFileServer virtualFileServer);

  /**
   * Returns list of all SMB shares on file store
   *
   * @param fileStore file store to gather SMB shares from
   * @return list of all SMB shares on file store
   */
  List<TPDSmbShare> getSmbShares(TPDFileStore fileStore);

  /**
   * Returns SMB share associated to given name
   *
   * @param storageArray  array to retrieve SMB share from
   * @param sharename         SMB share name
   * @param fspname           file storage pool
   * @param vfsname           file storage server
   * @param fstorename        file store
   * @return SMB share associated to given name
   */
  TPDSmbShare getSmbShare(TPDStorageArray storageArray,
                          String sharename,
                          String fspname,
                          String vfsname,
                          String fstorename);

  /**
   * Creates SMB share
   *
   * @param storageArray     array to create SMB share on
   * @param createShareOp create SMB share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createSmbShare(TPDStorageArray storageArray,
                      TPDCreateSmbShare createShareOp) throws TPDException;

  /**
   * Modifies SMB share
   *
   * @param smbShare SMB share to modify
   * @param modifyShareOp modify SMB share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifySmbShare(TPDSmbShare smbShare,
                      TPDModifySmbShare modifyShareOp) throws TPDException;

  /**
   * Removes SMB share
   *
   * @param smbShare SMB share to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeSmbShare(TPDSmbShare smbShare) throws TPDException;

  /**
   * Removes SMB shares
   *
   * @param fileStoragePool File Storage Pool to remove SMB shares from
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeSmbShares(TPDFileStoragePool fileStoragePool) throws TPDException;

  /**
   * Gets object file storage object profile from given array
   *
   * @param storageArray object file storage belongs to
   * @return object profile
   */
  TPDObjectProfile getObjectProfile(TPDStorageArray storageArray);

  /**
   * Sets object file storage object profile on given array
   *
   * @param storageArray      object file storage belongs to
   * @param setProfileOp modify object profile object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setObjectProfile(TPDStorageArray storageArray,
                        TPDSetObjectProfile setProfileOp) throws TPDException;

  /**
   * Returns list of all object shares on the array
   *
   * @param storageArray array to gather object shares from
   * @return list of all object shares on the array
   */
  IList<TPDObjectShare> getObjectShares(TPDStorageArray storageArray);

  /**
   * Returns list of all object shares on array file storage pool
   *
   * @param fileStoragePool file storage pool to gather object shares from
   * @return list of all object shares on the file storage pool
   */
  IList<TPDObjectShare> getObjectShares(TPDFileStoragePool fileStoragePool);

  /**
   * Returns list of all object shares on virtual file server
   *
   * @param virtualFileServer file server to gather object shares from
   * @return list of all object shares on array virtual file server
   */
  List<TPDObjectShare> getObjectShares(TPDVirtualFileServer virtualFileServer);

  /**
   * Returns list of all object shares on file store
   *
   * @param fileStore file store to gather object shares from
   * @return list of all object shares on file store
   */
  List<TPDObjectShare> getObjectShares(TPDFileStore fileStore);

  /**
   * Returns object share associated to given name
   *
   * @param storageArray  array to retrieve object share from
   * @param sharename         object share name
   * @param fspname           file storage pool
   * @param vfsname           file storage server
   * @param fstorename        file store
   * @return object share associated to given name
   */
  TPDObjectShare getObjectShare(TPDStorageArray storageArray,
                                String sharename,
                                String fspname,
                                String vfsname,
                                String fstorename);

  /**
   * Creates object share
   *
   * @param array             array to create object share on
   * @param createShareOp create object share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createObjectShare(TPDStorageArray array,
                         TPDCreateObjectShare createShareOp) throws TPDException;

  /**
   * Modifies object share
   *
   * @param objectShare object share to modify
   * @param modifyShareOp modify object share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyObjectShare(TPDObjectShare objectShare,
                         TPDModifyObjectShare modifyShareOp) throws TPDException;

  /**
   * Removes object share
   *
   * @param objectShare object share to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeObjectShare(TPDObjectShare objectShare) throws TPDException;

  /**
   * Removes object shares
   *
   * @param fileStoragePool file storage pool
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeObjectShares(TPDFileStoragePool fileStoragePool) throws TPDException;

  /**
   * Returns list of all ftp shares on the array
   *
   * @param storageArray array to gather ftp shares from
   * @return list of all ftp shares on the array
   */
  IList<TPDFtpShare> getFtpShares(TPDStorageArray storageArray);

  /**
   * Returns list of all ftp shares on array file storage pool
   *
   * @param fileStoragePool file storage pool to gather ftp shares from
   * @return list of all ftp shares on file storage pool
   */
  IList<TPDFtpShare> getFtpShares(TPDFileStoragePool fileStoragePool);

  /**
   * Returns list of all ftp shares on virtual file server
   *
   * @param virtualFileServer file server to gather ftp shares from
   * @return list of all ftp shares on virtual file server
   */
  List<TPDFtpShare> getFtpShares(TPDVirtualFileServer virtualFileServer);

  /**
   * Returns list of all ftp shares on file store
   *
   * @param fileStore file store to gather ftp shares from
   * @return list of all ftp shares on file store
   */
  List<TPDFtpShare> getFtpShares(TPDFileStore fileStore);

  /**
   * Returns ftp share associated to given name
   *
   * @param storageArray  array to retrieve ftp share from
   * @param sharename         ftp share name
   * @param fspname           file storage pool
   * @param vfsname           file storage server
   * @param fstorename        file store
   * @return ftp share associated to given name
   */
  TPDFtpShare getFtpShare(TPDStorageArray storageArray,
                          String sharename,
                          String fspname,
                          String vfsname,
                          String fstorename);

  /**
   * Creates ftp share
   *
   * @param storageArray      storage array to create ftp share on
   * @param createShareOp create ftp share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createFtpShare(TPDStorageArray storageArray,
                      TPDCreateFtpShare createShareOp) throws TPDException;

  /**
   * Modifies ftp share
   *
   * @param ftpShare ftp share to modify
   * @param modifyShareOp modify ftp share object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyFtpShare(TPDFtpShare ftpShare,
                      TPDModifyFtpShare modifyShareOp) throws TPDException;

  /**
   * Removes ftp share
   *
   * @param ftpShare ftp share to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFtpShare(TPDFtpShare ftpShare) throws TPDException;

  /**
   * Returns all known file shares for a specific file storage pool
   *
   * @param fileStoragePool File storage pool instance
   * @return Return all known file shares for a specific file storage pool
   */
  List<TPDFileShare> getAllFileShares(TPDFileStoragePool fileStoragePool);

  /**
   * Returns all known file shares of all protocols in an array
   *
   * @param storageArray StorageArray instance
   * @return Returns all known file shares of all protocols in an array
   */
  IList<TPDFileShare> getFileShares(TPDStorageArray storageArray);

  /**
   * Returns all known file shares of the given protocol in an array
   *
   * @param storageArray StorageArray instance
   * @param protocol     Share protocol instance
   * @param <T>          file share type
   * @return Returns all known file shares of the given protocol in an array
   */
  <T extends TPDFileShare> IList<T> getFileShares(TPDStorageArray storageArray,
                                                  TPDFileShareProtocol protocol);

  /**
   * Returns all the given protocol class type known file share for a specific
   * file storage pool
   *
   * @param storageArray    StorageArray instance
   * @param fileStoragePool File storage pool instance
   * @param protocol        Share protocol instance
   * @param <T>             file share type
   * @return Returns all the given protocol class type known file share for a
   * specific file storage pool
   */
  <T extends TPDFileShare> List<T> getFileShares(TPDStorageArray storageArray,
                                                 TPDFileStoragePool fileStoragePool,
                                                 TPDFileShareProtocol protocol);

  /**
   * Creates file system group
   *
   * @param storageArray        storage array to create file system group on
   * @param createGroupOp create file system group object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createFsGroup(TPDStorageArray storageArray,
                     TPDCreateFsGroup createGroupOp) throws TPDException;

  /**
   * Modifies file system group
   *
   * @param fileSystemGroup file system group to modify
   * @param modifyGroupOp modify file system group object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyFsGroup(TPDFsGroup fileSystemGroup,
                     TPDModifyFsGroup modifyGroupOp) throws TPDException;

  /**
   * Removes file system group
   *
   * @param fileSystemGroup file system group to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsGroup(TPDFsGroup fileSystemGroup) throws TPDException;

  /**
   * Get file system groups on array
   *
   * @param storageArray array to gather file system group from
   * @return file system groups on array
   */
  IList<TPDFsGroup> getFsGroups(TPDStorageArray storageArray);

  /**
   * Get specific file system group
   *
   * @param storageArray array to gather file system group from
   * @param groupName    group name
   * @return file system group
   */
  TPDFsGroup getFsGroup(TPDStorageArray storageArray, String groupName);

  /**
   * Creates file system user
   *
   * @param storageArray built-in storage array
   * @param createUserOp create file system user object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createFsUser(TPDStorageArray storageArray,
                    TPDCreateFsUser createUserOp) throws TPDException;

  /**
   * Modifies file system user
   *
   * @param fileSystemUser file system user to modify
   * @param modifyUserOp modify file system user object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyFsUser(TPDFsUser fileSystemUser,
                    TPDModifyFsUser modifyUserOp) throws TPDException;

  /**
   * Removes file system user
   *
   * @param fileSystemUser file system user to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsUser(TPDFsUser fileSystemUser) throws TPDException;

  /**
   * Get file system users
   *
   * @param storageArray array to get file system users from
   * @return file system users
   */
  IList<TPDFsUser> getFsUsers(TPDStorageArray storageArray);

  /**
   * Get specific file system user
   *
   * @param storageArray array to get file system user from
   * @param userName     user name
   * @return file system user
   */
  TPDFsUser getFsUser(TPDStorageArray storageArray, String userName);

  /**
   * Creates or modifies file system quota
   *
   * @param virtualFileServer   virtual file server to create quota on
   * @param setQuotaOp create file system quota object to pass rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsQuota(TPDVirtualFileServer virtualFileServer,
                  TPDSetFsQuota setQuotaOp) throws TPDException;

  /**
   * Removes file system quota
   *
   * @param fsQuota file system quota
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsQuota(TPDFsQuota fsQuota) throws TPDException;

  /**
   * Operation stores virtual file server file system quota settings
   *
   * @param virtualFileServer virtual file server to archive quotas from
   * @return name of file quotas were archived to
   * @throws TPDException invalid option or failed to complete operation
   */
  String archiveFsQuotas(TPDVirtualFileServer virtualFileServer) throws TPDException;

  /**
   * Operation restores virtual file server file system quota settings
   *
   * @param virtualFileServer virtual file server to restore quotas for
   * @param archiveName       archive file where quotas were stored
   * @throws TPDException invalid option or failed to complete operation
   */
  void restoreFsQuotas(TPDVirtualFileServer virtualFileServer,
                       String archiveName) throws TPDException;

  /**
   * Operation restores virtual file server file system quota settings
   *
   * @param virtualFileServer virtual file server to restore quotas for
   * @throws TPDException invalid option or failed to complete operation
   */
  void restoreFsQuotas(TPDVirtualFileServer virtualFileServer) throws TPDException;

  /**
   * Get all file system quotas for array
   *
   * @param storageArray array to get file system quotas from
   * @return all file system quotas for array
   */
  IList<TPDFsQuota> getFsQuotas(TPDStorageArray storageArray);

  /**
   * Get all file system quotas for virtual file server
   *
   * @param virtualFileServer virtual file server to gather quotas from
   * @return all file system quotas for virtual file server
   */
  List<TPDFsQuota> getFsQuotas(TPDVirtualFileServer virtualFileServer);

  /**
   * Get specific file system quota
   *
   * @param virtualFileServer virtual file server to get quota from
   * @param quotaType         quota type
   * @param keyName           key name associated to quota
   * @return file system quota
   */
  TPDFsQuota getFsQuotaByKeyName(TPDVirtualFileServer virtualFileServer,
                                 TPDFsQuotaType quotaType,
                                 String keyName);

  /**
   * Get specific file system quota
   *
   * @param storageArray  array quota is associated to
   * @param fspname       pool quota is associated to
   * @param vfsname       file server quota is associated to
   * @param quotaType     quota type
   * @param keyname       key name associated to quota
   * @return file system quota
   */
  TPDFsQuota getFsQuotaWithNames(TPDStorageArray storageArray,
                                 String fspname,
                                 String vfsname,
                                 TPDFsQuotaType quotaType,
                                 String keyname);

  /**
   * Get virtual file system snapshot
   *
   * @param storageArray array to get file virtual file server from
   * @param snapname     snap name of snapshot
   * @param fspname      file storage pool of snapshot
   * @param vfsname      virtual file server to get snap from
   * @param fstorename   file store associated to snapshot
   * @return snapshot
   */
  TPDFsSnap getFsSnap(TPDStorageArray storageArray,
                      String snapname,
                      String fspname,
                      String vfsname,
                      String fstorename);

  /**
   * Get file system snaps on array
   *
   * @param storageArray array to gather snapshots from
   * @return file system snaps on array
   */
  IList<TPDFsSnap> getFsSnaps(TPDStorageArray storageArray);

  /**
   * Get snaps for file storage pool
   *
   * @param storageArray array to gather storage pool snapshot for
   * @param fspname      storage pool name
   * @param vfsname      virtual file server to gather snaps for
   * @return snaps for file storage pool
   */
  List<TPDFsSnap> getFsSnaps(TPDStorageArray storageArray,
                             String fspname,
                             String vfsname);

  /**
   * Get file system snaps for virtual file system
   *
   * @param storageArray  array to gather virtual file server snapshot for
   * @param fspname       storage pool name
   * @param vfsname       virtual file server to gather snaps for
   * @param fstorename    file store to gather snaps for
   * @return file system snaps for virtual file system
   */
  List<TPDFsSnap> getFsSnaps(TPDStorageArray storageArray,
                             String fspname,
                             String vfsname,
                             String fstorename);

  /**
   * Creates file system snap
   *
   * @param storageArray array to create file system snap on
   * @param createSnapOp create file system snap object passed to rest api
   * @return snap date and time
   * @throws TPDException invalid option or failed to complete operation
   */
  String createFsSnap(TPDStorageArray storageArray,
                      TPDCreateFsSnap createSnapOp) throws TPDException;

  /**
   * Schedule create file system snap
   *
   * @param storageArray       array to create file system snap on
   * @param createSnapOp    create file system snap object passed to rest api
   * @param createScheduleOp create file system schedule object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void scheduleCreateFsSnap(TPDStorageArray storageArray,
                            TPDCreateFsSnap createSnapOp,
                            TPDCreateSchedule createScheduleOp) throws TPDException;

  /**
   * Removes file system snap
   *
   * @param storageArray array to remove file system snap from
   * @param removeSnapOp remove file system snap object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsSnap(TPDStorageArray storageArray,
                    TPDRemoveFsSnap removeSnapOp) throws TPDException;

  /**
   * Removes file system snap
   *
   * @param storageArray array to remove file system snap from
   * @param fsSnap       file system snap to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsSnap(TPDStorageArray storageArray,
                    TPDFsSnap fsSnap) throws TPDException;

  /**
   * Starts file system snaps clean
   *
   * @param storageArray   array to start file system snap clean on
   * @param startCleanOp start file system snap clean object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void startFsSnapClean(TPDStorageArray storageArray,
                        TPDStartFsSnapClean startCleanOp) throws TPDException;

  /**
   * Schedules start file system snaps clean
   *
   * @param storageArray    array to start file system snap clean on
   * @param startCleanOp  start file system snap clean object passed to rest api
   * @param createScheduleOp create file system schedule object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void scheduleStartFsSnapClean(TPDStorageArray storageArray,
                                TPDStartFsSnapClean startCleanOp,
                                TPDCreateSchedule createScheduleOp) throws TPDException;

  /**
   * Stops file system snaps clean
   *
   * @param storageArray  array to stop file system snap clean on
   * @param stopCleanOp stop file system snap clean object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void stopFsSnapClean(TPDStorageArray storageArray,
                       TPDStopFsSnapClean stopCleanOp) throws TPDException;

  /**
   * Gets all file system snap clean for given pool
   *
   * @param storageArray array to get file server snap cleans from
   * @param fspname      pool name
   * @return all file system snap clean for given pool
   */
  @Deprecated
  List<TPDFsSnapClean> getFsSnapCleans(TPDStorageArray storageArray,
                                       String fspname);

  /**
   * Get cached file system snap cleans for pool
   *
   * @param storageArray array to get snap clean from
   * @param fpgname      pool name associated to snap
   * @return cached file system snap cleans for pool
   */
  List<TPDFsSnapClean> getCachedFsSnapCleans(TPDStorageArray storageArray,
                                             String fpgname);

  /**
   * Gets all file system antivirus vse for given array
   *
   * @param storageArray array to get file server antivirus vse from
   * @return all file system antivirus vse for given array
   */
  IList<TPDFsAntivirusGlobal> getFsAntivirusGlobals(TPDStorageArray storageArray);

  /**
   * Sets file system antivirus global
   *
   * @param storageArray     array to set file system antivirus on
   * @param setAntivirusVseOp file server antivirus vse setting object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsAntivirusGlobals(TPDStorageArray storageArray,
                             TPDSetFsAntivirusVSE setAntivirusVseOp) throws TPDException;

  /**
   * Removes file system antivirus global
   *
   * @param storageArray      array to remove file system antivirus global from
   * @param removeAntivirusVseOp file server antivirus vse setting object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsAntivirusGlobals(TPDStorageArray storageArray,
                                TPDSetFsAntivirusVSE removeAntivirusVseOp) throws TPDException;

  /**
   * Get file system antivirus policy by file storage name
   *
   * @param storageArray  array that hosts file storage to get policy on
   * @param fspName       pool associated with file storage of policy
   * @param vfsName       server associated with file storage of policy
   * @param fstoreName    file storage associated to policy
   * @return file system antivirus policy
   */
  TPDBaseObject getFsAntivirusPolicy(TPDStorageArray storageArray,
                                     String fspName,
                                     String vfsName,
                                     String fstoreName);

  /**
   * Get file system antivirus policy by server name
   *
   * @param storageArray  array that hosts file storage to get policy on
   * @param fspName       pool associated with server of policy
   * @param vfsName       server associated with policy
   * @return file system antivirus policy
   */
  TPDBaseObject getFsAntivirusPolicy(TPDStorageArray storageArray,
                                     String fspName,
                                     String vfsName);

  /**
   * Gets all file system antivirus policy for given server
   *
   * @param storageArray array to get file server antivirus policy from
   * @param serverName   server name
   * @return all file system antivirus policy for given server
   */
  List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray storageArray,
                                                    String serverName);

  /**
   * Gets all file system antivirus policy for given store
   *
   * @param storageArray array to get file server antivirus policy from
   * @param serverName   server name associated to store
   * @param storeName    store name
   * @return all file system antivirus policy for given store
   */
  List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray storageArray,
                                                    String serverName,
                                                    String storeName);

  /**
   * Gets all file system antivirus policy for given store
   *
   * @param storageArray array to get file server antivirus policy from
   * @param fspName      pool name associated to store
   * @param vfsName      server name associated to store
   * @param fstoreName   store name
   * @return all file system antivirus policy for given store
   */
  List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray storageArray,
                                                    String fspName,
                                                    String vfsName,
                                                    String fstoreName);

  /**
   * Sets file system antivirus policy
   *
   * @param storageArray     array to set file system antivirus on
   * @param setAntivirusPolicyOp set file system antivirus policy object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsAntivirusPolicy(TPDStorageArray storageArray,
                            TPDSetFsAntivirusPolicy setAntivirusPolicyOp) throws TPDException;

  /**
   * Gets all file system antivirus scan for given server
   *
   * @param storageArray array to get file server antivirus scan from
   * @param serverName   server name
   * @return all file system antivirus scan for given server
   */
  @Deprecated
  List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray storageArray,
                                               String serverName);

  /**
   * Gets all file system antivirus scan for given store
   *
   * @param storageArray array to get file server antivirus scan from
   * @param serverName   server name associated to store
   * @param storeName    store name
   * @return all file system antivirus scan for given store
   */
  @Deprecated
  List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray storageArray,
                                               String serverName,
                                               String storeName);

  /**
   * Gets all file system antivirus scan for given store
   *
   * @param storageArray array to get file server antivirus scan from
   * @param fspName      pool name associated to store
   * @param vfsName      server name associated to store
   * @param fstoreName   store name
   * @return all file system antivirus scan for given store
   */
  @Deprecated
  List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray storageArray,
                                               String fspName,
                                               String vfsName,
                                               String fstoreName);

  /**
   * Get a list of file system antivirus scans from the cached object scan store
   *
   * @param storageArray array to get file server antivirus scan from
   * @param fspName      pool name associated to store
   * @param vfsName      server name associated to store
   * @param fstoreName   store name
   * @return Get a list file system antivirus scans from the cached object
   * scans store
   */
  List<TPDFsAntivirusScan> getCachedFsAntivirusScans(TPDStorageArray storageArray,
                                                     String fspName,
                                                     String vfsName,
                                                     String fstoreName);

  /**
   * Starts file system antivirus scan
   *
   * @param storageArray      array to start file system antivirus scan on
   * @param startScanOp start file system antivirus scan object passed to rest api
   * @return results of scan operation on array
   * @throws TPDException invalid option or failed to complete operation
   */
  String startFsAntivirusScan(TPDStorageArray storageArray,
                              TPDStartFsAntivirusScan startScanOp) throws TPDException;

  /**
   * Starts file system antivirus scan
   *
   * @param storageArray array to start file system antivirus scan on
   * @param fspName      pool name associated to path
   * @param vfsName      server name associated to path
   * @param fstoreName   store name associated to path
   * @param path         path to scan
   * @param resume       true to resume scan
   * @param scanId       scan id
   * @return results of scan operation on array
   * @throws TPDException invalid option or failed to complete operation
   */
  String startFsAntivirusScan(TPDStorageArray storageArray,
                              String fspName,
                              String vfsName,
                              String fstoreName,
                              String path,
                              Boolean resume,
                              String scanId) throws TPDException;

  /**
   * Schedules start file system antivirus scan
   *
   * @param storageArray       array to start file system antivirus scan on
   * @param startScanOp    start file system antivirus scan object passed to rest api
   * @param createScheduleOp create file system schedule object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void scheduleStartFsAntivirusScan(TPDStorageArray storageArray,
                                    TPDStartFsAntivirusScan startScanOp,
                                    TPDCreateSchedule createScheduleOp) throws TPDException;

  /**
   * Stops file system antivirus scan
   *
   * @param storageArray array to stop file system antivirus scan on
   * @param fspName      pool name associated to path
   * @param vfsName      server name associated to path
   * @param fstoreName   store name associated to path
   * @param pause        true to pause scan instead of stopping it
   * @param scanId       scan id
   * @throws TPDException invalid option or failed to complete operation
   */
  void stopFsAntivirusScan(TPDStorageArray storageArray,
                           String fspName,
                           String vfsName,
                           String fstoreName,
                           Boolean pause,
                           String scanId) throws TPDException;

  /**
   * Updates file system antivirus definitions
   *
   * @param storageArray array to update file system antivirus definitions on
   * @throws TPDException invalid option or failed to complete operation
   */
  void updateFsAntivirusDefinitions(TPDStorageArray storageArray) throws TPDException;

  /**
   * Sets file system antivirus quarantine settings
   *
   * @param storageArray        array to set file system antivirus quarantine on
   * @param setAntivirusQuarantineOp set file system antivirus quarantine object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsAntivirusQuarantine(TPDStorageArray storageArray,
                                TPDSetFsAntivirusQuarantine setAntivirusQuarantineOp) throws TPDException;

  /**
   * Gets file system antivirus quarantine setting for given server
   *
   * @param storageArray array to get store quarantine settings from
   * @param fpgName      pool name associated to server
   * @param vfsName      server name
   * @return file system antivirus quarantine setting for given server
   */
  @Deprecated
  TPDFsAntivirusQuarantine getFsAntivirusQuarantine(TPDStorageArray storageArray,
                                                    String fpgName,
                                                    String vfsName);

  /**
   * Gets the cached file system antivirus quarantine from the cached
   * object quarantines store
   *
   * @param storageArray array to get store quarantine settings from
   * @param fpgName      pool name associated to server
   * @param vfsName      server name
   * @return cached file system antivirus quarantine, if present
   */
  Optional<TPDFsAntivirusQuarantine> getCachedFsAntivirusQuarantines(TPDStorageArray storageArray,
                                                                     String fpgName,
                                                                     String vfsName);

  /**
   * Clears file system antivirus quarantine count
   *
   * @param storageArray array to get store quarantine settings from
   * @param fpgName      pool name associated to server
   * @param vfsName      server name
   * @throws TPDException invalid option or failed to complete operation
   */
  void clearFsAntivirusQuarantineCount(TPDStorageArray storageArray,
                                       String fpgName,
                                       String vfsName) throws TPDException;

  /**
   * Gets file system antivirus service status
   *
   * @param storageArray array to get file system antivirus service status for
   * @return file system antivirus service status
   */
  @Deprecated
  Boolean getFsAntivirusServiceStatus(TPDStorageArray storageArray);

  /**
   * Get the cached file system antivirus service status
   *
   * @param storageArray array to get file system antivirus service
   *                     status for
   * @return file system antivirus service status
   */
  Boolean getCachedFsAntivirusServiceStatus(TPDStorageArray storageArray);

  /**
   * Start file system antivirus service
   *
   * @param storageArray array to start file system antivirus service on
   * @throws TPDException invalid option or failed to complete operation
   */
  void startFsAntivirusService(TPDStorageArray storageArray) throws TPDException;

  /**
   * Stop file system antivirus service
   *
   * @param storageArray array to stop file system antivirus service on
   * @throws TPDException invalid option or failed to complete operation
   */
  void stopFsAntivirusService(TPDStorageArray storageArray) throws TPDException;

  /**
   * Creates file system route
   *
   * @param storageArray array to create route on
   * @param createRouteOp create file system route object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void createFsRoute(TPDStorageArray storageArray,
                     TPDCreateFsRoute createRouteOp) throws TPDException;

  /**
   * Modifies file system route
   *
   * @param route         file system route to modify
   * @param modifyRouteOp modify file system route object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void modifyFsRoute(TPDFsRoute route,
                     TPDModifyFsRoute modifyRouteOp) throws TPDException;

  /**
   * Removes file system route
   *
   * @param route         file system route to remove
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsRoute(TPDFsRoute route) throws TPDException;

  /**
   * Gets file system routes
   *
   * @param storageArray array to gather file system route from
   * @return file system routes
   */
  IList<TPDFsRoute> getFsRoutes(TPDStorageArray storageArray);

  /**
   * Gets file system route
   *
   * @param storageArray array to gather file system route from
   * @param ipaddr       route IP address
   * @param subnet       route subnet mask
   * @param vlantag      route VLAN tag
   * @return file system route
   */
  TPDFsRoute getFsRoute(TPDStorageArray storageArray,
                        String ipaddr,
                        String subnet,
                        int vlantag);

  /**
   * Sets virtual file server archive policy
   *
   * @param virtualServer        virtual file server to set file server archive policy on
   * @param setArchivePolicyOp virtual file server archive policy object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long setFsArchivePolicy(TPDVirtualFileServer virtualServer,
                          TPDSetFsArchivePolicy setArchivePolicyOp) throws TPDException;

  /**
   * Sets file store archive policy
   *
   * @param fileStore        file store to set archive policy on
   * @param setArchivePolicyOp archive policy object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long setFsArchivePolicy(TPDFileStore fileStore,
                          TPDSetFsArchivePolicy setArchivePolicyOp) throws TPDException;

  /**
   * Returns file system archive policies on the array
   *
   * @param storageArray      array to retrieve file storage server archive policies from
   * @return file storage server archive policies
   */
  IList<TPDFsArchivePolicy> getFsArchivePolicies(TPDStorageArray storageArray);

  /**
   * Returns virtual file server archive policy
   *
   * @param storageArray  array to retrieve file storage server archive policy from
   * @param fpgname           file storage pool
   * @param vfsname           file storage server associated to archive policy
   * @return file storage server archive policy
   */
  TPDFsArchivePolicy getFsArchivePolicy(TPDStorageArray storageArray,
                                        String fpgname,
                                        String vfsname);

  /**
   * Returns virtual file server archive policy
   *
   * @param storageArray  array to retrieve file storage server archive policy from
   * @param fpgname           file storage pool
   * @param vfsname           file storage server
   * @param fstorename        file store associated to archive policy
   * @return file storage server archive policy
   */
  TPDFsArchivePolicy getFsArchivePolicy(TPDStorageArray storageArray,
                                        String fpgname,
                                        String vfsname,
                                        String fstorename);

  /**
   * Enables/disables file system legal hold
   *
   * @param storageArray        array to enable/disable file system legal hold on
   * @param setLegalHoldOp enable/disable legal hold object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long setFsArchiveLegalHold(TPDStorageArray storageArray,
                             TPDSetFsArchiveLegalHold setLegalHoldOp) throws TPDException;

  /**
   * Gets file system archive operation results
   *
   * @param storageArray array to get file system archive operation results from
   * @param jobId        job id of operation
   * @param localpath    local path prefix to download results file to
   * @return file system archive operation results
   * @throws TPDException invalid option or failed to complete operation
   */
  String getFsArchiveResults(TPDStorageArray storageArray,
                             long jobId,
                             String localpath) throws TPDException;

  /**
   * Sets file system archive retention
   *
   * @param storageArray            array to set indefinite retention settings on
   * @param setRetentionOp set indefinite retention object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long setFsArchiveRetention(TPDStorageArray storageArray,
                             TPDSetFsArchiveRetention setRetentionOp) throws TPDException;

  /**
   * Removes indefinite retention settings
   *
   * @param storageArray               array to remove indefinite retention settings from
   * @param removeRetentionOp remove indefinite retention object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long removeFsArchiveRetention(TPDStorageArray storageArray,
                                TPDRemoveFsArchiveRetention removeRetentionOp) throws TPDException;

  /**
   * Get file system archive files
   *
   * @param storageArray          StorageArray object commands are run on
   * @param getFsArchiveFilesOp get file system archive files object passed to rest api
   * @return task operation
   * @throws TPDException failed to execute api command
   */
  long getFsArchiveFiles(TPDStorageArray storageArray,
                         TPDGetFsArchiveFiles getFsArchiveFilesOp) throws TPDException;

  /**
   * Remove file system archive files
   *
   * @param storageArray             StorageArray object commands are run on
   * @param removeFsArchiveFilesOp remove file system archive files object passed to rest api
   * @return task operation
   * @throws TPDException failed to execute api command
   */
  long removeFsArchiveFiles(TPDStorageArray storageArray,
                            TPDRemoveFsArchiveFiles removeFsArchiveFilesOp) throws TPDException;

  /**
   * Remove file system archive scan
   *
   * @param storageArray     StorageArray object commands are run on
   * @param archiveScan file system archive scan instance
   * @return task operation
   * @throws TPDException failed to execute api command
   */
  long removeFsArchiveScan(TPDStorageArray storageArray,
                           TPDFsArchiveScan archiveScan) throws TPDException;

  /**
   * Starts file system archive scan operation
   *
   * @param storageArray         array to start file system archive scan on
   * @param startArchiveScanOp start file system archive scan object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long startFsArchiveScan(TPDStorageArray storageArray,
                          TPDStartFsArchiveScan startArchiveScanOp) throws TPDException;

  /**
   * Resume file system archive scan operation
   *
   * @param storageArray         array to resume file system archive scan on
   * @param fileSystemArchiveScan file system archive scan object
   * @throws TPDException invalid option or failed to complete operation
   */
  void resumeFsArchiveScan(TPDStorageArray storageArray,
                           TPDFsArchiveScan fileSystemArchiveScan) throws TPDException;

  /**
   * Stops file system archive scan operation
   *
   * @param storageArray        array to stop file system archive scan on
   * @param stopArchiveScanOp stop file system archive scan object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void stopFsArchiveScan(TPDStorageArray storageArray,
                         TPDStopFsArchiveScan stopArchiveScanOp) throws TPDException;

  /**
   * Gets file system archive  scans for given store
   *
   * @param storageArray array to get archive scans from
   * @param fpgname      pool name associated to store
   * @param vfsname      server name associated to store
   * @param fstorename   store name
   * @return file system archive scans for given store
   */
  @Deprecated
  List<TPDFsArchiveScan> getFsArchiveScans(TPDStorageArray storageArray,
                                           String fpgname,
                                           String vfsname,
                                           String fstorename);

  /**
   * Get file system archive  scans from the cached archive scans store
   *
   * @param storageArray array to get archive scans from
   * @param fpgname      pool name associated to store
   * @param vfsname      server name associated to store
   * @param fstorename   store name
   * @return file system archive  scans from the cached archive scans store
   */
  List<TPDFsArchiveScan> getCachedFsArchiveScans(TPDStorageArray storageArray,
                                                 String fpgname,
                                                 String vfsname,
                                                 String fstorename);

  /**
   * Gets array archive scan results
   *
   * @param storageArray   array to get archive scan results from
   * @param fsArchiveScanId file storage archive scan id
   * @param fileStore      file storage associated with archive
   * @return array archive scan results
   * @throws TPDException invalid option or failed to complete operation
   */
  String getFsArchiveScanResults(TPDStorageArray storageArray,
                                 long fsArchiveScanId,
                                 TPDFileStore fileStore) throws TPDException;

  /**
   * Gets the monitored cached Usermap globals
   *
   * @param storageArray StorageArray object commands are run on
   * @return the monitored cached Usermap globals
   */
  TPDFsUsermapGlobals getCachedFsUsermapGlobals(TPDStorageArray storageArray);

  /**
   * Gets Usermap entries
   *
   * @param storageArray StorageArray object commands are run on
   * @return file system Usermap entries
   */
  IList<TPDFsUsermapEntry> getFsUsermapEntries(TPDStorageArray storageArray);

  /**
   * Imports file system Usermap file
   *
   * @param storageArray          StorageArray object commands are run on
   * @param filename              Usermap file to import
   * @throws TPDException failed to execute api command
   */
  void importFsUsermapFile(TPDStorageArray storageArray,
                           String filename) throws TPDException;

  /**
   * Sets file system Usermap enable
   *
   * @param storageArray          StorageArray object commands are run on
   * @param enable                true to enable file system Usermap
   * @throws TPDException failed to execute api command
   */
  void setFsUsermapEnable(TPDStorageArray storageArray,
                          boolean enable) throws TPDException;

  /**
   * Exports Usermap file
   *
   * @param storageArray          StorageArray object commands are run on
   * @param localPath             local path to export Usermap file to
   * @return CLI command task result string
   * @throws TPDException failed to execute api command
   */
  String exportFsUsermapFile(TPDStorageArray storageArray,
                             String localPath) throws TPDException;

  /**
   * Create file system Usermap list
   *
   * @param storageArray          StorageArray object commands are run on
   * @param generateUsermapOp create file system Usermap list object passed to rest api
   * @return task operation
   * @throws TPDException failed to execute api command
   */
  long generateUsermapList(TPDStorageArray storageArray,
                           TPDGenerateUsermapList generateUsermapOp) throws TPDException;

  /**
   * Retrieve file system Usermap list
   *
   * @param storageArray          StorageArray object commands are run on
   * @param retrieveUsermapOp retrieve file system Usermap list object passed to rest api
   * @return Retrieve file system Usermap list
   * @throws TPDException failed to execute api command
   */
  String retrieveUsermapList(TPDStorageArray storageArray,
                             TPDGenerateUsermapList retrieveUsermapOp) throws TPDException;

  /**
   * Installs file services
   *
   * @param storageArray    array to install file services on
   * @param installFsOp install file services object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long installFileServices(TPDStorageArray storageArray,
                           TPDInstallFileService installFsOp) throws TPDException;

  /**
   * Starts file services
   *
   * @param storageArray     array to start file services on
   * @param startFileOp start file services object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long startFileServices(TPDStorageArray storageArray,
                         TPDStartStopFileService startFileOp) throws TPDException;

  /**
   * Stops file services
   *
   * @param storageArray    array to stop file services on
   * @param stopFileOp stop file services object passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long stopFileServices(TPDStorageArray storageArray,
                        TPDStartStopFileService stopFileOp) throws TPDException;

  /**
   * Removes file services
   *
   * @param storageArray        array to remove file services from
   * @param removeFileOp remove file services objects passed to rest api
   * @return task operation
   * @throws TPDException invalid option or failed to complete operation
   */
  long removeFileServices(TPDStorageArray storageArray,
                          TPDRemoveFileService removeFileOp) throws TPDException;

  /**
   * Returns true if file services is allowed
   *
   * @param storageArray array to check file service license for
   * @return true if file services is allowed
   */
  boolean isFileServicesAllowed(TPDStorageArray storageArray);

  /**
   * Returns true if license status is enabled
   *
   * @param storageArray array to check file service license for
   * @return true if license status is enabled
   */
  boolean isFileServicesLicenseEnabled(TPDStorageArray storageArray);

  /**
   * Returns true if product feature for file service is enabled
   *
   * @param arrayUID    UID of array to check file feature on
   * @return true if product feature for file service is enabled
   */
  boolean isFileServicesTPDFeatureEnabled(String arrayUID);

  /**
   * Returns true if file services are installed
   *
   * @param storageArray array to check file services installation for
   * @return true if file services are installed
   */
  boolean isFileServicesInstalled(TPDStorageArray storageArray);

  /**
   * Returns true if file services are running
   *
   * @param storageArray array to check file services for
   * @return true if file services are running
   */
  boolean isFileServicesRunning(TPDStorageArray storageArray);

  /**
   * Returns true if file services are stopped
   *
   * @param storageArray array to check file services for
   * @return true if file services are stopped
   */
  boolean isFileServicesStopped(TPDStorageArray storageArray);

  /**
   * Returns true if file services is running
   *
   * @param fileServices file services
   * @return true if file services are running
   */
  boolean isFileServicesRunning(TPDFileServices fileServices);

  /**
   * Returns true if file services are stopped
   *
   * @param fileServices file services
   * @return true if file services are stopped
   */
  boolean isFileServicesStopped(TPDFileServices fileServices);

  /**
   * Returns object file storage state
   *
   * @param storageArray array to get file storage state from
   * @return object file storage state
   */
  TPDFileServices getFileServices(TPDStorageArray storageArray);

  /**
   * Returns file services feature that are installed
   *
   * @param storageArray array to get installed file features from
   * @return file services feature that are installed
   */
  TPDFileServiceFeatures getFileServiceFeatures(TPDStorageArray storageArray);

  /**
   * Set file services node IP
   *
   * @param storageArray       array to set file storage on
   * @param setNodeIpOp set file services node ip object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsNodeIp(TPDStorageArray storageArray,
                   TPDSetFsNodeIp setNodeIpOp) throws TPDException;

  /**
   * Sets file services gateway
   *
   * @param storageArray     array to set file storage on
   * @param setGatewayOp set file services gateway object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsGateway(TPDStorageArray storageArray,
                    TPDSetFsGateway setGatewayOp) throws TPDException;

  /**
   * Sets file services MTU
   *
   * @param storageArray array to set file storage on
   * @param setMtuOp set file services mtu object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsMtu(TPDStorageArray storageArray,
                TPDSetFsMtu setMtuOp) throws TPDException;

  /**
   * Sets file services bond mode
   *
   * @param storageArray        array to set file storage on
   * @param setBondModeOp set file services bond mode object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsBondMode(TPDStorageArray storageArray,
                     TPDSetFsBondMode setBondModeOp) throws TPDException;

  /**
   * Sets file services NTP servers
   *
   * @param storageArray   array to set file storage on
   * @param setNtpOp set file services NTP object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  @Deprecated
  void setFsNtpServers(TPDStorageArray storageArray,
                       TPDSetFsNtp setNtpOp) throws TPDException;

  /**
   * Sets file services DNS servers
   *
   * @param storageArray   array to set file storage on
   * @param setDnsOp set file services DNS servers object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsDns(TPDStorageArray storageArray,
                TPDSetFsDns setDnsOp) throws TPDException;

  /**
   * Resolves IP address to fully qualified domain name
   *
   * @param arrayUID   array whose connector resolves the address
   * @param ipAddress  IP address to resolve
   * @return host name as fully qualified domain name
   * @throws TPDException invalid option or failed to complete operation
   */
  String resolveToFQDN(String arrayUID,
                       String ipAddress) throws TPDException;

  /**
   * Sets file services authentication Active Directory mode
   *
   * @param storageArray array to set file storage on
   * @param setAdOp set file services authentication Active Directory mode object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsAd(TPDStorageArray storageArray,
               TPDSetFsAd setAdOp) throws TPDException;

  /**
   * Sets file services authentication LDAP
   *
   * @param storageArray  array to set file storage on
   * @param setLdapOp set file services authentication LDAP mode object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsLdap(TPDStorageArray storageArray,
                 TPDSetFsLdap setLdapOp) throws TPDException;

  /**
   * Sets file services authentication
   *
   * @param storageArray   array to set file storage on
   * @param setAuthOp set file services authentication object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsAuth(TPDStorageArray storageArray,
                 TPDSetFsAuth setAuthOp) throws TPDException;

  /**
   * Sets Rfc2307 object service on file server
   *
   * @param storageArray      file service array
   * @param setRfc2307Op set Rfc2307 object service object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsRfc2307(TPDStorageArray storageArray,
                    TPDSetFsRfc2307 setRfc2307Op) throws TPDException;

  /**
   * Sets NFS v4 domain
   *
   * @param storageArray       file service array
   * @param setDomainOp set NFS v4 domain object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsNfsV4Domain(TPDStorageArray storageArray,
                        TPDSetFsNfsv4Domain setDomainOp) throws TPDException;

  /**
   * Removes NFS v4 domain
   *
   * @param storageArray file service array
   * @throws TPDException invalid option or failed to complete operation
   */
  void removeFsNfsV4Domain(TPDStorageArray storageArray) throws TPDException;

  /**
   * Sets file storage port enabled state
   *
   * @param storageArray        array to set port state on
   * @param setPortStateOp set port state file storage object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void setFsPortState(TPDStorageArray storageArray,
                      TPDSetPortStateFS setPortStateOp) throws TPDException;

  /**
   * Adds or deletes file storage port
   *
   * @param storageArray           array to add or delete file storage port on
   * @param addDeletePortOp add/delete file storage port object passed to rest api
   * @throws TPDException invalid option or failed to complete operation
   */
  void addDeleteFsPort(TPDStorageArray storageArray,
                       TPDAddDeleteFsPort addDeletePortOp) throws TPDException;

  /**
   * Sanity checks the requested schedule and throws if the burstiness
   * check fails
   *
   * @param arrayUID       UID of array whose connector checks the schedule
   * @param createSchedule The schedule for the future event which is tested for burstiness
   * @throws TPDException invalid option or failed to complete operation
   */
  void checkScheduleBurstiness(String arrayUID,
                               TPDCreateSchedule createSchedule) throws TPDException;

}
