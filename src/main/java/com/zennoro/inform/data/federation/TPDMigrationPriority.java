/*
 * Maps migration priorities to short codes, with display text taken from localized resources.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.util.TPDI18N;

/*
 * Migration priority values (low, med, high).
 */
public enum TPDMigrationPriority
{
    LOW ("low"),
    MEDIUM ("med"),
    HIGH ("high");

    private String value;

    private TPDMigrationPriority (String value)
    {
        this.value = value;
    }

    public String getValue ()
    {
        return this.value;
    }

    /**
     * Matches either the short code or the constant name, case-sensitively, so "med" and "MEDIUM"
     * both give MEDIUM; null or any other text also yields MEDIUM.
     */
    public static TPDMigrationPriority getPriority (String value)
    {
        for (TPDMigrationPriority pri : TPDMigrationPriority.values ())
        {
            if (pri.value.equals (value) || pri.name ().equals (value))
            {
                return pri;
            }
        }

        return MEDIUM;
    }

    /**
     * Yields the short code, such as "med", while toLocalizedString looks up a key such as
     * "TPDMigrationPriority.MEDIUM".
     */
    public String toString ()
    {
        return this.value;
    }

    public String toLocalizedString ()
    {
        String key =
            this.getClass ().getSimpleName () + "." +
            super.toString ();
        
        return TPDI18N.getLocalizedString (key);
    }
}
