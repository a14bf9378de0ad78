/*
 * Application kinds a task can carry; GENERAL is the default when none is set.
 */
package com.zennoro.inform.data.task;

public enum TPDApplicationType {
    GENERAL,
    FEDERATION_MIGRATION;
}
