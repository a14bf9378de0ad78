/*
 * Presents several lists as one sequence by keeping them in order and iterating each in turn,
 * without copying elements.
 */
package com.zennoro.inform.datastore.immutable;

import com.google.common.collect.Iterators;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Intended for online concatenation of iterators.
 */
public class SeveralLists<T> extends AbstractList<T> implements IList<T>{


    ArrayList<IList<T>> lists = new ArrayList<>();


    public void concatIlist(IList<T> a){
        lists.add(a);
    }

    public void concat(IList<T> a ){
        lists.add(a);
    }

    public void concat(List<T> a ){
        lists.add(IList.adapt(a));
    }


    @Override
    public T get(int index) {
        // Positional access is unsupported; iteration, size and stream work through iterator() and
        // the held lists instead.
        throw new UnsupportedOperationException("I do not support this method -- if you just want get(0) invoke getFirst()");
    }

    @Override
    public Iterator iterator() {
        // Takes the lists and their iterators at call time, so a list concatenated afterwards is
        // not seen by this iterator.
        IList[] al = lists.toArray(new IList[0]);
        Iterator[] ai = new Iterator[al.length];
        for (int i = 0; i < al.length; i++) {
            ai[i] = al[i].iterator();
        }
        return Iterators.concat(ai);
    }

    @Override
    public Stream<T> stream() {
        return super.stream();
    }

    @Override
    public int size() {
        // Sums each held list's current size, so the total reflects lists added up to this call.
        int count = 0;
        for(IList<T> list : lists){
            count += list.size();
        }
        return count;
    }

}
