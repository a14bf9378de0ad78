/*
 * Holds read and write totals and hits, eight page counters and a list of page credits. The
 * counters start at -1 and the list at null. getTotalPages adds up every page counter that is not
 * -1, together with every page credit. Jackson records the concrete class in an "@class" property
 * so the type survives a JSON round trip.
 */
package com.zennoro.inform.data.stats;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;

import java.util.Collections;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDNodeCmpStatsRecord extends TPDNoStateBaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * -1 marks a counter that was never set, and getTotalPages relies on this value to leave a
     * counter out of the sum.
     */
    private long readTotal = -1l;

    private long readHits = -1l;

    private long writeTotal = -1l;

    private long writeHits = -1l;

    private long freePages = -1l;

    private long cleanPages = -1l;

    private long dirtyPagesWrite1 = -1l;

    private long dirtyPagesWriteN = -1l;

    private long pagesScheduledWrite = -1l;

    private long pagesWriting = -1l;

    private long pagesRecovered = -1l;

    /**
     * Written as the int literal -1, which widens to -1L, so it matches the -1l test in
     * getTotalPages like the other fields.
     */
    private long pagesRecoveredFlush = -1;

    private List<Long> pageCredits = null;

    public TPDNodeCmpStatsRecord() {}

    public void setReadTotal(long readTotal) {
        this.readTotal = readTotal;
    }

    public void setReadHits(long readHits) {
        this.readHits = readHits;
    }

    public void setWriteTotal(long writeTotal) {
        this.writeTotal = writeTotal;
    }

    public void setWriteHits(long writeHits) {
        this.writeHits = writeHits;
    }

    public void setFreePages(long freePages) {
        this.freePages = freePages;
    }

    public void setCleanPages(long cleanPages) {
        this.cleanPages = cleanPages;
    }

    public void setDirtyPagesWrite1(long dirtyPagesWrite1) {
        this.dirtyPagesWrite1 = dirtyPagesWrite1;
    }

    public void setDirtyPagesWriteN(long dirtyPagesWriteN) {
        this.dirtyPagesWriteN = dirtyPagesWriteN;
    }

    public void setPagesScheduledWrite(long pagesScheduledWrite) {
        this.pagesScheduledWrite = pagesScheduledWrite;
    }

    public void setPagesWriting(long pagesWriting) {
        this.pagesWriting = pagesWriting;
    }

    public void setPagesRecovered(long pagesRecovered) {
        this.pagesRecovered = pagesRecovered;
    }

    public void setPagesRecoveredFlush(long pagesRecoveredFlush) {
        this.pagesRecoveredFlush = pagesRecoveredFlush;
    }

    public void setPageCredits(List<Long> pageCredits) {
        this.pageCredits = pageCredits;
    }

    public long getReadTotal() {
        return readTotal;
    }

    public long getReadHits() {
        return readHits;
    }

    public long getWriteTotal() {
        return writeTotal;
    }

    public long getWriteHits() {
        return writeHits;
    }

    public long getFreePages() {
        return freePages;
    }

    /**
     * Sums the eight page counters that are not -1, plus each page credit; read and write totals
     * and hits are left out. For example, freePages 100 and cleanPages 50, with the other six
     * counters at -1 and credits [5, 7], give 100 + 50 + 5 + 7 = 162. With nothing set, the result
     * is 0.
     */
    public long getTotalPages() {
        long total = 0l;
        // A counter deliberately set to -1 is skipped like one never set, while any other negative
        // value is added as it is.
        if (freePages != -1l) {
            total += freePages;
        }
        if (cleanPages != -1l) {
            total += cleanPages;
        }
        if (dirtyPagesWrite1 != -1l) {
            total += dirtyPagesWrite1;
        }
        if (dirtyPagesWriteN != -1l) {
            total += dirtyPagesWriteN;
        }
        if (pagesScheduledWrite != -1l) {
            total += pagesScheduledWrite;
        }
        if (pagesWriting != -1l) {
            total += pagesWriting;
        }
        if (pagesRecovered != -1l) {
            total += pagesRecovered;
        }
        if (pagesRecoveredFlush != -1l) {
            total += pagesRecoveredFlush;
        }
        // Uses the field rather than getPageCredits, so a null list adds nothing. A null element
        // in the list throws when it is unboxed.
        if (pageCredits != null) {
            for (Long pc : pageCredits) {
                total += pc.longValue();
            }
        }
        // Long addition is not checked, so a sum past Long.MAX_VALUE wraps to a negative number.
        return total;
    }

    public long getCleanPages() {
        return cleanPages;
    }

    public long getDirtyPagesWrite1() {
        return dirtyPagesWrite1;
    }

    public long getDirtyPagesWriteN() {
        return dirtyPagesWriteN;
    }

    public long getPagesScheduledWrite() {
        return pagesScheduledWrite;
    }

    public long getPagesWriting() {
        return pagesWriting;
    }

    public long getPagesRecovered() {
        return pagesRecovered;
    }

    public long getPagesRecoveredFlush() {
        return pagesRecoveredFlush;
    }

    public List<Long> getPageCredits() {
        // A null list comes back as an immutable empty list, so callers can iterate without a null
        // check but cannot add to the result.
        return pageCredits != null ? pageCredits : Collections.emptyList();
    }

}
