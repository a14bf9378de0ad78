package com.zennoro.inform.oiu.plugin;

/**
 * Interface class for plugin service
 *
 */
public interface PluginService {

	/**
	 * This method gets the plugin service name
	 * @return : service name
	 */
	public String getName();
	
	/**
	 * This method gets the plugin service type
	 * @return service type
	 */
	public String getType();
}
