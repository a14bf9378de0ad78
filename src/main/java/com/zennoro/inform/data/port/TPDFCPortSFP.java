/*
 * Immutable snapshot of an SFP transceiver on a Fibre Channel port. It holds speed, firmware
 * version, three translated pin states, qualification and power flags, and a list of monitor
 * readings. Instances come only from the nested Builder, which Jackson also uses for
 * deserialization by calling its set-prefixed methods and then build(). The object carries no
 * numeric ID, so getID and the builder's setID both throw. Children are found by scanning the
 * monitor list by UID, and equalProperties compares every field plus the inherited overall state.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

// The Port SFP has no ID of its own; IDs are set only for sub-objects
@JsonDeserialize(builder = TPDFCPortSFP.Builder.class)
public class TPDFCPortSFP extends TPDMfgObject implements Immutable {
	private static final long serialVersionUID = 1L;

	private final long speed;
	private final String fwVersion;
	private final TPDXlatType txDisablePin;
	private final TPDXlatType rxLossPin;
	private final TPDXlatType txFaultPin;
	private final boolean qualified;
	private final boolean rxPowerLow;
	private final boolean ddmAvailable;
	/**
	 * Held as a Guava ImmutableList, so getMonitors hands out a list that rejects modification.
	 */
	private final ImmutableList<TPDSFPMonitor> monitors;

	public long getSpeed() {
		return speed;
	}

	public String getFWVersion() {
		return fwVersion;
	}


	public TPDXlatType getTXDisablePin() {
		return txDisablePin;
	}

	public TPDXlatType getRXLossPin() {
		return rxLossPin;
	}

	public TPDXlatType getTXFaultPin() {
		return txFaultPin;
	}

	public boolean getQualified() {
		return qualified;
	}

	public boolean getRXPowerLow() {
		return rxPowerLow;
	}

	public boolean getDDMAvailable() {
		return ddmAvailable;
	}

	public List<TPDSFPMonitor> getMonitors() {
		return monitors;
	}
	
	/**
	 * Always throws because this object carries no ID, so code that asks objects for their ID must
	 * not call it on an SFP.
	 */
	@Override
	public long getID() {
		// Feature not implemented
		throw new RuntimeException("Not Supported");
	}
	
	// Children
	public boolean isPartOf(final TPDBaseObject component) {
		return isPartOf(component.getUID());		
	}

	public boolean isPartOf(final String compUID) {
		
		// A null or empty monitor list means no UID is part of this SFP.
		if (monitors != null) {
			for (final TPDBaseObject obj : monitors) {
				if (TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
					return true;
				}
			}
		}
		
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T extends TPDBaseObject> T findComponent(final String compUID) {
		// Returns the first monitor whose UID matches, cast unchecked to the caller's type.
		// Returns null when none match or the list is null.
		if (monitors != null) {
			for (final TPDBaseObject obj : monitors) {
				if (TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
					return (T)obj;
				}
			}
		}
		
		return null;
	}


	@Override
	public boolean equalProperties(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDFCPortSFP)) {
			return false;
		}

		if (!super.equalProperties(obj)) {
			return false;
		}

		final TPDFCPortSFP other = (TPDFCPortSFP) obj;

		if (speed != other.speed) {
			return false;
		}
		
		if (!StringUtils.equals(fwVersion, other.fwVersion)) {
			return false;
		}
		
		if (!TPDCompareUtil.equalProperties(txDisablePin, other.txDisablePin)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(rxLossPin, other.rxLossPin)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(txFaultPin, other.txFaultPin)) {
			return false;
		}

		if (qualified != other.qualified) {
			return false;
		}

		if (rxPowerLow != other.rxPowerLow) {
			return false;
		}

		if (ddmAvailable != other.ddmAvailable) {
			return false;
		}
		
		if (overallState != other.overallState) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(monitors, other.monitors)) {
			return false;
		}

		return true;
	}
	


	/**
	 * Self-typed builder: T lets subclass builders chain setters and get their own type back,
	 * which is why each setter casts this to T without a check. Defaults are speed -1, null
	 * version and pins, false flags and an empty monitor list.
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder<T extends TPDFCPortSFP.Builder> extends TPDMfgObject.Builder<T> {
		private long speed = -1;
		private String fwVersion = null; 
		private TPDXlatType txDisablePin = null;
		private TPDXlatType rxLossPin = null;
		private TPDXlatType txFaultPin = null;
		private boolean qualified = false;
		private boolean rxPowerLow = false;
		private boolean ddmAvailable = false;
		/**
		 * A builder that never sets monitors passes an empty list, not null, to the constructor.
		 */
		private List<TPDSFPMonitor> monitors = new ArrayList<TPDSFPMonitor>();

		public Builder(final TPDFCPortSFP copy) {
			super(copy);
			this.speed = copy.speed;
			this.fwVersion = copy.fwVersion;
			this.txDisablePin = copy.txDisablePin;
			this.rxLossPin = copy.rxLossPin;
			this.txFaultPin = copy.txFaultPin;
			this.qualified = copy.qualified;
			this.rxPowerLow = copy.rxPowerLow;
			this.ddmAvailable = copy.ddmAvailable;
			// Copies the monitor list so that adding to the builder's list cannot reach the source
			// object. A null source list becomes empty.
			this.monitors = copy.monitors != null ? new ArrayList<>(copy.monitors) : new ArrayList<TPDSFPMonitor>();
		}

		public Builder() {
		}

		@SuppressWarnings("unchecked")
		public T setSpeed(final long speed) {
			this.speed = speed;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setFWVersion(final String fwVersion) {
			this.fwVersion = fwVersion;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setTXDisablePin(final TPDXlatType txDisablePin) {
			this.txDisablePin = txDisablePin;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setRXLossPin(final TPDXlatType rxLossPin) {
			this.rxLossPin = rxLossPin;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setTXFaultPin(final TPDXlatType txFaultPin) {
			this.txFaultPin = txFaultPin;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setQualified(final boolean qualified) {
			this.qualified = qualified;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setRXPowerLow(final boolean rxPowerLow) {
			this.rxPowerLow = rxPowerLow;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setDDMAvailable(final boolean ddmAvailable) {
			this.ddmAvailable = ddmAvailable;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setMonitors(final List<TPDSFPMonitor> monitors) {
			// Stores the caller's list as given; the constructor wraps it with unmodifiable when
			// build() runs.
			this.monitors = monitors;
			return (T) this;
		}		
		
		@Override
		// It is inappropriate to call this method, hence throwing exception
		public T setID (final long id) {
			throw new RuntimeException("Not Supported");
		}
		
		/**
		 * Each call creates a new instance from the builder's current fields.
		 */
		public TPDFCPortSFP build() {
			return new TPDFCPortSFP(this);
		}

	}

	/**
	 * Takes the raw Builder type, so a builder of any subclass can be passed.
	 */
	public TPDFCPortSFP(final TPDFCPortSFP.Builder builder) {
		super(builder);
		this.speed = builder.speed;
		this.fwVersion = builder.fwVersion;
		this.txDisablePin = builder.txDisablePin;
		this.rxLossPin = builder.rxLossPin;
		this.txFaultPin = builder.txFaultPin;
		this.qualified = builder.qualified;
		this.rxPowerLow = builder.rxPowerLow;
		this.ddmAvailable = builder.ddmAvailable;
		// Monitors pass through the inherited unmodifiable helper before being stored.
		this.monitors = unmodifiable(builder.monitors);
	}

	public static TPDFCPortSFP.Builder newBuilder() {
		return new TPDFCPortSFP.Builder<>();
	}

	/**
	 * A null copy yields an empty builder instead of throwing, so callers can pass an optional
	 * source.
	 */
	public static TPDFCPortSFP.Builder newBuilder(final TPDFCPortSFP copy) {
		if (copy == null) {
			return newBuilder();
		}

		return new Builder<>(copy);
	}

}
