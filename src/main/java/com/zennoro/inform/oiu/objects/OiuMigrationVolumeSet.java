package com.zennoro.inform.oiu.objects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One volume set to be created for a migration: its name, uid, source array uid, member volume
 * names and the LUN ids of its host and host set exports.
 */
public class OiuMigrationVolumeSet {
	private String uid;
	private String name;
	private String oiuArrayUid;
	/**
	 * Null until set, unlike the two LUN id maps.
	 */
	private List<String> volumes;
	/**
	 * Start as empty maps rather than null, like the maps of OiuMigrationVolume.
	 */
	private Map<String, Long> hostExportsLunIdMap = new HashMap<String, Long>();
	/**
	 * get returns null for a name with no export, not a LUN id.
	 */
	private Map<String, Long> hostSetExportsLunIdMap = new HashMap<String, Long>();

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOiuArrayUid() {
		return oiuArrayUid;
	}

	public void setOiuArrayUid(String oiuArrayUid) {
		this.oiuArrayUid = oiuArrayUid;
	}

	public List<String> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<String> volumes) {
		this.volumes = volumes;
	}

	public Map<String, Long> getHostExportsLunIdMap() {
		return hostExportsLunIdMap;
	}

	/**
	 * Passing null here puts null back, so the empty default holds only while no null is set.
	 */
	public void setHostExportsLunIdMap(Map<String, Long> hostExportsLunIdMap) {
		this.hostExportsLunIdMap = hostExportsLunIdMap;
	}

	public Map<String, Long> getHostSetExportsLunIdMap() {
		return hostSetExportsLunIdMap;
	}

	public void setHostSetExportsLunIdMap(Map<String, Long> hostSetExportsLunIdMap) {
		this.hostSetExportsLunIdMap = hostSetExportsLunIdMap;
	}
}
