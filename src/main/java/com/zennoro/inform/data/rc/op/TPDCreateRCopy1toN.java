/*
 * Describes a one-to-many remote copy creation: for each storage array, a list of targets to
 * create and optionally a list of groups. The constructor checks the array count and validates
 * inputs before storing both maps as given.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.array.TPDStorageArray;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TPDCreateRCopy1toN extends TPDCreateRCopyBase {

	private Map<TPDStorageArray, List<TPDCreateRCopyTarget>> systemTargets = null;
	private Map<TPDStorageArray, List<TPDCreateRCopyGroup>> systemGroups = null;

	public TPDCreateRCopy1toN(Map<TPDStorageArray, List<TPDCreateRCopyTarget>> systemTargets,
			Map<TPDStorageArray, List<TPDCreateRCopyGroup>> systemGroups) {

		// More than 8 arrays throws before any validation, while exactly 8 passes. systemTargets
		// must be non-null; systemGroups may be null.
		if (systemTargets.size() > 8) {
			throw new RuntimeException("Maximum number of system allowed is 8!");
		}

		Iterator<TPDStorageArray> itTarget = systemTargets.keySet().iterator();

		while (itTarget.hasNext()) {
			// Each array keyed in systemTargets is validated here; arrays that appear only in
			// systemGroups are not passed to validateSystem.
			validateSystem(itTarget.next());
		}

		if (systemGroups != null) {
			Iterator<TPDStorageArray> itGroup = systemGroups.keySet().iterator();

			while (itGroup.hasNext()) {
				TPDStorageArray array = itGroup.next();
				validateVolumes(array, systemGroups.get(array), false);
			}
		}

		this.systemTargets = systemTargets;
		this.systemGroups = systemGroups;
	}

	public Map<TPDStorageArray, List<TPDCreateRCopyTarget>> getSystemTargets() {
		return systemTargets;
	}

	public Map<TPDStorageArray, List<TPDCreateRCopyGroup>> getSystemGroups() {
		return systemGroups;
	}
	
}
