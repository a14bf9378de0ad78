/*
 * Defines feature flags and decides whether a given array supports each one, using the static
 * table FEATURES_MAP. Each table entry pairs a constant with up to three requirements: an
 * interface that must expose a property, a version range, and a set of allowed array types.
 * isEnabled finds a constant's entry by a linear scan and then applies the type, interface and
 * version checks in that order, returning false at the first one that fails. Array types come from
 * TPDArrayQuickIndexes, and the interface and version checks go through TPDApi. isAnyEnabled and
 * isAllEnabled apply isEnabled across several arrays.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.data.base.TPDArrayType;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.Collection;

/**
 * The list of features controlled by array version, array type and array API.
 */
public enum TPDFeature {

    /**
     * FEATURES_MAP has no entry for UNKNOWN, so isEnabled always returns false for it;
     * findByEnumConstantName also returns it when no name matches.
     */
    UNKNOWN,
    // ifcs, properties and versions
    QUAD_PORT, TWO_SD, TASK, REMOTE_COPY, HOST_AGENT, HOST_LESB, OBJECTS_SET, AUTO_LUN, STAT_CPU_MEM,
    /**
     * The comment groupings in this list do not follow how a feature is checked; only its
     * FEATURES_MAP entry decides whether type, interface or version requirements apply.
     */
    STAT_RC_HEARTBEAT, PATH_SUM, STAT_RC_VOLUME, FCOE, SAS, SYSTEM_FANS_ON_NODE, SYSTEM_NODE_BATTERY_SERIAL_READ_ONLY,
    NODE_UP_TIME, READ_THROUGH, SPACE_HISTORY, VV_CPG, TUNE_SAME_CPG, RBAC, USERCON_APP_INFO, REMOTE_COPY_RW_SNAPSHOT,
    DISK_MFG_CAPACITY, RCFC_PING, TITAN_COMP_SERVICE_LED, NODE_SERVICE_LED, SCHEDULE, RC_MIXED_MODE, RC_ASYNC_MODE,
    /**
     * FLASH_CACHE_OPTIMIZATION has a version-only entry with minimum 3.2.1, while
     * ADAPTIVE_OPTIMIZATION is gated by the t0cpgid property of the getaocfgInd interface.
     */
    ADAPTIVE_OPTIMIZATION, FLASH_CACHE_OPTIMIZATION, SYSTEM_REPORTER, HOST_BY_OS, LABEL_PORT,
    // peer motion
    PEER_MOTION_SRC, PEER_MOTION_DST, PEER_MOTION_EVA_DST, PEER_MOTION_WINDOWS_CLUSTER,
    HP_SERIAL_NUMBERS,
    RC_BIDIRECTIONAL_BOTH_SIDES, MLC_DISKS, VIRTUAL_PORTS, MAX_DAISY_CHAIN_LENGTH, LDAP_SERVER_BY_HOST_NAME,
    DNS_SERVER_NAME,
    // miscellaneous
    VOLUME_TUNE_CONVERT_VV, NODE_POWER_SUPPLY_EDIT,
    CPG_USER_SPACE_CAPACITY,
    /**
     * DAR_ENCRYPTION, FIPS and EKMS all use the controlencryptionStatus interface in FEATURES_MAP
     * and differ only in the property required (isLicensed, serverNames, isEnabled).
     */
    QOS, QUORUM_WITNESS, DAR_ENCRYPTION, FIPS, EKMS, DEDUPE, FILE, FEDERATION, VVOL,
    MTU_COMBOBOX, RC_LINK_AUTOTUNE,
    TWOFACTOR_AUTH, LOCALIZED_ALERTS,
    NO_SYNC_VV,
    RC_MT_PP,
    RC_ONLINE_ADDRM_VV,
    /**
     * A constant added here also needs a FEATURES_MAP entry, otherwise findFeatureParam returns
     * null and isEnabled reports false for it on every array.
     */
    CAPACITY_FROM_ARRAY;

    /**
     *  Features with capabilities: Interfaces, properties and controlled by versions
     */
    private static final FeatureParam[] FEATURES_MAP = {

            new FeatureParam(QUAD_PORT, new InterfaceParam("getpdInd", "a0port")),
            new FeatureParam(TWO_SD, new InterfaceParam("getvvInd", "awarn2")),
            new FeatureParam(TASK, new InterfaceParam("gettaskInd", "typeInt")),
            new FeatureParam(REMOTE_COPY, new InterfaceParam("getrcopyInd", "sysinfo,modeInt")),
            new FeatureParam(HOST_AGENT, new InterfaceParam("gethostInd", "ha")),
            new FeatureParam(AUTO_LUN, new InterfaceParam("getsetInd", "id")),

            new FeatureParam(STAT_CPU_MEM, new InterfaceParam("getstatcpumemInd", "node")),
            new FeatureParam(STAT_RC_VOLUME, new InterfaceParam("getstatrcvvInd", "targetmodeInt")),
            new FeatureParam(USERCON_APP_INFO, new InterfaceParam("getuserconnInd", "clientname")),
            new FeatureParam(ADAPTIVE_OPTIMIZATION, new InterfaceParam("getaocfgInd", "t0cpgid")),
            new FeatureParam(FLASH_CACHE_OPTIMIZATION, new VersionParam("3.2.1", null)),
            new FeatureParam(CPG_USER_SPACE_CAPACITY, new InterfaceParam("getldInd", "snapblocks")),
            new FeatureParam(QOS, new InterfaceParam("getqosInd", "target")),
            new FeatureParam(DAR_ENCRYPTION, new InterfaceParam("controlencryptionStatus", "isLicensed")),
            new FeatureParam(FILE, new InterfaceParam("getfspoolInd", "fsname")),
            new FeatureParam(FIPS, new InterfaceParam("controlencryptionStatus", "serverNames")),
            new FeatureParam(EKMS, new InterfaceParam("controlencryptionStatus", "isEnabled")),
            new FeatureParam(MTU_COMBOBOX, new VersionParam("3.2.2", null)),
            new FeatureParam(RC_LINK_AUTOTUNE, new VersionParam("3.3.1.153", null)),
            new FeatureParam(NO_SYNC_VV, new VersionParam("3.1.2", null)),
            new FeatureParam(OBJECTS_SET, new VersionParam("2.3.1.70", null)),
            new FeatureParam(STAT_RC_HEARTBEAT, new VersionParam("2.3.1", null)),
            new FeatureParam(PATH_SUM, new VersionParam("2.3.1", null)),
            new FeatureParam(HOST_LESB, new VersionParam("2.3.1", null)),
            new FeatureParam(READ_THROUGH, new VersionParam("3.1.1.94", null)),
            new FeatureParam(TUNE_SAME_CPG, new VersionParam("3.1.1.94", null)),
            new FeatureParam(SPACE_HISTORY, new VersionParam("2.3.1", null)),
            new FeatureParam(VV_CPG, new VersionParam("3.1.1", null)),
            new FeatureParam(RBAC, new VersionParam("3.1.1", null)),
            new FeatureParam(REMOTE_COPY_RW_SNAPSHOT, new VersionParam("3.1.1", null)),
            new FeatureParam(FCOE, new VersionParam("3.1.1", null)),
            new FeatureParam(SAS, new VersionParam("3.1.2", null)),
            new FeatureParam(NODE_UP_TIME, new VersionParam("3.1.1", null)),
            new FeatureParam(RCFC_PING, new VersionParam("3.1.1", null)),
            new FeatureParam(RC_MIXED_MODE, new VersionParam("3.1.2", null)),
            new FeatureParam(RC_ASYNC_MODE, new VersionParam("3.2.2", null)),
            new FeatureParam(SYSTEM_REPORTER, new VersionParam("3.1.2", null)),
            new FeatureParam(DISK_MFG_CAPACITY, new VersionParam("3.1.1", null)),
            new FeatureParam(SCHEDULE, new VersionParam("3.1.1.298", null)),
            new FeatureParam(HOST_BY_OS, new VersionParam("3.1.2.112", null)),
            new FeatureParam(PEER_MOTION_SRC, new VersionParam("2.3.1", null)),
            new FeatureParam(PEER_MOTION_DST, new VersionParam("3.1.1", null)),
            new FeatureParam(PEER_MOTION_EVA_DST, new VersionParam("3.1.2", null)),
            new FeatureParam(LDAP_SERVER_BY_HOST_NAME, new VersionParam("3.1.2.160", null)),
            new FeatureParam(DNS_SERVER_NAME, new VersionParam("3.1.2.160", null)),

            // types
            new FeatureParam(SYSTEM_FANS_ON_NODE, new TypeParam(TPDArrayType.INSERV_V)),
            new FeatureParam(SYSTEM_NODE_BATTERY_SERIAL_READ_ONLY, new TypeParam(TPDArrayType.INSERV_V)),
            new FeatureParam(TITAN_COMP_SERVICE_LED, new TypeParam(TPDArrayType.INSERV_V)),
            new FeatureParam(NODE_POWER_SUPPLY_EDIT,
                    new TypeParam(TPDArrayType.INSERV_E, TPDArrayType.INSERV_F, TPDArrayType.INSERV_T, TPDArrayType.INSERV_S)),

            // types + versions
            new FeatureParam(NODE_SERVICE_LED, null, new VersionParam("3.1.2.108", null),
                             new TypeParam(TPDArrayType.INSERV_V, TPDArrayType.INSERV_A_7xxx, TPDArrayType.INSERV_A_8xxx)),
            new FeatureParam(LABEL_PORT, null, new VersionParam("3.1.2.108", null), null),
            new FeatureParam(HP_SERIAL_NUMBERS, null, new VersionParam("3.1.2.138", null),
                             new TypeParam(TPDArrayType.INSERV_A_7xxx, TPDArrayType.INSERV_A_8xxx)),
            new FeatureParam(RC_BIDIRECTIONAL_BOTH_SIDES, new VersionParam("3.1.2", null)),
            new FeatureParam(MLC_DISKS, new VersionParam("3.1.2.144", null)),
            new FeatureParam(VIRTUAL_PORTS, new VersionParam("3.1.2.144", null)),
            new FeatureParam(
                       MAX_DAISY_CHAIN_LENGTH, null, new VersionParam("3.1.2.228", null),
                       new TypeParam(TPDArrayType.INSERV_A_7xxx, TPDArrayType.INSERV_A_8xxx, TPDArrayType.INSERV_F)),
            new FeatureParam(VOLUME_TUNE_CONVERT_VV, new VersionParam("3.1.2", null)),
            // ifc
            new FeatureParam(QUORUM_WITNESS, new InterfaceParam("getrcopyInd", "targinfo,qwip")),
            new FeatureParam(PEER_MOTION_WINDOWS_CLUSTER, null, new VersionParam("3.1.3", null),
                             new TypeParam(TPDArrayType.INSERV_A_7xxx, TPDArrayType.INSERV_A_8xxx, TPDArrayType.INSERV_V)),
            new FeatureParam(DEDUPE, new InterfaceParam("getvvInd", "tdvvddcsz")),
            new FeatureParam(FEDERATION, null, new VersionParam("3.2.2", null), null),
            new FeatureParam(VVOL, null, new VersionParam("3.2.2", null), null),
            new FeatureParam(TWOFACTOR_AUTH, new VersionParam("3.3.1", null)),
            new FeatureParam(LOCALIZED_ALERTS, new InterfaceParam("gettypesxlatInd", "nonsc_xlat")),
            new FeatureParam(RC_MT_PP, new VersionParam("3.3.1", null)),
            new FeatureParam(RC_ONLINE_ADDRM_VV, new VersionParam("3.3.1", null)),
            new FeatureParam(CAPACITY_FROM_ARRAY, new VersionParam("3.3.1.129", null)),
    };

    /**
     * Verifies if this feature is enabled for given array ID by checking type, interface, property and version
     *
     * @param arrayUID array ID
     *
     * @return true if enabled
     */
    public boolean isEnabled(final String arrayUID) {

        // Scans the whole table on every call; if a constant appeared twice, the first entry would
        // win and the later one would be ignored.
        final FeatureParam featureParam = findFeatureParam();
        // Constants without a table entry are treated as unsupported rather than as always
        // available.
        if (featureParam == null) {
            return false;
        }
        // A null requirement in the entry skips that check, so an entry with only a version, such
        // as LABEL_PORT, is never filtered by array type.
        if (featureParam.systemType != null) {

            // feature is locked to these targets only
            final TPDXlatType type = TPDArrayQuickIndexes.getInstance().getArrayType(arrayUID);
            // An array whose type is not known to TPDArrayQuickIndexes, for example an
            // unregistered UID, is reported as not supporting a type-restricted feature.
            if (type == null) {
                return false;
            } else {
                // Matching is done on the type's description string, which each allowed
                // TPDArrayType tests through containsArrayType.
                final String typeStr = type.getDescription();
                if (typeStr == null) {
                    return false;
                }

                // The type check passes if any allowed type matches; for NODE_POWER_SUPPLY_EDIT, a
                // description accepted by INSERV_F alone passes and the loop stops there.
                boolean isEnabled = false;
                for (final TPDArrayType systemType : featureParam.systemType.types) {
                    if (systemType.containsArrayType(typeStr)) {
                        isEnabled = true;
                        break;
                    }
                }

                if (!isEnabled) {
                    return false;
                }
            }
        }

        // For QUAD_PORT this asks whether the array's getpdInd interface has the a0port property;
        // a property string such as sysinfo,modeInt for REMOTE_COPY is passed through as one
        // value.
        if (featureParam.interfaceParam != null &&
            !TPDApi.getInstance().isIfcHasProperty(arrayUID,
                                                   featureParam.interfaceParam.interfaceName,
                                                   featureParam.interfaceParam.interfaceProp)) {
            return false;
        }

        // Every entry in FEATURES_MAP passes null as the maximum version, so only a minimum is
        // configured; the result depends on how isValidVersion treats that null.
        if (featureParam.versionParam != null &&
            !TPDApi.getInstance().isValidVersion(arrayUID,
                                                 featureParam.versionParam.minVersion,
                                                 featureParam.versionParam.maxVersion))   {
            return false;
        }

        // Reached only after each requirement present in the entry has passed.
        return true;
    }

    /**
     * Verifies if this feature is enabled in any of IDs
     *
     * @param arrayUIDs array IDs
     *
     * @return true if enabled in any of them
     */
    public boolean isAnyEnabled(final Collection<String> arrayUIDs) {
        // A null or empty collection yields false.
        if (arrayUIDs != null && !arrayUIDs.isEmpty()) {
            for (final String arrayUID : arrayUIDs) {
                if (isEnabled(arrayUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Verifies if this feature is enabled in all IDs
     *
     * @param arrayUIDs array IDs
     *
     * @return true if enabled in all of them
     */
    public boolean isAllEnabled(final Collection<String> arrayUIDs) {
        // Unlike a plain all-match, a null or empty collection returns false here rather than
        // true.
        if (arrayUIDs != null && !arrayUIDs.isEmpty()) {
            for (final String arrayUID : arrayUIDs) {
                if (!isEnabled(arrayUID)) {
                    return false;
                }
            }
            // True only when isEnabled held for every UID in the collection.
            return true;
        }
        return false;
    }

    /**
     * Find feature by given enum constant name.
     * @param enumName enum constant name
     * @return feature, or UNKNOWN if no constant has that name
     */
    public static TPDFeature findByEnumConstantName(final String enumName) {
        // Unlike TPDFeature.valueOf, an unmatched name returns UNKNOWN instead of throwing
        // IllegalArgumentException.
        for (final TPDFeature feature : values()) {
            if (TPDStringUtil.nonNullEquals(feature.name(), enumName)) {
                return feature;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns null for a constant with no entry; isEnabled relies on that null to report the
     * feature as disabled.
     */
    private FeatureParam findFeatureParam() {
        for (final FeatureParam featureParam : FEATURES_MAP) {
            if (this == featureParam.feature) {
                return featureParam;
            }
        }
        return null;
    }
}
