/*
 * Holds, for a volume, three current lists of TPDVolumeLdMapEntry records named saSpace, sdSpace
 * and userSpace, and three matching new lists. getLdIds merges the ldID of every entry in all six
 * lists into one set, calling addLdIds once per list. equalProperties looks only at the type and
 * the superclass properties.
 */
package com.zennoro.inform.data.layout;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TPDVolumeLdMap extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * All six lists are kept by reference and stay null until set.
     */
    private List<TPDVolumeLdMapEntry> saSpace    = null;
    private List<TPDVolumeLdMapEntry> sdSpace    = null;
    private List<TPDVolumeLdMapEntry> userSpace  = null;

    /**
     * getLdIds reads the new lists exactly as it reads the current ones, so their IDs are merged
     * into the same result.
     */
    private List<TPDVolumeLdMapEntry> newSaSpace   = null;
    private List<TPDVolumeLdMapEntry> newSdSpace   = null;
    private List<TPDVolumeLdMapEntry> newUserSpace = null;


    public void setSASpace(List<TPDVolumeLdMapEntry> saSpace) {
        this.saSpace = saSpace;
    }

    public void setSDSpace(List<TPDVolumeLdMapEntry> sdSpace) {
        this.sdSpace = sdSpace;
    }

    public void setUserSpace(List<TPDVolumeLdMapEntry> userSpace) {
        this.userSpace = userSpace;
    }


    public void setNewSASpace(List<TPDVolumeLdMapEntry> newSaSpace) {
        this.newSaSpace = newSaSpace;
    }

    public void setNewSDSpace(List<TPDVolumeLdMapEntry> newSdSpace) {
        this.newSdSpace = newSdSpace;
    }

    public void setNewUserSpace(List<TPDVolumeLdMapEntry> newUserSpace) {
        this.newUserSpace = newUserSpace;
    }


    public List<TPDVolumeLdMapEntry> getSASpace() {
        return saSpace;
    }

    public List<TPDVolumeLdMapEntry> getSDSpace() {
        return sdSpace;
    }

    public List<TPDVolumeLdMapEntry> getUserSpace() {
        return userSpace;
    }


    public List<TPDVolumeLdMapEntry> getNewSASpace() {
        return newSaSpace;
    }

    public List<TPDVolumeLdMapEntry> getNewSDSpace() {
        return newSdSpace;
    }

    public List<TPDVolumeLdMapEntry> getNewUserSpace() {
        return newUserSpace;
    }


    /**
     * Returns the distinct ldID values across all six lists, in no fixed order, and skips null
     * lists. For example, userSpace entries with ldIDs 3, 3 and 5 plus newUserSpace entries with 5
     * and 7 give {3, 5, 7}. An entry whose ldID was never set adds -1.
     */
    public Collection<Long> getLdIds() {
        Set<Long> ldIds = new HashSet<>();

        addLdIds(saSpace, ldIds);
        addLdIds(sdSpace, ldIds);
        addLdIds(userSpace, ldIds);

        addLdIds(newSaSpace, ldIds);
        addLdIds(newSdSpace, ldIds);
        addLdIds(newUserSpace, ldIds);

        return ldIds;
    }


    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof TPDVolumeLdMap)) return false;
        if (!super.equalProperties(obj)) return false;

        return true;
    }


    /**
     * Adds each entry's ldID to the shared set, where repeated IDs collapse into one. A null list
     * is ignored, but a null element inside a list throws NullPointerException when getLdID is
     * called on it.
     */
    private void addLdIds(List<TPDVolumeLdMapEntry> entryList, Set<Long> ldIds) {
        if (entryList == null) return;

        for (TPDVolumeLdMapEntry entry : entryList) {
            ldIds.add(entry.getLdID());
        }
    }

}
