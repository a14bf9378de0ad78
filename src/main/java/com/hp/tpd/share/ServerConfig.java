/*
 * Holds the server's settings as static state, read lazily from the classpath file ssmc.properties
 * into one shared Properties cache. Typed accessors (integer, clamped integer, boolean,
 * comma-separated set, Jetty password) each fall back to a caller default when a key or the file
 * is missing. The HTTPS port and scheme come from the Jetty SSL XML under jetty.base, or under the
 * working directory when the test-helper flag is set; getUrlBase joins them into a loopback URL.
 * Data and i18n paths are also derived from jetty.base, and the data directory is created on first
 * use and cached until cleared.
 */
package com.hp.tpd.share;

import com.hp.tpd.share.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.security.Password;

public class ServerConfig {
    private static final Logger logger = Logger.getLogger(ServerConfig.class);
    /**
     * Each XPath selects the Property element that feeds one connector or SSL-context setting in
     * the Jetty XML files; in this class only the port XPath is read, by parseJettyConfig.
     */
    public static final String HTTPS_PORT_PROPERTY_XPATH =
        "/Configure[@id='Server']/Call[@name='addConnector']/Arg/New[@id='sslConnector']/Set[@name='port']/Property";
    public static final String HTTPS_HOST_PROPERTY_XPATH =
        "/Configure[@id='Server']/Call[@name='addConnector']/Arg/New[@id='sslConnector']/Set[@name='host']/Property";
    public static final String KEYSTORE_PASSWORD_PROPERTY_XPATH =
        "/Configure[@id='sslContextFactory']/Set[@name='KeyStorePassword']/Property";
    public static final String KEYMANAGER_PASSWORD_PROPERTY_XPATH =
        "/Configure[@id='sslContextFactory']/Set[@name='KeyManagerPassword']/Property";
    public static final String TRUSTSTORE_PASSWORD_PROPERTY_XPATH =
        "/Configure[@id='sslContextFactory']/Set[@name='TrustStorePassword']/Property";
    public static final String WANTCLIENTAUTH_PROPERTY_XPATH =
        "/Configure[@id='sslContextFactory']/Set[@name='WantClientAuth']/Property";
    public static final String NEEDCLIENTAUTH_PROPERTY_XPATH =
        "/Configure[@id='sslContextFactory']/Set[@name='NeedClientAuth']/Property";

    /**
     * Used only by getServerPortAsInteger when the parsed port is not numeric; parseJettyConfig
     * passes its own "8443" instead.
     */
    private static final String DEFAULT_PORT = "8080";
    private static final String CONFIG_FILE = "ssmc.properties";

    public static final int DEFAULT_SESSION_TIMEOUT_MINUTES = 15;
    public static final int DEFAULT_MAX_TASKS = 100;
    public static final int DEFAULT_REQUEST_CACHE_SIZE = 40;
    public static final String ES_DEFAULT_ADDRESS = "localhost";
    public static final int ES_DEFAULT_PORT = 9200;

    /**
     * Null means the Jetty XML has not been parsed yet; parseJettyConfig sets this and scheme
     * together.
     */
    private static String serverPort = null;
    /**
     * Absolute data path with a trailing slash, so getDataFile can append a bare file name; reset
     * by clearCachedDataDirectory.
     */
    private static String dataDirWithSlash = null;
    private static String scheme;
    private static String urlBase;
    /**
     * Stays null while ssmc.properties is not on the classpath, so each getValue call tries the
     * load again.
     */
    private static Properties properties;

    /**
     * When true, the Jetty XML paths are resolved against the working directory instead of
     * jetty.base.
     */
    private static boolean runningUnderTestHelper = false;

    // guarded by ServerConfig.class
    public static synchronized String getUrlBase() {
        if (urlBase == null) {
            parseJettyConfig();
            urlBase = getScheme() + "://" + getLoopBack() + ":" + getServerPort();
        }
        return urlBase;
    }

    public static String getScheme() {
        return scheme;
    }

    public static String getLoopBack() {
       return "localhost";
    }

    private static void loadFile() throws IOException {
        // Looks the file up through the current thread's context class loader; a missing resource
        // returns null and leaves properties unset without any error.
        URL configUrl = Thread.currentThread().getContextClassLoader().getResource(CONFIG_FILE);
        if(configUrl != null){
        	try(InputStreamReader isr = new InputStreamReader(configUrl.openStream())){
        		// The cache is assigned before load runs, so if load throws partway through, later
        		// calls see a non-null, partly filled cache and do not reload.
        		properties = new Properties();
        		properties.load(isr);
        	}
        }
    }


    /**
     * Returns defaultValue when the file is absent, fails to load, or lacks the key; a key present
     * with an empty value yields "" rather than the default.
     */
    public static String getValue(String key, String defaultValue) {
        String value = null;
        if(properties == null){
        	try {
				loadFile();
			} catch (IOException e) {
				logger.warn("Failed to load our config file  " + CONFIG_FILE + " Using default value");
				return defaultValue;
			}
        }
        if(properties != null){
        	value = properties.getProperty(key);
        }
        return value != null ? value : defaultValue;
    }

    /**
     * Writes into the shared cache, so later getValue calls in this JVM see the override; returns
     * the previous value, or null. If the file is absent nothing is stored.
     */
    public static String setValueForTest(String key, String value) {
        String existingValue = null;
        if(properties == null){
            try {
                loadFile();
            } catch (IOException e) {
                logger.warn("Failed to load our config file  " + CONFIG_FILE + " Using default value");
                return null;
            }
        }
        if(properties != null){
            // The cast holds because entries only come from Properties.load or setProperty, both
            // of which store strings.
            existingValue = (String) properties.setProperty(key, value);
        }
        return existingValue;
    }

    /**
     * e.g. "15" gives 15, while "15m" fails parseInt, is logged as an error and gives
     * defaultValue.
     */
    public static Integer getValueAsInteger(String key, Integer defaultValue) {

        String textValue = getValue(key, null);

        if (textValue == null) {
            logger.debug("Entry for " + key + " not found. Using default value " + defaultValue);
            return defaultValue;
        }
        try {
            return Integer.parseInt(textValue);
        } catch (NumberFormatException ex) {
            logger.error(String.format("Entry found for %s has illegal value (%s).  Using default value %d", key,
                    textValue, defaultValue));
            return defaultValue;
        }
    }

    /**
     * Clamps into [minValue, maxValue], skipping a null bound; e.g. 500 with max 100 gives 100.
     * The comparisons unbox value, so a null default with a missing key requires both bounds to be
     * null.
     */
    public static Integer getValueAsInteger(String key, Integer defaultValue, Integer minValue, Integer maxValue) {

        Integer value = getValueAsInteger(key, defaultValue);
        if (minValue != null && value < minValue) {
            value = minValue;
        }
        if (maxValue != null && value > maxValue) {
            value = maxValue;
        }
        return value;
    }

    private static String getServerPort() {
        if (serverPort == null) {
            parseJettyConfig();
        }
        return serverPort;
    }

    /**
     * e.g. a port string "84x3" is logged and replaced by 8080.
     */
    public static int getServerPortAsInteger() {
        String port = getServerPort();
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            logger.warn("Unable to parse " + port + ". Using default " + DEFAULT_PORT);
            return Integer.parseInt(DEFAULT_PORT);
        }
    }

    /**
     * The first call may create the directory on disk; later calls return the cached string until
     * clearCachedDataDirectory.
     */
    public static String getDataDirectory() {
        if (dataDirWithSlash == null) {
            dataDirWithSlash = calculateDirectory().getAbsolutePath() + "/";
        }
        return dataDirWithSlash;
    }

    public static String getI18nDirectory() {
        File directory;
        String rootpath = System.getProperty("jetty.base", ".");
        directory = new File(rootpath);
        // i18n files are read from disk under <base>/resources/i18n/
        StringBuilder pathBuf = new StringBuilder(directory.getAbsolutePath());
        // e.g. jetty.base=/opt/app gives "/opt/app/resources/i18n/" on Unix; the directory is not
        // checked or created.
        return pathBuf.append(File.separatorChar).append("resources")
                .append(File.separatorChar).append("i18n")
                .append(File.separatorChar).toString();
    }

    /**
     * The next getDataDirectory call recomputes the path from the current jetty.base value.
     */
    public static void clearCachedDataDirectory() {
        dataDirWithSlash = null;
    }

    public static String getSsmcBaseDirectory() {
        return System.getProperty("jetty.base", ".");
    }

    public static File getDataFile(String fileName) {
        // fileName is appended straight after the trailing slash, so it should not begin with a
        // separator.
        return new File(getDataDirectory() + fileName);
    }
    
    public static String getJettySslXmlPath() {
        String path = null;

        if (isRunningUnderTestHelper() == false) {
            path = System.getProperty("jetty.base", ".");
        } else {
            // new File(".").getAbsolutePath() keeps the trailing dot, e.g. "/work/." gives
            // "/work/./etc/jetty-ssl.xml", which still resolves to the same file.
            path = new File(".").getAbsolutePath();
        }
        return path + "/etc/jetty-ssl.xml";
    }

    public static String getJettySslContextXmlPath() {
        String path = null;

        if (isRunningUnderTestHelper() == false) {
            path = System.getProperty("jetty.base", ".");
        } else {
            // Same path rule as getJettySslXmlPath, but for the SSL context file.
            path = new File(".").getAbsolutePath();
        }
        return path + "/etc/jetty-ssl-context.xml";
    }

    private static File calculateDirectory() {
        try {
            String rootpath = System.getProperty("jetty.base", ".");
            File frootPath = new File(rootpath);
            String s = frootPath.getAbsolutePath() + "/data/";
            // Canonicalizing resolves "." segments and symlinks, so the cached path is stable
            // whatever the working directory looks like.
            File canonicalFile = new File(s).getCanonicalFile();
            if (!canonicalFile.exists()) {
                canonicalFile.mkdirs();
            }
            // This also catches a failed mkdirs, whose result is ignored, because a path that was
            // not created is not a directory.
            if (!canonicalFile.isDirectory()) {
                throw new IllegalStateException(canonicalFile.getAbsolutePath() + " is a file -- it should be a directory!");
            }
            return canonicalFile;
        } catch (IOException e) {
            // Rethrown unchecked, so getDataDirectory needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static void parseJettyConfig() {
        String path = getJettySslXmlPath();

        try {
            // Passes "8443" as the third argument to JettyXmlEditor.getPropertyValue; scheme is
            // fixed to "https" whenever that call returns.
            serverPort = JettyXmlEditor.getPropertyValue(path, ServerConfig.HTTPS_PORT_PROPERTY_XPATH, "8443");
            scheme = "https";
        } catch (Exception ex) {
            // Any failure, including one from reading or parsing the XML, becomes this
            // IllegalStateException, which reaches getUrlBase and port callers.
            throw new IllegalStateException("Could not find port within file " + path);
        }

    }

	public static boolean getValueAsBoolean(String key, boolean defaultValue) {
		String textValue = getValue(key, null);

		 if (textValue == null) {
            logger.debug("Entry for " + key + " not found. Using default value " + defaultValue);
            return defaultValue;
        }
        try {
            // parseBoolean yields true only for "true" in any case; any other text, such as "yes",
            // gives false rather than the default.
            return Boolean.parseBoolean(textValue);
        } catch (NumberFormatException ex) {
            logger.error(String.format("Entry found for %s has illegal value (%s).  Using default value %d", key,
                    textValue, defaultValue));
            return defaultValue;
        }

	}

    public static int getSessionTimeoutMinutes() {
        // Auto-unboxing is safe here because the default is a non-null constant, so a missing or
        // bad value gives 15.
        return getValueAsInteger("server.session.timeout", DEFAULT_SESSION_TIMEOUT_MINUTES);
    }

    public static boolean isShadowObjectsSupportOff() {
        return getValueAsBoolean("server.shadowobjects.off", false);
    }

    public static boolean isSSOEnabled() {
        return getValueAsBoolean("security.twofactor.enabled", false);
    }

    public static Set<String> getValueAsStringSet(String key, String defaultValue) {
        String valueList = getValue(key, defaultValue);
        if (StringUtils.isEmpty(valueList)) {
            return Collections.emptySet();
        }
        // Items are not trimmed, so "a, b" gives "a" and " b"; duplicates collapse in the set, and
        // an empty or null value gives an immutable empty set.
        String[] values = valueList.split(",");
        Set<String> set = new HashSet<String>();
        for (String value : values) {
            set.add(value);
        }
        return set;
    }

    public static boolean isRunningUnderTestHelper() {
        return runningUnderTestHelper;
    }

    public static void setRunningUnderTestHelper(boolean runningUnderTestHelper) {
        ServerConfig.runningUnderTestHelper = runningUnderTestHelper;
    }

    public static String getJettyPassword(String key, String defaultValue) {
        String value = getValue(key, defaultValue);
        if (value == null) {
            return value;
        }
        return (value.startsWith("OBF:")) ? Password.deobfuscate(value) : value;
    }
    public static boolean isCapacityFromArrayOff() {
        return getValueAsBoolean("server.capacity.from.array.off", false);
    }

    public static boolean isUseDemoSFRM() {
        return getValueAsBoolean("external.sfrm.demo", false);
    }

    public static String getHttpsProxyHost() {
        return getValue("system.proxy.https.host", null);
    }

    public static Integer getHttpsProxyPort() {
        // May return null when the key is absent or not an integer, since the default is null.
        return getValueAsInteger("system.proxy.https.port", null);
    }
    public static String getProxyType() {
        return getValue("system.proxy.type", null);
    }
    public static String getProxyUser() {
        return getValue("system.proxy.user", null);
    }
    public static String getProxyEncryptedPassword() {
        // Returned exactly as stored; nothing in this class decodes it.
        return getValue("system.proxy.password", null);
    }
    
    public static boolean isUseNewMapBuilder() {
        return getValueAsBoolean("server.map.builder.new", true);
    }

    public static boolean isSystemReportsCachingEnabled() {
    	return getValueAsBoolean("sr.cache.systemReports", true);
    }


}
