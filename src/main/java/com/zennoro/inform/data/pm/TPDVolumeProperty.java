/*
 * Carries the volume name, CPG name and two provisioning flags for one volume in a PM operation;
 * every field can be changed through a setter.
 */
package com.zennoro.inform.data.pm;

/**
 * Class represents volume property, which is used in a PM operation.
 *
 */
public class TPDVolumeProperty {
	/**
	 * Set by the constructor; the CPG name stays null until setCpgName is called.
	 */
	private String volumeName;
	private String cpgName;
	/**
	 * Both provisioning flags start false and are set independently; nothing stops both being
	 * true.
	 */
	private boolean thinProvision = false;
	private boolean tdvvProvision = false;
			
	public TPDVolumeProperty(String volumeName) {
		this.volumeName = volumeName;
	}
	
	public String getVolumeName() {
		return this.volumeName;
	}
	
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
	
	public String getCpgName() {
		return this.cpgName;
	}
	
	public void setCpgName(String cpg) {
		this.cpgName = cpg;
	}
	
	public boolean isThinProvision() {
		return this.thinProvision;
	}
	
	public void setThinProvision(boolean setting) {
		this.thinProvision = setting;
	}	
	
	public boolean isTdvvProvision() {
		return this.tdvvProvision;
	}
	
	public void setTdvvProvision(boolean setting) {
		this.tdvvProvision = setting;
	}
}
