/*
 * Lists the manager kinds whose load state is tracked per array.
 */
package com.zennoro.inform.api.internal.tracker;

public enum TPDManagerType {
  ALL, ARRAY, HOST, PROVISIONING, USER, EVENT, TASK, OBJ_SET, REMOTE_COPY, PEER_MOTION, FILE, SP_MANAGER, THRESHOLD_ALERT, FEDERATION, UPGRADE;
}
