/*
 * Defines the contract of a connector to one storage array. A connect call comes first; after it,
 * getters read array objects as model types, and operation methods send op objects that describe a
 * change. Many reads have both a live form and a getCached form, and several live forms are marked
 * @Deprecated beside their cached twin. Overloads share a method name and differ only in the op
 * type passed in, so the argument's declared type picks the array action. A block of default
 * methods near the end returns null or zero, or does nothing, unless an implementation overrides
 * it.
 */
package com.zennoro.inform.comm;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfo;
import com.zennoro.inform.data.ao.op.TPDCreateAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDGetRegionIODensity;
import com.zennoro.inform.data.ao.op.TPDModifyAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDStartAOConfiguration;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDLicenseFeature;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.array.op.TPDLocateCage;
import com.zennoro.inform.data.array.op.TPDLocateSys;
import com.zennoro.inform.data.array.op.TPDSetAuthMapParam;
import com.zennoro.inform.data.array.op.TPDSetBattery;
import com.zennoro.inform.data.array.op.TPDSetCage;
import com.zennoro.inform.data.array.op.TPDSetNetStartParam;
import com.zennoro.inform.data.array.op.TPDSetNode;
import com.zennoro.inform.data.array.op.TPDSetSys;
import com.zennoro.inform.data.array.op.TPDSysEncryptionOp;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDAdmithwOutput;
import com.zennoro.inform.data.base.TPDAdmithwStatus;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCheckHwConfig;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDFlashCacheState;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDBaseXlatOpID;
import com.zennoro.inform.data.base.op.TPDCheckHealth;
import com.zennoro.inform.data.base.op.TPDFlashCacheCreateOp;
import com.zennoro.inform.data.base.op.TPDFlashCachePolicyOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.event.op.TPDRemoveAlert;
import com.zennoro.inform.data.event.op.TPDSetAlert;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDWarning;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.op.TPDBaseFederationOp;
import com.zennoro.inform.data.federation.op.TPDCreatePMSched;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.file.TPDFileServiceFeatures;
import com.zennoro.inform.data.file.TPDFileServices;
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
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFsUsermapGlobals;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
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
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostOsPersona;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.host.op.TPDRemovePath;
import com.zennoro.inform.data.host.op.TPDSetHost;
import com.zennoro.inform.data.host.op.TPDSetHostAgent;
import com.zennoro.inform.data.host.op.TPDSetHostChap;
import com.zennoro.inform.data.host.op.TPDSetHostChapClear;
import com.zennoro.inform.data.layout.TPDChunklet;
import com.zennoro.inform.data.layout.TPDLdChunklet;
import com.zennoro.inform.data.layout.TPDVolumeChMap;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.ldap.op.TPDUpdateLdapConfig;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.op.TPDLocateNode;
import com.zennoro.inform.data.node.op.TPDLocateNodeComponent;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.pm.TPDPMTarget;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.port.TPDNetPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortLESB;
import com.zennoro.inform.data.port.TPDPortPersona;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDSwitch;
import com.zennoro.inform.data.port.op.TPDAddDeleteFsPort;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.port.op.TPDControlPortISCSI;
import com.zennoro.inform.data.port.op.TPDControlPortRCIP;
import com.zennoro.inform.data.port.op.TPDPingPortISCSI;
import com.zennoro.inform.data.port.op.TPDPingPortRCFC;
import com.zennoro.inform.data.port.op.TPDPingPortRCIP;
import com.zennoro.inform.data.port.op.TPDResetPort;
import com.zennoro.inform.data.port.op.TPDSetPortStateFS;
import com.zennoro.inform.data.port.op.TPDSetPortStateRCIP;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDCpgHistory;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDReservation;
import com.zennoro.inform.data.provisioning.TPDScsi2Reservation;
import com.zennoro.inform.data.provisioning.TPDScsi3Reservation;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLd;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedVolume;
import com.zennoro.inform.data.provisioning.op.TPDCheckVolume;
import com.zennoro.inform.data.provisioning.op.TPDCompactCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateGroupPCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateLd;
import com.zennoro.inform.data.provisioning.op.TPDCreatePCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateLd;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopyGroup;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDDescriptorsVolumeOp;
import com.zennoro.inform.data.provisioning.op.TPDGetQosStatsOp;
import com.zennoro.inform.data.provisioning.op.TPDGetSRStatFsFpgOp;
import com.zennoro.inform.data.provisioning.op.TPDGrowVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDGrowVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDLdSettingsOp;
import com.zennoro.inform.data.provisioning.op.TPDPromoteCopy;
import com.zennoro.inform.data.provisioning.op.TPDRemoveLd;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.provisioning.op.TPDResyncGroupPCopy;
import com.zennoro.inform.data.provisioning.op.TPDResyncPCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetCpg;
import com.zennoro.inform.data.provisioning.op.TPDSetQos;
import com.zennoro.inform.data.provisioning.op.TPDSetVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneSystem;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeAL;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTpTypeConversion;
import com.zennoro.inform.data.provisioning.op.TPDUnassignFromCpg;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDAddRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDDisasterRecoveryOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCVVOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCopyLinkOp;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFailover;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupRestore;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupReverse;
import com.zennoro.inform.data.rc.op.TPDRecoverRCopyFPGVolumeOp;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDStartRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDStopRCopy;
import com.zennoro.inform.data.rc.op.TPDStopRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDSyncRCopyGroup;
import com.zennoro.inform.data.service.TPDCIMConfig;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.TPDWSAPIConfig;
import com.zennoro.inform.data.service.op.TPDSetCimConfig;
import com.zennoro.inform.data.service.op.TPDSetWsapiConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDFCoEStatsRecord;
import com.zennoro.inform.data.stats.TPDIscsiSessionStatsRecord;
import com.zennoro.inform.data.stats.TPDIscsiStatsRecord;
import com.zennoro.inform.data.stats.TPDLdStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuMemStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeLinksStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeXcbQueue;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDRCopyVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDRcipStatsRecord;
import com.zennoro.inform.data.stats.TPDRemoteCopyLinkStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumesCmpStatsRecord;
import com.zennoro.inform.data.stats.op.TPDRCopyVolumeStatsParams;
import com.zennoro.inform.data.sysreporter.TPDSRGrowCapacity;
import com.zennoro.inform.data.sysreporter.TPDSysReporterInfo;
import com.zennoro.inform.data.sysreporter.TPDSysReporterResult;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDModifyThresholdAlertStateOp;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDThresholdAlertOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRAoMovesOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRCpgSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistLdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistPortOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRLdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRPdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCmpOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsMemOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNetOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNfsOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsSmbOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatLdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPortOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatQosOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRSysSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRVVSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterFlashCache;
import com.zennoro.inform.data.task.TPDAllTaskDetails;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.task.op.TPDModifySchedule;
import com.zennoro.inform.data.task.op.TPDRemoveTasks;
import com.zennoro.inform.data.task.op.TPDScheduleOp;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDObjectsChangeDomain;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.user.op.TPDCreateDomain;
import com.zennoro.inform.data.user.op.TPDCreateUser;
import com.zennoro.inform.data.user.op.TPDMoveToDomain;
import com.zennoro.inform.data.user.op.TPDRemoveUserConn;
import com.zennoro.inform.data.user.op.TPDSetDomain;
import com.zennoro.inform.data.user.op.TPDSetPassword;
import com.zennoro.inform.data.user.op.TPDSetUser;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.data.vvol.op.TPDSetStorageContainer;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

/**
 * Every member is abstract except the default upgrade hooks near the end, so an implementation
 * must supply all of them. Adding a new abstract method here breaks each implementing class at
 * compile time, while adding a default one does not. Getters such as getVersion or getCpgs declare
 * no checked exception, so an implementation cannot throw TPDException from them and must wrap
 * such failures in an unchecked type.
 */
public interface TPDConnector {

    /**
     * Retrieves an <tt>AsyncConnector</tt> that can be used to launch asynchronous operations.
     *
     * @return an <tt>AsyncConnector</tt>
     */
    AsyncConnector async();

    /**
     * Connects to the array. This method or
     * {@link #connect(String, String, TPDAuthenticationMethod, boolean)} must be called before executing operations on the
     * array.
     *
     * @throws TPDException Is thrown on any exception which can occur on connecting to the array.
     */
    @ModifiesDisconnectFlag
    void connect() throws TPDException;

    /**
     * Connects to the array. This method or {@link #connect()} must be called before executing operations on the array. This
     * method connects to only the connector's array address. If the array to which the user wants to connect is federated, then
     * the method {@link #connectAndLoadArrayTrackers(String, String, TPDAuthenticationMethod)} should be used which is explained
     * in that method's doc.
     *
     * @param username <tt>String</tt> array username
     * @param password <tt>String</tt> array password
     * @param authMethod {@link TPDAuthenticationMethod}
     * @param validatingUser <tt>boolean</tt> true when a new user is being validated; a failed login is then not reported as a
     * user login failure
     * @throws TPDException Is thrown on any exception which can occur on connecting to the array.
     */
    @ModifiesDisconnectFlag
    void connect(String username, String password, TPDAuthenticationMethod authMethod, boolean validatingUser) throws TPDException;

    /**
     * Similar to {@link #connect(String, String, TPDAuthenticationMethod, boolean)}, however this method fetches the federated
     * array trackers from the array being connected so that listeners can listen for the events happening on these arrays as
     * well.
     *
     * @param username <tt>String</tt> array username
     * @param password <tt>String</tt> array password
     * @param authMethod {@link TPDAuthenticationMethod}
     * @throws TPDException Is thrown on any exception which can occur on connecting to the array.
     */
    @ModifiesDisconnectFlag
    void connectAndLoadArrayTrackers(String username, String password, TPDAuthenticationMethod authMethod) throws TPDException;

    /**
     * Disconnects from the array. This method should be called in order to disconnect from the array.
     */
    @ModifiesDisconnectFlag
    @AllowWhenDisconnecting
    void disconnect();

    /**
     * Starts the events thread if not already started
     */
    void startEvents();

    /**
     * Stops the events thread if already started
     */
    @AllowWhenDisconnecting
    void stopEvents();

    /**
     * Ping TCL server to check if is alive.
     *
     * @return true if command succeeds
     */
    boolean pingSysmgrProcess();

    /**
     * @return unique identifier of the array
     */
    String getArrayUID();

    /**
     * @return array ID
     */
    long getArrayID();

    /**
     * @return user who performed the connection of the connector
     */
    TPDArrayUser getUser();

    /**
     * Unlike the getUser overloads, this returns void and declares TPDException, so the only way
     * it can report a failed change is by throwing.
     */
    void setUser(TPDSetUser user) throws TPDException;

    /**
     * Takes no argument and declares no checked exception, so any failure inside an implementation
     * can only surface unchecked or through the returned value.
     */
    TPDVersion getVersion();

    /**
     * Returns a java.util.TimeZone, while setDateTimezone further down takes the zone as a plain
     * String, so moving between the two needs a conversion such as TimeZone.getID on this side.
     */
    TimeZone getTimeZone();

    /**
     * Declares TPDConnectionException rather than the TPDException used by the operation methods;
     * its only input is the user name String.
     */
    void setUserOperationPermMap(String userName) throws TPDConnectionException;

    /**
     * determine if an interface has a specific property
     *
     * @param interfaceName <tt>String</tt>
     * @param property <tt>String</tt>
     * @return whether or not the interface has the property
     */
    boolean isIfcHasProperty(String interfaceName, String property);

    /**
     * Lists the TPDXlatType entries of one map chosen by name. getOpXlatValue takes the same
     * xlatMapName String plus a BigInteger id to fetch a single entry instead of the whole list.
     */
    List<TPDXlatType> getAvailableXlatValues(String xlatMapName);

    /**
     * The table is indexed by a String row and a BigInteger column, with String cells: the same
     * key types getOpXlatValue takes. Guava's ImmutableTable returns null from get(row, column)
     * for a pair it lacks and throws UnsupportedOperationException on put, so callers cannot patch
     * it.
     */
    ImmutableTable<String, BigInteger, String> getXlatsCatalog(ArrayLocale arrayLocale);

    /**
     * Returns a Guava ImmutableMap for the given ArrayLocale. Such a map holds no null keys or
     * values, so get returning null means the key is absent, and any put throws
     * UnsupportedOperationException.
     */
    ImmutableMap<String, String> getUnityCatalog(ArrayLocale arrayLocale);

    /**
     * Looks up the translation for one operation id of one xlat map. The id is a BigInteger, so
     * it is not limited to the long range.
     */
    TPDOpXlatType getOpXlatValue(String xlatMapName, BigInteger operationId);

    /**
     * Keyed by four Strings, opName, subCmd1, subCmd2 and paramName, the same tuple
     * getParameterValue takes. The answer is a primitive boolean with no checked exception.
     */
    boolean isAllowed(String opName, String subCmd1, String subCmd2, String paramName);

    /**
     * Returns Object, so a caller has to cast to the type it expects, and a wrong guess fails with
     * ClassCastException at the cast, not inside this call.
     */
    Object getParameterValue(String opName, String subCmd1, String subCmd2, String paramName);

    /**
     * Returns void, so whether a listener that was already added is accepted again is left to the
     * implementation and not reported to the caller.
     */
    void addListener(TPDConnectorListener listener);

    /**
     * Takes and returns a primitive boolean, so neither the argument nor the result can be null.
     */
    boolean treatLossSyncAsNormal(boolean treatLossSyncAsNormal);

    void updateArrayName();

    /**
     * Takes a plain int that nothing in this signature bounds, so how zero or negative counts are
     * handled rests with the implementation.
     */
    void updateMaxDataSockets(int dataSockets);

    /*
    Arrays
     */

    TPDDevType getDefaultDevType();

    /**
     * Takes a device type, so the result of getDefaultDevType can be passed straight in to get the
     * default speed for the default type.
     */
    TPDDevSpeed getDefaultDevSpeed(TPDDevType tpdDevType);

    @Nullable
    TPDStorageArray getArray();

    boolean isSystemParamsDefault();

    /*
    Cages
     */

    List<TPDDriveCage> getCages();

    /*
    Nodes
     */

    List<TPDControllerNode> getNodes();

    /*
    Ports
     */

    <T extends TPDPort> Map<TPDPortType, List<T>> getPorts(TPDPortType type);

    /*
    Switches
     */

    List<TPDSwitch> getSwitches();

    /*
    Remote ports
     */

    List<BigInteger> getRemotePortWWNs(TPDLpid lpid);

    /**
     * Same input and output as getRemotePortWWNs(TPDLpid), but the cached variant. The docs on
     * getCachedUserConnections and getCachedTaskDetailsWithDedup say such cached reads skip the
     * array and may differ from it.
     */
    List<BigInteger> getCachedRemotePortWWNs(TPDLpid lpid);

    /**
     * Batch form of the single-port lookup. Results are keyed by TPDLpid, so each port's WWN list
     * is read with get(lpid), and Map.get returns null for any port that is not a key.
     */
    Map<TPDLpid, List<BigInteger>> getRemotePortWWNs(List<TPDLpid> lpids);

    /**
     * Has the exact parameter and return types of getRemotePortWWNs(List<TPDLpid>), so the
     * compiler cannot tell the two apart and the method name alone selects which lookup runs.
     */
    Map<TPDLpid, List<BigInteger>> getRemotePortWWNsNS(List<TPDLpid> lpids);

    /**
     * Maps one BigInteger WWN to a list of BigInteger WWNs for a single port. BigInteger has no
     * upper bound, unlike long, whose maximum is 9223372036854775807.
     */
    Map<BigInteger, List<BigInteger>> getRemoteVPortWWNs(TPDLpid lpid);

    /**
     * Nests the single-port result of getRemoteVPortWWNs(TPDLpid) one level deeper, keyed by
     * TPDLpid. For a list of two ports, the outer map can hold two entries whose values have the
     * single-port map type.
     */
    Map<TPDLpid, Map<BigInteger, List<BigInteger>>> getRemoteVPortWWNs(List<TPDLpid> lpids);

    /*
    Disks
     */

    List<TPDSystemDisk> getDisks();

    /*
    Net ports
     */

    List<TPDNetPort> getNetPorts();

    /*
    Port LESB
     */

    List<TPDPortLESB> getPortLESB(TPDLpid lpid);

    /*
    Capacity
     */

    Table<String, TPDDevType, TPDCapacity> getAllCapacity();

    /**
     * Deprecated; getAllCapacity is the undeprecated capacity getter here. It returns a Guava
     * Table in which table.get(row, devType) picks one TPDCapacity by String row and TPDDevType
     * column, and returns null for a missing pair.
     */
    @Deprecated
    List<TPDCapacity> getCapacity();

    /**
     * Deprecated and typed as List<TPDBaseObject>, so each element needs an instanceof check and a
     * cast before its specific fields can be read.
     */
    @Deprecated
    List<TPDBaseObject> getDomainCapacity();

    /*
    Port persona
     */

    List<TPDPortPersona> getPortPersona();

    /*
    Hosts
     */

    List<TPDHost> getHosts();

    /**
     * Returns TPDBaseObject rather than TPDHost, unlike getHosts, so a caller needs an instanceof
     * check and a cast to reach host fields. getDomain and getLdVvMap follow the same base-typed
     * pattern.
     */
    TPDBaseObject getHost(String hostName);

    List<TPDHostPersona> getHostPersona();

    List<TPDHostOsPersona> getHostOs2PersonaList();

    List<TPDHostPath> getHostPaths();

    List<TPDHostAgent> getHostAgents();

    <T extends TPDBaseObject> Map<Class, List<T>> getBatchedHostData();

    /*
    VLUNs
     */

    List<TPDVlun> getVluns(boolean active);

    /*
    CPGs
     */

    List<TPDCpg> getCpgs();

    /**
     * The history is looked up by CPG name.
     */
    List<TPDCpgHistory> getCpgHistory(String cpgName);

    /*
    Volumes
     */

    List<TPDVolume> getVolumes();

    /**
     * Returns the compacted volume type, a different class from the TPDVolume that getVolumes
     * returns, so results of the two are not interchangeable.
     */
    List<TPDCompactedVolume> getCompactedVolumes();

    /**
     * Single lookup by name returning TPDVolume; getVolumes(Collection<String>) does the same for
     * many names in one call.
     */
    TPDVolume getVolume(String name);

    /**
     * Accepts any Collection of names, so a Set can be passed to avoid naming one volume twice.
     * The returned List carries no declared link from position to the name asked for.
     */
    List<TPDVolume> getVolumes(Collection<String> names);

    /**
     * Returns names only, as Strings, rather than volume objects; getVolume(String) can turn each
     * into a TPDVolume.
     */
    List<String> getMigratedVolumes();

    /**
     * Cached variant of getMigratedVolumes with the same List<String> result.
     */
    List<String> getCachedMigratedVolumes();

    /*
    LDs
     */

    List<TPDLd> getLds();

    /**
     * No-argument form of the compacted LD lookup; the overloads below narrow it by domain, CPG or
     * LD ids.
     */
    List<TPDCompactedLd> getCompactedLds();

    /**
     * The domain, CPG and Collection<Long> overloads all take a reference type, and none is more
     * specific than the others. A literal getCompactedLds(null) therefore fails to compile as
     * ambiguous; a cast such as (TPDCpg) null picks one overload.
     */
    List<TPDCompactedLd> getCompactedLds(TPDDomain tpdDomain);

    List<TPDCompactedLd> getCompactedLds(TPDCpg cpg);

    /**
     * Takes LD ids as Long, the element type getCpgLdMap returns, so that list can be passed
     * straight in to fetch the compacted LDs with those ids.
     */
    List<TPDCompactedLd> getCompactedLds(Collection<Long> ldIds);

    TPDLd getLd(String name);

    TPDLdSettings getLdSettings();

    /*
    Chunklets
     */

    List<TPDChunklet> getSpareChunklets();

    /**
     * Chunklets of one LD chosen by name. getSpareChunklets returns the plain TPDChunklet type,
     * while this returns TPDLdChunklet.
     */
    List<TPDLdChunklet> getLdChunklets(String name);

    /*
    Templates
     */

    List<TPDTemplate> getTemplates();

    /*
    Maps
     */

    TPDVolumeLdMap getVvLdMap(String volumeName);

    /**
     * Single-volume form returning one TPDVolumeChMap.
     */
    TPDVolumeChMap getVvChMap(String volumeName);

    /**
     * The list form returns List<TPDVolumeChMap>, not a Map, so its results are not keyed by
     * volume name.
     */
    List<TPDVolumeChMap> getVvChMap(List<String> volumeNames);

    /**
     * Takes the LD name and returns the base type.
     */
    TPDBaseObject getLdVvMap(String ldName);

    /**
     * Returns LD ids as Long for the name passed in; those ids fit
     * getCompactedLds(Collection<Long>) directly.
     */
    List<Long> getCpgLdMap(String name);

    /*
    Scsi reservations
     */

    List<TPDReservation> getScsiReservations();

    /**
     * TPDScsi2Reservation and TPDScsi3Reservation each come in their own list here, apart from the
     * general getScsiReservations list of TPDReservation.
     */
    List<TPDScsi2Reservation> getScsi2Reservations();

    List<TPDScsi3Reservation> getScsi3Reservations();

    /*
    Domains
     */

    List<TPDDomain> getDomains();

    /**
     * Base-typed like getHost: the result is TPDBaseObject, not TPDDomain, so callers cast after
     * an instanceof check.
     */
    TPDBaseObject getDomain(String name);

    /*
    Users and connections
     */

    /**
     * Get the list of internal users from the array.
     *
     * @return List<TPDArrayUser>
     */
    @AllowWhenDisconnecting
    List<TPDArrayUser> getUsers();

    /**
     * Get the list of internal users from the array.
     *
     * @return List<TPDArrayUser>
     */
    @AllowWhenDisconnecting
    List<TPDArrayUser> getCachedArrayUsers();

    /**
     * Overload of getUser() that takes a name; both return TPDArrayUser and declare no checked
     * exception.
     */
    TPDArrayUser getUser(String name);

    /**
     * Get user connections directly using admin.userconn_list.
     */
    List<TPDUserConnection> getUserConnectionsDirectFromArray();

    /**
     * Get cached user connections. This method doesn't execute admin.conn_list against array but get cached data directly.
     */
    List<TPDUserConnection> getCachedUserConnections();

    List<TPDRbacRole> getRbacRoles();

    /*
    Alerts and events
     */

    List<TPDAlert> getAlerts();

    /**
     * Returns the same TPDAlert type as getAlerts, so the two lists can be merged or compared
     * without conversion.
     */
    List<TPDAlert> getServiceAlerts();

    /**
     * setAlerts and removeAlerts take different op types, TPDSetAlert and TPDRemoveAlert, and both
     * return void.
     */
    void setAlerts(TPDSetAlert setparam) throws TPDException;

    /**
     * Returns the events of the last given number of seconds.
     */
    List<TPDEvent> getLastEvents(int seconds);

    /**
     * Takes a start Calendar, an end Calendar and an int count. getLastEvents(int) gives a
     * relative window instead, and neither declares a checked exception.
     */
    List<TPDEvent> getEvents(Calendar startTime, Calendar endTime, int count);

    /*
    Stats
     */

    List<TPDPortStatsRecord> getPortsStats();

    /**
     * Single-port form of getPortsStats, chosen by TPDLpid.
     */
    TPDPortStatsRecord getPortStats(TPDLpid portPos);

    List<TPDPortStatsRecord> getPeerPortStats();

    /**
     * RCIP and FS port stats share the record type TPDRcipStatsRecord, so code that reads one can
     * read the other; the method name picks the port kind.
     */
    List<TPDRcipStatsRecord> getRcipPortsStats();

    List<TPDRcipStatsRecord> getFsPortsStats();

    /**
     * Single-port RCIP lookup. getFsPortStats below has the identical signature, so only the name
     * separates them.
     */
    TPDRcipStatsRecord getRcipPortStats(TPDLpid portPos);

    TPDRcipStatsRecord getFsPortStats(TPDLpid portPos);

    List<TPDDiskStatsRecord> getDisksStats();

    /**
     * The disk is chosen by its long disk ID. Port lookups elsewhere use BigInteger WWNs.
     */
    TPDDiskStatsRecord getDiskStats(long diskID);

    List<TPDVolumeStatsRecord> getVolumesStats();

    /**
     * Single volume by name; getVolumeCmpStats(String) uses the same name-keyed form for
     * TPDVolumesCmpStatsRecord.
     */
    TPDVolumeStatsRecord getVolumeStats(String name);

    List<TPDLdStatsRecord> getLdsStats();

    /**
     * The LD is chosen by its name.
     */
    TPDLdStatsRecord getLdStats(String ldName);

    List<TPDVlunStatsRecord> getVlunsStats();

    /**
     * A VLUN is identified by port, host name and volume name together.
     */
    TPDVlunStatsRecord getVlunStats(TPDLpid port, String hostName, String volumeName);

    List<TPDNodeLinksStatsRecord> getNodesLinksStats();

    /**
     * Entries for one node chosen by a long id; the list element type is TPDNodeXcbQueue, not a
     * stats record.
     */
    List<TPDNodeXcbQueue> getXcbQueue(long nodeId);

    List<TPDVolumesCmpStatsRecord> getVolumesCmpStats();

    TPDVolumesCmpStatsRecord getVolumeCmpStats(String name);

    List<TPDNodeCmpStatsRecord> getNodesCmpStats();

    List<TPDNodeCpuStatsRecord> getNodesCpuStats();

    /**
     * TPDNodeCpuStatsRecord and TPDNodeCpuMemStatsRecord are separate types, so getNodesCpuStats
     * and this call are not interchangeable.
     */
    List<TPDNodeCpuMemStatsRecord> getNodesCpuMemoryStats();

    /*
    Tasks
     */

    List<TPDArrayTask> getTasks();

    /**
     * Tasks of the last given number of hours. getTasksIncludeSystem also includes system tasks.
     */
    List<TPDArrayTask> getTasks(long hours);

    /**
     * Uses the same long hours window as getTasks(long); a value of 24 asks for the last day's
     * tasks.
     */
    List<TPDArrayTask> getTasksIncludeSystem(long hours);

    /**
     * Returns details as a raw String, whereas getCachedTaskDetailsWithDedup returns the
     * structured TPDAllTaskDetails for the same long task id.
     */
    String getTaskDetails(long taskId);

    /**
     * Single task by long id. The id is named taskID here and taskId elsewhere, but both are long,
     * so values pass between them unchanged.
     */
    TPDArrayTask getTask(long taskID);

    /**
     * Get cached task details with deduplicated statuses. This method is not fetching data from array but returns current
     * internal cached data which might not match with array data.
     *
     * @return {@link TPDAllTaskDetails}
     */
    TPDAllTaskDetails getCachedTaskDetailsWithDedup(long taskId);

    /**
     * Get task details with deduplication.
     *
     * @return {@link TPDAllTaskDetails}
     */
    @Deprecated
    TPDAllTaskDetails getTaskDetailsWithDedup(long taskId);

    /*
    Schedules
     */

    List<TPDScheduleTask> getScheduleTasks();

    /**
     * Returns the schedule commands as plain Strings, the same type scheduleCommand takes as its
     * first argument.
     */
    List<String> getScheduleCommands();

    /**
     * Returns void, so a failed check can surface only as a thrown TPDException; a normal return
     * means the check raised nothing.
     */
    void checkScheduleBurstiness(TPDScheduleOp scheduleop) throws TPDException;

    /*
    Remote copies
     */

    List<TPDRemoteCopyTarget> getRemoteCopyTargets();

    /**
     * Returns one TPDRemoteCopy object rather than a list.
     */
    TPDRemoteCopy getRemoteCopy();

    /*
    iSCSI
     */

    List<TPDIscsiStatsRecord> getIscsiStats();

    /**
     * getIscsiStats is overloaded: with no argument it gives the list, and with a TPDLpid it gives
     * one record.
     */
    TPDIscsiStatsRecord getIscsiStats(TPDLpid portPos);

    List<TPDIscsiSessionStatsRecord> getIscsiSessionStats();

    List<TPDIscsiSessionStatsRecord> getIscsiSessionStats(TPDLpid portPos);

    /**
     * Narrowest of the three session overloads: a port plus a name selects one record, while the
     * port-only form returns a list.
     */
    TPDIscsiSessionStatsRecord getIscsiSessionStats(TPDLpid portPos, String name);

    /*
    Sets
     */

    List<TPDObjectSet> getObjSets();

    /**
     * getHostSets, getVolumeSets and getDomainSets all return TPDObjectSet like getObjSets, so the
     * kind of set is chosen by the method name, not by the element type.
     */
    List<TPDObjectSet> getHostSets();

    List<TPDObjectSet> getVolumeSets();

    List<TPDObjectSet> getDomainSets();

    /*
    Remote copy stats
     */

    TPDRemoteCopyLinkStatsRecord getRemoteCopyLinksStats();

    /**
     * Takes a TPDRCopyVolumeStatsParams and declares no checked exception, unlike
     * getRegionIODensityStats, which takes its params and does declare one.
     */
    List<TPDRCopyVolumeStatsRecord> getRemoteCopyVolumesStats(TPDRCopyVolumeStatsParams params);

    /*
    FCoE
     */

    List<TPDFCoEStatsRecord> getFCoEStats();

    /**
     * Single-port FCoE record chosen by TPDLpid.
     */
    TPDFCoEStatsRecord getFCoEStats(TPDLpid portPos);

    /*
    AO configurations
     */

    List<TPDAOConfiguration> getAdaptiveOptimizationConfigs();

    /*
    System operations
     */

    Calendar getCurrentDate() throws TPDException;

    /**
     * locateArray, locateCage, locateNode and the locateNode component calls each take their own
     * op type and return void.
     */
    void locateArray(TPDLocateSys locateparam) throws TPDException;

    void setSystem(TPDSetSys setparam) throws TPDException;

    /**
     * Returns a String from the encryption op, unlike setSystem, which returns void.
     */
    String controlEncryption(TPDSysEncryptionOp encryptionparam) throws TPDException;

    /**
     * Returns TPDSysEncryptionStatus, the type setEKMConfig takes, so a status read here can be
     * passed back there.
     */
    TPDSysEncryptionStatus getEncryptionStatus() throws TPDException;

    /**
     * Takes the generic TPDBaseOp, so the compiler cannot check that the op carries license data.
     */
    void setLicense(TPDBaseOp setparam) throws TPDException;

    /**
     * forceSmart is a String, not a boolean, in all three license getters, so the compiler accepts
     * any text for it.
     */
    List<TPDLicenseFeature> getLicenseFeatures(String forceSmart) throws TPDException;

    TPDLicense getSystemLicense(String forceSmart) throws TPDException;

    /**
     * Returns the disk limit as a primitive int, so there is no null result; failures come as
     * TPDException.
     */
    int getLicenseDiskLimit(String forceSmart) throws TPDException;

    String getRawLicense() throws TPDException;

    /**
     * Each key maps to a List of Strings, so one parameter can carry several values. By the Map
     * contract, get returns null for a key with no mapping.
     */
    Map<String, List<String>> getAuthParams() throws TPDException;

    /**
     * One of two setAuthParam overloads, this one for a TPDSingleParamOp and the other for a
     * TPDSetAuthMapParam; the argument's declared type chooses which runs.
     */
    void setAuthParam(TPDSingleParamOp setparam) throws TPDException;

    void setAuthParam(TPDSetAuthMapParam setparam) throws TPDException;

    /**
     * Clearing comes in three scopes: one TPDBaseOp here, a TPDBaseListOp in clearAuthParams, or
     * clearAllAuthParams with no input.
     */
    void clearAuthParam(TPDBaseOp clearparam) throws TPDException;

    void clearAuthParams(TPDBaseListOp clearparams) throws TPDException;

    void clearAllAuthParams() throws TPDException;

    /**
     * messages is cleared and then receives the check's messages.
     */
    boolean checkPassword(String name, String password, List<String> messages) throws TPDException;

    String getPassword(String name) throws TPDException;

    void clearLdapConfig() throws TPDException;

    TPDLdapConfig getLdapConfig() throws TPDException;

    /**
     * Takes a TPDUpdateLdapConfig op, a different type from the TPDLdapConfig that getLdapConfig
     * returns.
     */
    void saveLdapConfig(TPDUpdateLdapConfig updateconfigParam) throws TPDException;

    void locateCage(TPDLocateCage locateparam) throws TPDException;

    void setCage(TPDSetCage setparam) throws TPDException;

    void setNode(TPDSetNode setparam) throws TPDException;

    void locateNode(TPDLocateNode locateparam) throws TPDException;

    /**
     * The battery, drive, fan, PCI slot and power supply locators all take TPDLocateNodeComponent,
     * so one op object can be handed to any of them and the method chosen sets the component kind.
     */
    void locateNodeBattery(TPDLocateNodeComponent locateparam) throws TPDException;

    void locateNodeDrive(TPDLocateNodeComponent locateparam) throws TPDException;

    void locateNodeFan(TPDLocateNodeComponent locateparam) throws TPDException;

    void locateNodePciSlot(TPDLocateNodeComponent locateparam) throws TPDException;

    void locateNodePowerSupply(TPDLocateNodeComponent locateparam) throws TPDException;

    void setBattery(TPDSetBattery batteryparam) throws TPDException;

    /*
    Host managment
     */

    void createHost(TPDCreateHost createhostparam) throws TPDException;

    /**
     * addPath and removePath take distinct op types, TPDAddPath and TPDRemovePath.
     */
    void addPath(TPDAddPath addpathsparam) throws TPDException;

    void removePath(TPDRemovePath rempath) throws TPDException;

    void modifyHost(TPDSetHost sethostparam) throws TPDException;

    /**
     * Takes the generic TPDBaseOp, as many remove calls here do, so it is the method name that
     * makes the op a host delete.
     */
    void deleteHost(TPDBaseOp removehost) throws TPDException;

    void setCHAP(TPDSetHostChap setchapparam) throws TPDException;

    /**
     * clearCHAP takes its own TPDSetHostChapClear op rather than the TPDSetHostChap used by
     * setCHAP.
     */
    void clearCHAP(TPDSetHostChapClear clearchapparam) throws TPDException;

    void setHostAgent(TPDSetHostAgent setagentparam) throws TPDException;

    /*
    Domain management
     */

    void createDomain(TPDCreateDomain createdomainparam) throws TPDException;

    void removeDomain(TPDBaseOp removeparam) throws TPDException;

    void updateDomain(TPDSetDomain setdomainparam) throws TPDException;

    /**
     * checkDomainMove takes the same TPDMoveToDomain op, so one op object can be checked there and
     * then passed here.
     */
    void domainMove(TPDMoveToDomain moveparam) throws TPDException;

    /**
     * Checks the objects which will be moved to new domain.
     *
     * @param domainmoveparam
     * @return {@link TPDObjectsChangeDomain}
     * @throws TPDException
     */
    TPDObjectsChangeDomain checkDomainMove(TPDMoveToDomain domainmoveparam) throws TPDException;

    /*
    User management
     */

    void createUser(TPDCreateUser createparam) throws TPDException;

    void setPassword(TPDSetPassword setparam) throws TPDException;

    void removeUser(TPDBaseOp removeparam) throws TPDException;

    void dropUserConnection(TPDRemoveUserConn removeconnparam) throws TPDException;

    /*
    Alerts
     */

    void removeAlerts(TPDRemoveAlert removeparam) throws TPDException;

    /*
    System tuning
     */

    long tuneSystem(TPDTuneSystem tuneparam) throws TPDException;

    /*
    Snapshot space
     */

    long updateSnapspace() throws TPDException;

    /**
     * Overloaded with getEstimatedSpace(String). Both parameters are reference types and neither
     * is more specific, so a literal null argument does not compile; both return the base
     * TPDBaseObject.
     */
    TPDBaseObject getEstimatedSpace(TPDLdSettingsOp ldsettingsparam) throws TPDException;

    /**
     * Returns Optional<TPDEstimatedSpace>, a narrower type than the live overload's TPDBaseObject.
     * Callers test isPresent or use orElse instead of checking for null, and the method still
     * declares TPDException.
     */
    Optional<TPDEstimatedSpace> getCachedEstimatedSpace(
            TPDLdSettingsOp ldsettingsparam) throws TPDException;

    /**
     * Get LD estimate space for a CPG.
     *
     * @param diskPattern <tt>String</tt> disk pattern
     * @return TPDBaseObject
     * @throws TPDException
     */
    TPDBaseObject getEstimatedSpace(String diskPattern) throws TPDException;

    /*
    LDs
     */

    void createLd(TPDCreateLd createparam) throws TPDException;

    /**
     * removeLd takes its own TPDRemoveLd op, while removeTemplate and several other removals take
     * the generic TPDBaseOp.
     */
    void removeLd(TPDRemoveLd removeparam) throws TPDException;

    /**
     * One removeTemplate covers every template kind, whereas creating and changing templates are
     * each split over five overloads by op type.
     */
    void removeTemplate(TPDBaseOp removeparam) throws TPDException;

    /**
     * createTemplate and modifyTemplate share each TPDCreateSetTemplate op type, so the same
     * object can create a template or change one, and the method name decides which.
     */
    void createTemplate(TPDCreateSetTemplateLd setparam) throws TPDException;

    void modifyTemplate(TPDCreateSetTemplateLd setparam) throws TPDException;

    /*
    CPGs
     */

    void createCpg(TPDCreateCpg createparam) throws TPDException;

    void modifyCpg(TPDSetCpg setparam) throws TPDException;

    void removeCpg(TPDBaseOp removeparam) throws TPDException;

    void unassignFromCpg(TPDUnassignFromCpg unassignparam) throws TPDException;

    /**
     * Takes a source TPDCpg and a destination TPDVolume, which are model objects rather than op
     * objects, unlike the other CPG mutators here.
     */
    void refreshCpg(TPDCpg srcCpg, TPDVolume dstVolume) throws TPDException;

    void createTemplate(TPDCreateSetTemplateCpg createparam) throws TPDException;

    void modifyTemplate(TPDCreateSetTemplateCpg setparam) throws TPDException;

    /**
     * The only method here that lists TPDWarning beside TPDException, so a call can end in a
     * warning that is caught separately from an error.
     */
    void compactCpg(TPDCompactCpg compactcpgparam) throws TPDException, TPDWarning;

    /**
     * Pairs the same TPDCompactCpg op with a TPDCreateSchedule and returns void; scheduleCopy and
     * scheduleCreateFsSnap use the same action-op-plus-schedule pairing.
     */
    void scheduleCompactCpg(TPDCompactCpg compactcpgparam,
            TPDCreateSchedule createschedule) throws TPDException;

    /**
     * Check CPG compaction.
     *
     * @param compactcpgparam
     * @throws TPDException
     */
    String checkCompactCpg(TPDCompactCpg compactcpgparam) throws TPDException;

    /*
    Volumes
     */

    void createVolume(TPDCreateVolumeBase createparam) throws TPDException;

    /**
     * createVolume is overloaded by op type. Java picks the overload from the argument's declared
     * type at compile time, so a variable declared as TPDCreateVolumeBase reaches the base
     * overload whatever object it holds.
     */
    void createVolume(TPDCreateVolumeCPVV createparam) throws TPDException;

    void createVolume(TPDCreateVolumeFP createparam) throws TPDException;

    void createVolume(TPDCreateVolumeTPVV createparam) throws TPDException;

    /**
     * modifyVolume has five overloads, the last taking TPDSetVirtualCopy, so virtual copies are
     * changed through the same method name as volumes.
     */
    void modifyVolume(TPDSetVolumeBase setparam) throws TPDException;

    void modifyVolume(TPDSetVolumeCPVV setparam) throws TPDException;

    void modifyVolume(TPDSetVolumeFP setparam) throws TPDException;

    void modifyVolume(TPDSetVolumeTPVV setparam) throws TPDException;

    void modifyVolume(TPDSetVirtualCopy setparam) throws TPDException;

    /**
     * renameVolume and setVolumeWwn both take TPDSingleParamOp, so the same op shape carries
     * either value and only the method name tells them apart.
     */
    void renameVolume(TPDSingleParamOp renameparam) throws TPDException;

    void setVolumeWwn(TPDSingleParamOp wwnparam) throws TPDException;

    /**
     * restartTuneVolume and rollbackTuneVolume take TPDBaseOp, while starting a tune uses one of
     * the four typed tuneVolume overloads.
     */
    void restartTuneVolume(TPDBaseOp restartparam) throws TPDException;

    void rollbackTuneVolume(TPDBaseOp rollbackparam) throws TPDException;

    void tuneVolume(TPDTuneVolumeAL tuneparam) throws TPDException;

    void tuneVolume(TPDTuneVolumeFP tunevolumeparam) throws TPDException;

    void tuneVolume(TPDTuneVolumeTPVV tunevolumeparam) throws TPDException;

    void tuneVolume(TPDTuneVolumeTpTypeConversion tunevolumeparam) throws TPDException;

    /**
     * growVolume shares the TPDSetVolumeFP and TPDSetVolumeTPVV op types with modifyVolume, so the
     * same object sent to one method or the other selects a grow or a modify.
     */
    void growVolume(TPDGrowVolumeBase growparam) throws TPDException;

    void growVolume(TPDGrowVolumeCPVV growparam) throws TPDException;

    void growVolume(TPDSetVolumeFP growparam) throws TPDException;

    void growVolume(TPDSetVolumeTPVV growparam) throws TPDException;

    /**
     * checkVolume, checkDedupEstimateVolume and checkCompressionEstimateVolume all take
     * TPDCheckVolume and return void.
     */
    void checkVolume(TPDCheckVolume checkparam) throws TPDException;

    void createTemplate(TPDCreateSetTemplateVolumeBase createparam) throws TPDException;

    void createTemplate(TPDCreateSetTemplateVolumeCPVV createparam) throws TPDException;

    void createTemplate(TPDCreateSetTemplateVolumeTPVV createparam) throws TPDException;

    void modifyTemplate(TPDCreateSetTemplateVolumeBase setparam) throws TPDException;

    void modifyTemplate(TPDCreateSetTemplateVolumeCPVV setparam) throws TPDException;

    void modifyTemplate(TPDCreateSetTemplateVolumeTPVV setparam) throws TPDException;

    /*
    Virtual copies
     */
    void createCopy(TPDCreateVirtualCopy createparam) throws TPDException;

    /**
     * Pairs the TPDCreateVirtualCopy op used by createCopy with a TPDCreateSchedule.
     */
    void scheduleCopy(TPDCreateVirtualCopy createparam, TPDCreateSchedule schedulecreate) throws TPDException;

    /**
     * createCopy is overloaded four ways: for virtual copies, for virtual copy groups, and for the
     * PCopy and group PCopy ops.
     */
    void createCopy(TPDCreateVirtualCopyGroup createparam) throws TPDException;

    void scheduleCopy(TPDCreateVirtualCopyGroup createparam, TPDCreateSchedule createSchedule) throws TPDException;

    void createCopy(TPDCreatePCopy createparam) throws TPDException;

    void createCopy(TPDCreateGroupPCopy createparam) throws TPDException;

    /**
     * resyncCopy splits on TPDResyncPCopy and TPDResyncGroupPCopy, mirroring the two PCopy
     * createCopy overloads.
     */
    void resyncCopy(TPDResyncPCopy resyncparam) throws TPDException;

    void resyncCopy(TPDResyncGroupPCopy resyncparam) throws TPDException;

    void promoteCopy(TPDPromoteCopy promoteparam) throws TPDException;

    void stopCopy(TPDBaseOp stopparam) throws TPDException;

    void removeVolume(TPDBaseOp removeparam) throws TPDException;

    /**
     * Batch counterpart of removeVolume, taking a TPDBaseListOp instead of a single TPDBaseOp.
     */
    void removeVolumes(TPDBaseListOp removeparams) throws TPDException;

    /*
    PM
     */

    List<TPDSystemDisk> getAdmittedVolHiddenPD(BigInteger volumeWWN) throws TPDException;

    /**
     * Overload by volume WWN as a String. The other takes a BigInteger WWN.
     */
    List<TPDSystemDisk> getAdmittedVolHiddenPD(String volumeWWN) throws TPDException;

    /**
     * The hidden LD lookup takes the PD id as a long.
     */
    Set<String> getAdmittedVolHiddenLDNames(long pdID) throws TPDException;

    /**
     * Takes an LD name as a String, the element type of the Set that getAdmittedVolHiddenLDNames
     * returns, so each name in that set can be passed here one by one.
     */
    void removeHiddenLD(String ldName) throws TPDException;

    /**
     * Takes the same long PD id that getAdmittedVolHiddenLDNames takes.
     */
    void removeHiddenPD(long pdID) throws TPDException;

    /*
    Reservations
     */

    void clearReservations(TPDBaseOp clearparam) throws TPDException;

    /*
    Metadata
     */

    void addKeyValuePair(String keyRoot, String objName, long objId, String key, String value) throws TPDException;

    /**
     * setKeyValuePairs passes a whole Map, where addKeyValuePair passes one key and one value;
     * both address the object by keyRoot, name and long id.
     */
    void setKeyValuePairs(String keyRoot, String objName, long objId, Map<String, String> kvps) throws TPDException;

    /**
     * Addressed by keyRoot, name and id with no key argument, so the call names no single pair.
     */
    void removeKeyValuePairs(String keyRoot, String objName, long objId) throws TPDException;

    /**
     * Looks pairs up by object id.
     */
    Map<String, String> getKeyValuePairs(String keyRoot, long objId) throws TPDException;

    /**
     * Cached read with the same keyRoot and id as getKeyValuePairs, but with no checked exception.
     */
    Map<String, String> getCachedKeyValuePairs(String keyRoot, long objId);

    /**
     * Overloads with objType scope the pairs by that object type.
     */
    void addKeyValuePair(String keyRoot, String objType, String objName, long objId, String key, String value) throws TPDException;

    /**
     * The objType overloads add one more String in front of objName. Since every leading argument
     * is a String, swapping objType and objName still compiles, so argument order must be checked
     * by eye.
     */
    void setKeyValuePairs(String keyRoot, String objType, String objName, long objId, Map<String, String> kvps) throws TPDException;

    void removeKeyValuePairs(String keyRoot, String objType, String objName, long objId) throws TPDException;

    /**
     * Clears pairs for an object type and name.
     */
    void clearKeyValuePairs(String objType, String objName) throws TPDException;

    /**
     * Reads by keyRoot, objType and id; unlike the add, set and remove calls, it takes no objName.
     */
    Map<String, String> getKeyValuePairs(String keyRoot, String objType, long objId) throws TPDException;

    Map<String, String> getInservKeyValuePairs(String keyRoot, long objId) throws TPDException;

    /**
     * Returns a nested map, with an outer String key over inner key-value maps, where
     * getKeyValuePairs returns one flat Map<String, String>.
     */
    Map<String, Map<String, String>> getAllKeyValuePairs(String keyRoot, String objType, long objId) throws TPDException;

    /*
    VLUNs
     */

    void createVLUN(TPDCreateVlun createvlunparam) throws TPDException;

    /**
     * removeVLUN takes its own TPDRemoveVlun op rather than TPDBaseOp.
     */
    void removeVLUN(TPDRemoveVlun removevlunparam) throws TPDException;

    /*
    Flash/SSD cache
     */

    void createFlashCache(TPDFlashCacheCreateOp createcacheparam) throws TPDException;

    /**
     * Takes no input, while createFlashCache and setFlashCachePolicy take op objects.
     */
    void removeFlashCache() throws TPDException;

    TPDFlashCacheState getFlashCacheState() throws TPDException;

    void setFlashCachePolicy(TPDFlashCachePolicyOp policyparam) throws TPDException;

    /**
     * Returns a primitive long; this signature does not state the unit.
     */
    long getMaxFlashCacheSize() throws TPDException;

    /*
    Tasks
     */

    void removeTask(TPDBaseOp removetaskparam) throws TPDException;

    /**
     * Takes its own TPDRemoveTasks op, distinct from the single removeTask and cancelTask calls,
     * which take TPDBaseOp.
     */
    void removeTasks(TPDRemoveTasks removeparam) throws TPDException;

    void cancelTask(TPDBaseOp canceltaskparam) throws TPDException;

    /**
     * setTask takes a TPDBaseXlatOpID, not a TPDBaseOp.
     */
    void setTask(TPDBaseXlatOpID settaskparam) throws TPDException;

    /*
    Schedules
     */

    void modifySchedule(TPDModifySchedule modifySched) throws TPDException;

    /**
     * pauseSchedules and resumeSchedules take no input, while pauseSchedule and resumeSchedule
     * each take a TPDBaseOp.
     */
    void pauseSchedules() throws TPDException;

    void resumeSchedules() throws TPDException;

    void pauseSchedule(TPDBaseOp pauseparam) throws TPDException;

    void resumeSchedule(TPDBaseOp resumeparam) throws TPDException;

    void removeSchedule(TPDBaseOp removeparam) throws TPDException;

    /*
    Remote copies
     */

    void startRemoteCopy() throws TPDException;

    /**
     * startRemoteCopy takes no input, while stopRemoteCopy takes a TPDStopRCopy op.
     */
    void stopRemoteCopy(TPDStopRCopy stoprcopyparam) throws TPDException;

    void createRemoteCopyTarget(TPDCreateRCopyTarget createparam) throws TPDException;

    void modifyRemoteCopyTarget(TPDModifyRCopyTarget modifyparam) throws TPDException;

    /**
     * Creating, modifying and removing targets each use their own target op type.
     */
    void removeRemoteCopyTarget(TPDRemoveRCopyTarget removeparam) throws TPDException;

    /**
     * wait retries the create for a bounded time while the array reports it is not ready.
     */
    void createRemoteCopyGroup(TPDCreateRCopyGroup createparam, boolean wait) throws TPDException;

    void addRemoteCopyVolume(TPDAddRCopyVolume addparam) throws TPDException;

    /**
     * onlineAddRmVVFlag skips the group setting changes and only adds volumes.
     */
    void modifyRemoteCopyGroup(TPDModifyRCopyGroup modifyparam, boolean onlineAddRmVVFlag) throws TPDException;

    void startRemoteCopyGroup(TPDStartRCopyGroup startparam) throws TPDException;

    void stopRemoteCopyGroup(TPDStopRCopyGroup stopparam) throws TPDException;

    void syncRemoteCopyGroup(TPDSyncRCopyGroup syncparams) throws TPDException;

    /**
     * removeRemoteCopyGroup takes the generic TPDBaseOp, while start, stop and sync have their own
     * op types.
     */
    void removeRemoteCopyGroup(TPDBaseOp removeparam) throws TPDException;

    void removeRemoteCopyVolume(TPDRemoveRCopyVolume removeparam) throws TPDException;

    /**
     * failoverRemoteCopyGroup and switchoverRemoteCopyGroup take the same TPDRCopyGroupFailover
     * type, so the method name alone picks which of the two runs.
     */
    void failoverRemoteCopyGroup(TPDRCopyGroupFailover failoverparam) throws TPDException;

    void switchoverRemoteCopyGroup(TPDRCopyGroupFailover switchoverparam) throws TPDException;

    /**
     * recoverRemoteCopyGroup has two overloads, this one taking TPDDisasterRecoveryOp and one
     * further down taking TPDBaseOp; the declared type of the argument selects the overload.
     */
    void recoverRemoteCopyGroup(TPDDisasterRecoveryOp recoverparams) throws TPDException;

    void restoreRemoteCopyGroup(TPDRCopyGroupRestore restoreparams) throws TPDException;

    void reverseRemoteCopyGroup(TPDRCopyGroupReverse reverseparams) throws TPDException;

    void modifyRemoteCopyJournal(TPDModifyRCopyJournal journalparams) throws TPDException;

    /**
     * Returns a List<Long>, while every other remote copy group operation here returns void.
     */
    List<Long> forgetRemoteCopyGroup(TPDBaseOp forgetparam) throws TPDException;

    void recoverRemoteCopyGroup(TPDBaseOp recoverparam) throws TPDException;

    void recoverRemoteCopyFPGVolume(TPDRecoverRCopyFPGVolumeOp recoverParams) throws TPDException;

    /*
    Ports
     */

    void resetPort(TPDResetPort resetparam) throws TPDException;

    /**
     * setPortOffline takes a TPDBaseOp and labelPort a TPDSingleParamOp.
     */
    void setPortOffline(TPDBaseOp setparam) throws TPDException;

    void labelPort(TPDSingleParamOp labelparam) throws TPDException;

    /**
     * configurePort has three overloads, for TPDControlPortFC, TPDControlPortRCIP and
     * TPDControlPortISCSI. configureVirtPort and configurePeerVirtPort take the FC op too, so one
     * FC op object fits all three methods.
     */
    void configurePort(TPDControlPortFC configureparam) throws TPDException;

    void configureVirtPort(TPDControlPortFC configureparam) throws TPDException;

    void configurePeerVirtPort(TPDControlPortFC configureparam) throws TPDException;

    void nameServerSync(TPDBaseOp syncparam) throws TPDException;

    void loopInitPrimitive(TPDSingleParamOp setparam) throws TPDException;

    void configurePort(TPDControlPortRCIP configureparam) throws TPDException;

    void setPortState(TPDSetPortStateRCIP setstateparam) throws TPDException;

    /**
     * The RCIP and RCFC pingPort overloads return a String, but the iSCSI overload returns void,
     * so only the first two hand back output.
     */
    String pingPort(TPDPingPortRCIP pingparam) throws TPDException;

    void initializeRcfcPort(TPDBaseOp initializeparam) throws TPDException;

    void clearRcfcPort(TPDBaseOp clearparam) throws TPDException;

    String pingPort(TPDPingPortRCFC pingparam) throws TPDException;

    void configurePort(TPDControlPortISCSI configureparam) throws TPDException;

    /**
     * clearIscsiPort takes a TPDSingleParamOp, while clearRcfcPort takes a TPDBaseOp.
     */
    void clearIscsiPort(TPDSingleParamOp clearparam) throws TPDException;

    void pingPort(TPDPingPortISCSI pingparam) throws TPDException;

    /**
     * Takes the port and a primitive boolean iscsi, so the flag is always true or false and never
     * null, unlike the boxed Boolean flags of the antivirus scan calls.
     */
    void configureCNA(TPDLpid lpid, boolean iscsi) throws TPDException;

    /*
    Sets
     */

    void createObjectSet(TPDCreateObjectSet createparam) throws TPDException;

    /**
     * removeObjectSet takes TPDObjectSetOp and modifyObjectSet takes TPDSetObjectSet, each
     * different from the create op.
     */
    void removeObjectSet(TPDObjectSetOp removeparam) throws TPDException;

    void modifyObjectSet(TPDSetObjectSet setparam) throws TPDException;



    /*
    Remote array PMs
     */

    /**
     * Rescan the remote array for peer port changes.
     */
    void rescanForPM() throws TPDException;

    /**
     * Run getvvbywwn PM.
     *
     * @param operation TPDPMOperation
     * @throws TPDException
     */
    void getVVByWWN(TPDPMOperation operation) throws TPDException;

    /**
     * Run admit PM.
     *
     * @param operation TPDPMOperation
     * @throws TPDException
     */
    void admitVolume(TPDPMOperation operation) throws TPDException;

    /**
     * Run importvv PM
     *
     * @param operation <tt>TPDPMOperation</tt>
     */
    long importVolume(TPDPMOperation operation) throws TPDException;

    /**
     * Takes a TPDCreatePMSched for its schedule, not the TPDCreateSchedule the other schedule
     * methods use, and returns void where importVolume returns a long.
     */
    void scheduleImportVolume(TPDPMOperation operation, TPDCreatePMSched pmDetailsObj) throws TPDException;

    /*
    SNMP
     */

    TPDSNMPConfig getSNMPConfig();

    /**
     * getSNMPConfig returns the same TPDSNMPConfig type this takes, so a config can be read,
     * changed and written back.
     */
    void setSNMPConfig(TPDSNMPConfig config) throws TPDException;

    /**
     * Adding, removing and setting managers all take a TPDSNMPMgr, so the method name alone
     * chooses the action.
     */
    void addSNMPMgr(TPDSNMPMgr snmpMgr) throws TPDException;

    void removeSNMPMgr(TPDSNMPMgr snmpMgr) throws TPDException;

    void setSNMPMgr(TPDSNMPMgr snmpMgr) throws TPDException;

    /*
    AO configuration
     */
    /**
     * To create a virtual volume-specific adaptive optimization configuration.
     *
     * @param configuration create adaptive configuration param
     * @throws TPDException
     */
    void createAdaptiveOptimizationConfig(TPDCreateAOConfiguration configuration) throws TPDException;

    /**
     * To modify Adaptive Optimization volume configuration.
     *
     * @param configuration modify adaptive configuration param
     * @throws TPDException
     */
    void modifyAdaptiveOptimizationConfig(TPDModifyAOConfiguration configuration) throws TPDException;

    /**
     * To remove Adaptive Optimization volume configuration of a virtual volume.
     *
     * @param configuration remove adaptive configuration param
     * @throws TPDException
     */
    void removeAdaptiveOptimizationConfig(TPDBaseOp configuration) throws TPDException;

    /**
     * To start an Adaptive Optimization volume configuration immediately.
     *
     * @param configuration the configuration to be started
     * @throws TPDException
     */
    long startAdaptiveOptimizationConfig(TPDStartAOConfiguration configuration) throws TPDException;

    /**
     * To schedule adaptive optimization configuration on a virtual volume in a task.
     *
     * @param startconfiguration the configuration to be started
     * @param createschedule     it create the schedules for specific time of day.
     * @throws TPDException
     */
    void scheduleStartAdaptiveOptimizationConfig(TPDStartAOConfiguration startconfiguration, TPDCreateSchedule createschedule) throws TPDException;

    /*
    Schedule
     */

    void scheduleCommand(String commandparam, TPDCreateSchedule createSchedule) throws TPDException;

    /*
    Region I/O
     */

    /**
     * To get the region I/O density stats.
     *
     * @param params
     */
    TPDRegionIODensityInfo getRegionIODensityStats(TPDGetRegionIODensity params) throws TPDException;

    /**
     * To get the region I/O density stats for a list of requests.
     *
     * @param paramsList
     * @return region io density stats TPDRegionIODensityInfo.
     */
    TPDRegionIODensityInfo getRegionIODensityStats(List<TPDGetRegionIODensity> paramsList) throws TPDException;

    /**
     * getSRHistogram, getSRStats and getSRSpace are overloaded by op type and all return
     * TPDSysReporterResult. Java binds the call to the overload that matches the argument's
     * declared type, so a variable declared as a common supertype would not reach the specific
     * overload.
     */
    TPDSysReporterResult getSRHistogram(TPDGetSRHistPortOp params) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatPortOp params) throws TPDException;

    TPDSysReporterResult getSRHistogram(TPDGetSRHistVlunOp params) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatVlunOp params) throws TPDException;

    TPDSysReporterResult getSRHistogram(TPDGetSRHistLdOp params) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatLdOp params) throws TPDException;

    /**
     * The PD forms take a pdparam; PD stats and the PD histogram sit under different method names
     * but return the same result type.
     */
    TPDSysReporterResult getSRStats(TPDGetSRStatPdOp pdparam) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatFsNetOp params) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatRCVVOp rcvvparam) throws TPDException;

    TPDSysReporterResult getSRHistogram(TPDGetSRHistPdOp pdparam) throws TPDException;

    // Space commands
    TPDSysReporterResult getSRSpace(TPDGetSRCpgSpaceOp cpgparam) throws TPDException;

    TPDSysReporterResult getSRSpace(TPDGetSRLdSpaceOp ldparam) throws TPDException;

    TPDSysReporterResult getSRSpace(TPDGetSRPdSpaceOp pdparam) throws TPDException;

    TPDSysReporterResult getSRSpace(TPDGetSRSysSpaceOp sysparam) throws TPDException;

    TPDSysReporterResult getSRSpace(TPDGetSRVVSpaceOp vvparam) throws TPDException;

    //Cpu & Cache Count commands
    TPDSysReporterResult getSRStatCpu(TPDGetSRStatCpuOp cpuparam) throws TPDException;

    /**
     * Named getSRStatCmp rather than being an overload of getSRStats, like getSRStatCpu and
     * getSRStatFsMem, so these are found by name.
     */
    TPDSysReporterResult getSRStatCmp(TPDGetSRStatCmpOp cttcacheparam) throws TPDException;

    //Ao statistics commands
    TPDSysReporterResult getSRAoMoves(TPDGetSRAoMovesOp params) throws TPDException;

    //Remote copy link stats commands

    TPDSysReporterResult getSRStats(TPDGetSRStatRCopyLinkOp params) throws TPDException;
    //File persona statistics

    TPDSysReporterResult getSRStats(TPDGetSRStatFsSmbOp fsparam) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatFsCpuOp fsparam) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatFsFpgOp fsparam) throws TPDException;

    TPDSysReporterResult getSRStatFsMem(TPDGetSRStatFsMemOp fsparam) throws TPDException;

    TPDSysReporterResult getSRStats(TPDGetSRStatQosOp params) throws TPDException;

    // Flash cache statistics
    TPDSysReporterResult getSRStats(TPDSysReporterFlashCache fcobject) throws TPDException;

    /**
     * Returns the TPDQos list with no checked exception, while getQosStats takes a
     * TPDGetQosStatsOp and returns base-typed TPDBaseObject records.
     */
    List<TPDQos> getQos();

    List<TPDBaseObject> getQosStats(TPDGetQosStatsOp qosparam) throws TPDException;

    /**
     * createQos and modifyQos take the same TPDSetQos, so one op object can create or change an
     * entry and the method chosen decides which; removeQos takes TPDBaseOp.
     */
    void createQos(TPDSetQos setparam) throws TPDException;

    void modifyQos(TPDSetQos setparam) throws TPDException;

    void removeQos(TPDBaseOp removeQos) throws TPDException;

    /*
    Comments
     */

    void setComment(TPDDescriptorsVolumeOp descparam) throws TPDException;

    /*
    File persona - file storage pool
     */

    long createFileStoragePool(TPDCreateFileStoragePool createparam) throws TPDException;

    /**
     * The file storage pool mutators return a long, and getFileStoragePools returns the list;
     * modify takes its own op type, and grow takes TPDFileStoragePoolOp.
     */
    long modifyFileStoragePool(TPDModifyFileStoragePool setparam) throws TPDException;

    long growFileStoragePool(TPDFileStoragePoolOp growparam) throws TPDException;

    long removeFileStoragePool(TPDBaseOp removeparam) throws TPDException;

    List<TPDFileStoragePool> getFileStoragePools();

    /*
    File persona - virtual server
     */

    long createVirtualFileServer(TPDCreateVirtualFileServer createparams) throws TPDException;

    /**
     * createVirtualFileServer returns a long, but modifyVirtualFileServer and
     * removeVirtualFileServer return void.
     */
    void modifyVirtualFileServer(TPDModifyVirtualFileServer modifyparams) throws TPDException;

    void removeVirtualFileServer(TPDBaseOp removeparam) throws TPDException;

    List<TPDVirtualFileServer> getVirtualFileServers();

    /*
    File persona - virtual ip
     */

    void createVirtualIp(TPDCreateVirtualIp param) throws TPDException;

    /**
     * modifyVirtualIp returns a long, while createVirtualIp and removeVirtualIp return void.
     */
    long modifyVirtualIp(TPDModifyVirtualIp param) throws TPDException;

    void removeVirtualIp(TPDRemoveVirtualIp removeparam) throws TPDException;

    /*
    File persona - filestore
     */

    void createFileStore(TPDCreateFileStore params) throws TPDException;

    void modifyFileStore(TPDModifyFileStore params) throws TPDException;

    void removeFileStore(TPDBaseOp removeparam) throws TPDException;

    List<TPDFileStore> getFileStores();

    /*
    File persona - NFS
     */

    void createNfsShare(TPDCreateNfsShare createNfsShare) throws TPDException;

    void modifyNfsShare(TPDModifyNfsShare modifyparams) throws TPDException;

    /**
     * Takes TPDModifyNfsShare, the same type as modifyNfsShare, so the same object can be sent to
     * either, and the method name picks removal.
     */
    void removeNfsShare(TPDModifyNfsShare removeparam) throws TPDException;

    List<TPDNfsShare> getNfsShares();

    /*
    File persona - SMB
     */

    void createSmbShare(TPDCreateSmbShare createparams) throws TPDException;

    /**
     * removeSmbShare likewise takes TPDModifySmbShare, the modify op type.
     */
    void removeSmbShare(TPDModifySmbShare removeparam) throws TPDException;

    /**
     * removeSmbPermission and removeSmbPermissions both take TPDBaseOp, so the singular or plural
     * name is the only difference at the call site.
     */
    void removeSmbPermission(TPDBaseOp removepermissionparam) throws TPDException;

    void removeSmbPermissions(TPDBaseOp removepermissionparam) throws TPDException;

    void modifySmbShare(TPDModifySmbShare modifyparams) throws TPDException;

    List<TPDSmbShare> getSmbShares();

    /*
    File persona - object
     */
    void createObjectShare(TPDCreateObjectShare objectparams) throws TPDException;

    /**
     * removeObjectShare and modifyObjectShare share TPDModifyObjectShare.
     */
    void removeObjectShare(TPDModifyObjectShare removeparam) throws TPDException;

    void modifyObjectShare(TPDModifyObjectShare modifyparams) throws TPDException;

    List<TPDObjectShare> getObjectShares();

    /*
    File persona - ftp
     */

    void createFtpShare(TPDCreateFtpShare ftpparams) throws TPDException;

    /**
     * FTP shares follow the same pattern, with removal taking TPDModifyFtpShare.
     */
    void removeFtpShare(TPDModifyFtpShare removeparam) throws TPDException;

    void modifyFtpShare(TPDModifyFtpShare modifyparams) throws TPDException;

    List<TPDFtpShare> getFtpShares();

    /*
    File persona - UNIX groups
     */

    void createFsGroup(TPDCreateFsGroup createparams) throws TPDException;

    void modifyFsGroup(TPDModifyFsGroup modifyparams) throws TPDException;

    /**
     * UNIX groups and local users both remove through TPDBaseOp but create and modify through
     * their own op types.
     */
    void removeFsGroup(TPDBaseOp removeparam) throws TPDException;

    List<TPDFsGroup> getFsGroups();

    /*
    File persona - local users
     */

    void createFsUser(TPDCreateFsUser createparams) throws TPDException;

    void modifyFsUser(TPDModifyFsUser modifyparams) throws TPDException;

    void removeFsUser(TPDBaseOp removeparam) throws TPDException;

    List<TPDFsUser> getFsUsers();

    /*
    File persona - snapshots
     */

    String createFsSnap(TPDCreateFsSnap createparams) throws TPDException;

    /**
     * Pairs the TPDCreateFsSnap op with a TPDCreateSchedule and returns void, while createFsSnap
     * returns a String.
     */
    void scheduleCreateFsSnap(TPDCreateFsSnap createparams, TPDCreateSchedule taskParams) throws TPDException;

    List<TPDFsSnap> getFsSnaps();

    void removeFsSnap(TPDRemoveFsSnap removeparam) throws TPDException;

    /**
     * Starting a snap clean returns void here, and scheduleStartFsSnapClean pairs the same op with
     * a schedule.
     */
    void startFsSnapClean(TPDStartFsSnapClean startfssnap) throws TPDException;

    void scheduleStartFsSnapClean(TPDStartFsSnapClean startfssnap, TPDCreateSchedule taskParams) throws TPDException;

    void stopFsSnapClean(TPDStopFsSnapClean stopparam) throws TPDException;

    /**
     * Deprecated beside getCachedFsSnapCleans, which has the same String argument and List result.
     */
    @Deprecated
    List<TPDFsSnapClean> getFsSnapCleans(String objName);

    List<TPDFsSnapClean> getCachedFsSnapCleans(String objName);

    /*
    File persona - antivirus
     */

    List<TPDFsAntivirusGlobal> getFsAntivirusGlobals();

    /**
     * setFsAntivirusGlobals, addFsAntivirusGlobals and removeFsAntivirusGlobals all take
     * TPDSetFsAntivirusVSE, so the method name chooses whether values are set, added or removed.
     */
    void setFsAntivirusGlobals(TPDSetFsAntivirusVSE setfsvseparam) throws TPDException;

    void addFsAntivirusGlobals(TPDSetFsAntivirusVSE setfsvseparam) throws TPDException;

    void removeFsAntivirusGlobals(TPDSetFsAntivirusVSE setfsvseparam) throws TPDException;

    List<TPDFsAntivirusPolicy> getFsAntivirusPolicies();

    void setFsAntivirusPolicy(TPDSetFsAntivirusPolicy setfspolicyparam) throws TPDException;

    /**
     * The deprecated scan getters take zero to three Strings, and the leading argument shifts
     * meaning: with two it is vfsName, with three it is fspName. getFsAntivirusScans("a", "b")
     * therefore treats a as the vfsName.
     */
    @Deprecated
    List<TPDFsAntivirusScan> getFsAntivirusScans();

    @Deprecated
    List<TPDFsAntivirusScan> getFsAntivirusScans(String vfsName);

    @Deprecated
    List<TPDFsAntivirusScan> getFsAntivirusScans(String vfsName, String fstoreName);

    @Deprecated
    List<TPDFsAntivirusScan> getFsAntivirusScans(String fspName, String vfsName,
                                                 String fstoreName);

    /**
     * The cached read takes all three names, fpgname, vfsname and fstorename, and declares no
     * checked exception.
     */
    List<TPDFsAntivirusScan> getCachedFsAntivirusScans(String fpgname,
                                                       String vfsname,
                                                       String fstorename);

    /**
     * Returns a String from the op form; the flat overload below returns a String too.
     */
    String startFsAntivirusScan(TPDStartFsAntivirusScan startScan) throws TPDException;

    /**
     * Flat-argument form. resume is a boxed Boolean, so null is accepted by the signature.
     */
    String startFsAntivirusScan(String fspName, String vfsName, String fstoreName, String path, Boolean resume, String scanId) throws TPDException;

    void scheduleStartFsAntivirusScan(TPDStartFsAntivirusScan startscan, TPDCreateSchedule taskParams) throws TPDException;

    /**
     * pause is a boxed Boolean.
     */
    void stopFsAntivirusScan(String fspName, String vfsName,
                             String fstoreName, Boolean pause, String scanId) throws TPDException;

    void updateFsAntivirusDefinitions() throws TPDException;

    void setFsAntivirusQuarantine(TPDSetFsAntivirusQuarantine setQuar) throws TPDException;

    /**
     * Deprecated beside getCachedFsAntivirusQuarantines, which wraps its result in Optional rather
     * than returning the object directly.
     */
    @Deprecated
    TPDFsAntivirusQuarantine getFsAntivirusQuarantine(String fpgName, String vfsName);

    /**
     * Callers use isPresent or orElse on the result rather than a null check.
     */
    Optional<TPDFsAntivirusQuarantine> getCachedFsAntivirusQuarantines(String fpgname, String vfsname);

    void clearFsAntivirusQuarantineCount(String fpgName, String vfsName) throws TPDException;

    /**
     * Deprecated beside getCachedFsAntivirusServiceStatus. Both return a boxed Boolean, so writing
     * if (getCachedFsAntivirusServiceStatus()) throws NullPointerException when the result is
     * null; Boolean.TRUE.equals(...) avoids that.
     */
    @Deprecated
    Boolean getFsAntivirusServiceStatus();

    Boolean getCachedFsAntivirusServiceStatus();

    void startFsAntivirusService() throws TPDException;

    void stopFsAntivirusService() throws TPDException;

    /*
    File persona - quota
     */

    void setFsQuota(TPDSetFsQuota setQuota) throws TPDException;

    /**
     * removeFsQuota, archiveFsQuotas and restoreFsQuotas reuse the TPDSetFsQuota op type of
     * setFsQuota; only archiveFsQuotas returns a value, a String.
     */
    void removeFsQuota(TPDSetFsQuota removeparam) throws TPDException;

    String archiveFsQuotas(TPDSetFsQuota archiveparam) throws TPDException;

    void restoreFsQuotas(TPDSetFsQuota restoreparam) throws TPDException;

    List<TPDFsQuota> getFsQuotas();

    /*
    File persona - routes
     */

    void createFsRoute(TPDCreateFsRoute createrouteparams) throws TPDException;

    void modifyFsRoute(TPDModifyFsRoute modifyrouteparams) throws TPDException;

    /**
     * removeFsRoute takes a TPDBaseOp, while create and modify take route op types.
     */
    void removeFsRoute(TPDBaseOp removeparam) throws TPDException;

    List<TPDFsRoute> getFsRoutes();

    /*
    File persona - audit
     */

    void setFsAuditSmb(TPDSetFsAuditSmb modifyparams) throws TPDException;

    /**
     * setFsAuditPolicy, setFsAuditReplica, setFsAuditClient and setFsAuditUser all take
     * TPDSetFsAuditPolicy, so the same op shape serves four targets picked by name.
     */
    void setFsAuditPolicy(TPDSetFsAuditPolicy modifyparam) throws TPDException;

    void setFsAuditReplica(TPDSetFsAuditPolicy setauditParam) throws TPDException;

    void setFsAuditClient(TPDSetFsAuditPolicy setauditParam) throws TPDException;

    void setFsAuditUser(TPDSetFsAuditPolicy setauditParam) throws TPDException;

    List<TPDFsAuditSmb> getFsAuditSmb();

    /**
     * Audit logs are read for one fpgName and vfsName pair, and the getter declares no checked
     * exception.
     */
    List<TPDFsAuditLog> getFsAuditLogList(String fpgName, String vfsName);

    List<TPDFsAuditPolicy> getFsAuditPolicies();

    /*
    File persona - archive
     */

    long setFsArchivePolicy(TPDSetFsArchivePolicy archiveparam) throws TPDException;

    List<TPDFsArchivePolicy> getFsArchivePolicies();

    /**
     * The legal hold, retention and file removal calls each return a long and take their own op
     * type.
     */
    long setFsArchiveLegalHold(TPDSetFsArchiveLegalHold legalholdparam) throws TPDException;

    long setFsArchiveRetention(TPDSetFsArchiveRetention retentionparam) throws TPDException;

    long removeFsArchiveRetention(TPDRemoveFsArchiveRetention retentionparam) throws TPDException;

    long removeFsArchiveFiles(TPDRemoveFsArchiveFiles removefiles) throws TPDException;

    /**
     * startFsArchiveScan returns a long, while resumeFsArchiveScan and stopFsArchiveScan return
     * void.
     */
    long startFsArchiveScan(TPDStartFsArchiveScan fsarchiveparam) throws TPDException;

    void resumeFsArchiveScan(TPDResumeFsArchiveScan resumeparam) throws TPDException;

    /**
     * Reads scans for one fpgname, vfsname and fstorename triple, the same three names the cached
     * antivirus scan read takes.
     */
    List<TPDFsArchiveScan> getFsArchiveScans(String fpgname, String vfsname, String fstorename);

    /**
     * scanID is an int here, but getFsArchiveScanResult takes its scanId as a long. An int widens
     * to long on its own, but a long above 2147483647 needs an explicit narrowing cast to reach
     * this call and would change value.
     */
    void exportFsArchiveScan(int scanID, String outputFile) throws TPDException;

    long removeFsArchiveScan(TPDRemoveFsArchiveScan fsarchivescanparam) throws TPDException;

    void stopFsArchiveScan(TPDStopFsArchiveScan fsarchivescanparam) throws TPDException;

    /**
     * node is an int. fs sends to the file services target instead of the node.
     */
    long xferFileToArray(int node, boolean fs, String localFile, String arrayDir) throws TPDException;

    /**
     * Argument order is local file, then remote path: the reverse of xferFileFromArrayFs, which
     * takes the array file first and the local file second. Both are Strings, so a swap still
     * compiles.
     */
    long xferFileToArrayFs(String fromFile, String remotepath) throws TPDException;

    long xferFileFromArrayFs(String arrayFile, String localFile) throws TPDException;

    /**
     * Returns a long and takes a TPDGetFsArchiveFiles op.
     */
    long getFsArchiveFiles(TPDGetFsArchiveFiles getfilesparam) throws TPDException;

    /**
     * Looks up the result by the archive task id.
     */
    TPDFsArchiveResult getFsArchiveResult(long taskid);

    /**
     * Takes a remote path String, the same kind of value xferFileToArrayFs takes as its
     * destination.
     */
    void removeFilefromArray(String remotepath) throws TPDException;

    /**
     * Takes a long scan id together with the TPDFileStore model object, and returns a String
     * without any checked exception.
     */
    String getFsArchiveScanResult(long scanId, TPDFileStore fileStore);

    /*
    File persona - usermaps
     */

    TPDFsUsermapGlobals getFsUsermapGlobals();

    /**
     * setFsUsermapFile takes a file name String and getFsUsermapFile returns one, both declaring
     * TPDException, while getFsUsermapGlobals declares none.
     */
    void setFsUsermapFile(String filename) throws TPDException;

    /**
     * Takes a primitive boolean, so there is no unset state.
     */
    void setFsUsermapEnable(boolean enable) throws TPDException;

    String getFsUsermapFile() throws TPDException;

    long generateUsermapList(TPDGenerateUsermapList generateparam) throws TPDException;

    /*
    File persona - services
     */

    List<TPDFsNode> getFileServicesNodes();

    TPDFileServices getFileServices();

    TPDFileServiceFeatures getFileServiceFeatures();

    /**
     * Installing, starting, stopping and removing file services each return a long; start and stop
     * share the TPDStartStopFileService op.
     */
    long installFileServices(TPDInstallFileService installparams) throws TPDException;

    long startFileServices(TPDStartStopFileService startparam) throws TPDException;

    long stopFileServices(TPDStartStopFileService stopparam) throws TPDException;

    long removeFileServices(TPDRemoveFileService removeparam) throws TPDException;

    void setFsRfc2307(TPDSetFsRfc2307 setRfc) throws TPDException;

    void setFsNfsV4Domain(TPDSetFsNfsv4Domain setNFSdomain) throws TPDException;

    /**
     * Takes no input, the counterpart to setFsNfsV4Domain.
     */
    void removeFsNfsV4Domain() throws TPDException;

    void setFsNodeIp(TPDSetFsNodeIp setNodeIp) throws TPDException;

    void setFsGateway(TPDSetFsGateway setGateway) throws TPDException;

    void setFsMtu(TPDSetFsMtu setMtu) throws TPDException;

    void setFsBondMode(TPDSetFsBondMode setBondMode) throws TPDException;

    void setFsNtpServers(TPDSetFsNtp setNtp) throws TPDException;

    void setFsDns(TPDSetFsDns setDns) throws TPDException;

    /**
     * Takes an IP address String and returns a String; it declares TPDException, so a lookup
     * failure surfaces as that checked type.
     */
    String resolveToFQDN(String ipAddress) throws TPDException;

    void setObjectProfile(TPDSetObjectProfile setobjectparam) throws TPDException;

    void setFsAd(TPDSetFsAd setAd) throws TPDException;

    void setFsLdap(TPDSetFsLdap setLdap) throws TPDException;

    void setFsAuth(TPDSetFsAuth setAuth) throws TPDException;

    /*
    File persona - ports
     */

    void setPortState(TPDSetPortStateFS setportstate) throws TPDException;

    /**
     * One op, TPDAddDeleteFsPort, serves both adding and deleting, so the choice is carried inside
     * the op rather than by a separate method.
     */
    void addDeleteFsPort(TPDAddDeleteFsPort addDeletePortParam) throws TPDException;

    /*
    File persona - SMB
     */

    void setSmbGlobals(TPDModifySmbGlobals modifyparams) throws TPDException;

    /*
    Other data
     */

    Map<String, Map<String, Integer>> getTclMaps();

    /*
    Other
     */

    TPDSysReporterResult getSRStats(TPDGetSRStatFsNfsOp params) throws TPDException;

    /**
     * Restore the ALUA (Asymmetric Logical Unit Access) on a virtual volume
     *
     * @param alua
     * @throws TPDException if an error occurs
     */
    void restoreALUA(TPDBaseOp alua) throws TPDException;

    /**
     * Stops the connection if it is to the given IP address.
     */
    void stopConnection(String ipAddress);

    TPDCommInfo getCommInfo();

    /**
     * Returns the concrete TPDArrayIdentifiersImpl class, not an interface, so callers compile
     * against that implementation type.
     */
    TPDArrayIdentifiersImpl getArrayIdentifiers();

    /**
     * Returns the minimum length as a long and declares TPDException.
     */
    long getMinPasswordLen() throws TPDException;

    /**
     * Like importVolume, takes a TPDPMOperation and returns a long.
     */
    long importVolumeSet(TPDPMOperation operation) throws TPDException;

    /**
     * Returns a String and declares no checked exception, while setEKMConfig does declare one.
     */
    String checkEKMConfig();

    /**
     * Takes TPDSysEncryptionStatus, the type getEncryptionStatus returns.
     */
    void setEKMConfig(TPDSysEncryptionStatus ekmconfig) throws TPDException;

    void checkDedupEstimateVolume(TPDCheckVolume estiamtevolumeparam) throws TPDException;

    void checkCompressionEstimateVolume(TPDCheckVolume estimateVolume) throws TPDException;

    /**
     * Declares TPDException, while getRemotePortWWNsFromNS below returns the same
     * List<TPDPMTarget> for one port and declares none.
     */
    List<TPDPMTarget> getPMTarget() throws TPDException;

    /**
     * The result is List<TPDPMTarget>, not a list of BigInteger WWNs like getRemotePortWWNs
     * returns.
     */
    List<TPDPMTarget> getRemotePortWWNsFromNS(TPDLpid lpid);

    TPDSysReporterInfo getSystemReporterInfo() throws TPDException;

    List<TPDThresholdAlert> getThresholdAlerts() throws TPDException;

    /**
     * createThresholdAlert and editThresholdAlert both take TPDThresholdAlertOp, so the method
     * name decides create or edit; state changes go through modifyThresholdAlertState.
     */
    void createThresholdAlert(TPDThresholdAlertOp alertParams) throws TPDException;

    void modifyThresholdAlertState(TPDModifyThresholdAlertStateOp alertState) throws TPDException;

    void editThresholdAlert(TPDThresholdAlertOp alertparams) throws TPDException;

    /**
     * Single removal takes TPDBaseOp, and removeThresholdAlerts takes the list form TPDBaseListOp.
     */
    void removeThresholdAlert(TPDBaseOp alertParams) throws TPDException;

    void removeThresholdAlerts(TPDBaseListOp alertParams) throws TPDException;

    /**
     * getFederation and getPeers declare no checked exception; setFederation, createFederation,
     * joinFederation and removeFederation do.
     */
    TPDFederation getFederation();

    void setFederation(TPDSetFederationOp federation) throws TPDException;

    List<TPDPeer> getPeers();

    /**
     * createFederation and joinFederation take the same TPDBaseFederationOp, so only the method
     * name separates them.
     */
    void createFederation(TPDBaseFederationOp createfedparam) throws TPDException;

    void joinFederation(TPDBaseFederationOp joinfedparam) throws TPDException;

    void removeFederation() throws TPDException;

    /**
     * Takes a TPDBaseListOp like the list removal calls, but declares no checked exception and
     * returns a boolean instead.
     */
    boolean rescanVVs(TPDBaseListOp volumes);

    /*
    Virtual volumes / VASA
     */

    List<TPDStorageContainer> getStorageContainers();

    /**
     * Single container lookup by name, alongside the list form getStorageContainers.
     */
    TPDStorageContainer getStorageContainer(String objectName);

    List<TPDVirtualMachine> getVirtualMachines();

    /**
     * Filtered by storage container name.
     */
    List<TPDVirtualMachine> getVirtualMachines(String scName);

    List<TPDVvolDetail> getVvolDetails();

    /**
     * Both arguments are plain Strings; args is one String, not a varargs array as in
     * checkHwConfig, so several values have to share that one String.
     */
    List<TPDCheckHealth> getCheckHealth(String opType, String args);

    List<String> getPersistentPortStatus();

    /**
     * Same shape as getVluns(boolean active); both take a primitive boolean and return
     * List<TPDVlun>.
     */
    List<TPDVlun> getVvolVluns(boolean active);

    void modifyStorageContainer(TPDSetStorageContainer modifyparams) throws TPDException;

    /**
     * Takes a TPDBaseListOp, so several vvols go in one call.
     */
    void removeVvols(TPDBaseListOp remvvolsparams) throws TPDException;

    /*
    Other
     */

    String shutDownStoreServ(String cmdParam, long node) throws TPDException;

    /*
    Methods for upgrades
     */

    default TPDObjectProcessor getProcessorForUpgrades(Class c) {
        // Default hook: any implementation that does not override it returns null for every
        // argument, so upgrade code must null-check the result.
        return null;
    }

    /**
     * The default ignores timeoutSec and returns null without throwing, even though TPDException
     * is declared. An overriding connector may throw it, so callers still handle the exception.
     */
    default TPDCliSocket getSocket(int timeoutSec) throws TPDException {
        return null;
    }

    default TPDTclXlatUtil getXlatUtilForUpgrades() {
        // Returns null unless overridden.
        return null;
    }

    default String getArrayUIDForUpgrades() {
        // Null by default, unlike getArrayUID, which is abstract and must be implemented.
        return null;
    }

    default String getIpAddressForUpgrades() {
        // Like the other String upgrade hooks, this returns null by default, so a missing override
        // shows up as a null address string.
        return null;
    }

    default List<TPDControllerNode> createNodesForUpgrade(List<TclObjectList> nodesList, String arrayUID, boolean includeComp, boolean includeEnv) {
        // Ignores all four arguments and returns null rather than an empty list, so iterating the
        // result from a non-overriding connector throws NullPointerException.
        return null;
    }

    default List<TPDControllerNode> getNodesForUpgrades() {
        // Null by default, unlike the abstract getNodes, which every implementation must supply.
        return null;
    }

    /**
     * An empty body: without an override the count is dropped, so this must be overridden together
     * with getMaxSocketsForUpgrades.
     */
    default void setMaxSocketsForUpgrades(int count) {

    }

    default int getMaxSocketsForUpgrades() {
        // Returns 0 by default, so on a connector that overrides neither hook,
        // setMaxSocketsForUpgrades(8) followed by getMaxSocketsForUpgrades() yields 0, not 8.
        return 0;
    }

    //WSAPI
    TPDWSAPIConfig getWsapiConfig();

    /**
     * getWsapiConfig declares no checked exception, while starting, stopping and setting WSAPI
     * declare TPDException; the VASA and CIM calls below follow the same split.
     */
    void startWsapi() throws TPDException;

    void stopWsapi() throws TPDException;

    /**
     * Takes a TPDSetWsapiConfig op, a different type from the TPDWSAPIConfig that getWsapiConfig
     * returns.
     */
    void setWsapi(TPDSetWsapiConfig wsapiConfig) throws TPDException;

    TPDVASAConfig getVasaConfig();

    void startVasa() throws TPDException;

    void stopVasa() throws TPDException;

    TPDCIMConfig getCimConfig();

    void startCim() throws TPDException;

    void stopCim() throws TPDException;

    /**
     * Takes TPDSetCimConfig, a different type from the TPDCIMConfig that getCimConfig returns.
     */
    void setCim(TPDSetCimConfig setCimConfigParams) throws TPDException;

    void setGrowSR(TPDSRGrowCapacity growParam) throws TPDException;

    /**
     * Takes the port WWN as a String, while the WWN lookups above use BigInteger, so a value from
     * them must be turned into a String first; the implementation sets the format that String
     * needs.
     */
    void invokeControlPortLogin(String portWWN, TPDLpid lpid) throws TPDException;

    /**
     * Returns a TPDCliResponse and declares no checked exception, so outcomes travel in the
     * response object rather than as TPDException.
     */
    TPDCliResponse sendCommandQuiet(TclServerCommand command);

    /**
     * Varargs: calling it with no commands passes an empty array, and a caller may also pass a
     * TclServerCommand[] directly. Results come back in a Map keyed by Integer.
     */
    Map<Integer, TPDCliResponse> sendCommandsQuiet(TclServerCommand... commands);

    /**
     * Returns void and declares TPDException, while getStrongPasswordStatus reports state as a
     * String.
     */
    void setStrongPassword(String password) throws TPDException;

    String getStrongPasswordStatus() throws TPDException;

    /**
     * Returns a primitive long with no checked exception.
     */
    long getMaxUserConnections();

    /**
     * getAdmithwStatus and runAdmithwDoItAll declare no checked exception and each return their
     * own result type.
     */
    TPDAdmithwStatus getAdmithwStatus();

    TPDAdmithwOutput runAdmithwDoItAll();

    /**
     * Takes varargs Strings, so checkHwConfig() with no arguments is legal and passes an empty
     * array.
     */
    TPDCheckHwConfig checkHwConfig(String... args);

    /**
     * Every setnet call returns a String and declares TPDException. setnetStartAddress takes a
     * TPDSetNetStartParam op, while the rest take an address String, nothing, or, for NTP, an
     * address and a boolean.
     */
    String setnetStartAddress(TPDSetNetStartParam setStartParam) throws TPDException;

    String setnetFinish() throws TPDException;

    String setnetAbort() throws TPDException;

    String setnetRemoveAddress(String address) throws TPDException;

    String setnetStartGateway(String address) throws TPDException;

    /**
     * Takes one address String per call; setnetDnsClear takes none.
     */
    String setnetDnsAppend(String address) throws TPDException;

    String setnetDnsClear() throws TPDException;

    /**
     * When validateAddress is false, the server is appended with -force.
     */
    String setnetNtpAppend(String address, boolean validateAddress) throws TPDException;

    /**
     * Clears with no argument and is the counterpart of setnetNtpAppend.
     */
    String setnetNtpClear() throws TPDException;

    /**
     * Takes the time as a String, while getCurrentDate reads the date back as a Calendar.
     */
    String setDateTime(String time) throws TPDException;

    String setDateTimezone(String zone) throws TPDException;

    /**
     * Size of the named package in the node's staging directory, returned in bytes as a long.
     */
    long getPackageSizeInBytes(long node, String packageName) throws TPDException;
}
