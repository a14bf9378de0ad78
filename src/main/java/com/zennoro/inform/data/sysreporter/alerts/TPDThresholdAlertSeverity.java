/*
 * Maps lowercase severity names to constants, and toEnum falls back to INFO.
 */
package com.zennoro.inform.data.sysreporter.alerts;

public enum TPDThresholdAlertSeverity {
    
    CRITICAL("critical"),
    MAJOR("major"),
    MINOR("minor"),
    INFO("info");
    
    private String value;
    
    TPDThresholdAlertSeverity(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * Matching is exact and case-sensitive, so "Critical", null or any unknown text returns INFO,
     * never null.
     */
    public static TPDThresholdAlertSeverity toEnum(String value) {
        for (TPDThresholdAlertSeverity enumObj : TPDThresholdAlertSeverity.values()) {
            if (enumObj.value.equals(value)) {
                return enumObj;
            }
        }
        return INFO;
    }
}
