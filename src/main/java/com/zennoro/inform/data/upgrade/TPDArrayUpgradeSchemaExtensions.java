/*
 * Supplies schema rows for the upgrade-related Tcl interfaces by parsing a fixed Tcl list through
 * TPDCliResponse, as though the array had answered OK.
 */
package com.zennoro.inform.data.upgrade;

import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;

import java.util.List;

public class TPDArrayUpgradeSchemaExtensions {


	public static List<TclObjectList> getInterfaceExtensions() {

		// Each call parses the schema text again, so every caller gets a new list of parsed
		// objects.
		List<TclObjectList> lines = new TPDCliResponse(TclResponseState.OK, loadSchema(), false).getObjectsList();

		return lines;
	}

	private static String loadSchema() {
		StringBuffer sb = new StringBuffer();

		// Each entry pairs an interface name with field-name and column-index pairs; this first
		// one has six fields, indexed 0 to 5.
		sb.append("{xxGetUpgradePreCheckGetlogInd {{name 0} {starttime 1} {message 2} {name2 3} {status 4} {endtime 5}}}");
		sb.append("{xxGetUpgradePreCheckSchemaInd {{name 0}}}");
		sb.append("{xxGetUpgradeStagedInd {{name 0}}}");
		sb.append("{xxGetUpgradesysStatusInd {{NodeNumber 0} {NodeVersion 1} {NodeState 2}}}");
		sb.append("{xxGetUpgradePreCheckInd {{name 0} {status 1}}}");
		sb.append("{xxGetUpgHdrSSMCInd {{type 0} {starttime 1} {endtime 2} {nodecount 3} {marker 4}}}");

		return sb.toString();

	}

}
