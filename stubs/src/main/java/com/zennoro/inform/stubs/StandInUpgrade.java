/*
 * StandInUpgrade: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's upgrade commands, played from what the stand-in holds:
 * - update kits in /common/staging (stand-in only: {stagestandinkit <OS-a.b.c.d-X>} puts one there, as copying a
 *   kit to the array would): liststaged, getstagedproperty, getstagedinfo;
 * - an update applied from a staged kit (doupdate /common/staging/<kit> <offline> 0 <workarounds>): a patch
 *   (OS-<its version>-Pnn) adds to the version's patches, another kit replaces the version and reboots the nodes
 *   (their uptime starts again); the stand-in applies it at once, so its state (upgradesys_state, upgradesys -status)
 *   is at rest again right after; whether file services are set up (fsvc_is_fsvc_configured);
 * - reverting the last update (upgradesysactual -revertversion, upgradesysload 1 0 1 0, getversion -altroot: the
 *   version before it; reverting a full update reboots the nodes); the log of what was applied (upgradesys_getlog);
 * - admitting hardware (starttask "admithw -reporterror", a task the stand-in runs at once over its disks, read
 *   back with gettask -d <id>).
 * The version the stand-in reports (getversion) is its sys fields "version" and "patches".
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
    /** The versions before each applied update, last first: {version, patches, type (0 patch, 1 update)}. */
    private final Deque<String[]> previous = new ArrayDeque<>();
    /** The update log (upgradesys_getlog): one line per update or revert applied. */
    private final List<String> log = new ArrayList<>();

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
        switch (name) {
            case "stagestandinkit": // stand-in only: {stagestandinkit <kit>} stages an update kit
                StandInArray.need(a.positional, 1, name);
                version(a.positional.get(0));
                kits.put(a.positional.get(0), ".staged");
                return ok("");
            case "liststaged": // liststaged /common/staging/ <pattern> 0: the kits' names
                return ok(kits.isEmpty() ? "No kits are currently staged" : String.join(" ", kits.keySet()));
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
            case "doupdate": // doupdate /common/staging/<kit> <offline> 0 <workarounds>
                StandInArray.need(a.positional, 1, name);
                return update(a.positional.get(0).replaceFirst("^" + STAGING, ""));
            case "upgradesys_getlog":
                return ok(braced(String.join("\n", log)));
            case "upgradesys_state": // at rest: no update in progress, every node on the version it runs
                return ok(braced(stateFlags()) + " " + braced(nodeIds()) + " "
                        + braced(nodeIds().isEmpty() ? "" : List.of(nodeIds().split(" ")).stream()
                                .map(n -> braced(n + " old old")).collect(Collectors.joining(" "))) + " -");
            case "upgradesyspostupgrade": // upgradesyspostupgrade <online> <patch>: the stand-in's updates end at once
                return "1 " + braced("No update is in its post-upgrade phase");
            case "upgradesys": // upgradesys -status: nothing while no online update runs
                return a.opt("-status").isPresent() || a.flags.contains("-status") ? ok("") : null;
            case "upgradesysactual": // upgradesysactual -revertversion: what a revert would go back to
                if (!a.flags.contains("-revertversion")) {
                    return null;
                }
                String[] last = lastUpdate();
                return ok(braced(last[2] + " " + word(last[0] + (last[1].isEmpty() ? "" : "-" + last[1])) + " " + last[0]));
            case "upgradesysload": // upgradesysload 1 0 1 0: reverts the last update
                String[] back = lastUpdate();
                previous.pop();
                if (back[2].equals("1")) {
                    reboot();
                }
                String undone = array.sys.get("version") + (array.sys.get("patches").isEmpty() ? "" : " " + array.sys.get("patches"));
                array.sys.put("version", back[0]);
                array.sys.put("patches", back[1]);
                return logged("Reverted " + undone + " to " + back[0] + (back[1].isEmpty() ? "" : " " + back[1])
                        + " on nodes " + nodeIds());
            case "getversion": // getversion -altroot: the version of the alternate root (before the last update)
                if (!a.flags.contains("-altroot")) {
                    return null;
                }
                String[] alt = lastUpdate();
                return ok(braced(alt[0] + " " + alt[0] + " " + braced(alt[1]) + " 1 {StandIn OS} 0"));
            case "fsvc_is_fsvc_configured": // an upgrade asks whether file services are set up: not without a file provisioning group
                return ok(array.tables.getOrDefault("fpg", List.of()).isEmpty() ? "false" : "true");
            case "starttask": // starttask "<command ...>": only admithw is a task the stand-in runs; answers the task id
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

    /** doupdate: a patch of the running version adds to its patches; another kit replaces the version. */
    private String update(final String kit) {
        if (!kits.containsKey(kit)) {
            return "1 " + braced("Kit " + kit + " is not staged in " + STAGING);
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
        previous.push(new String[] {running, array.sys.get("patches"), patch(v) ? "0" : "1"});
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

    /** The update flags of upgradesys_stateInd at rest: none set, no node rebooting, no check value. */
    private String stateFlags() {
        return array.interfaces.get("upgradesys_stateInd").keySet().stream().filter(f -> f.startsWith("flags,"))
                .map(f -> f.equals("flags,rebootnode") || f.equals("flags,spcheckval") ? "-" : "0")
                .collect(Collectors.joining(" "));
    }

    private String nodeIds() {
        return array.tables.getOrDefault("node", List.of()).stream().map(n -> n.get("id"))
                .collect(Collectors.joining(" "));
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
