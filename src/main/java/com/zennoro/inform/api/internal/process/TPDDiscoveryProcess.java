package com.zennoro.inform.api.internal.process;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.TPDDiscovery;
import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;
import com.zennoro.inform.data.discovery.TPDDiscoverySettings;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class runs discovery process - manages the thread that executes discovery process
 *
 */
@Deprecated
public class TPDDiscoveryProcess implements Runnable {

    /**
     * Logger and data store are both set once in the private constructor, so every method can use
     * them without a null check.
     */
    private Logger logger = null;
    private static TPDDiscoveryProcess instance = null;
    private Thread thread = null;
    private boolean running = false;
    private TPDDataStoreInterface dataStore = null;

    /**
     * @return the instance of this singleton
     */
    public static synchronized TPDDiscoveryProcess getInstance() {
        if (instance == null) {
            synchronized (TPDDiscoveryProcess.class) {
                instance = new TPDDiscoveryProcess();
            }
        }
        return instance;
    }

    /**
     * Private constructor
     */
    private TPDDiscoveryProcess() {
        this.logger = Logger.getLogger(TPDDiscoveryProcess.class);
        this.dataStore = TPDDataStore.getInstance();
    }

    /**
     * Start discovery process
     */
    public void startProcess() {
        // A new thread starts only when no thread object exists yet, so a repeated call does not
        // start a second one.
        if (thread == null) {
            this.running = true;
            // create new discover thread
            thread = new Thread(this, "TPDDiscoveryProcess");
            thread.start();
        }
    }

    /**
     * Stop discovery process
     */
    public void stopProcess() {
        if (thread != null) {
            // Clearing the flag ends the loop only after the current discovery pass and sleep
            // finish; the thread itself is not interrupted.
            this.running = false;
            thread = null;
        }
    }

    /**
     * @return Returns the status of discovery process
     */
    public boolean isRunning() {
        return this.running;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        TPDDiscovery discovery = TPDConnectorFactory.getInstance().getDiscovery();
        while (running) {
            TPDDiscoverySettings settings =
                    (TPDDiscoverySettings) dataStore.get(TPDDiscoverySettings.makeUID());
            // Discovery runs only when the settings are both continuous and configured; the
            // interval sleep below runs either way, so the loop keeps polling for changed
            // settings.
            if (settings.isContinuous() && settings.isConfigured()) {
                List<String> discoveryList = null;
                try {
                    discoveryList = settings.getDiscoveryList();
                } catch (UnknownHostException e1) {
                    logger.error("Failed to get IP Addresses list", e1);
                }
                // A null list means the address list could not be resolved, so this pass is
                // skipped and retried after the next interval.
                if (discoveryList != null) {
                    List<TPDDiscoveredInfo> discovered = discovery.discover(discoveryList);
                    checkAndUpdate(discovered);
                }
            }
            try {
                // The interval is taken in minutes, so a value of 5 waits five minutes between
                // passes; it is read fresh on each pass.
                TimeUnit.MINUTES.sleep(settings.getInterval());
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop continues, so only clearing the running flag
                // stops the thread.
                logger.error("Failed to suspend discover thread");
            }
        }

    }

    private void checkAndUpdate(List<TPDDiscoveredInfo> discovered) {
        // not implemented
    }
}
