package com.zennoro.inform.oiu.utils;

import com.hp.tpd.share.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Code to read the OIU configuration properties file.
 */
public final class AppConfigReader {
	
	/**
	 * Holds the configuration properties.
	 */
	private static Properties prop = new Properties();

	/**
	 * Read a given property from the configuration properties file.
	 * 
	 * @param key
	 *            The key to search for.
	 * @return The value corresponding to the key, or null if no value found.
	 */
	public static String getProperty(final String key) {
		// Fast path without locking; a cached key needs no reload.
		String value = prop.getProperty(key);

		// A key missing from the file triggers a reload of the file on every call and keeps
		// returning null.
		if (value == null) {
			// The check is repeated under the lock so concurrent callers load the file only once
			// per missing key.
			synchronized (prop) {
				InputStream in = null;
				try {
					// Load the properties file if the key is not yet present.
					if (prop.getProperty(key) == null) {
						in = AppConfigReader.class.getClassLoader()
								.getResourceAsStream(
										"applicationConfig.properties");
						// A missing resource is not an error; the lookup just returns null.
						if (in != null) {
							// load adds to the existing Properties and overwrites matching keys
							// rather than clearing the others.
							prop.load(in);
						}
					}

					value = prop.getProperty(key);
				} catch (IOException e) {
					// Logged with the full stack trace.
					Logger logger = Logger.getLogger(AppConfigReader.class);
					logger
							.error("Unable to read applicationConfig.properties file.",
									e);
				} finally {
					// The stream is closed even when loading fails.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// Not much we can do here.
						}
					}
				}
			}
		}

		return value;
	}

	/**
	 * Read a given boolean property from the configuration properties file.
	 * 
	 * @param key
	 *            The key to search for.
	 * @param defaultValue
	 *            The value to default to if no other value can be read.
	 * @return A boolean value.
	 */
	public static boolean getBooleanValue(final String key,
			final boolean defaultValue) {
		// A blank or missing value gives the default; any text other than "true" (ignoring case)
		// gives false.
		return Str.isBlank(AppConfigReader.getProperty(key)) ? defaultValue
				: Boolean.valueOf(AppConfigReader.getProperty(key))
						.booleanValue();
	}
}
