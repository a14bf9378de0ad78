/*
 * Lists the running, paused and stopped states, each with a display string that toString returns
 * and toEnum maps back.
 */
package com.zennoro.inform.data.sysreporter;

public enum TPDRealTimeState {

    RUNNING("Running"), PAUSED("Paused"), STOPPED("Stopped");

    private final String value;

    private TPDRealTimeState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; input with no match, including null, returns null.
     */
    public static TPDRealTimeState toEnum(String value) {
        TPDRealTimeState liveReportState = null;
        for(TPDRealTimeState enumObj: TPDRealTimeState.values()) {
            if(enumObj.value.equals(value)) {
                liveReportState = enumObj;
            }
        }
        return liveReportState;
    }

}
