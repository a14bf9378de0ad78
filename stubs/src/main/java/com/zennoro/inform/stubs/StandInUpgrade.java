/*
 * StandInUpgrade: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's upgrade commands, played from what the stand-in holds:
 * - update kits in /common/staging (stand-in only: {stagestandinkit <OS-a.b.c.d-X>} puts one there, as copying a
 *   kit to the array would): liststaged (each kit file matching the pattern, {name suffix}: .staged, .installing while
 *   an online update installs it, .installed), getstagedproperty, getstagedinfo; checkupgrade of a version checks a
 *   kit of that version that is staged, for an online or offline update (the checks themselves: StandInArray; a run
 *   refused leaves its refusal in the check log);
 * - an update applied from a staged kit (doupdate /common/staging/<kit> <offline> 0 <workarounds>): a patch
 *   (OS-<its version>-Pnn) adds to the version's patches at once, an offline update replaces the version and reboots
 *   the nodes (their uptime starts again) at once; an online update runs through its phases, PHASE_SECS each, as
 *   upgradesys_state and upgradesys -status report them: the kit is unpacked and sent to the nodes, then the nodes
 *   reboot one by one into the new version (upgradesyscontinue is taken while it runs, the update moving on by
 *   itself; setupgradestate sets its reboot time), then it is done; whether file services are set up
 *   (fsvc_is_fsvc_configured);
 * - reverting the last update (upgradesysactual -revertversion, upgradesysload 1 0 1 0, getversion -altroot: the
 *   version before it; reverting a full update reboots the nodes; its kit is staged again); the log of what was
 *   applied (upgradesys_getlog);
 * - admitting hardware (starttask "admithw -reporterror", a task the stand-in runs at once over its disks, read
 *   back with gettask -d <id>).
 * The version the stand-in reports (getversion) is its sys fields "version" and "patches", with the upgrade check
 * scripts of the last kit installed as a component.
 */
package com.zennoro.inform.stubs;

import static com.zennoro.inform.stubs.StandInArray.braced;
import static com.zennoro.inform.stubs.StandInArray.ok;
import static com.zennoro.inform.stubs.StandInArray.word;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class StandInUpgrade extends StandInArea {

    private static final String STAGING = "/common/staging/";

    /** Staged kits: name -> state suffix (.staged, .installed). */
    private final Map<String, String> kits = new LinkedHashMap<>();
    /** The versions before each applied update, last first: {version, patches, type (0 patch, 1 update), its kit}. */
    private final Deque<String[]> previous = new ArrayDeque<>();
    /** The update log (upgradesys_getlog): one line per update or revert applied. */
    private final List<String> log = new ArrayList<>();
    /** How long each phase of an online update lasts: unpacking the kit, then each node's reboot. */
    static final int PHASE_SECS = 15;
    /** The kit of the online update running, null when none; when it started; its reboot time (setupgradestate). */
    private String onlineKit;
    private long onlineStart;
    private String rebootTime = "0";

    StandInUpgrade(final StandInArray array) {
        super(array);
    }

    @Override
    String interfaces() {
        return """
            upgradesys_stateInd: flags[upgdinprog/xferinprog/unpkinprog/expectdisc/masterdisc/rebootnode/spcheckval/errorfound/scripterror/reboottime/preupgrade/postunpack/idle/preboot/rebooting/postboot/finishing/postupgrade] bootorder nodes[node/oldnew/version] lasterror
            upgradesysstatusInd: node version state
            upgradesysrevertversionInd: versiontype release internal
            liststagedInd: name suffix
            getstagedpropertyInd: key value
            """;
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        if (onlineKit != null && phase() > nodeList().size()) { // the online update's last node has rebooted
            String kit = onlineKit;
            onlineKit = null;
            apply(kit, version(kit));
        }
        switch (name) {
            case "stagestandinkit": // stand-in only: {stagestandinkit <kit>} stages an update kit
                StandInArray.need(a.positional, 1, name);
                version(a.positional.get(0));
                kits.put(a.positional.get(0), ".staged");
                return ok("");
            case "liststaged": // liststaged /common/staging/ <pattern> 0: {name suffix} of each kit file the pattern matches
                String glob = StandInArray.glob(a.positional.size() > 1 ? a.positional.get(1) : "*");
                String found = kits.entrySet().stream().filter(k -> (k.getKey() + k.getValue()).matches(glob))
                        .map(k -> braced(k.getKey() + " " + k.getValue())).collect(Collectors.joining(" "));
                return ok(found.isEmpty() ? "No kits are currently staged" : found);
            case "checkupgrade": // checkupgrade checkupgradenew_upgradescript <timeframe> <version|0> <online|offline> ...
                if (a.positional.isEmpty() || !a.positional.get(0).equals("checkupgradenew_upgradescript")) {
                    return null;
                }
                StandInArray.need(a.positional, 3, name);
                String checked = a.positional.get(2);
                String refused = null;
                if (a.positional.size() < 4 || !List.of("online", "offline").contains(a.positional.get(3))) {
                    refused = "checkupgrade: online or offline update expected";
                } else if (!checked.equals("0") && kits.entrySet().stream()
                        .noneMatch(k -> k.getValue().equals(".staged") && version(k.getKey())[0].equals(checked))) {
                    refused = "No kit of version " + checked + " is staged in " + STAGING;
                }
                if (refused == null) {
                    return null; // the checks themselves run over the whole array (StandInArray)
                }
                if (!a.positional.get(1).equals("getresults")) { // a refused run logs why, as a run logs its checks
                    array.checkLog = braced(array.checkRow("kit", 1, refused, String.valueOf(StandInArray.now())));
                }
                return "1 " + braced(refused);
            case "getstagedproperty": // getstagedproperty <kit>: {key value} ...
                StandInArray.need(a.positional, 1, name);
                String[] v = kits.containsKey(a.positional.get(0)) ? version(a.positional.get(0)) : null;
                return v == null ? "1 {getstagedproperty was called with an invalid package name}"
                        : ok("{name " + a.positional.get(0) + "} {version " + v[0] + "} {type " + (patch(v) ? "patch" : "update")
                                + "} {state " + kits.get(a.positional.get(0)).substring(1) + "}");
            case "getstagedinfo": // getstagedinfo <kit> <offline> 1: the kit's build
                StandInArray.need(a.positional, 1, name);
                return kits.containsKey(a.positional.get(0)) ? ok(version(a.positional.get(0))[0])
                        : "1 " + braced("Kit " + a.positional.get(0) + " is not staged. Verify the name of the kit being"
                                + " installed and correct it if the wrong name was provided.");
            case "doupdate": // doupdate /common/staging/<kit> <offline> 0 <workarounds>: an online one answers once unpacked
                StandInArray.need(a.positional, 2, name);
                String updated = update(a.positional.get(0).replaceFirst("^" + STAGING, ""),
                        a.positional.get(1).equals("1"));
                session.answerAt = onlineKit == null || updated.startsWith("1") ? 0 : (onlineStart + PHASE_SECS) * 1000;
                return updated;
            case "upgradesys_getlog":
                return ok(braced(String.join("\n", log)));
            case "upgradesys_state": // flags, boot order of the nodes still to reboot, {node oldnew version} ..., last error
                List<String> nodes = nodeList();
                return ok(braced(stateFlags()) + " " + braced(String.join(" ", nodes.subList(Math.min(nodes.size(),
                        Math.max(0, phase() - 1)), nodes.size()))) + " " + braced(nodes.stream()
                                .map(n -> braced(n + " " + nodeState(n).replace("/", " ")))
                                .collect(Collectors.joining(" "))) + " -");
            case "upgradesyscontinue": // upgradesyscontinue <node|-1> {} <doscripts>: taken while an update runs
                StandInArray.need(a.positional, 3, name);
                if (onlineKit == null) {
                    return "1 " + braced("No update is in progress");
                }
                List<String> order = nodeList(); // -1: the node rebooting, the first while the kit is unpacked
                String node = a.positional.get(0).equals("-1") ? order.get(Math.max(1, Math.min(phase(), order.size())) - 1)
                        : a.positional.get(0);
                if (!order.contains(node)) {
                    return "1 " + braced("Node " + node + " is not in the cluster");
                }
                return ok(braced("The update to " + version(onlineKit)[0] + " continues with node " + node
                        + (a.positional.get(2).equals("1") ? ", its scripts run" : "")));
            case "setupgradestate": // setupgradestate <state> <substate> <node> <reboottime> <...>: the update's reboot time
                StandInArray.need(a.positional, 4, name);
                if (onlineKit == null) {
                    return "1 " + braced("No update is in progress");
                }
                rebootTime = a.positional.get(3);
                return ok(rebootTime);
            case "upgradesyspostupgrade": // upgradesyspostupgrade <online> <patch>: the stand-in's updates have no such phase
                return "1 " + braced("No update is in its post-upgrade phase");
            case "upgradesys": // upgradesys -status: {node version state} of each node while an online update runs
                if (a.opt("-status").isEmpty() && !a.flags.contains("-status")) {
                    return null;
                }
                return ok(onlineKit == null ? "" : nodeList().stream().map(n -> {
                    String[] s = nodeState(n).split("/");
                    return braced(n + " " + (s[1].equals("old") ? array.sys.get("version") : s[1]) + " " + s[0]);
                }).collect(Collectors.joining(" ")));
            case "upgradesysactual": // upgradesysactual -revertversion: what a revert would go back to
                if (!a.flags.contains("-revertversion")) {
                    return null;
                }
                String[] last = lastUpdate();
                return ok(braced(last[2] + " " + word(last[0] + (last[1].isEmpty() ? "" : "-" + last[1])) + " " + last[0]));
            case "upgradesysload": // upgradesysload 1 0 1 0: reverts the last update
                String[] back = lastUpdate();
                previous.pop();
                kits.put(back[3], ".staged"); // its kit is no longer installed: it may be applied again
                if (back[2].equals("1")) {
                    reboot();
                }
                String undone = array.sys.get("version") + (array.sys.get("patches").isEmpty() ? "" : " " + array.sys.get("patches"));
                array.sys.put("version", back[0]);
                array.sys.put("patches", back[1]);
                return logged("Reverted " + undone + " to " + back[0] + (back[1].isEmpty() ? "" : " " + back[1])
                        + " on nodes " + nodeIds());
            case "getversion": // getversion -altroot: the version of the alternate root (before the last update)
                if (!a.flags.contains("-altroot")) { // getversion <level>: the version (read by place), its components
                    return ok(osVersion(array.sys.get("version"), array.sys.get("patches")) + " " + checkScripts());
                }
                String[] alt = lastUpdate();
                return ok(osVersion(alt[0], alt[1]));
            case "fsvc_is_fsvc_configured": // an upgrade asks whether file services are set up: not without a file provisioning group
                return ok(array.tables.getOrDefault("fpg", List.of()).isEmpty() ? "false" : "true");
            case "starttask": // starttask "<command ...>": admithw (starttask -command: StandInTasks); answers the task id
                String command = String.join(" ", a.positional).replace("\"", "")
                        + (a.flags.contains("-reporterror\"") ? " -reporterror" : "");
                if (!command.startsWith("admithw")) {
                    return "1 " + braced("starttask: the stand-in runs no task " + command);
                }
                return ok(braced(admitHardware(session.user).get("id")));
            default:
                return null;
        }
    }

    /** A kit's version: {a.b.c.d, X}; a name not of the form OS-a.b.c.d-X is no update kit. */
    private static String[] version(final String kit) {
        String[] parts = kit.split("-");
        if (parts.length != 3 || !parts[0].equals("OS") || !parts[1].matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            throw new IllegalArgumentException(kit + " is not an update kit (OS-a.b.c.d-X)");
        }
        return new String[] {parts[1], parts[2]};
    }

    private static boolean patch(final String[] version) {
        return version[1].startsWith("P");
    }

    /**
     * doupdate: a patch of the running version adds to its patches; another kit replaces the version, at once when
     * offline, through the phases of an online update else.
     */
    private String update(final String kit, final boolean offline) {
        if (!kits.containsKey(kit)) {
            return "1 " + braced("Kit " + kit + " is not staged in " + STAGING);
        }
        if (onlineKit != null) {
            return "1 " + braced("An update to " + onlineKit + " is in progress");
        }
        String[] v = version(kit);
        String running = array.sys.get("version");
        List<String> patches = new ArrayList<>(array.sys.get("patches").isEmpty() ? List.of()
                : List.of(array.sys.get("patches").split(",")));
        if (patch(v) && !v[0].equals(running)) {
            return "1 " + braced("Patch " + v[1] + " is for " + v[0] + ", the system runs " + running);
        }
        if (patch(v) ? patches.contains(v[1]) : v[0].equals(running)) {
            return "1 " + braced(kit + " is already installed");
        }
        if (!patch(v) && !offline) {
            onlineKit = kit;
            onlineStart = StandInArray.now();
            kits.put(kit, ".installing");
            return ok(braced("Online update to " + v[0] + " started on nodes " + nodeIds()));
        }
        return apply(kit, v);
    }

    private String apply(final String kit, final String[] v) {
        String running = array.sys.get("version");
        List<String> patches = new ArrayList<>(array.sys.get("patches").isEmpty() ? List.of()
                : List.of(array.sys.get("patches").split(",")));
        previous.push(new String[] {running, array.sys.get("patches"), patch(v) ? "0" : "1", kit});
        if (patch(v)) {
            patches.add(v[1]);
            array.sys.put("patches", String.join(",", patches));
        } else {
            array.sys.put("version", v[0]);
            array.sys.put("patches", "");
            reboot();
        }
        kits.put(kit, ".installed");
        return logged((patch(v) ? "Patch " + v[1] + " installed" : "Updated from " + running + " to " + v[0])
                + " on nodes " + nodeIds());
    }

    /** The OS's getversion entry of a version and its patches (read by place). */
    private static String osVersion(final String version, final String patches) {
        return braced(version + " " + version + " " + braced(patches) + " 1 {StandIn OS} 0");
    }

    /**
     * The upgrade check scripts (a component of getversion, as getversionInd has it): those of the last kit installed
     * (its version and type, e.g. 3.3.1.648-P32), else those of the version the system runs.
     */
    private String checkScripts() {
        String scripts = previous.isEmpty() ? array.sys.get("version") : String.join("-", version(previous.peek()[3]));
        return braced(array.row("getversionInd", Map.of("name", "{Upgrade Check Scripts}", "version", scripts,
                "internal_version", scripts, "patches", "{}", "is_tpd_version", "0", "showlevel", "0")));
    }

    /** The nodes boot the new version: their uptime starts again. */
    private void reboot() {
        array.tables.getOrDefault("node", List.of()).forEach(n -> n.put("uptime", String.valueOf(StandInArray.now())));
    }

    private String logged(final String line) {
        log.add(java.time.Instant.ofEpochSecond(StandInArray.now()) + " " + line);
        return ok(braced(line));
    }

    private String[] lastUpdate() {
        if (previous.isEmpty()) {
            throw new IllegalArgumentException("There is no update to revert");
        }
        return previous.peek();
    }

    /** The online update's phase: 0 unpacking the kit, k the reboot of the k-th node, past the nodes done. */
    private int phase() {
        return onlineKit == null ? -1 : (int) ((StandInArray.now() - onlineStart) / PHASE_SECS);
    }

    /** A node's "oldnew/version" in upgradesys_state: old/old before its reboot, rebooting, then new on the kit's. */
    private String nodeState(final String node) {
        int rebooting = phase() - 1 - nodeList().indexOf(node);
        return rebooting < 0 ? "old/old" : (rebooting == 0 ? "rebooting/" : "new/") + version(onlineKit)[0];
    }

    /**
     * The update flags of upgradesys_stateInd: at rest none set, no node rebooting, no check value; while an online
     * update runs it is in progress, unpacking the kit first (pre-upgrade), then rebooting one node after the other.
     */
    private String stateFlags() {
        int phase = phase();
        Map<String, String> set = phase < 0 ? Map.of() : phase == 0 ? Map.of("upgdinprog", "1", "unpkinprog", "1",
                "preupgrade", "1") : Map.of("upgdinprog", "1", "rebooting", "1",
                "rebootnode", nodeList().get(Math.min(phase, nodeList().size()) - 1));
        return array.interfaces.get("upgradesys_stateInd").keySet().stream().filter(f -> f.startsWith("flags,"))
                .map(f -> f.substring(6)).map(f -> f.equals("reboottime") && phase >= 0 ? rebootTime
                        : set.getOrDefault(f, f.equals("rebootnode") || f.equals("spcheckval") ? "-" : "0"))
                .collect(Collectors.joining(" "));
    }

    private List<String> nodeList() {
        return array.tables.getOrDefault("node", List.of()).stream().map(n -> n.get("id")).collect(Collectors.toList());
    }

    private String nodeIds() {
        return String.join(" ", nodeList());
    }

    /** admithw: admits what is not yet admitted (the stand-in holds its disks admitted) and ends; its detail says so. */
    private Map<String, String> admitHardware(final String user) {
        Map<String, String> t = array.startTask("admithw", user);
        int disks = array.tables.get("pd").size();
        t.putAll(Map.of("detail", braced("Checking for new disks ... " + disks + " disks in the system,"
                + " 0 new disks admitted. admithw has completed"), "done", "1", "err", "-", "errid", "0",
                "step", "1", "finish_timeSecs", String.valueOf(StandInArray.now())));
        array.logEvent("config_mod", "task", t);
        return t;
    }
}
