package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This Job will poll the array's password length configuration and detect when it has changed
 */
public class PasswordLengthChangesJob extends DataChangesJob {
	/**
	 * Constructor
	 * 
	 * @param arrayUID
	 *            the SAN id
	 */
	public PasswordLengthChangesJob(String arrayUID) {
		// Polls every 60 seconds. This constructor passes no command name, key columns or key
		// type, unlike the keyed file jobs.
		super(arrayUID, 60, TimeUnit.SECONDS,
			TPDDataChangesTracker.DataChangesType.Password_Length_Config,
			TPDEventComponentType.PASSWORD_LENGTH_CONFIG);
	}

	/**
	 * Do nothing additional in the base class for this operation
	 */
	@Override
	protected void postCompareProcessing() {
		// do nothing;
	}

	/**
	 * Poll data
	 * 
	 * @return the data lists
	 */
	@Override
	protected List<TclObjectList> pollFreshData() {
		// Fetches the password length setting with GET_PASSWORD_LENGTH through this job's
		// connector.
		return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_PASSWORD_LENGTH);
	}

	/**
	 * Get the thread name
	 * 
	 * @return the thread name
	 */
	@Override
	protected String getThreadName() {
		// The counter is static and unsynchronized, so names are unique only while calls are not
		// concurrent.
		return "PasswordLengthChangesJob" + "-" + jobThreadId++ + "-" + super.getArrayUID();
	}

    private static int jobThreadId = 0;
}
