/*
 * Immutable snapshot of an array's interface layouts and named constants. interfacesMap gives, for
 * each interface name, a map from property name to index; constantsMap maps constant names to
 * values. Every lookup first checks that the relevant map is non-null and non-empty and throws
 * TPDInvalidArrayStateException otherwise, and validateTracker turns that into a
 * TPDConnectionException. A thread can override one interface's layout with
 * modifyLocalCopyInterfaceMap. getInterface, and the index lookups that use it, see that override
 * instead of the shared layout until clearLocalCopyInterfaceMap removes it. Jackson deserialises
 * through the Builder, picking the concrete class from the "@class" property.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableMap;
import com.hp.tpd.share.immutable.IgnoreField;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.CLASS,
		include = JsonTypeInfo.As.PROPERTY,
		property = "@class")
@JsonDeserialize(builder = TPDTclInterfaceDataTracker.Builder.class)
public class TPDTclInterfaceDataTracker extends TPDTclDataTracker implements Immutable {

	private static final long serialVersionUID = 6653410023225933349L;
	private static final Logger logger = Logger.getLogger(TPDTclInterfaceDataTracker.class);

	/**
	 * Interface name mapped to its property-name-to-index map.
	 */
	private final ImmutableMap<String, ImmutableMap<String, Integer>> interfacesMap;
	private final ImmutableMap<String, Object> constantsMap;

	@IgnoreField
	private final ThreadLocal<Map<String, ImmutableMap<String, Integer>>> interfacesMapThreadLocal = new ThreadLocal<>();

	/**
	 * Lazily creates this thread's override map the first time the thread writes an override.
	 */
	private synchronized Map<String, ImmutableMap<String, Integer>> getOrCreateThreadLocalMap() {
		if (interfacesMapThreadLocal.get() == null) {
			interfacesMapThreadLocal.set(new HashMap<String, ImmutableMap<String, Integer>>());
		}

		return interfacesMapThreadLocal.get();
	}

	private boolean doesInterfaceExist(String interfaceName) {

		if (!interfacesMap.containsKey(interfaceName)) {
			if (logger.isDebugEnabled()) {
				logger.debug(getIpAddress() + ":" + interfaceName + " interface doesn't exist");
			}
			return false;
		}

		return true;
	}

	private boolean doesInterfacePropertyExist(Map<String, Integer> ifc, String interfaceName, String prop) {

		if (!ifc.containsKey(prop)) {
			if (logger.isDebugEnabled()) {
				logger.debug(getIpAddress() + ":" + interfaceName + " interface doesn't have property " + prop);
			}

			return false;
		}

		return true;
	}

	public ImmutableMap<String, ImmutableMap<String, Integer>> getInterfacesMap() {
		return interfacesMap;
	}

	public synchronized void clearLocalCopyInterfaceMap(String interfaceName) {

		if (interfacesMapThreadLocal.get() != null) {
			interfacesMapThreadLocal.get().remove(interfaceName);
		}
	}

	public synchronized void modifyLocalCopyInterfaceMap(String interfaceName, List<String> props) {

		// Starts from the thread's current view, so repeated calls build on earlier overrides; the
		// interface must exist, since getInterface returns null for unknown names.
		Map<String, Integer> propMap = new HashMap<>(getInterface(interfaceName));

		// Each listed property gets its position in the list, while unlisted ones keep their old
		// index: with {name:0, id:1} and props [id], the result is {name:0, id:0}.
		for (int i = 0; i < props.size(); i++) {
			propMap.put(props.get(i), i);
		}

		// Only the calling thread sees this layout; other threads keep reading the shared one.
		getOrCreateThreadLocalMap().put(interfaceName, ImmutableMap.copyOf(propMap));
	}

	public synchronized ImmutableMap<String, Integer> getInterface(String interfaceName) {
		validateInterfacesMap();

		if (!doesInterfaceExist(interfaceName)) {
			return null;
		}

		// A per-thread override wins over the shared layout.
		if (interfacesMapThreadLocal.get() != null && interfacesMapThreadLocal.get().containsKey(interfaceName)) {
			return interfacesMapThreadLocal.get().get(interfaceName);
		} else {
			return ImmutableMap.copyOf(interfacesMap.get(interfaceName));
		}

	}

	/**
	 * Returns -1 when either the interface or the property is unknown, after a debug log naming
	 * which one.
	 */
	public int getInterfaceIndex(String interfaceName, String prop) {
		validateInterfacesMap();

		if (!doesInterfaceExist(interfaceName)) {
			return -1;
		}
		// Goes through getInterface so a thread-local override decides the index.
		Map<String, Integer> ifc = getInterface(interfaceName);

		if (!doesInterfacePropertyExist(ifc, interfaceName, prop)) {
			return -1;
		}
		return ifc.get(prop);

	}

	public boolean hasInterfaceIndex(String interfaceName, String prop) {
		validateInterfacesMap();

		if (!doesInterfaceExist(interfaceName)) {
			return false;
		}

		ImmutableMap<String, Integer> ifc = getInterface(interfaceName);

		return ifc.containsKey(prop);

	}

	/**
	 * ImmutableMap cannot hold null values, so null here only means the constant is absent, which
	 * yields Long.MAX_VALUE; a present non-numeric value such as "abc" yields -1L.
	 */
	public Number getNumericConstant(String constant) {

		Object value = getConstant(constant);

		if (value == null) {
			return Long.MAX_VALUE;
		}
		if (value instanceof Number) {
			return Number.class.cast(value);
		}
		return -1L;
	}

	public String getStringConstant(String constant) {
		Object value = getConstant(constant);
		if (value == null) {
			return null;
		}
		// Any value is turned to text, so a numeric constant 8 gives "8".
		return value.toString();
	}

	private Object getConstant(String constant) {
		validateConstantsMap();
		if (!constantsMap.containsKey(constant)) {
			if (logger.isDebugEnabled()) {
				logger.debug(getIpAddress() + ": constant " + constant + " doesn't exist");
			}
			return null;
		}

		return constantsMap.get(constant);
	}

	/**
	 * Returns a mutable copy, so changes by the caller never reach the tracker.
	 */
	public Map<String, Object> getConstantsMap() {
		validateConstantsMap();

		if (constantsMap == null) {
			return new HashMap<String, Object>();
		} else {
			return new HashMap<>(constantsMap);
		}
	}

	@Override
	public void validateTracker() throws TPDConnectionException {

		try {
			validateInterfacesMap();
			validateConstantsMap();
		} catch (TPDInvalidArrayStateException e) {

			throw new TPDConnectionException(e);
		}
	}

	private void validateInterfacesMap() {
		if ((interfacesMap == null) || interfacesMap.isEmpty()) {
			throw new TPDInvalidArrayStateException(getIpAddress(), "Interfaces map must not be null or empty");
		}
	}

	private void validateConstantsMap() {
		if ((constantsMap == null) || constantsMap.isEmpty()) {
			throw new TPDInvalidArrayStateException(getIpAddress(), "Constants map must not be null or empty");
		}
	}

	/**
	 * Jackson maps each JSON property to the matching setter, e.g. "constantsMap" to
	 * setConstantsMap, then calls build.
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder<T extends Builder> extends TPDTclDataTracker.Builder<TPDTclInterfaceDataTracker.Builder> {
		private ImmutableMap<String, ImmutableMap<String, Integer>> interfacesMap;
		private ImmutableMap<String, Object> constantsMap;

		public Builder() {
			super();
		}

		/**
		 * The array UID is set as both the builder's array UID and its UID.
		 */
		public Builder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
			super(ipAddress);
			setArrayUID(arrayUID);
			setUID(arrayUID);
		}

		/**
		 * The maps are immutable, so the copy shares them instead of duplicating them.
		 */
		public Builder(@Nonnull TPDTclInterfaceDataTracker copy) {
			super(copy);
			this.interfacesMap = copy.interfacesMap;
			this.constantsMap = copy.constantsMap;
		}

		public T setInterfacesMap(ImmutableMap<String, ImmutableMap<String, Integer>> map) {
			this.interfacesMap = map;
			return (T) this;
		}

		public T setConstantsMap(ImmutableMap<String, Object> constantsMap) {
			this.constantsMap = constantsMap;
			return (T) this;
		}

		public TPDTclInterfaceDataTracker build() {
			return new TPDTclInterfaceDataTracker(this);
		}

	}

	protected TPDTclInterfaceDataTracker(Builder builder) {
		super(builder);
		this.interfacesMap = builder.interfacesMap;
		this.constantsMap = builder.constantsMap;
	}

	public static TPDTclInterfaceDataTracker.Builder newBuilder(@Nonnull String ipAddress,
																@Nonnull String arrayUID) {
		return new TPDTclInterfaceDataTracker.Builder(ipAddress, arrayUID);
	}

	public static TPDTclInterfaceDataTracker.Builder newBuilder(TPDTclInterfaceDataTracker copy) {
		return new TPDTclInterfaceDataTracker.Builder(copy);
	}
}
