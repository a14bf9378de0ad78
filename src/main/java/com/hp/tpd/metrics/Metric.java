/*
 * Defines an abstract query for a named statistic on objects of one class, giving a DataSeries per
 * subject. Subclasses supply getSeries(range, InstanceFilter). The public overloads funnel into
 * it: listed subjects become a set-membership filter, and no subjects means an accept-all filter
 * routed through _getSeries. getSummedSeries builds on getSeries by interpolating every subject's
 * series onto one list of timestamps from the TimeRange. It then adds the values key by key at
 * each timestamp. Each instance also takes an integer ID from a counter shared by all metrics.
 */
package com.hp.tpd.metrics;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reusable "query object" to return values for a particular metric or data series.
 */
public abstract class Metric<T> {

    protected final Class subject;
    protected final String statName;
    /**
     * Each constructor takes the next value of this counter, so IDs start at 1 and are distinct
     * across instances.
     */
    private static AtomicInteger gid = new AtomicInteger();
    private Integer ID;

    public Metric(Class subject, String statName) {
        this.subject = subject;
        this.statName = statName;
        this.ID = gid.incrementAndGet();
    }

    public Integer getID() {
        return ID;
    }

    public Class getSubject(){
        return this.subject;
    }

    public String getStatName() {
        return statName;
    }

    /**
     * Returns series without a time range or subject filter.
     */
    public Map<T, DataSeries> getSeries() {
        // A single null argument resolves to the varargs overload with an empty filter, which
        // takes the accept-all path.
        return getSeries(null);
    }

    /**
     * Raw data access for the given subject and filters. Currently returns null.
     */
    public List<TPDBaseObject> getData(T subject, List<InstanceFilter<?>> filter) {
        return null;
    }

    /**
     * Time aligned series. Currently returns null.
     */
    public DataSeries getTimeAlignedSeries(TimeRange range, T... filter) {
        return null;
    }

    /**
     * Summed series where filter elements have been summed together over time.
     */
    public DataSeries getSummedSeries(TimeRange range, T... filter) {
        // The series are fetched and then all interpolated onto one timestamp list, so values for
        // different subjects line up before summing.
        Map<T, DataSeries> series = getSeries(range, filter);
        //What is the range to interpolate over
        Pair<Long, Long> startAndEnd = getStartAndEndOfSeries(series);
        // If no series has any points there is no span to resample, so an empty series is
        // returned.
        if (startAndEnd == null)
            return new DataSeries();
        // The timestamps come from the range, given the latest sample time across all series.
        ArrayList<Long> newTimes = range.getNormalizedTimeStamps(startAndEnd.getRight());
        HashMap<T, DataSeries> lerped = new HashMap<>();
        for (T t : series.keySet()) {
            DataSeries dataSeries = series.get(t);
            lerped.put(t, dataSeries.interpolate(newTimes));
        }
        DataSeries rtn = new DataSeries();
        for (Long newTime : newTimes) {
            Map summedV = new Hashtable<>();
            for (T t : lerped.keySet()) {
                // Only an exact timestamp match counts. A subject whose interpolated series lacks
                // this time, for instance because it falls before its first sample, adds nothing.
                int i = Collections.binarySearch(lerped.get(t).points, new DataPoint(newTime, null), new Comparator<DataPoint>() {
                    public int compare(DataPoint o1, DataPoint o2) {
                        return Long.compare(o1.getTimestamp(), o2.getTimestamp());
                    }
                });

                if (i < 0) {
                    continue;
                }
                Map dataValues = lerped.get(t).getPoints().get(i).getValues();
                for (Object key : dataValues.keySet()) {
                    Object value = dataValues.get(key);
                    if (value instanceof Number) {
                        Number accumulator = (Number) summedV.get(key);
                        // The first value seen for a key is stored unchanged, so its boxed type
                        // picks the branch of add for later sums. Example: 3 and then 4 under the
                        // same key give 7.
                        if (accumulator == null) {
                            summedV.put(key, value);
                        } else {
                            accumulator = add(accumulator, (Number) value);
                            summedV.put(key, accumulator);
                        }
                    }
                }
            }
            // A time where no subject contributed still gets a point, with an empty map.
            rtn.addPoint(new DataPoint<>(newTime, summedV));
        }

        //Removing the last data point, as interpolation would base it on data outside the range.
        rtn.getPoints().remove(rtn.getPoints().size() - 1);
        return rtn;
    }

    /**
     * The right operand is cast to the left operand's boxed type, except that an Integer may also
     * take a Short or Byte. Short and Byte sums come back as Integer, because Java promotes them
     * to int.
     */
    private Number add(Number left, Number right) {
        if (left instanceof Double) {
            return (Double) left + (Double) right;
        }
        if (left instanceof Integer) {
            if (right instanceof Short || right instanceof Byte) {
                return (Integer) left + right.intValue();
            }
            return (Integer) left + (Integer) right;
        }
        if (left instanceof Short) {
            return (Short) left + (Short) right;
        }
        if (left instanceof Byte) {
            return (Byte) left + (Byte) right;
        }
        if (left instanceof Float) {
            return (Float) left + (Float) right;
        }
        return (Long) left + (Long) right;
    }


    /**
     * Scans every point of every series and returns the earliest timestamp on the left and the
     * latest on the right. It returns null when there are no points at all.
     */
    private Pair<Long, Long> getStartAndEndOfSeries(Map<T, DataSeries> seriesMap) {
        Long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
        for (DataSeries series : seriesMap.values()) {
            for (DataPoint point : series.getPoints()) {
                if (point.getTimestamp() < min) {
                    min = point.getTimestamp();
                }
                if (point.getTimestamp() > max) {
                    max = point.getTimestamp();
                }
            }
        }
        if (min == Long.MAX_VALUE && max == Long.MIN_VALUE) {
            return null;
        }
        return Pair.of(min, max);
    }

    /**
     * Returns series based on the time range. Filter by a list of subjects
     */
    public Map<T, DataSeries> getSeries(TimeRange range, T... filter) {
        // A non-empty list goes straight to the abstract getSeries. An empty list goes through
        // _getSeries, which a subclass can override for the unfiltered case.
        if (filter.length > 0) {
            // reformat to a HashSet for accepts call
            final HashSet<T> includeThese = new HashSet<>(filter.length);
            for (T t : filter) {
                includeThese.add(t);
            }

            // call accepts for every included subject
            return getSeries(range, new InstanceFilter<T>() {
                @Override
                public boolean accept(T t) {
                    return includeThese.contains(t);
                }
            });
        } else {
            // no subjects given: accept every instance
            return _getSeries(range, new InstanceFilter<T>() {
                @Override
                public boolean accept(T t) {
                    return true;
                }
            });
        }
    }

    int x = 0;

    /**
     * By default the unfiltered path simply forwards to the abstract getSeries.
     */
    protected Map<T, DataSeries> _getSeries(TimeRange range, InstanceFilter<T> filter) {
        return getSeries(range, filter);
    }

    abstract public Map<T, DataSeries> getSeries(TimeRange range, InstanceFilter<T> filter);

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " sampling " + statName + " on a " + subject.getSimpleName();
    }

    /**
     * Decides which subjects getSeries includes.
     */
    public interface InstanceFilter<T> {
        boolean accept(T instance);
    }
}
