/*
 * Declares readSourceXiVMigrationRules as its only method, which may throw any Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceXiVEligibility  {
	
	public void readSourceXiVMigrationRules() throws Exception;

}
