/*
 * Splits a list of per-object Tcl data among up to five worker threads, and gathers the
 * TPDBaseObjects they build into one shared list. Each worker has its own XML translator.
 * startTranslation builds the jobs and starts a coordinator thread. Its run hands each job a
 * slice, opens the start latch, waits for every job, then counts down the caller's
 * translatorDoneSignal. Objects land in the order jobs finish, not input order.
 */
package com.zennoro.inform.comm.tcl.processor.xml;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Element;

/**
 * The class responsible for creating TPD a <tt>TPDBaseObject</tt> some array/tcl data.
 */
class ObjectTranslatorExecutor implements Runnable
{
    private Logger logger = null;
    private Thread thread = null;

    private String arrayUID = null;
    private String ipAddress = null;
    private TPDVersion version = null;
    private TimeZone timeZone = null;

    private ArrayList objectsList = null;
    private Class cls = null;

    private List<ObjectTranslatorJob> jobs = null;
    private List<TPDBaseObject> objects = null;
    private ReentrantLock objectsLock = null;
    /**
     * threadStartSignal holds every job until all have their data, threadDoneSignal counts
     * finished jobs, and translatorDoneSignal is the caller's latch, counted down once per run.
     */
    private CountDownLatch threadStartSignal = null;
    private CountDownLatch threadDoneSignal = null;
    private CountDownLatch translatorDoneSignal = null;

    private static final int MAX_JOBS = 5;

    ObjectTranslatorExecutor(CountDownLatch translatorDoneSignal, String arrayUID, String ipAddress, TPDVersion version,
                             TimeZone timeZone)
    {
        logger = Logger.getLogger(ObjectTranslatorExecutor.class);

        this.translatorDoneSignal = translatorDoneSignal;
        this.arrayUID = arrayUID;
        this.ipAddress = ipAddress;
        this.version = version;
        this.timeZone = timeZone;

        objects = new ArrayList<TPDBaseObject>();
        objectsLock = new ReentrantLock();
    }

    void startTranslation(ArrayList objectsList, String parentUID, Element element, Class cls, boolean multi)
    {
        this.objectsList = objectsList;
        this.cls = cls;

        jobs = new ArrayList<ObjectTranslatorJob>();
        // There is one job per object, up to MAX_JOBS, so three objects give three jobs and twelve
        // give five. With an empty list no job is made, and run's division by jobsCount throws
        // ArithmeticException; it is logged and the finally still releases translatorDoneSignal.
        for(int i = 0; i < MAX_JOBS && i < objectsList.size(); ++i)
            jobs.add(createJob(parentUID, element, cls, multi));

        threadStartSignal = new CountDownLatch(1);
        threadDoneSignal = new CountDownLatch(jobs.size());

        thread = new Thread(this);
        thread.setName("ObjectTranslatorExecutor:startTranslation" + parentUID + ":" + cls.getSimpleName());
        thread.start();
    }

    private ObjectTranslatorJob createJob(String parentUID, Element element, Class cls, boolean multi)
    {
        ObjectTranslatorJob job = new ObjectTranslatorJob(parentUID, element, cls, multi);
        job.initTranslator(arrayUID, ipAddress, version, timeZone);
        return job;
    }

    List<TPDBaseObject> getObjects()
    {
        // The copy is taken without objectsLock, so it is complete only once this run has counted
        // down translatorDoneSignal.
        return TPDCollectionUtil.copy(objects);
    }

    @Override
    public void run()
    {
        try
        {
            int objectsCount = objectsList.size();
            int jobsCount = jobs.size();
            // The remainder goes one extra to each of the first jobs: 12 objects over 5 jobs gives
            // 2 each with 2 left, so the slices are 3, 3, 2, 2, 2.
            int objectsPerJob = objectsCount/jobsCount;
            int extraObjects = objectsCount%jobsCount;

            int objIndex = 0;
            int jobIndex = 0;

            while(jobIndex < jobsCount)
            {
                int copyCount = objectsPerJob;
                if(extraObjects > 0)
                {
                    ++copyCount;
                }

                ArrayList subList = new ArrayList();
                for(int i = 0; i < copyCount; ++i, ++objIndex)
                {
                    // objIndex advances even for a null entry, so that entry is dropped without
                    // shifting later slices.
                    ArrayList objectList = TPDTclXlatUtil.getArray(objectsList, objIndex);
                    if(objectList != null)
                    {
                        subList.add(objectList);
                    }
                }

                ObjectTranslatorJob job = jobs.get(jobIndex);
                job.setObjectsData(subList);
                // Jobs start here but wait on threadStartSignal, so none translates until every
                // job has been handed its slice.
                job.start();

                ++jobIndex;
                --extraObjects;
            }

            threadStartSignal.countDown();
            threadDoneSignal.await();
        }
        catch(Exception ex)
        {
            // A failure while slicing or waiting is only logged; the finally still counts down, so
            // the caller's wait is not left hanging.
            logger.warn(5, ipAddress + ":Failed translation for " + cls.getName(), ex);
        }
        finally
        {
            translatorDoneSignal.countDown();
        }
    }


    class ObjectTranslatorJob extends Thread
    {
        private String parentUID = null;
        private TPDXmlObjectTranslator objectTranslator = null;
        private ArrayList objectsList = null;
        private Element element = null;
        private Class cls = null;
        private boolean multi = false;

        ObjectTranslatorJob(String parentUID, Element element, Class cls, boolean multi)
        {
            this.parentUID = parentUID;
            // Each job works on its own copy of the mapping element and its own translator, so
            // parallel jobs share no Element.
            this.element = element.createCopy();
            this.cls = cls;
            this.multi = multi;

            setName("ObjectTranslatorJob for " + parentUID + ":" + cls.getSimpleName());
        }

        void initTranslator(String arrayUID, String ipAddress, TPDVersion version, TimeZone timeZone)
        {
            objectTranslator = new TPDXmlObjectTranslator(arrayUID, ipAddress, version, timeZone);
        }

        void setObjectsData(ArrayList objectsList)
        {
            this.objectsList = objectsList;
        }

        @Override
        public void run()
        {
            try
            {
                threadStartSignal.await();

                List<TPDBaseObject> myObjects = new ArrayList<TPDBaseObject>();

                for(int i = 0; i < objectsList.size(); ++i)
                {
                    ArrayList objectList = TPDTclXlatUtil.getArray(objectsList, i);
                    if((objectList != null) && (objectList.size() != 0))
                    {
                        TPDBaseObject object = makeObject(objectList);
                        if(object != null)
                            myObjects.add(object);
                    }
                }

                // Results are built in a local list and merged under objectsLock once per job
                // rather than once per object.
                if(!myObjects.isEmpty())
                {
                    try
                    {
                        objectsLock.lock();
                        objects.addAll(myObjects);
                    }
                    finally
                    {
                        objectsLock.unlock();
                    }
                }
            }
            catch(InterruptedException ex)
            {
                logger.error(5, ex.getMessage(), ex);
            }
            finally
            {
                // This runs even when makeObject throws an unchecked exception, which the catch
                // does not handle, so the executor's await still returns.
                threadDoneSignal.countDown();
            }
        }

        /**
         * Multi data goes to makeMultiObject with only the element; otherwise makeObject also gets
         * cls. parentUID is set only when given, arrayUID always, and squeeze is called last.
         */
        private TPDBaseObject makeObject(ArrayList objectList)
        {
            TPDBaseObject object = null;

            if(multi)
            {
                object = (TPDBaseObject)objectTranslator.makeMultiObject(objectList, element);
            }
            else
            {
                object = (TPDBaseObject)objectTranslator.makeObject(cls, objectList, element);
            }

            if(object != null)
            {
                if(parentUID != null)
                    object.setParentUID(parentUID);

                object.setArrayUID(arrayUID);
                object.squeeze();
            }

            return object;
        }
    }
}
