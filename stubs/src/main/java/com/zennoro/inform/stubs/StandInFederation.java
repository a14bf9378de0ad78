/*
 * StandInFederation: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's federation, tags and peer motion commands, played from what the stand-in holds: the federation
 * it was told to create or join (getfed; createfed, joinfed, setfed, removefed), the key/value pairs kept on its
 * objects (getkeyvalues <type> <id>; setkv -<type> <name> -setkv|-clrkey|-clrallkeys; the federation is object
 * FED 0), and the peer motion targets its peer ports were told to log in to (controlport login; gettarget,
 * setrescan -force). The stand-in sees no other array: a federation holds what its members wrote into it.
 */
package com.zennoro.inform.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

final class StandInFederation extends StandInArea {

    /** The federation the stand-in belongs to (getfedInd fields), null when none. */
    private Map<String, String> fed;
    /** Key/value pairs of each object: "<type>:<id>" -> key -> value, in the order they were set. */
    private final Map<String, Map<String, String>> keyValues = new HashMap<>();

    StandInFederation(final StandInArray array) {
        super(array);
    }

    @Override
    String interfaces() {
        return """
            getfedInd: id name domain uuid comments lastmodifieddate
            gettargetInd: id name domain port nodewwn portwwn
            """;
    }

    @Override
    void seed() {
        array.tables.put("target", new ArrayList<>());
    }

    @Override
    Set<String> flags() {
        return Set.of("-issmartsanzoned", "-force");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        switch (name) {
            case "getfed": // unwrapped: the federation's fields, or nothing
                return StandInArray.ok(fed == null ? "" : array.row("getfedInd", fed));
            case "createfed": // createfed [-feduuid u] [-comments c] [options] <name>
            case "joinfed": // joinfed -feduuid <uuid> [-comments c] [options] <name>
                return createOrJoin(name, a);
            case "setfed": // setfed [-comments c] [-keyvaluepairop setkv|clrkey|clrallkeys -keyvaluepairsstring k=v,... -keysstring k,...]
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
            case "controlport": // controlport login -lpid <n:s:p> -portwwn <wwn>: the peer port logs in to the target
                if (!a.positional.contains("login")) {
                    return null;
                }
                return login(a);
            case "gettarget":
                return StandInArray.ok(array.rows("target", "gettargetInd"));
            case "setrescan": // setrescan -force: the peer ports look again for targets; the stand-in's see those logged in
                return a.flags.contains("-force") ? StandInArray.ok("") : null;
            default:
                return null;
        }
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
        fed = new HashMap<>(Map.of("id", "1", "name", StandInArray.word(name), "domain", "-",
                "uuid", a.opt("-feduuid").orElse(UUID.randomUUID().toString()),
                "comments", StandInArray.word(a.opt("-comments").orElse("-")),
                "lastmodifieddate", String.valueOf(StandInArray.now())));
        return StandInArray.ok("");
    }

    private String setFed(final StandInArray.Args a) {
        Map<String, String> f = member();
        a.opt("-name").ifPresent(v -> f.put("name", StandInArray.word(v)));
        a.opt("-comments").ifPresent(v -> f.put("comments", StandInArray.word(v)));
        Map<String, String> pairs = pairs("fed:0");
        String op = a.opt("-keyvaluepairop").orElse("");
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

    /** controlport login -lpid <n:s:p> -portwwn <wwn>: the peer port must exist; the target is then seen on it. */
    private String login(final StandInArray.Args a) {
        String lpid = a.opt("-lpid").orElseThrow(() -> new IllegalArgumentException("controlport login: -lpid missing"));
        String wwn = a.opt("-portwwn").orElseThrow(() -> new IllegalArgumentException("controlport login: -portwwn missing"));
        List<Map<String, String>> ports = array.tables.getOrDefault("port", List.of());
        if (ports.stream().noneMatch(p -> lpid.equals(p.get("name")) || lpid.equals(p.get("lpid")))) {
            return "1 " + StandInArray.braced("Port " + lpid + " does not exist");
        }
        List<Map<String, String>> targets = array.tables.get("target");
        targets.removeIf(t -> t.get("portwwn").equalsIgnoreCase(wwn));
        array.add("target", "name", wwn.toUpperCase(), "port", lpid, "portwwn", wwn.toUpperCase(), "nodewwn", wwn.toUpperCase());
        return StandInArray.ok("");
    }
}
