/*
 * Parameters for a volume-check operation: a list of volume names and two optional flags,
 * autoRepair and offline. The flags are boxed Booleans, so each stays null until set, which is
 * distinct from an explicit false.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

public class TPDCheckVolume extends TPDBaseOp {
	private static final long serialVersionUID = -3708610524568132961L;

	/**
	 * Holds the caller's list reference as passed; the setter does not copy it.
	 */
	private List<String> volumeNames = null;
	private Boolean autoRepair = null;
	private Boolean offline = null;
	
	public TPDCheckVolume() {
	}

	public TPDCheckVolume(Boolean autoRepair, Boolean offline) {
		this.autoRepair = autoRepair;
		this.offline = offline;
	}

	public void setVolumeNames(List<String> volumeNames) {
		this.volumeNames = volumeNames;
	}

	public void setAutoRepair(Boolean autoRepair) {
		this.autoRepair = autoRepair;
	}

	public void setOffline(Boolean offline) {
		this.offline = offline;
	}

	public List<String> getVolumeNames() {
		return volumeNames;
	}

	public Boolean isAutoRepair() {
		return autoRepair;
	}

	public Boolean isOffline() {
		return offline;
	}
}
