/*
 * Immutable value for system-level free capacity: total, initialized and uninitialized. The
 * constructor is private, so instances come only from Builder, whose build passes each new object
 * through one shared weak interner; equal values then resolve to the same instance while one is
 * still reachable. Jackson deserializes through the Builder's set-prefixed methods.
 * newBuilder(copy) or buildFrom start a builder from an existing value, so a changed copy can be
 * made with the set and add methods and built again.
 */
package com.zennoro.inform.data.capacity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDCapacityUnit;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 *  system level "free" information
 */
@JsonDeserialize(builder = TPDFree.Builder.class)
public class TPDFree implements TPDUpdateable, Immutable{

    private static final long serialVersionUID = 1L;
    
    private final long total;
    private final long initialized;
    private final long uninitialized;

    private TPDFree(Builder builder) {
        this.total = builder.total;
        this.initialized = builder.initialized;
        this.uninitialized = builder.uninitialized;
    }
    
    public static Builder newBuilder(){
        return new Builder();
    }
    
    public static Builder newBuilder(@Nonnull TPDFree copy){
        Builder builder = new Builder();
        // The builder starts from copy's values instead of the -1 defaults.
        builder.total = copy.total;
        builder.initialized = copy.initialized;
        builder.uninitialized = copy.uninitialized;
        return builder;
    }
    
    public Builder buildFrom(){
        return newBuilder(this);
    }

    public long getTotal() {
        return total;
    }

    public long getInitialized() {
        return initialized;
    }

    public long getUninitialized() {
        return uninitialized;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass rather than using instanceof, so an object of any other class,
        // subclasses included, is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        TPDFree tpdFree = (TPDFree) o;
        return total == tpdFree.total &&
                initialized == tpdFree.initialized &&
                uninitialized == tpdFree.uninitialized;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, because the interner finds pooled instances through
        // these two methods.
        return Objects.hash(total, initialized, uninitialized);
    }

    // --- overridden methods of TPDUpdatable ---

    public boolean equalProperties(Object obj) {
        // Plain field equality, the same as equals.
        return equals(obj);
    }
    
    /**
     * Built through the interner and held by this static field, so any later build of (0, 0, 0)
     * returns this same instance.
     */
    private static final TPDFree INITIAL = newBuilder().setInitialized(0).setTotal(0).setUninitialized(0).build();
    static TPDFree makeInitial() {
        return INITIAL;
    }

    public static TPDFree build(long total, long initialized, long uninitialized){
        // Shortcut that sets all three fields and goes through the interner like any other build.
        return newBuilder()
                .setTotal(total)
                .setInitialized(initialized)
                .setUninitialized(uninitialized)
                .build();
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public final static class Builder {
        /**
         * Unset fields are built as -1, and the add methods also start from -1 unless a set came
         * first: addTotal(10) on a fresh builder gives 9.
         */
        private long total = -1;
        private long initialized = -1;
        private long uninitialized = -1;
        /**
         * Static, so one pool serves every Builder; it holds instances weakly, so pooled values
         * nobody references can be collected.
         */
        private static Interner<TPDFree> freeInterner = Interners.newWeakInterner();

        public long getTotal() {
            return total;
        }

        public long getInitialized() {
            return initialized;
        }

        public long getUninitialized() {
            return uninitialized;
        }

        /**
         * Sets the value and returns this Builder
         *
         * @param val the value to be assigned to {@linkplain TPDFree}.total
         * @return this Builder instance
         */
        @Nonnull
        public Builder setTotal(long val) {
            total = val;
            return this;
        }

        /**
         * Sets the value and returns this Builder
         *
         * @param val the value to be assigned to {@linkplain TPDFree}.initialized
         * @return this Builder instance
         */
        @Nonnull
        public Builder setInitialized(long val) {
            initialized = val;
            return this;
        }

        /**
         * Sets the value and returns this Builder
         *
         * @param val the value to be assigned to {@linkplain TPDFree}.uninitialized
         * @return this Builder instance
         */
        @Nonnull
        public Builder setUninitialized(long val) {
            uninitialized = val;
            return this;
        }

        /**
         * Builds an interned immutable {@linkplain TPDFree} with the set fields
         *
         * @return a TPDFree instance
         */
        @Nonnull
        public TPDFree build() {
            // A new object is constructed each time, but intern returns an equal pooled instance
            // if one exists, so the result may not be the object just constructed.
            return freeInterner.intern(new TPDFree(this));
        }

        public Builder addTotal(long free) {
            // Adds to the current value instead of replacing it; only the builder changes, never a
            // built TPDFree.
            total += free;
            return this;
        }

        public Builder addInitialized(long inited) {
            initialized += inited;
            return this;
        }

        public Builder addUninitialized(long uninite) {
            uninitialized += uninite;
            return this;
        }
    }

    /*############
    ## TOSTRING ##
    ############*/
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("total=" + TPDCapacityUnit.MB.valueOf(total, TPDCapacityUnit.B));
        buf.append(";initialized=" + TPDCapacityUnit.MB.valueOf(initialized, TPDCapacityUnit.B));
        buf.append(";uninitialized=" + TPDCapacityUnit.MB.valueOf(uninitialized, TPDCapacityUnit.B));
        return buf.toString();
    }
}
