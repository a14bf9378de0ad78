/*
 * Region I/O density report template, built on the AO template, that decides whether it applies to
 * a storage array and carries its chart and selection options through JSON externalization.
 * isValidTemplate chains the inherited version check, this class's license check and the inherited
 * isAOEnabled check, each running only if the previous one passed. The license check passes on its
 * own whenever licenseDecoupledVersion is null or the array is at or above it, and otherwise
 * defers to the superclass. readExternal parses a temporary instance, and setBaseProperties copies
 * this class's fields before the inherited ones.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TPDRegionIODensityReportTemplate extends TPDAoReportTemplate {

	private static final long serialVersionUID = 1L;

	private String cpgNames;
	private String chartDetail;
	private Boolean isCumulative;
	private String accessCount;
	private Boolean withVV;
	private String licenseDecoupledVersion;

	private Boolean isObjectSelectionByAO;
	private Boolean readWrite;

	public String getCpgNames() {
		return cpgNames;
	}

	public void setCpgNames(String cpgNames) {
		this.cpgNames = cpgNames;
	}

	public String getChartDetail() {
		return chartDetail;
	}

	public void setChartDetail(String chartDetail) {
		this.chartDetail = chartDetail;
	}

	public Boolean isCumulative() {
		return isCumulative;
	}

	public void setCumulative(Boolean isCumulative) {
		this.isCumulative = isCumulative;
	}

	public String getAccessCount() {
		return accessCount;
	}

	public void setAccessCount(String accessCount) {
		this.accessCount = accessCount;
	}

	public Boolean getWithVV() {
		return withVV;
	}

	public void setWithVV(Boolean withVV) {
		this.withVV = withVV;
	}

	public Boolean isObjectSelectionByAO() {
		return isObjectSelectionByAO;
	}

	public void setObjectSelectionByAO(Boolean isObjectSelectionByAO) {
		this.isObjectSelectionByAO = isObjectSelectionByAO;
	}

	public Boolean getReadWrite() {
		// Reads a null readWrite as false but leaves the field null, so toString and
		// setBaseProperties still see and copy the null.
		return this.readWrite == null ? false : readWrite;
	}

	public void setReadWrite(Boolean readWrite) {
		this.readWrite = readWrite;
	}

	public String getLicenseDecoupledVersion() {
		return licenseDecoupledVersion;
	}

	public void setLicenseDecoupledVersion(String licenseDecoupledVersion) {
		this.licenseDecoupledVersion = licenseDecoupledVersion;
	}

	/**
	 * A null licenseDecoupledVersion counts as met without reading the array's version.
	 */
	public boolean greaterThanEqualsWithLicenseDecoupledVersion(TPDStorageArray tpdStorageArray) {
		if (this.licenseDecoupledVersion != null) {
			return (tpdStorageArray.getVersion()
					.greaterThanEquals(TPDCalculateUtil.makeTpdVersion(licenseDecoupledVersion)));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennoro.inform.data.sysreporter.templates.TPDPerformanceReportTemplate#isValidSrLicense(com.zennoro.inform.data.array.
	 * TPDStorageArray)
	 */
	@Override
	public boolean isValidSrLicense(TPDStorageArray tpdStorageArray) {
		// With licenseDecoupledVersion null this returns true for every array, so the inherited
		// license check runs only when a version is set and the array is below it.
		if (greaterThanEqualsWithLicenseDecoupledVersion(tpdStorageArray)) {
			return true;
		}
		return super.isValidSrLicense(tpdStorageArray);
	}

	@Override
	public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {
		// Order matters for short-circuiting: a failed version check skips both later checks.
		return super.validateVersion(tpdStorageArray)
				&& isValidSrLicense(tpdStorageArray)
				&& isAOEnabled(tpdStorageArray);
	}

	@Override
	public String getOnNodeSrCommand() {
		// The same command for every report category.
		return "srrgiodensity";
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TPDRegionIODensityReportTemplate{");
		if (chartDetail != null)
			sb.append("chartDetail='").append(chartDetail).append('\'');
		if (accessCount != null)
			sb.append("accessCount='").append(accessCount).append('\'');
		if (cpgNames != null)
			sb.append("cpgNames='").append(cpgNames).append('\'');
		if (isCumulative != null)
			sb.append("isCumulative='").append(isCumulative).append('\'');
		if (withVV != null)
			sb.append("withVV='").append(withVV).append('\'');
		if (isObjectSelectionByAO != null)
			sb.append("isObjectSelectionByAO='").append(isObjectSelectionByAO).append('\'');
		// readWrite shows here only when explicitly set, unlike getReadWrite, which reports false
		// for null.
		if (readWrite != null)
			sb.append("readWrite='").append(readWrite).append('\'');
		if (licenseDecoupledVersion != null)
			sb.append("licenseDecoupledVersion='").append(licenseDecoupledVersion).append('\'');
		sb.append('}');
		sb.append(super.toString());
		return sb.toString();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		JsonUtils.writeJson(out, jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		String jsonEquivalent = JsonUtils.readJson(in);

		TPDRegionIODensityReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
				TPDRegionIODensityReportTemplate.class);

		// The parsed copy only carries values; setBaseProperties copies them field by field,
		// keeping nulls as they are.
		setBaseProperties(deserializedObject);
	}

	@Override
	public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {

		// Throws ClassCastException if given another subtype of TPDPerformanceReportTemplate.
		TPDRegionIODensityReportTemplate regionIODensityReportTemplate = (TPDRegionIODensityReportTemplate) reportTemplate;
		this.cpgNames = regionIODensityReportTemplate.cpgNames;
		this.accessCount = regionIODensityReportTemplate.accessCount;
		this.chartDetail = regionIODensityReportTemplate.chartDetail;
		this.isCumulative = regionIODensityReportTemplate.isCumulative;
		this.withVV = regionIODensityReportTemplate.withVV;
		this.isObjectSelectionByAO = regionIODensityReportTemplate.isObjectSelectionByAO;
		this.readWrite = regionIODensityReportTemplate.readWrite;
		this.licenseDecoupledVersion = regionIODensityReportTemplate.licenseDecoupledVersion;
		// Inherited properties come from the same argument and are copied after this class's own
		// fields.
		super.setBaseProperties(reportTemplate);
	}

}
