/*
 * Live report query info that adds one string field, rcvvStatsType, to the inherited fields and
 * externalizes the whole object as one JSON string written with writeUTF. readExternal parses a
 * temporary instance, and setBaseProperties copies inherited fields first, then rcvvStatsType;
 * hashCode and equals both fold the superclass result together with that field, so equal objects
 * hash alike.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDRCopyVolumeLiveReportTemplateInfo extends TPDLiveReportTemplateInfo {

	private static final long serialVersionUID = 1L;

	private String rcvvStatsType;

	public String getRcvvStatsType() {
		return rcvvStatsType;
	}

	public void setRcvvStatsType(String rcvvStatsType) {
		this.rcvvStatsType = rcvvStatsType;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		// writeUTF accepts at most 65535 bytes of encoded JSON and throws UTFDataFormatException
		// above that.
		out.writeUTF(jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		String jsonEquivalent = in.readUTF();

		TPDRCopyVolumeLiveReportTemplateInfo deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
				TPDRCopyVolumeLiveReportTemplateInfo.class);

		setBaseProperties(deserializedObject);
	}

	public void setBaseProperties(TPDRCopyVolumeLiveReportTemplateInfo queryParameters) {

		super.setBaseProperties(queryParameters);
		this.rcvvStatsType = queryParameters.rcvvStatsType;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts a null rcvvStatsType.
		return (Objects.hash(super.hashCode(), this.rcvvStatsType));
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
		TPDRCopyVolumeLiveReportTemplateInfo that = (TPDRCopyVolumeLiveReportTemplateInfo) obj;

		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.rcvvStatsType, that.rcvvStatsType)
				.isEquals();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TPDRCopyVolumeLiveReportTemplateInfo{");
		if (rcvvStatsType != null)
			sb.append("rcvvStatType='").append(rcvvStatsType).append('\'');
		sb.append('}');
		sb.append(super.toString());
		return sb.toString();
	}

}
