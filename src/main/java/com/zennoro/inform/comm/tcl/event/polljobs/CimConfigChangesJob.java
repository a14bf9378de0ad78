/*
 * Polls the CIM configuration every 60 seconds with GET_CIM and hands the result to DataChangesJob
 * for comparison. The five-argument superclass constructor selects ATOMIC_ID keying, so polled
 * objects are matched to cached ones by their position in the list.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CimConfigChangesJob extends DataChangesJob {
    private static int jobThreadId = 0;

    public CimConfigChangesJob(String arrayUID) {
        // No key type given, so the superclass defaults to ATOMIC_ID.
        super(arrayUID, 60, TimeUnit.SECONDS, TPDDataChangesTracker.DataChangesType.Cim_Configuration,
                TPDEventComponentType.CIM_CONFIG);
    }

    @Override
    protected List<TclObjectList> pollFreshData() {
        return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_CIM);
    }

    @Override
    protected void postCompareProcessing() {
        // Do nothing
    }

    @Override
    protected String getThreadName() {
        return "CimConfigChangesJob-" + jobThreadId++ + "-" + super.getArrayUID();
    }
}
