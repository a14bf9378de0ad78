/*
 * Port report template that maps the report category to an on-node statistics command and moves
 * its port type and port list fields through JSON externalization. It has no setBaseProperties
 * override, so readExternal copies the inherited properties through the superclass and then
 * assigns the two port fields from the parsed instance itself.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDPortReportTemplate extends TPDPerformanceReportTemplate {

	private static final long serialVersionUID = 1L;

	private String portTypes;
	private String ports;

	public String getPortTypes() {
		return portTypes;
	}

	public void setPortTypes(String portTypes) {
		this.portTypes = portTypes;
	}

	public String getPorts() {
		return ports;
	}

	public void setPorts(String ports) {
		this.ports = ports;
	}

	@Override
	public String getOnNodeSrCommand() {
		String srCommand = null;
		// Only Performance and Histogram have commands; any other category returns null, and a
		// null category throws NullPointerException from the String switch.
		switch (getReportCategory()) {
		case "Performance":
			srCommand = "srstatport";
			break;
		case "Histogram":
			srCommand = "srhistport";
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
		TPDPortReportTemplate that = (TPDPortReportTemplate) obj;
		// Inherited properties are compared first, then the port fields.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(portTypes, that.portTypes).append(ports, that.ports).isEquals();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TPDPortReportTemplate{");
		if (portTypes != null)
			sb.append("portTypes='").append(portTypes).append('\'');
		if (ports != null)
			sb.append(",number of ports='").append(ports.split(",").length).append('\'');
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

		TPDPortReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
				TPDPortReportTemplate.class);
		// Both steps are needed: the superclass copy cannot reach this class's private fields, so
		// the two port fields must be assigned here or they stay unset after deserialization.
		super.setBaseProperties(deserializedObject);
		
		this.portTypes = deserializedObject.portTypes;
		this.ports = deserializedObject.ports;
	}

}
