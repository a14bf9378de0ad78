package com.zennoro.inform.util;

import com.hp.tpd.share.logger.Logger;

import java.util.concurrent.TimeUnit;

public abstract class TPDPeriodicJob extends TPDJob {

    protected static final Logger logger = Logger.getLogger(TPDPeriodicJob.class);

    /**
     * Used as the period and, after a failure, as the delay before the job is scheduled again.
     */
    public abstract int getInterval();
    public abstract TimeUnit getIntervalUnits();

    @Override
    public void run() {
        try {
            super.run();
        } catch (Exception ex) {
            // the executor stops running a periodic task once it throws, so schedule it again
            TPDJobScheduler.getInstance().schedulePeriodic(this, getInterval());
            throw ex;
        }
    }
}
