/*
 * Declares readSourceXPMigrationRules as its only method, which may throw any Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceXPEligibility {

	public void readSourceXPMigrationRules() throws Exception;

}
