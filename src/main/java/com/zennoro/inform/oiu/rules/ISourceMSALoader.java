/*
 * Declares readSourceMSAArrayRules as its sole entry point; any Exception may escape it.
 */
package com.zennoro.inform.oiu.rules;

public interface ISourceMSALoader {

	public void readSourceMSAArrayRules() throws Exception;

}
