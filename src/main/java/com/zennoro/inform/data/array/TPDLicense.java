/*
 * Holds license data read from the array: version, issue date, serial, node count, raw text, a
 * disk count limit, a list of licensed features and a bitmask of enabled capabilities. Each
 * setXxxEnabled setter sets or clears one bit in licenseBits. Some isXxxEnabled getters test only
 * the bit. Others also look up a named entry through findFeature and return false when it is
 * missing or expired. isThinDeduplicationEnabled uses the feature list alone. update copies
 * another license into this one and merges feature lists where both exist, while equalProperties
 * compares every field after the base class check.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDUpdateUtil;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * License information for TPD Array - from 3PAR API.
 */
public class TPDLicense
    extends TPDNoStateNoIdBaseObject
{
    /**
     * Unlike the flags below, -1 is not a single bit; it has all 64 bits set.
     */
    public final static long      LICENSE_UNKNOWN                  = -1; // NN/A;

    /**
     * Each flag is a distinct power of two, so flags can be OR-ed together in licenseBits without
     * overlapping.
     */
    public final static long      LICENSE_VIRT_COPY                = 1;  // 0x0001;
    public final static long      LICENSE_REMOTE_COPY              = 2;  // 0x0002;
    public final static long      LICENSE_THIN_PROV                = 4;  // 0x0004;
    public final static long      LICENSE_DOMAINS                  = 8;  // 0x0008;
    public final static long      LICENSE_DYNAMIC_OPT              = 16; // 0x0010;
    public final static long      LICENSE_VIRT_LOCK                = 32; // 0x0020;
    public final static long      LICENSE_PEER_MOTION              = 64; // 0x0040;
    public final static long      LICENSE_THIN_CONV                = 128;  // 0x0080;

    public final static long      LICENSE_AO                       = 256;  // 0x0100;
    public final static long      LICENSE_SR                       = 512;  // 0x0200;
    public final static long      LICENSE_QOS                      = 1024; // 0x0400;
    public final static long      LICENSE_DAR                      = 2048; // 0x0800;
    public final static long      LICENSE_FILE                     = 4096; // 0x1000;

    public final static long      LICENSE_ONLINE_IMPORT            = 8192; // 0x2000;
    public final static long      LICENSE_STORAGE_FEDERATION       = 16384; // 0x4000;
    public final static long      LICENSE_RMC_APPLICATION_SUITE    = 32768; // 0x8000;

    private static final long     serialVersionUID                 = 1L;

    /**
     * version and nodes start at -1, and the reference fields start at null, until a setter or
     * update fills them.
     */
    private int                   version                          = -1;
    private TPDCalendar           issueDate                        = null;
    private String                serial                           = null;
    private int                   nodes                            = -1;
    private String                raw                              = null;

    /**
     * Starts at 0, so every capability reads as disabled until its setter turns it on or update
     * copies bits in.
     */
    private long                  licenseBits                      = 0;

    /**
     * Stays null until setFeatures or update; findFeature then finds nothing, and the getters that
     * check features return false.
     */
    private List<TPDLicenseFeature> features                         = null;

    // ----------

    // non-positive limits are stored as 0

    private int                   diskCountLimit;

    // ---------- Set-s

    public void setVersion(final int version)
    {
        this.version = version;
    }

    public void setCalendar(Calendar calendarIssueDate)
    {
        // Wraps the Calendar in a TPDCalendar; getIssueDate converts it back with
        // TPDCalendar.toCalendar.
        this.issueDate = TPDCalendar.create(calendarIssueDate);
    }

    public void setSerial(final String serial)
    {
        this.serial = serial;
    }

    public void setNodes(final int nodes)
    {
        this.nodes = nodes;
    }

    public void setRaw(final String raw)
    {
        this.raw = raw;
    }

    // ----------

    public void setVirtCopyEnabled(final boolean enabled)
    {
        // Each of these setters uses OR to set its bit or AND-NOT to clear it, leaving all other
        // bits unchanged.
        licenseBits = (enabled ? (licenseBits | LICENSE_VIRT_COPY)
            : (licenseBits & ~LICENSE_VIRT_COPY));
    }

    public void setRemoteCopyEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_REMOTE_COPY)
            : (licenseBits & ~LICENSE_REMOTE_COPY));
    }

    public void setPeerMotionEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_PEER_MOTION)
            : (licenseBits & ~LICENSE_PEER_MOTION));
    }

    public void setOnlineImportEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_ONLINE_IMPORT)
            : (licenseBits & ~LICENSE_ONLINE_IMPORT));
    }

    public void setStorageFederationEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_STORAGE_FEDERATION)
            : (licenseBits & ~LICENSE_STORAGE_FEDERATION));
    }

    public void setRmcApplicationSuiteEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_RMC_APPLICATION_SUITE)
            : (licenseBits & ~LICENSE_RMC_APPLICATION_SUITE));
    }

    public void setThinProvEnabled(final boolean enabled)
    {
        // Example: bits 5 (virt copy and thin prov) with setThinProvEnabled(false) give 5 & ~4 =
        // 1, leaving only virt copy set.
        licenseBits = (enabled ? (licenseBits | LICENSE_THIN_PROV)
            : (licenseBits & ~LICENSE_THIN_PROV));
    }

    public void setThinConvEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_THIN_CONV)
            : (licenseBits & ~LICENSE_THIN_CONV));
    }

    public void setDomainsEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_DOMAINS)
            : (licenseBits & ~LICENSE_DOMAINS));
    }

    public void setDynOptEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_DYNAMIC_OPT)
            : (licenseBits & ~LICENSE_DYNAMIC_OPT));
    }

    public void setVirtLockEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_VIRT_LOCK)
            : (licenseBits & ~LICENSE_VIRT_LOCK));
    }

    public void setAOEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_AO) : (licenseBits & ~LICENSE_AO));
    }

    public void setSREnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_SR) : (licenseBits & ~LICENSE_SR));
    }

    public void setQOSEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_QOS) : (licenseBits & ~LICENSE_QOS));
    }

    public void setDAREncryptionEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_DAR) : (licenseBits & ~LICENSE_DAR));
    }

    public void setFileEnabled(final boolean enabled)
    {
        licenseBits = (enabled ? (licenseBits | LICENSE_FILE) : (licenseBits & ~LICENSE_FILE));
    }

    // ----------

    public void setFeatures(final List<TPDLicenseFeature> features)
    {
        // Stores the caller's list reference, so later changes to that list show up in
        // findFeature.
        this.features = features;
    }

    // ----------
    
    public void setDiskCountLimit(final int limit)
    {
        this.diskCountLimit = (limit > 0 ? limit : 0);
    }

    // ---------- Get-s

    public int getVersion()
    {
        return this.version;
    }

    public Calendar getIssueDate()
    {
        // Converts the stored TPDCalendar back to a Calendar on each call.
        return TPDCalendar.toCalendar(issueDate);
    }

    public String getSerial()
    {
        return this.serial;
    }

    public int getNodes()
    {
        return this.nodes;
    }

    public String getRaw()
    {
        return this.raw;
    }

    // ----------

    public boolean isVirtCopyEnabled()
    {
        return isFeatureEnabled(LICENSE_VIRT_COPY);
    }

    public boolean isRemoteCopyEnabled()
    {
        return isFeatureEnabled(LICENSE_REMOTE_COPY);
    }

    public boolean isPeerMotionEnabled()
    {
        // The bit alone is not enough here: a feature whose name contains Peer Motion must also be
        // present and not expired.
        boolean enabled = isFeatureEnabled(LICENSE_PEER_MOTION);
        if (enabled)
        {
            TPDLicenseFeature feature = findFeature("Peer Motion");
            if (feature == null || isExpired(feature))
            {
                return false;
            }
        }
        return enabled;
    }

    public boolean isOnlineImportEnabled()
    {
        // Follows the same rule as isPeerMotionEnabled, using the Online Import feature.
        boolean enabled = isFeatureEnabled(LICENSE_ONLINE_IMPORT);
        if (enabled)
        {
            TPDLicenseFeature feature = findFeature("Online Import");
            if (feature == null || isExpired(feature))
            {
                return false;
            }
        }
        return enabled;
    }

    public boolean isStorageFederationEnabled()
    {
        // Follows the same rule as isPeerMotionEnabled, using the Storage Federation feature.
        boolean enabled = isFeatureEnabled(LICENSE_STORAGE_FEDERATION);
        if (enabled)
        {
            TPDLicenseFeature feature = findFeature("Storage Federation");
            if (feature == null || isExpired(feature))
            {
                return false;
            }
        }
        return enabled;
    }

    public boolean isRMCEnabled()
    {
        // Follows the same rule as isPeerMotionEnabled, using the RMC Application Suite feature.
        boolean enabled = isFeatureEnabled(LICENSE_RMC_APPLICATION_SUITE);
        if (enabled)
        {
            TPDLicenseFeature feature = findFeature("RMC Application Suite");
            if (feature == null || isExpired(feature))
            {
                return false;
            }
        }
        return enabled;
    }

    public boolean isThinProvEnabled()
    {
        boolean enabled = isFeatureEnabled(LICENSE_THIN_PROV);
        if (enabled)
        {
            TPDLicenseFeature feature = findFeature("Thin Provisioning");
            // No null check is needed because isExpired treats a missing feature as expired, so an
            // absent Thin Provisioning entry also gives false.
            if (isExpired(feature))
            {
                return false;
            }
        }
        return enabled;
    }

    public boolean isThinDeduplicationEnabled()
    {
        // No bit exists for this feature, so the result rests only on the feature list: true when
        // a matching feature is present and not expired, false when it is absent or expired.
        TPDLicenseFeature feature = findFeature("Thin Deduplication");
        if (isExpired(feature))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public boolean isThinConvEnabled()
    {
        // Follows the same pattern as isThinProvEnabled, using the Thin Conversion feature.
        boolean enabled = isFeatureEnabled(LICENSE_THIN_CONV);
        if (enabled)
        {
            TPDLicenseFeature feature = findFeature("Thin Conversion");
            if (isExpired(feature))
            {
                return false;
            }
        }
        return enabled;
    }

    public boolean isDomainsEnabled()
    {
        // Bit-only check: it ignores the feature list and any expiry dates, as do the getters
        // below.
        return isFeatureEnabled(LICENSE_DOMAINS);
    }

    public boolean isDynOptEnabled()
    {
        return isFeatureEnabled(LICENSE_DYNAMIC_OPT);
    }

    public boolean isVirtLockEnabled()
    {
        return isFeatureEnabled(LICENSE_VIRT_LOCK);
    }

    public boolean isAOEnabled()
    {
        return isFeatureEnabled(LICENSE_AO);
    }

    public boolean isSREnabled()
    {
        return isFeatureEnabled(LICENSE_SR);
    }

    public boolean isQOSEnabled()
    {
        return isFeatureEnabled(LICENSE_QOS);
    }

    public boolean isDAREncryptionEnabled()
    {
        return isFeatureEnabled(LICENSE_DAR);
    }

    public boolean isFileEnabled()
    {
        return isFeatureEnabled(LICENSE_FILE);
    }

    public boolean isFeatureEnabled(final long licenseFeature)
    {
        // True only when every bit in the mask is set. With licenseBits 1, a mask of
        // LICENSE_VIRT_COPY | LICENSE_THIN_PROV (5) gives 1 & 5 = 1, not 5, so the result is
        // false. A mask of 0 always returns true.
        return ((licenseBits & licenseFeature) == licenseFeature);
    }

    // ----------

    public int getDiskCountLimit()
    {
        return this.diskCountLimit;
    }

    // ----------

    public List<TPDLicenseFeature> getFeatures()
    {
        // Returns the stored list itself, which may be null.
        return this.features;
    }

    // ----------

    /**
     * Checks whether the remote copy license state differs from the other license.
     * 
     * @param other license to compare with, may be null
     * @return true if other is null or the remote copy state differs
     */
    public boolean isRemoteCopyModified(final TPDLicense other)
    {
        if (other == null)
        {
            return true;
        }

        return (isRemoteCopyEnabled() != other.isRemoteCopyEnabled());
    }

    public boolean containsFeature(String featureName)
    {
        // Uses findFeature's substring match, so a partial name also counts as contained.
        return findFeature(featureName) != null;
    }

    // ----------

    @Override
    public void update(final Object obj)
    {
        // Null is ignored and leaves this license unchanged; any other object that is not a
        // license throws.
        if (obj == null)
        {
            return;
        }

        if (!(obj instanceof TPDLicense))
        {
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
        }

        // Base-class fields are updated before this class's own fields.
        super.update(obj);

        final TPDLicense other = (TPDLicense) obj;

        this.version = other.version;
        // The TPDCalendar reference is assigned, so both licenses then hold the same issue date
        // object.
        this.issueDate = other.issueDate;
        this.serial = other.serial;
        this.nodes = other.nodes;
        this.raw = other.raw;

        // Bits are replaced wholesale, so capabilities enabled only on this object are cleared.
        this.licenseBits = other.licenseBits;
        // When both licenses have lists, TPDUpdateUtil merges into this list in place. Otherwise
        // this license takes the other's reference, so a null list on the other side clears this
        // one's list.
        if (this.features != null && other.features != null)
        {
            TPDUpdateUtil.updateLicenseFeatures(this.features, other.features);
        }
        else
        {
            this.features = other.features;
        }
        
        // Copied directly; the value on the other license is already at least 0, because it only
        // comes from setDiskCountLimit, update or the default.
        this.diskCountLimit = other.diskCountLimit;
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof TPDLicense))
        {
            return false;
        }
        // The base-class comparison runs first, then each field in turn, and the first difference
        // returns false.
        if (!super.equalProperties(obj))
        {
            return false;
        }

        TPDLicense other = (TPDLicense) obj;

        if (this.version != other.version)
        {
            return false;
        }
        if (!TPDCompareUtil.equals(this.issueDate, other.issueDate))
        {
            return false;
        }
        if (!StringUtils.equals(this.serial, other.serial))
        {
            return false;
        }
        if (this.nodes != other.nodes)
        {
            return false;
        }
        if (!StringUtils.equals(this.raw, other.raw))
        {
            return false;
        }

        // Compares the whole bitmask, so the licenses differ if any single capability bit differs.
        if (this.licenseBits != other.licenseBits)
        {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.features, other.features))
        {
            return false;
        }
        
        if (this.diskCountLimit != other.diskCountLimit)
        {
            return false;
        }

        return true;
    }

    // ----------
    
    public TPDLicenseFeature findFeature(String featureName)
    {
        // Returns the first feature, in list order, whose name contains featureName as a
        // substring; a null list or no match gives null.
        if (features != null)
        {
            for (TPDLicenseFeature feature : features)
            {
                if (feature.getName().contains(featureName))
                {
                    return feature;
                }
            }
        }
        return null;
    }

    public boolean isExpired(TPDLicenseFeature feature)
    {
        // Starts as expired so that a null feature, which findFeature returns when nothing
        // matches, counts as expired. Otherwise the answer comes from TPDCalculateUtil.isExpired
        // on the feature's expiry date.
        boolean expired = true;
        if (feature != null)
        {
            expired = TPDCalculateUtil.isExpired(feature.getExpDate());
        }
        return expired;
    }
    
    // ----------

}
