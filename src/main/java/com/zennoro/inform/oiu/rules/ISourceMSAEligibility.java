/*
 * Declares readSourceMSAMigrationRules as its only method, which may throw any Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceMSAEligibility  {
	
	public void readSourceMSAMigrationRules() throws Exception;

}
