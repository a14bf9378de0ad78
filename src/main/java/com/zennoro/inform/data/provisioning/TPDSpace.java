/*
 * Immutable pair of a total and a raw total, built through a nested builder that Jackson also uses
 * for deserialization. newBuilder(copy) starts from an existing instance so that a changed copy
 * can be built.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDUpdateable;

@JsonDeserialize(builder = TPDSpace.Builder.class)
public class TPDSpace implements TPDUpdateable, Immutable {
    
    private static final long serialVersionUID = 1L;
        
    /**
     * Final, and set only in the constructor from the builder's current values.
     */
    protected final long total;
    protected final long totalRaw;
    
    public long getTotal() {
        return total;
    }
    
    public long getTotalRaw() {
        return totalRaw;
    }

    @Override
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDSpace)) {
            return false;
        }
        
        TPDSpace other = (TPDSpace) obj;

        // Compares the two longs directly; no superclass state is involved.
        if (total != other.total) {
            return false;
        }
        if (totalRaw != other.totalRaw) {
            return false;
        }        
        return true;
    }
    
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder> {

        /**
         * -1 marks a field that was never set, and clear restores both fields to -1 so the builder
         * can be reused.
         */
        protected long total = -1L;
        protected long totalRaw = -1L;
            
        /**
         * Package-private; it is reached through newBuilder(copy), which handles null.
         */
        Builder(TPDSpace copy) {
            total = copy.total;
            totalRaw = copy.totalRaw;
        }
        
        public Builder() {}
    
        public T setTotal(long total) {
            this.total = total;
            return (T) this;
        }
        
        public T setTotalRaw(long totalRaw) {
            this.totalRaw = totalRaw;
            return (T) this;
        }
        
        public long getTotal() {
            return this.total;
        }
        
        public long getTotalRaw() {
            return this.totalRaw;
        }
        
        public TPDSpace build() {
            return new TPDSpace(this);
        }
        
        public void clear() {
            this.total = -1L;
            this.totalRaw = -1L;
        }
        
    }
    
    protected TPDSpace(Builder builder) {
        this.total = builder.total;
        this.totalRaw = builder.totalRaw;
    }
    
    public static Builder newBuilder() {
        return new Builder();
    }
    
    public static Builder newBuilder(TPDSpace copy) {
        // A null copy gives a fresh builder whose fields are both -1.
        if (copy == null) {
            return TPDSpace.newBuilder();
        }
        return new Builder(copy);
    }    
    
}
