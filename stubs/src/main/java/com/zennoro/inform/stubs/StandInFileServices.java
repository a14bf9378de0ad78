/*
 * StandInFileServices: part of the STAND-IN for the storage array (see StandInArray), for runs and tests only.
 *
 * The array's file services commands, played from what the stand-in holds.
 */
package com.zennoro.inform.stubs;

final class StandInFileServices extends StandInArea {

    StandInFileServices(final StandInArray array) {
        super(array);
    }

    @Override
    String answer(final StandInArray.Session session, final String name, final StandInArray.Args a) {
        return null;
    }
}
