/*
 * Describes a request to locate a cage by name, with an optional timer that subclasses extend with
 * one component ID each.
 */
package com.zennoro.inform.data.array.op;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.op.TPDBaseOp;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDLocateCage extends TPDBaseOp{

	
	private static final long serialVersionUID = 6180078386251512616L;
	/**
	 * -1 means no timer was given. timerSet checks for exactly this value, so 0 or any other
	 * number counts as set.
	 */
	private int timer=-1;
	public TPDLocateCage(int timer, String name) {
		super(name);
		this.timer=timer;
	}
	
	public int getTimer() {
		return timer;
	}
	
	public boolean timerSet(){
		return timer!=-1;
	}
}
