/*
 * Polls remote-copy targets on a 20-second interval. It fetches the target listing with the
 * non-logging prebuilt command, then unpacks the "targinfo" entries of the first returned list
 * through the array's interface tracker. The DataChangesJob base then compares one object list per
 * target and reports REMOTE_COPY_TARGET events.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RcTargetChangesJob extends DataChangesJob {
    
    private static int jobThreadId = 0;
    
    public RcTargetChangesJob(final String arrayUID) {
        // The key is passed as one string holding a comma, "targinfo,tarid", not as two separate
        // field names.
        super(arrayUID, 20, TimeUnit.SECONDS, TPDDataChangesTracker.DataChangesType.Remote_Copy_Target,
                TPDEventComponentType.REMOTE_COPY_TARGET,
                "getrcopyInd", new String[] {"targinfo,tarid"}, DataChangesJob.KeyType.ID
                );
    }

    @Override
    public String getThreadName() {
        return "RcTargetChangesJob-" + jobThreadId++ + "-" + super.getArrayUID();
    }

    @Override
    protected List<TclObjectList> pollFreshData() {
        List<TclObjectList> rcopyLists = getDataFromArray(super.getConnector(),
                TclPrebuiltCommands.GET_RCOPY_TARGETS_NOLOG);
        // A null or empty reply makes the whole poll yield null, and only the first returned list
        // is expanded after that.
        if (rcopyLists == null || rcopyLists.isEmpty()) {
            return null;
        }
        else {
            // Need to extract the target list
            TPDTclInterfaceDataTracker ifcTracker =
                    TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);
            if (ifcTracker == null)
                return null;
            else 
                return TclXlatUtil.getObjectLists(ifcTracker,
                        rcopyLists.get(0), "getrcopyInd", "targinfo");
        }
    }
    
    @Override
    protected void postCompareProcessing() {
        // Nothing
    }
    
}
