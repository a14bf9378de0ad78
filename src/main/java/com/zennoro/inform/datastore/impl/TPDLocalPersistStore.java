/*
 * Opens a MapDB file database that holds a legacy uid-to-object map and two persistent id
 * counters. On first use of the singleton it rebuilds the immutable store from per-object .dat
 * files. Construction reads those files into the store, starts the write-back thread, and then
 * moves the remaining legacy map entries into the store so they are written out as files.
 * Federation clusters stay in the MapDB map, where they can be listed and removed.
 */
package com.zennoro.inform.datastore.impl;

import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.TransactionManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang.SerializationUtils;
import org.mapdb.Atomic;
import org.mapdb.DB;
import org.mapdb.DBMaker;

/**
 * This class will maintain a persisted store.
 */
public class TPDLocalPersistStore
{
    /**
     * Opened lazily by makeMap and shared by every map and counter of this class.
     */
    static DB db;
    private static Logger logger = Logger.getLogger(TPDLocalPersistStore.class);
    static TPDLocalPersistStore instance;


    private Atomic.Long reportIdGenerator;
    private Atomic.Long scheduleReportIdGenerator;

    /**
     * Field initializers run before the constructor body, so this call also opens db, which the
     * constructor then reads its counters from.
     */
    Map<String,TPDBaseObject> uid2object = makeMap("persistedData");


    /**
     * Removes the cluster's entry and commits at once so the removal reaches the database file.
     */
    public void removeFromMapdb(TPDFederationCluster fedCluster) {
        synchronized (uid2object) {
            uid2object.remove(fedCluster.getUID());
            db.commit();
        }
    }

    /**
     * Matches the exact class only; subclasses are not returned.
     */
    public List<TPDFederationCluster> getFromMapDB(Class<TPDFederationCluster> tpdFederationClusterClass) {
        List<TPDFederationCluster> collect;
        synchronized (uid2object) {
            collect = uid2object.values().stream()
                    .filter(o -> o.getClass().equals(tpdFederationClusterClass))
                    .map(o -> (TPDFederationCluster) o).collect(Collectors.toList());
        }
        return collect;
    }


    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized TPDLocalPersistStore getInstance()
    {
        if(instance == null)
        {
            instance = new TPDLocalPersistStore();
        }
        return instance;
    }

    /**
     * The new counter value is committed to the database before the id is returned.
     */
    public <T extends TPDBaseObject> Long getNextReportId(Class<T> cls)
    {
        Long id = reportIdGenerator.incrementAndGet();
        db.commit();
        return id;
    }

    public <T extends TPDBaseObject> Long getNextScheduleReportId(Class<T> cls)
    {
        Long id = scheduleReportIdGenerator.incrementAndGet();
        db.commit();
        return id;
    }

    /**
     * The order matters. load runs before WriteBackThread.start registers its change listener, so
     * objects read from disk are not queued to be written straight back. migrate runs afterwards,
     * so any persisted-type objects it moves are queued and written out as files.
     */
    private TPDLocalPersistStore()
    {
        reportIdGenerator = db.getAtomicLong("reportId");
        scheduleReportIdGenerator = db.getAtomicLong("scheduleReportId");
        load();
        WriteBackThread.start();
        migrate();
    }

    public <T extends TPDBaseObject> void addObjectRemoveListener(Class<T> clazz, Predicate<TPDBaseObject> pred, Callable<Void> callback)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * On the first call this opens persist.dat under jetty.base (or the working directory) plus
     * /data/persist, creating the directory if needed; later calls reuse the same database. Each
     * collectionName maps to its own named hash map in that file.
     */
    public static   synchronized <T extends TPDBaseObject> Map<String,T> makeMap(String collectionName){
        if(db == null) {
            String persistDirPath = System.getProperty("jetty.base", ".") + "/data/persist/";
            File persistDir = new File(persistDirPath);
            if(!persistDir.exists()) persistDir.mkdirs();

            File f = new File(persistDirPath + "persist" + ".dat");

            db = DBMaker.newFileDB(f)
                    .closeOnJvmShutdown()
                    .make();
        }
        return db.getHashMap(collectionName);
    }

    /*
    *  Migrated mapdb persisted data to new Immutable datastore
    * */

    private void migrate() {
        logger.infof("Migrated mapdb persisted data to new Immutable datastore");
        // Each put goes through the proxy; outside a transaction, every put commits on its own.
        TPDDataStoreInterface ds = TransactionManager.get();
        HashSet<String> migrated = new HashSet<>();
        for (String key : uid2object.keySet()) {
            TPDBaseObject object = uid2object.get(key);
            // Null values are skipped and left in the map.
            if(object == null){
                continue; 
            }
            if (object instanceof TPDFederationCluster){
                logger.info("Found a federation cluster in mapdb -- leaving it there so it can be upgraded via the UI");
                continue;
            }
            // Keys are collected here and removed only after the loop, and a single commit then
            // writes all the removals.
            migrated.add(key);
            ds.put(object);
        }
        migrated.forEach(uid2object::remove);
        db.commit();
        logger.infof("Migrated %d objects into the new persisted version of the ImmutableStore",migrated.size());

    }

    private void load() {
        logger.infof("Loading serialized objects into memory");
            Stopwatch sw = Stopwatch.createStarted();
        TPDDataStoreInterface ds = TransactionManager.get();
        // The files sit in a two-level directory tree under idx, so the search walks it
        // recursively.
        File newPersistDirPath = calcAndCreatePersistDir(System.getProperty("jetty.base", ".") + "/data/persist/idx");
        Collection<File> files = locateDatFiles(newPersistDirPath);
        for (File file : files) {
            try {
                logger.infof("Loading %s\n",file.getAbsolutePath());
                byte[] bytes = Files.readAllBytes(file.toPath());
                // A file that cannot be read or deserialized is logged and skipped, and loading
                // continues with the next file.
                TPDPersistedBaseObject deserialize = (TPDPersistedBaseObject) SerializationUtils.deserialize(bytes);
                WriteBackThread.reads.incrementAndGet();
                ds.put((TPDBaseObject) deserialize);
            } catch (IOException | SerializationException e) {
                String path;
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e1) {
                    path = file.getAbsolutePath();
                }
                logger.error("Failed to load " + path +" "+ e.getMessage());
            }
        }

        logger.infof("Done loading serialized objects into memory "+sw);
    }

    @Nonnull
    private File calcAndCreatePersistDir(String pathname) {
        File newPersistDirPath = new File(pathname);
        if(!newPersistDirPath.exists()){
            newPersistDirPath.mkdirs();
        }
        return newPersistDirPath;
    }

    @Nonnull
    private Collection<File> locateDatFiles(File newPersistDirPath) {
        Collection<File> files;
        try {
            files = Files.walk(newPersistDirPath.toPath())
                    .map(Path::toFile)
                    .filter(f -> f.getAbsolutePath().endsWith(".dat"))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
        return files;
    }


}
