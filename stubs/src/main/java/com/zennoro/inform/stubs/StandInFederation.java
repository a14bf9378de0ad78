/*
 * StandInFederation: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's federation, tags and peer motion commands, played from what the stand-in holds: the federation
 * it was told to create or join on its host and peer ports, with its creation time, Smart SAN zoning and the pairs
 * given (getfed; createfed, joinfed, setfed, removefed), the
 * key/value pairs kept on its objects (getkeyvalues <type> <id>; setkv -<type> <name> -setkv|-clrkey|-clrallkeys; the
 * federation is object FED 0; a volume's also through setvv -setkv|-clrkey -n <vv>; getvv -ifkm <key>=<pattern>: the
 * volumes with such a pair), and the peer motion targets its peer ports were told to log in to (controlport login;
 * gettarget, setrescan -force); its peers (getpeer) are the arrays so logged in to and those whose host ports its
 * peer ports see on the fabric.
 * A federation holds what its members wrote into it; the stand-ins of one process share
 * a fabric on which a peer port of node n (with its virtual ports) is seen on the host port of node n of the others,
 * so a host's FC path on such a WWN reports that port, and a port's name server lists the others' ports of its node
 * and other mode, an RC FC port the others' RC FC ports of its node (getportdev ns|all <n:s:p>). A volume exported to
 * a host on this array's peer ports is admitted as a peer volume (admitvv), the hosts rescan it (setrescan vv) and
 * its import (importvv) makes it a volume of this array in an import task.
 */
package com.zennoro.inform.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class StandInFederation extends StandInArea {

    /** The federation the stand-in belongs to (getfedInd fields), null when none. */
    private Map<String, String> fed;
    /** Key/value pairs of each object: "<type>:<id>" -> key -> value, in the order they were set. */
    private final Map<String, Map<String, String>> keyValues = new HashMap<>();

    /**
     * The stand-ins of this process on one fabric (each with its federation area): a peer port (and its virtual ports)
     * is seen by the others' host ports.
     */
    static final Map<StandInArray, StandInFederation> FABRIC = new ConcurrentHashMap<>();

    StandInFederation(final StandInArray array) {
        super(array);
        FABRIC.put(array, this);
    }

    @Override
    void close() {
        FABRIC.remove(array);
    }

    /**
     * The host port of the array an initiator's WWN is seen on ("-" when none): another stand-in's peer port of node n
     * (or one of its virtual ports) logs in to node n's host port.
     */
    static String seenOn(final StandInArray array, final String wwn) {
        for (StandInArray other : FABRIC.keySet()) {
            for (Map<String, String> peer : other == array ? List.<Map<String, String>>of() : other.tables.get("port")) {
                boolean own = "4".equals(peer.get("configmode")) && (wwn.equalsIgnoreCase(peer.get("portwwn"))
                        || virtualWwns(peer).stream().anyMatch(wwn::equalsIgnoreCase));
                String node = peer.get("name").split(":")[0];
                Map<String, String> host = !own ? null : array.tables.get("port").stream()
                        .filter(h -> "1".equals(h.get("configmode")) && h.get("name").startsWith(node + ":"))
                        .findFirst().orElse(null);
                if (host != null) {
                    return host.get("name");
                }
            }
        }
        return "-";
    }

    @Override
    String interfaces() {
        return """
            getfedInd: id name domain uuid comments lastmodifieddate createddatetime smartsanzoned
            getpeerInd: nodewwn type peername iplist encrypted fedname paths[wwn/lpid/hostport]
            gettargetInd: id name domain port nodewwn portwwn
            getportdevInd: port portwwn nodewwn vpwwn
            """;
    }

    @Override
    void seed() {
        array.tables.put("target", new ArrayList<>());
    }

    @Override
    Set<String> flags() {
        return Set.of("-issmartsanzoned", "-force", "-singlevvmigration", "-sourcevolumecleanup");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        switch (name) {
            case "getfed": // unwrapped: the federation's fields, or nothing
                return StandInArray.ok(fed == null ? "" : array.row("getfedInd", fed));
            case "getpeer":
                return peers();
            case "createfed": // createfed [-feduuid u] [-comments c] [-createddatetime ms] [-issmartsanzoned] [-key k -value v]
                // [-keyvaluepairsstring k=v,...] [options] <name>
            case "joinfed": // joinfed -feduuid <uuid> [the options of createfed] <name>
                return createOrJoin(name, a);
            case "setfed": // setfed [-comments c] [-hostports|-peerports <n:s:p>,...] [-feduuid u] [-createddatetime ms]
                // [-issmartsanzoned] [-key k -value v] [-keyvaluepairop setkv|clrkey|clrallkeys -cmdkeyvaluepairop -<op>
                // -keyvaluepairsstring k=v,... -keysstring k,...] [<name>]
                return setFed(a);
            case "removefed":
                member();
                fed = null;
                keyValues.remove("fed:0");
                return StandInArray.ok("");
            case "getkeyvalues": // getkeyvalues <type> <id>: {key value} ...
                StandInArray.need(a.positional, 2, name);
                return StandInArray.ok(pairs(objectKey(a.positional)).entrySet().stream()
                        .map(e -> StandInArray.braced(StandInArray.word(e.getKey()) + " " + StandInArray.word(e.getValue())))
                        .collect(Collectors.joining(" ")));
            case "setkv": // setkv -<type> <name> -setkv k=v,...|-clrkey k,...|-clrallkeys x
                return setKeyValues(a);
            case "setvv": // setvv -setkv k=v|-clrkey k -n <vv>: a volume's pairs; the other setvv options are not the area's
                if (a.opt("-n").isEmpty() || (a.opt("-setkv").isEmpty() && a.opt("-clrkey").isEmpty())) {
                    return null;
                }
                Map<String, String> vvPairs = pairs("vv:" + array.find("vv", a.opt("-n").get()).get("id"));
                a.opt("-clrkey").ifPresent(keys -> clear(vvPairs, keys));
                a.opt("-setkv").ifPresent(kvs -> put(vvPairs, kvs));
                return StandInArray.ok("");
            case "getvv": // getvv -ifkm <key>=<pattern>: the volumes with a pair of that key whose value matches
                if (a.opt("-ifkm").isEmpty()) {
                    return null;
                }
                String[] km = a.opt("-ifkm").get().split("=", 2);
                String glob = StandInArray.glob(km.length < 2 ? "*" : km[1]);
                return StandInArray.ok(array.tables.get("vv").stream().filter(v -> {
                    String value = keyValues.getOrDefault("vv:" + v.get("id"), Map.of()).get(km[0]);
                    return value != null && value.matches(glob);
                }).map(v -> StandInArray.braced(array.row("getvvInd", v))).collect(Collectors.joining(" ")));
            case "getportdev": // getportdev ns|all <n:s:p>: a count, then {port portwwn nodewwn vpwwn} of each device seen
                StandInArray.need(a.positional, 2, name);
                return portDevices(a.positional.get(1), a.positional.get(0).equals("all"));
            case "controlport": // controlport login -lpid <n:s:p> -portwwn <wwn>: the peer port logs in to the target
                if (!a.positional.contains("login")) {
                    return null;
                }
                return login(a);
            case "admitvv": // admitvv -admitparams <vv>:<wwn>[,...] [-admitdomain|-admitvvdomain d] [-singlevvmigration]
                // [-vvsetid n]: a peer volume per LUN its peer ports see
                return admit(a);
            case "importvv": // importvv -importparams <vv>[,...] -usercpgname <cpg> [-thinprovision|-tdvvprovision ...]
                // [-admitvvdomain d] [-snapname s] [-priority p] [-sourcevolumecleanup] [-singlevvmigration] [-vvsetid n]
                return importVolumes(session, a);
            case "gettarget":
                return StandInArray.ok(array.rows("target", "gettargetInd"));
            case "setrescan": // setrescan -force: the peer ports look again for targets; the stand-in's see those logged in
                if (!a.positional.isEmpty() && a.positional.get(0).equals("vv")) { // setrescan vv <vv> ...: hosts rescan them
                    for (String vv : a.positional.subList(1, a.positional.size())) {
                        if (!"1".equals(array.find("vv", vv).get("isPeer"))) {
                            return "1 " + StandInArray.braced("Volume " + vv + " is not a peer volume");
                        }
                    }
                    return StandInArray.ok("");
                }
                return a.flags.contains("-force") ? StandInArray.ok("") : null;
            default:
                return null;
        }
    }

    /**
     * getpeer: the arrays this one sees over its peer ports, with their paths: those its peer ports were told to log
     * in to (a port of theirs is a target) and those whose host ports its peer ports see on the fabric: each an array
     * of this kind (type 6, as port_devconn's InServ), over an unencrypted link, with the name of its federation ("-":
     * none).
     */
    private String peers() {
        List<String> rows = new ArrayList<>();
        FABRIC.forEach((other, area) -> {
            String paths = other == array ? "" : paths(other);
            if (!paths.isEmpty()) {
                rows.add(StandInArray.braced(array.row("getpeerInd", Map.of("nodewwn", other.sys.get("wwn"), "type", "6",
                        "peername", StandInArray.word(other.sys.get("name")), "iplist", other.address.getHostAddress(),
                        "encrypted", "0", "fedname", area.fed == null ? "-" : area.fed.get("name"),
                        "paths", StandInArray.braced(paths)))));
            }
        });
        return StandInArray.ok(String.join(" ", rows));
    }

    /**
     * A peer's paths, {wwn {n s p} hostport} each: a port of the other array that a peer port of this one logged in
     * to, and each host port of the other's that a peer port of this one sees on the fabric (same node, as getportdev);
     * hostport: this array's own port of the path (n:s:p) is a host port.
     */
    private String paths(final StandInArray other) {
        List<String> paths = new ArrayList<>();
        for (Map<String, String> p : other.tables.get("port")) {
            String node = p.get("name").split(":")[0];
            Stream<String> seen = !"1".equals(p.get("configmode")) ? Stream.empty() : array.tables.get("port").stream()
                    .filter(o -> "4".equals(o.get("configmode")) && o.get("name").startsWith(node + ":")).map(o -> o.get("name"));
            Stream.concat(array.tables.get("target").stream().filter(t -> t.get("portwwn").equalsIgnoreCase(p.get("portwwn")))
                    .map(t -> t.get("port")), seen).distinct().forEach(l -> paths.add(StandInArray.braced(p.get("portwwn")
                    + " " + StandInArray.braced(l.replace(':', ' '))
                    + " " + ("1".equals(array.find("port", l).get("configmode")) ? "1" : "0"))));
        }
        return String.join(" ", paths);
    }

    private Map<String, String> member() {
        if (fed == null) {
            throw new IllegalArgumentException("System " + array.sys.get("name") + " is not a member of a federation");
        }
        return fed;
    }

    private String createOrJoin(final String command, final StandInArray.Args a) {
        StandInArray.need(a.positional, 1, command);
        String name = a.positional.get(a.positional.size() - 1);
        if (name.isEmpty()) {
            return "1 " + StandInArray.braced(command + ": empty federation name");
        }
        if (fed != null) {
            return "1 " + StandInArray.braced("System " + array.sys.get("name") + " is already a member of federation "
                    + fed.get("name"));
        }
        if (command.equals("joinfed") && a.opt("-feduuid").isEmpty()) {
            return "1 " + StandInArray.braced("joinfed: -feduuid missing");
        }
        Map<String, String> created = new HashMap<>(Map.of("id", "1", "name", StandInArray.word(name), "domain", "-",
                "uuid", a.opt("-feduuid").orElse(UUID.randomUUID().toString()),
                "comments", StandInArray.word(a.opt("-comments").orElse("-")),
                "lastmodifieddate", String.valueOf(StandInArray.now()), "createddatetime",
                String.valueOf(System.currentTimeMillis()), "smartsanzoned", "0"));
        String refused = ports(created, a);
        refused = refused != null ? refused : attributes(created, a);
        if (refused == null) {
            fed = created;
            Map<String, String> pairs = pairs("fed:0");
            a.opt("-key").ifPresent(k -> pairs.put(k, a.opt("-value").get()));
            a.opt("-keyvaluepairsstring").ifPresent(kvs -> put(pairs, kvs));
        }
        return refused == null ? StandInArray.ok("") : refused;
    }

    /**
     * -createddatetime <ms> (the federation's creation time; 0 for none), -issmartsanzoned, -key with -value (one pair
     * of the federation, set before those of -keyvaluepairsstring): recorded on the federation; the error answer for a
     * malformed one, else null.
     */
    private String attributes(final Map<String, String> f, final StandInArray.Args a) {
        String created = a.opt("-createddatetime").orElse("0");
        String key = a.opt("-key").orElse("");
        if (!created.matches("\\d{1,18}")) {
            return "1 " + StandInArray.braced("Invalid creation date/time " + created);
        }
        if (a.opt("-key").isPresent() != a.opt("-value").isPresent() || key.contains("=") || key.contains(",")
                || a.opt("-value").orElse("").contains(",") || a.opt("-key").isPresent() && key.isEmpty()) {
            return "1 " + StandInArray.braced("Invalid key/value pair: " + key + "=" + a.opt("-value").orElse(""));
        }
        if (Long.parseLong(created) > 0) {
            f.put("createddatetime", created);
        }
        if (a.flags.contains("-issmartsanzoned")) {
            f.put("smartsanzoned", "1");
        }
        return null;
    }

    /**
     * -hostports / -peerports <n:s:p>,...: the federation's ports on this array, each a port of it in host mode
     * (configmode 1), resp. peer mode (4); the error answer for any other, else null.
     */
    private String ports(final Map<String, String> f, final StandInArray.Args a) {
        for (String[] option : new String[][] {{"-hostports", "1"}, {"-peerports", "4"}}) {
            for (String lpid : a.opt(option[0]).map(v -> v.split(",")).orElse(new String[0])) {
                if (array.tables.get("port").stream().noneMatch(p -> p.get("name").equals(lpid)
                        && option[1].equals(p.get("configmode")))) {
                    return "1 " + StandInArray.braced("Port " + lpid + " is no " + option[0].substring(1, 5)
                            + " port of " + array.sys.get("name"));
                }
            }
            a.opt(option[0]).ifPresent(v -> f.put(option[0].substring(1), v));
        }
        return null;
    }

    /**
     * getportdev ns|all <n:s:p>: the devices of the fabric a port of node n is on, i.e. the ports of node n of the
     * other stand-ins in the other mode (a peer port sees host ports, a host port the peer ports with their virtual
     * ports, an RC FC port RC FC ports, another port none); all: as logged in to this port, through each of its
     * virtual ports (vpwwn), if any.
     */
    private String portDevices(final String lpid, final boolean all) {
        Map<String, String> port = array.find("port", lpid);
        String mode = port.get("configmode");
        String otherMode = "4".equals(mode) ? "1" : "1".equals(mode) ? "4" : "3".equals(mode) ? "3" : "-";
        List<String> own = all ? virtualWwns(port) : List.of();
        List<String> rows = new ArrayList<>();
        for (StandInArray other : FABRIC.keySet()) {
            for (Map<String, String> p : other == array ? List.<Map<String, String>>of() : other.tables.get("port")) {
                if (otherMode.equals(p.get("configmode")) && p.get("name").split(":")[0].equals(lpid.split(":")[0])) {
                    List<String> wwns = new ArrayList<>(List.of(p.get("portwwn")));
                    if (otherMode.equals("4")) {
                        wwns.addAll(virtualWwns(p));
                    }
                    for (String wwn : wwns) {
                        for (String vp : own.isEmpty() ? List.of("-") : own) {
                            rows.add(StandInArray.braced(lpid + " " + wwn + " " + p.get("nodewwn") + " " + vp));
                        }
                    }
                }
            }
        }
        return StandInArray.ok(StandInArray.braced(String.valueOf(rows.size())) + (rows.isEmpty() ? "" : " ")
                + String.join(" ", rows));
    }

    private String setFed(final StandInArray.Args a) {
        Map<String, String> f = member();
        if (!a.positional.isEmpty() && a.positional.get(a.positional.size() - 1).isEmpty()) {
            return "1 " + StandInArray.braced("setfed: empty federation name");
        }
        String op = a.opt("-keyvaluepairop").orElse("");
        int cmdOp = a.words.indexOf("-cmdkeyvaluepairop") + 1;
        if (cmdOp > 0 && (cmdOp == a.words.size() || !a.words.get(cmdOp).equals("-" + op))) {
            return "1 " + StandInArray.braced("setfed: -cmdkeyvaluepairop does not match -keyvaluepairop " + op);
        }
        if (!a.opt("-feduuid").orElse(f.get("uuid")).equals(f.get("uuid"))) {
            return "1 " + StandInArray.braced("System " + array.sys.get("name") + " is not a member of federation "
                    + a.opt("-feduuid").get());
        }
        Map<String, String> changed = new HashMap<>(f);
        String refused = ports(changed, a);
        refused = refused != null ? refused : attributes(changed, a);
        if (refused != null) {
            return refused;
        }
        f.putAll(changed);
        if (!a.positional.isEmpty()) {
            f.put("name", StandInArray.word(a.positional.get(a.positional.size() - 1)));
        }
        a.opt("-comments").ifPresent(v -> f.put("comments", StandInArray.word(v)));
        Map<String, String> pairs = pairs("fed:0");
        a.opt("-key").ifPresent(k -> pairs.put(k, a.opt("-value").get()));
        if (op.equals("setkv")) {
            put(pairs, a.opt("-keyvaluepairsstring").orElse(""));
        } else if (op.equals("clrkey")) {
            clear(pairs, a.opt("-keysstring").orElse(""));
        } else if (op.equals("clrallkeys")) {
            pairs.clear();
        }
        f.put("lastmodifieddate", String.valueOf(StandInArray.now()));
        return StandInArray.ok("");
    }

    private String setKeyValues(final StandInArray.Args a) {
        String type = a.options.keySet().stream().filter(o -> !Set.of("-setkv", "-clrkey", "-clrallkeys").contains(o))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("setkv: no object given")).substring(1);
        String id = type.equalsIgnoreCase("fed") ? a.options.get("-" + type)
                : array.find(type, a.options.get("-" + type)).get("id");
        Map<String, String> pairs = pairs(objectKey(List.of(type, id)));
        a.opt("-clrallkeys").ifPresent(v -> pairs.clear());
        a.opt("-clrkey").ifPresent(keys -> clear(pairs, keys));
        a.opt("-setkv").ifPresent(kvs -> put(pairs, kvs));
        return StandInArray.ok("");
    }

    /** "<type>:<id>" of getkeyvalues/setkv's object, type and id in either order; the object must exist. */
    private String objectKey(final List<String> typeAndId) {
        boolean idFirst = typeAndId.get(0).matches("\\d+");
        String type = typeAndId.get(idFirst ? 1 : 0).toLowerCase();
        String id = typeAndId.get(idFirst ? 0 : 1);
        if (type.equals("fed")) {
            if (!id.equals("0")) {
                throw new IllegalArgumentException("No federation object " + id);
            }
        } else if (!array.tables.containsKey(type)
                || array.tables.get(type).stream().noneMatch(r -> id.equals(r.get("id")))) {
            throw new IllegalArgumentException(type + " " + id + " does not exist");
        }
        return type + ":" + id;
    }

    private Map<String, String> pairs(final String key) {
        return keyValues.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /** k=v,k=v (a value holds no comma: the library escapes them). */
    private static void put(final Map<String, String> pairs, final String kvs) {
        for (String kv : kvs.split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("Invalid key/value pair: " + kv);
            }
            pairs.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
    }

    private static void clear(final Map<String, String> pairs, final String keys) {
        for (String k : keys.split(",")) {
            pairs.remove(k);
        }
    }

    /** The volume (of another stand-in) with this WWN exported to a host on one of this array's peer port WWNs, or null. */
    private Map<String, String> seenThroughPeerPorts(final String wwn) {
        Set<String> peerWwns = new HashSet<>();
        for (Map<String, String> port : array.tables.get("port")) {
            if ("4".equals(port.get("configmode"))) {
                peerWwns.add(port.get("portwwn").toUpperCase());
                virtualWwns(port).forEach(v -> peerWwns.add(v.toUpperCase()));
            }
        }
        for (StandInArray other : FABRIC.keySet()) {
            Map<String, String> vv = other == array ? null : other.tables.get("vv").stream()
                    .filter(v -> wwn.equalsIgnoreCase(v.get("wwn"))).findFirst().orElse(null);
            if (vv != null && other.tables.get("vlun").stream().filter(l -> l.get("vname").equals(vv.get("name")))
                    .map(l -> other.find("host", l.get("hname")))
                    .anyMatch(h -> StandInArray.parse(h.getOrDefault("pstart", "")).stream()
                            .anyMatch(path -> peerWwns.contains(StandInArray.parse(path).get(2).toUpperCase())))) {
                return vv;
            }
        }
        return null;
    }

    /** The WWNs of a port's virtual ports (virtports: {vpindex portwwn nodewwn} ...). */
    private static List<String> virtualWwns(final Map<String, String> port) {
        return StandInArray.parse(StandInArray.parse(port.get("virtports")).get(0)).stream()
                .map(v -> StandInArray.parse(v).get(1)).toList();
    }

    /** The values of an option that takes several ("-opt v1 v2 ..."), each possibly a list "a,b". */
    private static List<String> values(final StandInArray.Args a, final String option) {
        List<String> out = StandInStatistics.values(a, option).stream().flatMap(v -> Stream.of(v.split(","))).toList();
        if (out.isEmpty()) {
            throw new IllegalArgumentException(option + " missing");
        }
        return out;
    }

    /**
     * -singlevvmigration: one volume only; -vvsetid n: the migration's volume set (consistency group) of the volumes;
     * -admitvvdomain / -admitdomain: the domain the volumes are in. The error answer for a malformed one, else null.
     */
    private String migrationOptions(final StandInArray.Args a, final List<String> vvs) {
        if (a.flags.contains("-singlevvmigration") && vvs.size() != 1) {
            return "1 " + StandInArray.braced("-singlevvmigration takes one volume, not " + vvs.size());
        }
        if (!a.opt("-vvsetid").orElse("0").matches("\\d{1,18}")) {
            return "1 " + StandInArray.braced("Invalid volume set id " + a.opt("-vvsetid").get());
        }
        a.opt("-admitvvdomain").or(() -> a.opt("-admitdomain")).ifPresent(d -> array.find("domain", d));
        return null;
    }

    /** admitvv: each <vv>:<wwn> becomes a peer volume of the source volume's size; a name taken or a WWN unseen is refused. */
    private String admit(final StandInArray.Args a) {
        List<String[]> admits = new ArrayList<>();
        List<String> params = values(a, "-admitparams");
        String refused = migrationOptions(a, params);
        if (refused != null) {
            return refused;
        }
        for (String param : params) {
            String[] nameWwn = param.split(":", 2);
            if (array.tables.get("vv").stream().anyMatch(v -> v.get("name").equals(StandInArray.word(nameWwn[0])))) {
                return "1 " + StandInArray.braced("Volume " + nameWwn[0] + " already exists");
            }
            if (nameWwn.length < 2 || seenThroughPeerPorts(nameWwn[1]) == null) {
                return "1 " + StandInArray.braced("No LUN with WWN " + (nameWwn.length < 2 ? "-" : nameWwn[1])
                        + " is seen through the peer ports");
            }
            admits.add(nameWwn);
        }
        for (String[] nameWwn : admits) {
            Map<String, String> vv = new HashMap<>(seenThroughPeerPorts(nameWwn[1]));
            vv.put("id", String.valueOf(array.ids.computeIfAbsent("vv", t -> new AtomicInteger()).incrementAndGet()));
            vv.put("name", StandInArray.word(nameWwn[0]));
            vv.putAll(Map.of("domain", a.opt("-admitvvdomain").or(() -> a.opt("-admitdomain")).orElse("-"), "isPeer", "1",
                    "usr_cpg_name", "-", "usrcpgid", "-", "cpgid", "-", "snp_cpg_name", "-", "usrsz", "0",
                    "creatimeSecs", String.valueOf(StandInArray.now())));
            array.tables.get("vv").add(vv);
            array.logEvent("config_add", "vv", vv);
        }
        return StandInArray.ok("");
    }

    /**
     * importvv: the peer volumes' data comes over from the source at once (the stand-in holds none): each becomes a
     * volume of the user CPG (in the domain given), thin (tdvv) or full as asked, in one import task that is done when
     * answered; its detail names the volume set, priority, snapshot and source cleanup asked for.
     */
    private String importVolumes(final StandInArray.Session session, final StandInArray.Args a) {
        List<String> names = values(a, "-importparams");
        String refused = migrationOptions(a, names);
        String priority = a.opt("-priority").orElse("med");
        if (refused != null || !List.of("low", "med", "high").contains(priority)) {
            return refused != null ? refused : "1 " + StandInArray.braced("Invalid priority " + priority);
        }
        List<Map<String, String>> vvs = new ArrayList<>();
        for (String name : names) {
            Map<String, String> vv = array.find("vv", name);
            if (!"1".equals(vv.get("isPeer"))) {
                return "1 " + StandInArray.braced("Volume " + name + " is not a peer volume");
            }
            vvs.add(vv);
        }
        Map<String, String> cpg = array.find("cpg", a.opt("-usercpgname")
                .orElseThrow(() -> new IllegalArgumentException("importvv: -usercpgname missing")));
        boolean tdvv = a.flags.contains("-tdvvprovision");
        boolean thin = a.flags.contains("-thinprovision") || tdvv;
        for (Map<String, String> vv : vvs) {
            vv.putAll(Map.of("isPeer", "0", "usr_cpg_name", cpg.get("name"), "usrcpgid", cpg.get("id"),
                    "usrsz", vv.get("virtualsz"), "tptype", tdvv ? "6" : thin ? "2" : "1", "tdvv", tdvv ? "1" : "0",
                    "isBaseTP", thin ? "1" : "0", "isSnapDynamic", thin ? "1" : "0",
                    "isTpvvCompr", a.flags.contains("-compression") ? "1" : "0"));
            a.opt("-snapcpgname").ifPresent(snp -> vv.putAll(Map.of("snp_cpg_name", snp, "cpgid", array.find("cpg", snp).get("id"))));
            a.opt("-admitvvdomain").ifPresent(d -> vv.put("domain", d));
            array.logEvent("config_mod", "vv", vv);
        }
        Map<String, String> task = array.startTask(StandInArray.parse(vvs.get(0).get("name")).get(0), session.user);
        task.putAll(Map.of("typeInt", StandInTasks.kind("importvv"), "detail", StandInArray.braced(vvs.size() + " volume(s) imported, volume set "
                + a.opt("-vvsetid").orElse("-") + ", priority " + priority + a.opt("-snapname").map(n -> ", snapshot " + n).orElse("")
                + (a.flags.contains("-sourcevolumecleanup") ? ", source volumes to be removed" : "")), "done", "1",
                "step", "1", "finish_timeSecs", String.valueOf(StandInArray.now())));
        return StandInArray.ok(StandInArray.braced("task " + task.get("id")));
    }

    /** controlport login -lpid <n:s:p> -portwwn <wwn>: the peer port must exist; the target is then seen on it. */
    private String login(final StandInArray.Args a) {
        String lpid = a.opt("-lpid").orElseThrow(() -> new IllegalArgumentException("controlport login: -lpid missing"));
        String wwn = a.opt("-portwwn").orElseThrow(() -> new IllegalArgumentException("controlport login: -portwwn missing"));
        List<Map<String, String>> ports = array.tables.getOrDefault("port", List.of());
        if (ports.stream().noneMatch(p -> lpid.equals(p.get("name")) || lpid.equals(p.get("lpid")))) {
            return "1 " + StandInArray.braced("Port " + lpid + " does not exist");
        }
        array.tables.get("target").removeIf(t -> t.get("portwwn").equalsIgnoreCase(wwn));
        array.add("target", "name", wwn.toUpperCase(), "port", lpid, "portwwn", wwn.toUpperCase(), "nodewwn", wwn.toUpperCase());
        return StandInArray.ok("");
    }
}
