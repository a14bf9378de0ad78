/*
 * Carries the name passed to TPDBaseOp and an allowSystem flag for an LD removal; both are fixed
 * at construction because the class has no setters.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * The TPDRemoveLd
 * 
 * @see com.zennoro.inform.data.base.op.TPDBaseOp
 */

public class TPDRemoveLd extends TPDBaseOp
{
	private static final long serialVersionUID = -1691894922346793896L;

	private boolean allowSystem = false;

	/*
	 * Constructor
	 */

	public TPDRemoveLd(String name, boolean allowSystem)
	{
		super(name);

		this.allowSystem = allowSystem;
	}

	/*
	 * Getters
	 */
	
	public boolean isAllowSystem()
	{
		return allowSystem;
	}
}
