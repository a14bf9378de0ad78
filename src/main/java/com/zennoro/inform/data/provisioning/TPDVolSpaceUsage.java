package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.util.TPDI18N;

/**
 *  Defines volume space usage.
 * The String representation is translated to a readable label
 */
public enum TPDVolSpaceUsage  {
    
    UNKNOWN(0),
    ADMR1(1),
    ADMR5(2),
    USER(3),
    EMPTY(5);
    
    // The private enum state value
    private int value;
    
    TPDVolSpaceUsage(final int stateValue) {
        this.value = stateValue;                
    }
    
    
    /**
     * Return this state's IntValue
     * @return int
     */
    public int getStateValue() {
        return this.value;
    }
    
    /**
     * Given the state integer value, return the ENUM type
     * @param stateValue   
     * @return TPDVolSpaceUsage
     */
    public static TPDVolSpaceUsage getState(int stateValue) {
        
        // This is a linear search over the declared states. The value 4 is not declared, so it and
        // any other unlisted value fall through to the default.
        for (TPDVolSpaceUsage state : values()) {
            if (state.value == stateValue) {
                return state;
            }
        }
        // Default empty
        return EMPTY;        
    }
    
    @Override
    public String toString() {
        // toString returns a translated label, looked up by a key such as "TPDVolSpaceUsage.USER".
        // Code that needs the constant's name must use name(), not toString().
        final String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }

    
}
