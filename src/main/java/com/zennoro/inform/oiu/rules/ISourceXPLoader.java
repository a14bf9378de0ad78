/*
 * Declares readSourceXPArrayRules as its sole entry point; any Exception may escape it.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceXPLoader {

	public void readSourceXPArrayRules() throws Exception;


}
