package com.zennoro.inform.api;

import java.util.function.Supplier;

/**
 * The datastore's {@link com.zennoro.inform.datastore.Lazy} under the api package.
 */
public class Lazy<T> extends com.zennoro.inform.datastore.Lazy<T> {

    private Lazy(Supplier<T> supplier) {
        super(supplier);
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    public static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Lazy<>(supplier);
    }
}
