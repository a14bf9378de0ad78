/*
 * Keeps track, per array IP address, of which OS upgrade log file is in use. A per-IP tracking
 * file holds name:value lines for a new-log flag, the current log timestamp and the update view
 * timestamp, and two synchronized static maps cache those timestamps. startUpgradeLogFile either
 * reuses the stored timestamp or stamps a new one, publishes the log file name in the
 * "upgradeLogFileName" system property, and writes the flag and timestamp back. getUpgradeLogFile
 * builds the file name from that timestamp. getLogInfo and setLogInfo are the only readers and
 * writers of the tracking file apart from initLogInfo.
 */
package com.zennoro.inform.data.upgrade.core;

import com.zennoro.inform.util.TPDSPPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @description - Helper class for OS upgrade log related operations
 * 
 */
public class TPDArrayUpgradeLogUtils {

	private static final String UPGRADE_LOG_FILE_PATTERN = "upgrade.%s.log";

	private static final String UPGRADE_LOG_PATH = "data/logs/upgrade/";

	private static final String LOG_TRACKING_FILE = "logTracker.txt";

	public static final String LOG_TRACKING_NEW_LOG_FLAG = "startNewLog";

	public static final String LOG_TRACKING_CURRENT_LOG_TIMESTAMP = "currentTimestamp";

	public static final String LOG_TRACKING_UPDATE_VIEW_TIMESTAMP = "updateViewTimestamp";

	private static Logger logger = LogManager.getLogger(TPDArrayUpgradeLogUtils.class);

	/**
	 * These static caches hold each array's values by IP address, as its own tracking file does.
	 */
	private static Map<String, String> upgradeLogTimestamp = Collections.synchronizedMap(new HashMap<String, String>());

	private static Map<String, String> updateViewStageDirTimestamp = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Looks first in the cache, then in the tracking file, and as a last step starts a log so a
	 * timestamp exists. A freshly initialised entry "currentTimestamp:" reads back as null,
	 * because split drops the trailing empty field and leaves one element, so that case reaches
	 * startUpgradeLogFile with newLog true.
	 */
	public static String getTPDUpgradeStageDirTimestamp(String ipAddress) {
		if (upgradeLogTimestamp.get(ipAddress) == null) {
			upgradeLogTimestamp.put(ipAddress, getLogInfo(ipAddress, LOG_TRACKING_CURRENT_LOG_TIMESTAMP));
		}
		if (upgradeLogTimestamp.get(ipAddress) == null) {
			startUpgradeLogFile(ipAddress, true);
			if (upgradeLogTimestamp.get(ipAddress) == null) {
				upgradeLogTimestamp.put(ipAddress, getLogInfo(ipAddress, LOG_TRACKING_CURRENT_LOG_TIMESTAMP));
			}
		}
		return upgradeLogTimestamp.get(ipAddress);
	}

	public static String getUpdateViewTimestamp(String ipAddress) {
		if (updateViewStageDirTimestamp.get(ipAddress) == null) {
			updateViewStageDirTimestamp.put(ipAddress, getLogInfo(ipAddress, LOG_TRACKING_UPDATE_VIEW_TIMESTAMP));
		}
		return updateViewStageDirTimestamp.get(ipAddress);
	}

	public static void setUpdateViewTimestamp(String ipAddress, String timestamp) {
		updateViewStageDirTimestamp.put(ipAddress, timestamp);
		// The value is written through to the tracking file so it survives a restart and a cold
		// cache reloads it.
		setLogInfo(ipAddress, LOG_TRACKING_UPDATE_VIEW_TIMESTAMP, updateViewStageDirTimestamp.get(ipAddress));
	}

	public static void startUpgradeLogFile(String ipAddress) {
		startUpgradeLogFile(ipAddress, false);
	}

	/**
	 * Only a stored flag of exactly "false" reuses the current timestamp. Any other value,
	 * including null, stamps a new one. The flag written at the end governs the next call: the
	 * public overload stores false, so later starts keep this log.
	 */
	private static void startUpgradeLogFile(String ipAddress, boolean newLog) {
		String startNewLog = getLogInfo(ipAddress, LOG_TRACKING_NEW_LOG_FLAG);
		if ("false".equals(startNewLog)) {
			// Keep using current OS upgrade log file
			upgradeLogTimestamp.put(ipAddress, getLogInfo(ipAddress, LOG_TRACKING_CURRENT_LOG_TIMESTAMP));
			String upgradeLogFile = getUpgradeLogFile(ipAddress, false);
			// This is a single process-wide property not keyed by IP, so it names the file from
			// the most recent start on any array.
			System.setProperty("upgradeLogFileName", upgradeLogFile);
			logger.info("using current OS upgrade log file: " + upgradeLogFile);
		} else {
			// Starting new OS upgrade log file
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			// The pattern uses hyphens and no colon, so getLogInfo's split(":") returns the whole
			// timestamp as vals[1].
			upgradeLogTimestamp.put(ipAddress, format.format(new Date()));
			String upgradeLogFile = getUpgradeLogFile(ipAddress, false);
			System.setProperty("upgradeLogFileName", upgradeLogFile);
			logger.info("Start using new OS upgrade log file: " + upgradeLogFile);
		}
		setLogInfo(ipAddress, LOG_TRACKING_NEW_LOG_FLAG, Boolean.toString(newLog));
		setLogInfo(ipAddress, LOG_TRACKING_CURRENT_LOG_TIMESTAMP, upgradeLogTimestamp.get(ipAddress));
	}

	/**
	 * Return the path of the current OS upgrade logfile.
	 * 
	 * @param ipAddress
	 * @param fullPath
	 * @return String
	 */
	public static String getUpgradeLogFile(String ipAddress, boolean fullPath) {
		String pathName = null;
		String timestamp = getTPDUpgradeStageDirTimestamp(ipAddress);
		if (fullPath) {
			pathName = TPDSPPlatform.getSSMCBaseDir() + UPGRADE_LOG_PATH + UPGRADE_LOG_FILE_PATTERN;
		} else {
			pathName = UPGRADE_LOG_FILE_PATTERN;
		}
		// With fullPath the pattern gets the platform base directory and the relative upgrade log
		// folder in front. Otherwise only the bare file name remains, and %s takes the timestamp.
		return String.format(pathName, timestamp);
	}

	/**
	 * Synchronized on the class together with setLogInfo, so a read never sees a half-rewritten
	 * file. The first line containing the name as a substring wins, and the value is the text
	 * between the first and second colon. A missing file makes readAllLines throw, which is logged
	 * and yields null.
	 */
	public static synchronized String getLogInfo(String ipAddress, String name) {
		String logTrackingFile = TPDArrayUpgradeUtils.genUpgradeLogTrackingFile(ipAddress, LOG_TRACKING_FILE);
		File file = new File(logTrackingFile);
		try {
			// Read All The Lines
			List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
			// An existing but empty file is seeded with defaults and read again, so every lookup
			// then finds its key.
			if (lines == null || lines.size() == 0) {
				initLogInfo(ipAddress);
				lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
			}
			for (String line : lines) {
				if (line.contains(name)) {
					String[] vals = line.split(":");
					if (vals.length > 1) {
						return vals[1];
					} else {
						return null;
					}
				}
			}
			return null;
		} catch (IOException e) {
			// Cannot Read From File
			logger.error("Cannot read from OS upgrade log tracking file: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Rewrites the whole file, replacing every line that contains the name, or appends name:value
	 * when none does. A missing file makes the read throw, so nothing is written and only an error
	 * is logged.
	 */
	public static synchronized void setLogInfo(String ipAddress, String name, String value) {
		String logTrackingFile = TPDArrayUpgradeUtils.genUpgradeLogTrackingFile(ipAddress, LOG_TRACKING_FILE);
		File file = new File(logTrackingFile);
		try {
			// Read All The Lines
			List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
			List<String> newLines = new ArrayList<String>();
			boolean found = false;
			for (String line : lines) {
				if (line.contains(name)) {
					newLines.add(name + ":" + value);
					found = true;
				} else {
					newLines.add(line);
				}
			}
			if (!found) {
				newLines.add(name + ":" + value);
			}
			// Finally Write All The Lines
			Files.write(file.toPath(), newLines, Charset.defaultCharset());
		} catch (IOException e) {
			// Something Went Wrong
			logger.error("Cannot write to OS upgrade log tracking file: " + e.getMessage(), e);
		}
	}

	public static boolean isLogInfoExist(String ipAddress) {
		String logTrackingFile = TPDArrayUpgradeUtils.genUpgradeLogTrackingFile(ipAddress, LOG_TRACKING_FILE);
		File file = new File(logTrackingFile);
		return file.exists();
	}

	/**
	 * Seeds the new-log flag as true and both timestamps empty, so the first start creates a new
	 * log file.
	 */
	private static void initLogInfo(String ipAddress) throws IOException {
		String logTrackingFile = TPDArrayUpgradeUtils.genUpgradeLogTrackingFile(ipAddress, LOG_TRACKING_FILE);
		File file = new File(logTrackingFile);
		try {
			List<String> newLines = new ArrayList<String>();
			newLines.add(LOG_TRACKING_NEW_LOG_FLAG + ":true");
			newLines.add(LOG_TRACKING_CURRENT_LOG_TIMESTAMP + ":");
			newLines.add(LOG_TRACKING_UPDATE_VIEW_TIMESTAMP + ":");
			// Finally Write All The Lines
			Files.write(file.toPath(), newLines, Charset.defaultCharset());
		} catch (IOException e) {
			// Something Went Wrong
			logger.error("Cannot init OS upgrade log tracking file: " + e.getMessage(), e);
		}
	}

}
