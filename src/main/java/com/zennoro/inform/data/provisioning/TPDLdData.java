/*
 * Holds one immutable set of logical disk RAID characteristics and builds it through a mutable
 * nested Builder. Callers, or Jackson through the @JsonDeserialize and set-prefixed builder
 * annotations, fill a Builder and call build(). build() constructs a TPDLdData from the builder's
 * fields and passes it through a static interner, so equal values share one instance. Because the
 * data object has no setters, newBuilder(copy) is how a modified value is derived from an existing
 * one. equals and hashCode cover all ten fields, and the interner relies on them to find the
 * shared instance.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDXlatType;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class defines attributes of logical disk group. Each LDG is a collection
 * of logical disks with common characteristics called its RAID
 * characteristics, including RAID type, set size, and preferred
 * characteristics for step size and row size.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@class")
@JsonDeserialize (builder = TPDLdData.Builder.class)
public class TPDLdData implements Immutable, Serializable {

    private static final long serialVersionUID = 1L;

    /** RAID type. */
    private final TPDRaid raid;

    /** RAID set availability. */
    private final TPDXlatType availability;

    /** Configure availability. */
    private final TPDXlatType configAvailability;

    /** RAID set size in number of drives. */
    private final int setSize;

    /** RAID set size */
    private final TPDXlatType setSizeDisplay;

    /** Preferred row size. */
    private final int rowSize;

    /** Preferred step size. */
    private final long stepSize;

    /** Preferred device type. */
    private final TPDDevType devType;

    /** Preferred device speed. */
    private final TPDDevSpeed speed;

    /** Preferred chunklets. */
    private final TPDXlatType preferredChunklets;

    public TPDRaid getRaid() {

        return raid;
    }

    public TPDXlatType getAvailability() {

        return availability;
    }

    public TPDXlatType getConfigAvailability() {

        return configAvailability;
    }

    public int getSetSize() {

        return setSize;
    }

    public TPDXlatType getSetSizeDisplay() {

        return setSizeDisplay;
    }

    public int getRowSize() {

        return rowSize;
    }

    public long getStepSize() {

        return stepSize;
    }

    public TPDDevType getDevType() {

        return devType;
    }

    public TPDDevSpeed getSpeed() {

        return speed;
    }

    public TPDXlatType getPreferredChunklets() {

        return preferredChunklets;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        TPDLdData tpdLdData = (TPDLdData) o;
        // Compares the primitives first, then raid and devType with ==, and the remaining object
        // fields with Objects.equals, so two nulls match. Any change to the field list must be
        // made here, in hashCode and in the Builder together. Otherwise the interner stops
        // treating exactly the equal values as one instance.
        return (setSize == tpdLdData.setSize) && (rowSize == tpdLdData.rowSize)
            &&
            (stepSize == tpdLdData.stepSize) && (raid == tpdLdData.raid) &&
            Objects.equals(availability, tpdLdData.availability) &&
            Objects.equals(configAvailability, tpdLdData.configAvailability) &&
            Objects.equals(setSizeDisplay, tpdLdData.setSizeDisplay) &&
            (devType == tpdLdData.devType) && Objects.equals(speed, tpdLdData.speed) &&
            Objects.equals(preferredChunklets, tpdLdData.preferredChunklets);
    }

    @Override
    public int hashCode() {

        // Hashes the same ten fields that equals compares, which keeps the contract the interner
        // depends on; Objects.hash boxes the primitives.
        return Objects.hash(raid, availability, configAvailability, setSize,
            setSizeDisplay, rowSize,
            stepSize, devType, speed, preferredChunklets);
    }

    /* ------------------------------------------------------------------------ */
    // BUILDER
    /* ------------------------------------------------------------------------ */
    @JsonPOJOBuilder (withPrefix = "set")
    public static class Builder {

        // Shared by every builder and every thread. The strong Guava interner keeps each distinct
        // value it has seen reachable for the life of the class, and returns the first stored
        // instance for any later equal value.
        private static Interner<TPDLdData> interner = Interners.newStrongInterner();

        // These are the values a built object keeps for any field never set: UNKNOWN for raid, -1
        // for the three sizes and null for the rest. clear() restores the same values.
        private TPDRaid raid = TPDRaid.UNKNOWN;

        private TPDXlatType availability = null;

        private TPDXlatType configAvailability = null;

        private int setSize = -1;

        private TPDXlatType setSizeDisplay = null;

        private int rowSize = -1;

        private long stepSize = -1;

        private TPDDevType devType = null;

        private TPDDevSpeed speed = null;

        private TPDXlatType preferredChunklets = null;

        // Held only on the builder; neither the TPDLdData constructor nor equals reads it, so it
        // never reaches built values or tells them apart.
        private boolean isLDDataNull = false;

        // Package-private copy constructor used by newBuilder(copy); it loads all ten fields and
        // leaves isLDDataNull at false.
        Builder(TPDLdData copy) {

            this.raid = copy.raid;
            this.availability = copy.availability;
            this.configAvailability = copy.configAvailability;
            this.setSize = copy.setSize;
            this.setSizeDisplay = copy.setSizeDisplay;
            this.rowSize = copy.rowSize;
            this.stepSize = copy.stepSize;
            this.devType = copy.devType;
            this.speed = copy.speed;
            this.preferredChunklets = copy.preferredChunklets;
        }

        public Builder() {

            // newBuilder() uses this public no-argument constructor, and Jackson uses it too; it
            // sets isLDDataNull to true while every field keeps its default.
            isLDDataNull = true;
        }

        public Builder setRaid(TPDRaid raid) {

            this.raid = raid;
            return this;
        }

        // Returns every field to its declared initial value, which for isLDDataNull is false, not
        // the true that the no-argument constructor sets.
        public void clear() {

            this.raid = TPDRaid.UNKNOWN;
            this.availability = null;
            this.configAvailability = null;
            this.setSize = -1;
            this.setSizeDisplay = null;
            this.rowSize = -1;
            this.stepSize = -1;
            this.devType = null;
            this.speed = null;
            this.preferredChunklets = null;
            this.isLDDataNull = false;
        }

        public TPDRaid getRaid() {

            return raid;
        }

        public Builder setAvailability(TPDXlatType availability) {

            this.availability = availability;
            return this;
        }

        public TPDXlatType getAvailability() {

            return availability;
        }

        public Builder setConfigAvailability(TPDXlatType configAvailability) {

            this.configAvailability = configAvailability;
            return this;
        }

        public TPDXlatType getConfigAvailability() {

            return configAvailability;
        }

        public Builder setSetSize(int setSize) {

            this.setSize = setSize;
            return this;
        }

        public int getSetSize() {

            return setSize;
        }

        public Builder setSetSizeDisplay(TPDXlatType setSizeDisplay) {

            this.setSizeDisplay = setSizeDisplay;
            return this;
        }

        public TPDXlatType getSetSizeDisplay() {

            return setSizeDisplay;
        }

        public Builder setRowSize(int rowSize) {

            this.rowSize = rowSize;
            return this;
        }

        public int getRowSize() {

            return rowSize;
        }

        public Builder setStepSize(long stepSize) {

            this.stepSize = stepSize;
            return this;
        }

        public long getStepSize() {

            return stepSize;
        }

        public Builder setDevType(TPDDevType devType) {

            this.devType = devType;
            return this;
        }

        public TPDDevType getDevType() {

            return devType;
        }

        public Builder setSpeed(TPDDevSpeed speed) {

            this.speed = speed;
            return this;
        }

        public TPDDevSpeed getSpeed() {

            return speed;
        }

        public Builder setPreferredChunklets(TPDXlatType fastChunklets) {

            this.preferredChunklets = fastChunklets;
            return this;
        }

        public TPDXlatType getPreferredChunklets() {

            return preferredChunklets;
        }

        public TPDLdData build() {

            // Builds a fresh object and returns the interned one, so the result may be an instance
            // built earlier. For example, two builders each given only setSetSize(4) yield the
            // same reference, and == holds between the results. The builder is not changed and can
            // be built again.
            return interner.intern(new TPDLdData(this));
        }

        public boolean isLDDataNull() {

            return isLDDataNull;
        }

        public Builder setIsLDDataNull(boolean isLDDataNull) {

            this.isLDDataNull = isLDDataNull;
            return this;
        }
    }

    /* ------------------------------------------------------------------------ */
    // CONSTRUCTORS
    /* ------------------------------------------------------------------------ */

    TPDLdData(Builder builder) {

        // Copies the builder's fields one by one, so later setter calls on the builder do not
        // affect this object.
        this.raid = builder.raid;
        this.availability = builder.availability;
        this.configAvailability = builder.configAvailability;
        this.setSize = builder.setSize;
        this.setSizeDisplay = builder.setSizeDisplay;
        this.rowSize = builder.rowSize;
        this.stepSize = builder.stepSize;
        this.devType = builder.devType;
        this.speed = builder.speed;
        this.preferredChunklets = builder.preferredChunklets;
    }

    public static Builder newBuilder() {

        return new Builder();
    }

    /**
     * Return a new {@link Builder} based on the entered copy
     *
     * @param copy an object to use for copying into the builder.
     * @return a new instance of {@link Builder}
     */
    public static Builder newBuilder(TPDLdData copy) {

        // A null copy falls back to the default builder, whose isLDDataNull is true.
        return (copy == null) ? newBuilder() : new Builder(copy);
    }

}
