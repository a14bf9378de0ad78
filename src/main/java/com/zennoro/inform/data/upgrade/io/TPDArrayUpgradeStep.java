/*
 * Tracks one named step of an upgrade run and its state, logging each state change and stamping
 * the time it happened. A step starts PENDING, and inFinalState tells callers whether it has left
 * the pending, running and paused states.
 */
package com.zennoro.inform.data.upgrade.io;

import com.hp.tpd.share.logger.Logger;

public class TPDArrayUpgradeStep {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeStep.class);

    public enum ID {
        INIT, PRE_CHECK, PKG_DIST, APPLY_PATCH, REVERT_PATCH, REBOOT_NODES, FINISH, POST_UPGRADE, POST_CHECK, ADMITHW,
        REVERT_NODES, ABORT_UPGRADE
    }

    public enum State {
        PENDING, RUNNING, PAUSED, COMPLETED, FAILED, SKIPPED, STOPPING, STOPPED, PREVIOUS_RUN
    }

    private ID id;
    private State state;
    private long lastUpdated;

    /**
     * A lastUpdated of 0 means the state has not been set since construction.
     */
    public TPDArrayUpgradeStep(ID id) {
        this.id = id;
        this.state = State.PENDING;
        this.lastUpdated = 0;
    }

    public ID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    /**
     * With trace logging on, the log entry carries a stack trace from a throwaway exception that
     * shows which caller changed the state.
     */
    public void setState(State state) {
        if (logger.isTraceEnabled()) {
            logger.trace("Setting step " + id + " to " + state, new Exception("Trace"));
        } else {
            logger.info("Setting step " + id + " to " + state);
        }
        this.state = state;
        this.lastUpdated = System.currentTimeMillis();
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Every state other than PENDING, RUNNING and PAUSED counts as final, STOPPING included.
     */
    public boolean inFinalState() {
        if (state == State.PENDING || state == State.RUNNING || state == State.PAUSED) {
            return false;
        }
        return true;
    }
}
