/*
 * StandInHardware: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's hardware and services (nodes, cages, ports, network services) commands, played from what the stand-in
 * holds.
 * Tables: node (two controller nodes, each with its CPUs, DIMMs, a power supply whose battery getbattery lists, a PCI
 * card per slot holding ports, a boot drive, a micro controller and a system fan), cage (one drive cage with its power
 * supplies, interface cards (each on a node's SAS disk port) and fans, and the magazines and disks that the disks'
 * positions place in it), port (SAS disk, FC host, RC and peer ports, iSCSI and RC IP ports, keyed by their position
 * n:s:p in "name"); the port queries answer each kind from the one table with the devices each port sees (getportlesb:
 * their link counters), and the port commands (controlport, setrcaddr, controliscsiport) change its rows. The switch of
 * the stand-ins' fabric (getfabricie, getfabricport) has a port per FC port on it. Locating a node's or cage's parts
 * (locatenode, locatecage: each part by its id), a cage's position (setcage) and a battery's test log (setbattery
 * -resetlog). Also the disks' make, size and type, the network's NTP servers, the date, locating the system, the VASA,
 * WSAPI and CIM services, SNMP managers and community passwords, the key manager check and the system parameters
 * (setsys <param> <value>, listed by getsys -showsysobjs; getsys also lists the nodes' fans).
 * An initiator's login on an iSCSI port, which reaches the array from a host, the stand-in's own command
 * {loginstandiniscsi <n:s:p> <iscsi name>} plays: a session (getiscsisession, getstatisession) on that port, where a
 * host's path of that name is, whether the host was made before or after the login.
 */
package com.zennoro.inform.stubs;

import static com.zennoro.inform.stubs.StandInArray.braced;
import static com.zennoro.inform.stubs.StandInArray.need;
import static com.zennoro.inform.stubs.StandInArray.ok;
import static com.zennoro.inform.stubs.StandInArray.word;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

final class StandInHardware extends StandInArea {

    /** The size of a node's DIMM (control and data cache alike), in bytes as the array tells it. */
    static final long DIMM_BYTES = 8L << 30;
    /** Port kinds (getportInd type): FC, iSCSI, RC over IP. */
    private static final String FC = "1";
    private static final String ISCSI = "2";
    private static final String RCIP = "3";
    private static final String SAS = "7";
    /** The system parameters setsys sets that getsys -showsysobjs lists, with the stand-in's values. */
    private static final Map<String, String> PARAMS = Map.of("RawSpaceAlertFC", "0", "RawSpaceAlertNL", "0",
            "RawSpaceAlertSSD", "0", "RemoteSyslog", "0", "CopySpaceReclaim", "0", "AllowR0", "0", "DisableDedup", "0");

    private final Map<String, String> vasa = new HashMap<>(Map.of("servicestatus", "Enabled", "servername", "standin",
            "httpsport", "9997", "httpsstate", "Enabled", "vasaversion", "3.0"));
    /** SNMP community passwords by kind (-r, -w, -rw). */
    private final Map<String, String> snmpPasswords = new HashMap<>();
    /** The NTP servers, in the order they were added. */
    private final List<String> ntpServers = new ArrayList<>();
    /** Key manager location (controlencryption setekm -keylocation), "-" when none is set. */
    private String keyLocation = "-";

    StandInHardware(final StandInArray array) {
        super(array);
    }

    @Override
    String interfaces() {
        return """
            getnodeInd: id name domain master online incluster locateon manufacturer model serialnumber overallstate uptime nodeList cpuList memList psList pcicardList ideList mcuList
            getcontrollercpuInd: id name domain family stepping speed busspeed manufacturer model serialnumber
            getphysicalmemoryInd: id name domain slot slotid size cachetype revision manufacturer model serialnumber
            getnodepowersupplyInd: id name domain primarynodeid secondarynodeid manufacturer model serialnumber
            getpcicardInd: id name domain type slot revision fwversion portscount manufacturer model serialnumber
            getinternaldriveInd: id name domain nodeid size maxlba fwversion manufacturer model serialnumber
            getmicrocontrollerunitInd: id name domain nodeid fwversion state uptime manufacturer model serialnumber
            getsystemfanInd: id name domain primarynodeid secondarynodeid statusled serviceled
            getbatteryInd: id name domain primarynodeid secondarynodeid powersupplyid expirationdate manufacturer model serialnumber
            getcageapiInd: id name domain type cagetype location manufacturer model serialnumber nodewwn overallstate cageList psList ifcList magList diskList fanList
            getcagepowersupplyInd: id name domain cagetype manufacturer model serialnumber
            getcagecoolingfanInd: id name domain vendor partnumber serialnumber
            getcageinterfacecardInd: id name domain type cagetype manufacturer model serialnumber portList
            getcageinterfacecardportInd: id name domain cagetype loopa loopindex portwwn nodeport
            getmagazineInd: id name domain type cagetype diskcount connectstate manufacturer model serialnumber
            getcagediskInd: name domain cagetype wwn
            getportInd: name domain lpid type label partnerlpid portwwn nodewwn deviceconnected configmode connectiontype iscsiname activeipaddress state mode virtports[vpindex/portwwn/nodewwn] overallstate failoverstate actualspeed configuredspeed maxspeed devconnInt devp[name/pos] partnerportwwn partnernodewwn
            getrcfcInd: name domain lpid remotenodewwn remoteportwwn
            getportlesbInd: id name domain lpid devicename alpa portwwn linkfail losssync losssignal primitivesequence invalidword invalidcrc
            getvasaInd: id name domain servicestatus servername memusage httpsport httpsstate certmgmt vasaversion
            getsnmpmgrInd: id name domain ipaddress version port communitystring username
            getfabricieInd: id name domain logicalname vendor model release portcount ports
            getfabricportInd: id name domain switchportwwn position switchporttype
            gettypesxlatInd: pcicard_type port_speed port_failover_state fabric_port_type portspeed
            getiscsisessionInd: id name domain lpid tpgt vlanid ipaddress tsih connections iscsiname starttime
            """;
    }

    @Override
    String xlat(final String list) {
        switch (list) {
            case "port_devconn": // what a port is connected to
                return "{1 Host host} {2 Disk disk} {3 Free free} {4 RC rc} {5 Peer peer} {6 InServ inserv}";
            case "port_cfgmode": // what a port is set up for
                return "{1 host host} {2 disk disk} {3 rcfc rcfc} {4 peer peer} {5 rcip rcip} {6 iscsi iscsi}";
            case "port_conntype":
                return "{1 Point point} {2 Loop loop}";
            case "port_state":
                return "{1 Ready ready} {4 {Loss Sync} loss_sync} {32770 Offline offline}";
            case "port_speed": // by Gbit/s; 0: the port negotiates it
                return "{0 Auto auto} {4 {4 Gbps} 4g} {8 {8 Gbps} 8g} {10 {10 Gbps} 10g} {12 {12 Gbps} 12g} {16 {16 Gbps} 16g}";
            case "port_failover_state":
                return "{1 Active active} {2 {Failover Pending} failover_pending} {3 {Failed Over} failed_over}";
            case "fabric_port_type": // a switch port: to a node (F) or to another switch (E)
                return "{1 F_Port f_port} {2 E_Port e_port}";
            case "port_mode":
                return "{1 Target target} {2 Initiator initiator}";
            case "pcicard_type": // a node's PCI card: what its ports speak
                return "{1 FC FC} {2 Eth Eth} {3 CNA CNA} {4 SAS SAS}";
            case "mcu_state": // a node's micro controller: 0 and 4 failed, 5 and 6 degraded
                return "{0 Failed failed} {1 OK ok} {4 Halted halted} {5 Degraded degraded} {6 Booting booting}";
            default:
                return null;
        }
    }

    @Override
    void seed() {
        for (String t : List.of("node", "cage", "port", "snmpmgr", "iscsisession")) {
            array.tables.put(t, new ArrayList<>());
        }
        String wwn = array.sys.get("wwn");
        for (int n = 0; n < 2; n++) {
            array.add("node", "name", array.sys.get("name") + "-" + n, "master", n == 0 ? "1" : "0", "online", "1",
                    "incluster", "1", "manufacturer", "StandIn", "model", "{StandIn node}",
                    "serialnumber", array.sys.get("sernum") + n, "overallstate", "1");
            array.tables.get("node").get(n).put("id", String.valueOf(n)); // nodes count from 0
            array.tables.get("node").get(n).put("uptime", String.valueOf(StandInArray.now())); // boot time; reboots reset it
            int node = n; // its parts: two CPUs, a control and a data cache DIMM, a power supply (with a battery)
            String serial = array.sys.get("sernum") + n;
            array.tables.get("node").get(n).putAll(Map.of("cpuList", parts("getcontrollercpuInd", serial + "C", 2,
                    i -> Map.of("family", "6", "stepping", "4", "speed", "2400", "busspeed", "100",
                            "model", "{StandIn CPU}")),
                    "memList", parts("getphysicalmemoryInd", serial + "M", 2, i -> Map.of("slot", String.valueOf(i),
                            "slotid", "DIMM" + i, "size", String.valueOf(DIMM_BYTES), "cachetype", String.valueOf(i),
                            "revision", "1", "model", "{StandIn DIMM}")),
                    "psList", parts("getnodepowersupplyInd", serial + "P", 1,
                            i -> Map.of("primarynodeid", String.valueOf(node), "model", "{StandIn node PS}"))));
            // its system fan (the library's system fans, by their primary node), numbered across the nodes
            array.tables.get("node").get(n).put("fanList", braced(braced(array.row("getsystemfanInd", Map.of("id",
                    String.valueOf(n), "primarynodeid", String.valueOf(n), "secondarynodeid", String.valueOf(1 - n))))));
            // SAS disk port (to the cage), FC host port, FC remote-copy port, FC peer port, iSCSI port, RC IP port
            port(n + ":0:1", SAS, "2", Map.of("portwwn", String.format("500%d%s", n, wwn.substring(4)), "nodewwn", wwn));
            fcPort(n + ":1:1", "1", "1", wwn);
            fcPort(n + ":1:2", "3", "4", wwn);
            fcPort(n + ":2:1", "4", "3", wwn);
            port(n + ":3:1", ISCSI, "1", Map.of("iscsiname", "iqn.2000-05.com.standin:" + array.sys.get("sernum") + "."
                    + n + "31", "activeipaddress", "10.0.3." + (10 + n)));
            byte[] own = array.address.getAddress(); // each array its own: 10.0.4.x on 127.0.0.1, 10.0.5.x on .2 ...
            port(n + ":3:2", RCIP, "4", Map.of("activeipaddress", "10.0." + (3 + (own[own.length - 1] & 0xff)) + "." + (10 + n)));
            // a PCI card (named n:s) in each slot its ports sit in (FC, SAS, or Eth for iSCSI and RC IP ports), a boot drive
            // (64 GiB) and a micro controller (up since power-on)
            Map<String, Long> ports = array.tables.get("port").stream().map(r -> r.get("lpid").split(":")) // by slot
                    .filter(l -> l[0].equals(String.valueOf(node)))
                    .collect(Collectors.groupingBy(l -> l[1], LinkedHashMap::new, Collectors.counting()));
            List<String> slots = new ArrayList<>(ports.keySet());
            array.tables.get("node").get(n).putAll(Map.of("pcicardList", parts("getpcicardInd", serial + "S", slots.size(),
                    i -> Map.of("name", node + ":" + slots.get(i), "slot", slots.get(i), "revision", "1", "fwversion", "1.0",
                            "type", array.tables.get("port").stream().filter(r -> r.get("lpid").startsWith(node + ":"
                                    + slots.get(i) + ":")).map(r -> Map.of(FC, "1", SAS, "4").getOrDefault(r.get("type"),
                                    "2")).findFirst().orElse("2"),
                            "portscount", String.valueOf(ports.get(slots.get(i))), "model", "{StandIn PCI card}")),
                    "ideList", parts("getinternaldriveInd", serial + "D", 1, i -> Map.of("nodeid", String.valueOf(node),
                            "size", "65536", "maxlba", String.valueOf(65536L * 2048 - 1), "fwversion", "1.0",
                            "model", "{StandIn boot drive}")),
                    "mcuList", parts("getmicrocontrollerunitInd", serial + "U", 1, i -> Map.of("nodeid",
                            String.valueOf(node), "fwversion", "1.0", "state", "1", "uptime", String.valueOf(array.startSecs),
                            "model", "{StandIn MCU}"))));
        }
        // the system's fans, as getsys lists them: the nodes' fans
        array.sys.put("fanList", braced(array.tables.get("node").stream().map(r -> StandInArray.parse(r.get("fanList"))
                .get(0)).collect(Collectors.joining(" "))));
        array.add("cage", "name", "cage0", "type", "dcs", "location", "-", "manufacturer", "StandIn",
                "model", "{StandIn cage}", "serialnumber", "C" + array.sys.get("sernum"), "nodewwn", wwn,
                "overallstate", "1");
        array.tables.get("cage").get(0).put("id", "0");
        // a DCS1 cage (the library's cage type 6), with two power supplies, two interface cards and two fans
        array.tables.get("cage").get(0).putAll(Map.of("cagetype", "6", "psList", parts("getcagepowersupplyInd",
                "C" + array.sys.get("sernum") + "P", 2, i -> Map.of("cagetype", "6", "model", "{StandIn cage PS}")),
                "ifcList", parts("getcageinterfacecardInd", "C" + array.sys.get("sernum") + "I", 2,
                        i -> Map.of("type", "dcs", "cagetype", "6", "model", "{StandIn cage card}", "portList",
                                braced(braced(array.row("getcageinterfacecardportInd", Map.of("id", "0", "name",
                                        "0", "cagetype", "6", "loopa", i == 0 ? "1" : "0", "loopindex", "0",
                                        "nodeport", i + ":0:1")))))),
                "fanList", parts("getcagecoolingfanInd", "C" + array.sys.get("sernum") + "F", 2,
                        i -> Map.of("vendor", "StandIn", "partnumber", "{StandIn fan}"))));
        for (Map<String, String> pd : array.tables.get("pd")) {
            pd.putAll(Map.of("manufacturer", "StandIn", "model", "{StandIn NL 1T}", "rawsize",
                    String.valueOf(StandInArray.DISK_MIB), "consumablesize", String.valueOf(StandInArray.DISK_MIB)));
        }
        PARAMS.forEach(array.sys::putIfAbsent);
    }

    /** A node's or cage's parts (its inner list): count rows of the part's interface, numbered from 0. */
    private String parts(final String ifc, final String serial, final int count,
            final IntFunction<Map<String, String>> part) {
        return braced(IntStream.range(0, count).mapToObj(i -> {
            Map<String, String> r = new HashMap<>(part.apply(i));
            r.putAll(Map.of("id", String.valueOf(i), "manufacturer", "StandIn", "serialnumber", serial + i));
            return braced(array.row(ifc, r));
        }).collect(Collectors.joining(" ")));
    }

    /** An FC port set up for a mode (port_cfgmode), connected to a kind of device (port_devconn), point to point. */
    private void fcPort(final String lpid, final String mode, final String connected, final String wwn) {
        String[] p = lpid.split(":");
        String portWwn = String.format("2%d%d%d%s", Integer.parseInt(p[2]), Integer.parseInt(p[0]),
                Integer.parseInt(p[1]), wwn.substring(4));
        // a host port answers as a target, the others as initiators; a peer port has its 8 virtual ports
        port(lpid, FC, connected, Map.of("portwwn", portWwn, "nodewwn", wwn, "configmode", mode,
                "connectiontype", "1", "mode", mode.equals("1") ? "1" : "2", "virtports", !mode.equals("4") ? "{}"
                : braced(IntStream.rangeClosed(1, 8).mapToObj(v -> braced(v + " " + portWwn.substring(0, 10) + v
                        + portWwn.substring(11) + " " + wwn)).collect(Collectors.joining(" ")))));
    }

    private void port(final String lpid, final String type, final String connected, final Map<String, String> more) {
        String speed = Map.of(FC, "16", SAS, "12").getOrDefault(type, "10"); // by Gbit/s
        array.add("port", "name", lpid, "lpid", lpid, "type", type, "label", "-", "partnerlpid", "-",
                "deviceconnected", connected, "state", "1", "overallstate", "1", "failoverstate", "1", "actualspeed",
                speed, "configuredspeed", "0", "maxspeed", speed);
        array.tables.get("port").get(array.tables.get("port").size() - 1).putAll(more);
    }

    @Override
    Set<String> flags() {
        return Set.of("-log", "-sfp", "-l", "-resetlog", "-recharge", "-reloadfw", "-forcemode", "-stateup", "-fullduplex", "-dhcp", "-nocages",
                "-showsysobjs");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        List<String> p = a.positional;
        switch (name) {
            case "getnode": // {{<node fields> {{<node fields>}}} ...}: the node's own fields again in its nodeList
                return ok(array.tables.get("node").stream().map(r -> {
                    Map<String, String> node = new HashMap<>(r);
                    boolean lit = Long.parseLong(r.getOrDefault("locateuntil", "0")) > StandInArray.now();
                    node.put("locateon", lit ? "1" : "0");
                    return braced(nested("getnodeInd", node, "nodeList", true));
                }).collect(Collectors.joining(" ")));
            case "getbattery": // each node's battery, on its power supply; getbattery -log: no tests were run
                return ok(a.flags.contains("-log") ? "" : array.tables.get("node").stream().map(r -> braced(
                        array.row("getbatteryInd", Map.of("id", "0", "primarynodeid", r.get("id"), "powersupplyid", "0",
                                "expirationdate", String.valueOf(array.startSecs + 2 * 365 * 86400), "manufacturer",
                                "StandIn", "model", "{StandIn battery}", "serialnumber", r.get("serialnumber") + "B"))))
                        .collect(Collectors.joining(" ")));
            case "getcage": // getcage -api: {{<cage fields> {<cage fields>}}} per cage
                return ok(array.tables.get("cage").stream().map(r -> braced(nested("getcageapiInd", withDisks(r),
                        "cageList", false))).collect(Collectors.joining(" ")));
            case "getport": // getport [-sfp]: the FC and SAS ports
                return ports(r -> FC.equals(r.get("type")) || SAS.equals(r.get("type")));
            case "getiscsiport":
                return ports(r -> ISCSI.equals(r.get("type")));
            case "getiscsisession": // the sessions of the initiators logged in on the iSCSI ports
                return ok(array.rows("iscsisession", "getiscsisessionInd"));
            case "loginstandiniscsi": // stand-in only, the initiator's: <n:s:p> <iscsi name> logs in on that iSCSI port
                need(p, 2, name);
                port(p.get(0), ISCSI);
                array.add("iscsisession", "lpid", p.get(0), "iscsiname", word(p.get(1)), "tpgt",
                        String.valueOf(Integer.parseInt(p.get(0).replace(":", ""))), "tsih",
                        String.valueOf(array.tables.get("iscsisession").size() + 1), "connections", "1", "starttime",
                        String.valueOf(StandInArray.now()), "txcommandpdus", "0", "txresponsepdus", "0", "txbytes", "0",
                        "rxbytes", "0"); // idle since it began
                array.tables.get("host").forEach(h -> h.put("pstart", h.get("pstart").replace( // its hosts' paths: on it
                        " - " + word(p.get(1)) + " - - - -}", " - " + word(p.get(1)) + " - " + p.get(0) + " - -}")));
                return ok("");
            case "getrcport":
                return ports(r -> RCIP.equals(r.get("type")));
            case "getrcfc": // the FC ports set up for remote copy
                return ok(array.tables.get("port").stream()
                        .filter(r -> FC.equals(r.get("type")) && "3".equals(r.get("configmode")))
                        .map(r -> braced(array.row("getrcfcInd", Map.of("name", r.get("name"), "domain", "-",
                                "lpid", r.get("lpid"))))).collect(Collectors.joining(" ")));
            case "controlport": // controlport <label|rst|config [mode|ct]> [options] <n:s:p> [label]
                if (!p.isEmpty() && p.get(0).equals("login")) {
                    return null; // a peer port's login: the federation area's
                }
                need(p, 2, name);
                String lpid = Set.of("label", "lip").contains(p.get(0)) ? p.get(1) : p.get(p.size() - 1);
                return controlPort(p.get(0), port(lpid, null), p, a);
            case "setrcaddr": // setrcaddr [gw|mtu|speed|state] [-ipaddress a] [-gwaddress g] [-stateup] ... <n:s:p>
                need(p, 1, name);
                if (p.get(0).equals("state")) { // setrcaddr state [-stateup] <n:s:p>: the port goes up or down
                    state(port(p.get(p.size() - 1), RCIP), a.flags.contains("-stateup") ? "1" : "32770");
                    return ok("");
                }
                return setAddress(port(p.get(p.size() - 1), RCIP), a);
            case "controliscsiport": // controliscsiport <addr|gw|dhcp|mtu ...> [-ipaddress a] ... <n:s:p>
                need(p, 1, name);
                if (p.get(0).equals("delete")) { // controliscsiport delete <n:s:p> [<vlan>]: its address goes
                    need(p, 2, name);
                    Map<String, String> iscsi = port(p.get(1), ISCSI);
                    if (p.size() > 2) {
                        return "1 " + braced("Port " + p.get(1) + " has no VLAN " + p.get(2));
                    }
                    iscsi.put("activeipaddress", "0.0.0.0");
                    return ok("");
                }
                return setAddress(port(p.get(p.size() - 1), ISCSI), a);
            case "getportlesb": // getportlesb single <n:s:p>: the link error counters of each device the port sees
                need(p, 2, name);
                Map<String, String> seen = port(p.get(1), null);
                return ok(devices(seen).stream().map(d -> braced(array.row("getportlesbInd", Map.of("lpid", p.get(1),
                        "devicename", word(d[0]), "portwwn", d[1], "alpa", "0", "linkfail", "0", "losssync", "0",
                        "losssignal", "0", "primitivesequence", "0", "invalidword", "0", "invalidcrc", "0"))))
                        .collect(Collectors.joining(" ")));
            case "getfabricie": // getfabricie <n:s:p>: the switch an FC port logs in to, with its ports
                need(p, 1, name);
                port(p.get(0), FC);
                List<String> ports = switchPorts();
                return ok(braced(array.row("getfabricieInd", Map.of("id", "0", "name", "fabric", "logicalname", "fabric",
                        "vendor", "StandIn", "model", "{StandIn FC switch}", "release", "1.0", "portcount",
                        String.valueOf(ports.size()), "ports", braced(ports.stream().map(StandInArray::braced)
                                .collect(Collectors.joining(" ")))))));
            case "getfabricport": // getfabricport <switch port wwn> <n:s:p>: that port of the FC port's switch
                need(p, 2, name);
                port(p.get(1), FC);
                return ok(switchPorts().stream().filter(sp -> StandInArray.parse(sp).contains(p.get(0))).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Switch port " + p.get(0) + " does not exist")));
            case "locatecage": // locatecage [port|iocard|fan|ps|mag -componentid c] -timer <secs> <cage>: its light
                need(p, 1, name);
                Map<String, String> located = withDisks(array.find("cage", p.get(p.size() - 1)));
                if (p.size() > 1 && !cageParts(located, p.get(0)).contains(a.opt("-componentid").orElse("-"))) {
                    return "1 " + braced("Cage " + located.get("name") + " has no " + p.get(0) + " "
                            + a.opt("-componentid").orElse(""));
                }
                return locate(a);
            case "locatenode": // locatenode [bat|drive|fan|pci|ps] [-componentid c] -timer <secs> -i <node>: its light
                Map<String, String> node = node(a.opt("-i").orElse(""));
                String list = p.isEmpty() ? null : Map.of("bat", "psList", "drive", "ideList", "fan", "fanList",
                        "pci", "pcicardList", "ps", "psList").get(p.get(0));
                if (!p.isEmpty() && (list == null || StandInArray.parse(StandInArray.parse(node.get(list)).get(0)).stream()
                        .noneMatch(c -> StandInArray.parse(c).get(0).equals(a.opt("-componentid").orElse("-"))))) {
                    return "1 " + braced("Node " + node.get("id") + " has no " + p.get(0) + " "
                            + a.opt("-componentid").orElse(""));
                }
                String lit = locate(a);
                if (lit.startsWith("0 ")) {
                    node.put("locateuntil", String.valueOf(StandInArray.now() + Long.parseLong(a.opt("-timer").get())));
                }
                return lit;
            case "setcage": // setcage position -cagetype <type> -cagelocation <location> <cage>
                need(p, 2, name);
                Map<String, String> cage = array.find("cage", p.get(p.size() - 1));
                if (!p.get(0).equals("position") || a.opt("-psmodel").isPresent()) {
                    return "1 " + braced("setcage: only the position is served by the stand-in");
                }
                if (a.opt("-cagetype").filter(t -> !t.equalsIgnoreCase(Map.of("6", "DCS1").get(cage.get("cagetype"))))
                        .isPresent()) {
                    return "1 " + braced("Cage " + cage.get("name") + " is not of type " + a.opt("-cagetype").get());
                }
                a.opt("-cagelocation").ifPresent(l -> cage.put("location", word(l)));
                return ok("");
            case "setbattery": // setbattery -l -nodeid <n> [-psid p] [-batid b] -resetlog: its test log is cleared
                String nodeId = node(a.opt("-nodeid").orElse("-")).get("id");
                if (!a.opt("-psid").orElse("0").equals("0") || !a.opt("-batid").orElse("0").equals("0")) {
                    return "1 " + braced("Node " + nodeId + " has one power supply (0) with one battery (0)");
                }
                if (!a.flags.contains("-resetlog") || a.flags.contains("-recharge") || a.opt("-serialnumber").isPresent()
                        || a.opt("-expdate").isPresent()) {
                    return "1 " + braced("setbattery: only -resetlog is served by the stand-in");
                }
                return ok(""); // getbattery -log lists no tests: there are none to clear
            case "getnet": // one object: the admin addresses and the NTP servers (space-separated)
                return ok(array.row("getnetInd", Map.of("iplist", braced(braced(array.address.getHostAddress()
                        + " 255.0.0.0 1 1000 1")), "ntp_server", ntpServers.isEmpty() ? "-"
                        : word(String.join(" ", ntpServers)))));
            case "setnet": // setnet ntp <server>: adds the server to the array's; an empty one clears them all
                if (p.size() != 2 || !p.get(0).equals("ntp")) {
                    return null;
                }
                if (p.get(1).isEmpty()) {
                    ntpServers.clear();
                } else if (!ntpServers.contains(p.get(1))) {
                    ntpServers.add(p.get(1));
                }
                array.logEvent("config_mod", "comp_sw_system", array.sys);
                return ok("");
            case "getdate": // {<node> {<date> <time> <zone>}} per node, in the array's time zone
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                format.setTimeZone(TimeZone.getTimeZone(array.sys.get("timezone")));
                String date = format.format(new Date());
                return ok(array.tables.get("node").stream().map(r -> braced(r.get("id") + " " + braced(date)))
                        .collect(Collectors.joining(" ")));
            case "locatesys": // locatesys [-timer <secs>] [-nocages] [-nodeslist <n,n>]: the nodes' locate lights
                long until = StandInArray.now() + Long.parseLong(a.opt("-timer").orElse("60"));
                List<String> nodes = a.opt("-nodeslist").map(first -> { // -nodeslist <n> [<n> ...]
                    List<String> all = new ArrayList<>(p);
                    all.add(first);
                    return all;
                }).orElse(null);
                array.tables.get("node").stream().filter(r -> nodes == null || nodes.contains(r.get("id")))
                        .forEach(r -> r.put("locateuntil", String.valueOf(until)));
                return ok("");
            case "getvasa":
                return ok(braced(array.row("getvasaInd", vasa)));
            case "startvasa":
            case "stopvasa": // stopvasa -f
                vasa.put("servicestatus", name.startsWith("start") ? "Enabled" : "Disabled");
                return ok("");
            case "setwsapi": // setwsapi [-httpstate 1|0] [-httpsstate 1|0] [-sessiontimeout <minutes>]
            case "setcim": // setcim [-httpstate 1|0] [-httpsstate 1|0] [-slpstate 1|0] [-policy <policy>]
                Map<String, String> service = array.services.get(name.substring(3));
                for (String state : List.of("-httpstate", "-httpsstate", "-slpstate")) {
                    String v = a.options.getOrDefault(state, "-");
                    if (!v.equals("-") && !v.equals("0") && !v.equals("1")) {
                        return "1 " + braced(name + ": " + state + " takes 1 or 0, not " + v);
                    }
                }
                a.options.forEach((k, v) -> service.put(k.equals("-policy") ? "cimpolicy" : k.substring(1),
                        k.endsWith("state") ? (v.equals("1") ? "Enabled" : "Disabled") : word(v)));
                return ok("");
            case "getsnmpmgr":
                return ok(array.rows("snmpmgr", "getsnmpmgrInd"));
            case "addsnmpmgr": // addsnmpmgr -ipaddress <ip> [-version v] [-port p] [-communitystring c] [-username u]
            case "setsnmpmgr":
            case "removesnmpmgr":
                return snmpManager(name, a);
            case "getsnmppw": // getsnmppw -r|-w|-rw: that community password
                return ok(snmpPasswords.getOrDefault(a.flags.stream().findFirst().orElse("-r"), ""));
            case "setsnmppw": // setsnmppw -r|-w|-rw [-managers <address>...] [-community{read|write|readwrite}password <pw>]
                for (String ip : StandInStatistics.values(a, "-managers")) { // the managers the password is for: known ones
                    if (array.tables.get("snmpmgr").stream().noneMatch(m -> m.get("ipaddress").equals(ip))) {
                        return "1 " + braced("SNMP manager " + ip + " does not exist");
                    }
                }
                for (String kind : a.flags) {
                    String option = Map.of("-r", "-communityreadpassword", "-w", "-communitywritepassword", "-rw",
                            "-communityreadwritepassword").get(kind);
                    a.opt(option == null ? "-" : option).ifPresent(pw -> snmpPasswords.put(kind, word(pw)));
                }
                return ok("");
            case "controlencryption": // checkekm | setekm [-keylocation l] ...; the other operations: StandInArray's
                if (p.contains("setekm")) {
                    keyLocation = a.opt("-keylocation").orElse(keyLocation);
                    return ok("");
                }
                return !p.contains("checkekm") ? null : ok(braced(keyLocation.equals("-")
                        ? "No key manager (EKM) is configured: the keys are kept on the array"
                        : "The key manager (EKM) at " + keyLocation + " is configured"));
            case "getsys": // getsys -showsysobjs: the system with its parameters ({name value} ...)
                if (!a.flags.contains("-showsysobjs")) {
                    return null;
                }
                Map<String, String> sys = new HashMap<>(array.sys);
                sys.put("sysparms", braced(array.sys.entrySet().stream() // the parameters are capitalised, sys' own not
                        .filter(e -> Character.isUpperCase(e.getKey().charAt(0)))
                        .map(e -> braced(e.getKey() + " " + e.getValue())).sorted().collect(Collectors.joining(" "))));
                return ok(array.row("getsysInd", sys));
            default:
                return null;
        }
    }

    /** The iSCSI port an initiator (by its iSCSI name) is logged in on ("-" when none). */
    static String loggedInOn(final StandInArray array, final String iscsiName) {
        return array.tables.get("iscsisession").stream().filter(s -> s.get("iscsiname").equals(word(iscsiName)))
                .map(s -> s.get("lpid")).findFirst().orElse("-");
    }

    /** The port at n:s:p (of the kind given, when one is). */
    private Map<String, String> port(final String lpid, final String kind) {
        Map<String, String> port = array.find("port", lpid);
        if (kind != null && !kind.equals(port.get("type"))) {
            throw new IllegalArgumentException("Port " + lpid + " is not an "
                    + (kind.equals(RCIP) ? "RC IP" : kind.equals(FC) ? "FC" : "iSCSI") + " port");
        }
        return port;
    }

    private String controlPort(final String command, final Map<String, String> port, final List<String> p,
            final StandInArray.Args a) {
        if (Set.of("config", "nssync", "lip", "rcfc").contains(command) && !FC.equals(port.get("type"))) {
            return "1 " + braced("Port " + port.get("name") + " is not an FC port");
        }
        switch (command) {
            case "label": // controlport label <n:s:p> <label>
                need(p, 3, "controlport label");
                port.put("label", word(p.get(2)));
                return ok("");
            case "rst": // the port resets: it is ready again
                state(port, "1");
                return ok("");
            case "offline": // controlport offline <n:s:p>: offline until it is reset
                state(port, "32770");
                return ok("");
            case "nssync": // the port's name server entries are refreshed from the fabric: nothing held changes
                return ok("");
            case "lip": // controlport lip <n:s:p> [<cage>]: a loop initialisation (to the cage named): nothing held changes
                if (p.size() > 2) {
                    array.find("cage", p.get(2));
                }
                return ok("");
            case "rcfc": // controlport rcfc init|delete <n:s:p>: the RC FC port is brought up for remote copy or taken down
                if (!"3".equals(port.get("configmode")) || !Set.of("init", "delete").contains(p.get(1))) {
                    return "1 " + braced("controlport rcfc " + p.get(1) + ": port " + port.get("name")
                            + " is not an RC FC port, or init|delete is missing");
                }
                state(port, p.get(1).equals("init") ? "1" : "32770");
                return ok("");
            case "config": // controlport config [mode|ct] [-mode m] [-connectiontype c] ... <n:s:p>
                for (String[] o : new String[][] {{"-mode", "port_cfgmode", "configmode"},
                        {"-connectiontype", "port_conntype", "connectiontype"}}) { // option, its xlat list, the field
                    if (a.opt(o[0]).isPresent()) {
                        String id = StandInArray.parse(xlat(o[1])).stream().map(StandInArray::parse)
                                .filter(x -> x.get(2).equals(a.opt(o[0]).get())).map(x -> x.get(0)).findFirst()
                                .orElseThrow(() -> new IllegalArgumentException("Invalid " + o[0] + " "
                                        + a.opt(o[0]).get()));
                        port.put(o[2], id);
                    }
                }
                return ok("");
            default:
                return "1 " + braced("controlport " + command + ": not served by the stand-in");
        }
    }

    /** The node of an id. */
    private Map<String, String> node(final String id) {
        return array.tables.get("node").stream().filter(r -> r.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Node " + id + " does not exist"));
    }

    /** A port's state (port_state) and its overall state: normal when ready, else degraded. */
    private static void state(final Map<String, String> port, final String state) {
        port.put("state", state);
        port.put("overallstate", state.equals("1") ? "1" : "2");
    }

    /** A cage's parts of a kind (locatecage): fans, cards, power supplies, magazines by id, ports as A|B<loop index>. */
    private List<String> cageParts(final Map<String, String> cage, final String part) {
        String list = Map.of("fan", "fanList", "iocard", "ifcList", "ps", "psList", "mag", "magList", "port", "ifcList")
                .get(part);
        List<List<String>> rows = list == null ? List.of() : StandInArray.parse(StandInArray.parse(cage.get(list))
                .get(0)).stream().map(StandInArray::parse).toList();
        if (!part.equals("port")) {
            return rows.stream().map(r -> r.get(0)).toList();
        }
        Map<String, Integer> at = array.interfaces.get("getcageinterfacecardportInd");
        return rows.stream().flatMap(r -> StandInArray.parse(r.get(array.interfaces.get("getcageinterfacecardInd")
                .get("portList"))).stream()).map(StandInArray::parse)
                .map(q -> (q.get(at.get("loopa")).equals("1") ? "A" : "B") + q.get(at.get("loopindex"))).toList();
    }

    /** A locate light's -timer (seconds, 0 to 255): answered, or refused. */
    private static String locate(final StandInArray.Args a) {
        long secs = Long.parseLong(a.opt("-timer").orElse("-1"));
        return secs < 0 || secs > 255 ? "1 " + braced("Invalid -timer " + secs + ": 0 to 255 seconds") : ok("");
    }

    /**
     * The devices a port sees ({name, wwn} each): a host port its hosts' FC paths on it, a disk port the cages, the
     * others what the fabric shows them (getportdev ns: the other arrays' ports).
     */
    private List<String[]> devices(final Map<String, String> port) {
        List<String[]> seen = new ArrayList<>();
        if ("1".equals(port.get("deviceconnected"))) {
            for (Map<String, String> host : array.tables.get("host")) {
                StandInArray.parse(host.get("pstart")).stream().map(StandInArray::parse)
                        .filter(path -> path.get(0).equals("fc") && path.get(5).equals(port.get("name")))
                        .forEach(path -> seen.add(new String[] {host.get("name"), path.get(2)}));
            }
        } else if ("2".equals(port.get("deviceconnected"))) {
            array.tables.get("cage").forEach(c -> seen.add(new String[] {c.get("name"), "-"}));
        } else {
            String ns = array.execute("{getportdev ns " + port.get("name") + "}");
            StandInArray.parse(StandInArray.parse(ns.substring(2)).get(0)).stream().skip(1).map(StandInArray::parse)
                    .forEach(d -> seen.add(new String[] {d.get(1), d.get(1)}));
        }
        return seen;
    }

    /**
     * The ports (getfabricportInd) of the switch of the stand-ins' fabric that an FC port logs in to (getfabricieInd):
     * one per FC port of the stand-ins on it, in the order of their WWNs.
     */
    private List<String> switchPorts() {
        List<String> wwns = StandInFederation.FABRIC.keySet().stream().flatMap(s -> s.tables.get("port").stream())
                .filter(r -> FC.equals(r.get("type"))).map(r -> r.get("portwwn")).sorted().toList();
        return IntStream.range(0, wwns.size()).mapToObj(i -> array.row("getfabricportInd", Map.of("id",
                String.valueOf(i), "name", "port" + i, "switchportwwn", String.format("2%03X", i) + wwns.get(i).substring(4),
                "position", String.valueOf(i), "switchporttype", "1"))).toList();
    }

    private String setAddress(final Map<String, String> port, final StandInArray.Args a) {
        a.opt("-ipaddress").ifPresent(ip -> port.put("activeipaddress", ip));
        return ok("");
    }

    /** add|set|removesnmpmgr -ipaddress <ip> [-port p] ...: one manager per address and port. */
    private String snmpManager(final String command, final StandInArray.Args a) {
        String ip = a.opt("-ipaddress")
                .orElseThrow(() -> new IllegalArgumentException(command + ": -ipaddress missing"));
        String port = a.opt("-port").orElse("162");
        List<Map<String, String>> managers = array.tables.get("snmpmgr");
        Map<String, String> manager = managers.stream().filter(m -> m.get("ipaddress").equals(ip)
                && (command.equals("addsnmpmgr") ? m.get("port").equals(port)
                        : a.opt("-port").map(m.get("port")::equals).orElse(true))).findFirst().orElse(null);
        if (command.equals("addsnmpmgr") == (manager != null)) {
            return "1 " + braced("SNMP manager " + ip + ":" + port
                    + (manager != null ? " already exists" : " does not exist"));
        }
        if (command.equals("removesnmpmgr")) {
            managers.remove(manager);
            return ok("");
        }
        if (manager == null) {
            array.add("snmpmgr", "name", ip, "ipaddress", ip, "port", port, "version", "2", "communitystring", "-",
                    "username", "-");
            manager = managers.get(managers.size() - 1);
        }
        for (Map.Entry<String, String> o : a.options.entrySet()) {
            manager.put(o.getKey().substring(1), word(o.getValue()));
        }
        return ok("");
    }

    private Map<String, String> partner(final Map<String, String> port) {
        String[] lpid = port.get("name").split(":");
        String name = (Integer.parseInt(lpid[0]) ^ 1) + ":" + lpid[1] + ":" + lpid[2];
        return array.tables.get("port").stream().filter(p -> p.get("name").equals(name) && p.get("type").equals(port.get("type")))
                .findFirst().orElse(Map.of());
    }

    private String ports(final Predicate<Map<String, String>> kind) {
        return ok(array.tables.get("port").stream().filter(kind).map(r -> {
            Map<String, String> port = new HashMap<>(r); // with the devices it sees (devconnInt: as port_devconn)
            List<String[]> devices = devices(r);
            port.put("devconnInt", r.get("deviceconnected"));
            Map<String, String> partner = partner(r); // its failover partner: the same slot and port of the node's pair
            port.put("partnerportwwn", partner.getOrDefault("portwwn", "-"));
            port.put("partnernodewwn", partner.getOrDefault("nodewwn", "-"));
            port.put("devp", braced(IntStream.range(0, devices.size()).mapToObj(i -> braced(word(devices.get(i)[0])
                    + " " + i)).collect(Collectors.joining(" "))));
            return braced(array.row("getportInd", port));
        }).collect(Collectors.joining(" ")));
    }

    /** The cage with its magazines (magList) and disks (diskList): those of the disks whose position (pos) is in it. */
    private Map<String, String> withDisks(final Map<String, String> cage) {
        Map<String, String> r = new HashMap<>(cage);
        Map<String, String> wwns = new TreeMap<>(); // the cage's disks: their position cage:mag:disk -> their WWN
        for (Map<String, String> pd : array.tables.get("pd")) {
            List<String> at = StandInArray.parse(StandInArray.parse(pd.get("pos")).get(0));
            if (at.get(0).equals(cage.get("id"))) {
                wwns.put(String.join(":", at), pd.get("wwn"));
            }
        }
        r.put("diskList", braced(wwns.entrySet().stream().map(d -> braced(array.row("getcagediskInd", Map.of("name",
                d.getKey(), "cagetype", cage.get("cagetype"), "wwn", d.getValue())))).collect(Collectors.joining(" "))));
        Map<String, Long> mags = wwns.keySet().stream().collect(Collectors.groupingBy(d -> d.split(":")[1],
                TreeMap::new, Collectors.counting()));
        r.put("magList", braced(mags.entrySet().stream().map(m -> braced(array.row("getmagazineInd", Map.of("id",
                m.getKey(), "name", cage.get("id") + ":" + m.getKey(), "type", cage.get("type"), "cagetype",
                cage.get("cagetype"), "diskcount", String.valueOf(m.getValue()), "connectstate",
                cage.get("overallstate"), "manufacturer", "StandIn", "model", "{StandIn magazine}", "serialnumber",
                cage.get("serialnumber") + "M" + m.getKey())))).collect(Collectors.joining(" "))));
        return r;
    }

    /** The object's fields with its own fields once more as the inner list (twice braced when listed). */
    private String nested(final String ifc, final Map<String, String> r, final String inner, final boolean listed) {
        Map<String, String> own = new HashMap<>(r);
        own.put(inner, "");
        String fields = braced(array.row(ifc, own));
        own.put(inner, listed ? braced(fields) : fields);
        return array.row(ifc, own);
    }
}
