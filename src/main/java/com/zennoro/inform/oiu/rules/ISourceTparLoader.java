/*
 * Declares readSOurceTparArrayRules as its sole entry point; any Exception may escape it.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceTparLoader {

	public void readSOurceTparArrayRules() throws Exception;

}
