package com.zennoro.inform.data.objset.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;

/**
 * Base class for Object Set commands
 *
 */
public class TPDObjectSetOp extends TPDBaseOp
{
	private static final long serialVersionUID = -202232395164519769L;
	private TPDOpXlatType type = null;
	
	/**
	 * Constructor
	 * @param name - Name of Object Set
	 * @param type - Type of Objects in Set
	 */
	public TPDObjectSetOp(String name, TPDOpXlatType type)
	{
		// The name goes to TPDBaseOp; only the object type is held here, and it may be null.
		super(name);
		this.type = type;
	}
	
	public void setType(TPDOpXlatType type)
	{
		this.type = type;
	}
	
	public TPDOpXlatType getType()
	{
		return type;
	}

}
