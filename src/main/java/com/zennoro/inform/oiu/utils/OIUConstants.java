/*
 * Application-wide names: configuration and mapping file names, the trust store and security
 * directory names, a host name prefix, and the application name and version string.
 */
package com.zennoro.inform.oiu.utils;

/**
 * Class containing constants to be used throughout the application.
 *
 */
public class OIUConstants {

    public static final String APP_CONFIG = "applicationConfig.properties";
    public static final String PRODUCT_NAME = "online import utility";
    public static final String HOST_OS_PERSONAMAPPING = "HostOS_PersonaMapping.xml";
    
    public static final String CONFIG_PROPERTY="configurable.properties";
    /**
     * Ends in an underscore, ready for a name to be appended.
     */
    public static final String OIU_INFORM_HOST_NAME_PREFIX= "SSMC_OIU_";
    
    public static final String OIU_KEYSTORE_NAME ="OIU-MC-TrustStore";
    public static final String OIU_SECURITY_DIR = "oiu";
    
    public final static String APP_NAME = "OIU";
    public final static String APP_VERSION = "3.0.0";

}
