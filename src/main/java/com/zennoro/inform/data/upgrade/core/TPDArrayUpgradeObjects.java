/*
 * Keeps a process-wide registry of the long-running command and monitor objects for array
 * operations, keyed by the string ip-OpSema-OpSemaType. Commands and their monitors enter and
 * leave the registry in pairs through addCmdMonitorObjects and removeCmdMonitorObjects. The other
 * static methods look objects up by IP to report status, pause and revert flags, queue user
 * commands, interrupt work or raise an abort flag. All state is static and shared, and every
 * public lookup except getRunningUpgradeCmdNoLock holds lockUpgradeObjects, so each check-then-act
 * step on the map is atomic against the others. The private NoLock helpers are only called from
 * inside such a synchronized block.
 */
package com.zennoro.inform.data.upgrade.core;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.adaptor.TPDArrayUpgradeConnector;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksMonitor;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitor;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorAdvanced;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorChain;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorIf;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorSimple;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdCommon;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TPDArrayUpgradeObjects extends TPDBaseObject {

	public TPDArrayUpgradeObjects() {
	}

	// ----------------------------------------------------------------
	// BEGIN CRITCAL SECTION LOCKOUBJ
	// ----------------------------------------------------------------

	private static final Object lockUpgradeObjects = new Object();

	/**
	 * Joins the three key parts; getKeyPart splits on this same string and accepts only exactly
	 * three parts, so no part may contain it.
	 */
	public static final String KEY_SEPERATOR = "-";

	private static Logger logger = Logger
			.getLogger(TPDArrayUpgradeObjects.class);
	/**
	 * Values are command or monitor objects, and callers cast them by the OpSema they looked up.
	 * The map is a synchronizedMap, but compound steps here still rely on lockUpgradeObjects.
	 */
	private static Map<String, Object> mapLongRunningThreads = Collections
			.synchronizedMap(new HashMap<String, Object>());

	private static volatile Integer seqNum = 0;

	private static Integer getSeqNum_JUNK() {
		return seqNum;
	}

	// Key format: ip-opSema-opSemaType
	private static String getKeyLRT(String ip, OpSema opSema, OpSemaType opSemaType) {
		String key = ip + KEY_SEPERATOR + opSema.name() + KEY_SEPERATOR + opSemaType.name();

		return key;
	}

	private static void removeFromMapLRT(String ip, OpSema opSema, OpSemaType opSemaType) {
		mapLongRunningThreads.remove(getKeyLRT(ip, opSema, opSemaType));
	}

	private static void addToMapLRT(String ip, OpSema opSema, Object obj, OpSemaType opSemaType) {
		mapLongRunningThreads.put(getKeyLRT(ip, opSema, opSemaType), obj);
	}

	// True if either the cmd or the monitor entry is registered
	private static boolean isCmdMonitorPairNoLock(String ip, OpSema opKeyCmd,
			OpSema opKeyMonitor, OpSemaType opSemaType) {
		// getFromMapLRT takes lockUpgradeObjects again; Java monitors are reentrant, so this does
		// not block when the caller already holds it. Either half being present counts, so a
		// half-registered pair still blocks a new add.
		if ((getFromMapLRT(ip, opKeyCmd, opSemaType) == null)
				&& (getFromMapLRT(ip, opKeyMonitor, opSemaType) == null)) {
			return false;
		}

		return true;
	}

	private static long getCmdMonitorPairTimestampNoLock(String ip,
			OpSema opKeyCmd, OpSema opKeyMonitor, OpSemaType opSemaType) {
		if (isCmdMonitorPairNoLock(ip, opKeyCmd, opKeyMonitor, opSemaType) == false) {
			// -1 means no pair is registered; callers read any value >= 0 as running.
			return -1;
		}

		// The timestamp comes from the command entry's info, never from the monitor entry.
		TPDArrayUpgradeThreadCmdCommon cmdObj = (TPDArrayUpgradeThreadCmdCommon) getFromMapLRT(
				ip, opKeyCmd, opSemaType);

		return (cmdObj.getInfo().getTimestamp());
	}

	public static Object getFromMapLRT(String ip, OpSema opSema, OpSemaType opSemaType) {
		Object o = null;
		synchronized (lockUpgradeObjects) {
			o = mapLongRunningThreads.get(getKeyLRT(ip, opSema, opSemaType));
		}
		return o;
	}

	private static Object getFromMapLRTNoLock(String ip, OpSema opSema, OpSemaType opSemaType) {
		Object o = null;
		o = mapLongRunningThreads.get(getKeyLRT(ip, opSema, opSemaType));
		return o;
	}

	public static boolean addCmdMonitorObjects(String ip, OpSema opKeyCmd,
			OpSema opKeyMonitor, Object upgradeObj, Object monitorObj, OpSemaType opSemaType) {

		synchronized (lockUpgradeObjects) {
			// The check and both puts happen under one lock hold, so two threads starting the same
			// operation for the same IP cannot both register. The loser gets false, and its
			// objects are not stored.
			if (isCmdMonitorPairNoLock(ip, opKeyCmd, opKeyMonitor, opSemaType) == false) {
				addToMapLRT(ip, opKeyCmd, upgradeObj, opSemaType);
				addToMapLRT(ip, opKeyMonitor, monitorObj, opSemaType);
			} else {
				logger.error("ip:"
						+ ip
						+ " Trying to add: TPDArrayUpgradeObjects.OpSema already exists. : "
						+ opKeyCmd.toString() + " OBJ: "
						+ getKeyLRT(ip, opKeyCmd, opSemaType));
				logger.error("ip:" + ip
						+ " Trying to add: TPDArrayUpgradeObjects.OpSema already exists. : "
						+ opKeyMonitor.toString() + " OBJ: "
						+ getKeyLRT(ip, opKeyMonitor, opSemaType));
				return false;
			}

		}

		return true;
	}

	public static void removeCmdMonitorObjects(String ip, OpSema opKeyCmd, OpSema opKeyMonitor, OpSemaType opSemaType) {
		Object obj = null;

		synchronized (lockUpgradeObjects) {
			// Each side is removed on its own, so a pair with only one entry present still has
			// that entry cleared; a missing side is only logged as a warning.
			obj = getFromMapLRTNoLock(ip, opKeyCmd, opSemaType);
			if (obj == null) {
				logger.warn("ip:"
						+ ip
						+ " Trying to remove NULL : TPDArrayUpgradeObjects.OpSema. : "
						+ opKeyCmd.toString());
			} else {
				removeFromMapLRT(ip, opKeyCmd, opSemaType);
			}

			obj = getFromMapLRTNoLock(ip, opKeyMonitor, opSemaType);
			if (obj == null) {
				logger.warn("ip:"
						+ ip
						+ " Trying to remove NULL : TPDArrayUpgradeObjects.OpSema. : "
						+ opKeyMonitor.toString());
			} else {
				removeFromMapLRT(ip, opKeyMonitor, opSemaType);
			}

		} // Lockobj
	}

	public static boolean isCmdMonitorPair(String ip, OpSema opKeyCmd,
			OpSema opKeyMonitor, OpSemaType opSemaType) {
		synchronized (lockUpgradeObjects) {
			return isCmdMonitorPairNoLock(ip, opKeyCmd, opKeyMonitor, opSemaType);
		} // Lockobj
	}

	public static long getCmdMonitorPairTimestamp(String ip,
			OpSema opKeyCmd, OpSema opKeyMonitor, OpSemaType opSemaType) {
		synchronized (lockUpgradeObjects) {
			return getCmdMonitorPairTimestampNoLock(ip, opKeyCmd, opKeyMonitor, opSemaType);
		} // Lockobj
	}

	public static boolean isMonitorChainRunning(String ip) {
		synchronized (lockUpgradeObjects) {
			// The chain counts as running when the PROD UPGRADE_CHAIN/UPGRADE_MONITOR_CHAIN pair
			// exists and its timestamp is not negative.
			long ts = getCmdMonitorPairTimestampNoLock(ip,
					OpSema.UPGRADE_CHAIN, OpSema.UPGRADE_MONITOR_CHAIN,
					OpSemaType.PROD);
			return (ts >= 0);
		}
	}

	// ----------------------------------------------------------------
	// END CRITCAL SECTION LOCKOUBJ
	// ----------------------------------------------------------------

	public static void fillStatusHdr(String ip, OpSema opKeyCmd,
			OpSema opKeyMonitor, OpSemaType opSemaType, TPDArrayUpgradeStatusHdr shdr) {
		synchronized (lockUpgradeObjects) {
			TPDArrayUpgradeMonitorIf monitor = (TPDArrayUpgradeMonitorIf) getFromMapLRTNoLock(
					ip, opKeyMonitor, opSemaType);
			TPDArrayUpgradeThreadCmdCommon cmdObj = (TPDArrayUpgradeThreadCmdCommon) getFromMapLRTNoLock(
					ip, opKeyCmd, opSemaType);

			// Both halves must be registered; otherwise the header reports not running and its
			// other fields are left untouched.
			if ((monitor == null) || (cmdObj == null)) {
				shdr.setRunning(false);
				return;
			}

			shdr.setWaitFlag(monitor.isWaitFlag());

			Long ts = cmdObj.getInfo()
					.getTimestamp();
			shdr.setTimestamp(ts);

			// A non-negative timestamp marks the command as in progress; a negative one leaves the
			// status unchanged and only clears running.
			if (ts >= 0) {
				shdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_CMD_ALREADY_IN_PROGRESS
						.toString());
				shdr.setRunning(true);
			} else {
				shdr.setRunning(false);
			}
		} // synchronized (lockUpgradeObjects)

	}

	public static boolean queueAdvancedUpgradeUserCommand(
			String ipaddress,
			TPDArrayUpgradeMonitorAdvanced.AdvancedUpgradeUserCommand userCmd) {
		synchronized (lockUpgradeObjects) {
			TPDArrayUpgradeMonitorAdvanced cmd = (TPDArrayUpgradeMonitorAdvanced) getFromMapLRTNoLock(
					ipaddress, OpSema.UPGRADE_MONITOR, OpSemaType.PROD);
			// False tells the caller the command was not queued because no PROD upgrade monitor is
			// registered for this IP.
			if (cmd == null) {
				return false;
			}
			cmd.queueAdvancedUpgradeUserCommand(userCmd);
			return true;
		}
	}

	public static boolean isRevertNodeFlag(String ipaddress) {
		synchronized (lockUpgradeObjects) {
			TPDArrayUpgradeMonitorAdvanced cmd = (TPDArrayUpgradeMonitorAdvanced) getFromMapLRTNoLock(
					ipaddress, OpSema.UPGRADE_MONITOR, OpSemaType.PROD);
			if (cmd == null) {
				return false;
			}
			return cmd.isRevertNodeFlag();
		}
	}

	public static boolean isSimpleUpgrade(String ipaddress) {
		synchronized (lockUpgradeObjects) {
			Object obj = getFromMapLRTNoLock(ipaddress,
					OpSema.UPGRADE_MONITOR, OpSemaType.PROD);
			if (obj == null) {
				logger.error("isSimpleUpgrade: null");
				return false;
			}
			// A registered monitor of any other class yields false without logging.
			if (obj instanceof TPDArrayUpgradeMonitorSimple) {
				return true;
			}
		}
		return false;

	}

	public static String dumpLRT() {
		synchronized (lockUpgradeObjects) {
			// Output has one line per entry in the form " KEY: k VAL: v", with the value shown by
			// its toString.
			StringBuffer buff = new StringBuffer();
			for (Map.Entry<String, Object> entry : mapLongRunningThreads.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				buff.append(" KEY: " + key);
				buff.append(" VAL: " + value);
				buff.append(System.getProperty("line.separator"));
			}
			return buff.toString();
		}
	}

	/**
	 * Collects every entry whose key has an IP part exactly equal to ipAddress. Keys that do not
	 * split into three parts are skipped. It takes no lock of its own.
	 */
	public static Map<String, Object> getRunningUpgradeCmdNoLock(String ipAddress) {

		Map<String, Object> filterMap = new HashMap<String, Object>();

		for (Map.Entry<String, Object> entry : mapLongRunningThreads.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			if ( isKeyLRTIpMatch(key, ipAddress)) {
				filterMap.put(key, value);
			}
		}
		
		return filterMap;

	}

	private static boolean isKeyLRTIpMatch(String key, String ipAddress) {
		String ipPart = getKeyPartIP(key);
		return (ipPart != null) && (ipAddress != null) && ipAddress.equals(ipPart);
	}

	public static String getKeyPartIP(String key) {
		return getKeyPart(key, 0);
	}

	public static String getKeyPartCmd(String key) {
		return getKeyPart(key, 1);
	}
	
	private static String getKeyPart(String key, int part) {
		String[] keyParts = (key != null) ? key.split(KEY_SEPERATOR) : new String[0];
		// Expect: part0-part1-part2
		if ( keyParts.length == 3 && part < 3 && part >= 0) {
			return keyParts[part];
		}
		return null;
	}

	/**
	 * The lookups in this class treat each value and its _MONITOR counterpart as one pair: CHECK,
	 * UPGRADE, UPGRADE_CHAIN and ADMINHW.
	 */
	public enum OpSema {
		CHECK, CHECK_MONITOR, UPGRADE, UPGRADE_MONITOR, UPGRADE_CHAIN, UPGRADE_MONITOR_CHAIN,ADMINHW, ADMINHW_MONITOR
	};
	/**
	 * Third key part. It lets the same ip and OpSema hold separate entries; the fixed lookups here
	 * all use PROD.
	 */
	public enum OpSemaType {
		PROD, PROD_COPY, PROD_LAST_GOOD_COPY
	};

	


	public static TPDBaseObject getUpgradeHdrFromRAM(
			TPDArrayUpgradeConnector conn, OpSema opKeys, OpSemaType opSemaType) {
		synchronized (lockUpgradeObjects) {
			TPDArrayUpgradeThreadCmdCommon cmd = (TPDArrayUpgradeThreadCmdCommon) getFromMapLRTNoLock(
					conn.getIpAddress(), opKeys, opSemaType); 
			// Returns the header of the registered command, or null when none is registered under
			// this key.
			if (cmd != null) {
				return cmd.getHdr();
			}
		}

		return null;
	}

	// ---------------------------

	public static void interruptUpgrade(TPDArrayUpgradeConnector conn,
			boolean forceFlag) {
		TPDArrayUpgradeCmdHdr hdr = null;
		TPDArrayUpgradeThreadCmdCommon cmd; 
		TPDArrayUpgradeMonitor monitor;

		// Both lookups share one lock hold. The interrupt and cleanup calls below run after the
		// lock is released, so other registry calls are not blocked while they execute.
		synchronized (lockUpgradeObjects) {
			cmd = (TPDArrayUpgradeThreadCmdCommon) getFromMapLRTNoLock(
					conn.getIpAddress(), OpSema.UPGRADE, OpSemaType.PROD);
			monitor = (TPDArrayUpgradeMonitor) getFromMapLRTNoLock(
					conn.getIpAddress(), OpSema.UPGRADE_MONITOR, OpSemaType.PROD);
		}

		if (cmd != null) {
			try {
				cmd.interruptProcessing();
				// With forceFlag the monitor is also told to clean up for thread exit; without it
				// only the command is interrupted.
				if (forceFlag) {
					if (monitor != null) {
						monitor.cleanupForThreadExit();
					} else {
						logger.error("interruptUpgrade: monitor is null. ");
					}
				}
			} catch (Exception e) {
				// Exceptions from interrupt or cleanup are logged and not rethrown.
				logger.error("interruptUpgrade: ExceptionStack", e);
			}
		} else {
			logger.info("interruptUpgrade: No cmd");
		}
	}


	public static void interruptUpgradeChecks(TPDArrayUpgradeConnector conn,
			boolean forceFlag) {
		TPDArrayUpgradeCmdHdr hdr = null;

		TPDArrayUpgradeThreadCmdCommon cmd = null;
		TPDArrayUpgradeChecksMonitor monitor = null;  

		// Same sequence as interruptUpgrade, applied to the PROD CHECK/CHECK_MONITOR pair.
		synchronized (lockUpgradeObjects) {
			cmd =  (TPDArrayUpgradeThreadCmdCommon) getFromMapLRTNoLock(
					conn.getIpAddress(), OpSema.CHECK, OpSemaType.PROD);
			monitor =  (TPDArrayUpgradeChecksMonitor) getFromMapLRTNoLock(
					conn.getIpAddress(), OpSema.CHECK_MONITOR, OpSemaType.PROD);
		}

		if (cmd != null) {
			try {
				cmd.interruptProcessing();
				if (forceFlag) {
					if (monitor != null) {
						monitor.cleanupForThreadExit(); 
					} else {
						logger.error("monitor is null. ");
					}
				}
			} catch (Exception e) {
				logger.error("interruptUpgradeChecks: ExceptionStack", e);
			}
} else {
		logger.info("No cmd");
}



	}

	public static void interruptAdminhw(TPDArrayUpgradeConnector conn,
			boolean forceFlag) {
		TPDArrayUpgradeCmdHdr hdr = null;

		TPDArrayUpgradeThreadCmdCommon cmd = null;
		TPDArrayUpgradeChecksMonitor monitor = null;  

		synchronized (lockUpgradeObjects) {
			// Same sequence for the ADMINHW pair; its monitor entry is read as a
			// TPDArrayUpgradeChecksMonitor.
			cmd =  (TPDArrayUpgradeThreadCmdCommon) getFromMapLRTNoLock(
					conn.getIpAddress(), OpSema.ADMINHW, OpSemaType.PROD);
			monitor =  (TPDArrayUpgradeChecksMonitor) getFromMapLRTNoLock(
					conn.getIpAddress(), OpSema.ADMINHW_MONITOR, OpSemaType.PROD);
		}

		if (cmd != null) {
			try {
				cmd.interruptProcessing();
				if (forceFlag) {
					if (monitor != null) {
						monitor.cleanupForThreadExit(); 
					} else {
						logger.error("monitor is null. ");
					}
				}
			} catch (Exception e) {
				logger.error("interruptUpgradeChecks: ExceptionStack", e);
			}
		} else {
			logger.info("No cmd");
		}

	}



	public static Boolean isUpgradePaused(TPDArrayUpgradeConnector conn) {
		return isUpgradePaused(conn.getIpAddress());
	}

	public static Boolean isUpgradePaused(String ipAddress) {
		TPDArrayUpgradeCmdHdr hdr = null;
		Object obj = null;

		// Paused means the PROD upgrade monitor's wait flag is set. A missing monitor or one of
		// another class returns false and logs an error.
		synchronized (lockUpgradeObjects) {
			obj = getFromMapLRTNoLock(ipAddress, OpSema.UPGRADE_MONITOR, OpSemaType.PROD);
		}

		if (obj == null) {
			logger.error("** isUpgradePaused: Not in progress **");
			return false;
		}

		if (obj instanceof TPDArrayUpgradeMonitor) {
			TPDArrayUpgradeMonitor monitor = (TPDArrayUpgradeMonitor) obj;
			return monitor.isWaitFlag();
		} else {
			logger.error("** isUpgradePaused: obj instanceof TPDArrayUpgradeMonitor FAIL **");
			return false;
		}
	}

	public static boolean startOperationAbort(String ipAddress) {
		TPDArrayUpgradeCmdHdr hdr = null;

		synchronized (lockUpgradeObjects) {
			// Only raises the chain monitor's abort flag and returns whether a chain monitor was
			// registered for the IP.
			TPDArrayUpgradeMonitorChain obj = (TPDArrayUpgradeMonitorChain) getFromMapLRTNoLock(
					ipAddress, OpSema.UPGRADE_MONITOR_CHAIN, OpSemaType.PROD);

			if (obj == null) {
				logger.info("** UPGRADE_MONITOR_CHAIN: setAbortOperationFlag() FAIL **");
				return false;
			} else {
				obj.setOperationAbortFlagToTrue();
				logger.info("** UPGRADE_MONITOR_CHAIN: setAbortOperationFlag() SUCCESS **");
				return true;
			}
		}
	}

}
