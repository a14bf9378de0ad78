/*
 * Describes a physical-disk report template: it picks the on-node command for the report category,
 * decides whether the template applies to a storage array, and moves its own fields plus the
 * inherited ones through JSON externalization. isValidTemplate runs the inherited version check
 * and then this class's isValidSrLicense, which can pass without the inherited license check when
 * isCapacity is false and the array is at or above licenseDecoupledVersion. readExternal parses a
 * separate instance and hands it to setBaseProperties, which copies this class's fields before the
 * inherited ones and turns a null isCapacity into false.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDPhysicalDiskReportTemplate extends TPDPerformanceReportTemplate {

	private static final long serialVersionUID = 1L;

	private String diskSpeeds;
	private String diskTypes;
	private String ids;
	private Boolean isCapacity;
	private String licenseDecoupledVersion;

	public String getDiskSpeeds() {
		return diskSpeeds;
	}

	public void setDiskSpeeds(String diskSpeeds) {
		this.diskSpeeds = diskSpeeds;
	}

	public String getDiskTypes() {
		return diskTypes;
	}

	public void setDiskTypes(String diskTypes) {
		this.diskTypes = diskTypes;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public Boolean isCapacity() {
		return isCapacity;
	}

	public void setCapacity(Boolean isCapacity) {
		this.isCapacity = isCapacity;
	}

	public String getLicenseDecoupledVersion() {
		return licenseDecoupledVersion;
	}

	public void setLicenseDecoupledVersion(String licenseDecoupledVersion) {
		this.licenseDecoupledVersion = licenseDecoupledVersion;
	}

	/**
	 * A null licenseDecoupledVersion counts as met and returns true without reading the array's
	 * version; otherwise the array version must be at or above the parsed string.
	 */
	public boolean greaterThanEqualsWithLicenseDecoupledVersion(TPDStorageArray tpdStorageArray) {
		if (this.licenseDecoupledVersion != null) {
			return (tpdStorageArray.getVersion()
					.greaterThanEquals(TPDCalculateUtil.makeTpdVersion(licenseDecoupledVersion)));
		}
		return true;
	}

	@Override
	public boolean isValidSrLicense(TPDStorageArray tpdStorageArray) {
		// Only an explicit false can skip the inherited check: with isCapacity false and
		// licenseDecoupledVersion null this returns true at once, while null or true always falls
		// through to the superclass.
		if (isCapacity != null) {
			if (!isCapacity && greaterThanEqualsWithLicenseDecoupledVersion(tpdStorageArray)) {
				return true;
			}
		}
		return super.isValidSrLicense(tpdStorageArray);
	}

	@Override
	public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {

		// Short-circuit order: if the version check fails, the license check never runs.
		return (super.validateVersion(tpdStorageArray) && isValidSrLicense(tpdStorageArray));
	}

	@Override
	public String getOnNodeSrCommand() {
		String srCommand = null;
		// Switching on a String throws NullPointerException when the category is null, and a
		// category not listed leaves the result null.
		switch (getReportCategory()) {
		case "Performance":
			srCommand = "srstatpd";
			break;
		case "Histogram":
			srCommand = "srhistpd";
			break;
		case "Capacity":
			// Only Boolean.TRUE adds the capacity flag; null and false both give the plain
			// command.
			if (isCapacity != null && isCapacity) {
				srCommand = "srpdspace -capacity";
			} else {
				srCommand = "srpdspace";
			}
			break;
		}
		return srCommand;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TPDPhysicalDiskReportTemplate that = (TPDPhysicalDiskReportTemplate) obj;
		// Inherited properties are compared first, then this class's fields.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(diskSpeeds, that.diskSpeeds).append(diskTypes, that.diskTypes)
				.append(ids, that.ids).append(isCapacity, that.isCapacity)
				.append(licenseDecoupledVersion, that.licenseDecoupledVersion).isEquals();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TPDPhysicalDiskReportTemplate{");
		if (diskSpeeds != null)
			sb.append("diskSpeeds='").append(diskSpeeds).append('\'');
		if (diskTypes != null)
			sb.append("diskTypes='").append(diskTypes).append('\'');
		// Logs only how many entries ids holds: "a,b,c" gives 3, "a,b," gives 2 because split
		// drops trailing empty entries, and an empty string still counts as 1.
		if (ids != null)
			sb.append(",number of ids='").append(ids.split(",").length).append('\'');
		if (isCapacity != null)
			sb.append(", isCapacity='").append(isCapacity.toString()).append('\'');
		if (licenseDecoupledVersion != null)
			sb.append(", licenseDecoupledVersion='").append(licenseDecoupledVersion.toString()).append('\'');
		sb.append('}');
		sb.append(super.toString());
		return sb.toString();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The whole object goes out as one JSON string via writeJson, so a very long ids list that
		// takes it over 65535 encoded bytes goes as a string object after an empty writeUTF.
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		JsonUtils.writeJson(out, jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		String jsonEquivalent = JsonUtils.readJson(in);

		TPDPhysicalDiskReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
				TPDPhysicalDiskReportTemplate.class);

		setBaseProperties(deserializedObject);
	}

	@Override
	public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {

		// Throws ClassCastException if given another subtype of TPDPerformanceReportTemplate.
		TPDPhysicalDiskReportTemplate physicalDiskReportTemplate = (TPDPhysicalDiskReportTemplate) reportTemplate;
		this.diskSpeeds = physicalDiskReportTemplate.diskSpeeds;
		this.diskTypes = physicalDiskReportTemplate.diskTypes;
		this.ids = physicalDiskReportTemplate.ids;
		this.licenseDecoupledVersion = physicalDiskReportTemplate.licenseDecoupledVersion;
		// A null isCapacity becomes false here, so after a copy or a readExternal round trip a
		// template that had null can take the license bypass in isValidSrLicense.
		if (physicalDiskReportTemplate.isCapacity == null) {
			this.isCapacity = false;
		} else {
			this.isCapacity = physicalDiskReportTemplate.isCapacity;
		}

		super.setBaseProperties(reportTemplate);
	}
}
