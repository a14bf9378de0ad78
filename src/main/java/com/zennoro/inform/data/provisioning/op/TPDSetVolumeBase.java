/*
 * Adds copy and admin space growth to the rename and user growth handled by TPDSetVolumeOp. Each
 * growth size uses -1 for no growth. The MB getters convert a size to whole megabytes, and
 * isGrowing reports true when any of the three sizes is set.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * <b>
 * The TPDSetVolumeBase operation defines modification parameters for a volume based on a generic LD.
 * </b>
 * 
 * @see com.zennoro.inform.data.provisioning.op.TPDSetVolumeOp
 */

public class TPDSetVolumeBase extends TPDSetVolumeOp {
    private static final long serialVersionUID = 6857103200497905814L;

    /*
     * Attributes
     */

    private long growCopySize = -1;
    private long growAdminSize = -1;

    /*
     * Constructor
     */

    public TPDSetVolumeBase() {
        super();
    }

    public TPDSetVolumeBase(String name, long retentionInterval, long expirationInterval,
            String comment, String newName, long growUserSize, long growCopySize,
            long growAdminSize, Boolean staleSnapshot, Boolean oneHost, int spt, int hpc, int ssz) {
        super(name,
                retentionInterval,
                expirationInterval,
                comment,
                newName,
                growUserSize,
                staleSnapshot,
                oneHost,
                spt,
                hpc,
                ssz);

        this.growCopySize = growCopySize;
        this.growAdminSize = growAdminSize;
    }

    /*
     * Setters
     */

    public void setGrowCopySize(long growCopySize) {
        this.growCopySize = growCopySize;
    }

    public void setGrowAdminSize(long growAdminSize) {
        this.growAdminSize = growAdminSize;
    }

    /*
     * Getters
     */

    public long getGrowCopySize() {
        return growCopySize;
    }

    /**
     * Converts the byte count to MB with TPDCapacityUnit and truncates the result. A converted
     * value below 1, including a size of 0, is returned as 1, so a small request is not lost.
     * Example: 524288 bytes is under one MB and returns 1, while three and a half MB worth of
     * bytes returns 3.
     */
    public long getGrowCopySizeMB() {
        if (growCopySize == -1) {
            return -1;
        }

        double mb = TPDCapacityUnit.MB.valueOf(growCopySize, TPDCapacityUnit.B);
        if (mb < 1) {
            return 1;
        }
        return (long) mb;
    }

    public long getGrowAdminSize() {
        return growAdminSize;
    }

    /**
     * Same conversion and minimum of 1 as getGrowCopySizeMB, applied to growAdminSize.
     */
    public long getGrowAdminSizeMB() {
        if (growAdminSize == -1) {
            return -1;
        }

        double mb = TPDCapacityUnit.MB.valueOf(growAdminSize, TPDCapacityUnit.B);
        if (mb < 1) {
            return 1;
        }
        return (long) mb;
    }

    // Overwritten
    @Override
    public boolean isGrowing() {
        // Checks the parent's user growth first, then copy growth and admin growth; any one that
        // is not -1 makes the volume count as growing.
        if (super.isGrowing()) {
            return true;
        }
        if (growCopySize != -1) {
            return true;
        }
        if (growAdminSize != -1) {
            return true;
        }

        return false;
    }
}
