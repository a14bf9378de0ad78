/*
 * Declares readSingleVVRules as its only entry point, allowed to throw any Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface ISingleVVLoader {

	public void readSingleVVRules() throws Exception;

}
