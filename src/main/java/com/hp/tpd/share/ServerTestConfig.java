/*
 * Supplies test-time overrides for fake service-polling intervals and recommended versions. Each
 * lookup checks an in-memory map filled by the setters first, then reads ssmc.test.properties from
 * the classpath again (nothing is cached), and finally falls back to the caller's default. Setters
 * only touch the in-memory map, which is static and shared by all callers until changed. Passing
 * null to a string setter removes the override, so the file value or the default applies again;
 * the int setters always store a value.
 */
package com.hp.tpd.share;

import com.hp.tpd.share.logger.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

public class ServerTestConfig {
    private static final String TEST_CONFIG_FILE = "ssmc.test.properties";
    private static final Logger logger = Logger.getLogger(ServerTestConfig.class);
    /**
     * Lives for the lifetime of the class and takes precedence over the file for every key.
     */
    private static Properties inMemoryProperties = new Properties();

    private static final String SFRM_FAKE_POLL_INTERVAL_SECONDS = "fake.sfrm.poll.interval.seconds";
    private static final String SFRM_FAKE_SSMC_RECOMMENDED_VERSION = "fake.sfrm.recommended.version.ssmc";
    private static final String SFRM_FAKE_ARRAY_RECOMMENDED_VERSION = "fake.sfrm.recommended.version.array";
    private static final String SFRM_FAKE_SP_RECOMMENDED_VERSION = "fake.sfrm.recommended.version.serviceprocessor";
    private static final String SESSIONS_COUNT_FAKE_POLL_INTERVAL_SECONDS = "fake.sessions.count.poll.interval.seconds";

    private static Properties getProperties(){
        // A fresh object per call means edits to the file on the classpath are seen on the next
        // lookup.
        Properties properties = new Properties();
        try {
            URL fileUrl = Thread.currentThread().getContextClassLoader().getResource(TEST_CONFIG_FILE);
            if(fileUrl != null){
                try(InputStreamReader reader = new InputStreamReader(fileUrl.openStream())){
                    properties.load(reader);
                }
            }
        } catch(IOException ex) {
            // The error is logged, not thrown; the method returns whatever was read before the
            // failure, which may be nothing.
            logger.error("Failed to load test config file " + TEST_CONFIG_FILE, ex);
        }
        return properties;
    }

    private static String getString(String key, String defaultValue) {
        String value = inMemoryProperties.getProperty(key);
        if( value != null ) {
            return value;
        }
        // Reached only when no in-memory override exists, and it re-reads the file each time.
        Properties properties = getProperties();
        value = properties.getProperty(key);
        return value != null ? value : defaultValue;
    }

    /**
     * e.g. a file value "30" gives 30; "thirty" is logged as an error and gives defaultValue.
     */
    private static Integer getInteger(String key, Integer defaultValue) {
        String textValue = getString(key, null);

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
     * Mirrors getInteger; any text other than "true" (case-insensitive) gives false, not the
     * default.
     */
    private static boolean getBoolean(String key, boolean defaultValue) {
        String textValue = getString(key, null);

        if (textValue == null) {
            logger.debug("Entry for " + key + " not found. Using default value " + defaultValue);
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(textValue);
        } catch (NumberFormatException ex) {
            logger.error(String.format("Entry found for %s has illegal value (%s).  Using default value %d", key,
                    textValue, defaultValue));
            return defaultValue;
        }
    }

    public static int getSfrmPollIntervalSeconds(int defaultPollIntervalSeconds) {
        // The default is a primitive, so the boxed result is never null and unboxes without error.
        return getInteger(SFRM_FAKE_POLL_INTERVAL_SECONDS, defaultPollIntervalSeconds);
    }

    public static void setSfrmPollIntervalSeconds(int fakePollIntervalSeconds) {
        // Stored as decimal text so getInteger can parse it back unchanged.
        setInMemoryProperty(SFRM_FAKE_POLL_INTERVAL_SECONDS, Integer.toString(fakePollIntervalSeconds));
    }

    public static String getSfrmSsmcRecommendedVersion(String defaultSsmcRecommendedVersion) {
        return getString(SFRM_FAKE_SSMC_RECOMMENDED_VERSION, defaultSsmcRecommendedVersion);
    }

    public static void setSfrmSsmcRecommendedVersion(String fakeSsmcRecommendedVersion) {
        // A null argument clears the override rather than storing null.
        setInMemoryProperty(SFRM_FAKE_SSMC_RECOMMENDED_VERSION, fakeSsmcRecommendedVersion);
    }

    public static String getSfrmArrayRecommendedVersion(String defaultArrayRecommendedVersion) {
        return getString(SFRM_FAKE_ARRAY_RECOMMENDED_VERSION, defaultArrayRecommendedVersion);
    }

    public static void setSfrmArrayRecommendedVersion(String fakeArrayRecommendedVersion) {
        setInMemoryProperty(SFRM_FAKE_ARRAY_RECOMMENDED_VERSION, fakeArrayRecommendedVersion);
    }

    public static String getSfrmSpRecommendedVersion(String defaultSpRecommendedVersion) {
        return getString(SFRM_FAKE_SP_RECOMMENDED_VERSION, defaultSpRecommendedVersion);
    }

    public static void setSfrmSpRecommendedVersion(String fakeSpRecommendedVersion) {
        setInMemoryProperty(SFRM_FAKE_SP_RECOMMENDED_VERSION, fakeSpRecommendedVersion);
    }

    public static int getSessionsCountPollIntervalSeconds(int defaultPollIntervalSeconds) {
        return getInteger(SESSIONS_COUNT_FAKE_POLL_INTERVAL_SECONDS, defaultPollIntervalSeconds);
    }

    public static void setSessionsCountPollIntervalSeconds(int fakePollIntervalSeconds) {
        setInMemoryProperty(SESSIONS_COUNT_FAKE_POLL_INTERVAL_SECONDS, Integer.toString(fakePollIntervalSeconds));
    }

    private static void setInMemoryProperty(String key, String value) {
        // Properties is a Hashtable and rejects null values, so null is mapped to removing the
        // key.
        if( value == null ) {
            inMemoryProperties.remove(key);
        } else {
            inMemoryProperties.put(key, value);
        }
    }
}
