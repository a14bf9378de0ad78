package com.zennoro.inform.api;

import com.zennoro.inform.data.exception.TPDException;

/**
 * Controls polling and auto-refresh of storage systems.
 */
public interface TPDPollingManagerIfc {

    /**
     * Add polling listener
     * 
     * @param _lsn
     * @throws TPDException
     */
    void addListener(TPDPollingListener _lsn) throws TPDException;

    /**
     * Force polling for the storage system with specified UID
     * 
     * @param arrayUID
     * @throws TPDException
     */
    void pollNow(String arrayUID) throws TPDException;

    /**
     * Returns true if polling is actively running
     * 
     * @return true if polling is actively running, otherwise false
     */
    boolean isAutoRefreshActive() throws TPDException;

    /**
     * Start auto-refresh.
     * 
     * @throws TPDException
     *             if unable to start
     */
    void startAutoRefresh() throws TPDException;

    /**
     * Stop auto-refresh.
     * 
     * @throws TPDException
     *             if unable to stop
     */
    void stopAutoRefresh() throws TPDException;

}
