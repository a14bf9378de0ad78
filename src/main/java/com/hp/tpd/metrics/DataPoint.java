/*
 * Holds one sample: a timestamp and a map from keys to numeric values, stored as given without
 * copying. The one-argument constructor stamps the point with the current time in milliseconds.
 */
package com.hp.tpd.metrics;

import java.util.Map;

public class DataPoint<K, V extends Number> {
    final long timestamp;
    final Map<K, V> valueMap;

    public DataPoint(long timestamp, Map<K, V> valueMap) {

        this.timestamp = timestamp;
        this.valueMap = valueMap;
    }

    public DataPoint(Map<K, V> valueMap) {

        this.timestamp = System.currentTimeMillis();
        this.valueMap = valueMap;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<K, V> getValues() {
        return valueMap;
    }

    public String toString() {
        return "(" + timestamp + "," + valueMap + ")";
    }
}
