package com.zennoro.inform.datastore.immutable;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable data structure that offers very little in terms of elegance
 * (eg: we don't handle concurrency, we lock the whole datastore when we updaate and there are no multi-commit branches
 *
 * This assumes that you create an object, update as required and commit.... (you are not using this as an in-memory db
 */
public interface IList<T> extends Iterable<T> {
    /**
     * Shared empty list, reused for every element type by empty.
     */
    IList EMPTY = new IList() {
        @Override
        public int size() {
            return 0;
        }

        @Override
        public Iterator iterator() {
            return ImmutableSet.of().iterator();
        }
    };

    /**
     * One shared collector is returned for all element types.
     */
    IListCollector COLLECTOR = new IListCollector();

    public static <T> IList<T> empty() {
        return EMPTY;
    }


    public static <T> IListCollector<T> collector() {
        return COLLECTOR;
    }

    /**
     * Already an IList, so it is returned as is without wrapping.
     */
    public static <A> IList<A> adapt(IList<A> l) {
        return l;
    }

    public static <A> IList<A> adapt(Collection<A> l) {
        return new CollectionAdapter<>(l);
    }

    public int size();

    /**
     * @return an array copy
     */
    @Nonnull
    public default List<T> cloneList() {
        ArrayList<T> rtn = new ArrayList<>();
        for (T t : this) {
            rtn.add(t);
        }
        return rtn;
    }

    /**
     * On an empty list this returns null.
     */
    @Nullable
    default T getFirst() {
        Iterator<T> it = iterator();
        return it.hasNext() ? it.next() : null;
    }

    default void addTo(Collection objsFound) {

        for (T t : this) {
            objsFound.add(t);
        }
    }

    /**
     * Sequential stream built from the Iterable's spliterator.
     */
    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default boolean isEmpty() {
        return size() == 0;
    }
}
