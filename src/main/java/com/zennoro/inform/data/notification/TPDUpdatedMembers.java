/*
 * Collects, per component UID, the member UIDs added to and removed from it, in two maps of sets.
 * The put methods merge into a UID's existing set through TPDCollectionUtil.addUnique, or else
 * store the given set as is. add merges a whole other instance into this one, and makeCopy uses
 * add on an empty instance to get sets of its own.
 */
package com.zennoro.inform.data.notification;

import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TPDUpdatedMembers {

    private Map<String, Set<String>> added = new HashMap<>();

    private Map<String, Set<String>> removed = new HashMap<>();


    public void putAdded(String compUID, Set<String> added) {
        put(this.added, compUID, added);
    }


    public void putAdded(String compUID, String added) {
        put(this.added, compUID, TPDCollectionUtil.createSet(added));
    }


    public void putRemoved(String compUID, Set<String> removed) {
        put(this.removed, compUID, removed);
    }


    public void putRemoved(String compUID, String removed) {
        put(this.removed, compUID, TPDCollectionUtil.createSet(removed));
    }


    Map<String, Set<String>> getAdded() {
        return added;
    }


    Collection<String> getAdded(String compUID) {
        return added.get(compUID);
    }


    Map<String, Set<String>> getRemoved() {
        return removed;
    }


    Collection<String> getRemoved(String compUID) {
        return removed.get(compUID);
    }


    void add(TPDUpdatedMembers other) {
        add(added, other.added);
        add(removed, other.removed);
    }


    /**
     * The copy's sets are new HashSets filled from this instance, so changing them leaves this
     * instance alone.
     */
    TPDUpdatedMembers makeCopy() {
        TPDUpdatedMembers copy = new TPDUpdatedMembers();
        copy.add(this);
        return copy;
    }


    public boolean isEmpty() {
        return (added.isEmpty() && removed.isEmpty());
    }

    /**
     * The first set given for a UID is kept by reference, so later puts for that UID add into the
     * caller's set.
     */
    private void put(Map<String, Set<String>> map, String compUID, Set<String> memberUIDs) {
        if (!map.containsKey(compUID)) {
            map.put(compUID, memberUIDs);
        }
        else {
            TPDCollectionUtil.addUnique(map.get(compUID), memberUIDs);
        }
    }

    private void add(Map<String, Set<String>> dest, Map<String, Set<String>> src) {
        if ((src == null) || src.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Set<String>> entry : src.entrySet()) {
            String key = entry.getKey();
            // A key new to dest gets this fresh copy, so dest does not share src's set for it; for
            // a key already in dest, src's members are merged into dest's own set and the copy
            // goes unused.
            Set<String> copyList = new HashSet<>();
            copyList.addAll(entry.getValue());
            if (dest.containsKey(key)) {
                TPDCollectionUtil.addUnique(dest.get(key), entry.getValue());
            }
            else {
                dest.put(key, copyList);
            }
        }
    }

}
