/*
 * Declares readSourceTPARMigrationRules as its only method, which may throw any Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceTparEligibility {
	
	public void readSourceTPARMigrationRules() throws Exception;

}
