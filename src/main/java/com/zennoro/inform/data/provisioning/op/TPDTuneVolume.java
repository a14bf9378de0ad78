/*
 * Base for volume tune requests that move a volume's user and copy space to named CPGs.
 */
package com.zennoro.inform.data.provisioning.op;

public abstract class TPDTuneVolume extends TPDBaseTuneVolume {
	private static final long serialVersionUID = -322831664944533297L;

	private String userCpg = null;
	private String copyCpg = null;

	/**
	 * Stores the user and copy CPG names alongside the count kept by the base class; either name
	 * may be null.
	 */
	protected TPDTuneVolume(long count, String userCpg, String copyCpg) {
		super(count);
		this.userCpg = userCpg;
		this.copyCpg = copyCpg;
	}

	public void setUserCpg(String userCpg) {
		this.userCpg = userCpg;
	}

	public void setCopyCpg(String copyCpg) {
		this.copyCpg = copyCpg;
	}

	public String getUserCpg() {
		return userCpg;
	}

	public String getCopyCpg() {
		return copyCpg;
	}

}
