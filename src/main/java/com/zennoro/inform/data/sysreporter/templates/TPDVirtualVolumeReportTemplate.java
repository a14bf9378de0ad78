/*
 * Describes a performance-report template for virtual-volume space statistics, with ten string
 * filters: volumes, userCpgs, snapCpgs, provTypes, volumeSets, vmNames, vmHosts, vvolSCs,
 * vvolState and compression. It always uses the srvvspace command. Equality covers the inherited
 * properties plus all ten fields, and toString reports item counts for the list filters.
 * writeExternal and readExternal round-trip through one JSON string, restoring inherited
 * properties first and then each own field.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDVirtualVolumeReportTemplate extends TPDPerformanceReportTemplate {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field except compression is shown in toString as a count of comma-separated items.
	 */
	private String volumes;
	private String userCpgs;
	private String snapCpgs;
	private String provTypes;
	private String volumeSets;
	private String vmNames;
	private String vvolSCs;
	private String vmHosts;
	private String vvolState;
	private String compression;

	public TPDVirtualVolumeReportTemplate() {
		super();
	}
	
	public String getVolumes() {
		return volumes;
	}

	public void setVolumes(String volumes) {
		this.volumes = volumes;
	}

	public String getUserCpgs() {
		return userCpgs;
	}

	public void setUserCpgs(String userCpgs) {
		this.userCpgs = userCpgs;
	}

	public String getSnapCpgs() {
		return snapCpgs;
	}

	public void setSnapCpgs(String snapCpgs) {
		this.snapCpgs = snapCpgs;
	}

	public String getProvTypes() {
		return provTypes;
	}

	public void setProvTypes(String provTypes) {
		this.provTypes = provTypes;
	}

	public String getVolumeSets() {
		return volumeSets;
	}

	public void setVolumeSets(String volumeSets) {
		this.volumeSets = volumeSets;
	}

	public String getVmNames() {
		return vmNames;
	}

	public void setVmNames(String vmNames) {
		this.vmNames = vmNames;
	}

	public String getVmHosts() {
		return vmHosts;
	}

	public void setVmHosts(String vmHosts) {
		this.vmHosts = vmHosts;
	}

	public String getVvolSCs() {
		return vvolSCs;
	}

	public void setVvolSCs(String vvolSCs) {
		this.vvolSCs = vvolSCs;
	}

	public String getVvolState() {
		return vvolState;
	}

	public void setVvolState(String vvolState) {
		this.vvolState = vvolState;
	}

	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}
	

	@Override
	public String getOnNodeSrCommand() {
		return "srvvspace";
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Because this compares getClass(), a subclass instance never equals this type.
		TPDVirtualVolumeReportTemplate that = (TPDVirtualVolumeReportTemplate) obj;
		// The ten fields are compared null-safely after the inherited properties. A new field must
		// be added here, in toString and in readExternal, or equality ignores it and
		// deserialization loses it.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(volumes, that.volumes).append(userCpgs, that.userCpgs).append(snapCpgs, that.snapCpgs)
				.append(provTypes, that.provTypes).append(volumeSets, that.volumeSets).append(vmNames, that.vmNames)
				.append(vmHosts, that.vmHosts).append(vvolSCs, that.vvolSCs).append(vvolState, that.vvolState)
				.append(compression, that.compression).isEquals();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TPDVirtualVolumeReportTemplate{");
		// Counts come from splitting on commas: "v1,v2" gives 2, "" gives 1, and "v1,,v2" gives 3,
		// because only trailing empty items are dropped.
		if (volumes != null) sb.append(",number of volumes='").append(volumes.split(",").length).append('\'');
		if (userCpgs != null) sb.append(",number of userCpgs='").append(userCpgs.split(",").length).append('\'');
		if (snapCpgs != null) sb.append(",number of snapCpgs='").append(snapCpgs.split(",").length).append('\'');
		if (provTypes != null) sb.append(",number of provTypes='").append(provTypes.split(",").length).append('\'');
		if (volumeSets != null) sb.append(",number of volumeSets='").append(volumeSets.split(",").length).append('\'');
		if (vmNames != null) sb.append(",number of vmNames='").append(vmNames.split(",").length).append('\'');
		if (vmHosts != null) sb.append(",number of vmHosts ='").append(vmHosts.split(",").length).append('\'');
		if (vvolSCs != null) sb.append(",number of vvolSCs ='").append(vvolSCs.split(",").length).append('\'');
		// vvolState is counted like the list fields, so a single state value shows as 1.
		if (vvolState != null) sb.append(",number of vvolState ='").append(vvolState.split(",").length).append('\'');
		// compression is printed verbatim rather than counted.
		if (compression != null) sb.append(",Compression ='").append(compression).append('\'');
		
        sb.append('}');
        // The inherited description follows the closing brace.
        sb.append(super.toString());
        return sb.toString();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The whole object, including inherited properties, is written as one JSON string for
		// readExternal to read back.
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		JsonUtils.writeJson(out, jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		String jsonEquivalent = JsonUtils.readJson(in);
		// The JSON is parsed into a temporary instance, and its values are copied because
		// readExternal fills this existing object in place.
		TPDVirtualVolumeReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDVirtualVolumeReportTemplate.class);
		// The superclass restores inherited properties first, then each own field is copied below.
		super.setBaseProperties(deserializedObject);
		this.volumes = deserializedObject.volumes;
		this.userCpgs = deserializedObject.userCpgs;
		this.snapCpgs = deserializedObject.snapCpgs;
		this.provTypes = deserializedObject.provTypes;
		this.volumeSets = deserializedObject.volumeSets;
		this.vmNames = deserializedObject.vmNames;
		this.vmHosts = deserializedObject.vmHosts;
		this.vvolSCs = deserializedObject.vvolSCs;
		this.vvolState = deserializedObject.vvolState;
		this.compression = deserializedObject.compression;
	}

}
