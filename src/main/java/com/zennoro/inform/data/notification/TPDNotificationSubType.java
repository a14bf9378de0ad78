/*
 * Binds each notification subtype to the single TPDNotificationType it belongs to, passed to the
 * constructor and returned by getType. TPDUpdateNotification keys its added, removed and updated
 * UID sets by these subtypes. No constant here maps to FLASH_CACHE or DISCOVERY, so those types
 * have no subtype. Constants are declared grouped by type, and since enum ordinals follow
 * declaration order, inserting or reordering constants changes ordinal values and compareTo
 * results.
 */
package com.zennoro.inform.data.notification;

public enum TPDNotificationSubType {
  /**
   * Every SYSTEM_* constant maps to SYSTEM, so a check on getType() alone cannot tell them apart;
   * only the subtype does.
   */
  SYSTEM_GENERAL(TPDNotificationType.SYSTEM),

  SYSTEM_NAME(TPDNotificationType.SYSTEM),

  SYSTEM_FAN(TPDNotificationType.SYSTEM),

  SYSTEM_ADMIN_PORT(TPDNotificationType.SYSTEM),
  
  SYSTEM_CAPACITY(TPDNotificationType.SYSTEM),
  
  SYSTEM_DISK(TPDNotificationType.SYSTEM),

  SYSTEM_NODE(TPDNotificationType.SYSTEM),
  
  SYSTEM_CAGE(TPDNotificationType.SYSTEM),
  
  SYSTEM_PORT(TPDNotificationType.SYSTEM),

  SYSTEM_SWITCH(TPDNotificationType.SYSTEM),

  SYSTEM_VERSION(TPDNotificationType.SYSTEM),

  SYSTEM_STATE(TPDNotificationType.SYSTEM),

  /**
   * A matching *_MAPPED_ALERT constant also exists under CPG, VOLUME, LD, TASK, REMOTE_COPY,
   * FEDERATION and VVOL, plus FSP_MAPPED_ALERT under FILE_SERVICES, and each maps to its own
   * group's type rather than to ALERT.
   */
  SYSTEM_MAPPED_ALERT(TPDNotificationType.SYSTEM),

  SYSTEM_DAR(TPDNotificationType.SYSTEM),

  CPG_GENERAL(TPDNotificationType.CPG),
  
  CPG_MAPPED_ALERT(TPDNotificationType.CPG),

  VOLUME_GENERAL(TPDNotificationType.VOLUME),

  VOLUME_MAPPED_ALERT(TPDNotificationType.VOLUME),

  LD_GENERAL(TPDNotificationType.LD),

  LD_MAPPED_ALERT(TPDNotificationType.LD),

  VLUN_ACTIVE_GENERAL(TPDNotificationType.VLUN),

  VLUN_TEMPLATE_GENERAL(TPDNotificationType.VLUN),

  VLUN_PATH_SUM(TPDNotificationType.VLUN),

  /**
   * SCSI_2_RSRV and SCSI_3_RSRV both map to SCSI_RSRV, so only the subtype separates the two.
   */
  SCSI_2_RSRV(TPDNotificationType.SCSI_RSRV),

  SCSI_3_RSRV(TPDNotificationType.SCSI_RSRV),

  /**
   * TEMPLATE and FILE_SERVICES are the only constants named like their type; they are still
   * members of different enums, so TPDNotificationSubType.TEMPLATE never equals
   * TPDNotificationType.TEMPLATE.
   */
  TEMPLATE(TPDNotificationType.TEMPLATE),

  AO_GENERAL(TPDNotificationType.AO),
  
  QOS_GENERAL(TPDNotificationType.QOS),

  HOST_GENERAL(TPDNotificationType.HOST),
  
  HOST_PATH(TPDNotificationType.HOST),
  
  HOST_AGENT(TPDNotificationType.HOST),  

  TASK_GENERAL(TPDNotificationType.TASK),

  TASK_SCHEDULE(TPDNotificationType.TASK),

  TASK_INTERNAL(TPDNotificationType.TASK),

  TASK_MAPPED_ALERT(TPDNotificationType.TASK),

  TASK_IMPORT_VV(TPDNotificationType.TASK), 

  USER_GENERAL(TPDNotificationType.USER),

  USER_CONNECTION(TPDNotificationType.USER),

  USER_DOMAIN(TPDNotificationType.USER),

  USER_ROLE(TPDNotificationType.USER),
  
  /**
   * ALERT_GENERAL is the only subtype of ALERT; the mapped-alert constants elsewhere belong to
   * their own groups' types instead.
   */
  ALERT_GENERAL(TPDNotificationType.ALERT),

  OBJECT_SET_HOST(TPDNotificationType.OBJECT_SET),

  OBJECT_SET_VOLUME(TPDNotificationType.OBJECT_SET),

  OBJECT_SET_CPG(TPDNotificationType.OBJECT_SET),

  OBJECT_SET_LD(TPDNotificationType.OBJECT_SET),
  
  OBJECT_SET_DOMAIN(TPDNotificationType.OBJECT_SET),
  
  OBJECT_SET_RCGROUP(TPDNotificationType.OBJECT_SET),

  REMOTE_COPY_GENERAL(TPDNotificationType.REMOTE_COPY),

  REMOTE_COPY_TARGET(TPDNotificationType.REMOTE_COPY),

  REMOTE_COPY_LINK(TPDNotificationType.REMOTE_COPY),

  REMOTE_COPY_GROUP(TPDNotificationType.REMOTE_COPY),

  REMOTE_COPY_VOLUME(TPDNotificationType.REMOTE_COPY),

  REMOTE_COPY_MAPPED_ALERT(TPDNotificationType.REMOTE_COPY),

  REMOTE_COPY_CLUSTER(TPDNotificationType.REMOTE_COPY),
  
  REMOTE_COPY_GROUP_COMBO(TPDNotificationType.REMOTE_COPY),

  /**
   * LDAP_CONFIG is the only subtype of AUTHORIZATION, so its name does not follow the TYPE_SUFFIX
   * pattern that most other groups use.
   */
  LDAP_CONFIG(TPDNotificationType.AUTHORIZATION),

  PEER_MOTION_CLUSTER(TPDNotificationType.PEER_MOTION),

  PEER_MOTION_VOLUME(TPDNotificationType.PEER_MOTION),

  PEER_MOTION_HOST(TPDNotificationType.PEER_MOTION),

  PEER_MOTION_HOST_SET(TPDNotificationType.PEER_MOTION),

  FEDERATION_GENERAL(TPDNotificationType.FEDERATION),

  FEDERATION_CLUSTER(TPDNotificationType.FEDERATION),

  FEDERATION_MAPPED_ALERT(TPDNotificationType.FEDERATION),

  FEDERATION_PEER(TPDNotificationType.FEDERATION),

  FEDERATION_PEER_STATE(TPDNotificationType.FEDERATION),

  FEDERATION_PORT(TPDNotificationType.FEDERATION),

  FEDERATION_PEER_MOTION(TPDNotificationType.FEDERATION),

  FILE_SERVICES(TPDNotificationType.FILE_SERVICES),

  FILE_STORAGE_POOL(TPDNotificationType.FILE_SERVICES),

  FSP_MAPPED_ALERT(TPDNotificationType.FILE_SERVICES),

  VIRTUAL_FILE_SERVER(TPDNotificationType.FILE_SERVICES),

  FILE_STORE(TPDNotificationType.FILE_SERVICES),

  NFS_SHARE(TPDNotificationType.FILE_SERVICES),

  SMB_SHARE(TPDNotificationType.FILE_SERVICES),
  
  OBJECT_SHARE(TPDNotificationType.FILE_SERVICES),
  
  OBJECT_PROFILE(TPDNotificationType.FILE_SERVICES),

  FTP_SHARE(TPDNotificationType.FILE_SERVICES),

  FS_USER(TPDNotificationType.FILE_SERVICES),

  FS_GROUP(TPDNotificationType.FILE_SERVICES),
  
  FS_QUOTA(TPDNotificationType.FILE_SERVICES),
  
  FS_SNAP(TPDNotificationType.FILE_SERVICES),
  
  FS_SNAP_CLEAN(TPDNotificationType.FILE_SERVICES),
  
  FS_ANTIVIRUS_GLOBAL(TPDNotificationType.FILE_SERVICES),
  
  FS_ANTIVIRUS_SCAN(TPDNotificationType.FILE_SERVICES),
  
  FS_ANTIVIRUS_POLICY(TPDNotificationType.FILE_SERVICES),
  
  FS_IP_ROUTE(TPDNotificationType.FILE_SERVICES),
  
  FS_ARCHIVE_PROFILE(TPDNotificationType.FILE_SERVICES),
  
  FS_USERMAP(TPDNotificationType.FILE_SERVICES),
  
  FS_AUDIT(TPDNotificationType.FILE_SERVICES),
  
  FS_FAA_POLICY(TPDNotificationType.FILE_SERVICES),
  
  FS_FAA_SMB(TPDNotificationType.FILE_SERVICES),

  FS_AUTH_NODE_AD(TPDNotificationType.FILE_SERVICES),
  
  FS_AUTH_LDAP(TPDNotificationType.FILE_SERVICES),

  FS_AUTH_STACKING(TPDNotificationType.FILE_SERVICES),
  
  // Virtual NODE
  FS_NODE(TPDNotificationType.FILE_SERVICES),
  FS_NODE_BOND(TPDNotificationType.FILE_SERVICES),
  
  // Virtual SMB
  FS_SMB(TPDNotificationType.FILE_SERVICES),
  
  THRESHOLD_ALERT_GENERAL(TPDNotificationType.THRESHOLD_ALERT),

  /**
   * Named for the system reporter but mapped to THRESHOLD_ALERT, not SYSTEM_REPORTER, so it
   * travels with THRESHOLD_ALERT_GENERAL; SYSTEM_REPORTER_GENERAL below is the only
   * SYSTEM_REPORTER subtype.
   */
  SYSTEM_REPORTER_ALERT(TPDNotificationType.THRESHOLD_ALERT),

  SYSTEM_REPORTER_GENERAL(TPDNotificationType.SYSTEM_REPORTER),

  VVOL_GENERAL(TPDNotificationType.VVOL),

  VVOL_SC(TPDNotificationType.VVOL),

  VVOL_VM(TPDNotificationType.VVOL),

  /**
   * The semicolon ends the constant list; each constant above passes exactly one type to the
   * constructor below.
   */
  VVOL_MAPPED_ALERT(TPDNotificationType.VVOL) ;

  /**
   * Assigned once per constant by the constructor; no method in this enum reassigns it.
   */
  private TPDNotificationType type = null;

  private TPDNotificationSubType(TPDNotificationType type) {
    this.type = type;
  }

  public TPDNotificationType getType() {
    return type;
  }
}
