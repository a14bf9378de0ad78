/*
 * Wraps a list of TPDVolumeCpg entries as a TPDBaseObject; the setter keeps the given list
 * reference and the getter returns it, or null if never set.
 */
package com.zennoro.inform.data.provisioning.aggregate;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.provisioning.TPDVolumeCpg;

import java.util.List;

public class TPDVolumeCpgList extends TPDBaseObject {

	private static final long serialVersionUID = 1L;

	List<TPDVolumeCpg> volumeCpgs = null;

	public void setVolumeCpgs(List<TPDVolumeCpg> volumeCpgs) {
		this.volumeCpgs = volumeCpgs;
	}

	public List<TPDVolumeCpg> getVolumeCpgs() {
		return volumeCpgs;
	}
}
