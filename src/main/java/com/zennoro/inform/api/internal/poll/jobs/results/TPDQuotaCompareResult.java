/*
 * Extends the compare result with a set of modified store quota strings, which package code fills
 * through addModifiedStoreQuota.
 */
package com.zennoro.inform.api.internal.poll.jobs.results;

import com.zennoro.inform.data.notification.TPDNotificationSubType;

import java.util.HashSet;
import java.util.Set;

/**
 * Quota 轮训数据比较结果
 *
 */
public class TPDQuotaCompareResult extends TPDDataCompareResult {

	/**
	 * The getter returns this same set. Because it is a set, a quota added twice is kept once.
	 */
	public Set<String> modifiedStoreQuotas = new HashSet<>();

	TPDQuotaCompareResult(TPDNotificationSubType subType) {
		super(subType);
	}

	/**
	 * @return {@link #modifiedStoreQuotas}
	 */
	public Set<String> getModifiedStoreQuotas() {
		return modifiedStoreQuotas;
	}

	/**
	 * 将修改的 store quota 添加到 {@link #modifiedStoreQuotas}
	 */
	void addModifiedStoreQuota(String modifiedStoreQuota) {
		modifiedStoreQuotas.add(modifiedStoreQuota);
	}
}
