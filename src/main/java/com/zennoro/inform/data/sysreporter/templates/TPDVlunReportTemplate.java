/*
 * Holds the filter values of a report template on top of the TPDPerformanceReportTemplate base
 * properties, and picks the node command from the base report category. equalProperties and
 * toString combine this class's filters with the superclass results. Externalization goes through
 * JSON: writeExternal writes the whole object as one string, and readExternal parses that string
 * into a temporary instance and copies its fields into this one.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDVlunReportTemplate extends TPDPerformanceReportTemplate {

	private static final long serialVersionUID = 1L;

	/**
	 * Each filter string is treated as a comma-separated list: toString reports its size as the
	 * number of pieces after splitting on commas.
	 */
	private String volumes;

	private String lunIds;

	private String hosts;

	private String volumeSets;

	private String hostSets;

	private String ports;

	private String vmNames;

	private String vvolSCs;

	private String vmHosts;

	/**
	 * Held as a list rather than a comma-separated string, so toString reports size() instead of a
	 * split count.
	 */
	private List<String> paths;

	public String getVolumes() {
		return volumes;
	}

	public void setVolumes(String volumes) {
		this.volumes = volumes;
	}

	public String getLunIds() {
		return lunIds;
	}

	public void setLunIds(String lunIds) {
		this.lunIds = lunIds;
	}

	public String getHosts() {
		return hosts;
	}

	public void setHosts(String hosts) {
		this.hosts = hosts;
	}

	public String getVolumeSets() {
		return volumeSets;
	}

	public void setVolumeSets(String volumeSets) {
		this.volumeSets = volumeSets;
	}

	public String getHostSets() {
		return hostSets;
	}

	public void setHostSets(String hostSets) {
		this.hostSets = hostSets;
	}

	public String getPorts() {
		return ports;
	}

	public void setPorts(String ports) {
		this.ports = ports;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public String getVmNames() {
		return vmNames;
	}

	public void setVmNames(String vmNames) {
		this.vmNames = vmNames;
	}

	public String getVvolSCs() {
		return vvolSCs;
	}

	public void setVvolSCs(String vvolSCs) {
		this.vvolSCs = vvolSCs;
	}

	public String getVmHosts() {
		return vmHosts;
	}

	public void setVmHosts(String vmHosts) {
		this.vmHosts = vmHosts;
	}

	@Override
	public String getOnNodeSrCommand() {
		// Stays null for any category other than the two matched below, so callers receive null
		// for those; a null category makes the String switch throw NullPointerException.
		String srCommand = null;
		switch (getReportCategory()) {
			case "Performance":
				srCommand = "srstatvlun";
				break;

			case "Histogram":
				srCommand = "srhistvlun";
				break;
		}
		return srCommand;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class match, not instanceof: a subclass instance is never equal to an instance of
		// this class, even with identical fields.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		final TPDVlunReportTemplate that = (TPDVlunReportTemplate) obj;

		// Base-class fields are compared first, then the filters this class declares. paths is
		// compared as a list, so element order matters.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(volumes, that.volumes).append(lunIds, that.lunIds).append(hosts, that.hosts).append(volumeSets, that.volumeSets).append(
				hostSets, that.hostSets).append(ports, that.ports).append(paths, that.paths).append(vmNames, that.vmNames).append(vmHosts, that.vmHosts).append(vvolSCs,
						that.vvolSCs).isEquals();
	}

	@Override
	public String toString() {
		// Only non-null filters appear, each as a count rather than its contents; for example
		// volumes "v1,v2,v3" prints number of volumes='3'. An empty string still counts as 1, and
		// split drops trailing empty pieces.
		final StringBuffer sb = new StringBuffer("TPDVlunReportTemplate{");
		if (volumes != null) {
			sb.append(",number of volumes='").append(volumes.split(",").length).append('\'');
		}
		if (lunIds != null) {
			sb.append(",number of lunIds='").append(lunIds.split(",").length).append('\'');
		}
		if (hosts != null) {
			sb.append(",number of hosts='").append(hosts.split(",").length).append('\'');
		}
		if (volumeSets != null) {
			sb.append(",number of volumeSets='").append(volumeSets.split(",").length).append('\'');
		}
		if (hostSets != null) {
			sb.append(",number of hostSets='").append(hostSets.split(",").length).append('\'');
		}
		if (ports != null) {
			sb.append(",number of ports='").append(ports.split(",").length).append('\'');
		}
		if (paths != null) {
			sb.append(",number of paths='").append(paths.size()).append('\'');
		}
		if (vmNames != null) {
			sb.append(",number of vmNames='").append(vmNames.split(",").length).append('\'');
		}
		if (vmHosts != null) {
			sb.append(",number of vmHosts ='").append(vmHosts.split(",").length).append('\'');
		}
		if (vvolSCs != null) {
			sb.append(",number of vvolSCs ='").append(vvolSCs.split(",").length).append('\'');
		}
		sb.append('}');
		// The superclass text follows the closing brace, outside this class's braces.
		sb.append(super.toString());
		return sb.toString();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// Base-class properties are written in the same JSON string, so readExternal must read
		// this same form back.
		String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
		JsonUtils.writeJson(out, jsonEquivalent);

	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		String jsonEquivalent = JsonUtils.readJson(in);
		// readExternal fills an instance that already exists, so the JSON is parsed into a
		// temporary copy whose fields are then moved over one by one; a field added to this class
		// must also be copied here or it is lost on read.
		TPDVlunReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDVlunReportTemplate.class);
		super.setBaseProperties(deserializedObject);
		this.volumes = deserializedObject.volumes;
		this.lunIds = deserializedObject.lunIds;
		this.hosts = deserializedObject.hosts;
		this.volumeSets = deserializedObject.volumeSets;
		this.hostSets = deserializedObject.hostSets;
		this.ports = deserializedObject.ports;
		this.paths = deserializedObject.paths;
		this.vmNames = deserializedObject.vmNames;
		this.vmHosts = deserializedObject.vmHosts;
		this.vvolSCs = deserializedObject.vvolSCs;
	}

}
