/*
 * Runs a job body inside a common wrapper. Each run is timed under the job's simple class name,
 * and the thread is renamed to executorName:threadName. A per-thread context is built, enriched by
 * the subclass hook and stored before _run executes. A failed array connection is logged at debug
 * level and swallowed, while any other exception is logged with the context's array IP and UID and
 * then rethrown. In every case cleanup runs, the thread gets its idle name back and the context is
 * removed, so setExecutorName must be called before run.
 */
package com.zennoro.inform.util;

import com.google.common.base.Throwables;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDConnectionShutdownException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract class to provide standard exception handling and thread name reset for
 * TPDJobs.
 */
public abstract class TPDJob implements Runnable {

    private static final Logger logger = Logger.getLogger(TPDJob.class);

    private static final String UNINITIALIZED_EXECUTOR_NAME = "Uninitialized";
    protected String executorName = UNINITIALIZED_EXECUTOR_NAME;

    @Override
    public void run() {
        try {
            Metrics.time(this.getClass().getSimpleName(), () -> {
                String name = executorName + ":" + getThreadName();
                Thread.currentThread().setName(name);

                // With executorName TPDJobScheduler and a thread name of Poll, the thread and
                // context read TPDJobScheduler:Poll until the finally block renames the thread
                // TPDJobScheduler:idle.
                TPDThreadContext context = TPDThreadContext.getOrMakeThreadContext();
                context.threadName = name;
                updateThreadContext(context);
                TPDThreadContext.threadContexts.set(context);

                _run();
            });
        }
        catch (TPDConnectionShutdownException ex)
        {
            // No connection to the array could be obtained, so this run is skipped.
            logger.debug(1, "Job " + this.getClass().getSimpleName() + " was not run because it couldn't get a connection to array " + ex.getArrayIdentifier());
            return;
        }
        catch (Exception ex) {
            // An empty or null IP or UID is not added to the parts that prefix the message.
            TPDThreadContext context = TPDThreadContext.getOrMakeThreadContext();
            List<String> parts = new ArrayList<>();
            if (StringUtils.isNotEmpty(context.arrayIP)) {
                parts.add(context.arrayIP);
            }
            if (StringUtils.isNotEmpty(context.arrayUID)) {
                parts.add(context.arrayUID);
            }
            String message =
                    String.format("%s : Error while executing %s",
                            TPDStringUtil.getStringBySeparator(parts, "|"), getThreadName());
            logger.error(1, message, ex);
            // Rethrows the exception, wrapping checked ones in a RuntimeException, so callers such
            // as TPDPeriodicJob.run still see the failure.
            Throwables.propagate(ex);
        } finally {
            threadCleanup();
            Thread.currentThread().setName(getIdleThreadName());
            TPDThreadContext.threadContexts.remove();
        }
    }

    protected String getIdleThreadName() {
        if (executorName.equals(UNINITIALIZED_EXECUTOR_NAME))
        {
            throw new RuntimeException("Somebody forgot to set the executor name when accepting this job");
        }
        return executorName + ":idle";
    }

    public void setExecutorName(String executorName)
    {
        this.executorName = executorName;
    }

    protected abstract String getThreadName();

    /**
     * Override this method to perform the intended functionality of the derived class.
     */
    public abstract void _run();

    protected abstract TPDThreadContext updateThreadContext(TPDThreadContext context);

    public void threadCleanup() {
        // do nothing
    }
}
