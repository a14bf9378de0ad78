/*
 * Gives each thread an optional short-lived cache, so that repeated lookups within one request
 * compute a value only once. Request code calls create or set on its thread, reads through
 * getOrCreate and its wrappers with string keys, and calls unset at the end. When the thread has
 * no cache, every call simply runs the callable. Entries expire 30 seconds after their last
 * access.
 */
package com.zennoro.inform.datastore;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@SuppressWarnings("UnstableApiUsage")
public class PerRequestCache {
    /**
     * Each thread sees only the cache set on that thread, and a pooled thread keeps its cache
     * until unset is called.
     */
    static ThreadLocal<Cache<String, Object>> cacheOnThisThread = new ThreadLocal<>();

    public static void create() {
        Cache<String, Object> map = CacheBuilder.newBuilder()
                .expireAfterAccess(30, TimeUnit.SECONDS).build();
        cacheOnThisThread.set(map);
    }

    public static boolean doesThisThreadHaveACache() {
        return cacheOnThisThread.get() != null;
    }

    /**
     * Appends a comma after each part, so the keys ("a","b") become "a,b,".
     */
    private static String makeFullKey(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(arg);
            sb.append(",");
        }
        return sb.toString();
    }

    public static <T> T oncePerRequest(Callable<T> callable, String... keys) throws InvocationTargetException {
        return getOrCreate(callable, keys);
    }

    public static void invalidate(String... keys) {
        Cache<String, Object> stringObjectCache = get();
        if (stringObjectCache != null) {
            stringObjectCache.invalidate(makeFullKey(keys));
        }
    }

    /**
     * Adapts a Supplier and unwraps the InvocationTargetException: a RuntimeException cause is
     * rethrown as it is, and any other cause is wrapped in a new RuntimeException.
     */
    public static <T> T getOrCreateViaSupplier(Supplier<T> supplier, String... keys) {
        Callable<T> call = new Callable<T>() {
            @Override
            public T call() throws Exception {
                return supplier.get();
            }
        };
        try {
            return getOrCreate(call, keys);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new RuntimeException(cause);
            }
        }
    }

    public static <T> T getOrCreate(Callable<T> callable, String... keys) throws InvocationTargetException {

        // An empty key list is rejected even when the thread has no cache.
        if (keys.length == 0) {
            throw new UnsupportedOperationException("YOU MUST SUPPLY Unique KEYS FOR THIS CACHE");
        }

        if (!doesThisThreadHaveACache()) {
            try {
                return callable.call();
            } catch (TPDInvalidArrayStateException e) {
                TPDInvalidArrayStateException.handleException(e);
                throw e;
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            }
        }
        String fullKey = makeFullKey(keys);

        try {
            // Guava's Cache.get runs the callable only on a miss and stores the result. A checked
            // exception from the callable arrives as ExecutionException and an unchecked one as
            // UncheckedExecutionException.
            return (T) cacheOnThisThread.get().get(fullKey, callable);
        } catch (UncheckedExecutionException e) {
            if (e.getCause() instanceof TPDInvalidArrayStateException) {
                TPDInvalidArrayStateException.handleException(e);
                throw (TPDInvalidArrayStateException) e.getCause();
            }
            // Other unchecked failures propagate still wrapped in Guava's exception, whereas the
            // no-cache path wraps them in InvocationTargetException.
            throw e;
        } catch (ExecutionException e) {
            throw new InvocationTargetException(e.getCause());
        }
    }

    public static Cache<String, Object> get() {
        return cacheOnThisThread.get();
    }

    public static void set(Cache<String, Object> cache) {
        cacheOnThisThread.set(cache);
    }

    public static void unset() {
        cacheOnThisThread.remove();
    }
}
