/*
 * StandInProvisioning: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's provisioning (snapshots, copies, tuning, LDs, templates, adaptive optimisation, QoS, VVols) commands, played from what the stand-in holds.
 * Volumes are made by count (-cnt), snapshots of a volume or of each member of a volume set, tuned and converted at
 * once (tunevv answers in the interactive form), physical copies run as tasks that stay active until halted, and each
 * volume's user space sits in an LD of its CPG (getvvmap; an LD left empty is freed by compactcpg); getldsettings
 * lists the settings new LDs may take (per RAID level, the set sizes its disks allow), getspace the space of the disks
 * of a pattern's device type (by number or name). VMs and their VVols come from a
 * hypervisor, which the stand-in's own command
 * {createstandinvm [-guestos <os>] <container> <vm> <cpg> <sizeMiB> <vvol> ...} plays.
 */
package com.zennoro.inform.stubs;

import static com.zennoro.inform.stubs.StandInArray.braced;
import static com.zennoro.inform.stubs.StandInArray.need;
import static com.zennoro.inform.stubs.StandInArray.ok;
import static com.zennoro.inform.stubs.StandInArray.word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class StandInProvisioning extends StandInArea {

    StandInProvisioning(final StandInArray array) {
        super(array);
    }

    /** The target types of QoS rules, as their xlat list (qos_target_type) numbers them. */
    static final List<String> QOS_TARGETS = List.of("vvset", "sys", "domain");

    /** The priorities of tasks and of QoS rules (taskpriority). */
    static final String PRIORITIES = "{1 High high} {2 Medium med} {3 Low low}";

    /** The availabilities of LDs (hajbod): a set's disks on distinct ports, cages or magazines. */
    static final String AVAILABILITIES = "{1 Port port} {2 Cage cage} {4 Magazine mag}";

    /** The device types of disks (devtype); a disk pattern names one by its number or its name. */
    private static final String DEVTYPES = "{1 FC FC} {2 NL NL} {4 SSD SSD}";

    /** The set sizes (disks a set) of each RAID level, its default first. */
    private static final Map<Integer, List<Integer>> SET_SIZES = Map.of(0, List.of(1), 1, List.of(2, 3, 4),
            5, List.of(4, 3, 5, 6, 7, 8, 9), 6, List.of(8, 6, 10, 12, 16));

    /** The options of a CPG's LDs (createcpg, setcpg), kept as its growth's arguments. */
    private static final List<String> LD_OPTIONS = List.of("-raid", "-avail", "-setsize", "-stepsize", "-prefch",
            "-rowsize");

    /** The modes of AO configurations, as their xlat list (aocfg_mode) numbers them. */
    static final List<String> AO_MODES = List.of("Performance", "Balanced", "Cost");

    @Override
    String interfaces() {
        return """
            getldInd: id name domain owner backup backup2 backup3 toc_owner toc_backup toc_backup2 toc_backup3 blocks blocksize usedblocks chunkcount log writethru isPreserved isPreservedMeta refcnt minavailabilityInt cpgid spaceUsageInt rtype cavailabilityInt availabilityInt setsize rowsize stepsize devtypeInt minspeed failedStatesInt degradedStatesInt additionalStatesInt creatime totalnodes ldpattern snapblocks thinblocks
            getaocfgInd: id name domain t0cpgid tier0cpgname t1cpgid tier1cpgname t2cpgid tier2cpgname tier0minspacemib tier0maxspacemib tier1minspacemib tier1maxspacemib tier2minspacemib tier2maxspacemib mode numberofschedules numberofsuspendedschedules
            gettemplInd: id name domain type description sysoptionsreadonly usr_cpg[value/ro] snp_cpg[value/ro] size[value/ro]
            getvvolscInd: id name domain uuid comment creationtime vmcount vvolcount usingsize provisionsize totalsize
            getvvolvmInd: id name domain uuid guestos vmstate creationtime domainid usercpg snapcpg physicalsize logicalsize snapcount vvolcount scuuid vvols[id/name/type/parentid/physicalsize/logicalsize/tptype/usercpg/snapcpg]
            getqosInd: id name domain target targettype enable priority mingoaliops maxlimitiops mingoalbandwidth maxlimitbandwidth latencygoal
            getvvmapInd: id name domain saspace sdspace userspace newsaspace newsdspace newuserspace
            vvmapentryInd: vvoffset length ldid ldoffset
            gettypesxlatInd: taskpriority
            getvvchposInd: id name domain saspace sdspace userspace
            vvchentryInd: pdid pdch
            getspaceInd: id name domain free freeraw freeclean
            getldsettingsInd: raid setsize avail stepsize rowsize prefch faulttolerance
            ldsettingInd: cmdoption values
            ldsettingvalueInd: raid display cmd actual default
            """;
    }

    @Override
    String xlat(final String list) {
        // the priorities of tasks and of QoS rules
        return list.equals("taskpriority") ? PRIORITIES : list.equals("hajbod") ? AVAILABILITIES
                : list.equals("devtype") ? DEVTYPES : null;
    }

    @Override
    void seed() {
        for (String table : List.of("ld", "aocfg", "qos", "templ", "vvolvm")) {
            array.tables.put(table, new ArrayList<>());
        }
    }

    @Override
    Set<String> flags() {
        return Set.of("-full", "-fat2thin", "-thin2tdvv", "-compressionpolicy", "-deduppolicy", "-onesd", "-1sd",
                "-keepld", "-savesnapshot", "-halt", "-r", "-check", "-trimonly", "-enable", "-clear", "-noiopslimit",
                "-nobandwidthlimit", "-nolatencygoal", "-noiopslowerlimit", "-noiopsupperlimit", "-nobandwidthlowerlimit",
                "-nobandwidthupperlimit", "-rmsys", "-zerofill", "-stalesnapshot", "-onehost", "-modify", "-notlistedpropsro",
                "-set", "-dedup_dryrun", "-compr_dryrun", "-autorepair", "-offline", "-cleanonly", "-settingschanged");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        switch (name) {
            case "createvv":
            case "createtpvv": // [options] [-cnt N] <cpg> <name> <sizeMiB>: N volumes name.0 ... name.N-1
                return createVolumes(name, a);
            case "tunevv":
            case "tunetpvv":
            case "tunealdvv": // <usr_cpg|snp_cpg> [-usr_cpg c] [-copycpg c] [conversion] [-cnt N] <name>
                String tuned = tune(session, a); // tunevv, and tunealdvv of copy space, answer as interactive commands do:
                boolean interactive = name.equals("tunevv") // data, closecmd, then the status
                        || name.equals("tunealdvv") && a.positional.get(0).equals("snp_cpg");
                return interactive && tuned.startsWith("0") ? "data {}\nclosecmd {}\n" + tuned : tuned;
            case "createsv": // -parentname <vv|set:vvset> [-readonly] [-set -setmembers <vv ...> -namepattern p] <name>
                return snapshot(a);
            case "creategroupsv": // [-readonly] -copytoparent <parent:copy[:id] ...>: one snapshot per parent
                return groupSnapshot(a);
            case "createvvcopy": // -destination <vv> [-savesnapshot] <parent> | -r [-savesnapshot] <vv> | -halt <vv>
                return physicalCopy(session, a);
            case "promotevvcopy": // [options] <copy>: the copy becomes a base volume of its own
                return promoteCopy(a);
            case "gettempl":
                return list("templ", "gettemplInd", a);
            case "createtemplate": // <vv|cpg|ld> [-modify] [-description d] [-usr_cpg c] [-copycpg c] [-size s] ... <name>
                return template(a);
            case "removetemplate":
                need(a.positional, 1, name);
                array.tables.get("templ").remove(array.find("templ", a.positional.get(0)));
                return ok("");
            case "setvvolsc": // -modifyflag create|remove <vvset>: the volume set is (no longer) a storage container
                return storageContainer(a);
            case "getvvolsc": // [name]
                return ok(containers(a.positional.isEmpty() ? null : a.positional.get(0)));
            case "createstandinvm": // stand-in only, the hypervisor's: [-guestos os] <sc> <vm> <cpg> <MiB> <vvol ...>
                return createVm(a);
            case "getvvolvm": // -sc <sc|sys:all> [-rcopy]: the VMs with their VVols
                return ok(vms(a.opt("-sc").orElse("sys:all")));
            case "getvv": // getvv -matchbulkobjs -filter bulkvv=1: the VVols (the library reads them as details)
                return a.flags.contains("-matchbulkobjs") ? list("vv", "getvvInd", a) : null;
            case "getvvmap": // <vv>: where its user space sits, {vvoffset length ldid ldoffset} per LD
                need(a.positional, 1, name);
                syncLds();
                Map<String, String> mapped = vv(a.positional.get(0));
                Map<String, String> map = new HashMap<>(Map.of("id", mapped.get("id"), "name", mapped.get("name"),
                        "domain", mapped.get("domain"), "userspace", braced(array.tables.get("ld").stream()
                                .filter(l -> mapped.get("id").equals(l.get("vvid")))
                                .map(l -> braced(array.row("vvmapentryInd", Map.of("vvoffset", "0", "length",
                                        l.get("blocks"), "ldid", l.get("id"), "ldoffset", "0"))))
                                .collect(Collectors.joining(" ")))));
                List.of("saspace", "sdspace", "newsaspace", "newsdspace", "newuserspace").forEach(f -> map.put(f, "{}"));
                return ok(array.row("getvvmapInd", map));
            case "getld": // the LDs that hold the volumes' user space, one per volume, and those left empty
                syncLds();
                return list("ld", "getldInd", a);
            case "removeld": // [-rmsys] <ld>: an LD that holds no volume's space
                need(a.positional, 1, name);
                syncLds();
                Map<String, String> ld = array.find("ld", a.positional.get(a.positional.size() - 1));
                if (!"-".equals(ld.get("vvid"))) {
                    return "1 " + braced("LD " + ld.get("name") + " is in use");
                }
                array.tables.get("ld").remove(ld);
                return ok("");
            case "compactcpg": // [-check] [-keepld] [-trimonly] <cpg ...>: frees the CPGs' empty LDs
                return compact(a);
            case "getaocfg":
                return list("aocfg", "getaocfgInd", a);
            case "createaocfg":
            case "setaocfg": // [-name new] [-tier<N>cpg <cpg>] [-mode m] [-tier<N>min/maxspacemib n] <name>
                return aoConfig(name.equals("createaocfg"), a);
            case "removeaocfg":
                need(a.positional, 1, name);
                Map<String, String> ao = array.find("aocfg", a.positional.get(0));
                array.tables.get("cpg").stream().filter(c -> ao.get("id").equals(c.get("aocfgid")))
                        .forEach(c -> c.remove("aocfgid"));
                array.tables.get("aocfg").remove(ao);
                return ok("");
            case "getqos":
                return list("qos", "getqosInd", a);
            case "checkvv": // -dedup_dryrun|-compr_dryrun -volumenames <vv ...>: an estimate in a task (its ddr)
                return dryRun(session, a);
            case "getvvchpos": // <vv>: the disk chunklets its user space sits on
                need(a.positional, 1, name);
                return ok(braced(chunklets(vv(a.positional.get(0)))));
            case "getldsettings":
                return ok(array.row("getldsettingsInd", ldSettings()));
            case "getspace": // [-raid r] [-setsize n] ... [-cleanonly] [disk pattern]: the free space in MiB
                return space(a);
            case "setqos": // [-targettype t] [limits and goals] [-enable] [-priority p -priorityint id] <target> | -clear <target>: one rule a target
                return qos(a);
            default:
                return null;
        }
    }

    /**
     * A table of this area's: the rows that match -filter <field>=<value>, with the fields asked for by -field
     * (sliced, in one chunk) or else in the interface's order.
     */
    private String list(final String table, final String ifc, final StandInArray.Args a) {
        String[] filter = a.opt("-filter").orElse("").split("=", 2);
        List<String> fields = a.opt("-field").map(f -> List.of(f.split(","))).orElse(null);
        String rows = array.tables.get(table).stream()
                .filter(r -> filter.length < 2 || filter[1].equals(r.getOrDefault(filter[0], "-")))
                .map(r -> braced(fields == null ? array.row(ifc, r)
                        : fields.stream().map(f -> r.getOrDefault(f, "-")).collect(Collectors.joining(" "))))
                .collect(Collectors.joining(" "));
        return ok(a.opt("-chunkingcount").isPresent() ? braced(braced(rows) + " 0") : rows);
    }

    /**
     * Each volume's user space sits in an LD of its user CPG (made when the LD list is next read); the LD of a
     * volume that is gone or moved stays in its CPG, empty, until the CPG is compacted.
     */
    private void syncLds() {
        List<Map<String, String>> lds = array.tables.get("ld");
        for (Map<String, String> ld : lds) {
            Map<String, String> vv = array.tables.get("vv").stream().filter(v -> v.get("id").equals(ld.get("vvid")))
                    .findFirst().orElse(null);
            if (vv == null || !ld.get("cpgid").equals(vv.get("usrcpgid"))) {
                ld.put("usedblocks", "0");
                ld.put("vvid", "-");
            }
        }
        for (Map<String, String> vv : array.tables.get("vv")) {
            String cpgId = vv.get("usrcpgid");
            if (cpgId != null && lds.stream().noneMatch(ld -> vv.get("id").equals(ld.get("vvid")))) {
                // the first number no LD of the CPG has (those compactcpg freed are free again)
                int n = java.util.stream.IntStream.iterate(0, i -> i + 1).filter(i -> lds.stream()
                        .noneMatch(ld -> ld.get("name").equals("tp-" + cpgId + "-sd-0." + i))).findFirst().getAsInt();
                array.add("ld", "name", "tp-" + cpgId + "-sd-0." + n, "vvid", vv.get("id"), "cpgid", cpgId,
                        "blocks", vv.get("usrsz"), "usedblocks", vv.get("usrsz"), "chunkcount",
                        String.valueOf(Long.parseLong(vv.get("usrsz")) / 2048 / 1024), "blocksize", "512");
                Map<String, String> ld = lds.get(lds.size() - 1);
                ld.putAll(Map.of("owner", "0", "backup", "1", "toc_owner", "0", "toc_backup", "1", "log", "0",
                        "writethru", "0", "isPreserved", "0", "isPreservedMeta", "0", "refcnt", "1",
                        "spaceUsageInt", "3"));
                ld.putAll(Map.of("rtype", "3", "setsize", "4", "rowsize", "1", "stepsize", "256", "devtypeInt", "2",
                        "failedStatesInt", "0", "degradedStatesInt", "0", "additionalStatesInt", "0",
                        "creatime", String.valueOf(StandInArray.now()), "totalnodes", "2"));
                ld.putAll(Map.of("snapblocks", "0", "thinblocks", "0"));
            }
        }
    }

    /** Answers, per CPG, the LDs it frees (or with -check would free); empty when every CPG is compact. */
    private String compact(final StandInArray.Args a) {
        need(a.positional, 1, "compactcpg");
        syncLds();
        StringBuilder out = new StringBuilder();
        for (String name : a.positional) {
            String cpgId = array.find("cpg", name).get("id");
            List<Map<String, String>> empty = array.tables.get("ld").stream()
                    .filter(ld -> cpgId.equals(ld.get("cpgid")) && "-".equals(ld.get("vvid"))).toList();
            if (empty.isEmpty()) {
                continue;
            }
            boolean remove = !a.flags.contains("-check") && !a.flags.contains("-keepld");
            if (remove) {
                array.tables.get("ld").removeAll(empty);
            }
            out.append(out.length() > 0 ? " " : "").append(braced(name + ": " + empty.size() + " LDs"
                    + (remove ? " removed" : a.flags.contains("-check") ? " to be removed" : " trimmed and kept")));
        }
        return ok(out.toString());
    }

    private String storageContainer(final StandInArray.Args a) {
        need(a.positional, 1, "setvvolsc");
        if (a.positional.get(a.positional.size() - 1).isEmpty()) {
            return "1 " + braced("setvvolsc: the name must not be empty");
        }
        Map<String, String> set = array.find("vvset", a.positional.get(a.positional.size() - 1));
        String flag = a.opt("-modifyflag").orElse("-");
        if (!flag.equals("create") && !flag.equals("remove")) {
            return "1 " + braced("setvvolsc: unknown -modifyflag " + a.opt("-modifyflag").orElse(""));
        }
        if (flag.equals("create") == "1".equals(set.get("sc"))) {
            return "1 " + braced(set.get("name") + (flag.equals("create") ? " is already" : " is not")
                    + " a storage container");
        }
        set.put("sc", flag.equals("create") ? "1" : "0");
        set.putIfAbsent("creationtime", String.valueOf(StandInArray.now()));
        return ok("");
    }

    private List<Map<String, String>> vmsOf(final String sc) {
        return array.tables.get("vvolvm").stream().filter(vm -> sc == null || vm.get("sc").equals(sc)).toList();
    }

    /**
     * The storage containers: the volume sets marked so, with their VMs and VVols counted, the space their VVols use
     * and provision (MiB), and the stand-in's disks as what they draw on.
     */
    private String containers(final String name) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> set : array.tables.get("vvset")) {
            if ("1".equals(set.get("sc")) && (name == null || set.get("name").equals(word(name)))) {
                Map<String, String> r = new HashMap<>(set);
                r.put("uuid", "sc-" + set.get("id"));
                r.put("vmcount", String.valueOf(vmsOf(set.get("name")).size()));
                List<String> vvols = StandInArray.members(set);
                r.put("vvolcount", String.valueOf(vvols.size()));
                List<Map<String, String>> vvs = array.tables.get("vv").stream()
                        .filter(v -> vvols.contains(StandInArray.parse(v.get("name")).get(0))).toList();
                r.putAll(Map.of("usingsize", mib(vvs, "usrsz"), "provisionsize", mib(vvs, "virtualsz"),
                        "totalsize", String.valueOf(array.tables.get("pd").size() * StandInArray.DISK_MIB)));
                out.append(out.length() > 0 ? " " : "").append(braced(array.row("getvvolscInd", r)));
            }
        }
        return out.toString();
    }

    /** The sum of the volumes' sizes (in blocks) of a field, in MiB. */
    private static String mib(final List<Map<String, String>> vvs, final String field) {
        return String.valueOf(vvs.stream().mapToLong(v -> Long.parseLong(v.get(field))).sum() / 2048);
    }

    /** The CPGs (a field) the volumes' space is in, each once ("a,b" when they differ). */
    private static String cpgs(final List<Map<String, String>> vvs, final String field) {
        return word(vvs.stream().map(v -> v.get(field)).distinct().collect(Collectors.joining(",")));
    }

    /**
     * What a hypervisor does through the array's storage-provider service: a VM with its VVols (thin volumes, user and
     * copy space in the CPG given) in a container, of the guest OS given (else the hypervisor's "otherGuest").
     */
    private String createVm(final StandInArray.Args a) {
        need(a.positional, 5, "createstandinvm");
        List<String> p = a.positional;
        Map<String, String> sc = array.find("vvset", p.get(0));
        if (!"1".equals(sc.get("sc"))) {
            return "1 " + braced(p.get(0) + " is not a storage container");
        }
        if (array.tables.get("vvolvm").stream().anyMatch(vm -> vm.get("name").equals(word(p.get(1))))) {
            return "1 " + braced("VM " + p.get(1) + " already exists");
        }
        List<String> vvols = p.subList(4, p.size());
        for (String vvol : vvols) {
            StandInArray.Args one = new StandInArray.Args(List.of("-snp_cpg", p.get(2), p.get(2), vvol, p.get(3)),
                    Set.of());
            String answer = array.create("vv", "createtpvv", one);
            if (!answer.startsWith("0")) {
                return answer;
            }
            vv(vvol).put("bulkvv", "1");
        }
        array.addMembers("vvset", sc.get("name"), vvols);
        array.add("vvolvm", "name", word(p.get(1)), "sc", sc.get("name"), "vvols",
                vvols.stream().map(StandInArray::word).collect(Collectors.joining(" ")), "creationtime",
                String.valueOf(StandInArray.now()), "guestos", word(a.opt("-guestos").orElse("otherGuest")));
        return ok("");
    }

    private String vms(final String sc) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> vm : vmsOf(sc.equals("sys:all") ? null : word(sc))) {
            Map<String, String> r = new HashMap<>(vm);
            StringBuilder vvols = new StringBuilder();
            for (String name : StandInArray.parse(vm.get("vvols"))) {
                Map<String, String> vv = vv(name);
                vvols.append(vvols.length() > 0 ? " " : "").append(braced(String.join(" ", vv.get("id"), vv.get("name"),
                        "data", "-", String.valueOf(Long.parseLong(vv.get("usrsz")) / 2048),
                        String.valueOf(Long.parseLong(vv.get("virtualsz")) / 2048), vv.get("tptype"),
                        vv.get("usr_cpg_name"), vv.get("snp_cpg_name"))));
            }
            r.put("vvols", braced(vvols.toString()));
            r.put("vvolcount", String.valueOf(StandInArray.parse(vm.get("vvols")).size()));
            r.put("uuid", "vm-" + vm.get("id"));
            Map<String, String> set = array.tables.get("vvset").stream().filter(c -> c.get("name").equals(vm.get("sc")))
                    .findFirst().orElse(Map.of("id", "-", "domain", "-"));
            r.put("scuuid", set.get("id").equals("-") ? "-" : "sc-" + set.get("id")); // "-": its container is gone
            List<String> names = StandInArray.parse(vm.get("vvols"));
            List<Map<String, String>> vvs = names.stream().map(this::vv).toList(); // its CPGs and sizes: its VVols'
            List<String> ids = vvs.stream().map(v -> v.get("id")).toList();
            r.putAll(Map.of("usercpg", cpgs(vvs, "usr_cpg_name"), "snapcpg", cpgs(vvs, "snp_cpg_name"),
                    "physicalsize", mib(vvs, "usrsz"), "logicalsize", mib(vvs, "virtualsz")));
            r.putAll(Map.of("domain", set.get("domain"), "domainid", array.tables.get("domain").stream() // 0: none
                    .filter(d -> d.get("name").equals(set.get("domain"))).map(d -> d.get("id")).findFirst().orElse("0"),
                    "snapcount", String.valueOf(array.tables.get("vv").stream().filter(v -> ids.contains(v.get("prnt")))
                            .count()), "vmstate", array.tables.get("vlun").stream() // 1: its VVols are bound (exported)
                            .anyMatch(l -> names.contains(StandInArray.parse(l.get("vname")).get(0))) ? "1" : "0"));
            out.append(out.length() > 0 ? " " : "").append(braced(array.row("getvvolvmInd", r)));
        }
        return out.toString();
    }

    /** A template of volumes, CPGs or LDs: the values it sets (each {value read-only}), -modify changing them. */
    private String template(final StandInArray.Args a) {
        need(a.positional, 2, "createtemplate");
        int type = List.of("vv", "cpg", "ld").indexOf(a.positional.get(0)) + 1;
        String name = a.positional.get(a.positional.size() - 1);
        if (type == 0 || name.isEmpty()) {
            return "1 " + braced("createtemplate: " + (type == 0 ? "unknown template type " + a.positional.get(0)
                    : "the name must not be empty"));
        }
        for (String cpg : List.of("-usr_cpg", "-copycpg")) {
            a.opt(cpg).ifPresent(c -> array.find("cpg", c));
        }
        boolean exists = array.tables.get("templ").stream().anyMatch(t -> t.get("name").equals(word(name)));
        if (exists != a.flags.contains("-modify")) {
            return "1 " + braced("Template " + name + (exists ? " already exists" : " does not exist"));
        }
        if (!exists) {
            array.add("templ", "name", word(name), "type", String.valueOf(type), "description", "-",
                    "sysoptionsreadonly", "0", "usr_cpg", "{}", "snp_cpg", "{}", "size", "{}");
        }
        Map<String, String> r = array.find("templ", name);
        String ro = a.flags.contains("-notlistedpropsro") ? "1" : "0";
        a.opt("-description").ifPresent(d -> r.put("description", word(d)));
        a.opt("-usr_cpg").ifPresent(c -> r.put("usr_cpg", braced(word(c) + " " + ro)));
        a.opt("-copycpg").ifPresent(c -> r.put("snp_cpg", braced(word(c) + " " + ro)));
        a.opt("-size").ifPresent(c -> r.put("size", braced(Long.parseLong(c) * 1024 * 1024 + " " + ro)));
        return ok("");
    }

    private String aoConfig(final boolean create, final StandInArray.Args a) {
        need(a.positional, 1, create ? "createaocfg" : "setaocfg");
        String name = a.positional.get(a.positional.size() - 1);
        Map<String, String> r;
        if (create) {
            if (array.tables.get("aocfg").stream().anyMatch(x -> x.get("name").equals(word(name)))) {
                return "1 " + braced("AO configuration " + name + " already exists");
            }
            r = new HashMap<>(Map.of("id", String.valueOf(array.ids.computeIfAbsent("aocfg",
                    t -> new java.util.concurrent.atomic.AtomicInteger()).incrementAndGet()), "name", word(name),
                    "domain", "-", "mode", "2", "numberofschedules", "0", "numberofsuspendedschedules", "0"));
        } else {
            r = array.find("aocfg", name);
        }
        Map<String, String> tiers = new HashMap<>(); // tier number -> CPG row
        for (int t = 0; t < 3; t++) {
            String cpg = a.opt("-tier" + t + "cpg").orElse(a.opt("-tier" + t + "cpgname").orElse(null));
            if (cpg != null) {
                Map<String, String> c = array.find("cpg", cpg);
                if (c.get("aocfgid") != null && !c.get("aocfgid").equals(r.get("id"))) {
                    return "1 " + braced("CPG " + cpg + " is already in another AO configuration");
                }
                tiers.put(String.valueOf(t), c.get("id"));
            }
        }
        long count = java.util.stream.IntStream.range(0, 3).filter(t -> tiers.containsKey(String.valueOf(t))
                || (!create && !"-".equals(r.getOrDefault("t" + t + "cpgid", "-")))).count();
        if (count < 2) {
            return "1 " + braced("An AO configuration needs at least two tiers");
        }
        if (a.opt("-mode").isPresent()) { // its number in the aocfg_mode list
            int mode = AO_MODES.indexOf(a.opt("-mode").get()) + 1;
            if (mode == 0) {
                return "1 " + braced("Unknown AO mode " + a.opt("-mode").get());
            }
            r.put("mode", String.valueOf(mode));
        }
        a.opt("-name").ifPresent(n -> r.put("name", word(n)));
        for (int t = 0; t < 3; t++) {
            String id = tiers.get(String.valueOf(t));
            if (id != null) {
                String old = r.get("t" + t + "cpgid");
                array.tables.get("cpg").stream().filter(c -> c.get("id").equals(old)).forEach(c -> c.remove("aocfgid"));
                Map<String, String> c = array.tables.get("cpg").stream().filter(x -> x.get("id").equals(id))
                        .findFirst().get();
                c.put("aocfgid", r.get("id"));
                r.put("t" + t + "cpgid", id);
                r.put("tier" + t + "cpgname", c.get("name"));
                r.put("domain", c.get("domain")); // its CPGs' domain
            }
            for (String bound : List.of("min", "max")) {
                String f = "tier" + t + bound + "spacemib";
                r.put(f, a.opt("-" + f).orElse(r.getOrDefault(f, "0")));
            }
        }
        if (create) {
            array.tables.get("aocfg").add(r);
        }
        return ok("");
    }

    private String qos(final StandInArray.Args a) {
        need(a.positional, 1, "setqos");
        String target = a.positional.get(a.positional.size() - 1);
        String type = a.opt("-targettype").orElse("vvset");
        int typeId = QOS_TARGETS.indexOf(type) + 1;
        if (typeId == 0) {
            return "1 " + braced("setqos: unknown target type " + type);
        }
        if (!type.equals("sys")) {
            array.find(type.equals("vvset") ? "vvset" : "domain", target);
        }
        Map<String, String> r = array.tables.get("qos").stream().filter(q -> q.get("name").equals(word(target))
                && q.get("targettype").equals(String.valueOf(typeId))).findFirst().orElse(null);
        if (a.flags.contains("-clear")) {
            if (r == null) {
                return "1 " + braced("No QoS rule for " + type + " " + target);
            }
            array.tables.get("qos").remove(r);
            return ok("");
        }
        // a priority by its name (-priority) and by its id (-priorityint), one or both, which must agree
        String priId = a.opt("-priority").or(() -> a.opt("-priorityint")).isEmpty() ? null
                : StandInArray.parse(xlat("taskpriority")).stream().map(StandInArray::parse)
                        .filter(x -> a.opt("-priority").orElse(x.get(2)).equals(x.get(2))
                                && a.opt("-priorityint").orElse(x.get(0)).equals(x.get(0)))
                        .map(x -> x.get(0)).findFirst().orElse("");
        if ("".equals(priId)) {
            return "1 " + braced("setqos: invalid priority " + a.opt("-priority").orElse("-") + " "
                    + a.opt("-priorityint").orElse("-"));
        }
        if (r == null) {
            array.add("qos", "name", word(target), "target", word(type + ":" + target), "targettype",
                    String.valueOf(typeId), "enable", "1",
                    "domain", word(a.opt("-domain").orElse("-")));
            r = array.tables.get("qos").get(array.tables.get("qos").size() - 1);
        }
        for (String f : List.of("mingoaliops", "maxlimitiops", "mingoalbandwidth", "maxlimitbandwidth", "latencygoal")) {
            String v = a.options.get("-" + f);
            if (v != null) {
                r.put(f, v);
            }
        }
        if (priId != null) {
            r.put("priority", priId);
        }
        for (String[] no : new String[][] {{"-noiopslimit", "maxlimitiops"}, {"-noiopsupperlimit", "maxlimitiops"},
                {"-noiopslowerlimit", "mingoaliops"}, {"-nobandwidthlimit", "maxlimitbandwidth"},
                {"-nobandwidthupperlimit", "maxlimitbandwidth"}, {"-nobandwidthlowerlimit", "mingoalbandwidth"},
                {"-nolatencygoal", "latencygoal"}}) { // the flag, the limit or goal it unsets
            if (a.flags.contains(no[0])) {
                r.put(no[1], "-");
            }
        }
        if (a.flags.contains("-enable")) {
            r.put("enable", "1");
        }
        return ok("");
    }

    /**
     * A dry run of dedup or compression over the volumes: a task whose estimate (ddr, bytes) is their user space, as the
     * stand-in holds no data that could be shared or compressed (ratio 1). -autorepair and -offline are a check's.
     */
    private String dryRun(final StandInArray.Session session, final StandInArray.Args a) {
        String run = a.flags.contains("-dedup_dryrun") ? "-dedup_dryrun" : a.flags.contains("-compr_dryrun")
                ? "-compr_dryrun" : null;
        if (run == null || a.flags.contains("-autorepair") || a.flags.contains("-offline")) {
            return "1 " + braced("checkvv: the stand-in runs only a -dedup_dryrun or -compr_dryrun");
        }
        List<String> names = StandInStatistics.values(a, "-volumenames");
        need(names, 1, "checkvv");
        // The estimate rests only on the volumes' user space. The task is recorded as finished at
        // once, while on the array a dry run stays active while it scans the data.
        String bytes = String.valueOf(Long.parseLong(mib(names.stream().map(this::vv).toList(), "usrsz")) * 1048576);
        Map<String, String> t = StandInTasks.done(array, "checkvv " + run, String.join(",", names), session.user,
                "checkvv " + run + " of " + names.size() + " volumes done");
        t.put("ddr", braced(array.row("getalltaskdetailsInd", Map.of("id", t.get("id"), "name", t.get("name"),
                "totalvvsize", bytes, "estimatedvvsize", bytes, "estimatedcompressionratio", "1.0",
                "tasktype", run.substring(1), "taskdetails", t.get("detail")))));
        return ok("");
    }

    /** Where each volume's user space sits: its GiB chunklets (the last one part used) in turn on each disk, after the volumes before it. */
    private String chunklets(final Map<String, String> vv) {
        List<Map<String, String>> vvs = array.tables.get("vv");
        java.util.function.ToLongFunction<Map<String, String>> count = v -> (Long.parseLong(v.get("usrsz")) + 2097151) / 2097152;
        long from = vvs.subList(0, vvs.indexOf(vv)).stream().mapToLong(count).sum();
        List<Map<String, String>> pds = array.tables.get("pd");
        String user = java.util.stream.LongStream.range(from, from + count.applyAsLong(vv))
                .mapToObj(c -> braced(pds.get((int) (c % pds.size())).get("id") + " " + c / pds.size()))
                .collect(Collectors.joining(" "));
        return array.row("getvvchposInd", Map.of("id", vv.get("id"), "name", vv.get("name"), "domain", vv.get("domain"),
                "saspace", "{}", "sdspace", "{}", "userspace", braced(user)));
    }

    /**
     * The free space of the stand-in's disks (those of the -devtype a pattern names, by id or name): raw, what the volumes' user
     * space leaves, and usable, what an LD of the RAID (-raid, -setsize: data per set) would hold; all of it clean.
     * Availability, step, row, preferred chunklets and changed settings change no size.
     */
    private String space(final StandInArray.Args a) {
        int raid = raid(a);
        int set = setSize(a, raid);
        long disks = array.tables.get("pd").stream()
                .filter(d -> a.opt("-devtype").map(t -> devtype(t).equals(d.get("devtypeInt"))).orElse(true)).count();
        long raw = Math.max(0, disks * StandInArray.DISK_MIB - Long.parseLong(mib(array.tables.get("vv"), "usrsz")));
        long free = raid == 0 ? raw : raw * (raid == 1 ? 1 : set - (raid == 6 ? 2 : 1)) / set;
        return ok(braced(array.row("getspaceInd", Map.of("free", String.valueOf(free), "freeraw", String.valueOf(raw),
                "freeclean", String.valueOf(free)))));
    }

    /** The RAID level of LD options (-raid rN; RAID 5 when none is sent). */
    private static int raid(final StandInArray.Args a) {
        return Integer.parseInt(a.opt("-raid").orElse("5").replaceAll("\\D", ""));
    }

    /** The set size of LD options (-setsize; else the RAID level's default, as getldsettings lists it). */
    private static int setSize(final StandInArray.Args a, final int raid) {
        return a.opt("-setsize").map(Integer::parseInt).orElse(SET_SIZES.getOrDefault(raid, List.of(4)).get(0));
    }

    /** The number of the device type a disk pattern names by its number or its name ("-": none the stand-in knows). */
    private static String devtype(final String type) {
        return StandInArray.parse(DEVTYPES).stream().map(StandInArray::parse).filter(x -> x.contains(type))
                .map(x -> x.get(0)).findFirst().orElse("-");
    }

    /**
     * A CPG's growth (sdgrow): -growthincrement, -growthwarning and -growthlimit (MiB), and as its arguments the LD
     * options and the -diskpattern after -p, as getspace reads them; and the settings of its LDs those arguments give
     * (lddata_sd: RAID, set size, row and step size, the pattern's device type, availability; each else its default).
     * createcpg sets them; setcpg the growth it is sent and, sent an LD option or a pattern, the arguments anew.
     */
    static void cpgSettings(final StandInArray array, final Map<String, String> cpg, final StandInArray.Args a) {
        String args = a.options.entrySet().stream().filter(o -> LD_OPTIONS.contains(o.getKey()))
                .map(o -> o.getKey() + " " + o.getValue()).collect(Collectors.joining(" "))
                + a.opt("-diskpattern").map(p -> " -p " + p.replaceFirst("^-p ", "")).orElse(""); // read back: "-p ..."
        if (!args.isBlank() || !cpg.containsKey("gargs")) {
            StandInArray.Args ld = new StandInArray.Args(StandInArray.parse(args), Set.of("-p"));
            int raid = raid(ld);
            String avail = StandInArray.parse(AVAILABILITIES).stream().map(StandInArray::parse)
                    .filter(x -> x.get(2).equals(ld.opt("-avail").orElse("cage"))).findFirst().get().get(0);
            cpg.put("lddata_sd", braced(array.row("lddataInd", Map.of("raid", String.valueOf(raid), "setsize",
                    String.valueOf(setSize(ld, raid)), "rowsize",
                    ld.opt("-rowsize").orElse("1"), "stepsize", ld.opt("-stepsize").orElse("256"), "devtypeInt",
                    ld.opt("-devtype").map(StandInProvisioning::devtype).orElse("-"), "avail", avail, "cfgavail",
                    avail))));
            cpg.put("gargs", args.isBlank() ? "-" : word(args.trim()));
        }
        Map.of("-growthincrement", "gsize", "-growthwarning", "gwarn", "-growthlimit", "glimit")
                .forEach((option, field) -> a.opt(option).ifPresent(v -> cpg.put(field, v)));
        cpg.put("sdgrow", braced(array.row("getcpgrowInd", cpg)));
    }

    /**
     * The settings of new LDs (getldsettings), each {option {{raid display cmd actual default} ...}}: the RAID levels
     * (RAID 5 the default) and, of each, the set sizes its disks allow, the availabilities, step sizes (KB), preferred
     * chunklets and the disks that may fail; any row size.
     */
    private Map<String, String> ldSettings() {
        Map<String, List<String>> values = new HashMap<>();
        for (int raid : SET_SIZES.keySet()) {
            value(values, "raid", raid, "RAID " + raid, "r" + raid, raid, raid == 5);
            List<Integer> sizes = SET_SIZES.get(raid).stream().filter(n -> n <= array.tables.get("pd").size()).toList();
            for (int n : sizes) { // data + parity disks; a set of the default size tolerates its parity disks failing
                int parity = raid == 1 ? n - 1 : raid == 6 ? 2 : raid / 5;
                value(values, "setsize", raid, (n - parity) + "+" + parity, n, n, n == sizes.get(0));
                if (n == sizes.get(0)) {
                    value(values, "faulttolerance", raid, parity + " disks", "-", parity, true);
                }
            }
            for (List<String> avail : StandInArray.parse(AVAILABILITIES).stream().map(StandInArray::parse).toList()) {
                value(values, "avail", raid, avail.get(1), avail.get(2), Integer.parseInt(avail.get(0)),
                        avail.get(2).equals("cage"));
            }
            for (int kb = 32; kb <= 512; kb *= 2) {
                value(values, "stepsize", raid, kb + " KB", kb, kb, kb == 256);
            }
            value(values, "prefch", raid, "First", "first", 1, true);
            value(values, "prefch", raid, "Last", "last", 2, false);
        }
        Map<String, String> settings = new HashMap<>(Map.of("id", "1", "name", "default"));
        Map.of("raid", "-raid", "setsize", "-setsize", "avail", "-avail", "stepsize", "-stepsize", "rowsize", "-rowsize",
                "prefch", "-prefch", "faulttolerance", "-").forEach((f, option) -> settings.put(f, braced(array.row(
                        "ldsettingInd", Map.of("cmdoption", option, "values", braced(String.join(" ",
                                values.getOrDefault(f, List.of()))))))));
        return settings;
    }

    /** One value of an LD setting: {raid display cmd actual default}. */
    private void value(final Map<String, List<String>> values, final String setting, final int raid, final String display,
            final Object cmd, final int actual, final boolean byDefault) {
        values.computeIfAbsent(setting, s -> new ArrayList<>()).add(braced(array.row("ldsettingvalueInd", Map.of("raid",
                String.valueOf(raid), "display", word(display), "cmd", String.valueOf(cmd), "actual",
                String.valueOf(actual), "default", byDefault ? "1" : "0"))));
    }

    private Map<String, String> vv(final String name) {
        return array.find("vv", name);
    }

    private String createVolumes(final String command, final StandInArray.Args a) {
        List<String> p = a.positional;
        need(p, 3, command);
        if (p.get(1).isEmpty()) {
            return "1 " + braced("Invalid volume name: the name must not be empty");
        }
        if (a.opt("-cnt").isEmpty()) {
            return null; // one volume: the stand-in's own create
        }
        int count = Integer.parseInt(a.opt("-cnt").get());
        for (int i = 0; i < count; i++) {
            String each = word(p.get(1) + "." + i);
            if (array.tables.get("vv").stream().anyMatch(r -> r.get("name").equals(each))) {
                return "1 " + braced("vv " + each + " already exists");
            }
        }
        for (int i = 0; i < count; i++) {
            StandInArray.Args one = new StandInArray.Args(List.of(), Set.of());
            one.options.putAll(a.options);
            one.options.remove("-cnt");
            one.flags.addAll(a.flags);
            one.positional.addAll(p);
            one.positional.set(1, p.get(1) + "." + i);
            String answer = array.create("vv", command, one);
            if (!answer.startsWith("0")) {
                return answer;
            }
        }
        return ok("");
    }

    /**
     * Moves the volume's user or copy space to another CPG, or converts its provisioning, at once, in a task of the
     * volume that it records (usrtuneTaskId, snptuneTaskId); restart and rollback of a tune are tasks of their own.
     */
    private String tune(final StandInArray.Session session, final StandInArray.Args a) {
        need(a.positional, 2, "tunevv");
        Map<String, String> r = vv(a.positional.get(a.positional.size() - 1));
        String space = a.positional.get(0);
        if (space.equals("restart") || space.equals("rollback")) {
            StandInTasks.done(array, "tunevv " + space, r.get("name"), session.user, "tunevv " + space + " done");
            return ok("");
        }
        if (space.equals("usr_cpg")) {
            Map<String, String> cpg = array.find("cpg", a.opt("-usr_cpg")
                    .orElseThrow(() -> new IllegalArgumentException("tunevv: -usr_cpg missing")));
            if (a.opt("-keepvvname").isPresent()) { // the volume as it was, kept under another name
                Map<String, String> kept = new HashMap<>(r);
                kept.put("id", String.valueOf(array.ids.get("vv").incrementAndGet()));
                kept.put("name", word(a.opt("-keepvvname").get()));
                kept.put("wwn", String.format("60002AC00000000000000%03X000192A8", Integer.parseInt(kept.get("id"))));
                array.tables.get("vv").add(kept);
                array.logEvent("config_add", "vv", kept);
            }
            r.put("usr_cpg_name", cpg.get("name"));
            r.put("usrcpgid", cpg.get("id"));
            boolean thin = a.flags.contains("-tpvv") || a.flags.contains("-tdvv");
            if (thin || a.flags.contains("-full")) {
                boolean dedup = a.flags.contains("-tdvv") || a.flags.contains("-deduppolicy");
                r.put("tptype", thin ? (dedup ? "6" : "2") : "1");
                r.put("tdvv", thin && dedup ? "1" : "0");
                r.put("isBaseTP", thin ? "1" : "0");
                r.put("isSnapDynamic", r.get("isBaseTP"));
                r.put("isTpvvCompr", thin && a.flags.contains("-compressionpolicy") ? "yes" : "no");
            }
        } else if (space.equals("snp_cpg")) {
            Map<String, String> cpg = array.find("cpg", a.opt("-copycpg")
                    .orElseThrow(() -> new IllegalArgumentException("tunevv: -copycpg missing")));
            r.put("snp_cpg_name", cpg.get("name"));
            r.put("cpgid", cpg.get("id"));
        } else {
            return "1 " + braced("tunevv: usr_cpg or snp_cpg expected, not " + space);
        }
        // The tune task is recorded as already done and the volume changes at once. On the array,
        // a tune runs in the background and its task stays active until the data has moved.
        r.put(space.equals("usr_cpg") ? "usrtuneTaskId" : "snptuneTaskId", StandInTasks.done(array, "tunevv " + space,
                r.get("name"), session.user, "tunevv " + space + " done").get("id"));
        array.logEvent("config_mod", "vv", r);
        return ok("");
    }

    /**
     * One snapshot per "parent:copy[:id]" of -copytoparent (its words run on among the positional ones; the copy
     * names of -copynames repeat the copies'), all or none.
     */
    private String groupSnapshot(final StandInArray.Args a) {
        List<String> pairs = new ArrayList<>(a.opt("-copytoparent").stream().toList());
        a.positional.stream().filter(w -> w.contains(":")).forEach(pairs::add);
        if (pairs.isEmpty()) {
            return "1 " + braced("creategroupsv: no volume given");
        }
        Map<String, String> copies = new LinkedHashMap<>();
        for (String pair : pairs) {
            String[] pc = pair.split(":");
            vv(pc[0]);
            String copy = pc[1];
            if (copies.put(copy, pc[0]) != null
                    || array.tables.get("vv").stream().anyMatch(r -> r.get("name").equals(word(copy)))) {
                return "1 " + braced("vv " + copy + " already exists");
            }
        }
        return snapshots(copies, a);
    }

    /**
     * A snapshot of the volume -parentname names (and -parentobject, if given), or with -set one of each member of the
     * volume set (-setmembers, its words running on among the positional ones) named from -namepattern: @vvname@ the
     * member's name, @count@ its place from 0. All or none; -comment is the snapshots'.
     */
    private String snapshot(final StandInArray.Args a) {
        need(a.positional, 1, "createsv");
        String name = a.positional.get(a.positional.size() - 1);
        String parent = a.opt("-parentname").orElse("-");
        if (name.isEmpty() || a.opt("-parentobject").filter(o -> !o.equals(parent.replaceFirst("^set:", ""))).isPresent()) {
            return "1 " + braced("createsv: " + (name.isEmpty() ? "the name must not be empty"
                    : "-parentobject " + a.opt("-parentobject").get() + " is not " + parent));
        }
        Map<String, String> copies = new LinkedHashMap<>(); // copy -> parent
        if (a.flags.contains("-set")) {
            List<String> members = StandInArray.members(array.find("vvset", parent.replaceFirst("^set:", "")));
            List<String> given = a.opt("-setmembers").isEmpty() ? members : StandInStatistics.values(a, "-setmembers");
            String pattern = a.opt("-namepattern").orElse(name);
            for (String member : given) {
                if (!members.contains(member)) {
                    return "1 " + braced(member + " is not a member of " + parent);
                }
                String copy = pattern.replace("@vvname@", member).replace("@count@", String.valueOf(copies.size()));
                if (copies.put(copy, member) != null) {
                    return "1 " + braced("vv " + copy + " already exists");
                }
            }
        } else {
            copies.put(name, parent);
        }
        for (Map.Entry<String, String> copy : copies.entrySet()) {
            vv(copy.getValue());
            if (array.tables.get("vv").stream().anyMatch(r -> r.get("name").equals(word(copy.getKey())))) {
                return "1 " + braced("vv " + copy.getKey() + " already exists");
            }
        }
        return snapshots(copies, a);
    }

    /** Makes the snapshots (copy -> parent), read-only with -readonly, each with the -comment given. */
    private String snapshots(final Map<String, String> copies, final StandInArray.Args a) {
        copies.forEach((copy, parent) -> {
            array.snapshot(vv(parent), copy, a.flags.contains("-readonly"));
            a.opt("-comment").ifPresent(c -> vv(copy).put("comment", word(c)));
        });
        return ok("");
    }

    private String physicalCopy(final StandInArray.Session session, final StandInArray.Args a) {
        need(a.positional, 1, "createvvcopy");
        Map<String, String> r = vv(a.positional.get(a.positional.size() - 1));
        boolean copying = "1".equals(r.get("physcopy"));
        if (a.flags.contains("-halt")) { // the copy stops where it is; the copy's task is cancelled
            if (!copying) {
                return "1 " + braced(r.get("name") + " is not being copied");
            }
            array.task(r.get("phcopyTaskId")).putAll(Map.of("cancelled", "1", "done", "1", "finish_timeSecs",
                    String.valueOf(StandInArray.now())));
            r.putAll(Map.of("physcopy", "0", "phcopyTaskId", "-"));
        } else if (a.flags.contains("-r")) { // copies the parent again, from the snapshot the first copy kept
            if (StandInArray.NO_ID.equals(r.getOrDefault("physprnt", StandInArray.NO_ID)) || copying) {
                return "1 " + braced(r.get("name") + (copying ? " is being copied" : " is not a physical copy"));
            }
            if (!"1".equals(r.get("pcsnap"))) {
                return "1 " + braced(r.get("name") + " has no saved snapshot to resynchronize from");
            }
            startCopy(session, r, a.flags.contains("-savesnapshot"));
        } else { // -destination <vv> <parent>: the destination becomes the parent's physical copy
            Map<String, String> dest = vv(a.opt("-destination")
                    .orElseThrow(() -> new IllegalArgumentException("createvvcopy: -destination missing")));
            if (dest == r || "1".equals(dest.get("physcopy"))) {
                return "1 " + braced(dest.get("name") + (dest == r ? " cannot be its own copy" : " is being copied"));
            }
            dest.put("physprnt", r.get("id"));
            dest.put("copyofid", r.get("id"));
            startCopy(session, dest, a.flags.contains("-savesnapshot"));
            return ok("");
        }
        array.logEvent("config_mod", "vv", r);
        return ok("");
    }

    /** A copy runs as a task that stays active (the stand-in moves no data) until it is halted. */
    private void startCopy(final StandInArray.Session session, final Map<String, String> dest, final boolean keep) {
        dest.put("physcopy", "1");
        dest.put("pcsnap", keep ? "1" : "0");
        dest.put("phcopyTaskId", array.startTask("createvvcopy", session.user).get("id"));
        array.logEvent("config_mod", "vv", dest);
    }

    private String promoteCopy(final StandInArray.Args a) {
        need(a.positional, 1, "promotevvcopy");
        Map<String, String> r = vv(a.positional.get(a.positional.size() - 1));
        if (StandInArray.NO_ID.equals(r.getOrDefault("physprnt", StandInArray.NO_ID)) || "1".equals(r.get("physcopy"))) {
            return "1 " + braced(r.get("name") + ("1".equals(r.get("physcopy")) ? " is being copied"
                    : " is not a physical copy"));
        }
        r.put("physprnt", StandInArray.NO_ID);
        r.put("copyofid", StandInArray.NO_ID);
        array.logEvent("config_mod", "vv", r);
        return ok("");
    }
}
