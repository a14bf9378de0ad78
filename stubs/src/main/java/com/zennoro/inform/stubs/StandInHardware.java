/*
 * StandInHardware: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's hardware and services (nodes, cages, ports, network services) commands, played from what the stand-in holds.
 * Tables: node (two controller nodes), cage (one drive cage), port (FC host, RC and peer ports, iSCSI and RC IP
 * ports, keyed by their position n:s:p in "name"); the port queries answer each kind from the one table.
 */
package com.zennoro.inform.stubs;

import static com.zennoro.inform.stubs.StandInArray.braced;
import static com.zennoro.inform.stubs.StandInArray.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class StandInHardware extends StandInArea {

    /** Port kinds (getportInd type): FC, iSCSI, RC over IP. */
    private static final String FC = "1";
    private static final String ISCSI = "2";
    private static final String RCIP = "3";

    StandInHardware(final StandInArray array) {
        super(array);
    }

    @Override
    String interfaces() {
        return """
            getnodeInd: id name domain master online incluster manufacturer model serialnumber overallstate nodeList
            getcageapiInd: id name domain type location manufacturer model serialnumber nodewwn overallstate cageList
            getportInd: name domain lpid type label partnerlpid portwwn nodewwn deviceconnected configmode connectiontype iscsiname activeipaddress
            getrcfcInd: name domain lpid remotenodewwn remoteportwwn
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
                return "{1 point point} {2 loop loop}";
            default:
                return null;
        }
    }

    @Override
    void seed() {
        for (String t : List.of("node", "cage", "port")) {
            array.tables.put(t, new ArrayList<>());
        }
        String wwn = array.sys.get("wwn");
        for (int n = 0; n < 2; n++) {
            array.add("node", "id", String.valueOf(n), "name", array.sys.get("name") + "-" + n, "master", n == 0 ? "1" : "0",
                    "online", "1", "incluster", "1", "manufacturer", "StandIn", "model", "{StandIn node}",
                    "serialnumber", array.sys.get("sernum") + n, "overallstate", "1");
            array.tables.get("node").get(n).put("id", String.valueOf(n)); // nodes count from 0
            // FC host port, FC remote-copy port, FC peer port, iSCSI port, RC IP port
            fcPort(n + ":1:1", "1", "1", wwn, n);
            fcPort(n + ":1:2", "3", "4", wwn, n);
            fcPort(n + ":2:1", "4", "3", wwn, n);
            port(n + ":3:1", ISCSI, "1", Map.of("iscsiname", "iqn.2000-05.com.standin:" + array.sys.get("sernum") + "." + n + "31",
                    "activeipaddress", "10.0.3." + (10 + n), "configmode", "6"));
            port(n + ":3:2", RCIP, "4", Map.of("activeipaddress", "10.0.4." + (10 + n), "configmode", "5"));
        }
        array.add("cage", "id", "0", "name", "cage0", "type", "dcs", "location", "-", "manufacturer", "StandIn",
                "model", "{StandIn cage}", "serialnumber", "C" + array.sys.get("sernum"), "nodewwn", wwn,
                "overallstate", "1");
        array.tables.get("cage").get(0).put("id", "0");
    }

    private void fcPort(final String lpid, final String mode, final String connected, final String wwn, final int node) {
        String[] p = lpid.split(":");
        port(lpid, FC, connected, Map.of("portwwn", String.format("2%d%d%d%s", Integer.parseInt(p[2]),
                Integer.parseInt(p[0]), Integer.parseInt(p[1]), wwn.substring(4)), "nodewwn", wwn, "configmode", mode,
                "connectiontype", "1"));
    }

    private void port(final String lpid, final String type, final String connected, final Map<String, String> more) {
        array.add("port", "name", lpid, "lpid", lpid, "type", type, "label", "-", "partnerlpid", "-",
                "deviceconnected", connected);
        array.tables.get("port").get(array.tables.get("port").size() - 1).putAll(more);
    }

    @Override
    Set<String> flags() {
        return Set.of("-sfp");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        switch (name) {
            case "getnode": // {{<node fields> {{<node fields>}}} ...}: the node's own fields again in its nodeList
                return ok(array.tables.get("node").stream().map(r -> braced(nested("getnodeInd", r, "nodeList", true)))
                        .collect(Collectors.joining(" ")));
            case "getcage": // getcage -api: {{<cage fields> {<cage fields>}}} per cage
                return ok(array.tables.get("cage").stream().map(r -> braced(nested("getcageapiInd", r, "cageList", false)))
                        .collect(Collectors.joining(" ")));
            case "getport": // getport [-sfp]: the FC ports
                return ports(r -> FC.equals(r.get("type")));
            case "getiscsiport":
                return ports(r -> ISCSI.equals(r.get("type")));
            case "getrcport":
                return ports(r -> RCIP.equals(r.get("type")));
            case "getrcfc": // the FC ports set up for remote copy
                return ok(array.tables.get("port").stream().filter(r -> FC.equals(r.get("type")) && "3".equals(r.get("configmode")))
                        .map(r -> braced(array.row("getrcfcInd", Map.of("name", r.get("name"), "domain", "-",
                                "lpid", r.get("lpid"))))).collect(Collectors.joining(" ")));
            default:
                return null;
        }
    }

    private String ports(final Predicate<Map<String, String>> kind) {
        return ok(array.tables.get("port").stream().filter(kind).map(r -> braced(array.row("getportInd", r)))
                .collect(Collectors.joining(" ")));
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
