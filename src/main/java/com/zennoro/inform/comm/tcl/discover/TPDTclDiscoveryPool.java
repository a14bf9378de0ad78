package com.zennoro.inform.comm.tcl.discover;

import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;
import com.zennoro.inform.util.TPDThreadPool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Thread pool for executing TPDTclDiscoveryJob instances.  It stores all valid system information provided by any of the
 * jobs it has executed into a hashtable
 */
@Deprecated
public class TPDTclDiscoveryPool extends TPDThreadPool {
	
    /**
     * These two values are passed unchanged to the TPDThreadPool constructor.
     */
    private static final int MIN_THREADS = 10;
    private static final int MAX_THREADS = 25;
    
	/**
	 * Hashtable methods are synchronized. Entries are written from pool worker threads and read
	 * and cleared from the caller's thread.
	 */
	private Hashtable<String, TPDDiscoveredInfo> discovered = null;
	
	/**
	 * Constructor for the discovery pool
	 */
	public TPDTclDiscoveryPool() {
		super(MIN_THREADS, MAX_THREADS, "TPDTclDisoveryPool", "TPDTclDiscoveryPool");
		discovered = new Hashtable<String, TPDDiscoveredInfo>();
	}
	
    /**
     * Overrides base method
     * Method invoked upon completion of execution of the given Runnable.
     * This method is invoked by the thread that executed the task. 
     * Stores all discoveredInfo in a hashtable
     * @param r the Runnable that has completed.
     * @param t the exception that caused termination, or null if execution completed normally.
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Called on the worker thread after each job. For discovery jobs the latch is counted
        // down here, once the result is stored.
        super.afterExecute(r, t);
        
        if (r instanceof TPDTclDiscoveryJob) {
            TPDTclDiscoveryJob task = (TPDTclDiscoveryJob)r;
            try {
                TPDDiscoveredInfo systemInfo = task.getSystemInfo();
                if (systemInfo != null) {
                    String key = systemInfo.getUID();
                    // The first result stored for a UID is kept. Later jobs that reach the same
                    // array do not replace it.
                    if (!discovered.containsKey(key)) {
                        discovered.put(key, systemInfo);
                    }
                }
            } finally {
                task.countDown();
            }
        }
    }
    
    /**
     * Method for clearing all systems discovered
     */
    public void clearDiscovered() {
        discovered.clear();
    }
    
    /**
     * Returns the list of systems within the pool
     * @return the list of systems within the pool
     */
    public List<TPDDiscoveredInfo> getDiscovered() {
        List<TPDDiscoveredInfo> systems = new ArrayList<>();
        // Copied into a new list so later clears or additions do not change what the caller holds.
        // The order follows the Hashtable and is not fixed.
        systems.addAll(discovered.values());
        return systems;
    }
    
}
