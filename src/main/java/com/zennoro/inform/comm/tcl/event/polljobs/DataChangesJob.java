/*
 * Base for periodic jobs that poll one array through a Tcl command, compare the result with the
 * copy held by the array's data changes tracker, and turn the differences into refresh events.
 * Subclasses supply pollFreshData and postCompareProcessing. _run checks the events handler's poll
 * state and, when polling, marks the poller active and calls executeCompare. That method keys
 * cached and polled objects according to the key type, diffs the two maps into ADD, REMOVE and
 * MODIFY events, replaces the cache, passes the events on and then calls the subclass hook.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEventComponent;
import com.zennoro.inform.comm.tcl.event.TPDRefreshType;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.util.TPDPeriodicArrayJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class DataChangesJob extends TPDPeriodicArrayJob {
    protected String arrayUID = null;
    private int interval = -1;
    private TimeUnit intervalUnits = null;
    private TPDDataChangesTracker.DataChangesType dataChangesType = null;
    private TPDEventComponentType compType = null; // component type for building
                                                   // events
    private String tclInterfaceName = null; // tcl interface for dynamically
                                            // translating objects
    private String[] tclKeyProperties = null; // tcl data object fields that
                                              // identify objects
    private KeyType keyType = null;

    /**
     * HASH combines the string values of every key property. ID, BIG_ID and NAME read one key
     * property. ATOMIC_ID uses the object's position in the list. ARRAY_ID skips per-object
     * matching and reports one change for the array.
     */
    public enum KeyType {
        HASH, ID, BIG_ID, NAME, ATOMIC_ID, ARRAY_ID
    }

    protected DataChangesJob(final String arrayUID, final int interval, final TimeUnit intervalUnits,
            final TPDDataChangesTracker.DataChangesType dataChangesType, final TPDEventComponentType compType,
            final String tclInterfaceName, final String[] tclKeyProperties, final KeyType keyType) {
        this.arrayUID = arrayUID;
        this.interval = interval;
        this.intervalUnits = intervalUnits;
        this.dataChangesType = dataChangesType;
        this.compType = compType;
        this.tclInterfaceName = tclInterfaceName;
        this.tclKeyProperties = tclKeyProperties;
        this.keyType = keyType;
        // The single-property key types are checked at construction, so a misconfigured subclass
        // fails before any polling happens.
        if ((keyType == KeyType.ID || keyType == KeyType.NAME || keyType == KeyType.BIG_ID)
                && !(tclKeyProperties.length == 1)) {
            throw new RuntimeException("Invalid number of key properties, expected 1, got " + tclKeyProperties.length);
        }
    }

    protected DataChangesJob(final String arrayUID, final int interval, final TimeUnit intervalUnits,
            final TPDDataChangesTracker.DataChangesType dataChangesType, final TPDEventComponentType compType) {
        // Defaults to ATOMIC_ID keying.
        this(arrayUID, interval, intervalUnits, dataChangesType, compType, KeyType.ATOMIC_ID);
    }

    protected DataChangesJob(final String arrayUID, final int interval, final TimeUnit intervalUnits,
            final TPDDataChangesTracker.DataChangesType dataChangesType, final TPDEventComponentType compType,
            final KeyType keyType) {
        // Passes no interface name or key properties, which ATOMIC_ID and ARRAY_ID keying never
        // read.
        this(arrayUID, interval, intervalUnits, dataChangesType, compType, null, null, keyType);
    }

    @Override
    public String getArrayUID() {
        return this.arrayUID;
    }

    @Override
    public int getInterval() {
        return this.interval;
    }

    @Override
    public TimeUnit getIntervalUnits() {
        return this.intervalUnits;
    }

    protected TPDDataChangesTracker.DataChangesType getDataChangesType() {
        return this.dataChangesType;
    }

    protected TPDEventComponentType getCompType() {
        return this.compType;
    }

    @Override
    public void _run() {
        // While polling is on, each run marks this data type's poller active before comparing. An
        // invalid array state is handed to that exception's static handler instead of escaping the
        // job.
        if (isPoll()) {
            getDataChangesTracker().setPollerActive(this.dataChangesType);
            try {
                executeCompare();
            } catch (TPDInvalidArrayStateException e) {
                TPDInvalidArrayStateException.handleException(e);
            }
        }
        else {
            // With polling off, the poller for this data type is marked inactive, provided the
            // array has a tracker.
            if (!TPDEventsHandler.getInstance().getPollState(this.arrayUID)) {
                final TPDDataChangesTracker dataChangesTracker = getDataChangesTracker();
                if (dataChangesTracker != null) {
                    dataChangesTracker.setPollerInactive(this.dataChangesType);
                }
            }
        }
    }

    /**
     * Returns true only when a change was detected and its events were passed on; in every other
     * case it returns false and leaves the cache untouched.
     */
    protected boolean executeCompare() {
        // A null result means nothing could be read, so no comparison happens.
        final List<TclObjectList> polledTclObjectsList = pollFreshData();
        if (polledTclObjectsList != null) {
            final TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory.getInstance()
                    .getIfcTracker(this.arrayUID);
            final TPDDataChangesTracker dataTracker = getDataChangesTracker();
            // Per-object comparison runs only when both trackers exist and isDataChanged reports a
            // change for this data type.
            if ((ifcTracker != null) && (dataTracker != null)
                    && dataTracker.isDataChanged(this.dataChangesType, polledTclObjectsList)) {
                // we have changed data check with the last cached result for
                // change events
                // execute comparison and generate events as necessary
                final List<TPDRefreshEvent> refreshEvents = new ArrayList<>();
                // The event carries the connector's array ID as its object ID.
                if (this.keyType == KeyType.ARRAY_ID) {
                    // this means its a change on something on the
                    // array, simply
                    // create a generic modify event
                    refreshEvents
                            .add(makeRefreshEvent(TPDRefreshType.MODIFY, Long.valueOf(getConnector().getArrayID())));
                }
                else {
                    // build a map of UID to TclObjectList
                    // -- finds if any UIDs are missing by using a hash
                    // map
                    final Map<Object, TclObjectList> cachedObjectsMap = buildIdToObjectListMap(ifcTracker,
                            dataTracker.getCachedData(this.dataChangesType));
                    final Map<Object, TclObjectList> polledObjectsMap = buildIdToObjectListMap(ifcTracker,
                            polledTclObjectsList);
                    // iterate through cached objects, and look for a
                    // match in datachanges data
                    cachedObjectsMap.forEach((cachedID, cachedObject) -> {
                        // Matched keys are removed from the polled map so that what remains
                        // afterwards is exactly the new objects. Example: cached keys {1,2,3} and
                        // polled keys {2,3,4} give REMOVE for 1, a hash comparison for 2 and 3,
                        // and ADD for 4.
                        final Object polledObject = polledObjectsMap.remove(cachedID);
                        if (polledObject == null) {
                            refreshEvents.add(makeRefreshEvent(TPDRefreshType.REMOVE, cachedID));
                        }
                        else {
                            // compare the hash codes the data tracker builds
                            // for the cached and the polled object
                            if (!StringUtils.equals(dataTracker.buildHashCode(cachedObject),
                                    dataTracker.buildHashCode((TclObjectList) polledObject))) {
                                refreshEvents.add(makeRefreshEvent(TPDRefreshType.MODIFY, cachedID));
                            }
                        }
                    });
                    // anything that is left in the polled data is a NEW
                    // item
                    if (!polledObjectsMap.isEmpty()) {
                        polledObjectsMap.keySet().forEach(polledID -> refreshEvents
                                .add(makeRefreshEvent(TPDRefreshType.ADD, polledID)));
                    }
                }
                // change cache immediately to new data
                dataTracker.setCachedData(this.dataChangesType, polledTclObjectsList);
                // The list can be empty when isDataChanged reported a change but no object-level
                // difference was found; it is still passed on.
                passEventsToHandler(refreshEvents);

                // The subclass hook runs only after a detected change.
                postCompareProcessing();
                return true;
            }
        }
        return false;
    }

    protected abstract List<TclObjectList> pollFreshData();

    protected abstract void postCompareProcessing();

    protected TPDDataChangesTracker getDataChangesTracker() {
        return TPDTclDataTrackerFactory.getInstance().getDataChanges(this.arrayUID);
    }

    protected TPDTclInterfaceDataTracker getInterfaceDataTracker() {
        return TPDTclDataTrackerFactory.getInstance().getIfcTracker(getArrayUID());
    }

    protected TPDConnector getConnector() {
        return TPDConnectorFactory.getInstance().getConnector(this.arrayUID);
    }

    /**
     * Returns null when the array has no connector.
     */
    protected TPDCommInfo getCommInfo() {
        final TPDConnector connector = getConnector();
        if (connector == null) {
            return null;
        }
        connector.getArrayUID();
        return connector.getCommInfo();
    }

    /**
     * Objects that share a key collapse into one entry: HashMap.put keeps the later object.
     */
    private Map<Object, TclObjectList> buildIdToObjectListMap(final TPDTclInterfaceDataTracker ifcTracker,
            final List<TclObjectList> tclObjectLists) {
        final Map<Object, TclObjectList> idToObjectList = new HashMap<>();
        if (tclObjectLists == null) {
            return idToObjectList;
        }
        // Keys are list positions, so this counter must advance once per object.
        long atomicID = 0; // must be manually incremented if using atomic ids
        for (final TclObjectList tclObjectList : tclObjectLists) {
            if (this.keyType == KeyType.HASH) {
                final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
                for (final String tclKeyProperty : this.tclKeyProperties) {
                    hashCodeBuilder.append(TclXlatUtil.getString(ifcTracker, tclObjectList,
                            this.tclInterfaceName, tclKeyProperty));
                }
                // The integer from HashCodeBuilder is widened to a Long key.
                idToObjectList.put(hashCodeBuilder.build().longValue(), tclObjectList);
            }
            else if (this.keyType == KeyType.ID) {
                idToObjectList.put(
                        TclXlatUtil.getLong(ifcTracker, tclObjectList, this.tclInterfaceName,
                                this.tclKeyProperties[0]),
                        tclObjectList);
            }
            else if (this.keyType == KeyType.BIG_ID) {
                idToObjectList.put(TclXlatUtil.getBigLong(ifcTracker, tclObjectList, this.tclInterfaceName,
                        this.tclKeyProperties[0]), tclObjectList);
            }
            else if (this.keyType == KeyType.NAME) {
                idToObjectList.put(
                        TclXlatUtil.getString(ifcTracker, tclObjectList, this.tclInterfaceName,
                                this.tclKeyProperties[0]),
                        tclObjectList);
            }
            else if (this.keyType == KeyType.ATOMIC_ID) {
                // Example: cached objects A, B and C get keys 0, 1 and 2. If A disappears, polled
                // B and C get keys 0 and 1. Key 2 becomes a REMOVE, and keys 0 and 1 become MODIFY
                // if their hashes differ from A and B.
                idToObjectList.put(new Long(atomicID), tclObjectList);
                atomicID++;
            }
        }
        return idToObjectList;
    }

    private boolean isPoll() {
        return TPDEventsHandler.getInstance().getPollState(this.arrayUID);
    }

    /**
     * Builds a data-change event with the current time and a single component of this job's type.
     */
    protected TPDRefreshEvent makeRefreshEvent(TPDRefreshType type,
            Object objectID) {
        final TPDRefreshEvent refreshEvent = new TPDRefreshEvent(this.arrayUID);
        refreshEvent.setDataChange(true);
        refreshEvent.setType(type);
        refreshEvent.setCreateDate(Calendar.getInstance().getTime());
        final TPDRefreshEventComponent refreshEventComp = new TPDRefreshEventComponent();
        refreshEventComp.setType(this.compType);
        // NAME keys are Strings and go into the component name; every other key type is stored as
        // an ID string via toString.
        if (this.keyType == KeyType.NAME) {
            refreshEventComp.setName((String) objectID);
        }
        else {
            refreshEventComp.setID(objectID.toString());
        }
        final List<TPDRefreshEventComponent> list = new ArrayList<>();
        list.add(refreshEventComp);
        refreshEvent.setComponents(list);
        return refreshEvent;
    }

    protected void passEventsToHandler(List<TPDRefreshEvent> refreshEvents) {
        TPDEventsHandler.getInstance().newEvents(refreshEvents);
    }

    /**
     * Returns null when there is no connector, no response, or a response whose state is not OK.
     * Otherwise it returns the response's object list.
     */
    public static List<TclObjectList> getDataFromArray(final TPDConnector connector,
            final TclServerCommand tclCommand) {
        if (connector == null) {
            return null;
        }
        final TPDCliResponse response = connector.sendCommandQuiet(tclCommand);
        if (response == null || !response.isStateOK()) {
            return null;
        }
        return response.getObjectsList();
    }
}
