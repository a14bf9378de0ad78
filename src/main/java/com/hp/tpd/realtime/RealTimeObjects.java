/*
 * Describes the objects to compute metrics for: a value type, an ordered list of identifiers and
 * the wanted metric names. equals and hashCode use only the value type and identifiers. It keys
 * the result maps that RealTimeMetricCalculator and RealTimeFactory return, so two requests that
 * differ only in their metrics match the same key.
 */
package com.hp.tpd.realtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class RealTimeObjects implements Cloneable {
	private String valueType;
	private List<String> identifiers;
	private Set<String> metric;

	/**
	 * Starts with an empty identifier list; valueType and metric stay null.
	 */
	public RealTimeObjects() {
		this.identifiers = new ArrayList<>();
	}
	/**
	 * Object.clone makes a shallow copy, so the clone shares the identifiers list and metric set
	 * with this object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public RealTimeObjects(String valueType, List<String> identifiers, Set<String> metric) {
		this.valueType = valueType;
		this.identifiers = identifiers;
		this.metric = metric;
	}
	
	public String getValueType() {
		return this.valueType;
	}
	
	public List<String> getIdentifiers() {
		return this.identifiers;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public void setIdentifiers(List<String> identifiers) {
		this.identifiers = identifiers;
	}

	public Set<String> getMetric() {
		return metric;
	}

	public void setMetric(Set<String> metric) {
		this.metric = metric;
	}

	/**
	 * hashCode uses the same fields as equals (valueType and identifiers), so equal objects
	 * with different metric sets hash alike and work as keys in hash maps.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(valueType, identifiers);
	}

	@Override
	public boolean equals(Object obj) {
		
		if(obj == null) {
			return false;
		}

	    if (obj == this) {
	      return true;
	    }

	    if (obj.getClass() != getClass()) {
	      return false;
	    }

	    RealTimeObjects that  = (RealTimeObjects) obj;

	    // List equality is order-sensitive, so identifiers [a, b] and [b, a] make two objects
	    // unequal even with the same value type.
	    return new EqualsBuilder().append(this.identifiers.size(), that.identifiers.size()).append(this.identifiers, that.identifiers).append(this.valueType, that.valueType).isEquals();
	}
}
