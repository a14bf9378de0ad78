/*
 * Maps each enum constant to one TclCommandBuilder, created once during enum class initialization
 * from a command name and, for some constants, fixed parameters or a nolog flag. Callers reach a
 * command in two ways. get() hands back the copy() result of the stored builder, so further
 * settings can be chained on it. build() turns the stored builder straight into a
 * TclServerCommand. The stored builders are shared state, because each enum constant is a single
 * instance used by every caller in the program.
 */
package com.zennoro.inform.comm.tcl.socket;

import javax.annotation.Nonnull;

/**
 * Several constants reuse one command name and differ only in their fixed parameters: getportdev
 * with all or ns, gethost with or without -verbose, getvlun with or without -t, and getvv with or
 * without -wwn. The enum keeps nothing else per constant, so pick the constant whose parameter set
 * matches what the call needs.
 */
public enum TclDynamicCommands {
    /**
     * Constants built from the name alone carry no parameter of their own. Any arguments a call
     * needs are added by chaining on the builder returned by get().
     */
    GET_LOG_WAIT(TclCommandBuilder.newBuilder("getlog_wait")),
    /**
     * parameter(...) is chained onto the builder that newBuilder returns, so the value becomes
     * part of the stored builder. Here getversion is built with the single argument 0.
     */
    GET_VERSION(TclCommandBuilder.newBuilder("getversion").parameter("0")),
    GET_SYS_NOPSBAT(TclCommandBuilder.newBuilder("getsys").parameter("-nopsbat")),
    GET_PD(TclCommandBuilder.newBuilder("getpd")),
    GET_MAXCON(TclCommandBuilder.newBuilder("getmaxcon")),
    GET_TPD_IFC(TclCommandBuilder.newBuilder("gettpdinterface")),
    GET_TPD_CONSTANT(TclCommandBuilder.newBuilder("gettpdconstant")),
    GET_MIN_PSWD_LEN(TclCommandBuilder.newBuilder("getminpasswordlen")),
    GET_RBAC_ROLE(TclCommandBuilder.newBuilder("getrole")),
    GET_RBAC_RIGHTS(TclCommandBuilder.newBuilder("getrights")),
    GET_RBAC_RIGHTS_DESCR(TclCommandBuilder.newBuilder("getrightsdescription")),
    GET_TYPES_XLAT(TclCommandBuilder.newBuilder("gettypesxlat")),
    GET_FS_CATALOGUE(TclCommandBuilder.newBuilder("getfscatalog")),
    GET_TYPES_MAP(TclCommandBuilder.newBuilder("gettypesmap")),
    GET_HOST_OS_PERSONA(TclCommandBuilder.newBuilder("gethostos2personalist")),
    GET_PORT_PERSONA(TclCommandBuilder.newBuilder("getpersona")),
    GET_HOST_PERSONA(TclCommandBuilder.newBuilder("gethostpersonalist")),
    GET_LD_SETTINGS(TclCommandBuilder.newBuilder("getldsettings")),
    GET_SCHED_COMMANDS(TclCommandBuilder.newBuilder("getschedcommands")),
    GET_FABRIC_IE(TclCommandBuilder.newBuilder("getfabricie")),
    GET_FABRIC_PORT(TclCommandBuilder.newBuilder("getfabricport")),
    /**
     * GET_PORTDEV_ALL and GET_PORTDEV_NS share the getportdev name and differ only in the one
     * parameter value, all or ns.
     */
    GET_PORTDEV_ALL(TclCommandBuilder.newBuilder("getportdev").parameter("all")),
    GET_PORTDEV_NS(TclCommandBuilder.newBuilder("getportdev").parameter("ns")),
    SHOW_FILE(TclCommandBuilder.newBuilder("showfile").parameter("l")),
    GET_PORT_LESB(TclCommandBuilder.newBuilder("getportlesb").parameter("single")),
    GET_HOST(TclCommandBuilder.newBuilder("gethost")),
    /**
     * Same gethost name as GET_HOST, plus -verbose. GET_HOST keeps the bare name, so callers
     * building from it start with no parameters at all.
     */
    GET_HOST_VERBOSE(TclCommandBuilder.newBuilder("gethost").parameter("-verbose")),
    GET_VLUN_ACTIVE(TclCommandBuilder.newBuilder("getvlun")),
    GET_VLUN_TEMPLATE(TclCommandBuilder.newBuilder("getvlun").parameter("-t")),
    GET_SPACE_HIST(TclCommandBuilder.newBuilder("getspacehist")),
    GET_VV(TclCommandBuilder.newBuilder("getvv")),
    GET_VV_BY_WWN(TclCommandBuilder.newBuilder("getvv").parameter("-wwn")),
    GET_VV_CPG(TclCommandBuilder.newBuilder("getvvcpg")),
    GET_CPG(TclCommandBuilder.newBuilder("getcpg")),
    GET_LD(TclCommandBuilder.newBuilder("getld")),
    GET_LD_CH(TclCommandBuilder.newBuilder("getldch")),
    GET_VV_LD_MAP(TclCommandBuilder.newBuilder("getvvmap")),
    GET_VV_CH_MAP(TclCommandBuilder.newBuilder("getvvchpos")),
    GET_LD_VV_MAP(TclCommandBuilder.newBuilder("getldmap")),
    GET_CPG_LD_MAP(TclCommandBuilder.newBuilder("getcpld")),
    GET_USER(TclCommandBuilder.newBuilder("getuser")),
    GET_ALERT(TclCommandBuilder.newBuilder("getalert").parameter("-all")),
    GET_STAT_PORT(TclCommandBuilder.newBuilder("getstatport")),
    GET_STAT_PD(TclCommandBuilder.newBuilder("getstatpd")),
    GET_STAT_VV(TclCommandBuilder.newBuilder("getstatvvc")),
    GET_STAT_LD(TclCommandBuilder.newBuilder("getstatld")),
    GET_STAT_VLUN(TclCommandBuilder.newBuilder("getstatvlun")),
    GET_STAT_VV_CMP(TclCommandBuilder.newBuilder("getstatcmp").parameter("-v")),
    GET_STAT_ISCSI(TclCommandBuilder.newBuilder("getstatiscsi")),
    GET_STAT_ISCSI_SESSION(TclCommandBuilder.newBuilder("getstatisession")),
    GET_TASK(TclCommandBuilder.newBuilder("gettask")),
    GET_STAT_FCOE(TclCommandBuilder.newBuilder("getstatfcoe")),
    GET_STAT_RC_VV(TclCommandBuilder.newBuilder("getstatrcvv")),
    CHECK_PASSWORD(TclCommandBuilder.newBuilder("checkpassword")),
    GET_EPASSWORD(TclCommandBuilder.newBuilder("getepassword")),
    DESCRIBE_LICENSE(TclCommandBuilder.newBuilder("desclic")),
    /**
     * Chains two parameter calls, -all and then -w, in that order. The same getpd name with no
     * parameters is GET_PD above.
     */
    GET_HIDDEN_PD(TclCommandBuilder.newBuilder("getpd").parameter("-all").parameter("-w")),
    GET_PD_CH(TclCommandBuilder.newBuilder("getpdch").parameter("-all")),
    REMOVE_LD(TclCommandBuilder.newBuilder("removeld")),
    DISMISS_PD(TclCommandBuilder.newBuilder("dismisspd")),
    GET_KEY_VALUES(TclCommandBuilder.newBuilder("getkeyvalues")),
    SET_VV(TclCommandBuilder.newBuilder("setvv")),
    SET_KV(TclCommandBuilder.newBuilder("setkv")),
    GET_EVENTS(TclCommandBuilder.newBuilder("geteventlog")),
    GET_SVC_EVENTS(TclCommandBuilder.newBuilder("geteventlog").parameter("-svc").parameter("-internal")),
    GET_FS_SNAP_CLEAN(TclCommandBuilder.newBuilder("getfsnapclean")),
    GET_FS_FAA_LOG(TclCommandBuilder.newBuilder("getfsaudit").parameter("log")),
    /**
     * This is the only constant here that also sets nolog(true), chained before its scan
     * parameter. GET_FS_AV_QUAR uses the same getfsav name without that flag.
     */
    GET_FS_AV_SCANS(TclCommandBuilder.newBuilder("getfsav").nolog(true).parameter("scan")),
    GET_FS_AV_QUAR(TclCommandBuilder.newBuilder("getfsav").parameter("quar")),
    CLEAR_FS_AV_QUAR(TclCommandBuilder.newBuilder("setfsav").parameter("quar").parameter("clearcount")),
    GET_FS_ARCHIVE(TclCommandBuilder.newBuilder("getfsarchive")),
    GET_FS_ARCHIVE_SCANS(TclCommandBuilder.newBuilder("getfsarchive").parameter("scan")),
    REMOVE_FS_FILE(TclCommandBuilder.newBuilder("removefile_fs")),
    SEND_FS_FILE(TclCommandBuilder.newBuilder("filesend_fs")),
    GET_FS_FILE(TclCommandBuilder.newBuilder("fileget_fs").parameter("fs")),
    SEND_FILE(TclCommandBuilder.newBuilder("filesend")),
    SET_FS_USERMAP(TclCommandBuilder.newBuilder("setfs").parameter("usermap")),
    GET_FS_DNS(TclCommandBuilder.newBuilder("getfsdns")),
    UPDATE_SNAPSPACE(TclCommandBuilder.newBuilder("updatesnapspace")),
    GET_VVOL_SC(TclCommandBuilder.newBuilder("getvvolsc")),
    GET_VVOL_VM(TclCommandBuilder.newBuilder("getvvolvm")),
    GET_HEALTH(TclCommandBuilder.newBuilder("gethealth")),
    SHUTDOWN_SYS(TclCommandBuilder.newBuilder("shutdownsys")),
    SET_STRONG_PSWD(TclCommandBuilder.newBuilder("init_recovery_auth")),
    GET_ALL_INITIAT_PORT(TclCommandBuilder.newBuilder("getallinitiatorport")),
    CHECK_HWCONFIG(TclCommandBuilder.newBuilder("checkhwconfig")),
    SET_NET_REMOVE_ADDR(TclCommandBuilder.newBuilder("setnetremove_addr")),
    SET_NET_START_GW(TclCommandBuilder.newBuilder("setgateway_start")),
    SET_NET_DNS(TclCommandBuilder.newBuilder("setnetdns")),
    SET_NET_NTP_ADD(TclCommandBuilder.newBuilder("setnetntp").parameter("-add")),
    SET_DATE(TclCommandBuilder.newBuilder("setdate")),
    SET_TZ(TclCommandBuilder.newBuilder("settz")),
    GET_ZONE_MEMBER(TclCommandBuilder.newBuilder("gettzonemember"));

    /**
     * Set once in the constructor and final, so a constant always refers to the same builder
     * object. Both get() and build() read it.
     */
    private final TclCommandBuilder tclCommandBuilder;

    /**
     * Receives the fully chained builder from the constant's declaration. Nothing else is stored,
     * so the builder chain is the constant's whole definition.
     */
    TclDynamicCommands(TclCommandBuilder tclCommandBuilder) {
		this.tclCommandBuilder = tclCommandBuilder;
	}

    /**
     * Returns tclCommandBuilder.copy() instead of the field itself, which lets callers chain extra
     * parameters onto the result before building. This differs from build() below, which works on
     * the stored builder.
     */
    @Nonnull
    public TclCommandBuilder get() {
        return tclCommandBuilder.copy();
    }

    /**
     * Calls build() on the stored builder directly, with no copy step, giving the command exactly
     * as declared in the constant. Use get() instead when the command needs more arguments.
     */
    @Nonnull
    public TclServerCommand build() {
        return tclCommandBuilder.build();
    }
}
