/*
 * Lists the kinds of space usage: unknown, user, admin and copy.
 */
package com.zennoro.inform.data.provisioning;

public enum TPDSpaceUsage {
    UNKNOWN,
    USER,
    ADMIN,
    COPY
}
