/*
 * Adds array scoping to periodic jobs: runs are skipped while polling is off for the array, and
 * the array UID is put into the thread context.
 */
package com.zennoro.inform.util;

import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;

public abstract class TPDPeriodicArrayJob extends TPDPeriodicJob {

    public abstract String getArrayUID();

    @Override public void run() {
        // A skipped run returns before TPDJob does its timing, renaming and context setup.
        if (!TPDEventsHandler.getInstance().getPollState(getArrayUID())) {
            logger.debug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Skipping poll job due to poll state, job = " + this.getClass().getSimpleName());
            return;
        }
        super.run();
    }

    @Override
    protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
        context.arrayUID = getArrayUID();
        return context;
    }
}
