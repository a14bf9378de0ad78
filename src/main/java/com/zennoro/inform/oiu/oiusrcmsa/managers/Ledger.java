/*
 * Hands out numeric IDs from 0 to 255. It keeps the set of taken IDs and a cursor at the lowest
 * free one, and throws OIUException once the cursor passes 255. The nested Range groups numbers
 * into runs of consecutive values and can cut those runs into bounded chunks.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Ledger
{
    protected static Logger logger = Logger.getLogger(Ledger.class);
    /**
     * From an ascending list such as [1,2,3,7,8] it builds the runs 1 - 3 and 7 - 8. The list
     * needs at least one element, because the last run is always read from it.
     */
    public static class Range
    {
        private List<ContinuousRange> ranges;
        public Range(List<Long> list)
        {
            int start = 0;
            ranges = new ArrayList<>();
            for (int i = 1; i < list.size(); i++)
            {
                if (list.get(i-1) + 1 != list.get(i))
                {
                    ranges.add(new ContinuousRange(list.get(start),list.get(i-1)));
                    start = i;
                }
            }
            ranges.add(new ContinuousRange(list.get(start),list.get(list.size()-1)));


        }
        public List<ContinuousRange> getRange()
        {
            return ranges;
        }
        /**
         * Max is expected to be at least 1. With Max 3, the run 0 - 7 becomes 0 - 2, 3 - 5 and 6 -
         * 7, while a run of exactly Max values such as 0 - 2 stays whole.
         */
        public List<ContinuousRange> getSpecificRange(int Max)
        {
            List<ContinuousRange> smallRanges = new ArrayList<>();
            for (ContinuousRange range : ranges)
            {

                while (range.getEnd() - range.getStart() >= Max)
                {
                    smallRanges.add(new ContinuousRange(range.getStart(),range.getStart() + Max - 1));
                    range = new ContinuousRange(range.getStart() + Max, range.getEnd());
                }
                smallRanges.add(range);
            }
            return smallRanges;
        }
        public static class ContinuousRange
        {
            private long start;
            private long end;
            ContinuousRange(long start, long end)
            {
                this.start = start;
                this.end = end;
            }
            @Override
            public String toString() {
                return String.format("%d - %d", start, end);
            }

            public long getStart()
            {
                return start;
            }
            public long getEnd()
            {
                return end;
            }
        }

    }




    private long lowestAvailableID = 0;
    private final long highgestIDPossible = 255;
    private HashSet<Long> ledgerIDs = new HashSet<>();

    public long getLowestAvailableID()
    {
        return this.lowestAvailableID;
    }

    public long gethighgestIDPossible
            (
            )
    {
        return this.highgestIDPossible;
    }

    public long setLowestAvailableID(long ID)
    {
        this.lowestAvailableID = ID;
        return this.lowestAvailableID;
    }

    /**
     * An ID above 255 is not stored. The lowest free ID, refreshed first, is taken in its place.
     * With 0, 1 and 3 taken, the cursor is 2, and adding 2 moves it to 4.
     */
    public void add(long ID) throws
            OIUException
    {
        if (ID > highgestIDPossible)
        {
            calculateLowestAvailabeID();
            ledgerIDs.add(lowestAvailableID);
        }
        else
        {
            ledgerIDs.add(ID);
        }
        calculateLowestAvailabeID();
    }

    /**
     * The cursor only advances from its current value and never looks below it. Once all of 0 to
     * 255 are taken, the throw comes after the ID that filled the last slot has already been
     * stored.
     */
    public void calculateLowestAvailabeID
            (
            ) throws
            OIUException
    {
        while (ledgerIDs.contains(lowestAvailableID))
        {
            lowestAvailableID++;

            if (lowestAvailableID > highgestIDPossible)
            {
                logger.info("Currently only 255 Volumes can be mapped from MSA to 3PAR at once.");
                throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRMSA0082"));
            }
        }

    }
}
