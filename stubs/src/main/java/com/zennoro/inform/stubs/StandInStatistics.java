/*
 * StandInStatistics: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's statistics, system reporter and flash cache commands, played from what the stand-in holds. The
 * stand-in moves no data, so its counters are computed: each object runs at its own rate (from its id and size)
 * since the stand-in started, so two samples differ by the time between them. It also listens on the array's
 * asynchronous statistics port (5783) on its own address, speaking the same line protocol (over TLS when the stand-in
 * is started secure: it is the array's secure data port as well); if that port is taken, the stand-in carries on
 * without it.
 */
package com.zennoro.inform.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class StandInStatistics extends StandInArea {

    /** The port of the array's asynchronous statistics socket. */
    static final int ASYNC_PORT = 5783;
    /** Sample steps of the system reporter, in seconds, by resolution. */
    static final Map<String, Long> STEPS = Map.of("hires", 300L, "hourly", 3600L, "daily", 86400L);
    /** The fields of a system reporter statistics row (srstatsInd). */
    static final String SR_STATS = "xitem iopsread iopswrite iopstotal iokbpsread iokbpswrite iokbpstotal svctimemsread"
            + " svctimemswrite svctimemstotal iosizekbread iosizekbwrite iosizekbtotal totalqlen avgbusypercent";
    /** The queues of each cross-bar link between two nodes' ASICs (xcb_queue). */
    private static final String XCB_QUEUES = "{1 Request request} {2 Response response}";
    private static final String RECORD = "ticksatreset ticksatread tickssincebusy read[operations/bytes/errors/ticks]"
            + " write[operations/bytes/errors/ticks]";

    private ServerSocket asyncServer;
    /** The flash cache: null until created; its policies (sys and per volume set) are kept apart. */
    private Map<String, String> flashCache;
    private String sysPolicy = "none";
    private final Map<String, String> setPolicies = new java.util.LinkedHashMap<>();

    StandInStatistics(final StandInArray array) {
        super(array);
    }

    @Override
    String interfaces() {
        return String.join("\n",
                "getstatvvcInd: id name domain volumename " + RECORD,
                "getstatldInd: id name domain ldname " + RECORD,
                "getstatvlunInd: id name domain volumename hostname lpid " + RECORD,
                "getstatportInd: id name domain lpid data ctl",
                "statrecordInd: " + RECORD,
                "getrcipstatsrecordInd: id name domain lpid rx[ticksatread/packets/bytes/errors/dropped]"
                        + " tx[ticksatread/packets/bytes/errors/dropped]",
                "getstatlinkInd: id name domain queues[queue/linktonodeid/asicid/linktoasicid/record]",
                "gettypesxlatInd: xcb_queue",
                "getstatcpumemInd: id name domain node total free",
                "getstatcmpInd: id name domain readtotal readhits writetotal writehits freepages cleanpages"
                        + " dirtypageswrite1 dirtypageswriten pagesscheduledwrite pageswriting pagesrecovered pagesrecoveredflush",
                "getvolumescmpstatsrecordInd: id name domain volumes[id/name/domain]",
                "getstatcpuInd: id name domain",
                "getstatiscsiInd: id name domain lpid",
                "getstatfcoeInd: id name domain lpid ticksatreset ticksatread",
                "getstatisessionInd: id name domain lpid iscsiname tpgt tsih txcommandpdus txresponsepdus txbytes rxbytes",
                "getqosstatsrecordInd: id name domain domainname iopsquota bandwidthquota throttlinglevel ioissuecount"
                        + " iodelayedcount iorejectedcount bwissuecount iodelayedavgsize iorejectedavgsize",
                "getsrinfoInd: id name domain node pctused total used onnodestate",
                "srstatsInd: " + SR_STATS,
                "srhistInd: xitem timeread timewrite timetotal sizekbread sizekbwrite sizekbtotal",
                "srcpuInd: xitem usagepct iowaitpct idlepct",
                "srspaceInd: xitem user snap admin userused snapused adminused total totalused totalfree",
                "getregioniodensityinforecordInd: xitem cpgname spacebytes maxiorate avgiorate miniorate",
                "sraomovesInd: aocfgid srctier dsttier vvspace movedbytes",
                "srpdspaceInd: xitem normalusedok normalusedfail normalavailclean normalavaildirty normalavailfail"
                        + " spareusedok spareusedfail spareavailclean spareavaildirty spareavailfail",
                "srvvspaceInd: xitem userrawrsvd snaprawrsvd adminrawrsvd totalrawrsvd userused userfree userrsvd"
                        + " snapused snapfree snaprsvd snapvcopy adminused adminfree adminrsvd adminvcopy totalused"
                        + " totalrsvd totalvcopy virtualsizemb cevirtualblks ceusedblks cetdvvwrtblks ceddusedblks"
                        + " tdvvcount compactionratio compressionratio hostwrites",
                "srcacheInd: xitem readspersec writespersec cmpreadhitpct cmpwritehitpct fmpreadhitpct fmpwritehitpct"
                        + " readbackiops readbackmbps destagewriteiops destagewritembps fmpusedpct fmpqdormant fmpqcold"
                        + " fmpqnorm fmpqwarm fmpqhot fmpqdestage fmpqread fmpqflush fmpqwrtback cmpqfree cmpqclean"
                        + " cmpqwrite1 cmpqwriten cmpqwrtsched cmpqwriting cmpqdcowpend cmpqdcowproc",
                "srcmpInd: xitem readhitspsec readmisspsec readpsec readhitpercent writehitspsec writemisspsec writepsec"
                        + " writehitpercent accesspsec lockblockpsec pagefree pageclean pagewrite1 pagewriten"
                        + " pagewritesched pagewriting pagerecov delayacknl delayackfc10 delayackfc15 delayackssd100"
                        + " delayackssd150 dirtypagesnl dirtypagesfc10 dirtypagesfc15 dirtypagesssd100 dirtypagesssd150"
                        + " maxdirtypagesnl maxdirtypagesfc10 maxdirtypagesfc15 maxdirtypagesssd100 maxdirtypagesssd150",
                "srqosInd: " + SR_STATS + " waittimeread waittimewrite waittimetotal totalwaitqlen totaliorejected maxlimitiops"
                        + " maxlimitbandwidth recordsperrow targetname mingoaliops mingoalbandwidth latency latencygoal",
                "getflashcacheInd: id name domain status policy simulation sizeinblocks usedinblocks"
                        + " nodes[nodeid/state/mode/sizeinblocks/usedinblocks] vvs[id/name/policy] vvsets[id/name/policy]");
    }

    @Override
    String xlat(final String list) {
        return list.equals("xcb_queue") ? XCB_QUEUES : null;
    }

    @Override
    void seed() {
        try {
            asyncServer = array.tls != null ? array.tls.getServerSocketFactory().createServerSocket() : new ServerSocket();
            asyncServer.setReuseAddress(true);
            asyncServer.bind(new InetSocketAddress(array.address, ASYNC_PORT), 50);
        } catch (IOException ex) {
            asyncServer = null; // taken (another stand-in, or an array's own port): carry on without it
            return;
        }
        Thread acceptor = new Thread(() -> {
            while (!asyncServer.isClosed()) {
                try {
                    Socket socket = asyncServer.accept();
                    Thread t = new Thread(() -> array.serve(socket), "standin-async-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException ex) {
                    return;
                }
            }
        }, "standin-async-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    void close() {
        if (asyncServer != null) {
            try {
                asyncServer.close();
            } catch (IOException ex) {
                // closing anyway
            }
        }
    }

    @Override
    Set<String> flags() {
        return Set.of("-percentcalc", "-summarydata", "-attimereport", "-forecastdata", "-withvvenable", "-activeonly",
                "-allothersflag", "-capacity");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        switch (name) {
            case "getstatvvc": // getstatvvc [<volume>]
                return ok(volumes(a).stream().map(v -> row("getstatvvcInd", v, Map.of("volumename", v.get("name")),
                        mib(v))).collect(Collectors.joining(" ")));
            case "getstatpd": // getstatpd [-i <id>]: disk n runs as object n
                List<Map<String, String>> pds = array.tables.get("pd").stream()
                        .filter(r -> a.opt("-i").map(r.get("id")::equals).orElse(true)).collect(Collectors.toList());
                return a.opt("-i").isPresent() && pds.isEmpty() ? "1 " + braced("pd " + a.opt("-i").get() + " does not exist")
                        : ok(pds.stream().map(r -> row("getstatpdInd", r, Map.of(), 0)).collect(Collectors.joining(" ")));
            case "getstatld": // getstatld [<ld>]
                return ok(lds().stream().filter(l -> a.positional.isEmpty()
                        || l.get("name").equals(StandInArray.word(a.positional.get(0))))
                        .map(l -> row("getstatldInd", l, Map.of("ldname", l.get("name")), mib(l)))
                        .collect(Collectors.joining(" ")));
            case "getstatvlun": // getstatvlun -nmask <n> -smask <s> -pmask <p>: the exports' paths on those ports
                return ok(array.tables.get("vlun").stream().filter(v -> onPorts(v.get("port"), a)).map(v -> row(
                        "getstatvlunInd", Map.of("id", v.get("lun"), "name", v.get("name"), "domain", v.get("domain")),
                        Map.of("volumename", v.get("vname"), "hostname", v.get("hname"), "lpid", lpid(v.get("port"))),
                        Long.parseLong(v.get("lun")) + 1, sizeMiB(v.get("vsize")))).collect(Collectors.joining(" ")));
            case "getstatport": // getstatport [-peer|-rcip|-fs] [-nmask -smask -pmask]: FC, SAS and iSCSI ports (peer, rcip, fs)
                boolean ip = a.flags.contains("-rcip") || a.flags.contains("-fs"); // IP ports count packets in and out
                return ok(ports(a, a.flags.contains("-peer") ? "peer" : a.flags.contains("-rcip") ? "rcip"
                        : a.flags.contains("-fs") ? "fs" : null).stream().map(p -> {
                            long id = portNumber(p);
                            Map<String, String> r = new HashMap<>(Map.of("id", String.valueOf(id), "name",
                                    p.getOrDefault("name", "-"), "domain", "-", "lpid", lpid(p.get("lpid"))));
                            if (ip) {
                                Map<String, String> c = counters(array, id, 0);
                                for (String way : List.of("rx", "tx")) {
                                    String ops = c.get(way.equals("rx") ? "read" : "write").replaceAll("[{}]", "").split(" ")[0];
                                    r.put(way, braced(c.get("ticksatread") + " " + ops + " " + Long.parseLong(ops) * 1500
                                            + " 0 0"));
                                }
                                return braced(array.row("getrcipstatsrecordInd", r));
                            }
                            r.put("data", braced(array.row("statrecordInd", counters(array, id, 1024))));
                            r.put("ctl", braced(array.row("statrecordInd", counters(array, id, 0))));
                            return braced(array.row("getstatportInd", r));
                        }).collect(Collectors.joining(" ")));
            case "getstatlink": // one record per node: each queue of its link to each other node (ASIC 0 to 0), at its own rate
                return ok(nodes().stream().map(n -> {
                    long id = Long.parseLong(n.get("id"));
                    Map<String, String> r = new HashMap<>(n);
                    r.put("queues", braced(nodes().stream().filter(m -> m != n).flatMap(m -> StandInArray.parse(XCB_QUEUES)
                            .stream().map(q -> StandInArray.parse(q).get(0)).map(q -> braced(q + " " + m.get("id") + " 0 0 "
                                    + braced(array.row("statrecordInd", counters(array, 10 * id + Long.parseLong(q), 0))))))
                            .collect(Collectors.joining(" "))));
                    return braced(array.row("getstatlinkInd", r));
                }).collect(Collectors.joining(" ")));
            case "getstatcpumem": // each node's control memory: the more volumes it serves, the less is free
                return ok(nodes().stream().map(n -> {
                    Map<String, String> r = new HashMap<>(n);
                    r.putAll(Map.of("node", n.get("id"), "total", String.valueOf(StandInHardware.DIMM_BYTES), "free",
                            String.valueOf(StandInHardware.DIMM_BYTES - (256L << 20) * (1 + array.tables.get("vv").size()))));
                    return braced(array.row("getstatcpumemInd", r));
                }).collect(Collectors.joining(" ")));
            case "getstatcpu":
                return ok(nodes().stream().map(n -> braced(array.row(name + "Ind", n)))
                        .collect(Collectors.joining(" ")));
            case "getstatcmp": // getstatcmp -v [-n <volume>]: each node's volumes; getstatcmp: the nodes' cache pages
                if (a.flags.contains("-v")) {
                    String vvs = volumes(a).stream().map(v -> braced(v.get("id") + " " + v.get("name") + " "
                            + StandInArray.word(v.getOrDefault("domain", "-")))).collect(Collectors.joining(" "));
                    return ok(nodes().stream().map(n -> {
                        Map<String, String> r = new HashMap<>(n);
                        r.put("volumes", braced(vvs));
                        return braced(array.row("getvolumescmpstatsrecordInd", r));
                    }).collect(Collectors.joining(" ")));
                }
                return ok(nodes().stream().map(this::cachePages).collect(Collectors.joining(" ")));
            case "getstatiscsi":
            case "getstatfcoe": // the iSCSI, FCoE ports
                return ok(ports(a, name.substring(7)).stream().map(p -> {
                    Map<String, String> r = new HashMap<>(Map.of("id", String.valueOf(portNumber(p)), "name",
                            p.getOrDefault("name", "-"), "domain", "-", "lpid", lpid(p.get("lpid"))));
                    r.putAll(Map.of("ticksatreset", String.valueOf(array.startSecs * 1000), "ticksatread",
                            String.valueOf(System.currentTimeMillis())));
                    return braced(array.row(name + "Ind", r));
                }).collect(Collectors.joining(" ")));
            case "getstatisession": // one record per iSCSI session the stand-in holds, each idle since it began
                return ok(array.tables.getOrDefault("iscsisession", List.of()).stream().map(r -> braced(array.row(
                        "getstatisessionInd", r))).collect(Collectors.joining(" ")));
            case "getstatqos": // getstatqos [-targettype <t>] [-qosid <id>] [-activeonly]: the rule for all others
                return ok(qos(a));
            case "setsralertcrit": // setsralertcrit grow -growvolume <MiB>: its database grows (else a threshold alert's)
                if (a.positional.isEmpty() || !a.positional.get(0).equals("grow")) {
                    return null;
                }
                long grow = Long.parseLong(a.opt("-growvolume")
                        .orElseThrow(() -> new IllegalArgumentException("setsralertcrit grow: -growvolume missing")));
                array.sys.merge("srgrowmib", String.valueOf(grow), (x, y) -> String.valueOf(Long.parseLong(x) + grow));
                return ok("");
            case "getsrinfo":
            case "getsrstatpd":
            case "getsrhistpd":
            case "getsrstatld":
            case "getsrhistld":
            case "getsrstatport":
            case "getsrhistport":
            case "getsrstatvlun":
            case "getsrhistvlun":
            case "getsrstatcpu":
            case "getsrsysspace":
            case "getsrcpgspace":
            case "getsrrgiodensity":
            case "getsraomoves":
            case "getsrldspace":
            case "getsrpdspace":
            case "getsrvvspace":
            case "getsrstatcache":
            case "getsrstatcmp":
            case "getsrstatqos":
                return systemReporter(name, a);
            case "getmaxflashcachesize":
                return ok(braced(String.valueOf(maxFlashCacheMiB())));
            case "createflashcache":
                return createFlashCache(a);
            case "removeflashcache":
                if (flashCache == null) {
                    return "1 " + braced("No flash cache exists");
                }
                flashCache = null;
                return ok("");
            case "setflashcache": // setflashcache <enable|disable|clear> -count <n> <sys all | vvset <name> ...>
                return setFlashCache(a);
            case "getflashcache": // getflashcache -all [-enabled]: one object
                return ok(flashCacheState());
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- live statistics

    /**
     * A stats record's fields: ticks in ms since the stand-in started; reads and writes run at a rate set by the
     * object's id and size (MiB), so the counters grow with the time elapsed.
     */
    static Map<String, String> counters(final StandInArray array, final long id, final long sizeMiB) {
        long nowMs = System.currentTimeMillis();
        long elapsedMs = nowMs - array.startSecs * 1000;
        long rate = rate(id) + sizeMiB / 1024; // operations per second
        long kib = 4L << (id % 4); // bytes per operation: 4, 8, 16 or 32 KiB
        long reads = elapsedMs * rate / 1000;
        long writes = reads / 2;
        Map<String, String> r = new HashMap<>();
        r.put("ticksatreset", String.valueOf(array.startSecs * 1000));
        r.put("ticksatread", String.valueOf(nowMs));
        r.put("tickssincebusy", String.valueOf(elapsedMs / 10));
        r.put("read", braced(reads + " " + reads * kib * 1024 + " 0 " + reads * (1 + id % 3)));
        r.put("write", braced(writes + " " + writes * kib * 1024 + " 0 " + writes * (2 + id % 3)));
        return r;
    }

    private String row(final String ifc, final Map<String, String> object, final Map<String, String> more,
            final long sizeMiB) {
        return row(ifc, object, more, Long.parseLong(object.get("id")), sizeMiB);
    }

    private String row(final String ifc, final Map<String, String> object, final Map<String, String> more,
            final long id, final long sizeMiB) {
        Map<String, String> r = new HashMap<>(counters(array, id, sizeMiB));
        r.putAll(Map.of("id", object.get("id"), "name", object.get("name"), "domain", object.getOrDefault("domain", "-")));
        r.putAll(more);
        return braced(array.row(ifc, r));
    }

    private List<Map<String, String>> volumes(final StandInArray.Args a) {
        String only = a.opt("-n").orElse(a.positional.isEmpty() ? null : a.positional.get(0));
        List<Map<String, String>> vvs = array.tables.get("vv").stream()
                .filter(v -> only == null || v.get("name").equals(StandInArray.word(only))).collect(Collectors.toList());
        if (only != null && vvs.isEmpty()) {
            throw new IllegalArgumentException("vv " + only + " does not exist");
        }
        return vvs;
    }

    /** The logical disks the provisioning area carved for the volumes. */
    private List<Map<String, String>> lds() {
        return array.tables.getOrDefault("ld", List.of());
    }

    /** The LDs of -ldfilterlist and of the CPGs of -cpgfilterlist (each must exist), all when none is given. */
    private List<Map<String, String>> lds(final StandInArray.Args a) {
        List<String> lds = values(a, "-ldfilterlist");
        lds.forEach(ld -> array.find("ld", ld));
        List<String> cpgs = values(a, "-cpgfilterlist").stream().map(c -> array.find("cpg", c).get("id")).toList();
        return lds().stream().filter(ld -> (lds.isEmpty() || lds.contains(ld.get("name")))
                && (cpgs.isEmpty() || cpgs.contains(ld.get("cpgid")))).toList();
    }

    static long mib(final Map<String, String> object) {
        return sizeMiB(object.getOrDefault("usrsz", object.getOrDefault("virtualsz", "0")));
    }

    /** A size in blocks (512 bytes) as MiB. */
    private static long sizeMiB(final String blocks) {
        return blocks == null || !blocks.matches("\\d+") ? 0 : Long.parseLong(blocks) / 2048;
    }

    private List<Map<String, String>> nodes() {
        return array.tables.getOrDefault("node", List.of());
    }

    /** A node's cache pages: the more volumes it serves, the fewer are free. */
    private String cachePages(final Map<String, String> node) {
        long elapsed = StandInArray.now() - array.startSecs;
        long vvs = array.tables.get("vv").size();
        Map<String, String> r = new HashMap<>(node);
        long reads = elapsed * (100 + 10 * vvs);
        r.putAll(Map.of("readtotal", String.valueOf(reads), "readhits", String.valueOf(reads * 9 / 10),
                "writetotal", String.valueOf(reads / 2), "writehits", String.valueOf(reads / 4),
                "freepages", String.valueOf(Math.max(0, 65536 - 1024 * vvs)), "cleanpages", String.valueOf(1024 * vvs),
                "dirtypageswrite1", "0", "dirtypageswriten", "0", "pagesscheduledwrite", "0", "pageswriting", "0"));
        r.putAll(Map.of("pagesrecovered", "0", "pagesrecoveredflush", "0"));
        return braced(array.row("getstatcmpInd", r));
    }

    /**
     * The ports of a kind on the masks given: null = FC (host, remote copy, peer) and iSCSI ports, peer, rcip, fs,
     * iscsi, fcoe (by the hardware's port type and set-up: FC 1, iSCSI 2, RC IP 3; host 1, remote copy 3, peer 4).
     */
    private List<Map<String, String>> ports(final StandInArray.Args a, final String kind) {
        return array.tables.getOrDefault("port", List.of()).stream().filter(p -> onPorts(p.get("lpid"), a))
                .filter(p -> {
                    String type = p.getOrDefault("type", "-");
                    String mode = p.getOrDefault("configmode", "-");
                    return kind == null ? type.equals("1") || type.equals("2") || type.equals("7") // FC, iSCSI, SAS
                            : kind.equals("peer") ? type.equals("1") && mode.equals("4")
                            : kind.equals("rcip") ? type.equals("3")
                            : kind.equals("iscsi") && type.equals("2"); // the stand-in has no file or FCoE ports
                }).collect(Collectors.toList());
    }

    /** The node, slot and port of a position ("n:s:p" or "{n s p}"), or null. */
    private static long[] position(final String lpid) {
        if (lpid == null) {
            return null;
        }
        String[] nsp = lpid.replaceAll("[{}]", "").trim().split("[: ]+");
        if (nsp.length != 3 || !String.join("", nsp).matches("\\d+")) {
            return null;
        }
        return new long[] {Long.parseLong(nsp[0]), Long.parseLong(nsp[1]), Long.parseLong(nsp[2])};
    }

    private static String lpid(final String position) {
        long[] nsp = position(position);
        return nsp == null ? "-" : nsp[0] + ":" + nsp[1] + ":" + nsp[2];
    }

    private static long portNumber(final Map<String, String> port) {
        long[] nsp = position(port.get("lpid"));
        return nsp == null ? Long.parseLong(port.getOrDefault("id", "0")) : nsp[0] * 100 + nsp[1] * 10 + nsp[2];
    }

    /** Whether a position lies on the node, slot and port masks given (all positions when none are given). */
    private static boolean onPorts(final String position, final StandInArray.Args a) {
        long[] nsp = position(position);
        if (nsp == null) {
            return true;
        }
        String[] masks = {"-nmask", "-smask", "-pmask"};
        for (int i = 0; i < 3; i++) {
            long mask = Long.parseLong(a.opt(masks[i]).orElse("-1"));
            if ((mask & (1L << nsp[i])) == 0) {
                return false;
            }
        }
        return true;
    }

    /** The system's rule for all others (every volume): its counters grow with the volumes' size and time. */
    private String qos(final StandInArray.Args a) {
        String type = a.opt("-targettype").orElse("sys");
        if (!Set.of("sys", "vvset", "domain").contains(type)) {
            return "1 " + braced("Unsupported target type " + type);
        }
        if (!type.equals("sys") || a.opt("-qosid").filter(id -> !id.equals("0")).isPresent()) {
            return ok(""); // the stand-in holds no rules of its own
        }
        long elapsed = StandInArray.now() - array.startSecs;
        long mib = array.tables.get("vv").stream().mapToLong(StandInStatistics::mib).sum();
        long ios = elapsed * (10 + mib / 1024);
        Map<String, String> r = new HashMap<>(Map.of("id", "0", "name", "all_others", "domain", "-", "domainname", "-",
                "iopsquota", "0", "bandwidthquota", "0", "throttlinglevel", "0", "ioissuecount", String.valueOf(ios),
                "iodelayedcount", "0", "iorejectedcount", "0"));
        r.putAll(Map.of("bwissuecount", String.valueOf(ios * 8), "iodelayedavgsize", "0", "iorejectedavgsize", "0"));
        return braced(array.row("getqosstatsrecordInd", r));
    }

    // ---------------------------------------------------------------- system reporter

    private String systemReporter(final String name, final StandInArray.Args a) {
        unserved(a, "-forecastdata", "-perfdatatypeoptions", "-comparebyparams");
        if (name.matches("getsr(stat|hist)(pd|ld|port|vlun|cpu)")) {
            return srReport(array, a, () -> srObjects(name.replaceFirst("getsr(stat|hist)", ""), a), (x, ids) -> srRow(array, name, x, ids));
        }
        if (name.equals("getsrinfo")) { // its database (16 GiB, grown as told): it fills by a sample of each disk every 5 minutes
            long samples = (StandInArray.now() - array.startSecs) / 300 + 1;
            long used = samples * array.tables.get("pd").size() * 64; // KiB
            long total = (16L * 1024 + Long.parseLong(array.sys.getOrDefault("srgrowmib", "0"))) * 1024;
            return ok(braced(array.row("getsrinfoInd", Map.of("id", "0", "name", "sr", "domain", "-", "node", "0",
                    "pctused", String.valueOf(used * 100 / total), "total", String.valueOf(total), "used",
                    String.valueOf(used), "onnodestate", "1"))));
        }
        List<Long> times = srTimes(a);
        List<Map<String, String>> pds = disks(a);
        List<String> rows = new ArrayList<>();
        switch (name) {
            case "getsrsysspace": // the disks' space: all free, the stand-in allocates nothing
            case "getsrcpgspace": {
                long total = pds.size() * StandInArray.DISK_MIB;
                List<Map<String, String>> cpgs = name.equals("getsrsysspace") ? List.of(Map.of("name", "-"))
                        : values(a, "-cpgfilterlist").isEmpty() ? array.tables.get("cpg") // else the CPGs named
                        : values(a, "-cpgfilterlist").stream().map(c -> array.find("cpg", c)).toList();
                for (long t : times.subList(1, times.size())) {
                    for (Map<String, String> cpg : cpgs) {
                        long used = array.tables.get("vv").stream().filter(v -> name.equals("getsrsysspace")
                                || StandInArray.word(cpg.get("name")).equals(v.get("usr_cpg_name")))
                                .mapToLong(StandInStatistics::mib).sum();
                        rows.add(space(name.equals("getsrsysspace") ? String.valueOf(t) : t + ":" + cpg.get("name"),
                                used, used, total));
                    }
                }
                break;
            }
            case "getsraomoves": // each hour AO moves 1% of a volume's space up to the next faster tier of its configuration
                for (Map<String, String> ao : array.tables.get("aocfg")) {
                    for (int src = 0, dst = -1; src < 3; src++) {
                        String cpg = ao.getOrDefault("t" + src + "cpgid", "-");
                        long mib = array.tables.get("vv").stream().filter(v -> cpg.equals(v.get("usrcpgid")))
                                .mapToLong(StandInStatistics::mib).sum();
                        if (!cpg.equals("-") && dst >= 0 && mib > 0) {
                            rows.add(braced(array.row("sraomovesInd", Map.of("aocfgid", ao.get("id"), "srctier",
                                    String.valueOf(src), "dsttier", String.valueOf(dst), "vvspace", "usr", "movedbytes",
                                    num((mib << 20) / 100.0 * (times.get(times.size() - 1) - times.get(0)) / 3600)))));
                        }
                        dst = cpg.equals("-") ? dst : src;
                    }
                }
                break;
            case "getsrldspace": { // the LDs' space (MiB), all RAID 5 on NL disks
                List<String> raids = new ArrayList<>(values(a, "-raidtype"));
                raids.addAll(values(a, "-raidtypevalues"));
                List<Map<String, String>> out = new ArrayList<>();
                boolean raid5 = raids.isEmpty() || raids.contains("5");
                for (Map<String, String> ld : nearline(a) && raid5 ? lds(a) : List.<Map<String, String>>of()) {
                    String cpg = array.tables.get("cpg").stream().filter(c -> c.get("id").equals(ld.get("cpgid")))
                            .map(c -> c.get("name")).findFirst().orElse("-");
                    out.add(Map.of("LDID", ld.get("id"), "LD_NAME", ld.get("name"), "CPGID", ld.get("cpgid"), "CPG_NAME",
                            cpg, "DISK_TYPE", "NL", "RAID_TYPE", "5", "OWNER", ld.getOrDefault("owner", "-"), "SET_SIZE",
                            ld.getOrDefault("setsize", "-"), "mib", String.valueOf(sizeMiB(ld.get("blocks"))), "used",
                            String.valueOf(sizeMiB(ld.get("usedblocks")))));
                }
                rows.addAll(grouped(a, out, times, (x, os) -> space(x, sum(os, "mib"), sum(os, "used"), sum(os, "mib"))));
                break;
            }
            case "getsrpdspace": { // the LDs' space spread evenly over all disks, in MiB; -capacity: total, used, free
                long used = lds().stream().mapToLong(l -> sizeMiB(l.get("blocks"))).sum() / array.tables.get("pd").size();
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> pd : nearline(a) ? pds : List.<Map<String, String>>of()) {
                    List<String> pos = StandInArray.parse(StandInArray.parse(pd.get("pos")).get(0));
                    out.add(Map.of("PDID", pd.get("id"), "CAGEID", pos.get(0), "MAG", pos.get(1), "DISK", pos.get(2),
                            "DISK_TYPE", "NL", "SPEED", StandInArray.parse(pd.get("inq")).get(0)));
                }
                rows.addAll(grouped(a, out, times, (x, os) -> a.flags.contains("-capacity")
                        ? space(x, used * os.size(), used * os.size(), StandInArray.DISK_MIB * os.size())
                        : filled("srpdspaceInd", Map.of(), "xitem", x, "normalusedok", String.valueOf(used * os.size()),
                                "normalavailclean", String.valueOf((StandInArray.DISK_MIB - used) * os.size()))));
                break;
            }
            case "getsrvvspace": // the volumes' space (MiB): reserved and used in full, raw as RAID 5 (3 data + 1 parity)
                rows.addAll(grouped(a, vvSpaces(a), times, (x, os) -> {
                    long usr = sum(os, "usr");
                    long snp = sum(os, "snp");
                    long adm = sum(os, "adm");
                    long total = usr + snp + adm;
                    return filled("srvvspaceInd", Map.of("userrawrsvd", String.valueOf(usr * 4 / 3), "snaprawrsvd",
                            String.valueOf(snp * 4 / 3), "adminrawrsvd", String.valueOf(adm * 4 / 3), "totalrawrsvd",
                            String.valueOf(total * 4 / 3), "userused", String.valueOf(usr), "userrsvd", String.valueOf(usr),
                            "snapused", String.valueOf(snp), "snaprsvd", String.valueOf(snp), "adminused", String.valueOf(adm),
                            "adminrsvd", String.valueOf(adm)), "xitem", x, "totalused", String.valueOf(total), "totalrsvd",
                            String.valueOf(total), "virtualsizemb", String.valueOf(sum(os, "virt")), "tdvvcount",
                            String.valueOf(sum(os, "tdvv")), "compactionratio",
                            num(usr == 0 ? 0 : sum(os, "virt") / (double) usr));
                }));
                break;
            case "getsrstatcmp": // each node: 100 + 10 reads a second per volume, 9 in 10 hit; half as many writes, half hit
            case "getsrstatcache": { // its flash cache: the misses hit in it as it fills
                List<String> ids = values(a, "-nodelist");
                ids.forEach(n -> nodes().stream().filter(x -> x.get("id").equals(n)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("node " + n + " does not exist")));
                long vvs = array.tables.get("vv").size();
                double fill = flashCache == null ? 0 : Math.min(100, (StandInArray.now()
                        - Long.parseLong(flashCache.get("created")) + 1) * 100.0 / Long.parseLong(flashCache.get("sizeMiB")));
                rows.addAll(grouped(a, nodes().stream().filter(n -> ids.isEmpty() || ids.contains(n.get("id")))
                        .map(n -> Map.of("NODE", n.get("id"))).toList(), times, (x, os) -> {
                            double reads = os.size() * (100 + 10 * vvs);
                            String free = String.valueOf(os.size() * Math.max(0, 65536 - 1024 * vvs));
                            String clean = String.valueOf(os.size() * 1024 * vvs);
                            return name.equals("getsrstatcmp") ? filled("srcmpInd", Map.of("readhitspsec", num(reads * 0.9),
                                    "readmisspsec", num(reads * 0.1), "readpsec", num(reads), "readhitpercent", "90",
                                    "writehitspsec", num(reads / 4), "writemisspsec", num(reads / 4), "writepsec",
                                    num(reads / 2), "writehitpercent", "50", "accesspsec", num(reads * 1.5)), "xitem", x,
                                    "pagefree", free, "pageclean", clean, "maxdirtypagesnl",
                                    String.valueOf(os.size() * 1024 * array.tables.get("pd").size()))
                                    : filled("srcacheInd", Map.of("readspersec", num(reads), "writespersec", num(reads / 2),
                                    "cmpreadhitpct", "90", "cmpwritehitpct", "50", "fmpreadhitpct", num(fill), "fmpusedpct",
                                    num(fill), "readbackiops", num(reads * 0.1 * fill / 100)), "xitem", x, "cmpqfree", free,
                                    "cmpqclean", clean);
                        }));
                break;
            }
            case "getsrstatqos": // the QoS rules' volumes at their rates; the I/Os over a rule's limit are rejected
                rows.addAll(grouped(a, qosRules(a), times, (x, os) -> {
                    Map<String, String> r = srStats(x, os.stream().flatMap(o -> StandInArray.parse(o.get("vvs")).stream())
                            .map(Long::parseLong).toList());
                    double rejected = os.stream().filter(o -> !o.get("iops").equals("0")).mapToDouble(o -> Math.max(0,
                            StandInArray.parse(o.get("vvs")).stream().mapToDouble(id -> 1.5 * rate(Long.parseLong(id)))
                                    .sum() - Long.parseLong(o.get("iops")))).sum();
                    return filled("srqosInd", r, "totaliorejected", num(rejected), "maxlimitiops",
                            String.valueOf(sum(os, "iops")), "maxlimitbandwidth", String.valueOf(sum(os, "bw")), "recordsperrow", String.valueOf(os.size()), "targetname", os.stream().map(o -> o.get("TARGET_NAME"))
                                    .collect(Collectors.joining(",")), "mingoaliops", String.valueOf(sum(os, "goaliops")),
                            "mingoalbandwidth", String.valueOf(sum(os, "goalbw")), "latency", r.get("svctimemstotal"),
                            "latencygoal", String.valueOf(sum(os, "latency")));
                }));
                break;
            default: { // getsrrgiodensity -cpgname <cpg>|-aocfgname <cfg>: the CPG's volumes by their space
                String cpg = a.opt("-cpgname").orElse(null);
                if (cpg != null) {
                    array.find("cpg", cpg);
                }
                for (Map<String, String> v : array.tables.get("vv")) {
                    if (cpg == null || StandInArray.word(cpg).equals(v.get("usr_cpg_name"))) {
                        long rate = rate(Long.parseLong(v.get("id"))) + mib(v) / 1024;
                        rows.add(braced(array.row("getregioniodensityinforecordInd", Map.of("xitem", v.get("name"),
                                "cpgname", v.getOrDefault("usr_cpg_name", "-"), "spacebytes", String.valueOf(mib(v) << 20),
                                "maxiorate", String.valueOf(rate * 2), "avgiorate", String.valueOf(rate), "miniorate",
                                String.valueOf(rate / 2)))));
                    }
                }
                break;
            }
        }
        return srAnswer(array, times, rows);
    }

    /**
     * A system reporter query over the objects it covers (each with its group-by columns and its rate, an id): one row
     * per group of -groupbycolumns (values joined by ':'), else one per sample over all; row makes a row of an xitem
     * from its objects' rates. Also for the other areas' queries (remote copy, file services).
     */
    static String srReport(final StandInArray array, final StandInArray.Args a,
            final java.util.function.Supplier<List<Map<String, String>>> objects,
            final java.util.function.BiFunction<String, List<Long>, String> row) {
        List<Long> times = srTimes(a);
        return srAnswer(array, times, grouped(a, objects.get(), times,
                (x, os) -> row.apply(x, os.stream().map(o -> Long.parseLong(o.get("rate"))).toList())));
    }

    /**
     * The begin of a query's window (-begintimeseconds), then its samples' times (-resolution) up to -endtimeseconds:
     * one at the end for -attimereport (its window begins there), one for the whole window for -summarydata.
     */
    private static List<Long> srTimes(final StandInArray.Args a) {
        String resolution = a.opt("-resolution").orElse("hourly");
        if (!STEPS.containsKey(resolution)) {
            throw new IllegalArgumentException("Invalid resolution " + resolution);
        }
        long end = a.opt("-endtimeseconds").map(Long::parseLong).orElse(StandInArray.now());
        long begin = a.opt("-begintimeseconds").map(Long::parseLong).orElse(end - STEPS.get(resolution));
        if (begin > end) {
            throw new IllegalArgumentException("Begin time is after end time");
        }
        if (a.flags.contains("-attimereport") || a.flags.contains("-summarydata")) { // one sample: at the end, or of all
            return new ArrayList<>(List.of(a.flags.contains("-attimereport") ? end : begin, end));
        }
        List<Long> times = new ArrayList<>(List.of(begin));
        for (long t = end; t > begin || times.size() == 1; t -= STEPS.get(resolution)) {
            times.add(1, t);
        }
        return times;
    }

    private static String srAnswer(final StandInArray array, final List<Long> times, final List<String> rows) {
        String infol = braced(braced("begintime " + times.get(0)) + " " + braced("endtime " + times.get(times.size() - 1)));
        return ok(braced(array.row("getsrInd", Map.of("infol", infol, "data", braced(String.join(" ", rows)),
                "count", String.valueOf(rows.size())))));
    }

    /** The disks of -systemdiskslist (ids), else of -disktypes, else all; of the -diskspeeds (RPM) given. */
    private List<Map<String, String>> disks(final StandInArray.Args a) {
        List<String> speeds = values(a, "-diskspeeds");
        List<Map<String, String>> pds = array.tables.get("pd").stream().filter(p -> speeds.isEmpty()
                || speeds.contains(StandInArray.parse(p.get("inq")).get(0))).collect(Collectors.toList());
        List<String> ids = values(a, "-systemdiskslist");
        for (String id : ids) {
            if (array.tables.get("pd").stream().noneMatch(p -> p.get("id").equals(id))) {
                throw new IllegalArgumentException("pd " + id + " does not exist");
            }
        }
        return ids.isEmpty() ? pds : pds.stream().filter(p -> ids.contains(p.get("id"))).collect(Collectors.toList());
    }

    /**
     * The objects a system reporter query covers (pd, ld, port, vlun, cpu), chosen by its filter options, each with
     * its group-by columns and its rate (an id: object n runs 10 + 7n reads a second).
     */
    private List<Map<String, String>> srObjects(final String kind, final StandInArray.Args a) {
        List<Map<String, String>> out = new ArrayList<>();
        List<String> nodes = values(a, "-nodelist");
        switch (kind) {
            case "pd": // -systemdiskslist <id> ... -diskspeeds <rpm> ...: those disks
                for (Map<String, String> pd : disks(a)) {
                    out.add(Map.of("rate", pd.get("id"), "PDID", pd.get("id")));
                }
                break;
            case "ld": // -ldfilterlist <ld> ... -cpgfilterlist <cpg> ... -nodelist <n> ...: by owner node
                for (Map<String, String> ld : lds(a)) {
                    if (nodes.isEmpty() || nodes.contains(ld.get("owner"))) {
                        out.add(Map.of("rate", ld.get("id"), "LDID", ld.get("id"), "LD_NAME", ld.get("name"), "NODE",
                                ld.get("owner")));
                    }
                }
                break;
            case "port": // -porttypesfilter <host|peer|rcfc|rcip|iscsi ...> -portfilters <n:s:p> ...
                List<String> kinds = values(a, "-porttypesfilter");
                List<String> positions = values(a, "-portfilters").stream().map(StandInStatistics::lpid).toList();
                positions.forEach(lpid -> array.find("port", lpid));
                for (Map<String, String> p : array.tables.get("port")) {
                    String type = Map.of("1", "host", "3", "rcfc", "4", "peer").getOrDefault(p.getOrDefault("configmode", "-"), "free");
                    type = "2".equals(p.get("type")) ? "iscsi" : "3".equals(p.get("type")) ? "rcip" : type;
                    long[] nsp = position(p.get("lpid"));
                    if ((kinds.isEmpty() || kinds.contains(type)) && (positions.isEmpty() || positions.contains(lpid(p.get("lpid"))))) {
                        out.add(Map.of("rate", String.valueOf(portNumber(p)), "PORT_N", String.valueOf(nsp[0]), "PORT_S",
                                String.valueOf(nsp[1]), "PORT_P", String.valueOf(nsp[2]), "PORT_TYPE", type));
                    }
                }
                break;
            case "vlun": // -vvfilterlist -hostfilterlist -lunfilterlist -portfilterlist -vvsetfilterlist -hostsetfilterlist
                // -vmfilterlist (its VMs' VVols)
                unserved(a, "-vmhostfilterlist", "-vvolscfilterlist");
                List<String> vvs = names(a, "-vvfilterlist", "vv", null);
                List<String> hosts = names(a, "-hostfilterlist", "host", null);
                vvs.addAll(names(a, "-vvsetfilterlist", "vv", vvs));
                hosts.addAll(names(a, "-hostsetfilterlist", "host", hosts));
                List<String> luns = values(a, "-lunfilterlist");
                List<String> ports = values(a, "-portfilterlist").stream().map(StandInStatistics::lpid).toList();
                List<String> vmVvols = vmVvols(a);
                for (Map<String, String> v : array.tables.get("vlun")) {
                    if ((vvs.isEmpty() || vvs.contains(v.get("vname"))) && (hosts.isEmpty() || hosts.contains(v.get("hname")))
                            && (vmVvols == null || vmVvols.contains(v.get("vname")))
                            && (luns.isEmpty() || luns.contains(v.get("lun"))) && (ports.isEmpty() || ports.contains(lpid(v.get("port"))))) {
                        long[] nsp = position(v.get("port"));
                        Map<String, String> r = new HashMap<>(Map.of("rate", v.get("lun"), "VV_NAME", v.get("vname"),
                                "HOST_NAME", v.get("hname"), "LUN", v.get("lun")));
                        for (int i = 0; nsp != null && i < 3; i++) {
                            r.put(List.of("PORT_N", "PORT_S", "PORT_P").get(i), String.valueOf(nsp[i]));
                        }
                        out.add(r);
                    }
                }
                break;
            default: // cpu: -nodelist <n> ...: one CPU a node
                for (Map<String, String> n : nodes()) {
                    if (nodes.isEmpty() || nodes.contains(n.get("id"))) {
                        out.add(Map.of("rate", n.get("id"), "NODE", n.get("id"), "CPU", "0"));
                    }
                }
                break;
        }
        return out;
    }

    /** Refuses the options the stand-in does not play (VM hosts, VVol containers and states, forecasts, comparing). */
    private void unserved(final StandInArray.Args a, final String... options) {
        for (String o : options) {
            if (a.flags.contains(o) && !flags().contains(o)) {
                throw new IllegalArgumentException("Option " + o + " needs a value");
            }
            if (a.words.contains(o)) {
                throw new IllegalArgumentException(o + " is not served by the stand-in");
            }
        }
    }

    /**
     * Rows over objects (each with its group-by column values): one per group of -groupbycolumns (values joined by
     * ':'), else one per sample (times after the window's begin, see srTimes) over them all.
     */
    private static List<String> grouped(final StandInArray.Args a, final List<Map<String, String>> objects,
            final List<Long> times, final java.util.function.BiFunction<String, List<Map<String, String>>, String> row) {
        List<String> columns = values(a, "-groupbycolumns");
        Map<String, List<Map<String, String>>> groups = new java.util.LinkedHashMap<>();
        for (Map<String, String> o : objects) {
            List<String> key = new ArrayList<>();
            for (String column : columns) {
                if (!o.containsKey(column)) {
                    throw new IllegalArgumentException("Invalid group-by column " + column);
                }
                key.add(o.get(column));
            }
            groups.computeIfAbsent(String.join(":", key), k -> new ArrayList<>()).add(o);
        }
        return columns.isEmpty() ? times.subList(1, times.size()).stream().map(t -> row.apply(String.valueOf(t), objects)).toList()
                : groups.entrySet().stream().map(g -> row.apply(g.getKey(), g.getValue())).toList();
    }

    private static long sum(final List<Map<String, String>> objects, final String field) {
        return objects.stream().mapToLong(o -> Long.parseLong(o.get(field))).sum();
    }

    /** A row of an interface: the values given (a map, then pairs), 0 in every other field. */
    private String filled(final String ifc, final Map<String, String> values, final String... pairs) {
        Map<String, String> r = new HashMap<>();
        array.interfaces.get(ifc).keySet().forEach(f -> r.put(f, "0"));
        r.putAll(values);
        for (int i = 0; i < pairs.length; i += 2) {
            r.put(pairs[i], pairs[i + 1]);
        }
        return braced(array.row(ifc, r));
    }

    /** A space row (MiB): all user space. */
    private String space(final String xitem, final long user, final long used, final long total) {
        return filled("srspaceInd", Map.of(), "xitem", xitem, "user", String.valueOf(user), "userused", String.valueOf(used),
                "total", String.valueOf(total), "totalused", String.valueOf(used), "totalfree", String.valueOf(total - used));
    }

    /** Whether the stand-in's disks (all NL) are of the -disktype given (FC, NL, SSD; any when none is given). */
    private static boolean nearline(final StandInArray.Args a) {
        List<String> types = values(a, "-disktype");
        types.stream().filter(t -> !Set.of("FC", "NL", "SSD").contains(t)).findFirst().ifPresent(t -> {
            throw new IllegalArgumentException("Invalid disk type " + t);
        });
        return types.isEmpty() || types.contains("NL");
    }

    /**
     * The volumes of -vvfilterlist and -vvsetfilterlist (their members), -vmfilterlist (their VVols), -usrcpgfilterlist,
     * -snapcpgfilterlist, -provtypefilterlist (full, tpvv, tdvv, …) and -compression (Yes, No, NA), each with its
     * group-by columns and space (MiB).
     */
    private List<Map<String, String>> vvSpaces(final StandInArray.Args a) {
        unserved(a, "-vmhostfilterlist", "-vvolscfilterlist", "-vvolstate");
        List<String> vvs = names(a, "-vvfilterlist", "vv", null);
        List<String> vmVvols = vmVvols(a);
        vvs.addAll(names(a, "-vvsetfilterlist", "vv", vvs));
        List<String> usr = names(a, "-usrcpgfilterlist", "cpg", null);
        List<String> snp = names(a, "-snapcpgfilterlist", "cpg", null);
        List<String> prov = values(a, "-provtypefilterlist").stream().flatMap(t -> List.of(t.split(",")).stream()).toList();
        String compression = a.opt("-compression").orElse(null);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> v : array.tables.get("vv")) {
            String type = Map.of("2", "tpvv", "6", "tdvv").getOrDefault(v.get("tptype"), "full");
            String compr = "yes".equals(v.get("isTpvvCompr")) ? "Yes" : type.equals("full") ? "NA" : "No";
            if ((vvs.isEmpty() || vvs.contains(v.get("name"))) && (usr.isEmpty() || usr.contains(v.get("usr_cpg_name")))
                    && (snp.isEmpty() || snp.contains(v.get("snp_cpg_name"))) && (prov.isEmpty() || prov.contains(type))
                    && (compression == null || compression.equals(compr))
                    && (vmVvols == null || vmVvols.contains(v.get("name")))) {
                Map<String, String> o = new HashMap<>(Map.of("VV_NAME", v.get("name"), "VVID", v.get("id"), "WWN",
                        v.get("wwn"), "USR_CPG_NAME", v.get("usr_cpg_name"), "SNP_CPG_NAME", v.get("snp_cpg_name"),
                        "PROV_TYPE", type, "DOM_NAME", v.get("domain"), "COMPR", compr, "usr", String.valueOf(mib(v)),
                        "virt", String.valueOf(sizeMiB(v.get("virtualsz")))));
                o.putAll(Map.of("snp", String.valueOf(sizeMiB(v.get("snapsz"))), "adm", String.valueOf(sizeMiB(v.get("admsz"))),
                        "tdvv", "1".equals(v.get("tdvv")) ? "1" : "0"));
                out.add(o);
            }
        }
        return out;
    }

    /**
     * The QoS rules of -vvsetnamefilterlist, -domainnamefilterlist and -systemnamefilterlist (all when none is given),
     * and with -allothersflag the system's rule for all others: each with its group-by columns, limits and goals
     * (0: none) and the ids of the volumes it covers (a set's members, a domain's, the system's: those no other
     * rule covers).
     */
    private List<Map<String, String>> qosRules(final StandInArray.Args a) {
        Map<String, List<String>> named = Map.of("vvset", values(a, "-vvsetnamefilterlist"), "domain",
                values(a, "-domainnamefilterlist"), "sys", values(a, "-systemnamefilterlist"));
        named.get("vvset").forEach(n -> array.find("vvset", n));
        named.get("domain").forEach(n -> array.find("domain", n));
        boolean all = named.values().stream().allMatch(List::isEmpty);
        List<Map<String, String>> rules = new ArrayList<>();
        Map<String, String> others = Map.of("name", "all_others", "targettype", "2"); // no limit unless set
        for (Map<String, String> q : array.tables.get("qos")) {
            String type = StandInProvisioning.QOS_TARGETS.get(Integer.parseInt(q.get("targettype")) - 1);
            others = type.equals("sys") && q.get("name").equals("all_others") ? q : others;
            if (all || named.get(type).contains(q.get("name"))) {
                rules.add(q);
            }
        }
        for (String n : named.get("sys")) {
            if (rules.stream().noneMatch(q -> q.get("targettype").equals("2") && q.get("name").equals(n))) {
                throw new IllegalArgumentException("No QoS rule for sys " + n);
            }
        }
        if (a.flags.contains("-allothersflag") && !rules.contains(others)) {
            rules.add(others);
        }
        List<String> covered = new ArrayList<>(); // by the sets' and domains' rules
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> q : rules) {
            String type = StandInProvisioning.QOS_TARGETS.get(Integer.parseInt(q.get("targettype")) - 1);
            List<String> members = type.equals("vvset") ? StandInArray.members(array.find("vvset", q.get("name"))) : List.of();
            List<String> vvs = array.tables.get("vv").stream().filter(v -> type.equals("vvset") ? members.contains(v.get("name"))
                    : type.equals("domain") ? v.get("domain").equals(q.get("name")) : false).map(v -> v.get("id")).toList();
            covered.addAll(vvs);
            Map<String, String> o = new HashMap<>(Map.of("TARGET_TYPE", type, "TARGET_NAME", q.get("name"), "vvs",
                    String.join(" ", vvs)));
            o.putAll(Map.of("IOPS_LIMIT", q.getOrDefault("maxlimitiops", "-"), "BW_LIMIT_KBPS",
                    q.getOrDefault("maxlimitbandwidth", "-")));
            for (String[] f : new String[][] {{"iops", "maxlimitiops"}, {"bw", "maxlimitbandwidth"},
                    {"goaliops", "mingoaliops"}, {"goalbw", "mingoalbandwidth"}, {"latency", "latencygoal"}}) {
                o.put(f[0], q.getOrDefault(f[1], "-").matches("\\d+") ? q.get(f[1]) : "0");
            }
            out.add(o);
        }
        for (Map<String, String> o : out) { // the system's rule: the volumes no other rule covers
            if (o.get("TARGET_TYPE").equals("sys")) {
                o.put("vvs", array.tables.get("vv").stream().map(v -> v.get("id")).filter(id -> !covered.contains(id))
                        .collect(Collectors.joining(" ")));
            }
        }
        return out;
    }

    /** The names an option lists (each must exist), or a set option's members (added to those already named). */
    private List<String> names(final StandInArray.Args a, final String option, final String table, final List<String> named) {
        List<String> out = new ArrayList<>();
        for (String name : values(a, option)) {
            Map<String, String> r = array.find(named == null ? table : table + "set", name);
            out.addAll(named == null ? List.of(r.get("name")) : StandInArray.members(r));
        }
        return out;
    }

    /** The VVols of the VMs -vmfilterlist names (each quoted: 'vm'; each must exist), null when it is not given. */
    private List<String> vmVvols(final StandInArray.Args a) {
        if (!a.words.contains("-vmfilterlist")) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (String vm : values(a, "-vmfilterlist")) {
            out.addAll(StandInArray.parse(array.find("vvolvm", vm.replaceAll("^'(.*)'$", "$1")).get("vvols")).stream()
                    .map(StandInArray::word).toList());
        }
        return out;
    }

    /** The values of an option that takes a list: the words after it up to the next option. */
    static List<String> values(final StandInArray.Args a, final String option) {
        List<String> out = new ArrayList<>();
        for (int i = a.words.indexOf(option) + 1; i > 0 && i < a.words.size() && !a.words.get(i).startsWith("-"); i++) {
            out.add(a.words.get(i));
        }
        return out;
    }

    /** One system reporter row over the objects given: their rates add up, object n at 10 + 7n reads a second. */
    static String srRow(final StandInArray array, final String command, final String xitem, final List<Long> ids) {
        if (command.equals("getsrstatcpu")) { // a node is busy by a tenth of its I/Os, a quarter of that waiting
            double busy = Math.min(100, ids.stream().mapToDouble(id -> rate(id) * 1.5).sum() / 10);
            return cpuRow(array, xitem, busy);
        }
        if (command.startsWith("getsrstat")) {
            return braced(array.row("srstatsInd", srStats(xitem, ids)));
        }
        double read = ids.stream().mapToDouble(StandInStatistics::rate).sum();
        double write = read / 2;
        double total = read + write;
        // histogram: the I/Os by service time (32 buckets: half in the 9th, a quarter in the 10th, an eighth in each
        // of the next two) and by size (16 buckets: each object's I/Os in its own, from its id)
        return braced(array.row("srhistInd", Map.of("xitem", xitem, "timeread", braced(times(read)),
                "timewrite", braced(times(write)), "timetotal", braced(times(total)),
                "sizekbread", braced(sizes(ids, 1)), "sizekbwrite", braced(sizes(ids, 0.5)),
                "sizekbtotal", braced(sizes(ids, 1.5)))));
    }

    /** The reads a second of object n of a system reporter query (a disk, LD, port, volume, ...): 10 + 7n. */
    static long rate(final long id) {
        return 10 + 7 * id;
    }

    /** A CPU row (srcpuInd) of a CPU busy by the percent given, a quarter of that waiting for I/O. */
    static String cpuRow(final StandInArray array, final String xitem, final double busy) {
        return braced(array.row("srcpuInd", Map.of("xitem", xitem, "usagepct", num(busy), "iowaitpct", num(busy / 4),
                "idlepct", num(100 - busy))));
    }

    /** The statistics fields of a system reporter row over the objects given (see srRow). */
    private static Map<String, String> srStats(final String xitem, final List<Long> ids) {
        double read = 0;
        double write = 0;
        double kib = 0;
        for (long id : ids) {
            read += rate(id);
            write += rate(id) / 2.0;
            kib += (4L << (id % 4)) * rate(id) * 1.5;
        }
        double total = read + write;
        double size = total == 0 ? 0 : kib / total;
        Map<String, String> r = new HashMap<>(Map.of("xitem", xitem, "iopsread", num(read), "iopswrite", num(write),
                "iopstotal", num(total), "iokbpsread", num(read * size), "iokbpswrite", num(write * size),
                "iokbpstotal", num(kib), "svctimemsread", num(2), "svctimemswrite", num(3)));
        r.putAll(Map.of("svctimemstotal", num(total == 0 ? 0 : (2 * read + 3 * write) / total), "iosizekbread",
                num(size), "iosizekbwrite", num(size), "iosizekbtotal", num(size), "totalqlen", num(ids.size()),
                "avgbusypercent", num(Math.min(100, total / 10))));
        return r;
    }

    private static String times(final double ios) {
        double[] buckets = new double[32];
        buckets[8] = ios / 2;
        buckets[9] = ios / 4;
        buckets[10] = ios / 8;
        buckets[11] = ios / 8;
        return java.util.Arrays.stream(buckets).mapToObj(StandInStatistics::num).collect(Collectors.joining(" "));
    }

    /** I/Os per size bucket: object n's fall in bucket 3 + n % 4 (4 to 32 KiB). */
    private static String sizes(final List<Long> ids, final double share) {
        double[] buckets = new double[16];
        for (long id : ids) {
            buckets[3 + (int) (id % 4)] += rate(id) * share;
        }
        return java.util.Arrays.stream(buckets).mapToObj(StandInStatistics::num).collect(Collectors.joining(" "));
    }

    static String num(final double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    // ---------------------------------------------------------------- flash cache

    /** The largest flash cache: 384 GiB for each node (none with fewer than two nodes). */
    private long maxFlashCacheMiB() {
        return nodes().size() < 2 ? 0 : nodes().size() * 384L * 1024;
    }

    /** createflashcache -mode <SIMULATION|STANDARD> -sizeinmib <n> -devicetype <t> -raid <RAID0|RAID1> */
    private String createFlashCache(final StandInArray.Args a) {
        if (flashCache != null) {
            return "1 " + braced("A flash cache already exists");
        }
        if (nodes().size() < 2) {
            return "1 " + braced("A flash cache needs at least two nodes");
        }
        String mode = a.opt("-mode").orElse("STANDARD");
        long mib = Long.parseLong(a.opt("-sizeinmib").orElseThrow(() -> new IllegalArgumentException("createflashcache: -sizeinmib missing")));
        if (mib < 64 * 1024 || mib % (16 * 1024) != 0 || mib > maxFlashCacheMiB()) {
            return "1 " + braced("Flash cache size " + mib + " MiB: it must be a multiple of 16 GiB from 64 GiB to "
                    + maxFlashCacheMiB() / 1024 + " GiB");
        }
        if (!Set.of("SIMULATION", "STANDARD").contains(mode)) {
            return "1 " + braced("Invalid mode " + mode);
        }
        if (mode.equals("STANDARD")) { // a real cache needs solid-state disks; the stand-in's are all NL
            return "1 " + braced("Not enough SSD disks for a flash cache");
        }
        flashCache = new HashMap<>(Map.of("sizeMiB", String.valueOf(mib), "mode", mode, "created",
                String.valueOf(StandInArray.now())));
        return ok("");
    }

    private String setFlashCache(final StandInArray.Args a) {
        StandInArray.need(a.positional, 3, "setflashcache");
        String sub = a.positional.get(0);
        if (!Set.of("enable", "disable", "clear").contains(sub)) {
            return "1 " + braced("setflashcache: unknown subcommand " + sub);
        }
        String policy = sub.equals("enable") ? "enabled" : sub.equals("disable") ? "disabled" : "none";
        List<String> refs = a.positional.subList(1, a.positional.size());
        if (refs.size() % 2 != 0 || refs.size() / 2 != Integer.parseInt(a.opt("-count").orElse("0"))) {
            return "1 " + braced("setflashcache: -count does not match the objects given");
        }
        for (int i = 0; i < refs.size(); i += 2) { // check all before changing any
            if (!refs.get(i).equals("sys") && !refs.get(i).equals("vvset")) {
                return "1 " + braced("setflashcache: unknown object kind " + refs.get(i));
            }
            if (refs.get(i).equals("vvset")) {
                array.find("vvset", refs.get(i + 1));
            }
        }
        for (int i = 0; i < refs.size(); i += 2) {
            if (refs.get(i).equals("sys")) {
                sysPolicy = policy;
            } else if (policy.equals("none")) {
                setPolicies.remove(refs.get(i + 1));
            } else {
                setPolicies.put(refs.get(i + 1), policy);
            }
        }
        return ok("");
    }

    /** The flash cache's state: its size split over the nodes, filled by a MiB a second since it was made. */
    private String flashCacheState() {
        Map<String, String> r = new HashMap<>(Map.of("id", "0", "name", "flashcache", "domain", "-", "policy", sysPolicy));
        long blocks = flashCache == null ? 0 : Long.parseLong(flashCache.get("sizeMiB")) * 2048;
        long used = flashCache == null ? 0
                : Math.min(blocks, (StandInArray.now() - Long.parseLong(flashCache.get("created")) + 1) * 2048);
        String mode = flashCache != null && flashCache.get("mode").equals("SIMULATION") ? "SIM" : "REAL";
        r.put("status", flashCache == null ? "none" : "normal");
        r.put("simulation", mode.equals("SIM") ? "1" : "0");
        r.put("sizeinblocks", String.valueOf(blocks));
        r.put("usedinblocks", String.valueOf(used));
        List<Map<String, String>> nodes = flashCache == null ? List.of() : nodes();
        r.put("nodes", braced(nodes.stream().map(n -> braced(n.get("id") + " normal " + mode + " "
                + blocks / nodes.size() + " " + used / nodes.size())).collect(Collectors.joining(" "))));
        r.put("vvs", "{}");
        setPolicies.keySet().removeIf(set -> array.tables.get("vvset").stream() // a set removed takes its policy along
                .noneMatch(s -> s.get("name").equals(StandInArray.word(set))));
        r.put("vvsets", braced(setPolicies.entrySet().stream().map(e -> braced(array.find("vvset", e.getKey()).get("id")
                + " " + StandInArray.word(e.getKey()) + " " + e.getValue())).collect(Collectors.joining(" "))));
        return array.row("getflashcacheInd", r);
    }

    private static String ok(final String data) {
        return StandInArray.ok(data);
    }

    private static String braced(final String text) {
        return StandInArray.braced(text);
    }
}
