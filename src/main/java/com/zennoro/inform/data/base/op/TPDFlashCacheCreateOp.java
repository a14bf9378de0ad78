package com.zennoro.inform.data.base.op;

import com.zennoro.inform.data.base.TPDFlashCacheDeviceType;
import com.zennoro.inform.data.base.TPDFlashCacheMode;
import com.zennoro.inform.data.base.TPDFlashCacheRaid;

/**
 * A flash cache creation operation.
 */
public class TPDFlashCacheCreateOp extends TPDBaseOp
{
    /** Kibibyte as an exact whole number. */
    public static final long KiB = 1024L;
    /** Mebibyte as an exact whole number. */
    public static final long MiB = KiB * KiB;
    /** Gibibyte as an exact whole number. */
    public static final long GiB = KiB * MiB;

    /** Minimum amount of flash cache per SSD in GiB. */
    public static final long AFC_QUANTUM_IN_GIB = 16;

    /** Minimum flash cache size in GiB. */
    public static final long AFC_MIN_SIZE_IN_GIB = 64;

    /**
     * Minimum flash cache size in MiB.
     */
    public static final long AFC_MIN_SIZE_IN_MIB = AFC_MIN_SIZE_IN_GIB * 1024;

    /** Maximum amount of flash cache that should be allocated for most workloads. */
    public static final long AFC_SAFE_MAX_SIZE_IN_GIB = 768;

    /** Maximum amount of flash cache that can be allocated-- use this wisely! */
    public static final long AFC_ABSOLUTE_MAX_SIZE_IN_GIB = 2096;

    /**
     * The binary units build on each other: MiB is 1024*1024 = 1048576, and GiB is 1024 times
     * that.
     */
    private static final long serialVersionUID = 262095008489052834L;

    /**
     * Create a flash cache create operation class instance.
     * <p>
     * The flash cache DeviceType is set internally to TPDFlashCacheDeviceType.SSD150.
     *
     * @param sizeInGiB flash cache size in GiB
     * @param mode physical copy (TPDFlashCacheMode.PHY_COPY), virtual copy (TPDFlashCacheMode.VIRT_COPY), or disabled
     *            (TPDFlashCacheMode.DISABLED).
     * @param raid RAID type for flash cache
     */
    public TPDFlashCacheCreateOp( long sizeInGiB, TPDFlashCacheMode mode, TPDFlashCacheRaid raid )
    {
        // Accepted without checks, so zero, negative or above-maximum sizes pass through
        // unchanged.
        this.sizeInGiB = sizeInGiB;
        this.mode = mode;
        this.raid = raid;
    }

    /**
     * Get the flash cache mode specified for this object instance.
     *
     * @return TPDFlashCacheMode.PHY_COPY, TPDFlashCacheMode.VIRT_COPY, or TPDFlashCacheMode.DISABLED
     */
    public TPDFlashCacheMode getMode()
    {
        return mode;
    }

    /**
     * Get the flash cache size in terms of the number of Mebibyte (MiB).
     * @return flash cache size in MiB
     */
    public long getSizeInMiB()
    {
        // 1 GiB is 1024 MiB, so for example 64 GiB gives 65536 MiB. This overflows only for sizes
        // far past any valid flash cache.
        return ( sizeInGiB * KiB );
    }

    /**
     * Get the flash cache Device Type specified for this object instance.
     *
     * @return SSD150
     */
    public TPDFlashCacheDeviceType getDeviceType()
    {
        return deviceType;
    }

    /**
     * Get the flash cache RAID specified for this object instance.
     *
     * @return the flash cache RAID type
     */
    public TPDFlashCacheRaid getRaid()
    {
        return raid;
    }

    final private long sizeInGiB;
    final private TPDFlashCacheMode mode;
    final private TPDFlashCacheRaid raid;
    // Hard coded to SSD150
    final private TPDFlashCacheDeviceType deviceType = TPDFlashCacheDeviceType.SSD150;
}
