/*
 * Groups the members of one federation: a UUID, comments, the creation and last-member-change
 * times, maps of federated and migration systems, and a list of peer links. Getters return the
 * live collections rather than copies, so a caller that adds to one changes the cluster. Setters
 * store the given collection by reference.
 */
package com.zennoro.inform.data.federation.v2;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Federation cluster.
 */
public class TPDFederationClusterV2 extends TPDBaseObject {
	
	private String fedUUID = null;
	private String comments = null;
	private Calendar createdDateTime = null;
	private Calendar lastMemberModified = null;
	
	// The members within the federation
	private Map<String, TPDFederatedSystemV2> federatedSystemsMap = new HashMap<String, TPDFederatedSystemV2>();
	/**
	 * Both maps and the peer-link list start empty rather than null, so a new cluster can be
	 * iterated without a null check. That holds only until a setter stores null.
	 */
	private Map<String, TPDMigrationSystemV2> migrationSystemsMap = new HashMap<String, TPDMigrationSystemV2>();
	// The peer links within the federation
	private List<TPDFederationPeerLinkV2> peerLinks = new ArrayList<>() ;

	public String getFedUUID() {
		return fedUUID;
	}

	public void setFedUUID(String fedUUID) {
		this.fedUUID = fedUUID;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Calendar getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(Calendar createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public Calendar getLastMemberModified() {
		return lastMemberModified;
	}

	public void setLastMemberModified(Calendar lastMemberModified) {
		this.lastMemberModified = lastMemberModified;
	}

	public Map<String, TPDFederatedSystemV2> getFederatedSystemsMap() {
		return federatedSystemsMap;
	}

	public void setFederatedSystemsMap(Map<String, TPDFederatedSystemV2> federatedSystemsMap) {
		this.federatedSystemsMap = federatedSystemsMap;
	}
	
	public Map<String, TPDMigrationSystemV2> getMigrationSystemsMap() {
	    return this.migrationSystemsMap;
	}
	
	public void setMigrationSystemsMap(Map<String, TPDMigrationSystemV2> migrationSystemsMap) {
	    this.migrationSystemsMap = migrationSystemsMap;
	}

	public List<TPDFederationPeerLinkV2> getPeerLinks() {
		return peerLinks;
	}

	/**
	 * Stores the caller's list as it is. A null here makes getPeerLinks return null from then on.
	 */
	public void setPeerLinks(List<TPDFederationPeerLinkV2> peerLinks) {
		this.peerLinks = peerLinks;
	}
	
}
