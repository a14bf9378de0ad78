/*
 * Lists the top-level notification categories; each TPDNotificationSubType names one of these as
 * its parent type.
 */
package com.zennoro.inform.data.notification;

public enum TPDNotificationType {
  SYSTEM, 
  CPG, 
  VOLUME, 
  LD,
  VLUN,
  SCSI_RSRV,
  TEMPLATE,
  AO,
  FLASH_CACHE,
  QOS,
  HOST,
  TASK,
  USER,
  ALERT,
  OBJECT_SET,
  REMOTE_COPY,
  AUTHORIZATION,
  DISCOVERY,
  PEER_MOTION,
  FILE_SERVICES,
  THRESHOLD_ALERT,
  SYSTEM_REPORTER,
  FEDERATION,
  VVOL
}
