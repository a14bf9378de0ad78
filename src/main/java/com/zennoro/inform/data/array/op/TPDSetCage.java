/*
 * Carries cage settings to apply: the cage name goes to the base operation, and the cage type,
 * location and power supply model are kept here. Any of the three may be null.
 */
package com.zennoro.inform.data.array.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDSetCage extends TPDBaseOp{

	
	private static final long serialVersionUID = -6649182168357721903L;
	private String cageType=null;
	private String cageLocation=null;
	private String psModel=null;
	
	public TPDSetCage(String cageName, String cageType, String cageLocation, String psModel) {
		super(cageName);
		this.cageType=cageType;
		this.cageLocation=cageLocation;
		this.psModel=psModel;
	}
	
	public String getCageType() {
		return cageType;
	}
	public String getCageLocation() {
		return cageLocation;
	}
	public String getPsModel() {
		return psModel;
	}

	
}
