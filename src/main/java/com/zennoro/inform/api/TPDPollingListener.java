package com.zennoro.inform.api;

/**
 * Callback for polling start and stop on a storage system.
 */
public interface TPDPollingListener {

    /**
     * Polling started
     * 
     * @param _ss
     */
    void pollingStarted(String _ss);

    /**
     * Polling stopped
     * 
     * @param _ss
     */
    void pollingStopped(String _ss);

}
