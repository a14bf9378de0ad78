/*
 * Carries a system locate request: a timer (-1 when none is given), a noCages flag that may be
 * null, and a node list stored as passed.
 */
package com.zennoro.inform.data.array.op;

import java.util.List;

public class TPDLocateSys {

	private int timer=-1;
	private Boolean noCages=null;
	private List<Integer> nodesList;
	
	public TPDLocateSys(int timer, Boolean noCages, List<Integer> nodes) {
		this.timer=timer;
		this.noCages=noCages;
		this.nodesList=nodes;
	}
	public int getTimer() {
		return timer;
	}
	public Boolean isNoCages() {
		return noCages;
	}
	public List<Integer> getNodesList() {
		return nodesList;
	}
	
	
}
