/*
 * Process-wide registry of RealTimeSampler instances keyed by sampler id, reached through a lazily
 * created singleton. Public methods look a sampler up and delegate to it. Looking up an absent id
 * logs a warning and throws TPDException, which checkIfSamplerIsPresent turns into false. The map
 * is guarded by a read-write lock, taken separately for each get, put or remove. createSampler
 * registers a new sampler and starts it at once, and deleteSampler stops a sampler before dropping
 * it from the map.
 */
package com.hp.tpd.realtime;

import com.hp.tpd.realtime.store.SampleStore;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.sysreporter.TPDSysReporterData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RealTimeFactory {
	private static Logger logger = Logger.getLogger(RealTimeFactory.class);
	// Samplers keyed by sampler id
	private Map<String, RealTimeSampler> samplerMap = new HashMap<String, RealTimeSampler>();

	/**
	 * Lookups share this lock; addSamplerToMap and removeSamplerFromMap take it exclusively, so
	 * lookups can run side by side while changes wait.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * volatile lets the double-checked getInstance see a fully built instance without locking on
	 * every call.
	 */
	private static volatile RealTimeFactory instance = null;

	private RealTimeFactory() {
	}

	public static RealTimeFactory getInstance() {
		if (instance == null) {
			synchronized (RealTimeFactory.class) {
				// Checked again inside the class lock so that threads racing on first use still
				// create only one factory.
				if (instance == null) {
					instance = new RealTimeFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Refuses a duplicate id with TPDException. Otherwise the new sampler is put in the map before
	 * startSampler runs, because startSampler finds it by id and would throw if it were not there
	 * yet.
	 */
	public void createSampler(String samplerUID, TPDStorageArray array, long pollingInterval, Map<String, String> commands, SampleStore sampleStore) throws TPDException {

		RealTimeSampler realTimeSampler = getSamplerIfPresent(samplerUID);
		if (realTimeSampler != null) {
			logger.error("A sampler with id " + samplerUID + " already exists");
			throw new TPDException("A sampler with id " + samplerUID + " already exists");
		} else {
			realTimeSampler = new RealTimeSampler(samplerUID, array, pollingInterval, commands, sampleStore);
			addSamplerToMap(samplerUID, realTimeSampler);
			startSampler(samplerUID);
		}
	}

	/**
	 * Throws TPDException when no sampler has this id; otherwise passes the interval, commands and
	 * delete flag straight to the sampler.
	 */
	public void updateSampler(String samplerUID, long pollingInterval, Map<String, String> commands, boolean isDeleteSamples) throws TPDException {
		
		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		realTimeSampler.updateSampler(pollingInterval, commands, isDeleteSamples);
	}

	public void startSampler(String samplerUID) throws TPDException {

		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		realTimeSampler.startSampler();
	}

	public void stopSampler(String samplerUID) throws TPDException {

		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		realTimeSampler.stopSampler(true);
	}

	public boolean checkIfSamplerIsPresent(String samplerUID) {
		boolean samplerPresent = true;
		try {
			// throws if the sampler is absent, which sets the flag to false.
			getSamplerFromMap(samplerUID);
		} catch (TPDException tpdEx) {
			samplerPresent = false;
		}
		return samplerPresent;
	}

	/**
	 * Starts the sampler only if it reports itself stopped, so on a running sampler this does
	 * nothing.
	 */
	public void checkAndStartSampler(String samplerUID) throws TPDException {

		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);

		if (realTimeSampler.isSamplerStopped()) {
			startSampler(samplerUID);
		}
	}

	public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getLatestRecord(String samplerUID, String componentSubComponent, RealTimeMetricCalculator realTimeMetricCalculator, List<RealTimeObjects> objects) throws TPDException {

		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		return realTimeSampler.getLatestRecord(componentSubComponent, realTimeMetricCalculator, objects);
	}

	/*
	 * Method is used to fetch all records of a component for a sampler
	 * */
	public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getAllRecords(String samplerUID, String component, RealTimeMetricCalculator realTimeMetricCalculator, List<RealTimeObjects> objects) throws TPDException {

		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		return realTimeSampler.getAllRecords(component, realTimeMetricCalculator, objects);
	}

	/**
	 * Stops first and removes second; for an unknown id stopSampler throws and the map is left
	 * unchanged.
	 */
	public void deleteSampler(String samplerUID) throws TPDException {

		stopSampler(samplerUID);
		removeSamplerFromMap(samplerUID);
	}

	public void removeComponentData(String samplerUID, String component) throws TPDException {
		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		realTimeSampler.removeComponentData(component);
	}

	/**
	 * Return the last accessed time for the storage
	 * @param samplerUID Sampler id
	 * @return Last accessed time from the sampler
	 * @throws TPDException throws if there is no sampler exists
	 */
	public long getLastAccessedTime(String samplerUID) throws TPDException {
		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		return realTimeSampler.getRecentAccessedTime();
	}

	private void addSamplerToMap(String samplerUID, RealTimeSampler sampler) {

		lock.writeLock().lock();
		try {
			samplerMap.put(samplerUID, sampler);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Shared lookup for the public methods, turning a missing id into a logged warning and a
	 * TPDException instead of null.
	 */
	private RealTimeSampler getSamplerFromMap(String samplerUID) throws TPDException {

		RealTimeSampler realTimeSampler = getSamplerIfPresent(samplerUID);
		if (realTimeSampler == null) {
			logger.warn(5, "Real time sampler for id " + samplerUID + " is not present");
			throw new TPDException("Real time sampler for id " + samplerUID + " is not present");
		}
		return realTimeSampler;
	}

	/**
	 * Returns null for an unknown id; createSampler relies on that to detect duplicates.
	 */
	private RealTimeSampler getSamplerIfPresent(String samplerUID) {

		lock.readLock().lock();
		try {
			return samplerMap.get(samplerUID);
		} finally {
			lock.readLock().unlock();
		}
	}

	private void removeSamplerFromMap(String samplerUID) {
		lock.writeLock().lock();
		try {
			samplerMap.remove(samplerUID);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public Map<String, String> getCurrentSamplingCommands(String samplerUID) throws TPDException {
		RealTimeSampler realTimeSampler = getSamplerFromMap(samplerUID);
		Map<String, String> samplingCommands = realTimeSampler.getMapCommands();
		return samplingCommands;
	}
}
