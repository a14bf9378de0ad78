/*
 * Contract for loading migration rules, implemented by MigrationLoadImpls; may throw any
 * Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface IMigrationLoader {

	public void readMigrationRules() throws Exception;

}
