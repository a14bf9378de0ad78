package com.zennoro.inform.api.direct;

import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.TPDPollingListener;
import com.zennoro.inform.api.TPDPollingManagerIfc;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDException;

import java.util.List;

/**
 * Polling manager
 */
public class TPDPollingManager implements TPDPollingManagerIfc,Runnable {
    /**
     * 1000 ms * 60 * 30 = 1,800,000 ms, one poll round every 30 minutes.
     */
    private static final int POLL_INTERVAL=1000*60*30*1; //30 minutes
    
    private Thread thread=null;
    private Logger logger=null;
    private TPDApiAdapter adapter=null;
    private AdvancedSettingsTracker advancedTracker=null;
    
    private TPDPollingManager() {
        logger=Logger.getLogger(TPDPollingManager.class);
        adapter=TPDApiAdapter.getInstance();
        advancedTracker=AdvancedSettingsTracker.getInstance();
        
        // The polling thread starts in the constructor and runs for the life of the process; it is
        // not a daemon thread and has no stop.
        thread=new Thread(this,"TPDPollingManager");
        thread.start();
    }
    
    /**
     * Adds an update listener for poll update notifications.
     * 
     * @param listener Poll update listener
     */
    public void addListener(TPDPollingListener listener) throws TPDException {
        adapter.addPollingListener(listener);
    }
    
    /** 
     * Launches an immediate poll job.
     * 
     * @param arrayUID Array UID
     */
    public void pollNow(String arrayUID) throws TPDException {
        TPDCommInfo comm=adapter.getCommInfo(arrayUID);
        adapter.executeManualPoll(comm);
    }
    
    /**
     * Is auto refresh active, as held by the advanced settings tracker.
     * 
     * @return Status of auto refresh
     */
    public boolean isAutoRefreshActive() throws TPDException {
        return advancedTracker.isAutoRefreshActive();        
    }
    
    /**
     * Starts event based auto refresh for all arrays, polling each array once first.
     */
    public void startAutoRefresh() throws TPDException {
        // Already active means this is a no-op, so arrays are not polled again and events are not
        // started twice.
        if (advancedTracker.isAutoRefreshActive()) return;
        
        List<TPDCommInfo> comms=adapter.getAllCommInfo();
        for (TPDCommInfo comm : comms) {
            // Each array is polled once before its events start, so state is current before event
            // driven updates begin.
            adapter.executeManualPoll(comm);
            TPDConnector conn=adapter.getConnector(comm);
            if (conn != null) conn.startEvents();            
        }
        // The flag is set only after every array has been handled; an exception partway leaves it
        // false with some arrays already streaming events.
        advancedTracker.setAutoRefreshActive(true);
    }

    /**
     * Stops polling event auto refresh.
     */
    public void stopAutoRefresh() throws TPDException {
        // Inactive means nothing to stop; unlike start, no poll is made here.
        if (! advancedTracker.isAutoRefreshActive()) return;
        
        List<TPDCommInfo> comms=adapter.getAllCommInfo();
        for (TPDCommInfo comm : comms) {
            TPDConnector conn=adapter.getConnector(comm);
            if (conn != null) conn.stopEvents();
        }
        advancedTracker.setAutoRefreshActive(false);
    }
       
    public void run() {
        // Full polling runs on this timer whatever the auto refresh setting.
        while (true) {
            try {
                try {
                    // Sleep comes first, so the first timed poll happens a full interval after
                    // startup.
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    //Interrupted: just run the poll.
                }
                
                List<TPDCommInfo> comms=adapter.getAllCommInfo();                
                for (TPDCommInfo comm : comms) {
                    adapter.executeManualPoll(comm); 
                }
            } catch (Exception ex) {
                logger.error("run():"+ex.getMessage(),ex);
            }
        }
    }

}
