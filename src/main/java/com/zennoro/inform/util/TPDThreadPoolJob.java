package com.zennoro.inform.util;

import com.zennoro.inform.datastore.PerRequestCache;

/**
 * Comparison uses only priority, so it is not consistent with equals.
 */
public abstract class TPDThreadPoolJob extends TPDJob implements Comparable {

    /**
     * Lower val means higher priority; compareTo uses the enum's declaration order, which matches
     * val.
     */
    protected enum Priority {
        HIGHEST( 0 ), HIGH( 1 ), NORMAL( 2 );

        private final int val;

        private Priority( int val ) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /*
     * The key of the job. Only one job with a given key runs at any given time.
     */
    public abstract String getUniqueKey();

    /*
     * Call when wants to stop a job
     */
    public abstract void stopJob();

    /*
     * Get the array UID of the job. The UID is used as identifier for an array.
     */
    public abstract String getArrayUID();

    /*
     * Get the arrayIP of the job.
     */
    public abstract String getArrayIP();

    /*
     * Whether the thread that created this job had a per-request cache.
     */
    private final boolean createdWithCache = PerRequestCache.doesThisThreadHaveACache();

    /*
     * Jobs created on a thread that has a per-request cache get the highest priority.
     */
    public Priority getPriority() {
        Priority p = Priority.NORMAL;
        // Per-request-cache threads outrank everything else; HIGH is never returned here.
        if ( createdWithCache ) {
            p = Priority.HIGHEST;

        }
        return p;
    }

    @Override
    protected String getThreadName() {
        return getClass().getSimpleName() + ":" + getArrayUID() + ":" + getPriority().toString();
    }
    
    protected TPDThreadContext updateThreadContext( TPDThreadContext context )
    {
        context.arrayUID = getArrayUID();
        return context;
    }

    public int compareTo( Object object ) {
        if ( object instanceof TPDThreadPoolJob ) {
            TPDThreadPoolJob other = (TPDThreadPoolJob) object;
            return this.getPriority().compareTo( other.getPriority() );
        } else if ( object instanceof TPDFutureTask ) {
            TPDThreadPoolJob other = ( (TPDFutureTask) object ).getJob();
            return this.getPriority().compareTo( other.getPriority() );
        } else {
            // object.getClass() throws NullPointerException if object is null.
            throw new RuntimeException( "Can't compare object of type" + object.getClass().getSimpleName() );
        }
    }
}
