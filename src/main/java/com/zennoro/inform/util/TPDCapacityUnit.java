/*
 * Converts capacity values between units, where each step from B up to TB is a factor of 1024.
 */
package com.zennoro.inform.util;

public enum TPDCapacityUnit {

	B, KB, MB, GB, TB;
		
	public double valueOf(double value, TPDCapacityUnit inputUnit) {
		// For example, MB.valueOf(2, GB) gives a difference of 2 - 3 = -1, so the result is 2 *
		// 1024 = 2048; the long version drops fractions in the cast.
		int difference = this.ordinal() - inputUnit.ordinal();
		return (difference < 0 ? value * Math.pow(1024d, Math.abs(difference)) : value / Math.pow(1024d, difference));
	}
	
	public long valueOf(long value, TPDCapacityUnit inputUnit) {
		int difference = this.ordinal() - inputUnit.ordinal();
		return (difference < 0 ? (long) (value * Math.pow(1024d, Math.abs(difference))) : (long) (value / Math.pow(1024d, difference)));
	}

}
