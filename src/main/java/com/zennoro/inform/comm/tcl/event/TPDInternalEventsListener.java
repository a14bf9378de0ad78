package com.zennoro.inform.comm.tcl.event;

import java.util.List;

/**
 * Interface for being notified of events.
 * 
 */
public interface TPDInternalEventsListener {
    
    /**
     * Receives the list of refresh events
     * @param events the list of refresh events
     */
    public void newEvents(List<TPDRefreshEvent> events);

}
