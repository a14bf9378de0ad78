/*
 * Pairs each resolution with the lower-case string returned by getValue and matched by toEnum.
 */
package com.zennoro.inform.data.sysreporter.op;

public enum TPDSysReporterResolution {
    HIRES("hires"),
    HOURLY("hourly"),
    DAILY("daily");

    private String value;

    private TPDSysReporterResolution(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Matching is case-sensitive; null or unknown input, such as "Hourly" or "weekly", falls back
     * to HOURLY.
     */
    public static TPDSysReporterResolution toEnum(String value) {
        for (TPDSysReporterResolution enumObj: TPDSysReporterResolution.values()) {
            if (enumObj.value.equals(value)) return enumObj;
        }
        return HOURLY;
    }
}
