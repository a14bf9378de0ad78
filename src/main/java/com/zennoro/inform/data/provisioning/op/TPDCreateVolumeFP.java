package com.zennoro.inform.data.provisioning.op;

/**
 * A <code>TPDCreateVolumeFP</code> operation that encapsulates all parameters required to
 * create a volume.
 */
public final class TPDCreateVolumeFP extends TPDCreateVolume {

    private static final long serialVersionUID = 8915324077369797331L;
    /**
     * Null means no copy space settings. The per-field setters below keep it that way by dropping
     * an instance that ends up empty.
     */
    private TPDVolumeSpaceSet copySpace = null;
    private boolean shared = false;

    public TPDCreateVolumeFP() {
    }

    public TPDCreateVolumeFP(String name, int count, int id, long retentionInterval, long expirationInterval, String comment,
            boolean shared, TPDVolumeSpaceSet userSpace, TPDVolumeSpaceSet copySpace, long size,
            Boolean staleSnapshot, Boolean oneHost, int spt, int hpc, int ssz) {
        super(name, count, id, retentionInterval, expirationInterval, comment, userSpace, size,
                staleSnapshot, oneHost, spt, hpc, ssz);
        this.copySpace = copySpace;
        this.shared = shared;
    }

    /**
     * Set space allocation binding details for CPG used for snapshot space
     * @param copySpace volume snapshot space allocation details
     */
    public void setCopySpace(TPDVolumeSpaceSet copySpace) {
        this.copySpace = copySpace;
    }

    /**
     * Creates the copy space on demand. If it is empty once the name is set, it goes back to null,
     * so getCopySpace never returns an empty set.
     */
    public void setCopySpaceCpgName(String cpgName) {
        if (copySpace == null) {
            copySpace = new TPDVolumeSpaceSet();
        }
        copySpace.setCpgName(cpgName);
        // Exactly what counts as empty is decided by TPDVolumeSpaceSet.isEmpty; this check only
        // keeps an empty set from being sent.
        if (copySpace.isEmpty()) {
            copySpace = null;
        }
    }

    /**
     * Same create-then-drop-if-empty pattern as setCopySpaceCpgName, applied to the warning
     * threshold.
     */
    public void setCopySpaceAllocWarning(int allocWarning) {
        if (copySpace == null) {
            copySpace = new TPDVolumeSpaceSet();
        }
        copySpace.setAllocWarning(allocWarning);
        if (copySpace.isEmpty()) {
            copySpace = null;
        }
    }

    /**
     * Same create-then-drop-if-empty pattern as setCopySpaceCpgName, applied to the allocation
     * limit.
     */
    public void setCopySpaceAllocLimit(int allocLimit) {
        if (copySpace == null) {
            copySpace = new TPDVolumeSpaceSet();
        }
        copySpace.setAllocLimit(allocLimit);
        if (copySpace.isEmpty()) {
            copySpace = null;
        }
    }

    /**
     * Set whether the volume is shared amongst domains
     * @param shared true or false
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public TPDVolumeSpaceSet getCopySpace() {
        return copySpace;
    }

    public boolean isShared() {
        return shared;
    }
}
