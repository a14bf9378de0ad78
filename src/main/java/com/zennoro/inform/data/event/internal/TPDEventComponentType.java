/*
 * Maps numeric event component codes, Java data classes and constant names onto enum constants,
 * and attaches to each constant an optional data class, a minimum dispatch delay in seconds and
 * two relation lists. The lookups getState, getComponentType and forValue each scan values() in
 * declaration order and return the first match. When nothing matches they fall back to UNKNOWN, so
 * the order of the constants decides every tie. Constants that override transformsTo or
 * associatedTo build their lists through the private make helper, and all others inherit empty
 * lists. The fields are assigned only by the constructors, so there is no mutable shared state.
 */
package com.zennoro.inform.data.event.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.cage.TPDCageDisk;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDPowerSupply;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsArchivePolicy;
import com.zennoro.inform.data.file.TPDFsArchiveScan;
import com.zennoro.inform.data.file.TPDFsAuditLog;
import com.zennoro.inform.data.file.TPDFsAuditPolicy;
import com.zennoro.inform.data.file.TPDFsAuditSmb;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFsUsermapEntry;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.layout.TPDChunklet;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDReservation;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunPathSum;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.service.TPDCIMConfig;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.TPDWSAPIConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.TPDTask;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Constant arguments are (code, data class, optional delay). Codes are neither contiguous nor
 * unique: OBJECT_SET_STATE and HOST_STATE both use 308.
 */
public enum TPDEventComponentType {
  /**
   * UNKNOWN has no data class and is the fallback of every lookup. getState(0) also returns it,
   * because it is declared first.
   */
  UNKNOWN(0, null), PORT(1, TPDPort.class, 20), // 0x1
  /**
   * Relation lists can name constants declared further down, such as VLUN here. This works because
   * the references sit inside method bodies that run after all constants exist. Passing them as
   * constructor arguments would be an illegal forward reference.
   */
  HOST(2, TPDHost.class) {
    public List<TPDEventComponentType> associatedTo() {
      // make builds a new ArrayList on every call, so a caller that changes the returned list does
      // not affect later calls.
      return make(VLUN, VOLUME, LOGICAL_DISK, PORT, VLUN_PATH_SUM, DOMAIN_STATE, HOST_STATE,
          OBJECT_SET);
    }
  }, // 0x2
  VOLUME(3, TPDVolume.class) {
    public List<TPDEventComponentType> associatedTo() {
      return make(CAPACITY, CPG, VVOL_VM, SYSTEM_DISK, DOMAIN_STATE, OBJECT_SET_STATE, VLUN,
          REMOTE_COPY, OBJECT_SET, HOST, LOGICAL_DISK);
    }
  }, // 0x3
  /**
   * With a null data class, getComponentType can never yield VIRTUAL_COPY. It is reachable only
   * through getState(4), forValue or direct reference.
   */
  VIRTUAL_COPY(4, null) {
    public List<TPDEventComponentType> transformsTo() {
      return make(VOLUME);
    }
  }, // 0x4
  VLUN(5, TPDVlun.class) {
    public List<TPDEventComponentType> associatedTo() {
      return make(VLUN_PATH_SUM, DOMAIN_STATE, VOLUME, HOST, OBJECT_SET);
    }
  }, // 0x5
  LOGICAL_DISK(6, TPDLd.class, 20) {
    public List<TPDEventComponentType> associatedTo() {
      return make(CAPACITY, DOMAIN_STATE);
    }
  }, // 0x6
  SYSTEM_DISK(7, TPDSystemDisk.class, 20) {
    public List<TPDEventComponentType> associatedTo() {
      return make(CAPACITY);
    }
  }, // 0x7
  CHUNKLET(8, TPDChunklet.class, 20), // 0x8
  ALERT(9, TPDAlert.class, 20), // 0x9
  CAGE(10, TPDDriveCage.class, 20) {
    public List<TPDEventComponentType> associatedTo() {
      return make(CAPACITY);
    }
  }, // 0xa
  NODE(11, TPDControllerNode.class, 20), // 0xb
  CAGE_DISK(12, TPDCageDisk.class, 20) {
    public List<TPDEventComponentType> transformsTo() {
      return make(CAGE);
    }

    public List<TPDEventComponentType> associatedTo() {
      return make(SYSTEM_DISK);
    }
  }, // 0xc
  BATTERY(13, TPDBattery.class, 20) {
    public List<TPDEventComponentType> transformsTo() {
      return make(NODE);
    }
  }, // 0xd
  CPG(14, TPDCpg.class) {
    public List<TPDEventComponentType> associatedTo() {
      return make(CAPACITY, ADAPTIVE_OPTIMIZATION, DOMAIN_STATE);
    }
  }, // 0xe
  TEMPLATE(15, TPDTemplate.class, 20), // 0xf
  EVENTLOG(16, TPDEvent.class), // 0x10
  /**
   * LICENSE, SYSTEM and SYSTEM_FAN share TPDStorageArray. getComponentType(TPDStorageArray.class)
   * returns LICENSE because it is declared first.
   */
  LICENSE(17, TPDStorageArray.class) {
    public List<TPDEventComponentType> transformsTo() {
      return make(SYSTEM);
    }
  }, // 0x11
  DOMAIN(18, TPDDomain.class, 20) {
    public List<TPDEventComponentType> associatedTo() {
      return make(CAPACITY, DOMAIN_STATE, HOST, VOLUME, CPG, VLUN, LOGICAL_DISK, OBJECT_SET);
    }
  }, // 0x12
  SYSTEM(19, TPDStorageArray.class, 20), // 0x13
  SPARE(20, null, 20), // 0x14
  USER(21, TPDArrayUser.class), // 0x15
  USER_CONNECTION(22, TPDUserConnection.class), // 0x16
  TASK(23, TPDTask.class, 10) {
    public List<TPDEventComponentType> associatedTo() {
      return make(SCHEDULER);
    }
  }, // 0x17
  REMOTE_COPY(24, TPDRemoteCopy.class, 10), // 0x18
  REMOTE_COPY_VOLUME(25, TPDRemoteCopyGroupVolume.class) {
    public List<TPDEventComponentType> transformsTo() {
      return make(REMOTE_COPY);
    }
  }, // 0x19
  REMOTE_COPY_GROUP(26, TPDRemoteCopyGroup.class) {
    public List<TPDEventComponentType> transformsTo() {
      return make(REMOTE_COPY);
    }
  }, // 0x1a
  REMOTE_COPY_TARGET(27, TPDRemoteCopyTarget.class) {
    public List<TPDEventComponentType> transformsTo() {
      return make(REMOTE_COPY);
    }
  }, // 0x1b
  REMOTE_COPY_LINK(28, TPDRemoteCopyLink.class) {
    public List<TPDEventComponentType> transformsTo() {
      return make(REMOTE_COPY);
    }
  }, // 0x1c
  OBJECT_SET(29, TPDObjectSet.class, 10) {
    public List<TPDEventComponentType> associatedTo() {
      return make(DOMAIN, VLUN, VOLUME, HOST, VVOL_SC, OBJECT_SET_STATE, REMOTE_COPY, CPG);
    }
  }, // 0x1d
  /**
   * transformsTo may list several targets. Here the list is [SYSTEM, NODE], kept in the order
   * given to make.
   */
  SYSTEM_FAN(30, TPDStorageArray.class, 20) {
    public List<TPDEventComponentType> transformsTo() {
      return make(SYSTEM, NODE);
    }
  }, // 0x1e
  POWER_SUPPLY(31, TPDPowerSupply.class, 20) {
    public List<TPDEventComponentType> transformsTo() {
      return make(NODE);
    }
  }, // 0x1f
  SCHEDULER(32, TPDScheduleTask.class, 10) {
    public List<TPDEventComponentType> associatedTo() {
      return make(ADAPTIVE_OPTIMIZATION);
    }
  }, // 0x20
  ADAPTIVE_OPTIMIZATION(33, TPDAOConfiguration.class) {
    public List<TPDEventComponentType> associatedTo() {
      return make(CPG);
    }
  }, // 0x21
  TIME_ZONE(34, null, 20), // 0x22
  DAR(36, TPDSysEncryptionStatus.class, 20), // 0x24
  /**
   * FS_FSVC is the first of many constants bound to TPDFileServices, so that class resolves to
   * FS_FSVC. Most of the later constants that share it, such as FS_NODE_BOND and FS_AUTH_LDAP,
   * transform back to FS_FSVC.
   */
  FS_FSVC(39, TPDFileServices.class, 10), // 0x27
  /**
   * Because FS_FSHARE is declared before FS_FSTORE_SHARE_FTP, getComponentType(TPDFtpShare.class)
   * returns FS_FSHARE.
   */
  FS_FSHARE(41, TPDFtpShare.class, 10), // 0x29
  FS_FSP(43, TPDFileStoragePool.class, 10) {
    public List<TPDEventComponentType> associatedTo() {
      return make(FS_VS_AV, FS_FSTORE_SNAPSHOT, FS_QUOTA, FS_FSTORE_SHARE_SMB,
          FS_FSTORE_SHARE_NFS, FS_FSTORE_SHARE_OBJECT, FS_FSTORE, FS_VFS, FS_FSTORE_AV);
    }
  }, // 0x2b
  FS_VFS(44, TPDVirtualFileServer.class, 10), // 0x2c
  FS_FSTORE(45, TPDFileStore.class, 10) {
    public List<TPDEventComponentType> associatedTo() {
      return make(FS_QUOTA);
    }
  }, // 0x2d
  FS_VS_IP(46, TPDVirtualFileServer.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_VFS);
    }
  }, // 0x2e
  FS_NODE_BOND(47, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }
  }, // 0x2f
  FS_NODE_IF(48, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }
  }, // 0x30
  FS_NODE_IP(49, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }
  }, // 0x31
  FS_AUTH_NODE_AD(50, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }

    public List<TPDEventComponentType> associatedTo() {
      return make(FS_AUTH_LOCAL_GROUP);
    }
  }, // 0x32
  FS_AUTH_LDAP(51, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }
  }, // 0x33
  FS_AUTH_LOCAL_USER(52, TPDFsUser.class, 10) {
    public List<TPDEventComponentType> associatedTo() {
      return make(FS_AUTH_LOCAL_GROUP);
    }
  }, // 0x34
  /**
   * FS_AUTH_LOCAL_USER and FS_AUTH_LOCAL_GROUP list each other, as HOST and VLUN also do, so a
   * repeated walk over associatedTo must track visited types to terminate.
   */
  FS_AUTH_LOCAL_GROUP(53, TPDFsGroup.class, 10) {
    public List<TPDEventComponentType> associatedTo() {
      return make(FS_AUTH_LOCAL_USER);
    }
  }, // 0x35
  FS_AUTH_STACKING(54, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }
  }, // 0x36
  FS_AV_VSE(55, TPDFsAntivirusGlobal.class, 10), // 0x37
  FS_VS_AV(56, TPDFsAntivirusPolicy.class, 10), // 0x38
  FS_FSTORE_AV(57, TPDFsAntivirusPolicy.class, 10), // 0x39
  FS_AV_SCAN(58, TPDFsAntivirusScan.class, 10), // 0x3a
  FS_VS_CERT(59, TPDVirtualFileServer.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_VFS);
    }
  }, // 0x3b
  FS_HTTP(60, null, 10), // 0x3c
  FS_FSTORE_SHARE_OBJECT(61, TPDObjectShare.class, 10), // 0x3d
  FS_FSTORE_SHARE_NFS(62, TPDNfsShare.class, 10), // 0x3e
  FS_FSTORE_SHARE_SMB(63, TPDSmbShare.class, 10), // 0x3f
  /**
   * Five constants share TPDFsQuota. getComponentType returns FS_VS_QUOTA_USER, the earliest of
   * them, ahead of FS_QUOTA.
   */
  FS_VS_QUOTA_USER(64, TPDFsQuota.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_QUOTA);
    }
  }, // 0x40
  FS_VS_QUOTA_GROUP(65, TPDFsQuota.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_QUOTA);
    }
  }, // 0x41
  FS_FSTORE_QUOTA(66, TPDFsQuota.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_QUOTA);
    }
  }, // 0x42
  /**
   * FS_VS_QUOTA is the only quota constant with two transform targets, returned as [FS_VFS,
   * FS_QUOTA].
   */
  FS_VS_QUOTA(67, TPDFsQuota.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_VFS, FS_QUOTA);
    }
  }, // 0x43
  FS_FSTORE_SNAPSHOT(68, TPDFsSnap.class, 10), // 0x44
  FS_SP_SNAPRECLAIM(69, TPDFsSnapClean.class, 10), // 0x45
  FS_NODE(70, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }
  }, // 0x46
  FS_UPDATE(71, null, 10), // 0x47
  FS_LOGCOLLECTION(72, null, 10), // 0x48
  FS_VS_BACKUP(73, null, 10), // 0x49
  FS_LIVEDUMP(74, null, 10), // 0x4a
  FS_VFS_ARCHIVE(75, TPDFsArchivePolicy.class, 10), // 0x4b
  FS_FSTORE_ARCHIVE(76, TPDFsArchivePolicy.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_VFS_ARCHIVE);
    }
  }, // 0x4c
  FS_IP_ROUTE(77, TPDFsRoute.class, 10), // 0x4d
  FS_SMB(78, TPDFileServices.class, 10) {
    public List<TPDEventComponentType> transformsTo() {
      return make(FS_FSVC);
    }
  }, // 0x4e
  FS_FSTORE_SHARE_FTP(80, TPDFtpShare.class, 10), // 0x50
  FS_RETENTION_VALIDATION(81, TPDFsArchiveScan.class, 10), // 0x51
  FS_USERMAP(84, TPDFsUsermapEntry.class, 10), // 0x54
  FS_FAA_POLICY(87, TPDFsAuditPolicy.class, 10), // 0x57
  FS_FAA_AUDITLOG(88, TPDFsAuditLog.class, 10), // 0x58
  FS_FAA_SMB(90, TPDFsAuditSmb.class, 10), // 0x5a
  PEER_MOTION(98, null), // 0x62
  AUTHORIZATION(99, TPDLdapConfig.class), // 0x63 - authorization config (ldap only)
  SCSI_RESERVATION(100, TPDReservation.class), // A SCSI reservation occurred.
  QOS(101, TPDQos.class), // QOS rule has been changed.
  FS_QUOTA(108, TPDFsQuota.class, 10), // 0x6c
  CERTIFICATE(109, null), // 0x6d
  CAPACITY(200, TPDCapacity.class, 20), // 0xc8
  FEDERATION(210, TPDFederationCluster.class), // 0xd2
  VVOL_SC(240, TPDStorageContainer.class), // 0xf0
  VVOL_VM(241, TPDVirtualMachine.class), // 0xf1
  THRESHOLD_ALERT(300, TPDThresholdAlert.class), // 0x12c
  SERVICE_ALERT(301, TPDAlert.class), // 0x12d
  SNMP_CONFIG(302, TPDSNMPConfig.class), // 0x12e
  WSAPI_CONFIG(303, TPDWSAPIConfig.class), // 0x12f
  VASA_CONFIG(304, TPDVASAConfig.class), // 0x130
  CIM_CONFIG(305, TPDCIMConfig.class), // 0x131
  VLUN_PATH_SUM(306, TPDVlunPathSum.class, 20) {
    public List<TPDEventComponentType> associatedTo() {
      return make(HOST_STATE);
    }
  }, // 0x132
  DOMAIN_STATE(307, null, 20) {
    public List<TPDEventComponentType> associatedTo() {
      return make(OBJECT_SET_STATE);
    }
  }, // 0x133
  /**
   * OBJECT_SET_STATE and HOST_STATE both carry 308, and getState(308) returns OBJECT_SET_STATE,
   * the earlier one. HOST_STATE is therefore reached only by forValue("HOST_STATE") or direct
   * reference.
   */
  OBJECT_SET_STATE(308, null, 20), // 0x134
  HOST_STATE(308, null, 20),
  PASSWORD_LENGTH_CONFIG(309, null, 20); // password policy setting has changed (password length).

  /**
   * Numeric code compared by getState. Nothing requires it to be unique.
   */
  private int value;
  /**
   * Raw Class compared with equals by getComponentType, so a subclass of a listed class does not
   * match. A null here means no class lookup can return this constant.
   */
  private Class objectClass = null;
  /**
   * Each constant gets 5 through the two-argument constructor, or else the explicit third
   * argument, such as 10 for TASK or 20 for PORT.
   */
  private long minDispatchDelaySeconds;

  /**
   * This must remain a compile-time constant. Enum constructors may not read non-constant static
   * fields, and the two-argument constructor reads this value while the constants are still being
   * created.
   */
  private static final long DISPATCH_DELAY_DEFAULT_SECONDS = 5;

  /**
   * Delegates to the three-argument form with the default delay, so USER(21, TPDArrayUser.class)
   * gets 5 seconds.
   */
  TPDEventComponentType(int value, Class objectClass) {
    this(value, objectClass, DISPATCH_DELAY_DEFAULT_SECONDS);
  }

  /**
   * Stores the arguments unchecked. A null objectClass is allowed and excludes the constant from
   * class lookup.
   */
  TPDEventComponentType(int value, Class objectClass, long minDispatchDelaySeconds) {
    this.value = value;
    this.objectClass = objectClass;
    this.minDispatchDelaySeconds = minDispatchDelaySeconds;
  }

  /**
   * Scans a fresh copy of values() on each call, and the first constant whose code equals state
   * wins. Any unmatched number, such as 35 or a negative value, yields UNKNOWN rather than null.
   */
  public static TPDEventComponentType getState(int state) {
    for (TPDEventComponentType current : values()) {
      if (current.value == state)
        return current;
    }

    return UNKNOWN;
  }

  /**
   * Returns the first constant in declaration order whose class equals the argument. A null
   * argument matches nothing and gives UNKNOWN. Shared classes resolve to their earliest constant,
   * so TPDAlert gives ALERT rather than SERVICE_ALERT.
   */
  public static TPDEventComponentType getComponentType(Class objectClass) {
    for (TPDEventComponentType current : values()) {
      // Types without an object class never match.
      if (current.objectClass != null && current.objectClass.equals(objectClass))
        return current;
    }

    return UNKNOWN;
  }

  /**
   * Default for constants without an override: an immutable empty list. Callers must not add to
   * it, unlike the mutable lists that overrides return via make.
   */
  public List<TPDEventComponentType> transformsTo() {
    return Collections.emptyList();
  }

  /**
   * Same immutable empty default as transformsTo, and only overriding constants report
   * associations. The relation is one-way unless both sides list each other: LOGICAL_DISK lists
   * CAPACITY, but CAPACITY lists nothing.
   */
  public List<TPDEventComponentType> associatedTo() {
    return Collections.emptyList();
  }

  /**
   * Copies the varargs into a fresh ArrayList, so every call returns an independent, mutable list
   * in argument order.
   */
  private static List<TPDEventComponentType> make(TPDEventComponentType... list) {
    List<TPDEventComponentType> result = new ArrayList<>();
    // The null check matters only when a null array is passed explicitly. Calling make() with no
    // arguments gives an empty array and an empty list.
    if (list != null)
      Collections.addAll(result, list);
    return result;
  }

  /**
   * Jackson calls this to build the enum from a JSON string. Matching uses the exact constant
   * name, not the numeric code.
   */
  @JsonCreator
  public static TPDEventComponentType forValue(String s) {
    for (TPDEventComponentType t : TPDEventComponentType.values()) {
      // StringUtils.equals is null-safe and case-sensitive, so null input or a name like "host"
      // falls through to UNKNOWN instead of throwing.
      if (StringUtils.equals(t.name(), s))
        return t;
    }

    return TPDEventComponentType.UNKNOWN;
  }

  /**
   * Returns the constant's minimum delay in seconds. Every constant declared here yields 5, 10 or
   * 20, never zero.
   */
  public long getMinDispatchDelaySeconds() {
    return minDispatchDelaySeconds;
  }
}
