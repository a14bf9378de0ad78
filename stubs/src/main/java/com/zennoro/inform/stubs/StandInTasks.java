/*
 * StandInTasks: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's task, schedule and event log commands, played from what the stand-in holds: schedules
 * (createsched, setsched, removesched, pausesched, resumesched, getsched; a schedule that is due runs its command (as
 * starttask does) as a task of kind scheduled_task or system_task named after it, when tasks or schedules are next
 * read, and its next run is computed from its recurrence, a run-once one is gone after it; createsched predictburst
 * tells whether a recurrence falls on a minute that BURST schedules already run in), tasks (a command run with starttask -command is a task done at once; each task is of
 * the kind, task_type, of the command it ran; gettask <id>, settask, removetask take tasks by id) and the event log
 * (geteventlog), read from the events the stand-in logs.
 */
package com.zennoro.inform.stubs;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInTasks extends StandInArea {

    /** The fields of one event the stand-in logged (see StandInArray.logEvent). */
    private static final Pattern EVENT = Pattern.compile("<Class>evt_class_(\\w+)</Class><Time>(\\d+)</Time>"
            + "<PrimaryComp><CompType>comp_(\\w+)</CompType><CompId>([^<]*)</CompId><CompName>([^<]*)</CompName>");

    /** What each class of change did to its object, as the event's type and message read it. */
    private static final Map<String, String[]> CHANGES = Map.of(
            "config_add", new String[] {"Object created", "created"},
            "config_del", new String[] {"Object removed", "removed"},
            "config_mod", new String[] {"Object changed", "changed"},
            "alert", new String[] {"Alert", "raised"});

    /** The kinds of task (task_type) by id: the commands that run as one of a kind of their own, the others run as background_command. */
    private static final String KINDS = "{1 {Background Command} background_command} {2 {Compact CPG} compact_cpg}"
            + " {3 {Tune Copy Space} tune_sd} {4 {Tune Volume} tune_vv} {5 {Restart Volume Tune} tune_vv_restart}"
            + " {6 {Roll Back Volume Tune} tune_vv_rollback} {7 {Physical Copy} vv_copy}"
            + " {8 {Snapshot Space Accounting} snapspace_accounting} {9 {Import Virtual Volume} import_vv}"
            + " {10 {Dedup Dry Run} dedup_dryrun} {11 {Compression Dry Run} compr_dryrun}"
            + " {16 {Scheduled Task} scheduled_task} {17 {System Task} system_task}";

    /** The kind (its short name) that each command runs as, when not a background command. */
    private static final Map<String, String> KIND_OF = Map.of("updatesnapspace", "snapspace_accounting",
            "createvvcopy", "vv_copy", "importvv", "import_vv", "tunevv usr_cpg", "tune_vv", "tunevv snp_cpg",
            "tune_sd", "tunevv restart", "tune_vv_restart", "tunevv rollback", "tune_vv_rollback",
            "checkvv -dedup_dryrun", "dedup_dryrun", "checkvv -compr_dryrun", "compr_dryrun");

    /** Schedules running in the same minute that make a burst (createsched predictburst). */
    static final int BURST = 4;

    StandInTasks(final StandInArray array) {
        super(array);
    }

    @Override
    String interfaces() {
        return """
            getschedInd: id name domain command createuser system alert nextrun objecttype paused recurrence[minute/hour/dayofmonth/month/dayofweek]
            geteventlogtopInd: nomoreevents token fnum prstate evlist
            gettaskInd: type ddr
            getalltaskdetailsInd: id name domain totalvvsize estimatedvvsize taskdetails tasktype estimatedcompressionratio
            getscheduleburstpredictInd: id name domain burstdetected bursttime recmaxmurst recmaxburstwin
            """;
    }

    @Override
    String xlat(final String list) {
        return list.equals("task_type") ? KINDS : null;
    }

    /** The id of the kind (KINDS) a command runs as: "tunevv usr_cpg" ..., else a background command. */
    static String kind(final String command) {
        return kindBy(2, KIND_OF.getOrDefault(command, "background_command")).get(0);
    }

    /** The entry {id longDescr shortDescr} of KINDS whose element at the index is the value. */
    private static List<String> kindBy(final int index, final String value) {
        return StandInArray.parse(KINDS).stream().map(StandInArray::parse).filter(k -> k.get(index).equals(value))
                .findFirst().get();
    }

    @Override
    void seed() {
        array.tables.put("sched", new ArrayList<>());
    }

    @Override
    Set<String> flags() {
        return Set.of("-noalert", "-runonce", "-svc", "-internal");
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        switch (name) {
            case "getsched":
                runDue();
                return StandInArray.ok(array.rows("sched", "getschedInd"));
            case "createsched": // createsched -command {<cmd>} -recurrence {m h dom mon dow} [-noalert] [-runonce] <name>
                return createSchedule(session, a);
            case "removesched": // removesched [-f] <name> ...
                StandInArray.need(a.positional, 1, name);
                for (String sched : a.positional) {
                    Map<String, String> r = array.find("sched", sched);
                    array.tables.get("sched").remove(r);
                    array.logEvent("config_del", "sched", r);
                }
                return StandInArray.ok("");
            case "setsched": // setsched [-name <new name>] [-recurrence {m h dom mon dow}] [-noalert] <name>
                return setSchedule(a);
            case "pausesched": // pausesched|resumesched all|<name>
            case "resumesched":
                StandInArray.need(a.positional, 1, name);
                String paused = name.equals("pausesched") ? "1" : "0";
                List<Map<String, String>> scheds = a.positional.get(0).equals("all") ? array.tables.get("sched")
                        : List.of(array.find("sched", a.positional.get(0)));
                for (Map<String, String> r : scheds) {
                    if (!r.get("paused").equals(paused)) {
                        r.put("paused", paused);
                        array.logEvent("config_mod", "sched", r);
                    }
                }
                return StandInArray.ok("");
            case "geteventlog": // geteventlog [-svc -internal] [-sec <n> | -startt <secs> [-endt <secs>]] -tok ...
                return eventLog(a);
            case "starttask": // starttask -command {<command>} [-display {<command as shown>}] (else StandInUpgrade)
                return a.opt("-command").isEmpty() ? null : startTask(session, a);
            case "gettask": // gettask <id> -d: that task's fields, unwrapped, with its kind by name; else the list
                runDue();
                if (a.positional.isEmpty()) {
                    return null;
                }
                Map<String, String> t = new HashMap<>(array.task(a.positional.get(0)));
                t.put("type", kindBy(0, t.get("typeInt")).get(2));
                return StandInArray.ok(array.row("gettaskInd", t));
            case "settask": // settask -xlattype <taskpriority> -i <id>: the task's priority
                String priority = a.opt("-xlattype").orElseThrow(() -> new IllegalArgumentException("settask: -xlattype missing"));
                if (!StandInArray.parse(StandInProvisioning.PRIORITIES).stream().anyMatch(p -> p.endsWith(" " + priority))) {
                    return "1 " + StandInArray.braced("settask: invalid priority " + priority);
                }
                Map<String, String> set = array.task(a.opt("-i").orElseThrow(() -> new IllegalArgumentException("settask: -i missing")));
                set.put("priority", priority);
                array.logEvent("config_mod", "task", set);
                return StandInArray.ok("");
            case "removetask": // removetask [-f] -alltasks | <id> ...: tasks that are done
                List<Map<String, String>> gone = a.flags.contains("-alltasks") ? array.tables.get("task").stream()
                        .filter(r -> !r.get("done").equals("0")).toList()
                        : a.positional.stream().map(array::task).toList();
                if (gone.stream().anyMatch(r -> r.get("done").equals("0"))) {
                    return "1 " + StandInArray.braced("An active task cannot be removed");
                }
                gone.forEach(r -> {
                    array.tables.get("task").remove(r);
                    array.logEvent("config_del", "task", r);
                });
                return StandInArray.ok("");
            default:
                return null;
        }
    }

    /**
     * starttask -command: runs the command (a schedulable one; the objects it names must exist) as a task, named
     * after it and of its kind, done at once; its detail names the command as -display shows it. Answers its id.
     */
    private String startTask(final StandInArray.Session session, final StandInArray.Args a) {
        List<String> words = StandInArray.words(a.opt("-command").get()); // the command may come braced
        if (words.isEmpty() || !StandInArray.COMMANDS.contains(words.get(0))) {
            return "1 " + StandInArray.braced("starttask: cannot run " + a.opt("-command").get());
        }
        StandInArray.Args run = new StandInArray.Args(words.subList(1, words.size()), Set.of("-dryrun", "-dr", "-tunenodechunklets"));
        run.opt("-cpgs").ifPresent(c -> List.of(c.split(",")).forEach(cpg -> array.find("cpg", cpg)));
        String refused = words.get(0).equals("startao") ? startAo(words) : StandInArray.ok("");
        if (refused.startsWith("1")) {
            return refused;
        }
        String shown = String.join(" ", StandInArray.parse(a.opt("-display").orElse(a.opt("-command").get())));
        Map<String, String> t = done(array, words.get(0), words.get(0), session.user,
                "Executing \"" + shown + "\" completed");
        return StandInArray.ok(StandInArray.braced(t.get("id")));
    }

    /** startao [options] <AO configuration>, run as a task (starttask, a due schedule): its configuration must exist. */
    private String startAo(final List<String> words) {
        List<String> p = new StandInArray.Args(words.subList(1, words.size()), Set.of("-dryrun")).positional;
        String cfg = p.isEmpty() ? "" : p.get(p.size() - 1);
        return array.tables.get("aocfg").stream().anyMatch(c -> c.get("name").equals(StandInArray.word(cfg)))
                ? StandInArray.ok("") : "1 " + StandInArray.braced("aocfg " + cfg + " does not exist");
    }

    /** Starts and ends a task (the stand-in does its work at once) of the command's kind, on what it names. */
    static Map<String, String> done(final StandInArray array, final String command, final String name,
            final String user, final String detail) {
        Map<String, String> t = array.startTask(command, user);
        t.putAll(Map.of("name", StandInArray.word(name), "detail", StandInArray.word(detail), "done", "1", "step", "1",
                "finish_timeSecs", String.valueOf(StandInArray.now())));
        array.logEvent("config_mod", "task", t);
        return t;
    }

    /**
     * Runs the schedules that are due (not paused, their next run passed), each its command, as a task of kind
     * scheduled_task (system_task for a system schedule) named after it, failed when the command is refused (startao
     * run as starttask runs it); each then waits for its next run, a run-once schedule is done and gone.
     */
    private void runDue() {
        for (Map<String, String> r : new ArrayList<>(array.tables.get("sched"))) {
            if (r.get("paused").equals("0") && Long.parseLong(r.get("nextrun")) <= StandInArray.now()) {
                String command = StandInArray.parse(r.get("command")).get(0);
                String answer = command.startsWith("startao ") ? startAo(StandInArray.words(command))
                        : array.execute(r.get("command"));
                Map<String, String> t = done(array, StandInArray.parse(command).get(0), r.get("name"), r.get("createuser"),
                        "Executing \"" + command + "\" " + (answer.startsWith("0") ? "completed" : "failed: " + answer));
                t.putAll(Map.of("typeInt", kindBy(2, r.get("system").equals("1") ? "system_task" : "scheduled_task").get(0),
                        "errid", answer.startsWith("0") ? "0" : "1"));
                r.put("nextrun", nextRun(StandInArray.parse(r.get("recurrence")).get(0)));
                if (r.get("runonce").equals("1")) {
                    array.tables.get("sched").remove(r);
                    array.logEvent("config_del", "sched", r);
                }
            }
        }
    }

    private String createSchedule(final StandInArray.Session session, final StandInArray.Args a) {
        StandInArray.need(a.positional, 1, "createsched");
        String sched = a.positional.get(a.positional.size() - 1);
        if (a.positional.get(0).equals("predictburst")) { // predictburst [-noalert] [-runonce] -recurrence {...} <name>
            return predictBurst(a, sched);
        }
        String command = a.opt("-command")
                .orElseThrow(() -> new IllegalArgumentException("createsched: -command missing"));
        String recurrence = a.opt("-recurrence")
                .orElseThrow(() -> new IllegalArgumentException("createsched: -recurrence missing"));
        List<String> words = StandInArray.parse(command);
        if (words.isEmpty() || !StandInArray.COMMANDS.contains(words.get(0))) {
            return "1 " + StandInArray.braced("Command cannot be scheduled: " + command);
        }
        if (array.tables.get("sched").stream().anyMatch(r -> r.get("name").equals(StandInArray.word(sched)))) {
            return "1 " + StandInArray.braced("Schedule " + sched + " already exists");
        }
        array.add("sched", "name", StandInArray.word(sched), "command", StandInArray.word(command), "createuser",
                StandInArray.word(session.user), "system", "0", "alert", a.flags.contains("-noalert") ? "0" : "1",
                "nextrun", nextRun(recurrence), "objecttype", "SYSTEM", "paused", "0", "recurrence",
                StandInArray.braced(recurrence.trim()), "runonce", a.flags.contains("-runonce") ? "1" : "0");
        List<Map<String, String>> scheds = array.tables.get("sched");
        array.logEvent("config_add", "sched", scheds.get(scheds.size() - 1));
        return StandInArray.ok("");
    }

    /**
     * Whether the schedule's next run (a run-once schedule or one with alerts runs at the same minute) falls on a
     * minute that BURST held schedules, other than one of its name, already run in.
     */
    private String predictBurst(final StandInArray.Args a, final String sched) {
        String next = nextRun(a.opt("-recurrence")
                .orElseThrow(() -> new IllegalArgumentException("createsched: -recurrence missing")));
        long same = array.tables.get("sched").stream().filter(r -> r.get("nextrun").equals(next)
                && r.get("paused").equals("0") && !r.get("name").equals(StandInArray.word(sched))).count();
        return StandInArray.ok(StandInArray.braced(array.row("getscheduleburstpredictInd", Map.of("name",
                StandInArray.word(sched), "burstdetected", same >= BURST ? "Y" : "N", "bursttime", next,
                "recmaxmurst", String.valueOf(BURST - 1), "recmaxburstwin", "1"))));
    }

    private String setSchedule(final StandInArray.Args a) {
        StandInArray.need(a.positional, 1, "setsched");
        Map<String, String> r = array.find("sched", a.positional.get(a.positional.size() - 1));
        String newName = a.opt("-name").map(StandInArray::word).orElse(r.get("name"));
        if (array.tables.get("sched").stream().anyMatch(s -> s != r && s.get("name").equals(newName))) {
            return "1 " + StandInArray.braced("Schedule " + newName + " already exists");
        }
        a.opt("-recurrence").ifPresent(v -> r.putAll(Map.of("nextrun", nextRun(v),
                "recurrence", StandInArray.word(v))));
        r.put("name", newName);
        if (a.flags.contains("-noalert")) {
            r.put("alert", "0");
        }
        array.logEvent("config_mod", "sched", r);
        return StandInArray.ok("");
    }

    /** The next minute (UTC, in seconds) that a cron recurrence "m h dom mon dow" names, within a year. */
    private static String nextRun(final String recurrence) {
        String[] f = recurrence.trim().split("\\s+");
        if (f.length != 5) {
            throw new IllegalArgumentException("Invalid recurrence: " + recurrence);
        }
        LocalDateTime t = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        for (int i = 0; i < 366 * 24 * 60; i++, t = t.plusMinutes(1)) {
            boolean dom = matches(f[2], t.getDayOfMonth());
            boolean dow = matches(f[4], t.getDayOfWeek().getValue() % 7);
            // as cron: with both day fields restricted, either one names the day
            boolean day = f[2].equals("*") || f[4].equals("*") ? dom && dow : dom || dow;
            if (day && matches(f[0], t.getMinute()) && matches(f[1], t.getHour()) && matches(f[3], t.getMonthValue())) {
                return String.valueOf(t.toEpochSecond(ZoneOffset.UTC));
            }
        }
        throw new IllegalArgumentException("Recurrence names no time: " + recurrence);
    }

    /** A cron field: "*" or a comma list of values and ranges "a-b". */
    private static boolean matches(final String field, final int value) {
        for (String part : field.split(",")) {
            String[] range = part.split("-");
            if (part.equals("*")
                    || value >= Integer.parseInt(range[0]) && value <= Integer.parseInt(range[range.length - 1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page holding every event logged in the time asked for: {nomoreevents token fnum prstate {event ...}}.
     * The stand-in logs no service events (-svc).
     */
    private String eventLog(final StandInArray.Args a) {
        long now = StandInArray.now();
        long from = a.opt("-sec").map(s -> now - Long.parseLong(s))
                .orElse(a.opt("-startt").map(Long::parseLong).orElse(0L));
        long to = a.opt("-endt").map(Long::parseLong).orElse(Long.MAX_VALUE);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < array.events.size() && !a.flags.contains("-svc"); i++) {
            Matcher m = EVENT.matcher(array.events.get(i));
            long time = m.find() ? Long.parseLong(m.group(2)) : -1;
            if (time < from || time > to) {
                continue;
            }
            String[] change = CHANGES.get(m.group(1));
            Map<String, String> event = new HashMap<>(Map.of("id", String.valueOf(i + 1), "nodeid", "0",
                    "timesecs", String.valueOf(time), "seq", String.valueOf(i + 1),
                    "severity", m.group(1).equals("alert") ? "2" : "5", "type", StandInArray.word(change[0])));
            String object = m.group(1).equals("alert") ? m.group(4) : m.group(5); // an alert by its id
            event.put("message",
                    StandInArray.word(m.group(3).replaceFirst("^sw_", "") + " " + object + " " + change[1]));
            event.put("componentsshort", StandInArray.word(m.group(3) + ":" + m.group(4) + ":" + m.group(5)));
            out.append(out.length() > 0 ? " " : "").append(StandInArray.braced(array.row("geteventlogInd", event)));
        }
        return StandInArray.ok(StandInArray.braced("1 0 0 0 " + StandInArray.braced(out.toString())));
    }
}
