/*
 * Describes a performance-report template for remote-copy statistics, holding comma-separated
 * filters for targets, volumes, volume sets, groups and links, plus mode and stat-type choices. It
 * decides whether it applies to a storage array by chaining the inherited version and SR-license
 * checks with a remote-copy license check. It picks the on-node command from the sub-component
 * name. Serialization goes through JSON: writeExternal writes the whole object as one JSON string,
 * and readExternal parses it into a temporary instance whose inherited fields, then own fields,
 * are copied onto this one.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.array.TPDStorageArray;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDRemoteCopyReportTemplate extends TPDPerformanceReportTemplate {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Remote-copy targets filter, reached through getTargets/setTargets rather than accessors
	 * named after the field.
	 */
	private String rcTargets;
	private String volumes;
	private String volumeSets;
	private String groups;
	private String modes;
	private String statTypes;
	private String statTypeOrderBy;
	private String rcLinks;

	public TPDRemoteCopyReportTemplate() {
		super();
	}
	
	public String getTargets() {
		return rcTargets;
	}
	public void setTargets(String targets) {
		this.rcTargets = targets;
	}
	public String getVolumes() {
		return volumes;
	}
	public void setVolumes(String volumes) {
		this.volumes = volumes;
	}
	public String getVolumeSets() {
		return volumeSets;
	}
	public void setVolumeSets(String volumeSets) {
		this.volumeSets = volumeSets;
	}
	public String getGroups() {
		return groups;
	}
	public void setGroups(String groups) {
		this.groups = groups;
	}
	public String getModes() {
		return modes;
	}
	public void setModes(String modes) {
		this.modes = modes;
	}
	public String getStatTypes() {
		return statTypes;
	}
	public void setStatTypes(String statTypes) {
		this.statTypes = statTypes;
	}
	public String getStatTypeOrderBy() {
		return statTypeOrderBy;
	}
	public void setStatTypeOrderBy(String statTypeOrderBy) {
		this.statTypeOrderBy = statTypeOrderBy;
	}
	public String getRcLinks() {
		return rcLinks;
	}
	public void setRcLinks(String rcLinks) {
		this.rcLinks = rcLinks;
	}
	
	/**
	 * Returns false when the array has no license. With a license, the license's remote-copy flag
	 * decides if isTiedWithComponentLicense() holds; otherwise any licensed array counts as
	 * enabled.
	 */
	public boolean isRemoteCopyEnabled(TPDStorageArray tpdStorageArray) {
		boolean retVal = false;
		if (tpdStorageArray.getLicense() != null) {
			if (isTiedWithComponentLicense()) {
				retVal = tpdStorageArray.getLicense().isRemoteCopyEnabled();
			} else {
				retVal = true;
			}
		}
		return retVal;
	}
	
	@Override
	public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {
		// The && chain short-circuits left to right, so the remote-copy check runs only after the
		// version and SR-license checks pass.
		return super.validateVersion(tpdStorageArray) && super.isValidSrLicense(tpdStorageArray) && isRemoteCopyEnabled(tpdStorageArray);
	}

	@Override
	public String getOnNodeSrCommand() {
		String srCommand = null;
		// A switch on a String throws NullPointerException if getSubComponentName() returns null.
		switch (getSubComponentName()) {
		case "RC_VOLUME":
			srCommand = "srstatrcvv";
			break;
		case "RC_LINK":
			srCommand = "srstatrcopy";
			break;
		// Any sub-component other than RC_VOLUME or RC_LINK leaves srCommand null, so the caller
		// gets no command for it.
		default:
			break;
		}
		return srCommand;
	}

	
	@Override
	public boolean equalProperties(Object obj) {
		if (this == obj) return true;
		// Because this compares getClass(), a subclass instance never equals this type, even with
		// matching fields.
		if (obj == null || getClass() != obj.getClass()) return false;
		TPDRemoteCopyReportTemplate that = (TPDRemoteCopyReportTemplate) obj;
		// Inherited properties are compared first, then each of the eight own fields, null-safely.
		// A field added to the class must also be appended here and copied in readExternal, or
		// equality ignores it and deserialization loses it.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(rcTargets, that.rcTargets).append(volumes, that.volumes).append(volumeSets, that.volumeSets)
				.append(groups, that.groups).append(modes, that.modes).append(statTypes, that.statTypes).append(statTypeOrderBy, that.statTypeOrderBy)
				.append(rcLinks, that.rcLinks).isEquals();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TPDRemoteCopyReportTemplate{");
		// List fields are reported as counts, not contents: "a,b,c" gives 3, an empty string gives
		// 1, and trailing empty items are dropped, so "a,b," gives 2.
		if (rcTargets != null) sb.append(",number of rcTargets='").append(rcTargets.split(",").length).append('\'');
		if (volumes != null) sb.append(",number of volumes='").append(volumes.split(",").length).append('\'');
		if (volumeSets != null) sb.append(",number of volumeSets='").append(volumeSets.split(",").length).append('\'');
		if (groups != null) sb.append(",number of groups='").append(groups.split(",").length).append('\'');
		if (modes != null) sb.append(", modes='").append(modes).append('\'');
		if (statTypes != null) sb.append(", statTypes='").append(statTypes).append('\'');
		if (statTypeOrderBy != null) sb.append(", statTypeOrderBy='").append(statTypeOrderBy).append('\'');
		if (rcLinks != null) sb.append(", rcLinks='").append(rcLinks).append('\'');
        sb.append('}');
        // The inherited description comes after the closing brace.
        sb.append(super.toString());
        return sb.toString();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The whole object, including inherited properties, becomes one JSON string, which
		// readExternal reads back as a single unit.
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		JsonUtils.writeJson(out, jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		String jsonEquivalent = JsonUtils.readJson(in);
		// Jackson builds a separate instance, and its values are copied field by field because
		// readExternal must fill this existing object.
		TPDRemoteCopyReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDRemoteCopyReportTemplate.class);
		// The superclass copies the inherited properties before the own fields are copied below.
		super.setBaseProperties(deserializedObject);
		this.rcTargets = deserializedObject.rcTargets;
		this.volumes = deserializedObject.volumes;
		this.volumeSets = deserializedObject.volumeSets;
		this.groups = deserializedObject.groups;
		this.modes = deserializedObject.modes;
		this.statTypes = deserializedObject.statTypes;
		this.statTypeOrderBy = deserializedObject.statTypeOrderBy;
		this.rcLinks = deserializedObject.rcLinks;
	}
}
