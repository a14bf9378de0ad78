/*
 * Every five minutes this job fetches the array's system reporter information through a connector
 * looked up by array UID and puts it in the data store. When the fetch throws a TPDException, the
 * first cached reporter entry for the array, if one exists, has its on-node state set to FAILED.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDDataChangesJob;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.sysreporter.TPDSysReporterInfo;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.IList;

public class ShowSrChangesJob extends TPDDataChangesJob {

	private static final int Interval_Secs = 5 * 60; // 5 minutes

	private static int jobThreadId = 0;

	public ShowSrChangesJob(String arrayUID) {

		super(arrayUID, Interval_Secs);
	}

	@Override
	public String getThreadName() {
		return "ShowSrChangesJob-" + jobThreadId++ + "-" + arrayUID;
	}

	@Override
	public void _run() {
		try {

			TPDConnector connector = TPDConnectorFactory.getInstance()
					.getConnector(arrayUID);

			// With no connector nothing is fetched or stored, and no warning is logged.
			if (connector != null) {
				final TPDBaseObject newShowSrData = connector
						.getSystemReporterInfo();

				if (newShowSrData == null) {
					// it fails to retrieve
					logger.warn("Failed to retrieve showSrData in ShowSrChangesJob on array "
							+ arrayUID);
				}
				// This put runs whether or not the fetch returned null.
				TPDDataStore.getInstance().put(newShowSrData);
			}

		} catch (TPDException tpdEx) {
			// Only the first cached entry is flagged. An empty result from the store leaves
			// nothing to mark.
			final IList<TPDSysReporterInfo> cachedShowSrData = TPDDataStore
					.getInstance().get(TPDSysReporterInfo.class, arrayUID);
			if (!cachedShowSrData.isEmpty())
				cachedShowSrData.getFirst().setOnNodeState(TPDOverallState.FAILED);

			logger.warn("Error while retrieving ShowSrData for array "
					+ arrayUID
					+ ", May be On Node System reporter is not reachable");
		}
	}

}
