/*
 * Polls one array's flash cache state on a fixed interval and writes it to the data store when it
 * changes. A static map holds one single-permit semaphore per array UID, shared by every instance,
 * so overlapping runs for the same array skip rather than wait. Each run asks the connector for
 * the state only when a connector exists and the flash cache manager reports the array as CAPABLE.
 * Otherwise it falls back to the manager's unsupported state. The result is stored only if it has
 * a UID and its properties differ from the last state this instance stored.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFlashCacheManagerIfc;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDDataChangesJob;
import com.zennoro.inform.data.base.TPDFlashCacheState;
import com.zennoro.inform.data.base.op.TPDFlashCacheCapability;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class AfcStateChangesJob extends TPDDataChangesJob {
    /**
     * Polling interval passed to the superclass constructor.
     */
    private static final int Interval_Secs = 60;
    /**
     * Shared by all instances and bumped on every getThreadName call, so successive thread names
     * differ.
     */
    private static int jobThreadId = 0;
    /**
     * Last state this instance put into the data store, used to suppress writes of unchanged
     * states.
     */
    private TPDFlashCacheState cachedFlashCacheState;
    private static ConcurrentHashMap<String, Semaphore> semaphores = new ConcurrentHashMap<>();
    
    public AfcStateChangesJob(final String arrayUID) {
        super(arrayUID, Interval_Secs);
    }

    @Override
    public String getThreadName() {
        return "AfcStateChangesJob-" + jobThreadId++ + "-" + this.arrayUID;
    }

    @Override
    public void _run() {
        // computeIfAbsent creates the semaphore atomically, so concurrent first runs for one array
        // still end up sharing a single permit.
        Semaphore semaphore = semaphores.computeIfAbsent(this.arrayUID, uid -> new Semaphore(1));
        boolean acquired = false;
        try {
            // tryAcquire does not block, so a run that finds the permit taken only logs at debug
            // level and returns.
            acquired = semaphore.tryAcquire();
            if (acquired) {
                TPDFlashCacheState newFlashCacheState = null;
                TPDConnector connector = TPDConnectorFactory.getInstance().getConnector(arrayUID);

                TPDFlashCacheManagerIfc mgr = TPDApi.getInstance().getFlashCacheManager();
                if (connector != null && mgr.getFlashCacheCapability(arrayUID).equals(TPDFlashCacheCapability.CAPABLE)) {
                    newFlashCacheState = connector.getFlashCacheState();
                }

                if (newFlashCacheState == null) {
                    // Cache is not supported, or the array could not be found
                    newFlashCacheState = mgr.getUnsupportedState(arrayUID);
                }

                // A state without a UID is never stored or cached, and an unchanged state is not
                // written again.
                if (newFlashCacheState.getUID() != null && !newFlashCacheState.equalProperties(this.cachedFlashCacheState)) {
                    this.cachedFlashCacheState = newFlashCacheState;
                    TPDDataStore.getInstance().put(newFlashCacheState);
                }
            }
            else {
                logger.debug("*************************************************************");
                logger.debug("Didn't get the AfcStateChangesJob semaphore when I wanted it for " + arrayUID);
                logger.debug("*************************************************************");
    
            }
        } catch (TPDException tpdEx) {
            logger.warn(5, "TPDException in AfcStateChangesJob while retrieve flash cache state on array "
                    + arrayUID);
        } finally {
            // Release only when the permit was obtained, because Semaphore.release would otherwise
            // add a second permit and let two runs overlap.
            if (acquired) {
                semaphore.release();
            }
        }
    }
}
