package com.zennoro.inform.data.provisioning.op;

/**
 * A <code>TPDCreateVolumeTPVV</code> operation that corresponds to the Virtual Volume concept, encapsulates all
 * parameters required to create virtual volume
 */
public final class TPDCreateVolumeTPVV extends TPDCreateVolume {
    private static final long serialVersionUID = 3051644553951687387L;
    private Boolean zeroFill = null;
    private Boolean zeroDetect = null;
    /**
     * A Boolean, but it starts as false rather than null, so isTdvv can unbox it. Passing null to
     * setTdvv would make isTdvv throw NullPointerException.
     */
    private Boolean isTdvv = false;
    private TPDVolumeSpaceSet copySpace = null;
    /**
     * Null means compression was not specified, which is different from an explicit false.
     */
    private Boolean compressed = null;

    public TPDCreateVolumeTPVV() {
    }

    public TPDCreateVolumeTPVV(String name, int count, int id, long retentionInterval, long expirationInterval,
                               String comment, TPDVolumeSpaceSet userSpace,
                               long size, Boolean staleSnapshot, Boolean oneHost, Boolean zeroFill, Boolean zeroDetect,
                               int spt, int hpc, int ssz) {
        // Delegates with a null copy space, so a volume built this way has no copy space settings.
        this(name,count,id,retentionInterval,expirationInterval,comment,userSpace,
             null,size,staleSnapshot,oneHost,zeroFill,zeroDetect,spt,hpc,ssz);
    }

    /**
     * Constructor for <code>TPDCreateVolumeTPVV</code>
     * @param name virtual volume name and virtual volume base for count of volumes if count > 1
     * @param count number of volumes to create
     * @param id first volume ID.
     * @param retentionInterval retention interval (in seconds)
     * @param expirationInterval expiration interval (in seconds)
     * @param comment volume comment
     * @param userSpace user space allocation settings, use <code>TPDVolumeSpaceSet.TPDVolumeSpaceSetBuilder</code> to create
     * @param copySpace copy space allocation settings, use <code>TPDVolumeSpaceSet.TPDVolumeSpaceSetBuilder</code> to create
     * @param size size to be allocated to virtual volume
     * @param staleSnapshot should stale snapshots be removed
     * @param oneHost should mapped chunklets be from same host
     * @param zeroFill should the volume be zero filled
     * @param zeroDetect should zero blocks be discarded
     */
    public TPDCreateVolumeTPVV(String name, int count, int id, long retentionInterval, long expirationInterval,
                               String comment, TPDVolumeSpaceSet userSpace, TPDVolumeSpaceSet copySpace,
                               long size, Boolean staleSnapshot, Boolean oneHost, Boolean zeroFill, Boolean zeroDetect,
                               int spt, int hpc, int ssz) {
        // Delegates with isTdvv false and compressed null.
        this(name,count,id,retentionInterval,expirationInterval,comment,userSpace,copySpace,size,
             staleSnapshot,oneHost,zeroFill,zeroDetect,spt,hpc,ssz,false,null);
    }

    /**
     * Constructor for <code>TPDCreateVolumeTPVV</code>
     * @param name virtual volume name and virtual volume base for count of volumes if count > 1
     * @param count number of volumes to create
     * @param id first volume ID.
     * @param retentionInterval retention interval (in seconds)
     * @param expirationInterval expiration interval (in seconds)
     * @param comment volume comment
     * @param userSpace user space allocation settings, use <code>TPDVolumeSpaceSet.TPDVolumeSpaceSetBuilder</code> to create
     * @param copySpace copy space allocation settings, use <code>TPDVolumeSpaceSet.TPDVolumeSpaceSetBuilder</code> to create
     * @param size size to be allocated to virtual volume
     * @param staleSnapshot should stale snapshots be removed
     * @param oneHost should mapped chunklets be from same host
     * @param zeroFill should the volume be zero filled
     * @param zeroDetect should zero blocks be discarded
     * @param isTdvv use TDVV command parameters
     */
    public TPDCreateVolumeTPVV(String name, int count, int id, long retentionInterval, long expirationInterval,
                               String comment, TPDVolumeSpaceSet userSpace, TPDVolumeSpaceSet copySpace,
                               long size, Boolean staleSnapshot, Boolean oneHost, Boolean zeroFill, Boolean zeroDetect,
                               int spt, int hpc, int ssz, boolean isTdvv, Boolean compressed) {

        super(name, count, id, retentionInterval, expirationInterval, comment,
                userSpace, size, staleSnapshot, oneHost, spt, hpc, ssz);
        this.zeroFill = zeroFill;
        this.copySpace = copySpace;
        this.zeroDetect = zeroDetect;
        // The primitive boolean is boxed here, so the constructors always leave isTdvv non-null.
        this.isTdvv = isTdvv;
        this.compressed = compressed;
    }

    public void setZeroFill(Boolean zeroFill) {
        this.zeroFill = zeroFill;
    }

    public void setZeroDetect(Boolean zeroDetect) {
        this.zeroDetect = zeroDetect;
    }

    /**
     * A null argument is stored as is and makes isTdvv() throw when it unboxes.
     */
    public void setTdvv(Boolean tdvv) {
        isTdvv = tdvv;
    }

    public void setCopySpace(TPDVolumeSpaceSet copySpace) {
        this.copySpace = copySpace;
    }

    /**
     * Creates the copy space on demand and drops it if it is left empty, so getCopySpace returns
     * either null or a non-empty set.
     */
    public void setCopySpaceCpgName(String cpgName) {
        if (copySpace == null) {
            copySpace = new TPDVolumeSpaceSet();
        }
        copySpace.setCpgName(cpgName);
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
     * May return null, which means not specified; callers must check before unboxing.
     */
    public Boolean isZeroFill() {
        return zeroFill;
    }

    public Boolean isZeroDetect() {
        return zeroDetect;
    }

    public boolean isTdvv() {
        return isTdvv;
    }

    public TPDVolumeSpaceSet getCopySpace() {
        return copySpace;
    }

    public void setCompressed(Boolean compressed) {
        this.compressed = compressed;
    }

    public Boolean isCompressed() {
        return compressed;
    }
}
