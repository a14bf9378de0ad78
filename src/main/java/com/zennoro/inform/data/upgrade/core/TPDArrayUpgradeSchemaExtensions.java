/*
 * Builds a fixed Tcl-list text describing interface records, each a name followed by {field index}
 * pairs, and parses it with the native Tcl parser. Any exception while parsing is logged, and null
 * is returned instead of a list.
 */
package com.zennoro.inform.data.upgrade.core;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.comm.tcl.util.TPDTclParserFactory;

import java.util.ArrayList;

public class TPDArrayUpgradeSchemaExtensions {
	private static Logger logger = Logger
			.getLogger(TPDArrayUpgradeSchemaExtensions.class);

	public static ArrayList loadInterfaceExtensions() {
		try {
			String ifData = loadSchema();

			TPDTclParser parser = TPDTclParserFactory
					.getParserExtNone(TPDTclParser.ParserType.NATIVE);

			ArrayList interfaces = parser.makeList(ifData);
			
			return interfaces;
		} catch (Exception e) {
			logger.error("loadInterfaceExtensions: ExceptionStack", e);
			return null;
		}

	}

	private static String loadSchema() {
		StringBuffer sb = new StringBuffer();
		// Each record lists field names with their positions. For example,
		// xxGetUpgradesysStatusInd maps NodeNumber to 0, NodeVersion to 1 and NodeState to 2.
		sb.append("{xxGetUpgradePreCheckGetlogInd {{name 0} {starttime 1} {message 2} {name2 3} {status 4} {endtime 5}}}");
		sb.append("{xxGetUpgradePreCheckSchemaInd {{name 0}}}");

		sb.append("{xxGetUpgradeStagedInd {{name 0}}}");
		sb.append("{xxGetUpgradesysStatusInd {{NodeNumber 0} {NodeVersion 1} {NodeState 2}}}");
		sb.append("{xxGetUpgradePreCheckInd {{name 0} {status 1}}}");

		sb.append("{xxGetUpgHdrSSMCInd {{type 0} {starttime 1} {endtime 2} {nodecount 3} {marker 4}}}");
		
		return sb.toString();
	}

}
