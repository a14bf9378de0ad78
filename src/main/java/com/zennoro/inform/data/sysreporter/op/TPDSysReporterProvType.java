package com.zennoro.inform.data.sysreporter.op;

public enum TPDSysReporterProvType {
    /**
     * FULL reuses this "full" token and adds "cpvv", so the option strings overlap between
     * constants.
     */
    BASE("full"),         // Base without any Clones (but excludes the ones coming from DDS (De-dup))
    CPVV("cpvv"),         // Clone Volumes
    TDVV("tdvv"),
    DDS("dds"),           // De-dup Volumes
    THIN("tpvv"),           // Thin
    PEER("peer"),           // Remote Copy Volumes
    FULL("full,cpvv"),    // BASE + CPVV (also excludes de-dup family volumes)
    DEDUP("tdvv,dds"),  // TDVV + DDS


    ;

    private String value;

    TPDSysReporterProvType(String value) {
        this.value = value;
    }

    /**
     * Returns the stored token unchanged; FULL and DEDUP give a comma-joined list of the tokens of
     * other constants.
     */
    public String makeTclOption() {
        return value;
    }
}
