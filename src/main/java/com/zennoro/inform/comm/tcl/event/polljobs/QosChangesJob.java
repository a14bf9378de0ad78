/*
 * Polls an array's QoS settings on a 20-second interval by sending the prebuilt QoS command
 * through the inherited connector and returning the parsed object lists. The DataChangesJob base
 * compares them under the Qos change type, keys rows by the "id" field read through "getqosInd",
 * and reports QOS events.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class QosChangesJob extends DataChangesJob {

	private static int jobThreadId = 0;
	
	public QosChangesJob(final String arrayUID) {
	    super(arrayUID, 20, TimeUnit.SECONDS, TPDDataChangesTracker.DataChangesType.Qos, TPDEventComponentType.QOS,
                "getqosInd", new String[] {"id"}, DataChangesJob.KeyType.ID
                );
	}

	@Override
	public String getThreadName() {
		// The counter is shared by all instances and bumped on each call, so successive thread
		// names for the same array differ.
		return "QosChangesJob-" + jobThreadId++ + "-" + super.getArrayUID();
	}

	@Override
	protected List<TclObjectList> pollFreshData() {
	    return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_QOS);
	}

    @Override
    protected void postCompareProcessing() {
        // Nothing
    }
}
