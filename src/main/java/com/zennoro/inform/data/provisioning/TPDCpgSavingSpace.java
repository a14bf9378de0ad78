/*
 * Holds a fixed set of CPG saving-space figures on top of the inherited TPDSpace values: written
 * size, DDC space and DDS space, all longs. Instances are only made through the nested Builder,
 * whose constructor-time values are copied into final fields, so an object never changes after
 * build(). Jackson also deserializes through that Builder. newBuilder(copy) seeds a builder from
 * an existing instance so callers can change a few values and build a new object. equalProperties
 * compares the superclass properties first, then the three fields here.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;

/**
 * Jackson builds instances through Builder, so JSON property names must match the builder's
 * setters with the "set" prefix removed, for example "DDCSpace" for setDDCSpace.
 */
@JsonDeserialize(builder = TPDCpgSavingSpace.Builder.class)
public class TPDCpgSavingSpace extends TPDSpace implements Immutable {
    /**
     * Serial version id required for serialization
     */
    private static final long serialVersionUID = 1L;

    private final long writtenSize;

    private final long ddcSpace;

    private final long ddsSpace;

    public long getWrittenSize() {
        return writtenSize;
    }

    public long getDDCSpace() {
        return ddcSpace;
    }

    public long getDDSSpace() {
        return ddsSpace;
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Null and foreign types are rejected before the superclass check, so
        // super.equalProperties always sees an object of this class.
        if (null == obj) {
            return false;
        } else if (!(obj instanceof TPDCpgSavingSpace)) {
            return false;
        } else if (!super.equalProperties(obj)) {
            return false;
        }

        TPDCpgSavingSpace other = (TPDCpgSavingSpace) obj;
        if (writtenSize != other.writtenSize) {
            return false;
        } else if (ddcSpace != other.ddcSpace) {
            return false;
        } else if (ddsSpace != other.ddsSpace) {
            return false;
        }
        return true;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends TPDSpace.Builder<Builder> {
        /**
         * -1 marks a value never set; a field left untouched stays -1 through build() and appears
         * as -1 in the built object.
         */
        private long writtenSize = -1;
        private long ddcSpace = -1;
        private long ddsSpace = -1;

        /**
         * Create a builder based on a passed in value.
         * 
         * @param copy
         *            The source object to create a builder for.
         */
        Builder(TPDCpgSavingSpace copy) {
            // Package-private so outside code copies through newBuilder(copy), which also handles
            // a null source.
            super(copy);
            this.writtenSize = copy.writtenSize;
            this.ddcSpace = copy.ddcSpace;
            this.ddsSpace = copy.ddsSpace;
        }

        public Builder() {
            super();
        }

        public Builder setDDCSpace(long ddcSpace) {
            this.ddcSpace = ddcSpace;
            return this;
        }

        public Builder setDDSSpace(long ddsSpace) {
            this.ddsSpace = ddsSpace;
            return this;
        }

        public Builder setWrittenSize(long writtenSize) {
            this.writtenSize = writtenSize;
            return this;
        }

        public long getDDCSpace() {
            return ddcSpace;
        }

        public long getDDSSpace() {
            return ddsSpace;
        }

        public long getWrittenSize() {
            return writtenSize;
        }

        @Override
        public TPDCpgSavingSpace build() {
            // Each call makes a new object from the builder's current values, so one builder can
            // produce several instances.
            return new TPDCpgSavingSpace(this);
        }
    }

    TPDCpgSavingSpace(Builder builder) {
        // The three longs are copied by value, so later setter calls on the same builder do not
        // reach this object.
        super(builder);
        writtenSize = builder.writtenSize;
        ddcSpace = builder.ddcSpace;
        ddsSpace = builder.ddsSpace;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(TPDCpgSavingSpace copy) {
        // A null source yields a fresh builder with -1 defaults rather than a
        // NullPointerException.
        if (null == copy) {
            return newBuilder();
        }
        return new Builder(copy);
    }

}
