/*
 * Polls an array's authorization parameters every 20 seconds with GET_AUTH_PARAMS and leaves
 * change detection to DataChangesJob. Because it keys by ARRAY_ID, any detected change yields a
 * single MODIFY event for the whole array, not per-object events.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuthConfigChangesJob extends DataChangesJob {
    private static int jobThreadId = 0;

    public AuthConfigChangesJob(final String arrayUID) {
        // ARRAY_ID keying needs no Tcl interface name or key properties.
        super(arrayUID, 20, TimeUnit.SECONDS, TPDDataChangesTracker.DataChangesType.Auth_Params,
                TPDEventComponentType.AUTHORIZATION, KeyType.ARRAY_ID);
    }

    @Override
    public String getThreadName() {
        return "AuthConfigChangesJob-" + jobThreadId++ + "-" + super.getArrayUID();
    }

    @Override
    protected List<TclObjectList> pollFreshData() {
        // Returns null when there is no connector or the response is not OK, in which case the
        // compare step does nothing.
        return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_AUTH_PARAMS);
    }

    @Override
    protected void postCompareProcessing() {
    }
}
