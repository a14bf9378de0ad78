package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Starts a command as an array task: the Tcl command to run and the command text shown for the
 * task.
 */
public class TPDStartTask extends TPDBaseOp {
	private static final long serialVersionUID = 1L;

	private String command = null;
	private String display = null;

	/**
	 * Both values are fixed here; there are no setters, and no name is passed to the base op.
	 */
	public TPDStartTask(String command, String display) {
		this.command = command;
		this.display = display;
	}

	public String getCommand() {
		return command;
	}

	public String getDisplay() {
		return display;
	}
}
