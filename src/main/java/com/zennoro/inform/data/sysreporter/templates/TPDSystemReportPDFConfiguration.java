/*
 * Holds two string settings of a system report PDF configuration and persists them through
 * externalization by converting the whole object to JSON text. writeExternal and readExternal must
 * agree: one writes a single UTF string, and the other reads exactly one and copies its values
 * into the current instance through setBaseProperties.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(
    use= JsonTypeInfo.Id.CLASS,
    include=JsonTypeInfo.As.PROPERTY,
    property="@class")
public class TPDSystemReportPDFConfiguration extends TPDBaseObject implements TPDPersistedBaseObject {

	private String perDataType;
	private String includes;
	
	public TPDSystemReportPDFConfiguration(){
		super();
	}

	public String getPerDataType() {
		return perDataType;
	}

	public void setPerDataType(String perDataType) {
		this.perDataType = perDataType;
	}

	public String getIncludes() {
		return includes;
	}

	public void setIncludes(String includes) {
		this.includes = includes;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		// writeUTF rejects strings whose modified UTF-8 form exceeds 65535 bytes, so the JSON must
		// stay within that size.
		out.writeUTF(jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		String jsonEquivalent = in.readUTF();
		// readValue builds a new instance, so its values are then copied into this one.
		TPDSystemReportPDFConfiguration deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDSystemReportPDFConfiguration.class);
		setBaseProperties(deserializedObject);
	}
	
	/**
	 * Copies only perDataType and includes from the given configuration, carrying null values over
	 * unchanged.
	 */
	public void setBaseProperties(TPDSystemReportPDFConfiguration reportPDFConfiguration) {
		this.perDataType = reportPDFConfiguration.getPerDataType();
		this.includes = reportPDFConfiguration.getIncludes();
	}
}
