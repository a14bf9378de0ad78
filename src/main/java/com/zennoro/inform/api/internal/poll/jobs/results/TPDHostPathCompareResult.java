package com.zennoro.inform.api.internal.poll.jobs.results;

import com.google.common.collect.HashMultimap;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.notification.TPDNotificationSubType;

import java.util.ArrayList;
import java.util.List;

public class TPDHostPathCompareResult extends TPDDataCompareResult {

	/**
	 * 需要删除的数据类
	 */
	private List<Class> removeClasses = new ArrayList<>();

	/**
	 * FC 的 lpid 与 host 对应
	 * <code>lpid2host = {lpid: hosts}</code>
	 */
	private HashMultimap<TPDLpid, String> fcLpid2hosts = HashMultimap.create();
	/**
	 * iSCSI 的 lpid 与 host 对应
	 * <code>lpid2host = {lpid: hosts}</code>
	 */
	private HashMultimap<TPDLpid, String> iscsiLpid2hosts = HashMultimap.create();

	/**
	 * 是否更新 activeVluns
	 */
	private boolean updateActiveVluns = false;

	TPDHostPathCompareResult(TPDNotificationSubType subType) {
		super(subType);
	}

	/**
	 * @return {@link #removeClasses}
	 */
	public List<Class> getRemoveClasses() {
		return removeClasses;
	}

	/**
	 * 向 {@link #removeClasses} 中添加 removeClass
	 */
	void addRemoveClass(Class removeClass) {
		// A list, so a class added twice must be removed twice; subRemoveClass removes one
		// occurrence.
		removeClasses.add(removeClass);
	}

	/**
	 * 从 {@link #removeClasses} 中去除 removeClass
	 */
	void subRemoveClass(Class removeClass) {
		// Removes only the first matching entry; removing a class that is absent has no effect.
		removeClasses.remove(removeClass);
	}

	/**
	 * @return {@link #fcLpid2hosts}
	 */
	public HashMultimap<TPDLpid, String> getFcLpid2hosts() {
		return fcLpid2hosts;
	}

	/**
	 * 向 {@link #fcLpid2hosts} 中添加 lpid 与对应的 host
	 */
	void addFcLpid2hosts(TPDLpid lpid, String host) {
		// Several hosts can map to one lpid, and a repeated lpid-host pair is stored once.
		fcLpid2hosts.put(lpid, host);
	}

	/**
	 * @return {@link #iscsiLpid2hosts}
	 */
	public HashMultimap<TPDLpid, String> getIscsiLpid2hosts() {
		return iscsiLpid2hosts;
	}

	/**
	 * 向 {@link #iscsiLpid2hosts} 中添加 lpid 与对应的 host
	 */
	void addIscsiLpid2host(TPDLpid lpid, String host) {
		iscsiLpid2hosts.put(lpid, host);
	}

	//
	// changes
	//
	/**
	 * @return {@link #updateActiveVluns}
	 */
	public boolean isUpdateActiveVluns() {
		return updateActiveVluns;
	}

	/**
	 * 设置是否更新 activeVluns
	 */
	void setUpdateActiveVluns(boolean updateActiveVluns) {
		// Only a flag; the caller decides whether the active VLUNs are refreshed.
		this.updateActiveVluns = updateActiveVluns;
	}
}
