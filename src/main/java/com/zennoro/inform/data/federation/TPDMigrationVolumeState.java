/*
 * Lists the states of a migrated volume, each with a fixed number that is used for lookup by value
 * and for ordering, and with a localized display text.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.util.TPDI18N;

public enum TPDMigrationVolumeState
{
    SCHEDULED(0),
    QUEUED(1),
    RUNNING(2),
    OK(3),
    SUSPENDED(4),
    FAILED(5),
    CANCELED(6),
    ;
    
    private int value;

    private TPDMigrationVolumeState(int value)
    {
        this.value = value;
    }
    
    public int getStateValue()
    {
        return this.value;
    }
    
    /**
     * Searches values() linearly; an unmatched number such as 9 yields QUEUED rather than null.
     */
    public static TPDMigrationVolumeState getState(int value)
    {
        for(TPDMigrationVolumeState s : values())
        {
            if(s.value == value)
            {
                return s;
            }
        }  
        return QUEUED;
    }
    
    @Override
    public String toString()
    {
        // Builds a key such as TPDMigrationVolumeState.FAILED for the lookup; getKey gives the
        // name without localization.
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getLocalizedString(key);
    }
    
    public String getKey()
    {
        return this.name();
    }

    /**
     * Compares the numbers: FAILED (5) is later than RUNNING (2).
     */
    public boolean laterThan(TPDMigrationVolumeState other)
    {
        return this.value > other.value;
    }
}
