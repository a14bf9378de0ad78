/*
 * Declares readSourceXiVArrayRules as its sole entry point; any Exception may escape it.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceXiVLoader {

	public void readSourceXiVArrayRules() throws Exception;

}
