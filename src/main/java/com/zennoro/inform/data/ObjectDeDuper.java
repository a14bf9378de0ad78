package com.zennoro.inform.data;

import com.hp.tpd.share.logger.Logger;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ObjectDeDuper {

    static protected Logger logger = Logger.getLogger(ObjectDeDuper.class);

    /**
     * 32 segments, load factor 0.7, and at most 65536 slots per segment table; both sizes must be
     * powers of two.
     */
    private static ObjectDeDuper intern = new ObjectDeDuper(1 << 5/*
                                                                    * 32
                                                                    * segments
                                                                    */, .7f, 1 << 16/* * max hashtable size */);
    private float loadFactor;
    private Segment[] segments;
    private SegmentLock[] segmentLocks;
    private int segmentCount;
    private int maxTableSize;
    private static AtomicLong hits = new AtomicLong(0), misses = new AtomicLong(0);
    private static AtomicInteger printInfo = new AtomicInteger();

    /*
     * Returns the given string unchanged.
     */
    public String intern(String s) {
        // Strings given to this method are neither looked up nor stored.
        return s;
    }

    /*
     * Lock object guarding one segment
     */
    private static class SegmentLock {
    }

    /*
     * func segmentCount if powers of two then mask can be computed with
     * segmentCount-1 and hash % mask can be hash&mask
     */
    protected ObjectDeDuper(int segmentCount, float loadFactor, int maxTableSize) {
        this.segmentCount = segmentCount;
        this.maxTableSize = maxTableSize;
        if (!isPowerOfTwo(segmentCount)) {
            throw new IllegalArgumentException(
                                               "The size of our tables must be positive powers of two and you passed in a "
                                                     + segmentCount);
        }
        if (!isPowerOfTwo(maxTableSize)) {
            throw new IllegalArgumentException(
                                               "The size of our tables must be positive powers of two and you passed in a "
                                                     + maxTableSize);
        }
        segments = new Segment[segmentCount];

        segmentLocks = new SegmentLock[segmentCount];
        this.loadFactor = loadFactor;
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new Segment(segments, i, 1 << 10/*
                                                             * 1k
                                                             * initial
                                                             * table
                                                             */);
            segmentLocks[i] = new SegmentLock();
        }
    }

    /*
     * This functions takes in an object and tries to find another object within
     * its segment that is .equal() to the one passed in and if it finds one
     * then it returns the one found, if it does not then it adds the new one
     * into the array and returns the one passed in.
     */
    @SuppressWarnings("unchecked")
    public <T> T deDupe(T o) {

        if (o == null) {
            return null;
        }
        Object canonical;
        // With a power-of-two segmentCount, masking with segmentCount - 1 picks a segment, e.g.
        // hash 70 & 31 = 6. Math.abs(Integer.MIN_VALUE) stays negative, but the mask still gives
        // an index in range.
        int idx = Math.abs(o.hashCode()) & (segmentCount - 1);
        synchronized (segmentLocks[idx]) {

            Segment s = segments[idx];
            // A segment above the load factor doubles, e.g. 717 items in 1024 slots gives 0.70 and
            // then 2048 slots, until it reaches maxTableSize. Otherwise long probe runs or a
            // failed probe rebuild it at the same size.
            if (s.loadFactor() > loadFactor && s.length() < maxTableSize) {
                s = s.growTo(s.length() * 2);
            } else if (s.avgSearch() > 100 | s.reHash) {
                s = s.growTo(s.length());
            }
            canonical = s.deDupe(o);
        }
        return (T)canonical;
    }

    /*
     * This is a predicate returns true if the number passed in is a power of
     * two.
     */
    public static boolean isPowerOfTwo(int number) {
        return (number > 0) && ((number & (number - 1)) == 0);
    }

    /*
     * This class forms the core of the DeDuper
     */
    private static class Segment {
        private ReferenceQueue<Object> deletionTracker;

        private int itemsDeleted;
        private int itemsAdded;
        /* This table may get replaced any time de duper is called on this segment */
        protected WeakReference[] table;
        private Segment[] segments;
        private int idx;
        private volatile boolean reHash = false;
        private boolean rebuilding = false;
        long iterations = 1, searches = 1;

        /*
         * The private constructor size must be a power of two or you get an
         * exception.
         */
        private Segment(Segment[] segments, int idx, int size) {
            this.segments = segments;
            this.idx = idx;
            if (!isPowerOfTwo(size)) {
                throw new IllegalArgumentException(
                                                   "The size of our tables must be positive powers of two and you passed in a "
                                                         + size);
            }
            table = new WeakReference[size];
            deletionTracker = new ReferenceQueue<Object>();
        }

        /*
         * This is the fractional load factor computation
         */
        private float loadFactor() {
            // Counts items added and not deleted slots, so a table with many slots freed by
            // garbage collection still looks full.
            return ((float)itemsAdded) / table.length;
        }

        /*
         * This counts the average number of probes we do per search
         */
        private int avgSearch() {
            // Both counters start at 1 so this never divides by zero; integer division rounds
            // down, e.g. 250 / 100 gives 2.
            return (int)(iterations / searches);
        }

        /*
         * This method returns the cached object that is equal to the argument,
         * else it caches the argument and returns the argument. It uses open
         * addressing as a probing technique with a step of one to find free
         * spaces.
         */
        private Object deDupe(Object o) {
            if (o == null)
                throw new NullPointerException();
            Object existing = null;
            /* Go get items that have been marked for garbage collection */
            countDeletedNodes();
            // TODO add better hash smear here
            int idx = Math.abs(o.hashCode()) & (table.length - 1);
            // The first slot whose referent has been collected is remembered so a new entry can
            // reuse it rather than lengthen the probe run.
            int firstDeleted = -1;
            searches++;
            int i = 0;
            // probe the table till we find an empty space or the object we want
            while (table[idx] != null && !o.equals((existing = table[idx].get())) && i <= table.length) {

                if (firstDeleted == -1 && existing == null) {
                    firstDeleted = idx;
                }
                i++;
                // Linear probing with step one wraps from the end of the table back to slot 0.
                if (++idx >= table.length) {
                    idx &= (table.length - 1);
                }
            }
            // A full loop without finding a free slot or a match marks the segment for a rebuild
            // on its next use.
            if (i > table.length) {// if could not find a place we will need to
                                  // grow
                reHash = true;
            }
            iterations += i;

            // We either find the object we want return it
            if (table[idx] != null && o.equals(existing)) {
                // it is already flyweighted now
                hits.incrementAndGet();
                return existing;
                // or it was not there and we decide where to put it
            } else {
                misses.incrementAndGet();
                // Statistics are logged about once every 100000 misses; the counters are shared by
                // all segments.
                if (printInfo.incrementAndGet() > 100000) {
                    logger.info("ObjectDeDuper: hit/miss(%) " + hits + "/" + misses + "("
                                + 100 * hits.get() / (hits.get() + misses.get()) + "s) tablesize,size,deleted,unused " + table.length +
                                "," + itemsAdded + "," + itemsDeleted + "," + (table.length - (itemsAdded + itemsDeleted)) +
                                " " + avgSearch() + " " + loadFactor());
                    printInfo.set(0);
                }
            }

            // now add it still using the usual technique of first deleted
            // replaces when it can or empty space
            if (firstDeleted != -1) {
                // Reusing a collected slot lowers the deleted count instead of raising the added
                // count.
                idx = firstDeleted;
                itemsDeleted--;
            } else {
                itemsAdded++;
            }

            // strings are stored as a fresh copy
            if (o instanceof String && !rebuilding) {
                // Outside a rebuild, a String is copied before it is stored, so the returned
                // instance is the copy held in the table and not the caller's argument.
                o = new String((String)o);
            }
            table[idx] = new WeakReference<Object>(o, deletionTracker);
            return o;
        }

        private void countDeletedNodes() {
            while (deletionTracker.poll() != null) {
                itemsDeleted++;
            }
        }

        /*
         * This routine is basically an on the fly rehash. Where we pass in a
         * new size for our new table and it manually sucks over all the object
         * from the old table and puts them into the new table. This returns the
         * new Table
         */
        private Segment growTo(int newSize) {
            // Live entries are re-added through deDupe into a fresh table, so collected slots are
            // dropped and items are placed again with the new mask.
            Segment s = new Segment(segments, idx, newSize);
            s.rebuilding = true;
            for (WeakReference wr : table) {
                if (wr != null) {
                    Object o = wr.get();
                    if (o != null) {
                        s.deDupe(o);
                    }
                }
            }
            // The new segment replaces the old one in the shared array; callers must hold that
            // segment's lock.
            s.rebuilding = false;
            segments[idx] = s;
            reHash = false;
            return s;
        }

        /*
         * This is the simple table size method.
         */
        public int length() {
            return table.length;
        }
    }

    /*
     * Returns the shared instance.
     */
    public static ObjectDeDuper getInstance() {
        return intern;
    }
}
