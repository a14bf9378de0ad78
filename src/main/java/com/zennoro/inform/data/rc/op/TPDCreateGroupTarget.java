/*
 * Describes a group target to create. The target name and volume pairs go to the parent, and this
 * class adds period, freq, policy, copy mode and an optional journal list, each with a setter for
 * later changes.
 */
package com.zennoro.inform.data.rc.op;

import java.util.List;

public class TPDCreateGroupTarget extends TPDGroupTarget {

	private static final long serialVersionUID = -4249354268750848700L;

	/**
	 * -1 marks period and freq as not given; the no-argument constructor keeps them at -1 and sets
	 * the mode to SYNC.
	 */
	private int period = -1;
	private int freq = -1;
	private TPDRCopyGroupPolicy policy = null;
	private TPDRemoteCopyMode mode = TPDRemoteCopyMode.SYNC;	
	/**
	 * No constructor sets the journals, so the list stays null until setJournals is called.
	 */
	private List<TPDRCopyGroupJournal> journals = null;
	
	public TPDCreateGroupTarget() {
		this(null, -1, null, null, TPDRemoteCopyMode.SYNC, -1);
	}
	
	public TPDCreateGroupTarget(String targetName, int period, List<TPDVolumePair> volumePairs, 
			TPDRCopyGroupPolicy policy, TPDRemoteCopyMode mode, int freq) {
		super(targetName, volumePairs);
		
		this.period = period;
		this.policy = policy;
		this.mode = mode;	
		this.freq = freq;
	}
	
	/**
	 * A null mode, whether passed to the constructor or to setMode, makes isPeriodic, isSync and
	 * isAsync all false.
	 */
	public boolean isPeriodic() {
		if (mode == TPDRemoteCopyMode.PERIODIC) {
			return true;
		}
		
		return false;
	}
	
	public boolean isSync() {
		if (mode == TPDRemoteCopyMode.SYNC) {
			return true;
		}
		
		return false;
	}
	
	public boolean isAsync() {
		if (mode == TPDRemoteCopyMode.ASYNC) {
			return true;
		}
		
		return false;
	}

	public int getPeriod() {
		return period;
	}

	public TPDRCopyGroupPolicy getPolicy() {
		return policy;
	}

	public int getFreq() {
		return freq;
	}

	public TPDRemoteCopyMode getMode() {
		return mode;
	}
	
	public List<TPDRCopyGroupJournal> getJournals() {
		return journals;
	}	
	
	public void setMode(TPDRemoteCopyMode mode) {
		this.mode = mode;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public void setPolicy(TPDRCopyGroupPolicy policy) {
		this.policy = policy;
	}

	public void setJournals(List<TPDRCopyGroupJournal> journals) {
		this.journals = journals;
	}
	
}
