/*
 * StandInAccounts: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's accounts (hosts' CHAP and agents, domains, users, sessions, authentication) commands, played from what the stand-in holds.
 * Hosts, host sets, domains and users themselves are created by StandInArray's own create; this area only refuses
 * what the array refuses there (an empty name, a member or domain that does not exist) and keeps each user's stored
 * password (a SHA-256 digest of what it was told), which checkpassword compares and getepassword hands out.
 * Host agents are the stand-in's own: {createhostagent [-os o] [-ip i] [-<agent field> v ...] <agent> <path> ...}
 * plays an agent that reports over those paths, as a server's agent would to the array; a host holding one of the
 * paths shows the agent in its row (gethost), the paths no host holds are listed in a row of no host.
 */
package com.zennoro.inform.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class StandInAccounts extends StandInArea {

    /** The agent's columns in a host's row (gethostInd), each named after the option that sets it. */
    private static final List<String> AGENT_FIELDS = List.of("agent", "agentos", "architecture", "osversion",
            "ospatch", "ip", "multipathsoftware", "multipathsoftwareversion", "clustersoftware",
            "clustersoftwareversion", "clusterid", "clustername", "lastupdate");
    /** A host id of no host (gettpdconstant nohost). */
    private static final String NO_HOST = "65535";

    /** User name -> stored password (hex SHA-256 of the password it was given). */
    private final Map<String, String> passwords = new HashMap<>();
    /** Auth parameter name -> its values. */
    private final Map<String, List<String>> authParams = new LinkedHashMap<>();
    /** Agent name -> its columns; agent name -> the paths it reports over. */
    private final Map<String, Map<String, String>> agents = new LinkedHashMap<>();
    private final Map<String, List<String>> agentPaths = new LinkedHashMap<>();

    StandInAccounts(final StandInArray array) {
        super(array);
    }

    /**
     * The library reads a host's agent from the host's own row: gethostagentInd points at the host's id and domain and
     * at the agent's columns; "_" stands for the host's fields the agent does not read.
     */
    @Override
    String interfaces() {
        return "gethostagentInd: hostid _ domain _ _ _ _ _ _ _ _ _ _ _ _ _ name os architecture osversion ospatch ip"
                + " multipathsoftware multipathsoftwareversion clustersoftware clustersoftwareversion clusterid clustername"
                + " lastupdate\n"
                + "movetodomainInd: modified_vvs modified_lds modified_cpgs modified_rmgroups modified_hosts"
                + " modified_hostsets modified_vvsets\n";
    }

    @Override
    void seed() {
        passwords.put(array.tables.get("user").get(0).get("name"), digest(array.password));
    }

    @Override
    Set<String> flags() {
        return Set.of("-initiator", "-inhex", "-targetonly", "-checkonly", "-clear", "-clearall");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        List<String> p = a.positional;
        switch (name) {
            case "createhost": // createhost [options] <name> [path ...] | createhost -add ... <name>
            case "createdomain": // createdomain [options] <name>
                StandInArray.need(p, 1, name);
                return empty(a.flags.contains("-add") || name.equals("createdomain") ? p.get(p.size() - 1) : p.get(0),
                        name.substring(6));
            case "createhostset": // createhostset [-add] [options] <name> [host ...]
                StandInArray.need(p, 1, name);
                p.subList(1, p.size()).forEach(member -> array.find("host", member));
                return empty(p.get(0), "host set");
            case "createuser": // createuser [-c <password>] [-e <stored password>] <name> <domain> <role>
                return createUser(a);
            case "setpassword": // setpassword [-user <name>] -p <password>: StandInArray checks the user
                String user = a.opt("-user").orElse(session.user);
                // Only the upper length is checked here; the minimum stored by setminpasswordlen
                // is never applied, unlike the array, which refuses a password shorter than that
                // minimum.
                if (a.opt("-p").filter(pw -> pw.length() > StandInArray.MAX_PASSWORD).isPresent()) {
                    return tooLong();
                }
                if (userRow(user) != null && a.opt("-p").isPresent()) {
                    passwords.put(user, digest(a.opt("-p").get()));
                }
                return null;
            case "removeuser":
                p.stream().filter(u -> userRow(u) != null).forEach(passwords::remove);
                return null;
            case "sethost":
                return p.isEmpty() ? null : setHost(p.get(0), a);
            case "gethost":
                return hosts(a);
            case "createhostagent": // stand-in only: an agent reports over its paths
                return createAgent(a);
            case "movetodomain":
                return moveToDomain(a);
            case "removeuserconn": // removeuserconn -pid <pid> -ipaddress <address> <user>
                return dropConnection(a);
            case "checkpassword": // checkpassword <user> <password>
                StandInArray.need(p, 2, name);
                return checkPassword(p.get(0), p.get(1));
            case "getepassword": // getepassword <user>: its stored password
                StandInArray.need(p, 1, name);
                array.find("user", p.get(0));
                String stored = passwords.get(p.get(0));
                return stored == null ? "1 " + StandInArray.braced("No password stored for user " + p.get(0))
                        : StandInArray.ok(stored);
            case "getauthparam":
                return StandInArray.ok(authParams.entrySet().stream().map(e -> StandInArray.braced(StandInArray.word(
                        e.getKey()) + " " + StandInArray.braced(e.getValue().stream().map(StandInArray::word)
                                .collect(Collectors.joining(" "))))).collect(Collectors.joining(" ")));
            case "setauthparam":
                return setAuthParam(a);
            default:
                return null;
        }
    }

    /** Refuses an empty name; else null, for StandInArray's own create. */
    private static String empty(final String objectName, final String kind) {
        return objectName.isBlank() ? "1 " + StandInArray.braced("Invalid " + kind + " name: empty") : null;
    }

    private String createUser(final StandInArray.Args a) {
        List<String> p = a.positional;
        StandInArray.need(p, 3, "createuser");
        String name = p.get(0);
        if (name.isBlank()) {
            return empty(name, "user");
        }
        if (!p.get(1).equals("all")) {
            array.find("domain", p.get(1));
        }
        array.find("role", p.get(2));
        if (a.opt("-c").filter(pw -> pw.length() > StandInArray.MAX_PASSWORD).isPresent()) {
            return tooLong();
        }
        if (userRow(name) == null) { // a duplicate is refused by StandInArray's create
            passwords.put(name, a.opt("-e").filter(e -> !e.isEmpty()).orElseGet(() -> digest(a.opt("-c").orElse(""))));
        }
        return null;
    }

    private static String tooLong() {
        return "1 " + StandInArray.braced("Password is too long (" + StandInArray.MAX_PASSWORD
                + " characters at most)");
    }

    private Map<String, String> userRow(final String name) {
        return array.tables.get("user").stream().filter(r -> StandInArray.word(name).equals(r.get("name"))).findFirst()
                .orElse(null);
    }

    private static String digest(final String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** checkpassword: reasons {source PR} ..., then the user and its privileges, or a denial (two lists). */
    private String checkPassword(final String user, final String password) {
        Map<String, String> row = userRow(user);
        String source = reasons("source PR");
        if (row == null || !digest(password).equals(passwords.get(user))) {
            return StandInArray.ok(source + " " + reasons("denial authentication {invalid user name or password}"));
        }
        return StandInArray.ok(source + " " + row.get("name") + " " + row.get("domainpriv"));
    }

    /** A list of one reason entry: the entry is its own list, and a list of one list is braced once more. */
    private static String reasons(final String entry) {
        return StandInArray.braced(StandInArray.braced(StandInArray.braced(entry)));
    }

    /** setauthparam <name> <value> | -values <value> ... <name> | -clear <name ...> | -clearall */
    private String setAuthParam(final StandInArray.Args a) {
        List<String> p = a.positional;
        if (a.flags.contains("-clearall")) {
            authParams.clear();
            return StandInArray.ok("");
        }
        if (a.flags.contains("-clear")) {
            List<String> names = p.stream().flatMap(n -> StandInArray.parse(n).stream()).toList();
            for (String n : names) {
                if (!authParams.containsKey(n)) {
                    return "1 " + StandInArray.braced("Auth parameter " + n + " is not set");
                }
            }
            names.forEach(authParams::remove);
            return StandInArray.ok("");
        }
        StandInArray.need(p, a.opt("-values").isPresent() ? 1 : 2, "setauthparam");
        String param = a.opt("-values").isPresent() ? p.get(p.size() - 1) : p.get(0);
        if (param.isBlank()) {
            return "1 " + StandInArray.braced("Invalid auth parameter name: empty");
        }
        List<String> values = new ArrayList<>(a.opt("-values").stream().toList()); // -values v ... <name>
        values.addAll(a.opt("-values").isPresent() ? p.subList(0, p.size() - 1) : p.subList(1, p.size()));
        authParams.put(param, values);
        return StandInArray.ok("");
    }

    /** sethost initchap|targetchap [-initiator] [-chapname n] [-inhex] -chapvalue v <host> | removechap | agent */
    private String setHost(final String what, final StandInArray.Args a) {
        List<String> p = a.positional;
        switch (what) {
            case "initchap":
            case "targetchap": {
                StandInArray.need(p, 2, "sethost " + what);
                Map<String, String> host = array.find("host", p.get(p.size() - 1));
                if (a.opt("-chapvalue").isEmpty()) {
                    return "1 " + StandInArray.braced("sethost " + what + ": -chapvalue missing");
                }
                host.put(what + "enabled", "1");
                host.put(what + "name", StandInArray.word(a.opt("-chapname").orElse(p.get(p.size() - 1))));
                array.logEvent("config_mod", "host", host);
                return StandInArray.ok("");
            }
            case "removechap": { // removechap [-targetonly] <host>
                StandInArray.need(p, 2, "sethost " + what);
                Map<String, String> host = array.find("host", p.get(p.size() - 1));
                for (String chap : a.flags.contains("-targetonly") ? List.of("targetchap") : List.of("targetchap", "initchap")) {
                    host.put(chap + "enabled", "0");
                    host.put(chap + "name", "-");
                }
                array.logEvent("config_mod", "host", host);
                return StandInArray.ok("");
            }
            case "agent": // agent -agent <agent> <path>: the path's agent; an empty agent clears it
                return setAgent(a.options.getOrDefault("-agent", ""), p.get(p.size() - 1));
            default:
                return null;
        }
    }

    private String createAgent(final StandInArray.Args a) {
        List<String> p = a.positional;
        StandInArray.need(p, 2, "createhostagent");
        if (p.get(0).isBlank()) {
            return empty(p.get(0), "agent");
        }
        Map<String, String> agent = new HashMap<>();
        agent.put("agent", StandInArray.word(p.get(0)));
        a.options.forEach((k, v) -> agent.put(k.equals("-os") ? "agentos" : k.substring(1), StandInArray.word(v)));
        agent.put("lastupdate", String.valueOf(StandInArray.now()));
        agents.put(p.get(0), agent);
        agentPaths.put(p.get(0), new ArrayList<>(p.subList(1, p.size())));
        agentChanged(p.get(0), p.subList(1, p.size()));
        return StandInArray.ok("");
    }

    private String setAgent(final String agent, final String path) {
        java.util.Optional<List<String>> host = array.tables.get("host").stream().map(StandInAccounts::paths)
                .filter(own -> own.stream().anyMatch(path::equalsIgnoreCase)).findFirst(); // the path's host's paths
        // set: the agent reporting over the path; clear: the agent shown on the path's host (over any path of it)
        List<String> over = agent.isEmpty() ? host.orElse(List.of(path)) : List.of(path);
        String holder = agentPaths.entrySet().stream().filter(e -> e.getValue().stream()
                .anyMatch(x -> over.stream().anyMatch(x::equalsIgnoreCase))).map(Map.Entry::getKey).findFirst()
                .orElse(null);
        List<String> cleared = List.of(path);
        if (agent.isEmpty()) {
            if (holder == null) {
                return "1 " + StandInArray.braced("No host agent reports over path " + path);
            }
            // the agent is cleared for the path's host, on every path of it (a path of no host: all those of no host)
            List<String> held = array.tables.get("host").stream().map(StandInAccounts::paths).flatMap(List::stream)
                    .toList();
            cleared = host.orElse(agentPaths.get(holder).stream()
                    .filter(x -> held.stream().noneMatch(x::equalsIgnoreCase)).toList());
            List<String> gone = cleared;
            agentPaths.get(holder).removeIf(x -> gone.stream().anyMatch(x::equalsIgnoreCase));
            if (agentPaths.get(holder).isEmpty()) {
                agentPaths.remove(holder);
                agents.remove(holder);
            }
        } else {
            if (!agents.containsKey(agent)) {
                return "1 " + StandInArray.braced("Host agent " + agent + " does not exist");
            }
            if (holder != null) {
                agentPaths.get(holder).removeIf(path::equalsIgnoreCase);
            }
            agentPaths.get(agent).add(path);
        }
        agentChanged(agent.isEmpty() ? holder : agent, cleared);
        return StandInArray.ok("");
    }

    /** Logs a change of the hosts holding the paths (or of the agent's row of no host), so the host poll runs. */
    private void agentChanged(final String agent, final List<String> paths) {
        List<Map<String, String>> held = array.tables.get("host").stream()
                .filter(h -> paths(h).stream().anyMatch(x -> paths.stream().anyMatch(x::equalsIgnoreCase))).toList();
        held.forEach(h -> array.logEvent("config_mod", "host", h));
        if (held.isEmpty()) {
            array.logEvent("config_mod", "host", Map.of("id", NO_HOST, "name", StandInArray.word(agent)));
        }
    }

    private static List<String> paths(final Map<String, String> host) {
        return StandInArray.parse(host.getOrDefault("pstart", "")).stream().map(path -> StandInArray.parse(path).get(1))
                .toList();
    }

    /** gethost: each host with its agent's columns, then a row of no host per agent with paths no host holds. */
    private String hosts(final StandInArray.Args a) {
        List<Map<String, String>> hosts = array.tables.get("host");
        List<String> held = new ArrayList<>();
        for (Map<String, String> host : hosts) {
            List<String> own = paths(host);
            held.addAll(own);
            Map<String, String> agent = agentPaths.entrySet().stream()
                    .filter(e -> e.getValue().stream().anyMatch(x -> own.stream().anyMatch(x::equalsIgnoreCase)))
                    .map(e -> agents.get(e.getKey())).findFirst().orElse(Map.of());
            AGENT_FIELDS.forEach(f -> host.put(f, agent.getOrDefault(f, "-")));
        }
        List<Map<String, String>> loose = new ArrayList<>();
        agentPaths.forEach((agent, paths) -> {
            List<String> free = paths.stream().filter(x -> held.stream().noneMatch(x::equalsIgnoreCase)).toList();
            if (!free.isEmpty()) {
                Map<String, String> row = new HashMap<>(agents.get(agent));
                row.putAll(Map.of("id", NO_HOST, "name", "-", "domain", "-", "ha", StandInArray.braced(NO_HOST)));
                row.put("pstart", free.stream().map(x -> StandInArray.braced(x.matches("[0-9A-Fa-f]{16}")
                        ? "fc " + x + " " + x + " - - - - -" : "iscsi " + StandInArray.word(x) + " - "
                                + StandInArray.word(x) + " - - - -")).collect(Collectors.joining(" ")));
                loose.add(row);
            }
        });
        hosts.addAll(loose);
        try {
            return array.query("host", a);
        } finally {
            hosts.removeAll(loose);
        }
    }

    /** movetodomain [-volume|-cpg|-host] [-checkonly] [-remove] <object> [<domain>|set:<domainset>] */
    private String moveToDomain(final StandInArray.Args a) {
        List<String> words = new ArrayList<>();
        for (String kind : List.of("-volume", "-cpg", "-host", "-remove")) {
            a.opt(kind).ifPresent(words::add); // the option just before the object took it as its value
        }
        words.addAll(a.positional);
        boolean remove = a.flags.contains("-remove") || a.options.containsKey("-remove");
        String table = a.flags.contains("-volume") || a.options.containsKey("-volume") ? "vv"
                : a.flags.contains("-cpg") || a.options.containsKey("-cpg") ? "cpg"
                : a.flags.contains("-host") || a.options.containsKey("-host") ? "host" : null;
        if (table == null || words.size() < (remove ? 1 : 2)) {
            return "1 " + StandInArray.braced("movetodomain: object kind, object or domain missing");
        }
        Map<String, String> object = array.find(table, words.get(0));
        String domain = remove ? "-" : words.get(1);
        if (!remove) {
            array.find(domain.startsWith("set:") ? "domainset" : "domain", domain.replaceFirst("^set:", ""));
        }
        String target = StandInArray.word(domain);
        List<Map<String, String>> vvs = new ArrayList<>();
        List<Map<String, String>> cpgs = new ArrayList<>();
        List<Map<String, String>> hosts = new ArrayList<>();
        if (table.equals("host")) {
            hosts.add(object);
        } else if (table.equals("vv")) { // a volume takes its CPGs along
            vvs.add(object);
            array.tables.get("cpg").stream().filter(c -> c.get("name").equals(object.get("usr_cpg_name"))
                    || c.get("name").equals(object.get("snp_cpg_name"))).forEach(cpgs::add);
        } else { // a CPG takes the volumes drawn from it along
            cpgs.add(object);
            array.tables.get("vv").stream().filter(v -> object.get("name").equals(v.get("usr_cpg_name"))
                    || object.get("name").equals(v.get("snp_cpg_name"))).forEach(vvs::add);
        }
        vvs.removeIf(r -> target.equals(r.get("domain")));
        cpgs.removeIf(r -> target.equals(r.get("domain")));
        hosts.removeIf(r -> target.equals(r.get("domain")));
        if (!a.flags.contains("-checkonly")) {
            Map<String, List<Map<String, String>>> moved = Map.of("vv", vvs, "cpg", cpgs, "host", hosts);
            moved.forEach((t, rows) -> rows.forEach(r -> {
                r.put("domain", target);
                array.logEvent("config_mod", t, r);
            }));
        }
        return StandInArray.ok(String.join(" ", names(vvs), "{}", names(cpgs), "{}", names(hosts), "{}", "{}"));
    }

    private static String names(final List<Map<String, String>> rows) {
        return StandInArray.braced(rows.stream().map(r -> r.get("name")).collect(Collectors.joining(" ")));
    }

    private String dropConnection(final StandInArray.Args a) {
        StandInArray.need(a.positional, 1, "removeuserconn");
        String user = a.positional.get(a.positional.size() - 1);
        StandInArray.Session gone = array.sessions.stream().filter(s -> a.opt("-pid").orElse("").equals(String.valueOf(s.pid))
                && a.opt("-ipaddress").orElse("").equals(s.address) && s.user.equals(user)).findFirst().orElse(null);
        if (gone == null) {
            return "1 " + StandInArray.braced("No connection of user " + user + " with pid " + a.opt("-pid").orElse("-")
                    + " from " + a.opt("-ipaddress").orElse("-"));
        }
        array.sessions.remove(gone);
        try {
            gone.socket.close();
        } catch (java.io.IOException ex) {
            // already closed
        }
        return StandInArray.ok("");
    }
}
