/*
 * StandInReplication: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's remote copy (replication) commands, played from what the stand-in holds: remote copy started or
 * stopped, its targets (with links and a quorum witness), its groups (targets and volumes), its journals. getrcopy hands them
 * out in one object (getrcopyInd). The stand-in moves no data: a started group's volumes are synced at once, and a
 * sync only counts the group's iteration up. A target's remote system is named after the target. Two stand-ins of one
 * process form a remote copy pair as two arrays do: a target whose links reach the other's ports leads there, a group
 * made to it shows on the other as the secondary group (<name>.r<system id>, on its target back) with the same
 * volumes, states, sync period and iteration, and failover, recover, restore, reverse and switchover change the roles of both
 * sides. The system reporter sees the links carry the started groups' writes (getsrstatrcopy) and each group volume's
 * I/O on both sides (getsrstatrcvv), as do the live statistics (getstatrcvv).
 */
package com.zennoro.inform.stubs;

import static com.zennoro.inform.stubs.StandInArray.braced;
import static com.zennoro.inform.stubs.StandInArray.need;
import static com.zennoro.inform.stubs.StandInArray.ok;
import static com.zennoro.inform.stubs.StandInArray.word;
import static com.zennoro.inform.stubs.StandInStatistics.num;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

final class StandInReplication extends StandInArea {

    /** Group fields; a group target's object repeats them first (g0, g1 ...), then its own. */
    private static final String GROUP_FIELDS = "id name domain roleprimary naturalprimary usercpgid snapcpgid"
            + " remoteusercpgname remotesnapcpgname remotename asyncjournalname shadowobjecttargetmode failovertasks"
            + " recovertasks restoretasks reversetasks synctasks switchfailovertasks";
    private static final int GROUP_COUNT = GROUP_FIELDS.split(" ").length;

    /** The stand-ins of this process, each the remote array of the other's targets that reach it. */
    private static final List<StandInReplication> LIVE = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Remote copy mode (rcopy_mode): 0 none, 1 started, 2 stopped. */
    private String mode = "0";

    StandInReplication(final StandInArray array) {
        super(array);
        LIVE.add(this);
    }

    @Override
    void close() {
        LIVE.remove(this);
    }

    @Override
    String interfaces() {
        return "getrcopyInd: id name domain badconfig error asyncenabled systemversion sysinfo[modeInt/stateInt]"
                + " targinfo[id/name/domain/nodewwn/typeInt/stateInt/polmirrorconfig/version/sockets/buffersize/sysname"
                + "/sysid/remotename/remoteid/qwip/qanum/qwupdinterval/qwstatusInt/qwstatusqual] linkinfo groupdata journalinfo\n"
                + "getremotecopylinkInd: id name domain target node address stateInt throughput linkup linkdown ipcname\n"
                + "getremotecopyjournalInd: id name domain devtype size\n"
                + "getremotecopygroupInd: " + GROUP_FIELDS + "\n"
                + "getremotecopygrouptargetInd: " + IntStream.range(0, GROUP_COUNT).mapToObj(i -> "g" + i)
                        .collect(Collectors.joining(" "))
                + " name domain stateInt modeInt syncinterval asyncsnapfreq asyncpendingsize asyncrpo synctime"
                + " polautorecover polfailwriteonerror poloverperalert polzerodetect polautofailover polpathmanagement"
                + " polmtpeerpersistent policyoptions\n"
                + "getremotecopygroupvolumeInd: id name domain remotename remoteid stateInt synctime syncoffset synclength"
                + " iteration synciteration resynciteration syncsnapshot resyncsnapshot asyncpendingsize\n"
                + "srrcopyInd: xitem totalkbytes totalkbps heartbeatrtt\n"
                + "srrcvvInd: xitem local[" + StandInStatistics.SR_STATS.replace(' ', '/') + "] remote["
                + StandInStatistics.SR_STATS.replace(' ', '/') + "] synctime[timeout/async/xtime]\n"
                + "getstatrcvvInd: name domain groupname grouproleprimary targetname targetmodeInt linknode linktypeInt"
                + " local remote\n"
                + "gettypesxlatInd: rcopy_mode rcopy_state rcopy_target_type rcopy_target_state rcopy_qw_status"
                + " rcopy_link_state rcopy_group_state rcopy_group_mode rcopy_vv_state";
    }

    @Override
    String xlat(final String list) {
        return switch (list) {
            case "rcopy_mode" -> "{0 None none} {1 Started started} {2 Stopped stopped}";
            case "rcopy_state" -> "{1 Normal normal}";
            case "rcopy_target_type" -> "{1 IP ip} {2 FC fc}";
            case "rcopy_target_state" -> "{1 Ready ready} {2 Failed failed} {5 Disabled disabled}";
            case "rcopy_qw_status" -> "{1 {Not started} not-started} {2 Started started} {3 {Not configured} not-configured}";
            case "rcopy_link_state" -> "{3 Up up} {4 Down down}";
            case "rcopy_group_state" -> "{1 New new} {2 Started started} {3 Stopped stopped}";
            case "rcopy_group_mode" -> "{1 Sync sync} {2 Periodic periodic} {3 Async async}";
            case "rcopy_vv_state" -> "{1 Synced Synced} {2 Stopped stopped} {4 New new} {5 Syncing Syncing}";
            default -> null;
        };
    }

    @Override
    void seed() {
        for (String t : List.of("rctarget", "rclink", "rcgroup", "rcgrouptarget", "rcvv", "rcjournal")) {
            array.tables.put(t, new ArrayList<>());
        }
    }

    @Override
    Set<String> flags() {
        return Set.of("-fc", "-disabled", "-stopgroups", "-clear", "-cleargroups", "-enable", "-polmirrorconfig",
                "-autostart1", "-autostart2", "-noinitialsync1", "-noinitialsync2", "-singletarget", "-noinitialsync",
                "-notakesnapshots", "-noresyncsave", "-force", "-nosync", "-autocreatevv", "-autoremovevv",
                "-periodic", "-sync", "-async", "-modified", "-addinglinks", "-removinglinks", "-tuninglinks",
                "-autotuninglinks", "-performancetuningmodified", "-autosetremotevolumewwn", "-unsetusercpg",
                "-unsetsnapcpg", "-polautorecover", "-polmtpp", "-poloverperalert", "-autofailover", "-pathmanagement",
                "-nolatencygoal", "-discard", "-nopromote", "-nosnapshot", "-nosnapshots", "-nostart", "-stop", "-local",
                "-natural", "-current", "-grouproleprimary", "-targetmodesync", "-targetmodeperiodic", "-targetmodeasync");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        String out = command(name, a);
        if (out != null && out.startsWith("0") && !name.startsWith("get")) { // a change: one remote copy event
            array.logEvent("config_mod", "comp_sw_rmm", Map.of("id", "1", "name", array.sys.get("name")));
        }
        return out;
    }

    private String command(final String name, final StandInArray.Args a) {
        List<String> p = a.positional;
        switch (name) {
            case "getrcopy": // getrcopy [targets|links|groups ...]: the whole configuration, one object
                return ok(rcopy());
            case "startrcopy":
                mode = "1";
                return ok("");
            case "stoprcopy": // stoprcopy [-stopgroups] [-clear]
                if (!a.flags.contains("-stopgroups") && rows("rcgrouptarget").stream().anyMatch(t -> "2".equals(t.get("stateInt")))) {
                    return "1 " + braced("Remote copy groups are started; use -stopgroups");
                }
                rows("rcgrouptarget").forEach(t -> setGroupTargetState(t, "3"));
                if (a.flags.contains("-clear")) {
                    seed();
                }
                mode = "2";
                return ok("");
            case "creatercopytarget": // creatercopytarget [-fc] [-disabled] [-remotesystemwwn w] [-linkslistasstring l] <name>
                return createTarget(a);
            case "setrcopytarget": // setrcopytarget <witness|enable|pol|tput|name|tunelinks|autotunelinks> [...] <target>
                need(p, 2, name);
                return setTarget(p.get(0), array.find("rctarget", p.get(p.size() - 1)), a);
            case "admitrcopylink": // admitrcopylink -addlinks <links> <target>
                need(p, 1, name);
                addLinks(array.find("rctarget", p.get(p.size() - 1)), a.opt("-addlinks").orElse(""));
                return ok("");
            case "dismissrcopylink": // dismissrcopylink -removelinks <links> <target>
                need(p, 1, name);
                return removeLinks(array.find("rctarget", p.get(p.size() - 1)), a.opt("-removelinks").orElse(""));
            case "removercopytarget": // removercopytarget [-cleargroups] <target>
                need(p, 1, name);
                return removeTarget(array.find("rctarget", p.get(p.size() - 1)), a.flags.contains("-cleargroups"));
            case "creatercopygroup": // creatercopygroup -targetslist "<target> <mode> ..." [-domain d] ... <name>
                return createGroup(a);
            case "admitrcopytarget": // admitrcopytarget [-sync|-async|-periodic] -targetname <t> <group>
                need(p, 1, name);
                return admitTarget(group(p.get(p.size() - 1)), a.opt("-targetname").orElse("-"), groupMode(a));
            case "dismissrcopytarget": // dismissrcopytarget -targetname <t> <group>
                need(p, 1, name);
                Map<String, String> gt = groupTarget(group(p.get(p.size() - 1)), a.opt("-targetname").orElse("-"));
                if ("2".equals(gt.get("stateInt"))) {
                    return "1 " + braced("Group " + p.get(p.size() - 1) + " is started to target " + gt.get("name"));
                }
                rows("rcgrouptarget").remove(gt);
                return ok("");
            case "admitrcopyvv": // admitrcopyvv [-remotevolume1 v] -groupname <g> ... <vv>
                need(p, 1, name);
                return admitVolume(group(a.opt("-groupname").orElse("-")), array.find("vv", p.get(p.size() - 1)),
                        a.opt("-remotevolume1").orElse(p.get(p.size() - 1)), a.flags.contains("-autocreatevv"));
            case "dismissrcopyvv": // dismissrcopyvv -groupname <g> [-autoremovevv] <vv>
                need(p, 1, name);
                return dismissVolume(group(a.opt("-groupname").orElse("-")), p.get(p.size() - 1));
            case "setrcopygroup": // setrcopygroup <period|mode|pol|journal> [-targetname t] [...] <group> | <failover|...>
                return setGroup(a);
            case "startrcopygroup": // startrcopygroup [-noinitialsync] [-targetname t] <group>
            case "stoprcopygroup": // stoprcopygroup [-notakesnapshots] [-targetname t] <group>
                need(p, 1, name);
                return startStopGroup(group(p.get(p.size() - 1)), a.opt("-targetname").orElse(null), name.startsWith("start"));
            case "syncrcopy": // syncrcopy [-noresyncsave] [-force] [-targetname t] <group>
                need(p, 1, name);
                return syncGroup(group(p.get(p.size() - 1)), a.opt("-targetname").orElse(null));
            case "removercopygroup": // removercopygroup <group>
                need(p, 1, name);
                return removeGroup(group(p.get(p.size() - 1)));
            case "getstatrcvv": // getstatrcvv [-groupnames g] [-targetnames t] [-ports p] [-grouprole r] [...] [<vv> ...]
                return volumeStats(a);
            case "creatercopyjournal": // creatercopyjournal [-devtype n] [-size s] [-journalname j] <volume>
            case "setrcopyjournal": // setrcopyjournal [-newjournalname n] [-size s] <journal>
            case "removercopyjournal": // removercopyjournal [-journalname j] <journal>
                need(p, 1, name);
                return journal(name.substring(0, name.length() - 12), a.opt("-journalname").orElse(p.get(p.size() - 1)), a);
            case "getsrstatrcopy": // getsrstatrcopy [-targetfilterlist <target> ...] [system reporter options]
                return StandInStatistics.srReport(array, a, () -> srLinks(a), (x, ids) -> srLinkRow(a, x, ids));
            case "getsrstatrcvv": { // getsrstatrcvv [-volumesfilterlist ...] [...] [system reporter options]
                List<Map<String, String>> covered = new ArrayList<>();
                return StandInStatistics.srReport(array, a, () -> srVolumes(a, covered), (x, ids) -> srVolumeRow(a, x,
                        ids.stream().map(i -> covered.get(i.intValue())).toList()));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- targets and links

    private String createTarget(final StandInArray.Args a) {
        need(a.positional, 1, "creatercopytarget");
        String name = a.positional.get(a.positional.size() - 1);
        if (name.isEmpty()) {
            return "1 " + braced("A target name is required");
        }
        if (!"1".equals(mode)) {
            return "1 " + braced("Remote copy is not started");
        }
        if (rows("rctarget").stream().anyMatch(t -> t.get("name").equals(word(name)))) {
            return "1 " + braced("Target " + name + " already exists");
        }
        array.add("rctarget", "name", word(name), "sysname", word(name), "typeInt", a.flags.contains("-fc") ? "2" : "1",
                "stateInt", a.flags.contains("-disabled") ? "5" : "1", "nodewwn", a.opt("-remotesystemwwn").orElse("-"),
                "polmirrorconfig", "1", "qwip", "-", "qwstatusInt", "3", "version", "1", "sockets", "-", "buffersize", "-");
        // -links names each link, -linkslistasstring all in one: a link in both is one link
        List<String[]> links = parseLinks(String.join(" ", values(a, "-links", true)) + " " + a.opt("-linkslistasstring").orElse(""));
        addLinks(array.find("rctarget", name), links.stream().filter(l -> links.stream().filter(m -> Arrays.equals(l, m))
                .findFirst().get() == l).collect(Collectors.toList()));
        return ok("");
    }

    /** The words of a list option that name an object of its kind (a row of the table by the field). */
    private List<String> named(final StandInArray.Args a, final String option, final String table, final String field) {
        return values(a, option, false).stream().filter(w -> rows(table).stream().anyMatch(r -> w.equals(r.get(field))))
                .toList();
    }

    /** The values of an option that takes several ("-opt v1 v2 ..."), up to the next option or the command's last word. */
    private static List<String> values(final StandInArray.Args a, final String option, final boolean nameLast) {
        List<String> out = StandInStatistics.values(a, option);
        boolean toLast = a.words.indexOf(option) + out.size() == a.words.size() - 1;
        return nameLast && toLast && !out.isEmpty() ? out.subList(0, out.size() - 1) : out;
    }

    private void addLinks(final Map<String, String> target, final String links) {
        addLinks(target, parseLinks(links));
    }

    /** Links as the library words them: "NSP n s p addr", "NODEIP n addr", "n addr" (IP) or "n s p wwn" (FC). */
    private void addLinks(final Map<String, String> target, final List<String[]> links) {
        for (String[] link : links) {
            if (rows("rclink").stream().anyMatch(l -> l.get("target").equals(target.get("name"))
                    && l.get("node").equals(link[0]) && l.get("address").equals(link[1]))) {
                throw new IllegalArgumentException("Link " + link[0] + " " + link[1] + " already exists");
            }
            array.add("rclink", "target", target.get("name"), "node", link[0], "address", link[1], "stateInt", "3",
                    "throughput", "0", "linkup", "1", "linkdown", "0", "ipcname", "-");
        }
    }

    private String removeLinks(final Map<String, String> target, final String links) {
        for (String[] link : parseLinks(links)) {
            if (!rows("rclink").removeIf(l -> l.get("target").equals(target.get("name")) && l.get("node").equals(link[0])
                    && l.get("address").equals(link[1]))) {
                return "1 " + braced("Target " + target.get("name") + " has no link " + link[0] + " " + link[1]);
            }
        }
        return ok("");
    }

    /** Each link as {node "n:s:p", address}. */
    private static List<String[]> parseLinks(final String links) {
        List<String> w = new ArrayList<>(List.of(links.trim().split("\\s+")));
        w.removeIf(String::isEmpty);
        List<String[]> out = new ArrayList<>();
        while (!w.isEmpty()) {
            String first = w.remove(0);
            if (first.equals("NSP")) {
                out.add(new String[] {w.remove(0) + ":" + w.remove(0) + ":" + w.remove(0), w.remove(0)});
            } else if (first.equals("NODEIP") || w.size() == 1 || w.get(1).contains(".")) {
                out.add(new String[] {(first.equals("NODEIP") ? w.remove(0) : first) + ":-:-", w.remove(0)});
            } else {
                out.add(new String[] {first + ":" + w.remove(0) + ":" + w.remove(0), w.remove(0)});
            }
        }
        return out;
    }

    private String setTarget(final String sub, final Map<String, String> target, final StandInArray.Args a) {
        List<String> p = a.positional;
        switch (sub) {
            case "witness": { // witness <create <ip>|start|stop|remove> <target>
                String action = p.size() > 2 ? p.get(1) : "-";
                String qw = target.get("qwstatusInt");
                if (action.equals("create")) {
                    need(p, 4, "setrcopytarget witness create");
                    if (!"3".equals(qw)) {
                        return "1 " + braced("Target " + target.get("name") + " already has a quorum witness");
                    }
                    target.putAll(Map.of("qwip", p.get(2), "qwstatusInt", "1"));
                } else if ("3".equals(qw)) {
                    return "1 " + braced("Target " + target.get("name") + " has no quorum witness");
                } else if (action.equals("start") || action.equals("stop")) {
                    target.put("qwstatusInt", action.equals("start") ? "2" : "1");
                } else if (action.equals("remove")) {
                    if ("2".equals(qw)) {
                        return "1 " + braced("The quorum witness of " + target.get("name") + " is started");
                    }
                    target.putAll(Map.of("qwip", "-", "qwstatusInt", "3"));
                } else {
                    return "1 " + braced("setrcopytarget witness: unknown action " + action);
                }
                return ok("");
            }
            case "enable": // enable [-enable] <target>: without -enable the target is disabled
                target.put("stateInt", a.flags.contains("-enable") ? "1" : "5");
                return ok("");
            case "pol":
                target.put("polmirrorconfig", a.flags.contains("-polmirrorconfig") ? "1" : "0");
                return ok("");
            case "tput":
                String tput = a.opt("-throughput").orElse("0");
                rows("rclink").stream().filter(l -> l.get("target").equals(target.get("name")))
                        .forEach(l -> l.put("throughput", tput));
                return ok("");
            case "name": { // name -name <new> <target>
                String newName = word(a.opt("-name").orElseThrow(() -> new IllegalArgumentException("setrcopytarget name: -name missing")));
                if (rows("rctarget").stream().anyMatch(t -> t.get("name").equals(newName))) {
                    return "1 " + braced("Target " + newName + " already exists");
                }
                String old = target.get("name");
                rows("rclink").stream().filter(l -> l.get("target").equals(old)).forEach(l -> l.put("target", newName));
                rows("rcgrouptarget").stream().filter(t -> t.get("name").equals(old)).forEach(t -> t.put("name", newName));
                target.put("name", newName);
                return ok("");
            }
            // Both subcommands answer success here and change nothing: no link's throughput or
            // other field moves. On a real array, tunelinks adjusts a target's links to their
            // bandwidth and latency, and autotunelinks turns on automatic tuning.
            case "tunelinks":
            case "autotunelinks":
                return ok("");
            default:
                return "1 " + braced("setrcopytarget: unknown subcommand " + sub);
        }
    }

    private String removeTarget(final Map<String, String> target, final boolean clearGroups) {
        List<Map<String, String>> used = rows("rcgrouptarget").stream()
                .filter(t -> t.get("name").equals(target.get("name"))).collect(Collectors.toList());
        if (!used.isEmpty() && !clearGroups) {
            return "1 " + braced("Target " + target.get("name") + " is used by groups");
        }
        rows("rcgrouptarget").removeAll(used);
        rows("rclink").removeIf(l -> l.get("target").equals(target.get("name")));
        rows("rctarget").remove(target);
        return ok("");
    }

    // ---------------------------------------------------------------- groups

    private String createGroup(final StandInArray.Args a) {
        need(a.positional, 1, "creatercopygroup");
        String name = a.positional.get(a.positional.size() - 1);
        if (!"1".equals(mode)) {
            return "1 " + braced("Remote copy is not started");
        }
        if (rows("rcgroup").stream().anyMatch(g -> g.get("name").equals(word(name)))) {
            return "1 " + braced("Group " + name + " already exists");
        }
        String[] targets = a.opt("-targetslist").orElse("").trim().split("\\s+");
        if (targets.length < 2) {
            return "1 " + braced("creatercopygroup: a target and its mode are required");
        }
        Map<String, String> modes = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < targets.length; i += 2) {
            modes.put(array.find("rctarget", targets[i]).get("name"), targets[i + 1]);
        }
        // -targets names the group's targets, -asynctargets and -periodicasynctargets those of their modes
        List<String> named = values(a, "-targets", true);
        if (!named.isEmpty() && !Set.copyOf(named).equals(modes.keySet())) {
            return "1 " + braced("creatercopygroup: -targets " + named + " and -targetslist name other targets");
        }
        for (String t : values(a, "-asynctargets", true)) {
            if (!"async".equals(modes.get(t))) {
                return "1 " + braced("creatercopygroup: target " + t + " is not async in -targetslist");
            }
        }
        for (String t : values(a, "-periodicasynctargets", true)) {
            if (!List.of("async", "periodic").contains(modes.get(t))) {
                return "1 " + braced("creatercopygroup: target " + t + " is not periodic or async in -targetslist");
            }
        }
        for (String v : values(a, "-addvolumes", true)) { // the volumes the group is made for
            String vv = array.find("vv", v).get("name");
            if (rows("rcvv").stream().anyMatch(r -> r.get("name").equals(vv))) {
                return "1 " + braced("Volume " + v + " is already in a remote copy group");
            }
        }
        String secondary = name + ".r" + array.sys.get("id");
        for (String t : modes.keySet()) { // a target to another array: the group is made there too, on its target back
            StandInReplication peer = peer(t);
            if (peer != null && peer.targetTo(this) == null) {
                return "1 " + braced("The array of target " + t + " has no remote copy target back");
            }
            if (peer != null && peer.rows("rcgroup").stream().anyMatch(g -> g.get("name").equals(word(secondary)))) {
                return "1 " + braced("Group " + secondary + " already exists on the array of target " + t);
            }
        }
        Map<String, String> g = newGroup(name, a.opt("-domain").orElse("-"), "1", "-");
        for (Map.Entry<String, String> t : modes.entrySet()) {
            String groupMode = t.getValue().equals("sync") ? "1" : t.getValue().equals("periodic") ? "2" : "3";
            admitTarget(g, t.getKey(), groupMode);
            StandInReplication peer = peer(t.getKey());
            if (peer != null) {
                g.put("remotename", word(secondary));
                synchronized (peer.array) {
                    peer.admitTarget(peer.newGroup(secondary, g.get("domain"), "0", name), peer.targetTo(this), groupMode);
                    peer.changed();
                }
            }
        }
        return ok("");
    }

    /** A new group of a role (1 primary, 0 secondary), natural to it, with the name of its other side. */
    private Map<String, String> newGroup(final String name, final String domain, final String role, final String remote) {
        array.add("rcgroup", "name", word(name), "domain", word(domain), "roleprimary", role, "naturalprimary", role,
                "remotename", word(remote), "failovertasks", "0", "recovertasks", "0", "restoretasks", "0",
                "reversetasks", "0", "synctasks", "0", "switchfailovertasks", "0", "iteration", "0");
        return group(name);
    }

    /** The stand-in of this process a target's links reach (one of its ports has a link's address), or null. */
    private StandInReplication peer(final String target) {
        Set<String> addresses = rows("rclink").stream().filter(l -> l.get("target").equals(word(target)))
                .map(l -> l.get("address")).collect(Collectors.toSet());
        return LIVE.stream().filter(r -> r != this && r.array.tables.get("port").stream()
                .anyMatch(port -> addresses.contains(port.get("activeipaddress")))).findFirst().orElse(null);
    }

    /** This array's target to another stand-in, or null. */
    private String targetTo(final StandInReplication other) {
        return rows("rctarget").stream().map(t -> t.get("name")).filter(t -> peer(t) == other).findFirst().orElse(null);
    }

    /** The other side of a pair: the stand-in and its group (the one named in remotename), or null. */
    private record Side(StandInReplication rc, Map<String, String> group) {
        /** Makes a change to this side under its array's lock and logs it there. */
        void change(final Runnable change) {
            synchronized (rc.array) {
                change.run();
                rc.changed();
            }
        }
    }

    private Side other(final Map<String, String> group) {
        for (Map<String, String> t : targets(group, null)) {
            StandInReplication peer = peer(t.get("name"));
            Map<String, String> g = peer == null ? null : peer.rows("rcgroup").stream()
                    .filter(r -> r.get("name").equals(group.get("remotename"))).findFirst().orElse(null);
            if (g != null) {
                return new Side(peer, g);
            }
        }
        return null;
    }

    /** The array (a stand-in of this process) holding the other side of one of an array's groups, or null. */
    static StandInArray otherArray(final StandInArray array, final Map<String, String> group) {
        return LIVE.stream().filter(r -> r.array == array).map(r -> r.other(group)).filter(java.util.Objects::nonNull)
                .map(o -> o.rc.array).findFirst().orElse(null);
    }

    /** Logs this array's remote copy event (a change made from the other side of a pair). */
    private void changed() {
        array.logEvent("config_mod", "comp_sw_rmm", Map.of("id", "1", "name", array.sys.get("name")));
    }

    private static String groupMode(final StandInArray.Args a) {
        return a.flags.contains("-sync") ? "1" : a.flags.contains("-periodic") ? "2" : "3";
    }

    private String admitTarget(final Map<String, String> group, final String targetName, final String groupMode) {
        Map<String, String> target = array.find("rctarget", targetName);
        if (rows("rcgrouptarget").stream().anyMatch(t -> t.get("group").equals(group.get("name"))
                && t.get("name").equals(target.get("name")))) {
            return "1 " + braced("Group " + group.get("name") + " already has target " + targetName);
        }
        array.add("rcgrouptarget", "group", group.get("name"), "name", target.get("name"), "id", target.get("id"),
                "stateInt", "1", "modeInt", groupMode, "syncinterval", "-", "polautorecover", "0",
                "polfailwriteonerror", "0", "poloverperalert", "0", "polzerodetect", "0", "polautofailover", "0",
                "polpathmanagement", "0", "polmtpeerpersistent", "0");
        return ok("");
    }

    private String admitVolume(final Map<String, String> group, final Map<String, String> vv, final String remote,
            final boolean autoCreate) {
        if (rows("rcvv").stream().anyMatch(v -> v.get("name").equals(vv.get("name")))) {
            return "1 " + braced("Volume " + vv.get("name") + " is already in a remote copy group");
        }
        boolean started = targets(group, null).stream().anyMatch(t -> "2".equals(t.get("stateInt")));
        Side o = other(group);
        if (o != null) { // the volume of the other side: made there with -autocreatevv, else it must exist
            synchronized (o.rc.array) {
                Map<String, String> there = o.rc.array.tables.get("vv").stream()
                        .filter(r -> r.get("name").equals(word(remote))).findFirst().orElse(null);
                if (there == null && autoCreate) {
                    String made = o.rc.array.execute("{createtpvv " + (vv.get("snp_cpg_name").equals("-") ? ""
                            : "-snp_cpg " + vv.get("snp_cpg_name") + " ") + vv.get("usr_cpg_name") + " " + word(remote)
                            + " " + Long.parseLong(vv.get("virtualsz")) / 2048 + "}");
                    if (!made.startsWith("0")) {
                        return made;
                    }
                    there = o.rc.array.find("vv", remote);
                }
                if (there == null) {
                    return "1 " + braced("Volume " + remote + " does not exist on the remote array");
                }
                o.rc.array.add("rcvv", "group", o.group.get("name"), "name", there.get("name"), "vvid", there.get("id"),
                        "remotename", vv.get("name"), "stateInt", started ? "1" : "4");
                o.rc.changed();
            }
        }
        array.add("rcvv", "group", group.get("name"), "name", vv.get("name"), "vvid", vv.get("id"),
                "remotename", word(remote), "stateInt", started ? "1" : "4");
        return ok("");
    }

    private String dismissVolume(final Map<String, String> group, final String vv) {
        if (targets(group, null).stream().anyMatch(t -> "2".equals(t.get("stateInt")))) {
            return "1 " + braced("Group " + group.get("name") + " is started");
        }
        Map<String, String> v = rows("rcvv").stream().filter(r -> r.get("group").equals(group.get("name"))
                && r.get("name").equals(word(vv))).findFirst().orElse(null);
        if (v == null) {
            return "1 " + braced("Volume " + vv + " is not in group " + group.get("name"));
        }
        rows("rcvv").remove(v);
        Side o = other(group);
        if (o != null) {
            o.change(() -> o.rc.rows("rcvv").removeIf(r -> r.get("group").equals(o.group.get("name"))
                    && r.get("name").equals(v.get("remotename"))));
        }
        return ok("");
    }

    private String setGroup(final StandInArray.Args a) {
        List<String> p = a.positional;
        if (!p.isEmpty() && List.of("failover", "recover", "restore", "reverse", "switchover").contains(p.get(0))) {
            return disasterRecovery(p.get(0), a);
        }
        need(p, 2, "setrcopygroup");
        Map<String, String> group = group(p.get(p.size() - 1));
        List<Map<String, String>> targets = targets(group, a.opt("-targetname").orElse(null));
        switch (p.get(0)) {
            case "period": // period -period <secs>|-freq <secs> [-targetname t] <group>
                String secs = a.opt("-period").or(() -> a.opt("-freq"))
                        .orElseThrow(() -> new IllegalArgumentException("setrcopygroup period: -period missing"));
                targets.forEach(t -> t.put("syncinterval", secs));
                Side o = other(group);
                if (o != null && targets.stream().anyMatch(t -> peer(t.get("name")) == o.rc)) { // and on the other side
                    o.change(() -> o.rc.targets(o.group, null).forEach(t -> t.put("syncinterval", secs)));
                }
                return ok("");
            case "mode": // mode <-sync|-async|-periodic> [-targetname t] <group>
                if (targets.stream().anyMatch(t -> "2".equals(t.get("stateInt")))) {
                    return "1 " + braced("Group " + group.get("name") + " is started");
                }
                targets.forEach(t -> t.put("modeInt", groupMode(a)));
                return ok("");
            case "pol": // pol [-polautorecover] [-poloverperalert] ... [-targetname t] <group>
                targets.forEach(t -> {
                    t.put("polautorecover", a.flags.contains("-polautorecover") ? "1" : "0");
                    t.put("poloverperalert", a.flags.contains("-poloverperalert") ? "1" : "0");
                    t.put("polautofailover", a.flags.contains("-autofailover") ? "1" : "0");
                    t.put("polpathmanagement", a.flags.contains("-pathmanagement") ? "1" : "0");
                    t.put("polmtpeerpersistent", a.flags.contains("-polmtpp") ? "1" : "0");
                });
                return ok("");
            case "journal":
                return ok("");
            default:
                return "1 " + braced("setrcopygroup: " + p.get(0) + " is not served by the stand-in");
        }
    }

    /**
     * setrcopygroup <failover|recover|restore|reverse|switchover> [...] -groupnames <g ...> [-targetname t]: failover
     * (on the secondary side of a stopped group) makes it primary; recover (there, after a failover) makes the other side
     * secondary and copies from here; restore gives both sides their natural roles back and copies from the natural
     * primary; switchover (on the primary side of a started group) makes it secondary and the other side primary and
     * copies from there; reverse swaps the roles of a stopped group (-local: this side only; -natural: back to the natural
     * roles; -current: the current roles become the natural ones; -stop: stops it first). -nostart leaves the group
     * stopped. The stand-in moves no data, so it takes no snapshots (-nosnapshot(s), -nopromote, -discard, -nosync).
     */
    private String disasterRecovery(final String sub, final StandInArray.Args a) {
        List<String> names = values(a, "-groupnames", false);
        if (names.isEmpty()) {
            return "1 " + braced("setrcopygroup " + sub + ": -groupnames missing");
        }
        String target = a.opt("-targetname").orElse(null);
        for (String name : names) {
            Map<String, String> g = group(name);
            Side o = other(g);
            boolean primary = "1".equals(g.get("roleprimary"));
            boolean natural = "1".equals(g.get("naturalprimary"));
            boolean started = targets(g, target).stream().anyMatch(t -> "2".equals(t.get("stateInt")));
            String refusal = switch (sub) {
                case "failover" -> primary ? "is not a secondary group" : started ? "is started" : null;
                case "recover" -> !primary || natural ? "is not failed over" : o == null ? "has no remote array" : null;
                case "restore" -> !primary || natural || o == null || !"1".equals(o.group.get("naturalprimary"))
                        ? "is not recovered" : null;
                case "switchover" -> !primary ? "is not a primary group" : !started ? "is not started"
                        : o == null ? "has no remote array" : null;
                default -> started && !a.flags.contains("-stop") ? "is started" : null;
            };
            if (refusal != null) {
                return "1 " + braced("Group " + name + " " + refusal);
            }
            if (started) {
                setGroupState(g, target, "3");
            }
            switch (sub) {
                case "failover" -> g.put("roleprimary", "1");
                case "recover" -> role(o, "0");
                case "restore", "switchover" -> {
                    g.put("roleprimary", "0");
                    role(o, "1");
                }
                default -> {
                    String mine = a.flags.contains("-natural") ? g.get("naturalprimary")
                            : a.flags.contains("-current") ? g.get("roleprimary") : primary ? "0" : "1";
                    g.put(a.flags.contains("-current") ? "naturalprimary" : "roleprimary", mine);
                    if (o != null && !a.flags.contains("-local")) {
                        String theirs = a.flags.contains("-natural") ? o.group.get("naturalprimary")
                                : a.flags.contains("-current") ? o.group.get("roleprimary") : "1".equals(mine) ? "0" : "1";
                        o.change(() -> o.group.put(a.flags.contains("-current") ? "naturalprimary" : "roleprimary", theirs));
                    }
                }
            }
            if (List.of("recover", "restore", "switchover").contains(sub) && !a.flags.contains("-nostart")) {
                setGroupState(g, target, "2");
            }
        }
        return ok("");
    }

    /**
     * Journals (getrcopy's journalinfo): create one (named -journalname or as the volume; the size and device type
     * given, else -1 and "-"), set its name and/or size, remove it; an empty, taken or unknown name is refused.
     */
    private String journal(final String verb, final String journalName, final StandInArray.Args a) {
        Map<String, String> j = verb.equals("create") ? null : array.find("rcjournal", journalName);
        if (verb.equals("remove")) {
            rows("rcjournal").remove(j);
            return ok("");
        }
        String newName = word(verb.equals("set") ? a.opt("-newjournalname").orElse(journalName) : journalName);
        if (newName.isEmpty() || rows("rcjournal").stream().anyMatch(r -> r != j && r.get("name").equals(newName))) {
            return "1 " + braced("Journal name " + newName + " is empty or taken");
        }
        if (j == null) {
            array.add("rcjournal", "name", newName, "devtype", a.opt("-devtype").orElse("-"), "size", a.opt("-size").orElse("-1"));
        } else {
            j.put("name", newName);
            a.opt("-size").ifPresent(size -> j.put("size", size));
        }
        return ok("");
    }

    private static void role(final Side side, final String role) {
        side.change(() -> side.group.put("roleprimary", role));
    }

    private String startStopGroup(final Map<String, String> group, final String targetName, final boolean start) {
        if (start && !"1".equals(mode)) {
            return "1 " + braced("Remote copy is not started");
        }
        if (start && !"1".equals(group.get("roleprimary"))) {
            return "1 " + braced("Group " + group.get("name") + " is a secondary group");
        }
        for (Map<String, String> t : targets(group, targetName)) {
            if (start == "2".equals(t.get("stateInt"))) {
                return "1 " + braced("Group " + group.get("name") + " is already " + (start ? "started" : "stopped")
                        + " to target " + t.get("name"));
            }
        }
        setGroupState(group, targetName, start ? "2" : "3");
        return ok("");
    }

    /** Sets the group's targets (or the one named) to a state (rcopy_group_state), and the other side's group. */
    private void setGroupState(final Map<String, String> group, final String targetName, final String state) {
        targets(group, targetName).forEach(t -> setGroupTargetState(t, state));
        Side o = other(group);
        if (o != null) {
            o.change(() -> o.rc.targets(o.group, null).forEach(t -> o.rc.setGroupTargetState(t, state)));
        }
    }

    private void setGroupTargetState(final Map<String, String> target, final String state) {
        target.put("stateInt", state);
        boolean started = rows("rcgrouptarget").stream()
                .anyMatch(t -> t.get("group").equals(target.get("group")) && "2".equals(t.get("stateInt")));
        rows("rcvv").stream().filter(v -> v.get("group").equals(target.get("group")))
                .forEach(v -> v.put("stateInt", started ? "1" : "2")); // no data to move: synced once started
        if ("2".equals(state)) {
            target.put("synctime", String.valueOf(StandInArray.now()));
        }
    }

    private String syncGroup(final Map<String, String> group, final String targetName) {
        List<Map<String, String>> targets = targets(group, targetName);
        if (targets.stream().noneMatch(t -> "2".equals(t.get("stateInt")))) {
            return "1 " + braced("Group " + group.get("name") + " is not started");
        }
        group.put("iteration", String.valueOf(Long.parseLong(group.get("iteration")) + 1));
        targets.forEach(t -> t.put("synctime", String.valueOf(StandInArray.now())));
        Side o = other(group);
        if (o != null) { // the secondary group takes the same iteration
            o.change(() -> {
                o.group.put("iteration", group.get("iteration"));
                o.rc.targets(o.group, null).forEach(t -> t.put("synctime", String.valueOf(StandInArray.now())));
            });
        }
        return ok("");
    }

    private String removeGroup(final Map<String, String> group) {
        if (targets(group, null).stream().anyMatch(t -> "2".equals(t.get("stateInt")))) {
            return "1 " + braced("Group " + group.get("name") + " is started");
        }
        Side o = other(group);
        if (o != null) { // the other side's group goes with it
            o.change(() -> o.rc.dropGroup(o.group));
        }
        dropGroup(group);
        return ok("");
    }

    private void dropGroup(final Map<String, String> group) {
        rows("rcgrouptarget").removeIf(t -> t.get("group").equals(group.get("name")));
        rows("rcvv").removeIf(v -> v.get("group").equals(group.get("name")));
        rows("rcgroup").remove(group);
    }

    private Map<String, String> group(final String name) {
        return array.find("rcgroup", name);
    }

    private Map<String, String> groupTarget(final Map<String, String> group, final String target) {
        return targets(group, target).get(0);
    }

    /** The group's targets, or the one named (which must be one of them). */
    private List<Map<String, String>> targets(final Map<String, String> group, final String target) {
        List<Map<String, String>> out = rows("rcgrouptarget").stream().filter(t -> t.get("group").equals(group.get("name"))
                && (target == null || t.get("name").equals(word(target)))).collect(Collectors.toList());
        if (target != null && out.isEmpty()) {
            throw new IllegalArgumentException("Group " + group.get("name") + " has no target " + target);
        }
        return out;
    }

    private List<Map<String, String>> rows(final String table) {
        return array.tables.get(table);
    }

    // ---------------------------------------------------------------- system reporter

    /** The links of the targets of -targetfilterlist (each must exist), else of all targets. */
    private List<Map<String, String>> srLinks(final StandInArray.Args a) {
        List<String> targets = values(a, "-targetfilterlist", false);
        targets.forEach(t -> array.find("rctarget", t));
        return rows("rclink").stream().filter(l -> targets.isEmpty() || targets.contains(l.get("target")))
                .map(l -> Map.of("rate", l.get("id"), "TARGET_NAME", l.get("target"), "LINK_ID", l.get("id"),
                        "LINK_ADDR", l.get("address"), "NODE", l.get("node"))).collect(Collectors.toList());
    }

    /**
     * The links given (by id) carry the writes of the volumes of the groups started to their targets, each target's
     * shared by its links (volume n writes (10 + 7n) / 2 I/Os a second of 4 << n % 4 KiB, as the system reporter's
     * volumes do); an up link answers its heartbeat in 1 ms.
     */
    private String srLinkRow(final StandInArray.Args a, final String xitem, final List<Long> ids) {
        double kbps = 0;
        double up = 0;
        for (long id : ids) {
            Map<String, String> link = rows("rclink").stream().filter(l -> l.get("id").equals(String.valueOf(id))).findFirst().get();
            String target = link.get("target");
            kbps += rows("rcgrouptarget").stream().filter(t -> t.get("name").equals(target) && "2".equals(t.get("stateInt")))
                    .flatMap(t -> rows("rcvv").stream().filter(v -> v.get("group").equals(t.get("group"))))
                    .mapToDouble(v -> writeKiB(Long.parseLong(v.get("vvid")))).sum()
                    / rows("rclink").stream().filter(l -> l.get("target").equals(target)).count();
            up += "3".equals(link.get("stateInt")) ? 1 : 0;
        }
        return braced(array.row("srrcopyInd", Map.of("xitem", xitem, "totalkbps", num(kbps),
                "totalkbytes", num(kbps * StandInStatistics.STEPS.get(a.opt("-resolution").orElse("hourly"))),
                "heartbeatrtt", num(ids.isEmpty() ? 0 : up / ids.size()))));
    }

    private static double writeKiB(final long vv) {
        return (4L << (vv % 4)) * StandInStatistics.rate(vv) / 2.0;
    }

    /**
     * Each group volume to each of its group's targets, of the volumes (-volumesfilterlist, -volumesetsfilterlist),
     * targets, groups and modes (Sync, Per, Async) given; the query's rows refer to them by their place in covered.
     */
    private List<Map<String, String>> srVolumes(final StandInArray.Args a, final List<Map<String, String>> covered) {
        List<String> vvs = values(a, "-volumesfilterlist", false).stream().map(v -> array.find("vv", v).get("name"))
                .collect(Collectors.toList());
        for (String set : values(a, "-volumesetsfilterlist", false)) {
            vvs.addAll(StandInArray.members(array.find("vvset", set)));
        }
        List<String> targets = values(a, "-targetsfilterlist", false);
        targets.forEach(t -> array.find("rctarget", t));
        List<String> groups = values(a, "-groupsfilterlist", false);
        groups.forEach(this::group);
        List<String> modes = values(a, "-modesfilterlist", false);
        for (String m : modes) {
            if (!List.of("Sync", "Per", "Async").contains(m)) {
                throw new IllegalArgumentException("Invalid remote copy mode " + m);
            }
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> v : rows("rcvv")) {
            Map<String, String> g = group(v.get("group"));
            for (Map<String, String> t : targets(g, null)) {
                String mode = List.of("Sync", "Per", "Async").get(Integer.parseInt(t.get("modeInt")) - 1);
                if ((vvs.isEmpty() || vvs.contains(v.get("name"))) && (targets.isEmpty() || targets.contains(t.get("name")))
                        && (groups.isEmpty() || groups.contains(g.get("name"))) && (modes.isEmpty() || modes.contains(mode))) {
                    covered.add(Map.of("vvid", v.get("vvid"), "target", t.get("name"), "group", g.get("name")));
                    out.add(Map.of("rate", String.valueOf(covered.size() - 1), "VV_NAME", v.get("name"), "GROUP_NAME", g.get("name"),
                            "TARGET_NAME", t.get("name"), "TARGET_MODE", mode, "GROUP_ROLE", "1".equals(g.get("roleprimary"))
                                    ? "Primary" : "Secondary"));
                }
            }
        }
        return out;
    }

    /**
     * A row of group volumes to targets: the volumes' own I/O (as the system reporter's volumes do), their writes on
     * the remote side while their group is started to the target, and how long before the sample (xtime) the group
     * last synced to it: a sync mode group answers the time of that sync, the others the time since it in ms.
     */
    private String srVolumeRow(final StandInArray.Args a, final String xitem, final List<Map<String, String>> objs) {
        double writes = 0;
        double kib = 0;
        long synced = objs.isEmpty() ? 0 : Long.MAX_VALUE;
        boolean sync = true;
        for (Map<String, String> o : objs) {
            Map<String, String> t = groupTarget(group(o.get("group")), o.get("target"));
            long vv = Long.parseLong(o.get("vvid"));
            writes += "2".equals(t.get("stateInt")) ? StandInStatistics.rate(vv) / 2.0 : 0;
            kib += "2".equals(t.get("stateInt")) ? writeKiB(vv) : 0;
            synced = Math.min(synced, t.containsKey("synctime") ? Long.parseLong(t.get("synctime")) : 0);
            sync &= "1".equals(t.get("modeInt"));
        }
        long at = a.words.contains("-groupbycolumns") ? a.opt("-endtimeseconds").map(Long::parseLong).orElse(StandInArray.now())
                : Long.parseLong(xitem);
        long timeout = synced == 0 ? 0 : sync ? Math.min(synced, at) : Math.max(0, at - synced) * 1000;
        Map<String, String> remote = new HashMap<>(Map.of("xitem", xitem, "iopswrite", num(writes), "iopstotal", num(writes),
                "iokbpswrite", num(kib), "iokbpstotal", num(kib), "svctimemswrite", num(3), "svctimemstotal", num(3),
                "iosizekbwrite", num(writes == 0 ? 0 : kib / writes), "iosizekbtotal", num(writes == 0 ? 0 : kib / writes),
                "totalqlen", num(objs.size())));
        remote.put("avgbusypercent", num(Math.min(100, writes / 10)));
        Arrays.stream(StandInStatistics.SR_STATS.split(" ")).forEach(f -> remote.putIfAbsent(f, num(0)));
        return braced(array.row("srrcvvInd", Map.of("xitem", xitem, "local", StandInStatistics.srRow(array, "getsrstatvv",
                xitem, objs.stream().map(o -> Long.parseLong(o.get("vvid"))).toList()), "remote",
                braced(array.row("srstatsInd", remote)), "synctime", braced(timeout + " " + (sync ? 0 : 1) + " " + at))));
    }

    // ---------------------------------------------------------------- live statistics

    /**
     * Each volume of the groups started to a target, once per such target and link of it, with the volume's own I/O
     * (as getstatvvc counts it) and the writes the remote side takes of it. A list option takes those of the words up
     * to the next option that name an object of its kind: -groupnames, -targetnames, -ports (the links' n:s:p);
     * -grouprole (primary, secondary,
     * primary_rev, secondary_rev); -grouproleprimary and -targetmode<sync|periodic|async> filter too; the words left
     * name the volumes (each must exist).
     */
    private String volumeStats(final StandInArray.Args a) {
        List<String> groups = named(a, "-groupnames", "rcgroup", "name");
        List<String> targetNames = named(a, "-targetnames", "rctarget", "name");
        List<String> ports = named(a, "-ports", "rclink", "node");
        List<String> vvs = Stream.concat(a.positional.stream(), Stream.of("-groupnames", "-targetnames", "-ports")
                .flatMap(o -> a.opt(o).stream())).filter(v -> !groups.contains(v) && !targetNames.contains(v)
                && !ports.contains(v)).map(v -> array.find("vv", v).get("name")).toList();
        String role = a.opt("-grouprole").orElse(null);
        if (role != null && !List.of("primary", "secondary", "primary_rev", "secondary_rev").contains(role)) {
            return "1 " + braced("Invalid group role " + role);
        }
        List<String> modes = IntStream.range(0, 3).filter(i -> a.flags.contains("-targetmode" + List.of("sync", "periodic",
                "async").get(i))).mapToObj(i -> String.valueOf(i + 1)).toList();
        List<String> out = new ArrayList<>();
        for (Map<String, String> t : rows("rcgrouptarget")) {
            Map<String, String> g = group(t.get("group"));
            String primary = g.get("roleprimary");
            String groupRole = ("1".equals(primary) ? "primary" : "secondary")
                    + (primary.equals(g.get("naturalprimary")) ? "" : "_rev");
            List<Map<String, String>> links = rows("rclink").stream().filter(l -> l.get("target").equals(t.get("name"))
                    && (ports.isEmpty() || ports.contains(l.get("node")))).toList();
            if (!"2".equals(t.get("stateInt")) || !groups.isEmpty() && !groups.contains(g.get("name"))
                    || !targetNames.isEmpty() && !targetNames.contains(t.get("name"))
                    || !ports.isEmpty() && links.isEmpty() || role != null && !role.equals(groupRole)
                    || a.flags.contains("-grouproleprimary") && !"1".equals(primary)
                    || !modes.isEmpty() && !modes.contains(t.get("modeInt"))) {
                continue;
            }
            String linkType = array.find("rctarget", t.get("name")).get("typeInt");
            for (Map<String, String> link : links.isEmpty() ? List.of(Map.<String, String>of()) : links) {
                for (Map<String, String> v : rows("rcvv")) {
                    if (v.get("group").equals(g.get("name")) && (vvs.isEmpty() || vvs.contains(v.get("name")))) {
                        Map<String, String> local = StandInStatistics.counters(array, Long.parseLong(v.get("vvid")),
                                StandInStatistics.mib(array.find("vv", v.get("name"))));
                        Map<String, String> remote = new HashMap<>(local);
                        remote.put("read", "{0 0 0 0}"); // it takes the writes alone
                        out.add(braced(array.row("getstatrcvvInd", Map.of("name", v.get("name"), "domain", g.get("domain"),
                                "groupname", g.get("name"), "grouproleprimary", primary, "targetname", t.get("name"),
                                "targetmodeInt", t.get("modeInt"), "linknode", link.getOrDefault("node", "-"),
                                "linktypeInt", linkType, "local", braced(array.row("statrecordInd", local)), "remote",
                                braced(array.row("statrecordInd", remote))))));
                    }
                }
            }
        }
        return ok(String.join(" ", out));
    }

    // ---------------------------------------------------------------- getrcopy

    /** One getrcopyInd object: system info, targets, links, one groupdata entry per group and target. */
    private String rcopy() {
        Map<String, String> rc = new HashMap<>(Map.of("id", array.sys.get("id"), "name", array.sys.get("name"),
                "badconfig", "0", "asyncenabled", "1", "systemversion", StandInArray.VERSION));
        rc.put("sysinfo", braced(inner("sysinfo", Map.of("modeInt", mode, "stateInt", "1"))));
        rc.put("targinfo", braced(rows("rctarget").stream().map(t -> braced(inner("targinfo", t)))
                .collect(Collectors.joining(" "))));
        rc.put("linkinfo", braced(rows("rclink").stream().map(l -> braced(array.row("getremotecopylinkInd", l)))
                .collect(Collectors.joining(" "))));
        StringBuilder groups = new StringBuilder();
        for (Map<String, String> g : rows("rcgroup")) {
            List<String> groupRow = StandInArray.parse(array.row("getremotecopygroupInd", g));
            for (Map<String, String> t : targets(g, null)) {
                Map<String, String> v = new HashMap<>(t);
                v.put("domain", g.get("domain"));
                for (int i = 0; i < GROUP_COUNT; i++) {
                    v.put("g" + i, word(groupRow.get(i)));
                }
                StringBuilder entry = new StringBuilder(braced(array.row("getremotecopygrouptargetInd", v)));
                for (Map<String, String> vv : rows("rcvv")) {
                    if (vv.get("group").equals(g.get("name"))) {
                        Map<String, String> vol = new HashMap<>(vv);
                        vol.putAll(Map.of("id", vv.get("vvid"), "domain", g.get("domain"), "iteration", g.get("iteration"),
                                "synctime", t.getOrDefault("synctime", "-")));
                        entry.append(" ").append(braced(array.row("getremotecopygroupvolumeInd", vol)));
                    }
                }
                groups.append(groups.length() > 0 ? " " : "").append(braced(entry.toString()));
            }
        }
        rc.put("groupdata", braced(groups.toString()));
        rc.put("journalinfo", braced(rows("rcjournal").stream() // each journal {{{fields}}}: its entry's first list
                .map(j -> braced(braced(braced(array.row("getremotecopyjournalInd", j))))).collect(Collectors.joining(" "))));
        return array.row("getrcopyInd", rc);
    }

    /** The inner fields of one of getrcopyInd's lists, in their order; a field not held is "-". */
    private String inner(final String list, final Map<String, String> values) {
        return array.interfaces.get("getrcopyInd").entrySet().stream().filter(e -> e.getKey().startsWith(list + ","))
                .sorted(Map.Entry.comparingByValue())
                .map(e -> values.getOrDefault(e.getKey().substring(list.length() + 1), "-"))
                .collect(Collectors.joining(" "));
    }
}
