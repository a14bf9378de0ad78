package com.zennoro.inform.data.base;

/**
 * This object stores the output of the CLI command checkhwconfig; the overall state tells whether
 * it succeeded.
 */
public class TPDCheckHwConfig extends TPDBaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the raw command output; it is null until set.
	 */
	private String output;

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
