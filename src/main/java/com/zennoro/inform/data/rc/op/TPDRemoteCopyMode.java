package com.zennoro.inform.data.rc.op;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public enum TPDRemoteCopyMode {
    SYNC("Sync"), 
    PERIODIC("Per"), 
    ASYNC("Async"),
    SLD("SLD"),
    MIXED("MIXED"), 
    UNKNOWN("UNKNOWN");
    
    /**
     * representation of RC mode as displayed by SysReporter
     */
    private String sysReporterValue;
    
    private TPDRemoteCopyMode(String value) {
        this.sysReporterValue = value;
    }


    /**
     * representation of RC mode as displayed by SysReporter
     * @return the SysReporter representation of this mode
     */
    public String getSysReporterValue() {
        return sysReporterValue;
    }
    
    /**
     * Matches the display value, not the constant name, exactly and case-sensitively; unmatched or
     * null input returns null.
     */
    public static TPDRemoteCopyMode toEnum(String rcMode) {
        TPDRemoteCopyMode returnValue = null;
        for (TPDRemoteCopyMode enumObj: TPDRemoteCopyMode.values()) {
            if (enumObj.getSysReporterValue().equals(rcMode)) {
                returnValue = enumObj;
                break;
            }
        }
        return returnValue;
    }
    
    /**
     * List of Remote Copy modes that match a Set
     * @param modeSet mode names to look up
     * @return the modes whose names are in the set; unknown names are skipped
     */
    public static List<TPDRemoteCopyMode> getValidModes(Set<String> modeSet) {
    	// Order follows the iteration order of the given set; duplicates cannot occur because the
    	// input is a set.
    	List<TPDRemoteCopyMode> validModesList = new ArrayList<TPDRemoteCopyMode>();
    	
    	for (String mode: modeSet) {
    		TPDRemoteCopyMode validMode = getModeByName(mode);
    		if (null != validMode) {
    			validModesList.add(validMode);
    		}
    	}
    	
    	return validModesList;
    }
    
    /**
     * Find the {@link TPDRemoteCopyMode} that corresponds to the name parameter. 
     * @param modeName the enum constant name
     * @return A {@link TPDRemoteCopyMode} that corresponds to the parameter. Null if no corresponding {@link TPDRemoteCopyMode}
     * is found.
     */
    public static TPDRemoteCopyMode getModeByName(String modeName) {
    	for (TPDRemoteCopyMode enumObj: TPDRemoteCopyMode.values()) {
    		// Case-sensitive; "sync" does not match SYNC.
    		if (enumObj.name().equals(modeName)) {
    			return enumObj;
    		}
    	}
    	
    	return null;
    }
}
