package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

public enum TPDAuthProvider {
    AD, LDAP, LOCAL;
    
    /**
     * Returns the localized label, not the constant name.
     */
    public String getOpName() {
        return toString();
    }

    /**
     * Display name is looked up in the "API" bundle under the key
     * 
     * ClassName.enumName
     */
    public String toString() {
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
    
    /**
     * Matches against the localized display name; anything unrecognized maps to LOCAL.
     */
    public static TPDAuthProvider fromString(String auth) {
        // Null input gives null, while any other unmatched text, including an empty string, gives
        // LOCAL.
        if (auth == null) return null;
        // Matching is case-insensitive against the localized label, so the same input can map
        // differently under another locale.
        if (auth.equalsIgnoreCase(AD.toString())) return AD;
        if (auth.equalsIgnoreCase(LDAP.toString())) return LDAP;
        
        return LOCAL;
    }

}
