package com.zennoro.inform.util;

import com.hp.tpd.share.logger.Logger;

import java.util.concurrent.TimeUnit;

public abstract class TPDPeriodicJob extends TPDJob {

    protected static final Logger logger = Logger.getLogger(TPDPeriodicJob.class);

    /**
     * Used as the period.
     */
    public abstract int getInterval();
    public abstract TimeUnit getIntervalUnits();

    @Override
    public void run() {
        try {
            super.run();
        } catch (Exception ex) {
            // TPDJob.run has already logged it; it is not rethrown because the executor stops
            // running a periodic task once it throws
        }
    }
}
