/*
 * Holds five strings and one int (domain, forest, status, netbios, onlineCheckInt, allNodes) with
 * a getter and a setter for each. equalProperties compares exactly these six fields, and toString
 * prints them on one line.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

// File System Services - Active Directory
public class TPDFsAd extends TPDBaseObject {

	private static final long serialVersionUID = 5929128438254773574L;

	private String domain = null;        
	private String forest = null;      
	private String status = null;   
	private String netbios = null;
	/**
	 * Stays -1 until set.
	 */
	private int onlineCheckInt = -1;
	private String allNodes = null;
	
	/**
	 * Declared void, so it runs as an ordinary method on an existing instance and sets five fields
	 * in one call; netbios keeps its current value.
	 */
	public void TPDFsAd(String domain, String forest, String status, int onlineCheckInt, String allNodes) {
		this.domain = domain;
		this.forest = forest;
		this.status = status;
		this.onlineCheckInt = onlineCheckInt;
		this.allNodes = allNodes;
	}
	
	/**
	 * getDomain and setDomain override base-class members, so code holding a base reference reads
	 * and writes this class's own domain field.
	 */
	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getForest() {
		return forest;
	}

	public void setForest(String forest) {
		this.forest = forest;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getNetbios() {
		return netbios;
	}

	public void setNetbios(String netbios) {
		this.netbios = netbios;
	}

	public int getOnlineCheckInt() {
		return onlineCheckInt;
	}

	public void setOnlineCheckInt(int onlineCheckInt) {
		this.onlineCheckInt = onlineCheckInt;
	}

	public String getAllNodes() {
		return allNodes;
	}

	public void setAllNodes(String allNodes) {
		this.allNodes = allNodes;
	}
	
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}	
		if (this == obj) {
			return true;
		}	
		if (getClass() != obj.getClass()) {
			return false;
		}	
		
		TPDFsAd other = (TPDFsAd) obj;
		
		return new EqualsBuilder()
			.append(domain, other.domain)
			.append(forest, other.forest)
			.append(status, other.status)
			.append(netbios, other.netbios)
			.append(onlineCheckInt , other.onlineCheckInt )
			.append(allNodes, other.allNodes)
			.isEquals();
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("FsAd{domain=" + getDomain() + "; forest=" + getForest() + "; status=" + getStatus());
		buf.append("; netbios=" + netbios +"; onlineCheckInt=" + getOnlineCheckInt() + "; allNodes=" + getAllNodes());
		buf.append("} ");
		return buf.toString();
	}
}
