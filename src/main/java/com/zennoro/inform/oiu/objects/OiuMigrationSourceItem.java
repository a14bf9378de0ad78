/*
 * Carries one migration source item: its display name and type, the source array's name, UID and
 * type as strings, and the volumes, hosts, host groups, volume sets and host sets attached to it,
 * along with warnings, warnings that need confirmation, and migration types. Beyond plain getters
 * and setters it has no behaviour. Every field starts null, and lists are stored and returned by
 * reference, so callers must check for null and any change made to a returned list shows up in
 * this object.
 */
package com.zennoro.inform.oiu.objects;

import java.util.List;

public class OiuMigrationSourceItem {
	
	private String itemDisplayName;
	private String itemType;
	private String oiuArrayName;
	private String oiuArrayUid;
	private String oiuArrayType;
	/**
	 * Null until set; setVolumes stores the caller's list itself rather than a copy.
	 */
	private List<OiuMigrationVolume> volumes;
	private List<OiuMigrationHost> hosts;
	/**
	 * Host groups are kept as bare strings, split into an online list and an mdm list that are set
	 * independently.
	 */
	private List<String> onlineHostgroups;
	private List<String> mdmHostgroups;
	private List<OiuMigrationVolumeSet> vvSets;
	private List<OiuMigrationHostSet> hostSets;
	private List<String> warnings;
	/**
	 * The name is used as it stands, and the getter and setter names match it, so any binding by
	 * property name depends on this exact spelling.
	 */
	private List<String> warningsNeedConfimation;
	private List<String> migrationTypes;
	
	/**
	 * Leaves every field null; nothing is defaulted.
	 */
	public OiuMigrationSourceItem(){
		
	}

	public String getItemDisplayName() {
		return itemDisplayName;
	}

	public void setItemDisplayName(String itemDisplayName) {
		this.itemDisplayName = itemDisplayName;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getOiuArrayName() {
		return oiuArrayName;
	}

	public void setOiuArrayName(String oiuArrayName) {
		this.oiuArrayName = oiuArrayName;
	}

	public String getOiuArrayUid() {
		return oiuArrayUid;
	}

	public void setOiuArrayUid(String oiuArrayUid) {
		this.oiuArrayUid = oiuArrayUid;
	}

	public String getOiuArrayType() {
		return oiuArrayType;
	}

	public void setOiuArrayType(String oiuArrayType) {
		this.oiuArrayType = oiuArrayType;
	}

	/**
	 * Returns the stored reference, which is null if setVolumes was never called.
	 */
	public List<OiuMigrationVolume> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<OiuMigrationVolume> volumes) {
		this.volumes = volumes;
	}

	public List<OiuMigrationHost> getHosts() {
		return hosts;
	}

	public void setHosts(List<OiuMigrationHost> hosts) {
		this.hosts = hosts;
	}

	public List<String> getOnlineHostgroups() {
		return onlineHostgroups;
	}

	public void setOnlineHostgroups(List<String> onlineHostgroups) {
		this.onlineHostgroups = onlineHostgroups;
	}

	public List<String> getMdmHostgroups() {
		return mdmHostgroups;
	}

	public void setMdmHostgroups(List<String> mdmHostgroups) {
		this.mdmHostgroups = mdmHostgroups;
	}

	public List<OiuMigrationVolumeSet> getVvSets() {
		return vvSets;
	}

	public void setVvSets(List<OiuMigrationVolumeSet> vvSets) {
		this.vvSets = vvSets;
	}

	public List<OiuMigrationHostSet> getHostSets() {
		return hostSets;
	}

	public void setHostSets(List<OiuMigrationHostSet> hostSets) {
		this.hostSets = hostSets;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public void setWarnings(List<String> warnings) {
		this.warnings = warnings;
	}

	public List<String> getWarningsNeedConfimation() {
		return warningsNeedConfimation;
	}

	public void setWarningsNeedConfimation(List<String> warningsNeedConfimation) {
		this.warningsNeedConfimation = warningsNeedConfimation;
	}

	public List<String> getMigrationTypes() {
		return migrationTypes;
	}

	public void setMigrationTypes(List<String> migrationTypes) {
		this.migrationTypes = migrationTypes;
	}
	
}
