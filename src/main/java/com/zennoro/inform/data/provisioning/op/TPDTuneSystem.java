/*
 * Carries the inputs for a system-wide tuning request. Integer limits use -1 and the Boolean flags
 * and CPG list use null to mean "not given". Only dryRun and tuneNodeChunklets can change after
 * construction; all other values are fixed by the constructor.
 */
package com.zennoro.inform.data.provisioning.op;

import java.util.List;

public class TPDTuneSystem {
	/**
	 * null means no CPG list was given.
	 */
	private List<String> cpgs = null;
	private int ldAllocationImbalance = -1;
	private int chAllocationImbalance = -1;
	private int disks = -1;
	private int tasks = -1;
	private Boolean dryRun = null;
	private Boolean tuneNodeChunklets = null;
	private int maxChunklets = -1;

	public TPDTuneSystem() {
	}

	public TPDTuneSystem(List<String> cpgs, int ldAllocationImbalance, int chAllocationImbalance, int disks, int tasks,
			Boolean dryRun, Boolean tuneNodeChunklets, int maxChunklets) {
		// The caller's list is kept by reference, so later changes to that list show through
		// getCpgs.
		this.cpgs = cpgs;
		this.ldAllocationImbalance = ldAllocationImbalance;
		this.chAllocationImbalance = chAllocationImbalance;
		this.disks = disks;
		this.tasks = tasks;
		this.dryRun = dryRun;
		this.tuneNodeChunklets = tuneNodeChunklets;
		this.maxChunklets = maxChunklets;
	}

	public List<String> getCpgs() {
		return cpgs;
	}

	public int getLdAllocationImbalance() {
		return ldAllocationImbalance;
	}

	public int getChAllocationImbalance() {
		return chAllocationImbalance;
	}

	public int getDisks() {
		return disks;
	}

	public int getTasks() {
		return tasks;
	}

	public Boolean isDryRun() {
		return dryRun;
	}

	public void setDryRun(Boolean dryRun) {
		this.dryRun = dryRun;
	}

	public Boolean isTuneNodeChunklets() {
		return tuneNodeChunklets;
	}

	public void setTuneNodeChunklets(Boolean tuneNodeChunklets) {
		this.tuneNodeChunklets = tuneNodeChunklets;
	}

	public int getMaxChunklets() {
		return maxChunklets;
	}

}
