package com.zennoro.inform.comm.tcl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List comparison through a TPDComparator instead of Object.equals.
 */
public class TPDListUtil<T> {
    private final TPDComparator<T> comparator;

    public TPDListUtil(TPDComparator<T> comparator) {
        this.comparator = comparator;
    }

    /**
     * Two lists are equal when they hold the same number of elements and each element of one
     * matches its own element of the other, in any order. Two null lists are equal.
     */
    public boolean listEquals(List<T> list1, List<T> list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        // Matching works on a copy of list2, so the caller's list is untouched. Each element can
        // match only once, so [a,a,b] and [a,b,b] differ.
        List<T> unmatched = new ArrayList<T>(list2);
        for (T t1 : list1) {
            int found = -1;
            for (int i = 0; i < unmatched.size() && found < 0; i++) {
                if (comparator.equals(t1, unmatched.get(i))) {
                    found = i;
                }
            }
            if (found < 0) {
                return false;
            }
            // found is an int, so this removes by index, not by value.
            unmatched.remove(found);
        }
        return true;
    }
}
