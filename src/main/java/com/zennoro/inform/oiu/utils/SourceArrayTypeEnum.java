package com.zennoro.inform.oiu.utils;

/**
 * Identifies types of source arrays
 */
public enum SourceArrayTypeEnum {
	/**
	 * UNKNWON is the fallback. The spelling is part of the constant name, so references must use
	 * it as written.
	 */
	XP,
	TPAR,
	VNX,
	CX,
	VMAX,
	HDS,
	XiV,
	MSA,
	UNKNWON;
}
