/*
 * StandInArray: a STAND-IN for the storage array, for runs and tests only.
 *
 * The array is a device; it is not rebuilt. This plain class plays its command server just far
 * enough for the library's own code to connect and run its jobs: it listens on a loopback port
 * (a setting), takes many connections at once (one thread each), and speaks the line protocol the
 * library expects (greeting, login, one command per line, answers "<status> <Tcl list>" with
 * balanced braces, "goodbye"). It hands out its own interface map (gettpdinterface) and answers
 * every query from what it holds in memory: volumes, CPGs, hosts, exports (vluns), sets, domains,
 * users, tasks ... A create shows up at the next poll, a remove is gone. A command it does not
 * know gets an error line "1 {...}". Each change it is told logs an event (XML, as the event pull
 * getlog_wait hands it out after -last_event); updatesnapspace starts a task that stays active
 * until canceltask; {createalert <msgcode> <text>} (the stand-in's own command) raises an alert as
 * the array itself would, for setalert/removealert to act on.
 *
 * The other areas of commands are played by the classes beside it (StandInArea): hardware and
 * services, accounts, provisioning, tasks and schedules, statistics (with the statistics socket on
 * port 5783 of its own address), remote copy, file services, upgrade, federation. It licenses no
 * feature until a test's own {setstandinlicense <getlicInd field> ...} turns one on, and refuses
 * the commands of a feature it has not licensed (LICENCE_OF) before its areas see them.
 *
 * Started for secure use (start(address, port, user, password, true)), its port 5783 speaks TLS, as the array's
 * secure data port, with a self-signed certificate it makes at start (the library validates it, or refuses it).
 *
 * What it does not do: no real storage or data movement, no tasks that run by themselves but a due schedule's, run when tasks or schedules are read (a task
 * the array would run for a while is done at once or stays active until cancelled).
 *
 * Start: java com.zennoro.inform.stubs.StandInArray [port]   (or -Dstandin.port=N; 0 = any free
 * port; -Dstandin.user / -Dstandin.password set the one account it accepts, default admin/admin).
 * Tests start it with StandInArray.start(0, user, password) and may change it behind the
 * library's back with execute("{command ...}").
 */
package com.zennoro.inform.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class StandInArray implements AutoCloseable {

    /** Version the stand-in reports at start (must be above what the library refuses). */
    static final String VERSION = "3.3.1.648";
    static final String WWN = "2FF70002AC0192A8";
    /** Size of each of the stand-in's (NL) disks, in MiB. */
    static final long DISK_MIB = 1048576;
    /** "No such object" in an id field (gettpdconstant nodsk): a base volume's parent, child, copy-of. */
    static final String NO_ID = "65535";
    /** The longest password the stand-in takes (gettpdconstant max_passwd_txt_len). */
    static final int MAX_PASSWORD = 31;
    /** The length of a password as it stores it, a SHA-256 digest in hex (StandInAccounts; max_passwd_len). */
    static final int MAX_STORED_PASSWORD = 64;

    /**
     * Interface map handed out by gettpdinterface: one line per interface, fields in answer order.
     * "f[a/b]" gives f an index and its inner list fields "f,a" = 0, "f,b" = 1; "=f[a/b]" gives only
     * the inner fields. Field names follow the library's reads and its mapping file.
     */
    private static final String INTERFACES = """
        getsysInd: id name sernum systemmodel quadport timezone syspcfg manufacturer model partnumber serialnumber ipaddress fcnetipaddress uptime chunksize eos wwn domain titan supportsstr wrtbacksinglenodeactive ismimicker connectionalive connectionerror eventsalive disconnecting location owner contact comment capacity sysparms fanList
        getcapacityInd: total failed unavailable
        getstatpdInd: id name domain ticksatreset ticksatread tickssincebusy read[operations/bytes/errors/ticks] write[operations/bytes/errors/ticks]
        getwsapiInd: id name domain servicestate serverstate httpport httpsport httpstate httpsstate sessiontimeout sessionsinuse wsapiversion
        getcimInd: id name domain servicestate cimpolicy httpport httpstate httpsport httpsstate slpport slpstate cimstate cimversion
        getsysencryptionstatusInd: id name domain darstate darlicensed encryptionenabled backupsaved nonsedcount faileddiskcount fipsmode keylocation
        getversionInd: name version internal_version patches is_tpd_version showlevel
        getpdInd: id name wwn pos[cageid/mag/diskpos] lastpos devtypeInt inq[devspeed] domain manufacturer model rawsize consumablesize
        gettypesxlatInd: vvstate hajbod vlmtype multipath_type fpm_policy rbac_rights set_type qos_target_type aocfg_mode devtype port_devconn port_cfgmode port_conntype port_state port_mode task_type mcu_state =type[id/longDescr/shortDescr]
        gettypesmapInd: devtype =map[type_sysmgr/type_ui]
        getrightsdescriptionInd: id description
        checkupgradeInd: name testreturn teststart testend retrywaitsecs totalwaitsecs testtext
        getroleInd: id name actual_priv effective_priv domain_priv role_description
        getrightsInd: role_name rightsIdList
        getpermcodesInd: command permission rbacright
        getuserconnInd: pid name ipaddress client connecttime secure appname appversion apphost timedout current clientname id domain role
        userroleInd: name
        gethostpersonalistInd: name id domain
        gethostos2personalistInd: hostosname personaid name id domain
        getldsettingsInd: id name domain
        getlogwaitInd: lastid[seq/nodeid/time] format evlist
        getalerttopInd: token alerts
        getvvInd: id name domain overallStateInt started master replicant replicant2 isRO isBaseTP isSnapDynamic isMultiSpace isSnapshotDisable isPeer prnt physprnt roch rwch copyofid wwn isPolStaless isPolOnehost isPolSystem isPolTpbzero isPolZeroPageDetect isPolNoCache policies cpgid usrcpgid snp_cpg_name usr_cpg_name awarn alimit awarn2 alimit2 creatimeSecs retentimeSecs expiretimeSecs spacecalctimeSecs comment failedStatesInt degradedStatesInt additionalStatesInt admsz admszr snapsz snapszr usrsz usrszr virtualsz virtualszr geom_spt geom_hpc geom_ssz tptype tdvv isTpvvCompr blocksize vvstate
        getcpgInd: id name domain cpgstate failedStatesInt degradedStatesInt additionalStatesInt aocfgid usr sa sd usrcnt sacnt sdcnt svcnt shdvcnt warnp virtualsz freesz freeszr totusedsz privatesz privateszr sharedsz sharedszr sagrow sdgrow saalert sdalert satotal satotalr saused sausedr sdtotal sdtotalr sdused sdusedr usrtotal usrtotalr usrused usrusedr lddata_sa lddata_sd over_ratio data_red_ratio dds_type tdvvddcsz tdvvddssz tdvvwrtsz compr_num_sd compr_num_tte
        getcpgrowInd: gwarn glimit gsize gpoint gargs
        getcpgalertInd: warnpostSecs limitpostSecs failpostSecs wpercpostSecs
        lddataInd: raid setsize rowsize stepsize devtypeInt devspeed avail cfgavail
        getldInd: id name domain
        gethostInd: id name domain persona uareplun initchapenabled initchapname targetchapenabled targetchapname location ipaddress os model contact comment ha[hostid] agent agentos architecture osversion ospatch ip multipathsoftware multipathsoftwareversion clustersoftware clustersoftwareversion clusterid clustername lastupdate pstart
        gethostpathInd: type name hostwwn iscsiname ipaddress port id domain
        getvlunInd: lun vname hname domain typeInt port hwwn vwwn overallStateInt multipathTypeInt failedpathTypeInt failedpathintervalSec porttypeInt hostdevicename vsize
        getsetInd: id name type domain comment members
        getdomainInd: id name domain createdate createdby comments maxvolumeretention
        getuserInd: id name domain password domainpriv[domainid/role]
        gettaskInd: id name typeInt detail user done cancelled errorid err errid phase maxphase step maxstep system remotecopy peermotion provisioning starttime endtime start_timeSecs finish_timeSecs domain
        getsralertcritInd: id name domain type comment frequency severity condition selection enabled count
        getsrInd: infol data count
        getalertInd: id name domain state count lasttime msgcode catalogkey service application customercorrectiveaction servicecorrectiveaction event
        geteventlogInd: id nodeid timesecs seq severity type message componentsshort
        getlicInd: id name domain version serial nodes raw virtcopyenabled remotecopyenabled peermotionenabled onlineimportenabled storagefederationenabled thinprovenabled thinconvenabled domainsenabled dynoptenabled virtlockenabled aoenabled srenabled qosenabled darencryptionenabled fileenabled diskcountlimit features
        desclicInd: name expdate
        getnetInd: iplist ntp_server
        getnetIPInd: ipaddr netmask conn speed autoneg
        """;

    /** The feature names a licence lists (desclicInd) and its refusals name, of the getlicInd fields. */
    private static final Map<String, String> FEATURE_NAMES = Map.ofEntries(
            Map.entry("virtcopyenabled", "Virtual Copy"), Map.entry("remotecopyenabled", "Remote Copy"),
            Map.entry("peermotionenabled", "Peer Motion"), Map.entry("onlineimportenabled", "Online Import"),
            Map.entry("storagefederationenabled", "Storage Federation"),
            Map.entry("thinprovenabled", "Thin Provisioning"), Map.entry("thinconvenabled", "Thin Conversion"),
            Map.entry("domainsenabled", "Domains"), Map.entry("dynoptenabled", "Dynamic Optimization"),
            Map.entry("virtlockenabled", "Virtual Lock"), Map.entry("aoenabled", "Adaptive Optimization"),
            Map.entry("srenabled", "System Reporter"), Map.entry("qosenabled", "Quality of Service"),
            Map.entry("darencryptionenabled", "Data Encryption"), Map.entry("fileenabled", "File Services"));

    /**
     * The commands each licence field gates, one line a field ("a|b": either field will do): "command" or
     * "command/word", the latter when the command carries that option, flag or word (it comes before the command's
     * own entry; "-" frees it). The array refuses a gated command while its licence lacks the feature.
     */
    private static final Map<String, String> LICENCE_OF = new HashMap<>();

    static {
        for (String line : """
            virtcopyenabled: createsv creategroupsv promotesv
            remotecopyenabled: startrcopy stoprcopy creatercopytarget setrcopytarget removercopytarget admitrcopylink
                dismissrcopylink creatercopygroup setrcopygroup removercopygroup startrcopygroup stoprcopygroup
                syncrcopy admitrcopytarget dismissrcopytarget admitrcopyvv dismissrcopyvv
            thinprovenabled: createtpvv
            domainsenabled: createdomain
            dynoptenabled: tunevv tunetpvv tunealdvv
            thinconvenabled: tunevv/-tpvv tunevv/-tdvv tunevv/-full
            virtlockenabled: createvv/-retain createtpvv/-retain createsv/-retain creategroupsv/-retain setvv/-retain
            peermotionenabled|storagefederationenabled: createfed joinfed setfed removefed
            peermotionenabled|onlineimportenabled|storagefederationenabled: admitvv importvv
            aoenabled: createaocfg setaocfg startao
            srenabled: createsralertcrit setsralertcrit removesralertcrit controlsr getsrinfo getsrstatpd getsrhistpd
                getsrstatld getsrhistld getsrstatport getsrhistport getsrstatvlun getsrhistvlun getsrstatcpu getsrsysspace
                getsrcpgspace getsrrgiodensity getsraomoves getsrldspace getsrpdspace getsrvvspace getsrstatcache
                getsrstatcmp getsrstatqos getsrstatrcopy getsrstatrcvv getsrstatfscpu getsrstatfsfpg getsrstatfsmem
                getsrstatfsnet getsrstatfsnfs getsrstatfssmb
            qosenabled: setqos
            darencryptionenabled: controlencryption
            -: controlencryption/STATUS
            fileenabled: setfs startfs stopfs createfpg setfpg growfpg removefpg createvfs setvfs removevfs createfsip
                setfsip removefsip createfstore setfstore removefstore createfshare setfshare removefshare createfsuser
                setfsuser removefsuser createfsgroup setfsgroup removefsgroup createfsnap removefsnap startfsnapclean
                stopfsnapclean createfsroute editfsroute setfsroute deletefsroute removefsroute setfsquota startfsav
                stopfsav setfsav startfsarchive setfsarchive setfsaudit
            """.replace("\n    ", " ").split("\n")) {
            String[] fieldCommands = line.split(":");
            for (String command : fieldCommands[1].trim().split("\\s+")) {
                LICENCE_OF.put(command, fieldCommands[0].trim());
            }
        }
    }

    /** Query commands answered from a table: command -> table (and whether its answer wraps). */
    private static final Map<String, String> QUERY_TABLE = Map.ofEntries(
            Map.entry("getvv", "vv"), Map.entry("getcpg", "cpg"), Map.entry("gethost", "host"),
            Map.entry("getvlun", "vlun"), Map.entry("getvvset", "vvset"), Map.entry("gethostset", "hostset"),
            Map.entry("getdomain", "domain"), Map.entry("getuser", "user"), Map.entry("gettask", "task"),
            Map.entry("getpd", "pd"), Map.entry("getsralertcrit", "sralertcrit"),
            Map.entry("gethostpersonalist", "persona"), Map.entry("gethostos2personalist", "ospersona"),
            Map.entry("getrole", "role"), Map.entry("getdomainset", "domainset"));

    /** Queries of kinds the stand-in holds none of: they answer an empty list. */
    private static final Set<String> EMPTY_QUERIES = Set.of("getvvcpg", "gettempl", "getsched", "getvvolsc",
            "getvvolvm", "getfed", "getld", "getqos", "getaocfg", "getflashcache",
            "getrcopy", "getsnmpmgr", "getvvmap", "getcpld", "getldmap", "gettarget", "getnode", "getcage", "getport",
            "getrcfc", "getportfcoe", "getiscsiport", "getiscsivlans", "getrcport", "getnonrcport",
            "getbattery", "gettzone", "getsnmppw");

    /** The interface each table answers in. */
    private static final Map<String, String> TABLE_IFC = Map.ofEntries(
            Map.entry("vv", "getvvInd"), Map.entry("cpg", "getcpgInd"), Map.entry("host", "gethostInd"),
            Map.entry("vlun", "getvlunInd"), Map.entry("vvset", "getsetInd"), Map.entry("hostset", "getsetInd"),
            Map.entry("domain", "getdomainInd"), Map.entry("user", "getuserInd"), Map.entry("task", "gettaskInd"),
            Map.entry("pd", "getpdInd"), Map.entry("sralertcrit", "getsralertcritInd"),
            Map.entry("persona", "gethostpersonalistInd"), Map.entry("ospersona", "gethostos2personalistInd"),
            Map.entry("role", "getroleInd"), Map.entry("rightsdescr", "getrightsdescriptionInd"),
            Map.entry("domainset", "getsetInd"));

    /** The event component type of each table's changes (the others' changes log no event). */
    private static final Map<String, String> COMP_TYPES = new HashMap<>(Map.of("vv", "comp_sw_vv", "host", "comp_sw_host",
            "vlun", "comp_sw_vlun", "cpg", "comp_sw_cp", "vvset", "comp_sw_objset", "hostset", "comp_sw_objset",
            "domain", "comp_sw_domain", "user", "comp_sw_user", "task", "comp_sw_task", "alert", "comp_sw_alert"));

    static {
        COMP_TYPES.put("sralertcrit", "comp_sw_misc"); // threshold alerts: a type the library reads and leaves alone
        COMP_TYPES.put("sched", "comp_sw_scheduler");
    }

    /** Options that take no value (all others take the next word). */
    private static final Set<String> FLAGS = Set.of("-tdvv", "-compr", "-tpvv", "-iscsi", "-f", "-ovrd", "-novcn",
            "-add", "-adddomain", "-alltasks", "-allalerts", "-acknowledge", "-markfixed", "-marknew", "-verbose",
            "-all", "-nopsbat", "-desc", "-summary", "-statonly", "-api", "-d", "-matchbulkobjs", "-readonly", "-rcp");

    /** The array's permission codes (every one open to every role) and its schedulable commands. */
    static final List<String> COMMANDS = List.of("""
        addsnmpmgr admitrcopylink admitrcopyvv admitvv canceltask checkpassword checkvv compactcpg
        controlencryption controliscsiport controlport controlport_rcip_ping controlsr createald createaldvv
        createaocfg createcpg createdomain createdomainset createfed createflashcache createfpg
        createfsgroup createfshare createfsip createfsnap createfsroute createfstore createfsuser
        creategroupsv creategroupvvcopy createhost createhostset creatercopygroup creatercopytarget
        createsched createsralertcrit createsv createtemplate createtpvv createuser createvfs createvlun
        createvv createvvcopy createvvset deletefsroute dismissrcopylink dismissrcopyvv domainset_annotate
        editfsroute getminpasswordlen getspace getsrrgiodensity growfpg growvv hostset_annotate importvv
        joinfed locatecage locatenode locatesys movetodomain password_checkany password_checkown
        password_setany password_setown pausesched promotesv promotevvcopy removealert removeaocfg removecpg
        removedomain removedomainset removeeventlog removefed removeflashcache removefpg removefsgroup
        removefshare removefsip removefsnap removefstore removefsuser removehost removehostset removeld
        removercopygroup removercopytarget removesched removesnmpmgr removesralertcrit removetask
        removetemplate removeuser removeuserconn removevfs removevlun removevv removevvset resumesched
        sched_setany sched_setown setalert setaocfg setauthparam setbattery setcage setcim setcpg setdomain
        setdomainset setfed setflashcache setfpg setfs setfsarchive setfsav setfsgroup setfshare setfsip
        setfsquota setfstore setfsuser sethost sethostset setlic setminpasswordlen setnode setpassword
        setqos setrcaddr setrcopygroup setrcopytarget setsched setsnmpmgr setsnmppw setsralertcrit setsys
        settask setuser setvfs setvv setvvset setwsapi startao startcim startfs startfsarchive startfsav
        startfsnapclean startprog startrcopy startrcopygroup startvasa startwsapi stopcim stopfs stopfsav
        stopfsnapclean stoprcopy stoprcopygroup stopvasa stopwsapi sv_remove sv_set syncrcopy tunealdvv
        tunesys tunetpvv tunevv updatesnapspace user_setany user_setown vvcopy_remove vvcopy_set
        vvset_annotate getschedcommands
        """.trim().split("\\s+"));

    final Map<String, Map<String, Integer>> interfaces = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    final Map<String, AtomicInteger> ids = new HashMap<>();
    final Map<String, String> sys = new HashMap<>();
    final Map<String, Map<String, String>> services = new HashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    /** Log of the last upgrade check run (checkupgrade), null before the first. */
    String checkLog;
    private final AtomicInteger pids = new AtomicInteger(4000);
    private final String user;
    final String password;
    private final ServerSocket server;
    final long startSecs = System.currentTimeMillis() / 1000;
    /** Features the stand-in reports licensed (getlicInd fields); none until a test's own call turns one on. */
    private final Set<String> licensed = new java.util.HashSet<>();
    /**
     * The areas of commands beside the stand-in's own, each in its own class; a command goes to the first area
     * that answers it (non-null), else to the stand-in's own commands.
     */
    private final List<StandInArea> areas = List.of(new StandInHardware(this), new StandInAccounts(this),
            new StandInProvisioning(this), new StandInTasks(this), new StandInStatistics(this),
            new StandInReplication(this), new StandInFileServices(this), new StandInUpgrade(this),
            new StandInFederation(this));
    /** Options that take no value: the stand-in's own and its areas'. */
    private final Set<String> flags = new java.util.HashSet<>(FLAGS);
    /** The loopback address it listens on. */
    final InetAddress address;
    /** TLS of the secure data port (5783) with the stand-in's self-signed certificate; null unless started secure. */
    final SSLContext tls;

    public static void main(final String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 0);
        StandInArray array = start(port, System.getProperty("standin.user", "admin"),
                System.getProperty("standin.password", "admin"));
        System.out.println("StandInArray listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + array.getPort());
        try {
            new java.util.concurrent.CountDownLatch(1).await(); // serve until the process is stopped
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a stand-in on the loopback port given (0 = any free one). */
    public static StandInArray start(final int port, final String user, final String password) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port, user, password);
    }

    /**
     * Starts a stand-in on a loopback address of its own (127.0.0.N) and port, for a second array beside the first:
     * its name, WWN, serial and system id take N (standin<N>, ...A8+N, 1699999-N and its last five digits), so the
     * library tells the two apart.
     */
    public static StandInArray start(final InetAddress address, final int port, final String user,
            final String password) throws IOException {
        return start(address, port, user, password, false);
    }

    /** As above; secure: its port 5783 speaks TLS, as the array's secure data port (see tls). */
    public static StandInArray start(final InetAddress address, final int port, final String user,
            final String password, final boolean secure) throws IOException {
        return new StandInArray(address, port, user, password, secure);
    }

    private StandInArray(final InetAddress address, final int port, final String user, final String password,
            final boolean secure) throws IOException {
        this.user = user;
        this.password = password;
        this.address = address;
        this.tls = secure ? selfSigned(address) : null;
        loadInterfaces();
        seed();
        int n = address.getAddress()[address.getAddress().length - 1] & 0xff;
        if (!address.equals(InetAddress.getLoopbackAddress())) {
            sys.put("name", "standin" + n);
            sys.put("wwn", WWN.substring(0, 14) + String.format("%02X", (0xA8 + n) & 0xff));
            sys.put("sernum", String.valueOf(1699999 - n));
            sys.put("serialnumber", sys.get("sernum"));
            sys.put("id", sys.get("sernum").substring(2)); // the system id: the serial's last five digits
        }
        for (StandInArea area : areas) {
            area.seed();
            flags.addAll(area.flags());
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(address, port), 50);
        Thread acceptor = new Thread(this::acceptLoop, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A TLS context whose key is a new RSA key with a self-signed certificate (CN: the address), valid for ten years. */
    private static SSLContext selfSigned(final InetAddress address) throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair key = generator.generateKeyPair();
            X500Principal name = new X500Principal("CN=" + address.getHostAddress());
            long now = System.currentTimeMillis();
            Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(name,
                    BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 3650 * 86400000L), name,
                    key.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null);
            store.setKeyEntry("standin", key.getPrivate(), "standin".toCharArray(), new Certificate[] {cert});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | OperatorCreationException ex) {
            throw new IOException("No TLS for the stand-in: " + ex.getMessage(), ex);
        }
    }

    /** Runs one command as a logged-in client would (to change the array behind the library's back). */
    public String execute(final String command) {
        Session session = new Session(0, "-");
        session.user = user;
        session.loggedIn = true;
        return answer(session, words(command));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (StandInArea area : areas) {
            area.close();
        }
        synchronized (this) { // a stopped array drops the connections it still has
            for (Session s : new ArrayList<>(sessions)) {
                s.socket.close();
            }
        }
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                return;
            }
        }
    }

    /** One client: greeting, then one command per line (braces balanced) and one answer each. */
    void serve(final Socket socket) {
        Session session = new Session(pids.incrementAndGet(), socket.getInetAddress().getHostAddress());
        session.socket = socket;
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            out.write("0 {ready}\n");
            out.flush();
            String command;
            while ((command = readCommand(in)) != null) {
                List<String> words = words(command);
                if (words.isEmpty()) {
                    continue;
                }
                if (words.get(0).equals("goodbye")) {
                    break;
                }
                if (words.get(0).equals("getlog_wait")) {
                    pause(); // the array holds the event pull until it has events; this one has none
                }
                String answer = answer(session, words);
                while (System.currentTimeMillis() < session.answerAt) {
                    pause(); // a long command (an online update's start) answers when done, the others go on meanwhile
                }
                out.write(answer + "\n");
                out.flush();
            }
        } catch (IOException ex) {
            // client went away
        } finally {
            synchronized (this) {
                sessions.remove(session);
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private static String readCommand(final BufferedReader in) throws IOException {
        StringBuilder buf = new StringBuilder();
        int depth = 0;
        String line;
        while ((line = in.readLine()) != null) {
            buf.append(buf.length() > 0 ? "\n" : "").append(line);
            depth += depth(line);
            if (depth <= 0) {
                return buf.toString();
            }
        }
        return buf.length() > 0 ? buf.toString() : null;
    }

    private static int depth(final String text) {
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            }
        }
        return depth;
    }

    /** A command line is either a bare name or one braced list: "{name arg ...}". */
    static List<String> words(final String command) {
        List<String> list = parse(command.trim());
        if (list.size() == 1 && command.trim().startsWith("{")) {
            list = parse(list.get(0));
        }
        return list;
    }

    private synchronized String answer(final Session session, final List<String> words) {
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        if (!session.loggedIn) {
            return login(session, words);
        }
        try {
            return dispatch(session, name, new Args(args, flags));
        } catch (RuntimeException ex) {
            return "1 " + braced(ex.getMessage() == null ? ex.toString() : ex.getMessage());
        }
    }

    /** Login: "{user pass clear [{app} version host]}"; OK answer is "{user 0 {{domainId permission}}}". */
    private String login(final Session session, final List<String> words) {
        if (words.size() < 2 || !words.get(0).equals(user) || !words.get(1).equals(password)) {
            return "1 {Invalid user name or password}";
        }
        session.loggedIn = true;
        session.user = user;
        session.client = words.size() > 3 ? words.get(3) : "-";
        sessions.add(session);
        return "0 {" + word(user) + " 0 {{0 8}}}";
    }

    // ---------------------------------------------------------------- commands

    private String dispatch(final Session session, final String name, final Args a) {
        String refused = unlicensed(name, a);
        if (refused != null) {
            return refused;
        }
        for (StandInArea area : areas) {
            String answer = area.answer(session, name, a);
            if (answer != null) {
                return answer;
            }
        }
        switch (name) {
            case "gettpdinterface":
                return ok(interfaceMap());
            case "gettpdconstant":
                return ok("{nodsk " + NO_ID + "} {nonode 255} {nodiskpos 255} {nojbod 255} {nohost 65535} {dblk_sz 512}"
                        + " {chsize_mb 1024} {max_nodes 8} {max_nodeslots 9} {max_slotports 4} {unknown_temp 255}"
                        + " {max_passwd_txt_len " + MAX_PASSWORD + "} {max_passwd_len " + MAX_STORED_PASSWORD + "}"
                        + " {maxDaisyChainLenFC 4} {maxDaisyChainLenSAS 8}");
            case "getminpasswordlen":
                return ok(sys.getOrDefault("minpasswordlen", "6"));
            case "setminpasswordlen": // setminpasswordlen <length>
                need(a.positional, 1, name);
                sys.put("minpasswordlen", a.positional.get(0));
                return ok("");
            case "getsys":
                Map<String, String> withCapacity = new HashMap<>(sys);
                withCapacity.put("capacity", capacity());
                return ok(row("getsysInd", withCapacity));
            case "getsysmgr":
                return ok("startup_done {" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")
                        .format(new java.util.Date(startSecs * 1000)) + "}");
            case "getmaxcon":
                return ok("{cli 64}");
            case "getsessionmem":
            case "setcurrentdomain":
                return ok("");
            case "getrightsdescription":
                return ok(braced(rows("rightsdescr", "getrightsdescriptionInd")));
            case "getuserconn":
                return ok(userConnections(session));
            case "gettypesxlat": // gettypesxlat [<locale>]: the stand-in speaks English (nonsc_xlat) only
                return a.positional.isEmpty() || a.positional.get(0).equals("EN") ? ok(xlats())
                        : "1 " + braced("Locale " + a.positional.get(0) + " is not supported");
            case "gettypesmap":
                return ok("{{1 1} {2 2} {3 3}}");
            case "getrights":
                return ok(braced(tables.get("role").stream()
                        .map(r -> braced(r.get("name") + " {1 2 3}")).collect(Collectors.joining(" "))));
            case "getpermcodes":
                return ok(braced(COMMANDS.stream().map(c -> braced(c + " 30 " + c)).collect(Collectors.joining(" "))));
            case "getschedcommands":
                return ok(String.join(" ", COMMANDS));
            case "getlic":
                return ok(row("getlicInd", license()));
            case "getlic_raw":
                return ok(braced(braced("stand-in license: " + (licensed.isEmpty() ? "no feature licensed"
                        : String.join(" ", new java.util.TreeSet<>(licensed))))));
            case "setstandinlicense": // stand-in only, for tests: {setstandinlicense <getlicInd field> ...} licenses them
                a.positional.forEach(f -> {
                    if (!interfaces.get("getlicInd").containsKey(f) || !f.endsWith("enabled")) {
                        throw new IllegalArgumentException("No such licensed feature: " + f);
                    }
                });
                licensed.addAll(a.positional);
                logEvent("config_mod", "comp_sw_license", Map.of("id", "0", "name", sys.get("name"))); // re-read
                return ok("");
            case "getnet":
                // This always answers the loopback address with a fixed mask, link and speed, even
                // when started on 127.0.0.N, unlike the array, which reports its own configured
                // addresses.
                return ok(braced(braced(InetAddress.getLoopbackAddress().getHostAddress() + " 255.0.0.0 1 1000 1")));
            case "getlog_wait": { // the events after -last_event <seq.node.time>; without it, all it holds
                int from = a.opt("-last_event").map(v -> Integer.parseInt(v.split("\\.")[0])).orElse(0);
                return ok(braced(events.size() + " 0 " + now()) + " xml " + braced(events.subList(
                        Math.min(from, events.size()), events.size()).stream().collect(Collectors.joining(" "))));
            }
            case "getalert": // one page: {token {alert ...}}; token 0 = no further page
                return ok("0 " + braced(rows("alert", "getalertInd")));
            case "createalert": // stand-in only: raises an alert as the array itself would: {createalert <msgcode> <text>}
                need(a.positional, 2, name);
                return raiseAlert(a.positional.get(0), a.positional.get(1));
            case "setalert":
            case "removealert":
                return changeAlerts(name, a);
            case "updatesnapspace": // starts a background task and answers its id
                return ok(braced("task " + startTask(name, session.user).get("id")));
            case "canceltask":
                need(a.positional, 1, name);
                return cancelTask(task(a.positional.get(0)));
            case "checkupgrade": // checkupgrade checkupgradenew_upgradescript <precheck|postcheck|getresults> <version> <type>
                need(a.positional, 2, name);
                return checkUpgrade(a.positional.get(1));
            case "getsralertcrit": // getsralertcrit all: one getsrInd object whose data holds the criteria
                return ok(braced("{} " + braced(rows("sralertcrit", "getsralertcritInd")) + " " + tables.get("sralertcrit").size()));
            case "setpassword": // setpassword [-user <name>] -p <password>: the user must exist
                find("user", a.opt("-user").orElse(session.user));
                return ok("");
            case "setuser": // setuser [-adddomain] <name> <domain>[:<role>]
                need(a.positional, 2, name);
                return setUser(find("user", a.positional.get(0)), a.positional.get(1), a.flags.contains("-adddomain"));
            case "setsys": // setsys [-name n] [-location l] [-owner o] [-contact c] [-comment t] | setsys <param> <value>
                if (a.opt("-name").filter(v -> v.length() > 31).isPresent()) {
                    return "1 " + braced("System name is too long (31 characters at most)");
                }
                a.options.forEach((k, v) -> sys.put(k.substring(1), word(v)));
                for (int i = 0; i + 1 < a.positional.size(); i += 2) {
                    sys.put(a.positional.get(i), word(a.positional.get(i + 1)));
                }
                logEvent("config_mod", "comp_sw_system", sys);
                return ok("");
            case "getwsapi":
            case "getcim": // one object: the service's state and ports
                return ok(braced(row(name + "Ind", services.get(name.substring(3)))));
            case "startwsapi":
            case "stopwsapi":
            case "startcim":
            case "stopcim":
                services.get(name.replaceFirst("^st(art|op)", "")).put("servicestate",
                        name.startsWith("start") ? "Enabled" : "Disabled");
                return ok("");
            case "controlencryption": // controlencryption -operation STATUS: the stand-in's disks encrypt nothing
                if (!a.opt("-operation").filter("STATUS"::equalsIgnoreCase).isPresent()) {
                    return "1 " + braced("controlencryption: only -operation STATUS is served by the stand-in");
                }
                return ok(braced(row("getsysencryptionstatusInd", Map.of("darstate", "normal",
                        "darlicensed", licensed.contains("darencryptionenabled") ? "1" : "0", "encryptionenabled", "0",
                        "backupsaved", "0", "nonsedcount", String.valueOf(tables.get("pd").size()),
                        "faileddiskcount", "0"))));
            case "promotesv": // promotesv [options] <snapshot>: copies the snapshot back onto its parent
                need(a.positional, 1, name);
                Map<String, String> sv = find("vv", a.positional.get(a.positional.size() - 1));
                return NO_ID.equals(sv.get("prnt")) ? "1 " + braced(sv.get("name") + " is not a virtual copy") : ok("");
            case "growvv": // growvv -size <MiB> [-devtype <devtype id>] [options] <name>
                need(a.positional, 1, name);
                Map<String, String> grown = find("vv", a.positional.get(a.positional.size() - 1));
                if (a.opt("-devtype").filter(t -> tables.get("pd").stream().noneMatch(d -> t.equals(d.get("devtypeInt"))))
                        .isPresent()) { // the new space comes from disks of that type
                    return "1 " + braced("growvv: no disks of device type " + a.opt("-devtype").get());
                }
                long more = 2048 * Long.parseLong(a.opt("-size")
                        .orElseThrow(() -> new IllegalArgumentException("growvv: -size missing")));
                for (String f : List.of("virtualsz", "usrsz")) {
                    grown.put(f, String.valueOf(Long.parseLong(grown.get(f)) + more));
                }
                logEvent("config_mod", "vv", grown);
                return ok("");
            case "createsralertcrit": // -frequency hires|hourly|daily -severity critical|major|minor|info: then below
            case "setsralertcrit":
                if (!a.opt("-frequency").orElse("hires").matches("hires|hourly|daily")
                        || !a.opt("-severity").orElse("info").matches("critical|major|minor|info")) {
                    return "1 " + braced(name + ": invalid -frequency or -severity");
                }
                break;
            default:
                break;
        }
        if (EMPTY_QUERIES.contains(name)) {
            return query("none", a);
        }
        if (QUERY_TABLE.containsKey(name)) {
            return query(QUERY_TABLE.get(name), a);
        }
        for (String verb : new String[] {"create", "remove", "set"}) {
            if (name.startsWith(verb)) {
                String table = name.substring(verb.length());
                table = table.equals("tpvv") ? "vv" : table;
                if (tables.containsKey(table) && !table.equals("pd")) {
                    return verb.equals("create") ? create(table, name, a)
                            : verb.equals("remove") ? remove(table, a) : modify(table, a);
                }
            }
        }
        return "1 " + braced("Unknown command: " + name);
    }

    /** Rows of a table: in the interface's order, or, with -field a,b,c, in the order asked for. */
    String query(final String table, final Args a) {
        List<Map<String, String>> rows = new ArrayList<>(table.equals("vlun") && !a.flags.contains("-t") ? activeVluns()
                : tables.get(table)); // getvlun -t: the exports as templates; getvlun: their active VLUNs
        String object = a.positional.isEmpty() ? null : a.positional.get(a.positional.size() - 1);
        if (object != null && !Set.of("TRUE", "FALSE").contains(object) && !object.matches("\\d+")) {
            rows.removeIf(r -> !word(object).equals(r.get("name")));
        }
        if (table.equals("vlun")) { // -filter issublun=Yes|No: a VVol's export is a sub-LUN, the others LUNs
            rows.replaceAll(r -> new HashMap<>(r));
            rows.forEach(r -> r.put("issublun", tables.get("vv").stream().anyMatch(v -> v.get("name").equals(r.get("vname"))
                    && "1".equals(v.get("bulkvv"))) ? "Yes" : "No"));
            a.opt("-filter").map(f -> f.split("=", 2)).ifPresent(f -> rows.removeIf(r -> !f[1].equals(r.get(f[0]))));
        }
        StringBuilder out = new StringBuilder();
        List<String> fields = a.opt("-field").map(f -> Arrays.asList(f.split(","))).orElse(null);
        for (Map<String, String> r : rows) {
            out.append(out.length() > 0 ? " " : "").append(braced(fields == null ? row(TABLE_IFC.get(table), r)
                    : fields.stream().map(f -> r.getOrDefault(f, "-")).collect(Collectors.joining(" "))));
        }
        if (a.opt("-chunkingcount").isPresent()) {
            return ok(braced(braced(out.toString()) + " 0"));
        }
        return ok(out.toString());
    }

    /**
     * The active VLUNs of the exports: one on each path of the export's host (each host of a host set) that is on a
     * port (the export's port, when it names one), for its volume (each volume of a volume set, at LUN n, n+1 ...).
     */
    private List<Map<String, String>> activeVluns() {
        List<Map<String, String>> active = new ArrayList<>();
        for (Map<String, String> t : tables.get("vlun")) {
            List<String> vvs = named("vvset", t.get("vname"));
            for (int i = 0; i < vvs.size(); i++) {
                for (String host : named("hostset", t.get("hname"))) {
                    for (List<String> path : parse(find("host", host).get("pstart")).stream().map(StandInArray::parse).toList()) {
                        if (!path.get(5).equals("-") && Set.of("-", path.get(5)).contains(t.get("port"))) {
                            Map<String, String> v = new HashMap<>(t);
                            Map<String, String> vv = find("vv", vvs.get(i));
                            v.putAll(Map.of("vname", vv.get("name"), "lun", String.valueOf(Integer.parseInt(t.get("lun")) + i),
                                    "hname", word(host), "port", path.get(5), "hwwn", path.get(path.get(0).equals("fc") ? 2 : 3),
                                    "porttypeInt", path.get(0).equals("fc") ? "1" : "2", "vwwn", vv.get("wwn"),
                                    "vsize", vv.get("virtualsz")));
                            active.add(v);
                        }
                    }
                }
            }
        }
        return active;
    }

    /** The objects an export names: those of the set "set:<name>", else the one. */
    private List<String> named(final String setTable, final String name) {
        String n = parse(name).get(0);
        return n.startsWith("set:") ? members(find(setTable, n.substring(4))) : List.of(n);
    }

    String rows(final String table, final String ifc) {
        return tables.get(table).stream().map(r -> braced(row(ifc, r))).collect(Collectors.joining(" "));
    }

    String create(final String table, final String command, final Args a) {
        List<String> p = a.positional;
        Map<String, String> r = new HashMap<>();
        r.put("id", String.valueOf(ids.computeIfAbsent(table, t -> new AtomicInteger()).incrementAndGet()));
        r.put("domain", word(a.opt("-domain").orElse("-")));
        a.opt("-comment").ifPresent(v -> {
            r.put("comment", word(v));
            r.put("comments", word(v)); // the domain interface's name for it
        });
        switch (table) {
            case "vv": // createvv|createtpvv [options] <cpg> <name> <sizeMiB>
                need(p, 3, command);
                Map<String, String> cpg = find("cpg", p.get(0));
                r.put("domain", a.opt("-domain").map(StandInArray::word).orElse(cpg.get("domain"))); // else its CPG's
                r.put("name", word(p.get(1)));
                r.put("usr_cpg_name", word(p.get(0)));
                r.put("usrcpgid", cpg.get("id"));
                r.put("cpgid", a.opt("-snp_cpg").map(c -> find("cpg", c).get("id")).orElse("-"));
                r.put("snp_cpg_name", word(a.opt("-snp_cpg").orElse("-")));
                long blocks = Long.parseLong(p.get(2)) * 2048;
                r.put("virtualsz", String.valueOf(blocks));
                r.put("usrsz", String.valueOf(blocks));
                r.put("wwn", String.format("60002AC00000000000000%03X000192A8", Integer.parseInt(r.get("id"))));
                r.put("tptype", command.equals("createtpvv") ? (a.flags.contains("-tdvv") ? "6" : "2") : "1");
                r.put("tdvv", a.flags.contains("-tdvv") ? "1" : "0");
                r.put("isTpvvCompr", a.flags.contains("-compr") ? "yes" : "no"); // the array's text form
                r.put("isBaseTP", command.equals("createtpvv") ? "1" : "0");
                r.put("creatimeSecs", String.valueOf(System.currentTimeMillis() / 1000));
                r.put("comment", word(a.opt("-comment").orElse("-")));
                r.putAll(Map.of("overallStateInt", "1", "started", "1", "master", "0", "replicant", "1",
                        "isRO", "0", "prnt", NO_ID, "physprnt", NO_ID, "roch", NO_ID, "rwch", NO_ID,
                        "copyofid", NO_ID));
                r.putAll(Map.of("isSnapDynamic", r.get("isBaseTP"), "isMultiSpace", "0", "isSnapshotDisable", "0",
                        "isPeer", "0", "blocksize", "512", "policies", "0", "failedStatesInt", "0",
                        "degradedStatesInt", "0", "additionalStatesInt", "0"));
                r.putAll(Map.of("isPolStaless", "0", "isPolOnehost", "0", "isPolSystem", "0", "isPolTpbzero", "0",
                        "isPolZeroPageDetect", "0", "isPolNoCache", "0")); // no policy set: not a system volume
                for (String f : List.of("awarn", "alimit", "awarn2", "alimit2", "retentimeSecs", "expiretimeSecs",
                        "admsz", "admszr", "actualusedsa", "grown_adm", "reclaimed_adm", "snapsz", "snapszr",
                        "actualusedsd2", "grown_snp", "reclaimed_snp", "grown_usr", "reclaimed_usr", "postwarn2Secs",
                        "postlimit2Secs", "postsdfail2Secs", "postwarnSecs", "postlimitSecs", "postsdfailSecs",
                        "postsafailSecs", "physcopy", "tdvvddcsz", "tdvvddssz", "tdvvwrtsz", "hostwrt", "compr_num_tte",
                        "compr_num_sd")) {
                    r.put(f, "0"); // no limit, retention, snapshot or admin space, alert or copy; nothing written
                }
                r.putAll(Map.of("replicant2", "255", "usrszr", r.get("usrsz"), "virtualszr", r.get("virtualsz"),
                        "spacecalctimeSecs", r.get("creatimeSecs"), "geom_spt", "304", "geom_hpc", "8", "geom_ssz",
                        "512", "tdvvversion", "-", "rcopystatus", "-")); // "-": none
                r.putAll(Map.of("usrtuneTaskId", "-", "snptuneTaskId", "-", "phcopyTaskId", "-", // user space: RAID 5 LDs
                        "lddata_user", braced(row("lddataInd", Map.of("raid", "5", "setsize", "4", "rowsize", "1",
                                "stepsize", "256", "devtypeInt", "2"))), "lddata_snp", "{}", "lddata_adm", "{}",
                        "sadmstat", "{0 0 0}", "sdatastat", "{0 0 0}", "susrstat", "{0 0 0}"));
                break;
            case "host": // createhost [options] <name> [path ...]
                need(p, 1, command);
                if (a.flags.contains("-add")) { // createhost -add [-iscsi] -paths <path ...> <name>
                    Map<String, String> host = find("host", p.get(p.size() - 1));
                    List<String> add = new ArrayList<>(a.opt("-paths").stream().toList());
                    add.addAll(p.subList(0, p.size() - 1));
                    add.forEach(path -> host.put("pstart", (host.get("pstart") + " " + hostPath(a, path)).trim()));
                    logEvent("config_mod", table, host);
                    return ok("");
                }
                r.put("name", word(p.get(0)));
                r.put("persona", a.opt("-persona").orElse("2"));
                r.putAll(Map.of("uareplun", "0", "initchapenabled", "0", "targetchapenabled", "0",
                        "ha", braced(r.get("id"))));
                List<String> paths = new ArrayList<>();
                for (String path : p.subList(1, p.size())) {
                    paths.add(hostPath(a, path));
                }
                r.put("pstart", String.join(" ", paths));
                a.options.forEach((k, v) -> r.putIfAbsent(field(table, k), word(v))); // -os, -loc ...: its descriptors
                break;
            case "vlun": // createvlun [options] <volume|set:vvset> <lun> <host|set:hostset> [port]
                need(p, 3, command);
                Map<String, String> vv = find(p.get(0).startsWith("set:") ? "vvset" : "vv",
                        p.get(0).replaceFirst("^set:", ""));
                find(p.get(2).startsWith("set:") ? "hostset" : "host", p.get(2).replaceFirst("^set:", ""));
                String lun = p.get(1); // "<n>+": the array picks the lowest LUN from n up that the host has free
                if (tables.get("vlun").stream().anyMatch(v -> v.get("hname").equals(word(p.get(2)))
                        && v.get("lun").equals(p.get(1)))) { // a LUN is used once on a host
                    return "1 " + braced("LUN " + lun + " is already used on host " + p.get(2));
                }
                for (int n = lun.endsWith("+") ? Integer.parseInt(lun.substring(0, lun.length() - 1)) : -1; n >= 0; n++) {
                    String free = String.valueOf(n);
                    if (tables.get("vlun").stream().noneMatch(v -> v.get("hname").equals(word(p.get(2))) && v.get("lun").equals(free))) {
                        lun = free;
                        break;
                    }
                }
                r.put("name", word(p.get(0) + ":" + lun + ":" + p.get(2)));
                r.put("vname", word(p.get(0)));
                r.put("lun", lun);
                r.put("hname", word(p.get(2)));
                r.put("port", p.size() > 3 ? word(p.get(3)) : "-");
                r.put("vwwn", vv.getOrDefault("wwn", "-"));
                r.put("vsize", vv.getOrDefault("virtualsz", "-"));
                r.putAll(Map.of("typeInt", "4", "overallStateInt", "1", "multipathTypeInt", "1",
                        "failedpathTypeInt", "0", "porttypeInt", "0")); // the export: a template
                break;
            case "vvset":
            case "hostset":
            case "domainset": // create<kind>set [-add] <name> [member ...]: each member a volume, host or domain
                need(p, 1, command);
                p.subList(1, p.size()).forEach(member -> find(table.substring(0, table.length() - 3), member));
                if (a.flags.contains("-add")) {
                    return addMembers(table, p.get(0), p.subList(1, p.size()));
                }
                if (p.get(0).isEmpty()) {
                    return "1 " + braced("Invalid set name: the name must not be empty");
                }
                r.put("name", word(p.get(0)));
                r.put("type", table.equals("vvset") ? "1" : table.equals("hostset") ? "0" : "5");
                setMembers(r, p.subList(1, p.size()));
                break;
            case "user": // createuser [options] <name> <domain> <privilege>
                need(p, 3, command);
                r.put("name", word(p.get(0)));
                r.put("domain", word(p.get(1)));
                r.put("domainpriv", braced(braced(domainId(p.get(1)) + " " + word(p.get(2)))));
                break;
            case "sralertcrit": // createsralertcrit [options] [-conditions <c> ...] <name>: enabled when made
                need(p, 1, command);
                if (p.get(p.size() - 1).isBlank()) {
                    return "1 " + braced("Invalid alert name: empty");
                }
                r.put("name", word(p.get(p.size() - 1)));
                a.options.forEach((k, v) -> r.putIfAbsent(k.substring(1), word(v)));
                r.putAll(Map.of("condition", conditions(a), "count", r.getOrDefault("cnt", "-"), "enabled", "1"));
                break;
            case "cpg": // createcpg [-warnalert <percent>] [options] <name>
                need(p, 1, command);
                r.put("name", word(p.get(p.size() - 1)));
                r.putAll(Map.of("cpgstate", "1", "failedStatesInt", "0", "degradedStatesInt", "0",
                        "additionalStatesInt", "0", "warnp", a.opt("-warnalert").orElse("-"), "over_ratio", "0"));
                StandInProvisioning.cpgSettings(this, r, a); // its growth and LD settings
                break;
            default: // createdomain ...: [options] <name>
                need(p, 1, command);
                r.put("name", word(p.get(p.size() - 1)));
                a.options.forEach((k, v) -> r.putIfAbsent(field(table, k), word(v)));
                break;
        }
        if (tables.get(table).stream().anyMatch(x -> x.get("name").equals(r.get("name")))) {
            return "1 " + braced(table + " " + r.get("name") + " already exists");
        }
        tables.get(table).add(r);
        logEvent("config_add", table, r);
        return ok("");
    }

    private String remove(final String table, final Args a) {
        List<String> p = a.positional;
        if (table.equals("vlun")) {
            need(p, 3, "removevlun");
            boolean gone = tables.get("vlun").removeIf(r -> r.get("vname").equals(word(p.get(0)))
                    && r.get("lun").equals(p.get(1)) && r.get("hname").equals(word(p.get(2))));
            return gone ? ok("") : "1 " + braced("No such vlun " + String.join(" ", p));
        }
        if (table.endsWith("set") && p.size() > 1) {
            Map<String, String> set = find(table, p.get(0));
            List<String> members = new ArrayList<>(members(set));
            for (String member : p.subList(1, p.size())) {
                if (!members.remove(member)) {
                    return "1 " + braced(member + " is not a member of " + p.get(0));
                }
            }
            setMembers(set, members);
            return ok("");
        }
        need(p, 1, "remove" + table);
        if (table.equals("host") && a.opt("-path").isPresent()) { // removehost -path <path> [-iscsi] <name>
            Map<String, String> host = find("host", p.get(p.size() - 1));
            List<String> paths = parse(host.get("pstart"));
            if (!paths.removeIf(path -> parse(path).get(1).equals(a.opt("-path").get()))) {
                return "1 " + braced("Host " + host.get("name") + " has no path " + a.opt("-path").get());
            }
            host.put("pstart", paths.stream().map(StandInArray::braced).collect(Collectors.joining(" ")));
            logEvent("config_mod", table, host);
            return ok("");
        }
        for (String name : p) {
            find(table, name);
            String exported = table.equals("vvset") ? "set:" + name : name;
            if (Set.of("vv", "vvset").contains(table)
                    && tables.get("vlun").stream().anyMatch(v -> v.get("vname").equals(word(exported)))) {
                return "1 " + braced("Volume " + exported + " is exported");
            }
            if (table.equals("host") && tables.get("vlun").stream().anyMatch(v -> v.get("hname").equals(word(name)))) {
                return "1 " + braced("Host " + name + " has exports");
            }
            for (String held : table.equals("domain") ? List.of("host", "vv", "cpg") : List.<String>of()) {
                // a domain goes only once it holds no object
                java.util.Optional<String> in = tables.get(held).stream()
                        .filter(r -> word(name).equals(r.get("domain"))).map(r -> r.get("name")).findFirst();
                if (in.isPresent()) {
                    return "1 " + braced("Domain " + name + " still holds " + held + " " + in.get());
                }
            }
            logEvent("config_del", table, find(table, name));
            tables.get(table).removeIf(r -> r.get("name").equals(word(name)));
        }
        return ok("");
    }

    /** set<kind> [-name new] [-opt value ...] <name>: options overwrite the fields they name. */
    private String modify(final String table, final Args a) {
        need(a.positional, 1, "set" + table);
        Map<String, String> r = find(table, a.positional.get(a.positional.size() - 1));
        if (a.opt("-name").filter(String::isBlank).isPresent()) { // -name {}: refused, as create refuses it
            return "1 " + braced("Invalid " + table + " name: the name must not be empty");
        }
        if (a.opt("-name").filter(n -> tables.get(table).stream() // a name in use: refused, as create refuses it
                .anyMatch(x -> x != r && x.get("name").equals(word(n)))).isPresent()) {
            return "1 " + braced(table + " " + a.opt("-name").get() + " already exists");
        }
        a.options.forEach((k, v) -> r.put(field(table, k), word(v)));
        if (table.equals("sralertcrit")) { // a threshold alert's row names them condition and count
            a.opt("-conditions").ifPresent(c -> r.put("condition", conditions(a)));
            a.opt("-cnt").ifPresent(c -> r.put("count", c));
        }
        a.opt("-status").ifPresent(v -> r.put("enabled", v.equalsIgnoreCase("disabled") ? "0" : "1"));
        a.opt("-warnalert").ifPresent(v -> r.put("warnp", v)); // the CPG's field for it
        if (table.equals("cpg")) {
            StandInProvisioning.cpgSettings(this, r, a);
        }
        logEvent("config_mod", table, r);
        return ok("");
    }

    /** A threshold alert's -conditions: its words run on among the positional ones, before the alert's name. */
    private static String conditions(final Args a) {
        List<String> conditions = new ArrayList<>(a.opt("-conditions").stream().toList());
        conditions.addAll(a.positional.subList(0, a.positional.size() - 1));
        return word(String.join(" ", conditions));
    }

    /** The field an option sets: the option's name, but for a host's -ip and -loc and a domain's comment and retention. */
    private static String field(final String table, final String option) {
        String f = option.substring(1);
        return table.equals("host") ? (f.equals("ip") ? "ipaddress" : f.equals("loc") ? "location" : f)
                : !table.equals("domain") ? f
                : f.equals("comment") ? "comments" : f.equals("vvretentiontimemax") ? "maxvolumeretention" : f;
    }

    /** setuser: gives the user a role in a domain ("all" = every domain), or takes the domain's role away. */
    private String setUser(final Map<String, String> user, final String domainRole, final boolean add) {
        String[] dr = domainRole.split(":", 2);
        String id = domainId(dr[0]);
        List<String> privs = new ArrayList<>(parse(parse(user.get("domainpriv")).get(0)));
        if (!privs.removeIf(priv -> parse(priv).get(0).equals(id)) && !add) {
            return "1 " + braced("User " + user.get("name") + " has no role in domain " + dr[0]);
        }
        if (add) {
            privs.add(id + " " + (dr.length > 1 ? word(dr[1]) : "browse"));
        }
        user.put("domainpriv", braced(privs.stream().map(StandInArray::braced).collect(Collectors.joining(" "))));
        logEvent("config_mod", "user", user);
        return ok("");
    }

    private String domainId(final String domain) {
        return domain.equals("all") ? "0" : find("domain", domain).get("id");
    }

    /** One path of a host, as its answer lists it: {type name wwn iscsiname ipaddress port id domain}. */
    private String hostPath(final Args a, final String path) {
        return braced(a.flags.contains("-iscsi") ? "iscsi " + word(path) + " - " + word(path) + " - "
                + StandInHardware.loggedInOn(this, path) + " - -"
                : "fc " + word(path) + " " + word(path) + " - - " + StandInFederation.seenOn(this, path) + " - -");
    }

    String addMembers(final String table, final String name, final List<String> add) {
        Map<String, String> set = find(table, name);
        List<String> members = new ArrayList<>(members(set));
        members.addAll(add);
        setMembers(set, members);
        return ok("");
    }

    /** createsv: a copy of the parent's row that names the parent (as its read-only or read/write child). */
    String snapshot(final Map<String, String> parent, final String name, final boolean readOnly) {
        String id = String.valueOf(ids.get("vv").incrementAndGet());
        Map<String, String> r = new HashMap<>(parent);
        r.putAll(Map.of("id", id, "name", word(name), "prnt", parent.get("id"), "copyofid", parent.get("id"),
                "isRO", readOnly ? "1" : "0", "roch", NO_ID, "rwch", NO_ID, "creatimeSecs", String.valueOf(now()),
                "wwn", String.format("60002AC00000000000000%03X000192A8", Integer.parseInt(id))));
        r.putAll(Map.of("physcopy", "0", "phcopyTaskId", "-", "comment", "-")); // no physical copy; no comment yet
        if (tables.get("vv").stream().anyMatch(x -> x.get("name").equals(r.get("name")))) {
            return "1 " + braced("vv " + r.get("name") + " already exists");
        }
        parent.put(readOnly ? "roch" : "rwch", id);
        tables.get("vv").add(r);
        logEvent("config_add", "vv", r);
        return ok("");
    }

    /** Logs a change the way the array's event pull hands it out: one XML event each. */
    void logEvent(final String change, final String table, final Map<String, String> r) {
        String type = COMP_TYPES.getOrDefault(table, table.startsWith("comp_") ? table : null); // an area's: its own type
        if (type != null) {
            events.add("<Event><Class>evt_class_" + change + "</Class><Time>" + now() + "</Time><PrimaryComp><CompType>"
                    + type + "</CompType><CompId>" + r.get("id") + "</CompId><CompName>"
                    + parse(r.getOrDefault("name", "-")).get(0) + "</CompName></PrimaryComp>"
                    + (change.equals("alert") ? "<AlertId>" + r.get("id") + "</AlertId>" : "") + "</Event>");
        }
    }

    Map<String, String> startTask(final String command, final String user) {
        List<Map<String, String>> tasks = tables.get("task");
        add("task", "name", command, "typeInt", StandInTasks.kind(command), "detail", word(command + " running"), "user", word(user),
                "done", "0", "cancelled", "0", "errid", "0", "phase", "1", "maxphase", "1", "step", "0", "maxstep", "1",
                "system", "0", "start_timeSecs", String.valueOf(now()));
        logEvent("config_add", "task", tasks.get(tasks.size() - 1));
        return tasks.get(tasks.size() - 1);
    }

    Map<String, String> task(final String id) {
        return tables.get("task").stream().filter(t -> t.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Task " + id + " does not exist"));
    }

    /**
     * Upgrade checks: a run checks what the stand-in holds (its disks; no active task, else a temporary failure)
     * and keeps the log, one checkupgradeInd object per check; getresults hands out the last run's log.
     */
    private String checkUpgrade(final String timeFrame) {
        if (timeFrame.equals("getresults")) {
            return ok(checkLog == null
                    ? braced("Need to run the check scripts command, there is no log available to view") : checkLog);
        }
        if (!timeFrame.equals("precheck") && !timeFrame.equals("postcheck")) {
            throw new IllegalArgumentException("checkupgrade: unknown check type " + timeFrame);
        }
        String start = String.valueOf(now());
        boolean idle = tables.get("task").stream().allMatch(t -> !"0".equals(t.get("done")));
        boolean disks = !tables.get("pd").isEmpty();
        checkLog = braced(checkRow("disks", disks ? 0 : 1, tables.get("pd").size() + " disks", start) + " "
                + checkRow("tasks", idle ? 0 : 2, idle ? "no active task" : "a task is active", start));
        return ok("");
    }

    /** One check's result: every field braced, as the upgrade answers are read by their braces alone. */
    String checkRow(final String check, final int rc, final String text, final String time) {
        Map<String, String> r = new HashMap<>(Map.of("name", check, "testreturn", String.valueOf(rc), "teststart", time,
                "testend", time, "retrywaitsecs", "0", "totalwaitsecs", "0", "testtext", text));
        r.replaceAll((k, v) -> braced(v));
        return braced(row("checkupgradeInd", r));
    }

    private String cancelTask(final Map<String, String> t) {
        if (!"0".equals(t.get("done"))) {
            return "1 " + braced("Task " + t.get("id") + " is not active");
        }
        t.putAll(Map.of("cancelled", "1", "done", "1", "finish_timeSecs", String.valueOf(now())));
        logEvent("config_mod", "task", t);
        return ok("");
    }

    private String raiseAlert(final String msgCode, final String text) {
        List<Map<String, String>> alerts = tables.get("alert");
        String secs = String.valueOf(now());
        Map<String, String> event = Map.of("id", String.valueOf(events.size() + 1), "nodeid", "0", "timesecs", secs,
                "seq", String.valueOf(events.size() + 1), "severity", "2", "type", "{Stand-in alert}",
                "message", word(text), "componentsshort", "sw_system");
        add("alert", "name", "alert", "state", "1", "count", "1", "lasttime", secs, "msgcode", msgCode, "service", "0",
                "application", "0", "event", braced(row("geteventlogInd", event)));
        logEvent("alert", "alert", alerts.get(alerts.size() - 1));
        return ok("");
    }

    /** setalert|removealert [-alertids <id> ...] [-allalerts] [-acknowledge|-markfixed|-marknew] */
    private String changeAlerts(final String command, final Args a) {
        List<String> ids = new ArrayList<>(a.positional);
        a.opt("-alertids").ifPresent(id -> ids.add(0, id));
        List<Map<String, String>> alerts = a.flags.contains("-allalerts") ? new ArrayList<>(tables.get("alert"))
                : ids.stream().map(id -> tables.get("alert").stream().filter(r -> r.get("id").equals(id)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Alert " + id + " does not exist"))).toList();
        for (Map<String, String> r : alerts) {
            if (command.equals("removealert")) {
                tables.get("alert").remove(r);
                logEvent("config_del", "alert", r);
            } else {
                r.put("state", a.flags.contains("-acknowledge") ? "2" : a.flags.contains("-markfixed") ? "3" : "1");
                logEvent("config_mod", "alert", r);
            }
        }
        return ok("");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    Map<String, String> find(final String table, final String name) {
        return tables.get(table).stream().filter(r -> word(name).equals(r.get("name"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(table + " " + name + " does not exist"));
    }

    static void need(final List<String> positional, final int count, final String command) {
        if (positional.size() < count) {
            throw new IllegalArgumentException(command + ": missing arguments");
        }
    }

    // ---------------------------------------------------------------- state

    private void seed() {
        for (String t : TABLE_IFC.keySet()) {
            tables.put(t, new ArrayList<>());
        }
        tables.put("domainset", new ArrayList<>());
        tables.put("none", new ArrayList<>());
        tables.put("alert", new ArrayList<>());
        sys.putAll(Map.of("id", "99999", "name", "standin", "sernum", "1699999", "systemmodel", "{StandIn 8200}",
                "quadport", "0", "timezone", "UTC", "syspcfg", "0", "wwn", WWN, "chunksize", "1073741824", "eos", "0"));
        sys.putAll(Map.of("manufacturer", "StandIn", "model", "{StandIn 8200}", "serialnumber", "1699999",
                "uptime", String.valueOf(startSecs), "titan", "0", "supportsstr", "0", "ismimicker", "0",
                "wrtbacksinglenodeactive", "0"));
        sys.putAll(Map.of("connectionalive", "1", "eventsalive", "1", "disconnecting", "0"));
        sys.putAll(Map.of("version", VERSION, "patches", ""));
        services.put("wsapi", new HashMap<>(Map.of("servicestate", "Enabled", "serverstate", "Active", "httpport", "8008",
                "httpsport", "8080", "httpstate", "Disabled", "httpsstate", "Enabled", "sessiontimeout", "15",
                "sessionsinuse", "0", "wsapiversion", "1.6")));
        services.put("cim", new HashMap<>(Map.of("servicestate", "Enabled", "cimpolicy", "replica_entity", "httpport",
                "5988", "httpstate", "Disabled", "httpsport", "5989", "httpsstate", "Enabled", "slpport", "427",
                "slpstate", "Enabled", "cimstate", "Active")));
        add("cpg", "name", "CPG_R5", "cpgstate", "1", "failedStatesInt", "0", "degradedStatesInt", "0",
                "additionalStatesInt", "0", "warnp", "-", "over_ratio", "0");
        for (int i = 0; i < 4; i++) {
            add("pd", "name", String.valueOf(i), "wwn", String.format("5000CCA01B6F%04X", i), "pos",
                    braced("0 " + i + " 0"), "lastpos", braced("0 " + i + " 0"), "devtypeInt", "2",
                    "inq", braced("15"));
        }
        String[][] personas = {{"Generic", "1"}, {"Generic-ALUA", "2"}, {"HPUX", "7"}, {"AIX", "8"}, {"VMware", "11"}};
        for (String[] persona : personas) {
            add("persona", "name", persona[0], "id", persona[1]);
            add("ospersona", "name", persona[0], "hostosname", persona[0], "personaid", persona[1], "id", persona[1]);
        }
        add("role", "name", "super", "id", "8", "actual_priv", "8", "effective_priv", "8", "domain_priv", "8",
                "role_description", "{all rights}");
        add("role", "name", "browse", "id", "2", "actual_priv", "2", "effective_priv", "2", "domain_priv", "2",
                "role_description", "{read only}");
        add("role", "name", "edit", "id", "4", "actual_priv", "4", "effective_priv", "4", "domain_priv", "4",
                "role_description", "{create, change and remove objects}");
        add("role", "name", "service", "id", "1", "actual_priv", "1", "effective_priv", "1", "domain_priv", "1",
                "role_description", "{service operations}");
        add("rightsdescr", "id", "1", "description", "{create objects}");
        add("rightsdescr", "id", "2", "description", "{remove objects}");
        add("rightsdescr", "id", "3", "description", "{show objects}");
        add("user", "name", user, "domain", "all", "domainpriv", "{{0 super}}");
    }

    void add(final String table, final String... keyValues) {
        Map<String, String> r = new HashMap<>();
        r.put("id", String.valueOf(ids.computeIfAbsent(table, t -> new AtomicInteger()).incrementAndGet()));
        r.put("domain", "-");
        for (int i = 0; i < keyValues.length; i += 2) {
            r.put(keyValues[i], keyValues[i + 1]);
        }
        tables.get(table).add(r);
    }

    /** getsys -capacity: {NODOMAIN {<devtype> {total failed unavailable}} {SUM {...}}} in MiB; nothing is allocated. */
    private String capacity() {
        String mib = braced(row("getcapacityInd", Map.of("total", String.valueOf(tables.get("pd").size() * DISK_MIB),
                "failed", "0", "unavailable", "0")));
        return braced(braced("NODOMAIN " + braced("NL " + mib) + " " + braced("SUM " + mib)));
    }

    /** The array's refusal of a command its licence lacks the feature of (LICENCE_OF), or null. */
    private String unlicensed(final String name, final Args a) {
        if (Set.of("createsched", "starttask").contains(name) && a.opt("-command").isPresent()) { // its command's licence
            List<String> command = parse(a.opt("-command").get());
            return command.isEmpty() ? null
                    : unlicensed(command.get(0), new Args(command.subList(1, command.size()), flags));
        }
        String fields = a.words.stream().map(w -> LICENCE_OF.get(name + "/" + w)).filter(java.util.Objects::nonNull)
                .findFirst().orElse(LICENCE_OF.getOrDefault(name, "-"));
        return fields.equals("-") || Arrays.stream(fields.split("\\|")).anyMatch(licensed::contains) ? null
                : "1 " + braced(FEATURE_NAMES.get(fields.split("\\|")[0]) + " is not licensed");
    }

    private Map<String, String> license() {
        Map<String, String> lic = new HashMap<>();
        interfaces.get("getlicInd").keySet().stream().filter(f -> f.endsWith("enabled"))
                .forEach(f -> lic.put(f, licensed.contains(f) ? "1" : "0"));
        lic.putAll(Map.of("version", "1", "serial", sys.get("sernum"), "nodes", "2", "diskcountlimit", "-"));
        lic.put("features", braced(licensed.stream().sorted().map(f -> braced(row("desclicInd", // each licensed feature, no expiry
                Map.of("name", braced(FEATURE_NAMES.getOrDefault(f, f)))))).collect(Collectors.joining(" "))));
        return lic;
    }

    private String userConnections(final Session me) {
        StringBuilder out = new StringBuilder();
        for (Session s : sessions) {
            Map<String, String> r = new HashMap<>(Map.of("pid", String.valueOf(s.pid), "name", word(s.user),
                    "ipaddress", s.address, "client", word(s.client), "connecttime", String.valueOf(s.started),
                    "secure", s.socket instanceof javax.net.ssl.SSLSocket ? "1" : "0", "timedout", "0", "current",
                    s == me ? "1" : "0", "id", String.valueOf(s.pid)));
            r.put("clientname", word(s.client));
            r.put("role", tables.get("user").stream().filter(u -> u.get("name").equals(word(s.user)))
                    .map(u -> parse(parse(u.get("domainpriv")).get(0))).filter(privs -> !privs.isEmpty())
                    .map(privs -> parse(privs.get(0)).get(1)).findFirst().orElse("-")); // its role in its first domain
            out.append(out.length() > 0 ? " " : "").append(braced(row("getuserconnInd", r)));
        }
        return out.toString();
    }

    /** One list per xlat list of gettypesxlatInd, in its order: {id longDescr shortDescr} ... */
    private String xlats() {
        StringBuilder out = new StringBuilder();
        for (String list : interfaces.get("gettypesxlatInd").keySet()) {
            if (list.contains(",")) {
                continue;
            }
            String own = areas.stream().map(area -> area.xlat(list)).filter(x -> x != null).findFirst().orElse(null);
            String entries = own != null ? own : list.equals("rbac_rights") ? "{1 {create objects} create} {2 {remove objects} remove} {3 {show objects} show}"
                    : list.equals("vvstate") ? "{1 normal normal} {2 degraded degraded} {3 failed failed}"
                    : list.equals("set_type") ? "{0 host host} {1 vv vv} {5 domain domain}"
                    : list.equals("qos_target_type") ? "{1 vvset vvset} {2 sys sys} {3 domain domain}"
                    : list.equals("aocfg_mode") ? "{1 Performance Performance} {2 Balanced Balanced} {3 Cost Cost}"
                    : "{1 {" + list + " one} one} {2 {" + list + " two} two} {4 {" + list + " four} four}";
            out.append(out.length() > 0 ? " " : "").append(braced(entries));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- interface map and rows

    private void loadInterfaces() {
        StringBuilder all = new StringBuilder(INTERFACES.strip());
        for (StandInArea area : areas) {
            all.append("\n").append(area.interfaces().strip());
        }
        for (String line : all.toString().strip().split("\n")) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.trim().split(":\\s*", 2);
            Map<String, Integer> fields = interfaces.getOrDefault(parts[0], new LinkedHashMap<>()); // an area may add fields
            int index = (int) fields.keySet().stream().filter(f -> !f.contains(",")).count();
            for (String field : parts[1].split("\\s+")) {
                boolean innerOnly = field.startsWith("=");
                String name = field.replaceAll("^=|\\[.*$", "");
                if (!innerOnly) {
                    fields.put(name, index++);
                }
                if (field.contains("[")) {
                    String[] inner = field.substring(field.indexOf('[') + 1, field.length() - 1).split("/");
                    for (int i = 0; i < inner.length; i++) {
                        fields.put(name + "," + inner[i], i);
                    }
                }
            }
            interfaces.put(parts[0], fields);
        }
    }

    private String interfaceMap() {
        StringBuilder out = new StringBuilder();
        interfaces.forEach((ifc, fields) -> {
            StringBuilder f = new StringBuilder();
            fields.forEach((name, idx) -> f.append(f.length() > 0 ? " " : "").append(braced(name + " " + idx)));
            out.append(out.length() > 0 ? " " : "").append(braced(ifc + " " + braced(f.toString())));
        });
        return out.toString();
    }

    /** The object's top-level fields in the interface's order; a field it does not hold is "-". */
    String row(final String ifc, final Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        interfaces.get(ifc).forEach((name, idx) -> {
            if (!name.contains(",")) {
                String v = values.getOrDefault(name, "-");
                if (!v.isEmpty()) {
                    out.append(out.length() > 0 ? " " : "").append(v);
                }
            }
        });
        return out.toString();
    }

    // ---------------------------------------------------------------- Tcl lists

    static String ok(final String data) {
        return "0 " + braced(data);
    }

    static String braced(final String text) {
        return "{" + text + "}";
    }

    /** A value as one list element: bare when it can be, else braced. */
    static String word(final String value) {
        if (value.isEmpty()) {
            return "{}";
        }
        boolean plain = value.chars().noneMatch(c -> c == ' ' || c == '{' || c == '}' || c == '\\' || c == '"'
                || c == '\t' || c == '\n');
        return plain ? value : braced(value);
    }

    /** A set's members (its members field: {{m1 m2 ...}}). */
    static List<String> members(final Map<String, String> set) {
        return parse(parse(set.get("members")).get(0));
    }

    /** Writes a set's members (see members). */
    private static void setMembers(final Map<String, String> set, final List<String> members) {
        set.put("members", braced(members.stream().map(StandInArray::word).collect(Collectors.joining(" "))));
    }

    /** A name pattern as a regex: "*" any run of characters, the rest as it is. */
    static String glob(final String pattern) {
        return "\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E";
    }

    /** Splits a Tcl list into its elements (outer braces of an element dropped, backslashes undone). */
    static List<String> parse(final String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            StringBuilder w = new StringBuilder();
            if (text.charAt(i) == '{') {
                int depth = 1;
                i++;
                while (i < n && depth > 0) {
                    char c = text.charAt(i);
                    if (c == '\\' && i + 1 < n) {
                        w.append(c).append(text.charAt(i + 1));
                        i += 2;
                        continue;
                    }
                    depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                    if (depth > 0) {
                        w.append(c);
                    }
                    i++;
                }
            } else {
                // A double-quoted element is not grouped here: "a b" splits at the space into two
                // words, unlike a Tcl list, where it is one element.
                while (i < n && !Character.isWhitespace(text.charAt(i))) {
                    char c = text.charAt(i);
                    if (c == '\\' && i + 1 < n) {
                        c = text.charAt(++i);
                    }
                    w.append(c);
                    i++;
                }
            }
            out.add(w.toString());
        }
        return out;
    }

    /** A command's arguments: valued options, flags and positional words. */
    static final class Args {
        final Map<String, String> options = new LinkedHashMap<>();
        final Set<String> flags = new java.util.HashSet<>();
        final List<String> positional = new ArrayList<>();
        /** The arguments in their order (an option may take several values: "-opt v1 v2"). */
        final List<String> words;

        Args(final List<String> words, final Set<String> flagSet) {
            this.words = words;
            for (int i = 0; i < words.size(); i++) {
                String w = words.get(i);
                if (isOption(w)) {
                    if (flagSet.contains(w) || i + 1 >= words.size() || isOption(words.get(i + 1))) {
                        flags.add(w);
                    } else {
                        options.put(w, words.get(++i));
                    }
                } else {
                    positional.add(w);
                }
            }
        }

        private static boolean isOption(final String w) {
            return w.startsWith("-") && w.length() > 1 && !w.matches("-\\d+") && !w.contains(" "); // not a braced value
        }

        java.util.Optional<String> opt(final String name) {
            return java.util.Optional.ofNullable(options.get(name));
        }
    }

    static final class Session {
        final int pid;
        final String address;
        final long started = System.currentTimeMillis() / 1000;
        boolean loggedIn;
        String user = "-";
        String client = "-";
        /** Its connection (null for execute), closed when the session is dropped (removeuserconn). */
        Socket socket;
        /** When (ms) the answer to its last command is given, for a command that takes its time; 0 for at once. */
        long answerAt;

        Session(final int pid, final String address) {
            this.pid = pid;
            this.address = address;
        }
    }
}
