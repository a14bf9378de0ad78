/*
 * Abstract base for remote copy configuration components: it adds a cluster UID to the base object
 * and makes each subclass report its own component state. Its equality check adds only a type test
 * on top of the base comparison.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;

/**
 * Generic class for a remote copy configuration component object
 *
 */
public abstract class TPDRemoteCopyComponent extends TPDBaseObject {

	private static final long serialVersionUID = 1L;

	private String clusterUID = null;

	public abstract TPDComponentState getComponentState();

	public void setClusterUID(String clusterUID) {
		this.clusterUID = clusterUID;
	}

	public String getClusterUID() {
		return clusterUID;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof TPDRemoteCopyComponent))
			return false;
		// clusterUID is not compared, so two components that differ only in cluster UID still
		// compare equal here.
		if (!super.equalProperties(obj))
			return false;
		return true;
	}

}
