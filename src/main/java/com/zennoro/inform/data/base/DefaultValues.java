/*
 * Holds a shared BigInteger constant equal to minus one.
 */
package com.zennoro.inform.data.base;

import java.math.BigInteger;

public abstract class DefaultValues {
	
	public static final BigInteger BIG_INT_NEG_1 = new BigInteger("-1");

}
