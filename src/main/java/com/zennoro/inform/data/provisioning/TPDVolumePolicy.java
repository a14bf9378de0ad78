/*
 * Holds an immutable snapshot of a volume's policy as six boolean flags plus a raw policies
 * bitmask, from which isFileservice and getPolicyHostDif decode further settings. Jackson
 * deserializes it through the nested Builder, calling its set-prefixed setters and then build.
 * Code can start a Builder from newBuilder, or from an existing instance to derive a changed copy.
 * equalProperties compares all seven stored values, so two masks that differ in any bit count as
 * different.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDUpdateable;

@JsonDeserialize(builder = TPDVolumePolicy.Builder.class)
public class TPDVolumePolicy implements TPDUpdateable, Immutable {

	private static final long serialVersionUID = 1L;

	private final boolean staleSnapshot;
	private final boolean oneHost;
	private final boolean system;
	private final boolean tpbZero;
	private final boolean zeroDetect;
	private final boolean noCache;
	private final long policies;

	public boolean isStaleSnapshot() {
		return staleSnapshot;
	}

	public boolean isOneHost() {
		return oneHost;
	}

	public boolean isSystem() {
		return system;
	}

	public boolean isTpbZero() {
		return tpbZero;
	}

	public boolean isZeroDetect() {
		return zeroDetect;
	}

	public boolean isNoCache() {
		return noCache;
	}

	/**
	 * Tests only bit 0x8000 of policies; for example, 0x8200 gives true and 0x0200 gives false.
	 */
	public boolean isFileservice() {
		final long MASK = 0x8000;

		if ((policies & MASK) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the three bits in a fixed order, so when several are set the first match wins: 0x380
	 * yields POLICY_3PAR_HOSTDIF, 0x180 yields POLICY_STD_HOSTDIF, 0x100 alone yields
	 * POLICY_NO_HOSTDIF, and a mask with none of them, such as 0, yields null, which callers must
	 * handle.
	 */
	public TPDVolumeHostDif getPolicyHostDif() {
		final long PHD_MASK = 0x200;
		final long SHD_MASK = 0x80;
		final long NHD_MASK = 0x100;

		if ((policies & PHD_MASK) != 0) {
			return TPDVolumeHostDif.POLICY_3PAR_HOSTDIF;
		} else if ((policies & SHD_MASK) != 0) {
			return TPDVolumeHostDif.POLICY_STD_HOSTDIF;
		} else if ((policies & NHD_MASK) != 0) {
			return TPDVolumeHostDif.POLICY_NO_HOSTDIF;
		}
		return null;
	}

	/**
	 * Accepts this class or any subclass and returns false at the first stored value that differs;
	 * the decoded accessors need no separate check because they derive from policies.
	 */
	@Override
	public boolean equalProperties(Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDVolumePolicy)) {
			return false;
		}

		TPDVolumePolicy other = (TPDVolumePolicy) obj;

		if (staleSnapshot != other.staleSnapshot) {
			return false;
		}

		if (oneHost != other.oneHost) {
			return false;
		}

		if (system != other.system) {
			return false;
		}

		if (tpbZero != other.tpbZero) {
			return false;
		}

		if (zeroDetect != other.zeroDetect) {
			return false;
		}

		if (noCache != other.noCache) {
			return false;
		}

		if (policies != other.policies) {
			return false;
		}

		return true;
	}

	/**
	 * Whatever build produces for a field left unset, including fields absent from JSON, is these
	 * defaults: all flags false and policies 0.
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder {

		private boolean staleSnapshot = false;
		private boolean oneHost = false;
		private boolean system = false;
		private boolean tpbZero = false;
		private boolean zeroDetect = false;
		private boolean noCache = false;
		private long policies = 0;

		/**
		 * Used by newBuilder(copy); it copies every field, so build returns an equal-valued object
		 * unless setters change something.
		 */
		Builder(TPDVolumePolicy copy) {
			staleSnapshot = copy.staleSnapshot;
			oneHost = copy.oneHost;
			system = copy.system;
			tpbZero = copy.tpbZero;
			zeroDetect = copy.zeroDetect;
			noCache = copy.noCache;
			policies = copy.policies;
		}

		public Builder() {
		}

		public Builder setStaleSnapshot(boolean staleSnapshot) {
			this.staleSnapshot = staleSnapshot;
			return this;
		}

		public Builder setOneHost(boolean oneHost) {
			this.oneHost = oneHost;
			return this;
		}

		public Builder setSystem(boolean system) {
			this.system = system;
			return this;
		}

		public Builder setTpbZero(boolean tpbZero) {
			this.tpbZero = tpbZero;
			return this;
		}

		public Builder setZeroDetect(boolean zeroDetect) {
			this.zeroDetect = zeroDetect;
			return this;
		}

		public Builder setNoCache(boolean noCache) {
			this.noCache = noCache;
			return this;
		}

		public Builder setPolicies(long policies) {
			this.policies = policies;
			return this;
		}

		public TPDVolumePolicy build() {
			return new TPDVolumePolicy(this);
		}

		/**
		 * Restores the same defaults as a new Builder, so one builder can be reused.
		 */
		public void clear() {
			staleSnapshot = false;
			oneHost = false;
			system = false;
			tpbZero = false;
			zeroDetect = false;
			noCache = false;
			policies = 0;
		}
	}

	TPDVolumePolicy(Builder builder) {

		staleSnapshot = builder.staleSnapshot;
		oneHost = builder.oneHost;
		system = builder.system;
		tpbZero = builder.tpbZero;
		zeroDetect = builder.zeroDetect;
		noCache = builder.noCache;
		policies = builder.policies;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * A null copy falls back to a default builder instead of failing.
	 */
	public static Builder newBuilder(TPDVolumePolicy copy) {
		if (copy == null) {
			return newBuilder();
		} else {
			return new Builder(copy);
		}
	}
}
