package com.hp.tpd.realtime;

import com.zennoro.inform.data.sysreporter.TPDSysReporterData;

import java.util.List;
import java.util.Map;

/**
 * timeDifference is the time between the previous and current sample, used to turn raw counters
 * into rates.
 */
public interface RealTimeMetricCalculator {

	/*
     * Calculates and returns the metric values for the given objects
     */

	Map<RealTimeObjects, TPDSysReporterData> calculateMetricValues(
			RealTimeIndentifierValuesMap previousValues, RealTimeIndentifierValuesMap currentValues,
			List<RealTimeObjects> objects, long timeDifference);
}
