/*
 * Opens three MapDB file stores once and hands out named maps and sets from them. Every public
 * method calls init() first, so the first request opens the stores under the configured data
 * directory. The temporary store is deleted when it closes. The persistent and encrypted stores
 * run with transactions disabled. Later calls reuse the same stores because of the inited flag.
 */
package com.hp.tpd.share.persist;

import com.hp.tpd.share.ServerConfig;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;

public final class Persist {

    /**
     * Its files are deleted when the store closes, including the close at JVM shutdown, so its
     * maps last for one run only.
     */
    private static DB tmpdb;

    private static DB persist;

    private static DB secureIsh;

    /**
     * Counter behind temporary map names: the first call gives tmpMap1, the next tmpMap2, and so
     * on.
     */
    private static AtomicInteger uid = new AtomicInteger(0);

    /**
     * Read and written only inside the synchronized init methods, so concurrent first calls open
     * the stores just once.
     */
    private static boolean inited = false;

    static synchronized void init() {
        init(ServerConfig.getDataDirectory());
    }

    static synchronized void init(String rootDir) {
        // File names are appended straight onto rootDir, so a directory path needs its trailing
        // separator for the files to land inside it.
        if (!inited) {
            String path = rootDir;
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            tmpdb = DBMaker
                .newFileDB(new File(path + "tmp.dat"))
                .closeOnJvmShutdown()
                .deleteFilesAfterClose()
                .make();

            // With transactions disabled, writes take effect without a commit call.
            persist = DBMaker
                .newFileDB(new File(path + "persist.dat"))
                .closeOnJvmShutdown()
                .transactionDisable()
                .make();

            secureIsh = DBMaker
                .newFileDB(new File(path + "secure.dat"))
                .closeOnJvmShutdown()
                .encryptionEnable("ENCRYPTION_PASSWORD_PLACEHOLDER")
                .transactionDisable()
                .make();
            inited = true;
        }
    }


    @SuppressWarnings("rawtypes")
    public static ConcurrentMap findOrCreateEncryptedMap(String name) {
        init();
        return secureIsh.getHashMap(name);
    }

    @SuppressWarnings({"rawtypes" })
    public static ConcurrentMap createTmpHashMap() {
        init();
        // getHashMap returns the map with this name if it exists and creates it otherwise, so a
        // fresh counter value is what gives each caller its own map.
        HTreeMap<Object, Object> hashMap = tmpdb.getHashMap("tmpMap" + uid.incrementAndGet());
        ConcurrentMap map = hashMap;
        return map;
    }

    @SuppressWarnings("rawtypes")
    public static Map findOrCreateHashMap(String name) {
        init();
        return persist.getHashMap(name);
    }

    public static <T> Set<T> findOrcreatePersistedHashSet(String name) {
        init();
        return persist.<T> getHashSet(name);
    }
}
