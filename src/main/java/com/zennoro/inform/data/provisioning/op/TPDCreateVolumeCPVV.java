package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;

/**
 * A <code>TPDCreateVolumeCPVV</code> operation that corresponds to the Virtual Volume concept, encapsulates all
 * parameters required to create virtual volume
 */
public final class TPDCreateVolumeCPVV extends TPDCreateVolumeAL {

    private static final long serialVersionUID = 7541630403567649424L;
    /**
     * Stays null until a copy space is given through the constructor or setCopySpace; unlike
     * TPDCreateVolumeFP there are no per-field setters that create it on demand.
     */
    private TPDVolumeSpaceSet copySpace = null;

    /**
     * No-arg constructor for serialization and bean-style setup; count, id and the other inherited
     * fields keep their superclass defaults.
     */
    public TPDCreateVolumeCPVV() {
    }

    /**
     * Constructor for <code>TPDCreateVolumeCPVV</code>
     * @param name virtual volume name
     * @param count number of volumes to create
     * @param id first volume id (required if count > 1)
     * @param retentionInterval retention interval (in seconds)
     * @param expirationInterval expiration interval (in seconds)
     * @param comment volume comment
     * @param shared is volume shared between domains
     * @param copySpace copy space params
     * @param userSize desired user space size
     * @param raid desired LD raid type
     * @param avail desired LD availability
     * @param setSize desired RAID set size
     * @param stepSize primary disk step size
     * @param prefCh preferred primary disk chunklet size
     * @param rowSize desired LD row size
     * @param staleSnapshot should an old RW snapshot be removed if out of space
     * @param oneHost should mapped chunklets be come from single host
     * @param diskPattern primary physical disk pattern
     * @param spt cpvv sectors per track
     * @param hpc cpvv heads per cylinder
     * @param ssz cpvv sector size
     * @param domainName name of allocation domain
     */
    public TPDCreateVolumeCPVV(String name, int count, int id, long retentionInterval, long expirationInterval, String comment,
        boolean shared, TPDVolumeSpaceSet copySpace, long userSize, TPDSettingValue raid, TPDSettingValue avail,
        TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize,
        Boolean staleSnapshot, Boolean oneHost, String diskPattern,
        int spt, int hpc, int ssz, String domainName) {
        // Every parameter except copySpace is passed to TPDCreateVolumeAL unchanged; copySpace is
        // the only state this class adds.
        super(name, count, id, retentionInterval, expirationInterval, comment, shared,
            userSize, raid, avail, setSize, stepSize, prefCh, rowSize, staleSnapshot, oneHost, diskPattern,
            spt, hpc, ssz, domainName);
        // Stored by reference, so later changes the caller makes to the same TPDVolumeSpaceSet
        // show up in this op.
        this.copySpace = copySpace;
    }

    public void setCopySpace(TPDVolumeSpaceSet copySpace) {
        this.copySpace = copySpace;
    }

    public TPDVolumeSpaceSet getCopySpace() {
        return copySpace;
    }

}
