package com.zennoro.inform.oiu.plugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 
 * Interface class for plugin manager.
 * 
 *
 */
public interface PluginManager {

	/**
	 * This method reads the plugin jar and create list of plugin class objects
	 * @throws Exception 
	 */
	public void initPlugins() throws FileNotFoundException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, IOException, Exception;

	/**
	 * This method returns the plugin service by type and name.
	 * @param type : plugin type
	 * @param name : service to which we need to return
	 * @return : plugin service
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public PluginService getPluginServiceByTypeAndName(String type, String name)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException;

	/**
	 * This method returns the plugin services by type.
	 * @param type : plugin type
	 * @return : plugin services of the given type
	 */
	public List<PluginService> getPluginServiceByType(String type);

}
