/*
 * Holds immutable space figures for a volume, adding six counters (free, used, zones, free zones,
 * grown, reclaimed) to what TPDSpace stores. Values are staged on the nested Builder, which
 * Jackson also drives through set-prefixed setters. The package-private constructor copies them
 * into final fields, with the superclass part handled through super(builder). Unset counters stay
 * -1, which keeps them distinct from a real zero such as those in ZERO_SPACE.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;

@JsonDeserialize(builder = TPDVolumeSpace.Builder.class)
public class TPDVolumeSpace extends TPDSpace implements Immutable {

	private static final long serialVersionUID = 1L;

	private final long free;
	private final long used;
	private final long zones;
	private final long freeZones;
	private final long grown;
	private final long reclaimed;

	public long getFree() {
		return free;
	}

	public long getUsed() {
		return used;
	}

	public long getZones() {
		return zones;
	}

	public long getFreeZones() {
		return freeZones;
	}

	public long getGrown() {
		return grown;
	}

	public long getReclaimed() {
		return reclaimed;
	}

	/**
	 * The type check runs before super.equalProperties and the cast so the cast cannot fail; then
	 * all six counters must match.
	 */
	@Override
	public boolean equalProperties(Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDVolumeSpace)) {
			return false;
		}

		if (!super.equalProperties(obj)) {
			return false;
		}

		TPDVolumeSpace other = (TPDVolumeSpace) obj;

		if (free != other.free) {
			return false;
		}

		if (used != other.used) {
			return false;
		}

		if (zones != other.zones) {
			return false;
		}

		if (freeZones != other.freeZones) {
			return false;
		}

		if (grown != other.grown) {
			return false;
		}

		if (reclaimed != other.reclaimed) {
			return false;
		}

		return true;
	}

	/**
	 * The type argument lets setters inherited from TPDSpace.Builder, such as setTotal, return
	 * this Builder, so a chain can continue with setFree.
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder extends TPDSpace.Builder<Builder> {

		/**
		 * -1 marks a counter never set; a builder given only setFree(5) builds an object whose
		 * used, zones and the rest read -1.
		 */
		private long free = -1;
		private long used = -1;
		private long zones = -1;
		private long freeZones = -1;
		private long grown = -1;
		private long reclaimed = -1;

		Builder(TPDVolumeSpace copy) {
			super(copy);
			free = copy.free;
			used = copy.used;
			zones = copy.zones;
			freeZones = copy.freeZones;
			grown = copy.grown;
			reclaimed = copy.reclaimed;
		}

		public Builder() {
		}

		public Builder setFree(long free) {
			this.free = free;
			return this;
		}

		public Builder setUsed(long used) {
			this.used = used;
			return this;
		}

		public Builder setZones(long zones) {
			this.zones = zones;
			return this;
		}

		public Builder setFreeZones(long freeZones) {
			this.freeZones = freeZones;
			return this;
		}

		public Builder setGrown(long grown) {
			this.grown = grown;
			return this;
		}

		public Builder setReclaimed(long reclaimed) {
			this.reclaimed = reclaimed;
			return this;
		}

		/**
		 * These expose staged values before build, so callers can inspect what the builder holds.
		 */
		public long getFree() {
			return free;
		}

		public long getUsed() {
			return used;
		}

		public long getZones() {
			return zones;
		}

		public long getFreeZones() {
			return freeZones;
		}

		public long getGrown() {
			return grown;
		}

		public long getReclaimed() {
			return reclaimed;
		}

		@Override
		public TPDVolumeSpace build() {
			return new TPDVolumeSpace(this);
		}

		/**
		 * Resets the TPDSpace part first, then returns each counter to -1, matching a fresh
		 * Builder.
		 */
		@Override
		public void clear() {
			super.clear();
			free = -1;
			used = -1;
			zones = -1;
			freeZones = -1;
			grown = -1;
			reclaimed = -1;
		}
	}

	TPDVolumeSpace(Builder builder) {
		super(builder);
		free = builder.free;
		used = builder.used;
		zones = builder.zones;
		freeZones = builder.freeZones;
		grown = builder.grown;
		reclaimed = builder.reclaimed;
	}

	/**
	 * Shared constant with total, totalRaw and all six counters set to 0, so unlike a
	 * default-built object it carries no -1 values.
	 */
	public static final TPDVolumeSpace ZERO_SPACE = TPDVolumeSpace.newBuilder().setTotal(0).setTotalRaw(0).setFree(0)
			.setUsed(0).setZones(0).setFreeZones(0).setGrown(0).setReclaimed(0).build();

	public static Builder newBuilder() {
		return new Builder();
	}

	public static Builder newBuilder(TPDVolumeSpace copy) {
		if (copy == null) {
			return newBuilder();
		} else {
			return new Builder(copy);
		}
	}
}
