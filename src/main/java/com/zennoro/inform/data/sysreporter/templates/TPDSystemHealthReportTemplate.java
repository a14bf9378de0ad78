/*
 * Describes a system-health template that extends the component-comparison template with two maps
 * and a PDF configuration. One map goes from component category to internal report UID, the other
 * from report category to lists of component categories. Setters copy incoming maps into Guava
 * ImmutableMaps, so the getters hand out read-only maps. writeExternal writes the object as a JSON
 * string. readExternal parses a temporary instance and takes all state from it through the
 * overridden setBaseProperties, which copies the inherited properties and then this class's three
 * fields.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.google.common.collect.ImmutableMap;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TPDSystemHealthReportTemplate extends TPDCompareComponentsReportTemplate implements TPDPersistedBaseObject {
	
	/**
	 * Map to specify which component category along with advisory UID should be used to generate particular section of system report.
	 */
	@JsonDeserialize(keyUsing=ComponentCategoryKeyDeserializer.class)
	@JsonSerialize(keyUsing=ComponentCategoryKeySerializer.class)
	private ImmutableMap<ComponentCategoryID, String> componentCategoryToInternalReportMap = ImmutableMap.of();
	
	/**
	 * Maps each report category to the component categories used for it.
	 */
	private ImmutableMap<String, List<ComponentCategoryID>> reportCategoryToComponentCategoriesMap = ImmutableMap.of();
	
	/**
	 * Determines per which data category PDF report should be generated.
	 */
	private TPDSystemReportPDFConfiguration reportPDFConfiguration;
	
	public TPDSystemHealthReportTemplate(){
		super();
	}
	
	public Map<ComponentCategoryID,String> getComponentCategoryToInternalReportMap() {
		return componentCategoryToInternalReportMap;
	}


	public void setComponentCategoryToInternalReportMap(Map<ComponentCategoryID,String> componentCategoryToInternalReportMap) {
		// ImmutableMap.copyOf throws NullPointerException for a null map, key or value, and later
		// changes to the argument do not reach the stored copy.
		this.componentCategoryToInternalReportMap = ImmutableMap.copyOf(componentCategoryToInternalReportMap);
	}

	
	public Map<String, List<ComponentCategoryID>> getReportCategoryToComponentCategoriesMap() {
		return reportCategoryToComponentCategoriesMap;
	}

	public void setReportCategoryToComponentCategoriesMap(Map<String, List<ComponentCategoryID>> reportCategoryToComponentCategoriesMap) {
		// Only the map itself is copied; the List values are the caller's own objects, so changes
		// to them show through.
		this.reportCategoryToComponentCategoriesMap = ImmutableMap.copyOf(reportCategoryToComponentCategoriesMap);
	}

	public TPDSystemReportPDFConfiguration getReportPDFConfiguration() {
		return reportPDFConfiguration;
	}

	public void setReportPDFConfiguration(TPDSystemReportPDFConfiguration reportPDFConfiguration) {
		this.reportPDFConfiguration = reportPDFConfiguration;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TPDSystemHealthReportTemplate{");
		
		// The header is printed when the inherited internalReportUIDs is set or the map has
		// entries; with an empty map, only the header appears.
		if (this.internalReportUIDs != null || !this.componentCategoryToInternalReportMap.isEmpty()){
			sb.append("componentCategoryToInternalReportMap: (Component category ID : Internal Report UID")
					.append('\'');
			Iterator<Map.Entry<ComponentCategoryID, String>> iterator = componentCategoryToInternalReportMap.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<ComponentCategoryID, String> entry = iterator.next();
				// Entries are appended with no separator, so entries A→u1 and B→u2 print as
				// "A:u1B:u2".
				sb.append(entry.getKey()).append(":").append(entry.getValue());
			}
		}
		sb.append('}');
        sb.append(super.toString());
		return sb.toString();
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		String jsonEquivalent = JsonUtils.readJson(in);
		TPDSystemHealthReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
				TPDSystemHealthReportTemplate.class);
		// This calls the overriding setBaseProperties, not the superclass's, so both maps and the
		// PDF configuration are restored along with the inherited properties.
		setBaseProperties(deserializedObject);
	}

	@Override
	public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {
		// The cast throws ClassCastException if another template type is passed in.
		TPDSystemHealthReportTemplate systemHealthReportTemplate = (TPDSystemHealthReportTemplate)reportTemplate;
		super.setBaseProperties(systemHealthReportTemplate);
		// The maps and the PDF configuration object are taken by reference from the source, not
		// copied.
		this.componentCategoryToInternalReportMap = systemHealthReportTemplate.componentCategoryToInternalReportMap;
		this.reportCategoryToComponentCategoriesMap = systemHealthReportTemplate.reportCategoryToComponentCategoriesMap;
		this.reportPDFConfiguration = systemHealthReportTemplate.reportPDFConfiguration;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The key serializer declared on componentCategoryToInternalReportMap writes
		// ComponentCategoryID keys as JSON object keys, and the matching key deserializer reads
		// them back.
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		JsonUtils.writeJson(out, jsonEquivalent);
	}
}
