/*
 * Live report query info for ports that adds a port statistics record type to the inherited fields
 * and carries the whole object across externalization as one JSON string. readExternal parses a
 * temporary instance, and setBaseProperties copies the inherited fields first, then the record
 * type; equals and hashCode both combine the superclass result with that one field, so they stay
 * consistent.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDPortLiveReportTemplateInfo extends TPDLiveReportTemplateInfo {

	private static final long serialVersionUID = 1L;

	private String portStatsRecordType;

	public String getPortStatsRecordType() {
		return portStatsRecordType;
	}

	public void setPortStatsRecordType(String portStatsRecordType) {
		this.portStatsRecordType = portStatsRecordType;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		// writeUTF caps the modified UTF-8 encoding at 65535 bytes and throws
		// UTFDataFormatException beyond that.
		out.writeUTF(jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		String jsonEquivalent = in.readUTF();

		TPDPortLiveReportTemplateInfo deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
				TPDPortLiveReportTemplateInfo.class);

		setBaseProperties(deserializedObject);
	}

	public void setBaseProperties(TPDPortLiveReportTemplateInfo queryParameters) {

		super.setBaseProperties(queryParameters);
		this.portStatsRecordType = queryParameters.portStatsRecordType;
	}

	@Override
	public int hashCode() {
		return (Objects.hash(super.hashCode(), this.portStatsRecordType));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		} else if (obj.getClass() != getClass()) {
			return false;
		}
		TPDPortLiveReportTemplateInfo that = (TPDPortLiveReportTemplateInfo) obj;

		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.portStatsRecordType,
				that.portStatsRecordType).isEquals();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TPDPortLiveReportTemplateInfo{");
		if (portStatsRecordType != null)
			sb.append("portStatsRecordType='").append(portStatsRecordType).append('\'');
		sb.append('}');
		sb.append(super.toString());
		return sb.toString();
	}

}
