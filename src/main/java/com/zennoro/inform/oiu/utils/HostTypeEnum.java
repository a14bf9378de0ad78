/*
 * Host types; getHostType maps each to its HostTypeConstants display string.
 */
package com.zennoro.inform.oiu.utils;

public enum HostTypeEnum {
	FC, ISCSI, FCOE, UNKNOWN;

}
