/*
 * Records one volume-to-host presentation as a mutable value object. The constructors set its
 * volume, LUN and host fields, and setters add its port, persona, type, host-set and template
 * details. MSAApi matches hostId to a host's id without regard to case and reads the LUN numbers
 * to choose where new presentations go.
 */
package com.zennoro.inform.oiu.objects;

import java.util.List;

/**
 * One presentation (LUN) of a source volume to a host or host set: the volume, the host, the LUN
 * number and, where the source reports them, the host's port WWNs, persona and type.
 */
public class SrcLUNVO {
	private String volumeName;
	private String hostName;
	/**
	 * When MSAApi presents a volume again, it asks for the LUN of the volume's first presentation.
	 * It also collects the LUNs already on a host, so that a clash can be moved to a free number.
	 */
	private long lun;
	private VolumeID volumeID;
	private String hostId;
	private boolean inVVSet;
	private String vvsetName;
	private String hostType;
	private List<String> portWWNs;
	/**
	 * Held as a number here, while SrcHostVO keeps persona as a string; ports are likewise plain
	 * strings here rather than WWN64.
	 */
	private long persona;
	private boolean hostInHostSet;
	private List<String> hostSetMembers;
	private List<String> hostSetNames;
	private boolean template;

	public SrcLUNVO(String volumeName, String hostName, long lun, VolumeID volumeID, String hostId) {
		this.volumeName = volumeName;
		this.hostName = hostName;
		this.lun = lun;
		this.volumeID = volumeID;
		this.hostId = hostId;
	}

	/**
	 * Also records whether the volume is presented through a volume set, and that set's name.
	 */
	public SrcLUNVO(String volumeName, String hostName, long lun, VolumeID volumeID, String hostId, boolean inVVSet,
			String vvsetName) {
		// The five-argument form leaves inVVSet false and vvsetName null.
		this(volumeName, hostName, lun, volumeID, hostId);
		this.inVVSet = inVVSet;
		this.vvsetName = vvsetName;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public long getLun() {
		return lun;
	}

	public void setLun(long lun) {
		this.lun = lun;
	}

	public VolumeID getVolumeID() {
		return volumeID;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public boolean isInVVSet() {
		return inVVSet;
	}

	public String getVvsetName() {
		return vvsetName;
	}

	public String getHostType() {
		return hostType;
	}

	public void setHostType(String hostType) {
		this.hostType = hostType;
	}

	public List<String> getPortWWNs() {
		return portWWNs;
	}

	public void setPortWWNs(List<String> portWWNs) {
		this.portWWNs = portWWNs;
	}

	public long getPersona() {
		return persona;
	}

	public void setPersona(long persona) {
		this.persona = persona;
	}

	public boolean isHostInHostSet() {
		return hostInHostSet;
	}

	public void setHostInHostSet(boolean hostInHostSet) {
		this.hostInHostSet = hostInHostSet;
	}

	public List<String> getHostSetMembers() {
		return hostSetMembers;
	}

	public void setHostSetMembers(List<String> hostSetMembers) {
		this.hostSetMembers = hostSetMembers;
	}

	public List<String> getHostSetNames() {
		return hostSetNames;
	}

	public void setHostSetNames(List<String> hostSetNames) {
		this.hostSetNames = hostSetNames;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}
}
