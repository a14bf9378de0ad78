/*
 * Keeps a static registry of metrics, keyed by a globally unique stat name and by the subject
 * class they describe. A self-sampling metric polls every datastore object of its class on a
 * shared fixed-rate timer and keeps a bounded history of samples. An SR-based metric fetches a
 * series on demand through an adapter and caches it per key for a minute. Listeners added by
 * recordThis are subscribed to a stat when getAndExpressInterestedIn runs on a thread they claim
 * to watch, and the next sampling run of that stat notifies them and drops the subscription.
 * NewSRAdapter and SysReporterSupplier build UpdatingValues that refetch data and can slide the
 * op's time window forward.
 */
package com.hp.tpd.metrics;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDStatsManagerIfc;
import com.zennoro.inform.data.ao.op.TPDGetRegionIODensity;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.sysreporter.TPDSysReporterData;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRAoMovesOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterOp;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDSysReporterUtil;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MetricFactory {

    /**
     * Subject class to every metric defined for it; HashMultimap keeps one entry per class and
     * metric pair.
     */
    static Multimap<Class, Metric> metricsByClass = HashMultimap.create();

    /**
     * Stat name to metric; names are unique across all classes, so two classes cannot share one.
     */
    static Map<String, Metric> metricsByName = new HashMap<>();

    /**
     * Stack trace taken when each name was defined, shown in the error when the name is defined
     * again.
     */
    static Map<String, String> createdAt = new HashMap<>();

    /**
     * Defines one self-sampling metric per stat name, all sharing the adapter, period and history
     * size. Names are registered in order, so a duplicate name throws after the earlier names are
     * already defined.
     */
    public static <T> Map<String, Metric<T>> defineMetric(final Class<T> subject, GenericMetricAdapter<T> gma, long frequency,
            int numSamples, String... statNames) {
        Map<String, Metric<T>> rtn = new java.util.Hashtable<>();
        for (String fieldName : statNames) {
            rtn.put(fieldName, defineMetric(subject, fieldName, frequency, numSamples, gma));
        }
        return rtn;
    }

    public static <T> Metric<T> defineMetric(final Class<T> subject, final String fieldName,
            final long frequency, final int numSamples, final GenericMetricAdapter<T> gma) {
        // The Callable defers construction until the synchronized define has checked the name, so
        // a duplicate never schedules a sampling task.
        return defineMetric(subject, fieldName, new Callable<Metric>() {
            @Override
            public Metric call() throws Exception {
                return GenericMetric.create(subject, fieldName, gma, frequency, numSamples);
            }
        });

    }

    /**
     * Same as the adapter-based batch define above, but builds on-demand SR metrics, which
     * schedule no timer.
     */
    public static <T> Map<String, Metric<T>> defineMetric(final Class<T> subject, final SRAdapter<T> sr, String... fieldNames) {
        Map<String, Metric<T>> rtn = new java.util.Hashtable<>();
        for (String fieldName : fieldNames) {
            rtn.put(fieldName, defineMetric(subject, fieldName, sr));
        }
        return rtn;
    }

    public static <T> Metric<T> defineMetric(final Class<T> subject, final String fieldName,
            final SRAdapter<T> sr) {

        return defineMetric(subject, fieldName, new Callable<Metric>() {
            @Override
            public Metric call() throws Exception {
                return new SRBasedMetric(subject, fieldName, sr);
            }
        });
    }

    /**
     * Rejects a taken name, records where this definition came from, then builds and indexes the
     * metric. The trace is stored before c.call(); if construction throws, the exception is
     * wrapped unchecked and the metric maps stay unchanged.
     */
    public synchronized static Metric defineMetric(Class clazz, String statName, Callable<Metric> c) {
        if (metricsByName.containsKey(statName)) {
            throw new IllegalStateException("Failed to define this stat " + statName + " for " + clazz.getSimpleName()
                    + " because it was already defined by:\n" + createdAt.get(statName));
        }
        try {
            String trace = getTrace();
            createdAt.put(statName, trace);
            Metric rtn = c.call();
            metricsByName.put(statName, rtn);
            metricsByClass.put(clazz, rtn);
            return rtn;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one line per frame of the current thread's stack, including this method and the
     * defining call.
     */
    private static String getTrace() {
        StringBuilder b = new StringBuilder();
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            b.append(stackTraceElement);
            b.append("\n");
        }
        return b.toString();
    }

    /**
     * Returns the map's live values view rather than a copy, so later definitions show through it.
     */
    public synchronized static Collection<Metric> getKnownMetrics() {
        return metricsByName.values();
    }

    /**
     * Returns null without subscribing anyone when the name is unknown. Matching listeners are
     * collected under the interestedParties lock and added under the partiesInterestedIn lock, so
     * the two locks are never held together.
     */
    public synchronized static <T> Metric<T> getAndExpressInterestedIn(String categoryName) {
        Metric metric = metricsByName.get(categoryName);
        if (metric == null) {
            return null;
        }
        HashMap<String, MetricListener> addThese = new HashMap<String, MetricListener>();
        synchronized (interestedParties) {
            for (MetricListener interestedParty : interestedParties) {
                if (interestedParty.isThisThreadTheOneToWatch()) {
                    addThese.put(categoryName, interestedParty);
                }
            }
        }
        synchronized (partiesInterestedIn) {
            for (String s : addThese.keySet()) {
                MetricListener metricListener = addThese.get(s);
                partiesInterestedIn.put(s, metricListener);
            }
        }
        return metric;
    }

    /**
     * Copies into a new list; a class with no metrics yields an empty list, since HashMultimap.get
     * never returns null.
     */
    public synchronized static <T> Collection<Metric<T>> getKnownMetrics(Class<T> clazz) {
        Collection<Metric> values = metricsByClass.get(clazz);
        Collection<Metric<T>> rtn = new ArrayList<>();
        for (Metric value : values) {
            rtn.add(value);
        }
        return rtn;
    }

    /**
     * Stat name to listeners waiting for the next sampling run; sampleAndStore removes each entry
     * as it fires it.
     */
    static Multimap<String, MetricListener> partiesInterestedIn = HashMultimap.create();
    /**
     * Listeners currently recording; guarded by its own monitor, not by the class lock.
     */
    static HashSet<MetricListener> interestedParties = new HashSet<>();

    public static void recordThis(MetricListener ml) {
        synchronized (interestedParties) {
            interestedParties.add(ml);
        }
    }

    /**
     * Removing a listener here does not remove subscriptions it already holds in
     * partiesInterestedIn.
     */
    public static void doneRecording(MetricListener metricListener) {
        synchronized (interestedParties) {
            interestedParties.remove(metricListener);
        }
    }

    /**
     * Metric whose values are pushed by a periodic sampler instead of fetched on request.
     */
    public static abstract class SelfSamplingMetric<T> extends Metric<T> {

        /**
         * One executor shared by every self-sampling metric, sized to the processor count minus
         * one.
         */
        static ScheduledThreadPoolExecutor sampleTimer =
                new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() - 1);

        private final Class subject;
        private final long frequency;
        private final int numSamples;

        private Map<String, Field> fieldCache = new Hashtable<>();
        /**
         * Per-instance samples, oldest first, never more than numSamples; guarded by synchronizing
         * on the map itself.
         */
        protected Map<T, LinkedList<DataPoint>> data = new Hashtable<>();

        public SelfSamplingMetric(Class subject, final String fieldName,
                final long frequency, final int numSamples) {
            super(subject, fieldName);
            this.subject = subject;
            this.frequency = frequency;
            this.numSamples = numSamples;
            // Scheduling starts in the constructor: the first sample runs after 100 ms, then one
            // every frequency ms.
            sampleTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        sampleAndStore(fieldName);
                    } catch (Exception e) {
                        // Keep the fixed-rate task alive for the next run.
                        e.printStackTrace();
                    }
                }
            }, 100, frequency, TimeUnit.MILLISECONDS);

        }

        /**
         * Samples every datastore object of the subject class and stores each non-null result. It
         * then drains this stat's subscribers and calls them outside the lock, so a callback that
         * subscribes again cannot deadlock. Each subscription therefore fires for at most one run.
         */
        private void sampleAndStore(String statsName) {
            TPDDataStoreInterface dataStore = TPDDataStore.getInstance();
            IList<TPDBaseObject> tpdBaseObjects = dataStore.get(subject);
            for (TPDBaseObject tpdBaseObject : tpdBaseObjects) {
                T subjectInstance = (T) tpdBaseObject;
                Map values = sample(subjectInstance, statsName);
                if (values != null) {
                    addPoint(subjectInstance, values);
                }
            }
            HashSet<MetricListener> fireThese = new HashSet<>();
            // get subscribers
            synchronized (MetricFactory.partiesInterestedIn) {
                Iterator<MetricListener> i = MetricFactory.partiesInterestedIn.get(statsName).iterator();
                while (i.hasNext()) {
                    MetricListener ml = i.next();
                    fireThese.add(ml);
                    i.remove();
                }
            }
            for (MetricListener metricListener : fireThese) {
                metricListener.metricChanged();
            }
        }

        public abstract Map sample(T subjectInstance, String statsName);

        /**
         * Null values are ignored. With numSamples 3, the fourth point appended evicts the first,
         * leaving the three newest.
         */
        public void addPoint(T subjectInstance, Map values) {
            if (values != null) {
                synchronized (data) {
                    LinkedList<DataPoint> dataPoints = data.get(subjectInstance);
                    if (dataPoints == null) {
                        dataPoints = new LinkedList<>();
                        data.put(subjectInstance, dataPoints);
                    }
                    dataPoints.add(new DataPoint(values));
                    if (dataPoints.size() > numSamples) {
                        dataPoints.removeFirst();
                    }
                }
            }
        }

        /**
         * A null range defaults to twelve months. The filter must be non-null. Keys are never
         * removed from data, so data.get(t) is non-null for any copied key. An instance with no
         * points in range still gets an empty series.
         */
        public Map<T, DataSeries> getSeries(TimeRange timeRange, Metric.InstanceFilter<T> filter) {
            if (timeRange == null) {
                timeRange = TimeRange.TWELVE_MONTHS;
            }
            Map<T, DataSeries> rtn = new HashMap<>();
            // The key set is copied under the data lock.
            ArrayList<T> keys;
            synchronized (data) {
                keys = new ArrayList<>(data.keySet());
            }
            for (T t : keys) {
                if (filter.accept(t)) {
                    DataSeries series = new DataSeries();
                    synchronized (data) {
                        if (data.get(t).size() > 0) {
                            for (DataPoint dataPoint : data.get(t)) {
                                if (dataPoint == null) {
                                    throw new NullPointerException("DataPoint was null");
                                }
                                // Strict comparison: a point stamped exactly at the range start is
                                // excluded.
                                if (dataPoint.getTimestamp() > timeRange.getStartIfStartNow()) {
                                    series.addPoint(dataPoint);
                                }
                            }
                            if (series.getPoints().size() == 0) {
                                System.err.println("Odd... NO datapoints in range...");
                            }
                        }
                    }
                    rtn.put(t, series);
                }
            }
            return rtn;
        }
    }

    /**
     * Adapter that fetches a stored series for one instance and stat over a begin-to-end window.
     */
    public static abstract class SRAdapter<T> {
        public SRAdapter() {

        }

        /**
         * Obtains the stats manager from the TPDApi singleton and delegates to the abstract
         * overload.
         */
        public DataSeries fetch(long begin, long end, T t, String statName) throws TPDException {
            TPDStatsManagerIfc mgr = TPDApi.getInstance().getStatsManager();
            return fetch(begin, end, mgr, t, statName);
        }

        public abstract DataSeries fetch(long begin, long end, TPDStatsManagerIfc mgr, T t, String statName) throws TPDException;

    }

    /**
     * Subclasses supply the request op, refresh period, lease and fetch logic used to build
     * UpdatingValues for one storage array.
     */
    public static abstract class NewSRAdapter<T extends TPDStorageArray> {

        public abstract TPDBaseOp getSysReporterOp();

        private static final Logger logger = Logger.getLogger(NewSRAdapter.class);

        /**
         * The value's name combines the adapter class and chart key, and it is tied to the array's
         * IP address. It refreshes every getUpdateFrequencyInSeconds seconds for a lease of
         * getLeaseLengthInSeconds seconds.
         */
        public UpdatingValue<TPDBaseObject> createUpdatingValue(TPDStatsManagerIfc mgr, TPDStorageArray t, boolean autoUpdateChartData,
                String chartKey) {
            UpdatingValue.ExceptionalSupplier<TPDBaseObject> supplier = new SysReporterSupplier(this, getSysReporterOp(), mgr, t, autoUpdateChartData);
            return UpdatingValue.create(supplier,
                    "SrSupplier(" + this.getClass().getSimpleName() + " " + chartKey + ")",
                    t.getIpAddress(),
                    getUpdateFrequencyInSeconds(),
                    getLeaseLengthInSeconds());
        }

        /**
         * Like createUpdatingValue but never expires, so no lease length is passed.
         */
        public UpdatingValue<TPDBaseObject> createNeverEndingUpdatingValue(TPDStatsManagerIfc mgr, T t, boolean autoUpdateChartData, String chartKey) {
            UpdatingValue.ExceptionalSupplier<TPDBaseObject> supplier = new SysReporterSupplier(this, getSysReporterOp(), mgr, t, autoUpdateChartData);
            return UpdatingValue.createAndNeverExpire(supplier,
                    "SrNeverExpireSupplier[" + chartKey + "]",
                    t.getIpAddress(),
                    getUpdateFrequencyInSeconds());
        }

        protected abstract int getUpdateFrequencyInSeconds();

        protected abstract int getLeaseLengthInSeconds();

        public abstract TPDBaseObject fetch(TPDStatsManagerIfc mgr, T t) throws TPDException;
    }

    /**
     * Supplier called by UpdatingValue on each refresh. When auto-update is on, it mutates the
     * same op instance in place each time.
     */
    public static class SysReporterSupplier<K> implements UpdatingValue.ExceptionalSupplier<TPDBaseObject> {

        private static final Logger logger = Logger.getLogger(SysReporterSupplier.class);

        TPDBaseOp op;
        NewSRAdapter srAdapter;
        TPDStatsManagerIfc mgr;
        TPDStorageArray array;
        private boolean autoUpdateChartData;

        public <T> SysReporterSupplier(NewSRAdapter srAdapter, TPDBaseOp op, TPDStatsManagerIfc mgr, TPDStorageArray t, boolean autoUpdateChartData) {
            this.srAdapter = srAdapter;
            this.op = op;
            this.mgr = mgr;
            this.array = t;
            this.autoUpdateChartData = autoUpdateChartData;
        }

        @Override
        public TPDBaseObject get() throws TPDException {
            if (autoUpdateChartData) {
                updateBeginAndEndTime();
            }
            logger.debugf("Fetching data for chart, op: '%s'", op.toString());
            return srAdapter.fetch(mgr, array);
        }

        /**
         * Moves the op's time window forward once its end time plus the update frequency lies in the past.
         */
        private void updateBeginAndEndTime() {
            // The configured default of 1800 seconds is used as is only for AO-moves ops.
            // SysReporter ops replace it with a resolution-based value, and IO-density ops with
            // their own config key.
            Integer updateFrequency = ServerConfig.getValueAsInteger("sr.cache.hourlyUpdateFrequency", 1800);
            long updatedEndTime = (long) 0;

            if (op instanceof TPDSysReporterOp) {
                TPDSysReporterOp tpdSysReporterOp = (TPDSysReporterOp) op;
                updateFrequency = TPDSysReporterUtil.getChartUpdateFrequency(tpdSysReporterOp.getResolution());
                // With an end of 10000 s and a frequency of 1800 s, updatedEndTime is 11800. Once
                // now passes 11,800,000 ms, begin and end both move by 1800 s, keeping the
                // window's width. Each call advances at most one step.
                updatedEndTime = Long.valueOf(tpdSysReporterOp.getEndTimeSeconds()) + (long) updateFrequency;

                if (updatedEndTime * 1000 < Instant.now().toEpochMilli()) {
                    tpdSysReporterOp.setBeginTimeSeconds(String.valueOf(Long.valueOf(tpdSysReporterOp.getBeginTimeSeconds()) + (long) updateFrequency));
                    tpdSysReporterOp.setEndTimeSeconds(String.valueOf(updatedEndTime));
                }
            } else if (op instanceof TPDGetRegionIODensity) {
                updateFrequency = ServerConfig.getValueAsInteger("sr.cache.ioDensityUpdateFrequency", 1800);
                TPDGetRegionIODensity tpdGetRegionIODensity = (TPDGetRegionIODensity) op;
                updatedEndTime = tpdGetRegionIODensity.getEndTimeSeconds() + (long) updateFrequency;

                if (updatedEndTime * 1000 < Instant.now().toEpochMilli()) {
                    tpdGetRegionIODensity.setBeginTimeSeconds(tpdGetRegionIODensity.getBeginTimeSeconds() + (int) updateFrequency);
                    tpdGetRegionIODensity.setEndTimeSeconds(updatedEndTime);
                }
            } else if (op instanceof TPDGetSRAoMovesOp) {
                TPDGetSRAoMovesOp tpdGetSRAoMovesOp = (TPDGetSRAoMovesOp) op;
                updatedEndTime = Long.valueOf(tpdGetSRAoMovesOp.getEndTimeSeconds()) + (long) updateFrequency;

                if (updatedEndTime * 1000 < Instant.now().toEpochMilli()) {
                    tpdGetSRAoMovesOp.setBeginTimeSeconds(String.valueOf(Long.valueOf(tpdGetSRAoMovesOp.getBeginTimeSeconds()) + (long) updateFrequency));
                    tpdGetSRAoMovesOp.setEndTimeSeconds(String.valueOf(updatedEndTime));
                }
            }
        }
    }

    /**
     * Metric that pulls series from a stats adapter on request and caches each result for 60
     * seconds.
     */
    public static class SRBasedMetric<T, P, R extends TPDSysReporterData>
            extends Metric<T> {

        private final SRAdapter sr;
        /**
         * Last series fetched, per range, instance and stat key.
         */
        private HashMap<String, DataSeries> buffer = new HashMap<>();
        /**
         * Time in ms of the last fetch for each key in buffer.
         */
        private HashMap<String, Long> fetch = new HashMap<>();

        public SRBasedMetric(Class subject, String fieldName, SRAdapter sr) {
            super(subject, fieldName);
            this.sr = sr;
        }

        @Override
        public Map<T, DataSeries> getSeries(TimeRange range, Metric.InstanceFilter<T> filter) {
            TPDApi api = TPDApi.getInstance();
            TPDDataStoreInterface dataStore = TPDDataStore.getInstance();
            TPDStatsManagerIfc statsMgr = api.getStatsManager();
            IList<TPDBaseObject> tpdBaseObjects = dataStore.get(subject);
            new ArrayList<>();
            Map<T, DataSeries> rtn = new Hashtable<>();
            for (TPDBaseObject tpdBaseObject : tpdBaseObjects) {
                T t = (T) tpdBaseObject;
                if (filter.accept(t)) {
                    DataSeries series = null;
                    try {
                        long end = System.currentTimeMillis();
                        long begin = range.getStartIfEndingAt(end);
                        // The key joins the range's string form, the instance's toString and the
                        // stat name, so each combination caches separately.
                        String key = range.toString() + t + statName;
                        Long lastUpdated = fetch.get(key);
                        // A missing entry counts as time zero, so the first request for a key
                        // always fetches.
                        if (lastUpdated == null) {
                            lastUpdated = new Long(0);
                        }
                        long now = System.currentTimeMillis();
                        // After a fetch at 1,000,000 ms, a call at 1,050,000 (a gap of 50,000)
                        // reuses the buffer, while one at 1,070,000 fetches again.
                        if ((now - lastUpdated) > 60000) {
                            series = sr.fetch(begin, end, statsMgr, t, statName);
                            fetch.put(key, now);
                            buffer.put(key, series);
                        } else {
                            series = buffer.get(key);
                        }
                    } catch (TPDException ex) {
                        // One failing instance aborts the whole call; no partial map is returned.
                        throw new RuntimeException(ex);
                    }
                    rtn.put(t, series);
                }
            }
            return rtn;
        }
    }

    /**
     * Computes a map of values for one instance and stat; returning null skips storing that
     * sample.
     */
    public static abstract class GenericMetricAdapter<T> {
        public abstract Map sample(T subjectInstance, String statsName);
    }

    private static class GenericMetric<T> extends SelfSamplingMetric<T> {

        private GenericMetricAdapter<T> gma;

        /**
         * Builds the metric first, then attaches the adapter that sample delegates to.
         */
        public static <T> GenericMetric<T> create(final Class<T> subject, final String fieldName,
                final GenericMetricAdapter<T> gma, final long frequency, final int numSamples) {
            GenericMetric<T> gm = new GenericMetric(subject, fieldName, frequency, numSamples);
            gm.gma = gma;
            return gm;
        }

        private <T> GenericMetric(Class<T> subject, String fieldName, long frequency, int numSamples) {
            super(subject, fieldName, frequency, numSamples);
        }

        @Override
        public Map sample(T subjectInstance, String statsName) {
            return gma.sample(subjectInstance, statsName);
        }


    }
}
