/*
 * Declares readSourceEMCRMigrationRules as its only method, which may throw any Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceEmcEligibility  {
	
	public void readSourceEMCRMigrationRules() throws Exception;

}
