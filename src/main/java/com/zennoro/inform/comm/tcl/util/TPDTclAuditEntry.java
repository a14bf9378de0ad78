package com.zennoro.inform.comm.tcl.util;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Timing record for one Tcl command, shared within a thread through auditEntry.
 */
public class TPDTclAuditEntry {

	// Thread local variable containing each thread's auditEntry.
	public static final ThreadLocal<TPDTclAuditEntry> auditEntry = new ThreadLocal<TPDTclAuditEntry>();

	// The timestamp of when this entry was produced.
	private long startTime;
	/**
	 * Stays 0 until setFinishTime is called, so the duration can be negative before then.
	 */
	private long finishTime;

	/**
	 * The IP address of the system.
	 */
	private String systemIpAddress;

	/**
	 * The serial of the system.
	 */
	private String systemSerial;

	/**
	 * The identifier of the socket on which the command was sent.
	 */
	private String socketId;

	/**
	 * The account that initiated the command
	 */
	private String user;

	/**
	 * The configured read timeout.
	 */
	private long readTimeout;

	/**
	 * The amount of time between the start of this entry and when the array
	 * starts responding.
	 */
	private long timeForArrayToStartResponding;

	/**
	 * The number of bytes
	 */
	private long packetSize;

	private boolean success;

	private String auditValue;

	public TPDTclAuditEntry(String systemIpAddress, String systemSerial,
			String socketId, String user, long readTimeout, boolean success,
			String auditValue) {
		// The start time is taken at construction; the response time and duration are measured
		// from it.
		startTime = System.currentTimeMillis();
		this.systemIpAddress = systemIpAddress;
		this.systemSerial = systemSerial;
		this.socketId = socketId;
		this.user = user;
		this.readTimeout = readTimeout;
		this.success = success;
		this.auditValue = auditValue;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime() {
		finishTime = System.currentTimeMillis();
	}

	public String getSystemIpAddress() {
		return systemIpAddress;
	}

	public void setSystemIpAddress(String systemIpAddress) {
		this.systemIpAddress = systemIpAddress;
	}

	public String getSystemSerial() {
		return systemSerial;
	}

	public void setSystemSerial(String systemSerial) {
		this.systemSerial = systemSerial;
	}

	public String getSocketId() {
		return socketId;
	}

	public void setSocketId(String socketId) {
		this.socketId = socketId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public long getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public long getTimeForArrayToStartResponding() {
		return timeForArrayToStartResponding;
	}

	/**
	 * Elapsed milliseconds since startTime, not an absolute time; the list parser calls this on
	 * the first character it reads.
	 */
	public void setTimeForArrayToStartResponding() {
		this.timeForArrayToStartResponding = System.currentTimeMillis()
				- startTime;
	}

	public long getPacketSize() {
		return packetSize;
	}

	public void setPacketSize(long packetSize) {
		this.packetSize = packetSize;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getAuditValue() {
		return auditValue;
	}

	public void setAuditValue(String auditValue) {
		this.auditValue = auditValue;
	}

	/**
	 * @return the delta between when the command was sent and finished.
	 */
	public long getCommandDuration() {
		// For example, a start of 1000 and a finish of 1250 give 250 ms.
		return finishTime - startTime;
	}

	@Override
	public String toString() {
		// Column widths here must match getHeaders so that the log lines align under the header.
		String line = String.format(
				"%1$28s %2$15s %3$12s %4$15s %5$10s %6$10d %7$12d %8$10d %9$10d %10$8s %11$s",
				formatTimestamp(finishTime), systemIpAddress, systemSerial,
				socketId, user, readTimeout, timeForArrayToStartResponding,
				getCommandDuration(), packetSize, success ? "SUCCESS" : "FAIL",
				auditValue);
		return line;
	}

	private String formatTimestamp(long timestamp) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(timestamp);
	}

	public static Object getHeaders() {
		return String
				.format("%1$28s %2$15s %3$12s %4$15s %5$10s %6$10s %7$12s %8$10s %9$10s %10$8s %11$s",
						"timeFinished", "systemIp", "systemSerial", "socketId",
						"user", "timeout", "responseTime", "totalTime", "size",
						"status", "auditValue");
	}
}
