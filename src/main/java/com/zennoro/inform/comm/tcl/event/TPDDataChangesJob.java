package com.zennoro.inform.comm.tcl.event;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.util.TPDPeriodicArrayJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Abstract class for data data changes job
 * Checks and emits the events for a particular data job
 */

@Deprecated
public abstract class TPDDataChangesJob extends TPDPeriodicArrayJob {
    protected String arrayUID = null;
    protected TPDEventComponentType compType;
    /**
     * Stays -1 only if a subclass passes -1. The value is read in the units given by
     * getIntervalUnits.
     */
    protected int interval = -1;
    protected Logger logger;
    
    /**
     * Default constructor
     * @param arrayUID UID for the system that this collection job relates to
     * @param interval interval between each data collection
     * @param compType component type of the events made by this job
     */    
    protected TPDDataChangesJob(String arrayUID, int interval, TPDEventComponentType compType) { 
        this.arrayUID = arrayUID;
	    this.interval = interval;
        this.compType = compType;
	    // getClass() makes log output carry the concrete subclass name.
	    logger = Logger.getLogger(getClass());
	}
	
    /**
     * Default constructor
     * @param arrayUID UID for the system that this collection job relates to
     * @param interval interval between each data collection
     */    
    protected TPDDataChangesJob(String arrayUID, int interval) { 
        this(arrayUID, interval, null);
    }
    
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getInterval() {
		return interval;
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TimeUnit getIntervalUnits() {
	    // The interval is always read as seconds.
	    return TimeUnit.SECONDS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getArrayUID() {
		return arrayUID;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean isPoll()  {
		// Both this and isFinished look up state by arrayUID in the shared TPDEventsHandler.
		return TPDEventsHandler.getInstance().getPollState(arrayUID);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean isFinished()  {
		return TPDEventsHandler.getInstance().isFinished(arrayUID);
	}
	
    /**
     * Make any required refresh events resulting
     * from the comparison of the data collected at this poll
     * (newObjects) and the data collected at the previous poll
     * (oldObjects).
     *
     * @param oldObjects the list of data as collected on the previous poll
     * @param newObjects the objects as collected on this poll
     * @param useID if true, the ID field of the map components will be included
     * @return the refresh events, empty if newObjects is null
     */
    protected <T extends TPDBaseObject> List<TPDRefreshEvent> makeRefreshEvents(List<T> oldObjects, List<T> newObjects, boolean useID) {
        List<TPDRefreshEvent> refreshEvents = new ArrayList<TPDRefreshEvent>();
        
        // A null new list means this poll collected nothing. No events are produced, so a failed
        // collection is never reported as everything being removed.
        if(newObjects == null) {
        	return refreshEvents;
        }

        // Objects are matched by UID across polls. A null old list, as on a first poll, is handled
        // by makeUidMap.
        Map<String, T> mapOldObjects = TPDMapUtil.makeUidMap(oldObjects);
        Map<String, T> mapNewObjects = TPDMapUtil.makeUidMap(newObjects);

        for(String oldUID: mapOldObjects.keySet()) {            
            T oldObject = mapOldObjects.get(oldUID);
            // remove, not get, so whatever is left in mapNewObjects after the loop is exactly the
            // set of new UIDs.
            T newObject = mapNewObjects.remove(oldUID);
            if(newObject == null) {
                // object has been deleted/removed since last poll
                TPDRefreshEvent refreshEvent = makeRefreshEvent(TPDRefreshType.REMOVE, oldObject, useID);
                refreshEvents.add(refreshEvent);
                continue;
            }
            
            // The MODIFY event names the old object. UIDs match here, so the two objects are the
            // same component.
            if(!oldObject.equalProperties(newObject)) {
                TPDRefreshEvent refreshEvent = makeRefreshEvent(TPDRefreshType.MODIFY, oldObject, useID);
                refreshEvents.add(refreshEvent);
            }
        }
        
        // Example: old {a,b} and new {b,c} with b changed gives REMOVE a, MODIFY b, then ADD c,
        // always in that order.
        if(!mapNewObjects.isEmpty()) {
        	for(Map.Entry<String, T> entry : mapNewObjects.entrySet()) {
                TPDRefreshEvent refreshEvent = makeRefreshEvent(TPDRefreshType.ADD, entry.getValue(), useID);
                refreshEvents.add(refreshEvent);
            }
        }
        
        return refreshEvents;
    }
    
    
    /**
     * Create and return a TPDRefreshEvent for the given refresh type and
     * object.
     *
     * @param type the refresh type to be used to initialize the event.
     * @param object the object to include in this event.
     * @param useID if true, then in the event component, the ID field will
     * be initialized from the object's ID, otherwise the Name field will be
     * initialized from the object's name.
     *
     * @return the refresh event.
     */
    protected TPDRefreshEvent makeRefreshEvent(TPDRefreshType type,
                                               TPDBaseObject object,
                                               boolean useID) {

        // Exactly one identifier is filled in. With useID the name is null, so the overload below
        // uses the ID.
        return makeRefreshEvent(type,
                                (useID ? null : object.getName()),
                                (useID ? object.getID() : -1L));
    }
    
    /**
     * Create and return a TPDRefreshEvent for the given refresh type,
     * component name, and component id.
     *
     * @param type the refresh type to use for initialization of the
     *             TPDRefreshEvent.
     * @param objectName the object name to use for the event, or null
     * @param objectID the object ID to use if objectName is null.
     *
     * @return the refresh event.
     */
    protected TPDRefreshEvent makeRefreshEvent(TPDRefreshType type,
                                               String objectName,
                                               long objectID) {

        // create the refresh event
        TPDRefreshEvent refreshEvent = new TPDRefreshEvent(arrayUID);
        refreshEvent.setDataChange(true);
        refreshEvent.setType(type);
        refreshEvent.setCreateDate(Calendar.getInstance().getTime());

        TPDRefreshEventComponent refreshEventComp = new TPDRefreshEventComponent();
        refreshEventComp.setType(compType);
        // A null name selects the ID path. The ID is stored as text, so -1 is written as "-1".
        if(objectName == null) {
            refreshEventComp.setID(String.valueOf(objectID));
        } else {
            refreshEventComp.setName(objectName);
        }

        // A new single-element list for each event, so no two events share a components list.
        List<TPDRefreshEventComponent> list = new ArrayList<TPDRefreshEventComponent>();
        list.add(refreshEventComp);
        refreshEvent.setComponents(list);
        
        return refreshEvent;
    }
    
	/**
	 * Makes a base modify refresh event
	 * @return modify refresh event with a single component of this job's component type
	 */
	protected TPDRefreshEvent makeRefreshEvent() {
        // Unlike the other overloads, this one sets no name or ID, only the component type.
        return TPDRefreshEvent.makeRefreshEvent(arrayUID, compType);
	}
	
    /**
     * Passes the given refresh events to the TPDEventsHandler
     * 
     * @param refreshEvents the refresh events to be passed to the refresh
     * handler.
     */
    protected void passEventsToHandler(List<TPDRefreshEvent> refreshEvents) {
    	TPDEventsHandler.getInstance().newEvents(refreshEvents);
    }

}
