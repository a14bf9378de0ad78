/*
 * StandInUpgrade: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's upgrade commands, played from what the stand-in holds: admitting hardware (starttask "admithw
 * -reporterror", a task the stand-in runs at once over its disks, read back with gettask -d <id>).
 */
package com.zennoro.inform.stubs;

import java.util.Map;

final class StandInUpgrade extends StandInArea {

    StandInUpgrade(final StandInArray array) {
        super(array);
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        switch (name) {
            case "starttask": // starttask "<command ...>": only admithw is a task the stand-in runs; answers the task id
                String command = String.join(" ", a.positional).replace("\"", "")
                        + (a.flags.contains("-reporterror\"") ? " -reporterror" : "");
                if (!command.startsWith("admithw")) {
                    return "1 " + StandInArray.braced("starttask: the stand-in runs no task " + command);
                }
                return StandInArray.ok(StandInArray.braced(admitHardware(session.user).get("id")));
            default:
                return null;
        }
    }

    /** admithw: admits what is not yet admitted (the stand-in holds its disks admitted) and ends; its detail says so. */
    private Map<String, String> admitHardware(final String user) {
        Map<String, String> t = array.startTask("admithw", user);
        int disks = array.tables.get("pd").size();
        t.putAll(Map.of("detail", StandInArray.braced("Checking for new disks ... " + disks + " disks in the system,"
                + " 0 new disks admitted. admithw has completed"), "done", "1", "err", "-", "errid", "0",
                "step", "1", "finish_timeSecs", String.valueOf(StandInArray.now())));
        array.logEvent("config_mod", "task", t);
        return t;
    }
}
