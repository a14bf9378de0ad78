/*
 * StandInMsa: a STAND-IN for the HTTP XML API of an MSA source array of the import subsystem, for
 * runs and tests only.
 *
 * Source arrays are devices; they are not rebuilt. The import plug-in builds its URLs as
 * http://<ip>/api/<command words> with no port, so this plain HTTP server listens on port 80 of a
 * loopback address the caller gives, and answers, from an in-memory model (system, controllers and
 * their host ports, one pool, volumes, initiators, hosts and the volume maps), the commands the
 * plug-in sends: login (/api/login/<md5 of "user_password"> of its one account, answering a session
 * key that every later request must carry in its sessionKey header), show system, users, versions,
 * controllers, ports, pools, volumes, initiators, host-groups (hosts), maps (of a volume, of an
 * initiator or of "host.*"), set initiator, create host, map volume and unmap volume. What a
 * command changes shows up in the next answer; an unknown command, object, duplicate or taken LUN
 * gets an error status. Every answer is an XML RESPONSE of OBJECTs with PROPERTYs, closed by a status
 * object. No TLS, no host groups, no P2000 commands, no volume creation through the API (tests add
 * volumes, hosts and discovered initiators with addVolume, addHost and addInitiator).
 *
 * Start (as root, port 80): java com.zennoro.inform.stubs.StandInMsa [address]   (default 127.0.0.1;
 * -Dstandin.user / -Dstandin.password, default manage/manage). Tests use start(address, user, password).
 */
package com.zennoro.inform.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInMsa implements AutoCloseable {

    /** The port the plug-in's URLs imply (http, no port given). */
    public static final int PORT = 80;

    private static final String SERIAL = "5A1B2C3D4E5F";
    private static final String NOT_RECOGNIZED = "The user is not recognized on this system.";

    private final String user;
    private final String loginHash;
    private final Set<String> sessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService threads;

    // ---- model ----

    private static final class Volume {
        final String name;
        final String serial;
        final String wwn;
        final long mb;

        Volume(final String name, final String serial, final String wwn, final long mb) {
            this.name = name;
            this.serial = serial;
            this.wwn = wwn;
            this.mb = mb;
        }
    }

    private static final class Initiator {
        final String id;
        String nickname = "";
        String host; // the host holding it, or null

        Initiator(final String id) {
            this.id = id;
        }

        String busType() {
            return id.startsWith("iqn.") ? "iSCSI" : "FC";
        }
    }

    /** Volumes by name, in creation order. */
    private final Map<String, Volume> volumes = new LinkedHashMap<>();
    /** Initiators by id (case-insensitive, as the array matches them). */
    private final Map<String, Initiator> initiators = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Hosts by name, each with the ids of its initiators. */
    private final Map<String, List<String>> hosts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Maps: target ("name.*" for a host, else an initiator id) -> LUN -> volume serial. */
    private final Map<String, TreeMap<Long, String>> maps = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private int nextVolume = 1;

    /** A refusal of a command, answered as an error status. */
    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused(final String message) {
            super(message);
        }
    }

    public static void main(final String[] args) throws IOException {
        StandInMsa msa = start(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"),
                System.getProperty("standin.user", "manage"), System.getProperty("standin.password", "manage"));
        System.out.println("StandInMsa (serial " + msa.getSerial() + ") listening on "
                + msa.server.getAddress().getAddress().getHostAddress() + ":" + PORT);
        try {
            new java.util.concurrent.CountDownLatch(1).await(); // serve until the process is stopped
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a stand-in on port 80 of the given loopback address, holding one account. */
    public static StandInMsa start(final InetAddress address, final String user, final String password)
            throws IOException {
        return new StandInMsa(address, user, password);
    }

    private StandInMsa(final InetAddress address, final String user, final String password) throws IOException {
        if (!address.isLoopbackAddress()) {
            throw new IllegalArgumentException("a stand-in listens on a loopback address only: " + address);
        }
        this.user = user;
        this.loginHash = md5(user + "_" + password);
        server = HttpServer.create(new InetSocketAddress(address, PORT), 50);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-msa");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/api/", this::handle);
        server.start();
    }

    private static String md5(final String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The midplane serial number (the array UID a caller gives when adding the source). */
    public String getSerial() {
        return SERIAL;
    }

    /** Adds a volume of the given size in MB (decimal) to pool A; returns its serial number. */
    public synchronized String addVolume(final String name, final long mb) {
        if (name.isEmpty() || volumes.containsKey(name)) {
            throw new IllegalArgumentException("empty or duplicate volume name: " + name);
        }
        int n = nextVolume++;
        Volume volume = new Volume(name, String.format("%s%020X", SERIAL, n), String.format("6000%028X", n), mb);
        volumes.put(name, volume);
        return volume.serial;
    }

    /** Adds an initiator the array has discovered (a WWN of 16 hex digits or an iSCSI name). */
    public synchronized void addInitiator(final String id) {
        if (!initiators.containsKey(id)) {
            initiators.put(id, new Initiator(id));
        }
    }

    /** Adds a host holding the given initiators, as made on the array itself. */
    public synchronized void addHost(final String name, final String... ids) {
        try {
            for (String id : ids) {
                addInitiator(id);
            }
            createHost(name, Arrays.asList(ids));
        } catch (Refused ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    @Override
    public void close() {
        server.stop(0);
        threads.shutdownNow();
    }

    // ---- HTTP ----

    private void handle(final HttpExchange exchange) throws IOException {
        String answer;
        try {
            List<String> words = new ArrayList<>();
            for (String raw : exchange.getRequestURI().getRawPath().substring("/api/".length()).split("/")) {
                String word = URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
                if (word.length() > 1 && word.startsWith("\"") && word.endsWith("\"")) {
                    word = word.substring(1, word.length() - 1);
                }
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
            answer = answer(words, exchange.getRequestHeaders().getFirst("sessionKey"));
        } catch (RuntimeException ex) {
            answer = response(new StringBuilder(), 1, "Error: " + ex);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(final List<String> words, final String sessionKey) {
        StringBuilder objects = new StringBuilder();
        if (words.size() == 2 && "login".equals(words.get(0))) {
            if (!loginHash.equalsIgnoreCase(words.get(1))) {
                return response(objects, 2, "Authentication Unsuccessful");
            }
            String key = new java.math.BigInteger(128, random).toString(16);
            synchronized (sessions) {
                sessions.add(key);
            }
            return response(objects, 0, key);
        }
        // A session key here never expires and is never dropped until the process ends. On an MSA
        // array a session times out after a period without requests.
        synchronized (sessions) {
            if (sessionKey == null || !sessions.contains(sessionKey)) {
                return response(objects, 1, NOT_RECOGNIZED);
            }
        }
        if (words.size() < 2) {
            return response(objects, 1, "The command is ambiguous or incomplete.");
        }
        try {
            synchronized (this) {
                String message = command(words.get(0) + " " + words.get(1), words.subList(2, words.size()), objects);
                return response(objects, 0, message);
            }
        } catch (Refused ex) {
            return response(new StringBuilder(), 1, ex.getMessage());
        }
    }

    /** Closes the answer with its status object. */
    private static String response(final StringBuilder objects, final int status, final String message) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        xml.append("<RESPONSE VERSION=\"L100\">\n").append(objects);
        xml.append("<OBJECT basetype=\"status\" name=\"status\">\n");
        property(xml, "response-type", status == 0 ? "Success" : "Error");
        property(xml, "response-type-numeric", Integer.toString(status));
        property(xml, "response", message);
        property(xml, "return-code", status == 0 ? "0" : "-" + status);
        return xml.append("</OBJECT>\n</RESPONSE>\n").toString();
    }

    private static void property(final StringBuilder xml, final String name, final String value) {
        xml.append("<PROPERTY name=\"").append(name).append("\">").append(escape(value)).append("</PROPERTY>\n");
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Appends an OBJECT of the given name with its properties (name, value, ...) and nested objects. */
    private static void object(final StringBuilder xml, final String name, final String[] props,
            final CharSequence nested) {
        xml.append("<OBJECT basetype=\"").append(name).append("\" name=\"").append(name).append("\">\n");
        for (int i = 0; i < props.length; i += 2) {
            property(xml, props[i], props[i + 1]);
        }
        xml.append(nested).append("</OBJECT>\n");
    }

    private static String[] props(final String... nameValues) {
        return nameValues;
    }

    /**
     * Splits the words after the command into keyword values (each keyword in {@code keywords} takes the next word)
     * and the one positional word left (or "").
     */
    private static Map<String, String> args(final List<String> words, final String... keywords) throws Refused {
        Map<String, String> args = new HashMap<>();
        List<String> keys = Arrays.asList(keywords);
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            if (keys.contains(word) && !args.containsKey(word)) {
                if (i + 1 >= words.size()) {
                    throw new Refused("The parameter " + word + " needs a value.");
                }
                args.put(word, words.get(++i));
            } else if (args.containsKey("")) {
                throw new Refused("Unrecognized parameter: " + word);
            } else {
                args.put("", word);
            }
        }
        args.putIfAbsent("", "");
        return args;
    }

    private String command(final String command, final List<String> words, final StringBuilder out) throws Refused {
        switch (command) {
        case "show system":
            args(words);
            // Every field here is fixed, whatever the model holds, while a real MSA array reports
            // its own name, model, serial number and health.
            object(out, "system-information", props("system-name", "standin-msa", "vendor-name", "StandIn",
                    "product-id", "MSA 2040 SAN", "midplane-serial-number", SERIAL, "health", "OK",
                    "health-reason", ""), "");
            return "Command completed successfully.";
        case "show users":
            args(words);
            object(out, "users", props("username", user, "roles", "manage,monitor"), "");
            return "Command completed successfully.";
        case "show versions":
            args(words);
            for (String controller : List.of("a", "b")) {
                object(out, "controller-" + controller + "-versions", props("bundle-version", "SI220P001"), "");
            }
            return "Command completed successfully.";
        case "show controllers":
            args(words);
            for (String controller : List.of("A", "B")) {
                object(out, "controllers", props("durable-id", "controller_" + controller.toLowerCase(),
                        "controller-id", controller, "node-wwn", nodeWwn(controller), "status", "Operational"), "");
            }
            return "Command completed successfully.";
        case "show ports":
            args(words);
            for (String controller : List.of("A", "B")) {
                for (int port = 1; port <= 3; port++) {
                    boolean fc = port < 3; // ports 1 and 2 are FC, port 3 iSCSI
                    object(out, "ports", props("durable-id", "hostport_" + controller + port, "controller", controller,
                            "port", controller + port, "port-type", fc ? "FC" : "iSCSI", "target-id",
                            fc ? portWwn(controller, port) : "iqn.2000-01.standin:" + SERIAL.toLowerCase() + "."
                                    + controller.toLowerCase() + port, "status", "Up"), "");
                }
            }
            return "Command completed successfully.";
        case "show pools": {
            String name = args(words).get("");
            if (!name.isEmpty() && !"A".equalsIgnoreCase(name)) {
                throw new Refused("The pool was not found on this system.");
            }
            object(out, "pools", props("name", "A", "serial-number", SERIAL + "0000000000000000000A",
                    "storage-type", "Virtual", "overcommit", "Enabled", "health", "OK"), "");
            return "Command completed successfully.";
        }
        case "show volumes": {
            String id = args(words).get("");
            for (Volume volume : id.isEmpty() ? volumes.values() : List.of(volume(id))) {
                object(out, "volume", props("volume-name", volume.name, "serial-number", volume.serial,
                        "size", size(volume.mb), "storage-pool-name", "A", "storage-type", "Virtual",
                        "raidtype", "RAID6", "replication-set", "", "wwn", volume.wwn, "health", "OK"), "");
            }
            return "Command completed successfully.";
        }
        case "show initiators": {
            String id = args(words).get("");
            for (Initiator initiator : id.isEmpty() ? initiators.values() : List.of(initiator(id))) {
                object(out, "initiator", initiatorProperties(initiator), "");
            }
            return "Command completed successfully.";
        }
        case "show host-groups": {
            Map<String, String> args = args(words, "hosts", "groups");
            if (args.containsKey("groups") || !args.get("").isEmpty()) {
                throw new Refused("The host group was not found on this system.");
            }
            String name = args.get("hosts");
            for (String host : name == null ? hosts.keySet() : List.of(host(name))) {
                StringBuilder members = new StringBuilder();
                for (String id : hosts.get(host)) {
                    object(members, "initiator", initiatorProperties(initiators.get(id)), "");
                }
                object(out, "host", props("name", host, "host-group", "UNGROUPEDHOSTS",
                        "member-count", Integer.toString(hosts.get(host).size())), members);
            }
            return "Command completed successfully.";
        }
        case "show maps":
            showMaps(words, out);
            return "Command completed successfully.";
        case "set initiator": {
            Map<String, String> args = args(words, "id", "nickname", "profile");
            String id = args.get("id");
            if (id == null || !args.get("").isEmpty() || !("standard".equals(args.getOrDefault("profile", "standard")))) {
                throw new Refused("The command is missing parameters or has an invalid value.");
            }
            if (!id.matches("[0-9A-Fa-f]{16}") && !id.startsWith("iqn.")) {
                throw new Refused("The initiator ID is invalid: " + id);
            }
            String nickname = args.getOrDefault("nickname", "");
            for (Initiator other : initiators.values()) {
                if (!nickname.isEmpty() && nickname.equals(other.nickname) && !other.id.equalsIgnoreCase(id)) {
                    throw new Refused("The nickname is already in use: " + nickname);
                }
            }
            addInitiator(id);
            initiators.get(id).nickname = nickname;
            return "Command completed successfully. (" + nickname + ") - The initiator was set.";
        }
        case "create host": {
            Map<String, String> args = args(words, "initiators", "profile");
            String name = args.get("");
            createHost(name, args.containsKey("initiators") ? Arrays.asList(args.get("initiators").split(","))
                    : List.of());
            return "Command completed successfully. (" + name + ") - The host was created.";
        }
        case "map volume": {
            // The ports value is read and then ignored, so every mapping is shown on A1,A2,B1,B2.
            // An MSA array exposes a mapping only on the ports it names.
            Map<String, String> args = args(words, "initiator", "lun", "access", "ports");
            String target = target(args.get("initiator"));
            List<Volume> mapped = volumes(args.get(""));
            // Only rw access is taken. An MSA array also accepts read-only and no-access mappings,
            // which are refused here.
            if (!"rw".equals(args.getOrDefault("access", "rw")) || args.get("lun") == null
                    || !args.get("lun").matches("\\d{1,3}")) {
                throw new Refused("The LUN is missing or invalid.");
            }
            long lun = Long.parseLong(args.get("lun"));
            TreeMap<Long, String> luns = maps.computeIfAbsent(target, k -> new TreeMap<>());
            for (int i = 0; i < mapped.size(); i++) {
                String holder = luns.get(lun + i);
                if (lun + i > 255 || holder != null && !holder.equals(mapped.get(i).serial)) {
                    throw new Refused("The LUN " + (lun + i) + " is already in use or out of range for " + target + ".");
                }
            }
            for (int i = 0; i < mapped.size(); i++) { // consecutive LUNs, one per volume
                luns.values().remove(mapped.get(i).serial);
                luns.put(lun + i, mapped.get(i).serial);
            }
            return "Command completed successfully. - The volume(s) were mapped.";
        }
        case "unmap volume": {
            Map<String, String> args = args(words, "initiator");
            String target = target(args.get("initiator"));
            List<Volume> unmapped = volumes(args.get(""));
            TreeMap<Long, String> luns = maps.getOrDefault(target, new TreeMap<>());
            for (Volume volume : unmapped) {
                if (!luns.containsValue(volume.serial)) {
                    throw new Refused("The volume " + volume.name + " is not mapped to " + target + ".");
                }
            }
            for (Volume volume : unmapped) {
                luns.values().remove(volume.serial);
            }
            return "Command completed successfully. - The volume(s) were unmapped.";
        }
        default:
            throw new Refused("The command is ambiguous or not recognized: " + command);
        }
    }

    private void createHost(final String name, final List<String> ids) throws Refused {
        if (name.isEmpty() || name.contains(".") || hosts.containsKey(name)) {
            throw new Refused("The host name is empty, invalid or already in use: " + name);
        }
        if (ids.isEmpty()) {
            throw new Refused("A host needs at least one initiator.");
        }
        for (String id : ids) {
            if (initiator(id).host != null) {
                throw new Refused("The initiator " + id + " is already in host " + initiators.get(id).host + ".");
            }
        }
        List<String> members = new ArrayList<>();
        for (String id : ids) {
            Initiator initiator = initiators.get(id);
            initiator.host = name;
            members.add(initiator.id);
        }
        hosts.put(name, members);
    }

    /**
     * show maps [initiator] [ID]: without "initiator" the volume views (of one volume, or of all); with it the view of
     * an initiator (its own maps and its host's) or, for "host.*", the hosts view plus the views of those of its
     * initiators that are mapped on their own.
     */
    private void showMaps(final List<String> words, final StringBuilder out) throws Refused {
        boolean byInitiator = !words.isEmpty() && "initiator".equals(words.get(0));
        String id = args(byInitiator ? words.subList(1, words.size()) : words).get("");
        if (!byInitiator) {
            for (Volume volume : id.isEmpty() ? volumes.values() : List.of(volume(id))) {
                StringBuilder rows = new StringBuilder();
                for (Map.Entry<String, TreeMap<Long, String>> target : maps.entrySet()) {
                    for (Map.Entry<Long, String> lun : target.getValue().entrySet()) {
                        if (lun.getValue().equals(volume.serial)) {
                            boolean host = target.getKey().endsWith(".*");
                            Initiator initiator = host ? null : initiators.get(target.getKey());
                            object(rows, "volume-view-mappings", props("ports", "A1,A2,B1,B2", "lun",
                                    lun.getKey().toString(), "access", "read-write", "identifier",
                                    host ? target.getKey() : initiator.id, "nickname",
                                    host ? target.getKey() : initiator.nickname), "");
                        }
                    }
                }
                object(out, "volume-view", props("volume-serial", volume.serial, "volume-name", volume.name), rows);
            }
            return;
        }
        String target = target(id);
        if (target.endsWith(".*")) {
            String host = target.substring(0, target.length() - 2);
            object(out, "hosts-view", props("host-name", target), rows("volume-view", maps.get(target)));
            for (String member : hosts.get(host)) {
                if (maps.containsKey(member) && !maps.get(member).isEmpty()) {
                    object(out, "initiator-view", props("id", member), rows("initiator-view-mappings", maps.get(member)));
                }
            }
        } else {
            TreeMap<Long, String> luns = new TreeMap<>();
            Initiator initiator = initiators.get(target);
            if (initiator.host != null && maps.containsKey(initiator.host + ".*")) {
                luns.putAll(maps.get(initiator.host + ".*"));
            }
            if (maps.containsKey(target)) {
                luns.putAll(maps.get(target));
            }
            object(out, "initiator-view", props("id", initiator.id, "nickname", initiator.nickname),
                    rows("initiator-view-mappings", luns));
        }
    }

    /** Mapping rows of a view: one per LUN, naming its volume. */
    private StringBuilder rows(final String name, final Map<Long, String> luns) {
        StringBuilder rows = new StringBuilder();
        if (luns != null) {
            for (Map.Entry<Long, String> lun : luns.entrySet()) {
                Volume volume = volumes.values().stream().filter(v -> v.serial.equals(lun.getValue())).findFirst()
                        .get();
                object(rows, name, props("volume", volume.name, "volume-serial", volume.serial, "lun",
                        lun.getKey().toString(), "access", "read-write", "ports", "A1,A2,B1,B2"), "");
            }
        }
        return rows;
    }

    private String[] initiatorProperties(final Initiator initiator) {
        boolean mapped = maps.containsKey(initiator.id) && !maps.get(initiator.id).isEmpty()
                || initiator.host != null && maps.containsKey(initiator.host + ".*")
                        && !maps.get(initiator.host + ".*").isEmpty();
        return props("durable-id", "I" + initiator.id, "nickname", initiator.nickname, "id", initiator.id,
                "host-bus-type", initiator.busType(), "mapped", mapped ? "Yes" : "No", "profile", "Standard",
                "host-key", initiator.host == null ? "" : initiator.host);
    }

    /** The map target a map command names: "host.*" for a known host, else a known initiator (id or nickname). */
    private String target(final String id) throws Refused {
        if (id == null || id.isEmpty()) {
            throw new Refused("No initiator or host was given.");
        }
        if (id.endsWith(".*")) {
            return host(id.substring(0, id.length() - 2)) + ".*";
        }
        return initiator(id).id;
    }

    private String host(final String name) throws Refused {
        for (String host : hosts.keySet()) {
            if (host.equalsIgnoreCase(name)) {
                return host;
            }
        }
        throw new Refused("The host was not found on this system: " + name);
    }

    private Initiator initiator(final String id) throws Refused {
        Initiator initiator = initiators.get(id);
        if (initiator == null) {
            for (Initiator other : initiators.values()) {
                if (!other.nickname.isEmpty() && other.nickname.equals(id)) {
                    return other;
                }
            }
            throw new Refused("The initiator was not found on this system: " + id);
        }
        return initiator;
    }

    /** A volume by name or serial number. */
    private Volume volume(final String id) throws Refused {
        for (Volume volume : volumes.values()) {
            if (volume.name.equals(id) || volume.serial.equalsIgnoreCase(id)) {
                return volume;
            }
        }
        throw new Refused("The volume was not found on this system: " + id);
    }

    private List<Volume> volumes(final String ids) throws Refused {
        if (ids.isEmpty()) {
            throw new Refused("No volume was given.");
        }
        List<Volume> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            list.add(volume(id));
        }
        return list;
    }

    /** Sizes as the array shows them: decimal units, GB from 1000 MB on. */
    private static String size(final long mb) {
        java.math.BigDecimal gb = java.math.BigDecimal.valueOf(mb, 3).stripTrailingZeros();
        return mb >= 1000 ? gb.setScale(Math.max(1, gb.scale())).toPlainString() + "GB" : mb + ".0MB";
    }

    private static String nodeWwn(final String controller) {
        return "20700000C0A8" + ("A".equals(controller) ? "00A0" : "00B0");
    }

    private static String portWwn(final String controller, final int port) {
        return "2" + port + "700000C0A8" + ("A".equals(controller) ? "00A0" : "00B0");
    }
}
