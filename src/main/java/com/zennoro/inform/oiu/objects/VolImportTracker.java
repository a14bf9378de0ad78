/*
 * Pairs a destination volume ID with whether its import succeeded; both are set in the constructor
 * and can be changed later through the setters.
 */
package com.zennoro.inform.oiu.objects;

public class VolImportTracker {

    private String  destVolumeID;
    /**
     * Has no default of its own beyond the constructor argument, since the only constructor takes
     * both values.
     */
    private boolean isImportSuccess;

    public VolImportTracker(String destVolumeID, boolean isImportSuccess) {
        this.destVolumeID = destVolumeID;
        this.isImportSuccess = isImportSuccess;
    }

    public boolean isImportSuccess() {
        return isImportSuccess;
    }

    public void setImportSuccess(boolean isImportSuccess) {
        this.isImportSuccess = isImportSuccess;
    }

    public String getDestVolumeID() {
        return destVolumeID;
    }

    public void setDestVolumeID(String destVolumeID) {
        this.destVolumeID = destVolumeID;
    }

}
