/*
 * Defines default constants for SR lease periods, update frequencies and cache limits, and
 * inherits every static settings accessor from ServerConfig. Several cache limits are derived from
 * DEFAULT_MAX_TASKS, so changing that constant changes them too.
 */
package com.hp.tpd.share;

public class SrServerConfig extends ServerConfig {
    public static final String DEFAULT_SR_FROM_ADDRESS = "sr@example.com";
    public static final int DEFAULT_SR_HIRES_LEASE_PERIOD = 3600;
    public static final int DEFAULT_SR_HOURLY_LEASE_PERIOD = 21600;
    public static final int DEFAULT_SR_DAILY_LEASE_PERIOD = 129600;
    public static final int DEFAULT_SR_IO_DENSITY_LEASE_PERIOD = 21600;
    public static final int DEFAULT_SR_TEMP_LEASE_PERIOD = 600;
    public static final int DEFAULT_SR_SYSTEM_LEASE_PERIOD = 999;

    public static final int DEFAULT_SR_HIRES_UPDATE_FREQUENCY = 900;
    public static final int DEFAULT_SR_HOURLY_UPDATE_FREQUENCY = 1800;
    public static final int DEFAULT_SR_DAILY_UPDATE_FREQUENCY = 14400;
    public static final int DEFAULT_SR_TEMP_UPDATE_FREQUENCY = 700;
    public static final int DEFAULT_SR_IO_DENSITY_UPDATE_FREQUENCY = 1800;

    // the following values are the maximum number of cached SR reports to store in SR cache at a time
    public static final int DEFAULT_SR_MAX_HIRES_CACHED_REPORTS = DEFAULT_MAX_TASKS;
    public static final int DEFAULT_SR_MAX_HOURLY_CACHED_REPORTS = DEFAULT_MAX_TASKS;
    public static final int DEFAULT_SR_MAX_DAILY_CACHED_REPORTS = DEFAULT_MAX_TASKS;
    /**
     * 100 * 5 = 500 with the inherited DEFAULT_MAX_TASKS of 100.
     */
    public static final int DEFAULT_SR_MAX_IO_DENSITY_CACHED_REPORTS = DEFAULT_MAX_TASKS * 5;
    public static final int DEFAULT_SR_MAX_TEMP_CACHED_REPORTS = 256;
    public static final int DEFAULT_SR_MAX_SYSTEM_CACHED_REPORTS = 640;
    
    /**
     * 100 * 3 = 300, also tied to DEFAULT_MAX_TASKS.
     */
    public static final int DEFAULT_SR_MAX_REGULAR_CACHED_REPORTS = DEFAULT_MAX_TASKS * 3;

    public static final int DEFAULT_SR_CACHE_EVICTION_INTERVAL = 2;
    
}
