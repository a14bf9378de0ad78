/*
 * Presents any Collection as an IList by forwarding size, iteration and streaming to it, so it
 * holds a reference rather than a copy and later changes show through.
 */
package com.zennoro.inform.datastore.immutable;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * An IList view of a plain collection.
 */
public class CollectionAdapter<T> extends AbstractCollection<T> implements IList<T> {
    private final Collection<T> collection;

    public CollectionAdapter(Collection<T> collection) {
        this.collection = collection;
    }

    @Override
    public int size() {
        return collection.size();
    }

    @Override
    public Iterator<T> iterator() {
        return collection.iterator();
    }

    /**
     * Streams come from the wrapped collection itself rather than being built from the iterator.
     */
    @Override
    public Stream<T> stream() {
        return collection.stream();
    }
}
