package com.zennoro.inform.api.internal.poll.jobs.results;

import com.google.common.collect.HashMultimap;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 数据比较结果，可返回三种 Notification 的结果：Added、Removed、Updated
 *
 */
public class TPDDataCompareResult {

	//
	// 数据比较 Notification 回应
	//
	private HashMultimap<TPDNotificationSubType, String> addedUIDs = HashMultimap.create();
	/**
	 * Multimaps key object UIDs by notification subtype; a UID added twice under the same subtype
	 * is stored once.
	 */
	private HashMultimap<TPDNotificationSubType, String> removedUIDs = HashMultimap.create();
	private HashMultimap<TPDNotificationSubType, String> updatedUIDs = HashMultimap.create();


	private TPDNotificationType notifType;
	/**
	 * 通用的 Notification 子类型
	 */
	private TPDNotificationSubType generalSubType;

	//
	// states
	//
	/**
	 * 所有对象中最差的 {@link TPDOverallState}
	 */
	private TPDOverallState worstState;
	/**
	 * 按 domain 区分的最差的 {@link TPDOverallState}
	 */
	private Map<String, TPDOverallState> domainWorstState = new HashMap<>();

	//
	// name changes
	//
	/**
	 * 原 name - 修改后新的 name 映射
	 */
	private Map<String, String> old2newName = new HashMap<>();

	//
	// domains
	//
	/**
	 * 涉及的 domain 名
	 */
	private Set<String> domainNames = new HashSet<>();
	/**
	 * 涉及的 domain UID
	 */
	private Set<String> domainUIDs = new HashSet<>();
	/**
	 * domain 发生变化的 name - domain 名 映射
	 */
	private Map<String, String> namesDomainChanged = new HashMap<>();

	/**
	 * worstState starts at NORMAL, so getWorstState() is never null unless set otherwise, and only
	 * worse states can replace it.
	 */
	TPDDataCompareResult(TPDNotificationSubType subType) {
		generalSubType = subType;
		notifType = subType.getType();
		worstState = TPDOverallState.NORMAL;
	}

	// added
	/**
	 * @return {@link #addedUIDs}
	 */
	public HashMultimap<TPDNotificationSubType, String> getAddedUIDs() {
		return addedUIDs;
	}

	/**
	 * 根据 objectUID，向 {@link #addedUIDs} 中增加一个数据 <code>key=generalSubType</code>
	 */
	void addAddedUID(String objectUID) {
		// Uses the general subtype fixed at construction.
		addAddedUID(generalSubType, objectUID);
	}

	/**
	 * 根据 subType，向 {@link #addedUIDs} 中增加一个数据 <code>key=subType</code>
	 */
	void addAddedUID(TPDNotificationSubType subType, String objectUID) {
		addedUIDs.put(subType, objectUID);
	}

	/**
	 * <b>若 {@link #addedUIDs} 中 subType 对应的数据不为空，返回 true</b>
	 */
	public boolean hasAddedUIDs(TPDNotificationSubType subType) {
		// containsKey already implies a non-empty set in a HashMultimap; the emptiness check is a
		// second guard.
		return addedUIDs.containsKey(subType) && !addedUIDs.get(subType).isEmpty();
	}

	// removed
	/**
	 * @return {@link #removedUIDs}
	 */
	public HashMultimap<TPDNotificationSubType, String> getRemovedUIDs() {
		return removedUIDs;
	}

	/**
	 * 根据 objectUID，向 {@link #removedUIDs} 中增加一个数据 <code>key=generalSubType</code>
	 */
	void addRemovedUID(String objectUID) {
		addRemovedUID(generalSubType, objectUID);
	}

	/**
	 * 根据 subType，向 {@link #removedUIDs} 中增加一个数据 <code>key=subType</code>
	 */
	void addRemovedUID(TPDNotificationSubType subType, String objectUID) {
		removedUIDs.put(subType, objectUID);
	}

	/**
	 * <b>若 {@link #removedUIDs} 中 subType 对应的数据不为空，返回 true</b>
	 */
	public boolean hasRemovedUIDs(TPDNotificationSubType subType) {
		return removedUIDs.containsKey(subType) && !removedUIDs.get(subType).isEmpty();
	}

	// updated
	/**
	 * @return {@link #updatedUIDs}
	 */
	public HashMultimap<TPDNotificationSubType, String> getUpdatedUIDs() {
		return updatedUIDs;
	}

	/**
	 * 根据 objectUID，向 {@link #updatedUIDs} 中增加一个数据 <code>key=generalSubType</code>
	 */
	void addUpdatedUID(String objectUID) {
		addUpdatedUID(generalSubType, objectUID);
	}

	/**
	 * 根据 subType，向 {@link #updatedUIDs} 中增加一个数据 <code>key=subType</code>
	 */
	void addUpdatedUID(TPDNotificationSubType subType, String objectUID) {
		updatedUIDs.put(subType, objectUID);
	}

	/**
	 * <b>若 {@link #updatedUIDs} 中 subType 对应的数据不为空，返回 true</b>
	 */
	public boolean hasUpdatedUIDs(TPDNotificationSubType subType) {
		return updatedUIDs.containsKey(subType) && !updatedUIDs.get(subType).isEmpty();
	}

	/**
	 * @return notifType
	 */
	public TPDNotificationType getNotifType() {
		return notifType;
	}

	/**
	 * @return generalSubType
	 */
	public TPDNotificationSubType getGeneralSubType() {
		return generalSubType;
	}

	//
	// worst state
	//
	/**
	 * @return {@link #worstState}
	 */
	public TPDOverallState getWorstState() {
		return worstState;
	}

	/**
	 * 若 state 比 {@link #worstState} 更差，设置 {@link #worstState} <code>=state</code> 并返回 true
	 */
	boolean setWorstState(TPDOverallState state) {
		// Only a strictly worse state replaces the current one, so the value can only get worse
		// over the life of this result.
		if (state.worseThan(worstState)) {
			worstState = state;
			return true;
		}
		return false;
	}

	//
	// domain worst state
	//
	/**
	 * @return {@link #domainWorstState}
	 */
	public Map<String, TPDOverallState> getDomainWorstState() {
		return domainWorstState;
	}

	/**
	 * 若 state 比该 domain 当前状态更差，在 {@link #domainWorstState} 中设置 <code>domainName=state</code> 并返回 true
	 */
	boolean setDomainWorstState(String domainName, TPDOverallState state) {
		// A null domain name is ignored and returns false.
		if (domainName != null) {
			// A domain seen for the first time starts at NORMAL, so a NORMAL state adds an entry
			// but returns false.
			TPDOverallState domainState = domainWorstState.computeIfAbsent(domainName, d -> TPDOverallState.NORMAL);
			if (state.worseThan(domainState)) {
				domainWorstState.put(domainName, state);
				return true;
			}
		}
		return false;
	}

	//
	// old2newName
	//
	/**
	 * @return {@link #old2newName}
	 */
	public Map<String, String> getOld2newName() {
		return old2newName;
	}

	/**
	 * 将 { <code>oldName=newName</code> } 添加到 {@link #old2newName}
	 */
	void addOld2newName(String oldName, String newName) {
		// A later rename of the same old name overwrites the earlier new name.
		old2newName.put(oldName, newName);
	}


	//
	// domain names
	//
	/**
	 * @return {@link #domainNames}
	 */
	public Set<String> getDomainNames() {
		return domainNames;
	}

	/**
	 * 将 domainName 添加到 {@link #domainNames}
	 */
	void addDomainName(String domainName) {
		// Null domain names are dropped so the set never contains null.
		if (domainName == null) {
			return;
		}
		domainNames.add(domainName);
	}

	//
	// domain UIDs
	//
	/**
	 * @return {@link #domainUIDs}
	 */
	public Set<String> getDomainUIDs() {
		return domainUIDs;
	}

	/**
	 * 将 domainUID 添加到 {@link #domainUIDs}
	 */
	void addDomainUID(String domainUID) {
		if (domainUID == null) {
			return;
		}
		domainUIDs.add(domainUID);
	}

	/**
	 * @return {@link #namesDomainChanged}
	 */
	public Map<String, String> getNamesDomainChanged() {
		return namesDomainChanged;
	}

	/**
	 * 向 {@link #namesDomainChanged} 中添加 { <code>name=domain</code> }
	 */
	void addNamesDomainChanged(String newName, String domainName) {
		// Keyed by the new name; a second change for the same name keeps only the last domain.
		namesDomainChanged.put(newName, domainName);
	}
}
