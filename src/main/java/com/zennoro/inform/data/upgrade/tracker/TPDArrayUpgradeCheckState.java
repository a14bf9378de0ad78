/*
 * Holds one recorded outcome of a named check: its RC, the iteration it was recorded in, and an
 * optional message. dump writes all three on a single log line.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;

public class TPDArrayUpgradeCheckState {
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeCheckState.class);
	
	/**
	 * The constructor does not set this, so it stays 0 unless setId is called.
	 */
	private int id = 0;
	private String checkName = null;

	/**
	 * May be null; with %d in dump, String.format prints a null value as "null".
	 */
	private Integer rc = 0;
	
	private int iteration = 0;
	private TPDArrayUpgradeMessage message = null;
	
	public void dump() {
		
		String text = String.format("TAG_CHK_HDR: checkName[%s] rc[%d] iteration[%d] mesage[%s]",
				this.checkName, this.rc, this.iteration
				, this.message == null ? "null" : this.message.getDefaultMessage()
				);
		
		logger.info(text);
	}
	
	/**
	 * The message starts null; the header class sets it right after construction.
	 */
	public TPDArrayUpgradeCheckState(String checkName, Integer rc, int iteration) {
		super();
		this.checkName = checkName;
		this.rc = rc;
		this.iteration = iteration;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public Integer getRc() {
		return rc;
	}

	public void setRc(Integer rc) {
		this.rc = rc;
	}

	public int getIteration() {
		return iteration;
	}

	public void setIteration(int iteration) {
		this.iteration = iteration;
	}

	public TPDArrayUpgradeMessage getMessage() {
		return message;
	}

	public void setMessage(TPDArrayUpgradeMessage message) {
		this.message = message;
	}
}
