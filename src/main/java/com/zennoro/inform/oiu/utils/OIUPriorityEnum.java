package com.zennoro.inform.oiu.utils;

/**
 * Enum captures the possible values of the priority field
 * for a migration.
 */
public enum OIUPriorityEnum {
    LOW, MEDIUM, HIGH, UNKNOWN;
}
