/*
 * Loads the plugin classes listed one per line in the classpath resource pluginConfig.properties,
 * creates one object per class, and keeps them in a static map keyed by class name. Each object
 * comes from a no-argument getInstance method when the class declares one, otherwise from its
 * no-argument constructor. initPlugins must run before the lookup methods, which scan the map and
 * compare getType and getName ignoring case; before that they find nothing. installMimickerPlugin
 * puts a service into the same map directly.
 */
package com.zennoro.inform.oiu.plugin;

import com.hp.tpd.share.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardPluginService implements PluginManager {

	private static Logger logger = Logger.getLogger(StandardPluginService.class);
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static StandardPluginService pluginService;
	/**
	 * Static, so every instance shares the same loaded plugins. Keys are the class names from the
	 * config file; a class listed twice is created again and replaces the earlier object.
	 */
	private static Map<String, PluginService> pluginServiceMap = new HashMap<String, PluginService>();

	public static StandardPluginService getInstance() {
		if (pluginService == null) {
			pluginService = new StandardPluginService();
		}
		return pluginService;

	}

	@Override
	public void initPlugins() throws ClassNotFoundException, InstantiationException, IllegalAccessException,
			IOException, Exception {
		InputStream in = null;
		try {
			in = StandardPluginService.class.getClassLoader().getResourceAsStream("pluginConfig.properties");
			// A missing resource is reported as NullPointerException so nothing is read.
			if (in == null) {
				throw new NullPointerException("plugin config property file is not found."
						+ "Cannot start plugin");
			}
			// available() is 0 for an empty file. Blank and comment lines are skipped in the loop
			// below.
			if (in.available() == 0) {
				throw new Exception("plugin config property file is empty." + "Cannot initialize the plugins");
			}
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			String propVal;
			PluginService pluginServiceObj = null;

			// Each line names a plugin class to load
			while ((propVal = bufferedReader.readLine()) != null) {
				propVal = propVal.trim();
				if (propVal.isEmpty() || propVal.startsWith("#") || propVal.startsWith("!")) {
					continue;
				}
				String hashKey = propVal;

				// Each remaining line is taken as a fully qualified class name. A name that cannot
				// be loaded throws ClassNotFoundException and ends the loop, while plugins from
				// earlier lines stay in the map.
				Class<?> pluginObj = Class.forName(propVal);

				// Use a no-arg getInstance() factory if the class declares one
				Method[] metArray = pluginObj.getDeclaredMethods();
				List<Method> methodList = Arrays.asList(metArray);
				Method getInstanceMeth = null;
				for (Method method : methodList) {
					String m = method.toString();

					// Method.toString ends with the declaring class, method name and parameter
					// list: "...Foo.getInstance()" gives "getInstance()", while
					// "...Foo.getInstance(java.lang.String)" gives "String)", so only the
					// no-argument form matches.
					String key = m.substring(m.lastIndexOf(".") + 1);

					if (key.equalsIgnoreCase("getInstance()")) {
						getInstanceMeth = pluginObj.getDeclaredMethod("getInstance", null);
					}
				}
				if (getInstanceMeth != null) {
					// Invoked with the Class object as receiver, which a static method ignores;
					// the result must be a PluginService or the cast throws ClassCastException.
					pluginServiceObj = (PluginService) getInstanceMeth.invoke(pluginObj);
				} else {
					// Without getInstance, the class needs an accessible no-argument constructor.
					pluginServiceObj = (PluginService) pluginObj.newInstance();
				}
				pluginServiceMap.put(hashKey, pluginServiceObj);
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				} // close inputStream object
			} catch (IOException e) {
				logger.error("exception while closing input stream" + e);
			}

		}
	}

	@Override
	public PluginService getPluginServiceByTypeAndName(String pluginType, String pluginName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		PluginService plugins = null;
		for (String plugin : pluginServiceMap.keySet()) {
			PluginService value = pluginServiceMap.get(plugin);
			// If more than one entry matches both strings, the last one visited is returned, and
			// HashMap does not define that order. Returns null when nothing matches, including
			// before initPlugins has run.
			if (value.getName().equalsIgnoreCase(pluginName) && value.getType().equalsIgnoreCase(pluginType)) {
				plugins = value;
			}
		}
		return plugins;
	}

	@Override
	public List<PluginService> getPluginServiceByType(String pluginType) {
		List<PluginService> pluginList = new ArrayList<PluginService>();
		for (String plugin : pluginServiceMap.keySet()) {
			PluginService value = pluginServiceMap.get(plugin);
			if (value.getType().equalsIgnoreCase(pluginType)) {
				pluginList.add(value);
			}
		}
		// Empty list, not null, when no plugin has the type.
		return pluginList;
	}

	/**
	 * Adds or replaces an entry under a caller-chosen key without reading the config file; lookups
	 * then find it by its getType and getName, not by this key.
	 */
	public void installMimickerPlugin(String pluginName, PluginService mimickerPluginService) {
		pluginServiceMap.put(pluginName, mimickerPluginService);
	}

}
