/*
 * Persists committed changes to disk on a background writer thread. start launches that thread,
 * waits until it is ready, and then registers a post-commit listener for all classes. The listener
 * puts each change to a persisted object on a bounded queue. The thread takes changes one at a
 * time and either writes the serialized new value to, or deletes, a .dat file named after the uid,
 * in a directory chosen from the uid's hash.
 */
package com.zennoro.inform.datastore.impl;

import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;
import com.zennoro.inform.datastore.immutable.TransactionManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.SerializationUtils;

@SuppressWarnings("WeakerAccess")
public abstract class WriteBackThread {
    private static Logger logger = Logger.getLogger(TPDLocalPersistStore.class);

    /**
     * Holds at most 100 changes. When it is full, put blocks the committing thread inside its
     * post-commit notification until the writer catches up.
     */
    private static BlockingQueue<Change> changes = new ArrayBlockingQueue(100);
    /**
     * TPDLocalPersistStore.load increments reads once for each object it loads.
     */
    public static AtomicLong reads = new AtomicLong(0);
    public static AtomicLong writes = new AtomicLong(0);
    public static AtomicLong deletes = new AtomicLong(0);
    /**
     * Replaces the queue and counters, then calls start, which launches another writer thread and
     * registers another listener.
     */
    public static void RESTARTFORTEST(){
        changes = new  ArrayBlockingQueue(100);
        reads = new AtomicLong(0);
        writes = new AtomicLong(0);
        deletes = new AtomicLong(0);
        start();
    }

    static AtomicInteger count = new AtomicInteger(0);
    /**
     * Waiting on the latch means the writer thread is running before any change can be queued. The
     * thread is a daemon, so it does not keep the JVM alive.
     */
    public static void start(){
        Runner target = new Runner();
        Thread t = new Thread(target);
        t.setDaemon(true);
        t.setName("Persist writer");
        t.start();
        try {
            target.ready.await();
        } catch (InterruptedException e) {
            throw Throwables.propagate(e);
        }
        TransactionManager.addChangeNotification((ds,oldValue,newValue,basedOn,comitedAs)->{
            // A delete has no new value, so the class comes from the old value; only
            // TPDPersistedBaseObject types are queued.
            Class cls = newValue != null ? newValue.getClass() : oldValue.getClass();
            if(TPDPersistedBaseObject.class.isAssignableFrom(cls)){
                Change c = new Change((TPDPersistedBaseObject) oldValue,(TPDPersistedBaseObject) newValue);
                try {
                    changes.put(c);
                } catch (InterruptedException e) {
                    throw Throwables.propagate(e);
                }
            }
        });
    }


    /**
     * One queued write or delete. The stopwatch starts when the change is created, so it measures
     * how long the change waited on the queue.
     */
    private static class Change{
        public final TPDPersistedBaseObject oldValue;
        public final TPDPersistedBaseObject newValue;
        public final String uid;
        public final Stopwatch started = Stopwatch.createStarted();

        public Change(TPDPersistedBaseObject oldValue, TPDPersistedBaseObject newValue) {
            uid = newValue != null ? newValue.getUID() : oldValue.getUID();
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }

    /**
     * Builds a two-level directory from the low two bytes of a hash, written as hex without
     * padding; for example, 0x1234 gives "34/12" and 0x0105 gives "5/1". Masking keeps negative
     * hashes within 0 to ff.
     */
    private static String indexedDir(int value){
        int mask = 255;
        String first =Integer.toHexString(value  & mask);
        String second = Integer.toHexString((value>>8)  & mask);
        return first+"/"+second;

    }
    private static class Runner implements Runnable{
        public CountDownLatch ready = new CountDownLatch(1);

        @Override
        public void run() {
            try {
                String persistDirPath = System.getProperty("jetty.base", ".") + "/data/persist/idx";
                File persistDir = new File(persistDirPath);
                // Counting down releases start, which is waiting on this latch.
                ready.countDown();
                logit("Write back thread started up & ready");
                while (true) {
                    Change change = getChange();
                    long elapsed = change.started.elapsed(TimeUnit.SECONDS);
                    // Warns when a change waited more than 10 seconds, which shows the queue is
                    // backed up.
                    if(elapsed > 10) logger.warn("This change "+change.uid+" was queued for "+elapsed+" seconds before it came off the queue!");
                    File f = null;
                    File indexedDir = null;
                    try {
                        String dir = indexedDir(change.uid.hashCode());
                        indexedDir = new File(persistDir, dir);
                        indexedDir.mkdirs();
                        f = new File(indexedDir, change.uid + ".dat");
                        // A null new value means the object was deleted. A file that cannot be
                        // removed now is scheduled for deletion when the JVM exits.
                        if (change.newValue == null) {
                            deletes.incrementAndGet();
                            if(!f.delete()){
                                f.deleteOnExit();
                                logit("Warning "+f.getAbsolutePath()+" could not be deleted");
                            }
                        } else {
                            writes.incrementAndGet();
                            // The whole object is serialized again and overwrites any earlier file
                            // for this uid.
                            byte[] bytes = SerializationUtils.serialize(change.newValue);
                            try {
                                Files.write(f.toPath(), bytes);
                            } catch (IOException e) {
                                logit("Failed to update " + f.getAbsolutePath() + " in the persistent store.  We might have stale data when we restart", e);
                            }
                        }
                    }catch(Exception e){
                        String fileName = f != null  ? f.getAbsolutePath() : indexedDir != null ? indexedDir.getAbsolutePath()+"/"+change.uid+".dat" : "UNKNOWN";
                        logit("Un-expected error while trying to persist "+change+" to "+fileName,e);
                        // An unexpected error is logged and the writer moves on to the next change.
                        continue;
                    }
                }
            }finally{
                // The loop ends only if an exception escapes it, such as the interruption rethrown
                // by getChange, which sits outside the per-change try.
                logit("Ended..  ");
            }
        }

        private Change getChange() {
            try {
                return changes.take();
            } catch (InterruptedException e) {
                throw Throwables.propagate(e);
            }
        }

    }
    /**
     * Logs every message at error level, including the startup notice, with the prefix "WBT: " and
     * the stack trace of the first exception given, if any.
     */
    public static void logit(String msg, Exception ... e){
        String trace = e.length != 0 ? Throwables.getStackTraceAsString(e[0]) : "";
        msg = "WBT: "+msg + "\n" + trace;
        logger.error(msg);
    }
}
