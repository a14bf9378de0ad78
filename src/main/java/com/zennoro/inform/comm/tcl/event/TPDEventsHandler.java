/*
 * Collects change notifications for registered arrays, batches them per array and component type,
 * and pushes each batch to listeners once that component's data collection has had time to catch
 * up. Refresh events from newEvents or insertEvents go into an unbounded queue; the main thread
 * (run) drains it, turns each data-change event into TPDInternalEvents and merges them into
 * groupedEvents, keyed by array UID and component type. A separate DispatchThread wakes every two
 * seconds, removes the entries whose collection timing allows it, and hands them to every listener
 * unless that array is paused. Pollers report startedDataCollection and finishedDataCollection,
 * and those timestamps drive the dispatch decision and the ten-minute re-notification check.
 * addArray starts both threads and the array's poll jobs, and removeArray cancels the jobs, clears
 * per-array state and stops dispatch once no array remains.
 */
package com.zennoro.inform.comm.tcl.event;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.TPDEventsListener;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.event.polljobs.AfcStateChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.AuthConfigChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.CimConfigChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.FileChangesThread;
import com.zennoro.inform.comm.tcl.event.polljobs.FileQuotasPollJob;
import com.zennoro.inform.comm.tcl.event.polljobs.FpgCapacityPoll;
import com.zennoro.inform.comm.tcl.event.polljobs.HostPathChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.IscsiPortChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.PasswordLengthChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.QosChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.RcTargetChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.ServiceAlertsChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.ShowSrChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.SnmpConfigChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.SwitchesChangesThread;
import com.zennoro.inform.comm.tcl.event.polljobs.SystemParamsSourceJob;
import com.zennoro.inform.comm.tcl.event.polljobs.ThresholdAlertChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.VasaConfigChangesJob;
import com.zennoro.inform.comm.tcl.event.polljobs.WsapiConfigChangesJob;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.util.TPDJobScheduler;
import com.zennoro.inform.util.TPDStringUtil;
import com.zennoro.inform.util.TPDUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

/**
 * The singleton is also the main thread's Runnable: run() is the body of the queue-draining
 * thread, and newEvents is how pollers feed it.
 */
public class TPDEventsHandler implements TPDInternalEventsListener, Runnable {

    // lock to synchronize threads who will monitor for events and TPDEventListeners
    Object THREADS_LOCK = new Object();
    
    // Singleton behavior
    private static TPDEventsHandler instance = null;
    /**
     * Named "EventsThrottleLog" in the constructor, and shared by both threads and every public
     * entry point.
     */
    private Logger logger = null;

    // registered arrays
    private Map<String, String> uid2name = new HashMap<>();
    /**
     * Guards uid2name, a plain HashMap reached from caller threads, the main thread and the
     * dispatch thread; a UID counts as registered exactly while it has an entry, which is what
     * isFinished and hasAnyArrayName test.
     */
    private ReadWriteLock uid2nameLock = new ReentrantReadWriteLock();
    
    // Events MAP
    private ConcurrentMap<CompTypeKey, TPDInternalEvent> groupedEvents = 
            new ConcurrentHashMap<CompTypeKey, TPDInternalEvent>(100);

    // Main loop thread
    private Thread mainThread = null;
    /**
     * Volatile because addArray and removeArray flip it on caller threads while run() reads it at
     * the loop head and again right after waking from take().
     */
    private volatile boolean executing = false;
    /**
     * Seconds the main loop sleeps after each batch, so events arriving meanwhile pile up and are
     * picked up together by the next drainTo.
     */
    private static final long EventsPollSleepTime = 1;

    // Dispatch thread
    private DispatchThread dispatchThread = null;

    // Listeners
    private CopyOnWriteArraySet<TPDEventsListener> eventsListeners = new CopyOnWriteArraySet<TPDEventsListener>();

    // Incoming Queue
    private LinkedBlockingQueue<TPDRefreshEvent> incomingQueue = new LinkedBlockingQueue<TPDRefreshEvent>();
    /**
     * UID of the dummy event that stopExecuting queues only to wake a main thread blocked in
     * take().
     */
    private static final String END_QUEUE_UID = "END_###_QUEUE";

    // if any notifications should be paused for an array
    private ConcurrentMap<String, Boolean> pauseAllNotifications = new ConcurrentHashMap<>();

    // polling state
    private Map<String, Boolean> pollState = new HashMap<>();
    private ReadWriteLock pollStateLock = new ReentrantReadWriteLock();
    
    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized TPDEventsHandler getInstance() {
        if (instance == null) {
            instance = new TPDEventsHandler();
        }
        return instance;
    }

    private TPDEventsHandler() {
        // Both threads and all public methods write to this logger, so it is set before any thread
        // can start.
        logger = Logger.getLogger("EventsThrottleLog");
    }

////////////// START EXECUTING //////////////////////////////////

    public void addArray(final String arrayUID, final String arrayName, final long arrayID) {
        // Logging comes before the null check, so a null UID is still logged before being ignored.
        logger.info("Adding ARRAY = " + arrayUID + " : " + arrayName);

        if (arrayUID == null) {
            return; // nothing to do here
        }

        addArrayName(arrayUID, arrayName);
        // The flag is read before startExecuting runs; startExecuting only creates threads whose
        // fields are null, so calling it again while running adds no threads.
        boolean isStartExecution = !executing;

        if (isStartExecution) {
            startExecuting();
        }

        // Poll jobs are scheduled for every call, also for a UID that is already registered; the
        // name map simply keeps the latest name.
        startPollingThreads(arrayUID, arrayID);
    }

    public void removeArray(final String arrayUID) {
        // getArrayName is read before the null check; the HashMap tolerates a null key and yields
        // null here.
        logger.info("Removing ARRAY = " + arrayUID + " : " + getArrayName(arrayUID));

        if (arrayUID == null) {
            return; // nothing to do here
        }

        // Jobs are cancelled while the name is still registered, because stopPollingThreads logs
        // the name; the per-array stats are then cleared so a later re-add starts with empty
        // timings.
        stopPollingThreads(arrayUID);
        removeArrayName(arrayUID);
        removePollState(arrayUID);
        removeDataCollectionStats(arrayUID);

        // Only the dispatch thread and the main loop flag are stopped here; already grouped events
        // for other arrays do not exist since the map is empty.
        if (!hasAnyArrayName()) {
            // this means that there are no more arrays registered
            // need to shut down threads
            stopExecuting();
        }
    }

    /**
     * A set, so adding the same listener twice has no effect; copy-on-write lets the dispatch
     * thread iterate while listeners are added.
     */
    public void addListener(TPDEventsListener listener) {
        eventsListeners.add(listener);
    }

    private void startExecuting() {
        logger.info("START executing");
        // Set before the threads start so the new main thread's while (executing) check passes at
        // once.
        executing = true;

        synchronized (THREADS_LOCK) {
            // A main thread that is still winding down keeps this field non-null; in that case it
            // restarts itself at the end of run() because executing is true again.
            if (mainThread == null) {
                mainThread = new Thread(this, "TPDEventsHandler:startExecuting, mainThread");
                mainThread.start();
            }

            if (dispatchThread == null) {
                dispatchThread = new DispatchThread();
                dispatchThread.setName("TPDEventsHandler:startExecuting, dispatchThread");
                dispatchThread.start();
            }
        }
    }

    private void stopExecuting() {
        logger.debug("STOP executing");
        // Clearing the flag makes run() leave its loop after its next wake-up and stops nothing
        // already scheduled.
        executing = false;
        
        // When the queue already holds events, take() returns at once and the executing check
        // after drainTo ends the loop, so the sentinel is only needed for an empty queue.
        if (incomingQueue.isEmpty()) {
            // break out of queue.take()
            incomingQueue.add(new TPDRefreshEvent(END_QUEUE_UID));
        }

        synchronized (THREADS_LOCK) {
            // will be re-started by startExecuting when an array is added
            if (dispatchThread != null) {
                // finish() only clears the thread's flag; the thread ends after its current pass
                // and its sleep of up to two seconds, and a null field lets startExecuting create
                // a fresh one.
                dispatchThread.finish();
                dispatchThread = null;
            }
        }
    }

    /**
     * Marks the array as polling, then schedules each job only when its gate passes; most gates
     * need a non-null connector plus a TPDValidationUtil version check against that array.
     */
    public void startPollingThreads(String arrayUID, final long arrayID) {
        logger.info("START Polling threads for ARRAY = " + getArrayName(arrayUID));
        setPollState(arrayUID, true);

        TPDJobScheduler scheduler = TPDJobScheduler.getInstance();
        TPDConnector connector = TPDConnectorFactory.getInstance().getConnector(arrayUID);

        // The connector test is repeated in most gates so a missing connector skips almost every
        // job instead of failing inside it.
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, null, "2.3.1.150")) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new IscsiPortChangesJob(arrayUID), 1);
        }
        
        scheduler.schedulePeriodicArrayJobWithFixedDelay(new HostPathChangesJob(arrayUID), 2);
        
        // SystemParamsSourceJob is a one-time job and runs only when the connector reports default
        // system parameters.
        TPDArrayIdentifiersImpl arrayIdentifiers = connector != null ? connector.getArrayIdentifiers() : null;
        if (arrayIdentifiers!=null && arrayIdentifiers.isSystemParamsDefault()) {
        	scheduler.scheduleOnce(new SystemParamsSourceJob(arrayUID,arrayID));
        }
        
        boolean scheduleAuthConfigJob = false;
        // When this version check fails, the auth job needs a connector whose user has the "super"
        // role; when it passes, the job is scheduled even without a connector.
        if (!TPDValidationUtil.isValidVersion(arrayUID, "3.1.1", null)) {
        	// The && keeps getUser() from being called on a null connector.
        	scheduleAuthConfigJob = connector != null && connector.getUser().containsUserRole("super");
        } else {
        	scheduleAuthConfigJob = true;
        }
        if (scheduleAuthConfigJob) {
        	scheduler.schedulePeriodicArrayJobWithFixedDelay(new AuthConfigChangesJob(arrayUID), 3);
        }
        
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, "3.1.2", null)) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new QosChangesJob(arrayUID), 4);
        }

        if (connector != null) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new FileChangesThread(arrayUID), 5);
        }

        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, "3.2.1.46", null)) {
        	scheduler.schedulePeriodicArrayJobWithFixedDelay(new FpgCapacityPoll(arrayUID),6);
        	scheduler.schedulePeriodicArrayJobWithFixedDelay(new FileQuotasPollJob(arrayUID),6);
        }
        
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, "3.1.3", null)) {
        	scheduler.schedulePeriodicArrayJobWithFixedDelay(new ThresholdAlertChangesJob(arrayUID),7);
        }
        
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, "3.1.3", null)) {
        	scheduler.schedulePeriodicArrayJobWithFixedDelay(new ShowSrChangesJob(arrayUID),8);
        }
        
        // The RC target job runs when either the first version check passes, or the array is the
        // same version as "3.3.1" and the second check passes.
        if (connector != null && (TPDValidationUtil.isValidVersion(arrayUID, null, "3.2.2.467") || 
        		(TPDValidationUtil.isSameVersion(arrayUID, "3.3.1") && TPDValidationUtil.isValidVersion(arrayUID, null, "3.3.1.41")))) {
        	scheduler.schedulePeriodicArrayJobWithFixedDelay(new RcTargetChangesJob(arrayUID),9);
        }

        if (connector != null) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new SwitchesChangesThread(arrayUID), 10);
        }
        
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, "3.2.1", null)) {
        	// The same job object is run once immediately and also scheduled periodically, so its
        	// first result does not wait for the periodic schedule.
        	AfcStateChangesJob job = new AfcStateChangesJob(arrayUID);
        	scheduler.scheduleNow(job);
            scheduler.schedulePeriodicArrayJobWithFixedDelay(job, 0);
        }
        
        // Gated on an interface property of the connector rather than on a version.
        if (connector != null && connector.isIfcHasProperty("gettypesxlatInd", "nonsc_xlat")) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new ServiceAlertsChangesJob(arrayUID), 0);
        }
        
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, null, "3.3.1.160")) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new WsapiConfigChangesJob(arrayUID), 1);
        }
        
        if (connector != null) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new VasaConfigChangesJob(arrayUID), 2);
        }
        
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, null, "3.3.1.140")) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new CimConfigChangesJob(arrayUID), 3);
        }
        
        if (connector != null && TPDValidationUtil.isValidVersion(arrayUID, null, "3.3.1.140")) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new SnmpConfigChangesJob(arrayUID), 4);
        }
        
        if (connector != null) {
            scheduler.schedulePeriodicArrayJobWithFixedDelay(new PasswordLengthChangesJob(arrayUID), 5);
        }

    }

    public void stopPollingThreads(String arrayUID) {
        logger.info("STOP Polling threads for ARRAY = " + getArrayName(arrayUID));
        // cancelAll removes every job scheduled for this UID, whichever gate admitted it; the poll
        // state then stays false until removePollState drops the entry.
        TPDJobScheduler.getInstance().cancelAll(arrayUID);
        setPollState(arrayUID, false);
    }

    private void setPollState(String arrayUID, boolean state) {
        pollStateLock.writeLock().lock();

        try {
            pollState.put(arrayUID, state);
        } finally {
            pollStateLock.writeLock().unlock();
        }

    }

    /**
     * An array never started or already removed reads as false; both get calls run under one read
     * lock, so no writer can change the entry between them.
     */
    public boolean getPollState(String arrayUID) {

        pollStateLock.readLock().lock();

        try {
            return pollState.get(arrayUID) != null ? pollState.get(arrayUID) : false;
        } finally {
            pollStateLock.readLock().unlock();
        }
    }

    private void removePollState(String arrayUID) {

        pollStateLock.writeLock().lock();

        try {
            pollState.remove(arrayUID);
        } finally {
            pollStateLock.writeLock().unlock();
        }
    }

    /**
     * The name written here is what every log line for this array prints; a null name is stored as
     * is.
     */
    private void addArrayName(String arrayUID, String arrayName) {

        uid2nameLock.writeLock().lock();

        try {
            uid2name.put(arrayUID, arrayName);
        } finally {
            uid2nameLock.writeLock().unlock();
        }
    }
    private void removeArrayName(String arrayUID) {

        uid2nameLock.writeLock().lock();

        try {
            uid2name.remove(arrayUID);
        } finally {
            uid2nameLock.writeLock().unlock();
        }

    }

    /**
     * Returns null for unknown UIDs, which is also how isFinished detects a removed array.
     */
    private String getArrayName(String arrayUID) {

        uid2nameLock.readLock().lock();

        try {
            return uid2name.get(arrayUID);
        } finally {
            uid2nameLock.readLock().unlock();
        }
    }

    private boolean hasAnyArrayName() {

        uid2nameLock.readLock().lock();

        try {
            return !uid2name.isEmpty();
        } finally {
            uid2nameLock.readLock().unlock();
        }
    }

    /**
     * True once removeArray has dropped the UID, or if it was never added.
     */
    protected boolean isFinished(String arrayUID) {
        return getArrayName(arrayUID) == null;
    }

    /**
     * The flag is consulted only when dispatching; events for a paused array are still removed
     * from groupedEvents and are dropped rather than held.
     */
    public void pauseAllNotifications(String arrayUID) {
        logger.info("Setting event pause flag for " + getArrayName(arrayUID) + " to TRUE");
        pauseAllNotifications.put(arrayUID, true);
    }

    /**
     * Stores false instead of removing the entry, so the flag stays known for this array.
     */
    public void resumeAllNotifications(String arrayUID) {
        logger.info("Setting event pause flag for " + getArrayName(arrayUID) + " to FALSE");
        pauseAllNotifications.put(arrayUID, false);
    }
    
    /**
     * A null varargs array is ignored; an empty one produces an empty list and queues nothing.
     */
    public void insertEvents(final String arrayUID, TPDEventComponentType ... eventComponentTypes) {
        if (eventComponentTypes == null) {
            return;
        }

        insertEvents(arrayUID, Arrays.asList(eventComponentTypes));
    }

    private void insertEvents(final String arrayUID, List<TPDEventComponentType> eventComponentTypes) {
        // create a refresh event for each of the given component types
        if (eventComponentTypes == null) {
            return;
        }

        // Each component type becomes its own refresh event built by
        // TPDRefreshEvent.makeRefreshEvent.
        List<TPDRefreshEvent> events = eventComponentTypes
            .stream()
            .map(t -> {return TPDRefreshEvent.makeRefreshEvent(arrayUID, t);})
            .collect(Collectors.toList());

        // Internally made events take the same queue as external ones, so they still pass the
        // data-change filter and conversion in run().
        newEvents(events);
    }

////////////// MAIN THREAD //////////////////////////////////
    
/* New refresh events are placed into the Incoming Queue
 * this thread monitors the incoming queue and places the internal event
 * representation into the grouped events map, making sure
 * the sub components are merged with the parent component 
 */
    
    @Override // implement TPDInternalEventsListener
    public void newEvents(List<TPDRefreshEvent> events) {

        // The per-event strings are only built when debug logging is on.
        if (logger.isDebugEnabled()) {
            for (TPDRefreshEvent event : events) {
                logger.debug(getArrayName(event.getArrayUID()) + ": NEW REFRESH EVENT: " +event.toString());
            }
        }

        // The queue is unbounded, so addAll does not block; it wakes a main thread waiting in
        // take().
        incomingQueue.addAll(events);
    }

    private void groupEvent(String arrayUID, TPDInternalEvent internalEvent) {
        // A null event is ignored; otherwise this just wraps the event for groupEvents.
        if (internalEvent == null) {
            return;
        }

        groupEvents(arrayUID, Collections.singletonList(internalEvent));
    }
    
    private void groupEvents(String arrayUID, List<TPDInternalEvent> internalEvents) {
        for (TPDInternalEvent internalEvent : internalEvents) {
            
            logger.info(getArrayName(arrayUID) + ": Adding to batched: " + internalEvent.toString());

            // One key per array and component type, so events of the same type for the same array
            // share one map entry.
            CompTypeKey compTypeKey = new CompTypeKey(arrayUID, internalEvent.getCompType());
            // The first event for a key is stored itself; later events are merged into it with
            // add, so the entry keeps growing until the dispatch thread removes it.
            TPDInternalEvent oldEvent = groupedEvents.putIfAbsent(compTypeKey, internalEvent);
            
            if (oldEvent != null) {
                oldEvent.add(internalEvent);
            }
        }
    }
    
    @Override // implement Runnable
    public void run() {

        // Overwrites the name given by startExecuting, so every main thread runs under this same
        // name.
        Thread.currentThread().setName("TPDEventsHandler");
        logger.debug("Start handling refresh events from incoming queue");
        
        while (executing) {

            List<TPDRefreshEvent> refreshEvents = new ArrayList<>();
            
            // this call is blocking 
            // if empty it will wait until the next event gets inserted
            // drainTo the current list with any other events
            try {

                // take() blocks until at least one event exists, then drainTo pulls in everything
                // else queued so one pass handles them together.
                refreshEvents.add(incomingQueue.take());
                incomingQueue.drainTo(refreshEvents);
                
                // When stopping, the events taken in this round are left ungrouped and the loop
                // ends.
                if (!executing) {
                    break;
                }

            } catch (InterruptedException e) {
                // After an interrupt the loop continues with whatever the list holds, possibly
                // nothing.
                logger.error(5, "Failed to get events from incoming queue", e);
            }
            
            for (TPDRefreshEvent refreshEvent : refreshEvents) {

                // only process data change events
                if (!refreshEvent.isDataChange()) {
                    continue;
                }

                String arrayUID = refreshEvent.getArrayUID();
                List<TPDInternalEvent> internalEvents = convertToInternal(refreshEvent);

                // convertToInternal returns null for an unknown class type, so both null and empty
                // results are skipped.
                if (internalEvents != null && !internalEvents.isEmpty()){
                    groupEvents(arrayUID, internalEvents);
                }
            }

            try {
                // The pause is taken after every batch, so a steady stream of events is grouped at
                // most about once a second.
                TimeUnit.SECONDS.sleep(EventsPollSleepTime);
            } catch (InterruptedException e) {
            }

        }

        logger.debug("Stop handling refresh events from incoming queue");

        // Runs under the same lock as startExecuting: if an array was added while this thread was
        // leaving its loop, startExecuting saw a non-null mainThread and skipped it, so this
        // thread starts its own replacement.
        synchronized (THREADS_LOCK) {
            mainThread = null;
            if (executing) {
                mainThread = new Thread(this, "TPDEventsHandler:startExecuting, mainThread");
                mainThread.start();
            }
        }
    }

    /**
     * A refresh event with an unknown class type yields null; otherwise each component adds to at
     * most one internal event per component type. For example, a MODIFY refresh with two
     * components of the same type, neither with transforms, gives one internal event holding both
     * IDs.
     */
    private List<TPDInternalEvent> convertToInternal(TPDRefreshEvent refreshEvent) {

        TPDInternalEvent.CompClassType classType = getClassType(refreshEvent);
        List<TPDRefreshEventComponent> refreshEventComponents = refreshEvent.getComponents();
        
        // The components are logged one by one so the unrecognised event can be traced.
        if (classType == TPDInternalEvent.CompClassType.UNKNOWN) {
            logger.warn(getArrayName(refreshEvent.getArrayUID()) + ": Unknown Class Type for refresh event:");
            for (TPDRefreshEventComponent refreshEventComponent : refreshEventComponents) {
                logger.warn("   " + refreshEventComponent.toString());
            }
            return null;
        }

        // parse each component
        // the assumptions are that they can be all of different types, 
        // but there are not be many distinct types of deltas at one time
        Map<TPDEventComponentType, TPDInternalEvent> internalEvents = new HashMap<>();
        for (TPDRefreshEventComponent refreshEventComponent : refreshEventComponents) {
            
            TPDEventComponentType eventComponentType = refreshEventComponent.getType();
            // Components of unknown type are dropped without a warning, unlike an unknown class
            // type.
            if (eventComponentType == TPDEventComponentType.UNKNOWN) {
                continue;
            }

            // A type that transforms to other types is reported only as those types, each with a
            // generic entry and its own associated types; the original type itself gets no event.
            List<TPDEventComponentType> transformsTo = eventComponentType.transformsTo();
            if (transformsTo != null && !transformsTo.isEmpty()) {
                
                transformsTo.forEach(transformsToComponentType ->  {
                    // transformed component types get a generic MODIFY event without sub-component IDs
                    addInternalEvent(transformsToComponentType, refreshEvent, internalEvents);
                    addAssociatedEvents(transformsToComponentType, refreshEvent, internalEvents);
                });

            } else {
                // keep the sub-component ID and name for the component's own type
                addInternalEvent(refreshEventComponent, classType, refreshEvent, internalEvents);
                // Non-transforming types keep their ID and name and also raise generic events for
                // any types they are associated to.
                addAssociatedEvents(eventComponentType, refreshEvent, internalEvents);
            }
        }

        // Copies the map values into a list; the order follows the HashMap and is unspecified.
        return internalEvents.values().stream().collect(Collectors.toList());
    }

    private TPDInternalEvent.CompClassType getClassType(TPDRefreshEvent refreshEvent) {

        // Checked in ADD, REMOVE, MODIFY order, so an event reporting more than one of these is
        // treated as the first that matches.
        if (refreshEvent.isAdd()) {
            return TPDInternalEvent.CompClassType.ADD;
        }

        if (refreshEvent.isRemove()) {
            return TPDInternalEvent.CompClassType.REMOVE;
        }

        if (refreshEvent.isModify()) {
            return TPDInternalEvent.CompClassType.MODIFY;
        }
        
        return TPDInternalEvent.CompClassType.UNKNOWN;
    }

    private void addAssociatedEvents(TPDEventComponentType eventComponentType, 
        TPDRefreshEvent refreshEvent,
        Map<TPDEventComponentType, TPDInternalEvent> internalEvents) {

        // Each associated type receives a generic MODIFY event unless the map already has an event
        // of that type.
        List<TPDEventComponentType> associatedTo = eventComponentType.associatedTo();
        if (associatedTo != null && !associatedTo.isEmpty()) {
            
            associatedTo.forEach(associatedToComponentType ->  {
                addInternalEvent(associatedToComponentType, refreshEvent, internalEvents);
            });
        }
    }

    private void addInternalEvent(TPDEventComponentType newEventComponentType,
        TPDRefreshEvent refreshEvent,
        Map<TPDEventComponentType, TPDInternalEvent> internalEvents) {
        
        // Logical disk events are skipped entirely unless logical disks are being loaded.
        if (newEventComponentType == TPDEventComponentType.LOGICAL_DISK && 
            !AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
            // skip
        } else {

        	// First entry per type wins: a generic event never replaces or extends one already
        	// made for that type.
        	if (internalEvents.containsKey(newEventComponentType)) {
        		// already contains an event, therefore any updates are unnecessary
        		return;
        	}

            TPDInternalEvent newEvent = new TPDInternalEvent(newEventComponentType, refreshEvent);
            // The generic entry is id 0 with MODIFY, with no name, in place of real sub-component
            // IDs.
            newEvent.add(0L, TPDInternalEvent.CompClassType.MODIFY);

            internalEvents.put(newEventComponentType, newEvent);
        }
    }
    
    private void addInternalEvent(TPDRefreshEventComponent refreshEventComponent,
        TPDInternalEvent.CompClassType compClassType,
        TPDRefreshEvent refreshEvent,
        Map<TPDEventComponentType, TPDInternalEvent> internalEvents) {

        String componentID =  refreshEventComponent.getID();
        String componentName =  refreshEventComponent.getName();
        TPDEventComponentType componentType = refreshEventComponent.getType();
        
        // Same logical-disk rule as the generic overload, applied to the component's own type.
        if (componentType == TPDEventComponentType.LOGICAL_DISK &&
            !AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
            return; // skip
        } 

        // Reuses any event already made for this type, including a generic one added for an
        // earlier component, and adds this component's entry to it.
        TPDInternalEvent internalEvent = internalEvents.computeIfAbsent(componentType, 
            c -> new TPDInternalEvent(componentType, refreshEvent));
            
        // -1 marks a component without an ID; otherwise TPDUtil.idToLong converts the string.
        long id = -1;
        if (componentID != null) {
            id = TPDUtil.idToLong(componentID);
        }

        // add sub-component ID and name with the refresh event's class type
        internalEvent.add(id, componentName, compClassType);
    }

////////////// DISPATCHER THREAD //////////////////////////////////
    
/* The Dispatch Thread wakes up periodically and pushes internal event  
 * notifications up to listeners
 * The events are removed from the map prior to pushing them up
 * It checks the last time data started and finished collecting
 * before pushing up
 */
    
    private class DispatchThread extends Thread {

        /**
         * Pause between dispatch passes; it is also the longest a finish() call waits before the
         * thread notices.
         */
        private static final long EVENTS_DISPATCH_SLEEP_TIME_SECONDS = 2;
        /**
         * Collection-duration limit in seconds that separates the half-duration rule from the
         * third-duration rule in getTimeBeforeNextCollection.
         */
        private static final long COLLECTION_DURATION_CLIFF_SECONDS = 60;
        /**
         * Upper bound, in seconds, on the wait after collections lasting up to the cliff.
         */
        private static final long EVENTS_DISPATCH_CLIFF_MAX_TIME_SECONDS = 20;
        /**
         * Upper bound, in seconds, on the wait after collections longer than the cliff.
         */
        private static final long EVENTS_DISPATCH_OVERALL_MAX_TIME_SECONDS = 40;
        /**
         * Age in minutes after which a finished collection with no recent dispatch triggers a
         * fresh refresh event.
         */
        private static final long NO_COLLECTION_MAX_TIME_MINUTES = 10;
        /**
         * Shadows the outer executing field; only finish() clears it, so stopExecuting and this
         * thread's own loop use separate flags.
         */
        private boolean executing = true;
        
        /**
         * The rename lets a finishing dispatch thread be told apart from a newly started one while
         * both may exist.
         */
        void finish() {
            executing = false;
            setName("TPD Dispatch Thread");
        }

        @Override
        public void run() {

            while (executing) {

                // Selected events are already removed from groupedEvents by this call, so each
                // batch is handed out once.
                Table<String, TPDEventComponentType, TPDInternalEvent>
                    sendEvents = getEventsToSend();

                if (!sendEvents.isEmpty()) {

                    // Rows are array UIDs, so each listener receives one map of component type to
                    // event per array.
                    Map<String,Map<TPDEventComponentType,TPDInternalEvent>> eventsMap = sendEvents.rowMap();

                    if (logger.isDebugEnabled()) {
                        for (Map.Entry<String, Map<TPDEventComponentType, TPDInternalEvent>> entry : eventsMap.entrySet()) {
                            entry.getValue().values().forEach(internalEvent ->  {
                                logger.debug(getArrayName(entry.getKey()) + ": Sending to listeners: " + internalEvent.toString());
                            });
                        }
                    }

                    // One timestamp for the whole pass, so all component types sent together
                    // record the same send time.
                    long sendUpTime = Calendar.getInstance().getTimeInMillis();

                    // Every listener receives every array's batch; the send time is written again
                    // for each listener with the same value.
                    for (TPDEventsListener eventsListener : eventsListeners) {
                        for (Map.Entry<String, Map<TPDEventComponentType, TPDInternalEvent>> entry : eventsMap.entrySet()) {
                            
                            String arrayUID = entry.getKey();

                            // computeIfAbsent records false for arrays never paused or resumed, so
                            // an unseen array counts as not paused.
                            if (pauseAllNotifications.computeIfAbsent(arrayUID, a -> false)) {
                                // ignore those that have notifications paused
                            } else {
                            	entry.getValue().keySet().forEach(eventComponentType -> {
                                    // The send time is recorded only for unpaused arrays;
                                    // getEventsToSend compares it with the next collection start
                                    // to hold later events.
                                    lastTimeSentUp.put(new CompTypeKey(arrayUID, eventComponentType), sendUpTime);
                                });
                                eventsListener.newEvents(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }

                // Runs every pass, whether or not anything was sent.
                checkLongWindedComponents();

                try {
                    TimeUnit.SECONDS.sleep(EVENTS_DISPATCH_SLEEP_TIME_SECONDS);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Re-notifies component types whose collection ended over ten minutes ago and that have
         * not been sent in the last ten minutes. For example, a type whose collection ended 11
         * minutes ago and was never sent gets a new refresh event; once sent, it is not raised
         * again for another ten minutes.
         */
        private void checkLongWindedComponents() {

            long currentTime = Calendar.getInstance().getTimeInMillis();
            long noCollectionMaxTimeMs = TimeUnit.MILLISECONDS.convert(NO_COLLECTION_MAX_TIME_MINUTES, TimeUnit.MINUTES);

            // A snapshot, so pollers can keep updating end times while this pass iterates.
            ImmutableMap<CompTypeKey, Long> collectionEndCopy = ImmutableMap.copyOf(lastDataCollectionEnd);
            ArrayListMultimap<String, TPDEventComponentType> longWindedComponents = ArrayListMultimap.create();

            collectionEndCopy.forEach((compTypeKey, lastCollectionEndTime) -> {

                long sinceLastCollectionEnd = currentTime - lastCollectionEndTime;

                if (sinceLastCollectionEnd > noCollectionMaxTimeMs) {

                    // 0 means nothing was ever sent for this key, which always counts as
                    // long-winded.
                    long lastTimeSent = lastTimeSentUp.getOrDefault(compTypeKey, 0L);

                    if (lastTimeSent == 0) {
                        longWindedComponents.put(compTypeKey.arrayUID, compTypeKey.compType);
                    } else if (currentTime - lastTimeSent > noCollectionMaxTimeMs) {
                        longWindedComponents.put(compTypeKey.arrayUID, compTypeKey.compType);
                    }
                }
            });

            if (!longWindedComponents.isEmpty()) {

                // One insertEvents call per array with all of its long-winded types, which go
                // through the queue like any other refresh.
                longWindedComponents.keySet().forEach(arrayUID -> {
                    insertEvents(arrayUID, longWindedComponents.get(arrayUID));
                });
            }

        }

        /**
         * Decides per grouped key whether to send now and removes the chosen events, returning
         * them by array and component type.
         */
        private Table<String, TPDEventComponentType, TPDInternalEvent> getEventsToSend() {

            Table<String, TPDEventComponentType, TPDInternalEvent> eventsToSend = HashBasedTable.create();

            long currentTime = Calendar.getInstance().getTimeInMillis();

            // using the copy of keys here because we might remove some events while going through them
            Set<CompTypeKey> compTypeKeys = groupedEvents.entrySet().stream()
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());

            for (CompTypeKey compTypeKey : compTypeKeys) {

                boolean sendItUp = false;

                // A key without both a start and an end time is sent right away: it was never
                // collected or its times were reset by resetDataCollectionTimes.
                if (lastDataCollectionStart.containsKey(compTypeKey) &&
                        lastDataCollectionEnd.containsKey(compTypeKey)) {

                    long lastCollectionStart = lastDataCollectionStart.get(compTypeKey);
                    long lastCollectionEnd = lastDataCollectionEnd.get(compTypeKey);
                    long lastTimeSent = 
                            lastTimeSentUp.containsKey(compTypeKey) ? lastTimeSentUp.get(compTypeKey) : 0;

                    // The last send came after the last collection start, so the poll that would
                    // reflect that change has not started yet; the event is held.
                    if (lastTimeSent > lastCollectionStart) {
                        long secondsSince = 
                                TimeUnit.SECONDS.convert(currentTime - lastTimeSent, TimeUnit.MILLISECONDS);

                        logger.info(getArrayName(compTypeKey.arrayUID) + ":" + compTypeKey.compType + 
                            ": poller has not started yet for event sent " + secondsSince + " seconds ago");
                        
                            sendItUp = false;

                    } else if (lastCollectionStart > lastCollectionEnd) {
                        
                        // A collection started after the last one ended is still running; sending
                        // now would precede fresh data, so the event is held.
                        long secondsSince = 
                            TimeUnit.SECONDS.convert(currentTime - lastCollectionStart, TimeUnit.MILLISECONDS);
                        
                        logger.info(getArrayName(compTypeKey.arrayUID) + ":" + compTypeKey.compType + 
                            ": last poller has not finished running yet, started " + 
                            secondsSince + " seconds ago");
                        
                        sendItUp = false;

                    } else {

                        // Both values are whole seconds, truncated from milliseconds, so a 1.9 s
                        // collection counts as 1.
                        long lastCollectionDuration = 
                            TimeUnit.SECONDS.convert(lastCollectionEnd - lastCollectionStart, TimeUnit.MILLISECONDS);
                        long sinceLastCollected = 
                            TimeUnit.SECONDS.convert(currentTime - lastCollectionEnd, TimeUnit.MILLISECONDS);

                        // Example with a minimum dispatch delay of 5 s: a 30 s collection gives
                        // min(15, 20) = 15, so the event waits until 15 s after that collection
                        // ended.
                        long timeBeforeNextPoll = 
                                getTimeBeforeNextCollection(compTypeKey.compType, lastCollectionDuration);

                        if (sinceLastCollected >= timeBeforeNextPoll) {
                            sendItUp = true;
                        }
                    }
                    
                    if (sendItUp) {
                        logger.info(getArrayName(compTypeKey.arrayUID) + ":" + compTypeKey.compType + ": sending event");
                    }

                } else {
                    logger.info(getArrayName(compTypeKey.arrayUID) + ":" + compTypeKey.compType + ": No Start/Stop data collection time");
                    sendItUp = true;
                }

                if (sendItUp) {
                    // remove returns null if the entry is already gone; events grouped after this
                    // point start a new entry for the next pass.
                    TPDInternalEvent event = groupedEvents.remove(compTypeKey);
                    if (event != null) {
                        eventsToSend.put(compTypeKey.arrayUID, compTypeKey.compType, event);
                    }
                }

            }

            return eventsToSend;
        }

        /**
         * Returns, in seconds, how long after a collection ends its events must wait. With a
         * minimum delay of 5 s: an 8 s collection gives 5; a 30 s one gives min(15, 20) = 15; a
         * 150 s one gives min(50, 40) = 40.
         */
        private long getTimeBeforeNextCollection(TPDEventComponentType eventComponentType, long lastCollectionDuration) {

            // very short collections -> use the minimum dispatch delay of the component type
            if (lastCollectionDuration <= eventComponentType.getMinDispatchDelaySeconds() * 2) {
                return eventComponentType.getMinDispatchDelaySeconds();
            }

            // short/medium collections -> check every 1/2 of the poll time
            if (lastCollectionDuration <= COLLECTION_DURATION_CLIFF_SECONDS) {
                return Math.min(lastCollectionDuration / 2, EVENTS_DISPATCH_CLIFF_MAX_TIME_SECONDS);
            }

            // for the longest collections, poll less frequently as the events will 
            // come in less frequently
            return Math.min(lastCollectionDuration / 3, EVENTS_DISPATCH_OVERALL_MAX_TIME_SECONDS);
        }
    }
    
    // Data collection start/end times
    private ConcurrentMap<CompTypeKey, Long> lastDataCollectionStart = 
            new ConcurrentHashMap<CompTypeKey, Long>(100);
    
    /**
     * Written only by finishedDataCollection and only when a start time exists, so an end time
     * always has a start alongside it.
     */
    private ConcurrentMap<CompTypeKey, Long> lastDataCollectionEnd = 
            new ConcurrentHashMap<CompTypeKey, Long>(100);
    
    /**
     * Per-key time of the last dispatch to listeners; removeDataCollectionStats leaves it in
     * place.
     */
    private ConcurrentMap<CompTypeKey, Long> lastTimeSentUp = 
            new ConcurrentHashMap<CompTypeKey, Long>(100);
    
    /**
     * Records one shared start time for all given types and, when an earlier end exists, the gap
     * from that end to this start.
     */
    public void startedDataCollection(final String arrayUID, TPDEventComponentType ... eventComponentTypes) {
        
        long currentTime = Calendar.getInstance().getTimeInMillis();
        
        for (TPDEventComponentType eventComponentType : eventComponentTypes) {

            CompTypeKey compTypeKey = new CompTypeKey(arrayUID, eventComponentType);
            logger.info(getArrayName(compTypeKey.arrayUID) + ":" + compTypeKey.compType + ": STARTED data collection");

            lastDataCollectionStart.put(compTypeKey, currentTime);

            // calculate interval between last run and current start
            if (lastDataCollectionEnd.containsKey(compTypeKey)) {
                // Example: an end at 10,000 ms and a start at 70,000 ms record an interval of
                // 60,000 ms.
                long lastInterval = currentTime - lastDataCollectionEnd.get(compTypeKey);
                dataCollectionIntervals.computeIfAbsent(compTypeKey, c -> new MinMax()).setNew(lastInterval);
            }
        }
        

    }
    
    /**
     * A finish without any recorded start is ignored, so reset or unstarted types gain no end time
     * or count.
     */
    public void finishedDataCollection(final String arrayUID, TPDEventComponentType ... eventComponentTypes) {
        
        long currentTime = Calendar.getInstance().getTimeInMillis();
        
        for (TPDEventComponentType eventComponentType : eventComponentTypes) {

            CompTypeKey compTypeKey = new CompTypeKey(arrayUID, eventComponentType);

            if (lastDataCollectionStart.containsKey(compTypeKey)) {
                logger.info(getArrayName(compTypeKey.arrayUID) + ":" + compTypeKey.compType + ": STOPPED data collection");
                
                lastDataCollectionEnd.put(compTypeKey, currentTime);
                // Counts finished collections per key, starting from 0.
                dataCollectionCounts.put(compTypeKey, 
                        dataCollectionCounts.computeIfAbsent(compTypeKey, c -> 0) + 1);
                // Duration is this end minus the latest start, in milliseconds.
                long lastTime = lastDataCollectionEnd.get(compTypeKey) - lastDataCollectionStart.get(compTypeKey);

                dataCollectionTimes.computeIfAbsent(compTypeKey, c -> new MinMax()).setNew(lastTime);
            }
        }
    }

    /**
     * Per-array time of the last stats print, used to space printStats output 30 minutes apart.
     */
    private ConcurrentMap<String, Long> lastTimePrintedStats =
        new ConcurrentHashMap<String, Long>(100);
    
    /**
     * Does nothing unless debug logging is on; the first call only seeds the timestamp with now,
     * so the first table is logged 30 minutes later.
     */
    public void printStats(final String arrayUID) {

        if (!logger.isDebugEnabled()) {
            return;
        }

        long lastTimePrinted = 
                lastTimePrintedStats.computeIfAbsent(arrayUID, 
                        a -> Calendar.getInstance().getTimeInMillis());

        long currentTime = Calendar.getInstance().getTimeInMillis(); 
        if (currentTime - lastTimePrinted < TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES)) {
            return; // not yet
        }
        
        StringBuilder statsBuffer = new StringBuilder("\n");
        statsBuffer.append(getArrayName(arrayUID) + ": Data Collection Statistics\n");
        statsBuffer.append("***************************************************************************************************************\n");
        // Fixed-width columns keep the header aligned with the rows built below.
        statsBuffer.append(String.format("* %1$-30s * %2$-20s * %3$-15s * %4$-15s * %5$-15s *", 
                "COMPONENT TYPE", "LAST POLL", "POLL COUNT", "POLL (s)", "INTERVAL (s)"))
            .append("\n");
        statsBuffer.append("***************************************************************************************************************\n");
        
        // Every component type gets a row, including ones never collected; computeIfAbsent also
        // stores empty MinMax entries for them, which print as "--".
        for (TPDEventComponentType eventComponentType : TPDEventComponentType.values()) {

            CompTypeKey compTypeKey = new CompTypeKey(arrayUID, eventComponentType);
            Integer count = dataCollectionCounts.getOrDefault(compTypeKey, 0);
            String collectionTime = dataCollectionTimes.computeIfAbsent(compTypeKey, c -> new MinMax()).toString();
            String collectionInterval = dataCollectionIntervals.computeIfAbsent(compTypeKey, c -> new MinMax()).toString();
            String lastPollTime = "--";

            if (lastDataCollectionEnd.containsKey(compTypeKey)) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(lastDataCollectionEnd.get(compTypeKey));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss"); 
                lastPollTime = dateFormat.format(calendar.getTime());
            }

            statsBuffer.append(String.format("* %1$-30s * %2$-20s * %3$-15d * %4$-15s * %5$-15s *", 
                    eventComponentType.name(),
                    lastPollTime, 
                    count, 
                    collectionTime, 
                    collectionInterval))
                .append("\n");
        }

        statsBuffer.append("***************************************************************************************************************\n");
        
        logger.debug(statsBuffer.toString());
        
        // Updated only after a table is logged, so skipped calls do not push the next print
        // further out.
        lastTimePrintedStats.put(arrayUID, currentTime);
    }
    
    /**
     * Clears start, end, duration, interval and count for every component type of the array.
     */
    private void removeDataCollectionStats(String arrayUID) {
        if (arrayUID == null) {
            return;
        }
        
        for (TPDEventComponentType eventComponentType : TPDEventComponentType.values()) {
            CompTypeKey compTypeKey = new CompTypeKey(arrayUID, eventComponentType);
            
            lastDataCollectionStart.remove(compTypeKey);
            lastDataCollectionEnd.remove(compTypeKey);
            dataCollectionTimes.remove(compTypeKey);
            dataCollectionIntervals.remove(compTypeKey);
            dataCollectionCounts.remove(compTypeKey);
        }
        
    }
    
    /**
     * With start and end removed, getEventsToSend treats these types as having no collection times
     * and sends their grouped events on the next pass until new times arrive.
     */
    public void resetDataCollectionTimes(String arrayUID, TPDEventComponentType ... eventComponentTypes) {
        if (arrayUID == null) {
            return;
        }
        
        for (TPDEventComponentType eventComponentType : eventComponentTypes) {
            CompTypeKey compTypeKey = new CompTypeKey(arrayUID, eventComponentType);
            
            lastDataCollectionStart.remove(compTypeKey);
            lastDataCollectionEnd.remove(compTypeKey);
        }
        
    }
    
    /**
     * Tracks the smallest and largest values in milliseconds, with 0 meaning nothing recorded yet.
     */
    private class MinMax {
        
        long min = 0;
        long max = 0;
        
        void setNew(long newValue) {
            
            // Because 0 means unset, a recorded 0 is replaced by the next value: 300, then 0, then
            // 500 leaves min at 500.
            if (min == 0) {
                min = newValue;
            } else {
                min = Math.min(newValue, min);
            }
            
            if (max == 0) {
                max = newValue;
            } else {
                max = Math.max(newValue, max);
            }
        }
        
        @Override
        public String toString() {

            // Nothing recorded prints as "--".
            if (min == 0 && max == 0) {
                return "--";
            }

            return String.format("(%s, %s)", toSecondsString(min), toSecondsString(max));
        }

        private String toSecondsString(long ms) {

            // Values under one second print as "< 1"; larger ones are truncated to whole seconds,
            // so 1,999 ms prints as 1.
            if (ms < 1000) {
                return "< 1";
            }

            return String.valueOf(TimeUnit.SECONDS.convert(ms, TimeUnit.MILLISECONDS));
        }
    }
    
    /**
     * Finished-collection counts per array and component type.
     */
    private ConcurrentMap<CompTypeKey, Integer> dataCollectionCounts = 
        new ConcurrentHashMap<CompTypeKey, Integer>(100);
    
    /**
     * Minimum and maximum collection durations in milliseconds, fed by finishedDataCollection.
     */
    private ConcurrentMap<CompTypeKey, MinMax> dataCollectionTimes = 
        new ConcurrentHashMap<CompTypeKey, MinMax>(100);
    
    /**
     * Minimum and maximum gaps in milliseconds between one collection's end and the next start,
     * fed by startedDataCollection.
     */
    private ConcurrentMap<CompTypeKey, MinMax> dataCollectionIntervals = 
        new ConcurrentHashMap<CompTypeKey, MinMax>(100);
    
////////////// MISC //////////////////////////////////

    private class CompTypeKey {
        /**
         * Both fields must be non-null, since hashCode dereferences them and every map lookup on a
         * key calls it.
         */
        protected String arrayUID = null;
        protected TPDEventComponentType compType = null;
        
        CompTypeKey(String arrayUID, TPDEventComponentType compType) {
            this.arrayUID = arrayUID;
            this.compType = compType;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }
            
            CompTypeKey other = (CompTypeKey) obj;
            
            // The component type is compared by identity and the UID through
            // TPDStringUtil.nonNullEquals.
            return this.compType == other.compType && TPDStringUtil.nonNullEquals(this.arrayUID, other.arrayUID);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Combines the UID and type hashes with the usual 31 multiplier, matching the two
            // fields that equals compares.
            result = prime * result + arrayUID.hashCode(); 
            result = prime * result + compType.hashCode(); 
            return result;
        }
    }
}
