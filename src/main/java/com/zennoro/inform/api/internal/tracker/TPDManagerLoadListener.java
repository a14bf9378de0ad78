package com.zennoro.inform.api.internal.tracker;

/**
 * This interface is used to listen to initial load event of various data types loaded by
 * different managers
 * 
 *
 */
public interface TPDManagerLoadListener {

    /**
     * This method should return the manager type to which this listener is to be added
     */
    TPDManagerType getLoadType();

    /**
     * This method is used to notify the manager type returned by the getLoadType() and arrayUID
     * whose initial data load is complete
     * 
     * @param arrayUID
     */
    void initialDataLoaded(String arrayUID);
}
