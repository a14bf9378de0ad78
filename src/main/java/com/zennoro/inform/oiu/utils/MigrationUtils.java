/*
 * Checks whether an int is an acceptable migration progress value.
 */
package com.zennoro.inform.oiu.utils;

/**
 * Utility functions specific to migration
 *
 */
public class MigrationUtils {

	public static boolean validProgressPct(int progresspercentage) {
		// Accepts 0 to 100 as percentages and 110 to 141 as status codes; for example, 105 and -1
		// are rejected and 122 is accepted.
		if (progresspercentage > 100) {
			if ((progresspercentage >= 110) && (progresspercentage <= 141))
				return true;
			else
				return false;
		}
		else if (progresspercentage < 0) {
			return false;
		} else
			return true;
	}
}
