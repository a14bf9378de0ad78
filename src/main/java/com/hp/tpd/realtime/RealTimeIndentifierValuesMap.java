/*
 * Serializable holder for a map from identifier names to lists of values, which
 * RealTimeMetricCalculator receives as the previous and current readings.
 */
package com.hp.tpd.realtime;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RealTimeIndentifierValuesMap implements Serializable {

	private Map<String, List> identifierValuesMap;

	public Map<String, List> getIdentifierValuesMap() {
		return identifierValuesMap;
	}

	public void setIdentifierValuesMap(Map<String, List> identifierValuesMap) {
		this.identifierValuesMap = identifierValuesMap;
	}

	@Override
	public String toString() {

		return "RealTimeIndentifierValuesMap{" +
				"identifierValuesMap= " + identifierValuesMap.toString()  + " }";
	}
}
