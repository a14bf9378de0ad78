/*
 * Adds FPG-specific outcomes to the general compare result: the names of FPGs whose capacity
 * changed, plus activated and deactivated flags. All of these can be written only from within the
 * package.
 */
package com.zennoro.inform.api.internal.poll.jobs.results;

import com.zennoro.inform.data.notification.TPDNotificationSubType;

import java.util.ArrayList;
import java.util.List;

/**
 * FPG 轮训数据比较结果
 *
 */
public class TPDFpgCompareResult extends TPDDataCompareResult {
	/**
	 * 存储 fpg capacity 发生变化的 fpg 名
	 */
	private List<String> fpgCapacityChangedList = new ArrayList<>();

	/**
	 * The two flags start false and are set separately. Nothing here keeps them exclusive, so
	 * readers should check each one on its own.
	 */
	private boolean activated = false;
	private boolean deactivated = false;

	TPDFpgCompareResult(TPDNotificationSubType subType) {
		super(subType);
	}

	/**
	 * @return {@link #fpgCapacityChangedList}
	 */
	public List<String> getFpgCapacityChangedList() {
		return fpgCapacityChangedList;
	}

	/**
	 * 向 {@link #fpgCapacityChangedList} 中添加 fspName
	 */
	void addFpgCapacityChangedList(String fspName) {
		// This is a list, so adding the same name twice records it twice.
		fpgCapacityChangedList.add(fspName);
	}

	/**
	 * 是否是激活状态
	 */
	public boolean isActivated() {
		return activated;
	}

	/**
	 * 设置是否为激活状态
	 */
	void setActivated(boolean activated) {
		this.activated = activated;
	}

	/**
	 * 是否是失效状态
	 */
	public boolean isDeactivated() {
		return deactivated;
	}

	/**
	 * 设置是否为失效状态
	 */
	void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}
}
