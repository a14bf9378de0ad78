package com.hp.tpd.realtime.store;

import com.hp.tpd.realtime.RealTimeMetricCalculator;
import com.hp.tpd.realtime.RealTimeObjects;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.sysreporter.TPDSysReporterData;

import java.util.List;
import java.util.Map;

/**
 * Store of sampler results, keyed by sampler UID and then by component. Data is written by
 * addSamples and read back with the metric calculator.
 */
public interface SampleStore {

    /**
     * Creates and Initialize the store.
     *
     * @param samplerUID
     *            uid of the sampler for which store needs to be created.
     */
    public void initializeStore(String samplerUID);

    /**
     * The method used to store the realTimeSample data in store.
     *
     * @param commandsSubmittedTime
     *            time when data received from array
     * @param samplerUID
     *            unique id of sampler
     * @param arrayUID
     *            unique id of array
     * @param componentResponseMap
     *            data which needs to be stored, keyed by component.
     * @throws TPDException
     *             for any exception
     */
    public void addSamples(long commandsSubmittedTime, String samplerUID,
            String arrayUID, Map<String, RealTimeSample> componentResponseMap)
            throws TPDException;

    /**
     * The method used to retrieve the latest record for the subcomponent.
     * This will return the latest data of requested component and last time
     * data of element total data (highest level) of that component as well. For
     * sub component request both latest sub component and last time data of
     * element data e.g. for node it will return last time data of all node,
     * latest data of requested node and last time data of total data.
     *
     * @param samplerUID
     *            unique id of sampler
     * @param component
     *            component and sub component for which data needs to retrieve
     * @param realTimeMetricCalculator
     *            The class that can provide the metric values for requested
     *            objects.
     * @param objects
     *            the objects for which the data is required
     * @return latest record
     * @throws TPDException
     */
    public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getLatestRecord(
            String samplerUID, String component,
            RealTimeMetricCalculator realTimeMetricCalculator,
            List<RealTimeObjects> objects) throws TPDException;

    /**
     * The method used to return all the record for particular sub component from
     * data store. For total component request it will return all the record,
     * for sub component request it will return all the total component records
     * and requested sub component records as well e.g. for node it will return
     * all the total records and requested node records.
     *
     * @param samplerUID
     *            unique id of sampler
     * @param component
     *            component and sub component for which data needs to retrieve
     * @param realTimeMetricCalculator
     *            The class that can provide the metric values for requested
     *            objects.
     * @param objects
     *            the objects for which the data is required
     * @return Hashmap containing all the records
     * @throws TPDException
     */
    public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getAllRecords(
            String samplerUID, String component,
            RealTimeMetricCalculator realTimeMetricCalculator,
            List<RealTimeObjects> objects) throws TPDException;

    /**
     * The method used to delete all data samples of particular samplerUID and
     * compound key.
     *
     * @param samplerUID
     *            unique id of sampler
     * @param component
     *            compound key for samples
     * @throws TPDException
     *             for any exception
     */
    public void deleteAllSamples(String samplerUID, String component)
            throws TPDException;

    /**
     * The method used to delete all data samples of particular samplerUID.
     *
     * @param samplerUID
     *            unique id of sampler
     * @throws TPDException
     *             for any exception
     */
    public void deleteAllSamples(String samplerUID) throws TPDException;
}
