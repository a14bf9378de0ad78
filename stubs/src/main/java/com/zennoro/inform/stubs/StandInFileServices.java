/*
 * StandInFileServices: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's file services commands, played from what the stand-in holds: file services (installed on the
 * nodes given, started or stopped; auth providers), file provisioning groups (pools), virtual file servers (and
 * their virtual IPs, each named after its server: getfsdns), file stores, NFS, SMB,
 * object and FTP shares, local users and groups, quotas (archived to a file and restored from it), snapshots and
 * their cleaning, antivirus (service, scan engines, policies, scans and quarantine), archiving (policies, file
 * jobs and validation scans, each with a results file), routes (named after their id when unnamed), audit settings
 * and logs, the user map (imported from a file, exported to one, its users and groups listed to a file), the
 * settings read back in getfs (node IPs, gateway, DNS, NTP, AD, LDAP, rfc2307, NFSv4 domain, SMB globals, object
 * profile) or on the nodes (ports, MTU, bond mode), a remote copy group's pools recovered from the other side of a
 * pair or forgotten (setfs rcgroup; forget a task a pool), and the
 * files the library sends to and fetches from file services (filesend_fs, fileget_fs, removefile_fs), and the system
 * reporter's queries of the pools and nodes (getsrstatfs*), their I/O computed from the pools, and the catalogue of
 * its messages (getfscatalog, English only: nonsc_xlat). Nothing is
 * stored: a pool's capacity is what it was asked for, and none of it is used. The commands the array runs as tasks
 * (createfpg, setfpg, growfpg, removefpg, createvfs, setfs install, startfs, stopfs, setfsarchive, the archive
 * jobs, startfsnapclean, setfs usermap generate) answer the id of a task that is done at once; an antivirus or
 * archive scan or a snapshot cleaning runs until it is stopped or paused. The stand-in holds no files, so scans
 * find, skip and quarantine none.
 * Every command but getfs -features, setfs install and the file transfers is refused while file services are not
 * installed.
 */
package com.zennoro.inform.stubs;

import static com.zennoro.inform.stubs.StandInArray.braced;
import static com.zennoro.inform.stubs.StandInArray.need;
import static com.zennoro.inform.stubs.StandInArray.ok;
import static com.zennoro.inform.stubs.StandInArray.word;
import static com.zennoro.inform.stubs.StandInStatistics.num;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

final class StandInFileServices extends StandInArea {

    /** Query (command and its first word, if any) -> table; each table answers in the interface "get<table>Ind". */
    private static final Map<String, String> QUERIES = Map.ofEntries(Map.entry("getfpg", "fpg"),
            Map.entry("getvfs", "vfs"), Map.entry("getfstore", "fstore"), Map.entry("getfshare nfs", "nfsshare"),
            Map.entry("getfshare smb", "smbshare"), Map.entry("getfshare obj", "objectshare"),
            Map.entry("getfshare ftp", "ftpshare"), Map.entry("getfsgroup", "fsgroup"), Map.entry("getfsuser", "fsuser"),
            Map.entry("getfsnap", "fsnap"), Map.entry("getfsav", "fsantivirusglobal"),
            Map.entry("getfsav pol", "fsantiviruspolicy"), Map.entry("getfsquota", "fsquota"),
            Map.entry("getfsroute", "fsroute"), Map.entry("getfsarchive pol", "fsarchivepolicy"),
            Map.entry("getfsaudit smb", "fsauditsmb"), Map.entry("getfsaudit pol", "fsauditpolicy"),
            Map.entry("getfsnode", "fsnode"));

    /** Share kinds of createfshare/setfshare/removefshare -> table. */
    private static final Map<String, String> SHARES = Map.of("nfs", "nfsshare", "smb", "smbshare", "obj",
            "objectshare", "ftp", "ftpshare");

    /** Options that name a field of another name. */
    private static final Map<String, String> FIELDS = Map.of("cpgname", "defaultcpg", "clients", "clientswithstring",
            "options", "optionsfromstring", "secmode", "secmodefromstring", "secopsuppresserrors",
            "secoperrorsuppression", "rpmode", "rpmodefromstring", "subnet", "subnetmask", "cache", "cachefromstring");

    /** Whether file services are installed (the fs row), and the antivirus service. */
    private Map<String, String> fs;
    private boolean avRunning;
    private final Map<String, String> usermap = new HashMap<>(Map.of("id", "1", "name", "usermap", "enable", "0",
            "healthstate", "normal", "healthmessage", "-", "correctiveaction", "-", "entries", ""));
    /** The file services' files by path (what filesend_fs left and getfs -usermap -exportconf wrote). */
    private final Map<String, String> files = new HashMap<>();
    /** The features of the stand-in's file services software (getfs -features, installed or not): the ones it plays. */
    private static final List<String> FEATURES = List.of("SecurityModeNTFS", "SecurityModePOSIX", "FileLockEnterpriseMode",
            "FTPShares", "UserMap", "FileAccessAuditing");
    /** The file services' messages by catalogue key (getfscatalog), in the one locale the stand-in speaks (EN). */
    private static final Map<String, String> CATALOG = Map.of("FS_NOT_CONFIGURED", "File Services is not configured",
            "FS_ALREADY_CONFIGURED", "File Services is already configured", "AV_NOT_RUNNING", "The antivirus service is not running",
            "JOB_STOPPED_BY_USER", "Stopped by user");

    StandInFileServices(final StandInArray array) {
        super(array);
    }

    @Override
    String interfaces() {
        return """
            gettypesxlatInd: nonsc_xlat
            getfscatalogInd: catkey msg
            getfsInd: id name domain fsauthprovidersasstring nodes nodeips gateways dns ntp objectprofiles ads ldaps rfc2307fromstring nfsv4domain smbglobals
            getfsnodeipInd: id name domain nodeid ipaddress subnetmask vlantag
            getfsgatewayInd: id name domain gatewayaddress
            getfsdnsInd: id name domain dnsaddresses dnssuffixes
            getfsntpInd: id name domain servers enabledstring
            getobjprofileInd: id name domain keepalive keepalivetimeout maxclients ports sslports wblocksize rblocksize
            getfsadInd: id name domain forest status netbios onlinecheckint allnodes
            getfsldapInd: id name domain server binddn searchbase netbios enablessl certcommonname schema
            getfsnodeInd: id name domain nodename active state nodeid fsvc incluster nsplist version bondmode mtu
            getfpgInd: id name domain fspname uuid generation mountpath fspnum availcapacity freecapacity capacity freefiles files defaultcpg mountstate comment primarynode currentnode alternatenode usedfiles freezestate isolationstate associatedmessage correctiveaction compidasstring remotecopygroup
            getfspoolInd: CompId fsname
            getvfsInd: id name domain uuid fspname vfsname comment blockgrace inodegrace snapquota vips
            getfsipInd: id name domain policyid address subnetmask vlantag fspname vfsname
            getfstoreInd: id name domain fspname vfsname fstorename comment uuid secmodefromstring secoperrorsuppression
            getnfsshareInd: id name domain sharepath clientswithstring optionsfromstring fspname vfsname fstorename comment sharedir hostswithstring sharename uuid
            getsmbshareInd: id name domain accessbasedenumeration cachefromstring continuousavailability fspname vfsname fstorename comment sharedir hostswithstring sharename uuid
            getobjectshareInd: id name domain urlpath ssl fspname vfsname fstorename comment sharedir hostswithstring sharename uuid
            getftpshareInd: id name domain shareip ssl correctiveaction optionsfromstring fspname vfsname fstorename comment sharedir hostswithstring sharename uuid
            getfsuserInd: id name domain enabled userid relativeid defaultgroup
            getfsgroupInd: id name domain groupid relativeid
            getfsquotaInd: id name domain fspname vfsname typefromstring key keyname fstorename currentcapacity softcapacity hardcapacity gracecapacity currentfile softfile hardfile gracefile health
            getfsnapInd: id name domain fspname vfsname createtime fstorename
            getfsantivirusglobalInd: id name domain vendorname vendoripaddr vendorport vendorstatus
            getfsantiviruspolicyInd: id name domain fspname vfsname fstorename vendorname
            getfsarchivepolicyInd: id name domain rpmodefromstring defaultperiod minperiod maxperiod autocommitperiod inherited retenvalidation retenvalidationfromstring useparentpolicy useparentpolicyfromstring fspname vfsname fstorename
            getfsrouteInd: id name domain routeid ipaddress vlantag subnetmask networkname gateway healthstateint healthdetails
            getfsusermapglobalsInd: id name domain enable healthstate healthmessage correctiveaction
            getfsauditsmbInd: id name domain fpgname vfsname audit auditoperationsmap
            getfsauditpolicyInd: id name domain fspname vfsname audithost username exchange client size retention format replicaenable
            getfsauditlogInd: id name domain logfile vfsname fpgname
            getfsantivirusscanInd: id name domain hostname reportingid starttime endtime lastupdatedtime iscompleted state error fspname vfsname fstorename path duration numdentriesscanned noofinodesscanned noofinodesskipped avgfilesizekb avgmbps jobstopreason
            getfsantivirusquarantineInd: id name domain vendortype noofscanenginesconfigured noofscanenginesactive fpgname vfsname totalfilesscanned totalinfections totalfilesquarantined
            getfsarchivescanInd: id name domain fpgname vfsname fstorename jobstatus starttime stoptime nfvalidated nfskipped ncontinconsistent nmetainconsistent njoberror jobpath jobid
            getfsarchiveresultInd: id name domain taskid resultfilename
            getfsnapcleanInd: id name domain fspname taskid taskstatefromstring strategyfromstring starttime endtime exitstatus loglevel numerrors numdentriesscanned numdentriesreclaimed numinodesreclaimed numinodesskipped spacerecoveredcumulative avgfilesizekb
            srfsfpgInd: xitem creates errors freeblocks numbytesread numbyteswritten numreads numwrites readlatency removes totalblocks writelatency
            srfsmemInd: xitem memusagepct swappct freepct
            srfsnetInd: xitem rxbytes rxpackets txbytes txpackets
            srfsnfsInd: xitem clientrpccalls clientrpcretrans serverrpcbadcalls serverrpccalls v3access v3commit v3create v3fsinfo v3fsstat v3getattr v3link v3lookup v3null v3mkdir v3mknod v3pathconf v3read v3readdir v3readdirplus v3readlink v3remove v3rename v3rmdir v3setattr v3symlink v3write v4read v4write v4access v4bcctl v4bindconn v4close v4commit v4create v4createses v4delegpurge v4delegreturn v4destroyclid v4destroyses v4exchangeid v4freestateid v4getattr v4getdevinfo v4getdevlist v4getdirdeleg v4getfh v4layoutcommit v4layoutget v4layoutreturn v4link v4lock v4lockt v4locku v4lookup v4lookuproot v4nverify v4op0unused v4op1unused v4op2future v4open v4openconfig v4opendgrd v4openattr v4putfh v4putpubfh v4putrootfh v4readlink v4reclaimcomp v4reddir v4rellockowner v4remove v4rename v4renew v4storefh v4savefh v4secinfo v4secinfononam v4sequence v4setssv v4setattr v4setcltid v4setcltidconf v4teststateid v4verify v4wantdeleg
            srfssmbInd: xitem readsamplerecorded readsumrecorded writesamplerecorded writesumrecorded maxconnections maxopenfiles maxsessions maxtreeconnects connections openfiles sessions treeconnects
            """;
    }

    /** nonsc_xlat: the locales of the catalogue (getfscatalog <locale>) and of gettypesxlat <locale>. */
    @Override
    String xlat(final String list) {
        return list.equals("nonsc_xlat") ? "{1 English EN}" : null;
    }

    @Override
    void seed() {
        for (String t : QUERIES.values()) {
            array.tables.put(t, new ArrayList<>());
        }
        List.of("fsantivirusscan", "fsarchivescan", "fsnapclean").forEach(t -> array.tables.put(t, new ArrayList<>()));
    }

    @Override
    Set<String> flags() {
        return Set.of("-nonic", "-nowait", "-fullprovisioning", "-thinprovisioning", "-forced", "-provisionfull",
                "-provisiondedupe", "-allowsmall", "-failover", "-forceconfirmation", "-activate", "-removecomment",
                "-upgrade", "-nocert", "-snapquota", "-createdir", "-accessbasedenumeration", "-continuousavailability",
                "-ssl", "-enabled", "-inherited", "-retenvalidation", "-useparentpolicy", "-add", "-remove", "-clear",
                "-deletebyid", "-archive", "-restore", "-usermap", "-exportconf", "-features", "-pause", "-resume",
                "-secopsuppresserrors", "-replicaenable", "-delete", "-portadd", "-rfc2307enabled", "-usetls", "-usessl",
                "-leave", "-deletegateway", "-removedomain", "-enableoplocks", "-signingenabled", "-signingrequired",
                "-ignorewritethroughrequests", "-supportpersistenthandles", "-smb3dialectenable", "-enablesmb2ad",
                "-enablesmbleases", "-enabledirleases", "-enablesmb2");
    }

    /** The event component type of each table's changes (file services and their nodes: comp_sw_fs_fsvc). */
    private static final Map<String, String> EVENTS = Map.ofEntries(Map.entry("fpg", "comp_sw_fs_sp"),
            Map.entry("vfs", "comp_sw_fs_vs"), Map.entry("fstore", "comp_sw_fs_fstore"),
            Map.entry("nfsshare", "comp_sw_fs_fstore_share_nfs"), Map.entry("smbshare", "comp_sw_fs_fstore_share_smb"),
            Map.entry("objectshare", "comp_sw_fs_fstore_share_http"), Map.entry("ftpshare", "comp_sw_fs_fstore_share_ftp"),
            Map.entry("fsuser", "comp_sw_fs_auth_local_user"), Map.entry("fsgroup", "comp_sw_fs_auth_local_group"),
            Map.entry("fsquota", "comp_sw_fs_vs_quota_user"), Map.entry("fsnap", "comp_sw_fs_fstore_snapshot"),
            Map.entry("fsantivirusglobal", "comp_sw_fs_av_vse"), Map.entry("fsantiviruspolicy", "comp_sw_fs_vs_av"),
            Map.entry("fsarchivepolicy", "comp_sw_fs_vfs_archive"), Map.entry("fsroute", "comp_sw_fs_ip_route"),
            Map.entry("fsauditsmb", "comp_sw_fs_faa_smb"), Map.entry("fsauditpolicy", "comp_sw_fs_faa_policy"));

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        Map<String, Integer> before = new HashMap<>();
        EVENTS.keySet().forEach(t -> before.put(t, array.tables.get(t).hashCode()));
        int fsBefore = java.util.Objects.hash(fs, array.tables.get("fsnode"));
        int usermapBefore = usermap.hashCode();
        String out = name.startsWith("file") || name.equals("removefile_fs") ? file(session, name, a) : command(name, a);
        if (out != null && out.startsWith("0") && !name.startsWith("get")) { // a change: an event for what it changed
            EVENTS.forEach((t, type) -> {
                if (before.get(t) != array.tables.get(t).hashCode()) {
                    array.logEvent("config_mod", type, Map.of("id", "0", "name", t));
                }
            });
            if (fsBefore != java.util.Objects.hash(fs, array.tables.get("fsnode"))) {
                array.logEvent(fs == null ? "config_del" : "config_mod", "comp_sw_fs_fsvc", Map.of("id", "1", "name", "fs"));
            }
            if (usermapBefore != usermap.hashCode()) {
                array.logEvent("config_mod", "comp_sw_fs_usermap", Map.of("id", "1", "name", "usermap"));
            }
        }
        return out;
    }

    private String command(final String name, final StandInArray.Args a) {
        List<String> p = a.positional;
        String sub = p.isEmpty() ? "" : p.get(0);
        if (name.equals("getfs")) {
            return getfs(a);
        }
        if (name.equals("getfscatalog")) { // getfscatalog <locale>: one object, a {catkey msg} list per message
            return !sub.equals("EN") ? "1 " + braced("Locale " + sub + " is not supported") : ok(braced(CATALOG.entrySet()
                    .stream().map(m -> braced(m.getKey() + " " + braced(m.getValue()))).collect(Collectors.joining(" "))));
        }
        if (name.equals("setfs") && sub.equals("install")) {
            return install(a);
        }
        if (!name.matches("(get|set|create|remove|start|stop|grow)(fs|fpg|vfs|fstore|fshare).*|getsrstatfs(cpu|fpg|mem|net|nfs|smb)|setobjprofile")) {
            return null;
        }
        if (fs == null) {
            return "1 " + braced(CATALOG.get("FS_NOT_CONFIGURED"));
        }
        if (name.startsWith("getsrstatfs")) { // the system reporter's: over the nodes or pools given
            String kind = name.substring("getsrstatfs".length());
            return StandInStatistics.srReport(array, a, () -> srObjects(kind, a), (x, ids) -> srRow(kind, x, ids));
        }
        String job = jobs(name, sub, a);
        if (job != null) {
            return job;
        }
        String query = QUERIES.containsKey(name + " " + sub) ? name + " " + sub : name;
        if (QUERIES.containsKey(query) && !(name.equals("getfsav") && sub.equals("svc"))) {
            return ok(rows(QUERIES.get(query)));
        }
        switch (name) {
            case "setfs": // setfs <usermap|remove|dns|ntp|...> [...]
                if (sub.equals("remove")) { // setfs remove: file services and their nodes are gone (a task)
                    if (!array.tables.get("fpg").isEmpty()) {
                        return "1 " + braced("File provisioning groups exist");
                    }
                    for (String port : (a.opt("-nodeslotportlist").orElse("") + " " + a.opt("-nodeslotportlistasdelimstring")
                            .orElse("")).trim().split("[\\s,]+")) { // the ports named: on the file services' nodes
                        node(port.split(":")[0]);
                    }
                    fs = null;
                    seed();
                    return task("setfs remove");
                }
                if (sub.equals("rcgroup")) { // setfs rcgroup <forget|recover|recoverfpg> <group>
                    return rcgroup(a);
                }
                if (sub.equals("usermap")) {
                    String on = a.opt("-enable").orElse(a.flags.contains("-enable") && p.size() > 1 ? p.get(1) : null);
                    if (on != null) { // setfs usermap -enable <true|false> (-enable is also a flag of setrcopytarget)
                        usermap.put("enable", Boolean.parseBoolean(on) ? "1" : "0");
                    }
                    if (a.opt("-importconf").isPresent()) { // setfs usermap -importconf <file sent before>: its entries
                        String map = files.get(a.opt("-importconf").get());
                        if (map == null) {
                            return "1 " + braced("No such file: " + a.opt("-importconf").get());
                        }
                        usermap.put("entries", map);
                    }
                }
                if (sub.equals("auth")) { // setfs auth -authproviders <AD|LDAP|LOCAL>...: the providers, in that order
                    List<String> providers = StandInStatistics.values(a, "-authproviders");
                    if (providers.isEmpty() || !List.of("AD", "LDAP", "LOCAL").containsAll(providers)) {
                        return "1 " + braced("setfs auth: unknown authentication providers " + providers);
                    }
                    fs.put("fsauthprovidersasstring", braced(String.join(" ", providers)));
                }
                return sub.equals("usermap") || sub.equals("auth") ? ok("") : setting(sub, a);
            case "getfsdns": { // getfsdns <address>: the name of the virtual file server holding that virtual IP
                need(p, 1, name);
                int at = array.interfaces.get("getfsipInd").get("address");
                return array.tables.get("vfs").stream()
                        .filter(v -> StandInArray.parse(StandInArray.parse(v.get("vips")).get(0)).stream()
                                .anyMatch(vip -> StandInArray.parse(vip).get(at).equals(sub)))
                        .map(v -> ok(v.get("vfsname"))).findFirst()
                        .orElse("1 " + braced("No virtual file server has the address " + sub));
            }
            case "startfs": // startfs|stopfs [-nodes "n ..."]: the nodes given, or all
            case "stopfs":
                boolean start = name.equals("startfs");
                List<String> nodes = a.opt("-nodes").map(v -> List.of(v.replaceAll("[\\[\\],]", " ").trim().split("\\s+")))
                        .orElse(null);
                nodes().stream().filter(n -> nodes == null || nodes.contains(n.get("nodeid"))).forEach(n -> {
                    n.put("state", start ? "running" : "shutoff");
                    n.put("active", start ? "1" : "0");
                });
                return task(name);
            case "createfpg": // createfpg -cpgname <cpg> -size <size> [-comment c] [-primarynode n] <name>
                need(p, 1, name);
                array.find("cpg", a.opt("-cpgname").orElse("-"));
                String size = String.valueOf(size(a.opt("-size").orElse("0")));
                create("fpg", last(p), a, "fspname", word(last(p)), "capacity", size, "availcapacity", size,
                        "freecapacity", size, "usedfiles", "0", "freefiles", "1000000", "mountstate", "mounted",
                        "mountpath", "/" + last(p), "generation", "1", "currentnode", a.opt("-primarynode").orElse("0"),
                        "freezestate", "not-frozen", "isolationstate", "not-isolated");
                return task(name);
            case "setfpg":
                need(p, 1, name);
                modify(find("fpg", last(p)), a);
                if (a.flags.contains("-removecomment")) {
                    find("fpg", last(p)).put("comment", "-");
                }
                return task(name);
            case "growfpg": { // growfpg -size <size> <name>
                need(p, 1, name);
                Map<String, String> fpg = find("fpg", last(p));
                long more = size(a.opt("-size").orElseThrow(() -> new IllegalArgumentException("growfpg: -size missing")));
                for (String f : List.of("capacity", "availcapacity", "freecapacity")) {
                    fpg.put(f, String.valueOf(Long.parseLong(fpg.get(f)) + more));
                }
                return task(name);
            }
            case "removefpg":
                need(p, 1, name);
                inUse("vfs", "fspname", last(p));
                array.tables.get("fpg").remove(find("fpg", last(p)));
                return task(name);
            case "createvfs": { // createvfs -fspname <fpg> [-vips <address>... -subnetmask m -vlantag n] [...] <name>
                need(p, 1, name);
                find("fpg", a.opt("-fspname").orElse("-"));
                List<String> vips = new ArrayList<>();
                for (String vip : StandInStatistics.values(a, "-vips")) { // the server's virtual IPs, on the subnet and VLAN given
                    String id = String.valueOf(vips.size() + 1);
                    vips.add(braced(array.row("getfsipInd", Map.of("id", id, "policyid", id, "name", vip,
                            "address", vip, "subnetmask", a.opt("-subnetmask").orElse("-"), "vlantag",
                            a.opt("-vlantag").orElse("0"), "fspname", a.opt("-fspname").get(), "vfsname", word(last(p))))));
                }
                create("vfs", last(p), a, "vfsname", word(last(p)), "blockgrace", a.opt("-blockgrace").orElse("10080"),
                        "inodegrace", a.opt("-inodegrace").orElse("10080"), "snapquota", a.flags.contains("-snapquota") ? "1" : "0",
                        "vips", braced(String.join(" ", vips)));
                return task(name);
            }
            case "createfstore": // createfstore -fspname <fpg> -vfsname <vfs> [...] <name>
                need(p, 1, name);
                parent(a);
                create("fstore", last(p), a, "fstorename", word(last(p)));
                return ok("");
            case "createfshare": { // createfshare <nfs|smb|obj|ftp> -fspname f -vfsname v -fstorename s [...] <name>
                need(p, 2, name);
                String table = share(sub);
                Map<String, String> store = find("fstore", a.opt("-fstorename").orElse("-"));
                parent(a);
                String dir = a.opt("-sharedir").orElse(last(p));
                create(table, last(p), a, "sharename", word(last(p)), "sharedir", word(dir),
                        "sharepath", word("/" + store.get("fspname") + "/" + store.get("vfsname") + "/" + store.get("fstorename") + "/" + dir));
                ftpSsl(table, last(p));
                return ok("");
            }
            case "createfsuser": // createfsuser [-userid n] [-enabled] ... <name>
                need(p, 1, name);
                create("fsuser", last(p), a, "enabled", a.flags.contains("-enabled") ? "true" : "false",
                        "userid", a.opt("-userid").orElse(String.valueOf(1000 + array.tables.get("fsuser").size())),
                        "defaultgroup", word(a.opt("-defaultgroup").orElse("local_users")));
                return ok("");
            case "createfsgroup":
                need(p, 1, name);
                create("fsgroup", last(p), a, "groupid", a.opt("-groupid").orElse(String.valueOf(1000 + array.tables.get("fsgroup").size())));
                return ok("");
            case "createfsnap": { // createfsnap -fspname f -vfsname v -fstorename s [-tag t] [<name>]: named after the tag
                Map<String, String> store = find("fstore", a.opt("-fstorename").orElse("-"));
                String snap = new java.text.SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new java.util.Date())
                        + "_" + a.opt("-tag").orElse(p.isEmpty() ? "snap" : last(p));
                create("fsnap", snap, a, "fspname", store.get("fspname"), "vfsname", store.get("vfsname"),
                        "fstorename", store.get("fstorename"), "createtime", String.valueOf(StandInArray.now()));
                return ok(word(snap)); // the snapshot's name
            }
            case "createfsroute": { // createfsroute -ipaddress a -subnet m [-vlantag n] [-gateway g] [<name>]: unnamed, its id
                String id = String.valueOf(array.tables.get("fsroute").stream().mapToInt(r -> Integer.parseInt(r.get("routeid")))
                        .max().orElse(0) + 1);
                create("fsroute", p.isEmpty() ? id : last(p), a, "routeid", id, "healthstateint", "1");
                return ok("");
            }
            case "setvfs":
            case "setfstore":
            case "setfsuser":
            case "setfsgroup":
            case "setfsroute":
                need(p, 1, name);
                modify(find(table(name), last(p)), a);
                return ok("");
            case "setfshare":
                need(p, 2, name);
                modify(find(share(sub), last(p)), a);
                ftpSsl(share(sub), last(p));
                return ok("");
            case "removevfs":
                need(p, 1, name);
                inUse("fstore", "vfsname", last(p));
                array.tables.get("vfs").remove(find("vfs", last(p)));
                return ok("");
            case "removefstore":
                need(p, 1, name);
                for (String t : SHARES.values()) {
                    inUse(t, "fstorename", last(p));
                }
                array.tables.get("fstore").remove(find("fstore", last(p)));
                return ok("");
            case "removefshare": { // removefshare <kind> -fspname f -vfsname v -fstorename s [...] <name>: the share they all name
                need(p, 2, name);
                List<Map<String, String>> shares = array.tables.get(share(sub));
                shares.remove(shares.stream().filter(r -> r.get("name").equals(word(last(p))) && a.options.entrySet()
                        .stream().allMatch(o -> word(o.getValue()).equals(r.get(field(o.getKey()))))).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException(sub + " share " + last(p) + " does not exist")));
                return ok("");
            }
            case "createfsip": // createfsip -fspname f -vfsname v -ipaddress a -subnetmask m [-vlantag n]: a virtual IP of the server
            case "setfsip": // setfsip -fspname f -vfsname v -policyid n [-ipaddress a ...]: changes it (a task)
            case "removefsip": { // removefsip -fspname f -vfsname v -policyid n
                Map<String, String> vfs = server(a.opt("-vfsname").orElse(null), a.opt("-fspname"));
                List<Map<String, String>> vips = new ArrayList<>();
                for (String vip : StandInArray.parse(StandInArray.parse(vfs.get("vips")).get(0))) {
                    List<String> v = StandInArray.parse(vip);
                    Map<String, String> r = new HashMap<>();
                    array.interfaces.get("getfsipInd").forEach((f, i) -> r.put(f, word(v.get(i))));
                    vips.add(r);
                }
                String id = a.opt("-policyid").orElse(String.valueOf(vips.stream().mapToInt(v -> Integer.parseInt(v.get("policyid")))
                        .max().orElse(0) + 1));
                Map<String, String> vip = vips.stream().filter(v -> v.get("policyid").equals(id)).findFirst()
                        .orElse(name.equals("createfsip") ? new HashMap<>(Map.of("id", id, "policyid", id, "vlantag", "0")) : null);
                if (vip == null || name.equals("createfsip") && a.opt("-ipaddress").isEmpty()) {
                    return "1 " + braced(vip == null ? "No virtual IP " + id + " on " + vfs.get("vfsname") : "An address is required");
                }
                if (name.equals("removefsip")) {
                    vips.remove(vip);
                } else { // changed in place, or added
                    a.options.forEach((k, v) -> vip.put(k.equals("-ipaddress") ? "address" : field(k), word(v)));
                    vip.put("name", vip.get("address"));
                    if (!vips.contains(vip)) {
                        vips.add(vip);
                    }
                }
                vfs.put("vips", braced(vips.stream().map(v -> braced(array.row("getfsipInd", v))).collect(Collectors.joining(" "))));
                return name.equals("setfsip") ? task(name) : ok("");
            }
            case "setobjprofile": // setobjprofile [-keepalive] [-keepalivetimeout n] [-maxclients n] [-ports p...] ...
                return setting("objprofile", a);
            case "removefsuser":
            case "removefsgroup":
            case "removefsroute":
                need(p, 1, name);
                array.tables.get(table(name)).remove(find(table(name), last(p)));
                return ok("");
            case "removefsnap": // removefsnap -fstorename s [-snapname n]: that snapshot, or all of the store's
                String snapName = a.opt("-snapname").orElse(null);
                boolean gone = array.tables.get("fsnap").removeIf(s -> s.get("fstorename").equals(word(a.opt("-fstorename").orElse("-")))
                        && (snapName == null || s.get("name").equals(word(snapName))));
                return gone ? ok("") : "1 " + braced("No such snapshot");
            case "setfsquota": // setfsquota <-username|-uid|-groupname|-gid|-fstore> <key> -fspname f -vfsname v [...] | -clear
                return setQuota(a);
            case "startfsav": // startfsav svc | scan ... | update
            case "stopfsav":
                if (sub.equals("svc")) {
                    avRunning = name.equals("startfsav");
                }
                return ok("");
            case "getfsav": // getfsav svc: whether the antivirus service runs
                return ok(braced(avRunning ? "1" : "0"));
            case "setfsav": // setfsav <vse|pol|quar> ...
                return setAntivirus(sub, a);
            case "setfsarchive": // setfsarchive pol -fpgname f -vfsname v [-fstorename s] [...]: a task
                if (p.size() > 1) { // what it acts on is named by the options only
                    return "1 " + braced("setfsarchive: unexpected argument " + p.get(1));
                }
                if (sub.equals("pol")) {
                    archivePolicy(a);
                }
                return task(name);
            case "setfsaudit": // setfsaudit <smb|pol|client|...> -fpgname f -vfsname v [...]
                if (sub.equals("smb")) { // -audit Op:value,...; kept as the array shows it (-auditasreturnedbycli: Op=value,...)
                    String vfs = a.opt("-vfsname").orElse("-");
                    String shown = a.opt("-auditasreturnedbycli").orElse("");
                    if (!java.util.stream.Stream.of(a.opt("-audit").orElse("").split(",")).map(o -> o.replaceFirst(":all$",
                            ":success:failure").replaceFirst(":", "=")).collect(Collectors.joining(",")).equals(shown)) {
                        return "1 " + braced("setfsaudit smb: -audit " + a.opt("-audit").orElse("") + " is not " + shown);
                    }
                    array.tables.get("fsauditsmb").removeIf(r -> r.get("vfsname").equals(word(vfs)));
                    create("fsauditsmb", vfs, a, "fspname", word(a.opt("-fpgname").orElse("-")), "vfsname", word(vfs),
                            "audit", word(shown), "auditoperationsmap", word(shown));
                } else if (List.of("pol", "client", "user", "replica").contains(sub)) { // the server's policy, the options given changed
                    String vfs = a.opt("-vfsname").orElse("-");
                    Map<String, String> pol = array.tables.get("fsauditpolicy").stream()
                            .filter(r -> r.get("vfsname").equals(word(vfs))).findFirst().orElse(null);
                    if (pol == null) {
                        find("vfs", vfs);
                        create("fsauditpolicy", vfs, a, "fspname", word(a.opt("-fpgname").orElse("-")), "vfsname", word(vfs));
                    } else {
                        modify(pol, a);
                    }
                    a.opt("-type").ifPresent(t -> find("fsauditpolicy", vfs).put("client", word(t))); // the type of its log
                    find("fsauditpolicy", vfs).compute("replicaenable", (k, v) -> List.of("1", "true", "on").contains(v) ? "on" : "off");
                }
                return ok("");
            default:
                return "1 " + braced("Unknown command: " + name);
        }
    }

    // ---------------------------------------------------------------- file services

    /** getfs: the file services and their nodes; -usermap: the user map settings (-exportconf: its file); -features. */
    private String getfs(final StandInArray.Args a) {
        if (a.flags.contains("-features")) { // one feature a line
            return ok(String.join("\n", FEATURES));
        }
        if (fs == null) {
            return "1 " + braced(CATALOG.get("FS_NOT_CONFIGURED"));
        }
        if (a.flags.contains("-exportconf")) { // the array writes the map to a file the library then fetches (fileget_fs)
            String path = "/support/usermap/export/usermap.conf";
            files.put(path, usermap.get("entries"));
            return ok(word(path));
        }
        if (a.flags.contains("-usermap")) {
            return ok(array.row("getfsusermapglobalsInd", usermap));
        }
        Map<String, String> r = new HashMap<>(fs);
        r.put("nodes", braced(rows("fsnode")));
        return ok(array.row("getfsInd", r));
    }

    /** setfs install [-nodeslotportlist "n:s:p ..."] ...: installs file services on the ports' nodes (0 and 1 by default). */
    private String install(final StandInArray.Args a) {
        if (fs != null) {
            return "1 " + braced(CATALOG.get("FS_ALREADY_CONFIGURED"));
        }
        String ports = a.opt("-nodeslotportlist").orElse("0:2:1 1:2:1").replaceAll("[\\[\\],]", " ").trim();
        fs = new HashMap<>(Map.of("id", "1", "name", "fs", "fsauthprovidersasstring", "{Local}", "rfc2307fromstring", "disable",
                "smbglobals", braced(String.join(" ", java.util.Collections.nCopies(12, "0")))));
        List.of("nodeips", "gateways", "dns", "ntp", "objectprofiles", "ads", "ldaps").forEach(f -> fs.put(f, "{}"));
        settings.clear();
        for (String node : ports.split("\\s+")) {
            String id = node.split(":")[0];
            if (array.tables.get("fsnode").stream().noneMatch(n -> n.get("nodeid").equals(id))) {
                array.add("fsnode", "name", "node" + id + "fs", "nodename", "node" + id + "fs", "nodeid", id, "active", "0",
                        "state", "shutoff", "fsvc", "1", "incluster", "1", "nsplist", node, "version", "1.0", "bondmode", "1",
                        "mtu", "1500");
            }
        }
        return task("setfs install");
    }

    /**
     * setfs rcgroup <forget|recover|recoverfpg> <group>: the pools of a remote copy group (createfpg -remotecopygroup)
     * and all on them (servers, stores, shares ...). forget, on the group's secondary side: they are forgotten here, a
     * task each (their ids answered); recover, on its primary side (after a failover or switchover): the pools the other
     * side of the pair holds come up here with all on them, recoverfpg: the pools alone. A group without them is refused.
     */
    private String rcgroup(final StandInArray.Args a) {
        List<String> p = a.positional;
        need(p, 3, "setfs rcgroup");
        Map<String, String> group = find("rcgroup", last(p));
        boolean forget = p.get(1).equals("forget");
        if (!forget && !List.of("recover", "recoverfpg").contains(p.get(1))) {
            return "1 " + braced("setfs rcgroup: unknown action " + p.get(1));
        }
        if (forget == "1".equals(group.get("roleprimary"))) {
            return "1 " + braced("Group " + last(p) + " is a " + (forget ? "primary" : "secondary") + " group");
        }
        StandInArray from = forget ? array : StandInReplication.otherArray(array, group);
        synchronized (from == null ? array : from) {
            Set<String> pools = from == null ? Set.of() : from.tables.get("fpg").stream()
                    .filter(f -> group.get(forget ? "name" : "remotename").equals(f.get("remotecopygroup")))
                    .map(f -> f.get("name")).collect(Collectors.toSet());
            if (pools.isEmpty()) {
                return "1 " + braced("Group " + last(p) + " has no file provisioning groups " + (forget ? "here" : "on its other side"));
            }
            for (String t : p.get(1).equals("recoverfpg") ? List.of("fpg") : QUERIES.values()) {
                array.tables.get(t).removeIf(r -> pools.contains(r.get("fspname")));
                for (Map<String, String> r : forget ? List.<Map<String, String>>of() : from.tables.get(t)) {
                    if (pools.contains(r.get("fspname"))) { // a copy, under an id of this side and of this side's group
                        Map<String, String> c = add(t);
                        String id = c.get("id");
                        c.putAll(r);
                        c.put("id", id);
                        c.computeIfPresent("remotecopygroup", (k, v) -> group.get("name"));
                    }
                }
            }
            if (!forget) {
                return ok("");
            }
            List<String> ids = new ArrayList<>();
            pools.forEach(f -> ids.add(taskId("setfs rcgroup forget")));
            return ok(braced(String.join(" ", ids))); // the pools' tasks, as each task answers its own: {{id ...}}
        }
    }

    /** The file services' settings (setfs gw|dns|ntp|ad|ldap, setobjprofile): their rows, by subcommand. */
    private final Map<String, Map<String, String>> settings = new HashMap<>();

    /** SMB globals in the order getfs gives them (the empty ones the array keeps for itself). */
    private static final List<String> SMB = List.of("", "-enableoplocks", "-signingenabled", "-signingrequired",
            "-ignorewritethroughrequests", "-supportpersistenthandles", "-smb3dialectenable", "-enablesmb2ad",
            "-enablesmbleases", "-enabledirleases", "", "-enablesmb2");

    /**
     * setfs <setting> ... and setobjprofile: node IPs, MTU, bond mode and ports on the nodes; the rest in the file
     * services' fields (getfs): gateway, DNS, NTP, AD, LDAP (each one row: every option sent, kept), rfc2307, NFSv4
     * domain, SMB globals, object profile.
     */
    private String setting(final String sub, final StandInArray.Args a) {
        List<String> p = a.positional;
        switch (sub) {
            case "nodeip" -> { // -node n -ipaddress a -subnetmask m [-vlantag v]
                Map<String, String> n = node(a.opt("-node").orElse("-"));
                n.putAll(Map.of("ipaddress", a.opt("-ipaddress").orElseThrow(() -> new IllegalArgumentException("An address is required")),
                        "subnetmask", a.opt("-subnetmask").orElse("-"), "vlantag", a.opt("-vlantag").orElse("0")));
                fs.put("nodeips", braced(nodes().stream().filter(x -> x.containsKey("ipaddress"))
                        .map(x -> braced(array.row("getfsnodeipInd", x))).collect(Collectors.joining(" "))));
            }
            case "mtu", "bond" -> { // -mtusize n | -bondmode n: every node's
                String v = a.opt(sub.equals("mtu") ? "-mtusize" : "-bondmode").orElseThrow(() -> new IllegalArgumentException(sub + ": a value is required"));
                nodes().forEach(n -> n.put(sub.equals("mtu") ? "mtu" : "bondmode", v));
            }
            case "port" -> { // [-portadd] <n:s:p>: the port joins (or leaves) its node's ports
                need(p, 2, "setfs port");
                Map<String, String> n = node(p.get(1).split(":")[0]);
                List<String> ports = new ArrayList<>(StandInArray.parse(StandInArray.parse(n.get("nsplist")).get(0)));
                if (ports.remove(p.get(1)) == a.flags.contains("-portadd")) {
                    return "1 " + braced("Port " + p.get(1) + (ports.contains(p.get(1)) || a.flags.contains("-portadd") ? " is already" : " is not") + " a file services port");
                }
                if (a.flags.contains("-portadd")) {
                    ports.add(p.get(1));
                }
                n.put("nsplist", braced(String.join(" ", ports)));
            }
            case "rfc2307" -> fs.put("rfc2307fromstring", a.opt("-rfc2307asstring").orElse(a.flags.contains("-rfc2307enabled") ? "enable" : "disable"));
            case "nfs" -> fs.put("nfsv4domain", a.flags.contains("-removedomain") ? "-" : word(a.opt("-nfsv4domain")
                    .orElseThrow(() -> new IllegalArgumentException("A domain is required"))));
            case "smb" -> {
                List<String> v = new ArrayList<>(StandInArray.parse(StandInArray.parse(fs.get("smbglobals")).get(0)));
                for (int i = 0; i < SMB.size(); i++) {
                    if (a.flags.contains(SMB.get(i))) {
                        v.set(i, flag(a, SMB.get(i)).equals("false") ? "0" : "1");
                    }
                }
                fs.put("smbglobals", braced(String.join(" ", v)));
            }
            case "gw", "dns", "ntp", "ad", "ldap", "objprofile" -> {
                if (a.flags.contains("-deletegateway") || a.flags.contains("-leave") || a.flags.contains("-delete")) {
                    if (settings.remove(sub) == null) {
                        return "1 " + braced("No " + sub + " to remove");
                    }
                } else if (sub.equals("ad") && !a.options.keySet().containsAll(List.of("-domain", "-user", "-password"))) {
                    return "1 " + braced("setfs ad: a domain, user and password are required");
                } else {
                    Map<String, String> r = settings.computeIfAbsent(sub, k -> new HashMap<>(Map.of("id", "1", "name", k, "keepalive", "0")));
                    a.options.forEach((k, v) -> r.put(field(k), word(v)));
                    a.flags.forEach(f -> r.put(field(f), flag(a, f)));
                    for (String list : List.of("dnsaddresses", "dnssuffixes", "servers", "ports", "sslports")) { // lists sent: every value
                        a.opt("-" + list).ifPresent(v -> r.put(list, braced(String.join(" ", StandInStatistics.values(a, "-" + list)).replace(',', ' '))));
                    }
                    if (sub.equals("ad")) { // joined: the domain its forest, its first label the NetBIOS name
                        r.putAll(Map.of("forest", r.get("domain"), "status", "joined", "netbios", r.get("domain").split("\\.")[0].toUpperCase(),
                                "onlinecheckint", "1", "allnodes", "yes"));
                    }
                    r.put("enablessl", r.containsKey("usessl") ? "ssl" : r.containsKey("usetls") ? "tls" : "none");
                    r.put("enabledstring", "true");
                }
                Map<String, String> r = settings.get(sub);
                String ifc = Map.of("gw", "getfsgatewayInd", "dns", "getfsdnsInd", "ntp", "getfsntpInd", "ad", "getfsadInd", "ldap",
                        "getfsldapInd", "objprofile", "getobjprofileInd").get(sub);
                String field = Map.of("gw", "gateways", "dns", "dns", "ntp", "ntp", "ad", "ads", "ldap", "ldaps", "objprofile",
                        "objectprofiles").get(sub);
                String row = r == null ? "" : array.row(ifc, r);
                fs.put(field, braced(r == null || field.equals("dns") || field.equals("ntp") ? row : braced(row)));
            }
            default -> {
                return "1 " + braced("setfs: unknown setting " + sub);
            }
        }
        return ok("");
    }

    /** A file services node by its id. */
    private Map<String, String> node(final String id) {
        return nodes().stream().filter(n -> n.get("nodeid").equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Node " + id + " has no file services"));
    }

    /**
     * filesend_fs fs <bytes> <path>: answers "ok", takes the next <bytes> bytes as the file and answers a status line;
     * fileget_fs fs <path>: answers its size, then sends the file's bytes and a status line; removefile_fs fs <path>.
     */
    private String file(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        List<String> p = a.positional;
        if (p.isEmpty() || !p.get(0).equals("fs") || !List.of("filesend_fs", "fileget_fs", "removefile_fs").contains(name)) {
            return null;
        }
        need(p, name.equals("filesend_fs") ? 3 : 2, name);
        String path = last(p);
        if (!name.equals("filesend_fs") && !files.containsKey(path)) {
            return "1 " + braced("No such file: " + path);
        }
        if (name.equals("removefile_fs")) {
            files.remove(path);
            return ok("");
        }
        if (session.socket == null) {
            return "1 " + braced(name + " needs a connection of its own");
        }
        try {
            java.io.OutputStream out = session.socket.getOutputStream();
            if (name.equals("fileget_fs")) {
                out.write(("size " + braced(braced(String.valueOf(files.get(path).getBytes(StandardCharsets.UTF_8).length)))
                        + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(200); // the library reads the size line before the bytes
                return files.get(path) + "0";
            }
            out.write("ok {}\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            byte[] bytes = new byte[Integer.parseInt(p.get(1))];
            new java.io.DataInputStream(session.socket.getInputStream()).readFully(bytes);
            files.put(path, new String(bytes, StandardCharsets.UTF_8));
            return ok("");
        } catch (java.io.IOException | InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private List<Map<String, String>> nodes() {
        return array.tables.get("fsnode");
    }

    // ---------------------------------------------------------------- system reporter

    /**
     * The file services nodes (-nodelist, -nodefilterlist; each with its CPU 0 and network device bond0, -cpulist and
     * -ethdevnamelist name those) or the pools (-fileprovisioninggrouplist, on the nodes given) a query covers.
     */
    private List<Map<String, String>> srObjects(final String kind, final StandInArray.Args a) {
        List<String> nodes = StandInStatistics.values(a, kind.equals("net") ? "-nodefilterlist" : "-nodelist");
        List<String> pools = StandInStatistics.values(a, "-fileprovisioninggrouplist");
        nodes.forEach(n -> nodes().stream().filter(r -> r.get("nodeid").equals(n)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Node " + n + " has no file services")));
        pools.forEach(f -> find("fpg", f));
        for (String[] part : new String[][] {{"-cpulist", "0"}, {"-ethdevnamelist", "bond0"}}) {
            StandInStatistics.values(a, part[0]).stream().filter(v -> !v.equals(part[1])).findFirst().ifPresent(v -> {
                throw new IllegalArgumentException("No such " + part[0].substring(1, 4) + " " + v);
            });
        }
        return kind.equals("fpg") ? array.tables.get("fpg").stream().filter(f -> (pools.isEmpty() || pools.contains(f.get("name")))
                && (nodes.isEmpty() || nodes.contains(f.get("currentnode")))).map(f -> Map.of("rate", f.get("id"),
                        "FPG_NAME", f.get("name"), "FPG_ID", f.get("id"), "NODE", f.get("currentnode"))).toList()
                : nodes().stream().filter(n -> nodes.isEmpty() || nodes.contains(n.get("nodeid"))).map(n -> Map.of("rate",
                        n.get("nodeid"), "NODE", n.get("nodeid"), "CPU", "0", "DEV_NAME", "bond0")).toList();
    }

    /**
     * A row over the pools or nodes given. Pool n on a running node reads 10 + 7n and writes half as many 8 KiB blocks
     * a second, the reads in 2 ms, the writes in 3; a node carries its pools' I/O (a tenth of it its CPU's percent
     * busy, a quarter of that waiting), moves it over its network device in packets of its MTU and serves it through
     * the pools' shares, NFS and SMB each its part (one SMB client a share); its memory is 10% in use and 5% more for
     * each server on its pools.
     */
    private String srRow(final String kind, final String xitem, final List<Long> ids) {
        List<Map<String, String>> pools = new ArrayList<>();
        Map<String, Double> v = new HashMap<>();
        for (long id : ids) {
            List<Map<String, String>> own = array.tables.get("fpg").stream().filter(f -> kind.equals("fpg")
                    ? f.get("id").equals(String.valueOf(id)) : f.get("currentnode").equals(String.valueOf(id))).toList();
            pools.addAll(own);
            Map<String, String> node = kind.equals("fpg") ? null : nodes().stream()
                    .filter(n -> n.get("nodeid").equals(String.valueOf(id))).findFirst().get();
            double reads = own.stream().mapToDouble(this::reads).sum();
            boolean up = node != null && "1".equals(node.get("active"));
            v.merge("usage", Math.min(100, reads / 10) / ids.size(), Double::sum);
            v.merge("memory", up ? Math.min(100, 10 + 5.0 * own.stream().mapToLong(f -> count("vfs", f, 0)).sum()) / ids.size() : 0, Double::sum);
            v.merge("packets", reads * 1.5 * 8192 / Long.parseLong(node == null ? "1500" : node.get("mtu")), Double::sum);
        }
        double reads = pools.stream().mapToDouble(this::reads).sum();
        double nfs = pools.stream().mapToDouble(f -> reads(f) * count("nfsshare", f, 0) / count("", f, 1)).sum();
        double smb = pools.stream().mapToDouble(f -> reads(f) * count("smbshare", f, 0) / count("", f, 1)).sum();
        long clients = pools.stream().mapToLong(f -> count("smbshare", f, 0)).sum();
        double usage = v.getOrDefault("usage", 0.0);
        if (kind.equals("cpu")) {
            return StandInStatistics.cpuRow(array, xitem, usage);
        }
        Map<String, String> r = new HashMap<>();
        array.interfaces.get("srfs" + kind + "Ind").keySet().forEach(f -> r.put(f, num(0)));
        r.put("xitem", xitem);
        switch (kind) {
            case "fpg" -> r.putAll(Map.of("creates", num(pools.stream().mapToLong(f -> count("fstore", f, 0)).sum()),
                    "numreads", num(reads), "numwrites", num(reads / 2), "numbytesread", num(reads * 8192),
                    "numbyteswritten", num(reads / 2 * 8192), "readlatency", num(reads == 0 ? 0 : 2), "writelatency",
                    num(reads == 0 ? 0 : 3), "totalblocks", num(pools.stream().mapToLong(f -> Long.parseLong(f.get("capacity"))).sum() / 8192.0),
                    "freeblocks", num(pools.stream().mapToLong(f -> Long.parseLong(f.get("freecapacity"))).sum() / 8192.0)));
            case "mem" -> r.putAll(Map.of("memusagepct", num(v.getOrDefault("memory", 0.0)), "freepct",
                    num(100 - v.getOrDefault("memory", 0.0))));
            case "net" -> r.putAll(Map.of("rxbytes", num(reads / 2 * 8192), "txbytes", num(reads * 8192), "rxpackets",
                    num(v.getOrDefault("packets", 0.0) / 3), "txpackets", num(v.getOrDefault("packets", 0.0) * 2 / 3)));
            case "nfs" -> r.putAll(Map.of("v3read", num(nfs), "v3write", num(nfs / 2), "serverrpccalls", num(nfs * 1.5)));
            default -> r.putAll(Map.of("readsamplerecorded", num(smb), "readsumrecorded", num(smb * 2), "writesamplerecorded",
                    num(smb / 2), "writesumrecorded", num(smb / 2 * 3), "connections", num(clients), "maxconnections",
                    num(clients), "sessions", num(clients), "maxsessions", num(clients), "treeconnects", num(clients),
                    "maxtreeconnects", num(clients)));
        }
        if (kind.equals("smb")) {
            r.putAll(Map.of("openfiles", num(clients), "maxopenfiles", num(clients)));
        }
        return braced(array.row("srfs" + kind + "Ind", r));
    }

    /** A pool's reads a second: 10 + 7n for pool n while its node runs. */
    private double reads(final Map<String, String> pool) {
        return nodes().stream().anyMatch(n -> n.get("nodeid").equals(pool.get("currentnode")) && "1".equals(n.get("active")))
                ? StandInStatistics.rate(Long.parseLong(pool.get("id"))) : 0;
    }

    /** The objects of a table in a pool (all its shares for ""), at least min. */
    private long count(final String table, final Map<String, String> pool, final long min) {
        return Math.max(min, (table.isEmpty() ? SHARES.values().stream().toList() : List.of(table)).stream()
                .flatMap(t -> array.tables.get(t).stream()).filter(o -> pool.get("name").equals(o.get("fspname"))).count());
    }

    // ---------------------------------------------------------------- objects

    private String setQuota(final StandInArray.Args a) {
        if (a.flags.contains("-archive") || a.flags.contains("-restore")) {
            return quotaArchive(a);
        }
        String option = java.util.stream.Stream.of("-username", "-uid", "-groupname", "-gid", "-fstore")
                .filter(a.options::containsKey).findFirst().orElseThrow(() -> new IllegalArgumentException(
                        "setfsquota: one of -username, -uid, -groupname, -gid, -fstore is required"));
        String type = option.startsWith("-u") ? "user" : option.startsWith("-g") ? "group" : "fstore";
        String vfs = a.opt("-vfsname").orElse("-");
        String keyName = a.opt(option).get();
        find("vfs", vfs);
        String key = array.tables.get(type.equals("user") ? "fsuser" : type.equals("group") ? "fsgroup" : "fstore").stream()
                .filter(r -> r.get("name").equals(word(keyName))).map(r -> r.getOrDefault(type + "id", r.get("id")))
                .findFirst().orElse(keyName.matches("\\d+") ? keyName : "0"); // a user's or group's id, a store's
        String quota = "/" + a.opt("-fspname").orElse("-") + "/" + vfs + "/" + type + "/" + key;
        array.tables.get("fsquota").removeIf(q -> q.get("name").equals(word(quota)));
        if (a.flags.contains("-clear")) {
            return ok("");
        }
        create("fsquota", quota, a, "typefromstring", type, "key", key, "keyname", word(keyName),
                "currentcapacity", "0", "currentfile", "0", "health", "normal",
                "softcapacity", a.opt("-softcapacity").orElse("0"), "hardcapacity", a.opt("-hardcapacity").orElse("0"),
                "softfile", a.opt("-softfile").orElse("0"), "hardfile", a.opt("-hardfile").orElse("0"));
        return ok("");
    }

    /** setfsav vse -vselist "<ip>:<port> ..." | pol -fspname f -vfsname v [-fstorename s] [...] | quar ... */
    private String setAntivirus(final String sub, final StandInArray.Args a) {
        if (sub.equals("vse")) { // the list may start with "+" (-add) or "-" (-remove)
            int at = a.words.indexOf("-vselist");
            String list = at < 0 || at + 1 >= a.words.size() ? "" : a.words.get(at + 1).replaceFirst("^[+-]", "").trim();
            for (String vse : list.isEmpty() ? new String[0] : list.split("[\\s,]+")) {
                String[] ipPort = vse.split(":");
                boolean known = array.tables.get("fsantivirusglobal").removeIf(v -> v.get("vendoripaddr").equals(ipPort[0]));
                if (a.flags.contains("-remove") && !known) {
                    return "1 " + braced("No scan engine " + vse);
                }
                if (!a.flags.contains("-remove")) {
                    array.add("fsantivirusglobal", "name", ipPort[0], "vendorname", "StandIn", "vendoripaddr", ipPort[0],
                            "vendorport", ipPort.length > 1 ? ipPort[1] : "1344", "vendorstatus", "online");
                }
            }
        } else if (sub.equals("pol")) {
            String target = a.opt("-fstorename").orElse(a.opt("-vfsname").orElse("-"));
            array.tables.get("fsantiviruspolicy").removeIf(r -> r.get("name").equals(word(target)));
            create("fsantiviruspolicy", target, a);
        }
        return ok("");
    }

    private void archivePolicy(final StandInArray.Args a) {
        String target = a.opt("-fstorename").orElse(a.opt("-vfsname").orElse("-"));
        find("vfs", a.opt("-vfsname").orElse("-"));
        array.tables.get("fsarchivepolicy").removeIf(r -> r.get("name").equals(word(target)));
        create("fsarchivepolicy", target, a, "fspname", word(a.opt("-fpgname").orElse("-")),
                "inherited", a.flags.contains("-inherited") ? "1" : "0",
                "retenvalidation", a.flags.contains("-retenvalidation") ? "1" : "0",
                "useparentpolicy", a.flags.contains("-useparentpolicy") ? "1" : "0");
    }

    /** A new row named name: the options set the fields they name, then the fields given. */
    private void create(final String table, final String name, final StandInArray.Args a, final String... fields) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("A name is required");
        }
        if (array.tables.get(table).stream().anyMatch(r -> r.get("name").equals(word(name))
                && r.getOrDefault("vfsname", "-").equals(word(a.opt("-vfsname").orElse("-"))))) {
            throw new IllegalArgumentException(name + " already exists");
        }
        Map<String, String> r = add(table, "name", word(name), "uuid", UUID.randomUUID().toString());
        flags().stream().filter(f -> array.interfaces.get("get" + table + "Ind").containsKey(field(f))).forEach(f -> r.put(field(f), "0"));
        modify(r, a);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            r.put(fields[i], fields[i + 1]);
        }
    }

    /** An FTP share's ssl, kept as text (true or false) as getfshare ftp shows it. */
    private void ftpSsl(final String table, final String name) {
        if (table.equals("ftpshare")) {
            find(table, name).compute("ssl", (k, v) -> String.valueOf(List.of("1", "true").contains(v)));
        }
    }

    private static void modify(final Map<String, String> r, final StandInArray.Args a) {
        a.options.forEach((k, v) -> r.put(field(k), word(v)));
        a.flags.stream().filter(f -> r.containsKey(field(f))).forEach(f -> r.put(field(f), flag(a, f)));
    }

    /** A flag's value: the true or false after it (-enabled false), else 1. */
    private static String flag(final StandInArray.Args a, final String flag) {
        int at = a.words.indexOf(flag) + 1;
        return at < a.words.size() && a.words.get(at).matches("true|false") ? a.words.get(at) : "1";
    }

    /** The field an option (-name) sets. */
    private static String field(final String option) {
        return FIELDS.getOrDefault(option.substring(1), option.substring(1));
    }

    /** The pool and server a file store or share names must exist. */
    private void parent(final StandInArray.Args a) {
        find("fpg", a.opt("-fspname").orElse("-"));
        find("vfs", a.opt("-vfsname").orElse("-"));
    }

    private void inUse(final String table, final String field, final String name) {
        if (array.tables.get(table).stream().anyMatch(r -> word(name).equals(r.get(field)))) {
            throw new IllegalArgumentException(name + " is in use by a " + table);
        }
    }

    private Map<String, String> find(final String table, final String name) {
        return array.find(table, name);
    }

    private static String share(final String kind) {
        String table = SHARES.get(kind);
        if (table == null) {
            throw new IllegalArgumentException("Unknown share protocol " + kind);
        }
        return table;
    }

    /** setvfs -> vfs, removefsuser -> fsuser ... */
    private static String table(final String command) {
        return command.replaceFirst("^(set|remove)", "");
    }

    private static String last(final List<String> p) {
        return p.get(p.size() - 1);
    }

    /** A size "<n>[m|g|t]" in bytes (bare numbers are GiB, as the array takes them). */
    private static long size(final String size) {
        String s = size.trim().toLowerCase();
        long factor = (s.endsWith("t") ? 1024L * 1024 : s.endsWith("m") ? 1 : 1024) * 1024 * 1024;
        return Long.parseLong(s.replaceAll("[a-z]+$", "")) * factor;
    }

    /**
     * Starts and ends a task for the command (the stand-in does its work at once); answers its id. The task is the
     * command run in the background (task_type 1, background_command), named after the command ("setfs install").
     */
    private String task(final String command) {
        return ok(braced(taskId(command)));
    }

    /** The id of a task done for the command (see task). */
    private String taskId(final String command) {
        Map<String, String> t = array.startTask(command, "admin");
        t.putAll(Map.of("name", word(command), "done", "1", "finish_timeSecs", String.valueOf(StandInArray.now()),
                "detail", word(command + " done")));
        return t.get("id");
    }

    private String rows(final String table) {
        return array.rows(table, "get" + table + "Ind");
    }

    // ---------------------------------------------------------------- scans, archive jobs, audit logs, snapshot cleaning

    /** The results file of each archive job, by its task's id (getfsarchive export <task>). */
    private final Map<String, String> results = new HashMap<>();

    /**
     * getfsav scan|quar, startfsav|stopfsav scan, getfsarchive files|export|scan, startfsarchive|stopfsarchive scan,
     * removefsarchive, getfsaudit log, getfsnapclean, startfsnapclean, stopfsnapclean, setfs usermap generate; null
     * for the other commands.
     */
    private String jobs(final String name, final String sub, final StandInArray.Args a) {
        List<String> p = a.positional;
        String vfs = p.size() > 1 ? last(p) : null; // a query's object: the server
        if (name.equals("getfsnapclean")) { // getfsnapclean <pool>: its snapshot cleaning
            need(p, 1, name);
            find("fpg", sub);
            return ok(rows("fsnapclean", r -> r.get("fspname").equals(word(sub))));
        }
        if (name.endsWith("fsnapclean")) {
            return snapClean(name, a);
        }
        if (name.equals("setfs") && sub.equals("usermap") && p.size() > 1 && p.get(1).equals("generate")) {
            return usermapList(a);
        }
        boolean pause = a.flags.contains("-pause");
        String now = String.valueOf(System.currentTimeMillis());
        switch (name + " " + sub) {
            case "getfsav scan": // getfsav scan [-fstore s] [-fpg f] [<vfs>]: the scans started there
                return ok(rows("fsantivirusscan", r -> on(r, vfs, a, "fspname")));
            case "getfsav quar": { // getfsav quar -fpg f <vfs>: the server's engines and counts
                Map<String, String> server = server(vfs, a.opt("-fpg"));
                List<Map<String, String>> engines = array.tables.get("fsantivirusglobal");
                Map<String, String> r = new HashMap<>(Map.of("id", server.get("id"), "vendortype", engines.isEmpty() ? "-"
                        : engines.get(0).get("vendorname"), "noofscanenginesconfigured", String.valueOf(engines.size()),
                        "noofscanenginesactive", avRunning ? String.valueOf(engines.size()) : "0",
                        "fpgname", server.get("fspname"), "vfsname", server.get("vfsname")));
                List.of("totalfilesscanned", "totalinfections", "totalfilesquarantined").forEach(f -> r.put(f, "0"));
                return ok(braced(array.row("getfsantivirusquarantineInd", r)));
            }
            case "startfsav scan": { // startfsav scan [-fspname f] -vfsname v [-fstorename s] [-path p] | -resume -scanid id
                if (a.flags.contains("-resume")) {
                    return ok(move(job("fsantivirusscan", "reportingid", "-scanid", a), "state", "Paused", "Running").get("reportingid"));
                }
                if (!avRunning) {
                    return "1 " + braced(CATALOG.get("AV_NOT_RUNNING"));
                }
                Map<String, String> server = server(a.opt("-vfsname").orElse(null), a.opt("-fspname"));
                String store = a.opt("-fstorename").map(st -> store(server, st)).orElse("-");
                Map<String, String> scan = add("fsantivirusscan", "hostname", server.get("vfsname"), "state", "Running",
                        "iscompleted", "false", "starttime", now, "endtime", "0", "lastupdatedtime", now, "fspname",
                        server.get("fspname"), "vfsname", server.get("vfsname"), "fstorename", store, "path",
                        word(a.opt("-path").orElse("/")), "duration", "0", "numdentriesscanned", "0", "noofinodesscanned", "0",
                        "noofinodesskipped", "0", "avgfilesizekb", "0", "avgmbps", "0");
                scan.put("reportingid", scan.get("id"));
                return ok(scan.get("reportingid"));
            }
            case "stopfsav scan": // stopfsav scan -scanid id [-pause] ...: paused, or stopped
                move(job("fsantivirusscan", "reportingid", "-scanid", a), "state", pause ? "Running" : "Running Paused",
                        pause ? "Paused" : "Stopped").putAll(Map.of("iscompleted", String.valueOf(!pause), "lastupdatedtime",
                                now, "endtime", pause ? "0" : now, "jobstopreason", word(pause ? "-" : CATALOG.get("JOB_STOPPED_BY_USER"))));
                return ok("");
            case "getfsarchive files": // <job> -fpgname f -vfsname v [-fstorename s] [-basepath b] [-files f,...|-inputfile p]
            case "removefsarchive reten":
            case "removefsarchive files":
                return archiveJob(name + " " + sub, a);
            case "getfsarchive export": { // getfsarchive export <task>: the results file of an archive job
                need(p, 2, name);
                String file = results.get(p.get(1));
                return file == null ? "1 " + braced("Task " + p.get(1) + " has no archive results") : ok(braced(array.row(
                        "getfsarchiveresultInd", Map.of("id", p.get(1), "taskid", p.get(1), "resultfilename", word(file)))));
            }
            case "getfsarchive scan": { // getfsarchive scan [-jobid n [-export]] [-fstore s] [-fpg f] <vfs>
                List<Map<String, String>> scans = array.tables.get("fsarchivescan").stream().filter(r -> on(r, vfs, a, "fpgname")
                        && a.opt("-jobid").map(j -> j.equals(r.get("jobid"))).orElse(true)).toList();
                if (!a.flags.contains("-export")) {
                    return ok(scans.stream().map(r -> braced(array.row("getfsarchivescanInd", r))).collect(Collectors.joining(" ")));
                }
                if (scans.size() != 1) { // -export: the scan's results to a file, named in the answer
                    return "1 " + braced("No archive scan " + a.opt("-jobid").orElse("given"));
                }
                Map<String, String> r = scans.get(0);
                String file = "/support/WORM/export/scan_" + r.get("jobid") + ".txt";
                files.put(file, StandInArray.parse(r.get("jobpath")).get(0) + ": " + r.get("jobstatus") + ", "
                        + r.get("nfvalidated") + " files validated, " + r.get("nfskipped") + " skipped\n");
                return ok(word(file));
            }
            case "startfsarchive scan": { // startfsarchive scan -fpgname f -vfsname v -fstorename s [-path p] | -resume -jobid n
                if (a.flags.contains("-resume")) {
                    move(job("fsarchivescan", "jobid", "-jobid", a), "jobstatus", "paused", "running");
                    return ok("");
                }
                Map<String, String> server = server(a.opt("-vfsname").orElse(null), a.opt("-fpgname"));
                String store = store(server, a.opt("-fstorename").orElse("-"));
                Map<String, String> scan = add("fsarchivescan", "fpgname", server.get("fspname"), "vfsname",
                        server.get("vfsname"), "fstorename", store, "jobstatus", "running", "starttime", now, "stoptime", "-",
                        "nfvalidated", "0", "nfskipped", "0", "ncontinconsistent", "0", "nmetainconsistent", "0", "njoberror", "0",
                        "jobpath", word(a.opt("-path").orElse("/" + server.get("fspname") + "/" + server.get("vfsname") + "/" + store)));
                scan.put("jobid", scan.get("id"));
                return task(name + " " + sub);
            }
            case "stopfsarchive scan": // stopfsarchive scan ... -jobid n [-pause]: paused, or stopped
                move(job("fsarchivescan", "jobid", "-jobid", a), "jobstatus", pause ? "running" : "running paused",
                        pause ? "paused" : "stopped").put("stoptime", pause ? "-" : now);
                return ok("");
            case "removefsarchive scan": // removefsarchive scan ... -jobid n: a scan that no longer runs
                array.tables.get("fsarchivescan").remove(move(job("fsarchivescan", "jobid", "-jobid", a), "jobstatus",
                        "stopped", "stopped"));
                return task(name + " " + sub);
            case "getfsaudit log": { // getfsaudit log -fpg f <vfs>: the server's audit log (in its policy's format), once SMB auditing is set
                Map<String, String> server = server(vfs, a.opt("-fpg"));
                String format = array.tables.get("fsauditpolicy").stream().filter(r -> r.get("vfsname").equals(server.get("vfsname")))
                        .map(r -> r.getOrDefault("format", "-")).findFirst().orElse("-");
                return ok(array.tables.get("fsauditsmb").stream().filter(r -> r.get("vfsname").equals(server.get("vfsname")))
                        .map(r -> braced(array.row("getfsauditlogInd", Map.of("id", r.get("id"), "fpgname", server.get("fspname"),
                                "vfsname", server.get("vfsname"), "logfile", word("/" + server.get("fspname") + "/" + server.get("vfsname")
                                        + "/.admin/audit/smb." + (format.equals("-") ? "log" : format))))))
                        .collect(Collectors.joining(" ")));
            }
            default:
                return null;
        }
    }

    /**
     * getfsarchive files, removefsarchive reten|files: a task on the files named (-files, or the lines of the -inputfile
     * sent before) under -basepath on the server (and store) named; its results file lists each file and what was done.
     */
    private String archiveJob(final String command, final StandInArray.Args a) {
        Map<String, String> server = server(a.opt("-vfsname").orElse(null), a.opt("-fpgname"));
        a.opt("-fstorename").ifPresent(st -> store(server, st));
        String named = a.opt("-inputfile").map(f -> java.util.Optional.ofNullable(files.get(f))
                .orElseThrow(() -> new IllegalArgumentException("No such file: " + f))).orElse(a.opt("-files").orElse(""));
        String base = a.opt("-basepath").map(b -> b.endsWith("/") ? b : b + "/").orElse("");
        String id = taskId(command);
        results.put(id, "/support/WORM/export/results_" + id + ".txt");
        files.put(results.get(id), java.util.stream.Stream.of(named.split("[,\\n]")).map(String::trim).filter(f -> !f.isEmpty())
                .map(f -> base + f + ": " + command + " done\n").collect(Collectors.joining()));
        return ok(braced(id));
    }

    /** startfsnapclean -fspoolname f [-resume] [-strategy s] | stopfsnapclean -fspoolname f [-pause]: a task that runs until stopped. */
    private String snapClean(final String name, final StandInArray.Args a) {
        Map<String, String> pool = find("fpg", a.opt("-fspoolname").orElse("-"));
        java.util.Optional<Map<String, String>> clean = array.tables.get("fsnapclean").stream()
                .filter(r -> r.get("fspname").equals(pool.get("name"))).findFirst();
        boolean pause = a.flags.contains("-pause");
        if (name.startsWith("stop") || a.flags.contains("-resume")) {
            Map<String, String> r = clean.orElseThrow(() -> new IllegalArgumentException("No snapshot cleaning on " + pool.get("name")));
            move(r, "taskstatefromstring", name.startsWith("start") ? "PAUSED" : pause ? "RUNNING" : "RUNNING PAUSED",
                    name.startsWith("start") ? "RUNNING" : pause ? "PAUSED" : "STOPPED");
            a.opt("-strategy").ifPresent(st -> r.put("strategyfromstring", word(st)));
            r.put("endtime", r.get("taskstatefromstring").equals("STOPPED") ? String.valueOf(System.currentTimeMillis()) : "0");
            return ok("");
        }
        if (clean.isPresent() && !clean.get().get("taskstatefromstring").equals("STOPPED")) {
            return "1 " + braced("Snapshot cleaning on " + pool.get("name") + " is " + clean.get().get("taskstatefromstring"));
        }
        clean.ifPresent(array.tables.get("fsnapclean")::remove);
        String id = taskId(name);
        add("fsnapclean", "name", pool.get("name"), "fspname", pool.get("name"), "taskid", id, "taskstatefromstring", "RUNNING", "strategyfromstring", word(a.opt("-strategy").orElse("-")),
                "starttime", String.valueOf(System.currentTimeMillis()), "endtime", "0", "numerrors", "0", "numdentriesscanned", "0",
                "numdentriesreclaimed", "0", "numinodesreclaimed", "0", "numinodesskipped", "0", "spacerecoveredcumulative", "0",
                "avgfilesizekb", "0");
        return ok(braced(id));
    }

    /**
     * setfs usermap generate -typeasstring users|groups -provider Local|Ldap|ActiveDirectory [-fspname f -vfsname v
     * -fstorename s]: a task that lists the provider's users or groups (name:id a line; the stand-in's directories
     * hold none) to /support/usermap/export/<provider>_<type>.txt.
     */
    private String usermapList(final StandInArray.Args a) {
        String type = a.opt("-typeasstring").orElse("-");
        String provider = a.opt("-provider").orElse("-");
        String code = provider.equals("ActiveDirectory") ? "AD" : provider.toUpperCase();
        if (!List.of("users", "groups").contains(type) || StandInArray.parse(StandInArray.parse(fs.get("fsauthprovidersasstring"))
                .get(0)).stream().noneMatch(code::equalsIgnoreCase)) {
            return "1 " + braced("setfs usermap generate: no " + type + " of provider " + provider);
        }
        a.opt("-vfsname").ifPresent(v -> a.opt("-fstorename").ifPresent(st -> store(server(v, a.opt("-fspname")), st)));
        files.put("/support/usermap/export/" + provider.toLowerCase() + "_" + type + ".txt", !code.equals("LOCAL") ? ""
                : array.tables.get(type.equals("users") ? "fsuser" : "fsgroup").stream().map(r -> StandInArray.parse(r.get("name"))
                        .get(0) + ":" + r.get(type.equals("users") ? "userid" : "groupid") + "\n").collect(Collectors.joining()));
        return task("setfs usermap generate");
    }

    /**
     * setfsquota -archive [-archivefile p] | -restore -archivefile p, -fspname f -vfsname v: the server's quotas written
     * to the file (by default its .admin/Quotas export, named in the answer), or put back from it.
     */
    private String quotaArchive(final StandInArray.Args a) {
        Map<String, String> server = server(a.opt("-vfsname").orElse(null), a.opt("-fspname"));
        String fsp = server.get("fspname");
        String vfs = server.get("vfsname");
        String file = a.opt("-archivefile").orElse("/" + fsp + "/" + vfs + "/.admin/Quotas/quotas_" + fsp + "_" + vfs + ".exports");
        List<Map<String, String>> quotas = array.tables.get("fsquota");
        java.util.function.Predicate<Map<String, String>> own = q -> fsp.equals(q.get("fspname")) && vfs.equals(q.get("vfsname"));
        if (a.flags.contains("-archive")) {
            files.put(file, quotas.stream().filter(own).map(q -> array.row("getfsquotaInd", q) + "\n").collect(Collectors.joining()));
            return ok(word(file));
        }
        String kept = java.util.Optional.ofNullable(files.get(file)).orElseThrow(() -> new IllegalArgumentException("No such file: " + file));
        quotas.removeIf(own);
        kept.lines().map(StandInArray::parse).forEach(w -> {
            Map<String, String> q = add("fsquota");
            array.interfaces.get("getfsquotaInd").forEach((f, i) -> q.put(f, f.equals("id") ? q.get("id") : word(w.get(i))));
        });
        return ok("");
    }

    /** The server named (refused when it is not there, or not on the pool given). */
    private Map<String, String> server(final String vfs, final java.util.Optional<String> pool) {
        Map<String, String> r = find("vfs", vfs == null ? "-" : vfs);
        if (pool.isPresent() && !word(pool.get()).equals(r.get("fspname"))) {
            throw new IllegalArgumentException("vfs " + vfs + " is not on " + pool.get());
        }
        return r;
    }

    /** The name of a store of the server (refused when it has none of that name). */
    private String store(final Map<String, String> server, final String store) {
        return array.tables.get("fstore").stream().filter(r -> r.get("name").equals(word(store))
                && r.get("vfsname").equals(server.get("vfsname"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("fstore " + store + " does not exist")).get("name");
    }

    /** Whether a row is on the server queried and the pool (-fpg) and store (-fstore) given. */
    private static boolean on(final Map<String, String> r, final String vfs, final StandInArray.Args a, final String pool) {
        return (vfs == null || word(vfs).equals(r.get("vfsname"))) && a.opt("-fpg").map(f -> word(f).equals(r.get(pool))).orElse(true)
                && a.opt("-fstore").map(f -> word(f).equals(r.get("fstorename"))).orElse(true);
    }

    /** The job whose idField the option idOption names, on what its other options name (refused when there is none). */
    private Map<String, String> job(final String table, final String idField, final String idOption, final StandInArray.Args a) {
        String id = a.opt(idOption).orElse("-");
        return array.tables.get(table).stream().filter(r -> r.get(idField).equals(id) && a.options.keySet().stream()
                .filter(o -> r.containsKey(field(o))).allMatch(o -> word(a.options.get(o)).equals(r.get(field(o)))))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No such job " + id));
    }

    /** A job's state (the field) moved to state to from one of the states from (refused from any other). */
    private static Map<String, String> move(final Map<String, String> r, final String field, final String from, final String to) {
        if (!List.of(from.split(" ")).contains(r.get(field))) {
            throw new IllegalArgumentException("The job is " + r.get(field) + ", not " + from);
        }
        r.put(field, to);
        return r;
    }

    /** A new row of the table (see StandInArray.add). */
    private Map<String, String> add(final String table, final String... keyValues) {
        array.add(table, keyValues);
        return array.tables.get(table).get(array.tables.get(table).size() - 1);
    }

    private String rows(final String table, final java.util.function.Predicate<Map<String, String>> which) {
        return array.tables.get(table).stream().filter(which).map(r -> braced(array.row("get" + table + "Ind", r)))
                .collect(Collectors.joining(" "));
    }
}
