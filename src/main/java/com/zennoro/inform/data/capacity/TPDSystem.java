/*
 * System-level capacity record with total and internal sizes and a nested TPDData spare part.
 * Jackson writes the concrete class name into an "@class" property so the same type is created on
 * read. The sizes can be set, or accumulated with the add methods, which start from -1 unless set
 * or made initial first. equalProperties compares both numbers directly and hands the spare
 * comparison to TPDCompareUtil, and makeInitial builds a zeroed instance with an initial spare.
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

public class TPDSystem implements TPDUpdateable {
    
    private static final long serialVersionUID = 1L;
    
    private long total = -1;
    private long internal = -1;
    /**
     * Stays null until set or makeInitial runs; toString then prints it as null.
     */
    private TPDData spare = null;
    
    
    
    // --- getter / setter ---
    
    public void setTotal(long total) {
        this.total = total;
    }
    
    public void addTotal(long addValue) {
        // Accumulates onto the current value: on a fresh instance total is -1, so addTotal(10)
        // gives 9.
        this.total += addValue;
    }
    
    public void setInternal(long internal) {
        this.internal = internal;
    }
    
    public void addInternal(long addValue) {
        // Starts from -1 like addTotal unless internal was set or made initial first.
        this.internal += addValue;
    }
    
    public void setSpare(TPDData spare) {
        this.spare = spare;
    }
    
    public long getTotal() {
        return total;
    }
    
    public long getInternal() {
        return internal;
    }
    
    public TPDData getSpare() {
        return spare;
    }


    // --- overridden methods of TPDUpdatable ---
    
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        
        // class must be equal
        if (!(obj instanceof TPDSystem)) {
            return false;
        }
        
        TPDSystem other = (TPDSystem)obj;
        if (total != other.total) {
            return false;
        }
        
        if (internal != other.internal) {
            return false;
        }
        
        // Delegated because spare may be null on either side; TPDCompareUtil decides how nulls
        // compare.
        if (!TPDCompareUtil.equalProperties(spare,other.spare)) {
            return false;
        }
        
        return true;
    }

    static TPDSystem makeInitial() {
        TPDSystem instance = new TPDSystem();
        instance.total = 0;
        instance.internal = 0;
        // Gives the zeroed instance its own initial TPDData, so spare is not null afterwards.
        instance.spare = TPDData.makeInitial();
        return instance;
    }

    
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("total=" + TPDCapacityUnit.MB.valueOf(total, TPDCapacityUnit.B));
        buf.append(";internal=" + TPDCapacityUnit.MB.valueOf(internal, TPDCapacityUnit.B));
        buf.append("\n").append("Spare: ").append(spare);
        return buf.toString();
    }
}
