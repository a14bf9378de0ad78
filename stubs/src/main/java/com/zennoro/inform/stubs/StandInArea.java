/*
 * StandInArea: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * One area of the array's commands (hardware, accounts, provisioning ...) that the stand-in plays beside its own,
 * each in its own class. StandInArray hands every command to its areas first; an area answers the commands it
 * plays (computed from what the stand-in holds) and null for the others. An area may add interfaces to the map
 * the stand-in hands out (gettpdinterface), seed its own state, and name the options of its commands that take
 * no value.
 */
package com.zennoro.inform.stubs;

import java.util.Set;

abstract class StandInArea {

    /** The stand-in this area belongs to: its tables, system fields and helpers. */
    final StandInArray array;

    StandInArea(final StandInArray array) {
        this.array = array;
    }

    /** Interface map lines this area adds, in the form of StandInArray's own ("ifcName: field field[a/b] ..."). */
    String interfaces() {
        return "";
    }

    /** The entries ("{id longDescr shortDescr} ...") of an xlat list the area plays (gettypesxlat), or null. */
    String xlat(final String list) {
        return null;
    }

    /** Seeds the area's state once the stand-in's own is seeded. */
    void seed() {
    }

    /** Options of this area's commands that take no value. */
    Set<String> flags() {
        return Set.of();
    }

    /** The answer ("0 {...}" or "1 {...}") to a command, or null when the command is not this area's. */
    abstract String answer(StandInArray.Session session, String name, StandInArray.Args a);

    /** Stops what the area started (a listener of its own). */
    void close() {
    }
}
