/*
 * Describes a battery change on a node, with three constructors for three request shapes. One
 * takes recharge and reset-log flags, one only resets the log, and one records a serial number and
 * expiry date. Fields a constructor does not assign keep their defaults: -1 for IDs, false for the
 * flags, null for the serial and date.
 */
package com.zennoro.inform.data.array.op;

import com.zennoro.inform.data.base.TPDCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TPDSetBattery {


	private long nodeID=-1l;
	private long psID=-1l;
	private long batID=-1l;
	private boolean recharge=false;
	private boolean resetLog=false;
	private String serialNumber=null;
	private TPDCalendar expDate=null;
	
	public TPDSetBattery(long nodeID, long psID, long batID, boolean recharge, boolean resetLog) {
		this.nodeID=nodeID;
		this.psID=psID;
		this.batID=batID;
		this.recharge=recharge;
		this.resetLog=resetLog;
	}
	
	/**
	 * This form sets only the node ID, so psID and batID stay at -1 and only resetLog is true.
	 */
	public TPDSetBattery(long nodeID) {
		this.nodeID=nodeID;
		this.recharge=false;
		this.resetLog=true;
	}

	/**
	 * Recharge and resetLog stay false here, and the expiry is converted into a TPDCalendar for
	 * storage.
	 */
	public TPDSetBattery(long nodeID, long psID, long batID, String serial, Calendar expDate) {
		this.nodeID=nodeID;
		this.psID=psID;
		this.batID=batID;
		this.serialNumber=serial;
		this.expDate=TPDCalendar.create(expDate);
	}
	
	public long getNodeID() {
		return nodeID;
	}

	public long getPsID() {
		return psID;
	}

	public long getBatID() {
		return batID;
	}

	public boolean isRecharge() {
		return recharge;
	}

	public boolean isResetLog() {
		return resetLog;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Renders the expiry as MM/dd/yyyy text, with month and day padded to two digits, or returns
	 * null when no date was given. The formatter takes the converted Calendar so the date is read
	 * in that calendar's time zone.
	 */
	public String getExpDate() {
		if (expDate!=null){
			SimpleDateFormat format=new SimpleDateFormat("MM/dd/yyyy");
			Calendar c=TPDCalendar.toCalendar(expDate);
			format.setCalendar(c);
			return format.format(c.getTime());
		}
		return null;
	}
	
	
}
