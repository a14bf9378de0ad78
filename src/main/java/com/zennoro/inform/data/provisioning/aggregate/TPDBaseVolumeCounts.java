/*
 * Accumulates volume counts by provisioning type, with total counted separately from the three
 * type counters, so getBase, their sum, can differ from getTotal when callers do not increment
 * both. add merges another tally field by field, for example turning totals 3 and 4 into 7.
 */
package com.zennoro.inform.data.provisioning.aggregate;

public class TPDBaseVolumeCounts {
	
	protected int total = 0;
	protected int thinProvisioned = 0;
    protected int fullProvisioned = 0;
    protected int thinDeduped = 0;
    
	public void incrementTotal() {
		++total;
	}

	public void incrementThinProvisioned() {
		++thinProvisioned;
	}

	public void incrementFullProvisioned() {
		++fullProvisioned;
	}

	public void incrementThinDedupedProvisioned() {
		++thinDeduped;
	}
	
	public int getTotal() {
		return total;
	}

	public int getThinProvisioned() {
		return thinProvisioned;
	}

	public int getFullProvisioned() {
		return fullProvisioned;
	}

	public int getThinDeduped() {
		return thinDeduped;
	}
	
	public int getBase() {
		return thinProvisioned + fullProvisioned + thinDeduped;
	}
	
	public void add(TPDBaseVolumeCounts other) {
		total += other.total;
		thinProvisioned += other.thinProvisioned;
		fullProvisioned += other.fullProvisioned;
		thinDeduped += other.thinDeduped;
	}
}
