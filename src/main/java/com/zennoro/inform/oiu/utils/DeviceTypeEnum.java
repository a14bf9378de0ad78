/*
 * Device types; getDeviceTypeString maps UNKNOWN through its default branch.
 */
package com.zennoro.inform.oiu.utils;

public enum DeviceTypeEnum {
	FC, IN_FILTER, NL, SSD, UNKNOWN;

}
