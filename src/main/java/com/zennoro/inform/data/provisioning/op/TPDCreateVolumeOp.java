package com.zennoro.inform.data.provisioning.op;

public abstract class TPDCreateVolumeOp extends TPDVolumeOp {

    private static final long serialVersionUID = 1962574706854608790L;
    /**
     * A count of 1 means a single volume; getCount turns anything below 2 into -1.
     */
    private int count = 1;
    /**
     * -1 means no starting id was given.
     */
    private int id = -1;

    protected TPDCreateVolumeOp() {
    }

    /**
     * Constructor for <code>TPDCreateVolumeOp</code>.
     * @param name name of volume or base for name of several volumes if count (below) is > 1
     * @param count number of volumes to be created
     * @param id id of first volume in a set of created volumes
     * @param retentionInterval desired retention (in seconds)
     * @param expirationInterval desired expiration (in seconds)
     * @param comment user comment
     * @param staleSnapshot whether to allow a stale snapshot to be removed
     * @param oneHost should mapped chunklets come from single host
     * @param spt sectors per track
     * @param hpc heads per cylinder
     * @param ssz sector size
     */
    protected TPDCreateVolumeOp(String name, int count, int id, long retentionInterval, long expirationInterval, String comment,
            Boolean staleSnapshot, Boolean oneHost, int spt, int hpc, int ssz) {
        super(name, retentionInterval, expirationInterval, comment, staleSnapshot, oneHost, spt, hpc, ssz);
        this.count = count;
        this.id = id;
    }

    /**
     * Set the count of volumes to be created
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Set id of the first vv in a volume, assumed sequence
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Constraint that the count should be greater than 1, else -1 (default) will be sent for the volume
     * @return count
     */
    public int getCount() {
        // Any count below 2, including 0 or a negative value, is reported as -1. For example,
        // count 1 gives -1 and count 5 gives 5. The stored value itself is left as set.
        if (count < 2) {
            return -1;
        }
        return count;
    }

    public int getId() {
        return id;
    }

}
