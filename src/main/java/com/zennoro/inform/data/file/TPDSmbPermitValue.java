package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

/**
 * Permission level granted to a user on an SMB share; toString() returns a localized label, not
 * the constant name.
 */
public enum TPDSmbPermitValue{

    /**
     * An unknown permit.
     */
    UNKNOWN,

    /**
     * Full control permission for the file system directory and its contents.
     */
    FULLCONTROL,

    /**
     * Read access permission for the file system directory and its contents.
     */
    READ,

    /**
     * Write access permission for the file system directory and its contents.
     */
    CHANGE;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString(){
        // Yields keys such as "TPDSmbPermitValue.READ" for the "API" bundle.
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
    
}
