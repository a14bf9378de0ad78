/*
 * Polls the array's VASA configuration on a 60-second interval with the prebuilt VASA command. The
 * DataChangesJob base compares the result under the Vasa_Configuration change type and reports
 * VASA_CONFIG events. The constructor passes no key field names, unlike the keyed jobs.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VasaConfigChangesJob extends DataChangesJob {

	private static int jobThreadId = 0;
	
	public VasaConfigChangesJob(final String arrayUID) {
		super(arrayUID, 60, TimeUnit.SECONDS, TPDDataChangesTracker.DataChangesType.Vasa_Configuration,
				TPDEventComponentType.VASA_CONFIG);
	}

	@Override
	protected List<TclObjectList> pollFreshData() {
		return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_VASA);
	}

	@Override
	protected void postCompareProcessing() {
		// Nothing
	}

	@Override
	protected String getThreadName() {
		// The counter is shared by all instances, so each call yields a new thread name.
		return "VasaConfigChangesJob-" + jobThreadId++ + "-"
				+ super.getArrayUID();
	}
}
