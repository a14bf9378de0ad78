package com.zennoro.inform.util;

import com.hp.tpd.share.ServerConfig;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterResolution;

public class TPDSysReporterUtil {

    public static int getChartUpdateFrequency( TPDSysReporterResolution resolution ) {
        // Any resolution other than the three below uses the hourly setting, default 1800 seconds.
        int updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.hourlyUpdateFrequency",
                Integer.valueOf( 1800 ) );
        if ( resolution.equals( TPDSysReporterResolution.HIRES ) ) {
            updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.hiresUpdateFrequency",
                    Integer.valueOf( 900 ) );
        } else if ( resolution.equals( TPDSysReporterResolution.HOURLY ) ) {
            updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.hourlyUpdateFrequency",
                    Integer.valueOf( 1800 ) );
        } else if ( resolution.equals( TPDSysReporterResolution.DAILY ) ) {
            updateFrequencyInSeconds = ServerConfig.getValueAsInteger( "sr.cache.dailyUpdateFrequency",
                    Integer.valueOf( 14400 ) );
        }

        return updateFrequencyInSeconds;
    }
}
