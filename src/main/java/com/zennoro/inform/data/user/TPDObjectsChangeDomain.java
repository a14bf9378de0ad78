/*
 * Carries seven lists of names: cpg, ld, volume, rcGroup, host, hostSet and volumeSet. It offers
 * plain getters and setters with no logic of its own.
 */
package com.zennoro.inform.data.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPDObjectsChangeDomain {
	/**
	 * Each list starts empty and synchronized. A setter stores the caller's list exactly as given,
	 * so after a set the field may be unsynchronized or null. Getters return the live list, so a
	 * caller adding to it changes this object.
	 */
	private List<String> cpgNames = Collections.synchronizedList(new ArrayList<String>());
	private List<String> ldNames = Collections.synchronizedList(new ArrayList<String>());
	private List<String> volumeNames = Collections.synchronizedList(new ArrayList<String>());
	private List<String> rcGroupNames = Collections.synchronizedList(new ArrayList<String>());
	private List<String> hostNames = Collections.synchronizedList(new ArrayList<String>());
	private List<String> hostSetNames = Collections.synchronizedList(new ArrayList<String>());
	private List<String> volumeSetNames = Collections.synchronizedList(new ArrayList<String>());

	public void setCpgNames(List<String> cpgNames) {
		this.cpgNames = cpgNames;
	}

	public void setLdNames(List<String> ldNames) {
		this.ldNames = ldNames;
	}

	public void setVolumeNames(List<String> volumeNames) {
		this.volumeNames = volumeNames;
	}

	public void setRCGroupNames(List<String> rcGroupNames) {
		this.rcGroupNames = rcGroupNames;
	}

	public void setHostNames(List<String> hostNames) {
		this.hostNames = hostNames;
	}

	public void setHostSetNames(List<String> hostSetNames) {
		this.hostSetNames = hostSetNames;
	}

	public void setVolumeSetNames(List<String> volumeSetNames) {
		this.volumeSetNames = volumeSetNames;
	}

	public List<String> getCpgNames() {
		return cpgNames;
	}

	public List<String> getLdNames() {
		return ldNames;
	}

	public List<String> getVolumeNames() {
		return volumeNames;
	}

	public List<String> getRCGroupNames() {
		return rcGroupNames;
	}

	public List<String> getHostNames() {
		return hostNames;
	}

	public List<String> getHostSetNames() {
		return hostSetNames;
	}

	public List<String> getVolumeSetNames() {
		return volumeSetNames;
	}

}
