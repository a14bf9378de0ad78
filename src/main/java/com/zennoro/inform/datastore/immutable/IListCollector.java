package com.zennoro.inform.datastore.immutable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Collects a stream into an IList. It takes elements of any type, so one instance serves every
 * element type; the result's element type is the one the caller asks for.
 */
public class IListCollector<T> implements Collector<Object, List<Object>, IList<T>> {

    public static <T> IListCollector<T> collector() {
        return IList.collector();
    }

    @Override
    public Supplier<List<Object>> supplier() {
        return ArrayList::new;
    }

    @Override
    public BiConsumer<List<Object>, Object> accumulator() {
        return List::add;
    }

    @Override
    public BinaryOperator<List<Object>> combiner() {
        // Appends b to a and returns a, so the left part's elements come first and encounter order
        // is kept.
        return (a, b) -> {
            a.addAll(b);
            return a;
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Function<List<Object>, IList<T>> finisher() {
        // The cast is unchecked: nothing verifies that the elements are T, so a wrong element type
        // shows up only when an element is read.
        return l -> IList.adapt((List<T>) (List<?>) l);
    }

    @Override
    public Set<Characteristics> characteristics() {
        // Empty set: the finisher always runs, and a parallel stream merges partial lists through
        // the combiner instead of sharing one list.
        return Collections.emptySet();
    }
}
