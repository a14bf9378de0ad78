package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Base of the tune volume operations; count is the number of volumes the tune applies to.
 */
public abstract class TPDBaseTuneVolume extends TPDBaseOp {
	private static final long serialVersionUID = 1L;

	/**
	 * The -1 default is always replaced, since the only constructor sets the count.
	 */
	private long count = -1;

	protected TPDBaseTuneVolume(long count) {
		this.count = count;
	}

	public long getCount() {
		return count;
	}
}
