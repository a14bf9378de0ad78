package com.hp.tpd.realtime;

import com.hp.tpd.realtime.store.RealTimeSample;
import com.hp.tpd.realtime.store.SampleStore;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDStatsManagerIfc;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.sysreporter.TPDRealTimeState;
import com.zennoro.inform.data.sysreporter.TPDSysReporterData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;

/**
 * This class does the sampling of the particular storage array. It calls the
 * storage array at a configured interval time and results submited from all the
 * samplers in common Thread pool for processing the response and stored in the
 * corresponding store associated with the samplerUID. This is implementation of
 * the Runnable to be submitted to the ScheduledThreadPoolExecutor. This class
 * is a thread safe implementation. Since the sampler can be updated for the
 * direction of processing it. It applies locks for proper sequencing.
 * Otherwise, all the resource are handled by the store.
 *
 * Stopping or updating the sampler can optionally delete the stored sample
 * data. This class has a uniqueID, which associate with the store and process
 * the data and assign the results for the store.
 *
 */
public class RealTimeSampler implements Runnable {

    /**
     * Storage array, onto which collect the stats
     */
    private TPDStorageArray array;

    /**
     * Unique ID of the sampler.
     */
    private String samplerUID;

    /**
     * Time interval in seconds for the sampler to do the polling and collect
     * the stats.
     */
    private long pollingInterval;

    /**
     * Commands and its associated components are stored this map.
     */
    private Map<String, String> commands;

    /**
     * Component data needs to be stored in SampleStore
     */
    private SampleStore sampleStore;

    /**
     * Configured samplerStartedTime, samplerStartedTime is -1 when the Sampler
     * is stopped and is set to the actual start time during start, which
     * will be used for data sanity check.
     */
    private long samplerStartedTime = -1;

    /**
     * Time at which the sampler data was most recently accessed from the
     * SampleStore.
     */
    private volatile long recentAccessedTime = -1;

    /**
     * State of the real time sampler.
     */
    private TPDRealTimeState samplerState = TPDRealTimeState.STOPPED;

    /**
     * Future for the scheduler.
     */
    private ScheduledFuture<?> samplerFuture;

    /**
     * Logger instance for the component.
     */
    private static Logger logger = Logger.getLogger(RealTimeSampler.class);

    /**
     * Overloaded constructor to initialize the class.
     *
     * @param samplerUID
     *            unique ID of the sampler
     * @param array
     *            storage array to collect the stats
     * @param pollingInterval
     *            number of seconds the sampler should collect the stats.
     * @param commands
     *            list of commands sampler should collect stats using the array
     *            API.
     * @param sampleStore
     *            SampleStore implementation to associate with samplerUID for
     *            getting and setting data.
     */
    public RealTimeSampler(String samplerUID, TPDStorageArray array,
            long pollingInterval, Map<String, String> commands,
            SampleStore sampleStore) {
        // The identifier is the key for every store call, so it is fixed for the life of the
        // sampler.
        this.samplerUID = samplerUID;
        this.array = array;
        this.pollingInterval = pollingInterval;
        // The map is copied so that later changes by the caller cannot alter which commands are
        // polled; updateSampler does not copy in the same way.
        this.commands = new HashMap<String, String>(commands);
        this.sampleStore = sampleStore;
    }

    /**
     * Start the sampler collecting the stats. If the sampler is running, the
     * request skips the request. Otherwise, set the samplerStartedTime as the
     * current time and state as running set, initialize SampleStore for the
     * associated samplerUID and start the scheduler thread.
     */
    public synchronized void startSampler() {
        // A second start while running does nothing, so it cannot create a second scheduled task
        // for this sampler.
        if (!samplerState.equals(TPDRealTimeState.RUNNING)) {
            // Responses to commands submitted before this time are dropped in processResponse, so
            // output from an earlier run never reaches the store of this run.
            samplerStartedTime = System.currentTimeMillis();
            // The access time is reset on start so that idle tracking counts from now and not from
            // an earlier run.
            recentAccessedTime = System.currentTimeMillis();
            samplerState = TPDRealTimeState.RUNNING;
            // Any task left from an earlier run is cancelled before the new one is scheduled, so
            // only one sampling chain runs at a time.
            cancelScheduledSampler();
            sampleStore.initializeStore(samplerUID);
            // A delay of zero takes the first sample at once; each later run is scheduled from
            // processResponse.
            scheduleSampler(0);
        }
    }

    /**
     * Stops the sampler collecting the stats. To update the samplerStartedTime
     * as -1 since a data entered less than this time will be considered as old
     * sample. Next, it sets the sampler state as STOPPED and delete the samples
     * from the associated sampler if required
     *
     * @param isDeleteSamples
     *            either true or false
     * @throws TPDException
     *             can throw TPDException
     */
    public synchronized void stopSampler(boolean isDeleteSamples)
            throws TPDException {
        // Stopping an already stopped sampler does nothing, and its samples are kept even when
        // isDeleteSamples is true.
        if (!samplerState.equals(TPDRealTimeState.STOPPED)) {
            // With the start time at -1 and the state STOPPED, a response that is still in flight
            // fails the check in processResponse and is neither stored nor rescheduled.
            samplerStartedTime = -1;
            samplerState = TPDRealTimeState.STOPPED;
            // The cancel interrupts a sample that is already running, but a getStats call already
            // submitted can still complete, so the state check is still needed.
            cancelScheduledSampler();
            if (isDeleteSamples) {
                sampleStore.deleteAllSamples(samplerUID);
            }
        }
    }

    /**
     * Update the sampler properties by stopping the existing sampler and
     * assigning the new commands and start the sampler.
     *
     * @param pollingInterval
     *            number of seconds to collect the stats.
     * @param commands
     *            list of commands to be used for polling.
     * @param isDeleteSamples
     *            either true or false to delete the samples
     * @throws TPDException
     *             can throw TPDException
     */
    public synchronized void updateSampler(long pollingInterval,
            Map<String, String> commands,
            boolean isDeleteSamples) throws TPDException {
        // Stopping first makes the new interval and commands start from a fresh start time.
        // Responses from the old commands are then ignored.
        stopSampler(isDeleteSamples);
        this.pollingInterval = pollingInterval;
        // Unlike the constructor, this keeps the caller's map without copying it.
        this.commands = commands;
        // When the sampler was already stopped this also starts it, so an update always leaves the
        // sampler running.
        startSampler();
    }

    /**
     *
     * @return true or false based on the samplerState
     */
    public boolean isSamplerStopped() {
        boolean samplerStopped = true;
        // Any state other than STOPPED counts as not stopped, including RUNNING.
        if (samplerState != TPDRealTimeState.STOPPED) {
            samplerStopped = false;
        }
        return samplerStopped;
    }

    /**
     * Find the latest data in the store for the given componentSubComponent. Set
     * the recently accessed time as current time and retrieve the data from the
     * associated store.
     *
     * @param componentSubComponent
     *            component and sub-component whose data are required
     * @param realTimeMetricCalculator
     *            The class that can provide the metric values for requested
     *            objects
     * @param objects
     *            the objects for which the data are required
     * @return the latest record keyed by time
     * @throws TPDException
     *             can throw TPDException
     */
    public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getLatestRecord(
            String componentSubComponent,
            RealTimeMetricCalculator realTimeMetricCalculator,
            List<RealTimeObjects> objects) throws TPDException {
        // Each read refreshes the access time, which callers can read through
        // getRecentAccessedTime.
        recentAccessedTime = System.currentTimeMillis();
        return sampleStore.getLatestRecord(samplerUID, componentSubComponent,
                realTimeMetricCalculator, objects);
    }

    /**
     * Find all the data of the given component from the associated store. Set
     * the recently accessed time as current time and retrieve the data from the
     * associated store.
     *
     * @param component
     *            component and sub-component whose data are required
     * @param realTimeMetricCalculator
     *            The class that can provide the metric values for requested
     *            objects
     * @param objects
     *            the objects for which the data are required
     * @return all the records keyed by time
     * @throws TPDException
     *             can throw TPDException
     */
    public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getAllRecords(
            String component,
            RealTimeMetricCalculator realTimeMetricCalculator,
            List<RealTimeObjects> objects) throws TPDException {
        // Each read refreshes the access time, as getLatestRecord does.
        recentAccessedTime = System.currentTimeMillis();
        return sampleStore.getAllRecords(samplerUID, component,
                realTimeMetricCalculator, objects);
    }

    /**
     *
     * @return the last access time of the samplerUID
     */
    public long getRecentAccessedTime() {
        // The field is volatile and the reads set it outside any lock, so this value can be read
        // without synchronizing.
        return recentAccessedTime;
    }

    /**
     * Delete all the samples from the associated store for the given component.
     *
     * @param component
     *            component whose data has to be deleted.
     * @throws TPDException
     *             can throw TPDException
     */
    public void removeComponentData(String component) throws TPDException {
        sampleStore.deleteAllSamples(samplerUID, component);
    }

    /**
     * Implementing Runnable method run. Takes a sample each time the
     * scheduler runs this sampler.
     */
    @Override
    public void run() {
        // Each run takes one sample. The next run is scheduled only after its response is
        // processed, so runs never overlap.
        sample();
    }

    /**
     * Schedule the thread to do the polling at the given interval time.
     *
     * @param delayInMilliSeconds
     *            configured time in milli-seconds to wait before submitting the
     *            tasks to the executor.
     */
    private void scheduleSampler(long delayInMilliSeconds) {
        // The future is kept so that stop and start can cancel the pending run.
        samplerFuture = RealTimeManager.getInstace()
                .scheduleSampler(this, delayInMilliSeconds);
    }

    /**
     * Cancels the scheduled sampler if there is one.
     */
    private void cancelScheduledSampler() {
        if (samplerFuture != null) {
            // Passing true interrupts the sampling thread if it is running.
            samplerFuture.cancel(true);
        }
    }

    /**
     * Synchronized getting the commands, so that while processing the
     * commands the other threads should not add/delete/clear the commands
     * until the processing is completed.
     *
     * @return all the configured commands, or null if there are none.
     */
    private synchronized String[] getCommands() {
        // Both a null map and an empty map give null, and sample() then skips the poll. In that
        // case nothing reschedules, so polling stays idle until the next start or update.
        if ((commands != null) && (commands.size() > 0)) {
            // The keys are copied into an array under the lock, so the poll works on a fixed set
            // of commands even if updateSampler swaps the map afterwards.
            return commands.keySet().toArray(new String[commands.size()]);
        }
        return null;
    }

    /**
     * Synchronized getting the commands, so that while processing the
     * commands the other threads should not add/delete/clear the commands
     * until the processing is completed.
     *
     * @return A Map of the configured commands. String command and String is
     *     the component for that command.
     */
    public synchronized Map<String, String> getMapCommands() {
        // This returns the live map, not a copy, so callers see any later replacement only if they
        // call again.
        return this.commands;
    }

    /**
     * Collecting time to be used for data sanity check and called asynchronous
     * getStats for collecting info from the storage array. It submits
     * a thread to process the response.
     */
    private void sample() {
        // Get all configured objects to retrieve their values
        String[] commandsToSubmit = getCommands();

        // If commands available to sample the API
        if (commandsToSubmit != null) {
            // The time is taken before the request is sent. It is used both as the start-time
            // guard and as the base for the next interval.
            final long commandsSubmittedTime = System.currentTimeMillis();
            final TPDStatsManagerIfc statsManager = TPDApi.getInstance()
                    .getStatsManager();
            final CompletableFuture<Map<String, TPDCliResponse>> cf =
                    statsManager.getStats(array, commandsToSubmit);

            // The response is handled on another executor so that the stats completion thread is
            // not held by the sleep and by the store work.
            cf.thenAcceptAsync(responseMap -> {
                // Add a new Runnable instance to parallely process
                // the responses with samplerState.running
                RealTimeManager.getInstace()
                        .submitResponse(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        // The thread name is saved so that the finally block can
                                        // restore it on a pooled thread.
                                        String threadName = Thread
                                                .currentThread().getName();
                                        try {

                                            // Wait briefly before processing
                                            // the response.
                                            Thread.sleep(1000);

                                            // The thread name is extended for the log with the
                                            // array's name.
                                            Thread.currentThread()
                                                    .setName(
                                                            threadName
                                                                    + " Real Time Response Processor for "
                                                                    + array.getName()
                                                                    + " UID("
                                                                    + samplerUID
                                                                    + ")");
                                            // processResponse is synchronized, so this waits for
                                            // any start, stop or update in progress and then
                                            // checks the state.
                                            processResponse(responseMap,
                                                    commandsSubmittedTime);
                                        } catch (TPDException e) {
                                            logger.error(Thread
                                                    .currentThread().getName()
                                                    + " Cannot process response",
                                                    e);
                                        } catch (InterruptedException e) {
                                            // After an interrupt the response is dropped and no
                                            // next sample is scheduled.
                                            logger.error(Thread
                                                    .currentThread().getName()
                                                    + " Response thread interrupted");
                                        } finally {
                                            // The original name is restored on every path so the
                                            // pooled thread does not keep this sampler's label.
                                            Thread.currentThread().setName(
                                                    threadName);
                                        }
                                    }
                                });
            });
        }
    }

    /**
     * Process the response of asynchronous getStats and store the response into
     * respective sample store. The response is only processed while the
     * sampler is running and was not restarted after the commands were
     * submitted. Process the response and schedule the task for next
     * processing.
     *
     * @param responseMap
     *            response of getStats asynchronous call a
     *            Map<command, TPDCliResponse>
     * @param commandsSubmittedTime
     *            the time taken by getStats as start time something like
     *            System.currentTimeMillis()
     * @throws TPDException
     *             can throw TPDException
     */
    private synchronized void processResponse(
            Map<String, TPDCliResponse> responseMap, long commandsSubmittedTime)
            throws TPDException {
        // Both conditions must hold. The sampler must still be running, and the commands must have
        // been sent after the latest start. Otherwise the response belongs to a stopped or earlier
        // run and is discarded.
        if (samplerState.equals(TPDRealTimeState.RUNNING)
                && (samplerStartedTime <= commandsSubmittedTime)) {
            try {
                Map<String, RealTimeSample> componentCurrentSampleMap =
                        getComponentCurrentSampleMap(responseMap);
                // Samples are timestamped with the time of processing, which is after the one-second
                // wait, not with the submit time.
                addResponseToStore(componentCurrentSampleMap,
                        System.currentTimeMillis());
            } finally {
                // Rescheduling happens here even when building or storing the sample throws, so
                // the polling chain continues.
                scheduleSampler(getNextScheduleInterval(commandsSubmittedTime));
            }
        }
    }

    /**
     * Identifying the next schedule time from the time taken for completing this
     * current process.
     *
     * @param commandsSubmittedTime
     *            timestamp for the command submission. Something like
     *            System.currentTimeMillis()
     * @return next schedule time.
     */
    private long getNextScheduleInterval(long commandsSubmittedTime) {
        // The elapsed time covers the request, the one-second wait and storing the data.
        long timeTaken = System.currentTimeMillis() - commandsSubmittedTime;
        // The interval is held in seconds. For example, 5 becomes 5000 ms.
        long pollingIntervalInms = pollingInterval * 1000;
        // If a cycle overruns the interval, the next sample starts at once instead of waiting.
        if (timeTaken >= pollingIntervalInms) {
            return 0L;
        } else {
            // For example, with a 5 s interval and 1200 ms elapsed, the next run is in 3800 ms.
            // This keeps polls about one interval apart.
            return pollingIntervalInms - timeTaken;
        }
    }

    /**
     * This function will create a map containing component and
     * RealTimeSample object. This function also takes care of data sanitization
     * which is required in case of component and sub component.
     * For subcomponent component data and totals data should be stored in same
     * map. In that case both data needs to be merged before storing into map.
     *
     * @param responseMap
     *            corresponding commands and response.
     *
     * @return Store response in respective component map by appending if is
     *     from more than one command.
     */
    private Map<String, RealTimeSample> getComponentCurrentSampleMap(
            Map<String, TPDCliResponse> responseMap) {
        Map<String, RealTimeSample> componentCurrentSampleMap =
                new HashMap<String, RealTimeSample>();
        String command;
        TPDCliResponse response;
        String component;
        // The list is given to RealTimeSample and may be extended later by addData. The first
        // response for each component therefore supplies the list that gets added to.
        ArrayList dataList = null;
        for (Map.Entry<String, TPDCliResponse> responseMapEntry : responseMap
                .entrySet()) {
            command = responseMapEntry.getKey();
            response = responseMapEntry.getValue();
            // A command that is no longer in the current map gives a null component. Its data is
            // then grouped under the null key.
            component = getComponentFromCommandsMap(command);

            // Even with invalid response or exception we will consider it as
            // error sample with no data.
            if (response != null && response.isStateOK()) {
                dataList = response.getDataList();
            } else {
                logger.error("No valid response for the sampler " + samplerUID
                        + "and the command " + command);
                dataList = new ArrayList<TPDSysReporterData>();
            }

            // Several commands can map to the same component, for example the totals and the
            // sub-component. Their data is merged into one sample.
            if (!componentCurrentSampleMap.containsKey(component)) {
                componentCurrentSampleMap.put(component,
                        new RealTimeSample(dataList));
            } else {
                componentCurrentSampleMap.get(component).addData(dataList);
            }
        }
        return componentCurrentSampleMap;
    }

    /**
     * Adding each command response to store through sample store object.
     *
     * @param componentResponseMap
     *            component as key and value is processed response
     * @param commandsSubmittedTime
     *            the timestamp of response collection.
     * @throws TPDException
     *             exceptions.
     */
    private void addResponseToStore(
            Map<String, RealTimeSample> componentResponseMap,
            long commandsSubmittedTime) throws TPDException {
        // An empty map is not stored, so no record is written when no responses came back.
        if (componentResponseMap.size() > 0) {
            sampleStore.addSamples(commandsSubmittedTime, samplerUID,
                    array.getUID(), componentResponseMap);
        }
    }

    /**
     * Returning the component for the given command.
     *
     * @param command
     *            command to find the component
     * @return component for the given command or null.
     */
    private String getComponentFromCommandsMap(String command) {
        // The lookup uses the current commands field, which updateSampler may already have
        // replaced.
        if (commands.containsKey(command)) {
            return commands.get(command);
        }
        return null;
    }
}
