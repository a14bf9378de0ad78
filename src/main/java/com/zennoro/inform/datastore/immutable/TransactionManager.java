/*
 * Keeps one shared immutable snapshot of all objects and gives each thread its own
 * ImmutableDataStore, built from that snapshot, where that thread's transaction reads and writes.
 * Callers reach the store through a single dynamic proxy. The proxy routes each call to the
 * calling thread's store and, when the thread has none, wraps the call in a transaction of its
 * own. On commit the recorded changes are first shown to transaction participants. They are then
 * folded into the newest snapshot under a class-wide lock, which becomes the new shared snapshot
 * with a fresh commit number. After that the queued after-commit tasks run, post-commit listeners
 * are told of each changed object, and a per-class summary is logged.
 */
package com.zennoro.inform.datastore.immutable;

import com.github.krukow.clj_ds.PersistentMap;
import com.github.krukow.clj_ds.PersistentSet;
import com.github.krukow.clj_lang.PersistentHashMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.HasUID;
import com.zennoro.inform.datastore.TPDDataStoreInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

@SuppressWarnings("WeakerAccess")
public class TransactionManager {

    /**
     * True when the calling thread holds a store, whether it came from startTransaction or was
     * auto-started by the proxy for a call in progress.
     */
    public static boolean inTransaction(){
        return stores.get() != null;
    }
    /**
     * Listeners are keyed by class, and the null key holds listeners that want every class.
     * HashMultimap keeps one copy of a listener per key, so registering the same listener twice
     * for a class adds nothing. Participants are called inside the commit, before the new snapshot
     * is installed.
     */
    private static Multimap<Class,ChangeListener> transactionParticipants = HashMultimap.create();
    /**
     * These are called after the new snapshot is installed and the thread's store has been
     * removed.
     */
    private static Multimap<Class,ChangeListener> postCommitListeners = HashMultimap.create();
    /**
     * With no classes given, the listener goes under the null key and is called for changes of any
     * class.
     */
    public static void addTransactionParticipant(ChangeListener cl, Class ... classes ){
        if(classes.length == 0) {
            transactionParticipants.put(null, cl);
        }else{
            for (Class aClass : classes) {
                transactionParticipants.put(aClass, cl);
            }
        }
    }
    public static void addChangeNotification(ChangeListener cl, Class ... classes ){
        if(classes.length == 0) {
            postCommitListeners.put(null, cl);
        }else{
            for (Class aClass : classes) {
                postCommitListeners.put(aClass, cl);
            }
        }
    }


    /**
     * Opens a transaction for this thread on the current snapshot; a second call before commit
     * throws. When enabled is false it does nothing.
     */
    public static void startTransaction(){
        if(enabled) {
            if (stores.get() != null) {
                throw new IllegalStateException("Asked to start a transaction -- but we are already in one!!");
            }
            stores.set(new ImmutableDataStore(currentReality));
        }
    }
    /**
     * Detaches this thread's store while sup runs, so each proxy call inside sup runs in its own
     * auto-committed transaction. The store is put back afterwards, even when sup throws; with no
     * open transaction this simply runs sup.
     */
    public static <T,E extends Throwable>T runOutSideCurrentTransaction (ExceptionalSupplier<T,E> sup) throws E{
        ImmutableDataStore originalStore = stores.get();
        stores.remove();
        try{
            return sup.get();
        }finally{
            stores.set(originalStore);
        }
    }

    /**
     * Inside a transaction the task is queued and runs after commit, before post-commit listeners;
     * if the proxy discards an auto-started transaction, the task never runs. Outside a
     * transaction it runs at once on this thread.
     */
    public static void runAfterThisCommit(Runnable runnable) {
        ImmutableDataStore sps = stores.get();
        if(sps != null){
            sps.changes.runAfterCommits.add(runnable);
        }else{
            runnable.run();
        }
    }
    /**
     * When false, startTransaction and commit do nothing.
     */
    public static boolean enabled = true;

    /**
     * When enabled, the calling thread must hold a store. The method always returns true.
     */
    public static boolean commit(){
        if(enabled) {
            Changes changes = stores.get().changes;
            // An empty transaction only releases the thread's store and runs its after-commit
            // tasks; no commit number is used and no listener is called.
            if (changes.changedItems.size() == 0) {
                stores.remove();
                runTheAfterCommits(changes);
                return true;
            }
            // _commit has already removed the thread's store, so the tasks and listeners below run
            // outside any transaction, and each of their calls through the proxy commits on its
            // own.
            changes = _commit();
            runTheAfterCommits(changes);
            notifyListeners(changes);
            logChangeSummary(changes);
            return true;
        }
        return true;
    }

    private static void runTheAfterCommits(Changes changes) {
        for( Runnable r : changes.runAfterCommits){
            r.run();
        }
    }

    /**
     * Builds one line per class in the form "name,adds,deletes,updates". An object whose class
     * changed counts as an update under both its old and new class; for example, replacing an A
     * with a B gives A,0,0,1 and B,0,0,1.
     */
    private static void logChangeSummary(Changes changes){
        if(logger.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder();
            b.append("\nThe following classes have had this many adds,deletes,modifies\n");
            Map<Class,AtomicInteger> deletes = new HashMap<>();
            Map<Class,AtomicInteger> adds = new HashMap<>();
            Map<Class,AtomicInteger> updates = new HashMap<>();
            HashSet<Class> clses = new HashSet<>();
            for (Map.Entry<String,TPDBaseObject> c : changes.changedItems.entrySet()) {
                HasUID oldValue = changes.base.uid2object.get(c.getKey());
                TPDBaseObject newValue =c.getValue();
                for (Class cls: getClass(oldValue,newValue)){
                    if(oldValue == null && newValue != null){
                        adds.computeIfAbsent(cls,cc -> new AtomicInteger(0)).incrementAndGet();
                    }else if(newValue == null && oldValue != null){
                        deletes.computeIfAbsent(cls,cc -> new AtomicInteger(0)).incrementAndGet();
                    }else{
                        updates.computeIfAbsent(cls,cc -> new AtomicInteger(0)).incrementAndGet();
                    }
                    clses.add(cls);
                }
            }
            AtomicInteger ZERO = new AtomicInteger(0);
            for (Class clse : clses) {
                b.append("\t"+clse.getName()+","+adds.getOrDefault(clse,ZERO)+","+deletes.getOrDefault(clse,ZERO)+","+updates.getOrDefault(clse,ZERO)+"\n");
            }
            logger.info(b.toString());

        }
    }



    /**
     * Synchronized on the class, so commits from different threads apply one at a time. Changes
     * are applied to whatever currentReality holds when the lock is taken, which may include
     * commits made since this transaction started. A uid changed by two transactions therefore
     * ends with the value of whichever commits last.
     */
    private static synchronized Changes _commit(){
        Changes changes = stores.get().changes;

        PersistentMap<String,HasUID> baseData = currentReality.uid2object;
        PersistentMap<Key,PersistentMap<String,HasUID>> groupBy = currentReality.groupBy;
        // Participants run here, before the changes are applied, the commit number is assigned and
        // the thread's store is released. Proxy calls they make therefore go into this same
        // transaction, and the commit numbers they receive are read before setCommitedAs below.
        notifyParticipants(changes);

        int deletes = 0;
        int upCreate = 0;
        // A null value marks a delete; any other value creates or replaces the entry under that
        // uid.
        for (String s : changes.changedItems.keySet()) {
            TPDBaseObject tpdBaseObject = changes.changedItems.get(s);
            if(tpdBaseObject == null){
                baseData = baseData.minus(s);
                ++deletes;
            }else{
                baseData = baseData.plus(s,tpdBaseObject);
                ++upCreate;
            }
        }
        //merge group by's
        for (Key key : changes.groupByCreates.keySet()) {
            // Creates are added into the key's group, starting from an empty map when the key has
            // no group yet.
            PersistentSet<HasUID> hasUIDS =changes.groupByCreates.get(key);
            PersistentMap<String, HasUID> hasUIDSPersistentMapMap = groupBy.get(key);
            if(hasUIDSPersistentMapMap == null) hasUIDSPersistentMapMap = (PersistentMap<String,HasUID>) PersistentHashMap.EMPTY;
            for (HasUID newCreate : hasUIDS) {
                hasUIDSPersistentMapMap = hasUIDSPersistentMapMap.plus(newCreate.getUID(),newCreate);
            }
            groupBy = groupBy.plus(key,hasUIDSPersistentMapMap);
        }
        // Updates overwrite entries by uid, and the deletes below then drop uids. Because deletes
        // run last, a uid that is both updated and deleted under the same key ends up absent.
        for (Key key : changes.groupByUpdates.keySet()) {
            PersistentMap<String,HasUID> uidPersistentSet = changes.groupByUpdates.get(key);
            PersistentMap<String,HasUID> baseCopy =  groupBy.get(key);
            if(baseCopy == null)baseCopy = (PersistentMap<String,HasUID>) PersistentHashMap.EMPTY;
            for (String s : uidPersistentSet.keySet()) {
                HasUID hasUID = baseCopy.get(s);
                baseCopy = baseCopy.plus(s,uidPersistentSet.get(s));
            }
            groupBy = groupBy.plus(key,baseCopy);
        }
        for (Key key : changes.groupByDeletes.keySet()) {
            PersistentSet<String> deletedUIDs = changes.groupByDeletes.get(key);
            PersistentMap<String,HasUID> baseCopy =  groupBy.get(key);
            if(baseCopy == null)baseCopy = (PersistentMap<String,HasUID>) PersistentHashMap.EMPTY;
            for (String s : deletedUIDs) {
                baseCopy = baseCopy.minus(s);
            }
            groupBy = groupBy.plus(key,baseCopy);
        }
        // Commit numbers start at 1 and rise by one per non-empty commit; basedOnSnapshot records
        // the number of the snapshot this commit replaces.
        long newSnapshotId = txCount.incrementAndGet();
        changes.setCommitedAs(newSnapshotId);
        changes.basedOnSnapshot(currentReality.commitNumber);
        ImmutableData newData = new ImmutableData(baseData,groupBy,newSnapshotId);
        currentReality = newData;
        // Releasing the store ends the transaction on this thread.
        stores.remove();
        return changes;
    }
    /**
     * Receives one call per changed object and reported class. oldValue is null for a create and
     * newValue is null for a delete; dataStore is the shared proxy.
     */
    @FunctionalInterface
    public interface ChangeListener{
        void changed(TPDDataStoreInterface dataStore,HasUID oldValue, HasUID newValue, long basedOnCommitNumber, long commitNumber);
    }
    private static void notifyListeners(Changes changes) {
        notify(changes,postCommitListeners);
    }

    private static void notifyParticipants(Changes changes) {
        notify(changes,transactionParticipants);
    }

    /**
     * Old values come from changes.base and new ones from changedItems. Null-key listeners run
     * inside the per-class loop, so when an object changed class they are called twice, once for
     * each class.
     */
    private static void notify(Changes changes, Multimap<Class,ChangeListener> map) {
        long commitedAs = changes.getCommitedAs();
        long basedOn = changes.basedOnSnapshot();
        for (Map.Entry<String, TPDBaseObject> c : changes.changedItems.entrySet()) {
            HasUID oldValue = changes.base.uid2object.get(c.getKey());
            for (Class cls: getClass(oldValue,c.getValue())){
                for (ChangeListener changeListener : map.get(cls)) {
                    changeListener.changed(get(),oldValue,c.getValue(),basedOn,commitedAs);
                }
                for (ChangeListener changeListener : map.get(null)) {
                    changeListener.changed(get(),oldValue,c.getValue(),basedOn,commitedAs);
                }
            }
        }
    }

    /**
     * Gives the classes a change is reported under: one when both sides share a class or only one
     * side exists, two when old and new differ, none when both are null.
     */
    private static List<Class> getClass(HasUID a, TPDBaseObject b) {
        if(a != null && b != null){
            if(a.getClass() == b.getClass()){
                return Collections.singletonList(b.getClass());
            }
            return Arrays.asList(a.getClass(),b.getClass());
        }else if (a == null && b != null){
            return Collections.singletonList(b.getClass());
        }else if(a != null && b == null){
            return Collections.singletonList(a.getClass());
        }else{
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * A supplier that may throw a checked exception of type E, which runOutSideCurrentTransaction
     * passes through to its caller.
     */
    public interface ExceptionalSupplier<R,E extends Throwable>
    {
        R get()throws E;
    }


    /**
     * Invocation handler behind masterProxy; it forwards each TPDDataStoreInterface call to the
     * calling thread's store.
     */
    private static class Proxy implements InvocationHandler
    {

        /**
         * A call made outside a transaction is wrapped in its own transaction and committed at
         * once; if the method throws, that transaction is discarded and the method's own exception
         * is rethrown.
         */
        @Override
        public Object invoke(Object o, Method method, Object[] args) throws Throwable {
            boolean autoStarted = false;
            ImmutableDataStore immutableDataStore = stores.get();
            if(immutableDataStore == null){
                autoStarted = true;
                immutableDataStore = new ImmutableDataStore(currentReality);
                stores.set(immutableDataStore);
            }
            Object invoke;
            try {
                invoke = method.invoke(immutableDataStore, args);
            } catch (Throwable t) {
                if (autoStarted) {
                    stores.remove();
                }
                throw t instanceof InvocationTargetException ? t.getCause() : t;
            }
            // Only a transaction this call opened is committed here; a call made inside an open
            // transaction leaves committing to its caller.
            if (autoStarted){
                TransactionManager.commit();
            }
            return invoke;
        }
    }

    private static Logger logger = Logger.getLogger(TransactionManager.class);

    /**
     * Source of commit numbers.
     */
    private static AtomicLong txCount = new AtomicLong();

    /**
     * The latest committed snapshot; only _commit and clearFORTESTONLY replace it.
     */
    private static ImmutableData currentReality = new ImmutableData();
    /**
     * Each thread holds at most one open transaction.
     */
    final static ThreadLocal<ImmutableDataStore> stores = new ThreadLocal<>();
    final static Class[] infs = {TPDDataStoreInterface.class};
    final static ClassLoader loader = TransactionManager.class.getClassLoader();
    /**
     * Created when the class initializes; get returns this same proxy, and it is also what every
     * listener receives.
     */
    final static TPDDataStoreInterface masterProxy = (TPDDataStoreInterface)java.lang.reflect.Proxy.newProxyInstance(loader,infs, new Proxy());
    public static TPDDataStoreInterface get(){
        return masterProxy;
    }

    /**
     * Resets commit numbers, data and both listener sets; any store already open on a thread is
     * left in place.
     */
    public static void clearFORTESTONLY(){
        txCount = new AtomicLong();
        currentReality = new ImmutableData();
        postCommitListeners.clear();
        transactionParticipants.clear();

    }

    /**
     * Fires only when both old and new values exist, that is, for updates.
     */
    public static void addUpdateListener(BiConsumer<HasUID,HasUID> c, Class ... clases ) {
        TransactionManager.addChangeNotification(new ChangeListener() {
            @Override
            public void changed(TPDDataStoreInterface dataStore, HasUID oldValue, HasUID newValue, long basedOnCommitNumber, long commitNumber) {
                if (oldValue != null && newValue != null) {
                    c.accept(oldValue, newValue);
                }
            }
        },clases);
    }
    /**
     * Fires when there was no old value, that is, for creates.
     */
    public static void addCreateListener(Consumer<HasUID> c, Class ... clases ) {
        TransactionManager.addChangeNotification(new ChangeListener() {
            @Override
            public void changed(TPDDataStoreInterface dataStore, HasUID oldValue, HasUID newValue, long basedOnCommitNumber, long commitNumber) {
                if (oldValue == null) {
                    c.accept(newValue);
                }
            }
        },clases);
    }
    /**
     * For a create, the first argument passed is null.
     */
    public static void addCreateOrUpdateListener(BiConsumer<HasUID,HasUID> c, Class ... clases ) {
        TransactionManager.addChangeNotification(new ChangeListener() {
            @Override
            public void changed(TPDDataStoreInterface dataStore, HasUID oldValue, HasUID newValue, long basedOnCommitNumber, long commitNumber) {
                if (newValue != null) {
                    c.accept(oldValue, newValue);
                }
            }
        },clases);
    }
    /**
     * Fires for deletes and passes the removed object.
     */
    public static void addDeleteListener(Consumer<HasUID> c, Class ... clases ) {
        TransactionManager.addChangeNotification(new ChangeListener() {
            @Override
            public void changed(TPDDataStoreInterface dataStore, HasUID oldValue, HasUID newValue, long basedOnCommitNumber, long commitNumber) {
                if (newValue == null) {
                    c.accept(oldValue);
                }
            }
        },clases);
    }
}
