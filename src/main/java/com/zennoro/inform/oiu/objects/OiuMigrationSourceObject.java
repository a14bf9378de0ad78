/*
 * Describes a selected migration source: display name, type, source array name, UID and type, the
 * item IDs, migration types, a category string, and a set of port WWNs to skip. It has only plain
 * accessors. Every field starts null, and collections are held by reference, so setters do not
 * copy and getters can return null.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.WWN64;

import java.util.List;
import java.util.Set;

public class OiuMigrationSourceObject {
	
	private String itemDisplayName;
	private String itemType;
	private String oiuArrayName;
	private String oiuArrayUid;
	private String oiuArrayType;
	/**
	 * Holds a list of IDs despite the singular name, and it is null until set.
	 */
	private List<String> itemId;
	private List<String> migrationTypes;
	private String category;
	/**
	 * Kept as a Set, so WWN64 values that are equal under WWN64's own equals and hashCode collapse
	 * to one entry.
	 */
	private Set<WWN64> portWWNsToIgnore;

	/**
	 * Sets nothing, so every field, including both collections, is null after construction.
	 */
	public OiuMigrationSourceObject(){ }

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

	public List<String> getItemId() {
		return itemId;
	}

	public void setItemId(List<String> itemId) {
		this.itemId = itemId;
	}

	public List<String> getMigrationTypes() {
		return migrationTypes;
	}

	public void setMigrationTypes(List<String> migrationTypes) {
		this.migrationTypes = migrationTypes;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	public Set<WWN64> getPortWWNsToIgnore() {
		return portWWNsToIgnore;
	}

	public void setPortWWNsToIgnore(Set<WWN64> portWWNsToIgnore) {
		this.portWWNsToIgnore = portWWNsToIgnore;
	}
	
	
}
