/*
 * Schedule-creation operation that adds a command string, capped at MAX_COMMAND_LENGTH characters,
 * to the alert, recurrence and run-once settings of TPDScheduleOp.
 */
package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.task.TPDScheduleRecurrence;

public class TPDCreateSchedule extends TPDScheduleOp {
	public static final int MAX_COMMAND_LENGTH = 1023;

	private static final long serialVersionUID = 3698513859560508097L;
	private String command = null;
	
	public TPDCreateSchedule(String name, TPDScheduleRecurrence recurrence) {
		this(name, false, false, recurrence);
	}
	
	/**
	 * The parameter order here is runOnce then noAlert, the reverse of the four-argument
	 * TPDModifySchedule constructor.
	 */
	public TPDCreateSchedule(String name, boolean runOnce, boolean noAlert, TPDScheduleRecurrence recurrence) {
		super(noAlert, recurrence);
		this.name = name;
		this.runOnce = runOnce;
	}
	
	/**
	 * @param command the command to set
	 */
	public void setCommand(String command) throws TPDException {
		// A 1023-character command is stored, while 1024 characters throw TPDException and leave
		// the old command in place; a null command throws NullPointerException from length().
		if (command.length() > MAX_COMMAND_LENGTH)
			throw new TPDException("Scheduled operation is too long.  Reduce the number of options and try again.");
		
		this.command = command;
	}

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

}
