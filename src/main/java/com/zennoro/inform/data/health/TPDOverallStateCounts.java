/*
 * Keeps three independent int tallies for normal, degraded and failed states. Each starts at zero
 * and only grows by one per increment call; there is no reset or decrement.
 */
package com.zennoro.inform.data.health;

public class TPDOverallStateCounts {
	
	private int normal = 0;
	private int degraded = 0;
	private int failed = 0;
	
	public TPDOverallStateCounts() {
	}
	
	public void incrementNormal() {
		this.normal++;
	}
	
	public void incrementDegraded() {
		this.degraded++;
	}

	public void incrementFailed() {
		this.failed++;
	}
	
	public int getNormal() {
		return this.normal;
	}
	
	public int getDegraded() {
		return this.degraded;
	}

	public int getFailed() {
		return this.failed;
	}
}
