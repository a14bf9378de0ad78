/*
 * Shared fields for remote copy links: direction text, the node as a TPDLpid, an address and an
 * IPC name. getNode reduces the TPDLpid to its node part when no port is set, while getLpid
 * returns the stored TPDLpid unchanged. equalProperties compares all four fields after the
 * parent's checks.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Base data object for a remote copy link from InForm OS
 */
public abstract class TPDRemoteCopyLinkBase extends TPDRemoteCopyComponent {

	private static final long serialVersionUID = 1L;
	private String target = null;
	private TPDLpid node = null;
	private String address = null;
	private String ipcName = null;

	public TPDRemoteCopyLinkBase() {
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setNode(TPDLpid node) {
		this.node = node;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIpcName(String ipcName) {
		this.ipcName = ipcName;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * The return type varies, so callers must check it: it is the TPDLpid itself when a port is
	 * set, or null when no node was set.
	 */
	public Object getNode() {
		// Without a port, only the node is returned
		if(node != null && node.getPort() == -1)
			return node.getNode();
		
		return node;
	}
	
	public TPDLpid getLpid() {
		return node;
	}
	
	public String getAddress() {
		return address;
	}

	public String getIpcName() {
	    return ipcName;
	}

	/**
	 * True only when target is "receive" in any letter case; a null target gives false.
	 */
	public boolean isReceive() {
		return target != null && target.equalsIgnoreCase("receive");
	}
	
	@Override
	public boolean equalProperties(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof TPDRemoteCopyLinkBase)) {
			return false;
		}
		
		if(!super.equalProperties(obj)) {
			return false;
		}
		
		TPDRemoteCopyLinkBase other = (TPDRemoteCopyLinkBase)obj;
		if(!StringUtils.equals(this.target, other.target)) {
			return false;
		}
		if(!TPDCompareUtil.equalProperties(this.node, other.node)) {
			return false;
		}
		if(!StringUtils.equals(this.address, other.address)) {
			return false;
		}
		if(!StringUtils.equals(this.ipcName, other.ipcName)) {
			return false;
		}
		
		// If we got this far, then we matched the two objects
		return true;
	}
}
