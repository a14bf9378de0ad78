package com.zennoro.inform.api;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.cage.TPDCageDisk;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.util.TPDLdSettingsUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The utility methods for accessing TPDAPI.
 *
 */
public abstract class TPDApiUtil
{
    /**
     * Copy name suffixes. Which one is used depends on the overload; see each method.
     */
    private final static String RO_SUFFIX = ".ro";
    private final static String RW_SUFFIX = ".rw";

    /**
     * Four-digit zero padding, used for both the parent ID and the sequence number: 7 becomes
     * "0007". Values of 10000 or more print all their digits.
     */
    private static DecimalFormat m_indexFormatter =
        new DecimalFormat("0000");

    private static Logger m_logger =
        Logger.getLogger(TPDApiUtil.class);

    // map of max VV count value to max volume name length used in
    // makeUniqueCopyName()
    private static final int[][] MAX_VV_2_MAX_NAME_MAP =
    {
        {10000, 18},
        {100000, 17},
        {1000000, 16},
    };

    /**
     * Search for the specified CageDisk object in the specified list of
     * SystemDisk objects.
     *
     * @param sysDisks
     *            The list of SystemDisk objects to search.
     * @param cageDisk
     *            The CageDisk to search for.
     * @return The SystemDisk containing the CageDisk object or null if not
     *         found.
     */
    public static TPDSystemDisk find(List<TPDSystemDisk> sysDisks,
                                     TPDCageDisk cageDisk)
    {
        // Delegates to TPDSearchUtil and returns null when no system disk holds the cage disk.
        return TPDSearchUtil.find(sysDisks, cageDisk);
    }

    /**
     * Given a volume's name, create a unique copy name of the form<BR>
     * baseName.ID.NNNN.ro<BR>
     * <BR>
     * Where baseName has been truncated to a length that depends on the
     * array's max volume count, ID is the parent volume's ID and NNNN is the
     * first sequence number, starting at 0000, that is not already used.<BR>
     * The suffix will be .ro for writeable volumes and .rw for read-only
     * volumes.
     *
     * @param copyName
     *            The parent volume's name without the .rw or .ro suffix.
     * @param parent
     *            The parent volume object.
     * @param currentVolumes
     *            A list of current volume objects that may have snapshot names
     *            equal to or similar to the return value name.
     * @return A unique snapshot name.
     */
    public static String makeUniqueCopyName(String copyName,
                                            TPDVolume parent,
                                            Iterable<TPDVolume> currentVolumes)
    {
        // Order matters: makeIndex scans for names starting with the finished prefix. Here a
        // read-only parent gets ".rw" and a writable parent gets ".ro".
        StringBuilder buf = new StringBuilder();

        // make the prefix
        buf.append(makePrefix(copyName, parent));

        // concatenate the sequence number
        buf.append(makeIndex(buf.toString(), currentVolumes));

        // concatenate the suffix
        String suffix = parent.isReadOnly() ? RW_SUFFIX : RO_SUFFIX;
        buf.append(suffix);

        return buf.toString();
    }

    /**
     * Given a volume's name, create a unique copy name of the form<BR>
     * baseName.ID.NNNN.ro<BR>
     * <BR>
     * Where baseName has been truncated to a length that depends on the
     * array's max volume count, ID is the parent volume's ID and NNNN is the
     * first sequence number, starting at 0000, that is not already used.<BR>
     * The suffix will be .ro for a read-only copy and .rw otherwise.
     *
     * @param parent
     *            The parent volume object.
     * @param currentVolumes
     *            A list of current volume objects that may have snapshot names
     *            equal to or similar to the return value name.
     * @param readOnly
     *            True = the return value name is for a read-only copy.
     * @return A unique snapshot name.
     */
    public static String makeUniqueCopyName(TPDVolume parent,
                                            List<TPDVolume> currentVolumes,
                                            boolean readOnly)
    {
        StringBuilder buf = new StringBuilder();

        // make the prefix
        String copyName = parent.getName();
        buf.append(makePrefix(copyName, parent));

        // concatenate the sequence number
        buf.append(makeIndex(buf.toString(), currentVolumes));

        // concatenate the suffix
        String suffix = readOnly ? RO_SUFFIX : RW_SUFFIX;
        buf.append(suffix);

        return buf.toString();
    }

    /**
     * Like the overload above, but the optional append text is added to the parent name before
     * truncation, so it can be cut off.
     */
    public static String makeUniqueCopyName(TPDVolume parent, String append,
                                            List<TPDVolume> currentVolumes,
                                            boolean readOnly)
    {
        StringBuilder buf = new StringBuilder();

        // make the prefix
        String copyName = parent.getName();
        if (append != null)
        {
            copyName += append;
        }
        buf.append(makePrefix(copyName, parent));

        // concatenate the sequence number
        buf.append(makeIndex(buf.toString(), currentVolumes));

        // concatenate the suffix
        String suffix = readOnly ? RO_SUFFIX : RW_SUFFIX;
        buf.append(suffix);

        return buf.toString();
    }

    /**
     * Make the max volume name size for the specified number of modifiers.
     *
     * @param array
     *            The array to calculate for.
     * @param count
     *            The number of modifiers.
     * @return The max volume name size.
     */
    public static int calcMaxVolumeNameSize(TPDStorageArray array,
                                            int count)
    {
        // Trims the array's name limit to leave room for a separator and a 1 to 3 digit counter.
        // For a limit of 31: count 5 gives 29, count 50 gives 28, and count 500 gives 27. Counts
        // of 0 or 1 leave the limit unchanged.
        int maxName =
            TPDConstant.MAX_VV_NAME_LEN.getValue(array.getUID()).intValue();
        if (count > 1)
        {
            maxName -= 2;
        }

        if (count > 10)
        {
            maxName--;
        }

        if (count > 100)
        {
            maxName--;
        }

        return maxName;
    }

    /**
     * Returns null if the LD settings cannot be fetched. The exception is only logged.
     */
    public static TPDRaid getDefaultRaid(TPDStorageArray array)
    {
        TPDRaid raid = null;
        TPDApi api = TPDApi.getInstance();
        try
        {
            TPDLdSettings ldSettings =
                api.getProvisioningManager().getLdSettings(array);
            raid = TPDLdSettingsUtil.getDefaultRaid(ldSettings);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        return raid;
    }

    /**
     * Find the TemplateValue of LD RAID for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The actual LD RAID.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeRaid(TPDStorageArray array,
                                           int value)
    {
        // All the make* lookups share this pattern: a failed fetch is logged and null is returned,
        // never thrown.
        TPDApi api = TPDApi.getInstance();
        TPDLdSettings ldSettings = null;
        try
        {
            ldSettings =
                api.getProvisioningManager().getLdSettings(array);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        if (ldSettings == null)
        {
            return null;
        }

        return ldSettings.getRaid().findByActual(value);
    }

    /**
     * Find the TemplateValue of LD SetSize for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The setSize in chunkets.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeSetSize(TPDStorageArray array,
                                              int value)
    {
        // -1 means the lookup is not tied to a RAID level.
        return makeSetSize(array, value, -1);
    }

    /**
     * Find the TemplateValue of LD SetSize for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The setSize in chunkets.
     * @param raid
     *            The RAID level if a property. Use -1 for no settings.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeSetSize(TPDStorageArray array,
                                              int value, int raid)
    {
        TPDApi api = TPDApi.getInstance();
        TPDLdSettings ldSettings = null;
        try
        {
            ldSettings =
                api.getProvisioningManager().getLdSettings(array);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        if (ldSettings == null)
        {
            return null;
        }

        return ldSettings.getSetSize().findByActual(value, raid);
    }

    /**
     * Find the TemplateValue of LD Availability for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The availability in chunkets.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeAvailability(TPDStorageArray array,
                                                   long value)
    {
        return makeAvailability(array, value, -1);
    }

    /**
     * Find the TemplateValue of LD Availability for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The availability in chunkets.
     * @param raid
     *            The RAID level if a property. Use -1 for no settings.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeAvailability(TPDStorageArray array,
                                                   long value, int raid)
    {
        TPDApi api = TPDApi.getInstance();
        TPDLdSettings ldSettings = null;
        try
        {
            ldSettings =
                api.getProvisioningManager().getLdSettings(array);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        if (ldSettings == null)
        {
            return null;
        }

        return ldSettings.getAvailability().findByActual(value, raid);
    }

    /**
     * Find the TemplateValue of LD StepSize for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The step size in MBs.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeStepSize(TPDStorageArray array,
                                               int value)
    {
        return makeStepSize(array, value, -1);
    }

    /**
     * Find the TemplateValue of LD StepSize for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The step size in MBs.
     * @param raid
     *            The RAID level if a property. Use -1 for no settings.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeStepSize(TPDStorageArray array,
                                               int value, int raid)
    {
        TPDApi api = TPDApi.getInstance();
        TPDLdSettings ldSettings = null;
        try
        {
            ldSettings =
                api.getProvisioningManager().getLdSettings(array);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        if (ldSettings == null)
        {
            return null;
        }

        return ldSettings.getStepSize().findByActual(value, raid);
    }

    /**
     * Find the TemplateValue of RowSize for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The row size as an int.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeRowSize(TPDStorageArray array,
                                              int value)
    {
        return makeRowSize(array, value, -1);
    }

    /**
     * Find the TemplateValue of RowSize for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The row size as an int.
     * @param raid
     *            The RAID level if a property. Use -1 for no settings.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makeRowSize(TPDStorageArray array,
                                              int value, int raid)
    {
        TPDApi api = TPDApi.getInstance();
        TPDLdSettings ldSettings = null;
        try
        {
            ldSettings =
                api.getProvisioningManager().getLdSettings(array);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        // No null check here: a null ldSettings is passed straight to TPDLdSettingsUtil, which
        // decides the result.
        return TPDLdSettingsUtil.makeRowSize(ldSettings, value, raid);
    }

    /**
     * Find the TemplateValue of Preferred Chunklets for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The prefered number of chunklets as a long.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makePrefChunklets(TPDStorageArray array,
                                                    long value)
    {
        return makePrefChunklets(array, value, -1);
    }

    /**
     * Find the TemplateValue of Preferred Chunklets for the specified value.
     *
     * @param array
     *            The system to calculate for.
     * @param value
     *            The prefered number of chunklets as a long.
     * @param raid
     *            The RAID level if a property. Use -1 for no settings.
     * @return The matching TPDSettingValue.
     */
    public static TPDSettingValue makePrefChunklets(TPDStorageArray array,
                                                    long value, int raid)
    {
        TPDApi api = TPDApi.getInstance();
        TPDLdSettings ldSettings = null;
        try
        {
            ldSettings =
                api.getProvisioningManager().getLdSettings(array);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        if (ldSettings == null)
        {
            return null;
        }

        return ldSettings.getPrefChunklets().findByActual(value, raid);
    }

    /**
     * Find the TemplateValue of RowSize for the specified TemplateValue.
     *
     * @param array
     *            The system to calculate for.
     * @param templValue
     *            The row size template value.
     * @return The matching TPDTemplateValueSetting.
     */
    public static TPDTemplateValueSetting makeRowSize(TPDStorageArray array,
                                                      TPDTemplateValueNumber templValue)
    {
        // A null template returns null before any settings fetch is made.
        if (templValue == null)
        {
            return null;
        }

        TPDApi api = TPDApi.getInstance();
        TPDLdSettings ldSettings = null;
        try
        {
            ldSettings =
                api.getProvisioningManager().getLdSettings(array);
        }
        catch (Exception ex)
        {
            m_logger.warn(ex);
        }

        if (ldSettings == null)
        {
            return null;
        }

        TPDTemplateValueSetting rowSizeSettings = null;

        if (templValue != null)
        {
            TPDSettingValue rowSizeValue =
                TPDLdSettingsUtil.makeRowSize(ldSettings, templValue);
            // Copies the read-only and unspecified flags from the template, so only the value is
            // translated.
            rowSizeSettings = new TPDTemplateValueSetting();
            rowSizeSettings.setReadOnly(templValue.isReadOnly());
            rowSizeSettings.setUnspecified(templValue.isUnspecified());
            rowSizeSettings.setValue(rowSizeValue);
        }

        return rowSizeSettings;
    }

    /**
     * Scan all of the sets to see if ANY of them contain the member.
     *
     * @param member
     *            The member to search for.
     * @param sets
     *            The sets to search.
     * @return True = the member is in one of the sets.
     */
    public static <T extends TPDBaseObject> boolean isPartOfSet(T member,
                                                                Iterable<TPDObjectSet> sets)
    {
        for (TPDObjectSet objectSet : sets)
        {
            if (isPartOfSet(member, objectSet))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Is the member in the specified set?
     *
     * @param member
     *            The member to search for.
     * @param set
     *            The set to search.
     * @return True = the member is in the set.
     */
    public static <T extends TPDBaseObject> boolean isPartOfSet(T member,
                                                                TPDObjectSet set)
    {
        if (set == null)
        {
            return false;
        }

        // Membership is by name only, so any object with the same name counts as a member. A set
        // with null members matches nothing.
        if ((set.getMembers() != null) &&
            set.getMembers().contains(member.getName()))
        {
            return true;
        }

        return false;
    }

    /**
     * Scan all of the sets to see which ones contain the member.
     *
     * @param member
     *            The member to search for.
     * @param sets
     *            The sets to search.
     * @return A list of set names that this member is part of, an empty list
     *         if none found.
     */
    public static <T extends TPDBaseObject> List<String> getSetsPartOf(T member,
                                                                       List<TPDObjectSet> sets)
    {
        // Order follows the input list, and the list is empty when there are no matches.
        List<String> setsNames = Collections.synchronizedList(new ArrayList<String>());

        for (TPDObjectSet objectSet : sets)
        {
            if (isPartOfSet(member, objectSet))
            {
                setsNames.add(objectSet.getName());
            }
        }

        return setsNames;
    }

    /**
     * Get a list of UIDs associated with this list.
     *
     * @param objects
     *            The objects to use.
     * @return A list of unique UIDs in the objects.
     */
    @SuppressWarnings("rawtypes")
    public static Collection<String> getArrayUIDs(List objects)
    {
        // A set drops repeated parent UIDs. Every element must be a TPDBaseObject or the cast
        // throws ClassCastException.
        Set<String> UIDs = new HashSet<String>();

        for (Object obj : objects)
        {
            UIDs.add(((TPDBaseObject) obj).getParentUID());
        }

        return UIDs;
    }

    /**
     * Builds "base.IIII.", where base is cut to a length set by the array's maximum volume count.
     * For a maximum of 64000 the limit is 17, so a parent named "abcdefghijklmnopqrst" with ID 12
     * gives "abcdefghijklmnopq.0012.".
     */
    private static String makePrefix(String copyName, TPDVolume volume)
    {
        StringBuilder buf = new StringBuilder();

        // truncate the name if necessary
        String baseName = copyName;

        // get the max volume count for the array
        long maxVV =
            TPDConstant.MAX_VOLUME_COUNT.getValue(volume.getParentUID()).longValue();

        // default max length when the max VV count exceeds all map entries
        int maxLength = 16;

        // Stops at the first row whose count is greater than maxVV, so the rows must stay in
        // ascending order.
        for (int i = 0; i < MAX_VV_2_MAX_NAME_MAP.length; i++)
        {
            if (maxVV < MAX_VV_2_MAX_NAME_MAP[i][0])
            {
                maxLength = MAX_VV_2_MAX_NAME_MAP[i][1];
                break;
            }
        }

        // truncate the base name for VV name length
        baseName =
            baseName.substring(0, Math.min(baseName.length(), maxLength));

        buf.append(baseName);

        // add the "."
        buf.append(".");

        // concatenate the id
        buf.append(m_indexFormatter.format(volume.getID()));

        // add the "."
        buf.append(".");

        return buf.toString();
    }

    /**
     * Returns the lowest free four-digit index after the prefix. An empty or null list gives
     * "0000". If all 10000 indexes are taken, it returns null.
     */
    private static String makeIndex(String prefix,
                                    Iterable<TPDVolume> currentVolumes)
    {
        if ((currentVolumes != null) && currentVolumes.iterator().hasNext())
        {

            // For the prefix "vol.0012." (length 9), the index is read from characters 9 to 12.
            // "vol.0012.0003.ro" yields "0003".
            int start = prefix.length();
            int end = start + 4;

            Set<String> children = new HashSet<String>();
            for (TPDVolume obj : currentVolumes)
            {
                String volumeName = obj.getName();
                if (volumeName.startsWith(prefix))
                {
                    // A name must be longer than prefix plus 4, so a bare "vol.0012.0003" with no
                    // suffix is not counted.
                    if (volumeName.length() > end)
                    {
                        children.add(volumeName.substring(start, end));
                    }
                }
            }

            for (int i = 0; i < 10000; i++)
            {
                String index = m_indexFormatter.format(i);
                if (!children.contains(index))
                {
                    return index;
                }
            }

            return null;
        }

        return m_indexFormatter.format(0);
    }
}
