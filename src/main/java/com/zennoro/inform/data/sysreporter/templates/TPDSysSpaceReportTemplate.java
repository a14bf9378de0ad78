/*
 * Describes a performance-report template for system-space statistics, filtered by a diskTypes
 * string. It always uses the srsysspace command. It equals only an instance of the same class with
 * equal inherited properties and disk types. It round-trips through one JSON string: readExternal
 * restores inherited properties via setBaseProperties and then the disk types.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDSysSpaceReportTemplate extends TPDPerformanceReportTemplate {

	private static final long serialVersionUID = 1L;
	
	private String diskTypes;

	public TPDSysSpaceReportTemplate() {
		super();
	}
	
	public String getDiskTypes() {
		return diskTypes;
	}

	public void setDiskTypes(String diskTypes) {
		this.diskTypes = diskTypes;
	}

	@Override
	public String getOnNodeSrCommand() {
		return "srsysspace";
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		TPDSysSpaceReportTemplate that = (TPDSysSpaceReportTemplate) obj;
		// Because this compares getClass(), subclasses never match. Disk types are compared
		// null-safely after the inherited properties.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(diskTypes, that.diskTypes).isEquals();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TPDSysSpaceReportTemplate{");
		if (diskTypes != null) sb.append(", diskTypes='").append(diskTypes).append('\'');
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException{
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		JsonUtils.writeJson(out, jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		String jsonEquivalent = JsonUtils.readJson(in);
		// A temporary instance is parsed from the JSON and its values copied, since this object
		// must be filled in place.
		TPDSysSpaceReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDSysSpaceReportTemplate.class);
		super.setBaseProperties(deserializedObject);
		this.diskTypes = deserializedObject.diskTypes;
	}
}
