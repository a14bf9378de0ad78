/*
 * Base for template operations: it adds a description, a modify flag and a flag for how properties
 * not listed in the template are treated, on top of the name held by TPDBaseOp.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public abstract class TPDTemplateOp extends TPDBaseOp {
	private static final long serialVersionUID = 188194366232877242L;

	/**
	 * The constructor never sets this flag, so it stays false until setModify is called.
	 */
	private boolean modify = false;
	private String description = null;
	private boolean notListedPropsRO = false;

	protected TPDTemplateOp() {
	}

	/**
	 * The name goes to TPDBaseOp; description may be null.
	 */
	protected TPDTemplateOp(String name, String description, boolean notListedPropsRO) {
		super(name);
		this.description = description;
		this.notListedPropsRO = notListedPropsRO;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNotListedPropsRO(boolean notListedPropsRO) {
		this.notListedPropsRO = notListedPropsRO;
	}

	public boolean isModify() {
		return modify;
	}

	public String getDescription() {
		return description;
	}

	public boolean isNotListedPropsRO() {
		return notListedPropsRO;
	}

}
