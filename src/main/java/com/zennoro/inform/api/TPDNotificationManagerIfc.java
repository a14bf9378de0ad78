package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;

import java.util.List;

/**
 * Provides a means for callers to subscribe to notifications. Results of operations via notifications
 * must be performed on the client side, e.g. browser.
 * 
 * 
 */
public interface TPDNotificationManagerIfc {

    /**
     * Add notification listener for a given typeName
     * 
     * @param _lsn
     * @param _notType
     */
    void addNotificationListener(TPDNotificationListener _lsn, TPDNotificationType _notType);

    /**
     * Add notification listener for a given typeName
     * 
     * @param _lsn
     * @param _notType
     * @param _subTypes
     */
    void addNotificationListener(TPDNotificationListener _lsn, TPDNotificationType _notType, TPDNotificationSubType[] _subTypes);

    /**
     * Removes a specified notification listener object
     * 
     * @param _lsn
     */
    void removeNotificationListener(TPDNotificationListener _lsn);

    /**
     * Removes all notification listener objects
     */
    void removeNotificationListeners();

    /**
     * Searches the repository for an object using the object ID
     * 
     * @param id
     * @return
     */
    <T extends TPDBaseObject> T getObject(String id);

    /**
     * Returns a list of alerts mapped for the specified object
     * 
     * @param mappedTo
     * @return
     */
    List<TPDAlert> getMappedAlerts(TPDBaseObject mappedTo, boolean resolved);

    /**
     * Resolves the storage array an object belongs to; returned as a base object.
     */
    TPDBaseObject getStorageArray(TPDBaseObject base);

    /**
     * Determine if initial list of data has been retrieved based on the specified storage system
     * 
     * @param _storageArray
     * @return
     */
    boolean isInitialDataLoadComplete(TPDStorageArray _storageArray) throws TPDException;

    /**
     * Returns true if an initial data load is complete
     */
	boolean isAnyInitialDataLoadComplete() throws TPDException;

    /**
     * Provides the ability for a returning listener for load completion
     * 
     * @param _listener
     */
    void addLoadListener(TPDLoadListener _listener);

    /**
     * Remove a load listener from the collection
     * 
     * @param _listener
     */
    void removeLoadListener(TPDLoadListener _listener);

}
