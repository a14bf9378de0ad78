package com.zennoro.inform.comm.tcl.event;

import com.hp.tpd.share.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Abstract class that provides method for registering a listener for differential change
 * events. 
 *
 */
public abstract class TPDEventsConnector implements Runnable {
    protected Logger logger = null;
    private List<TPDInternalEventsListener> listeners = null;
    /**
     * A read-write lock lets notifications share the listener list while add and remove take
     * exclusive access.
     */
    private ReadWriteLock listenersLock = null;

    protected boolean done = false;
    protected Thread thread = null;

    // Used to log all of the events - debug level
    private static final Logger eventsLogger = Logger.getLogger("EventsLog");

    static {
        // The header row is written once when the class loads, before any event lines in this log.
        if(eventsLogger.isDebugEnabled()) {
            eventsLogger.debug(TPDRefreshEvent.getLogHeaders());
        }
    }

    /**
     * Default constructor
     */
    protected TPDEventsConnector() {
        logger = Logger.getLogger(getClass().getName());
        listeners = new ArrayList<TPDInternalEventsListener>();
        listenersLock = new ReentrantReadWriteLock();
    }
    
    /**
     * Register an events listener to receive events.
     * @param listener listener to receive events
     */
    public void addListener(TPDInternalEventsListener listener) {
    	listenersLock.writeLock().lock();
    	try {
    		listeners.add(listener);
    	} finally {
    		listenersLock.writeLock().unlock();
    	}
    }
    
    /**
     * De-register an events listener.
     * @param listener listener to stop receiving events
     */
    public void removeListener(TPDInternalEventsListener listener) {
    	listenersLock.writeLock().lock();
    	try {
    		listeners.remove(listener);
    	} finally {
    		listenersLock.writeLock().unlock();
    	}
    }
    
    /**
     * Starts the flow of events.
     */
    abstract public void startCollection();

    /**
     * Stops the events in the background as well as removing all listeners.
     */
    abstract public void stopCollection();

    /**
     * Returns true if the collector thread is running, and false otherwise.
     */
    public boolean isActive() {
        return !done;
    }
    
    /**
     * Used to notify all listeners of the events
     * @param events events to send to listeners
     */
    protected void notify(List<TPDRefreshEvent> events) {
    	// This checks the list without the lock. An empty list or empty events skips all logging
    	// as well as delivery.
    	if (listeners == null || listeners.isEmpty()) {
    		return;
    	}
    	
    	if (events == null || events.isEmpty()) { 
    		return;
    	}
	
		// One timestamp is taken for the batch and used in the banner.
		Date now = new java.util.Date();
    	if (logger.isDebugEnabled()) {
	
		    logger.debug("********** RECEIVED " + events.size() + " EVENTS: " + now + "************");

		    for (TPDRefreshEvent event : events) {
			    logger.debug("EVENT: " + event.toString());
		    }
			
		    logger.debug("************************************************************");
	    }

        if(eventsLogger.isDebugEnabled()) {
            // One formatted line per event, matching the column layout written by the static
            // header.
            events.forEach(e -> eventsLogger.debug(e.getLogString()));
        }

        // The read lock is held while the listener list is copied; listeners run on the copy, so
        // they may add or remove listeners from within their callback.
        List<TPDInternalEventsListener> snapshot;
        listenersLock.readLock().lock();
        try {
            snapshot = new ArrayList<TPDInternalEventsListener>(listeners);
        } finally {
            listenersLock.readLock().unlock();
        }
        for (TPDInternalEventsListener listener : snapshot) {
            // Every listener gets the same list instance.
            listener.newEvents(events);
        }
    }
}
