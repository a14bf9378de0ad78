package com.zennoro.inform.comm.tcl.processor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlObjectProcessor;
import com.zennoro.inform.data.base.TPDVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A static factory for object processors.
 */
@Deprecated
public class TPDObjectProcessorFactory
{
    /** This class's major logger. */
    private Logger logger = null;

    /** The Tcl Array UID. */
    private String arrayUID = null;
    /** The IP address of the TPD array. */
    private String ipAddress = null;
    /** The TPD array version. */
    private TPDVersion version = null;
    /** The TPD array timezone. */
    private TimeZone timeZone = null;

    /** The list of reusable processors.  Lock required to guard. */
    private List<TPDObjectProcessor> processors = null;
    /** The lock lock for guarding access to 'processors'. */
    private ReentrantLock processorsLock = null;

    /**
     * Upper bound on pooled processors; once this many are busy, getProcessor polls every 500 ms
     * until one is freed.
     */
    private static final int MAX_PROCESSORS = 5;

    /**
     * @param arrayUID           the Tcl array UID.
     * @param ipAddress          the array IP address.
     * @param version            the array version.
     * @param timeZone           the array timezone.
     */
    public TPDObjectProcessorFactory(String arrayUID, String ipAddress, TPDVersion version, TimeZone timeZone)
    {
        logger = Logger.getLogger(TPDObjectProcessorFactory.class);

        this.arrayUID = arrayUID;
        this.ipAddress = ipAddress;
        this.version = version;
        this.timeZone = timeZone;

        processors = new ArrayList<TPDObjectProcessor>(MAX_PROCESSORS);
        processorsLock = new ReentrantLock();
    }

    /**
     * Update the identifies for our processors.
     *
     * @param ipAddress   the IP address of the array.
     * @param version     the version of the array.
     * @param timeZone    the timezone.
     */
    public void updateIdentifiers(String ipAddress, TPDVersion version, TimeZone timeZone)
    {
        // The stored identifiers are used for processors created later, and the loop below pushes
        // them to existing ones, so new and pooled processors report the same array.
        this.ipAddress = ipAddress;
        this.version = version;
        this.timeZone = timeZone;

        // Holding the pool lock keeps getProcessor from adding a processor partway through this
        // loop.
        processorsLock.lock();
        try
        {
            for(TPDObjectProcessor processor: processors)
                processor.updateIdentifiers(ipAddress, version, timeZone);
        }
        finally
        {
            processorsLock.unlock();
        }
    }

    /**
     * Get a free object processor.  This will block until one is available
     * because there is a limited number of processors.
     *
     * @param cls       the class of objects to process.
     * @return a reusable <tt>TPDObjectProcessor</tt>.
     */
    @Deprecated
    public synchronized TPDObjectProcessor getProcessor(Class cls)
    {
        // Loops until a processor is claimed: an idle pooled one first, then a new one if fewer
        // than MAX_PROCESSORS exist, otherwise it sleeps and retries. It never returns null, and
        // it can wait forever if no processor becomes free.
        TPDObjectProcessor processor = null;
        while(true)
        {
            processorsLock.lock();
            try
            {
                for(TPDObjectProcessor p: processors)
                {
                    if(!p.isBusy())
                    {
                        // The processor is marked busy while the lock is held, so no other caller
                        // can claim the same idle processor.
                        p.setBusy(cls);
                        return p;
                    }
                    else if(logger.isInfoEnabled())
                        logger.info("PROCESSOR USED BY " + p.getProcessingClass().getName());
                }

                if(processors.size() < MAX_PROCESSORS)
                {
                    // New processors take the identifiers as they are now, which may have been
                    // changed by updateIdentifiers since construction.
                    processor = new TPDXmlObjectProcessor(arrayUID, ipAddress, version, timeZone);
                    processor.setBusy(cls);
                    processors.add(processor);
                    return processor;
                }
                else if(logger.isInfoEnabled())
                    logger.info("MAX PROCESSORS USED");
            }
            finally
            {
                // The lock is released before sleeping so that busy processors can be marked free
                // and other callers can look at the pool.
                processorsLock.unlock();
            }

            try
            {
                // An interrupt during the wait is swallowed and the loop keeps polling.
                Thread.sleep(500);
            }
            catch(Exception e) {}
        }
    }
}
