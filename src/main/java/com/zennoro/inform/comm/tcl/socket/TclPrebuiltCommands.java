/*
 * Holds ready-made TclServerCommand values as public static final fields, each created once when
 * the class is initialized. Each field calls TclCommandBuilder.newBuilder with a command name,
 * chains optional settings such as parameter, nolog, interactive, objectName or forceParameter,
 * and finishes with build(). Unlike the enum of builders in the same package, nothing here is
 * handed out as a builder, so callers receive finished commands rather than something they chain
 * arguments onto. The class is abstract and declares only static fields, so it is used through
 * static access and not instantiated directly.
 */
package com.zennoro.inform.comm.tcl.socket;

import java.util.concurrent.TimeUnit;

public abstract class TclPrebuiltCommands {

    /**
     * Fields are initialized in textual order during class initialization. Each runs its builder
     * chain exactly once, so every use of a field shares the same TclServerCommand instance.
     */
    public static final TclServerCommand GET_SESSIONMEM = TclCommandBuilder.newBuilder("getsessionmem").build();
    public static final TclServerCommand GET_SYSMGR = TclCommandBuilder.newBuilder("getsysmgr").build();
    public static final TclServerCommand GET_PERMCODES = TclCommandBuilder.newBuilder("getpermcodes").build();
    /**
     * objectName("-") is the only objectName call in this class. It sets the object name to a
     * single dash rather than adding a parameter.
     */
    public static final TclServerCommand SET_CURRENT_DOMAIN_NONE = TclCommandBuilder.newBuilder("setcurrentdomain")
            .objectName("-").build();
    /**
     * GOODBYE is the only field here marked interactive(true). Every other field keeps whatever
     * default the builder has for that setting.
     */
    public static final TclServerCommand GOODBYE = TclCommandBuilder.newBuilder("goodbye").interactive(true).build();
    public static final TclServerCommand GET_SYS = TclCommandBuilder.newBuilder("getsys").parameter("-desc").build();
    /**
     * Starts with the same -nopsbat parameter as GET_SYS_NOPSBAT in TclDynamicCommands and adds
     * -capacity after it. GET_SYS just above builds getsys with -desc instead.
     */
    public static final TclServerCommand GET_SYS_CAPACITY = TclCommandBuilder.newBuilder("getsys")
            .parameter("-nopsbat").parameter("-capacity").build();
    public static final TclServerCommand GET_SYS_OBJS = TclCommandBuilder.newBuilder("getsys")
            .parameter("-showsysobjs").build();
    public static final TclServerCommand GET_LICENSE = TclCommandBuilder.newBuilder("getlic").build();
    public static final TclServerCommand GET_RAW_LICENSE = TclCommandBuilder.newBuilder("getlic_raw").build();
    public static final TclServerCommand GET_NET = TclCommandBuilder.newBuilder("getnet").build();
    public static final TclServerCommand GET_CAGE = TclCommandBuilder.newBuilder("getcage").parameter("-api").build();
    public static final TclServerCommand GET_PORT = TclCommandBuilder.newBuilder("getport").build();
    /**
     * GET_PORT and GET_PORT_SFP share the getport name. The second differs only by the -sfp
     * parameter.
     */
    public static final TclServerCommand GET_PORT_SFP = TclCommandBuilder.newBuilder("getport").parameter("-sfp").build();
    public static final TclServerCommand GET_RCFC = TclCommandBuilder.newBuilder("getrcfc").build();
    public static final TclServerCommand GET_FCOE = TclCommandBuilder.newBuilder("getportfcoe").build();
    public static final TclServerCommand GET_ISCSI_PORT = TclCommandBuilder.newBuilder("getiscsiport").build();
    public static final TclServerCommand GET_ISCSI_SESSION = TclCommandBuilder.newBuilder("getiscsisession").build();
    public static final TclServerCommand GET_ISCSI_VLANS = TclCommandBuilder.newBuilder("getiscsivlans").build();
    public static final TclServerCommand GET_RC_PORT = TclCommandBuilder.newBuilder("getrcport").build();
    public static final TclServerCommand GET_RCOPY = TclCommandBuilder.newBuilder("getrcopy").build();
    public static final TclServerCommand GET_RCOPY_TARGETS = TclCommandBuilder.newBuilder("getrcopy").parameter("targets").build();
    /**
     * Same name and parameter as GET_RCOPY_TARGETS, with nolog(true) added after the parameter, so
     * the two fields differ only in that flag. Code that needs the flag set must use this field.
     */
    public static final TclServerCommand GET_RCOPY_TARGETS_NOLOG = TclCommandBuilder.newBuilder("getrcopy").parameter("targets").nolog(true).build();
    public static final TclServerCommand GET_NONRC_PORT = TclCommandBuilder.newBuilder("getnonrcport").build();
    public static final TclServerCommand GET_HOST_SET = TclCommandBuilder.newBuilder("gethostset").build();
    public static final TclServerCommand GET_VV_SET = TclCommandBuilder.newBuilder("getvvset").build();
    public static final TclServerCommand GET_VV_SET_SUMMARY = TclCommandBuilder.newBuilder("getvvset").parameter("-summary").build();
    public static final TclServerCommand GET_SPARE_CH = TclCommandBuilder.newBuilder("getspare").build();
    public static final TclServerCommand GET_TEMPLATE = TclCommandBuilder.newBuilder("gettempl").build();
    /**
     * Three getrsv fields follow that differ only in their single parameter value: none, scsi2 or
     * scsi3.
     */
    public static final TclServerCommand GET_SCSI_RSRV = TclCommandBuilder.newBuilder("getrsv").parameter("none").build();
    public static final TclServerCommand GET_SCSI2_RSRV = TclCommandBuilder.newBuilder("getrsv").parameter("scsi2").build();
    public static final TclServerCommand GET_SCSI3_RSRV = TclCommandBuilder.newBuilder("getrsv").parameter("scsi3").build();
    public static final TclServerCommand GET_DOMAIN = TclCommandBuilder.newBuilder("getdomain").build();
    public static final TclServerCommand GET_DOMAIN_SET = TclCommandBuilder.newBuilder("getdomainset").build();
    public static final TclServerCommand GET_USERCONN = TclCommandBuilder.newBuilder("getuserconn").build();
    public static final TclServerCommand GET_STAT_LINK = TclCommandBuilder.newBuilder("getstatlink").build();
    /**
     * Builds getstatcmp without parameters. The enum's GET_STAT_VV_CMP builds the same name with
     * -v.
     */
    public static final TclServerCommand GET_STAT_NODES_CMP = TclCommandBuilder.newBuilder("getstatcmp").build();
    public static final TclServerCommand GET_STAT_CPU = TclCommandBuilder.newBuilder("getstatcpu").build();
    public static final TclServerCommand GET_STAT_CPU_MEM = TclCommandBuilder.newBuilder("getstatcpumem").build();
    public static final TclServerCommand GET_SCHEDULE = TclCommandBuilder.newBuilder("getsched").build();
    public static final TclServerCommand GET_STAT_RCOPY = TclCommandBuilder.newBuilder("getstatrcopy").build();
    public static final TclServerCommand GET_AO_CFG = TclCommandBuilder.newBuilder("getaocfg").build();
    public static final TclServerCommand GET_AUTH_PARAMS = TclCommandBuilder.newBuilder("getauthparam").build();
    public static final TclServerCommand CLEAR_AUTH_PARAMS = TclCommandBuilder.newBuilder("setauthparam").parameter("-clearall").build();
    public static final TclServerCommand GET_DATE = TclCommandBuilder.newBuilder("getdate").build();
    /**
     * Adds -all to getld. The enum's GET_LD keeps the bare name as a builder that callers can
     * extend with their own arguments.
     */
    public static final TclServerCommand GET_LD_ALL = TclCommandBuilder.newBuilder("getld").parameter("-all").build();
    public static final TclServerCommand GET_FLASHCACHE_ALL = TclCommandBuilder.newBuilder("getflashcache").parameter("-all").build();
    /**
     * Repeats -all from GET_FLASHCACHE_ALL and chains -enabled after it, in that order.
     */
    public static final TclServerCommand GET_FLASHCACHE_ENABLED = TclCommandBuilder.newBuilder("getflashcache").parameter("-all").parameter("-enabled").build();
    public static final TclServerCommand REMOVE_FLASHCACHE = TclCommandBuilder.newBuilder("removeflashcache").build();
    public static final TclServerCommand GET_MAX_FLASHCACHE_SIZE = TclCommandBuilder.newBuilder("getmaxflashcachesize").build();
    public static final TclServerCommand PAUSE_SCHEDULE = TclCommandBuilder.newBuilder("pausesched").parameter("all").build();
    public static final TclServerCommand RESUME_SCHEDULE = TclCommandBuilder.newBuilder("resumesched").parameter("all").build();
    public static final TclServerCommand START_RCOPY = TclCommandBuilder.newBuilder("startrcopy").build();
    public static final TclServerCommand GET_SNMP_MGR = TclCommandBuilder.newBuilder("getsnmpmgr").build();
    public static final TclServerCommand GET_SNMP_R_PSWD = TclCommandBuilder.newBuilder("getsnmppw").parameter("-r").build();
    public static final TclServerCommand GET_SNMP_W_PSWD = TclCommandBuilder.newBuilder("getsnmppw").parameter("-w").build();
    public static final TclServerCommand GET_SNMP_RW_PSWD = TclCommandBuilder.newBuilder("getsnmppw").parameter("-rw").build();
    public static final TclServerCommand START_RESCAN = TclCommandBuilder.newBuilder("setrescan").parameter("-force").build();
    /**
     * Uses the two-argument newBuilder overload, passing 120000 as the second argument. Most
     * fields here use the one-argument form.
     */
    public static final TclServerCommand GET_NODE = TclCommandBuilder.newBuilder("getnode", 120000).build();
    public static final TclServerCommand GET_BATTERY = TclCommandBuilder.newBuilder("getbattery").build();
    public static final TclServerCommand GET_BATTERY_LOG = TclCommandBuilder.newBuilder("getbattery").parameter("-log").build();

    public static final TclServerCommand GET_FS_FPG = TclCommandBuilder.newBuilder("getfpg").build();
    public static final TclServerCommand GET_FS_VFS = TclCommandBuilder.newBuilder("getvfs").parameter("-d").build();
    public static final TclServerCommand GET_FS_STORE = TclCommandBuilder.newBuilder("getfstore").build();
    public static final TclServerCommand GET_FS_SHARE_NFS = TclCommandBuilder.newBuilder("getfshare").parameter("nfs").build();
    public static final TclServerCommand GET_FS_SHARE_SMB = TclCommandBuilder.newBuilder("getfshare").parameter("smb").build();
    public static final TclServerCommand GET_FS_SHARE_OBJ = TclCommandBuilder.newBuilder("getfshare").parameter("obj").build();
    public static final TclServerCommand GET_FS_SHARE_FTP = TclCommandBuilder.newBuilder("getfshare").parameter("ftp").build();
    public static final TclServerCommand GET_FS_GROUP = TclCommandBuilder.newBuilder("getfsgroup").build();
    public static final TclServerCommand GET_FS_USER = TclCommandBuilder.newBuilder("getfsuser").build();
    public static final TclServerCommand GET_FS_SNAP = TclCommandBuilder.newBuilder("getfsnap").build();
    public static final TclServerCommand GET_FS_AV = TclCommandBuilder.newBuilder("getfsav").build();
    public static final TclServerCommand GET_FS_AV_POLICY = TclCommandBuilder.newBuilder("getfsav").parameter("pol").build();
    public static final TclServerCommand GET_FS_AV_STATUS = TclCommandBuilder.newBuilder("getfsav").parameter("svc").build();
    public static final TclServerCommand UPDATE_FS_AV = TclCommandBuilder.newBuilder("startfsav").parameter("update").build();
    public static final TclServerCommand START_FS_AV = TclCommandBuilder.newBuilder("startfsav").parameter("svc").build();
    public static final TclServerCommand STOP_FS_AV = TclCommandBuilder.newBuilder("stopfsav").parameter("svc").build();
    public static final TclServerCommand GET_FS_QUOTA = TclCommandBuilder.newBuilder("getfsquota").build();
    public static final TclServerCommand GET_FS_ROUTE = TclCommandBuilder.newBuilder("getfsroute").build();
    public static final TclServerCommand GET_FS_ARCHIVE_POLICY = TclCommandBuilder.newBuilder("getfsarchive").parameter("pol").build();
    public static final TclServerCommand GET_FS_FAA_SMB = TclCommandBuilder.newBuilder("getfsaudit").parameter("smb").build();
    public static final TclServerCommand GET_FS_FAA_POL = TclCommandBuilder.newBuilder("getfsaudit").parameter("pol").build();
    public static final TclServerCommand GET_FS_USERMAP_GLOBAL = TclCommandBuilder.newBuilder("getfs").parameter("-usermap").build();
    public static final TclServerCommand GET_FS_USERMAP_FILE = TclCommandBuilder.newBuilder("getfs").parameter("-usermap").parameter("-exportconf").build();
    public static final TclServerCommand GET_FS_NODE = TclCommandBuilder.newBuilder("getfsnode").build();
    public static final TclServerCommand GET_FS = TclCommandBuilder.newBuilder("getfs").build();
    public static final TclServerCommand GET_FS_FEATURES = TclCommandBuilder.newBuilder("getfs").parameter("-features").build();
    public static final TclServerCommand GET_TARGET = TclCommandBuilder.newBuilder("gettarget").build();

    /**
     * nolog(true) is set on exactly three fields in this class: GET_RCOPY_TARGETS_NOLOG, this one
     * and GET_SR_ALERT.
     */
    public static final TclServerCommand GET_SR_INFO = TclCommandBuilder.newBuilder("getsrinfo").nolog(true).build();

    public static final TclServerCommand GET_FED = TclCommandBuilder.newBuilder("getfed").build();
    public static final TclServerCommand GET_PEER = TclCommandBuilder.newBuilder("getpeer").build();
    public static final TclServerCommand REMOVE_FED = TclCommandBuilder.newBuilder("removefed").build();
    /**
     * Chains a plain -matchbulkobjs parameter, then uses the two-argument parameter overload for
     * -filter with the value bulkvv=1. This is the only field here that passes a name and a value
     * in one parameter call.
     */
    public static final TclServerCommand GET_VVOL_DETAILS = TclCommandBuilder.newBuilder("getvv").parameter("-matchbulkobjs").parameter("-filter", "bulkvv=1").build();

    /**
     * Passes checkupgrade_checkpersistentports and then 0 as two ordered parameters to the
     * checkupgrade command.
     */
    public static final TclServerCommand CHECK_PERSISTENT_PORTS = TclCommandBuilder.newBuilder("checkupgrade").parameter("checkupgrade_checkpersistentports").parameter("0").build();

    // WSAPI, VASA and CIM services; the stop commands are sent with the force parameter.
    public static final TclServerCommand GET_WSAPI = TclCommandBuilder.newBuilder("getwsapi").build();
    /**
     * forceParameter(true) appears on no field in this class other than the three stop commands in
     * this group. The get and start fields are built without it.
     */
    public static final TclServerCommand STOP_WSAPI = TclCommandBuilder.newBuilder("stopwsapi").forceParameter(true).build();
    public static final TclServerCommand START_WSAPI =  TclCommandBuilder.newBuilder("startwsapi").build();
    public static final TclServerCommand GET_VASA = TclCommandBuilder.newBuilder("getvasa").build();
    public static final TclServerCommand STOP_VASA = TclCommandBuilder.newBuilder("stopvasa").forceParameter(true).build();
    public static final TclServerCommand START_VASA = TclCommandBuilder.newBuilder("startvasa").build();
    public static final TclServerCommand GET_CIM = TclCommandBuilder.newBuilder("getcim").build();
    public static final TclServerCommand STOP_CIM = TclCommandBuilder.newBuilder("stopcim").forceParameter(true).build();
    public static final TclServerCommand START_CIM = TclCommandBuilder.newBuilder("startcim").build();

    public static final TclServerCommand GET_STRONG_PSWD = TclCommandBuilder.newBuilder("recovery_auth_status").build();

    public static final TclServerCommand GET_ADMITHW_STATUS = TclCommandBuilder.newBuilder("admithw_status").build();
    /**
     * This is the second two-argument newBuilder call, here with 7200000. GET_ADMITHW_STATUS just
     * above uses the one-argument form.
     */
    public static final TclServerCommand ADMITHW_ALL = TclCommandBuilder.newBuilder("admithw_doitall", 7200000).build();

    //      Network changes
    public static final TclServerCommand SET_NET_FINISH = TclCommandBuilder.newBuilder("setnetchanges_finish", (int) TimeUnit.SECONDS.toMillis(30)).parameter("-f").build();
    /**
     * SET_NET_FINISH just above is the third two-argument newBuilder call. Its second argument
     * comes from TimeUnit.SECONDS.toMillis(30), which returns the long 30000 and is cast to int.
     * SET_NET_ABORT uses the one-argument form with no parameters.
     */
    public static final TclServerCommand SET_NET_ABORT = TclCommandBuilder.newBuilder("setnetchanges_abort").build();
    /**
     * Passes -clear followed by none as two ordered parameters. The enum's SET_NET_NTP_ADD keeps
     * setnetntp with -add as a builder, so further arguments can be chained onto it.
     */
    public static final TclServerCommand SET_NET_NTP_CLEAR = TclCommandBuilder.newBuilder("setnetntp").parameter("-clear").parameter("none").build();
    public static final TclServerCommand GET_ZONE = TclCommandBuilder.newBuilder("gettzone").build();
    public static final TclServerCommand GET_QOS = TclCommandBuilder.newBuilder("getqos").build();


    /* Sends "getsralertcrit all" to the managed system and gets back
    the list of SR events present on it; used for polling.
    */
    public static final TclServerCommand GET_SR_ALERT = TclCommandBuilder.newBuilder("getsralertcrit").parameter("all").nolog(true).build();
    /**
     * Builds controlencryption with the checkekm parameter. No other field in this class uses the
     * controlencryption name.
     */
    public static final TclServerCommand CHECK_EKM = TclCommandBuilder.newBuilder("controlencryption").parameter("checkekm").build();

    /**
     * Builds the same getminpasswordlen command as the enum's GET_MIN_PSWD_LEN, but as a finished
     * command rather than a builder that callers could extend.
     */
    public static final TclServerCommand GET_PASSWORD_LENGTH = TclCommandBuilder.newBuilder("getminpasswordlen").build();
}
