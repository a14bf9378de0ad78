/*
 * Holds fixed snapshot space figures for a CPG: LD count, used and used raw, on top of the
 * inherited total and total raw from TPDSpace. Free space is not stored but derived on each call
 * by subtracting used from the inherited totals. Instances come only from the nested Builder,
 * which Jackson also uses for deserialization. Its clear() resets this class's fields after the
 * superclass reset so a builder can be reused. ZERO_SPACE is a shared all-zero instance built
 * through the same Builder.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDCpgSnapSpace.Builder.class)
public class TPDCpgSnapSpace extends TPDSpace implements Immutable {
    /**
     * Serial version id required for serialization
     */
    private static final long serialVersionUID = 1L;

    private final long ldCount;

    private final long used;

    private final long usedRaw;

    public long getLDCount() {
        return ldCount;
    }

    public long getUsed() {
        return used;
    }

    public long getUsedRaw() {
        return usedRaw;
    }

    public long getFree() {
        // No check for the -1 unset marker: total 100 and used 30 give 70, but used left at -1
        // with total 100 gives 101.
        return total - used;
    }

    public long getFreeRaw() {
        // Same derivation on raw figures: totalRaw 400 with usedRaw 120 gives 280.
        return totalRaw - usedRaw;
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Null and foreign types fail before super.equalProperties runs, so the cast below cannot
        // fail.
        if (null == obj) {
            return false;
        } else if (!(obj instanceof TPDCpgSnapSpace)) {
            return false;
        } else if (!super.equalProperties(obj)) {
            return false;
        }

        TPDCpgSnapSpace other = (TPDCpgSnapSpace) obj;
        if (ldCount != other.ldCount) {
            return false;
        } else if (used != other.used) {
            return false;
        } else if (usedRaw != other.usedRaw) {
            return false;
        }

        return true;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends TPDSpace.Builder<Builder> {
        /**
         * -1 marks an unset value, matching the defaults restored by clear().
         */
        private long ldCount = -1;
        private long used = -1;
        private long usedRaw = -1;

        /**
         * Create a builder based on a passed in value.
         * 
         * @param copy
         *            The source object to create a builder for.
         */
        Builder(TPDCpgSnapSpace copy) {
            // Package-private; callers reach this copy path through newBuilder(copy).
            super(copy);
            this.ldCount = copy.ldCount;
            this.used = copy.used;
            this.usedRaw = copy.usedRaw;
        }

        public Builder() {
            super();
        }

        public Builder setLDCount(long ldCount) {
            this.ldCount = ldCount;
            return this;
        }

        public Builder setUsed(long used) {
            this.used = used;
            return this;
        }

        public Builder setUsedRaw(long usedRaw) {
            this.usedRaw = usedRaw;
            return this;
        }

        public long getLDCount() {
            return ldCount;
        }

        public long getUsed() {
            return used;
        }

        public long getUsedRaw() {
            return usedRaw;
        }

        @Override
        public TPDCpgSnapSpace build() {
            return new TPDCpgSnapSpace(this);
        }

        @Override
        public void clear() {
            // The superclass reset runs first, then this class's three values go back to -1, so a
            // reused builder carries nothing into the next build().
            super.clear();
            ldCount = -1;
            used = -1;
            usedRaw = -1;

        }
    }

    TPDCpgSnapSpace(Builder builder) {
        // Longs are copied by value, so changes to the builder after build() do not reach this
        // object.
        super(builder);
        ldCount = builder.ldCount;
        used = builder.used;
        usedRaw = builder.usedRaw;
    }

    /**
     * A snapshot space with all sizes set to zero, for platforms that don't have snapshot space.
     */
    public static final TPDCpgSnapSpace ZERO_SPACE = newBuilder().setTotal(0L).setTotalRaw(0L).setLDCount(0L)
            .setUsed(0L).setUsedRaw(0L).build();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(TPDCpgSnapSpace copy) {
        // A null source gives a fresh builder with -1 defaults rather than failing.
        if (null == copy) {
            return newBuilder();
        }
        return new Builder(copy);
    }
}
