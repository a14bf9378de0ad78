/*
 * Adds a disk pattern string to the name and domain name kept by TPDDomainOp, as a base for
 * provisioning operations; the pattern stays null unless it is passed to the constructor or set
 * later.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;

/**
 * The TPDProvisioningOp
 */

public abstract class TPDProvisioningOp extends TPDDomainOp
{

	private static final long serialVersionUID = -4877421186676195766L;

	protected String diskPattern = null;

	/* 
	 * Constructors
	 */

	protected TPDProvisioningOp()
	{
		super();
	}

	protected TPDProvisioningOp(String name, String domainName, String diskPattern)
	{
		super(name, domainName);
		this.diskPattern = diskPattern;
	}

	/* 
	 * Setters
	 */

	public void setDiskPattern(String diskPattern)
	{
		this.diskPattern = diskPattern;
	}

	/* 
	 * Getters
	 */

	public String getDiskPattern()
	{
		return diskPattern;
	}

}
