/*
 * Reassigns a batch of new LUN IDs so that none clashes with an existing ID, with another new ID,
 * or goes above the Ledger limit, replacing each offender in turn with the lowest free ID.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.zennoro.inform.oiu.utils.OIUException;

import java.util.ArrayList;
import java.util.HashSet;

public class LunIdFixer
{

    private
    Ledger ledger = new Ledger();

    /**
     * Both lists are registered first, so replacements also avoid new IDs that are kept. Existing
     * [0,1] and new [1,5] register 0, 1 and 5 and return [2,5]. The ledger lasts as long as the
     * instance, so later calls also avoid IDs from earlier calls.
     */
    public
    ArrayList<Long> fixList(ArrayList<Long> existingIDs, ArrayList<Long> newIDs)
            throws
            OIUException
    {
        addArrayToLedger(existingIDs);
        addArrayToLedger(newIDs);
        return removeCollisions(existingIDs,newIDs);
    }

    private void addArrayToLedger(ArrayList<Long> IDs) throws
            OIUException
    {
        HashSet<Long> cpyIdList = new HashSet<>(IDs);
        for(long item : cpyIdList)
        {
            // out-of-range IDs hold no slot; new ones are replaced later
            if(item > ledger.gethighgestIDPossible())
                continue;
            ledger.add(item);
        }
    }

    /**
     * A repeated new ID is replaced as well: new [4,4] with nothing existing gives [4,0].
     */
    public ArrayList<Long> removeCollisions(ArrayList<Long> existingIDs, ArrayList<Long> newIDs)
            throws
            OIUException
    {
        HashSet<Long> eIDs = new HashSet<>(existingIDs);
        ArrayList<Long> returnNewID = new ArrayList<>();
        for (int j = 0; j<newIDs.size(); j++)
        {
            long ids = newIDs.get(j);
            // colliding or out-of-range IDs are replaced by the lowest free one
            if(eIDs.contains(ids) || returnNewID.contains(ids) || ids > ledger.gethighgestIDPossible())
                ids = ledger.getLowestAvailableID();

            returnNewID.add(ids);
            ledger.add(ids);

        }

        return returnNewID;

    }



}
