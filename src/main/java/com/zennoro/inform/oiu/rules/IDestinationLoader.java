/*
 * Contract for loading destination array rules, implemented by DestinationLoadImpls from XML.
 */
package com.zennoro.inform.oiu.rules;

public interface IDestinationLoader {

	public void readDestArrayRules() throws Exception;

}
