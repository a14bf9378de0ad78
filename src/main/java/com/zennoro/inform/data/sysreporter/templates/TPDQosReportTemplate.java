/*
 * QoS report template whose validity needs the inherited version and license checks plus a QoS
 * check against the array's license, and which runs the same statistics command every time. The
 * rules list travels with the inherited properties through JSON externalization, and readExternal
 * copies it after the superclass copy.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.array.TPDStorageArray;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDQosReportTemplate extends TPDPerformanceReportTemplate {

	private static final long serialVersionUID = 1L;

	private String rules;

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TPDQosReportTemplate that = (TPDQosReportTemplate) obj;
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(rules, that.rules).isEquals();
	}

	public boolean isQOSEnabled(TPDStorageArray tpdStorageArray) {
		boolean retVal = false;
		// A missing license always gives false, even when the template is not tied to a component
		// license; with a license present, only the tied case reads the license's QoS flag.
		if (tpdStorageArray.getLicense() != null) {
			if (isTiedWithComponentLicense()) {
				retVal = tpdStorageArray.getLicense().isQOSEnabled();
			} else {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public String getOnNodeSrCommand() {
		// Returned for every report category; the category is not consulted.
		return "srstatqos";
	}

	@Override
	public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {

		// Calls the superclass license check directly, so an override of isValidSrLicense in a
		// subclass is bypassed here; each check runs only if the previous one passed.
		return super.validateVersion(tpdStorageArray)
				&& super.isValidSrLicense(tpdStorageArray)
				&& isQOSEnabled(tpdStorageArray);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TPDQosReportTemplate{");
		if (rules != null)
			sb.append(",number of rules='").append(rules.split(",").length).append('\'');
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

		TPDQosReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
				TPDQosReportTemplate.class);
		super.setBaseProperties(deserializedObject);
		
		this.rules = deserializedObject.rules;
	}
}
