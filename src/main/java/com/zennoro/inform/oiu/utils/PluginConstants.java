/*
 * Names the plugin configuration file, the plugin names and types, and the messages for a missing
 * or empty configuration file.
 */
package com.zennoro.inform.oiu.utils;

public class PluginConstants {
	
	public static final String PLUGIN_CONFIG			= "pluginConfig.properties";
	
	public static final String TPAR_DESTINATION_PLUGIN_NAME  = "TPAR_DST";
	public static final String XP_SOURCE_PLUGIN_NAME  = "XP_SRC";

	
	public static final String DESTINATION_TYPE		= "DestinationArray";
	public static final String SOURCE_TYPE		= "SourceArray";
	public static final String UNKNOWN_TYPE		= "unknown";
	public static final String UNKNOWN_NAME		= "unknown";
	/**
	 * The concatenation adds no space, so the message reads "found.Cannot start plugin".
	 */
	public static final String EX_PLUGIN_CONFIG_FILE_NOT_FOUND ="plugin config property file is not found." +
			"Cannot start plugin";
	
	public static final String EX_PLUGIN_CONFIG_FILE_EMPTY ="plugin config property file is empty.Cannot initialize " +
	"the plugins";
}
