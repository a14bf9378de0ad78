/*
 * Adds an optional remote copy group name and state to the VLUN data. Both count towards whether a
 * remote copy is reported, and both join the property comparison inherited from the parent.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDActiveVlun extends TPDVlun {

	private static final long serialVersionUID = 1L;

	private String remoteCopyGroup = null;
	private TPDXlatType remoteCopyState = null;
	
	protected TPDActiveVlun() {};

	protected TPDActiveVlun(final String UID, final String parentUID) {
		super(UID, parentUID);
	}

	public void setRemoteCopyGroup(final String remoteCopyGroup) {
		this.remoteCopyGroup = remoteCopyGroup;
	}

	public void setRemoteCopyState(final TPDXlatType remoteCopyState) {
		this.remoteCopyState = remoteCopyState;
	}

	public String getRemoteCopyGroup() {
		return remoteCopyGroup;
	}

	public TPDXlatType getRemoteCopyState() {
		return remoteCopyState;
	}
	
	/**
	 * True when at least one of the two remote copy values is non-null, so a state with no group
	 * name still counts as a remote copy.
	 */
	public boolean isRemoteCopy() {
		if (remoteCopyGroup == null && remoteCopyState == null)
			return false;
		
		return true;
	}
	
	@Override
	public boolean equalProperties(final Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDActiveVlun))
			return false;
		
		if (!super.equalProperties(obj))
			return false;
		
		final TPDActiveVlun other = (TPDActiveVlun) obj;
		
		if (!StringUtils.equals(remoteCopyGroup, other.remoteCopyGroup))
			return false;
		
		if (!TPDCompareUtil.equalProperties(remoteCopyState, other.remoteCopyState))
			return false;
		
		return true;
	}
	
}
