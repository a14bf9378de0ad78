/*
 * Produces synthetic data for a metric. fetch ignores its start, end and stats manager arguments
 * and returns a random walk of integers for the requested stat name. The walk is reproducible for
 * each subject class.
 */
package com.hp.tpd.metrics;

import com.zennoro.inform.api.TPDStatsManagerIfc;
import com.zennoro.inform.data.exception.TPDException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FakeAdapter<T> extends MetricFactory.SRAdapter<T> {
    /**
     * Set at construction, so every fetch on one adapter covers the same time window.
     */
    long now = System.currentTimeMillis();

    @Override
    public DataSeries fetch(long start, long end, TPDStatsManagerIfc statsMgr, T subject, String statName) throws TPDException {
        DataSeries ms = new DataSeries();
        // Seeded from the subject's class name, so subjects of the same class get identical
        // series.
        Random r = new Random(subject.getClass().getCanonicalName().hashCode());
        int value = r.nextInt(1000);
        // One point per second over the 100 seconds before now: 100 points, the last at now minus
        // 1000.
        for (long time = now - (100 * 1000); time < now; time += 1000) {
            Map<String, Integer> values = new HashMap<>();
            // Each step moves the value by -5 to +4.
            value += (r.nextInt(10) - 5);
            values.put(statName, value);
            ms.addPoint(new DataPoint<>(time, values));
        }
        return ms;
    }
}
