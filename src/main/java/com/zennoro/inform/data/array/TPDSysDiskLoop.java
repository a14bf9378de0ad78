/*
 * Describes one loop to a system disk: the port it runs through and flags for primary, disabled
 * and degraded paths. getState derives a status from the port and the degraded flag alone. equals
 * and hashCode depend only on the port, while equalProperties also compares every flag. Two loops
 * on the same port are therefore equal yet may still differ in properties.
 */
package com.zennoro.inform.data.array;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "@class", use = JsonTypeInfo.Id.CLASS)
public class TPDSysDiskLoop implements TPDUpdateable {

	private static final long serialVersionUID = 1L;

	private TPDLpid port = null;
	private boolean primaryPath = false;
	private boolean disabledPath = false;
	private boolean degraded = false;

	public void setPort(final TPDLpid port) {
		this.port = port;
	}

	public void setPrimaryPath(boolean primaryPath) {
		this.primaryPath = primaryPath;
	}

	public void setDisabledPath(boolean disabledPath) {
		this.disabledPath = disabledPath;
	}

	public void setDegraded(boolean degraded) {
		this.degraded = degraded;
	}

	public TPDLpid getPort() {
		return port;
	}

	public boolean isPrimaryPath() {
		return primaryPath;
	}

	public boolean isDisabledPath() {
		return disabledPath;
	}

	/**
	 * The checks run in order, so a degraded loop with no port reports MISSING. The primary and
	 * disabled flags play no part, and UNKNOWN is never returned here.
	 */
	public TPDSysDiskLoopState getState() {
		if (port == null) {
			return TPDSysDiskLoopState.MISSING;
		}
		if (degraded) {
			return TPDSysDiskLoopState.DEGRADED;
		}
		return TPDSysDiskLoopState.NORMAL;
	}

	@Override
	public int hashCode() {
		return (port != null ? port.hashCode() : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof TPDSysDiskLoop == false) {
			return false;
		}
		final TPDSysDiskLoop other = (TPDSysDiskLoop) obj;

		if (!TPDCompareUtil.equalProperties(this.port, other.port)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof TPDSysDiskLoop == false) {
			return false;
		}
		final TPDSysDiskLoop other = (TPDSysDiskLoop) obj;

		if (!TPDCompareUtil.equalProperties(this.port, other.port)) {
			return false;
		}
		if (primaryPath != other.primaryPath) {
			return false;
		}
		if (disabledPath != other.disabledPath) {
			return false;
		}
		if (degraded != other.degraded) {
			return false;
		}
		return true;
	}

}
