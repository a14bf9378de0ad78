package com.zennoro.inform.data.vvol.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Creates a storage container (a volume set marked for virtual volumes); domain and comment are
 * optional.
 */
public class TPDCreateStorageContainer extends TPDBaseOp {
	private static final long serialVersionUID = 1L;

	/**
	 * Null means the option is not given; protected, so subclasses can read and set them directly.
	 */
	protected String domain = null;
	protected String comment = null;

	public TPDCreateStorageContainer(String name) {
		super(name);
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
