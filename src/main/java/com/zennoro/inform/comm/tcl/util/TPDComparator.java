/*
 * Declares a pluggable equality test between two values of type T.
 */
package com.zennoro.inform.comm.tcl.util;

public interface TPDComparator<T> {
    public boolean equals(T t1, T t2);
}
