/*
 * Carries one host set or volume set in mutable fields that setters fill and getters read back,
 * with no validation; every field starts at its Java default, 0 for the id and null for the rest.
 */
package com.zennoro.inform.oiu.objects;

import java.util.List;

/**
 * A host set or volume set of a source array: its id, uid, name, type, domain, members and the
 * volumes presented to it.
 */
public class ObjectSet {
	/**
	 * Numeric id, 0 until set, kept apart from the string uid.
	 */
	private long id;
	private String uid;
	private String name;
	private String type;
	private String domain;
	private List<String> members;
	/**
	 * Kept as text rather than a number, so a caller that needs a count must parse it.
	 */
	private String noOfPresentations;
	private List<String> presentedVolumes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public List<String> getMembers() {
		return members;
	}

	/**
	 * Stores the list reference it is given, so later changes the caller makes to that list show
	 * here too.
	 */
	public void setMembers(List<String> members) {
		this.members = members;
	}

	public String getNoOfPresentations() {
		return noOfPresentations;
	}

	public void setNoOfPresentations(String noOfPresentations) {
		this.noOfPresentations = noOfPresentations;
	}

	public List<String> getPresentedVolumes() {
		return presentedVolumes;
	}

	public void setPresentedVolumes(List<String> presentedVolumes) {
		this.presentedVolumes = presentedVolumes;
	}
}
