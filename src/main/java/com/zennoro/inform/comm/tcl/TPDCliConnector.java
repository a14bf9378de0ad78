package com.zennoro.inform.comm.tcl;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.Lazy;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.AllowWhenDisconnecting;
import com.zennoro.inform.comm.AsyncConnector;
import com.zennoro.inform.comm.BaseAsyncConnectorImpl;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorListener;
import com.zennoro.inform.comm.tcl.event.TPDEventsConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.event.tpdtcl.SPEventServiceIfc;
import com.zennoro.inform.comm.tcl.event.tpdtcl.TPDEventsTpdTclConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDTclAuthDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.data.array.TPDSystemParameters;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDConnectionShutdownException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.op.TPDLdSettingsOp;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.util.TPDJobScheduler;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFileManagerIfc;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.tcl.event.polljobs.DataChangesJob;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.translator.creators.ObjectsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.CpgsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.LdsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.VlunsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.VolumesCreator;
import com.zennoro.inform.comm.tcl.util.TPDComparator;
import com.zennoro.inform.comm.tcl.util.TPDListUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfo;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfoRecord;
import com.zennoro.inform.data.ao.op.TPDCreateAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDGetRegionIODensity;
import com.zennoro.inform.data.ao.op.TPDModifyAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDStartAOConfiguration;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDLicenseFeature;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.array.op.TPDControlEncryptionMode;
import com.zennoro.inform.data.array.op.TPDLocateCage;
import com.zennoro.inform.data.array.op.TPDLocateCageCoolingFan;
import com.zennoro.inform.data.array.op.TPDLocateCageIfCard;
import com.zennoro.inform.data.array.op.TPDLocateCageMag;
import com.zennoro.inform.data.array.op.TPDLocateCagePort;
import com.zennoro.inform.data.array.op.TPDLocateCagePsu;
import com.zennoro.inform.data.array.op.TPDLocateSys;
import com.zennoro.inform.data.array.op.TPDSetAuthMapParam;
import com.zennoro.inform.data.array.op.TPDSetBattery;
import com.zennoro.inform.data.array.op.TPDSetCage;
import com.zennoro.inform.data.array.op.TPDSetNetStartParam;
import com.zennoro.inform.data.array.op.TPDSetNode;
import com.zennoro.inform.data.array.op.TPDSetSys;
import com.zennoro.inform.data.array.op.TPDSysEncryptionOp;
import com.zennoro.inform.data.base.TPDAdmithwOutput;
import com.zennoro.inform.data.base.TPDAdmithwStatus;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCheckHwConfig;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDFlashCacheMode;
import com.zennoro.inform.data.base.TPDFlashCacheRaid;
import com.zennoro.inform.data.base.TPDFlashCacheState;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDBaseXlatOpID;
import com.zennoro.inform.data.base.op.TPDBooleanParamOp;
import com.zennoro.inform.data.base.op.TPDCheckHealth;
import com.zennoro.inform.data.base.op.TPDFlashCacheCreateOp;
import com.zennoro.inform.data.base.op.TPDFlashCachePolicyOp;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDAlertState;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.event.TPDEventComponent;
import com.zennoro.inform.data.event.TPDEventContainer;
import com.zennoro.inform.data.event.op.TPDRemoveAlert;
import com.zennoro.inform.data.event.op.TPDSetAlert;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.exception.TPDPartialException;
import com.zennoro.inform.data.exception.TPDWarning;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.TPDPeerPath;
import com.zennoro.inform.data.federation.op.TPDBaseFederationOp;
import com.zennoro.inform.data.federation.op.TPDCreatePMSched;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.file.TPDCertificate;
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
import com.zennoro.inform.data.file.TPDFsNodeIp;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFsUsermapGlobals;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectProfile;
import com.zennoro.inform.data.file.TPDObjectShare;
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
import com.zennoro.inform.data.file.op.TPDStopFsAntivirusScan;
import com.zennoro.inform.data.file.op.TPDStopFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDStopFsSnapClean;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostDescriptors;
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
import com.zennoro.inform.data.layout.TPDLdVolumeMap;
import com.zennoro.inform.data.layout.TPDVolumeChMap;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.ldap.TPDLdapParam;
import com.zennoro.inform.data.ldap.op.TPDUpdateLdapConfig;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.node.op.TPDLocateNode;
import com.zennoro.inform.data.node.op.TPDLocateNodeComponent;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.pm.TPDPMTarget;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.port.TPDAllInitiator;
import com.zennoro.inform.data.port.TPDControlPortIdentifier;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDNetPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortLESB;
import com.zennoro.inform.data.port.TPDPortPersona;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDSwitch;
import com.zennoro.inform.data.port.TPDSwitchPort;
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
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDRegistration;
import com.zennoro.inform.data.provisioning.TPDReservation;
import com.zennoro.inform.data.provisioning.TPDReservationType;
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
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyJournal;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDAddRCopyGroupTarget;
import com.zennoro.inform.data.rc.op.TPDAddRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDCreateGroupTarget;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDDisasterRecoveryOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCVVOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCopyLinkOp;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTargetQW;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupCpg;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFailover;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFreq;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupJournal;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupMode;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupPeriod;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupPolicy;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupRestore;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupReverse;
import com.zennoro.inform.data.rc.op.TPDRecoverRCopyFPGVolumeOp;
import com.zennoro.inform.data.rc.op.TPDRemoveGroupTarget;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDSetRCopyJournal;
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
import com.zennoro.inform.data.stats.TPDQosStatsRecord;
import com.zennoro.inform.data.stats.TPDRCopyVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDRcipStatsRecord;
import com.zennoro.inform.data.stats.TPDRemoteCopyLinkStats;
import com.zennoro.inform.data.stats.TPDRemoteCopyLinkStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumesCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDXcbQueueStatsRecord;
import com.zennoro.inform.data.stats.op.TPDRCopyVolumeStatsParams;
import com.zennoro.inform.data.sysreporter.TPDSRGrowCapacity;
import com.zennoro.inform.data.sysreporter.TPDSysReporterCpgSpace;
import com.zennoro.inform.data.sysreporter.TPDSysReporterHistogram;
import com.zennoro.inform.data.sysreporter.TPDSysReporterInfo;
import com.zennoro.inform.data.sysreporter.TPDSysReporterResult;
import com.zennoro.inform.data.sysreporter.TPDSysReporterVVSpace;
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
import com.zennoro.inform.data.sysreporter.op.TPDSRHistogramOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterBaseOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterFlashCache;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterOp;
import com.zennoro.inform.data.task.TPDAllTaskDetails;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.task.op.TPDModifySchedule;
import com.zennoro.inform.data.task.op.TPDRemoveTasks;
import com.zennoro.inform.data.task.op.TPDScheduleBurstPredict;
import com.zennoro.inform.data.task.op.TPDScheduleOp;
import com.zennoro.inform.data.task.op.TPDStartTask;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDObjectsChangeDomain;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.op.TPDCreateDomain;
import com.zennoro.inform.data.user.op.TPDCreateUser;
import com.zennoro.inform.data.user.op.TPDMoveToDomain;
import com.zennoro.inform.data.user.op.TPDRemoveUserConn;
import com.zennoro.inform.data.user.op.TPDSetDomain;
import com.zennoro.inform.data.user.op.TPDSetPassword;
import com.zennoro.inform.data.user.op.TPDSetUser;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.data.vvol.op.TPDSetStorageContainer;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDArrayUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDJob;
import com.zennoro.inform.util.TPDStringUtil;
import com.zennoro.inform.util.TPDThreadContext;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;

/**
 * CLI-socket implementation of TPDConnector; public getters return null when the array UID is
 * unknown or a required command fails, and several return an empty list when the command succeeds
 * with no matches.
 *
 * CLI Connector
 *
 * This is where the actual business of sending the operation and getting the result is done
 *
 * CLI connector for file-service objects. Each getter returns null when the array UID is unknown
 * or the prebuilt command fails or is not OK; callers must treat null as "no data", distinct from
 * an empty list. Each returned object has its UID set under its parent so objects from different
 * arrays stay distinct.
 *
 * File transfer and file services operations that talk to the array over the CLI socket.
 *
 * 3PAR CLI connector class.
 *
 * Connector that turns each array operation into a Tcl CLI command and maps the CLI response back
 * to a result. Most setnet and setdate methods follow one rule: no response throws, a non-OK
 * response throws with the array's own text, and an OK response returns that text.
 */
public final class TPDCliConnector extends TPDCliDataTranslator implements
		TPDConnector {
	/**
	 * The class joins the TPDConnector operations to CLI commands. Most operations pass an
	 * operation name and its data to sendOperation, and the read methods turn replies into data
	 * objects keyed by the array UID.
	 */
	private Logger logger;
	private CopyOnWriteArraySet<TPDConnectorListener> connectionListeners;
	private TPDEventsConnector eventsConnector;
	/**
	 * Static and shared by every connector instance; register() replaces it for all of them.
	 */
	private static SPEventServiceIfc spEventServiceIfc = null;
	private ConnectionStatusJob connectionStatusJob;
	// Maps file system names to UIDs.

	private Map<String, String> fsNameUidMap;

	// Set when this connector starts disconnecting; cleared again on connect.
	private boolean disconnecting;

	private TPDValidateCertificateIfc validator;

	// Updating values, created lazily on first access.
	private Lazy<UpdatingValue<List<TPDArrayUser>>> updatingArrayUsers;
	private Lazy<UpdatingValue<List<TPDUserConnection>>> updatingUserConnection;
	private Lazy<UpdatingValue<List<String>>> updatingMigratedVolumes;
	protected Lazy<UpdatingValue<Boolean>> updatingFsAntiVirusServiceStatus;
	private ConcurrentHashMap<String, UpdatingValue<Map<String, String>>> updatingVolumeKVPairsMap = new ConcurrentHashMap<>();
	private ConcurrentHashMap<TPDLdSettingsOp, UpdatingValue<TPDEstimatedSpace>> updatingEstimatedSpace = new ConcurrentHashMap<>();

	/**
	 * Refresh period for user connections; the other updating values use UpdatingValue's default
	 * frequency.
	 */
	private static final Integer USER_CONNECTION_UPDATE_FREQUENCY = 120;

	public TPDConnector getInstance(TPDCommInfo server,
			TPDValidateCertificateIfc validator) {
		return TPDCliConnector.getInstance(server, false, validator);
	}

	/**
	 * Callers get a proxy over the TPDConnector interface, not the connector itself, so the
	 * disconnect guard and timing wrap every interface call. Methods outside that interface, such
	 * as getArray(TPDCliSocket), are reachable only on the real object.
	 */
	public static TPDConnector getInstance(TPDCommInfo server,
			boolean tempConnection, TPDValidateCertificateIfc validator) {

		// Unchecked array creation; only TPDConnector is proxied.
		Class<TPDConnector>[] infs = new Class[] { TPDConnector.class };

		final TPDCliConnector real = new TPDCliConnector(server, tempConnection,
				validator);

		TPDConnector proxy = (TPDConnector) Proxy.newProxyInstance(
				TPDCliConnector.class.getClassLoader(), infs,
				new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, final Method method,
							final Object[] args) throws Throwable {
						// Every interface call except those annotated AllowWhenDisconnecting is
						// refused once disconnect() has set the flag. The check runs before the
						// call, so a call already in progress is not interrupted.
						if (!method
								.isAnnotationPresent(AllowWhenDisconnecting.class)) {
							if (real.isDisconnecting()) {
								throw new TPDConnectionShutdownException(
										server.getConnectionIP(),
										"The connection to storage system "
												+ server.getConnectionIP()
												+ " is currently shutting down.");
							}
						}

						try {
							return Metrics
									.time("TPDCliConnector:" + method.getName(),
											() -> {

												StringBuilder label = new StringBuilder();
												label.append(
														"TPDCliConnector:")
														.append(method
																.getName())
														.append(":");
												// The per-array timing label prefers the array name;
												// if the array state is invalid and the name cannot
												// be read, the UID is used so that timing still
												// succeeds.
												try {
													label.append(
															real.getArrayName());
												} catch (TPDInvalidArrayStateException e) {
													label.append(
															real.getArrayUID());
												}
												return Metrics.time(
														label.toString(),
														() -> {
															return method
																	.invoke(real,
																			args);
														});

											});
						} catch (InvocationTargetException e) {
							// Unwraps the reflective wrapper so callers see the connector's own
							// exception rather than InvocationTargetException; this relies on
							// Metrics.time letting InvocationTargetException through unchanged.
							throw e.getCause();
						} catch (Exception e) {
							// While disconnecting, the first TPDInvalidArrayStateException in the
							// cause chain is told not to attempt a restart, so a failure caused by
							// the shutdown itself does not trigger a reconnect. The original
							// exception is still rethrown.
							if (real.isDisconnecting()) {
								for (Throwable t : Throwables
										.getCausalChain(e)) {
									if (t instanceof TPDInvalidArrayStateException) {
										((TPDInvalidArrayStateException) t)
												.attemptRestart(false);
										break;
									}
								}

							}
							throw e;
						}
					}
				});

		return proxy;
	}

	public TPDCliConnector(TPDCommInfo server,
			TPDValidateCertificateIfc validator) {
		this(server, false, validator);
	}

	public TPDCliConnector(final TPDCommInfo server, boolean tempConnection,
			TPDValidateCertificateIfc validator) {
		super(server, tempConnection, validator);

		this.logger = Logger.getLogger(TPDCliConnector.class);

		if (!tempConnection) {
			this.connectionListeners = new CopyOnWriteArraySet<TPDConnectorListener>();
		}

		// Synchronized because it may be read and written from several threads.
		this.fsNameUidMap = Collections
				.synchronizedMap(new HashMap<String, String>());

		initUpdatingValues(server.getConnectionIP());
	}

	/**
	 * Each value is wrapped in Lazy, so no UpdatingValue, and no polling of the array, is created
	 * until the value is first read.
	 */
	private void initUpdatingValues(final String ip) {
		this.updatingArrayUsers = Lazy
				.of(() -> UpdatingValue.create(this::getUsers, "getUsers", ip));

		this.updatingUserConnection = Lazy
				.of(() -> UpdatingValue.create(
						this::getUserConnectionsDirectFromArray,
						"getUserConnectionsDirectFromArray", ip,
						USER_CONNECTION_UPDATE_FREQUENCY, UpdatingValue.DEFAULT_LEASE_LENGTH));

		this.updatingMigratedVolumes = Lazy.of(() -> UpdatingValue
				.create(this::getMigratedVolumes, "getMigratedVolumes", ip));

		this.updatingFsAntiVirusServiceStatus = Lazy.of(() -> UpdatingValue
				.create(new AntiVirusServiceStatus(), "AntiVirusServiceStatus",
						getCommInfo().getConnectionIP()));

	}

	/**
	 * Produce an AsyncConnector instance based on the parameters of this
	 * connector.
	 */
	@Override
	public AsyncConnector async() {
		TPDCommInfo ci = getCommInfo();
		return BaseAsyncConnectorImpl.getInstance(ci, getUser().getName(),
				getUser().getPassword(), getArrayUID(), getVersion(),
				getTimeZone(), getUser().getAuthMethod());
	}

	/**
	 * Registers the SPEventServiceIfc implementation that is notified when
	 * event collection starts and stops.
	 * 
	 * @param spEventServiceIfcParam
	 *            the implementation to register
	 */
	public static void register(SPEventServiceIfc spEventServiceIfcParam) {
		spEventServiceIfc = spEventServiceIfcParam;

	}

	public boolean isDisconnecting() {
		return this.disconnecting;
	}

	@Override
	public void connect() throws TPDException {

		super.connect();

		// Temporary connections never start the status job, events or listeners;
		// connectionListeners also stays null for them.
		if (!tempConnection) {
			// Start connection status job
			this.connectionStatusJob = new ConnectionStatusJob(this);
			// Runs the status job once after a delay of 5, in whatever unit TPDJobScheduler uses.
			TPDJobScheduler.getInstance().scheduleOnce(connectionStatusJob, 5L);
		}

		// Cleared only after super.connect() returns; if it throws, a previous disconnecting state
		// stays in force.
		this.disconnecting = false;
	}

	@Override
	public void connect(String username, String password,
			TPDAuthenticationMethod authMethod, boolean validatingUser)
			throws TPDException {

		super.connect(username, password, authMethod, validatingUser);
		if (!tempConnection) {
			// Start connection status job
			this.connectionStatusJob = new ConnectionStatusJob(this);
			TPDJobScheduler.getInstance().scheduleOnce(connectionStatusJob, 5L);
		}
		this.disconnecting = false;
	}

	@Override
	public void connectAndLoadArrayTrackers(String username, String password,
			TPDAuthenticationMethod authMethod) throws TPDException {

		super.connectAndLoadArrayTrackers(username, password, authMethod);
		if (!tempConnection) {
			// Start connection status job
			this.connectionStatusJob = new ConnectionStatusJob(this);
			TPDJobScheduler.getInstance().scheduleOnce(connectionStatusJob, 5L);
		}
		this.disconnecting = false;
	}

	@Override
	public void disconnect() {
		logger.debug("Disconnecting TPDCliConnector "
				+ getCommInfo());

		// Set before the socket factory is closed so that calls arriving through the proxy during
		// teardown fail fast with TPDConnectionShutdownException.
		this.disconnecting = true;

		// Read before the sockets are closed, because removeArray below needs it after the
		// connection is gone.
		String arrayUID = getArrayUID();

		cliSocketFactory.disconnect();

		if (!tempConnection) {
			if (this.connectionStatusJob != null) {
				this.connectionStatusJob.finish();
			}

			// Only a connector with its own event pull takes the array out of the events handler:
			// a refused second connect to the array shares its UID with the live connection.
			if (this.eventsConnector != null) {
				this.eventsConnector.stopCollection();
				TPDEventsHandler.getInstance().removeArray(arrayUID);
			}
		}
	}

	@Override
	public void startEvents() {
		if (tempConnection) {
			return;
		}
		// start the events collection for this array
		startEventsConnector();

		// register the array to be processed by the events handler
		TPDEventsHandler.getInstance().addArray(super.getArrayUID(),
				super.getArrayName(), super.getArrayID());
	}

	/**
	 * Synchronized so that two concurrent starts do not both create an events connector. Events
	 * are not started while the socket factory is disconnecting.
	 */
	private synchronized void startEventsConnector() {
		if (tempConnection) {
			return;
		}
		if (cliSocketFactory.isDisconnecting()) {
			return;
		}

		try {
			// extract connection and user login information
			TPDCommInfo serverInfo = cliSocketFactory.getCommInfo();
			TPDArrayUser user = super.getUser();

			eventsConnector = new TPDEventsTpdTclConnector(serverInfo);

			// start the data collection
			eventsConnector.startCollection();

			// Connect the registered SPEventService, if any, for this user
			if (spEventServiceIfc != null) {
				spEventServiceIfc.connect(serverInfo, user.getName(),
						user.getPassword());
			}
			eventsConnector.addListener(TPDEventsHandler.getInstance());
		} catch (Exception ex) {
			logger.error(getIpAddress() + ":" + ex);
		}
	}

	@Override
	public void stopEvents() {
		if (tempConnection) {
			return;
		}
		// stop the events connector and remove the array from the events
		// handler
		stopEventsConnector();
		TPDEventsHandler.getInstance().removeArray(this.getArrayUID());
	}

	private void stopEventsConnector() {
		if (tempConnection) {
			return;
		}

		if (spEventServiceIfc != null) {
			// Drop the event service connection
			TPDCommInfo serverInfo = cliSocketFactory.getCommInfo();

			spEventServiceIfc.disconnect(serverInfo);
		}
		// Stops collection and detaches the handler before clearing the field, so no further
		// events reach TPDEventsHandler for this connector.
		if (eventsConnector != null) {
			eventsConnector.stopCollection();
			eventsConnector.removeListener(TPDEventsHandler.getInstance());

			eventsConnector = null;
		}
	}

	@Override
	public List<TPDXlatType> getAvailableXlatValues(String xlatMapName) {
		return this.getTclXlatDataTracker().getXlats(xlatMapName, true);
	}

	/**
	 * Is this parameter allowed for the operation?
	 * 
	 * @param opName
	 *            operation name
	 * @param subCmd1
	 *            1st sub command
	 * @param subCmd2
	 *            2nd sub command
	 * @param paramName
	 *            parameter name
	 */
	@Override
	public boolean isAllowed(String opName, String subCmd1, String subCmd2,
			String paramName) {
		return TPDCliDataTranslator.isAllowed(getArrayUID(), opName, subCmd1,
				subCmd2, paramName);
	}

	/**
	 * Retrieve the parameter value for the operation
	 * 
	 * @param opName
	 *            Operation name
	 * @param subCmd1
	 *            1st sub command
	 * @param subCmd2
	 *            2nd sub command
	 * @param paramName
	 *            Parameter name
	 */
	@Override
	public Object getParameterValue(String opName, String subCmd1,
			String subCmd2, String paramName) {
		return TPDCliDataTranslator.getParameterValue(getArrayUID(), opName,
				subCmd1, subCmd2, paramName);
	}

	/**
	 * Retrieve the xlats catalog for the version of the array we are connected
	 * to, given locale
	 */
	@Override
	public ImmutableTable<String, BigInteger, String> getXlatsCatalog(
			ArrayLocale locale) {
		return this.getTclXlatDataTracker().getXlatsCatalog(locale);
	}

	/**
	 * Retrieve unity catalog map for the version of the array we are connected
	 * to, given locale; falls back to English if there is no catalog for the
	 * locale
	 */
	@Override
	public ImmutableMap<String, String> getUnityCatalog(ArrayLocale locale) {
		// Falls back to the English catalog when no catalog exists for the requested locale.
		if (!this.getTclXlatDataTracker().hasCatalog(locale)) {
			return this.getTclXlatDataTracker().getUnityCatalog(ArrayLocale.ENGLISH);
		}

		return getTclXlatDataTracker().getUnityCatalog(locale);
	}

	/**
	 * Retrieve operator level translation key/value for a given xlat map/table
	 * name and translation value type.
	 * 
	 * @param xlatMapName
	 *            Map or table to access
	 * @param actual
	 *            Actual value
	 */
	@Override
	public TPDOpXlatType getOpXlatValue(String xlatMapName, BigInteger actual) {
		return this.getTclXlatDataTracker().getOpXlat(xlatMapName, actual);
	}

	/**
	 * Does this property exist as part of given command?
	 * 
	 * @param ifcCommand
	 *            command name
	 * @param ifcProperty
	 *            property name
	 * @return true/false indicating if property exists
	 */
	@Override
	public boolean isIfcHasProperty(String ifcCommand, String ifcProperty) {
		return this.getTclIfcDataTracker().hasInterfaceIndex(ifcCommand,
				ifcProperty);
	}

	/**
	 * Return a list of schedule commands from the authorization tracker
	 */
	@Override
	public List<String> getScheduleCommands() {
		return getTclAuthTracker().getSchedulerOperations();
	}

	/**
	 * Set up operation permission for user on this array
	 * 
	 * @throws TPDConnectionException
	 */
	@Override
	public void setUserOperationPermMap(String userName)
			throws TPDConnectionException {

		Map<String, TPDTclAuthDataTracker.OperationPermission> operationPermMap = this
				.makeOpPermissions();
		// An empty or null permission map is only logged and is still stored for the user.
		if (TPDMapUtil.nullOrEmpty(operationPermMap)) {
			logger.error("operationPermMap null or empty in setUserOperationPermMap");
		}
		getUserSessionTracker().setUserOperationPermMap(userName,
				operationPermMap);
	}

	/**
	 * Return the TPDStorageArray object representing the storage array which
	 * this object connects to.
	 */
	@Override
	@Nullable
	public TPDStorageArray getArray() {
		// The socket is closed when the try block ends, returning it to the factory.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			return getArray(cliSocket);
		}
	}

	/**
	 * Return the TPDStorageArray object representing the storage array.
	 * @param cliSocket - The socket used to get the data.
	 * @return the TPDStorageArray object representing the storage array or null
	 *         if the system or version information could not be read.
	 */
	@Nullable
	public TPDStorageArray getArray(TPDCliSocket cliSocket) {

		TPDCliResponse getsys;
		TPDCliResponse getversion;
		TPDCliResponse getlicense;
		TPDCliResponse getlicenseraw;
		TPDCliResponse getnet;
		TPDStorageArray array = null;

		getsys = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SYS);

		// Without system data no array is built, and null is returned without sending any further
		// commands.
		if (getsys == null || !getsys.isStateOK()) {
			// The first command failed; skip all the rest and return null
		} else {

			TclObjectList getsysList = getsys.getObjectList(0);

			getversion = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VERSION
					.build());

			// A null or empty version response also gives null. A non-OK but non-empty response is
			// only logged, and its objects are still used.
			if (getversion == null) {
				return null;
			} else if (getversion.isEmpty()) {
				return null;
			} else if (!getversion.isStateOK()) {
				logger.error(getIpAddress() + ":" + getversion.toString());
			}

			boolean goldenLicense = false;

			TclObjectList getlicenseList = null;
			// issue a command like: GET_LICENSE
			getlicense = cliSocket
					.sendCommandQuiet(TclPrebuiltCommands.GET_LICENSE);

			// A failed GET_LICENSE whose message starts with "Golden" marks a golden license. Its
			// object list is kept, and the raw license query is skipped.
			if (getlicense != null && !getlicense.isStateOK()) {
				// Determine if this was because of a golden master license
				String temp = getlicense.getObjectList(0)
						.toStringNoBrackets(false);

				if (!temp.startsWith("Golden")) {
					logger.error(getIpAddress() + ":" + temp);
				} else {
					goldenLicense = true;
					getlicenseList = getlicense.getObjectList(0);
				}
			} else if (getlicense != null) {
				getlicenseList = getlicense.getObjectList(0);
			}

			TclObjectList getlicrawList = null;
			// issue a command like: GET_RAW_LICENSE
			// skipped for a golden license
			if (!goldenLicense) {
				getlicenseraw = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_RAW_LICENSE);
				if (getlicenseraw != null && !getlicenseraw.isStateOK()) {

					logger.error(getIpAddress() + ":"
							+ getlicenseraw.toStringNoBrackets());

				} else if (getlicenseraw != null) {
					getlicrawList = getlicenseraw.getObjectList(0);

				}
			}

			TclObjectList getnetList = null;
			// issue a command like: GET_NET
			getnet = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_NET);

			// License and network failures are logged only; the matching list stays null and
			// createStorageArray must accept that.
			if (getnet != null && !getnet.isStateOK()) {
				logger.error(getIpAddress() + ":"
						+ getnet.toStringNoBrackets());
			} else if (getnet != null) {
				getnetList = getnet.getObjectList(0);
			}

			// create the TPDStorageArray object
			List<TclObjectList> versionsList = getversion.getObjectsList();
			array = createStorageArray(getsysList, versionsList,
					goldenLicense, getlicenseList, getlicrawList, getnetList);
			if (array != null) {
				array.setParameters(getSystemParameters(cliSocket));
			}
		}

		return array;
	}

	/**
	 * The array's system parameters: getsys -showsysobjs lists them in sysparms as {name value} pairs, each named as
	 * setsys sets it. Null when the array lists none.
	 */
	private TPDSystemParameters getSystemParameters(TPDCliSocket cliSocket) {
		TPDCliResponse getsys = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SYS_OBJS);
		if (getsys == null || !getsys.isStateOK() || getsys.isEmpty()) {
			return null;
		}
		TclObjectList sysParamsList = TclXlatUtil.getObjectList(getTclIfcDataTracker(), getsys.getObjectList(0),
				"getsysInd", "sysparms");
		if (sysParamsList == null) {
			return null;
		}
		TPDSystemParameters params = new TPDSystemParameters();
		for (Map.Entry<String, String> param : TclXlatUtil.getMapOfStrings(sysParamsList).entrySet()) {
			String value = param.getValue();
			boolean on = TclObjectList.parseBoolean(value);
			switch (param.getKey()) {
				case "RawSpaceAlertFC": params.setRawSpaceAlertFC(NumberUtils.toLong(value, -1)); break;
				case "RawSpaceAlertNL": params.setRawSpaceAlertNL(NumberUtils.toLong(value, -1)); break;
				case "RawSpaceAlertSSD": params.setRawSpaceAlertSSD(NumberUtils.toLong(value, -1)); break;
				case "RemoteSyslog": params.setRemoteSysLog(on); break;
				case "RemoteSyslogHost": params.setRemoteSysLogHost(value); break;
				case "CopySpaceReclaim": params.setCopySpaceReclaim(on); break;
				case "VVRetentionTimeMax": params.setMaxVolumeRetention(NumberUtils.toLong(value, -1)); break;
				case "SparingAlgorithm": params.setSparingAlgorithm(value); break;
				case "AllowR5OnNLDrives": params.setAllowR5OnNLDrives(on); break;
				case "AllowR5OnFCDrives": params.setAllowR5OnFCDrives(on); break;
				case "AllowR0": params.setAllowR0(on); break;
				case "DisableDedup": params.setDisableDedup(on); break;
				case "HostDIF": params.setHostDIF(on); break;
				case "HostDIFTemplate": params.setHostDIFTemplate(value); break;
				case "OverProvRatioLimit": params.setOverprovRatioLimit(NumberUtils.toFloat(value, -1f)); break;
				case "OverProvRatioWarning": params.setOverprovRatioWarning(NumberUtils.toFloat(value, -1f)); break;
				case "AllowWrtbackSingleNode": params.setAllowWrtbackSingleNode(NumberUtils.toLong(value, -1)); break;
				case "AllowWrtbackUpgrade": params.setAllowWrtbackUpgrade(NumberUtils.toLong(value, -1)); break;
				case "PersonaProfile": params.setPersonaProfile(value); break;
				default: break;
			}
		}
		return params;
	}

	/*
	 * Determines whether the system parameters are still the factory default
	 * prebuilt package.
	 * 
	 * @return true or false
	 */
	@Override
	public boolean isSystemParamsDefault() {

		boolean isFactoryDefault = false;
		TPDCliResponse getsys = sendCommandQuiet(TclDynamicCommands.GET_SYS_NOPSBAT
				.build());
		// A failed query reports false, meaning the parameters are treated as not factory default.
		if (getsys == null || !getsys.isStateOK()) {
			// The command failed; report false.
		} else {
			TclObjectList getsysObjectlist = getsys.getObjectList(0);
			// Factory default is the inverse of the syspcfg flag in the getsys result.
			isFactoryDefault = !TclXlatUtil.getBoolean(getTclIfcDataTracker(),
					getsysObjectlist, "getsysInd", "syspcfg");
		}
		return isFactoryDefault;

	}

	/**
	 * Get all the cages on this array.
	 * 
	 * @return List of TPDDriveCage objects
	 */
	@Override
	public List<TPDDriveCage> getCages() {
		String arrayUID = getArrayUID();
		TPDCliResponse getcage;

		// Without an array UID no command is sent; null, not an empty list, is returned. A failed
		// GET_CAGE also returns null.
		if (arrayUID == null)
			return null;

		getcage = sendCommandQuiet(TclPrebuiltCommands.GET_CAGE);
		if (getcage != null && getcage.isStateOK()) {
			return this.createCages(getcage.getObjectsList(), arrayUID);
		}

		return null;
	}

	/**
	 * Get the nodes on the StorageArray
	 */
	@Override
	public List<TPDControllerNode> getNodes() {
		return getNodes(true, true); // Always get both nodes and env status
	}

	/**
	 * Get the nodes on the StorageArray for Inform OS upgrade purposes.
	 */
	public List<TPDControllerNode> getNodesForInformOSUpgrades() {
		return getNodes(true, true); // We do need env. status so will get both
										// nodes and env. status
	}

    @Override
    public Map<TPDPortType, List<TPDPort>> getPorts(final TPDPortType type) {

        // RCFC and FCoE lists are only fetched to help filter FC ports and are never returned
        // under their own key, so asking for them directly is rejected.
        if (type == TPDPortType.RCFC || type == TPDPortType.FCOE) {
            throw new RuntimeException("Invalid port type passed " + type.toString());
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            List<TclObjectList> getportList = null;
            List<TclObjectList> getrcfcList = null;
            List<TclObjectList> getfcoeList = null;
            /* get port info needed for FC or CNA or SAS or ALL types */
            if (type == TPDPortType.FC || type == TPDPortType.CNA || type == TPDPortType.SAS || type == TPDPortType.UNKNOWN) {
                TclServerCommand getportCmd = TclPrebuiltCommands.GET_PORT;

                // Arrays at 3.1.2 or later support the variant of the port command that also
                // returns SFP data.
                if (super.isValidVersion("3.1" + ".2", null)) {
                    getportCmd = TclPrebuiltCommands.GET_PORT_SFP;
                }

                TPDCliResponse getport = cliSocket.sendCommandQuiet(getportCmd);
                if (getport != null && getport.isStateOK()) {
                    getportList = getport.getObjectsList();
                }

                TPDCliResponse getrcfc = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_RCFC);
                if (getrcfc != null && getrcfc.isStateOK()) {
                    getrcfcList = getrcfc.getObjectsList();
                }

                if (super.isValidVersion("3.1" + ".1", null)) {
                    // get FCoE ports
                    TPDCliResponse getfcoe = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FCOE);
                    if (getfcoe != null && getfcoe.isStateOK()) {
                        getfcoeList = getfcoe.getObjectsList();
                    }
                }
            }

            /* get iSCSI port info needed for iSCSI or ALL types */
            List<TclObjectList> getiscsiList = null;
            List<TclObjectList> getsessList = null;
            List<TclObjectList> getvlanList = null;
            if (type == TPDPortType.ISCSI || type == TPDPortType.UNKNOWN) {
                TPDCliResponse getiscsi = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_ISCSI_PORT);
                if (getiscsi != null && getiscsi.isStateOK()) {
                    getiscsiList = getiscsi.getObjectsList();
                }

                TPDCliResponse getsess = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_ISCSI_SESSION);
                if (getsess != null && getsess.isStateOK()) {
                    getsessList = getsess.getObjectsList();
                }

                if (super.isValidVersion("3.2" + ".2", null)) {
                    TPDCliResponse getvlans = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_ISCSI_VLANS);
                    if (getvlans != null && getvlans.isStateOK()) {
                        getvlanList = getvlans.getObjectsList();
                    }
                }
            }

            /* get RCIP port info needed for RCIP or ALL types */
            List<TclObjectList> getrcipList = null;
            TclObjectList getrcList = null;
            if (type == TPDPortType.RCIP || type == TPDPortType.UNKNOWN) {
                TPDCliResponse getrcip = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_RC_PORT);
                if (getrcip != null && getrcip.isStateOK()) {
                    getrcipList = getrcip.getObjectsList();
                }

                // Remote copy settings are only fetched when at least one RC port exists; only the
                // first object of that reply is kept.
                if (getrcipList != null && !getrcipList.isEmpty()) {
                    TPDCliResponse getrc = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_RCOPY);
                    if (getrc != null && getrc.isStateOK() && !getrc.isEmpty()) {
                        getrcList = getrc.getObjectList(0);
                    }
                }
            }

            /* get FS port info needed for FSIP or ALL types */
            List<TclObjectList> getFsPortsList = null;
            if (super.isValidVersion("3.2" + ".1", null) && (type == TPDPortType.FSIP || type == TPDPortType.UNKNOWN)) {
                final TPDCliResponse getfs = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_NONRC_PORT);
                if (getfs != null && getfs.isStateOK()) {
                    getFsPortsList = getfs.getObjectsList();

                    // Non-RC ports with an Intel or DustDevil card that are not of card type "fs"
                    // are also added to the RCIP list. This only happens when RC ports were read
                    // successfully; a null RCIP list drops them, while an empty one still takes
                    // them.
                    for (final TclObjectList fsPort : getFsPortsList) {
                        if (!fsPort.isEmpty()) {
                            // Positions 16 to 18 of a non-RC port entry are read as card type,
                            // vendor and model.
                            final String cardType = fsPort.getString(16);
                            final String vendor = fsPort.getString(17);
                            final String model = fsPort.getString(18);
                            boolean isDustDevilCard = TPDPCICard.isDustDevilCard(vendor, model);
                            if ((org.apache.commons.lang3.StringUtils.startsWith(vendor, "Intel") || isDustDevilCard) &&
                                    !org.apache.commons.lang3.StringUtils.equalsIgnoreCase(cardType, "fs")) {
                                if (getrcipList != null) {
                                    getrcipList.add(fsPort);
                                }
                            }
                        }
                    }
                }
            }

            Map<TPDPortType, List<TPDPort>> portsMap = new HashMap<>();

            /* create all FC, CNA and SAS ports */
            List<TPDPort> allFcCnaSasPorts = null;
            if (getportList != null) {
                allFcCnaSasPorts = createPorts(getportList);
            }

            // FC, CNA and SAS ports all come from the same port list; each filter picks its own
            // type from it. A type whose filtered list is empty gets no entry in the map.
            if (allFcCnaSasPorts != null && (type == TPDPortType.FC || type == TPDPortType.UNKNOWN)) {
                List<TPDPort> ports = filterPortsFC(cliSocket, allFcCnaSasPorts, getrcfcList, getfcoeList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.FC, ports);
                }
            }

            if (allFcCnaSasPorts != null && (type == TPDPortType.CNA || type == TPDPortType.UNKNOWN)) {
                List<TPDPort> ports = filterPortsCNA(cliSocket, allFcCnaSasPorts);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.CNA, ports);
                }
            }

            if (allFcCnaSasPorts != null && (type == TPDPortType.SAS || type == TPDPortType.UNKNOWN)) {
                List<TPDPort> ports = filterPortsSAS(cliSocket, allFcCnaSasPorts);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.SAS, ports);
                }
            }

            if (getiscsiList != null) {
                List<TPDPort> ports = createPortsISCSI(getiscsiList, getsessList, getvlanList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.ISCSI, ports);
                }
            }

            if (getrcipList != null) {
                final List<TPDPort> ports = createPortsRCIP(getrcipList, getrcList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.RCIP, ports);
                }
            }

            if (getFsPortsList != null) {
                final List<TPDPort> ports = createPortsFS(getFsPortsList);
                if (ports != null && !ports.isEmpty()) {
                    setPortInitiators(cliSocket, ports);
                    portsMap.put(TPDPortType.FSIP, ports);
                }
            }

            return portsMap;

        }
    }

    @Override
    public List<TPDSwitch> getSwitches() {
        String arrayUID = getArrayUID();

        // The switch walk depends on FC and RCFC ports already loaded into the data store for this
        // array, and returns null when those are missing.
        TPDStorageArray array = (TPDStorageArray) TPDDataStore.getInstance().get(arrayUID);

        List<TPDFCPort> ports = null;
        if (array != null) {
            ports = array.getFCPorts();
            // This appends into the list returned by getFCPorts, so that list must be a modifiable
            // one.
            ports.addAll(array.getRCFCPorts());
        }

        Set<String> switchNames = new HashSet<>();

        /*
         * The service can not collect the data unless the ports are known
         */
        if (arrayUID == null || ports == null || ports.size() == 0) {
            return null;
        }

        List<TPDSwitch> switches = new ArrayList<>();

        for (TPDFCPort p : ports) {
            TPDCliResponse response = null;

            /*
             * Skip any port that isn't connected via a topology of Point
             */
            if (p.getConnectionType() != null && !p.getConnectionType().equalDescription("Point", false)) {
                continue;
            }

            /*
             * Skip all ports that are Failed Over
             */
            if (p.getFailoverState().equalDescription("failed_over", true)) {
                continue;
            }

            /*
             * Skip if port is not ready
             */
            if (!p.isReady()) {
                continue;
            }

            /*
             * Using a TPDFCPort, get all switch IE objects
             */
            try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
                // A separate socket is opened for each port and for each switch port lookup; only
                // the response is used once the socket is closed.
                response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_FABRIC_IE.get().parameter(p.getLpid()).build());
            }
            if (response != null && response.isStateOK()) {

                /*
                 * Skip any switch name that already is in the list
                 */
                for (TclObjectList objectList : response.getObjectsList()) {
                    TPDSwitch object = XmlObjectTranslator.makeObject(arrayUID, TPDSwitch.class, objectList, getXlatMetaData());

                    /*
                     * Validation: The logical name must not be null or duplicate and the port count must be greater than zero
                     */
                    if (object.getLogicalName() == null || switchNames.contains(object.getLogicalName())
                            || object.getPortCount() <= 0) {
                        continue;
                    }

                    /*
                     * Set the UID of the switch
                     */
                    TPDUidUtil.setUID(arrayUID, object);

                    /*
                     * Using a TPDFCPort, and now a TPDSwitchPort, get the TPDSwitchPort object for all switch port connections
                     */
                    List<TPDSwitchPort> collectedSwitchPorts = new ArrayList<>(object.getPortConnections().size());
                    for (TPDSwitchPort sp : object.getPortConnections()) {
                        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
                            response = cliSocket
                                    .sendCommandQuiet(TclDynamicCommands.GET_FABRIC_PORT.get().parameter(sp.getSwitchPortWWN())
                                            .parameter(p.getLpid()).build());
                        }
                        // Switch ports whose lookup fails are left out, so the connections list
                        // that is stored may be shorter than the one reported by the switch.
                        if (response != null && response.isStateOK()) {
                            TPDSwitchPort switchPort = XmlObjectTranslator.makeObject(arrayUID, TPDSwitchPort.class,
                                    response.getObjectList(0), getXlatMetaData());
                            /*
                             * This object is missing the switch port type, get it from the switch port owner
                             */
                            switchPort.setSwitchPortType(sp.getSwitchPortType());
                            collectedSwitchPorts.add(switchPort);
                        }
                    }
                    object.setPortConnections(collectedSwitchPorts);

                    switches.add(object);
                    switchNames.add(object.getLogicalName());
                }
            }
        }
        return switches;
    }

    private Map<TPDLpid, Boolean> portWasDown = new ConcurrentHashMap<>();
    private Map<TPDLpid, Set<String>> portInitiatorNames = new ConcurrentHashMap<>();

    /**
     * Fills SmartSAN initiator data, only on arrays at version 3.3.1 or later and only for ports
     * whose SmartSAN type short description is exactly "enabled"; other ports are left untouched.
     */
    private void setPortInitiators(final TPDCliSocket cliSocket, final List<TPDPort> ports) {

        if (!isValidVersion("3.3" + ".1", null)) {
            return;
        }

        final TPDTclInterfaceDataTracker ifcTracker = getTclIfcDataTracker();

        for (final TPDPort port : ports) {
            if (port.getSmartSANType() == null || !port.getSmartSANType().getShortDescription().equals("enabled")) {
                continue;
            }

            final boolean pollDetails = isPollInititatorsDetails(cliSocket, ifcTracker, port);

            // Detailed poll (parameter 1) replaces the port's initiators; otherwise the port is
            // flagged to copy initiators it already holds, so the list is not cleared just because
            // no fetch was made.
            if (pollDetails) {
                port.setCopyInititators(false);
                TPDCliResponse response = cliSocket.sendCommandQuiet(
                    TclDynamicCommands.GET_ALL_INITIAT_PORT.get().parameter(port.getLpid()).parameter(1).build());
                if (response != null && response.isStateOK() && !response.isEmpty()) {
                    final List<TPDAllInitiator> initiators =
                            createSmartSanInitiators(response.getObjectsList(), port.getArrayUID());
                    if (!TPDCollectionUtil.nullOrEmpty(initiators)) {
                        port.setInitiators(initiators);
                    }
                }

                // 1 second delay between each port details poll
                try {
                    // Spaces out detailed polls so a run of ports does not send them back to back;
                    // an interruption only cuts the pause short and the loop goes on.
                    TimeUnit.SECONDS.sleep(1);
                }
                catch (InterruptedException e) {
                }
            }
            else {
                port.setCopyInititators(true);
            }

        }
    }

    private boolean isPollInititatorsDetails(final TPDCliSocket cliSocket, final TPDTclInterfaceDataTracker ifcTracker,
            final TPDPort port) {
        boolean pollDetails = false;
        final boolean wasPortDown = portWasDown.getOrDefault(port.getLpid(), true);
        if (wasPortDown && port.isReady()) {
            logger.debug("INITIATORS: PORT WAS DOWN, NOW IT IS UP - " + port.getLpid().toString());
            pollDetails = true;
        }
        // Record the current readiness after the check, so the next call compares against this
        // poll, not an older one.
        portWasDown.put(port.getLpid(), !port.isReady());

        TPDCliResponse response = cliSocket
                .sendCommandQuiet(TclDynamicCommands.GET_ALL_INITIAT_PORT.get().parameter(port.getLpid()).parameter(0).build());
        if (response != null && response.isStateOK()) {
            final int nameIndex = ifcTracker.getInterfaceIndex("getallinitiatorportInd", "initiator,name");
            final Set<String> newInitiatorNames = buildNames(response.getObjectsList(), nameIndex);
            // An lpid with no recorded names compares against an empty set, so a first poll that
            // returns any initiator names is treated as a change.
            final Set<String> oldInitiatorNames = portInitiatorNames.getOrDefault(port.getLpid(), ImmutableSet.of());
            if (!Objects.equals(newInitiatorNames, oldInitiatorNames)) {
                logger.debug("INITIATORS: PORT INITIATORS LIST HAS CHANGED - " + port.getLpid().toString());
                pollDetails = true;
            }
            // Names are only stored when the summary call (parameter 0) succeeds; on a failed
            // response the previous set is kept and only the down-to-up transition can trigger a
            // detailed poll.
            portInitiatorNames.put(port.getLpid(), newInitiatorNames);
        }
        return pollDetails;
    }

    /**
     * Returns null when the portdev query fails or is empty, and a possibly empty list otherwise.
     * The first reply entry holds counts only, so it is skipped.
     */
    private List<BigInteger> getRemotePortWWNs(TPDCliSocket cliSocket, TPDLpid lpid) {

        List<BigInteger> remotePortWWNs = new ArrayList<>();

        TPDCliResponse getportdev = cliSocket
                .sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_ALL.get().objectName(lpid).build());
        if (getportdev != null && getportdev.isStateOK() && !getportdev.isEmpty()) {
            // skip index 0 since it just contains counts
            List<TclObjectList> objectLists = getportdev.getObjectsList();
            objectLists.stream().skip(1).forEach(objectList -> {
                BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList,
                        "getportdevInd", "portwwn");
                if (remotePortWWN != null) {
                    remotePortWWNs.add(remotePortWWN);
                }
            });
        } else {
            return null;
        }

        return remotePortWWNs;
    }

    /**
     * The size is taken from the fifth whitespace-separated field of the first staging listing
     * line that contains the package name. For example, "-rw-r--r-- 1 root root 52428800 pkg.tgz"
     * gives 52428800. The result is -1 when no line matches. A matching line with fewer than five
     * fields makes the index lookup throw an out-of-bounds error, not a TPDException.
     */
    @Override
    public long getPackageSizeInBytes(long node, String packageName) throws TPDException {
        // Default value to signify file size was not found (i.e. Check for result > -1)
        long sizeInBytes = -1;

        TPDCliResponse getFileSizes = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            getFileSizes = cliSocket.sendCommandQuiet(
                    TclDynamicCommands.SHOW_FILE.get().parameter(node).parameter("/common/staging").build());
        }

        // If response is good, parse for containing string
        if (getFileSizes == null || getFileSizes.isEmpty() || !getFileSizes.isStateOK()) {
            throw new TPDException("Unknown internal error while reading package size on the array.");
        }

        // Sanitize string return
        String dataString = getFileSizes.toStringNoBrackets();
        for (String line : dataString.split("\n")) {
            // Remove whitespace before and after the line
            line = line.trim();

            // Found our file!
            if (line.contains(packageName)) {
                try {
                    sizeInBytes = Long.parseLong(line.split("\\s+")[4]);
                    break; // Exit after we find the package we were looking for
                }
                catch (NumberFormatException e) {
                    throw new TPDException("Unexpected data format while reading package size on the array.");
                }
            }
        }

        return sizeInBytes;
    }

    @Override
    public List<BigInteger> getRemotePortWWNs(TPDLpid lpid) {
        List<BigInteger> remotePortWWNs = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            remotePortWWNs = getRemotePortWWNs(cliSocket, lpid);
        }
        return remotePortWWNs;
    }

    protected Map<TPDLpid, UpdatingValue<List<BigInteger>>> updatingRemotePortWWNs = new ConcurrentHashMap<>();

    /**
     * Index positions used when reading the nested capacity lists: position 0 is the domain, and
     * position 1 holds the per-device-type entries, each a pair of device type and data.
     */
    private static final int CAPACITY_INDEX_DOMAIN = 0;

    private static final int CAPACITY_INDEX_DOMAIN_PERDEVTYPE = 1;
    private static final int CAPACITY_INDEX_DOMAIN_PERDEVTYPE_DEVTYPE = 0;
    private static final int CAPACITY_INDEX_DOMAIN_PERDEVTYPE_DATA = 1;

    protected class RemotePortWWNs implements UpdatingValue.ExceptionalSupplier<List<BigInteger>> {

        TPDLpid lpid;

        RemotePortWWNs(TPDLpid lpid) {
            this.lpid = lpid;
        }

        @Override
        public List<BigInteger> get() {
            return getRemotePortWWNs(lpid);
        }
    }

    @Override
    public List<BigInteger> getCachedRemotePortWWNs(final TPDLpid llpid) {
        // One updating value is created for each lpid and reused on later calls; the cached value
        // is built through the public lookup, which opens its own socket.
        UpdatingValue<List<BigInteger>> updateRemotePortWWNs = updatingRemotePortWWNs.computeIfAbsent(llpid, key -> {
            return UpdatingValue.create(new RemotePortWWNs(llpid), "RemovePortWWNs",
                    getCommInfo().getConnectionIP());
        });

        try {
            // An empty result and an IOException both give null to the caller.
            return updateRemotePortWWNs.getLatestValue().orElse(null);
        } catch (IOException e) {
        }
        // Unexpected.
        return null;
    }

    /**
     * Shares one socket for every lpid; lpids whose query fails get no entry in the map, while
     * those with no devices map to an empty list.
     */
    @Override
    public Map<TPDLpid, List<BigInteger>> getRemotePortWWNs(List<TPDLpid> portLpidList) {

        Map<TPDLpid, List<BigInteger>> retMap = new HashMap<TPDLpid, List<BigInteger>>();

        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            for (TPDLpid lpid : portLpidList) {
                List<BigInteger> remotePortWWNs = getRemotePortWWNs(cliSocket, lpid);
                if (remotePortWWNs != null) {
                    retMap.put(lpid, remotePortWWNs);
                }
            }
        }

        return retMap;
    }
    
    /**
     * Unlike the ALL variant, a reply holding a single entry is taken to mean no devices and
     * returns null, and when there is more than one entry, every entry, the first included, is
     * scanned for a port WWN.
     */
    private List<BigInteger> getRemotePortWWNsNS(TPDCliSocket cliSocket, TPDLpid lpid) {

        List<BigInteger> remotePortWWNs = new ArrayList<>();

        TPDCliResponse getportdev = cliSocket
                .sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_NS.get().objectName(lpid.toString()).build());
        if (getportdev != null && getportdev.isStateOK() && !getportdev.isEmpty()) {
            if (getportdev.getObjectsListSize() == 1) {
                return null;
            }
            List<TclObjectList> objectLists = getportdev.getObjectsList();
            
            for (TclObjectList objectList : objectLists) {
                BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList,
                        "getportdevInd", "portwwn");
                if (remotePortWWN != null) {
                    remotePortWWNs.add(remotePortWWN);
                }
            }
            
        } else {
            return null;
        }

        return remotePortWWNs;
    }

	@Override
	public Map<TPDLpid, List<BigInteger>> getRemotePortWWNsNS(List<TPDLpid> lpids) {
		Map<TPDLpid, List<BigInteger>> retMap = new HashMap<>();
		List<BigInteger> remotePortWWNs;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			for (TPDLpid lpid : lpids) {
				remotePortWWNs = getRemotePortWWNsNS(cliSocket, lpid);
				// A null result means the command failed or returned nothing, so each port gets
				// one more attempt on the same socket. Ports that still fail are left out of the
				// map.
				if (remotePortWWNs == null) { //retry once
					remotePortWWNs = getRemotePortWWNsNS(cliSocket, lpid);
				}
				if (remotePortWWNs != null) {
					retMap.put(lpid, remotePortWWNs);
				}
			}
		}
		return retMap;
	}

	/**
	 * Returns null when the command fails or returns no rows. Otherwise it maps each virtual port
	 * WWN to the remote port WWNs seen behind it, in response order.
	 */
	private Map<BigInteger, List<BigInteger>> getRemoteVPortWWNs(TPDCliSocket cliSocket, TPDLpid lpid) {
		Map<BigInteger, List<BigInteger>> remotePortWWNsMap = new HashMap<>();

		//getportdev -all <port>
		TPDCliResponse getportdev = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_ALL.get().objectName(lpid).build());
		if (getportdev == null || !getportdev.isStateOK() || getportdev.isEmpty()) {
			return null;
		}

		//iterate the getportdev responses
		List<TclObjectList> objectLists = getportdev.getObjectsList();
		for (TclObjectList objectList : objectLists) {
			BigInteger virtualPortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList, "getportdevInd", "vpwwn");
			BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), objectList, "getportdevInd", "portwwn");

			// Rows missing either WWN are skipped, so a virtual WWN with no complete row never
			// gets a key.
			if (remotePortWWN != null && virtualPortWWN != null) {
				if (!remotePortWWNsMap.containsKey(virtualPortWWN)) {
					remotePortWWNsMap.put(virtualPortWWN, new ArrayList<BigInteger>());
				}
				remotePortWWNsMap.get(virtualPortWWN).add(remotePortWWN);
			}

		}

		return remotePortWWNsMap;
	}

	@Override
	public Map<BigInteger, List<BigInteger>> getRemoteVPortWWNs(TPDLpid lpid) {
		Map<BigInteger, List<BigInteger>> remotePortWWNsMap = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			remotePortWWNsMap = getRemoteVPortWWNs(cliSocket, lpid);
		}
		return remotePortWWNsMap;
	}

	@Override
	public Map<TPDLpid, Map<BigInteger, List<BigInteger>>> getRemoteVPortWWNs(List<TPDLpid> portLpidList) {
		Map<TPDLpid, Map<BigInteger, List<BigInteger>>> retMap = new HashMap<>();
		Map<BigInteger, List<BigInteger>> remotePortWWNsMap;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			for (TPDLpid lpid : portLpidList) {
				remotePortWWNsMap = getRemoteVPortWWNs(cliSocket, lpid);
				// Ports whose query failed are omitted rather than mapped to null, so callers must
				// check for a missing key.
				if (remotePortWWNsMap != null) {
					retMap.put(lpid, remotePortWWNsMap);
				}
			}
		}
		return retMap;
	}

	
	/**
	 * Returns null when the array UID is unknown or the getpd command fails.
	 */
	@Override
	public List<TPDSystemDisk> getDisks() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse getpd = sendCommandQuiet(TclDynamicCommands.GET_PD.build());
		if (getpd != null && getpd.isStateOK()) {
			return createSysDisks(getpd.getObjectsList(), arrayUID);
		}
		return null;
	}

	@Override
	public List<TPDNetPort> getNetPorts() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse getnet = sendCommandQuiet(TclPrebuiltCommands.GET_NET);
		if (getnet != null && getnet.isStateOK()) {
			// Only the first object list of the getnet response is translated.
			return createNetPorts(getnet.getObjectList(0), arrayUID);
		}
		return null;
	}


	@Override
	public List<TPDPortLESB> getPortLESB(TPDLpid lpid) {
		TPDCliResponse getportlesb = sendCommandQuiet(TclDynamicCommands.GET_PORT_LESB.get().objectName(lpid).build());
		if (getportlesb != null && getportlesb.isStateOK()) {
			return createPortLESB(getportlesb.getObjectsList(), lpid);
		}
		return null;
	}

	@Override//Can return null if not available on a particular platform
	public Table<String, TPDDevType, TPDCapacity> getAllCapacity() {
		// The table is keyed by domain name and device type. A later row with the same pair
		// replaces the earlier one.
		Table<String, TPDDevType, TPDCapacity> all = HashBasedTable.create();
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse getsys = sendCommandQuiet(TclPrebuiltCommands.GET_SYS_CAPACITY);
		if (getsys == null || !getsys.isStateOK() || getsys.isEmpty()) {
			return null;
		}

		//TODO See if we should improve valid devType checking
		List<TPDDevType> availableDevTypes = super.getAvailableDevType();
		List<TclObjectList> domainCapacityLists = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getsys.getObjectList(0), "getsysInd", "capacity");

		if (domainCapacityLists == null) {
			return null;
		}

		domainCapacityLists.forEach((domainCapacityList) -> {
			boolean domainCapacity = true;
			String domainName = domainCapacityList.getName(0);

			// A "NODOMAIN" row carries the system-wide totals: it is flagged as not a domain
			// capacity and stored under the overall-domain key further down.
			if (TPDStringUtil.nonNullEquals(domainName, "NODOMAIN")) {
				domainCapacity = false;
				domainName = null;
			}
			else if (domainName == null) {
				domainName = TPDDomain.NAME_NONE;
			}

			// Index 0 of each domain list holds the domain name, so the per-device-type sublists
			// start at index 1.
			for (int j = 1; j < domainCapacityList.getPropertiesCount(); j++) {
				TclObjectList perDevTypeList = domainCapacityList.getList(j);
				if (perDevTypeList != null) {
					String devTypeTxt = perDevTypeList.getName(0);
					TPDDevType devType = getCapacityDevType(devTypeTxt);
					// UNKNOWN is the "SUM" summary row and is kept even though it never appears in
					// the available device types. Any other type is kept only when the array
					// reports it as available.
					if (devType != null && (devType == TPDDevType.UNKNOWN || availableDevTypes.contains(devType))) {
						// Each per-device-type list holds the type name at index 0 and its
						// capacity data list at index 1.
						TclObjectList perDevTypeDataList = perDevTypeList.getList(1);
						if (perDevTypeDataList != null) {
							TPDCapacity capacity = XmlObjectTranslator.makeObject(arrayUID, TPDCapacity.class, perDevTypeDataList, getXlatMetaData());
							capacity.setDevType(devType);
							capacity.setDomain(domainName);
							capacity.setDomainCapacity(domainCapacity);
							capacity.setArrayUID(arrayUID);
							TPDUidUtil.setUID(arrayUID, capacity);

							// A null domain name can only come from the "NODOMAIN" row, because a
							// missing name was already replaced by TPDDomain.NAME_NONE above.
							if (domainName == null) {
								all.put("SYSTEM_###_OVERALL_DOMAIN", devType, capacity);
							}
							else if(!domainName.trim().isEmpty()){
								all.put(domainName, devType, capacity);
							}
						}
					}
				}
			}
		});
		return all;
	}

	/**
	 * Always returns null; getAllCapacity supplies capacity data instead.
	 */
	@Override
	@Deprecated
	public List<TPDCapacity> getCapacity() {
		return null;
	}

	/**
	 * Always returns null; domain capacities appear as rows of getAllCapacity.
	 */
	@Override
	@Deprecated
	public List<TPDBaseObject> getDomainCapacity() {
		return null;
	}

	/**
	 * Maps the device-type text of a capacity row. Unrecognised text returns null so that row is
	 * skipped, while "SUM" becomes UNKNOWN so the summary row is kept.
	 */
	private TPDDevType getCapacityDevType(String devTypeTxt) {
		if (devTypeTxt == null) {
			return null;
		}
		switch (devTypeTxt) {
			case "FC":
				return TPDDevType.FC;
			case "NL":
				return TPDDevType.NL;
			case "SSD":
				return TPDDevType.SSD;
			case "SUM":
				// "SUM" value belongs to devtype value of Summary Capacity Row
				return TPDDevType.UNKNOWN;
			default:
				return null;
		}
	}

	@Override
	public List<TPDPortPersona> getPortPersona() {
		return getTclPersonaTracker().getPortPersonas(false);
	}

	@Override
	public List<TPDHost> getHosts() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = null;
		List<TclObjectList> gethostsetList = null;
		
		// Both commands share one socket that is closed before the responses are translated. A
		// failed gethostset only leaves the host-set list null, and the hosts are still returned.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			gethost = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_HOST_VERBOSE.build());
			if (super.isValidVersion("2.3.1", null)) { // gethostset command available in 2.3.1+
				TPDCliResponse gethostset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
				if (gethostset != null && gethostset.isStateOK()) {
					gethostsetList = gethostset.getObjectsList();
				}
			}
		}

		if (gethost != null && gethost.isStateOK()) {
			return createHosts(gethost.getObjectsList(), gethostsetList, arrayUID);
		}
		return null;
	}

	@Override
	public TPDHost getHost(String hostName) {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = null;
		List<TclObjectList> gethostsetList = null;
		
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			gethost = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_HOST_VERBOSE.get().objectName(hostName).build());
			if (super.isValidVersion("2.3.1", null)) { // gethostset command available in 2.3.1+
				TPDCliResponse gethostset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
				if (gethostset != null && gethostset.isStateOK()) {
					gethostsetList = gethostset.getObjectsList();
				}
			}
		}

		if (gethost != null && gethost.isStateOK()) {
			List<TPDHost> objs = createHosts(gethost.getObjectsList(), gethostsetList, arrayUID);
			// The host name filters the command to one host, so only the first created host is
			// returned. An empty result becomes null.
			if(objs == null || objs.size() == 0){
				return null;
			}
			return objs.get(0);
		}
		return null;
	}

	@Override
	public List<TPDHostPersona> getHostPersona() {
		return getTclPersonaTracker().getHostPersonas();
	}

	@Override
	public List<TPDHostOsPersona> getHostOs2PersonaList() {
		return getTclPersonaTracker().getHostOsPersonaMapping();
	}

	@Override
	public List<TPDHostPath> getHostPaths() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = sendCommandQuiet(TclDynamicCommands.GET_HOST.build());
		if (gethost != null && gethost.isStateOK()) {
			return createHostPaths(gethost.getObjectsList(), arrayUID);
		}
		return null;
	}

	@Override
	public List<TPDHostAgent> getHostAgents() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = sendCommandQuiet(TclDynamicCommands.GET_HOST.build());
		if (gethost != null && gethost.isStateOK()) {
			return createHostAgents(gethost.getObjectsList(), arrayUID);
		}
		return null;
	}

	/**
	 * Host, path and agent objects are all built from one verbose gethost response. Paths and
	 * agents are added even when empty, and the whole map is null if gethost fails.
	 */
	@Override
    @SuppressWarnings({"unchecked"})
	public <T extends TPDBaseObject> Map<Class, List<T>> getBatchedHostData() {
        Map<Class, List<T>> map = null;
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse gethost = null;
		List<TclObjectList> gethostsetList = null;
		
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			gethost = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_HOST_VERBOSE.build());
			if (super.isValidVersion("2.3.1", null)) { // gethostset command available in 2.3.1+
				TPDCliResponse gethostset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
				if (gethostset != null && gethostset.isStateOK()) {
					gethostsetList = gethostset.getObjectsList();
				}
			}
		}

		if (gethost != null && gethost.isStateOK()) {
			map = new HashMap<>();
			List<TPDHost> hosts = createHosts(gethost.getObjectsList(), gethostsetList, arrayUID);
			map.put(TPDHost.class, (List<T>)TPDCollectionUtil.convert(hosts));
			List<TPDHostPath> paths = createHostPaths(gethost.getObjectsList(), arrayUID);
			// The paths go in even when none are left, so the poll job drops the cached ones.
			map.put(TPDHostPath.class, (List<T>)paths);
			// The agents go in even when none are left, so the poll job drops the cached ones.
			List<TPDHostAgent> agents = createHostAgents(gethost.getObjectsList(), arrayUID);
			map.put(TPDHostAgent.class, (List<T>)agents);
		}
		
        return map;
    }

	@Override
	public List<TPDVlun> getVluns(boolean active) {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		if (isValidVersion("3.1.3.60", null)) {
			return getVlunsScaled(arrayUID, active);
		}
		return getVluns(arrayUID, active);
	}

	private List<TPDVlun> getVluns(String arrayUID, boolean active) {
		TPDCliResponse getvlun = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			getvlun = cliSocket.sendCommandQuiet(active ? TclDynamicCommands.GET_VLUN_ACTIVE.build() : TclDynamicCommands.GET_VLUN_TEMPLATE.build());
			if (getvlun == null || !getvlun.isStateOK()) {
				return null;
			}

			ObjectsCreator<TPDVlun> objectsCreator = new VlunsCreator(arrayUID, getXlatMetaData());
			List<TPDVlun> objects = objectsCreator.makeObjects(getvlun.getObjectsList());
			setUIDs(cliSocket, objects, arrayUID);
			return objects;
		}
	}

	private List<TPDVlun> getVlunsScaled(String arrayUID, boolean active) {
		return getVlunsScaled(arrayUID, active, false);
	}

	private List<TPDVlun> getVlunsScaled(String arrayUID, boolean active, boolean vvolVlun) {
		List<TPDVlun> totalObjects = new ArrayList<>();
		long cursorId = 0;
		TPDCliResponse getvlun = null;
		ObjectsCreator<TPDVlun> objectsCreator = new VlunsCreator(arrayUID, getXlatMetaData());
		
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			// page through the results until the server returns a zero cursor
			do {
				TclServerCommand command = formatGetVlunsCommand(active, vvolVlun, objectsCreator.getSlicingFields(), cursorId);
				getvlun = cliSocket.sendCommandQuiet(command);
				if (getvlun != null && getvlun.isStateOK()) {
					List<TclObjectList> objectsLists = getvlun.getObjectsList();

					//TODO - refactor
					if (objectsLists != null && !objectsLists.isEmpty()) {
						TclObjectList objectsList = objectsLists.get(0);
						List<TPDVlun> objects = objectsCreator.makeObjects(objectsList.getLists(0));
						if (!objects.isEmpty()) {
							setUIDs(cliSocket, objects, arrayUID);
							totalObjects.addAll(objects);
						}
						// Element 1 of the first object list holds the next cursor. If a page has
						// no object lists, the cursor stays unchanged and the same command is sent
						// again.
						cursorId = objectsList.getLong(1);
					}
				} else {
					return null;
				}
			}
			while (cursorId != 0);
		}
		
		return totalObjects;
	}


	/**
	 * Volume and host UIDs are looked up on the caller's socket, so this must run while that
	 * socket is still open.
	 */
	private void setUIDs(TPDCliSocket cliSocket, List<TPDVlun> objects, String arrayUID) {

		for (TPDVlun object : objects) {
			TPDUidUtil.setUID(arrayUID, object, getVlunVolumeUID(cliSocket, object.getVolumeName()), getVlunHostUID(cliSocket, object.getHostName()));
		}
	}

	private TclServerCommand formatGetVlunsCommand(boolean active, boolean includeVvol, List<String> slicingFields, long cursorId) {

		TclCommandBuilder command = active ? TclDynamicCommands.GET_VLUN_ACTIVE.get() : TclDynamicCommands.GET_VLUN_TEMPLATE.get();

		// The sub-LUN filter is only added from 3.2.2 on. Older arrays get no filter, so vvolVlun
		// has no effect there.
		if (isValidVersion("3.2.2", null)) {
			if (includeVvol) {
				command.parameter("-filter", "issublun=Yes");
			}
			else {
				command.parameter("-filter", "issublun=No");
			}
		}

		command.slicing(slicingFields, cursorId);
		return command.build();
	}

	@Override
	public List<TPDCpg> getCpgs() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse getcpg = null;
		
		// The CPG creator needs the latest volume scan time per CPG, which is read on the same
		// open socket before the CPGs are translated.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			getcpg = cliSocket.sendCommandQuiet(buildgetcpgcommand());
			if (getcpg != null && getcpg.isStateOK()) {
				CpgsCreator objectCreator = new CpgsCreator(arrayUID, getXlatMetaData(), getLatestVolumeDdrScanTimePerCPG(cliSocket));
				return createCpgs(getcpg.getObjectsList(), arrayUID, objectCreator);
			}
		}
		
		return null;
	}

	@Override
	public List<TPDCpgHistory> getCpgHistory(final String cpgName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		TPDCliResponse getcpghist = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			getcpghist = cliSocket
					.sendCommandQuiet(TclDynamicCommands.GET_SPACE_HIST.get()
							.objectName(cpgName).build());

			// A failed or non-OK reply falls through to the null return after the socket closes.
			if (getcpghist != null && getcpghist.isStateOK()) {

				final List<TPDCpgHistory> objs = new ArrayList<>();

				final List<TclObjectList> cpgsHistList = getcpghist
						.getObjectsList();

				// The creator is built once per call because it issues its own scan-time query on
				// this socket.
				final CpgsCreator objectCreator = new CpgsCreator(arrayUID,
						getXlatMetaData(),
						getLatestVolumeDdrScanTimePerCPG(cliSocket));

				cpgsHistList.forEach((cpgHistData) -> {

					final TPDCpgHistory cpgHistory = new TPDCpgHistory();

					final TclObjectList timecpgData = TclXlatUtil
							.getObjectList(getTclIfcDataTracker(), cpgHistData,
									"getspacehistInd", "timecpg");

					cpgHistory.setTime(
							TclXlatUtil.getCalendar(getTclIfcDataTracker(), timecpgData, "getspacehistInd",
									"timecpg,secs", getTimeZone()));

					final TclObjectList valueList = TclXlatUtil.getObjectList(getTclIfcDataTracker(),
							cpgHistData, "getspacehistInd", "value");

					final TclObjectList cpginfoData = TclXlatUtil.getObjectList(getTclIfcDataTracker(), valueList,
							"getspaceInd", "cpginfo");

					final TPDCpg cpg = createCpg(cpginfoData, arrayUID, objectCreator);

					// Keeps only history entries whose CPG name equals the requested name, so an
					// unknown name gives an empty list, not null.
					if (cpg.getName().equals(cpgName)) {

						cpgHistory.setCpg(cpg);

						objs.add(cpgHistory);
					}
				});

				return objs;
			}
		}

		return null;
	}

	@Override
	public List<TPDVolume> getVolumes() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final VolumesCreator objectCreator = new VolumesCreator(arrayUID,
				getXlatMetaData());

		List<TclObjectList> getvvsetList = null;
		List<TclObjectList> getcpgList = null;
		List<TclObjectList> getvvcpgList = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			// get all vv sets
			if (super.isValidVersion("2.3.1", null)) {

				final TPDCliResponse getvvset = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);

				if (getvvset != null && getvvset.isStateOK()) {

					getvvsetList = getvvset.getObjectsList();
				}
			}

			// get all cpgs
			if (super.isValidVersion(null, "2.2.4")) {

				final TPDCliResponse getcpg = cliSocket
						.sendCommandQuiet(buildgetcpgcommand());

				if (getcpg != null && getcpg.isStateOK()) {

					getcpgList = getcpg.getObjectsList();
				}
			}

			// get all vv cpgs
			if (super.isValidVersion("3.1.1", null)) {

				final TPDCliResponse getvvcpg = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV_CPG.build());

				if (getvvcpg != null && getvvcpg.isStateOK()) {

					getvvcpgList = getvvcpg.getObjectsList();
				}
			}

			if (!objectCreator.hasSlicingFields()) {

				// get all vvs
				final TPDCliResponse getvv = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV.build());

				if (getvv != null && getvv.isStateOK()) {

					return createVolumes(getvv.getObjectsList(), getvvsetList, getcpgList, getvvcpgList, arrayUID,
							objectCreator);
				}
			}
			else {

				final List<TPDVolume> totalObjects = new ArrayList<>();

				long cursorId = 0;

				// Paged fetch: the first request uses cursor 0, and each reply carries the rows in
				// list 0 and the next cursor in element 1. The loop ends once the returned cursor
				// is 0. A successful reply with no object lists leaves the cursor unchanged, so
				// the same page is requested again.
				do {

					final TPDCliResponse getvv = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV.get()
							.slicing(objectCreator.getSlicingFields(), cursorId).build());

					// One failed page discards everything collected so far and returns null rather
					// than a partial list.
					if (getvv == null || !getvv.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getvv.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDVolume> objects = createVolumes(objectsList.getLists(0), getvvsetList,
								getcpgList, getvvcpgList, arrayUID, objectCreator);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						// The next cursor must be read after this page is stored; if it is not 0,
						// the next request resumes from it.
						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}
		}

		return null;
	}

	@Override
	public List<TPDCompactedVolume> getCompactedVolumes() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		List<String> getvvSlicingFields = null;

		if (isValidVersion("3.1.3.60", null)) {

			getvvSlicingFields = getSlicingFields(TPDCompactedVolume.class);
		}

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			if (getvvSlicingFields == null) {

				// get all vvs
				final TPDCliResponse getvv = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV.build());

				if (getvv != null && getvv.isStateOK()) {

					return createCompactVolumes(getvv.getObjectsList(), arrayUID, null);
				}
			}
			else {

				final List<TPDCompactedVolume> totalObjects = new ArrayList<>();

				long cursorId = 0;

				// Same paging contract as the volume fetch: the cursor comes from element 1, rows
				// from list 0, and any failed page makes the whole result null.
				do {

					final TPDCliResponse getvv = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV.get()
							.slicing(getvvSlicingFields, cursorId).build());

					if (getvv == null || !getvv.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getvv.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDCompactedVolume> objects = createCompactVolumes(objectsList.getLists(0), arrayUID,
								getvvSlicingFields);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}

			return null;
		}
	}

	// try-with-resource doesn't need else if null.
	@SuppressWarnings({ "PMD.AvoidDeeplyNestedIfStmts", "PMD.TooManyMethods", "PMD.AvoidRethrowingException",
			"PMD.NPathComplexity" })
	@Override
	public TPDVolume getVolume(final String volumeName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final VolumesCreator objectCreator = new VolumesCreator(arrayUID,
				getXlatMetaData());

		List<TclObjectList> getvvList = null;
		List<TclObjectList> getvvsetList = null;
		List<TclObjectList> getcpgList = null;
		List<TclObjectList> getvvcpgList = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			TPDCliResponse getvv;

			if (objectCreator.hasSlicingFields()) {

				// A cursor of -1 asks for the sliced fields of just the named volume in one reply,
				// with no paging.
				getvv = cliSocket.sendCommandQuiet(
						TclDynamicCommands.GET_VV.get().objectName(volumeName)
								.slicing(objectCreator.getSlicingFields(), -1L).build());
			}
			else {

				// get specified volume
				getvv = cliSocket.sendCommandQuiet(
						TclDynamicCommands.GET_VV.get().objectName(volumeName).build());
			}

			if (getvv == null || !getvv.isStateOK()) {

				return null;
			}

			getvvList = getvv.getObjectsList();

			// get all vv sets
			if (super.isValidVersion("2.3.1", null)) {

				final TPDCliResponse getvvset = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);

				if (getvvset != null && getvvset.isStateOK()) {

					getvvsetList = getvvset.getObjectsList();
				}
			}

			// get all cpgs
			if (super.isValidVersion(null, "2.2.4")) {

				final TPDCliResponse getcpg = cliSocket
						.sendCommandQuiet(buildgetcpgcommand());

				if (getcpg != null && getcpg.isStateOK()) {

					getcpgList = getcpg.getObjectsList();
				}
			}

			// get specified vv cpgs
			if (super.isValidVersion("3.1.1", null)) {

				final TPDCliResponse getvvcpg = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV_CPG.get().objectName(volumeName).build());

				if (getvvcpg != null && getvvcpg.isStateOK()) {

					getvvcpgList = getvvcpg.getObjectsList();
				}
			}
		}

		// The volume is built only after the socket is closed. Anything other than exactly one
		// built volume, including several matches, yields null.
		if (getvvList != null && !getvvList.isEmpty()) {

			final List<TPDVolume> objs = createVolumes(getvvList, getvvsetList, getcpgList, getvvcpgList, arrayUID,
					objectCreator);

			if (objs != null && objs.size() == 1) {

				return objs.get(0);
			}
		}

		return null;
	}

	@Override
	public List<TPDVolume> getVolumes(final Collection<String> volumeNames) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final VolumesCreator objectCreator = new VolumesCreator(arrayUID,
				getXlatMetaData());

		final List<TclObjectList> getvvList = new ArrayList<>();
		List<TclObjectList> getvvsetList = null;
		List<TclObjectList> getcpgList = null;
		final List<TclObjectList> getvvcpgList = new ArrayList<>();

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			// One or two commands are sent per name: the volume, and from 3.1.1 its CPG data.
			// Names that fail or return nothing are skipped silently, so the result may be shorter
			// than the input.
			for (final String volumeName : volumeNames) {

				TPDCliResponse getvv;

				if (objectCreator.hasSlicingFields()) {

					getvv = cliSocket.sendCommandQuiet(
							TclDynamicCommands.GET_VV.get().objectName(volumeName)
									.slicing(objectCreator.getSlicingFields(), -1L).build());
				}
				else {

					// get specified volume
					getvv = cliSocket.sendCommandQuiet(
							TclDynamicCommands.GET_VV.get().objectName(volumeName).build());
				}

				if (getvv != null && getvv.isStateOK()) {

					final List<TclObjectList> getvvData = getvv.getObjectsList();

					if (!getvvData.isEmpty()) {

						// Only the first object of each reply is kept, so each name contributes at
						// most one volume.
						getvvList.add(getvvData.get(0));

						if (super.isValidVersion("3.1.1", null)) {

							final TPDCliResponse getvvcpg = cliSocket.sendCommandQuiet(
									TclDynamicCommands.GET_VV_CPG.get().objectName(volumeName).build());

							if (getvvcpg != null && getvvcpg.isStateOK()) {

								final List<TclObjectList> getvvCpgData = getvvcpg.getObjectsList();

								if (!getvvCpgData.isEmpty()) {

									getvvcpgList.add(getvvCpgData.get(0));
								}
							}
						}
					}
				}
			}

			// get all vv sets
			if (super.isValidVersion("2.3.1", null)) {

				final TPDCliResponse getvvset = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);

				if (getvvset != null && getvvset.isStateOK()) {

					getvvsetList = getvvset.getObjectsList();
				}
			}

			// get all cpgs
			if (super.isValidVersion(null, "2.2.4")) {

				// Unlike the other volume getters, this uses the plain GET_CPG command and never
				// adds the -space parameter.
				final TPDCliResponse getcpg = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_CPG.build());

				if (getcpg != null && getcpg.isStateOK()) {

					getcpgList = getcpg.getObjectsList();
				}
			}
		}

		return createVolumes(getvvList, getvvsetList, getcpgList, getvvcpgList, arrayUID, objectCreator);
	}

	@Override
	public List<String> getMigratedVolumes() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		// Selects volumes whose key Migration0 matches any value, via the -ifkm parameter.
		final TPDCliResponse getvvResponse = sendCommandQuiet(
				TclDynamicCommands.GET_VV.get().parameter("-ifkm", "Migration0=*").build());

		// A failed, non-OK or empty reply all yield an empty list; null is returned only when the
		// array UID is missing.
		if (getvvResponse != null && getvvResponse.isStateOK() && !getvvResponse.isEmpty()) {

			final List<String> volNames = new ArrayList<>();

			final List<TclObjectList> getvvList = getvvResponse.getObjectsList();

			getvvList.forEach((getvv) -> volNames
					.add(TclXlatUtil.getString(getTclIfcDataTracker(), getvv, "getvvInd", "name")));

			return volNames;
		}

		return Collections.emptyList();
	}

	@Override
	public List<String> getCachedMigratedVolumes() {

		try {

			// Returns the latest cached value, or null if none exists yet or the read throws
			// IOException.
			return updatingMigratedVolumes.get().getLatestValue().orElse(null);
		}
		catch (final IOException e) {

			return null;
		}
	}

	private TclServerCommand buildgetcpgcommand() {

		TclCommandBuilder command = TclDynamicCommands.GET_CPG.get();

		// The -space parameter is added only from 3.2.1.76.
		if (super.isValidVersion("3.2.1.76", null)) {

			command = command.parameter("-space");
		}

		return command.build();
	}

	@Override
	public List<TPDLd> getLds() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final LdsCreator objectCreator = new LdsCreator(arrayUID,
				getXlatMetaData());

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			if (!objectCreator.hasSlicingFields()) {

				// get all LDs
				final TPDCliResponse getld = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_LD.build());

				if (getld != null && getld.isStateOK()) {

					return createLds(getld.getObjectsList(), arrayUID, objectCreator);
				}
			}
			else {

				final List<TPDLd> totalObjects = new ArrayList<>();

				long cursorId = 0;

				do {

					final TPDCliResponse getld = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_LD.get()
							.slicing(objectCreator.getSlicingFields(), cursorId).build());

					if (getld == null || !getld.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getld.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDLd> objects = createLds(objectsList.getLists(0), arrayUID, objectCreator);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}
		}

		return null;
	}

	@Override
	public List<TPDCompactedLd> getCompactedLds() {
		
		return getCompactedLds(null, null);
	}
	
	@Override
	public List<TPDCompactedLd> getCompactedLds(TPDDomain domain) {
		
		// The domain name is sent as an equality filter; it takes effect only when slicing is
		// used.
		List<TPDCompactedLd> totalObjects =  getCompactedLds("domain", domain.getName());
		
		//Filter Compat LD's  if the version doesn't support filtering by domain name. 
		if (totalObjects != null && !isValidVersion("3.1.3.60", null)) {
			
			final List<TPDCompactedLd> filtered = totalObjects.stream()
					.filter(ld -> StringUtils.equals(ld.getDomain(), domain.getName()))
					.collect(Collectors.toList());
			
			return filtered;
		}

		return totalObjects;
	};

	@Override
	public List<TPDCompactedLd> getCompactedLds(TPDCpg cpg) {
	
		List<TPDCompactedLd> totalObjects =  getCompactedLds("cpgid", Long.valueOf(cpg.getID()));
		
		//Filter Compat LD's  if the version doesn't support filtering by CPG ID. 
		if (totalObjects != null && !isValidVersion("3.1.3.60", null)) {
			
			final List<TPDCompactedLd> filtered = totalObjects.stream()
					.filter(ld -> ld.getCpgID() == cpg.getID())
					.collect(Collectors.toList());
			
			return filtered;
		}

		return totalObjects;
		
	};

	private List<TPDCompactedLd> getCompactedLds(String filterName, Object filterValue) {
		

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}
		
		List<String> getldSlicingFields = null;

		if (isValidVersion("3.1.3.60", null)) {

			getldSlicingFields = getSlicingFields(TPDCompactedLd.class);
		}

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			// Without slicing fields the filter arguments are ignored and all LDs are fetched, so
			// the public overloads must filter the result themselves.
			if (getldSlicingFields == null) {

				// get all LDs
				final TPDCliResponse getld = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_LD.build());

				if (getld != null && getld.isStateOK()) {

					return createCompactLds(getld.getObjectsList(), arrayUID, null);
				}
			}
			else {

				final List<TPDCompactedLd> totalObjects = new ArrayList<>();

				long cursorId = 0;

				// The builder is recreated on each pass because equalsFilter and slicing are
				// applied to it in place; reusing one builder across pages would stack the
				// parameters.
				do {
					TclCommandBuilder getldcommand = TclDynamicCommands.GET_LD.get();
					
					// A null filter name fetches every LD; the domain and CPG overloads pass a
					// field name and value here.
					if (filterName !=  null) {
						
						getldcommand.equalsFilter(filterName, filterValue);
					}
					
					getldcommand.slicing(getldSlicingFields, cursorId);

					final TPDCliResponse getld = cliSocket.sendCommandQuiet(getldcommand.build());

					if (getld == null || !getld.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getld.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDCompactedLd> objects = createCompactLds(objectsList.getLists(0), arrayUID,
								getldSlicingFields);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}

			return null;
		}
	};

	@Override
	public List<TPDCompactedLd> getCompactedLds(Collection<Long> IDs) {
		
		// The server-side query is unfiltered, so ID filtering is always done locally; a null IDs
		// collection throws here.
		List<TPDCompactedLd> totalObjects = getCompactedLds();
		
		if (totalObjects == null) {

			return null;
		}

		final List<TPDCompactedLd> filtered = totalObjects.stream()
				.filter(ld -> IDs.contains(ld.getID()))
				.collect(Collectors.toList());
		
		return filtered;
	}

	// try-with-resource doesn't need else if null.
	@SuppressWarnings({ "PMD.TooManyMethods", "PMD.AvoidReassigningParameters" })
	@Override
	public TPDLd getLd(final String ldName) {

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			return getLd(cliSocket, ldName);
		}
	}

	/**
	 * The socket passed in is not used; both commands go through this class's own
	 * sendCommandQuiet.
	 */
	@SuppressWarnings({ "PMD.TooManyMethods", "PMD.AvoidReassigningParameters" })
	public TPDLd getLd(final TPDCliSocket cliSocket, final String ldName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final LdsCreator objectCreator = new LdsCreator(arrayUID,
				getXlatMetaData());

		TPDCliResponse getld;

		if (objectCreator.hasSlicingFields()) {

			getld = sendCommandQuiet(
					TclDynamicCommands.GET_LD.get().objectName(ldName).slicing(objectCreator.getSlicingFields(), -1L)
							.build());
		}
		else {

			// get specified LD
			getld = sendCommandQuiet(
					TclDynamicCommands.GET_LD.get().objectName(ldName).build());
		}

		if (getld != null && getld.isStateOK()) {

			final List<TPDLd> objs = createLds(getld.getObjectsList(), arrayUID, objectCreator);

			// If several LDs match, only the first is returned.
			if (objs != null && objs.size() > 0) {

				return objs.get(0);
			}
		}

		return null;
	}

	@Override
	public TPDLdSettings getLdSettings() {
		
		return makeLdSettings();
	}

   public static TPDLdSettings getLdsettings(String arrayID) {
      return makeLdSettings(arrayID);
   }

   @Override
   public List<TPDChunklet> getSpareChunklets() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // Every list getter returns null for a missing array UID or a failed command, while an OK
      // reply with no objects gives an empty list.
      final TPDCliResponse getch = sendCommandQuiet(TclPrebuiltCommands.GET_SPARE_CH);
      if (getch != null && getch.isStateOK()) {
         List<TPDChunklet> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDChunklet.class,
            getch.getObjectsList(), getXlatMetaData());
         for (TPDChunklet chunklet : objects) {
            TPDUidUtil.setUID(arrayUID, chunklet);
         }
         return objects;
      }
      return null;
   }

   @Override
   public List<TPDLdChunklet> getLdChunklets(String ldName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      final TPDCliResponse getch = sendCommandQuiet(TclDynamicCommands.GET_LD_CH.get().objectName(ldName).build());
      if (getch != null && getch.isStateOK()) {
         List<TPDLdChunklet> ldChunklets = XmlObjectTranslator.makeObjects(arrayUID, TPDLdChunklet.class, getch.getObjectsList(),
            getXlatMetaData());
         for (TPDLdChunklet ldChunklet : ldChunklets) {
            TPDUidUtil.setUID(arrayUID, ldChunklet);
         }
         return ldChunklets;
      }
      return null;
   }

   @Override
   public List<TPDTemplate> getTemplates() {
      String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse gettempl = sendCommandQuiet(TclPrebuiltCommands.GET_TEMPLATE);
      if (gettempl != null && gettempl.isStateOK()) {
         List<TPDTemplate> templates = XmlObjectTranslator.makeObjects(arrayUID, TPDTemplate.class,
            gettempl.getObjectsList(), getXlatMetaData());
         for (TPDTemplate template : templates)
            TPDUidUtil.setUID(arrayUID, template);
         return templates;
      }
      return null;
   }

   @Override
   public TPDVolumeLdMap getVvLdMap(String vvName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      final TPDCliResponse getvvmap = sendCommandQuiet(TclDynamicCommands.GET_VV_LD_MAP.get().objectName(vvName).build());
      if (getvvmap != null && getvvmap.isStateOK()) {
         // An OK but empty reply gives null, as does any failed reply; only the first object list
         // is translated.
         if (!getvvmap.isEmpty()) {
            TPDVolumeLdMap object = XmlObjectTranslator.makeObject(arrayUID, TPDVolumeLdMap.class,
               getvvmap.getObjectList(0), getXlatMetaData());
            TPDUidUtil.setUID(arrayUID, object, vvName);
            return object;
         }
      }
      return null;
   }

   @Override
   public TPDVolumeChMap getVvChMap(String vvName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         return getVvChMap(vvName, arrayUID, cliSocket);
      }
   }

   @Override
   public List<TPDVolumeChMap> getVvChMap(final List<String> vvNames) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // One socket is reused for every name; names with no map are skipped, so the result can be
      // shorter than the input, and an empty input gives an empty list.
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         final List<TPDVolumeChMap> vvChMaps = new ArrayList<>();
         for (String vvName : vvNames) {
            final TPDVolumeChMap vvChMap = getVvChMap(vvName, arrayUID, cliSocket);
            if (vvChMap != null)
               vvChMaps.add(vvChMap);
         }
         return vvChMaps;
      }
   }

   private TPDVolumeChMap getVvChMap(String vvName, String arrayUID, TPDCliSocket cliSocket) {
      final TPDCliResponse getvvmap = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV_CH_MAP.get().objectName(vvName).build());
      if (getvvmap != null && getvvmap.isStateOK()) {
         if (!getvvmap.isEmpty()) {
            TPDVolumeChMap object = XmlObjectTranslator.makeObject(arrayUID, TPDVolumeChMap.class,
               getvvmap.getObjectList(0), getXlatMetaData());
            // Every volume-to-chunklet map from one array gets the same UID, arrayUID +
            // "-map-vvch", whatever the volume name.
            object.setUID(arrayUID + "-map-vvch");
            return object;
         }
      }
      return null;
   }

   @Override
   public TPDBaseObject getLdVvMap(String ldName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      final TPDCliResponse getldmap = sendCommandQuiet(TclDynamicCommands.GET_LD_VV_MAP.get().objectName(ldName).build());
      if (getldmap != null && getldmap.isStateOK()) {
         if (!getldmap.isEmpty()) {
            TPDBaseObject object = XmlObjectTranslator.makeObject(arrayUID, TPDLdVolumeMap.class,
               getldmap.getObjectList(0), getXlatMetaData());
            // As with the chunklet map, the UID is fixed per array, arrayUID + "-map-ldvv",
            // whatever the LD name.
            object.setUID(arrayUID + "-map-ldvv");
            return object;
         }
      }
      return null;
   }

   @Override
   public List<Long> getCpgLdMap(String cpgName) {
      // Unlike the other lookups this one does not need the array UID, because it returns plain LD
      // IDs rather than objects.
      final TPDCliResponse getcpld = sendCommandQuiet(TclDynamicCommands.GET_CPG_LD_MAP.get().objectName(cpgName).build());
      if (getcpld != null && getcpld.isStateOK()) {
         if (!getcpld.isEmpty()) {
            final List<Long> allLdIDs = new ArrayList<>();
            // LD IDs from the "saldlist" entries come first, then those from "sdldlist"; either
            // list may be missing, and an OK reply with neither gives an empty list.
            final List<TclObjectList> saldlist =
               TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getcpld.getObjectList(0), "getcpldInd", "saldlist");
            if (saldlist != null)
               allLdIDs.addAll(getLdIDs(saldlist));

            final List<TclObjectList> sdldlist =
               TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getcpld.getObjectList(0), "getcpldInd", "sdldlist");
            if (sdldlist != null)
               allLdIDs.addAll(getLdIDs(sdldlist));
            return allLdIDs;
         }
      }
      return null;
   }

   private List<Long> getLdIDs(List<TclObjectList> dataLists) {
      final List<Long> ldIDs = new ArrayList<>();
      if (dataLists == null || dataLists.isEmpty())
         return ldIDs;

      dataLists.forEach(dataList -> {
         final long ldID = TclXlatUtil.getLong(getTclIfcDataTracker(), dataList, "getldInd", "id");
         // Entries whose ID reads as -1 are dropped.
         if (ldID != -1L)
            ldIDs.add(ldID);
      });
      return ldIDs;
   }

   @Override
   public List<TPDReservation> getScsiReservations() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse scsi = null;
      // One socket serves both the reservation query and the per-reservation fix calls, and it is
      // closed when the block exits.
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         scsi = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SCSI_RSRV);
         if (scsi != null && scsi.isStateOK()) {
            List<TPDReservation> reservations = XmlObjectTranslator.makeObjects(arrayUID, TPDReservation.class,
               scsi.getObjectsList(), getXlatMetaData());
            // Each reservation is fixed before its UID is read, so the registrations below get the
            // fixed parent UID.
            for (final TPDReservation reservation : reservations) {
               fix(cliSocket, reservation);
               // Only SCSI-3 reservations carry registrations; each one gets the reservation UID
               // as its parent and its position in the list, starting at 0, as an index.
               if (reservation.getRsvType() == TPDReservationType.SCSI3) {
                  List<TPDBaseObject> registrations =
                     ((TPDScsi3Reservation) reservation).getRegistrations();
                  if (registrations != null) {
                     int index = 0;
                     for (TPDBaseObject registration : registrations) {
                        registration.setParentUID(reservation.getUID());
                        fix((TPDRegistration) registration, index);
                        index++;
                     }
                  }
               }
            }
            return reservations;
         }
      }
      return null;
   }

   @Override
   public List<TPDScsi2Reservation> getScsi2Reservations() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse scsi2 = null;
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         scsi2 = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SCSI2_RSRV);
         if (scsi2 != null && scsi2.isStateOK()) {
            List<TPDScsi2Reservation> reservations = XmlObjectTranslator.makeObjects(arrayUID, TPDScsi2Reservation.class,
               scsi2.getObjectsList(), getXlatMetaData());
            reservations.forEach((final TPDScsi2Reservation reservation) -> fix(cliSocket, reservation));
            return reservations;
         }
      }
      return null;
   }

   @Override
   public List<TPDScsi3Reservation> getScsi3Reservations() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;

      TPDCliResponse scsi3 = null;
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         scsi3 = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SCSI3_RSRV);
         if (scsi3 != null && scsi3.isStateOK()) {
            List<TPDScsi3Reservation> reservations = XmlObjectTranslator.makeObjects(arrayUID, TPDScsi3Reservation.class,
               scsi3.getObjectsList(), getXlatMetaData());
            for (final TPDScsi3Reservation reservation : reservations) {
               fix(cliSocket, reservation);
               List<TPDBaseObject> regs = reservation.getRegistrations();
               if (regs != null) {
                  int index = 0;
                  // Registration indexes count from 0 within each reservation and restart for the
                  // next one.
                  for (TPDBaseObject reg : regs) {
                     reg.setParentUID(reservation.getUID());
                     fix((TPDRegistration) reg, index);
                     index++;
                  }
               }
            }
            return reservations;
         }
      }
      return null;
   }

   @Override
   public List<TPDDomain> getDomains() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse getdom = null;
      List<TclObjectList> getdomsetList = null;
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         getdom = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_DOMAIN);
         // The domain-set query is sent only when the version check for "2.3.1" passes; otherwise
         // domains are built with a null domain-set list.
         if (super.isValidVersion("2.3.1", null)) {
            TPDCliResponse getdomset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_DOMAIN_SET);
            if (getdomset != null && getdomset.isStateOK())
               getdomsetList = getdomset.getObjectsList();
         }
      }
      
      // A failed domain-set query is tolerated, but a failed domain query makes the whole result
      // null.
      if (getdom != null && getdom.isStateOK())
         return createDomains(getdom.getObjectsList(), getdomsetList, arrayUID);
      return null;
   }

   @Override
   public TPDDomain getDomain(final String name) {
      // This fetches every domain from the array and scans by name, so each lookup costs a full
      // query; a null name matches nothing.
      final List<TPDDomain> all = getDomains();
      if (all != null) {
         for (final TPDDomain domain : all) {
            if (domain.getName().equals(name)) {
               return domain;
            }
         }
      }

      return null;
   }

   @Override
   public List<TPDArrayUser> getUsers() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse getuser = sendCommandQuiet(TclDynamicCommands.GET_USER.build());
      if (getuser != null && getuser.isStateOK())
         return createUsers(getuser.getObjectsList(), arrayUID);
      return null;
   }
   
   @Override
   public List<TPDArrayUser> getCachedArrayUsers() {
      try {
         // Reads the last cached value; a missing value or an IOException while getting it both
         // give null.
         return updatingArrayUsers.get().getLatestValue().orElse(null);
      } catch (IOException e) {
         return null;
      }
   }
   
   @Override
   public TPDArrayUser getUser(String name) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse getuser = sendCommandQuiet(TclDynamicCommands.GET_USER.get().objectName(name).build());
      if (getuser != null && getuser.isStateOK()) {
         List<TPDArrayUser> objs = createUsers(getuser.getObjectsList(), arrayUID);
         if (objs != null) {
            // Zero or several matches both yield null, so a caller cannot tell "not found" from
            // "ambiguous".
            if (objs.size() != 1)
               // return null unless exactly one user was found
               return null;
            return objs.get(0);
         }
      }
      return null;
   }

   @Override
   public List<TPDUserConnection> getUserConnectionsDirectFromArray() {
      // The labeled block lets a missing array UID fall through to the shared null return at the
      // end.
      category: {
         final String arrayUID = getArrayUID();
         if (arrayUID == null)
            break category;

         TPDCliResponse getuser = sendCommandQuiet(TclPrebuiltCommands.GET_USERCONN);
         if (getuser != null && getuser.isStateOK()) {
            List<TclObjectList> tclObjectLists = getuser.getObjectsList();
            List<TPDUserConnection> userConnections = XmlObjectTranslator.makeObjects(arrayUID, TPDUserConnection.class,
               tclObjectLists, getXlatMetaData());

            // The version result is computed once per call and passed to each connection's fix
            // step.
            boolean versionGtOrEq311 = super.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.1.1"));
            
            for (final TPDUserConnection userConnection : userConnections)
               fix(userConnection, arrayUID, versionGtOrEq311);
            
            return userConnections;
         }
      }
      return null;
   }

   @Override
   public List<TPDUserConnection> getCachedUserConnections() {
      try {
         // Same cache rule as for array users: no value yet or an IOException gives null.
         return updatingUserConnection.get().getLatestValue().orElse(null);
      } catch (IOException e) {
         return null;
      }
   }

   @Override
   public List<TPDRbacRole> getRbacRoles() {
      return getTclAuthTracker().getRbacRoles();
   }

   @Override
   public List<TPDAlert> getAlerts() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;

      final List<TPDAlert> allAlerts = new ArrayList<>();
      // The loop pages through alerts with a server token: it starts at 0, each OK reply supplies
      // the next token, 0 ends the loop, and a negative value is logged and ends it with what was
      // gathered so far.
      long token = 0;
      // All pages go over one socket, which the try-with-resources closes on every exit, including
      // the early null return.
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         do {
            TclServerCommand command = TclDynamicCommands.GET_ALERT.get().parameter("-tok", token).build();
            TPDCliResponse getalert = cliSocket.sendCommandQuiet(command);
            if (getalert != null && getalert.isStateOK()) {
               // update the token
               token = TclXlatUtil.getLong(getTclIfcDataTracker(), getalert.getObjectList(0),
                  "getalerttopInd", "token");
               // parse alerts
               List<TclObjectList> alertsList =
                  TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getalert.getObjectList(0),
                     "getalerttopInd", "alerts");
               if (alertsList != null && alertsList.size() > 0) {
                  List<TPDAlert> alerts = XmlObjectTranslator.makeObjects(arrayUID, TPDAlert.class,
                     alertsList, getXlatMetaData());
                  // fix the ids in the alerts and components
                  List<TPDAlert> modifiedAlerts = new ArrayList<>();
                  for (final TPDAlert alert : alerts) {
                     // Each alert is rebuilt through its builder so that its UIDs, its event's
                     // UIDs and any fix event's UID all derive from the array UID, with the event
                     // keyed under the alert's UID.
                     final TPDAlert.Builder alertBuilder =
                        TPDAlert.newBuilder(alert).setUIDs(arrayUID);
                     final TPDEvent.Builder eventBuilder = alertBuilder.getEventBuilder();
                     eventBuilder.setUIDs(alertBuilder.getUID());

                     final TPDEvent fixEvent = alert.getFixEvent();
                     if (fixEvent != null) {
                        TPDUidUtil.setUID(alertBuilder.getUID(), fixEvent);
                        alertBuilder.setFixEvent(fixEvent);
                     }

                     // Components are fixed on the event builder before it is built, so the built
                     // event carries the corrected components.
                     fixComponents(eventBuilder);

                     alertBuilder.setEvent(eventBuilder.build());
                     modifiedAlerts.add(alertBuilder.build());
                  }
                  allAlerts.addAll(modifiedAlerts);
               }
            }
            else
               return null;

            if (token == 0)
               break; // no more
               
            if (token < 0) {
               logger.warn(5,
                  getIpAddress() + ": got a bad token in response to " + command.toTclCommand() + ": " + token);
               break;
            }
         } while (true);
         
         return allAlerts;
      }
   }

   @Override
   public List<TPDAlert> getServiceAlerts() {
      // Service alerts need the "nonsc_xlat" interface index; without it the call returns null
      // before any other lookup.
      if (!getTclIfcDataTracker().hasInterfaceIndex("gettypesxlatInd", "nonsc_xlat"))
         return null;

      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;

      final TPDDataChangesTracker dataChangesTracker =
         TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

      List<TclObjectList> tclObjectLists = null;
      // Data comes only from the data-changes poller's cache, never from a new command; if that
      // poller is not active for service alerts the result is null.
      if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Service_Alerts))
         tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Service_Alerts);

      if (tclObjectLists == null)
          return null;

      final List<TPDAlert> alerts = new ArrayList<>();
      tclObjectLists.forEach(tclObjectList -> {
         final TPDEvent event = XmlObjectTranslator.makeObject(arrayUID, TPDEvent.class, tclObjectList, getXlatMetaData());
         // Each cached record becomes a new alert in state NEW with count 1, marked as a service
         // alert, with its last time taken from the event's first time.
         final TPDAlert.Builder alertBuilder = TPDAlert.newBuilder();
         alertBuilder.setState(TPDAlertState.NEW)
            .setCount(1L)
            .setLastTime(event.getFirstTime())
            .setEvent(event)
            .setCatalogKey(null)
            .setService(true)
            .setID(TclXlatUtil.getServiceAlertID(getTclIfcDataTracker(), tclObjectList))
            .setArrayUID(arrayUID);
         alertBuilder.setUIDs(arrayUID);
         final TPDAlert alert = alertBuilder.build();
         
         alerts.add(alert);

         // fix event UID
         TPDUidUtil.setUID(alert.getUID(), event);
      });
      
      return alerts;
   }

   @Override
   public List<TPDEvent> getLastEvents(final int seconds) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // Fetches at most 1000 events from the last given number of seconds; -1 leaves the start and
      // end times unset.
      return getEvents(arrayUID, 1000, -1L, -1L, seconds);
   }

   @Override
   public List<TPDEvent> getEvents(Calendar start, Calendar end, int max) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // Times are sent in whole seconds since the epoch, for example 1500 ms becomes 1; start must
      // not be null.
      final long startTime = start.getTimeInMillis() / 1000;
      final long endTime = end == null ? -1 : end.getTimeInMillis() / 1000;
      // A null end leaves the range open-ended by passing -1 as the end time.
      return end == null ? getEvents(arrayUID, max, startTime, -1L, -1L)
         : getEvents(arrayUID, max, startTime, endTime, -1L);
   }

	@Override
	public List<TPDPortStatsRecord> getPortsStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		TPDCliResponse response = null;
		// The socket is closed before translation because port records need no further lookups on
		// it.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_STAT_PORT.build());
		}

		// A null response, a failed state or an empty object list all give null rather than an
		// empty list.
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDPortStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDPortStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDPortStatsRecord record : objects) {
				TPDUidUtil.setUID(arrayUID, record);
			}
			return objects;
		}
		return null;
	}

	@Override
	public TPDPortStatsRecord getPortStats(TPDLpid lpid) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		// Only the first object of the response is translated, even if the port mask matches
		// several ports.
		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_PORT.get().portMasks(getXlatMetaData(), lpid).build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final TPDPortStatsRecord record = XmlObjectTranslator.makeObject(arrayUID, TPDPortStatsRecord.class,
					response.getObjectList(0), getXlatMetaData());
			// A null translated record is returned as null without setting a UID.
			if (record != null) {
				TPDUidUtil.setUID(arrayUID, record);
			}
			return record;
		} else {
			return null;
		}
	}

	@Override
	public List<TPDPortStatsRecord> getPeerPortStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_PORT.get().parameter("-peer").build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDPortStatsRecord> portStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDPortStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDPortStatsRecord portStatsRecord : portStatsRecords) {
				TPDUidUtil.setUID(arrayUID, portStatsRecord);
			}
			return portStatsRecords;
		} else {
			return null;
		}
	}

	@Override
	public List<TPDRcipStatsRecord> getRcipPortsStats() {
		return getStatsForPort("rcip", null);
	}

	@Override
	public List<TPDRcipStatsRecord> getFsPortsStats() {
		return getStatsForPort("fs", null);
	}

	// portType: rcip | fs.
	private List<TPDRcipStatsRecord> getStatsForPort(String portType, TPDLpid lpid) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_PORT.get()
				.portMasks(getXlatMetaData(), lpid).parameter("-" + portType).build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDRcipStatsRecord> tpdRcipStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDRcipStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDRcipStatsRecord rcipStatsRecord : tpdRcipStatsRecords) {
				TPDUidUtil.setUID(arrayUID, rcipStatsRecord);
			}
			return tpdRcipStatsRecords;
		} else {
			return null;
		}
	}

	@Override
	public TPDRcipStatsRecord getRcipPortStats(TPDLpid lpid) {
		final List<TPDRcipStatsRecord> rcipStatsRecords = getStatsForPort("rcip", lpid);
		// Only the first record is returned even if the mask matches several ports; an empty list
		// gives null.
		if (rcipStatsRecords != null && rcipStatsRecords.size() != 0) {
			return rcipStatsRecords.get(0);
		}
		return null;
	}

	@Override
	public TPDRcipStatsRecord getFsPortStats(TPDLpid lpid) {
		final List<TPDRcipStatsRecord> rcipStatsRecords = getStatsForPort("fs", lpid);
		if (rcipStatsRecords != null && rcipStatsRecords.size() != 0) {
			return rcipStatsRecords.get(0);
		}
		return null;
	}

	@Override
	public List<TPDDiskStatsRecord> getDisksStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {

			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_STAT_PD.build());
		}
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDDiskStatsRecord> diskStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDDiskStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDDiskStatsRecord diskStatsRecord : diskStatsRecords) {
				TPDUidUtil.setUID(arrayUID, diskStatsRecord);
			}
			return diskStatsRecords;
		}
		return null;
	}

	@Override
	public TPDDiskStatsRecord getDiskStats(long diskID) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_PD.get().objectName(diskID).parameter("-i").build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final TPDDiskStatsRecord statsRecord = XmlObjectTranslator.makeObject(arrayUID, TPDDiskStatsRecord.class,
					response.getObjectList(0), getXlatMetaData());
			if (statsRecord != null) {
				TPDUidUtil.setUID(arrayUID, statsRecord);
			}
			return statsRecord;
		} else {
			return null;
		}
	}

	@Override
	public List<TPDVolumeStatsRecord> getVolumesStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse response = null;
		// The socket stays open after the stats command because every record needs a further
		// volume UID lookup on it.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_STAT_VV.build());

			// Returning inside the try block still closes the socket through try-with-resources.
			if (response == null || !response.isStateOK() || response.isEmpty()) {
				return null;
			}

			final List<TPDVolumeStatsRecord> volumeStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumeStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDVolumeStatsRecord record : volumeStatsRecords) {
				// The volume UID is looked up by the record's volume name, giving one lookup per
				// record on the shared socket.
				TPDUidUtil.setUID(arrayUID, record, getVolumeUID(cliSocket, record.getVolumeName()));
			}
			return volumeStatsRecords;
		}
	}

	@Override
	public TPDVolumeStatsRecord getVolumeStats(String volName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse response = null;
		// A named volume query can still return several objects; only the first is used.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.GET_STAT_VV.get().objectName(volName).build());
			if (response == null || !response.isStateOK() || response.isEmpty()) {
				return null;
			}

			final List<TPDVolumeStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumeStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			// An empty translation yields null, so callers cannot tell "no such volume" from a
			// failed command.
			if (objects == null || objects.size() == 0) {
				return null;
			}

			final TPDVolumeStatsRecord volumeStatsRecord = objects.get(0);
			if (volumeStatsRecord != null) {
				TPDUidUtil.setUID(arrayUID, volumeStatsRecord, getVolumeUID(cliSocket, volumeStatsRecord.getVolumeName()));
			}
			return volumeStatsRecord;
		}
	}

	@Override
	public List<TPDLdStatsRecord> getLdsStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_LD.build());

		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDLdStatsRecord> ldStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDLdStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDLdStatsRecord ldStatsRecord : ldStatsRecords) {
				TPDUidUtil.setUID(arrayUID, ldStatsRecord);
			}
			return ldStatsRecords;
		}

		return null;
	}

	@Override
	public TPDLdStatsRecord getLdStats(String ldName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_LD.get().objectName(ldName).build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final TPDLdStatsRecord ldStatsRecord = XmlObjectTranslator.makeObject(arrayUID, TPDLdStatsRecord.class,
					response.getObjectList(0), getXlatMetaData());
			if (ldStatsRecord != null) {
				TPDUidUtil.setUID(arrayUID, ldStatsRecord);
			}
			return ldStatsRecord;
		}
		return null;
	}

	@Override
	public List<TPDVlunStatsRecord> getVlunsStats() {

		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		// One socket serves the stats command and the volume and host UID lookups for every
		// record.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {

			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.GET_STAT_VLUN.get().portMasks(getXlatMetaData(), null).build());

			if (response == null || !response.isStateOK() || response.isEmpty()) return null;

			final List<TPDVlunStatsRecord> vlunStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVlunStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDVlunStatsRecord record : vlunStatsRecords) {
				// Each VLUN record gets both a volume UID and a host UID, resolved by name on the
				// same socket.
				TPDUidUtil.setUID(arrayUID, record, getVlunVolumeUID(cliSocket, record.getVolumeName()),
						getVlunHostUID(cliSocket, record.getHostName()));
			}
			return vlunStatsRecords;
		}
	}

	@Override
	public TPDVlunStatsRecord getVlunStats(TPDLpid lpid, String hostName, String volumeName) {

		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		// The same socket is passed to the UID lookups, so the stats command and the name lookups
		// share one connection.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {

			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.GET_STAT_VLUN.get().portMasks(getXlatMetaData(), lpid).build());

			if (response != null && response.isStateOK() && !response.isEmpty()) {
				final List<TPDVlunStatsRecord> vlunStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
						TPDVlunStatsRecord.class, response.getObjectsList(), getXlatMetaData());

				if (vlunStatsRecords == null || vlunStatsRecords.size() == 0) {
					return null;
				}

				// first record matching both host and volume name
				for (final TPDVlunStatsRecord record : vlunStatsRecords) {

					final String recordHost = record.getHostName();

					final String recordVolume = record.getVolumeName();

					if (StringUtils.equals(hostName, recordHost) && StringUtils.equals(volumeName, recordVolume)) {
						// UIDs are resolved only for the matching record, so lookups for the other
						// records are skipped.
						TPDUidUtil.setUID(arrayUID, record, getVlunVolumeUID(cliSocket, record.getVolumeName()),
								getVlunHostUID(cliSocket, record.getHostName()));
						return record;
					}
				}
			} else {
				return null;
			}
		}

		// Also reached when the response is valid but no record matches both names, so null means
		// both "no data" and "no match".
		return null;
	}

	@Override
	public List<TPDNodeLinksStatsRecord> getNodesLinksStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_LINK);
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDNodeLinksStatsRecord> nodeLinksStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeLinksStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			// Link records get fix() instead of TPDUidUtil.setUID, unlike the other stats lists in
			// this class.
			nodeLinksStatsRecords.forEach(record -> {
				fix(record);
			});

			return nodeLinksStatsRecords;
		}
		return null;
	}

	@Override
	public List<TPDNodeXcbQueue> getXcbQueue(long nodeID) {
		// get node link stats for all available nodes
		List<TPDNodeLinksStatsRecord> stats = TPDCliConnector.this.getNodesLinksStats();

		// Null link stats mean the array UID was missing or the command failed, and the caller
		// sees the same null.
		if (stats == null) return null;

		// iterate over all available nodes and get cross-bar queues for specified nodeID
		List<TPDNodeXcbQueue> list = new ArrayList<>();
		for (TPDNodeLinksStatsRecord stat : stats) {
			if (stat.getID() != nodeID) continue;

			// Each queue record becomes a TPDNodeXcbQueue carrying the requested nodeID rather
			// than a value read from the queue.
			final List<TPDXcbQueueStatsRecord> queues = stat.getQueueStats();
			// populate list of TPDNodeXcbQueue entries for each queue stats record
			for (TPDXcbQueueStatsRecord queue : queues) {
				final TPDNodeXcbQueue temp = new TPDNodeXcbQueue();
				temp.setQueue(queue.getQueue());
				temp.setNodeID(nodeID);
				temp.setLinkToNodeID(queue.getLinkToNodeID());
				temp.setAsicID(queue.getAsicID());
				temp.setLinkToAsicID(queue.getLinkToAsicID());
				list.add(temp);
			}
			// Only the first record whose ID equals nodeID is used; later records with the same ID
			// are ignored.
			break;
		}
		return list;
	}

	@Override
	public List<TPDVolumesCmpStatsRecord> getVolumesCmpStats() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_VV_CMP.build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDVolumesCmpStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumesCmpStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDVolumesCmpStatsRecord object : objects) {
				TPDUidUtil.setUID(arrayUID, object);
			}

			return objects;

		}

		return null;

	}

	@Override
	public TPDVolumesCmpStatsRecord getVolumeCmpStats(String volName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_VV_CMP.get().objectName(volName).parameter("-n").build());

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDVolumesCmpStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumesCmpStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			if (objects == null || objects.size() == 0) {
				return null;
			}

			final TPDVolumesCmpStatsRecord volumesCmpStatsRecord = objects.get(0);
			if (volumesCmpStatsRecord != null) {
				// Compression records take only the array UID, with no per-volume UID lookup.
				TPDUidUtil.setUID(arrayUID, volumesCmpStatsRecord);
			}
			return volumesCmpStatsRecord;
		} else {

			return null;
		}
	}

	@Override
	public List<TPDNodeCmpStatsRecord> getNodesCmpStats() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_NODES_CMP);

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDNodeCmpStatsRecord> cmpStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeCmpStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDNodeCmpStatsRecord nodeCmpStatsRecord : cmpStatsRecords) {
				TPDUidUtil.setUID(arrayUID, nodeCmpStatsRecord);
			}

			return cmpStatsRecords;
		}
		return null;
	}

	@Override
	public List<TPDNodeCpuStatsRecord> getNodesCpuStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_CPU);

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDNodeCpuStatsRecord> cpuStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeCpuStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDNodeCpuStatsRecord cpuStatsRecord : cpuStatsRecords) {
				TPDUidUtil.setUID(arrayUID, cpuStatsRecord);
			}

			return cpuStatsRecords;
		}
		return null;
	}

	@Override
	public List<TPDNodeCpuMemStatsRecord> getNodesCpuMemoryStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		// get_stat_cpu_mem is only supported if the version is 2.3.1 or later
		if (!isValidVersion("2.3.1", null)) return null;

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_CPU_MEM);

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDNodeCpuMemStatsRecord> cpuMemStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeCpuMemStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDNodeCpuMemStatsRecord cpuMemStatsRecord : cpuMemStatsRecords) {
				TPDUidUtil.setUID(arrayUID, cpuMemStatsRecord);
			}

			return cpuMemStatsRecords;
		}

		return null;
	}

	@Override
	public List<TPDArrayTask> getTasks() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_TASK.build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDArrayTask> arrayTasks = XmlObjectTranslator.makeObjects(arrayUID, TPDArrayTask.class,
					response.getObjectList(0).getLists(), getXlatMetaData());

			// Each task goes through fix() rather than TPDUidUtil.setUID.
			arrayTasks.forEach(arrayTask -> {
				fix(arrayTask);
			});
			return arrayTasks;
		}

		return null;
	}

	@Override
	public List<TPDArrayTask> getTasks(long hours) {
		// The public variant leaves out system tasks; getTasksIncludeSystem passes true to include
		// them.
		return getTasks(hours, false);
	}

	@Override
	public List<TPDArrayTask> getTasksIncludeSystem(long hours) {
		return getTasks(hours, true);
	}

  // Task related
  
  // -------------------------------------------------------------------------
  private List<TPDArrayTask> getTasks(long hoursBack, boolean includeSystemTasks) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    // The -t parameter limits the task list to the given number of hours back; -all also includes
    // system tasks.
    final TclCommandBuilder cmd = TclDynamicCommands.GET_TASK.get().parameter("-t", hoursBack);
    if (includeSystemTasks) {
      cmd.parameter("-all");
    }
    final TPDCliResponse response = sendCommandQuiet(cmd.build());
    // A null, failed or empty response gives null, not an empty list.
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDArrayTask> arrayTasks = XmlObjectTranslator.makeObjects(uid,
        TPDArrayTask.class, response.getObjectList(0).getLists(),
        getXlatMetaData());
    // Each task is adjusted by fix before it is returned.
    arrayTasks.forEach(arrayTask -> {
      fix(arrayTask);
    });
    return arrayTasks;
  }

  @Override
  public String getTaskDetails(long id) {
    final TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_TASK.get()
        .objectName(id).parameter("-d").build());
    if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
      return null;
    }
    return TclXlatUtil.getString(getTclIfcDataTracker(), resp.getObjectList(0), "gettaskInd", "detail");
   
  }

  @Override
  public TPDArrayTask getTask(long id) {
    final TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_TASK.get()
        .objectName(id).parameter("-d").build());
    if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
      return null;
    }
    final TPDArrayTask arrayTask = XmlObjectTranslator.makeObject(getArrayUID(),
        TPDArrayTask.class, resp.getObjectList(0),
        getXlatMetaData());
    fix(arrayTask);
    return arrayTask;
  }
  
  protected Map<Long, UpdatingValue<TPDAllTaskDetails>> updatingAllTaskDetails = new ConcurrentHashMap<>();
  private static final int PORT_RESET_WAIT_MAX = 30000;
  private static final int PORT_RESET_WAIT = 1000;
  private static final String RESET_STR = "is being reset; please re-issue the command when reset is complete";
  
  // Supplies the task details of one task to its cached updating value
  protected class AllTaskDetails implements UpdatingValue.ExceptionalSupplier<TPDAllTaskDetails>{
    
    Long id;
    
    AllTaskDetails(Long id){
      
      this.id = id;
    }
  
    @Override
    public TPDAllTaskDetails get() {
      return getTaskDetailsWithDedup(this.id);
    }
    
  }
  
  @Override
  public TPDAllTaskDetails getCachedTaskDetailsWithDedup(long id){
    // One UpdatingValue per task ID is created on first request and reused afterwards, so repeated
    // calls share its cached result. Entries are never removed from this map.
    final UpdatingValue<TPDAllTaskDetails> updateAllTaskDetails = updatingAllTaskDetails.computeIfAbsent(id, a -> {
        return UpdatingValue.create(new AllTaskDetails(id), "AllTaskDetails", getCommInfo().getConnectionIP());
      });
    try{
    return updateAllTaskDetails.getLatestValue().orElse(null);
    }catch(IOException e){
      return null;
    }
    
  }
  
  @Override
  public TPDAllTaskDetails getTaskDetailsWithDedup(long id) {
    // An empty details object, not null, is returned when the command fails or gives nothing back.
    TPDAllTaskDetails allTaskDetails = new TPDAllTaskDetails();
    final TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_TASK.get()
        .objectName(id).parameter("-d").build());
    if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
      return allTaskDetails;
    }
    
    final TclObjectList data = resp.getObjectList(0);
    
    final String type = TclXlatUtil.getString(getTclIfcDataTracker(), data, "gettaskInd",
        "type");
    // Only dedup and compression dry-run tasks carry "ddr" data to translate; any other type gets
    // just its detail text and type.
    if(!StringUtils.equals(type, "dedup_dryrun") && !StringUtils.equals(type, "compr_dryrun")){
        allTaskDetails.setTaskDetails(TclXlatUtil.getString(getTclIfcDataTracker(), data, "gettaskInd",
      "detail"));
        allTaskDetails.setTaskType(type);
        return allTaskDetails;
      }
    
      final TclObjectList ddrData = TclXlatUtil.getObjectList(getTclIfcDataTracker(), data, "gettaskInd",
      "ddr");
      if (ddrData != null && !ddrData.isEmpty()) {
        // If the ddr data translates into a new object, that object replaces the empty one before
        // the detail text and type are set on it.
        allTaskDetails =XmlObjectTranslator.makeObject(getArrayUID(), TPDAllTaskDetails.class, ddrData, getXlatMetaData());
      }

      allTaskDetails.setTaskDetails(TclXlatUtil.getString(getTclIfcDataTracker(), data, "gettaskInd",
          "detail"));
      allTaskDetails.setTaskType(type);
      return allTaskDetails;
  }
  
  @Override
  public List<TPDScheduleTask> getScheduleTasks() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_SCHEDULE);
    // No emptiness check is made here, so an OK empty response yields whatever the translator
    // returns for no objects.
    if (response == null || !response.isStateOK()) {
      return null;
    }
    final List<TPDScheduleTask> scheduleTasks = XmlObjectTranslator.makeObjects(uid,
        TPDScheduleTask.class, response.getObjectsList(), getXlatMetaData());
    for (final TPDScheduleTask scheduleTask : scheduleTasks) {
      TPDUidUtil.setUID(uid, scheduleTask);
    }
    return scheduleTasks;
  }

  // Remote Copy related
  
  @Override
  public List<TPDRemoteCopyTarget> getRemoteCopyTargets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_RCOPY_TARGETS);
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final TPDRemoteCopy rcopy = XmlObjectTranslator.makeObject(uid, TPDRemoteCopy.class,
        response.getObjectList(0), getXlatMetaData());
    if (rcopy == null || rcopy.getMode() == null
        || rcopy.getMode().getID().equals(BigInteger.ZERO)) {
      return null;
    }
    if (!rcopy.hasTargets()) {
      return null;
    }
    TPDUidUtil.setUID(uid, rcopy);
    // Each target is fixed with the remote copy's UID, which was set just above.
    final List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
    for (TPDRemoteCopyTarget target : targets) {
      fix(target, rcopy.getUID());
    }
    return targets;
  }

  @Override
  public TPDRemoteCopy getRemoteCopy() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_RCOPY);
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final TclObjectList rcopyDataList = response.getObjectList(0);
    final TPDRemoteCopy rcopy = XmlObjectTranslator.makeObject(uid, TPDRemoteCopy.class,
        rcopyDataList, getXlatMetaData());
    // A missing mode or a mode ID of zero, or a result with no targets, gives null rather than an
    // empty remote copy.
    if (rcopy == null || rcopy.getMode() == null
        || rcopy.getMode().getID().equals(BigInteger.ZERO)) {
      return null;
    }
    if (!rcopy.hasTargets()) {
      return null;
    }
    TPDUidUtil.setUID(uid, rcopy);
    // The array's name, ID and version are copied onto the remote copy object.
    rcopy.setName(getArrayName());
    rcopy.setID(getArrayID());
    rcopy.setSystemVersion(getVersion());

    // The overall remote copy state starts as NORMAL and turns DEGRADED as soon as any target,
    // link, group, group target or volume is not NORMAL.
    TPDOverallState rcState = TPDOverallState.NORMAL;
    final List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
    // These maps, keyed by target name, let group targets and their volumes take the target ID and
    // system name and ID. A duplicate name keeps the last target seen.
    final Map<String, Long> targetName2id = new HashMap<>();
    final Map<String, String> targetName2sysName = new HashMap<>();
    final Map<String, Long> targetName2sysID = new HashMap<>();
    if (targets != null) {
      for (TPDRemoteCopyTarget target : targets) {
        fix(target, rcopy.getUID());
        targetName2id.put(target.getName(), target.getID());
        targetName2sysName.put(target.getName(), target.getSystemName());
        targetName2sysID.put(target.getName(), target.getSystemID());
        if (target.getOverallState() != TPDOverallState.NORMAL) {
          rcState = TPDOverallState.DEGRADED;
        }
      }
    }
    final List<TPDRemoteCopyLink> links = rcopy.getLinks();
    if (links != null) {
      for (TPDRemoteCopyLink link : links) {
        fix(link, rcopy.getUID());
        // A throughput of -1 skips the link entirely: no target gets its throughput, the link gets
        // no port type, and its state does not count toward the overall state.
        if (link.getThroughput() == -1) {
          continue;
        }
        final TPDRemoteCopyTarget target = rcopy.findTarget(link.getTarget());
        if (target != null) {
          target.setThroughput(link.getThroughput());
          // The link's port type follows its target's transport, FC links becoming RCFC and all
          // others RCIP.
          if (target.isFC()) {
            link.setPortType(TPDPortType.RCFC);
          } else {
            link.setPortType(TPDPortType.RCIP);
          }
        }
        if (link.getOverallState() != TPDOverallState.NORMAL) {
          rcState = TPDOverallState.DEGRADED;
        }
      }
    }

    final List<TPDRemoteCopyGroup> groups = new ArrayList<>();

    final List<TclObjectList> groupsList = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), rcopyDataList,
        "getrcopyInd", "groupdata");
    if ((groupsList != null) && !groupsList.isEmpty()) {
      for (int i = 0; i < groupsList.size(); ++i) {
        final TclObjectList groupList = groupsList.get(i);
        final int groupSubListsCount = groupList.getListsCount();
        if (groupSubListsCount != 0) {
          final List<TclObjectList> groupDataLists = groupList.getLists();
          
          // process group
          final TclObjectList groupData = groupDataLists.get(0);
          final TPDRemoteCopyGroup group = XmlObjectTranslator.makeObject(uid,
              TPDRemoteCopyGroup.class, groupData, getXlatMetaData());
          if (group == null) {
            continue;
          }
          TPDUidUtil.setUID(rcopy.getUID(), group);
          if (group.getOverallState() != TPDOverallState.NORMAL) {
            rcState = TPDOverallState.DEGRADED;
          }
          
          // process group target
          final TPDRemoteCopyGroupTarget groupTarget = XmlObjectTranslator.makeObject(uid,
              TPDRemoteCopyGroupTarget.class, groupData, getXlatMetaData());
          if (groupTarget == null) {
            continue;
          }
          if (groupTarget.getOverallState() != TPDOverallState.NORMAL) {
            rcState = TPDOverallState.DEGRADED;
          }
          final String groupTargetName = groupTarget.getName();
          final String groupTargetSysName = targetName2sysName.get(groupTargetName);
          // Unboxing the looked-up system ID throws NullPointerException when the group target's
          // name is absent from the targets listed above, so every group target must name a known
          // target.
          final long groupTargetSysID = targetName2sysID.get(groupTargetName);
          fix(groupTarget, group.getUID(), group.getName(), targetName2id.get(groupTargetName),
              groupTargetSysName, groupTargetSysID);

          // process volumes
          List<TPDRemoteCopyGroupVolume> vvs = new ArrayList<>();
          // Sub-list 0 holds the group and group target fields; sub-lists 1 onward hold one volume
          // each, so a group with only one sub-list has no volumes.
          if (groupSubListsCount > 1) {
            for (int j = 1; j < groupSubListsCount; j++) {
              final TPDRemoteCopyGroupVolume vv = XmlObjectTranslator.makeObject(uid,
                  TPDRemoteCopyGroupVolume.class, groupDataLists.get(j), getXlatMetaData());
              fix(vv, group, groupTargetName, groupTargetSysName);
              if (vv.getOverallState() != TPDOverallState.NORMAL) {
                rcState = TPDOverallState.DEGRADED;
              }
              // A synchronous group target that is not stopped has no sync lag to report, so each
              // volume's sync time is cleared.
              if (groupTarget.isSynchronous() && !groupTarget.isStopped()) {
                vv.setSyncTime(null);
              }
              vvs.add(vv);
            }
          }
          groupTarget.setVolumes(vvs);

          // add group target
          boolean add = true;
          for (TPDRemoteCopyGroup existGroup : groups) {
            // Group IDs are compared with == on the getter's result; several group data entries
            // with the same ID are merged into one group, each adding its target to that group.
            if (existGroup.getID() == group.getID()) {
              TPDOverallState grpTgtState = groupTarget.getOverallState();
              // A merged group takes the worst state of its targets, so one degraded target
              // degrades the whole group.
              if (grpTgtState.worseThan(existGroup.getOverallState())) {
                existGroup.setOverallState(grpTgtState);
              }
              existGroup.getTargets().add(groupTarget);
              add = false;
              break;
            }
          }
          if (add) {
            TPDOverallState grpTgtState = groupTarget.getOverallState();
            if (grpTgtState.worseThan(group.getOverallState())) {
              group.setOverallState(grpTgtState);
            }
            List<TPDRemoteCopyGroupTarget> groupTargets = new ArrayList<>();
            groupTargets.add(groupTarget);
            group.setTargets(groupTargets);
            // Volume state is fixed only when a group is first added; targets merged in later do
            // not rerun it.
            fixVolumeState(group);
            groups.add(group);
          }
        }
      }
      if (!groups.isEmpty()) {
        rcopy.setGroups(groups);
      }
    }

    final List<TPDRemoteCopyJournal> journals = new ArrayList<>();

    final List<TclObjectList> journalsList = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), rcopyDataList,
        "getrcopyInd", "journalinfo");
    if ((journalsList != null) && !journalsList.isEmpty()) {
      for (int i = 0; i < journalsList.size(); ++i) {
        final TclObjectList journalList = journalsList.get(i);
        // A journal entry without a first sub-list is skipped.
        final TclObjectList journalData = journalList.getList(0);

        if (journalData == null) {
          continue;
        }
        final TPDRemoteCopyJournal journal = XmlObjectTranslator.makeObject(uid,
            TPDRemoteCopyJournal.class, journalData, getXlatMetaData());
        if (journal == null) {
          continue;
        }
        TPDUidUtil.setUID(rcopy.getUID(), journal);

        boolean add = true;
        // Journals are kept unique by ID, the first one with a given ID winning; later duplicates
        // are dropped.
        for (TPDRemoteCopyJournal existJournal : journals) {
          if (existJournal.getID() == journal.getID()) {
            add = false;
            break;
          }
        }
        if (add) {
          journals.add(journal);
        }
      }
    }
    // Groups and journals are set only when at least one was built, so otherwise whatever the
    // translator left on the object stays.
    if (!journals.isEmpty()) {
      rcopy.setJournals(journals);
    }
    rcopy.setOverallState(rcState);
    return rcopy;
  }

  // Statistics related
  
  @Override
  public List<TPDIscsiStatsRecord> getIscsiStats() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiStatsRecord> iscsiStatsRecords = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    for (final TPDIscsiStatsRecord iscsiStatsRecord : iscsiStatsRecords) {
      TPDUidUtil.setUID(uid, iscsiStatsRecord);
    }
    return iscsiStatsRecords;
  }

  @Override
  public TPDIscsiStatsRecord getIscsiStats(TPDLpid lpid) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiStatsRecord> iscsiStatsRecords = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    if (iscsiStatsRecords == null || iscsiStatsRecords.size() == 0) {
      return null;
    }
    for (TPDIscsiStatsRecord record : iscsiStatsRecords) {
      // Only the first record whose LPID matches is returned; with no match the result is null.
      if (record.getLpid().equals(lpid)) {
        TPDUidUtil.setUID(uid, record);
        return record;
      }
    }
    return null;
  }

  @Override
  public List<TPDIscsiSessionStatsRecord> getIscsiSessionStats() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI_SESSION.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiSessionStatsRecord> objects = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiSessionStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    for (final TPDIscsiSessionStatsRecord object : objects) {
      TPDUidUtil.setUID(uid, object);
    }
    return objects;
  }

  @Override
  public List<TPDIscsiSessionStatsRecord> getIscsiSessionStats(TPDLpid lpid) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI_SESSION.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    List<TPDIscsiSessionStatsRecord> responseList = new ArrayList<>();
    final List<TPDIscsiSessionStatsRecord> objects = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiSessionStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    // Every session record matching the LPID is collected; with no match the result is an empty
    // list, not null.
    objects.forEach(record -> {
      if (record.getLpid().equals(lpid)) {
        TPDUidUtil.setUID(uid, record);
        responseList.add(record);
      }
    });
    return responseList;
  }

  @Override
  public TPDIscsiSessionStatsRecord getIscsiSessionStats(TPDLpid lpid, String iscsiName) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI_SESSION.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiSessionStatsRecord> records = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiSessionStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    for (TPDIscsiSessionStatsRecord record : records) {
      // Both the iSCSI name and the LPID must match, and the first such record wins.
      if (record.getIscsiName().equals(iscsiName) && record.getLpid().equals(lpid)) {
        TPDUidUtil.setUID(uid, record);
        return record;
      }
    }
    return null;
  }

  // Other Objects
  
  @Override
  public List<TPDObjectSet> getObjSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    // Host, volume and domain sets are merged into one list. A kind whose query fails is left out,
    // so a failure gives a partial list, not null.
    final List<TPDObjectSet> sets = new ArrayList<>();
    final List<TPDObjectSet> hostSets = getHostSets();
    if (hostSets != null) {
      sets.addAll(hostSets);
    }
    final List<TPDObjectSet> vvSets = getVolumeSets();
    if (vvSets != null) {
      sets.addAll(vvSets);
    }
    final List<TPDObjectSet> domSets = getDomainSets();
    if (domSets != null) {
      sets.addAll(domSets);
    }
    return sets;
  }

  @Override
  public List<TPDObjectSet> getHostSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse hostsetResponse = sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
    // A failed query gives null; a successful one is passed to createObjSets with no summary list.
    if (hostsetResponse == null || !hostsetResponse.isStateOK()) {
      return null;
    }
    return createObjSets(hostsetResponse.getObjectsList(), null, uid);
  }

  @Override
  public List<TPDObjectSet> getVolumeSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    TPDCliResponse vvsetResponse = null;
    TPDCliResponse vvsetSummaryResponse = null;
    // Both volume set queries go through one socket, which is closed when the block ends.
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      vvsetResponse = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);
      vvsetSummaryResponse = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET_SUMMARY);
    }
    if (vvsetResponse == null || !vvsetResponse.isStateOK()) {
      return null;
    }
    // If the summary query fails, the sets are still built from the main query without summary
    // data.
    if (vvsetSummaryResponse == null || !vvsetSummaryResponse.isStateOK()) {
      return createObjSets(vvsetResponse.getObjectsList(), null, uid);
    }
    return createObjSets(vvsetResponse.getObjectsList(), vvsetSummaryResponse.getObjectsList(), uid);
  }

  @Override
  public List<TPDObjectSet> getDomainSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse domainsetResponse = sendCommandQuiet(TclPrebuiltCommands.GET_DOMAIN_SET);
    if (domainsetResponse == null || !domainsetResponse.isStateOK()) {
      return null;
    }
    return createObjSets(domainsetResponse.getObjectsList(), null, uid);
  }

  // -------------------------------------------------------------------------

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
            List<String> values = config.getParams().get(paramName);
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
	
	@Override
	public Calendar getCurrentDate() throws TPDException {
		// The time fields come back as separate list entries and are joined with single spaces,
		// for example three entries "a", "b", "c" become "a b c", before parsing. If the response
		// is missing, not OK or empty, the string stays empty and the parse below decides the
		// outcome.
		StringBuilder strTime = new StringBuilder();
		String currentDate;
		TPDCliResponse getdate = sendCommandQuiet(TclPrebuiltCommands.GET_DATE);
		if (getdate != null && getdate.isStateOK() && !getdate.isEmpty()) {
			TclObjectList nodeList = getdate.getObjectList(0);
			TclObjectList timeList = nodeList.getList(1);
			if (timeList != null) {
				for (int i = 0; i < timeList.getPropertiesCount(); i++) {
					if (i != 0) {
					   strTime.append(" ");	
					}
					strTime.append(timeList.getString(i));
				}				
			}
		}
		currentDate = strTime.toString();
		// Any parse failure is logged with the array address and rethrown as an operation
		// exception, so callers see only TPDException.
		try {
		    return TPDTclXlatUtil.getCalendar(currentDate);    
		} catch (Exception ex) {
		  logger.warn(getIpAddress() + ": " + ex.getMessage(), ex);
		  throw new TPDOperationException(ex.getMessage());
		}		
	}

	@Override
	public void locateCage(TPDLocateCage locatecage) throws TPDException {
		// The timer is set before dispatch. The subclass tests come before the fallback, so a
		// plain TPDLocateCage, or any type not listed, is sent as "LocateCage".
		locatecage.timerSet();
		if (locatecage instanceof TPDLocateCagePort) {
		   sendOperation("LocateCagePort", locatecage);	
		} else if (locatecage instanceof TPDLocateCageMag) {
			sendOperation("LocateCageMag", locatecage);
		} else if (locatecage instanceof TPDLocateCageIfCard) {
			sendOperation("LocateCageIfCard", locatecage);
		} else if (locatecage instanceof TPDLocateCageCoolingFan) {
		    sendOperation("LocateCageCoolingFan", locatecage);
		} else if (locatecage instanceof TPDLocateCagePsu) {
			sendOperation("LocateCagePsu", locatecage);
		} else {
			sendOperation("LocateCage", locatecage);
		}
	}

	@Override
	public void setCage(TPDSetCage setcage) throws TPDException {
		// Location and power supply model are separate commands; each is sent only when its field
		// is set, and if the first fails the second is not sent.
		if (setcage.getCageLocation() != null) {
		   sendOperation("SetCageLoc", setcage);
		}
		if (setcage.getPsModel() != null) {
		   sendOperation("SetCagePsModel", setcage);
		}
	}

	@Override
	public void setNode(TPDSetNode setnode) throws TPDException {
		 sendOperation("SetNodePsSerial", setnode);
	}

	@Override
	public void locateNode(TPDLocateNode locatenode) throws TPDException {
		sendOperation("LocateNode", locatenode);
	}	
	
	 @Override
	public void locateNodeBattery(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodeBattery", locateOp);
	}

	@Override
	public void locateNodeDrive(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodeDrive", locateOp);	
	}

	@Override
	public void locateNodeFan(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodeFan", locateOp);
	}

	@Override
	public void locateNodePciSlot(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodePCI", locateOp);
	}

	@Override
	public void locateNodePowerSupply(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodePowerSupply", locateOp);
	}

	@Override
	public void setBattery(TPDSetBattery setbat) throws TPDException {
		// Each requested battery change is its own command, in the order recharge, reset log, then
		// expiry date or serial. A failure stops the later ones, while earlier ones stay applied.
		if (setbat.isRecharge()) {
			sendOperation("SetBatteryRecharge", setbat);
		}
		if (setbat.isResetLog()) {
			sendOperation("SetBatteryResetLog", setbat);
		}
		if (setbat.getExpDate() != null || setbat.getSerialNumber() != null) {
			sendOperation("SetBattery", setbat);
		}
	}

	@Override
	public void createHost(TPDCreateHost createhost) throws TPDException {
		// Failure here means no host was created and the exception passes through unchanged. Only
		// failures in the follow-up steps are turned into a partial exception.
		sendOperation("CreateHost", createhost);
		// send the descriptors
		try {
			TPDHostDescriptors descriptors = createhost.getDescriptors();
			if (descriptors != null && !descriptors.isEmpty()) {
				// The descriptors go in a separate SetHost that carries only the name and
				// descriptors; -1 is the "no persona change" value that modifyHost also checks.
				TPDSetHost setHost = new TPDSetHost(createhost.getName(), null, -1L, descriptors);
				sendOperation("SetHost", setHost);
			}
			// Paths are added here only when the host was not already created with iSCSI and paths
			// were given.
			if (!createhost.isCreateWithISCSI() && createhost.getISCSIPaths() != null) {
				addPath(createhost.getISCSIPaths());
			}
			// set the host CHAP as well
			TPDSetHostChap setchap = createhost.getInitiatorChap();
			if (setchap != null) {
				setCHAP(setchap);
			}
			
			setchap = createhost.getTargetChap();
			if (setchap != null) {
				setCHAP(setchap);
			}
		} catch (TPDException ex) {
			// host created, but the follow-up settings failed
			throw new TPDPartialException(ex.getMessage());
		}
	}

	@Override
	public void addPath(TPDAddPath addpath) throws TPDException {
		sendOperation("AddPath", addpath);
	}

	@Override
	public void removePath(TPDRemovePath rempath) throws TPDException {
		sendOperation("RemovePath", rempath);
	}

	@Override
	public void modifyHost(TPDSetHost sethost) throws TPDException {
		// handle the descriptors separately
		TPDHostDescriptors descriptors = sethost.getDescriptors();
		TPDSetHost setDescriptors = null;
		// Descriptors are split off and cleared on the caller's op, so the first SetHost carries
		// only name and persona. If the host is renamed, the descriptors must target the new name,
		// because they are sent after the rename.
		if (descriptors != null) {
			String hostName = sethost.getName();
			if (sethost.getNewName() != null) {
				hostName = sethost.getNewName();
			}
			setDescriptors = new TPDSetHost(hostName, null, -1L, descriptors);			
			sethost.setDescriptors(null);
		}
		// When neither a new name nor a persona is given, only the descriptor update is sent, if
		// there is one.
		if (sethost.getNewName() != null || sethost.getPersona() != -1L) {
		   sendOperation("SetHost", sethost);
		}
		try {
			// A failure here comes after the first SetHost may have succeeded, so it is reported
			// as partial.
			if (setDescriptors != null) {
				sendOperation("SetHost", setDescriptors);
			}
		} catch (TPDException ex) {
			// host modified, descriptors not
			throw new TPDPartialException(ex.getMessage());
		}
	}

	@Override
	public void deleteHost(TPDBaseOp removehost) throws TPDException {
		sendOperation("RemoveHost", removehost);
	}

	@Override
	public void setCHAP(TPDSetHostChap sethostchap) throws TPDException {
		if (sethostchap.isInitiator()) {
			sendOperation("SetHostCHAPInit", sethostchap);
		} else {
			sendOperation("SetHostCHAPTrgt", sethostchap);
		}
	}

	@Override
	public void clearCHAP(TPDSetHostChapClear sethostchap) throws TPDException {
		sendOperation("SetHostCHAPClear", sethostchap);
	}

	@Override
	public void setHostAgent(TPDSetHostAgent sethostagent) throws TPDException {
		sendOperation("SetHostAgent", sethostagent);
	}	

	@Override
	public void createDomain(TPDCreateDomain createDomain) throws TPDException {
		sendOperation("CreateDomain", createDomain);
	}

	@Override
	public void removeDomain(TPDBaseOp removeDomain) throws TPDException {
		sendOperation("RemoveDomain", removeDomain);
	}

	@Override
	public void updateDomain(TPDSetDomain setDomain) throws TPDException {
		sendOperation("UpdateDomain", setDomain);
	}

	@Override
	public void domainMove(TPDMoveToDomain domainMove) throws TPDException {
		sendOperation("MoveToDomain", domainMove);
	}

	@Override
	public TPDObjectsChangeDomain checkDomainMove(final TPDMoveToDomain checkDomainMove) throws TPDException {
		// The same MoveToDomain command is sent; what makes it a check is assumed to be set on the
		// passed op. A missing, failed or empty response gives null rather than an empty change
		// set.
		final TPDCliResponse resp = sendOperation("MoveToDomain", checkDomainMove);
		if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
			return null;
		}
		final List<TclObjectList> dataLists = resp.getObjectsList();
		final TPDObjectsChangeDomain change = new TPDObjectsChangeDomain();
		// Each list is set only when non-empty, so unset fields on the result mean nothing of that
		// kind changed.
		List<String> vvNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_vvs");
		if (vvNames != null && !vvNames.isEmpty()) {
			change.setVolumeNames(vvNames);
		}
		List<String> ldNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_lds");
		if (ldNames != null && !ldNames.isEmpty()) {
			change.setLdNames(ldNames);
		}
		List<String> cpgNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_cpgs");
		if (cpgNames != null && !cpgNames.isEmpty()) {
			change.setCpgNames(cpgNames);
		}
		List<String> rcGroupNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_rmgroups");
		if (rcGroupNames != null && !rcGroupNames.isEmpty()) {
			change.setRCGroupNames(rcGroupNames);
		}

		List<String> hostNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_hosts");
		if (hostNames != null && !hostNames.isEmpty()) {
			change.setHostNames(hostNames);
		}

		// Host sets and volume sets are read only when the interface data declares those indexes,
		// since not every array reports them.
		if(getTclIfcDataTracker().hasInterfaceIndex("movetodomainInd", "modified_hostsets")){
			List<String> hostSetNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
					dataLists, "movetodomainInd", "modified_hostsets");
			if (hostSetNames != null && !hostSetNames.isEmpty()) {
				change.setHostSetNames(hostSetNames);
			}
		}
		if(getTclIfcDataTracker().hasInterfaceIndex("movetodomainInd", "modified_vvsets")) {
			List<String> vvSetNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
					dataLists, "movetodomainInd", "modified_vvsets");
			if (vvSetNames != null && !vvSetNames.isEmpty()) {
				change.setVolumeSetNames(vvSetNames);
			}
		}
		return change;

	}

	@Override
	public void createUser(TPDCreateUser createUser) throws TPDException {
		sendOperation("CreateUser", createUser);
	}

	@Override
	public void setPassword(TPDSetPassword setPassword) throws TPDException {
		// The stored password is updated only after the command succeeds, so a rejected change
		// leaves the stored credentials as they were.
		sendOperation("SetPassword", setPassword);
		updatePassword(setPassword.getName(), setPassword.getPassword());
	}

	@Override
	public void removeUser(TPDBaseOp removeUser) throws TPDException {
		sendOperation("RemoveUser", removeUser);
	}

	@Override
	public void setUser(TPDSetUser setUser) throws TPDException {
		sendOperation("SetUser", setUser);
	}

	@Override
	public void dropUserConnection(TPDRemoveUserConn connection)
			throws TPDException {
		sendOperation("RemoveUserConn",connection);
	}

	@Override
	public void setAlerts(TPDSetAlert setAlert) throws TPDException {
		sendOperation("SetAlert", setAlert);
	}

	@Override
	public void removeAlerts(TPDRemoveAlert remAlert) throws TPDException {
		sendOperation("RemoveAlert", remAlert);	
	}

	@Override
	public void removeTasks(TPDRemoveTasks removeTasks) throws TPDException {
		sendOperation("RemoveTask", removeTasks);
	}

	@Override
	public long tuneSystem(TPDTuneSystem tune) throws TPDException {
		// need to run StartTask
		TclServerCommand command = makeTclCommand("TuneSystemCommand", tune, false);
		TclServerCommand display = makeTclCommand("TuneSystemDisplay", tune, false);
		TPDStartTask startTask = new TPDStartTask(command.toTclCommand(), display.toTclCommand());
		TPDCliResponse response = sendOperation("StartTask", startTask, false);
		// On success the first value of the first object is the task id; -1 means no task id was
		// returned.
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			TclObjectList taskList = response.getObjectList(0);
			return taskList.getLong(0);
		} else {
			return -1;
		}				
	}
	
	@Override
	public long updateSnapspace() throws TPDException {
		TPDCliResponse response = sendOperation(TclDynamicCommands.UPDATE_SNAPSPACE.build());
		if (response == null || !response.isStateOK() || response.isEmpty()) {
			return -1;
		}
		TclObjectList responseList = response.getObjectList(0);
		// An OK response must look like "task <id>", with the id read as a long from the second
		// field; anything else is logged and gives -1.
		if (!StringUtils.equalsIgnoreCase(responseList.getString(0),"task")) {
			logger.error("updateSnapspace() returned OK status, but task id not found in response: " + responseList.toString());
			return -1;
		}
		return responseList.getLong(1);
	}

	@Override
	public Optional<TPDEstimatedSpace> getCachedEstimatedSpace(TPDLdSettingsOp ldSettings) {
		// Estimates are cached per distinct settings object, so TPDLdSettingsOp must keep equals
		// and hashCode stable while it is a key; otherwise each call creates a new UpdatingValue
		// and a new fetch. The expire listener removes the entry again, so an idle key does not
		// stay in the map.
		UpdatingValue<TPDEstimatedSpace> updateEstimatedSpace = updatingEstimatedSpace.computeIfAbsent(ldSettings, settings -> {
			// The loader runs getEstimatedSpace against this connector each time the value
			// refreshes; 30 and 29 are passed through as UpdatingValue's timing settings for this
			// cache entry.
			final UpdatingValue<TPDEstimatedSpace> uv = UpdatingValue.create(() -> getEstimatedSpace(settings),
					"getEstimatedSpace", getCommInfo().getConnectionIP(), 30, 29);
			uv.addExpireListener(updatingEstimatedSpace::remove);
			return uv;
		});
		try {
			return updateEstimatedSpace.getLatestValue();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public TPDEstimatedSpace getEstimatedSpace(TPDLdSettingsOp ldSettings) throws TPDException {
		// Without an array UID no result object can be built, so null is returned before any
		// command is sent.
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		// strip the quotes and wrap the command in braces
		String command = makeCliCommand("GetEstimatedSpace", ldSettings, false);
		command = StringUtils.remove(command,'"');
		command = "{" + command + "}";
		TPDCliResponse resp = sendOperation(TclCommandBuilder.newBuilder().overrideFullCommand(command).build());
		if(resp == null || !resp.isStateOK() || resp.isEmpty()) {
			return null;
		}
		TPDEstimatedSpace estimatedSpace = XmlObjectTranslator.makeObject(arrayUID, TPDEstimatedSpace.class, resp.getObjectList(0),
				getXlatMetaData());
		// Both estimate methods give the result the same UID built from the array UID, so an
		// estimate from either replaces the other wherever UIDs are compared.
		estimatedSpace.setUID(arrayUID + "-estimated-space");
		return estimatedSpace;
	}

	@Override
	public TPDEstimatedSpace getEstimatedSpace(String diskPattern) throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		StringBuilder commandBuilder = new StringBuilder();
		commandBuilder.append("{getspace -cleanonly");
		if (diskPattern != null) {
			// Braces, brackets, dollar, semicolon, backslash and line breaks could end the braced
			// command early or start substitution, so a pattern containing any of them is rejected
			// before it is joined into the command text.
			if (containsTclMetaChars(diskPattern)) {
				throw new TPDOperationException("Invalid disk pattern: " + diskPattern);
			}
			commandBuilder.append(" ").append(diskPattern);
		}

		commandBuilder.append("}");
		TPDCliResponse resp = sendOperation(TclCommandBuilder.newBuilder()
				.overrideFullCommand(commandBuilder.toString())
				.build());
		if(resp == null || !resp.isStateOK() || resp.isEmpty()) {
			return null;
		}
		TPDEstimatedSpace estimatedSpace = XmlObjectTranslator.makeObject(arrayUID, TPDEstimatedSpace.class, resp.getObjectList(0),
				getXlatMetaData());
		estimatedSpace.setUID(arrayUID + "-estimated-space");
		return estimatedSpace;
	}
	
	private static boolean containsTclMetaChars(String value) {
		return StringUtils.containsAny(value, "{}[]$;\\\r\n");
	}
	
	@Override
	public void createLd(TPDCreateLd createLd) throws TPDException {
		 sendOperation ("CreateLd", createLd, true);		
	}

	@Override
	public void removeLd(TPDRemoveLd removeLd) throws TPDException {
		sendOperation ("RemoveLd", removeLd);		
	}

	@Override
	public void removeTemplate(TPDBaseOp baseOp) throws TPDException {
		sendOperation("RemoveTemplate", baseOp);
	}

	@Override
	public void createTemplate(TPDCreateSetTemplateLd createLdTemplate) throws TPDException {
		sendOperation ("CreateSetLdTemplate", createLdTemplate);
	}

	@Override
	public void modifyTemplate(TPDCreateSetTemplateLd setLdTemplate) throws TPDException {
		// Create and modify share one command; the modify flag set here on the caller's op selects
		// modify.
		setLdTemplate.setModify(true);
		sendOperation ("CreateSetLdTemplate", setLdTemplate);
	}
	
	@Override
	public void createCpg(TPDCreateCpg createCpg) throws TPDException {
		sendOperation ("CreateCpg", createCpg);	
	}
	
	@Override
	public void modifyCpg(TPDSetCpg setCpg) throws TPDException {
		sendOperation ("ModifyCpg", setCpg);
	}

	@Override
	public void removeCpg(TPDBaseOp removeCpg) throws TPDException {
		 sendOperation("RemoveCpg", removeCpg);
	}
	
	@Override
	public void unassignFromCpg(TPDUnassignFromCpg unassignFromCpg) throws TPDException {
		 sendOperation("UnassignFromCpg", unassignFromCpg);
	}
	
	@Override
	public void createTemplate(TPDCreateSetTemplateCpg createCpgTemplate) throws TPDException {
		sendOperation ("CreateSetCpgTemplate", createCpgTemplate);
	}
	
	@Override
	public void modifyTemplate(TPDCreateSetTemplateCpg setCpgTemplate) throws TPDException {
		setCpgTemplate.setModify(true);
		sendOperation ("CreateSetCpgTemplate", setCpgTemplate);
	}
	
	@Override
	public void compactCpg(TPDCompactCpg compactCpg) throws TPDException, TPDWarning {
		TPDCliResponse resp = sendOperation("CompactCpg", compactCpg);
		// A missing or empty reply is taken to mean nothing needed compacting, and is raised as a
		// warning that lists the CPG names joined by commas.
		if (resp == null || resp.isEmpty()) {
			throw new TPDWarning(TPDI18N.formatWithBundle("LOCALIZED_API", "Warning.CPG_ALREADY_COMPACT",
					TPDCollectionUtil.toString(compactCpg.getNames(), ',')));
		}		
	}
	
	@Override
	public void scheduleCompactCpg(TPDCompactCpg compactCpg, TPDCreateSchedule createSchedule) throws TPDException {
		// The compact command is rendered as CLI text and stored in the schedule, so it runs on
		// the array's schedule instead of being sent now.
		String schedCommand = makeCliCommand("CompactCpg", compactCpg, true);
		createSchedule.setCommand(schedCommand);
		sendOperation ("CreateSchedule", createSchedule);
	}
	
	@Override
	public String checkCompactCpg(TPDCompactCpg checkCompactCpg) throws TPDException {	
		// The check flag is set on the caller's op, so reusing that op later still sends a check.
		checkCompactCpg.setCheck(true);
		TPDCliResponse resp = sendOperation("CompactCpg", checkCompactCpg);
		// The check reply is returned as plain text without brackets; an empty reply gives null.
		if (resp != null && !resp.isEmpty()) {
			return resp.toStringNoBrackets(false);			
		} else {
			return null;			
		}
	}
	
	@Override
	public void createVolume(TPDCreateVolumeBase createVolume) throws TPDException {
		sendOperation("CreateBaseVolume", createVolume, true);		
	}
	
	@Override
	public void createVolume(TPDCreateVolumeCPVV createVolume) throws TPDException {
		sendOperation("CreateCPVV", createVolume, true);		
	}
	
	@Override
	public void createVolume(TPDCreateVolumeFP createVolume) throws TPDException {
		sendOperation("CreateFullyProvVolume", createVolume);		
	}

	@Override
	public void createVolume(final TPDCreateVolumeTPVV createVolume) throws TPDException {
		// Splits a multi-volume create into single creates only when isValidVersion(null, "2.2.4")
		// holds; otherwise one CreateTPVV command carries the whole count.
		final int count = createVolume.getCount();

		if (isTypeE() || isTypeS()) {
			createVolume.setZeroDetect(null);
		}
		if (count > 1 && super.isValidVersion(null, "2.2.4")) {
			// The op is reused for every single create, so count is forced to 1 and the name and
			// id are rewritten on each pass. The caller's op is left holding the last name and id.
			createVolume.setCount(1);
			final String name = createVolume.getName();

			// The id grows by one from the second pass on, so ids stay consecutive. For example,
			// name "v", id 10 and count 3 send v.0/10, v.1/11 and v.2/12.
			for (int i = 0; i < count; i++) {
				createVolume.setName(name + "." + i);
				// advance the id by one per volume
				createVolume.setId(createVolume.getId() + (i > 0 ? 1 : 0));

				sendOperation("CreateTPVV", createVolume);
			}
		}else {
			sendOperation("CreateTPVV", createVolume);
		}
	}

	@Override
	public void modifyVolume(final TPDSetVolumeBase setVolume) throws TPDException {
		sendOperation("SetVolumeBase", setVolume);
	}

	@Override
	public void modifyVolume(final TPDSetVolumeCPVV setVolume) throws TPDException {
		sendOperation("SetVolumeCPVV", setVolume);
	}

	@Override
	public void modifyVolume(final TPDSetVolumeFP setVolume) throws TPDException {
		sendOperation("SetVolumeFP", setVolume);
	}

	@Override
	public void modifyVolume(final TPDSetVolumeTPVV setVolume) throws TPDException {
		sendOperation("SetVolumeTPVV", setVolume);

		// Issue a tuneVol command if a user cpg is being set.
		if(super.isValidVersion("3.1.3.112", null) && setVolume.getUserCpg() != null){
			if(setVolume.getNewName() != null){
				setVolume.setName(setVolume.getNewName());
			}

			sendOperation("TuneVolumeUsrAL",setVolume);
		}
	}

	@Override
	public void modifyVolume(final TPDSetVirtualCopy setVcopy) throws TPDException {
		// first rename (if requested), then update other attributes
		final String volName = setVcopy.getName();
		// The rename goes first and the op's name is switched to the new one, so the
		// SetVirtualCopy that follows targets the renamed volume.
		final String newName = setVcopy.getNewName();
		if (newName != null){
			renameVolume(new TPDSingleParamOp(volName, newName));
			setVcopy.setName(newName);
		}
		// If only a rename was requested, no SetVirtualCopy command is sent.
		if (setVcopy.isParamsSet()) {
			sendOperation("SetVirtualCopy", setVcopy);
		}
	}

	@Override
	public void renameVolume(final TPDSingleParamOp rename) throws TPDException {
		sendOperation("RenameVolume", rename);
	}

	@Override
	public void setVolumeWwn(final TPDSingleParamOp setWWN) throws TPDException {
		sendOperation("SetVolumeWwn", setWWN);
	}

	@Override
	public void restartTuneVolume(final TPDBaseOp baseOp) throws TPDException {
		sendOperation("RestartTuneVolume", baseOp, true);
	}

	@Override
	public void rollbackTuneVolume(final TPDBaseOp baseOp) throws TPDException {
		sendOperation("RollbackTuneVolume", baseOp, true);
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeAL tuneVolume) throws TPDException {
		// if user cpg is non-null, tune user, else tune copy
		if (tuneVolume.getUserCpg() != null) {
			sendOperation("TuneVolumeUsrAL", tuneVolume, false);
		} else if (tuneVolume.getCopyCpg() != null) {
			sendOperation("TuneVolumeCpyAL", tuneVolume, true);
		}
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeTPVV tuneVolume) throws TPDException {
		// In one-SD mode only user space is tuned, so a copy CPG is ignored here.
		if (tuneVolume.isOneSD()) {
			// tune only user space
			if (tuneVolume.getUserCpg() != null) {
				sendOperation("TuneVolumeUsrTPVV_1SD", tuneVolume);
			}
		} else {
			if (tuneVolume.getUserCpg() != null) {
				sendOperation("TuneVolumeUsrTPVV", tuneVolume);
			}
			if (tuneVolume.getCopyCpg() != null) {
				sendOperation("TuneVolumeCpyTPVV", tuneVolume);
			}
		}
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeFP tuneVolume) throws TPDException {
		// Unlike the AL case, both user and copy tunes are sent when both CPGs are set, user
		// first.
		if (tuneVolume.getUserCpg() != null) {
			sendOperation("TuneVolumeUsrFP", tuneVolume, true);
		}
		if (tuneVolume.getCopyCpg() != null) {
			sendOperation("TuneVolumeCpyFP", tuneVolume, true);
		}
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeTpTypeConversion tuneVolume)
			throws TPDException {
		// Fat2Thin is checked before Thin2Tdvv. If neither flag is set, the conversion defaults to
		// Thin2Fat.
		if (tuneVolume.isFat2Thin()) {
			sendOperation("TuneVolumeFat2Thin", tuneVolume, true);
		} else if(tuneVolume.isThin2Tdvv()) {
			sendOperation("TuneVolumeThin2Tdvv", tuneVolume, true);
		} else {
			sendOperation("TuneVolumeThin2Fat", tuneVolume, true);
		}

	}

	@Override
	public void growVolume(final TPDGrowVolumeBase growVolume) throws TPDException {
		sendOperation("GrowVolumeAL", growVolume, true);
	}

	@Override
	public void growVolume(final TPDGrowVolumeCPVV setVolume) throws TPDException {
		sendOperation("GrowVolumeAL", setVolume, true);
	}

	@Override
	public void growVolume(final TPDSetVolumeFP setVolume) throws TPDException {
		sendOperation("GrowVolumeFP", setVolume);
	}

	@Override
	public void growVolume(final TPDSetVolumeTPVV setVolume) throws TPDException {
		sendOperation("GrowVolumeTPVV", setVolume);
	}

	@Override
	public void checkVolume(final TPDCheckVolume checkVolume) throws TPDException {
		// If the version check fails, nothing is sent and no error is raised.
		if(super.isValidVersion("3.1.1", null)){
			sendOperation("CheckVolume", checkVolume);
		}
	}

	@Override
	public void createTemplate(final TPDCreateSetTemplateVolumeBase createVolTemplate) throws TPDException {
		sendOperation("CreateSetVolTemplateBase", createVolTemplate);
	}

	@Override
	public void createTemplate(final TPDCreateSetTemplateVolumeCPVV createVolTemplate) throws TPDException {
		sendOperation("CreateSetVolTemplateCPVV", createVolTemplate);
	}

	@Override
	public void createTemplate(final TPDCreateSetTemplateVolumeTPVV createVolTemplate) throws TPDException {
		sendOperation("CreateSetVolTemplateTPVV", createVolTemplate);
	}

	@Override
	public void modifyTemplate(final TPDCreateSetTemplateVolumeBase setVolTemplate) throws TPDException {
		// The create and modify paths share one command name and differ only by this modify flag.
		setVolTemplate.setModify(true);
		sendOperation("CreateSetVolTemplateBase", setVolTemplate);
	}

	@Override
	public void modifyTemplate(final TPDCreateSetTemplateVolumeCPVV setVolTemplate) throws TPDException {
		setVolTemplate.setModify(true);
		sendOperation("CreateSetVolTemplateCPVV", setVolTemplate);
	}

	@Override
	public void modifyTemplate(final TPDCreateSetTemplateVolumeTPVV setVolTemplate) throws TPDException {
		setVolTemplate.setModify(true);
		sendOperation("CreateSetVolTemplateTPVV", setVolTemplate);
	}

	@Override
	public void createCopy(final TPDCreateVirtualCopy createVCopy) throws TPDException {
		sendOperation("CreateVCopy", createVCopy);
	}

	@Override
	public void scheduleCopy(final TPDCreateVirtualCopy createVCopy, final TPDCreateSchedule createSchedule) throws TPDException {
		// send the pattern as the volume name if no name was specified
		if (createVCopy.getName() == null) {
			createVCopy.setName(createVCopy.getNamePattern());
		}

		String schedCommand = null;
		// -1 means no retention interval
		if (createVCopy.getRetentionInterval()==-1L) {
			schedCommand = makeCliCommand("CreateVCopyCLI", createVCopy, false);
		} else {
			schedCommand = makeCliCommand("CreateVCopyCLI", createVCopy, true);
		}

		// The copy is not created now. Its CLI text becomes the command that the schedule runs.
		createSchedule.setCommand(schedCommand);
		sendOperation("CreateSchedule", createSchedule);
	}

	@Override
	public void createCopy(final TPDCreateVirtualCopyGroup createVCopyGroup) throws TPDException {
		sendOperation("CreateVCopyGroup", createVCopyGroup);
	}

	@Override
	public void scheduleCopy(final TPDCreateVirtualCopyGroup createVCopyGroup, final TPDCreateSchedule createSchedule) throws TPDException {
		// comment is not needed on schedule
		createVCopyGroup.setComment(null);

		String schedCommand = null;
		// -1 means no retention interval
		if (createVCopyGroup.getRetentionInterval()==-1L) {
			schedCommand = makeCliCommand("CreateVCopyGroupCLI", createVCopyGroup, false);
		} else {
			schedCommand = makeCliCommand("CreateVCopyGroupCLI", createVCopyGroup, true);
		}
		createSchedule.setCommand(schedCommand);
		sendOperation("CreateSchedule", createSchedule);
	}

	@Override
	public void createCopy(final TPDCreatePCopy createPCopy) throws TPDException {
		sendOperation("CreatePCopy", createPCopy);
	}

	@Override
	public void createCopy(final TPDCreateGroupPCopy createGroupPCopy) throws TPDException {
		sendOperation("CreateGroupPCopy", createGroupPCopy);
	}

	@Override
	public void resyncCopy(final TPDResyncGroupPCopy resyncGroupPCopy) throws TPDException {
		sendOperation("ResyncGroupPCopy", resyncGroupPCopy);
	}

	@Override
	public void resyncCopy(final TPDResyncPCopy resyncPCopy) throws TPDException {
		sendOperation("ResyncPCopy", resyncPCopy);
	}

	@Override
	public void promoteCopy(final TPDPromoteCopy promote) throws TPDException {
		if (promote.getVolume().isPhysicalCopy()) {
			sendOperation("PromotePCopy", promote);
		} else {
			sendOperation("PromoteVCopy", promote);
		}
	}

	@Override
	public void stopCopy(final TPDBaseOp stopCopy) throws TPDException {
		sendOperation("StopCopy", stopCopy);
	}

	@Override
	public void removeVolume(final TPDBaseOp removeVol) throws TPDException {
		try {
			sendOperation("RemoveVolume", removeVol);
		} catch (final TPDException ex) {
			// ignore messages regarding missing VVs
			final String message = ex.getMessage();
			// A "not found" error counts as success, so removing an absent volume is not an error.
			// An exception with a null message is swallowed too.
			if(message != null && !message.contains(" not found")){
				throw ex;
			}
		}
	}

	@Override
	public void removeVolumes(final TPDBaseListOp removeVols) throws TPDException {
		try {
			sendOperation("RemoveVolumes", removeVols);
		} catch (final TPDOperationException ex) {
			// ignore messages regarding missing VVs
			final List<String> messages = ex.getMessages();
			if (messages != null) {
				// This edits the exception's own message list, dropping null and "not found"
				// entries. The exception is rethrown only if other messages remain. A null list
				// means the exception is swallowed.
				messages.removeIf((message) -> (message == null || message.contains(" not found")));
				if (!messages.isEmpty()) {
					throw ex;
				}
			}
		}
	}

	@Override
	public List<TPDSystemDisk> getAdmittedVolHiddenPD(final BigInteger volumeWWN) throws TPDException {
		// Returns null rather than an empty list when there is no array UID, the response is not
		// OK, no disks are found, or the volume was not found.
		List<TPDSystemDisk> diskObjs = null;
		final String arrayUID = getArrayUID();
		if (arrayUID != null) {
			// The BigInteger WWN is rendered in hex before being expanded to a full WWN.
			final String wwn = TPDStringUtil.getFullWWN(volumeWWN.toString(16));
			try {
				final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_HIDDEN_PD.get()
						.objectName(wwn).build());
				if (resp != null && resp.isStateOK()) {
					diskObjs = createSysDisks(resp.getObjectsList(), arrayUID);
					if (diskObjs != null && diskObjs.isEmpty()) {
						// no hidden PDs, so clear list
						diskObjs = null;
					}
				}
			} catch (final TPDOperationException ex) {
				// ignore messages regarding missing VVs
				final String message = ex.getMessage();
				if(message != null && !message.contains(" not found")){
					throw ex;
				}
			}
		}
		return diskObjs;
	}

	@Override
	public List<TPDSystemDisk> getAdmittedVolHiddenPD(final String volumeWWN) throws TPDException {
		// Same as the BigInteger overload, but the WWN is already a string, so there is no hex
		// conversion.
		List<TPDSystemDisk> diskObjs = null;
		final String arrayUID = getArrayUID();
		if (arrayUID != null) {
			final String wwn = TPDStringUtil.getFullWWN(volumeWWN);
			try {
				final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_HIDDEN_PD.get()
						.objectName(wwn).build());
				if (resp != null && resp.isStateOK()) {
					diskObjs = createSysDisks(resp.getObjectsList(), arrayUID);
					if (diskObjs != null && diskObjs.isEmpty()) {
						// no hidden PDs, so clear list
						diskObjs = null;
					}
				}
			} catch (final TPDOperationException ex) {
				// ignore messages regarding missing VVs
				final String message = ex.getMessage();
				if(message != null && !message.contains(" not found")){
					throw ex;
				}
			}
		}
		return diskObjs;
	}

	@Override
	public Set<String> getAdmittedVolHiddenLDNames(final long pdID) throws TPDException {
		final String arrayUID = getArrayUID();
		// Always returns a set, never null; it is empty when nothing matches.
		final Set<String> ldNames = new HashSet<>();
		final Set<Long> ldids = new HashSet<>();
		if (arrayUID != null) {
			// Both queries share one socket, which try-with-resources closes even when a query
			// throws.
			try (TPDCliSocket cliSocket = cliSocketFactory
					.getSocket()) {
				final TPDCliResponse pdRes = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_PD_CH.get()
						.objectName(pdID).build());
				if (pdRes != null && pdRes.isStateOK() && !pdRes.isEmpty()) {
					final List<TclObjectList> pdDataLists = pdRes.getObjectsList();
					for (final TclObjectList pdDataList : pdDataLists) {
						final long ldId = TclXlatUtil.getLong(getTclIfcDataTracker(), pdDataList, "getpdchInd", "ldid");
						ldids.add(ldId);
					}
					// The list of all LDs is fetched only if the PD reported at least one LD id,
					// and names are kept only for those ids.
					if (!ldids.isEmpty()) {
						final TPDCliResponse ldRes = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_LD_ALL);
						if(ldRes != null && ldRes.isStateOK() && !ldRes.isEmpty()) {
							final List<TclObjectList> ldDataLists = ldRes.getObjectsList();
							for(final TclObjectList ldDataList : ldDataLists) {
								final long id = TclXlatUtil.getLong(getTclIfcDataTracker(), ldDataList, "getldInd", "id");
								if(ldids.contains(id)) {
									final String ldName = TclXlatUtil.getString(getTclIfcDataTracker(), ldDataList, "getldInd", "name");
									ldNames.add(ldName);
								}
							}
						}
					}
				}
			}
		}
		return ldNames;
	}

	@Override
	public void removeHiddenLD(final String ldName) throws TPDException {
		// A null or empty name is a no-op, so no command is sent.
		if(ldName == null || ldName.length() < 1) {
			return;
		}
		sendOperation(TclDynamicCommands.REMOVE_LD.get().objectName(ldName).build());
	}

	@Override
	public void removeHiddenPD(final long pdID) throws TPDException {
		sendOperation(TclDynamicCommands.DISMISS_PD.get().objectName(pdID).build());
	}

	@Override
	public void clearReservations(final TPDBaseOp clearRsrv) throws TPDException {
		sendOperation("ClearReservations", clearRsrv);
	}

	private List<String> getInservKvps(final String keyRoot, final long objId, final Map<String, String> inservKvps)
			throws TPDException {
		List<String> keys = null;
		final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_KEY_VALUES.get()
				.objectName(objId).parameter("vv").build());
		if (resp != null && resp.isStateOK()) {
			keys = TclXlatUtil.extractKvList(keyRoot, inservKvps, resp.getObjectsList());
		}
		return keys;
	}

	private List<String> getInservKvps(final String keyRoot, String objType, final long objId,
			final Map<String, String> inservKvps) throws TPDException {
		// Only "fed" is upper-cased to "FED"; every other type is passed through as given.
		if (objType.equals("fed")) {
			objType = objType.toUpperCase();
		}
		List<String> keys = null;
		final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_KEY_VALUES.get()
				.objectName(objId).parameter(objType).build());
		if (resp != null && resp.isStateOK()) {
			keys = TclXlatUtil.extractKvList(keyRoot, inservKvps, resp.getObjectsList());
		}
		return keys;
	}

	private void writeImcKvpData(final String keyRoot, final Map<String, String> imcKvps, final String volName) throws TPDException {
		final Map<String, String> inservKvps = TPDTclFormatUtil.convertImcKvpsToInservKvps(keyRoot, imcKvps);
		// Sends one SET_VV command per pair. A failure partway leaves the earlier pairs written.
		for (final Map.Entry<String, String> kvp : inservKvps.entrySet()) {
			sendOperation(TclDynamicCommands.SET_VV.get()
					.parameter("-setkv", kvp.getKey() + "=" + kvp.getValue())
					.parameter("-n", volName).build());
		}
	}

	private void writeImcKvpData(final String keyRoot, final Map<String, String> imcKvps, final String objType, final String objName) throws TPDException {
		final Map<String, String> inservKvps = TPDTclFormatUtil.convertImcKvpsToInservKvps(keyRoot, imcKvps);
		// All pairs go in one SET_KV command, joined by commas, e.g. "a=1,b=2".
		final StringBuilder kvPairs = new StringBuilder();
		for (final Map.Entry<String, String> kvp : inservKvps.entrySet()) {
			if (kvPairs.length() > 0) {
				kvPairs.append(",");
			}
			kvPairs.append(kvp.getKey() + "=" + kvp.getValue());
		}
		sendOperation(TclDynamicCommands.SET_KV.get()
				.parameter("-" + objType, objName)
				.parameter("-setkv", kvPairs.toString()).build());
	}

	private void removeInservKvps(final String objName, final List<String> keys) throws TPDException {
		// A null key list, as when the read response was not OK, is a no-op.
		if (keys != null) {
			for (final String key : keys) {
				sendOperation(TclDynamicCommands.SET_VV.get()
						.parameter("-clrkey", key).parameter("-n", objName).build());
			}
		}
	}

	private void removeInservKvps(final String objType, final String objName, final List<String> keys) throws TPDException {
		if (keys != null) {
			// Keys are joined by commas into a single clear command, e.g. "k1,k2".
			final StringBuilder stringKeys = new StringBuilder();
			for (final String key : keys) {
				if (stringKeys.length() > 0) {
					stringKeys.append(",");
				}
				stringKeys.append(key);
			}

			sendOperation(TclDynamicCommands.SET_KV.get()
					.parameter("-" + objType, objName)
					.parameter("-clrkey", stringKeys.toString()).build());
		}
	}

	@Override
	public void addKeyValuePair(final String keyRoot, final String objName, final long objId, final String key, final String value)
			throws TPDException {
		// Existing pairs are read and merged with the new one, then all old keys are cleared and
		// the full merged set is rewritten. If a key already exists, the new value replaces it.
		final Map<String, String> inservKvps = new HashMap<>();
		final List<String> inservKeys = getInservKvps(keyRoot, objId, inservKvps);
		final Map<String, String> imcKVPs = TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
		imcKVPs.put(key, value);

		// The clear must come before the write; the reverse order would clear the keys just
		// written.
		removeInservKvps(objName, inservKeys);
		writeImcKvpData(keyRoot, imcKVPs, objName);
	}

	@Override
	public void setKeyValuePairs(final String keyRoot, final String objName, final long objId, final Map<String, String> kvps)
			throws TPDException {
		// This replaces the pairs outright rather than merging: old keys under keyRoot are cleared
		// first, then only the given map is written.
		removeKeyValuePairs(keyRoot, objName, objId);
		writeImcKvpData(keyRoot, kvps, objName);
	}

	@Override
	public void removeKeyValuePairs(final String keyRoot, final String objName, final long objId)
			throws TPDException {
		// A null map is passed because only the key names are needed here.
		final List<String> inservKeys = getInservKvps(keyRoot, objId, null);
		removeInservKvps(objName, inservKeys);
	}

	@Override
	public Map<String, String> getKeyValuePairs(final String keyRoot, final long objId) throws TPDException {
		final Map<String, String> inservKvps = new HashMap<>();
		// The returned key list is ignored; the pairs are collected into the map.
		getInservKvps(keyRoot, objId, inservKvps);
		return TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
	}

	@Override
	public Map<String, String> getCachedKeyValuePairs(final String keyRoot, final long objId) {

		final VolumeKVPairs volKVPairs = new VolumeKVPairs(keyRoot, objId);
		// computeIfAbsent keeps one UpdatingValue per keyRoot/objId key, so repeated calls share
		// the same cached updater instead of creating new ones.
		final UpdatingValue<Map<String, String>> updatingVolumeKVPairs =  updatingVolumeKVPairsMap
				.computeIfAbsent(volKVPairs.getKey(), key -> UpdatingValue.create(volKVPairs, "VolumeKVPairs", getCommInfo().getConnectionIP()));

		Map<String, String> map = null;
		try {
			// Returns null both when no value is available yet and when the refresh throws
			// IOException.
			map = updatingVolumeKVPairs.getLatestValue().orElse(null);
		} catch (final IOException e) {
			// if we get an exception here, just return null
		}
		return map;
	}

    protected class VolumeKVPairs implements UpdatingValue.ExceptionalSupplier<Map<String, String>> {
        private String myKey;

        /**
         * Composite key of the key root and the object id packed together ( i.e. 'keyRoot/ID' )
         */
        VolumeKVPairs(String keyRoot, long objId) {
            // Example: keyRoot "imc" with objId 42 gives the key "imc/42", which get() splits back
            // into "imc" and 42.
            this.myKey = String.format("%s/%d", keyRoot, objId);
        }

        public String getKey() {
            return this.myKey;
        }

        // splits the composite key back into key root and object id
        @Override
        public Map<String, String> get() throws Exception {
            // The object id is the segment after the first '/'; a key root that itself contains
            // '/' would shift the split and make parseLong read the wrong segment or fail.
            String[] keys = myKey.split("/");
            return getKeyValuePairs(keys[0], Long.parseLong(keys[1]));
        }
    }

    @Override
    public void addKeyValuePair(String keyRoot, String objType, String objName, long objId, String key, String value)
            throws TPDException {
        // get the existing key-value pairs, if any, then remove them and re-create the new set

        Map<String, String> inservKvps = new HashMap<>();
        // The keys that exist now are captured before anything is removed, so the remove step
        // deletes exactly the old set and the rewrite then stores the merged map, including the
        // new or replaced key.
        List<String> inservKeys = getInservKvps(keyRoot, objType, objId, inservKvps);
        Map<String, String> imcKVPs = TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
        imcKVPs.put(key, value);

        // Removal comes before the write; if the write fails afterwards, the object is left with
        // none of its previous pairs.
        removeInservKvps(objType, objName, inservKeys);
        writeImcKvpData(keyRoot, imcKVPs, objType, objName);
    }

    @Override
    public void setKeyValuePairs(String keyRoot, String objType, String objName, long objId, Map<String, String> kvps)
            throws TPDException {
        // Replaces instead of merging: every existing pair under keyRoot is removed first, so keys
        // absent from kvps do not survive.
        removeKeyValuePairs(keyRoot, objType, objName, objId);
        writeImcKvpData(keyRoot, kvps, objType,
                objName);
    }

    @Override
    public void removeKeyValuePairs(String keyRoot, String objType, String objName, long objId) throws TPDException {
        // Passing null as the output map collects only the key names, which is all the removal
        // needs.
        List<String> inservKeys = getInservKvps(keyRoot, objType, objId, null);
        removeInservKvps(objType, objName, inservKeys);
    }

    @Override
    public void clearKeyValuePairs(String objType, String objName) throws TPDException {
        sendOperation(TclDynamicCommands.SET_KV.get().parameter("-" + objType, objName).parameter("-clrallkeys", "nokeyvalue").build());
    }

    @Override
    public Map<String, String> getKeyValuePairs(String keyRoot, String objType, long objId) throws TPDException {
        Map<String, String> inservKvps = new HashMap<>();
        getInservKvps(keyRoot, objType, objId, inservKvps);
        return TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
    }

    @Override
    public Map<String, String> getInservKeyValuePairs(String keyRoot, long objId) throws TPDException {
        Map<String, String> inservKvps = new HashMap<>();
        getInservKvps(keyRoot, objId, inservKvps);
        return inservKvps;
    }

    @Override
    public Map<String, Map<String, String>> getAllKeyValuePairs(String keyRoot, String objType, long objId)
            throws TPDException {
        Map<String, String> inservKvps = new HashMap<>();
        getInservKvps(keyRoot, objType, objId, inservKvps);
        Map<String, Map<String, String>> allKeyValuePairs = new HashMap<>();

        // One single-entry map is reused for each conversion; this relies on the converter
        // building a new map each time rather than keeping the one passed in.
        Map<String, String> eachKV = new HashMap<>(1);
        for (Map.Entry<String, String> entry : inservKvps.entrySet()) {
            eachKV.clear();
            eachKV.put(entry.getKey(), entry.getValue());
            // The outer map is keyed by the raw array key, and each value holds that one pair in
            // converted form.
            allKeyValuePairs.put(entry.getKey(), TPDTclFormatUtil.convertInservKvpsToImcKvps(eachKV));
        }
        return allKeyValuePairs;
    }

    @Override
    public void createVLUN(TPDCreateVlun createVlun) throws TPDException {
        sendOperation("CreateVlun", createVlun);
    }

    @Override
    public void removeVLUN(TPDRemoveVlun removeVlun) throws TPDException {
        sendOperation("RemoveVlun", removeVlun);
    }

    @Override
    public void createFlashCache(TPDFlashCacheCreateOp op) throws TPDException {
        sendOperation("CreateAFC", op);
    }

    @Override
    public void removeFlashCache() throws TPDException {
        sendOperation(TclPrebuiltCommands.REMOVE_FLASHCACHE);
    }

    @Override
    public TPDFlashCacheState getFlashCacheState() throws TPDException {
        TPDFlashCacheState state = null;
        String arrayUID = getArrayUID();
        // With no array UID no socket is opened, and the method returns an empty state object
        // instead of null.
        if (arrayUID != null) {
            try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
                // Arrays at version 3.2.2 or later are sent the enabled-state query; older arrays
                // get the query for all flash cache data.
                state = getTpdFlashCacheState(cliSocket, super.isValidVersion("3.2.2", null) ?
                                                                 TclPrebuiltCommands.GET_FLASHCACHE_ENABLED :
                                                                 TclPrebuiltCommands.GET_FLASHCACHE_ALL);
            }
        }
        // Callers always receive a state object, never null, even when the query fails or returns
        // nothing.
        return state == null ? new TPDFlashCacheState() : state;
    }

    private TPDFlashCacheState getTpdFlashCacheState(TPDCliSocket cliSocket, TclServerCommand command) {
        TPDFlashCacheState state = null;
        TPDCliResponse cliRes = cliSocket.sendCommandQuiet(command);
        // A failed, missing or empty response leaves state null, so the RAID lookup below is
        // skipped.
        if (cliRes != null && cliRes.isStateOK() && !cliRes.isEmpty()) {
            state = XmlObjectTranslator
                    .makeObject(getArrayUID(), TPDFlashCacheState.class, cliRes.getObjectList(0), getXlatMetaData());
        }

        if (state != null) {
            state.init(getArrayUID(), getArrayName());
            state.setRaidType(getRaidType(cliSocket, state));
        }
        return state;
    }

    private TPDFlashCacheRaid getRaidType(TPDCliSocket cliSocket, TPDFlashCacheState tpdFcState) {
        TPDFlashCacheRaid raid = TPDFlashCacheRaid.RAID_UNKNOWN;

        // RAID level is only resolved in STANDARD mode, by reading the "fcacheld.0" logical disk;
        // any other mode, a missing disk or a RAID value other than 0 or 1 gives RAID_UNKNOWN.
        if (tpdFcState.getConfiguredMode().equals(TPDFlashCacheMode.STANDARD)) {
            TPDLd ld = getLd(cliSocket, "fcacheld.0");
            if (ld != null) {
                int raidType = ld.getRaid().getStateValue();
                if (raidType == 1) {
                    raid = TPDFlashCacheRaid.RAID1;
                } else if (raidType == 0) {
                    raid = TPDFlashCacheRaid.RAID0;
                }
            }
        }
        return raid;
    }

    @Override
    public void setFlashCachePolicy(TPDFlashCachePolicyOp op) throws TPDException {
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            // The policy command text comes whole from the op, and the quiet send's response is
            // not checked, so a rejected command raises nothing here.
            cliSocket.sendCommandQuiet(TclCommandBuilder.newBuilder().overrideFullCommand(op.getTpdCommand()).build());
        }
    }

    @Override
    public long getMaxFlashCacheSize() throws TPDException {
        // Arrays older than 3.2.2 are not asked and report 0; 0 is also returned when the response
        // is missing, failed or empty.
        if (super.isValidVersion("3.2.2", null)) {
            TPDCliResponse response = sendOperation(TclPrebuiltCommands.GET_MAX_FLASHCACHE_SIZE);
            if (response != null && response.isStateOK() && !response.isEmpty()) {
                return response.getObjectList(0).getLong(0);
            }
        }
        return 0;
    }

    @Override
    public void removeTask(TPDBaseOp removeTask) throws TPDException {
        sendOperation("RemoveTask", removeTask);
    }

    @Override
    public void cancelTask(TPDBaseOp cancelTask) throws TPDException {
        sendOperation("CancelTask", cancelTask);
    }

    @Override
    public void setTask(TPDBaseXlatOpID setTask) throws TPDException {
        sendOperation("SetTask", setTask);
    }

    @Override
    public void modifySchedule(TPDModifySchedule modifySched) throws TPDException {
        sendOperation("ModifySchedule", modifySched);
    }

    @Override
    public void pauseSchedules() throws TPDException {
        sendOperation(TclPrebuiltCommands.PAUSE_SCHEDULE);
    }

    @Override
    public void resumeSchedules() throws TPDException {
        sendOperation(TclPrebuiltCommands.RESUME_SCHEDULE);
    }

    @Override
    public void pauseSchedule(TPDBaseOp pauseSched) throws TPDException {
        sendOperation("PauseSchedule", pauseSched);
    }

    @Override
    public void resumeSchedule(TPDBaseOp resumeSched) throws TPDException {
        sendOperation("ResumeSchedule", resumeSched);
    }

    @Override
    public void removeSchedule(TPDBaseOp removeSched) throws TPDException {
        sendOperation("RemoveSchedule", removeSched);
    }

    @Override
    public void startRemoteCopy() throws TPDException {
        sendOperation(TclPrebuiltCommands.START_RCOPY);
    }

    @Override
    public void stopRemoteCopy(TPDStopRCopy stop) throws TPDException {
        sendOperation("StopRCopy", stop);
    }

    @Override
    public void createRemoteCopyTarget(TPDCreateRCopyTarget createTarget) throws TPDException {
        // For arrays up to 2.2.4 the IP prefix is suppressed before the command is built.
        if (super.isValidVersion(null, "2.2.4")) {
            createTarget.setNoPrefixIP(true);
        }
        sendOperation("CreateRCopyTarget", createTarget);
    }

    @Override
    public void modifyRemoteCopyTarget(TPDModifyRCopyTarget modifyTarget) throws TPDException {
        // The quorum-witness subtype is sent as one command, and none of the other target changes
        // below are applied to it.
        if (modifyTarget instanceof TPDModifyRCopyTargetQW) {
            sendOperation("SetRCopyTargetQuorumWitness", modifyTarget);
        } else {
            if (modifyTarget.isPolMirrorConfig() != null) {
                sendOperation("SetRCopyTargetPolicy", modifyTarget);
            }
            // A throughput of -1 means leave throughput unchanged.
            if (modifyTarget.getThroughput() != -1) {
                sendOperation("SetRCopyTargetTput", modifyTarget);
            }
            if (modifyTarget.isTuningLinks()) {
                sendOperation("SetRCopyTargetTuneLinks", modifyTarget);
            } else if (modifyTarget.isAutoTuningLinks() && super.isValidVersion("3.3.1.153", null)) {
                sendOperation("SetRCopyTargetAutoTuneLinks", modifyTarget);
            }
            // Enable/disable is skipped silently on arrays older than 2.3.1.
            if (modifyTarget.isEnable() != null && super.isValidVersion("2.3.1", null)) {
                sendOperation("SetRCopyTargetEnable", modifyTarget);
            }
            // The prefix flag has to be set before the link add and remove commands, which are the
            // only commands sent after it.
            if (super.isValidVersion(null, "2.2.4")) {
                modifyTarget.setNoPrefixIP(true);
            }
            if (modifyTarget.isAddingLinks()) {
                sendOperation("AddRCopyLinks", modifyTarget);
            }
            if (modifyTarget.isRemovingLinks()) {
                sendOperation("RemoveRCopyLinks", modifyTarget);
            }
            if (modifyTarget.getNewName() != null) {
                sendOperation("SetRCopyTargetName", modifyTarget);
            }
        }
    }

    @Override
    public void removeRemoteCopyTarget(TPDRemoveRCopyTarget removeTarget) throws TPDException {
        sendOperation("RemoveRCopyTarget", removeTarget);
    }

    @Override
    public void createRemoteCopyGroup(TPDCreateRCopyGroup createGroup, boolean wait) throws TPDException {
        // Arrays up to 2.2.4 accept only a single target per group, so a multi-target request is
        // rejected before anything is sent.
        if (super.isValidVersion(null, "2.2.4") && !createGroup.isSingleTarget()) {
            throw new TPDException("Only single target per group is allowed");
        }

        if (wait) {
            int count = 0;  //Do not wait for ever
            while (true) {
                try {
                    sendOperation("CreateRCopyGroup", createGroup);
                    break;
                } catch (TPDException ex) {
                    count++;
                    // Up to 19 failures that mention "not up and ready" or "not ready" are
                    // retried, 6 seconds apart; the 20th failure, or any failure with other text,
                    // is rethrown. That bounds the wait to roughly 19 × 6 s = 114 s of sleep plus
                    // the command time.
                    if (count != 20 && (ex.getMessage().indexOf("not up and ready") >= 0
                                                || ex.getMessage().indexOf("not ready") >= 0)) {
                        try {
                            Thread.sleep(6000L);
                        } catch (Exception e) {
                            // retry regardless of an interrupted sleep
                        }
                    } else {
                        throw ex;
                    }
                }
            }
        } else {
            sendOperation("CreateRCopyGroup", createGroup);
        }

        String groupName = createGroup.getName();

        /*
         * Process periodic async targets
         */
        List<TPDCreateGroupTarget> periodicList = createGroup.getPeriodicAsyncTargets();
        // Each periodic target gets its own modify call, so a failure partway through leaves the
        // group created with only some periods set.
        for (TPDCreateGroupTarget periodic : periodicList) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            TPDRCopyGroupPeriod period = new TPDRCopyGroupPeriod(periodic.getName(), periodic.getPeriod());
            List<TPDRCopyGroupPeriod> periods = new ArrayList<TPDRCopyGroupPeriod>();
            periods.add(period);
            modify.setPeriods(periods);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process Policy changes
         */
        List<TPDRCopyGroupPolicy> policies = new ArrayList<>();
        List<TPDCreateGroupTarget> groupTargets = createGroup.getTargets();
        for (TPDCreateGroupTarget groupTarget : groupTargets) {
            TPDRCopyGroupPolicy policy = groupTarget.getPolicy();
            if (policy != null) {
                // The target name is written into the policy object the caller supplied, so that
                // object is changed in place.
                policy.setTargetName(groupTarget.getName());
                policies.add(policy);
            }
        }
        // All target policies go in one modify call; policies not marked modified are skipped
        // there.
        if (!policies.isEmpty()) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            modify.setPolicy(policies);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process Async targets
         */
        List<TPDCreateGroupTarget> asyncList = createGroup.getAsyncTargets();
        for (TPDCreateGroupTarget async : asyncList) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            TPDRCopyGroupFreq freq = new TPDRCopyGroupFreq(async.getName(), async.getFreq());
            List<TPDRCopyGroupFreq> freqs = new ArrayList<TPDRCopyGroupFreq>();
            freqs.add(freq);
            modify.setFreqs(freqs);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process Async targets for journal consumption
         */
        List<TPDCreateGroupTarget> asyncListJ = createGroup.getAsyncTargets();
        for (TPDCreateGroupTarget async : asyncListJ) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            List<TPDRCopyGroupJournal> journals = async.getJournals();
            modify.setJournals(journals);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process CPG changes
         */
        TPDRCopyGroupCpg rcCpg = createGroup.getRcCpg();
        if (rcCpg != null) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            modify.setCpg(rcCpg);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Add target volumes
         */
        boolean volumesCreated = false;
        // When remote volume WWNs are set automatically, no volumes are added here and the group
        // is never auto-started.
        if (!createGroup.isAutoSetRemoteVolumeWWN()) {
            List<TPDAddRCopyVolume> addVolumes = createGroup.getAddVolumes();
            if (addVolumes != null) {
                for (TPDAddRCopyVolume addVolume : addVolumes) {
                    sendOperation("AddRCopyVolume", addVolume);
                    volumesCreated = true;
                }
            }
            /*
             * Start if auto started
             */
            if (volumesCreated) {
                if (createGroup.isSingleTarget()) {
                    if (createGroup.isAutoStart1()) {
                        TPDStartRCopyGroup startGroup =
                                new TPDStartRCopyGroup(groupName, createGroup.isNoInitialSync1());
                        sendOperation("StartRCopyGroup", startGroup);
                    }
                } else {
                    //multi target case
                    if (createGroup.isAutoStart1()) {
                        // If started then pass targetname
                        TPDStartRCopyGroup startGroup1 = new TPDStartRCopyGroup(groupName,
                                                                                createGroup.isNoInitialSync1(),
                                                                                createGroup.getTargetName1());
                        sendOperation("StartRCopyGroup", startGroup1);
                    }
                    if (createGroup.isAutoStart2()) {
                        TPDStartRCopyGroup startGroup2 = new TPDStartRCopyGroup(groupName,
                                                                                createGroup.isNoInitialSync2(),
                                                                                createGroup.getTargetName2());
                        sendOperation("StartRCopyGroup", startGroup2);
                    }
                }
            }
        }
    }

    @Override
    public void modifyRemoteCopyGroup(TPDModifyRCopyGroup modifyGroup, boolean onlineAddRmVVFlag) throws TPDException {
        TPDRemoveGroupTarget groupTarget;
        // With the online add/remove flag set, every group setting change is skipped and only
        // volumes are added below.
        if (!onlineAddRmVVFlag) {
            List<TPDRCopyGroupMode> modes = modifyGroup.getModes();
            TPDAddRCopyGroupTarget addGroupTarget = modifyGroup.getAddTarget();
            groupTarget = modifyGroup.getRemoveTarget();

            // The order is: remove the target, remove volumes, add the target, then change modes
            // and settings. A target swap in one request therefore frees the old target before the
            // new one is attached.
            if (groupTarget != null) {
                sendOperation("RemoveRCopyGroupTarget", groupTarget);
            }

            List<TPDRemoveRCopyVolume> removeVolumes = modifyGroup.getRemoveVolumes();
            if (removeVolumes != null) {
                for (TPDRemoveRCopyVolume removeVolume : removeVolumes) {
                    sendOperation("RemoveRCopyVolume", removeVolume);
                }
            }

            if (addGroupTarget != null) {
                sendOperation("AddRCopyGroupTarget", addGroupTarget);
            }

            if (modes != null) {
                for (TPDRCopyGroupMode mode : modes) {
                    sendOperation("SetRCopyGroupMode", mode);
                }
            }

            List<TPDRCopyGroupPolicy> policies = modifyGroup.getPolicy();
            if (policies != null) {
                for (TPDRCopyGroupPolicy policy : policies) {
                    // Only entries marked modified are sent; unmodified entries in the list are
                    // no-ops.
                    if (policy.isModified()) {
                        sendOperation("SetRCopyGroupPolicy", policy);
                    }
                }
            }

            List<TPDRCopyGroupPeriod> periods = modifyGroup.getPeriods();
            if (periods != null) {
                for (TPDRCopyGroupPeriod period : periods) {
                    if (period.isModified()) {
                        sendOperation("SetRCopyGroupPeriod", period);
                    }
                }
            }

            List<TPDRCopyGroupFreq> freqs = modifyGroup.getFreqs();
            if (freqs != null) {
                for (TPDRCopyGroupFreq freq : freqs) {
                    if (freq.isModified()) {
                        sendOperation("SetRCopyGroupFreq", freq);
                    }
                }
            }

            TPDRCopyGroupCpg rcCpg = modifyGroup.getCpg();
            if (rcCpg != null) {
                // If either CPG is flagged for unset, only the remove-config command is sent, and
                // no set command goes out in that call.
                if (rcCpg.isUnsetSnapCpg() || rcCpg.isUnsetUserCpg()) {
                    sendOperation("RemoveRCopyGroupCfg", rcCpg);
                } else {
                    sendOperation("SetRCopyGroupCfg", rcCpg);
                }
            }

            List<TPDRCopyGroupJournal> journals = modifyGroup.getJournals();
            if (journals != null) {
                for (TPDRCopyGroupJournal journal : journals) {
                    if (journal.isModified()) {
                        sendOperation("SetRCopyGroupJournal", journal);
                    }
                }
            }
        }

        if (!modifyGroup.isAutoSetRemoteVolumeWWN()) {
            String groupName = modifyGroup.getName();
            List<TPDAddRCopyVolume> addVolumes = modifyGroup.getAddVolumes();

            if (addVolumes != null) {
                for (TPDAddRCopyVolume addVolume : addVolumes) {
                    // Each volume op is given the group name before sending, overwriting any group
                    // name it already held.
                    addVolume.setGroupName(groupName);
                    sendOperation("AddRCopyVolume", addVolume);
                }
            }
        }
    }

    @Override
    public void startRemoteCopyGroup(TPDStartRCopyGroup startGroup) throws TPDException {
        sendOperation("StartRCopyGroup", startGroup);
    }

    @Override
    public void stopRemoteCopyGroup(TPDStopRCopyGroup stopGroup) throws TPDException {
        sendOperation("StopRCopyGroup", stopGroup);
    }

    @Override
    public void syncRemoteCopyGroup(TPDSyncRCopyGroup syncGroup) throws TPDException {
        sendOperation("SyncRCopyGroup", syncGroup);
    }

    @Override
    public void removeRemoteCopyGroup(TPDBaseOp removeGroup) throws TPDException {
        sendOperation("RemoveRCopyGroup", removeGroup);
    }

  @Override
  public final void removeRemoteCopyVolume(TPDRemoveRCopyVolume removeVolume) throws TPDException {
    sendOperation("RemoveRCopyVolume", removeVolume);
  }

  @Override
  public final void failoverRemoteCopyGroup(TPDRCopyGroupFailover failoverGroup) throws TPDException {
    sendOperation("FailoverRCopyGroup", failoverGroup);
  }

  @Override
  public final void switchoverRemoteCopyGroup(TPDRCopyGroupFailover switchoverGroup) throws TPDException {
    sendOperation("SwitchoverRCopyGroup", switchoverGroup);
  }

  @Override
  public final void recoverRemoteCopyGroup(TPDDisasterRecoveryOp recoverGroup) throws TPDException {
    sendOperation("RecoverRCopyGroup", recoverGroup);
  }

  @Override
  public final void restoreRemoteCopyGroup(TPDRCopyGroupRestore restoreGroup) throws TPDException {
    sendOperation("RestoreRCopyGroup", restoreGroup);
  }

  @Override
  public final void modifyRemoteCopyJournal(TPDModifyRCopyJournal modifyJournal) throws TPDException {
    // A null request sends nothing and returns without error.
    if (modifyJournal == null) {
      return;
    }

    // Order matters: journals are removed first, then created, then changed. A name freed by a
    // removal can therefore be reused by a creation in the same request.
    List<TPDRemoveRCopyJournal> removeJournals = modifyJournal.getRemoveJournals();
    if (removeJournals != null) {
      for (TPDRemoveRCopyJournal removeJournal : removeJournals) {
        sendOperation("RemoveRCopyJournal", removeJournal);
      }
    }

    List<TPDCreateRCopyJournal> addJournals = modifyJournal.getAddJournals();
    if (addJournals != null) {
      for (TPDCreateRCopyJournal addJournal : addJournals) {
        sendOperation("CreateRCopyJournal", addJournal);
      }
    }

    List<TPDSetRCopyJournal> setJournals = modifyJournal.getSetJournals();
    if (setJournals != null) {
      for (TPDSetRCopyJournal setJournal : setJournals) {
        // A size of -1 means "leave the size unchanged", so only entries with a real size send the
        // size command.
        if (setJournal.getSize() != -1) {
          sendOperation("SetRCopyJournalSize", setJournal);
        }

        // One set entry can send two commands, one for size and one for name, each built from the
        // same object.
        if (setJournal.getNewJournalName() != null) {
          sendOperation("SetRCopyJournalName", setJournal);
        }
      }
    }
  }

  @Override
  public void reverseRemoteCopyGroup(TPDRCopyGroupReverse reverseGroup) throws TPDException {
    sendOperation("ReverseRCopyGroup", reverseGroup);
  }

  @Override
  public List<Long> forgetRemoteCopyGroup(TPDBaseOp forgetGroup) throws TPDException {
    return sendMultiTaskOperation("ForgetRCGroup", forgetGroup);
  }

  @Override
  public void recoverRemoteCopyGroup(TPDBaseOp recoverGroup) throws TPDException {
    sendOperation("RecoverRCGroup", recoverGroup);
  }

  @Override
  public void recoverRemoteCopyFPGVolume(TPDRecoverRCopyFPGVolumeOp recoverRCopyFPGVolumeOp) throws TPDException {
    sendOperation("RecoverRCFpgVolume", recoverRCopyFPGVolumeOp);
  }

  @Override
  public void resetPort(TPDResetPort resetPort) throws TPDException {
    sendOperation("ResetPort", resetPort);
  }

  @Override
  public void setPortOffline(TPDBaseOp setOffline) throws TPDException {
    sendOperation("SetPortOffline", setOffline);
  }

  @Override
  public void labelPort(TPDSingleParamOp labelPort) throws TPDException {
    sendOperation("LabelPort", labelPort);
  }

  @Override
  public void configurePort(TPDControlPortFC controlPort) throws TPDException {
    // newer arrays take mode, connection type and node WWN in one command; older ones need separate commands
    if (super.isValidVersion("2.3.1.86", null)) {
      if (controlPort.getMode() != null
          || controlPort.getConnectionType() != null
          || controlPort.getUniqueNodeWWN() != null) {
        sendIgnorePortReset("ConfigFC", controlPort);
      }
    } else {
      if (controlPort.getMode() != null) {
        sendIgnorePortReset("ConfigModeFC", controlPort);
      }
      if (controlPort.getConnectionType() != null) {
        sendIgnorePortReset("ConfigConnTypeFC", controlPort);
      }
    }

    // These settings are sent one command each, in this fixed order, and only when the field is
    // non-null. Port-reset responses are ignored for every command here.
    if (controlPort.getClass2Support() != null) {
      sendIgnorePortReset("ConfigClass2FC", controlPort);
    }
    if (controlPort.getSpeed() != null) {
      sendIgnorePortReset("ConfigSpeedFC", controlPort);
    }
    if (controlPort.getVCN() != null) {
      sendIgnorePortReset("ConfigVcnFC", controlPort);
    }
    if (controlPort.getPersona() != null) {
      sendIgnorePortReset("ConfigPersonaFC", controlPort);
    }
    if (controlPort.getInterruptCoalesce() != null) {
      sendIgnorePortReset("ConfigIntCoalFC", controlPort);
    }
  }

  @Override
  public void configureVirtPort(TPDControlPortFC controlPort) throws TPDException {
    // If the array fails the version check, nothing is sent and no error is raised. A count of -1
    // also means "not requested".
    if (super.isValidVersion("3.1.3", null)) {
      if (controlPort.getVirtPortCount() != -1) {
        sendIgnorePortReset("ConfigVirtPortFC", controlPort);
      }
    }
  }

  @Override
  public void configurePeerVirtPort(TPDControlPortFC controlPort) throws TPDException {
    // Same rule as configureVirtPort, but the version floor is 3.2.2.
    if (super.isValidVersion("3.2.2", null)) {
      if (controlPort.getVirtPortCount() != -1) {
        sendIgnorePortReset("ConfigPeerVirtPortFC", controlPort);
      }
    }
  }

  @Override
  public void nameServerSync(TPDBaseOp nssync) throws TPDException {
    sendOperation("NSSyncFC", nssync);
  }

  @Override
  public void loopInitPrimitive(TPDSingleParamOp lip) throws TPDException {
    sendOperation("LIP", lip);
  }


  //=================================================================================
  // RCIP
  //=================================================================================

  @Override
  public void configurePort(TPDControlPortRCIP controlPort) throws TPDException {
    // Address and mask must both be set. One without the other sends nothing for the address.
    if (controlPort.getIpAddress() != null && controlPort.getSubnetMask() != null) {
      sendOperation("ConfigAddressRCIP", controlPort);
    }
    if (controlPort.getGwAddress() != null) {
      sendOperation("ConfigGatewayRCIP", controlPort);
    }
    // An MTU of -1 means "unchanged", and the same sentinel is used for the iSCSI port.
    if (controlPort.getMTU() != -1) {
      sendOperation("ConfigMtuRCIP", controlPort);
    }
    if (controlPort.getSpeed() != null) {
      sendOperation("ConfigSpeedRCIP", controlPort);
    }
  }

  @Override
  public void setPortState(TPDSetPortStateRCIP setPortState) throws TPDException {
    sendOperation("ConfigStateRCIP", setPortState);
  }

  @Override
  public String pingPort(TPDPingPortRCIP pingPort) throws TPDException {
    TPDCliResponse response = sendOperation("PingRCIP", pingPort);
    // Success returns the raw response text. A non-OK response is turned into an exception
    // carrying that text.
    if (response != null && response.isStateOK()) {
      return response.toString();
    } else if (response != null) {
      throw new TPDException(response.toString());
    }
    throw new TPDException("Unknown Internal Error");
  }

  @Override
  public void initializeRcfcPort(TPDBaseOp initPort) throws TPDException {
    sendOperation("InitializeRCFC", initPort);
  }

  @Override
  public void clearRcfcPort(TPDBaseOp clearPort) throws TPDException {
    sendOperation("DeleteRCFC", clearPort);
  }

  @Override
  public String pingPort(TPDPingPortRCFC pingPort) throws TPDException {
    // An OK state alone is not success. The text must also report " 0% packet loss". The leading
    // space keeps "100% packet loss" from matching, so a fully lost ping still throws with the
    // response text.
    TPDCliResponse response = sendOperation("PingRCFC", pingPort, true);
    if (response != null) {
      String responseTxt = response.toString();
      if (response.isStateOK()) {
        if (responseTxt.contains(" 0% packet loss")) {
          return responseTxt;
        }
      }
      throw new TPDException(responseTxt);
    }
    throw new TPDException("Unknown Internal Error");
  }

  @Override
  public void configurePort(TPDControlPortISCSI controlPort) throws TPDException {
    // DHCP is only sent when this version check passes. It is given 3.2.1 as the second argument,
    // unlike the checks above, which pass their version first.
    if (controlPort.isDHCP() != null && isValidVersion(null, "3.2.1")) {
      sendOperation("ConfigDhcpISCSI", controlPort);
    }

    if (controlPort.getIpAddress() != null && controlPort.getSubnetMask() != null) {
      sendOperation("ConfigAddressISCSI", controlPort);
    }

    if (controlPort.getGwAddress() != null) {
      sendOperation("ConfigGatewayISCSI", controlPort);
    }

    if (controlPort.getMTU() != -1) {
      sendOperation("ConfigMtuISCSI", controlPort);
    }

    if (controlPort.getIsnsPrimary() != null) {
      sendOperation("ConfigIsnsISCSI", controlPort);
    }

    // An iSNS port of -1 means "unchanged".
    if (controlPort.getIsnsPort() != -1) {
      sendOperation("ConfigIsnsPortISCSI", controlPort);
    }

    // A target value of -1 means "unchanged".
    if (controlPort.getStgt().intValue() != -1) {
      sendOperation("ConfigStgtISCSI", controlPort);
    }

  }


  @Override
  public void clearIscsiPort(TPDSingleParamOp clearPort) throws TPDException {
    sendOperation("DeleteISCSI", clearPort);
  }

  @Override
  public void pingPort(TPDPingPortISCSI pingPort) throws TPDException {
    TPDCliResponse response = sendOperation("PingISCSI", pingPort);
    if (response != null && response.isStateOK()) {
      response.toString();
      return;
    } else if ((response == null) || (response.isEmpty() == true)) {
      throw new TPDException("Unknown Internal Error");
    }
    throw new TPDException(response.toString());
  }

  @Override
  public void configureCNA(TPDLpid lpid, boolean iscsi) throws TPDException {
    // The LPID is sent as text, paired with the iSCSI flag in one boolean-parameter operation.
    sendOperation("ConfigCNA", new TPDBooleanParamOp(lpid.toString(), iscsi));
  }

  //=================================================================================
  // Object Set
  //=================================================================================

  @Override
  public void createObjectSet(TPDCreateObjectSet createObjSet) throws TPDException {
    // The domain check runs before anything is sent, so a rejected request creates nothing.
    validateDomainAllowed(createObjSet);

    String setType = getSetType(createObjSet);
    // The command name is built from the set type. For example, a type of "Host" gives
    // "CreateHostSet". A comment is applied afterwards by the separate Set command.
    sendOperation("Create" + setType + "Set", createObjSet);
    if (createObjSet.getComment() != null) {
      sendOperation("Set" + setType + "Set", createObjSet);
    }
  }

  @Override
  public void removeObjectSet(TPDObjectSetOp remObjSet) throws TPDException {
    String setType = getSetType(remObjSet);
    sendOperation("Remove" + setType + "Set", remObjSet);
  }

  @Override
  public void modifyObjectSet(TPDSetObjectSet setObjSet) throws TPDException {
    String setType = getSetType(setObjSet);

    String newName = setObjSet.getNewName();
    // The rename or comment change is sent before any add or remove. Setting the name to newName
    // afterwards makes the add and remove commands address the renamed set. This also changes the
    // caller's object.
    if (setObjSet.getComment() != null || newName != null) {
      sendOperation("Set" + setType + "Set", setObjSet);
      if (newName != null) {
        // for the rest of the processing, set the name to the newName
        setObjSet.setName(newName);
      }
    }

    // send the Add set operation
    if (!TPDArrayUtil.nullOrEmpty(setObjSet.getObjectsAdd())) {
      sendOperation("Set" + setType + "SetAdd", setObjSet);
    }

    if (!TPDArrayUtil.nullOrEmpty(setObjSet.getObjectsRemove())) {
      sendOperation("Set" + setType + "SetRemove", setObjSet);
    }
  }

  //=================================================================================
  // PM Sockets
  //=================================================================================

  @Override
  public void rescanForPM() throws TPDException {
    // try-with-resources closes the socket even if the command throws.
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      cliSocket.sendCommandQuiet(TclPrebuiltCommands.START_RESCAN);
    }
  }

  @Override
  public void getVVByWWN(TPDPMOperation operation) throws TPDException {
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      Map<String, String> wwnMap = operation.getWwnsToAdmitMap();

      // One lookup command is sent per WWN value, all on one socket. Map keys are not used.
      for (String wwn : wwnMap.values()) {
        cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV_BY_WWN.get().objectName(wwn).build());
      }
    }
  }

  //=================================================================================
  // PM Operations
  //=================================================================================

  @Override
  public void admitVolume(TPDPMOperation operation) throws TPDException {
    sendOperation("AdmitVV", operation);
  }

  @Override
  public long importVolume(TPDPMOperation operation) throws TPDException {
    TPDCliResponse response = sendOperation("ImportVV", operation);
    // A task ID is expected as the first object list in the form "task <id>". For example, "task
    // 1234" returns 1234. Any other OK reply is logged, and -1 is returned, as for a failed or
    // empty response.
    if (!(response == null) && (response.isStateOK()) && (!response.isEmpty())) {
      TclObjectList responseList = response.getObjectList(0);
      if (StringUtils.equalsIgnoreCase(responseList.getString(0), "task")) {
        return responseList.getLong(1);
      }
      logger.error("importvv() returned OK status, but task id not found in response: "
          + responseList.toString());
    }
    return -1;
  }

  @Override
  public void scheduleImportVolume(TPDPMOperation operation, TPDCreatePMSched scOp) throws TPDException {
    // the import command line becomes the command run by the schedule
    String schedCommand = makeCliCommand("ImportVVSchedule", operation, true);
    scOp.setCommand(schedCommand);
    sendOperation("CreateSchedule", scOp);
  }

  //=================================================================================
  // SNMP
  //=================================================================================
  @Override
  public TPDSNMPConfig getSNMPConfig() {
    String arrayUID = getArrayUID();
    // With no array UID there is nothing to key the tracker or object UIDs on, so null is
    // returned.
    if (arrayUID == null)
      return null;

    List<TclObjectList> tclObjectLists = null;
    String readPassword = null;
    String writePassword = null;
    String readWritePassword = null;

    TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);
    // When the poller is active, both managers and passwords come from its cache. Otherwise they
    // are read from the array directly. The two sources are never mixed.
    boolean pollerActive = dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Snmp_Managers);

    if (pollerActive) {

      tclObjectLists =
          dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Snmp_Managers);
    } else {
      tclObjectLists = DataChangesJob.getDataFromArray(this, TclPrebuiltCommands.GET_SNMP_MGR);
    }

    // Missing manager data gives null. Missing passwords only leave the matching fields null.
    if (tclObjectLists == null)
      return null;

    // get passwords
    if (pollerActive) {
      readPassword =
          getSnmpPassword(dataChangesTracker, TPDDataChangesTracker.DataChangesType.Snmp_Read_Password);
      writePassword =
          getSnmpPassword(dataChangesTracker,
              TPDDataChangesTracker.DataChangesType.Snmp_Write_Password);
      readWritePassword =
          getSnmpPassword(dataChangesTracker,
              TPDDataChangesTracker.DataChangesType.Snmp_ReadWrite_Password);
    } else {
      // All three queries are sent together, and each reply is looked up by its command's tracking
      // hash.
      Map<Integer, TPDCliResponse> passwordResponses =
          sendCommandsQuiet(TclPrebuiltCommands.GET_SNMP_R_PSWD, TclPrebuiltCommands.GET_SNMP_W_PSWD,
              TclPrebuiltCommands.GET_SNMP_RW_PSWD);

      readPassword =
          getSnmpPassword(passwordResponses.get(Integer.valueOf(TclPrebuiltCommands.GET_SNMP_R_PSWD.trackingHash())));
      writePassword =
          getSnmpPassword(passwordResponses.get(Integer.valueOf(TclPrebuiltCommands.GET_SNMP_W_PSWD.trackingHash())));
      readWritePassword =
          getSnmpPassword(passwordResponses.get(Integer.valueOf(TclPrebuiltCommands.GET_SNMP_RW_PSWD.trackingHash())));
    }

    List<TPDSNMPMgr> snmpMgrObjects =
        XmlObjectTranslator.makeObjects(arrayUID, TPDSNMPMgr.class, tclObjectLists, getXlatMetaData());

    // Managers get sequential IDs from 0 in list order. For example, three managers get 0, 1 and
    // 2.
    long id = 0;
    for (TPDSNMPMgr snmpMgrObject : snmpMgrObjects) {
      snmpMgrObject.setID(id++);
      TPDUidUtil.setUID(arrayUID, snmpMgrObject);
    }

    TPDSNMPConfig snmpConfig = new TPDSNMPConfig();
    // The configuration object always has ID 0.
    snmpConfig.setID(0L);
    snmpConfig.setManagers(snmpMgrObjects);
    snmpConfig.setCommunityReadPassword(readPassword);
    snmpConfig.setCommunityWritePassword(writePassword);
    snmpConfig.setCommunityReadWritePassword(readWritePassword);

    TPDUidUtil.setUID(arrayUID, snmpConfig);
    return snmpConfig;
  }

  /**
   * An empty or missing cache entry is read as "no password".
   */
  private String getSnmpPassword(TPDDataChangesTracker dataChangesTracker,
      TPDDataChangesTracker.DataChangesType dataChangesType) {
    List<TclObjectList> cachedData = dataChangesTracker.getCachedData(dataChangesType);
    if (cachedData == null || cachedData.isEmpty()) {
      return null;
    } else {
      // Cached lists are wrapped in an OK response so they format the same way as a live reply.
      return new TPDCliResponse(TclResponseState.OK, cachedData).toStringNoBrackets(false);
    }
  }

  private String getSnmpPassword(TPDCliResponse response) {
    // A failed or empty reply is read as "no password", not as an error.
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    } else {
      return response.toStringNoBrackets(false);
    }
  }

  @Override
  public void setSNMPConfig(TPDSNMPConfig config) throws TPDException {
    String arrayUID = getArrayUID();
    if (arrayUID == null)
      return;

    // failures are only logged; the remaining commands are still sent
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      List<TPDSNMPMgr> mgrs = config.getManagers();
      if (mgrs != null && !mgrs.isEmpty()) {
        for (TPDSNMPMgr mgrObj : mgrs) {
          TclServerCommand command = makeTclCommand("AddSNMPMgr", mgrObj);
          TPDCliResponse resp = cliSocket.sendCommandQuiet(command);
          if (resp != null && !resp.isStateOK()) {
            String msg = command + " response=" + resp.toString();
            logger.error(getIpAddress() + ":" + msg);
          }
        }
      }

      // All three password commands are always sent, built from the same config. A null result
      // from a send is not logged.
      String[] strArray =
          new String[] {"AddSNMPPassword_r", "AddSNMPPassword_w", "AddSNMPPassword_rw"};
      List<String> opsList = Arrays.asList(strArray);

      for (String op : opsList) {
        TclServerCommand command = makeTclCommand(op, config);
        TPDCliResponse resp = cliSocket.sendCommandQuiet(command);
        if (resp != null && !resp.isStateOK()) {
          String msg = command + " response=" + resp.toString();
          logger.error(getIpAddress() + ":" + msg);
        }
      }

    }
  }

  @Override
  public void addSNMPMgr(TPDSNMPMgr config) throws TPDException {
    sendOperation("AddSNMPMgr", config);
  }

  @Override
  public void removeSNMPMgr(TPDSNMPMgr config) throws TPDException {
    sendOperation("RemoveSNMPMgr", config);
  }

  @Override
  public void setSNMPMgr(TPDSNMPMgr config) throws TPDException {
    sendOperation("ModifySNMPMgr", config);
  }

  //=================================================================================
  // Adaptive Optimization
  //=================================================================================

  @Override
  public void createAdaptiveOptimizationConfig(TPDCreateAOConfiguration createAOconfig) throws TPDException {
    sendOperation("CreateAOConfig", createAOconfig);
  }

  @Override
  public void modifyAdaptiveOptimizationConfig(TPDModifyAOConfiguration modifyAOconfig) throws TPDException {
    sendOperation("ModifyAOConfig", modifyAOconfig);
  }

  @Override
  public void removeAdaptiveOptimizationConfig(TPDBaseOp removeAO) throws TPDException {
    sendOperation("RemoveAOConfig", removeAO);
  }

  // Multi-level
  @Override
  public long startAdaptiveOptimizationConfig(TPDStartAOConfiguration startAOconfig) throws TPDException {
    TclServerCommand command = makeTclCommand("StartAOConfig", startAOconfig, false);
    // The same Tcl command text is passed for both StartTask arguments.
    TPDStartTask startTask = new TPDStartTask(command.toTclCommand(), command.toTclCommand());
    TPDCliResponse response = sendOperation("StartTask", startTask, false);
    // Returns the first value of the first object list, the task id, on success. Returns -1 when
    // the response is null, not OK, or empty.
    if (response != null && response.isStateOK() && !response.isEmpty()) {
      return response.getObjectList(0).getLong(0);
    }
    return -1;
  }

  @Override
  public void scheduleStartAdaptiveOptimizationConfig(TPDStartAOConfiguration startAOconfig, TPDCreateSchedule createSchedule) throws TPDException {
    // The schedule stores CLI text, not a Tcl command, because it is run later by the array's
    // scheduler.
    String schedCommand = makeCliCommand("StartAOConfig", startAOconfig, false);
    createSchedule.setCommand(schedCommand);
    sendOperation("CreateSchedule", createSchedule);
  }

  @Override
  public void scheduleCommand(String command, TPDCreateSchedule createSchedule) throws TPDException {
    createSchedule.setCommand(command);
    sendOperation("CreateSchedule", createSchedule);
  }

  // Region IO Density
  @Override
  public TPDRegionIODensityInfo getRegionIODensityStats(TPDGetRegionIODensity params) throws TPDException {
    // Wraps the single request so both overloads share one socket and parsing path.
    List<TPDGetRegionIODensity> paramList = new ArrayList<>();
    paramList.add(params);
    return getRegionIODensityStats(paramList);
  }

  @Override
  public TPDRegionIODensityInfo getRegionIODensityStats(List<TPDGetRegionIODensity> paramsList)
      throws TPDException {
    List<TclObjectList> dataLists = null;
    List<TPDBaseObject> objects = new ArrayList<>();
    // One socket is reused for every request in the list and closed when the loop ends or returns
    // early.
    try (TPDCliSocket socket = cliSocketFactory.getSocket()) {
      for (TPDGetRegionIODensity params : paramsList) {
        TclServerCommand command = makeTclCommand("GetRegionIODensity", params);
        TPDCliResponse response = socket.sendCommandQuiet(command);

        // Any single empty or data-less response makes the whole call return null, and records
        // gathered so far are discarded. A non-OK response throws.
        if (response != null && !response.isEmpty()) {
          if (response.isStateOK()) {
            // Only the last response's lists are kept. The time window below therefore comes from
            // the last request.
            dataLists = response.getObjectsList();
            List<TclObjectList> srDataLists = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), response.getObjectList(0), "getsrInd", "data");
            if (srDataLists == null || srDataLists.isEmpty()) {
              return null;
            }
            objects.addAll(XmlObjectTranslator.makeObjects(getArrayUID(), TPDRegionIODensityInfoRecord.class, srDataLists, getXlatMetaData()));
          } else {
            throw new TPDException(response.toStringNoBrackets());
          }
        } else {
          return null;
        }
      }
    }

    if (dataLists != null) {
      TclObjectList timeList = dataLists.get(0).getList(0);
      // The first list must hold exactly two property lists: start time, then end time, each with
      // its value at index 1. Any other shape returns null even when records were collected.
      if (timeList != null && !timeList.isEmpty() && timeList.getListsFromListProperties().size() == 2) {
        return new TPDRegionIODensityInfo(timeList.getList(0).getLong(1), timeList.getList(1).getLong(1), objects);
      }
    }
    return null;
  }

  // System reporter
  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRCpgSpaceOp params) throws TPDException {
    TPDSysReporterResult sysReporterResult = getSystemReport(params);
    if (sysReporterResult != null) {
      TPDStorageArray tpdStorageArray = (TPDStorageArray) TPDDataStore.getInstance().get(params.getArrayUID());
      if (tpdStorageArray != null && tpdStorageArray.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.2.1.120")) && tpdStorageArray.getVersion().lessThan(TPDCalculateUtil.makeTpdVersion("3.3.1.154"))) {
        for (TPDBaseObject object : sysReporterResult.getRecords()) {
          // The cast assumes the translator built only TPDSysReporterCpgSpace records for this op
          // type.
          TPDSysReporterCpgSpace cpgSpace = (TPDSysReporterCpgSpace) object;
          cpgSpace.calculateAndSetDedupRatio();
          cpgSpace.calculateAndSetCompactionRatio();
        }
      }
    }
    return sysReporterResult;
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRSysSpaceOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRLdSpaceOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRPdSpaceOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRVVSpaceOp params) throws TPDException {
    TPDSysReporterResult sysReporterResult = getSystemReport(params);
    if (sysReporterResult != null) {
      TPDStorageArray tpdStorageArray = (TPDStorageArray) TPDDataStore.getInstance().get(params.getArrayUID());
      if (tpdStorageArray != null && tpdStorageArray.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.2.1.120")) && tpdStorageArray.getVersion().lessThan(TPDCalculateUtil.makeTpdVersion("3.3.1.154"))) {
        for (TPDBaseObject object : sysReporterResult.getRecords()) {
          TPDSysReporterVVSpace cpgSpace = (TPDSysReporterVVSpace) object;
          cpgSpace.calculateAndSetDedupRatio();
          cpgSpace.calculateAndSetCompactionRatio();
        }
      }
    }
    return sysReporterResult;
  }

  @Override
  public TPDSysReporterResult getSRStatCpu(TPDGetSRStatCpuOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStatCmp(TPDGetSRStatCmpOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatVlunOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsNetOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistVlunOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatLdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistLdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatPdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistPdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistPortOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatPortOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatQosOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDSysReporterFlashCache params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatRCVVOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRAoMoves(TPDGetSRAoMovesOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatRCopyLinkOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsSmbOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsCpuOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsFpgOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStatFsMem(TPDGetSRStatFsMemOp params) throws TPDException {
    return getSystemReport(params);
  }


  /**
   * Shared path for all system reporter queries: runs the op's named command, translates the
   * getsrInd data lists into params.getResultDataType(), and assigns sysreporter UIDs.
   */
  private TPDSysReporterResult getSystemReport(TPDSysReporterBaseOp params) throws TPDException {
    TPDCliResponse response = null;
    // The socket is closed before the response is parsed, so translation errors never hold a CLI
    // socket open.
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      TclServerCommand command = makeTclCommand(params.getName(), params);
      logger.debug("Executing sr command" + command.toTclCommand());
      response = cliSocket.sendCommandQuiet(command);
    }
    // A null or empty response yields null. A response that is OK but has no data lists yields a
    // result with an empty record list. A non-OK response throws with the server text.
    if (response != null && !response.isEmpty()) {
      if (response.isStateOK()) {
        TclObjectList responseList = response.getObjectList(0);
        List<TclObjectList> srDataLists = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), responseList, "getsrInd", "data");
        TPDSysReporterResult results = new TPDSysReporterResult();
        if (srDataLists != null && !srDataLists.isEmpty()) {
          List<TPDBaseObject> objects = XmlObjectTranslator.makeObjects(getArrayUID(), params.getResultDataType(), srDataLists, getXlatMetaData());
          // at-time reports carry the report time in the "infol" list
          if (params instanceof TPDSysReporterOp && ((TPDSysReporterOp) params).isAtTimeReport()) {
            TclObjectList timeList = TclXlatUtil.getObjectList(getTclIfcDataTracker(), responseList, "getsrInd", "infol");
            if (timeList != null && !timeList.isEmpty()) {
              // The second element of the first infol entry holds the report time in seconds. It
              // is stored in milliseconds, so 1700000000 becomes 1700000000000.
              long attimeSecs = timeList.getList(0).getLong(1);
              results.setAtTime(TimeUnit.SECONDS.toMillis(attimeSecs));
            }
          }
          // Each record must get its UID exactly once: either inside the histogram loop or in the
          // generic loop below, never both.
          boolean uidGenerated = false; // set when the histogram loop has already assigned the UIDs
          if (params instanceof TPDSRHistogramOp) {
            TPDSRHistogramOp op = (TPDSRHistogramOp) params;
            // The per-record histogram pass runs only when a column window or percent calculation
            // was requested. Otherwise histograms fall through to the generic UID loop.
            if (op.isPercentCalc()
                || op.getSizeCols() != null || op.getTimeCols() != null) {
              for (TPDBaseObject obj : objects) {
                TPDSysReporterHistogram data = (TPDSysReporterHistogram) obj;
                TPDSRHistogramOp.ShowColumnOptions sizeCols = op.getSizeCols();
                if (sizeCols != null) {
                  data.setSizeIndex(sizeCols.getFirstCol(), sizeCols.getLastCol());
                }
                TPDSRHistogramOp.ShowColumnOptions timeCols = op.getTimeCols();
                if (timeCols != null) {
                  data.setTimeIndex(timeCols.getFirstCol(), timeCols.getLastCol());
                }
                // Sums are calculated before percentages, and after the column indexes are set, so
                // that percentages use the selected size and time columns.
                if (op.isPercentCalc()) {
                  data.calcSums();
                  data.calPercent();
                }
                TPDUidUtil.setUIDSysReporter(params.getArrayUID(), data);
              }
              uidGenerated = true;
            }
          }
          if (!uidGenerated) {
            for (TPDBaseObject obj : objects) {
              TPDUidUtil.setUIDSysReporter(params.getArrayUID(), obj);
            }
          }
          results.setRecords(objects);
          return results;
        }
        results.setRecords(new ArrayList<TPDBaseObject>());
        return results;
      } else {
        throw new TPDException(response.toStringNoBrackets());
      }
    }
    return null;
  }

  // Connection listeners
  @Override
  public void addListener(TPDConnectorListener listener) {
    connectionListeners.add(listener);
  }

  // data connection management
  @Override
  public void updateMaxDataSockets(int maxDataSockets) {
    // Always throws; this connector does not resize its data socket pool.
    throw new UnsupportedOperationException("don't let this slip by");
  }

  /**
   * Periodic self-rescheduling job that tracks CLI connection and events connector liveness for
   * one array and notifies listeners only on state changes.
   */
  private class ConnectionStatusJob extends TPDJob {
    private final TimeUnit Sleep_Unit = TimeUnit.SECONDS;
    private static final int Regular_Sleep = 15;
    private static final int Failed_Sleep = 30;
    private int sleep = Regular_Sleep;
    private boolean run = true;
    private boolean connectionAlive = true;
    private boolean eventsAlive = true;
    private String arrayUID = null;
    private TPDCliConnector connector;

    public ConnectionStatusJob(TPDCliConnector connector2) {
      connector = connector2;
      this.arrayUID = TPDCliConnector.this.getArrayUID();
    }

    @Override
    protected String getThreadName() {
      return "ConnectionStatusThread : " + this.arrayUID;
    }

    @Override
    protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
      return context;
    }

    public void finish() {
      this.run = false;
    }

    /**
     * Returns the error it was given, so callers can record what was last reported.
     */
    private String sendConnectionChange(boolean alive, String error) {
      for (TPDConnectorListener listener : TPDCliConnector.this.connectionListeners) {
        if (!alive) {
          listener.connectionChange(arrayUID, false, error);
        } else {
          listener.connectionChange(arrayUID, true);
        }
      }

      return error;
    }

    private void sendEventConnectionChange(boolean alive) {
      for (TPDConnectorListener listener : TPDCliConnector.this.connectionListeners) {
        listener.eventsConnectionChange(arrayUID, alive);
      }
    }

    /**
     * run method of the ConnectionStatusJob.
     *
     */
    @Override
    public void _run() {
      try {
        if (!run) {
          return;
        }

        // Sysmgr is checked only when the Tcl ping disagrees with the last known state, so a
        // healthy connection costs one ping per cycle.
        if (connectionAlive) {
          if (!TPDCliConnector.this.pingTclServer()) {
            checkSysmgrConnection();
          }
        } else if (TPDCliConnector.this.pingTclServer()) {
          checkSysmgrConnection();
        }

        // A sysmgr error seen by the socket factory forces a check even when the Tcl ping looks
        // healthy.
        if (TPDCliConnector.this.cliSocketFactory.isSysmgrError()) {
          checkSysmgrConnection();
        }

        boolean eventsActive = false;
        if (TPDCliConnector.this.eventsConnector != null) {
          eventsActive = TPDCliConnector.this.eventsConnector.isActive();
        }
        // Listeners hear about events connector changes only on a transition. A missing connector
        // counts as inactive.
        if (eventsActive != eventsAlive) {
          if (TPDCliConnector.this.logger.isDebugEnabled()) {
            TPDCliConnector.this.logger.debug(TPDCliConnector.this.ipAddress + ":" + "eventsAlive=" + eventsAlive);
          }
          eventsAlive = eventsActive;
          sendEventConnectionChange(eventsAlive);
        }
      } finally {
        // Rescheduling happens in finally so that an exception in one check never stops
        // monitoring. The next run is in 15 seconds while connected and 30 seconds after a
        // failure. After finish(), the job is not rescheduled, and the current run is the last
        // one.
        if (run) {
          if (connectionAlive) {
            sleep = Regular_Sleep;
          } else {
            sleep = Failed_Sleep;
          }
          TPDJobScheduler.getInstance().scheduleOnce(this, sleep);
        } else {
          TPDCliConnector.this.logger.debug("ConnectionStatusJob exiting for " + connector.getCommInfo());
        }
      }
    }

    private void checkSysmgrConnection() {
      String currentPingError = null;
      boolean pingAlive = TPDCliConnector.this.pingSysmgrProcess();
      // Polling and event threads are started or stopped only on a transition, so repeated
      // failures do not restart or stop them again.
      if (pingAlive != connectionAlive) {
        connectionAlive = pingAlive;
        //If ping is back, restart the polling and events threads
        if (connectionAlive) {
          //Validate that the array identifiers still match the cached ones
          try {
            TPDArrayIdentifiersImpl cachedIdentifiers = TPDArrayIdentifiers.INSTANCE.get(TPDCliConnector.this.getCommInfo());
            // Identifiers are reloaded from the array and compared with the cached ones before
            // polling restarts. A mismatch throws TPDInvalidArrayStateException out of this job
            // instead of resuming against a different array.
            TPDArrayTrackerLoader loader = new TPDArrayTrackerLoader(TPDCliConnector.this.cliSocketFactory, connector);
            TPDArrayIdentifiersImpl newIdentifiers = loader.getArrayIdentifiers().build();
            if (!cachedIdentifiers.equalsCriticalFields(newIdentifiers)) {
              throw new TPDInvalidArrayStateException(TPDCliConnector.this.getCommInfo().getConnectionIP(), "Array identifiers have changed.  Restarting connection.");
            }
            TPDCliConnector.this.logger.info(5, TPDCliConnector.this.getCommInfo().getConnectionIP() + ": check sysmgr succeeded, restarting polling and events threads");
            TPDEventsHandler.getInstance().startPollingThreads(TPDCliConnector.this.getArrayUID(), TPDCliConnector.this.getArrayID());
            TPDCliConnector.this.startEventsConnector();
          } catch(TPDConnectionException ex) {
            TPDCliConnector.this.logger.warn(5, TPDCliConnector.this.getIpAddress() + ":" + "Failed to validate version", ex);
          }
        } else {
          //Else, stop the polling and events threads and disconnect
          TPDCliConnector.this.logger.info(5, TPDCliConnector.this.getCommInfo().getConnectionIP() + ": check sysmgr failed, stopping polling and events thread");
          // The order is polling threads, then the events connector, then the socket disconnect,
          // so the threads stop before their sockets go away.
          TPDEventsHandler.getInstance().stopPollingThreads(TPDCliConnector.this.getArrayUID());
          TPDCliConnector.this.stopEventsConnector();
          TPDCliConnector.this.cliSocketFactory.disconnect();
        }

        if (TPDCliConnector.this.logger.isDebugEnabled()) {
          TPDCliConnector.this.logger.debug(TPDCliConnector.this.ipAddress + ":" + "m_connectionAlive=" + connectionAlive);
        }
        // The ping error is sent only when the connection went down. The up notification uses the
        // two-argument listener call.
        currentPingError = sendConnectionChange(connectionAlive, (!connectionAlive) ? TPDCliConnector.this.pingError : null);
      } else if (!connectionAlive) {
        // While the connection stays down, listeners are re-notified only if the ping error text
        // differs.
        if (!StringUtils.equals(currentPingError, TPDCliConnector.this.pingError)) {
          currentPingError = sendConnectionChange(connectionAlive, TPDCliConnector.this.pingError);
        }
      }
    }
  }

    private List<TPDControllerNode> getNodes(final boolean includeComp, final boolean includeEnv) {
        // A null array UID means no array identity is known, and every getter then returns null
        // without opening a socket.
        final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse getnode = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            getnode = cliSocket.sendCommand(TclPrebuiltCommands.GET_NODE);
            // A failed or non-OK getnode returns null, and a TPDException is logged and also turns
            // into null, so callers cannot tell the two apart.
            if (getnode == null || !getnode.isStateOK()) {
                return null;
            }
            return createNodes(cliSocket, getnode.getObjectsList(), arrayUID, includeComp, includeEnv);
        } catch (final TPDException e) {
            logger.warn(5, "Exception when calling getnode on " + getIpAddress() + ": " + e.getMessage());
            return null;
        }
    }

    private void fix(final TPDCliSocket cliSocket, final TPDReservation rsv) {
        // The UID is built as parent, then scsi2 or scsi3, then volume, then host. For example,
        // parent "A1", volume UID "V7" and host UID "H3" give "A1-scsi3-V7-H3". A volume or host
        // name stands in when its UID lookup returns null.
        final StringBuilder buf = new StringBuilder(rsv.getParentUID());
        if (rsv.getRsvType() == TPDReservationType.SCSI2) {
            buf.append("-scsi2-");
        } else {
            buf.append("-scsi3-");
        }
        String volUID = getVolumeUID(cliSocket, rsv.getVolumeName());
        if (volUID == null) {
            volUID = rsv.getVolumeName();
        }
        buf.append(volUID);
        buf.append("-");
        String hostUID = getHostUID(cliSocket, rsv.getHostName());
        if (hostUID == null) {
            hostUID = rsv.getHostName();
        }
        buf.append(hostUID);
        rsv.setUID(buf.toString());
    }

    /**
     * The UID is built from the registration's position, so the same list order must be kept
     * between reads for UIDs to stay stable; for example, parent "R" and index 2 give "R-reg-2".
     */
    private void fix(final TPDRegistration reg, final int index) {
        final StringBuilder buf = new StringBuilder(reg.getParentUID());
        buf.append("-reg-");
        buf.append(index);
        reg.setUID(buf.toString());
    }

    private void fix(final TPDUserConnection userConn, final String arrayUID, final boolean versionGtOrEq311) {
        // The connection UID must be set before the loop, because each domain privilege takes it
        // as both its parent and its UID base.
        TPDUidUtil.setUID(arrayUID, userConn);
        setRole(userConn.getUserRole(), versionGtOrEq311);
        final List<TPDDomainPriv> privs = userConn.getDomainPriv();
        if (privs != null) {
            final String uconnUID = userConn.getUID();
            for (final TPDDomainPriv priv : privs) {
                priv.setParentUID(uconnUID.toString());
                setRole(priv.getUserRole(), versionGtOrEq311);
                TPDUidUtil.setUID(uconnUID, priv);
            }
        }
    }

    private void fixComponents(final TPDEvent.Builder eventBuilder) {
        if (eventBuilder != null) {
            final List<TPDEventComponent> comps = eventBuilder.getComponents();
            if (comps != null) {
                final List<TPDEventComponent> newComps = new ArrayList<>();
                for (final TPDEventComponent comp : comps) {
                    final TPDEventComponent.Builder compBuilder = TPDEventComponent.newBuilder(comp);
                    final List<TPDEventContainer> containers = comp.getContainers();
                    if (containers != null) {
                        final List<TPDEventContainer> newContainers = new ArrayList<>();
                        for (final TPDEventContainer container : containers) {
                            // Event objects are rebuilt through builders instead of being changed
                            // in place. Only the text id is cleared; every other field is copied
                            // from the original.
                            if (containerNeedsFixing(container)) {
                                final TPDEventContainer newContainer = TPDEventContainer.newBuilder(container).setTextID(null).build();
                                newContainers.add(newContainer);
                            } else {
                                newContainers.add(container);
                            }
                        }
                        compBuilder.setContainers(newContainers);
                    }
                    if (containerNeedsFixing(comp)) {
                        compBuilder.setTextID(null);
                    }
                    newComps.add(compBuilder.build());
                }
                eventBuilder.setComponents(newComps);
            }
        }
    }

    /*
     * A cage sled container whose text id is the "nojbod" constant needs its text id cleared.
     */
    private boolean containerNeedsFixing(final TPDEventContainer container) {
        final TPDXlatType type = container.getType();
        if (type != null) {
            final String typeDescr = type.getShortDescription();
            if (typeDescr != null) {
                // The type is matched without regard to case, while the text id must equal the
                // tracker's nojbod constant exactly.
                if (typeDescr.equalsIgnoreCase("hw_cage_sled")) {
                    final String nojbod = getTclIfcDataTracker().getStringConstant("nojbod");
                    final String compID = container.getTextID();
                    if (compID != null) {
                        if (compID.equals(nojbod)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * Pages through the event log until the CLI reports no more events; events are only
     * collected while fewer than max have been gathered.
     */
    private synchronized List<TPDEvent> getEvents(final String arrayUID, final int max, final long startTime,
            final long endTime, final long seconds) {
        final List<TPDEvent> events = new ArrayList<>();

        boolean nomore = false;
        int token = 0;
        int prstate = 0;
        int prnode = 0;
        int fnum = 0;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            do {
                final TclCommandBuilder command = TclDynamicCommands.GET_EVENTS.get();
                // A seconds value other than -1 selects a relative window and overrides startTime
                // and endTime; -1 for endTime leaves the range open-ended.
                if (seconds != -1) {
                    command.parameter("-sec", seconds);
                } else {
                    command.parameter("-startt", startTime);
                    if (endTime != -1) {
                        command.parameter("-endt", endTime);
                    }
                }

                command.parameter("-tok", token).parameter("-fnum", fnum).parameter("-prstate", prstate).parameter("-prnode",
                        prnode);

                // Any failed, non-OK or empty page discards everything gathered so far and the
                // whole call returns null rather than a partial list.
                final TPDCliResponse geteventlog = cliSocket.sendCommandQuiet(command.build());
                if (geteventlog == null || !geteventlog.isStateOK() || geteventlog.isEmpty()) {
                    return null;
                }
                final TclObjectList dataList = geteventlog.getObjectList(0);
                // The token, fnum and prstate read back here are sent with the next request, so
                // each pass resumes where the previous page ended; the loop stops only when the
                // CLI sets nomoreevents.
                nomore = TclXlatUtil.getBoolean(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "nomoreevents");
                token = TclXlatUtil.getInteger(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "token");
                fnum = TclXlatUtil.getInteger(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "fnum");
                prstate = TclXlatUtil.getInteger(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "prstate");

                final List<TclObjectList> eventsList = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), dataList,
                        "geteventlogtopInd", "evlist");

                final List<TPDEvent> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDEvent.class, eventsList,
                        getXlatMetaData());
                // The check is made before a page is added, so a whole page is appended even if it
                // passes max. For example, with max 100, 90 events collected and a page of 50, the
                // result holds 140 events. Later pages are still fetched to drive the paging but
                // are dropped.
                if (events.size() < max) {
                    for (final TPDEvent event : objects) {
                        TPDUidUtil.setUID(arrayUID, event);
                    }
                    events.addAll(objects);
                }
            } while (!nomore);
        }

        return events;
    }
    
    private void fix(final TPDNodeLinksStatsRecord record) {
        TPDUidUtil.setUID(record.getArrayUID(), record);
        final List<TPDXcbQueueStatsRecord> queues = record.getQueueStats();
        if (queues == null) {
            return;
        }
        for (final TPDXcbQueueStatsRecord queue : queues) {
            // Each queue record takes the parent record's id as its node id.
            queue.setNodeID(record.getID());
        }
    }
    
    private void fix(final TPDArrayTask task) {
        TPDUidUtil.setUID(task.getArrayUID(), task);
        final TPDXlatType type = task.getType();
        if (type != null) {
            final String typeDescr = type.getDescription();
            // Descriptions starting with "Remote Copy" and "Promote Virtual Copy" count as remote
            // copy. "Import Virtual Volume" is both peer motion and provisioning, and anything
            // else is plain provisioning. A task with no type keeps its flags unchanged.
            if (typeDescr.startsWith("Remote Copy")) {
                task.setRemoteCopy(true);
                task.setPeerMotion(false);
                task.setProvisioning(false);
            } else if (typeDescr.equalsIgnoreCase("Promote Virtual Copy")) { // remote copy
                task.setRemoteCopy(true);
                task.setPeerMotion(false);
                task.setProvisioning(false);
            } else if (typeDescr.equalsIgnoreCase("Import Virtual Volume")) { // peer motion
                task.setRemoteCopy(false);
                task.setPeerMotion(true);
                task.setProvisioning(true);
            } else {
                task.setRemoteCopy(false);
                task.setPeerMotion(false);
                task.setProvisioning(true);
            }
        }
    }

	private void fix(final TPDRemoteCopyTarget target, final String rcUID) {
        TPDUidUtil.setUID(rcUID, target);
        // The overall state is derived only on 2.2.4 or later. State ids 2 and 4 give FAILED and 3
        // gives DEGRADED; 1 and any unknown id give NORMAL, and a missing state gives UNKNOWN.
        if (super.isValidVersion(null, "2.2.4")) {
            final TPDXlatType xlatState = target.getState();
            TPDOverallState overall = TPDOverallState.UNKNOWN;
            if (xlatState != null) {
                switch (xlatState.getID().intValue()) {
                case 2:
                case 4:
                    overall = TPDOverallState.FAILED;
                    break;
                case 3:
                    overall = TPDOverallState.DEGRADED;
                    break;
                case 1:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
            }
            target.setOverallState(overall);
        }
    }

	private void fix(final TPDRemoteCopyLink link, final String rcUID) {
        TPDUidUtil.setUID(rcUID, link);
        final TPDXlatType xlatState = link.getState();
        if (xlatState != null) {
            final int state = xlatState.getID().intValue();
            // Only ids 3 and 4 set a flag; other states leave both linkUp and linkDown at their
            // current values.
            if (state == 3) {
                link.setLinkUp(true);
            } else if (state == 4) {
                link.setLinkDown(true);
            }

            if (super.isValidVersion(null, "2.2.4")) {
                TPDOverallState overall = TPDOverallState.UNKNOWN;
                // Here id 1 maps to FAILED together with 4, unlike the target mapping; 3 and
                // unknown ids give NORMAL.
                switch (state) {
                case 1:
                case 4:
                    overall = TPDOverallState.FAILED;
                    break;
                case 3:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
                link.setOverallState(overall);
            }
        }
    }

	private void fix(final TPDRemoteCopyGroupTarget groupTarget, final String groupUID, final String groupName,
            final long targetID, final String groupTargetSysName, final long groupTargetSysID) {
        groupTarget.setTargetID(targetID);
        TPDUidUtil.setUID(groupUID, groupTarget);
        groupTarget.setGroupName(groupName);
        groupTarget.setTargetSystemName(groupTargetSysName);
        groupTarget.setTargetSystemID(groupTargetSysID);
        groupTarget.setLocalSystemName(getArrayName());
        groupTarget.setLocalSystemID(getArrayID());
        if (super.isValidVersion(null, "2.2.4")) {
            final TPDXlatType xlatState = groupTarget.getState();
            TPDOverallState overall = TPDOverallState.UNKNOWN;
            if (xlatState != null) {
                // Group targets never map to FAILED: ids 1, 3 and 4 give DEGRADED, and 2 or any
                // other id gives NORMAL.
                switch (xlatState.getID().intValue()) {
                case 1:
                case 3:
                case 4:
                    overall = TPDOverallState.DEGRADED;
                    break;
                case 2:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
            }
            groupTarget.setOverallState(overall);
        }
        // From 2.3.1 the zero-detect policy is always reported as off.
        if (super.isValidVersion(null, "2.3.1")) {
            groupTarget.setPolZeroDetect(false);
        }
    }

	private void fix(final TPDRemoteCopyGroupVolume groupVolume, final TPDRemoteCopyGroup group, final String groupTargetName,
            final String groupTargetSysName) {
        TPDUidUtil.setUID(group.getUID(), groupVolume);
        groupVolume.setDomain(group.getDomain());
        groupVolume.setTargetName(groupTargetName);
        groupVolume.setTargetSystemName(groupTargetSysName);
        groupVolume.setPrimary(group.isPrimaryRole());
        groupVolume.setGroupName(group.getName());
        groupVolume.setGroupRole(group.getRole());

        if (super.isValidVersion(null, "2.2.4")) {
            TPDOverallState overall = TPDOverallState.UNKNOWN;
            final TPDXlatType xlatState = groupVolume.getState();
            if (xlatState != null) {
                // Ids 3 and 7 give FAILED and 8 and 9 give DEGRADED; 1 and any other id give
                // NORMAL.
                switch (xlatState.getID().intValue()) {
                case 3:
                case 7:
                    overall = TPDOverallState.FAILED;
                    break;
                case 8:
                case 9:
                    overall = TPDOverallState.DEGRADED;
                    break;
                case 1:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
            }
            groupVolume.setOverallState(overall);
        }
    }

    private void fixVolumeState(final TPDRemoteCopyGroup group) {
        if (!super.isValidVersion(null, "2.2.4")) {
            return;
        }

        // Only stopped groups have their volume states rewritten, and only on arrays at 2.2.4 or
        // later.
        if (!group.isStopped()) {
            return;
        }

        final List<TPDRemoteCopyGroupTarget> targets = group.getTargets();
        if (targets == null) {
            return;
        }
        for (final TPDRemoteCopyGroupTarget target : targets) {
            final List<TPDRemoteCopyGroupVolume> volumes = target.getVolumes();
            // A target with no volume list ends the scan for all remaining targets, not just this
            // one.
            if (volumes == null) {
                return;
            }
            for (final TPDRemoteCopyGroupVolume volume : volumes) {
                final TPDXlatType xlatState = volume.getState();
                if (xlatState != null) {
                    final int syncState = xlatState.getID().intValue();
                    if (syncState == 2 || syncState == 6) {
                        // Id 99 is a synthetic state built here, so that volumes in a stopped
                        // group show as stopped rather than with the state the CLI reported.
                        final TPDXlatType newState = TPDXlatType.build(BigInteger.valueOf(99), "Stopped", "stopped");
                        volume.setState(newState);
                    }
                }
            }
        }
    }


    private void sendIgnorePortReset(final String uniqueName, final Object portOp) throws TPDException {
        final long start = new Date().getTime();
        // Retries only while the array reports that the port is being reset, pausing one second
        // between attempts. Once 30000 ms have passed since the first attempt, that error is
        // rethrown. Any other error is rethrown at once.
        while (true) {
            try {
                sendOperation(uniqueName, portOp);
                break;
            } catch (final TPDException ex) {
                final String error = ex.getMessage();
                if (error.contains(RESET_STR)) {
                    final long now = new Date().getTime();
                    if (now - start >= PORT_RESET_WAIT_MAX) {
                        throw ex;
                    }
                    try {
                        // An interrupt during the pause is swallowed and the loop simply retries.
                        Thread.sleep(PORT_RESET_WAIT);
                    } catch (final Exception ignore) {
                    }
                } else {
                    throw ex;
                }
            }
        }
    }

    private String getSetType(final TPDObjectSetOp setOp) {
        // Returns null for any set type other than volume, host or domain.
        final int type = setOp.getType().getID().intValue();
        if (type == TPDObjectSetType.VOLUME.getStateValue()) {
            return "Volume";
        } else if (type == TPDObjectSetType.HOST.getStateValue()) {
            return "Host";
        } else if (type == TPDObjectSetType.DOMAIN.getStateValue()) {
            return "Domain";
        }
        return null;
    }

    /*
     * Domain sets are created without a domain name.
     */
    private void validateDomainAllowed(final TPDCreateObjectSet createObjSet) {
        boolean clearDomain = false;
        final int type = createObjSet.getType().getID().intValue();
        // Domain sets have their domain name cleared before creation; other set types keep the
        // name they were given.
        if (type == TPDObjectSetType.DOMAIN.getStateValue()) {
            clearDomain = true;
        }

        if (clearDomain) {
            createObjSet.setDomainName(null);
        }
    }

	@Override
	public List<TPDQos> getQos() {
		
		final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
          
        final TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance()
                .getDataChanges(arrayUID);
        List<TclObjectList> tclObjectLists = null;
        
        // Use the cached data only while the poller is active
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Qos)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Qos);
        }
        
        if (tclObjectLists == null) {
            return null;
        }
        
        final List<TPDQos> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDQos.class, tclObjectLists,
                getXlatMetaData());
        if (objects == null || objects.size() == 0) {
            return null;
        }
        
        // Only vvset, sys and domain targets are kept
        List<TPDQos> objectsList = new ArrayList<>();

        objects.forEach(qosObject -> {
            // Other target types are dropped. The kept ones are marked as allowed to carry a
            // domain and get a UID based on the array.
            if (qosObject.getTargetType() != null && ("vvset".equals(qosObject.getTargetType().getShortDescription()) || 
                    "sys".equals(qosObject.getTargetType().getShortDescription()) || 
                    "domain".equals(qosObject.getTargetType().getShortDescription()))) {
                qosObject.setDomainAllowed(true);
                TPDUidUtil.setUID(arrayUID, qosObject);
                objectsList.add(qosObject);
            }
        });

        return objectsList;
	}

	@Override
	public List<TPDBaseObject> getQosStats(final TPDGetQosStatsOp op) throws TPDException {
        final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        
        TPDCliResponse response = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            final String cmdName = "GetQosStats";
            
            // The target type is checked before anything is sent, and only vvset, domain and sys
            // are accepted. A null target type is passed through unchecked.
            if (op.getTargetType() != null) {
                if(!"vvset".equals(op.getTargetType().getShortDescription()) && 
                        !"domain".equals(op.getTargetType().getShortDescription()) && 
                        !"sys".equals(op.getTargetType().getShortDescription())){
                    throw new TPDOperationException("Unsupported statqos target type",-1, this.getArrayUID());
                }
            }

            response = sendOperation(cmdName, op);
        }

        if (response == null || !response.isStateOK() || response.isEmpty()) {
        	return null;
        }
        
        final List<TPDQosStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDQosStatsRecord.class,
                response.getObjectsList(), getXlatMetaData());
        if (objects == null || objects.size() == 0) {
            return null;
        }

        // When a QoS id is given, keep only that rule's records
        final List<TPDBaseObject> ret = new ArrayList<>(objects.size());
        for (final TPDBaseObject object: objects) {
        	final TPDQosStatsRecord qsr = (TPDQosStatsRecord) object;
            // A negative QoS id means no filter is applied, so every record is returned.
            if (op.getQosId() >= 0 && qsr.getID() != op.getQosId()) {
                continue;
            }
            
            TPDUidUtil.setUID(arrayUID, qsr);
            ret.add(qsr);
        }
        return ret;
	}

	@Override
	public void createQos(final TPDSetQos createQos) throws TPDException {
        sendOperation("CreateQos", createQos);
    }

	@Override
	public void modifyQos(final TPDSetQos setQos) throws TPDException {
		sendOperation("ModifyQos", setQos);
	}

	@Override
    public void removeQos(final TPDBaseOp removeQos) throws TPDException {
        sendOperation("RemoveQos", removeQos);
    }
	
	@Override
    public void setComment(final TPDDescriptorsVolumeOp setVolume) throws TPDException {
        sendOperation("SetVolumeComment", setVolume);
    }

    @Override
    public long createFileStoragePool(final TPDCreateFileStoragePool createFileStoragePool) throws TPDException {
        // The task-based file storage pool operations return the id of the array task they start,
        // while the QoS and comment operations return nothing.
        return sendTaskOperation("CreateFileStoragePool", createFileStoragePool);
    }

    @Override
    public long modifyFileStoragePool(final TPDModifyFileStoragePool modifyFileStoragePool) throws TPDException {
        return sendTaskOperation("ModifyFileStoragePool", modifyFileStoragePool);
    }

    @Override
    public long growFileStoragePool(final TPDFileStoragePoolOp growFileStoragePool) throws TPDException {
        return sendTaskOperation("GrowFileStoragePool", growFileStoragePool);
    }

    @Override
    public long removeFileStoragePool(final TPDBaseOp removeFileStoragePool) throws TPDException {
        return sendTaskOperation("RemoveFileStoragePool", removeFileStoragePool);
    }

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
        final TclServerCommand command = TclDynamicCommands.GET_FS_SNAP_CLEAN.get().objectName(fpgName).build();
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
	
	@Override
	public List<TPDFsAntivirusScan> getFsAntivirusScans(String vfsName, String fstoreName) {
		return getFsAntivirusScans(null, vfsName, fstoreName);
	}

	@Override
	public List<TPDFsAntivirusScan> getFsAntivirusScans(String fspName, String vfsName, String fstoreName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = null;
		// The socket is closed when this block ends, including on the early return below. Parsing
		// therefore runs after the socket has been released.
		try (TPDCliSocket socket = cliSocketFactory.getSocket();) {
			TclCommandBuilder command = TclDynamicCommands.GET_FS_AV_SCANS.get();
			// Filters are chosen by which names are given. All three names add both filters and
			// the object name. A store without a pool adds only "-fstore", and a pool without a
			// store adds only "-fpg". With no store and no vfs, the query falls back to the
			// no-argument overload; a vfs alone is the object name only. Any other combination
			// sends the command with no filters or object name.
			if (fstoreName != null && fspName != null && vfsName != null)
				command.parameter("-fstore", fstoreName).parameter("-fpg", fspName).objectName(vfsName);
			else if (fstoreName != null && fspName == null)
				command.parameter("-fstore", fstoreName).objectName(vfsName);
			else if (fstoreName == null && fspName != null)
				command.parameter("-fpg", fspName).objectName(vfsName);
			else if (fstoreName == null && vfsName == null)
				return getFsAntivirusScans();
			else if (fstoreName == null)
				command.objectName(vfsName);

			response = socket.sendCommandQuiet(command.build());
		}
		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsAntivirusScan> fsAvs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusScan.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAvs != null) {
				for (TPDBaseObject object : fsAvs) {
					TPDFsAntivirusScan fsscan = (TPDFsAntivirusScan)object;
					// The display name joins pool, vfs, store and reporting id with "/", e.g.
					// "fp1/vfs1/st1/3".
					fsscan.setName(fsscan.getFspName() + "/" + fsscan.getVfsName() + "/" + fsscan.getFstoreName()
							+ "/" + fsscan.getReportingId());
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsscan);
				}
			}
			return fsAvs;
		}
		return null;
	}

	/**
	 * One auto-refreshing value per pool/vfs/store key, created on first request and kept for the
	 * life of the connector.
	 */
	protected Map<String, UpdatingValue<List<TPDFsAntivirusScan>>> updatingFsAntivirusScans
		= new ConcurrentHashMap<>();
	
	/**
	 * Supplier for one cached scan list. The whole identity is packed into one "/"-joined key. So
	 * none of the names may contain "/", or get() would split them into the wrong parts.
	 */
	protected class AntivirusScans implements UpdatingValue.ExceptionalSupplier<List<TPDFsAntivirusScan>> {
		String mykey;

		AntivirusScans(String fpgname, String vfsname, String fstorename) {
			// A null store is stored as the text "null" and turned back into null in get(). A
			// store really named "null" would therefore be read as no store.
			this.mykey = fpgname + "/" + vfsname + "/" + ((fstorename == null) ? "null" : fstorename);
		}
		
		@Override
		public List<TPDFsAntivirusScan> get() {
			String[] keys = mykey.split("/");
			return getFsAntivirusScans(keys[0], keys[1], keys[2].equals("null") ? null : keys[2]);
		}
		
	}

	@Override
	public List<TPDFsAntivirusScan> getCachedFsAntivirusScans(String fpgname, String vfsname, String fstorename) {
		// The map key is built the same way as the supplier key, so a null store becomes "null" in
		// both. Repeated calls with the same names share one refreshing value.
		UpdatingValue<List<TPDFsAntivirusScan>> updateAntivirusScans
			= updatingFsAntivirusScans.computeIfAbsent(fpgname+"/"+vfsname+"/"+fstorename, a->
				UpdatingValue.create(new AntivirusScans(fpgname, vfsname, fstorename),
					"AntivirusScans", getCommInfo().getConnectionIP()));
		try {
			// A refresh failure or an absent value both come back as null. Callers cannot tell "no
			// data" from "could not read".
			return updateAntivirusScans.getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String startFsAntivirusScan(TPDStartFsAntivirusScan startScan) throws TPDException {
		// A resume sends a different operation and gets no new id back. The caller's existing scan
		// id is returned instead. A fresh start returns the id text from the response.
		if (startScan.isResume()) {
			sendOperation("ResumeFsAntivirusScan", startScan);
			return startScan.getScanId();

		}
		TPDCliResponse resp;
		resp = sendOperation("StartFsAntivirusScan", startScan);
		return resp.toStringNoBrackets(false);
	}

	@Override
	public String startFsAntivirusScan(String fspName, String vfsName, String fstoreName,
			String path, Boolean resume, String scanId) throws TPDException {
		return startFsAntivirusScan(new TPDStartFsAntivirusScan(fspName, vfsName, fstoreName, path, resume, scanId));
	} 
	
	@Override
	public void scheduleStartFsAntivirusScan(TPDStartFsAntivirusScan startscan, TPDCreateSchedule createSchedule) throws TPDException {
		// false builds the command text without running it. The text then becomes the action of
		// the new schedule, so the scan only starts when the schedule fires.
		String schedCommand = makeCliCommand("StartFsAntivirusScan", startscan, false);
		createSchedule.setCommand(schedCommand);
		sendOperation("CreateSchedule", createSchedule);
	}

	public void stopFsAntivirusScan(TPDStopFsAntivirusScan stopScan) throws TPDException {
		// Pause and stop use separate operations. Any failure surfaces as TPDException from
		// sendOperation.
		if (stopScan.isPause()) {
			sendOperation("PauseFsAntivirusScan", stopScan);
			stopScan.getScanId();
		} else {
			TPDCliResponse resp = sendOperation("StopFsAntivirusScan", stopScan);
			resp.toStringNoBrackets(false);
		}
	}
	
	@Override
	public void stopFsAntivirusScan(String fspName, String vfsName, String fstoreName, Boolean pause, String scanId) throws TPDException {
		stopFsAntivirusScan(new TPDStopFsAntivirusScan(fspName, vfsName, fstoreName, pause, scanId));
	}

	@Override
	public void updateFsAntivirusDefinitions() throws TPDException {
		sendOperation(TclPrebuiltCommands.UPDATE_FS_AV);
	}

	@Override
	public void setFsAntivirusQuarantine(TPDSetFsAntivirusQuarantine setQuar) throws TPDException {
		sendOperation("SetFsAntivirusQuarantine", setQuar);
	}
	
	@Override
	public TPDFsAntivirusQuarantine getFsAntivirusQuarantine(String fpgName, String vfsName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_AV_QUAR.get()
				.objectName(vfsName).parameter("-fpg", fpgName).build());

		// An empty or failed reply gives null here, not an empty object.
		if (response == null || !response.isStateOK() || response.isEmpty()) return null;
			
		@SuppressWarnings("unchecked")
		List<TPDFsAntivirusQuarantine> objs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusQuarantine.class, response.getObjectsList(), getXlatMetaData());

		// Exactly one quarantine record is expected for a pool/vfs pair. Zero or several records
		// give null.
		if (objs == null || objs.size() != 1) return null;
		
		TPDFsAntivirusQuarantine fsAvQuar = objs.get(0);
		fsAvQuar.setName(fsAvQuar.getFpgName() + "/"
				+ fsAvQuar.getVfsName());
		String parentUID = arrayUID;
		TPDUidUtil.setUID(parentUID, fsAvQuar);
		return fsAvQuar;
	}

	/**
	 * Uncached variant used by the refreshing value. No array id gives null, while no records give
	 * an empty Optional.
	 */
	protected Optional<TPDFsAntivirusQuarantine> getFsAntivirusQuarantines(String fpgName, String vfsName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_AV_QUAR.get()
				.objectName(vfsName).parameter("-fpg", fpgName).build());
		
		List<TPDFsAntivirusQuarantine> fsAvQuars = null;
		// Every returned record is named "pool/vfs" and parented to the array before the first one
		// is picked.
		if (response != null && response.isStateOK()) {
			fsAvQuars = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusQuarantine.class,
					response.getObjectsList(), getXlatMetaData());
			for (TPDFsAntivirusQuarantine fsAvQuar : fsAvQuars) {
				fsAvQuar.setName(fsAvQuar.getFpgName() + "/"
						+ fsAvQuar.getVfsName());
				TPDUidUtil.setUID(arrayUID, fsAvQuar);
			}
		}
		if (fsAvQuars == null || fsAvQuars.isEmpty()) {
			return Optional.empty();
		}
		return Optional.ofNullable(fsAvQuars.get(0));
	}

	protected Map<String,UpdatingValue<Optional<TPDFsAntivirusQuarantine>>> updatingAvQuars
		= new ConcurrentHashMap<>();
	
	/**
	 * Same "/"-packed key scheme as the scan cache, so pool and vfs names must not contain "/".
	 */
	protected class AvQuars implements UpdatingValue.ExceptionalSupplier<Optional<TPDFsAntivirusQuarantine>> {
		String mykey;

		AvQuars(String fpgname, String vfsname) {
			this.mykey = fpgname + "/" + vfsname;
		}
		
		@Override
		public Optional<TPDFsAntivirusQuarantine> get() {
			String[] keys = mykey.split("/");
			return getFsAntivirusQuarantines(keys[0], keys[1]);
		}
	}

	@Override
	public Optional<TPDFsAntivirusQuarantine> getCachedFsAntivirusQuarantines(String fpgname, String vfsname) {
		UpdatingValue<Optional<TPDFsAntivirusQuarantine>> updateAvQuars
			= updatingAvQuars.computeIfAbsent(fpgname+"/"+vfsname, a->
				UpdatingValue.create(new AvQuars(fpgname, vfsname),
					"AvQuars", getCommInfo().getConnectionIP()));
		try {
			// The cached Optional is unwrapped: an empty Optional, a missing value or an
			// IOException all become null.
			return updateAvQuars.getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void clearFsAntivirusQuarantineCount(String fgpName, String vfsName) throws TPDException {
		final String arrayUID = getArrayUID();
		// Without an array id the clear is skipped silently, and the reply is not checked.
		if (arrayUID == null) return;
		
		sendCommandQuiet(TclDynamicCommands.CLEAR_FS_AV_QUAR.get()
				.objectName(vfsName).parameter("-fpg", fgpName).build());
	}
	
	@Override
	public Boolean getFsAntivirusServiceStatus() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;

		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_AV_STATUS);
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			// The status is the first field of the first returned object.
			return response.getObjectList(0).getBoolean(0);
		}
		return null;
	}
	
	protected class AntiVirusServiceStatus implements UpdatingValue.ExceptionalSupplier<Boolean> {
		
		Object myparm;

		AntiVirusServiceStatus() {
		}
		
		@Override
		public Boolean get() {
			return getFsAntivirusServiceStatus();
		}
	}
	
	@Override
	public Boolean getCachedFsAntivirusServiceStatus() {
		try {
			// The shared status value is built lazily on first use. It is one value per connector,
			// not per key.
			return updatingFsAntiVirusServiceStatus.get().getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	protected Map<String, UpdatingValue<List<TPDFsSnapClean>>> updatingFsSnapCleans
		= new ConcurrentHashMap<>();
	
	protected class SnapCleans implements UpdatingValue.ExceptionalSupplier<List<TPDFsSnapClean>> {
		String myfpgname;

		SnapCleans(String fpgname) {
			this.myfpgname = fpgname;
		}
		
		@Override
		public List<TPDFsSnapClean> get() {
			return getFsSnapCleans(myfpgname);
		}
	}
	
	@Override
	public List<TPDFsSnapClean> getCachedFsSnapCleans(String fpgname) {
		// Keyed by pool name alone, so each pool gets its own refreshing snapshot-clean list.
		UpdatingValue<List<TPDFsSnapClean>> updateSnapClean = updatingFsSnapCleans.computeIfAbsent(fpgname,
				name -> UpdatingValue.create(new SnapCleans(name), "SnapCleans",
						getCommInfo().getConnectionIP()));
		try {
			return updateSnapClean.getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void startFsAntivirusService() throws TPDException {
		sendOperation(TclPrebuiltCommands.START_FS_AV);
	}

	@Override
	public void stopFsAntivirusService() throws TPDException {
		sendOperation(TclPrebuiltCommands.STOP_FS_AV);
	}

	@Override
	public List<TPDFsQuota> getFsQuotas() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_QUOTA);
		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsQuota> fsQuotas = XmlObjectTranslator.makeObjects(arrayUID, TPDFsQuota.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsQuotas != null) {
				for (TPDBaseObject object : fsQuotas) {
					TPDFsQuota quota = (TPDFsQuota)object;
					// Quota names start with "/" and end with the type and key, e.g.
					// "/fp1/vfs1/user/42". This makes them unique per quota entry.
					quota.setName("/" + quota.getFspName() + "/" + quota.getVfsName()
							+ "/" + quota.getType()	+ "/" + quota.getKey());
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, (TPDFsQuota) object);
				}
			}
			return fsQuotas;
		}
		return null;
	}

	@Override
	public void createFsRoute(TPDCreateFsRoute createRoute) throws TPDException {
		sendOperation("CreateFsRoute", createRoute);
	}

	@Override
	public void modifyFsRoute(TPDModifyFsRoute modifyRoute) throws TPDException {
		sendOperation("ModifyFsRoute", modifyRoute);
	}

	@Override
	public void removeFsRoute(TPDBaseOp deleteRoute) throws TPDException {
		sendOperation("RemoveFsRoute", deleteRoute);
	}

	@Override
	public List<TPDFsRoute> getFsRoutes() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = null;
		try (TPDCliSocket socket = cliSocketFactory.getSocket();) {
			response = socket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_ROUTE);
		}
		// An empty but successful reply still goes to the translator. Only a failed reply or a
		// missing array id gives null.
		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsRoute> fsRoutes = XmlObjectTranslator.makeObjects(arrayUID, TPDFsRoute.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsRoutes != null) {
				for (TPDFsRoute route : fsRoutes) {
					TPDUidUtil.setUID(arrayUID, route);
				}
			}
			return fsRoutes;
		}
		return null;
	}

	@Override
	public long setFsArchivePolicy(TPDSetFsArchivePolicy setpolicy) throws TPDException {
		// Archive changes run as array tasks. The returned number is the task id to poll.
		return sendTaskOperation("SetFsArchivePolicy", setpolicy);
	}

	@Override
	public List<TPDFsArchivePolicy> getFsArchivePolicies() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = null;
		response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_ARCHIVE_POLICY);
		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsArchivePolicy> fsAPs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsArchivePolicy.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAPs != null) {
				for (TPDFsArchivePolicy fsap : fsAPs) {
					fsap.setName(fsap.getFspName() + "/" + fsap.getVfsName()
							+ "/" + fsap.getFstoreName());
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsap);
				}
			}
			return fsAPs;
		}
		return null;
	}

	@Override
	public long setFsArchiveLegalHold(TPDSetFsArchiveLegalHold sethold) throws TPDException {
		return sendTaskOperation("SetFsArchiveLegalHold", sethold);
	}

	@Override
	public long setFsArchiveRetention(TPDSetFsArchiveRetention setreten) throws TPDException {
		return sendTaskOperation("SetFsArchiveRetention", setreten);
	}
	
	@Override
	public long removeFsArchiveRetention(TPDRemoveFsArchiveRetention removereten) throws TPDException {
		return sendTaskOperation("RemoveFsArchiveRetention", removereten);
	}

	@Override
	public long removeFsArchiveFiles(TPDRemoveFsArchiveFiles removefiles) throws TPDException {
		return sendTaskOperation("RemoveFsArchiveFiles", removefiles);
	}

	@Override
	public long startFsArchiveScan(TPDStartFsArchiveScan scanfiles) throws TPDException {
		return sendTaskOperation("StartFsArchiveScan", scanfiles);
	}

	@Override
	public void resumeFsArchiveScan(TPDResumeFsArchiveScan scanop) throws TPDException {
		sendOperation("ResumeFsArchiveScan", scanop);
	}

	
	@Override
	public List<TPDFsArchiveScan> getFsArchiveScans(String fpgname, String vfsname, String fstorename) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		// Unlike the other getters, this one returns an empty list, not null, when the query
		// fails.
		List<TPDFsArchiveScan> fsArchScans = new ArrayList<>();
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_ARCHIVE_SCANS.get()
				.objectName(vfsname).parameter("-fstore", fstorename)
				.parameter("-fpg", fpgname).build());

		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsArchiveScan> objs =
					XmlObjectTranslator.makeObjects(arrayUID, TPDFsArchiveScan.class, response.getObjectsList(), getXlatMetaData());
			fsArchScans.addAll(objs);
		}
			
		// Pool, vfs and store are overwritten with the requested names, so each result carries the
		// caller's identity even if the reply omits it.
		for (TPDFsArchiveScan fsas : fsArchScans) {
			fsas.setFpgName(fpgname);
			fsas.setVfsName(vfsname);
			fsas.setFstoreName(fstorename);
		}
		return fsArchScans;
	}

	@Override
	public long getFsArchiveFiles(TPDGetFsArchiveFiles getFsArchiveFiles) throws TPDException {
		return sendTaskOperation("GetFsArchiveFiles", getFsArchiveFiles);
	}

	@Override
	public TPDFsArchiveResult getFsArchiveResult(long taskid) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		// A failed or empty reply still returns a blank result object, never null, unless the
		// array id is missing.
		TPDFsArchiveResult fsArchResult = new TPDFsArchiveResult();

		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_ARCHIVE.get()
				.parameter("export", taskid).build());

		if (response != null && response.isStateOK() && !response.isEmpty()) {
			fsArchResult = XmlObjectTranslator.makeObject(arrayUID, TPDFsArchiveResult.class,
					response.getObjectList(0), getXlatMetaData());
		}
		return fsArchResult;
	}

	@Override
	public void removeFilefromArray(String remotepath) throws TPDException {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return;
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.REMOVE_FS_FILE.get()
				.parameter("fs", remotepath).build());
		
		if (response != null && response.isStateOK()) {
			return;
		}
		// With no reply at all, both parts of the message read "null".
		String state =  response == null ? null : response.getState().name();
		String data =  response == null ? null : response.toString();
		throw new TPDException("state=" + state + ",data=" + data);
	}

	@Override
	public void exportFsArchiveScan(int jobid, String clientexportfile) throws TPDException {
		// This connector always throws here, for every input.
		throw new TPDException("method 'exportFsArchiveScan' not yet implemented in CliConnector");
		
	}

	@Override
	public long removeFsArchiveScan(TPDRemoveFsArchiveScan removescan) throws TPDException {
		return sendTaskOperation("RemoveFsArchiveScan", removescan);
	}

	@Override
	public void stopFsArchiveScan(TPDStopFsArchiveScan scanop) throws TPDException {
		sendOperation("StopFsArchiveScan", scanop);
	}

	/**
	 * Sends a local file's raw bytes to the file services side. The return value is either a byte
	 * count or a negative-style TclResponseState code, so callers must tell the two apart by
	 * value.
	 */
	@Override
	public long xferFileToArrayFs(String fromFile, String remotepath)
			throws TPDException {
		File localfile = new File(fromFile);		
		long size = 0;

		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			FileInputStream reader = new FileInputStream(localfile);
			size = localfile.length();

			// The "fs" target and the local file length go out first; the raw bytes are written
			// only after the array accepts this command.
			TPDCliResponse response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.SEND_FS_FILE.get()
					.parameter("fs", size)
					.parameter( remotepath )
					.build());

			if( response == null )
			return TclResponseState.FILE_COMMAND_NULL_RESPONSE.getiState();
			else if( response.isStateOK() == false )
			return response.getState().getiState();
			else {
				byte[] bytes = new byte[22];

				int read = 0;
				long byteswritten = 0;
				// The loop runs until the byte count announced in SEND_FS_FILE has been written,
				// so the array receives exactly as many bytes as it was told to expect.
				while( byteswritten < size ) {
					read = reader.read(bytes, 0, bytes.length);
					cliSocket.writeData(bytes, 0, read);
					byteswritten += read;
				}		

				String line = cliSocket.readLine();
				// A reply line that is missing or starts with "0" leaves size as the local file
				// length, so the byte count is returned; any other numeric reply replaces it, and
				// a non-numeric one becomes an error state.
				if( line != null && line.startsWith("0") == false )
				try {
					size = Long.parseLong(line);
				}
				catch( NumberFormatException nfe ) {
					size = TclResponseState.UNEXPECTED_NON_NUMERIC_RESPONSE.getiState();
				}
			}
		} catch (FileNotFoundException fnfe) {
			size = TclResponseState.FILE_NOT_FOUND.getiState();
		} catch (IOException ioe) {
			size = TclResponseState.FILE_ERROR_WRITING.getiState();
		}

		return size;
	}


	/**
	 * Sends a text file either to a node or, when fs is true, to file services. The whole file is
	 * read into memory first, so a read failure is reported before any socket is opened.
	 */
	@Override
	public long xferFileToArray(int node, boolean fs,
			String fromfile, String remotepath) throws TPDException {

		FileReader fileReader = null;
		StringBuffer buffer = new StringBuffer();
		BufferedReader bufferedReader = null;
		int chars = 0;

		try {
			fileReader = new FileReader( fromfile );
			bufferedReader = new BufferedReader( fileReader );

			String line = null;
			int lines = 0;

			while( (line = bufferedReader.readLine()) != null ) {
				lines++;				
				// The count must match the text sent below, which is rebuilt with a "\n" after
				// every line. For example, lines "ab" and "c" give 3 + 2 = 5 chars, even if the
				// file used "\r\n" or had no trailing newline.
				chars += line.length() + 1; // +1 for \n
				buffer.append( line + "\n" );
			}
		}
		catch( FileNotFoundException fnfe ) {
			return TclResponseState.FILE_NOT_FOUND.getiState();
		}
		catch( IOException ioe ) {
			return TclResponseState.FILE_ERROR_READING.getiState();
		}

		String nodestr = null;

		// When fs is true, the node argument is ignored.
		if( fs )
		nodestr = "fs";
		else
		nodestr = Integer.toString(node);

		TPDCliResponse response = null;

		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.SEND_FILE.get()
					.parameter(nodestr, chars)
					.parameter( remotepath )
					.build());

			if( response == null )
			return TclResponseState.FILE_COMMAND_NULL_RESPONSE.getiState();
			else if( response.isStateOK() == false )
			return response.getState().getiState();
			else {
				// The file content itself is sent as the full command text, so it follows the
				// announce command on the same socket.
				response = cliSocket.sendCommandQuiet(
						TclCommandBuilder.newBuilder()
						.overrideFullCommand(buffer.toString())
						.build());

				if( response == null )
				return TclResponseState.FILE_DATA_NULL_RESPONSE.getiState();
				else if( response.isStateOK() == false )
				return response.getState().getiState();
				else {
					bufferedReader.close();
					fileReader.close();
				}
			}
		} catch (IOException e) {
			return TclResponseState.FILE_ERROR_WRITING.getiState();
		}

		// On success the result is the character count announced to the array, not a reply from
		// it.
		return chars;	
	}

	/**
	 * Fetches a file from file services into localpath. Like the upload, it returns either a byte
	 * count or a TclResponseState code.
	 */
	@Override
	public long xferFileFromArrayFs(String fromfile, String localpath)
			throws TPDException {
		long transfer = 0;
		TPDCliResponse response = null;

		long size = 0;
		File file = new File(localpath);

		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			response = cliSocket.sendCommandQuiet(TclDynamicCommands
					.GET_FS_FILE.get().parameter(fromfile).build());

			if( response == null || response.isEmpty() )
			return TclResponseState.FILE_COMMAND_NULL_RESPONSE.getiState();
			else if( response.isStateOK() == false )
			return response.getState().getiState();
			else {				
				// The first value of the reply is the file size. The loop below reads exactly that
				// many bytes before the trailing status line.
				size = response.getObjectList(0).getLong(0);
				byte[] bytes = new byte[22];

				int read = 0;
				long bytesread = 0;
				FileOutputStream outputStream = new FileOutputStream( file );

				while( bytesread < size ) {
					read = cliSocket.readData(bytes, 0, (int) Math.min(bytes.length, size - bytesread));
					outputStream.write(bytes, 0, read);
					bytesread += read;
				}

				String line = cliSocket.readLine();
				// Same reply rule as the upload: no line, or a line starting with "0", means the
				// transfer succeeded and the returned count is the announced size.
				if( line != null && line.startsWith("0") == false ) {
					try {
						transfer = Long.parseLong(line);
					}
					catch( NumberFormatException nfe ) {
						transfer = TclResponseState.UNEXPECTED_NON_NUMERIC_RESPONSE.getiState();
					}
				}
				else 
				transfer = size;
			}
		}
		catch( IOException ie ) {
			return TclResponseState.FILE_ERROR_READING.getiState();
		}

		return transfer;
	}

	
	@Override
	public String getFsArchiveScanResult(long jobid, TPDFileStore fstore) {
		// Without an array UID nothing is sent, and null is returned in the same way as for a
		// failed or empty reply.
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return null;

		String resultFileName = null;
		TPDCliResponse response = null;		
															
		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			// The virtual file server name is the object; the job id, file store and file
			// provisioning group narrow the scan, and -export asks for a result file.
			response = cliSocket.sendCommandQuiet(TclDynamicCommands
					.GET_FS_ARCHIVE_SCANS.get().objectName (fstore.getVfsName())
					.parameter( "-jobid", jobid )
					.parameter( "-export" )
					.parameter( "-fstore", fstore.getName() )
					.parameter( "-fpg", fstore.getFspName() )
					.build());
		}

		if( response != null && response.isStateOK() && response.isEmpty() == false )
		resultFileName = response.getObjectList(0).getString(0);

		return resultFileName;
	}
	
	@Override
    public TPDFsUsermapGlobals getFsUsermapGlobals() {
		// Callers always get an object, even when there is no UID or the reply is bad; it is
		// simply left unfilled.
		TPDFsUsermapGlobals fsUsermapGlobals = new TPDFsUsermapGlobals();
		
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return fsUsermapGlobals;

		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_USERMAP_GLOBAL);

		if( response != null && response.isStateOK() && response.isEmpty() == false ) {
			fsUsermapGlobals = XmlObjectTranslator.makeObject(
					arrayUID, TPDFsUsermapGlobals.class, response.getObjectList(0), getXlatMetaData());
		}

	    return fsUsermapGlobals;
    }

	@Override
    public void setFsUsermapFile(String filename) throws TPDException {
		sendOperation(TclDynamicCommands.SET_FS_USERMAP.get()
    			.parameter("-importconf", filename)
    			.build());
    }
	
	@Override
    public void setFsUsermapEnable(boolean enable) throws TPDException {
		sendOperation(TclDynamicCommands.SET_FS_USERMAP.get()
    			.parameter("-enable", enable)
    			.build());
    }
	
	@Override
    public String getFsUsermapFile() throws TPDException {
		TPDCliResponse resp = sendOperation(TclPrebuiltCommands.GET_FS_USERMAP_FILE);
		
		if( resp != null && resp.isEmpty() == false && resp.isStateOK() ) {
			String filename = resp.getObjectList(0).getString(0);
			return filename;
		}
		
	    return null;
    }

	@Override
    public long generateUsermapList(TPDGenerateUsermapList genlist) throws TPDException {
	    return sendTaskOperation("GenerateUsermapList", genlist);
    }

	@Override
	public List<TPDFsNode> getFileServicesNodes() {
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return null;

		TPDCliResponse response = null;
		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_NODE);
		}

		if( response != null && response.isStateOK() ) {
			List<TPDFsNode> fsnodes = XmlObjectTranslator.makeObjects(
					arrayUID, TPDFsNode.class, response.getObjectsList(),getXlatMetaData());
			if( fsnodes == null )
			return null;
			else {
				// Each node gets a UID derived from the array UID so that it is unique across
				// arrays.
				for( TPDFsNode fsnode : fsnodes ) {
					TPDUidUtil.setUID(arrayUID, fsnode);
				}
			}
			return fsnodes;
		}
		return null;
	}

	@Override
	public TPDFileServices getFileServices() {
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return null;

		TPDCliResponse response = null;
		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS);
		}

		if( response != null && response.isStateOK() && response.isEmpty() == false ) {
			TPDFileServices fsvc = XmlObjectTranslator.makeObject(
					arrayUID, TPDFileServices.class, 
					response.getObjectList(0), getXlatMetaData());
			if( fsvc == null )
			return null;
			else {
				// There is only one file services object per array, so its ID is fixed at 1.
				fsvc.setID(1L);
				TPDUidUtil.setUID(arrayUID, fsvc);

				if( fsvc.getFsNodes() != null ) {
					for( TPDFsNode o : fsvc.getFsNodes() ) {
						// Child objects take their UID from the file services UID, so the parent's
						// UID must be set before this point.
						TPDUidUtil.setUID(fsvc.getUID(), o);
					}
				}
				if( fsvc.getFsNodeIps() != null ) {
					for( TPDFsNodeIp nodeIp : fsvc.getFsNodeIps() ) {
						TPDUidUtil.setUID(fsvc.getUID(), nodeIp);
					}
				}
				if( fsvc.getFsDnsInfo() != null ) {
					TPDUidUtil.setUID(fsvc.getUID(), fsvc.getFsDnsInfo());
				}
				if( fsvc.getObjectProfiles() != null ) {
					for( TPDObjectProfile objectProfile : fsvc.getObjectProfiles() ) {
						TPDUidUtil.setUID(fsvc.getUID(), objectProfile);
					}
				}

				return fsvc;
			}
		}
		return null;
	}

    @Override
    public TPDFileServiceFeatures getFileServiceFeatures() {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }

        // A features object with ID and UID set is returned even when the array is older than the
        // version below or the query fails; in that case its feature list stays unset.
        TPDFileServiceFeatures fsFeatures = new TPDFileServiceFeatures();
        fsFeatures.setID(1L);
        fsFeatures.setArrayUID(arrayUID);
        TPDUidUtil.setUID(arrayUID, fsFeatures);
        if (!isValidVersion("3.2.2.406", null)) {
            return fsFeatures;
        }

        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_FEATURES);
        if (response != null && response.isStateOK() && response.isEmpty() == false) {
            List<String> featuresList = new ArrayList<String>();
            String featuresText = response.getObjectList(0).toString();
            // The reply holds one feature per line.
            String[] features = featuresText.split("\n");
            featuresList = Arrays.asList(features);
            fsFeatures.setAvailableFileServiceFeatures(featuresList);
            return fsFeatures;
        }

        return fsFeatures;
    }

	@Override
	public long installFileServices(TPDInstallFileService installfs) throws TPDException {
		return sendTaskOperation("InstallFileService", installfs);
	}

	@Override
	public long startFileServices(TPDStartStopFileService startfs)
			throws TPDException {
		// On versions that pass this check, starting is a task and its id is returned. Otherwise
		// the operation runs directly and -1 stands for "no task id".
		if( super.isValidVersion("3.2.2", null) )
		return sendTaskOperation("StartFileService", startfs);
		else {
			sendOperation("StartFileService", startfs);
			return -1;
		}
	}

	@Override
	public long stopFileServices(TPDStartStopFileService stopfs)
			throws TPDException {
		return sendTaskOperation("StopFileService", stopfs);
	}

	@Override
	public long removeFileServices(TPDRemoveFileService removefs)	throws TPDException {
		return sendTaskOperation("RemoveFileService", removefs);
	}

	@Override
	public void setFsRfc2307(TPDSetFsRfc2307 setRfc2307) throws TPDException {
		sendOperation("SetFsRfc2307", setRfc2307);	
	}

	@Override
	public void setFsNfsV4Domain(TPDSetFsNfsv4Domain setNfsV4Domain) throws TPDException {
		sendOperation("SetFsNfsV4Domain", setNfsV4Domain);	
	}

	@Override
	public void removeFsNfsV4Domain() throws TPDException {
		// Removal reuses the set-operation type with an empty object; the operation name alone
		// selects removal.
		sendOperation("RemoveFsNfsV4Domain", new TPDSetFsNfsv4Domain());	
	}

	@Override
	public void setFsNodeIp(TPDSetFsNodeIp setNodeIp) throws TPDException {
		sendOperation("SetFsNodeIp", setNodeIp);	
	}

	@Override
	public void setFsGateway(TPDSetFsGateway setGateway) throws TPDException {
		sendOperation("SetFsGateway", setGateway);	
	}

	@Override
	public void setFsMtu(TPDSetFsMtu setMtu) throws TPDException {
		sendOperation("SetFsMtu", setMtu);	
	}

	@Override
	public void setFsBondMode(TPDSetFsBondMode setBondMode) throws TPDException {
		sendOperation("SetFsBondMode", setBondMode);	
	}

	@Override
	public void setFsNtpServers(TPDSetFsNtp setNtpServers) throws TPDException {
		sendOperation("SetFsNtp", setNtpServers);	
	}

	@Override
	public void setFsDns(TPDSetFsDns setDns) throws TPDException {
		sendOperation("SetFsDns", setDns);
	}

	@Override
	public String resolveToFQDN(String ipAddress) throws TPDException {
		TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_FS_DNS.get().parameter(ipAddress).build());
		// Null means the name could not be resolved: no response, a failed state, or an empty
		// reply.
		if ((resp != null) && (resp.isStateOK()) && (!resp.isEmpty()))
			return resp.getObjectList(0).toStringNoBrackets(false);
		return null;
	}

	@Override
	public void setObjectProfile(TPDSetObjectProfile setObjProf) throws TPDException {
		sendOperation("SetObjectProfile", setObjProf);
	}

	@Override
	public void setFsAd(TPDSetFsAd setAd) throws TPDException {
		sendOperation("SetFsAd", setAd);
	}

	@Override
	public void setFsLdap(TPDSetFsLdap setLdap) throws TPDException {
		sendOperation("SetFsLdap", setLdap);
	}

	@Override
	public void setFsAuth(TPDSetFsAuth setAuth) throws TPDException {
		sendOperation("SetFsAuth", setAuth);
	}

	@Override
	public void setPortState(TPDSetPortStateFS setPortState) throws TPDException {
		sendOperation("SetPortStateFS", setPortState);
	}

	@Override
	public void addDeleteFsPort(TPDAddDeleteFsPort addPort) throws TPDException {
		sendOperation("AddDeleteFsPort", addPort);
	}

	@Override
	public void setSmbGlobals(TPDModifySmbGlobals modifySmbGlobals) throws TPDException {
		sendOperation("ModifySmbGlobals", modifySmbGlobals);
	}

	@Override
	public Map<String, Map<String, Integer>> getTclMaps() {
		// The new loader is not kept, so only its constructor's work matters here. It runs before
		// the interface query.
		new TPDArrayTrackerLoader(cliSocketFactory, this);

		TPDCliResponse gettpdinterface = sendCommandQuiet(TclDynamicCommands.GET_TPD_IFC.build());
		if ((gettpdinterface != null) && (gettpdinterface.isStateOK()) && (!gettpdinterface.isEmpty())) {
			// This returns null unless the interface query succeeded with data.
			return TPDTclUtil.makeInterfacesMap(gettpdinterface.getObjectsList());
		}
		return null;
	}

	@Override
	public void restoreALUA(TPDBaseOp restoreALUA) throws TPDException {
		sendOperation("RestoreAlua", restoreALUA);
	}

	@Override
	public long importVolumeSet(TPDPMOperation operation) throws TPDException {
		TPDCliResponse response = sendOperation("ImportVVSet", operation);

		if ((response != null) && (response.isStateOK()) && (!response.isEmpty())) {
			TclObjectList responseList = response.getObjectList(0);
			// A successful import replies with the word "task" followed by the task id. For
			// example, "task 1234" returns 1234.
			if (StringUtils.equalsIgnoreCase(responseList.getString(0), "task")) {
				return responseList.getLong(1);
			} else {
				logger.error("importvvset() returned OK status, but task id not found in response: "
						+ responseList.toString());
			}
		}
		// -1 means no task id is known: the response was missing, failed, empty, or not in the
		// "task <id>" form.
		return -1;
	}

	@Override
	public String checkEKMConfig() {
		String message = null;
		// Sends the EKM check command; the response, if any, is returned as text
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			final TPDCliResponse paramResp = cliSocket.sendCommandQuiet(TclPrebuiltCommands.CHECK_EKM);

			// The reply is returned as text whatever its state. Null means no response came back.
			if (paramResp != null) {
				message = paramResp.toString();
			}
		}
		return message;
	}

	@Override
	public void setEKMConfig(TPDSysEncryptionStatus encryptStatus) throws TPDException {
		sendOperation("SetEKM", encryptStatus);
	}

	@Override
	public void stopConnection(String ipAddress) {
		try {
			// Only the connection to this address is stopped. Calls for any other address do
			// nothing.
			if (getIpAddress().equals(ipAddress)) {
				// Stop reading events
				stopEvents();
				// Disconnect
				disconnect();
			}
		} catch (Exception absorb) {
			// Failures while stopping are logged and not thrown, so the caller's shutdown goes on.
			logger.info(5, getIpAddress() + ":" + "stopConnection ", absorb);
		}
	}

	@Override
	public void createVirtualIp(TPDCreateVirtualIp createVirtualIp) throws TPDException {
		sendOperation("CreateVirtualIp", createVirtualIp);

	}

	@Override
	public long modifyVirtualIp(TPDModifyVirtualIp modifyVirtualIp) throws TPDException {
		// This returns the task id from the task operation, unlike the create and remove calls.
		return sendTaskOperation("ModifyVirtualIp", modifyVirtualIp);
	}

	@Override
	public void removeVirtualIp(TPDRemoveVirtualIp removeVirtualIp) throws TPDException {
		sendOperation("RemoveVirtualIp", removeVirtualIp);
	}

	@Override
	public void setFsAuditSmb(TPDSetFsAuditSmb setFsAuditSmb) throws TPDException {
		sendOperation("SetFsAuditSmb", setFsAuditSmb);
	}

	@Override
	public List<TPDFsAuditSmb> getFsAuditSmb() {
		String arrayUID = getArrayUID();
		// Without an array UID, no object could get a UID, so null is returned before any command
		// is sent.
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_FAA_SMB);
		}

		if ((response != null) && (response.isStateOK())) {
			List<TPDFsAuditSmb> fsAuditSmbs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAuditSmb.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAuditSmbs != null) {
				for (TPDFsAuditSmb fsAuditSmb : fsAuditSmbs) {
					// The name is built as fpg/vfs/audit. Every entry gets ID 1, so the name is
					// what tells the entries apart when the UID is set below.
					fsAuditSmb.setName(fsAuditSmb.getFpgName() + "/" + fsAuditSmb.getVfsName() + "/"
							+ fsAuditSmb.getAudit());
					fsAuditSmb.setID(1L);
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsAuditSmb);
				}
			}
			return fsAuditSmbs;
		}
		return null;
	}

	@Override
	public List<TPDFsAuditPolicy> getFsAuditPolicies() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_FAA_POL);
		}

		if ((response != null) && (response.isStateOK())) {
			List<TPDFsAuditPolicy> fsAuditPolicies = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAuditPolicy.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAuditPolicies != null) {
				for (TPDFsAuditPolicy object : fsAuditPolicies) {
					object.setID(1L);
					object.setArrayUID(arrayUID);
					// The name is built as "<fsp>/<vfs> FAAPolicy", for example "fp1/vfs1
					// FAAPolicy". The ID is fixed at 1 for every policy.
					object.setName(object.getFspName() + "/" + object.getVfsName() + " FAAPolicy");
					TPDUidUtil.setUID(arrayUID, object);
				}
			}
			return fsAuditPolicies;
		}
		return null;
	}

	@Override
	public void setFsAuditPolicy(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditPolicy", tpdSetAuditPolicy);
	}

	@Override
	public void setFsAuditReplica(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditReplica", tpdSetAuditPolicy);
	}

	@Override
	public void setFsAuditClient(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditClient", tpdSetAuditPolicy);
	}

	@Override
	public void setFsAuditUser(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditUser", tpdSetAuditPolicy);
	}

	@Override
	public List<TPDFsAuditLog> getFsAuditLogList(String fpgName, String vfsName) {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			// The vfs name is the object of the command, and the fpg name goes in the -fpg option.
			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_FS_FAA_LOG.get().objectName(vfsName)
					.parameter("-fpg", fpgName).build());
		}

		if ((response != null) && (response.isStateOK())) {
			List<TPDFsAuditLog> fsAuditLogs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAuditLog.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAuditLogs != null) {
				for (TPDFsAuditLog fsAuditLog : fsAuditLogs) {
					// The fpg and vfs names come from the request, not the response, because the
					// name built below needs them.
					fsAuditLog.setFpgName(fpgName);
					fsAuditLog.setVfsName(vfsName);
					// The name is built as fpg/vfs/logfile, and the ID is fixed at 1 as for the
					// other audit objects.
					fsAuditLog.setName(fsAuditLog.getFpgName() + "/" + fsAuditLog.getVfsName() + "/"
							+ fsAuditLog.getLogFile());
					fsAuditLog.setID(1L);
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsAuditLog);
				}
			}
			return fsAuditLogs;
		}
		return null;
	}

	@Override
	public long getMinPasswordLen() {
		// -1 stands for "unknown". It is returned when there is no array UID, when the poller is
		// inactive, or when the cache does not hold exactly one entry.
		long minPasswordLen = -1;
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return minPasswordLen;
		}

		TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);
		// This reads only the poller's cache and never sends a command, so the value is as fresh
		// as the last poll.
		if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Password_Length_Config)) {
			List<TclObjectList> tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Password_Length_Config);
			if ((tclObjectLists != null) && (1 == tclObjectLists.size())) {
				minPasswordLen = tclObjectLists.get(0).getLong(0);
			}
		}

		return minPasswordLen;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDGetSRStatFsNfsOp params) throws TPDException {
		return getSystemReport(params);
	}

	// Requests a dedup estimate for a volume, on supported versions only
	@Override
	public void checkDedupEstimateVolume(TPDCheckVolume checkVolume) throws TPDException {
		// Below this version the request is skipped without an error, so callers cannot tell a
		// skip from a success.
		if(super.isValidVersion("3.2.1.76", null)) {
			sendOperation("DedupEst", checkVolume);
		}
	}
	
	// Requests a compression ratio estimate for a volume, on supported versions only
	@Override
	public void checkCompressionEstimateVolume(TPDCheckVolume checkVolume) throws TPDException {
		// Below this version the request is skipped without an error, so callers cannot tell a
		// skip from a success.
		if(super.isValidVersion("3.3.1.92", null)) {
			sendOperation("ComprEst", checkVolume);
		}
	}

	@Override
	public List<TPDPMTarget> getPMTarget() throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse getTarget = sendCommandQuiet(TclPrebuiltCommands.GET_TARGET);
		if ((getTarget != null) && (getTarget.isStateOK())) {

			List<TPDPMTarget> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDPMTarget.class,
					getTarget.getObjectsList(), getXlatMetaData());

			// An empty result is returned as null, so callers see the same value as for a failed
			// query.
			if (objects == null || objects.isEmpty()) {
				return null;
			}
			return objects;
		}
		return null;
	}

	/**
	 * Queries getportdev ns $nWWN for all Remote Port WWN's and Node WWN's
	 * visible to a 3PAR.
	 *
	 * @param cliSocket
	 *            and lpid
	 * 
	 * @return list of TPDPMTarget
	 */
	private List<TPDPMTarget> getRemotePortWWNsFromNS(TPDCliSocket cliSocket, TPDLpid lpid) {
		List<TPDPMTarget> remotePortWWNs = new ArrayList<TPDPMTarget>();
		TPDCliResponse getportdev = cliSocket
				.sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_NS.get().objectName(lpid).build());

		if ((getportdev != null) && (getportdev.isStateOK()) && (!getportdev.isEmpty())) {
			List<TclObjectList> dataLists = getportdev.getObjectsList();
			// Fewer than two lists is treated as no usable data and gives null. An empty list, by
			// contrast, means the query ran and found no targets.
			if ((dataLists == null) || (dataLists.size() < 2))
				return null;
			dataLists.forEach(dataList -> {
				BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), dataList,
						"getportdevInd", "portwwn");
				BigInteger remoteNodeWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), dataList,
						"getportdevInd", "nodewwn");

				// Add values to list if a remotePortWWN was read (the reader gives -1 when there is none)
				if (remotePortWWN != null && !DefaultValues.BIG_INT_NEG_1.equals(remotePortWWN)) {
					TPDPMTarget target = new TPDPMTarget();
					target.setPortWWN(remotePortWWN);
					target.setNodeWWN(remoteNodeWWN);
					remotePortWWNs.add(target);
				}
			});
			return remotePortWWNs;
		}
		return null;
	}

	/**
	 * Queries getportdev ns $nWWN for all Remote Port WWN's and Node WWN's
	 * visible to a 3PAR.
	 *
	 * @param lpid
	 * 
	 * @return list of TPDPMTarget
	 */
	@Override
	public List<TPDPMTarget> getRemotePortWWNsFromNS(TPDLpid lpid) {
		List<TPDPMTarget> remotePortWWNs = null;
		// The socket is closed when the lookup returns, so the private overload must not keep it.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			remotePortWWNs = getRemotePortWWNsFromNS(cliSocket, lpid);
		}
		return remotePortWWNs;
	}

	@Override
	public TPDSysReporterInfo getSystemReporterInfo() throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_SR_INFO);
		// A missing or empty response returns null before the state is checked. Only a non-empty
		// response with a failed state throws.
		if ((response == null) || (response.isEmpty())) {
			return null;
		}
		if (!response.isStateOK()) {
			throw new TPDException(response.toString());
		}
		TPDSysReporterInfo sysReporterInfo = XmlObjectTranslator.makeObject(arrayUID, TPDSysReporterInfo.class,
				response.getObjectList(0), getXlatMetaData());
		// The node state is always reported as NORMAL, whatever the response says.
		sysReporterInfo.setOnNodeState(TPDOverallState.NORMAL);
		TPDUidUtil.setUID(arrayUID, sysReporterInfo);
		return sysReporterInfo;
	}

	@Override
	public void addRemoteCopyVolume(TPDAddRCopyVolume addVolume) throws TPDException {
		sendOperation("AddRCopyVolume", addVolume);
	}

	@Override
	public List<TPDThresholdAlert> getThresholdAlerts() throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);
		List<TclObjectList> tclObjectLists = null;
		// Threshold alerts come only from the poller's cache. If the poller is inactive, the
		// result is null.
		if (!dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Threshold_Alerts)) {
			tclObjectLists = null;
		} else {
			tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Threshold_Alerts);
		}
		if (tclObjectLists == null) {
			return null;
		}
		List<TPDThresholdAlert> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDThresholdAlert.class,
				tclObjectLists, getXlatMetaData());

		// An empty list is the array's answer: no alerts left.
		for (TPDBaseObject object : objects) {
			TPDUidUtil.setUID(arrayUID, (TPDThresholdAlert) object);
		}
		return objects;
	}

	@Override
	public void createThresholdAlert(TPDThresholdAlertOp createThresholdAlert) throws TPDException {
		sendOperation("CreateThresholdAlert", createThresholdAlert);
	}

	@Override
	public void modifyThresholdAlertState(TPDModifyThresholdAlertStateOp modifyThresholdAlertState)
			throws TPDException {
		sendOperation("ModifyThresholdAlertState", modifyThresholdAlertState);
	}

	@Override
	public void editThresholdAlert(TPDThresholdAlertOp editThresholdAlert) throws TPDException {
		sendOperation("EditThresholdAlert", editThresholdAlert);
	}

	@Override
	public void removeThresholdAlert(TPDBaseOp removeThresholdAlert) throws TPDException {
		try {
			sendOperation("RemoveThresholdAlert", removeThresholdAlert);
		} catch (TPDException ex) {
			String message = ex.getMessage();
			// A failed removal whose message says the alert does not exist counts as success, so
			// removing an alert twice is harmless. Any other failure is rethrown, and so is one
			// with a null message.
			if (message != null && !message.contains(" does not exist")) {
				throw ex;
			}
		}
	}

	@Override
	public void removeThresholdAlerts(TPDBaseListOp removeThresholdAlerts) throws TPDException {
		try {
			sendOperation("RemoveThresholdAlerts", removeThresholdAlerts);
		} catch (TPDOperationException ex) {
			List<String> messages = ex.getMessages();
			if (messages != null) {
				// This keeps only the messages for real failures: null entries and "does not
				// exist" entries are dropped. The exception is rethrown only if some message is
				// left, so a batch where every alert was already gone succeeds. If the exception
				// carries no message list at all, it is swallowed.
				messages.removeIf(message -> message == null || message.contains(" does not exist"));
				if (!messages.isEmpty()) {
					throw ex;
				}
			}
		}
	}

	@Override
	public void checkScheduleBurstiness(TPDScheduleOp schedule) throws TPDException {
		// A missing or empty response is an error here, unlike the other operations. A response
		// that is present but not parsed into a burst prediction passes without error.
		TPDCliResponse response = sendOperation("SchedulePredictBurst", schedule);
		if ((response != null) && (!response.isEmpty())) {
			TPDScheduleBurstPredict burstPredict = XmlObjectTranslator.makeObject(getArrayUID(),
					TPDScheduleBurstPredict.class, response.getObjectList(0), getXlatMetaData());
			// Only the exact value "Y" counts as a detected burst. Any other value, or a null
			// prediction, lets the schedule through.
			if ((burstPredict != null) && ("Y".equals(burstPredict.getBurstDetected()))) {
				throw new TPDException(
						"There are already too many tasks scheduled around the same time as this schedule");
			}

		} else {
			throw new TPDException("Unknown Internal Error");
		}
	}

    private static final String CREATE_FED = "CreateFederation";
    private static final String JOIN_FED = "JoinFederation";
    private static final String SET_FED = "SetFederation";
    private static final String RESCAN_VVS = "RescanVVs";
    private static final String KV_PAIR_SET = "setkv";
    private static final String KV_PAIR_CLR = "clrallkeys";
    private static final String RM_VVOL = "RemoveVvols";
    private static final String SET_STORAGECONTAINER = "SetStorageContainer";


    /**
     * This method gets the federation of the connected array; the array itself is
     * added as a member when it is missing from the list.
     * <p>
     * See {@link TPDConnector#getFederation()}.
     */
    @Override
    public TPDFederation getFederation() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // Federation data is read only from arrays at or above "3.2.2"; older arrays give null.
        if (!super.isValidVersion("3.2.2", null)) {
            return null;
        }
        TPDCliResponse response = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FED);
        }
        // A failed or empty reply gives null; only the first object list is turned into the
        // federation.
        if ((response == null) || (!response.isStateOK()) || response.isEmpty()) {
            return null;
        }
        final TPDFederation fed = XmlObjectTranslator.makeObject(arrayUID, TPDFederation.class,
                response.getObjectList(0), this.getXlatMetaData());
        if (fed == null) {
            return null;
        }
        final String arrayName = this.getArrayName();
        // The federation and the array-added member are stamped with the connected array's UID and
        // name, so callers can tie them back to this array.
        TPDUidUtil.setUID(arrayUID, fed);
        fed.setArrayUID(arrayUID);
        fed.setArrayName(arrayName);
        // The connected array is always reported as a member, even when the array's own list
        // leaves it out.
        if (!fed.containsFedMember(arrayUID)) {
            fed.addFedMember(new TPDFedSystem(arrayName, arrayUID));
        }
        return fed;
    }

    /**
     * This method gets the peers of the connected array together with their paths.
     * <p>
     * See {@link TPDConnector#getPeers()}.
     */
    @Override
    public List<TPDPeer> getPeers() {
        final String arrayUID = this.getArrayUID();
        List<TPDPeer> peers = new ArrayList<>();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse response = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_PEER);
        }
        if ((response != null) && response.isStateOK()) {
            peers = createPeers(response.getObjectsList(), arrayUID);
        }
        for (TPDPeer peer : peers) {
            peer.setArrayUID(arrayUID);
            final List<TPDPeerPath> peerPaths = peer.getPaths();
            if (peerPaths != null) {
                for (TPDPeerPath path : peerPaths) {
                    // Each path takes its UID from its owning peer, so the peer's UID must already
                    // be set by createPeers.
                    TPDUidUtil.setUID(peer.getUID(), path);
                    path.setArrayUID(arrayUID);
                }
            }
        }
        // An empty peer list is returned as null rather than as an empty list. This includes the
        // case where the command fails.
        return peers.isEmpty() ? null : peers;
    }

    /**
     * This method creates federation on the array.
     * <p>
     * See {@link TPDConnector#createFederation(TPDBaseFederationOp)}.
     */
    @Override
    public void createFederation(TPDBaseFederationOp createFedOp) throws TPDException {
        // The old keys are cleared first, then the federation is created, and only then are the
        // new keys set with "setkv" on an op copied from the create op. Reversing the first two
        // steps would leave stale keys on the new federation.
        clearFedKeyValuePairs();
        this.sendOperation(CREATE_FED, createFedOp);
        final TPDSetFederationOp setFedOp = new TPDSetFederationOp(createFedOp);
        setFedOp.setKeyValuePairOp(KV_PAIR_SET);
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * This method joins federation on the array.
     * <p>
     * See {@link TPDConnector#joinFederation(TPDBaseFederationOp)}.
     */
    @Override
    public void joinFederation(TPDBaseFederationOp joinFedOp) throws TPDException {
        // The steps run in the same order as createFederation: clear the keys, join, then set the
        // keys from the join op.
        clearFedKeyValuePairs();
        this.sendOperation(JOIN_FED, joinFedOp);
        final TPDSetFederationOp setFedOp = new TPDSetFederationOp(joinFedOp);
        setFedOp.setKeyValuePairOp(KV_PAIR_SET);
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * This method removes the federation that the array is joined to.
     * <p>
     * See {@link TPDConnector#removeFederation()}.
     */
    @Override
    public void removeFederation() throws TPDException {
        clearFedKeyValuePairs();
        this.sendOperation(TclPrebuiltCommands.REMOVE_FED);
    }

    /**
     * This method modifies characteristics of an existing federation.
     * <p>
     * See {@link TPDConnector#setFederation(TPDSetFederationOp)}.
     */
    @Override
    public void setFederation(TPDSetFederationOp setFedOp) throws TPDException{
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * Clears the federation key/value pairs before a create, join or remove. It is skipped unless
     * isValidVersion(null, "3.2.2") holds, which is the opposite bound to the "3.2.2" checks used
     * elsewhere in this class.
     */
    private void clearFedKeyValuePairs() throws TPDException {
        if(!isValidVersion(null, "3.2.2")) return;
        final TPDSetFederationOp setFedOp = new TPDSetFederationOp();
        setFedOp.setKeyValuePairOp(KV_PAIR_CLR);
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * This method asks the array to rescan the given virtual volumes; it returns
     * false when the operation fails.
     * <p>
     * See {@link TPDConnector#rescanVVs(TPDBaseListOp)}
     */
    @Override
    public boolean rescanVVs(TPDBaseListOp vvNameList) {
        // A failure the array reports is turned into false. Other TPDException types are not
        // caught here.
        try{
            this.sendOperation(RESCAN_VVS, vvNameList);
            return true;
        }
        catch(final TPDOperationException ex){
            return false;
        }
    }

    @Override
    public void refreshCpg(TPDCpg cpg, TPDVolume vol) throws TPDException {
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliSocket.sendCommandQuiet(
                    TclDynamicCommands.UPDATE_SNAPSPACE.get().parameter("-d")
                            .parameter(".sysvv_0" + cpg.getName())
                            .parameter("-n", cpg.getName()).build());
        }
    }

    /**
     * This method gets VMware Storage Containers
     * (see {@link TPDStorageContainer}) objects from the connected array.
     * <p>
     * See {@link TPDConnector#getStorageContainers()}.
     */
    @Override
    public List<TPDStorageContainer> getStorageContainers() {
        TPDCliResponse response = null;
        List<TclObjectList> getvvsetList = null;
        List<TPDStorageContainer> vvolSCs = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VVOL_SC.build());
            // The vv sets are fetched on the same socket. If that call fails, getvvsetList stays
            // null and is still passed on to setStorageContainerVvolMembers.
            TPDCliResponse getvvsetResponse = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);
            if(getvvsetResponse!=null && getvvsetResponse.isStateOK())
                getvvsetList = getvvsetResponse.getObjectsList();
        }
        if ((response != null) && response.isStateOK()){
            vvolSCs = createStorageContainers(response.getObjectsList(), arrayUID);
        }
        // A failed container query returns null before any vv set membership is applied.
        if (vvolSCs == null){
            return null;
        }
        setStorageContainerVvolMembers(vvolSCs, getvvsetList);
        return vvolSCs;
    }

    /**
     * This method returns a Storage Container of provided name, object for TPDStorageContainer fields.
     * <p>
     * See {@link TPDConnector#getStorageContainer(String)}.
     */
    @Override
    public TPDStorageContainer getStorageContainer(String scName) {
        TPDCliResponse response = null;
        List<TPDStorageContainer> vvolSCs = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VVOL_SC.get().objectName(scName).build());
        }
        if ((response != null) && response.isStateOK()){
            vvolSCs = createStorageContainers(response.getObjectsList(), arrayUID);
        }
        // Only the first container of the reply is returned; an empty or failed reply gives null.
        return ((vvolSCs == null) || (vvolSCs.isEmpty())) ? null : vvolSCs.get(0);
    }

    /**
     * This method gets all Virtual Machines (VMs) with VVOL volumes (see {@link TPDVirtualMachine}) objects from the
     * connected array, populated members with VVOLs.
     * <p>
     * See {@link TPDConnector#getVirtualMachines()}.
     */
    @Override
    public List<TPDVirtualMachine> getVirtualMachines() {
        // "sys:all" is passed as the storage container name to ask for the VMs of every container.
        return getVirtualMachines("sys:all");
    }

    /**
     * This method gets the virtual machines of the storage container specified in parameter.
     * <p>
     * See {@link TPDConnector#getVirtualMachines(String)}.
     */
    @Override
    public List<TPDVirtualMachine> getVirtualMachines(String scName) {
        TPDCliResponse response = null;
        List<TPDVirtualMachine> vvolVMs = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            TclCommandBuilder command = TclDynamicCommands.GET_VVOL_VM.get().parameter("-sc", scName);
            // The "-rcopy" flag is added only on arrays at or above "3.3.1".
            if (isValidVersion("3.3.1", null)) {
                command.parameter("-rcopy");
            }
            response = cliSocket.sendCommandQuiet(command.build());
        }
        if ((response != null) && response.isStateOK()){
            vvolVMs = createVirtualMachines(response.getObjectsList(), arrayUID);
        }
        return vvolVMs;
    }

    /**
     * See {@link TPDConnector#getVvolDetails()}.
     */
    @Override
    public List<TPDVvolDetail> getVvolDetails() {
        TPDCliResponse response = null;
        List<TPDVvolDetail> vvolDetails = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VVOL_DETAILS);
        }
        if ((response != null) && response.isStateOK()){
            vvolDetails = createVvolDetails(response.getObjectsList(), arrayUID);
        }
        return vvolDetails;
    }

    /**
     * See {@link TPDConnector#getVvolVluns(boolean)}.
     */
    @Override
    public List<TPDVlun> getVvolVluns(boolean active) {
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        return this.getVlunsScaled(arrayUID, active, true /*vvol vluns only*/);
    }

    /**
     * See {@link TPDConnector#modifyStorageContainer(TPDSetStorageContainer)}.
     */
    @Override
    public void modifyStorageContainer(TPDSetStorageContainer setSC) throws TPDException {
        this.sendOperation(SET_STORAGECONTAINER, setSC);
    }

    /**
     * See {@link TPDConnector#removeVvols(TPDBaseListOp)}.
     */
    @Override
    public void removeVvols(TPDBaseListOp removeVvols) throws TPDException {
        try {
            this.sendOperation(RM_VVOL, removeVvols);
        }
        catch(final TPDOperationException ex){
            final List<String> messages = ex.getMessages();
            if (messages == null){
                return;
            }
            // A failure is ignored when every message either is null or reports that a volume was
            // " not found". Removing volumes that are already gone therefore counts as success,
            // and any other message rethrows the original exception. A null message list is also
            // treated as success.
            messages.removeIf((String i) -> (i == null || i.contains(" not found")));
            if (!messages.isEmpty()){
                throw ex;
            }
        }
    }

    /**
     * See {@link TPDConnector#getCheckHealth(String, String)}.
     */
    @Override
    public List<TPDCheckHealth> getCheckHealth(String type, String args) {
        TPDCliResponse response = null;
        List<TPDCheckHealth> checks = null;
        // Both checks run before a command string is built by concatenation. The type must be one
        // unbroken token, and args must be a balanced braced word, so that each stays a single Tcl
        // word inside the braces added below.
        if (!isCommandSuffix(String.valueOf(type)) || !isBracedWord(String.valueOf(args))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            // Builds a command of the form {gethealth<type> {<args>}}; the full text replaces the
            // builder's usual command.
            String cmd = "{gethealth" + type + " {" + args + "}}";
            response = cliSocket.sendCommandQuiet(
                    TclCommandBuilder.newBuilder().overrideFullCommand(cmd).build());
        }
        if ((response == null) || (!response.isStateOK()) || response.isEmpty()){
            return null;
        }
        checks = XmlObjectTranslator.makeObjects(this.getArrayUID(), TPDCheckHealth.class, response.getObjectsList(), this.getXlatMetaData());
        if (checks == null){
            return null;
        }
        return checks;
    }

    /**
     * Rejects whitespace and the Tcl characters that would start a new word, substitution or
     * command, so the value can be appended straight after "gethealth". An empty string passes.
     */
    private static boolean isCommandSuffix(String s) {
        for (char c : s.toCharArray()) {
            if (Character.isWhitespace(c) || "{}[]$;\\\"".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when every '}' closes an earlier '{' and the depth ends at zero, with no
     * backslash anywhere. For example, "a {b} c" goes to depth 1, back to 0, and passes; "}{"
     * fails on its first character; "{a" fails because the depth ends at 1.
     */
    private static boolean isBracedWord(String s) {
        int depth = 0;
        for (char c : s.toCharArray()) {
            // A backslash could escape a brace and change how Tcl counts them, so any backslash
            // rejects the word.
            if (c == '\\') {
                return false;
            }
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth < 0) {
                return false;
            }
        }
        return depth == 0;
    }

    @Override
    public List<String> getPersistentPortStatus() {
        List<String> lReturn = new ArrayList<>();
        TPDCliResponse response = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(
                    TclPrebuiltCommands.CHECK_PERSISTENT_PORTS);
        }
        // A reply that exists but is not OK is reported as a single entry holding its text. Each
        // object list is one entry on success, and a missing or empty reply gives an empty list,
        // never null.
        if (response != null && !response.isEmpty()) {
            if (!response.isStateOK()) {
                lReturn.add(response.toString());
            } else {
                response.getObjectsList().forEach(objectList -> lReturn
                        .add(objectList.toString()));
            }
        }
        return lReturn;
    }

    /*
     * Returns the object processor for the given class, for use during upgrades.
     */
    @Override
    public TPDObjectProcessor getProcessorForUpgrades(Class c) {
        return objectsFactory.getProcessor(c);
    }

    @Override
    public TPDCliSocket getSocket(int timeoutSec) throws TPDException {
        // The socket is opened with the given timeout, and the caller owns it and must close it.
        return cliSocketFactory.getSocket(timeoutSec, false);
    }

    @Override
    public TPDTclXlatUtil getXlatUtilForUpgrades() {
        return xlatUtil;
    }

    @Override
    public String getArrayUIDForUpgrades() {
        return getArrayUID();
    }

    @Override
    public List<TPDControllerNode> createNodesForUpgrade(List<TclObjectList> nodesList,
                                                         String arrayUID, boolean includeComp,
                                                         boolean includeEnv) {
        // The socket stays open only while createNodes runs; the returned nodes must not depend on
        // it afterwards.
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            return createNodes(cliSocket, nodesList, arrayUID, includeComp, includeEnv);
        }
    }

    @Override
    public String getIpAddressForUpgrades() {
        return getIpAddress();
    }

    /*
     * Returns the controller node information needed for OS upgrades.
     */
    @Override
    public List<TPDControllerNode> getNodesForUpgrades(){
        return getNodesForInformOSUpgrades();
    }

    /**
     * See {@link TPDConnector#getWsapiConfig()}.
     */
    @Override
    public TPDWSAPIConfig getWsapiConfig() {
        final String arrayUID = this.getArrayUID();
        if(arrayUID==null)return null;

        final TPDDataChangesTracker dataChangesTracker =
                TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

        List<TclObjectList> tclObjectLists = null;
        // When the poller for this type is active, its cached data is used and the array is not
        // queried. Otherwise the data is read directly with GET_WSAPI.
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Wsapi_Configuration)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Wsapi_Configuration);
        }
        else {
            tclObjectLists = DataChangesJob.getDataFromArray(this, TclPrebuiltCommands.GET_WSAPI);
        }

        if ((tclObjectLists == null) || tclObjectLists.isEmpty())return null;
        TPDWSAPIConfig wsapiConfig = XmlObjectTranslator.makeObject(arrayUID,
                TPDWSAPIConfig.class, tclObjectLists.get(0), this.getXlatMetaData());
        if (wsapiConfig == null){
            return null;
        }
        // The config is a single object per array, so its ID is fixed at 0 and its UID comes from
        // the array.
        wsapiConfig.setID(0L);
        TPDUidUtil.setUID(arrayUID, wsapiConfig);
        return wsapiConfig;
    }

    /**
     * See {@link TPDConnector#stopWsapi()}.
     */
    @Override
    public void stopWsapi() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.STOP_WSAPI);
    }

    /**
     * See {@link TPDConnector#startWsapi()}.
     */
    @Override
    public void startWsapi() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.START_WSAPI);
    }

    /**
     * See {@link TPDConnector#setWsapi(com.zennoro.inform.data.service.op.TPDSetWsapiConfig)}.
     */
    @Override
    public void setWsapi(TPDSetWsapiConfig config) throws TPDException {
        this.sendOperation("ModifyWsapi", config);
    }
    /**
     * See {@link TPDConnector#getVasaConfig()}.
     */
    @Override
    public TPDVASAConfig getVasaConfig() {
        final String arrayUID = this.getArrayUID();
        if(arrayUID==null)return null;

        final TPDDataChangesTracker dataChangesTracker =
                TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

        List<TclObjectList> tclObjectLists = null;
        // Unlike the WSAPI and CIM getters, there is no direct query here. This returns null
        // unless the VASA poller is active and holds cached data.
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Vasa_Configuration)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Vasa_Configuration);
        }
        if ((tclObjectLists == null) || tclObjectLists.isEmpty()){
            return null;
        }
        TPDVASAConfig vasaConfig = XmlObjectTranslator.makeObject(arrayUID,
                TPDVASAConfig.class, tclObjectLists.get(0), this.getXlatMetaData());
        if (vasaConfig == null){
            return null;
        }
        vasaConfig.setID(0L);
        TPDUidUtil.setUID(arrayUID, vasaConfig);
        return vasaConfig;
    }

    /**
     * See {@link TPDConnector#stopVasa()}.
     */
    @Override
    public void stopVasa() throws TPDException {
        if(isValidVersion("3.2.1.200", null))
            this.sendOperation(TclPrebuiltCommands.STOP_VASA);
    }

    /**
     * See {@link TPDConnector#startVasa()}.
     */
    @Override
    public void startVasa() throws TPDException {
        // Same version gate as stopVasa.
        if(isValidVersion("3.2.1.200", null))
            this.sendOperation(TclPrebuiltCommands.START_VASA);
    }

    /**
     * See {@link TPDConnector#getCimConfig()}.
     */
    @Override
    public TPDCIMConfig getCimConfig() {
        final String arrayUID = this.getArrayUID();
        if(arrayUID==null)return null;

        final TPDDataChangesTracker dataChangesTracker =
                TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

        List<TclObjectList> tclObjectLists = null;
        // The cache-or-direct rule is the same as in getWsapiConfig, using GET_CIM.
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Cim_Configuration)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Cim_Configuration);
        }
        else {
            tclObjectLists = DataChangesJob.getDataFromArray(this, TclPrebuiltCommands.GET_CIM);
        }
        if ((tclObjectLists == null) || tclObjectLists.isEmpty()){
            return null;
        }
        TPDCIMConfig cimConfig = XmlObjectTranslator.makeObject(arrayUID,
                TPDCIMConfig.class, tclObjectLists.get(0), this.getXlatMetaData());
        if (cimConfig == null){
            return null;
        }
        cimConfig.setID(0L);
        TPDUidUtil.setUID(arrayUID, cimConfig);
        return cimConfig;
    }

    /**
     * See {@link TPDConnector#stopCim()}.
     */
    @Override
    public void stopCim() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.STOP_CIM);
    }

    /**
     * See {@link TPDConnector#startCim()}.
     */
    @Override
    public void startCim() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.START_CIM);
    }

    /**
     * See {@link TPDConnector#setCim(com.zennoro.inform.data.service.op.TPDSetCimConfig)}.
     */
    @Override
    public void setCim(TPDSetCimConfig config) throws TPDException {
        this.sendOperation("ModifyCim", config);
    }

    @Override
    public String shutDownStoreServ(String cmdParam, long node) throws TPDException {
        TPDCliResponse response = null;
        TclCommandBuilder command = TclDynamicCommands.SHUTDOWN_SYS.get().parameter(cmdParam);
        // A node of -1 means no node argument is sent, so the command applies to the whole system.
        if(node != -1L) command.parameter(Long.toString(node));
        response = this.sendOperation(command.build());
        // Returns the raw reply text on success and null on any failure the array reports.
        if (response == null || !response.isStateOK()) {
            return null;
        }
        return response.toString();
    }

    @Override
    public void setGrowSR(TPDSRGrowCapacity controlsr) throws TPDException {
        // A grow volume of -1 means no change is wanted, and nothing is sent.
        if(controlsr.getGrowVolume()!=-1) {
            this.sendOperation("SetSRGrowVolume",controlsr);
        }
    }

    @Override
    public void invokeControlPortLogin(String portWWN, TPDLpid lpid) throws TPDException {
        try {
            TPDControlPortIdentifier obj = new TPDControlPortIdentifier();
            obj.setPortWWN(portWWN);
            obj.setLpid(lpid);
            this.sendOperation("LoginPort", obj);
        }
        catch (TPDOperationException e) {
            // An operation failure is wrapped in a plain TPDException with a fixed message; the
            // cause is kept.
            throw new TPDException("Failed to invoke controlport using login option", e);
        }
    }

    @Override
    public void setStrongPassword(final String strongPwAuth) throws TPDException
    {
        // A non-OK response here is only logged, never thrown. Only a TPDOperationException from
        // sending reaches the caller, wrapped in a TPDException.
        TPDCliResponse response = null;
        TclServerCommand command = TclDynamicCommands.SET_STRONG_PSWD.get().parameter(strongPwAuth).build();

        try
        {
            response = sendOperation(command);
        }
        catch (TPDOperationException e)
        {
            throw new TPDException("Failed to set the strong password authentication", e);
        }

        if (response == null || !response.isStateOK())
        {
            logger.error("failed to run " + command.toTclCommand());
        }
    }

    @Override
    public String getStrongPasswordStatus() throws TPDException
    {
        // Stays null unless the response is OK, so callers get null both for a missing response
        // and for a failed command.
        String status = null;
        TPDCliResponse response = null;

        try
        {
            response = sendOperation(TclPrebuiltCommands.GET_STRONG_PSWD);
        }
        catch (TPDOperationException e)
        {
            throw new TPDException("Failed to get the strong password authentication", e);
        }

        if (response != null && response.isStateOK())
        {
            status = response.toStringNoBrackets();
        }
        else
        {
            logger.error("failed to run " + TclPrebuiltCommands.GET_STRONG_PSWD.toTclCommand());
        }

        return status;
    }

    @Override
    public long getMaxUserConnections()
    {
        return getArrayIdentifiers().getMaxUserConnections();
    }

    @Override
    public TPDAdmithwStatus getAdmithwStatus()
    {
        // Returns null on no response, a non-OK state, or a failed translation, so callers cannot
        // tell these cases apart.
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_ADMITHW_STATUS);

        if (response != null && response.isStateOK())
        {
            // Only the first object of the response list is translated.
            TPDAdmithwStatus status = XmlObjectTranslator.makeObject(getArrayUID(), TPDAdmithwStatus.class,
                    response.getObjectList(0), getXlatMetaData());
            if (status == null)
            {
                return null;
            }

            return status;
        }

        return null;
    }

    @Override
    public TPDAdmithwOutput runAdmithwDoItAll()
    {
        // Null only when no response came back. A non-OK response still returns its output, marked
        // FAILED, so callers must check the overall state.
        TPDAdmithwOutput out = null;

        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.ADMITHW_ALL);

        if (response != null)
        {
            out = new TPDAdmithwOutput();
            out.setOutput(response.toStringNoBrackets());
            out.setOverallState((response.isStateOK() ? TPDOverallState.NORMAL : TPDOverallState.FAILED));
        }

        return out;
    }

    @Override
    public TPDCheckHwConfig checkHwConfig(final String... args)
    {
        TPDCheckHwConfig out = null;

        // Each argument is appended in the given order. A null or empty array sends the command
        // with no extra parameters.
        TclCommandBuilder command = TclDynamicCommands.CHECK_HWCONFIG.get();
        if (args != null && args.length > 0)
        {
            for (String arg : args)
            {
                command.parameter(arg);
            }
        }

        TPDCliResponse response = sendCommandQuiet(command.build());

        if (response != null)
        {
            // Like runAdmithwDoItAll, a non-OK response still yields an object carrying the output
            // and a FAILED state.
            out = new TPDCheckHwConfig();
            out.setOutput(response.toStringNoBrackets());
            out.setOverallState((response.isStateOK() ? TPDOverallState.NORMAL : TPDOverallState.FAILED));
        }

        return out;
    }

    @Override
    public String setnetStartAddress(final TPDSetNetStartParam startParam) throws TPDException
    {
        TPDCliResponse response = null;

        // This method opens its own socket instead of going through the shared sendCommandQuiet
        // path. Try-with-resources closes the socket when the block exits, before the response is
        // inspected below.
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket())
        {
            // The command is built from startParam under the operation name "SetNetStartAddr".
            TclServerCommand command = makeTclCommand("SetNetStartAddr", startParam);
            response = cliSocket.sendCommandQuiet(command);
        }

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet startaddr on the array.");
        }

        String out = response.toStringNoBrackets();

        // An empty error text falls back to a fixed message, so the exception message is never
        // empty.
        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((out.length() > 0 ? out : "setnet startaddr failed with no error message"));
        }

        return out;
    }

    @Override
    public String setnetFinish() throws TPDException
    {
        // No response means the command never completed. This is reported as an internal error
        // instead of returning null.
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.SET_NET_FINISH);

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet finish on the array.");
        }

        String out = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((out.length() > 0 ? out : "setnet finish failed with no error message"));
        }

        return out;
    }

    @Override
    public String setnetAbort() throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.SET_NET_ABORT);

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet abort on the array.");
        }

        String out = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((out.length() > 0 ? out : "setnet abort failed with no error message"));
        }

        return out;
    }

    @Override
    public String setnetRemoveAddress(final String ipAddress) throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_REMOVE_ADDR.get().parameter(ipAddress).build());

        if (response == null)
        {
            // The address is put into both error messages so the caller can tell which removal
            // failed.
            throw new TPDException("Unknown internal error setnet remove " + ipAddress + " on the array.");
        }

        String out = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            String msgStart = "setnet remove " + ipAddress + " failed";
            throw new TPDException(out.length() > 0 ? (msgStart + "; error = " + out)
                                                   : (msgStart + " with no error message"));
        }

        return out;
    }

    @Override
    public String setnetStartGateway(final String gatewayAddress) throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_START_GW.get().parameter(gatewayAddress).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet startgateway on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet startgateway failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetDnsAppend(final String ipAddress) throws TPDException
    {
        // "-add" comes before the address, so each call appends one DNS server and keeps the
        // existing ones.
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_DNS.get().parameter("-add", ipAddress).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet add dns on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet add dns failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetDnsClear() throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_DNS.get().parameter("set", "0.0.0.0").build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet clear dns on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet clear dns failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetNtpAppend(final String ipAddress, boolean validateAddress) throws TPDException
    {
        // The address goes in as the command's object name, not as a parameter.
        TclCommandBuilder command = TclDynamicCommands.SET_NET_NTP_ADD.get().objectName(ipAddress);
        // When validateAddress is false, "-force" is added after the object name.
        if (!validateAddress)
            command.parameter("-force");
        TPDCliResponse response = sendCommandQuiet(command.build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet add ntp on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet add ntp failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetNtpClear() throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.SET_NET_NTP_CLEAR);

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet clear ntp on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet clear ntp failed with no error message"));
        }

        return data;
    }

    @Override
    public String setDateTime(final String date) throws TPDException
    {
        // The date string is passed through unchanged, so its format is checked only by the array.
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_DATE.get().parameter(date).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setdate on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setdate failed with no error message"));
        }

        return data;
    }

    @Override
    public String setDateTimezone(final String timezone) throws TPDException
    {
        // The timezone string is likewise passed through unchanged, and any rejection comes back
        // as the array's error text.
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_TZ.get().parameter(timezone).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setdate timezone on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setdate timezone failed with no error message"));
        }

        return data;
    }
}
