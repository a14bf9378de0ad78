/*
 * Returns the chart update frequency, in seconds, for a System Reporter resolution. It reads a
 * per-resolution key from the server configuration and falls back to a built-in default when the
 * key is not set.
 */
package com.zennoro.inform.util;

import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.SrServerConfig;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterResolution;

public class TPDSysReporterUtil {

    public static int getChartUpdateFrequency( TPDSysReporterResolution resolution ) {
        // The hourly setting is the starting value, so any resolution other than HIRES, HOURLY or
        // DAILY gets the hourly frequency.
        int updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.hourlyUpdateFrequency",
                Integer.valueOf( SrServerConfig.DEFAULT_SR_HOURLY_UPDATE_FREQUENCY ) );
        // resolution must be non-null, because equals is called on it.
        if ( resolution.equals( TPDSysReporterResolution.HIRES ) ) {
            updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.hiresUpdateFrequency",
                    Integer.valueOf( SrServerConfig.DEFAULT_SR_HIRES_UPDATE_FREQUENCY ) );
        } else if ( resolution.equals( TPDSysReporterResolution.HOURLY ) ) {
            updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.hourlyUpdateFrequency",
                    Integer.valueOf( SrServerConfig.DEFAULT_SR_HOURLY_UPDATE_FREQUENCY ) );
        } else if ( resolution.equals( TPDSysReporterResolution.DAILY ) ) {
            updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.dailyUpdateFrequency",
                    Integer.valueOf( SrServerConfig.DEFAULT_SR_DAILY_UPDATE_FREQUENCY ) );
        }

        return updateFrequencyInSeconds;
    }
}
