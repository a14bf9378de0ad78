/*
 * Mutable volume capacity record: total and unmapped sizes plus a nested TPDBaseVolumes and
 * TPDCpgs. set copies another instance's values into this one and subtract takes them away field
 * by field, so callers usually start from makeInitial. In both, baseVolumes is replaced by a newly
 * built object, while cpgs is updated through its own set and subtract calls on the existing
 * object. equalProperties compares numbers directly and nested parts through TPDCompareUtil, and
 * Jackson stores the class name in "@class".
 */
package com.zennoro.inform.data.capacity;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDCapacityUnit;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@class"
)

public class TPDVolumes  implements TPDUpdateable {

    private static final long serialVersionUID = 1L;
    
    private long total = -1;
    /**
     * baseVolumes and cpgs stay null until set or makeInitial runs. set and subtract dereference
     * them; toString prints them as null.
     */
    private TPDBaseVolumes baseVolumes = null;
    private TPDCpgs cpgs = null;
    private long unmapped = -1;
    
  
    // --- getter / setter ---
    
    public void setTotal(long total) {
        this.total = total;
    }
    
    public void addTotal(long addValue) {
        // Accumulates onto the current value: on a fresh instance total is -1, so addTotal(10)
        // gives 9.
        this.total = this.total +addValue;
    }
    
    public void setBaseVolumes(TPDBaseVolumes baseVolumes) {
        this.baseVolumes = baseVolumes;
    }
    
    public void setCpgs(TPDCpgs cpgs) {
        this.cpgs = cpgs;
    }
    
    public void setUnmapped(long unmapped) {
        this.unmapped = unmapped;
    }
    
    public void addUnmapped(long addValue) {
        // Starts from -1 like addTotal unless unmapped was set or made initial first.
        this.unmapped = this.unmapped + addValue;
    }
    
    public long getTotal() {
        return total;
    }
    
    public TPDBaseVolumes getBaseVolumes() {
        return baseVolumes;
    }
    
    public TPDCpgs getCpgs() {
        return cpgs;
    }
    
    public long getUnmapped() {
        return unmapped;
    }

    // --- overridden methods of TPDUpdatable ---


    @Override
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        
        // class must be equal
        if (!(obj instanceof TPDVolumes)) {
            return false;
        }
        
        TPDVolumes other = (TPDVolumes)obj;
        if (total != other.total) {
            return false;
        }
        
        // Nested parts go through TPDCompareUtil because either side may still be null.
        if (!TPDCompareUtil.equalProperties(baseVolumes,other.baseVolumes)) {
            return false;
        }
        
        if (!TPDCompareUtil.equalProperties(cpgs,other.cpgs)) {
            return false;
        }
        
        if (unmapped != other.unmapped) {
            return false;
        }
        
        return true;
    }

    /**
     * Fills every field, including both nested parts, so set and subtract can be called on the
     * result.
     */
    public static TPDVolumes makeInitial() {
        TPDVolumes instance = new TPDVolumes();
        instance.total = 0;
        instance.baseVolumes = TPDBaseVolumes.makeInitial();
        instance.cpgs = TPDCpgs.makeInitial();
        instance.unmapped = 0;
        return instance;
    }
    
    public void set(TPDVolumes other) {
        
        total = other.total;
        // Builds from other's base volumes into a fresh builder and assigns the result, while cpgs
        // on the next line is updated on the existing object.
        baseVolumes = TPDBaseVolumes.newBuilder().set(other.baseVolumes).build();
        cpgs.set(other.cpgs);
        unmapped = other.unmapped;

    }
    
    public void subtract(TPDVolumes other) {

        // No clamp: total 1000 minus 300 gives 700, but 300 minus 1000 stores -700.
        total = total - other.total;
        // The builder starts from this object's base volumes, subtracts other's and replaces the
        // field with the built result.
        baseVolumes = TPDBaseVolumes.newBuilder(baseVolumes).subtract(other.baseVolumes).build();
        cpgs.subtract(other.cpgs);
        unmapped = unmapped - other.unmapped;

    }
    
    
 
    /*############
    ## TOSTRING ##
    ############*/
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("total=" + TPDCapacityUnit.MB.valueOf(total, TPDCapacityUnit.B));
        buf.append(";unmapped=" + TPDCapacityUnit.MB.valueOf(unmapped, TPDCapacityUnit.B));
        buf.append("\n").append("Base Volumes: ").append(String.valueOf(baseVolumes));
        buf.append("\n").append("CPGs: ").append(String.valueOf(cpgs));
        return buf.toString();
    }
}
