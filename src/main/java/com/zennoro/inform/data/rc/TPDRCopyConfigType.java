/*
 * Lists the remote copy configuration layouts, UNKNOWN first.
 */
package com.zennoro.inform.data.rc;

public enum TPDRCopyConfigType {
    UNKNOWN, ONE_TO_ONE, ONE_TO_N, N_TO_ONE, SYNC_LONG_DIST, MANY_TO_MANY;
}
