/*
 * Tallies alerts by severity in seven counters that start at zero; each increment method raises
 * its own counter by one and the matching getter reads it back. Nothing lowers or resets a count,
 * so a fresh instance is needed for each new tally.
 */
package com.zennoro.inform.data.health;

public class TPDAlertCounts {

	private int fatal = 0;
	private int critical = 0;
	private int major = 0;
	private int minor = 0;
	private int degraded = 0;
	private int info = 0;
	private int debug = 0;

	public TPDAlertCounts() {
	}

	public void incrementFatal() {
		this.fatal++;
	}

	public void incrementCritical() {
		this.critical++;
	}

	public void incrementMajor() {
		this.major++;
	}

	public void incrementMinor() {
		this.minor++;
	}

	public void incrementDegraded() {
		this.degraded++;
	}

	public void incrementInfo() {
		this.info++;
	}

	public void incrementDebug() {
		this.debug++;
	}

	public int getFatal() {
		return this.fatal;
	}

	public int getCritical() {
		return this.critical;
	}

	public int getMajor() {
		return this.major;
	}

	public int getMinor() {
		return this.minor;
	}

	public int getDegraded() {
		return this.degraded;
	}

	public int getInfo() {
		return this.info;
	}

	public int getDebug() {
		return this.debug;
	}
}
