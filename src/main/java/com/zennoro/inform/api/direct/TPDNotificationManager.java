/*
 * Provides shared notification and load-tracking behaviour for API managers. Listeners register
 * per notification type with an optional sub type filter, and each incoming or locally built
 * update notification is handed to a CPU-bound thread pool as a NotificationJob. The job snapshots
 * matching listeners under notifListenersLock, then calls each with its own filtered copy outside
 * the lock. Load listeners are kept in a read-write locked set, this manager registers itself with
 * the shared load tracker, and initialDataLoaded fans the array UID out to them. Alert and object
 * lookups read the shared data store and the alert index tracker.
 */
package com.zennoro.inform.api.direct;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDLoadListener;
import com.zennoro.inform.api.TPDNotificationListener;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.ReadOnlyAlertIndex;
import com.zennoro.inform.api.internal.tracker.TPDAlertsIndexTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadListener;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadTracker;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.api.internal.tracker.TPDStatesTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDCPUBoundThreadPool;
import com.zennoro.inform.util.TPDThreadContext;
import com.zennoro.inform.util.TPDThreadPoolJob;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base Manager class for other API managers to extend.
 */
public abstract class TPDNotificationManager extends TPDBaseManager implements TPDManagerLoadListener,TPDNotificationTrackerListener {    
    protected Logger logger=null;
    private Set<TPDLoadListener> loadListeners=null;
    private ReentrantReadWriteLock loadListenersLock=null;
    /**
     * Maps each listener to its type filters, guarded by notifListenersLock, which every access in
     * this class takes. Each list holds at most one entry per notification type, because an entry
     * is only added when no existing one matches.
     */
    private Map<TPDNotificationListener,List<Type2SubType>> notifListeners=null;
    private ReentrantLock notifListenersLock=null;
    private final TPDCPUBoundThreadPool notifPool=TPDCPUBoundThreadPool.getInstance();
    /**
     * Source of per-job ids for this manager instance; getAndIncrement gives 0, 1, 2 and so on, so
     * each NotificationJob's unique key differs.
     */
    private AtomicLong atomic=null;
    protected ReadOnlyAlertIndex alertsTracker=null;
    protected TPDStatesTracker statesTracker=null;
    private TPDManagerLoadTracker loadTracker=null;
    
    protected TPDNotificationManager() {
        super();
        
        logger=Logger.getLogger(this.getClass());
        this.loadListeners=new HashSet<TPDLoadListener>();
        this.loadListenersLock=new ReentrantReadWriteLock();
        this.notifListeners=new HashMap<TPDNotificationListener,List<Type2SubType>>();
        this.notifListenersLock=new ReentrantLock();
        this.atomic=new AtomicLong();
        this.alertsTracker=TPDAlertsIndexTracker.getInstance();
        this.statesTracker=TPDStatesTracker.getInstance();
        this.loadTracker=TPDManagerLoadTracker.getInstance();
    }
    
    /**
     * Adds the input listener to be notified for the input type.
     * 
     * @param listener Notification listener
     * @param type Notification type
     */
    public void addNotificationListener(TPDNotificationListener listener,TPDNotificationType type) {
        addNotificationListener(listener,type,null);                
    }
            
    /**
     * Adds the input listener to be notified for the input type with corresponding sub type filtering.
     * 
     * @param listener Notification listener
     * @param type Notification type
     * @param subTypes Notification sub types, or null for all
     */
    public void addNotificationListener(TPDNotificationListener listener,TPDNotificationType type,TPDNotificationSubType[] subTypes) {
        notifListenersLock.lock();
        try {
            if (! notifListeners.containsKey(listener)) notifListeners.put(listener,new ArrayList<Type2SubType>());
           
            List<TPDNotificationSubType> subTypesList=null;            
            if (subTypes != null) {                
                subTypesList=TPDCollectionUtil.create(subTypes);
            }
            
            // Merge rules, traced: an entry with sub types [A] plus a call with [B] becomes [A,
            // B]; a later call with null turns it into null, meaning all; an entry that is already
            // null stays null whatever is passed.
            boolean addNew=true;
            List<Type2SubType> list=notifListeners.get(listener);
            
            for (Type2SubType member : list) {
                if (member.type == type) {
                    addNew=false;                    
                    // A null list already accepts all sub types, so a new filter leaves it as is
                    // rather than narrowing it.
                    if (member.subTypes == null) {
                        //don't need sub types - all types are needed as defaults is ALL.
                        break;
                    } else if (subTypesList == null) {
                        // A call without sub types widens the existing entry to accept all of
                        // them.
                        member.subTypes=null;
                    } else {
                        //Member sub type exists - add any new sub types for this member.
                        for (TPDNotificationSubType subType : subTypesList) {
                            if (! member.subTypes.contains(subType))
                                member.subTypes.add(subType);
                        }
                    }             
                }
            }
            
            // New types get their own entry; the list was created above if the listener was
            // unknown, so get never returns null here.
            if (addNew) notifListeners.get(listener).add(new Type2SubType(type,subTypesList));
        } finally {
            notifListenersLock.unlock();
        }
    }
    
    /**
     * Removes the input listener from the notification list.
     * 
     * @param listener Notification listener
     */
    public void removeNotificationListener(TPDNotificationListener listener) {
        notifListenersLock.lock();
        
        try {
            // Drops every type registration for this listener at once; a job that already took its
            // snapshot may still deliver to it.
            notifListeners.remove(listener);
        } finally {
            notifListenersLock.unlock();
        }
    }
    
    /**
     * Removes all notification listeners.
     */
    public void removeNotificationListeners() {
        notifListenersLock.lock();
        
        try {
            notifListeners.clear();
        } finally {
            notifListenersLock.unlock();
        }
    }
    
    /**
     * Process and distribute new changes to listeners.
     * 
     * @param update Notification
     */
    public void newUpdateNotification(TPDUpdateNotification update) {        
        // Returns at once, because filtering and delivery run later on the shared pool, so
        // listeners are called on pool threads and not on the caller's thread.
        notifPool.execute(new NotificationJob(update));
    }
    
    /**
     * Get object from store based on UID
     * 
     * @param <T>
     * @param UID Object UID
     * @return Object or null
     */
    public <T extends TPDBaseObject> T getObject(String UID) {
        return dataStore.get(UID);        
    }
    
    /**
     * Get alerts for input object.
     * 
     * @param object Object
     * @param onlyNew If true, only new alerts are returned.
     * @return List of alerts
     */
    public List<TPDAlert> getMappedAlerts(TPDBaseObject object,boolean onlyNew) {
        // Alerts are fetched by the object's parent UID and then narrowed to this object by the
        // alert index, so object must be non-null.
        IList<TPDAlert> alerts=dataStore.get(TPDAlert.class,object.getParentUID());
        return alertsTracker.getAlerts(object,alerts,onlyNew);
    }
    
    /**
     * Add load listener
     * 
     * @param listener Listener
     */
    public void addLoadListener(TPDLoadListener listener) {
        loadListenersLock.writeLock().lock();
        
        try {        
            // The manager registers itself with the load tracker once per newly added listener,
            // and a duplicate add does neither.
            if (loadListeners.add(listener)) loadTracker.addListener(this);
        } finally {
            loadListenersLock.writeLock().unlock();
        }
    }
    
    /**
     * Remove load listener
     * 
     * @param listener Listener
     */
    public void removeLoadListener(TPDLoadListener listener) {
        loadListenersLock.writeLock().lock();
        
        try {
            // Each removed listener undoes one tracker registration; removing a listener that was
            // never added leaves the tracker untouched.
            if (loadListeners.remove(listener)) loadTracker.removeListener(this);
        } finally {
            loadListenersLock.writeLock().unlock();
        }
    }
    
    /**
     * Managers initial data loaded tracker call back
     * 
     * @param arrayUID Array UID
     */
    public void initialDataLoaded(String arrayUID) {
        // Listeners are copied under the read lock and called without it, so a listener may add
        // or remove a load listener from this callback.
        List<TPDLoadListener> listeners;
        loadListenersLock.readLock().lock();
        
        try {
            listeners=new ArrayList<TPDLoadListener>(loadListeners);
        } finally {
            loadListenersLock.readLock().unlock();
        }
        for (TPDLoadListener listener : listeners) {
            listener.initialLoadCompleted(arrayUID);
        }
    }
    
    /**
     * Is the initial discovery completed for this manager?
     * 
     * @param array Array
     * @return True if initial discovery completed. False otherwise.
     * @throws TPDException
     */
    public boolean isInitialDataLoadComplete(TPDStorageArray array) throws TPDException {
        // A null array is reported as not loaded instead of being looked up; otherwise the check
        // is keyed by the subclass's getLoadType and the array UID.
        if (array == null) return false;
        return loadTracker.isLoaded(getLoadType(),array.getUID());
    }
    
    /**
     * Unlike the per-array check, this asks the tracker about this manager's load type without
     * naming an array.
     */
    public boolean isAnyInitialDataLoadComplete() throws TPDException {
        return loadTracker.isLoaded(getLoadType());
    }
    
    /**
     * Both WWN helpers return null when no connector exists for the array UID, so callers must
     * handle null as well as whatever the connector returns.
     */
    protected List<BigInteger> getRemotePortWWNs(String arrayUID,TPDPort port) {
        TPDConnector conn=apiAdapter.getConnector(arrayUID);
        if (conn != null) return conn.getRemotePortWWNs(port.getLpid());                
        return null;
    }
    
    protected List<BigInteger> getCachedRemotePortWWNs(String arrayUID,TPDPort port) {
        TPDConnector conn=apiAdapter.getConnector(arrayUID);
        if (conn != null) return conn.getCachedRemotePortWWNs(port.getLpid());                
        return null;
    }
    
    /**
     * Looks up alerts across every array in the store and lets the alert index select those for
     * the given class; the overload below restricts both the store lookup and the index to one
     * array UID.
     */
    protected List<TPDAlert> getMappedAlerts(Class cls,boolean onlyNew) {
        IList<TPDAlert> alerts=dataStore.get(TPDAlert.class);
        return alertsTracker.getAlerts(cls,alerts,onlyNew);
    }
    
    protected List<TPDAlert> getMappedAlerts(String arrayUID,Class cls,boolean onlyNew) {            
        IList<TPDAlert> alerts=dataStore.get(TPDAlert.class,arrayUID);
        return alertsTracker.getAlerts(cls,arrayUID,alerts,onlyNew);
    }    
    
    /**
     * Builds a notification from this manager's own change and sends it down the same asynchronous
     * path as newUpdateNotification, so registered listeners filter it the same way.
     */
    protected void sendUpdateNotification(String arrayUID,TPDNotificationSubType subType,String objectUID,
        TPDInternalEvent oldestInitiatingEvent) {
        // The notification is built with the input sub type.
        TPDUpdateNotification notification=TPDNotificationUtil.makeNotification(arrayUID,subType,
            null,null,objectUID,oldestInitiatingEvent);
        notifPool.execute(new NotificationJob(notification));
    }
    
    /**
     * Delivery unit run on the pool; its type is read from the notification once at construction
     * and decides which listener entries are selected.
     */
    private class NotificationJob extends TPDThreadPoolJob {
        private TPDUpdateNotification notification=null;
        private TPDNotificationType type=null;
        private long id=-1;
        
        NotificationJob(TPDUpdateNotification notification) {
            this.notification=notification;
            this.type=notification.getType();   
            // Taken at construction, so ids follow the order in which jobs are created, not the
            // order in which they run.
            this.id=atomic.getAndIncrement();
        }
        
        @Override
        public String getArrayUID() {            
            return notification.getArrayUID();
        }

        @Override
        public String getArrayIP() {
            return null;
        }

        @Override
        protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
            // Copies the notification's array UID into the context that the pool passes in.
            context.arrayUID=getArrayUID();
            return context;
        }

        @Override
        public void _run() {
            try {
                // Conflicts are removed once on the shared notification before any per-listener
                // copies are made, so every copy starts from the same reduced content.
                notification.removeConflicts();
                Map<TPDNotificationListener,Type2SubType> map=getListenersMap();

                for (TPDNotificationListener listener : map.keySet()) {
                    Type2SubType type2sub=map.get(listener);
                    TPDUpdateNotification updateNotification=getNotification(type2sub);
                    // Listeners whose filter leaves nothing get no call. Because the try wraps the
                    // whole loop, an exception from one listener is logged and the remaining
                    // listeners for this job are skipped.
                    if ((updateNotification != null) && (! updateNotification.isEmpty())) listener.newNotification(updateNotification);
                }
            } catch (Exception ex) {
                logger.warn(ex.getMessage(),ex);
            }
        }

        @Override
        public String getUniqueKey() {            
            return Long.toString(id);
        }

        @Override
        public void stopJob() {
            //Nothing to stop here
        }
            
        /**
         * The snapshot is taken under notifListenersLock so that listeners are called without
         * holding it. The map holds the live Type2SubType objects, not copies, and break is enough
         * because each listener has at most one entry per type.
         */
        private Map<TPDNotificationListener,Type2SubType> getListenersMap() {
            Map<TPDNotificationListener,Type2SubType> copyMap=
                new HashMap<TPDNotificationListener,Type2SubType>();      
                
            notifListenersLock.lock();
            
            try {
                List<Type2SubType> origList=null;

                for (TPDNotificationListener listener : notifListeners.keySet()) {
                   origList=notifListeners.get(listener);
                    for (Type2SubType member : origList) {
                       if (member.type == type) {
                           copyMap.put(listener,member);
                           break;
                       }
                    }
                }
                
            } finally {
                notifListenersLock.unlock();
            }
            
            return copyMap;
        }  
        
        private TPDUpdateNotification getNotification(Type2SubType type2sub) {
            // Guards against an entry of another type. Null and empty sub type lists both mean
            // all, so an entry registered with an empty array gets a full copy, while [A] gets a
            // copy restricted to A.
            if (notification.getType() != type2sub.type) return null;            
            if ((type2sub.subTypes == null) || (type2sub.subTypes.isEmpty())) return notification.makeCopy();
            else return notification.makeCopy(type2sub.subTypes);
        }
    }
    
    /**
     * Pairs a notification type with its sub type filter; null means every sub type, and the list
     * may be extended in place by later registrations.
     */
    private class Type2SubType {
        TPDNotificationType type=null;
        List<TPDNotificationSubType> subTypes=null;
        
        Type2SubType(TPDNotificationType type,List<TPDNotificationSubType> subTypes) {
            this.type=type;
            this.subTypes=subTypes;
        }
    }

}
