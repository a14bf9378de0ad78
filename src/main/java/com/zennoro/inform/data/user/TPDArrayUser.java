/*
 * Models a user whose privileges form a list of per-domain entries, each pairing a domain ID with
 * a user role. The lookup methods scan that list in order and stop at the first match. They return
 * false or null when the list is null or nothing matches. equalProperties runs the superclass
 * check before it compares the list.
 */
package com.zennoro.inform.data.user;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDArrayUser extends TPDUser {

	private static final long serialVersionUID = 1L;

	/**
	 * setDomainPriv stores whatever list it is given, null included, which is why each lookup
	 * checks for null first.
	 */
	private List<TPDDomainPriv> domainPriv = Collections.synchronizedList(new ArrayList<TPDDomainPriv>());

	public TPDArrayUser() {
	}

	public TPDArrayUser(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setDomainPriv(List<TPDDomainPriv> domainPriv) {
		this.domainPriv = domainPriv;
	}

	public List<TPDDomainPriv> getDomainPriv() {
		return domainPriv;
	}
	
	public boolean containsDomain(long domainID) {
		if(domainPriv==null) {
			return false;
		}
		for(TPDDomainPriv priv : domainPriv){
			if(priv.getDomainID()==domainID) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only static roles can match. For example, an entry for domain 5 with EDIT matches (5,
	 * BROWSE, EDIT) but not (5, SUPER). With no roles passed, the result is false.
	 */
	public boolean containsDomainPriv(long domainID, TPDStaticRole... roles) {
		if(domainPriv==null) {
			return false;
		}
		for(TPDDomainPriv domainP : domainPriv){
			if(domainP.getDomainID()==domainID){
				TPDUserRole userRole=domainP.getUserRole();
				if(userRole.isStatic()) {
					for(TPDStaticRole role : roles) {
						if(userRole.getStaticRole()==role) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Only the first entry for a domain is returned, so a later duplicate entry for the same
	 * domain is never reached.
	 */
	public TPDUserRole getRole(long domainID) {
		if(domainPriv==null) {
			return null;
		}
		for(TPDDomainPriv priv : domainPriv){
			if(priv.getDomainID()==domainID) {
				return priv.getUserRole();
			}
		}
		return null;
	}

	public boolean containsUserRole(String userRoleName){
		if(domainPriv==null) {
			return false;
		}
		for(TPDDomainPriv priv : domainPriv){
			TPDUserRole userRole=priv.getUserRole();
			if(StringUtils.equals(userRole.getName(), userRoleName)){
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDArrayUser)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDArrayUser other = (TPDArrayUser) obj;
		if (!TPDCompareUtil.equalProperties(domainPriv, other.domainPriv)) {
			return false;
		}
		return true;
	}

}
