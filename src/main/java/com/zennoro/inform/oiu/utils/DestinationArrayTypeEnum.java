/*
 * Destination array kinds; getDestinationArrayTypeString gives TPAR the text "3PAR".
 */
package com.zennoro.inform.oiu.utils;

public enum DestinationArrayTypeEnum {

	TPAR, UNKNWON;

}
