/*
 * Holds one source-array host as a mutable value object. The field-filling constructors set its
 * identity, ports, OS, type, presentations and eligibility, and setters later change the id, name,
 * OS, persona, domain and host-set details. MSAApi builds lists of these and caches them per
 * array. It finds a host by comparing its id to a requested id without regard to case, and
 * isHostMigratable returns its migStatus. No equals or hashCode is declared, so in the maps and
 * sets that MSAApi keys by host, two instances with the same id are still different keys.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.WWN64;

import java.util.List;

/**
 * A host of a source array with its port WWNs, operating system, presentations and migration
 * eligibility.
 */
public class SrcHostVO {
	/**
	 * MSAApi lookups match this ignoring case. On a non-P2000 array, when it equals name, the map
	 * commands address the host as the name followed by ".*".
	 */
	private String id;
	private String arrayID;
	private String name;
	/**
	 * Kept as the caller's list, not a copy. When reading non-P2000 hosts, MSAApi adds every
	 * element of this list to its WWN list, so a host built there needs a non-null list.
	 */
	private List<WWN64> portWWNs;
	private OperatingSystemsEnum operatingSystem;
	private HostTypeEnum type;
	private String persona;
	private List<SrcLUNVO> presentedVolumes;
	private String friendlyIdentifier;
	private String arrayHostModeType;
	private String comment;
	private MigrationEligibilityStatusEnum migStatus;
	private String nodeName;
	private String operatingSystemStr;
	private String domain;
	/**
	 * Defaults to false, and hostSetNames to null, until the setters run.
	 */
	private boolean inSet;
	private List<String> hostSetNames;

	public SrcHostVO() {
	}

	public SrcHostVO(String id, String arrayID, String name, List<WWN64> portWWNs,
			OperatingSystemsEnum operatingSystem, HostTypeEnum type, List<SrcLUNVO> presentedVolumes,
			String friendlyIdentifier, String arrayHostModeType, String comment,
			MigrationEligibilityStatusEnum migStatus) {
		this.id = id;
		this.arrayID = arrayID;
		this.name = name;
		this.portWWNs = portWWNs;
		this.operatingSystem = operatingSystem;
		this.type = type;
		this.presentedVolumes = presentedVolumes;
		this.friendlyIdentifier = friendlyIdentifier;
		this.arrayHostModeType = arrayHostModeType;
		this.comment = comment;
		this.migStatus = migStatus;
	}

	/**
	 * Also carries the host persona, for sources that report one.
	 */
	public SrcHostVO(String id, String arrayID, String name, List<WWN64> portWWNs,
			OperatingSystemsEnum operatingSystem, HostTypeEnum type, String persona, List<SrcLUNVO> presentedVolumes,
			String friendlyIdentifier, String arrayHostModeType, String comment,
			MigrationEligibilityStatusEnum migStatus) {
		// Chains to the eleven-argument constructor so both keep the same assignments, then sets
		// persona as the one extra field.
		this(id, arrayID, name, portWWNs, operatingSystem, type, presentedVolumes, friendlyIdentifier,
				arrayHostModeType, comment, migStatus);
		this.persona = persona;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArrayID() {
		return arrayID;
	}

	public void setArrayID(String arrayID) {
		this.arrayID = arrayID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<WWN64> getPortWWNs() {
		return portWWNs;
	}

	public OperatingSystemsEnum getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(OperatingSystemsEnum operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public HostTypeEnum getType() {
		return type;
	}

	public String getPersona() {
		return persona;
	}

	public void setPersona(String persona) {
		this.persona = persona;
	}

	public List<SrcLUNVO> getPresentedVolumes() {
		return presentedVolumes;
	}

	public String getFriendlyIdentifier() {
		return friendlyIdentifier;
	}

	public String getArrayHostModeType() {
		return arrayHostModeType;
	}

	public String getComment() {
		return comment;
	}

	public MigrationEligibilityStatusEnum getMigStatus() {
		return migStatus;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getOperatingSystemStr() {
		return operatingSystemStr;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isInSet() {
		return inSet;
	}

	public void setInSet(boolean inSet) {
		this.inSet = inSet;
	}

	public List<String> getHostSetNames() {
		return hostSetNames;
	}

	public void setHostSetNames(List<String> hostSetNames) {
		this.hostSetNames = hostSetNames;
	}
}
