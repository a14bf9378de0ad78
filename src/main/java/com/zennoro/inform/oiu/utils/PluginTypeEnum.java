package com.zennoro.inform.oiu.utils;

/**
 * All different types of plugin should be added to this enum.
 *
 */

public enum PluginTypeEnum {
	/**
	 * This is the enum counterpart of the SOURCE_TYPE and DESTINATION_TYPE strings in
	 * PluginConstants.
	 */
	SOURCE, DESTINATION, UNKNOWN
}
