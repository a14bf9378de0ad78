/*
 * StandInFederation: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's federation, tags and peer motion commands, played from what the stand-in holds.
 */
package com.zennoro.inform.stubs;

final class StandInFederation extends StandInArea {

    StandInFederation(final StandInArray array) {
        super(array);
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        return null;
    }
}
