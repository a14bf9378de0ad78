/*
 * Extends the general compare result with a flag for whether the remote-copy license state
 * changed. The flag starts false, and only same-package code can set it, since the setter and
 * constructor are package-private.
 */
package com.zennoro.inform.api.internal.poll.jobs.results;

import com.zennoro.inform.data.notification.TPDNotificationSubType;

public class TPDArrayCompareResult extends TPDDataCompareResult {
	/**
	 * 远程复制许可证状态是否发生了变化
	 */
	private boolean rcLisenceUpdated = false;

	TPDArrayCompareResult(TPDNotificationSubType subType) {
		super(subType);
	}

	/**
	 * @return {@link #rcLisenceUpdated}
	 */
	public boolean isRcLisenceUpdated() {
		return rcLisenceUpdated;
	}

	/**
	 * 设置远程复制许可证状态是否发生了变化
	 */
	void setRcLisenceUpdated(boolean rcLisenceUpdated) {
		this.rcLisenceUpdated = rcLisenceUpdated;
	}
}
