package com.zennoro.inform.datastore;

import java.util.function.Supplier;

/**
 * A value computed by its supplier on the first get() and then kept (thread safe).
 */
public class Lazy<T> {
    private final Supplier<T> supplier;
    /**
     * volatile so that a reader that sees done as true also sees value, which is written before
     * it.
     */
    private volatile boolean done;
    private T value;

    protected Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Lazy<>(supplier);
    }

    public T get() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    // If the supplier throws, done stays false and the next get() calls it again;
                    // a null result is kept like any other.
                    value = supplier.get();
                    done = true;
                }
            }
        }
        return value;
    }
}
