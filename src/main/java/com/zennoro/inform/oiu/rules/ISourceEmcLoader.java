/*
 * Declares readSOurceEmcArrayRules as its sole entry point; any Exception may escape it.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceEmcLoader {

	public void readSOurceEmcArrayRules() throws Exception;

}
