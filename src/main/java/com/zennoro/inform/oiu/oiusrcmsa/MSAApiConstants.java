/*
 * Shared constants and static translators for talking to MSA and P2000 arrays over REST: command
 * path fragments, default ports, a model-name classifier, and mappers from array strings to the
 * program's enums. Raw strings from array responses come in, and HostTypeEnum,
 * VolumeRedundancyEnum, OperationalStateEnum or SecurityProtoEnum values go out. Most mappers fall
 * back to UNKNOWN for unmatched input, while the model classifier throws. The two security maps
 * are built once in the static block, wrapped unmodifiable, and read by mapPortSecurity and
 * mapPortSecurityString.
 */
package com.zennoro.inform.oiu.oiusrcmsa;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperationalStateEnum;
import com.zennoro.inform.oiu.utils.VolumeRedundancyEnum;
import com.zennoro.inform.util.TPDI18N;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MSAApiConstants {

    /**
     * Command path fragments, each ending in a slash so arguments can follow directly. Several
     * share the same text, for example SHOW_VOLUME and SHOW_ALL_VOLUMES, and the fields are not
     * final.
     */
    public static String                                        SHOW_VOLUME           = "show/volumes/";
    public static String                                        SHOW_ALL_VOLUMES      = "show/volumes/";
    public static String                                        SHOW_SYSTEM_DETAILS   = "show/system/";
    public static String                                        SHOW_HOSTS_AND_GROUPS = "show/host-groups/";
    public static String                                        SHOW_HOST             = "show/host-groups/hosts/";
    public static String                                        SHOW_HOST_GROUP       = "show/host-groups/groups/";
    public static String                                        SHOW_INITIATORS       = "show/initiators/";
    /**
     * The P2000 variants sit beside the MSA paths that differ on that model, such as hosts in
     * place of initiators and volume-maps in place of maps.
     */
    public static String                                        SHOW_P2000_INITIATORS = "show/hosts/";
    public static String                                        SHOW_MAPS             = "show/maps/";
    public static String                                        SHOW_VOLUME_MAPS      = "show/maps/";
    public static String                                        SHOW_P2000_VOLUME_MAPS= "show/volume-maps/";
    public static String                                        SHOW_HOST_MAPS        = "show/maps/initiator/";
    public static String                                        SHOW_P2000_HOST_MAPS  = "show/host-maps/";
    public static String                                        SHOW_PORTS            = "show/ports/";
    public static String                                        SHOW_POOLS            = "show/pools/";
    public static String                                        SHOW_CONTROLLERS      = "show/controllers/";
    public static String                                        SHOW_VERSIONS         = "show/versions/";

    public static String                                        SET_INITIATOR         = "set/initiator/profile/standard/nickname/";
    public static String                                        CREATE_HOST           = "create/host/initiators/";
    public static String                                        SET_P2000_HOST_NAME   = "set/host-name/id/";

    public static String                                        MAP_VOLUME            = "map/volume/initiator/";
    public static String                                        UNMAP_VOLUME          = "unmap/volume/initiator/";

    public static String                                        MAP_P2000_VOLUME      = "map/volume/host/";
    public static String                                        UNMAP_P2000_VOLUME    = "unmap/volume/host/";

    public static String                                        SHOW_USERS            = "show/users/";
    public static String                                        SHOW_VDISKS           = "show/vdisks/";

    protected static Logger                                     logger                = Logger.getLogger(MSAApiConstants.class);

    /**
     * Default ports: 80 for plain http and 443 for https.
     */
    public static final int                                     MSA_REST_DEFAULT_UNSEC_PORT = 80;
    public static final int                                     MSA_REST_DEFAULT_SEC_PORT   = 443;

    public enum                                                 SecurityProtoEnum {
        https, http, UNKNOWN
    };
    public enum                                                 MSAModelType {
        MSA1040,MSA2040,P2000
    };

    /**
     * Patterns are tried with find(), so they may match anywhere in the model string.
     */
    private static Pattern                                      msa1040Pattern= Pattern.compile("MSA.*1040.*");
    private static Pattern                                      msa2040Pattern= Pattern.compile("MSA.*2040.*");
    private static Pattern                                      msap2000Pattern= Pattern.compile("P2000.*G3.*FC.*");

    /**
     * Checks 1040, then 2040, then P2000, and the first match wins. For example "MSA 2040 SAN"
     * fails the 1040 pattern and matches the 2040 one, returning MSA2040. A string matching none
     * is logged and raised as an OIUException with a localized message; a null modelType throws
     * NullPointerException from matcher.
     */
    public static MSAModelType convertModelTypeToEnum(String modelType) throws OIUException{
        if(msa1040Pattern.matcher(modelType).find())
            return MSAModelType.MSA1040;
        else if(msa2040Pattern.matcher(modelType).find())
            return MSAModelType.MSA2040;
        else if(msap2000Pattern.matcher(modelType).find())
            return MSAModelType.P2000;
        else{
            logger.error("Unsupported MSA Type "+modelType);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMSA0083"));
        }
    }
    /**
     * Method which replaces the Space with %20 and adds quotes to the URL
     * 
     * @param urlArg
     *            - URL which contains space
     */
    public static String handleSpaceInURL(String urlArg) {
        // Only strings containing a space are changed: "my vol" becomes "%22my%20vol%22", while
        // "vol1" is returned as is, with no quotes added.
        if (urlArg.contains(" ")) {
            urlArg = "%22" + urlArg.replace(" ", "%20") + "%22";
        }
        return urlArg;
    }

    public static HostTypeEnum getHostType(String MSAHostStr) {

        // Upper-casing makes the match case-insensitive, so "iscsi" and "iSCSI" both give ISCSI,
        // and anything else, such as "SAS", gives UNKNOWN. A null argument throws here.
        MSAHostStr = MSAHostStr.toUpperCase();
        switch (MSAHostStr) {
        case "ISCSI":
            return HostTypeEnum.ISCSI;
        case "FC":
            return HostTypeEnum.FC;
        case "FCOE":
            return HostTypeEnum.FCOE;
        }
        return HostTypeEnum.UNKNOWN;
    }

    public static VolumeRedundancyEnum getVolRedundancyStatus(String raidStr) {

        // Unlike getHostType this match is case-sensitive: "RAID5" maps to RAID5 but "raid5" falls
        // through to UNKNOWN.
        switch (raidStr) {

        case "RAID0":
            return VolumeRedundancyEnum.RAID0;
        case "RAID50":
            return VolumeRedundancyEnum.RAID50;
        case "RAID10":
            return VolumeRedundancyEnum.RAID10;
        case "RAID1":
            return VolumeRedundancyEnum.RAID1;
        case "RAID3":
            return VolumeRedundancyEnum.RAID3;
        case "RAID5":
            return VolumeRedundancyEnum.RAID5;
        case "RAID6":
            return VolumeRedundancyEnum.RAID6;
        }
        return VolumeRedundancyEnum.UNKNOWN;
    }

    public static OperationalStateEnum mapOperationStatus(String MSAHealthStatus) {
        // Case-insensitive: "Degraded" maps to DEGRDED and "N/A" to LOST_COMMUNICATION; any other
        // text gives UNKNOWN.
        switch (MSAHealthStatus.toUpperCase()) {
        case "OK":
            return OperationalStateEnum.GOOD;

        case "DEGRADED":
            return OperationalStateEnum.DEGRDED;

        case "FAULT":
            return OperationalStateEnum.FAILED;

        case "N/A":
            return OperationalStateEnum.LOST_COMMUNICATION;

        default:
            return OperationalStateEnum.UNKNOWN;
        }
    }

    public static Map<Boolean, SecurityProtoEnum>               SecurityProtoMapping;
    public static Map<SecurityProtoEnum, String>                SecurityProtoMappingString;

    static {
        // Port Security Mapping from MSA to generic
        Map<Boolean, SecurityProtoEnum> map = new HashMap<Boolean, SecurityProtoEnum>();
        // Boolean keys let a secure or insecure flag choose the protocol; these two entries are
        // the only ones.
        map.put(false, SecurityProtoEnum.http);
        map.put(true, SecurityProtoEnum.https);
        SecurityProtoMapping = Collections.unmodifiableMap(map);

        // Port Security Mapping for URL construction
        Map<SecurityProtoEnum, String> mapString = new HashMap<SecurityProtoEnum, String>();
        // Each protocol maps to its enum name, the lower-case scheme text "https" or "http" used
        // when building URLs.
        mapString.put(SecurityProtoEnum.https, SecurityProtoEnum.https.name());
        mapString.put(SecurityProtoEnum.http, SecurityProtoEnum.http.name());
        SecurityProtoMappingString = Collections.unmodifiableMap(mapString);

    }

    public static SecurityProtoEnum mapPortSecurity(Boolean secure) {
        // A null secure has no entry, so it yields UNKNOWN instead of throwing.
        return (SecurityProtoMapping.containsKey(secure)) ? SecurityProtoMapping.get(secure) : SecurityProtoEnum.UNKNOWN;
    }

    public static String mapPortSecurityString(SecurityProtoEnum portProto) {
        // UNKNOWN and null are not keys, so they fall back to "http".
        return (SecurityProtoMappingString.containsKey(portProto)) ? SecurityProtoMappingString.get(portProto)
                : SecurityProtoEnum.http.name();
    }

    public static boolean isSecured(SecurityProtoEnum sec) {
        // Only https counts as secured; a null argument throws NullPointerException.
        return (sec.equals(SecurityProtoEnum.https) ? true : false);
    }
}
