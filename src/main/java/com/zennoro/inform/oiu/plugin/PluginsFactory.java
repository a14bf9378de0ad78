package com.zennoro.inform.oiu.plugin;

public class PluginsFactory
{
    /**
     * Method to create plugin manager
     * @return PluginManager
     * @throws Exception
     */
    public static PluginManager createPluginService() throws Exception {
    	// The manager comes from the singleton accessor of StandardPluginService.
    	return StandardPluginService.getInstance();
    }
}
