/*
 * Lists the migration phases, each tied to a fixed integer used for lookup and ordering, with
 * display text taken from localized resources.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.util.TPDI18N;

public enum TPDMigrationPhase
{
    UNKNOWN (0),
    VALIDATING (1),
    EXPORTING_TO_SYSTEM (2),
    ADMITTING (3),
    ADDING_TO_VVSET (4),
    EXPORTING_TO_HOST (5),
    IMPORTING (6),
    POST_PROCESSING (7),
    CANCELING (8),
    SCHEDULING (9),
    OIU_UNEXPORT (10);

    private int value;
    
    private TPDMigrationPhase (int value)
    {
        this.value = value;
    }

    public int getPhaseValue ()
    {
        return this.value;
    }

    /**
     * Scans the values one by one; a number with no phase, such as 11 or -1, falls back to
     * UNKNOWN.
     */
    public static TPDMigrationPhase getPhase (int value)
    {
        for (TPDMigrationPhase phase : TPDMigrationPhase.values ())
        {
            if (phase.value == value)
            {
                return phase;
            }
        }

        return UNKNOWN;
    }

    /**
     * Returns localized text for a key such as "TPDMigrationPhase.IMPORTING", not the constant
     * name.
     */
    public String toString ()
    {
        String key =
            this.getClass ().getSimpleName () + "." +
            super.toString ();
        
        return TPDI18N.getLocalizedString (key);
    }

    /**
     * Compares only the numbers, so IMPORTING (6) is later than ADMITTING (3).
     */
    public boolean laterThan (TPDMigrationPhase phase)
    {
        return this.value > phase.value;
    }
}
