/*
 * Holds one reading of the upgrade state, built up through setters: integer phase flags parsed
 * from strings, an optional reboot node, the last error text, a list of per-node states and the
 * node boot order. validateData gates getStates and isScriptPhase, while the other phase
 * predicates read the flags directly. getStates condenses the flags and the node entries into one
 * summary string. displayUpgradesysStatus sends the node and boot-order lines to the task message
 * handler and to the log, and the pause and continue checks inspect the node list. The setters
 * must run before any query, and the node list must hold TPDCmdUpgradesysStateNode instances
 * because every loop over it casts to that type.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * This class defines the data object for TPD gigabase object corresponding to
 * single instance of software upgrade processing.
 */
public class TPDCmdUpgradesysState extends TPDBaseObject {

	/**
	 * Used by every numeric setter to warn about unparsable input, and by displayUpgradesysStatus
	 * to log each message it sends.
	 */
	private static Logger logger = Logger
			.getLogger(TPDCmdUpgradesysState.class);

	/**
	 * Returns null when any required flag is missing. Otherwise each node adds a
	 * "num-oldNew-version-oldNewType-versionType " token; for example, node 1 with oldNew "new"
	 * and version "3.2.1" yields "1-new-3.2.1-NEW-VERSION_STR ".
	 */
	public String getStates() {
		// validate data value
		if (!validateData())
			return null;

		StringBuffer sb = new StringBuffer();

		List<TPDBaseObject> objs = nodeStateList;

		for (TPDBaseObject obj : objs) {
			TPDCmdUpgradesysStateNode n = (TPDCmdUpgradesysStateNode) obj;
			// 1-new type-version string type-node type
			String s = String.format("%d-%s-%s-%s-%s ", n.getNodeNum(),
					n.getOldNew(), n.getVersion(),
					n.getOldNewType().toString(), n.getVersionTypeNode()
							.toString());
			sb.append(s);
		}

		// A null rebootnode is printed as 9 so the %d slot always gets a number. The three "reb"
		// labels are rebootnode, reboottime and rebooting, in that order.
		String str = String
				.format("upg(%d) xfe(%d) unp(%d) exp(%d)--mas(%d) reb(%d) err(%d) scr(%d)==reb(%d) pre(%d) pos(%d) idl(%d)--pre(%d) reb(%d) pos(%d) fin(%d)==pos(%d) nodes[%s]",
						upgdinprog, xferinprog, unpkinprog, expectdisc,
						masterdisc, rebootnode != null ? rebootnode : 9,
						errorfound, scripterror, reboottime, preupgrade,
						postunpack, idle, preboot, rebooting, postboot,
						finishing, postupgrade, sb.toString());

		// Only an errorfound of exactly 1 appends lastError, on a second line.
		if (errorfound == 1) {
			str = String.format("%s\nlastError(%s)", str, lastError);
		}

		return str;
	}

	/**
	 * True only when the data is complete, upgdinprog is 1, and at least one of preboot, idle or
	 * postupgrade is 1.
	 */
	public boolean isScriptPhase() {
		if (!validateData() || upgdinprog != 1) {
			return false;
		} else {
			if ((preboot == 1) || (idle == 1) || (postupgrade == 1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each flag counts as set only when it equals 1, and these predicates skip validateData.
	 */
	public boolean isPreUpgradeChecks() {
		return upgdinprog == 1 && (unpkinprog == 1 || preupgrade == 1);
		
	}
	
	
	public boolean isPkgDistribution() {
		return upgdinprog == 1 && (postunpack == 1);
	}
	
	public boolean isIdleState() {
		return upgdinprog == 1 && (idle == 1);
	}

	/**
	 * Each flag stays null until its setter parses a value, so null means the value was never
	 * supplied or could not be parsed.
	 */
	private Integer upgdinprog = null;
	private Integer xferinprog = null;
	private Integer unpkinprog = null;
	private Integer expectdisc = null;
	private Integer masterdisc = null;
	/**
	 * rebootnode and spcheckval are optional and are excluded from validateData.
	 */
	private Integer rebootnode = null;
	private String spcheckval = null;
	private Integer errorfound = null;
	private Integer scripterror = null;
	private Integer reboottime = null;
	private Integer preupgrade = null;
	private Integer postunpack = null;
	private Integer idle = null;
	private Integer preboot = null;
	private Integer rebooting = null;
	private Integer postboot = null;
	private Integer finishing = null;
	private Integer postupgrade = null;

	
	/**
	 * TPDCmdUpgradesysStateLegacy overrides this with a shorter list of required flags.
	 */
	public boolean validateData() {
		// every state value (except rebootnode and spcheckval) must be present
				if (upgdinprog != null && xferinprog != null && unpkinprog != null && expectdisc != null && masterdisc != null && errorfound != null && scripterror != null && reboottime != null
						&& preupgrade != null && postunpack != null && idle != null && preboot != null && rebooting != null
						&& postboot != null && finishing != null && postupgrade != null) {
					return true;
				}
	
		return false;
	}

	// boot order of nodes
	private List<Integer> nodeBootOrder = null;
	// node state list
	private List<TPDBaseObject> nodeStateList = null;

	/**
	 * Shown by getStates only when errorfound is 1.
	 */
	private String lastError = null;

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	public List<TPDBaseObject> getNodeStateList() {
		return nodeStateList;
	}

	public void setNodeStateList(List<TPDBaseObject> nodeStateList) {
		this.nodeStateList = nodeStateList;
	}

	public List<Integer> getNodeBootOrder() {
		return nodeBootOrder;
	}

	// given as one line: such as "2 4 5" or "1 2 3"
	public void setNodeBootOrder(String nodeStr) {
		// Reads whitespace-separated integers and stops at the first token that is not an int, so
		// "2 4 x 5" gives [2, 4] and an empty string gives an empty list.
		Scanner scanner = new Scanner(nodeStr);

		// Every call replaces the previous list rather than appending to it.
		nodeBootOrder = new ArrayList<Integer>();

		while (scanner.hasNextInt()) {
			nodeBootOrder.add(scanner.nextInt());
		}
	}

	public TPDCmdUpgradesysState() {
	}

	public TPDCmdUpgradesysState(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public Integer getUpgdinprog() {
		return upgdinprog;
	}

	/**
	 * All numeric setters share this pattern: on a parse failure they log a warning and leave the
	 * previous value in place, which is null if none was ever set.
	 */
	public void setUpgdinprog(String upgdinprog) {
		try {
			this.upgdinprog = Integer.parseInt(upgdinprog);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getXferinprog() {
		return xferinprog;
	}

	public void setXferinprog(String xferinprog) {
		try {
			this.xferinprog = Integer.parseInt(xferinprog);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getUnpkinprog() {
		return unpkinprog;
	}

	public void setUnpkinprog(String unpkinprog) {
		try {
			this.unpkinprog = Integer.parseInt(unpkinprog);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getExpectdisc() {
		return expectdisc;
	}

	public void setExpectdisc(String expectdisc) {
		try {
			this.expectdisc = Integer.parseInt(expectdisc);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getMasterdisc() {
		return masterdisc;
	}

	public void setMasterdisc(String masterdisc) {
		try {
			this.masterdisc = Integer.parseInt(masterdisc);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getRebootnode() {
		return rebootnode;
	}

	public void setRebootnode(String rebootnode) {
		try {
			this.rebootnode = Integer.parseInt(rebootnode);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public String getSpcheckval() {
		return spcheckval;
	}

	public void setSpcheckval(String spcheckval) {
		this.spcheckval = spcheckval;
	}

	public Integer getErrorfound() {
		return errorfound;
	}

	public void setErrorfound(String errorfound) {
		try {
			this.errorfound = Integer.parseInt(errorfound);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getScripterror() {
		return scripterror;
	}

	public void setScripterror(String scripterror) {
		try {
			this.scripterror = Integer.parseInt(scripterror);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getReboottime() {
		return reboottime;
	}

	public void setReboottime(String reboottime) {
		try {
			this.reboottime = Integer.parseInt(reboottime);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getPreupgrade() {
		return preupgrade;
	}

	public void setPreupgrade(String preupgrade) {
		try {
			this.preupgrade = Integer.parseInt(preupgrade);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getPostunpack() {
		return postunpack;
	}

	public void setPostunpack(String postunpack) {
		try {
			this.postunpack = Integer.parseInt(postunpack);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getIdle() {
		return idle;
	}

	public void setIdle(String idle) {
		try {
			this.idle = Integer.parseInt(idle);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getPreboot() {
		return preboot;
	}

	public void setPreboot(String preboot) {
		try {
			this.preboot = Integer.parseInt(preboot);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getRebooting() {
		return rebooting;
	}

	public void setRebooting(String rebooting) {
		try {
			this.rebooting = Integer.parseInt(rebooting);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getPostboot() {
		return postboot;
	}

	public void setPostboot(String postboot) {
		try {
			this.postboot = Integer.parseInt(postboot);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getFinishing() {
		return finishing;
	}

	public void setFinishing(String finishing) {
		try {
			this.finishing = Integer.parseInt(finishing);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	public Integer getPostupgrade() {
		return postupgrade;
	}

	public void setPostupgrade(String postupgrade) {
		try {
			this.postupgrade = Integer.parseInt(postupgrade);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * functions
	 */
	public void displayUpgradesysStatus(TPDArrayUpgradeInfo info,
			boolean revertFlag) {

		// Sends a header, then one line per node (number, version, old/new text), then the boot
		// order. Each message carries a key, default text with %1-style placeholders and its
		// arguments, so it must run after setNodeStateList and setNodeBootOrder.
		List<TPDBaseObject> objs = nodeStateList;

		TPDArrayUpgradeMessage msg = new TPDArrayUpgradeMessage(
				"Upgrade.task.version.nodeInfoHeader", "Node Information:",
				new Object[] {});

		info.getMessageHandler().updateTaskMessage(msg);
		logger.info(msg.getDefaultMessage());


		for (TPDBaseObject obj : objs) {
			TPDCmdUpgradesysStateNode n = (TPDCmdUpgradesysStateNode) obj;
			msg = new TPDArrayUpgradeMessage(
					"Upgrade.task.version.nodeInfo",
					"Node %1: %2 (%3)", new Object[] { n.getNodeNum(),
							n.getVersion(), n.getOldNew() });

			info.getMessageHandler().updateTaskMessage(msg);
			logger.info(msg.getDefaultMessage());
		}

		List<Integer> bootOrderList = nodeBootOrder;

		// The first boot-order entry uses the "next node" message and every later entry the
		// "followed by" message; for example, the order [2, 4, 5] yields next 2, then followed by
		// 4, then followed by 5.
		boolean firstNodeFlag = true;
		for (Integer val : bootOrderList) {

			if (firstNodeFlag) {
				msg = new TPDArrayUpgradeMessage(
						// Next node to be rebooted is node 1
						"Upgrade.task.version.nodeBootNext",
						"Next node to be rebooted is node %1",
						new Object[] { val });
				firstNodeFlag = false;
			} else {
				msg = new TPDArrayUpgradeMessage(
						// _Which will be followed by node %1
						"Upgrade.task.version.nodeBootNext2",
						"Which will be followed by node %1",
						new Object[] { val });
			}
			
			// boot order is only shown to the task when not reverting
			if (!revertFlag) {
				info.getMessageHandler().updateTaskMessage(msg);
			}
			// Logging happens even when revertFlag suppresses the task message.
			logger.info(msg.getDefaultMessage());
		}
	}

	// if all old node and all package versions, then the first pause
	// flag should be 'true'.
	private boolean firstPauseFlag = false;

	/**
	 * Sets the flag only when upgdinprog and getIdle() are both 1 and every node has oldNew OLD
	 * with a real version string; the first node that fails this returns and leaves the flag
	 * unchanged. An empty node list sets it, and nothing here resets it to false.
	 */
	public void initFirstPauseFlag() {
		if (upgdinprog == 1 && getIdle() == 1) {
			List<TPDBaseObject> objs = nodeStateList;

			for (TPDBaseObject obj : objs) {
				TPDCmdUpgradesysStateNode n = (TPDCmdUpgradesysStateNode) obj;
				if (n.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.OLD
						&& n.getVersionTypeNode() == TPDCmdUpgradesysStateNode.VersionTypeNode.VERSION_STR)
					continue;
				else
					return;
			}
			
			firstPauseFlag = true;
		}
	}

	public boolean isFirstPauseFlag() {
		return firstPauseFlag;
	}

	// illegal to run 'upgradesyscontinue'
	public boolean isIllegalToRunUpgradesyscontinue() {
		// Any upgdinprog value other than 1 counts as illegal.
		if (upgdinprog != 1) {
			return true;
		}

		List<TPDBaseObject> objs = nodeStateList;

		// A single node whose oldNew and version are both "old" makes continuing illegal; an empty
		// list allows it.
		for (TPDBaseObject obj : objs) {
			TPDCmdUpgradesysStateNode n = (TPDCmdUpgradesysStateNode) obj;
			if (n.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.OLD
					&& n.getVersionTypeNode() == TPDCmdUpgradesysStateNode.VersionTypeNode.OLD) {
				return true;
			}
		}

		return false;
	}
}
