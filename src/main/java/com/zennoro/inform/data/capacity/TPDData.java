/*
 * Immutable record of total, used, unused and bulkUsed byte counts, created only through its
 * Builder, which Jackson also uses for deserialization through the set-prefixed methods. build()
 * passes each new object through a weak interner, so equal values resolve to one shared instance;
 * equals and hashCode cover all four fields, which is what makes that sharing work. Updates copy
 * an instance into a builder with newBuilder(copy), adjust it and build again.
 */
package com.zennoro.inform.data.capacity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDUpdateable;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Das TPDData-Objekt enthält totale, verwendete und freie Grössendaten von definierten Bereichen
 * (z.B. cpg).
 */
@JsonDeserialize(builder = TPDData.Builder.class)
public class TPDData
		implements TPDUpdateable, Immutable {
	private static final long serialVersionUID = 1L;

	private final long total;
	private final long used;
	private final long unused;
	private final long bulkUsed;

	private TPDData(Builder builder) {
		this.total = builder.total;
		this.used = builder.used;
		this.unused = builder.unused;
		this.bulkUsed = builder.bulkUsed;
	}

	/** Creates builder to build {@link TPDData}. */
	public static Builder newBuilder() {
		return new Builder();
	}

	/** Creates builder to build {@link TPDData}. */
	public static Builder newBuilder(@Nonnull TPDData copy) {
		final Builder builder = new Builder();
		builder.total = copy.total;
		builder.used = copy.used;
		builder.unused = copy.unused;
		builder.bulkUsed = copy.bulkUsed;
		return builder;
	}

	public long getTotal() {
		return this.total;
	}

	public long getUsed() {
		return this.used;
	}

	public long getUnused() {
		return this.unused;
	}

	public long getBulkUsed() {
		return this.bulkUsed;
	}

	@Override
	public boolean equalProperties(Object obj) {
		// Value equality serves as the property comparison, since all state is held in the four
		// final fields.
		return equals(obj);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact same class is required, so a subclass instance never equals a TPDData.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TPDData tpdData = (TPDData) o;
		return this.total == tpdData.total &&
				this.used == tpdData.used &&
				this.unused == tpdData.unused &&
				this.bulkUsed == tpdData.bulkUsed;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.total, this.used, this.unused, this.bulkUsed);
	}

	/**
	 * This instance is interned like every built one, so any build with all four values at 0
	 * returns this same object.
	 */
	public static final TPDData INITIAL = Build(0, 0, 0, 0L);

	private static TPDData Build(int total, int used, int unused, long bulkUsed) {
		return TPDData.newBuilder().setTotal(total).setUsed(used).setUnused(unused).setBulkUsed(bulkUsed).build();
	}

	public static TPDData makeInitial() {
		return INITIAL;
	}

	/**
	 * Builder to build {@link TPDData}.
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	public final static class Builder {
		/**
		 * Builder fields start at -1, not 0, so newBuilder().addTotal(10) gives 9 and unset fields
		 * build as -1; newBuilder(INITIAL) starts from zero.
		 */
		private long total = -1;
		private long used = -1;
		private long unused = -1;
		private long bulkUsed = -1;
		/**
		 * Weak references let canonical instances be garbage collected once nothing else holds
		 * them; the interner is static, so all builders and threads share it.
		 */
		private static Interner<TPDData> interner = Interners.newWeakInterner();


		public long getTotal() {
			return total;
		}

		public long getUsed() {
			return used;
		}

		public long getUnused() {
			return unused;
		}

		public long getBulkUsed() {
			return bulkUsed;
		}

		/** Subtract other from this and write result in this builder (!). */
		public Builder subtract(TPDData other) {
			// Subtraction is field by field: total 500 and used 300, minus total 200 and used 100,
			// leaves 300 and 200.
			this.total -= other.total;
			this.used -= other.used;
			this.bulkUsed -= other.bulkUsed;
			this.unused -= other.unused;

			return this;
		}

		/** Add values to this builder. */
		public Builder add(long total, long used, long unused) {
			return addTotal(total)
					.addUsed(used)
					.addUnused(unused);
		}

		/** Add values to this builder. */
		public Builder addTotal(long addValue) {
			this.total += addValue;
			return this;
		}

		public Builder addBulk(long bulkUsed) {
			this.bulkUsed += bulkUsed;
			return this;
		}

		/** Add values to this builder. */
		public Builder addUsed(long addValue) {
			this.used += addValue;
			return this;
		}

		/** Add values to this builder. */
		public Builder addUnused(long addValue) {
			this.unused += addValue;
			return this;
		}

		/** Copy the values of other into this builder. */
		public Builder add(TPDData other) {
			this.total = other.total;
			this.used = other.used;
			this.unused = other.unused;
			this.bulkUsed = other.bulkUsed;
			return this;
		}

		@Nonnull
		public Builder setTotal(long val) {
			this.total = val;
			return this;
		}

		@Nonnull
		public Builder setUsed(long val) {
			this.used = val;
			return this;
		}

		@Nonnull
		public Builder setUnused(long val) {
			this.unused = val;
			return this;
		}

		@Nonnull
		public TPDData build() {
			// The newly constructed object is dropped whenever an equal instance is already
			// interned, and the interned one is returned instead.
			return interner.intern(new TPDData(this));
		}

		public Builder setBulkUsed(long bulkUsed) {
			this.bulkUsed = bulkUsed;
			return this;
		}
	}
}
