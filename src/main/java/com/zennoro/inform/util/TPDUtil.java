package com.zennoro.inform.util;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers shared by the data and api classes.
 */
public class TPDUtil {

    /**
     * Parses the decimal string form of an object id.
     */
    public static long idToLong(String id) {
        return Long.parseLong(id.trim());
    }

    /**
     * Equal when both are null or both equal.
     */
    public static <T> boolean nullEquals(T a, T b) {
        return Objects.equals(a, b);
    }

    public static boolean objectEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Sleeps; an interrupt ends the sleep early and is kept on the thread.
     */
    public static void threadSleep(long duration, TimeUnit unit) {
        try {
            unit.sleep(duration);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
