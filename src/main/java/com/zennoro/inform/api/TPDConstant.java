/*
 * Resolves named storage-array limits and defaults to numbers for a given array UID. Each
 * constant's getValue tries three sources in order: the array's own constant, fetched through the
 * TPDApi singleton under the name given in CONST_NAME_MAP; then a fixed value from
 * CONST_VALUE_MAP; then a value from VERSIONED_CONST_VALUE_MAP chosen by the array's version
 * range. A null or negative result at any stage passes control to the next source, and -1 comes
 * back when none supplies a value. Separately, a static map shared by all constants records a
 * minimum password length per array UID.
 */
package com.zennoro.inform.api;

import java.util.HashMap;

/**
 * Retrieves specified value from the
 * specified storage array.
 */
public enum TPDConstant {
    /**
     * Resolves from the fixed table only, to 0; zero is not negative, so it is returned as is and
     * the versioned table is never consulted.
     */
    DISABLE_CMD_OPTION,
    // validation related
    MAX_NAME_LEN,
    /**
     * This and several other constants map to the same array name max_namelen, so for a given
     * array they resolve to the same value.
     */
    MAX_SYS_NAME_LEN,
    MAX_HOST_NAME_LEN,
    MAX_PS_MODEL_LEN,
    MAX_LD_NAME_LEN,
    MIN_PSWD_LEN,
    MIN_PSWD_LEN_BY_SUPER,
    MAX_PSWD_LEN,
    MAX_PSWD_TXT_LEN,
    MAX_OBJDESC_LEN,
    MAX_CHAP_NAME_LEN,
    MAX_CHAP_SECRET_LEN,
    MIN_CHAP_SECRET_LEN,
    HEX_CHAP_SECRET_LEN,
    MAX_ISCSI_NAME_LEN,
    MAX_LD_SIZE,
    MAX_VV_USR_SIZE,
    MAX_VV_USR_MB,
    MAX_VV_DD_USR_MB,
    MAX_VV_COMPR_USR_MB,
    MIN_VV_USR_SIZE,
    MIN_VV_USR_MB,
    MIN_VV_COMPR_USR_MB,
    MAX_VV_SNAP_SIZE,
    MAX_VV_ADMIN_SIZE,
    MAX_PS_SN_LEN,
    MAX_BAT_SN_LEN,
    MAX_DATE_SECS,
    MIN_BAT_EXP_RANGE_SECS,
    // creation
    MIN_CPG_SD_GROW_SIZE,
    DEFAULT_CPG_SD_GROW_SIZE,
    /**
     * Shares the array name ld_max_size with MAX_LD_SIZE.
     */
    MAX_CPG_SD_GROW_SIZE,
    /**
     * The grow warn and limit bounds have no array name and come only from the fixed table.
     */
    MIN_CPG_SD_GROW_WARN,
    MAX_CPG_SD_GROW_WARN,
    MIN_CPG_SD_GROW_LIMIT,
    MAX_CPG_SD_GROW_LIMIT,
    MAX_CPG_NAME_LEN,
    MAX_VV_NAME_LEN,
    
    // array based
    MAX_VV_CREATE_COUNT,        // max number of vvs that can be created.(system
                                // wide constant/variable)
    MAX_VV_WCPG_CREATE_COUNT,   // max number of tpvvs that can be created.

    MIN_SECTOR_PER_TRACK,
    MAX_SECTOR_PER_TRACK,
    DEFAULT_SECTOR_PER_TRACK,
    MIN_HEAD_PER_CYLINDER,
    MAX_HEAD_PER_CYLINDER,
    DEFAULT_HEAD_PER_CYLINDER,
    MIN_VLUN_SECTOR_SIZE,
    MAX_VLUN_SECTOR_SIZE,
    DEFAULT_VLUN_SECTOR_SIZE,
    MAX_DOMAIN_NAME,
    MAX_TEMPLATE_NAME,

    MAX_PCT,

    MAX_LUN_COUNT,
    MAX_LUN_ID,
    
    MAX_DOMAIN_COUNT, // Domain constants
    MAX_DOMAINS_PER_USER,
    
    MAX_VOLUME_COUNT,

    /**
     * Only getValue is overridden, so getValueAsNumber on this constant skips the version check
     * and reads max_vvid directly; both branches of the override hand back a Long.
     */
    MAX_VOLUME_ID {
        // arrays older than 3.1.2 use the volume count as the volume id limit
        @Override
        public Number getValue(String arrayUID) {
            if (!TPDApi.getInstance().isValidVersion(arrayUID, "3.1.2", null)) {
                return MAX_VOLUME_COUNT.getValue(arrayUID).longValue();
            }
            return super.getValue(arrayUID).longValue();
        }
    },
    MAX_CPG_COUNT,
    PORT_PERSONA_4_CFG,
    /**
     * Has both an array name and a fixed value, so 127 is used only when the array reports null or
     * a negative number.
     */
    MAX_RW_SNAPSHOTS,    
    MAX_VV_COMMENT_LEN,
    
    MAX_VV_NAME_INDEX, // 999999
    MIN_VV_RETENTION_SECONDS,
    MAX_VV_RETENTION_SECONDS,
    DEFAULT_MAX_VV_RETENTION_SECONDS,
    MAX_PORT_INITIATORS, 
    MAX_FC_PORT_INITIATORS,
    MAX_FCOE_PORT_INITIATORS,
    MAX_ISCSI_PORT_INITIATORS,
    // Remote Copy
    MAX_RCOPY_GROUP_NAME_LEN,
    MAX_N_RCOPY_ONE_TO_N_CONFIG, 
    MAX_N_RCOPY_N_TO_ONE_CONFIG,
    /**
     * Has neither an array name nor a fixed value, so it resolves only through the versioned
     * table: 2 when the array passes the range ending at 2.3.1, else 4 when it passes the range
     * starting at 3.1.1, else -1.
     */
    MAX_ACTIVE_RCIP_PORTS,
    MAX_ACTIVE_RCFC_PORTS,
    // set
    MAX_SET_NAME_LEN,
    
    MAX_VV_REMOVE, // max number of vvs to be removed.
    MAX_PORT_LABEL_LEN,
    MAX_NPIV_PORTS_PER_PEER_PORT,
    LOW_WEAR_LEVEL_REMAIN_THRESH,
    HOSTPORT_FCOE_SUPPORTED,

    /**
     * Read from the array as maximumLocateTime, falling back to 255; DEFAULT_LOCATE_TIME likewise
     * falls back to 60.
     */
    MAX_LOCATE_TIME,
    DEFAULT_LOCATE_TIME,
    
    MAX_DAISY_CHAIN_LEN_FC, 
    MAX_DAISY_CHAIN_LEN_SAS,
    MIN_QOS_BW_ALLOTHERS,
    MIN_QOS_IOPS_ALLOTHERS,
    /**
     * Its fallback is the Float 1.5, so callers should read it with floatValue or doubleValue,
     * because longValue would give 1.
     */
    MIN_OVERPROV_RATIO_LIMIT;
    
    /**
     * Minimum password length per array UID, shared by every enum constant; it stays null until
     * the first setMinPasswordLength call creates it.
     */
    private static HashMap<String, Integer> m_MinPasswordLengthMap = null;
    
    /**
     * Pairs an enum constant name with the constant name the array is asked for. Lookups scan in
     * order and take the first match, so a later duplicate row for the same enum name would be
     * ignored, and constants absent here skip the array query.
     */
    private static final String[][] CONST_NAME_MAP = { 
        /* TPDConstantName, InformConstantName */
        { MAX_NAME_LEN.name(), "max_namelen" },
        { MAX_SYS_NAME_LEN.name(), "max_namelen" },
        { MAX_HOST_NAME_LEN.name(), "max_namelen" },
        { MAX_PS_MODEL_LEN.name(), "max_namelen" },
        { MAX_LD_NAME_LEN.name(), "ld_base_name_len" },
        { MIN_PSWD_LEN.name(), "min_passwd_len" },
        { MIN_PSWD_LEN_BY_SUPER.name(), "min_pswd_len" },
        { MAX_PSWD_LEN.name(), "max_passwd_len" },
        { MAX_PSWD_TXT_LEN.name(), "max_passwd_txt_len" },
        { MAX_OBJDESC_LEN.name(), "max_objdesc_len" },
        { MAX_CHAP_NAME_LEN.name(), "max_chapname_len" },
        { MAX_CHAP_SECRET_LEN.name(), "max_chapsecr_len" },
        { MIN_CHAP_SECRET_LEN.name(), "min_chapsecr_len" },
        { HEX_CHAP_SECRET_LEN.name(), "hex_chapsecr_len" },
        { MAX_ISCSI_NAME_LEN.name(), "iscsi_name_len" },
        { MAX_LD_SIZE.name(), "ld_max_size" },
        { MAX_VV_USR_MB.name(), "vv_usr_max_mb" },
        { MIN_VV_USR_MB.name(), "vv_usr_min_mb" },
        { MAX_VV_DD_USR_MB.name(), "vv_dd_usr_max_mb" },
        { MAX_VV_COMPR_USR_MB.name(), "vv_compr_usr_max_mb" },
        { MIN_VV_COMPR_USR_MB.name(), "vv_compr_usr_min_mb" },
        { MAX_VV_USR_SIZE.name(), "vv_usr_max_size" },
        { MIN_VV_USR_SIZE.name(), "vv_usr_min_size" },
        { MAX_VV_SNAP_SIZE.name(), "vv_snp_max_size" },
        { MAX_VV_ADMIN_SIZE.name(), "vv_adm_max_size" },
        { MAX_PS_SN_LEN.name(), "bat_sn_len" },
        { MAX_BAT_SN_LEN.name(), "bat_sn_len" },
        { MAX_DATE_SECS.name(), "time_max_secs" },
        { MIN_BAT_EXP_RANGE_SECS.name(), "bat_age_warn_secs" },
        { MIN_CPG_SD_GROW_SIZE.name(), "tp_min_sd_grow_size" },
        { DEFAULT_CPG_SD_GROW_SIZE.name(), "tp_dfl_sd_grow_size" },
        { MAX_CPG_SD_GROW_SIZE.name(), "ld_max_size" },
        { MAX_CPG_NAME_LEN.name(), "max_namelen" },
        { MAX_VV_NAME_LEN.name(), "max_namelen" },
        { MAX_VV_CREATE_COUNT.name(), "max_cnt_create_vv" },
        { MAX_VV_WCPG_CREATE_COUNT.name(), "max_cnt_create_tpvv" },
        { MIN_SECTOR_PER_TRACK.name(), "min_sector_per_track" },
        { MAX_SECTOR_PER_TRACK.name(), "max_sector_per_track" },
        { DEFAULT_SECTOR_PER_TRACK.name(), "dfl_sector_per_track" },
        { MIN_HEAD_PER_CYLINDER.name(), "min_head_per_cylinder" },
        { MAX_HEAD_PER_CYLINDER.name(), "max_head_per_cylinder" },
        { DEFAULT_HEAD_PER_CYLINDER.name(), "dfl_head_per_cylinder" },
        { MIN_VLUN_SECTOR_SIZE.name(), "min_vlun_sector_size" },
        { MAX_VLUN_SECTOR_SIZE.name(), "max_vlun_sector_size" },
        { DEFAULT_VLUN_SECTOR_SIZE.name(), "dfl_vlun_sector_size" },
        { MAX_DOMAIN_NAME.name(), "max_namelen" },
        { MAX_TEMPLATE_NAME.name(), "max_namelen" },
        { MAX_PCT.name(), "max_pct" },

        { MAX_LUN_COUNT.name(), "max_lun_count" },
        { MAX_LUN_ID.name(), "max_lun_id" },
        { MAX_DOMAIN_COUNT.name(), "max_domains" },
        { MAX_DOMAINS_PER_USER.name(), "max_domains_per_user" },
        { MAX_VOLUME_COUNT.name(), "max_virt_vols" },
        { MAX_VOLUME_ID.name(), "max_vvid" },

        { MAX_CPG_COUNT.name(), "max_cpg_count" },

        { MAX_RW_SNAPSHOTS.name(), "max_rw_snapshots" },
        { MAX_VV_COMMENT_LEN.name(), "vv_comment_len" },
        { MIN_VV_RETENTION_SECONDS.name(), "min_vv_retention_time" },
        { MAX_VV_RETENTION_SECONDS.name(), "max_vv_retention_time" },
        { DEFAULT_MAX_VV_RETENTION_SECONDS.name(), "default_vv_retention_time" },

        { MAX_SET_NAME_LEN.name(), "max_set_namelen" },

        { MAX_VV_REMOVE.name(), "max_vv_num_to_remove" },
        { MAX_PORT_LABEL_LEN.name(), "hba_port_label_max_len" },

        { MAX_NPIV_PORTS_PER_PEER_PORT.name(), "max_pd_npiv_ports" },
        { LOW_WEAR_LEVEL_REMAIN_THRESH.name(), "low_wear_level_remain_thresh" },
        { HOSTPORT_FCOE_SUPPORTED.name(), "hostport_fcoe_supported" },
        { MAX_LOCATE_TIME.name(), "maximumLocateTime" },
        { DEFAULT_LOCATE_TIME.name(), "defaultLocateTime" },
        { MAX_DAISY_CHAIN_LEN_FC.name(), "maxDaisyChainLenFC" },
        { MAX_DAISY_CHAIN_LEN_SAS.name(), "maxDaisyChainLenSAS" },
        { MIN_QOS_IOPS_ALLOTHERS.name(), "min_qos_iops_allothers" },
        { MIN_QOS_BW_ALLOTHERS.name(), "min_qos_bw_allothers" },        
        { MAX_FC_PORT_INITIATORS.name(), "max_fc_initiators" },
        { MAX_FCOE_PORT_INITIATORS.name(), "max_fcoe_initiators" },
        { MAX_ISCSI_PORT_INITIATORS.name(), "max_iscsi_initiators" },
        { MIN_OVERPROV_RATIO_LIMIT.name(), "overprov_min" },
        
    };
    
    /* All values substituted in the api need to be converted to java primitives as float, double, long */
    private static final Object[][] CONST_VALUE_MAP = {
        /* Name , value */
        { DISABLE_CMD_OPTION.name(),              Long.parseLong("0")},
        { MIN_CPG_SD_GROW_WARN.name(),            Long.parseLong("0") },
        { MIN_CPG_SD_GROW_LIMIT.name(),           Long.parseLong("0") },
        { MAX_CPG_SD_GROW_WARN.name(),            Long.parseLong("1125899906842624") },
        { MAX_CPG_SD_GROW_LIMIT.name(),           Long.parseLong("1125899906842624") },
        { PORT_PERSONA_4_CFG.name(),              Long.parseLong("0") },
        { MAX_RW_SNAPSHOTS.name(),                Long.parseLong("127") },

        { MAX_VV_NAME_INDEX.name(),               Long.parseLong("999999") },

        { MAX_PORT_INITIATORS.name(),             Long.parseLong("64") },

        { MAX_RCOPY_GROUP_NAME_LEN.name(),        Long.parseLong("22") },
        { MAX_N_RCOPY_ONE_TO_N_CONFIG.name(),     Long.parseLong("2") },
        { MAX_N_RCOPY_N_TO_ONE_CONFIG.name(),     Long.parseLong("4") },
        { MAX_LOCATE_TIME.name(),                 Long.parseLong("255")},
        { DEFAULT_LOCATE_TIME.name(),             Long.parseLong("60")},
        { MIN_OVERPROV_RATIO_LIMIT.name(),        Float.parseFloat("1.5")},
    };

    /* versions: <min_version>, <max_version>, <constant_name>, <value> */
    private static final Object[][] VERSIONED_CONST_VALUE_MAP = {

        {null,      "2.3.1",    MAX_ACTIVE_RCIP_PORTS.name(),    Long.parseLong("2")},
        {"3.1.1",   null,       MAX_ACTIVE_RCIP_PORTS.name(),    Long.parseLong("4")},

        {null,      "2.3.1",    MAX_ACTIVE_RCFC_PORTS.name(),    Long.parseLong("2")},
        {"3.1.1",   null,       MAX_ACTIVE_RCFC_PORTS.name(),    Long.parseLong("4")}};

    /**
     * Callers should treat -1 as no value. Example: MAX_RW_SNAPSHOTS on an array whose
     * max_rw_snapshots query gives -1 falls through to the fixed 127, while MAX_NAME_LEN in the
     * same case finds no fixed or versioned row and returns -1.
     */
    public Number getValue(String arrayUID) {
        String cname = getConstantName();
        Number value = -1;
        if (cname != null) {
            value = TPDApi.getInstance().getConstant(arrayUID, cname);
        }
        // Zero counts as a valid answer and stops the fallback; only null or a value below zero
        // moves on.
        if (cname == null || isNullOrNegative(value)) {
            value = getConstantValue();
        }
        // Also reached when the fixed table has no row, because getConstantValue reports that case
        // as -1.
        if (isNullOrNegative(value)) {
            value = getVersionedValue(arrayUID);
        }
        return (value != null) ? value : -1;
    }
    
    /**
     * Runs the same three-step lookup as getValue, but constants override getValue alone, so
     * MAX_VOLUME_ID can answer differently here on arrays that fail its version check.
     */
    public Number getValueAsNumber(String arrayUID) {
        String cname = getConstantName();
        Number value = -1;
        if (cname != null) {
            value = TPDApi.getInstance().getConstant(arrayUID, cname);
        }
        if (cname == null || isNullOrNegative(value)) {
            value = getConstantValue();
        }
        if (isNullOrNegative(value)) {
            value = getVersionedValue(arrayUID);
        }
        return (value != null) ? value : -1;
    }

    private boolean isNullOrNegative(Number num) {
        if (num == null) {
            return true;
        }
        // Comparing as a double lets Long, Integer and Float values share one test; -0.5 counts as
        // negative, 0 does not.
        double numAsDouble = num.doubleValue();
        if (numAsDouble < 0) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the array-side name for this constant, or null when it has none,
     * which tells getValue not to query the array.
     */
    protected String getConstantName() {
        String name = this.name();
        for (int j = 0; j < CONST_NAME_MAP.length; j++) {
            if (CONST_NAME_MAP[j][0].equals(name)) {
                return CONST_NAME_MAP[j][1];
            }
        }
        return null;
    }

    /**
     * Returns the fixed fallback from CONST_VALUE_MAP as whatever Number type the row holds, Long
     * or Float, or -1 when no row names this constant.
     */
    protected Number getConstantValue() {
        String name = this.name();
        for (int j = 0; j < CONST_VALUE_MAP.length; j++) {
            if (CONST_VALUE_MAP[j][0].equals(name)) {
                return (Number) CONST_VALUE_MAP[j][1];
            }
        }
        return -1;
    }

    /**
     * Walks VERSIONED_CONST_VALUE_MAP, whose rows hold a minimum version, a maximum version, an
     * enum name and a value, with null allowed as one bound; the first row for this name whose
     * range isValidVersion accepts for the array wins, and -1 means none did.
     */
    protected long getVersionedValue(String arrayUID) {
        TPDApi api = TPDApi.getInstance();
        String name = this.name();
        for (int j = 0; j < VERSIONED_CONST_VALUE_MAP.length; j++) {
            String entryName = (String) VERSIONED_CONST_VALUE_MAP[j][2];
            if (entryName.equals(name)) {
                String startVer = (String) VERSIONED_CONST_VALUE_MAP[j][0];
                String endVer = (String) VERSIONED_CONST_VALUE_MAP[j][1];
                if (api.isValidVersion(arrayUID, startVer, endVer)) {
                    // This cast requires every value in the versioned table to be a Long; a Float
                    // or Integer there would throw ClassCastException.
                    return (Long) VERSIONED_CONST_VALUE_MAP[j][3];
                }
            }
        }
        return -1;
    }
    
    /**
     * Returns the stored length for the array, or -1 when no map exists yet, the map is empty or
     * the UID has no entry; a stored null also yields -1.
     */
    public static Integer getMinPasswordLength(String arrayUID){
    	if (m_MinPasswordLengthMap == null || m_MinPasswordLengthMap.isEmpty() 
    			|| m_MinPasswordLengthMap.get(arrayUID) == null)
    		return -1;

        return m_MinPasswordLengthMap.get(arrayUID);
    	
    }
    
    /**
     * Creates the shared map on first use and overwrites any earlier length stored for the same
     * UID.
     */
    public static void setMinPasswordLength(String arrayUID,Integer minPasswordLength){
    	if (m_MinPasswordLengthMap == null)
    		m_MinPasswordLengthMap = new HashMap<String, Integer>();
    	m_MinPasswordLengthMap.put(arrayUID, minPasswordLength);
    }

}
