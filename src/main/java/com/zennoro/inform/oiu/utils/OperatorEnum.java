/*
 * Six enum members, the last being UNKNOWN, with no fields or methods.
 */
package com.zennoro.inform.oiu.utils;

public enum OperatorEnum {
	GE, GT, LT, LE, EQ, UNKNOWN

}
