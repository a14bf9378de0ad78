package com.zennoro.inform.comm.tcl.discover;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDDiscovery;
import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Class for TCL discovery
 */
@Deprecated
public final class TPDTclDiscovery implements TPDDiscovery {

    private TPDTclDiscoveryPool threadPool = null;
    private Logger logger = null;
    
    /**
     * Default constructor
     */
    public TPDTclDiscovery() {
        threadPool = new TPDTclDiscoveryPool();
        logger = Logger.getLogger(TPDTclDiscovery.class);
    }
    
     /* (non-Javadoc)
     * @see com.zennoro.inform.comm.TPDDiscovery#discover(String)
     */
    @Override
    public TPDDiscoveredInfo discover(String ip) {
         // Runs the job on the calling thread with no latch, so nothing is counted down and the
         // result never goes through the pool.
         return new TPDTclDiscoveryJob(ip, null).findSystem();
    }
    
    /* (non-Javadoc)
     * @see com.zennoro.inform.comm.TPDDiscovery#discover(java.util.List)
     */
    @Override
    public List<TPDDiscoveredInfo> discover(List<String> ipAddresses) {
        // Results from any earlier call are dropped first, so the returned list holds only systems
        // found in this call.
        threadPool.clearDiscovered();
        // One count per distinct address: the pool runs one job per address at a time and drops a
        // second waiting one, whose count would never come down. An empty list gives a zero count,
        // so await returns at once with an empty result.
        LinkedHashSet<String> addresses = new LinkedHashSet<String>(ipAddresses);
        CountDownLatch latch = new CountDownLatch(addresses.size());
        
        Iterator<String> it = addresses.iterator();
        while (it.hasNext()) {
            // The pool counts the latch down for every job once it has stored the job's result,
            // whether or not a system was found.
            threadPool.execute(new TPDTclDiscoveryJob(it.next(), latch));
        }
        
        try {
            // Blocks until every job has finished findSystem. On interruption the wait ends early
            // and the list holds only what was stored so far.
            latch.await();
        } catch (InterruptedException ex) {
            logger.error(ex.getMessage(), ex);
        }
        
        // Duplicate addresses, or several addresses on one system, collapse to a single entry
        // keyed by the system UID.
        List<TPDDiscoveredInfo> discovered = threadPool.getDiscovered();
        if (logger.isDebugEnabled()) {
            logger.debug("Discovery found " + discovered.size() + " InServ(s)");
        }
        
        return discovered;
    }
}
